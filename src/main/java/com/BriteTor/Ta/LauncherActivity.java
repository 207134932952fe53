/*
 * Decides where the app goes after launch, one second after the layout is shown: to the login
 * screen, the portal, a running conference, or a login or join attempt run by LoginWorker and
 * ConferenceJoinWorker. With no tomms or SimbaMeet link in the launching intent, it tries the
 * saved server, user and password. With such a link, it parses the query's action and mode, sets
 * the matching TAuth scheme, keeps the url, sessionID and userID values in fields, and starts a
 * worker call. The worker callbacks later read those fields to finish the join or fall back to
 * login or portal.
 */
package com.BriteTor.Ta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.view.WindowCompat;

import com.BriteTor.tommsframework.Background;
import com.BriteTor.tommsframework.TConfig;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.DisplayUtils;
import com.BriteTor.tommsframework.util.MessageBox;
import com.BriteTor.tommsframework.util.URL;

import java.util.HashMap;

public class LauncherActivity extends Activity {

    private static final String TAG = "Ta.Launcher";
    private Handler mHandler;
    private Runnable mRunnable;

    private ConferenceJoinWorker mConferenceJoinWorker = null;
    private LoginWorker mLoginWorker = null;

    /**
     * Filled from the link's query by the delayed runnable, then read later by the LoginWorker
     * callback and switchActivityToLogin; they stay null on a normal launch.
     */
    String mSessionID = null;
    String mUserID = null;
    String mUrl = null;
    /**
     * Stays empty unless the need_auth fallback sets it to "join", the only value that makes
     * switchActivityToLogin add join extras.
     */
    String mAction = "";

    String destination = "";

    /**
     * Null whenever no waiting dialog is showing; showWaitingDialog relies on this to keep at most
     * one on screen.
     */
    private Dialog mWaitingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        // Navigation bar gets light icons, meant for a dark bar, while the status bar gets dark
        // icons, meant for a light bar.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(true);

        Log.d(TAG, "onCreate() tomms packageName = " + getPackageName());
        TLog.d(TAG, "onCreate() tomms packageName = " + getPackageName());

        mConferenceJoinWorker = new ConferenceJoinWorker(this, new ConferenceJoinWorker.Callback() {
            @Override
            public void onInvite() {

            }

            @Override
            public void onWorkerFail() {
                // The screen chosen on failure follows the scheme set from the link: need_auth
                // goes to the portal, while anonymous or any other scheme, including none set
                // here, goes to login.
                if (TAuth.getInstance().getScheme() == TAuth.SCHEME_ANONYMOUS)
                    switchActivityToLogin();
                else if (TAuth.getInstance().getScheme() == TAuth.SCHEME_NEED_AUTH)
                    switchActivityToPortal();
                else
                    switchActivityToLogin();
            }

            @Override
            public void onShowWaitingDialog(boolean show) {
                showWaitingDialog(show);
            }
        });

        // Its onJoinInvitedSession continues a link join using the fields the runnable stored, and
        // any worker failure returns to the login screen.
        mLoginWorker = new LoginWorker(this, 1);
        mLoginWorker.setCallback(
                new LoginWorker.Callback(){
                    @Override
                    public void onJoinInvitedSession() {
                        TAuth auth = TAuth.getInstance();
                        TConfig config = TConfig.getInstance();
                        TLog.d(TAG, "LoginTask onJoinInvitedSession() " + auth.getScheme());
                        // For an anonymous join, the existing session is reused only when a cookie
                        // exists for mUrl, the saved server equals mUrl ignoring case, and user
                        // info is loaded; then real conference info is requested. Otherwise dummy
                        // conference info is fetched for the link's session and user IDs.
                        if (auth.getScheme() == TAuth.SCHEME_ANONYMOUS) {
                            if (auth.existCookie(mUrl) && config.APIServerAddress().equalsIgnoreCase(mUrl) && auth.getUserInfo() != null) {
                                saveToAPIServerAddress(mUrl);
                                mConferenceJoinWorker.doGetConferenceInfo("join", mSessionID);
                            }
                            else {
                                // A guest link to another server keeps no saved password for it.
                                if (!config.APIServerAddress().equalsIgnoreCase(mUrl)) config.setPassword("");
                                saveToAPIServerAddress(mUrl);
                                mConferenceJoinWorker.doGetConferenceInfoDummy(mSessionID, mUserID);
                            }
                        }
                        else if (auth.getScheme() == TAuth.SCHEME_NEED_AUTH) {
                            saveToAPIServerAddress(mUrl);
                            mConferenceJoinWorker.doGetConferenceInfo("join", mSessionID);
                        }
                        else if (auth.getScheme() == TAuth.SCHEME_SSO_JOIN) {
                            saveToAPIServerAddress(mUrl);
                            mConferenceJoinWorker.doGetConferenceInfo("join", mSessionID);
                        }
                    }

                    @Override
                    public void onWorkerFail() {
                        switchActivityToLogin();
                    }

                    @Override
                    public void onShowWaitingDialog(boolean show) {
                        showWaitingDialog(show);
                    }
                }
        );

