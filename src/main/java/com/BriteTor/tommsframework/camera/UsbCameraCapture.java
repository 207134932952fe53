/*
 * Drives a USB video camera. startUVCCapture opens the device from the stored control block on a
 * background executor, picks a preview size, attaches the preview surface and registers a frame
 * callback, and stopUVCCapture tears the camera and surface down. Each frame is copied out of its
 * buffer in the callback and, while capturing is on, every other one goes to the listener as a
 * CaptureVideoItem. The control block and preview texture must be set before starting, and the
 * chosen size fields are shared between the start task and the frame callback.
 */
package com.BriteTor.tommsframework.camera;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.UVCCamera.IFrameCallback;
import com.BriteTor.tommsframework.UVCCamera.Size;
import com.BriteTor.tommsframework.UVCCamera.USBMonitor;
import com.BriteTor.tommsframework.UVCCamera.UVCCamera;
import com.BriteTor.tommsframework.common.Msg;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UsbCameraCapture {

	private Surface	mCamSurface;
	private SurfaceTexture mPreviewSurfaceTexture;
	private UVCCamera mUVCCamera;
	private int mSourceWidth;
	private int mSourceHeight;
	private CameraListener mCameraListener = null;
	/**
	 * Set true by the start task and false by stopUVCCapture; frames arriving while it is false
	 * are copied and dropped.
	 */
	private boolean mIsCapturing = false;
	/**
	 * Reset by each start task, so the first frame of every capture logs once and posts one dialog
	 * message.
	 */
	private boolean mbFirstCapture = true;
	private static String TAG = "UsbCameraCapture";

	USBMonitor.UsbControlBlock mUsbCtrlBlock;

	public void setPreviewSurfaceTexture(SurfaceTexture t) {
		mPreviewSurfaceTexture = t;
	}

	/**
	 * Toggled on every captured frame and not reset by startUVCCapture, so its parity carries over
	 * from earlier captures.
	 */
	boolean fpsFlag = false;
	public UsbCameraCapture(CameraListener listener){
		mCameraListener = listener;
	}

	private final IFrameCallback mIFrameCallback = new IFrameCallback() {
		@Override
		public void onFrame(ByteBuffer frame) {
			// Width and height stay 0 until the start task has picked a preview size, so earlier
			// frames are ignored without reading the buffer.
			if (mSourceWidth == 0 || mSourceHeight == 0){
				return;
			}

			final int len = frame.remaining();
			byte[] buf = new byte[len];
			// Copying advances the buffer to its limit, and the copy happens before the capture
			// check, so the buffer is drained even for dropped frames.
			frame.get(buf);

			if (mIsCapturing) {
				if (mbFirstCapture) {
					TLog.d(TAG, "frame capacity = " + frame.capacity() + " frame remaining = " + frame.remaining() + " data length = " + len);
					mbFirstCapture = false;

					// Posted only on the first captured frame after each start.
					Main.getInstance().postMessage(Msg.kMessageShowCAMChangeDialog, new Boolean(false));
				}
				try{
					long nCaptureTime = Main.getInstance().GetCurrentCaptureTime();
					// Cleared for every captured frame, including the skipped ones, so clearing
					// runs at the camera's full rate while only half the frames are queued.
					mCameraListener.clearCaptureQueue();

					// only every second frame is passed to the encoder
					if (fpsFlag) {
						mCameraListener.inputCaptureIntoEncoder(new CaptureVideoItem(buf, nCaptureTime, mSourceWidth, mSourceHeight, 30, 0, 0, false, false));
					}
					fpsFlag = !fpsFlag;

				}
				catch(Exception e){
					// Exceptions are only printed, so one failing frame does not stop later
					// callbacks.
					e.printStackTrace();
				}
			}
		}
	};

	public boolean isCapturting() {
		return mIsCapturing;
	}

	public int getWidth(){
		return mSourceWidth;
	}

	public int getHeight(){
		return mSourceHeight;
	}

	public void setUsbCtrlBlock(USBMonitor.UsbControlBlock ctrlBlock){
		mUsbCtrlBlock = ctrlBlock;
	}

	public USBMonitor.UsbControlBlock getUsbCtrlBlock(){
		return mUsbCtrlBlock;
	}

	public void stopUVCCapture(){
		// Cleared first so frames delivered during teardown are not forwarded; nulling each field
		// makes a repeated call a no-op.
		mIsCapturing = false;
		if (mUVCCamera != null) {
			mUVCCamera.destroy();
			mUVCCamera = null;
		}

		if (mCamSurface != null) {
			mCamSurface.release();
			mCamSurface = null;
		}
	}

	public void startUVCCapture()
	{
		// The previous camera is torn down first, and the new instance is created on the caller's
		// thread so the task can tell whether a later stop has already nulled it.
		stopUVCCapture();
		mUVCCamera = new UVCCamera();
		EXECUTER.execute(new Runnable() {
			@Override
			public void run() {
				// Gives up if stopUVCCapture ran before this task or setUsbCtrlBlock was never
				// called.
				if (mUVCCamera == null || mUsbCtrlBlock == null) {
					return;
				}

				mIsCapturing = true;
				mbFirstCapture = true;

				mUVCCamera.open(mUsbCtrlBlock);

				if (mCamSurface != null) {
					mCamSurface.release();
					mCamSurface = null;
				}

				// pick the smallest supported size that still covers the encode size
				List<Size> sizeList = mUVCCamera.getSupportedSizeList();
				// The area starts at the largest int, so any covering size can win. If none
				// qualifies, index 0 is used even when it is below the encode size. For example,
				// with an encode size of 640x480 and supported sizes 1280x720 and 640x480, the
				// second size (area 307200) is chosen.
				int minResSize = Integer.MAX_VALUE;
				int minIdx = 0;
				for (int i = 0; i < sizeList.size(); i++) {
					Size s = sizeList.get(i);
					TLog.d(TAG, "startUVCCapture() Supported Preview Size - Idx : " + i + ", W: " + s.width + ", H : " + s.height);
					if (s.width >= Main.getInstance().mSessionInfo.videoEncodeWidth && s.height >= Main.getInstance().mSessionInfo.videoEncodeHeight) {
						if (s.width * s.height < minResSize) {
							minResSize = s.width * s.height;
							minIdx = i;
						}
					}
				}

				Size s = sizeList.get(minIdx);
				mSourceWidth = s.width;
				mSourceHeight = s.height;

				TLog.d(TAG, "Set UVC Camera Preview: width=" + mSourceWidth + " height=" + mSourceHeight);

				// frame format 1 first, falling back to frame format 0
				try {
					mUVCCamera.setPreviewSize(mSourceWidth, mSourceHeight, 1);
				} catch (Exception e) {
					mUVCCamera.setPreviewSize(mSourceWidth, mSourceHeight, 0);
				}

				// Preview size is set before the callback and display surface, and startPreview
				// comes only after all three are in place.
				mUVCCamera.setFrameCallback(mIFrameCallback, 4);
				TLog.d(TAG, "Set UVC Camera CapturedSize: width=" + mSourceWidth + " height=" + mSourceHeight + " pixelFromat=4");
				// Wraps the texture given to setPreviewSurfaceTexture, which must be set before
				// startUVCCapture.
				mCamSurface = new Surface(mPreviewSurfaceTexture);


				mUVCCamera.setPreviewDisplay(mCamSurface);

				mUVCCamera.startPreview();
			}
		});
	}

	private static final int CORE_POOL_SIZE = 1;		// initial/minimum threads
	private static final int MAX_POOL_SIZE = 4;			// maximum threads
	private static final int KEEP_ALIVE_TIME = 10;		// time periods while keep the idle thread
	/**
	 * Static and shared by every instance; with an unbounded LinkedBlockingQueue the pool never
	 * grows past its single core thread, so start tasks run one at a time in submission order.
	 */
	protected static final ThreadPoolExecutor EXECUTER
			= new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
}
