/*
 * Handles the reply to a request for interactions/getDummy.jsp. On HTTP 200 the body is read line
 * by line into one string, logged and passed unparsed to the delegate's onReceiveResult. A non-200
 * status, a read failure or a reported error goes to the delegate's onError instead, using string
 * resource ids_app_0106 formatted with a fixed parse text, the status message or the exception's
 * localized message. Every delegate call is skipped when delegate_ is null.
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

public class WebAPIGetDummy extends WebAPI implements ResponseDelegate {

  public WebAPIGetDummy(String baseurl, HashMap<String, String> arg, WebAPIResponseDelegate delegate, CookieManager cm) {
    super(baseurl, arg, delegate, cm);

    apiName_ = "interactions/getDummy.jsp";
    // Stores this object in responseReceiver_, so its ResponseDelegate methods below are the
    // receiver this request is set up with.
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
          // readLine strips line terminators, so a body of "a\nb" is delivered as "ab".
          while ((line = br.readLine()) != null) {
            resultBuilder.append(line);
          }
        } catch (IOException e) {
          // A read failure is reported here and stops the method; the partial body is not
          // delivered, so the delegate gets only onError.
          if (delegate_ != null) {
            delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, "Parsing response was failed."), e));
          }
          // Returning here keeps onReceiveResult from running with a partial body.
          return;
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
      // This exception has no message or cause, so the status message passed to getString is the
      // only detail in the error text.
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
    // With a nonzero code the status message fills the error text; with code 0 the exception's
    // localized message is used instead.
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
