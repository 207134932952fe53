package com.BriteTor.tommsframework.MediaCodec.video.decoder;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.MediaCodec.EncodingInfo;
import com.BriteTor.tommsframework.MediaCodec.IDecodingDataSource;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TPacket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Video SDK에서 비디오 데이터 디코딩을 종합적으로 담당한다.
 * 비디오 패킷 조합과 파서와 디코더 처리를 쓰레드로 구동한다.
 */
public class RunnableVideoDecoding implements Runnable{

    static final String TAG = "RunnableVideoDecoding";

    private boolean receiveFirstIDRFrame = false;  // IDR 프레임이 수신었는지 체크한다.

    private boolean restartMPSVideoReceive = false; // MPS재접속한 경우에 true를 설정한다. true인 경우에는 Keyframe을 받을때까지 Drop한다.

    private VideoFirstKeyFrameListener firstKeyFrameReceiveListener = null;

    private int screenWidth = 0; // 영상을 Display하는 부모 레이아웃의 너비.
    private int screenHeight = 0; // 영상을 Display하는 부모 레이아웃의 높이.
    private Rect videoRealDisplayRect = null; // 실제 영상이 Display되는 영역.
    private float videoDisplayRatio = 1.0f; // 원본 영상의 크기 대비 Display되는 영상의 크기 비율.
    private long mLatestKeyFrameRequestTime = SystemClock.elapsedRealtime();

    private VideoDecoderH264 videoDecoder = null;
    private int recvVideoWidth = 0;  // 원본 영상의 너비.
    private int recvVideoHeight = 0; // 원본 영상의 높이.
    private boolean mNeedDecodingSkip = false;

    private IDecodingDataSource dataSource;
    private TreeMap<Long, VideoPacketAssemble> mapVideoAssemble = new TreeMap<>();
    private BlockingQueue<VideoRawData> queueVideoAssemble = new ArrayBlockingQueue<VideoRawData>(30);
    private BlockingQueue<VideoFrameData> queueVideoFrame = new ArrayBlockingQueue<>(30);

    // debug 용
    private int frameCount = 0;

    @Override
    public void run() {
        try {
            TLog.d(TAG, "video decoding thread start..");
            if (videoDecoder != null) {
                videoDecoder.release();
                videoDecoder = null;
            }

            while (!Thread.currentThread().isInterrupted()) {
                doDecodingFromVideoFrameData();
            }
        } catch (Exception e) {
        }
    }

