package com.BriteTor.tommsframework;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.BriteTor.tommsframework.MediaCodec.EncodingInfo;
import com.BriteTor.tommsframework.data.TUser;
import com.BriteTor.tommsframework.data.TVALayoutInfo;
import com.BriteTor.tommsframework.util.SYSTEMTIME;
import java.util.HashMap;
import java.util.Map;

public class Main {

    private int displayUserVideoCount_;
    private int onAirCount_;

    public SessionInfo mSessionInfo = new SessionInfo();

    private Context appContext_ = null;

    private TFXSessionCtrlMediaProcDelegate mediaDelegate_ = null;

    private TFXSessionCtrlDelegate delegate_ = null;

    public interface TFXSessionCtrlMediaProcDelegate {

        void setOriginalVideoSize(int width, int height);
        void setEncodingInfo(EncodingInfo encInfo);
        void setAudioOnly(boolean isOn);

        void startMACAudioStream(byte channels, int sampleRate, byte bytePerChannel, byte isFloat);
        void setMACAudioVolume(float volume);
        void stopMACAudioStream();

        void shouldReceiveNoUserVoicePlayback(boolean isOn);
        void shouldUpdateUserVolumes( HashMap<Long, Byte> userVolumes );
        void changeAudioTransferNetwork(boolean isForce);

        void enableStream(boolean isVideo, boolean isAudio);

        void procMediaVideoFromMPS(com.BriteTor.tommsframework.TPacket recvPacket) throws Exception;
        void procMediaAudioFromMPS(com.BriteTor.tommsframework.TPacket recvPacket) throws Exception;
        void procStreamAudio(com.BriteTor.tommsframework.TPacket recvPacket) throws Exception;
        int readFrameCountAndReset();
    }

    public interface TFXSessionCtrlDelegate {
        void shouldReceiveExamStart();
        void didCompleteSessionConnect();
        void onChangeAudioOnlyMode(boolean isOn);
        void onChangeFreeAuthority(boolean isFree);
        void onChangeAuthority(long target, long old, long brush);
        void shouldReceiveBreakoutMessage(long rid, String bname, String user, String message, SYSTEMTIME messageTime);
        void shouldReceiveBreakoutStatusChange(long rid, String name);
        void shouldReceiveCAMStartRequestBusy(long rid);
        void onNeedUpdateViewLayout();
        void shouldReceiveBreakoutSessionInfo(long bSessionID, long mainSessionID);
    }

