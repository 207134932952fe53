/*
 * Holds network and device statistics plus video capture counters, with every method synchronized
 * on the instance so each call reads or writes under one lock. Per-channel packet and byte counts,
 * CPU, memory and fps are replaced in one step through set. Capture counts build up frame by frame
 * through addCaptureVideoStatInfo, and makeCaptureStat rolls them into per-period and running
 * totals. clone copies everything through set(StatInfo), and toString renders the current values
 * as a five-line text block.
 */
package com.BriteTor.tommsframework.data;

public class StatInfo {
    /**
     * Five counters per channel, repeated for DTS, Audio and CSS: packets and bytes received,
     * packets and bytes sent, and packets waiting in queue.
     */
    private long recvPakcetsDTS_ = 0l;
    private long recvBytesDTS_ = 0l;
    private long sendPacketsDTS_ = 0l;
    private long sendBytesDTS_ = 0l;
    private long packetsInQueueDTS_ = 0l;

    private long recvPakcetsAudio_ = 0l;
    private long recvBytesAudio_ = 0l;
    private long sendPacketsAudio_ = 0l;
    private long sendBytesAudio_ = 0l;
    private long packetsInQueueAudio_ = 0l;

    private long recvPakcetsCSS_ = 0l;
    private long recvBytesCSS_ = 0l;
    private long sendPacketsCSS_ = 0l;
    private long sendBytesCSS_ = 0l;
    private long packetsInQueueCSS_ = 0l;

    private float cpuUsage_ = 0.0f;
    private float useMemory_ = 0.0f;
    private int fps_ = 0;

    /**
     * Capture counters come in three tiers. The bare fields accumulate the current period, PER
     * holds the last closed period, and Sum holds the total of all closed periods; only
     * makeCaptureStat moves values between tiers.
     */
    private int captureFrameCountSum_ = 0;
    private int captureKeyFrameCountSum_ = 0;
    private long captureFrameBytesSum_ = 0;
    private int captureFrameCountPER_ = 0;
    private int captureKeyFrameCountPER_ = 0;
    private long captureFrameBytesPER_ = 0;
    private int captureFrameCount_ = 0;
    private int captureKeyFrameCount_ = 0;
    private long captureFrameBytes_ = 0;

    public synchronized long recvPakcetsDTS() {
        return recvPakcetsDTS_;
    }

    public synchronized long recvBytesDTS() {
        return recvBytesDTS_;
    }

    public synchronized long sendPacketsDTS() {
        return sendPacketsDTS_;
    }

    public synchronized long sendBytesDTS() {
        return sendBytesDTS_;
    }

    public synchronized long packetsInQueueDTS() {
        return packetsInQueueDTS_;
    }

    public synchronized long recvPakcetsAudio() {
        return recvPakcetsAudio_;
    }

    public synchronized long recvBytesAudio() {
        return recvBytesAudio_;
    }

    public synchronized long sendPacketsAudio() {
        return sendPacketsAudio_;
    }

    public synchronized long sendBytesAudio() {
        return sendBytesAudio_;
    }

    public synchronized long packetsInQueueAudio() {
        return packetsInQueueAudio_;
    }

    public synchronized long recvPakcetsCSS() {
        return recvPakcetsCSS_;
    }

    public synchronized long recvBytesCSS() {
        return recvBytesCSS_;
    }

    public synchronized long sendPacketsCSS() {
        return sendPacketsCSS_;
    }

    public synchronized long sendBytesCSS() {
        return sendBytesCSS_;
    }

    public synchronized long packetsInQueueCSS() {
        return packetsInQueueCSS_;
    }

    public synchronized float cpuUsage() {
        return cpuUsage_;
    }

    public synchronized float useMemory() {
        return useMemory_;
    }

    public synchronized int fps() {
        return fps_;
    }

    public synchronized int captureFrameCountSum() {
        return captureFrameCountSum_;
    }

    public synchronized int captureKeyFrameCountSum() {
        return captureKeyFrameCountSum_;
    }

