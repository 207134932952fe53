/*
 * Wraps a libSeedx cipher to encrypt only the leading part of documents and to transform media
 * buffers in place. An encrypted document is the UTF-16LE form of TF_ENCRYPTEDDATA, then a record,
 * then the rest of the input unchanged. The record is one header byte, a 4-byte aligned length and
 * the encrypted first block of at most TF_DOC_ENCRYPT_SIZE bytes. encoder and decoder build and
 * read that record, while decryptFile and isEncryptedFile parse the same layout from disk.
 * seedxInit must be called first, because every cipher call goes through mSeedx.
 */
package com.BriteTor.tommsframework.crypt.seed;

import android.os.SystemClock;

import com.BriteTor.tommsframework.Native.libSeedx;
import com.BriteTor.tommsframework.util.BitsByBYTE;
import com.BriteTor.tommsframework.util.ConvertInt;
import com.BriteTor.tommsframework.util.ConvertString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SeedxCrypt {
    private static String TAG = SeedxCrypt.class.getSimpleName();

    public static final String TF_ENCRYPTEDDATA = "TommsFactory Encrypted Data File Ver 1.7";
    /**
     * Caps how many leading bytes of a document are encrypted. 10240 is a multiple of 16, so a
     * capped block needs no padding.
     */
    public static final int TF_DOC_ENCRYPT_SIZE = (10*1024);

    private libSeedx mSeedx = null;


    public void seedxInit(byte[] key) {
        mSeedx = new libSeedx();
        mSeedx.initialize(key);
    }

    /**
     * Returns 0 for padding outside 0..15; that byte has its marker field clear, so getHeaderValue
     * and isEncrypted reject it. Otherwise the fields at (0,2), (3,1) and (4,4) get a value 0..2
     * taken from elapsedRealtime, the marker 1 and the padding count.
     */
    private byte makeHeader(int padding) {

        if (padding < 0) return 0;
        if (padding > 15) return 0;

        byte header = 0;

        int rnd = (int) (SystemClock.elapsedRealtime() % 3);
        header = BitsByBYTE.Set(header, (short) 0, (short) 2, rnd);
        header = BitsByBYTE.Set(header, (short) 3, (short) 1, 1);
        header = BitsByBYTE.Set(header, (short) 4, (short) 4, padding);


        return header;
    }

    /**
     * Returns -1 when the marker field is not 1; otherwise returns the padding count stored by
     * makeHeader.
     */
    public int getHeaderValue(byte header) {
        if (BitsByBYTE.Get(header, (short) 3, (short) 1) != 1) {
            return -1;
        }

        return BitsByBYTE.Get(header, (short) 4, (short) 4);
    }


    /**
     * Reads the record at offset: the header byte, the length from the next four bytes, then the
     * data, which is decrypted in place. The length must fit both in nlen minus the five header
     * bytes and in the array. A record made from 10 bytes has len 16 and padding 6, so this
     * returns 10; any failed check returns -1.
     */
    public int decoder(byte[] encdata, final int offset, final int nlen) {
        int len;

        int pos = offset;

        byte header = encdata[pos++];
        len = ConvertInt.GetInt(encdata, pos);
        pos += 4;

        if (len < 0 || len > nlen - 5 || len > encdata.length - pos) {
            return -1;
        }

        int padding = getHeaderValue(header);
        if (padding < 0) {
            return -1;
        }

        mSeedx.decrypt(encdata, pos, len);

        return (len - padding);
    }

    /**
     * Expects the plaintext already at index 5, with room for it rounded up to 16 bytes; bytes
     * between len and that boundary are encrypted as they stand. For len 10 the remainder is 10,
     * the padding 6, the aligned size 16 and the return value 21. For len 32 the padding is 0 and
     * the return value is 37.
     */
    public int encoder(byte[] encdata, int len) {
        int ret;

        int quotient = len % 16;

        // The outer % 16 turns a remainder of 0 into padding 0 instead of 16.
        int paddingAlign = (16 - quotient) % 16;

        byte header = makeHeader(paddingAlign);
        encdata[0] = header;

        int alignedSize = len + paddingAlign;

        ConvertInt.SetInt(encdata, 1, alignedSize);
        mSeedx.encrypt(encdata, 5, alignedSize);
        ret = 5 + alignedSize;

        return ret;
    }

    /**
     * For data without the header byte and length, such as the block decryptFile reads; the caller
     * supplies the padding taken from the file header.
     */
    public int decoderNoHeader(byte[] data, int len, int paddingSize) {

        mSeedx.decrypt(data, 0, len);

        return (len - paddingSize);
    }

    public boolean isEncrypted(byte header) {
        int padding = getHeaderValue(header);

        if (padding < 0) return false;
        if (padding > 15) return false;

        return true;
    }


    public static boolean isEncryptedFile(String path) {

        try {
            FileInputStream in = new FileInputStream(path);
            int len;
            byte[] data = new byte[80];
            byte[] encData = new byte[1];

            len = in.read(data);
            if (len != 80) {
                in.close();
                return false;
            }

            // The marker is 40 characters, which is 80 bytes in the UTF-16LE form the writers
            // emit, so 80 bytes are read before comparing.
            String str = ConvertString.U2S(data, 0, 80).substring(0, TF_ENCRYPTEDDATA.length());
            if(compareString(str, TF_ENCRYPTEDDATA) == false) {
                in.close();
                return false;
            }

            len = in.read(encData);
            if (len != 1) {
                in.close();
                return false;
            }

            byte header = encData[0];

            if (BitsByBYTE.Get(header, (short) 3, (short) 1) != 1) {
                in.close();
                return false;
            }

            int padding = BitsByBYTE.Get(header, (short) 4, (short) 4);
            if (padding < 0) {
                in.close();
                return false;
            }
            if (padding > 15) {
                in.close();
                return false;
            }

            in.close();
            return true;

        } catch (Exception e) {
        }

        return false;
    }


    private static boolean compareString(String pri, String sub)
    {
        boolean ret = true;

        int pri_len = pri.length();
        int sub_len = sub.length();

        if(pri_len != sub_len) {
            ret = false;
            return ret;
        }

        for(int i=0;i<pri_len;i++)
        {
            if(pri.charAt(i) !=  sub.charAt(i))
            {
                ret = false;
                break;
            }
        }
        return ret;
    }





    /**
     * Encrypts at most the first TF_DOC_ENCRYPT_SIZE bytes and copies the rest unchanged. A
     * 100-byte file gets padding 12 and a 117-byte record, so the output is 80 + 117 = 197 bytes.
     * A 25000-byte file gets a 10245-byte record followed by the remaining 14760 bytes. An empty
     * input returns false.
     */
    public boolean fileToEncodedFile(String inputFilePath, String outputFilePath) throws Exception {
        boolean bResult = false;

        File iFile = new File(inputFilePath);
        FileInputStream fis = new FileInputStream(iFile);

        File oFile = new File(outputFilePath);
        File parentFile = oFile.getParentFile();
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                throw new IllegalStateException("Couldn't create dir: " + parentFile);
            }
        }

        FileOutputStream fos = new FileOutputStream(oFile);

        byte[] encryptedFileHeader;
        // The 30 spare bytes hold the five header bytes plus up to 15 padding bytes beyond the
        // largest block.
        byte[] readData = new byte[TF_DOC_ENCRYPT_SIZE + 30];

        int encLen = 0;
        int docTotalSize = (iFile.length() > TF_DOC_ENCRYPT_SIZE) ? TF_DOC_ENCRYPT_SIZE : (int) iFile.length();

        // The first read goes straight to index 5, where encoder expects the plaintext.
        if ((docTotalSize < 1) || (fis.read(readData, 5, docTotalSize) < 0)) {
            bResult = false;
        } else {
            encLen = encoder(readData, docTotalSize);

            if (encLen >= 0) {

                encryptedFileHeader = TF_ENCRYPTEDDATA.getBytes("UTF-16LE");

                fos.write(encryptedFileHeader, 0, encryptedFileHeader.length);
                fos.write(readData, 0, encLen);
                int nRead = 0;
                byte[] buffer = new byte[1024];
                while ((nRead = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, nRead);
                }

                bResult = true;
            } else {
                bResult = false;
            }
        }

        fos.close();
        fis.close();

        return bResult;
    }


    /**
     * Same output layout as fileToEncodedFile, but the input comes from memory; bytes past the
     * first block are written after the record as they are.
     */
    public boolean dataToEncodedFile(ByteArrayOutputStream baData, String outputFilePath) throws Exception {
        boolean bResult = false;

        File oFile = new File(outputFilePath);
        File parentFile = oFile.getParentFile();
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                throw new IllegalStateException("Couldn't create dir: " + parentFile);
            }
        }
        FileOutputStream fos = new FileOutputStream(oFile);

        byte[] encryptedFileHeader;
        byte[] bData = baData.toByteArray();
        byte[] readData = new byte[TF_DOC_ENCRYPT_SIZE + 30];

        int encLen = 0;
        int docTotalSize = (baData.size() > TF_DOC_ENCRYPT_SIZE) ? TF_DOC_ENCRYPT_SIZE : baData.size();

        if (docTotalSize < 1) {
            bResult = false;
        } else {
            System.arraycopy(bData, 0, readData, 5, docTotalSize);
            encLen = encoder(readData, docTotalSize);

            if (encLen >= 0) {

                encryptedFileHeader = TF_ENCRYPTEDDATA.getBytes("UTF-16LE");

                fos.write(encryptedFileHeader, 0, encryptedFileHeader.length);
                fos.write(readData, 0, encLen);
                fos.write(bData, docTotalSize, bData.length - docTotalSize);

                bResult = true;
            } else {
                bResult = false;
            }
        }

        fos.close();

        return bResult;
    }







    /**
     * Returns decDataPath on success and an empty string on a marker or header mismatch, short
     * read, non-positive result or exception; the input stream is closed in finally. For the
     * 197-byte file above, the length field is 112 and the padding 12, so 100 bytes are written
     * before the unencrypted tail.
     */
    public String decryptFile(String encDataPath, String decDataPath) {
        String result = "";
        byte[] encFileHeader;
        FileInputStream fis = null;
        int len;

        try {
            fis = new FileInputStream(encDataPath);

            encFileHeader = new byte[80];

            len = fis.read(encFileHeader);
            if (len != 80) {
                return result;
            }
            String str = ConvertString.U2S(encFileHeader, 0, 80).substring(0, TF_ENCRYPTEDDATA.length());
            if(compareString(str, TF_ENCRYPTEDDATA) == false) {
                return result;
            }

            byte[] padding = new byte[1];
            len = fis.read(padding);
            if (len != 1) {
                return result;
            }

            byte header = padding[0];

            if (BitsByBYTE.Get(header, (short) 3, (short) 1) != 1) {
                return result;
            }

            int paddingSize = BitsByBYTE.Get(header, (short) 4, (short) 4);
            if (paddingSize < 0) {
                return result;
            }
            if (paddingSize > 15) {
                return result;
            }


            byte[] encDataLen = new byte[4];
            len = fis.read(encDataLen);
            if (len != 4) {
                return result;
            }

            long encDataSize = ConvertInt.GetDWORD(encDataLen, 0);
            byte[] encData = new byte[(int)encDataSize];
            len = fis.read(encData);
            if (len < 0) {
                return result;
            }

            // Decrypts only the bytes actually read, which may be fewer than encDataSize.
            int decLen = decoderNoHeader(encData, len, paddingSize);
            if (decLen > 0)
            {
                FileOutputStream fos = new FileOutputStream(decDataPath);
                fos.write(encData, 0, decLen);

                int nRead = 0;
                byte[] buffer = new byte[TF_DOC_ENCRYPT_SIZE];

                while ((nRead = fis.read(buffer)) >=1) {
                    fos.write(buffer, 0, nRead);
                }
                fos.close();
                result = decDataPath;
            }

        } catch (Exception e) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e)
                {}
            }
        }

        return result;
    }



    /**
     * The buffer holds the UTF-16LE bytes plus 5 header bytes plus 16 for padding. "AB" gives 4
     * bytes, padding 12 and a 21-byte result.
     */
    public byte[] EncoderStringW(String str) {
        byte[] encData = null;

        byte[] data = null;
        try {
            data = str.getBytes("UTF-16LE");
        } catch (Exception e) {
        }

        if (data == null) {
            return null;
        }


        encData = new byte[data.length + 1 + 4 + 16];

        System.arraycopy(data, 0, encData, 5, data.length);
        int len = encoder(encData, data.length);

        byte[] result = new byte[len];
        System.arraycopy(encData, 0, result, 0, len);

        return result;
    }



    /**
     * Same as EncoderStringW but with US-ASCII, where Java replaces characters it cannot map with
     * '?'.
     */
    public byte[] EncoderStringA(String str) {
        byte[] encData = null;

        byte[] data = null;
        try {
            data = str.getBytes("US-ASCII");
        } catch (Exception e) {
        }

        if (data == null) {
            return null;
        }


        encData = new byte[data.length + 1 + 4 + 16];

        System.arraycopy(data, 0, encData, 5, data.length);
        int len = encoder(encData, data.length);

        byte[] result = new byte[len];
        System.arraycopy(encData, 0, result, 0, len);

        return result;
    }








    /**
     * Returns -1 below 16 bytes. Otherwise at most 512 bytes are processed, rounded down to a
     * multiple of 16, so 1000 becomes 512 and 100 becomes 96; the result is whatever
     * encryptMediaData returns.
     */
    public int encryptVideoData(byte[] encdata, final int offset, int nlen) {

        if (nlen < 16) {
            return -1;
        }

        if (nlen > 512) {
            nlen = 512;
        }

        int quotient = nlen % 16;

        nlen = nlen - quotient;

        return mSeedx.encryptMediaData(encdata, offset, nlen);
    }





    /**
     * Applies the same 16-byte minimum, 512-byte cap and rounding as encryptVideoData, so both
     * directions cover the same range.
     */
    public int decryptVideoData(byte[] encdata, final int offset, int nlen) {

        if (nlen < 16) {
            return -1;
        }

        if (nlen > 512) {
            nlen = 512;
        }

        int quotient = nlen % 16;

        nlen = nlen - quotient;

        return mSeedx.decryptMediaData(encdata, offset, nlen);

    }
    /**
     * No upper cap, unlike the video path: 1000 bytes round down to 992, and anything below 16
     * returns -1.
     */
    public int encryptAudioData(byte[] encdata, final int offset, int nlen) {

        if (nlen < 16) {
            return -1;
        }

        int quotient = nlen % 16;

        nlen = nlen - quotient;

        return mSeedx.encryptMediaData(encdata, offset, nlen);
    }





    /**
     * Uses the same length rule as encryptAudioData, so decryption covers the same bytes.
     */
    public int decryptAudioData(byte[] encdata, final int offset, int nlen) {

        if (nlen < 16) {
            return -1;
        }

        int quotient = nlen % 16;

        nlen = nlen - quotient;

        return mSeedx.decryptMediaData(encdata, offset, nlen);

    }
}
