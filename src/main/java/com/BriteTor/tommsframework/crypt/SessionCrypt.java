package com.BriteTor.tommsframework.crypt;

import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TPacket;
import com.BriteTor.tommsframework.crypt.seed.SeedxCrypt;
import com.BriteTor.tommsframework.util.ByteBuffer;
import com.BriteTor.tommsframework.util.ConvertString;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 패킷, 버퍼에 문자열을 암호화해서 쓰거나 읽어야 할 때 사용하는 클래스.
 */
public final class SessionCrypt
{
	private static String TAG = SessionCrypt.class.getSimpleName();

	/**
	 * This class holds only static methods and is never instantiated.
	 */
	private SessionCrypt() {
		// static method
	}

	/**
	 * 버퍼에 입력받은 문자열을 Ascii로 암호화해서 기록.<br>
	 * 암호화 기록 순서는 encodedBufferSize(WORD,길이), encodedBuffer(byte[]) 이다.
	 *
	 * @param str 입력문자열
	 * @param buffer 버퍼 참조자료
	 * @param crypt seedx 기능 제공자료
	 * @return 처리결과. 항상 true
	 */
	public static boolean writeEncStringA(String str, ByteBuffer buffer, SeedxCrypt crypt) {

		// Null and empty strings are both written as a zero WORD. The readers return null for a
		// zero length, so an empty string reads back as null.
		if (str == null || str.length() == 0) {
			buffer.Write((short) 0);
			return true;
		} else {
			byte[] encodedStr = crypt.EncoderStringA(str);
			// The length is narrowed to a 16-bit WORD, to match GetWORD/readWORD on the read side.
			buffer.WriteWithLength(encodedStr, (short) encodedStr.length);
			return true;
		}
	}

	/**
	 * 패킷에 입력받은 문자열을 Ascii로 암호화해서 기록.<br>
	 * 암호화 기록 순서는 encodedBufferSize(WORD,길이), encodedBuffer(byte[]) 이다.
	 *
	 * @param str 입력문자열
	 * @param packet 패킷 참조자료
	 * @param crypt seedx 기능 제공자료
	 * @return 처리결과. 버퍼 오버플로우 시 false 반환
	 */
	public static boolean writeEncStringA(String str, TPacket packet, SeedxCrypt crypt) {

		if (str == null || str.length() == 0)
		{
			packet.write((short) 0);
			return true;
		} else {
			byte[] encodedStr = crypt.EncoderStringA(str);
			// The packet's result is passed through, so a failed write reaches the caller.
			return packet.WriteWithLength(encodedStr, (short) encodedStr.length);
		}
	}

	/**
	 * 버퍼에 입력받은 문자열을 Unicode로 암호화해서기록.<br>
	 * 암호화 기록 순서는 encodedBufferSize(WORD,길이), encodedBuffer(byte[]) 이다.
	 * 길이 기록을 사용하지 않을 경우 출력 길이만 가변적으로 증가된다.
	 *
	 * @param str 입력문자열
	 * @param buffer 버퍼 참조자료
	 * @param withLengthField 길이 기록 사용여부에 대한 플래그. true면 길이기록 사용
	 * @param crypt seedx 기능 제공자료
	 * @return 처리결과. 항상 true
	 */
	public static boolean writeEncStringW(String str, ByteBuffer buffer, boolean withLengthField, SeedxCrypt crypt) {
		if (str == null || str.length() == 0) {
			// Even when withLengthField is false, empty input still writes a zero WORD.
			buffer.Write((short) 0);
			return true;
		} else {
			byte[] encodedStr = crypt.EncoderStringW(str);
			if (withLengthField) {
				buffer.WriteWithLength(encodedStr, (short) encodedStr.length);
			} else {
				// No length precedes the bytes here, so readEncStringW, which always reads a WORD
				// length first, cannot read this form back.
				buffer.Write(encodedStr);
			}
			return true;
		}
	}

	/**
	 * 패킷에 입력받은 문자열을 Unicode로 암호화해서 기록.<br>
	 * 암호화 기록 순서는 encodedBufferSize(WORD,길이), encodedBuffer(byte[]) 이다.
	 *
	 * @param str 입력문자열
	 * @param packet 패킷 참조자료
	 * @param crypt seedx 기능 제공자료
	 * @return 처리결과. 버퍼 오버플로우 시 false 반환
	 */
	public static boolean writeEncStringW(String str, TPacket packet, SeedxCrypt crypt) {
		if (str == null || str.length() == 0)
		{
			packet.write((short) 0);
			return true;
		}
		else
		{
			byte[] encodedStr = crypt.EncoderStringW(str);
			return packet.WriteWithLength(encodedStr, (short) encodedStr.length);
		}
	}

