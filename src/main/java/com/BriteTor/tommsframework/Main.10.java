package com.BriteTor.tommsframework;

import com.BriteTor.tommsframework.MediaCodec.EncodingInfo;
import com.BriteTor.tommsframework.contentshare.draw.TFDraw;
import com.BriteTor.tommsframework.contentshare.poll.TFXPollData;
import com.BriteTor.tommsframework.crypt.SessionCrypt;
import com.BriteTor.tommsframework.crypt.rsa.RSACrypto;
import com.BriteTor.tommsframework.crypt.seed.SeedxCrypt;
import com.BriteTor.tommsframework.socket.TSocket;
import com.BriteTor.tommsframework.util.ByteBuffer;
import com.BriteTor.tommsframework.util.SYSTEMTIME;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class Main {
	private LauncherParameter launcherParam_ = null;
	public SessionInfo mSessionInfo = new SessionInfo();
	private SeedxCrypt mCSSCryptor = null;

	/**
	 * Slot 1 holds the CSS connection, as checked before client init.
	 */
	private TSocket[] socket_ = new TSocket[3];

	/**
	 * Received packets are buffered up to 300. A producer using put blocks when the queue is full,
	 * while offer fails instead.
	 */
	public BlockingQueue<byte[]> m_QueueRecv = new ArrayBlockingQueue<byte[]>(300);

	private TFXSessionCtrlDelegate delegate_ = null;

	public static class PrivateEnv_Ver1 {
		public long environment;
	}
	public class SupremacyEnv_Ver1 {
		public long environment;
		public long fileSender;
		public short viewMode;
	}

	private void procContentListSubFileUpdate(TPacket packet) throws Exception
	{
		// The two skipped 4-byte fields come before the content code; the reads must stay in this
		// order because each read advances the packet position.
		packet.skipRead(4);
		packet.skipRead(4);
		long contentCode = packet.readDWORD();
		long fileCode = packet.readDWORD();
		byte progress = packet.readByte();
		// The file name is encrypted with the CSS session cryptor, so this only decodes correctly
		// once mCSSCryptor has been set up for the CSS connection.
		String fileName = SessionCrypt.readEncStringW(packet, mCSSCryptor);

		TLog.d("Main", "RECV Content File Update " + contentCode + " " + fileCode + " " + fileName);
		getContentManager().procContentListSubFileUpdate(contentCode, fileCode, progress, fileName);
	}

	private void procContentListSubAddOnFly(TPacket packet) throws Exception
	{
		TLog.d("Main", "RECV TCmdContentListSubAddOnFly and SEND TCmdMessageSubCSSAddList");

		TPacket sendPacket;
		sendPacket = TPacket.CreateNewPacket((byte) 6);
		sendPacket.write((byte) 40);
		// Relays the received body unchanged after its first 5 bytes as a sub-command 40 message;
		// 5 is taken to be the header plus the sub-protocol byte already consumed by the caller.
		sendPacket.write(packet.GetBuffer(), (short)5, (short)(packet.GetPacketLength() - 5));
		sendPacket.MakePacketLength();
		Send(sendPacket);
	}

	private void procContentControl(TPacket packet) throws Exception
	{
		byte subProtocol = packet.readByte();

		// Sub-protocols not listed here are logged and otherwise ignored; the rest of the packet
		// is left unread.
		switch (subProtocol) {
			case 4:
				procContentControlSubUploadResult(packet); 
				break;
			case 8: 
				procContentControlSubFileUploadResult(packet); 
				break;
			case 10: 
				procContentControlSubFileDownloadResult(packet); 
				break;
			case 12: 
				procContentControlSubFileData(packet); 
				break;
			case 16:
				procContentControlSubCSSReporterNotify(packet);
                break;
            default:
                TLog.d("Main", "procContentControl unknown mode : " + subProtocol);
		}
	}

	private void procContentControlSubUploadResult(TPacket packet) throws Exception {
		long userCode = packet.readDWORD();
		packet.skipRead(4);
		long contentCode = packet.readDWORD();
		long result = packet.readDWORD();

		TLog.d("Main", "RECV procContentControlSubUploadResult " + result + " " + contentCode);

		// Results addressed to another user are read fully and then ignored, so that the packet
		// position stays consistent before returning.
		if (userCode != mSessionInfo.userCode4CSS)
			return;

		getContentUploadManager().procContentControlSubUploadResult(result, contentCode);

	}

	private void procContentControlSubFileUploadResult(TPacket packet) throws Exception {
		long userCode = packet.readDWORD();
		long contentCode = packet.readDWORD();
		long fileCode = packet.readDWORD();
		long result = packet.readDWORD();

		TLog.d("Main", "RECV TCCS_FILE_UPLOAD_RESULT " + result);

		if (userCode != mSessionInfo.userCode4CSS)
			return;

		getContentUploadManager().procContentControlSubFileUploadResult(result, contentCode, fileCode);
	}
	private void procContentControlSubFileDownloadResult(TPacket packet) throws Exception {
		long userCode = packet.readDWORD();
		long contentCode = packet.readDWORD();
		long fileCode = packet.readDWORD();
		long result = packet.readDWORD();
		// The download key is only present on the wire when result is 1; in any other case downKey
		// stays 0 and no further bytes are read.
		long downKey = 0;
		// Reading the key unconditionally would consume bytes that are not there on failure
		// results, so the read must stay behind this check.
		if (result == 1L) {
			downKey = packet.readDWORD();
		}

		// Unlike the other upload results, this one is matched against sessionCodeForCSS rather
		// than userCode4CSS, so a result carrying a different code is dropped silently.
		if (userCode != mSessionInfo.sessionCodeForCSS)
			return;

		getContentManager().procContentControlSubFileDownloadResult(result, contentCode, fileCode, downKey);
	}
	private void procContentControlSubFileData(TPacket packet) throws Exception {
		long contentCode = packet.readDWORD();
		long fileCode = packet.readDWORD();
		long leftSize = packet.readDWORD();
		long fileSize = packet.readDWORD();

		getContentManager().procContentControlSubFileData(contentCode, fileCode, leftSize, fileSize, packet);
	}

	private void procContentControlSubCSSReporterNotify(TPacket packet) throws Exception {
		// Two DWORD fields are read and discarded only to advance to the reporter flag.
		packet.readDWORD();
		packet.readDWORD();
		byte isReporter = packet.readByte();
		// Any nonzero byte counts as reporter.
		mSessionInfo.isCSSReporter = (isReporter != 0);
		TLog.d("Main", "CSS Reporter : "+ (mSessionInfo.isCSSReporter ? "YES" : "NO"));
	}

	public void sendInitCSSSubRequestInfo() {
		TLog.d("Main", "Main::sendInitCSSSubRequestInfo()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -56);
		sendPacket.write((byte) 2);
		sendPacket.write((byte) 0);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}

	public void sendInitCSSSubSessionKeyRequest() {
		try {
			// A new RSA key pair is created on every call, so each session key request carries a
			// fresh public key.
			RSACrypto.getInstance().createKeyPair();
			byte[] keyBuffer = RSACrypto.getInstance().getPublicKeyByteArray();

			TPacket sendPacket = TPacket.CreateNewPacket((byte) -56);
			sendPacket.write((byte) 10);
			// The session code is narrowed to 32 bits, as with every other code written as an int
			// in these requests.
			sendPacket.write((int)mSessionInfo.sessionCodeForCSS);
			// The public key is written with a short length prefix, so its encoded size must fit
			// in a short.
			sendPacket.WriteWithLength(keyBuffer, (short) keyBuffer.length);
			sendPacket.MakePacketLength();
			sendToCSS(sendPacket);
			TLog.d("Main", "SEND TCmdInitCSSSubSessionKeyRequest2");
		} catch (NoSuchAlgorithmException e) {
			TLog.e("Main", "sendInitCSSSubSessionKeyRequest : " + e.toString());
			e.printStackTrace();
		}
	}

	public void sendInitCSSSubClientInit() {
		TLog.d("Main", "Main::sendInitCSSSubClientInit()");
		// Without the CSS socket in slot 1 nothing is sent at all.
		if (socket_[1] == null)
			return;
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -56);
		sendPacket.write((byte) 4);
		sendPacket.write((int)mSessionInfo.CSSServerSocketKey);
		sendPacket.write((int)mSessionInfo.sessionCodeForCSS);
		sendPacket.write((byte) 1);
		sendPacket.writeA(launcherParam_.userID());
		// The last content user code is sent only once. It is cleared after writing, so a later
		// client init leaves out the optional flag byte and code.
		if (mSessionInfo.myInfo != null && mSessionInfo.lastContentUserCode > 0) {
			TLog.d("Main", "sendInitCSSSubClientInit() LastContentUserCode for CSS: " + mSessionInfo.lastContentUserCode);
			sendPacket.write((byte) 1);
			sendPacket.write((int) mSessionInfo.lastContentUserCode);
			mSessionInfo.lastContentUserCode = 0;
		}
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}

	// CSS Login (Session Info)
	public void sendInitCSSSubSessionCheck() {
		TLog.d("Main", "Main::sendInitCSSSubSessionCheck()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -56);
		sendPacket.write((byte) 8);
		// Both values are encrypted with mCSSCryptor, so this must run after the CSS session key
		// exchange has set the cryptor.
		SessionCrypt.writeEncStringA(launcherParam_.sessionCheck(), sendPacket, mCSSCryptor);
		SessionCrypt.writeEncStringA(launcherParam_.sessionPassword(), sendPacket, mCSSCryptor);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}

	// Content
	public void sendContentListSubListRequest() {
		TLog.d("Main", "Main::sendContentListSubListRequest()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -54);
		sendPacket.write((byte) 1);
		sendPacket.write((int)mSessionInfo.sessionCodeForCSS);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}

	public void sendContentListSubFileListRequest(long contentCode) {
		TLog.d("Main", "Main::sendContentListSubFileListRequest()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -54);
		sendPacket.write((byte) 3);
		sendPacket.write((int)mSessionInfo.sessionCodeForCSS);
		sendPacket.write((int)contentCode);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}

	public void sendContentListSubUpdate(long contentCode, byte contentType, byte contentSubType, byte messageSendType, String displayName) {
		TLog.d("Main", "Main::sendContentListSubUpdate()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -54);
		sendPacket.write((byte) 6);
		sendPacket.write((int)contentCode);
		sendPacket.write(contentType);
		sendPacket.write(contentSubType);
		sendPacket.write(messageSendType);
		SessionCrypt.writeEncStringW(displayName, sendPacket, mCSSCryptor);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}

	public void sendContentControlSubFileDownloadRequest(long contentCode, long fileCode, boolean noage, byte userAuthMask) {
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -55);
		sendPacket.write((byte) 9);
		sendPacket.write((int)mSessionInfo.sessionCodeForCSS);
		sendPacket.write((int) contentCode);
		sendPacket.write((int) fileCode);
		sendPacket.write((byte)(noage ? 1:0));
		// The auth mask byte is widened to a 4-byte int here, and a negative byte becomes a
		// sign-extended value. The upload prepare request writes it as a single byte instead.
		sendPacket.write((int)userAuthMask);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
		TLog.d("Main", ">> SEND TCmdContentControlSubFileDownloadRequest [C : " + Long.toHexString(contentCode)
				+ " / F : " + Long.toHexString(fileCode) + " / Anno : " + (noage ? "YES" : "NO") + "]");
	}
	
	public void sendContentControlSubFileDownloadResult(long contentCode, long fileCode, long result) {
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -55);
		sendPacket.write((byte) 10);
		sendPacket.write((int)mSessionInfo.sessionCodeForCSS);
		sendPacket.write((int)contentCode);
		sendPacket.write((int)fileCode);
		sendPacket.write((int) result);
		
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}
	
	public void sendContentControlSubFileDownloadAbort(long contentCode, long fileCode) {
		TLog.d("Main", "Main::sendContentControlSubFileDownloadAbort()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -55);
		sendPacket.write((byte) 11);
		sendPacket.write((int)mSessionInfo.sessionCodeForCSS);
		sendPacket.write((int) contentCode);
		sendPacket.write((int) fileCode);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}

	public void sendContentControlSubBreakoutStatus(long status) {
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -55);
		sendPacket.write((byte) 18);
		sendPacket.write((int)mSessionInfo.sessionCodeForCSS);
		sendPacket.write((int) status);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
		TLog.d("Main", "SEND TCmdContentControlSubBreakoutStatus "+status);
	}

	public void sendContentControlSubUploadPrepare(byte contentKind, String title, long fileSize, boolean upload, boolean playing, boolean playimg, byte userAuthMask) {
		TLog.d("Main", "Main::sendContentControlSubUploadPrepare()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -55);
		sendPacket.write((byte) 1);
		// A zero int is written where the other content control requests put a code; this is the
		// placeholder slot for the prepare request.
		sendPacket.write(0);
		sendPacket.write(contentKind);
		// The file size is truncated to 32 bits on the wire, so sizes at or above 4 GiB wrap
		// around.
		sendPacket.write((int) fileSize);
		sendPacket.write((byte)(upload ? 1 : 0));
		sendPacket.write((byte)(playing ? 1 : 0));
		sendPacket.write((byte)(playimg ? 1 : 0));
		SessionCrypt.writeEncStringW(title, sendPacket, mCSSCryptor);
		sendPacket.write(userAuthMask);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}
	
	public void sendContentControlSubUploadAbort(long contentCode) {
		TLog.d("Main", "Main::sendContentControlSubUploadAbort()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -55);
		sendPacket.write((byte) 2);
		sendPacket.write((int)contentCode);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}
	
	public void sendContentControlSubFileUploadPrepare(long contentCode, long fileIndex, long uploadCode, long fileSize, byte fileKind, String fileName) {
		TLog.d("Main", "Main::sendContentControlSubFileUploadPrepare()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -55);
		sendPacket.write((byte) 5);
		sendPacket.write((int)contentCode);
		sendPacket.write((int)fileIndex);
		sendPacket.write((int)uploadCode);
		sendPacket.write((int)fileSize);
		sendPacket.write(fileKind);
		SessionCrypt.writeEncStringW(fileName, sendPacket, mCSSCryptor);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}

	public void sendContentControlSubFileUploadAbort(long contentCode, long fileIndex) {
		TLog.d("Main", "Main::sendContentControlSubFileUploadAbort()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -55);
		sendPacket.write((byte) 6);
		sendPacket.write((int)contentCode);
		sendPacket.write((int)fileIndex);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}
	
	public void sendContentControlSubFileUploadComplete(long contentCode, long fileIndex) {
		TLog.d("Main", "Main::sendContentControlSubFileUploadComplete()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -55);
		sendPacket.write((byte) 7);
		sendPacket.write((int)contentCode);
		sendPacket.write((int)fileIndex);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}
	
	public void sendBufferToCSS(TPacket packet) {
		// Empty packets, meaning a write index of 0, and null packets are dropped rather than
		// sent.
		if ((null != packet) && (0 != packet.GetCurrentWriteIndex())) {
			sendToCSS(packet);
		}
	}
	
	public void sendContentControlSubUploadComplete(long contentCode) {
		TLog.d("Main", "Main::sendContentControlSubUploadComplete()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -55);
		sendPacket.write((byte) 3);
		sendPacket.write((int)contentCode);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}

	public void sendMessageSubContentsDrawDataToCSS(long contentCode, long pageIndex, TFDraw drawFile) {
		TLog.d("Main", "Main::sendMessageSubContentsDrawDataToCSS()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) 6);
		sendPacket.write((byte) 6);
		sendPacket.write((int)contentCode);
		sendPacket.write((int)pageIndex);
		
		if (drawFile != null) {
			ByteBuffer drawData = drawFile.makeData();
			// The declared draw size is 6 plus the payload length, counting the 4-byte magic code
			// and the 2-byte length prefix written by WriteWithLength. For a 100-byte payload this
			// writes 106.
			sendPacket.write(6 + drawData.getCurrentWriteIndex());
			// draw data magic code
			sendPacket.write(2018915359);
			sendPacket.WriteWithLength(drawData.GetData(), (short)(drawData.getCurrentWriteIndex()));
		}
		else
			sendPacket.write(0);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}

	public void sendMessageSubContentsDrawDataToCSS(long contentCode, long pageIndex, TPacket drawFile) {
		TLog.d("Main", "Main::sendMessageSubContentsDrawData2()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) 6);
		sendPacket.write((byte) 6);
		sendPacket.write((int)contentCode);
		sendPacket.write((int)pageIndex);
		// Only the unread remainder of drawFile is forwarded, from its current read position, so
		// the caller must already have consumed any header bytes it does not want relayed.
		sendPacket.write((int)(6 + drawFile.GetLeftReadableBufferLength()));
		sendPacket.write(2018915359);
		// Offset and length are cast to short, so this relies on the remaining draw data staying
		// under 32768 bytes.
		sendPacket.WriteWithLength(drawFile.GetData(), (short)(drawFile.GetCurrentReadPos()), (short)drawFile.GetLeftReadableBufferLength());
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}

	public void sendMessageSubContentsDrawClearToCSS(long contentCode, long pageIndex) {
		TLog.d("Main", "Main::sendMessageSubContentsDrawClearToCSS()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) 6);
		sendPacket.write((byte) 7);
		sendPacket.write((int)contentCode);
		sendPacket.write((int)pageIndex);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}

	private void sendMessageSubContentsRotateAllRequest(long contentCode, byte pageRotateType, long angle) {
		TLog.d("Main", "Main::sendMessageSubContentsRotateAllRequest()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) 6);
		sendPacket.write((byte) 13);
		sendPacket.write((int)contentCode);
		sendPacket.write(pageRotateType);
		sendPacket.write((int)angle);
		sendPacket.write((int)mSessionInfo.myCode());
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
	}

	private void sendMessageSubContentsDrawDataNotify(long contentCode, long speakerCode, TPacket drawFile) {
		TPacket sendPacket;

		sendPacket = TPacket.CreateNewPacket((byte) 6);
		sendPacket.write((byte) 49);
		sendPacket.write((int)contentCode);
		sendPacket.write((int)speakerCode);
		// Same size rule as the draw data request: 6 plus the remaining readable bytes of
		// drawFile.
		sendPacket.write((int)(6 + drawFile.GetLeftReadableBufferLength()));
		sendPacket.write(2018915359);
		sendPacket.WriteWithLength(drawFile.GetData(), (short)(drawFile.GetCurrentReadPos()), (short)drawFile.GetLeftReadableBufferLength());
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
		TLog.d("Main", "SEND TCmdMessageSubContentsDrawDataNotify");		
	}

	private void sendMessageSubContentsDrawClearNotify(long contentCode, long speakerCode) {
		TPacket sendPacket;

		sendPacket = TPacket.CreateNewPacket((byte) 6);
		sendPacket.write((byte) 50);
		sendPacket.write((int)contentCode);
		sendPacket.write((int)speakerCode);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
		TLog.d("Main", "SEND TCmdMessageSubContentsDrawClearNotify");		
	}

	private void sendMessageSubContentsRotateNotify(long contentCode, long pageIndex, byte rotateType, long angle) {
		TPacket sendPacket = TPacket.CreateNewPacket((byte) 6);
		sendPacket.write((byte) 48);
		sendPacket.write((int)contentCode);
		sendPacket.write((int)pageIndex);
		sendPacket.write(rotateType);
		sendPacket.write((int)angle);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
		TLog.d("Main", "SEND TCmdMessageSubContentsRotateNotify");	
	}

	private void sendMessageSubContentsRotateAllNotify(long contentCode, byte rotateType, long angle) {
		TPacket sendPacket = TPacket.CreateNewPacket((byte) 6);
		sendPacket.write((byte) 47);
		sendPacket.write((int)contentCode);
		sendPacket.write(rotateType);
		sendPacket.write((int)angle);
		sendPacket.MakePacketLength();
		sendToCSS(sendPacket);
		TLog.d("Main", "SEND TCmdMessageSubContentsRotateAllNotify");
	}

	public void layoutChangeRequest() {
		// This throws a NullPointerException if no delegate has been set.
		delegate_.onNeedUpdateViewLayout();
	}

	public void ASSERT(boolean val, String comment)
	{
	}

	/**
	 * Holder idiom: the single instance is created lazily on first access to MainHolder, and class
	 * initialization makes that creation thread-safe.
	 */
	private static class MainHolder {
		public static final Main instance = new Main();
	}

    public interface TFXSessionCtrlMediaProcDelegate {
        void procMediaAudioFromMPS(TPacket packet) throws Exception;
		void procStreamAudio(TPacket packet) throws Exception;

        void procMediaVideoFromMPS(TPacket packet) throws Exception;

        void enableStream(boolean enable, boolean force);

		void shouldUpdateUserVolumes(HashMap<Long, Byte> userVolumes);
		void setMACAudioVolume(float volume);

		void startMACAudioStream(byte codecType, int sampleRate, byte channels, byte bitsPerSample);
		void stopMACAudioStream();

		void setAudioOnly(boolean state);
		void setOriginalVideoSize(int width, int height);

		void setEncodingInfo(EncodingInfo encodingInfo);
		int readFrameCountAndReset();

		void shouldReceiveNoUserVoicePlayback(boolean shouldReceiveData);
		void changeAudioTransferNetwork(boolean usingTCP);
	}

    public interface TFXSessionCtrlDelegate {
		void didCompleteSessionConnect();

		void onChangeAuthority(long authority, long newValue, long complexData);

		void onChangeAudioOnlyMode(boolean enable);
		void onChangeFreeAuthority(boolean enable);

        void onNeedUpdateViewLayout();

		void shouldReceiveBreakoutSessionInfo(long sessionCode, long sessionIndex);
		void shouldReceiveBreakoutMessage(long speakerCode, String name, String type, String text, SYSTEMTIME timestamp);
		void shouldReceiveExamStart();
		void shouldReceiveBreakoutStatusChange(long countdownSeconds, String title);

        void shouldReceiveCAMStartRequestBusy(long userCode);
    }

	public interface TFXPollingReceiver {
		void onReceivePollControl(long pollIndex, byte controlState, byte pollType);
		void onReceivePollData(long speakerCode, TFXPollData pollData);
	}

    class RunnableProcessReceiveData implements Runnable {
        @Override
        public void run() {
            try {
                // Packets are handled one at a time in queue order on this thread. Any exception
                // other than an interrupt is logged and ends the loop, so later packets are no
                // longer processed.
                while (!Thread.currentThread().isInterrupted()) {
                    onSocketReceive(m_QueueRecv.take());
                }
            } catch (InterruptedException e) {
            } catch (Exception e) {
                TLog.e("Main", "RunnableProcessReceiveData::run() : " + e.toString());
                e.printStackTrace();
            }
        }
    }

    private enum AudioSocketType
    {
        none,
        tcp,
        udp
    }
}
