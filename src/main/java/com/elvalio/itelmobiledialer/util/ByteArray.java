package com.elvalio.itelmobiledialer.util;

import java.io.Serializable;

/**
 * Growable byte buffer whose content is arr[offset, offset + length). forward() narrows this
 * window without copying.
 */
public final class ByteArray implements Serializable {

	private static final long serialVersionUID = 1L;

	public byte[] arr;
	public int offset;
	public int length;

	public ByteArray() {
		this(64);
	}

	public ByteArray(int capacity) {
		arr = new byte[capacity];
	}

	public ByteArray(String text) {
		// Uses the platform default charset. The array is exactly full, so the first append
		// reallocates.
		arr = text.getBytes();
		length = arr.length;
	}

	public ByteArray(byte[] src, int off, int len) {
		arr = new byte[len];
		System.arraycopy(src, off, arr, 0, len);
		length = len;
	}

	public ByteArray(ByteArray other) {
		this(other.arr, other.offset, other.length);
	}

	private void ensureCapacity(int extra) {
		int needed = offset + length + extra;
		if (needed > arr.length) {
			// Grows to at least double. For example, a 64-byte array holding 60 bytes that gets 10
			// more becomes max(70, 128) = 128. Bytes before offset are copied too.
			byte[] grown = new byte[Math.max(needed, arr.length * 2)];
			System.arraycopy(arr, 0, grown, 0, offset + length);
			arr = grown;
		}
	}

	public ByteArray append(byte[] src, int off, int len) {
		ensureCapacity(len);
		System.arraycopy(src, off, arr, offset + length, len);
		length += len;
		return this;
	}

	public ByteArray append(byte[] src) {
		return append(src, 0, src.length);
	}

	public ByteArray append(ByteArray other) {
		return append(other.arr, other.offset, other.length);
	}

	public ByteArray append(ByteArray other, int len) {
		return append(other.arr, other.offset, len);
	}

	public ByteArray append(String text) {
		return append(text.getBytes());
	}

	public ByteArray append(char c) {
		// A char is cut to its low byte, so characters above 255 lose their high bits.
		return appendByte(c);
	}

	public ByteArray append(char c1, char c2, char c3) {
		return appendByte(c1).appendByte(c2).appendByte(c3);
	}

	public ByteArray append(int value) {
		return append(Integer.toString(value));
	}

	public ByteArray append(long value) {
		return append(Long.toString(value));
	}

	public ByteArray appendByte(int b) {
		ensureCapacity(1);
		arr[offset + length++] = (byte) b;
		return this;
	}

	public ByteArray appendByte(long b) {
		return appendByte((int) b);
	}

	public ByteArray prepend(ByteArray other) {
		// The result always starts at offset 0, in an array no smaller than the old one.
		byte[] joined = new byte[Math.max(arr.length, other.length + length)];
		System.arraycopy(other.arr, other.offset, joined, 0, other.length);
		System.arraycopy(arr, offset, joined, other.length, length);
		arr = joined;
		offset = 0;
		length += other.length;
		return this;
	}

	public ByteArray copy(byte[] src) {
		reset();
		return append(src);
	}

	public ByteArray copy(ByteArray other) {
		reset();
		return append(other);
	}

	public void reset() {
		offset = 0;
		length = 0;
	}

	public boolean isEmpty() {
		return length == 0;
	}

	public int getLength() {
		return length;
	}

	public byte[] getBytes() {
		byte[] bytes = new byte[length];
		System.arraycopy(arr, offset, bytes, 0, length);
		return bytes;
	}

	@Override
	public String toString() {
		return new String(arr, offset, length);
	}

	public int toInteger() {
		int i = 0;
		// Leading spaces are skipped, then digits are read up to the first non-digit: "  42\r"
		// gives 42. There is no sign, no digits give 0, and overflow wraps silently.
		while (i < length && arr[offset + i] == ' ') {
			i++;
		}
		int value = 0;
		for (; i < length && arr[offset + i] >= '0' && arr[offset + i] <= '9'; i++) {
			value = value * 10 + arr[offset + i] - '0';
		}
		return value;
	}

	public boolean equals(ByteArray other) {
		return other != null && other.length == length && regionMatches(0, other.arr, other.offset, other.length);
	}

	/**
	 * Unchecked: a count above length leaves length negative.
	 */
	public void forward(int count) {
		offset += count;
		length -= count;
	}

	public void increment() {
		forward(1);
	}

	/**
	 * Shares arr with this buffer, so writes through either are seen by both until one of them
	 * reallocates.
	 */
	public ByteArray readOnlyCopy() {
		ByteArray view = new ByteArray(0);
		view.arr = arr;
		view.offset = offset;
		view.length = length;
		return view;
	}

	public byte startCharacter() {
		return getCharacterAt(0);
	}

	public byte endCharacter() {
		return getCharacterAt(length - 1);
	}

	public byte getCharacterAt(int index) {
		// Out of range returns 0 instead of throwing. charAt below has no such check.
		return index >= 0 && index < length ? arr[offset + index] : 0;
	}

	public byte charAt(int index) {
		return arr[offset + index];
	}

	private boolean regionMatches(int at, byte[] key, int keyOffset, int keyLength) {
		if (at + keyLength > length) {
			return false;
		}
		for (int j = 0; j < keyLength; j++) {
			if (arr[offset + at + j] != key[keyOffset + j]) {
				return false;
			}
		}
		return true;
	}

	public boolean startsWith(byte[] prefix) {
		return regionMatches(0, prefix, 0, prefix.length);
	}

	public boolean startsWith(String prefix) {
		return startsWith(prefix.getBytes());
	}

	/**
	 * The index is relative to offset. An empty needle returns -1.
	 */
	public int iTelStrstr(ByteArray needle) {
		if (needle.length == 0) {
			return -1;
		}
		for (int i = 0; i + needle.length <= length; i++) {
			if (regionMatches(i, needle.arr, needle.offset, needle.length)) {
				return i;
			}
		}
		return -1;
	}

	public int iTelStrstr(String needle) {
		return iTelStrstr(new ByteArray(needle));
	}

	/**
	 * Copies from the first match of key up to the stop byte, the end, or max bytes. With withKey
	 * the key is included and counts toward max. "To: 123\r", key "To: ", without key gives "123".
	 * If the key is absent, out is left untouched. The result is appended, not reset.
	 */
	private boolean appendFrom(ByteArray key, boolean withKey, byte stop, ByteArray out, int max) {
		int from = iTelStrstr(key);
		if (from < 0) {
			return false;
		}
		if (!withKey) {
			from += key.length;
		}
		int end = from;
		while (end < length && end - from < max && arr[offset + end] != stop) {
			end++;
		}
		out.append(arr, offset + from, end - from);
		return true;
	}

	public boolean getStrValueUptoSlashR(ByteArray key, ByteArray out, int max) {
		return appendFrom(key, false, (byte) '\r', out, max);
	}

	public boolean getStrValueUptoSlashR(String key, ByteArray out, int max) {
		return getStrValueUptoSlashR(new ByteArray(key), out, max);
	}

	public boolean getStrUptoSlashR(ByteArray key, ByteArray out, int max) {
		return appendFrom(key, true, (byte) '\r', out, max);
	}

	public boolean getStrUptoSlashR(String key, ByteArray out, int max) {
		return getStrUptoSlashR(new ByteArray(key), out, max);
	}

	public boolean getStrUptoSpace(ByteArray key, ByteArray out, int max) {
		return appendFrom(key, true, (byte) ' ', out, max);
	}
}
