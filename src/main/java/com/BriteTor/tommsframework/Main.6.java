package com.BriteTor.tommsframework;

import com.BriteTor.tommsframework.MediaCodec.EncodingInfo;
import com.BriteTor.tommsframework.common.TypeDefine;
import com.BriteTor.tommsframework.data.TUser;
import com.BriteTor.tommsframework.util.BitsByBYTE;
import com.BriteTor.tommsframework.util.BitsByDWORD;
import com.BriteTor.tommsframework.util.BitsByWORD;
import com.BriteTor.tommsframework.util.ConvertInt;
import com.BriteTor.tommsframework.util.ConvertString;
import com.BriteTor.tommsframework.util.SYSTEMTIME;
import java.util.HashMap;

public class Main {

    public SessionInfo mSessionInfo = new SessionInfo();

    private TFXSessionCtrlMediaProcDelegate mediaDelegate_ = null;
    
    private TFXSessionCtrlDelegate delegate_ = null;
    
    public interface TFXSessionCtrlMediaProcDelegate {

        public void enableStream(boolean audio, boolean video);
        
        public void procStreamAudio(TPacket packet) throws Exception;
        
        public void procMediaVideoFromMPS(TPacket packet) throws Exception;
        
        public void procMediaAudioFromMPS(TPacket packet) throws Exception;
        
        public void startMACAudioStream(byte layoutType, int width, byte numberOfChannel, byte bitsPerSample);
        
        public void stopMACAudioStream();
        
        public void setOriginalVideoSize(int width, int height);
        
        public void setAudioOnly(boolean audioOnly);
        
        public void shouldReceiveNoUserVoicePlayback(boolean isShouldReceive);
        
        public int readFrameCountAndReset();
        
        public void shouldUpdateUserVolumes(HashMap<Long, Byte> volumes);

        public void setMACAudioVolume(float volume);
        
        public void changeAudioTransferNetwork(boolean checkPreference);

        public void setEncodingInfo(EncodingInfo encodingInfo);
        
    }
    
    public interface TFXSessionCtrlDelegate {
        
        public void onChangeFreeAuthority(boolean enable);
        
        public void onChangeAudioOnlyMode(boolean enable);
        
        public void didCompleteSessionConnect();
        
        public void shouldReceiveExamStart();
        
        public void onChangeAuthority(long authority, long targetUserCode, long senderCode);
        
        public void onNeedUpdateViewLayout();
        
        public void shouldReceiveCAMStartRequestBusy(long reviewer);
        
        public void shouldReceiveBreakoutSessionInfo(long id, long sessionId);
        
        public void shouldReceiveBreakoutStatusChange(long id, String status);
        
        public void shouldReceiveBreakoutMessage(long breakoutId, String breakoutTitle, String message, String senderName, SYSTEMTIME createTime);
        
    }
    
