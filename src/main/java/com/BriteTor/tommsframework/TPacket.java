/*
 * Builds and parses framed binary messages in a fixed-capacity byte array, tracking separate read
 * and write positions. A frame starts with the 0xaf marker byte, a command byte and a two-byte
 * length at offset 2. Static getters read fields at fixed offsets of several payload layouts from
 * any raw array, and the instance getters apply them to the wrapped buffer. To send,
 * CreateNewPacket or MakeHeader places the header and moves both positions to 4, the write methods
 * append values, and MakePacketLength stores the final write position as the length. To parse a
 * received array, wrap it, call SetPacketLength2WriteIndex so Read stays within the frame, then
 * position the read index and read fields in the order they were written.
 */
package com.BriteTor.tommsframework;

import com.BriteTor.tommsframework.util.ConvertInt;
import com.BriteTor.tommsframework.util.Hex;
import com.BriteTor.tommsframework.util.SYSTEMTIME;

public class TPacket
{

    /**
     * Capacity used by CreateNewPacket; 8192 fits the short read and write positions, whose
     * largest value is 32767.
     */
    public final static int T_PACKET_MTU = 8*1024;

    /**
     * Cast to byte, this marker is -81; isValidPacket and GetPacketLength compare it with the
     * signed data[0], so no unsigned conversion is needed.
     */
    public final static byte T_PACKET_HEADER = (byte)0xaf;
    /**
     * Four bytes: marker, command and two-byte length; MakeHeader starts both positions here.
     */
    public final static int T_PACKET_HEADER_MIN_LENGTH = 4;

    /**
     * Backing array; Initialize(byte[]) stores the caller's array itself, so writes here change
     * the caller's bytes and the reverse.
     */
    private byte[] m_lpData = null ;
    /**
     * Sticky failure flag set and checked only by Read(byte[], int); once set, every later Read
     * returns false until a constructor or Initialize clears it.
     */
    private boolean m_bReadFailt;
    /**
     * Positions are shorts; skipRead, skipWrite and the write methods add ints to them with
     * implicit narrowing.
     */
    private short m_wReadIndex;
    private short m_wWriteIndex;

    /**
     * Capacity of m_lpData, used by every write bound check; it is distinct from the frame length
     * stored in bytes 2 and 3.
     */
    private int m_dwBufferLength = 0;

    /*
	 * public constructor
	 */
    public TPacket(int dwBufferSize)
    {
        m_bReadFailt = false;
        this.m_wReadIndex = 0;
        this.m_wWriteIndex = 0;

        Initialize(dwBufferSize);
    }
    
    /*
     * package constructor
     */
    TPacket(byte[] buffer) 
    {
        m_bReadFailt = false;
        this.m_wReadIndex = 0;
        this.m_wWriteIndex = 0;
        Initialize(buffer);	
    }
    
    /**
     * Leaves m_lpData null; one of the Initialize overloads must run before any read, write or
     * getter touches the buffer.
     */
    TPacket()
    {
        m_bReadFailt = false;
        this.m_wReadIndex = 0;
        this.m_wWriteIndex = 0;

        m_dwBufferLength = 0;            
    }
    
    /**
     * Allocates a fresh zero-filled array of the given size and resets the positions and failure
     * flag; always returns true.
     */
    boolean Initialize (int dwBufferSize)
    {
        m_dwBufferLength = dwBufferSize;
        m_bReadFailt = false;
        this.m_wReadIndex = 0;
        this.m_wWriteIndex = 0;

        this.m_lpData = new byte[m_dwBufferLength];
        return true ;
    }

    /**
     * Wraps an existing array for parsing received bytes; on null it returns false and leaves the
     * previous buffer and positions untouched. Both positions start at 0, so reads begin at the
     * marker byte.
     */
    boolean Initialize(byte[] buffer)
    {
        if ( buffer == null )
            return false;

        m_bReadFailt = false;                                
        this.m_wReadIndex = 0;
        this.m_wWriteIndex = 0;
    
        this.m_lpData = buffer;
        m_dwBufferLength = buffer.length;
        return true ;
    }

