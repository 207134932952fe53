/*
 * Stand-in JNI shim for the "Opus" library (TOPUSEncoder / TOPUSDecoder): hands the codec on to
 * Debian's libopus, and the encoder's denoise and agc to libspeexdsp's preprocessor.
 *
 * Handles are jlong pointers; every release accepts 0. encode takes one frame of interleaved
 * samples (320 at 16 kHz mono = 20 ms) and gives one packet, or null on an opus error. decode gives
 * the packet's samples; decode(null) gives one frame of packet-loss concealment, as long as the
 * last packet. "bitsRate" is what CaptureAudio hands in as bits per sample (16): the 16-bit
 * sample format opus_encode takes, so the bitrate is left to libopus.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <opus/opus.h>
#include "preprocess.h"

#define HANDLE(p) ((jlong)(intptr_t)(p))
#define PTR(h) ((void *)(intptr_t)(h))
#define MAX_PACKET 4000

typedef struct {
	OpusEncoder *st;
	SpeexPreprocessState *pp;
	int channels;
	int frame_size;
} OpusEnc;

typedef struct {
	OpusDecoder *st;
	int channels;
	int sample_rate;
} OpusDec;

/* dstSampleRate caps the coded audio bandwidth (8 kHz narrowband ... 48 kHz fullband). */
static int bandwidth_for(int rate)
{
	if (rate <= 8000)
		return OPUS_BANDWIDTH_NARROWBAND;
	if (rate <= 12000)
		return OPUS_BANDWIDTH_MEDIUMBAND;
	if (rate <= 16000)
		return OPUS_BANDWIDTH_WIDEBAND;
	if (rate <= 24000)
		return OPUS_BANDWIDTH_SUPERWIDEBAND;
	return OPUS_BANDWIDTH_FULLBAND;
}

JNIEXPORT jlong JNICALL Java_com_BriteTor_tommsframework_Native_TOPUSEncoder_createEncoder(JNIEnv *env, jobject self,
		jint srcSampleRate, jint dstSampleRate, jint channels, jint bitsRate, jint fec, jfloat agc, jint vbr, jint denoise)
{
	OpusEnc *e;
	int err;

	e = calloc(1, sizeof(*e));
	if (e == NULL)
		return 0;
	e->st = opus_encoder_create(srcSampleRate, channels, OPUS_APPLICATION_VOIP, &err);
	if (err != OPUS_OK) {
		free(e);
		return 0;
	}
	e->channels = channels;
	e->frame_size = srcSampleRate / 50;
	opus_encoder_ctl(e->st, OPUS_SET_MAX_BANDWIDTH(bandwidth_for(dstSampleRate)));
	opus_encoder_ctl(e->st, OPUS_SET_INBAND_FEC(fec != 0));
	opus_encoder_ctl(e->st, OPUS_SET_VBR(vbr != 0));
	if (channels == 1)
		e->pp = preprocess_init(e->frame_size, srcSampleRate, denoise, agc);
	return HANDLE(e);
}

JNIEXPORT void JNICALL Java_com_BriteTor_tommsframework_Native_TOPUSEncoder_releaseEncoder(JNIEnv *env, jobject self, jlong context)
{
	OpusEnc *e = PTR(context);

	if (e == NULL)
		return;
	opus_encoder_destroy(e->st);
	if (e->pp != NULL)
		speex_preprocess_state_destroy(e->pp);
	free(e);
}

JNIEXPORT jbyteArray JNICALL Java_com_BriteTor_tommsframework_Native_TOPUSEncoder_encode(JNIEnv *env, jobject self,
		jlong context, jshortArray samples)
{
	OpusEnc *e = PTR(context);
	unsigned char packet[MAX_PACKET];
	opus_int16 *pcm;
	jbyteArray out;
	int n, len;

	if (e == NULL || samples == NULL)
		return NULL;
	n = (*env)->GetArrayLength(env, samples);
	pcm = malloc(sizeof(opus_int16) * (n > 0 ? n : 1));
	(*env)->GetShortArrayRegion(env, samples, 0, n, pcm);
	/* the preprocessor works on its own frame size: whole frames only */
	if (e->pp != NULL)
		for (int pos = 0; pos + e->frame_size <= n; pos += e->frame_size)
			speex_preprocess_run(e->pp, pcm + pos);
	len = opus_encode(e->st, pcm, n / e->channels, packet, MAX_PACKET);
	free(pcm);
	if (len < 0)
		return NULL;
	out = (*env)->NewByteArray(env, len);
	if (out != NULL)
		(*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *)packet);
	return out;
}

/* plc asks for in-band FEC; concealment itself (decode(null)) is always on. */
JNIEXPORT jlong JNICALL Java_com_BriteTor_tommsframework_Native_TOPUSDecoder_createDecoder(JNIEnv *env, jobject self,
		jint sampleRate, jint channels, jint plc)
{
	OpusDec *d;
	int err;

	d = calloc(1, sizeof(*d));
	if (d == NULL)
		return 0;
	d->st = opus_decoder_create(sampleRate, channels, &err);
	if (err != OPUS_OK) {
		free(d);
		return 0;
	}
	d->channels = channels;
	d->sample_rate = sampleRate;
	return HANDLE(d);
}

JNIEXPORT void JNICALL Java_com_BriteTor_tommsframework_Native_TOPUSDecoder_releaseDecoder(JNIEnv *env, jobject self, jlong context)
{
	OpusDec *d = PTR(context);

	if (d == NULL)
		return;
	opus_decoder_destroy(d->st);
	free(d);
}

JNIEXPORT jshortArray JNICALL Java_com_BriteTor_tommsframework_Native_TOPUSDecoder_decode(JNIEnv *env, jobject self,
		jlong context, jbyteArray data)
{
	OpusDec *d = PTR(context);
	int max = 0, n, samples;
	unsigned char *bytes = NULL;
	opus_int16 *pcm;
	jshortArray out;

	if (d == NULL)
		return NULL;
	if (data == NULL || (*env)->GetArrayLength(env, data) == 0) {
		opus_decoder_ctl(d->st, OPUS_GET_LAST_PACKET_DURATION(&max));
		if (max <= 0)
			max = d->sample_rate / 50;
		n = 0;
	} else {
		max = d->sample_rate * 120 / 1000; /* the longest opus packet */
		n = (*env)->GetArrayLength(env, data);
		bytes = malloc(n > 0 ? n : 1);
		(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)bytes);
	}
	pcm = malloc(sizeof(opus_int16) * max * d->channels);
	samples = opus_decode(d->st, bytes, n, pcm, max, 0);
	free(bytes);
	if (samples < 0) {
		free(pcm);
		return NULL;
	}
	out = (*env)->NewShortArray(env, samples * d->channels);
	if (out != NULL)
		(*env)->SetShortArrayRegion(env, out, 0, samples * d->channels, pcm);
	free(pcm);
	return out;
}
