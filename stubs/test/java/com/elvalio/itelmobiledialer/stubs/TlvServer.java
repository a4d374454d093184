package com.elvalio.itelmobiledialer.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// Part of the stand-ins for the operator's top-up and mobile-money servers (TopUpServer, MoneyTransferServer),
// which cannot be had here: loopback TCP, the framing `type u16 | len u16 | TLV*` (notes/topup_money.md §7.2),
// accounts with balances and transactions with statuses.
public abstract class TlvServer {
	public static final int REFUSED = 0, DONE = 1, PENDING = 2;
	private static final String[] STATUS_TEXT = {"Refused", "Successful", "Pending"};

	public static final class Transaction {
		public final int id;
		public final String user, destination;
		public final double amount, cost;
		volatile int status;

		Transaction(int id, String user, String destination, double amount, double cost, int status) {
			this.id = id;
			this.user = user;
			this.destination = destination;
			this.amount = amount;
			this.cost = cost;
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		String message() {
			return STATUS_TEXT[status];
		}
	}

	static final class Account {
		final String user, password;
		long balanceCents;

		Account(String user, String password, long balanceCents) {
			this.user = user;
			this.password = password;
			this.balanceCents = balanceCents;
		}
	}

	// A request; the client may send it XOR-masked as PacketBuilder.encryptPayload does.
	static final class Message {
		final int type;
		final List<Integer> tags = new ArrayList<>();
		final List<byte[]> values = new ArrayList<>();

		Message(int type) {
			this.type = type;
		}

		String get(int tag) {
			List<String> all = all(tag);
			return all.isEmpty() ? null : all.get(0);
		}

		List<String> all(int tag) {
			List<String> out = new ArrayList<>();
			for (int i = 0; i < tags.size(); i++)
				if (tags.get(i) == tag)
					out.add(new String(values.get(i), StandardCharsets.UTF_8));
			return out;
		}

		// Big-endian of whatever width the client wrote.
		int getInt(int tag) {
			int value = 0;
			for (byte b : values.get(tags.indexOf(tag)))
				value = value << 8 | (b & 0xff);
			return value;
		}
	}

	// A reply; len is the total length, since the app's parsers compare it with an absolute offset.
	static final class Packet {
		private final List<byte[]> fields = new ArrayList<>();
		private final int type;
		private int length = 4;

		Packet(int type) {
			this.type = type;
		}

		Packet put(int tag, String value) {
			return put(tag, value.getBytes(StandardCharsets.UTF_8), 0, false);
		}

		// Value `id u16 | name`.
		Packet put(int tag, int id, String name) {
			return put(tag, name.getBytes(StandardCharsets.UTF_8), id, true);
		}

		private Packet put(int tag, byte[] value, int id, boolean withId) {
			int n = value.length + (withId ? 2 : 0);
			byte[] field = new byte[4 + n];
			field[0] = (byte) (tag >> 8);
			field[1] = (byte) tag;
			field[2] = (byte) (n >> 8);
			field[3] = (byte) n;
			if (withId) {
				field[4] = (byte) (id >> 8);
				field[5] = (byte) id;
			}
			System.arraycopy(value, 0, field, field.length - value.length, value.length);
			fields.add(field);
			length += field.length;
			return this;
		}

		byte[] bytes() {
			byte[] out = new byte[length];
			out[0] = (byte) (type >> 8);
			out[1] = (byte) type;
			out[2] = (byte) (length >> 8);
			out[3] = (byte) length;
			int pos = 4;
			for (byte[] field : fields) {
				System.arraycopy(field, 0, out, pos, field.length);
				pos += field.length;
			}
			return out;
		}
	}

	final class Connection {
		private final Socket socket;
		private final DataInputStream in;
		private long lastSend;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(socket.getInputStream());
		}

		Message read() throws IOException {
			int b0 = in.read(), b1 = in.read();
			if (b1 < 0)
				return null;
			byte[] vector = null;
			byte[] head = new byte[4];
			if (b0 >= 10) {
				// masked: L random bytes (L little-endian in the first two) lead; payload[i] ^= vector[i % L]
				vector = new byte[b0 | b1 << 8];
				vector[0] = (byte) b0;
				vector[1] = (byte) b1;
				in.readFully(vector, 2, vector.length - 2);
				in.readFully(head);
			} else {
				head[0] = (byte) b0;
				head[1] = (byte) b1;
				in.readFully(head, 2, 2);
			}
			unmask(head, vector, 0);
			byte[] body = new byte[(head[2] & 0xff) << 8 | head[3] & 0xff];
			in.readFully(body);
			unmask(body, vector, 4);
			Message message = new Message((head[0] & 0xff) << 8 | head[1] & 0xff);
			for (int pos = 0; pos + 4 <= body.length; ) {
				int length = (body[pos + 2] & 0xff) << 8 | body[pos + 3] & 0xff;
				message.tags.add((body[pos] & 0xff) << 8 | body[pos + 1] & 0xff);
				message.values.add(Arrays.copyOfRange(body, pos + 4, pos + 4 + length));
				pos += 4 + length;
			}
			return message;
		}

