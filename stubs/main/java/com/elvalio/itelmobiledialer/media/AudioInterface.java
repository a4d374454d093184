package com.elvalio.itelmobiledialer.media;

/*
 * Stand-in for the native G.729 codec (JNI library, served by no registry).
 * Same framing: 80 PCM samples (10 ms at 8 kHz) <-> one 10-byte frame. Each frame holds the
 * mean of 10 groups of 8 samples, mu-law quantised; decoding interpolates between them.
 * A 2-byte frame (G.729B silence descriptor) decodes to silence.
 */
public final class AudioInterface {
	private static final int GROUP = 8;
	private static AudioInterface instance;

	public static synchronized AudioInterface getInstance() {
		if (instance == null) {
			instance = new AudioInterface();
		}
		return instance;
	}

	public final void encode(short[] pcm, int pcmOffset, byte[] frame, int frameOffset) {
		for (int g = 0; g < 10; g++) {
			int sum = 0;
			for (int i = 0; i < GROUP; i++) {
				sum += pcm[pcmOffset + g * GROUP + i];
			}
			frame[frameOffset + g] = toMuLaw(sum / GROUP);
		}
	}

	public final void decode(byte[] frame, int offset, int length, short[] pcm, int pcmOffset) {
		// Real G.729B makes comfort noise from a silence descriptor; here any frame under 10 bytes
		// gives zeros.
		if (length < 10) {
			java.util.Arrays.fill(pcm, pcmOffset, pcmOffset + 80, (short) 0);
			return;
		}
		for (int g = 0; g < 10; g++) {
			int from = fromMuLaw(frame[offset + g]);
			int to = g < 9 ? fromMuLaw(frame[offset + g + 1]) : from;
			for (int i = 0; i < GROUP; i++) {
				pcm[pcmOffset + g * GROUP + i] = (short) (from + (to - from) * i / GROUP);
			}
		}
	}

	private static byte toMuLaw(int sample) {
		int sign = sample < 0 ? 0x80 : 0;
		int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
		int exponent = 7;
		while (exponent > 0 && (magnitude & (0x4000 >> (7 - exponent))) == 0) {
			exponent--;
		}
		int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	private static int fromMuLaw(byte code) {
		int muLaw = ~code & 0xFF;
		int magnitude = ((((muLaw & 0x0F) << 3) + 0x84) << ((muLaw >> 4) & 0x07)) - 0x84;
		return (muLaw & 0x80) != 0 ? -magnitude : magnitude;
	}
}
