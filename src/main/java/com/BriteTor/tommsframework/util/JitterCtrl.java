/*
 * Estimates network jitter from packet timestamps and decides when a packet is due for playout.
 * init converts the millisecond settings into timestamp units using the clock rate.
 * adjustJitterCompTime, called once per packet, records the start time, tracks the offset
 * ("slide") between packet time and local time, and updates two smoothed jitter values; when
 * adaptive, it also shrinks the compensation delay. userTimeIsNewerThanPacketTime then maps local
 * elapsed time into packet time through that slide and delay. All state lives in mCtrl and
 * startTime and is touched only by synchronized methods.
 */
package com.BriteTor.tommsframework.util;

import android.os.SystemClock;
import android.util.Log;

public class JitterCtrl {
	private final String TAG = "JitterCtrl";

	/**
	 * fromValue maps 0 and 1 to their constants, and any other value to JittUnknown.
	 */
	public static enum JitterCtrlUsage {
		JittUnknown(-1, "Unknown jitter"), JittVAPlay(0, "User voice jitter"), JittMACPlay(1, "MAC audio jitter");
		
        private final int value;
        private String dscription;
        
        private JitterCtrlUsage(int value, String dscription) {
            this.value = value;
            this.dscription = dscription;
        }

        public int getValue() {
            return value;
        }

        public String getDescription() {
            return dscription;
        }        

        public static JitterCtrlUsage fromValue(int value) {
            switch (value) {
	            case 0:
	                return JittVAPlay;
	            case 1:
	                return JittMACPlay;
	            default:
	                return JittUnknown;
            }
        }
    }

	/* jitter compensation estimator constants */
	final static double T_JC_BETA = 0.01;
	/**
	 * Smoothing weights: each new sample moves the slide baseline (BETA) and the jitter estimate
	 * (GAMMA) by 1%.
	 */
	final static double T_JC_GAMMA = 0.01;

	/**
	 * Fields ending in _ts are in timestamp units, that is milliseconds times clock_rate/1000; for
	 * example, 60 ms at 8000 Hz is 480.
	 */
	public class TJitterCtrl {
		protected boolean adaptive; /* flag to turn on estimation */

		protected int jitt_comp; /* initial jitter compensation in ms */
		protected int jitt_comp_min; /* minimal jitter compensation in ms */

		protected int jitt_comp_ts;
		protected int jitt_comp_min_ts;

		protected int adapt_jitt_comp_ts;

		protected int clock_rate;

		protected int count; /* packet counter */
		protected long slide; /* slide of received pkts */
		protected long prev_slide; /* previous jitter compensation slide */

		protected float jitter; /* estimated jitter */
		protected float inter_jitter; /* estimated inter jitter */
		
		protected int olddiff;
	}

	protected TJitterCtrl mCtrl;
	protected JitterCtrlUsage mJittUsage;
	private long startTime;

	/**
	 * The compensation values and clock rate stay 0 until init is called.
	 */
	public JitterCtrl() {
		startTime = 0;
		mCtrl = new TJitterCtrl();
		mCtrl.count = 0;
		mCtrl.slide = 0;
		mCtrl.prev_slide = 0;
		mCtrl.jitter = 0;
		mCtrl.inter_jitter = 0;
		mCtrl.slide = 0;
		mJittUsage = JitterCtrlUsage.JittVAPlay;
	}

	protected long getStartTime() {
		return startTime;
	}
	
	public synchronized float getInterJitter() {
		return mCtrl.inter_jitter;
	}
	
	// 기존의 timestamp에 mCtrl의 slide를 더해주고 adapt_jitt_comp_ts를 빼준다.
	private long getCompensatedTimestamp(long ts) {
		long comptsi;
		comptsi = ts + mCtrl.slide;
		comptsi -= mCtrl.adapt_jitt_comp_ts;
		return comptsi;
	}
	
