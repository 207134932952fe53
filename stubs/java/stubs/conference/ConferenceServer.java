/*
 * Stand-in for the two conference servers the meeting talks to, the DTS (users, control, chat,
 * media relay) and the CSS (shared contents), which can't be had here. Plain JDK, listening on
 * 127.0.0.1 only. It speaks the protocol as the client code does (Wire.java: the framing;
 * ContentStore.java: the CSS side) and does what lets the client's own code run: the logins, the
 * user list, authority, the session environment, relaying messages and media between the
 * participants, cameras and their video layout.
 *
 * One random 16-byte SEED key per session (DTS session ID) goes to every participant, RSA/ECB/PKCS1
 * with the client's PUBLICKEYBLOB, byte-reversed. The E strings the clients write are relayed as
 * opaque bytes; the few strings this server writes itself (seeded content names and polls) are
 * sealed with the client's own SEED wrapper (Native/libSeedx) looked up by name at run time, and
 * go as null strings where that class can't be loaded.
 *
 * The first joining user who can hold authority (user type 3, or type 1 with user function bit 0)
 * becomes moderator. Tests script the other side with sendToUser / sendToCss / kick /
 * dropConnections (sessionFlags / sessionLeft set the next joins' 5/0) and read what the clients
 * sent from received() / awaitReceived().
 */
package stubs.conference;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

import stubs.conference.Wire.Conn;
import stubs.conference.Wire.In;
import stubs.conference.Wire.Out;

public final class ConferenceServer {

    /** A packet a client sent: server "DTS" or "CSS", the sender's user code on that server. */
    public record Received(String server, int userCode, String userID, int cmd, int sub, byte[] bytes) {}

    private static final int LOG_SIZE = 4096;
    private static final int VIDEO_W = 1280, VIDEO_H = 720;

    final SecureRandom random = new SecureRandom();
    private final ServerSocket dtsListen;
    private final ServerSocket cssListen;
    final ContentStore contents;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final Map<Integer, Session> sessions = new HashMap<>();
    private final Deque<Received> log = new ArrayDeque<>();
    private int nextCode = 0x1001;
    private volatile boolean stopped;
    /** 5/0 flags1 for the next joins: 0x80 the end time limits the meeting, 0x40 a moderator/presenter may close it for all, 0x01 mic unmute allowed. */
    public volatile int sessionFlags = 0x01;
    /** Time from each join to the session end time in 5/0. */
    public volatile java.time.Duration sessionLeft = java.time.Duration.ofHours(2);

    /** One conference: its SEED key, who is in it, authority and the environment sent in 5/0. */
    final class Session {
        final int id;
        final byte[] key = new byte[16];
        final Map<Integer, DtsUser> users = new LinkedHashMap<>();
        final Map<Integer, Boolean> onAir = new LinkedHashMap<>();   // code -> sends video
        int moderator, presenter;
        int authority = 0x1000;   // WORD, bits from the MSB: 2 mute all, 3 chat, 5 audio only, 11 VAS
        int layout = 0, frameMode = 1;
        private Object seedx;
        private java.lang.reflect.Method encrypt;
        private boolean noSeedx;

        Session(int id) {
            this.id = id;
            random.nextBytes(key);
        }

        /** The string as SEED blob [hdr][alignedLen][cipher] with this session's key, or null. */
        synchronized byte[] seal(String s) {
            if (s == null || s.isEmpty() || noSeedx) return null;
            try {
                if (seedx == null) {
                    Class<?> c = Class.forName("com.BriteTor.tommsframework.Native.libSeedx", true,
                            ConferenceServer.class.getClassLoader());
                    Object o = c.getDeclaredConstructor().newInstance();
                    c.getMethod("initialize", byte[].class).invoke(o, (Object) key);
                    encrypt = c.getMethod("encrypt", byte[].class, int.class, int.class);
                    seedx = o;
                }
                byte[] plain = s.getBytes(StandardCharsets.UTF_16LE);
                int pad = (16 - plain.length % 16) % 16;
                byte[] blob = new byte[5 + plain.length + pad];
                blob[0] = (byte) (0x10 | pad);
                Wire.setDword(blob, 1, plain.length + pad);
                System.arraycopy(plain, 0, blob, 5, plain.length);
                encrypt.invoke(seedx, blob, 5, plain.length + pad);   // (buf, offset, len) as SeedxCrypt calls it
                return blob;
            } catch (Throwable t) {
                noSeedx = true;   // the client's libSeedx isn't loadable here
                return null;
            }
        }

