/*
 * Wraps a native jitter buffer from the Speex library behind a handle created in the constructor.
 * put, get, tick, updateDelay and enableGet all pass that handle to native code, and finalize
 * releases it and then sets it to 0.
 */
package com.BriteTor.tommsframework.Native;

public class TFXAudioJitter {
	private final static String TAG = "TFXAudioJitter";
	private long context_ 	= 0;
	
	/**
	 * Carries the results of get: the caller's buffer and length go in, and the native call fills
	 * in the fields it returns through this object.
	 */
	public class OutData {
		public byte[] data		= null;
		public int length 	= 0;
		public long timestamp	= 0;
		public int ret			= 0;
	}
	
	public void finalize() {
		try {
			releaseJitter(context_);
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
		System.loadLibrary("Speex");
	}
	
	public TFXAudioJitter(int clockRate) {
		context_ = createJitter(clockRate);
	}
	
	public void put(byte[] data, int length, long timestamp, int marker) {
		put(context_, data, length, timestamp, marker);
	}
	
	public OutData get(byte[] data, int length){
		OutData outData = new OutData();
		outData.data = data;
		outData.length = length;
		// ret holds the native return code as received.
		outData.ret = get(context_, outData); // results are returned using OutData Instace
		
		return outData;
	}
	
	/**
	 * Any nonzero native result gives true.
	 */
	public boolean enableGet() {
		return 0 != enableGet(context_);
	}
	
	public void updateDelay() {
		updateDelay(context_);
	}
	
	public void tick() {
		tick(context_);
	}
	
	// native function
	private native long createJitter(int clockRate);
	private native void releaseJitter(long context);
	private native void put(long context, byte[] data, int length, long timestamp, int marker);
	private native int get(long context, OutData data);
	private native int enableGet(long context);
	private native void tick(long context);
	private native void updateDelay(long context);
}
