/*
 * Stand-in JNI shim for the "ColorConvert" library (ConvertColor's natives): hands the colour
 * conversions on to Debian's libyuv.
 *
 * The RGBA natives crop outWidth x outHeight pixels at (left, top) out of a width x height frame
 * (NV12, or planar I420) into the int[] as ARGB ints (0xAARRGGBB, libyuv's ARGB on a
 * little-endian machine) with outStrideInByte bytes a row, and return 0; a crop or array that
 * does not fit returns -1. They use libyuv's full-range BT.601 matrix (kYuvJPEGConstants): like
 * ConvertColor's Java loop, Y is taken unscaled, so greys come out the same; its colour
 * coefficients differ a little from the loop's. nativeNV21ToNV12 swaps the chroma pairs in place.
 */
#include <jni.h>
#include <stdint.h>
#include <libyuv/convert_argb.h>
#include <libyuv/planar_functions.h>

#define FN(name) Java_com_BriteTor_tommsframework_Native_ConvertColor_##name

static int fits(JNIEnv *env, jbyteArray yuv, jintArray rgba, jint stride, jint left, jint top,
		jint width, jint height, jint outWidth, jint outHeight)
{
	return yuv != NULL && rgba != NULL && width > 0 && height > 0 && left >= 0 && top >= 0
			&& outWidth > 0 && outHeight > 0 && left + outWidth <= width && top + outHeight <= height
			&& (*env)->GetArrayLength(env, yuv) >= width * height + width * height / 2
			&& stride >= outWidth * 4
			&& (jlong)(*env)->GetArrayLength(env, rgba) * 4 >= (jlong)stride * (outHeight - 1) + outWidth * 4;
}

JNIEXPORT jint JNICALL FN(nativeNV12ToRGBA)(JNIEnv *env, jclass cls, jbyteArray yuv, jintArray rgba,
		jint outStrideInByte, jint left, jint top, jint width, jint height, jint outWidth, jint outHeight)
{
	uint8_t *src, *dst;
	int ret;

	if (!fits(env, yuv, rgba, outStrideInByte, left, top, width, height, outWidth, outHeight))
		return -1;
	src = (*env)->GetPrimitiveArrayCritical(env, yuv, NULL);
	dst = (*env)->GetPrimitiveArrayCritical(env, rgba, NULL);
	ret = (src == NULL || dst == NULL) ? -1 : NV12ToARGBMatrix(
			src + top * width + left, width,
			src + width * height + (top / 2) * width + (left / 2) * 2, width,
			dst, outStrideInByte, &kYuvJPEGConstants, outWidth, outHeight);
	if (dst != NULL)
		(*env)->ReleasePrimitiveArrayCritical(env, rgba, dst, 0);
	if (src != NULL)
		(*env)->ReleasePrimitiveArrayCritical(env, yuv, src, JNI_ABORT);
	return ret;
}

JNIEXPORT jint JNICALL FN(nativeI420ToRGBA)(JNIEnv *env, jclass cls, jbyteArray yuv, jintArray rgba,
		jint outStrideInByte, jint left, jint top, jint width, jint height, jint outWidth, jint outHeight)
{
	uint8_t *src, *dst;
	int ret, cw = width / 2, csize = (width / 2) * (height / 2);

	if (!fits(env, yuv, rgba, outStrideInByte, left, top, width, height, outWidth, outHeight))
		return -1;
	src = (*env)->GetPrimitiveArrayCritical(env, yuv, NULL);
	dst = (*env)->GetPrimitiveArrayCritical(env, rgba, NULL);
	ret = (src == NULL || dst == NULL) ? -1 : I420ToARGBMatrix(
			src + top * width + left, width,
			src + width * height + (top / 2) * cw + left / 2, cw,
			src + width * height + csize + (top / 2) * cw + left / 2, cw,
			dst, outStrideInByte, &kYuvJPEGConstants, outWidth, outHeight);
	if (dst != NULL)
		(*env)->ReleasePrimitiveArrayCritical(env, rgba, dst, 0);
	if (src != NULL)
		(*env)->ReleasePrimitiveArrayCritical(env, yuv, src, JNI_ABORT);
	return ret;
}

JNIEXPORT void JNICALL FN(nativeNV21ToNV12)(JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height)
{
	uint8_t *p;

	if (data == NULL || width <= 0 || height <= 0
			|| (*env)->GetArrayLength(env, data) < width * height + (width / 2) * 2 * (height / 2))
		return;
	p = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
	if (p == NULL)
		return;
	SwapUVPlane(p + width * height, width, p + width * height, width, width / 2, height / 2);
	(*env)->ReleasePrimitiveArrayCritical(env, data, p, 0);
}
