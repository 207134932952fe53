/*
 * Handles a GET to a named endpoint whose reply is hex text of encoded JSON. It registers itself
 * as the Connector's delegate, reads the whole body, decodes it with the session-derived key and
 * hands the delegate a flat map. The map comes from the dataSet object when present, otherwise
 * from the top-level object. A non-200 status, a read error, a bad payload and a Connector failure
 * each become an ErrorReason built from string resource ids_app_0106 plus a detail message.
 */
package com.BriteTor.Ta.webapi;

import android.util.Log;

import com.BriteTor.Ta.AESCrypto;
import com.BriteTor.Ta.Main;
import com.BriteTor.Ta.R;
import com.BriteTor.tommsframework.util.Hex;
import com.BriteTor.tommsframework.util.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.util.HashMap;

import org.json.JSONObject;

public class WebAPIGeneral extends WebAPI implements ResponseDelegate {	

	public WebAPIGeneral(String host, String apiName, HashMap<String, String> params, WebAPIResponseDelegate delegate, CookieManager cookieManager) {
		super(host, params, delegate, cookieManager);

		apiName_ = apiName;
		// Makes this object the Connector's delegate, so responses return to the callbacks below.
		responseReceiver_ = this;
	}


	@Override
	public void onReceiveResponse(Object owner, int code, String message, InputStream response, int contentLength) {
		Log.d(TAG, apiName_ + " onReceiveResponse called.");
		
		// Any status but 200 is treated as an error here, including other 2xx codes.
		if (code != 200) {
			Log.w(TAG, apiName_ + " error receive. (code : " + code + " message : " + message);

			Exception e = new Exception();
			
			if (delegate_ != null) {
				delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, message), e));
			}
			return;
		}

		try {
			StringBuilder result = new StringBuilder();
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(response));

				String str;

				// readLine drops line breaks, so a hex body split across lines is rejoined into
				// one string before decoding.
				while((str = br.readLine()) != null) {
					result.append(str);
				}
			}
			catch (IOException e) {
				if (delegate_ != null) {
					delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, "Parsing response was failed."), e));
				}
			}
			finally
			{
				if (br != null)
				{
					try {
						br.close();
					} catch (IOException e) {
						if (delegate_ != null) {
							delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, "Parsing response was failed."), e));
						}						
					}
				}
			}

			// getCryptKey reads the cookie store at this point, after Connector has saved any
			// Set-Cookie from this reply.
			String decryptedData = AESCrypto.AESByteDecode(Hex.toByte(result.toString()), getCryptKey());
			
			Log.d(TAG, apiName_ + " result: " + decryptedData);
			
			JSONObject json = new JSONObject(decryptedData);
			
			HashMap<String, String> value;
			// isNull is true both when dataSet is absent and when it is JSON null, and in either
			// case the whole object is mapped.
			if(json.isNull("dataSet")){
				value = JsonUtils.toMap(json);
			} else {
				JSONObject json2 = json.getJSONObject("dataSet");
				value = JsonUtils.toMap(json2);
			}

			if (delegate_ != null) {
				delegate_.onReceiveResult(value);
			}


		} catch (Exception e)
		{
			if (delegate_ != null) {
				delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, "Parsing response was failed."), e));
			}
		}
	}
	
	@Override
	public void onError(Object owner, Exception e) {
		Log.e(TAG, apiName_ + " error receive.", e);
		if (delegate_ != null) {
			delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, e.getLocalizedMessage()), e));
		}
	}

	@Override
	public void onError(Object owner, Exception e,int code, String message) {
		Log.e(TAG, apiName_ + " error receive. code : " + code + " message : " + message , e);
		// Connector passes 0 when no status was read, leaving message null, so the exception's
		// text is shown instead.
		if(code == 0){ //IOException 발생
			if (delegate_ != null) {
				delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, e.getLocalizedMessage()), e));
			}
		} else {
			if (delegate_ != null) {
				delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, message), e));
			}
		}
		
	}
	
}
