package com.BriteTor.tommsframework.MediaCodec.video.encoder;

import android.media.MediaCodecInfo;

/**
 * YUV 4:2:0 input layouts an encoder may take. YUV420Dynamical means the layout is picked from the
 * codec's own color formats.
 */
public enum FormatVideoEncoder {
	YUV420Dynamical(-1),
	YUV420PLANAR(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar),
	YUV420PACKEDPLANAR(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar),
	YUV420SEMIPLANAR(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar),
	YUV420PACKEDSEMIPLANAR(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar);

	private final int formatCodec;

	FormatVideoEncoder(int formatCodec) {
		this.formatCodec = formatCodec;
	}

	// The MediaCodec color format constant; -1 for YUV420Dynamical.
	public int getFormatCodec() {
		return formatCodec;
	}
}
