package com.BriteTor.tommsframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.BriteTor.tommsframework.contentshare.ContentFileInfo;
import com.BriteTor.tommsframework.contentshare.ContentManager;
import com.BriteTor.tommsframework.contentshare.draw.TFDraw;
import com.BriteTor.tommsframework.contentshare.draw.TFDrawCurve;
import com.BriteTor.tommsframework.contentshare.draw.TFDrawFactory;
import com.BriteTor.tommsframework.contentshare.draw.TFDrawText;
import com.BriteTor.tommsframework.contentshare.view.TFXPollingDetailDialog;
import com.BriteTor.tommsframework.contentshare.view.TFXPollingView;
import com.BriteTor.tommsframework.contentshare.view.TFXWebURLView;
import com.BriteTor.tommsframework.contentshare.view.TFXWhiteBoardView;
import com.BriteTor.tommsframework.crypt.SessionCrypt;
import com.BriteTor.tommsframework.util.BitsByWORD;
import com.BriteTor.tommsframework.util.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Jobs J15-J19: the app (alice, moderator) and scripted participants, through both stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    /**
     * Used as content IDs; the file ID of each is 1.
     */
    static final int WHITEBOARD = 0x101, POLL = 0x102;   // the stand-in's seeded contents, one file (ID 1) each

    /** J15: the list fills from the CSS; open, page, close and delete reach the other; the other's open shows here. */
    @Test
    public void documents() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            MeetingRig.Peer bob = rig.peer("bob", "Bob", 0x40);
            bob.css();
            MeetingActivity m = enter(rig);
            m.findViewById(R.id.btn_toolbar_menu).performClick();
            ListView list = m.findViewById(R.id.main_doclist);
            // Four rows means both contents have arrived; after the delete two rows remain.
            assertTrue(rig.waitFor(() -> list.getAdapter().getCount() == 4, 10000));   // a section and a file per content

            // Row 0 is the whiteboard's section and row 1 its file; the poll's file is row 3.
            docAction(rig, list, 1, 0);   // open the whiteboard
            assertEquals(WHITEBOARD, opened(bob));
            assertEquals(320, ((TFXWhiteBoardView) shown(m)).getContentBitmapSize().x);
            swipe(m, 60, 100, 70, 300);   // downward fling on the content: the next document
            rig.pump(300);
            assertEquals(POLL, opened(bob));
            assertTrue(shown(m) instanceof TFXPollingView);
            bob.send(open(bob, WHITEBOARD));
            assertTrue(rig.waitFor(() -> shown(m) instanceof TFXWhiteBoardView, 5000));

            m.findViewById(R.id.main_doclist_close).performClick();
            rig.pump(300);
            // Closing reaches the peer as 6/5; content ID 0 in view 1 means nothing is open.
            bob.take(6, 5);
            assertEquals(0, Main.getInstance().mSessionInfo.getOpenContent(1).contentID());
            assertEquals(View.INVISIBLE, m.contentShareView_.getVisibility());

            docAction(rig, list, 3, 1);   // delete the poll
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            rig.pump(300);
            TPacket update = bob.take(0xCA, 6);
            // The content ID follows 8 bytes.
            update.skipRead(8);
            assertEquals(POLL, update.readInt());
            assertEquals(2, list.getAdapter().getCount());
        }
    }

    /** J16: a new whiteboard, a web URL and a gallery image upload, reach the other's list and open there. */
    @Test
    public void shareNewContent() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            MeetingRig.Peer bob = rig.peer("bob", "Bob", 0x40);
            bob.css();
            MeetingActivity m = rig.enter("alice");
            m.findViewById(R.id.btn_toolbar_menu).performClick();

            m.findViewById(R.id.main_doclist_whboard).performClick();
            // The new whiteboard goes up as type 1 with a .jpg title, the web URL as type 5 with
            // .tfw, and the image as type 4 under its file name.
            assertTrue(shared(rig, bob, 1).endsWith(".jpg"));

            m.findViewById(R.id.main_doclist_web).performClick();
            AlertDialog url = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(url).getView()).setText("example.com/");
            url.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(shared(rig, bob, 5).endsWith(".tfw"));
            assertEquals("http://example.com", ((TFXWebURLView) shown(m)).getWebURL());

            File photo = new File(rig.app.getCacheDir(), "photo.png");   // the picker's pick
            try (OutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            m.findViewById(R.id.main_doclist_add).performClick();
            // The gallery result is delivered by hand: the intent the app started, answered with
            // RESULT_OK and a file URI.
            shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            assertEquals("photo.png", shared(rig, bob, 4));
        }
    }

    /** J17: draw menu, strokes and clearing both ways; the other's stroke is saved with the annotations. */
    @Test
    public void drawing() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            MeetingRig.Peer bob = rig.peer("bob", "Bob", 0x40);
            MeetingActivity m = enter(rig);
            bob.send(open(bob, WHITEBOARD));
            assertTrue(rig.waitFor(() -> shown(m) instanceof TFXWhiteBoardView, 5000));
            TFXWhiteBoardView board = (TFXWhiteBoardView) shown(m);

            // A double tap on the content turns drawing on; after that each double tap opens the
            // draw menu.
            doubleTap(rig, m);
            assertTrue(m.contentShareView_.enableDrawing());
            for (int id : new int[] {R.id.btn_draw_menu_pen, R.id.btn_draw_menu_color_green, R.id.btn_draw_menu_thick_5}) drawMenu(rig, m, id);
            long t = SystemClock.uptimeMillis();
            // Six events 20 ms apart: down at (60, 300), then steps of +20 x and -10 y, up at
            // (160, 250).
            for (int i = 0; i <= 5; i++) m.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 60 + i * 20, 300 - i * 10, 0));
            TFDraw stroke = drawData(bob, alice(), WHITEBOARD);
            assertEquals(TFDraw.kTFXDrawShapeCurve, stroke.type());
            assertEquals(Color.rgb(0x00, 0x99, 0x00), stroke.color());
            assertEquals(5, stroke.brushSize());
            drawMenu(rig, m, R.id.btn_draw_menu_hand);
            // In hand mode a tap sends a hand, and its content ID is 0 rather than the
            // whiteboard's.
            tap(m, 0);
            assertEquals(TFDraw.kTFXDrawShapeHand, drawData(bob, alice(), 0).type());
            drawMenu(rig, m, R.id.btn_draw_menu_delete_all);
            // Delete all reaches the peer as 6/7.
            bob.take(6, 7);

            bob.send(draw(bob, TFDrawFactory.createDraw(TFDraw.kTFXDrawShapeHand, Color.BLUE, 3, false)));
            // The other's hand is kept under his user code.
            assertTrue(rig.waitFor(() -> board.mapHands_.containsKey((long) bob.code), 5000));
            TPacket clear = head(bob, 7);
            // A 6/7 from the peer with the byte 1 clears the hands here too.
            clear.write((byte) 1);
            bob.send(clear);
            assertTrue(rig.waitFor(() -> board.mapHands_.isEmpty(), 5000));
            TFDrawCurve curve = (TFDrawCurve) TFDrawFactory.createDraw(TFDraw.kTFXDrawShapeCurve, Color.BLUE, 3, false);
            curve.setUserName("Bob");
            curve.addPoint(new Point(10, 10));
            curve.addPoint(new Point(90, 60));
            bob.send(draw(bob, curve));
            drawMenu(rig, m, R.id.btn_draw_menu_finish);
            assertFalse(m.contentShareView_.enableDrawing());

            bob.send(open(bob, POLL));   // other content opens: the board's annotations are saved
            assertTrue(rig.waitFor(() -> shown(m) instanceof TFXPollingView, 5000));
            assertEquals("Bob", ContentManager.readAnnotations(WHITEBOARD, 1, new Integer[1]).get(0).userName());
            // Hands and cleared strokes are not kept, so only Bob's curve is saved.
            assertEquals(1, ContentManager.readAnnotations(WHITEBOARD, 1, new Integer[1]).size());

            bob.send(open(bob, WHITEBOARD));   // a text note from bob is saved with the font size he sent
            assertTrue(rig.waitFor(() -> shown(m) instanceof TFXWhiteBoardView, 5000));
            TFDrawText note = TFDrawText.create("Lunch at one", 12, true, false, false, Color.BLUE, false);
            bob.send(draw(bob, note));
            bob.send(open(bob, POLL));
            assertTrue(rig.waitFor(() -> shown(m) instanceof TFXPollingView, 5000));
            // Index 1: the note comes after the curve.
            TFDraw saved = ContentManager.readAnnotations(WHITEBOARD, 1, new Integer[1]).get(1);
            // Compared byte for byte, so the font size 12 must survive the save.
            assertArrayEquals(bytes(note.makeData()), bytes(saved.makeData()));
        }
    }

    static byte[] bytes(ByteBuffer data) {
        // Only the written part: the backing array can be longer than the data.
        return java.util.Arrays.copyOf(data.GetData(), data.getCurrentWriteIndex());
    }

    /** J18: the seeded poll; details before any vote, votes both ways through the polling receiver, end and retry. */
    @Test
    public void polls() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            MeetingRig.Peer bob = rig.peer("bob", "Bob", 0x40);
            MeetingActivity m = enter(rig);
            bob.send(open(bob, POLL));
            assertTrue(rig.waitFor(() -> shown(m) instanceof TFXPollingView, 5000));
            View poll = shown(m);
            assertEquals("Where shall we have lunch?", ((TextView) poll.findViewById(R.id.polling_content_view_title)).getText().toString());
            poll.findViewById(R.id.polling_content_view_detail_btn).performClick();
            TFXPollingDetailDialog details = (TFXPollingDetailDialog) ShadowDialog.getLatestDialog();
            assertTrue(details.isShowing());
            details.dismiss();

            TPacket vote = head(bob, 10);   // bob: Pizza place
            vote.write((byte) 1);
            vote.write((byte) 1);
            vote.write(1500);
            vote.write(new byte[] {0, 1, 0, 0, 0, 0, 0}, (short) 7);
            vote.writeW("bob");
            bob.send(vote);
            // Item 1 is the pizza place, so one vote out of one shows as 100%.
            assertTrue(rig.waitFor(() -> "1 (100%)".equals(result(poll, 1)), 5000));
            ((ViewGroup) poll.findViewById(R.id.polling_content_view_item_list)).getChildAt(0).findViewById(R.id.polling_content_view_item_select).performClick();
            poll.findViewById(R.id.polling_content_view_response_btn).performClick();
            rig.pump(200);
            TPacket mine = bob.take(6, 10);
            mine.skipRead(4);
            // Four bytes come before the sender's code, then six before the chosen item.
            assertEquals(alice(), mine.readInt());
            mine.skipRead(6);
            // Alice picked list child 0, yet the packet carries 1.
            assertEquals(1, mine.readByte());   // Canteen
            // With two votes, one each, every item shows 50%.
            assertEquals("1 (50%)", result(poll, 0));
            poll.findViewById(R.id.polling_content_view_detail_btn).performClick();
            assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.polling_detail_view_list)).getAdapter().getCount());
            ShadowDialog.getLatestDialog().dismiss();

            poll.findViewById(R.id.polling_content_view_end_btn).performClick();
            rig.pump(200);
            // Ending sends op 3; retrying, once confirmed, sends op 2 and empties the results.
            assertEquals(3, control(bob));
            poll.findViewById(R.id.polling_content_view_retry_btn).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            rig.pump(200);
            assertEquals(2, control(bob));
            assertEquals("", result(poll, 0));
        }
    }

    /** J19: flings between the modes, a video layout change sent and applied, a participant dragged to another slot. */
    @Test
    public void layouts() throws Exception {
        try (MeetingRig rig = new MeetingRig()) {
            MeetingRig.Peer bob = rig.peer("bob", "Bob", 0x40);
            MeetingRig.Peer carol = rig.peer("carol", "Carol", 0x40);
            MeetingActivity m = enter(rig);
            for (MeetingRig.Peer p : new MeetingRig.Peer[] {bob, carol}) {   // both cameras on, bob's first: two slots
                TPacket cam = MeetingRig.Peer.packet(7, 4);
                cam.write(p.code);
                cam.write(p.code);
                cam.write((byte) 0);
                p.send(cam);
                // Each peer waits for the 7/3 its camera brings before the next peer turns its
                // camera on.
                p.take(7, 3);
            }
            TPacket frame = MeetingRig.Peer.packet(8, 1);   // a key frame (IDR NAL) from bob: its size places the slots on the screen
            frame.write((byte) 7);
            frame.write(1);
            frame.write((short) 0);
            frame.write(bob.code);
            frame.write(new byte[] {0, 5, (byte) 0xD0, 2, 4, 6, 0, 0, 0, 0, 1, 0x65, (byte) 0x88}, (short) 13);
            bob.send(frame);
            bob.send(open(bob, WHITEBOARD));
            assertTrue(rig.waitFor(() -> shown(m) instanceof TFXWhiteBoardView, 5000));
            assertEquals(View.VISIBLE, m.userVideoView_.getVisibility());   // mixed

            // One fling moves one mode: left toward content only, right toward video only.
            swipe(m, 250, 300, 50, 310);   // to the left: content only
            assertEquals(View.INVISIBLE, m.userVideoView_.getVisibility());
            swipe(m, 50, 300, 250, 310);   // to the right: mixed, then video only
            swipe(m, 50, 300, 250, 310);
            assertEquals(View.INVISIBLE, m.contentShareView_.getVisibility());

            swipe(m, 60, 100, 70, 300);   // downward in video mode: the next video layout (0 -> 2)
            rig.pump(300);
            TPacket layout = bob.take(7, 0xA2);
            layout.skipRead(8);
            assertEquals(2, layout.readByte());
            assertEquals(2, Main.getInstance().mSessionInfo.videoLayout);
            assertEquals(View.VISIBLE, m.contentShareView_.getVisibility());   // relaid out: content shown again
            swipe(m, 50, 300, 250, 310);

            long t = SystemClock.uptimeMillis();   // long press on bob's slot, drag onto carol's
            m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 160, 0));
            // The pointer is held 1 s before moving so the press counts as long and starts a drag.
            rig.pump(1000);
            // x 350 is on carol's slot.
            m.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, 350, 160, 0));
            m.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 350, 160, 0));
            rig.pump(300);
            // After the drop, bob's old spot holds carol.
            assertEquals(carol.code, m.userVideoView_.getCurrentPositionUserCode(new Point(100, 160)));
            while (true) {   // bob's layouts until carol holds the first slot
                TPacket slots = bob.take(7, 3);
                slots.skipRead(12);
                if (slots.readInt() == carol.code) break;
            }
        }
    }

    /** Alice enters; returns once the seeded contents' files are in (a content opened before its file arrives is shown anew then). */
    static MeetingActivity enter(MeetingRig rig) {
        MeetingActivity m = rig.enter("alice");
        // Each content's file may take up to 10 s to come in.
        for (int id : new int[] {WHITEBOARD, POLL}) assertTrue(rig.waitFor(() -> {
            ContentFileInfo f = Main.getInstance().getContentManager().getContentFile(id, 1);
            return f != null && f.downloadState() == ContentFileInfo.kTFXDownloadStateDownloaded;
        }, 10000));
        return m;
    }

    static int alice() {
        return (int) Main.getInstance().mSessionInfo.myCode();
    }

    /** Clicks row `row` of the doc list and then action `action` (0 open, 1 delete) of its popup. */
    static void docAction(MeetingRig rig, ListView list, int row, int action) {
        // The row is passed as both position and ID.
        list.performItemClick(list.getChildAt(row), row, row);
        ((ViewGroup) shadowOf(rig.app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks)).getChildAt(action).performClick();
        rig.pump(300);
    }

    /** Waits until the app has opened the content it uploaded; the peer got it in its list (CA/5) and opened (6/9): its title. */
    static String shared(MeetingRig rig, MeetingRig.Peer bob, int type) throws Exception {
        // The upload is done when view 1 shows another content; uploads may take up to 20 s.
        long before = Main.getInstance().mSessionInfo.getOpenContent(1).contentID();
        assertTrue(rig.waitFor(() -> Main.getInstance().mSessionInfo.getOpenContent(1).contentID() != before, 20000));
        TPacket added = bob.take(0xCA, 5);
        added.skipRead(8);
        // The added content must be the one opened.
        assertEquals(opened(bob), added.readInt());
        assertEquals(type, added.readByte());
        added.skipRead(6);
        // The title is encrypted with the peer's session key.
        return SessionCrypt.readEncStringW(added, bob.crypt);
    }

    /** The content ID of the next 6/9 (content open) the peer gets. */
    static int opened(MeetingRig.Peer peer) throws Exception {
        TPacket p = peer.take(6, 9);
        p.skipRead(8);
        return p.readInt();
    }

    /** The op of the next 6/11 (poll control) the peer gets. */
    static int control(MeetingRig.Peer peer) throws Exception {
        TPacket p = peer.take(6, 11);
        // Nine bytes come before the op byte.
        p.skipRead(9);
        return p.readByte();
    }

    /** The next 6/6 the peer gets, checked for its sender and content: the drawing in it. */
    static TFDraw drawData(MeetingRig.Peer peer, int sender, int contentID) throws Exception {
        TPacket p = peer.take(6, 6);
        // The 4 bytes are the d 0 from head(); the 5 after the content ID are d fid and b view
        // from content().
        p.skipRead(4);
        assertEquals(sender, p.readInt());
        assertEquals(contentID, p.readInt());
        p.skipRead(5);
        byte[] rest = new byte[(int) p.GetLeftReadableBufferLength()];
        p.readBytes(rest);
        // The type is read from the data's first WORD, and the drawing is then parsed from a fresh
        // buffer at byte 0.
        return TFDrawFactory.createDraw(BitsByWORD.Get(new ByteBuffer(rest).getWORDReverse(), 0, 4), new ByteBuffer(rest));
    }

    /** A 6/sub from the peer to everybody: d 0, d sender. */
    static TPacket head(MeetingRig.Peer peer, int sub) {
        TPacket p = MeetingRig.Peer.packet(6, sub);
        p.write(0);
        p.write(peer.code);
        return p;
    }

    /** A 6/sub about file 1 of the content in view 1: d cid, d fid 1, b view 1. */
    static TPacket content(MeetingRig.Peer peer, int sub, int contentID) {
        TPacket p = head(peer, sub);
        p.write(contentID);
        p.write(1);
        p.write((byte) 1);
        return p;
    }

    /** 6/9 content open: then d 0. */
    static TPacket open(MeetingRig.Peer peer, int contentID) {
        TPacket p = content(peer, 9, contentID);
        p.write(0);
        return p;
    }

    /** 6/6 on the whiteboard: then the drawing. */
    static TPacket draw(MeetingRig.Peer peer, TFDraw draw) {
        TPacket p = content(peer, 6, WHITEBOARD);
        ByteBuffer data = draw.makeData();
        // Only the written part of the drawing's buffer is sent.
        p.write(data.GetData(), (short) data.getCurrentWriteIndex());
        return p;
    }

    static String result(View poll, int item) {
        ViewGroup items = poll.findViewById(R.id.polling_content_view_item_list);
        return ((TextView) items.getChildAt(item).findViewById(R.id.polling_content_view_item_result)).getText().toString();
    }

    static View shown(MeetingActivity m) {
        // Null until the meeting's content view exists; the content being shown is child 0 of
        // main_content.
        return m.contentShareView_ == null ? null : ((ViewGroup) m.contentShareView_.findViewById(R.id.main_content)).getChildAt(0);
    }

    /** Down and up on the content at (60, 300), `at` ms from now. */
    static void tap(MeetingActivity m, long at) {
        long t = SystemClock.uptimeMillis() + at;
        m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 300, 0));
        m.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 60, 300, 0));
    }

    static void doubleTap(MeetingRig rig, MeetingActivity m) {
        tap(m, 0);
        // 150 ms apart, inside the 300 ms double-tap timeout; the 400 ms pump lets the timeout
        // pass.
        tap(m, 150);
        rig.pump(400);
    }

    /** Double tap while drawing opens the draw menu; then its button. */
    static void drawMenu(MeetingRig rig, MeetingActivity m, int id) {
        doubleTap(rig, m);
        // The buttons are looked up in the draw menu dialog held by dialogManager.
        Main.getInstance().dialogManager.mDialogDrawMenu.findViewById(id).performClick();
    }

    static void swipe(MeetingActivity m, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // The whole swipe takes 40 ms: (60, 100) to (70, 300) is about 200 px in 40 ms, fast
        // enough to count as a fling.
        m.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        m.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
