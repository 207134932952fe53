/*
 * A byte array with independent write and read cursors, used to build and parse binary records.
 * Each Write places data at the write cursor and advances it, and each Get reads at the read
 * cursor and advances it. Multi-byte numbers go through ConvertInt, which is little-endian unless
 * a Reverse method is used. Strings are UTF-16LE, with or without a length prefix. The array's
 * size is fixed when the buffer is created and it never grows, so a caller must keep the total
 * written within its length.
 */
package com.BriteTor.tommsframework.util;

import com.BriteTor.tommsframework.TLog;

public class ByteBuffer
{
	private final static String	TAG							= "ByteBuffer";

	/**
	 * When the buffer is built from a caller's array, that array is kept as is, so writes change
	 * the caller's bytes directly.
	 */
	private byte[]				mpData						= null;
	private int					mnCurrentWriteIndex			= 0;
	private int					mnCurrentReadIndex			= 0;


	public ByteBuffer(int aLength)
	{
		mpData = new byte[aLength];
		mnCurrentWriteIndex = 0;
		mnCurrentReadIndex = 0;
	}
	
	public byte[] GetData()
	{
		return mpData;
	}
	
	public int getCurrentWriteIndex()
	{
		return mnCurrentWriteIndex;
	}
	
	public int getCurrentReadIndex()
	{
		return mnCurrentReadIndex;
	}

	/**
	 * Returns 0 only when the buffer was built with a null array.
	 */
	public int getLeftReadBufferLength()
	{
		if (mpData == null)
			return 0;
		else 
			return (mpData.length - mnCurrentReadIndex);
	}
	
	public int getLeftWriteBufferLength()
	{
		if (mpData == null)
			return 0;
		else 
			return (mpData.length - mnCurrentWriteIndex);
	}
	
	public ByteBuffer(byte[] pBuff)
	{
		mpData = pBuff;
		mnCurrentWriteIndex = 0;
		mnCurrentReadIndex = 0;		
	}

	public void Write(byte aBYTE)
	{
		// There is no bounds check here, so writing past the end throws out of this method and the
		// cursor stays where it was.
		mpData[mnCurrentWriteIndex] = aBYTE;
		mnCurrentWriteIndex++;
	}

	public void Write(byte[] aBYTEs)
	{
		Write(aBYTEs, 0, aBYTEs.length);
	}
	
	public void Write(byte[] pData, int nIndex, int nLength)
	{
		System.arraycopy(pData, nIndex, mpData, mnCurrentWriteIndex, nLength);
		mnCurrentWriteIndex += nLength;
	}

	public void WriteReverse(short aSHORT) 
	{
		try 
		{
			// Stored big-endian, with the high byte first. If the store throws, the error is
			// logged and the cursor is not advanced.
			ConvertInt.SetShortReverse(mpData, mnCurrentWriteIndex, aSHORT);
			mnCurrentWriteIndex += 2;
		} 
		catch (Exception e)
		{
			TLog.i(TAG, "ByteBuffer::Write() Error", e);
		}
	}
	
	public void Write(short aSHORT)
	{
		try
		{
			// Little-endian, with the low byte first. On failure the error is logged and the write
			// cursor stays where it was.
			ConvertInt.SetShort(mpData, mnCurrentWriteIndex, aSHORT);			
			mnCurrentWriteIndex += 2;
		}
		catch (Exception e)
		{
			TLog.i(TAG, "ByteBuffer::Write() Error", e);
		}
	}

	public void writeStringWithIntSize(String aString)
	{
		try
		{
			byte[] package_data_utf16 = aString.getBytes("UTF-16LE");
			// The 32-bit prefix counts bytes, not characters, so "AB" writes 4 and then 41 00 42
			// 00.
			Write(package_data_utf16.length);
			Write(package_data_utf16);	
		}
		catch (Exception e)
		{
			TLog.e(TAG, "writeStringWithIntSize Error", e);
		}
	}
	
	public void Write(String aSTRING)
	{
		try
		{
			byte[] package_data_utf16 = aSTRING.getBytes("UTF-16LE");
			// Same layout, but with a 16-bit byte-count prefix. A string longer than 32767 bytes
			// does not fit a positive short.
			Write((short)package_data_utf16.length);
			Write(package_data_utf16);
		}
		catch (Exception e)
		{
			TLog.i(TAG, "ByteBuffer::Write() Error", e);
		}		
	}

	public void Write(int aINT)
	{
		try
		{
			ConvertInt.SetInt(mpData, mnCurrentWriteIndex, aINT);
			mnCurrentWriteIndex += 4;
		}
		catch (Exception e)
		{
			TLog.i(TAG, "ByteBuffer::Write() Error", e);
		}
	}
	
	public void writeString(String aSTRING, boolean aWriteLength)
	{
		try
		{
			// The prefix, when asked for, is a 32-bit byte count. Any failure is dropped without
			// logging, so the cursor may stop partway through.
			byte[] ucs2str = aSTRING.getBytes("UTF-16LE");
			if (aWriteLength)
			{
				Write(ucs2str.length);
			}
			Write(ucs2str);			
		}		
		catch (Exception e)
		{
		}
	}

	public void WriteReverse(int aINT)
	{
		try
		{
			ConvertInt.SetIntReverse(mpData, mnCurrentWriteIndex, aINT);
			mnCurrentWriteIndex += 4;
		}
		catch (Exception e)
		{
			TLog.i(TAG, "ByteBuffer::Write() Error", e);
		}
	}	
	
