/*
 * Holds one candidate server's socket address plus send and reply counters and timestamps;
 * StunSender bumps sendCount and lastSentTime on each request.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.net.InetSocketAddress;

/**
 * Represents a server entry
 */
final class ServerEntry {
	InetSocketAddress address;
	int sendCount;
	int replyCount;
	long lastSentTime;
	long lastReplyTime;
	final SIPProvider provider;

	public ServerEntry(SIPProvider provider, String host, int port) {
		this.provider = provider;
		address = new InetSocketAddress(host, port);
		sendCount = 0;
		replyCount = 0;
		lastSentTime = 0;
		lastReplyTime = 0;
	}
}
