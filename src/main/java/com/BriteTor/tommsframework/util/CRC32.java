package com.BriteTor.tommsframework.util;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * CRC-32 of a file's contents.
 */
public class CRC32 {

	// The 32-bit CRC as an int (same bits as the DWORD the server sends); 0 when the file cannot be read.
	public static int calculateFromFile(String path) {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		byte[] buffer = new byte[8192];
		try (InputStream in = new FileInputStream(path)) {
			int read;
			while ((read = in.read(buffer)) > 0) {
				crc.update(buffer, 0, read);
			}
		} catch (Exception e) {
			return 0;
		}
		return (int) crc.getValue();
	}
}
