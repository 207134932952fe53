package com.BriteTor.tommsframework;
import com.BriteTor.tommsframework.contentshare.ContentFileInfo;
import com.BriteTor.tommsframework.contentshare.ContentManager;
import com.BriteTor.tommsframework.contentshare.OpenContentInfo;
import com.BriteTor.tommsframework.contentshare.poll.TFXPollData;
import com.BriteTor.tommsframework.crypt.rsa.RSACrypto;
import com.BriteTor.tommsframework.crypt.seed.SeedxCrypt;
import com.BriteTor.tommsframework.data.TUser;
import com.BriteTor.tommsframework.util.SYSTEMTIME;
import java.util.HashMap;

public class Main
{
    public interface TFXSessionCtrlDelegate
    {
        void didCompleteSessionConnect();

        void onChangeFreeAuthority(boolean isFreeAuthority);

        void onChangeAuthority(long presenterKey, long moderatorKey, long supremacyUserKey);

        void onNeedUpdateViewLayout();

        void onChangeAudioOnlyMode(boolean bAudioOnly);

        void shouldReceiveBreakoutSessionInfo(long myBreakoutSessionID, long myBreakoutRoomIndex);
        void shouldReceiveBreakoutMessage(long senderUserCode, String senderName, String objectName, String roomName, SYSTEMTIME time);
        void shouldReceiveCAMStartRequestBusy(long requestUserCode);
        void shouldReceiveBreakoutStatusChange(long roomIndex, String roomName);
        void shouldReceiveExamStart();
    }


    private LauncherParameter launcherParam_ = null;

    public SessionInfo mSessionInfo = new SessionInfo();

    private SeedxCrypt mDTSCryptor = null;
    private SeedxCrypt mCSSCryptor = null;

    private AudioController.GainControlImplementor audioInputController_ = null;

    // TFXSessionCtrlDelegate
    private TFXSessionCtrlDelegate delegate_ = null;

    // TFXPollingReceiver
    private TFXPollingReceiver pollingReceiver_ = null;

    private void procUserSubSessionReady(TPacket rp) throws Exception
    {
        TLog.i("Main", "Main::ProcUserSubSessionReady() Packet Length : " + rp.GetPacketLength());

        // The user code from this packet overwrites the launcher value before SessionInfo is
        // filled, so every field set below depends on this read running first.
        launcherParam_.setUserCode(rp.readDWORD());

        TLog.i("Main", "Main::procUserSubSessionReady() userCode : " + launcherParam_.userCode());

        //유저 기본 정보(m_Session_Info)구조체 초기화
        mSessionInfo.sessionCode = launcherParam_.dtsSessionID();
        mSessionInfo.sessionCodeForCSS = launcherParam_.cssSessionID();
        mSessionInfo.userID = launcherParam_.userID();
        mSessionInfo.userCode = launcherParam_.userCode();
        mSessionInfo.displayName = launcherParam_.userName();
        // lastUserCode starts equal to the user's own code.
        mSessionInfo.lastUserCode = launcherParam_.userCode();

        // The key request goes out only after SessionInfo holds the session codes and user code.
        sendUserSubSessionKeyRequest();
    }