	public void WriteWithLength(byte[] pData, short aSHORTLength)
	{
		try
		{
			// The prefix is whatever length the caller passes, and the whole array is written
			// after it regardless of that value.
			Write(aSHORTLength);
			Write(pData, 0, pData.length);
		}
		catch (Exception e)
		{
			TLog.i(TAG, "ByteBuffer::WriteWithLength() Error : " + e.toString());
		}		
	}

	public byte GetByte()
	{
		// The mask is undone by the cast back to byte, so values above 127 still come back
		// negative.
		byte value = (byte)(mpData[mnCurrentReadIndex] & 0xFF);
		mnCurrentReadIndex++;
		return value;
	}

	public void GetBytes(byte[] pData)
	{
		GetBytes(pData, 0, pData.length);
	}
	
	public void GetBytes(byte[] pData, int nIndex, int nLength)
	{
		System.arraycopy(mpData, mnCurrentReadIndex, pData, nIndex, nLength);
		mnCurrentReadIndex += nLength;
	}


	public short GetShort() throws Exception
	{
		// GetShort returns a signed value, while GetWORD below returns 0..65535 from the same two
		// bytes; 0xFF 0xFF gives -1 and 65535.
		short value = (short)ConvertInt.GetShort(mpData, mnCurrentReadIndex);
		mnCurrentReadIndex += 2;
		return value;
	}

	public int GetWORD() throws Exception
	{
		int value = (int)ConvertInt.GetWORD(mpData, mnCurrentReadIndex);
		mnCurrentReadIndex += 2;
		return value;
	}

	public byte GetBYTE() throws Exception
	{
		// Also returns a signed byte, because the mask is applied to a byte variable.
		byte value = mpData[mnCurrentReadIndex];
		value &= 0x00FF;
		mnCurrentReadIndex++;
		return value;
	}
	
	public int GetInt() throws Exception
	{
		int value = (int)ConvertInt.GetInt(mpData, mnCurrentReadIndex);
		mnCurrentReadIndex += 4;
		return value;
	}

	public int getWORDReverse() throws Exception 
	{
		int value = ConvertInt.getWORDReverse(mpData, mnCurrentReadIndex);
		mnCurrentReadIndex += 2;
		return value;
	}
	
	public long getDWORDReverse() throws Exception
	{
		long value = ConvertInt.getDWORDReverse(mpData, mnCurrentReadIndex);
		mnCurrentReadIndex += 4;
		return value;
	}
	
	public int GetCurrentReadPos()
	{
		return mnCurrentReadIndex;
	}
	
	public long GetDWORD() throws Exception
	{
		long value = (long)ConvertInt.GetDWORD(mpData, mnCurrentReadIndex);
		mnCurrentReadIndex += 4;
		return value;
	}

	public long GetInt64() throws Exception
	{					
		long value =  (long)ConvertInt.GetInt64(mpData, mnCurrentReadIndex);
		mnCurrentReadIndex += 8;
		return value;
	}

	public String GetString() throws Exception
	{
		// The cursor moves past the 16-bit prefix before the checks, so an empty or rejected
		// string still uses up those two bytes.
		int nLength = (int)ConvertInt.GetWORD(mpData, mnCurrentReadIndex);
		mnCurrentReadIndex += 2;
		
		// If the byte count runs past the array's end, the string is skipped as empty and the read
		// cursor stays just after the prefix.
		if (mnCurrentReadIndex + nLength > mpData.length)
		{
			TLog.e(TAG, "ByteBuffer::GetString Error : nLength : " +
					nLength + ", mnCurrentReadIndex : " +
					mnCurrentReadIndex +  ", mnPacketLength : " +
					mpData.length);

			return "";
		}
	
        if (nLength < 1) 
        {
        	return "";
        }

        byte[] tmpSpBuf = new byte[nLength];
        
        // For example, the bytes 04 00 41 00 42 00 give a length of 4 and then "AB".
        GetBytes(tmpSpBuf);
        
        String str = new String(tmpSpBuf, "UTF-16LE");
		
		return str;
	}

	
	public String readStringUseLength(int aLength) throws Exception
	{
		// No prefix is read: the caller gives the byte count. A count below 1, or one that runs
		// past the end, returns "" and leaves the cursor unmoved.
		if (aLength < 1 || (mnCurrentReadIndex + aLength > mpData.length))
		{
			TLog.e(TAG, "readStringUseLength error - " +
					"length : " + aLength +
					", mnCurrentReadIndex : " + 
					mnCurrentReadIndex  +
					", mnPacketLength : " + 
					mpData.length);

			return ""; 
		}
		
        byte[] tmpSpBuf = new byte[aLength];
        
        GetBytes(tmpSpBuf);
        
        String str = new String(tmpSpBuf, "UTF-16LE");	
        
		return str;		
	}
	
	public void skipRead(int aSkipLength)
	{
		// No bounds check is made; a later read past the end will throw.
		mnCurrentReadIndex += aSkipLength;
	}
	
	public void skipWrite(int aSkipLength)
	{
		// The cursor moves even when it passes the end; the overrun is only logged.
		mnCurrentWriteIndex += aSkipLength;
		
		if (mnCurrentWriteIndex > mpData.length)
		{
			TLog.e(TAG,"mnCurrentWriteIndex : " + 
					mnCurrentWriteIndex + ", mpData.length : " + mpData.length);
		}
	}
	
}
