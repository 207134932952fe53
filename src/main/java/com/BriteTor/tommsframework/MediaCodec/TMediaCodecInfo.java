/*
 * Bundles a platform codec with the MIME type and color settings chosen for it, plus an optional
 * encoder format object. The four constructors fill different subsets of fields, and fields a
 * constructor skips stay 0 or null. isPlanar and describe read the stored color format. describe
 * also needs a non-null MediaCodecInfo because it calls getName on it.
 */
package com.BriteTor.tommsframework.MediaCodec;

import android.media.MediaCodecInfo;

import com.BriteTor.tommsframework.MediaCodec.video.encoder.FormatVideoEncoder;

public class TMediaCodecInfo {
    private static final String TAG = "Ta.MediaCodec";

    /**
     * Distinct int tags 1 to 4; nothing in this class compares against them.
     */
    public static final int I420 = 1;
    public static final int YV12 = 2;
    public static final int NV12 = 3;
    public static final int NV21 = 4;

    public MediaCodecInfo mMediaCodecInfo;
    public String mMimeType;
    public int mColorFormat;
    public int mMSColorFormat;
    /**
     * Private and read only by describe, which prints it as a raw number.
     */
    private int pixelFormat_;

    public FormatVideoEncoder mFormatVideoEncoder;

    public TMediaCodecInfo(MediaCodecInfo mediaCodecInfo, String mimeType, int pixelFormat){
        mMediaCodecInfo = mediaCodecInfo;
        mMimeType = mimeType;
        pixelFormat_ = pixelFormat;
    }

    public TMediaCodecInfo(MediaCodecInfo mediaCodecInfo, String mimeType, int colorFormat, int pixelFormat){
        mMediaCodecInfo = mediaCodecInfo;
        mMimeType = mimeType;
        mColorFormat = colorFormat;
        pixelFormat_ = pixelFormat;
    }

    public TMediaCodecInfo(MediaCodecInfo mediaCodecInfo, String mimeType, int colorFormat, int msColorFormat, int pixelFormat){
        mMediaCodecInfo = mediaCodecInfo;
        mMimeType = mimeType;
        mColorFormat = colorFormat;
        mMSColorFormat = msColorFormat;
        pixelFormat_ = pixelFormat;
    }

    public TMediaCodecInfo(MediaCodecInfo mediaCodecInfo, String mimeType, int colorFormat, int pixelFormat, FormatVideoEncoder formatVideoEncoder){
        mMediaCodecInfo = mediaCodecInfo;
        mMimeType = mimeType;
        mColorFormat = colorFormat;
        pixelFormat_ = pixelFormat;
        mFormatVideoEncoder = formatVideoEncoder;
    }

    /**
     * True only for the two planar YUV 4:2:0 constants. After the first constructor mColorFormat
     * is 0, so this returns false.
     */
    public boolean isPlanar() {
        return mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                || mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
    }

    /**
     * With mColorFormat left at 0, the color part reads "not found(0) (0)".
     */
    public String describe() {
        String type = mMimeType;
        String name = mMediaCodecInfo.getName();
        String color = CodecCapabilitiesReader.colorFormatToString(mColorFormat);
        String format = " pixelFormat : " + pixelFormat_;

        return " MIME Type : " + type + " Codec Name : " + name
                + " Color Format : " + color + format;
    }
}
