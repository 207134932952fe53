/*
 * Sends a request to the mobile session-creation endpoint and handles its reply. A 200 response
 * body is read as hex text, decoded to bytes, AES-decrypted with Main's JSESSIONID as key, parsed
 * as JSON and passed to the delegate as a string map. Every failure path (non-200 code, read,
 * decode or parse error, transport error) calls delegate_.onError with text from the ids_app_0106
 * resource. Each delegate call is skipped when delegate_ is null.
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

public class WebAPIRestSetSession extends WebAPI implements ResponseDelegate
{
    public WebAPIRestSetSession(String baseURL, HashMap<String, String> param, WebAPIResponseDelegate delegate, CookieManager cookieManager)
    {
        super(baseURL, param, delegate,cookieManager);

        this.apiName_ = "/Session/setSessionCreateMobile";
        // Points responseReceiver_ at this object, so the ResponseDelegate methods below are the
        // handlers registered for this request's reply.
        this.responseReceiver_ = this;
    }

    //--------------------------------------------------------------------------------------------|
    // 응답
    @Override
    public void onReceiveResponse(Object sender, int responseCode, String message, InputStream inputStream, int serverKind)
    {
        Log.d("Ta.webapi", apiName_ + " onReceiveResponse called." );

        if (responseCode != 200) {
            Log.w("Ta.webapi", apiName_ + " error receive. (code : " + responseCode + " message : " + message );
            // This exception has no message or cause and exists only so ErrorReason has one to
            // carry; the HTTP message goes into the formatted text.
            Exception e = new Exception();

            if (this.delegate_ != null) {
                this.delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, message), e));
            }
        }
        else {
            try {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = null;
                try {
                    // readLine drops line breaks, so a body split over several lines is joined
                    // into one hex string, e.g. "0A1B\n2C" becomes "0A1B2C".
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    String read = null;
                    while ((read = reader.readLine()) != null) {
                        sb.append(read);
                    }
                }
                catch (IOException ex) {
                    if (this.delegate_ != null)
                        this.delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, "Parsing response was failed."), ex));
                }
                finally {
                    if (reader != null)
                    {
                        try { reader.close(); }
                        catch (IOException ex)
                        { if (this.delegate_ != null) this.delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, "Parsing response was failed."), ex)); }
                    }
                }

                // Any exception thrown while decoding the hex, decrypting or building the JSON map
                // lands in the outer catch and is reported as a parsing failure.
                String decrypted = AESCrypto.AESByteDecode(Hex.toByte(sb.toString()), Main.getInstance().getJsessionID());
                HashMap<String, String> res = JsonUtils.toMap(new JSONObject(decrypted));

                Log.d("Ta.webapi", apiName_ + " result: " + decrypted);
                if (this.delegate_ != null) this.delegate_.onReceiveResult(res);
                }
                catch (Exception e) {
                    if (this.delegate_ != null)
                    {
                        this.delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, "Parsing response was failed."), e));
                    }
            }

        }
    }

    /**
     * Transport-level failure with no HTTP code: the exception's localized message fills the
     * ids_app_0106 text.
     */
    @Override
    public void onError(Object sender, Exception e)
    {
        Log.e("Ta.webapi", apiName_ + " error receive.", e);

        if (this.delegate_ != null)
        {
            this.delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, e.getLocalizedMessage()), e));
        }
    }

    @Override
    public void onError(Object sender, Exception e, int code, String message)
    {
        Log.e("Ta.webapi", apiName_ + " error receive. code : " + code + " message : " + message, e);


        // A non-zero code puts the passed message in the text, e.g. code 404 with "Not Found"
        // shows "Not Found"; with code 0 the exception's localized message is used instead.
        if (code != 0)
        {
            if (this.delegate_ != null) this.delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, message), e));
        }
        else
        {
            if (this.delegate_ != null) this.delegate_.onError(new ErrorReason(Main.getInstance().getString(R.string.ids_app_0106, e.getLocalizedMessage()), e));
        }
    }
}
