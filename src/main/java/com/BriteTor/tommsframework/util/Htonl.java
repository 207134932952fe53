package com.BriteTor.tommsframework.util;

public class Htonl {
    /**
     * Returns value with bytes in network byte order
     */
    public static int swap(int value) {
        // Reverses byte order unconditionally: 0x11223344 becomes 0x44332211.
        int b1 = value & 0xff;
        int b2 = (value >> 8) & 0xff;
        int b3 = (value >> 16) & 0xff;
        int b4 = (value >> 24) & 0xff;

        // The masks keep sign extension from the right shifts out of the result.
        return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
    }

    /**
     * Returns value with bytes in network byte order
     */
    public static long swap(long value) {
        long b1 = value & 0xff;
        long b2 = (value >> 8) & 0xff;
        long b3 = (value >> 16) & 0xff;
        long b4 = (value >> 24) & 0xff;
        long b5 = (value >> 32) & 0xff;
        long b6 = (value >> 40) & 0xff;
        long b7 = (value >> 48) & 0xff;
        long b8 = (value >> 56) & 0xff;

        return b1 << 56 | b2 << 48 | b3 << 40 | b4 << 32
                | b5 << 24 | b6 << 16 | b7 << 8 | b8 << 0;
    }

    /**
     * Returns value with bytes in network byte order
     */
    public static float swap(float value) {
        // Raw bits keep NaN payloads unchanged through the swap.
        int intValue = Float.floatToRawIntBits(value);
        intValue = swap(intValue);
        return Float.intBitsToFloat(intValue);
    }

    /**
     * Returns value with bytes in network byte order
     */
    public static double swap(double value) {
        long longValue = Double.doubleToRawLongBits(value);
        longValue = swap(longValue);
        return Double.longBitsToDouble(longValue);
    }

    /**
     * Returns value with bytes in network byte order
     */
    public static char swap(char value) {
        int b1 = value & 0xff;
        int b2 = (value >> 8) & 0xff;

        return (char) (b1 << 8 | b2 << 0);
    }

    /**
     * Returns value with bytes in network byte order
     */
    public static short swap(short value) {
        // Masking after the shift drops the sign extension of negative shorts.
        int b1 = value & 0xff;
        int b2 = (value >> 8) & 0xff;

        return (short) (b1 << 8 | b2 << 0);
    }
}
