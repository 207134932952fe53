package com.BriteTor.tommsframework;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.BriteTor.tommsframework.crypt.SessionCrypt;
import com.BriteTor.tommsframework.crypt.seed.SeedxCrypt;
import com.BriteTor.tommsframework.data.BreakoutStatus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;

import stubs.conference.ConferenceServer;
import stubs.webapi.WebApiServer;

/**
 * Shared test support for the meeting jobs. new MeetingRig() starts both stand-ins on free loopback
 * ports (TConfig's API server address points at the web API one), grants the app's runtime
 * permissions and clears the guide's "don't show again" flag, as on a first start.
 * sessionInfo(user, session) is the settings map the web API stand-in hands out; enter(user) gets
 * that user of the app into session 1001 through Ta's Main.startConference, the guide screen
 * ("don't show again") and MeetingActivity, and returns once the wait dialog has closed. pump/waitFor
 * run the main looper in 40 ms steps with real sleeps and start the activities the app asks for
 * (activity(type) gives the last one created). peer(...) logs a scripted participant into the
 * stand-in DTS (Peer.css() also into the CSS) as a raw-socket client with its own RSA key and the
 * app's SEED classes; it reads what the server sends with await/take. close() finishes the meetings
 * and stops everything.
 */
public class MeetingRig implements AutoCloseable {
    /**
     * A string because it goes into settings maps; it is parsed where packets need a dword.
     */
    public static final String SESSION = "1001";
    public final ConferenceServer conference;
    public final WebApiServer webapi;
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> activities = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final List<Peer> peers = new ArrayList<>();
    private final Properties data = new Properties();

