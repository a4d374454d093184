// Stands in for the operator's switch and servers, which cannot be had here:
// reading and writing the SIP text and the type/length/value packets the app exchanges with them.
package com.elvalio.itelmobiledialer.stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SwitchWire {
	/** SIP travels as bytes kept one char per byte, so lengths and relayed bodies stay exact. */
	static final Charset WIRE = StandardCharsets.ISO_8859_1;

	private SwitchWire() {
	}

	static String head(String msg) {
		int end = msg.indexOf("\r\n\r\n");
		return end < 0 ? msg : msg.substring(0, end);
	}

	static String body(String msg) {
		int end = msg.indexOf("\r\n\r\n");
		return end < 0 ? "" : msg.substring(end + 4);
	}

	/** The first header line called name, whole ("To: <sip:...>"), or null. */
	static String line(String msg, String name) {
		for (String line : head(msg).split("\r\n")) {
			if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
				return line;
			}
		}
		return null;
	}

	static String header(String msg, String name) {
		String line = line(msg, name);
		return line == null ? null : line.substring(name.length() + 1).trim();
	}

	/** The user part of the first sip: URI in text (a request line or a From/To value). */
	static String user(String text) {
		int start = text.indexOf("sip:") + 4;
		int end = start;
		while (end < text.length() && "@>;: \r".indexOf(text.charAt(end)) < 0) {
			end++;
		}
		return text.substring(start, end);
	}

	/** A digest parameter, quoted or not. */
	static String param(String value, String key) {
		Matcher m = Pattern.compile("(?:^|[ ,;])" + key + "=\"?([^\",;\r]*)").matcher(value);
		return m.find() ? m.group(1) : null;
	}

	static int cseq(String msg) {
		return Integer.parseInt(header(msg, "CSeq").split(" ")[0]);
	}

	static String cseqMethod(String msg) {
		String[] cseq = header(msg, "CSeq").split(" +");
		return cseq[cseq.length - 1];
	}

	static String between(String text, String start, String end) {
		int from = text.indexOf(start);
		if (from < 0) {
			return "";
		}
		from += start.length();
		int to = text.indexOf(end, from);
		return to < 0 ? text.substring(from) : text.substring(from, to);
	}

	static List<String> split(String members) {
		List<String> list = new ArrayList<>();
		for (String member : members == null ? new String[0] : members.split(";")) {
			if (!member.trim().isEmpty()) {
				list.add(member.trim());
			}
		}
		return list;
	}

	static String tag(String callId) {
		return "sw" + Integer.toHexString(callId.hashCode());
	}

	/** A response to req: its Via lines, From, To (given a tag), Call-ID and CSeq, then extra headers and the body. */
	static String response(String req, int code, String reason, String extra, String body) {
		StringBuilder out = new StringBuilder("SIP/2.0 ").append(code).append(' ').append(reason).append("\r\n");
		String received = ";received=127.0.0.1";
		for (String line : head(req).split("\r\n")) {
			if (line.startsWith("Via:")) {
				out.append(line).append(received).append("\r\n");
				received = "";
			}
		}
		String to = line(req, "To");
		if (code > 100 && !to.contains("tag=")) {
			to += ";tag=" + tag(header(req, "Call-ID"));
		}
		out.append(line(req, "From")).append("\r\n").append(to).append("\r\n");
		out.append(line(req, "Call-ID")).append("\r\n").append(line(req, "CSeq")).append("\r\n").append(extra);
		return out.append("Content-Length: ").append(body.length()).append("\r\n\r\n").append(body).toString();
	}

	/** Text the tests wrote, as the UTF-8 bytes the app reads. */
	static String wire(String text) {
		return new String(text.getBytes(StandardCharsets.UTF_8), WIRE);
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(WIRE))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static int u16(byte[] data, int at) {
		return (data[at] & 0xff) << 8 | (data[at + 1] & 0xff);
	}

	/** The fields of a packet of 2-byte types and 2-byte lengths, from offset on. */
	static Map<Integer, String> fields(byte[] data, int offset) {
		Map<Integer, String> fields = new HashMap<>();
		while (offset + 4 <= data.length) {
			int type = u16(data, offset);
			int length = u16(data, offset + 2);
			offset += 4;
			if (offset + length > data.length) {
				break;
			}
			fields.putIfAbsent(type, new String(data, offset, length, StandardCharsets.UTF_8));
			offset += length;
		}
		return fields;
	}

	static void field(ByteArrayOutputStream out, int type, byte[] value) {
		out.write(type >> 8);
		out.write(type);
		out.write(value.length >> 8);
		out.write(value.length);
		out.write(value, 0, value.length);
	}

	/** Port and 127.0.0.1, after a reserved byte and the address family when the attribute has them. */
	static byte[] loopback(int port, boolean family) {
		byte[] address = {(byte) (port >> 8), (byte) port, 127, 0, 0, 1};
		if (!family) {
			return address;
		}
		byte[] withFamily = new byte[8];
		withFamily[1] = 1;
		System.arraycopy(address, 0, withFamily, 2, 6);
		return withFamily;
	}
}