    private void doDecodingFromVideoFrameData() throws Exception {
        // 디코딩할 패킷이 오길 대기한다.
        VideoFrameData data = queueVideoFrame.take();
        if (data == null) {
            return;
        }

        // IDR 프레임을 받기전에는 모두 드랍.
        // 이전 미디어타임인 경우는 드랍.
        if (receiveFirstIDRFrame) {
            // Once the first IDR frame has been seen, frames whose media time is older than the
            // last played one are dropped; only frames that pass move the last time forward.
            if (dataSource.getLastVideoTime() > data.mediaTime) {
                TLog.d(TAG, "## Old video frame drop. [cur : " + data.mediaTime + " / last : " + dataSource.getLastVideoTime() + "]");
                return;
            }
            // The last time is advanced before the pause and size checks, so a frame dropped below
            // still counts as played for ordering.
            dataSource.setLastVideoTime(data.mediaTime);
        }

        // 비디오 디코딩이 일시정지된 동안에는 영상 재생을 막는다.
        if (dataSource.isPausedVideoDecoding()) {
            return;
        }

        // Frames with a zero or negative size are never passed on to the decoder setup, which
        // divides by the frame size when fitting the display rect.
        if (!(data.width > 0 && data.height > 0)) {
            return;
        }

        // Key Frame은 1장도 없으면 패스.
        if (data.isKeyFrame) {
            if (data.nals.size() == 0) {
                return;
            }
            // First IDR 프레임이 수신된 경우.
            for (TNALUnit na : data.nals) {
                // Only an IDR slice NAL (type 5) opens playback; a key frame holding only SPS/PPS
                // or other NALs leaves the flag unset and the frame is dropped.
                if (receiveFirstIDRFrame == false && na.type() == TNALUnit.kTFXNALTypeIDRSlice ) {
                    receiveFirstIDRFrame = true;
                    dataSource.setLastVideoTime(data.mediaTime);
                    TLog.d(TAG, "First IDR frame received.");
                }
            }
        }

        // First IDR 프레임이 수신된 경우. 비디오를 재생.
        if (receiveFirstIDRFrame) {

            // 변경된 사이즈에 따라 Resolution 크기를 설정한다.
            // 비디오 width height 가 변경될 수 있음.
            // 비디오 사이즈가 변경됨을 재설정위해 width/height 를 저장해 재생성한다
            configVideoSize(data.width, data.height);

            // 비디오 디코더를 얻어온다(없다면 새로 생성해서 반환한다).
            VideoDecoderH264 decoder = getVideoDecoder(data, null);

            // The listener for the first key frame after an MPS reconnect fires only once a
            // decoder exists, and the flag is cleared right after the call so it fires once per
            // reconnect.
            if(decoder != null) {

                // MPS 재접속하는 경우 첫 키프레임 수신을 알린다.
                if (restartMPSVideoReceive && data.isKeyFrame) {
                    if (firstKeyFrameReceiveListener != null) {
                        firstKeyFrameReceiveListener.onFirstKeyFrameReceive(); // 재접속 시에 KeyFrame 수신 시에 호출된다.
                    }
                    restartMPSVideoReceive = false; // 재접속 시에 KeyFrame 수신했고, 플래그는 false로 바꿔준다.
                }

                // 디코딩 스킵 모드. I프레임을 받을때까지 모두 드랍시킨다.
                if (mNeedDecodingSkip) {
                    // Skip mode is entered by a failed key frame input or a broken assembly, and
                    // only a later key frame clears it; delta frames in between would reference
                    // missing data.
                    if (!data.isKeyFrame) {
                        return;
                    } else {    // I프레임을 받은 경우에는 정상적으로 디코딩 프로세스 타게 된다.
                        mNeedDecodingSkip = false;
                        TLog.d(TAG, " >> decoding skip mode exit.");
                    }
                }

                // Counted before the input call, so frames the decoder rejects are still included
                // in the count read by getFrameCountAndReset.
                frameCount++;

                // 디코더 버퍼에 데이터를 넣어준다.
                if (!decoder.inputDecoderBuffer(data.buffer, data.bufferSize, data.isKeyFrame)) {
                    // A failed delta frame leaves skip mode off; only a failed key frame forces
                    // waiting for the next one.
                    if (data.isKeyFrame) {  // 디코딩 실패한 경우, 실패한 프레임이 키프레임인 경우에만 디코딩 스킵 모드 들어간다.
                        mNeedDecodingSkip = true;
                        TLog.d(TAG, " >> decoding skip mode enter.");
                    }
                }
            }
        }
    }

    /**
     * 디코딩에 사용할 데이터 소스를 설정한다.
     */
    public RunnableVideoDecoding setDataSourceListener(IDecodingDataSource v) {
        dataSource = v;
        return this;
    }

    /**
     * 재접속시에 키프레임이 수신된경우 호출될 리스너를 설정한다.
     */
    public RunnableVideoDecoding setVideoFirstKeyFrameReceiveListener(VideoFirstKeyFrameListener listener) {
        firstKeyFrameReceiveListener = listener;
        return this;
    }

    /**
     * 레이어 ui 메니저에서 screen 크기를 셋팅한다.
     */
    public void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    /**
     * @return 영상의 크기 비율을 반환한다.
     */
    public float getVideoDisplayRatio() {
        return videoDisplayRatio;
    }

    public int getRecvVideoWidth() { return recvVideoWidth; }

    public int getRecvVideoHeight() { return recvVideoHeight; }

    /**
     * @return 실제 영상이 표시되는 Rect를 반환한다.
     */
    public Rect getVideoRealDisplayRect() {
        return videoRealDisplayRect;
    }

    /**
     * 출력 surfaceHolder 를 설정하고 디코더를 다시 생성하도록 표시한다.
     */
    private boolean changeOutputSurfaceHolder = false;
    private SurfaceHolder outputSurfaceHolder = null;
    /**
     * Synchronized with getVideoDecoder so the holder and its change flag are seen together; the
     * decoder is rebuilt on the next frame, not here.
     */
    public synchronized void setOutputSurfaceHolder(SurfaceHolder surfaceHolder) {
        outputSurfaceHolder = surfaceHolder;
        changeOutputSurfaceHolder = true;
    }

