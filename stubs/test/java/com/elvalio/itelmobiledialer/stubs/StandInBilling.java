// Stands in for the operator's balance, sign-up, SMS and rate servers, which cannot be had here.
// They share the switch's accounts and answer every packet to its source address.
package com.elvalio.itelmobiledialer.stubs;

import static com.elvalio.itelmobiledialer.stubs.SwitchWire.WIRE;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.between;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.body;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.field;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.fields;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.header;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.md5;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.response;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.u16;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.user;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

final class StandInBilling {
	/** Price per minute in USD by dialled prefix (country code). */
	private static final String[][] RATES = {
			{"1", "0.01"}, {"44", "0.02"}, {"49", "0.025"}, {"91", "0.015"}, {"880", "0.03"}, {"971", "0.10"}};

	private final StandInSwitch owner;
	private final Random random = new Random();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, BigDecimal> balances = new HashMap<>();
	/** Sign-ups under way: user -> {PIN, nonce}. */
	final Map<String, String[]> signups = new HashMap<>();
	boolean pinInReply;
	/** Devices whose IMEI came by SMS to the sign-up number: IMEI -> the sender's number. */
	final Map<String, String> imeiSenders = new HashMap<>();
	DatagramSocket balanceSocket;
	DatagramSocket signupSocket;
	DatagramSocket smsSocket;
	DatagramSocket rateSocket;

	StandInBilling(StandInSwitch owner) {
		this.owner = owner;
	}

	void start() throws IOException {
		balanceSocket = owner.open((socket, data, from) -> balance(data, from));
		signupSocket = owner.open((socket, data, from) -> signup(data, from));
		smsSocket = owner.open((socket, data, from) -> sms(data, from));
		rateSocket = owner.open((socket, data, from) -> rate(data, from));
	}

	void addAccount(String user, String password, String balance) {
		passwords.put(user, password);
		balances.put(user, new BigDecimal(balance));
	}

	boolean hasAccount(String user) {
		return passwords.containsKey(user);
	}

	String password(String user) {
		return passwords.get(user);
	}

	String balance(String user) {
		return balances.getOrDefault(user, BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** The price per minute for the number's longest known prefix, or null. */
	static BigDecimal rate(String number) {
		String digits = number.replaceAll("[^0-9]", "").replaceFirst("^00", "");
		String[] best = null;
		for (String[] rate : RATES) {
			if (digits.startsWith(rate[0]) && (best == null || rate[0].length() > best[0].length())) {
				best = rate;
			}
		}
		return best == null ? null : new BigDecimal(best[1]);
	}

	/** A number outside the app's users that the stand-in answers for: a known prefix and at least 6 digits. */
	static boolean dialable(String number) {
		return rate(number) != null && number.replaceAll("[^0-9]", "").length() >= 6;
	}

	/** Bills a call to a dialable number by the started minute. */
	void charge(String caller, String number, long millis) {
		if (!balances.containsKey(caller)) {
			return;
		}
		long minutes = Math.max(1, (millis + 59999) / 60000);
		balances.put(caller, balances.get(caller).subtract(rate(number).multiply(BigDecimal.valueOf(minutes))));
	}

	private void balance(byte[] data, InetSocketAddress from) throws IOException {
		Map<Integer, String> query = fields(data, 4);
		String user = query.get(0x0105);
		owner.log("BALANCE user=" + user);
		String password = query.get(0x0106);
		String text = password != null && password.equals(passwords.get(user)) ? balance(user) + " USD" : "Invalid login";
		reply(balanceSocket, from, text.getBytes(WIRE));
	}

	private void signup(byte[] data, InetSocketAddress from) throws IOException {
		int type = u16(data, 0);
		Map<Integer, String> request = fields(data, 4);
		String user = request.get(0x0001);
		// Without a username the device is known by the IMEI its SMS carried, and the reply names its number and PIN.
		boolean bySms = user == null && type == 1 && imeiSenders.containsKey(request.get(0x0009));
		if (bySms) {
			user = imeiSenders.get(request.get(0x0009));
		}
		owner.log("SIGNUP type=" + type + " user=" + user);
		if (user == null) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (type == 3) {
			String[] pending = signups.get(user);
			String nonce = request.get(0x0005);
			boolean verified = pending != null && pending[1].equals(nonce)
					&& md5(nonce + user + pending[0]).equalsIgnoreCase(request.get(0x0006));
			if (verified) {
				signups.remove(user);
				passwords.put(user, pending[0]);
				balances.putIfAbsent(user, BigDecimal.ZERO);
			}
			field(out, 0x0004, new byte[] {0, 3, 0, 2, 0, (byte) (verified ? 1 : 0)});
			reply(signupSocket, from, out.toByteArray());
			return;
		}
		String[] pending = signups.computeIfAbsent(user,
				key -> new String[] {String.format("%04d", random.nextInt(10000)), String.format("%08x", random.nextInt())});
		if (type == 2) {
			field(out, 0x0006, new byte[0]);
		} else if (type == 1) {
			ByteArrayOutputStream fields = new ByteArrayOutputStream();
			field(fields, 0x0005, pending[1].getBytes(WIRE));
			if (pinInReply || bySms) {
				field(fields, 0x0008, encryptPin(pending[0], pending[1], user));
				field(fields, 0x0001, user.getBytes(WIRE));
			}
			field(out, 0x0005, fields.toByteArray());
		}
		reply(signupSocket, from, out.toByteArray());
	}

	/** The PIN XOR-ed with the nonce and then with the phone number, as the app's decodeCredentials undoes it. */
	private static byte[] encryptPin(String pin, String nonce, String user) {
		byte[] encrypted = pin.getBytes(WIRE);
		for (int i = 0; i < encrypted.length; i++) {
			encrypted[i] ^= nonce.charAt(i % nonce.length()) ^ user.charAt(i % user.length());
		}
		return encrypted;
	}

	private void sms(byte[] data, InetSocketAddress from) throws IOException {
		Map<Integer, String> request = fields(data, 4);
		String destination = String.valueOf(request.get(0x0102));
		owner.log("SMS from=" + request.get(0x0105) + " to=" + destination + " text=" + request.get(0x0103));
		boolean sent = dialable(destination) || hasAccount(destination);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(4);
		out.write(sent ? 1 : 2);
		field(out, 0x0102, destination.getBytes(WIRE));
		reply(smsSocket, from, out.toByteArray());
	}

	/** INFO "iTelSwitchPlus:DialedNumber: n": the price per minute and the minutes the balance buys. */
	private void rate(byte[] data, InetSocketAddress from) throws IOException {
		String info = new String(data, WIRE);
		owner.log(info);
		BigDecimal rate = rate(between(body(info), "DialedNumber: ", "\r").trim());
		String reply;
		if (rate == null) {
			reply = response(info, 404, "Not Found", "", "");
		} else {
			BigDecimal balance = balances.getOrDefault(user(header(info, "From")), BigDecimal.ZERO).max(BigDecimal.ZERO);
			String minutes = balance.divide(rate, 0, RoundingMode.FLOOR).toPlainString();
			reply = response(info, 200, "OK", "X-iTelSwitchPlus: Rate=" + rate.toPlainString() + "," + minutes + " USD\r\n", "");
		}
		reply(rateSocket, from, reply.getBytes(WIRE));
	}

	private static void reply(DatagramSocket socket, InetSocketAddress to, byte[] data) throws IOException {
		socket.send(new DatagramPacket(data, data.length, to));
	}
}
