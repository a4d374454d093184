/*
 * Decodes file transfer packets laid out as a payload type byte, then a big-endian two-byte
 * payload length, then a body starting at index 3. Callers read the type and length first, then
 * pick the parser for that type. Data packets hold typed sub-payloads, ack-data packets hold a run
 * of sequence ids, and ask, confirmation and ack-confirmation packets hold a single id. Sequence
 * ids are two or four bytes big-endian. Four-byte ids follow PacketConfig.extendedSeqIds, except
 * in ack-data packets, which always mask the flag bit.
 */
package com.elvalio.itelmobiledialer.filetransfer;

import android.util.Log;

public final class PacketParser {
	/**
	 * Static and shared by every caller; setting it to false silences all trace logging here.
	 */
	public static boolean logEnabled = true;

	public static int getPayloadType(byte[] receiveBuffer) {
		int payloadType;
		boolean notValid;
		if (receiveBuffer.length == 0)
			return -101;
		// Masking gives an unsigned value, so byte 0xFF reads as 255 rather than -1 and fails the
		// 1 to 6 check.
		payloadType = receiveBuffer[0] & 0xff;

		notValid = !((payloadType == 1)
				|| (payloadType == 2)
				|| (payloadType == 3)
				|| (payloadType == 4)
				|| (payloadType == 5) || (payloadType == 6));

		if (notValid) {
			if (logEnabled)
				Log.d("PacketTrace", "Payload type not valid");
			// The same -101 marker is returned for an empty buffer.
			payloadType = -101;
		} else {
			if (logEnabled) {
				String payloadTypeString = null;
				switch (payloadType) {
				case 1:
					payloadTypeString = "PAYLOAD_TYPE_DATA";
					break;
				case 2:
					payloadTypeString = "PAYLOAD_TYPE_ACK_DATA";
					break;
				case 3:
					payloadTypeString = "PAYLOAD_TYPE_ASK";
					break;
				case 4:
					payloadTypeString = "PAYLOAD_TYPE_ECHO";
					break;
				case 5:
					payloadTypeString = "PAYLOAD_TYPE_CONFIRMATION";
					break;
				case 6:
					payloadTypeString = "PAYLOAD_TYPE_ACK_CONFIRMAIION";
					break;
				}
				Log.d("PacketTrace", "Payload type :" + payloadTypeString);
			}
		}
		return payloadType;
	}

	/**
	 * Packet type -> 1 byte
	 * 
	 * Payload Length -> 2 byte
	 * 
	 * Then sub-payloads, each made of:
	 * 
	 * Type -> 1 byte
	 * 
	 * - 0x01 -> SequenceID (2 or 4 byte)
	 * 
	 * - 0x02 -> Chunk Data
	 * 
	 * - 0x03 -> MD5 String
	 * 
	 * Subpayload Length -> 2 byte
	 * 
	 * Subpayload
	 */
	public static DataChunk parseDataPacket(int packetLength, byte[] receiveBuffer) {
		DataChunk chunk = null;
		int dataType;

		int sequenceId = 0;
		int subPayloadLength;
		String md5String = null;
		byte[] chunkData = null;

		int index;
		// Reads are bounded by the smaller of the claimed length and the real buffer, so a
		// packetLength larger than the buffer does not read past its end.
		int end = Math.min(packetLength, receiveBuffer.length);
		if (logEnabled)
			Log.d("PacketTrace", "*******************Parsing DATA Packet********************");
		index = 3;
		while ((index < packetLength)) {
			// Fewer than three remaining bytes cannot hold a sub-payload header, so parsing stops
			// there.
			if (end - index < 3)
				break;
			dataType = receiveBuffer[index++] & 0xff;

			subPayloadLength = ((0x00ff & receiveBuffer[index++]) << 8);
			subPayloadLength = subPayloadLength | (0x00ff & receiveBuffer[index++]);

			// A sub-payload claiming more bytes than remain ends parsing, keeping whatever fields
			// were already read.
			if (subPayloadLength > end - index)
				break;

			switch (dataType) {
			case 1:
				// Example: bytes 01 00 02 00 07 give type 1, length 2 and sequence 7.
				if (subPayloadLength == 2) {
					sequenceId = (0x00ff & receiveBuffer[index++]) << 8;
					sequenceId = sequenceId | (0x00ff & receiveBuffer[index++]);
				} else if (subPayloadLength == 4) {
					// Four-byte ids go through readSequenceId, so their top bit is kept or dropped
					// according to PacketConfig.
					sequenceId = readSequenceId(PacketConfig.extendedSeqIds, receiveBuffer, index);
					index += 4;
				}
				if (logEnabled)
					Log.d("PacketTrace", "Data packet sequence ID : " + sequenceId);
				break;

			case 2:
				chunkData = new byte[subPayloadLength];
				System.arraycopy(receiveBuffer, index, chunkData, 0,
						subPayloadLength);
				index += subPayloadLength;
				if (logEnabled)
					Log.d("PacketTrace", "Data packet  Data length : " + subPayloadLength);
				break;

			case 3:
				md5String = new String(receiveBuffer, index, subPayloadLength);
				index += subPayloadLength;
				if (logEnabled)
					Log.d("PacketTrace", "Data packet  MD5 String : " + md5String);
				break;
			}// end switch
		}// end while

		// A chunk is always returned; any field that never appeared stays 0 or null.
		chunk = new DataChunk();
		chunk.sequence = sequenceId;
		chunk.md5String = md5String;
		chunk.data = chunkData;

		return chunk;
	}

