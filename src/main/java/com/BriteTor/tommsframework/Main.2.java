package com.BriteTor.tommsframework;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.BriteTor.tommsframework.MediaCodec.EncodingInfo;
import com.BriteTor.tommsframework.contentshare.ContentManager;
import com.BriteTor.tommsframework.data.BreakoutInfo;
import com.BriteTor.tommsframework.data.BreakoutStatus;
import com.BriteTor.tommsframework.data.TUser;
import com.BriteTor.tommsframework.socket.TSocket;
import com.BriteTor.tommsframework.util.SYSTEMTIME;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class Main {
    // 화면에 표시 중인 사용자 비디오 수
    private int displayUserVideoCount_;

    // 연결 상태
    private int connectStatus_ = 0;

    // Launcher Parameter
    private LauncherParameter launcherParam_ = null;

    // 세션 정보
    public SessionInfo mSessionInfo = new SessionInfo();

    // 어플리케이션 컨텍스트
    private Context appContext_ = null;

    // 메시지 핸들러
    private Handler handler_ = null;

    // 소켓 (0: DTS, 1: CSS, 2: Audio)
    private TSocket [] socket_ = new TSocket[3];
    private boolean isCSSConnectComplete_ = false;
    private boolean isServerVersionCheckFault_ = false;

    // 수신 스레드
    private Thread m_ThreadReceiver = null;
    /**
     * Bounded to 300 packets. When it is full, producers block or drop depending on how TSocket
     * offers into it.
     */
    public BlockingQueue<byte []> m_QueueRecv = new ArrayBlockingQueue<byte []>(300);

    // 컨텐츠
    public ContentManager mContentManager = null;

    // Audio Time Stamp
    private long mlCurrentCaptureTime = 0;
    private long mlLastSetAudioCaptureTime = 0;
    private long mlCurrentPlayTime = -1;
    private long mlLastSetAudioPlayTime = 0;

    // 분반 정보
    private BreakoutInfo mBreakoutInfo = null;

    // Session control delegate
    private TFXSessionCtrlDelegate delegate_ = null;

    private enum AudioSocketType {
        none, tcp, udp
    }
    private AudioSocketType usingAudioSocketType_;

    public boolean connectAudioSocket(final long userCode, final long socketKey, final boolean isTCP, int port) {
        // Slot 2 is cleared before reconnecting, so a second call replaces the audio socket and
        // does not leave two open.
        disconnectSocket(2);
        TSocket.ConnectionListener listener = new TSocket.ConnectionListener() {
            long userCode_ = userCode;
            long socketKey_ = socketKey;
            @Override
            public void onConnectSuccess(TSocket socket) {
                TLog.d("Main", (isTCP ? "TCP " : "UDP ") + "DTS(Audio) connect success. [" + launcherParam_.dtsIP() + "(" + socket.remoteIP() + ")" + ":" + launcherParam_.dtsPort() + "]");

                if (isTCP) {
                    Main.this.setUsingAudioSocketType(AudioSocketType.tcp);
                    // TCP audio needs an explicit sub-add on the DTS keyed by userCode and
                    // socketKey. UDP relies on the probes sent below.
                    sendInitDTSSubAddAudioSocket(userCode_, socketKey_);
                } else {
                    Main.this.setUsingAudioSocketType(AudioSocketType.udp);
                    doUDPAudioLiveCheck();
                    // The first UDP probes are sent four times in a row and the periodic check
                    // starts right away, so one lost datagram does not decide the audio path.
                    for (int i=0; i<4; i++) sendUDPConnect();   // 패킷 4번 송신
                }
            }
            @Override
            public void onConnectFail(TSocket socket) {
                if (socket.socketID() == 2) {
                    TLog.w("Main", "## Audio socket connect fail.");
                    // Type none makes Send route every packet over socket 0, so audio keeps
                    // flowing after the dedicated socket fails.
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
        // The audio socket always goes to the same host as socket 0, with its own port. socket_[0]
        // must already be connected, or remoteIP() is called on null.
        return connectSocket(isTCP, 2, socket_[0].remoteIP(), port, m_QueueRecv, listener);
    }

    // UDP Audio Live 체크
    private Timer mUDPAudioLiveCheckTimer = null;
    private int mUDPAudioLiveCheckSendCount = 0;
    private int mUDPAudioLiveCheckRecvCount = 0;
    private void doUDPAudioLiveCheck() {
        // Any earlier timer is cancelled first so only one probe loop runs. Without this, two
        // loops would share and double the send counter.
        if (mUDPAudioLiveCheckTimer != null) {
            mUDPAudioLiveCheckTimer.cancel();
            mUDPAudioLiveCheckTimer = null;
        }

        mUDPAudioLiveCheckSendCount = 0;
        mUDPAudioLiveCheckRecvCount = 0;

        mUDPAudioLiveCheckTimer = new Timer();
        mUDPAudioLiveCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs once a second. Every 20th tick, if at least half of the probes got no reply
                // (e.g. 20 sent, 9 or fewer received), the UDP path counts as dead. The timer then
                // stops and the server is asked to move audio to another socket. Otherwise both
                // counters reset and a new window of 20 starts.
                if (mUDPAudioLiveCheckSendCount != 0 && mUDPAudioLiveCheckSendCount % 20 == 0) {
                    if (Math.abs(mUDPAudioLiveCheckSendCount - mUDPAudioLiveCheckRecvCount) >= mUDPAudioLiveCheckSendCount * 0.5f) {
                        // The timer cancels itself from its own task and clears the field, so a
                        // later doUDPAudioLiveCheck starts from null instead of cancelling it
                        // again.
                        mUDPAudioLiveCheckTimer.cancel();
                        mUDPAudioLiveCheckTimer = null;
                        sendUserSubRequestAudioDataSocketChange();
                        return;
                    } else {
                        // Counts are cleared only at window boundaries, so each check compares one
                        // 20-probe window and not the whole session.
                        mUDPAudioLiveCheckSendCount = 0;
                        mUDPAudioLiveCheckRecvCount = 0;
                    }
                }
                sendUDPConnect();
                mUDPAudioLiveCheckSendCount++;
            }
        }, 1000, 1000);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // For Media processing
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public interface TFXSessionCtrlMediaProcDelegate {
        void enableStream(boolean bEnableAudio, boolean bEnableVideo);
        void procMediaAudioFromMPS(TPacket pack) throws Exception;
        void procMediaVideoFromMPS(TPacket pack) throws Exception;
        void procStreamAudio(TPacket pack) throws Exception;
        void setMACAudioVolume(float volume);
        void setEncodingInfo(EncodingInfo encodingInfo);
        void shouldReceiveNoUserVoicePlayback(boolean should);
        void startMACAudioStream(byte audioType, int channel, byte audioFormat, byte sampleRate);
        void stopMACAudioStream();
        void shouldUpdateUserVolumes(HashMap<Long, Byte> diffMap);
        int readFrameCountAndReset();
        void changeAudioTransferNetwork(boolean udp);
        void setAudioOnly(boolean audioOnly);
        void setOriginalVideoSize(int x, int y);
    }

    private TFXSessionCtrlMediaProcDelegate mediaDelegate_ = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static interface TFXSessionCtrlDelegate {
        public void onChangeAudioOnlyMode(boolean audioMode);
        public void onNeedUpdateViewLayout();
        public void shouldReceiveBreakoutSessionInfo(long main, long sub);
        public void didCompleteSessionConnect();
        public void shouldReceiveBreakoutStatusChange(long sessionID, String dtsStatus);
        public void shouldReceiveBreakoutMessage(long sessionID, String name, String code, String message, SYSTEMTIME lastUpdate);
        public void onChangeFreeAuthority(boolean isFreeAuth);
        public void onChangeAuthority(long user, long newAuthority, long changeBy);
        public void shouldReceiveExamStart();
        public void shouldReceiveCAMStartRequestBusy(long userCode);
    }

    // 패킷 수신시 프로세스
    class RunnableProcessReceiveData implements Runnable {
        public void run() {
            try {
                // Packets from every socket share m_QueueRecv, so they are handled one at a time
                // on this thread in arrival order. Interrupting the thread ends the loop. Any
                // other exception also ends it, and nothing more is read until a new thread is
                // started.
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

    public void sendTo(int socketID, TPacket packet) {
        // Only index 0-2 exist (DTS, CSS, Audio). A negative ID is not checked here and would
        // throw from the array access.
        if (socketID >= 3) {
            TLog.e("Main", "## sendTo - Invalid socket ID : " + socketID + ", cmd : " + (int) packet.GetCmd() + ", sub : " + (int) packet.GetSubCommand());
            return;
        }
        TSocket socket = socket_[socketID];
        // A slot is null before connect or after disconnect. Such a packet is logged and dropped,
        // never queued.
        if (socket == null) {
            TLog.w("Main", "## sendTo - socket[" + socketID + "] not connected. cmd : " + (int) packet.GetCmd() + ", sub : " + (int) packet.GetSubCommand());
            return;
        }

        socket.send(packet.GetBuffer());
    }

    public void Send(TPacket pack) {
        // A dedicated audio socket is used only for commands that getCommandPriority rates 1.
        // Everything else, and every packet while the type is none, goes to the DTS socket 0.
        if (usingAudioSocketType_ != AudioSocketType.none) {
            // The for(;;) runs exactly once. Both branches break, so the first matching send wins.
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
        mlLastSetAudioCaptureTime = SystemClock.elapsedRealtime();
    }
    public synchronized long GetCurrentCaptureTime() {
        // Capture time moves on by wall-clock time since the last set. With 5000 ms set and 40 ms
        // passed, it returns 5040.
        return mlCurrentCaptureTime + (SystemClock.elapsedRealtime() - mlLastSetAudioCaptureTime);
    }
    /**
     * The check sits outside the lock. Only the pair of fields is written together under it, so a
     * reader never sees a new time with an old base.
     */
    public void SetAudioCaptureTime(long ms) {
        // Negative timestamps are ignored and the last valid value keeps running.
        if (ms < 0) return;

        synchronized (this) {
            mlCurrentCaptureTime = ms;
            mlLastSetAudioCaptureTime = SystemClock.elapsedRealtime();
        }
    }

    public void SetPlayTime(long ms) {
        if (ms < 0) return;
        synchronized (this) {
            mlCurrentPlayTime = ms;
            mlLastSetAudioPlayTime = SystemClock.elapsedRealtime();
        }
    }

    public void setMicMuteAll(boolean bMuteAll) {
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

        MyInfo mi = mSessionInfo.myInfo;
        if (mi != null) {
            int oldRaw = mi.getMicMuteRaw();

            // 내가 권한을 가진 경우
            if (mSessionInfo.enableShareControl(0l)) {
                mi.setMicMuteAll(false);
            } else {
                mi.setMicMuteAll(bMuteAll);
            }

            int newRaw = mi.getMicMuteRaw();

            // The UI is told only when the effective raw mute state actually changes.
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
        ASSERT(launcherParam_ != null, "Invalid launcher parameter.");
        if (launcherParam_ == null) return;

        TLog.i("Main", "Connect conference - session : " + launcherParam_.dtsSessionID() + " " + launcherParam_.sessionName() + " / dts : " + launcherParam_.dtsIP() + ":" + launcherParam_.dtsPort());

        cleanUnuseShareDocument(appContext_);

        mSessionInfo.sessionName = launcherParam_.sessionName();
        mSessionInfo.videoType = 4;
        mSessionInfo.audioType = 1;

        HashMap<String, Object> obj = new HashMap<String, Object>();
        obj.put("show", true);
        obj.put("title", null);
        obj.put("message", getString(R.string.ids_app_0101));
        postMessage(51, obj);

        // 분반 정보가 있으면 설정.
        if (launcherParam_.breakoutStatus() != 0) {
            setBreakoutInfo(launcherParam_.mainSessionID(), launcherParam_.breakoutSessionID(), launcherParam_.breakoutNumber());
            // breakoutStatus is used as an ordinal into BreakoutStatus, so it must be below
            // values().length or this throws.
            mBreakoutInfo.setStatus(BreakoutStatus.values()[launcherParam_.breakoutStatus()]);
        }
        // 분반 정보 여기까지

        // 수신 스레드 시작.
        m_ThreadReceiver = clearThread(m_ThreadReceiver);
        m_ThreadReceiver = new Thread(new RunnableProcessReceiveData());
        m_ThreadReceiver.start();

        // Status 1 means the DTS connect is in progress. onConnectClosed retries socket 0 only in
        // states 1, 3 or 5.
        connectStatus_ = 1;
        connectToDTS(launcherParam_.dtsIP(), launcherParam_.dtsPort());     // DTS 접속 요청
    }

    // 끊어졌다가 재접속하는 부분인 경우.
    public void tryReconnect() {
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
        TLog.d("Main", "tryReconnect - socket : " + socketID + " wait : " + delay);

        // Status 3 marks reconnect in progress. tryRecoveryConnection then shows the reconnect
        // message instead of the first-connect one.
        connectStatus_ = 3;

        HashMap<String, Object> obj = new HashMap<String, Object>();
        obj.put("show", true);
        obj.put("message", getString(R.string.ids_app_0103));
        postMessage(51, obj);

        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TLog.d("Main", "Query getSvrInfo..");
                // Any socket other than 0 asks for a fresh CSS address, type "C".
                String type = (socketID == 0) ? "D" : "C";
                TOMMSInterfaceHelper.getInstance().shouldUpdateServerAddress(type);
            }
        }, (long)(delay * 1000));
    }

    private void tryRecoveryConnection(int socketID, int retryCount) {

        postMessage(51);

        // DTS, CSS 공용 메시지 처리.
        if (connectStatus_ < 3) {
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


    public void onConnectSuccess(int socketID) {
        TLog.d("Main", "onConnectSuccess - socketID : " + socketID);
        // Only DTS (0) and CSS (1) are handled here. The audio socket has its own listener in
        // connectAudioSocket.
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
        if (socketID != 0 && socketID != 1) return;

        tryRecoveryConnection(socketID, 0);
    }

    // 소켓 커넥션 종료
    public void onConnectClosed(int socketID) {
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
            // The CSS user code is kept so content ownership can be matched after reconnect.
            mSessionInfo.lastContentUserCode = mSessionInfo.userCode4CSS;
        }

        // 버전체크에서 실패한 경우에는 재접속 프로세스 진행하지 않는다.
        if (isServerVersionCheckFault_) return;

        // DTS drops are retried in states 1, 3 and 5, CSS drops in 2, 4 and 5, so each socket
        // retries only in the phases where it is expected to be up.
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
            // Upload and content state are reset before the CSS socket opens, so data from the old
            // connection cannot mix with the new one.
            disconnectSocket(1);
            getContentUploadManager().reset();
            if (mContentManager == null) {
                mContentManager = new ContentManager();
            } else {
                mContentManager.reset();
            }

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
        // The audio socket closes and routing goes back to none before DTS closes, so Send never
        // picks a socket that is going away.
        disconnectSocket(2);
        setUsingAudioSocketType(AudioSocketType.none);
        disconnectSocket(0);
        disconnectSocket(1);
        isCSSConnectComplete_ = false;
    }

    // 클리어 로컬 세션 데이터
    public void resetSession() {
        if (mSessionInfo != null) {
            mSessionInfo.resetSession();

            // UI 업데이트 요청.
            postMessage(80, false);
            // The count is cleared only when session info exists, together with the UI refresh
            // request.
            displayUserVideoCount_ = 0;
        }
    }

    // 서버와의 커넥션이 강제적으로 끊어진 경우.
    public void onDisconnectedBySocket(Integer socketID) {
        TLog.d("Main", "Main::onDisconnectedBySocket : " + socketID.intValue());
        getInstance().disconnectSession();

        postMessage(1, getString(R.string.ids_app_0104));
    }

}
