/*
 * Defines the integer codes used as message identifiers, such as kMessageShowCAMChangeDialog,
 * which UsbCameraCapture posts through Main.postMessage with a Boolean argument. Codes are
 * declared as short or int, but no two constants share a value, so one handler can switch on all
 * of them once widened to int.
 */
package com.BriteTor.tommsframework.common;

public final class Msg {
    //handler message event definition
    public static final short   kShowLoginActivityWithReasonMessage     = 1;
    public static final short   kShowMessageBox                         = 2;
    /**
     * Declared int while its neighbours are short; a short code compared with an int widens to
     * int, so the mix does not change equality tests.
     */
    public static final int     kMessageShowWaitMessage                 = 51;
    public static final short   kChangeEnableChatMessage                = 4;
    public static final short   kShowStatInfoMessage                    = 6;
    /**
     * This line holds two constants, HM_SHOW_ROOM_LIST with 5 and HM_HIDE_TITLE_BAR with 10.
     */
    public static final short   HM_SHOW_ROOM_LIST                      = 5;    public static final short   HM_HIDE_TITLE_BAR                      = 10;
    public static final short   kChangeVideoFrameModeMessage            = 23;
    public static final short   kDrawPermissionChangeMessage            = 24;
    public static final short   kShowCallPermissionDialogMessage        = 26;
    /**
     * This line also holds HM_REQUEST_USER_AUTHENTICATION with 29; the first constant, 12, is
     * posted with a false Boolean on the first captured frame after a USB camera start.
     */
    public static final short   kMessageShowCAMChangeDialog         = 12;    public static final short   HM_REQUEST_USER_AUTHENTICATION = 29;
    public static final short   HM_CHANGE_CAPTRUE_CAMERA            = 16;
    public static final short   HM_EXIT_PROGRAM                         = 17;
    public static final short   HM_REFRESH_USERLIST                     = 18;
    public static final short   HM_TOAST_MESSAGE                        = 19;
    public static final short   HM_SHOW_DRAW_MENU                       = 20;
    public static final short   kMessageResetDocListAndRefresh          = 22;
    public static final int     kMessageReceiveDrawData                 = 70;
    public static final int     kMessageReceiveDrawClear                = 71;

    /**
     * The 200 range covers the three socket connection outcomes: success, failure and a closed
     * connection.
     */
    public static final int     kTSocketMessageConnectSuccess           = 200;
    public static final int     kTSocketMessageConnectFail              = 201;
    public static final int     kTSocketMessageConnectionClosed         = 202;

    public static final int     kMessageAskRetryConnectToServer         = 50;
    public static final int     kMessageNeedInitializeForReconnect      = 52;
    public static final int     kMessageServerVersionCheckFault         = 53;
    public static final int     kMessageCheckWifiBeforeRetryConnect     = 54;
    public static final int     kMessageCamOnOff                        = 80;
    public static final int     kMessageSendVideoOption                 = 81;
    public static final int     kMessageSessionCtrlUpdateVideoLayoutSetting = 83; //app's view
    public static final int     kMessageVASPosChange         = 84;
    public static final int     kMessageCloseSession                    = 85; //sending to a session
    public static final int     kMessageSessionCtrlDidUpdateVideoLayoutInfo = 87; //(socket) amdin updated psi {audio, video setting} -> then this msg will be sent to session

    public static final int     kMessageCamOffRequest                   = 92;

    //==========================for exam
    public static final int kMessageExamOpenEnable = 93; //admin, presenter
    /**
     * The exam codes 93 to 95 sit between the camera-off request and the mirror-mode codes, so
     * every value from 92 to 98 is already taken.
     */
    public static final int kMessageExamOpen = 94; //for all
    public static final int kMessageExamOpenAsk = 95;

    public static final int kMessageAddContentToDocList = 60;
    public static final int kMessageRemoveContentFromDocList = 61;

    public static final int kMessageChangeUseMirrorMode = 96;
    public static final int kMessageChangeDisplayParticipantName = 97;
    public static final int kMessageChangeSpeakingIndicator = 98;

    //에러발생시 actiivty에 전달되는 msg
    public static final short   HM_DISCONNECTED_BY_ADMIN               = 45;    //tomms admin 에서 강제로 끊었을 때 (socket)
    public static final short   HM_DISCONNECTED_BY_ME                  = 49;    //나가기 버튼을 눌러 끊었을때
    /**
     * The user join, leave and own-join codes start at 1000, above the byte range but well inside
     * the short limit of 32767.
     */
    public static final short   HM_USER_JOIN                           = 1000;  //새로운 유저가 접속했을때
    public static final short   HM_USER_LEAVE                          = 1001;
    public static final short   HM_ME_JOIN                             = 1002;

    public static final short   HM_CONTENTFILE_OPEN_AND_SHOW           = 36;
    public static final short   HM_DELETE_CONTENT                      = 35;
    public static final short   HM_OPEN_CONTENT                        = 37;
    public static final short   HM_CLOSE_CONTENT                       = 38;
    public static final short   HM_REFRESH_OPEN_CONTENT                = 39;
    public static final short   HM_RECEIVE_CHAT_MESSAGE                = 40;
    public static final short   HM_CHANGE_MIC_MUTE                     = 42;    //바깥에서 마이크를 조작했을 때
    public static final short   HM_MPS_VIDEO_START_OR_STOP             = 43;
    public static final short   HM_CONTENT_INFO_UPDATE                 = 44;

    /**
     * Its value 86 lies between the session codes 85 and 87, but it is declared short like the
     * other HM_ constants.
     */
    public static final short   HM_CHANGE_CAPTURE_CAMERA_BACKGROUND_SUBTRACTION = 86;

    /**
     * 46 and 47 fall between the admin disconnect code 45 and the own disconnect code 49; no
     * constant in this class takes 48.
     */
    public static final short   NOTI_END_TIME_CHECK_START_REQUEST = 46;
    public static final short   NOTI_REMAIN_TIME_REVICE           = 47;
}
