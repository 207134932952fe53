/*
 * Fetches a conference's session settings from the web API in an AsyncTask and then moves the user
 * forward. GetConferenceInfoTask branches on its action string: "join" runs
 * doCheckAndJoinConference, which checks the time and an optional password, then
 * checkWifiBeforeDoJoin and joinConference; "invite" calls Callback.onInvite.
 * GetConferenceInfoDummyTask goes straight to switchActivityToEnterConference. Both tasks write
 * the shared mSessionSettingInfo, which every later step reads, so those steps need a fetch to
 * have succeeded first. Most failures show a message box whose OK button calls
 * Callback.onWorkerFail.
 */
package com.BriteTor.Ta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.BriteTor.Ta.webapi.DefineParam;
import com.BriteTor.Ta.webapi.WebAPI;
import com.BriteTor.tommsframework.SessionStringType;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.MessageBox;

import java.util.HashMap;

public class ConferenceJoinWorker {
    private static final String TAG = "Ta.ConferenceJoinWorker";

    private final Activity activity;
    /**
     * The failure and dialog paths check this for null before calling it.
     */
    private final Callback callback;

    /**
     * Hooks back into the owning screen. onShowWaitingDialog(false) is sent only when the dummy
     * task finishes, onInvite after a successful invite fetch, and onWorkerFail when the user
     * closes an error box or cancels a dialog.
     */
    public interface Callback {
        void onInvite();
        void onShowWaitingDialog(boolean show);
        void onWorkerFail();
    }

