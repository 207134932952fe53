/*
 * Wraps an Android MediaCodec H.264 encoder that turns raw video frames into encoded frames and
 * hands them to an EncodedFrameListener. The codec is built from encoderInfo either by
 * prepareVideoEncoder followed by start, or in one step by startEncoder, which calls
 * createEncoder. Frames go in either as byte arrays (doEncoding, getDataFromEncoder,
 * getDataFromEncoderAPI21) or through inputSurface, which getDataFromSurfaceAPI21 drains. Each
 * drain path takes SPS and PPS from the codec-config output, keeps them in mSps/mPps, and puts
 * them in front of every sync frame. Frames that come out before both are known are not passed to
 * the listener. start and close clear mSps/mPps, so each new codec session learns them again.
 */
package com.BriteTor.tommsframework.MediaCodec.video.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Surface;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.MediaCodec.TMediaCodecInfo;
import com.BriteTor.tommsframework.MediaCodec.TMediaCodecManager;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.camera.CaptureVideoItem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoEncoder {

    private static final String LOG_TAG = "VideoEncoder";

    /**
     * Receives every delivered frame; it is called on whatever thread runs the drain methods.
     */
    private EncodedFrameListener mFrameListener = null;

    /**
     * Null until prepareVideoEncoder or createEncoder succeeds, and set back to null by close.
     */
    public MediaCodec videoEncoder = null;

    /**
     * Shared BufferInfo that the API21, legacy and surface drain loops reuse; doEncoding uses its
     * own local instance instead.
     */
    MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();

    /**
     * Set true by start and by every pass of the drain loops, and false by prepareVideoEncoder,
     * close or a failed start; restart reads it to decide whether to start the codec.
     */
    private boolean running = false;

    // for debugging parameters
    private boolean mEnableFileOutput = false;

    /**
     * Open only while mEnableFileOutput was set when createEncoder ran; doEncoding writes each raw
     * output buffer to it and close flushes and closes it.
     */
    private BufferedOutputStream mOutputStream = null;

    /**
     * SPS NAL unit including its 4-byte start code, parsed from the first codec-config buffer;
     * while this or mPps is null, the drain methods do not pass frames to the listener.
     */
    private byte[ ] mSps = null;
    private byte[ ] mPps = null;

    /**
     * Base for input presentation times, from elapsedRealtime in milliseconds; reset by start and
     * createEncoder.
     */
    private long mStartMS = 0;

    /**
     * Created only in surface mode, after configure; a producer draws into it and
     * getDataFromSurfaceAPI21 collects the output.
     */
    public Surface inputSurface = null;

    /**
     * Its defaults are read from the session info of Main when VideoEncoder is constructed, so
     * that session info must be set up before then.
     */
    public AvcEncoderInfo encoderInfo = new AvcEncoderInfo();

    /**
     * The constructor
     *
     * @param listener Encoded frame listener
     */
    public VideoEncoder(EncodedFrameListener listener)
    {
        this.mFrameListener = listener;
    }

    /**
     * AVC video codec class containing all video codec info
     */
    public static class AvcEncoderInfo {
        /**
         * Each default comes from the session info when the object is built; prepareVideoEncoder
         * and startEncoder overwrite most of them later.
         */
        private int bitrate = Main.getInstance().mSessionInfo.videoEncodeBitrate;
        private int fps = Main.getInstance().mSessionInfo.videoEncodeFramerate;
        private int iFrameInterval = Main.getInstance().mSessionInfo.videoEncodeKeyInterval;
        private int width = Main.getInstance().mSessionInfo.videoEncodeWidth;
        private int height = Main.getInstance().mSessionInfo.videoEncodeHeight;
        /**
         * Rotation starts at 0, meaning unrotated, until a prepare or start call sets it.
         */
        private int rotation = 0;
        AvcEncoderInfo() { }

        /**
         * Get video encode width
         *
         * @return Width
         */
        public int getWidth() { return width; }

        /**
         * Get video encode height
         *
         * @return Height
         */
        public int getHeight() { return height; }

        /**
         * Get video encode fps
         *
         * @return fps
         */
        public int getFps() { return fps; }

        /**
         * Get video bitrate
         *
         * @return bitrate
         */
        public int getBitrate() { return bitrate; }

        /**
         * Get key frame interval
         *
         * @return iFrameInterval
         */
        public int getIFrameInterval() { return iFrameInterval; }

        /**
         * Get video rotation
         *
         * @return rotation
         */
        public int getRotation() { return rotation; }

        /**
         * Set video encode width
         *
         * @param aiWidth Width
         */
        public void setWidth(int aiWidth) { width = aiWidth; }

        /**
         * Set video encode height
         *
         * @param aiHeight Height
         */
        public void setHeight(int aiHeight) { height = aiHeight; }

        /**
         * Set video encode fps
         *
         * @param aiFps fps
         */
        public void setFps(int aiFps) { this.fps = aiFps; }

        /**
         * Set video encode bitrate
         *
         * @param aiBitrate bitrate
         */
        public void setBitrate(int aiBitrate) { this.bitrate = aiBitrate; }

        /**
         * Set video key frame interval
         *
         * @param aiInterval iFrameInterval
         */
        public void setIFrameInterval(int aiInterval) { this.iFrameInterval = aiInterval; }

        /**
         * Set video rotation
         *
         * @param aiRotation rotation
         */
        public void setRotation(int aiRotation) { this.rotation = aiRotation; }
    }

    /**
     * Listener interface for Encoded video frame
     */
    public interface EncodedFrameListener
    {

        /**
         * Called when encoder outputs an encoded frame
         *
         * @param data       encoded frame data
         * @param timestamp  encoded frame timestamp
         * @param keyframe   true if frame is key frame
         */
        public void frameReceived(final byte[ ] data, final long timestamp, boolean keyframe, int width, int height);
    }

    /**
     * prepare video codec for encode
     *
     * @param prepareWidth video frame width
     * @param prepareHeight video frame height
     * @param prepareFps video frame fps
     * @param prepareRotation video frame rotation
     * @param isSurfaceMode encode method mode (byte buffer/graphic surface)
     */
    public boolean prepareVideoEncoder(int prepareWidth, int prepareHeight, int prepareFps, int prepareRotation, boolean isSurfaceMode) {
        // A zero width or height falls back to the session's encode size, but a zero fps is stored
        // unchanged.
        if(prepareWidth == 0) { prepareWidth = Main.getInstance().mSessionInfo.videoEncodeWidth; }
        if(prepareHeight == 0) { prepareHeight = Main.getInstance().mSessionInfo.videoEncodeHeight; }

        // A quarter-turn rotation swaps the axes, so a 1280x720 capture at 90 degrees is encoded
        // as 720x1280.
        if(prepareRotation == 90 || prepareRotation == 270) {
            encoderInfo.width = prepareHeight;
            encoderInfo.height = prepareWidth;
        } else {
            encoderInfo.width = prepareWidth;
            encoderInfo.height = prepareHeight;
        }
        encoderInfo.fps = prepareFps;
        // Bitrate is always reset from the session, while iFrameInterval keeps whatever value
        // encoderInfo already holds.
        encoderInfo.bitrate = Main.getInstance().mSessionInfo.videoEncodeBitrate;
        encoderInfo.rotation = prepareRotation;

        // find H.264 encoder TMediaCodeInfo
        TMediaCodecInfo mTMediaCodecInfo = TMediaCodecManager.getInstance().bestEncoderInfo();
        // If no encoder is found, preparing fails and returns false.
        if(mTMediaCodecInfo == null) { TLog.w(LOG_TAG, "Not find H.264 encoder."); return false; }

        try {
            MediaFormat format = MediaFormat.createVideoFormat(mTMediaCodecInfo.mMimeType, encoderInfo.getWidth(), encoderInfo.getHeight());
            format.setInteger(MediaFormat.KEY_BIT_RATE, encoderInfo.getBitrate());
            format.setInteger(MediaFormat.KEY_FRAME_RATE, encoderInfo.getFps());
            // Surface mode needs the surface color format; byte-buffer mode uses the color format
            // that the chosen codec reported in TMediaCodecInfo.
            if(isSurfaceMode) { format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface); }
            else { format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mTMediaCodecInfo.mColorFormat); }
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, encoderInfo.getIFrameInterval());

            TLog.d(LOG_TAG, "AvcEncoder::AvcEncoder().. format : " + format);

            // The codec is created by the exact name of the best encoder found, not by MIME type,
            // so the color format above matches that codec.
            videoEncoder = MediaCodec.createByCodecName(mTMediaCodecInfo.mMediaCodecInfo.getName());
            videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            // MediaCodec only allows createInputSurface after configure and before start.
            if (isSurfaceMode) { inputSurface = videoEncoder.createInputSurface(); }

            // The codec is configured but not started, so running stays false until start or
            // restart is called.
            running = false;
            return true;
        } catch (IOException | IllegalStateException ex) { return false; }
    }

    /**
     * Start video the codec for encode
     */
    public void start() {
        try {
            if(videoEncoder != null) {
                // Clearing SPS/PPS makes the drain methods parse them again from this session's
                // config buffer, so keyframes never carry stale parameters from an earlier codec.
                mPps = null;
                mSps = null;
                running = true;
                // The time base is taken before videoEncoder.start, so the first queued frame gets
                // a small non-negative presentation time.
                mStartMS = SystemClock.elapsedRealtime();
                videoEncoder.start();
            }
        } catch (Exception ex) { running = false; }
    }

    /**
     * Create codec object for encode encoder
     */
    public void createEncoder() {
        try {
            // Debug option: every encoded buffer is also written to capture.h264 under the
            // external storage Download folder.
            if(mEnableFileOutput) {
                File targetFile = new File(Environment.getExternalStorageDirectory(), "Download/capture.h264");
                mOutputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            }

            // Get TMediaCodeInfo
            TMediaCodecInfo mTMediaCodecInfo = TMediaCodecManager.getInstance().bestEncoderInfo();
            if(mTMediaCodecInfo == null) { TLog.w(LOG_TAG, "Not find H.264 encoder."); }

            // Uses encoderInfo as startEncoder just set it, and always takes the byte-buffer color
            // format of the codec, so no input surface is made on this path.
            MediaFormat format = MediaFormat.createVideoFormat(mTMediaCodecInfo.mMimeType, encoderInfo.getWidth(), encoderInfo.getHeight());
            format.setInteger(MediaFormat.KEY_BIT_RATE, encoderInfo.getBitrate());
            format.setInteger(MediaFormat.KEY_FRAME_RATE, encoderInfo.getFps());
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mTMediaCodecInfo.mColorFormat);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, encoderInfo.getIFrameInterval());

            TLog.d(LOG_TAG, "AvcEncoder::AvcEncoder().. format : " + format);

            videoEncoder = MediaCodec.createByCodecName(mTMediaCodecInfo.mMediaCodecInfo.getName());
            videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // Unlike prepareVideoEncoder, this path starts the codec at once; running becomes true
            // on the first drain call.
            videoEncoder.start();

            mStartMS = SystemClock.elapsedRealtime();

            TLog.i(LOG_TAG, "AvcEncoder::AvcEncoder().. Width : " + encoderInfo.getWidth() + " , Height : " + encoderInfo.getHeight());
        } catch (Exception ex) {
            TLog.e(LOG_TAG, "[AvcEncoder] Media codec create fail.", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Close the codec object for encode encoder
     */
    public void close() throws IOException {
        TLog.d(LOG_TAG, "AvcEncoder::close called.");
        // Clearing running and SPS/PPS first means a later start or restart begins a fresh session
        // even if releasing the codec fails.
        this.running = false;
        mPps = null;
        mSps = null;

        try {
            // The codec is stopped and released; checkEncoder then creates a new one.
            if(videoEncoder != null) {
                // release runs in finally, so the codec is released and the field set to null even
                // when stop throws, for example when the codec was never started.
                try { videoEncoder.stop(); } finally { videoEncoder.release(); videoEncoder = null; }
            }
            if(mOutputStream != null) {
                // Flushing before close makes sure buffered bytes of the debug file reach disk.
                mOutputStream.flush();
                mOutputStream.close();
                mOutputStream = null;
            }
        } catch (Exception ex) { ex.printStackTrace(); }

    }

    /**
     * Restart the codec object for encode encoder if the video codec is not running
     */
    public void restart() {
        try {
            // Starts only a codec that exists but is not running, for example right after
            // prepareVideoEncoder or after start failed.
            if (videoEncoder != null && !running) { start(); }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Check equal video encode info and input video info
     *
     * @param captureVideoItem input video info
     * @return true if equal video encode info and input video info
     */
    public boolean checkEncoder(CaptureVideoItem captureVideoItem) {
        // Compares against swapped capture dimensions for 90 and 270 degrees, so encoderInfo
        // 720x1280 matches a 1280x720 capture at 90 degrees when fps and rotation are equal too;
        // unlike the int overload, this one never rebuilds the codec.
        if(captureVideoItem.rotation() == 90 || captureVideoItem.rotation() == 270) {
            if (encoderInfo.getWidth() == captureVideoItem.height() &&
                    encoderInfo.getHeight() == captureVideoItem.width() &&
                    encoderInfo.getFps() == captureVideoItem.fps() &&
                    encoderInfo.getRotation() == captureVideoItem.rotation()) {
                return true;
            }
        } else {
            if (encoderInfo.getWidth() == captureVideoItem.width() &&
                    encoderInfo.getHeight() == captureVideoItem.height() &&
                    encoderInfo.getFps() == captureVideoItem.fps() &&
                    encoderInfo.getRotation() == captureVideoItem.rotation()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check equal video encode info and input video info
     *
     * @param width input video width
     * @param height input video height
     * @param framerate input video framerate
     * @param rotation input video rotation
     * @return true if equal video encode info and input video info
     */
    public boolean checkEncoder(int width, int height, int framerate, int rotation) {
        // The comparison uses the raw arguments, so a zero argument does not match a non-zero
        // stored value and leads to a rebuild.
        if(rotation == 90 || rotation == 270) {
            if (encoderInfo.getWidth() == height && encoderInfo.getHeight() == width && encoderInfo.getFps() == framerate && encoderInfo.getRotation() == rotation) {
                return true;
            }
        } else {
            if (encoderInfo.getWidth() == width && encoderInfo.getHeight() == height && encoderInfo.getFps() == framerate && encoderInfo.getRotation() == rotation) {
                return true;
            }
        }

        // Zero arguments are replaced with the current settings, so the rebuilt codec keeps those
        // values; for example, checkEncoder(0, 0, 0, 90) keeps the old size and fps but takes the
        // new rotation.
        if(width == 0) { width = encoderInfo.getWidth(); }
        if(height == 0) { height = encoderInfo.getHeight(); }
        if(framerate == 0) { framerate = encoderInfo.getFps(); }

        try {
            // Rebuild order matters: close releases the old codec, prepare configures a
            // byte-buffer-mode codec, and start clears SPS/PPS and runs it; the call still returns
            // false to report that the settings did not match.
            close();
            prepareVideoEncoder(width, height, framerate, rotation, false);
            start();
        } catch (Exception ex) { ex.printStackTrace(); }
        return false;
    }

    /**
     * Set video encode info from input video info and create the encoder
     *
     * @param captureVideoItem input video info
     */
    public void startEncoder(CaptureVideoItem captureVideoItem) throws Exception {
        // Same axis swap as prepareVideoEncoder, but the size comes straight from the capture
        // item, with no zero fallback.
        if(captureVideoItem.rotation() == 90 || captureVideoItem.rotation() == 270) {
            encoderInfo.setWidth(captureVideoItem.height());
            encoderInfo.setHeight(captureVideoItem.width());
        } else {
            encoderInfo.setWidth(captureVideoItem.width());
            encoderInfo.setHeight(captureVideoItem.height());
        }

        encoderInfo.setFps(captureVideoItem.fps());
        // Bitrate and key-frame interval always come from the session, not from the capture item.
        encoderInfo.setBitrate(Main.getInstance().mSessionInfo.videoEncodeBitrate);
        encoderInfo.setIFrameInterval(Main.getInstance().mSessionInfo.videoEncodeKeyInterval);
        encoderInfo.setRotation(captureVideoItem.rotation());

        createEncoder();
    }

    /**
     * Encode I420(YUV420 planar, YYYYYYYY:UU:VV) format video buffer
     *
     * @param i420 video buffer
     * @param timestamp video timestamp
     * @param rotate video rotated
     * @param rotateDegree video rotated degree
     */
    public void doEncoding(byte[] i420, long timestamp, int rotate, int rotateDegree) {
        try {
            // Uses the pre-API-21 buffer arrays; the output array is refreshed inside the loop
            // when the codec reports that it changed.
            ByteBuffer[] inputBuffers = videoEncoder.getInputBuffers();
            ByteBuffer[] outputBuffers = videoEncoder.getOutputBuffers();
            // A timeout of -1 blocks until an input buffer is free, so this call can stall the
            // calling thread while the codec is busy.
            int inputBufferIndex = videoEncoder.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(i420);
                // The presentation time is in microseconds since mStartMS: a frame queued 40 ms
                // after start gets 40000; the timestamp argument only goes to the listener.
                videoEncoder.queueInputBuffer(inputBufferIndex, 0, i420.length, 1000 * (SystemClock.elapsedRealtime() - mStartMS), 0);
            }

            // The loop drains every output that is ready now and exits on TRY_AGAIN_LATER, end of
            // stream or an exception.
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            while (true) {
                int outputBufferIndex = videoEncoder.dequeueOutputBuffer(bufferInfo, 0);
                if (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    boolean configFlag = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    boolean syncFlag = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0;
                    int outDataSize = bufferInfo.size;
                    byte[] outData = new byte[outDataSize];
                    outputBuffer.get(outData);

                    // This byte test only decides whether the flags get logged; delivery depends
                    // on syncFlag. An output shorter than 5 bytes throws here and ends the call
                    // through the catch.
                    boolean keyFrame = ((outData[4] & 0x25) == 0x25);

                    if (configFlag || syncFlag || keyFrame) {
                        TLog.d(LOG_TAG, "[AvcEncoder::offerEncoder] configFlag : " + configFlag + " syncFlag : " + syncFlag + " keyFrame : " + keyFrame);
                    }
                    // With SPS/PPS known, a sync frame is sent as SPS, then PPS, then frame data:
                    // a 14-byte SPS, 8-byte PPS and 5000-byte frame give a 5022-byte array.
                    if (mSps != null && mPps != null) {
                        if (syncFlag){
                            byte[] keyframe = new byte[mSps.length + mPps.length + outData.length];
                            System.arraycopy(mSps, 0, keyframe, 0, mSps.length);
                            System.arraycopy(mPps, 0, keyframe, mSps.length, mPps.length);
                            System.arraycopy(outData, 0, keyframe, mSps.length + mPps.length, outData.length);
                            mFrameListener.frameReceived(keyframe, timestamp, syncFlag, encoderInfo.getWidth(), encoderInfo.getHeight());
                        } else {
                            mFrameListener.frameReceived(outData, timestamp, false, encoderInfo.getWidth(), encoderInfo.getHeight());
                        }
                    } else if (configFlag) {
                        ByteBuffer outputBuffer2 = ByteBuffer.wrap(outData);
                        // The first 4 bytes are expected to be the start code 00 00 00 01, which
                        // read as an int is 1; any other value is only logged.
                        int spsPpsLength = outputBuffer2.getInt();
                        if (spsPpsLength == 1) { TLog.d(LOG_TAG, "[AvcEncoder::offerEncoder] parsing sps/pps"); }
                        else { TLog.d(LOG_TAG, "[AvcEncoder::offerEncoder] something is amiss?"); }
                        // skip ahead to the start code of the PPS
                        while (outputBuffer2.get() != 0 || outputBuffer2.get() != 0 || outputBuffer2.get() != 0 || outputBuffer2.get() != 1) { }
                        // The scan has just consumed the PPS start code, so position minus 4 is
                        // where that start code begins, which is the SPS length: in a 22-byte
                        // buffer with the PPS start code at offset 14, position is 18, SPS is 14
                        // bytes and PPS is 8.
                        int ppsIdx = outputBuffer2.position();
                        int spsLength = ppsIdx - 4;
                        int ppsLength = outDataSize - spsLength;
                        mSps = new byte[spsLength];
                        System.arraycopy(outData, 0, mSps, 0, mSps.length);
                        mPps = new byte[ppsLength];
                        System.arraycopy(outData, spsLength, mPps, 0, mPps.length);
                    }
                    // The debug file gets every output buffer, config data included, whether or
                    // not it went to the listener.
                    if (mOutputStream != null) {
                        mOutputStream.write(outData);
                        mOutputStream.flush();
                    }
                    // Each output buffer must go back to the codec, or the codec runs out of
                    // output buffers and stops producing.
                    videoEncoder.releaseOutputBuffer(outputBufferIndex, false);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) { break; }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // After INFO_OUTPUT_BUFFERS_CHANGED, the old array is no longer valid for the
                    // indices that follow.
                    outputBuffers = videoEncoder.getOutputBuffers();
                    TLog.d(LOG_TAG, "[AvcEncoder::offerEncoder] INFO_OUTPUT_BUFFERS_CHANGED");
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = videoEncoder.getOutputFormat();
                    if (format != null) { TLog.d(LOG_TAG, "[AvcEncoder::offerEncoder] INFO_OUTPUT_FORMAT_CHANGED " + format); }
                } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) { break; }
                else { TLog.d(LOG_TAG, "[AvcEncoder] Unexpected state " + outputBufferIndex); }
            }
        } catch (Exception ex) { TLog.e(LOG_TAG, "AvcEncoder::offerEncoder error : ", ex); }
    }

    /**
     * Encode I420(YUV420 planar, YYYYYYYY:UU:VV) format video buffer
     *
     * @param data video buffer
     * @param timestamp video timestamp
     * @param width video width
     * @param height video height
     */
    public void getDataFromEncoderAPI21(byte[] data, long timestamp, int width, int height) {
        try{
            // API 21 path: buffers are fetched by index with getInputBuffer and getOutputBuffer,
            // so no buffer arrays are kept.
            int inputIndex  = videoEncoder.dequeueInputBuffer(-1);
            if(inputIndex >= 0){
                ByteBuffer bb = videoEncoder.getInputBuffer(inputIndex);
                bb.put(data, 0, data.length);
                videoEncoder.queueInputBuffer(inputIndex, 0, data.length, 1000 * (SystemClock.elapsedRealtime() - mStartMS), 0);
            }

            while (true) {
                // Marks the codec as running for restart, since this path may be used after
                // createEncoder, which does not set the flag.
                running = true;
                int encoderStatus = videoEncoder.dequeueOutputBuffer(videoInfo, 0);
                if (encoderStatus >= 0) {
                    ByteBuffer encodedData = videoEncoder.getOutputBuffer(encoderStatus);
                    // Payload length excluding the codec-reported start offset; the same value is
                    // used for SPS/PPS parsing and for frame copies.
                    int outBufferSize = videoInfo.size - videoInfo.offset;

                    if((videoInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // duplicate gives the parser its own position, so reading the config bytes
                        // leaves encodedData where it was for the copy below.
                        if(mSps == null || mPps == null) {
                            decodeSpsPpsFromBuffer(encodedData.duplicate(), outBufferSize);
                        }
                    }

                    boolean keyframe = (videoInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0;

                    if(mSps != null && mPps != null) {
                        byte[] data2 = new byte[outBufferSize];
                        encodedData.get(data2, videoInfo.offset, outBufferSize);
                        if (keyframe) {
                            byte[] keyframe2 = new byte[mSps.length + mPps.length + outBufferSize];
                            System.arraycopy(mSps, 0, keyframe2, 0, mSps.length);
                            System.arraycopy(mPps, 0, keyframe2, mSps.length, mPps.length);
                            System.arraycopy(data2, 0, keyframe2, mSps.length + mPps.length, outBufferSize);
                            // Width and height come from the caller, not from encoderInfo, so the
                            // listener sees the dimensions of the input frame.
                            mFrameListener.frameReceived(keyframe2, timestamp, true, width, height);
                        } else {
                            mFrameListener.frameReceived(data2, timestamp, false, width, height);
                        }
                    }

                    videoEncoder.releaseOutputBuffer(encoderStatus, false);

                    if ((videoInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;      // out of while
                    }
                } else if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    break;
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // getOutputBuffer does not use an array, so a buffer change only ends this
                    // pass; later output is collected on the next call.
                    break;
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // keep draining after a format change
                } else {
                    // encoderStatus < 0
                    break;
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * Encode I420(YUV420 planar, YYYYYYYY:UU:VV) format video buffer
     *
     * @param data video buffer
     * @param timestamp video timestamp
     * @param width video width
     * @param height video height
     */
    public void getDataFromEncoder(byte[] data, long timestamp, int width, int height) {
        try {
            // Legacy counterpart of getDataFromEncoderAPI21; it clears the input buffer before
            // filling it and reads output through the buffer arrays.
            ByteBuffer[] inputBuffers = videoEncoder.getInputBuffers();
            ByteBuffer[] outputBuffers = videoEncoder.getOutputBuffers();
            int inputIndex = videoEncoder.dequeueInputBuffer(-1);
            if (inputIndex >= 0) {
                ByteBuffer bb = inputBuffers[inputIndex];
                bb.clear();
                bb.put(data, 0, data.length);
                videoEncoder.queueInputBuffer(inputIndex, 0, data.length, 1000 * (SystemClock.elapsedRealtime() - mStartMS), 0);
            }

            while (true) {
                running = true;
                int encoderStatus = videoEncoder.dequeueOutputBuffer(videoInfo, 0);
                if (encoderStatus >= 0) {
                    ByteBuffer encodedData = outputBuffers[encoderStatus];
                    if((videoInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Here the config buffer is parsed only when both SPS and PPS are null,
                        // and its full size is passed, not size minus offset.
                        if(mSps == null && mPps == null) {
                            decodeSpsPpsFromBuffer(encodedData.duplicate(), videoInfo.size);
                        }
                    }

                    boolean keyframe = (videoInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0;
                    // This size is computed after the config check, so it only governs the frame
                    // copies below.
                    int outBufferSize = videoInfo.size - videoInfo.offset;

                    if(mSps != null && mPps != null) {
                        byte[] data2 = new byte[outBufferSize];
                        encodedData.get(data2, videoInfo.offset, outBufferSize);

                        if (keyframe) {
                            byte[] keyframe2 = new byte[mSps.length + mPps.length + outBufferSize];
                            System.arraycopy(mSps, 0, keyframe2, 0, mSps.length);
                            System.arraycopy(mPps, 0, keyframe2, mSps.length, mPps.length);
                            System.arraycopy(data2, 0, keyframe2, mSps.length + mPps.length, outBufferSize);
                            mFrameListener.frameReceived(keyframe2, timestamp, true, width, height);

                            TLog.d(LOG_TAG, "getDataFromEncoder() received key frame from encoder.");
                        } else {
                            mFrameListener.frameReceived(data2, timestamp, false, width, height);
                        }
                    }

                    videoEncoder.releaseOutputBuffer(encoderStatus, false);

                    if ((videoInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;      // out of while
                    }
                } else if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    break;
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Refreshes the array and keeps draining, because later indices refer to the
                    // new array.
                    outputBuffers = videoEncoder.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // not expected for an encoder
                } else {
                    // unexpected state, keep polling
                }
            }
        } catch (Exception ex) { }
    }


    /**
     * Drain encoded video frames from the encoder input surface
     */
    public void getDataFromSurfaceAPI21() {
        try {
            // In surface mode the delivered size is read from the codec's current output format on
            // each call, not taken from arguments.
            int width = videoEncoder.getOutputFormat().getInteger(MediaFormat.KEY_WIDTH);
            int height = videoEncoder.getOutputFormat().getInteger(MediaFormat.KEY_HEIGHT);
            // No input is queued here because frames arrive through inputSurface; the loop only
            // drains output that is ready.
            while (true) {
                running = true;
                int encoderStatus = videoEncoder.dequeueOutputBuffer(videoInfo, 0);
                if (encoderStatus >= 0) {
                    ByteBuffer encodedData = videoEncoder.getOutputBuffer(encoderStatus);
                    int outBufferSize = videoInfo.size - videoInfo.offset;

                    if ((videoInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        if (mSps == null || mPps == null) {
                            decodeSpsPpsFromBuffer(encodedData.duplicate(), outBufferSize);
                        }
                    }

                    boolean keyframe = (videoInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0;

                    if (mSps != null && mPps != null) {
                        byte[] data2 = new byte[outBufferSize];
                        encodedData.get(data2, videoInfo.offset, outBufferSize);

                        if (keyframe) {
                            TLog.d(LOG_TAG, "getDataFromEncoderAPI21() received key frame from encoder.");
                            byte[] keyframe2 = new byte[mSps.length + mPps.length + outBufferSize];
                            System.arraycopy(mSps, 0, keyframe2, 0, mSps.length);
                            System.arraycopy(mPps, 0, keyframe2, mSps.length, mPps.length);
                            System.arraycopy(data2, 0, keyframe2, mSps.length + mPps.length, outBufferSize);
                            // Surface frames are stamped with the current capture time from Main,
                            // taken when the frame is delivered, rather than a per-frame input
                            // time.
                            mFrameListener.frameReceived(keyframe2, Main.getInstance().GetCurrentCaptureTime(), true, width, height);
                        } else { mFrameListener.frameReceived(data2, Main.getInstance().GetCurrentCaptureTime(), false, width, height); }
                    }

                    videoEncoder.releaseOutputBuffer(encoderStatus, false);

                    if ((videoInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) { break; }
                } else if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    break;
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    break;
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // keep draining after a format change
                } else {
                    // encoderStatus < 0
                    break;
                }
            }
        } catch (Exception ex) { }
    }

    /**
     * decode SPS and PPS info from ByteBuffer
     * @param encodedData encoded data
     * @param length data length
     */
    private void decodeSpsPpsFromBuffer(ByteBuffer encodedData, int length) {
        // Copies the config payload so that start codes can be searched by index.
        byte[] spsPps = new byte[length];
        encodedData.get(spsPps, 0, length);
        int nalUnitStart = -1;
        int nextSpsPos = -1;
        // Stops 4 bytes short of the end so that each four-byte start-code test stays inside the
        // array.
        for(int i=0; i<length-4; i++) {
            // Only the four-byte start code 00 00 00 01 is recognized; the first match marks the
            // SPS and the second marks where the PPS begins.
            if(spsPps[i] == 0 && spsPps[i+1] == 0 && spsPps[i+2] == 0 && spsPps[i+3] == 1) {
                if(nalUnitStart == -1) {
                    nalUnitStart = i;
                } else {
                    nextSpsPos = i;
                    break;
                }
            }
        }
        // If fewer than two start codes are found, mSps/mPps stay unchanged, so frames keep being
        // withheld until a later config buffer parses; with a start code at 0 and the next at 14
        // in 22 bytes, SPS becomes bytes 0 to 13 and PPS bytes 14 to 21, each including its start
        // code.
        if(nalUnitStart != -1 && nextSpsPos != -1) {
            mSps = new byte[nextSpsPos]; // store sps nal unit
            System.arraycopy(spsPps, nalUnitStart, mSps, 0, mSps.length);
            mPps = new byte[length - nextSpsPos]; // store pps nal unit
            System.arraycopy(spsPps, nextSpsPos, mPps, 0, mPps.length);
        }
    }
}
