package com.BriteTor.tommsframework.MediaCodec.video.decoder;

/**
 * H.264 비디오 스트림을 입력으로 받아 Network Abstraction Layer(NAL) 단위로 구분
 */
public class TNALParser {
    private byte [] streamPtr_;		// Video 스트림
    private int streamLength_;		// Video 스트림의 길이
    private int parseOffset_;			// NAL 단위로 구분하기 위한 스트림
    // 역참조 포인터, parsing이 진행되면 자동으로 증가함

    /**
     * 파싱 위치를 스트림의 처음으로 초기화한다.
     */
    public void resetParseOffset() {
        parseOffset_ = 0;
    }

    /**
     * 입력 스트림의 정보를 설정하고 파싱 위치를 초기화한다
     *
     * @param stream : 입력 스트림
     * @param length : 입력 스트림의 길이
     */
    public void setStream(byte[] stream, int length) {
        streamPtr_ = stream;
        streamLength_ = length;
        parseOffset_ = 0;
    }

    /**
     * Returns the NAL starting at or after the current offset and moves the offset to the next
     * start code, or to the end; null when fewer than 4 bytes remain or no start code is found.
     */
    public TNALUnit getNextNAL() {
        if (streamPtr_ == null)
            return null;

        // We'll need at least enough room for a NAL StartCode
        int length = streamLength_ - parseOffset_;
        if (length <= 3)
            return null;

        // Search for a StartCode
        // 시작 헤더를 찾는다.
        int nalOffset = findNALStartCode(streamPtr_, streamLength_, parseOffset_);
        if (nalOffset < 0)
            // Nothing found
            return null;

        // Find one more StartCode so we know how long this StartCode is
        int nalOffset2 = findNALStartCode(streamPtr_, streamLength_, nalOffset + 3);

        if (nalOffset2 < 0) // Hit the end?
            parseOffset_ = streamLength_;
        else
            parseOffset_ = nalOffset2;
        // For example a start code at 0 and the next at 20 give a length of 20, start code
        // included.
        int nalLength = (nalOffset2 < 0) ? (streamLength_ - nalOffset) : (int)(nalOffset2 - nalOffset);

        int nalType = 0;
        int dataOffset = 0;
        int dataLength = 0;
        // The NAL is identified by an octet (8-bit byte) called the NAL unit header
        // avc parsing 용.
        if (streamPtr_[nalOffset] == 0x00 && streamPtr_[nalOffset + 1] == 0x00) {
            if (streamPtr_[nalOffset + 2] == 0x01) {
                nalType = streamPtr_[nalOffset + 3] & 0x1F;
                dataOffset = nalOffset + 3;
                dataLength = nalLength - 3;
            }
            if (streamPtr_[nalOffset + 2] == 0x00 && streamPtr_[nalOffset + 3] == 0x01) {
                nalType = (nalOffset + 4 < streamLength_) ? streamPtr_[nalOffset + 4] & 0x1F : 0;
                dataOffset = nalOffset + 4;
                dataLength = nalLength - 4;
            }
        }

        // Package up the NAL we found and return it
        return new TNALUnit(nalType, nalOffset, nalLength, dataOffset, dataLength);
    }

    /**
     * StartCode 를 찾는다
     *
     * @param stream : 비디오 스트림
     * @param length : 비디오 스트림 길이
     * @param offset : 만약 스트림이 존재할 경우, 본 값에서부터 탐색을 시작한다
     * @return stream의 start Code index
     */
    public int findNALStartCode(byte stream[], int length, int offset) {
        // Returns the index of the first 3-byte or 4-byte start code at or after offset, or -1. At
        // least 4 bytes must remain at each position because up to offset + 3 is read.
        if (stream == null)
            return -1;
        if (length <= 3)
            return -1;

        // 4byte 이상 물리적 메모리가 존재한다면 스캔을 시작한다
        int remain = length - offset;
        while (remain > 3) {
            // 시작 코드 찾기.
            if (stream[offset] == 0x00 && stream[offset + 1] == 0x00) {
                if (stream[offset + 2] == 0x00 && stream[offset + 3] == 0x01)
                    return offset;
                if (stream[offset + 2] == 0x01)
                    return offset;
            }
            remain--;
            offset++;
        }

        return -1;
    }
}