	public static int getPayloadLength(byte[] receiveBuffer) {
		int tempPayloadLength;
		if (receiveBuffer.length < 3)
			return 0;
		// Example: bytes 1 and 2 of 0x01 0x2C give 300; a buffer shorter than 3 bytes gives 0.
		tempPayloadLength = ((0x00ff & receiveBuffer[1]) << 8);
		tempPayloadLength = tempPayloadLength
				| (0x00ff & receiveBuffer[2]);
		if (logEnabled)
			Log.d("PacketTrace", "Payload Length : " + tempPayloadLength);
		return tempPayloadLength;
	}

	/**
	 * The first pass counts ids so the result array is exactly sized; the second pass decodes them
	 * again from index 3.
	 */
	public static int[] parseAckDataSequenceIds(int packetPayloadLength, byte[] receiveBuffer) {
		int index = 3;
		int count = 0;

		// The top bit of the first byte marks a 4 byte sequence ID, otherwise it is 2 bytes
		while ((index < packetPayloadLength)
				&& (index < receiveBuffer.length)) {
			int step = (((receiveBuffer[index] >>> 7) & 0x0001) == 1) ? 4 : 2;
			// An id that would run past the buffer is not counted, so the second pass, which has
			// no bounds check, reads only bytes counted here.
			if (step > receiveBuffer.length - index)
				break;
			index += step;

			count++;
		}

		int[] result = new int[count];

		index = 3;

		if (logEnabled)
			Log.d("PacketTrace", "******************Parsing ACK_DATA Packet******************");
		if (logEnabled)
			Log.d("PacketTrace", "Number of ack data sequenceId received " + count);
		for (int i = 0; i < count; ++i) {
			// Example: 80 00 01 02 is a four-byte id of 258 with the flag bit masked off, while 00
			// 05 is a two-byte id of 5.
			if (((receiveBuffer[index] >>> 7) & 0x0001) == 1) {
				result[i] = readSequenceId(true, receiveBuffer, index);
				index += 4;
			} else {
				result[i] = 0x00ff & receiveBuffer[index++];
				result[i] = (result[i] << 8) | (0x00ff & receiveBuffer[index++]);
			}

			if (logEnabled)
				Log.d("PacketTrace", "Received Ack data sequenceID " + result[i]);
		}
		return result;
	}

