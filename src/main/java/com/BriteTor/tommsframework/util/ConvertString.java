/*
 * Turns raw byte arrays into strings: zero-terminated ASCII or UTF-16LE text, hex digits, or a
 * dotted IPv4 address. The A2S and U2S methods first return "" when the first two bytes are both
 * zero. They then scan forward in two-byte steps for a terminator, limited to maxLength bytes or
 * to the end of the array, and decode the bytes before it. Bounds are not checked against the
 * array, so a terminator or window that runs off the end throws.
 */
package com.BriteTor.tommsframework.util;

public class ConvertString 
{

	public static String A2S(byte[] src, int offset, int maxLength) throws Exception
	{
		if (src[offset] == 0 && src[offset + 1] == 0)
		{
			return "";
		}

		int endIndex = offset;

		int bufLength = maxLength + offset;

		// Only pairs at even distances from offset are checked. For example,
		// U2S({0x41,0,0x42,0,0,0}, 0, 6) stops at index 4 and returns "AB"; with no zero pair,
		// decoding runs to maxLength.
		for (endIndex = offset; endIndex < bufLength; endIndex += 2)
		{
			if (src[endIndex] == 0 && src[endIndex + 1] == 0)
			{
				break;
			}
		}

		if (endIndex > bufLength)
		{
			endIndex = bufLength;
		}

		return new String(src, offset, endIndex - offset, "US-ASCII");
	}

	public static String U2S(byte[] src, int offset, int maxLength) throws Exception
	{
		if (src[offset] == 0 && src[offset + 1] == 0)
		{
			return "";
		}

		int endIndex = offset;

		int bufLength = maxLength + offset;

		for (endIndex = offset; endIndex < bufLength; endIndex += 2)
		{
			if (src[endIndex] == 0 && src[endIndex + 1] == 0)
			{
				break;
			}
		}

		if (endIndex > bufLength)
		{
			endIndex = bufLength;
		}

		return new String(src, offset, endIndex - offset, "UTF-16LE");
	}

	public static String B2XStr(byte[] src)
	{
		String sTemp = "";
        for (int i = 0; i < src.length; i++)
        {
            // Each byte becomes two lowercase hex digits, with negative bytes shown unsigned, so
            // {0x0A, -1} gives "0aff".
            sTemp += String.format("%02x", src[i]);
        }
        return sTemp;
	}
	
	public static String U2S(byte[] src, int offset) throws Exception
	{
		if (src[offset] == 0 && src[offset + 1] == 0)
		{
			return "";
		}

		int endIndex = offset;

		int bufLength = src.length;

		for (endIndex = offset; endIndex < bufLength; endIndex += 2)
		{
			// This overload stops at the first step whose first byte is zero, without checking the
			// second byte, and runs to the end of the array if none is found.
			if (src[endIndex] == 0)
			{
				break;
			}
		}

		if (endIndex > bufLength)
		{
			endIndex = bufLength;
		}

		return new String(src, offset, endIndex - offset, "UTF-16LE");		
	}
	
	public static String InAddrByte2String(byte[] src) throws Exception
	{
		String result = "";
		// Each byte is masked to 0..255 before printing, so -64 prints as 192. Only the first four
		// bytes are used.
		result += (src[0] & 0xFF);
		result += ".";
		result += (src[1] & 0xFF);
		result += ".";
		result += (src[2] & 0xFF);
		result += ".";
		result += (src[3] & 0xFF);

		return result;
	}
}