    /**
     * Returns the capacity, not the frame length held in the header; GetPacketLength gives that.
     */
    public int GetBufferLenght()
    {
        return m_dwBufferLength;
    }

    /**
     * Checks only the marker byte; an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static boolean isValidPacket(byte[] data)
    {
        return data[0] == T_PACKET_HEADER;        
    }
    
	public static int GetPacketLength(byte[] data)
	{
        // A missing marker yields 0 instead of whatever bytes 2 and 3 hold, so callers can treat 0
        // as not a frame.
        if ( data[0] != (byte)(T_PACKET_HEADER&0xff) )
			return 0;
			
		return (int) ConvertInt.GetWORD(data, 2); 
    }

    public static byte GetCommand(byte[] data)
	{
	    return (byte)(data[1]&0xff);        
	}            

    public static byte GetHeader(byte[] data)
    {
        return (byte)(data[0]&0xff);                
    }

    /**
     * Normal layout traced by these getters: 4 subcommand, 5 to 8 receiver, 9 to 12 sender, 13
     * option, 14 to 17 time, 18 and 19 index, 20 session type, so data starts at
     * GetNormalDataStartIndex 21.
     */
    public static byte GetSubCommand(byte[] data)
	{
	    return (byte)(data[4]&0xff);        
	}            

    public static long GetReceiver(byte[] data)
	{
	  return ConvertInt.GetDWORD( data, 5 ) ;
	}

    public static long GetSender(byte[] data)
	{
		return ConvertInt.GetDWORD( data, 9 ) ;
	}


	public static void SetNormalOption(byte[] data, byte bOption)
	{
		data[13] = (byte) bOption;
	}
    public static byte GetNormalOption(byte[] data)
	{
	  return (byte)(data[13] & 0xff) ;
	}

	public static long GetNormalTime(byte[] data)
	{
	  return ConvertInt.GetDWORD( data, 14 ) ;
	}

	/**
	 * Narrowed to short, so the value is signed; the instance GetNormalIndex widens it to int
	 * keeping the sign.
	 */
	public static short GetNormalIndex(byte[] data)
	{
		return (short) ConvertInt.GetShort(data, 18);
	}

	public static byte GetNormalSessionType(byte[] data)
	{
		return (byte)(data[20]&0xff);
	}

	/**
	 * Media layout: option at 5, time at 6 to 9, index at 10, session type at 12 per
	 * GetMediaSessionType, and payload from GetMPSMediaDataStartIndex 13.
	 */
	public static void SetMediaOption(byte[] data, byte bOption)
	{
		data[5] = (byte) bOption;
	}

	public static byte GetMediaOption(byte[] data)
	{
	  return (byte)(data[5] & 0xff);
	}

	public static long GetMediaTime(byte[] data)
	{
	  return ConvertInt.GetDWORD( data, 6 ) ;
	}

	public static int GetMediaIndex(byte[] data)
	{
		return ConvertInt.GetWORD(data, 10);
	}

	public static long GetVideoDataSender(byte[] data)
	{
		return ConvertInt.GetDWORD(data, 12);
	}

	public static long GetAudioDataSender(byte[] data)
	{
		return ConvertInt.GetDWORD(data, 10);
	}

	public static void SetMPSMediaOption(byte[] data, byte bOption)
	{
		data[5] = (byte) bOption;
	}

	public static byte GetMPSMediaOption(byte[] data)
	{
	  return (byte)(data[5] & 0xff);
	}

	public static long GetMPSMediaAudioTime(byte[] data)
	{
	  return ConvertInt.GetDWORD( data, 9 ) ;
	}

	public static long GetMPSMediaVideoTime(byte[] data)
	{
	  return ConvertInt.GetDWORD( data, 6 ) ;
	}

	public static byte GetMPSMediaSessionType(byte[] data)
	{
		return (byte)(data[12]&0xff);
	}

	static byte GetMediaSessionType(byte[] data)
	{
		return (byte)(data[12]&0xff);
	}
	
