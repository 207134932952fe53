/*
 * Represents one conference participant, built by create from a packet whose fields setInfo reads
 * in a fixed order, then stamped with a caller-supplied code. Microphone mute is kept as a two-bit
 * state combining the user's own mute with a mute-all flag, and setMicMute and setMicMuteByRaw
 * post message 42 to Main when that state changes. Role checks derive from the user type byte, the
 * function bit mask and the app type, and hitTest combines the on-air flag with the stored video
 * rectangle.
 */
package com.BriteTor.tommsframework.data;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TPacket;
import com.BriteTor.tommsframework.contentshare.draw.TFDraw;
import com.BriteTor.tommsframework.util.BitsByDWORD;
import com.BriteTor.tommsframework.util.COLOR_REF;

public class TUser {

    private static final String TAG = "TUser";

    private long mCode;
    private long mDtsKey;
    private String mID;
    private String mDisplayName;
    private byte mUserType;
    private long  mUserFunc;

    private boolean mEnableDraw;
    private boolean mOnAir;
    private boolean mVideoSendOption;
    private int mMicMute;
    private boolean mCamControllale;
    private boolean mFixedOnAir = false;
    private boolean mIsHand = false;
    private int mDrawColor;
    private int mDrawLineThick;
    private int mDrawMethod;
    private byte mMediaType;
    private Rect mVideoPos = null;

    private byte mDisplayVolume = 0;
    private long mDisplayVolumeUpdateTime = 0;

    // Mic mute state (user mute / mute all)
    private static final int kMicMuteUserOffAllOff = 0;
    /**
     * Raw mute values pack two flags: bit 0 is the user's own mute and bit 1 is mute-all, so 3
     * means both are set.
     */
    private static final int kMicMuteUserOnAllOff = 1;
    private static final int kMicMuteUserOffAllOn = 2;
    private static final int kMicMuteUserOnAllOn = 3;
    private byte appType_;

    public long code() { return mCode; }
    public void setCode(long code) { this.mCode = code; }
    public long dtsKey() { return mDtsKey; }
    public void setDtsKey(long dtsKey) { this.mDtsKey = dtsKey; }
    public String ID() { return mID; }
    public void setID(String ID) { this.mID = ID; }
    public String displayName() { return mDisplayName; }
    public void setDisplayName(String displayName) { this.mDisplayName = displayName; }
    public byte userType() { return mUserType; }
    public void setUserType(byte userType) { this.mUserType = userType; }
    public long userFunc() { return mUserFunc; }
    public void setUserFunc(long userFunc) { this.mUserFunc = userFunc; }

    // app type
    public byte appType(){ return appType_;}

    public boolean enableDraw() { return mEnableDraw; }
    public void setEnableDraw(boolean enableDraw) { this.mEnableDraw = enableDraw; }
    public boolean onAir() { return mOnAir; }
    public void setOnAir(boolean onAir) { this.mOnAir = onAir; }
    public boolean videoSendOption() { return mVideoSendOption; }
    public void setVideoSendOption(boolean videoSendOption) { this.mVideoSendOption = videoSendOption; }

    public void setDisplayVolume(byte volume) {
        mDisplayVolume = volume;
        mDisplayVolumeUpdateTime = SystemClock.elapsedRealtime();
    }
    public byte displayVolume() {
        return mDisplayVolume;
    }
    public long displayVolumeUpdateTime() {
        return mDisplayVolumeUpdateTime;
    }

    /**
     * True for any raw value 1, 2 or 3, so the mic counts as muted when either the user flag or
     * the mute-all flag is set.
     */
    public boolean micMute() {
        return mMicMute == kMicMuteUserOnAllOff || mMicMute == kMicMuteUserOnAllOn || mMicMute == kMicMuteUserOffAllOn;
    }
    /**
     * Muting sets the user flag and keeps mute-all as it was: 0 or 1 becomes 1, and anything else
     * becomes 3. Unmuting goes straight to 0, which clears mute-all as well.
     */
    public void setMicMute(boolean bMicOff)
    {
        int oldMuteState = mMicMute;

        if( bMicOff )
        {
            // broadcast off 상태가 아닐 때만 변경..
            if( mMicMute == kMicMuteUserOffAllOff ||
                    mMicMute == kMicMuteUserOnAllOff )
            {
                mMicMute = kMicMuteUserOnAllOff;
            }
            else
            {
                mMicMute = kMicMuteUserOnAllOn;
            }
        }
        else
        {
            mMicMute = kMicMuteUserOffAllOff;
        }

        // 변경된 적 없으면 메시지를 보내지 않는다.
        if( oldMuteState != mMicMute )
        {
            // Posted only when the raw value actually changed, so repeating the same call sends
            // nothing.
            Main.getInstance().postMessage(42);
        }
    }

