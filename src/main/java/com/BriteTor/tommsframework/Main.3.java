package com.BriteTor.tommsframework;
import android.content.Context;

import com.BriteTor.tommsframework.MediaCodec.EncodingInfo;
import com.BriteTor.tommsframework.common.T;
import com.BriteTor.tommsframework.contentshare.ContentFileInfo;
import com.BriteTor.tommsframework.contentshare.ContentManager;
import com.BriteTor.tommsframework.contentshare.ContentUploadManager;
import com.BriteTor.tommsframework.contentshare.OpenContentInfo;
import com.BriteTor.tommsframework.contentshare.draw.TFDraw;
import com.BriteTor.tommsframework.data.CallPermissionItem;
import com.BriteTor.tommsframework.data.TUser;
import com.BriteTor.tommsframework.socket.TSocket;
import com.BriteTor.tommsframework.util.Functions;
import com.BriteTor.tommsframework.util.SYSTEMTIME;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Main {
	private int displayUserVideoCount_;
	private int onAirCount_;
	private int connectStatus_ = 0;
	public SessionInfo mSessionInfo = new SessionInfo();

	// Context
	private Context appContext_ = null;
	
	// Class members
	private TSocket[] socket_ = new TSocket[3];
	
	private boolean isCSSConnectComplete_ = false;	
	private int liveSignalSendCountForDTS_ = 0;
	private boolean isServerVersionCheckFault_ = false;	
	
	public boolean mUseCSS = true;
	
	public ContentManager mContentManager = null;
	public ContentUploadManager mContentUploadManager = null;


    public interface TFXSessionCtrlMediaProcDelegate {
        int readFrameCountAndReset();
        void procStreamAudio(TPacket packet) throws Exception;
        void procMediaVideoFromMPS(TPacket packet) throws Exception;
        void procMediaAudioFromMPS(TPacket packet) throws Exception;
        void setMACAudioVolume(float fAudioVolume);
        void enableStream(boolean audio, boolean video);
        void setOriginalVideoSize(int cx, int cy);
        void shouldReceiveNoUserVoicePlayback(boolean bIsTrue);
        void setEncodingInfo(EncodingInfo encodingInfo);
        void startMACAudioStream(byte payloadType, int sampleRate, byte channelCount, byte bitSize);
        void stopMACAudioStream();
        void changeAudioTransferNetwork(boolean bStartUDP);
        void shouldUpdateUserVolumes(HashMap<Long, Byte> map);
        void setAudioOnly(boolean bVideoStopOnly);
    }

    public interface TFXSessionCtrlDelegate {
        void didCompleteSessionConnect();
        void onChangeAuthority(long byAuthority, long request, long response);
        void onChangeFreeAuthority(boolean bIsFreeAuth);
        void shouldReceiveExamStart();
        void shouldReceiveCAMStartRequestBusy(long dwUserCode);
        void shouldReceiveBreakoutStatusChange(long userCode, String status);
        void shouldReceiveBreakoutSessionInfo(long sessionCode, long openTime);
        void shouldReceiveBreakoutMessage(long sessionID, String ID, String name, String connectionTime, SYSTEMTIME xdt);
        void onChangeAudioOnlyMode(boolean bAudioOnly);
        void onNeedUpdateViewLayout();
    }

    private TFXSessionCtrlMediaProcDelegate mediaDelegate_ = null;
    private TFXSessionCtrlDelegate delegate_ = null;
    private int mUDPAudioLiveCheckRecvCount = 0;
	

// 임시 폴더와 현재 세션 외의 문서 폴더를 삭제
private void cleanUnuseShareDocument(Context context)
    {
    	String tmpFolder = context.getFilesDir() + "/temp";
    	Functions.deleteFolder(tmpFolder);

    	String docFolderRoot = context.getFilesDir() + "/docs";
    	String mainSessionID = Main.getInstance().getLauncherParam().mainSessionID();
    	// A prefix match keeps the current session folder, but it also keeps any sibling folder
    	// whose name begins with the same session ID.
    	String docFolderSession = context.getFilesDir() + "/docs/" + mainSessionID;
    	try {
    		File docFolder = new File(docFolderRoot);
    		File[] strSubFolder = docFolder.listFiles();
    		// listFiles returns null when docs is missing or cannot be read, so nothing is
    		// deleted.
    		if (strSubFolder == null)
    			return;
    		for (int i = 0; i < strSubFolder.length; i++) {
    			if (strSubFolder[i].isDirectory())
    			{
    				String subFilePath = strSubFolder[i].getAbsolutePath();
    				if (subFilePath.startsWith(docFolderSession))
    					TLog.d("Main", "##  NOT DELETE [" + subFilePath + "]");
    				else
    				{
    					TLog.d("Main", "## WILL DELETE [" + subFilePath + "]");
    					Functions.deleteFolder(subFilePath);
    				}
    			}
    		}    		
    	} catch (Exception ex) {
    		
    	}
}

    private void onExistUserConnect(TUser pu) {
        mSessionInfo.addUser(pu);
        Main.getInstance().postMessage(18);
        
    	TLog.d("Main", "Exist user : " + Long.toHexString(pu.code()) + "[" + pu.ID() + "]  DTS Key[" + Long.toHexString(pu.dtsKey()) + "] User count["+ mSessionInfo.getUserCount() +"]");
        
    }

    private void onNewUserConnect(TUser pu) {
    	// A NEW USER entry carrying our own code is not added to the user list. Only message 1002
    	// is posted.
    	if (mSessionInfo.userCode == pu.code()) {
            Main.getInstance().postMessage(1002);
            return;

    	} else {
            mSessionInfo.addUser(pu);
            Main.getInstance().postMessage(1000, pu);
            Main.getInstance().postMessage(18);

            TLog.d("Main", "New user : " + Long.toHexString(pu.code()) + "[" + pu.ID() + "]  DTS Key[" + Long.toHexString(pu.dtsKey()) + "] User count["+ mSessionInfo.getUserCount() +"]");
        }
    }

    private void onRegisterSuccess(TUser pMyData) {
    	TLog.d("Main", "Register Success My ID " + mSessionInfo.userID);
        
        mSessionInfo.myInfo = pMyData;
        
        mSessionInfo.isMPSReady = true;
        // This runs only after isMPSReady is set, so the media sub-info goes out once registration
        // is known to have succeeded.
        sendUserSubMediaInfoAndMulticastGroup();
        
        if (Main.getInstance().mUseCSS) {
        	// connectStatus_ goes from 1 to 2, and any other value goes to 4. Without CSS it goes
        	// to 5 and the dialog is hidden.
        	connectStatus_ = (connectStatus_ == 1) ? 2 : 4;
            connectToCSS();
            
        }
        else {
        	connectStatus_ = 5;
        	
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("show", false);
            postMessage(51, data);	
        }
    }

    private void onDisconnectUser(TUser pu) {
        TLog.i("Main", "Main::OnDisconnectUser() user id : " + pu.ID());

    	mSessionInfo.removeUser(pu);

    	TLog.i("Main", "Disconnect user : " + Long.toHexString(pu.code()) + "[" + pu.ID() + "] DTS Key[" + Long.toHexString(pu.dtsKey()) + "] User count["+ mSessionInfo.getUserCount() +"]");
        
    	mSessionInfo.removeOnAirMap(pu.code());

    	if (pu.isViewer() == false) {
    		// 기본 로컬 ToastMessage 사용
    		ToastMessage(getString(R.string.ids_app_0302, pu.displayName()));
    	}

    	// 강의 자료 공유 - END SHARE
        if (mSessionInfo.fileSender == pu.code()) {
        	mSessionInfo.fileSender = 0;
        }

        // Moderator 다운
        if (mSessionInfo.isModerator(pu.code())) {
        	ToastMessage(getString(R.string.ids_app_0303));
        	mSessionInfo.moderator = 0;
        	if (!mSessionInfo.isFreeAuthority && mSessionInfo.canProcessAuth(0L)) {
        		sendUserSubAuthorityRequest(mSessionInfo.userCode, (byte) 1);
        	}
        }

        // Presenter 다운
        if (mSessionInfo.isPresenter(pu.code())) {
        	mSessionInfo.presenter = 0;
        }


        // Losing either the MAC user or the screen share user restores the normal video flags,
        // refreshes the layout and stops MAC audio.
        boolean macDisconnected = false;
        if (mSessionInfo.macUser == pu.code()) {
        	mSessionInfo.macUser = 0;
            macDisconnected = true;
        }
        if (mSessionInfo.screenShareUser == pu.code()) {
        	mSessionInfo.screenShareUser = 0;
            macDisconnected = true;
        }
        if (macDisconnected) {
            TLog.d("Main", "MAC User disconnected. onAirCount : " + onAirCount_ + " / displayUserVideoCount : " + displayUserVideoCount_);
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("start", (displayUserVideoCount_ > 0) ? true : false);
            data.put("novideo", (onAirCount_ > 0) ? true : false);
            data.put("mac_start", false);
            postMessage(43, data);

            if (delegate_ != null) {
                delegate_.onNeedUpdateViewLayout();
            }

            if(mediaDelegate_ != null) {
                mediaDelegate_.stopMACAudioStream();
            }

        }

        mSessionInfo.removeNetStatusMonitorUser(pu);
        // Net-status reporting is turned off when no monitoring users remain, whether the list is
        // null or empty.
        if (mSessionInfo.mNetStatusMonitorUser == null || mSessionInfo.mNetStatusMonitorUser.size() == 0) {
        	sendSystemSubNetStatus((byte) 0);
        }
        
        // The boolean in message 26 tells whether the leaving user had pending call-permission
        // requests that were removed.
        if (mSessionInfo.removePermissionCallByUser(pu) != 0) {
        	postMessage(26, true);
        }
        else {
        	postMessage(26, false);
        }
    }

    private void onDisconnectUser(long usercode) {
    	TUser pu = mSessionInfo.getUser(usercode);
        if (pu == null) return;
        onDisconnectUser(pu);
    }

    private void onDisconnectDTS(long code) {
    	// Users are disconnected one by one by code. A code with no user in the session is
    	// skipped.
    	ArrayList<Long> arr = mSessionInfo.getUserOnDTS(code);
        for(int i = 0 ; i < arr.size() ; i++) {
            onDisconnectUser(arr.get(i));	
        }
    }

	// 권한 요청 CALL 처리
	// -------------------
	public void doAcceptCall(CallPermissionItem item)
	{
		if (item == null)
			return;
	
		// Only a supremacy user may grant requests. Requests from an unknown user, a VoIP user or
		// a non-normal user are ignored.
		if (mSessionInfo.isSupremacyUser() == false)
			return;
	
		TUser takeUser = mSessionInfo.getUser(item.mlRequestID);
		if (takeUser == null)
			return;
	
		if (takeUser.isVoIPUser() == true)
			return;
	
		if (takeUser.isNormalUser() == false)	// VoIP 사용자 및 제 3자는 승인하지 않는다
			return;
	
		if ((int) item.mlType == 0)		// CAM
		{
			// A CAM request from ourselves is refused when we lack share control.
			if (!mSessionInfo.enableShareControl(0) && item.mlRequestID == mSessionInfo.myCode())
				return;
	
			sendMediaControlSubCAMSupremacy(item.mlRequestID, mSessionInfo.myCode(), (byte) 1, -1);
		}
		else if ((int) item.mlType == 1)	// MODERATOR
		{
			if (mSessionInfo.isModerator(item.mlRequestID))
				return;
	
			// 수업운영자 (MODERATOR) 권한 부여
			sendUserSubAuthorityRequest(item.mlRequestID, (byte) 1);
		}
		else if ((int) item.mlType == 2)	// PRESENTER
		{
			if (mSessionInfo.isPresenter(item.mlRequestID))
				return;
	
			// 발표자 (Presenter) 권한 부여
			sendUserSubAuthorityRequest(item.mlRequestID, (byte) 2);
		}
		else if ((int) item.mlType == 4)		// 그리기 권한 주기
		{
			// A draw grant needs us to hold share control and the requester to lack it. The flag
			// is set locally before the list is broadcast.
			if (mSessionInfo.enableShareControl(0) == false)
				return;
	
			// 요청자가 제어권 공유 권한이 있다면 그리기 권한을 줄 필요가 없다.
			if (mSessionInfo.enableShareControl(item.mlRequestID) == true)
				return;
	
			// 이미 그리기 권한이 있으면 무시
			if (takeUser.enableDraw())
				return;
	
			// 그리기 권한 ON
			takeUser.setEnableDraw(true);
	
			// 사용자 그리기 리스트 갱신
			sendMessageSubSetDrawEnable(0, item.mlRequestID, true);
		}
	}

	
	// Alert Messages //
	// -------------------------
	public void MessageBox(int stringID)
	{
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put( "caption" , getString(R.string.ids_app_ok));
		data.put( "message" , getString(stringID));
        postMessage(2, data);
	}
	
	public void MessageBox(String message, String caption)
	{
		TLog.d("Main","MessageBox - caption : " + caption + " / message : " + message);
		
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put( "caption" , caption);
		data.put( "message" , message);
        postMessage(2, data);
	}

//-------- Content (다중 콘텐츠 처리) ----------
//
// ContentManager 객체에 대한 참조 얻음
// ----------------------------------
public ContentManager getContentManager() {
	if (mContentManager == null) {
		mContentManager = new ContentManager();
	}
	return mContentManager;
}

public ContentUploadManager getContentUploadManager() {
	if (mContentUploadManager == null) {
		mContentUploadManager = new ContentUploadManager();
	}
	return mContentUploadManager;
}


// Make file full path to handle contents in local
// -------------------------------------------------
public String MakeDocFullPath(String fileName)
{
	// A null or empty name yields "", not the bare docs folder. appContext_ must already be set.
	if(fileName != null && !fileName.equalsIgnoreCase("")) {
		return appContext_.getFilesDir().getAbsolutePath() + "/docs/" + fileName;
		
	}else
		return "";
}

// 실제 문서를 화면에서 닫음
// ------------------------------
public void closeContentFile(byte nType, long contentID, long mediaID)
{
	// This is dereferenced without a null check, unlike closeContentFileByContentID below, so view
	// 1 must have an open content entry here.
	OpenContentInfo content = mSessionInfo.getOpenContent(1);

	// The close is skipped only when contentID is nonzero and neither the content ID nor the file
	// ID matches the open view. A contentID of 0 closes view 1 without any check.
	if (contentID != 0 && content.contentID() != contentID && content.fileID() != mediaID)
		return;

	HashMap<String, Object> data = new HashMap<String, Object>();
	data.put("viewNum", 1);
	postMessage(38, data);
}

// 동기화없이 로컬 독자 동작: 서버에 메시지 전송없이 화면에서 1개의 컨텐츠를 닫음
// ---------------------------------------------------------------------------------------------------------------------------
public void closeContentFileByContentID(long nContentID)
{
	if (nContentID == 0)
		return;

	OpenContentInfo content = mSessionInfo.getOpenContent(1);
	if (content != null && content.contentID() == nContentID) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("viewNum", 1);
		postMessage(38, data);
	}
}

