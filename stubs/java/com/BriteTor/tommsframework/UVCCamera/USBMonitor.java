/*
 * Stand-in for the USB camera library's USBMonitor, which can't be had here. No USB camera is
 * attached: the monitor finds no device, so it never calls the listener, getDeviceCount() is 0 and
 * the meeting uses the built-in camera.
 */
package com.BriteTor.tommsframework.UVCCamera;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.util.List;

public class USBMonitor {

	public interface OnDeviceConnectListener {
		void onAttach(UsbDevice device);
		void onDettach(UsbDevice device);
		void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);
		void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);
		void onCancel();
	}

	/**
	 * An opened USB device. None is ever opened here.
	 */
	public static final class UsbControlBlock {
		private UsbControlBlock() {
		}
	}

	public USBMonitor(Context context, OnDeviceConnectListener listener) {
	}

	public void setDeviceFilter(List<DeviceFilter> filters) {
	}

	public void register() {
	}

	public void unregister() {
	}

	public void destroy() {
	}

	public int getDeviceCount() {
		return 0;
	}
}
