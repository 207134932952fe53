/*
 * Defines the byte codes of a command protocol as compile-time constants: top-level command types,
 * message types, and the sub types, results and error codes that belong to each command. Sub-type
 * and result numbering restarts in each group, and many byte values appear under several names, so
 * a byte only has meaning together with the group it was read for. The class holds no state and no
 * methods. Every field is a public static final byte, so callers compare against these values or
 * use them as switch labels, and the compiler copies each value into every class that uses it.
 * Changing a value here therefore takes effect only in classes compiled again against it.
 */
package com.BriteTor.tommsframework.common;

/**************************************************************
 * 
 * Command Type 정의.
 * 서버 별 역할에 따라 Comamnd Type을 모두 사용하지는 않는다.
 * 하지만 TF에서는 모두 올려놓고 관리한다.
 * 
 *************************************************************/

public class TCmd {
	///////////////////////////////////////////////////////////////////////
	// Command type   Command type   Command type   Command type   01 
	///////////////////////////////////////////////////////////////////////
	public static final byte TCmdTest = (byte) 0xFF;
	/**
	 * Values of 0x80 and above need the (byte) cast because Java bytes are signed: 0xFE is stored
	 * as -2, and 0xFF above is stored as -1. A byte compared with an int in the 0 to 255 range
	 * must be masked with 0xFF or cast to byte, or these codes never match.
	 */
	public static final byte TCmdTest_Audio = (byte) 0xFE;
	public static final byte TCmdInitLCS = (byte) 0xf0;
	public static final byte TCmdLCS = (byte) 0xf1;
	/**
	 * Command codes are not declared in numeric order. Here 0x02 precedes 0x01, and further down
	 * 0x15 precedes 0x14. Before picking a new code, scan every line of the group rather than
	 * reading only the last one.
	 */
	public static final byte TCmdInitMPS = (byte) 0x02;	
	public static final byte TCmdInitDTS = (byte) 0x01;
	public static final byte TCmdUser = (byte) 0x03;
	public static final byte TCmdMulticastGroup = (byte) 0x04;
	public static final byte TCmdControl = (byte) 0x05;
	public static final byte TCmdMessage = (byte) 0x06;
	public static final byte TCmdMediaControl = (byte) 0x07;
	public static final byte TCmdMediaVideoFC = (byte) 0x08;
	public static final byte TCmdMediaAudioFC = (byte) 0x09;
	public static final byte TCmdMediaVideoFromMPS = (byte) 0x0A;
	public static final byte TCmdMediaAudioFromMPS = (byte) 0x0B;
	public static final byte TCmdMediaUserVolumeData = (byte) 0x0C;
	public static final byte TCmdMediaScreenShare = (byte) 0x0D;
	public static final byte TCmdFileShare = (byte) 0x0E;
	public static final byte TCmdSystem = (byte) 0x0F;

	/**
	 * 0x10 to 0x18 continue straight on from 0x0F. Although 0x13, 0x15 and 0x14 are declared out
	 * of order, the run 0x10 through 0x18 has no gaps and no repeats.
	 */
	public static final byte TCmdLiveSignal = (byte) 0x10;
	public static final byte TCmdInitSGS = (byte) 0x11;
	public static final byte TCmdSGS = (byte) 0x12;
	public static final byte TCmdMGS = (byte) 0x13;
	public static final byte TCmdInitMGS = (byte) 0x15;
	public static final byte TCmdDialOut = (byte) 0x14;
	public static final byte TCmdLicenseControl = (byte) 0x16;
	public static final byte TCmdCheckNetworkStatus = (byte) 0x17;
	public static final byte TCmdFastControl = (byte) 0x18;

	/**
	 * 0x32 to 0x34 fit in a signed byte and keep their face value. TCmdDataConnect below is 0x96
	 * (150), which the cast stores as -106.
	 */
	public static final byte TCmdStreamAudio = (byte) 0x32;
	public static final byte TCmdStreamVideo = (byte) 0x33;
	public static final byte TCmdUDPConnect = (byte) 0x34;
	public static final byte TCmdDataConnect = (byte) 0x96;

	/**
	 * The codes from 0xC8 to 0xCA are negative once cast: 0xC8 is -56, 0xC9 is -55 and 0xCA is
	 * -54. Their sub types are listed in the content-control, Initialize CSS and Content List
	 * groups further down.
	 */
	public static final byte TCmdInitCSS = (byte) 0xC8;
	public static final byte TCmdContentList = (byte) 0xCA;
	public static final byte TCmdContentControl = (byte) 0xC9;
	
	//break out
	public static final byte TCmdBreakout = 0x28;
	/**
	 * Declared beside TCmdBreakout, which is 0x28 (40) and needs no cast. The value 15 is also
	 * TCmdUserSubSetRC, TCmdControlSubSetCAMAutoStart and TCmdMessageSubInitEnvFromSupremacy, so
	 * comparing against it is meaningful only within the breakout context.
	 */
	public static final byte TCmdBreakoutSubMessage2 = 15;

