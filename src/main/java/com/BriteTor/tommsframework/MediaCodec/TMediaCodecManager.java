/*
 * Finds AVC ("video/avc") encoders and decoders through MediaCodecList and stores one chosen
 * encoder and one chosen decoder as TMediaCodecInfo values, each paired with a color format. A
 * single shared instance is created lazily through a holder class. Its constructor picks the
 * decoder at once, but the encoder is picked only when prepareBestEncoder or
 * prepareBestEncoderForUVC is called, so bestEncoderInfo returns null until then. Selection walks
 * codecs in list order and, inside each codec, its reported color formats in order, and takes the
 * first match. Static helpers log codec capabilities and test color formats against a recognized
 * list.
 */
package com.BriteTor.tommsframework.MediaCodec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.BriteTor.tommsframework.MediaCodec.video.encoder.FormatVideoEncoder;
import com.BriteTor.tommsframework.TLog;

import java.util.ArrayList;

/**
 * Configure AVC.Encoder / Decoder 설정 관리
 *
 */
public class TMediaCodecManager {
    /**
     * Tag used for every log line written here.
     */
    private static final String TAG = "TMediaCodecManager";

    /**
     * Color formats accepted by prepareBestEncoderForUVC through isRecognizedViewFormat; the array
     * is protected and not final, so it can be replaced, and a null array is treated as empty.
     */
    protected static int recognizedFormats[] = new int[]{
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
        MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar
    };

    /**
     * MIME type used by the selection methods; showAllMediaCodec and getMediaCodecs take their own
     * MIME parameter, which shadows this constant.
     */
    private static final String MIME = "video/avc";

    /**
     * The holder class is initialized on the first call, so the constructor and its decoder search
     * run once, on whichever thread calls first.
     */
    public static TMediaCodecManager getInstance() {
        return TMediaCodecManagerHolder.instance;
    }

