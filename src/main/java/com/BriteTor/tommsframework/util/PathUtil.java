package com.BriteTor.tommsframework.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

/**
 * File paths and names behind content URIs.
 */
public class PathUtil {

	// File path of a MediaStore image (gallery pick); MediaStore's DATA column is only usable before Android Q.
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
		// The resolver's query may return null, for example when no provider answers the URI; the
		// path then stays null.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Throws IllegalArgumentException when the provider has no DATA column.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	// The name the provider shows for the URI; its last path segment when the provider has none.
	public static String getDisplayName(Context context, Uri uri) {
		String name = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
			}
			cursor.close();
		}
		// Also covers a row whose name is null, not only a missing cursor or row.
		if (name == null) {
			name = uri.getLastPathSegment();
		}
		return name;
	}
}