    private void procControlSubInitEnvFromMPS(TPacket packet) throws Exception {
        // Skips the leading 4-byte field; every field after it is read in fixed wire order, so
        // each read below must stay in the same position or all later values shift.
        packet.skipRead(4);

        // The authority word is read byte-reversed, unlike the plain readWORD calls later in this
        // packet; the bits 0 to 12 decoded from it below depend on that byte order.
        int authority = packet.readWORDReverse();
        SYSTEMTIME serverTime = packet.readSYSTEMTIME();
        SYSTEMTIME confStartTime = packet.readSYSTEMTIME();
        SYSTEMTIME confEndTime = packet.readSYSTEMTIME();
        byte videoLayout = packet.readByte();
        byte videoFrameMode = packet.readByte();

        byte[] MPSAddress = new byte[4];
        // If the 4-byte MPS address cannot be read, the method returns before any session state
        // changes, so no flags, delegates or messages from this packet take effect.
        if (!packet.Read(MPSAddress, 4)) {
            TLog.e("Main", "Main::ProcControlSubInitEnvFromMPS MPS address read fail.");
            return;
        }
        mSessionInfo.mpsIP = ConvertString.InAddrByte2String(MPSAddress);
        // The port is read as a plain WORD right after the address; mpsIP and mpsPort are set
        // together and logged as "ip:port".
        mSessionInfo.mpsPort = packet.readWORD();

        TLog.d("Main", "MPS Server Information Setup : " + mSessionInfo.mpsIP + ":" + mSessionInfo.mpsPort);

        byte bits = packet.readByte();
        // Bit indexes into the returned array select individual flags of this byte; only indexes
        // 0, 1, 6 and 7 are used, and confLimit stays local to decide whether a remaining time is
        // posted.
        int[] bitinfo = ConvertInt.getBinaryArrayFromByte(bits);
        boolean confLimit = (bitinfo[0] == 1);
        mSessionInfo.enableSessionEnd = bitinfo[1];
        mSessionInfo.enableSessionEndType = bitinfo[6];
        mSessionInfo.allowMicUnmute = bitinfo[7] == 1;
        TLog.d("Main", "세션 종료 = " + mSessionInfo.enableSessionEnd + " 마지막 사용자 체크 = " + mSessionInfo.enableSessionEndType);

        byte bits1 = packet.readByte();
        int[] bitinfo1 = ConvertInt.getBinaryArrayFromByte(bits1);
        mSessionInfo.setStartWebTest(bitinfo1[1] == 1);
        mSessionInfo.largeScaleUserVideo = bitinfo1[3] == 1;

        // Takes a 2-bit field starting at bit 4 of the second flag byte, so the raw value is 0 to
        // 3; the value 3 is folded to 0, leaving 0, 1 or 2 in vrLicense.
        byte vrLicense = (byte) BitsByBYTE.Get(bits1, 4, 2);
        if(vrLicense >= 3) vrLicense = 0;
        mSessionInfo.vrLicense = vrLicense;
        boolean shouldNoUserVoice = bitinfo1[6] == 1;
        if (mediaDelegate_ != null) {
            // The no-user-voice flag goes straight to the media delegate; when no media delegate
            // is set, it is dropped and not stored in the session.
            mediaDelegate_.shouldReceiveNoUserVoicePlayback(shouldNoUserVoice);
        }

        long cTime = serverTime.toDate().getTime();
        long eTime = confEndTime.toDate().getTime();
        // Millisecond difference turned into whole seconds, e.g. an end 90,500 ms after server
        // time gives 90; the result is negative once the end time has passed.
        long remainTime = (eTime - cTime) / 1000;// 초로 계산
        TLog.d("Main", "confLimit : " + (confLimit ? "YES" : "NO") + " / startTime : "
                + confStartTime.toDate().toString()
                + " / endTime : " + confEndTime.toDate().toString()
                + "  / currentTime : " + serverTime.toDate().toString()
                + " / remain : " + remainTime);

        long realRemainTime = 0;
        // Without the conference limit bit, 0 is posted instead of the computed remaining time.
        if (confLimit)
            realRemainTime = remainTime;
        postMessage(46, realRemainTime);

        byte maxVideoNumberDoc = packet.readByte();
        byte maxVideoNumberVideo = packet.readByte();

        packet.readWORD();//Video max bitrate
        byte videoQuality = packet.readByte();

        // The supremacy block is present only when this byte is 1; otherwise none of its fields
        // are on the wire and the next read is the viewer count.
        if(packet.readByte() == 1) {
            SupremacyEnv_Ver1 supremacyEnv = new SupremacyEnv_Ver1();
            // Environment is read byte-reversed while viewMode and fileSender are plain reads;
            // keep each read's byte order matched to its field.
            supremacyEnv.environment = packet.readDWORDReverse();
            supremacyEnv.viewMode = (short)packet.readWORD();
            supremacyEnv.fileSender = packet.readDWORD();
            procMessageSubInitEnvFromSupremacyForVer1(supremacyEnv);
        }

        long viewerCount = packet.readDWORD();
        TLog.d("Main", "looker count : " + viewerCount);

        // Authority bits are read one at a time from the reversed word: bit 0 free authority, 1
        // lock on air, 2 mute all, 3 chat, 4 call, 5 audio only, 10 auto-send CAM, 11 VAS position
        // change, 12 fixed layout.
        boolean freeAuthority = BitsByWORD.Get(authority, 0, 1) == 1 ? true : false;
        boolean existsLockOnAir = BitsByWORD.Get(authority, 1, 1) == 1 ? true : false;
        boolean muteAll = BitsByWORD.Get(authority, 2, 1) == 1 ? true : false;
        boolean enableChat = BitsByWORD.Get(authority, 3, 1) == 1 ? true : false;
        boolean enableCall = BitsByWORD.Get(authority, 4, 1) == 1 ? true : false;
        boolean audioOnly = BitsByWORD.Get(authority, 5, 1) == 1 ? true : false;
        // bits 6 to 9 are not used here
        BitsByWORD.Get(authority, 6, 1);
        BitsByWORD.Get(authority, 7, 1);
        BitsByWORD.Get(authority, 8, 1);
        BitsByWORD.Get(authority, 9, 1);
        boolean enableAutoSendCAM = BitsByWORD.Get(authority, 10, 1) == 1 ? true : false;
        boolean enableVASPositionChange = BitsByWORD.Get(authority, 11, 1) == 1 ? true : false;
        boolean isFixedLayout = BitsByWORD.Get(authority, 12, 1) == 1 ? true : false;

        // Call and free authority are forced off unless isNormalUser(0) holds, so they are cleared
        // before being stored and reported to the delegate.
        if (!mSessionInfo.isNormalUser(0)) {
            enableCall = false;
            freeAuthority = false;
        }

        mSessionInfo.autoVASend = enableAutoSendCAM;

        // Logs the old value before isFreeAuthority is overwritten on the next line, so the log
        // shows the transition.
        TLog.d("Main", "free authority change : "
                + (mSessionInfo.isFreeAuthority ? "free" : "not free")
                + " -> "
                + (freeAuthority ? "free" : "not free"));
        mSessionInfo.isFreeAuthority = freeAuthority;
        if (delegate_ != null) {
            delegate_.onChangeFreeAuthority(freeAuthority);
        }
        mSessionInfo.lockVAControl = existsLockOnAir;
        setMicMuteAll(muteAll);
        TLog.d("Main", "ProcControlSubInitEnvFromMPS : mute all : " + muteAll);
        mSessionInfo.enableChat = enableChat;
        TLog.d("Main", "enable chatting : " + (enableChat ? "true" : "false") + "(" + ((mSessionInfo.checkUserFunc(64L) == 64L
                && (mSessionInfo.enableChat || mSessionInfo.enableShareControl(0))) ? "true" : "false") + ")");
        // Chat is reported enabled only when user function bit 64 is set and either chat is on or
        // enableShareControl(0) holds; the same expression is logged just above.
        postMessage(4, (mSessionInfo.checkUserFunc(64L) == 64L
                && (mSessionInfo.enableChat || mSessionInfo.enableShareControl(0))));
        setAudioOnly(audioOnly);
        mSessionInfo.enableCall = enableCall;
        mSessionInfo.enableMVASPosChange = enableVASPositionChange;
        mSessionInfo.isFixedLayoutMode = isFixedLayout;
        mSessionInfo.videoFrameMode = videoFrameMode;
        mSessionInfo.videoLayout = videoLayout;
        // Frame mode is posted as an Integer; layout and frame mode are stored first so handlers
        // of this message see the new values.
        postMessage(23, Integer.valueOf(videoFrameMode));
        TLog.d("Main", "ProcControlSubInitEnvFromMPS videoLayout: " + mSessionInfo.videoLayout);

        mSessionInfo.maxVideoNumberDoc = maxVideoNumberDoc;
        mSessionInfo.maxVideoNumberVideo = maxVideoNumberVideo;
        mSessionInfo.videoQuality = videoQuality;

        if (delegate_ != null) {
            // Signalled only after every field from this packet has been applied to mSessionInfo,
            // so the delegate sees the complete initial state.
            delegate_.didCompleteSessionConnect();
        }

        //User Information Setup
        sendMessageSubInitEnvFromPrivate(0);
    }