	/**
	 * Width and height words at 17 and 19 occupy bytes 17 to 20, which is why
	 * GetMPSMediaVideoDataStartIndexInFirstFragment returns 21 while
	 * GetMPSMediaVideoDataStartIndex returns 17.
	 */
	public static int GetMPSMediaWidth(byte[] data)
	{
		return ConvertInt.GetWORD( data, 17 ) ;
	}

	public static int GetMPSMediaHight(byte[] data)
	{
		return ConvertInt.GetWORD( data, 19 ) ;
	}

	/**
	 * Generic readers take an explicit index into a raw array and touch no packet state.
	 */
	public static byte GetMPSMediaValueBYTE(byte[] data, int Index)
	{
		return (byte) (data[Index] & 0xff) ;
	}

	public static int GetMPSMediaValueWORD(byte[] data, int Index)
	{
		return ConvertInt.GetWORD( data, Index ) ;
	}

	public static long GetMPSMediaValueDWORD(byte[] data, int Index)
	{
		return (ConvertInt.GetDWORD(data, Index));
	}

    public static long GetMPSMediaAudioReceiver(byte[] data)
    {
      return ConvertInt.GetDWORD( data, 5 ) ;
    }

	
    public static short GetMinimumMessageSize()
    {
        return 4;
    }

    /**
     * T_PACKET_MTU is a compile-time constant of 8192, so it converts to short without a cast.
     */
    public static short GetMaxMessageSize()
    {
        return T_PACKET_MTU;
    }

	/**
	 * Instance getters pass the wrapped buffer to the static getter of the same name, so they read
	 * fixed offsets regardless of the read position.
	 */
	public int GetPacketLength()
	{
		return GetPacketLength(this.m_lpData);
	}

	public byte GetCommand()
	{
	   return GetCommand(this.m_lpData);
	}

    public byte GetCmd()
    {
       return GetCommand(this.m_lpData);
    }
    
	public byte GetHeader()
	{
		return GetHeader(this.m_lpData);
	}

	//	normal
    public byte GetSubCommand()
	{
	    return GetSubCommand(this.m_lpData);
	}

    public long GetReceiver()
	{
      return GetReceiver(this.m_lpData);
	}

    public long GetSender()
	{
      return GetSender(this.m_lpData);
	}

    /**
     * Setters write straight into the buffer at their fixed offset and do not move the write
     * position.
     */
    public void SetNormalOption(byte bOption)
    {
        SetNormalOption(this.m_lpData, bOption);					
    }

    public byte GetNormalOption()
	{
      return GetNormalOption(this.m_lpData);
	}

	public long GetNormalTime()
	{
	  return GetNormalTime(this.m_lpData);
	}


	public int GetNormalIndex()
	{
		return GetNormalIndex(this.m_lpData);
	}

	//	media

    public void SetMediaOption(byte bOption)    
    {
        SetMediaOption(this.m_lpData, bOption);        
    }


    public byte GetMediaOption()
	{
      return GetMediaOption(this.m_lpData);
	}

	public long GetMediaTime()
	{
	  return GetMediaTime(this.m_lpData);
	}


	public int GetMediaIndex()
	{
		return GetMediaIndex(this.m_lpData);
	}


	public long GetVideoDataSender()
	{
		return GetVideoDataSender(this.m_lpData);
	}

	public long GetAudioDataSender()
	{
		return GetAudioDataSender(this.m_lpData);
	}

	
    public void SetMPSMediaOption(byte bOption)
    {
        SetMPSMediaOption(this.m_lpData, bOption);        
    }

    public byte GetMPSMediaOption()
	{
	  return GetMPSMediaOption(this.m_lpData);
	}

	public long GetMPSMediaAudioTime()
	{
	  return GetMPSMediaAudioTime(this.m_lpData);
	}

	public long GetMPSMediaVideoTime()
	{
	  return GetMPSMediaVideoTime(this.m_lpData);
	}

	public byte GetMPSMediaSessionType()
	{
		return GetMPSMediaSessionType(this.m_lpData);
	}

	public byte GetMediaSessionType()
	{
		return GetMediaSessionType(this.m_lpData);
	}
	