	///////////////////////////////////////////////////////////////////////
	//Protocol Signals
	///////////////////////////////////////////////////////////////////////
	
	public static final byte TF_MSG_TYPE_CMD = 0;
	/**
	 * Message types run 0 to 3 and form their own value space. The value 0 is TF_MSG_TYPE_CMD
	 * here, but it is also TCmdSystemSubSystemCheck and TCmdControlSubInitEnvFromMPS, so which
	 * table applies depends on the field the byte came from.
	 */
	public static final byte TF_MSG_TYPE_RESULT = 1;
	public static final byte TF_MSG_TYPE_REQUEST = 2;
	public static final byte TF_MSG_TYPE_RESPONSE = 3;

	
	///////////////////////////////////////////////////////////////////////
	// Control type    Control type    Control type    Control type    02
	///////////////////////////////////////////////////////////////////////	
	
	public static final byte TCmdSystemSubSystemCheck = 0;
	/**
	 * Sub types for TCmdSystem (0x0F) are numbered from 0. SystemCheck is 0, so a zero-filled
	 * sub-type field compares equal to it.
	 */
	public static final byte TCmdSystemSubNetStatus = 1;
	public static final byte TCmdSystemSubNetStatusInfo = 2;	
	
	///////////////////////////////////////////////////////////////////////
	// Init DTS Sub type
	///////////////////////////////////////////////////////////////////////
	
	public static final byte TCmdInitDTSSubRequestInfo = 1;
	/**
	 * Sub types for TCmdInitDTS (0x01) run 1 to 5 and have no zero entry.
	 */
	public static final byte TCmdInitDTSSubResponseInfo = 2;
	public static final byte TCmdInitDTSSubSocket = 3;
	public static final byte TCmdInitDTSSubAddAudioSocket = 4;
	public static final byte TCmdInitDTSSubSetAudioSocket = 5;
	
	///////////////////////////////////////////////////////////////////////
	// User Control Sub type    User Control Sub type    User Control Sub type   03 
	///////////////////////////////////////////////////////////////////////
	
	public static final byte TCmdUserSubSessionInit = 1;
	/**
	 * User sub types for TCmdUser (0x03) start at 1 and run to 26 in declaration order. Values 27
	 * to 32 are spread over the lines below.
	 */
	public static final byte TCmdUserSubSessionReady = 2;
	public static final byte TCmdUserSubSessionKeyRequest = 3;
	public static final byte TCmdUserSubSessionKeyResponse = 4;
	public static final byte TCmdUserSubInit = 5;
	public static final byte TCmdUserSubInitFromDTS2MPS = 6;
	public static final byte TCmdUserSubDisconnectFromDTS2MPS = 7;
	public static final byte TCmdUserSubSuccessInDTS = 8;
	public static final byte TCmdUserSubNewUser = 9;
	public static final byte TCmdUserSubExistUser = 10;
	public static final byte TCmdUserSubUserListComplete = 11;	
	public static final byte TCmdUserSubDisconnect = 12;
	public static final byte TCmdUserSubDisconnectOnDTS = 13;
	public static final byte TCmdUserSubMediaInfoAndMulticastGroup = 14;
	public static final byte TCmdUserSubSetRC = 15;
	public static final byte TCmdUserSubAuthorityRequest = 16;
	public static final byte TCmdUserSubAuthorityInfo = 17;	
	public static final byte TCmdUserSubVolumeData = 18;
	public static final byte TCmdUserSubRCChange = 19;
	public static final byte TCmdUserSubRequestResignRC = 20;
	public static final byte TCmdUserSubChangeNormalUser = 21;
	public static final byte TCmdUserSubExistUser2 = 22;
	public static final byte TCmdUserSubLookerCountInfo = 23;
	public static final byte TCmdUserSubNetworkRCCount = 24;
	public static final byte TCmdUserSubRequestAudioDataSocket = 25;
	public static final byte TCmdUserSubPrivateEnv = 26;
	public static final byte TCmdUserSubRequestAudioDataUDPSocket = 29;
	
	/**
	 * The three PrivateEnv_ values are 27, 28 and 30, which leaves 29 to
	 * TCmdUserSubRequestAudioDataUDPSocket above. With the two hex entries below, the User range 1
	 * to 32 is used without a gap or a repeat.
	 */
	public static final byte TCmdUserSubPrivateEnv_OXResetAll = 27;
	public static final byte TCmdUserSubPrivateEnv_MicMuteAll = 28;
	public static final byte TCmdUserSubPrivateEnv_HandResetAll = 30;

	/**
	 * These are written in hex but belong to the same decimal run: 0x1F is 31 and 0x20 is 32, the
	 * next values after 30.
	 */
	public static final byte TCmdUserSubInitFromDTS2MPS_Breakout = 0x1F;
	public static final byte TCmdUserSubRequestAudioDataSocketChange = 0x20;
	///////////////////////////////////////////////////////////////////////
	// Control Sub type    Control Sub type    Control Sub type   05 
	///////////////////////////////////////////////////////////////////////
	
