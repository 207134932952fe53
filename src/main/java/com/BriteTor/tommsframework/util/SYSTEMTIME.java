/*
 * Holds a date and time as eight shorts filled from Calendar, and converts them back to a Date.
 */
package com.BriteTor.tommsframework.util;

import java.util.Calendar;
import java.util.Date;

public class SYSTEMTIME {
		
	/**
	 * Eight two-byte shorts give 16 bytes.
	 */
	public final int LENGTH = 16;
	
	public short wYear = 0;
	public short wMonth = 0;
	public short wDayOfWeek = 0;
	public short wDay = 0;
	public short wHour = 0;
	public short wMinute = 0;
	public short wSecond = 0;
	public short wMilliseconds = 0;
		
	public SYSTEMTIME() {
	}
	
	public static SYSTEMTIME getCurrentSystemTime() {
		
		SYSTEMTIME sys = new SYSTEMTIME();
		
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		
		sys.wYear = (short)c.get(Calendar.YEAR);
		// Calendar months start at 0, so January is stored as 0 and toDate passes it back
		// unchanged; DAY_OF_WEEK is 1 for Sunday.
		sys.wMonth = (short)c.get(Calendar.MONTH);
		sys.wDay = (short)c.get(Calendar.DAY_OF_MONTH);
		sys.wDayOfWeek = (short)c.get(Calendar.DAY_OF_WEEK);
		sys.wHour = (short)c.get(Calendar.HOUR_OF_DAY);
		sys.wMinute = (short)c.get(Calendar.MINUTE);
		sys.wSecond = (short)c.get(Calendar.SECOND);
		sys.wMilliseconds = (short)c.get(Calendar.MILLISECOND);
		
		return sys;			
	}
	
	public Date toDate() {
	
		Calendar c = Calendar.getInstance();
		
		// Only the year through the second are set, so wDayOfWeek and wMilliseconds are not used.
		c.set(this.wYear, this.wMonth , this.wDay , this.wHour ,this.wMinute, this.wSecond );
		
		return c.getTime();
		
	}
}
