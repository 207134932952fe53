/*
 * Speex encoder that holds a native handle: initialize builds it from a parameter map, encode
 * forwards sample blocks with it, and finalize releases it through releasEncoder.
 */
package com.BriteTor.tommsframework.Native;

import java.util.HashMap;

public class TSpeexEncoder  implements  TAudioEncoderBase {
	private static final String TAG="TSpeexEncoder";
	
	static {
		System.loadLibrary("Speex");
	}
	
	private long context_ = 0;
	
	protected void finalize() {
		try {
			releasEncoder(context_);
			context_ = 0;
		} finally {
        	try {
				super.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
        	
        }
	}
	
	/**
	 * Unlike the decoder, this class requires speexModeID, along with srcSampleRate and channels,
	 * and initialize casts all three to Integer.
	 */
	private boolean checkRequrimentParam(HashMap<String, Object> params) {
		// param check
		if(null == params) {
			return false;
		} 
		
		if(params.get("srcSampleRate") == null || params.get("speexModeID")==null
				|| params.get("channels") == null) {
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
		int channels = (Integer)params.get("channels");
		
		int speexMode = (Integer)params.get("speexModeID");
		// A mode outside 0..2 falls back to kSpeexModeWB.
		if(speexMode!= TSpeexConst.kSpeexModeNB 
				&& speexMode!= TSpeexConst.kSpeexModeWB
				&& speexMode!= TSpeexConst.kSpeexModeUWB) {
			speexMode = TSpeexConst.kSpeexModeWB;
		}
		
		// Optional settings: denoise is an Integer with default 0, agc is a Float with default
		// 0.0, and vbr is a Boolean with default false here, whereas the Opus encoder defaults it
		// to true.
		Integer denoise = (Integer)params.get("denoise");
		int noiseSuppress = denoise == null? 0 : denoise.intValue();
		
		Float agc = (Float)params.get("agc");
		float agcLevel = agc== null? 0.0f : agc.floatValue();
		
		Boolean vbr = (Boolean)params.get("vbr");
		boolean vbrFlag = null==vbr?false:vbr.booleanValue();
		
		context_ = createEncoder(srcSampleRate, channels, speexMode, agcLevel, vbrFlag?1:0, noiseSuppress);
		// A zero handle means failure.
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
	private native long createEncoder(int srcSampleRate, int channels, int speexMode, float agc, int vbr, int denoise);
	private native void releasEncoder(long context);
	private native byte[] encode(long context, short[] samples);
}