	public static final byte TCmdControlSubInitEnvFromMPS = 0;
	/**
	 * Control sub types for TCmdControl (0x05) run 0 to 16 without gaps, where 0x0F and 0x10 below
	 * are 15 and 16. The group then jumps to 30 to 33 for breakout and to 50 for
	 * TCmdControlSubPrevInitEnvFromMPS.
	 */
	public static final byte TCmdControlSubSetAudioOnly = 1;
	public static final byte TCmdControlSubSetCallEnable = 2;
	public static final byte TCmdControlSubSetChatEnable = 3;
	public static final byte TCmdControlSubSetFixedOnAir = 4;
	public static final byte TCmdControlSubSetLockOnAir = 5;
	public static final byte TCmdControlSubSetMicMuteAll = 6;
	public static final byte TCmdControlSubSessionControl = 7;
	public static final byte TCmdControlSubSetMVASPosChange = 8;
	public static final byte TCmdControlSubDTSStressTest = 9;
	public static final byte TCmdControlSubSetRecord = 10;
	public static final byte TCmdControlSubSetConfTime = 11;
	public static final byte TCmdControlSubSetPrivateChatDisable = 12;	
	public static final byte TCmdControlSubSetAttendanceCheck = 13;	
	public static final byte TCmdControlSubSetAllowMicUnMute = 14;	
	
	//Camera 등의 Start 까지를 이녀석이 담당한다. 
	public static final byte TCmdControlSubSetCAMAutoStart = 0x0F;
	public static final byte TCmdControlSubSetNoUserVoicePlayback = 0x10;
	public static final byte TCmdControlSubPrevInitEnvFromMPS = 50; // UserMedia 시작 조금 더 전에 실행해야 하는 녀석 // MPS의 User전달 BroadCast 준비함. 

	//break out
	public static final byte TCmdControlSubSetBreakoutStart = 30;
	public static final byte TCmdControlSubSetBreakoutStop = 31;
	public static final byte TCmdControlSubSetBreakoutClose = 32;
	public static final byte TCmdControlSubSetBreakoutEndTime = 33;
	
	///////////////////////////////////////////////////////////////////////
	// Message Sub type    Message Sub type    Message Sub type   06 
	///////////////////////////////////////////////////////////////////////
	public static final byte TCmdMessageSubSystem = 1;
	/**
	 * Message sub types for TCmdMessage (0x06) start at 1, so unlike the Control group no entry is
	 * 0. The decimal values 1 to 39 come first, and the hex values from 0x28 upward follow.
	 */
	public static final byte TCmdMessageSubUserChat = 2;
	public static final byte TCmdMessageSubControl = 3;
	public static final byte TCmdMessageSubLiveSignal = 4;
	
	public static final byte TCmdMessageSubContentsClose = 5;
	public static final byte TCmdMessageSubContentsDrawData = 6;
	public static final byte TCmdMessageSubContentsDrawClear = 7;
	public static final byte TCmdMessageSubContentsInitRequest = 8;
	public static final byte TCmdMessageSubContentsOpen = 9;
	public static final byte TCmdMessageSubContentsPollData = 0x0A;
	public static final byte TCmdMessageSubContentsPollControl = 0x0B;	
	public static final byte TCmdMessageSubContentsRotate = 0x0C;	
	public static final byte TCmdMessageSubContentsRotateAllRequest = 0x0D;	
	public static final byte TCmdMessageSubContentsRotateAll = 0x0E;	
	public static final byte TCmdMessageSubInitEnvFromSupremacy = 15;	
	public static final byte TCmdMessageSubInitEnvFromPrivate = 16;
	public static final byte TCmdMessageSubCallPermission = 17;
	public static final byte TCmdMessageSubUserKick = 18;
	public static final byte TCmdMessageScreenShareControl = 19;	
	public static final byte TCmdMessageSubCamControl = 20;	
	public static final byte TCmdMessageSubSetAlwaysOnTop = 21;	
	public static final byte TCmdMessageSubSetCamControl = 22;	
	public static final byte TCmdMessageSubSetDrawColor = 23;
	public static final byte TCmdMessageSubSetDrawEnable = 24;
	public static final byte TCmdMessageSubSetFullScreen = 25;
	public static final byte TCmdMessageSubSetHand = 26;
	public static final byte TCmdMessageSubSetSplitMode =27;
	public static final byte TCmdMessageSubSetSyncWebPage = 28;
	public static final byte TCmdMessageSubSetUserMicMute = 29;
	public static final byte TCmdMessageSubShowUserInfo = 30;
	public static final byte TCmdMessageSubShowUserStatus = 31;
	public static final byte TCmdMessageSubFileSend = 32;
	public static final byte TCmdMessageSubVVoIPCallClose = 33;
	public static final byte TCmdMessageSubVVoIPCallSendDTMF = 34;
	public static final byte TCmdMessageScreeenShareDrawData = 35;
	public static final byte TCmdMessageScreenShareControlData = 36;
	
