/*
 * Hosts the signed-in portal in a WebView and turns page links with either of two custom URL
 * schemes into app actions: logout, joining a conference, or sharing an invitation. onCreate
 * checks for stored user info and a cookie for the configured API server. If either is missing it
 * hands off to LoginActivity; otherwise it sets up the WebView and loads the room list or a
 * configured custom path, with a lang parameter. Join and share requests go through
 * ConferenceJoinWorker, whose onInvite callback leads to doInvite, which builds a share message
 * from the worker's session settings. lastConferenceInfo keeps the latest join request so a
 * permission result can re-issue it, and CookieSyncManager is created in onCreate and started and
 * stopped around resume and pause.
 */
package com.BriteTor.Ta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.BriteTor.Ta.webapi.DefineParam;
import com.BriteTor.Ta.webapi.WebAPIBroker;
import com.BriteTor.tommsframework.SessionStringType;
import com.BriteTor.tommsframework.TConfig;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.Hex;
import com.BriteTor.tommsframework.util.MessageBox;
import com.BriteTor.tommsframework.util.URL;

import java.util.HashMap;

public class PortalActivity extends Activity {
    final static private String TAG = "Ta.PortalActivity";

    /**
     * Created in onCreate only when the login check passes; the link handlers and doInvite use it
     * without a null check.
     */
    private ConferenceJoinWorker mConferenceJoinWorker = null;
    private SwipeRefreshLayout mSwipeRefresh;
    private WebView mWebView;
    /**
     * Default page path, and the only page path on which onPageFinished enables pull-to-refresh.
     */
    final static private String kRoomList = "/sessions/msessionList.jsp";
    /**
     * Locale sent as the lang parameter on every URL built by makeURL; onCreate sets it from the
     * device language.
     */
    private String mLangOption = "en_US";
    private DefineParam.USERINFO mUserInfo = null;

    /**
     * Latest join request, stored before it is sent so onRequestPermissionsResult can send it
     * again.
     */
    private ConferenceInfo lastConferenceInfo = null;

    /**
     * Pairs a worker action name with a session ID for a conference-info request that may have to
     * be repeated.
     */
    class ConferenceInfo {
        String action;
        String sessionID;

        public ConferenceInfo(String action, String sessionID) {
            this.action = action;
            this.sessionID = sessionID;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are not inspected: any permission result re-sends a pending join once, and
        // clearing the field stops later results from repeating it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 퍼미션 요청 결과 후 보류된 회의 정보 요청 수행.
        if(lastConferenceInfo != null){
            mConferenceJoinWorker.doGetConferenceInfo(lastConferenceInfo.action, lastConferenceInfo.sessionID);
            lastConferenceInfo = null;
        }
    }

