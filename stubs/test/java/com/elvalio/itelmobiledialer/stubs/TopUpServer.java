package com.elvalio.itelmobiledialer.stubs;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the operator's mobile top-up server, which cannot be had here: the protocol of
// topup.TopUpEngine / TopUpProtocol (notes/topup_money.md §7.3) on 127.0.0.1.
public final class TopUpServer extends TlvServer {
	public static final String SYSTEM_CURRENCY = "USD";
	// country id = index + 1
	public static final String[] COUNTRIES = {"Bangladesh", "Nigeria"};
	public static final String[] CURRENCIES = {"BDT", "NGN"};
	// amount option id = index + 1 in amounts; cost = amount * rate in SYSTEM_CURRENCY
	public static final Operator[] OPERATORS = {
			new Operator(1, 11, "Grameenphone", 0.0125, 100, 200, 500),
			new Operator(1, 12, "Robi", 0.0125, 50, 100),
			new Operator(2, 21, "MTN", 0.0025, 400, 1000)};

	public static final class Operator {
		public final int countryId, id;
		public final String name;
		public final double rate;
		public final int[] amounts;

		Operator(int countryId, int id, String name, double rate, int... amounts) {
			this.countryId = countryId;
			this.id = id;
			this.name = name;
			this.rate = rate;
			this.amounts = amounts;
		}
	}

	// the challenge of the last country list sent to each user; the later requests hash it
	private final Map<String, String> challenges = new ConcurrentHashMap<>();

	public TopUpServer(int port) throws IOException {
		super(port, 1001);
	}

	@Override
	void serve(Connection connection) throws IOException {
		String loginChallenge = newChallenge();
		connection.send(new Packet(0x010F).put(770, loginChallenge));
		for (Message request; (request = connection.read()) != null; ) {
			Account account = account(request.get(769));
			switch (request.type) {
				case 0x0102:
					return;
				case 0x020F:
					if (accountByHash(request.get(770), loginChallenge) == null)
						connection.send(new Packet(0x0202));
					break;
				case 0x010A:
					connection.send(account == null ? new Packet(0x0202) : countries(account));
					break;
				case 0x010E:
					connection.send(statuses(request));
					break;
				default:
					if (account == null || !hashMatches(request.get(770), challenges.get(account.user) + account.user + account.password))
						connection.send(new Packet(0x0202));
					else if (request.type == 0x010B)
						connection.send(operators(request.getInt(799)));
					else if (request.type == 0x010C)
						connection.send(quote(request, account));
					else if (request.type == 0x010D)
						connection.send(topUp(request, account));
			}
		}
	}

	private Packet countries(Account account) {
		String challenge = newChallenge();
		challenges.put(account.user, challenge);
		Packet reply = new Packet(0x020A).put(770, challenge);
		for (int i = 0; i < COUNTRIES.length; i++)
			reply.put(775, i + 1, COUNTRIES[i]);
		return reply;
	}

	private static Packet operators(int countryId) {
		Packet reply = new Packet(0x020B).put(776, CURRENCIES[countryId - 1]);
		for (Operator operator : OPERATORS)
			if (operator.countryId == countryId) {
				reply.put(772, operator.id, operator.name);
				for (int i = 0; i < operator.amounts.length; i++)
					reply.put(787, i + 1, operator.amounts[i] + " " + CURRENCIES[countryId - 1]);
			}
		return reply;
	}

	private Packet quote(Message request, Account account) {
		Operator operator = operator(request.getInt(802));
		int amount = operator.amounts[request.getInt(803) - 1];
		long cost = costCents(amount, operator.rate);
		boolean covered = covers(account, cost);
		return new Packet(0x020C).put(800, covered ? "0" : "1")
				.put(795, covered ? "Top-up of " + amount + " " + CURRENCIES[operator.countryId - 1] + " to " + request.get(774) : "Insufficient balance")
				.put(778, money(cost)).put(774, String.valueOf(amount)).put(804, SYSTEM_CURRENCY);
	}

	private Packet topUp(Message request, Account account) {
		Operator operator = operator(request.getInt(802));
		double amount = Double.parseDouble(request.get(774));
		Transaction transaction = execute(account, request.get(773), amount, costCents(amount, operator.rate));
		return new Packet(0x020D).put(784, String.valueOf(transaction.id)).put(791, String.valueOf(transaction.status))
				.put(798, transaction.message()).put(795, transaction.message());
	}

	private Packet statuses(Message request) {
		Packet reply = new Packet(0x020E);
		for (String id : request.all(784)) {
			Transaction transaction = getTransaction(Integer.parseInt(id));
			if (transaction != null && transaction.user.equals(request.get(769)))
				reply.put(784, id).put(791, String.valueOf(transaction.status))
						.put(798, transaction.message()).put(795, transaction.message());
		}
		return reply;
	}

	private static Operator operator(int id) {
		for (Operator operator : OPERATORS)
			if (operator.id == id)
				return operator;
		return null;
	}
}
