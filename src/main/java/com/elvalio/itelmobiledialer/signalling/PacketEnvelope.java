/*
 * Groups a destination host, port and socket address with the provider it belongs to; callers set
 * the package-visible fields directly.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.util.ByteArray;

import java.net.InetSocketAddress;

final class PacketEnvelope {
	ByteArray host;
	int port;
	InetSocketAddress address;
	final SIPProvider provider;

	PacketEnvelope(SIPProvider provider) {
		super();
		this.provider = provider;
	}

}
