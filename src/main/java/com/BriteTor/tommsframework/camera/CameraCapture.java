/*
 * Opens a built-in Android camera (front or back, falling back to the other), sets it up for NV21
 * preview with a size and frame-rate range chosen from the session's encode settings, and sends
 * each preview frame to a CameraListener as a CaptureVideoItem. prepareCameraPreview must run
 * before startCameraPreview, because it sets mCamera, the capture size, the buffer length and the
 * frame callback that the preview uses. Frames reach the listener only while mIsCapturing is true;
 * startCameraPreview sets it and closeCamera clears it. After preparation, the owner reads the
 * size, rate and rotation getters to set up its encoder.
 */
package com.BriteTor.tommsframework.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.TLog;

public class CameraCapture {

    private static String TAG = CameraCapture.class.getSimpleName();

    private CameraListener mCameraListener;
    private Context mContextActivity = null;
    private SurfaceTexture mPreviewSurfaceTexture;

    private Camera mCamera  = null;
    private boolean mIsCapturing = false;
    /**
     * True until the first frame after each prepareCameraPreview has been delivered, so every
     * camera switch posts the first-frame message again.
     */
    private boolean mbFirstCapture = true;
    /**
     * Index passed to Camera.open, kept so getRotation reads the same camera's orientation; each
     * openCamera call resets it to -1 first.
     */
    private int nOpenCameraIndex;
    private Size mCapturedSize = null;
    private boolean mIsFront = false;
    private boolean mEnableMirror = true;
    /**
     * Bytes per preview frame, computed as width × height × bits per pixel / 8; each queued
     * callback buffer has this length.
     */
    private int mCaptureBufferSize = 0;
    /**
     * Upper bound of the accepted fps range in the camera's units, frames per second × 1000 (e.g.
     * 30000 for 30 fps); callers divide by 1000.
     */
    private int mCaptureFps = 0;
    private boolean mIsSemiPlanar = false;
    private int mPixelFormat = ImageFormat.NV21;
    /**
     * Rotation in degrees stamped on each frame; getCameraAngle overwrites it on every delivered
     * frame, and changeRotation overwrites it too.
     */
    private int mRotation = 0;

    public CameraCapture(CameraListener cameraListener) {
        mCameraListener = cameraListener;
    }

    public void setContextActivity(Context contextActivity) {
        mContextActivity = contextActivity;
    }

    public void setPreviewSurfaceTexture(SurfaceTexture previewSurfaceTexture) {
        mPreviewSurfaceTexture = previewSurfaceTexture;
    }

    public Size getCaptureSize() { return mCapturedSize; }

    public void enableMirror(boolean enableMirror) {
        Log.d(TAG, "Change enable mirror : " + mEnableMirror + " -> " + enableMirror);
        mEnableMirror = enableMirror;
    }

    public int getCaptureFps() { return mCaptureFps; }

    public int getCaptureRotation() { return mRotation; }

    /**
     * Returns the constant's name for the six listed formats and "UNKNOWN" for any other value.
     */
    public static String imageFormatToString(int format) {

        String res = "UNKNOWN";

        switch (format) {
            case ImageFormat.NV16:
                res = "ImageFormat.NV16";
                break;
            case ImageFormat.NV21:
                res = "ImageFormat.NV21";
                break;
            case ImageFormat.JPEG:
                res = "ImageFormat.JPEG";
                break;
            case ImageFormat.RGB_565:
                res = "ImageFormat.RGB_565";
                break;
            case ImageFormat.YUY2:
                res = "ImageFormat.YUY2";
                break;
            case ImageFormat.YV12:
                res = "ImageFormat.YV12";
                break;
        }

        return res;
    }