//-------- 그리기 등
//
//// SendMessageContentsDrawData
//// ---------------------------
public void sendMessageSubContentsDrawData(long dwUserCode, byte nType, long nContentID, long nFileID, TFDraw onDraw)
{
	sendMessageSubContentsDrawDataToDTS(dwUserCode, nType, nContentID, nFileID, onDraw);
}

// SendMessageContentsDrawClear
// ---------------------------
public void sendMessageSubContentsDrawClear(long dwUserCode, byte nType, long nContentID, long nFileID)
{
	sendMessageSubContentsDrawClearToDTS(dwUserCode, nType);

	// Code 0 means clear everyone's drawing, and only then is the CSS side also cleared for the
	// content.
	if (dwUserCode == 0)	// DrawAll
		sendMessageSubContentsDrawClearToCSS(nContentID, nFileID);
}

// Erase ALL Annotation
// 전체지움
public void eraseAllAnnotation()
{
	if (mUseCSS == false)
		return;

	OpenContentInfo contentInfo = mSessionInfo.getOpenContent(1);
	// This assumes view 1 has open content; a null entry would throw here.
	sendMessageSubContentsDrawClear(0, (byte) 1, contentInfo.contentID(), contentInfo.fileID());
}

//-------- SEND: AUDIO VIDEO LAYOUT CONTROL ----------
//
// SendMediaControlSubSetLayout
// ----------------------------
public void changeVideoLayout(int diff)
{
	if (mSessionInfo.audioOnly)
	{
		return;
	}

	if (mSessionInfo.enableShareControl(0L) == false)
	{
		ToastMessage(R.string.ids_app_0306);
		return;
	}

	if (mSessionInfo.videoLayout == 100L)
	{
		// Content Only는 Layout 을 전환 할 수 없다.
		return;
	}

	int layoutCount = mSessionInfo.vrLicense == 0 ? 5 : 6;

	long currentLayout = mSessionInfo.videoLayout;

	long[] a =  {3L, 0L, 2L, 1L, 4L, 101L, 100L} ;
	// 라이선스에 따라 앞쪽 layoutCount 개의 레이아웃만 순환
	List<Long> layoutArray = new ArrayList<Long>();
	for(int i = 0 ; i < layoutCount ; i++) {
		layoutArray.add(a[i]);
	}

	// A layout outside the licensed list, such as 101 without a license, is treated as index 0
	// before diff is applied. With five layouts, current 0 and diff 1, the result is 2.
	int layoutIndex = layoutArray.indexOf(currentLayout);
	layoutIndex = layoutIndex < 0 ? 0 : layoutIndex;
	layoutIndex += diff;
	// Wrapping jumps to the other end rather than taking a modulus, so it is exact only when
	// |diff| is 1. With five layouts, index 4 and diff 3, the result is 0, not 2.
	if (layoutIndex < 0) {
		layoutIndex = layoutArray.size() - 1;
	}else if (layoutIndex > layoutArray.size() -1 ) {
		layoutIndex = 0;
	}
	currentLayout = layoutArray.get(layoutIndex);
	TLog.d("Main", "[DEVELOP] changeVideoLayout() = "  + currentLayout);
	// The layout value is cast to a byte, so 101 and 100 fit, but any value above 127 would become
	// negative.
	sendMediaControlSubSetLayout(mSessionInfo.sessionCode, mSessionInfo.myCode(), (byte)currentLayout);	

}

