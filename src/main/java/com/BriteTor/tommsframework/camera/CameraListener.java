/*
 * Receives captured frames for encoding, and clears frames queued for it.
 */
package com.BriteTor.tommsframework.camera;

public interface CameraListener {

    void inputCaptureIntoEncoder(CaptureVideoItem item);

    void clearCaptureQueue();
}
