/*
 * Speex decoder that holds a native handle: initialize creates it from sampleRate, channels and an
 * optional mode, decode forwards packets with it, and finalize releases it.
 */
package com.BriteTor.tommsframework.Native;

import java.util.HashMap;

public class TSpeexDecoder implements TAudioDecoderBase {
	private final static String TAG = "SpeexDecoder";
	
	static {
		System.loadLibrary("Speex");
	}
	
	private long context_ = 0;
	
	protected void finalize() {
		try {
			releaseDecoder(context_);
			context_ = 0;
		} finally {
        	try {
				super.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
        	
        }
	}
	
	private boolean checkRequrimentParam(HashMap<String, Object> params) {
		// param check
		if(null == params) {
			return false;
		} 
		
		if(params.get("sampleRate") == null || params.get("channels")==null) {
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
		
		int sampleRate = (Integer)params.get("sampleRate");
		int channels = (Integer)params.get("channels");
		
		// speexModeID is optional and defaults to kSpeexModeNB. A value outside 0..2 becomes
		// kSpeexModeWB, so 5 gives 1.
		int speexMode = TSpeexConst.kSpeexModeNB;
		Integer sMode = (Integer)params.get("speexModeID");
		if(null != sMode) {
			speexMode = sMode;
			if(speexMode!= TSpeexConst.kSpeexModeNB 
					&& speexMode!= TSpeexConst.kSpeexModeWB
					&& speexMode!= TSpeexConst.kSpeexModeUWB) {
				speexMode = TSpeexConst.kSpeexModeWB;
			}
		}
		
		// A zero handle from native creation means failure.
		context_ = createDecoder(sampleRate, channels, speexMode);
		if(context_ == 0) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public short[] decode(byte[] data) {
		return decode(context_, data);
	}
	
	private native long createDecoder(int sampleRate, int channels, int speexMode);
	private native void releaseDecoder(long context);
	private native short[] decode(long context, byte[] data);
}
