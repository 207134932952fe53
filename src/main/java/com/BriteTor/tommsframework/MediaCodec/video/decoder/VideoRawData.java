package com.BriteTor.tommsframework.MediaCodec.video.decoder;

/**
 * A frame as plain concatenated NAL bytes, with no per-NAL index.
 */
public class VideoRawData {
    // 키프레임 여부
    public boolean isKeyFrame = false;

    // video frame 의 width
    public int width = 0;

    // video frame 의 height
    public int height = 0;
    /**
     * Equals buffer.length when filled by the assembler.
     */
    public long bufferSize = 0;

    // frame 데이타
    public byte[] buffer = null;

    // frame 의 time info
    public long mediaTime = 0;
}
