/*
 * Stand-in for the USB camera library's CameraDialog (picks one of the attached USB cameras),
 * which can't be had here. No USB camera is attached, so there is nothing to pick and nothing is
 * shown; the caller only opens it when USBMonitor counts a device, which never happens here.
 */
package com.BriteTor.tommsframework.UVCCamera;

import android.app.Activity;

public class CameraDialog {

	public static void showDialog(Activity parent, USBMonitor monitor) {
	}
}
