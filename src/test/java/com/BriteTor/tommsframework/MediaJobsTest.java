package com.BriteTor.tommsframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.TextureView;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.BriteTor.tommsframework.MediaCodec.TMediaCodecManager;
import com.BriteTor.tommsframework.Native.TAudioDecoderBase;
import com.BriteTor.tommsframework.Native.TAudioEncoderBase;
import com.BriteTor.tommsframework.Native.TOPUSDecoder;
import com.BriteTor.tommsframework.Native.TOPUSEncoder;
import com.BriteTor.tommsframework.Native.TSpeexConst;
import com.BriteTor.tommsframework.Native.TSpeexDecoder;
import com.BriteTor.tommsframework.Native.TSpeexEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** J11-J14: the meeting's media through the conference stand-in, the native shims and Robolectric's devices. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /** J11: popup gain and mute reach capture and playback; mute sent (6/29) and shown; mute-all and the server's volumes. */
    @Test
    public void microphoneAndSpeaker() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            MeetingRig.Peer bob = rig.peer("bob", "Bob", 0x41);   // moderator
            MeetingActivity m = enterWithDevices(rig, "alice");
            camOn(rig, m);
            double level = rms(hear(m, bob, 500));
            assertTrue(level > 3000);

            m.findViewById(R.id.btn_toolbar_mic_volume).performClick();    // popup: microphone
            slide(m, 50);
            assertEquals(level / 2, rms(hear(m, bob, 500)), level / 8);
            m.findViewById(R.id.btn_toolbar_volume_mute).performClick();
            TPacket mute = bob.take(6, 29);
            mute.skipRead(8);
            assertEquals(rig.conference.userCode("alice"), mute.readInt());
            assertEquals(1, mute.readByte());
            assertEquals(R.drawable.btn_titlebar_volume_mic_mute, image(m));
            assertEquals(0, rms(hear(m, bob, 500)), 50);
            m.findViewById(R.id.btn_toolbar_volume_mute).performClick();
            assertEquals(0, bob.take(6, 29).GetBuffer()[17]);

            bob.send(volume(bob, 9, 100));                                 // the server sets the mic to 100 %
            MeetingRig.check("mic 100 %", rig.waitFor(() -> TConfig.getInstance().inputGain() == 1f, 5000));
            assertEquals(level, rms(hear(m, bob, 500)), level / 5);
            TPacket all = MeetingRig.Peer.packet(5, 6);                    // mute all, from the moderator
            all.write(Integer.parseInt(MeetingRig.SESSION));
            all.write(bob.code);
            all.write((byte) 1);
            bob.send(all);
            MeetingRig.check("muted by all", rig.waitFor(() -> image(m) == R.drawable.btn_titlebar_volume_mic_mute, 5000));
            assertEquals(0, rms(hear(m, bob, 500)), 50);
            all.GetBuffer()[13] = 0;
            bob.send(all);
            MeetingRig.check("unmuted", rig.waitFor(() -> image(m) == R.drawable.btn_titlebar_volume_mic, 5000));

            Speaker speaker = speaker(rig, m, bob);
            m.findViewById(R.id.btn_toolbar_speaker_volume).performClick(); // popup: speaker
            slide(m, 80);
            assertEquals(0.8f, speaker.volume, 0.001f);
            m.findViewById(R.id.btn_toolbar_volume_mute).performClick();
            assertEquals(0f, speaker.volume, 0.001f);
            m.findViewById(R.id.btn_toolbar_volume_mute).performClick();
            bob.send(volume(bob, 10, 30));                                 // the server sets the speaker to 30 %
            MeetingRig.check("speaker 30 %", rig.waitFor(() -> Math.abs(speaker.volume - 0.3f) < 0.001f, 5000));
            TConfig.getInstance().setOutputGain(0.5f);
        }
    }

    /** J12: camera button -> 7/4 -> 7/6 + 7/3 -> front camera -> MediaCodec -> cmd 8, key frame first; the option and camera off stop it. */
    @Test
    public void cameraVideoOut() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            MeetingRig.Peer bob = rig.peer("bob", "Bob", 0x40);
            MeetingActivity m = enterWithDevices(rig, "alice");
            camOn(rig, m);
            assertNotNull(rig.conference.awaitReceived(7, 4, 0));
            byte[] key = video(rig, m, bob);   // as relayed: cmd 10 = cmd 8 with a byte at 12
            assertEquals(4 | 2 | 1, key[5]);    // key frame, first and last fragment
            TPacket p = new TPacket(key);
            p.SetReadIndex((short) 13);
            assertEquals(rig.conference.userCode("alice"), p.readInt());
            bob.crypt.decryptVideoData(key, 17, key.length - 17);
            assertEquals(W, p.readWORD());
            assertEquals(H, p.readWORD());
            // SPS, PPS, then the IDR slice with the frame's luma and (after NV21 -> NV12) U byte
            assertArrayEquals(new byte[] {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0, 0, 0, 1, 0x65, 0x50, 0x70},
                    Arrays.copyOfRange(key, 21, key.length));
            assertEquals(2 | 1, video(rig, m, bob)[5]);   // then a P slice

            m.findViewById(R.id.btn_toolbar_video_on_off).performClick();   // video-send option off: 7/14 -> 7/15
            MeetingRig.check("video stopped", rig.waitFor(() -> !m.userVideoView_.isVideoCapturing(), 5000));
            assertNoVideo(rig, m, bob);
            m.findViewById(R.id.btn_toolbar_video_on_off).performClick();
            assertNotNull(video(rig, m, bob));
            m.findViewById(R.id.btn_toolbar_cam_on_off).performClick();     // camera off: 7/7 -> 7/8 + 7/3
            assertNotNull(rig.conference.awaitReceived(7, 7, 5000));
            MeetingRig.check("camera off", rig.waitFor(() -> !m.userVideoView_.isVideoCapturing(), 5000));
            assertNoVideo(rig, m, bob);
        }
    }

    /** J13: the captured tone leaves as cmd 9 (R.bool.use_opus's codec, SEED) and Bob hears its pitch; Bob's tone plays on the app's track. */
    @Test
    public void audioOutAndIn() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            MeetingRig.Peer bob = rig.peer("bob", "Bob", 0x40);
            MeetingActivity m = enterWithDevices(rig, "alice");
            camOn(rig, m);
            assertEquals(500, pitch(hear(m, bob, 1000)), 25);
            Speaker speaker = speaker(rig, m, bob);
            speaker.samples(true);
            talk(rig, m, bob, 25);
            assertEquals(700, pitch(speaker.samples(false)), 35);
        }
    }

    /** J14: cmd 10 from Bob -> assemble -> H.264 decoder, nothing before the first IDR frame. */
    @Test
    public void videoIn() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            MeetingRig.Peer bob = rig.peer("bob", "Bob", 0x40);
            enterWithDevices(rig, "alice");
            byte[] sps = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e}, pps = {0, 0, 0, 1, 0x68, (byte) 0xce}, idr = {0, 0, 1, 0x65, 1, 2, 3};
            byte[] p1 = {0, 0, 0, 1, 0x41, 9}, p2 = {0, 0, 0, 1, 0x41, 10};
            bob.send(frame(bob, 1, 1000, false, p1));   // no key frame yet: dropped
            bob.send(frame(bob, 2, 1040, true, sps, pps, idr));
            MeetingRig.check("key frame decoded", rig.waitFor(() -> DECODER.size() == 1, 10000));
            bob.send(frame(bob, 3, 1080, false, p2));
            MeetingRig.check("P frame decoded", rig.waitFor(() -> DECODER.size() == 2, 10000));
            assertArrayEquals(new byte[] {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0, 0, 1, 0x65, 1, 2, 3}, DECODER.get(0));
            assertArrayEquals(p2, DECODER.get(1));
        }
    }

    // ---------------------------------------------------------------------------------------------

    static final int W = 640, H = 480;
    /** What the test's H.264 decoder was given, one entry per input buffer. */
    static final List<byte[]> DECODER = new CopyOnWriteArrayList<>();
    static volatile MeetingActivity meeting;

    /**
     * The phone's devices, then the user enters: a front camera, a microphone that hears a 500 Hz
     * tone in real time, and an H.264 encoder and decoder of the test's own.
     */
    static MeetingActivity enterWithDevices(MeetingRig rig, String userID) {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        long[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) a[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 500 * at[0]++ / 16000));
                MeetingRig.sleep(size / 16);
                return size;
            }
        });
        for (boolean enc : new boolean[] {true, false}) {
            MediaCodecInfo.CodecProfileLevel base = new MediaCodecInfo.CodecProfileLevel();
            base.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
            base.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(enc ? "test.avc.encoder" : "test.avc.decoder")
                    .setIsEncoder(enc).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(MediaFormat.createVideoFormat("video/avc", W, H)).setIsEncoder(enc)
                            .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {base})
                            .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                    .build());
        }
        ShadowMediaCodec.addEncoder("test.avc.encoder", new ShadowMediaCodec.CodecConfig(W * H * 3 / 2, 4096, new Avc()));
        DECODER.clear();
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(65536, 4096, (in, out) -> {
            byte[] b = new byte[in.remaining()];
            in.get(b);
            DECODER.add(b);
        }));
        // TMediaCodecManager picks its decoder once per process: another test may have made it first
        ReflectionHelpers.callInstanceMethod(TMediaCodecManager.getInstance(), "prepareBestDecoder");
        return meeting = rig.enter(userID);
    }

    /** The camera preview's texture arrives (Robolectric never fires it), the camera button is pressed; capture runs. */
    static void camOn(MeetingRig rig, MeetingActivity m) {
        TextureView preview = m.findViewById(R.id.MainCamPreview);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), W, H);
        m.findViewById(R.id.btn_toolbar_cam_on_off).performClick();
        MeetingRig.check("camera on", rig.waitFor(() -> m.userVideoView_.isAudioCapturing(), 10000));
    }

    /** Camera frames (NV21: luma 0x50, V 0x60, U 0x70) until the peer gets a video packet (null after 2 s). */
    static byte[] video(MeetingRig rig, MeetingActivity m, MeetingRig.Peer peer) throws Exception {
        byte[] frame = new byte[W * H * 3 / 2];
        Arrays.fill(frame, 0, W * H, (byte) 0x50);
        for (int i = W * H; i < frame.length; i += 2) {
            frame[i] = 0x60;
            frame[i + 1] = 0x70;
        }
        for (int i = 0; i < 25; i++) {
            Camera cam = field(m, "userVideoView_", "vaCapture_", "mCaptureVideo", "mCameraCapture", "mCamera");
            if (cam != null) shadowOf(cam).invokePreviewCallback(frame.clone());
            rig.pump(40);
            byte[] got = peer.await(10, 1, 0);
            if (got != null) return got;
        }
        return null;
    }

    static void assertNoVideo(MeetingRig rig, MeetingActivity m, MeetingRig.Peer peer) throws Exception {
        while (peer.await(10, 1, 300) != null) {
            // in flight before the stop
        }
        assertNull(video(rig, m, peer));
    }

    /** cmd 8 as a peer sends it: [1][opt][time][idx][code][w][h] and records [start code length][w NAL length][NAL], SEED from 16. */
    static TPacket frame(MeetingRig.Peer peer, int index, int time, boolean key, byte[]... nals) {
        TPacket p = MeetingRig.Peer.packet(8, 1);
        p.write((byte) (key ? 4 | 2 | 1 : 2 | 1));
        p.write(time);
        p.write((short) index);
        p.write(peer.code);
        p.write((short) W);
        p.write((short) H);
        for (byte[] nal : nals) {
            p.write((byte) (nal[2] == 1 ? 3 : 4));
            p.WriteWithLength(nal, (short) nal.length);
        }
        peer.crypt.encryptVideoData(p.GetBuffer(), 16, p.GetCurrentWriteIndex() - 16);
        return p;
    }

    /** 6/30 VU_SET_MIC_VOLUME (9) / VU_SET_SPK_VOLUME (10) to the others: d receiver 0, d requester, b mode, d percent. */
    static TPacket volume(MeetingRig.Peer peer, int mode, int percent) {
        TPacket p = MeetingRig.Peer.packet(6, 30);
        p.write(0);
        p.write(peer.code);
        p.write((byte) mode);
        p.write(percent);
        return p;
    }

    /** Moves the popup's level bar as a finger would. */
    static void slide(MeetingActivity m, int percent) {
        SeekBar bar = m.findViewById(R.id.seekbar_toolbar_volume);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(percent);
        l.onProgressChanged(bar, percent, true);
        l.onStopTrackingTouch(bar);
    }

    /** The popup's mute button image. */
    static int image(MeetingActivity m) {
        return shadowOf(((ImageButton) m.findViewById(R.id.btn_toolbar_volume_mute)).getDrawable()).getCreatedFromResId();
    }

    /** The app's codec, as R.bool.use_opus says: 5 Opus, 1 Speex. */
    static int codec(MeetingActivity m) {
        return m.getResources().getBoolean(R.bool.use_opus) ? 5 : 1;
    }

    /** Codec settings as CaptureAudio and RunnableAudioDecoding make them (each takes its keys). */
    static HashMap<String, Object> params() {
        HashMap<String, Object> p = new HashMap<>();
        for (String k : new String[] {"srcSampleRate", "dstSampleRate", "sampleRate"}) p.put(k, 16000);
        p.put("channels", 1);
        p.put("bitsRate", 16);
        p.put("useFEC", 0);
        p.put("speexModeID", TSpeexConst.kSpeexModeWB);
        return p;
    }

    /** What Bob hears from the app for ms (cmd 11: SEED, then the codec, the app's classes); older packets dropped. */
    static short[] hear(MeetingActivity m, MeetingRig.Peer peer, long ms) throws Exception {
        while (peer.await(11, codec(m), 0) != null) {
            // before now
        }
        TAudioDecoderBase decoder = codec(m) == 5 ? new TOPUSDecoder() : new TSpeexDecoder();
        assertTrue(decoder.initialize(params()));
        ShortBuffer pcm = ShortBuffer.allocate(48000);
        for (long end = System.currentTimeMillis() + ms + 100; System.currentTimeMillis() < end; ) {
            byte[] b = peer.await(11, codec(m), 100);
            if (b == null) continue;
            TPacket p = new TPacket(b);
            p.SetReadIndex((short) 13);
            for (int n = p.readByte(), i = 0; i < n; i++) {
                if (i > 0) p.readInt();
                byte[] f = new byte[p.readWORD()];
                p.readBytes(f);
                peer.crypt.decryptAudioData(f, 0, f.length);
                pcm.put(decoder.decode(f));
            }
        }
        return Arrays.copyOfRange(pcm.array(), Math.min(pcm.position(), 1600), pcm.position());   // the decoder's first 100 ms settle
    }

    /** Bob speaks a 700 Hz tone: n cmd 9 packets of two frames (the app's encoder), SEED-sealed, in real time. */
    static void talk(MeetingRig rig, MeetingActivity m, MeetingRig.Peer peer, int n) throws Exception {
        TAudioEncoderBase encoder = codec(m) == 5 ? new TOPUSEncoder() : new TSpeexEncoder();
        assertTrue(encoder.initialize(params()));
        for (int k = 0, t = 0; k < n; k++) {
            TPacket p = MeetingRig.Peer.packet(9, codec(m));
            p.write((byte) 2);
            p.write(t + 1000);
            p.write(peer.code);
            for (int i = 0; i < 2; i++, t += 20) {
                short[] s = new short[320];
                for (int j = 0; j < 320; j++) s[j] = (short) (8000 * Math.sin(2 * Math.PI * 700 * (t * 16 + j) / 16000));
                byte[] f = encoder.encode(s);
                peer.crypt.encryptAudioData(f, 0, f.length);
                if (i > 0) p.write(t + 1000);
                p.WriteWithLength(f, (short) f.length);
            }
            peer.send(p);
            rig.pump(40);
        }
        rig.pump(400);
    }

    /** Bob talks until the app plays him; then the app's track is swapped for a Speaker. */
    static Speaker speaker(MeetingRig rig, MeetingActivity m, MeetingRig.Peer peer) throws Exception {
        for (int i = 0; i < 20 && AudioController.INSTANCE.getTrack(0) == null; i++) talk(rig, m, peer, 1);
        assertNotNull(AudioController.INSTANCE.getTrack(0));
        Speaker s = new Speaker();
        synchronized (AudioController.INSTANCE) {
            MediaJobsTest.<Map<Integer, AudioTrack>>field(AudioController.INSTANCE, "tracks").put(0, s);
        }
        return s;
    }

    /**
     * Robolectric does not shadow AudioTrack.write(short[]) (PlayAudio's call; it returns 0 and
     * keeps nothing), so the test puts this track of its own in the app's place: it keeps the PCM
     * written and the volume set.
     */
    static final class Speaker extends AudioTrack {
        private final ShortBuffer pcm = ShortBuffer.allocate(16000 * 10);
        volatile float volume = -1;

        @SuppressWarnings("deprecation")
        Speaker() {
            super(AudioManager.STREAM_VOICE_CALL, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096, MODE_STREAM);
        }

        @Override
        public synchronized int write(short[] data, int offset, int size) {
            if (pcm.remaining() >= size) pcm.put(data, offset, size);
            return size;
        }

        @Override
        public int setVolume(float v) {
            volume = v;
            return SUCCESS;
        }

        /** What was written so far; clear starts again. */
        synchronized short[] samples(boolean clear) {
            short[] s = Arrays.copyOf(pcm.array(), pcm.position());
            if (clear) pcm.clear();
            return s;
        }
    }

    static double rms(short[] s) {
        double sum = 0;
        for (short v : s) sum += (double) v * v;
        return s.length == 0 ? 0 : Math.sqrt(sum / s.length);
    }

    /** The tone's frequency from its zero crossings (16 kHz). */
    static double pitch(short[] s) {
        int n = 0;
        for (int i = 1; i < s.length; i++) if ((s[i - 1] < 0) != (s[i] < 0)) n++;
        assertTrue("too short: " + s.length, s.length > 4000);
        return n * 8000.0 / s.length;
    }

    /**
     * A stand-in H.264 encoder: codec config (SPS, PPS) first, then a P slice and an IDR slice in
     * turn, each carrying the first luma and chroma byte it was given. ShadowMediaCodec gives an
     * output buffer the flags of its input (always 0 from the app), so this codec puts its own
     * BufferInfo, with the codec-config / key-frame flag, in the camera encoder's output slot.
     */
    static final class Avc implements ShadowMediaCodec.CodecConfig.Codec {
        private int n;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            n = 0;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            int k = n++;
            if (k == 0) out.put(new byte[] {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce});
            else out.put(new byte[] {0, 0, 0, 1, (byte) (k % 2 == 0 ? 0x65 : 0x41), in.get(0), in.get(in.limit() * 2 / 3)});
            MediaCodec codec = field(meeting, "userVideoView_", "vaCapture_", "mCaptureVideo", "mRunnableAvcEncoder", "mEncoder", "videoEncoder");
            if (codec == null) return;   // another encoder (VideoDecoderH264.generateCSD's)
            ShadowMediaCodec s = Shadow.extract(codec);
            ByteBuffer[] outs = field(s, "outputBuffers");
            MediaCodec.BufferInfo[] infos = field(s, "outputBufferInfos");
            for (int i = 0; i < outs.length; i++) {
                if (outs[i] != out) continue;
                infos[i] = new MediaCodec.BufferInfo();
                infos[i].set(0, out.position(), 0, k == 0 ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : k % 2 == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            }
        }
    }

    /** Follows (private) fields from o; null if one on the way is null. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String... names) {
        for (String name : names) o = o == null ? null : ReflectionHelpers.getField(o, name);
        return (T) o;
    }
}
