/*
 * Callback that receives a frame of data as a ByteBuffer.
 */
package com.BriteTor.tommsframework.UVCCamera;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    public void onFrame(ByteBuffer frame);
}
