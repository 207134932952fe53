/*
 * Runs video capture from either the built-in camera or a USB (UVC) camera and feeds the frames
 * into one AVC encoder. startCapture and stopCapture each choose the path by whether a USB control
 * block has been set. Without one, CameraCapture frames arrive through this class's CameraListener
 * methods, and the preview start runs on a HandlerThread. mIsCapturing guards against repeated
 * start and stop calls, while mToDoResumeCapture forces a full setup when capture is already
 * running. initialize must be called before startCapture so the camera has its context and preview
 * texture.
 */
package com.BriteTor.tommsframework.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.MediaCodec.TMediaCodecManager;
import com.BriteTor.tommsframework.MediaCodec.video.encoder.RunnableAvcEncoder;
import com.BriteTor.tommsframework.TConfig;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.UVCCamera.USBMonitor;

public class CaptureVideo implements CameraListener {

    private static final String TAG = CaptureVideo.class.getSimpleName();

    private CameraCapture mCameraCapture;
    private UsbCameraCapture mUsbCameraCapture;
    private RunnableAvcEncoder mRunnableAvcEncoder;

    /**
     * When true, the next startCapture runs the full setup even if capture is already marked as
     * running; it is cleared at that point.
     */
    private boolean mToDoResumeCapture;
    private boolean mIsCapturing;

    /**
     * Created by each built-in-camera startCapture. changeCamera dereferences it directly, so it
     * needs that earlier start.
     */
    private CameraCaptureBehaviour mCameraCaptureBehavior = null;

    public CaptureVideo() {
        mCameraCapture = new CameraCapture(this);
        mUsbCameraCapture = new UsbCameraCapture(this);
        mRunnableAvcEncoder = new RunnableAvcEncoder();

        mToDoResumeCapture = false;
        mIsCapturing = false;
    }

    public void setToDoResumeCapture(boolean toDoResumeCapture) {
        mToDoResumeCapture = toDoResumeCapture;
    }

    public boolean isCapturing() {
        return mIsCapturing;
    }

    /**
     * Called by CameraCapture for each delivered frame; the item goes straight into the encoder's
     * input.
     */
    public void inputCaptureIntoEncoder(CaptureVideoItem captureItem) {
        mRunnableAvcEncoder.inputCapture(captureItem);
    }

    /**
     * CameraCapture.closeCamera calls this before releasing the camera.
     */
    public void clearCaptureQueue() {
        mRunnableAvcEncoder.clearCaptureQueue();
    }

    public void initialize(Context contextActivity, SurfaceTexture surfaceTexture) {
        mRunnableAvcEncoder.setContextActivity(contextActivity);
        mCameraCapture.setContextActivity(contextActivity);
        mCameraCapture.setPreviewSurfaceTexture(surfaceTexture);
        mUsbCameraCapture.setPreviewSurfaceTexture(surfaceTexture);
    }

    public void setUsbCtrlBlock(USBMonitor.UsbControlBlock ctrlBlock) {
        mUsbCameraCapture.setUsbCtrlBlock(ctrlBlock);
    }

    public void startCapture() {

        TLog.d(TAG, " startCapture() mIsCapturing = " + mIsCapturing + " mToDoResumeCapture = " + mToDoResumeCapture);

        // A repeated start while running restarts only the encoder, and only on the built-in path;
        // the camera is left as it is.
        if (mIsCapturing == true && mToDoResumeCapture == false) {
            if (mUsbCameraCapture.getUsbCtrlBlock() == null) {
                mRunnableAvcEncoder.restart();
            }
            return;
        }

        mToDoResumeCapture = false;
        mIsCapturing = true;

        if (mUsbCameraCapture.getUsbCtrlBlock() == null) {

            TMediaCodecManager.getInstance().prepareBestEncoder();
            TLog.i(TAG, "## Best Video Encoder : "
                    + (TMediaCodecManager.getInstance().bestEncoderInfo() != null ?
                    TMediaCodecManager.getInstance().bestEncoderInfo().describe() : "not find"));

            //start camera preview
            mCameraCaptureBehavior = new CameraCaptureBehaviour();
            // The camera is prepared first because the encoder size, rate and rotation below are
            // read from it. If opening fails, getCaptureSize is null and capture is not started.
            mCameraCaptureBehavior.prepareCamera(TConfig.getInstance().isFrontCamera());
            if (mCameraCapture.getCaptureSize() == null) {
                TLog.d(TAG, "startCapture() camera open failed.");
                mCameraCaptureBehavior.closeCamera();
                mIsCapturing = false;
                return;
            }

            TLog.i(TAG, "startCapture() 문서 VR = " + Main.getInstance().mSessionInfo.vrMode);
            TLog.i(TAG, "startCapture() 배경 제거 = " + TConfig.getInstance().isBackgroundSubtraction());
            TLog.i(TAG, "startCapture() 단일 배경 = " + Main.getInstance().mSessionInfo.isEnableSingleBackground);

            // Encoder settings come from what the camera accepted. The fps is divided by 1000 into
            // whole frames per second, so 30000 becomes 30.
            mRunnableAvcEncoder.prepareVideoEncoder(mCameraCapture.getCaptureSize().width,
                    mCameraCapture.getCaptureSize().height,
                    mCameraCapture.getCaptureFps() / 1000,
                    mCameraCapture.getCaptureRotation());
            mRunnableAvcEncoder.start(false);

            // InitCaptrueTime runs before dispatch starts the preview, so it precedes every
            // frame's GetCurrentCaptureTime call.
            Main.getInstance().InitCaptrueTime();
            mCameraCaptureBehavior.dispatch();
        } else {

            TMediaCodecManager.getInstance().prepareBestEncoderForUVC();
            TLog.i(TAG, "## Best Video Encoder : "
                    + (TMediaCodecManager.getInstance().bestEncoderInfo() != null ?
                    TMediaCodecManager.getInstance().bestEncoderInfo().describe() : "not find"));

            TLog.d(TAG, "start uvc camera capture");
            // The USB path starts capture before preparing the encoder, and gives the encoder a
            // fixed 30 fps and rotation 0.
            mUsbCameraCapture.startUVCCapture();

            Main.getInstance().InitCaptrueTime();
            mRunnableAvcEncoder.prepareVideoEncoder(mUsbCameraCapture.getWidth(),
                    mUsbCameraCapture.getHeight(),
                    30,
                    0);
            mRunnableAvcEncoder.start(false);
        }
    }

