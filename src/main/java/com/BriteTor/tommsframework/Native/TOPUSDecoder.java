/*
 * Opus decoder that holds a native handle: initialize creates it from a parameter map, decode
 * passes each packet to native code with it, and finalize releases it.
 */
package com.BriteTor.tommsframework.Native;

import java.util.HashMap;

public class TOPUSDecoder implements TAudioDecoderBase {
	private static final String TAG = "TOPUSDecoder";
	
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
	
	static {
		System.loadLibrary("Opus");
	}
	
	/**
	 * sampleRate and channels must both be present; they are later cast to Integer, so any other
	 * value type throws ClassCastException.
	 */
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
		
		Integer useFec = (Integer)params.get("useFEC");
		// Optional useFEC: absent or 0 passes 0 to createDecoder, and any other Integer passes 1.
		boolean enablePLC = useFec == null || useFec == 0? false : true;
		
		context_ = createDecoder(sampleRate, channels, enablePLC? 1:0);
		// A zero handle from native creation means failure.
		if(context_ == 0) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public short[] decode(byte[] data) {
		return decode(context_, data);
	}
	
	// native function
	private native long createDecoder(int sampleRate, int channels, int plc);
	private native void releaseDecoder(long context);
	private native short[] decode(long context, byte[] data);
}
