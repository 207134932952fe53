/*
 * Shows a join form for two server address and port pairs plus a session ID, prefilled from the
 * app's private shared preferences. onCreate reads the saved values once and captures them,
 * together with the preference object and the input views, in the click listener. On a button
 * press, the listener requires all five values to be non-empty, saves them back under the same
 * keys, and calls doDebugLogin. That method builds a map of session parameters in which only those
 * five values vary, hands it to the Main singleton, and then starts the conference.
 */
package com.BriteTor.Ta;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

public class DebugLoginActivity extends Activity {

    /**
     * Preference keys are read in onCreate for prefill and written on a successful join, so both
     * sides must use these same constants or the saved values will not reappear.
     */
    private static final String kLastDTSAddress = "debugLogin.last_dts_address";
    private static final String kLastDTSPort = "debugLogin.last_dts_port";
    private static final String kLastCSSAddress = "debugLogin.last_css_address";
    private static final String kLastCSSPort = "debugLogin.last_css_port";
    private static final String kLastSessionID = "debugLogin.last_session_id";

    /**
     * Builds the full session parameter map from the five form values; every other entry is a
     * fixed literal, so changing defaults means editing this method.
     */
    private void doDebugLogin(
            final String dtsAddress,
            final String dtsPort,
            final String cssAddress,
            final String cssPort,
            final String sessionID) {

        HashMap<String, String> sessionParams = new HashMap<String, String>();

        sessionParams.put("", "");
        // Each form value is put under two key spellings, for example sessionID under both
        // "sessionid" and "session_id", so either lookup finds it; all keys are distinct, so no
        // put overwrites another.
        sessionParams.put("sessionid", sessionID);
        sessionParams.put("dtsip", dtsAddress);
        sessionParams.put("dtsport", dtsPort);
        sessionParams.put("contentip", cssAddress);
        sessionParams.put("contentport", cssPort);

        sessionParams.put("session_id", sessionID);
        sessionParams.put("dts_address", dtsAddress);
        sessionParams.put("dts_port", dtsPort);
        sessionParams.put("css_address", cssAddress);
        sessionParams.put("css_port", cssPort);

        // From here on, every entry is constant and does not depend on user input.
        sessionParams.put("usertype", "1");
        sessionParams.put("userfunc", "4294967295");// 0xFFFFFFFF
        sessionParams.put("use_css", "1");

        sessionParams.put("multicastip", "233.1.1.1");
        sessionParams.put("multicastport", "26420");
        sessionParams.put("multicastkeyip", "http://203.0.113.10:8080");
        sessionParams.put("sessionname", "gs4096 test");

        sessionParams.put("sessionmaxuser", "1000");
        sessionParams.put("maxstreamframe", "18");
        sessionParams.put("maxstreamspeed", "3000");
        sessionParams.put("maxvideosize", "4");
        sessionParams.put("maxvideoframe", "10");
        sessionParams.put("maxvideospeed", "90");
        sessionParams.put("default_videoframe", "10");
        sessionParams.put("default_videospeed", "90");
        sessionParams.put("default_videosize", "4");
        sessionParams.put("default_streamframe", "18");
        sessionParams.put("default_streamspeed", "3000");
        sessionParams.put("default_streamsize", "32");

        sessionParams.put("supportmulticast", "1");
        sessionParams.put("enablevoip", "1");
        sessionParams.put("enableinvite", "1");
        sessionParams.put("inviteurl", "http://203.0.113.10:8080/twAction/invite.jsp?sid=1279&amp;fr=eok&amp;title=gs4096");
        sessionParams.put("phoneurl", "http://203.0.113.10:8080/extdevice/extDeviceList4Client.jsp");
        sessionParams.put("webhelpurl", "http://203.0.113.10:8080/help/Tw//MainFrame.html");

        sessionParams.put("isfixedonair", "0");
        sessionParams.put("enablerecord", "0");

        sessionParams.put("videoEncodeWidth", "1280");
        sessionParams.put("videoEncodeHeight", "720");
        sessionParams.put("videoEncodeBitrate", "1024000");
        sessionParams.put("videoEncodeFrameRate", "30");
        sessionParams.put("videoEncodeKeyInterval", "2");

        sessionParams.put("userid", "test_user");
        sessionParams.put("username", "sampleuser");

        // The session info must be set before startConference runs; this activity is passed as the
        // context for starting it.
        Main.getInstance().setSessionInfo(sessionParams);
        Main.getInstance().startConference(this);
    }

