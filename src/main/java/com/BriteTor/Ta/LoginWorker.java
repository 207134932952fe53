/*
 * Runs login against the web API as chained AsyncTasks. A dummy request goes first, then, by the
 * stored action, a password check, an SSO user lookup, or a direct invited-session callback. One
 * WebAPIBroker is built lazily from the address given to setAPIServerAddress, which must be set
 * first or every request is skipped. Each task keeps its outcome in its own mResult and
 * mErrorReason, which onPostExecute turns into a portal switch, a join callback or a message box,
 * and the address is saved only after a login or SSO lookup succeeds.
 */
package com.BriteTor.Ta;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.BriteTor.Ta.webapi.DefineParam;
import com.BriteTor.Ta.webapi.WebAPI;
import com.BriteTor.Ta.webapi.WebAPIBroker;
import com.BriteTor.tommsframework.TConfig;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.MessageBox;
import com.BriteTor.tommsframework.util.URL;

import java.util.HashMap;

public class LoginWorker {
	/**
	 * In the dummy and login tasks, only ACTIVITY_LOGIN gets plain error boxes; any other value
	 * gets boxes whose OK button calls onWorkerFail.
	 */
	public static final int ACTIVITY_LAUNCHER	= 1;
	public static final int ACTIVITY_LOGIN		= 2;
	public static final int ACTIVITY_MAIN		= 3;
	
	/**
	 * Choose what follows a successful dummy reply. LOGIN and JOIN run LoginTask with the saved
	 * credentials, SSO and SSO_JOIN run the SSO lookup, and INVITED calls onJoinInvitedSession
	 * directly.
	 */
	public static final int ACTION_LOGIN        = 1;
	public static final int ACTION_INVITED      = 2;
	public static final int ACTION_SSO			= 3;
	public static final int ACTION_JOIN			= 4;
	public static final int ACTION_SSO_JOIN		= 5;

	private static final String TAG = "Ta.LoginWorker";

	public interface Callback {
		public void onJoinInvitedSession();
		public void onWorkerFail();
		public void onShowWaitingDialog(boolean show);
	};

	private Activity mContext = null;
	/**
	 * Shared by all tasks and read in their onPostExecute, so another do* call before a task
	 * finishes changes how that task continues; doLogin leaves it unchanged.
	 */
	private int mAction = 0;
	private int mParentActivity = 0;
	private String mAPIServerAddress = null;
	private WebAPIBroker mApiBroker = null;
	private Callback mCallback = null;

	private String mSSOUserID = null;

	/**
	 * LoginWorker constructor
	 * @param _context parent activity
	 * @param activityID 1 - launcher, 2 - login
	 */
	public LoginWorker(Activity _context, int activityID) {
		mContext = _context;
		mParentActivity = activityID;
	}

	/**
	 * API Server Address를 지정한다.
	 * @param addr address
	 */
	public void setAPIServerAddress(String addr) {
		mAPIServerAddress =  addr;
	}

	/**
	 * Synchronized because tasks call it from background threads. Returns null while no address is
	 * set, which makes every task skip its request. Otherwise one broker is reused and only its
	 * host is updated, so a second setAPIServerAddress with another host retargets the same
	 * broker.
	 */
	private synchronized WebAPIBroker getApiBroker() {
		if(mAPIServerAddress == null) return null;

		if(mApiBroker == null) {
			mApiBroker = new WebAPIBroker(mAPIServerAddress);
		} else {
			if(mApiBroker.hostAddress().compareTo(mAPIServerAddress) != 0) mApiBroker.setHostAddress(mAPIServerAddress);
		}

		return mApiBroker;
	}

	/**
	 * 이벤트 리스너 설정
	 * @param callback
	 */
	public void setCallback(Callback callback) {
		mCallback = callback;
	}
	
	/**
	 * 서버에 더미 토큰을 요청한다.
	 */
	public void doGetDummy(int action) { 
		mAction = action;
		new GetDummyTask().execute();
	}

