/*
 * Drives a camera capture object and a microphone capture object, both created by start, and
 * tracks whether each stream was last asked to be on. enableVideoStream and enableAudioStream
 * start or stop the capture and record the request in enableVideoSending_ and enableAudioSending_.
 * resumeVideoCapture and resumeAudioCapture later read those flags to decide whether to restart or
 * stop capture. Audio-only mode stops video and keeps it from starting. start must run before the
 * enable methods and the surface texture callbacks, because those use the capture objects without
 * a null check.
 */
package com.BriteTor.tommsframework;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.BriteTor.tommsframework.UVCCamera.USBMonitor;
import com.BriteTor.tommsframework.camera.CaptureVideo;

public class VACapture {
    private static final String TAG = "Ta." + VACapture.class.getSimpleName();
    private Context mContext;
    private boolean audioOnly_ = false;

    private CaptureAudio mCaptureAudio = null;

    private CaptureVideo mCaptureVideo = null;

    /**
     * Last requested video on/off state, read by resumeVideoCapture. While the main app is in the
     * background, only requests to turn it on are stored.
     */
    private boolean enableVideoSending_ = false;
    private boolean enableAudioSending_ = false;

    public VACapture(Context context) {
        mContext = context;
    }

    /**
     * Clears both sending flags and builds new capture objects. Video is initialized against the
     * given surface texture; audio is only constructed.
     */
    public void start(SurfaceTexture surfaceTexture) {
        TLog.d(TAG, "VACapture start.");
        enableVideoSending_ = false;
        enableAudioSending_ = false;

        mCaptureVideo = new CaptureVideo();
        mCaptureVideo.initialize(mContext, surfaceTexture);
        mCaptureAudio = new CaptureAudio();
    }

    /**
     * Stops each stream that exists by going through the enable methods with false. The flags are
     * cleared first so they stay false even in the background, where those methods skip storing
     * false.
     */
    public void onFinish() {
        enableVideoSending_ = false;
        enableAudioSending_ = false;
        if(mCaptureVideo != null)
            enableVideoStream(false);
        if(mCaptureAudio != null)
            enableAudioStream(false);
    }

    public boolean isVideoCapturing() {
        if(mCaptureVideo != null && mCaptureVideo.isCapturing()) {
            TLog.d(TAG, " isCapturing() video");
            return true;
        }
        return false;
    }

    public boolean isAudioCapturing() {
        if(mCaptureAudio != null && mCaptureAudio.isCapturing()) {
            TLog.d(TAG, " isCapturing() audio");
            return true;
        }
        return false;
    }

    /**
     * Returns early when the mode is unchanged. Leaving audio-only mode does not restart video; a
     * later enableVideoStream(true) is needed.
     */
    public synchronized void setAudioOnly(boolean audioOnly) {
        if (audioOnly == audioOnly_) return;

        TLog.d(TAG, "VACapture setAudioOnly() " + audioOnly);
        audioOnly_ = audioOnly;
        // 오디오 전용 모드에서는 카메라 스트림을 끈다.
        if(audioOnly_) enableVideoStream(false);
    }

    /**
     * Video is switched before audio; each stores its own flag.
     */
    public synchronized void enableStream(boolean isVideo, boolean isAudio) {
        TLog.d(TAG, "VACapture enableStream. " + "[video : " + isVideo + " / audio : " + isAudio + "]");
        enableVideoStream(isVideo);
        enableAudioStream(isAudio);
    }

    /**
     * A true request in audio-only mode returns before capture or flag change. In the background,
     * a false request stops the camera but leaves enableVideoSending_ true, so resumeVideoCapture
     * turns it back on when the app returns.
     */
    public synchronized void enableVideoStream(boolean isVideo) {
        TLog.d(TAG,"VACapture video enableStream. [video : " + isVideo + "]");

        if(isVideo) {
            if(audioOnly_) {
                // 오디오 전용 모드에서는 카메라 스트림을 켜지 않는다.
                return;
            }
            mCaptureVideo.startCapture();
        } else {
            mCaptureVideo.stopCapture();
        }

        // 백그라운드에서는 켜는 요청만 상태에 반영한다.
        if (!Background.getInstance().isMainInBackground() || isVideo)
            enableVideoSending_ = isVideo;
    }

