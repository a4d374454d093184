// Stands in for the operator's switch, which cannot be had here: provisioning on 127.0.0.2 and, on 127.0.0.1,
// the SIP registrar and proxy (digest registration, presence, calls, instant messages, groups, file-transfer
// invitations) with a media relay, plus the balance, sign-up, SMS and rate servers (StandInBilling).
// Everything is kept in memory and every packet is answered to its source address.
package com.elvalio.itelmobiledialer.stubs;

import static com.elvalio.itelmobiledialer.stubs.SwitchWire.WIRE;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.between;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.body;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.cseq;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.cseqMethod;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.field;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.head;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.header;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.line;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.loopback;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.md5;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.param;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.response;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.split;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.tag;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.u16;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.user;
import static com.elvalio.itelmobiledialer.stubs.SwitchWire.wire;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInSwitch {
	/** The only operator code provisioning accepts; any other gets a reply without a switch ("invalid code"). */
	public static final String OPERATOR_CODE = "2580";
	public static final String OPERATOR_NAME = "Loopback Telecom";
	/** SDP lines naming the file-transfer relay (SipConstants.MEDIA_TRANSFER_IP / MEDIA_TRANSFER_PORT). */
	public static final String MEDIA_TRANSFER_IP = "MEDIA_TRANSFER_IP ";
	public static final String MEDIA_TRANSFER_PORT = "MEDIA_TRANSFER_PORT ";
	private static final String REALM = "itel-standin";
	private static final String LIST = "LISTED_IN_iTelSwitchPlusAdditionalToList";

	interface Handler {
		void handle(DatagramSocket socket, byte[] data, InetSocketAddress from) throws IOException;
	}

	private static final class Call {
		final String id;
		final String invite;
		final String caller;
		final String callee;
		final InetSocketAddress callerAddress;
		final InetSocketAddress calleeAddress;
		final MediaRelay relay;
		final MediaRelay video;
		final boolean file;
		final String calleeFrom;
		String calleeTo;
		boolean ringing;
		boolean answered;
		boolean dialled;
		long answeredAt;
		ScheduledFuture<?> answer;

		Call(String invite, InetSocketAddress callerAddress, InetSocketAddress calleeAddress, MediaRelay relay, MediaRelay video) {
			this.id = header(invite, "Call-ID");
			this.invite = invite;
			this.caller = user(header(invite, "From"));
			this.callee = user(invite);
			this.callerAddress = callerAddress;
			this.calleeAddress = calleeAddress;
			this.relay = relay;
			this.video = video;
			this.file = invite.contains("m=message");
			this.calleeFrom = header(invite, "From");
			this.calleeTo = header(invite, "To");
		}
	}

	private static final class Group {
		final String creator;
		String name;
		final Set<String> members = new LinkedHashSet<>();

		Group(String creator, String name) {
			this.creator = creator;
			this.name = name;
		}
	}

	private final StandInBilling billing = new StandInBilling(this);
	private final Random random = new Random();
	private final List<DatagramSocket> sockets = new CopyOnWriteArrayList<>();
	private final List<MediaRelay> relays = new ArrayList<>();
	private final List<String> received = new CopyOnWriteArrayList<>();
	private final List<byte[]> media = Collections.synchronizedList(new ArrayList<>());
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "stand-in-switch-timer");
		thread.setDaemon(true);
		return thread;
	});
	private final Map<String, InetSocketAddress> bindings = new HashMap<>();
	private final Set<String> nonces = new HashSet<>();
	private final Set<String> challenged = new HashSet<>();
	/** Call-IDs whose INVITE offered video: the app offers it only in its first INVITE, not in the one answering the challenge. */
	private final Set<String> videoOffers = new HashSet<>();
	private final Set<String> seen = new HashSet<>();
	private final Set<String> busy = new HashSet<>();
	private final Map<String, String[]> presence = new HashMap<>();
	private final Map<String, Set<String>> watchers = new HashMap<>();
	private final Map<String, Call> calls = new HashMap<>();
	/** MESSAGEs awaiting the recipient's 200: Call-ID -> {request, sender address}. */
	private final Map<String, Object[]> pending = new HashMap<>();
	private final Map<String, Group> groups = new HashMap<>();
	private DatagramSocket sip;
	private int provisioningPort;
	private int topUpPort;
	private int moneyTransferPort;
	private String profilePictureUrl;
	private String signupNumber;
	private String accessNumber;
	private String[] dialerUpdate;
	private Function<String, String> pictureHashes = user -> null;
	private long answerDelay = 1000;
	private String recordRoutes = "";
	private int sequence;

	/** Binds everything on ephemeral ports. */
	public StandInSwitch start() throws IOException {
		return start(0);
	}

	/** Binds provisioning on 127.0.0.2:port..port+10 (the app moves a candidate's port up by 1..10 when it gets no answer). */
	public StandInSwitch start(int port) throws IOException {
		sip = open((socket, data, from) -> onSip(new String(data, WIRE), from));
		billing.start();
		for (int attempt = 0; provisioningPort == 0; attempt++) {
			int base = port != 0 ? port : 20000 + random.nextInt(40000);
			List<DatagramSocket> bound = new ArrayList<>();
			try {
				for (int i = 0; i <= 10; i++) {
					bound.add(new DatagramSocket(new InetSocketAddress("127.0.0.2", base + i)));
				}
				for (DatagramSocket socket : bound) {
					serve(socket, this::provision);
				}
				provisioningPort = base;
			} catch (SocketException e) {
				bound.forEach(DatagramSocket::close);
				if (port != 0 || attempt == 20) {
					throw e;
				}
			}
		}
		return this;
	}

	public synchronized void stop() {
		sockets.forEach(DatagramSocket::close);
		relays.forEach(MediaRelay::close);
		timer.shutdownNow();
	}

	public int provisioningPort() {
		return provisioningPort;
	}

	public int switchPort() {
		return sip.getLocalPort();
	}

	public int balancePort() {
		return billing.balanceSocket.getLocalPort();
	}

	public int signupPort() {
		return billing.signupSocket.getLocalPort();
	}

	public int smsPort() {
		return billing.smsSocket.getLocalPort();
	}

	public int ratePort() {
		return billing.rateSocket.getLocalPort();
	}

	/** Ports of other stand-ins on 127.0.0.1 for provisioning to name (0 leaves them out). */
	public synchronized void setTopUpPort(int port) {
		topUpPort = port;
	}

	public synchronized void setMoneyTransferPort(int port) {
		moneyTransferPort = port;
	}

	public synchronized void setProfilePictureUrl(String url) {
		profilePictureUrl = url;
	}

	/** The number provisioning names for the sign-up SMS (attribute 0x9012); null leaves it out. */
	public synchronized void setSignupNumber(String number) {
		signupNumber = number;
	}

	/** Call-through (attribute 0x9005) with this default access number (0x9013 "number;country;1"); null leaves it out. */
	public synchronized void setCallThrough(String number) {
		accessNumber = number;
	}

	/** The newest dialer version (0x9011) and the URL it is had from (0x9023); null leaves them out. */
	public synchronized void setDialerUpdate(String version, String url) {
		dialerUpdate = version == null ? null : new String[] {version, url};
	}

	/** An SMS the phone network delivers from a phone: one to the sign-up number ("IMEI:<id>") ties that device to the phone's number. */
	public synchronized void receiveSms(String from, String to, String text) {
		log("SMS-IN from=" + from + " to=" + to + " text=" + text);
		if (to.equals(signupNumber) && text.startsWith("IMEI:")) {
			billing.imeiSenders.put(text.substring(5), from);
		}
	}

	/** Where presence finds the hash of a user's profile picture, which its NOTIFYs then carry in <icon>. */
	public synchronized void setPictureHashes(Function<String, String> hashes) {
		pictureHashes = hashes;
	}

	public synchronized void addAccount(String user, String password, String balance) {
		billing.addAccount(user, password, balance);
	}

	/** The account's balance as the servers report it ("12.34"). */
	public synchronized String balance(String user) {
		return billing.balance(user);
	}

	/** The PIN of a sign-up under way (what the SMS or the call would tell the user), or null. */
	public synchronized String pin(String user) {
		String[] signup = billing.signups.get(user);
		return signup == null ? null : signup[0];
	}

	/** Whether the reply to a PIN-by-SMS request also carries the PIN (encrypted) for the app to read itself. */
	public synchronized void setPinInReply(boolean pinInReply) {
		billing.pinInReply = pinInReply;
	}

	public synchronized void addBusyNumber(String number) {
		busy.add(number);
	}

	/** How long a dialled number outside the app's users rings before it answers (default 1 s). */
	public synchronized void setAnswerDelay(long millis) {
		answerDelay = millis;
	}

	/** The Record-Route headers (in this order) the answer (200) to a caller's INVITE carries, as proxies on its path would add them. */
	public synchronized void setRecordRoutes(String... routes) {
		recordRoutes = "";
		for (String route : routes) {
			recordRoutes += "Record-Route: " + route + "\r\n";
		}
	}

	/** An account registered from a socket of the stand-in's own that answers 200 to each request; it logs them as "user <- request". */
	public synchronized void addRegisteredUser(String user, String password, String balance) throws IOException {
		addAccount(user, password, balance);
		DatagramSocket socket = open((answering, data, from) -> {
			String msg = new String(data, WIRE);
			log(user + " <- " + msg);
			if (!msg.startsWith("SIP/2.0 ") && !msg.startsWith("ACK ")) {
				byte[] ok = response(msg, 200, "OK", "", "").getBytes(WIRE);
				answering.send(new DatagramPacket(ok, ok.length, from));
			}
		});
		bindings.put(user, (InetSocketAddress) socket.getLocalSocketAddress());
	}

	public synchronized boolean isRegistered(String user) {
		return bindings.containsKey(user);
	}

	/** Everything received, oldest first: SIP texts, and "PROVISION/BALANCE/SIGNUP/SMS ..." lines for the binary servers. */
	public List<String> received() {
		return new ArrayList<>(received);
	}

	public void clearReceived() {
		received.clear();
	}

	/** The first received entry containing text, waiting up to timeoutMillis for it; null if none came. */
	public String awaitReceived(String text, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		do {
			for (String entry : received) {
				if (entry.contains(text)) {
					return entry;
				}
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Media and file-transfer packets the relays have received. */
	public int mediaPackets() {
		return media.size();
	}

	/** Copies of the packets the relays have received, oldest first. */
	public List<byte[]> media() {
		synchronized (media) {
			return new ArrayList<>(media);
		}
	}

	/**
	 * Sends a MESSAGE from user from (to may be a group id), or one per part marked X-iTelMultiPartIM: i/n under one Timestamp,
	 * and acknowledges the recipient's 200; returns the first Call-ID.
	 */
	public synchronized String sendMessage(String from, String to, String... parts) {
		String group = groups.containsKey(to) ? groupHeaders(to) : "";
		long time = System.currentTimeMillis();
		String first = null;
		for (int i = 0; i < parts.length; i++) {
			String id = "sw" + ++sequence + from;
			first = first == null ? id : first;
			String part = parts.length > 1 ? "X-iTelMultiPartIM: " + (i + 1) + "/" + parts.length + "\r\n" : "";
			message(request("MESSAGE", to, "<sip:" + from + "@" + domain() + ">;tag=" + tag(id), "<sip:" + to + "@" + domain() + ">", id, 1,
					"Timestamp: " + time + "\r\n" + group + "Content-Type: text/plain\r\n" + part, wire(parts[i]) + "\r\n"), null);
		}
		return first;
	}

	/** Calls registered user to from user from, whose audio is an echo; returns the Call-ID. */
	public synchronized String call(String from, String to) {
		return call(from, to, "");
	}

	/** As call, offering video too, which the video relay echoes. */
	public synchronized String videoCall(String from, String to) {
		return call(from, to, "m=video 0 RTP/AVP 99\r\n");
	}

	private String call(String from, String to, String offer) {
		String id = "sw" + ++sequence + "@127.0.0.1";
		invite(request("INVITE", to, "<sip:" + from + "@" + domain() + ">;tag=" + tag(id), "<sip:" + to + "@" + domain() + ">", id, 1, "", offer),
				null);
		return id;
	}

	/** Offers registered user to a file from user from (sdp: the sender's m=message lines); returns the relay port for the sender's data. */
	public synchronized int sendFile(String from, String to, String sdp) {
		return calls.get(call(from, to, sdp)).relay.portA();
	}

	/** Ends a call: CANCEL before the answer, BYE after it, to every app leg. */
	public synchronized void hangUp(String callId) {
		Call call = calls.get(callId);
		if (call == null) {
			return;
		} else if (call.answered) {
			bye(call, null);
		} else {
			cancel(call);
		}
	}

	/** Publishes user's presence (status: available, busy, away or closed) and notifies its subscribers. */
	public synchronized void publish(String user, String status, String note) {
		setPresence(user, status.equals("closed") ? "closed" : "open", wire(status), wire(note));
	}

	/** Subscribes watcher to user's presence, as an app does for a number in its contacts. */
	public synchronized void subscribe(String watcher, String user) {
		if (watchers.computeIfAbsent(user, key -> new LinkedHashSet<>()).add(watcher)) {
			notifyPresence(user, watcher);
		}
	}

	/** Creates a group as creator would, sending it to the members; returns the group id. */
	public synchronized String createGroup(String creator, String name, String... members) {
		String id = "sw" + ++sequence + creator;
		return groupSubscribe(request("SUBSCRIBE", members[0], "<sip:" + creator + "@" + domain() + ">;tag=" + tag(id),
				"<sip:" + members[0] + "@" + domain() + ">", id, 1, "Event: Group Chat\r\nExpires: 60\r\nSubject: " + wire(name)
						+ "\r\nX-Members: " + String.join(";", Arrays.asList(members).subList(1, members.length)) + "\r\n", ""), null);
	}

	void log(String entry) {
		received.add(entry);
	}

	DatagramSocket open(Handler handler) throws IOException {
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		serve(socket, handler);
		return socket;
	}

	private void serve(DatagramSocket socket, Handler handler) {
		sockets.add(socket);
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[65535];
			while (!socket.isClosed()) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(packet);
					synchronized (this) {
						handler.handle(socket, Arrays.copyOf(buffer, packet.getLength()), (InetSocketAddress) packet.getSocketAddress());
					}
				} catch (IOException | RuntimeException e) {
					if (!socket.isClosed()) {
						e.printStackTrace();
					}
				}
			}
		}, "stand-in-switch-" + socket.getLocalPort());
		thread.setDaemon(true);
		thread.start();
	}

	/** Replies 20 zero bytes (no masking) and the attributes naming the servers; without a switch for an unknown code. */
	private void provision(DatagramSocket socket, byte[] data, InetSocketAddress from) throws IOException {
		String code = operatorCode(data);
		log("PROVISION op_code=" + code);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[20], 0, 20);
		if (code == null || code.equals(OPERATOR_CODE)) {
			field(out, 0x8001, loopback(switchPort(), true));
			field(out, 0x8013, loopback(balancePort(), true));
			field(out, 0x8005, loopback(smsPort(), true));
			field(out, 0x9008, loopback(signupPort(), false));
			field(out, 0x9009, loopback(ratePort(), false));
			if (topUpPort != 0) {
				field(out, 0x7001, loopback(topUpPort, false));
			}
			if (moneyTransferPort != 0) {
				field(out, 0x9040, loopback(moneyTransferPort, false));
			}
			field(out, 0x9006, new byte[0]);
			field(out, 0x8012, new byte[] {0, 1});
			field(out, 0x8003, OPERATOR_NAME.getBytes(WIRE));
			if (signupNumber != null) {
				field(out, 0x9012, signupNumber.getBytes(WIRE));
			}
			if (accessNumber != null) {
				field(out, 0x9005, new byte[0]);
				field(out, 0x9013, (accessNumber + ";Bangladesh;1").getBytes(WIRE));
			}
			if (dialerUpdate != null) {
				field(out, 0x9011, dialerUpdate[0].getBytes(WIRE));
				field(out, 0x9023, dialerUpdate[1].getBytes(WIRE));
			}
			if (profilePictureUrl != null) {
				field(out, 0x9029, profilePictureUrl.getBytes(WIRE));
			}
		}
		out.write(new byte[4], 0, 4);
		socket.send(new DatagramPacket(out.toByteArray(), out.size(), from));
	}

	/** Attribute 0x8000 of a request masked with a 20-byte header (its first attribute is 0x0003) or a 4-byte key. */
	private static String operatorCode(byte[] data) {
		int header = data.length > 21 && (data[20] ^ data[0]) == 0 && (data[21] ^ data[1]) == 3 ? 20 : 4;
		byte[] clear = data.clone();
		for (int i = header; i < clear.length; i++) {
			clear[i] ^= data[i % header];
		}
		for (int at = header; at + 4 <= clear.length; at += 4 + u16(clear, at + 2)) {
			int length = u16(clear, at + 2);
			if (u16(clear, at) == 0x8000 && at + 4 + length <= clear.length) {
				return new String(clear, at + 4, length, StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private void onSip(String msg, InetSocketAddress from) {
		String first = msg.split("\r\n", 2)[0];
		if (!first.startsWith("SIP/2.0 ") && !first.endsWith(" SIP/2.0")) {
			return;
		}
		received.add(new String(msg.getBytes(WIRE), StandardCharsets.UTF_8));
		if (first.startsWith("SIP/2.0 ")) {
			onResponse(msg, Integer.parseInt(first.substring(8, 11)), from);
			return;
		}
		String method = first.substring(0, first.indexOf(' '));
		// A repeated INVITE, MESSAGE, SUBSCRIBE or UPDATE with the same Call-ID and CSeq is
		// dropped with no answer. A RFC 3261 server transaction instead resends its latest
		// response to a retransmission.
		if (Arrays.asList("INVITE", "MESSAGE", "SUBSCRIBE", "UPDATE").contains(method)
				&& !seen.add(method + " " + header(msg, "Call-ID") + " " + cseq(msg))) {
			return;
		}
		boolean group = "Group Chat".equals(header(msg, "Event"));
		switch (method) {
			case "REGISTER":
				register(msg, from);
				break;
			case "PUBLISH":
				onPublish(msg, from);
				break;
			case "SUBSCRIBE":
				if (group) {
					groupSubscribe(msg, from);
				} else {
					subscribe(msg, from);
				}
				break;
			case "INVITE":
				invite(msg, from);
				break;
			case "ACK":
				break;
			case "CANCEL":
				// CANCEL gets 200 even when no call matches its Call-ID. RFC 3261 answers 481 when
				// no transaction matches.
				send(from, response(msg, 200, "OK", "", ""));
				Call call = calls.get(header(msg, "Call-ID"));
				if (call != null && !call.answered) {
					cancel(call);
				}
				break;
			case "BYE":
				// BYE gets 200 even for an unknown Call-ID. RFC 3261 answers 481 Call/Transaction
				// Does Not Exist.
				send(from, response(msg, 200, "OK", "", ""));
				if (calls.containsKey(header(msg, "Call-ID"))) {
					bye(calls.get(header(msg, "Call-ID")), from);
				}
				break;
			case "MESSAGE":
				message(msg, from);
				break;
			case "UPDATE":
				groupUpdate(msg, from);
				break;
			default:
				if (group && method.equals("INFO")) {
					groupInfo(msg, from);
				} else {
					send(from, response(msg, 200, "OK", "", ""));
				}
		}
	}

	private void register(String msg, InetSocketAddress from) {
		String auth = authorization(msg);
		String user = user(header(msg, "To"));
		if (auth == null) {
			send(from, response(msg, 401, "Unauthorized", "WWW-Authenticate: " + challenge() + "\r\n", ""));
		} else if (!digestOk(auth, "REGISTER")) {
			send(from, response(msg, 403, "Forbidden", "", ""));
		} else if ("0".equals(header(msg, "Expires"))) {
			bindings.remove(user);
			send(from, response(msg, 200, "OK", "Expires: 0\r\n", ""));
			setPresence(user, "closed", "", "");
		} else {
			bindings.put(user, from);
			send(from, response(msg, 200, "OK", "Contact: " + header(msg, "Contact") + "\r\nExpires: 60\r\niTelSwitchPlus: Total-Limit="
					+ billing.balance(user) + " Currency=USD\r\n", ""));
		}
	}

	private static String authorization(String msg) {
		String auth = header(msg, "Authorization");
		return auth != null ? auth : header(msg, "Proxy-Authorization");
	}

	private String challenge() {
		String nonce = Long.toHexString(random.nextLong());
		nonces.add(nonce);
		return "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", qop=\"auth\", algorithm=MD5";
	}

	/** RFC 2617 MD5 digest, with qop=auth when the app sent it, against the account's password. */
	private boolean digestOk(String auth, String method) {
		String user = param(auth, "username");
		String nonce = param(auth, "nonce");
		String qop = param(auth, "qop");
		String password = billing.password(user);
		// A nonce stays valid for every later request, and nc is never checked. An RFC 2617 server
		// can refuse a stale or replayed nonce.
		if (password == null || !nonces.contains(nonce)) {
			return false;
		}
		// The realm is taken from the app's own Authorization header and is not compared with
		// REALM. An RFC 2617 server hashes with its own realm, so a different realm fails there.
		String ha1 = md5(user + ":" + param(auth, "realm") + ":" + password);
		String ha2 = md5(method + ":" + param(auth, "uri"));
		String counted = qop == null ? "" : param(auth, "nc") + ":" + param(auth, "cnonce") + ":" + qop + ":";
		return md5(ha1 + ":" + nonce + ":" + counted + ha2).equalsIgnoreCase(param(auth, "response"));
	}

	private void onPublish(String msg, InetSocketAddress from) {
		boolean closed = "0".equals(header(msg, "Expires"));
		String pidf = body(msg);
		send(from, response(msg, 200, "OK", "SIP-ETag: e" + ++sequence + "\r\nExpires: " + (closed ? 0 : 60) + "\r\n", ""));
		setPresence(user(header(msg, "From")), closed ? "closed" : between(pidf, "<basic>", "</basic>"),
				between(pidf, "<im:im>", "</im:im>"), between(pidf, "<note>", "</note>"));
	}

	private void setPresence(String user, String basic, String im, String note) {
		String[] state = {basic, im, note};
		if (!Arrays.equals(presence.put(user, state), state)) {
			for (String watcher : watchers.getOrDefault(user, Collections.emptySet())) {
				notifyPresence(user, watcher);
			}
		}
	}

	/** Presence SUBSCRIBE to a number, to "*", or to the list in X-iTelSwitchPlusAdditionalToList (200 names the app users). */
	private void subscribe(String msg, InetSocketAddress from) {
		String watcher = user(header(msg, "From"));
		String target = user(msg);
		List<String> targets = new ArrayList<>();
		String extra = "";
		if (target.equals(LIST)) {
			StringBuilder users = new StringBuilder();
			Matcher number = Pattern.compile("<([^>]*)>").matcher(String.valueOf(header(msg, "X-iTelSwitchPlusAdditionalToList")));
			while (number.find()) {
				if (billing.hasAccount(number.group(1))) {
					targets.add(number.group(1));
					users.append('<').append(number.group(1)).append('>');
				}
			}
			extra = "X-iTelSwitchPlusAdditionalToList: " + users + "\r\n";
		} else if (billing.hasAccount(target)) {
			targets.add(target);
		} else if (!target.equals("*")) {
			send(from, response(msg, 404, "Not Found", "", ""));
			return;
		}
		send(from, response(msg, 200, "OK", extra, ""));
		for (String user : targets) {
			Set<String> subscribers = watchers.computeIfAbsent(user, key -> new LinkedHashSet<>());
			if ("0".equals(header(msg, "Expires"))) {
				subscribers.remove(watcher);
			} else if (subscribers.add(watcher)) {
				notifyPresence(user, watcher);
			}
		}
	}

	private void notifyPresence(String user, String watcher) {
		String[] state = presence.get(user);
		if (state == null || !bindings.containsKey(watcher)) {
			return;
		}
		// Each NOTIFY opens a fresh Call-ID and tag instead of going inside the SUBSCRIBE's
		// dialog, as RFC 6665 NOTIFYs do.
		String id = "sw" + ++sequence + "@127.0.0.1";
		String icon = pictureHashes.apply(user);
		String pidf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<presence xmlns=\"urn:ietf:params:xml:ns:pidf\""
				+ " xmlns:im=\"urn:ietf:params:xml:ns:pidf:im\" entity=\"pres:" + user + "@" + domain() + "\">\r\n<tuple id=\"" + user
				+ "\">\r\n<status>\r\n<basic>" + state[0] + "</basic>\r\n<im:im>" + state[1] + "</im:im>\r\n</status>\r\n<note>"
				+ state[2] + "</note>\r\n" + (icon == null ? "" : "<icon>hash:" + icon + "</icon>\r\n") + "</tuple>\r\n</presence>\r\n";
		send(bindings.get(watcher), request("NOTIFY", watcher, "<sip:" + user + "@" + domain() + ">;tag=" + tag(id),
				"<sip:" + watcher + "@" + domain() + ">", id, 1,
				"Event: presence\r\nSubscription-State: active;expires=60\r\nContent-Type: application/pidf+xml\r\n", pidf));
	}

	/**
	 * INVITE: to a registered user it is relayed (with the relay's SDP); to a dialable number the stand-in answers
	 * (180, then 200 after the answer delay, echoing the audio and video); busy users and numbers get 486, offline users 480,
	 * anything else 404. Voice INVITEs from the app are challenged once (407).
	 */
	private void invite(String msg, InetSocketAddress from) {
		boolean file = msg.contains("m=message");
		if (msg.contains("m=video")) {
			videoOffers.add(header(msg, "Call-ID"));
		}
		if (!file && from != null && !authorized(msg, from)) {
			return;
		}
		send(from, response(msg, 100, "Trying", "", ""));
		String callee = user(msg);
		InetSocketAddress to = bindings.get(callee);
		if (to != null && (file || !inCall(callee)) && !to.equals(from)) {
			Call call = new Call(msg, from, to, relay(from == null && !file), videoRelay(msg, from == null));
			calls.put(call.id, call);
			String body = file ? body(msg) + transfer(call.relay.portB()) : sdp(call.relay.portB(), false) + video(call, false);
			send(to, request("INVITE", callee, call.calleeFrom, call.calleeTo, call.id, cseq(msg),
					"Contact: <sip:" + call.caller + "@" + domain() + ">\r\nContent-Type: application/sdp\r\n", body));
		} else if (to != null || busy.contains(callee)) {
			send(from, response(msg, 486, "Busy Here", "", ""));
		} else if (!file && StandInBilling.dialable(callee)) {
			Call call = new Call(msg, from, null, relay(true), videoRelay(msg, true));
			call.dialled = true;
			calls.put(call.id, call);
			send(from, response(msg, 180, "Ringing", contact(callee), ""));
			call.answer = timer.schedule(() -> {
				synchronized (this) {
					if (calls.get(call.id) == call && !call.answered) {
						answered(call, sdp(call.relay.portA(), false) + video(call, true));
					}
				}
			}, answerDelay, TimeUnit.MILLISECONDS);
		} else if (billing.hasAccount(callee)) {
			send(from, response(msg, 480, "Temporarily Unavailable", "", ""));
		} else {
			send(from, response(msg, 404, "Not Found", "", ""));
		}
	}

	private boolean authorized(String msg, InetSocketAddress from) {
		String auth = authorization(msg);
		if (auth == null && challenged.add(header(msg, "Call-ID"))) {
			send(from, response(msg, 407, "Proxy Authentication Required", "Proxy-Authenticate: " + challenge() + "\r\n", ""));
			return false;
		} else if (auth == null || !digestOk(auth, "INVITE")) {
			send(from, response(msg, 403, "Forbidden", "", ""));
			return false;
		}
		return true;
	}

	private boolean inCall(String user) {
		for (Call call : calls.values()) {
			if (!call.file && (user.equals(call.caller) || user.equals(call.callee))) {
				return true;
			}
		}
		return false;
	}

	private MediaRelay relay(boolean echo) {
		MediaRelay relay = new MediaRelay(media, echo);
		relays.add(relay);
		return relay;
	}

	private MediaRelay videoRelay(String invite, boolean echo) {
		return videoOffers.contains(header(invite, "Call-ID")) ? relay(echo) : null;
	}

	/** Responses from the apps: the callee's side of a relayed INVITE, and 200s to delivered MESSAGEs. */
	private void onResponse(String msg, int code, InetSocketAddress from) {
		String id = header(msg, "Call-ID");
		String method = cseqMethod(msg);
		if (method.equals("MESSAGE")) {
			if (code == 200) {
				send(from, request("ACK", user(header(msg, "To")), header(msg, "From"), header(msg, "To"), id, cseq(msg), "", ""));
			}
			Object[] sent = pending.remove(id);
			if (sent != null && code >= 200) {
				send((InetSocketAddress) sent[1], response((String) sent[0], code, msg.split("\r\n", 2)[0].substring(12), "", ""));
			}
			return;
		}
		Call call = calls.get(id);
		if (!method.equals("INVITE") || call == null || !from.equals(call.calleeAddress)) {
			return;
		}
		if (code == 180 || code == 183) {
			if (!call.ringing) {
				call.ringing = true;
				send(call.callerAddress, response(call.invite, 180, "Ringing", contact(call.callee), ""));
			}
		} else if (code == 200) {
			if (!call.file) {
				send(from, request("ACK", call.callee, call.calleeFrom, header(msg, "To"), id, cseq(msg), "", ""));
			}
			if (!call.answered) {
				call.calleeTo = header(msg, "To");
				answered(call, sdp(call.relay.portA(), call.file) + video(call, true));
			}
		} else if (code >= 300) {
			send(call.callerAddress, response(call.invite, code, msg.split("\r\n", 2)[0].substring(12), "", ""));
			end(call);
		}
	}

	private void answered(Call call, String body) {
		call.answered = true;
		call.answeredAt = System.currentTimeMillis();
		send(call.callerAddress, response(call.invite, 200, "OK", recordRoutes + contact(call.callee)
				+ "Content-Type: application/sdp\r\n", body));
	}

	private void cancel(Call call) {
		send(call.callerAddress, response(call.invite, 487, "Request Terminated", "", ""));
		send(call.calleeAddress, request("CANCEL", call.callee, call.calleeFrom, call.calleeTo, call.id, cseq(call.invite), "", ""));
		end(call);
	}

	/** BYE to the legs other than the one it came from. */
	private void bye(Call call, InetSocketAddress from) {
		int cseq = cseq(call.invite) + 1;
		if (!Objects.equals(from, call.callerAddress)) {
			send(call.callerAddress, request("BYE", call.caller, header(call.invite, "To") + ";tag=" + tag(call.id),
					header(call.invite, "From"), call.id, cseq, "", ""));
		}
		if (!Objects.equals(from, call.calleeAddress)) {
			send(call.calleeAddress, request("BYE", call.callee, call.calleeFrom, call.calleeTo, call.id, cseq, "", ""));
		}
		end(call);
	}

	private void end(Call call) {
		calls.remove(call.id);
		if (call.answer != null) {
			call.answer.cancel(false);
		}
		if (call.answered && call.dialled) {
			billing.charge(call.caller, call.callee, System.currentTimeMillis() - call.answeredAt);
		}
		timer.schedule(call.relay::close, 2, TimeUnit.SECONDS);
		if (call.video != null) {
			timer.schedule(call.video::close, 2, TimeUnit.SECONDS);
		}
	}

	/** MESSAGE: 100, then delivery to the registered recipient (its 200 goes back to the sender) or to the group's members. */
	private void message(String msg, InetSocketAddress from) {
		String sender = user(header(msg, "From"));
		String to = user(header(msg, "To"));
		String groupId = header(msg, "X-GroupID");
		Group group = groupId == null ? null : groups.get(groupId);
		if (groupId != null ? group == null : !billing.hasAccount(to)) {
			send(from, response(msg, 404, "Not Found", groupId == null ? "" : groupHeaders(groupId), ""));
			return;
		}
		send(from, response(msg, 100, "Trying", "", ""));
		if (group != null) {
			send(from, response(msg, 200, "OK", "", ""));
			for (String member : group.members) {
				if (!member.equals(sender)) {
					send(bindings.get(member), forward(msg, "MESSAGE", member, "To: <sip:" + member + "@" + domain() + ">"));
				}
			}
		} else if (bindings.containsKey(to)) {
			pending.put(header(msg, "Call-ID"), new Object[] {msg, from});
			send(bindings.get(to), forward(msg, "MESSAGE", to, line(msg, "To")));
		} else {
			send(from, response(msg, 200, "OK", "", ""));
		}
	}

	/** msg as a request to user, with the switch's Via and the To line given. */
	private String forward(String msg, String method, String user, String toLine) {
		StringBuilder out = new StringBuilder(method + " sip:" + user + "@" + domain() + " SIP/2.0\r\n").append(via());
		String[] lines = head(msg).split("\r\n");
		for (int i = 1; i < lines.length; i++) {
			// Every incoming Via is dropped and only the switch's own is kept. A RFC 3261 proxy
			// puts its Via on top and keeps the others.
			if (!lines[i].startsWith("Via:")) {
				out.append(lines[i].startsWith("To:") ? toLine : lines[i]).append("\r\n");
			}
		}
		return out.append("\r\n").append(body(msg)).toString();
	}

	private static String groupHeaders(String groupId) {
		return "Event: Group Chat\r\nX-GroupID: " + groupId + "\r\n";
	}

	/**
	 * Group SUBSCRIBE: without X-GroupID it creates the group (members: the sender, the request's user and X-Members),
	 * answers 200 with the new X-GroupID and sends it to the members; with Expires: 0 the sender leaves.
	 */
	private String groupSubscribe(String msg, InetSocketAddress from) {
		String sender = user(header(msg, "From"));
		String groupId = header(msg, "X-GroupID");
		if (groupId == null) {
			groupId = "grp" + (groups.size() + 1);
			Group group = new Group(sender, header(msg, "Subject") == null ? "" : header(msg, "Subject"));
			group.members.add(sender);
			group.members.add(user(msg));
			group.members.addAll(split(header(msg, "X-Members")));
			groups.put(groupId, group);
			send(from, response(msg, 200, "OK", groupHeaders(groupId), ""));
			for (String member : group.members) {
				if (!member.equals(sender)) {
					send(bindings.get(member), request("SUBSCRIBE", member, header(msg, "From"), "<sip:" + member + "@" + domain() + ">",
							header(msg, "Call-ID"), cseq(msg), "Timestamp: " + System.currentTimeMillis() + "\r\n" + groupHeaders(groupId)
									+ "Subject: " + group.name + "\r\nX-Members: " + String.join(";", group.members) + "\r\nExpires: 60\r\n", ""));
				}
			}
			return groupId;
		}
		Group group = groups.get(groupId);
		if (group == null) {
			send(from, response(msg, 404, "Not Found", groupHeaders(groupId), ""));
			return null;
		}
		send(from, response(msg, 200, "OK", groupHeaders(groupId), ""));
		if ("0".equals(header(msg, "Expires")) && group.members.remove(sender)) {
			announce(msg, groupId, "X-Member-Status: 0\r\nX-Members: " + sender + "\r\n", group.members);
		}
		return groupId;
	}

	/** Group UPDATE: X-Member-Status 1 adds, 0 removes the X-Members named, otherwise Subject renames; relayed to the members. */
	private void groupUpdate(String msg, InetSocketAddress from) {
		String groupId = header(msg, "X-GroupID");
		Group group = groupId == null ? null : groups.get(groupId);
		if (group == null) {
			send(from, response(msg, 404, "Not Found", groupHeaders(String.valueOf(groupId)), ""));
			return;
		}
		send(from, response(msg, 200, "OK", groupHeaders(groupId), ""));
		String status = header(msg, "X-Member-Status");
		List<String> named = split(header(msg, "X-Members"));
		if ("1".equals(status)) {
			group.members.addAll(named);
		} else if (status == null && header(msg, "Subject") != null) {
			group.name = header(msg, "Subject").replace("\"", "");
		}
		List<String> members = new ArrayList<>(group.members);
		if ("0".equals(status)) {
			group.members.removeAll(named);
		}
		announce(msg, groupId, (status == null ? "Subject: " + group.name : "X-Member-Status: " + status)
				+ "\r\nX-Members: " + String.join(";", named) + "\r\n", members);
	}

	private void announce(String msg, String groupId, String change, Collection<String> members) {
		String sender = user(header(msg, "From"));
		for (String member : members) {
			if (!member.equals(sender)) {
				send(bindings.get(member), request("UPDATE", member, header(msg, "From"), "<sip:" + member + "@" + domain() + ">",
						header(msg, "Call-ID"), cseq(msg), groupHeaders(groupId) + change, ""));
			}
		}
	}

	/** Group INFO (query): the creator, name and members. */
	private void groupInfo(String msg, InetSocketAddress from) {
		String groupId = String.valueOf(header(msg, "X-GroupID"));
		Group group = groups.get(groupId);
		if (group == null) {
			send(from, response(msg, 404, "Not Found", groupHeaders(groupId), ""));
		} else {
			send(from, response(msg, 200, "OK", groupHeaders(groupId) + "X-GroupCreator: " + group.creator + "\r\nSubject: " + group.name
					+ "\r\nX-Members: " + String.join(";", group.members) + "\r\n", ""));
		}
	}

	private String domain() {
		return "127.0.0.1:" + switchPort();
	}

	private String via() {
		return "Via: SIP/2.0/UDP " + domain() + ";rport;branch=z9hG4bKsw" + ++sequence + "\r\n";
	}

	private String contact(String user) {
		return "Contact: <sip:" + user + "@" + domain() + ">\r\n";
	}

	private String request(String method, String user, String from, String to, String callId, int cseq, String extra, String body) {
		return method + " sip:" + user + "@" + domain() + " SIP/2.0\r\n" + via() + "From: " + from + "\r\nTo: " + to + "\r\nCall-ID: "
				+ callId + "\r\nCSeq: " + cseq + " " + method + "\r\nMax-Forwards: 70\r\n" + extra + "Content-Length: " + body.length()
				+ "\r\n\r\n" + body;
	}

	/** The relay's SDP: G.729 audio on port, or for a file the message port and the relay address the app reads. */
	private static String sdp(int port, boolean file) {
		String session = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=StandInSwitch\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n";
		if (file) {
			return session + "m=message " + port + " udp *\r\n" + transfer(port);
		}
		return session + "m=audio " + port + " RTP/AVP 18 101\r\na=rtpmap:18 G729a/8000\r\na=rtpmap:101 telephone-event/8000\r\n"
				+ "a=fmtp:101 0-15\r\na=ptime:40\r\na=sendrecv\r\n";
	}

	/** H.264 video on side A or B of the call's video relay, when the INVITE offered video. */
	private static String video(Call call, boolean sideA) {
		if (call.video == null) {
			return "";
		}
		return "m=video " + (sideA ? call.video.portA() : call.video.portB()) + " RTP/AVP 99\r\na=rtpmap:99 h264/90000\r\n";
	}

	private static String transfer(int port) {
		return MEDIA_TRANSFER_IP + "127.0.0.1\r\n" + MEDIA_TRANSFER_PORT + port + "\r\n";
	}

	private void send(InetSocketAddress to, String text) {
		if (to == null) {
			return;
		}
		byte[] data = text.getBytes(WIRE);
		try {
			sip.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
