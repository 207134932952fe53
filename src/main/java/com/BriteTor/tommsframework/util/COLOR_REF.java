/*
 * Converts between Android color ints and a packed color value that keeps red in the low byte,
 * green in the next byte and blue in the byte above, as 0x00BBGGRR. The two methods are inverses
 * for the RGB channels, and alpha is not carried in either direction.
 */
package com.BriteTor.tommsframework.util;

import android.graphics.Color;

public class COLOR_REF 
{
	public static int ToAndroidColor(long referenceColorValue)
	{
		int red = (int)(referenceColorValue & 0xFF);				
		int green = (int)((referenceColorValue >> 8) & 0xFF);				
		int blue = (int)((referenceColorValue >> 16) & 0xFF);
		// Color.rgb gives a fully opaque color, whatever bits sit above the blue byte.
		return Color.rgb(red, green, blue);
	}	

	public static int FromAndroidColor(int androidColor)
	{
		int red = Color.red(androidColor);
		red &= 0xFF;
		
		int green = Color.green(androidColor);
		green &= 0xFF;		
		green = green << 8;
		
		int blue = Color.blue(androidColor);
		blue &= 0xFF;				
		blue = blue << 16;
		
		// Adding works like OR here because the three fields do not overlap; red 0x12, green 0x34
		// and blue 0x56 give 0x563412.
		int referenceColor = red + green + blue;
		
		return referenceColor;
	}		
}