    private void procUserSubSessionKeyResponse(TPacket rp) throws Exception
    {
        TLog.i("Main", "Main::ProcUserSubSessionKeyResponse() Packet Length : " + rp.GetPacketLength());

        byte[] sessionKey;
        int sessionKeyLength;

        {
            // The offset and size fields are skipped unchecked; the key is assumed to follow
            // directly after the 2-byte length.
            rp.skipRead(4);//dwOffsetToSessionKey
            rp.skipRead(4);//dwSizeToSessionKey
            sessionKeyLength = rp.readWORD();
            // A zero-length key ends processing here with only a log, so no cryptor is created and
            // sendUserSubInit is never sent.
            if (sessionKeyLength == 0)
            {
                TLog.e("Main", "Main::ProcUserSubSessionKeyResponse() sessionKeyLength : " + sessionKeyLength);
                return;
            }

            byte[] buffer = new byte[sessionKeyLength];
            // If fewer than sessionKeyLength bytes remain, the handshake stops here and the
            // session stays without cryptors.
            if (!rp.Read(buffer, sessionKeyLength))
            {
                TLog.e("Main", "Main::ProcUserSubSessionKeyResponse() read fail.");
                return;
            }

            // The key bytes are reversed in place before RSA decoding, so the wire byte order is
            // the reverse of what decoding expects. Dropping this step feeds the bytes to RSA in
            // the opposite order.
            RSACrypto.reverseMemory(buffer);

            // RSA로 암호화된 세션 키를 복호화한다.
            sessionKey = RSACrypto.getInstance().decoding(buffer);
        }
        // 키를 생성한다.
        if (mDTSCryptor == null)
            mDTSCryptor = new SeedxCrypt();

        mDTSCryptor.seedxInit(sessionKey);
        // The CSS cryptor is the same object as the DTS cryptor, so any later re-init of one with
        // a new session key also changes the other.
        mCSSCryptor = mDTSCryptor;

        sendUserSubInit();
    }

    private void procUserSubSuccessInDTS(TPacket rp) throws Exception
    {
        TLog.i("Main", "Main::ProcUserSubSuccessInDTS() Packet Length : " + rp.GetPacketLength());

        // mSession_Info에 유저의 최대 수를 저장한다.
        int wMaxUserCount;
        {
            rp.skipRead(4);//dwOffsetToUserCode
            // The max count is read as a 4-byte int right after the skipped offset; the five
            // encoding WORDs for each entry follow in this order: width, height, bitrate,
            // keyframe, fps.
            wMaxUserCount = rp.readInt();
        }
        mSessionInfo.maxFixedUserCount = wMaxUserCount;

        TLog.i("Main", "Main::ProcUserSubSuccessInDTS() mSessionInfo.userCode : " + mSessionInfo.userCode);

        // 인코딩 정보를 읽는다.
        mSessionInfo.m_EncodingInfo[0].wWidth = (short) rp.readWORD();
        mSessionInfo.m_EncodingInfo[0].wHeight = (short) rp.readWORD();
        mSessionInfo.m_EncodingInfo[0].wBitRate = (short) rp.readWORD();
        mSessionInfo.m_EncodingInfo[0].wKeyFrame = (short) rp.readWORD();
        mSessionInfo.m_EncodingInfo[0].wFramesPerSec = (short) rp.readWORD();
        TLog.i("Main", "Encoding Info [0] = {" +
                "W : " + mSessionInfo.m_EncodingInfo[0].wWidth + ", H : " + mSessionInfo.m_EncodingInfo[0].wHeight +
                ", K : " + mSessionInfo.m_EncodingInfo[0].wKeyFrame +
                ", B : " + mSessionInfo.m_EncodingInfo[0].wBitRate + "Kbps" +
                ", F : " + mSessionInfo.m_EncodingInfo[0].wFramesPerSec + "fps}");

        mSessionInfo.m_EncodingInfo[1].wWidth = (short) rp.readWORD();
        mSessionInfo.m_EncodingInfo[1].wHeight = (short) rp.readWORD();
        mSessionInfo.m_EncodingInfo[1].wBitRate = (short) rp.readWORD();
        mSessionInfo.m_EncodingInfo[1].wKeyFrame = (short) rp.readWORD();
        mSessionInfo.m_EncodingInfo[1].wFramesPerSec = (short) rp.readWORD();
        TLog.i("Main", "Encoding Info [1] = {" +
                "W : " + mSessionInfo.m_EncodingInfo[1].wWidth + ", H : " + mSessionInfo.m_EncodingInfo[1].wHeight +
                ", K : " + mSessionInfo.m_EncodingInfo[1].wKeyFrame +
                ", B : " + mSessionInfo.m_EncodingInfo[1].wBitRate + "Kbps" +
                ", F : " + mSessionInfo.m_EncodingInfo[1].wFramesPerSec + "fps}");
    }