	public static long GetClientAudioDataStartIndex()
	{
		return 14;
	}

	public static long GetNormalAudioDataStartIndex()
	{
		return 18;
	}

	public static long GetClientVideoDataStartIndex()
	{
		return 16;
	}

	public static long GetMPSMediaAudioDataStartIndex()
	{
		return 13;
	}

	static long GetMPSMediaDataStartIndex()
	{
		return 13;
	}

	public static long GetMPSMediaVideoDataStartIndex()
	{
		return 17;
	}

	/**
	 * These start offsets are returned as long, so callers indexing arrays with them need an int
	 * cast.
	 */
	public static long GetMPSMediaVideoDataStartIndexInFirstFragment()
	{
		return 21;
	}
	
	public static long GetNormalDataStartIndex()
	{
		return 21;
	}

    /**
     * Needed after wrapping a received array: Read compares against the write position, which is 0
     * after Initialize(byte[]), so without this every Read fails. If the marker is missing,
     * GetPacketLength gives 0 and the position becomes 0.
     */
    public void SetPacketLength2WriteIndex()
    {
        m_wWriteIndex = (short) GetPacketLength();
    }

    /**
     * Accepts a position equal to the capacity, meaning the buffer is full.
     */
    public void SetWriteIndex(short wWriteIndex)
    {
        Main.getInstance().ASSERT(wWriteIndex <= m_dwBufferLength, "TPacket::SetWriteIndex()");
        m_wWriteIndex = wWriteIndex;
    }
    
    public void SetReadIndex(short wReadIndex)
    {
        Main.getInstance().ASSERT(wReadIndex <= m_dwBufferLength, "TPacket::SetReadIndex()");
        m_wReadIndex = wReadIndex;
    }

    /**
     * Moves the position by len with no bounds test; a negative len steps back.
     */
    public void skipRead(int len)
    {
        m_wReadIndex += len;        
    }
    
    public void skipWrite(int len)
    {
        m_wWriteIndex += len;
    }
    
    /**
     * Capacity minus write position; for a fresh 8192-byte packet after MakeHeader this is 8188.
     */
    public long GetLeftWritableBufferLength()
    {
        return m_dwBufferLength - m_wWriteIndex;
    }

    /**
     * Measured against the frame length in the header, not the write position: a 20-byte frame
     * read from position 4 leaves 16. A missing marker makes the length 0 and the result negative.
     */
    public long GetLeftReadableBufferLength()
    {
        return GetPacketLength() - m_wReadIndex;
    }
    
    /**
     * Allocates a full-MTU buffer and writes the header; the caller appends fields, then calls
     * MakePacketLength before sending.
     */
    public static TPacket CreateNewPacket( byte cmd )
    {
        TPacket pkt = new TPacket( GetMaxMessageSize() );
        pkt.MakeHeader( cmd );
        return pkt ;
    }

    public void MakeHeader( byte cmd )
    {
        Main.getInstance().ASSERT(m_lpData != null, "TPacket::MakeHeader()");

        m_lpData[0] = (byte)(T_PACKET_HEADER&0xff);
        m_lpData[1] = (byte)(cmd&0xff);
        // The length field stays 0 until MakePacketLength fills it in.
        ConvertInt.SetShort(m_lpData, 2, 0);

        // Both positions skip the 4 header bytes, so the first write lands at the payload and
        // reads start past the header.
        m_wReadIndex = 4;
        m_wWriteIndex= 4;            
    }

    /**
     * Records the write position, which includes the 4 header bytes: a header followed by one int
     * gives 8. Must run after the last write, since later writes are not counted.
     */
    public void MakePacketLength()
    {
        ConvertInt.SetShort(m_lpData, 2, m_wWriteIndex);
    }


    /**
     * Goes through write(int), so a boolean takes four bytes, matching readBOOL, which reads an
     * int and tests for 1.
     */
    public boolean write(boolean val)
    {
        return write( val ? 1 : 0 );
    }

