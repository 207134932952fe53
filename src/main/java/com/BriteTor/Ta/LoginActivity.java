/*
 * Shows the login form, prefilled from intent extras and saved TConfig values, and passes the
 * entered server address and credentials to a LoginWorker. The login button validates the fields,
 * stores the credentials in TConfig, normalizes the address, and starts the worker's dummy request
 * as a join or a plain login, chosen by the action extra. When the worker reports
 * onJoinInvitedSession, the ConferenceJoinWorker fetches conference info for the session extra
 * under the need-auth scheme. Failure of that fetch returns to the portal.
 */
package com.BriteTor.Ta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.BriteTor.tommsframework.TConfig;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.MessageBox;
import com.BriteTor.tommsframework.util.URL;

// 로그인 화면
public class LoginActivity  extends Activity {

	private static final String TAG = "Ta.Login";
	
	private ConferenceJoinWorker mConferenceJoinWorker = null;
	private LoginWorker mLoginWorker = null;
	
	/**
	 * onCreate overwrites these with getStringExtra, which returns null for an absent extra, so
	 * they can be null despite the empty defaults.
	 */
	private String mAction = "";
	private String mSessionID = "";
	private String mUrl = "";
	
	/**
	 * Non-null from showWaitingDialog(true) until showWaitingDialog(false); cancelling the dialog
	 * does not clear it.
	 */
	private Dialog mWaitingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

