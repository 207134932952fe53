/*
 * Wraps AES in CBC mode with PKCS5 padding for byte arrays and strings. An instance made by create
 * keeps its own copy of a 16-byte key and hands it to the private static encrypt and decrypt,
 * which also use those key bytes as the IV. The instance methods log any failure and return null.
 * AESByteEncode and AESByteDecode instead take the key as a UTF-8 string, use the fixed
 * ivBytes4Agent IV and throw to the caller. The static decrypt(byte[], String) takes hex text and
 * returns plaintext in the platform charset.
 */
package com.BriteTor.Ta;

import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.Hex;

import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypto {
    private static final String TAG = "Ta.AESCrypto";

    /**
     * Sixteen-byte IV read only by AESByteEncode and AESByteDecode; it is public and writable, so
     * changing its contents changes the output of both, and the other side must use the same
     * bytes.
     */
    public static byte[] ivBytes4Agent = new byte[] {
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00 };

    /**
     * Key copy set by initialize and read by every instance encrypt and decrypt method.
     */
    private byte[] rawKey_ = null;


    /**
     * Leaves rawKey_ null; create calls initialize right after, and an instance used before that
     * passes a null key to SecretKeySpec, whose exception is caught so the method returns null.
     */
    protected AESCrypto() {
    }

    /**
     * Returns null for a null key or any length other than 16; for example a 32-byte key is
     * refused here even though AES itself accepts it.
     */
    public static AESCrypto create(byte[] keyBytes) {
        if(keyBytes == null)
            return null;

        if(keyBytes.length != 16)
            return null;

        AESCrypto instance = new AESCrypto();

        if(!instance.initialize(keyBytes))
            return null;

        return instance;
    }


    /**
     * The 16 key bytes double as the CBC IV, so the same plaintext under the same key gives the
     * same ciphertext. Padding rounds the output up to the next multiple of 16: 5 bytes give 16,
     * and 16 bytes give 32.
     */
    private static byte[] encrypt(byte[] raw, byte[] clear)
        throws Exception {

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

        AlgorithmParameters algorithmParam = AlgorithmParameters.getInstance("AES");
        algorithmParam.init(new IvParameterSpec(raw));

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, algorithmParam);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    /**
     * Mirror of encrypt; doFinal throws when the input length is not a multiple of 16 or the
     * padding does not check out, as happens with a different key.
     */
    private static byte[] decrypt(byte[] raw, byte[] encrypted)
        throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

        AlgorithmParameters algorithmParam = AlgorithmParameters.getInstance("AES");
        algorithmParam.init(new IvParameterSpec(raw));

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, algorithmParam);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }




    /**
     * The text is encoded with the platform default charset, and the ciphertext comes back as hex
     * text.
     */
    private static String encrypt(byte[] rawKey, String clear)
        throws Exception{

        byte[] encrypted = encrypt(rawKey, clear.getBytes());
        return Hex.toHex(encrypted);
    }

    /**
     * Hex.toByte turns the text back into ciphertext bytes, and the plaintext is decoded with the
     * platform default charset.
     */
    public static String decrypt(byte[] rawKey, String encrypted)
        throws Exception {

        byte[] enc = Hex.toByte(encrypted);
        byte[] result = decrypt(rawKey, enc);
        return new String(result);
    }

    /**
     * Copies the array, so later changes by the caller do not reach the key; it returns true and
     * skips create's 16-byte check when called directly.
     */
    public boolean initialize(byte[] keyBytes) {
        rawKey_ = new byte[keyBytes.length];
        System.arraycopy(keyBytes, 0, rawKey_, 0, keyBytes.length);
        return true;
    }

    // for String
    public byte[] encrypt(final String encryptString) {
        try {
            // Uses the default charset, so decryptString rebuilds the string only under the same
            // charset.
            return encrypt(rawKey_, encryptString.getBytes());
        } catch(Exception ex) {
            TLog.e(TAG, "AESCrypto encrypt failed.", ex);
            return null;
        }
    }

    // for byte array
    public byte[] encrypt(final byte[] encryptData) {
        try {
            return encrypt(rawKey_, encryptData);
        } catch(Exception ex) {
            TLog.e(TAG, "AESCrypto encrypt failed.", ex);
            return null;
        }
    }

    /**
     * Returns null when decrypt throws, e.g. for a wrong key or a length that is not a multiple of
     * 16.
     */
    public String decryptString(byte[] encryptData) {
        try {
            String decryptedString = null;
            byte[] decrypted = decrypt(rawKey_, encryptData);
            decryptedString = new String(decrypted);
            return decryptedString;
        } catch (Exception ex) {
            TLog.e(TAG, "AESCrypto decrypt failed.", ex);
            return null;
        }
    }

    public byte[] decrypt(byte[] encryptData) {
        try {
            byte[] decrypted = decrypt(rawKey_, encryptData);
            return decrypted;
        } catch (Exception ex) {
            TLog.e(TAG, "AESCrypto decrypt failed.", ex);
            return null;
        }
    }

    public static String AESByteDecode(byte[] input, String strKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        String result = null;

        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes4Agent);
        // The key is the string's UTF-8 bytes, so it must encode to a length AES accepts (16, 24
        // or 32 bytes), or init throws InvalidKeyException.
        SecretKeySpec keySpec = new SecretKeySpec(strKey.getBytes("UTF-8"), "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

        byte[] cipherData = cipher.doFinal(input);
        // UTF-8 decoding matches the UTF-8 encoding that AESByteEncode applies to its input.
        result = new String(cipherData, "UTF-8");

        return result;
    }

    public static byte[] AESByteEncode(String input, String strKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] result = null;
        byte[] inByte = input.getBytes("UTF-8");

        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes4Agent);
        SecretKeySpec keySpec = new SecretKeySpec(strKey.getBytes("UTF-8"), "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

        byte[] cipherData = cipher.doFinal(inByte);
        // Raw ciphertext bytes, not hex; AESByteDecode takes this form back.
        result = cipherData;

        return result;
    }
}