    /**
     * Scans all cameras and keeps the last index found for each facing, so with two front cameras
     * the higher index wins. The requested facing is used when present, otherwise the other one;
     * if Camera.open throws a RuntimeException, it is logged and null is returned.
     */
    private Camera openCamera(boolean fIsFrontCamera) {

        Camera res = null;
        int nFrontCameraIndex = -1;
        int nBackCameraIndex = -1;
        nOpenCameraIndex = -1;

        int numCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int j = 0; j < numCameras; j++) {
            Camera.getCameraInfo(j, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT)
                nFrontCameraIndex = j;
            else if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK)
                nBackCameraIndex = j;
        }

        try {
            if (fIsFrontCamera) {
                nOpenCameraIndex = nFrontCameraIndex;

                if (nOpenCameraIndex == -1)
                    nOpenCameraIndex = nBackCameraIndex;
            } else {
                nOpenCameraIndex = nBackCameraIndex;

                if (nOpenCameraIndex == -1)
                    nOpenCameraIndex = nFrontCameraIndex;
            }

            res = Camera.open(nOpenCameraIndex);
        } catch (RuntimeException e) {
            TLog.e(TAG, "openCamera() Camera failed to open", e);
        }

        return res;
    }

    /**
     * Clears the listener's queue first, then stops the preview and detaches both callback kinds
     * before release. With no camera open, only the queue and the flag are cleared; clearing
     * mIsCapturing makes any late callback return early.
     */
    public void closeCamera() {

        mCameraListener.clearCaptureQueue();

        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.release();
            mCamera = null;
        }

        mIsCapturing = false;
    }

    /**
     * Stops and restarts the preview on the open camera, keeping its parameters and callback; does
     * nothing when no camera is open.
     */
    public void restartCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.startPreview();
        }
    }

    /**
     * Opens the camera and requests the chosen size, fps range and NV21 format. It then reads back
     * what the camera actually accepted, because those values, not the requested ones, fix the
     * frame size, buffer length and fps. It also queues three buffers and sets the frame callback
     * and preview texture, but does not start the preview.
     */
    public void prepareCameraPreview(boolean fIsFrontCamera) {

        TLog.d(TAG, "prepareCameraPreview() front camera :" + fIsFrontCamera);

        mbFirstCapture = true;
        mIsFront = fIsFrontCamera;

        try {
            mCamera = openCamera(fIsFrontCamera);
            if (mCamera == null) {
                TLog.e(TAG, "prepareCameraPreview() cannot open camera");
                return;
            }
        } catch (Exception e) {
            TLog.e(TAG, "prepareCameraPreview() camera open fail.", e);
        }

        Camera.Parameters newParams = mCamera.getParameters();
        int width = 0;
        int height = 0;
        // The threshold starts at 1920 × 1080 = 2073600 pixels, and the comparison is strict, so
        // only smaller sizes can be chosen. If no size covers the encode size, width stays 0 and
        // the camera's default preview size is kept.
        int selectedPreviewSizeLength = 1920 * 1080;
        for (int i = 0; i < newParams.getSupportedPreviewSizes().size(); i++) {
            Size newPreviewSize = newParams.getSupportedPreviewSizes().get(i);
            TLog.d(TAG, "prepareCameraPreview() Supported Preview Size - Idx : " + i
                    + ", W: " + newPreviewSize.width + ", H : " + newPreviewSize.height);

            // smallest preview size that still covers the encode resolution
            if (newPreviewSize.width >= Main.getInstance().mSessionInfo.videoEncodeWidth
                    && newPreviewSize.height >= Main.getInstance().mSessionInfo.videoEncodeHeight) {
                // Example: encoding at 1280 × 720 with supported sizes 1920 × 1080, 1280 × 720 and
                // 640 × 480 picks 1280 × 720 (921600 pixels). 1920 × 1080 only equals the
                // threshold, and 640 × 480 is too small.
                if (newPreviewSize.width * newPreviewSize.height < selectedPreviewSizeLength ) {
                    selectedPreviewSizeLength = newPreviewSize.width * newPreviewSize.height;
                    width = newPreviewSize.width;
                    height = newPreviewSize.height;
                }
            }
        }
        if (width != 0 && height != 0 )
            newParams.setPreviewSize(width, height);

        // last supported range whose max does not exceed the encode frame rate
        int[] selectedRate = null;
        // Fps ranges are reported in thousandths, so an encode rate of 30 becomes a limit of
        // 30000.
        int maxThresholdFps = Main.getInstance().mSessionInfo.videoEncodeFramerate * 1000;
        for (int[] fpsRange : newParams.getSupportedPreviewFpsRange()) {
            // Each later qualifying range replaces the earlier one, so the camera's listing order
            // decides. With ranges {15000,30000}, {30000,30000} and {24000,60000} and a limit of
            // 30000, {30000,30000} is kept. If none qualifies, the camera's default range stays.
            if (fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] <= maxThresholdFps) {
                selectedRate = fpsRange;
            }

            TLog.d(TAG, "prepareCameraPreview() fps range : " + fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] + " ~ " + fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] );
        }

        if (selectedRate != null) {
            newParams.setPreviewFpsRange(selectedRate[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    selectedRate[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }

        mPixelFormat = ImageFormat.NV21;
        newParams.setPreviewFormat(mPixelFormat);
        mCamera.setParameters(newParams);
        // Parameters are read back after setParameters because the camera may not apply every
        // requested value.
        Camera.Parameters camParams = mCamera.getParameters();
        mCapturedSize = camParams.getPreviewSize();
        int bitsPerPixel = ImageFormat.getBitsPerPixel(camParams.getPreviewFormat());
        // For NV21, getBitsPerPixel gives 12, so a 1280 × 720 frame needs 1280 × 720 × 12 / 8 =
        // 1382400 bytes.
        mCaptureBufferSize = (mCapturedSize.width * mCapturedSize.height * bitsPerPixel) / 8;
        int nFrameRate[] = new int[2];
        camParams.getPreviewFpsRange(nFrameRate);
        // Index 1 is the range maximum, e.g. 30000.
        mCaptureFps = nFrameRate[1];

        TLog.i(TAG, "prepareCameraPreview() mPixelFormat = " + mPixelFormat);
        TLog.i(TAG, "prepareCameraPreview() previewFormat : " + imageFormatToString(camParams.getPreviewFormat()) + ", pictureFormat : " + imageFormatToString(camParams.getPictureFormat()));
        TLog.i(TAG, "prepareCameraPreview() Selected Capture Frame Size {" + mCapturedSize.width + ", " + mCapturedSize.height + "}, Data Buffer Length : " + mCaptureBufferSize);
        TLog.i(TAG, "prepareCameraPreview() Selected Capture Frame Rate : {" + nFrameRate[0] + ", " + nFrameRate[1] + "} " + mCaptureFps);

        // With setPreviewCallbackWithBuffer, a frame is delivered only into a queued buffer, so
        // three buffers let the camera keep filling while earlier frames are being handled.
        mCamera.addCallbackBuffer(new byte[mCaptureBufferSize]);
        mCamera.addCallbackBuffer(new byte[mCaptureBufferSize]);
        mCamera.addCallbackBuffer(new byte[mCaptureBufferSize]);

        mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {

            @Override
            public synchronized void onPreviewFrame(byte[] data, Camera camera) {

                // Frames arriving before startCameraPreview or after closeCamera are dropped here,
                // and their buffer is not re-queued below.
                if (mIsCapturing == false) {
                    return;
                }

                if (mbFirstCapture == true) {
                    mbFirstCapture = false;
                    Main.getInstance().postMessage(12, new Boolean(false));
                }

                try {
                    // The timestamp comes from Main's GetCurrentCaptureTime, and the rotation is
                    // re-read for every frame.
                    long captureTime = Main.getInstance().GetCurrentCaptureTime();
                    mRotation = getCameraAngle();
                    // The filled array goes into the item by reference. Any exception here is
                    // swallowed, so the buffer below is still queued.
                    mCameraListener.inputCaptureIntoEncoder(new CaptureVideoItem(data, captureTime, mCapturedSize.width, mCapturedSize.height, mCaptureFps / 1000, mPixelFormat, mRotation, mIsFront, mEnableMirror));
                } catch (Exception e) {
                }

                try {
                    // A new array replaces the one just handed off, so the camera never writes
                    // into a frame the listener still holds, and the queue stays at three buffers.
                    mCamera.addCallbackBuffer(new byte[mCaptureBufferSize]);
                } catch (Exception e) {
                }
            }
        });

        try {
            // The texture must be set before startPreview; startCameraPreview sets it again.
            mCamera.setPreviewTexture(mPreviewSurfaceTexture);
        } catch (Exception e) {
            TLog.e(TAG, "prepareCameraPreview() setPreviewTexture failed.", e);
        }
    }

    /**
     * mIsCapturing is set before the preview starts so the callback does not drop the first
     * frames. If setting the texture or starting fails (including when no camera is open), the
     * exception is swallowed and the flag is cleared.
     */
    public void startCameraPreview() {
        try {
            TLog.d(TAG, "CaptureVideo::startCameraPreview ------------------------------------");
            mIsCapturing = true;
            mCamera.setPreviewTexture(mPreviewSurfaceTexture);
            mCamera.startPreview();
        } catch (Exception t) {
            mIsCapturing = false;
        }
    }

    /**
     * Moves the zoom one step per call, clamped between 0 and getMaxZoom. Does nothing when no
     * camera is open or zoom is unsupported.
     */
    public void zoomCamera(boolean fIsZoomIn) {
        if (mCamera == null) {
            return;
        }

        Parameters params = mCamera.getParameters();
        if (params.isZoomSupported() == true) {
            int curZoom = params.getZoom();
            TLog.d(TAG, " current zoom: " + curZoom + " max zoom: " + params.getMaxZoom() );
            if (fIsZoomIn) {
                if (curZoom < params.getMaxZoom()) {
                    curZoom++;
                    params.setZoom(curZoom);
                    mCamera.setParameters(params);
                }
            } else {
                if (curZoom > 0) {
                    curZoom--;
                    params.setZoom(curZoom);
                    mCamera.setParameters(params);
                }
            }
        } else {
            TLog.d(TAG, " zoom is not supported");
        }
    }

    /**
     * Returns 180 only when the display rotation is 270, and 0 for every other rotation.
     * mContextActivity must be an Activity, since it is cast to one.
     */
    private int getCameraAngle() {
        int rotation = 0;

        int screenRotation = ((WindowManager) ((Activity) mContextActivity).getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();

        if (screenRotation == Surface.ROTATION_270) {
            rotation = 180;
        }

        return rotation;
    }

    /**
     * Recomputes mRotation from the display rotation and the camera's mounting orientation;
     * skipped while no camera is open.
     */
    public void changeRotation() {
        if (mCamera == null) {
            return;
        }

        mRotation = getRotation();
        TLog.d(TAG, "changeRotation() " + mRotation);
    }

    /**
     * Converts the display rotation to degrees and combines it with the camera's sensor
     * orientation: front cameras add, back cameras subtract. A front camera at 270 with the
     * display at 90 gives (270 + 90) % 360 = 0; a back camera at 90 with the display at 90 gives
     * (90 − 90 + 360) % 360 = 0.
     */
    private int getRotation() {
        int rotation = ((WindowManager) ((Activity) mContextActivity).getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();

        Camera.CameraInfo info = new Camera.CameraInfo();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result = degrees;
        int diaplayAngle = 0;

        Camera.getCameraInfo(nOpenCameraIndex, info);

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            diaplayAngle = (360 - result) % 360; // compensate the mirror
        } else {
            // Adding 360 keeps the value non-negative before the modulo: orientation 0 with the
            // display at 270 gives 90 rather than -270.
            result = (info.orientation - degrees + 360) % 360;
            diaplayAngle = result;
        }

        TLog.d(TAG, "setRotation() nOpenCameraIndex: " + nOpenCameraIndex + " diaplayAngle: " + diaplayAngle + " angle: " + result );
        return result;
    }
}
