package com.BriteTor.tommsframework.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU and memory use of the device.
 */
public class SystemInfo {

	private static final long CPU_SAMPLE_MS = 100;

	// Whole-device CPU use in percent (0-100), measured over CPU_SAMPLE_MS; 0 when /proc/stat cannot be read.
	public static float cpuUsage() {
		try {
			long[] first = readCpuTimes();
			// The counters only grow from boot, so use is taken from the difference of two reads:
			// total +200 and idle +150 jiffies give (200 - 150) * 100 / 200 = 25%.
			Thread.sleep(CPU_SAMPLE_MS);
			long[] second = readCpuTimes();

			long total = second[0] - first[0];
			long idle = second[1] - first[1];
			return (total - idle) * 100f / total;
		} catch (Exception e) {
			return 0;
		}
	}

	// {total, idle} jiffies from the "cpu" line of /proc/stat (idle counts iowait too).
	private static long[] readCpuTimes() throws Exception {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
			// Only the first line is read: the aggregate "cpu" line, with fields[0] being the
			// label itself.
			String[] fields = reader.readLine().trim().split("\\s+");
			long total = 0;
			for (int i = 1; i < fields.length; i++) {
				total += Long.parseLong(fields[i]);
			}
			long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
			return new long[] { total, idle };
		}
	}

	// Memory in use on the device: percent of total memory when inPercent, else megabytes.
	public static float usedMemory(Context context, boolean inPercent) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		long used = memoryInfo.totalMem - memoryInfo.availMem;
		if (inPercent) {
			// For example, 3 GB used of 4 GB total gives 75.
			return used * 100f / memoryInfo.totalMem;
		}
		return used / (1024f * 1024f);
	}
}
