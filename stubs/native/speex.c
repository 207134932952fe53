/*
 * Stand-in JNI shim for the "Speex" library: hands the work on to Debian's libspeex (the Speex
 * codec behind TSpeexEncoder / TSpeexDecoder) and libspeexdsp (the preprocessor for denoise and
 * agc, the JitterBuffer behind TFXAudioJitter, and the echo canceller behind libSpeex).
 *
 * Handles are jlong pointers; every release accepts 0. Speex modes 0/1/2 are narrowband, wideband
 * and ultra-wideband (TSpeexConst), one channel. encode takes whole frames (320 samples in wideband)
 * and gives one packet; decode gives the frames of a packet, and decode(null) one frame of
 * packet-loss concealment.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex.h>
#include <speex/speex_jitter.h>
#include <speex/speex_echo.h>
#include "preprocess.h"

#define HANDLE(p) ((jlong)(intptr_t)(p))
#define PTR(h) ((void *)(intptr_t)(h))

/* ---- TSpeexEncoder ---------------------------------------------------------------------- */

typedef struct {
	void *st;
	SpeexBits bits;
	SpeexPreprocessState *pp;
	int frame_size;
} SpeexEnc;

JNIEXPORT jlong JNICALL Java_com_BriteTor_tommsframework_Native_TSpeexEncoder_createEncoder(JNIEnv *env, jobject self,
		jint srcSampleRate, jint channels, jint speexMode, jfloat agc, jint vbr, jint denoise)
{
	SpeexEnc *e;

	if (channels != 1 || speexMode < 0 || speexMode >= SPEEX_NB_MODES)
		return 0;
	e = calloc(1, sizeof(*e));
	if (e == NULL)
		return 0;
	e->st = speex_encoder_init(speex_lib_get_mode(speexMode));
	speex_encoder_ctl(e->st, SPEEX_GET_FRAME_SIZE, &e->frame_size);
	speex_encoder_ctl(e->st, SPEEX_SET_SAMPLING_RATE, &srcSampleRate);
	speex_encoder_ctl(e->st, SPEEX_SET_VBR, &vbr);
	speex_bits_init(&e->bits);
	e->pp = preprocess_init(e->frame_size, srcSampleRate, denoise, agc);
	return HANDLE(e);
}

JNIEXPORT void JNICALL Java_com_BriteTor_tommsframework_Native_TSpeexEncoder_releasEncoder(JNIEnv *env, jobject self, jlong context)
{
	SpeexEnc *e = PTR(context);

	if (e == NULL)
		return;
	speex_encoder_destroy(e->st);
	speex_bits_destroy(&e->bits);
	if (e->pp != NULL)
		speex_preprocess_state_destroy(e->pp);
	free(e);
}

/* Encodes every frame of samples (a short last frame is padded with silence) into one packet. */
JNIEXPORT jbyteArray JNICALL Java_com_BriteTor_tommsframework_Native_TSpeexEncoder_encode(JNIEnv *env, jobject self,
		jlong context, jshortArray samples)
{
	SpeexEnc *e = PTR(context);
	spx_int16_t *frame;
	jbyteArray out;
	char *bytes;
	int n, nbytes;

	if (e == NULL || samples == NULL)
		return NULL;
	n = (*env)->GetArrayLength(env, samples);
	frame = malloc(sizeof(spx_int16_t) * e->frame_size);
	speex_bits_reset(&e->bits);
	for (int pos = 0; pos < n; pos += e->frame_size) {
		int cnt = n - pos < e->frame_size ? n - pos : e->frame_size;
		memset(frame, 0, sizeof(spx_int16_t) * e->frame_size);
		(*env)->GetShortArrayRegion(env, samples, pos, cnt, frame);
		if (e->pp != NULL)
			speex_preprocess_run(e->pp, frame);
		speex_encode_int(e->st, frame, &e->bits);
	}
	free(frame);
	nbytes = speex_bits_nbytes(&e->bits);
	bytes = malloc(nbytes);
	nbytes = speex_bits_write(&e->bits, bytes, nbytes);
	out = (*env)->NewByteArray(env, nbytes);
	if (out != NULL)
		(*env)->SetByteArrayRegion(env, out, 0, nbytes, (jbyte *)bytes);
	free(bytes);
	return out;
}