    private void procUserSubNewUser(TPacket rp) throws Exception
    {
        rp.skipRead(4);//dwOffsetToUserCode

        long code = rp.readDWORD();
        TLog.d("Main", "procUserSubNewUser() code = " + code + " userCode = " + mSessionInfo.userCode);
        // Only other users' entries are created with the flag true; the local user's own entry
        // gets false.
        boolean ok = code != mSessionInfo.userCode;
        TUser user = TUser.create(code, rp, ok);
        // For the local user, registration is handled first and the user is then announced like
        // any other new user; the order of these two calls is kept.
        if(code == mSessionInfo.userCode)
        {
            onRegisterSuccess(user);
            onNewUserConnect(user);
        }
        else
        {
            onNewUserConnect(user);
        }
    }

    private void procUserSubExistUser2(TPacket rp) throws Exception
    {
        TLog.d("Main", "RECV TCmdUserSubExistUser2");
        rp.readDWORD();//Offset

        // The user count is a single byte. A zero or negative record size ends the list early, so
        // any users after it are ignored.
        int usercnt = rp.readByte();
        for (int i = 0; i < usercnt; i++)
        {
            int packetsize = rp.readWORD();
            if (packetsize <= 0)
                break;
            onExistUserConnect(TUser.create(rp.readDWORD(), rp, true));
        }

    }

    private void procUserSubDisconnect(TPacket rp) throws Exception
    {
        rp.skipRead(4);//dwOffsetToSessionID

        long dwSessionCode = rp.readDWORD();
        if (dwSessionCode != mSessionInfo.sessionCode)
        {
            TLog.w("Main", "CMain::ProcUserSubDisconnect() dwSessionCode != mSessionInfo.sessionCode");
            return;
        }

        try
        {
            while(true)
            {
                // Each loop pass reads one user code and disconnects that user; the loop ends only
                // when a read throws, so the catch below is the normal exit. Every code already
                // read stays processed even if a later read fails.
                onDisconnectUser(rp.readDWORD());//dwOffsetToUserCode
            }
        }
        catch(Exception e)
        {
            // The user code list ends when the packet has no more to read.
        }
    }

    private void procUserSubDisconnectOnDTS(TPacket rp) throws Exception
    {
        rp.skipRead(4);//dwOffsetToSessionID

        long dwSessionCode = rp.readDWORD();
        // The user index is read before the session check, so the whole packet is consumed even
        // when it belongs to another session.
        long userIdx = rp.readPtr64();//dwOffsetToUserCode
        if(dwSessionCode != mSessionInfo.sessionCode)
        {
            return;
        }

        onDisconnectDTS(userIdx);
    }

    private void procUserSubRC(TPacket rp) throws Exception
    {
        mSessionInfo.representClient = true;
    }