// FILE CONTROL

// FILE Change
// ----------------------------
public void changeDoc(int diff) {
	if (!mSessionInfo.enableShareControl(0)) {
		ToastMessage(R.string.ids_app_0308);
		return;
	}
	
	ContentManager cm = getContentManager();
	
	// 현재 열려있는 파일의 (ContentID, FileID) 정보를 얻음
	OpenContentInfo ci = mSessionInfo.getOpenContent(1);
	
	// 다음/이전으로 넘어갈 파일의 인덱스를 얻음
	int targetFileIndex = cm.getContentFileIndexIgnoreContentType(ci.contentID(), ci.fileID()) + diff;
	ContentFileInfo targetFile = cm.getContentFileByIndexIgnoreContentType(targetFileIndex);
	
	// 넘어갈 파일이 존재하는 경우에만
	if (targetFile != null) {
		postMessage(36, targetFile);
	}
	else {
		TLog.d("Main", "Main::changeDoc cannot find file " + targetFileIndex);
	}
}

// LIVE SIGNAL (0 : DTS, 1 : CSS)
public void sendLiveSignal(int socketType)
{
	TPacket sendPacket = TPacket.CreateNewPacket((byte) 16);
	sendPacket.write((byte)0x00);
	sendPacket.MakePacketLength();

	if (socketType == 0)
	{
		Send(sendPacket);
	}
	else if (socketType == 1)
	{
		sendToCSS(sendPacket);
	}
}

