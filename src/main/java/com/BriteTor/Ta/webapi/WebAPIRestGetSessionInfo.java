/*
 * Fetches session setting information and delivers the contents of the reply's dataSet object to
 * the caller as a string map. The constructor fixes the endpoint path and makes this object the
 * response receiver, so the callbacks below are where results and errors come out. A 200 body is
 * joined into one string, converted to bytes, decrypted with Main's current session id and parsed
 * as JSON. Read, decrypt and parse failures, non-200 replies and transport errors all reach
 * delegate_ as an ErrorReason wrapped in the app's error string.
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

public class WebAPIRestGetSessionInfo extends WebAPI implements ResponseDelegate {
	//region Constructor
	public WebAPIRestGetSessionInfo(String url, HashMap<String, String> params,
									WebAPIResponseDelegate delegate, CookieManager manager) {
		super(url, params, delegate, manager);

		// Path of the session-settings endpoint, also used as the prefix of each log line.
		apiName_ = "/Session/getSessionSettingInfo";
		// Routes the reply back into this object's onReceiveResponse and onError.
		responseReceiver_ = this;
	}
	//endregion

	//region public override method - called by response receiver
	@Override
	public void onReceiveResponse(Object sender, int responseCode, String message, InputStream stream, int dataLength) {
		Log.d("Ta.webapi", apiName_ + " onReceiveResponse called.");

		// Any code other than 200 is reported with the HTTP message; the new Exception only fills
		// the ErrorReason's exception slot.
		if (responseCode != 200) {
			Log.w("Ta.webapi", apiName_ + " error receive. (code : " + responseCode + " message : " + message);
			Exception e = new Exception();
			if (delegate_ != null) {
				delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, message), e));
			}

			return;
		}

		try
		{
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader( new InputStreamReader(stream) );
				String line = null;
				// Line breaks are discarded, so a body split over several lines still forms one
				// continuous string for conversion.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			}
			catch (IOException e) {
				if (delegate_ != null) {
					delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, "Parsing response was failed."), e));
				}
			}
			finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						if (delegate_ != null) {
							delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, "Parsing response was failed."), e));
						}
					}
				}
			}

			HashMap<String, String> result = null;

			String bytesOut = builder.toString();
			byte[] bytesIn = Hex.toByte(bytesOut);
			// Uses the session id from Main as the key, so that value must be set before this
			// reply is handled.
			String resultText = AESCrypto.AESByteDecode(bytesIn, Main.getInstance().getJsessionID());
			Log.d( "Ta.webapi", apiName_ + " result: " + resultText);

			JSONObject jsonObject = new JSONObject(resultText);
			// getJSONObject throws a JSONException when dataSet is absent or not an object, and
			// the outer catch reports that as a parse failure.
			JSONObject jsonObjectData = jsonObject.getJSONObject("dataSet");
			result = JsonUtils.toMap(jsonObjectData);

			if (delegate_ != null) {
				delegate_.onReceiveResult(result);
			}
		}
		catch (Exception e)
		{
			if (delegate_ != null) {
				delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, "Parsing response was failed."), e));
			}
		}
	}

	/**
	 * The exception's localized message is wrapped in the app's error string before it reaches
	 * delegate_.
	 */
	@Override
	public void onError(Object sender, Exception exception)
	{
		Log.e("Ta.webapi", apiName_ + " error receive.", exception);

		if (delegate_ != null) {
			delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, exception.getLocalizedMessage()), exception));
		}
	}

	@Override
	public void onError(Object sender, Exception exception, int statusCode, String message)
	{
		Log.e("Ta.webapi", apiName_ + " error receive. code : " + statusCode + " message : " + message, exception);

		// A statusCode of 0 falls back to the exception's own message; a nonzero code, for example
		// 500, shows message.
		if (statusCode != 0) {
			if (delegate_ != null) {
				delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, message), exception));
			}
		} else {
			if (delegate_ != null) {
				delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, exception.getLocalizedMessage()), exception));
			}
		}
	}
	//endregion
}
