package com.elvalio.itelmobiledialer.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public final class Checksums {

	/**
	 * CRC32 over each resource's raw bytes, then each text's bytes, in that order. A resource that
	 * fails to read contributes only what was read before the error.
	 */
	public static long checksum(int[] drawableIds, String[] texts, Context context) {
		CRC32 crc = new CRC32();
		byte[] buf = new byte[4096];
		for (int id : drawableIds) {
			try {
				InputStream in = context.getResources().openRawResource(id);
				int len;
				while ((len = in.read(buf)) > 0) {
					crc.update(buf, 0, len);
				}
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		for (String text : texts) {
			crc.update(text.getBytes());
		}
		return crc.getValue();
	}
}