        void toAll(byte[] p, DtsUser except) {
            for (DtsUser u : users.values()) if (u != except) u.conn.send(p);
        }
    }

    /** One DTS connection and, once it has logged in, the user on it. */
    final class DtsUser {
        final Conn conn;
        int socketKey, code;
        String userID = "";
        Session session;
        int type, userFunc, env;
        byte[] name;
        boolean joined;

        DtsUser(Conn conn) { this.conn = conn; }
    }

    private ConferenceServer(int dtsPort, int cssPort, Path dataDir) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        dtsListen = new ServerSocket(dtsPort, 50, lo);
        cssListen = new ServerSocket(cssPort, 50, lo);
        contents = new ContentStore(this, dataDir);
    }

    public static ConferenceServer start(int dtsPort /*0=free*/, int cssPort, Path dataDir) throws IOException {
        ConferenceServer s = new ConferenceServer(dtsPort, cssPort, dataDir);
        s.accept(s.dtsListen, "dts");
        s.accept(s.cssListen, "css");
        return s;
    }

    public int dtsPort() { return dtsListen.getLocalPort(); }

    public int cssPort() { return cssListen.getLocalPort(); }

    public void stop() {
        stopped = true;
        try {
            dtsListen.close();
            cssListen.close();
        } catch (IOException e) {
            // already closed
        }
        for (Conn c : conns) c.close(false);
    }

    /** Drops every client connection (RST), as a network loss would; the clients reconnect. */
    public void dropConnections() {
        for (Conn c : conns) c.close(true);
    }

    /** Sends 6/18 (user kick) with the reason (1-8) to that user. */
    public synchronized void kick(int userCode, int reason) {
        DtsUser u = user(userCode);
        if (u != null) u.conn.send(new Out(6, 18).d(0).d(0).b(reason).d(0).done());
    }

    /** Sends [0xAF][cmd][len][sub][body] to the user's DTS socket. */
    public synchronized void sendToUser(int userCode, int cmd, int sub, byte[] body) {
        DtsUser u = user(userCode);
        if (u != null) u.conn.send(new Out(cmd, sub).bytes(body).done());
    }

    /** Sends [0xAF][cmd][len][sub][body] to the CSS socket of the user with that DTS code. */
    public synchronized void sendToCss(int userCode, int cmd, int sub, byte[] body) {
        DtsUser u = user(userCode);
        if (u != null) contents.send(u.userID, new Out(cmd, sub).bytes(body).done());
    }

    /** The DTS user code of a joined user, 0 if not in the meeting. */
    public synchronized int userCode(String userID) {
        for (Session s : sessions.values())
            for (DtsUser u : s.users.values()) if (u.userID.equals(userID)) return u.code;
        return 0;
    }

    /** What the clients sent, oldest first (the last 4096 packets). */
    public List<Received> received() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The first logged packet with that command and sub-command, waiting up to timeoutMillis; null if none. */
    public Received awaitReceived(int cmd, int sub, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (log) {
            while (true) {
                for (Received r : log) if (r.cmd() == cmd && r.sub() == sub) return r;
                long wait = end - System.currentTimeMillis();
                if (wait <= 0) return null;
                log.wait(wait);
            }
        }
    }

    public void clearReceived() {
        synchronized (log) {
            log.clear();
        }
    }

    void log(String server, int code, String userID, byte[] p) {
        synchronized (log) {
            if (log.size() == LOG_SIZE) log.removeFirst();
            log.addLast(new Received(server, code, userID, p[1] & 0xFF, p[4] & 0xFF, p));
            log.notifyAll();
        }
    }

    private void accept(ServerSocket listen, String name) {
        Thread t = new Thread(() -> {
            while (!stopped) {
                try {
                    Socket s = listen.accept();
                    s.setTcpNoDelay(true);
                    Conn c = new Conn(s);
                    conns.add(c);
                    if (listen == dtsListen) {
                        DtsUser u = new DtsUser(c);
                        c.start(name, p -> onDts(u, p), () -> { conns.remove(c); onDtsClosed(u); });
                    } else {
                        contents.open(c, name);
                    }
                } catch (IOException e) {
                    // listener closed
                }
            }
        }, name + "-accept");
        t.setDaemon(true);
        t.start();
    }

    void forget(Conn c) { conns.remove(c); }

    private DtsUser user(int code) {
        for (Session s : sessions.values()) {
            DtsUser u = s.users.get(code);
            if (u != null) return u;
        }
        return null;
    }

    /** The session of the joined DTS user with this user ID (the CSS links its clients by it). */
    synchronized Session sessionOf(String userID) {
        for (Session s : sessions.values())
            for (DtsUser u : s.users.values()) if (u.userID.equals(userID)) return s;
        return sessions.isEmpty() ? null : sessions.values().iterator().next();
    }

    // ------------------------------------------------------------------------------------------
    // DTS

    private synchronized void onDts(DtsUser u, byte[] p) {
        int cmd = p[1] & 0xFF, sub = p[4] & 0xFF;
        log("DTS", u.code, u.userID, p);
        try {
            switch (cmd) {
                case 1:
                    if (sub == 1) initDts(u, new In(p));
                    break;
                case 3:
                    user(u, sub, new In(p));
                    break;
                case 5:
                    if (u.joined) control(u, sub, p);
                    break;
                case 6:
                    if (u.joined) message(u, sub, p);
                    break;
                case 7:
                    if (u.joined) mediaControl(u, sub, p);
                    break;
                case 8:
                    if (u.joined) video(u, p);
                    break;
                case 9:
                    if (u.joined) audio(u, p);
                    break;
                default:
                    break;   // 16 keepalive, 15/1 net status, 24/* fast control, 52 UDP probe
            }
        } catch (RuntimeException e) {
            System.err.println("conference stand-in: DTS packet " + cmd + "/" + sub + " from " + u.code + ": " + e);
        }
    }

    private void initDts(DtsUser u, In in) {
        in.b();
        int version = in.d();
        u.socketKey = random.nextInt(0x7FFFFFFF) + 1;
        byte[] ip = u.conn.socket.getInetAddress().getAddress();
        if (ip.length != 4) ip = new byte[] {127, 0, 0, 1};
        u.conn.send(new Out(1, 2).d(version).d(u.socketKey).b(3).bytes(ip).done());
    }

    private void user(DtsUser u, int sub, In in) {
        switch (sub) {
            case 1: {   // session init: d socketKey, d sessionID, b device, A userID [, b 1, d lastUserCode]
                in.d();
                int sessionID = in.d();
                in.b();
                u.userID = in.a();
                int last = in.left() >= 5 && in.b() == 1 ? in.d() : 0;
                u.session = sessions.computeIfAbsent(sessionID, Session::new);
                DtsUser held = u.session.users.get(last);
                if (held != null && !held.userID.equals(u.userID)) last = 0;   // a stale code from an earlier meeting
                u.code = last > 0 ? last : nextCode++;
                nextCode = Math.max(nextCode, u.code + 1);
                DtsUser old = u.session.users.get(u.code);
                if (old != null) {   // the same user again on a new socket: the old one goes quietly
                    u.session.users.remove(u.code);
                    old.joined = false;
                    old.conn.close(false);
                }
                u.conn.send(new Out(3, 2).d(u.code).done());
                break;
            }
            case 3: {   // key request: d 0, d code, d sessionID, w len, PUBLICKEYBLOB
                in.d();
                in.d();
                in.d();
                byte[] blob = in.bytes(in.w());
                byte[] enc = rsa(blob, u.session.key);
                u.conn.send(new Out(3, 4).d(0).d(enc.length).w(enc.length).bytes(enc).done());
                break;
            }
            case 5: {   // user init: b type, b video, b audio, A check, E pwd, E name, b option, d func, E x4
                u.type = in.b();
                in.b();
                in.b();
                in.a();
                in.e();
                u.name = in.e();
                in.b();
                u.userFunc = in.d();
                if (u.name == null) u.name = u.session.seal(u.userID);   // the client can't read a null name
                join(u);
                break;
            }
            case 16: {   // authority request: d session, d requester, b 1 moderator / 2 presenter, d target
                in.d();
                in.d();
                int what = in.b();
                int target = in.d();
                if (what == 1) u.session.moderator = target;
                else if (what == 2) u.session.presenter = target;
                u.session.toAll(authority(u.session), null);
                break;
            }
            default:
                break;   // 3/14 media info, 3/32 audio socket change
        }
    }

    private void join(DtsUser u) {
        Session s = u.session;
        u.conn.send(new Out(3, 8).d(0).d(100)
                .w(640).w(360).w(500).w(60).w(30)
                .w(VIDEO_W).w(VIDEO_H).w(1000).w(60).w(30).done());
        u.conn.send(newUser(u));
        List<byte[]> records = new ArrayList<>();
        for (DtsUser o : s.users.values()) records.add(new Out(0, 0).d(o.code).bytes(record(o)).done());
        existUsers(u, records);
        s.users.put(u.code, u);
        u.joined = true;
        boolean newModerator = false;
        if (s.moderator == 0 && (u.type == 3 || (u.type == 1 && (u.userFunc & 1) != 0))) {
            s.moderator = u.code;
            newModerator = true;
        }
        u.conn.send(authority(s));
        u.conn.send(environment(s));
        if (!s.onAir.isEmpty()) u.conn.send(layout(s));
        s.toAll(newUser(u), u);
        if (newModerator) s.toAll(authority(s), u);
    }

    /** 3/22 in as many packets as the records take. Each record came as a packet [hdr 5][code][record]. */
    private void existUsers(DtsUser u, List<byte[]> records) {
        int i = 0;
        while (i < records.size()) {
            Out o = new Out(3, 22).d(0);
            List<byte[]> part = new ArrayList<>();
            int size = o.size() + 1;
            while (i < records.size() && size + 2 + records.get(i).length - 5 <= Wire.MAX) {
                size += 2 + records.get(i).length - 5;
                part.add(records.get(i++));
            }
            o.b(part.size());
            for (byte[] r : part) o.w(r.length - 5).bytes(r, 5, r.length - 5);
            u.conn.send(o.done());
        }
    }

    private byte[] newUser(DtsUser u) {
        return new Out(3, 9).d(0).d(u.code).bytes(record(u)).done();
    }

    /** TUser record: q dtsKey, A id, E name, b type, d func, b pubEnv, b 1, DWORD BE env, b appType. */
    private byte[] record(DtsUser u) {
        byte[] p = new Out(0, 0).q(1).a(u.userID).e(u.name).b(u.type).d(u.userFunc).b(0)
                .b(1).dBE(u.env).b(2).done();
        return Arrays.copyOfRange(p, 5, p.length);
    }

    private byte[] authority(Session s) {
        return new Out(3, 17).d(s.id).d(0).d(s.moderator).d(s.presenter).done();
    }

    /** 5/0 InitEnvFromMPS, 74 bytes. */
    private byte[] environment(Session s) {
        Out o = new Out(5, 0).d(s.id).wBE(s.authority);
        LocalDateTime now = LocalDateTime.now();
        for (LocalDateTime t : new LocalDateTime[] {now, now, now.plus(sessionLeft)})
            o.w(t.getYear()).w(t.getMonthValue()).w(t.getDayOfWeek().getValue() % 7).w(t.getDayOfMonth())
                    .w(t.getHour()).w(t.getMinute()).w(t.getSecond()).w(0);
        return o.b(s.layout).b(s.frameMode)
                .b(127).b(0).b(0).b(1).w(dtsPort())   // MPS address: media stays on the DTS socket
                .b(sessionFlags)                      // allow mic unmute (0x01)
                .b(0)
                .b(4).b(9).w(1000).b(100)             // max videos doc / video, max bitrate, quality %
                .b(0)                                 // no supremacy environment
                .d(0)                                 // viewers
                .done();
    }

    private void onDtsClosed(DtsUser u) {
        synchronized (this) {
            Session s = u.session;
            if (!u.joined || s == null || s.users.get(u.code) != u) return;
            u.joined = false;
            s.users.remove(u.code);
            if (s.moderator == u.code) s.moderator = 0;
            if (s.presenter == u.code) s.presenter = 0;
            s.toAll(new Out(3, 12).d(0).d(s.id).d(u.code).done(), null);
            if (s.onAir.remove(u.code) != null) s.toAll(layout(s), null);
        }
    }

    /** 5/x: d session, d sender, b flag. Broadcast to all, the sender too (it waits for 5/7 and 5/8). */
    private void control(DtsUser u, int sub, byte[] p) {
        Session s = u.session;
        int bit;
        switch (sub) {
            case 1: bit = 5; break;    // audio only
            case 3: bit = 3; break;    // chat
            case 6: bit = 2; break;    // mic mute all
            case 8: bit = 11; break;   // VAS position change
            case 7: bit = -1; break;   // session close
            default: return;
        }
        if (bit >= 0 && p.length > 13) {
            if (p[13] != 0) s.authority |= 0x8000 >>> bit;
            else s.authority &= ~(0x8000 >>> bit);
        }
        s.toAll(p, null);
    }

    /** 6/x: bytes 5-8 receiver (0 = everybody else), never back to the sender. */
    private void message(DtsUser u, int sub, byte[] p) {
        Session s = u.session;
        if (sub == 16 && p.length >= 18 && p[13] == 1) u.env = Integer.reverseBytes(Wire.dword(p, 14));   // DWORD BE
        if (sub == 41) contents.onContentListUpdate(p);   // delete from the document list
        int receiver = Wire.dword(p, 5);
        for (DtsUser o : s.users.values())
            if (o != u && (receiver == 0 || o.code == receiver)) o.conn.send(p);
    }

    private void mediaControl(DtsUser u, int sub, byte[] p) {
        Session s = u.session;
        switch (sub) {
            case 4: {   // CAM start request: d me, d target, ..., b sendVideo (last byte)
                int target = Wire.dword(p, 9);
                if (target == 0) target = u.code;
                int sendVideo = p[p.length - 1];
                s.onAir.put(target, sendVideo != 0);
                s.toAll(new Out(7, 6).d(0).d(target).d(u.code).d(0).b(0).b(0).b(sendVideo).done(), null);
                s.toAll(layout(s), null);
                break;
            }
            case 7: {   // CAM stop request: d me, d target
                int target = Wire.dword(p, 9);
                if (target == 0) target = u.code;
                if (s.onAir.remove(target) == null) break;
                s.toAll(new Out(7, 8).d(0).d(target).d(u.code).b(0).done(), null);
                s.toAll(layout(s), null);
                break;
            }
            case 14: {   // video send option: d me, d target, b sendVideo
                int target = Wire.dword(p, 9);
                if (target == 0) target = u.code;
                if (!s.onAir.containsKey(target)) break;   // the client expects the user on air
                s.onAir.put(target, p[13] != 0);
                s.toAll(new Out(7, 15).d(s.id).d(target).d(u.code).b(p[13]).done(), null);
                break;
            }
            case 11: {   // CAM start/stop from the supremacy user: to the user in bytes 5-8
                int receiver = Wire.dword(p, 5);
                for (DtsUser o : s.users.values())
                    if (o != u && (receiver == 0 || o.code == receiver)) o.conn.send(p);
                break;
            }
            case 9: {   // CAM position change: d me, d user, d user whose place it takes -> the two swap places
                List<Integer> order = new ArrayList<>(s.onAir.keySet());
                int a = order.indexOf(Wire.dword(p, 9)), b = order.indexOf(Wire.dword(p, 13));
                if (a < 0 || b < 0) break;
                Collections.swap(order, a, b);
                Map<Integer, Boolean> old = new LinkedHashMap<>(s.onAir);
                s.onAir.clear();
                for (int code : order) s.onAir.put(code, old.get(code));
                s.toAll(layout(s), null);
                break;
            }
            case 0xA2:   // layout: d, d, b layout
                s.layout = p[13];
                s.toAll(p, null);
                break;
            case 0xA3:   // frame mode: d session, d user, b mode
                s.frameMode = p[13];
                s.toAll(p, null);
                break;
            default:
                break;
        }
    }

    /** 7/3: the users on air in a grid over VIDEO_W x VIDEO_H; flags 0x01 audio, 0x02 video, 0x10 sends video. */
    private byte[] layout(Session s) {
        int n = s.onAir.size();
        int cols = Math.max(1, (int) Math.ceil(Math.sqrt(n)));
        int rows = Math.max(1, (n + cols - 1) / cols);
        int w = VIDEO_W / cols, h = VIDEO_H / rows;
        Out o = new Out(7, 3).d(s.id).d(n).w(VIDEO_W).w(VIDEO_H);
        int i = 0;
        for (Map.Entry<Integer, Boolean> e : s.onAir.entrySet()) {
            o.d(e.getKey()).b(0x03 | (e.getValue() ? 0x10 : 0)).w(i % cols * w).w(i / cols * h).w(w).w(h);
            i++;
        }
        return o.done();
    }

    /** Audio cmd 9 [codec][n][time][code][frames] goes to the others as cmd 11 [codec][code][time][n][frames]. */
    private void audio(DtsUser u, byte[] p) {
        if (p.length < 14) return;
        byte[] q = p.clone();
        q[1] = 11;
        Wire.setDword(q, 5, u.code);
        System.arraycopy(p, 6, q, 9, 4);
        q[13] = p[5];
        u.session.toAll(q, u);
    }

    /**
     * Video cmd 8 [1][opt][time][w idx][code]... goes to the others as cmd 10, one byte (session
     * type 0) inserted at 12. A full 8192-byte packet would then be one byte too long: its tail
     * goes on in a packet of its own with the next index, which then carries the last-fragment flag
     * (the tail is short, so the client doesn't decrypt it, and it was never encrypted).
     */
    private void video(DtsUser u, byte[] p) {
        if (p.length < 16) return;
        byte[] q = new byte[p.length + 1];
        System.arraycopy(p, 0, q, 0, 12);
        System.arraycopy(p, 12, q, 13, p.length - 12);
        q[1] = 10;
        Wire.setDword(q, 13, u.code);
        if (q.length <= Wire.MAX) {
            q[2] = (byte) q.length;
            q[3] = (byte) (q.length >>> 8);
            u.session.toAll(q, u);
            return;
        }
        byte[] first = Arrays.copyOf(q, Wire.MAX);
        first[2] = (byte) Wire.MAX;
        first[3] = (byte) (Wire.MAX >>> 8);
        first[5] &= ~1;
        int index = ((q[10] & 0xFF) | (q[11] & 0xFF) << 8) + 1;
        byte[] tail = new Out(10, q[4]).b(1).d(Wire.dword(q, 6)).w(index).b(0).d(u.code)
                .bytes(q, Wire.MAX, q.length - Wire.MAX).done();
        u.session.toAll(first, u);
        u.session.toAll(tail, u);
    }

    /** The session key encrypted RSA/ECB/PKCS1 with the client's PUBLICKEYBLOB, byte-reversed. */
    private static byte[] rsa(byte[] blob, byte[] key) {
        try {
            int bits = Wire.dword(blob, 12);
            int exp = Wire.dword(blob, 16);
            byte[] mod = new byte[bits / 8];
            for (int i = 0; i < mod.length; i++) mod[i] = blob[20 + mod.length - 1 - i];   // LE -> BE
            PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(1, mod), BigInteger.valueOf(exp & 0xFFFFFFFFL)));
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, pub);
            byte[] enc = c.doFinal(key);
            for (int i = 0; i < enc.length / 2; i++) {
                byte t = enc[i];
                enc[i] = enc[enc.length - 1 - i];
                enc[enc.length - 1 - i] = t;
            }
            return enc;
        } catch (Exception e) {
            throw new IllegalStateException("bad PUBLICKEYBLOB", e);
        }
    }

    public static void main(String[] args) throws Exception {
        ConferenceServer s = start(Integer.getInteger("dts.port", 9001), Integer.getInteger("css.port", 9002),
                Path.of(System.getProperty("conference.data", "stubs/data/conference")));
        System.out.println("conference stand-in: DTS 127.0.0.1:" + s.dtsPort() + ", CSS 127.0.0.1:" + s.cssPort());
        Thread.currentThread().join();
    }
}