// Timer Event
// ----------------------
public void onTimer()
{
	try {
		liveSignalSendCountForDTS_++;
		boolean resetDTSCount = false;
	
		// Slot 0 is driven by a shared counter. It sends only once 20 or more ticks have passed,
		// and the reset waits until after the loop so that one tick's decision covers the whole
		// array.
		for (TSocket socket : socket_)
		{
			if (socket == null)
				continue;
	
			// client socket and live signal required and protocol is connected
			if (socket.needSendLiveSignal() && socket.isConnected())
			{
				if (socket.socketID() == 0)
				{
					// send live signal for every after 20 times
					if (liveSignalSendCountForDTS_ < 20)
						continue;
	
					resetDTSCount = true;
				}
				else if (socket.socketID() == 1)
				{
					// not completed CSS connection
					if (!isCSSConnectComplete_)
						continue;
				}
	
				// send live signal packet
				sendLiveSignal(socket.socketID());
			}
		}

		// The counter resets only if a DTS socket actually sent. While DTS is disconnected the
		// count keeps growing, and the first tick after reconnecting sends at once.
		if (resetDTSCount)
			liveSignalSendCountForDTS_ = 0;
	} catch(Exception ex) {}
}

// SOCKET RECV(READ) PROCESS
// -------------------------------
private void onSocketReceive(byte[] bData) throws InterruptedException
{
	TPacket packet = new TPacket(bData);

	// The first 4 bytes are skipped as the header. Reading then starts at the command, and the
	// length is taken as the write index, so reads stop at the packet end.
	packet.SetReadIndex((short)4);
	packet.SetPacketLength2WriteIndex();

	try {
		switch(packet.GetCommand()) {
			case 1:		// INIT SERVER
				procInitDTS(packet);
				break;
				
			case 3:		// USER
				procUser(packet);
				break;
				
			case 5:		// CONTROL
				ProcControl(packet);
				break;
				
			case 6:		// MESSAGE
				procMessage(packet);
				break;
				
			case 7:		// MEDIA CONTROL
				procMediaControl(packet);
				break;
				
			case 10:
				if (mediaDelegate_ != null) {
					mediaDelegate_.procMediaVideoFromMPS(packet);
				}
				break;
				
			case 11:
				if (mediaDelegate_ != null) {
					mediaDelegate_.procMediaAudioFromMPS(packet);
				}
				break;
				
			case 12:	// MEDIA USER VOLUME DATA
				procMediaUserVolumeData(packet);
				break;
				
			case 13:
			case 14:
				break;
				
			case 15:	// SYSTEM
				procSystem(packet);
				break;
				
			// Command bytes are signed. The CSS commands are values above 127 that read back as
			// negative.
			case -56:	// INIT CSS
				procInitCSS(packet);
				break;
				
			case -54:	// CONTENTS LIST
				procContentList(packet);
				break;
				
			case -55:	// CONTENTS CONTROL
				procContentControl(packet);
				break;
				
			case 50:	// STREAM AUDIO
				if (mediaDelegate_ != null) {
					mediaDelegate_.procStreamAudio(packet);
				}
				break;
	        	
			case 52: // UDP 수신이 정상적으로 동작하는지 확인하는 커맨드
				// Each receipt counts as evidence that UDP audio is arriving. Something else reads
				// or resets this count.
				mUDPAudioLiveCheckRecvCount++;
				break;

			default:
				TLog.w("Main", "Main::OnSocketReceive() Unknown Cmd : " + packet.GetCommand());
				break;
		}
	} catch (InterruptedException ex) {
		throw ex;
	} catch(Exception ex) {
		TLog.e("Main", "OnSocketReceive Error : " + ex.toString());
		ex.printStackTrace();
	}
}

