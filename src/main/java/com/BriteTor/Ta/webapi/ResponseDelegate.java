/*
 * Callbacks a Connector invokes with the raw HTTP result, or with a failure and any status it had
 * read.
 */
package com.BriteTor.Ta.webapi;

import java.io.InputStream;

public interface ResponseDelegate {

	void onReceiveResponse(Object owner, int code, String message, InputStream response, int contentLength);
	void onError(Object owner, Exception e, int error, String message);
	public void onError(Object owner, Exception e);	
	
}