    private void procMediaControlSubCAMSupremacy(TPacket recvPacket) throws Exception {
        long sessionID = recvPacket.readDWORD();
        long recvUserNo = recvPacket.readDWORD();
        byte supCmd = recvPacket.readByte();

        if ( supCmd == 0x01 ) {

            long recvSpeakerUserNo = recvPacket.readDWORD();

            byte videoSendOpt = recvPacket.readByte();

            boolean isHasRecordAudioPerm = ContextCompat.checkSelfPermission(appContext_, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

            // Without microphone permission the camera start proceeds only when video is
            // requested, the session is not audio-only and camera permission is granted, so a
            // start is never sent with neither media usable.
            if ( ! isHasRecordAudioPerm ) {
                if (videoSendOpt == 0) {
                    return;
                }
                if (mSessionInfo.audioOnly) {
                    return;
                }
                if ( ContextCompat.checkSelfPermission(appContext_, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                    return;
                }
            }

            // Option 2 leaves the configured video send option as it is; 1 turns video sending on
            // and 0 turns it off.
            if ( videoSendOpt != 2 ) {
                TConfig.getInstance().setVideoSendOption(videoSendOpt == 0x01);
                postMessage(81);
            }

            TLog.d("Main", " procMediaControlSubCAMSupremacy() VA_ON. videoSendOption = " + videoSendOpt);
            sendMediaControlSubCAMStartRequest(0, (int)recvSpeakerUserNo);
        } else if ( supCmd == 0x00 ) {
            // Local streams are disabled before the stop request is sent.
            if (mediaDelegate_ != null) {
                mediaDelegate_.enableStream(false, false);
            }
            sendMediaControlSubCAMStopRequest(0);

        }else if ( supCmd == (byte)0xC8 ) {
            sendMediaControlSubCAMStartRequest(0, -1);
        }
    }

    private void procMediaControlSubVideoLayout(TPacket recvPacket) throws Exception {
        recvPacket.skipRead(4); //sessionID
        long playCount = recvPacket.readDWORD();
        long userNo = 0;
        byte useVideo = 0;
        byte useAudio = 0;
        byte sendVideo = 0;
        int x = 0;
        int y = 0;
        int w = 0;
        int h = 0;

        int tempDisplayUserVideoCount = 0;

        int layoutIndex = 0;

        int originW = recvPacket.readWORD();
        int originH = recvPacket.readWORD();

        if (mediaDelegate_ != null) {
            mediaDelegate_.setOriginalVideoSize(originW, originH);
        }

        // Both layout collections are emptied under the layout-list lock so readers that lock the
        // same list never see half of an old layout.
        synchronized (mSessionInfo.mArrayLayoutInfo) {
            mSessionInfo.mArrayLayoutInfo.clear();
            mSessionInfo.mMapOnAirListLayout.clear();
        }

        onAirCount_ = 0;

        TLog.d("Main", "-> procMediaControlSubVideoLayout() playCount=" + playCount);

        for (int i = 0; i < playCount; ++i) {
            layoutIndex = i;

            userNo = recvPacket.readDWORD();
            byte flags = recvPacket.readByte();
            x = recvPacket.readWORD();
            y = recvPacket.readWORD();
            w = recvPacket.readWORD();
            h = recvPacket.readWORD();

            int tempLayoutIndex = 0;
            // The stored index is the list size at insertion, so it equals the position in the
            // list and stays dense even when slots are skipped further down.
            synchronized (mSessionInfo.mArrayLayoutInfo) {
                tempLayoutIndex = mSessionInfo.mArrayLayoutInfo.size();
                mSessionInfo.mArrayLayoutInfo.add(new TVALayoutInfo(userNo, tempLayoutIndex, x, y, w, h));
            }

            try {

                if (userNo == 0) {
                    TLog.d("Main", "Layout " + layoutIndex + " : null(0) useAudio(" + 0 + ") {" + x + ", " + y + "} - {" + w + ", " + h + "}");
                } else {
                    TLog.d("Main", "Layout " + layoutIndex + " : " + mSessionInfo.getUser(userNo).ID() + "("+ userNo +") useAudio(0) {" + x + ", " + y + "} - {" + w + ", " + h + "}");
                }
            } catch (Exception e) {
                TLog.e("Main", "exception in procMediaControlSubVideoLayout. find " + userNo + " -->  " + mSessionInfo.getUser(userNo));
            }


            boolean useVideoWithSize = false;
            // A zero width or height means the slot has no visible area, so the video bit in the
            // flags is ignored for it. For example flags 0x13 with w = 0 gives useVideo 0,
            // useAudio 1 and sendVideo 0x10.
            if (w > 0 && h > 0) {
                useVideoWithSize = (flags & 0x02) == 0x02;
            }

            useVideo = (byte) (useVideoWithSize ? 1 : 0);
            sendVideo = 0;

            // Layout slot zero is an empty cell: it still takes a layout index above but never
            // counts toward on-air or displayed video and never touches a user.
            if (userNo != 0) {
                useAudio = (byte)(flags & 0x01);
                sendVideo = (byte)(flags & 0x10);
                if (useVideo > 0 || useAudio > 0) {
                    onAirCount_++;
                }
                if (useVideo > 0 && sendVideo > 0) {
                    tempDisplayUserVideoCount++;
                }

                // on-air 상태를 이곳에서 일원화하여 관리
                TUser user;
                synchronized (mSessionInfo.mMapOnAirList) {
                    user = mSessionInfo.mMapOnAirList.get(userNo);
                    if ( user == null ) {
                        // The local user is marked media type 1 and any other user 5; type 1 is
                        // what later decides whether the local streams are enabled.
                        if ( userNo == mSessionInfo.myCode()) {
                            user = mSessionInfo.myInfo;
                            user.setMediaType((byte) 1);
                        } else {
                            user = mSessionInfo.getUser(userNo);
                            if (user == null) { // 아직 알 수 없는 유저는 건너뜀
                                // A user the session does not know yet is left out of both on-air
                                // maps for this layout, so it is switched off-air by the sweep
                                // below and may appear again in a later layout once it is known.
                                continue;
                            }
                            user.setMediaType((byte) 5);
                        }
                        mSessionInfo.addOnAirMap(user);

                    }
                    if ( userNo == mSessionInfo.myCode() ) {
                        postMessage(81);
                    }

                    TLog.d("Main", "procMediaControlSubVideoLayout() userID: " + user.ID() + " mediaType : " + user.mediaType() + " useVideo : " + useVideo + " useAudio : " + useAudio + " sendVideo : " + sendVideo);
                    user.setStateVideo(useVideo != 0, useAudio != 0);
                    user.setVideoPos(new Rect(x, y, x + w, y + h));
                    // Local streams follow the layout only while the app is in the foreground.
                    if ( user.mediaType() == 1 ) { // myself
                        if ( (mediaDelegate_ != null) && !Background.getInstance().isMainInBackground())
                            mediaDelegate_.enableStream(sendVideo != 0, useAudio != 0);
                    }

                    user.setVideoSendOption(sendVideo != 0);

                    mSessionInfo.mMapOnAirListLayout.put(user.code(), user);    // layout 과 on-air 로직 분리
                }
            }
        }

        // 이번 layout 에 없는 유저는 on-air 해제
        synchronized (mSessionInfo.mMapOnAirList) {
            for (Map.Entry<Long, TUser> elem : mSessionInfo.mMapOnAirList.entrySet()) {
                TUser temp = elem.getValue();
                // Only users missing from the new layout are switched off; users still present
                // keep the state just set in the loop, because they are the same objects that go
                // into the layout map.
                if (temp != null && mSessionInfo.mMapOnAirListLayout.get(temp.code()) == null) {
                    temp.setOnAir(false);
                }
            }
            // The on-air map is replaced wholesale by this layout's map, so after this block both
            // maps hold exactly the users placed by the latest layout packet.
            mSessionInfo.mMapOnAirList.clear();
            mSessionInfo.mMapOnAirList.putAll(mSessionInfo.mMapOnAirListLayout);
        }

        postMessage(87);
        TLog.d("Main", "displayUserVideoCount_ : " + displayUserVideoCount_ + " / displayUserVideoCount :  " + tempDisplayUserVideoCount);
        TLog.d("Main", "procMediaControlSubVideoLayout() onAirCount : " + onAirCount_ + " / displayUserVideoCount :  " + tempDisplayUserVideoCount);
        // The start message goes out only on the transition from no displayed video to some; the
        // stop message is held back while a MAC or screen share is running, since that share is
        // still showing video.
        if ( (displayUserVideoCount_ == 0) && (tempDisplayUserVideoCount != 0) ) {
            HashMap<String, Object> message = new HashMap<>();
            message.put("start", true);
            postMessage(43, message);
        } else if ( (tempDisplayUserVideoCount <= 0) && ! (mSessionInfo.isUseMACShare() || mSessionInfo.isUseScreenShare()) ) {
            HashMap<String, Object> message = new HashMap<>();
            message.put("start", false);

            // novideo true means someone is still on air with audio only, as opposed to nobody
            // being on air at all.
            if ( onAirCount_ > 0 ) {
                message.put("novideo", true);
            }
            else {
                message.put("novideo", false);
            }

            postMessage(43, message);
        }

        // Saved here so the next layout or send-option change can detect the zero-to-nonzero
        // transition above.
        displayUserVideoCount_ = tempDisplayUserVideoCount;
    }
    private void procMediaControlSubCAMVideoSendOptionChange(TPacket recvPacket) throws Exception {
        long sessionID = recvPacket.readDWORD();
        long userNo = recvPacket.readDWORD();
        long recvUserNo = recvPacket.readDWORD();
        byte sendVideo = recvPacket.readByte();

        TUser user = mSessionInfo.getUser(userNo);
        if (user == null)
            return;

        // Only 0 and 1 are valid send options; anything else is logged and the packet dropped
        // before any state changes.
        if (sendVideo != 0x00 && sendVideo != 0x01) {
            TLog.e("Main", "procMediaControlSubCAMVideoSendOptionChange() sendVideoOption read error");
            return;
        }

        if ( userNo == mSessionInfo.myCode() && mediaDelegate_ != null ) {
            mediaDelegate_.enableStream(sendVideo == 1, true);
            TConfig.getInstance().setVideoSendOption(sendVideo == 1);
            postMessage(81);
        }

        TLog.d("Main", "procMediaControlSubCAMVideoSendOptionChange() sendVideo : " + sendVideo);

        synchronized (mSessionInfo.mMapOnAirList) {
            user = mSessionInfo.mMapOnAirList.get(userNo);
            user.setVideoSendOption(sendVideo == 1);

            int tempDisplayUserVideoCount = 0;

            onAirCount_ = 0;

            // Here every on-air user counts toward onAirCount_, unlike the layout handler, which
            // counts only users with audio or video.
            for (Map.Entry<Long, TUser> elem : mSessionInfo.mMapOnAirList.entrySet()) {
                TUser temp = elem.getValue();
                onAirCount_++;
                if (temp.videoSendOption()) {
                    tempDisplayUserVideoCount++;
                }
            }

            // Same start and stop rules as at the end of the layout handler, recomputed from the
            // on-air map alone.
            if ((tempDisplayUserVideoCount <= 0) && !(mSessionInfo.isUseMACShare() || mSessionInfo.isUseScreenShare()) ) {
                HashMap<String, Object> message = new HashMap<>();
                message.put("start", false);
                if ( onAirCount_ > 0 ) {
                    message.put("novideo", true);
                }
                else {
                    message.put("novideo", false);
                }
                postMessage(43, message);
            }
            if ((displayUserVideoCount_ == 0) && (tempDisplayUserVideoCount != 0)) {
                HashMap<String, Object> message = new HashMap<>();
                message.put("start", true);
                postMessage(43, message);
            }
            displayUserVideoCount_ = tempDisplayUserVideoCount;
        }
    }
    private void procMediaControlSubCAMAutoStartRequest(TPacket recvPacket) throws Exception {
        boolean hasCameraAndMicPerm = ContextCompat.checkSelfPermission(appContext_, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(appContext_, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if ( ! hasCameraAndMicPerm ) {
            return;
        }

        long myCode = recvPacket.readDWORD();
        TLog.d("Main", "## RECV TCmdMediaControlSubCAMAutoStart - recv: " + Long.toHexString(myCode));

        TUser user = mSessionInfo.getUser( myCode );
        if ( user == null ) {
            return;
        }

        // Auto start is honoured only for a normal user and only when the local user is not
        // already on air.
        if ( ! mSessionInfo.isNormalUser( 0L ) ) {
            return;
        }

        boolean amIOn = user.onAir();
        if (!amIOn) {
            this.postMessage(11, 1);

            // CAM 시작 요청을 3초 후에 보냄
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                @Override
                public void run(){
                    sendMediaControlSubCAMStartRequest(0, -1);
                }
            }, 3000);
        }
    }

    private void procMediaControlSubMACStart(TPacket recvPacket) throws Exception{
        long recvUserNo = recvPacket.readDWORD();
        long setUserNo = recvPacket.readDWORD();
        byte videoEnable = recvPacket.readByte();
        byte videoCodec = recvPacket.readByte();
        int videoWidth = recvPacket.readWORD();
        int videoHeight = recvPacket.readWORD();
        byte audioEnable = recvPacket.readByte();
        byte audioCodec = recvPacket.readByte();
        int audioSamplesPerSec = recvPacket.readWORD();
        byte audioBitsPerSample = recvPacket.readByte();
        byte audioChannels = recvPacket.readByte();
        int videoFrameRate = recvPacket.readWORD();
        int videoBitrate = recvPacket.readWORD();

        TLog.d("Main", "## RECV TCmdMediaControlSubMACStart - recv: " + Long.toHexString(recvUserNo)
                + " / set: " + Long.toHexString(setUserNo)
                + " / video {enable: " + videoEnable + ", codec: " + videoCodec + ", size: [" + videoWidth + ", " + videoHeight + "], frame: " + videoFrameRate + ", bitrate: " + videoBitrate + "}"
                + " / audio {enable: " + audioEnable + ", codec: " + audioCodec + ", samplesPerSec: " + audioSamplesPerSec + ", bitsPerSample: " + audioBitsPerSample + ", channels: " + audioChannels + "}"
        );

        // The MAC owner is recorded even when video and audio are both disabled, so a later stop
        // or volume sync from that user is still accepted.
        mSessionInfo.macUser = setUserNo;

        if ( videoEnable != 0x00 ) {
            HashMap<String, Object> message = new HashMap<>();
            message.put("start", true);
            message.put("novideo", false);
            message.put("mac_start", true);

            postMessage(43, message);

            if ( this.delegate_ != null ) {
                this.delegate_.onNeedUpdateViewLayout();
            }
        }

        if ( audioEnable != 0x00 ) {
            mediaDelegate_.startMACAudioStream(audioCodec, audioSamplesPerSec, audioBitsPerSample, audioChannels);
        }
    }

    private void procMediaControlSubMACStop(TPacket recvPacket) throws Exception{
        long recvUserNo = recvPacket.readDWORD();
        long setUserNo = recvPacket.readDWORD();
        long rqstUserNo = recvPacket.readDWORD();

        TLog.d("Main", "## RECV TCmdMediaControlSubMACStop - recv: " + Long.toHexString(recvUserNo)
                + " / set: " + Long.toHexString(setUserNo)
                + " / request: " + Long.toHexString(rqstUserNo)
        );

        TUser user = mSessionInfo.getUser(rqstUserNo);
        // A stop is ignored unless it names the current MAC owner and comes from a known user, so
        // a stale stop cannot end a newer share.
        if ( user == null || mSessionInfo.macUser != setUserNo ) {
            return;
        }

        mSessionInfo.macUser = 0;

        TLog.d("Main", "## RECV TCmdMediaControlSubMACStop - mSessionInfo.videoFrameMode : " + mSessionInfo.videoFrameMode);

        HashMap<String, Object> message = new HashMap<>();
        // On stop the UI returns to the camera state last computed from the layout: start if any
        // user video is shown, novideo if anyone is on air.
        message.put("start", displayUserVideoCount_ > 0);
        message.put("novideo", onAirCount_ > 0);
        message.put("mac_start", false);

        postMessage(43, message);

        if ( this.delegate_ != null ) {
            this.delegate_.onNeedUpdateViewLayout();
        }

        mediaDelegate_.stopMACAudioStream();
    }

    private void procMediaControlSubMACSpkSync(TPacket recvPacket) throws Exception{
        long recvUserNo = recvPacket.readDWORD();
        long setUserNo = recvPacket.readDWORD();
        long spkVolume = recvPacket.readDWORD();

        TLog.d("Main", "## RECV TCmdMediaControlSubMACSpkSync - recv: %08X " + Long.toHexString(recvUserNo)
                + " / set: " + Long.toHexString(setUserNo)
                + " / volume : " + spkVolume
        );

        if ( mSessionInfo.macUser != setUserNo ) {
            return;
        }

        // The volume arrives as a percentage and is scaled to 0..1 for the player, for example 75
        // becomes 0.75.
        float volume = (float) (spkVolume / 100.f);

        TLog.d("Main", "## RECV TCmdMediaControlSubMACSpkSync - volume / 100.f : " + volume);

        mediaDelegate_.setMACAudioVolume(volume);
    }

    private void procMediaControlSubScrStart(TPacket recvPacket) throws Exception{
        long recvUserNo = recvPacket.readDWORD();
        long setUserNo = recvPacket.readDWORD();
        int videoFrameRate = recvPacket.readWORD();
        int videoBitrate = recvPacket.readWORD();
        int videoWidth = recvPacket.readWORD();
        int videoHeight = recvPacket.readWORD();

        TLog.d("Main", "## RECV TCmdMediaControlSubScrStart - recv: " + Long.toHexString(recvUserNo)
                + " / set: " + Long.toHexString(setUserNo)
                + " / {size: [" + videoWidth + ", " + videoHeight + "], frame: " + videoFrameRate + ", bitrate: " + videoBitrate + "}"
        );

        // Only one screen share is tracked at a time; a start while another user is sharing is
        // ignored, not queued.
        if ( mSessionInfo.screenShareUser != 0L ) {
            return;
        }
        mSessionInfo.screenShareUser = setUserNo;

        HashMap<String, Object> message = new HashMap<>();
        message.put("start", true);
        message.put("novideo", false);
        // The screen share start uses the same mac_start message flag as a MAC start.
        message.put("mac_start", true);

        postMessage(43, message);

        if ( this.delegate_ != null ) {
            this.delegate_.onNeedUpdateViewLayout();
        }
    }

    private void procMediaControlSubScrStop(TPacket recvPacket) throws Exception{
        long recvUserNo = recvPacket.readDWORD();
        long setUserNo = recvPacket.readDWORD();
        long rqstUserNo = recvPacket.readDWORD();

        TLog.d("Main", "## RECV TCmdMediaControlSubScrStop - recv: " + Long.toHexString(recvUserNo)
                + " / set: " + Long.toHexString(setUserNo)
                + " / request: " + Long.toHexString(rqstUserNo)
        );

        TUser user = mSessionInfo.getUser(rqstUserNo);
        // Like the MAC stop, only a stop naming the current sharer clears it.
        if ( user == null || mSessionInfo.screenShareUser != setUserNo ) {
            return;
        }
        mSessionInfo.screenShareUser = 0L;

        HashMap<String, Object> message = new HashMap<>();
        message.put("start", displayUserVideoCount_ > 0);
        message.put("novideo", onAirCount_ > 0);
        message.put("mac_start", false);

        postMessage(43, message);

        if ( this.delegate_ != null ) {
            this.delegate_.onNeedUpdateViewLayout();
        }
    }

    private void procMediaControlSubSetLayout(TPacket recvPacket) throws Exception {
        // The first two DWORD fields are skipped; only the layout byte is used.
        recvPacket.skipRead(4);
        recvPacket.skipRead(4);
        byte videoLayout = recvPacket.readByte();

        mSessionInfo.videoLayout = videoLayout;

        postMessage(83);
    }

    private void procMediaControlSubSetVideoFrameMode(TPacket recvPacket) throws Exception {
        recvPacket.skipRead(4); //sessionID
        long userNo = recvPacket.readDWORD();
        byte videoFrameMode = recvPacket.readByte();

        // Frame mode changes only from users allowed share control, and only to modes 1 or 2; any
        // other value leaves the current mode unchanged.
        if ( ! mSessionInfo.enableShareControl( userNo ) ) {
            return;
        }

        if ( videoFrameMode != 2 && videoFrameMode != 1 ) {
            return;
        }

        mSessionInfo.videoFrameMode = videoFrameMode;

        postMessage(23, Integer.valueOf(videoFrameMode));
    }

    private void procMediaControlSubSetMaxMVASVideoCount(TPacket recvPacket) throws Exception {
        long recvUserNo = recvPacket.readDWORD();
        long setUserNo = recvPacket.readDWORD();
        byte supCmd = recvPacket.readByte();

        byte maxVideoNumberDoc = recvPacket.readByte();
        byte maxVideoNumberVideo = recvPacket.readByte();
        byte videoQuality = recvPacket.readByte();

        // Zero or negative values mean unchanged, so each limit can be updated independently. As
        // these are signed bytes, values above 127 read as negative and are ignored too.
        if ( maxVideoNumberDoc > 0 ) {
            mSessionInfo.maxVideoNumberDoc = maxVideoNumberDoc;
        }
        if ( maxVideoNumberVideo > 0 ) {
            mSessionInfo.maxVideoNumberVideo = maxVideoNumberVideo;
        }
        if ( videoQuality > 0) {
            mSessionInfo.videoQuality = videoQuality;
        }

        postMessage(83);
    }
    private void procSystem(TPacket recvPacket) throws Exception {
        // Only system code 2 is handled; other codes are read and dropped.
        byte systemCode = recvPacket.readByte();
        if (systemCode == 2)
            procSystemSubNetStatusInfo(recvPacket);
    }

}
