/*
 * Display-size helpers for Android that always report the screen as landscape, with the longer
 * side as width. The first getDisplayFullSize reads the default display metrics and puts the
 * larger side first. The overload that takes a view also reads the navigation and status bar
 * insets from that view. It keeps the first nonzero inset in the static statusBar and
 * navigationBar fields and subtracts both from the width when the metrics are already landscape.
 * These static fields are shared by every call and are never reset, so later calls keep using the
 * values cached first.
 */
package com.BriteTor.tommsframework.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.BriteTor.tommsframework.TLog;

public final class DisplayUtils {
  
  private static String TAG = "DisplayUtils";
  
  public static int statusBar = 0;
  public static int navigationBar = 0;
  
  private DisplayUtils() {}

  
  public static Point getDisplayFullSize(Context context)
  {
	Point point = new Point();
	
	DisplayMetrics dm = new DisplayMetrics();
	((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
    point.x = dm.widthPixels;
    point.y = dm.heightPixels;
    
    TLog.d(TAG, "getDisplayFullSize() width = " + point.x + " height = " + point.y);
    
    // When the two sides are equal, the else branch returns the same values.
    if(point.x>point.y)
    {
    	return new Point(point.x, point.y);
    }
    else
    {
    	return new Point(point.y, point.x);    	
    }
  }


  public static Point getDisplayFullSize(Context context, View view)
  {
	Log.d(TAG, "getDisplayFullSize");
	  
	Point point = new Point();
	DisplayMetrics dm = new DisplayMetrics();
	((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
	
	WindowInsetsCompat compat = ViewCompat.getRootWindowInsets(view);
	point.x = dm.widthPixels;
	point.y = dm.heightPixels;
	
	if (compat != null)
	{
		// An inset is only cached once it is nonzero, so a zero reading is tried again on the next
		// call.
		if (navigationBar == 0) {
			navigationBar = compat.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
		}
		if (statusBar == 0) {
			statusBar = compat.getInsets(WindowInsetsCompat.Type.statusBars()).top;
		}

		// Both bar sizes are subtracted from the width only when the display is already
		// landscape; otherwise the sides are reordered into landscape.
		int width = point.x > point.y ? point.x - navigationBar - statusBar : point.y;
		int height = point.x > point.y ? point.y : point.x;

		Log.d(TAG, "DisplayUtils width = " + width + ", height = " + height + ", navigationBarHeight = " + navigationBar + ", statusBarHeight = " + statusBar);
		return new Point(width, height);
	}
	else
	{
		int width;
		int height;
		// The view has no insets here, so any bar sizes cached by an earlier call are still
		// subtracted; before any such call they are 0.
		if (point.x > point.y) {
			width = point.x - navigationBar - statusBar;
			height = point.y;
		} else {
			width = point.y;
			height = point.x;
		}

		Log.d(TAG, "DisplayUtils width = " + point.x + " height = " + point.y);
		return new Point(width, height);
	}
  }

  
  public static Rect getDisplayFullSizeRect(Context context)
  {
	Point point = getDisplayFullSize(context);
	
	return new Rect(0, 0, point.x, point.y);
  }

  public static boolean isScreenSoftKey(Context context)
  {
	  ViewConfiguration  mViewConfig = ViewConfiguration.get(context);
	  boolean isHasMenuKey = mViewConfig.hasPermanentMenuKey();
	  
	  boolean isHasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	  // True only when the device reports neither a permanent menu key nor a hardware back key.
	  boolean isScreenSoftKeys = !isHasMenuKey && !isHasBackKey;
	  
	  
	  return isScreenSoftKeys;
  }
  
  
}