	/**
	 * 사용자 정보를 요청한다.
	 */
	public void doGetSSOUserInfo(String userID) {
		mAction = ACTION_SSO;
		mSSOUserID = userID;
		new GetDummyTask().execute();
	}

	/**
	 * SSO 로그인 후 조인
	 * @param userID
	 */
	public void doSSOJoin(String userID) {
		mAction = ACTION_SSO_JOIN;
		mSSOUserID = userID;
		new GetDummyTask().execute();
	}
	
	/**
	 * Server에 Login 요청
	 */
	public void doLogin(String userID, String passwd) {
		// Skips the dummy request; on success mAction still holds the last action, so the result
		// is a portal switch unless that was ACTION_JOIN.
		new LoginTask().execute(userID, passwd);
	}

	/*
	 * 포탈 홈화면으로 이동한다.
	 */
	public void switchActivityToPortal() {
        Intent newActivity = new Intent(mContext, PortalActivity.class);
        mContext.finish();
        mContext.startActivity(newActivity);
	}

	/*
	 * 웹서버 주소를 저장한다.
	 */
	private boolean saveToAPIServerAddress(String filteredURL) {

		if (!filteredURL.startsWith("http://") && !filteredURL.startsWith("https://"))
			filteredURL = "https://" + filteredURL;

		while (filteredURL.endsWith("/"))
			filteredURL = filteredURL.substring(0, filteredURL.length() - 1);

		if (false == URL.IsValidURL(filteredURL))
		{
			return false;
		}
		
		TConfig setup = TConfig.getInstance();
		
		setup.setAPIServerAddress(filteredURL);

		TLog.i(TAG, "API SERVER ADDRESS : " + filteredURL);
		setup.save();

		return true;
	}

	// 더미토큰을 요청한다.
	private class GetDummyTask extends AsyncTask<String, Void, Long> {
		/**
		 * mResult stays 0 when no broker exists or the delegate never reports. It is 1 on a
		 * non-null reply and -1 on a null reply or an error; only errors set mErrorReason.
		 */
		private WebAPI.ErrorReason mErrorReason = null;
		private int mResult = 0;

		@Override
		protected void onPreExecute() {
			TLog.d(TAG, "Dummy task onPreExecute");

			// This task and the SSO lookup request the spinner; LoginTask only hides it.
			if(mCallback != null) mCallback.onShowWaitingDialog(true);
		}

		@Override
		protected Long doInBackground(String... params) {
			TLog.d(TAG, "Dummy task doInBackground");
			
			WebAPIBroker broker = getApiBroker();

			if(broker != null)	{
				broker.getDummy(new WebAPI.WebAPIResponseDelegate() {

					@Override
					public void onReceiveResult(Object obj) {
						if(obj != null) {
							mResult = 1;
							TLog.d(TAG, "Dummy task result " + obj);
						}  else {
							mResult = -1;
						}
					}

					@Override
					public void onError(WebAPI.ErrorReason reason) {
						mErrorReason = reason;
						TLog.d(TAG, "Dummy task error. :" + mErrorReason.reason());
						mResult = -1;
					}
				});
			}
			
			// Always 0 and unused; the outcome reaches onPostExecute only through the fields the
			// delegate sets.
			return 0L;
		}