	/**
	 * 37 to 39 continue the decimal run after 36. The next value, 40, appears below written as
	 * 0x28.
	 */
	public static final byte TCmdMessageSubNetStatusRequest = 37;
	public static final byte TCmdMessageSubNetStatusData = 38;
	public static final byte TCmdMessageSubRecordStart = 39;
	
	/**
	 * These hex values are declared from high to low: 0x2A, 0x29 and 0x28 (42, 41, 40), then 0x32
	 * down to 0x2B. Together with 0x33 to 0x35 below, they cover 40 to 53 once each. The (byte)
	 * casts on 0x29 and 0x28 change nothing, since both are below 0x80.
	 */
	public static final byte TCmdMessageSubContentsRotateAllRequestForTomms = 0x2A;
	public static final byte TCmdMessageSubContentListUpdate = (byte)0x29;
	public static final byte TCmdMessageSubCSSAddList = (byte)0x28;
	public static final byte TCmdMessageSubContentsDrawClearNotify = 0x32;
	public static final byte TCmdMessageSubContentsDrawDataNotify = 0x31;
	public static final byte TCmdMessageSubContentsRotateNotify = 0x30;
	public static final byte TCmdMessageSubContentsRotateAllNotify = 0x2F;
	public static final byte TCmdMessageSubSetOX = 0x2D;
	public static final byte TCmdMessageSubSetOXLock = 0x2C;
	public static final byte TCmdMessageSubSetOXReset = 0x2B;
	public static final byte TCmdMessageSubSetHandReset = 0x2E;

	/**
	 * 0x34 is declared before 0x33, and both follow 0x32, the highest Notify value above.
	 */
	public static final byte TCmdMessageSubContentsRotateAll2 = 0x34;
	public static final byte TCmdMessageSubContentsRotateAllResponse = 0x33;

	public static final byte TCmdMessageSubContentsRotateAllNotifyRequest = 0x35;

	/**
	 * 0x3B is 59, which leaves 54 to 58 unnamed in this group. The breakout entries below, 0x6A to
	 * 0x6C, are 106 to 108.
	 */
	public static final byte TCmdMessageSubExamStart = 0x3B;

	public static final byte TCmdMessageSubBreakoutSessionInfo = 0x6A;
	public static final byte TCmdMessageSubBreakoutMessage = 0x6B;
	public static final byte TCmdMessageSubBreakoutMessage2 = 0x6C;

	///////////////////////////////////////////////////////////////////////
	// Media Control Sub type    Media Control Sub type    Media Control Sub type   07 
	///////////////////////////////////////////////////////////////////////
	public static final byte TCmdMediaControlSubVideoLayoutStart = 1;
	/**
	 * Media control sub types for TCmdMediaControl (0x07) fall into blocks: 1 to 3 for layout, 4
	 * to 15 for the camera, 0x51 to 0x57 for MAC, 0x79 to 0x7E for screen share, and 0xA0 to 0xA9.
	 * That last block is above 0x7F, which is why its entries carry the cast.
	 */
	public static final byte TCmdMediaControlSubVideoLayoutEnd = 2;
	public static final byte TCmdMediaControlSubVideoLayout = 3;
	
	/**
	 * 0xA5 to 0xA9 are -91 to -87 as bytes. They are declared out of order, starting with 0xA7,
	 * and together with 0xA1 to 0xA4 below they fill 0xA1 through 0xA9.
	 */
	public static final byte TCmdMediaControlSubRECStart = (byte)0xA7;
	public static final byte TCmdMediaControlSubRECStartRequestResult = (byte)0xA6;
	public static final byte TCmdMediaControlSubRECStartRequest = (byte)0xA5;
	public static final byte TCmdMediaControlSubRECStopRequest = (byte)0xA8;
	public static final byte TCmdMediaControlSubRECStop = (byte)0xA9;
	
	public static final byte TCmdMediaControlSubSetMaxMVASVideoCount = (byte)0xA4;

	
	public static final byte TCmdMediaControlSubSetConferenceMode = (byte)0xA3;
	public static final byte TCmdMediaControlSubSetLayout = (byte)0xA2;
	public static final byte TCmdMediaControlSubVideoKeyFrameRequest = (byte)0xA1;
	
	/**
	 * 0x50 (80) stands apart from the camera values 4 to 15 that follow and sits one below the MAC
	 * block starting at 0x51, so it equals none of them.
	 */
	public static final byte TCmdMediaControlSubForCAM = (byte)0x50;
	public static final byte TCmdMediaControlSubCAMStartRequest = 4;
	public static final byte TCmdMediaControlSubCAMStartRequestResult = 5;
	public static final byte TCmdMediaControlSubCAMStart = 6;

	public static final byte TCmdMediaControlSubCAMStopRequest = 7;
	public static final byte TCmdMediaControlSubCAMStop = 8;
	