	/**
	 * Compares modulo 65536: arg1 counts as newer or equal when (arg1 - arg2) mod 65536 is below
	 * 32768. Example: arg1=5, arg2=65530 gives 11, so the result is true across the wrap. Both
	 * branches use the same test; only the second one logs.
	 */
	public static boolean TIMESTAMP_IS_NEWER_THAN_16(int arg1, int arg2) {
		boolean result = true;
		
		// When arg1 is at or above arg2, the same 16-bit wrap check applies.
		if(arg1 >= arg2)
			return toUnsignedInt16(toUnsignedInt16(arg1) - toUnsignedInt16(arg2)) < toUnsignedInt16(32768);
		
		// 16-bit wrap-around comparison
		if(toUnsignedInt16(toUnsignedInt16(arg1) - toUnsignedInt16(arg2)) >= toUnsignedInt16(32768))
			result = false;
		
		Log.d("JitterCtrl", "calNumOfLostPacket() ts1 = " + arg1 + " ts2 = " + arg2 + " result = " + result);
		return result;
	}
	
	/**
	 * Keeps only the low 16 bits, so -1 gives 65535 and 65541 gives 5.
	 */
	public static int toUnsignedInt16(int intValue) {
        byte[] intByteArray = new byte[4];

        intByteArray[0] = (byte) (0xFF & (intValue >>> 24));
        intByteArray[1] = (byte) (0xFF & (intValue >>> 16));
        intByteArray[2] = (byte) (0xFF & (intValue >>> 8));
        intByteArray[3] = (byte) (0xFF & (intValue >>> 0));

        return ((0xFF & intByteArray[2]) << 8) | (0xFF & intByteArray[3]);
    }
	
	/**
	 * Uses the same 16-bit window, but equal values give false.
	 */
	public static boolean TIMESTAMP_IS_STRICTLY_NEWER_THAN_16(int arg1, int arg2) {
		if(arg1 > arg2)
			return toUnsignedInt16(toUnsignedInt16(arg1) - toUnsignedInt16(arg2)) < toUnsignedInt16(32768);
		
		return (toUnsignedInt16(toUnsignedInt16(arg1) - toUnsignedInt16(arg2)) >= toUnsignedInt16(32768)
				|| arg1 == arg2) ? false : true;
	}
	
	/**
	 * Uses a 2^31 window on 32-bit values held in longs. When arg1 is below arg2, it is newer only
	 * if arg2 exceeds it by more than 2^31, as when arg1 has wrapped: 10 against 4294967290 gives
	 * true.
	 */
	public static boolean TIMESTAMP_IS_NEWER_THAN(long arg1, long arg2) {
		
		long Test;
		
		if(arg1 >= arg2)
			
			return (arg1 - arg2 >= 2147483648L) ?  false : true;
		Test = arg2 - arg1;
		
		return( (Test <= 2147483648L) ) ? false : true;
	}

	/**
	 * Differs only in that equal values take the second branch, where a gap of 0 gives false.
	 */
	public static boolean TIMESTAMP_IS_STRICTLY_NEWER_THAN(long arg1, long arg2) {
		
		long Test;
		
		if(arg1 > arg2)
			return (arg1 - arg2 >= 2147483648L) ?  false : true;
		Test = arg2 - arg1;
		
		return( (Test <= 2147483648L) ) ? false : true;	
	}	
	
	/**
	 * A jittComp of -1 keeps the previous value, and the result is raised to at least jittCompMin.
	 * Counters are not cleared here; reset() does that.
	 */
	public synchronized void init(int jittComp, int jittCompMin, int clockRate, JitterCtrlUsage jittUsage, boolean adaptive) {

		// 초기 jitter 컴보 필요 시 설정 
		if (jittComp != -1) {
			mCtrl.jitt_comp = jittComp;
		}
		
		if (mCtrl.jitt_comp < jittCompMin) {
			mCtrl.jitt_comp = jittCompMin;
		}
		
		mCtrl.jitt_comp_min = jittCompMin;
		mCtrl.jitt_comp_ts = (int) ((mCtrl.jitt_comp / (double) 1000.0) * (double) clockRate);
		mCtrl.jitt_comp_min_ts = (int) ((mCtrl.jitt_comp_min / (double) 1000.0) * (double) clockRate);
		mCtrl.adapt_jitt_comp_ts = mCtrl.jitt_comp_ts;
		
		mCtrl.clock_rate = clockRate;
		mCtrl.adaptive = adaptive;
		mJittUsage = jittUsage;
	}