		@Override
		protected void onPostExecute(Long result) {
			TLog.d(TAG, "Dummy task onPostExecute");
			if(mCallback != null) mCallback.onShowWaitingDialog(false);
			
			// A failure with a reason shows the server's reason text; without one (null reply or
			// no broker) the generic ids_app_0105 message appears.
			if(mResult < 1) {
				if(mErrorReason != null) {
					if(mParentActivity == LoginWorker.ACTIVITY_LOGIN) {
						MessageBox.show(mContext, mErrorReason.reason(), R.string.ids_app_ok);
					} else {
						MessageBox.show(mContext, mErrorReason.reason(), R.string.ids_app_ok, new MessageBox.CallbackListener() {
	
							@Override
							public void callback() {
								if(mCallback != null) mCallback.onWorkerFail();
							}});
					}
				} else {
					MessageBox.show(mContext, R.string.ids_app_0105, R.string.ids_app_ok);
				}
			} else {
				if(mAction == ACTION_INVITED) {
					// Not null-checked, so a callback must be set before running ACTION_INVITED.
					mCallback.onJoinInvitedSession();
					return;
				}

				if(mAction == ACTION_LOGIN) {
					TConfig setup = TConfig.getInstance();
					new LoginTask().execute(setup.userID(), setup.password());
				} else if(mAction == ACTION_SSO || mAction == ACTION_SSO_JOIN) {
					new getSSOUserInfoTask().execute(mSSOUserID);
				} else if(mAction == ACTION_JOIN) {
					TConfig setup = TConfig.getInstance();
					new LoginTask().execute(setup.userID(), setup.password());
				}
			}
		}
	}

	// login 을 요청
	private class LoginTask extends AsyncTask<String, Void, Long> {
		/**
		 * 0 until the delegate reports, 1 when the reply's userID matches the requested one
		 * ignoring case, -1 on a mismatch, -2 on an error; a null reply leaves 0.
		 */
		private int mResult = 0;
		private WebAPI.ErrorReason mErrorReason = null;
		private String mUserId = null;

		@Override
		protected void onPreExecute() {
			TLog.d(TAG, "LoginTask onPreExecute");
		}

		@Override
		protected Long doInBackground(String... params) {
			TLog.d(TAG, "LoginTask doInBackground");
			
			mUserId = params[0];
			
			WebAPIBroker broker = getApiBroker();
			if(broker != null) {
				broker.checkUser(params[0], params[1], new WebAPI.WebAPIResponseDelegate() {

					@Override
					public void onReceiveResult(Object obj) {
						TLog.d(TAG, "LoginTask result " + obj);
						if(obj != null) {
							
							HashMap<String, String> userdata = (HashMap<String, String>)obj;
							String _userID = (String)userdata.get("userID");
							// Auth state is set only when the server echoes the requested ID, e.g.
							// "USER01" is accepted for "user01".
							if(_userID.equalsIgnoreCase(mUserId)) {
								DefineParam.USERINFO user = new DefineParam.USERINFO();
								user.setUserID((String)userdata.get("userID"));
								user.setUserName((String)userdata.get("userName"));
								user.setPermission((String)userdata.get("permission"));
								
								TAuth.getInstance().setUserInfo(user);

								mResult = 1;
							} else {
								mResult = -1;
							}
						}
						
					}

					@Override
					public void onError(WebAPI.ErrorReason reason) {
						// mResult = 0 일경우를 대비하여 음수로 변경
						mResult = -2;
						mErrorReason = reason;
					}

				});
			}
		
			return 0L;
		}

		@Override
		protected void onPostExecute(Long result) {
			if(mCallback != null) mCallback.onShowWaitingDialog(false);
			
			TLog.d(TAG, "LoginTask onPostExecute " + mResult);
			if(mResult > 0){
				
				// The address is saved only after a verified login, so a failed attempt leaves the
				// stored address unchanged.
				saveToAPIServerAddress(mAPIServerAddress);

				// Not null-checked, so a callback must be set before an ACTION_JOIN flow.
				if(mAction == ACTION_JOIN) {
					mCallback.onJoinInvitedSession();
				} else {
					TLog.d(TAG, "LoginTask onPostExecute switchActivityToPortal()");
					switchActivityToPortal();
				}
				
			} else {
				// Every non-positive result, including no broker or a null reply, shows
				// ids_login_0004; only the box style depends on the parent screen.
				if(mResult == -1) {
					if(mParentActivity == LoginWorker.ACTIVITY_LOGIN) {
						MessageBox.show(mContext, R.string.ids_login_0004, R.string.ids_app_ok);
					} else {
						MessageBox.show(mContext, R.string.ids_login_0004, R.string.ids_app_ok, new MessageBox.CallbackListener() {
	
							@Override
							public void callback() {
								if(mCallback != null) mCallback.onWorkerFail();
							}});
					}
				} else {
					if(mParentActivity == LoginWorker.ACTIVITY_LOGIN) {
						MessageBox.show(mContext, R.string.ids_login_0004, R.string.ids_app_ok);
					} else {
						MessageBox.show(mContext, R.string.ids_login_0004, R.string.ids_app_ok, new MessageBox.CallbackListener() {
	
							@Override
							public void callback() {
								if(mCallback != null) mCallback.onWorkerFail();
							}});
					}
				}
			}
		}
	}

