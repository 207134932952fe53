/*
 * Encodes and decodes fixed-width integers in byte arrays at a given offset. The plain methods are
 * little-endian, with the low byte first, and the Reverse methods are big-endian. Readers mask
 * each byte with 0xFF so sign extension does not leak into higher bytes. WORD and DWORD readers
 * return unsigned values in a wider type, while GetShort and GetInt return signed ones. Offsets
 * are not checked, so a short array throws ArrayIndexOutOfBoundsException.
 */
package com.BriteTor.tommsframework.util;

public class ConvertInt {

	public static short GetShort(byte[] src, int offset)
	{
		short value;
		value = (short)(src[offset] & 0xFF);
		value |= (short)((src[offset + 1] << 8) & 0xFF00);
		
		return value;
	}

	public static int GetWORD(byte[] src, int offset)
	{
		int value;
		value = (int)(src[offset] & 0xFF);
		// For example, the bytes 0x34 0x12 read here as 0x1234, while getWORDReverse reads the
		// same two bytes as 0x3412.
		value |= (int)((src[offset + 1] << 8) & 0xFF00);

		return value;
	}

	public static int getWORDReverse(byte[] src, int offset)
	{
		int value;
		value = (int)(src[offset + 1] & 0xFF);
		value |= (int)((src[offset] << 8) & 0xFF00);

		return value;
	}
	
	public static void SetShort(byte[] dest, int offset, int value)
	{
		// Only the low 16 bits of value are stored; the higher ones are dropped.
		dest[offset] = (byte)(value & 0xFF);
		dest[offset + 1] = (byte)((value >> 8) & 0xFF);				
	}

	public static void SetShortReverse(byte[] dest, int offset, int value)
	{
		dest[offset + 1] = (byte)(value & 0xFF);
		dest[offset] = (byte)((value >> 8) & 0xFF);
	}
	
	public static int GetInt(byte[] src, int offset)
	{
		int value;
		value = (int)(src[offset] & 0xFF);
		value |= (int)((src[offset + 1] << 8) & 0xFF00);
		value |= (int)((src[offset + 2] << 16) & 0xFF0000);
		// The top byte keeps its sign, so FF FF FF FF reads as -1.
		value |= (int)((src[offset + 3] << 24) & 0xFF000000);

		return value;
	}
	
	public static long GetInt64(byte[] src, int offset)
	{
		long value;
		value = (long)(src[offset] & 0xFF);
		value |= (long)((src[offset + 1] << 8) & 0xFF00);
		value |= (long)((src[offset + 2] << 16) & 0xFF0000);
		// The long mask sign-extends the shifted int and then clears the extension, so the first
		// four bytes combine as an unsigned value. Bytes 4..7 are shifted after widening to long,
		// because an int shift of 32 or more would wrap.
		value |= (long)((src[offset + 3] << 24) & 0xFF000000L);
		
		value |= (long)(src[offset + 4] & 0xFFL) << 32;
		value |= (long)(src[offset + 5] & 0xFFL) << 40;
		value |= (long)(src[offset + 6] & 0xFFL) << 48;
		value |= (long)(src[offset + 7] & 0xFFL) << 56;
		
		return value;
	}
	
	public static long GetDWORD(byte[] src, int offset)
	{
		long value;
		value = (long)(src[offset] & 0xFF);
		value |= (long)((src[offset + 1] << 8) & 0xFF00);
		value |= (long)((src[offset + 2] << 16) & 0xFF0000);
		// The result stays in 0..4294967295; FF FF FF FF gives 4294967295, not -1.
		value |= (long)((src[offset + 3] << 24) & 0xFF000000L);
		
		return value;
	}

	public static long getDWORDReverse(byte[] src, int offset)
	{
		long value;
		value = (long)(src[offset + 3] & 0xFF);
		value |= (long)((src[offset + 2] << 8) & 0xFF00);
		value |= (long)((src[offset + 1] << 16) & 0xFF0000);
		value |= (long)((src[offset] << 24) & 0xFF000000L);
				
		return value;
	}
	
	public static void SetIntReverse(byte[] dest, int offset, int value)
	{
		dest[offset + 3] = (byte)(value & 0xFF);
		dest[offset + 2] = (byte)((value >> 8) & 0xFF);
		dest[offset + 1] = (byte)((value >> 16) & 0xFF);
		dest[offset] = (byte)((value >> 24) & 0xFF);		
	}

	public static void SetInt(byte[] dest, int offset, int value)
	{
		dest[offset] = (byte)(value & 0xFF);
		dest[offset + 1] = (byte)((value >> 8) & 0xFF);
		dest[offset + 2] = (byte)((value >> 16) & 0xFF);
		dest[offset + 3] = (byte)((value >> 24) & 0xFF);		
	}

	public static void SetInt64(byte[] dest, int offset, long value)
	{
		dest[offset] = (byte)(value & 0xFF);
		dest[offset + 1] = (byte)((value >> 8) & 0xFF);
		dest[offset + 2] = (byte)((value >> 16) & 0xFF);
		dest[offset + 3] = (byte)((value >> 24) & 0xFF);
		dest[offset + 4] = (byte)((value >> 32) & 0xFF);
		dest[offset + 5] = (byte)((value >> 40) & 0xFF);
		dest[offset + 6] = (byte)((value >> 48) & 0xFF);
		dest[offset + 7] = (byte)((value >> 56) & 0xFF);
	}

	public static int[] getBinaryArrayFromByte(byte src)
	{
		// For a negative byte the string has 32 digits, so the padding branch never runs and all
		// eight positions come from the bit test.
		String strBinary = Integer.toBinaryString(src);
		int originBits = strBinary.length();
		int arrayLimit = 8;

		int[] returnArray = new int[arrayLimit];

		int flag = 1;
		short tempSrc = (short)(src & 0xFF);
		
		// Fills the array from the last index, testing bit values 1, 2, 4 and so on, so index 0
		// holds the top bit. For example, 5 gives [0,0,0,0,0,1,0,1].
		for (int i = arrayLimit - 1; i >= 0; i--)
		{
			if (i < arrayLimit - originBits)
			{
				returnArray[i] = 0;
			}
			else
			{
				if((flag & tempSrc) > 0 ) 
				{
					returnArray[i] = 1;
				}
				else
				{
					returnArray[i] = 0;
				}
				
				flag = (flag << 1) & 0xFE;  //  1(00000001) => 2(00000010) => 4(00000100) => 8(00001000) => 16(00010000) => 32(00100000) => 64(01000000) => 128(10000000)

			}			
		}	
		
		return returnArray;
	}	
}
