/*
 * Parses the XML reply to getUserInfo.jsp with a namespace-aware SAX parser and gives the delegate
 * a map from element local name to that element's text. ResponseHandler fills the map as parse
 * events arrive. onReceiveResponse runs the parse on HTTP 200 and then delivers handler.result().
 * Parse failures, non-200 statuses and reported errors become ErrorReason objects with plain
 * English text sent to onError.
 */
package com.BriteTor.Ta.webapi;

import android.util.Log;

import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class WebAPIGetUserInfo extends WebAPI implements ResponseDelegate {

  public WebAPIGetUserInfo(String baseurl, HashMap<String, String> arg, WebAPIResponseDelegate delegate, CookieManager cm) {
    super(baseurl, arg, delegate, cm);

    apiName_ = "getUserInfo.jsp";
    responseReceiver_ = this;
  }
  /**
   * For <user><name>abc</name></user> the result is {name=abc, user=null}, because the user end
   * tag finds the value already cleared after name.
   */
  private class ResponseHandler extends DefaultHandler {
    private String elementValue_ = null;
    /**
     * True only between a start tag and the first text callback after it, so whitespace that
     * follows an end tag is never captured.
     */
    private Boolean elementOn_ = false;
    private HashMap<String, String> result_ = null;

    public HashMap<String, String> result() {
      return result_;
    }

    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
      elementOn_ = true;
      elementValue_ = null;
      if (localName.equals("user")) {
        // A fresh map is made at each user start tag, so with several user elements only the last
        // one's fields remain. The document must open a user element before any element ends,
        // since result_ exists only from here.
        result_ = new HashMap<String, String>();
      }
    }

    public void endElement(String uri, String localName, String name) throws SAXException {
      elementOn_ = false;

      // The captured value is cleared after each end tag, so container ends store no child text.
      result_.put(localName, elementValue_);
      elementValue_ = null;
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
      if (elementOn_) {
        // Only the first characters call after a start tag is stored, because elementOn_ is
        // cleared right after it.
        elementValue_ = new String(ch, start, length);
        elementOn_ = false;
      }
    }
  }

  public void onReceiveResponse(Object sender, int code, String message, InputStream data, int totoalLen) {
    Log.d("Ta.webapi", "onReceiveResponse called.");
    if (code == HttpURLConnection.HTTP_OK) {
      try {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser saxParser = factory.newSAXParser();
        XMLReader parser = saxParser.getXMLReader();
        // Do not resolve external entities in the response
        try {
          parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
          parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ignored) {
        }
        ResponseHandler handler = new ResponseHandler();
        // A new handler is made per response, so no map carries over from an earlier reply.
        parser.setContentHandler(handler);
        // InputStreamオブジェクトからの入力
        parser.parse(new InputSource(data));
        // If the XML held no user element, result() is null and that null is what the delegate
        // receives.
        if (delegate_ != null) {
          delegate_.onReceiveResult(handler.result());
        }
      } catch (Exception e) {
        if (delegate_ != null) {
          delegate_.onError(new ErrorReason("Response parse fail.", e));
        }
      }
    } else {
      // A non-200 status is logged and reported to the delegate as an error.
      Log.w("Ta.webapi", apiName_ + " error receive. (code : " + code + " message : " + message);
      if (delegate_ != null) {
        // Unlike the other error paths, the exception carries the status message.
        delegate_.onError(new ErrorReason("API response error. (" + code + " " + message + ")", new Exception(message)));
      }
    }
  }

  public void onError(Object sender, Exception e) {
    Log.e("Ta.webapi", apiName_ + " error receive.", e);
    if (delegate_ != null) {
      // The error text here is fixed; the detail stays in the attached exception.
      delegate_.onError(new ErrorReason("API response error.", e));
    }
  }

  public void onError(Object sender, Exception e, int code, String message) {
    Log.e("Ta.webapi", apiName_ + " error receive. (code : " + code + " message : " + message, e);
    if (delegate_ != null) {
      delegate_ .onError(new ErrorReason("API response error. (" + code + " " + message, e));
    }
  }
}
