/*
 * Collects protocol constants used across the framework: server version numbers and ports, media
 * type and encoder codes, user, session, permission and authentication codes, and view fitting
 * values. Most are compile-time constants, which the Java compiler copies into every class that
 * reads them. DTS_SERVER_VERSION instead calls TPreset.useOPUS() during class initialisation, so
 * it is fixed once when T is first used and is always read from T at run time.
 */
package com.BriteTor.tommsframework.common;

//------------------------------------------------------------------------------
public class T {

  public static final int CSS_SERVER_VERSION = 0x10001;
  /**
   * Chosen once when T initialises: 0x12001 when TPreset.useOPUS() returns true, otherwise
   * 0x10013; a later change to the preset does not change it.
   */
  public static final int DTS_SERVER_VERSION = TPreset.useOPUS() ?
      0x12001 :    //opus
      0x10013;

  public static final int MGS_SERVER_VERSION = 0x10000;
  public static final int SGS_SERVER_VERSION = 0x10000;
  public static final int MPS_SERVER_VERSION = 0x10000;

  /**
   * Evaluated at compile time to 10000.
   */
  public static final int LIVE_SIGNAL_PERIOD = 60000/6;

  /**
   * The server ports run from 15601 to 15604 in the order DTS, MPS, CSS, SGS, and the cross-server
   * port below takes the next one, 15605.
   */
  public static final int TCSSPORT = 15603;
  public static final int TDTSPORT = 15601;
  public static final int TMPSPORT = 15602;
  public static final int TSGSPORT = 15604;

  //CrossServer Port -----------------------------------------------------------
  public static final int TMGSPORT = 15605;

  public static final int TF_UI_IDSIZE2 = 64;
  public static final int TF_UI_NAMESIZE2 = 256;

  /* TVideoType */
  public static final byte TVideoTypeH264FixedHigh = 1;
  public static final byte TVideoTypeH264VariableHigh = 2;
  public static final byte TVideoTypeH264FixedLow = 3;
  public static final byte TVideoTypeH264MobileFixedHigh = 4;

  /* TAudioType */
  public static final byte TAudioTypeG711Mono = 1;
  public static final byte TAudioTypeG711Stereo = 2;
  public static final byte TAudioTypeSpeexMono = 3;
  public static final byte TAudioTypeSpeexStereo = 4;

  /* Audio Use Client Encoder Type + G.711 Audio*/
  public static final byte TClientEncoderH264NAL = 1;
  public static final byte TClientEncoderH264NoneNAL = 2;
  public static final byte TClientEncoderMVIA = 3;
  public static final byte TClientEncoderMP8 = 4;
  /**
   * Audio encoder codes run from 100 for G711 to 102, apart from the video encoder codes 1 to 4;
   * each fits in a signed byte, whose maximum is 127.
   */
  public static final byte TClientEncoderSpeex = 101;
  public static final byte TClientEncoderOPUS = 102;
  public static final byte TClientEncoderG711 = 100;

  /* USER INFO */
  public static final short KU_KICK_FROM_ADMIN = 1;
  public static final short KU_SAME_ID_EXIST = 2;
  public static final short KU_OVER_SESSION_MAX = 3;
  public static final short KU_OVER_USE_TIME = 4;
  public static final short KU_OVER_RC_MAX = 5;
  public static final short KU_SERVER_CLOSED = 6;
  public static final short KU_SERVER_CHECKVERSION = 7;
  public static final short KU_OVER_LICENSE_MAX = 8;

  /* Session File Send Data  */
  public static final byte FS_FILESENDUSER = 1;
  public static final byte FS_FILEPREPARE = 2;
  public static final byte FS_RECEIVE_RESULT = 3;
  public static final byte FS_FILE_SEND_REQUEST= 4;
  public static final byte FS_FILE_SEND_RESPONSE = 5;
  public static final byte FS_FILEPREPARE_EX = 6;

  /* PC Status NOTI */
  public static final byte TS_PC_START = 1;
  public static final byte TS_PC_RESET = 2;
  public static final byte TS_PC_DISABLE = 3;

  /* USERINFO REQUEST TYPE */
  public static final byte US_REQUEST_01 = 1;
  /**
   * Requests take the odd codes 1 and 3 and the responses below take 2 and 4, so each response is
   * its request plus one.
   */
  public static final byte US_REQUEST_02 = 3;

  /* USERINFO RESPONSE TYPE */
  public static final byte US_RESPONSE_01 = 2;
  public static final byte US_RESPONSE_02 = 4;

  /* Session Type */
  public static final byte TF_SESSION_CLOSE = 1;    //Terminate Session
  public static final byte TF_SESSION_ACCESS_CLOSE = 2;
  public static final byte TF_SESSION_ACCESS_OPEN = 3;
  public static final byte TF_SESSION_TIME_EXTENTION_ALERT = 4;
  public static final byte TF_SESSION_TIME_EXTENTION_REQUEST = 5;
  public static final byte TF_SESSION_TIME_EXTENTION_RESPONSE = 6;

  /* User Permission Bit Value */
  public static final long USERFUNC_ALLUSE		= (long)0xFFFFFFF;
  /**
   * USERFUNC_ALLUSE, 0xFFFFFFF, sets the low 28 bits and so covers every flag below, the highest
   * being 0x0400; flags combine with OR, for example VIDEO | AUDIO is 0x0006, and one right is
   * tested with AND.
   */
  public static final long USERFUNC_CONTROL   = 0x0001;
  public static final long USERFUNC_VIDEO     = 0x0002;
  public static final long USERFUNC_AUDIO     = 0x0004;
  public static final long USERFUNC_DOC       = 0x0008;
  /**
   * SCRSHARE is 0x0020 and MAC 0x0010, so bit order differs from declaration order, but each flag
   * still has its own single bit.
   */
  public static final long USERFUNC_SCRSHARE  = 0x0020;
  public static final long USERFUNC_MAC       = 0x0010;
  public static final long USERFUNC_CHAT      = 0x0040;
  public static final long USERFUNC_REC       = 0x0080;
  public static final long USERFUNC_SCRCAP    = 0x0100;
  public static final long USERFUNC_PRINT     = 0x0200;

