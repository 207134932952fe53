/*
 * Drives a live meeting under Robolectric through MeetingRig against the local conference and web
 * API servers, checking chat, the user list with presenter and moderator hand-over, and
 * reconnection after both connections drop. Each test holds its rig in try-with-resources, so the
 * meeting is finished and the servers and peers are stopped even when an assertion fails. Scripted
 * peers send raw TPackets and read what the server forwards with take, while waitFor runs the main
 * looper until the UI shows the effect. The helpers at the end wait for particular server packets
 * or dialogs, because delivery crosses real sockets and threads.
 */
package com.BriteTor.tommsframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.BriteTor.Ta.webapi.WebAPI;
import com.BriteTor.tommsframework.crypt.SessionCrypt;
import com.BriteTor.tommsframework.ui.MainChatItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {

    /** J9: chat both ways through the server, a toast while the panel is hidden; 5/3 turns chat off. */
    @Test
    public void chat() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            // Bob logs in before Alice enters, so he is already present when her meeting opens and
            // can send to her at once.
            MeetingRig.Peer bob = rig.peer("bob", "Bob", 0x40);
            MeetingActivity m = rig.enter("alice");
            // The 6/2 body is a zero DWORD, the sender's code and the text sealed with Bob's
            // session cipher, so the toast appears only if the app decrypts it with the same
            // session key.
            TPacket p = MeetingRig.Peer.packet(6, 2);
            p.write(0);
            p.write(bob.code);
            SessionCrypt.writeEncStringW("hi all", p, bob.crypt);
            bob.send(p);
            // The chat panel has not been opened yet, so the message shows only as a toast in the
            // form name, space, colon, space, text.
            assertTrue(rig.waitFor(() -> "Bob : hi all".equals(ShadowToast.getTextOfLatestToast()), 10000));

            // The panel is opened before typing, and the return button sends the text through the
            // server to Bob.
            m.findViewById(R.id.btn_toolbar_chat).performClick();
            ((EditText) m.findViewById(R.id.edit_chat_input)).setText("hello Bob");
            m.findViewById(R.id.btn_chat_return).performClick();
            TPacket got = bob.take(6, 2);
            // Skips the two leading DWORDs, 8 bytes, so the read starts at the sealed text.
            got.skipRead(8);
            assertEquals("hello Bob", SessionCrypt.readEncStringW(got, bob.crypt));
            ListView list = m.findViewById(R.id.main_chat);
            // The list holds Bob's incoming line and Alice's own line; item 0 is the earlier one,
            // the line received from Bob.
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("hi all", ((MainChatItem) list.getAdapter().getItem(0)).mszChat);

            // A 5/3 carrying the session number, the sender's code and a zero flag byte; the test
            // passes once the chat input is disabled.
            p = MeetingRig.Peer.packet(5, 3);
            p.write(Integer.parseInt(MeetingRig.SESSION));
            p.write(bob.code);
            p.write((byte) 0);
            bob.send(p);
            assertTrue(rig.waitFor(() -> !m.findViewById(R.id.edit_chat_input).isEnabled(), 10000));
        }
    }

    /** J10: the user list follows a join and a leave; presenter request, hand-raise queue (delete all, accept) on both sides. */
    @Test
    public void usersAndAuthority() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            MeetingActivity m = rig.enter("alice");   // first in: moderator
            int alice = rig.conference.userCode("alice");
            m.findViewById(R.id.btn_toolbar_menu).performClick();
            // Switches the side panel from the document list to the user list, where the share and
            // moderator labels live.
            m.findViewById(R.id.main_doclist_change_to_user).performClick();
            ListView users = m.findViewById(R.id.main_userlist);
            // Bob joins after Alice, so the list grows from 1 to 2 only when his arrival reaches
            // the app.
            MeetingRig.Peer bob = rig.peer("bob", "Bob", 0x40);
            assertTrue(rig.waitFor(() -> users.getAdapter().getCount() == 2, 10000));

            m.findViewById(R.id.main_userlist_btn_share).performClick();   // presenter for herself
            // Bob only sees the change if the server forwarded Alice's request: a 3/17 naming
            // Alice as both moderator and presenter.
            authority(bob, alice, alice);
            assertTrue(rig.waitFor(() -> "Alice".equals(text(m, R.id.main_userlist_tv_share)), 10000));

            // A presenter request puts one entry in the queue dialog; Delete All empties the
            // adapter at once, with no looper run in between.
            callPermission(bob, alice, 2);
            ListView queue = queue(rig);
            assertEquals(1, queue.getAdapter().getCount());
            Main.getInstance().dialogManager.dialogCallPermission.findViewById(R.id.btnCallPermissionDeleteAll).performClick();
            assertEquals(0, queue.getAdapter().getCount());

            callPermission(bob, alice, 1);
            queue = queue(rig);
            // Accepting a moderator request opens a confirmation, so its positive button is
            // pressed before Bob's 3/17 names him moderator while Alice stays presenter.
            queue.getAdapter().getView(0, null, queue).findViewById(R.id.btnCallPermissionAccept).performClick();
            rig.pump(100);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            rig.pump(100);
            authority(bob, bob.code, alice);
            assertTrue(rig.waitFor(() -> "Bob".equals(text(m, R.id.main_userlist_tv_moderator)), 10000));

            // Closing Bob's sockets makes the server report his leave, and the list returns to one
            // user.
            bob.close();
            assertTrue(rig.waitFor(() -> users.getAdapter().getCount() == 1, 10000));
        }
    }

    /** J23: both connections drop; retry, getSvrInfoJson, login again with lastUserCode, still in; a failed lookup ends it. */
    @Test
    public void reconnect() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            MeetingActivity m = rig.enter("alice");
            int code = rig.conference.userCode("alice");
            boolean[] web = {false};   // the web session the login screen opens first
            com.BriteTor.Ta.Main.getInstance().getApiBroker().getDummy(new WebAPI.WebAPIResponseDelegate() {
                public void onReceiveResult(Object result) { web[0] = true; }
                public void onError(WebAPI.ErrorReason reason) { }
            });
            assertTrue(rig.waitFor(() -> web[0], 10000));

            assertEquals(0, lastUserCode(rig));   // a new join names no earlier user code
            // Clears the log, so awaitMeeting and lastUserCode see only the reconnect's logins and
            // not those of the first join.
            rig.conference.clearReceived();
            retry(rig);
            rig.awaitMeeting("alice");
            assertEquals(code, lastUserCode(rig));
            assertEquals(code, Main.getInstance().mSessionInfo.myInfo.code());
            assertFalse(m.isFinishing());

            // With the web API stopped, the server-info lookup after the next retry fails, so the
            // meeting ends; 20 s covers the 15 s delay and the failure.
            rig.webapi.stop();
            retry(rig);
            assertTrue(rig.waitFor(m::isFinishing, 20000));
        }
    }

    /** Drops both connections and answers the retry question (no Wi-Fi here); the lookup follows 15 s later. */
    private static void retry(MeetingRig rig) {
        rig.conference.dropConnections();
        assertTrue(rig.waitFor(() -> showing(Main.getInstance().dialogManager.dialogCheckWifi), 10000));
        rig.pump(1200);   // the second drop's question replaces the first
        Main.getInstance().dialogManager.dialogCheckWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rig.pump(100);
        // idleFor moves the looper clock 15 s ahead without real waiting, so the delayed lookup
        // runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    /** The last user code in alice's first logged 3/1 (d socketKey, d session, b, A "alice" [, b 1, d code]), 0 if none. */
    private static int lastUserCode(MeetingRig rig) throws Exception {
        byte[] p = rig.conference.awaitReceived(3, 1, 0).bytes();
        // A 21-byte login carries no earlier code and yields 0; a 26-byte one adds a flag byte and
        // a little-endian DWORD, read at offset 22.
        return p.length == 21 + 5 ? java.nio.ByteBuffer.wrap(p).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(21 + 1) : 0;
    }

    private static boolean showing(Dialog d) {
        return d != null && d.isShowing();
    }

    private static String text(MeetingActivity m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    /** Waits for a 3/17 to the peer naming this moderator and presenter. */
    private static void authority(MeetingRig.Peer peer, long moderator, long presenter) throws Exception {
        // Any 3/17 with other values is discarded and the next one taken; each take waits up to 20
        // s and fails the test if none comes.
        while (true) {
            TPacket p = peer.take(3, 17);
            p.skipRead(8);
            if (p.readDWORD() == moderator && p.readDWORD() == presenter) return;
        }
    }

    /** 6/17 call-permission request (1 moderator, 2 presenter) from the peer to the user. */
    private static void callPermission(MeetingRig.Peer peer, int to, int type) throws Exception {
        // The body is the recipient's code, the sender's code and the request type as one byte.
        TPacket p = MeetingRig.Peer.packet(6, 17);
        p.write(to);
        p.write(peer.code);
        p.write((byte) type);
        peer.send(p);
    }

    private static ListView queue(MeetingRig rig) {
        assertTrue(rig.waitFor(() -> showing(Main.getInstance().dialogManager.dialogCallPermission), 10000));
        return Main.getInstance().dialogManager.dialogCallPermission.findViewById(R.id.lstCallPermission);
    }
}
