package com.BriteTor.tommsframework;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.BriteTor.tommsframework.MediaCodec.EncodingInfo;
import com.BriteTor.tommsframework.common.TPreset;
import com.BriteTor.tommsframework.crypt.SessionCrypt;
import com.BriteTor.tommsframework.crypt.rsa.RSACrypto;
import com.BriteTor.tommsframework.crypt.seed.SeedxCrypt;
import com.BriteTor.tommsframework.data.TUser;
import com.BriteTor.tommsframework.socket.TSocket;
import com.BriteTor.tommsframework.util.BitsByDWORD;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class Main {
	private LauncherParameter launcherParam_ = null;

    public SessionInfo mSessionInfo = new SessionInfo();
    private Context appContext_ = null;
	private SeedxCrypt mDTSCryptor = null;

	private TSocket[] socket_ = new TSocket[3];

    private TFXSessionCtrlMediaProcDelegate mediaDelegate_ = null;

    public interface TFXSessionCtrlMediaProcDelegate {
        void setMACAudioVolume(float volume);
        int  readFrameCountAndReset();
        void startMACAudioStream(byte frameType, int sampleRate, byte channelCount, byte bitDepth);
        void stopMACAudioStream();
        void setOriginalVideoSize(int width, int height);
        void changeAudioTransferNetwork(boolean wifi);
        void enableStream(boolean isReceive, boolean isStart);
        void setAudioOnly(boolean audioOnly);
        void shouldReceiveNoUserVoicePlayback(boolean shouldReceiveNoUserPlayback);
        void shouldUpdateUserVolumes(HashMap<Long, Byte> userVolumes);
	    void setEncodingInfo(EncodingInfo info);
	    void procMediaVideoFromMPS(TPacket packet) throws Exception;
	    void procMediaAudioFromMPS(TPacket packet) throws Exception;
	    void procStreamAudio(TPacket packet) throws Exception;
    }

	public static class PrivateEnv_Ver1 {
		public long environment;
	}

	private void procSystemSubNetStatusInfo(TPacket packet) throws Exception {
		byte[] originalData = packet.GetBuffer();
		// Holding the monitor-user list's lock while iterating keeps other threads from changing
		// the list mid-loop; the sends therefore run under that lock.
		synchronized (mSessionInfo.mNetStatusMonitorUser) {
			// Every monitoring user gets the packet body from offset 5 onward, so the forwarded
			// length is the full packet length minus 5; this relays the raw bytes before any
			// fields are read.
			for (TUser user : mSessionInfo.mNetStatusMonitorUser) {
				sendMessageSubNetStatusData(user.code(), originalData, 5, packet.GetPacketLength() - 5);
			}
		}

		// The twenty reads must stay in this exact order because each one advances the packet
		// cursor; the fields are only logged, and the log order differs from the read order.
		long UDPPING = packet.readInt();
		long TPLoss = packet.readInt();
		long dwTimeStamp = packet.readInt();
		long dwPerformanceTimeStamp = packet.readInt();
		long dwRecvSeqAudio = packet.readInt();
		long dwSendSeqAudio = packet.readInt();
		long dwRecvSeqVideo = packet.readInt();
		long dwSendSeqVideo = packet.readInt();
		long dwRecvSeqData = packet.readInt();
		long dwSendSeqData = packet.readInt();
		long dwRecvBandwidth = packet.readInt();
		long dwSendBandwidth = packet.readInt();
		long dwSendTotalBytes = packet.readInt();
		long dwRecvTotalBytes = packet.readInt();
		long dwRecvSeqExtra = packet.readInt();
		long dwSendSeqExtra = packet.readInt();
		long dwFileTrekBandwidth = packet.readInt();
		long dwSendFileTrekSeq = packet.readInt();
		long dwRecvFileTrekBand = packet.readInt();
		long dwRecvFileTrekSeq = packet.readInt();

		// The 0.0015625 factor equals 1/640 and the cast truncates toward zero, so a raw 64000
		// becomes 100 and any raw value under 640 becomes 0; the same factor is applied inline to
		// several other fields below.
		long dwSendBandwidthFKB = (long)(0.0015625 * dwSendBandwidth);
		long dwSendFileTrekBandwidthKB = (long)(0.0015625 * dwFileTrekBandwidth);
		long dwRecvFileTrekBandwidthKB = (long)(0.0015625 * dwRecvFileTrekBand);

		// The log line is built from the same values in a different sequence than they were read,
		// so anyone parsing this log has to follow this append order, not the wire order.
		String message = "NetStatus : ";
		message += dwSendSeqAudio + ",";
		message += (long)(0.0015625 * dwRecvSeqVideo) + ",";
		message += dwSendSeqVideo + ",";
		message += (long)(0.0015625 * dwRecvSeqData) + ",";
		message += dwSendSeqData + ",";
		message += dwSendSeqExtra + ",";
		message += dwSendFileTrekBandwidthKB + ",";
		message += dwSendFileTrekSeq + ",";
		message += dwRecvFileTrekBandwidthKB + ",";
		message += dwRecvFileTrekSeq + ",";
		message += UDPPING + ",";
		message += (long)(0.0015625 * TPLoss) + ",";
		message += dwTimeStamp + ",";
		message += (long)(0.0015625 * dwPerformanceTimeStamp) + ",";
		message += dwRecvSeqAudio + ",";
		message += dwRecvBandwidth + ",";
		message += dwSendBandwidthFKB + ",";
		message += dwSendTotalBytes + ",";
		message += (long)(0.0015625 * dwRecvTotalBytes) + ",";
		message += dwRecvSeqExtra + ",";

		TLog.d("Main", message);
	}

	private void procMediaUserVolumeData(TPacket packet) throws Exception {
		// The first DWORD and the next byte are read only to skip past them, so the count byte
		// that follows lines up.
		packet.readDWORD();  			// USER ID WITH MULTI-N-JOIN
		packet.readByte();  			// ENCODING TYPE FOR FUTURE
		int bCount = packet.readByte();

		// A zero count returns before the delegate is called, so no empty map is ever delivered.
		if (bCount == 0) return;

		HashMap<Long, Byte> userVolumes = new HashMap<>();

		// Each entry is a DWORD user code followed by a one-byte volume; a repeated user code
		// keeps the last volume read for it.
		for (int i = 0; i < bCount; ++i) {
			long userCode = packet.readDWORD();
			byte volume = packet.readByte();
			userVolumes.put(userCode, volume);
		}

		if (mediaDelegate_ != null) {
		    mediaDelegate_.shouldUpdateUserVolumes(userVolumes);
		}
	}

	public void sendInitDTSSubRequestInfo() {
		TLog.i("Main", "Main::sendInitDTSSubRequestInfo()");
		TPacket pkt = TPacket.CreateNewPacket((byte) 1);
		pkt.write((byte) 1);
		pkt.write((byte) 3);
		pkt.write(com.BriteTor.tommsframework.common.T.DTS_SERVER_VERSION);
		pkt.MakePacketLength();
		Send(pkt);
	}

	public void sendInitDTSSubAddAudioSocket(long audioSocket, long sessionKey) {
		//포트를 DTS로 등록 (UDP패킷 전송을 위해서)
		TLog.i("Main", "Main::sendInitDTSSubAddAudioSocket()");
		TPacket pkt = TPacket.CreateNewPacket((byte) 1);
		pkt.write((byte) 4);
		pkt.write((int) audioSocket);
		pkt.write((int) sessionKey);
		pkt.MakePacketLength();
		// Unlike the other requests, this one goes through sendTo on socket slot 2 rather than
		// Send.
		sendTo(2, pkt);
	}

	public void sendUDPConnect() {
		TPacket pkt = TPacket.CreateNewPacket((byte) 52);
		pkt.write((byte) 0);
		pkt.MakePacketLength();
		Send(pkt);
	}

	private void sendUserSubSessionInit() {
		TLog.i("Main", "Main::sendUserSubSessionInit()");
		// Without a socket in slot 0 the init request is dropped silently.
		if (socket_[0] == null)
			return;

		TPacket pkt = TPacket.CreateNewPacket((byte) 3);
		pkt.write((byte) 1);
		pkt.write((int) mSessionInfo.DTSServerSocketKey);
		pkt.write((int) launcherParam_.dtsSessionID());
		pkt.write((byte) 2); //Device Type
		pkt.writeA(launcherParam_.userID());
		// The last user code is appended only when both myInfo is set and the code is positive,
		// and it is cleared right after so it is sent at most once.
		if (mSessionInfo.myInfo != null && mSessionInfo.lastUserCode > 0) {
			TLog.d("Main", "sendUserSubSessionInit() LastUserCode for DTS: " + mSessionInfo.lastUserCode);
			// 마지막 유저코드를 붙여서 보낸다.
			pkt.write((byte) 1);
			pkt.write((int)mSessionInfo.lastUserCode);
			mSessionInfo.lastUserCode = 0;
		}
		pkt.MakePacketLength();
		Send(pkt);
	}

	/* RSA 키 쌍을 만들고 공개키를 보냄. */
	private void sendUserSubSessionKeyRequest() {
		TLog.i("Main", "Main::sendUserSubSessionKeyRequest()");
		
		try {
			// A fresh key pair is made on every call, so the public key sent here replaces any
			// earlier one.
			RSACrypto.getInstance().createKeyPair();
			
			byte[] pubKey = RSACrypto.getInstance().getPublicKeyByteArray();
			TPacket pkt = TPacket.CreateNewPacket((byte) 3);
			pkt.write((byte) 3);
			pkt.write(0); // 무조건 RSA로 함.
			pkt.write((int)mSessionInfo.userCode);
			pkt.write((int)mSessionInfo.sessionCode);
			pkt.WriteWithLength(pubKey, (short)pubKey.length);
			pkt.MakePacketLength();
			Send(pkt);
		} catch (NoSuchAlgorithmException e) {
			TLog.e("Main", "sendUserSubSessionKeyRequest : " + e.toString());
			e.printStackTrace();
		}
	}

	/* 세션 정보를 보냄. */
	private void sendUserSubInit() {
		TLog.i("Main", "Main::SendUserSubInit()");
		TPacket pkt = TPacket.CreateNewPacket((byte) 3);
		pkt.write((byte) 5);
		// The field order below is the wire layout; the password and string fields are encrypted
		// with mDTSCryptor, so it must be set up before this is sent.
		pkt.write((byte)(int)launcherParam_.userType());
		pkt.write(mSessionInfo.videoType);
		pkt.write(mSessionInfo.audioType);
		pkt.writeA(launcherParam_.sessionCheck());
		SessionCrypt.writeEncStringA(launcherParam_.sessionPassword(), pkt, mDTSCryptor);
		SessionCrypt.writeEncStringW(mSessionInfo.displayName, pkt, mDTSCryptor);
		pkt.write(mSessionInfo.userOption);
		pkt.write((int)launcherParam_.userFunc());
		SessionCrypt.writeEncStringW(launcherParam_.dtsIP(), pkt, mDTSCryptor);
		SessionCrypt.writeEncStringW(launcherParam_.cssIP(), pkt, mDTSCryptor);
		SessionCrypt.writeEncStringW(launcherParam_.partnerID(), pkt, mDTSCryptor);
		SessionCrypt.writeEncStringW(launcherParam_.companyID(), pkt, mDTSCryptor);
		pkt.MakePacketLength();
		Send(pkt);
	}

	private void sendUserSubMediaInfoAndMulticastGroup() {
		TLog.i("Main", "Main::SendMediaInfoAndMulticastGroup()");
		TPacket pkt = TPacket.CreateNewPacket((byte) 3);
		pkt.write((byte) 14);
		pkt.write(mSessionInfo.enableMulticast());
		pkt.write((int)launcherParam_.dtsSessionID());
		pkt.write((int)launcherParam_.userCode());
		pkt.write((int)mSessionInfo.multicastGroupKey());
		// Encoding slots 0 and 1 are written back to back with five fields each, so m_EncodingInfo
		// needs at least two entries.
		pkt.write(mSessionInfo.m_EncodingInfo[0].wWidth);
		pkt.write(mSessionInfo.m_EncodingInfo[0].wHeight);
		pkt.write(mSessionInfo.m_EncodingInfo[0].wBitRate);
		pkt.write(mSessionInfo.m_EncodingInfo[0].wKeyFrame);
		pkt.write(mSessionInfo.m_EncodingInfo[0].wFramesPerSec);
		pkt.write(mSessionInfo.m_EncodingInfo[1].wWidth);
		pkt.write(mSessionInfo.m_EncodingInfo[1].wHeight);
		pkt.write(mSessionInfo.m_EncodingInfo[1].wBitRate);
		pkt.write(mSessionInfo.m_EncodingInfo[1].wKeyFrame);
		pkt.write(mSessionInfo.m_EncodingInfo[1].wFramesPerSec);
		pkt.MakePacketLength();
		Send(pkt);
	}

	public void sendUserSubAuthorityRequest(long userCode, byte authority) {
		TLog.i("Main", "SEND TCmdUserSubAuthorityRequest [userKey : " + Long.toHexString(userCode) +
				", authority : " + authority + ", moderator : " + Long.toHexString(mSessionInfo.moderator) +
				", presenter : " + Long.toHexString(mSessionInfo.presenter) + "]");
		
		TPacket pkt = TPacket.CreateNewPacket((byte) 3);
		pkt.write((byte) 16);
		pkt.write((int) mSessionInfo.sessionCode);
		pkt.write((int) mSessionInfo.userCode);
		pkt.write(authority);
		pkt.write((int) userCode);
		pkt.MakePacketLength();
		Send(pkt);
	}

	public void sendUserSubRequestAudioDataSocketChange() {
		TLog.i("Main", "SEND TCmdUserSubRequestAudioDataSocketChange");
		TPacket pkt = TPacket.CreateNewPacket((byte) 3);
		pkt.write((byte) 32);
		pkt.write((int)mSessionInfo.sessionCode);
		pkt.write((int)mSessionInfo.userCode);
		pkt.MakePacketLength();
		Send(pkt);
	}

    public void sendMediaControlSubCAMStartRequest(int userCode, int contextID) {
		TLog.i("Main", "Main::sendMediaControlSubCAMStartRequest()");
        TPacket pkt = TPacket.CreateNewPacket((byte) 7);
        pkt.write((byte) 4);
		pkt.write((int)mSessionInfo.myCode());
        // A user code of 0 stands for this client, so its own code is written as the target.
        if (userCode == 0)
            pkt.write((int)mSessionInfo.myCode());
        else
            pkt.write(userCode);
		pkt.write((byte) 1);
		pkt.write((byte) 1);
		pkt.write((short)(mSessionInfo.videoEncodeWidth));
		pkt.write((short)(mSessionInfo.videoEncodeHeight));
		pkt.write((byte) 1);
		pkt.write(TPreset.useOPUS() ? (byte) 102 : (byte) 101);
		pkt.write((short) 16000);
		pkt.write((byte) 16);
		pkt.write((byte) 1);
		pkt.write(contextID);
		// deviceType = TOGGLE_SEND_VIDEO or not
		byte deviceType = (byte)(TConfig.getInstance().videoSendOption() ? 1 : 0);
		// Lacking camera permission forces the device type to 0 even when the video-send option is
		// on.
		if (ContextCompat.checkSelfPermission(appContext_, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			deviceType = 0;
		pkt.write(deviceType);

		pkt.MakePacketLength();
		Send(pkt);
    }

    public void sendMediaControlSubCAMStopRequest(int userCode) {
		TLog.i("Main", "Main::sendMediaControlSubCAMStopRequest() requestKey: " + userCode);
		// When removing this user leaves the on-air map empty and no screen or MAC share is
		// running, a stop message is posted before the stop request goes out.
		if (mSessionInfo.removeOnAirMap(userCode) == 0) {
			if (!mSessionInfo.isUseMACShare() && !mSessionInfo.isUseScreenShare()) {
				HashMap<String, Object> map = new HashMap<>();
				map.put("start", false);
				postMessage(43, map);
				TLog.d("Main", "sendMediaControlSubCAMStopRequest call HM_MPS_VIDEO_START_OR_STOP");
			}
		}

        TPacket pkt = TPacket.CreateNewPacket((byte) 7);
        pkt.write((byte) 7);
        pkt.write((int)mSessionInfo.myCode());
        if (userCode == 0)
            pkt.write((int)mSessionInfo.myCode());
        else
            pkt.write(userCode);
        pkt.MakePacketLength();
        Send(pkt);
    }

	private void sendMediaControlSubCAMSupremacy(long targetUserCode, long startOrStopUserCode, byte isStart, long supremacyUserCode) {
		TPacket pkt = TPacket.CreateNewPacket((byte) 7);
		pkt.write((byte) 11);
		pkt.write((int) targetUserCode);
		pkt.write((int) startOrStopUserCode);
		pkt.write(isStart);
		pkt.write((int)supremacyUserCode);
		// The trailing byte with value 2 is added only for a start, so start and stop packets
		// differ in length.
		if (isStart == 1) pkt.write((byte) 2);
		pkt.MakePacketLength();
		Send(pkt);
	}
	
	public void sendMediaControlSubSetLayout(long userCode, long sessionCode, byte layoutType) {
		TPacket pkt = TPacket.CreateNewPacket((byte) 7);
		pkt.write((byte) -94);
		pkt.write((int) userCode);
		pkt.write((int) sessionCode);
		pkt.write(layoutType);
		pkt.MakePacketLength();
		Send(pkt);
	}

	public void sendMediaControlSubCAMVideoSendOptionChangeRequest(long requestKey) {
		TPacket pkt = TPacket.CreateNewPacket((byte) 7);
		pkt.write((byte) 14);
		pkt.write((int)mSessionInfo.myCode());
		if (requestKey == 0)
			pkt.write((int)mSessionInfo.myCode());
		else
			pkt.write((int)requestKey);
		TConfig config = TConfig.getInstance();
		byte sendParameter = (byte)(config.videoSendOption() ? 1 : 0);
		pkt.write(sendParameter);
		TLog.i("Main", "Main::sendMediaControlSubCAMVideoSendOptionChangeRequest() " + config.videoSendOption());
		pkt.MakePacketLength();
		Send(pkt);
	}

	public void sendMediaControlSubCAMChangePos(long startPos, long endPos) {
		TPacket pkt = TPacket.CreateNewPacket((byte) 7);
		pkt.write((byte) 9);
		pkt.write((int)mSessionInfo.userCode);
		pkt.write((int)startPos);
		pkt.write((int)endPos);
		pkt.MakePacketLength();
		Send(pkt);
		TLog.d("Main", "SEND TCmdMediaControlSubCAMChangePos " + Integer.toHexString((int)startPos) + " -> " + Integer.toHexString((int)endPos));
	}

	public void sendMediaControlSubSetConferenceMode(byte conferenceMode) {
		TPacket pkt = TPacket.CreateNewPacket((byte) 7);
		pkt.write((byte) -93); // 0xa3
		pkt.write((int)mSessionInfo.sessionCode);
		pkt.write((int)mSessionInfo.userCode);
		pkt.write((byte)conferenceMode);
		pkt.MakePacketLength();
		Send(pkt);
		TLog.d("Main", "SEND TCmdMediaControlSubSetConferenceMode ");
	}

	public void sendMediaControlSubVideoKeyFrameRequest() {
		TPacket pkt = TPacket.CreateNewPacket((byte) 7);
		pkt.write((byte) -95);
		pkt.write((int)mSessionInfo.sessionCode);
		pkt.write((int)mSessionInfo.userCode);
		pkt.MakePacketLength();
		Send(pkt);
		TLog.d("Main", "SEND TCmdMediaControlSubVideoKeyFrameRequest ");
	}

	public void sendMediaControlSubSetMaxMVASVideoCount(int videoNumDoc, int videoNumVideo, int videoQuality) {
		TPacket pkt = TPacket.CreateNewPacket((byte) 7);
		pkt.write((byte) -92); //0xa4
		pkt.write((int)mSessionInfo.sessionCode);
		pkt.write((int)mSessionInfo.userCode);
		pkt.write((byte)mSessionInfo.videoLayout);
		pkt.write((byte)videoNumDoc);
		pkt.write((byte)videoNumVideo);
		pkt.write((byte)videoQuality);
		pkt.MakePacketLength();
		Send(pkt);
		TLog.d("Main", "SEND TCmdMediaControlSubSetMaxMVASVideoCount userCode: " + mSessionInfo.userCode + " myCode: " + mSessionInfo.myCode());
		TLog.d("Main", "SEND TCmdMediaControlSubSetMaxMVASVideoCount videoLayout: " + mSessionInfo.videoLayout
				+ " maxVideoNumDoc: " + (byte)videoNumDoc
				+ " maxVideoNumVideo: " + (byte)videoNumVideo
				+ " videoQuality: " + (byte)videoQuality);
	}

	private void sendMessageSubContentsInitRequest() {
		long supremacyUserCode = mSessionInfo.supremacyUserKey();
		TPacket pkt = TPacket.CreateNewPacket((byte) 6);
		pkt.write((byte) 8);
		pkt.write((int)supremacyUserCode);
		pkt.write((int) mSessionInfo.myCode());
		pkt.MakePacketLength();
		Send(pkt);
	}

	public void sendMessageSubContentsOpen(long targetUserCode, long myCode, long key, byte category)
	{
		TPacket pkt = TPacket.CreateNewPacket((byte) 6);
		pkt.write((byte) 9);
		pkt.write((int)targetUserCode);
		pkt.write((int) mSessionInfo.myCode());
		pkt.write((int)myCode);
		pkt.write((int)key);
		pkt.write(category);
		pkt.write(0); // reserved
		pkt.MakePacketLength();
		Send(pkt);
		TLog.d("Main", "SEND TCmdMessageSubContentsOpen [" + category + " / " + myCode + " / " + key + "]");
	}

	public void sendMessageSubInitEnvFromSupremacy(long targetUserCode) {
		TPacket pkt = TPacket.CreateNewPacket((byte) 6);
		pkt.write((byte) 15);
		pkt.write((int)targetUserCode);
		pkt.write((int) mSessionInfo.userCode);

		long result = 0;
		// Bits 0 to 2 carry always-on-top, full screen and view name; the word is written with
		// writeReverse, unlike the other int fields.
		result = BitsByDWORD.Set(result, 0, 1, ((mSessionInfo.alwaysOnTop) ? 1 : 0));
		result = BitsByDWORD.Set(result, 1, 1, ((mSessionInfo.isFullScreen) ? 1 : 0));
		result = BitsByDWORD.Set(result, 2, 1, ((mSessionInfo.viewName) ? 1 : 0));
		pkt.write((byte)1);
		pkt.writeReverse((int) result);
		pkt.write((short)mSessionInfo.view1FitMode);
		pkt.write((int)mSessionInfo.fileSender);
		
		TLog.d("Main", "SEND TCmdMessageSubInitEnvFromSupremacy " + mSessionInfo.view1FitMode);
		pkt.MakePacketLength();
		Send(pkt);
	}

	public void sendMessageSubInitEnvFromPrivate(long targetUserCode) {
		TPacket pkt = TPacket.CreateNewPacket((byte) 6);
		pkt.write((byte) 16);
		pkt.write((int)targetUserCode);
		pkt.write((int) mSessionInfo.userCode);

		PrivateEnv_Ver1 env = new PrivateEnv_Ver1();
		env.environment = 0;
		// cam controllable: bit 0
		env.environment = BitsByDWORD.Set(env.environment, 0, 1, (mSessionInfo.myInfo.camControllable() ? 1 : 0));
		// enable draw: bit 2
		env.environment = BitsByDWORD.Set(env.environment, 2, 1, (mSessionInfo.myInfo.enableDraw() ? 1 : 0));
		// hand: bit 3
		env.environment = BitsByDWORD.Set(env.environment, 3, 1, (mSessionInfo.myInfo.isHand() ? 1 : 0));
		// mic mute: bits 4-5
		env.environment = BitsByDWORD.Set(env.environment, 4, 2, mSessionInfo.myInfo.getMicMuteRaw());
		// bit 6 cleared
		env.environment = BitsByDWORD.Set(env.environment, 6, 1, 0L);

		TLog.d("Main", "SEND TCmdMessageSubInitEnvFromPrivate micMuteRaw : " + mSessionInfo.myInfo.getMicMuteRaw() + " " + Integer.toHexString((int) env.environment));
		pkt.write((byte)1);
		pkt.writeReverse((int) env.environment);
		pkt.MakePacketLength();
		Send(pkt);
	}

	public void sendMessageSubFileSend(byte type, long userCode) {
		TPacket pkt = TPacket.CreateNewPacket((byte) 6);
		pkt.write((byte) 32);
		// Zero here marks the message as a request.
		pkt.write(0); // REQUEST
		pkt.write((int)mSessionInfo.userCode);
		pkt.write(type);
		pkt.write((int)userCode);
		pkt.MakePacketLength();
		Send(pkt);
	}
}