		private void unmask(byte[] bytes, byte[] vector, int offset) {
			if (vector != null)
				for (int i = 0; i < bytes.length; i++)
					bytes[i] ^= vector[(offset + i) % vector.length];
		}

		// One write per reply (or its two halves a moment apart, when split), replies spaced out.
		synchronized void send(Packet packet) throws IOException {
			byte[] bytes = packet.bytes();
			int first = splitReplies ? bytes.length / 2 : bytes.length;
			long wait = lastSend + 200 - System.currentTimeMillis();
			OutputStream out = socket.getOutputStream();
			try {
				if (wait > 0)
					Thread.sleep(wait);
				out.write(bytes, 0, first);
				out.flush();
				if (first < bytes.length) {
					Thread.sleep(100);
					out.write(bytes, first, bytes.length - first);
					out.flush();
				}
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
			lastSend = System.currentTimeMillis();
		}
	}

	private final ServerSocket serverSocket;
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private final Map<Integer, Transaction> transactions = new LinkedHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId;
	private int outcome = DONE;
	private volatile boolean splitReplies;

	protected TlvServer(int port, int firstTransactionId) throws IOException {
		nextId = firstTransactionId;
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(this::accept, getClass().getSimpleName());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
		for (Socket socket : sockets)
			socket.close();
	}

	public void addAccount(String user, String password, double balance) {
		accounts.put(user, new Account(user, password, Math.round(balance * 100)));
	}

	public synchronized double getBalance(String user) {
		return accounts.get(user).balanceCents / 100.0;
	}

	// Status given to the following top-ups/transfers: DONE (debited), PENDING (debited) or REFUSED.
	public synchronized void setOutcome(int status) {
		outcome = status;
	}

	// Whether the following replies reach the client in two TCP segments.
	public void setSplitReplies(boolean split) {
		splitReplies = split;
	}

	public synchronized void setStatus(int id, int status) {
		transactions.get(id).status = status;
	}

	public synchronized Transaction getTransaction(int id) {
		return transactions.get(id);
	}

	public synchronized List<Transaction> getTransactions() {
		return new ArrayList<>(transactions.values());
	}

	abstract void serve(Connection connection) throws IOException;

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				sockets.add(socket);
				Thread thread = new Thread(() -> {
					try (Socket s = socket) {
						serve(new Connection(s));
					} catch (IOException e) {
						// client gone
					} finally {
						sockets.remove(socket);
					}
				}, getClass().getSimpleName() + "-client");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	Account account(String user) {
		return user == null ? null : accounts.get(user);
	}

	Account accountByHash(String hash, String salt) {
		for (Account account : accounts.values())
			if (hashMatches(hash, salt + account.user + account.password))
				return account;
		return null;
	}

	synchronized boolean covers(Account account, long costCents) {
		return account.balanceCents >= costCents;
	}

	synchronized Transaction execute(Account account, String destination, double amount, long costCents) {
		int status = outcome != REFUSED && covers(account, costCents) ? outcome : REFUSED;
		if (status != REFUSED)
			account.balanceCents -= costCents;
		Transaction transaction = new Transaction(nextId++, account.user, destination, amount, costCents / 100.0, status);
		transactions.put(transaction.id, transaction);
		return transaction;
	}

	String newChallenge() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	// MD5 compared as a number: TopUpProtocol.md5Hash drops leading zero digits.
	static boolean hashMatches(String hash, String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return hash != null && new BigInteger(hash, 16).equals(new BigInteger(1, digest));
		} catch (NumberFormatException | NoSuchAlgorithmException e) {
			return false;
		}
	}

	static long costCents(double amount, double rate) {
		return Math.round(amount * rate * 100);
	}

	static String money(long cents) {
		return String.format(Locale.US, "%.2f", cents / 100.0);
	}
}
