package com.BriteTor.tommsframework.Native;

import java.util.HashMap;

// audio decoder base
public interface TAudioDecoderBase {
	// initialize with hashmap
	public boolean initialize(HashMap<String, Object> params);
	
	// audio decode
	public short[] decode(byte[] data);
}
