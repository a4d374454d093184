package com.elvalio.itelmobiledialer.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ByteArrayUtil {

	/**
	 * Appends 32 lowercase hex characters for the MD5 of in's window. out is not reset first.
	 */
	public static void md5Hex(ByteArray out, ByteArray in) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
		md5.update(in.arr, in.offset, in.length);
		for (byte b : md5.digest()) {
			out.appendByte(Character.forDigit((b >> 4) & 0x0f, 16));
			out.appendByte(Character.forDigit(b & 0x0f, 16));
		}
	}
}
