/*
 * Builds each screen activity, the views and dialogs the meeting makes itself, and each adapter
 * row layout. It checks that the given IDs resolve to the expected view classes or carry click
 * listeners. Shared singletons (TConfig, TAuth, the API broker's cookie store, Main's launcher
 * parameters) are set before the activities that read them. The portal's login state is undone
 * afterwards. The helper has() does the lookup-and-type check for either an activity or a view
 * root.
 */
package com.BriteTor.tommsframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.BriteTor.Ta.DebugLoginActivity;
import com.BriteTor.Ta.EnterConferenceActivity;
import com.BriteTor.Ta.LauncherActivity;
import com.BriteTor.Ta.LoginActivity;
import com.BriteTor.Ta.PortalActivity;
import com.BriteTor.Ta.TAuth;
import com.BriteTor.Ta.webapi.DefineParam;
import com.BriteTor.tommsframework.contentshare.view.TFXPollingDetailDialog;
import com.BriteTor.tommsframework.contentshare.view.TFXPollingView;
import com.BriteTor.tommsframework.contentshare.view.TFXWebURLView;
import com.BriteTor.tommsframework.ui.ActionItem;
import com.BriteTor.tommsframework.ui.AutoResizeTextView;
import com.BriteTor.tommsframework.ui.CallPermissionDialog;
import com.BriteTor.tommsframework.ui.QuickAction;
import com.BriteTor.tommsframework.ui.view.ContentShareView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