    private void procUserSubAuthorityInfo(TPacket rp) throws Exception
    {
        rp.skipRead(4);//dwOffsetToSessionID
        rp.skipRead(4);//dwOffsetToAuthorityInfo

        final long newModerator = rp.readDWORD();
        final long newPresenter = rp.readDWORD();

        // The old supremacy key must be read before moderator and presenter change, because
        // supremacyUserKey is worked out from the current authority fields.
        final long oldSupremacy = mSessionInfo.supremacyUserKey();

        TLog.d("Main", "oldSupremacy : " + oldSupremacy + " newModerator : " + newModerator + " newPresenter : " + newPresenter);

        boolean bChangedAuthority = false;
        if (mSessionInfo.moderator != newModerator)
        {
            mSessionInfo.moderator = newModerator;
            bChangedAuthority = true;
        }

        if (mSessionInfo.presenter != newPresenter)
        {
            mSessionInfo.presenter = newPresenter;
            bChangedAuthority = true;
        }

        if(bChangedAuthority)
        {
            // 파일 전송자가 제어 권한을 잃으면 파일 전송을 중지한다.
            if (mSessionInfo.enableShareControl(mSessionInfo.fileSender) == false)
            {
                if(mSessionInfo.fileSender == mSessionInfo.userCode)
                {
                    sendMessageSubFileSend((byte) 1, 0L);
                }

                mSessionInfo.fileSender = 0L;
            }
        }

        // Message 4 carries true only when user function bit 64 is set and either chat is on or
        // the user holds share control.
        postMessage(4, Boolean.valueOf((mSessionInfo.checkUserFunc(64L) == 64L) && (mSessionInfo.enableChat || mSessionInfo.enableShareControl(0L))));

        final long supremacy = mSessionInfo.supremacyUserKey();

        // 수퍼마시인 사용자는 MessageSubInitEnvFromSupremacy를 전송한다.
        if( mSessionInfo.userCode == supremacy )
        {
            sendMessageSubInitEnvFromSupremacy(0L);
        }

        // 수퍼마시가 나에게서 다른 사용자로 넘어가면 보냈던 손들기를 모두 없앤다.
        if( oldSupremacy != supremacy &&
            oldSupremacy == mSessionInfo.userCode )
        {
            mSessionInfo.removeAllPermissionCall();
            postMessage(26, Boolean.FALSE);
        }

        // 제어 권한이 있으면 그리기를 허용하고 전체 마이크 음소거를 해제한다.
        if(mSessionInfo.enableShareControl(0L))
        {
            mSessionInfo.myInfo.setEnableDraw(true);
            // Mute is lifted on the audio controller before myInfo is updated, so the two agree
            // once the block ends.
            if(mSessionInfo.micMuteAll)
            {
                audioInputController_.setMute(false);

                mSessionInfo.myInfo.setMicMuteAll(false);
            }
        }

        TFXSessionCtrlDelegate sessionCtrlDelegate = delegate_;
        if (sessionCtrlDelegate != null)
            sessionCtrlDelegate.onChangeAuthority(newPresenter, newModerator, oldSupremacy);
    }

    private void procUserSubChangeNormalUser(TPacket rp) throws Exception
    {
        rp.skipRead(4);//dwOffsetToSessionID

        long dwUserCode = rp.readDWORD();//dwOffsetToUserCode

        if (dwUserCode==mSessionInfo.userCode )
        {
            mSessionInfo.myInfo.changeNormalUser();
            Main.getInstance().postMessage(1000, mSessionInfo.myInfo);
        }
        else
        {
            onNewUserConnect(TUser.create(dwUserCode, rp, true));
        }
    }

    private void procUserSubRequestAudioDataSocket(TPacket rp) throws Exception
    {
        // In this packet the first two DWORDs are read as real values (user code, socket key), not
        // as skipped offsets.
        long dwOffsetToUserCode = rp.readDWORD();;
        long dwOffsetToSocketKey = rp.readDWORD();;

        if( dwOffsetToUserCode != mSessionInfo.userCode )
        {
            TLog.w("Main", "procUserSubRequestAudioDataSocket : userCode not match.");
            return;
        }

        // The audio TCP socket opens only when both the user code and the DTS socket key match; it
        // uses the DTS port, while the UDP path uses the port sent in the packet.
        if( dwOffsetToSocketKey != mSessionInfo.DTSServerSocketKey )
        {
            TLog.w("Main", "procUserSubRequestAudioDataSocket : socketKey not match.");
            return;
        }

        connectAudioSocket(dwOffsetToUserCode, dwOffsetToSocketKey, true, launcherParam_.dtsPort());
    }

