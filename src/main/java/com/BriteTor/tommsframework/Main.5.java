package com.BriteTor.tommsframework;
import android.os.SystemClock;
import com.BriteTor.tommsframework.contentshare.OpenContentInfo;
import com.BriteTor.tommsframework.crypt.SessionCrypt;
import com.BriteTor.tommsframework.crypt.seed.SeedxCrypt;
import com.BriteTor.tommsframework.data.TUser;
import com.BriteTor.tommsframework.ui.MainChatItem;
import com.BriteTor.tommsframework.util.BitsByDWORD;
import com.BriteTor.tommsframework.util.SYSTEMTIME;
import java.util.HashMap;

public class Main {
    public interface TFXSessionCtrlDelegate {
        public void onNeedUpdateViewLayout();
        public void onChangeAuthority(long user_id, long viewType, long authority);
        public void onChangeAudioOnlyMode(boolean enable);
        public void onChangeFreeAuthority(boolean enable);

        public void shouldReceiveBreakoutMessage(final long session_id, final String name, final String msg, final String target, final SYSTEMTIME send_time);
        public void shouldReceiveBreakoutSessionInfo(final long main_session_id, final long breakout_session_id);
        public void shouldReceiveBreakoutStatusChange(long breakout_session_id, String meeting_name);
        public void shouldReceiveExamStart();
        public void shouldReceiveCAMStartRequestBusy(long user_id);

        public void didCompleteSessionConnect();
    }

    public SessionInfo mSessionInfo = new SessionInfo();
    private SeedxCrypt mDTSCryptor = null;
    private SeedxCrypt mCSSCryptor = null;

    private AudioController.GainControlImplementor audioInputController_ = null;
    private AudioController.GainControlImplementor audioOutputController_ = null;
    private TFXSessionCtrlDelegate delegate_ = null;

    public class SupremacyEnv_Ver1 {
        public long environment;
        public long fileSender;
        public short viewMode;
    }

    public static class PrivateEnv_Ver1 {
        public long environment;
    }

    private void procMessageSubInitEnvFromSupremacy(TPacket pPacket) throws Exception {
        pPacket.skipRead(4);
        pPacket.skipRead(4);

        byte version = pPacket.readByte();
        // Only version 1 is understood; any other version returns without reading further, leaving
        // the rest of the packet unread and session settings unchanged.
        if(version == 1){
            SupremacyEnv_Ver1 envInfo = new SupremacyEnv_Ver1();
            // The environment DWORD is read with readDWORDReverse while the other fields use
            // readWORD/readDWORD, so the environment uses the opposite byte order; the bit
            // positions below are counted after that reversal.
            envInfo.environment = pPacket.readDWORDReverse();
            envInfo.viewMode = (short)pPacket.readWORD();
            envInfo.fileSender = pPacket.readDWORD();

            procMessageSubInitEnvFromSupremacyForVer1(envInfo);
        }
    }

    private void procMessageSubInitEnvFromSupremacyForVer1(SupremacyEnv_Ver1 envInfo) {
        if(envInfo == null) return;

        // environment bits: 0 = always on top, 1 = full screen, 2 = view name
        mSessionInfo.alwaysOnTop = BitsByDWORD.Get(envInfo.environment, 0, 1) != 0;
        mSessionInfo.isFullScreen = BitsByDWORD.Get(envInfo.environment, 1, 1) != 0;
        mSessionInfo.viewName = BitsByDWORD.Get(envInfo.environment, 2, 1) != 0;
        // The single view mode from the packet is applied to all three views.
        mSessionInfo.view1FitMode = envInfo.viewMode;
        mSessionInfo.view2FitMode = envInfo.viewMode;
        mSessionInfo.view3FitMode = envInfo.viewMode;
        mSessionInfo.fileSender = envInfo.fileSender;

        TLog.d("Main", "WB InitEnvFromSupremacy => alwaysOnTop : " + (mSessionInfo.alwaysOnTop ? "YES" : "NO") + " / fullScreen : " + (mSessionInfo.isFullScreen ? "YES" : "NO") + " / viewName : " + (mSessionInfo.viewName ? "YES" : "NO") + " / viewMode : " + envInfo.viewMode + " / fileSender : " + Long.toHexString(mSessionInfo.fileSender));
    }

