/*
 * Stand-in for the USB camera library's UVCCamera, which can't be had here. No USB camera is
 * attached, so no UsbControlBlock exists to open: open() fails, and the rest does nothing.
 */
package com.BriteTor.tommsframework.UVCCamera;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class UVCCamera {

	public void open(USBMonitor.UsbControlBlock ctrlBlock) {
		throw new IllegalStateException("no USB camera attached");
	}

	public List<Size> getSupportedSizeList() {
		return new ArrayList<>();
	}

	public void setPreviewSize(int width, int height, int frameFormat) {
	}

	public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
	}

	public void setPreviewDisplay(Surface surface) {
	}

	public void startPreview() {
	}

	public void destroy() {
	}
}
