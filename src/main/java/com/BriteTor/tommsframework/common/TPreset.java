/*
 * Holds fixed audio, codec, silence-detection and content-layout settings as static constants,
 * plus a few static switches shared across the process. The OPUS switch starts false and changes
 * only when loadPreset reads the app's boolean resource, so callers must run loadPreset with a
 * Context before useOPUS() can report true.
 */
package com.BriteTor.tommsframework.common;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;

import com.BriteTor.tommsframework.R;

public class TPreset {
    private static final String TAG = "TPreset";

    public    static final boolean ENABLE_CAPTURE_AUDIO_DUMP      = false;

    private   static boolean      useOPUS_ = false;

    /**
     * AudioManager.STREAM_VOICE_CALL is the platform's voice-call stream.
     */
    public    static final int    STREAM_TYPE = AudioManager.STREAM_VOICE_CALL;

    public    static final int    SILENT_AUDIO_DECISION_COUNT = 6;
    public    static final int    SILENT_AUDIO_DECISION_MIN_VALUE = 50;
    /**
     * Derived from the decision count, so it is 6 + 2 = 8 and follows any change to
     * SILENT_AUDIO_DECISION_COUNT.
     */
    public    static final int    SILENT_AUDIO_CONTINUE_COUNT = SILENT_AUDIO_DECISION_COUNT + 2;
    public    static final int    SILENT_AUDIO_KEEP_COUNT = 3;

    public    static final int    TF_AUDIO_CHANNEL            = 1;
    public    static final int    TF_AUDIO_SAMPLETIME         = 20;
    public    static final int    TF_AUDIO_SAMPLEPERSEC       = 16000;
    public    static final int    TF_AUDIO_BITPERSAMPLE       = 16;
    /**
     * 320 is 16000 × 20 / 1000, from the sample rate and sample time above.
     */
    public    static final int    TF_AUDIO_BLOCK_LENGTH       = 320;

    public    static final int    USE_SPEEX_NB                = 1;
    public    static final int    USE_SPEEX_WB                = 2;
    public    static final int    USE_SPEEX_UWB               = 3;

    /**
     * Selects the wideband value, 2, from the three USE_SPEEX constants.
     */
    public    static final int    TF_SPEEX_MODE               = USE_SPEEX_WB;
    public    static final int    TF_SPEEX_SAMPLEPERSEC       = 16000;

    public    static final int    AUDIOPLAY_SAMPLERATE_16K            = 16000;
    public    static final int    AUDIO_CHANNELS                      = 1;

    private static boolean isEnable2DSegmentation = false;

    public static boolean useOPUS() { return useOPUS_; }
    public static boolean isEnable2DSegmentation() { return isEnable2DSegmentation; }
    /**
     * Both accessors read the same field, and nothing in this class changes it from false.
     */
    public static boolean use2DSegmentation() { return isEnable2DSegmentation;}
    public static String psysegAccessToken() { return "YOUR_PSYSEG_ACCESS_TOKEN"; }
    public static String psysegAccessKey() { return "YOUR_PSYSEG_ACCESS_KEY"; }

    /** Reads a boolean resource, falling back to defValue if it is missing */
    private static boolean getBoolean(Resources resources, int resId, boolean defValue) {
        boolean retVal = defValue;
        try {
            // Only Resources.NotFoundException is caught, so any other exception still reaches the
            // caller.
            retVal = resources.getBoolean(resId);
        }
        catch (Resources.NotFoundException e) { }

        return retVal;
    }
    /** Reads an integer resource, falling back to defValue if it is missing */
    private static int getInteger(Resources resources, int resId, int defValue) {
        int retVal = defValue;
        try {
            retVal = resources.getInteger(resId);
        }
        catch (Resources.NotFoundException e) { }

        return retVal;
    }

    public static void loadPreset(Context ctx) {
        Resources res = ctx.getResources();
        // If the resource is absent, the switch is reset to false rather than left at its earlier
        // value.
        useOPUS_ = getBoolean(res, R.bool.use_opus, false);
    }

}