    public ConferenceJoinWorker(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private String getString(int id) {
        return activity.getString(id);
    }

    /**
     * Null until a task's delegate stores the fetched map; a later fetch replaces it, and the join
     * steps and getSessionSettingInfo read whatever is stored last.
     */
    private HashMap<String,String> mSessionSettingInfo = null;
    public HashMap<String, String> getSessionSettingInfo() { return mSessionSettingInfo; }

    /*********************************************************************
     * 회의 정보를 읽어온다. 쓰레드로 수행한다.
     **********************************************************************/
    public void doGetConferenceInfoDummy(String sessionid, String userid) {
        AsyncTask<String,Void,Long> task = new GetConferenceInfoDummyTask();
        // Positional parameters: index 0 is the session id and index 1 is the user id, which the
        // task reads by index.
        String params[] = {sessionid, userid};
        task.execute(params);
    }

    /*********************************************************************
     * 회의 정보를 읽어온다. 쓰레드로 수행한다.
     **********************************************************************/
    public void doGetConferenceInfo(String action, String sessionid) {
            TLog.d(TAG, " doGetConferenceInfo sessionID: " + sessionid + " userID: " + TAuth.getInstance().getUserInfo().getUserID());
            AsyncTask<String,Void,Long> task = new GetConferenceInfoTask();
            // The user id comes from TAuth rather than from the caller, and index 2 carries the
            // action that onPostExecute compares with "join" or "invite", ignoring case.
            String params[] = {sessionid, TAuth.getInstance().getUserInfo().getUserID(), action};
            task.execute(params);
    }

    /**
     * Trims the text before parsing and falls back to default_value for null or unparsable input;
     * for example " 0 " gives 0 and "yes" gives the default.
     */
    private static int stringToInt(String string, int default_value) {
        if(string == null) return default_value;

        int value = default_value;
        try {
            value = Integer.valueOf(string.trim()).intValue();
        } catch(Exception e) {

        }

        return value;
    }

    private class GetConferenceInfoDummyTask extends AsyncTask<String, Void, Long> {
        /**
         * Set to 1 when data arrives and -2 on error; it stays 0 when the delegate got null data
         * or never ran before doInBackground returned.
         */
        private int mResult = 0;
        private WebAPI.ErrorReason mErrorReason = null;
        private String mUserID = "";

        @Override
        protected void onPreExecute() {
            TLog.d(TAG, "Dummy Task onPreExecute");
        }

        @Override
        protected Long doInBackground(String... params) {
            TLog.d(TAG, "Dummy Task doInBackground");

            mUserID = params[1];

            // onPostExecute reads the fields this delegate sets, so they count only if the broker
            // calls back before getSessionSettingInfoDummy returns; a later callback would leave
            // mResult at 0.
            Main.getInstance().getApiBroker().getSessionSettingInfoDummy(params[0], params[1], new WebAPI.WebAPIResponseDelegate() {
                @Override
                public void onReceiveResult(Object data) {
                    TLog.d(TAG, "Dummy Task result " + data);
                    if(data != null) {
                        mSessionSettingInfo = (HashMap<String, String>)data;
                        mResult = 1;
                    }
                }

                @Override
                public void onError(WebAPI.ErrorReason reason) {
                    mResult = -2;
                    mErrorReason = reason;
                }
            });

            // The returned value is ignored; the outcome travels in mResult and mErrorReason.
            return new Long(0);
        }

        @Override
        protected void onPostExecute(final Long result) {
            if (callback != null) {
                callback.onShowWaitingDialog(false);
            }

            TLog.d(TAG, "Dummy Task onPostExecute " + mResult);
            // Success opens EnterConferenceActivity for the user id from params. A result without
            // an error reason (mResult 0, or -2 with a null reason) shows the generic
            // ids_conference_0009 box, and an error with a reason shows that reason's text.
            if (mResult > 0) {
                switchActivityToEnterConference(mUserID);
            } else if (mResult == -1 || mErrorReason == null) {
                MessageBox.show( activity, R.string.ids_conference_0009, R.string.ids_app_ok, new MessageBox.CallbackListener() {
                    @Override
                    public void callback() {
                        if (callback != null) {
                            callback.onWorkerFail();
                        }
                    }
                });
            } else {
                TLog.d(TAG, mErrorReason.reason());
                MessageBox.show( activity, mErrorReason.reason(),
                        getString(R.string.ids_app_ok), new MessageBox.CallbackListener() {
                        @Override
                        public void callback() {
                            if (callback != null) {
                                callback.onWorkerFail();
                            }
                        }
                    });
            }
        }
    }



    private class GetConferenceInfoTask extends AsyncTask<String, Void, Long> {
        private int mResult = 0;
        private WebAPI.ErrorReason mErrorReason = null;
        private String action = "";

        @Override
        protected void onPreExecute() {
            TLog.d(TAG, "RestGetConferenceInfoTask onPreExecute");
        }

        @Override
        protected Long doInBackground(String... params) {
            TLog.d(TAG, "RestGetConferenceInfoTask doInBackground");

            // Kept for onPostExecute, which decides between the join and invite paths on the UI
            // thread.
            action = params[2];

            Main.getInstance().getApiBroker().getSessionSettingInfo(params[0], params[1], new WebAPI.WebAPIResponseDelegate() {
                @Override
                public void onReceiveResult(Object data) {
                    TLog.d(TAG, "RestGetConferenceInfoTask result " + data);
                    if(data != null) {
                        mSessionSettingInfo = (HashMap<String, String>)data;
                        mResult = 1;
                    }
                }

                @Override
                public void onError(WebAPI.ErrorReason reason) {
                    mResult = -2;
                    mErrorReason = reason;
                }
            });

            return new Long(0);
        }

        @Override
        protected void onPostExecute(final Long result) {
            TLog.d(TAG, "RestGetConferenceInfoTask onPostExecute " + mResult);

            if (mResult > 0) {
                TLog.d(TAG, "RestGetConferenceInfoTask onPostExecute open sessionID : " + mSessionSettingInfo.get("sessionid"));
                // A missing string type defaults to "0" before the join step passes it to
                // SessionStringType.
                if (mSessionSettingInfo.get(DefineParam.SESSIONINFO.SESSION_STRING_TYPE) == null) {
                    mSessionSettingInfo.put(DefineParam.SESSIONINFO.SESSION_STRING_TYPE, "0");
                }

                // An action that is neither join nor invite ends here with no callback at all.
                if(action.equalsIgnoreCase("join")) {
                    doCheckAndJoinConference();
                } else if(action.equalsIgnoreCase("invite")) {
                    callback.onInvite();
                }
            } else if (mResult == -1 || mErrorReason == null) {
                MessageBox.show( activity, R.string.ids_conference_0009, R.string.ids_app_ok, new MessageBox.CallbackListener() {
                    @Override
                    public void callback() {
                        if (callback != null) {
                            callback.onWorkerFail();
                        }
                    }
                });
            } else {
                TLog.d(TAG, mErrorReason.reason());
                MessageBox.show( activity, mErrorReason.reason(),
                        getString(R.string.ids_app_ok), new MessageBox.CallbackListener() {
                        @Override
                        public void callback() {
                            if (callback != null) {
                                callback.onWorkerFail();
                            }
                        }
                    });
            }
        }
    }

    private void showMessageBox(final String msg, final String btnName) {
        TLog.d(TAG, "showMessageBox - okCaption : " + btnName + " / message : " + msg);
        // Shows nothing when either text is null.
        if((btnName != null) && (msg != null)) {
            MessageBox.show( activity, msg, btnName);
        }
    }

    /**********************************************************************
     * 회의 비밀번호를 조사하는 다이얼로그를 생성한다.
     *
     *********************************************************************/
    private void showCheckPasswordDialog(final boolean bFailed, final String correctPasswd) {
        // Each wrong entry opens a fresh dialog with the failure message. The comparison ignores
        // case, so "Abc" matches a stored "abc". The dialog cannot be closed by back or by
        // touching outside, so OK and Cancel are the only ways out.
        final EditText input = new EditText(activity);
        input.setTransformationMethod(new PasswordTransformationMethod());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(bFailed ? R.string.ids_conference_0006 : R.string.ids_conference_0003);
        builder.setView(input);

        builder.setPositiveButton(R.string.ids_app_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Editable value = input.getText();
                if(correctPasswd.compareToIgnoreCase(value.toString()) != 0) {
                    showCheckPasswordDialog(true, correctPasswd);
                } else {
                    dialog.dismiss();
                    checkWifiBeforeDoJoin();
                }
            }
        });

