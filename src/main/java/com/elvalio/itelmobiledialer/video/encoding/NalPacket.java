/*
 * Mutable carrier for one NAL unit payload. Only sequence is set by the constructor, so data
 * starts null and timestamp starts at 0.
 */
package com.elvalio.itelmobiledialer.video.encoding;

/**
 * Class to represent Network Abstraction Layer Units 
 */
public final class NalPacket 
{
    public byte[] data;
    public boolean valid;
    public boolean endOfFrame;
    public int sequence;
    public long timestamp;


    public NalPacket(int sequence)
    {
        valid = false;
        endOfFrame = false;
        this.sequence = sequence;
    }
}
