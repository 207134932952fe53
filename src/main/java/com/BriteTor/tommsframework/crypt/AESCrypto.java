package com.BriteTor.tommsframework.crypt;

import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.Hex;

import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 암호화 기능을 수행하는 클래스.
 */
public class AESCrypto
{
    /**
     * Instances keep a private copy of a 16-byte key, while the static helpers take their key on
     * each call.
     */
    private static final String TAG = "Ta." + AESCrypto.class.getSimpleName();

    /**
     * This one public, mutable IV is shared by AESByteDecode, AESByteEncode, decryptHexString and
     * aesEncrypt. Changing its contents affects all four, and data only decrypts with the same
     * contents it was encrypted with.
     */
    public static byte[] ivBytes4Agent = {0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00};

    private byte[] rawKey_ = null;

    /**
     * Protected so that callers go through create(), which enforces the key length.
     */
    protected AESCrypto()
    {

    }

    /**
     * 암호화 객체 생성 함수.
     *
     * @param rawKey      암호화키, 16바이트 이어야 하며 AES/CBC/PKCS5Padding 기법 사용.
     * @return 생성된 암호화 객체
     */
    public static AESCrypto create(byte[] rawKey)
    {
        if( rawKey == null )
            return null;

        // Only 16-byte keys are accepted, because the same bytes also become the IV, which must be
        // exactly one AES block.
        if(rawKey.length != 16)
            return null;

        AESCrypto av = new AESCrypto();
        if(av.initialize(rawKey) == false)
            return null;

        return av;
    }

    private static byte[] encrypt(byte[] key, byte[] clear) throws Exception
    {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
        // The IV is built from the key bytes, so decryption needs the identical key to rebuild
        // both the key and the IV.
        params.init(new IvParameterSpec(key));

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, params);

        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decrypt(byte[] key, byte[] encrypted) throws Exception
    {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
        params.init(new IvParameterSpec(key));

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, params);

