/*
 * Wraps an Android MediaCodec H.264 decoder that the constructor creates from the manager's best
 * decoder info, configure() sets up and starts, and start() drives on its own thread. Callers push
 * encoded data through inputDecoderBuffer while the thread loops in decodeVideo, draining output
 * buffers and either rendering them to the configured Surface or handing the bytes to the
 * listener. The codec, its buffer arrays and the surface flag are shared between the caller's
 * thread and the decode thread. generateCSD is a separate static helper that runs a throwaway
 * encoder on blank frames to obtain codec config bytes for configure's csd argument. The expected
 * order is construct, configure, start, feed input, then release.
 */
package com.BriteTor.tommsframework.MediaCodec.video.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.MediaCodec.EncodingInfo;
import com.BriteTor.tommsframework.MediaCodec.TMediaCodecInfo;
import com.BriteTor.tommsframework.MediaCodec.TMediaCodecManager;
import com.BriteTor.tommsframework.TLog;

import java.nio.ByteBuffer;

public class VideoDecoderH264 implements Runnable {

    static private final String TAG = VideoDecoderH264.class.getSimpleName();

    /**
     * Null when no decoder was found or creation failed, and again after release(); decodeVideo
     * and release both check for this.
     */
    private MediaCodec videoDecoder = null;
    /**
     * Buffer arrays fetched in configure after the codec starts; inputDecoderBuffer and
     * decodeVideo index them with the indices the codec returns, and the output array is refreshed
     * on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] mInputBuffers = null;
    private ByteBuffer[] mOutputBuffers = null;
    /**
     * The decode thread; run() polls its interrupt flag between decodeVideo calls.
     */
    private Thread mThreadDecodeProcess = null;
    /**
     * Last format reported by the codec, passed to the listener with each decoded buffer; null
     * until the first INFO_OUTPUT_FORMAT_CHANGED.
     */
    private MediaFormat outputFormat = null;

    private int width;
    private int height;

    /**
     * Microsecond timeout for dequeueInputBuffer after the first input, one frame period derived
     * in the constructor.
     */
    private int inputWaitTime = 0;
    /**
     * True until the first inputDecoderBuffer call, which waits without a timeout for a free input
     * buffer.
     */
    private boolean firstInput = true;

    /**
     * Nanosecond timestamps of the first input and the first decoded output, used once to log the
     * start-up decoding delay; -1 means not yet seen.
     */
    private long firstInputTime = -1;
    private long firstDecodeTime = -1;

    /**
     * Set by configure when a Surface is given; decodeVideo then renders frames instead of passing
     * bytes to the listener.
     */
    private boolean toSurface;

    private OnDecodedDataAvailableListener mDecodedDataAvailableListener = null;

    public VideoDecoderH264(EncodingInfo encodingInfo) {

        // Integer division gives one frame period in microseconds, e.g. 30 fps gives 33333; a
        // frame rate of zero throws ArithmeticException here.
        inputWaitTime = 1000000 / encodingInfo.wFramesPerSec;

        firstInput = true;
        TLog.d(TAG, "[DEVELOP] VideoDecoderH264() inputWaitTime_ : " + inputWaitTime);

        final TMediaCodecInfo mediaCodecInfo = TMediaCodecManager.getInstance().bestDecoderInfo();

        // On lookup or creation failure only a warning is logged and videoDecoder stays null.
        if (mediaCodecInfo != null) {
            try {
                videoDecoder = MediaCodec.createByCodecName(mediaCodecInfo.mMediaCodecInfo.getName());
            } catch (Exception e) {

                TLog.w(TAG, "[DEVELOP] VideoDecoderH264() Failed createByCodecName() H.264 decoder. ");
                e.printStackTrace();
            }
        } else {
            TLog.w(TAG, "[DEVELOP] Not found H.264 decoder.");
        }
    }

    public void setOnDecodedDataAvailableListener(OnDecodedDataAvailableListener mDecodedDataAvailableListener) {
        this.mDecodedDataAvailableListener = mDecodedDataAvailableListener;
    }

