/*
 * Collects the packets of one video frame, keyed by media index, and joins their payloads into a
 * single frame buffer. add() stores each packet, reads its first, last and key-frame option bits,
 * and reports whether every index from first to last is present. Once the frame is complete, the
 * caller extracts it with getVideoFrame (NAL bytes plus a per-NAL table) or getVideoData (bare NAL
 * bytes); each of these empties the map on success. checkDeleteOldPacket counts calls since the
 * last add and returns true once five have passed.
 */
package com.BriteTor.tommsframework.MediaCodec.video.decoder;

import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TPacket;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.TreeMap;

public class VideoPacketAssemble {

    static private final String TAG = VideoPacketAssemble.class.getSimpleName();

    // frame 의 시작 index
    private int mStartIndex = 0;

    // frame 의 마지막 index
    private int mLastIndex = 1;
    /**
     * Set once the last- or first-packet option bit has been seen; completeness is judged only
     * after both.
     */
    private boolean mMeetLastFlag = false;
    private boolean mMeetFirstFlag = false;

    // 키프레임 여부
    private boolean mIsKeyFrame = false;

    // frame 의 media time, 하나의 frame 은 동일한 media time 을 갖는다.
    private long mMediaTime;

    // video frame 에 대한 모든 packet 을 mediaIndex 순서대로 관리하는 tree map 정보
    private TreeMap<Integer, TPacket> mMapVideo = new TreeMap<Integer, TPacket>();

    public enum State { receiving, complete, broken } ;

    // frame 을 구성하는 packet 들이 삭제되었는지 여부를 알기 위해서 두는 카운터
    private short mAgeCount = 0;

    public VideoPacketAssemble(long mediaTime_) {
        mMediaTime = mediaTime_;
    }

    // frame packet add에 호출하면 리턴값으로 frame 에 대한 조립 상태를 알려준다.
    public State add(TPacket packet_) {

        // Any new packet resets the age, so checkDeleteOldPacket counts only the calls since the
        // latest add.
        mAgeCount = 0;

        byte option = packet_.GetMediaOption();

        // Option bits: 0x02 marks the first packet and sets the start index, 0x04 on that same
        // packet marks a key frame, and 0x01 marks the last packet; one packet may carry both 0x02
        // and 0x01.
        if((option & 0x02) == 0x02) {
            mStartIndex     = packet_.GetMediaIndex();
            mMeetFirstFlag  = true;

            if((option & 0x04) == 0x04)
                mIsKeyFrame = true;
        }

        if((option & 0x01) == 0x01) {
            mLastIndex      = packet_.GetMediaIndex();
            mMeetLastFlag   = true;
        }

        // A duplicate media index replaces the earlier packet.
        mMapVideo.put(packet_.GetMediaIndex(), packet_);

        return checkComplete();
    }

    /**
     * Walks indices upward from start and needs every one up to last to be present: with start 10
     * and last 12, packets 10, 11 and 12 give complete, while a missing 11 gives broken. The walk
     * is capped at 5000 steps, so a last index below the start, or more than 4999 above it, also
     * gives broken.
     */
    private State checkComplete() {

        if ( mMeetFirstFlag && mMeetLastFlag ) {

            int mediaIndex =  mStartIndex;
            for(int i = 0; i < 5000; i++) {

                if(mMapVideo.containsKey(mediaIndex) == false)
                    return State.broken;

                if(mediaIndex == mLastIndex) {
                    return State.complete;
                }
                ++mediaIndex;
            }
            return State.broken;
        }
        else
            return State.receiving;
    }

    public long getTime() {
        return mMediaTime;
    }

    public boolean isKeyFrame() {
        return mIsKeyFrame;
    }

    /**
     * Returns true from the fifth call after the latest add onward, once the count is above 4.
     */
    public boolean checkDeleteOldPacket() {

        ++mAgeCount;

        if(mAgeCount > 4)
            return true;

        return false;
    }

