/*
 * Holds the state of one conference session for the local client: server endpoints and socket
 * keys, the local user (myInfo), participants keyed by user code, the on-air subset, layout hit
 * areas, role holders and pending call-permission requests. Most role queries take a user code
 * where 0 means the local user, and they resolve codes through getUser, which answers from myInfo
 * before it consults the participant map. Each collection is guarded by synchronizing on the
 * collection object itself, so outside code that touches these public maps should lock the same
 * object. resetSession clears per-session membership and roles but leaves endpoints, keys and
 * option flags as they are.
 */
package com.BriteTor.tommsframework;

import android.graphics.Point;

import com.BriteTor.tommsframework.MediaCodec.EncodingInfo;
import com.BriteTor.tommsframework.common.TypeDefine;
import com.BriteTor.tommsframework.contentshare.OpenContentInfo;
import com.BriteTor.tommsframework.data.CallPermissionItem;
import com.BriteTor.tommsframework.data.TUser;
import com.BriteTor.tommsframework.data.TVALayoutInfo;
import com.BriteTor.tommsframework.ui.CallPermissionDialog;
import com.BriteTor.tommsframework.util.COLOR_REF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SessionInfo
{
	private static final String TAG = "SessionInfo";
	public String           userID;
	public String 			displayName;
	public String           localIP;				// 자신의 IP
	public String           remoteIP;			// 서버에서 받은 IP
	
	public long             DTSServerSocketKey = 0L;
	public long             CSSServerSocketKey = 0L;
	public String           dtsIP;
	public int              dtsPort;

	public long             sessionCode = 0L;
	public long				sessionCodeForCSS = 0L;
	public long				userCode4CSS;
	public String			sessionName;
	public byte				userType = 1;		//사용자레벨
	public long				userCode = 0L;		// 자신의 사용자 코드
	public long 			lastUserCode = 0L;
	public long 			lastContentUserCode = 0L;
	
	/**
	 * Keyed by TUser.code(). Lookups should go through getUser, which returns myInfo for the local
	 * code without reading this map.
	 */
	public TreeMap<Long, TUser> mUserMap = new TreeMap<>();
	public ArrayList<TUser> mNetStatusMonitorUser = new ArrayList<>();
	public boolean          representClient = false;
	public boolean          autoVASend		 = false;
	public boolean          micMuteAll      = false;	//음소거 전체 상태
	public boolean          isFixedLayoutMode 	= false;
	public boolean          vrMode = false;
	
	/**
	 * A value of 0 means nobody holds the role. supremacyUserKey, isModerator, isPresenter and
	 * isDrawableUser all rely on that.
	 */
	public long           moderator		 = 0L;
	public long           presenter		 = 0L;
	public long			  fileSender     	= 0L;

	/**
	 * isUseMACShare and isUseScreenShare treat 0 in these two fields as no one sharing.
	 */
	public long             macUser 		= 0L;	//MAC 화면 공유 중인 사용자
	public long				screenShareUser	= 0L;	//SCS 화면 공유 중인 사용자

	public boolean			audioOnly;
	public byte				userOption		= 0;
	public byte				audioType;
	public byte videoType;
	public int              videoQuality;
	public int              maxVideoNumberDoc;
	public int              maxVideoNumberVideo;
	public int              maxFixedUserCount = 0;

	public boolean enableMVASPosChange  = false;

	public boolean isMPSReady = false;
	public boolean enableChat	 = false;
	public boolean enableCall	 = false;
	public boolean lockVAControl = false;
	public boolean alwaysOnTop	 = false;
	public boolean isFullScreen	 = false;
	public boolean viewName		 = false;
	public int viewMode			 = 0;
	public int splitMode			 = 1;
	public TUser myInfo;
	public int videoEncodeWidth		= 640;
	public int videoEncodeHeight	= 480;
	public int videoEncodeBitrate	= 400*1024;
	public int videoEncodeFramerate	= 30;
	public int videoEncodeKeyInterval = 2;
	public int splitRatio			= 50;
	public int view1FitMode			= -1;
	public int view2FitMode			= -1;
	public int view3FitMode			= -1;
	public long videoLayout			= 0;
	public byte videoFrameMode		= 2;
	public byte videoFrameModeBefore;
	public boolean viewerVisible	= false;
	public boolean enableBreakout   = false;
	public boolean isFreeAuthority  = false;
	public boolean allowMicUnmute   = false;			// 모더레이터에 의해 자신의 마이크 켜기가 가능한가의 여부
	public boolean largeScaleUserVideo	= false;

	private boolean mStartWebTest = false;

	public String 			mpsIP;
	public int				mpsPort;
	public String cssIP;
	public int cssPort;

	public byte vrLicense = 0;
	public int enableSessionEnd = 0;
	public int enableSessionEndType = 1;
	public OpenContentInfo[] openContent = new OpenContentInfo[3];
	public EncodingInfo[] m_EncodingInfo = new EncodingInfo[2];  // 0: consent, 1: open
	
	public CallPermissionDialog mCallPermissionDialog = null;
	/**
	 * Holds at most one item per (requester code, type) pair, because addNewPermissionCall skips
	 * duplicates.
	 */
	private ArrayList<CallPermissionItem> mCallPermissions = new ArrayList<>();
	public boolean isEnableSingleBackground = false;

	/**
	 * Returns the live list, not a copy. Iterate it under synchronized on the list to match the
	 * internal locking.
	 */
	public ArrayList<CallPermissionItem> getCallPermissionList() {
		return mCallPermissions;
	}

	public boolean startWebTest () {
		return mStartWebTest;
	}
	
	public void setStartWebTest (boolean enable) {
		mStartWebTest = enable;
	}

	//현재 접속되어있는 유저 목록과 유저가 필요한 데이터 저장소 및 기타 관련 속성
	public final TreeMap<Long, TUser> mMapOnAirList = new TreeMap<>();	//onAir유저들만이 포함된 컬렉션
	public TreeMap<Long, TUser> mMapOnAirListLayout = new TreeMap<>();
	public ArrayList<TVALayoutInfo> mArrayLayoutInfo = new ArrayList<>();

	public TypeDefine.SessionType sessionType;
	public boolean isCSSReporter = false;
	public boolean enableMulticast() { return false; }

	/**
	 * Fills all three open-content slots and both encoding slots, so the getters never return null
	 * for an index they accept.
	 */
	public SessionInfo() {
		for (int i = 0 ; i < 3 ; i++) openContent[i] = new OpenContentInfo(0, 0);
		m_EncodingInfo[0] = new EncodingInfo();
		m_EncodingInfo[1] = new EncodingInfo();
		isCSSReporter = false;
	}

	/**
	 * This clears the monitor list and then sets it to null. addNetStatusMonitorUser recreates it
	 * later, and removeNetStatusMonitorUser returns early while it is null. The call-permission
	 * list and the layout list are not cleared here.
	 */
	public void resetSession(){
		if(mUserMap != null) {
			mUserMap.clear();
		}
		if(mNetStatusMonitorUser != null){
			mNetStatusMonitorUser.clear();
			mNetStatusMonitorUser = null;
		}
		synchronized(mMapOnAirList) {
			mMapOnAirList.clear();
		}

		synchronized (mMapOnAirListLayout) {
			mMapOnAirListLayout.clear();
		}

		// The slots are replaced with fresh (0, 0) entries, so references taken earlier keep their
		// old values.
		for (int i = 0 ; i < 3 ; i++) openContent[i] = new OpenContentInfo(0, 0);

		if(myInfo != null){
			myInfo.clearInfo();
		}
		moderator = 0L;
		presenter = 0L;
		isMPSReady = false;
	}
	
	public long multicastGroupKey(){
		return userCode;
	}
	
	//자신의 코드가 필요한 엑세스 메서드
	public long myCode(){
		// Returns -1 when there is no local user. This differs from 0, which role fields use to
		// mean nobody.
		return (myInfo != null ? myInfo.code() : -1);
	}
	
	//자신의 아이디가 필요한 엑세스 메서드
	public String myID(){
		return (myInfo != null ? myInfo.ID() : null);
	}

	public String myName() {
		return (myInfo != null ? myInfo.displayName() : null);
	}

	//최고 권한 유저 관련 메서드
	public boolean isSupremacyUser(){
		// Needs myInfo to be non-null. Example: moderator 0, presenter 7 and own code 7 give true.
		return (myInfo.code() == supremacyUserKey());
	}
	
	/**
	 * The moderator takes precedence over the presenter. Example: moderator 5 and presenter 9 give
	 * 5; with both at 0 the result is 0.
	 */
	public long supremacyUserKey(){
		if(moderator != 0L){
			return moderator;
		}
		if(presenter != 0L){
			return presenter;
		}
		return 0L;
	}

	//해당 코드의 유저가 모더레이터인지 판단
	//0인경우 내가 모더레이터 인지부터 판단
	public boolean isModerator(long code){
		if(code == 0L){
			code = myInfo.code();
		}
		// The code != 0 test stops an unset moderator (0) from matching when the local code is
		// also 0.
		if(code != 0L && moderator == code) {
			return true;
		}
		return false;
	}

	//해당 코드의 유저가 발표자인지 판단
	//0인경우 내가 발표자 인지부터 판단
	public boolean isPresenter(long code){
		if(code == 0L){
			code = myInfo.code();
		}
		if(code != 0L && presenter == code) {
			return true;
		}
		return false;
	}

	//해당 코드의 유저가 일반사용자인지 판단
	//0인경우 내가 일반사용자 인지부터 판단
	public boolean isNormalUser(long code){
		// Code 0 takes myInfo directly. Any other code goes through getUser, and an unknown code
		// yields null and therefore false.
		TUser user;
		if(code == 0L){
			user = myInfo;
		}else{
			user = getUser(code);
		}
		return (user != null && user.isNormalUser());
	}

	//해당 코드의 유저가 참관자인지 판단
	//0인경우 내가 참관자 인지부터 판단
	public boolean isObserverUser(long code){
		TUser user;
		if(code == 0L){
			user = myInfo;
		}else{
			user = getUser(code);
		}
		return (user != null && user.isObserver());
	}

	//해당 코드의 유저가 열람자인지 판단
	//0인경우 내가 열람자 인지부터 판단
	public boolean isViewerUer(long code){
		TUser user;
		if(code == 0L){
			user = myInfo;
		}else{
			user = getUser(code);
		}
		return (user != null && user.isViewer());
	}

	//해당 코드의 유저가 슈프리머시인지 판단(발표자 또는 모더레이터)
	//0인경우 내가 슈프리머시 인지부터 판단
	public boolean enableShareControl(long code) {
		if(code == 0L){
			code = myInfo.code();
		}
		// By this point code is already the resolved one, so the nested calls do not substitute 0
		// again.
		if(code != 0L && (isModerator(code) || isPresenter(code))) {
			return true;
		}
		return false;
	}

	public boolean canProcessAuth(long code){
		TUser user;
		if(code == 0L){
			user = myInfo;
		}else{
			user = getUser(code);
		}
		if(user != null) {
			return user.canProcessAuth();
		}
		return false;
	}

	//해당 코드의 유저의 마이크가 음소거가 가능한지 판단
	//0인경우 내가 음소거 가능한지부터 판단
	public boolean isEnableMicMuteControl(long code){
		// A local moderator or presenter may control anyone. Otherwise only the caller's own code
		// passes. Here 0 is not treated as self: with own code 4, an argument of 4 gives true and
		// 0 gives false.
		if(enableShareControl(0)) return true;
		return myInfo.code() == code;
	}

	//해당 유저 객체를 참가자 리스트에 추가(그냥 Map에 추가함 코드 키값 씀
	//인자 user는 유효한 값이어야 함(null처리 하지 않음)
	//호출한 쪽에서 검사해서 넣을 것
	public void addUser(TUser user){
		synchronized (mUserMap) {
			// put replaces any existing user that has the same code.
			mUserMap.put(user.code(), user);
		}
	}
	
	//참가자 리스트에서 지정한 유저 객체를 제거(그냥 Map에서 제거함 코드 키값 씀
	//인자 user는 유효한 값이어야 함(null처리 하지 않음)
	//호출한 쪽에서 검사해서 넣을 것
	public void removeUser(TUser user){
		synchronized (mUserMap) {
			mUserMap.remove(user.code());
			// Posts message 1001 with the user to Main while the lock is still held. It posts even
			// if the code was not in the map.
			Main.getInstance().postMessage(1001, user);
		}
	}
	
	//코드키로 유저를 저장하기 때문에 코드로 유저 객체를 가져올 수 있다
	public TUser getUser(long code){
		if(myInfo != null && code == myInfo.code()){return myInfo;}
		synchronized (mUserMap) {
			return mUserMap.get(code);
		}
	}

	public TUser getUserByID(String id){
		synchronized (mUserMap) {
			for (Map.Entry<Long, TUser> entry : mUserMap.entrySet()) {
				// Linear scan in ascending code order; the first exact String match is returned.
				if (entry.getValue().ID().compareTo(id) == 0) return entry.getValue();
			}
			return null;
		}
	}
	
	public int getUserCount(){
		synchronized (mUserMap) {
			return mUserMap.size();
		}
	}
	
	/**
	 * 사용자의 코드로 사용자의 이름를 가지고 오는 함수
	 */
	public String getUserName(long code){
		TUser user = getUser(code);
		if(user == null) 
			return "";
		return user.displayName();
	}
	
	//특정 dts키를 이용한 참가자의 목록을 가져오는 함수.
	public ArrayList<Long> getUserOnDTS(long dtsKey){
		synchronized (mUserMap) {
			// A new list is built on each call. It holds the codes of users whose dtsKey matches,
			// or nothing if none match.
			ArrayList<Long> rtnList = new ArrayList<>();
			for(Map.Entry<Long,TUser> entry : mUserMap.entrySet()){
				if(entry.getValue().dtsKey() == dtsKey){
					rtnList.add(entry.getKey());
				}
			}
			return rtnList;
		}
	}
	

	/**
	 * Returns the list size after the call. Example: the list holds (7, type 2); the same request
	 * returns 1 unchanged, while user 7 with type 3 is added and returns 2.
	 */
	public int addNewPermissionCall(byte type, TUser requestUser){
		synchronized(mCallPermissions) {
			for (CallPermissionItem i : mCallPermissions) {
				if (i.mlRequestID == requestUser.code() && i.mlType == type)
					return mCallPermissions.size();
			}
			CallPermissionItem newItem = new CallPermissionItem(requestUser.code(), type);
			mCallPermissions.add(newItem);
			return mCallPermissions.size();
		}
	}
	
	public void removeAllPermissionCall(){
		synchronized(mCallPermissions) {
			mCallPermissions.clear();
		}
	}
	
	
	public int removePermissionCallByUser(TUser user){
		TLog.i(TAG," removePermissionCallByUser() userID: " + user.ID());
		synchronized(mCallPermissions) {
			Iterator<CallPermissionItem> i = mCallPermissions.iterator();
			while(i.hasNext())
			{
				CallPermissionItem offer = i.next();
				TLog.i(TAG, " removePermissionCallByUser() mlRequestID: " + offer.mlRequestID + " user.code(): " + user.code());
				if(offer.mlRequestID == user.code()){
					// Removing through the iterator avoids ConcurrentModificationException. Every
					// request from this user is dropped whatever its type, and the remaining count
					// is returned.
					i.remove();
				}
			}
			return mCallPermissions.size();
		}
	}

	public void setOpenContent(long code, long key, int n) {
		// n is 1-based. Only n of 1 or 2 is written, to index n-1; any other n is ignored.
		if( n < 1 || n >=3 ) return;
		openContent[n - 1] = new OpenContentInfo(code, key);
	}

	public OpenContentInfo getOpenContent(int n) {
		// Accepts n from 1 to 3 and returns null otherwise.
		if( n < 1 || n > 3 ) return null;
		return openContent[n - 1];
	}

	public long checkUserFunc(long func) {
		// Returns 0 when there is no local user; otherwise it delegates to myInfo.
		if( myInfo == null ) return 0;
		return myInfo.checkUserFunc(func);
	}

	public void addNetStatusMonitorUser(TUser pUser){
		if(pUser == null){
			return ;
		}
		// The list may be null after resetSession, so it is recreated lazily, before the lock is
		// taken.
		if(mNetStatusMonitorUser == null){
			mNetStatusMonitorUser = new ArrayList<>();
		}
		synchronized(mNetStatusMonitorUser) {
			for(TUser i : mNetStatusMonitorUser) {
				// Duplicates are detected by code, while removeNetStatusMonitorUser relies on
				// ArrayList.remove(Object), which matches by equals.
				if(i.code() == pUser.code()) {
					return;
				}
			}
			mNetStatusMonitorUser.add(pUser);
		}
	}

	public void removeNetStatusMonitorUser(TUser pUser){
		if(pUser == null){
			return ;
		}
		if(mNetStatusMonitorUser == null){
			return ;
		}
		synchronized(mNetStatusMonitorUser) {
			mNetStatusMonitorUser.remove(pUser);
		}
	}

	//온에어 중인 사용자들만 따로 저장하는 컬렉션 TreeMap<Long,TUser> 멤버...
	//사용자의 코드를 키 값으로 사용한다.
	public int addOnAirMap(TUser pUser){
		synchronized(mMapOnAirList) {
			// Returns the map size. A null user or one already present leaves it unchanged.
			int count = mMapOnAirList.size();
			if(pUser == null) return count;
			if(mMapOnAirList.get(pUser.code()) != null) {
				return count;
			}	//온에어 목록에 해당 사용자코드로 객체를 검색하여 찾지 못했으면 새로 추가한다.
				
			//내 아이디를 제외하고 수신에 해당하는 온에어 유저를 추가하는 것이다.
			if(pUser.code() != myCode()){
				pUser.setOnAir(true);
			}
			pUser.mediaType();
			mMapOnAirList.put(pUser.code(), pUser);
			return mMapOnAirList.size();
		}
	}
	
	public int removeOnAirMap(long code){
		synchronized(mMapOnAirList) {
			TUser pUser = mMapOnAirList.get(code);
			if(pUser != null)
			{
				// The on-air flag is cleared before the entry is removed. An unknown code only
				// returns the current size.
				pUser.setOnAir(false);
				pUser.mediaType();
				mMapOnAirList.remove(code);
			}
			return mMapOnAirList.size();
		}
	}

	/**
	 * Always serves slot 1 of m_EncodingInfo; slot 0 is not read here.
	 */
	public EncodingInfo encodingInfo() { return m_EncodingInfo[1]; }

	
	public TUser getUserByPosition(Point point) {
		synchronized(mMapOnAirList) {
			TLog.d(TAG, "Main::getUserByPosition mMapOnAirList.size() = "+mMapOnAirList.size());
			// Walks in ascending code order and returns the first on-air user whose hitTest
			// accepts the point, or null.
			for (Map.Entry<Long, TUser> elem: mMapOnAirList.entrySet()) {

				TUser user = elem.getValue();
				if(user == null){
					continue;
				}

				if(user.hitTest(point)) {
					return user;
				}
			}
		}
		return null;
	}

	public int getLayoutIndexByPosition(Point point) {
		synchronized(mArrayLayoutInfo) {
			// Returns the index of the first layout whose hitTest accepts the point, or -1 if none
			// does.
			for (TVALayoutInfo pos : mArrayLayoutInfo) {
				if(pos.hitTest(point)) {
					return pos.index();
				}
			}
		}
		return -1;
	}

	public boolean isUseMACShare(){
		if( macUser == 0L ) return false;
		else return true;
	}

	public boolean isUseScreenShare(){
		if( screenShareUser == 0L ) return false;
		else return true;
	}

	public boolean isDrawableUser(){
		if( myInfo == null )
			return false;
		// A moderator or presenter may always draw. Anyone else depends on myInfo.enableDraw().
		if( myInfo.code() == moderator) return true;
		if( myInfo.code() == presenter) return true;
		return myInfo.enableDraw();
	}

	public void setMyColor(int androidColor){
		if( myInfo == null )
			return;
		// The Android color int is converted through COLOR_REF before it is stored.
		myInfo.setDrawColor(COLOR_REF.FromAndroidColor(androidColor));
	}

}
