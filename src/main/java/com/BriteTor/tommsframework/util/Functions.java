/*
 * Static helpers for path strings, file operations and image loading. The path helpers split a
 * string at its last '/' or '.' and return "" or the input when that separator is missing. The
 * image loaders first decode only the bounds and pick a reduction, then decode the pixels and fill
 * a RescaledBitmapParam with the source size, the bitmap and the ratio of source width to result
 * width. Both loadRescaledImageFile overloads also pass the result through rotateBitmap with the
 * EXIF orientation. The file helpers catch exceptions and report them through a return value such
 * as false, -1 or null, and most also log through TLog.
 */
package com.BriteTor.tommsframework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.BriteTor.tommsframework.RescaledBitmapParam;
import com.BriteTor.tommsframework.TLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Functions {

	private static final String TAG = "Functions";

	/**
	 * Splits at the last dot anywhere in the string, so "a.b/c" gives "b/c". "photo.jpg" gives
	 * "jpg", and a string with no dot gives "".
	 */
	public static String GetFileExt(String path) {
		int index = path.lastIndexOf('.');
		if (index != -1) {
			return path.substring(index + 1);
		}

		return "";
	}

	/**
	 * Returns the text after the last '/', so "/sd/pics/a.jpg" gives "a.jpg"; with no slash the
	 * whole input comes back.
	 */
	public static String GetFileNameNExt(String path) {
		int index = path.lastIndexOf('/');
		if (index != -1) {
			return path.substring(index + 1);
		}

		return path;
	}

	/**
	 * Counts bytes in UTF-16LE, two per char, so "abc" gives 6; a null string or an encoding
	 * failure is caught and gives 0.
	 */
	public static int GetStrLength(String str) {
		try {
			return str.getBytes("UTF-16LE").length;
		} catch (Exception e) {
			TLog.e("Functions",
					"Functions::GetString() Error : " + e.toString());
		}
		return 0;
	}

	// / <param name="path">FilePath</param>
	// / @return File Name.
	public static String GetOnlyFileName(String path) {

		// Only the last path segment is examined from here on, so dots in folder names are
		// ignored.
		path = GetFileNameNExt(path);
		int index = path.lastIndexOf('.');
		if (index != -1) {
			// A dot at index 0, as in ".nomedia", yields "" rather than the whole name.
			if (index < 1) {
				return "";
			}

			return path.substring(0, index);
		}

		return path;
	}

	/**
	 * Removes the extension but keeps the folders, so "/sd/a.jpg" gives "/sd/a"; no dot, or a dot
	 * at index 0, gives "".
	 */
	public static String GetPathNFileName(String path) {
		int index = path.lastIndexOf(".");
		if (index < 1) {
			return "";
		}

		return path.substring(0, index);
	}

	/**
	 * "/sd/a.jpg" gives "/sd"; a path with no slash or only a leading slash, such as "/a.jpg",
	 * gives "".
	 */
	public static String GetPath(String path) {
		int index = path.lastIndexOf("/");
		if (index < 1) {
			return "";
		}

		return path.substring(0, index);
	}

	// / <param name="path">File path</param>
	// / @return If file exist, this is main function who get file size.
	public static long GetFileSize(String path) {
		try {
			File file = new File(path);
			// File.length() gives 0 for a missing file, so -1 comes only from an exception such as
			// a null path.
			return file.length();
		} catch (Exception e) {
			TLog.e("Functions", "Functions::GetFileSize[" + path + "] Error : "
					+ e.toString());
		}
		return -1;
	}
	
	/**
	 * Returns the name of the folder that directly holds the file, so "/sd/pics/a.jpg" gives
	 * "pics"; "pics/a.jpg" gives "" because no slash remains after the file name is dropped.
	 */
	public static String GetFirstFolder(String path) {
		int index = path.lastIndexOf('/');
		if (index != -1) {
			path = path.substring(0, index);

			index = path.lastIndexOf('/');
			if (index != -1)
				return path.substring(index + 1);
		}

		return "";
	}
	
	public static RescaledBitmapParam loadRescaledBitmap(Context context, String bitmapPath) throws Exception, OutOfMemoryError {
		RescaledBitmapParam param = new RescaledBitmapParam();
		
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // The bounds-only pass fills outWidth and outHeight without allocating pixels;
        // inPreferredConfig stays set for the real decode below.
        BitmapFactory.decodeFile(bitmapPath, bmpFactoryOptions);
        
        Point screen = DisplayUtils.getDisplayFullSize(context);
        
        int displayHeight = screen.x;
        int displayWidth = screen.y;
        
        // height gets the shorter side, width the longer one
        if(displayHeight >= displayWidth) {
            displayHeight = screen.y;
            displayWidth = screen.x;
        }
        
        param.mnHeight = bmpFactoryOptions.outHeight;
        param.mnWidth = bmpFactoryOptions.outWidth;
        
        int heightRatio;
        int widthRatio;
        
        // Sampling starts when the image exceeds the display on either side. The loop then doubles
        // inSampleSize while both sampled sides still exceed their bounds. Example: 4000x3000 on a
        // 1920x1080 display goes 1, 2, 4 and stops at 4, because the sampled height 750 no longer
        // exceeds 1080.
        if(param.mnHeight > displayHeight || param.mnWidth > displayWidth) {
            
            int inSampleSize = 1;
            
            do {
                heightRatio = param.mnHeight / inSampleSize;
                widthRatio = param.mnWidth / inSampleSize;

                if (heightRatio > displayHeight && widthRatio > displayWidth) {
                    inSampleSize *= 2;
                }
            } while(heightRatio > displayHeight && widthRatio > displayWidth);
            
            bmpFactoryOptions.inSampleSize = inSampleSize;
        } else {
        	bmpFactoryOptions.inSampleSize = 1;
        }

        if (bmpFactoryOptions.inSampleSize > 1) {
        	
        	TLog.d(TAG, "oadRescaledBitmap() outWidth: " + param.mnWidth + " outHeight: " + param.mnHeight);
        	TLog.d(TAG, "oadRescaledBitmap() displayWidth: " + displayWidth + " displayHeight: " + displayHeight );
        	TLog.d(TAG, "oadRescaledBitmap() inSampleSize: " + bmpFactoryOptions.inSampleSize + " inPreferredConfig: " + bmpFactoryOptions.inPreferredConfig );

            bmpFactoryOptions.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, bmpFactoryOptions);

            if (bitmap == null) return null;

            // The copy keeps the decoded size, so the rate below reflects only the sampling: a
            // 4000-wide image at inSampleSize 4 decodes to about 1000 pixels wide, giving
            // dbRescaledRate near 4.0.
            param.mBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

            if (param.mBitmap == null) return null;

            param.dbRescaledRate = (double) param.mnWidth / param.mBitmap.getWidth();

            TLog.d(TAG, "oadRescaledBitmap() dbRescaledRate: " + param.dbRescaledRate);

        } else {

            bmpFactoryOptions.inJustDecodeBounds = false;

            // The image already fits, so it is decoded at full size with a rate of 1; a failed
            // decode returns null.
            Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, bmpFactoryOptions);

            if (bitmap == null) return null;

            param.mBitmap = bitmap;
            param.dbRescaledRate = 1;
        }

		return param;
	}

	public static RescaledBitmapParam loadRescaledImageFile(String bitmapPath) throws Exception, OutOfMemoryError {
		RescaledBitmapParam param = new RescaledBitmapParam();

		//Decode only options
		BitmapFactory.Options boundOptions = new BitmapFactory.Options();
		boundOptions.inJustDecodeBounds = true;
		boundOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(bitmapPath, boundOptions);
		int dataLength = boundOptions.outHeight * boundOptions.outWidth;

		//Set Image sample size
		param.mnHeight = boundOptions.outHeight;
		param.mnWidth = boundOptions.outWidth;

		// 5242880 is divided by the pixel count, and when the result is below 1 it is applied to
		// each side, so the pixel count shrinks by its square. Example: 4000x3000 is 12,000,000
		// pixels, which gives about 0.437, a 1747x1310 bitmap and a rate of 4000/1747, about 2.29.
		float imageScale = (float) 5242880 / dataLength;

		boundOptions.inJustDecodeBounds = false;
		// The pixels are first decoded at full size in ARGB_8888 and only then scaled; if the
		// decode yields null, the method returns null.
		Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, boundOptions);
		if (bitmap == null) return null;
		// A missing orientation tag reads as ORIENTATION_UNDEFINED, which rotateBitmap returns
		// unchanged.
		ExifInterface exif = new ExifInterface(bitmapPath);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		TLog.d(TAG, "loadRescaledImageFile() old orientation = " + orientation);

		if(imageScale < 1.0f) {
			int imageWidth = (int) (boundOptions.outWidth * imageScale);
			int imageHeight = (int) (boundOptions.outHeight * imageScale);
			// Filtering is off, so scaling picks the nearest pixels without smoothing.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);

			param.mBitmap = rotateBitmap(scaledBitmap, orientation);

			if (param.mBitmap == null) return null;

			// The scaled width from before rotation is used, so 90 or 270 degree orientations
			// still divide the original width by the scaled width.
			param.dbRescaledRate = (double) param.mnWidth / imageWidth;
		} else {
			Bitmap rotatedBitmap = rotateBitmap(bitmap, orientation);
			param.mBitmap = rotatedBitmap;
			param.dbRescaledRate = 1;
		}

		TLog.d(TAG, "loadRescaledImageFile() outWidth: " + param.mnWidth + " outHeight: " + param.mnHeight);
		TLog.d(TAG, "loadRescaledImageFile() rescaledWidth: " + param.mBitmap.getWidth() + " rescaledHeight: " + param.mBitmap.getHeight());
		TLog.d(TAG, "loadRescaledImageFile() rescaledRate: " + param.dbRescaledRate + " imageScale = " + imageScale);

		return param;
	}

	/**
	 * Follows the same steps as the path overload, but reads through the content resolver and
	 * decodes as RGB_565 instead of ARGB_8888.
	 */
	public static RescaledBitmapParam loadRescaledImageFile(Context context, Uri imageUri) throws Exception, OutOfMemoryError {
		RescaledBitmapParam param = new RescaledBitmapParam();

		// The descriptor is opened for reading and reused for both decodes and for the EXIF read;
		// it is closed when this method ends.
		ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(imageUri, "r");
		try {
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

			//Decode only options
			BitmapFactory.Options boundOptions = new BitmapFactory.Options();
			boundOptions.inJustDecodeBounds = true;
			boundOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			// A null padding rect is passed because only the bounds and pixels are needed.
			BitmapFactory.decodeFileDescriptor(fileDescriptor, null, boundOptions);
			int dataLength = boundOptions.outHeight * boundOptions.outWidth;

			//Set Image sample size
			param.mnHeight = boundOptions.outHeight;
			param.mnWidth = boundOptions.outWidth;

			float imageScale = (float) 5242880 / dataLength;

			boundOptions.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, boundOptions);
			if (bitmap == null) return null;
			ExifInterface exif = new ExifInterface(fileDescriptor);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Log.d(TAG, "loadRescaledImageFile() old orientation = " + orientation);

			if(imageScale < 1.0f) {
				int imageWidth = (int) (boundOptions.outWidth * imageScale);
				int imageHeight = (int) (boundOptions.outHeight * imageScale);
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);

				param.mBitmap = rotateBitmap(scaledBitmap, orientation);

				if (param.mBitmap == null) return null;

				param.dbRescaledRate = (double) param.mnWidth / imageWidth;
			} else {
				Bitmap rotatedBitmap = rotateBitmap(bitmap, orientation);
				param.mBitmap = rotatedBitmap;
				param.dbRescaledRate = 1;
			}

			Log.d(TAG, "loadRescaledImageFile() outWidth: " + param.mnWidth + " outHeight: " + param.mnHeight);
			Log.d(TAG, "loadRescaledImageFile() rescaledWidth: " + param.mBitmap.getWidth() + " rescaledHeight: " + param.mBitmap.getHeight());
			Log.d(TAG, "loadRescaledImageFile() rescaledRate: " + param.dbRescaledRate + " imageScale = " + imageScale);

			return param;
		} finally {
			// Runs on every exit, including the early null returns and thrown exceptions.
			parcelFileDescriptor.close();
		}
	}

	/**
	 * Maps each EXIF orientation to a matrix; NORMAL, UNDEFINED and unknown values return source
	 * as is. When a new bitmap is made, source is recycled, so callers must use only the returned
	 * bitmap. If createBitmap throws, source is returned intact.
	 */
	public static Bitmap rotateBitmap(Bitmap source, int orientation) {
		Matrix matrix = new Matrix();

		switch(orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				return source;
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.setRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.setRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				// -90 degrees is the same turn as 270 degrees clockwise.
				matrix.setRotate(-90);
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.setScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				// A 180-degree turn followed by a horizontal mirror gives a vertical flip.
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				// A 90-degree turn followed by a horizontal mirror reflects the image across its
				// diagonal.
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_UNDEFINED:
			default:
				return source;
		}

		try {
			Bitmap bmRotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
			source.recycle();
			return bmRotated;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return source;
	}

	// / <param name="path">File path</param>
	// 삭제하기 
	public static void DeleteFile(String path) {
		try {
			File file = new File(path);
			file.delete();
		} catch (Exception e) {
			TLog.e("Functions", "Functions::DeleteFile[" + path + "] Error : "
					+ e.toString());
		}
	}
	
	// 폴더 삭제하기.. 
	public static void deleteFolder(String path) {
		try {
			File dir = new File(path);
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isDirectory()) {
						deleteFolder(f.getAbsolutePath());
					} else {
						f.delete();
					}
				}
				dir.delete();
			}
		} catch (Exception e) {
			TLog.e("Functions", "Functions::deleteFolder[" + path + "] Error : "
					+ e.toString(), e);
		}
	}

	// / <param name="path">File path</param>
	public static boolean MakeFolder(String path) {
		try {
			File file = new File(path);

			// if folder is already exist, doesn't make.
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			TLog.e("Functions", "Functions::MakeFolder[" + path + "] Error : "
					+ e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Copies 1024 bytes per read into outFileName, replacing any existing file. Success is judged
	 * by the source and target having equal sizes after the streams are closed.
	 */
	public static boolean CopyFile(String inFileName, String outFileName) {
		try {
			FileInputStream fileInput = new FileInputStream(inFileName);
			FileOutputStream fileOutput = new FileOutputStream(outFileName);

			BufferedInputStream bufferedInput = new BufferedInputStream(
					fileInput);
			BufferedOutputStream bufferedOut = new BufferedOutputStream(
					fileOutput);
			byte[] bBuffer = new byte[1024];
			int readCount;

			while ((readCount = bufferedInput.read(bBuffer, 0, bBuffer.length)) != -1) {
				bufferedOut.write(bBuffer, 0, readCount);
			}

			// The buffered output is closed first so its remaining bytes reach the file before the
			// sizes are compared.
			bufferedOut.close();
			bufferedInput.close();
			fileOutput.close();
			fileInput.close();

			return GetFileSize(inFileName) == GetFileSize(outFileName);
		} catch (Exception e) {
			TLog.e("Functions", "Functions::MakeFolder[" + outFileName
					+ "] Error : " + e.toString());
			return false;
		}
	}

	/**
	 * Returns renameTo's result, which is false when the rename fails (for example across file
	 * systems) as well as when it throws.
	 */
	public static boolean moveFile(String inFileName, String outFileName) {
		try {
			File temp = new File(inFileName);
			return temp.renameTo(new File(outFileName));
		} catch (Exception e) {
			TLog.e("Functions", "Functions::moveFile[" + inFileName + " -> "
					+ outFileName + "] Error.", e);
		}
		return false;
	}
	
	/**
	 * Returns false only on an exception; the boolean from compress() is not checked.
	 */
	public static boolean SaveBitmap(Bitmap bitmap, String filePath) {
		try {
			FileOutputStream fOut = new FileOutputStream(filePath);
			// PNG is lossless, so the quality value has no effect; the stream is closed after writing.
			bitmap.compress(Bitmap.CompressFormat.PNG, 95, fOut);
			fOut.close();
		} catch (Exception e) {
			return false;
		}		
		
		return true;
	}
	
	/**
	 * The quality value has no effect for PNG. Callers read the bytes with toByteArray(), and an
	 * exception gives null.
	 */
	public static ByteArrayOutputStream bitmapToPNGByteArray(Bitmap bitmap) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();			
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return out;
		} catch (Exception e) {
			return null;
		}		
	}


}
