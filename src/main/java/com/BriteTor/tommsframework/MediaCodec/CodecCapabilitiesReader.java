/*
 * Dumps the device's media codec capabilities to the log and turns the integer codes in those
 * capabilities into readable names. get walks each codec the platform lists, then each MIME type
 * that codec supports. It logs every color format through colorFormatToString, and every
 * profile/level pair through one of the per-family lookups, chosen by a substring test on the
 * type. The lookups are switch tables that hold no state, and TMediaCodecInfo.describe also uses
 * colorFormatToString.
 */
package com.BriteTor.tommsframework.MediaCodec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.BriteTor.tommsframework.TLog;

// Reads CodecCapabilities for a list of existing codecs and matches codecs to Advanced Video Codec Profiles
// and Levels.
public class CodecCapabilitiesReader {
    /**
     * Tag for every line get writes; TMediaCodecInfo declares the same string, so output from both
     * classes lands under one tag.
     */
    private static final String TAG = "Ta.MediaCodec";

    /**
     * Maps a code from CodecCapabilities.colorFormats to its constant name and always appends the
     * raw code in parentheses, so 21 yields "COLOR_FormatYUV420SemiPlanar (21)". A code with no
     * case keeps the default text, so 99 yields "not found(99) (99)". Either way the number can be
     * read back from the end of the string.
     */
    public static String colorFormatToString(int colorFormat) {
        // Default that stays in place when no case matches; the switch only overwrites it.
        String description = "not found(" + colorFormat + ")";

        // Cases are exact-equality matches listed out of numeric order. Every code from 1 to 43
        // has a case, followed by three large hexadecimal codes. Adding a name means adding one
        // case with its own break.
        switch (colorFormat) {
            case 39:
                description = "COLOR_FormatYUV420PackedSemiPlanar";
                break;
            case 40:
                description = "COLOR_FormatYUV422PackedSemiPlanar";
                break;
            case 8:
                description = "COLOR_Format18bitRGB666";
                break;
            case 42:
                description = "COLOR_Format24BitARGB6666";
                break;
            case 43:
                description = "COLOR_Format24BitABGR6666";
                break;
            case 41:
                description = "COLOR_Format18BitBGR666";
                break;
            case 38:
                description = "COLOR_FormatL32";
                break;
            case 36:
                description = "COLOR_FormatL16";
                break;
            case 35:
                description = "COLOR_FormatL8";
                break;
            case 33:
                description = "COLOR_FormatL2";
                break;
            case 18:
                description = "COLOR_FormatYUV411PackedPlanar";
                break;
            case 17:
                description = "COLOR_FormatYUV411Planar";
                break;
            case 12:
                description = "COLOR_Format24bitBGR888";
                break;
            case 11:
                description = "COLOR_Format24bitRGB888";
                break;
            case 15:
                description = "COLOR_Format32bitBGRA8888";
                break;
            case 16:
                description = "COLOR_Format32bitARGB8888";
                break;
            case 26:
                description = "COLOR_FormatYCrYCb";
                break;
            case 28:
                description = "COLOR_FormatCrYCbY";
                break;
            case 27:
                description = "COLOR_FormatCbYCrY";
                break;
            case 25:
                description = "COLOR_FormatYCbYCr";
                break;
            case 13:
                description = "COLOR_Format24bitARGB1887";
                break;
            case 9:
                description = "COLOR_Format18bitARGB1665";
                break;
            case 21:
                description = "COLOR_FormatYUV420SemiPlanar";
                break;
            case 22:
                description = "COLOR_FormatYUV422Planar";
                break;
            case 24:
                description = "COLOR_FormatYUV422SemiPlanar";
                break;
            case 29:
                description = "COLOR_FormatYUV444Interleaved";
                break;
            case 7:
                description = "COLOR_Format16bitBGR565";
                break;
            case 5:
                description = "COLOR_Format16bitARGB1555";
                break;
            case 14:
                description = "COLOR_Format25bitARGB1888";
                break;
            case 6:
                description = "COLOR_Format16bitRGB565";
                break;
            case 4:
                description = "COLOR_Format16bitARGB4444";
                break;
            case 20:
                description = "COLOR_FormatYUV420PackedPlanar";
                break;
            case 23:
                description = "COLOR_FormatYUV422PackedPlanar";
                break;
            case 1:
                description = "COLOR_FormatMonochrome";
                break;
            case 10:
                description = "COLOR_Format19bitARGB1666";
                break;
            case 2:
                description = "COLOR_Format8bitRGB332";
                break;
            case 3:
                description = "COLOR_Format12bitRGB444";
                break;
            case 19:
                description = "COLOR_FormatYUV420Planar";
                break;
            case 34:
                description = "COLOR_FormatL4";
                break;
            case 37:
                description = "COLOR_FormatL24";
                break;
            case 0x7FA30C03:
                description = "OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka";
                break;
            case 0x7FA30C00:
                description = "COLOR_QCOM_FormatYUV420SemiPlanar";
                break;
            case 32:
                description = "COLOR_FormatRawBayer8bitcompressed";
                break;
            case 31:
                description = "COLOR_FormatRawBayer10bit";
                break;
            case 30:
                description = "COLOR_FormatRawBayer8bit";
                break;
            // No break is needed because the switch ends right after this case; a case added below
            // it would need a break added here first.
            case 0x7FA30C04:
                description = "OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar32m";
        }
        // The code is appended even on a match, unlike the profile and level lookups below, which
        // return either the bare name or the not-found text.
        return description + " (" + colorFormat + ")";
    }

