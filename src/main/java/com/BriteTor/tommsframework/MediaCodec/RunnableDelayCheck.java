/*
 * Polls the audio and video playback times a data source reports, on its own thread, and logs when
 * audio stops arriving or when the two drift more than a second apart. setDataSourceListener must
 * be called before the thread starts. run then calls doDelayCheck about every 100 ms until the
 * source reports playback stopped or the thread is interrupted. checkCount, lastAudio and
 * lastVideo persist between ticks, and setMpsVideoReceiveStatus helps pick which check runs.
 */
package com.BriteTor.tommsframework.MediaCodec;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.TLog;

public class RunnableDelayCheck implements Runnable {
    final static String TAG = "RunnableDelayCheck";
    private IDecodingDataSource dataSource;

    private int checkCount = 0;
    private long lastAudio = 0;
    private long lastVideo = 0;
    private boolean mpsVideoReceiveStatus = false;

    /**
     * Returns this so the source can be set inline when the Runnable is built.
     */
    public RunnableDelayCheck setDataSourceListener(IDecodingDataSource dataSource) {
        this.dataSource = dataSource;

        return this;
    }

    public void setMpsVideoReceiveStatus(boolean value) {
        mpsVideoReceiveStatus = value;
    }

    /**
     * A null source, or an interrupt during sleep, throws out of the loop. The empty catch
     * swallows it, so either case ends the thread quietly with only the stop line logged.
     */
    @Override
    public void run() {
        try {
            TLog.d(TAG, "## V/A delay check thread start.");

            while(dataSource.isVideoAudioPlayRunning() && !Thread.currentThread().isInterrupted()) {
                Thread.sleep(100);

                doDelayCheck();
            }
        }
        catch (Exception ex) {
        }

        TLog.d(TAG, "## V/A delay check thread stop.");
    }

    /**
     * Each call counts one tick of about 100 ms. With video excluded it watches only the audio
     * time; otherwise every 10 ticks it takes audio minus video. For example, A=5000 and V=3500
     * gives 1500, which is logged as video lagging but is below 2000, so lastVideo is left
     * unchanged.
     */
    private void doDelayCheck() {
        try {
            checkCount++;
            if (dataSource.isPausedVideoDecoding() || !mpsVideoReceiveStatus || Main.getInstance().mSessionInfo.audioOnly) { // 영상 제외
                // A changed audio time ends a silence; the gap is logged only if it lasted at
                // least 10 ticks.
                if (lastAudio != dataSource.getLastAudioTime()) {
                    if (checkCount >= 10)
                        TLog.d(TAG, "## 음성 프레임이 수신되고 있지 않았음. (다시 수신되기 시작함) [" + (checkCount * 100) + " ms]");

                    checkCount = 0;
                    lastAudio = dataSource.getLastAudioTime();
                }
                else {
                    // While the audio time stays unchanged, a reminder is logged every 50 ticks,
                    // about 5 seconds.
                    if (checkCount % 50 == 0)
                        TLog.d(TAG, "## 음성 프레임이 수신되고 있지 않음. [" + (checkCount * 100) + " ms]");
                }
            }
            else {
                if (checkCount >= 10) {
                    checkCount = 0;
                    long delay = dataSource.getLastAudioTime() - dataSource.getLastVideoTime();
                    if (Math.abs(delay) > 1000) // 감시 간격 이하 지연 시간은 무시함
                    {
                        TLog.d(TAG, "## " + (delay > 0 ? "영상" : "음성") + " 프레임이 지연 수신되고 있음. [지연 : " + delay + ", A : " + dataSource.getLastAudioTime() + ", V : " + dataSource.getLastVideoTime() + "] mLastAudio: " + lastAudio + " mLastVideo: " + lastVideo);

                        if (delay > 0) {
                            if (delay >= 2000) {
                                if (lastVideo != dataSource.getLastVideoTime()) {
                                    lastVideo = dataSource.getLastVideoTime();
                                }
                            }
                        } else {
                            if (lastAudio != dataSource.getLastAudioTime()) {
                                lastAudio = dataSource.getLastAudioTime();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            TLog.e(TAG, "## V/A delay check thread catch exception.", ex);
        }
    }
}
