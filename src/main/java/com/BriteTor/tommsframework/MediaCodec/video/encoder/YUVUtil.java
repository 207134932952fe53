package com.BriteTor.tommsframework.MediaCodec.video.encoder;

/**
 * Conversions of captured YUV 4:2:0 frames (tightly packed, even width and height) before encoding.
 * NV21: Y plane, then interleaved V/U pairs.
 */
public class YUVUtil {

	// YV12 (Y, V plane, U plane) to NV21.
	public static byte[] YV12toYUV420PackedSemiPlanar(byte[] input, int width, int height) {
		int frameSize = width * height;
		int qFrameSize = frameSize / 4;
		byte[] output = new byte[frameSize + qFrameSize * 2];

		System.arraycopy(input, 0, output, 0, frameSize);
		for (int i = 0; i < qFrameSize; i++) {
			output[frameSize + i * 2] = input[frameSize + i];					// V
			output[frameSize + i * 2 + 1] = input[frameSize + qFrameSize + i];	// U
		}
		return output;
	}

	// Flips an NV21 frame left to right.
	public static byte[] mirrorNV21(byte[] input, int width, int height) {
		int frameSize = width * height;
		byte[] output = new byte[frameSize + frameSize / 2];

		for (int y = 0; y < height; y++) {
			int row = y * width;
			for (int x = 0; x < width; x++) {
				output[row + x] = input[row + width - 1 - x];
			}
		}
		// Chroma rows hold width / 2 V/U pairs; the pairs move, their order V, U stays.
		for (int y = 0; y < height / 2; y++) {
			int row = frameSize + y * width;
			for (int x = 0; x < width; x += 2) {
				output[row + x] = input[row + width - 2 - x];
				output[row + x + 1] = input[row + width - 1 - x];
			}
		}
		return output;
	}

	// Turns an NV21 frame clockwise by rotation (0, 90, 180 or 270); after 90 or 270 it is height x width.
	public static byte[] rotateNV21(byte[] input, int width, int height, int rotation) {
		if (rotation != 90 && rotation != 180 && rotation != 270)
			return input;

		int frameSize = width * height;
		byte[] output = new byte[frameSize + frameSize / 2];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				output[rotatedIndex(x, y, width, height, rotation)] = input[y * width + x];
			}
		}

		int chromaWidth = width / 2;
		int chromaHeight = height / 2;
		for (int y = 0; y < chromaHeight; y++) {
			for (int x = 0; x < chromaWidth; x++) {
				int src = frameSize + (y * chromaWidth + x) * 2;
				int dst = frameSize + rotatedIndex(x, y, chromaWidth, chromaHeight, rotation) * 2;
				output[dst] = input[src];
				output[dst + 1] = input[src + 1];
			}
		}
		return output;
	}

	// Where point (x, y) of a width x height plane lands once the plane is turned clockwise.
	private static int rotatedIndex(int x, int y, int width, int height, int rotation) {
		switch (rotation) {
			case 90:
				return x * height + (height - 1 - y);
			case 180:
				return (height - 1 - y) * width + (width - 1 - x);
			default: // 270
				return (width - 1 - x) * height + y;
		}
	}

	// NV21 to the layout the encoder takes: I420 for the planar formats, NV12 for semi-planar,
	// unchanged for packed semi-planar.
	public static byte[] NV21toYUV420byColor(byte[] input, int width, int height, FormatVideoEncoder format) {
		int frameSize = width * height;
		int qFrameSize = frameSize / 4;
		byte[] output;

		switch (format) {
			case YUV420PLANAR:
			case YUV420PACKEDPLANAR:
				output = new byte[frameSize + qFrameSize * 2];
				System.arraycopy(input, 0, output, 0, frameSize);
				for (int i = 0; i < qFrameSize; i++) {
					output[frameSize + i] = input[frameSize + i * 2 + 1];			// U
					output[frameSize + qFrameSize + i] = input[frameSize + i * 2];	// V
				}
				return output;
			case YUV420SEMIPLANAR:
				output = new byte[frameSize + qFrameSize * 2];
				System.arraycopy(input, 0, output, 0, frameSize);
				for (int i = 0; i < qFrameSize; i++) {
					output[frameSize + i * 2] = input[frameSize + i * 2 + 1];		// U
					output[frameSize + i * 2 + 1] = input[frameSize + i * 2];		// V
				}
				return output;
			default:
				return input;
		}
	}
}
