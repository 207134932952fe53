package com.BriteTor.tommsframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;

/** J22: leaving and the ways a meeting ends. */
@RunWith(RobolectricTestRunner.class)
public class MeetingEndTest {

    /** BACK asks, OK leaves: the others are told (3/12). */
    @Test
    public void leave() throws Exception {
        // Bob joins before Alice enters, so he is already in the meeting to be told when she
        // leaves.
        try (MeetingRig rig = new MeetingRig()) {
            MeetingRig.Peer bob = rig.peer("bob", "Bob", 0x40);
            MeetingActivity m = rig.enter("alice");
            int alice = rig.conference.userCode("alice");
            // A full key press, down then up, as a device sends it; the exit question is expected
            // after it.
            m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            click(rig, Main.getInstance().dialogManager.mAlertdialogExitProgram);
            assertTrue(m.isFinishing());
            TPacket left = bob.take(3, 12);
            // take() leaves the read index at byte 5; the leaving user's code comes 8 bytes later
            // and must be Alice's.
            left.skipRead(8);
            assertEquals(alice, left.readDWORD());
        }
    }

    /** The moderator's exit button closes the meeting for all (5/7); Bob, on air, leaves at once as the meeting closes. */
    @Test
    public void closeForAll() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            rig.conference.sessionFlags = 0x41;   // moderator may end the session
            MeetingActivity m = rig.enter("alice");
            MeetingRig.Peer bob = rig.peer("bob", "Bob", 0x40);
            // Bob's 7/4 puts him on air; the layout check below waits until he is in it.
            TPacket cam = MeetingRig.Peer.packet(7, 4);
            cam.write(bob.code);
            cam.write(bob.code);
            cam.write((byte) 1);
            bob.send(cam);
            List<?> layout = Main.getInstance().mSessionInfo.mArrayLayoutInfo;
            assertTrue(rig.waitFor(() -> layout.size() == 1, 10000));
            m.findViewById(R.id.btn_toolbar_logout).performClick();
            rig.pump(100);
            Main.getInstance().dialogManager.mAlertdialogExitProgram.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            while (rig.conference.awaitReceived(5, 7, 0) == null) shadowOf(Looper.getMainLooper()).runOneTask();   // 5/7 sent, its echo left queued
            // Taking the 5/7 from Bob shows the server passed it on before Bob's socket closes.
            bob.take(5, 7);
            bob.close();                  // 3/12 and the new video layout (7/3) queue behind the echo
            // Up to 250 × 20 ms = 5 s of real time for the layout to empty, with no assert.
            // MeetingRig.sleep never runs the main looper, so the queued messages are handled only
            // from waitFor on.
            for (int i = 0; i < 250 && !layout.isEmpty(); i++) MeetingRig.sleep(20);
            MeetingRig.sleep(200);
            assertTrue(rig.waitFor(m::isFinishing, 10000));
            rig.pump(200);
        }
    }

    /** Kicked by the server: its message, OK closes the meeting. */
    @Test
    public void kicked() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            MeetingActivity m = rig.enter("alice");
            rig.conference.kick(rig.conference.userCode("alice"), 1);
            click(rig, alert(rig, m.getString(R.string.ids_app_0401)));
            assertTrue(m.isFinishing());
        }
    }

    /** A time-limited session (5/0) warns 5 minutes before its end; a new remaining time (5/11) brings the 1-minute warning. */
    @Test
    public void endTimeWarnings() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            rig.conference.sessionFlags = 0x81;
            // 301 s is one second over five minutes, so the 5-minute warning is the first one
            // expected.
            rig.conference.sessionLeft = Duration.ofSeconds(301);
            MeetingActivity m = rig.enter("alice");
            click(rig, alert(rig, m.getString(R.string.ids_app_0412, 5)));
            // A remaining time of 61 s, just over a minute, brings the 1-minute warning.
            rig.conference.sendToUser(rig.conference.userCode("alice"), 5, 11, body(0, 0, 61));
            click(rig, alert(rig, m.getString(R.string.ids_app_0412, 1)));
        }
    }

    /** Breakout start (5/50 allows it, 6/106 names the group, 5/30 starts): Ta has no breakout session, so the meeting closes. */
    @Test
    public void breakoutStart() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            MeetingActivity m = rig.enter("alice");
            int alice = rig.conference.userCode("alice");
            // reverseBytes(0x02000000) is 2, so body() writes the bytes 02 00 00 00 into that
            // dword.
            rig.conference.sendToUser(alice, 5, 50, body(0, Integer.reverseBytes(0x02000000)));
            // 1001 is SESSION; 2001 must match the dword in the 5/30 below.
            rig.conference.sendToUser(alice, 6, 106, body(0, 1001, 2001));
            rig.conference.sendToUser(alice, 5, 30, body(0, 2001));
            assertTrue(rig.waitFor(m::isFinishing, 10000));
        } finally {
            Main.getInstance().mSessionInfo.enableBreakout = false;   // a process singleton: the next meeting would ask the CSS for a breakout key
        }
    }

    /**
     * Each int becomes a little-endian dword; body(0, 0, 61) is 12 bytes ending 3D 00 00 00.
     */
    private static byte[] body(int... dwords) {
        ByteBuffer b = ByteBuffer.allocate(dwords.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int d : dwords) b.putInt(d);
        return b.array();
    }

    /** Waits for an alert with this message. */
    private static AlertDialog alert(MeetingRig rig, String message) {
        // The message is the assert's text, so a timeout names the missing alert. String.valueOf
        // also copes with a null message.
        assertTrue(message, rig.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        }, 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(MeetingRig rig, AlertDialog d) {
        // The pump lets the click's posted work run before the caller's asserts, such as
        // isFinishing.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rig.pump(100);
    }
}
