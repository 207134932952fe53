/*
 * Stand-in for the USB camera library's Size (a preview size a USB camera offers). No USB camera
 * is attached here, so none is ever made.
 */
package com.BriteTor.tommsframework.UVCCamera;

public class Size {
	public int width;
	public int height;
}