	public static final byte TCmdMediaControlSubCAMChangePos = 9;
	public static final byte TCmdMediaControlSubCAMChangePosByIndex = 10;
	public static final byte TCmdMediaControlSubCAMSupremacy = 11;

	public static final byte TCmdMediaControlSubCAMError = 12;

	public static final byte TCmdMediaControlSubCAMAutoStartRequest = 13;

	public static final byte TCmdMediaControlSubCAMVideoSendOptionChangeRequest = 14;
	public static final byte TCmdMediaControlSubCAMVideoSendOptionChange = 15;
	
	
	/**
	 * These result values reuse 1 to 4 and add 0x46 (70). They overlap the layout and camera sub
	 * types; for example, 1 is also TCmdMediaControlSubVideoLayoutStart. They can be told apart
	 * only by the field the byte is read from, never by value.
	 */
	public static final byte TCmdMediaControlSubCAMStartRequest_Success = 1;
	public static final byte TCmdMessageSubCAMStartRequest_Busy = 0x46;
	public static final byte TCmdMediaControlSubCAMStartRequest_OverMaxUser = 2;
	public static final byte TCmdMediaControlSubCAMStartRequest_ExistUser = 3;
	public static final byte TCmdMediaControlSubCAMStartRequest_WrongIndex = 4;

	/**
	 * 0x78 (120) sits just above the MAC block 0x51 to 0x57 and just below the screen-share block
	 * 0x79 to 0x7E.
	 */
	public static final byte TCmdMediaControlSubForMAC = 0x78;
	public static final byte TCmdMediaControlSubMACStartRequest = 0x51;
	public static final byte TCmdMediaControlSubMACStartRequestResult = 0x52;
	public static final byte TCmdMediaControlSubMACStart = 0x53;
	public static final byte TCmdMediaControlSubMACStartResult = 0x54;
	public static final byte TCmdMediaControlSubMACStop = 0x55;
	public static final byte TCmdMediaControlSubMACSpkSync = 0x56;
	public static final byte TCmdMediaControlSubVideoKeyFrameRequestForMAC = 0x57;

	/**
	 * 0xA0 is stored as -96 and is the value just below the 0xA1 to 0xA9 block declared earlier.
	 */
	public static final byte TCmdMediaControlSubForScrShare = (byte)0xA0;

	public static final byte TCmdMediaControlSubScrStartRequest = 0x79;
	public static final byte TCmdMediaControlSubScrStartRequestResult = 0x7A;
	public static final byte TCmdMediaControlSubScrStart = 0x7B;
	public static final byte TCmdMediaControlSubScrStartResult = 0x7C;
	public static final byte TCmdMediaControlSubScrStop = 0x7D;
	public static final byte TCmdMediaControlSubVideoKeyFrameRequestForSCR = 0x7E;

	///////////////////////////////////////////////////////////////////////
	// Media Video FC Sub type   08
	///////////////////////////////////////////////////////////////////////
	public static final byte TCmdMediaVideoFCSubH264NalForCAM = 1;
	public static final byte TCmdMediaVideoFCSubH264NalForMAC = 2;

	///////////////////////////////////////////////////////////////////////
	// Media Audio FC Sub type   09
	///////////////////////////////////////////////////////////////////////
	public static final byte TCmdMediaAudioFCSubSpeexMonoForCAM = 1;
	/**
	 * Audio FC sub types for TCmdMediaAudioFC (0x09) follow a fixed pattern. Odd values are mono
	 * and even values are stereo, 1 to 4 are Speex and 5 to 8 are OPUS, and within each codec the
	 * CAM pair comes before the MAC pair. For example, 7 is OPUS mono for MAC.
	 */
	public static final byte TCmdMediaAudioFCSubSpeexStereoForCAM = 2;
	public static final byte TCmdMediaAudioFCSubSpeexMonoForMAC = 3;
	public static final byte TCmdMediaAudioFCSubSpeexStereoForMAC = 4;
	public static final byte TCmdMediaAudioFCSubOPUSMonoForCAM = 5;
	public static final byte TCmdMediaAudioFCSubOPUSStereoForCAM = 6;
	public static final byte TCmdMediaAudioFCSubOPUSMonoForMAC = 7;
	public static final byte TCmdMediaAudioFCSubOPUSStereoForMAC = 8;

	///////////////////////////////////////////////////////////////////////
	// Check Network Status Sub type   17
	///////////////////////////////////////////////////////////////////////
	public static final byte TCmdCheckNetworkStatusSubControl = 0;
	/**
	 * Sub types for TCmdCheckNetworkStatus (0x17) are numbered 0 to 2.
	 */
	public static final byte TCmdCheckNetworkStatusSubVideo = 1;
	public static final byte TCmdCheckNetworkStatusSubAudio = 2;