    /**
     * Same background rule as video: stop(false) in the background halts the microphone but keeps
     * enableAudioSending_ true for resumeAudioCapture.
     */
    public synchronized void enableAudioStream(boolean isAudioSending) {
        TLog.d(TAG,"VACapture audio enableStream. [audio : " + isAudioSending + "] isCapturing: " + mCaptureAudio.isCapturing());
        if (isAudioSending) {
            mCaptureAudio.startCapture();
        } else {
            mCaptureAudio.stopCapture();
        }
        // 백그라운드에서는 켜는 요청만 상태에 반영한다.
        if (!Background.getInstance().isMainInBackground() || isAudioSending) {
            TLog.d(TAG,"VACapture audio enableStream. enableAudioSending_: " + enableAudioSending_);
            enableAudioSending_ = isAudioSending;
        }
    }



    /**
     * Only a capturing video stream is rebound: it is stopped, reinitialized with the new texture
     * and restarted. When not capturing, the new texture is not applied here.
     */
    public void onSurfaceTextureResumed(SurfaceTexture surfaceTexture) {
        if(mCaptureVideo.isCapturing()) {
            mCaptureVideo.stopCapture();
            mCaptureVideo.initialize(mContext, surfaceTexture);
            mCaptureVideo.startCapture();
        }
    }

    public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        mCaptureVideo.stopCapture();
    }

    /**
     * Switching cameras is ignored unless video is capturing.
     */
    public void changeCamera(boolean isFront) {
        if(mCaptureVideo == null) return;
        boolean isCapturing = mCaptureVideo.isCapturing();
        if(isCapturing)
            mCaptureVideo.changeCamera(isFront);
    }

    public void useMirrorMode(boolean isCW) {
        if(mCaptureVideo == null) return;
        mCaptureVideo.useMirrorMode(isCW);
    }

    public void changeCameraRotation() {
        if(mCaptureVideo == null) return;
        boolean isCapturing = mCaptureVideo.isCapturing();
        if(isCapturing)
            mCaptureVideo.changeRotation();
    }

    public void zoomCamera(boolean zoom) {
        if(mCaptureVideo == null) return;
        mCaptureVideo.zoomCamera(zoom);
    }

    /**
     * Marks the capture for a later resume before stopping it. enableVideoSending_ is left
     * unchanged, so resumeVideoCapture restores the prior state.
     */
    public void pauseVideoCapture() {
        if(mCaptureVideo == null) return;
        TLog.d(TAG, " pauseVideoCapture()");
        mCaptureVideo.setToDoResumeCapture(true);
        mCaptureVideo.stopCapture();
    }

    /**
     * Start or stop follows the last recorded request, not the state at pause time.
     */
    public void resumeVideoCapture() {
        if(mCaptureVideo == null) return;
        if(enableVideoSending_) {
            TLog.d(TAG, " resumeVideoCapture() startCapture()");
            mCaptureVideo.startCapture();
        } else {
            TLog.d(TAG, " resumeVideoCapture() stopCapture()");
            mCaptureVideo.stopCapture();
        }
    }

    /**
     * Only sets the paused flag; audio capture is not stopped here.
     */
    public void pauseAudioCapture() {
        if(mCaptureAudio == null) return;
        mCaptureAudio.setPausedCapture(true);
    }

    /**
     * Clears the paused flag before starting or stopping per enableAudioSending_.
     */
    public void resumeAudioCapture() {
        if(mCaptureAudio == null) return;
        mCaptureAudio.setPausedCapture(false);
        if(enableAudioSending_) {
            TLog.d(TAG, " resumeAudioCapture() resume");
            mCaptureAudio.startCapture();
        } else {
            TLog.d(TAG, " resumeAudioCapture() pause");
            mCaptureAudio.stopCapture();
        }
    }


    public void setUsbCtrlBlock(USBMonitor.UsbControlBlock ctrlBlock) {
        if(mCaptureVideo != null) {
            mCaptureVideo.setUsbCtrlBlock(ctrlBlock);
        }
    }
}
