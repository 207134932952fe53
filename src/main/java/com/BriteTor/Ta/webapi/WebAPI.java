/*
 * Base for one request to the server. A subclass sets apiName_ and responseReceiver_; request()
 * then builds host/apiName?key=value for a GET, or requestRestReceiveJson() builds host/rest plus
 * apiName plus /value segments for a POST. Each parameter value goes through
 * AESCrypto.AESByteEncode and Hex.toHex with a key taken from at most the first 16 characters of
 * the JSESSIONID cookie stored for the host. An encoding failure is reported to the
 * WebAPIResponseDelegate and nothing is sent. The Connector receives this object as its owner and
 * responseReceiver_ as its delegate, so results come back through the subclass.
 */
package com.BriteTor.Ta.webapi;

import android.util.Log;

import com.BriteTor.Ta.AESCrypto;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.Hex;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.List;

public class WebAPI {

	protected static final String TAG = "Ta.webapi";

	protected String apiName_;

	protected String hostAddress_;
	protected HashMap<String, String> params_;
	protected WebAPIResponseDelegate delegate_;
	protected Connector webConnector_;
	protected ResponseDelegate responseReceiver_;
	
	protected CookieManager mCookieManager;

	/**
	 * Pairs a message meant for the delegate with the exception behind it. The exception may be
	 * null, as on the encoding-failure path.
	 */
	public class ErrorReason {
		private Exception e_;
		private String reason_;
		
		public Exception e() {
			return e_;
		}	
		
		public String reason() {
			return reason_;
		}	
		
		public ErrorReason(String reason, Exception e) {
			this.reason_ = reason;
			this.e_ = e;
		}
	}
	
	public interface WebAPIResponseDelegate {
		public void onReceiveResult(Object result);
		public void onError(ErrorReason reason);
	}
	
	/**
	 * apiName_ starts empty and responseReceiver_ null, so subclasses set both before a request. A
	 * null receiver makes Connector skip every callback.
	 */
	public WebAPI(String host, HashMap<String, String> params, WebAPIResponseDelegate delegate, CookieManager cookieManager)
	{
		apiName_ = "";
		responseReceiver_ = null;		
		webConnector_ = null;
		hostAddress_ = host;
		params_  = params;
		delegate_ = delegate;
		mCookieManager = cookieManager;
	}

	/**
	 * Returns the value of the first cookie whose name matches JSESSIONID ignoring case, or an
	 * empty string when none is stored. The URI must be built from the host alone to match the key
	 * Connector stores under.
	 */
	protected String getWebSessionID(URI uri) {

		List<HttpCookie> cookies = mCookieManager.getCookieStore().get(uri);
		
		TLog.d(TAG, "getWebSessionID URI : " + uri);
		for(HttpCookie cookie : cookies){
			if(cookie.getName().equalsIgnoreCase("JSESSIONID")){	
				return		cookie.getValue();			
			}
		}	
		
		return "";
		
	}
	
	/**
	 * Derives the key from hostAddress_'s host the same way request() does. For example, a
	 * 32-character session ID yields its first 16 characters, and a shorter one is returned whole.
	 */
	protected String getCryptKey() {
		URI uri = URI.create(hostAddress_);

		// 암호화에 사용하는 키를 설정하는 부분으로 원하는 값으로 설정하면 된다.
		String sessionKey = getWebSessionID(URI.create(uri.getHost()));

		if (sessionKey != null && sessionKey.length() > 16) {
			sessionKey = sessionKey.substring(0,16);
		}
		
		return sessionKey;
	}
	
	/**
	 * Builds key=value pairs joined by '&' in the map's iteration order. A null value drops the
	 * whole pair, and any encoding failure returns null so the caller can abort.
	 */
	protected String makeParameterString(HashMap<String, String> params, String encryptionKey){
		StringBuilder param = new StringBuilder();
	
		for (String key : params.keySet())
		{
			String data = params.get(key);			
			if (data == null) {
				continue;
			}
	
			if (param.length() != 0)
			{
				param.append("&");
			}
	        
			param.append(key);
	        param.append("=");
	        
	        String encryptedData;
	        try {	        	
	        	encryptedData = Hex.toHex(AESCrypto.AESByteEncode(data, encryptionKey));
	        	
	        } catch (Exception e) {
	        	TLog.e(TAG, "WebAPI encrypted error");
	        	return null;
	        }
	        param.append(encryptedData);
	        
		}
	                
		return param.toString();
	}	

