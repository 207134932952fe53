/*
 * Checks the app's Java wrappers over the native codecs against their own behaviour, under
 * Robolectric. The SEED wrapper must round-trip a string and audio and video buffers. Speex and
 * Opus, fed a one-second tone in 20 ms frames, must give back a signal of the same pitch. The
 * audio jitter buffer must release out-of-order packets by timestamp and flag a gap. The native
 * NV12/NV21 colour conversions must match the pure-Java loops.
 */
package com.BriteTor.tommsframework.Native;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BriteTor.tommsframework.crypt.seed.SeedxCrypt;
import com.BriteTor.tommsframework.util.ConvertString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The native stand-ins (stubs/native) driven through the project's own classes. */
@RunWith(RobolectricTestRunner.class)
public class NativeCodecsTest {

    @Test
    public void seedxEncodesAndDecodesStringsAndMedia() throws Exception {
        SeedxCrypt crypt = new SeedxCrypt();
        // The wrapper must be initialised with a 16-byte key before any encode or decode call.
        crypt.seedxInit("0123456789abcdef".getBytes());

        String name = "Alice in the meeting";
        byte[] enc = crypt.EncoderStringA(name);
        assertFalse(new String(enc, 5, name.length(), "US-ASCII").equals(name));
        // The decoder works in place on the whole encoded array, and the returned length is what
        // is then read back as text from offset 5.
        int len = crypt.decoder(enc, 0, enc.length);
        assertEquals(name, ConvertString.A2S(enc, 5, len).trim());

        byte[] media = new byte[100];
        for (int i = 0; i < media.length; i++) media[i] = (byte) i;
        byte[] plain = media.clone();
        // The assertions expect only whole 16-byte blocks to be processed: 100 bytes return 96,
        // leaving bytes 96 to 99 plain, and the video call below on 84 bytes returns 80.
        assertEquals(96, crypt.encryptAudioData(media, 0, media.length));
        assertFalse(Arrays.equals(plain, media));
        assertArrayEquals(Arrays.copyOfRange(plain, 96, 100), Arrays.copyOfRange(media, 96, 100));
        crypt.decryptAudioData(media, 0, media.length);
        assertArrayEquals(plain, media);
        // Encrypts bytes 16 to 99 of the buffer that was just restored, so decryption must give
        // back the original array again.
        assertEquals(80, crypt.encryptVideoData(media, 16, 84));
        assertFalse(Arrays.equals(plain, media));
        crypt.decryptVideoData(media, 16, 84);
        assertArrayEquals(plain, media);
    }

    @Test
    public void speexAndOpusKeepTheTonesPitch() {
        HashMap<String, Object> enc = new HashMap<>(), dec = new HashMap<>();
        // as CaptureAudio and RunnableAudioDecoding set them up
        enc.put("srcSampleRate", 16000);
        enc.put("speexModeID", TSpeexConst.kSpeexModeWB);
        enc.put("channels", 1);
        enc.put("bitsRate", 16);
        dec.put("sampleRate", 16000);
        dec.put("channels", 1);
        dec.put("speexModeID", TSpeexConst.kSpeexModeWB);
        // The Opus run reuses these maps, adding only the keys Opus reads: an output rate and FEC
        // switched off on both sides.
        assertTonePitchKept(new TSpeexEncoder(), enc, new TSpeexDecoder(), dec);

        enc.put("dstSampleRate", 16000);
        enc.put("useFEC", 0);
        dec.put("useFEC", 0);
        assertTonePitchKept(new TOPUSEncoder(), enc, new TOPUSDecoder(), dec);
    }

