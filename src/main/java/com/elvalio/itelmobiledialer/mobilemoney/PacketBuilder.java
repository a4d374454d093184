/*
 * Serializes requests to the mobile money server in a type-length-value byte format. Each builder
 * writes two header bytes and reserves two length bytes. It then appends tagged fields through
 * appendField and patches the length bytes with the size of everything after the first four.
 * Requests that carry credentials add a field that transformParts hashes from the unique id,
 * username and password. encryptPayload can mask a built packet with a random XOR vector, which it
 * prepends to the output.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.ByteArrayUtil;
import com.elvalio.itelmobiledialer.util.DeviceUtils;

import java.util.Random;

/**
 * This class is used to build different requests to be sent to mobile-money-server   
 */


public final class PacketBuilder {


	/**
	 * Uses exactly the first three parts in order, so fewer than three throws
	 * ArrayIndexOutOfBoundsException and any extras are ignored. The concatenation is hashed by
	 * ByteArrayUtil.md5Hex and returned as text.
	 */
	private static String transformParts(String... parts)
	{
		ByteArray ba = new ByteArray();
		for(int i=0;i<3;i++) {
			ba.append(parts[i]);
		}
		ByteArray newba = new ByteArray();

		ByteArrayUtil.md5Hex(newba,ba);

		return newba.toString();
	}

	/**
	 * Writes a big-endian two-byte type, then a big-endian two-byte length taken from
	 * value.length(), then the value. For type 769 and a five-character value, the prefix is 03 01
	 * 00 05.
	 */
	private static void appendField(ByteArray ba,int type,String value) {
		ba.appendByte((type>>8)&0xff);
		ba.appendByte(type & 0xff);
		ba.appendByte((value.length()>>8)&0xff);
		ba.appendByte(value.length() & 0xff);
		ba.append(value);
	}

	public static byte[] buildHeaderRequest(String username) {
		ByteArray ba = new ByteArray();
		ba.appendByte(1);
		ba.appendByte(10);
		ba.append(0).append(0); /* length placeholder */

		/* end of header */
		appendField(ba,769,username);
		// The length counts only the bytes after the four header bytes. One field with a
		// five-character username gives 4+4+5=13 bytes, so 9 is written as 00 09.
		ba.arr[2] = (byte)((ba.length-4)>>8 & 0xff);
		ba.arr[3] = (byte)((ba.length-4) & 0xff);

		return ba.getBytes();
	}

	public static byte[] buildAuthRequest(String username,String password,String uniqueId) {
		ByteArray ba = new ByteArray();
		ba.appendByte(4);
		ba.appendByte(0x82);
		ba.append(0).append(0); /* length placeholder */

		/* end of header */
		appendField(ba,769,username);

		// With an empty unique id the hashed field is left out, but the 1153 field is still
		// written, with an empty value.
		if(uniqueId.length()!=0)
		{
			appendField(ba,770,transformParts(uniqueId,username,password));
		}   

		appendField(ba,1153,uniqueId);
		ba.arr[2] = (byte)((ba.length-4)>>8 & 0xff);
		ba.arr[3] = (byte)((ba.length-4) & 0xff);
        
		return ba.getBytes();
	}

	public static byte[] buildVerifyRequest(String username, String password, String uniqueId, String countryId){
		ByteArray ba = new ByteArray();
		ba.appendByte(4);
		ba.appendByte(0x84);
		ba.append(0).append(0); /* length placeholder */

		/* end of header */
		appendField(ba,769,username);

		appendField(ba,770,transformParts(uniqueId,username,password));
		appendField(ba,1153,uniqueId);
		appendField(ba,799,countryId);
		ba.arr[2] = (byte)((ba.length-4)>>8 & 0xff);
		ba.arr[3] = (byte)((ba.length-4) & 0xff);
        
		return ba.getBytes();
	}

	public static byte[] buildTransferRequest(String username, String password, String uniqueId, String countryId,
			String transactionType, String accountType, String amount) {
		ByteArray ba = new ByteArray();
		ba.appendByte(4);
		ba.appendByte(0x86);
		ba.append(0).append(0); /* length placeholder */

		/* end of header */
		appendField(ba,769,username);

		appendField(ba,770,transformParts(uniqueId,username,password));
		appendField(ba,1153,uniqueId);
		appendField(ba,799,countryId);
		appendField(ba,1100,transactionType);
		appendField(ba,611,accountType);
		appendField(ba,774,amount);
		ba.arr[2] = (byte)((ba.length-4)>>8 & 0xff);
		ba.arr[3] = (byte)((ba.length-4) & 0xff);

		return ba.getBytes();
	}

	public static byte[] buildConfirmRequest(String username, String password, String uniqueId, String countryId,
			String transactionType, String accountType, String accountNo, String amount) {
		ByteArray ba = new ByteArray();
		ba.appendByte(4);
		ba.appendByte(0x88);
		ba.append(0).append(0); /* length placeholder */

		/* end of header */
		appendField(ba,769,username);

		appendField(ba,770,transformParts(uniqueId,username,password));
		appendField(ba,1153,uniqueId);
		appendField(ba,799,countryId);
		appendField(ba,1100,transactionType);
		appendField(ba,611,accountType);
		appendField(ba,773,accountNo);
		appendField(ba,774,amount);
		ba.arr[2] = (byte)((ba.length-4)>>8 & 0xff);
		ba.arr[3] = (byte)((ba.length-4) & 0xff);

		return ba.getBytes();
	}

	public static byte[] encryptPayload(byte[] payload) {
		/* simple xor with a random vector; its first two bytes carry the vector length */
		int len = 10+ DeviceUtils.randomId()%15;
		// If DeviceUtils.randomId() is non-negative, len lies between 10 and 24.
		byte[] vector = new byte[len];
		Random random = new Random();
		random.nextBytes(vector);

		byte[] encrypted = new byte[payload.length+vector.length];
		// The length is stored little-endian in the vector's first two bytes after the random
		// fill. Those same two bytes also act as key bytes: payload byte i is XORed with vector[i
		// % len], so with len 12, payload byte 13 uses vector[1].
		vector[1] = (byte)((len>>8)&0xff);
		vector[0] = (byte)(len & 0xff);
		System.arraycopy(vector, 0, encrypted, 0, vector.length);

		for (int i=0; i<payload.length; i++) {
			encrypted[vector.length+i] = (byte)(payload[i]^vector[i%vector.length]);
		}
		return encrypted;
	}

	/**
	 * Writes one 1165 field per id in array order; an empty array yields a request that carries
	 * only the credential fields.
	 */
	public static byte[] buildBatchStatusRequest(String[] tranctionIds,String username, String password, String uniqueId) {
		ByteArray ba = new ByteArray(1500);
		ba.appendByte(1);
		ba.appendByte(14);
		ba.append(0).append(0); /* length placeholder */

		/* end of header */
		appendField(ba,769,username);

		appendField(ba,770,transformParts(uniqueId,username,password));
		appendField(ba,1153,uniqueId);
		for(String id:tranctionIds)
		{
			appendField(ba,1165,id);
		}
		ba.arr[2] = (byte)((ba.length-4)>>8 & 0xff);
		ba.arr[3] = (byte)((ba.length-4) & 0xff);

		return ba.getBytes();
	}

}