    public class SupremacyEnv_Ver1 {
        public long environment;
        public long fileSender;
        public short viewMode;
    }

    private void procControlSubPrevInitEnvFromMPS(TPacket packet) throws Exception {
        // Leading DWORD is read and discarded to keep the read position aligned.
        packet.readDWORD();

        long flags = packet.readDWORDReverse();

        // Five bits starting at bit 1 index SessionType.values(); the enum order must match the
        // wire values, and an index past the last constant throws.
        int sessionType = (int)BitsByDWORD.Get(flags, 1, 5);
        mSessionInfo.viewerVisible = BitsByDWORD.Get(flags, 0, 1) == 1l;
        mSessionInfo.sessionType = TypeDefine.SessionType.values()[sessionType];
        mSessionInfo.enableBreakout = BitsByDWORD.Get(flags, 6, 1) == 1l;

        TLog.d("Main", "Viewer visible : " + mSessionInfo.viewerVisible + ", Session Type : " + mSessionInfo.sessionType + ", Breakout Enable : " + mSessionInfo.enableBreakout);
    }

    private void procControlSubSetAudioOnly(TPacket packet) throws Exception {
        TLog.d("Main", "RECV TCmdControlSubSetAudioOnly");
        packet.skipRead(4);
        packet.readDWORD();
        byte isAudioOnly = packet.readByte();

        setAudioOnly(isAudioOnly != 0 ? true : false);
    }
    private void procControlSubSetCallEnable(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        long code = packet.readDWORD();
        byte isCall = packet.readByte();

        // The call flag changes only when enableShareControl(code) holds; otherwise the packet is
        // consumed with no effect.
        if (mSessionInfo.enableShareControl(code)) {
            mSessionInfo.enableCall = isCall != 0 ? true : false;
        }
    }

