package com.BriteTor.tommsframework.MediaCodec;

/**
 * Supplies playback timestamps and state to RunnableDelayCheck, which polls them from its own
 * thread.
 */
public interface IDecodingDataSource {
    // 최근 오디오 재생 시간
    long getLastAudioTime();

    // 최근 비디오 재생 시간
    long getLastVideoTime();
    // 최근 비디오 재생 시간
    void setLastVideoTime(long value);
    // 최근 오디오 재생 시간
    void setLastAudioTime(long value);

    // 비디오/오디오 재생 타이머(쓰레드) 동작 여부
    boolean isVideoAudioPlayRunning();

    // 비디오 디코더 일시중지 상태인지 여부
    boolean isPausedVideoDecoding();
    // 오디오 디코더 일시중지 상태인지 여부
    boolean isPausedAudioDecoding();
    // 음성이 재생되지 않는 상태인지 여부
    boolean isNoUserVoicePlayback();
}