    /**
     * Logs every codec of the requested kind whose type equals MIME, one line per profile-level
     * and color-format pair; e.g. 3 profile levels and 4 color formats give 12 lines for that
     * codec. Any exception is printed and the closing log lines still run.
     */
    public static void showAllMediaCodec(String MIME, boolean isEncoder) {
        TLog.d(TAG, "Start MediaCodec [MIME : " + MIME + " encoder : " + (isEncoder ? "yes" : "no"));
        TLog.d(TAG, "============================================================");
        try {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

                // Skips decoders when encoders were requested, and encoders when decoders were
                // requested.
                if (!((isEncoder == codecInfo.isEncoder()))) continue;

                String[] types = codecInfo.getSupportedTypes();

                for (int j = 0; j < types.length; j++) {
                    // Exact, case-sensitive comparison, unlike the equalsIgnoreCase checks used in
                    // encoder selection.
                    if (0 != types[j].compareTo(MIME)) continue;

                    MediaCodecInfo.CodecCapabilities c = codecInfo.getCapabilitiesForType(types[j]);

                    MediaCodecInfo.CodecProfileLevel[] profileLevels = c.profileLevels;

                    for (int k = 0; k < profileLevels.length; k++) {
                        for (int l = 0; l < c.colorFormats.length; l++) {
                            TLog.d(TAG, "  - Codec: Found " + codecInfo.getName() + " // " + types[j] + " // profile: " + profileLevels[k].profile + " // level:" + profileLevels[k].level + " // colorFormat : " + CodecCapabilitiesReader.colorFormatToString(c.colorFormats[l]));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TLog.d(TAG, "============================================================");
        TLog.d(TAG, "Finish MediaCodec");
    }

    /**
     * Set by prepareBestEncoder or prepareBestEncoderForUVC; null until one of them succeeds, and
     * a call that finds nothing leaves the previous value.
     */
    private TMediaCodecInfo bestEncoderInfo_;
    /**
     * Set only by the constructor; stays null if no baseline AVC decoder reports one of the listed
     * YUV420 formats.
     */
    private TMediaCodecInfo bestDecoderInfo_;

    /**
     * Only the decoder is chosen here; the encoder needs an explicit prepare call.
     */
    private TMediaCodecManager() {
        prepareBestDecoder();
    }

    /**
     * True if any of the codec's color formats is one of six YUV420 planar or semi-planar layouts;
     * false for an empty list or if reading the list throws.
     */
    private boolean hasSupportedColorFormat(MediaCodecInfo.CodecCapabilities capabilities) {
        try {
            for (int i = 0; i < capabilities.colorFormats.length; i++) {
                if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
                    return true;
                else if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
                    return true;
                else if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                    return true;
                else if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)
                    return true;
                else if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)
                    return true;
                else if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar)
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Collects codecs of the given kind whose type equals MIME exactly and that list the given
     * profile and at least one format accepted by hasSupportedColorFormat. Codecs keep
     * MediaCodecList order, and an exception ends the scan and returns what was collected so far.
     */
    public ArrayList<MediaCodecInfo> getMediaCodecs(String MIME, int profile, boolean is_encoder) {
        ArrayList<MediaCodecInfo> mediaCodecs = new ArrayList<>();

        try {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

                if (!((is_encoder == codecInfo.isEncoder())))
                    continue;

                String[] types = codecInfo.getSupportedTypes();

                for (int j = 0; j < types.length; j++) {
                    if (0 != types[j].compareTo(MIME))
                        continue;

                    MediaCodecInfo.CodecCapabilities c = codecInfo.getCapabilitiesForType(types[j]);

                    MediaCodecInfo.CodecProfileLevel[] profileLevels = c.profileLevels;

                    for (int k = 0; k < profileLevels.length; k++) {
                        // Only the first entry with this profile is tested; the break stops a
                        // codec that lists the profile at several levels from being added more
                        // than once for the same type.
                        if (profile == profileLevels[k].profile) {

                            if (hasSupportedColorFormat(c))
                                mediaCodecs.add(codecInfo);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaCodecs;
    }

    /**
     * Picks the first encoder that supports MIME (ignoring case) and reports a format from
     * recognizedFormats, then stores it with the fixed values 9 and 3 and stops. If none
     * qualifies, bestEncoderInfo_ keeps its previous value.
     */
    public void prepareBestEncoderForUVC() {

        int numCodecs = MediaCodecList.getCodecCount();

        for(int index = 0; index < numCodecs; index++) {

            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(index);
            if(codecInfo.isEncoder() == false) continue;

            String[] types = codecInfo.getSupportedTypes();
            for(int typeIdx = 0; typeIdx < types.length; typeIdx++) {
                if(types[typeIdx].equalsIgnoreCase(MIME)) {
                    TLog.i(TAG, "codec:" + codecInfo.getName() + ",MIME=" + types[typeIdx]);
                    int colorFormat = selectColorFormat(codecInfo, MIME);
                    // selectColorFormat returns 0 when nothing matched, so a positive value means
                    // a format was found.
                    if(colorFormat > 0) {
                        bestEncoderInfo_ = new TMediaCodecInfo(codecInfo, MIME, colorFormat, 9, 3);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the first entry in the codec's color format list that is in recognizedFormats, or 0
     * if there is none; the loop condition stops as soon as colorFormat is nonzero. E.g. the list
     * [YUV420Planar, YUV420SemiPlanar] yields YUV420SemiPlanar, because planar is not recognized.
     */
    protected final static int selectColorFormat(MediaCodecInfo codecInfo,
                                                 String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo
                .getCapabilitiesForType(mimeType);
        int colorFormat = 0;
        for (int i = 0; i < capabilities.colorFormats.length && colorFormat == 0; i++) {
            int format = capabilities.colorFormats[i];
            if (isRecognizedViewFormat(format)) {
                colorFormat = format;
            }
        }
        if (colorFormat == 0) {
            TLog.e(TAG, "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
        }
        return colorFormat;
    }

    /**
     * Linear search of recognizedFormats that logs each match.
     */
    private static final boolean isRecognizedViewFormat(int colorFormat) {
        int numFormats = recognizedFormats != null ? recognizedFormats.length : 0;
        for (int i = 0; i < numFormats; i++) {
            if (recognizedFormats[i] == colorFormat) {
                TLog.i(TAG, "isRecognizedViewFormat:colorFormat=" + colorFormat);
                return true;
            }
        }
        return false;
    }

    /**
     * Starts as YUV420Dynamical; after the first prepareBestEncoder call that reaches the dynamic
     * choice, the field holds that result, and later calls use it without choosing again.
     */
    private FormatVideoEncoder formatVideoEncoder = FormatVideoEncoder.YUV420Dynamical;


    public TMediaCodecInfo bestEncoderInfo() {
        return bestEncoderInfo_;
    }

    /**
     * Picks an encoder through chooseVideoEncoderAPI21 and then a color format, and builds
     * bestEncoderInfo_ with the value 1 for planar layouts or 3 for semi-planar ones, plus the
     * format itself.
     */
    public void prepareBestEncoder() {
        // chooseVideoEncoderAPI21 returns null when no encoder qualifies, and then no encoder is
        // prepared and bestEncoderInfo() keeps its previous value.
        MediaCodecInfo codecInfo = chooseVideoEncoderAPI21(MIME);
        if (codecInfo == null) {
            TLog.e(TAG, "Best encoder prepare fail.");
            return;
        }

        if (formatVideoEncoder == FormatVideoEncoder.YUV420Dynamical) {
            formatVideoEncoder = chooseColorDynamically(codecInfo);
            if (formatVideoEncoder == null) {
                TLog.e(TAG, "YUV420 dynamical choose failed");
                return;
            }
        }

        // Any value other than the four listed layouts falls to default and leaves
        // bestEncoderInfo_ unchanged.
        switch (formatVideoEncoder)
        {
            case YUV420PLANAR:
                bestEncoderInfo_ = new TMediaCodecInfo(codecInfo, MIME, formatVideoEncoder.getFormatCodec(), 1, FormatVideoEncoder.YUV420PLANAR);
                break;
            case YUV420PACKEDPLANAR:
                bestEncoderInfo_ = new TMediaCodecInfo(codecInfo, MIME, formatVideoEncoder.getFormatCodec(), 1, FormatVideoEncoder.YUV420PACKEDPLANAR);
                break;
            case YUV420SEMIPLANAR:
                bestEncoderInfo_ = new TMediaCodecInfo(codecInfo, MIME, formatVideoEncoder.getFormatCodec(), 3, FormatVideoEncoder.YUV420SEMIPLANAR);
                break;
            case YUV420PACKEDSEMIPLANAR:
                bestEncoderInfo_ = new TMediaCodecInfo(codecInfo, MIME, formatVideoEncoder.getFormatCodec(), 3, FormatVideoEncoder.YUV420PACKEDSEMIPLANAR);
                break;
            default:
                break;
        }
    }

    public TMediaCodecInfo bestDecoderInfo() {
        return bestDecoderInfo_;
    }

    /**
     * Searches baseline-profile AVC decoders in list order and takes the first codec and format
     * pair matching one of six YUV420 layouts, scanning each codec's formats in its own order. If
     * nothing matches or an exception occurs, bestDecoderInfo_ stays null.
     */
    private void prepareBestDecoder() {
        ArrayList<MediaCodecInfo> decoders = getMediaCodecs(MIME, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline, false);

        if(decoders.size() == 0) {
            TLog.w(TAG, "Best decoder prepare fail.");
            return;
        }

        try {
            for (MediaCodecInfo codec : decoders) {
                MediaCodecInfo.CodecCapabilities capabilities = codec.getCapabilitiesForType(MIME);

                for (int i = 0; i < capabilities.colorFormats.length; i++) {
                    if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                        bestDecoderInfo_ = new TMediaCodecInfo(codec, MIME, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                        return;
                    } else if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                        // One decoder, matched by name ignoring case, is never chosen with
                        // YUV420SemiPlanar; the scan moves on to its next format, so it can still
                        // be chosen with another layout.
                        if (!codec.getName().equalsIgnoreCase("OMX.Intel.VideoDecoder.AVC")) {
                            bestDecoderInfo_ = new TMediaCodecInfo(codec, MIME, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                            return;
                        }
                    } else if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
                        bestDecoderInfo_ = new TMediaCodecInfo(codec, MIME, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar);
                        return;
                    } else if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
                        bestDecoderInfo_ = new TMediaCodecInfo(codec, MIME, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar);
                        return;
                    } else if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) {
                        bestDecoderInfo_ = new TMediaCodecInfo(codec, MIME, MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar);
                        return;
                    } else if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar) {
                        bestDecoderInfo_ = new TMediaCodecInfo(codec, MIME, MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the MediaCodecList(ALL_CODECS) instance API rather than the static getCodecCount and
     * getCodecInfoAt calls used elsewhere. Returns the first encoder, other than one excluded by
     * name, that supports mimeType and reports planar, semi-planar or packed planar YUV420.
     */
    private MediaCodecInfo chooseVideoEncoderAPI21(String mimeType) {
        MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        for(MediaCodecInfo codecInfo : codecInfos) {
            if(!codecInfo.isEncoder()) continue;
            if(codecInfo.getName().equalsIgnoreCase("OMX.google.h264.encoder")) continue;

            String[] types = codecInfo.getSupportedTypes();
            for(String type : types) {
                if(type.equalsIgnoreCase(mimeType)) {
                    TLog.i(TAG, String.format("videoEncoder %s type supported: %s", codecInfo.getName(), type));
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
                    // Each reported color format is logged until the first accepted one.
                    for(int color : capabilities.colorFormats) {
                        TLog.i(TAG, "Color supported: " + color);
                        if(color == FormatVideoEncoder.YUV420PLANAR.getFormatCodec()
                                || color == FormatVideoEncoder.YUV420SEMIPLANAR.getFormatCodec()
                                || color == FormatVideoEncoder.YUV420PACKEDPLANAR.getFormatCodec()) {
                            return codecInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs the same test as chooseVideoEncoderAPI21 over the static codec list, without excluding
     * any encoder by name.
     */
    private MediaCodecInfo chooseVideoEncoder(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for(int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if(!codecInfo.isEncoder()) continue;

            String[] types = codecInfo.getSupportedTypes();
            for(String type : types) {
                if(type.equalsIgnoreCase(mimeType)) {
                    TLog.i(TAG, String.format("videoEncoder %s type supported: %s", codecInfo.getName(), type));
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
                    for(int color : capabilities.colorFormats) {
                        TLog.i(TAG, "Color supported: " + color);
                        if(color == FormatVideoEncoder.YUV420PLANAR.getFormatCodec()
                                || color == FormatVideoEncoder.YUV420SEMIPLANAR.getFormatCodec()
                                || color == FormatVideoEncoder.YUV420PACKEDPLANAR.getFormatCodec()) {
                            return codecInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the format for the first color in the codec's list that is planar, semi-planar or
     * packed planar YUV420, so the codec's list order decides and there is no fixed preference;
     * e.g. [SemiPlanar, Planar] gives YUV420SEMIPLANAR. Returns null if none of the three appears.
     */
    private FormatVideoEncoder chooseColorDynamically(MediaCodecInfo mediaCodecInfo) {
        FormatVideoEncoder result = null;
        MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(MIME);
        for(int color : capabilities.colorFormats) {
            if(color == FormatVideoEncoder.YUV420PLANAR.getFormatCodec()) {
                result = FormatVideoEncoder.YUV420PLANAR;
                break;
            } else if(color == FormatVideoEncoder.YUV420SEMIPLANAR.getFormatCodec()) {
                result = FormatVideoEncoder.YUV420SEMIPLANAR;
                break;
            } else if(color == FormatVideoEncoder.YUV420PACKEDPLANAR.getFormatCodec()) {
                result = FormatVideoEncoder.YUV420PACKEDPLANAR;
                break;
            }
        }
        return result;
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the instance, only when
     * getInstance first reads it, and class initialization runs only once.
     */
    private static class TMediaCodecManagerHolder {
        static final TMediaCodecManager instance = new TMediaCodecManager();
    }
}
