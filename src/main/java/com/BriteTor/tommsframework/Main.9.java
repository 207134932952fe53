package com.BriteTor.tommsframework;
import android.content.Context;
import android.os.AsyncTask;
import com.BriteTor.tommsframework.contentshare.ContentInfo;
import com.BriteTor.tommsframework.contentshare.ContentManager;
import com.BriteTor.tommsframework.contentshare.draw.TFDraw;
import com.BriteTor.tommsframework.contentshare.poll.TFXPollData;
import com.BriteTor.tommsframework.crypt.SessionCrypt;
import com.BriteTor.tommsframework.crypt.rsa.RSACrypto;
import com.BriteTor.tommsframework.crypt.seed.SeedxCrypt;
import com.BriteTor.tommsframework.util.ByteBuffer;
import com.BriteTor.tommsframework.util.SystemInfo;
import java.util.HashMap;

public class Main {
	private int connectStatus_ = 0;

	private Context appContext_ = null;

	// 통신 프로토콜 관련 암호화

	// DTS 서버와 통신하는 Seed 암호화 모듈 
	private SeedxCrypt mDTSCryptor = null;

	// 자료 공유 서버와 통신하는 Seed 암호 모듈
	private SeedxCrypt mCSSCryptor = null;

	////////////////// 통신 소켓 관련

	// 자료 공유 서버 연결 및 초기화 완료 플래그
	private boolean isCSSConnectComplete_ = false;

	// 자료 공유 서버 버전 불일치 플래그
	private boolean isServerVersionCheckFault_ = false;

	////////////////// 연결 요청 관련 

	public SessionInfo mSessionInfo = new SessionInfo();			// 연결 정보 

	public ContentManager mContentManager = null;

	private AudioController.GainControlImplementor audioInputController_ = null;
	private AudioController.GainControlImplementor audioOutputController_ = null;

	public void sendMessageSubShowUserStatus(long receiverID_, byte status_, String textMessage) {
		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 31);
		packet.write((int) (receiverID_));					// dwReceiverCode
		packet.write((int) (mSessionInfo.userCode));		// dwSenderCode
		packet.write((byte) (status_));

		SessionCrypt.writeEncStringW(textMessage, packet, mDTSCryptor);