    private void procControlSubSetChatEnable(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        packet.skipRead(4);//SenderCode
        byte isChat = packet.readByte();
        mSessionInfo.enableChat = isChat != 0 ? true : false;
        // Unlike the init path, only the chat flag is checked here, without the enableShareControl
        // fallback.
        postMessage(4, (mSessionInfo.checkUserFunc(64L) == 64L && mSessionInfo.enableChat));
    }

    private void procControlSubSetFixedOnAir(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        packet.skipRead(4);//SenderCode
        long code = packet.readDWORD();
        boolean fixedOnAir = packet.readByte() != 0;

        TUser user = mSessionInfo.getUser(code);
        // A packet for an unknown user code is consumed and ignored.
        if (user != null)
            user.setFixedOnAir(fixedOnAir);
    }

    private void procControlSubSetLockOnAir(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        packet.skipRead(4);//SenderCode
        boolean isLockVA = packet.readByte() != 0;

        mSessionInfo.lockVAControl = isLockVA;

    }

    private void procControlSubSetMicMuteAll(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        packet.skipRead(4);//SenderCode
        boolean muteAll = packet.readByte() != 0;

        // setMicMuteAll runs only when the value actually changes, so repeating the same state has
        // no effect.
        if (mSessionInfo.micMuteAll != muteAll) {
            setMicMuteAll(muteAll);
        }
    }

    private void procControlSubSessionControl(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        long ownerCode = packet.readDWORD();
        byte actionId = packet.readByte();
        // Trailing DWORD is read only to consume it; it is not used.
        packet.readDWORD();

        if (actionId == 1) {
            // ownerCode가 나의 code와 같다면 개인적으로 종료
            // 다른 경우는 강제종료
            if (ownerCode == mSessionInfo.myCode()) {
                // 그냥 종료
                getInstance().postMessage(49);
            } else {
                int stringId = SessionStringType.getInstance().getResourceId("ids_app_0413", getInstance().getLauncherParam().sessionStringType());
                String message = getString(stringId);
                getInstance().postMessage(45, message);
            }
        }
    }