    public MeetingRig() throws IOException {
        // Port 0 lets the system pick free ports, so runs do not collide.
        conference = ConferenceServer.start(0, 0, Path.of("stubs/data/conference"));
        webapi = WebApiServer.start(0, Path.of("stubs/data/webapi.properties"), "127.0.0.1", conference.dtsPort(), conference.cssPort());
        try (InputStream in = Files.newInputStream(Path.of("stubs/data/webapi.properties"))) {
            data.load(in);
        }
        TConfig.getInstance().setAPIServerAddress(webapi.url());
        // The guide then opens as on a first start, and awaitMeeting dismisses it.
        TConfig.getInstance().setGuideDonotShowAgain(false);
        // Main keeps an earlier meeting's breakout: closed, as the server's "close" does (a started one downloads only its group's contents)
        if (Main.getInstance().breakoutInfo() != null) Main.getInstance().setBreakoutStatus(BreakoutStatus.Closed);
        // Granted in advance, so no permission prompt stops the join.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
        // Records every created activity, including ones the rig builds from the app's intents.
        // The list is never pruned, so activity() may return a finished one.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    /** The session settings the web API stand-in gives this user for this session. */
    public HashMap<String, String> sessionInfo(String userID, String sessionID) {
        HashMap<String, String> m = new HashMap<>();
        // Strips the 8-character "setting." prefix, so "setting.x" becomes "x".
        for (String k : data.stringPropertyNames()) if (k.startsWith("setting.")) m.put(k.substring(8), data.getProperty(k));
        m.put("sessionid", sessionID);
        m.put("sessionname", data.getProperty("session." + sessionID + ".name"));
        m.put("userid", userID);
        // A user with no name in the file is shown by its ID.
        m.put("username", data.getProperty("user." + userID + ".name", userID));
        m.put("dtsip", "127.0.0.1");
        m.put("dtsport", String.valueOf(conference.dtsPort()));
        m.put("contentip", "127.0.0.1");
        m.put("contentport", String.valueOf(conference.cssPort()));
        return m;
    }

    /** The user joins session 1001 from a host screen (Ta's startConference); returns the meeting, wait dialog closed. */
    public MeetingActivity enter(String userID) {
        com.BriteTor.Ta.Main.getInstance().setSessionInfo(sessionInfo(userID, SESSION));
        // A bare activity set up only to act as the host screen that calls startConference.
        com.BriteTor.Ta.Main.getInstance().startConference(Robolectric.buildActivity(Activity.class).setup().get());
        return awaitMeeting(userID);
    }

    /** As enter(userID), with a settings map of one's own (e.g. sessionInfo(...) with a key changed). */
    public MeetingActivity enter(HashMap<String, String> info) {
        com.BriteTor.Ta.Main.getInstance().setSessionInfo(info);
        com.BriteTor.Ta.Main.getInstance().startConference(Robolectric.buildActivity(Activity.class).setup().get());
        return awaitMeeting(info.get("userid"));
    }

    /** Clicks "don't show again" if the guide opened, then waits until this user is in the meeting with the wait dialog closed. */
    public MeetingActivity awaitMeeting(String userID) {
        // Gives the guide time to open before the check for it.
        pump(200);
        GuideActivity guide = activity(GuideActivity.class);
        if (guide != null && !guide.isFinishing()) guide.findViewById(R.id.btnGuideDoNotShowAgain).performClick();
        check("in the meeting", waitFor(() -> inMeeting(userID), 30000));
        return activity(MeetingActivity.class);
    }

    /** The CSS login of the user is done (the client asked for the content list) and the wait dialog is closed. */
    public boolean inMeeting(String userID) {
        // A 0xCA/1 from this user is the content-list request that ends the CSS login.
        return conference.received().stream().anyMatch(r -> r.cmd() == 0xCA && r.sub() == 1 && userID.equals(r.userID()))
                && Main.getInstance().dialogManager != null && Main.getInstance().dialogManager.dialogWaitMessage == null;
    }

    /** Runs the main looper for ms (40 ms steps, real time). */
    public void pump(long ms) {
        // With a condition that never holds, this always runs the full time.
        waitFor(() -> false, ms);
    }

    /** Runs the main looper in 40 ms steps until cond holds or timeoutMs passes; true if it held. */
    public boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Moves the looper clock 40 ms; the real sleep below gives the socket threads time to
            // deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            // Robolectric only records started activities, so the rig builds and sets them up
            // itself.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) start(next);
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            sleep(40);
        }
    }

    private void start(Intent next) {
        try {
            controllers.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
        } catch (ClassNotFoundException | NullPointerException e) {
            // not an activity of the app (share sheet, browser)
        }
    }

    /** The last created activity of that type, null if none. */
    public <T extends Activity> T activity(Class<T> type) {
        // Newest first, so a later instance of a type wins.
        for (int i = activities.size() - 1; i >= 0; i--) if (type.isInstance(activities.get(i))) return type.cast(activities.get(i));
        return null;
    }

    /** The controller of an activity the rig started (pause(), resume() ...), null if it did not start it. */
    public ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : controllers) if (c.get() == a) return c;
        return null;
    }

    /** A scripted participant logged into session 1001 on the stand-in DTS (user type 1). */
    public Peer peer(String userID, String name, int userFunc) throws Exception {
        Peer p = new Peer(conference, userID, name, userFunc);
        peers.add(p);
        return p;
    }

    @Override
    public void close() {
        // The meetings finish while the servers still run, so their leaving goes through before
        // the stop.
        for (Activity a : activities) if (a instanceof MeetingActivity) a.finish();
        pump(200);
        // Peers close after the meetings have had 200 ms to wind down.
        for (Peer p : peers) p.close();
        webapi.stop();
        conference.stop();
    }

    static void check(String what, boolean ok) {
        if (!ok) throw new AssertionError("timed out: " + what);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A raw-socket participant; what the server sends it is kept until taken. */
    public static class Peer implements AutoCloseable {
        public final int code;
        public final SeedxCrypt crypt = new SeedxCrypt();
        private final ConferenceServer conference;
        private final String userID;
        private final List<byte[]> got = new ArrayList<>();
        private final List<Socket> sockets = new ArrayList<>();
        private Socket dts;

        /**
         * Login order: 1/1 and 1/2 for the socket key, 3/1 and 3/2 for the user code, 3/3 and 3/4
         * for the SEED key, 3/5 to enter. Each step waits up to 20 s for its answer.
         */
        Peer(ConferenceServer conference, String userID, String name, int userFunc) throws Exception {
            this.conference = conference;
            this.userID = userID;
            dts = connect(conference.dtsPort());
            TPacket p = packet(1, 1);
            p.write((byte) 3);
            p.write(com.BriteTor.tommsframework.common.T.DTS_SERVER_VERSION);
            send(p);
            TPacket r = take(1, 2);
            r.readDWORD();
            int socketKey = r.readInt();
            p = packet(3, 1);
            p.write(socketKey);
            p.write(Integer.parseInt(SESSION));
            p.write((byte) 2);
            p.writeA(userID);
            send(p);
            code = take(3, 2).readInt();
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            // 1024 bits gives the 128-byte modulus that blob() expects.
            g.initialize(1024);
            KeyPair keys = g.generateKeyPair();
            p = packet(3, 3);
            p.write(0);
            p.write(code);
            p.write(Integer.parseInt(SESSION));
            byte[] blob = blob((RSAPublicKey) keys.getPublic());
            p.WriteWithLength(blob, (short) blob.length);
            send(p);
            r = take(3, 4);
            r.readDWORD();
            r.readDWORD();
            byte[] enc = new byte[r.readWORD()];
            r.readBytes(enc);
            // The key arrives in CryptoAPI little-endian order; Cipher wants big-endian.
            reverse(enc);
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            // From here on, this key encrypts the peer's strings, such as its name below.
            crypt.seedxInit(c.doFinal(enc));
            p = packet(3, 5);
            p.write((byte) 1);
            p.write((byte) 4);
            p.write((byte) 1);
            p.writeA("12345");
            p.write((short) 0);
            SessionCrypt.writeEncStringW(name, p, crypt);
            p.write((byte) 0);
            p.write(userFunc);
            for (int i = 0; i < 4; i++) p.write((short) 0);
            send(p);
            // 3/9s for other users are passed over until the one naming this peer's code arrives.
            while (true) {
                r = take(3, 9);
                r.readDWORD();
                if (r.readInt() == code) break;
            }
        }

        /** Also logs into the stand-in CSS (C8/2 ... C8/9). */
        public void css() throws Exception {
            Socket css = connect(conference.cssPort());
            TPacket p = packet(0xC8, 2);
            p.write((byte) 0);
            send(css, p);
            TPacket r = take(0xC8, 3);
            r.readDWORD();
            int keyCode = r.readInt();
            p = packet(0xC8, 4);
            p.write(keyCode);
            p.write(Integer.parseInt(SESSION));
            p.write((byte) 1);
            p.writeA(userID);
            send(css, p);
            take(0xC8, 5);
            p = packet(0xC8, 8);
            SessionCrypt.writeEncStringA("12345", p, crypt);
            p.write((short) 0);
            send(css, p);
            take(0xC8, 9);
        }

        /** A new packet [0xAF][cmd][len][sub] to write the body into; send() sets its length. */
        public static TPacket packet(int cmd, int sub) {
            TPacket p = TPacket.CreateNewPacket((byte) cmd);
            p.write((byte) sub);
            return p;
        }

        /** To the DTS. */
        public void send(TPacket p) throws IOException {
            send(dts, p);
        }

        private void send(Socket s, TPacket p) throws IOException {
            // The length field is set only here, so the body must be complete before send.
            p.MakePacketLength();
            OutputStream out = s.getOutputStream();
            // Sends from several threads must not interleave their bytes on one stream.
            synchronized (out) {
                out.write(p.GetBuffer(), 0, p.GetCurrentWriteIndex());
            }
        }

        /** Removes and returns the first packet cmd/sub received, waiting up to ms; null if none came. */
        public byte[] await(int cmd, int sub, long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            synchronized (got) {
                while (true) {
                    for (byte[] b : got) {
                        // Byte 1 holds cmd and byte 4 holds sub, as packet() lays them out.
                        if ((b[1] & 0xFF) == cmd && (b[4] & 0xFF) == sub) {
                            // The loop returns straight after the removal, so the iteration is
                            // never continued.
                            got.remove(b);
                            return b;
                        }
                    }
                    long wait = end - System.currentTimeMillis();
                    if (wait <= 0) return null;
                    // Releases the lock until the reader thread adds a packet and wakes it, or the
                    // time runs out.
                    got.wait(wait);
                }
            }
        }

        /** As await (20 s), as a TPacket to read from byte 5 on; fails if none came. */
        public TPacket take(int cmd, int sub) throws InterruptedException {
            byte[] b = await(cmd, sub, 20000);
            check("packet " + cmd + "/" + sub + " for " + userID, b != null);
            TPacket p = new TPacket(b);
            // Skips the 5-byte header.
            p.SetReadIndex((short) 5);
            return p;
        }

        private Socket connect(int port) throws IOException {
            Socket s = new Socket("127.0.0.1", port);
            s.setTcpNoDelay(true);
            sockets.add(s);
            Thread t = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (true) {
                        byte[] head = new byte[4];
                        in.readFully(head);
                        // Bytes 2–3 hold the whole packet length, little-endian: AF 07 10 00 means
                        // 16 bytes, header included.
                        byte[] b = Arrays.copyOf(head, (head[2] & 0xFF) | (head[3] & 0xFF) << 8);
                        in.readFully(b, 4, b.length - 4);
                        synchronized (got) {
                            // The oldest packet is dropped past 4096, so a peer that is never read
                            // does not grow without bound.
                            if (got.size() > 4096) got.remove(0);
                            got.add(b);
                            got.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            }, "peer-" + userID);
            // A daemon thread does not keep the JVM alive; it ends when its socket closes.
            t.setDaemon(true);
            t.start();
            return s;
        }

        /** CryptoAPI PUBLICKEYBLOB: 06 02 00 00, 0xA400, "RSA1", bit length, exponent, modulus, little-endian. */
        private static byte[] blob(RSAPublicKey key) {
            byte[] mod = key.getModulus().toByteArray();
            // toByteArray may add a leading sign byte (129 bytes); the last 128 are the modulus.
            mod = Arrays.copyOfRange(mod, mod.length - 128, mod.length);
            reverse(mod);
            // 148 bytes = 4 + 4 + 4 ("RSA1") + 4 (bit length) + 4 (exponent) + 128 (modulus).
            TPacket b = new TPacket(148);
            b.write(new byte[] {6, 2, 0, 0}, (short) 4);
            b.write(0xA400);
            b.write(new byte[] {'R', 'S', 'A', '1'}, (short) 4);
            b.write(1024);
            b.write(key.getPublicExponent().intValue());
            b.write(mod, (short) 128);
            return b.GetBuffer();
        }

        private static void reverse(byte[] a) {
            for (int i = 0; i < a.length / 2; i++) {
                byte t = a[i];
                a[i] = a[a.length - 1 - i];
                a[a.length - 1 - i] = t;
            }
        }

        /** Closes its sockets; the server tells the others it left (3/12). */
        @Override
        public void close() {
            // Closing the sockets also ends each reader thread through its IOException.
            for (Socket s : sockets) {
                try {
                    s.close();
                } catch (IOException e) {
                    // closed already
                }
            }
        }
    }
}
