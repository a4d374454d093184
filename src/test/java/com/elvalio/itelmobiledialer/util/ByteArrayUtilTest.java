package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteArrayUtilTest {

	@Test
	public void digestResponseMatchesRfc2617Example() {
		// 35 bytes leave room for the 32 hex characters of an MD5 digest.
		ByteArray ha1 = new ByteArray(35);
		ByteArray ha2 = new ByteArray(35);
		ByteArrayUtil.md5Hex(ha1, new ByteArray("Mufasa:testrealm@host.com:Circle Of Life"));
		ByteArrayUtil.md5Hex(ha2, new ByteArray("GET:/dir/index.html"));
		assertEquals("939e7578ed9e3c518a452acee763bce9", ha1.toString());
		// The response is MD5 of HA1:nonce:nc:cnonce:qop:HA2. The nonce count 1 must be written as
		// eight hex digits, 00000001.
		ByteArray digestInput = new ByteArray(150).append(ha1).append(':')
				.append("dcd98b7102dd2f0e8b11d0f600bfb0c093").append(':')
				.append(String.format("%08x", 1)).append(':').append("0a4f113b").append(':').append("auth").append(':')
				.append(ha2);
		ByteArray response = new ByteArray(35);
		ByteArrayUtil.md5Hex(response, digestInput);
		assertEquals("6629fae49393a05397450978507c4ef1", response.toString());
	}
}