/* ---- TSpeexDecoder ---------------------------------------------------------------------- */

typedef struct {
	void *st;
	SpeexBits bits;
	int frame_size;
} SpeexDec;

JNIEXPORT jlong JNICALL Java_com_BriteTor_tommsframework_Native_TSpeexDecoder_createDecoder(JNIEnv *env, jobject self,
		jint sampleRate, jint channels, jint speexMode)
{
	SpeexDec *d;

	if (channels != 1 || speexMode < 0 || speexMode >= SPEEX_NB_MODES)
		return 0;
	d = calloc(1, sizeof(*d));
	if (d == NULL)
		return 0;
	d->st = speex_decoder_init(speex_lib_get_mode(speexMode));
	speex_decoder_ctl(d->st, SPEEX_GET_FRAME_SIZE, &d->frame_size);
	speex_decoder_ctl(d->st, SPEEX_SET_SAMPLING_RATE, &sampleRate);
	speex_bits_init(&d->bits);
	return HANDLE(d);
}

JNIEXPORT void JNICALL Java_com_BriteTor_tommsframework_Native_TSpeexDecoder_releaseDecoder(JNIEnv *env, jobject self, jlong context)
{
	SpeexDec *d = PTR(context);

	if (d == NULL)
		return;
	speex_decoder_destroy(d->st);
	speex_bits_destroy(&d->bits);
	free(d);
}

JNIEXPORT jshortArray JNICALL Java_com_BriteTor_tommsframework_Native_TSpeexDecoder_decode(JNIEnv *env, jobject self,
		jlong context, jbyteArray data)
{
	SpeexDec *d = PTR(context);
	spx_int16_t *pcm;
	jshortArray out;
	int frames = 0, max;

	if (d == NULL)
		return NULL;
	if (data == NULL) {
		/* packet-loss concealment: one frame */
		pcm = malloc(sizeof(spx_int16_t) * d->frame_size);
		speex_decode_int(d->st, NULL, pcm);
		frames = 1;
	} else {
		int n = (*env)->GetArrayLength(env, data);
		char *bytes = malloc(n > 0 ? n : 1);
		(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)bytes);
		speex_bits_read_from(&d->bits, bytes, n);
		free(bytes);
		/* a frame takes at least 5 bits, which bounds the frames in the packet */
		max = n * 8 / 5 + 1;
		pcm = malloc(sizeof(spx_int16_t) * d->frame_size * max);
		while (frames < max && speex_bits_remaining(&d->bits) >= 5
				&& speex_decode_int(d->st, &d->bits, pcm + frames * d->frame_size) == 0)
			frames++;
		if (frames == 0) {
			free(pcm);
			return NULL;
		}
	}
	out = (*env)->NewShortArray(env, frames * d->frame_size);
	if (out != NULL)
		(*env)->SetShortArrayRegion(env, out, 0, frames * d->frame_size, pcm);
	free(pcm);
	return out;
}

/* ---- TFXAudioJitter --------------------------------------------------------------------- */
/* put runs on the receiving thread and get/tick/enableGet on the decoding thread: one lock. */

typedef struct {
	JitterBuffer *jb;
	pthread_mutex_t lock;
	int step;
} Jitter;

JNIEXPORT jlong JNICALL Java_com_BriteTor_tommsframework_Native_TFXAudioJitter_createJitter(JNIEnv *env, jobject self, jint clockRate)
{
	Jitter *j = calloc(1, sizeof(*j));

	if (j == NULL)
		return 0;
	j->step = clockRate;
	j->jb = jitter_buffer_init(clockRate);
	pthread_mutex_init(&j->lock, NULL);
	return HANDLE(j);
}