        builder.setNegativeButton(R.string.ids_app_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onWorkerFail();
                }

                dialog.cancel();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /*********************************************************************
     * 회의에 참가한다.
     *
     *********************************************************************/
    private void doCheckAndJoinConference() {
        // ISONTIME defaults to 1 when absent or unparsable, so only an explicit 0 stops the join
        // here. The message depends on the session string type. When no resource matches (id 0),
        // no box appears and onWorkerFail is not called, but the join still stops.
        TLog.d(TAG, "join Conference()");

        /** 회의가 정확히 진행중인가 목표가 이미 종료되였는가를 판정한다. */
        if(stringToInt(mSessionSettingInfo.get(DefineParam.SESSIONINFO.ISONTIME), 1) == 0) {
            TLog.d(TAG, "Is Not On Time");

            int msg_id =  SessionStringType.getInstance().getResourceId(
                "ids_conference_0002",
                mSessionSettingInfo.get(DefineParam.SESSIONINFO.SESSION_STRING_TYPE)
                );
            if(msg_id != 0) {
                MessageBox.show(activity, msg_id, R.string.ids_app_ok, new MessageBox.CallbackListener() {
                    @Override
                    public void callback() {
                        if (callback != null) {
                            callback.onWorkerFail();
                        }
                    }
                });
            }

            return;
        }

        /** 회의 비밀번호 조사를 수행한다. */
        boolean needCheckPassword = stringToInt(mSessionSettingInfo.get(DefineParam.SESSIONINFO.CHECKPASSWORD), 0) != 0;
        // The password check is dropped when the flag is absent or 0, when no password is stored,
        // or when the user's permission is S or A, ignoring case.
        String correctPassword = mSessionSettingInfo.get(DefineParam.SESSIONINFO.PASSWORD);

        if((needCheckPassword == true) && (correctPassword == null || correctPassword.length() < 1)) {
            needCheckPassword = false;
        }

        if(TAuth.getInstance().getUserInfo().getPermission().equalsIgnoreCase("S") || TAuth.getInstance().getUserInfo().getPermission().equalsIgnoreCase("A")) {
            needCheckPassword = false;
        }

        if(needCheckPassword) {
            // runOnUiThread runs the dialog at once when already on the UI thread, as when called
            // from onPostExecute, and otherwise posts it there.
            activity.runOnUiThread(() -> showCheckPasswordDialog(false, correctPassword));
        }
        else {
          checkWifiBeforeDoJoin();
        }
    }

    /*********************************************************************
     * 회의에 참가한다.
     *
     *********************************************************************/
    private void joinConference() {
        // Hands the fetched map to Main before startConference is called.
        Main.getInstance().setSessionInfo(mSessionSettingInfo);
        TLog.d(TAG, " joinConference() " + activity.getLocalClassName() + " " + LauncherActivity.class.getName());
        Main.getInstance().startConference(activity);

        // 런처 화면에서 호출된 경우 창을 닫는다.
        if(activity.getClass().getName().equalsIgnoreCase(LauncherActivity.class.getName())) {
            // Only a LauncherActivity closes itself, matched by full class name ignoring case; any
            // other activity is left open.
            activity.finish();
        }
    }

    /*********************************************************************
     * EnterConferenceActivity 창을 연다.
     *
     *********************************************************************/
    public void switchActivityToEnterConference(String strUserID) {
        // Same default as in GetConferenceInfoTask, which the dummy path does not apply.
        if (mSessionSettingInfo.get(DefineParam.SESSIONINFO.SESSION_STRING_TYPE) == null) {
            mSessionSettingInfo.put(DefineParam.SESSIONINFO.SESSION_STRING_TYPE, "0");
        }

        /** 회의 참가 창을 연다. */
        Intent intent = new Intent(activity, EnterConferenceActivity.class);
        // HashMap is Serializable, so the whole map goes into the Intent extras under
        // "sessionInfo", next to "userID".
        intent.putExtra("sessionInfo", mSessionSettingInfo);
        intent.putExtra("userID", strUserID);

        // finish only schedules the close, so startActivity on the next line still launches the
        // new screen.
        activity.finish();
        activity.startActivity(intent);
    }

    public void checkWifiBeforeDoJoin() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null with no active network. That case and any non-Wi-Fi
        // type both get the prompt: OK joins anyway and Cancel reports onWorkerFail.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            TLog.d(TAG, "checkWifiBeforeDoJoin() Have Wifi Connection");
            joinConference();
        } else {
            TLog.d(TAG, "checkWifiBeforeDoJoin() Don't have Wifi Connection");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.ids_app_0107);
            builder.setPositiveButton(R.string.ids_app_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    joinConference();
                }
            });

            builder.setNegativeButton(R.string.ids_app_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (callback != null) {
                        TLog.d(TAG, "checkWifiBeforeDoJoin() cancel");
                        callback.onWorkerFail();
                    }
                }
            });

            // Not cancelable, so the user must choose OK or Cancel.
            builder.setCancelable(false);
            builder.show();
        }
    }
}
