/*
 * Builds the byte arrays for the file-transfer datagrams. Each starts with a 1-byte type and a
 * 2-byte big-endian total length: type 1 carries data, 2 acknowledges data, 5 confirms and 6
 * acknowledges a confirmation. Sequence IDs up to maxShortSeqId take 2 bytes and larger ones 4.
 * With extendedSeqIds the 4-byte form has its top bit set, which a 2-byte ID of at most 0x7FFF
 * never has.
 */
package com.elvalio.itelmobiledialer.filetransfer;

import android.util.Log;

import java.nio.ByteBuffer;

public final class PacketBuilder {
    public static boolean debugLog = true;

    /**
     * Only the first numSeqIds entries are encoded, so it must not exceed the array length.
     * Example: IDs 5 and 40000 give a payload of 2 + 4 and the 9 bytes 02 00 09 00 05 80 00 9C 40.
     */
    public static byte[] buildAckData(int[] seqIDs, int numSeqIds) {
        if (debugLog) {
            Log.d("Jsmith", "****************Creating ACK_DATA Packet****************");
        }
        //Create ack data packet
        short payloadLength = 0;
        for (int i = 0; i < numSeqIds; i++) {
            if (seqIDs[i] > PacketConfig.maxShortSeqId) {
                payloadLength += 4;
            } else {
                payloadLength += 2;
            }
        }
        Log.d("Jsmith", "Calculated ack data length " + payloadLength);
        //Header: type (1 Byte) + length (2 Byte)
        short packetLength = (short) (3 + payloadLength);

        // The buffer is sized exactly, so the length pass above and the write loop below must
        // apply the same 2-or-4 rule.
        ByteBuffer buffer = ByteBuffer.allocate(packetLength);
        buffer.put((byte) 2); // type
        buffer.putShort(packetLength); // length

        for (int i = 0; i < numSeqIds; i++) { // sequence ids
            if (seqIDs[i] > PacketConfig.maxShortSeqId) {
                buffer.put(encodeLongSeqId(seqIDs[i]));
            } else {
                buffer.putShort((short) seqIDs[i]);
            }
            if (debugLog) {
                Log.d("Jsmith", "Sequenece Id :" + seqIDs[i] + " length: " + buffer.array().length);
            }
        }

        return buffer.array();

    }

    /**
     * Fields use tag 1 for the sequence ID, 2 for the data and, only when the ID is 0, 3 for the
     * metadata. Example: ID 7 with 1000 data bytes gives 3 + 5 + 1003 = 1011 bytes.
     */
    public static byte[] buildDataPacket(int sequenceID, int dataLength, String metaData, byte[] data) {
        //Create data packet
        //1 Byte packet type
        //2 byte packet length
        //then tag-length-value fields for sequence id, data and (first packet only) meta data

        //total packet length
        int seqLength = 2;
        if (sequenceID > PacketConfig.maxShortSeqId) {
            seqLength = 4;
        }
        short packetLength = 0;
        if (sequenceID == 0) {
            //packet header (3 byte)
            //each field: tag (1 byte) + length (2 byte) + value
            packetLength = (short) (3 + (3 + seqLength)
                    + (3 + dataLength)
                    + (3 + metaData.getBytes().length));
        } else {
            packetLength = (short) (3 + (3 + seqLength)
                    + (3 + dataLength));
        }

        ByteBuffer buffer = ByteBuffer.allocate(packetLength);
        //Write packet header
        buffer.put((byte) 1); // type
        buffer.putShort(packetLength); //Length
        if (seqLength == 2) {
            buffer.put(encodeField((short) 1, (short) seqLength,
                    encodeShortSeqId((short) sequenceID)));
        } else {
            buffer.put(encodeField((short) 1, (short) seqLength, encodeLongSeqId(sequenceID)));
        }
        // data must hold at least dataLength bytes for the copy in encodeField.
        buffer.put(encodeField((short) 2, (short) dataLength, data));
        if (sequenceID == 0) {
            // The field length is fixed at 32, so the metadata must encode to exactly 32 bytes:
            // fewer makes the copy throw, more leaves the tail of the buffer zero.
            buffer.put(encodeField((short) 3, (short) 32, metaData.getBytes()));
        }
        return buffer.array();
    }

