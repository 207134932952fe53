/*
 * Runs one client's side of a multi-user session as a process-wide singleton. It opens sockets to
 * the DTS and CSS servers plus an optional audio socket, runs each login handshake, and answers
 * the packets they deliver. The connect helpers give every socket m_QueueRecv, and one receiver
 * thread takes from it and dispatches on command and sub-command bytes to the proc* methods. Those
 * update SessionInfo and report through numbered Handler messages or the delegates, while send*
 * methods build TPacket frames. DTS registration comes before the CSS connect, and the RSA
 * exchange must set both cryptors before encrypted strings flow.
 */
package com.BriteTor.tommsframework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import androidx.core.content.ContextCompat;

import com.BriteTor.tommsframework.MediaCodec.EncodingInfo;
import com.BriteTor.tommsframework.common.T;
import com.BriteTor.tommsframework.common.TPreset;
import com.BriteTor.tommsframework.common.TypeDefine;
import com.BriteTor.tommsframework.contentshare.ContentFileInfo;
import com.BriteTor.tommsframework.contentshare.ContentInfo;
import com.BriteTor.tommsframework.contentshare.ContentManager;
import com.BriteTor.tommsframework.contentshare.ContentUploadManager;
import com.BriteTor.tommsframework.contentshare.OpenContentInfo;
import com.BriteTor.tommsframework.contentshare.draw.TFDraw;
import com.BriteTor.tommsframework.contentshare.poll.TFXPollData;
import com.BriteTor.tommsframework.crypt.SessionCrypt;
import com.BriteTor.tommsframework.crypt.rsa.RSACrypto;
import com.BriteTor.tommsframework.crypt.seed.SeedxCrypt;
import com.BriteTor.tommsframework.data.BreakoutInfo;
import com.BriteTor.tommsframework.data.BreakoutStatus;
import com.BriteTor.tommsframework.data.CallPermissionItem;
import com.BriteTor.tommsframework.data.StatInfo;
import com.BriteTor.tommsframework.data.TUser;
import com.BriteTor.tommsframework.data.TVALayoutInfo;
import com.BriteTor.tommsframework.socket.TCPSocket;
import com.BriteTor.tommsframework.socket.TSocket;
import com.BriteTor.tommsframework.socket.UDPSocket;
import com.BriteTor.tommsframework.ui.DialogManager;
import com.BriteTor.tommsframework.ui.MainChatItem;
import com.BriteTor.tommsframework.util.BitsByBYTE;
import com.BriteTor.tommsframework.util.BitsByDWORD;
import com.BriteTor.tommsframework.util.BitsByWORD;
import com.BriteTor.tommsframework.util.ByteBuffer;
import com.BriteTor.tommsframework.util.ConvertInt;
import com.BriteTor.tommsframework.util.ConvertString;
import com.BriteTor.tommsframework.util.Functions;
import com.BriteTor.tommsframework.util.SYSTEMTIME;
import com.BriteTor.tommsframework.util.SystemInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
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

    /**
     * A period of 20 timer ticks; onTimer applies the same count as the literal 20 when it decides
     * whether the DTS socket gets a live signal on this tick.
     */
    public static final int SEND_LIVE_SIGNAL_PERIOD = 20;

    /**
     * Slot indexes into socket_. Much of the code below uses the literals 0, 1 and 2 for these
     * slots, and connectSocket, disconnectSocket and sendTo reject any index of kMaxSocket or
     * more.
     */
    public static final int kDTSSocketID = 0;   // メイン接続先ポートID
    public static final int kCSSSocketID = 1;   // ストレージ情報等他の接続先ポートID
    public static final int kAudioSocketID = 2; // 音声用ポートID
    public static final int kMaxSocket = 3;     // ポートの数


    /**
     * Records which extra socket, if any, carries high-priority traffic. With none, Send puts
     * every packet on the DTS socket; with tcp or udp, Send moves priority-1 commands to slot 2.
     * Changes go through setUsingAudioSocketType so the media delegate hears about them.
     */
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
     * connectStatus_ is assigned the literal values of these constants. tryRecoveryConnection
     * picks its retry message by comparing against 3, and onConnectClosed only starts recovery for
     * a socket whose connect, reconnect or connected state is current, so the numeric order
     * matters.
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

        /**
         * Called on the receiver thread for command 10 packets; commands 11 and 50 reach the next
         * two methods the same way. A thrown exception is caught and logged by onSocketReceive, so
         * one bad packet does not stop reception.
         */
        void procMediaVideoFromMPS(TPacket pkt) throws Exception;

        void procMediaAudioFromMPS(TPacket pkt) throws Exception;

        void procStreamAudio(TPacket pkt) throws Exception;

        /**
         * The first flag turns video sending on, the second audio. Camera start and stop packets,
         * video layout updates and send-option changes call this; layout updates skip the call
         * while the main screen is in the background.
         */
        void enableStream(boolean video, boolean audio);

        /**
         * Receives the reference width and height that each video layout packet carries before its
         * list of per-user rectangles.
         */
        void setOriginalVideoSize(int nWidth, int nHeight);

        void setEncodingInfo(EncodingInfo encInfo);

        /**
         * Keyed by user code, one byte of level per user, built from a command 12 packet; a packet
         * with a zero count never reaches this call.
         */
        void shouldUpdateUserVolumes(HashMap<Long, Byte> volumes);

        /**
         * True when the new transport is UDP. Called only when the audio socket type really
         * changes, including the fallback to none on connect failure or close.
         */
        void changeAudioTransferNetwork(boolean udp);

        /**
         * Called from setAudioOnly on every call, whether or not the mode changed.
         */
        void setAudioOnly(boolean audioOnly);

        /**
         * Polled by makeStatAndReset; the returned count becomes the video encode frame figure of
         * the current stat period, so the implementation has to zero it each time.
         */
        int readFrameCountAndReset();

        /**
         * Set from a bit of the MPS environment packet and again by control sub-command 16.
         */
        void shouldReceiveNoUserVoicePlayback(boolean enabled);

        /**
         * Started from a MAC start packet whose audio flag is set, with the codec, sample rate,
         * bit depth and channel count it carries; stopped when that share ends or its user leaves.
         */
        void startMACAudioStream(byte codec, int samplesPerSec, byte bitsPerSample, byte channels);
        void stopMACAudioStream();

        /**
         * The gain is the received percent divided by 100, so 50 arrives as 0.5.
         */
        void setMACAudioVolume(float volume);
    }

    /**
     * Session-level events for the hosting screen. Almost all calls arrive on the receiver thread,
     * not the Android main thread, so an implementation that touches views has to hand the work
     * over itself.
     */
    public interface TFXSessionCtrlDelegate {

        /**
         * Breakout chat: the message and target arrive encrypted with the CSS key and are already
         * decrypted when this is called; the time is the local time of receipt.
         */
        void shouldReceiveBreakoutMessage(long sessionID, String name, String msg, String target, SYSTEMTIME sysTime);

        /**
         * Carries the user code read from message sub-command 70.
         */
        void shouldReceiveCAMStartRequestBusy(long nFromID);

        /**
         * Asked for when a MAC or screen share starts or stops, when the share user leaves, and by
         * layoutChangeRequest.
         */
        void onNeedUpdateViewLayout();

        /**
         * The status argument is one of the strings start, stop or close, chosen by the control
         * sub-command that carried the breakout ID.
         */
        void shouldReceiveBreakoutStatusChange(long breakoutId, String status);

        void shouldReceiveExamStart();

        /**
         * Called at the end of the MPS environment handling, just before this client sends its own
         * private environment.
         */
        void didCompleteSessionConnect();

        void shouldReceiveBreakoutSessionInfo(long mainSessionID, long breakoutSessionID);

        /**
         * Fires after every authority info packet, whether or not moderator or presenter changed;
         * oldSupremacy is the supremacy key read before the new values were stored.
         */
        void onChangeAuthority(long newPresenter, long newModerator, long oldSupremacy);

        /**
         * Receives the free-authority flag after a user that is not normal has had it forced to
         * false.
         */
        void onChangeFreeAuthority(boolean isFree);

        void onChangeAudioOnlyMode(boolean audioOnly);
    }

    /**
     * Poll traffic for view 1 only; packets for other views are dropped before these calls.
     */
    public interface TFXPollingReceiver {

        void onReceivePollControl(long fromUserCode, byte msgSub, byte reserved);

        void onReceivePollData(long fromUserCode, TFXPollData pollData);
    }


    /* *******************************************************************
     *
     *  Singleton 객체의 접근 holder 클래스
     *
     * *****************************************************************/
    private static class MainHolder {
        /**
         * Built on the first getInstance call; the JVM's class initialization makes sure one
         * instance is created without explicit locking.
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

    /**
     * Built by setLauncherParam. The connect, handshake and send paths read it without null
     * checks, so it has to be set before doConferenceConnect or any connectToDTS or connectToCSS
     * call.
     */
    private LauncherParameter launcherParam_ = null;    // 제어용 파라미터


    private Context appContext_ = null;
    private Activity activity = null;

    /**
     * UI message target; postMessage drops messages with a warning while it is null. setHandler
     * also pushes it into the DTS and CSS sockets.
     */
    private Handler handler_ = null;

    /**
     * mDTSCryptor is keyed from the DTS session key response, and mCSSCryptor is made the same
     * object at that point; only the breakout key exchange on CSS gives mCSSCryptor its own key.
     * Encrypted reads or writes before the handshake pass null to SessionCrypt.
     */
    private SeedxCrypt mDTSCryptor = null;
    private SeedxCrypt mCSSCryptor = null;

    /**
     * One slot per socket ID; null means not connected. disconnectSocket closes a socket and nulls
     * its slot, and sendTo drops packets for a null slot.
     */
    private TSocket socket_[] = new TSocket[kMaxSocket];

    /**
     * Set only when the CSS session check succeeds and cleared whenever the CSS socket is closed
     * or reconnected; onTimer sends no CSS live signal while it is false.
     */
    private boolean isCSSConnectComplete_ = false;

    /**
     * Counts onTimer calls since the last DTS live signal.
     */
    private int liveSignalSendCountForDTS_ = 0;

    /**
     * Set when either server reports an unexpected version; from then on onConnectClosed starts no
     * recovery. No method in this class clears it.
     */
    private boolean isServerVersionCheckFault_ = false;

    /**
     * Thread running RunnableProcessReceiveData; doConferenceConnect replaces it and onFinish
     * interrupts it.
     */
    private Thread m_ThreadReceiver = null;

    /**
     * Raw packets from every socket opened by the connect helpers, at most 300 waiting at once,
     * consumed only by the receiver thread so packet handling runs in arrival order.
     */
    public BlockingQueue<byte[]> m_QueueRecv = new ArrayBlockingQueue<byte[]>(300);


    /**
     * Dialog manager instance
     */
    public DialogManager dialogManager = new DialogManager();

    /**
     * When false, registration on DTS marks the session connected at once and no CSS connection is
     * made.
     */
    public boolean mUseCSS = true;
    /**
     * How many users were both shown with video and sending video in the latest layout packet, or
     * had the send option on after a send-option change; handlers compare it with the new count so
     * message 43 is posted only on a change from or to zero.
     */
    private int displayUserVideoCount_;
    /**
     * Users with audio or video in the latest layout, or entries in the on-air map after a
     * send-option change; decides the novideo flag of message 43.
     */
    private int onAirCount_;

    public ContentManager mContentManager = null;
    public ContentUploadManager mContentUploadManager = null;

    private AudioSocketType usingAudioSocketType_ = AudioSocketType.none;

    /**
     * Refreshed by makeStatAndReset; getStat hands out statInfo_.clone() rather than the field.
     */
    public StatInfo statInfo_ = new StatInfo();
    private boolean showStat_ = false;

    /**
     * Capture clock: a millisecond value set from outside plus the elapsedRealtime moment it was
     * set, so GetCurrentCaptureTime can extrapolate between updates.
     */
    private long mlCurrentCaptureTime = 0;
    private long mlLastSetAudioCaptureTime = 0;
    /**
     * -1 until the first SetPlayTime call.
     */
    private long mlCurrentPlayTime = -1;
    private long mlLastSetAudioPlayTime = 0;

    /**
     * Null until setBreakoutInfo runs; setBreakoutStatus needs it to exist.
     */
    private BreakoutInfo mBreakoutInfo = null;

    /**
     * Gain controls for microphone and speaker, set from outside; remote requests read and set
     * their gains as 0 to 100 percent.
     */
    private AudioController.GainControlImplementor audioInputController_ = null;
    private AudioController.GainControlImplementor audioOutputController_ = null;

    private TFXSessionCtrlMediaProcDelegate mediaDelegate_ = null;
    private TFXSessionCtrlDelegate delegate_ = null;
    private TFXPollingReceiver pollingReceiver_ = null;

    /**
     * Runs the UDP audio probe check; the two counters hold probes sent and command 52 packets
     * received since the last check.
     */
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
     * The early return keeps the media delegate from hearing about a change that did not happen.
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
     * The first call fixes the breakout ID; later calls only update token and sub-group on the
     * existing object.
     */
    public void setBreakoutInfo(long breakoutId, long subGroup, long breakoutToken) {
        if (mBreakoutInfo == null) {
            mBreakoutInfo = new BreakoutInfo(breakoutId);
        }
        mBreakoutInfo.setGroup(breakoutToken, subGroup);
    }

    /**
     * Needs setBreakoutInfo to have run first, since mBreakoutInfo is not checked for null here.
     */
    public void setBreakoutStatus(BreakoutStatus breakoutStatus) {
        mBreakoutInfo.setStatus(breakoutStatus);
    }

    /**
     * The int is an ordinal of BreakoutStatus; a value outside its range throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setBreakoutStatus(int breakoutStatus) {
        BreakoutStatus bs = BreakoutStatus.values()[breakoutStatus];
        mBreakoutInfo.setStatus(bs);
    }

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
     * API version 0 selects the Type1 layout of the parameter map, any other version Type2. The
     * encode settings are then copied into SessionInfo, where the camera start request reads width
     * and height.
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
     * Keeps the application context rather than the passed one, so an Activity is not held by the
     * singleton after it is destroyed.
     */
    public void init(Context appContext) {

        appContext_ = appContext.getApplicationContext();

        displayUserVideoCount_ = 0;

        // onFinish nulls dialogManager, so init recreates it for the next session.
        if (dialogManager == null) {
            dialogManager = new DialogManager();
        }
    }


    /**
     * Tears the session down in order: upload and content state first, then every socket, then the
     * receiver thread, dialogs and the user list. The user codes saved for reconnects are cleared
     * last, so a fresh connection does not present a stale code.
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

        // Locks the same map that setMicMuteAll locks while it walks the users.
        synchronized(mSessionInfo.mUserMap) {
            mSessionInfo.mUserMap.clear();
        }

        if (mSessionInfo != null) {

            resetSession();
        }

        mSessionInfo.removeAllPermissionCall();
        // Zero means no previous user code; the DTS session init and the CSS client init only
        // append a code greater than zero.
        mSessionInfo.lastUserCode = mSessionInfo.lastContentUserCode = 0;
    }


    /**
     * 메시지 큐의 핸들러 정의
     */
    synchronized public void setHandler(Handler h) {

        handler_ = h;

        // The audio socket in slot 2 is built with a connection listener instead of a handler, so
        // only the DTS and CSS slots get the new handler.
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

        // Only interrupts; it does not wait for the thread to end. It returns null in every case,
        // so callers write t = clearThread(t).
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

    public StatInfo getStat() {
        return statInfo_.clone();
    }

    /**
     * Collects each existing socket's stats through getStateAndReset. Full figures are stored only
     * when both DTS and CSS stats exist, with zeros for an absent audio socket; otherwise
     * statInfo_ keeps its old figures and only the capture stat is rebuilt.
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
     * Toggles the overlay flag and posts message 6 carrying the new state as a Boolean.
     */
    public void showStat() {

        showStat_ = !showStat_;
        postMessage(6, showStat_);
    }

    /**
     * Builds the text returned for a user-status query of mode 1 or 3; each line ends in CRLF.
     */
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

            // If the package lookup fails, the version line is left out and the report goes on.
            PackageInfo info = appContext_.getPackageManager()
                    .getPackageInfo(appContext_.getPackageName(), 0);

            version = "Version\t\t: " + info.versionName + "." + info.versionCode + " (android)\r\n";
            sb.append(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sb.append("User Function\t: ");
        StringBuilder userFunc = new StringBuilder();
        // Each mask is compared with its own value. Example: func 0x45 gives CTRL/Audio/Chat. When
        // bit 0 is clear every name keeps its leading slash, so func 0x06 gives /Video/Audio.
        long func = mSessionInfo.myInfo.userFunc();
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
     * These wrappers bind a SessionCrypt call to a cryptor: DTS strings and all audio and video
     * payloads use mDTSCryptor, CSS strings and content files use mCSSCryptor. Both are null until
     * the DTS session key arrives.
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

    /**
     * Content files use the CSS cryptor, which differs from the DTS one only after a breakout key
     * exchange on CSS.
     */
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
     * Closing slot 2 also cancels the UDP probe timer, which would otherwise keep sending probes
     * with no audio socket. The slot is nulled so later sends treat it as disconnected.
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
     * This variant replaces the slot without closing a socket already in it, so connectToDTS and
     * connectToCSS close the slot first. It returns whatever the socket's connect returns.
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
     * Unlike the handler variant, this one closes any socket already in the slot before making the
     * new one.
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

    /**
     * Opens slot 2 to the DTS socket's remote IP, so the DTS socket must exist. TCP success
     * registers the new connection with the server and switches Send to it; UDP success switches
     * Send and starts the probe check. On failure or close the type falls back to none, so all
     * traffic returns to the DTS socket.
     */
    public boolean connectAudioSocket(final long userCode, final long socketKey, final boolean isTCP, int port) {
        disconnectSocket(2);
        TSocket.ConnectionListener listener = new TSocket.ConnectionListener() {
            // The listener keeps its own copies of the code and key for the TCP registration
            // packet.
            long userCode_ = userCode;
            long socketKey_ = socketKey;
            @Override
            public void onConnectSuccess(TSocket socket) {
                TLog.d("Main", (isTCP ? "TCP " : "UDP ") + "DTS(Audio) connect success. [" + launcherParam_.dtsIP() + "(" + socket.remoteIP() + ")" + ":" + launcherParam_.dtsPort() + "]");

                if (isTCP) {
                    Main.this.setUsingAudioSocketType(AudioSocketType.tcp);
                    sendInitDTSSubAddAudioSocket(userCode_, socketKey_);
                } else {
                    // The probe timer is started, with counters at zero, before these four probes,
                    // which are not counted as sent; replies to them can raise the received count
                    // above the sent count, so the check uses an absolute difference.
                    Main.this.setUsingAudioSocketType(AudioSocketType.udp);
                    doUDPAudioLiveCheck();
                    for (int i=0; i<4; i++) sendUDPConnect();   // 패킷 4번 송신
                }
            }
            @Override
            public void onConnectFail(TSocket socket) {
                // Only slot 2 is handled; a listener call for any other socket ID is only logged.
                if (socket.socketID() == 2) {
                    TLog.w("Main", "## Audio socket connect fail.");
                    Main.this.setUsingAudioSocketType(AudioSocketType.none);    // audio socket 연결 실패시 tcp(main socket)로 전송하도록.
                    Main.this.disconnectSocket(2);
                } else {
                    TLog.w("Main", "## Invalid socket id [" + socket.socketID() + "] receive.");
                }
            }
            @Override
            public void onConnectClosed(TSocket socket) {
                if (socket.socketID() == 2) {
                    TLog.w("Main", "## Audio socket disconnected.");
                    Main.this.setUsingAudioSocketType(AudioSocketType.none);
                    Main.this.disconnectSocket(2);
                } else {
                    TLog.w("Main", "## Invalid socket id [" + socket.socketID() + "] receive.");
                }
            }
        };
        return connectSocket(isTCP, 2, socket_[0].remoteIP(), port, m_QueueRecv, listener);
    }

    // UDP Audio Live 체크
    private void doUDPAudioLiveCheck() {
        // Restarting cancels any earlier timer so only one probe loop runs.
        if (mUDPAudioLiveCheckTimer != null) {
            mUDPAudioLiveCheckTimer.cancel();
            mUDPAudioLiveCheckTimer = null;
        }

        mUDPAudioLiveCheckSendCount = 0;
        mUDPAudioLiveCheckRecvCount = 0;

        // java.util.Timer runs the task on its own thread, first one second after start and then
        // every second.
        mUDPAudioLiveCheckTimer = new Timer();
        mUDPAudioLiveCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Every 20 probes it compares sent and received. Example: 20 sent and 9 received
                // differ by 11, at least 10, so the timer stops and the server is asked to change
                // the audio socket; 20 sent and 11 received differ by 9, so both counters reset
                // and probing continues. The zero check skips the first tick.
                if (mUDPAudioLiveCheckSendCount != 0 && mUDPAudioLiveCheckSendCount % 20 == 0) {
                    if (Math.abs(mUDPAudioLiveCheckSendCount - mUDPAudioLiveCheckRecvCount) >= mUDPAudioLiveCheckSendCount * 0.5f) {
                        mUDPAudioLiveCheckTimer.cancel();
                        mUDPAudioLiveCheckTimer = null;
                        sendUserSubRequestAudioDataSocketChange();
                        return;
                    } else {
                        mUDPAudioLiveCheckSendCount = 0;
                        mUDPAudioLiveCheckRecvCount = 0;
                    }
                }
                sendUDPConnect();
                mUDPAudioLiveCheckSendCount++;
            }
        }, 1000, 1000);
    }

    // 패킷 수신시 프로세스
    class RunnableProcessReceiveData implements Runnable {
        /**
         * Blocks on take until data or interruption; interruption ends the loop quietly. Any other
         * exception that escapes onSocketReceive is logged and also ends the thread, and no packet
         * is handled until doConferenceConnect starts a new receiver.
         */
        public void run() {
            try {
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

    /**
     * IDs of 3 or more and empty slots are logged and the packet is dropped; nothing is kept for
     * later.
     */
    public void sendTo(int socketID, TPacket packet) {
        if (socketID >= 3) {
            TLog.e("Main", "## sendTo - Invalid socket ID : " + socketID + ", cmd : " + (int) packet.GetCmd() + ", sub : " + (int) packet.GetSubCommand());
            return;
        }
        TSocket socket = socket_[socketID];
        if (socket == null) {
            TLog.w("Main", "## sendTo - socket[" + socketID + "] not connected. cmd : " + (int) packet.GetCmd() + ", sub : " + (int) packet.GetSubCommand());
            return;
        }

        socket.send(packet.GetBuffer());
    }

    public void Send(TPacket pack) {
        // The loop body always breaks on its first pass. With an audio socket in use,
        // TSocket.getCommandPriority decides per command and sub-command: priority 1 goes to slot
        // 2, anything else to the DTS socket.
        if (usingAudioSocketType_ != AudioSocketType.none) {
            for (;;) {
                // check command condition
                int priority = TSocket.getCommandPriority(pack.GetCommand(), pack.GetSubCommand());
                // if command is high priority, send using audio socket.
                if (priority == 1) {
                    sendTo(2, pack); break;
                }
                sendTo(0, pack); break;
            }
        } else {
            sendTo(0, pack);
        }
    }

    /**
     * CSS traffic never goes through the audio socket routing.
     */
    public void sendToCSS(TPacket pack) {
        sendTo(1, pack);
    }

    public void sendToDTS(TPacket pack) {
        sendTo(0, pack);
    }

    /**
     * UI 화면들에게 메시지를 전달한다. 핸들러를 통해 전달한다.
     */
    public void postMessage(int msg, Object obj) {
        // Each call builds a new Message, and message.obj carries the payload.
        Message message = new Message();
        message.what = msg;
        message.obj = obj;
        if (handler_ != null) handler_.sendMessage(message);
        else
        TLog.w("Main", "postMessage - message handler is not set!!!! [" + msg + "]");
    }

    public void postMessage(int msg, int arg1) {
        Message message = new Message();
        message.what = msg;
        // The int is boxed into obj, not arg1, so the receiver has to read it from obj as an
        // Integer.
        message.obj = arg1;
        if (handler_ != null) handler_.sendMessage(message);
        else
        TLog.w("Main", "postMessage - message handler is not set!!!! [" + msg + "]");
    }

    public void postMessage(int msg) {
        if (handler_ != null) handler_.sendEmptyMessage(msg);
        else
        TLog.w("Main", "postMessage - message handler is not set!!!! [" + msg + "]");
    }

    /**
     * Posted as message 19 with the text; the resource overload resolves the string here on the
     * calling thread.
     */
    public void ToastMessage(String text) {
        postMessage(19, text);
    }

    public void ToastMessage(int resID) {
        postMessage(19, getString(resID));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 오디오 틱 처리
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public synchronized void InitCaptrueTime() {
        // Moves only the base timestamp, so the extrapolated capture time restarts from the last
        // stored value.
        mlLastSetAudioCaptureTime = SystemClock.elapsedRealtime();
    }

    /**
     * Stored value plus time since it was set. Example: SetAudioCaptureTime(5000) at elapsed
     * 100000 ms, read at 100250 ms, returns 5250.
     */
    public synchronized long GetCurrentCaptureTime() {
        return mlCurrentCaptureTime + (SystemClock.elapsedRealtime() - mlLastSetAudioCaptureTime);
    }

    /**
     * Negative times are ignored. Both fields change inside one lock on this, matching the
     * synchronized getters, so a reader never sees a new value with an old base.
     */
    public void SetAudioCaptureTime(long ms) {
        if (ms < 0) return;

        synchronized (this) {
            mlCurrentCaptureTime = ms;
            mlLastSetAudioCaptureTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Same scheme as the capture clock, with the same rule for negative input.
     */
    public void SetPlayTime(long ms) {
        if (ms < 0) return;
        synchronized (this) {
            mlCurrentPlayTime = ms;
            mlLastSetAudioPlayTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Applies the session-wide mute flag to every user except those with share control, who get
     * false. The same rule is then applied to this client's own record.
     */
    public void setMicMuteAll(boolean bMuteAll) {
        // The old flag is kept so a change can be detected after the new one is stored.
        boolean lastMuteAll = mSessionInfo.micMuteAll;
        mSessionInfo.micMuteAll = bMuteAll;

        synchronized (mSessionInfo.mUserMap) {
            for (Map.Entry<Long, TUser> entry : mSessionInfo.mUserMap.entrySet()) {
                TUser user = entry.getValue();

                // 권한가진 사람은 제외.
				if (mSessionInfo.enableShareControl(user.code())) {
					user.setMicMuteAll(false);
                    continue;
                }

                user.setMicMuteAll(bMuteAll);
            }
        }

        TUser mi = mSessionInfo.myInfo;
        if (mi != null) {
            // The raw mute value before and after decides whether message 42 is posted. When this
            // user has control and the global flag changed, 42 is posted as well, so when both
            // hold it is posted twice.
            int oldRaw = mi.getMicMuteRaw();

            // 내가 권한을 가진 경우
            if (mSessionInfo.enableShareControl(0l)) {
                mi.setMicMuteAll(false);
            } else {
                mi.setMicMuteAll(bMuteAll);
            }

            int newRaw = mi.getMicMuteRaw();

            if (oldRaw != newRaw) {
                TLog.d("Main", "mute state change : " + oldRaw + " -> " + newRaw);
                Main.getInstance().postMessage(42);   // 뮤트 상태가 변경되면 UI에 보여야함.
            }
            // 통제해제, 통제시에 mute all 변경시 뷰에 업데이트 해준다.
            if (mSessionInfo.enableShareControl(0l) && lastMuteAll != bMuteAll) {
                Main.getInstance().postMessage(42);
            }
        }
    }

    /**
     * The media delegate hears every call, even without a change; the session delegate is told
     * only when the mode flips.
     */
    public void setAudioOnly(boolean audioOnly) {
        TLog.d("Main", "Main::setAudioOnly() mSessionInfo.audioOnly: " + mSessionInfo.audioOnly + " audioOnly: " + audioOnly);
        boolean lastAudioOnly = mSessionInfo.audioOnly;
        mSessionInfo.audioOnly = audioOnly;
        if (mediaDelegate_ != null) {
            mediaDelegate_.setAudioOnly(audioOnly);
        }

        // 오디오 온리 모드변경 알려줌.
        if (delegate_ != null && lastAudioOnly != audioOnly) delegate_.onChangeAudioOnlyMode(audioOnly);
    }

    // 초기 설정값으로 컨퍼런스 혹은 분반에 접속한다.
    public void doConferenceConnect() {
        // Requires setLauncherParam first; without it the method returns without connecting.
        ASSERT(launcherParam_ != null, "Invalid launcher parameter.");
        if (launcherParam_ == null) return;

        TLog.i("Main", "Connect conference - session : " + launcherParam_.dtsSessionID() + " " + launcherParam_.sessionName() + " / dts : " + launcherParam_.dtsIP() + ":" + launcherParam_.dtsPort());

        // Document folders of other sessions are removed before connecting, using mainSessionID
        // from the launcher parameter.
        cleanUnuseShareDocument(appContext_);

        mSessionInfo.sessionName = launcherParam_.sessionName();
        // Fixed video and audio type values; sendUserSubInit later writes them to the server.
        mSessionInfo.videoType = 4;
        mSessionInfo.audioType = 1;

        // Message 51 with show true and this text; the title key is present with a null value.
        HashMap<String, Object> obj = new HashMap<String, Object>();
        obj.put("show", true);
        obj.put("title", null);
        obj.put("message", getString(R.string.ids_app_0101));
        postMessage(51, obj);

        // 분반 정보가 있으면 설정.
        if (launcherParam_.breakoutStatus() != 0) {
            // A nonzero breakout status in the launcher parameter rebuilds breakout info, with the
            // status used as an ordinal of BreakoutStatus.
            setBreakoutInfo(launcherParam_.mainSessionID(), launcherParam_.breakoutSessionID(), launcherParam_.breakoutNumber());
            mBreakoutInfo.setStatus(BreakoutStatus.values()[launcherParam_.breakoutStatus()]);
        }
        // 분반 정보 여기까지

        // 수신 스레드 시작.
        m_ThreadReceiver = clearThread(m_ThreadReceiver);
        // The receiver thread has to run before the DTS connect so the handshake replies the
        // socket queues get processed.
        m_ThreadReceiver = new Thread(new RunnableProcessReceiveData());
        m_ThreadReceiver.start();

        // Status 1 is kConnectStatusDTSConnecting; onRegisterSuccess later reads it to tell a
        // first connect from a reconnect.
        connectStatus_ = 1;
        connectToDTS(launcherParam_.dtsIP(), launcherParam_.dtsPort());     // DTS 접속 요청
    }

    // 끊어졌다가 재접속하는 부분인 경우.
    public void tryReconnect() {
        // Full restart: message 52, every socket closed, local session data cleared, then a fresh
        // DTS connect to the launcher address. connectStatus_ is not changed here.
        postMessage(52);
        // 우선 기존 소켓을 모두 종료한다.
        disconnectSession();
        // 세션 정리
        resetSession();
        // connect to dts server..
        connectToDTS();
    }

    // tryReconnect(소켓정리를 하진않음. 딜레이 후 서버 정보 갱신 요청)
    public void tryReconnect(final int socketID, float delay) {
        // Does not close sockets. It sets status 3 for either socket ID, shows message 51, and
        // after the delay asks the helper for a new server address, typed D for the DTS socket and
        // C otherwise.
        TLog.d("Main", "tryReconnect - socket : " + socketID + " wait : " + delay);

        connectStatus_ = 3;

        HashMap<String, Object> obj = new HashMap<String, Object>();
        obj.put("show", true);
        obj.put("message", getString(R.string.ids_app_0103));
        postMessage(51, obj);

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. Example: delay 2.5 waits 2500 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TLog.d("Main", "Query getSvrInfo..");
                String type = (socketID == 0) ? "D" : "C";
                TOMMSInterfaceHelper.getInstance().shouldUpdateServerAddress(type);
            }
        }, (long)(delay * 1000));
    }

    private void tryRecoveryConnection(int socketID, int retryCount) {

        // Every path first posts message 51 with no payload, then one of three prompts.
        postMessage(51);

        // DTS, CSS 공용 메시지 처리.
        if (connectStatus_ < 3) {
            // States below 3, up to CSS connecting, post message 50 with the connect text and a 5
            // second wait. States 3 and 4 use the reconnect text with the same wait. Any other
            // state, connected included, posts 54 with a 15 second wait.
            String ip = (socketID == 0) ? launcherParam_.dtsIP() : launcherParam_.cssIP();
            int port = (socketID == 0) ? launcherParam_.dtsPort() : launcherParam_.cssPort();

            String mesage = getString(R.string.ids_app_0100, ip, port);

            HashMap<String, Object> obj = new HashMap<String, Object>();
            obj.put("display_message", mesage);
            obj.put("socketID", socketID);
            obj.put("wait_time", 5.0f);
            postMessage(50, obj);
        } else if (connectStatus_ == 3 || connectStatus_ == 4) {
            String ip = (socketID == 0) ? launcherParam_.dtsIP() : launcherParam_.cssIP();
            int port = (socketID == 0) ? launcherParam_.dtsPort() : launcherParam_.cssPort();

            String mesage = getString(R.string.ids_app_0102, ip, port);

            HashMap<String, Object> obj = new HashMap<String, Object>();
            obj.put("display_message", mesage);
            obj.put("socketID", socketID);
            obj.put("wait_time", 5.0f);
            postMessage(50, obj);
        } else {
            HashMap<String, Object> obj = new HashMap<String, Object>();
            obj.put("socketID", socketID);
            obj.put("wait_time", 15.0f);
            postMessage(54, obj);
        }
    }

    /**
     * Only DTS and CSS success is handled here; the audio socket reports through its own listener.
     * Each success records the address and sends the first handshake packet for that server.
     */
    public void onConnectSuccess(int socketID) {
        TLog.d("Main", "onConnectSuccess - socketID : " + socketID);
        if (socketID != 0 && socketID != 1) return;
        if (launcherParam_ == null) return;

        if (socketID == 0) {
            TLog.d("Main", "DTS connect success. [" + launcherParam_.dtsIP() + "(" + socket_[socketID].remoteIP() + ")" + ":" + launcherParam_.dtsPort() + "]");

            mSessionInfo.dtsIP = launcherParam_.dtsIP();
            mSessionInfo.dtsPort = launcherParam_.dtsPort();
            mSessionInfo.sessionName = launcherParam_.sessionName();

            sendInitDTSSubRequestInfo();
        } else if (socketID == 1) {
            TLog.d("Main", "CSS connect success. [" + launcherParam_.cssIP() + "(" + socket_[socketID].remoteIP() + ")" + ":" + launcherParam_.cssPort() + "]");

            mSessionInfo.cssIP = launcherParam_.cssIP();
            mSessionInfo.cssPort = launcherParam_.cssPort();

            sendInitCSSSubRequestInfo();
        }
    }

    // 소켓 커넥션 실패
    public void onConnectFail(int socketID) {
        TLog.d("Main", "onConnectFail #2 - socketID : " + socketID);
        // Audio socket failures are ignored here; its listener handles them.
        if (socketID != 0 && socketID != 1) return;

        tryRecoveryConnection(socketID, 0);
    }

    // 소켓 커넥션 종료
    public void onConnectClosed(int socketID) {
        // Order matters: the slot is freed first, the CSS user code is saved as
        // lastContentUserCode for the next client init, and only then may recovery start.
        TLog.d("Main", "onConnectClosed - socketIndex : " + socketID + " / CS : " + connectStatus_);
        if (socketID != 0 && socketID != 1) return;

        if (socketID == 0) {
            disconnectSocket(0);
        } else {
            disconnectSocket(1);
            isCSSConnectComplete_ = false;
        }

        if (mSessionInfo != null && mSessionInfo.myInfo != null) {
            TLog.d("Main", "onConnectClosed() user code for DTS: " + mSessionInfo.userCode + " for CSS: " + mSessionInfo.userCode4CSS);
            mSessionInfo.lastContentUserCode = mSessionInfo.userCode4CSS;
        }

        // 버전체크에서 실패한 경우에는 재접속 프로세스 진행하지 않는다.
        if (isServerVersionCheckFault_) return;

        // A closed DTS socket triggers recovery in states 5, 3 and 1, a closed CSS socket in 5, 4
        // and 2. Example: the CSS socket closes while status is 1, during the DTS connect, and no
        // recovery starts.
        if (socketID == 0) {
            if (connectStatus_ == 5 ||
                    connectStatus_ == 3 ||
                    connectStatus_ == 1) {
                tryRecoveryConnection(socketID, 0);
            }
        }
        if (socketID == 1) {
            if(	connectStatus_ == 5 ||
                    connectStatus_ == 4 ||
                    connectStatus_ == 2) {
                tryRecoveryConnection(socketID, 0);
            }
        }
    }

    // 소켓 커넥션 요청
    public boolean connectToDTS(String ip, int port) {
        TLog.d("Main", "TCP Connecting...to DTS " + ip + ":" + port);
        // The handler variant of connectSocket does not close an old socket, so slot 0 is closed
        // first. A thrown exception becomes onConnectFail(0), and the method then returns false.
        try {
            // 혹시 접속 되어있을지 모르니까..
            disconnectSocket(0);
            // 소켓 커넥션 시작
            return connectSocket(true, 0, ip, port, m_QueueRecv, handler_);
        } catch(Exception e) {
            // 소켓 커넥션에 실패한 경우... tryreconnect 시작하자.
            onConnectFail(0);
        }
        return false;
    }

    public boolean connectToDTS() {
        return connectToDTS(launcherParam_.dtsIP(), launcherParam_.dtsPort());
    }

    // 소켓 커넥션 요청
    public  boolean connectToCSS(String ip, int port) {
        TLog.d("Main", "TCP Connecting...to CSS " + ip + ":" + port);
        try {
            // 혹시 접속 되어있을지 모르니까..
            isCSSConnectComplete_ = false;
            // The complete flag is cleared before the socket goes, so onTimer stops CSS live
            // signals at once.
            disconnectSocket(1);
            // Upload state and the content list are reset so entries from an earlier CSS session
            // are not mixed with the new list; the content manager is created on first use.
            getContentUploadManager().reset();
            if (mContentManager == null) {
                mContentManager = new ContentManager();
            } else {
                mContentManager.reset();
            }

            // Message 22 is posted before the connect starts; a thrown exception leads to
            // onConnectFail(1) and a false return.
            postMessage(22);
            // 소켓 커넥션 시작
            return connectSocket(true, 1, ip, port, m_QueueRecv, handler_);
        } catch(Exception e) {
            // 소켓 커넥션에 실패한 경우... tryreconnect 시작하자.
            onConnectFail(1);
        }
        return false;
    }

    public boolean connectToCSS() {
        return connectToCSS(launcherParam_.cssIP(), launcherParam_.cssPort());
    }

    // 소켓 커넥션 종료
    public void disconnectSession() {
        // The audio socket closes and Send stops using it before the DTS socket goes, so nothing
        // is routed to a slot that is about to vanish.
        disconnectSocket(2);
        setUsingAudioSocketType(AudioSocketType.none);
        disconnectSocket(0);
        disconnectSocket(1);
        isCSSConnectComplete_ = false;
    }

    // 클리어 로컬 세션 데이터
    public void resetSession() {
        // Clears session data, posts message 80 with false and zeroes the displayed-video count so
        // the next layout is treated as a new start.
        if (mSessionInfo != null) {
            mSessionInfo.resetSession();

            // UI 업데이트 요청.
            postMessage(80, false);
            displayUserVideoCount_ = 0;
        }
    }

    // 서버와의 커넥션이 강제적으로 끊어진 경우.
    public void onDisconnectedBySocket(Integer socketID) {
        // Closes every socket, audio first, and posts message 1 with the disconnect text.
        TLog.d("Main", "Main::onDisconnectedBySocket : " + socketID.intValue());
        getInstance().disconnectSession();

        postMessage(1, getString(R.string.ids_app_0104));
    }

// 임시 폴더와 현재 세션 외의 문서 폴더를 삭제
private void cleanUnuseShareDocument(Context context)
    {
    	// The temp folder is always removed; in docs only subfolders are considered and loose
    	// files stay.
    	String tmpFolder = context.getFilesDir() + "/temp";
    	Functions.deleteFolder(tmpFolder);

    	String docFolderRoot = context.getFilesDir() + "/docs";
    	long mainSessionID = Main.getInstance().getLauncherParam().mainSessionID();
    	// A subfolder is kept when its absolute path starts with this path. Example: with main
    	// session 12, docs/12 is kept and docs/7 is deleted. Any exception ends the cleanup
    	// silently.
    	String docFolderSession = context.getFilesDir() + "/docs/" + mainSessionID;
    	try {
    		File docFolder = new File(docFolderRoot);
    		File[] strSubFolder = docFolder.listFiles();
    		// listFiles returns null when docs does not exist or cannot be read.
    		if (strSubFolder == null)
    			return;
    		for (int i = 0; i < strSubFolder.length; i++) {
    			if (strSubFolder[i].isDirectory())
    			{
    				String subFilePath = strSubFolder[i].getAbsolutePath();
    				if (subFilePath.startsWith(docFolderSession))
    					TLog.d("Main", "##  NOT DELETE [" + subFilePath + "]");
    				else
    				{
    					TLog.d("Main", "## WILL DELETE [" + subFilePath + "]");
    					Functions.deleteFolder(subFilePath);
    				}
    			}
    		}    		
    	} catch (Exception ex) {
    		
    	}
}

    /**
     * Users listed on join are added and message 18 posted; no new-user message 1000 is sent for
     * them.
     */
    private void onExistUserConnect(TUser pu) {
        mSessionInfo.addUser(pu);
        Main.getInstance().postMessage(18);
        
    	TLog.d("Main", "Exist user : " + Long.toHexString(pu.code()) + "[" + pu.ID() + "]  DTS Key[" + Long.toHexString(pu.dtsKey()) + "] User count["+ mSessionInfo.getUserCount() +"]");
        
    }

    private void onNewUserConnect(TUser pu) {
    	// This user's own code posts message 1002 and is not added to the user map, since its
    	// record is kept in myInfo.
    	if (mSessionInfo.userCode == pu.code()) {
            Main.getInstance().postMessage(1002);
            return;

    	} else {
            mSessionInfo.addUser(pu);
            Main.getInstance().postMessage(1000, pu);
            Main.getInstance().postMessage(18);

            TLog.d("Main", "New user : " + Long.toHexString(pu.code()) + "[" + pu.ID() + "]  DTS Key[" + Long.toHexString(pu.dtsKey()) + "] User count["+ mSessionInfo.getUserCount() +"]");
        }
    }

    /**
     * Runs when DTS reports this user as a new user. It stores myInfo, marks MPS ready and sends
     * media info before CSS starts.
     */
    private void onRegisterSuccess(TUser pMyData) {
    	TLog.d("Main", "Register Success My ID " + mSessionInfo.userID);
        
        mSessionInfo.myInfo = pMyData;
        
        mSessionInfo.isMPSReady = true;
        sendUserSubMediaInfoAndMulticastGroup();
        
        if (Main.getInstance().mUseCSS) {
        	// Status 1 becomes 2, CSS connecting; any other state becomes 4, the CSS reconnect
        	// state, which decides the recovery message if CSS fails.
        	connectStatus_ = (connectStatus_ == 1) ? 2 : 4;
            connectToCSS();
            
        }
        else {
        	// Without CSS the session counts as connected here, and message 51 with show false is
        	// posted.
        	connectStatus_ = 5;
        	
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("show", false);
            postMessage(51, data);	
        }
    }

    /**
     * Removes every trace of a leaving user: map entry, on-air entry, file sender, moderator,
     * presenter, shares, network monitoring and permission calls. Each role check compares with
     * the user's code, so one user can clear several roles in one call.
     */
    private void onDisconnectUser(TUser pu) {
        TLog.i("Main", "Main::OnDisconnectUser() user id : " + pu.ID());

    	mSessionInfo.removeUser(pu);

    	TLog.i("Main", "Disconnect user : " + Long.toHexString(pu.code()) + "[" + pu.ID() + "] DTS Key[" + Long.toHexString(pu.dtsKey()) + "] User count["+ mSessionInfo.getUserCount() +"]");
        
    	mSessionInfo.removeOnAirMap(pu.code());

    	// Viewers leave without a toast.
    	if (pu.isViewer() == false) {
    		// 기본 로컬 ToastMessage 사용
    		ToastMessage(getString(R.string.ids_app_0302, pu.displayName()));
    	}

    	// 강의 자료 공유 - END SHARE
        if (mSessionInfo.fileSender == pu.code()) {
        	mSessionInfo.fileSender = 0;
        }

        // Moderator 다운
        if (mSessionInfo.isModerator(pu.code())) {
        	ToastMessage(getString(R.string.ids_app_0303));
        	mSessionInfo.moderator = 0;
        	// When the moderator leaves and authority is not free, a client for which
        	// canProcessAuth(0L) is true asks for moderator authority, code 1, for itself.
        	if (!mSessionInfo.isFreeAuthority && mSessionInfo.canProcessAuth(0L)) {
        		sendUserSubAuthorityRequest(mSessionInfo.userCode, (byte) 1);
        	}
        }

        // Presenter 다운
        if (mSessionInfo.isPresenter(pu.code())) {
        	mSessionInfo.presenter = 0;
        }


        // Losing the MAC or screen share user restores the video state. Example: two users shown
        // with video and three on air give start true and novideo true.
        boolean macDisconnected = false;
        if (mSessionInfo.macUser == pu.code()) {
        	mSessionInfo.macUser = 0;
            macDisconnected = true;
        }
        if (mSessionInfo.screenShareUser == pu.code()) {
        	mSessionInfo.screenShareUser = 0;
            macDisconnected = true;
        }
        if (macDisconnected) {
            TLog.d("Main", "MAC User disconnected. onAirCount : " + onAirCount_ + " / displayUserVideoCount : " + displayUserVideoCount_);
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("start", (displayUserVideoCount_ > 0) ? true : false);
            data.put("novideo", (onAirCount_ > 0) ? true : false);
            data.put("mac_start", false);
            postMessage(43, data);

            if (delegate_ != null) {
                delegate_.onNeedUpdateViewLayout();
            }

            if(mediaDelegate_ != null) {
                mediaDelegate_.stopMACAudioStream();
            }

        }

        mSessionInfo.removeNetStatusMonitorUser(pu);
        // When no one monitors network status any more, status 0 is sent to stop reports.
        if (mSessionInfo.mNetStatusMonitorUser == null || mSessionInfo.mNetStatusMonitorUser.size() == 0) {
        	sendSystemSubNetStatus((byte) 0);
        }
        
        // Message 26 carries whether removePermissionCallByUser returned nonzero.
        if (mSessionInfo.removePermissionCallByUser(pu) != 0) {
        	postMessage(26, true);
        }
        else {
        	postMessage(26, false);
        }
    }

    private void onDisconnectUser(long usercode) {
    	TUser pu = mSessionInfo.getUser(usercode);
        if (pu == null) return;
        onDisconnectUser(pu);
    }

    /**
     * Disconnects every user that SessionInfo lists for the given DTS key, one at a time.
     */
    private void onDisconnectDTS(long code) {
    	ArrayList<Long> arr = mSessionInfo.getUserOnDTS(code);
        for(int i = 0 ; i < arr.size() ; i++) {
            onDisconnectUser(arr.get(i));	
        }
    }

	// 권한 요청 CALL 처리
	// -------------------
	public void doAcceptCall(CallPermissionItem item)
	{
		// Only the supremacy user may accept. The requester must be known, not a VoIP user and a
		// normal user; any failed check ends the call silently.
		if (item == null)
			return;
	
		if (mSessionInfo.isSupremacyUser() == false)
			return;
	
		TUser takeUser = mSessionInfo.getUser(item.mlRequestID);
		if (takeUser == null)
			return;
	
		if (takeUser.isVoIPUser() == true)
			return;
	
		if (takeUser.isNormalUser() == false)	// VoIP 사용자 및 제 3자는 승인하지 않는다
			return;
	
		// mlType selects the request: 0 camera, 1 moderator, 2 presenter, 4 drawing. Other values
		// do nothing.
		if ((int) item.mlType == 0)		// CAM
		{
			// Skips this client's own camera request when it lacks share control; otherwise it
			// asks the requester to start the camera, with start 1 and supremacy code -1.
			if (!mSessionInfo.enableShareControl(0) && item.mlRequestID == mSessionInfo.myCode())
				return;
	
			sendMediaControlSubCAMSupremacy(item.mlRequestID, mSessionInfo.myCode(), (byte) 1, -1);
		}
		else if ((int) item.mlType == 1)	// MODERATOR
		{
			// Holding the role already means nothing is sent; otherwise the server is asked to
			// grant authority 1.
			if (mSessionInfo.isModerator(item.mlRequestID))
				return;
	
			// 수업운영자 (MODERATOR) 권한 부여
			sendUserSubAuthorityRequest(item.mlRequestID, (byte) 1);
		}
		else if ((int) item.mlType == 2)	// PRESENTER
		{
			if (mSessionInfo.isPresenter(item.mlRequestID))
				return;
	
			// 발표자 (Presenter) 권한 부여
			sendUserSubAuthorityRequest(item.mlRequestID, (byte) 2);
		}
		else if ((int) item.mlType == 4)		// 그리기 권한 주기
		{
			// Drawing is granted only by a user with share control, and only to a requester
			// without share control or an existing draw right. The local flag is set before the
			// packet goes out.
			if (mSessionInfo.enableShareControl(0) == false)
				return;
	
			// 요청자가 제어권 공유 권한이 있다면 그리기 권한을 줄 필요가 없다.
			if (mSessionInfo.enableShareControl(item.mlRequestID) == true)
				return;
	
			// 이미 그리기 권한이 있으면 무시
			if (takeUser.enableDraw())
				return;
	
			// 그리기 권한 ON
			takeUser.setEnableDraw(true);
	
			// 사용자 그리기 리스트 갱신
			sendMessageSubSetDrawEnable(0, item.mlRequestID, true);
		}
	}

	// Alert Messages //
	// -------------------------
	public void MessageBox(int stringID)
	{
		// Message 2 carries caption and message; the int overload uses the OK string as caption.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put( "caption" , getString(R.string.ids_app_ok));
		data.put( "message" , getString(stringID));
        postMessage(2, data);
	}

	public void MessageBox(String message, String caption)
	{
		TLog.d("Main","MessageBox - caption : " + caption + " / message : " + message);
		
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put( "caption" , caption);
		data.put( "message" , message);
        postMessage(2, data);
	}

//-------- Content (다중 콘텐츠 처리) ----------
//
// ContentManager 객체에 대한 참조 얻음
// ----------------------------------
public ContentManager getContentManager() {
	// Created on first use and also by connectToCSS; onFinish resets it and sets it to null.
	if (mContentManager == null) {
		mContentManager = new ContentManager();
	}
	return mContentManager;
}

public ContentUploadManager getContentUploadManager() {
	if (mContentUploadManager == null) {
		mContentUploadManager = new ContentUploadManager();
	}
	return mContentUploadManager;
}

// Make file full path to handle contents in local
// -------------------------------------------------
public String MakeDocFullPath(String fileName)
{
	// Null or empty names give an empty string. Example: a.pdf gives <filesDir>/docs/a.pdf.
	if(fileName != null && !fileName.equalsIgnoreCase("")) {
		return appContext_.getFilesDir().getAbsolutePath() + "/docs/" + fileName;
		
	}else
		return "";
}

// 실제 문서를 화면에서 닫음
// ------------------------------
public void closeContentFile(byte nType, long contentID, long mediaID)
{
	OpenContentInfo content = mSessionInfo.getOpenContent(1);

	// Closes view 1 when contentID is 0 or when either the content or the file ID matches the open
	// one. Example: open content 5 file 9; a call with 5 and 3 closes it, a call with 6 and 3
	// returns.
	if (contentID != 0 && content.contentID() != contentID && content.fileID() != mediaID)
		return;

	HashMap<String, Object> data = new HashMap<String, Object>();
	data.put("viewNum", 1);
	postMessage(38, data);
}

// 동기화없이 로컬 독자 동작: 서버에 메시지 전송없이 화면에서 1개의 컨텐츠를 닫음
// ---------------------------------------------------------------------------------------------------------------------------
public void closeContentFileByContentID(long nContentID)
{
	// Local only: no packet is sent. A zero ID or a different open content is ignored.
	if (nContentID == 0)
		return;

	OpenContentInfo content = mSessionInfo.getOpenContent(1);
	if (content != null && content.contentID() == nContentID) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("viewNum", 1);
		postMessage(38, data);
	}
}

//-------- 그리기 등
//
//// SendMessageContentsDrawData
//// ---------------------------
public void sendMessageSubContentsDrawData(long dwUserCode, byte nType, long nContentID, long nFileID, TFDraw onDraw)
{
	// Passes its arguments straight on, in order, to the DTS sender.
	sendMessageSubContentsDrawDataToDTS(dwUserCode, nType, nContentID, nFileID, onDraw);
}

// SendMessageContentsDrawClear
// ---------------------------
public void sendMessageSubContentsDrawClear(long dwUserCode, byte nType, long nContentID, long nFileID)
{
	sendMessageSubContentsDrawClearToDTS(dwUserCode, nType);

	// User code 0 is also sent to CSS with the content and file IDs, so the stored annotations are
	// cleared there too.
	if (dwUserCode == 0)	// DrawAll
		sendMessageSubContentsDrawClearToCSS(nContentID, nFileID);
}

// Erase ALL Annotation
// 전체지움
public void eraseAllAnnotation()
{
	// Needs CSS, and clears the content open in view 1.
	if (mUseCSS == false)
		return;

	OpenContentInfo contentInfo = mSessionInfo.getOpenContent(1);
	sendMessageSubContentsDrawClear(0, (byte) 1, contentInfo.contentID(), contentInfo.fileID());
}

//-------- SEND: AUDIO VIDEO LAYOUT CONTROL ----------
//
// SendMediaControlSubSetLayout
// ----------------------------
public void changeVideoLayout(int diff)
{
	// No layout change in audio-only mode, without share control, or while layout 100 is active.
	if (mSessionInfo.audioOnly)
	{
		return;
	}

	if (mSessionInfo.enableShareControl(0L) == false)
	{
		ToastMessage(R.string.ids_app_0306);
		return;
	}

	if (mSessionInfo.videoLayout == 100L)
	{
		// Content Only는 Layout 을 전환 할 수 없다.
		return;
	}

	// A nonzero VR license widens the cycle from five layouts to six.
	int layoutCount = mSessionInfo.vrLicense == 0 ? 5 : 6;

	long currentLayout = mSessionInfo.videoLayout;

	// Example with vrLicense 0, cycling 3, 0, 2, 1, 4: from layout 4 at index 4, diff +1 gives 5,
	// past the end, so index 0 and layout 3. From layout 3, diff -1 gives -1, so the last index
	// and layout 4. Layout 100 is last in the array and never in the cycle.
	long[] a =  {3L, 0L, 2L, 1L, 4L, 101L, 100L} ;
	// 라이선스에 따라 앞쪽 layoutCount 개의 레이아웃만 순환
	List<Long> layoutArray = new ArrayList<Long>();
	for(int i = 0 ; i < layoutCount ; i++) {
		layoutArray.add(a[i]);
	}

	int layoutIndex = layoutArray.indexOf(currentLayout);
	// An unknown current layout counts as index 0. Any index past either end goes to the other end
	// rather than wrapping by modulo: diff +3 from index 4 gives index 0.
	layoutIndex = layoutIndex < 0 ? 0 : layoutIndex;
	layoutIndex += diff;
	if (layoutIndex < 0) {
		layoutIndex = layoutArray.size() - 1;
	}else if (layoutIndex > layoutArray.size() -1 ) {
		layoutIndex = 0;
	}
	currentLayout = layoutArray.get(layoutIndex);
	TLog.d("Main", "[DEVELOP] changeVideoLayout() = "  + currentLayout);
	// Sent with the session code first and this client's code second.
	sendMediaControlSubSetLayout(mSessionInfo.sessionCode, mSessionInfo.myCode(), (byte)currentLayout);	

}

// FILE CONTROL

// FILE Change
// ----------------------------
public void changeDoc(int diff) {
	// Share control is required; a toast explains otherwise.
	if (!mSessionInfo.enableShareControl(0)) {
		ToastMessage(R.string.ids_app_0308);
		return;
	}
	
	ContentManager cm = getContentManager();
	
	// 현재 열려있는 파일의 (ContentID, FileID) 정보를 얻음
	OpenContentInfo ci = mSessionInfo.getOpenContent(1);
	
	// 다음/이전으로 넘어갈 파일의 인덱스를 얻음
	int targetFileIndex = cm.getContentFileIndexIgnoreContentType(ci.contentID(), ci.fileID()) + diff;
	// The index runs over all files regardless of content type. Example: the open file at index 3
	// with diff -1 asks for index 2. An index with no file only logs; otherwise message 36 carries
	// the target file.
	ContentFileInfo targetFile = cm.getContentFileByIndexIgnoreContentType(targetFileIndex);
	
	// 넘어갈 파일이 존재하는 경우에만
	if (targetFile != null) {
		postMessage(36, targetFile);
	}
	else {
		TLog.d("Main", "Main::changeDoc cannot find file " + targetFileIndex);
	}
}

// LIVE SIGNAL (0 : DTS, 1 : CSS)
public void sendLiveSignal(int socketType)
{
	// A command 16 packet with one zero byte. DTS signals go through Send, so priority may place
	// them on the audio socket; CSS signals go straight to slot 1. Any other type sends nothing,
	// so slot 2 never gets a signal here.
	TPacket sendPacket = TPacket.CreateNewPacket((byte) 16);
	sendPacket.write((byte)0x00);
	sendPacket.MakePacketLength();

	if (socketType == 0)
	{
		Send(sendPacket);
	}
	else if (socketType == 1)
	{
		sendToCSS(sendPacket);
	}
}

// Timer Event
// ----------------------
public void onTimer()
{
	// The DTS counter rises on every call; a DTS signal goes out once it has reached 20, and the
	// counter resets. Example: signals on call 20, then call 40. CSS gets a signal every call once
	// its handshake is complete. Exceptions are swallowed so a failing tick does not reach the
	// caller.
	try {
		liveSignalSendCountForDTS_++;
		boolean resetDTSCount = false;
	
		for (TSocket socket : socket_)
		{
			if (socket == null)
				continue;
	
			// client socket and live signal required and protocol is connected
			if (socket.needSendLiveSignal() && socket.isConnected())
			{
				// If the DTS socket is not connected or needs no signal, the counter keeps growing
				// and a signal goes out on the first tick that qualifies.
				if (socket.socketID() == 0)
				{
					// send live signal for every after 20 times
					if (liveSignalSendCountForDTS_ < 20)
						continue;
	
					resetDTSCount = true;
				}
				else if (socket.socketID() == 1)
				{
					// not completed CSS connection
					if (!isCSSConnectComplete_)
						continue;
				}
	
				// send live signal packet
				sendLiveSignal(socket.socketID());
			}
		}

		if (resetDTSCount)
			liveSignalSendCountForDTS_ = 0;
	} catch(Exception ex) {}
}

// SOCKET RECV(READ) PROCESS
// -------------------------------
private void onSocketReceive(byte[] bData) throws InterruptedException
{
	// Each queued byte array is one whole packet. Reading starts at offset 4, and the write index
	// is set from the stored packet length, so reads stop at the packet's own end.
	TPacket packet = new TPacket(bData);

	packet.SetReadIndex((short)4);
	packet.SetPacketLength2WriteIndex();

	try {
		// Command bytes are signed, so values above 127 appear as negatives such as -56, -55 and
		// -54 for the CSS commands. Unknown commands are logged and dropped.
		switch(packet.GetCommand()) {
			case 1:		// INIT SERVER
				procInitDTS(packet);
				break;
				
			case 3:		// USER
				procUser(packet);
				break;
				
			case 5:		// CONTROL
				ProcControl(packet);
				break;
				
			case 6:		// MESSAGE
				procMessage(packet);
				break;
				
			case 7:		// MEDIA CONTROL
				procMediaControl(packet);
				break;
				
			case 10:
				if (mediaDelegate_ != null) {
					mediaDelegate_.procMediaVideoFromMPS(packet);
				}
				break;
				
			case 11:
				if (mediaDelegate_ != null) {
					mediaDelegate_.procMediaAudioFromMPS(packet);
				}
				break;
				
			case 12:	// MEDIA USER VOLUME DATA
				procMediaUserVolumeData(packet);
				break;
				
			case 13:
			case 14:
				break;
				
			case 15:	// SYSTEM
				procSystem(packet);
				break;
				
			case -56:	// INIT CSS
				procInitCSS(packet);
				break;
				
			case -54:	// CONTENTS LIST
				procContentList(packet);
				break;
				
			case -55:	// CONTENTS CONTROL
				procContentControl(packet);
				break;
				
			case 50:	// STREAM AUDIO
				if (mediaDelegate_ != null) {
					mediaDelegate_.procStreamAudio(packet);
				}
				break;
	        	
			// Counts probe packets for the UDP check; the timer task compares the count with
			// probes sent.
			case 52: // UDP 수신이 정상적으로 동작하는지 확인하는 커맨드
				mUDPAudioLiveCheckRecvCount++;
				break;

			default:
				TLog.w("Main", "Main::OnSocketReceive() Unknown Cmd : " + packet.GetCommand());
				break;
		}
	} catch (InterruptedException ex) {
		// Interruption is rethrown so the receiver loop ends; every other exception is logged here
		// so one bad packet does not stop reception.
		throw ex;
	} catch(Exception ex) {
		TLog.e("Main", "OnSocketReceive Error : " + ex.toString());
		ex.printStackTrace();
	}
}

// #define T_INIT_SERVER 		1 
// ------------------
private void procInitDTS(TPacket packet) throws Exception
{
	// Only mode 2, the answer to the request info packet, is handled.
	byte bMode = packet.readByte();
	if (bMode == 2)
		procInitDTSSubResponseInfo(packet);
}

// #define T_INIT_SERVER_SUB_RESPONSE_INFO 2 
// 핸드쉐이킹 프로세스의 인증서버로의 세션인증 요청에 대한 응답
// 받은 패킷 1Byte [Mode]
// [DWORD] [DWORD] [Byte] [InAddr]
// 1.dwVersion
// 2.dwServerSocketKey
// 3.nServerID
// 4.InAddr remoteAddr
// -------------------------------------------------------------------------------------------------------------------
private void procInitDTSSubResponseInfo(TPacket packet) throws Exception
{
	// Version, server socket key and server ID come first. The remote address after them is
	// optional: a read failure is logged and the handshake continues.
	long dwVersion = packet.readDWORD();
	long dwServerSocketKey = packet.readDWORD();
	byte nServerID = packet.readByte();
	
	try
	{
		mSessionInfo.remoteIP = packet.readInAddrV4();
		mSessionInfo.localIP = socket_[0].localIP();
		TLog.d("Main", "CMain::ProcInitDTSSubResponseInfo remoteIP : " + mSessionInfo.remoteIP + " localIP : " + mSessionInfo.localIP);
	}
	catch(Exception ex)
	{
		TLog.d("Main", "CMain::ProcInitDTSSubResponseInfo remoteAddr read fail.", ex);
	}
	
	TLog.d("Main", "procInitDTSSubResponseInfo version : " + dwVersion + " DTS : " + T.DTS_SERVER_VERSION);
	// A version other than T.DTS_SERVER_VERSION sets the fault flag, so later closes do not
	// trigger reconnects, and posts message 53.
	if (dwVersion != T.DTS_SERVER_VERSION)
	{
		isServerVersionCheckFault_ = true;
		TLog.e("Main", "CMain::ProcInitDTSSubResponseInfo() dwVersion != DTS_SERVER_VERSION");
		
		postMessage(53, null);
		return;
	}

	// The key is sent back in the session init and checked against TCP audio socket requests.
	mSessionInfo.DTSServerSocketKey = dwServerSocketKey;
	// Only server ID 3 continues the handshake; any other ID sends nothing further.
	if (nServerID == 0x03)
	{
		sendUserSubSessionInit();
	}
}

// #define T_USER				3 
// ------------------ 
private void procUser(TPacket packet) throws Exception {
	byte bMode = packet.readByte();
	
	switch ((int)bMode) {
		case 2:		// SESSION READY
			procUserSubSessionReady(packet);
			break;
			
		case 4:		// SESSION KEY RESPONSE
			procUserSubSessionKeyResponse(packet);
			break;
			
		case 8:		// SUCCESS IN DTS
			procUserSubSuccessInDTS(packet);
			break;
			
		case 9:		// NEW USER
			procUserSubNewUser(packet);				
			break;					
				
		case 19:
			break;
			
		case 22:	// EXIST USER2
			procUserSubExistUser2(packet);
			break;
			
		case 12:	// DISCONNECT
			procUserSubDisconnect(packet);
			break;
						
		case 13:	// DISCONNECT ON DTS
			procUserSubDisconnectOnDTS(packet);
			break;
		
		case 23:
			break; // 미연에 방지 Case Code
		
		case 15:	// RC
			procUserSubRC(packet);
			break;			

		case 17:	// AUTHORITY INFO
			procUserSubAuthorityInfo(packet);
			break;

		case 21:	// CHANGE NORMAL USER
			procUserSubChangeNormalUser(packet);
			break;

		case 25:	// REQUEST AUDIO DATA (TCP)
			procUserSubRequestAudioDataSocket(packet);
			break;

		case 29:	// REQUEST AUDIO DATA (UDP)
			procUserSubRequestAudioDataUDPSocket(packet);
			break;
			
		default:
			TLog.w("Main", "Main::ProcUser() unknown bMode : " + bMode);
	}
}

    /**
     * The server's first reply: the user code it assigns is stored in the launcher parameter, then
     * copied into SessionInfo with the session and user identity.
     */
    private void procUserSubSessionReady(TPacket rp) throws Exception
    {
        TLog.i("Main", "Main::ProcUserSubSessionReady() Packet Length : " + rp.GetPacketLength());

        launcherParam_.setUserCode(rp.readDWORD());

        TLog.i("Main", "Main::procUserSubSessionReady() userCode : " + launcherParam_.userCode());

        //유저 기본 정보(m_Session_Info)구조체 초기화
        mSessionInfo.sessionCode = launcherParam_.dtsSessionID();
        mSessionInfo.sessionCodeForCSS = launcherParam_.cssSessionID();
        mSessionInfo.userID = launcherParam_.userID();
        mSessionInfo.userCode = launcherParam_.userCode();
        mSessionInfo.displayName = launcherParam_.userName();
        // lastUserCode lets a later session init present this code again after a reconnect.
        mSessionInfo.lastUserCode = launcherParam_.userCode();

        // The key request creates the RSA pair whose private half decodes the next reply.
        sendUserSubSessionKeyRequest();
    }

    private void procUserSubSessionKeyResponse(TPacket rp) throws Exception
    {
        TLog.i("Main", "Main::ProcUserSubSessionKeyResponse() Packet Length : " + rp.GetPacketLength());

        byte[] sessionKey;
        int sessionKeyLength;

        {
            // Offset and size fields are skipped; the WORD length decides how many key bytes
            // follow. A zero length or a short read logs and stops the handshake.
            rp.skipRead(4);//dwOffsetToSessionKey
            rp.skipRead(4);//dwSizeToSessionKey
            sessionKeyLength = rp.readWORD();
            if (sessionKeyLength == 0)
            {
                TLog.e("Main", "Main::ProcUserSubSessionKeyResponse() sessionKeyLength : " + sessionKeyLength);
                return;
            }

            byte[] buffer = new byte[sessionKeyLength];
            if (!rp.Read(buffer, sessionKeyLength))
            {
                TLog.e("Main", "Main::ProcUserSubSessionKeyResponse() read fail.");
                return;
            }

            // The bytes are reversed in place, then decoded by the same RSACrypto instance that
            // produced the public key in the request.
            RSACrypto.reverseMemory(buffer);

            // RSA로 암호화된 세션 키를 복호화한다.
            sessionKey = RSACrypto.getInstance().decoding(buffer);
        }
        // 키를 생성한다.
        if (mDTSCryptor == null)
            mDTSCryptor = new SeedxCrypt();

        // The existing cryptor object is reused across reconnects and re-keyed. CSS shares it
        // until a breakout key exchange gives CSS its own.
        mDTSCryptor.seedxInit(sessionKey);
        mCSSCryptor = mDTSCryptor;

        // The user init carries strings encrypted with the new key, so it can only follow this
        // step.
        sendUserSubInit();
    }

    /**
     * Reads the maximum user count and two encoding blocks of five WORDs each, stored as shorts;
     * sendUserSubMediaInfoAndMulticastGroup later sends them back in the same order.
     */
    private void procUserSubSuccessInDTS(TPacket rp) throws Exception
    {
        TLog.i("Main", "Main::ProcUserSubSuccessInDTS() Packet Length : " + rp.GetPacketLength());

        // mSession_Info에 유저의 최대 수를 저장한다.
        int wMaxUserCount;
        {
            rp.skipRead(4);//dwOffsetToUserCode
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

    /**
     * When the new user is this client, its record is built without the private env part,
     * registration runs first so myInfo exists, and onNewUserConnect then only posts 1002. Other
     * users are added normally.
     */
    private void procUserSubNewUser(TPacket rp) throws Exception
    {
        rp.skipRead(4);//dwOffsetToUserCode

        long code = rp.readDWORD();
        TLog.d("Main", "procUserSubNewUser() code = " + code + " userCode = " + mSessionInfo.userCode);
        boolean hasPrivateEnv = code != mSessionInfo.userCode;
        TUser user = TUser.create(code, rp, hasPrivateEnv);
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

    /**
     * The count is a signed byte, so a count above 127 reads as negative and the loop adds nobody.
     * Each entry starts with a WORD size that is only checked for zero; TUser.create must read
     * exactly one entry.
     */
    private void procUserSubExistUser2(TPacket rp) throws Exception
    {
        TLog.d("Main", "RECV TCmdUserSubExistUser2");
        rp.readDWORD();//Offset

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
                onDisconnectUser(rp.readDWORD());//dwOffsetToUserCode
            }
        }
        catch(Exception e)
        {
            // The user code list ends when the packet has no more to read.
        }
    }

    /**
     * The key is a 64-bit value naming a DTS; every user on it is disconnected if the session code
     * matches.
     */
    private void procUserSubDisconnectOnDTS(TPacket rp) throws Exception
    {
        rp.skipRead(4);//dwOffsetToSessionID

        long dwSessionCode = rp.readDWORD();
        long userIdx = rp.readPtr64();//dwOffsetToUserCode
        if(dwSessionCode != mSessionInfo.sessionCode)
        {
            return;
        }

        onDisconnectDTS(userIdx);
    }

    /**
     * Only sets the flag; the rest of the packet is not read.
     */
    private void procUserSubRC(TPacket rp) throws Exception
    {
        mSessionInfo.representClient = true;
    }

    /**
     * Stores the new moderator and presenter, then updates what depends on authority: file
     * sending, chat, environment broadcast, pending calls, draw right and mute.
     */
    private void procUserSubAuthorityInfo(TPacket rp) throws Exception
    {
        rp.skipRead(4);//dwOffsetToSessionID
        rp.skipRead(4);//dwOffsetToAuthorityInfo

        final long newModerator = rp.readDWORD();
        final long newPresenter = rp.readDWORD();

        // Read before the new values are stored so a handover away from this client can be
        // detected below.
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
                // When this client was the sender, it also sends file-send type 1 with user 0.
                if(mSessionInfo.fileSender == mSessionInfo.userCode)
                {
                    sendMessageSubFileSend((byte) 1, 0L);
                }

                mSessionInfo.fileSender = 0L;
            }
        }

        // Chat is on only with user function bit 64 and either chat enabled or share control.
        // Example: bit 64 set, chat disabled and this client a controller gives true.
        postMessage(4, Boolean.valueOf((mSessionInfo.checkUserFunc(64L) == 64L) && (mSessionInfo.enableChat || mSessionInfo.enableShareControl(0L))));

        final long supremacy = mSessionInfo.supremacyUserKey();

        // 수퍼마시인 사용자는 MessageSubInitEnvFromSupremacy를 전송한다.
        if( mSessionInfo.userCode == supremacy )
        {
            // The supremacy user sends its view environment with target code 0.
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
            if(mSessionInfo.micMuteAll)
            {
                // Only when mute-all is on does the controller unmute the microphone and clear its
                // own mute-all state.
                audioInputController_.setMute(false);

                mSessionInfo.myInfo.setMicMuteAll(false);
            }
        }

        // Copied to a local so the null check and the call use the same reference.
        TFXSessionCtrlDelegate sessionCtrlDelegate = delegate_;
        if (sessionCtrlDelegate != null)
            sessionCtrlDelegate.onChangeAuthority(newPresenter, newModerator, oldSupremacy);
    }

    private void procUserSubChangeNormalUser(TPacket rp) throws Exception
    {
        rp.skipRead(4);//dwOffsetToSessionID

        long dwUserCode = rp.readDWORD();//dwOffsetToUserCode

        // For this client the stored record is switched to normal and re-posted as message 1000;
        // for others the rest of the packet builds a new user record.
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
        long dwOffsetToUserCode = rp.readDWORD();;
        long dwOffsetToSocketKey = rp.readDWORD();;

        // Both the user code and the DTS server socket key from the handshake must match before a
        // TCP audio socket is opened on the DTS port.
        if( dwOffsetToUserCode != mSessionInfo.userCode )
        {
            TLog.w("Main", "procUserSubRequestAudioDataSocket : userCode not match.");
            return;
        }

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
        // The UDP variant carries its own port and a 64-bit key; only the user code is checked.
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

        // Sub-commands 14 and 52 share the rotate-all handler, 107 and 108 the breakout message
        // handler, and the listed unused codes are consumed silently.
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

                // A CSS reporter forwards the whole received packet to CSS unchanged.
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
        // After the receiver and sender codes come content ID, file ID and view number; a zero ID
        // ends the handler.
        rp.skipRead(4);

        long dwContentID = rp.readDWORD();
        long dwFileID = rp.readDWORD();
        byte nViewNum = rp.readByte();

        TLog.d("Main", "RECV TCmdMessageSubContentsOpen [viewNum:" + nViewNum + " content id : " + dwContentID + " file id : " + dwFileID);

        if (dwContentID == 0 || dwFileID == 0)
            return;

        //수신한 정보를 SessionInfo에 저장.
        mSessionInfo.setOpenContent( dwContentID, dwFileID , nViewNum);

        //SessionInfo에서 열려고 요청하는 contents id,fid가 이미 다운로드가 되어 있거나, 다운로드가 안 되었으면 새로 받아야 하는 파일이니까.
        ContentManager contentManager = getContentManager();
        // The open content is recorded even when its file is not yet available locally.
        ContentFileInfo contentFileInfo = contentManager.getContentFile(dwContentID , dwFileID);

        // 콘텐츠 파일이 없으면, 다운로드 큐에 새로운 파일을 등록하고 다운로드를 시도한다.
        if(contentFileInfo == null)
        {
            // An unknown file goes to the front of the download queue. A known file with state 2
            // posts message 37 with type -1; state 1 means a download is running and nothing is
            // done; any other state queues the file at the front again.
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

        // Only a user with share control can close a view.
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

        // The view number is read before the relay, so the relayed bytes start at the draw
        // payload.
        byte viewNum = rp.readByte();

        if (dwContentID != 0 && dwFileID != 0)
        {
            // With valid IDs, the supremacy user stores the drawing on CSS and a CSS reporter
            // sends a notify instead; both copy the remaining bytes from the current read
            // position.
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

        // The packet itself, still positioned at the draw payload, goes to the UI as buffer; the
        // sender code is cast to int.
        HashMap<String,Object> map = new HashMap<>();
        map.put("sender", (int) dwOffsetToUserCode);
        map.put("buffer", rp);
        postMessage(70, map);

    }

    private void procMessageSubContentsDrawClear(TPacket rp) throws Exception
    {

        // Skips receiver and sender codes; only view 1 clears are handled.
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
            // Content and file IDs are an optional 8-byte tail; a read error there is logged and
            // the clear still happens. A CSS reporter relays the clear.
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

        // Message 71 is posted for every view 1 clear, whether or not IDs were present.
        postMessage(71);

    }

    private void procMessageSubContentsInitRequest(TPacket rp) throws Exception
    {
        rp.skipRead(4);

        // Only the supremacy user answers; with nothing open in view 1 it replies with zero IDs,
        // which the open handler ignores.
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
        if (wViewNum != 1)
            return;

        // TFXPollData.create parses the rest of the packet; the receiver is copied to a local
        // before use.
        TFXPollData pollData = TFXPollData.create(rp);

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

        // Sub-message and reserved byte follow the view number; views other than 1 are dropped
        // first.
        bySubMsg = rp.readByte();
        byte reserved = rp.readByte();

        TFXPollingReceiver receiver = pollingReceiver_;
        if(receiver != null)
            receiver.onReceivePollControl(dwOffsetToUserCode, bySubMsg, reserved);
    }

    /**
     * Version-1 environment of the supremacy user, filled both by the env message and by the MPS
     * environment packet.
     */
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

        // Only version 1 is understood; other versions are ignored after the version byte. The
        // environment DWORD is read byte-reversed, matching writeReverse on the send side.
        byte version = pPacket.readByte();
        if(version == 1){
            SupremacyEnv_Ver1 envInfo = new SupremacyEnv_Ver1();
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
        // One view mode is applied to all three views.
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
        // Rotation only applies when both IDs are nonzero. An optional trailing DWORD is relayed
        // by a CSS reporter; a read error there is logged and the rotation still applies.
        if(contentID != 0 && fileID != 0) {
            // optional extension field
            if(pPacket.GetLeftReadableBufferLength() >= 4) {
                try {
                    long dwExtra = pPacket.readDWORD();
                    if(mSessionInfo.isCSSReporter) {
                        sendMessageSubContentsRotateNotify(contentID, fileID, rotate, dwExtra);
                    }
                } catch (Exception e) {
                    TLog.d("Main", "procMessageSubContentsRotate expansion read error");
                }
            }
            // The content manager is updated first; message 39 is posted only when the rotated
            // file is open in view 1.
            getInstance().getContentManager().procMessageSubContentsRotate(contentID, fileID, rotate);
            OpenContentInfo openContent = mSessionInfo.getOpenContent(1);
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
        // Own packets and unknown users are ignored; only version 1 is parsed.
        if(mSessionInfo.userCode == userCode) return;

        TUser user = mSessionInfo.getUser(userCode);
        if(user == null) return;

        byte version = pPacket.readByte();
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
        // Example: environment 0x2C sets bits 2, 3 and 5, so draw on, hand raised, camera control
        // off and mic mute raw value 2.
        user.setEnableDraw(BitsByDWORD.Get(envInfo.environment, 2, 1) != 0);
        user.setHand(BitsByDWORD.Get(envInfo.environment, 3, 1) != 0);
        user.setMicMuteByRaw((int)BitsByDWORD.Get(envInfo.environment, 4, 2));

        TLog.d("Main", "WB InitEnvFromPrivate ID : " + user.ID() + " / camCtrl : " + (user.camControllable() ? "YES" : "NO") + " / enableDraw : " + (user.enableDraw() ? "YES" : "NO") + " / isHand : " + (user.isHand() ? "YES" : "NO") + " / mute : " + user.getMicMuteRaw());
    }

    private void procMessageSubUserChat(TPacket pPacket) throws Exception {
        long targetID = pPacket.readDWORD();
        long senderID = pPacket.readDWORD();
        // The message is decrypted with the DTS cryptor.
        String msg = SessionCrypt.readEncStringW(pPacket, mDTSCryptor);

        MainChatItem item = new MainChatItem();
        TUser user = mSessionInfo.getUser(senderID);
        if(user == null) {
            item.mszName = getString(R.string.ids_chat_0001);
        } else {
            item.mszName = user.displayName();
        }
        item.mszChat = msg;
        // A nonzero target marks a one-to-one message with an asterisk; an unknown sender gets the
        // default name resource.
        if(targetID != 0) {
            item.mszOneOnOne = "*";
        }
        getInstance().postMessage(40, item);
    }

    private void procMessageSubCallPermission(TPacket pPacket) throws Exception {
        if(!mSessionInfo.isSupremacyUser()) return;

        pPacket.skipRead(4);
        long userCode = pPacket.readDWORD();
        byte bMode = pPacket.readByte();
        TUser user = mSessionInfo.getUser(userCode);
        if(user == null) return;

        // Only the supremacy user queues permission calls; message 26 with true signals a pending
        // call.
        mSessionInfo.addNewPermissionCall(bMode, user);
        postMessage(26, Boolean.TRUE);
    }

    /**
     * Applied only when the requester has share control.
     */
    private void procMessageSubSetAllwaysOnTop(TPacket pPacket) throws Exception {
        pPacket.skipRead(4);
        long requesterID = pPacket.readDWORD();
        byte bEnable = pPacket.readByte();
        if(!mSessionInfo.enableShareControl(requesterID)) return;

        mSessionInfo.alwaysOnTop = bEnable != 0;
    }

    private void procMessageSubSetDrawEnable(TPacket pPacket) throws Exception {
        pPacket.skipRead(4);
        long requesterID = pPacket.readDWORD();
        long userCode = pPacket.readDWORD();
        boolean bEnable = pPacket.readByte() != 0;
        boolean changed = true;

        // A change to this client's draw right is applied whatever the requester's authority, and
        // message 24 is posted only when it really changed. Other users change only when the
        // requester has control. Message 18 is posted in every case.
        if(userCode == mSessionInfo.myCode()) {
            if(mSessionInfo.myInfo.enableDraw() != bEnable) {
                mSessionInfo.myInfo.setEnableDraw(bEnable);
            } else {
                changed = false;
            }
        } else {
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
        // Mode 1 resets the split to 50, mode 2 takes the ratio; other modes leave it. The ratio
        // is read in every case.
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

        user.setMicMuteByRaw(bMute);
    }

    private void procMessageSubShowUserInfo(TPacket pPacket) throws Exception {
        pPacket.skipRead(4);
        long requesterID = pPacket.readDWORD();
        byte bMode = pPacket.readByte();

        // Mode 0 answers with audio volume, local IP and resource use; mode 14 answers with the IP
        // only. Modes 10 and 9 set speaker and microphone gain from a percent, so 75 becomes 0.75.
        // Other modes are only logged.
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
            long volume = pPacket.readDWORD();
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
        pPacket.skipRead(4);

        String msg;
        // Each reason byte picks a message and unknown values use the default; message 45 carries
        // the text.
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
        // Mode 1 answers with the user status text, mode 3 with user status and device info as two
        // packets; each reply carries status 2, and mode 2 is ignored.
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
        // Requests from this client itself or from unknown users are ignored.
        if(requesterID == mSessionInfo.userCode) return;

        TUser user = mSessionInfo.getUser(requesterID);
        if(user == null) return;

        if(bMode == 1) {
            // Mode 1 adds a monitor and sends status 1 only when the list was empty before, so
            // reports start once. Any other mode removes the user and sends status 0 when the list
            // becomes empty.
            boolean wasEmpty = mSessionInfo.mNetStatusMonitorUser == null || mSessionInfo.mNetStatusMonitorUser.size() == 0;
            mSessionInfo.addNetStatusMonitorUser(user);
            // start reporting with the first monitoring user
            if(wasEmpty) {
                sendSystemSubNetStatus((byte)1);
            }
        } else {
            mSessionInfo.removeNetStatusMonitorUser(user);
            if(mSessionInfo.mNetStatusMonitorUser == null || mSessionInfo.mNetStatusMonitorUser.size() == 0) {
                sendSystemSubNetStatus((byte)0);
            }
        }
    }

    private void procMessageSubContentsRotateAllRequestForTomms(TPacket pPacket) throws Exception {
        pPacket.readDWORD();
        pPacket.readDWORD();
        long pos = pPacket.readDWORD();
        // Java evaluates arguments left to right, so the content DWORD is read before the type
        // byte; reordering the arguments would change the parse.
        sendMessageSubContentsRotateAllRequest(pPacket.readDWORD(), pPacket.readByte(), pos);
    }

    /**
     * Unlike most handlers, no leading fields are skipped: the content ID is the first DWORD after
     * the sub-command.
     */
    private void procMessageSubContentsRotateAll(TPacket pPacket) throws Exception {
        long contentID = pPacket.readDWORD();
        byte rotate = pPacket.readByte();
        getContentManager().procMessageSubContentsRotateAll(contentID, rotate);

        OpenContentInfo openContent = mSessionInfo.getOpenContent(1);
        if(contentID == openContent.contentID()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("contentID", contentID);
            map.put("fileID", openContent.fileID());
            getInstance().postMessage(39, map);
        }
    }

    private void procMessageSubContentsRotateAllResponse(TPacket pPacket) throws Exception {
        TLog.d("Main", "RECV TCmdMessageSubContentsRotateAllResponse");
        pPacket.readDWORD();
        pPacket.readDWORD();
        // Forwarded to DTS as a notify request; elapsedRealtime, truncated to an int, fills the
        // field the receiving side reads as the extra value.
        sendMessageSubContentsRotateAllNotifyRequest(pPacket.readDWORD(), pPacket.readByte(), SystemClock.elapsedRealtime());
    }

    private void procMessageSubContentsRotateAllNotifyRequest(TPacket pPacket) throws Exception {
        pPacket.readDWORD();
        pPacket.readDWORD();
        long dwExtra = pPacket.readDWORD();
        long nOwnerID = pPacket.readDWORD();
        byte mode = pPacket.readByte();
        // Only a CSS reporter passes the notify on to CSS.
        if(mSessionInfo.isCSSReporter) {
            sendMessageSubContentsRotateAllNotify(nOwnerID, mode, dwExtra);
        }
    }

    private void procMessageSubBreakoutSessionInfo(TPacket pPacket) throws Exception {
        pPacket.readDWORD();
        long mainSessionID = pPacket.readDWORD();
        long breakoutSessionID = pPacket.readDWORD();

        TFXSessionCtrlDelegate delegate = delegate_;
        if(delegate != null)
            delegate.shouldReceiveBreakoutSessionInfo(mainSessionID, breakoutSessionID);
    }

    private void procMessageSubBreakoutMessage(TPacket pPacket) throws Exception {
        pPacket.readDWORD();
        long sessionID = pPacket.readDWORD();
        // The name is a plain wide string; message and target are decrypted with the CSS cryptor.
        // The timestamp is the local time of receipt.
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

        // Dispatches control sub-commands; unknown ones are logged.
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

    /**
     * Initial session environment from the server: authority flags, times, video layout, MPS
     * address, feature bits, limits and an optional supremacy environment, read strictly in this
     * order. It ends by reporting the session as connected and sending this client's private
     * environment.
     */
    private void procControlSubInitEnvFromMPS(TPacket packet) throws Exception {
        packet.skipRead(4);

        // The authority WORD is read byte-reversed; its bits are decoded further down.
        int authority = packet.readWORDReverse();
        SYSTEMTIME serverTime = packet.readSYSTEMTIME();
        SYSTEMTIME confStartTime = packet.readSYSTEMTIME();
        SYSTEMTIME confEndTime = packet.readSYSTEMTIME();
        byte videoLayout = packet.readByte();
        byte videoFrameMode = packet.readByte();

        // Four address bytes become the MPS IP; a short read ends the handler before any other
        // state is set.
        byte[] MPSAddress = new byte[4];
        if (!packet.Read(MPSAddress, 4)) {
            TLog.e("Main", "Main::ProcControlSubInitEnvFromMPS MPS address read fail.");
            return;
        }
        mSessionInfo.mpsIP = ConvertString.InAddrByte2String(MPSAddress);
        mSessionInfo.mpsPort = packet.readWORD();

        TLog.d("Main", "MPS Server Information Setup : " + mSessionInfo.mpsIP + ":" + mSessionInfo.mpsPort);

        // Bit array entries 0, 1, 6 and 7 give the time limit, session-end flag, session-end type
        // and mic unmute permission.
        byte bits = packet.readByte();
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

        // Two bits starting at bit 4; a value of 3 is treated as 0, so vrLicense is 0 to 2.
        byte vrLicense = (byte) BitsByBYTE.Get(bits1, 4, 2);
        if(vrLicense >= 3) vrLicense = 0;
        mSessionInfo.vrLicense = vrLicense;
        boolean shouldNoUserVoice = bitinfo1[6] == 1;
        if (mediaDelegate_ != null) {
            mediaDelegate_.shouldReceiveNoUserVoicePlayback(shouldNoUserVoice);
        }

        // Remaining time in seconds. Example: server 10:00:00 and end 10:45:00 give 2700. Message
        // 46 carries it only when the time-limit bit is set, otherwise 0.
        long cTime = serverTime.toDate().getTime();
        long eTime = confEndTime.toDate().getTime();
        long remainTime = (eTime - cTime) / 1000;// 초로 계산
        TLog.d("Main", "confLimit : " + (confLimit ? "YES" : "NO") + " / startTime : "
                + confStartTime.toDate().toString()
                + " / endTime : " + confEndTime.toDate().toString()
                + "  / currentTime : " + serverTime.toDate().toString()
                + " / remain : " + remainTime);

        long realRemainTime = 0;
        if (confLimit)
            realRemainTime = remainTime;
        postMessage(46, realRemainTime);

        byte maxVideoNumberDoc = packet.readByte();
        byte maxVideoNumberVideo = packet.readByte();

        // The maximum bitrate is read and discarded.
        packet.readWORD();//Video max bitrate
        byte videoQuality = packet.readByte();

        // A flag byte of 1 means a version-1 supremacy environment follows, parsed as in the env
        // message.
        if(packet.readByte() == 1) {
            SupremacyEnv_Ver1 supremacyEnv = new SupremacyEnv_Ver1();
            supremacyEnv.environment = packet.readDWORDReverse();
            supremacyEnv.viewMode = (short)packet.readWORD();
            supremacyEnv.fileSender = packet.readDWORD();
            procMessageSubInitEnvFromSupremacyForVer1(supremacyEnv);
        }

        long viewerCount = packet.readDWORD();
        TLog.d("Main", "looker count : " + viewerCount);

        // Authority bits 0 to 5 and 10 to 12 are used.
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

        // A user that is not normal never gets free authority or calls, whatever the server sent.
        if (!mSessionInfo.isNormalUser(0)) {
            enableCall = false;
            freeAuthority = false;
        }

        mSessionInfo.autoVASend = enableAutoSendCAM;

        TLog.d("Main", "free authority change : "
                + (mSessionInfo.isFreeAuthority ? "free" : "not free")
                + " -> "
                + (freeAuthority ? "free" : "not free"));
        mSessionInfo.isFreeAuthority = freeAuthority;
        if (delegate_ != null) {
            delegate_.onChangeFreeAuthority(freeAuthority);
        }
        mSessionInfo.lockVAControl = existsLockOnAir;
        // setMicMuteAll runs before the chat and audio-only updates and may post message 42.
        setMicMuteAll(muteAll);
        TLog.d("Main", "ProcControlSubInitEnvFromMPS : mute all : " + muteAll);
        mSessionInfo.enableChat = enableChat;
        TLog.d("Main", "enable chatting : " + (enableChat ? "true" : "false") + "(" + ((mSessionInfo.checkUserFunc(64L) == 64L
                && (mSessionInfo.enableChat || mSessionInfo.enableShareControl(0))) ? "true" : "false") + ")");
        // Same chat rule as the authority handler: function bit 64 and either chat or share
        // control.
        postMessage(4, (mSessionInfo.checkUserFunc(64L) == 64L
                && (mSessionInfo.enableChat || mSessionInfo.enableShareControl(0))));
        setAudioOnly(audioOnly);
        mSessionInfo.enableCall = enableCall;
        mSessionInfo.enableMVASPosChange = enableVASPositionChange;
        mSessionInfo.isFixedLayoutMode = isFixedLayout;
        mSessionInfo.videoFrameMode = videoFrameMode;
        mSessionInfo.videoLayout = videoLayout;
        postMessage(23, Integer.valueOf(videoFrameMode));
        TLog.d("Main", "ProcControlSubInitEnvFromMPS videoLayout: " + mSessionInfo.videoLayout);

        mSessionInfo.maxVideoNumberDoc = maxVideoNumberDoc;
        mSessionInfo.maxVideoNumberVideo = maxVideoNumberVideo;
        mSessionInfo.videoQuality = videoQuality;

        // Connection is reported to the delegate before this client's private environment is sent
        // with target 0.
        if (delegate_ != null) {
            delegate_.didCompleteSessionConnect();
        }

        //User Information Setup
        sendMessageSubInitEnvFromPrivate(0);
    }

    private void procControlSubPrevInitEnvFromMPS(TPacket packet) throws Exception {
        packet.readDWORD();

        // The flags DWORD is byte-reversed; bit 0 is viewer visibility, bits 1 to 5 a SessionType
        // ordinal and bit 6 breakout.
        long flags = packet.readDWORDReverse();

        int sessionType = (int)BitsByDWORD.Get(flags, 1, 5);
        mSessionInfo.viewerVisible = BitsByDWORD.Get(flags, 0, 1) == 1l;
        // An ordinal past the enum's end throws, which onSocketReceive logs.
        mSessionInfo.sessionType = TypeDefine.SessionType.values()[sessionType];
        // enableBreakout later decides whether CSS login uses its own RSA key exchange.
        mSessionInfo.enableBreakout = BitsByDWORD.Get(flags, 6, 1) == 1l;

        TLog.d("Main", "Viewer visible : " + mSessionInfo.viewerVisible + ", Session Type : " + mSessionInfo.sessionType + ", Breakout Enable : " + mSessionInfo.enableBreakout);
    }

    private void procControlSubSetAudioOnly(TPacket packet) throws Exception {
        TLog.d("Main", "RECV TCmdControlSubSetAudioOnly");
        packet.skipRead(4);
        packet.readDWORD();
        byte isAudioOnly = packet.readByte();

        // Any nonzero byte means audio-only.
        setAudioOnly(isAudioOnly != 0 ? true : false);
    }

    private void procControlSubSetCallEnable(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        long code = packet.readDWORD();
        byte isCall = packet.readByte();

        // Only a sender with share control can change the call setting.
        if (mSessionInfo.enableShareControl(code)) {
            mSessionInfo.enableCall = isCall != 0 ? true : false;
        }
    }

    private void procControlSubSetChatEnable(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        packet.skipRead(4);//SenderCode
        byte isChat = packet.readByte();
        mSessionInfo.enableChat = isChat != 0 ? true : false;
        // This message uses only function bit 64 and the chat flag, not share control.
        postMessage(4, (mSessionInfo.checkUserFunc(64L) == 64L && mSessionInfo.enableChat));
    }

    private void procControlSubSetFixedOnAir(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        packet.skipRead(4);//SenderCode
        long code = packet.readDWORD();
        boolean fixedOnAir = packet.readByte() != 0;

        TUser user = mSessionInfo.getUser(code);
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

        // Calls setMicMuteAll only when the flag changes, so message 42 is not posted for repeats.
        if (mSessionInfo.micMuteAll != muteAll) {
            setMicMuteAll(muteAll);
        }
    }

    private void procControlSubSessionControl(TPacket packet) throws Exception {
        packet.skipRead(4);//AnyOption
        long ownerCode = packet.readDWORD();
        byte actionId = packet.readByte();
        packet.readDWORD();

        if (actionId == 1) {
            // ownerCode가 나의 code와 같다면 개인적으로 종료
            // 다른 경우는 강제종료
            if (ownerCode == mSessionInfo.myCode()) {
                // 그냥 종료
                getInstance().postMessage(49);
            } else {
                // The forced-end text is looked up by resource name with the launcher's session
                // string type, then posted as message 45.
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

        // Sub-command bytes are signed, so -94, -93 and -92 stand for byte values above 127.
        // Listed codes with no handler are consumed silently.
        switch (cmdSub) {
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
        packet.readByte();

        mSessionInfo.getUser(requestedUserCode);
    }

    /**
     * Four ints and two bytes precede the audio-only flag. Both requester and sender must be
     * known; otherwise the packet is dropped.
     */
    private void procMediaControlSubCAMStart(TPacket packet) throws Exception {
        TLog.d("Main", "procMediaControlSubCAMStart");
        packet.readInt();//sendRequest
        int requestUserCode = packet.readInt();
        int senderCode = packet.readInt();
        packet.readInt();//packet len
        packet.readByte();//avSync
        packet.readByte();//videoQuality
        byte onlyAudio = packet.readByte();

        TUser requester = mSessionInfo.getUser(requestUserCode);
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

        // This client gets media type 1 and its streams switched on; other users get type 5.
        // Message 18 refreshes the user list in both cases.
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

        // Requester code, sender code and one byte follow; only the requester is used.
        long requestUserCode = packet.readDWORD();
        packet.skipRead(4);//SenderCode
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
            // Another user's stop posts message 92 only when layout 100 is active, frame mode is
            // not 1 and the stopped user is the presenter.
            if (mSessionInfo.videoLayout == 100L &&
                    mSessionInfo.videoFrameMode != 1 && mSessionInfo.presenter == requestUserCode) {
                postMessage(92);
            }
        }
        
        // When removeOnAirMap returns 0 and neither MAC nor screen share is running, video
        // reception is stopped with message 43 start false.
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

    private void procMediaControlSubCAMSupremacy(TPacket recvPacket) throws Exception {
        long sessionID = recvPacket.readDWORD();
        long recvUserNo = recvPacket.readDWORD();
        // supCmd 1 asks this client to start its camera, 0 to stop, 0xC8 to start with context -1.
        byte supCmd = recvPacket.readByte();

        if ( supCmd == 0x01 ) {

            long recvSpeakerUserNo = recvPacket.readDWORD();

            byte videoSendOpt = recvPacket.readByte();

            // Without microphone permission, the start goes ahead only when video is requested,
            // the session is not audio-only and the camera permission is granted.
            boolean isHasRecordAudioPerm = ContextCompat.checkSelfPermission(appContext_, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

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

            // Option 2 keeps the current send setting; 0 or 1 stores it and posts message 81.
            if ( videoSendOpt != 2 ) {
                TConfig.getInstance().setVideoSendOption(videoSendOpt == 0x01);
                postMessage(81);
            }

            TLog.d("Main", " procMediaControlSubCAMSupremacy() VA_ON. videoSendOption = " + videoSendOpt);
            // The speaker code from the packet becomes the context ID of the start request.
            sendMediaControlSubCAMStartRequest(0, (int)recvSpeakerUserNo);
        } else if ( supCmd == 0x00 ) {
            if (mediaDelegate_ != null) {
                mediaDelegate_.enableStream(false, false);
            }
            sendMediaControlSubCAMStopRequest(0);

        }else if ( supCmd == (byte)0xC8 ) {
            sendMediaControlSubCAMStartRequest(0, -1);
        }
    }

    /**
     * Replaces the whole layout and on-air picture from one packet, then posts message 43 when the
     * number of shown videos moves from or to zero.
     */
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

        // The video size from the packet goes to the media delegate before the entries are read.
        int originW = recvPacket.readWORD();
        int originH = recvPacket.readWORD();

        if (mediaDelegate_ != null) {
            mediaDelegate_.setOriginalVideoSize(originW, originH);
        }

        // Both the layout list and the layout map start empty for each packet, and onAirCount_ is
        // recounted below.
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
            // Every entry gets a layout record, even user 0 and users skipped later.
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


            // Flag bit 0x02 is video, counted only when width and height are both positive; 0x01
            // is audio and 0x10 sending video. Example: flags 0x13 with 320 by 240 count as on air
            // and shown; the same flags with width 0 count only as on air.
            boolean useVideoWithSize = false;
            if (w > 0 && h > 0) {
                useVideoWithSize = (flags & 0x02) == 0x02;
            }

            useVideo = (byte) (useVideoWithSize ? 1 : 0);
            sendVideo = 0;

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
                // Users already on air keep their record; new ones are looked up and added, and an
                // unknown user is skipped for now.
                synchronized (mSessionInfo.mMapOnAirList) {
                    user = mSessionInfo.mMapOnAirList.get(userNo);
                    if ( user == null ) {
                        if ( userNo == mSessionInfo.myCode()) {
                            user = mSessionInfo.myInfo;
                            user.setMediaType((byte) 1);
                        } else {
                            user = mSessionInfo.getUser(userNo);
                            if (user == null) { // 아직 알 수 없는 유저는 건너뜀
                                continue;
                            }
                            user.setMediaType((byte) 5);
                        }
                        mSessionInfo.addOnAirMap(user);

                    }
                    // Message 81 is posted for this client on every layout packet that lists it.
                    if ( userNo == mSessionInfo.myCode() ) {
                        postMessage(81);
                    }

                    TLog.d("Main", "procMediaControlSubVideoLayout() userID: " + user.ID() + " mediaType : " + user.mediaType() + " useVideo : " + useVideo + " useAudio : " + useAudio + " sendVideo : " + sendVideo);
                    user.setStateVideo(useVideo != 0, useAudio != 0);
                    user.setVideoPos(new Rect(x, y, x + w, y + h));
                    if ( user.mediaType() == 1 ) { // myself
                        // Only this client's own streams are switched, and only while the main
                        // screen is in the foreground.
                        if ( (mediaDelegate_ != null) && !Background.getInstance().isMainInBackground())
                            mediaDelegate_.enableStream(sendVideo != 0, useAudio != 0);
                    }

                    user.setVideoSendOption(sendVideo != 0);

                    // mMapOnAirListLayout holds this layout's users and is later copied over the
                    // on-air map.
                    mSessionInfo.mMapOnAirListLayout.put(user.code(), user);    // layout 과 on-air 로직 분리
                }
            }
        }

        // 이번 layout 에 없는 유저는 on-air 해제
        synchronized (mSessionInfo.mMapOnAirList) {
            // Anyone on air before but absent from this layout is set off air, and the on-air map
            // becomes exactly this layout's set.
            for (Map.Entry<Long, TUser> elem : mSessionInfo.mMapOnAirList.entrySet()) {
                TUser temp = elem.getValue();
                if (temp != null && mSessionInfo.mMapOnAirListLayout.get(temp.code()) == null) {
                    temp.setOnAir(false);
                }
            }
            mSessionInfo.mMapOnAirList.clear();
            mSessionInfo.mMapOnAirList.putAll(mSessionInfo.mMapOnAirListLayout);
        }

        postMessage(87);
        TLog.d("Main", "displayUserVideoCount_ : " + displayUserVideoCount_ + " / displayUserVideoCount :  " + tempDisplayUserVideoCount);
        TLog.d("Main", "procMediaControlSubVideoLayout() onAirCount : " + onAirCount_ + " / displayUserVideoCount :  " + tempDisplayUserVideoCount);
        // Previous 0 and new nonzero posts start true. New 0 with no MAC or screen share posts
        // start false, with novideo true when someone is still on air. displayUserVideoCount_ is
        // updated last so the next packet compares against this one.
        if ( (displayUserVideoCount_ == 0) && (tempDisplayUserVideoCount != 0) ) {
            HashMap<String, Object> message = new HashMap<>();
            message.put("start", true);
            postMessage(43, message);
        } else if ( (tempDisplayUserVideoCount <= 0) && ! (mSessionInfo.isUseMACShare() || mSessionInfo.isUseScreenShare()) ) {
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

        // Only 0 and 1 are valid; unknown users and other values end the handler.
        if (sendVideo != 0x00 && sendVideo != 0x01) {
            TLog.e("Main", "procMediaControlSubCAMVideoSendOptionChange() sendVideoOption read error");
            return;
        }

        // For this client the stream and saved send option follow the new value and message 81 is
        // posted.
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

            // Counts are rebuilt from the on-air map: every entry counts as on air and each with
            // the send option on counts as shown. The start and stop posts follow the same rules
            // as the layout handler.
            onAirCount_ = 0;

            for (Map.Entry<Long, TUser> elem : mSessionInfo.mMapOnAirList.entrySet()) {
                TUser temp = elem.getValue();
                onAirCount_++;
                if (temp.videoSendOption()) {
                    tempDisplayUserVideoCount++;
                }
            }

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
        // The request goes ahead if either camera or microphone permission is granted.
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

        // Only a normal user auto-starts, and only when not already on air.
        if ( ! mSessionInfo.isNormalUser( 0L ) ) {
            return;
        }

        boolean amIOn = user.onAir();
        if (!amIOn) {
            // Message 11 with 1 is posted at once; the start request follows 3000 ms later on the
            // main looper.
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

        // The MAC user is stored before any flag check, so a packet with both flags off still
        // marks the share active.
        mSessionInfo.macUser = setUserNo;

        // Video posts message 43 with mac_start true and asks for a new layout; audio starts the
        // MAC stream with the packet's format.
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

        // A stop counts only when the requester is known and the set user is the current MAC user;
        // the video state then returns to what the counts of shown and on-air users give.
        TUser user = mSessionInfo.getUser(rqstUserNo);
        if ( user == null || mSessionInfo.macUser != setUserNo ) {
            return;
        }

        mSessionInfo.macUser = 0;

        TLog.d("Main", "## RECV TCmdMediaControlSubMACStop - mSessionInfo.videoFrameMode : " + mSessionInfo.videoFrameMode);

        HashMap<String, Object> message = new HashMap<>();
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

        // Percent to gain: 50 becomes 0.5. Volumes for any user other than the current MAC user
        // are ignored.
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

        // A second screen share is ignored while one is active.
        if ( mSessionInfo.screenShareUser != 0L ) {
            return;
        }
        mSessionInfo.screenShareUser = setUserNo;

        HashMap<String, Object> message = new HashMap<>();
        message.put("start", true);
        message.put("novideo", false);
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

        // Same ownership check as the MAC stop.
        TUser user = mSessionInfo.getUser(rqstUserNo);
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
        recvPacket.skipRead(4);
        recvPacket.skipRead(4);
        byte videoLayout = recvPacket.readByte();

        // The byte is stored as is, and message 83 is posted.
        mSessionInfo.videoLayout = videoLayout;

        postMessage(83);
    }

    private void procMediaControlSubSetVideoFrameMode(TPacket recvPacket) throws Exception {
        recvPacket.skipRead(4); //sessionID
        long userNo = recvPacket.readDWORD();
        byte videoFrameMode = recvPacket.readByte();

        // Only a sender with share control may change the mode, and only to 1 or 2; message 23
        // carries the new mode.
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

        // A zero or negative byte keeps the current value, so a sender can change one limit alone.
        // Bytes of 128 or more read as negative and are also ignored.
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

    /**
     * Only system code 2 is handled.
     */
    private void procSystem(TPacket recvPacket) throws Exception {
        byte systemCode = recvPacket.readByte();
        if (systemCode == 2)
            procSystemSubNetStatusInfo(recvPacket);
    }

	private void procSystemSubNetStatusInfo(TPacket packet) throws Exception {
		// The raw packet is forwarded first, from offset 5 for the packet length minus 5, to every
		// monitoring user while the list is locked.
		byte[] originalData = packet.GetBuffer();
		synchronized (mSessionInfo.mNetStatusMonitorUser) {
			for (TUser user : mSessionInfo.mNetStatusMonitorUser) {
				sendMessageSubNetStatusData(user.code(), originalData, 5, packet.GetPacketLength() - 5);
			}
		}

		// Twenty ints follow; they are only logged.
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

		// Some fields are multiplied by 0.0015625 before logging: 64000 becomes 100.
		long dwSendBandwidthFKB = (long)(0.0015625 * dwSendBandwidth);
		long dwSendFileTrekBandwidthKB = (long)(0.0015625 * dwFileTrekBandwidth);
		long dwRecvFileTrekBandwidthKB = (long)(0.0015625 * dwRecvFileTrekBand);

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
		packet.readDWORD();  			// USER ID WITH MULTI-N-JOIN
		packet.readByte();  			// ENCODING TYPE FOR FUTURE
		int bCount = packet.readByte();

		// A zero count returns early; a signed count above 127 reads as negative, skips the loop
		// and passes an empty map.
		if (bCount == 0) return;

		HashMap<Long, Byte> userVolumes = new HashMap<>();

		// Each entry is a user code DWORD followed by a volume byte.
		for (int i = 0; i < bCount; ++i) {
			long userCode = packet.readDWORD();
			byte volume = packet.readByte();
			userVolumes.put(userCode, volume);
		}

		if (mediaDelegate_ != null) {
		    mediaDelegate_.shouldUpdateUserVolumes(userVolumes);
		}
	}

	/**
	 * First DTS packet; the server answers with its version, which procInitDTSSubResponseInfo
	 * checks against the same constant.
	 */
	public void sendInitDTSSubRequestInfo() {
		TLog.i("Main", "Main::sendInitDTSSubRequestInfo()");
		TPacket pkt = TPacket.CreateNewPacket((byte) 1);
		pkt.write((byte) 1);
		pkt.write((byte) 3);
		pkt.write(com.BriteTor.tommsframework.common.T.DTS_SERVER_VERSION);
		pkt.MakePacketLength();
		Send(pkt);
	}

	/**
	 * Sent directly on slot 2, not through Send, so the server sees this registration on the new
	 * audio connection itself.
	 */
	public void sendInitDTSSubAddAudioSocket(long audioSocket, long sessionKey) {
		//포트를 DTS로 등록 (UDP패킷 전송을 위해서)
		TLog.i("Main", "Main::sendInitDTSSubAddAudioSocket()");
		TPacket pkt = TPacket.CreateNewPacket((byte) 1);
		pkt.write((byte) 4);
		pkt.write((int) audioSocket);
		pkt.write((int) sessionKey);
		pkt.MakePacketLength();
		sendTo(2, pkt);
	}

	/**
	 * A one-byte command 52 probe sent through Send; incoming command 52 packets are counted for
	 * the UDP check.
	 */
	public void sendUDPConnect() {
		TPacket pkt = TPacket.CreateNewPacket((byte) 52);
		pkt.write((byte) 0);
		pkt.MakePacketLength();
		Send(pkt);
	}

	private void sendUserSubSessionInit() {
		TLog.i("Main", "Main::sendUserSubSessionInit()");
		// Needs the DTS socket; otherwise nothing is sent.
		if (socket_[0] == null)
			return;

		TPacket pkt = TPacket.CreateNewPacket((byte) 3);
		pkt.write((byte) 1);
		pkt.write((int) mSessionInfo.DTSServerSocketKey);
		pkt.write((int) launcherParam_.dtsSessionID());
		pkt.write((byte) 2); //Device Type
		pkt.writeA(launcherParam_.userID());
		// After a reconnect the previous user code is appended once and then cleared, so a
		// repeated init does not send it again.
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
			// A new key pair is made on every call, so a second request before the reply replaces
			// the pair the reply will be decoded with.
			RSACrypto.getInstance().createKeyPair();
			
			byte[] pubKey = RSACrypto.getInstance().getPublicKeyByteArray();
			TPacket pkt = TPacket.CreateNewPacket((byte) 3);
			pkt.write((byte) 3);
			pkt.write(0); // 무조건 RSA로 함.
			pkt.write((int)mSessionInfo.userCode);
			pkt.write((int)mSessionInfo.sessionCode);
			// The public key goes out with a short length prefix.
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
		// Password and strings are encrypted with the DTS key, so this runs only after the key
		// response.
		TLog.i("Main", "Main::SendUserSubInit()");
		TPacket pkt = TPacket.CreateNewPacket((byte) 3);
		pkt.write((byte) 5);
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
		// The encoding blocks received in the DTS success packet are echoed in the same field
		// order.
		pkt.write(mSessionInfo.enableMulticast());
		pkt.write((int)launcherParam_.dtsSessionID());
		pkt.write((int)launcherParam_.userCode());
		pkt.write((int)mSessionInfo.multicastGroupKey());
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
		// Sub-command 16; doAcceptCall passes authority 1 for moderator and 2 for presenter.
		pkt.write((byte) 16);
		pkt.write((int) mSessionInfo.sessionCode);
		pkt.write((int) mSessionInfo.userCode);
		pkt.write(authority);
		pkt.write((int) userCode);
		pkt.MakePacketLength();
		Send(pkt);
	}

	/**
	 * Sent when the UDP probe check finds too many lost replies.
	 */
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
        // A userCode of 0 means this client.
        if (userCode == 0)
            pkt.write((int)mSessionInfo.myCode());
        else
            pkt.write(userCode);
		pkt.write((byte) 1);
		pkt.write((byte) 1);
		pkt.write((short)(mSessionInfo.videoEncodeWidth));
		pkt.write((short)(mSessionInfo.videoEncodeHeight));
		pkt.write((byte) 1);
		// Codec 102 when OPUS is preset, otherwise 101, then 16000 Hz, 16 bits and one channel.
		pkt.write(TPreset.useOPUS() ? (byte) 102 : (byte) 101);
		pkt.write((short) 16000);
		pkt.write((byte) 16);
		pkt.write((byte) 1);
		pkt.write(contextID);
		// deviceType = TOGGLE_SEND_VIDEO or not
		byte deviceType = (byte)(TConfig.getInstance().videoSendOption() ? 1 : 0);
		// Without camera permission the video flag is forced to 0 whatever the saved option.
		if (ContextCompat.checkSelfPermission(appContext_, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			deviceType = 0;
		pkt.write(deviceType);

		pkt.MakePacketLength();
		Send(pkt);
    }

    public void sendMediaControlSubCAMStopRequest(int userCode) {
		TLog.i("Main", "Main::sendMediaControlSubCAMStopRequest() requestKey: " + userCode);
		// Local state goes first: the on-air entry is removed and, when none remain and no share
		// runs, message 43 stops video before the packet is sent.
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
		// Only a start adds the trailing byte 2.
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
		// A requestKey of 0 means this client; the saved send option is sent as one byte.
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
		// The current layout is sent with the limits.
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

	/**
	 * Asks the supremacy user which content is open; the answer arrives as a contents open
	 * message.
	 */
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

		// Same bit layout the receive side reads: bit 0 always on top, 1 full screen, 2 view name.
		// Example: always on top and view name give 5. The DWORD is written byte-reversed.
		long result = 0;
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

		// Example: draw enabled and mute raw 1, with camera control and hand off, gives 4 + 16 =
		// 0x14.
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
		// Sub-command 32 with a zero int before the sender; the authority handler calls this with
		// type 1 and user 0 when this client loses control while sending.
		pkt.write(0); // REQUEST
		pkt.write((int)mSessionInfo.userCode);
		pkt.write(type);
		pkt.write((int)userCode);
		pkt.MakePacketLength();
		Send(pkt);
	}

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
		// Callers pass start offset 5 and the length after it.
		packet.write(netStatus, (short) nDataLen, (short) routingHop);			// 넷 스테이터스 정보
		packet.MakePacketLength();
		Send(packet);
	}

	////////////////// 연결 정보 요청 수신

	// 자신의 로컬 IP 정보 응답
	private void sendResponseUserIP(long receiverID_)
	{
		// The local IP is written encrypted, with its length, into a 512-byte buffer.
		ByteBuffer buffer = new ByteBuffer(512);
		SessionCrypt.writeEncStringW(mSessionInfo.localIP, buffer, true, mDTSCryptor);
		sendMessageSubShowUserInfo(receiverID_, (byte) 15, buffer);
	}

	// CPU / 메모리 사용량 응답
	private void sendResponseResourceInfo(long receiverID_)
	{
		// 리소스 조회가 약간 오래 걸리기 때문에 thread 처리
		AsyncTask<Long, Void, Void> recvTask = new AsyncTask<Long, Void, Void>() {
			// CPU and memory figures are taken on an AsyncTask background thread and cast to
			// single bytes before sending.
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

		// Only params[0], the receiver, is used.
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

		// Gains from 0 to 1 become percents, so 0.8 becomes 80; without a controller 0 is
		// reported.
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
		// Only the written part of the buffer is copied.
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
		// Answers are written with a short length, and the user ID follows as a wide string.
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
		// Encrypted with the DTS cryptor, matching procMessageSubUserChat.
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
		packet.write((int) (mSessionInfo.userCode));
		packet.write((int) (currentRecipientCode));					// 발신 코드
		packet.write((int) (drawUserCode));							// 사용자 코드
		packet.write((byte) (pageNo));								// 페이지 코드
		// A null drawing sends a zero length; otherwise the serialized data follows with its
		// length.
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
		packet.write((byte) ((byte) contentNo));			// 콘텐츠 번호
		packet.MakePacketLength();
		Send(packet);
	}

	/////////////////////// Rotation Notify
	private void sendMessageSubContentsRotateAllNotifyRequest(long contentID, byte screenType, long myUserID) {
		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 53);
		packet.write((int) (0));							// dwReceiverCode
		packet.write((int) (0));							// dwSenderCode
		packet.write((int) (myUserID));						// myUserID
		packet.write((int) (contentID));					// Content ID
		packet.write(screenType);

		packet.MakePacketLength();
		// Goes straight to DTS, bypassing the audio socket routing of Send.
		sendToDTS(packet);
		TLog.d("Main", "SEND TCmdMessageSubContentsRotateAllNotifyRequest");
	}

	////////////////////////// 컨텐츠 리스트 업데이트
	public void sendMessageSubContentListUpdate(long contentID, byte flag_, byte newGroupNo, byte bRegist, String title) {
		TLog.d("Main", "Main::sendMessageSubContentListUpdate()");
		TPacket packet = TPacket.CreateNewPacket((byte) 6);
		packet.write((byte) 41);
		packet.write(0);
		packet.write(0);
		packet.write((int) (mSessionInfo.CSSServerSocketKey));	// dwsocketKey
		// Needs a content manager, since mContentManager is read without a null check.
		packet.write((int) (mContentManager.getUniqueNumber()));		// dwuniqueNumber
		packet.write((int) (contentID));
		packet.write(flag_);
		packet.write(newGroupNo);
		packet.write(bRegist);
		SessionCrypt.writeEncStringW(title, packet, mCSSCryptor);
		packet.MakePacketLength();

		Send(packet);
	}

	// 네트워크 상태 전송
	public void sendSystemSubNetStatus(byte status_)
	{
		// Status 1 starts and 0 stops network reports, as the monitor list handlers use it.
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
		// Command 40 through Send; name and text are encrypted with the CSS cryptor.
		TPacket packet = TPacket.CreateNewPacket((byte) 40);
		packet.write((byte) 15);
		packet.write(0);
		packet.write((int) (mSessionInfo.userCode));		//SUserServerInfo.dwCode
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
		// CSS handshake order: response info, optional session key response, connect success, then
		// session check result.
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
		// The CSS version must be 65537; otherwise the fault flag blocks reconnects and message 53
		// is posted.
		if (dwVersion != 65537L) {
			isServerVersionCheckFault_ = true;
			TLog.e("Main", "Main::procInitCSSSubResponseInfo() dwVersion != CSS_SERVER_VERSION");
			postMessage(53, null);
			return;
		}
		mSessionInfo.CSSServerSocketKey = dwKeyCode;

		// With breakout enabled CSS gets its own RSA key exchange first; otherwise the client init
		// follows at once with the shared cryptor.
		if (mSessionInfo.enableBreakout)
			sendInitCSSSubSessionKeyRequest();
		else
			sendInitCSSSubClientInit();
	}

	private void procInitCSSSubConnectSuccess(TPacket pack) throws Exception {
		long dwUserCode = pack.readDWORD();
		pack.readByte();
		// The reporter byte is optional; without it isCSSReporter keeps its value.
		if (pack.GetLeftReadableBufferLength() > 0) {
			byte value = pack.readByte();	// 발표자 여부 
			mSessionInfo.isCSSReporter = value != 0;
			TLog.d("Main", "CSS Reporter : " + ((mSessionInfo.isCSSReporter) ? "YES" : "NO"));
		}
		TLog.d("Main", "procInitCSSSubConnectSuccess() user code for CSS: " + dwUserCode);

		// Saved so a later close can hand it to the next client init as lastContentUserCode.
		mSessionInfo.userCode4CSS = dwUserCode;

		// 세션 확인 요청
		sendInitCSSSubSessionCheck();
	}

	// 브레이크아웃 - 초기 연결에 필요한 키 수신 
	private void procInitCSSSubSessionKeyResponse(TPacket pack) throws Exception {
		// A zero length or short read throws, which onSocketReceive logs, and the CSS handshake
		// stops.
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

		RSACrypto.reverseMemory(cKeyBuffer);
		RSACrypto rsa_ = RSACrypto.getInstance();
		decOut = rsa_.decoding(cKeyBuffer);

		// CSS gets a new cryptor object, so the DTS cryptor is no longer shared.
		mCSSCryptor = new SeedxCrypt();
		mCSSCryptor.seedxInit(decOut);

		sendInitCSSSubClientInit();
	}

	// 세션 확인 결과 수신
	private void procInitCSSSubSessionCheckResult(TPacket pack) throws Exception {
		// Only success completes the connection; a false result leaves the state as it is.
		final boolean ret = pack.readBOOL();
		if (ret) {
			isCSSConnectComplete_ = true;
			connectStatus_ = 5;

			HashMap<String, Object> rt_ = new HashMap<String, Object>();
			rt_.put("show", false);

			postMessage(51, rt_);

			// Content list and current open content are requested once CSS is ready.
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
		// itemCount is the total; each packet carries one item.
		long itemCount = pack.readDWORD();
		if (itemCount == 0) {
			TLog.d("Main", "RECV ContentItem item count == 0");
			return;
		}
		pack.skipRead(4);
		long content_id = pack.readDWORD();
		byte content_type = pack.readByte();
		long content_size = pack.readDWORD();
		byte isVisible = pack.readByte();
		byte isDrawable = pack.readByte();
		String content_name = SessionCrypt.readEncStringW(pack, mCSSCryptor);
		byte rotated = pack.readByte();// rotated status 
		byte group = 0;
		// The group byte is read only when at least 5 bytes remain, and values outside 0 to 10
		// become 0.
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
		// When numberOfNonFileListContent equals the total, file lists are requested. Example:
		// with 3 items the third packet starts that phase.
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

		// The CRC field is optional; without it crc stays 0.
		int crc = 0;
		try {
			crc = (int) pack.readDWORD();
		}
		catch (Exception ex) {	// crc 필드가 없으면 0
			TLog.d("Main", "RECV TCmdContentListSubFileItem crc field read fail.");
		}

		TLog.d("Main", "RECV FileItem " + content_id + " " + file_id + " " + file_name);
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
		if (pack.GetLeftReadableBufferLength() >= 5) {
			group = pack.readByte();
			if (group < 0 || group > 10) {
				group = 0;
			}
		}

		TLog.d("Main", "RECV Content Add " + content_id + " " + content_name);

		ContentManager mgr = getContentManager();
		ContentInfo contentInfo = mgr.getContentByID(content_id);
		// Known content is ignored; new content starts at rotation 0 and immediately gets its file
		// list requested.
		if (contentInfo != null) {
			// 중복 등록된 컨텐츠 방지
			return;
		}

		ContentInfo info;
		info = new ContentInfo(content_id, content_name, content_type, content_size, (isVisible != 0), (isDrawable != 0), (byte) 0, group);

		mgr.addContentToNonFileListContentArray(info);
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

	private void procContentListSubFileUpdate(TPacket packet) throws Exception
	{
		packet.skipRead(4);
		packet.skipRead(4);
		long contentCode = packet.readDWORD();
		long fileCode = packet.readDWORD();
		byte progress = packet.readByte();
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
		// The CSS payload from offset 5 is wrapped as message sub-command 40 and sent through Send
		// to DTS, where a CSS reporter relays it back to CSS.
		sendPacket.write(packet.GetBuffer(), (short)5, (short)(packet.GetPacketLength() - 5));
		sendPacket.MakePacketLength();
		Send(sendPacket);
	}

	private void procContentControl(TPacket packet) throws Exception
	{
		byte subProtocol = packet.readByte();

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

		// Only results for this client's CSS user code are handled.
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
		long downKey = 0;
		// The download key is present only when result is 1.
		if (result == 1L) {
			downKey = packet.readDWORD();
		}

		// Ignored unless the first field equals sessionCodeForCSS.
		if (userCode != mSessionInfo.sessionCodeForCSS)
			return;

		getContentManager().procContentControlSubFileDownloadResult(result, contentCode, fileCode, downKey);
	}

	private void procContentControlSubFileData(TPacket packet) throws Exception {
		long contentCode = packet.readDWORD();
		long fileCode = packet.readDWORD();
		long leftSize = packet.readDWORD();
		long fileSize = packet.readDWORD();

		// The packet is handed on with its read position at the file bytes.
		getContentManager().procContentControlSubFileData(contentCode, fileCode, leftSize, fileSize, packet);
	}

	private void procContentControlSubCSSReporterNotify(TPacket packet) throws Exception {
		packet.readDWORD();
		packet.readDWORD();
		byte isReporter = packet.readByte();
		mSessionInfo.isCSSReporter = (isReporter != 0);
		TLog.d("Main", "CSS Reporter : "+ (mSessionInfo.isCSSReporter ? "YES" : "NO"));
	}

	/**
	 * First CSS packet, answered by response info.
	 */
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
			// Creates a new RSA pair in the shared RSACrypto instance, replacing the one made for
			// DTS.
			RSACrypto.getInstance().createKeyPair();
			byte[] keyBuffer = RSACrypto.getInstance().getPublicKeyByteArray();

			TPacket sendPacket = TPacket.CreateNewPacket((byte) -56);
			sendPacket.write((byte) 10);
			sendPacket.write((int)mSessionInfo.sessionCodeForCSS);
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
		// Needs the CSS socket; otherwise nothing is sent.
		if (socket_[1] == null)
			return;
		TPacket sendPacket = TPacket.CreateNewPacket((byte) -56);
		sendPacket.write((byte) 4);
		sendPacket.write((int)mSessionInfo.CSSServerSocketKey);
		sendPacket.write((int)mSessionInfo.sessionCodeForCSS);
		sendPacket.write((byte) 1);
		sendPacket.writeA(launcherParam_.userID());
		// After a reconnect the previous CSS user code is appended once and then cleared.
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
		// Both strings are encrypted with the CSS cryptor, so it must already be set.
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
		// The auth mask is written as a 4-byte int.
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
		sendPacket.write(0);
		sendPacket.write(contentKind);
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

	/**
	 * Sends only a non-null packet with something written.
	 */
	public void sendBufferToCSS(TPacket packet) {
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
			// The length field is 6 plus the data length, then the constant, then the data with
			// its own length. Example: 120 bytes of data give 126. A null drawing sends 0.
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

	/**
	 * Copies the bytes after the current read position, so the caller must not read further before
	 * this call.
	 */
	public void sendMessageSubContentsDrawDataToCSS(long contentCode, long pageIndex, TPacket drawFile) {
		TLog.d("Main", "Main::sendMessageSubContentsDrawData2()");
		TPacket sendPacket = TPacket.CreateNewPacket((byte) 6);
		sendPacket.write((byte) 6);
		sendPacket.write((int)contentCode);
		sendPacket.write((int)pageIndex);
		// The length field counts 6 more than the bytes left to copy.
		sendPacket.write((int)(6 + drawFile.GetLeftReadableBufferLength()));
		sendPacket.write(2018915359);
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
		// Same framing as the CSS draw copy, under sub-command 49.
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

	/**
	 * Needs a delegate; delegate_ is used without a null check.
	 */
	public void layoutChangeRequest() {
		delegate_.onNeedUpdateViewLayout();
	}

	public void ASSERT(boolean val, String comment)
	{
	}
}
