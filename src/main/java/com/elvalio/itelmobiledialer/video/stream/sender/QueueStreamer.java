package com.elvalio.itelmobiledialer.video.stream.sender;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.encoding.NalPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sends the encoder's NAL units as H.264 RTP (payload type 99, RFC 6184): a unit that fits in one
 * packet goes alone, a bigger one as FU-A fragments; 90 kHz timestamps, marker on a frame's last packet.
 */
public final class QueueStreamer implements StreamWorker {
	/**
	 * With the 12-byte RTP header, a datagram is at most 1412 bytes.
	 */
	private static final int MAX_PAYLOAD = 1400;
	private final BlockingQueue queue;
	/**
	 * One buffer is reused for every packet. Bytes 0 and 8–11 are set once; bytes 1–7 are set per
	 * packet.
	 */
	private final byte[] packet = new byte[12 + MAX_PAYLOAD];
	private volatile boolean running = true;
	private int sequence;
	private final int ssrc;

	public QueueStreamer(BlockingQueue queue) {
		this.queue = queue;
		Random random = new Random();
		// Random first sequence number and SSRC.
		sequence = random.nextInt(0x10000);
		ssrc = random.nextInt();
		// 0x80: RTP version 2, with no padding, extension or CSRC.
		packet[0] = (byte) 0x80;
		for (int i = 0; i < 4; i++) {
			// SSRC big-endian in bytes 8–11.
			packet[8 + i] = (byte) (ssrc >> (24 - 8 * i));
		}
	}

	@Override
	public final void stop() {
		running = false;
	}

	@Override
	public final void run() {
		while (running) {
			try {
				NalPacket nal = (NalPacket) queue.poll(200, TimeUnit.MILLISECONDS);
				if (nal != null && nal.valid) {
					send(nal);
				}
			} catch (InterruptedException e) {
				return;
			} catch (IOException e) {
				Log.e("QueueStreamer", "video RTP not sent: " + e);
			}
		}
	}

	private void send(NalPacket nal) throws IOException {
		// Multiplying by 90 turns milliseconds into 90 kHz ticks: 40 ms gives 3600. The int wraps.
		int time = (int) (nal.timestamp * 90);
		byte[] data = nal.data;
		if (data.length <= MAX_PAYLOAD) {
			System.arraycopy(data, 0, packet, 12, data.length);
			sendPacket(12 + data.length, time, nal.endOfFrame);
			return;
		}
		// FU indicator: the F and NRI bits of the NAL header with type 28 (FU-A).
		packet[12] = (byte) ((data[0] & 0xe0) | 28);
		// The NAL header byte itself is not sent. Its type goes in every FU header instead.
		for (int offset = 1; offset < data.length; ) {
			// Two bytes go to the FU indicator and header. A 3000-byte unit sends 1398, 1398 and
			// 203 bytes.
			int length = Math.min(MAX_PAYLOAD - 2, data.length - offset);
			boolean last = offset + length == data.length;
			// The start bit is set on the first fragment and the end bit on the last.
			packet[13] = (byte) ((offset == 1 ? 0x80 : 0) | (last ? 0x40 : 0) | (data[0] & 0x1f));
			System.arraycopy(data, offset, packet, 14, length);
			// The marker goes only on the last fragment of a frame's last unit.
			sendPacket(14 + length, time, last && nal.endOfFrame);
			offset += length;
		}
	}

	private void sendPacket(int length, int time, boolean marker) throws IOException {
		DatagramSocket socket = SIPProvider.videoSocket;
		InetSocketAddress address = SIPProvider.videoAddress;
		// Without a socket or address the packet is dropped and sequence stays the same.
		if (socket == null || address == null) {
			return;
		}
		packet[1] = (byte) (99 | (marker ? 0x80 : 0));
		packet[2] = (byte) (sequence >> 8);
		packet[3] = (byte) sequence;
		for (int i = 0; i < 4; i++) {
			packet[4 + i] = (byte) (time >> (24 - 8 * i));
		}
		// 16-bit wrap: 0xffff is followed by 0.
		sequence = (sequence + 1) & 0xffff;
		socket.send(new DatagramPacket(packet, length, address));
	}
}