    public synchronized long captureFrameBytesSum() {
        return captureFrameBytesSum_;
    }

    public synchronized int captureFrameCountPER() {
        return captureFrameCountPER_;
    }

    public synchronized int captureKeyFrameCountPER() {
        return captureKeyFrameCountPER_;
    }

    public synchronized long captureFrameBytesPER() {
        return captureFrameBytesPER_;
    }

    public synchronized int captureFrameCount() {
        return captureFrameCount_;
    }

    public synchronized int captureKeyFrameCount() {
        return captureKeyFrameCount_;
    }

    public synchronized long captureFrameBytes() {
        return captureFrameBytes_;
    }

    @Override
    public synchronized String toString() {
        StringBuilder builder = new StringBuilder();
        // Byte counts are divided by 128, which equals multiplying by 8 and dividing by 1024, so
        // 256000 bytes prints as 2000k; integer division drops the remainder.
        builder.append("DTS {r : " + (recvBytesDTS_ / 128) + "k (" + recvPakcetsDTS_ + "), s : " + (sendBytesDTS_ / 128) + "k (" + sendPacketsDTS_ + ") " + packetsInQueueDTS_ + "}");
        builder.append('\n');
        builder.append("Audio {r : " + (recvBytesAudio_ / 128) + "k (" + recvPakcetsAudio_ + "), s : " + (sendBytesAudio_ / 128) + "k (" + sendPacketsAudio_ + ") " + packetsInQueueAudio_ + "}");
        builder.append('\n');
        builder.append("CSS {r : " + (recvBytesCSS_ / 128) + "k (" + recvPakcetsCSS_ + "), s : " + (sendBytesCSS_ / 128) + "k (" + sendPacketsCSS_ + ") " + packetsInQueueCSS_ + "}");
        builder.append('\n');
        // The int casts truncate, so a CPU reading of 45.9 prints as 45%.
        builder.append("CPU : " + (int) cpuUsage_ + "%, MEM : " + (int) useMemory_ + "%, fps : " + fps_);
        builder.append('\n');
        // Only the last closed period (PER) is shown, so on a fresh instance these values stay
        // zero until makeCaptureStat has run at least once.
        builder.append("Encoding Info : " + (captureFrameBytesPER_ / 128) + "k, "+captureFrameCountPER_+"fr (key : "+captureKeyFrameCountPER_+"fr)");

        return builder.toString();
    }

    /**
     * Replaces the channel, CPU, memory and fps values in one locked step; the capture counters of
     * all three tiers are left as they are.
     */
    public synchronized void set(long recvPakcetsDTS, long recvBytesDTS,
                                 long sendPacketsDTS, long sendBytesDTS,
                                 long packetsInQueueDTS,
                                 long recvPakcetsAudio, long recvBytesAudio,
                                 long sendPacketsAudio, long sendBytesAudio,
                                 long packetsInQueueAudio,
                                 long recvPakcetsCSS, long recvBytesCSS,
                                 long sendPacketsCSS, long sendBytesCSS,
                                 long packetsInQueueCSS,
                                 float cpuUsage, float useMemory,
                                 int fps) {
        recvPakcetsDTS_ = recvPakcetsDTS;
        recvBytesDTS_ = recvBytesDTS;
        sendPacketsDTS_ = sendPacketsDTS;
        sendBytesDTS_ = sendBytesDTS;
        packetsInQueueDTS_ = packetsInQueueDTS;

        recvPakcetsAudio_ = recvPakcetsAudio;
        recvBytesAudio_ = recvBytesAudio;
        sendPacketsAudio_ = sendPacketsAudio;
        sendBytesAudio_ = sendBytesAudio;
        packetsInQueueAudio_ = packetsInQueueAudio;

        recvPakcetsCSS_ = recvPakcetsCSS;
        recvBytesCSS_ = recvBytesCSS;
        sendPacketsCSS_ = sendPacketsCSS;
        sendBytesCSS_ = sendBytesCSS;
        packetsInQueueCSS_ = packetsInQueueCSS;

        cpuUsage_ = cpuUsage;
        useMemory_ = useMemory;
        fps_ = fps;
    }