    public boolean write(byte val)
    {
        Main.getInstance().ASSERT( m_dwBufferLength >= m_wWriteIndex + 1, "TPacket::Write( byte nValue )");

        // Each write tests capacity before touching the array and returns false without moving the
        // position when the value does not fit.
        if ( m_dwBufferLength < m_wWriteIndex + 1 )
            return false;

        m_lpData[m_wWriteIndex] = val;
        m_wWriteIndex ++;
        return true ;
    }

    public boolean write(short val)
    {
        Main.getInstance().ASSERT( m_dwBufferLength >= m_wWriteIndex + 2, "TPacket::Write( short nValue )");

        if ( m_dwBufferLength < m_wWriteIndex + 2 )
            return false;

        ConvertInt.SetShort(m_lpData, m_wWriteIndex, val);
        m_wWriteIndex += 2;
        return true ;
    }
    
    public boolean write(int val)
    {
        Main.getInstance().ASSERT( m_dwBufferLength >= m_wWriteIndex + 4, "TPacket::Write( int nValue )");
        
        if ( m_dwBufferLength < m_wWriteIndex + 4 )
            return false;

        ConvertInt.SetInt(m_lpData, m_wWriteIndex, val);
        m_wWriteIndex += 4;
        return true ;
    }

    public boolean writeReverse(int val)
    {
        Main.getInstance().ASSERT( m_dwBufferLength >= m_wWriteIndex + 4, "TPacket::writeReverse( int nValue )");
        
        if ( m_dwBufferLength < m_wWriteIndex + 4 )
            return false;

        ConvertInt.SetIntReverse(m_lpData, m_wWriteIndex, val);
        m_wWriteIndex += 4;
        return true ;
    }    
    
    public boolean write64(long val) throws Exception
    {
        Main.getInstance().ASSERT( m_dwBufferLength >= m_wWriteIndex + 8, "TPacket::Write64( long nValue )");

        if ( m_dwBufferLength < m_wWriteIndex + 8 )
            return false;

        ConvertInt.SetInt64(m_lpData, m_wWriteIndex, val);
        m_wWriteIndex += 8;
        return true ;
    }

    /**
     * The string goes out as a two-byte length followed by its ASCII bytes, read back by ReadA;
     * the exception branch returns false without writing anything.
     */
    public boolean writeA( String data )
    {
        byte[] asc = null;
        
        try {
            asc = data.getBytes("US-ASCII");
        } catch (Exception e) {
            return false;
        }
        
        return WriteWithLength(asc, (short)asc.length);
    }
    
    /**
     * UTF-16LE uses two bytes per ordinary character and the prefix counts bytes: "ab" becomes
     * prefix 4 then 4 bytes, advancing the position by 6. ReadW decodes the same form.
     */
    public boolean writeW( String data )
    {
        byte[] wc = null;
        try {
            wc = data.getBytes("UTF-16LE");
        } catch (Exception e) {
            return false;
        }
        return WriteWithLength( wc, (short) wc.length);
    }

    public boolean write(byte[] buf, short nLen)
    {
        Main.getInstance().ASSERT( m_dwBufferLength >= m_wWriteIndex + nLen, "TPacket::Write( byte[], wSize)");

        if ( m_dwBufferLength < m_wWriteIndex + nLen )
            return false;

        // An empty copy counts as failure here, which is why WriteWithLength handles a zero length
        // itself.
        if ( nLen < 1 )
            return false;

        System.arraycopy(buf, 0, m_lpData, m_wWriteIndex, nLen);
        m_wWriteIndex += nLen;
        return true;
    }
    
    /**
     * Same as the two-argument form but copies from nOffset, first checking that the source holds
     * nOffset plus nLen bytes.
     */
    public boolean write(byte[] buf, short nOffset, short nLen )
    {
        Main.getInstance().ASSERT( 
            m_dwBufferLength >= m_wWriteIndex + nLen, "Write(byte[] lpData, short offset, short wSize)");
        
        Main.getInstance().ASSERT( 
                buf.length >= nOffset+nLen, "Write(byte[] lpData, short offset, short wSize)");

        if ( m_dwBufferLength < m_wWriteIndex + nLen )
            return false;

        if ( buf.length < nOffset+nLen )
            return false;
        
        if ( nLen < 1 )
            return false;

        System.arraycopy(buf, nOffset, m_lpData, m_wWriteIndex, nLen);
        m_wWriteIndex += nLen;
        return true;        
    }