    private void procUserSubRequestAudioDataUDPSocket(TPacket rp) throws Exception
    {
        long dwUserCode = rp.readDWORD();;

        int wUDPPort = rp.readWORD();;
        // The UDP socket key is read as a 64-bit value and, unlike the TCP path, is not compared
        // against DTSServerSocketKey.
        long dwSocketKey = rp.readPtr64();;

        if( dwUserCode != mSessionInfo.userCode )
        {
            TLog.w("Main", "procUserSubRequestAudioDataUDPSocket : userCode not match.");
            return;
        }

        connectAudioSocket(dwUserCode, dwSocketKey, false, wUDPPort);
    }

    private void procMessage(TPacket rp) throws Exception
    {
        final byte bMode = rp.readByte();

        // Cases 14 and 52, 107 and 108, and 40 and 41 each share one handler. The listed unused
        // modes are dropped without a log, while any other unknown mode is logged.
        switch( bMode )
        {
            case 2:
            {
                procMessageSubUserChat(rp);
            }
            break;
            case 9:
            {
                procMessageSubContentsOpen(rp);
            }
            break;
            case 5:
            {
                procMessageSubContentsClose(rp);
            }
            break;
            case 6:
            {
                procMessageSubContentsDrawData(rp);
            }
            break;
            case 7:
            {
                procMessageSubContentsDrawClear(rp);
            }
            break;
            case 8:
            {
                procMessageSubContentsInitRequest(rp);
            }
            break;

            case 15:
            {
                procMessageSubInitEnvFromSupremacy(rp);
            }
            break;

            case 17:
            {
                procMessageSubCallPermission(rp);
            }
            break;
            case 16:
            {
                procMessageSubInitEnvFromPrivate(rp);
            }
            break;

            case 25:
            {
                procMessageSubSetFullScreen(rp);
            }
            break;
            case 27:
            {
                procMessageSubSetSplitMode(rp);
            }
            break;
            case 21:
            {
                procMessageSubSetAllwaysOnTop(rp);
            }
            break;

            case 30:
            {
                procMessageSubShowUserInfo(rp);
            }
            break;

            case 26:
            {
                procMessageSubSetHand(rp);
            }
            break;
            case 29:
            {
                procMessageSubSetUserMicMute(rp);
            }
            break;

            case 24:
            {
                procMessageSubSetDrawEnable(rp);
            }
            break;

            case 18: //유저 방출
            {
                procMessageSubUserKick(rp);
                break;
            }

            case 31:
            {
                procMessageSubShowUserStatus(rp);
            }
            break;

            case 37:
            {
                procMessageSubNetStatusRequest(rp);
            }
            break;
            case 70:
            {
                procMessageSubCAMStartRequestBusy(rp);
            }
            break;

            case 59:
            {
                procMessageSubExamStart(rp);
            }
            break;

            case 12:
            {
                procMessageSubContentsRotate(rp);
            }
            break;

            case 14:
            case 52:
            {
                procMessageSubContentsRotateAll(rp);
            }
            break;
            case 42:
            {
                procMessageSubContentsRotateAllRequestForTomms(rp);
            }
            break;

            case 51:
            {
                procMessageSubContentsRotateAllResponse(rp);
            }
            break;

            case 53:
            {
                procMessageSubContentsRotateAllNotifyRequest(rp);
            }
            break;

            case 106:
            {
                procMessageSubBreakoutSessionInfo(rp);
            }
            break;

            case 107:
            case 108:
            {
                procMessageSubBreakoutMessage(rp);
            }
            break;

            case 40:
            case 41:
            {
                TLog.d("Main", "RECV " + (bMode == 40 ? "TCmdMessageSubCSSAddList" : "TCmdMessageSubContentListUpdate") + " [isCSSReporter : " + (mSessionInfo.isCSSReporter ? "YES" : "NO") + "]");

                // Content-list packets are passed on to CSS only by the CSS reporter; other
                // clients log them and drop them.
                if( mSessionInfo.isCSSReporter )
                {
                    sendToCSS(rp);
                }
            }
            break;
            case 10:
            {
                procMessageSubContentsPollData(rp);
            }
            break;

            case 11:
            {
                procMessageSubContentsPollControl(rp);
            }
            break;

            // 사용되지 않는 커맨드들
            case 19:
            case 20:
            case 22:
            case 28:
            case 32:
            case 36:
            case 38:
                {
                }
                break;
            default:
                {
                    TLog.w("Main", "Main::procMessage() unknown bMode : " + bMode);
                }
                break;
        }
    }