    private class WebViewClientImp extends WebViewClient {
        /**
         * Returning false lets the WebView load the URL itself; every URL with one of the two
         * custom schemes (compared case-insensitively) is consumed here instead. For example, a
         * link with the query action=join&sessionid=42 leads to doGetConferenceInfo("join", "42").
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Uri uri = Uri.parse(url);
            TLog.d(TAG, "shouldOverrideUrlLoading length : " + url.length() + " / scheme : " + uri.getScheme() + " / URL Loading : " + url);
            if (uri.getScheme().equalsIgnoreCase("tomms") == false
                    && uri.getScheme().equalsIgnoreCase("SimbaMeet") == false)
                return false;

            TLog.d(TAG, "Query : " + uri.getQuery());
            // Query keys are looked up with exact-case names such as action, mode, url and
            // sessionid; only the action and mode values are compared case-insensitively.
            HashMap<String, String> mapQueryParam = URL.parseParamFromQueryString(uri.getQuery());
            String action = mapQueryParam.get("action");
            if (action == null) {
                TLog.e(TAG, "Invalid argument." + url);
                MessageBox.show(PortalActivity.this, "Invalid argument.", getString(R.string.ids_app_ok));
                return true;
            }

            // Both values go through onLogout, so an expired session is handled like a user
            // logout.
            if (action.equalsIgnoreCase("logout") || action.equalsIgnoreCase("session_timeout")) {
                onLogout();
            } else if (action.equalsIgnoreCase("join")) {
                String mode = mapQueryParam.get("mode");
                // In need_auth mode the url parameter carries a server authority (host and
                // optional port), which is compared with the configured API server's authority.
                if (mode != null && mode.equalsIgnoreCase("need_auth")) {
                    String API_URL = mapQueryParam.get("url");
                    String sessionID = mapQueryParam.get("sessionid");

                    // api 서버 주소 가져오기
                    String svrAuthority = "";
                    // A missing or malformed configured address throws, and the exception is
                    // swallowed; svrAuthority then stays empty, so the comparisons below can only
                    // match an empty value.
                    try {
                        String svr = TConfig.getInstance().APIServerAddress();
                        svrAuthority = new java.net.URL(svr).getAuthority();
                    } catch (Exception e) {
                    }

                    // getAuthority = domain[:포트]
                    String pageAuthority = Uri.parse(String.valueOf(view.getUrl())).getAuthority();
                    if (svrAuthority.equalsIgnoreCase(API_URL)) {
                        lastConferenceInfo = new ConferenceInfo("join", mapQueryParam.get("sessionid"));
                        mConferenceJoinWorker.doGetConferenceInfo(lastConferenceInfo.action,lastConferenceInfo.sessionID);
                    } else if (API_URL != null && svrAuthority.equalsIgnoreCase(pageAuthority)) {
                        saveToAPIServerAddress(API_URL);
                        // Runs whether or not saveToAPIServerAddress accepted the address; the
                        // extras then carry whatever address TConfig holds.
                        switchActivityToLoginDirectJoin(sessionID);
                    }
                } else {
                    lastConferenceInfo = new ConferenceInfo("join", mapQueryParam.get("sessionid"));
                    mConferenceJoinWorker.doGetConferenceInfo(lastConferenceInfo.action,lastConferenceInfo.sessionID);
                }
            } else if (action.equalsIgnoreCase("share")) {
                // Sharing uses the worker's invite action, which reaches doInvite through
                // onInvite. It is not stored in lastConferenceInfo, so a permission result does
                // not repeat it.
                mConferenceJoinWorker.doGetConferenceInfo("invite", mapQueryParam.get("sessionid"));
            } else {
                MessageBox.show(PortalActivity.this, "Invalid argument.", getString(R.string.ids_app_ok));
            }
            // Every custom-scheme link is consumed, including an unknown action that only shows a
            // message.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Flushes the WebView cookies to storage after each page so the session cookie checked
            // in onCreate stays current.
            CookieSyncManager.getInstance().sync();
            // Stops the refresh spinner and turns pull-to-refresh off for every page; it is turned
            // back on only when the path equals the room list path. getPath excludes the query, so
            // lang and other parameters do not affect the match.
            mSwipeRefresh.setRefreshing(false);
            mSwipeRefresh.setEnabled(false);

            Uri uri = Uri.parse(url);
            TLog.d(TAG, "onPageFinished : url : " + url + " / path : " + uri.getPath());

            if (uri.getPath() != null
                    && uri.getPath().equalsIgnoreCase(kRoomList))
                mSwipeRefresh.setEnabled(true);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload is also called for failed subresource loads, not only the main page.
            // Either way it shows a dialog that cannot be cancelled, and its only button returns
            // to LoginActivity and closes the portal.
            super.onReceivedError(view, request, error);
            TLog.e(TAG, " onReceivedError: " + error);

            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
                    .setTitle(getString(R.string.ids_app_0000))
                    .setMessage(R.string.ids_app_0105)
                    .setPositiveButton(getString(R.string.ids_app_confirm), (dialog, which) -> {
                        Intent intent = new Intent(PortalActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }).setCancelable(false);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private class WebChromeClientImp extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            // While the activity is finishing, no dialog is shown and the default alert handling
            // is used.
            if (((Activity) view.getContext()).isFinishing())
                return super.onJsAlert(view, url, message, result);

            // Returning true below means the app must resolve result. The dialog cannot be
            // cancelled, so its button is the only way out and always calls confirm, which lets
            // the page script continue.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
                    .setTitle(getString(R.string.ids_app_0000))
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.ids_app_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setCancelable(false);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            TLog.d(TAG, "Confirm : " + url + "  [" + message + "]");

            // Returning false while finishing leaves the confirm to the WebView's default
            // handling, so no dialog is attached to a closing activity.
            if (((Activity) view.getContext()).isFinishing()) {
                TLog.d(TAG, "Confirm activity is finishing");
                return false;
            }

            // Each button resolves result, confirm or cancel, and the dialog cannot be dismissed
            // any other way, so the page script always gets an answer.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
                    .setTitle(getString(R.string.ids_app_0000))
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.ids_app_confirm), (dialog, which) -> result.confirm())
                    .setNegativeButton(getString(R.string.ids_app_cancel), (dialog, which) -> result.cancel()).setCancelable(false);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return true;
        }
    }

    private void onLogout() {
        // Clears the broker cookie and TAuth state before starting LoginActivity, so the new
        // screen does not find the old session. Any exception is logged and the portal stays open.
        try {
            Intent intent = new Intent(this, LoginActivity.class);
            Main.getInstance().getApiBroker().removeCookie();
            TAuth.getInstance().reset();
            startActivity(intent);
            finish();
        } catch (Exception e) {
            TLog.e(TAG, "onLogout failed.", e);
        }
    }

    private void onAskFinish() {
        // Asks before leaving. OK clears the same session state as onLogout, then finishAffinity
        // closes every activity in this task below and including this one; Cancel only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(PortalActivity.this)
                .setTitle(getString(R.string.ids_app_0411))
                .setPositiveButton(getString(R.string.ids_app_ok), (dialog, which) -> {
                    Main.getInstance().getApiBroker().removeCookie();
                    TAuth.getInstance().reset();
                    dialog.dismiss();
                    finishAffinity();
                })
                .setNegativeButton(getString(R.string.ids_app_cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed on key-up and always opens the exit prompt, so WebView history
        // is never walked back. Other keys return false without calling super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onAskFinish();
                return true;
        }

        return false;
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TLog.d(TAG, "---------onCreate()--------");
        boolean bLogin = false;
        // The do-while(false) block lets each failed check break out early. Login counts only when
        // TAuth has user info and a cookie exists for the configured API server address.
        do {
            TAuth tAuth = TAuth.getInstance();
            if (tAuth.getUserInfo() == null)
                break;

            if (tAuth.existCookie(TConfig.getInstance().APIServerAddress()) == false)
                break;
            bLogin = true;
        } while (false);

        if (bLogin) {
            setContentView(R.layout.activity_portal);
            // The CookieSyncManager instance is created only on this path; onResume, onPause and
            // onPageFinished fetch it with getInstance.
            CookieSyncManager.createInstance(this);
            mUserInfo = TAuth.getInstance().getUserInfo();
            // Of these callbacks, only onInvite does anything; a worker failure is ignored and the
            // portal stays on its current page.
            mConferenceJoinWorker = new ConferenceJoinWorker(this, new ConferenceJoinWorker.Callback() {
                @Override
                public void onShowWaitingDialog(boolean isShow) {
                    // 포탈에서는 대기창을 표시하지 않음
                }

                @Override
                public void onInvite() {
                    doInvite();
                }

                @Override
                public void onWorkerFail()
                {

                }
            });

            // 현재 언어 설정
            String language = getResources().getConfiguration().locale.getLanguage();
            TLog.d(TAG, "current Language : " + language);
            // Maps the device language to a lang value; for example ko gives ko_KR, and any
            // language other than ko, zh or ja falls back to en_US.
            mLangOption = "en_US";
            if (language.compareToIgnoreCase("ko") == 0) {
                mLangOption = "ko_KR";
            } else if (language.compareToIgnoreCase("zh") == 0) {
                mLangOption = "zh_CN";
            } else if (language.compareToIgnoreCase("ja") == 0) {
                mLangOption = "ja_JP";
            } else {
                mLangOption = "en_US";
            }
            mSwipeRefresh = (SwipeRefreshLayout) PortalActivity.this.findViewById(R.id.swipe_refresh_wrapper);
            mSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            // Pull-to-refresh reloads the current page; onPageFinished then stops the spinner.
            mSwipeRefresh.setOnRefreshListener(() -> mWebView.reload());
            mWebView = findViewById(R.id.webView);
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // No caching here, together with clearCache(true) below, means pages are fetched from
            // the server each time.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            StringBuilder userAgentString = new StringBuilder(mWebView.getSettings().getUserAgentString());

            userAgentString.append(" tomms_android");

            try {
                PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                userAgentString.append("/" + pi.versionName + "." + pi.versionCode);
            } catch (Exception e) {
            }

            TLog.d(TAG, "USER-AGENT : " + mWebView.getSettings().getUserAgentString() + " => " + userAgentString.toString());
            webSettings.setUserAgentString(userAgentString.toString());

            mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

            // Both clients are set before the first load so that page's custom-scheme links,
            // errors and dialogs are already handled.
            mWebView.setWebViewClient(new WebViewClientImp());
            mWebView.setWebChromeClient(new WebChromeClientImp());
            mWebView.clearCache(true);

            String customURL = TConfig.getInstance().CustomUrl();
            // A non-empty custom value is passed to loadRequest like the room list path, so
            // makeURL still prefixes it with the broker host and adds lang.
            if (customURL != null && customURL.length() > 0 ) {
                TLog.d(TAG, " cutomurl: " + customURL);
                loadRequest( customURL);
            }
            else {
                loadRequest(kRoomList);
            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        
    }

    @Override
    protected void onRestart() {
        TLog.d(TAG, "---------onRestart()--------");
        // Only logs the user and the launch intent's action extra; the extra is not acted on here.
        if(mUserInfo != null) {
            Intent deviceIntent = getIntent();
            String deviceCmd = deviceIntent.getStringExtra("action");

            TLog.d(TAG, " userID: " + mUserInfo.getUserID() + " permission: " + mUserInfo.getPermission()  + " scheme action: " + deviceCmd);
        }
        super.onRestart();
    }

    @Override
    protected void onStart() {
        TLog.d(TAG, "---------onStart()--------");
        super.onStart();
    }

    @Override
    protected void onResume() {
        TLog.d(TAG, "---------onResume()--------");
        // Cookie syncing runs only while the activity is in the foreground and is stopped again in
        // onPause.
        CookieSyncManager.getInstance().startSync();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TLog.d(TAG, "---------onPause()--------");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TLog.d(TAG, "---------onStop()--------");
    }

    @Override
    protected void onDestroy() {
        TLog.d(TAG, "---------onDestroy()--------");
        // mWebView stays null when onCreate sent the user to LoginActivity, so the guard is
        // needed.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides the status bar and portrait shows it again; any other orientation value
        // leaves it as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    private String makeURL(String api) {
        WebAPIBroker broker = Main.getInstance().getApiBroker();
        // An empty or null host is only logged; the URL is still built and returned.
        if (broker.hostAddress() == null || broker.hostAddress().isEmpty()) {
            TLog.e(TAG, "서버 URL 오류");
        }

        String url;
        url = String.format("%s%s?lang=%s", broker.hostAddress(), api, mLangOption);
        return url;
    }

    private String makeURL(String api, HashMap<String, String> params) {
        WebAPIBroker broker = Main.getInstance().getApiBroker();
        if (broker.hostAddress() == null || broker.hostAddress().isEmpty()) {
            TLog.e(TAG, "서버 URL 오류");
        }

        StringBuilder url = new StringBuilder();
        url.append(String.format("%s%s?lang=%s", broker.hostAddress(), api, mLangOption));

        // Each pair is appended as &key=value with no URL encoding and in HashMap order, so values
        // must already be URL-safe.
        for (String key : params.keySet()) {
            url.append(String.format("&%s=%s", key, params.get(key)));
        }
        return url.toString();
    }

    private void loadRequest(String api) {
        String url = makeURL(api);
        mWebView.loadUrl(url);
    }

    private void loadRequest(String api, HashMap<String, String> params) {
        // A null map falls back to the single-argument form, giving a URL with only lang.
        if (params == null) {
            loadRequest(api);
            return;
        }

        String url = makeURL(api, params);
        mWebView.loadUrl(url);
    }

    private void doInvite()
    {
        // Reads values from the worker's session settings, which its invite request is expected to
        // have filled before onInvite calls this method.
        String sessionID = (String)mConferenceJoinWorker.getSessionSettingInfo().get(DefineParam.SESSIONINFO.SESSIONID);
        String pwd = (String)mConferenceJoinWorker.getSessionSettingInfo().get(DefineParam.SESSIONINFO.PASSWORD);
        String userName = mUserInfo.getUserName();
        String sessionName = (String)mConferenceJoinWorker.getSessionSettingInfo().get(DefineParam.SESSIONINFO.SESSIONNAME);
        String stringType = (String)mConferenceJoinWorker.getSessionSettingInfo().get(DefineParam.SESSIONINFO.SESSION_STRING_TYPE);

        TLog.d(TAG, " doInvite() sessionID: " + sessionID + " sessionName: " + sessionName + " userName: " + userName);

        String apiServerAddress = TConfig.getInstance().APIServerAddress();
        StringBuilder baseURL = new StringBuilder();
        baseURL.append(apiServerAddress);
        if (apiServerAddress.charAt(apiServerAddress.length() - 1) != '/' ) {
            baseURL.append("/mobile/");
        } else {
            baseURL.append("mobile/");
        }
        baseURL.append("mobile_connect.jsp?sessionid=");

        String encSessionID = "";
        // The session ID is AES-encrypted and hex-encoded before it goes into the link. If
        // encryption fails, the error is logged and no share message is sent.
        try {
            byte[] encSID = AESCrypto.AESByteEncode(sessionID, "YOUR_AES_KEY_16B");
            encSessionID = Hex.toHex(encSID);
        } catch (Exception e) {
            TLog.e(TAG, "onInvite() encrypt failed.", e);
            return;
        }

        baseURL.append(encSessionID);

        // The resource is chosen by the session's string type, so the wording can differ between
        // session types. The format arguments are the user name, the session name, an optional
        // password line and the link.
        int resid = SessionStringType.getInstance().getResourceId("ids_conference_0001", stringType);
        StringBuilder msg = new StringBuilder();
        // The password line comes from a second resource and ends with a newline; it is left out
        // when the password is null or empty.
        if (pwd != null && pwd.compareToIgnoreCase("") != 0) {
            msg.append(
                    getString(resid, userName, sessionName,
                            getString(SessionStringType.getInstance().getResourceId("ids_conference_0012", stringType), pwd) + "\n",
                            baseURL.toString())
            );
        } else {
            msg.append(
                    getString(resid, userName, sessionName, "", baseURL.toString())
            );
        }

        Intent msgIntent = new Intent(android.content.Intent.ACTION_SEND);
        msgIntent.setType("text/plain");
        msgIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg.toString());
        // Sends the text to whichever app the user picks in the chooser.
        startActivity(Intent.createChooser(msgIntent, getString(R.string.ids_conference_0016)));
    }

    public void switchActivityToLoginDirectJoin(String sessionID) {
        // Sets TAuth's need-auth scheme and passes action, sessionid and url extras to
        // LoginActivity. The url extra is read from TConfig, so it holds the address
        // saveToAPIServerAddress has just stored.
        TAuth.getInstance().setScheme(TAuth.SCHEME_NEED_AUTH);
        Intent it = new Intent(getApplicationContext(), LoginActivity.class);
        it.putExtra("action", "join");
        it.putExtra("sessionid", sessionID);
        it.putExtra("url", TConfig.getInstance().APIServerAddress());

        startActivity(it);
        finish();
    }

    private boolean saveToAPIServerAddress(String addr) {
        if(!addr.startsWith("http://") && !addr.startsWith("https://")) {
            addr = "http://" + addr;
        }

        while(addr.endsWith("/"))
            addr = addr.substring(0, addr.length() - 1);

        // An invalid address returns false and leaves the stored config unchanged; a valid one is
        // stored and saved.
        if (!URL.IsValidURL(addr))
            return false;

        TConfig config = TConfig.getInstance();
        config.setAPIServerAddress(addr);
        TLog.i(TAG, "API SERVER ADDRESS : " + addr);

        config.save();
        return true;
    }

    // 키패드 여부에 따른 레이아웃 변경
    // Call when your activity is creating (onCreate)
    public static class AndroidBug5497Workaround {
        /**
         * The content frame's first child, the view whose height is adjusted.
         */
        private View mChildOfContent;
        private FrameLayout.LayoutParams frameLayoutParams;
        /**
         * Starts at 0, so the first layout pass always sets a height.
         */
        private int usableHeightPrevious;
        // Default Call
        public static void assistActivity(Activity activity) {
            // The new object stays reachable only through the layout listener it registers on the
            // view tree.
            new AndroidBug5497Workaround(activity);
        }