JNIEXPORT void JNICALL Java_com_BriteTor_tommsframework_Native_TFXAudioJitter_releaseJitter(JNIEnv *env, jobject self, jlong context)
{
	Jitter *j = PTR(context);

	if (j == NULL)
		return;
	jitter_buffer_destroy(j->jb);
	pthread_mutex_destroy(&j->lock);
	free(j);
}

/* marker is the time the packet spans, in the units of timestamp. */
JNIEXPORT void JNICALL Java_com_BriteTor_tommsframework_Native_TFXAudioJitter_put(JNIEnv *env, jobject self,
		jlong context, jbyteArray data, jint length, jlong timestamp, jint marker)
{
	Jitter *j = PTR(context);
	JitterBufferPacket p;

	if (j == NULL || data == NULL || length <= 0)
		return;
	if (length > (*env)->GetArrayLength(env, data))
		length = (*env)->GetArrayLength(env, data);
	memset(&p, 0, sizeof(p));
	p.data = malloc(length);
	(*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *)p.data);
	p.len = length;
	p.timestamp = (spx_uint32_t)timestamp;
	p.span = marker;
	pthread_mutex_lock(&j->lock);
	jitter_buffer_put(j->jb, &p); /* copies the data */
	pthread_mutex_unlock(&j->lock);
	free(p.data);
}

/*
 * Fills out's caller-supplied data array (up to out.length bytes) with the next packet and sets
 * out.length, out.timestamp and out.ret. Returns the JITTER_BUFFER_* code: 0 with a packet,
 * 1 for a missing (lost or late) one, 2 when the buffer asks for an inserted frame.
 */
JNIEXPORT jint JNICALL Java_com_BriteTor_tommsframework_Native_TFXAudioJitter_get(JNIEnv *env, jobject self,
		jlong context, jobject out)
{
	Jitter *j = PTR(context);
	jclass cls;
	jfieldID fData, fLength, fTimestamp, fRet;
	jbyteArray data;
	JitterBufferPacket p;
	spx_int32_t start = 0;
	int cap, ret;

	if (j == NULL || out == NULL)
		return JITTER_BUFFER_BAD_ARGUMENT;
	cls = (*env)->GetObjectClass(env, out);
	fData = (*env)->GetFieldID(env, cls, "data", "[B");
	fLength = (*env)->GetFieldID(env, cls, "length", "I");
	fTimestamp = (*env)->GetFieldID(env, cls, "timestamp", "J");
	fRet = (*env)->GetFieldID(env, cls, "ret", "I");
	data = (*env)->GetObjectField(env, out, fData);
	if (data == NULL)
		return JITTER_BUFFER_BAD_ARGUMENT;
	cap = (*env)->GetIntField(env, out, fLength);
	if (cap > (*env)->GetArrayLength(env, data) || cap < 0)
		cap = (*env)->GetArrayLength(env, data);

	memset(&p, 0, sizeof(p));
	p.data = malloc(cap > 0 ? cap : 1);
	p.len = cap;
	pthread_mutex_lock(&j->lock);
	ret = jitter_buffer_get(j->jb, &p, j->step, &start);
	pthread_mutex_unlock(&j->lock);
	if (ret != JITTER_BUFFER_OK)
		p.len = 0;
	if (p.len > 0)
		(*env)->SetByteArrayRegion(env, data, 0, p.len, (jbyte *)p.data);
	free(p.data);

	(*env)->SetIntField(env, out, fLength, (jint)p.len);
	(*env)->SetLongField(env, out, fTimestamp, (jlong)p.timestamp);
	(*env)->SetIntField(env, out, fRet, ret);
	return ret;
}

/* Nonzero while a packet at or after the play position is buffered. */
JNIEXPORT jint JNICALL Java_com_BriteTor_tommsframework_Native_TFXAudioJitter_enableGet(JNIEnv *env, jobject self, jlong context)
{
	Jitter *j = PTR(context);
	int count = 0;

	if (j == NULL)
		return 0;
	pthread_mutex_lock(&j->lock);
	jitter_buffer_ctl(j->jb, JITTER_BUFFER_GET_AVAILABLE_COUNT, &count);
	pthread_mutex_unlock(&j->lock);
	return count;
}