// #define T_INIT_SERVER 		1 
// ------------------
private void procInitDTS(TPacket packet) throws Exception
{
	byte bMode = packet.readByte();
	if (bMode == 2)
		procInitDTSSubResponseInfo(packet);
}

// #define T_INIT_SERVER_SUB_RESPONSE_INFO 2 
// 핸드쉐이킹 프로세스의 인증서버로의 세션인증 요청에 대한 응답
// 받은 패킷 1Byte [Mode]
// [DWORD] [DWORD] [Byte] [InAddr]
// 1.dwVersion
// 2.dwServerSocketKey
// 3.nServerID
// 4.InAddr remoteAddr
// -------------------------------------------------------------------------------------------------------------------
private void procInitDTSSubResponseInfo(TPacket packet) throws Exception
{
	long dwVersion = packet.readDWORD();
	long dwServerSocketKey = packet.readDWORD();
	byte nServerID = packet.readByte();
	
	try
	{
		mSessionInfo.remoteIP = packet.readInAddrV4();
		mSessionInfo.localIP = socket_[0].localIP();
		TLog.d("Main", "CMain::ProcInitDTSSubResponseInfo remoteIP : " + mSessionInfo.remoteIP + " localIP : " + mSessionInfo.localIP);
	}
	catch(Exception ex)
	{
		// A failed address read is only logged, and the version check still runs.
		TLog.d("Main", "CMain::ProcInitDTSSubResponseInfo remoteAddr read fail.", ex);
	}
	
	TLog.d("Main", "procInitDTSSubResponseInfo version : " + dwVersion + " DTS : " + T.DTS_SERVER_VERSION);
	// A version mismatch flags the fault and stops the handshake before the socket key is stored.
	if (dwVersion != T.DTS_SERVER_VERSION)
	{
		isServerVersionCheckFault_ = true;
		TLog.e("Main", "CMain::ProcInitDTSSubResponseInfo() dwVersion != DTS_SERVER_VERSION");
		
		postMessage(53, null);
		return;
	}

	mSessionInfo.DTSServerSocketKey = dwServerSocketKey;
	// The session init is sent only for server ID 3. Other IDs store the key and stop there.
	if (nServerID == 0x03)
	{
		sendUserSubSessionInit();
	}
}

