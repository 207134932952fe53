/*
 * Bit-field helpers for the low 16 bits of an int, where position 0 is bit 15, built the same way
 * as the byte and DWORD versions. Get masks to 16 bits, shifts the field down and masks it to its
 * width. Set clears the field and ORs in the shifted insert value, and only logs when that value
 * exceeds the field's width.
 */
package com.BriteTor.tommsframework.util;

import com.BriteTor.tommsframework.TLog;

public class BitsByWORD
{
	private static final String TAG = "BitsByWORD";
	public static final int MAX_BITS = 16;

	public static String ToString(int inputValue)
	{
		String result = "";

		for (int i = 0; i < MAX_BITS; i++)
		{
			result += Get(inputValue, i, 1);
		}

		return result;
	}

	public static int Set(int sourceValue, int startBit, int bits, int insertBitsByTemporaryStorage)
	{
		int normalizeInsertStorage = insertBitsByTemporaryStorage & 0x0000FFFF;

		int dataMaxValue = 0x0000FFFF >> (MAX_BITS - bits);
		if (normalizeInsertStorage > dataMaxValue)
		{
			TLog.w(TAG, "Overflow !!! Space Max Value : " + dataMaxValue + ", Input Value : " + normalizeInsertStorage);
		}

		int sourceValueOr = (0x0000FFFF << (MAX_BITS - startBit));
		int sourceValueAnd = (0x0000FFFF >> (startBit + bits));
		int mask = (sourceValueAnd | sourceValueOr);

		// For example, Set(0, 0, 4, 0xA) clears the top four bits and ORs in 0xA << 12, which
		// gives 0xA000.
		return (sourceValue & mask) | (insertBitsByTemporaryStorage << (MAX_BITS - startBit - bits));
	}

	public static int Get(int inputValue, int startBit, int bitCount)
	{
		// The mask drops everything above bit 15, so bits beyond the word never shift into the
		// result.
		int inputValue_ = (inputValue & 0x0000FFFF);
		int resultVal = inputValue_ >> (MAX_BITS - startBit - bitCount);

		int mask = (0x0000FFFF >> (MAX_BITS - bitCount));

		return resultVal & mask;
	}
}
