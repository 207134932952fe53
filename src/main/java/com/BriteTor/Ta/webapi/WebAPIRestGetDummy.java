/*
 * Handles the reply to the /Auth/getDummy endpoint. On HTTP 200 the body lines are joined into one
 * string, logged and passed to the delegate's onReceiveResult without any parsing. Non-200
 * statuses and reported errors go to onError with resource ids_app_0106 formatted with the status
 * message or the exception's localized message. Every delegate call is skipped when delegate_ is
 * null.
 */
package com.BriteTor.Ta.webapi;

import android.util.Log;

import com.BriteTor.Ta.Main;
import com.BriteTor.Ta.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class WebAPIRestGetDummy extends WebAPI implements ResponseDelegate {

  public WebAPIRestGetDummy(String baseurl, HashMap<String, String> arg, WebAPIResponseDelegate delegate, CookieManager cm) {
    super(baseurl, arg, delegate, cm);

    // This path begins with a slash, unlike the .jsp names used by the other request classes.
    apiName_ = "/Auth/getDummy";
    responseReceiver_ = this;
  }

  public void onReceiveResponse(Object sender, int code, String message, InputStream data, int totoalLen) {
    Log.d("Ta.webapi", apiName_ + " onReceiveResponse called.");
    if (code == HttpURLConnection.HTTP_OK) {
      try {

        StringBuilder resultBuilder = new StringBuilder();
        String line;
        BufferedReader br = null;
        try {
          br = new BufferedReader(new InputStreamReader(data));
          // Each line is appended without its terminator, so a body of "{\n}" is delivered as
          // "{}".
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

        Log.d("Ta.webapi", apiName_ + " result: " + resultBuilder.toString());
        if (delegate_ != null) {
          delegate_.onReceiveResult(resultBuilder.toString());
        }
      } catch (Exception e) {
        if (delegate_ != null) {
          delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, "Parsing response was failed."), e));
        }
      }
    } else {
      Log.w("Ta.webapi", apiName_ + " error receive. (code : " + code + " message : " + message);
      // A new exception with no message or cause; the error text comes from the status message
      // alone.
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
    // localized message instead.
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
