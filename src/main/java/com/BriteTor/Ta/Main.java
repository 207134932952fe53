/*
 * Main is a single shared object that connects the app to a TOMMSClient conference client. It
 * registers itself as the client's data source and listener, and answers its callbacks with the
 * stored session map, user-guide flag and logo. It also hands out a WebAPIBroker that follows the
 * configured API server address. init must run before the other methods, because it sets the
 * context and creates the client. When the client reports a new server address, a background
 * request updates the session map's server entries and then recovers the session, or ends the
 * conference on error.
 */
package com.BriteTor.Ta;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.BriteTor.Ta.webapi.WebAPI;
import com.BriteTor.Ta.webapi.WebAPIBroker;
import com.BriteTor.tommsframework.SDKInterface.ITOMMSClientDataSource;
import com.BriteTor.tommsframework.SDKInterface.ITOMMSClientListener;
import com.BriteTor.tommsframework.SDKInterface.TOMMSClient;
import com.BriteTor.tommsframework.TConfig;
import com.BriteTor.tommsframework.TLog;

import java.util.HashMap;

public class Main implements ITOMMSClientDataSource, ITOMMSClientListener {
    public static final String TAG = "Main";

    private Context appContext_ = null;

    private WebAPIBroker mApiBroker = null;
    private String mJsessionID = null;
    private HashMap<String, String> mSessionInfo = null;

    private TOMMSClient mTOMMSClient;
    private boolean mIsShowUserGuide = false;

    private Bitmap mLogo = null;

    /**
     * The holder class is initialised on the first getInstance call, so the JVM creates the
     * instance once, under its class-initialisation locking.
     */
    private static class MainHolder {
        static final Main instance = new Main();
    }

    public static Main getInstance() {
        return MainHolder.instance;
    }

    public void init(Context context) {
        // The application context is kept so the singleton does not hold an Activity past its
        // lifetime.
        appContext_ = context.getApplicationContext();

        // init TOMMSClient
        mTOMMSClient = new TOMMSClient(appContext_);
        // Registers this object so the client can reach getSessionInfo, getLogo and the other
        // callbacks below.
        mTOMMSClient.setTOMMSClientDataSource(this);
        mTOMMSClient.setTOMMSClientListener(this);

        setEnableShowUserGuideOption(true);

        setLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
    }

    /**
     * Fails with a NullPointerException if init has not run yet, since appContext_ is still null.
     */
    public String getString(int id) {
        return appContext_.getString(id);
    }

    public String getString(int id, Object... args) {
        return appContext_.getString(id, args);
    }

    /**
     * The broker is built on first use. Later calls retarget it in place when TConfig's address
     * has changed, for example from A to B, rather than building a new broker.
     */
    public WebAPIBroker getApiBroker() {
        TConfig config = TConfig.getInstance();
        if(mApiBroker == null) {
            this.mApiBroker = new WebAPIBroker(config.APIServerAddress());
        } else {
            if(mApiBroker.hostAddress().compareTo(config.APIServerAddress()) != 0) {
                mApiBroker.setHostAddress(config.APIServerAddress());
            }
        }
        return mApiBroker;
    }

    public void setJsessionID(String jsessionID) {
        mJsessionID = jsessionID;
    }

    public String getJsessionID() {
        return mJsessionID;
    }

    /**
     * The next getApiBroker call builds a fresh broker.
     */
    public void releaseApiBroker() {
        this.mApiBroker = null;
    }

    public void setSessionInfo(Object sessionInfo) {
        // Unchecked cast: an object that is not a HashMap throws ClassCastException, and element
        // types are not checked.
        this.mSessionInfo = (HashMap<String, String>) sessionInfo;
    }

    public void setEnableShowUserGuideOption(boolean enable) {
        mIsShowUserGuide = enable;
    }

    public void setLogo(Bitmap bitmap) {
        mLogo = bitmap;
    }

    public void startConference(Activity parentAct) {
        mTOMMSClient.startConference(parentAct);
    }

    // ITOMMSClientDataSource
    @Override
    public HashMap<String, String> getSessionInfo() {
        return mSessionInfo;
    }

    @Override
    public HashMap<String, String> getSessionInfoForBreakout() {
        return null;
    }

    @Override
    public boolean isShowUserGuide() {
        return mIsShowUserGuide;
    }

    @Override
    public Bitmap getLogo() {
        return mLogo;
    }

    @Override
    public void shouldUpdateServerAddress(String ip) {
        // The network request runs off the main thread.
        AsyncTask task = new AsyncTask<String, Void, Long>() {
            @Override
            protected Long doInBackground(String... params) {
                final String APIServerIP = params[0];
                final String DTSIP = params[1];
                // A null or non-numeric dtsport makes this throw NumberFormatException on the
                // background thread.
                final int DTSPort = Integer.valueOf(params[2]);

                Main.this.getApiBroker().getServerInfo(APIServerIP, DTSIP, DTSPort, new WebAPI.WebAPIResponseDelegate() {
                    @Override
                    public void onReceiveResult(Object result) {
                        TLog.d(TAG, "getSvrInfo result " + result);
                        HashMap<String, String> hash = (HashMap<String, String>)result;
                        // A response without a "result" entry makes parseInt throw.
                        int resultCode = Integer.parseInt(hash.get("result"));

                        if (resultCode == 1) {
                            String type = hash.get("servertype");
                            String ip = hash.get("serverip");
                            String port = hash.get("port");

                            // The type "D" in either case updates the DTS entries, and every other
                            // type updates the content entries.
                            if (type.compareToIgnoreCase("D") == 0) {
                                Main.this.mSessionInfo.put("dtsip", ip);
                                Main.this.mSessionInfo.put("dtsport", port);
                            } else {
                                Main.this.mSessionInfo.put("contentip", ip);
                                Main.this.mSessionInfo.put("contentport", port);
                            }
                        }

                        // Recovery runs whether or not resultCode was 1.
                        Main.this.mTOMMSClient.recoveryConferenceSession();
                    }

                    @Override
                    public void onError(WebAPI.ErrorReason reason) {
                        Main.this.mTOMMSClient.terminateConference();
                    }

                });

                return 0L;
            }

            @Override
            protected void onPostExecute(Long aLong) {

            }
        };

        // The order must match doInBackground: new API server IP, then the current DTS IP and
        // port. mSessionInfo must already be set, or this throws a NullPointerException.
        String[] params = new String[4];
        params[0] = ip;
        params[1] = mSessionInfo.get("dtsip");
        params[2] = mSessionInfo.get("dtsport");
        params[3] = null;

        task.execute(params);
    }

    public void tryReconnect(String ip) {
    }

    @Override
    public void didFinishedConference() {
    }
}
