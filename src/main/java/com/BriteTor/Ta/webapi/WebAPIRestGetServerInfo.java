/*
 * Requests server information and hands the caller a string map built from the reply. The
 * constructor sets the endpoint path and registers this object as responseReceiver_, so the three
 * callbacks below decide every outcome. A 200 reply body is read whole, turned into bytes by
 * Hex.toByte, decrypted with the session id held by Main, parsed as JSON and flattened into a map
 * for delegate_. Every other path reports an ErrorReason to delegate_ instead, and a null
 * delegate_ makes each outcome silent.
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

public class WebAPIRestGetServerInfo extends WebAPI implements ResponseDelegate {
	//region Constructor
	public WebAPIRestGetServerInfo(String url, HashMap<String, String> params,
								   WebAPIResponseDelegate delegate, CookieManager manager) {
		super(url, params, delegate, manager);

		// Endpoint path for this request; the log lines below also print it to identify which call
		// they came from.
		apiName_ = "/Server/getSvrInfo";
		// Registers this object as the ResponseDelegate that receives the reply callbacks.
		responseReceiver_ = this;
	}
	//endregion

	//region public override method - called by response receiver
	@Override
	public void onReceiveResponse(Object sender, int responseCode, String message, InputStream stream, int dataLength) {
		Log.d("Ta.webapi", apiName_ + " onReceiveResponse called.");

		// Only exactly 200 is accepted, so another 2xx code such as 204 also takes this error
		// path, with a fresh Exception that carries no message.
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
				// readLine drops line breaks, so a body of "ab\ncd" is joined as "abcd" before
				// conversion.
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
			// The decryption key is the session id Main holds when the reply arrives, not a value
			// stored with this request.
			String resultText = AESCrypto.AESByteDecode(bytesIn, Main.getInstance().getJsessionID());
			Log.d( "Ta.webapi", apiName_ + " result: " + resultText);

			JSONObject jsonObject = new JSONObject(resultText);
			// The whole decrypted object is flattened here, with no dataSet lookup.
			result = JsonUtils.toMap(jsonObject);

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
	 * Unlike the other error paths, this passes the exception's localized message straight through
	 * without the app's error string around it.
	 */
	@Override
	public void onError(Object sender, Exception exception)
	{
		Log.e("Ta.webapi", apiName_ + " error receive.", exception);

		if (delegate_ != null) {
			delegate_.onError(new ErrorReason(exception.getLocalizedMessage(), exception));
		}
	}

	@Override
	public void onError(Object sender, Exception exception, int statusCode, String message)
	{
		Log.e("Ta.webapi", apiName_ + " error receive. code : " + statusCode + " message : " + message, exception);

		// With statusCode 0 the exception's localized message is shown; any nonzero code, such as
		// 404, shows the message passed in instead.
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