	/**
	 * Looks up an SSO user by ID using underscore-suffixed reply keys. Unlike the other tasks,
	 * every failure box here calls onWorkerFail regardless of the parent screen.
	 */
	private class getSSOUserInfoTask extends AsyncTask<String, Void, Long> {
		private int mResult = 0;
		private WebAPI.ErrorReason mErrorReason = null;
		private String mUserId = null;

		@Override
		protected void onPreExecute() {
			TLog.d(TAG, "doGetSSOUserInfoTask onPreExecute");
			if(mCallback != null) mCallback.onShowWaitingDialog(true);
		}

		@Override
		protected Long doInBackground(String... params) {
			TLog.d(TAG, "doGetSSOUserInfoTask doInBackground userID: " + params[0]);
			
			mUserId = params[0];
			
			WebAPIBroker broker = getApiBroker();
			if(broker != null) {
				broker.getUserInfoSSO(params[0], new WebAPI.WebAPIResponseDelegate() {

					@Override
					public void onReceiveResult(Object obj) {
						TLog.d(TAG, "doGetSSOUserInfoTask result " + obj);
						if(obj != null) {
							HashMap<String, String> userdata = (HashMap<String, String>)obj;

							String _userID = (String)userdata.get("userid_");
							if(_userID.equalsIgnoreCase(mUserId)) {
								DefineParam.USERINFO user = new DefineParam.USERINFO();
								user.setUserID((String)userdata.get("userid_"));
								user.setUserName((String)userdata.get("username_"));
								user.setPermission((String)userdata.get("permission_"));
								
								TAuth.getInstance().setUserInfo(user);

								mResult = 1;
							} else {
								mResult = -1;
							}
						}
						
					}

					@Override
					public void onError(WebAPI.ErrorReason reason) {
						// mResult = 0 일경우를 대비하여 음수로 변경
						mResult = -2;
						mErrorReason = reason;
					}

				});
			}
		
			return 0L;
		}

		@Override
		protected void onPostExecute(Long result) {
			if(mCallback != null) mCallback.onShowWaitingDialog(false);
			TLog.d(TAG, "doGetSSOUserInfoTask onPostExecute " + mResult);
			if(mResult > 0){
				TConfig setup = TConfig.getInstance();
				// The SSO user ID replaces the saved one before the address is saved. ACTION_SSO
				// then opens the portal and ACTION_SSO_JOIN continues the join; any other action
				// does neither.
				setup.setUserID(mUserId);
				// For SSO the password is stored empty, so a later password login has no saved
				// password to use.
				setup.setPassword("");

				setup.save();

				saveToAPIServerAddress(mAPIServerAddress);

				if(mAction == ACTION_SSO) {
					switchActivityToPortal();
				} else if(mAction == ACTION_SSO_JOIN) {
					mCallback.onJoinInvitedSession();
				}
			} else {
				if(mResult == -1) {
					MessageBox.show(mContext, R.string.ids_login_0004, R.string.ids_app_ok, new MessageBox.CallbackListener() {

						@Override
						public void callback() {
							if(mCallback != null) mCallback.onWorkerFail();
						}});
				} else {
					MessageBox.show(mContext, R.string.ids_login_0004, R.string.ids_app_ok, new MessageBox.CallbackListener() {

						@Override
						public void callback() {
							if(mCallback != null) mCallback.onWorkerFail();
						}});
				}
			}
		}
	}
}