    public boolean getMicMuteAll()
    {
        return ( mMicMute == kMicMuteUserOnAllOn || mMicMute == kMicMuteUserOffAllOn );
    }
    /**
     * Sets or clears bit 1 while keeping the user flag. With mute, 0 or 2 becomes 2 and 1 or 3
     * becomes 3; without mute, 0 or 2 becomes 0 and 1 or 3 becomes 1. Unlike setMicMute, it posts
     * no message.
     */
    public void setMicMuteAll(boolean bMicOff)
    {
        if( bMicOff )
        {
            if( mMicMute == kMicMuteUserOffAllOff ||
                    mMicMute == kMicMuteUserOffAllOn )
            {
                mMicMute = kMicMuteUserOffAllOn;
            }
            else
            {
                mMicMute = kMicMuteUserOnAllOn;
            }
        }
        else
        {
            if( mMicMute == kMicMuteUserOffAllOff ||
                    mMicMute == kMicMuteUserOffAllOn )
            {
                mMicMute = kMicMuteUserOffAllOff;
            }
            else
            {
                mMicMute = kMicMuteUserOnAllOff;
            }
        }
    }

    public boolean camControllable() { return mCamControllale; }
    public void setCamControllable(boolean camControllable) { this.mCamControllale = camControllable; }
    public boolean fixedOnAir() { return mFixedOnAir; }
    public void setFixedOnAir(boolean fixedOnAir) { this.mFixedOnAir = fixedOnAir; }
    public boolean isHand() { return mIsHand; }
    public void setHand(boolean isHand) { this.mIsHand = isHand; }
    public int drawColor() { return mDrawColor; }
    public void setDrawColor(int drawColor) { this.mDrawColor = drawColor; }
    public int drawLineThick() { return mDrawLineThick; }
    public void setDrawLineThick(int drawLineThick) { this.mDrawLineThick = drawLineThick; }
    public int drawMethod() { return mDrawMethod; }
    public void setDrawMethod(int drawMethod) { this.mDrawMethod = drawMethod; }
    public byte mediaType() { return mMediaType; }
    public void setMediaType(byte mediaType) { this.mMediaType = mediaType; }

    private TUser() {
        clearInfo();
    }

    public static TUser create(long code, TPacket pkt, boolean hasPrivateEnv) throws Exception {
        TLog.d(TAG, "User Create");

        TUser user = new TUser();
        user.setInfo(code, pkt, hasPrivateEnv);

        return user;
    }

    /**
     * Resets identity, flags and drawing defaults: line thickness 3, method 1, and the default
     * draw color converted to a COLOR_REF value. User type, function bits, media type, video
     * position and display volume are left untouched.
     */
    public void clearInfo() {
        mCode = 0;
        mDtsKey = 0;
        mID = "";
        mDisplayName = "";

        mEnableDraw = false;
        mOnAir = false;
        mMicMute = kMicMuteUserOffAllOff;
        mVideoSendOption = false;
        mCamControllale = false;
        mFixedOnAir = false;
        mIsHand = false;
        mDrawColor = COLOR_REF.FromAndroidColor(TFDraw.kTFXDrawDefaultColor);
        mDrawLineThick = 3;
        mDrawMethod = 1;

        appType_ = 0;
    }

