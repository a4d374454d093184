package com.elvalio.itelmobiledialer.topup;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

// Builds a message `type u16 | body length u16 | TLV*` (TLV = tag u16, length u16, value), as PacketBuilder does.
public final class ByteUtils {
	private final int messageType;
	private ByteArrayOutputStream fields;

	public ByteUtils(int messageType) {
		this.messageType = messageType;
	}

	/**
	 * Must run before any put or build; calling it again drops the fields written so far.
	 */
	public void init() {
		fields = new ByteArrayOutputStream();
	}

	public void putString(int tag, String value) {
		// Uses the platform default charset; the length field counts bytes, not characters.
		put(tag, value.getBytes());
	}

	public void putInt(int tag, int value) {
		// Big-endian, e.g. 258 becomes 00 00 01 02.
		put(tag, new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
	}

	private void put(int tag, byte[] value) {
		writeShort(fields, tag);
		writeShort(fields, value.length);
		fields.write(value, 0, value.length);
	}

	public byte[] build() {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		writeShort(message, messageType);
		// This length covers the TLV body only, not the four header bytes.
		writeShort(message, fields.size());
		message.write(fields.toByteArray(), 0, fields.size());
		return message.toByteArray();
	}

	private static void writeShort(ByteArrayOutputStream out, int value) {
		// High byte first; write keeps only the low eight bits, so values above 0xFFFF lose their
		// upper bits.
		out.write(value >> 8);
		out.write(value);
	}

	// The top-up server takes a message as built, unmasked.
	public static byte[] frame(byte[] message) {
		return message;
	}

	public static int readUnsignedShort(byte[] bytes, int index) {
		// Big-endian, giving 0 to 65535; index + 1 must be inside the array.
		return ((bytes[index] & 0xFF) << 8) | (bytes[index + 1] & 0xFF);
	}

	// Reads one whole reply (of this server or the mobile-money one): its header, then the rest of the total length the
	// header gives, which the parsers read as the end of the reply.
	public static byte[] readMessage(InputStream in) throws IOException {
		DataInputStream input = new DataInputStream(in);
		byte[] header = new byte[4];
		input.readFully(header);
		// The header's length includes its own four bytes, e.g. 0x0010 leaves 12 bytes to read.
		byte[] message = Arrays.copyOf(header, readUnsignedShort(header, 2));
		input.readFully(message, 4, message.length - 4);
		return message;
	}
}
