package com.elvalio.itelmobiledialer.filetransfer;

/**
 * Static and mutable. A change affects every packet built afterwards.
 */
public final class PacketConfig {
    /*
    When true, 4 byte sequence ids are written with the highest bit set;
    otherwise they are written as a plain 4 byte integer.
     */
    public static boolean extendedSeqIds = true;

    /*
    The max sequence id that can be represented with a short or 2 BYTE
     */
    public static int maxShortSeqId = 0x7FFF;

}
