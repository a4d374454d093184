/*
 * Builds and parses the messages exchanged with the top-up server. Each send method creates a
 * ByteUtils builder with a numeric code and adds typed fields. It then frames the built bytes,
 * writes them to the socket's output stream, and logs and swallows any exception. Each parse
 * method reads an end offset at position 2 and walks the fields from offset 4 up to that end. It
 * keeps the field types it knows and skips the rest by their length, turning values into Strings
 * with copyBytes and the platform default charset.
 */
package com.elvalio.itelmobiledialer.topup;

import android.util.Log;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public final class TopUpProtocol {

	private static String TAG = "TopUpEngine";

	/**
	 * Fills a CountryList: a type 770 field becomes its challenge string, each type 775 field adds
	 * one country, and all other types are skipped.
	 */
	public static CountryList parseTopupCountryList(
			final byte[] RequestBytes) {
		Log.v(TAG, "processTopupCountryListResponse");
		final CountryList list = new CountryList();
		int fieldLength = 0, BPOS = 0, type, countryId = 0, shortValueOfRequestBytes, nameLength;
		// This value is compared with absolute positions, so it marks where the fields end. For
		// example, with 14 here and one field of length 6, the type sits at 4, the length at 6,
		// the value at 8-13, and BPOS lands on 14, which ends the loop.
		shortValueOfRequestBytes = ByteUtils.readUnsignedShort(RequestBytes,
				2);
		BPOS += 4;
		// Each field is a 2-byte type, a 2-byte length and then the value
		while (BPOS < shortValueOfRequestBytes) {
			type = ByteUtils.readUnsignedShort(RequestBytes, BPOS);
			BPOS += 2;
			fieldLength = ByteUtils.readUnsignedShort(RequestBytes, BPOS);
			BPOS += 2;
			if(type == 770) {
				list.challenge = new String(TopUpProtocol.copyBytes(RequestBytes, BPOS, fieldLength));
				Log.i(TAG, "Password : " + list.challenge);
			} else if(type == 775) {
				countryId = ByteUtils.readUnsignedShort(RequestBytes, BPOS);
				// A country value holds a 2-byte ID followed by the name, so a 9-byte field
				// carries a 7-byte name.
				nameLength = fieldLength - 2;
				String countryName = new String(TopUpProtocol.copyBytes(RequestBytes, BPOS + 2, nameLength));
				Log.i(TAG, "Country id : " + countryId + " <-> Country Name : " + countryName);
				list.countries.add(new OperatorItem(countryId, countryName));
			}
			// Advancing by the declared length also steps over the values of unknown types, which
			// keeps later fields aligned.
			BPOS += fieldLength;
		}
		return list;
	}

	/**
	 * Returns the MD5 digest of str's default-charset bytes as 32 lowercase hex digits, or null if
	 * MD5 is unavailable. A null str throws NullPointerException.
	 */
	public static String md5Hex(String str) {
		String digest = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes());
			byte[] byteArray = messageDigest.digest();
			StringBuilder md5HexString = new StringBuilder(byteArray.length << 1);
			for (int i = 0; i < byteArray.length; ++i) {
				// Each byte gives two digits, high nibble first. Masking with 0xf0 before the
				// shift drops the sign extension, so byte 0xA3 yields "a" and then "3".
				md5HexString.append(Character.forDigit(
						(byteArray[i] & 0xf0) >> 4, 16));
				md5HexString.append(Character.forDigit(byteArray[i] & 0x0f, 16));
			}
			digest = md5HexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digest;

	}

	/**
	 * Sends the operator ID, destination number, amount and username, plus the MD5 hex of
	 * password. TopUpAmountTask passes challenge + username + password unhashed.
	 */
	public static void sendDialerTopupRequest(final Socket serverSocket,
			final int operatorId, final String destinationNumber,
			final String topUpAmount, final String userName, String password) {
		Log.v(TAG, "sendDialerTopupRequest ");

		ByteUtils buBytes = new ByteUtils(
				269);
		buBytes.init();
		buBytes.putInt(802,
				operatorId);
		buBytes.putString(773,
				destinationNumber);
		buBytes.putString(774, topUpAmount);
		buBytes.putString(769, userName);
		buBytes.putString(770, md5Hash(password));
		// A write failure is only logged, so callers cannot tell whether the request went out.
		try {
			final byte[] message = buBytes.build();
			OutputStream output = serverSocket.getOutputStream();
			output.write(ByteUtils.frame(message));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "while writing socket closed!!");
		}
	}

	/**
	 * Sends only the username, with no password field.
	 */
	public static void sendTopupCountryListRequest(final Socket serverSocket,
			final String userName) {
		Log.v(TAG, "sendTopupCountryListRequest ");

		ByteUtils buBytes = new ByteUtils(
				266);
		buBytes.init();
		buBytes.putString(769, userName);
		try {
			// The message is built and framed once for the verbose log and again for sending.
			Log.v(TAG, new String(ByteUtils.frame(buBytes.build())));
			final byte[] message = buBytes.build();
			OutputStream output = serverSocket.getOutputStream();
			output.write(ByteUtils.frame(message));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "while writing socket closed!!");
		}
	}

	/**
	 * Sends the destination, operator ID, amount ID, username and the MD5 hex of password. md5Hash
	 * passes a null password through as null.
	 */
	public static void sendTopupAmountRequest(final Socket serverSocket,
			final String Destination, final int operatorId, final int amountId,
			final String userName, String password) {
		Log.v(TAG, "sendTopupAmountRequest ");

		ByteUtils buBytes = new ByteUtils(
				268);
		buBytes.init();
		buBytes.putString(774,
				Destination);
		buBytes.putInt(802, operatorId);
		buBytes.putInt(803, amountId);
		buBytes.putString(769, userName);
		buBytes.putString(770, md5Hash(password));
		try {
			final byte[] message = buBytes.build();
			OutputStream output = serverSocket.getOutputStream();
			output.write(ByteUtils.frame(message));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "while writing socket closed!!");
		}
	}

	/**
	 * The password parameter comes before countryId and userName, and the password is MD5-hashed
	 * before sending.
	 */
	public static void sendTopupOperatorListRequest(final Socket serverSocket,
			String password, final int countryId, final String userName) {
		Log.v(TAG, "sendTopupOperatorListRequest ");
		ByteUtils buBytes = new ByteUtils(
				267);
		buBytes.init();
		buBytes.putString(769, userName);
		buBytes.putString(770, md5Hash(password));
		buBytes.putInt(799, countryId);
		try {
			final byte[] message = buBytes.build();
			OutputStream output = serverSocket.getOutputStream();
			output.write(ByteUtils.frame(message));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Socket closed", "while writing socket closed!!");
		}
	}

	/**
	 * Unlike the other senders, this one writes password as given, so callers hash it first, as
	 * LogoutRunnable does with md5Hex.
	 */
	public static void sendLogoutRequest(final Socket serverSocket,
			final String userName, String password) {
		Log.v(TAG, "sendLogoutRequest ");

		ByteUtils buBytes = new ByteUtils(
				258);
		buBytes.init();
		buBytes.putString(769, userName);
		buBytes.putString(770, password);

		try {
			final byte[] message = buBytes.build();
			OutputStream output = serverSocket.getOutputStream();
			output.write(ByteUtils.frame(message));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "while writing socket closed!!");
		}
	}

	/**
	 * Adds one 784 field per ID in array order, then the username. An empty array gives a request
	 * carrying only the username.
	 */
	public static void sendCheckTopupStatusRequest(final Socket serverSocket,
			final String[] topUpIds, final String userName) {
		Log.v(TAG, "sendCheckTopupStatusRequest " + Arrays.toString(topUpIds));

		ByteUtils buBytes = new ByteUtils(270);
		buBytes.init();
		for (int i = 0; i < topUpIds.length; i++) {
			buBytes.putString(784, topUpIds[i]);
		}
		buBytes.putString(769, userName);

		try {
			final byte[] message = buBytes.build();
			OutputStream output = serverSocket.getOutputStream();
			output.write(ByteUtils.frame(message));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "while writing socket closed!!");
		}

	}

	/**
	 * Copies len bytes from buf starting at off. off + len must not exceed buf.length or an
	 * ArrayIndexOutOfBoundsException is thrown, and a negative len throws
	 * NegativeArraySizeException.
	 */
	private static byte[] copyBytes(final byte[] buf, int off, int len) {
		byte[] out = new byte[len];
		int i = 0;
		for (i = 0; i < out.length; i++) {
			out[i] = buf[off];
			off++;
		}
		return out;
	}

	/**
	 * Builds an OperatorList where operators and topUpOptions grow together, so index i of
	 * topUpOptions holds the amount options of operator i.
	 */
	public static OperatorList parseTopupOperatorList(final byte[] Result) {
		Log.v(TAG, "processTopupOperatorListResponse");
		int BPOS = 0, type, fieldLength, shortLengthOfResult, operatorId = 0, amountId, nameLength;
		String TempStr;
		OperatorList opList = new OperatorList();
		// Any 787 fields that come before the first 772 go into this initial list. That list is
		// never added to opList, so those fields are dropped.
		ArrayList<OperatorItem> topUpList = new ArrayList<OperatorItem>();
		shortLengthOfResult = ByteUtils.readUnsignedShort(Result, 2);
		BPOS += 4;

		while (BPOS < shortLengthOfResult) {
			type = ByteUtils.readUnsignedShort(Result, BPOS);
			BPOS += 2;
			fieldLength = ByteUtils.readUnsignedShort(Result, BPOS);
			BPOS += 2;
			if (type == 776) {
				TempStr = new String(copyBytes(Result, BPOS, fieldLength));
				opList.currency = TempStr;
				Log.v(TAG, "Currency : " + TempStr);

			} else if (type == 772) {
				// Each 772 field opens a fresh options list and adds it right away by reference,
				// so the 787 fields that follow land in this operator's list.
				topUpList = new ArrayList<OperatorItem>();
				operatorId = ByteUtils.readUnsignedShort(Result, BPOS);
				// Operator values and option values both start with a 2-byte ID. A field shorter
				// than 2 bytes makes the name length negative.
				nameLength = fieldLength - 2;
				TempStr = new String(copyBytes(Result, BPOS + 2, nameLength));
				Log.v(TAG, "Operator Name : " + TempStr);
				opList.operators.add(new OperatorItem(operatorId, TempStr));
				opList.topUpOptions.add(topUpList);
			} else if (type == 787) {
				amountId = ByteUtils.readUnsignedShort(Result, BPOS);
				nameLength = fieldLength - 2;
				TempStr = new String(copyBytes(Result, BPOS + 2, nameLength));
				Log.v(TAG, "TopUp Name : " + TempStr);
				topUpList.add(new OperatorItem(amountId, TempStr));
			}
			BPOS += fieldLength;

		}
		return opList;
	}

	/**
	 * Works like md5Hex but builds the hex from a BigInteger. It returns a null input unchanged,
	 * and returns null if MD5 is unavailable.
	 */
	private static String md5Hash(final String str) {
		String hashtext = str;
		try {
			if (str != null) {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(str.getBytes());
				byte[] digest = md.digest();
				// Signum 1 keeps the value positive, and toString(16) drops leading zeros. So a
				// digest whose first byte is 0x0f gives 31 digits, and the loop below prepends one
				// 0.
				BigInteger bigInt = new BigInteger(1, digest);
				hashtext = bigInt.toString(16);

				// Zero-pad to 32 hex digits.
				while (hashtext.length() < 32)
					hashtext = "0" + hashtext;
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			hashtext = null;
		}
		return hashtext;

	}

	/**
	 * Answers a login challenge with a single 770 field holding responsetext exactly as given.
	 */
	public static void sendLoginChallengeResponse(final Socket serverSocket,
			final String responsetext) {
		Log.v(TAG, "sendLoginChallengeResponse ");

		ByteUtils buBytes = new ByteUtils(
				527);
		buBytes.init();
		buBytes.putString(770, responsetext);
		try {
			final byte[] message = buBytes.build();
			OutputStream output = serverSocket.getOutputStream();
			output.write(ByteUtils.frame(message));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "while writing socket closed!!");
		}
	}

	/**
	 * Fills an AmountList from five known field types. When a type repeats, its last value wins.
	 */
	public static AmountList parseTopupAmountResponse(final byte[] RequestBytes) {
		Log.v(TAG, "processTopupAmountResponse");
		AmountList list = new AmountList();
		int shortLengthOfRequestBytes, BPOS = 0, fieldLength, type;
		String value;
		shortLengthOfRequestBytes = ByteUtils.readUnsignedShort(RequestBytes,
				2);
		BPOS += 4;
		while (BPOS < shortLengthOfRequestBytes) {
			type = ByteUtils.readUnsignedShort(RequestBytes, BPOS);
			BPOS += 2;
			fieldLength = ByteUtils.readUnsignedShort(RequestBytes, BPOS);
			BPOS += 2;
			if (type == 800) {
				value = new String(TopUpProtocol.copyBytes(RequestBytes, BPOS, fieldLength));
				list.balanceStatus = value;
				Log.v(TAG, "Balance Status : " + value);
			} else if (type == 795) {
				value = new String(TopUpProtocol.copyBytes(RequestBytes, BPOS, fieldLength));
				list.statusMessage = value;
				Log.v(TAG, "Status Message : " + value);
			} else if (type == 778) {
				value = new String(TopUpProtocol.copyBytes(RequestBytes, BPOS, fieldLength));
				list.orgCost = value;
				Log.v(TAG, "Org cost : " + value);
			} else if (type == 774) {
				value = new String(TopUpProtocol.copyBytes(RequestBytes, BPOS, fieldLength));
				list.topUpAmount = value;
				Log.v(TAG, "Top up Amount : " + value);
			} else if (type == 804) {
				value = new String(TopUpProtocol.copyBytes(RequestBytes, BPOS, fieldLength));
				list.systemCurrency = value;
				Log.v(TAG, "System Currency : " + value);
			}
			BPOS += fieldLength;
		}
		return list;
	}

	/**
	 * Reads one TopUpInfo. As in the amount parser, a repeated type keeps its last value.
	 */
	public static TopUpInfo parseDialerTopupResponse(final byte[] Result) {
		Log.v(TAG, "processDialerTopupResponse");
		TopUpInfo info = new TopUpInfo();
		int shortLengthOfResult, BPOS = 0, fieldLength, type;
		String value;
		shortLengthOfResult = ByteUtils.readUnsignedShort(Result, 2);
		BPOS += 4;
		while (BPOS < shortLengthOfResult) {
			type = ByteUtils.readUnsignedShort(Result, BPOS);
			BPOS += 2;
			fieldLength = ByteUtils.readUnsignedShort(Result, BPOS);
			BPOS += 2;
			if (type == 784) {
				value = new String(TopUpProtocol.copyBytes(Result, BPOS, fieldLength));
				info.topUpId = value;
				Log.v(TAG, "Top up ID : " + value);
			} else if (type == 791) {
				value = new String(TopUpProtocol.copyBytes(Result, BPOS, fieldLength));
				info.statusId = value;
				Log.v(TAG, "Status id : " + value);
			} else if (type == 798) {
				value = new String(TopUpProtocol.copyBytes(Result, BPOS, fieldLength));
				info.statusType = value;
				Log.v(TAG, "Status Type : " + value);
			} else if (type == 795) {
				value = new String(TopUpProtocol.copyBytes(Result, BPOS, fieldLength));
				info.statusMessage = value;
				Log.v(TAG, "Status Message : " + value);
			}
			BPOS += fieldLength;

		}
		return info;
	}

	/**
	 * Builds one TopUpInfo per record: a 784 field starts a record, 791 and 798 fill it in, and
	 * 795 appends it to the result.
	 */
	public static ArrayList<TopUpInfo> parseCheckTopupStatusResponse(
			final byte[] Result) {
		Log.v(TAG, "processCheckTopupStatusResponse");
		ArrayList<TopUpInfo> statuslist = new ArrayList<TopUpInfo>();
		int shortLengthOfResult, BPOS = 0, fieldLength = 0, type = 0;
		// Fields before the first 784 fill this initial object, which is only added if a 795 field
		// arrives.
		TopUpInfo info = new TopUpInfo();
		shortLengthOfResult = ByteUtils.readUnsignedShort(Result, 2);
		BPOS += 4;
		while (BPOS < shortLengthOfResult) {
			type = ByteUtils.readUnsignedShort(Result, BPOS);
			BPOS += 2;
			fieldLength = ByteUtils.readUnsignedShort(Result, BPOS);
			BPOS += 2;

			if (type == 784) {
				info = new TopUpInfo();
				info.topUpId = new String(TopUpProtocol.copyBytes(Result, BPOS, fieldLength));

				Log.v(TAG, "Top up ID : " + info.topUpId);
			} else if (type == 791) {
				info.statusId = new String(TopUpProtocol.copyBytes(Result, BPOS, fieldLength));
				Log.v(TAG, "Status id : " + info.statusId);
			} else if (type == 798) {
				info.statusType = new String(TopUpProtocol.copyBytes(Result, BPOS, fieldLength));
				Log.v(TAG, "Status Type : " + info.statusType);
			} else if (type == 795) {
				info.statusMessage = new String(TopUpProtocol.copyBytes(Result, BPOS, fieldLength));
				Log.v(TAG, "Status Message : " + info.statusMessage);
				// A record is added when its 795 field arrives. Records without one are left out,
				// and a second 795 adds the same object again.
				statuslist.add(info);
			}
			BPOS += fieldLength;
		}
		return statuslist;
	}

	/**
	 * Returns the value of the last 770 field, or an empty string when there is none.
	 */
	public static String parseLoginChallengeRequest(final byte[] incomingMsg) {
		Log.v(TAG, "processLoginChallengeRequest");
		int shortLengthOfMsg, bpos = 0, fieldLength = 0, type;
		String password = "";
		shortLengthOfMsg = ByteUtils.readUnsignedShort(incomingMsg, 2);
		bpos += 4;
		while (bpos < shortLengthOfMsg) {
			type = ByteUtils.readUnsignedShort(incomingMsg, bpos);
			bpos += 2;
			fieldLength = ByteUtils.readUnsignedShort(incomingMsg, bpos);
			bpos += 2;
			if (type == 770) {
				password = new String(TopUpProtocol.copyBytes(incomingMsg, bpos, fieldLength));
				Log.v(TAG, "Password : " + password);
			}
			bpos += fieldLength;
		}
		return password;
	}
}
