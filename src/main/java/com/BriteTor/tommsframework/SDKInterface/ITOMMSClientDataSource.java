/*
 * Callbacks a host implements to supply a guide flag, a logo bitmap and two string maps of session
 * info.
 */
package com.BriteTor.tommsframework.SDKInterface;

import android.graphics.Bitmap;

import java.util.HashMap;

public interface ITOMMSClientDataSource {

    public boolean isShowUserGuide();

    public Bitmap getLogo();

    public HashMap<String, String> getSessionInfo();

    public HashMap<String, String> getSessionInfoForBreakout();
}
