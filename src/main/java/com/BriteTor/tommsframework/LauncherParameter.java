/*
 * Turns a string-to-string map of launch values into typed user, session, server and
 * video-encoding settings. The constructor picks one of two key schemes, and both parse through
 * lenient helpers: missing or malformed numbers fall back to defaults, and strings are trimmed.
 * Both schemes apply the same derived rules. In breakout mode the content session ID follows the
 * main session ID, numeric codes map to a session type, and a "00" background ID means none. After
 * construction the values are read through accessors, and a few (user code, server addresses and
 * ports, breakout values) can be overwritten by setters.
 */
package com.BriteTor.tommsframework;

import android.util.Log;

import com.BriteTor.tommsframework.common.TypeDefine.SessionType;

import java.util.HashMap;

public class LauncherParameter {
    // Enumerations
    public static enum ParamType {
        /**
         * Chooses the key scheme: Type1 reads keys such as "userid" and "dtsip", while Type2 reads
         * "user_id" and "dts_address".
         */
        Type1, Type2
    }

    // Constructor
    public LauncherParameter(ParamType nType, HashMap<String, String> nameValuePairs) {
        // Any value other than Type1, including null, takes the Type2 path. The map must be
        // non-null, since both initializers call params.get on it.
        if (nType == ParamType.Type1) {
            initWithType1(nameValuePairs);
        }
        else {
            initWithType2(nameValuePairs);
        }
    }

    // Accessible Properties
    public String extID() {
        return this.mExtID;
    }

    public void setBreakoutStatus(int status) {
        this.breakoutStatus = status;
    }

    public int breakoutStatus() {
        return breakoutStatus;
    }

    public long mainSessionID() {
        return mainSessionID;
    }

    public void setBreakoutSessionID(long sessionID) {
        this.breakoutSessionID = sessionID;
    }

    public long breakoutSessionID() {
        return breakoutSessionID;
    }

    public void setBreakoutNumber(int number) {
        this.breakoutNumber = number;
    }

    public int breakoutNumber() {
        return breakoutNumber;
    }

    public String examURL() {
        return this.examURL;
    }

    /**
     * Neither key scheme sets the user code, so it stays 0 until setUserCode is called.
     */
    public long userCode() {
        return userCode_;
    }

    public void setUserCode(long userCode) {
        userCode_ = userCode;
    }

    public String userID() {
        return userID_;
    }

    public String userName() {
        return userName_;
    }

    public long userType() {
        return userType_;
    }

    public long userFunc() {
        return userFunc_;
    }

    public void setDtsIP(String dtsIP) {
        dtsIP_ = dtsIP;
    }

    public String dtsIP() {
        return dtsIP_;
    }

    public void setDtsPort(int dtsPort) {
        dtsPort_ = dtsPort;
    }

    public int dtsPort() {
        return dtsPort_;
    }

    public void setCssIP(String cssIP) {
        cssIP_ = cssIP;
    }

    public String cssIP() {
        return cssIP_;
    }

    public void setCssPort(int cssPort) {
        cssPort_ = cssPort;
    }

    public int cssPort() {
        return cssPort_;
    }

    public long dtsSessionID() {
        return mDTSSessionID;
    }

    /**
     * Starts equal to dtsSessionID. It differs only when breakout status is nonzero and a nonzero
     * main session ID was supplied.
     */
    public long cssSessionID() {
        return mCSSSessionID;
    }

    public String sessionName() {
        return sessionName_;
    }

    /**
     * Fixed value that does not depend on the parsed map.
     */
    public String sessionCheck() {
        // session_check는 항상 "12345"가 된다.
        return "12345";
    }

    public String sessionPassword() {
        // Session 비밀번호는 항상 빈값이 된다.
        return "";
    }

    public SessionType sessionType() {
        return sessionType_;
    }

    public String partnerID() {
        return partnerID_;
    }

    public String companyID() {
        return companyID_;
    }

    public String sessionStringType() {
        return sessionStringType_;
    }
    
    public String backgroundImageID(){
    	return backgroundImageID;
    }
    // Private Datatypes
    static private String TAG = "LauncherParameter";
    /**
     * Only the Type2 scheme reads "extID", so this stays null for Type1.
     */
    private String mExtID = null;
    private String examURL;
    private String userID_;
    private String userName_;
    private long userType_;
    private long userFunc_;
    private long mDTSSessionID;
    private long mCSSSessionID;
    private String sessionName_;
    private SessionType sessionType_;
    private String partnerID_;
    private String companyID_;
    private long userCode_;
    private String dtsIP_;
    private int dtsPort_;
    private boolean useCSS_;
    private String cssIP_;
    private int cssPort_;
    /**
     * Defaults to "0". Both initializers also reset it to "0" when the key is absent.
     */
    private String sessionStringType_ = "0";
    private String backgroundImageID;

