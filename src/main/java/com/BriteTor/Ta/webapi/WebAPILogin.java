/*
 * Handles a login reply whose body is hex text of AES-encrypted JSON. On HTTP 200 the lines are
 * joined, hex-decoded, decrypted with getCryptKey() and parsed as JSON. The customurl field is
 * stored in the shared TConfig singleton, or a default session-list path when it is absent or
 * null. The dataSet object is then turned into a String map for onReceiveResult. Failures in
 * decoding, decryption or JSON access, as well as non-200 statuses, end in onError with resource
 * ids_app_0106.
 */
package com.BriteTor.Ta.webapi;

import android.util.Log;

import com.BriteTor.Ta.AESCrypto;
import com.BriteTor.Ta.Main;
import com.BriteTor.Ta.R;
import com.BriteTor.tommsframework.TConfig;
import com.BriteTor.tommsframework.util.Hex;
import com.BriteTor.tommsframework.util.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class WebAPILogin extends WebAPI implements ResponseDelegate {
  public WebAPILogin(String baseurl, String apiName, HashMap<String, String> arg, WebAPIResponseDelegate delegate, CookieManager cm) {
    super(baseurl, arg, delegate, cm);

    // The endpoint path comes from the caller instead of being fixed in the constructor.
    apiName_ = apiName;
    responseReceiver_ = this;
  }

  public void onReceiveResponse(Object sender, int code, String message, InputStream data, int totoalLen) {
    Log.d("Ta.webapi", apiName_ + "onReceiveResponse called.");
    if (code == HttpURLConnection.HTTP_OK) {
      try {

        StringBuilder resultBuilder = new StringBuilder();
        String line;
        BufferedReader br = null;
        try {
          br = new BufferedReader(new InputStreamReader(data));
          // Line terminators are dropped, so hex text split over several lines still joins into
          // one string.
          while ((line = br.readLine()) != null) {
            resultBuilder.append(line);
          }
        } catch (IOException e) {
          if (delegate_ != null) {
            delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, "Parsing response was failed."), e));
          }
        } finally {
          if (br != null) {
            try {
              br.close();
            } catch (IOException e) {
              if (delegate_ != null) {
                delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, "Parsing response was failed."), e));
              }
            }
          }
        }

        // An exception thrown by the hex decode or by decryption is handled by the outer catch and
        // reported as a parse failure.
        String decryptData = AESCrypto.AESByteDecode(Hex.toByte(resultBuilder.toString()), getCryptKey());
        Log.d("Ta.webapi", apiName_ + " result: " + decryptData);
        JSONObject jsonObj = new JSONObject(decryptData);

        // isNull is true both when the key is missing and when it holds JSON null, so either case
        // selects the default path.
        if (!jsonObj.isNull("customurl")) {
          // TConfig is written before dataSet is read, so the custom URL stays set even if the
          // dataSet lookup then fails.
          TConfig.getInstance().setCustomUrl(jsonObj.getString("customurl"));
        } else {
          TConfig.getInstance().setCustomUrl("/sessions/msessionList.jsp");
        }
        // getJSONObject throws if dataSet is absent or not an object, and the outer catch turns
        // that into onError. For decrypted {"dataSet":{"id":"7"}}, the custom URL gets the default
        // path and the delegate receives JsonUtils.toMap of {"id":"7"}.
        JSONObject orderObj = jsonObj.getJSONObject("dataSet");
        HashMap<String, String> response = JsonUtils.toMap(orderObj);
        if (delegate_ != null) {
          delegate_.onReceiveResult(response);
        }
      } catch (Exception e) {
        if (delegate_ != null) {
          delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, "Parsing response was failed."), e));
        }
      }
    } else {
      Log.w("Ta.webapi", apiName_ + " error receive. (code : " + code + " message : " + message);
      // This exception has no message or cause; the status message alone goes into the error text.
      Exception e = new Exception();
      if (delegate_ != null) {
        delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, message), e));
      }
    }
  }

  public void onError(Object sender, Exception e) {
    Log.e("Ta.webapi", apiName_ + " error receive.", e);
    if (delegate_ != null) {
      delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, e.getLocalizedMessage()), e));
    }
  }

  public void onError(Object sender, Exception e, int code, String message) {
    Log.e("Ta.webapi", apiName_ + " error receive. code : " + code + " message : " + message, e);
    // A nonzero code puts the status message into the error text; code 0 uses the exception's
    // localized message.
    if (code != 0) {
      if (delegate_ != null) {
        delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, message), e));
      }
    } else {
      if (delegate_ != null) {
        delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, e.getLocalizedMessage()), e));
      }
    }
  }
}
