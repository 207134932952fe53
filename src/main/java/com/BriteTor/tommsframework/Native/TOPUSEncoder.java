/*
 * Opus encoder that holds a native handle: initialize builds it from a parameter map, encode uses
 * it for each block of samples, and finalize releases it.
 */
package com.BriteTor.tommsframework.Native;

import java.util.HashMap;

public class TOPUSEncoder implements TAudioEncoderBase {
	private static final String TAG="TOPUSEncoder";
	private long context_ = 0;
	
	protected void finalize() {
		try {
			releaseEncoder(context_);
			context_ = 0;
		} finally {
        	try {
				super.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
        	
        }
	}
	
	static {
		System.loadLibrary("Opus");
	}
	
	/**
	 * srcSampleRate, dstSampleRate, channels and bitsRate are required, and initialize casts each
	 * of them to Integer.
	 */
	private boolean checkRequrimentParam(HashMap<String, Object> params) {
		// param check
		if(null == params) {
			return false;
		} 
		
		if(params.get("srcSampleRate") == null || params.get("dstSampleRate")==null
				|| params.get("channels") == null || params.get("bitsRate") == null) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean initialize(HashMap<String, Object> params) {
		// param check
		if(null == params) {
			return false;
		}
		
		if(!checkRequrimentParam(params)) {
			return false;
		}
		
		int srcSampleRate = (Integer)params.get("srcSampleRate");
		int dstSampleRate =(Integer)params.get("dstSampleRate");
		int channels = (Integer)params.get("channels");
		int bitsRate = (Integer)params.get("bitsRate");
		
		// Optional settings and their defaults: useFEC is an Integer and any nonzero value gives
		// 1; denoise is an Integer with default 0; agc is a Float with default 0.0; vbr is a
		// Boolean with default true. A value of the wrong type throws ClassCastException.
		Integer useFec = (Integer)params.get("useFEC");
		boolean enabelFEC = null==useFec? false:(useFec==0?false:true);
		
		Integer denoise = (Integer)params.get("denoise");
		int noiseSuppress = denoise == null? 0 : denoise.intValue();
		
		Float agc = (Float)params.get("agc");
		float agcLevel = agc== null? 0.0f : agc.floatValue();
		
		Boolean vbr = (Boolean)params.get("vbr");
		boolean vbrFlag = null==vbr?true:vbr.booleanValue();
		
		context_ = createEncoder(srcSampleRate, dstSampleRate, channels, bitsRate, enabelFEC?1:0, agcLevel, vbrFlag?1:0, noiseSuppress);
		// A zero result from createEncoder means failure, and initialize returns false.
		if(context_ == 0) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public byte[] encode(short[] samples) {
		return encode(context_, samples);
	}
	
	// native function
	private native long createEncoder(int srcSampleRate, int dstSampleRate, int channels, int bitsRate, int fec, float agc, int vbr, int denoise);
	private native byte[] encode(long context, short[] samples);
	private native void releaseEncoder(long context);
}
