/*
 * Loads a poll definition from a file: an enabled flag, an anonymous flag, a multiple-answer flag,
 * a title and a list of answer item strings. The static pollFromFile creates an empty object and
 * calls readFromFile, returning null unless the header matched and parsing ran without error.
 * readFromFile reads the whole file into a ByteBuffer, checks a fixed header, reads the three
 * flags as ints, then reads encoded strings: the first is the title and the rest are items until a
 * read fails. Getters are synchronized, and loadTime records when the last successful load
 * finished.
 */
package com.BriteTor.tommsframework.contentshare.poll;

import android.os.SystemClock;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.ByteBuffer;

import java.io.FileInputStream;
import java.util.ArrayList;

public class TFXPollContent
{
	private static final String TAG = "TFXPollContent";

	/**
	 * Flags keep these defaults only if parsing never reaches them, and in that case pollFromFile
	 * discards the object.
	 */
	private boolean enable_				= true;		// 콘텐츠 상태
	private boolean anonymous_		= false;		// 익명 상태
	private boolean multipleAnswer_	= false;		// 복수 답변 허용 여부

	public synchronized String title() { return title_; }
	public synchronized boolean enable() { return enable_; }
	public synchronized boolean anonymous() { return anonymous_; }
	public synchronized boolean multipleAnswer() { return multipleAnswer_; }

	private String title_;
	private ArrayList<String> items_;

	/**
	 * Returns the internal list itself, not a copy; it stays null when the file holds nothing
	 * after the title.
	 */
	public synchronized ArrayList<String> items() { return items_; }
	
	/**
	 * 콘텐츠가 로딩된 시간 (ms)
	 */
	private long loadTime_ = SystemClock.elapsedRealtime();

	/**
	 * Uses the elapsedRealtime clock, so only differences between values are meaningful; it is set
	 * at construction and set again after a successful parse.
	 */
	public synchronized long loadTime() { return loadTime_; }

	private TFXPollContent() {}

	public static TFXPollContent pollFromFile(String filename)
	{
		TFXPollContent obj = new TFXPollContent();
		if(!obj.readFromFile(filename))
			return null;
		return obj;
	}

	private boolean readFromFile(String filename)
	{
		boolean result = false;
		try
		{
			FileInputStream fis = new FileInputStream(filename);
			// available() is taken as the file size, and the whole file is read with a single read
			// call.
			byte[] buff = new byte[fis.available()];
			fis.read(buff);
			fis.close();

			ByteBuffer buffer = new ByteBuffer(buff);
			String temp = "TommsFactory Polling Data File Ver 1.7";
			// The header is read with length 76 and must equal the expected signature text; a
			// mismatch throws nothing, so result stays false.
			if(temp.compareTo(buffer.readStringUseLength( 76  )) == 0)
			{
				// Each flag is stored as an int, and any nonzero value counts as true.
				enable_			= (buffer.GetInt() != 0);
				anonymous_		= (buffer.GetInt() != 0);
				multipleAnswer_	= (buffer.GetInt() != 0);

				title_ = Main.getInstance().readCSSNoSizeEncString(buffer, true);

				// The exception is swallowed, so running out of data ends the item list instead of
				// failing the whole load.
				while(true)
				{
					String t = null;
					try
					{
						t = Main.getInstance().readCSSNoSizeEncString(buffer, true);
					} catch(Exception e) {}

					if(t == null)
						break;

					// The list is created only when the first item arrives, so a poll with zero
					// items leaves items_ null.
					if(items_ == null)
						items_ = new ArrayList<String>();
					items_.add(t);
				}
				loadTime_ = SystemClock.elapsedRealtime();
				result = true;
			}
		} catch (Exception e)
		{
			// An exception here, such as a missing file or a short header, logs the error and
			// returns false.
			TLog.e(TAG, "readFromFile : " + filename, e);
		}
		
		// This dump runs on both success and failure, so it may show default or partial values.
		TLog.d(TAG, "Read Polling data file --------------------------------------------");
		TLog.d(TAG, "Title      : " + title_);
		TLog.d(TAG, "Enable     : " + (enable_ ? "YES" : "NO"));
		TLog.d(TAG, "Anonymouse : " + (anonymous_ ? "YES" : "NO"));
		TLog.d(TAG, "Multiple   : " + (multipleAnswer_ ? "YES" : "NO"));
		TLog.d(TAG, "Itmes      : " + (items_ == null ? "null" : items_.size()));
		if(items_ != null)
		{
			int i = 0;
			for(String str : items_)
				TLog.d(TAG, "  " + (i++) + " item : " + str);
		}
		TLog.d(TAG, "-------------------------------------------------------------------");
		
		return result;
	}
}
