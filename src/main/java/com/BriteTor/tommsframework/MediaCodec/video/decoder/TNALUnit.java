package com.BriteTor.tommsframework.MediaCodec.video.decoder;

/**
 * 비디오 데이터의 NAL Unit 타입을 정의한다.
 */
public class TNALUnit {

    /**
     * Values follow the H.264 nal_unit_type field, the low 5 bits of the byte after the start
     * code.
     */
    public static final int kTFXNALTypeUnknown 			= 0;
    public static final int kTFXNALTypeSlice 			= 1;
    public static final int kTFXNALTypePartitionA 		= 2;
    public static final int kTFXNALTypePartitionB 		= 3;
    public static final int kTFXNALTypePartitionC 		= 4;
    public static final int kTFXNALTypeIDRSlice 		= 5;
    public static final int kTFXNALTypeSEI 				= 6;
    public static final int kTFXNALTypeSequenceParams 	= 7;
    public static final int kTFXNALTypePictureParams 	= 8;
    public static final int kTFXNALTypeAUD 				= 9;

    // H.264
    public static final int kTFXNALTypeSequenceParsmsExt 	= 13;

    /**
     * Any type not listed here, 0 included, maps to "Unknown".
     */
    public static String NALTypeString(int nalType) {
        String typeStr = "";

        switch (nalType) {
            case kTFXNALTypeSlice: 				typeStr = "Slice"; break;
            case kTFXNALTypePartitionA: 		typeStr = "Partition A"; break;
            case kTFXNALTypePartitionB: 		typeStr = "Partition B"; break;
            case kTFXNALTypePartitionC: 		typeStr = "Partition C"; break;
            case kTFXNALTypeIDRSlice: 			typeStr = "IDR Slice"; break;
            case kTFXNALTypeSEI: 				typeStr = "SEI"; break;
            case kTFXNALTypeSequenceParams: 	typeStr = "Sequence Params"; break;
            case kTFXNALTypePictureParams:		typeStr = "Picture Params"; break;
            case kTFXNALTypeAUD: 				typeStr = "AUD"; break;
            default: 							typeStr = "Unknown"; break;
        };

        return typeStr;
    }

    private int type_;				// NAL 유닛 타입 (Slice, Partition A, etc...)
    private int nalOffset_;		// 스캔으로 찾은 START CODE 의 OFFSET (0x00, 0x00, 0x00, 0x01 또는 0x00, 0x00, 0x01)
    private int nalLength_;		// START CODE를 포함, NAL 유닛의 길이
    private int dataOffset_;		// START CODE를 제외한 NAL 유닛 실제 데이터의 OFFSET (TYPE 1바이트 포함)
    private int dataLength_;		// START CODE를 제외한 NAL 유닛 실제 데이터의 길이

    public TNALUnit(int type, int nalOffset, int nalLength, int dataOffset, int dataLength) {
        this.type_ = type;
        this.nalOffset_ = nalOffset;
        this.nalLength_ = nalLength;
        this.dataOffset_ = dataOffset;
        this.dataLength_ = dataLength;
    }

    public String getTypeString() {
        return NALTypeString(type_);
    }

    // getter
    public int type() 		{ return type_; }
    public int nalOffset() 	{ return nalOffset_; }
    public int nalLength() 	{ return nalLength_; }
    public int dataOffset() { return dataOffset_; }
    public int dataLength() { return dataLength_; }

}