    /**
     * Reads fields in wire order: DTS key, ID, display name, user type, function bits, public env
     * byte, then the private env block only when hasPrivateEnv is set. Changing the order shifts every
     * later field.
     */
    public void setInfo(long code, TPacket pkt, boolean hasPrivateEnv) throws Exception {

        Main.PrivateEnv_Ver1 PrivateEnvInfo_Ver1 = null;
        mDtsKey = pkt.readPtr64();
        mID = pkt.ReadA();
        // Keeps only the text before the first semicolon, so "abc;def" becomes "abc"; a name
        // without a semicolon is kept whole.
        mDisplayName = Main.getInstance().readDTSEncStringW(pkt).split(";")[0];

        mUserType = pkt.readByte();
        mUserFunc = pkt.readDWORD();
        // Because the bit is stored in mUserFunc, it survives changeNormalUser turning the
        // observer into a normal user.
        if( mUserType == 3 )
        {
            // Observer는 무조건 처리 권한(bit 0)을 가진다.
            mUserFunc |= 1L;
        }

        // Public environment info
        pkt.readByte();

        // Private environment info
        if( hasPrivateEnv)
        {
            // Only private env type 1 is decoded; other type values skip straight to the app type
            // byte.
            byte type = pkt.readByte();
            if( type == 1 ) // Ver1
            {
                PrivateEnvInfo_Ver1 = new Main.PrivateEnv_Ver1();
                // Bits used from the reversed DWORD: 0 is camera control, 2 is draw, 3 is raised
                // hand, 4-5 are the two-bit mute value, and 6 is cloud record; bit 1 is not read.
                PrivateEnvInfo_Ver1.environment = pkt.readDWORDReverse();

                mCamControllale = (BitsByDWORD.Get(PrivateEnvInfo_Ver1.environment, 0, 1) != 0);
                mEnableDraw = (BitsByDWORD.Get(PrivateEnvInfo_Ver1.environment, 2, 1) != 0);
                mIsHand = (BitsByDWORD.Get(PrivateEnvInfo_Ver1.environment, 3, 1) != 0);
                // The two-bit field gives 0 to 3, matching the mute constants; a change from the
                // current state posts message 42 even during creation.
                setMicMuteByRaw((int)(BitsByDWORD.Get(PrivateEnvInfo_Ver1.environment, 4, 2)));

                boolean bCloudRecord = (BitsByDWORD.Get(PrivateEnvInfo_Ver1.environment, 6, 1) != 0);

                TLog.e(TAG, "WB TFXUser setInfo => ID : " + mID + " / cam : "+ (mCamControllale?"YES":"NO") +" / enableDraw : "+ (mEnableDraw?"YES":"NO") +" / isHand : "+ (mIsHand?"YES":"NO") + " / mute : "+ Integer.toHexString(mMicMute) +" / record : "+ ((bCloudRecord==false)?"NO":"YES"));
            }

            // A failed read is logged and leaves appType_ at its earlier value, which is 0 after
            // clearInfo on a new user.
            try {
                appType_ = pkt.readByte();
            }catch (Exception e){
                TLog.w(TAG, "## app type read fail.");
            }
        }
        else
        {
            // Without hasPrivateEnv the app type is fixed at 2.
            appType_ = 2;
        }

        // Set only after all reads succeed, so an exception leaves the previous code in place.
        mCode = code;

        String appType[] = {"Tw", "Ti", "Ta", "MGS"};
        // appType_ is a signed byte, so values outside 0-3, including negative ones, take the
        // Unknown branch instead of indexing the array.
        if(appType_ >= 0 && appType_ < 4){
            TLog.i(TAG, "## New User - ID : : " + mID + ", DisplayName : " + mDisplayName + ", Code : " + mCode + ", APP : "+appType[appType_]+" ("+appType_+")");
        } else {
            TLog.i(TAG, "## New User - ID : : " + mID + ", DisplayName : " + mDisplayName + ", Code : " + mCode + ", APP : Unknown ("+appType_+")");
        }
    }

    public void setStateVideo( final boolean bFixedOnAir, final boolean bDeleteVideo )
    {
    }


    public boolean isNormalUser() { return (mUserType == 1); }
    public boolean isViewer() { return (mUserType == 2); }
    public boolean isObserver() { return (mUserType == 3); }

    public boolean isVoIPUser(){return (appType_==3);}
    /**
     * Promotes a viewer (2) or observer (3) to normal user (1) and returns true; a user of type 1
     * or any other type is left unchanged and gets false.
     */
    public boolean changeNormalUser()
    {
        if( mUserType == 2 || mUserType == 3 )
        {
            mUserType = 1;
            return true;
        }

        return false;
    }

    /**
     * Observers always pass. Normal users pass only if they are not VoIP (app type 3) and bit 0 of
     * mUserFunc is set, so mUserFunc 0x5 passes and 0x4 fails; every other type fails.
     */
    public boolean canProcessAuth() {
        if( mUserType == 3 )
        {
            return true;
        }
        else if( mUserType == 1 )
        {
            if(isVoIPUser())
                return false;

            if( (mUserFunc & 1L) == 1L )
            {
                return true;
            }
        }
        else
        {
            return false;
        }

        return false;
    }

    /**
     * Replaces the whole two-bit state at once, posting message 42 only when the value differs
     * from the previous one.
     */
    public void setMicMuteByRaw(int muteRaw)
    {
        int	preData = mMicMute;
        mMicMute = muteRaw;
        if( preData != mMicMute )
        {
            Main.getInstance().postMessage(42);
        }
    }
    public int getMicMuteRaw()
    {
        return mMicMute;
    }

    /**
     * Returns the bits shared with the mask, not a boolean: with mUserFunc 0x5, a mask of 0x4
     * gives 4 and a mask of 0x2 gives 0.
     */
    public long checkUserFunc(long userFunc) {
        return (mUserFunc & userFunc);
    }

    public void setVideoPos(Rect pos)
    {
        TLog.d(TAG, mID + " user video position change " + mVideoPos + " -> " + pos);
        mVideoPos = pos;
    }
    public Rect videoPos() { return mVideoPos; }

    /**
     * Hits only while on air. Since left + width() equals right, a Rect(0, 0, 100, 50) accepts x
     * from 0 to 100, while y must be above 0 and at most 50 because the top edge uses a strict
     * comparison.
     */
    public boolean hitTest( Point pos )
    {
        if( mOnAir &&
                (mVideoPos.left <= pos.x && pos.x <= (mVideoPos.left + mVideoPos.width())) &&
                (mVideoPos.top < pos.y && pos.y <= (mVideoPos.top + mVideoPos.height())) )
        {
            return true;
        }

        return false;
    }
}