    /**
     * Loops until the decode thread is interrupted; an exception from decodeVideo, such as
     * InterruptedException from its sleep, also ends the loop and the thread without logging.
     */
    @Override
    public void run() {
        try {
            TLog.d(TAG, "[DEVELOP] RunnableVideoDecoding::run() start.");
            while (true) {
                if (mThreadDecodeProcess.isInterrupted()) break;
                decodeVideo();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Blocks on dequeueOutputBuffer, then handles one status: refresh the output array, record the
     * new format, or consume a decoded buffer. The do-while repeats only while the returned index
     * is above zero, so status codes and index 0 return to run(), which calls again. When the
     * codec is null, e.g. after release(), it sleeps 1 ms and returns, so run() keeps polling at
     * that pace.
     */
    private void decodeVideo() throws Exception {

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = -1;

        do {
            if (videoDecoder == null) {
                Thread.sleep(1);
                break;
            }
            // A negative timeout waits until a buffer or a status change is available.
            outputBufferIndex = videoDecoder.dequeueOutputBuffer(bufferInfo, -1);

            switch (outputBufferIndex) {
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    mOutputBuffers = videoDecoder.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    outputFormat = videoDecoder.getOutputFormat();

                    TLog.d(TAG, "[DEVELOP] VideoDecoderH264.decode MediaCodec.INFO_OUTPUT_FORMAT_CHANGED " + outputFormat);
                    break;
                default:

                    if (outputBufferIndex >= 0) {
                        // Logged once: the time from first input to first output, converted from
                        // nanoseconds to milliseconds.
                        if (firstDecodeTime < 0) {
                            firstDecodeTime = System.nanoTime();
                            TLog.d(TAG, "[DEVELOP] H.264 decoding delay " + ((firstDecodeTime - firstInputTime) / 1000000d) + "ms.");
                        }

                        if (toSurface == false) {
                            // Position and limit are set to the valid region from bufferInfo so
                            // the listener reads only the decoded bytes.
                            ByteBuffer outputBuffer_ = mOutputBuffers[outputBufferIndex];

                            outputBuffer_.position(bufferInfo.offset);
                            outputBuffer_.limit(bufferInfo.offset + bufferInfo.size);

                            // A buffer with size 0 is released without calling the listener.
                            if (bufferInfo.size != 0) {
                                if (mDecodedDataAvailableListener != null) {
                                    mDecodedDataAvailableListener.onDecodedDataAvailable(outputBuffer_, outputFormat);
                                }
                            }

                            // The listener must finish with the buffer before returning, because
                            // it goes back to the codec here; false means nothing is rendered.
                            videoDecoder.releaseOutputBuffer(outputBufferIndex, false);
                        } else {
                            // Render the decoded frame to the output surface.
                            videoDecoder.releaseOutputBuffer(outputBufferIndex, true);
                        }
                    }
                    break;
            }
        }
        while (outputBufferIndex > 0);
    }


    /**
     * Creates and starts the best encoder with the given parameters, feeds it blank frames and
     * returns a copy of the first output buffer flagged BUFFER_FLAG_CODEC_CONFIG. Returns null
     * when no encoder is found, when any step throws, or when no config buffer appears within the
     * loop limit; the finally block releases the encoder in every case.
     */
    public static ByteBuffer generateCSD(int width, int height, int bitrate, int framerate, int iFrameInterval) {
        MediaCodec videoEncoder = null;
        try {
            final TMediaCodecInfo mediaCodecInfo = TMediaCodecManager.getInstance().bestEncoderInfo();
            if (mediaCodecInfo == null) {
                TLog.w(TAG, "best encoder is not find.");
                return null;
            }

            MediaFormat format = MediaFormat.createVideoFormat(mediaCodecInfo.mMimeType, width, height);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mediaCodecInfo.mColorFormat);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

            TLog.d(TAG, "VideoDecoderH264::generateCSD() format " + format);

            videoEncoder = MediaCodec.createByCodecName(mediaCodecInfo.mMediaCodecInfo.getName());

            videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            videoEncoder.start();

            TLog.d(TAG, "VideoDecoderH264::generateCSD() encoder created. " + videoEncoder);

            int CountOfPresentationTimeUs = 0;

            ByteBuffer csd = null;

            // Blank frame fed to the encoder until it emits its codec config data.
            byte[] mFrameData = null;

            // One 4:2:0 frame takes width*height*1.5 bytes, e.g. 640x480 gives 460800.
            mFrameData = new byte[(int) ((double) width * (double) height * 1.5)];

            ByteBuffer[] inputBuffers = videoEncoder.getInputBuffers();
            ByteBuffer[] outputBuffers = videoEncoder.getOutputBuffers();

            // Each pass queues at most one input and polls output once, both with 10 ms timeouts.
            while (true) {
                int inputBufIndex = videoEncoder.dequeueInputBuffer(10000);

                if (inputBufIndex >= 0) {
                    // Timestamps advance one frame period per pass: at 30 fps, pass 3 gives
                    // 3000000/30 + 132 = 100132 us. The product stays within int because the count
                    // never exceeds 100.
                    long presentationTimeUs = 1000 * 1000 * CountOfPresentationTimeUs / framerate + 132;
                    ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
                    inputBuffer.clear();
                    inputBuffer.put(mFrameData);
                    videoEncoder.queueInputBuffer(inputBufIndex, 0, mFrameData.length, presentationTimeUs, 0);
                } else {
                    // either all in use, or we timed out during initial setup
                }

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int encoderStatus = videoEncoder.dequeueOutputBuffer(info, 10000);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    TLog.d(TAG, "VideoDecoderH264::generateCSD() no output from encoder available");
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not expected for an encoder
                    outputBuffers = videoEncoder.getOutputBuffers();
                    TLog.d(TAG, "VideoDecoderH264::generateCSD() encoder output buffers changed");
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    MediaFormat newFormat = videoEncoder.getOutputFormat();
                    TLog.d(TAG, "VideoDecoderH264::generateCSD() encoder output format changed: " + newFormat);
                } else if (encoderStatus < 0) {
                    TLog.e(TAG, "VideoDecoderH264::generateCSD() unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                } else { // encoderStatus >= 0
                    ByteBuffer encodedData = outputBuffers[encoderStatus];

                    if (encodedData == null) {
                        TLog.e(TAG, "VideoDecoderH264::generateCSD() encoderOutputBuffer " + encoderStatus + " was null");
                    }
                    // Adjust the ByteBuffer values to match BufferInfo

                    encodedData.position(info.offset);
                    encodedData.limit(info.offset + info.size);
                    // The bytes are copied out so the returned buffer stays valid after the
                    // encoder is stopped and released.
                    byte[] ba = new byte[info.size];
                    encodedData.get(ba);

                    encodedData.position(info.offset);


                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // The codec config data is the CSD we are looking for.
                        csd = ByteBuffer.wrap(ba);
                        break;
                    } else {
                        // Non-config output is handed back so the encoder's buffers keep cycling.
                        videoEncoder.releaseOutputBuffer(encoderStatus, false);
                    }
                }
                // The counter also bounds the loop: after 101 passes without config data the loop
                // ends and csd is still null.
                CountOfPresentationTimeUs++;
                if (CountOfPresentationTimeUs > 100) {

                    break;
                }
            }
            videoEncoder.stop();

            return csd;
        } catch (Exception e) {
            return null;
        } finally {
            if (videoEncoder != null) {
                videoEncoder.release();
            }
        }
    }

    /**
     * Must run before start() and inputDecoderBuffer(), since it configures and starts the codec
     * and fetches the buffer arrays they index. The mime type comes from a fresh bestDecoderInfo
     * lookup; if that returns null nothing is configured. A non-null csd is set as csd-0 in the
     * format, and a non-null Surface makes decoded frames render there rather than reach the
     * listener.
     */
    public void configure(int width, int height, Surface surface, ByteBuffer csd, EncodingInfo encodingInfo) {

        this.width = width;
        this.height = height;
        // Recorded here so decodeVideo picks the output path that matches how the codec was
        // configured.
        this.toSurface = surface != null;

        TMediaCodecInfo mediaCodecInfo = TMediaCodecManager.getInstance().bestDecoderInfo();

        if (mediaCodecInfo != null) {
            MediaFormat format = MediaFormat.createVideoFormat(mediaCodecInfo.mMimeType, this.width, this.height);

            // when set csd-0, drop first frames.
            if (csd != null) {
                format.setByteBuffer("csd-0", csd);
            } else {
                TLog.d(TAG, "[DEVELOP] configure() csd is null");
            }

            TLog.d(TAG, "[DEVELOP] configure() set output surface = " + surface);
            videoDecoder.configure(format, surface, null, 0);
            TLog.d(TAG, "[DEVELOP] configure() start");
            videoDecoder.start();
            mInputBuffers = videoDecoder.getInputBuffers();
            mOutputBuffers = videoDecoder.getOutputBuffers();

            TLog.d(TAG, "[DEVELOP] configure() H.264 decoder created. " + format + " / i : " + mInputBuffers.length + " / o : " + mOutputBuffers.length + (surface == null ? " , surface is null" : ""));
        }
    }

    public void start() {
        TLog.d(TAG, "[DEVELOP] start()");

        mThreadDecodeProcess = Main.clearThread(mThreadDecodeProcess);
        // The field is assigned before the thread starts, so run() can read its interrupt flag
        // from the first iteration.
        mThreadDecodeProcess = new Thread(this);
        mThreadDecodeProcess.start();
    }

    /**
     * Garbage collection also triggers release(); super.finalize() runs in the finally block
     * whatever release does.
     */
    @Override
    protected void finalize() {
        try {
            TLog.d(TAG, "video decoder release");

            release();
        } finally {

            try {
                super.finalize();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the decode thread before stopping the codec, then releases and nulls it; a second call
     * finds the codec null and skips it. Exceptions are logged, not thrown.
     */
    public void release() {
        try {
            mThreadDecodeProcess = Main.clearThread(mThreadDecodeProcess);

            if (videoDecoder != null) {
                videoDecoder.stop();
                videoDecoder.release();
                videoDecoder = null;
                TLog.i(TAG, "[DEVELOP] VideoDecoderH264 release.");
            }
        } catch (Exception e) {
            TLog.d(TAG, "Video decoder release failed.", e);
        }
    }

    /**
     * @return true if the data was queued, or if no input buffer was free and {@code clear} is false
     */
    public boolean inputDecoderBuffer(byte[] buffer, long nalLength, boolean clear) {

        // Only the first call records the time, which decodeVideo uses for its one-time delay log.
        if (firstInputTime < 0) {
            firstInputTime = System.nanoTime();
        }

        // The first call blocks until an input buffer frees; later calls wait one frame period
        // (inputWaitTime microseconds, e.g. 33333 at 30 fps) and then give up.
        long dequeueWaitTime = firstInput ? -1 : inputWaitTime;
        int inputBufferIndex_ = 0;
        inputBufferIndex_ = videoDecoder.dequeueInputBuffer(dequeueWaitTime);

        boolean inputSuccess = false;
        if (inputBufferIndex_ >= 0) {
            ByteBuffer inBuffer = mInputBuffers[inputBufferIndex_];
            inBuffer.clear();
            inBuffer.put(buffer);
            // The whole array is copied, but only nalLength bytes are queued, with presentation
            // time 0 and no flags.
            videoDecoder.queueInputBuffer(inputBufferIndex_, 0, (int) nalLength, 0, 0);

            inputSuccess = true;
        } else {
            TLog.d(TAG, "VideoDecoderH264.decode input buffer not avaliable. " + inputBufferIndex_);

            if (clear) {
                inputSuccess = false;
            } else {
                inputSuccess = true;
            }
        }

        // Cleared even when no buffer was obtained, so only the very first call waits without
        // limit.
        firstInput = false;
        return inputSuccess;
    }

    /**
     * Only width and height decide the result; frameRate, bitrate and iFrameInterval are accepted
     * but not compared.
     */
    public boolean checkEqual(int width, int height, int frameRate, int bitrate, int iFrameInterval) {
        if (width != this.width || height != this.height) {
            return false;
        }
        return true;
    }

    /**
     * Called on the decode thread with the buffer's position and limit framing the decoded bytes,
     * plus the latest output format, which is null if none has been reported yet.
     */
    public interface OnDecodedDataAvailableListener {
        void onDecodedDataAvailable(ByteBuffer decodedData, MediaFormat mediaFormat);
    }
}
