/*
 * Feeds received media packets to decoder runnables that each run on their own thread: video,
 * audio, an optional second audio stream, and a delay checker. As the IDecodingDataSource, this
 * object gives those runnables the shared running and paused flags and the last audio and video
 * timestamps, which they read and write back through it. start must come before packets are passed
 * in, since packet methods drop input while isRunning is false. Pausing and resuming only flip
 * flags and reset counters that the runnables read. Video output size, surface and display ratio
 * go straight through to the video runnable.
 */
package com.BriteTor.tommsframework;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.SurfaceHolder;

import com.BriteTor.tommsframework.MediaCodec.IDecodingDataSource;
import com.BriteTor.tommsframework.MediaCodec.RunnableDelayCheck;
import com.BriteTor.tommsframework.MediaCodec.audio.decoder.RunnableAudioDecoding;
import com.BriteTor.tommsframework.MediaCodec.audio.decoder.RunnableMACAudioDecoding;
import com.BriteTor.tommsframework.MediaCodec.video.decoder.RunnableVideoDecoding;
import com.BriteTor.tommsframework.MediaCodec.video.decoder.VideoFirstKeyFrameListener;
import com.BriteTor.tommsframework.common.TPreset;

public class VAPlayMPS implements IDecodingDataSource {
    private static final String TAG = VAPlayMPS.class.getSimpleName();
    private Thread threadVideoDecode = null;
    /**
     * Built once with this object and reused across every start and stop, so the video setters and
     * getters work before start. The other runnables stay null until start or startMACAudioStream
     * creates them.
     */
    private RunnableVideoDecoding runnableVideoDecoding = new RunnableVideoDecoding();

    private Thread threadAudioDecode = null;
    private RunnableAudioDecoding runnableAudioDecoding;

    private Thread threadMACAudioDecode = null;
    private RunnableMACAudioDecoding runnableMACAudioDecoding;

    private Thread threadDelayCheck = null;
    private RunnableDelayCheck runnableDelayCheck;

    /**
     * Set by start and cleared by stop. The packet methods drop input when false, and decoders see
     * it through isVideoAudioPlayRunning.
     */
    private boolean isRunning = false;

    private boolean pausedAudioDecoding = false;
    private boolean pausedVideoDecoding = false;

    /**
     * Timestamps written and read by the decoders through the data source interface. start resets
     * both to 0, and resuming video resets lastVideoTime.
     */
    private long lastVideoTime = 0;
    private long lastAudioTime = 0;

    private boolean mNoUserVoicePlayback = false;

    /**
     * Size set by setOriginalVideoSize; 0 means not set, and the ratio methods then return 1.0.
     */
    private int baseVideoWidth_ = 0;
    private int baseVideoHeight_ = 0;

    @Override
    public boolean isVideoAudioPlayRunning() {
        return isRunning;
    }

    @Override
    public boolean isPausedAudioDecoding() {
        return pausedAudioDecoding;
    }

    @Override
    public boolean isPausedVideoDecoding() {
        return pausedVideoDecoding;
    }

    @Override
    public long getLastAudioTime() {
        return lastAudioTime;
    }

    @Override
    public long getLastVideoTime() {
        return lastVideoTime;
    }

    @Override
    public void setLastAudioTime(long lastAudioTime) {
        this.lastAudioTime = lastAudioTime;
    }

    @Override
    public void setLastVideoTime(long lastVideoTime) {
        this.lastVideoTime = lastVideoTime;
    }

    public void setNoUserVoicePlayback(boolean mute) {
        mNoUserVoicePlayback = mute;
    }
    @Override
    public boolean isNoUserVoicePlayback() {
        return mNoUserVoicePlayback;
    }

    public void setOriginalVideoSize(int width, int height) {
        baseVideoWidth_ = width;
        baseVideoHeight_ = height;
    }
    public Point originalVideoSize() {
        return new Point(baseVideoWidth_, baseVideoHeight_);
    }

    public Point recvVideoSize() {
        int width = runnableVideoDecoding.getRecvVideoWidth();
        int height = runnableVideoDecoding.getRecvVideoHeight();

        return new Point(width, height);
    }

    /**
     * Received width over the original width. For example, a 640 wide stream against a 1280
     * original gives 0.5. A zero original returns 1.0 and avoids dividing by zero.
     */
    public float getBaseRecvVideoWidthRatio() {
        if (baseVideoWidth_ == 0) return 1.0f;
        return (float)runnableVideoDecoding.getRecvVideoWidth() / (float)baseVideoWidth_;
    }

    public float getBaseRecvVideoHeightRatio() {
        if (baseVideoHeight_ == 0) return 1.0f;
        return (float)runnableVideoDecoding.getRecvVideoHeight() / (float)baseVideoHeight_;
    }

