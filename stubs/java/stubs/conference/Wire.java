/*
 * Part of the stand-in for the DTS/CSS conference servers, which can't be had here: the packet
 * framing the client's TPacket speaks ([0xAF][cmd][len:WORD][sub]..., little-endian, len counts
 * the whole packet, never more than 8192) and one TCP connection with its own reader and writer
 * threads, so that nothing ever blocks the server's lock while sending.
 */
package stubs.conference;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

final class Wire {

    static final int MAX = 8192;

    private Wire() {}

    /** Builds one packet; done() writes the length. */
    static final class Out {
        private final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Out(int cmd, int sub) {
            b.write(0xAF);
            b.write(cmd);
            b.write(0);
            b.write(0);
            b.write(sub);
        }

        Out b(int v) { b.write(v); return this; }
        Out w(int v) { b.write(v); b.write(v >>> 8); return this; }
        Out d(long v) { w((int) v); return w((int) (v >>> 16)); }
        Out q(long v) { d(v); return d(v >>> 32); }
        Out wBE(int v) { b.write(v >>> 8); b.write(v); return this; }
        Out dBE(int v) { wBE(v >>> 16); return wBE(v); }
        Out bytes(byte[] a) { return bytes(a, 0, a.length); }
        Out bytes(byte[] a, int off, int len) { b.write(a, off, len); return this; }
        Out a(String s) { byte[] x = s.getBytes(StandardCharsets.US_ASCII); w(x.length); return bytes(x); }
        /** E string: WORD length + SEED blob, WORD 0 for none. */
        Out e(byte[] blob) { if (blob == null) return w(0); w(blob.length); return bytes(blob); }
        int size() { return b.size(); }

        byte[] done() {
            byte[] p = b.toByteArray();
            if (p.length > MAX) throw new IllegalStateException("packet " + (p[1] & 0xFF) + "/" + (p[4] & 0xFF) + " > 8192");
            p[2] = (byte) p.length;
            p[3] = (byte) (p.length >>> 8);
            return p;
        }
    }

    /** Reads a received packet from byte 5 on (after the sub-command). */
    static final class In {
        final byte[] p;
        int pos = 5;

        In(byte[] p) { this.p = p; }

        int b() { return p[pos++] & 0xFF; }
        int w() { int v = (p[pos] & 0xFF) | (p[pos + 1] & 0xFF) << 8; pos += 2; return v; }
        int d() { int lo = w(); return lo | w() << 16; }
        byte[] bytes(int n) { byte[] r = Arrays.copyOfRange(p, pos, pos + n); pos += n; return r; }
        String a() { return new String(bytes(w()), StandardCharsets.US_ASCII); }
        byte[] e() { int n = w(); return n == 0 ? null : bytes(n); }
        int left() { return p.length - pos; }
    }

    static int dword(byte[] p, int at) {
        return (p[at] & 0xFF) | (p[at + 1] & 0xFF) << 8 | (p[at + 2] & 0xFF) << 16 | (p[at + 3] & 0xFF) << 24;
    }

    static void setDword(byte[] p, int at, int v) {
        p[at] = (byte) v;
        p[at + 1] = (byte) (v >>> 8);
        p[at + 2] = (byte) (v >>> 16);
        p[at + 3] = (byte) (v >>> 24);
    }

    /** One client socket. Packets in go to onPacket on the reader thread; onClose runs once. */
    static final class Conn {
        private static final byte[] STOP = new byte[0];
        final Socket socket;
        private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        private final AtomicBoolean closed = new AtomicBoolean();
        private Runnable onClose;

        Conn(Socket socket) { this.socket = socket; }

        void start(String name, Consumer<byte[]> onPacket, Runnable onClose) {
            this.onClose = onClose;
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    byte[] head = new byte[4];
                    while (true) {
                        in.readFully(head);
                        int len = (head[2] & 0xFF) | (head[3] & 0xFF) << 8;
                        if ((head[0] & 0xFF) != 0xAF || len < 5 || len > MAX) break;   // lost the framing
                        byte[] p = Arrays.copyOf(head, len);
                        in.readFully(p, 4, len - 4);
                        onPacket.accept(p);
                    }
                } catch (IOException e) {
                    // closed by either side
                }
                close(false);
            }, name + "-in");
            Thread writer = new Thread(() -> {
                try {
                    OutputStream out = socket.getOutputStream();
                    while (true) {
                        byte[] p = queue.take();
                        if (p == STOP) break;
                        out.write(p);
                        if (queue.isEmpty()) out.flush();
                    }
                } catch (IOException | InterruptedException e) {
                    // closed by either side
                }
                close(false);
            }, name + "-out");
            reader.setDaemon(true);
            writer.setDaemon(true);
            reader.start();
            writer.start();
        }

        void send(byte[] p) {
            if (!closed.get()) queue.add(p);
        }

        /** reset: close with an RST (linger 0), which the client reads as a dropped connection. */
        void close(boolean reset) {
            if (!closed.compareAndSet(false, true)) return;
            try {
                if (reset) socket.setSoLinger(true, 0);
                socket.close();
            } catch (IOException e) {
                // already gone
            }
            queue.add(STOP);
            if (onClose != null) onClose.run();
        }
    }
}