JNIEXPORT void JNICALL Java_com_BriteTor_tommsframework_Native_TFXAudioJitter_tick(JNIEnv *env, jobject self, jlong context)
{
	Jitter *j = PTR(context);

	if (j == NULL)
		return;
	pthread_mutex_lock(&j->lock);
	jitter_buffer_tick(j->jb);
	pthread_mutex_unlock(&j->lock);
}

JNIEXPORT void JNICALL Java_com_BriteTor_tommsframework_Native_TFXAudioJitter_updateDelay(JNIEnv *env, jobject self, jlong context)
{
	Jitter *j = PTR(context);

	if (j == NULL)
		return;
	pthread_mutex_lock(&j->lock);
	jitter_buffer_update_delay(j->jb, NULL, NULL);
	pthread_mutex_unlock(&j->lock);
}

/* ---- libSpeex: echo canceller (one per process, as the Java class keeps no handle) ------- */

static SpeexEchoState *aec_echo;
static SpeexPreprocessState *aec_pp;
static int aec_frame;
static pthread_mutex_t aec_lock = PTHREAD_MUTEX_INITIALIZER;

static void aec_close(void)
{
	if (aec_pp != NULL)
		speex_preprocess_state_destroy(aec_pp);
	if (aec_echo != NULL)
		speex_echo_state_destroy(aec_echo);
	aec_pp = NULL;
	aec_echo = NULL;
}

JNIEXPORT void JNICALL Java_com_BriteTor_tommsframework_Native_libSpeex_JNISpeexAECInit(JNIEnv *env, jobject self,
		jint frame_size, jint sampling_rate, jint filter_length)
{
	pthread_mutex_lock(&aec_lock);
	aec_close();
	aec_frame = frame_size;
	aec_echo = speex_echo_state_init(frame_size, filter_length);
	speex_echo_ctl(aec_echo, SPEEX_ECHO_SET_SAMPLING_RATE, &sampling_rate);
	aec_pp = speex_preprocess_state_init(frame_size, sampling_rate);
	speex_preprocess_ctl(aec_pp, SPEEX_PREPROCESS_SET_ECHO_STATE, aec_echo);
	pthread_mutex_unlock(&aec_lock);
}

/* input: the captured frame, echo: the frame played at the same time; frame_size samples each. */
JNIEXPORT jshortArray JNICALL Java_com_BriteTor_tommsframework_Native_libSpeex_JNISpeexAECCapture(JNIEnv *env, jobject self,
		jshortArray input, jshortArray echo)
{
	jshortArray out = NULL;
	spx_int16_t *rec, *play, *res;

	pthread_mutex_lock(&aec_lock);
	if (aec_echo == NULL || input == NULL || echo == NULL
			|| (*env)->GetArrayLength(env, input) < aec_frame || (*env)->GetArrayLength(env, echo) < aec_frame) {
		pthread_mutex_unlock(&aec_lock);
		return NULL;
	}
	rec = malloc(sizeof(spx_int16_t) * aec_frame * 3);
	play = rec + aec_frame;
	res = play + aec_frame;
	(*env)->GetShortArrayRegion(env, input, 0, aec_frame, rec);
	(*env)->GetShortArrayRegion(env, echo, 0, aec_frame, play);
	speex_echo_cancellation(aec_echo, rec, play, res);
	speex_preprocess_run(aec_pp, res);
	out = (*env)->NewShortArray(env, aec_frame);
	if (out != NULL)
		(*env)->SetShortArrayRegion(env, out, 0, aec_frame, res);
	free(rec);
	pthread_mutex_unlock(&aec_lock);
	return out;
}

JNIEXPORT void JNICALL Java_com_BriteTor_tommsframework_Native_libSpeex_JNISpeexAECClose(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&aec_lock);
	aec_close();
	pthread_mutex_unlock(&aec_lock);
}