        // 상태바 색상 변경 및 아이콘 검정색으로 변경
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.main_bar_color));
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(true);
		
		TLog.d(TAG, "onCreate.......");
		
		Intent incomingIntent = getIntent();
		mAction = incomingIntent.getStringExtra("action");
		mSessionID = incomingIntent.getStringExtra("sessionid");
		mUrl = incomingIntent.getStringExtra("url");
		
		TConfig setup = TConfig.getInstance();
		
		TLog.d(TAG, "onCreate() mAction: " + mAction 
				+ " mSessionID: " + mSessionID
				+ " mUrl: " + mUrl);

		EditText addrET = (EditText)findViewById(R.id.SET_API_SERVER_INFO_ADDR);
		EditText openIdET = (EditText)findViewById(R.id.login_userid);
		EditText pwET = (EditText)findViewById(R.id.login_pass);
		
		// Under the need-auth scheme the address comes from the url extra, and saved credentials
		// are offered only when the saved server address matches it ignoring case. A null url
		// never matches, so both fields are cleared.
		if (TAuth.getInstance().getScheme() == TAuth.SCHEME_NEED_AUTH) {
			addrET.setText(mUrl);
			
			if (setup.APIServerAddress().equalsIgnoreCase(mUrl)) {
				openIdET.setText(setup.userID());
				pwET.setText(setup.password());
			} else {
				openIdET.setText(null);
				pwET.setText(null);
			}
		} else {
			addrET.setText(setup.APIServerAddress());
			openIdET.setText(setup.userID());
			pwET.setText(setup.password());
		}
		
		TextView versionTV = (TextView)findViewById(R.id.login_version);
		try {
			versionTV.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " (" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Runs only after a join login succeeds; its waiting-dialog requests drive this activity's
		// spinner.
		mConferenceJoinWorker = new ConferenceJoinWorker(this, new ConferenceJoinWorker.Callback() {

			@Override
			public void onInvite() {
				
			}

			@Override
			public void onWorkerFail() {
				if (TAuth.getInstance().getScheme() == TAuth.SCHEME_NEED_AUTH) {
					switchActivityToPortal();
				}
			}

			@Override
			public void onShowWaitingDialog(boolean show) {
				showWaitingDialog(show);
			}});

		// With ACTIVITY_LOGIN, the worker's dummy and login tasks report errors in plain message
		// boxes without calling onWorkerFail. Waiting-dialog requests are ignored here, so no
		// spinner shows during login.
		mLoginWorker = new LoginWorker(this, LoginWorker.ACTIVITY_LOGIN);
		mLoginWorker.setCallback(new LoginWorker.Callback() {

			@Override
			public void onWorkerFail() {

			}

			@Override
			public void onShowWaitingDialog(boolean show) {
				
			}

			@Override
			public void onJoinInvitedSession() {
				TLog.d(TAG, "onJoinInvitedSession() mSessionID:" + mSessionID);

				// Reached after a join login succeeds; the conference lookup runs only under the
				// need-auth scheme.
				if(TAuth.getInstance().getScheme() == TAuth.SCHEME_NEED_AUTH) {
					mConferenceJoinWorker.doGetConferenceInfo("join", mSessionID);
				}
			}
			
			
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/*
	 * 뒤로 버튼을 눌렸을 때 종료할 것인지 묻는다.
	 */		
	private void onAskFinish() {
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.ids_app_0411))
			.setPositiveButton(getString(R.string.ids_app_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					// Confirming clears the broker cookie and auth state before finishAffinity
					// closes this activity and those below it in its task.
					Main.getInstance().getApiBroker().removeCookie();
					TAuth.getInstance().reset();
					LoginActivity.this.finishAffinity();
	                dialog.dismiss();
				}})
			.setNegativeButton(getString(R.string.ids_app_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
	                dialog.dismiss();
				}})
			.show();
	}

	/*
	 * Back key 처리
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
		// Only the back key is consumed; other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK)	{
			onAskFinish();
            return true;
		}
        return false;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// If a view holds focus, a touch no view consumed hides the soft keyboard and is consumed.
		View view = this.getCurrentFocus();

		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/*
	 * 사용자 입력이나 버튼이 눌렸을때 발생하는 이벤트
	 */
	public void clickHandler(View v)	{
		switch(v.getId())
		{
		case R.id.logn_BtnLogin:
			onSendDummy();
		}
	}
	
	private void onSendDummy() {
		TConfig setup = TConfig.getInstance();

		EditText openIdET = (EditText)findViewById(R.id.login_userid);
		// Only an empty field is rejected; text is not trimmed, so a value of spaces passes.
		if (openIdET.getText().toString().length() < 1) {
			MessageBox.show(this, getString(R.string.ids_login_0001), getString(R.string.ids_app_ok));

			return;
		}

		EditText pwET = (EditText)findViewById(R.id.login_pass);
		if (pwET.getText().toString().length() < 1) {
			MessageBox.show(this, getString(R.string.ids_login_0002), getString(R.string.ids_app_ok));
			return;
		}

		// Credentials are saved before the address is checked, so they persist even if
		// saveToMainObject rejects it. The login task later reads them from TConfig, not from
		// these fields.
		setup.setUserID(openIdET.getText().toString());
		setup.setPassword(pwET.getText().toString());

		setup.save();

		String serverUrl = saveToMainObject();

		if (null == serverUrl)
			return;
		
		TLog.d(TAG, "serverUrl = " + serverUrl);
		
		mLoginWorker.setAPIServerAddress(serverUrl);
		
		// A missing action, or anything but "join" in any case, runs a plain login.
		if(mAction != null && mAction.equalsIgnoreCase("join")) {
			mLoginWorker.doGetDummy(LoginWorker.ACTION_JOIN);
		} else {
			mLoginWorker.doGetDummy(LoginWorker.ACTION_LOGIN);
		}
		
	}
	
	private String saveToMainObject() {
		EditText addrET = (EditText)findViewById(R.id.SET_API_SERVER_INFO_ADDR);
		String	filteredURL	= null;
		String	API_URL	= addrET.getText().toString().trim();

		if (!API_URL.startsWith("http://") && !API_URL.startsWith("https://"))
			filteredURL = "https://" + API_URL;
		else
			filteredURL = API_URL;

		while (filteredURL.endsWith("/"))
			filteredURL = filteredURL.substring(0, filteredURL.length() - 1);

		if (false == URL.IsValidURL(filteredURL))
		{
			MessageBox.show(this, R.string.ids_login_0011, R.string.ids_app_ok);
			return null;
		}
		
		return filteredURL;
	}

	/*
	 * WaitingDialog를 보여준다
	 */
	private void showWaitingDialog(boolean show) {
		if(show) {
			// Repeated show requests open only one spinner while one is tracked.
			if(mWaitingDialog != null) return;

			mWaitingDialog = new Dialog(LoginActivity.this, R.style.waiting_dialog);
			ProgressBar pg = new ProgressBar(LoginActivity.this);
			mWaitingDialog.addContentView(pg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mWaitingDialog.setCancelable(true);
			mWaitingDialog.show();
		} else {
			if(mWaitingDialog != null) {
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}
		}
	}
	
	/**
	 * Start portal home
	 */
	public void switchActivityToPortal() {
        Intent newActivity = new Intent(getApplicationContext(), PortalActivity.class);
        finish();
        startActivity(newActivity);
	}
}