    private void procMessageSubContentsOpen(TPacket rp) throws Exception
    {

        //content와 file id 관련 정보.

        rp.skipRead(4);
        rp.skipRead(4);

        long dwContentID = rp.readDWORD();
        long dwFileID = rp.readDWORD();
        byte nViewNum = rp.readByte();

        TLog.d("Main", "RECV TCmdMessageSubContentsOpen [viewNum:" + nViewNum + " content id : " + dwContentID + " file id : " + dwFileID);

        // A zero content or file ID means nothing is open, so SessionInfo is left unchanged.
        if (dwContentID == 0 || dwFileID == 0)
            return;

        //수신한 정보를 SessionInfo에 저장.
        mSessionInfo.setOpenContent( dwContentID, dwFileID , nViewNum);

        //SessionInfo에서 열려고 요청하는 contents id,fid가 이미 다운로드가 되어 있거나, 다운로드가 안 되었으면 새로 받아야 하는 파일이니까.
        ContentManager contentManager = getContentManager();
        // A file that is not yet known is queued at the front of the download list; the view is
        // opened later, not here.
        ContentFileInfo contentFileInfo = contentManager.getContentFile(dwContentID , dwFileID);

        // 콘텐츠 파일이 없으면, 다운로드 큐에 새로운 파일을 등록하고 다운로드를 시도한다.
        if(contentFileInfo == null)
        {
            contentManager.addContentFileToFirstDownloadContentFileArray(dwContentID, dwFileID);
            return;
        }


        TLog.d("Main", "procMessageSubContentsOpen() downloadState : " + contentFileInfo.downloadState());
        // 2 : 다운로드 완료, 1 : 다운로드 중
        if( contentFileInfo.downloadState() == 2 )
        {
            HashMap<String,Object> arg = new HashMap<>();
            arg.put("type", -1L);
            arg.put("contentID", dwContentID);
            arg.put("fileID", dwFileID);
            arg.put("viewNum", (int)nViewNum);

            TLog.d("Main", "procMessageSubContentsOpen post HM_OPEN_CONTENT " + arg);

            Main m = Main.getInstance();
            m.postMessage(37, arg);
        }
        else if( contentFileInfo.downloadState() != 1)
        {//다운로드 상태가 아니면 다운로드를 해야 한다.
            contentManager.addContentFileToFirstDownloadContentFileArray(dwContentID, dwFileID);
        }
    }

    private void procMessageSubContentsClose(TPacket rp) throws Exception
    {
        rp.skipRead(4);

        long dwOffsetToUserCode = rp.readDWORD();
        byte viewNum = rp.readByte();
        TLog.d("Main", "RECV TCmdMessageSubContentsClose ");

        // A close request is obeyed only when the sender has share control.
        if (mSessionInfo.enableShareControl(dwOffsetToUserCode) == false)
            return;

        HashMap<String,Object> arg = new HashMap<>();
        arg.put("viewNum", (int)viewNum);

        Main.getInstance().postMessage(38, arg);
    }

