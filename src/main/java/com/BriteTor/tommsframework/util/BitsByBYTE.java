/*
 * Reads and writes bit fields inside a single byte, counting positions from the most significant
 * bit, so position 0 is the top bit and position 7 the bottom one. Get shifts a field down to the
 * low end and masks it. Set clears a field and ORs a new value into it. ToString calls Get once
 * per position to spell out the byte in binary, and the BOOL2B overloads turn a byte or boolean
 * into 0 or 1.
 */
package com.BriteTor.tommsframework.util;

import com.BriteTor.tommsframework.TLog;

public class BitsByBYTE {
	private static final String	TAG 					= "BitsByBYTE";
	public static final byte	MAX_BITS			= 8;

	/**
	 * Any nonzero byte, negative ones included, maps to 1.
	 */
	public static int BOOL2B(byte inputValue)
	{
		if (inputValue == 0)
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}

	public static int BOOL2B(boolean inputValue)
	{
		if (inputValue == true)
		{
			return 1;
		}
		else 
		{
			return 0;
		}
	}

	public static String ToString(byte inputVale)
	{
		String result = "";
		// Builds the text with the top bit first, so the byte 5 prints as "00000101".
		for (int i = 0; i < MAX_BITS; i++)
		{
			result += Get(inputVale, i, 1);
		}

		return result;
	}

	public static byte Set(byte sourceValue, int startBit, int bits, int insertBitsByTemporaryStorage)
	{
		// The insert value is cut to its low 8 bits, and the overflow check then compares it with
		// the largest value the field can hold, 0xFF >> (8 - bits), which is 7 when bits is 3.
		int temporaryStorage 	= (insertBitsByTemporaryStorage & 0x00FF);
		
		int dataMaxValue 		= ((int)0x00FF) >> (MAX_BITS - bits);
		if (temporaryStorage > dataMaxValue)
		{
			// An oversized value is only logged: it is not trimmed before the OR below, so its
			// extra bits are written into the bits beside the field.
			TLog.w(TAG, "Overflow !!! Space Max Value : " + dataMaxValue + ", Input Value : " + temporaryStorage);
		}
		
		int sourceValueOr		= ((int)0x00FF) << (MAX_BITS - startBit);
		int sourceValueAnd		= ((int)0x00FF) >> ((int)startBit + (int)bits);		
		// The mask keeps ones above startBit and below startBit + bits. For example, Set(0, 2, 3,
		// 5) gives a mask whose low byte is 0xC7 (11000111), which clears positions 2..4. It then
		// ORs in 5 << 3, so the result is 40 (00101000).
		int mask				= (sourceValueAnd | sourceValueOr);

		return (byte)((sourceValue & mask) | (int)(temporaryStorage << (MAX_BITS - startBit - bits)));
	}
	
	public static int Get(byte inputValue, int startBit, int bitCount)
	{
		// 음수일경우 remove sign bit
		int inputData	= (inputValue & 0x00FF);
		
		// For example, with 0xB0 (10110000), Get(x, 1, 2) shifts right by 5 to get 5 and masks
		// with 3 to get 1, the bits at positions 1 and 2.
		int resultVal 	= inputData >> (MAX_BITS - startBit - bitCount); 	
		int mask 		= 0x00FF >> (MAX_BITS - bitCount);
		
		return resultVal & mask;
	}
}
