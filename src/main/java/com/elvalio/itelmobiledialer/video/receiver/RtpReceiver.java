/*
 * Runs on its own thread, reading datagrams from the shared video socket and parsing the fixed
 * 12-byte RTP header into protected fields. Each packet is passed to the subclass's processPacket
 * on this same thread. Subclasses read length, timestamp, sequenceNumber and hasMarker while
 * handling a packet. start sets running before the loop begins; stopReceiving clears it,
 * interrupts the thread and stops the player.
 */
package com.elvalio.itelmobiledialer.video.receiver;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public abstract class RtpReceiver extends Thread {

	// This is true as long as we're receiving.
	protected volatile boolean running = false;
	/**
	 * "PAUSED" keeps startPlayback from starting the player.
	 */
	public String state = "INITIAL";

	protected VideoPlayer player = null;

	protected int ssrc = -1;
	protected long timestamp = -1;
	protected int sequenceNumber = -1;
	protected int length = -1;
	protected byte[] buffer = new byte[2048];
	protected DatagramPacket packet;

	public RtpReceiver() {
		running = false;
		ssrc = -1;
		timestamp = -1;
		sequenceNumber = -1;
		length = -1;
	}

	protected abstract void processPacket(byte[] buffer);

	protected final boolean hasMarker() {

		// The marker bit is the top bit of the second header byte.
		return (buffer[1] & 0x80) != 0;
	}

	public final void stopReceiving() {
		running = false;
		this.interrupt();
		VideoPlayer.isPlaying = false;
		player.stopPlayback();
	}

	protected final void startPlayback() {
		// isPlaying is static, so every receiver shares it.
		if (VideoPlayer.isPlaying || state.equals("PAUSED"))
			return;

		VideoPlayer.isPlaying = true;
		player.initialize();
		player.play();
	}

	@Override
	public void run() {
		packet = new DatagramPacket(buffer, buffer.length);
		try {
			if (SIPProvider.videoSocket == null || SIPProvider.videoSocket.isClosed()) {
				stopReceiving();
				return;
			}
			SIPProvider.videoSocket.setSoTimeout(200000);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}

		buffer = new byte[2048];
		while (running) {
			try {

				// NOTE: The data is stored at the buffer when we receive it.
				packet.setData(buffer);
				// The length is reset each time because receive shrinks it to the datagram size.
				packet.setLength(buffer.length);
				if (SIPProvider.videoSocket == null || SIPProvider.videoSocket.isClosed()) {
					running = false;
					break;
				}

				try {
					SIPProvider.videoSocket.receive(packet);
					Log.d("DEBUG", "received from: " + SIPProvider.videoSocket.getLocalPort());
				} catch (SocketException e) {
					e.printStackTrace();
					running = false;
					break;
				}

				if (running == false) {
					break;
				}

			} catch (SocketTimeoutException e) {

				Log.d("DEBUG", "Can't receive from: " + SIPProvider.videoSocket.getLocalPort());
				e.printStackTrace();
				continue;

			} catch (IOException e) {
				e.printStackTrace();
				break;
			}

			// packet.getData returns the field array set above, so hasMarker reads the same bytes.
			byte[] buffer = packet.getData();
			length = packet.getLength();
			if (length < 12)
				continue;

			// Bytes 4 to 7, read big-endian and masked to an unsigned value in a long.
			timestamp = (((buffer[4] & 0xff) << 24) | ((buffer[5] & 0xff) << 16) | ((buffer[6] & 0xff) << 8) | (buffer[7] & 0xff)) & 0xFFFFFFFFL;

			if (ssrc == -1) {
				ssrc = ((buffer[8] << 24) & 0xFF000000) | ((buffer[9] << 16) & 0x00FF0000) | ((buffer[10] << 8) & 0x0000FF00) | (buffer[11] & 0X000000FF);
			}

			int lastPacketSeqNumber = sequenceNumber;
			sequenceNumber = ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
			Log.d("RtpReceiver", "Last Sequence No: " + lastPacketSeqNumber + " current Seq no: " + sequenceNumber);
			// Logs each skipped number: a last value of 10 and a current value of 13 logs 11 and
			// 12. On wraparound from 65535 to 0 the loop does not run.
			for (int i = lastPacketSeqNumber + 1; i < sequenceNumber; i++) {
				if (lastPacketSeqNumber != -1) {
					Log.e("RtpReceiver", "Packet Missing! Sequence No: " + i);
				}
			}

			if (running == true) {
				processPacket(buffer);
			}
		}
	}

	@Override
	public void start() {
		running = true;
		super.start();
	}
}