    /**
     * Names an MPEG-4 profile code from CodecProfileLevel.profile. Every case is a distinct power
     * of two from 1 to 32768 and matching is by exact equality, so a value with two bits set, such
     * as 3, returns "not found(3)" rather than two names.
     */
    private static String mpeg4ProfileToString(int profile) {
        String description = "not found(" + profile + ")";

        switch (profile) {
            case 2048:
                description = "MPEG4ProfileCoreScalable";
                break;
            case 8192:
                description = "MPEG4ProfileAdvancedCore";
                break;
            case 16384:
                description = "MPEG4ProfileAdvancedScalable";
                break;
            case 32768:
                description = "MPEG4ProfileAdvancedSimple";
                break;
            case 4096:
                description = "MPEG4ProfileAdvancedCoding";
                break;
            case 1024:
                description = "MPEG4ProfileAdvancedRealTime";
                break;
            case 4:
                description = "MPEG4ProfileCore";
                break;
            case 8:
                description = "MPEG4ProfileMain";
                break;
            case 512:
                description = "MPEG4ProfileHybrid";
                break;
            case 1:
                description = "MPEG4ProfileSimple";
                break;
            case 64:
                description = "MPEG4ProfileSimpleFace";
                break;
            case 128:
                description = "MPEG4ProfileSimpleFBA";
                break;
            case 2:
                description = "MPEG4ProfileSimpleScalable";
                break;
            case 16:
                description = "MPEG4ProfileNbit";
                break;
            case 256:
                description = "MPEG4ProfileBasicAnimated";
                break;
            case 32:
                description = "MPEG4ProfileScalableTexture";
        }
        return description;
    }

    /**
     * Names an H.263 profile; the cases cover each power of two from 1 to 256, and anything else,
     * including 0, returns the not-found text with the code embedded.
     */
    private static String h263ProfileToString(int profile) {
        String description = "not found(" + profile + ")";

        switch (profile) {
            case 16:
                description = "H263ProfileISWV3";
                break;
            case 32:
                description = "H263ProfileHighCompression";
                break;
            case 256:
                description = "H263ProfileHighLatency";
                break;
            case 4:
                description = "H263ProfileBackwardCompatible";
                break;
            case 8:
                description = "H263ProfileISWV2";
                break;
            case 2:
                description = "H263ProfileH320Coding";
                break;
            case 128:
                description = "H263ProfileInterlace";
                break;
            case 64:
                description = "H263ProfileInternet";
                break;
            case 1:
                description = "H263ProfileBaseline";
        }
        return description;
    }

    /**
     * Names an AVC profile for each power of two from 1 to 64; get uses it only for MIME types
     * containing "avc".
     */
    private static String avcProfileToString(int profile) {
        String description = "not found(" + profile + ")";

        switch (profile) {
            case 16:
                description = "AVCProfileHigh10";
                break;
            case 32:
                description = "AVCProfileHigh422";
                break;
            case 8:
                description = "AVCProfileHigh";
                break;
            case 4:
                description = "AVCProfileExtended";
                break;
            case 2:
                description = "AVCProfileMain";
                break;
            case 64:
                description = "AVCProfileHigh444";
                break;
            case 1:
                description = "AVCProfileBaseline";
        }
        return description;
    }

    /**
     * Unlike the other profile tables, these codes are small ordinals rather than single-bit
     * values. Each of 1 through 6 has its own name, while gaps such as 7 fall through to the
     * not-found text. get passes only the profile here, because AAC entries get no level lookup.
     */
    private static String aacProfileToString(int profile) {
        String description = "not found(" + profile + ")";

        switch (profile) {
            case 17:
                description = "AACObjectERLC";
                break;
            case 23:
                description = "AACObjectLD";
                break;
            case 2:
                description = "AACObjectLC";
                break;
            case 1:
                description = "AACObjectMain";
                break;
            case 29:
                description = "AACObjectHE_PS";
                break;
            case 5:
                description = "AACObjectHE";
                break;
            case 4:
                description = "AACObjectLTP";
                break;
            case 6:
                description = "AACObjectScalable";
                break;
            case 39:
                description = "AACObjectELD";
                break;
            case 3:
                description = "AACObjectSSR";
        }
        return description;
    }

    /**
     * Names an MPEG-4 level; the cases are the eight powers of two from 1 to 128.
     */
    private static String mpeg4LevelToString(int level) {
        String description = "not found(" + level + ")";

        switch (level) {
            case 1:
                description = "MPEG4Level0";
                break;
            case 2:
                description = "MPEG4Level0b";
                break;
            case 4:
                description = "MPEG4Level1";
                break;
            case 8:
                description = "MPEG4Level2";
                break;
            case 16:
                description = "MPEG4Level3";
                break;
            case 32:
                description = "MPEG4Level4";
                break;
            case 64:
                description = "MPEG4Level4a";
                break;
            case 128:
                description = "MPEG4Level5";
        }
        return description;
    }