    /**
     * Falls back to the default only when the view is absent or its text is null; a field the user
     * cleared returns "" rather than the saved value. For example, a cleared port field yields ""
     * even if "15601" was saved, so the click guard refuses the join.
     */
    private String getEditTextValue(final EditText editText, final String defaultValue) {
        if (editText != null)
        {
            final Editable editableValue = editText.getText();
            if (editableValue != null)
            {
                final String stringValue = editableValue.toString();
                if (stringValue != null)
                {
                    return stringValue;
                }
            }
        }
        return defaultValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_login);

        // Uses a preferences file named after the package in private mode; the same object is
        // reused later by the click listener to save values.
        final SharedPreferences preference = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);

        final String lastDTSAddress = preference.getString(kLastDTSAddress, "");
        // On first run, the ports default to 15601 and 15603, while the addresses and session ID
        // default to empty, so those must be typed before a join can pass the checks.
        final String lastDTSPort = preference.getString(kLastDTSPort, "15601");
        final String lastCSSAddress = preference.getString(kLastCSSAddress, "");
        final String lastCSSPort = preference.getString(kLastCSSPort, "15603");

        final String lastSessionID = preference.getString(kLastSessionID, "");

        // Any lookup may return null if the layout lacks that id, so every later use of these
        // views is null-checked.
        final EditText uiInputDTSAddress = (EditText) findViewById(R.id.debuglogin_input_dtsAddress);
        final EditText uiInputDTSPort = (EditText) findViewById(R.id.debuglogin_input_dtsPort);
        final EditText uiInputCSSAddress = (EditText) findViewById(R.id.debuglogin_input_cssAddress);
        final EditText uiInputCSSPort = (EditText) findViewById(R.id.debuglogin_input_cssPort);
        final EditText uiInputSessionID = (EditText) findViewById(R.id.debuglogin_input_sessionID);

        final Button uiActionButton = (Button) findViewById(R.id.debuglogin_action_doJoin);

        if (uiInputDTSAddress != null) {
            uiInputDTSAddress.setText(lastDTSAddress);
        }
        if (uiInputDTSPort != null) {
            uiInputDTSPort.setText(lastDTSPort);
        }
        if (uiInputCSSAddress != null) {
            uiInputCSSAddress.setText(lastCSSAddress);
        }
        if (uiInputCSSPort != null) {
            uiInputCSSPort.setText(lastCSSPort);
        }

        if (uiInputSessionID != null) {
            uiInputSessionID.setText(lastSessionID);
            // Pressing the keyboard's action key in the session ID field hides the soft keyboard;
            // returning false leaves the event unconsumed, so the default editor action handling
            // still runs.
            uiInputSessionID.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    final InputMethodManager inputManager = (InputMethodManager) DebugLoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(uiInputSessionID.getWindowToken(), 0);
                    }
                    return false;
                }
            });
        }

        if (uiActionButton != null) {
            uiActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are read at click time, so edits made since onCreate are used; the
                    // fallbacks are the values captured when the activity was created.
                    final String dtsAddress = getEditTextValue(uiInputDTSAddress, lastDTSAddress);
                    final String dtsPort  = getEditTextValue(uiInputDTSPort, lastDTSPort);
                    final String cssAddress = getEditTextValue(uiInputCSSAddress, lastCSSAddress);
                    final String cssPort  = getEditTextValue(uiInputCSSPort, lastCSSPort);

                    final String sessionID = getEditTextValue(uiInputSessionID, lastSessionID);

                    // Any empty value ends the click silently, with nothing saved and no login
                    // attempted.
                    if (dtsAddress.isEmpty()) {
                        return;
                    }
                    if (dtsPort.isEmpty()) {
                        return;
                    }
                    if (cssAddress.isEmpty()) {
                        return;
                    }
                    if (cssPort.isEmpty()) {
                        return;
                    }
                    if (sessionID.isEmpty()) {
                        return;
                    }

                    // Saving happens only after all five checks pass, so this path never stores an
                    // empty value; apply() writes in the background without blocking the click.
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putString(kLastDTSAddress, dtsAddress);
                    editor.putString(kLastDTSPort, dtsPort);
                    editor.putString(kLastCSSAddress, cssAddress);
                    editor.putString(kLastCSSPort, cssPort);

                    editor.putString(kLastSessionID, sessionID);
                    editor.apply();

                    // Login runs after the values are saved, so they prefill the form next time
                    // even if the conference does not start.
                    doDebugLogin(dtsAddress, dtsPort, cssAddress, cssPort, sessionID);
                }
            });
        }
    }
}