    public void setMPSVideoReceiveStatus(boolean isIncoming) {
        if(runnableDelayCheck != null)
            runnableDelayCheck.setMpsVideoReceiveStatus(isIncoming);
    }

    /**
     * Also drops the packet when the video thread was never created, that is before the first
     * start.
     */
    public void ProcMediaVideoFromMPS(TPacket packet) throws Exception {
        if (!isRunning) return;

        if (threadVideoDecode == null) return;
        runnableVideoDecoding.inputAssembleWorker(packet);
    }

    /**
     * Chooses the jitter setting passed to both audio runnables: true for UDP, false for TCP.
     * start resets it to false.
     */
    private boolean mUseUDPAudioChannel = false;
    public void ProcMediaAudioFromMPS(TPacket packet) throws Exception {
        if(!isRunning) return;

        runnableAudioDecoding.put(packet);
    }

    /**
     * Applies to whichever audio runnables exist. A value set before start is overwritten by
     * start's reset to false.
     */
    public void changeAudioTransferNetwork(boolean isUDP) {
        Log.d(TAG, "Change Audio Transfer Network : " + ( mUseUDPAudioChannel? "UDP" : "TCP") + " -> " + (!isUDP? "TCP" : "UDP"));
        mUseUDPAudioChannel = isUDP;
        if(runnableAudioDecoding != null) {
            runnableAudioDecoding.setEnableAudioJitter(mUseUDPAudioChannel);
        }
        if(runnableMACAudioDecoding != null) {
            runnableMACAudioDecoding.setEnableAudioJitter(mUseUDPAudioChannel);
        }
    }

    /**
     * Order: delay checker, then video, then audio, each bound to this data source before its
     * thread starts. The UDP flag is reset before the audio runnable is built, so audio begins
     * with jitter off.
     */
    public void start() {
        TLog.d(TAG, "VAPlayMPS::start..");
        isRunning = true;
        lastAudioTime = 0;
        lastVideoTime = 0;

        mUseUDPAudioChannel = false;

        runnableDelayCheck = new RunnableDelayCheck().setDataSourceListener(this);
        threadDelayCheck = Main.clearThread(threadDelayCheck);
        threadDelayCheck = new Thread(runnableDelayCheck);
        threadDelayCheck.start();

        runnableVideoDecoding = runnableVideoDecoding.setDataSourceListener(this);
        threadVideoDecode = Main.clearThread(threadVideoDecode);
        threadVideoDecode = new Thread(runnableVideoDecoding);
        threadVideoDecode.start();

        runnableAudioDecoding = new RunnableAudioDecoding().setDataSourceListener(this)
                .setEnableAudioJitter(mUseUDPAudioChannel);
        threadAudioDecode = new Thread(runnableAudioDecoding);
        threadAudioDecode.start();
    }

    /**
     * isRunning is cleared first so the packet methods stop feeding the decoders, then threads are
     * cleared and the runnables stopped. The second audio stream is not touched;
     * stopMACAudioStream handles it.
     */
    public void stop() {
        TLog.d(TAG, "[DEVELOP] VAPlayMPS::stop..");
        isRunning = false;
        threadDelayCheck = Main.clearThread(threadDelayCheck);
        threadVideoDecode = Main.clearThread(threadVideoDecode);
        threadAudioDecode = Main.clearThread(threadAudioDecode);

        if (runnableAudioDecoding != null) {
            runnableAudioDecoding.setEnableAudioJitter(false);
            runnableAudioDecoding.stop();
        }
        if(runnableVideoDecoding != null) {
            runnableVideoDecoding.stop();
        }
    }


    public void resetLastVideoTime() {
        lastVideoTime = 0;
    }

    /**
     * A null holder keeps the current output. Resetting lastVideoTime and the first-IDR flag makes
     * the video runnable treat the next key frame as a fresh start.
     */
    public void resumeVideoDecoding(SurfaceHolder surfaceHolder) {
        if(surfaceHolder != null)
            setOutputSurfaceHolder(surfaceHolder);
        lastVideoTime = 0;
        pausedVideoDecoding = false;
        runnableVideoDecoding.setReceiveFirstIDRFrame(false);


    }

    /**
     * Does nothing unless 2D segmentation is enabled in TPreset. Otherwise it matches the
     * SurfaceHolder variant, but with a texture output.
     */
    public void resumeVideoDecoding(SurfaceTexture surfaceTexture) {
        if(!TPreset.use2DSegmentation()) return;

        if(surfaceTexture != null)
            setOutputSurface(surfaceTexture);
        lastVideoTime = 0;
        pausedVideoDecoding = false;

        runnableVideoDecoding.setReceiveFirstIDRFrame(false);
    }

