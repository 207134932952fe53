/*
 * Robolectric tests drive the app from its launcher through the login, portal, guest-entry and
 * join screens until it starts the meeting activity, while a local WebApiServer answers its web
 * API calls. Each step reads the intent the app started through next() or the dialog it showed
 * through dialog(), then builds that screen with open() and fills fields or clicks buttons
 * directly. Both readers go through await(), which idles the main looper until the app's
 * background calls return a result. setUp resets the shared login and config singletons so one
 * test's saved login never reaches the next.
 */
package com.BriteTor.Ta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.BriteTor.tommsframework.MeetingActivity;
import com.BriteTor.tommsframework.TConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.webapi.WebApiServer;

/** Jobs J1-J6: from the launcher through the login, portal and join screens to the meeting's start, against the web API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * The Robolectric application whose shadow records started activities, granted permissions and
     * the active network.
     */
    private Application app;
    /**
     * Started anew in every setUp and stopped in tearDown.
     */
    private WebApiServer server;
    /**
     * Base URL reported by the server, typed into the login screen's address field and compared
     * with the address saved in TConfig.
     */
    private String api;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The meeting itself is not run here: the conference ports in the session settings go unused.
        server = WebApiServer.start(0, Path.of("stubs/data/webapi.properties"), "127.0.0.1", 0, 0);
        api = server.url();
        // The singletons outlive a test: log out and clear the saved login as the app does.
        Main.getInstance().getApiBroker().removeCookie();
        TAuth.getInstance().reset();
        TConfig config = TConfig.getInstance();
        config.setUserID("");
        config.setPassword("");
        config.setAPIServerAddress("");
        // Set before any launch; the tests expect the launcher to go straight to login, portal or
        // meeting, which next() checks by class.
        config.setGuideDonotShowAgain(true);
        // With these granted, the app's permission checks pass, so no request prompt appears
        // between the screens the tests wait for.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
        // Wi-Fi is the default; j4 switches to mobile to reach the ids_app_0107 dialog.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * With an empty saved login the launcher opens login; once an address, ID and password are
     * saved, a second launch goes straight to the portal, and TAuth holds the name the server
     * returned ("Alice" for "alice").
     */
    @Test
    public void j1StartOpensLoginOrLogsInWithTheSavedLogin() throws Exception {
        launch(null);
        next(LoginActivity.class);

        TConfig config = TConfig.getInstance();
        config.setAPIServerAddress(api);
        config.setUserID("alice");
        config.setPassword("alice123");
        launch(null);
        next(PortalActivity.class);
        assertEquals("Alice", TAuth.getInstance().getUserInfo().getUserName());
    }

    /**
     * The checks come in order: an empty ID gives ids_login_0001, a wrong password gives
     * ids_login_0004, and the right one opens the portal and saves the typed address.
     */
    @Test
    public void j2LoginChecksItsFieldsAndPasswordThenOpensPortal() throws Exception {
        launch(null);
        LoginActivity login = open(next(LoginActivity.class));
        type(login, R.id.SET_API_SERVER_INFO_ADDR, api);
        login(login, "", "x");
        assertEquals(app.getString(R.string.ids_login_0001), message(dialog()));
        login(login, "alice", "wrong");
        assertEquals(app.getString(R.string.ids_login_0004), message(dialog()));
        login(login, "alice", "alice123");
        next(PortalActivity.class);
        assertEquals(api, TConfig.getInstance().APIServerAddress());
    }

    @Test
    public void j3PortalListsSessionsAndFollowsJoinShareLogout() throws Exception {
        PortalActivity portal = portal("alice", "alice123");
        WebView web = portal.findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(api + "/sessions/msessionList.jsp?lang=en_US", page);
        // The page comes with the login's web session, as the WebView sends it.
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(page));
        // The page source holds the link HTML-escaped, so the pattern matches "&amp;"; the match
        // is unescaped before it is passed to the client.
        Matcher join = Pattern.compile("tomms://portal\\?action=join&amp;sessionid=1001")
                .matcher(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(join.find());

        // The client is called directly because Robolectric's WebView loads and renders nothing,
        // so no link can be followed in it.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, join.group().replace("&amp;", "&"));
        next(MeetingActivity.class);
        assertEquals("1001", Main.getInstance().getSessionInfo().get("sessionid"));

        client.shouldOverrideUrlLoading(web, "tomms://portal?action=share&sessionid=1001");
        // A chooser intent names no activity class, so null skips the class check.
        Intent share = next(null);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(api + "/mobile/mobile_connect.jsp?sessionid="));

        // A need_auth link for another server (same stand-in, other authority): log in there, then the meeting.
        String other = api.replace("127.0.0.1", "localhost");
        client.shouldOverrideUrlLoading(web, "tomms://portal?action=join&mode=need_auth&url="
                + other.substring("http://".length()) + "&sessionid=1001");
        login(open(next(LoginActivity.class)), "bob", "bob123");
        next(MeetingActivity.class);
        // The user ID is bob's from the second login, not alice's from the portal login.
        assertEquals("bob", Main.getInstance().getSessionInfo().get("userid"));
        assertEquals(other, TConfig.getInstance().APIServerAddress());

        client.shouldOverrideUrlLoading(web, "tomms://portal?action=logout");
        next(LoginActivity.class);
    }

    /**
     * Session 1003 is refused at once. Session 1002 asks for a password: "wrong" shows
     * ids_conference_0006 with a new prompt, and "room42" passes. On mobile data a confirmation
     * follows, and declining it starts nothing.
     */
    @Test
    public void j4JoinChecksTimePasswordAndNetworkBeforeTheMeeting() throws Exception {
        PortalActivity portal = portal("alice", "alice123");
        WebView web = portal.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.shouldOverrideUrlLoading(web, "tomms://portal?action=join&sessionid=1003");
        assertEquals(app.getString(R.string.ids_conference_0002_0), message(dialog()));

        network(ConnectivityManager.TYPE_MOBILE);
        client.shouldOverrideUrlLoading(web, "tomms://portal?action=join&sessionid=1002");
        AlertDialog password = dialog();
        ((EditText) shadowOf(password).getView()).setText("wrong");
        click(password);
        AlertDialog again = dialog();
        assertEquals(app.getString(R.string.ids_conference_0006), message(again));
        ((EditText) shadowOf(again).getView()).setText("room42");
        click(again);
        AlertDialog mobile = dialog();
        assertEquals(app.getString(R.string.ids_app_0107), message(mobile));
        mobile.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles for a second so any start the negative button had queued would show up before the
        // null check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());

        client.shouldOverrideUrlLoading(web, "tomms://portal?action=join&sessionid=1002");
        AlertDialog right = dialog();
        ((EditText) shadowOf(right).getView()).setText("room42");
        click(right);
        // The network is still mobile, so this accepts the ids_app_0107 confirmation.
        click(dialog());
        next(MeetingActivity.class);
        assertEquals("1002", Main.getInstance().getSessionInfo().get("sessionid"));
    }

    @Test
    public void j5GuestLinkAsksNameAndRoomPasswordThenStartsTheMeeting() throws Exception {
        TConfig config = TConfig.getInstance();
        config.setAPIServerAddress(api);
        config.setUserID("alice");
        config.setPassword("alice123");
        // The guest link names another server (same stand-in, other authority).
        String other = api.replace("127.0.0.1", "localhost");
        launch("action=join&mode=anonymous&url=" + other + "&sessionID=1002&userID=guest7");
        EnterConferenceActivity enter = open(next(EnterConferenceActivity.class));
        enter.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)); // a tap beside the fields
        // An empty user name is refused with ids_anonymous_login_0002 before the room password is
        // used.
        type(enter, R.id.text_enter_conf_userName, "");
        enter.findViewById(R.id.btn_enter_conf_enter).performClick();
        assertEquals(app.getString(R.string.ids_anonymous_login_0002), message(dialog()));

        type(enter, R.id.text_enter_conf_userName, "Guest Seven");
        type(enter, R.id.text_enter_conf_pwd, "room42");
        enter.findViewById(R.id.btn_enter_conf_enter).performClick();
        next(MeetingActivity.class);
        // The user name comes from the typed field and the user ID from the link.
        assertEquals("Guest Seven", Main.getInstance().getSessionInfo().get("username"));
        assertEquals("guest7", Main.getInstance().getSessionInfo().get("userid"));

        // The next start does not log in to the link's server with the saved password.
        launch(null);
        next(LoginActivity.class);
    }

    /**
     * Runs five launcher links in turn on one server: guest entry, a join that needs login, an SSO
     * login, an SSO join, and an unknown action.
     */
    @Test
    public void j6OtherLinksReachTheirScreens() throws Exception {
        launch("action=open_conf_connect&url=" + api + "&sessionID=1001&userID=guest8");
        next(EnterConferenceActivity.class);

        launch("action=join&mode=need_auth&url=" + api + "&sessionID=1001");
        Intent join = next(LoginActivity.class);
        // The launcher passes the join to the login screen as extras; the link's sessionID arrives
        // under lowercase "sessionid".
        assertEquals("join", join.getStringExtra("action"));
        assertEquals("1001", join.getStringExtra("sessionid"));
        login(open(join), "bob", "bob123");
        next(MeetingActivity.class);

        launch("action=sso&url=" + api + "&userID=alice");
        next(PortalActivity.class);
        assertEquals("alice", TAuth.getInstance().getUserInfo().getUserID());
        // An SSO login leaves the saved password empty.
        assertEquals("", TConfig.getInstance().password());

        LauncherActivity launcher = launch("action=join&mode=sso&url=" + api + "&sessionID=1001&userID=admin");
        next(MeetingActivity.class);
        assertEquals("Admin", Main.getInstance().getSessionInfo().get("username"));
        // After starting the meeting for an SSO join, the launcher finishes itself.
        assertTrue(launcher.isFinishing());

        launch("action=nonsense");
        // An unknown action shows this literal message, then falls back to the login screen.
        assertEquals("Invalid argument.", message(dialog()));
        next(LoginActivity.class);
    }

    /**
     * Logs in through the login screen with the typed server address and returns the built portal,
     * whose WebView and client j3 and j4 drive.
     */
    private PortalActivity portal(String id, String password) throws Exception {
        launch(null);
        LoginActivity login = open(next(LoginActivity.class));
        type(login, R.id.SET_API_SERVER_INFO_ADDR, api);
        login(login, id, password);
        return open(next(PortalActivity.class));
    }

    private LauncherActivity launch(String linkQuery) {
        Intent intent = linkQuery == null ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse("tomms://launch?" + linkQuery));
        return Robolectric.buildActivity(LauncherActivity.class, intent.setClass(app, LauncherActivity.class)).setup().get();
    }

    /**
     * Leaves the server address field as it is; callers type it first when it is needed.
     */
    private void login(LoginActivity login, String id, String password) {
        type(login, R.id.login_userid, id);
        type(login, R.id.login_pass, password);
        login.findViewById(R.id.logn_BtnLogin).performClick();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the app starts (of the given class, unless null). */
    private Intent next(Class<?> screen) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so calls read the started screens
        // one by one in start order.
        Intent intent = await(() -> shadowOf(app).getNextStartedActivity());
        if (screen != null) assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The next dialog the app shows. */
    private AlertDialog dialog() throws InterruptedException {
        AlertDialog d = await(() -> ShadowAlertDialog.getLatestAlertDialog());
        // Clearing it makes the next dialog() wait for a new dialog instead of returning this one
        // again.
        ShadowAlertDialog.reset();
        return d;
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    private static void click(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void network(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper while the app's tasks talk to the stand-in, until there is a result. */
    private static <T> T await(Supplier<T> result) throws InterruptedException {
        // 200 rounds with a 20 ms real sleep give the "4 s" in the message; the 100 ms idle only
        // advances the looper's clock.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = result.get();
            if (value != null) return value;
            // Idling the looper does not wait for background threads, so the real sleep gives them
            // time to finish their server calls.
            Thread.sleep(20);
        }
        throw new AssertionError("nothing came within 4 s");
    }
}