        byte[] decrypt = cipher.doFinal(encrypted);
        return decrypt;
    }

    /**
     * 문자열 압호화 함수.
     *
     * @param rawKey 압호화 키
     * @param clear 암호화 할 문자열
     * @return 암호화된 문자열
     */
    private static String encrypt(byte[] rawKey, String clear) throws Exception
    {
        byte[] key = rawKey;
        // getBytes() uses the platform default charset, and decrypt() rebuilds the text with new
        // String(), which uses the same default. A round trip only matches when both sides share
        // that charset.
        byte[] result = encrypt(key, clear.getBytes());
        return Hex.toHex(result);
    }

    /**
     * 문자열 복호화 함수.
     *
     * @param rawKey 복호화 키
     * @param encrypted 복호화할 문자열
     * @return 복호화된 문자열
     */
    public static String decrypt(byte[] rawKey, String encrypted) throws Exception
    {
        byte[] key = rawKey;
        byte[] enc = Hex.toByte(encrypted);
        byte[] result = decrypt(key, enc);
        return new String(result);
    }

    /**
     * 암호화객체 초기화 함수.
     *
     * @param rawKey 암호화 키
     * @return true:정상 처리, false:오류
     */
    public boolean initialize(byte[] rawKey)
    {
        // Copies the key so that later changes to the caller's array do not alter this instance.
        rawKey_ = new byte[rawKey.length];
        System.arraycopy(rawKey, 0, rawKey_, 0, rawKey.length);

        return true;
    }

    /**
     * 문자열 내용을 암호화.
     *
     * @param str 암호화 할 문자열
     * @return 암호화된 바이트 배열
     */
    public byte[] encrypt(String str)
    {
        try {
            byte[] result = encrypt(rawKey_, str.getBytes());
            return result;

        } catch( Exception e ) {

            // Any failure, such as a null key or a cipher error, is logged and reported as null.
            TLog.e(TAG, "AESCrypto encrypt failed.", e);

        }

        return null;
    }

    /**
     * byte배열의 내용을 암호화.
     *
     * @param in 암호화 할 바이트 배열
     * @return 암호화된 바이트 배열
     */
    public byte[] encrypt(byte[] in)
    {
        try {
            byte[] result = encrypt(rawKey_, in);
            return result;

        } catch( Exception e ) {

            TLog.e(TAG, "AESCrypto encrypt failed.", e);

        }

        return null;
    }

    /**
     * 암호화된 내용을 복호화.
     *
     * @param in 복호화 할 바이트 배열
     * @return 복호화된 문자열
     */
    public String decryptString(byte[] in)
    {
        try {
            byte[] result = decrypt(rawKey_, in);

            return new String(result);

        } catch( Exception e ) {

            // A wrong key or corrupt padding shows up here as BadPaddingException and gives null.
            TLog.e(TAG, "AESCrypto decrypt failed.", e);

        }

        return null;
    }

    /**
     * 암호화된 내용을 복호화.
     *
     * @param in 복호화 할 바이트 배열
     * @return 복호화된 바이트 배열
     */
    public byte[] decrypt(byte[] in)
    {
        try {
            byte[] result = decrypt(rawKey_, in);
            return result;

        } catch( Exception e ) {

            TLog.e(TAG, "AESCrypto decrypt failed.", e);

        }

        return null;
    }

    /**
     * AES 1 depth 방식 복호화
     *
     * @param str 암호화 문자열
     * @param key 복호화 키
     * @return 복호화 결과 문자열
     */
    public static String AESByteDecode(byte[] str, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes4Agent);
        // The key string's UTF-8 bytes must be 16, 24 or 32 long, or cipher.init throws
        // InvalidKeyException.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

        return new String(cipher.doFinal(str), "UTF-8");
    }

    /**
     * AES 1 depth 방식 암호화
     *
     * @param str 암호화 할 문자열
     * @param key 암호화 키
     * @return 암호화 결과 바이트 배열
     */
    public static byte[] AESByteEncode(String str, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        byte[] txt = str.getBytes("UTF-8");

        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes4Agent);
        SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);

        return  cipher.doFinal(txt);
    }

    private static boolean stringNotEmpty(String string) {
        return string != null && string.length() > 0;
    }

    /**
     * Aes2 방식의 복호화 함수.
     *
     * @param str 16진수 문자열으로 초기화된 암호배열
     * @return 복호화 결과 바이트 배열
     */
    public static byte[] decryptHexString(String str) {

        if(stringNotEmpty(str)) {
            byte[] strArray = Hex.toByte(str);

            byte[] keyArray = new byte[16]; //aes 128(16bytes)
            // The payload is whatever follows 16 key bytes and 6 filler bytes. For example, 108
            // hex chars decode to 54 bytes, leaving 54 - 22 = 32 bytes of ciphertext. Input that
            // decodes to fewer than 22 bytes makes this length negative, and that exception is
            // thrown before the try block.
            byte[] inBuffer = new byte[strArray.length - keyArray.length - 6]; //aes 128(16bytes)

            //key
            System.arraycopy(strArray, 0, keyArray, 0, 4);
            System.arraycopy(strArray, 5, keyArray, 4, 4);
            System.arraycopy(strArray, 11, keyArray, 8, 4);
            System.arraycopy(strArray, 18, keyArray, 12, 4);

            //encData
            System.arraycopy(strArray, 22, inBuffer, 0, inBuffer.length);

            try {
                IvParameterSpec ivSpec = new IvParameterSpec(ivBytes4Agent);
                SecretKeySpec skeySpec = new SecretKeySpec(keyArray, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);

                return cipher.doFinal(inBuffer);
            } catch (Exception e) {
                // A cipher failure returns null, the same as null or empty input.
                return null;
            }
        }
        return null;
    }

    /**
     * 암호화 함수.
     * 임의로 생성한 16바이트 키로 암호화하고, 키를 4바이트씩 나누어 임의 바이트 사이에 끼워 결과 앞부분에 함께 넣어준다.
     *
     * @param input 암호화 할 바이트 배열
     * @return 암호화 결과 문자열
     */
    public static String aesEncrypt(byte[] input) {

        try {
            Random random = new SecureRandom();
            StringBuilder makeKey = new StringBuilder();

            // Each of the 16 characters is ASCII, so the UTF-8 key is exactly 16 bytes, which
            // makes it AES-128.
            for(int index = 0; index < 16; index++) {
                //대문자와 숫자 중 하나를 선택하는 부분.
                if (random.nextBoolean()) {

                    //대문자일때. A : 65, Z : 90
                    makeKey.append((char) (random.nextInt(26) + 0x41));
                } else {
                    // Appends one decimal digit character, '0' through '9'.
                    makeKey.append(random.nextInt(10));
                }
            }

            byte[] keyByte = makeKey.toString().getBytes("UTF-8");
            SecretKeySpec newKey = new SecretKeySpec(keyByte, "AES");

            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes4Agent);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
            byte[] result = cipher.doFinal(input);

            // The total is 16 key bytes, 6 filler bytes and the ciphertext. A 16-byte input pads
            // to 32 bytes of ciphertext, giving 54 bytes or 108 hex chars.
            byte[] inputAddedKey = new byte[keyByte.length + result.length + 6];

            //키 4바이트씩을 임의 바이트 사이에 나누어 저장
            System.arraycopy(keyByte, 0, inputAddedKey, 0, 4);
            inputAddedKey[4] = (byte) random.nextInt(255);

            System.arraycopy(keyByte, 4, inputAddedKey, 5, 4) ;
            inputAddedKey[9] = (byte) random.nextInt(255);
            inputAddedKey[10] = (byte) random.nextInt(255);

            System.arraycopy(keyByte, 8, inputAddedKey, 11, 4);
            inputAddedKey[15] = (byte) random.nextInt(255);
            inputAddedKey[16] = (byte) random.nextInt(255);
            inputAddedKey[17] = (byte) random.nextInt(255);

            System.arraycopy(keyByte, 12, inputAddedKey, 18, 4);

            System.arraycopy(result, 0, inputAddedKey, 22, result.length);

            return Hex.toHex(inputAddedKey);
        }catch (Exception e) {
            // Failure returns an empty string, not null.
            return "";
        }
    }
}
