/*
 * Buffers audio packets keyed by timestamp and releases the oldest one once the inherited timing
 * check allows it. put queues frames and restarts the buffer after a large timestamp jump, but
 * only when the buffer is empty. get counts skipped 40 ms slots as lost and late frames as
 * delayed. Every method synchronizes on the instance, so producer and consumer threads share the
 * map and counters through that lock.
 */
package com.BriteTor.tommsframework.util;

import android.os.SystemClock;
import android.util.Log;

import com.BriteTor.tommsframework.TPacket;

import java.util.Map;
import java.util.TreeMap;

public class JitterCtrlAudio extends JitterCtrl {

	static final String TAG = "JitterCtrlAudio";

	public static final long AUDIO_FRAME_INTERVAL = 1000 / 25;

	@Override
	public synchronized void reset() {

		super.reset();
		
		mLastGotFrameTs = 0;	
		mLastTimeGetFrame = 0;
		mPrevTs = 0;
		mMapFrame.clear();	
		
		mLossPacketCnt = 0;
		mLossDelayCnt = 0;
		
		mLastTryTime = 0;
		mTotalIntervalsTry = 0;
		mTryCount = 0;
		mAvgIntervalTry = 0;		
	}

	long mLastTimeGetFrame = 0;
	long mLastGotFrameTs = 0;	
	long mPrevTs = 0;
	/**
	 * Ordered by timestamp, so firstEntry is the oldest queued frame; a frame with an equal
	 * timestamp replaces the queued one.
	 */
	TreeMap<Long, TPacket> mMapFrame = new TreeMap<Long, TPacket>();	
	
	long mLastTryTime = 0;
	long mTotalIntervalsTry = 0;
	long mTryCount = 0;	
	long mAvgIntervalTry = 0;
	
	// statistics
	long mLossPacketCnt = 0;
	long mLossDelayCnt = 0;
	
	
	public synchronized void put(TPacket frame, long time) {		
		
		// A jump beyond mCtrl.clock_rate resets state only when nothing is queued, so buffered
		// frames are never dropped here.
		if (0 != mPrevTs) {
			
			long gap = Math.abs(time - mPrevTs);
			
			if (gap > mCtrl.clock_rate) {
				
				if (0 == mMapFrame.size()) {

					Log.d(TAG, ((mJittUsage == JitterCtrlUsage.JittMACPlay) ? "MAC" : "USER") + " jitter reset. (gap : "
							+ gap + ")");

					reset();			
				}									
			}
		}
		
		mPrevTs = time;
		
		adjustJitterCompTime(time);
		mMapFrame.put(time, frame);
	}

	public synchronized TPacket get() {	
		
		if (0 == mLastTryTime) {
			mLastTryTime = SystemClock.elapsedRealtime();
		}
		
		mTryCount++;
		long curTryTime = SystemClock.elapsedRealtime();
		// The first call measures 0 because mLastTryTime was just set; for example, intervals 0,
		// 20 and 21 average to 41 / 3 = 13.
		long intervalTry = curTryTime - mLastTryTime;
		mTotalIntervalsTry += intervalTry;		
		mLastTryTime = curTryTime;
		
		mAvgIntervalTry = (long)((double)mTotalIntervalsTry / (double)mTryCount);	
	
		Map.Entry<Long, TPacket> ret = mMapFrame.firstEntry();
		
		if (ret == null) {
			return null;
		}
		
		TPacket pkt = ret.getValue();
		
		if (pkt == null) {
			return null;
		}
		
		long ts = 0;
		
		if (mJittUsage == JitterCtrlUsage.JittMACPlay) {
			ts = pkt.GetNormalTime();			
		}
		else {
			ts = pkt.GetMPSMediaAudioTime();
		}			
		
		if (userTimeIsNewerThanPacketTime(ts) ) {
			
			// remove from list
			mMapFrame.remove(ts);
			
			// For example, with last delivered 1000 and ts 1120, the loop counts 1040 and 1080 as
			// lost and stops at 1120.
			if (mLastGotFrameTs < ts) {
				
				// clean up loss packets				
				if (mLastGotFrameTs > 0) {
					while(mLastGotFrameTs + AUDIO_FRAME_INTERVAL < ts) {
						
						mLossPacketCnt++;						
						mLastGotFrameTs += AUDIO_FRAME_INTERVAL;						
					}								
				}								
				
				mLastGotFrameTs = ts;
				mLastTimeGetFrame = SystemClock.elapsedRealtime();
				
				return pkt;
			}	
			else {
				
				// A frame at or behind the last delivered one was already counted lost when it was
				// skipped, so it moves to the delay count and is dropped.
				mLossPacketCnt--;
				mLossDelayCnt++;
			}
		}
		else {
			
			if (mMapFrame.size() > 10) {
				
				Log.d(TAG, "지터에 데이터가 쌓임. {" +
					"size : " + mMapFrame.size() +
					", usage : " + mJittUsage +
					", time : " + ts +
					", startTime : " + getStartTime() +
					", user_ts : " + (SystemClock.elapsedRealtime() - getStartTime()) +
					", clockRate : " + mCtrl.clock_rate +
					", slide : " + mCtrl.slide +
					", adapt_jitt_comp_ts : " + mCtrl.adapt_jitt_comp_ts +
					"}");
			}
			
		}	
		
		return null;
	}

	/**
	 * Returns null until a frame has been delivered and 40 ms have passed since then. Otherwise it
	 * advances the expected timestamp, counts a loss, and returns a 1000-byte packet with its
	 * first four bytes zeroed.
	 */
	private synchronized TPacket makeSilenceAudioFrame() {
	
		if (0 == mLastTimeGetFrame) {
			return null;
		}
		
		long now = SystemClock.elapsedRealtime();
		
		if (now - mLastTimeGetFrame < AUDIO_FRAME_INTERVAL) {
			return null;
		}
		
		mLastGotFrameTs += AUDIO_FRAME_INTERVAL;
		mLastTimeGetFrame = now;

		TPacket packet = new TPacket(1000);		
		byte[] buf = packet.GetBuffer();
		buf[0] = buf[1] = buf[2] = buf[3] = 0;
		
		mLossPacketCnt++;
		
		return packet;
	}
	
	// 손실 패킷 갯수
	public synchronized long getCumLossPackets() {
		return mLossPacketCnt;
	}
	
	// 지연 패킷 갯수
	public synchronized long getCumDelayPackets() {
		return mLossDelayCnt;
	}
		
	// 전체 패킷 갯수
	public synchronized int getCumPackets() {
		return mCtrl.count;
	}
	
	// 평균 시간간격
	public synchronized long getAvgIntervalTry() {
		return mAvgIntervalTry;
	}
	
	// 사이즈
	public synchronized int getJitterBufSize() {
		return mMapFrame.size();
	}
}
