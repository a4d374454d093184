/*
 * Holds one parsed data packet: its chunk sequence number, payload bytes and a string field.
 */
package com.elvalio.itelmobiledialer.filetransfer;

public final class DataChunk {

	public int sequence = 0;
	public byte[] data;
	public String md5String = null;
	
}
