package com.elvalio.itelmobiledialer.video.utility;

import android.media.MediaCodecInfo;

/**
 * Turns a camera preview frame (NV21) by 90 or 270 degrees clockwise into the encoder's color format:
 * 19 = YUV420 planar (I420), 21 = YUV420 semi-planar (NV12).
 */
public final class ColorFormatAndRotationHandler {
	/**
	 * Planar (I420) until setColorFormat says otherwise.
	 */
	private static int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;

	public static void setColorFormat(int format) {
		colorFormat = format;
	}

	public static void rotateFrame(byte[] src, byte[] dst, int width, int height, int degrees) {
		rotatePlane(src, 0, 1, dst, 0, 1, width, height, degrees);
		int frameSize = width * height;
		int chromaSize = frameSize / 4;
		if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
			// NV21 holds V before U, while NV12 wants U first, so the two chroma bytes swap
			// places.
			rotatePlane(src, frameSize + 1, 2, dst, frameSize, 2, width / 2, height / 2, degrees);
			rotatePlane(src, frameSize, 2, dst, frameSize + 1, 2, width / 2, height / 2, degrees);
		} else {
			// I420 puts the U plane first and V a quarter frame later. At 640x480, U starts at
			// 307200 and V at 384000.
			rotatePlane(src, frameSize + 1, 2, dst, frameSize, 1, width / 2, height / 2, degrees);
			rotatePlane(src, frameSize, 2, dst, frameSize + chromaSize, 1, width / 2, height / 2, degrees);
		}
	}

	// the rotated plane is height wide and width high
	private static void rotatePlane(byte[] src, int srcOffset, int srcStep, byte[] dst, int dstOffset, int dstStep,
			int width, int height, int degrees) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// At 90 degrees source column x becomes row x, filled from the right. At 270 it
				// becomes row width-1-x, filled from the left.
				int position = degrees == 90 ? x * height + (height - 1 - y) : (width - 1 - x) * height + y;
				dst[dstOffset + position * dstStep] = src[srcOffset + (y * width + x) * srcStep];
			}
		}
	}
}
