/*
 * Drives the meeting screen end to end against the conference server, using MeetingRig to enter a
 * meeting and pump the looper. Settings switches are clicked and their effects checked in three
 * places: packets that reach a second participant, packets alice sends, and values in SessionInfo
 * and TConfig. A chat command must toggle the statistics overlay, read back from the text drawn on
 * a shadow Canvas. Pausing and resuming the activity must start and stop the notification service
 * and switch video sending, and a kick while paused must show the disconnect title.
 */
package com.BriteTor.tommsframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.BriteTor.tommsframework.Services.NotificationManager;
import com.BriteTor.tommsframework.Services.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import stubs.conference.ConferenceServer.Received;

/**
 * Each test opens its own MeetingRig in try-with-resources, so the server and clients are closed
 * even when an assertion fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** The last packet cmd/sub alice sent, waiting for it (looper running). */
    private static byte[] sent(MeetingRig rig, int cmd, int sub) {
        // A one-element array lets the lambda store its match. The loop keeps overwriting it, so
        // the last matching packet wins.
        Received[] r = {null};
        MeetingRig.check("sent " + cmd + "/" + sub, rig.waitFor(() -> {
            for (Received x : rig.conference.received()) if (x.cmd() == cmd && x.sub() == sub && "alice".equals(x.userID())) r[0] = x;
            return r[0] != null;
        }, 10000));
        // Clearing the log means the next call only sees packets sent after this one.
        rig.conference.clearReceived();
        return r[0].bytes();
    }

    /** J20: shared switches reach Bob; sub-panel values go when it closes; local switches take effect; eTest start and open. */
    @Test
    public void settingsPanel() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            MeetingRig.Peer bob = rig.peer("bob", "Bob", 0x40);
            HashMap<String, String> info = rig.sessionInfo("alice", MeetingRig.SESSION);
            info.put("exam_url", "http://127.0.0.1/exam");
            MeetingActivity m = rig.enter(info);   // alice moderates (user function all bits)
            SessionInfo s = Main.getInstance().mSessionInfo;
            m.findViewById(R.id.btn_toolbar_setting).performClick();

            // mute all 5/6, audio only 5/1, VAS 5/8: relayed with the flag set (byte 13), applied here
            int[][] shared = {{R.id.switch_setting_mic_mute_all, 6}, {R.id.switch_setting_audio_only, 1}, {R.id.switch_setting_vas, 8}};
            for (int[] sw : shared) {
                m.findViewById(sw[0]).performClick();
                assertEquals(1, bob.take(5, sw[1]).GetBuffer()[13]);
            }
            // The flags change asynchronously once the relayed packets come back, so the test
            // polls for up to 5 s.
            assertTrue(rig.waitFor(() -> s.micMuteAll && s.audioOnly && s.enableMVASPosChange, 5000));

            // sub-panel: a count, the quality and the camera resolution; 7/A4 goes on closing
            m.findViewById(R.id.btn_setting_into_max_video_number).performClick();
            rig.pump(200);
            Spinner doc = m.findViewById(R.id.spinner_setting_max_video_number_doc);
            // Picks the other entry of the first two, so the selection changes whatever was
            // selected before.
            doc.setSelection(doc.getSelectedItemPosition() == 0 ? 1 : 0);
            ((SeekBar) m.findViewById(R.id.seekbar_setting_resolution)).setProgress(10);
            ((Spinner) m.findViewById(R.id.spinner_setting_panel_mixing_video_camera_resolution)).setSelection(0);   // VGA
            rig.pump(200);
            // Spinner entry 0 is VGA, which must set the encode size to 640x480 before the panel
            // closes.
            assertEquals(640, s.videoEncodeWidth);
            assertEquals(480, s.videoEncodeHeight);
            m.findViewById(R.id.btn_setting_max_video_number_close).performClick();
            byte[] count = sent(rig, 7, 0xA4);
            // Byte 14 of the 7/A4 packet must carry the count now shown in the document spinner.
            assertEquals(doc.getSelectedItem().toString(), "" + count[14]);
            assertEquals(60, count[16]);

            // local: camera, mirror, names, speaking indicator, guide flip their setting (and back)
            m.findViewById(R.id.btn_toolbar_setting).performClick();
            TConfig c = TConfig.getInstance();
            int[] ids = {R.id.switch_setting_change_camera, R.id.switch_setting_change_mirror_mode, R.id.switch_setting_display_participant_name,
                    R.id.switch_setting_speaking_indicator, R.id.switch_setting_guide};
            BooleanSupplier[] values = {c::isFrontCamera, c::useMirrorMode, c::displayParticipantName, c::speakingIndicator, c::guideDonotShowAgain};
            // Each switch is clicked twice, waiting first for its value to flip and then for it to
            // return, so every setting ends as it began.
            for (int i = 0; i < ids.length; i++) {
                BooleanSupplier v = values[i];
                boolean before = v.getAsBoolean();
                m.findViewById(ids[i]).performClick();
                assertTrue("switch " + i, rig.waitFor(() -> v.getAsBoolean() != before, 3000));
                m.findViewById(ids[i]).performClick();
                assertTrue("switch " + i, rig.waitFor(() -> v.getAsBoolean() == before, 3000));
            }

            // eTest: start goes to the others (6/59), then open hands the URL to the browser
            m.findViewById(R.id.layout_setting_etest_start).performClick();
            // The server relays 6/x to every user except the sender, so Bob must get the 6/59
            // start.
            bob.take(6, 59);
            assertEquals(View.VISIBLE, m.findViewById(R.id.layout_setting_etest_open).getVisibility());
            m.findViewById(R.id.layout_setting_etest_open).performClick();
            // Runs pending main-looper work so the click's activity start is recorded before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent browse = shadowOf(rig.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            assertEquals("http://127.0.0.1/exam", browse.getDataString());
        }
    }

    /** J21: the chat command /stat/ shows the statistics overlay with the figures; typed again it hides it. */
    @Test
    public void statistics() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            MeetingActivity m = rig.enter("alice");
            m.findViewById(R.id.btn_toolbar_chat).performClick();
            // The first pass must show the overlay and the second must hide it. The same command
            // is typed both times.
            for (boolean show : new boolean[] {true, false}) {
                ((EditText) m.findViewById(R.id.edit_chat_input)).setText("/stat/");
                m.findViewById(R.id.btn_chat_return).performClick();
                // (?s) lets .* span the newlines drawnText puts between text fragments, so the
                // figures may sit on separate drawn lines.
                assertTrue(rig.waitFor(() -> drawnText(m.statView_).matches("(?s)DTS \\{r : \\d+k \\(\\d+\\).*CPU : \\d+%.*") == show, 5000));
            }
        }
    }

    private static String drawnText(View v) {
        Canvas canvas = new Canvas();
        v.draw(canvas);
        StringBuilder b = new StringBuilder();
        // Only text drawing calls are recorded by the shadow canvas, so a hidden overlay yields
        // text that fails the pattern.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) b.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('\n');
        return b.toString();
    }

    /** J24: in the background the notification shows and video sending pauses; back to front it resumes; a kick shows "disconnected". */
    @Test
    public void background() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            MeetingActivity m = rig.enter("alice");
            android.app.NotificationManager nm = rig.app.getSystemService(android.app.NotificationManager.class);
            // Emptied so that sent() below finds only packets caused by the pause.
            rig.conference.clearReceived();
            rig.controller(m).pause();
            Intent start = shadowOf(rig.app).getNextStartedService();
            assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
            // Robolectric records the started service without running it, so it is built and
            // started by hand with the same intent before the notification can be read.
            Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
            Notification n = shadowOf(nm).getNotification(NotificationManager.NOTIFICATION_KEY);
            assertEquals("Open meeting", n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(MeetingActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            // Byte 9 of the 24/6 packet is the video send flag: 0 after pause, 1 after resume.
            assertEquals(0, sent(rig, 24, 6)[9]);   // video data send off

            rig.controller(m).resume();
            assertEquals(NotificationService.class.getName(), shadowOf(rig.app).getNextStoppedService().getComponent().getClassName());
            assertEquals(1, sent(rig, 24, 6)[9]);

            rig.controller(m).pause();
            // Reason 1 is sent in the server's 6/18 kick packet. The expected title is the app's
            // own string resource, not a literal.
            rig.conference.kick(rig.conference.userCode("alice"), 1);
            String kicked = m.getString(R.string.ids_app_0401);
            Intent[] msg = {null};
            assertTrue(rig.waitFor(() -> {
                // Drains every started service intent and keeps the last one carrying a "msg"
                // extra, skipping the plain start made by the pause.
                for (Intent i; (i = shadowOf(rig.app).getNextStartedService()) != null; ) if (i.hasExtra("msg")) msg[0] = i;
                return msg[0] != null;
            }, 10000));
            Robolectric.buildService(NotificationService.class, msg[0]).create().startCommand(0, 1);
            n = shadowOf(nm).getNotification(NotificationManager.NOTIFICATION_KEY);
            assertEquals(kicked, n.extras.getString(Notification.EXTRA_TITLE));
        }
    }
}