	/**
	 * 버퍼에서 Ascii 문자열을 복호화 해서 읽음.
	 *
	 * @param buffer 버퍼 참조자료
	 * @param crypt seedx 기능 제공자료
	 * @return 복호화된 문자열
	 * @throws Exception
	 */
	public static String readEncStringA(ByteBuffer buffer, SeedxCrypt crypt) throws Exception {
		int encodedStringSize = buffer.GetWORD();
		if (encodedStringSize == 0)
		{
			// A zero length means the writer got a null or empty string, and this returns null
			// rather than "".
			return null;
		}
		byte b[] = new byte[encodedStringSize];
		buffer.GetBytes(b);

		String decodedString = null;

		// decoder works on b in place. A result of zero or less leaves the return value null.
		int decodedStringSize = crypt.decoder(b, 0, encodedStringSize);
		if( decodedStringSize > 0 )
		{
			// The text starts at offset 5 of the decoded buffer, so the first five bytes are never
			// part of the string. trim() strips leading and trailing characters at or below a
			// space.
			decodedString = ConvertString.A2S( b, 5, decodedStringSize ).trim();
		}

		return decodedString;
	}

	/**
	 * 패킷에서 Ascii 문자열을 복호화 해서 읽음.
	 *
	 * @param packet 패킷 참조자료
	 * @param crypt seedx 기능 제공자료
	 * @return 복호화된 문자열
	 * @throws Exception
	 */
	public static String readEncStringA(TPacket packet, SeedxCrypt crypt) throws Exception {
		int encodedStringSize = packet.readWORD();
		if (encodedStringSize == 0)
		{
			return null;
		}

		byte b[] = new byte[encodedStringSize];
		packet.readBytes(b);

		String decodedString = null;

		int decodedStringSize = crypt.decoder(b, 0, encodedStringSize);
		if( decodedStringSize > 0 )
		{
			decodedString = ConvertString.A2S( b, 5, decodedStringSize ).trim();
		}

		return decodedString;
	}

	/**
	 * 버퍼에서 Unicode 문자열을 복호화 해서 읽음.
	 *
	 * @param buffer 버퍼 참조자료
	 * @param crypt seedx 기능 제공자료
	 * @return 복호화된 문자열
	 * @throws Exception
	 */
	public static String readEncStringW(ByteBuffer buffer, SeedxCrypt crypt) throws Exception {
		int encodedStringSize = buffer.GetWORD();
		if (encodedStringSize == 0)
		{
			return null;
		}
		byte b[] = new byte[encodedStringSize];
		buffer.GetBytes(b);

		String decodedString = null;

		int decodedStringSize = crypt.decoder(b, 0, encodedStringSize);
		if( decodedStringSize > 0 )
		{
			decodedString = ConvertString.U2S( b, 5, decodedStringSize ).trim();
		}

		return decodedString;
	}

	/**
	 * 패킷에서 Unicode 문자열을 복호화 해서 읽음.
	 *
	 * @param packet 패킷 참조자료
	 * @param crypt seedx 기능 제공자료
	 * @return 복호화된 문자열
	 * @throws Exception
	 */
	public static String readEncStringW(TPacket packet, SeedxCrypt crypt) throws Exception {
		int encodedStringSize = packet.readWORD();
		if (encodedStringSize == 0)
		{
			return null;
		}

		byte b[] = new byte[encodedStringSize];
		packet.readBytes(b);

		String decodedString = null;

		int decodedStringSize = crypt.decoder(b, 0, encodedStringSize);
		if( decodedStringSize > 0 )
		{
			decodedString = ConvertString.U2S( b, 5, decodedStringSize ).trim();
		}

		return decodedString;
	}

	/**
	 * 버퍼에서 복호화할 수 있는 문자열을 읽음. 버퍼에는 문자열의 길이를 나타내는 필드가 없음.
	 *
	 * @param buffer 버퍼 참조자료
	 * @param unicode 유니코드 사용여부에 대한 플래그. ture면 유니코드 사용.
	 * @param crypt seedx 기능 제공자료
	 * @return 복호화된 문자열
	 * @throws Exception
	 */
	public static String readNoSizeEncString(ByteBuffer buffer, boolean unicode, SeedxCrypt crypt) throws Exception {
		// The layout is one type byte, a DWORD length, then the data. All three are consumed
		// before the type check, so the buffer moves past the field even when null is returned.
		byte cryptType = buffer.GetByte();

		int encodedStringSize = (int) buffer.GetDWORD();
		byte b[] = new byte[encodedStringSize];
		buffer.GetBytes(b, 0, encodedStringSize);

		if (!crypt.isEncrypted(cryptType))
		{
			return null;
		}
		else
		{
			String decodedString = null;
			// A value of -1 from getHeaderValue or decoderNoHeader means failure and yields null.
			// Unlike the WORD-prefixed readers, the text here starts at offset 0.
			int headerValue = crypt.getHeaderValue(cryptType);
			if (headerValue != -1)
			{
				int decodedStringSize = crypt.decoderNoHeader(b, encodedStringSize, headerValue);
				if (decodedStringSize != -1)
				{
					if (unicode)
					{
						decodedString = ConvertString.U2S( b, 0, decodedStringSize ).trim();
					}
					else
					{
						decodedString = ConvertString.A2S( b, 0, decodedStringSize ).trim();
					}
				}
			}
			return decodedString;
		}

	}