        // Posted with a one-second delay at the end of onCreate, and removed again in onDestroy if
        // the activity closes first.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                doNormalLaunchProcess();
            }

            void doNormalLaunchProcess() {
                try {
                    // The loop body runs exactly once; the break lets a normal launch skip all of
                    // the link parsing below it.
                    do {
                    //check scheme callback from SSO
                    Uri uri = LauncherActivity.this.getIntent().getData();

                    // A launch with no data, or with a scheme other than tomms or SimbaMeet in any
                    // letter case, counts as a normal start.
                    if (uri == null || (!uri.getScheme().equalsIgnoreCase("tomms") && !uri.getScheme().equalsIgnoreCase("SimbaMeet"))) {
                        TConfig config = TConfig.getInstance();
                        // All three saved values must be non-null and non-empty, so a saved but
                        // empty password sends the user to login instead of an automatic login
                        // attempt.
                        if (config.APIServerAddress() != null
                                && config.userID() != null
                                && config.password() != null
                                && 0 < config.APIServerAddress().length()
                                && 0 < config.userID().length()
                                && 0 < config.password().length()) {
                            TLog.d(TAG, "onCreate() APIServerAddress: " + config.APIServerAddress() + " userID: " + config.userID());
                            mLoginWorker.setAPIServerAddress(config.APIServerAddress());
                            mLoginWorker.doGetDummy(1);
                        } else {
                            switchActivityToLogin();
                        }
                        DisplayUtils.getDisplayFullSize(LauncherActivity.this, getWindow().getDecorView().getRootView());
                        break;
                    }

                    TLog.d(TAG, "Query : " + uri.getQuery());

                    // A key missing from the query reads back as null from the map, which is why
                    // every action and mode test below checks for null first.
                    HashMap<String, String> params = URL.parseParamFromQueryString(uri.getQuery());

                    String action0 = params.get("action");
                    String mode0 = params.get("mode");
                    // An anonymous join and open_conf_connect take the same path, and
                    // open_conf_connect matches whatever the mode is.
                    if ((action0 != null && action0.equalsIgnoreCase("join") && mode0 != null && mode0.equalsIgnoreCase("anonymous")) ||
                            (action0 != null && action0.equalsIgnoreCase("open_conf_connect"))) {
                        TAuth.getInstance().setScheme(TAuth.SCHEME_ANONYMOUS);

                        mUrl = params.get("url");
                        mSessionID = params.get("sessionID");
                        mUserID = params.get("userID");

                        // When Background reports the main part in the background, control passes
                        // to Main.startConference, and the values just read from the link are not
                        // used.
                        if (Background.getInstance().isMainInBackground()) {
                            switchActivityToConference();
                        }
                        else {
                            mLoginWorker.setAPIServerAddress(mUrl);
                            mLoginWorker.doGetDummy(2);
                        }
                    }
                    else if (action0 != null && action0.equalsIgnoreCase("join") &&
                            mode0 != null && mode0.equalsIgnoreCase("need_auth")) {
                        TAuth auth = TAuth.getInstance();
                        auth.setScheme(TAuth.SCHEME_NEED_AUTH);

                        mUrl = params.get("url");
                        mSessionID = params.get("sessionID");
                        if (Background.getInstance().isMainInBackground()) {
                            switchActivityToConference();
                        }
                        else {
                            TConfig config = TConfig.getInstance();
                            // need_auth has three outcomes: a cookie session on the same server
                            // goes straight on, saved credentials for that same server log in
                            // again, and anything else opens login with the join extras.
                            if (auth.existCookie(mUrl) && config.APIServerAddress().equalsIgnoreCase(mUrl) && auth.getUserInfo() != null) {
                                mLoginWorker.setAPIServerAddress(mUrl);
                                mLoginWorker.doGetDummy(2);
                            } else if (config.APIServerAddress() != null
                                    && config.userID() != null
                                    && config.password() != null
                                    && config.APIServerAddress().equalsIgnoreCase(mUrl)
                                    && 0 < config.userID().length()
                                    && 0 < config.password().length()) {
                                // The address from the link is normalized and stored before
                                // logging in, so the worker uses the value saved by
                                // saveToAPIServerAddress.
                                saveToAPIServerAddress(mUrl);
                                mLoginWorker.setAPIServerAddress(config.APIServerAddress());
                                mLoginWorker.doGetDummy(4);
                            } else {
                                // need_auth scheme일 경우 로그인 화면에서 미인증 상태로 로그인하지 못하도록 파라미터를 넘겨준다.
                                mAction = "join";

                                switchActivityToLogin();
                            }
                        }
                    }
                    else if (action0 != null && action0.equalsIgnoreCase("join") &&
                            mode0 != null && mode0.equalsIgnoreCase("sso")) {
                        // An sso-join link always calls doSSOJoin with the link's userID, unless
                        // the main part is already in the background.
                        TAuth.getInstance().setScheme(TAuth.SCHEME_SSO_JOIN);

                        mUrl = params.get("url");
                        mSessionID = params.get("sessionID");
                        mUserID = params.get("userID");

                        if (Background.getInstance().isMainInBackground()) {
                            switchActivityToConference();
                        }
                        else {
                            mLoginWorker.setAPIServerAddress(mUrl);
                            mLoginWorker.doSSOJoin(mUserID);
                        }
                    }
                    else if (action0 != null && action0.equalsIgnoreCase("sso")) {
                        TAuth.getInstance().setScheme(TAuth.SCHEME_SSO);

                        mUrl = params.get("url");
                        mUserID = params.get("userID");
                        if (Background.getInstance().isMainInBackground()) {
                            switchActivityToConference();
                        }
                        else {
                            TAuth auth = TAuth.getInstance();
                            TConfig config = TConfig.getInstance();
                            // The portal opens directly only when the cookie session is on the
                            // same server and its user ID matches the link's userID ignoring case;
                            // any mismatch fetches SSO user info for the link's user instead.
                            if (auth.existCookie(mUrl) && config.APIServerAddress().equalsIgnoreCase(mUrl) && auth.getUserInfo() != null && auth.getUserInfo().getUserID().equalsIgnoreCase(mUserID)) {
                                switchActivityToPortal();
                            }
                            else {
                                mLoginWorker.setAPIServerAddress(mUrl);
                                mLoginWorker.doGetSSOUserInfo(mUserID);
                            }
                        }
                    }
                    else {
                        // Any other action and mode combination shows an error box and then opens
                        // the login screen.
                        TLog.e(TAG, "파라메터가 부정확합니다." + uri.getQuery());
                        MessageBox.show(LauncherActivity.this, "Invalid argument.", getString(R.string.ids_app_ok));
                        switchActivityToLogin();
                    }
                    } while (false);
                }
                catch (Exception e) {
                    // Any exception thrown during dispatch, for example from a null field in a
                    // comparison, ends on the login screen.
                    e.printStackTrace();
                    switchActivityToLogin();
                }
            }
        };

        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable stops the launch logic from running against an activity
        // that was destroyed within its first second.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    public void switchActivityToLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);

        // Only after the need_auth fallback does the login screen receive the session ID and
        // server url along with the action.
        if (mAction != null && mAction.equalsIgnoreCase("join")) {
            intent.putExtra("action", mAction);
            intent.putExtra("sessionid", mSessionID);
            intent.putExtra("url", mUrl);
        }

        // Finishing before starting the next screen keeps the launcher out of the back stack, so
        // pressing back does not return to it.
        finish();
        startActivity(intent);
    }

    public void switchActivityToPortal() {
        Intent intent = new Intent(getApplicationContext(), PortalActivity.class);
        // The portal receives whatever user info TAuth currently holds, as filled by an earlier
        // login or cookie session.
        intent.putExtra("userInfo", TAuth.getInstance().getUserInfo());

        finish();
        startActivity(intent);
    }

    public void switchActivityToConference() {
        Main m = Main.getInstance();
        // This activity is passed as the context for Main.startConference, and only then is the
        // launcher finished.
        m.startConference(this);

        finish();
    }

    private void showWaitingDialog(boolean show) {
        // A show request while a dialog exists returns early, so repeated calls still leave only
        // one dialog; hiding clears the field so a later show builds a fresh one.
        if (show) {
            if (mWaitingDialog != null) {
                return;
            }
            mWaitingDialog = new Dialog(this, R.style.waiting_dialog);
            ProgressBar progressBar = new ProgressBar(this);

            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mWaitingDialog.addContentView(progressBar, linearParams);
            // Cancelable, so the user can close the spinner with the back key.
            mWaitingDialog.setCancelable(true);
            mWaitingDialog.show();
        } else {
            if (mWaitingDialog != null) {
                mWaitingDialog.dismiss();
                mWaitingDialog = null;
            }
        }
    }

    private boolean saveToAPIServerAddress(String ApiServerAddress) {
        if (!ApiServerAddress.startsWith("http://") && !ApiServerAddress.startsWith("https://")) {
            ApiServerAddress = "http://" + ApiServerAddress;
        }
        while (ApiServerAddress.endsWith("/")) {
            ApiServerAddress = ApiServerAddress.substring(0, ApiServerAddress.length() - 1);
        }
        if (!URL.IsValidURL(ApiServerAddress)) {
            return false;
        }
        TConfig config = TConfig.getInstance();
        config.setAPIServerAddress(ApiServerAddress);
        TLog.i(TAG, "API SERVER ADDRESS : " + ApiServerAddress);
        // Persisting the address lets the next normal launch find it through TConfig.
        config.save();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