    /**
     * Int-typed variant of the offset copy; the same capacity, source-range and empty-length rules
     * apply.
     */
    public boolean write(byte[] buf, int nOffset, int nLen )
    {
        Main.getInstance().ASSERT( 
            m_dwBufferLength >= m_wWriteIndex + nLen, "Write(byte[] lpData, int offset, int wSize)");
        
        Main.getInstance().ASSERT( 
                buf.length >= nOffset+nLen, "Write(byte[] lpData, int offset, int wSize)");

        if ( m_dwBufferLength < m_wWriteIndex + nLen )
            return false;

        if ( buf.length < nOffset+nLen )
            return false;
        
        if ( nLen < 1 )
            return false;

        System.arraycopy(buf, nOffset, m_lpData, m_wWriteIndex, nLen);
        m_wWriteIndex += nLen;
        return true;        
    }
    
    /**
     * The length is narrowed to short; an empty array returns false through write(byte[], short).
     */
    public boolean write(byte[] buf)
    {
        return write( buf, (short) buf.length);			
    }

    /**
     * Checks room for prefix and payload together before writing either, so a payload that does
     * not fit leaves the position unchanged instead of leaving a lone prefix. Three payload bytes
     * advance the position by 5.
     */
    public boolean WriteWithLength(byte[] dataPtr, short wLen)
    {
        Main.getInstance().ASSERT( 
                m_dwBufferLength >= m_wWriteIndex + wLen + 2, "TPacket::WriteWithLength( byte[] lpData, short wSize )");

        if ( m_dwBufferLength < m_wWriteIndex + wLen + 2 )
            return false ;

        write(wLen);

        // A zero length still writes its two-byte prefix and succeeds, which is how an empty
        // string is sent; write(byte[], short) would reject it.
        if ( wLen < 1 )
            return true;

        return write( dataPtr, wLen);
    }
    
    public boolean WriteWithLength(byte[] dataPtr, short nOffset, short wLen )
    {
        Main.getInstance().ASSERT( 
                m_dwBufferLength >= m_wWriteIndex + wLen + 2, "TPacket::WriteWithLength( byte[] lpData, short offset, short wSize )");

        Main.getInstance().ASSERT( 
                dataPtr.length >= nOffset+wLen, "WriteWithLength(byte[] lpData, short offset, short wSize)");

        if ( m_dwBufferLength < m_wWriteIndex + wLen + 2 )
            return false ;

        if ( dataPtr.length < nOffset+wLen )
            return false ;

        write(wLen);

        if ( wLen < 1 )
            return true;

        return write( dataPtr, nOffset, wLen);        
    }

	/**
	 * Copies wSize bytes to the start of pData and advances the read position. The bound is the
	 * write position, so a wrapped received buffer needs SetPacketLength2WriteIndex or
	 * SetWriteIndex first.
	 */
	public boolean Read(byte[] pData, int wSize)
	{
	    Main.getInstance().ASSERT(
            m_wWriteIndex != 0, "TPacket::Read( LPVOID lpData, int wSize ) m_wWriteIndex == 0 "
        );                
	    
	    Main.getInstance().ASSERT(
			    m_wReadIndex + wSize <= m_wWriteIndex, "TPacket::Read( LPVOID lpData, int wSize )"
		    );
	    
	    if ( m_bReadFailt )  
	        return false;

	    // A zero-size request returns false but does not set the failure flag.
	    if ( wSize == 0 )
	        return false;

	    // Overrunning sets the sticky flag without moving the position, so a run of Reads can be
	    // checked once at the end.
	    if ( m_wReadIndex + wSize > m_wWriteIndex )
	    {
	        m_bReadFailt = true;
	        return false;	
	    }
	    
	    System.arraycopy(m_lpData, m_wReadIndex, pData, 0, wSize);
	    m_wReadIndex += wSize;
	    return true;
	}

