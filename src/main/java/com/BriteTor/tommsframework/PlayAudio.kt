/*
 * Streams 16-bit PCM chunks to an AudioTrack that AudioController creates and holds under the from
 * key. The constructor creates the track, starts a playback thread and derives a write block size
 * from the minimum buffer size. push queues chunks, optionally holding back long runs of silence,
 * and the thread drains the queue in fixed-size blocks written to the track. close interrupts the
 * thread, then stops, releases and removes the track.
 */
package com.BriteTor.tommsframework

import android.media.AudioFormat
import android.media.AudioTrack
import android.util.Log
import java.util.ArrayDeque
import java.util.Arrays
import java.util.concurrent.ArrayBlockingQueue
import kotlin.math.abs

/**
 * 트랙에 음악 녹음하듯 사용자가 데이터를 넣어주면 그것을 재생하는 구조기때문에 Streaming 환경에 적합하다.
 */
class PlayAudio(val from: Int,
                val sampleRate: Int,
                val channels: Int,
                val bitrate: Int,
                private var enableSilentSampleCheck: Boolean = false) {
    private val kBitRate = 2
    private val kSilentQueueSize = 3

    private val lockQueueAudio = Object()
    /**
     * Chunks waiting for the playback thread; push trims it to 50 entries whenever it passes 100,
     * below the capacity of 200.
     */
    private val queueAudio = ArrayBlockingQueue<ShortArray>(200)
    /**
     * Holds at most kSilentQueueSize of the latest chunks from a long silent run; they are moved
     * to queueAudio ahead of the next non-silent chunk.
     */
    private val queueSilent = ArrayDeque<ShortArray>(kSilentQueueSize + 1)

    private var volume = 0f
    private var silentAudioContinueCount = 0

    private var threadAudioPlaying: Thread? = null

    /**
     * Looked up from AudioController on every access, so it reflects whatever AudioController
     * currently holds for from.
     */
    private val audioTrack: AudioTrack?
        get() {
            return AudioController.getTrack(from)
        }

    private var audioTrackBufferSize = 0 // uShort 단위
    private var audioTrackBufferTime = 0 // ms 단위

    /**
     * 생성과 동시에 스레드가 만들어지고 재생 수행된다.
     */
    init {
        try {
            volume = if (TConfig.getInstance().outputMute()) 0f else TConfig.getInstance().outputGain()
            silentAudioContinueCount = 0

            val channelConfig =
                if (channels == 2) AudioFormat.CHANNEL_OUT_STEREO else AudioFormat.CHANNEL_OUT_MONO
            val minBufferSize =
                AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT)
            AudioController.createAudioTrack(
                AudioFormat.ENCODING_PCM_16BIT,
                sampleRate,
                minBufferSize,
                volume,
                channelConfig,
                from)

            // 스레드 시작
            if (threadAudioPlaying == null) {
                threadAudioPlaying = HBThread("AUD.PLAY", RunnableAudioPlaying())
                threadAudioPlaying!!.start()
            }

            // Shorts per write block: bytes divided by bytes per sample, then by kBitRate; e.g.
            // minBufferSize 3840 with bitrate 16 gives 3840 / 2 / 2 = 960.
            audioTrackBufferSize = (minBufferSize / (bitrate / 8f) / kBitRate).toInt()
            // Playback time of that block in ms; e.g. 3840 bytes at 48000 Hz mono 16-bit gives
            // 3840 / 96000 / 2 * 1000 = 20.
            audioTrackBufferTime = (minBufferSize / (sampleRate.toFloat() * channels * (bitrate / 8)) / kBitRate * 1000).toInt()
        } catch (e: Exception) {
            Log.e("PlayAudio", "InitAudio Error : " + e.message)
        }
    }

    fun finalize() {
        close()
    }

    fun close() {
        // 스레드 정지
        if (threadAudioPlaying != null) {
            // Interrupting ends a blocking take(); the runnable clears its isRunning flag on the
            // interrupt, so its loop stops calling doPlaying.
            threadAudioPlaying!!.interrupt()
            threadAudioPlaying = null
        }
        if (audioTrack == null) return
        // 트랙을 중지
        audioTrack?.pause()
        audioTrack?.flush()
        audioTrack?.stop()
        audioTrack?.release()

        AudioController.remove(from)
    }

    /**
     * A chunk counts as silent when fewer than 6 samples exceed magnitude 50; 5 such samples still
     * count as silent, 6 do not.
     */
    private fun isSilent(sample: ShortArray): Boolean {
        var cutoff = 0
        for (i in sample) {
            if (abs(i.toInt()) > 50) {
                cutoff++
            }
        }
        return cutoff < 6
    }

    fun push(sample: ShortArray?) {
        if (sample == null) return
        if (threadAudioPlaying == null) return
        synchronized(lockQueueAudio) {
            // With the check on, the first 8 consecutive silent chunks are still queued for
            // playback; from the 9th on they are parked in queueSilent instead.
            if (enableSilentSampleCheck) {
                // 묵음 체크
                if (isSilent(sample)) {
                    silentAudioContinueCount++
                } else {
                    silentAudioContinueCount = 0
                    // Sound has resumed: the parked silent chunks go out first, oldest first, so
                    // they precede this chunk.
                    while (queueSilent.isNotEmpty()) {
                        val ss = queueSilent.poll()
                        ss?.let { queueAudio.add(it) }
                    }
                }

                // Silent 상태가 오래 유지된 경우, 쌓이지 않게 일부 제거한다.
                val kMaxSilentContinueCount = 8
                if (silentAudioContinueCount > kMaxSilentContinueCount) {
                    queueSilent.add(sample)


                    // kSilentQueueSize 개를 넘지 않게 제거
                    while (true) {
                        if (queueSilent.size > kSilentQueueSize)
                            queueSilent.poll()
                        else
                            break
                    }
                } else {
                    queueAudio.add(sample)
                }

                if (silentAudioContinueCount > 10000) {
                    silentAudioContinueCount = 10000
                }

            } else {
                queueAudio.add(sample)
            }

            // 처리가 너무 느리면 버린다.
            if (queueAudio.size > 100) {
                while (queueAudio.size > 50) {
                    queueAudio.poll()
                }
            }
        }
    }

    fun setVolume(volume: Float) {
        Log.d("PlayAudio", "SPEAKER TEST PlayAudio setVolume : ${this.volume} -> $volume")
        this.volume = volume
        if (audioTrack == null) return
        if (audioTrack!!.setVolume(this.volume) != AudioTrack.SUCCESS) {
            Log.e("PlayAudio", "## setVolume fail.")
        }
    }

    /**
     * Restarting the count lets the next 8 silent chunks play again; parked silent chunks are
     * discarded.
     */
    fun resetSilentAudioCount() {
        if (enableSilentSampleCheck) {
            silentAudioContinueCount = 0
            queueSilent.clear()
        }
    }

    inner class RunnableAudioPlaying : Runnable {
        private var isRunning = false
        /**
         * Chunk taken from the queue but not yet fully written; together with curReadOffset it
         * carries leftover samples into the next doPlaying call.
         */
        private var curBuffer: ShortArray? = null
        private var curReadOffset = 0

        @Throws(InterruptedException::class)
        private fun doPlaying() {
            // Fills one block of expectedCount shorts from as many queued chunks as needed and
            // writes it in one call; e.g. with 960 and 640-short chunks, one call copies all of
            // chunk A and 320 of B, and the next starts at B's offset 320.
            val expectedCount = audioTrackBufferSize
            // 한번에 처리를 위해 audioTrackBufferSize 가 아닌 지금 정해진 값을 사용(audioTrackBufferSize 는 변경될수 있음)
            val sample = ShortArray(expectedCount)
            var loadedOffset = 0
            while (true) {
                // 큐에서 읽어오기
                if (curBuffer == null) {
                    // Blocks until a chunk arrives; an interrupt from close makes it throw
                    // InterruptedException, which ends run.
                    curBuffer = queueAudio.take()
                    curReadOffset = 0
                }
                if (curBuffer == null) return
                val remainedCount = audioTrackBufferSize - loadedOffset
                if (curBuffer!!.size - curReadOffset >= remainedCount) {
                    System.arraycopy(curBuffer!!, curReadOffset, sample, loadedOffset, remainedCount)
                    curReadOffset += remainedCount
                    if (curReadOffset == curBuffer!!.size) curBuffer = null

                    // audioTrackBufferSize 값 변경 대응
                    if (loadedOffset + remainedCount != expectedCount) {
                        Arrays.fill(sample, loadedOffset + remainedCount, audioTrackBufferSize - 1, 0.toShort())
                    }

                    audioTrack?.write(sample, 0, expectedCount)
                    break
                } else {
                    val count = curBuffer!!.size - curReadOffset
                    System.arraycopy(curBuffer!!, curReadOffset, sample, loadedOffset, count)
                    loadedOffset += count
                    curBuffer = null
                }
            }
        }

        override fun run() {
            isRunning = true
            while (isRunning) {
                try {
                    doPlaying()
                } catch (e: InterruptedException) {
                    isRunning = false
                } catch (e: Exception) {
                    Log.d("PlayAudio", "Exception in PlayAudio Loop.$e")
                }
            }
        }

        fun close() {
            isRunning = false
        }
    }
}
