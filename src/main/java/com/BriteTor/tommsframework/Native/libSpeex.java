/*
 * Forwards three calls to native functions in a library loaded as "Speex": an init taking frame
 * size, sampling rate and filter length; a capture taking an input and an echo array and returning
 * the native result; and a close.
 */
package com.BriteTor.tommsframework.Native;

public class libSpeex {

    public void SpeexAECInit(int frame_size, int sampling_rate, int filter_length) {
        JNISpeexAECInit(frame_size, sampling_rate, filter_length);
    }

    public short[] SpeexAECCapture(short[] input, short[] echo) {
        return JNISpeexAECCapture(input, echo);
    }

    public void SpeexAECClose() {
        JNISpeexAECClose();
    }

    private native void JNISpeexAECInit(int frame_size, int sampling_rate, int filter_length);

    private native short[] JNISpeexAECCapture(short[] input, short[] echo);

    private native void JNISpeexAECClose();

    static {
        System.loadLibrary("Speex");
    }
}
