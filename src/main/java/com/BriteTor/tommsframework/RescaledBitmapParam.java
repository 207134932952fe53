/*
 * Plain holder for a bitmap, its width and height, and a rescale rate.
 */
package com.BriteTor.tommsframework;

import android.graphics.Bitmap;

public class RescaledBitmapParam {
    public Bitmap mBitmap = null;
    public int mnWidth = 0;
    public int mnHeight = 0;
    public double dbRescaledRate = 0.0;
}
