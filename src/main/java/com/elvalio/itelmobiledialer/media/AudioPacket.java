package com.elvalio.itelmobiledialer.media;

/**
 * One received media packet and where its audio frames lie in it
 */
public final class AudioPacket {
    /**
     * One buffer per packet object, fixed at construction, so the caller must size it for the
     * largest packet.
     */
    private final byte[] data;
    private int startOffset;
    private int payloadLength;
    private int headerLength;
    private int length;
    /**
     * RTP sequence number. PriorityPacketQueue compares it with 16-bit wrap-around.
     */
    private int sequence;

    public AudioPacket(int size) {
        data = new byte[size];
    }

    public final byte[] getData() {
        return data;
    }

    public final int getStartOffset() {
        return startOffset;
    }

    public final void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public final int getPayloadLength() {
        return payloadLength;
    }

    public final void setPayloadLength(int payloadLength) {
        this.payloadLength = payloadLength;
    }

    public final int getHeaderLength() {
        return headerLength;
    }

    public final void setHeaderLength(int headerLength) {
        this.headerLength = headerLength;
    }

    public final void setLength(int length) {
        this.length = length;
    }

    public final int getSequence() {
        return sequence;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
