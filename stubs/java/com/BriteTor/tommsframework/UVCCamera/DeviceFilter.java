/*
 * Stand-in for the USB camera library's DeviceFilter, which can't be had here. No USB camera is
 * attached and the stand-in USBMonitor matches no device, so the filter resource is not read and
 * the list is empty.
 */
package com.BriteTor.tommsframework.UVCCamera;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DeviceFilter {

	public static List<DeviceFilter> getDeviceFilters(Context context, int deviceFilterXmlId) {
		return new ArrayList<>();
	}
}
