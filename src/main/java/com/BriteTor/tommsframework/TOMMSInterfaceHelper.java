/*
 * Gives the host app one shared entry point for setting up and driving the conferencing framework.
 * init prepares presets, stored settings, the Main engine and the notification channel, in that
 * order. Session queries go to a host-supplied data source and events go to a host-supplied
 * listener. Both are static, and while either is unset its calls return null or false, or do
 * nothing. startSessionActivity and recoveryConference both pass the current session info to Main
 * before acting.
 */
package com.BriteTor.tommsframework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.BriteTor.tommsframework.SDKInterface.ITOMMSClientDataSource;
import com.BriteTor.tommsframework.SDKInterface.ITOMMSClientListener;
import com.BriteTor.tommsframework.Services.NotificationManager;
import com.BriteTor.tommsframework.common.TPreset;
import com.BriteTor.tommsframework.common.TypeDefine;

import java.util.HashMap;

public class TOMMSInterfaceHelper {
    private static final String TAG = "TOMMSInterfaceHelper";

    private final int PERMISSIONS_REQUEST_ALL = 200;
    /**
     * Zero until the host calls setAPIVersion.
     */
    private int mAPIVersion = 0;
    
    /**
     * Static, so the data source and the listener are shared by all callers, and each setter call
     * replaces the previous one.
     */
    private static ITOMMSClientDataSource mClientDataSource;
    private static ITOMMSClientListener mClientListener;

    private static class TOMMSInterfaceHelperHolder {
        private static final TOMMSInterfaceHelper mInstance = new TOMMSInterfaceHelper();
    }    
    
    private TOMMSInterfaceHelper() {
    }

    public static TOMMSInterfaceHelper getInstance() {
        return TOMMSInterfaceHelperHolder.mInstance;
    }
    
    public int apiVersion() { return mAPIVersion; }

    /**
     * TConfig.init loads the settings file here, so TConfig getters return saved values only after
     * this call.
     */
    public void init(Context context) {
    	TPreset.loadPreset(context);
        TConfig.getInstance().init(context);
        Main.getInstance().init(context);
        NotificationManager.createChannel(context);
    }
    
    public void setTOMMSClientDataSource(ITOMMSClientDataSource dataSource) {
        mClientDataSource = dataSource;
    }
    
    public void setTOMMSClientListener(ITOMMSClientListener listener) {
        mClientListener = listener;
    }

    /**
     * Null when no data source is set. The same rule gives null for the breakout info and the
     * logo, and false for isShowUserGuide.
     */
    public HashMap<String, String> getSessionInfo() {
        return mClientDataSource != null ? mClientDataSource.getSessionInfo() : null;
    }

    public HashMap<String, String> getSessionInfoForBreakout() {
        return mClientDataSource != null ? mClientDataSource.getSessionInfoForBreakout() : null;
    }

    public boolean isShowUserGuide() {
        return mClientDataSource != null ? mClientDataSource.isShowUserGuide() : false;
    }

    public Bitmap getLogo() {
        return mClientDataSource != null ? mClientDataSource.getLogo() : null;
    }

	public void shouldUpdateServerAddress(String address) {
		if (mClientListener != null) {
			mClientListener.shouldUpdateServerAddress(address);
		}
	}

	public void didFinishedConference() {
		if (mClientListener != null) {
			mClientListener.didFinishedConference();
		}
    }

    /**
     * Hands the session info to Main, then chooses a screen. The guide opens only when the data
     * source asks for it, the user has not turned the guide off, and Main's session type is not
     * Contents. Every other case opens the meeting screen; for example, if the guide is requested
     * but guideDonotShowAgain is set, the meeting screen opens.
     */
    public void startSessionActivity(Activity activity) {
        Main.getInstance().setLauncherParam(getSessionInfo());

        TConfig config = TConfig.getInstance();
        // 사용자 가이드 화면 인가?
        if (isShowUserGuide()) {
        	// 가이드 화면을 더 이상 보지 않기 설정되어 있지 않고, 컨텐츠 공유 모드가 아니면 가이드 화면을 표시함.
			if (!config.guideDonotShowAgain() && 
					Main.getInstance().mSessionInfo.sessionType != TypeDefine.SessionType.SessionType_Contents) {

				Intent intent = new Intent(activity, GuideActivity.class);
				startActivityWithPermission(activity, intent);
			}
			else {
				Intent intent = new Intent(activity, MeetingActivity.class);
				startActivityWithPermission(activity, intent);
			}
        }
        else {
			Intent intent = new Intent(activity, MeetingActivity.class);
			startActivityWithPermission(activity, intent);
        }
    }
    
    /**
     * Starts the screen only when PermissionManager.checkPermissions returns true; otherwise this
     * method starts nothing.
     */
    private void startActivityWithPermission(Activity activity, Intent intent) {
    	if (PermissionManager.checkPermissions(activity)) {
    		activity.startActivity(intent);
        }
    }

	/**
	 * Refreshes Main's launch parameters from the data source before asking Main to reconnect.
	 */
	public void recoveryConference() {
		Main.getInstance().setLauncherParam(getSessionInfo());
		Main.getInstance().tryReconnect();
	}

	public void terminateConference() {
		// message id that asks Main to end the conference
		Main.getInstance().postMessage(85);
	}

    public void setAPIVersion(int apiVersion) {
        mAPIVersion = apiVersion;
    }
}
