package com.elvalio.itelmobiledialer.stubs;

import java.io.IOException;

// Stand-in for the operator's mobile-money transfer server, which cannot be had here: the protocol of
// mobilemoney.MobileMoneyConnector / MobileMoneyProtocol / PacketBuilder (notes/topup_money.md §7.4) on 127.0.0.1.
public final class MoneyTransferServer extends TlvServer {
	public static final String SYSTEM_CURRENCY = "USD";
	// services: each row is a service type, then its account types / banks; cost = amount * rate in SYSTEM_CURRENCY
	public static final Country[] COUNTRIES = {
			new Country(880, "Bangladesh", "BDT", 0.0125, new String[][] {
					{"bKash", "Personal", "Agent"}, {"Bank Deposit", "Sonali Bank", "Dutch-Bangla Bank"}}),
			new Country(234, "Nigeria", "NGN", 0.0025, new String[][] {{"Bank Deposit", "Access Bank", "GTBank"}})};

	public static final class Country {
		public final int id;
		public final String name, currency;
		public final double rate;
		public final String[][] services;

		Country(int id, String name, String currency, double rate, String[][] services) {
			this.id = id;
			this.name = name;
			this.currency = currency;
			this.rate = rate;
			this.services = services;
		}
	}

	public MoneyTransferServer(int port) throws IOException {
		super(port, 5001);
	}

	@Override
	void serve(Connection connection) throws IOException {
		String nonce = null;
		for (Message request; (request = connection.read()) != null; ) {
			Account account = account(request.get(769));
			boolean current = nonce != null && nonce.equals(request.get(1153));
			if (!current && (request.type == 0x0482 || request.type == 0x010E)) {
				nonce = newChallenge();
				connection.send(new Packet(0x0483).put(0x44F, "6").put(0x481, nonce));
			} else if (account == null || !current || !hashMatches(request.get(770), nonce + account.user + account.password))
				connection.send(new Packet(0x0202));
			else if (request.type == 0x0482)
				connection.send(login(nonce));
			else if (request.type == 0x0484)
				connection.send(services(country(request)));
			else if (request.type == 0x0486) {
				nonce = newChallenge();
				connection.send(quote(request, account).put(0x481, nonce));
			} else if (request.type == 0x0488)
				connection.send(transfer(request, account));
			else if (request.type == 0x010E)
				connection.send(statuses(request));
		}
	}

	private static Packet login(String nonce) {
		Packet reply = new Packet(0x0483).put(0x44F, "1").put(0x481, nonce);
		for (Country country : COUNTRIES)
			reply.put(0x31F, String.valueOf(country.id)).put(0x31C, country.name);
		return reply;
	}

	private static Packet services(Country country) {
		Packet reply = new Packet(0x0485).put(0x308, country.currency);
		for (String[] service : country.services) {
			reply.put(0x44C, service[0]);
			for (int i = 1; i < service.length; i++)
				reply.put(0x263, service[i]);
		}
		return reply;
	}

	private Packet quote(Message request, Account account) {
		Country country = country(request);
		double amount = Double.parseDouble(request.get(774));
		long cost = costCents(amount, country.rate);
		boolean covered = covers(account, cost);
		return new Packet(0x0487).put(0x317, covered ? "0" : "1")
				.put(0x31B, covered ? "Transfer of " + request.get(774) + " " + country.currency + " by " + request.get(1100) + " (" + request.get(611) + ")" : "Insufficient balance")
				.put(0x30A, money(cost));
	}

	private Packet transfer(Message request, Account account) {
		double amount = Double.parseDouble(request.get(774));
		Transaction transaction = execute(account, request.get(773), amount, costCents(amount, country(request).rate));
		return new Packet(0x0489).put(0x48D, String.valueOf(transaction.id)).put(0x317, String.valueOf(transaction.status))
				.put(0x31B, transaction.message());
	}

	private Packet statuses(Message request) {
		Packet reply = new Packet(0x020E);
		for (String id : request.all(0x48D)) {
			Transaction transaction = getTransaction(Integer.parseInt(id));
			if (transaction != null && transaction.user.equals(request.get(769)))
				reply.put(0x48D, id).put(0x317, String.valueOf(transaction.status)).put(0x31B, transaction.message());
		}
		return reply;
	}

	private static Country country(Message request) {
		for (Country country : COUNTRIES)
			if (String.valueOf(country.id).equals(request.get(0x31F)))
				return country;
		return null;
	}
}
