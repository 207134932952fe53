package com.BriteTor.tommsframework.SDKInterface;

import android.app.Activity;
import android.content.Context;

import com.BriteTor.tommsframework.TOMMSInterfaceHelper;

/**
 * Public entry point. Every call goes to the TOMMSInterfaceHelper singleton, so all TOMMSClient
 * instances share one state.
 */
public class TOMMSClient {
    private static final String TAG = "TOMMSClient";

    /**
     * Values accepted by setAPIVersion.
     */
    public static final int TOMMSAPIVersion1 = 0;
    public static final int TOMMSAPIVersion2 = 1;

    /**
     * TOMMSClient Constructor
     * @param ctx shared context
     */
    public TOMMSClient(Context ctx) {
        // Each construction calls init again on the shared helper with the given context.
        TOMMSInterfaceHelper.getInstance().init(ctx);
    }

    /**
     * Set TOMMSClientDataSource to TOMMSClient
     * @param datasource TOMMSClientDataSource
     */
    public void setTOMMSClientDataSource(ITOMMSClientDataSource datasource) {
        TOMMSInterfaceHelper.getInstance().setTOMMSClientDataSource(datasource);
    }

    /**
     * Set TOMMSClientListener to TOMMSClient
     * @param listener TOMMSClientListener
     */
    public void setTOMMSClientListener(ITOMMSClientListener listener) {
        TOMMSInterfaceHelper.getInstance().setTOMMSClientListener(listener);
    }

    /**
     * start conference
     * @param activity parent activity
     */
    public void startConference(Activity activity) {
        // Register the data source and listener before this call so the session can read them.
        TOMMSInterfaceHelper.getInstance().startSessionActivity(activity);
    }


    /**
     * recovery conference session
     */
    public void recoveryConferenceSession() {
        TOMMSInterfaceHelper.getInstance().recoveryConference();
    }

    /**
     * terminate conference
     */
    public void terminateConference() {
        TOMMSInterfaceHelper.getInstance().terminateConference();
    }

    /**
     * set TOMMS API version
     * @param version set TOMMS API version
     */
    public void setAPIVersion(int version) {
        TOMMSInterfaceHelper.getInstance().setAPIVersion(version);
    }
}
