/*
 * Holds one process-wide RSA key pair, generated on demand. It exports the public half as a
 * little-endian key blob and decrypts PKCS#1 v1.5 data with the private half. createKeyPair must
 * run before getPublicKeyByteArray or decoding; both return null while no key exists. The export
 * parses the X.509 encoding back into an RSAPublicKey, then writes type, version, algorithm id,
 * magic, bit length, exponent and reversed modulus through writeLEInt and reverseMemory.
 */
package com.BriteTor.tommsframework.crypt.rsa;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSACrypto {
    private static final int AT_KEYEXCHANGE = 1;
    private static final int AT_SIGNATURE = 2;
    /**
     * Indexed by key pair type: entry 1 (AT_KEYEXCHANGE) gives CALG_RSA_KEYX and entry 2 gives
     * CALG_RSA_SIGN. Entry 0 is never reached because other types are rejected first.
     */
    private static final int[] KEYSPECS;

    private static final String MAGIC = "RSA1";
    private static final byte CUR_BLOB_VERSION = 2;

    /**
     * Scratch values that each export overwrites; they are static, so all callers share them.
     */
    private static int bitlen = 0;
    private static int bytelen = 0;
    private static byte[] modulus = null;
    private static final short RESERVED = 0;

    private static final byte PUBLICKEYBLOB = 6;
    private static final int CALG_RSA_SIGN = 9216;
    private static final int CALG_RSA_KEYX = 41984;
    private static int pubexp = 0;

    static {
        KEYSPECS = new int[]{0, CALG_RSA_KEYX, CALG_RSA_SIGN};
    }

    private PrivateKey mPrivateKey = null;
    private PublicKey mPublicKey = null;

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, so
     * every caller shares one key pair.
     */
    private static class RSACryptoHolder {
        public final static RSACrypto instance = new RSACrypto();
    }

    private RSACrypto() {

    }
    public static RSACrypto getInstance() {
        return RSACryptoHolder.instance;
    }



    // JAVA Public key to .NET Public key converter
    private static byte[] subjectPublicKeyInfoToPublicKeyBlob(byte[] x509Key, int keyPairType) {
        byte[] keyBlob;

        if (x509Key == null || ((keyPairType != AT_KEYEXCHANGE) && (keyPairType != AT_SIGNATURE))) {
            return null;
        }

        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bo);


            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(x509Key);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(pubKeySpec);

            // toByteArray is big-endian with a sign byte. A 2048-bit modulus has its top bit set,
            // so it comes back as 257 bytes starting with 0x00, giving bytelen 256 and bitlen
            // 2048.
            modulus = publicKey.getModulus().toByteArray();
            if (modulus[0] == (byte) 0x00) {
                bytelen = modulus.length - 1;
            } else {
                bytelen = modulus.length;
            }
            bitlen = bytelen * 8;


            o.write(PUBLICKEYBLOB);
            o.write(CUR_BLOB_VERSION);
            o.writeShort(RESERVED);
            writeLEInt(KEYSPECS[keyPairType], o);
            o.writeBytes(MAGIC);
            writeLEInt(bitlen, o);

            // An exponent above Integer.MAX_VALUE makes parseInt throw, and the catch below turns
            // that into a null result.
            pubexp = Integer.parseInt(publicKey.getPublicExponent().toString());
            writeLEInt(pubexp, o);

            // This is the same array as modulus, so the reversal happens in place. The leading
            // 0x00 sign byte moves to the end and is left out by writing only bytelen bytes.
            byte[] modulus_rev = modulus;
            reverseMemory(modulus_rev);
            o.write(modulus_rev, 0, bytelen);

            o.flush();
            o.close();
            keyBlob = bo.toByteArray();

        } catch (Exception e) {
            System.err.println(e);
            return null;
        }

        return keyBlob;
    }

    /**
     * Writes the least significant byte first: 2048 (0x800) becomes 00 08 00 00.
     */
    private static void writeLEInt(int value, OutputStream out) throws IOException {
        out.write(value & 0xFF);
        out.write(value >>> 8 & 0xFF);
        out.write(value >>> 16 & 0xFF);
        out.write(value >>> 24 & 0xFF);
    }

    /**
     * Swaps bytes from both ends toward the middle. An odd length leaves the middle byte where it
     * is, and an empty array is unchanged.
     */
    public static void reverseMemory(byte[] data) {
        int sz = data.length;
        byte temp;

        for (int i = 0; i < (sz / 2); i++) {
            temp = data[i];
            data[i] = data[sz - i - 1];
            data[sz - i - 1] = temp;
        }
    }

    public void createKeyPair() throws NoSuchAlgorithmException {

        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(2048);

        KeyPair keyPair = keyPairGenerator.genKeyPair();
        mPrivateKey = keyPair.getPrivate();
        mPublicKey = keyPair.getPublic();
    }


    public byte[] getPublicKeyByteArray() {
        byte[] key = null;

        if (mPublicKey == null) return null;

        key = subjectPublicKeyInfoToPublicKeyBlob(mPublicKey.getEncoded(), AT_KEYEXCHANGE);

        return key;
    }


    /**
     * Returns null before createKeyPair. doFinal throws on bad padding or on input longer than the
     * modulus.
     */
    public byte[] decoding(byte[] encdata) throws Exception {
        byte[] rsapadData;

        if (mPrivateKey == null) return null;

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, mPrivateKey);
        rsapadData = rsa.doFinal(encdata);

        return rsapadData;
    }
}
