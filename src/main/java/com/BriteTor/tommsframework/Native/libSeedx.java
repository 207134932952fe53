/*
 * Forwards encrypt and decrypt calls to a native library loaded as "Seedx". initialize passes the
 * key to createContext and stores the returned handle in mContext. Each wrapper passes that
 * handle, with the caller's buffer, length and offset, to its native counterpart and returns the
 * native int. Before initialize, or after it returns false, the wrappers pass a handle of 0.
 */
package com.BriteTor.tommsframework.Native;

public class libSeedx {
    private static final String TAG = "libSeedx";

    public boolean initialize(byte[] key) {
        mContext = createContext(key);

        // Returns true when createContext gave back a nonzero handle, which the other methods
        // rely on. A handle of 0 yields false.
        return mContext != 0;
    }

    public int encrypt(byte[] buf, int len, int offset) {
        return encrypt(mContext, buf, len, offset);
    }

    public int decrypt(byte[] buf, int len, int offset) {
        return decrypt(mContext, buf, len, offset);
    }

    public int encryptMediaData(byte[] buf, int len, int offset) {
        return encryptMediaData(mContext, buf, len, offset);
    }

    public int decryptMediaData(byte[] buf, int len, int offset) {
        return decryptMediaData(mContext, buf, len, offset);
    }

    @Override
    protected void finalize() {
        try {
            // This runs even if initialize never succeeded, so releaseContext may receive 0. The
            // handle is then zeroed.
            releaseContext(mContext);
            mContext = 0;
        }
        finally {
            try {
                super.finalize();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private long mContext = 0;

    private native long createContext(byte[] key);

    private native int encrypt(long context, byte[] buf, int len, int offset);

    private native int decrypt(long context, byte[] buf, int len, int offset);

    private native int encryptMediaData(long context, byte[] buf, int len, int offset);

    private native int decryptMediaData(long context, byte[] buf, int len, int offset);

    private native void releaseContext(long context);

    static {
        // Loads the native library during class initialization, before any native method can be
        // called.
        System.loadLibrary("Seedx");
    }
}