	///////////////////////////////////////////////////////////////////////
	// Fast Control Sub type   18
	///////////////////////////////////////////////////////////////////////
	public static final byte TCmdFastControlSubReportVADelay = 1;
	/**
	 * Sub types for TCmdFastControl (0x18) run 1 to 6 and have no zero entry.
	 */
	public static final byte TCmdFastControlSubClientStatus = 2;
	public static final byte TCmdFastControlSubReportEnableUp = 3;
	public static final byte TCmdFastControlSubClientRequestDnUserVideoDrop = 4;
	public static final byte TCmdFastControlSubClientRequestDnStreamVideoDrop = 5;
	public static final byte TCmdFastControlSubSetVideoDataSend = 6;

	///////////////////////////////////////////////////////////////////////
	// Content Control Sub type    Content Control Sub type    Content Control Sub type   08 
	///////////////////////////////////////////////////////////////////////
	public static final byte TCmdContentControlSubUploadPrepare = (byte) 1;
	/**
	 * Content control sub types for TCmdContentControl (0xC9) are 1 to 4 for upload, 5 to 8 for
	 * file upload, 9 to 0x0C for file download, then 0x10 and 0x12. The (byte) casts change
	 * nothing for these small values.
	 */
	public static final byte TCmdContentControlSubUploadAbort = (byte) 2;
	public static final byte TCmdContentControlSubUploadComplete = (byte) 3;
	public static final byte TCmdContentControlSubUploadResult = (byte) 4;
	
	public static final byte TCmdContentControlSubFileUploadPrepare = (byte)0x05;
	public static final byte TCmdContentControlSubFileUploadAbort = (byte)0x06;
	public static final byte TCmdContentControlSubFileUploadComplete = (byte)0x07;
	public static final byte TCmdContentControlSubFileUploadResult = (byte)0x08;
	
	public static final byte TCmdContentControlSubFileDownloadRequest = (byte)0x09;
	public static final byte TCmdContentControlSubFileDownloadResult = (byte)0x0A;
	public static final byte TCmdContentControlSubFileDownloadAbort = (byte)0x0B;
	public static final byte TCmdContentControlSubFileData = (byte)0x0C;
	public static final byte TCmdContentControlSubCSSReporterNotify = (byte)0x10;
	public static final byte TCmdContentControlSubBreakoutStatus = (byte)0x12;
	
	//////////////////////////////////////////////////////////////////////////////////////
	// CSS - Content Save Server Result Type 
	/////////////////////////////////////////////////////////////////////////////////////
	public static final byte TCCS_CONTENT_APPROVAL =  (byte) 0x0d;
	/**
	 * 0x0D to 0x0F fall in the gap between 0x0C and 0x10 of the content control sub types above,
	 * so no CSS result type shares a value with those sub types.
	 */
	public static final byte TCCS_CONTENT_APPROVAL_RESULT = (byte) 0x0e;
	public static final byte TCCS_CONTENT_APPROVAL_CHECK_REQUEST =  (byte) 0x0f;
	
	/**
	 * Upload result codes form their own value space. The same bytes 1 and 2 reappear with other
	 * meanings in the file-upload and file-download result lists below.
	 */
	public static final byte kContentControlUploadResultSuccess = (byte) 1;
	// Position 확인 실패 시 
	public static final byte kContentControlUploadResultFail = (byte) 2;
	
	/**
	 * File upload results run 1 to 8. DataNeedNext (7) and DataRecvSuccess (8) are numbered after
	 * Complete (6).
	 */
	public static final byte kContentControlFileUploadResultPrepareSuccess = (byte) 1;
	public static final byte kContentControlFileUploadResultPrepareFail = (byte) 2;
	public static final byte kContentControlFileUploadResultFileNotReceive = (byte) 3;
	public static final byte kContentControlFileUploadResultFileMissmatch = (byte) 4;
	public static final byte kContentControlFileUploadResultWriteFail = (byte) 5;
	public static final byte kContentControlFileUploadResultComplete = (byte) 6;
	public static final byte kContentControlFileUploadResultDataNeedNext = (byte) 7;
	public static final byte kContentControlFileUploadResultDataRecvSuccess = (byte) 8;
	
	/**
	 * File download results run 1 to 11 and share values with the upload results above. For
	 * example, 2 is Complete here but PrepareFail in the file-upload list.
	 */
	public static final byte kContentControlFileDownloadResultPrepareSuccess = (byte) 1;
	public static final byte kContentControlFileDownloadResultComplete = (byte) 2;
	public static final byte kContentControlFileDownloadResultDataNeedNext = (byte) 3;
	public static final byte kContentControlFileDownloadResultDataRecvSuccess = (byte) 4;
	public static final byte kContentControlFileDownloadResultInvalidUser	= (byte) 5;
	public static final byte kContentControlFileDownloadResultOtherFileDownloading	= (byte) 6;
	public static final byte kContentControlFileDownloadResultContentNotExist = (byte) 7;
	public static final byte kContentControlFileDownloadResultFileNotExist = (byte) 8;
	public static final byte kContentControlFileDownloadResultAnnoNotExist = (byte) 9;
	public static final byte kContentControlFileDownloadResultPrepareFail = (byte) 10;
	public static final byte kContentControlFileDownloadResultCanNotProcess = (byte) 11;