    /**
     * The readers below advance the read position by the size read without comparing it to the
     * write position or frame length, and never touch the failure flag.
     */
    public int readWORDReverse() throws Exception 
    {
        int ret = ConvertInt.getWORDReverse(m_lpData, m_wReadIndex);
        m_wReadIndex += 2;
        
        return ret;        
    }

    public int readWORD() throws Exception 
    {
        int ret = ConvertInt.GetWORD(m_lpData, m_wReadIndex);
        m_wReadIndex += 2;
        
        return ret;        
    }

    public byte readByte() throws Exception 
    {
        byte ret = m_lpData[m_wReadIndex];
        m_wReadIndex++;
        return ret;
    }
    
    public long readPtr32() throws Exception
    {
        long ret = ConvertInt.GetDWORD(m_lpData, m_wReadIndex);
        m_wReadIndex += 4;
        return ret;
    }

    public long readPtr64() throws Exception
    {
        long ret = ConvertInt.GetInt64(m_lpData, m_wReadIndex);
        m_wReadIndex += 8;
        return ret;
    }
    
    public long readInt64() throws Exception 
    {
        long ret = ConvertInt.GetInt64(m_lpData, m_wReadIndex);
        m_wReadIndex += 8;
        return ret;
    }

    public int readInt() throws Exception 
    {
        int ret = ConvertInt.GetInt(m_lpData, m_wReadIndex);
        m_wReadIndex += 4;
        return ret;
    }

    public long readDWORD() throws Exception 
    {
        long ret = ConvertInt.GetDWORD(m_lpData, m_wReadIndex);
        m_wReadIndex += 4;
        return ret;
    }

    /**
     * ConvertInt returns a long here, which is narrowed to int, so values with the top bit set
     * become negative.
     */
    public int readDWORDReverse() throws Exception 
    {
        long ret = ConvertInt.getDWORDReverse(m_lpData, m_wReadIndex);
        m_wReadIndex += 4;
        return (int) ret;        
    }

    /**
     * System.arraycopy throws IndexOutOfBoundsException if either range is out of bounds, and then
     * the position is not advanced.
     */
    public void readBytes(byte[] data, int offset, int len) throws Exception 
    {
        System.arraycopy(m_lpData, m_wReadIndex, data, offset, len);
        m_wReadIndex += len;
    }

    public void readBytes(byte[] data) throws Exception 
    {
        readBytes(data, 0, data.length);
    }

    /**
     * Reads the two-byte length written by writeA, then that many bytes; a zero length returns an
     * empty string without allocating.
     */
    public String ReadA() throws Exception
    {
        int len = readWORD();

        if ( len == 0 ) {
            return "";            
        }
        byte[] data = new byte[len];        
        readBytes(data);

        return new String(data, "US-ASCII");
    }
    
    public String ReadW() throws Exception
    {
        int len = readWORD();
        
        if ( len == 0 ) {
            return "";            
        }
        byte[] data = new byte[len];        
        readBytes(data);
                
        return new String(data, "UTF-16LE");
    }

    /**
     * Both return the backing array itself, whose length is the capacity; only the bytes before
     * the frame length or write position are meaningful.
     */
    public byte[] GetBuffer() 
    {
        return m_lpData;
    }    
    
    public byte[] GetData()
    {
        return m_lpData;
    }            

    public int GetCurrentReadPos()
    {
        return GetCurrentReadIndex();
    }

    public int GetCurrentReadIndex()
    {
        return (int) m_wReadIndex;
    }

    public int GetCurrentWriteIndex()
    {
        return (int) m_wWriteIndex;
    }

    /**
     * Goes through MakeHeader, which also resets both positions to 4 and the length field to 0, so
     * calling it after appending fields makes later writes overwrite that payload.
     */
    public void SetCmd( byte cmd )
    {
        MakeHeader(cmd);
    }

    /**
     * These wrappers drop the boolean result of the write they call, so a failed capacity check is
     * not reported to the caller.
     */
    public void WriteInt(int val)
    {
        write(val);
    }        