    /**
     * Does nothing unless capture is running.
     */
    public void stopCapture() {

        if (mIsCapturing == false) {
            return;
        }

        mIsCapturing = false;

        if (mUsbCameraCapture.getUsbCtrlBlock() == null) {
            TLog.d(TAG, "stopCapture() device camera.");
            mRunnableAvcEncoder.stop();
            // The encoder is stopped before the camera closes. The handler thread from dispatch is
            // quit after the camera closes.
            mCameraCaptureBehavior.closeCamera();
            mCameraCaptureBehavior.quit();
        } else {
            TLog.d(TAG, "stopCapture() usb camera.");
            mRunnableAvcEncoder.stop();
            mUsbCameraCapture.stopUVCCapture();
        }
    }

    /**
     * Reuses the existing behaviour, so the preview start is posted to its running handler thread
     * rather than a new one. closeCamera clears CameraCapture's mIsCapturing, and the posted run
     * sets it again.
     */
    public void changeCamera(boolean fIsFrontCamera) {
        Main.getInstance().postMessage(12, Boolean.valueOf(false));

        mCameraCaptureBehavior.closeCamera();
        mCameraCaptureBehavior.prepareCamera(fIsFrontCamera);
        mCameraCaptureBehavior.dispatch();
    }

    public void zoomCamera(boolean fIsZoomIn) {
        mCameraCapture.zoomCamera(fIsZoomIn);
    }

    public void changeRotation() {
        mCameraCapture.changeRotation();
    }

    public void useMirrorMode(boolean enableMirror) {
        mCameraCapture.enableMirror(enableMirror);
    }


    /**
     * Wraps CameraCapture calls so exceptions are printed instead of reaching the caller.
     * prepareCamera and closeCamera run on the calling thread; run executes on the handler thread
     * after dispatch.
     */
    private class CameraCaptureBehaviour extends HandlerThreadBehaviour {

        private CameraCaptureBehaviour() {
            super("CameraCaptureBehaviour");
        }

        private void prepareCamera(boolean fIsFrontCamera) {
            try {
                mCameraCapture.prepareCameraPreview(fIsFrontCamera);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void closeCamera() {
            try {
                mCameraCapture.closeCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void restartCamera() {
            try {
                mCameraCapture.restartCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // start the camera preview on the handler thread
        @Override
        public void run() {
            try {
                mCameraCapture.startCameraPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs itself on a named HandlerThread that dispatch creates and quit tears down.
     */
    public abstract class HandlerThreadBehaviour implements Runnable {
        private final String id;
        private HandlerThread handlerThread = null;
        private Handler handler = null;

        public HandlerThreadBehaviour(String id) {
            this.id = id;
        }

        /**
         * Creates the thread lazily when none is running; later calls post again to the same thread.
         */
        public HandlerThreadBehaviour dispatch() {
            if (handler == null) {
                handlerThread = new HandlerThread(id);
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
            }
            handler.post(this);
            return this;
        }

        /**
         * Stops the thread's looper and drops the references, so the next dispatch starts a new
         * thread. HandlerThread.quit discards runnables not yet run; with no thread, the call does
         * nothing.
         */
        public void quit() {
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
                handler = null;
            }
        }
    }
}