    private void procControlSubSetMVASPosChange(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        packet.skipRead(4);//SenderCode
        boolean enableVASPositionChange = packet.readByte() != 0;

        mSessionInfo.enableMVASPosChange = enableVASPositionChange;

        TLog.d("Main", "procControlSubSetMVASPosChange() VAS enable = " + mSessionInfo.enableMVASPosChange);

        postMessage(84);
    }

    private void procControlSubSetConfTime(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        packet.skipRead(4);//SenderCode
        long confTime = packet.readDWORD();

        postMessage(47, confTime);
    }

    private void procControlSetAllowMicUnMute(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        packet.skipRead(4);//SenderCode
        int allow = packet.readByte();

        mSessionInfo.allowMicUnmute = allow == 1;
    }

    private void procControlSubSetCAMAutoStart(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        packet.skipRead(4);//SenderCode
        int autoSend = packet.readByte();

        mSessionInfo.autoVASend = autoSend == 1;
    }

    private void procControlSubSetNoUserVoicePlayback(TPacket packet) throws Exception {

        packet.skipRead(4);//AnyOption
        packet.skipRead(4);//SenderCode
        int needReceiveMic = packet.readByte();

        if (mediaDelegate_ != null) {
            mediaDelegate_.shouldReceiveNoUserVoicePlayback(needReceiveMic == 1);
        }

    }

    private void procControlSubSetBreakoutStart(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        long breakoutId = packet.readDWORD();

        if (delegate_ != null) {
            delegate_.shouldReceiveBreakoutStatusChange(breakoutId, "start");
        }
    }

    private void procControlSubSetBreakoutStop(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        long breakoutId = packet.readDWORD();

        if (delegate_ != null) {
            delegate_.shouldReceiveBreakoutStatusChange(breakoutId, "stop");
        }
    }

    private void procControlSubSetBreakoutClose(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        long breakoutId = packet.readDWORD();

        if (delegate_ != null) {
            delegate_.shouldReceiveBreakoutStatusChange(breakoutId, "close");
        }
    }

    private void procMediaControl(TPacket packet) throws Exception {
        byte cmdSub = packet.readByte();

        switch (cmdSub) {
            // Sub-command values are signed bytes, so values above 127 appear as negatives such as
            // -92 and -94.
            case 83:
                procMediaControlSubMACStart(packet);
                break;
            case 85:
                procMediaControlSubMACStop(packet);
                break;
            case 86:
                procMediaControlSubMACSpkSync(packet);
                break;

            case 123:
                procMediaControlSubScrStart(packet);
                break;
            case 125:
                procMediaControlSubScrStop(packet);
                break;
            case -92:
                procMediaControlSubSetMaxMVASVideoCount(packet);
                break;
            case 11:
                procMediaControlSubCAMSupremacy(packet);
                break;
            case 3:
                procMediaControlSubVideoLayout(packet);
                break;

            case -94:
                procMediaControlSubSetLayout(packet);
                break;

            //CAM
            case 5:
                procMediaControlSubCAMStartRequestResult(packet);
                break;
            case 6:
                procMediaControlSubCAMStart(packet);
                break;

            case 8:
                procMediaControlSubCAMStop(packet);
                break;

            case -93:
                procMediaControlSubSetVideoFrameMode(packet);
                break;

            case 15:
                procMediaControlSubCAMVideoSendOptionChange(packet);
                break;

            case 13:
                procMediaControlSubCAMAutoStartRequest(packet);
                break;

            // known sub-commands that need no handling here
            case -90:
            case -89:
            case -87:
            case 12:
            case 81:
            case 84:
            case 121:
            case 124:
                break;

            default:
                TLog.d("Main", "Main::ProcMediaControl() Unknown mode " + (int) cmdSub);
                break;
        }
    }

