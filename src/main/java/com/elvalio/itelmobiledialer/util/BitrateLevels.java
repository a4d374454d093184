package com.elvalio.itelmobiledialer.util;

// video bitrate choices, highest first; the preference "video_bitrate" holds an index into LEVELS
public final class BitrateLevels {
	/**
	 * Reordering changes what stored indices mean. Index 0 is 320 kbps.
	 */
	public static final String[] LEVELS = {"320 kbps", "160 kbps", "128 kbps", "80 kbps"};
}