    /**
     * These field defaults equal the Type2 defaults. Both initializers overwrite all five encode
     * fields, so Type1 replaces them with its own defaults.
     */
    private int videoEncodeWidth_ = 640;
    private int videoEncodeHeight_ = 480;
    /**
     * 400 * 1024 = 409600.
     */
    private int videoEncodeBitrate_ = 400 * 1024;
    private int videoEncodeFrameRate_ = 30;
    private int videoEncodeKeyInterval_ = 2;

    private int breakoutStatus;
    private long mainSessionID;
    private long breakoutSessionID;
    private int breakoutNumber;

    // Private Methods
    private long stringToLong(String value, long defaultValue) {
        // Trims before parsing, so " 42 " gives 42. Null input, text such as "4x", and values
        // beyond the long range all return defaultValue instead of throwing.
        if (value == null)
            return defaultValue;

        try {
            return Long.parseLong(value.trim());
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Same contract for int. For example, "3000000000" overflows int, parseInt throws, and
     * defaultValue is returned.
     */
    private int stringToInt(String value, int defaultValue) {
        if (value == null)
            return defaultValue;

        try {
            return Integer.parseInt(value.trim());
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Keeps null as null, so an absent key stays distinguishable from one that is present but
     * blank.
     */
    private String trimString(String value) {
        if (value == null)
            return null;
        return value.trim();
    }

    int getVideoEncodeWidth() {
        return videoEncodeWidth_;
    }

    int getVideoEncodeHeight() {
        return videoEncodeHeight_;
    }

    int getVideoEncodeBitrate() {
        return videoEncodeBitrate_;
    }

    int getVideoEncodeFrameRate() {
        return videoEncodeFrameRate_;
    }

    int getVideoEncodeKeyInterval() {
        return videoEncodeKeyInterval_;
    }

    private void initWithType1(HashMap<String, String> params) {
        Log.d(TAG, "LauncherParameter Type 1 >> " + params);

        // Initialization
        videoEncodeWidth_ = stringToInt(params.get("videoEncodeWidth"), 1280);
        videoEncodeHeight_ = stringToInt(params.get("videoEncodeHeight"), 720);
        videoEncodeBitrate_ = stringToInt(params.get("videoEncodeBitrate"), 1000 * 1024);
        videoEncodeFrameRate_ = stringToInt(params.get("videoEncodeFrameRate"), 30);
        videoEncodeKeyInterval_ = stringToInt(params.get("videoEncodeKeyInterval"), 2);

        userID_ = trimString(params.get("userid"));
        userName_ = trimString(params.get("username"));
        userType_ = stringToLong(params.get("usertype"), 0);
        userFunc_ = stringToLong(params.get("userfunc"), 0);
        partnerID_ = trimString(params.get("partnerid"));
        companyID_ = trimString(params.get("companyid"));

        dtsIP_ = trimString(params.get("dtsip"));
        dtsPort_ = stringToInt(params.get("dtsport"), 0);

        String nValue = params.get("use_css");
        // Any nonzero integer enables it. A missing or non-numeric value parses to 0, giving
        // false.
        useCSS_ = (stringToInt(nValue, 0) != 0);

        cssIP_ = trimString(params.get("contentip"));
        cssPort_ = stringToInt(params.get("contentport"), 0);

        // Both session IDs start from the same "sessionid" value. Only the CSS one may be replaced
        // below.
        mDTSSessionID = mCSSSessionID = stringToLong(params.get("sessionid"), 0);
        
        breakoutStatus = stringToInt(params.get("breakout_status"), 0);
        mainSessionID = stringToLong(params.get("breakout_main_session_id"), 0);
        breakoutSessionID = stringToLong(params.get("breakout_user_session_id"), 0);
        breakoutNumber = stringToInt(params.get("breakout_user_session_num"), 0);
        examURL = trimString(params.get("exam_url"));
        
        // Example: breakout_status "1", sessionid "100" and breakout_main_session_id "50" give DTS
        // 100 and CSS 50. If the main ID is missing or 0, CSS stays 100. The local variable
        // re-reads the same key, so it equals the mainSessionID field.
        if (breakoutStatus != 0) {
            long mainSessionID = stringToLong(params.get("breakout_main_session_id"), 0);

            if (mainSessionID != 0)
                mCSSSessionID = mainSessionID;
        }

        sessionName_ = trimString(params.get("sessionname"));
        nValue = params.get("session_type");

        // A missing key gives Normal. A non-numeric value parses to 0 and also gives Normal. Any
        // number outside 0 to 4, such as 7 or -1, falls to Moyeee_Normal.
        if (nValue == null)
            sessionType_ = SessionType.SessionType_Normal;
        else {
            switch (stringToInt(nValue, 0)) {
            case 0:
                sessionType_ = SessionType.SessionType_Normal;
                break;

            case 1:
                sessionType_ = SessionType.SessionType_Moyeee_Normal;
                break;

            case 2:
                sessionType_ = SessionType.SessionType_Moyeee_Cast;
                break;

            case 3:
                sessionType_ = SessionType.SessionType_Moyeee_Meeting;
                break;

            case 4:
                sessionType_ = SessionType.SessionType_Contents;
                break;

            default:
                sessionType_ = SessionType.SessionType_Moyeee_Normal;
                break;
            }
        }

        if (params.get("sessionStringType") == null) {
            sessionStringType_ = "0";
        }
        else {
            // A present key is trimmed and kept as given, so it may end up as an empty string.
            sessionStringType_ = trimString(params.get("sessionStringType"));
        }
        if (params.get("backgroundImageID") == null) {
        	backgroundImageID = null;
        }
        else{
        	backgroundImageID = trimString(params.get("backgroundImageID"));
        	// After trimming, a value of "00" (so " 00 " as well) is stored as null, meaning no
        	// background image.
        	if(backgroundImageID.equalsIgnoreCase("00")){
        		backgroundImageID = null;
        	}
        }
    }

    private void initWithType2(HashMap<String, String> params) {
        Log.d(TAG, "LauncherParameter Type 2 >> " + params);

        // Initialization
        videoEncodeWidth_ = stringToInt(params.get("videoEncodeWidth"), 640);
        videoEncodeHeight_ = stringToInt(params.get("videoEncodeHeight"), 480);
        videoEncodeBitrate_ = stringToInt(params.get("videoEncodeBitrate"), 400 * 1024);
        videoEncodeFrameRate_ = stringToInt(params.get("videoEncodeFrameRate"), 30);
        videoEncodeKeyInterval_ = stringToInt(params.get("videoEncodeKeyInterval"), 2);

        // Only this scheme reads the external ID.
        mExtID = trimString(params.get("extID"));

        userID_ = trimString(params.get("user_id"));
        userName_ = trimString(params.get("user_name"));
        userType_ = stringToLong(params.get("user_type"), 0);
        userFunc_ = stringToLong(params.get("user_func"), 0);
        // Both partner and company IDs are read from "companyid" in this scheme, so they always
        // hold the same value.
        partnerID_ = trimString(params.get("companyid"));
        companyID_ = trimString(params.get("companyid"));

        // Type2 uses "dts_address"/"dts_port" and "css_address"/"css_port" where Type1 uses
        // "dtsip"/"dtsport" and "contentip"/"contentport".
        dtsIP_ = trimString(params.get("dts_address"));
        dtsPort_ = stringToInt(params.get("dts_port"), 0);

        String nValue = params.get("use_css");
        useCSS_ = (stringToInt(nValue, 0) != 0);

        cssIP_ = trimString(params.get("css_address"));
        cssPort_ = stringToInt(params.get("css_port"), 0);

        mDTSSessionID = mCSSSessionID = stringToLong(params.get("session_id"), 0);
        
        breakoutStatus = stringToInt(params.get("breakout_status"), 0);
        mainSessionID = stringToLong(params.get("breakout_main_session_id"), 0);
        breakoutSessionID = stringToLong(params.get("breakout_user_session_id"), 0);
        breakoutNumber = stringToInt(params.get("breakout_user_session_num"), 0);
        examURL = trimString(params.get("exam_url"));
        
        if (breakoutStatus != 0) {
            long mainSessionID = stringToLong(params.get("breakout_main_session_id"), 0);

            if (mainSessionID != 0)
                mCSSSessionID = mainSessionID;
        }

        // The session name key here is "session_name", where Type1 uses "sessionname".
        sessionName_ = trimString(params.get("session_name"));
        nValue = params.get("session_type");

        if (nValue == null)
            sessionType_ = SessionType.SessionType_Normal;
        else {
            switch (stringToInt(nValue, 0)) {
            case 0:
                sessionType_ = SessionType.SessionType_Normal;
                break;

            case 1:
                sessionType_ = SessionType.SessionType_Moyeee_Normal;
                break;

            case 2:
                sessionType_ = SessionType.SessionType_Moyeee_Cast;
                break;

            case 3:
                sessionType_ = SessionType.SessionType_Moyeee_Meeting;
                break;

            case 4:
                sessionType_ = SessionType.SessionType_Contents;
                break;

            default:
                sessionType_ = SessionType.SessionType_Moyeee_Normal;
                break;
            }
        }

        if (params.get("sessionStringType") == null) {
            sessionStringType_ = "0";
        }
        else {
            sessionStringType_ = trimString(params.get("sessionStringType"));
        }
        // The background key here is "bg_image_id", where Type1 uses "backgroundImageID". The same
        // "00" rule applies.
        if (params.get("bg_image_id") == null) {
        	backgroundImageID = null;
        }
        else{
        	backgroundImageID = trimString(params.get("bg_image_id"));
        	if(backgroundImageID.equalsIgnoreCase("00")){
        		backgroundImageID = null;
        	}
        }
    }
}