    private void procMessageSubContentsRotate(TPacket pPacket) throws Exception {
        pPacket.skipRead(4);
        pPacket.skipRead(4);
        long contentID = pPacket.readDWORD();
        long fileID = pPacket.readDWORD();
        byte rotate = pPacket.readByte();

        TLog.d("Main", "RECV TCmdMessageSubContentsRotate [contentID : " + Long.toHexString(contentID) + " fileID : " + Long.toHexString(fileID) + " rotate : " + (int)rotate + "]");
        // A rotate is applied only when both IDs are nonzero; a packet with either ID zero is
        // logged and otherwise ignored.
        if(contentID != 0 && fileID != 0) {
            // optional extension field
            if(pPacket.GetLeftReadableBufferLength() >= 4) {
                try {
                    long dwExtra = pPacket.readDWORD();
                    // Only the session member flagged as CSS reporter echoes the notify, so a
                    // rotate produces a single notify per session instead of one per participant.
                    if(mSessionInfo.isCSSReporter) {
                        sendMessageSubContentsRotateNotify(contentID, fileID, rotate, dwExtra);
                    }
                } catch (Exception e) {
                    TLog.d("Main", "procMessageSubContentsRotate expansion read error");
                }
            }
            getInstance().getContentManager().procMessageSubContentsRotate(contentID, fileID, rotate);
            OpenContentInfo openContent = mSessionInfo.getOpenContent(1);
            // fileID is known to be nonzero here, so the "fileID == 0" branch never matches; the
            // view refresh fires only when the rotated file is the one open in slot 1.
            if(contentID == openContent.contentID() && (fileID == 0 || fileID == openContent.fileID())) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("contentID", contentID);
                map.put("fileID", fileID);
                getInstance().postMessage(39, map);
            }
        }
    }

    private void procMessageSubInitEnvFromPrivate(TPacket pPacket) throws Exception {
        pPacket.skipRead(4);
        long userCode = pPacket.readDWORD();
        // An environment addressed to our own user code is ignored, and so is one for a user code
        // not in the session user list; the version byte is then never read.
        if(mSessionInfo.userCode == userCode) return;

        TUser user = mSessionInfo.getUser(userCode);
        if(user == null) return;

        byte version = pPacket.readByte();
        // As with the supremacy variant, unknown versions leave the user unchanged.
        if(version == 1){
            PrivateEnv_Ver1 envInfo = new PrivateEnv_Ver1();
            envInfo.environment = pPacket.readDWORDReverse();

            procMessageSubInitEnvFromPrivateForVer1(user, envInfo);
        }
    }

    private void procMessageSubInitEnvFromPrivateForVer1(TUser user, PrivateEnv_Ver1 envInfo) {
        if(envInfo == null) return;

        // environment bits: 0 = cam control, 2 = draw, 3 = hand, 4-5 = mic mute
        user.setCamControllable(BitsByDWORD.Get(envInfo.environment, 0, 1) != 0);
        user.setEnableDraw(BitsByDWORD.Get(envInfo.environment, 2, 1) != 0);
        user.setHand(BitsByDWORD.Get(envInfo.environment, 3, 1) != 0);
        // Bits 4-5 form a two-bit field, so the raw mute value passed on ranges 0 to 3.
        user.setMicMuteByRaw((int)BitsByDWORD.Get(envInfo.environment, 4, 2));

        TLog.d("Main", "WB InitEnvFromPrivate ID : " + user.ID() + " / camCtrl : " + (user.camControllable() ? "YES" : "NO") + " / enableDraw : " + (user.enableDraw() ? "YES" : "NO") + " / isHand : " + (user.isHand() ? "YES" : "NO") + " / mute : " + user.getMicMuteRaw());
    }

    private void procMessageSubUserChat(TPacket pPacket) throws Exception {
        long targetID = pPacket.readDWORD();
        long senderID = pPacket.readDWORD();
        // The chat text is decrypted with the DTS cryptor; breakout messages use the CSS cryptor
        // instead, so the two must not be swapped.
        String msg = SessionCrypt.readEncStringW(pPacket, mDTSCryptor);

        MainChatItem item = new MainChatItem();
        TUser user = mSessionInfo.getUser(senderID);
        // A sender not in the user list still gets its chat shown, under a fixed name string
        // rather than a display name.
        if(user == null) {
            item.mszName = getString(R.string.ids_chat_0001);
        } else {
            item.mszName = user.displayName();
        }
        item.mszChat = msg;
        // A nonzero target marks a one-on-one message; zero means the chat went to everyone.
        if(targetID != 0) {
            item.mszOneOnOne = "*";
        }
        getInstance().postMessage(40, item);
    }

    private void procMessageSubCallPermission(TPacket pPacket) throws Exception {
        // Permission calls are only queued on a supremacy user's client; other clients drop the
        // packet before reading it.
        if(!mSessionInfo.isSupremacyUser()) return;

        pPacket.skipRead(4);
        long userCode = pPacket.readDWORD();
        byte bMode = pPacket.readByte();
        TUser user = mSessionInfo.getUser(userCode);
        if(user == null) return;

        mSessionInfo.addNewPermissionCall(bMode, user);
        postMessage(26, Boolean.TRUE);
    }

    private void procMessageSubSetAllwaysOnTop(TPacket pPacket) throws Exception {
        pPacket.skipRead(4);
        long requesterID = pPacket.readDWORD();
        byte bEnable = pPacket.readByte();
        // The requester is checked only after both fields are read, so the packet is fully
        // consumed even when the request is rejected.
        if(!mSessionInfo.enableShareControl(requesterID)) return;

        mSessionInfo.alwaysOnTop = bEnable != 0;
    }

    private void procMessageSubSetDrawEnable(TPacket pPacket) throws Exception {
        pPacket.skipRead(4);
        long requesterID = pPacket.readDWORD();
        long userCode = pPacket.readDWORD();
        boolean bEnable = pPacket.readByte() != 0;
        // "changed" stays true only when our own draw flag actually flips; updates to other users
        // never trigger the extra message 24, while message 18 is posted in every case.
        boolean changed = true;

        if(userCode == mSessionInfo.myCode()) {
            if(mSessionInfo.myInfo.enableDraw() != bEnable) {
                mSessionInfo.myInfo.setEnableDraw(bEnable);
            } else {
                changed = false;
            }
        } else {
            // Another user's draw flag changes only if the requester has share control; our own
            // flag changes without that check.
            if(mSessionInfo.enableShareControl(requesterID)) {
                TUser user = mSessionInfo.getUser(userCode);
                if(user != null) {
                    user.setEnableDraw(bEnable);
                }
            }
            changed = false;
        }
        getInstance().postMessage(18);
        if(changed) {
            postMessage(24);
        }
    }

    private void procMessageSubSetFullScreen(TPacket pPacket) throws Exception {
        pPacket.skipRead(4);
        long requesterID = pPacket.readDWORD();
        byte bEnable = pPacket.readByte();
        if(!mSessionInfo.enableShareControl(requesterID)) return;

        mSessionInfo.isFullScreen = bEnable != 0;
    }

    private void procMessageSubSetHand(TPacket pPacket) throws Exception {
        pPacket.skipRead(4);
        long userCode = pPacket.readDWORD();
        byte bHand = pPacket.readByte();
        TUser user = mSessionInfo.getUser(userCode);
        if(user == null) return;

        user.setHand(bHand != 0);
    }

    private void procMessageSubSetSplitMode(TPacket pPacket) throws Exception {
        pPacket.skipRead(4);
        pPacket.skipRead(4);
        byte bMode = pPacket.readByte();
        long ratio = pPacket.readDWORD();
        // Mode 1 forces an even 50 split; mode 2 takes the ratio from the packet; any other mode
        // leaves splitRatio unchanged although the ratio DWORD is still read.
        if(bMode == 1) {
            mSessionInfo.splitRatio = 50;
        } else if(bMode == 2) {
            mSessionInfo.splitRatio = (int)ratio;
        }
    }

    private void procMessageSubSetUserMicMute(TPacket pPacket) throws Exception {
        pPacket.skipRead(4);
        pPacket.skipRead(4);
        long userCode = pPacket.readDWORD();
        byte bMute = pPacket.readByte();
        TUser user = mSessionInfo.getUser(userCode);
        if(user == null) return;

        // The mute byte is passed unmasked, so a negative byte value reaches setMicMuteByRaw as a
        // negative int.
        user.setMicMuteByRaw(bMute);
    }

    private void procMessageSubShowUserInfo(TPacket pPacket) throws Exception {
        pPacket.skipRead(4);
        long requesterID = pPacket.readDWORD();
        byte bMode = pPacket.readByte();

        // Mode 0 answers the requester with audio volume, user IP and resource info in that order;
        // most other modes are only logged.
        if(bMode == 0) {
            sendResponseAudioVolume(requesterID);
            sendResponseUserIP(requesterID);
            sendResponseResourceInfo(requesterID);
        } else if(bMode == 12) {
            TLog.d("Main", "Main::procMessageSubShowUserInfo receive VU_SET_CAPTURE_VIDEODEVICE");
        } else if(bMode == 2) {
            TLog.d("Main", "Main::procMessageSubShowUserInfo receive VU_REQUEST_AUDIODEVICE");
        } else if(bMode == 11) {
            TLog.d("Main", "Main::procMessageSubShowUserInfo receive VU_SET_AUDIOWAVEIN");
        } else if(bMode == 10) {
            // The volume is a percentage turned into a gain, e.g. 75 becomes 0.75; the value is
            // not clamped, so 150 gives 1.5.
            long volume = pPacket.readDWORD();
            // The controller field is copied to a local first so the null check and the call see
            // the same reference.
            AudioController.GainControlImplementor controller = audioOutputController_;
            if(controller != null) {
                controller.setGain(volume / 100.0F);
            }
            TLog.d("Main", "Main::procMessageSubShowUserInfo receive VU_SET_SPK_VOLUME " + volume);
        } else if(bMode == 9) {
            long volume = pPacket.readDWORD();
            AudioController.GainControlImplementor controller = audioInputController_;
            if(controller != null) {
                controller.setGain(volume / 100.0F);
            }
            TLog.d("Main", "Main::procMessageSubShowUserInfo receive VU_SET_MIC_VOLUME " + volume);
        } else if(bMode == 4) {
            TLog.d("Main", "Main::procMessageSubShowUserInfo receive VU_REQUEST_AUDIOVOLUME");
        } else if(bMode == 8) {
            TLog.d("Main", "Main::procMessageSubShowUserInfo receive VU_RESPONSE_AUDIOVOLUME");
        } else if(bMode == 3) {
            TLog.d("Main", "Main::procMessageSubShowUserInfo receive VU_REQUEST_AUDIOWAVEIN");
        } else if(bMode == 7) {
            TLog.d("Main", "Main::procMessageSubShowUserInfo receive VU_RESPONSE_AUDIOWAVEIN");
        } else if(bMode == 2) {
            TLog.d("Main", "Main::procMessageSubShowUserInfo receive VU_REQUEST_AUDIODEVICE");
        } else if(bMode == 6) {
            TLog.d("Main", "Main::procMessageSubShowUserInfo receive VU_RESPONSE_AUDIODEVICE");
        } else if(bMode == 1) {
            TLog.d("Main", "Main::procMessageSubShowUserInfo receive VU_REQUEST_VIDEODEVICE");
        } else if(bMode != 5 && bMode == 14) {
            sendResponseUserIP(requesterID);
        }
    }

    private void procMessageSubUserKick(TPacket pPacket) throws Exception {
        pPacket.skipRead(4);
        pPacket.skipRead(4);
        byte bMode = pPacket.readByte();
        // The DWORD after the mode is skipped so the whole kick record is consumed; unknown modes,
        // including 0, fall back to a generic message.
        pPacket.skipRead(4);

        String msg;
        switch(bMode) {
            case 1:
                msg = getString(R.string.ids_app_0401);
                break;
            case 2:
                msg = getString(R.string.ids_app_0402);
                break;
            case 3:
                msg = getString(R.string.ids_app_0403);
                break;
            case 4:
                msg = getString(R.string.ids_app_0404);
                break;
            case 5:
                msg = getString(R.string.ids_app_0407);
                break;
            case 6:
                msg = getString(R.string.ids_app_0400);
                break;
            case 7:
                msg = getString(R.string.ids_app_0405);
                break;
            case 8:
                msg = getString(R.string.ids_app_0414);
                break;
            default:
                msg = getString(R.string.ids_app_0406);
                break;
        }
        getInstance().postMessage(45, msg);
    }

    private void procMessageSubShowUserStatus(TPacket pPacket) throws Exception {
        pPacket.skipRead(4);
        long requesterID = pPacket.readDWORD();
        byte bMode = pPacket.readByte();
        // Mode 2 is a status response and is not answered; mode 3 sends the device info as a
        // second response after the user status.
        if(bMode != 2) {
            if(bMode == 1) {
                sendMessageSubShowUserStatus(requesterID, (byte)2, makeUserStatus());
            } else if(bMode == 3) {
                sendMessageSubShowUserStatus(requesterID, (byte)2, makeUserStatus());
                sendMessageSubShowUserStatus(requesterID, (byte)2, makeDeviceInfo());
            }
        }
    }

    private void procMessageSubNetStatusRequest(TPacket pPacket) throws Exception {
        pPacket.skipRead(4);
        long requesterID = pPacket.readDWORD();
        byte bMode = pPacket.readByte();

        TLog.d("Main", "recv TCmdMessageSubNetStatusRequest");
        // Requests from ourselves or from unknown users are ignored.
        if(requesterID == mSessionInfo.userCode) return;

        TUser user = mSessionInfo.getUser(requesterID);
        if(user == null) return;

        if(bMode == 1) {
            // Emptiness is sampled before the add, so net status reporting starts only when the
            // first monitor joins, not on later joins.
            boolean wasEmpty = mSessionInfo.mNetStatusMonitorUser == null || mSessionInfo.mNetStatusMonitorUser.size() == 0;
            mSessionInfo.addNetStatusMonitorUser(user);
            // start reporting with the first monitoring user
            if(wasEmpty) {
                sendSystemSubNetStatus((byte)1);
            }
        } else {
            mSessionInfo.removeNetStatusMonitorUser(user);
            // Reporting is switched off once the last monitor leaves; any mode other than 1 counts
            // as a removal.
            if(mSessionInfo.mNetStatusMonitorUser == null || mSessionInfo.mNetStatusMonitorUser.size() == 0) {
                sendSystemSubNetStatus((byte)0);
            }
        }
    }

    private void procMessageSubContentsRotateAllRequestForTomms(TPacket pPacket) throws Exception {
        pPacket.readDWORD();
        pPacket.readDWORD();
        // Field order matters: the position DWORD precedes the content ID and mode, but it is
        // passed last to the send call.
        long pos = pPacket.readDWORD();
        sendMessageSubContentsRotateAllRequest(pPacket.readDWORD(), pPacket.readByte(), pos);
    }

    private void procMessageSubContentsRotateAll(TPacket pPacket) throws Exception {
        long contentID = pPacket.readDWORD();
        byte rotate = pPacket.readByte();
        getContentManager().procMessageSubContentsRotateAll(contentID, rotate);

        OpenContentInfo openContent = mSessionInfo.getOpenContent(1);
        if(contentID == openContent.contentID()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("contentID", contentID);
            // A rotate-all has no file ID, so the view refresh uses the file currently open in
            // slot 1.
            map.put("fileID", openContent.fileID());
            getInstance().postMessage(39, map);
        }
    }

    private void procMessageSubContentsRotateAllResponse(TPacket pPacket) throws Exception {
        TLog.d("Main", "RECV TCmdMessageSubContentsRotateAllResponse");
        pPacket.readDWORD();
        pPacket.readDWORD();
        // The notify request is stamped with elapsedRealtime, a monotonic clock, so the value is
        // not a wall-clock time.
        sendMessageSubContentsRotateAllNotifyRequest(pPacket.readDWORD(), pPacket.readByte(), SystemClock.elapsedRealtime());
    }

    private void procMessageSubContentsRotateAllNotifyRequest(TPacket pPacket) throws Exception {
        pPacket.readDWORD();
        pPacket.readDWORD();
        long dwExtra = pPacket.readDWORD();
        long nOwnerID = pPacket.readDWORD();
        byte mode = pPacket.readByte();
        if(mSessionInfo.isCSSReporter) {
            sendMessageSubContentsRotateAllNotify(nOwnerID, mode, dwExtra);
        }
    }

    private void procMessageSubBreakoutSessionInfo(TPacket pPacket) throws Exception {
        pPacket.readDWORD();
        long mainSessionID = pPacket.readDWORD();
        long breakoutSessionID = pPacket.readDWORD();

        // The delegate field is copied to a local so it cannot turn null between the check and the
        // call.
        TFXSessionCtrlDelegate delegate = delegate_;
        if(delegate != null)
            delegate.shouldReceiveBreakoutSessionInfo(mainSessionID, breakoutSessionID);
    }

    private void procMessageSubBreakoutMessage(TPacket pPacket) throws Exception {
        pPacket.readDWORD();
        long sessionID = pPacket.readDWORD();
        String name = pPacket.ReadW();
        String msg = SessionCrypt.readEncStringW(pPacket, mCSSCryptor);
        String target = SessionCrypt.readEncStringW(pPacket, mCSSCryptor);

        TFXSessionCtrlDelegate delegate = delegate_;
        if(delegate != null)
            delegate.shouldReceiveBreakoutMessage(sessionID, name, msg, target, SYSTEMTIME.getCurrentSystemTime());
    }

    private void procMessageSubExamStart(TPacket pPacket) throws Exception {
        TFXSessionCtrlDelegate delegate = delegate_;
        if(delegate != null)
            delegate.shouldReceiveExamStart();
    }

    private void procMessageSubCAMStartRequestBusy(TPacket pPacket) throws Exception {
        long userCode = pPacket.readDWORD();

        TFXSessionCtrlDelegate delegate = delegate_;
        if(delegate != null)
            delegate.shouldReceiveCAMStartRequestBusy(userCode);
    }

    private void ProcControl(TPacket pPacket) throws Exception {
        byte bMode = pPacket.readByte();
        TLog.i("Main", "Main::ProcControl() bMode : " + (int)bMode);

        // The mode byte selects a control handler; unknown modes are logged as warnings and the
        // rest of the packet is left unread.
        switch(bMode) {
            case 0:
                procControlSubInitEnvFromMPS(pPacket);
                break;
            case 1:
                procControlSubSetAudioOnly(pPacket);
                break;
            case 2:
                procControlSubSetCallEnable(pPacket);
                break;
            case 3:
                procControlSubSetChatEnable(pPacket);
                break;
            case 4:
                procControlSubSetFixedOnAir(pPacket);
                break;
            case 5:
                procControlSubSetLockOnAir(pPacket);
                break;
            case 6:
                procControlSubSetMicMuteAll(pPacket);
                break;
            case 7:
                procControlSubSessionControl(pPacket);
                break;
            case 8:
                procControlSubSetMVASPosChange(pPacket);
                break;
            case 11:
                procControlSubSetConfTime(pPacket);
                break;
            case 14:
                procControlSetAllowMicUnMute(pPacket);
                break;
            case 15:
                procControlSubSetCAMAutoStart(pPacket);
                break;
            case 16:
                procControlSubSetNoUserVoicePlayback(pPacket);
                break;
            case 30:
                procControlSubSetBreakoutStart(pPacket);
                break;
            case 31:
                procControlSubSetBreakoutStop(pPacket);
                break;
            case 32:
                procControlSubSetBreakoutClose(pPacket);
                break;
            case 50:
                procControlSubPrevInitEnvFromMPS(pPacket);
                break;
            default:
                TLog.w("Main", "Main::ProcControl() unknown bMode : " + (int)bMode);
                break;
        }
    }
}
