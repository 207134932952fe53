package com.BriteTor.tommsframework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;

import com.BriteTor.tommsframework.MediaCodec.EncodingInfo;
import com.BriteTor.tommsframework.contentshare.ContentManager;
import com.BriteTor.tommsframework.contentshare.ContentUploadManager;
import com.BriteTor.tommsframework.contentshare.poll.TFXPollData;
import com.BriteTor.tommsframework.crypt.SessionCrypt;
import com.BriteTor.tommsframework.crypt.seed.SeedxCrypt;
import com.BriteTor.tommsframework.data.BreakoutInfo;
import com.BriteTor.tommsframework.data.BreakoutStatus;
import com.BriteTor.tommsframework.data.StatInfo;
import com.BriteTor.tommsframework.socket.TCPSocket;
import com.BriteTor.tommsframework.socket.TSocket;
import com.BriteTor.tommsframework.socket.UDPSocket;
import com.BriteTor.tommsframework.ui.DialogManager;
import com.BriteTor.tommsframework.util.ByteBuffer;
import com.BriteTor.tommsframework.util.SYSTEMTIME;
import com.BriteTor.tommsframework.util.SystemInfo;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class Main {

    ///////////////////////////////////////////////////////////////////////////
    //
    //
    //  Constants definitions
    //
    //
    ///////////////////////////////////////////////////////////////////////////

    public static final String TAG = "Main";

    public static final int SEND_LIVE_SIGNAL_PERIOD = 20;

    /**
     * These IDs are indexes into socket_. Any value of kMaxSocket or more is rejected by
     * connectSocket and disconnectSocket.
     */
    public static final int kDTSSocketID = 0;   // メイン接続先ポートID
    public static final int kCSSSocketID = 1;   // ストレージ情報等他の接続先ポートID
    public static final int kAudioSocketID = 2; // 音声用ポートID
    public static final int kMaxSocket = 3;     // ポートの数


    private enum AudioSocketType {
        none,
        tcp,
        udp
    };

    ///////////////////////////////////////////////////////////////////////////
    //
    //
    //  Constants definitions
    //
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 接続ステータス
     */
    private static final int kConnectStatusInit = 0;              // 初期化状態
    /**
     * connectStatus_ follows these states; Connected means the session join has finished.
     */
    private static final int kConnectStatusDTSConnecting = 1;     // DTS接続中
    private static final int kConnectStatusCSSConnecting = 2;     // CSS接続中
    private static final int kConnectStatusDTSReconnecting = 3;   // DTS再接続中
    private static final int kConnectStatusCSSReconnecting = 4;   // CSS再接続中
    private static final int kConnectStatusConnected = 5;         // 接続完了 = Session Join完了


    ///////////////////////////////////////////////////////////////////////////
    //
    //
    //  Interface definition
    //
    //
    ///////////////////////////////////////////////////////////////////////////


    /**
     * Media Thread側から必要
     */
    public interface TFXSessionCtrlMediaProcDelegate {

        void procMediaVideoFromMPS(TPacket pkt) throws Exception;

        void procMediaAudioFromMPS(TPacket pkt) throws Exception;

        void procStreamAudio(TPacket pkt) throws Exception;

        void enableStream(boolean isEnable, boolean isVideo);

        void setOriginalVideoSize(int nWidth, int nHeight);

        void setEncodingInfo(EncodingInfo encInfo);

        void shouldUpdateUserVolumes(HashMap<Long, Byte> volumes);

        void changeAudioTransferNetwork(boolean udp);

        void setAudioOnly(boolean audioOnly);

        int readFrameCountAndReset();

        void shouldReceiveNoUserVoicePlayback(boolean enabled);

        void startMACAudioStream(byte codec, int bitrate, byte channel, byte bit);
        void stopMACAudioStream();

        void setMACAudioVolume(float volume);
    }

    public interface TFXSessionCtrlDelegate {

        void shouldReceiveBreakoutMessage(long breakoutId, String message, String senderName, String receiverName, SYSTEMTIME sysTime);

        void shouldReceiveCAMStartRequestBusy(long nFromID);

        void onNeedUpdateViewLayout();

        void shouldReceiveBreakoutStatusChange(long breakoutId, String info);

        void shouldReceiveExamStart();

        void didCompleteSessionConnect();

        void shouldReceiveBreakoutSessionInfo(long breakoutId, long roomId);

        void onChangeAuthority(long roomId, long authority, long to);

        void onChangeFreeAuthority(boolean isFree);

        void onChangeAudioOnlyMode(boolean isForce);
    }

    public interface TFXPollingReceiver {

        void onReceivePollControl(long poolID, byte control, byte nResult);

        void onReceivePollData(long poolID, TFXPollData pollData);
    }


    /* *******************************************************************
     *
     *  Singleton 객체의 접근 holder 클래스
     *
     * *****************************************************************/
    private static class MainHolder {
        /**
         * Holder idiom: the instance is created lazily and thread-safely on the first getInstance
         * call.
         */
        public static final Main instance = new Main();
    }

    /* *******************************************************************
     *
     *  Public Member variables
     *
     * *****************************************************************/
    public SessionInfo mSessionInfo = new SessionInfo();

    /* *******************************************************************
     *
     *  Private Member variables
     *
     * *****************************************************************/
    private int connectStatus_ = kConnectStatusInit;      // DTS와의 접속 상태 확인용

    private LauncherParameter launcherParam_ = null;    // 제어용 파라미터


    private Context appContext_ = null;
    private Activity activity = null;

    private Handler handler_ = null;

    private SeedxCrypt mDTSCryptor = null;
    private SeedxCrypt mCSSCryptor = null;

    private TSocket socket_[] = new TSocket[kMaxSocket];

    private boolean isCSSConnectComplete_ = false;

    private int liveSignalSendCountForDTS_ = 0;

    private boolean isServerVersionCheckFault_ = false;

    private Thread m_ThreadReceiver = null;

    /**
     * Bounded to 300 entries; once it is full, producers block or fail, depending on which queue
     * method they call.
     */
    public BlockingQueue<byte[]> m_QueueRecv = new ArrayBlockingQueue<byte[]>(300);


    /**
     * Dialog manager instance
     */
    public DialogManager dialogManager = new DialogManager();

    public boolean mUseCSS = true;
    private int displayUserVideoCount_;
    private int onAirCount_;

    public ContentManager mContentManager = null;
    public ContentUploadManager mContentUploadManager = null;

    private AudioSocketType usingAudioSocketType_;

    public StatInfo statInfo_ = new StatInfo();
    private boolean showStat_ = false;

    private long mlCurrentCaptureTime = 0;
    private long mlLastSetAudioCaptureTime = 0;
    private long mlCurrentPlayTime = -1;
    private long mlLastSetAudioPlayTime = 0;

    private BreakoutInfo mBreakoutInfo = null;

    private AudioController.GainControlImplementor audioInputController_ = null;
    private AudioController.GainControlImplementor audioOutputController_ = null;

    private TFXSessionCtrlMediaProcDelegate mediaDelegate_ = null;
    private TFXSessionCtrlDelegate delegate_ = null;
    private TFXPollingReceiver pollingReceiver_ = null;

    private Timer mUDPAudioLiveCheckTimer = null;
    private int mUDPAudioLiveCheckSendCount = 0;
    private int mUDPAudioLiveCheckRecvCount = 0;

    /* *******************************************************************
     *
     *  Singleton 객체 사용을 위한 Constructor
     *
     * *****************************************************************/
    private Main() {}

    public Activity getActivity() {
        return activity;
    }

    public Context getAppContext() {
        return appContext_;
    }

    /**
     * The media delegate is told only on a real change, and only whether the new type is UDP;
     * switching to none reports false, the same as TCP.
     */
    private void setUsingAudioSocketType(AudioSocketType usingAudioSocketType) {
        if (usingAudioSocketType_ == usingAudioSocketType) {
            return;
        }
        usingAudioSocketType_ = usingAudioSocketType;
        if (mediaDelegate_ != null) {
            mediaDelegate_.changeAudioTransferNetwork(usingAudioSocketType == AudioSocketType.udp);
        }
    }

    public BreakoutInfo breakoutInfo() {
        return mBreakoutInfo;
    }

    /**
     * The BreakoutInfo is created once, on the first call, and breakoutId is used only then; later
     * calls update only the group and token.
     */
    public void setBreakoutInfo(long breakoutId, long subGroup, long breakoutToken) {
        if (mBreakoutInfo == null) {
            mBreakoutInfo = new BreakoutInfo(breakoutId);
        }
        mBreakoutInfo.setGroup(breakoutToken, subGroup);
    }

    public void setBreakoutStatus(BreakoutStatus breakoutStatus) {
        mBreakoutInfo.setStatus(breakoutStatus);
    }

    /**
     * The int is used directly as an ordinal into BreakoutStatus. A value outside the enum range
     * throws ArrayIndexOutOfBoundsException. Calling this before setBreakoutInfo throws
     * NullPointerException.
     */
    public void setBreakoutStatus(int breakoutStatus) {
        BreakoutStatus bs = BreakoutStatus.values()[breakoutStatus];
        mBreakoutInfo.setStatus(bs);
    }

    /**
     * Returns Unknown before any breakout info is set, instead of failing.
     */
    public BreakoutStatus breakoutStatus() {
        if (mBreakoutInfo == null) {
            return BreakoutStatus.Unknown;
        }
        return mBreakoutInfo.status();
    }

    public static Main getInstance() {
        return MainHolder.instance;
    }

    /**
     * The parameter format depends on the interface API version: 0 selects Type1, any other value
     * Type2. Video encode settings are copied into mSessionInfo right away, so a later change to
     * launcherParam_ does not reach them.
     */
    public void setLauncherParam(HashMap<String, String> param) {
        if (TOMMSInterfaceHelper.getInstance().apiVersion() == 0) {
            launcherParam_ = new LauncherParameter(LauncherParameter.ParamType.Type1, param);
        }
        else {
            launcherParam_ = new LauncherParameter(LauncherParameter.ParamType.Type2, param);
        }

        mSessionInfo.videoEncodeWidth = launcherParam_.getVideoEncodeWidth();
        mSessionInfo.videoEncodeHeight = launcherParam_.getVideoEncodeHeight();
        mSessionInfo.videoEncodeFramerate = launcherParam_.getVideoEncodeFrameRate();
        mSessionInfo.videoEncodeBitrate = launcherParam_.getVideoEncodeBitrate();
        mSessionInfo.videoEncodeKeyInterval = launcherParam_.getVideoEncodeKeyInterval();
    }

    public LauncherParameter getLauncherParam() {
        return launcherParam_;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps only the application context, so this singleton does not hold on to an Activity.
     */
    public void init(Context appContext) {

        appContext_ = appContext.getApplicationContext();

        displayUserVideoCount_ = 0;

        if (dialogManager == null) {
            dialogManager = new DialogManager();
        }
    }


    /**
     * Order matters: uploads and content are reset before the session is disconnected, and the
     * receiver thread is interrupted after that. The user map is cleared under its own lock, since
     * other threads use that map too.
     */
    public void onFinish() {
        TLog.i(TAG, "Main::OnFinish()..............................!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        getContentUploadManager().reset();

        if (mContentManager != null) {
            mContentManager.reset();
            mContentManager = null;
        }


        disconnectSession();

        // Thread 정리
        m_ThreadReceiver = clearThread(m_ThreadReceiver);

        if (dialogManager != null) {
            dialogManager.OnFinish();
            dialogManager = null;
        }

        synchronized(mSessionInfo.mUserMap) {
            mSessionInfo.mUserMap.clear();
        }

        // mSessionInfo was already dereferenced just above, so at this point this check is always
        // true.
        if (mSessionInfo != null) {

            resetSession();
        }

        mSessionInfo.removeAllPermissionCall();
    }


    /**
     * 메시지 큐의 핸들러 정의
     */
    synchronized public void setHandler(Handler h) {

        handler_ = h;

        TSocket socket = socket_[kDTSSocketID];
        if (socket != null) {
            socket.setHandler(handler_);
        }

        socket = socket_[kCSSSocketID];
        if (socket != null) {
            socket.setHandler(handler_);
        }
    }


    public String getString(int resId) {
        return appContext_.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return appContext_.getString(resId, formatArgs);
    }

    public Resources getResources() {
        return appContext_.getResources();
    }


    /**
     * Thread 정리
     */
    public static Thread clearThread(Thread th) {

        if (th != null) {
            th.interrupt();
            th = null;
        }
        return th;
    }

    /**
     * Visit Input volume controller property
     */
    public void setAudioInputController(AudioController.GainControlImplementor impl) {

        audioInputController_ = impl;
    }

    /**
     * Visit Output volume controller property
     */
    public void setAudioOutputController(AudioController.GainControlImplementor impl) {

        audioOutputController_ = impl;
    }

    public void setMediaDelegate(TFXSessionCtrlMediaProcDelegate delegate) {

        mediaDelegate_ = delegate;
    }

    public void setDelegate(TFXSessionCtrlDelegate delegate) {

        delegate_ = delegate;
    }

    public void setPollingReceiver(TFXPollingReceiver pollingReceiver) {

        pollingReceiver_ = pollingReceiver;
    }

    /**
     * Returns a clone, so callers can read it while statInfo_ keeps being updated.
     */
    public StatInfo getStat() {
        return statInfo_.clone();
    }

    /**
     * Each socket counter is read and reset in the same call, so figures cover only the time since
     * the previous call. statInfo_ is updated only when both DTS and CSS sockets exist; a missing
     * audio socket reports zeros. makeCaptureStat runs either way.
     */
    public void makeStatAndReset() {

        TSocket.StatInfo dtsStat = null;
        if (socket_[kDTSSocketID] != null) {
            dtsStat = socket_[kDTSSocketID].getStateAndReset();
        }

        TSocket.StatInfo audioStat = null;
        if (socket_[kAudioSocketID] != null) {
            audioStat = socket_[kAudioSocketID].getStateAndReset();
        }


        TSocket.StatInfo cssStat = null;
        if (socket_[kCSSSocketID] != null) {
            cssStat = socket_[kCSSSocketID].getStateAndReset();
        }

        float cpuUsage = SystemInfo.cpuUsage();
        float memoryUsage = SystemInfo.usedMemory(appContext_, true);

        int videoEncodeFrameCount = 0;
        if (mediaDelegate_ != null) {
            videoEncodeFrameCount = mediaDelegate_.readFrameCountAndReset();
        }


        if (dtsStat != null && cssStat != null) {

            statInfo_.set(
                    dtsStat.getRecvPakcets(),
                    dtsStat.getRecvBytes(),
                    dtsStat.getSendPackets(),
                    dtsStat.getSendBytes(),
                    dtsStat.getPacketsInQueue(),

                    audioStat != null ? audioStat.getRecvPakcets() : 0,
                    audioStat != null ? audioStat.getRecvBytes() : 0,
                    audioStat != null ? audioStat.getSendPackets() : 0,
                    audioStat != null ? audioStat.getSendBytes() : 0,
                    audioStat != null ? audioStat.getPacketsInQueue() : 0,

                    cssStat.getRecvPakcets(),
                    cssStat.getRecvBytes(),
                    cssStat.getSendPackets(),
                    cssStat.getSendBytes(),
                    cssStat.getPacketsInQueue(),
                    cpuUsage,
                    memoryUsage,
                    videoEncodeFrameCount);
        }

        statInfo_.makeCaptureStat();
    }

    /**
     * Each call flips the display flag and posts message 6 with the new state.
     */
    public void showStat() {

        showStat_ = !showStat_;
        postMessage(6, showStat_);
    }

    private String makeUserStatus() {

        StringBuilder sb = new StringBuilder();

        sb.append("\r\n[INFORMATION]\r\n");

        String sessionCode = "Session Code\t: " + mSessionInfo.sessionCode + " (" + mSessionInfo.sessionName + ")\r\n";
        sb.append(sessionCode);

        String mySession = "My Info\t\t: " + mSessionInfo.myID() + "(" + mSessionInfo.myName() + ")" + " - Local IP:" + mSessionInfo.localIP + "(Remote IP:" + mSessionInfo.remoteIP  + ")" +
                " - Primary Spk : " + (mSessionInfo.myInfo.fixedOnAir() ? "1" : "0") + "\r\n";
        sb.append(mySession);

        String dtsStat = "DTS\t\t: " + mSessionInfo.dtsIP + ":" + mSessionInfo.dtsPort + "\r\n";
        sb.append(dtsStat);

        String mpsStat = "MPS\t\t: " + mSessionInfo.mpsIP + ":" + mSessionInfo.mpsPort + "\r\n";
        sb.append(mpsStat);

        String cssStat = "CSS\t\t: " + mSessionInfo.cssIP + ":" + mSessionInfo.cssPort + "\r\n";
        sb.append(cssStat);

        String version = "";
        try {

            PackageInfo info = appContext_.getPackageManager()
                    .getPackageInfo(appContext_.getPackageName(), 0);

            // Builds a version string such as "2.1.57 (android)" from versionName and versionCode.
            // If the package lookup fails, the version line is left out.
            version = "Version\t\t: " + info.versionName + "." + info.versionCode + " (android)\r\n";
            sb.append(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sb.append("User Function\t: ");
        StringBuilder userFunc = new StringBuilder();
        long func = mSessionInfo.myInfo.userFunc();
        // Each flag is tested by comparing the masked value with its own bit value, for example
        // 0x20 & func == 0x20 gives "/SCRShare". A user with bits 1 and 4 set shows "CTRL/Audio";
        // when bit 1 is clear, the text starts with a slash.
        if ((func & 0x00000001L) == 1) {
            userFunc.append("CTRL");
        }
        if ((func & 0x00000002L) == 2) {
            userFunc.append("/Video");
        }
        if ((func & 0x00000004L) == 4) {
            userFunc.append("/Audio");
        }
        if ((func & 0x00000008L) == 8) {
            userFunc.append("/Doc");
        }
        if ((func & 0x00000010L) == 0x10) {
            userFunc.append("/MAC");
        }
        if ((func & 0x00000020L) == 0x20) {
            userFunc.append("/SCRShare");
        }
        if ((func & 0x00000040L) == 0x40) {
            userFunc.append("/Chat");
        }
        if ((func & 0x00000080L) == 0x80) {
            userFunc.append("/REC");
        }
        if ((func & 0x00000100L) == 0x100) {
            userFunc.append("/SCRCAP");
        }
        if ((func & 0x00000200L) == 0x200) {
            userFunc.append("/PRT");
        }
        if ((func & 0x00000400L) == 0x400) {
            userFunc.append("/File");
        }
        sb.append(userFunc.toString() + "\r\n");

        return sb.toString();
    }

    private String makeDeviceInfo() {

        StringBuilder sb = new StringBuilder();

        String device = "Device Info : " + Build.BRAND + " " + Build.MODEL + " / OS Version : " + Build.VERSION.RELEASE + "\r\n";
        sb.append(device);

        return sb.toString();
    }


    /**
     * DTS strings and media payloads use mDTSCryptor, while CSS strings and content files use
     * mCSSCryptor. Each wrapper only chooses the cryptor.
     */
    public String readDTSEncStringW(TPacket pkt) throws Exception {

        return SessionCrypt.readEncStringW(pkt, mDTSCryptor);
    }

    public String readDTSEncStringW(ByteBuffer buffer) throws Exception {

        return SessionCrypt.readEncStringW(buffer, mDTSCryptor);
    }

    public String readCSSEncStringW(ByteBuffer buffer) throws Exception {

        return SessionCrypt.readEncStringW(buffer, mCSSCryptor);
    }

    public boolean writeCSSEncStringW(String s, ByteBuffer buffer, boolean includeLength) {

        return SessionCrypt.writeEncStringW(s, buffer, includeLength, mCSSCryptor);
    }

    public String readCSSNoSizeEncString(ByteBuffer bBuffer, boolean encrypt) throws Exception {

        return SessionCrypt.readNoSizeEncString(bBuffer, encrypt, mCSSCryptor);
    }

    public int encryptVideoData(byte[] buf, int offset, int len) {

        return SessionCrypt.encryptVideoData(buf, offset, len, mDTSCryptor);
    }

    public int decryptVideoData(byte[] buf, int offset, int len) {

        return SessionCrypt.decryptVideoData(buf, offset, len, mDTSCryptor);
    }

    public int encryptAudioData(byte[] buf, int offset, int len) {

        return SessionCrypt.encryptAudioData(buf, offset, len, mDTSCryptor);
    }

    public int decryptAudioData(byte[] buf, int offset, int len) {

        return SessionCrypt.decryptAudioData(buf, offset, len, mDTSCryptor);
    }

    public String decryptContentFile(String protectedFileName, String tmpFileName) {

        return SessionCrypt.decryptFile(protectedFileName, tmpFileName, mCSSCryptor);
    }


    public boolean contentDataToEncryptedFile(ByteArrayOutputStream contentBuffer, String filePathToWrite) {

        return SessionCrypt.contentDataToEncryptedFile(contentBuffer, filePathToWrite, mCSSCryptor);
    }

    public boolean contentDataToEncryptedFile(String tmpFilePath, String protectedFilePath) {

        return SessionCrypt.contentDataToEncryptedFile(tmpFilePath, protectedFilePath, mCSSCryptor);
    }


    /**
     * Indexes of kMaxSocket or more are logged and ignored. Closing the audio slot also cancels
     * the UDP audio live-check timer, so it stops together with the socket. After this call the
     * slot is null.
     */
    public void disconnectSocket(int index) {
        if (index >= kMaxSocket) {
            TLog.e(TAG, "## disconnectSocket - Invalid socket ID : " + index);
            return;
        }

        if (index == kAudioSocketID) {
            if (mUDPAudioLiveCheckTimer != null) {
                mUDPAudioLiveCheckTimer.cancel();
                mUDPAudioLiveCheckTimer = null;
            }
        }
        if (socket_[index] != null) {
            TLog.i(TAG, "## disconnect from [id : " + index + "]");
            socket_[index].disconnect();
            socket_[index] = null;
        }
    }

    /**
     * Replaces socket_[index] without disconnecting a socket already in that slot, unlike the
     * listener overload below. Returns the result of connect(); an index of kMaxSocket or more
     * returns false before anything is created.
     */
    public boolean connectSocket(boolean isTCP, int index, String ip, int port, BlockingQueue<byte[]> queue, Handler handler) {
        if (index >= kMaxSocket) {
            TLog.e(TAG, "## connectSocket - Invalid socket ID : " + index);
            return false;
        }

        {
            if (isTCP) {
                socket_[index] = new TCPSocket(index, queue, handler);
            }
            else {
                socket_[index] = new UDPSocket(index, queue, handler, appContext_);
            }
        }
        return socket_[index].connect(ip, port);
    }

    /**
     * Any socket already in the slot is disconnected and dropped before a new one is made, so each
     * index holds at most one live socket. The socket type follows isTCP; UDP sockets also get the
     * application context.
     */
    public boolean connectSocket(boolean isTCP, int index, String ip, int port, BlockingQueue<byte[]> queue, TSocket.ConnectionListener connListener) {
        if (index >= kMaxSocket) {
            TLog.e(TAG, "## connectSocket - Invalid socket ID : " + index);
            return false;
        }

        if (socket_[index] != null) {
            TLog.w(TAG, "connectSocket - socket[" + index + "] already connected.");
            socket_[index].disconnect();
            socket_[index] = null;
        }

        {
            if (isTCP) {
                socket_[index] = new TCPSocket(index, queue, connListener);
            }
            else {
                socket_[index] = new UDPSocket(index, queue, connListener, appContext_);
            }
        }

        return socket_[index].connect(ip, port);
    }
}
