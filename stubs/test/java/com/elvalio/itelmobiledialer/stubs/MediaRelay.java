// Stands in for the operator's media relay, which cannot be had here: the UDP ports the switch names in SDP
// for call audio and video (RTP) and file-transfer data. Each side learns its peer from the packets it receives and
// forwards them to the other side's peer; with no second side it echoes them (a scripted far end).
package com.elvalio.itelmobiledialer.stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.List;

final class MediaRelay {
	private final DatagramSocket sideA;
	private final DatagramSocket sideB;
	private final List<byte[]> packets;
	private volatile SocketAddress peerA;
	private volatile SocketAddress peerB;

	MediaRelay(List<byte[]> packets, boolean echo) {
		this.packets = packets;
		try {
			sideA = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
			sideB = echo ? null : new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		start(sideA);
		if (sideB != null) {
			start(sideB);
		}
	}

	int portA() {
		return sideA.getLocalPort();
	}

	int portB() {
		return sideB == null ? sideA.getLocalPort() : sideB.getLocalPort();
	}

	void close() {
		sideA.close();
		if (sideB != null) {
			sideB.close();
		}
	}

	private void start(DatagramSocket socket) {
		Thread thread = new Thread(() -> pump(socket), "media-relay-" + socket.getLocalPort());
		thread.setDaemon(true);
		thread.start();
	}

	private void pump(DatagramSocket in) {
		byte[] buffer = new byte[4096];
		while (!in.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				in.receive(packet);
				packets.add(Arrays.copyOf(buffer, packet.getLength()));
				SocketAddress to = packet.getSocketAddress();
				DatagramSocket out = in;
				if (sideB != null) {
					if (in == sideA) {
						peerA = to;
						to = peerB;
						out = sideB;
					} else {
						peerB = to;
						to = peerA;
						out = sideA;
					}
				}
				if (to != null) {
					packet.setSocketAddress(to);
					out.send(packet);
				}
			} catch (IOException e) {
				if (!in.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}
}