  /**
   * Follows PRINT's 0x0200 as the next bit; no flag here uses 0x0800 or above.
   */
  public static final long USERFUNC_FILE      = 0x0400;    //USERFUNC_FILE_TRANSFER


  /* MEDIA CTRL COMMAND DEFINE */
  public static final byte MDCR_USERCAM = 1;
  /**
   * The media control codes are 1, 3, 5 and 6; 2 and 4 are not assigned in this group.
   */
  public static final byte MDCR_MAC_SCREEN_SHARE = 3;
  public static final byte MDCR_MAC_PLAY = 6;
  public static final byte MDCR_USERCAM_PLAY = 5;

  /* User Type */
  public static final byte UserType_Normal = 1;
  public static final byte UserType_Looker = 2;
  public static final byte UserType_Observer = 3;
  public static final byte UserType_Breakout = 4;

  public static final byte AppType_Ti = 1;
  public static final byte AppType_Ta = 2;
  /**
   * Takes 0 although declared after 1 and 2, so the application types span 0 to 6 without gaps.
   */
  public static final byte AppType_Tw = 0;
  public static final byte AppType_MGS = 3;
  public static final byte AppType_SRS = 4;
  public static final byte AppType_DOC = 5;
  public static final byte AppType_Breakout = 6;

  /* session and user control */
  public static final byte VU_REQUEST_USERINFO = 0;             //Request All UserInfo
  /**
   * Codes 0 to 16 are contiguous; requests 1 to 4 are answered by responses 5 to 8 in the same
   * order, for example the audio device request 2 pairs with response 6, which is the request plus
   * 4.
   */
  public static final byte VU_REQUEST_VIDEODEVICE = 1;          //Request All Video Capture Device List
  public static final byte VU_REQUEST_AUDIODEVICE = 2;          //Request All Audio Capture Device List
  public static final byte VU_REQUEST_AUDIOWAVEIN = 3;          //Request All Audio Wave Format ID List
  public static final byte VU_REQUEST_AUDIOVOLUME = 4;          //Request Set Capture Volume
  public static final byte VU_RESPONSE_VIDEODEVICE = 5;         //RECV  All Video Capture Device List
  public static final byte VU_RESPONSE_AUDIODEVICE = 6;         //RECV  All Audio Capture Device List
  public static final byte VU_RESPONSE_AUDIOWAVEIN = 7;         //RECV  All Audio Wave Format ID List
  public static final byte VU_RESPONSE_AUDIOVOLUME = 8;         //RECV  Set Capture Volume
  public static final byte VU_SET_MIC_VOLUME = 9;               //SET Microphone Volume
  public static final byte VU_SET_SPK_VOLUME = 10;              //SET Speaker Volume
  public static final byte VU_SET_AUDIOWAVEIN = 11;
  public static final byte VU_SET_CAPTURE_VIDEODEVICE = 12;
  public static final byte VU_SET_CAPTURE_AUDIODEVICE = 13;
  public static final byte VU_REQUEST_USERIP = 14;
  public static final byte VU_RESPONSE_USERIP = 15;
  public static final byte VU_RESPONSE_RESOURCEINFO = 16;       //RAM, HDD Size

  /* User Authentication */
  public static final int VA_OFF = 0;
  public static final int VA_ON = 1;

  /**
   * 200 lies outside the 0 to 6 range of the on, off, lock and unlock codes, so it never equals
   * another authentication code here.
   */
  public static final int VA_ON_WITH_PROPERTY = 200;

  public static final int VA_1ST_LOCK = 2;
  public static final int VA_2ND_LOCK = 3;
  public static final int VA_1ST_UNLOCK = 4;
  public static final int VA_2ND_UNLOCK = 5;
  public static final int VA_3RD_LOCK = 6;

  /* Call Type */
  public static final byte kCallTypeVA = 0;             //VA (Video Authentication)
  public static final byte kCallTypeModerator = 1;
  public static final byte kCallTypePresenter = 2;
  /**
   * The call types are 0, 1, 2 and 4; no constant in this group takes 3.
   */
  public static final byte kCallTypeDraw = 4;       //to DrawPermission

  /**
   * The two authority values are separate bits, so 0x03 carries both moderator and presenter, and
   * either one is tested with AND.
   */
  public static final byte AUTH_MODERATOR = 0x01;     /// Moderator of server
  public static final byte AUTH_PRESENTER = 0x02;     /// Presenter of server

  /* ContentInfo Struct*/
  public static final byte    kUserTypeTFX  =  1;
  public static final byte    kUserTypeDnCtrl = 2;

  /* Capture Info */
  public static final byte SPM_TYPE = 1;
  public static final byte SPM_RATE = 2;

  /* LicenseType Struct*/
  public static final byte VRLicenseTypeNone = 0;
  public static final byte VRLicenseTypeStandard = 1;
  public static final byte VRLicenseTypePremium = 2;
  public static final byte VRLicenseTypeMax = 3;

  //Default
  public static final int TFCHECKSUM_MODEVALUE = 0x54E6;

  /**
   * These view values are negative, so they never equal a non-negative value kept in the same int.
   */
  public static final int TFVIEW_FITTOALL = -1;
  public static final int TFVIEW_FITTOWIDTH = -2;
  public static final int TFVIEW_FITTOHEIGHT = -3;
}