        private AndroidBug5497Workaround(Activity activity) {
            // setContentView must already have run so the content frame has a child; that child's
            // parent is a FrameLayout, which is why its layout params can be cast to
            // FrameLayout.LayoutParams.
            FrameLayout content = activity.findViewById(android.R.id.content);
            mChildOfContent = content.getChildAt(0);

            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        }

        private void possiblyResizeChildOfContent() {
            int usableHeightNow = computeUsableHeight();
            // Acts only when the visible height changes. If the loss exceeds a quarter of the root
            // height, the child shrinks to the visible height; otherwise it gets the full root
            // height. Example: root 2000 and visible 1100 give a loss of 900, above 500, so the
            // height is 1100; visible 1950 gives 50, so the height is 2000.
            if (usableHeightNow != usableHeightPrevious) {
                int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
                int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                if ( heightDifference > (usableHeightSansKeyboard/4)) {
                    // keyboard probably just became visible
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                } else {
                    // keyboard probably just became hidden
                    frameLayoutParams.height = usableHeightSansKeyboard;
                }
                mChildOfContent.requestLayout();
                usableHeightPrevious = usableHeightNow;
            }
        }

        private int computeUsableHeight() {
            Rect r = new Rect();
            // The visible display frame leaves out the area covered by the keyboard and system
            // bars, so its height shrinks when the keyboard opens.
            mChildOfContent.getWindowVisibleDisplayFrame(r);
            return (r.bottom - r.top);
        }
    }
}