    private void procMessageSubContentsDrawData(TPacket rp) throws Exception
    {

        rp.skipRead(4);

        long dwOffsetToUserCode = rp.readDWORD();
        long dwContentID = rp.readDWORD();
        long dwFileID = rp.readDWORD();

        byte viewNum = rp.readByte();

        // Draw data with real IDs is sent on to CSS by the supremacy user, or otherwise as a
        // notify by the CSS reporter. This happens before the view filter, so data for other views
        // is still relayed.
        if (dwContentID != 0 && dwFileID != 0)
        {
            if (mSessionInfo.isSupremacyUser())
            {
                sendMessageSubContentsDrawDataToCSS(dwContentID, dwFileID, rp);
            }else if(mSessionInfo.isCSSReporter)
            {
                sendMessageSubContentsDrawDataNotify(dwContentID, dwFileID, rp);
            }
        }

        // 뷰 1 이외의 드로잉 데이터는 그리지 않는다.
        if( viewNum != 1 )
        {
            return;
        }

        HashMap<String,Object> map = new HashMap<>();
        // The sender code is narrowed to int, and the packet itself is posted with its read
        // position just after the header, so the receiver reads the drawing data from there.
        map.put("sender", (int) dwOffsetToUserCode);
        map.put("buffer", rp);
        postMessage(70, map);

    }

    private void procMessageSubContentsDrawClear(TPacket rp) throws Exception
    {

        rp.skipRead(4);

        rp.skipRead(4);

        byte viewNum = rp.readByte();

        if( viewNum != 1 )
        {
            return;
        }

        // 콘텐츠 ID와 파일 ID가 붙어 있을 수 있다.
        if (rp.GetLeftReadableBufferLength() >= 8L)
        {
            try
            {
                long dwContentID = rp.readDWORD();
                long dwFileID = rp.readDWORD();

                if (mSessionInfo.isCSSReporter)
                    sendMessageSubContentsDrawClearNotify(dwContentID, dwFileID);
            }
            catch (Exception e)
            {
                TLog.d("Main", "procMessageSubContentsDrawClear expansion read error");
            }
        }

        postMessage(71);

    }

    private void procMessageSubContentsInitRequest(TPacket rp) throws Exception
    {
        rp.skipRead(4);

        long dwOffsetToUserCode = rp.readDWORD();

        //현재 열린 컨텐츠의 정보가 없을 시에는 0을 보낸다.
        if (mSessionInfo.supremacyUserKey() == mSessionInfo.myCode())
        {
            OpenContentInfo openedContent = mSessionInfo.getOpenContent(1);
            if (openedContent == null)
            {
                sendMessageSubContentsOpen(dwOffsetToUserCode, 0L, 0L, (byte) 1);
            }else
            {
                sendMessageSubContentsOpen(dwOffsetToUserCode, openedContent.contentID(), openedContent.fileID(), (byte) 1);
            }

        }
    }

    private void procMessageSubContentsPollData(TPacket rp) throws Exception
    {

        long dwOffsetToUserCode;
        byte wViewNum;

        rp.skipRead(4);

        dwOffsetToUserCode = rp.readDWORD();
        wViewNum = rp.readByte();
        // Poll data and poll control for views other than 1 are dropped before their body is
        // parsed.
        if (wViewNum != 1)
            return;

        TFXPollData pollData = TFXPollData.create(rp);

        // The receiver is copied to a local first, so a null check and the call below use the same
        // reference.
        TFXPollingReceiver receiver = pollingReceiver_;
        if(receiver != null)
            receiver.onReceivePollData(dwOffsetToUserCode, pollData);
    }

    private void procMessageSubContentsPollControl(TPacket rp) throws Exception
    {
        long dwOffsetToUserCode;
        byte bySubMsg;
        byte wViewNum;

        rp.skipRead(4);
        dwOffsetToUserCode = rp.readDWORD();
        wViewNum = rp.readByte();
        if (wViewNum != 1)
            return;

        bySubMsg = rp.readByte();
        byte reserved = rp.readByte();

        TFXPollingReceiver receiver = pollingReceiver_;
        if(receiver != null)
            receiver.onReceivePollControl(dwOffsetToUserCode, bySubMsg, reserved);
    }

    public interface TFXPollingReceiver
    {
        void onReceivePollData(long fromUserCode, TFXPollData pollData);
        void onReceivePollControl(long fromUserCode, byte msgSub, byte reserved);
    }
}
