/*
 * Checks over loopback that Main, given launcher parameters that point at a local server socket,
 * connects and sends a version hello. When the test answers with a version reply, Main must send a
 * session request carrying the reply's socket key, the session id and the user id. A handler
 * thread turns message 200 into onConnectSuccess, and the finally block resets Main for later
 * tests.
 */
package com.BriteTor.tommsframework;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.HandlerThread;

import com.BriteTor.tommsframework.common.T;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/** Main's receive path: a DTS version reply (1/2) arriving on the DTS socket makes Main ask for the session (3/1). */
@RunWith(RobolectricTestRunner.class)
public class MainReceiveTest {

    @Test
    public void versionReplyFromDtsIsAnsweredWithSessionInit() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for Main's single
        // connection.
        try (ServerSocket dts = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            HashMap<String, String> param = new HashMap<>();
            param.put("dtsip", "127.0.0.1");
            param.put("dtsport", Integer.toString(dts.getLocalPort()));
            param.put("sessionid", "1001");
            param.put("userid", "alice");
            Main main = Main.getInstance();
            main.init(RuntimeEnvironment.getApplication());
            HandlerThread thread = new HandlerThread("ui");
            thread.start();
            // message 200 (connected) becomes onConnectSuccess, as MeetingActivity's handler does
            main.setHandler(new Handler(thread.getLooper(), m -> { if (m.what == 200) main.onConnectSuccess(m.arg1); return true; }));
            main.setLauncherParam(param);
            main.doConferenceConnect();
            try (Socket s = dts.accept()) {
                // With this timeout, a read fails after five seconds instead of hanging when Main
                // never sends.
                s.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(s.getInputStream());
                ByteBuffer hello = read(in);
                assertEquals(1, hello.get(1));
                assertEquals(1, hello.get(4));
                assertEquals(T.DTS_SERVER_VERSION, hello.getInt(6));

                // 1/2: d version, d socketKey, b serverID 3, 4B IP
                ByteBuffer reply = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
                // The 18 bytes are a 5-byte header (0xAF, command 1, length 18, subcommand 2), the
                // 4-byte version, the 4-byte key 4242, server byte 3 and a 4-byte IP.
                reply.put((byte) 0xAF).put((byte) 1).putShort((short) 18).put((byte) 2)
                        .putInt(T.DTS_SERVER_VERSION).putInt(4242).put((byte) 3).put(new byte[]{127, 0, 0, 1});
                s.getOutputStream().write(reply.array());

                // 3/1: d socketKey, d sessionID, b 2, A userID
                ByteBuffer init = read(in);
                assertEquals(3, init.get(1));
                assertEquals(1, init.get(4));
                // The key 4242 from the reply must come back at offset 5.
                assertEquals(4242, init.getInt(5));
                assertEquals(1001, init.getInt(9));
                assertEquals(2, init.get(13));
                // A little-endian word gives the user id's length, 5, and the ASCII bytes start at
                // offset 16.
                assertEquals(5, init.getShort(14));
                assertEquals("alice", new String(init.array(), 16, 5, "US-ASCII"));
            } finally {
                // Cleanup runs even when an assertion fails, so the Main singleton and the thread
                // do not carry over into other tests.
                main.disconnectSession();
                main.setHandler(null);
                thread.quit();
            }
        }
    }

    private static ByteBuffer read(DataInputStream in) throws Exception {
        byte[] head = new byte[4];
        in.readFully(head);
        // The length is read little-endian from bytes 2-3 and counts the header: 0xAF, 1, 18, 0
        // gives an 18-byte packet with 14 bytes still to read.
        byte[] packet = new byte[(head[2] & 0xff) | (head[3] & 0xff) << 8];
        System.arraycopy(head, 0, packet, 0, 4);
        in.readFully(packet, 4, packet.length - 4);
        return ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
    }
}
