/*
 * Turns app-level calls into WebAPI requests. Each method fills a parameter map, builds the
 * matching WebAPI subclass with the current host address and the shared cookie manager, and starts
 * it at once on the calling thread. Non-REST methods call request() against a .jsp path under
 * mHostAddress. The rest methods first replace mHostAddress with the REST server address from
 * TConfig, then call requestRestReceiveJson(). Results and failures reach only the
 * WebAPIResponseDelegate the caller passes in.
 */
package com.BriteTor.Ta.webapi;

import com.BriteTor.tommsframework.TConfig;

import java.net.CookieManager;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class WebAPIBroker {
	private static final String TAG = "Ta.WebAPIBroker";
	private String mHostAddress;
	/**
	 * The field is static, so every broker and every request share one cookie store. The session
	 * cookie set by one call is therefore sent, and used as the key, by the next.
	 */
	static java.net.CookieManager mCookieManager = new java.net.CookieManager();
	
	public WebAPIBroker(String host) { 
		mHostAddress = host;
	}
	
	public void setHostAddress(String address) {
		mHostAddress = address;
	}
	
	/**
	 * Returns the string "0" rather than null when no address is set.
	 */
	public String hostAddress(){
		if (mHostAddress == null){
			return "0";
		}
		else
			return mHostAddress;
	}
	
	/**
	 * Clears cookies for every broker, since the store is shared. Afterwards getWebSessionID finds
	 * no JSESSIONID until a reply sets a new one.
	 */
	public void removeCookie() {
		mCookieManager.getCookieStore().removeAll();
	}
	
	public CookieManager getCookieManager() {
		return mCookieManager;
	}
	
	public void getDummy(WebAPI.WebAPIResponseDelegate delegate){
		// Null params means the URL ends at the API name, with no query.
		WebAPIGetDummy webAPIGetDummy = new WebAPIGetDummy(mHostAddress, null, delegate, mCookieManager);
		webAPIGetDummy.request();
	}
		
	public void checkUser(String userID, String password, WebAPI.WebAPIResponseDelegate delegate){
		// A HashMap gives no fixed order, so the two pairs may appear in either order in the query
		// string. The LinkedHashMap used by later methods keeps insertion order.
		HashMap <String, String> params = new HashMap<String, String>();
		params.put("userID", userID);
		params.put("pwd", password);
		
		WebAPILogin webAPILogin = new WebAPILogin(mHostAddress, "interactions/getUserInfoJson.jsp", params, delegate, mCookieManager);
		webAPILogin.request();
	}
	public void getUserInfoSSO(String userId, WebAPI.WebAPIResponseDelegate delegate) {
		LinkedHashMap <String, String> params = new LinkedHashMap<String, String>();
		params.put("userID", userId);

		WebAPILogin webAPILogin = new WebAPILogin(mHostAddress, "interactions/getUserInfoJsonSSO.jsp", params, delegate, mCookieManager);
		webAPILogin.request();
	}

	public void getSessionSettingInfo(String sessionId, String userId, WebAPI.WebAPIResponseDelegate delegate) {
		LinkedHashMap <String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionID", sessionId);
		params.put("userID", userId);

		WebAPIGeneral webAPIGeneral = new WebAPIGeneral(mHostAddress, "interactions/getSessionSettingInfoJson.jsp", params, delegate, mCookieManager);
		webAPIGeneral.request();
	}
	
	
	public void getSessionSettingInfoDummy(String sessionId, String userId, WebAPI.WebAPIResponseDelegate delegate) {
		LinkedHashMap <String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionID", sessionId);
		params.put("userID", userId);

		WebAPIGeneral webAPIGeneral = new WebAPIGeneral(mHostAddress, "interactions/getSessionSettingInfoJsonDummy.jsp", params, delegate, mCookieManager);
		webAPIGeneral.request();
	}
		
	public void getServerInfo(String serverType, String serverIP, int port, WebAPI.WebAPIResponseDelegate delegate) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("serverIP", serverIP);
		params.put("serverType", serverType);
		// Boxing the int gives its decimal text, so 8080 becomes "8080".
		params.put("port", ((Integer)port).toString());
		
		WebAPIGeneral webAPIGeneral = new WebAPIGeneral(mHostAddress, "interactions/getSvrInfoJson.jsp", params, delegate, mCookieManager);
		webAPIGeneral.request();
	}
	
	public void getUserInfo(String userID, WebAPI.WebAPIResponseDelegate delegate){
		HashMap <String, String> params = new HashMap<String, String>();
		params.put("userid", userID);
		
		WebAPIGetUserInfo webAPIGetUserInfo = new WebAPIGetUserInfo(mHostAddress, params, delegate, mCookieManager);
		webAPIGetUserInfo.request();
	}

	public void restGetDummy(WebAPI.WebAPIResponseDelegate delegate){
		
		// This overwrites the stored host, so later non-REST calls on this broker also go to the
		// REST server address.
		setHostAddress(TConfig.getInstance().RestAPIServerAddress());
		// An empty map rather than null, so the encoder still runs and appends nothing.
		WebAPIRestGetDummy webAPIRestGetDummy = new WebAPIRestGetDummy(mHostAddress, new HashMap<String, String>(), delegate, mCookieManager);
		webAPIRestGetDummy.requestRestReceiveJson();
	}
	
	
	public void restSetSession(String sessionTitle, String userId, String openYN, String password, WebAPI.WebAPIResponseDelegate delegate){
		setHostAddress(TConfig.getInstance().RestAPIServerAddress());
		// Insertion order here fixes the order of the path segments in the REST URL, since keys
		// are not sent.
		LinkedHashMap <String, String> params = new LinkedHashMap<String, String>();
		params.put("flag", "I");
		// Empty strings are non-null, so they are encoded and take a segment like any other value
		// instead of being skipped.
		params.put("sessionid", "");
		params.put("title", sessionTitle);
		params.put("userid", userId);
		params.put("isPublic",openYN);
		params.put("startTime","");
		params.put("endTime","");
		params.put("pwd", password);

		WebAPIRestSetSession webAPIRestSetSession = new WebAPIRestSetSession(mHostAddress, params, delegate, mCookieManager);
		webAPIRestSetSession.requestRestReceiveJson();
	}
	
	public void restGetSessionList(String groupNo, String userNo, String startDate, String endDate, String publicYN, String keyword, WebAPI.WebAPIResponseDelegate delegate){
		setHostAddress(TConfig.getInstance().RestAPIServerAddress());
		LinkedHashMap <String, String> params = new LinkedHashMap<String, String>();
		// Only position carries meaning in the REST path, so reordering these puts lines puts the
		// values in different segments.
		params.put("companyid", groupNo);
		params.put("userID",userNo);
		params.put("sDate",startDate);
		params.put("eDate", endDate);
		params.put("permission",publicYN);
		params.put("kwd", keyword);

		WebAPIRestGetSessionList webAPIRestGetSessionList = new WebAPIRestGetSessionList(mHostAddress, params, delegate, mCookieManager);
		webAPIRestGetSessionList.requestRestReceiveJson();
	}
	
	public void restGetSessionInfo(String sessionid, String userId, WebAPI.WebAPIResponseDelegate delegate) {
		setHostAddress(TConfig.getInstance().RestAPIServerAddress());
		LinkedHashMap <String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", sessionid);
		params.put("userID",userId);

		WebAPIRestGetSessionInfo webAPIRestGetSessionInfo = new WebAPIRestGetSessionInfo(mHostAddress, params, delegate, mCookieManager);
		webAPIRestGetSessionInfo.requestRestReceiveJson();		
	}
	
	public void restGetServerInfo(String serverType, String serverIp, int port, WebAPI.WebAPIResponseDelegate delegate) {
		setHostAddress(TConfig.getInstance().RestAPIServerAddress());
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("serverip", serverIp);
		params.put("servertype", serverType);
		params.put("port", ((Integer)port).toString());
		
		// port goes last, after the two strings, following insertion order in the path.
		WebAPIRestGetServerInfo webAPIRestGetServerInfo = new WebAPIRestGetServerInfo(mHostAddress, params, delegate, mCookieManager);
		webAPIRestGetServerInfo.requestRestReceiveJson();
	}	
	
	public void restGetSessionInfoDummy(String sessionid, String userId, WebAPI.WebAPIResponseDelegate delegate) {
		setHostAddress(TConfig.getInstance().RestAPIServerAddress());
		LinkedHashMap <String, String> params = new LinkedHashMap<String, String>();
		params.put("sessionid", sessionid);
		params.put("userid",userId);

		WebAPIRestGetSessionInfoDummy webAPIRestGetSessionListDummy = new WebAPIRestGetSessionInfoDummy(mHostAddress, params, delegate, mCookieManager);
		webAPIRestGetSessionListDummy.requestRestReceiveJson();
	}
	
}
