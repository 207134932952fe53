/*
 * Runs one blocking HTTP GET or POST against a fixed URL and hands the outcome to a
 * ResponseDelegate. Before connecting, it copies any cookies held in the shared
 * java.net.CookieManager for the host into a Cookie header, and it applies the headers queued by
 * addValue. After a 200 reply it stores each Set-Cookie value both there and in the WebView cookie
 * store, then calls onReceiveResponse. Any exception ends in onError with whatever status had been
 * read, so addValue calls must come before the send call.
 */
package com.BriteTor.Ta.webapi;

import android.text.TextUtils;
import android.util.Log;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class Connector {
	private static final String TAG = "Ta.webapi";
	/**
	 * Set by each send call, so only the latest request's connection is kept.
	 */
	private HttpURLConnection connection_;
	private CookieManager cookieManager_;
	/**
	 * Opaque value passed back unchanged as the owner argument of every delegate callback.
	 */
	private Object owner_;
	private ResponseDelegate delegate_;
	
	private HashMap<String, String> requestProperties_;
	
	private String url_;
	
	public Connector (Object owner, String url, ResponseDelegate delegate, CookieManager cookieManager) {
		connection_ = null;
		requestProperties_ = null;
		
		owner_ = owner;
		delegate_ = delegate;
		url_ = url;
		cookieManager_ = cookieManager;
	}
	
	/**
	 * Queues a request header, not a body field. The map is created on first use, so a Connector
	 * that never gets an addValue call sends no extra headers.
	 */
	public void addValue(String key, String data) {
		
		if (requestProperties_ == null) {
			requestProperties_ = new HashMap<String, String>();
		}
		
		requestProperties_.put(key, data);  // will override by other id
		
	}
	
	public void sendPOST() {
		int responseCode = 0;
		String responseMessage = null;
		
		try {
			URL url = new URL(url_);
			connection_ = (HttpURLConnection) url.openConnection();
			connection_.setRequestMethod("POST");
			// Connect and read each wait up to 5000 ms, so a call can hold its thread for several
			// seconds before onError.
			connection_.setConnectTimeout(5000);
			connection_.setReadTimeout(5000);
			
			// Cookies are stored and looked up under a URI made from the host name alone, so the
			// same key serves every path and both send methods. WebAPI.getWebSessionID builds its
			// lookup key the same way.
			URI uri = URI.create(url.getHost());

			if (cookieManager_.getCookieStore().get(uri).size() > 0) {
				Log.d(TAG, "send cookie count : " + cookieManager_.getCookieStore().get(uri).size());
				// Stored cookies are joined with ';' using their HttpCookie string forms, so two
				// stored cookies become their two forms separated by ';'.
				connection_.setRequestProperty("Cookie", TextUtils.join(";",  cookieManager_.getCookieStore().get(uri)));
			}
			
			// No output stream is written, so the POST carries no body, and parameters travel in
			// the URL the caller built.
			connection_.setDoOutput(true);
			connection_.setDoInput(true);
			
			if (requestProperties_ != null) {
				for ( String key : requestProperties_.keySet()) {
					connection_.addRequestProperty(key, requestProperties_.get(key));					
				}
			}
			
			connection_.connect();
			
			// The status is recorded before any cookie parsing, so onError can report it if a
			// later step throws.
			responseCode = connection_.getResponseCode();
			responseMessage = connection_.getResponseMessage();
			
			
			Log.d(TAG, "response code : " + responseCode);
			Log.d(TAG, "response message : " + responseMessage);
			
			if (responseCode == HttpURLConnection.HTTP_OK) {
				
		        // Cookies are saved only on a 200 reply and before the delegate runs, so a
		        // callback that derives its key from the session cookie already sees a value set
		        // by this response.
		        List<String> cookies = connection_.getHeaderFields().get("Set-Cookie");
		        if (cookies != null)
		        {

		        	for (String cookie : cookies) {
		        		Log.d(TAG, "cookie parse : " + HttpCookie.parse(cookie).get(0).getName());
		        		Log.d(TAG, "cookie URI : " + uri.toString());
		        		// Only the first cookie parsed from each header is kept. The webkit store
		        		// receives the same cookie, so pages in a WebView send it as well.
		        		cookieManager_.getCookieStore().add(uri, HttpCookie.parse(cookie).get(0));
		        		android.webkit.CookieManager.getInstance().setCookie(uri.toString(), HttpCookie.parse(cookie).get(0).toString());
		        		
		        	}


		        }				
				
			}
			
			if (delegate_ != null) {
				// Statuses other than 200 also arrive here when getInputStream succeeds. For HTTP
				// error statuses getInputStream throws, and onError then gets the real code and
				// message.
				delegate_.onReceiveResponse(owner_, connection_.getResponseCode(), connection_.getResponseMessage(), connection_.getInputStream(), connection_.getContentLength());
			}
		}
		catch (Exception e) {
			// responseCode stays 0 and responseMessage null when the failure came before a status
			// was read, for example a malformed URL or a connect timeout.
			Log.e(TAG, "Connector::sendPOST fail.", e);
			
			if (delegate_ != null) {
				delegate_.onError(owner_, e, responseCode, responseMessage);
			}
		}
	}
	
	public void sendGET() {

		int responseCode = 0;
		String responseMessage = null;
		
		try {
			URL url = new URL(url_);
			connection_ = (HttpURLConnection) url.openConnection();
			connection_.setRequestMethod("GET");
			connection_.setConnectTimeout(5000);
			connection_.setReadTimeout(5000);
			
			URI uri = URI.create(url.getHost());
			
			if (cookieManager_.getCookieStore().get(uri).size() > 0) {
				Log.d(TAG, "send cookie count : " + cookieManager_.getCookieStore().get(uri).size());
				connection_.setRequestProperty("Cookie", TextUtils.join(";",  cookieManager_.getCookieStore().get(uri)));
			}
						
			if (requestProperties_ != null) {
				// Unlike sendPOST, output is enabled only when headers were queued.
				connection_.setDoOutput(true);
				for ( String key : requestProperties_.keySet()) {
					connection_.addRequestProperty(key, requestProperties_.get(key));					
				}
			}
			
			connection_.connect();
			
			responseCode = connection_.getResponseCode();
			responseMessage = connection_.getResponseMessage();			
			
			Log.d(TAG, "response code : " + responseCode);
			Log.d(TAG, "response message : " + responseMessage);
			
			if (responseCode == HttpURLConnection.HTTP_OK) {
				
		        List<String> cookies = connection_.getHeaderFields().get("Set-Cookie");
		        if (cookies != null)
		        {
	        		for (String cookie : cookies) {
		        		Log.d(TAG, "cookie parse : " + HttpCookie.parse(cookie).get(0).getName());
		        		Log.d(TAG, "cookie URI : " + uri.toString());
		        		cookieManager_.getCookieStore().add(uri, HttpCookie.parse(cookie).get(0));
		        		android.webkit.CookieManager.getInstance().setCookie(uri.toString(), HttpCookie.parse(cookie).get(0).toString());
		        		
		        	}		        	
		        }
			}
			
			if (delegate_ != null) {
				delegate_.onReceiveResponse(owner_, connection_.getResponseCode(), connection_.getResponseMessage(), connection_.getInputStream(), connection_.getContentLength());
			}
		}
		catch (Exception e) {
			Log.e(TAG, "Connector::sendGet fail.", e);
			if (delegate_ != null) {
				delegate_.onError(owner_, e, responseCode, responseMessage);
			}
		}

	}
	
}