    public void WriteByte( byte val )
    {
        write(val);
    }

    public void WriteBytes( byte[] val )
    {
        write(val);
    }

    public int GetInt() throws Exception
    {
        return readInt();        
    }

    public int GetWORD() throws Exception 
    {
        return readWORD();
    }

    public byte GetBYTE() throws Exception
    {
        return readByte();        
    }

    public void GetBytes(byte[] val) throws Exception
    {
        readBytes(val);
    }

    public long GetInt64() throws Exception
    {
    	return readInt64();
    }

    /**
     * WriteString and GetString use the UTF-16LE form of writeW and ReadW.
     */
    public void WriteString(String name) throws Exception
    {
        writeW(name);
    }

	public String GetString() throws Exception
    {
        return ReadW();
    }

    public int getWORDReverse() throws Exception
    {
        return readWORDReverse();
    }

    /**
     * Unlike readWORD, which returns an int, this returns a signed short.
     */
    public short GetShort() throws Exception 
    {
        short ret = ConvertInt.GetShort(m_lpData, m_wReadIndex);
        m_wReadIndex += 2;
        
        return ret;
    }
    
    /**
     * Writes without the capacity test used by write(short) and returns nothing.
     */
    public void WriteShort( int val ) throws Exception
    {
        ConvertInt.SetShort(m_lpData, m_wWriteIndex, val);
        m_wWriteIndex += 2;
    }
    
    public boolean WriteShortReverse(int val)
    {
        Main.getInstance().ASSERT( 
                m_dwBufferLength >= m_wWriteIndex + 2, "TPacket::WriteShortReverse( int nValue )");

        if ( m_dwBufferLength < m_wWriteIndex + 2 )
            return false ;

        ConvertInt.SetShortReverse(m_lpData, m_wWriteIndex, val);
        m_wWriteIndex += 2;
        return true ;
    }
    
    
    /**
     * The 16-byte check runs before any field is written, so a partial time is never appended; it
     * matches the eight two-byte WORDs readSYSTEMTIME reads back in the same order.
     */
    public boolean write(SYSTEMTIME st)  throws Exception
    {
        Main.getInstance().ASSERT( 
                m_dwBufferLength >= m_wWriteIndex + 16, "TPacket::Write( SYSTEMTIME st )");

        if ( m_dwBufferLength < m_wWriteIndex + 16 )
            return false ;

        write(st.wYear);
        write(st.wMonth);
        write(st.wDayOfWeek);
        write(st.wDay);

        write(st.wHour);
        write(st.wMinute);
        write(st.wSecond);
        write(st.wMilliseconds);
        return true ;
    }
    
    public SYSTEMTIME readSYSTEMTIME() throws Exception 
    {
        SYSTEMTIME st = new SYSTEMTIME();
        
        st.wYear = (short) readWORD();
        st.wMonth = (short) readWORD();
        st.wDayOfWeek = (short) readWORD();
        st.wDay = (short) readWORD();

        st.wHour = (short) readWORD();
        st.wMinute = (short) readWORD();
        st.wSecond = (short) readWORD();
        st.wMilliseconds = (short) readWORD();
    
        return st;
    }

    /**
     * True only for exactly 1; any other int, including 2 or -1, reads as false.
     */
    public boolean readBOOL() throws Exception
    {
        return readInt() == 1;
    }

    public String readInAddrV4() throws Exception
    {
    	byte[] inaddr = new byte[4];
    	
    	readBytes(inaddr);
    	
    	// Masking with 0xff makes each byte unsigned, so a byte of -64 prints as 192.
    	return (inaddr[0] & 0xff) + "." +
    	(inaddr[1] & 0xff) + "." +
    	(inaddr[2] & 0xff) + "." +
    	(inaddr[3] & 0xff);
    }

    /**
     * Hex text of the bytes before the write position, so after MakePacketLength it covers the
     * whole frame; a wrapped buffer's write position is 0 until set.
     */
    public String dump()
    {
        return Hex.toHex(m_lpData, m_wWriteIndex);
    }
}
