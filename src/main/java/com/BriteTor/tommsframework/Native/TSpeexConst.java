/*
 * Speex mode IDs 0, 1 and 2, which the Speex encoder and decoder check against.
 */
package com.BriteTor.tommsframework.Native;

public class TSpeexConst {
	public static int kSpeexModeNB 		= 0;
	public static int kSpeexModeWB 		= 1;
	public static int kSpeexModeUWB 		= 2;
}
