/*
 * Mutable holder of five public short fields, each capped at 32767.
 */
package com.BriteTor.tommsframework.MediaCodec;

public class EncodingInfo {
    public short wFramesPerSec;
    public short wWidth;
    public short wHeight;
    public short wKeyFrame;
    public short wBitRate;
}
