package com.BriteTor.tommsframework.Native;

import java.util.HashMap;

// audio encode base
public interface TAudioEncoderBase {
	// initialize with hashmap
	public boolean initialize(HashMap<String, Object> params);
	
	// audio encode
	public byte[] encode(short[] samples);
}
