package com.BriteTor.tommsframework.common;

public class TypeDefine
{
    /**
     * The declaration order fixes each constant's ordinal, so reordering changes any ordinal-based
     * value.
     */
    public enum SessionType
    {
        SessionType_Normal,                 ///< 일반세션입니다
        SessionType_Moyeee_Normal,          ///< 모여봐서비스에서 사용하는 세션 입니다
        SessionType_Moyeee_Cast,            ///< 모여봐서비스에서 콘텐츠 공유에 사용하는 세션입니다
        SessionType_Moyeee_Meeting,         ///< 화상회의를 위해 사용하는 세션입니다
        SessionType_Contents,               ///< 콘텐츠 공유를 위해 사용하는 세션 입니다
    };

    // Swap Value
    public static final int TFSPLITDEFAULT = 1;      ///< 화면 변경 참석자용 이벤트입니다
    /**
     * Has the same value as TFSPLITDEFAULT, so a received 1 cannot tell the two apart.
     */
    public static final int TFSPLITMODE1 = 1;        ///< 화면 변경 1:N 이벤트입니다
    public static final int TFSPLITMODE2 = 2;        ///< 화면 변경 2:N 이벤트입니다
    public static final int TFSPLITMODE3 = 3;        ///< 화면 변경 3:N 이벤트입니다

    public static final int TFVM_DEFAULT = 0;
    /**
     * Negative, so it can never collide with the default mode 0.
     */
    public static final int TFVM_TOOLBAR_CONTENT = -1;

    public static final byte    kVideoFrameModeDoc                   = 1;
    public static final byte    kVideoFrameModeVideo                      = 2;
    public static final byte    kVideoFrameModeDualMonitor                      = 3;

    //화상회의 레이아웃
    public static final long    VIDEO_LAYOUT_0       = 0;
    /**
     * The layout values are 0 to 4 and 100 to 101, with nothing in between.
     */
    public static final long    VIDEO_LAYOUT_1       = 1;
    public static final long    VIDEO_LAYOUT_2       = 2;
    public static final long    VIDEO_LAYOUT_3       = 3;
    public static final long    VIDEO_LAYOUT_4       = 4;
    public static final long    VIDEO_LAYOUT_VR1       = 100;
    public static final long    VIDEO_LAYOUT_VR2       = 101;
}
