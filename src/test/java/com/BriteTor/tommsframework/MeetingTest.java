/*
 * Checks three ways into a meeting against the local conference and web API servers: Ta's
 * startConference through MeetingRig.enter, the debug login screen, and the TOMMSClient SDK
 * interface with its data source and listener. Each test checks what the server and the other
 * participant saw as well as the app's own session state, and the SDK test also recovers and ends
 * the session.
 */
package com.BriteTor.tommsframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.BriteTor.Ta.DebugLoginActivity;
import com.BriteTor.tommsframework.SDKInterface.ITOMMSClientDataSource;
import com.BriteTor.tommsframework.SDKInterface.ITOMMSClientListener;
import com.BriteTor.tommsframework.SDKInterface.TOMMSClient;

import com.BriteTor.tommsframework.crypt.SessionCrypt;
import com.BriteTor.tommsframework.data.TUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    /** J8: guide on first entry, DTS login with key exchange, CSS login, the user and those present listed. */
    @Test
    public void enterMeeting() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            // Bob is present first, so the 3/9 he receives about Alice shows that the server
            // announced her join to others.
            MeetingRig.Peer bob = rig.peer("bob", "Bob", 0x40);
            MeetingActivity meeting = rig.enter("alice");
            assertNotNull(rig.activity(GuideActivity.class));
            // The guide opened on this first entry, and awaitMeeting pressed its "don't show
            // again", so the setting is now stored.
            assertTrue(TConfig.getInstance().guideDonotShowAgain());

            TPacket joined = bob.take(3, 9);   // alice's record, her name sealed with the session key
            // Skips two DWORDs and 8 more bytes, then reads and drops the A string, leaving the
            // sealed name; it decrypts to "Alice" only if the app and Bob share the session key.
            joined.skipRead(4 + 4 + 8);
            joined.ReadA();
            assertEquals("Alice", SessionCrypt.readEncStringW(joined, bob.crypt));
            assertEquals("alice", Main.getInstance().mSessionInfo.myInfo.ID());
            assertEquals("Bob", Main.getInstance().mSessionInfo.getUser(bob.code).displayName());

            meeting.findViewById(R.id.btn_toolbar_menu).performClick();
            meeting.findViewById(R.id.main_doclist_change_to_user).performClick();
            ListView list = meeting.findViewById(R.id.main_userlist);
            assertEquals(2, list.getAdapter().getCount());
            // Alice, who entered later, sits at index 0 and Bob at index 1.
            assertEquals("Bob", ((TUser) list.getAdapter().getItem(1)).displayName());
        }
    }

    /** J7: the debug login's fields reach the meeting on those servers and are remembered. */
    @Test
    public void debugLogin() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            DebugLoginActivity login = Robolectric.buildActivity(DebugLoginActivity.class).setup().get();
            // The values follow the same order as the field ids below, so index i fills field i.
            String[] values = {"127.0.0.1", "" + rig.conference.dtsPort(), "127.0.0.1", "" + rig.conference.cssPort(), MeetingRig.SESSION};
            int[] ids = {com.BriteTor.Ta.R.id.debuglogin_input_dtsAddress, com.BriteTor.Ta.R.id.debuglogin_input_dtsPort,
                    com.BriteTor.Ta.R.id.debuglogin_input_cssAddress, com.BriteTor.Ta.R.id.debuglogin_input_cssPort,
                    com.BriteTor.Ta.R.id.debuglogin_input_sessionID};
            for (int i = 0; i < ids.length; i++) ((EditText) login.findViewById(ids[i])).setText(values[i]);
            login.findViewById(com.BriteTor.Ta.R.id.debuglogin_action_doJoin).performClick();
            rig.awaitMeeting("test_user");
            assertEquals(rig.conference.dtsPort(), Main.getInstance().mSessionInfo.dtsPort);
            assertEquals("sampleuser", Main.getInstance().mSessionInfo.myInfo.displayName());

            // A fresh login screen shows the same five values, so the fields were saved and not
            // just kept in the closed activity.
            DebugLoginActivity again = Robolectric.buildActivity(DebugLoginActivity.class).setup().get();
            for (int i = 0; i < ids.length; i++) assertEquals(values[i], ((EditText) again.findViewById(ids[i])).getText().toString());
        }
    }

    /** J25: TOMMSClient starts the meeting, recovers the session (same user code), ends it and tells the listener. */
    @Test
    public void sdkInterface() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            boolean[] finished = {false};
            TOMMSClient client = new TOMMSClient(rig.app);
            client.setTOMMSClientDataSource(new ITOMMSClientDataSource() {
                // With the guide turned off, awaitMeeting finds no guide to dismiss and only waits
                // for the login.
                public boolean isShowUserGuide() { return false; }
                public android.graphics.Bitmap getLogo() { return null; }
                public HashMap<String, String> getSessionInfo() { return rig.sessionInfo("bob", MeetingRig.SESSION); }
                public HashMap<String, String> getSessionInfoForBreakout() { return null; }
            });
            client.setTOMMSClientListener(new ITOMMSClientListener() {
                public void shouldUpdateServerAddress(String newServerAddr) { }
                public void didFinishedConference() { finished[0] = true; }
            });
            client.startConference(Robolectric.buildActivity(Activity.class).setup().get());
            rig.awaitMeeting("bob");
            int code = rig.conference.userCode("bob");

            // Clearing the log forces awaitMeeting to wait for a new CSS content-list request from
            // bob after the recovery.
            rig.conference.clearReceived();
            client.recoveryConferenceSession();
            rig.awaitMeeting("bob");
            // The recovered session keeps the user code the server gave bob on his first login.
            assertEquals(code, Main.getInstance().mSessionInfo.myInfo.code());

            client.terminateConference();
            // terminateConference must both reach the listener's didFinishedConference and finish
            // the meeting activity.
            assertTrue(rig.waitFor(() -> finished[0], 10000));
            assertTrue(rig.activity(MeetingActivity.class).isFinishing());
        }
    }
}