    private boolean changeOutputSurface = false;
    private Surface outputSurface = null;
    public boolean setupOutputSurface(SurfaceTexture surfaceTexture) {
        // Only the first non-null texture makes a Surface; later calls do nothing and still return
        // true.
        if (outputSurface == null && surfaceTexture != null) {
            TLog.d(TAG, "[DEVELOP] setupOutputSurface() ");
            outputSurface = new Surface(surfaceTexture);
            changeOutputSurface = true;
        }
        return true;
    }

    // VR 모드
    private boolean vrMode = false;
    private boolean changeVRMode = false;
    public void setVRMode(boolean enable) {
        // The change flag is set only on an actual toggle, so repeating the same mode does not
        // rebuild the decoder.
        if (vrMode != enable) {
            changeVRMode = true;
        }
        vrMode = enable;
    }

    /**
     * 첫번째 IDR 프레임이 수신됬는지를 설정한다.
     * @param received - 수신했으면 true, 안했으면 false.
     */
    public void setReceiveFirstIDRFrame(boolean received) {
        receiveFirstIDRFrame = received;
    }

    /**
     * MPS로부터 영상이 수신됬는지를 설정한다.
     * @param restart -  MPS 재접속 시에 플래그 변경 처리.
     */
    public void setRestartMPSVideoReceive(boolean restart){
        restartMPSVideoReceive = restart;
    }


    // 현재 프레임 갯수를 반환하고 초기화한다.
    public int getFrameCountAndReset() {
        // Read and reset are not atomic with the decoding thread, so an increment landing between
        // them can be lost.
        int fc = frameCount;
        frameCount = 0;

        return fc;
    }