    private void procMediaControlSubCAMStartRequestResult(TPacket packet) throws  Exception {
        packet.skipRead(4);//AnyOption
        long requestedUserCode = packet.readDWORD();
        // The result byte is read only to consume it.
        packet.readByte();

        // The lookup result is discarded, so this packet changes no state.
        mSessionInfo.getUser(requestedUserCode);
    }

    private void procMediaControlSubCAMStart(TPacket packet) throws Exception {
        TLog.d("Main", "procMediaControlSubCAMStart");
        // These fields are read as int, not DWORD, so codes with the top bit set become negative
        // and are compared as ints.
        packet.readInt();//sendRequest
        int requestUserCode = packet.readInt();
        int senderCode = packet.readInt();
        packet.readInt();//packet len
        packet.readByte();//avSync
        packet.readByte();//videoQuality
        byte onlyAudio = packet.readByte();

        TUser requester = mSessionInfo.getUser(requestUserCode);
        // Both the requester and the sender must be known; otherwise the packet is ignored before
        // any on-air or media state changes.
        if (requester == null) {
            // 해당 사용자를 찾을 수 없다면 패킷 무시
            return;
        }
        TUser sender = mSessionInfo.getUser(senderCode);
        if (sender == null) {
            // 해당 사용자를 찾을 수 없다면 패킷 무시
            return;
        }

        if(!requester.onAir()) {
            requester.setOnAir(true);
        }

        // Only our own camera start enables local streaming, with audio-only when the flag is 1;
        // media type 1 marks the local user and 5 marks a remote one.
        if (requestUserCode == mSessionInfo.myCode()) {
            if (mediaDelegate_ != null) {
                mediaDelegate_.enableStream((onlyAudio == 1), true);
            }

            requester.setMediaType((byte)1);
            postMessage(80, true);
        }
        else {
            requester.setMediaType((byte)5);
        }

        //Control Message
        postMessage(18);
    }

    private void procMediaControlSubCAMStop(TPacket packet) throws Exception {
        TLog.d("Main", "procMediaControlSubCAMStop");

        packet.skipRead(4);//AnyOption

        long requestUserCode = packet.readDWORD();
        packet.skipRead(4);//SenderCode
        // Skips the trailing 1-byte field so the whole packet is consumed.
        packet.skipRead(1);

        TUser requester = mSessionInfo.getUser(requestUserCode);
        if (requester == null) {
            // 해당 사용자를 찾을 수 없다면 패킷 무시
            return;
        }

        if (requestUserCode == mSessionInfo.myCode()) {
            TLog.d("Main", "procMediaControlSubCAMStop myCode");
            if (mediaDelegate_ != null) {
                mediaDelegate_.enableStream(false, false);
            }

            postMessage(80, false);
        }
        else {
            // 동영상 이미지 지우기..
            TLog.d("Main", "procMediaControlSubCAMStop videoLayout = " + mSessionInfo.videoLayout + " videoFrameMode = " +  mSessionInfo.videoFrameMode + " presenter = " + mSessionInfo.presenter + " userCode = " + requestUserCode);
            // The presenter's video is cleared only in layout 100 when the frame mode is not 1.
            if (mSessionInfo.videoLayout == 100L &&
                    mSessionInfo.videoFrameMode != 1 && mSessionInfo.presenter == requestUserCode) {
                postMessage(92);
            }
        }
        
        // removeOnAirMap returns the count left on air; the MPS video transport is stopped only
        // when this removal leaves 0 and neither MAC nor screen sharing is in use.
        if (mSessionInfo.removeOnAirMap(requestUserCode) == 0
                && !mSessionInfo.isUseMACShare()
                && !mSessionInfo.isUseScreenShare()) {
            // 아무도 없으면 통신 자체를 중지
            TLog.d("Main", "procMediaControlSubCAMStop call HM_MPS_VIDEO_START_OR_STOP");

            HashMap<String, Object> params = new HashMap<>();
            params.put("start", false);
            postMessage(43, params);
        }

        postMessage(18);
    }

}
