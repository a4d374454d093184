package com.elvalio.itelmobiledialer.ffmpeg;

/*
 * Stand-in for the native FFmpeg H.264 encoder (JNI library, served by no registry).
 * Same output: an Annex-B byte stream per frame, with SPS and PPS before each key frame (one per second).
 * A slice carries every 16th luma byte of the frame (a coarse picture, not real H.264 coding).
 */
public final class FFMPEGInterface {
	private static final byte[] SPS = {0x67, 0x42, 0x00, 0x1e};
	private static final byte[] PPS = {0x68, (byte) 0xce, 0x3c, (byte) 0x80};
	private static FFMPEGInterface instance;
	private int lumaSize;
	private int keyFrameInterval;
	private int frames;

	public static synchronized FFMPEGInterface getInstance() {
		if (instance == null) {
			instance = new FFMPEGInterface();
		}
		return instance;
	}

	public final void initencoder(int codec, int width, int height, int fps, int bitrate) {
		lumaSize = width * height;
		keyFrameInterval = fps;
		frames = 0;
	}

	public final int encode(byte[] in, int inLength, byte[] out) {
		int length = 0;
		boolean keyFrame = frames++ % keyFrameInterval == 0;
		if (keyFrame) {
			length = writeNal(out, length, SPS);
			length = writeNal(out, length, PPS);
		}
		length = writeNal(out, length, new byte[] {(byte) (keyFrame ? 0x65 : 0x41)});
		int zeros = 0;
		for (int i = 0; i < Math.min(inLength, lumaSize) && length < out.length - 3; i += 16) {
			if (zeros == 2 && (in[i] & 0xff) <= 3) {
				out[length++] = 3;
				zeros = 0;
			}
			out[length++] = in[i];
			zeros = in[i] == 0 ? zeros + 1 : 0;
		}
		out[length++] = (byte) 0x80;
		return length;
	}

	private static int writeNal(byte[] out, int offset, byte[] nal) {
		out[offset] = 0;
		out[offset + 1] = 0;
		out[offset + 2] = 1;
		System.arraycopy(nal, 0, out, offset + 3, nal.length);
		return offset + 3 + nal.length;
	}

	public final void closeencoder() {
	}
}