    /**
     * Clears the pause flag and the silent-audio counters. The second audio stream also has its
     * queued data cleared.
     */
    public void resumeAudioDecoding() {
        pausedAudioDecoding = false;
        if(runnableAudioDecoding != null) {
            runnableAudioDecoding.resetSilentAudioCount();
        }
        if(runnableMACAudioDecoding != null) {
            runnableMACAudioDecoding.clear();
            runnableMACAudioDecoding.resetSilentAudioCount();
        }
        TLog.d(TAG, " resumeAudioDecoding() pausedAudioDecoding" + pausedAudioDecoding);
    }

    public void pauseAudioDecoding() {
        pausedAudioDecoding = true;
    }

    public void pauseVideoDecoding() {
        TLog.d(TAG, "[DEVELOP] pauseVideoDecoding() ");
        pausedVideoDecoding = true;
    }
    // Video 첫 IDR Frame 수신 listener 등록
    public void setVideoFirstKeyFrameReceiveListener(VideoFirstKeyFrameListener listener) {
        runnableVideoDecoding.setVideoFirstKeyFrameReceiveListener(listener);
    }
    // Video OutPutBuffer 를 surfaceHolder 에 렌더링 하도록 지정
    public synchronized void setOutputSurfaceHolder(SurfaceHolder surfaceHolder) {
        runnableVideoDecoding.setOutputSurfaceHolder(surfaceHolder);
    }
    // Use 2D Segmentation
    public synchronized void setOutputSurface(SurfaceTexture surfaceTexture) {
        runnableVideoDecoding.setupOutputSurface(surfaceTexture);
    }

    public void setScreenSize(int width, int height) {
        runnableVideoDecoding.setScreenSize(width, height);
    }

    public void setRestartMPSVideoReceive() {
        TLog.d(TAG, "setRestartMPSVideoReceive called.");
        runnableVideoDecoding.setRestartMPSVideoReceive(true);
    }

    public float getVideoDisplayRatio() {
        return runnableVideoDecoding.getVideoDisplayRatio();
    }

    public Rect getVideoRealDisplayRect() {
        return runnableVideoDecoding.getVideoRealDisplayRect();
    }

    public int readFrameCountAndReset() {
        // 디코딩된 video 프레임 수를 읽고 초기화한다
        return runnableVideoDecoding.getFrameCountAndReset();
    }

    /**
     * Applies the gain to each audio runnable that exists; setMute does the same with the mute
     * state.
     */
    public void setGain(float gain) {
        if (runnableAudioDecoding != null) {
            runnableAudioDecoding.setGain(gain);
        }
        if (runnableMACAudioDecoding != null) {
            runnableMACAudioDecoding.setGain(gain);
        }
    }

    public void setMute(boolean mute) {
        if (runnableAudioDecoding != null) {
            runnableAudioDecoding.setMute(mute);
        }
        if (runnableMACAudioDecoding != null) {
            runnableMACAudioDecoding.setMute(mute);
        }
    }

    /**
     * Dropped when not running or when no second audio stream was started.
     */
    public void procStreamAudio(TPacket packet) {
        if(!isRunning) return;

        if(runnableMACAudioDecoding != null)
            runnableMACAudioDecoding.put(packet);
    }

    /**
     * Builds the runnable with the given sample rate, bit depth and channel count, carrying over
     * the current UDP jitter setting, and starts its thread.
     */
    public void startMACAudioStream(byte audioEncType, int sampleRate, byte bitsPerSample, byte channels) {
        runnableMACAudioDecoding = new RunnableMACAudioDecoding(sampleRate, bitsPerSample, channels).setDataSourceListener(this)
                .setEnableAudioJitter(mUseUDPAudioChannel);
        threadMACAudioDecode = new Thread(runnableMACAudioDecoding);
        threadMACAudioDecode.start();
    }

    /**
     * Clears the thread and turns jitter off but keeps the runnable, so setGain, setMute and
     * setMACAudioVolume still reach it.
     */
    public void stopMACAudioStream() {

        threadMACAudioDecode = Main.clearThread(threadMACAudioDecode);
        if(runnableMACAudioDecoding != null) {
            runnableMACAudioDecoding.setEnableAudioJitter(false);
        }
    }

    public void setMACAudioVolume(float volume) {
        if(runnableMACAudioDecoding != null)
            runnableMACAudioDecoding.setVolume(volume);
    }

    public void setVRMode(boolean isVRMode) {
        if(runnableVideoDecoding != null)
            runnableVideoDecoding.setVRMode(isVRMode);
    }
}
