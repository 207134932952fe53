/*
 * Bit-field helpers like the byte version, working on the low 32 bits of a long, where position 0
 * is bit 31. Get masks to 32 bits, shifts the field down and masks it to its width. Set clears a
 * field with a two-part mask and ORs in the shifted value. ToString prints the 32 positions from
 * bit 31 down.
 */
package com.BriteTor.tommsframework.util;

import com.BriteTor.tommsframework.TLog;

public class BitsByDWORD
{
	public static final int		MAX_BITS				= 32;		//DWORD_MAX_BITS
	
	private static final String TAG						= "BitsByDWORD";

	public static String ToString(long inputValue)
	{
		String result = "";

		for (int i = 0; i < MAX_BITS; i++)
		{
			result += Get(inputValue, i, 1);
		}

		return result;
	}

	public static long Set(long sourceValue, int startBit, int bits, long insertBitsByTemporaryStorage)
	{
		long normalizeInsertStorage = insertBitsByTemporaryStorage & 0x00000000FFFFFFFFL;
		
		// The widest value the field can hold; for bits 8 this is 0xFFFFFFFF >> 24 = 255. A larger
		// value is only logged.
		long dataMaxValue 		= 0x00000000FFFFFFFFL >> (MAX_BITS - bits);
		if (normalizeInsertStorage > dataMaxValue)
		{
			TLog.w(TAG, "Overflow !!! Space Max Value : " + dataMaxValue + ", Input Value : " + normalizeInsertStorage);
		}

		long sourceValueOr 		= (0x00000000FFFFFFFFL << (MAX_BITS - startBit));
		long sourceValueAnd		= (0x00000000FFFFFFFFL >> (startBit + bits));
		// For example, with startBit 4 and bits 8, the upper part covers bit 28 and above, and the
		// lower part covers bits 0..19. Together they clear only bits 27..20.
		long mask				= (sourceValueAnd | sourceValueOr);

		return (sourceValue & mask) | (insertBitsByTemporaryStorage << (MAX_BITS - startBit - bits));
	}

	public static long Get(long inputValue, int startBit, int bitCount)
	{
		// The mask keeps only the low 32 bits, so a negative long is read as an unsigned 32-bit
		// word before the shift.
		long inputValue_ = (long)(inputValue & 0x00000000FFFFFFFFL);			
		long resultVal = inputValue_ >> (MAX_BITS - startBit - bitCount);
		
		long mask = (long)(0x00000000FFFFFFFFL >> (MAX_BITS - bitCount));

		return resultVal & mask;
	}	
}