/** Every layout the code inflates, through the activity or view that uses it, with the view types the code casts to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * One test, so the steps run in order: login state must exist before PortalActivity, and the
     * launcher parameters before MeetingActivity.
     */
    @Test
    public void everyLayoutInflatesWithTheTypesTheCodeUses() {
        // the app's screens
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // setup() runs the lifecycle through resume, so hasOnClickListeners shows that the
        // activity wired the button in its startup code.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.findViewById(com.BriteTor.Ta.R.id.logn_BtnLogin).hasOnClickListeners());
        HashMap<String, String> session = new HashMap<>();
        // An empty map still travels as a Serializable extra, so the activity can read the session
        // extra without data.
        Intent enter = new Intent().putExtra("sessionInfo", session).putExtra("userID", "alice");
        Activity guest = Robolectric.buildActivity(EnterConferenceActivity.class, enter).setup().get();
        assertTrue(guest.findViewById(com.BriteTor.Ta.R.id.btn_enter_conf_enter).hasOnClickListeners());
        assertTrue(guest.findViewById(com.BriteTor.Ta.R.id.btn_enter_conf_logout).hasOnClickListeners());
        // Only checked to build without throwing; nothing is asserted.
        Robolectric.buildActivity(DebugLoginActivity.class).setup();
        // the portal opens only when logged in: a user and a session cookie for the API server
        String server = TConfig.getInstance().APIServerAddress();
        // The previous address is kept in `server` and restored once the portal check is done.
        TConfig.getInstance().setAPIServerAddress("http://127.0.0.1:8080");
        TAuth.getInstance().setUserInfo(new DefineParam.USERINFO());
        CookieStore cookies = com.BriteTor.Ta.Main.getInstance().getApiBroker().getCookieManager().getCookieStore();
        // A JSESSIONID cookie plus a user object stand for a logged-in state. isFinishing() being
        // false shows the portal did not close itself for lack of a login.
        cookies.add(URI.create("127.0.0.1"), new HttpCookie("JSESSIONID", "1"));
        Activity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        assertFalse(portal.isFinishing());
        assertTrue(portal.findViewById(com.BriteTor.Ta.R.id.webView) instanceof WebView);
        // Undoes the cookie, user and address in turn, so the later steps run without the portal's
        // login state.
        cookies.removeAll();
        TAuth.getInstance().reset();
        TConfig.getInstance().setAPIServerAddress(server);

        // the meeting's screens: MeetingActivity inflates the meeting, chat, toolbar and user video layouts
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertTrue(guide.findViewById(R.id.btnGuideClose).hasOnClickListeners());
        assertTrue(guide.findViewById(R.id.btnGuideDoNotShowAgain).hasOnClickListeners());
        HashMap<String, String> param = new HashMap<>();
        // MeetingActivity reads these launcher parameters. Only create() runs below, so the
        // activity inflates its layouts but is never started or resumed.
        param.put("sessionid", "1001");
        param.put("userid", "alice");
        Main.getInstance().setLauncherParam(param);
        Activity meeting = Robolectric.buildActivity(MeetingActivity.class).create().get();
        // The content layer must sit in a FrameLayout, the parent type this check expects.
        assertTrue(meeting.findViewById(R.id.content_view_layer).getParent() instanceof FrameLayout);
        has(meeting, R.id.btn_toolbar_logout, TextView.class);
        has(meeting, R.id.seekbar_toolbar_volume, SeekBar.class);
        has(meeting, R.id.main_chat, ListView.class);
        has(meeting, R.id.tfx_main_doc_list_session_spinner, Spinner.class);
        has(meeting, R.id.main_userlist_btn_moderator, Button.class);
        has(meeting, R.id.switch_setting_vas, Switch.class);
        has(meeting, R.id.switch_setting_change_mirror_mode, Switch.class);
        has(meeting, R.id.spinner_setting_max_video_number_video, Spinner.class);
        // 50 is the resolution bar's range the check expects.
        assertEquals(50, ((SeekBar) meeting.findViewById(R.id.seekbar_setting_resolution)).getMax());
        has(meeting, R.id.MainCamPreview, TextureView.class);

        // views and dialogs the meeting builds itself
        new ContentShareView(meeting);
        // Adding an item makes QuickAction build its item views, not just its container.
        new QuickAction(meeting).addActionItem(new ActionItem(1, "open", null));
        new TFXWebURLView(meeting).initialize(1, 1);
        has(new TFXPollingView(meeting), R.id.polling_content_view_item_list, LinearLayout.class);
        TFXPollingDetailDialog details = new TFXPollingDetailDialog(meeting);
        // An empty list with 2 checks that the detail dialog shows with no rows.
        details.setData(false, 2, new ArrayList<>());
        details.show();
        Dialog draw = new Dialog(meeting);
        // The draw menu is set on a plain Dialog; the finish button's presence proves the layout
        // holds the draw-menu IDs.
        draw.setContentView(R.layout.tommsframework_layout_draw_menu);
        assertTrue(draw.findViewById(R.id.btn_draw_menu_finish) != null);
        Dialog calls = new Dialog(meeting);
        calls.setContentView(R.layout.tommsframework_layout_call_permission_menu);
        // The call-permission layout is set first because initDialog works on the dialog it is
        // given.
        new CallPermissionDialog(meeting, calls).initDialog();

        // rows and items that adapters inflate
        LayoutInflater inflater = LayoutInflater.from(meeting);
        // Inflating against a parent with attachToRoot false gives each row its parent's layout
        // params without adding it to the parent.
        FrameLayout parent = new FrameLayout(meeting);
        has(inflater.inflate(R.layout.tommsframework_layout_main_chat_item, parent, false), R.id.main_chat_item_text, TextView.class);
        has(inflater.inflate(R.layout.tommsframework_layout_main_doc_list_item, parent, false), R.id.main_doc_list_item_title, TextView.class);
        View user = inflater.inflate(R.layout.tommsframework_layout_main_user_list_item, parent, false);
        has(user, R.id.main_user_list_item_permition, ImageView.class);
        has(user, R.id.main_user_list_item_mic, ImageView.class);
        // Both breakout group layouts must expose the same name ID as a TextView.
        for (int layout : new int[]{R.layout.tframework_doc_list_breakout_group_selector, R.layout.tframework_doc_list_breakout_group_dropdown})
            has(inflater.inflate(layout, parent, false), R.id.tfx_main_doc_list_breakout_group_name, TextView.class);
        // This row's root view itself must be a TextView.
        assertTrue(inflater.inflate(R.layout.tommsframework_layout_main_setting_number_spinner_item, parent, false) instanceof TextView);
        View poll = inflater.inflate(R.layout.tommsframework_layout_polling_content_view_item, parent, false);
        has(poll, R.id.polling_content_view_item_label, AutoResizeTextView.class);
        has(poll, R.id.polling_content_view_item_select, ImageButton.class);
        has(inflater.inflate(R.layout.tommsframework_layout_polling_detail_view_item, parent, false), R.id.polling_detail_view_item_7, TextView.class);
        has(inflater.inflate(R.layout.tommsframework_layout_call_permission_menu_item, parent, false), R.id.btnCallPermissionAccept, Button.class);
        // Finishes the meeting activity, which was only created.
        meeting.finish();
    }

    /**
     * Accepts an Activity or a View root; any other type fails the cast. A missing ID gives null,
     * and isInstance(null) is false, so the message reads e.g. "null is no TextView".
     */
    private static void has(Object root, int id, Class<?> type) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        assertTrue(v + " is no " + type.getSimpleName(), type.isInstance(v));
    }
}