	/**
	 * Builds one '/'-prefixed segment per entry with the keys left out, so only position
	 * identifies a value. A null value leaves an empty segment: values x, null, y give '/X//Y',
	 * where X and Y are the encoded forms.
	 */
	protected String makeRestEncryptedParameterString(HashMap<String, String> params, String encryptionKey){
		StringBuilder param = new StringBuilder();
		for (String key : params.keySet())
		{
			String data = params.get(key);			
			
			TLog.i(TAG,"WebAPI pure data key: "+key);
			
			if (data == null) {
				param.append("/");
				continue;
			}

			String encryptedData = null;
			try {
				encryptedData = Hex.toHex(AESCrypto.AESByteEncode(data, encryptionKey));
	        	
	        } catch (Exception e) {
	        	TLog.e(TAG, "WebAPI encrypted error");
	        	return null;
	        }
			param.append("/");
			param.append(encryptedData);
	        
		}
	                
		return param.toString();
	}	
	
	public void request() {
		URI uri = URI.create(hostAddress_);
		
		String host = uri.getHost();  
				
		// An address without a host part yields null here. The call is logged with a stack trace
		// and dropped without notifying the delegate.
		if (host == null) {
			Throwable t = new Throwable();	    			
			Log.d(TAG, "request() : " + host, t);		            			
			return;			
		}

		// 암호화에 사용하는 키를 설정하는 부분으로 원하는 값으로 설정하면 된다.
		String sessionKey = getWebSessionID(URI.create(host));

		// A non-empty session ID is cut to at most 16 characters; an empty one is passed on as it
		// is.
		if (sessionKey != null && !sessionKey.equalsIgnoreCase("")) {
			TLog.d(TAG, "webSessionID found");
			sessionKey = sessionKey.substring(0, Math.min(16, sessionKey.length()));
		}

		StringBuilder url = new StringBuilder();
		url.append(hostAddress_);
		// A separator is added only when the address lacks a trailing '/'. For example, an address
		// ending in 'app' becomes 'app/' followed by apiName_.
		if ((hostAddress_.charAt(hostAddress_.length() - 1)) != '/') {
			url.append("/");
		}
		
		url.append(apiName_);

		// With null params_ the URL ends at apiName_, with no '?'.
		if (params_ != null) {
			String paramString = makeParameterString(params_, sessionKey);
			if (paramString == null) {
				if (delegate_ != null) {
					delegate_.onError(new ErrorReason("WebAPI encrypted error", null));
				}
				return;
			}
			url.append("?");
			url.append(paramString);
		}	

		Log.d(TAG, "request " + url.toString());
		webConnector_ = new Connector(this, url.toString(), responseReceiver_, mCookieManager);
		webConnector_.sendGET();		
	}

	
	public void requestRestReceiveJson() {
		StringBuilder url = new StringBuilder();
		url.append(hostAddress_);
		// 'rest' goes directly before apiName_, with no '/' between them.
		if ((hostAddress_.charAt(hostAddress_.length() - 1)) != '/') {
			url.append("/rest");
		}
		else
			url.append("rest");

		url.append(apiName_);

		if (params_ != null) {
			String paramString = makeRestEncryptedParameterString(params_, getCryptKey());
			if (paramString == null) {
				if (delegate_ != null) {
					delegate_.onError(new ErrorReason("WebAPI encrypted error", null));
				}
				return;
			}
			url.append(paramString);
		}	

		Log.d(TAG, "request " + url.toString());
		webConnector_ = new Connector(this, url.toString(), responseReceiver_, mCookieManager);
		// The REST form is sent as a POST, but its values sit in the URL path.
		webConnector_.sendPOST();		
	}
	
	
}
