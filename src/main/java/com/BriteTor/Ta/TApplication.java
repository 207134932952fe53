/*
 * Sets up app-wide services when the process starts (file logging, then the Main and
 * SessionStringType singletons, each given this Application) and, on termination, saves TConfig
 * and releases ActivityStackHelper's coroutines.
 */
package com.BriteTor.Ta;

import android.app.Application;
import android.os.Build;

import com.BriteTor.tommsframework.ActivityStackHelper;
import com.BriteTor.tommsframework.SessionStringType;
import com.BriteTor.tommsframework.TConfig;
import com.BriteTor.tommsframework.TLog;

/**
 * Application Class (TApplication)
 *
 */
public class TApplication extends Application {

	/**
	 * TAG
	 */
	private final static String TAG = "Ta";

	/*
	 * (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Write debug log output to a file
		TLog.storeToLogFile("tomms_debug_output.txt");		
		
		TLog.d(TAG, "## Ta Starting.....");
		TLog.d(TAG, "MODEL : "+Build.MODEL);
		Main.getInstance().init(this);
		SessionStringType.getInstance().init(this);
		
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Application#onTerminate()
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();

		// Android calls onTerminate only in emulated process environments, so on real devices this
		// save and cleanup do not run from here.
		TConfig.getInstance().save();
		TLog.d(TAG, "## Ta terminated.....");
		
        ActivityStackHelper.INSTANCE.releaseCoroutines();
		
	}

}