// #define T_USER				3 
// ------------------ 
private void procUser(TPacket packet) throws Exception {
	byte bMode = packet.readByte();
	
	switch ((int)bMode) {
		case 2:		// SESSION READY
			procUserSubSessionReady(packet);
			break;
			
		case 4:		// SESSION KEY RESPONSE
			procUserSubSessionKeyResponse(packet);
			break;
			
		case 8:		// SUCCESS IN DTS
			procUserSubSuccessInDTS(packet);
			break;
			
		case 9:		// NEW USER
			procUserSubNewUser(packet);				
			break;					
				
		case 19:
			break;
			
		case 22:	// EXIST USER2
			procUserSubExistUser2(packet);
			break;
			
		case 12:	// DISCONNECT
			procUserSubDisconnect(packet);
			break;
						
		case 13:	// DISCONNECT ON DTS
			procUserSubDisconnectOnDTS(packet);
			break;
		
		case 23:
			break; // 미연에 방지 Case Code
		
		case 15:	// RC
			procUserSubRC(packet);
			break;			

		case 17:	// AUTHORITY INFO
			procUserSubAuthorityInfo(packet);
			break;

		case 21:	// CHANGE NORMAL USER
			procUserSubChangeNormalUser(packet);
			break;

		case 25:	// REQUEST AUDIO DATA (TCP)
			procUserSubRequestAudioDataSocket(packet);
			break;

		case 29:	// REQUEST AUDIO DATA (UDP)
			procUserSubRequestAudioDataUDPSocket(packet);
			break;
			
		default:
			TLog.w("Main", "Main::ProcUser() unknown bMode : " + bMode);
	}
}

}
