/*
 * Holds a private copy of a chunk of bytes and four flags: sent, released, start and end. Each
 * flag can only be set, never cleared. Both constructors copy their input, and copyData returns a
 * fresh copy, so callers never share the stored array.
 */
package com.elvalio.itelmobiledialer.video.encoding;

public final class FrameFragment
{
    private byte[] data = null;
    private boolean sent = false;
    private boolean released = false;
    private boolean start = false;
    private boolean end = false;


    public FrameFragment(byte[] data)
    {
        this.data = new byte[data.length];
        System.arraycopy(data, 0, this.data, 0, data.length);
    }

    /**
     * This copies length bytes starting at offset. A range beyond the source throws
     * IndexOutOfBoundsException.
     */
    public FrameFragment(byte[] data, int offset, int length)
    {
        this.data = new byte[length];
        System.arraycopy(data, offset, this.data, 0, length);
    }

    public final int size()
    {
        return this.data.length;
    }

    /**
     * A new array is returned on every call, so changing it leaves this fragment unchanged.
     */
    public final byte[] copyData()
    {
        byte[] data = new byte[this.data.length];
        System.arraycopy(this.data, 0, data, 0, this.data.length);
        return data;
    }

    public final void markSent()
    {
        sent = true;
    }

    public final void markReleased()
    {
        released = true;
    }

    public final boolean isReleased()
    {
        return released;
    }

    public final boolean isSent()
    {
        return sent;
    }

    public final void markStart()
    {
        start = true;
    }

    public final void markEnd()
    {
        end = true;
    }

    public final boolean isStart()
    {
        return start;
    }

    public final boolean isEnd()
    {
        return end;
    }
}