    /**
     * Walks indices from start to last, skipping absent ones, and appends each packet's NAL
     * records to one buffer while recording each NAL's type and offsets. Returns null when the map
     * is empty (including after an earlier successful call, which clears it) or when no bytes were
     * collected; if reading throws, it clears the map and returns null. The walk is capped at
     * 50000 steps.
     */
    public VideoFrameData getVideoFrame() {
        VideoFrameData videoFrame = new VideoFrameData();
        videoFrame.isKeyFrame = mIsKeyFrame;
        videoFrame.mediaTime = mMediaTime;

        if(mMapVideo.size() < 1)
            return null;

        ByteArrayOutputStream videoBuffer = new ByteArrayOutputStream();
        DataOutputStream videoDos = new DataOutputStream(videoBuffer);
        int mediaIndex = mStartIndex;

        TPacket packet = null;

        int loophaps = 0;

        int loophapvalue = 50000;

        try {

            for( ; loophaps    < loophapvalue; ++loophaps) {

                packet = mMapVideo.get(mediaIndex);

                if(packet != null) {

                    // The payload starts at a fixed offset, so packets no longer than that offset
                    // contribute nothing.
                    if (packet.GetPacketLength() > TPacket.GetMPSMediaVideoDataStartIndex()) {

                        packet.SetReadIndex((short) TPacket.GetMPSMediaVideoDataStartIndex());

                        // 첫번째 패킷일 경우 원본 해상도 처리 합니다.
                        if (loophaps == 0) {
                            // Only the first iteration, which handles the start index, reads the
                            // resolution; if that packet is missing or too short, width and height
                            // stay 0.
                            videoFrame.width = packet.readWORD();
                            videoFrame.height = packet.readWORD();
                        }

                        // Each record is a 1-byte start-code length, a WORD NAL length and then
                        // nalLength bytes that include the start code; more than 3 bytes must
                        // remain to hold the header.
                        while (packet.GetLeftReadableBufferLength() > 3) {
                            byte startCodeLength = packet.readByte();
                            int nalLength = packet.readWORD();

                            // An over-long start code is only logged, and the record is still
                            // used.
                            if (startCodeLength > 4) {
                                TLog.e(TAG, "getVideoFrame() invalid start code length (start code length : " + startCodeLength + ", nal length : " + nalLength);
                            }

                            if (startCodeLength > nalLength) {
                                TLog.e(TAG, "getVideoFrame() invalid nal length. (start code length : " + startCodeLength + ", nal length : " + nalLength);
                                break;
                            }

                            // A record whose declared length exceeds the bytes left ends parsing
                            // of this packet, but the walk continues with the next index.
                            if (packet.GetLeftReadableBufferLength() < nalLength) {
                                TLog.e(TAG, "getVideoFrame() GetLeftReadableBufferLength() " + packet.GetLeftReadableBufferLength() + " nalLength " + nalLength);
                                break;
                            }

                            byte[] nal = new byte[nalLength];
                            packet.Read(nal, nalLength);

                            // The low 5 bits of the first byte after the start code give the H.264
                            // NAL unit type.
                            int nalType = nal[startCodeLength] & 0x1F;

                            // Example: with 200 bytes already written, a start code of 4 and a NAL
                            // length of 100, the unit gets offset 200, length 100, payload offset
                            // 204 and payload length 96.
                            TNALUnit nalUnit = new TNALUnit(nalType, videoBuffer.size(), nalLength, videoBuffer.size() + startCodeLength, nalLength - startCodeLength);
                            videoDos.write(nal);

                            videoFrame.nals.add(nalUnit);

                        }

                    }
                }

                if (mediaIndex == mLastIndex)
                    break;

                ++mediaIndex;
            }
        }
        catch (Exception e)
        {
            TLog.e(TAG, "Video assemble fail.");

            e.printStackTrace();
            mMapVideo.clear();
            return null;
        }

        if(videoBuffer.size() == 0)
            return null;

        videoFrame.bufferSize = videoBuffer.size();
        videoFrame.buffer = videoBuffer.toByteArray();
        // Clearing consumes the packets, so a second extraction returns null.
        mMapVideo.clear();

        return videoFrame;
    }

    /**
     * Follows the same walk and result rules as getVideoFrame, but skips the leading header byte
     * of each record, writes the NAL bytes as they are and builds no NAL table.
     */
    public VideoRawData getVideoData() {
        VideoRawData videoFrame = new VideoRawData();
        videoFrame.isKeyFrame = mIsKeyFrame;
        videoFrame.mediaTime = mMediaTime;

        if(mMapVideo.size() < 1)
            return null;

        ByteArrayOutputStream videoBuffer = new ByteArrayOutputStream();
        DataOutputStream videoDos = new DataOutputStream(videoBuffer);
        int mediaIndex = mStartIndex;

        TPacket packet = null;

        int loophaps = 0;

        int loophapvalue = 50000;

        try {

            for( ; loophaps    < loophapvalue; ++loophaps) {

                packet = mMapVideo.get(mediaIndex);

                if(packet != null) {

                    if (packet.GetPacketLength() > TPacket.GetMPSMediaVideoDataStartIndex()) {

                        packet.SetReadIndex((short) TPacket.GetMPSMediaVideoDataStartIndex());

                        // 첫번째 패킷일 경우 원본 해상도 처리 합니다.
                        if (loophaps == 0) {
                            videoFrame.width = packet.readWORD();
                            videoFrame.height = packet.readWORD();
                        }

                        while (packet.GetLeftReadableBufferLength() > 3) {
                            packet.skipRead(1); // lightweigt protocol IFrame, SPSAndPPS 별도 헤더 1byte
                            int nalLength = packet.readWORD();

                            // A record whose declared length exceeds the bytes left ends parsing
                            // of this packet.
                            if (packet.GetLeftReadableBufferLength() < nalLength) {
                                TLog.e(TAG, "VAPlayVideoPacketAssemble.GetVideoData() GetLeftReadableBufferLength() " + packet.GetLeftReadableBufferLength() + " nalLength " + nalLength);
                                break;
                            }

                            byte[] nal = new byte[nalLength];
                            packet.Read(nal, nalLength);

                            videoDos.write(nal);
                        }

                    }
                }

                if (mediaIndex == mLastIndex)
                    break;

                ++mediaIndex;
            }
        }
        catch (Exception e)
        {
            TLog.e(TAG, "Video assemble fail.");

            e.printStackTrace();
            mMapVideo.clear();
            return null;
        }

        if(videoBuffer.size() == 0)
            return null;

        videoFrame.bufferSize = videoBuffer.size();
        videoFrame.buffer = videoBuffer.toByteArray();
        mMapVideo.clear();

        return videoFrame;
    }
}