	///////////////////////////////////////////////////////////////////////
	// Initialize CSS Sub type    Initialize CSS Sub type    Content Control Sub type   C8
	///////////////////////////////////////////////////////////////////////	
	public static final byte TCNT_CONF_LOCK_OUT =  (byte) 0xCB;
	/**
	 * Sub types for TCmdInitCSS (0xC8) run 1 to 0x0A. TCNT_CONF_LOCK_OUT above is 0xCB (-53 as a
	 * byte), the value right after TCmdContentList at 0xCA.
	 */
	public static final byte TCmdInitCSSSubCompleteCreateSession = (byte) 0x01;
	public static final byte TCmdInitCSSSubRequestInfo = (byte) 0x02;
	public static final byte TCmdInitCSSSubResponseInfo = (byte) 0x03;
	public static final byte TCmdInitCSSSubClientInit = (byte) 0x04;
	public static final byte TCmdInitCSSSubConnectSuccess = (byte) 0x05;	
		
	public static final byte TCmdInitCSSSubSessionKeyRequest = (byte) 0x06;
	public static final byte TCmdInitCSSSubSessionKeyResponse = (byte) 0x07;
	/**
	 * 0x0A is declared ahead of 0x08 and 0x09, next to the first session-key request at 0x06.
	 */
	public static final byte TCmdInitCSSSubSessionKeyRequest2 = (byte) 0x0A;
	public static final byte TCmdInitCSSSubSessionCheck = (byte) 0x08;	
	public static final byte TCmdInitCSSSubSessionCheckResult = (byte) 0x09;
	
	///////////////////////////////////////////////////////////////////////
	// Content List Sub type    Content List Sub type    Content Control Sub type   CA
	///////////////////////////////////////////////////////////////////////	
	public static final byte TCmdContentListSubContentListRequest = (byte) 0x01; // 방입장시 CSS에게 콘텐츠 요청할 때 사용
	public static final byte TCmdContentListSubContentItem = (byte) 0x02; // 컨텐츠 하나
	public static final byte TCmdContentListSubFileListRequest = (byte) 0x03; // 방입장시 CSS에게 파일 list를 요청할 때 사용
	public static final byte TCmdContentListSubFileItem = (byte) 0x04;
	/**
	 * Content List sub types for TCmdContentList (0xCA) continue 1 to 9 without gaps.
	 */
	public static final byte TCmdContentListSubAdd = (byte) 0x05;
	
	public static final byte TCmdContentListSubUpdate = (byte) 0x06;
	public static final byte TCmdContentListSubFileUpdate = (byte) 0x07;
	public static final byte TCmdContentListSubAddOnFly = (byte) 0x08;

	public static final byte TCmdContentListSubAddReSend = (byte) 0x09;	
	
	///////////////////////////////////////////////////////////////////////
	// FSM   FSM define   FSM define
	///////////////////////////////////////////////////////////////////////	
	
	public static final byte TFM_MPS_START = (byte) 1;		

	/**
	 * The FSM values below form several lists that overlap. 8 is both TFM_VA_VIDEO_STREAM_CHANGE
	 * and TFMC_CHANGE_USER_POSITION, 13 is both TFM_VA_LAYOUT_SETUP and TFSM_SET_BUTTON_LOCK, and
	 * 14 is both TFM_VA_SET_VIDEO_SIZE and TFSM_SET_FIXEDONAIR. The list a byte belongs to must be
	 * known before comparing it.
	 */
	public static final byte TFM_VA_REPORT = (byte) 0;
	public static final byte TFM_VA_LAYOUT = (byte) 4;
	public static final byte TFM_VA_START = (byte) 5;
	public static final byte TFM_VA_STOP = (byte) 6;	
	public static final byte TFM_VA_VIDEO_STREAM_CHANGE = (byte) 8;
	public static final byte TFM_VA_VIDEO_SIZE_CHANGE = (byte) 9;
	public static final byte TFM_VA_LAYOUT_SETUP = (byte) 13;	
	
	public static final byte TFM_VA_SET_VIDEO_SIZE = (byte) 14;
	public static final byte TFM_VA_SET_VIDEO_SIZE_START = (byte) 15;
	public static final byte TFM_VA_SET_VIDEO_SIZE_END = (byte) 16;	

	
	/**
	 * The TFMC values 7, 8 and 10 are spread between the TFM_VA numbers. Of these, 7 and 10 are
	 * not used by any TFM_VA entry.
	 */
	public static final byte TFMC_TOGGLE_VIDEO_LAYOUT = (byte) 7;
	public static final byte TFMC_CHANGE_USER_POSITION = (byte) 8;
	public static final byte TFMC_SET_AUDIO_ONLY = (byte) 10;
	