	/**
	 * Example: bytes 80 00 00 05 give 5 when extended, since the top bit is masked off. Otherwise
	 * they give -2147483643, because all 32 bits land in a signed int.
	 */
	private static int readSequenceId(boolean extendedSeqIds, byte[] buf, int vIndex) {
		int sequence=0;
		int index = vIndex;
		if (extendedSeqIds) {
			sequence = (0x0000007f & buf[index++]) << 8;
			sequence = (sequence | (0x000000ff & buf[index++])) << 8;
			sequence = (sequence | (0x000000ff & buf[index++])) << 8;
			sequence = sequence | (0x000000ff & buf[index++]);
		} else {
			sequence = (0x000000ff & buf[index++]) << 8;
			sequence = (sequence | (0x000000ff & buf[index++])) << 8;
			sequence = (sequence | (0x000000ff & buf[index++])) << 8;
			sequence = (sequence | (0x000000ff & buf[index++]));
		}
		return sequence;
	}

	/**
	 * Decodes the single id of an ask packet for logging only; callers get nothing back.
	 */
	public static void parseAskPacket(int PayloadLength, byte[] receiveBuffer) {
		// The payload length counts the three header bytes, so a value of 5 leaves a two-byte id
		// and a value of 7 a four-byte id.
		int length = PayloadLength - 3;
		int sequenceId = 0;

		// Any other length, or a buffer too short for it, leaves the id at 0.
		if (length == 2 && receiveBuffer.length >= 5) {
			sequenceId = (0x00ff & receiveBuffer[3]) << 8;
			sequenceId = sequenceId | (0x00ff & receiveBuffer[4]);
		} else if (length == 4 && receiveBuffer.length >= 7) {
			sequenceId = readSequenceId(PacketConfig.extendedSeqIds, receiveBuffer, 3);
		}
		if (logEnabled)
			Log.d("PacketTrace37", "*****************Parsing ASK Packet*******************");
		if (logEnabled)
			Log.d("PacketTrace37", "Received Ask packet sequenceId length :" + length
					+ "\nAsk packet sequenceId :" + sequenceId);
	}

	public static int parseConfirmationPacket(int PayloadLength, byte[] receiveBuffer) {
		int length = PayloadLength - 3;
		int sequenceId = 0;

		if (length == 2 && receiveBuffer.length >= 5) {
			sequenceId = (0x00ff & receiveBuffer[3]) << 8;
			sequenceId = sequenceId | (0x00ff & receiveBuffer[4]);
		} else if (length == 4 && receiveBuffer.length >= 7) {
			sequenceId = readSequenceId(PacketConfig.extendedSeqIds, receiveBuffer, 3);
		}
		if (logEnabled)
			Log.d("PacketTrace37", "**************Parsing CONFIRMATION Packet****************");
		if (logEnabled)
			Log.d("PacketTrace37", "Confirmation packet sequenceId length :" + length
					+ "\nConfirmation packet sequenceId :" + sequenceId);
		// Returns 0 when the length is neither 2 nor 4, or when the buffer is too short.
		return sequenceId;
	}

	/**
	 * Same decoding as parseConfirmationPacket, applied to ack-confirmation packets.
	 */
	public static int parseAckConfirmationPacket(int PayloadLength, byte[] receiveBuffer) {
		int length = PayloadLength - 3;
		int sequenceId = 0;

		if (length == 2 && receiveBuffer.length >= 5) {
			sequenceId = (0x00ff & receiveBuffer[3]) << 8;
			sequenceId = sequenceId | (0x00ff & receiveBuffer[4]);
		} else if (length == 4 && receiveBuffer.length >= 7) {
			sequenceId = readSequenceId(PacketConfig.extendedSeqIds, receiveBuffer, 3);
		}
		if (logEnabled)
			Log.d("PacketTrace37", "*************Parsing ACK_CONFIRMATION Packet**************");
		if (logEnabled)
			Log.d("PacketTrace37", "Ack Confirmation packet sequenceId length :"
					+ length + "\nAck Confirmation packet sequenceId :"
					+ sequenceId);
		return sequenceId;
	}

}