	/**
	 * BYTE배열 바이트배열을 암호화된 데이터로서 파일에 기록.
	 *
	 * @param byteArrayOutputStream 암호화된 데이터를 담은 배열.
	 * @param outFile 암호화된 데이터를 기록할 파일명(풀패스).
	 * @param crypt seedx 기능 제공자료. null이면 암호화 없이 기록
	 * @return true: 성공, false: 실패(IO오류 등).
	 */
	public static boolean contentDataToEncryptedFile(ByteArrayOutputStream byteArrayOutputStream, String outFile, SeedxCrypt crypt)
	{
		boolean result = false;

		// If either argument is null, nothing is written and false is returned.
		if( byteArrayOutputStream != null && outFile != null )
		{
			try 
			{
				if (crypt != null) {
					result = crypt.dataToEncodedFile(byteArrayOutputStream, outFile);
				} else {
					//!! 적절하지 않은 처리
					byteArrayOutputStream.writeTo(new FileOutputStream(outFile));
					result = true;
				}
			} catch (Exception e) {
				// Exceptions are logged at debug level only, and result stays false.
				TLog.d(TAG, "Main::contentDataToEncryptedFile() write fail.", e);
			}
		}

		return result;
	}

	/**
	 * 파일을 암호화된 데이터로서 파일에 기록.
	 *
	 * @param inFile 암호화할 데이터를 읽을 파일명(풀패스).
	 * @param outFile 암호화된 데이터를 기록할 파일명(풀패스).
	 * @param crypt seedx 기능 제공자료. null이면 암호화 없이 복사
	 * @return true: 성공, false: 실패(IO오류 등).
	 */
	public static boolean contentDataToEncryptedFile(String inFile, String outFile, SeedxCrypt crypt)
	{
		boolean result = false;

		if( inFile != null && outFile != null )
		{
			try 
			{
				if (crypt != null) {
					result = crypt.fileToEncodedFile(inFile, outFile);
				} else {
					//!! 적절하지 않은 처리.
					FileInputStream in = new FileInputStream(inFile);
					FileOutputStream out = new FileOutputStream(outFile);

					// Copies the file unchanged in 1024-byte chunks when no crypt is given.
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}

					out.close();
					in.close();

					result = true;
				}
			} catch (Exception e) {
				TLog.d(TAG, "Main::contentDataToEncryptedFile() write fail.", e);
			}
		}

		return result;
	}

	/**
	 * 파일에 암호를 풀어 복호화된 결과를 파일에 기록
	 *
	 * @param inFile 복호화할 파일명(풀패스).
	 * @param outFile 복호화작업 결과를 기록할 파일명(풀패스)
	 * @param crypt seedx 기능 제공자료
	 * @return 복호화 결과 문자열
	 */
	public static String decryptFile(String inFile, String outFile, SeedxCrypt crypt)
	{
		// crypt is dereferenced directly, so a null crypt throws NullPointerException. The same
		// holds for the audio and video delegates below.
		return crypt.decryptFile(inFile, outFile);
	}

	/**
	 * 영상정보를 암호화함.
	 *
	 * @param buffer 영상정보 참조화 원본 데이터.
	 * @param bufferLen 데이터 크기
	 * @param bufferType 버퍼유형.
	 * @param crypt seedx 기능 제공자료
	 * @return 처리길이.
	 */
	public static int encryptVideoData( byte buffer[], int bufferLen, int bufferType, SeedxCrypt crypt )
	{
		return crypt.encryptVideoData( buffer, bufferLen, bufferType );
	}

	/**
	 * 영상정보를 복호화.
	 *
	 * @param buffer 영상정보 참조화 원본 데이터.
	 * @param bufferLen 데이터 크기
	 * @param bufferType 버퍼유형.
	 * @param crypt seedx 기능 제공자료
	 * @return 처리길이.
	 */
	public static int decryptVideoData( byte buffer[], int bufferLen, int bufferType, SeedxCrypt crypt )
	{
		return crypt.decryptVideoData( buffer, bufferLen, bufferType );
	}

	/**
	 * 음성정보를 암호화.
	 *
	 * @param buffer 음성정보 참조화 원본 데이터.
	 * @param bufferLen 데이터 크기
	 * @param bufferType 버퍼유형.
	 * @param crypt seedx 기능 제공자료
	 * @return 처리길이.
	 */
	public static int encryptAudioData( byte buffer[], int bufferLen, int bufferType, SeedxCrypt crypt )
	{
		return crypt.encryptAudioData( buffer, bufferLen, bufferType );
	}

	/**
	 * 음성정보 복호화.
	 *
	 * @param buffer 음성정보 참조화 원본 데이터.
	 * @param bufferLen 데이터 크기
	 * @param bufferType 버퍼유형.
	 * @param crypt seedx 기능 제공자료
	 * @return 처리길이.
	 */
	public static int decryptAudioData( byte buffer[], int bufferLen, int bufferType, SeedxCrypt crypt )
	{
		return crypt.decryptAudioData( buffer, bufferLen, bufferType );
	}
}
