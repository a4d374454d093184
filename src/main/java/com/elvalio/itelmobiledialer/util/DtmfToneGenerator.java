package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

// Plays a key's DTMF tone for the in-call keypad: 0-9, 10 = '*', 11 = '#' (ToneGenerator's own numbering).
public final class DtmfToneGenerator {
	/**
	 * 80 is the volume on ToneGenerator's 0–100 scale.
	 */
	private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

	public void playTone(int tone) {
		// Each key sounds for 150 ms.
		toneGenerator.startTone(tone, 150);
	}

	public void release() {
		// The generator cannot play after this.
		toneGenerator.release();
	}
}