    /**
     * Big-endian; e.g. 40000 gives 00 00 9C 40, which becomes 80 00 9C 40 when the flag is set on
     * the first byte.
     */
    private static byte[] encodeLongSeqId(int sequenceID) {
        byte[] buffer = new byte[4];
        buffer[3] = (byte) (sequenceID & 0xFF);
        buffer[2] = (byte) ((sequenceID >>> 8) & 0xFF);
        buffer[1] = (byte) ((sequenceID >>> 16) & 0xFF);
        buffer[0] = (byte) (((sequenceID >>> 24) & 0xFF) | (PacketConfig.extendedSeqIds ? 0x80 : 0));
        return buffer;
    }

    /**
     * Writes the tag, a 2-byte big-endian length and fieldlength bytes of data; e.g. tag 2 with
     * length 1000 starts 02 03 E8.
     */
    private static byte[] encodeField(short tag, short fieldlength, byte[] data) {
        int arrayLength = fieldlength + 3;
        byte[] buffer = new byte[arrayLength];
        buffer[0] = (byte) (tag & 0xFF);
        buffer[1] = (byte) ((fieldlength >> 8) & 0xFF);
        buffer[2] = (byte) (fieldlength & 0xFF);
        System.arraycopy(data, 0, buffer, 3, fieldlength);
        return buffer;
    }

    private static byte[] encodeShortSeqId(short sequenceID) {
        byte[] buffer = new byte[2];
        buffer[1] = (byte) (sequenceID & 0xFF);
        buffer[0] = (byte) ((sequenceID >>> 8) & 0xFF);
        return buffer;
    }

    /**
     * Same layout as buildConfirmation except for type byte 6. Example: ID 100 gives 06 00 05 00
     * 64.
     */
    public static byte[] buildAckConfirmation(int sequenceID) {
        //Create ack confirmation packet
        //1 Byte packet type
        //2 byte packet length
        //2 or 4 byte sequence Id according to the value of sequence id

        //total packet length
        int seqLength = 2;
        if (sequenceID > PacketConfig.maxShortSeqId) {
            seqLength = 4;
        }
        int packetLength = 0;
        if (seqLength == 2) {
            packetLength = 3 + 2;
        } else {
            packetLength = 3 + 4;
        }

        ByteBuffer buffer = ByteBuffer.allocate(packetLength);
        //Write packet header
        buffer.put((byte) 6); // type
        buffer.putShort((short) packetLength); //Length

        if (seqLength == 2) {
            buffer.putShort((short) sequenceID);
        } else {
            // Without the flag, a long ID is written as a plain 4-byte integer, whose top bit is
            // clear for any non-negative ID.
            if (PacketConfig.extendedSeqIds) {
                buffer.put(encodeLongSeqId(sequenceID));
            } else {
                buffer.putInt(sequenceID);
            }
        }
        if (debugLog == true) {
            Log.d("Jsmith37", "****************Creating ACK_CONFIRMATION Packet****************");
            Log.d("Jsmith37", "ACK_CONFIRMATION Packet sequence Id :" + sequenceID);
        }
        return buffer.array();
    }

    public static byte[] buildConfirmation(int sequenceID) {
        //Create Confirmation packet
        //1 Byte packet type
        //2 byte packet length
        //2 or 4 byte sequence Id according to the value of sequence id

        //total packet length
        int seqLength = 2;
        if (sequenceID > PacketConfig.maxShortSeqId) {
            seqLength = 4;
        }
        int packetLength = 0;
        if (seqLength == 2) {
            packetLength = 3 + 2;
        } else {
            packetLength = 3 + 4;
        }

        ByteBuffer buffer = ByteBuffer.allocate(packetLength);
        //Write packet header
        buffer.put((byte) 5); // type
        buffer.putShort((short) packetLength); //Length

        if (seqLength == 2) {
            buffer.putShort((short) sequenceID);
        } else {
            if (PacketConfig.extendedSeqIds) {
                buffer.put(encodeLongSeqId(sequenceID));
            } else {
                buffer.putInt(sequenceID);
            }
        }
        if (debugLog == true) {
            Log.d("Jsmith37", "****************Creating CONFIRMATION Packet****************");
            Log.d("Jsmith37", "CONFIRMATION Packet sequence Id :" + sequenceID);
        }
        return buffer.array();

    }
}
