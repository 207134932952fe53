/*
 * Single-method callback signalled when the first key frame is received.
 */
package com.BriteTor.tommsframework.MediaCodec.video.decoder;

public interface VideoFirstKeyFrameListener {

    public void onFirstKeyFrameReceive();
}
