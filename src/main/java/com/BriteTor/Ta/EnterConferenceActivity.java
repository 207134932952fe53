/*
 * Gathers the details needed to join a conference anonymously and starts the join. The session map
 * and user ID come from the launching intent, and the labels are localized by looking up resource
 * IDs keyed by the session's string type. The password row appears only when needPasswordCheck
 * approves. The enter button, and also any permission result, run doCheckAndJoinConference. That
 * method checks the name, the start flag and the password, hands the updated session map to Main,
 * then goes through checkWifiBeforeDoJoin to joinConference. The back key asks before quitting,
 * and logout returns to LoginActivity.
 */
package com.BriteTor.Ta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.BriteTor.Ta.webapi.DefineParam;
import com.BriteTor.tommsframework.SessionStringType;
import com.BriteTor.tommsframework.TConfig;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.MD5;
import com.BriteTor.tommsframework.util.MessageBox;

import java.util.HashMap;

public class EnterConferenceActivity extends Activity{
    private static final String TAG = "enterConference";
    private String userID_ = "";
    /**
     * Shared session map taken from the intent; onCreate dereferences it without a null check, so
     * the launching intent must carry a "sessionInfo" extra. The join path adds USERID and
     * USERNAME to it.
     */
    private HashMap<String, String> sessionInfo_ = null;
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-runs the full validation and join whatever the request code or grant results are.
        doCheckAndJoinConference();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_conference);
        Intent intent = getIntent();
        // Unchecked cast, so the extra must be a HashMap of String to String.
        sessionInfo_ = (HashMap<String, String>)intent.getSerializableExtra("sessionInfo");
        userID_= intent.getStringExtra("userID");

        ((TextView)findViewById(R.id.anonymous_login_title)).setText(SessionStringType.getInstance().getResourceId("ids_anonymous_login_title",
                (String)sessionInfo_.get(DefineParam.SESSIONINFO.SESSION_STRING_TYPE)));
        ((TextView)findViewById(R.id.anonymous_login_room_password)).setText(SessionStringType.getInstance().getResourceId("ids_anonymous_login_room_password",
                (String)sessionInfo_.get(DefineParam.SESSIONINFO.SESSION_STRING_TYPE)));
        ((EditText)findViewById(R.id.text_enter_conf_pwd)).setHint(SessionStringType.getInstance().getResourceId("ids_anonymous_login_room_password_placeholder",
                (String)sessionInfo_.get(DefineParam.SESSIONINFO.SESSION_STRING_TYPE)));

        TLog.d(TAG, "EnterConferenceActivity::onCreate sessionID : " + sessionInfo_.get(DefineParam.SESSIONINFO.SESSIONID) + " userID: " + userID_);
        TConfig config = TConfig.getInstance();
        EditText userName = ((EditText)findViewById(R.id.text_enter_conf_userName));
        // Prefills the name saved by the last successful name check in doCheckAndJoinConference.
        userName.setText(config.anonymousUserName());
        View pwdLayout = (View)findViewById(R.id.layout_enter_conf_pwd);
        // Example: CHECKPASSWORD "1" with a non-empty PASSWORD shows the row; any other
        // combination hides it.
        if (needPasswordCheck() == true)
            pwdLayout.setVisibility(View.VISIBLE);
        else
            pwdLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean bRet = false;
        // Consuming the back key stops the default finish, so leaving always goes through the
        // confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onAskFinish();
            bRet = true;
        }
        return bRet;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus. Returning true consumes every touch that
        // reaches the activity.
        if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        return true;
    }

    public void clickHandler(View v) {
        if (v.getId() == R.id.btn_enter_conf_logout) {
            this.onLogout();
        } else if (v.getId() == R.id.btn_enter_conf_enter) {
            doCheckAndJoinConference();
        }
    }

    private void doCheckAndJoinConference() {
        // Written on every attempt, before any check, so the map carries the user ID even when
        // validation stops early.
        sessionInfo_.put(DefineParam.SESSIONINFO.USERID, userID_);

        EditText userName = ((EditText)findViewById(R.id.text_enter_conf_userName));
        // An empty name shows a message and stops before anything is stored or saved.
        if(userName.getText().toString().length() < 1){
            showMessageBox(getString(R.string.ids_anonymous_login_0002), getString(R.string.ids_app_ok));
            return;
        } else { // userName.getText().toString() is ok
            sessionInfo_.put(DefineParam.SESSIONINFO.USERNAME, userName.getText().toString());
            TConfig config = TConfig.getInstance();
            // Persists the name so the next onCreate prefills it.
            config.setAnonymousUserName(userName.getText().toString());
            config.save();
        }

        // 설정값이 없는 값들을 검증하기 위해 null 처리한다.
        int isontime = stringToInt(sessionInfo_.get(DefineParam.SESSIONINFO.ISONTIME),1);
        // The default of 1 means a missing or non-numeric ISONTIME counts as started. Only a value
        // that parses to 0, such as "0" or " 0 ", blocks the join.
        if( isontime == 0){
            String int_conf_not_start = getString(
                    SessionStringType.getInstance().getResourceId("ids_conference_0002",(String)sessionInfo_.get(DefineParam.SESSIONINFO.SESSION_STRING_TYPE)));
            showMessageBox(int_conf_not_start, getString(R.string.ids_app_ok));
            return;
        }
        String sessionPwd = (String)sessionInfo_.get(DefineParam.SESSIONINFO.PASSWORD);
         // The typed text is compared with the stored session password using equalsIgnoreCase, so
         // "AbC" matches "abc".
         if (needPasswordCheck() == true) {
            EditText pwd = ((EditText) findViewById(R.id.text_enter_conf_pwd));
            if (pwd.getText().toString().length() < 1) {
                String int_conf_password = getString(
                        SessionStringType.getInstance()
                                .getResourceId("ids_anonymous_login_0003", (String)sessionInfo_.get(DefineParam.SESSIONINFO.SESSION_STRING_TYPE)));
                showMessageBox(int_conf_password, getString(R.string.ids_app_ok));
                return;
            } else if (sessionPwd != null && !sessionPwd.equalsIgnoreCase(pwd.getText().toString())) {
                showMessageBox(getString(R.string.ids_conference_0006), getString(R.string.ids_app_ok));
                return;
            }
        }
        // Main must receive the map before joinConference, because startConference runs afterwards
        // from checkWifiBeforeDoJoin.
        Main m = Main.getInstance();
        m.setSessionInfo(sessionInfo_);
        checkWifiBeforeDoJoin();
    }

    private boolean needPasswordCheck(){
        boolean bPwd = false;
        // A missing or non-numeric CHECKPASSWORD defaults to 0, so no check is made.
        int checkPwd = stringToInt(sessionInfo_.get(DefineParam.SESSIONINFO.CHECKPASSWORD),0);
        if (checkPwd != 0)
            bPwd = true;
        String sessionPwd = (String)sessionInfo_.get(DefineParam.SESSIONINFO.PASSWORD);
        // no session password means there is nothing to check
        if(sessionPwd == null || sessionPwd.length() < 1 )
            bPwd = false;
        return bPwd;
    }

    private void onAskFinish(){
        // OK clears the API cookie and calls finishAffinity, which also closes the activities
        // below this one in the task. Cancel only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.ids_app_0411))
                .setPositiveButton(getString(R.string.ids_app_ok), (dialog, which) -> {
                    Main m = Main.getInstance();
                    m.getApiBroker().removeCookie();
                    dialog.dismiss();
                    EnterConferenceActivity.this.finishAffinity();
                })
                .setNegativeButton(getString(R.string.ids_app_cancel), (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    private void joinConference(){
        Main m = Main.getInstance();
        // Finishing right after the conference starts removes this screen from the back stack.
        m.startConference(this);
        finish();
        return;
    }

    private boolean checkPassword(String password)
    {
        TLog.d(TAG, "checkPassword()");
        if( sessionInfo_ == null ) return false;
        boolean bRtn = false;
        try {
            String encPwd = MD5.getMD5Hash(password);
            TLog.d(TAG, "checkPassword() comparing encoded pwd with session pwd");
            if (sessionInfo_.get("password").compareTo(encPwd) == 0) {
                bRtn = true;
            }
        }catch (Exception ignored){
        }

        return bRtn;
    }

    /**
     * Trims before parsing, so " 12 " gives 12. Null, non-numeric text or an out-of-range value
     * such as "2147483648" makes valueOf throw, and the method returns defVal.
     */
    public static int stringToInt(String str, int defVal) {
        if (null == str) {
            return defVal;
        }
        try {
            return Integer.valueOf(str.trim());
        } catch (Exception e) {
            return defVal;
        }
    }

    private void showMessageBox(String message, String okStr)
    {
        TLog.d(TAG, "showMessageBox - okCaption : " + okStr + " / message : " + message);
        // A null caption or message skips the dialog entirely. Callers then still return, so the
        // user gets no feedback.
        if(okStr == null || message == null)
        {
            return;
        }
        MessageBox.show(this, message, okStr);
    }

    private void onLogout(){
        try {
            // Closes this screen, clears the API cookie and resets TAuth, then opens
            // LoginActivity. Any exception along the way is only logged.
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            Main m = Main.getInstance();
            m.getApiBroker().removeCookie();
            TAuth.getInstance().reset();
            startActivity(intent);
        }
        catch(Exception e){
            TLog.e(TAG, "onLogout failed.", e);
        }
    }

    public void checkWifiBeforeDoJoin() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null with no connection, so no network, mobile data and other
        // network types all lead to the confirmation dialog.
        if(activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ) {
            // Have Wifi Connection
            TLog.d(TAG, "checkWifiBeforeDoJoin() Have Wifi Connection" );
            joinConference();
        }
        else {
            // Don't have Wifi Connection
            TLog.d(TAG, "checkWifiBeforeDoJoin() Don't have Wifi Connection" );
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage( R.string.ids_app_0107 );
            builder.setPositiveButton(R.string.ids_app_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Joins anyway once the user accepts continuing off Wi-Fi.
                    EnterConferenceActivity.this.joinConference();
                }
            });
            builder.setNegativeButton(R.string.ids_app_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            // Not cancelable, so only the two buttons close the dialog. Cancel leaves the user on
            // this screen, and the session map is already set in Main.
            builder.setCancelable(false);
            builder.show();
        }
    }
}