	/**
	 * TFSM values are declared from high to low, except for the last one, 23.
	 */
	public static final byte TFSM_RESULT_ON_AIR_DISABLE_DEVICETEST = (byte) 17;
	public static final byte TFSM_SET_FIXEDONAIR = (byte) 14;
	public static final byte TFSM_SET_BUTTON_LOCK = (byte) 13;
	public static final byte TFSM_REQUEST_BUTTON_LOCK = (byte) 12;
	public static final byte TFSM_REMOTE_CONTROL = (byte) 9;


	public static final byte TFSM_RESULT_ON_AIR_DISABLE_MYVIDEOSETUP = (byte) 23;
	
	///////////////////////////////////////////////////////////////////////
	// Error Code    Error Code
	///////////////////////////////////////////////////////////////////////	
	
	public static final byte TF_CMSR_NODTSLIST = (byte) 1;
	/**
	 * The error codes named here are 1, 2 and 0x08; 3 to 7 have no name in this list.
	 */
	public static final byte TF_CMSR_DUPLICATEUSER = (byte) 2;
	public static final byte TF_CMSR_CONFIRM_USERTYPE = (byte) 0x08;
	
	
	
	///////////////////////////////////////////////////////////////////////
	// DTS 로 부터 결과값 수신 시 사용.
	///////////////////////////////////////////////////////////////////////
	// Result  Command  14 
	public static final byte DSRR_COMPLETE = (byte) 0x01; 
	/**
	 * DSRR results use 1 to 6 and then 0x0A to 0x0D, with 7 to 9 unnamed. DSRR_COMPLETE above is
	 * 1.
	 */
	public static final byte DSRR_RECEIVE_OTHER = (byte) 0x02;
	public static final byte DSRR_NEEDNEXT = (byte) 0x03;
	public static final byte DSRR_CREATE_FAULT = (byte) 0x04;
	public static final byte DSRR_WRITE_FAULT = (byte) 0x05;
	public static final byte DSRR_CANNOT_FIND_OBJECT = (byte) 0x06;
	public static final byte DSRR_SENDER_ERROR_FOPEN = (byte) 0x0A;
	public static final byte DSRR_SENDER_ERROR_FREAD = (byte) 0x0B;
	public static final byte DSRR_WAIT_TIMEOUT = (byte) 0x0C;
	public static final byte DSRR_FILE_EXIST = (byte) 0x0D; 


	// Result File DownLoad sub code. 
	public static final byte DS_RECEIVERESULT = (byte) 0x02;
	/**
	 * DS sub codes are declared out of order, with 0x02 first above and 0x01 here. Together with
	 * the lines below, they cover 1 to 0x0B with no repeat.
	 */
	public static final byte DS_DOCPREPARE = (byte) 0x01;	
	public static final byte DS_DOC_DELETE = (byte) 0x03; 
	public static final byte DS_DOC_CANCEL = (byte) 0x04;
	
	/**
	 * The _EX pair 0x0A and 0x09 is declared in the same order as the 0x02 and 0x01 pair above,
	 * receive result first and prepare second.
	 */
	public static final byte DS_RECEIVERESULT_EX = (byte) 0x0A;
	public static final byte DS_DOCPREPARE_EX = (byte) 0x09;	
	public static final byte DS_DOC_REQUEST = (byte) 0x05;	
	public static final byte DS_DOC_RESPONSE = (byte) 0x06;	
	
//	Subcode 7번은 joiner에게보내는콘텐츠관련유저정보임(뷰어에서사용)  
	public static final byte DS_DOC_USER_SET = (byte) 0x07; 
//	Subcode 8번은 joiner/viewer에게nAttribute설정된콘텐츠도큐먼트Open요청이들어왔을때,해당 콘텐츠에대한Open Event또는Open실패Event를전송함  
	public static final byte DS_DOC_REQUEST_CANCEL = (byte) 0x08;	
	public static final byte DS_OPEN_CONTENT_FILE = (byte) 0x0B;
	///////////////////////////////////////////////////////////////////////
	// Call  Command  15 
	///////////////////////////////////////////////////////////////////////
	// Call Sub Code  Call Sub Code  Call Sub Code 
	public static final byte CALL_VA = (byte) 0x00;
	/**
	 * The call sub codes are 0, 1, 2 and 4; 3 is not named.
	 */
	public static final byte CALL_MODERATOR = (byte) 0x01;
	public static final byte CALL_SHARE = (byte) 0x02;
	public static final byte CALL_DRAW = (byte) 0x04;
	
	///////////////////////////////////////////////////////////////////////
	// SM  Command 17    SM  Command 17    
	///////////////////////////////////////////////////////////////////////
	public static final byte SM_MODERATOR = (byte) 4;
	/**
	 * SM values 1 to 6 are declared starting with 4 and 5, then 1 to 3, then 6, and each value is
	 * used once.
	 */
	public static final byte SM_FILE = (byte) 5;
	public static final byte SM_REQUEST = (byte) 1;
	public static final byte SM_SETTING = (byte) 2;
	public static final byte SM_FULLSETTING = (byte) 3;
	public static final byte SM_DOC = (byte) 6;
///////////////////////////////////////////////////////////////////////	
}