    private static void assertTonePitchKept(TAudioEncoderBase encoder, HashMap<String, Object> encParams,
                                            TAudioDecoderBase decoder, HashMap<String, Object> decParams) {
        assertTrue(encoder.initialize(encParams));
        assertTrue(decoder.initialize(decParams));
        short[] tone = new short[16000]; // one second of 440 Hz
        for (int i = 0; i < tone.length; i++) tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
        short[] out = new short[tone.length];
        int pos = 0;
        // Each frame is 320 samples, which is 20 ms at 16 kHz, so the loop makes 50 encode and
        // decode calls.
        for (int f = 0; f < tone.length; f += 320) {
            byte[] packet = encoder.encode(Arrays.copyOfRange(tone, f, f + 320));
            // A packet must be non-empty and smaller than the 640 bytes of the raw 16-bit frame.
            assertTrue(packet.length > 0 && packet.length < 640);
            short[] pcm = decoder.decode(packet);
            System.arraycopy(pcm, 0, out, pos, pcm.length);
            pos += pcm.length;
        }
        assertEquals(tone.length, pos);
        // Counting starts at sample 3200 (0.2 s), which leaves the start of the output out of the
        // count. A 440 Hz tone crosses zero twice per cycle, about 704 times in the 0.8 s counted,
        // so up to 35 crossings of drift are tolerated.
        int expected = zeroCrossings(tone, 3200, 16000), got = zeroCrossings(out, 3200, 16000);
        assertTrue("crossings " + got + " vs " + expected, Math.abs(got - expected) <= expected / 20);
        // A null packet must still yield one full 320-sample frame.
        assertEquals(320, decoder.decode(null).length); // loss concealment gives a frame
    }

    private static int zeroCrossings(short[] s, int from, int to) {
        int n = 0;
        // Treats zero as positive, so a crossing is a change between negative and non-negative
        // samples.
        for (int i = from + 1; i < to; i++) if ((s[i - 1] < 0) != (s[i] < 0)) n++;
        return n;
    }

    @Test
    public void jitterGivesPacketsInTimestampOrderAndReportsAMissingOne() {
        TFXAudioJitter jitter = new TFXAudioJitter(40); // 20 * audioSendBlockSize, as RunnableAudioDecoding
        // Each packet lasts 40 and the first payload byte carries its timestamp's low byte, so the
        // releases can be told apart.
        for (long ts : new long[]{0, 80, 40, 160}) // out of order, 120 lost
            jitter.put(new byte[]{(byte) ts, 1, 2, 3}, 4, ts, 40);
        List<Long> order = new ArrayList<>();
        while (jitter.enableGet()) {
            TFXAudioJitter.OutData od = jitter.get(new byte[8192], 8192);
            jitter.tick();
            // A normal release records its timestamp; any other result is stored negated, so the
            // lost 120 shows up as -1 in the expected order.
            order.add(od.ret == 0 ? od.timestamp : -od.ret);
        }
        assertEquals(Arrays.asList(0L, 40L, 80L, -1L, 160L), order);
    }

    @Test
    public void nativeColourConversionsAgreeWithTheJavaLoops() {
        int w = 16, h = 8;
        // 16x8 NV12 takes 192 bytes: 128 luma bytes, then 64 interleaved chroma bytes.
        byte[] nv12 = new byte[w * h * 3 / 2];
        // Multiplication binds before %, so luma runs from 16 to 235.
        for (int i = 0; i < w * h; i++) nv12[i] = (byte) (16 + i * 3 % 220);
        // Chroma stays between 124 and 132, close to neutral.
        for (int i = w * h; i < nv12.length; i++) nv12[i] = (byte) (124 + i % 9);
        int[] java = ConvertColor.NV12ToRGBA_J(nv12, w, h, 0, 0, w - 1, h - 1);
        int[] nat = ConvertColor.NV12ToRGBA(nv12, w, h, 0, 0, w - 1, h - 1);
        for (int y = 0; y < h - 1; y++) // the Java loop leaves the last row and column empty
            for (int x = 0; x < w - 1; x++)
                for (int shift = 0; shift < 32; shift += 8) {
                    // Compares each of the four 8-bit channels of the packed pixel separately.
                    int a = java[y * w + x] >>> shift & 0xff, b = nat[y * w + x] >>> shift & 0xff;
                    assertTrue("pixel " + x + "," + y + ": " + a + " vs " + b, Math.abs(a - b) <= 6); // libyuv rounds a little differently per CPU
                }

        byte[] nv21 = nv12.clone();
        // Both conversions run in place on identical copies, so the native and Java results must
        // be byte-equal.
        ConvertColor.NV21ToNV12(nv12, w, h);
        ConvertColor.NV21ToNV12_J(nv21, w, h);
        assertArrayEquals(nv21, nv12);
    }
}
