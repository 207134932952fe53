/*
 * Part of the stand-in JNI shims (speex.c, opus.c): an encoder's denoise and agc options handed on
 * to libspeexdsp's preprocessor. NULL when neither is asked for.
 */
#include <speex/speex_preprocess.h>

static SpeexPreprocessState *preprocess_init(int frame_size, int sample_rate, int denoise, float agc)
{
	SpeexPreprocessState *pp;
	int on = 1, dn = denoise != 0;

	if (denoise == 0 && agc <= 0)
		return NULL;
	pp = speex_preprocess_state_init(frame_size, sample_rate);
	speex_preprocess_ctl(pp, SPEEX_PREPROCESS_SET_DENOISE, &dn);
	if (agc > 0) {
		speex_preprocess_ctl(pp, SPEEX_PREPROCESS_SET_AGC, &on);
		speex_preprocess_ctl(pp, SPEEX_PREPROCESS_SET_AGC_LEVEL, &agc);
	}
	return pp;
}