	/**
	 * Clears the estimates but keeps the configured compensation; startTime 0 makes the next
	 * packet re-anchor local time.
	 */
	public synchronized void reset() {

		startTime = 0;
		mCtrl.adapt_jitt_comp_ts = mCtrl.jitt_comp_ts;
		mCtrl.count = 0;
		mCtrl.slide = 0;
		mCtrl.prev_slide = 0;
		mCtrl.jitter = 0;
		mCtrl.inter_jitter = 0;
		mCtrl.slide = 0;
	}
	
	/* RTP 패킷 들어왔을 때 새로 계산 하는 함수 */
	public synchronized void adjustJitterCompTime(long timestamp) {
		
		double iSlide = 0;
		/* jitter slide compensated timestamp */
		long jcts = 0;
		int diff = 0;
		double d = 0;
		// Example: a packet with timestamp 16000 arriving 1000 ms after start at 8000 Hz gives
		// jcts = 16000 - 8000 = 8000. A steady network delay keeps jcts constant, so its variation
		// is jitter.
		if (startTime == 0) {
			startTime = SystemClock.elapsedRealtime();
		}
		
		/* Convert elapsed ms to timestamp units and subtract from the packet timestamp */
		jcts = timestamp
				- (long) ((SystemClock.elapsedRealtime() - startTime) * (mCtrl.clock_rate / 1000.0F));

		// The first packet seeds the slide and the previous value, so its own differences are 0.
		if (mCtrl.count == 0) {
			/* first round just init */
			mCtrl.prev_slide = jcts;
			mCtrl.slide = jcts;
			iSlide = jcts;
			mCtrl.olddiff = (int) jcts;
			mCtrl.jitter = 0;
		} else {
			/* jitter baseline */
			iSlide = (mCtrl.slide * (1.0 - T_JC_BETA)) + (jcts * T_JC_BETA);
		}

		// Jitter estimator
		double slideDiff = jcts - iSlide;
		// Only packets falling below the baseline (arriving late) add to the jitter estimate.
		if (slideDiff < 0)
			d = -slideDiff;
		else
			d = 0;

		mCtrl.jitter = (float)((mCtrl.jitter * (1.0 - T_JC_GAMMA)) + (d * T_JC_GAMMA));

		// The change in jcts from the previous packet feeds a running average with gain 1/16.
		diff = (int) (jcts - mCtrl.olddiff);
		mCtrl.inter_jitter += ((1.0 / 16.0) * (Math.abs(diff) - mCtrl.inter_jitter));
		
		mCtrl.olddiff = (int) jcts;
		mCtrl.count++;

		// adaptive jitter comp. time
		if (mCtrl.adaptive) {
			// After 300 packets the delay drops to twice inter_jitter whenever that is below the
			// configured delay, and never below the minimum.
			if (mCtrl.count > 300) {

				if ((mCtrl.inter_jitter * 2) < mCtrl.jitt_comp_ts) {
					mCtrl.adapt_jitt_comp_ts = (int) (mCtrl.inter_jitter * 2);
				}
				/* Add jitter comp min */
				if (mCtrl.adapt_jitt_comp_ts < mCtrl.jitt_comp_min_ts) {
					mCtrl.adapt_jitt_comp_ts = mCtrl.jitt_comp_min_ts;
				} 
			}
			
			// Without the adaptive flag, the slide stays at the first packet's jcts.
			mCtrl.slide = (long) iSlide;
		}
	}

	/**
	 * Returns false until the first packet sets startTime. Example: 500 ms elapsed at 8000 Hz
	 * gives 4000, which is shifted by the slide minus the delay and then compared strictly with
	 * tsp.
	 */
	public synchronized boolean userTimeIsNewerThanPacketTime(long tsp) {
		if (0 == startTime)
		{
			return false;
		}
		
		long curtsp = SystemClock.elapsedRealtime();
		/* Convert elapsed ms to timestamp units */
		curtsp = (long) ((curtsp - startTime) * (mCtrl.clock_rate / 1000.0F));   	/*curtsp는 시작 시간으로부터 실시간까지 의 갭 */
		curtsp = getCompensatedTimestamp(curtsp);
		return TIMESTAMP_IS_STRICTLY_NEWER_THAN(curtsp, tsp);
	}
}
