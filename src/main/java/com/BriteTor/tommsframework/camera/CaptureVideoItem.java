/*
 * Holds one captured frame together with the metadata the encoder needs: size, fps in whole frames
 * per second, pixel format, rotation in degrees, camera facing and mirror setting. Every value is
 * set once in the constructor and only read afterwards.
 */
package com.BriteTor.tommsframework.camera;

public class CaptureVideoItem {

    private byte[] data_;
    private long time_;
    private int width_;
    private int height_;
    private int fps_;
    private int imageFormat_;
    private int rotation_;
    private boolean isFront_;
    private boolean mEnableMirror;

    public CaptureVideoItem(byte[] data, long capturedTime, int width, int height, int fps, int imageFormat, int rotation, boolean fIsFront, boolean fEnableMirror) {
        data_ = data;
        time_ = capturedTime;
        width_ = width;
        height_ = height;
        fps_ = fps;
        imageFormat_ = imageFormat;
        rotation_ = rotation;
        isFront_ = fIsFront;
        mEnableMirror = fEnableMirror;
    }

    /**
     * Returns the array passed in, not a copy; from CameraCapture, that is the camera's filled
     * preview buffer.
     */
    public byte[] data() {
        return data_;
    }

    public long time() {
        return time_;
    }

    public int width() { return width_; }

    public int height() { return height_; }

    public int fps() { return fps_; }

    public int imageFormat() { return imageFormat_; }

    public int rotation() { return rotation_; }

    public boolean isFront() { return isFront_; }

    public boolean enableMirror() { return mEnableMirror; }
}
