package com.elvalio.itelmobiledialer.video.encoding;

import java.io.Serializable;

/**
 * Class to represent Network Abstraction Layer Units of H.264 AVC
 *
 */
public class NalUnit implements Serializable
{
    static private final long serialVersionUID = 1L;


    /**
     * Starts empty, so a null argument yields a zero-length unit.
     */
    private byte[] buf = new byte[0];

    public NalUnit(byte[] nalUnitData)
    {
        if (nalUnitData != null)
        {
            buf = new byte[nalUnitData.length];
            System.arraycopy(nalUnitData, 0, buf, 0, nalUnitData.length);
        }
    }

    public NalUnit(byte[] nalUnitData, int offset, int len)
    {
        if (nalUnitData != null)
        {
            buf = new byte[len];
            System.arraycopy(nalUnitData, offset, buf, 0, len);
        }
    }

    public NalUnit(FrameFragment[] fragments)
    {
        // Fragments are joined in array order. A total over 65536 bytes throws.
        byte[] tempbuf = new byte[65536];

        int i, j, len;
        len = 0;
        for (i = 0; i < fragments.length; ++i)
        {
            byte[] data = fragments[i].copyData();
            for (j = 0; j < data.length; ++j)
            {
                tempbuf[len] = data[j];
                ++len;
            }
        }
        buf = new byte[len];
        System.arraycopy(tempbuf, 0, buf, 0, len);
    }

    /**
     * gets header of the NAL
     * @return byte
     */
    public byte getHeader()
    {
        // Needs at least one byte; on an empty unit this throws.
        return buf[0];
    }

    /**
     * gets raw data of this NAL
     * @return byte array
     */
    public byte[] getNalUnitData()
    {
        byte[] data;
        if (buf == null)
        {
            data = new byte[0];
        }
        else
        {
            data = new byte[buf.length];
            System.arraycopy(buf, 0, data, 0, buf.length);
        }
        return data;
    }

    /**
     * gets length of the raw data
     * @return int
     */
    public int getLength()
    {
        return (buf == null) ? 0 : buf.length;
    }

    /**
     * gets NAL_ref_idc
     * @return int
     */
    public int getNalRefIdc()
    {
        // nal_ref_idc is bits 5-6 of the header. Header 0x67 gives 3 here and type 7 below.
        return (buf == null) ? -1 : (buf[0] & 0x60) >> 5;
    }

    /**
     * gets type of NAL
     * @return int
     */
    public int getType()
    {
        // Returns -1 when there is no header byte.
        return (buf != null && buf.length > 0) ? (buf[0] & 0x1f) : -1;
    }
}