		packet.MakePacketLength();
		Send(packet);
	}

	public void sendMessageSubNetStatusData(long receiverID, byte[] netStatus, int nDataLen, int routingHop) {
		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 38);
		packet.write((int) (receiverID));					// dwReceiverCode
		packet.write((int) (mSessionInfo.userCode));		// dwSenderCode
		// The length and routing hop are cast to short, so values above 32767 do not fit
		// unchanged.
		packet.write(netStatus, (short) nDataLen, (short) routingHop);			// 넷 스테이터스 정보
		packet.MakePacketLength();
		Send(packet);
	}

	////////////////// 연결 정보 요청 수신

	// 자신의 로컬 IP 정보 응답
	private void sendResponseUserIP(long receiverID_)
	{
		ByteBuffer buffer = new ByteBuffer(512);
		SessionCrypt.writeEncStringW(mSessionInfo.localIP, buffer, true, mDTSCryptor);
		sendMessageSubShowUserInfo(receiverID_, (byte) 15, buffer);
	}

	// CPU / 메모리 사용량 응답
	private void sendResponseResourceInfo(long receiverID_)
	{
		// 리소스 조회가 약간 오래 걸리기 때문에 thread 처리
		AsyncTask<Long, Void, Void> recvTask = new AsyncTask<Long, Void, Void>() {
			protected Void doInBackground(Long... params)
			{
				long receiverID_ = params[0];
				ByteBuffer buffer = new ByteBuffer(10);
				buffer.Write((byte) SystemInfo.cpuUsage());
				buffer.Write((byte) SystemInfo.usedMemory(appContext_, true));

				sendMessageSubShowUserInfo(receiverID_, (byte) 16, buffer);
				return null;
			}
		};

		// The null vararg makes params hold two elements; only params[0] is read.
		recvTask.execute(receiverID_, null);
	}

	private void sendResponseAudioVolume(long receiverID_)
	{
		ByteBuffer buffer = new ByteBuffer(512);
		float inGain = 0, outGain = 0;
		if (audioInputController_ != null)
			inGain = audioInputController_.gain();
		if (audioOutputController_ != null)
			outGain = audioOutputController_.gain();

		// Gains are scaled to whole percent and truncated, so 0.755 becomes 75.
		buffer.Write((int) (inGain * 100));			// 0 ~ 100%
		buffer.Write((int) (outGain * 100));			// 0 ~ 100%

		sendMessageSubShowUserInfo(receiverID_, (byte) 8, buffer);
	}

	public void sendMessageSubShowUserInfo(long receiverID_, byte eInfoCode, ByteBuffer buffer)
	{
		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 30);
		packet.write((int) (receiverID_));					// dwReceiverCode
		packet.write((int) (mSessionInfo.userCode));		// dwSenderCode
		packet.write(eInfoCode);
		// Only the bytes written so far are sent, not the buffer's full capacity, and the length
		// is cast to short.
		packet.write(buffer.GetData(), (short) buffer.getCurrentWriteIndex());
		packet.MakePacketLength();
		Send(packet);
	}

	public void sendMessageSubContentsPollData(long contentID, byte pageNo, boolean abTestSubmission, TFXPollData pollData)
	{
		byte[] pollData_ = pollData.answers();

		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 10);
		packet.write((int) (contentID));					// dwContentID
		packet.write((int) (mSessionInfo.userCode));		// dwSenderCode
		packet.write((byte) (pageNo));						// PageNo
		packet.write((byte) (abTestSubmission ? 1 : 0));
		packet.write((int) pollData.elapseTime());
		packet.write(pollData_, (short) pollData_.length);
		packet.writeW(pollData.userID());
		packet.MakePacketLength();
		Send(packet);
	}

	public void sendMessageSubContentPollControl(long contentID, byte pageNo, byte ctlMode, boolean xpollMode)
	{
		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 11);		// dwCmd
		packet.write((int) (contentID));					// dwContentID
		packet.write((int) (mSessionInfo.userCode));		// dwSenderCode
		packet.write((byte) (pageNo));						// PageNo
		packet.write((byte) (ctlMode));
		packet.write((byte) (xpollMode ? 1 : 0));			// CXPoll Mode
		packet.MakePacketLength();
		Send(packet);
	}

	public void sendMessageSubSetUserMicMute(long sessionID_, long targetID_, int bIsMute) {
		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 29);
		packet.write((int) (sessionID_));					// dwSessionCode
		packet.write((int) (mSessionInfo.userCode));		// dwSenderCode
		packet.write((int) (targetID_));					// dwReceiverCode
		packet.write((byte) (bIsMute));					// fSetMicMute
		packet.MakePacketLength();
		Send(packet);

		TLog.d("Main", "SEND sendMessageSubSetUserMicMute : " + Long.toHexString(targetID_) + " [" + bIsMute + "]");
	}

	public void sendMessageSubUserChat(String strMessage_, long targetID_)
	{
		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 2);				// dwCmd
		packet.write((int) (targetID_));					// dwReceiverCode
		packet.write((int) (mSessionInfo.userCode));		// dwSenderCode
		SessionCrypt.writeEncStringW(strMessage_, packet, mDTSCryptor);	// strMsg
		packet.MakePacketLength();
		Send(packet);

		TLog.d("Main", "SEND TCmdMessageSubUserChat : " + Long.toHexString(mSessionInfo.userCode) + " -> " + Long.toHexString(targetID_) + " [" + strMessage_ + "]");
	}
	////////////////// Drawing
	public void sendMessageSubContentsDrawDataToDTS(long contentId, byte pageNo, long currentRecipientCode, long drawUserCode, TFDraw drawdata) {
		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 6);
		packet.write((int) (contentId));							// 콘텐츠 ID
		// A receiver code of 0 broadcasts the drawing to everyone.
		packet.write((int) (0));		    						// 리시버 코드(그리기는 리시버가 없는 브로드캐스팅)
		packet.write((int) (currentRecipientCode));					// 발신 코드
		packet.write((int) (drawUserCode));							// 사용자 코드
		packet.write((byte) (pageNo));								// 페이지 코드
		// With no drawing data, a short zero is written in place of the data block.
		if (drawdata == null) {
			packet.write((short) 0);
		}
		else {
			ByteBuffer buffer;
			buffer = drawdata.makeData();
			packet.write(buffer.GetData(), (short) buffer.getCurrentWriteIndex());	// 그리기 데이터
		}
		packet.MakePacketLength();
		Send(packet);
	}

	public void sendMessageSubContentsDrawClearToDTS(long contentId, byte pageNo)
	{
		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 7);
		packet.write((int) (contentId));					// 콘텐츠 ID
		packet.write((int) (mSessionInfo.userCode));		// 전송자 코드
		packet.write((byte) (pageNo));						// 페이지 코드
		packet.MakePacketLength();
		Send(packet);
	}

	/////////////////// 발표권 설정
	public void sendMessageSubCallPermission(long senderCode_, byte ePermission) {
		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 17);
		packet.write((int) (senderCode_));				// dwReceiverCode
		packet.write((int) (mSessionInfo.userCode));		// dwSenderCode
		packet.write(ePermission);				// Permission value 
		packet.MakePacketLength();
		Send(packet);
		TLog.d("Main", "SEND TCmdMessageSubCallPermission : " + Long.toHexString(mSessionInfo.userCode) + " -> " + Long.toHexString(senderCode_) + " [" + ePermission + "]");
	}

	public void sendMessageSubSetDrawEnable(long contentID, long myUserID, boolean saveAllowUserList)
	{
		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 24);
		packet.write((int) (contentID));					// dwContentID
		packet.write((int) (mSessionInfo.userCode));		// dwSenderCode
		packet.write((int) (myUserID));						// dwMyUserID
		packet.write((byte) (saveAllowUserList ? 1 : 0));	// fSaveAllowUserList
		packet.MakePacketLength();
		Send(packet);
	}

	////////////////////// 컨텐츠 닫기
	public void sendMessageSubContentsClose(int contentNo)
	{
		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 5);
		packet.write((int) (0));							// dwReceiverCode
		packet.write((int) (mSessionInfo.userCode));		// dwSenderCode
		// The content number is cast to byte, so only its low 8 bits are sent.
		packet.write((byte) ((byte) contentNo));			// 콘텐츠 번호
		packet.MakePacketLength();
		Send(packet);
	}

	/////////////////////// Rotation Notify
	private void sendMessageSubContentsRotateAllNotifyRequest(long contentID, byte screenType, long myUserID) {
		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 53);
		packet.write((int) (0));							// dwReceiverCode
		// Unlike other message packets, the sender code here is 0 and the request goes through
		// sendToDTS instead of Send.
		packet.write((int) (0));							// dwSenderCode
		packet.write((int) (myUserID));						// myUserID
		packet.write((int) (contentID));					// Content ID
		packet.write(screenType);

		packet.MakePacketLength();
		sendToDTS(packet);
		TLog.d("Main", "SEND TCmdMessageSubContentsRotateAllNotifyRequest");
	}

	////////////////////////// 컨텐츠 리스트 업데이트
	public void sendMessageSubContentListUpdate(long contentID, byte flag_, byte newGroupNo, byte bRegist, String title) {
		TLog.d("Main", "Main::sendMessageSubContentListUpdate()");
		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 41);
		// Receiver and sender codes are written as 0 for this list update.
		packet.write(0);
		packet.write(0);
		packet.write((int) (mSessionInfo.CSSServerSocketKey));	// dwsocketKey
		packet.write((int) (mContentManager.getUniqueNumber()));		// dwuniqueNumber
		packet.write((int) (contentID));
		packet.write(flag_);
		packet.write(newGroupNo);
		packet.write(bRegist);
		// The title is encrypted with the CSS cryptor, not the DTS one.
		SessionCrypt.writeEncStringW(title, packet, mCSSCryptor);
		packet.MakePacketLength();

		Send(packet);
	}

	// 네트워크 상태 전송
	public void sendSystemSubNetStatus(byte status_)
	{
		TPacket packet = TPacket.CreateNewPacket((byte) 15);
		packet.write((byte) 1);
		packet.write(status_);
		packet.MakePacketLength();
		Send(packet);
		TLog.d("Main", "SEND TCmdSystemSubNetStatus : " + status_);
	}

	////////////////////// 카메라 위치 변경
	public void sendMediaControlSubCAMChangePosByIndex(long contentID, int index_)
	{
		TPacket packet = TPacket.CreateNewPacket((byte) 7);
		packet.write((byte) 10);
		packet.write((int) (mSessionInfo.userCode));		// dwSenderCode
		packet.write((int) (contentID));					// dwContentID
		packet.write(index_);								// Index
		packet.MakePacketLength();
		Send(packet);
		TLog.d("Main", "SEND TCmdMediaControlSubCAMChangePosByIndex : " + index_);
	}

	////////////////////// AudioOnly
	public void sendControlSubSetAudioOnly(boolean bEnable) {
		TPacket packet = TPacket.CreateNewPacket((byte) 5);
		packet.write((byte) 1);					//CMD
		packet.write((int) (mSessionInfo.sessionCode));			//dwSessionCode
		packet.write((int) (mSessionInfo.userCode));				//dwSenderCode
		packet.write((byte) (bEnable ? 1 : 0));						//bEnable
		packet.MakePacketLength();

		Send(packet);
		TLog.d("Main", "SEND TCmdControlSubSetAudioOnly " + ((bEnable) ? "AudioOnly On" : "AudioOnly Off") );
	}

	//////////////////////// 마이크 뮤트 
	public void sendControlSubSetMicMuteAll(boolean bEnable) {
		TPacket packet = TPacket.CreateNewPacket((byte) 5);
		packet.write((byte) 6);				//CMD
		packet.write((int) (mSessionInfo.sessionCode));			//dwSessionCode
		packet.write((int) (mSessionInfo.userCode));				//dwSenderCode
		packet.write((byte) (bEnable ? 1 : 0));						//bEnable

		packet.MakePacketLength();

		Send(packet);
		TLog.d("Main", "SEND TCmdControlSubSetMicMuteAll " + ((bEnable) ? "MicMuteAll On" : "MicMuteAll Off") );
	}

	///////////// 화상회의영상 PosChange 
	public void sendControlSubSetMVASPosChange(boolean bEnable)
	{
		TPacket packet = TPacket.CreateNewPacket((byte) 5);
		packet.write((byte) 8);			//CMD
		packet.write((int) (mSessionInfo.sessionCode));			//dwSessionCode
		packet.write((int) (mSessionInfo.userCode));				//dwSenderCode
		packet.write((byte) (bEnable ? 1 : 0));						//bEnable
		packet.MakePacketLength();

		Send(packet);
		TLog.d("Main", "SEND TCmdControlSubSetMVASPosChange " + ((bEnable) ? "VAS enable" : "VAS disable") );
	}

	/////////////////// 세션 정지
	public void sendControlSubSessionClose() {
		TPacket packet = TPacket.CreateNewPacket((byte) 5);
		packet.write((byte) 7);				//CMD
		packet.write((int) (mSessionInfo.sessionCode));			//dwSessionCode
		packet.write((int) (mSessionInfo.userCode));				//dwSenderCode
		// This byte is sent only to fill the field and always holds 1.
		packet.write((byte) (1));										//dummy

		packet.MakePacketLength();

		Send(packet);
		TLog.d("Main", "SEND TF_SESSION_CLOSE");
	}

	////////////////// 혼잡제어
	public void sendFastControlSubClientRequestDnUserVideoDrop(long receiverID_) {
		TPacket packet = TPacket.CreateNewPacket((byte) 24);
		packet.write((byte) 4);	//CMD
		packet.write((int) (mSessionInfo.userCode));
		packet.write((int) (receiverID_));
		packet.MakePacketLength();

		Send(packet);
		TLog.d("Main", "SEND TCmdFastControlSubClientRequestDnUserVideoDrop " + receiverID_);
	}

	/////////////// 비디오 데이터 전송 설정
	public void sendFastControlSubSetVideoDataSend(int bEnable) {
		TPacket packet = TPacket.CreateNewPacket((byte) 24);
		packet.write((byte) 6);	//CMD
		packet.write((int) (mSessionInfo.userCode));
		packet.write(bEnable);			//bEnable
		packet.MakePacketLength();

		Send(packet);
		TLog.d("Main", "SEND TCmdFastControlSubSetVideoDataSend " + bEnable);
	}

	///////////////////////////// Break Out 전용

	////////////////////////////// 나의 이름을 같이 보낸다 
	public void sendBreakoutSubMessage2(String text)
	{
		TPacket packet = TPacket.CreateNewPacket((byte) 40);
		packet.write((byte) 15);
		packet.write(0);
		packet.write((int) (mSessionInfo.userCode));		//SUserServerInfo.dwCode
		// Sender name and text both use the CSS cryptor, so this requires the CSS key exchange to
		// have completed first.
		SessionCrypt.writeEncStringW(mSessionInfo.myName(), packet, mCSSCryptor);
		SessionCrypt.writeEncStringW(text, packet, mCSSCryptor);
		packet.MakePacketLength();
		Send(packet);
		TLog.d("Main", "SEND TCmdBreakoutSubMessage2");
	}

	public void sendMessageSubExamStart()
	{
		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 59);					// dwCmd
		packet.write((int) (0));							// dwReceiverCode
		packet.write((int) (mSessionInfo.userCode));		// dwSenderCode
		packet.MakePacketLength();
		Send(packet);
		TLog.d("Main", "SEND TCmdMessageSubExamStart");
	}

	////////////////////////// 이하는 통신 중 수신된 패킷을 처리하기 위한 함수들 
	private void procInitCSS(TPacket pack) throws Exception {
		byte cSubCmd = pack.readByte();
		if (cSubCmd == 7) {
			procInitCSSSubSessionKeyResponse(pack);
		}
		else if (cSubCmd == 5) {
			procInitCSSSubConnectSuccess(pack);
		}
		else if (cSubCmd == 3) {
			procInitCSSSubResponseInfo(pack);
		}
		else if (cSubCmd == 9) {
			procInitCSSSubSessionCheckResult(pack);
		}
	}

	private void procInitCSSSubResponseInfo(TPacket pack) throws Exception {
		long dwVersion = pack.readDWORD();
		long dwKeyCode = pack.readDWORD();
		// Any CSS server version other than 65537 sets the version fault flag, posts message 53
		// and stops the handshake, so the socket key is not stored and no init request follows.
		if (dwVersion != 65537L) {
			isServerVersionCheckFault_ = true;
			TLog.e("Main", "Main::procInitCSSSubResponseInfo() dwVersion != CSS_SERVER_VERSION");
			postMessage(53, null);
			return;
		}
		mSessionInfo.CSSServerSocketKey = dwKeyCode;

		// Breakout sessions first request a session key, and client init follows in
		// procInitCSSSubSessionKeyResponse; otherwise client init is sent at once.
		if (mSessionInfo.enableBreakout)
			sendInitCSSSubSessionKeyRequest();
		else
			sendInitCSSSubClientInit();
	}

	private void procInitCSSSubConnectSuccess(TPacket pack) throws Exception {
		long dwUserCode = pack.readDWORD();
		// This byte is read and discarded only to reach the optional reporter flag that may follow
		// it.
		pack.readByte();
		// The reporter flag is optional; when it is absent isCSSReporter keeps its earlier value.
		if (pack.GetLeftReadableBufferLength() > 0) {
			byte value = pack.readByte();	// 발표자 여부 
			mSessionInfo.isCSSReporter = value != 0;
			TLog.d("Main", "CSS Reporter : " + ((mSessionInfo.isCSSReporter) ? "YES" : "NO"));
		}
		TLog.d("Main", "procInitCSSSubConnectSuccess() user code for CSS: " + dwUserCode);

		mSessionInfo.userCode4CSS = dwUserCode;

		// 세션 확인 요청
		sendInitCSSSubSessionCheck();
	}

	// 브레이크아웃 - 초기 연결에 필요한 키 수신 
	private void procInitCSSSubSessionKeyResponse(TPacket pack) throws Exception {
		// A zero key length is treated as a malformed packet and aborts handling by throwing,
		// before any buffer is allocated.
		int nKeyLen = pack.readWORD();
		if (nKeyLen == 0) {
			throw (new Exception("Packet read fail."));
		}
		byte[] cKeyBuffer = new byte[nKeyLen];
		boolean ret = pack.Read(cKeyBuffer, nKeyLen);
		if (!ret) {
			throw (new Exception("Packet read fail."));
		}

		TLog.d("Main", "RECV TCmdInitCSSSubSessionKeyResponse");

		byte[] decOut;

		// The received key bytes are reversed in place before RSA decoding; decoding them in
		// received order would give a different result, so this step must stay before decoding.
		RSACrypto.reverseMemory(cKeyBuffer);
		RSACrypto rsa_ = RSACrypto.getInstance();
		decOut = rsa_.decoding(cKeyBuffer);

		// The CSS Seed cryptor is created only here, from the RSA-decoded key, so strings written
		// or read with mCSSCryptor depend on this response having arrived first.
		mCSSCryptor = new SeedxCrypt();
		mCSSCryptor.seedxInit(decOut);

		// Client init is sent only after the CSS cryptor exists; in breakout mode this response,
		// not procInitCSSSubResponseInfo, triggers client init.
		sendInitCSSSubClientInit();
	}

	// 세션 확인 결과 수신
	private void procInitCSSSubSessionCheckResult(TPacket pack) throws Exception {
		final boolean ret = pack.readBOOL();
		// A false result leaves isCSSConnectComplete_ and connectStatus_ unchanged and sends no
		// content requests.
		if (ret) {
			isCSSConnectComplete_ = true;
			connectStatus_ = 5;

			HashMap<String, Object> rt_ = new HashMap<String, Object>();
			rt_.put("show", false);

			postMessage(51, rt_);

			// The content list and content init are requested only after the session check
			// succeeds.
			sendContentListSubListRequest();					// 콘텐츠 리스트 요청 
			sendMessageSubContentsInitRequest();	// 콘텐츠 초기화 요청
		}
	}

	//////////////////// Content List 요청에 대한 응답 정보를 처리 
	private void procContentList(TPacket pack) throws Exception {
		byte cSubCmd = pack.readByte();
		switch (cSubCmd) {
		case 2:
			procContentListSubContentItem(pack);
			break;
		case 4:
			procContentListSubFileItem(pack);
			break;
		case 5:
			procContentListSubAdd(pack);
			break;
		case 6:
			procContentListSubUpdate(pack);
			break;
		case 7:
			procContentListSubFileUpdate(pack);
			break;
		case 8:
			this.procContentListSubAddOnFly(pack);
			break;
		default:
			break;
		}
	}

	// 콘텐츠 리스트 항목 수신
	private void procContentListSubContentItem(TPacket pack) throws Exception {
		long itemCount = pack.readDWORD();
		if (itemCount == 0) {
			TLog.d("Main", "RECV ContentItem item count == 0");
			return;
		}
		// Four bytes are skipped unread between the item count and the content ID.
		pack.skipRead(4);
		long content_id = pack.readDWORD();
		byte content_type = pack.readByte();
		long content_size = pack.readDWORD();
		byte isVisible = pack.readByte();
		byte isDrawable = pack.readByte();
		String content_name = SessionCrypt.readEncStringW(pack, mCSSCryptor);
		byte rotated = pack.readByte();// rotated status 
		byte group = 0;
		// The group byte is read only when at least 5 bytes remain; values outside 0 to 10 fall
		// back to group 0.
		if (pack.GetLeftReadableBufferLength() >= 5) {
			group = pack.readByte();
			if (group < 0 || group > 10) {
				group = 0;
			}
		}
		TLog.d("Main", "RECV ContentItem group : " + group + ", content ID : " + content_id + ", " + content_name + " rotated = " + rotated);

		ContentInfo info;
		info = new ContentInfo(content_id, content_name, content_type, content_size, (isVisible != 0), (isDrawable != 0), rotated, group);

		ContentManager cm = getContentManager();
		cm.addContentToNonFileListContentArray(info);

		// 모든 콘텐츠 항목을 받으면 파일 리스트 수신을 시작한다
		long currentNumber = cm.numberOfNonFileListContent();
		// File list reception starts once the stored non-file-list count equals the item count
		// announced in this packet, so every item packet must carry the same total.
		if (itemCount == currentNumber) {
			cm.startContentFileListRecv();
		}
	}

	private void procContentListSubFileItem(TPacket pack) throws Exception {
		long itemCount = pack.readDWORD();
		if (itemCount == 0) return;
		pack.skipRead(4);
		long content_id = pack.readDWORD();
		long file_id = pack.readDWORD();
		pack.skipRead(4);
		byte isMain = pack.readByte();
		pack.skipRead(4);
		String file_name = SessionCrypt.readEncStringW(pack, mCSSCryptor);
		String file_dir = SessionCrypt.readEncStringW(pack, mCSSCryptor);

		// A packet that ends before the CRC field still adds the file, with crc left at 0.
		int crc = 0;
		try {
			crc = (int) pack.readDWORD();
		}
		catch (Exception ex) {	// crc 필드가 없으면 0
			TLog.d("Main", "RECV TCmdContentListSubFileItem crc field read fail.");
		}

		TLog.d("Main", "RECV FileItem " + content_id + " " + file_id + " " + file_name);
		// Only an isMain value of exactly 1 marks the file as main; any other nonzero value counts
		// as false.
		getContentManager().addContentFileToCurrentFileListRecvContentByContentID(content_id, file_id, file_name, file_dir, (isMain == 1 ? true : false), crc);
	}

	private void procContentListSubAdd(TPacket pack) throws Exception {
		pack.skipRead(4);
		pack.skipRead(4);
		long content_id = pack.readDWORD();
		byte content_type = pack.readByte();
		long content_size = pack.readDWORD();
		byte isVisible = pack.readByte();
		byte isDrawable = pack.readByte();
		String content_name = SessionCrypt.readEncStringW(pack, mCSSCryptor);

		byte group = 0;
		// Group is optional and is read only when at least 5 bytes remain, with out-of-range
		// values clamped to 0.
		if (pack.GetLeftReadableBufferLength() >= 5) {
			group = pack.readByte();
			if (group < 0 || group > 10) {
				group = 0;
			}
		}

		TLog.d("Main", "RECV Content Add " + content_id + " " + content_name);

		ContentManager mgr = getContentManager();
		ContentInfo contentInfo = mgr.getContentByID(content_id);
		// An ID that already exists is ignored, so a repeated add does not start a second file
		// list reception.
		if (contentInfo != null) {
			// 중복 등록된 컨텐츠 방지
			return;
		}

		ContentInfo info;
		// Newly added content always starts with rotation 0.
		info = new ContentInfo(content_id, content_name, content_type, content_size, (isVisible != 0), (isDrawable != 0), (byte) 0, group);

		mgr.addContentToNonFileListContentArray(info);
		// Unlike the initial list, an add starts file list reception at once for the single new
		// item.
		mgr.startContentFileListRecv();
	}

	private void procContentListSubUpdate(TPacket pack) throws Exception {
		pack.skipRead(4);
		pack.skipRead(4);
		long content_id = pack.readDWORD();
		byte contentType = pack.readByte();
		byte groupNo = pack.readByte();
		byte bRegist = pack.readByte();		// 리스트 등록/삭제 유무
		String content_name = SessionCrypt.readEncStringW(pack, mCSSCryptor);

		TLog.d("Main", "RECV Content Update " + content_id + " " + content_name);
		ContentManager cm = getContentManager();
		cm.procContentListSubUpdate(content_id, contentType, groupNo, bRegist, content_name);
	}
}
