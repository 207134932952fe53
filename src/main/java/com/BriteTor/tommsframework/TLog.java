package com.BriteTor.tommsframework;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log output of the app. Nothing is logged unless BuildConfig.ENABLE_LOG is set. Once
 * storeToLogFile() has named a file, every line also goes to that file.
 */
public class TLog {

	private static PrintWriter logFile_ = null;

	/**
	 * Appends the log lines from now on to fileName in the external storage directory.
	 */
	public static synchronized void storeToLogFile(String fileName) {
		if (!BuildConfig.ENABLE_LOG)
			return;

		try {
			File file = new File(Environment.getExternalStorageDirectory(), fileName);
			logFile_ = new PrintWriter(new FileWriter(file, true), true);
		} catch (Exception e) {
			Log.e("TLog", "storeToLogFile() failed : " + fileName, e);
		}
	}

	public static void d(String tag, String msg) {
		d(tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (BuildConfig.ENABLE_LOG) {
			Log.d(tag, msg, tr);
			writeToFile("D", tag, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		i(tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (BuildConfig.ENABLE_LOG) {
			Log.i(tag, msg, tr);
			writeToFile("I", tag, msg, tr);
		}
	}

	public static void w(String tag, String msg) {
		w(tag, msg, null);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (BuildConfig.ENABLE_LOG) {
			Log.w(tag, msg, tr);
			writeToFile("W", tag, msg, tr);
		}
	}

	public static void e(String tag, String msg) {
		e(tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (BuildConfig.ENABLE_LOG) {
			Log.e(tag, msg, tr);
			writeToFile("E", tag, msg, tr);
		}
	}

	private static synchronized void writeToFile(String level, String tag, String msg, Throwable tr) {
		if (logFile_ == null)
			return;

		String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		logFile_.println(time + " " + level + "/" + tag + ": " + msg);
		if (tr != null)
			tr.printStackTrace(logFile_);
	}
}