    /**
     * Copies every field from info, including all capture tiers, by calling its getters. Each
     * getter takes info's own lock, so the values are read one at a time rather than as one
     * snapshot of info.
     */
    public synchronized void set(StatInfo info) {
        recvPakcetsDTS_ = info.recvPakcetsDTS();
        recvBytesDTS_ = info.recvBytesDTS();
        sendPacketsDTS_ = info.sendPacketsDTS();
        sendBytesDTS_ = info.sendBytesDTS();
        packetsInQueueDTS_ = info.packetsInQueueDTS();

        recvPakcetsAudio_ = info.recvPakcetsAudio();
        recvBytesAudio_ = info.recvBytesAudio();
        sendPacketsAudio_ = info.sendPacketsAudio();
        sendBytesAudio_ = info.sendBytesAudio();
        packetsInQueueAudio_ = info.packetsInQueueAudio();

        recvPakcetsCSS_ = info.recvPakcetsCSS();
        recvBytesCSS_ = info.recvBytesCSS();
        sendPacketsCSS_ = info.sendPacketsCSS();
        sendBytesCSS_ = info.sendBytesCSS();
        packetsInQueueCSS_ = info.packetsInQueueCSS();

        cpuUsage_ = info.cpuUsage();
        useMemory_ = info.useMemory();
        fps_ = info.fps();

        captureFrameCountSum_ = info.captureFrameCountSum();
        captureFrameBytesSum_ = info.captureFrameBytesSum();
        captureKeyFrameCountSum_ = info.captureKeyFrameCountSum();

        captureFrameCountPER_ = info.captureFrameCountPER();
        captureFrameBytesPER_ = info.captureFrameBytesPER();
        captureKeyFrameCountPER_ = info.captureKeyFrameCountPER();

        captureFrameCount_ = info.captureFrameCount();
        captureFrameBytes_ = info.captureFrameBytes();
        captureKeyFrameCount_ = info.captureKeyFrameCount();
    }

    @Override
    public synchronized StatInfo clone() {
        // Builds a fresh instance and fills it through set(StatInfo), so the copy holds the same
        // values as this one, capture tiers included. All fields are primitives, so later changes
        // to either object do not affect the other.
        StatInfo info = new StatInfo();
        info.set(this);

        return info;
    }

    /**
     * Adds one captured frame to the current-period counters; call it once per frame, before the
     * makeCaptureStat that closes the period.
     */
    public synchronized void addCaptureVideoStatInfo(int frameBytes, boolean keyFrame) {
        ++captureFrameCount_;
        captureFrameBytes_ += frameBytes;
        if (keyFrame) {
            ++captureKeyFrameCount_;
        }
    }

    /**
     * Closes the current period: for each of frame count, bytes and key-frame count, the current
     * value becomes PER, is added to Sum, then is reset to 0. Example: three frames of 1000 bytes
     * with one key frame give PER 3 frames, 3000 bytes and 1 key, the Sums grow by the same
     * amounts, and the current counters start again from 0.
     */
    public synchronized void makeCaptureStat() {
        captureFrameCountPER_ = captureFrameCount_;
        // Sum must add PER after PER is assigned and before the current field is zeroed, or the
        // period would be counted as 0.
        captureFrameCountSum_ += captureFrameCountPER_;
        captureFrameCount_ = 0;
        captureFrameBytesPER_ = captureFrameBytes_;
        captureFrameBytesSum_ += captureFrameBytesPER_;
        captureFrameBytes_ = 0;
        captureKeyFrameCountPER_ = captureKeyFrameCount_;
        captureKeyFrameCountSum_ += captureKeyFrameCountPER_;
        captureKeyFrameCount_ = 0;
    }
}