    /**
     * Names an H.263 level; as with the MPEG-4 levels, the cases are exactly the eight powers of
     * two from 1 to 128.
     */
    private static String h263LevelToString(int level) {
        String description = "not found(" + level + ")";

        switch (level) {
            case 16:
                description = "H263Level45";
                break;
            case 32:
                description = "H263Level50";
                break;
            case 4:
                description = "H263Level30";
                break;
            case 8:
                description = "H263Level40";
                break;
            case 2:
                description = "H263Level20";
                break;
            case 128:
                description = "H263Level70";
                break;
            case 64:
                description = "H263Level60";
                break;
            case 1:
                description = "H263Level10";
        }
        return description;
    }

    /**
     * Names an AVC level for each power of two from 1 to 32768. The names climb with the code: 1
     * is AVCLevel1, 2 is AVCLevel1b, 256 is AVCLevel3 and 512 is AVCLevel31.
     */
    private static String avcLevelToString(int level) {
        String description = "not found(" + level + ")";

        switch (level) {
            case 1024:
                description = "AVCLevel32";
                break;
            case 2048:
                description = "AVCLevel4";
                break;
            case 512:
                description = "AVCLevel31";
                break;
            case 4:
                description = "AVCLevel11";
                break;
            case 64:
                description = "AVCLevel21";
                break;
            case 16:
                description = "AVCLevel13";
                break;
            case 32:
                description = "AVCLevel2";
                break;
            case 8:
                description = "AVCLevel12";
                break;
            case 4096:
                description = "AVCLevel41";
                break;
            case 8192:
                description = "AVCLevel42";
                break;
            case 128:
                description = "AVCLevel22";
                break;
            case 16384:
                description = "AVCLevel5";
                break;
            case 32768:
                description = "AVCLevel51";
                break;
            case 256:
                description = "AVCLevel3";
                break;
            case 2:
                description = "AVCLevel1b";
                break;
            case 1:
                description = "AVCLevel1";
        }
        return description;
    }

    /**
     * Logs, for each codec index, its name and whether it is an encoder, then for each supported
     * type its color formats and profile/level pairs. Every line carries idx and type so entries
     * from different codecs can be told apart. Nothing is collected.
     */
    public static String get() {
        // Uses the static, index-based codec list, reading indices 0 to count-1 one at a time with
        // getCodecInfoAt.
        int mediaCodecListCount = MediaCodecList.getCodecCount();
        TLog.i(TAG, "mediaCodecListCount : " + mediaCodecListCount);

        for ( int idx = 0; idx < mediaCodecListCount; idx++) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(idx);
            TLog.i(TAG, "Idx : " + idx);
            TLog.i(TAG, "Name : " + mediaCodecInfo.getName());
            TLog.i(TAG, "encoder:" + mediaCodecInfo.isEncoder());

            // A codec can support several MIME types and capabilities are fetched per type, so the
            // same codec can log different formats and levels under each type.
            String[] supportedTypes = mediaCodecInfo.getSupportedTypes();
            for (String type : supportedTypes) {
                MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType(type);

                for (int colorFormat : codecCapabilities.colorFormats) {
                    TLog.i(TAG, "idx : " + idx + ", type : " + type + ", Color Format: " + colorFormat + " " + CodecCapabilitiesReader.colorFormatToString(colorFormat));
                }

                // Each CodecProfileLevel holds a profile code and a level code. Both texts start
                // as "unknown type" and stay that way when no branch below matches.
                for (MediaCodecInfo.CodecProfileLevel codecProfileLevel : codecCapabilities.profileLevels) {
                    String description = "unknown type";
                    String profile = "unknown type";
                    // These are substring tests tried in order, and the first match wins. A type
                    // string containing both "mp4" and "aac" is therefore named with the MPEG-4
                    // tables. A new family's test has to sit before any broader test it could
                    // collide with.
                    if (type.contains("3gpp")) {
                        description = h263LevelToString(codecProfileLevel.level);
                        profile = h263ProfileToString(codecProfileLevel.profile);
                    } else if (type.contains("avc")) {
                        description = avcLevelToString(codecProfileLevel.level);
                        profile = avcProfileToString(codecProfileLevel.profile);
                    } else if (type.contains("mp4")) {
                        description = mpeg4LevelToString(codecProfileLevel.level);
                        profile = mpeg4ProfileToString(codecProfileLevel.profile);
                    } else if (type.contains("aac")) {
                        // Only a profile is looked up for AAC; the level text is set back to
                        // "unknown type" since there is no AAC level table.
                        description = "unknown type";
                        profile = aacProfileToString(codecProfileLevel.profile);
                    }
                    // One log line per pair, so a type with N profile levels logs N lines after
                    // its color formats.
                    TLog.i(TAG, "idx : " + idx + ", type : " + type + ", Profile Level:" + description + " profile:" + profile);
                }
            }
        }

        // Always an empty string; the dump exists only in the log.
        return "";
    }
}
