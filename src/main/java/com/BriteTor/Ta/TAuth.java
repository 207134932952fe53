package com.BriteTor.Ta;

import com.BriteTor.Ta.webapi.DefineParam;
import com.BriteTor.Ta.webapi.WebAPIBroker;
import com.BriteTor.tommsframework.TLog;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * <p/>
 * TAuth Class
 * 싱글톤 패턴
 * 인증 처리
 */
public class TAuth {

    public static int SCHEME_SSO = 1;
    public static int SCHEME_ANONYMOUS = 2;
    public static int SCHEME_NEED_AUTH = 3;
    public static int SCHEME_SSO_JOIN = 4;

    /**
     * TAG
     */
    private static final String TAG = "TAuth";

    /**
     * 싱글톤 패턴
     */
    private static class TAuthHolder {
        public static final TAuth instance = new TAuth();
    }

    /**
     * scheme (SSO : 1, ANONYMOUS : 2, NEED_AUTH : 3, SSO_JOIN : 4)
     */
    private int scheme = 0;
    private DefineParam.USERINFO mUserInfo = null;

    /**
     * TAuth 객체 return.
     *
     * @return the Instance
     */
    public static synchronized TAuth getInstance() {
        // The holder class defers creating the single instance until the first call.
        return TAuthHolder.instance;
    }

    public int getScheme() {
        return scheme;
    }

    public void setScheme(int _scheme) {
        scheme = _scheme;
    }

    public DefineParam.USERINFO getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(DefineParam.USERINFO _ui) {
        this.mUserInfo = _ui;
    }


    /**
     * Cookie Check for the host of the given URL.
     * <p/>
     * true: Cookie Exist.
     * false: Cookie Not Exist or malformed URL.
     *
     * @param strURL the URL
     * @return boolean
     */
    public boolean existCookie(String strURL) {

        URI uri = null;
        URL url = null;
        try {
            url = new URL(strURL);
            // Only the host part of the URL is used as the cookie-store key, so cookies are
            // matched per host regardless of path or scheme.
            uri = URI.create(url.getHost());

            WebAPIBroker mTommsWebApiBroker = Main.getInstance().getApiBroker();
            TLog.d(TAG, " existCookie() scheme uri:" + uri);

            // A store size of zero means no cookie for this host and yields false.
            if (mTommsWebApiBroker.getCookieManager().getCookieStore().get(uri).size() > 0) {
                TLog.d(TAG, " existCookie() cookie:" + mTommsWebApiBroker.getCookieManager().getCookieStore().get(uri));

                return true;
            }

            return false;
        } catch (MalformedURLException e) {
            // A URL that cannot be parsed is treated as having no cookie rather than failing.
            return false;
        }
    }

    public void reset() {
        // Clears user info and returns scheme to 0, which matches none of the SCHEME constants.
        mUserInfo = null;
        scheme = 0;
    }

}