    /**
     * 비디오 디코더를 얻어온다(없다면 새로 생성해서 반환한다).
     * @return - Video decoder.
     */
    private synchronized VideoDecoderH264 getVideoDecoder(VideoFrameData frameData, ArrayList<TNALUnit> csdNALs) {
        // Video size/outputSurfaceHolder 에 따라 새로 decoder 를 생성한다.
        boolean createDecoder = false;

        // Each change flag is cleared as it is consumed, so one surface, holder or VR mode change
        // causes exactly one decoder rebuild.
        if (changeOutputSurfaceHolder) {
            changeOutputSurfaceHolder = false;
            createDecoder = true;
            TLog.d(TAG, "### changeOutputSurfaceHolder ###");
        }

        if (changeOutputSurface) {
            changeOutputSurface = false;
            createDecoder = true;
        }

        if (changeVRMode) {
            changeVRMode = false;
            createDecoder = true;
        }

        Main core = Main.getInstance();
        EncodingInfo info = core.mSessionInfo.encodingInfo();
        short frameRate = info.wFramesPerSec;
        // Key frame interval in seconds, from whole division: for example wKeyFrame 60 at 30 fps
        // gives 2, and 45 at 30 fps gives 1. A frame rate of 0 throws ArithmeticException here.
        int keyFrameRate = info.wKeyFrame / frameRate;	// 키프레임 간격(초).

        // The bit rate is scaled by 1024, so wBitRate 512 gives 524288 passed to the decoder.
        boolean equal = !createDecoder && videoDecoder != null && videoDecoder.checkEqual(frameData.width, frameData.height,info.wBitRate * 1024, frameRate, keyFrameRate);

        if (createDecoder == false && equal == true)
            return videoDecoder;

        ByteBuffer csd;
        // With no CSD NALs the codec config is generated from the stream parameters; otherwise the
        // given NALs, start codes included, are copied from the frame buffer back to back.
        if (csdNALs == null) {
            csd = VideoDecoderH264.generateCSD(frameData.width, frameData.height, info.wBitRate * 1024, frameRate, keyFrameRate);
        } else {
            int csdLength = 0;
            for (TNALUnit na : csdNALs) {
                csdLength += na.nalLength();
            }
            csd = ByteBuffer.allocate(csdLength);
            for (TNALUnit nal : csdNALs) {
                csd.put(frameData.buffer, nal.nalOffset(), nal.nalLength());
            }
        }

        // The old decoder is released only after the new CSD is built, and before the replacement
        // is created.
        if (videoDecoder != null) {
            videoDecoder.release();
        }


        TLog.d(TAG, "[DEVELOP] getVideoDecoder() video decoder. [W :" + frameData.width + " / H : " + frameData.height + "] csd : " + csd + " vrMode :" + vrMode);
        // In VR mode the license asset is copied to external storage each time the decoder is
        // rebuilt, and the decoder is configured with no output surface. A copy failure is only
        // logged and decoder creation still goes ahead.
        if (vrMode) {
            Context context = Main.getInstance().getAppContext();
            AssetManager am = context.getAssets();
            try {
                File personifyDir = new File(context.getExternalFilesDir(null), "Personify");

                if(!personifyDir.exists()){
                    personifyDir.mkdirs();
                }

                Log.d("JniPsySeg", "personifyDir >> " + personifyDir.getAbsolutePath() );

                InputStream licStream = am.open("psyseg.lic");
                File licFile = new File(personifyDir, "psyseg.lic");
                String path = licFile.getAbsolutePath();
                OutputStream myOutput = new FileOutputStream(licFile);

                // transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[4 * 1024];
                int length;
                while ((length = licStream.read(buffer)) != -1)
                {
                    myOutput.write(buffer, 0, length);
                }
                licStream.close();
                myOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            videoDecoder = new VideoDecoderH264(info);
            videoDecoder.configure(frameData.width, frameData.height, null, csd, info);
        } else {
            // Without a holder the decoder is configured with the texture surface, which may be null.
            Surface surface = (outputSurfaceHolder == null) ? outputSurface : outputSurfaceHolder.getSurface();
            videoDecoder = new VideoDecoderH264(info);
            videoDecoder.configure(frameData.width, frameData.height, surface, csd, info);
        }
        videoDecoder.start();

        return videoDecoder;
    }

    /**
     * 비디오 크기 설정.
     * @param frameWidth - 원본 프레임 너비.
     * @param frameHeight - 원본 프레임 높이.
     */
    private void configVideoSize(int frameWidth, int frameHeight) {

        // (개발팁) (크기 변동으로 디코더 재생성하게 되므로, 로그메세지가 계속 뜬다면 서버 cfg 설정 캡쳐해서 공유할것)

        // 프레임 크기가 달라졌다면 다시 설정한다.
        if(recvVideoHeight != frameHeight || recvVideoWidth != frameWidth) {
            recvVideoWidth = frameWidth;
            recvVideoHeight = frameHeight;

            // 실제 영상이 출력되는 Rect를 계산한다.
            float wRatio = (float) screenWidth / (float) frameWidth;
            float hRatio = (float) screenHeight / (float) frameHeight;

            // The smaller ratio fits the whole frame inside the screen. For example a 1920x1080
            // screen with a 640x480 frame gives 3.0 and 2.25, so the ratio is 2.25 and the rect is
            // 1440x1080 at left 240, top 0.
            videoDisplayRatio = (wRatio <= hRatio) ? wRatio : hRatio;

            // Display크기와 영상 크기가 같으면 전체 화면 Rect를 설정한다.
            if (wRatio == hRatio) {
                videoRealDisplayRect = new Rect(0, 0, screenWidth, screenHeight);
            } else {
                // 너비 또는 높이 중 기준이 되는 비율에 따라 계산된 결과에 따라
                // 좌표를 설정한다.
                float realWidth = videoDisplayRatio * frameWidth;
                float realHeight = videoDisplayRatio * frameHeight;

                videoRealDisplayRect = new Rect();
                videoRealDisplayRect.left = (int) ((screenWidth - realWidth) / 2.0f);
                videoRealDisplayRect.top = (int) ((screenHeight - realHeight) / 2.0f);
                videoRealDisplayRect.right = videoRealDisplayRect.left + (int) realWidth;
                videoRealDisplayRect.bottom = videoRealDisplayRect.top + (int) realHeight;
            }

            TLog.d(TAG, "MPS video size (" + frameWidth + ", " + frameHeight + ") display " + videoRealDisplayRect + " displayRatio " + videoDisplayRatio);
        }
    }

    public void stop() {
        if (videoDecoder != null) {
            TLog.d(TAG, "[DEVELOP] video decoder release 2");
            videoDecoder.release();
        }
    }


    public void inputAssembleWorker(TPacket packet) {
        // Fragments are grouped by media time; a fragment with an unseen time starts a new
        // assembly.
        long mediaTime = packet.GetMPSMediaVideoTime();
        VideoPacketAssemble assemble = mapVideoAssemble.get(mediaTime);
        if (assemble == null) {
            assemble = new VideoPacketAssemble(mediaTime);
            mapVideoAssemble.put(mediaTime, assemble);
        }

        // DRM Data 를 Decrypt 처리한다.
        // Decrypt 가 처리되면 이후의 조합, Decoding 등의 처리가 이전 방식과 동일하게 처리된다.
        // DRM 대상이 아닐 경우에는 Decrypt 부분을 skip 하고 수행된다.
        byte [] packetBuffer = packet.GetBuffer();
        long offset = TPacket.GetMPSMediaVideoDataStartIndex();
        long bodyLength = packet.GetCurrentWriteIndex() - offset;
        // Decryption happens in place on the packet body before it is added, so the assembly only
        // ever holds decrypted data.
        Main.getInstance().decryptVideoData(packetBuffer, (int)offset, (int)bodyLength);

        // 패킷을 넣고 조합의 결과를 기다린다.
        VideoPacketAssemble.State result = assemble.add(packet);
        if (result == VideoPacketAssemble.State.complete) {
            mapVideoAssemble.remove(mediaTime);

            // Timescale M/S 전환으로 비디오키프레임과 오디오 키프레임 정합성을 맞추기 위해
            // 이전 비디오프레임을 delete 처리한다.
            if(assemble.isKeyFrame() && queueVideoFrame.size() > 0) {
                TLog.d(TAG, "Remove old video frame." + queueVideoAssemble.size());
                queueVideoFrame.clear();
            }

            // Before the first IDR frame only key frames are queued; the frame is dropped if the
            // queue of 30 is full.
            if (receiveFirstIDRFrame || assemble.isKeyFrame()) {
                queueVideoFrame.offer(assemble.getVideoFrame());  // Assembly / Parsing 을 동시에 수행한다.
            } else {
                // 첫 번째 키프레임 미수신으로 패킷을 처리하지 못할 경우 미디어 컨트롤 서브메세지 요청
                // 3초 이상 키프레임 못받을 시
                long curTime = SystemClock.elapsedRealtime();
                // A key frame request is sent at most once every 3000 ms while no first key frame
                // has arrived.
                if (curTime - mLatestKeyFrameRequestTime > 3000) {
                    TLog.d(TAG, (int) ((curTime - mLatestKeyFrameRequestTime) / 1000) + "초 이상 첫번째 키프레임이 수신되지 않아서, IDR 전송을 요청함.");
                    Main.getInstance().sendMediaControlSubVideoKeyFrameRequest();
                    mLatestKeyFrameRequestTime = curTime;
                }
            }
        } else if (result == VideoPacketAssemble.State.broken) {
            // 비디오 조각 데이터가 깨진 경우
            mapVideoAssemble.remove(mediaTime);

            TLog.w(TAG, "broken video frame received.");

            // 디코딩 스킵 모드 진입
            mNeedDecodingSkip = true;
        }

        // 완성되지 못한 오래된 조각들을 삭제한다.
        ArrayList<Long> delKeys = new ArrayList<>();
        // Keys are collected first and removed afterwards to avoid changing the map while
        // iterating it.
        for (Map.Entry<Long, VideoPacketAssemble> set : mapVideoAssemble.entrySet()) {
            if (set.getValue().checkDeleteOldPacket() == true) {
                delKeys.add(set.getKey());
            }
        }

        for (int i = 0; i < delKeys.size(); i++) {
            mapVideoAssemble.remove(delKeys.get(i));
        }

        if (delKeys.size() > 0) {
            TLog.d(TAG, "delete old video assemble " + delKeys.size());
        }

        if (mapVideoAssemble.size() > 1) {
            TLog.d(TAG, "video assemble > 1 : " + mapVideoAssemble.size());
        }
    }
}
