/*
 * Receives UDP datagrams on a replaceable socket and hands each one, with its sender address, to
 * the provider's handleResponse. The loop runs while the provider is running and this thread is
 * still its mainReceiver. replaceSocket swaps the socket, closes the old one and interrupts the
 * thread. Receive errors and timeouts are logged and the loop carries on.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.util.Log;

import com.elvalio.itelmobiledialer.util.ByteArray;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

final class SipRecvThread extends Thread {
	volatile DatagramSocket socket = null;
	String label = "";
	final SIPProvider provider;

	public SipRecvThread(SIPProvider sipProvider, String label, DatagramSocket datagramSocket) {
		super();
		this.provider = sipProvider;
		this.socket = datagramSocket;
		this.label = label;
	}

	/**
	 * Closing the old socket makes a receive blocked on it throw, so the loop reads from the new
	 * socket on its next pass; newSocket must be non-null when a socket is already set, since its
	 * address is logged.
	 */
	public final synchronized void replaceSocket(DatagramSocket newSocket) {
		DatagramSocket oldSocket = socket;
		socket = newSocket;
		if (oldSocket != null) {
			Log.i("SIPRecvThread", "In "
					+ label
					+ " Changing Signaling Socket. New socket is: "
					+ newSocket.getLocalSocketAddress()
					+ " and Old Socket is:"
					+ oldSocket.getLocalSocketAddress() + " and CloseOld: true");
			try {
				oldSocket.close();
			} catch (Exception exception) {
				Log.e("SIPRecvThread", "In " + label + " Could not close Socket");
			}
		}
		interrupt();
	}

	@Override
	public final void run() {
		ByteArray data = new ByteArray(2000);
		// The packet is backed by the buffer's array, so received bytes land in the buffer
		// directly.
		DatagramPacket packet = new DatagramPacket(data.arr, 2000);
		
		// a restarted session runs its own receiver: this one ends with the session that started it
		while (provider.running && provider.mainReceiver == this) {
			data.reset();
			try {
				if (socket != null) {
					// A receive shrinks the packet length to the datagram's size, so it is reset
					// here; otherwise, after a 100-byte datagram, a later 1500-byte one would be
					// cut to 100.
					packet.setLength(2000);
					socket.receive(packet);
					data.length = packet.getLength();
					Log.i("SIPRecvThread", "In " + label + " SipRecvThread.run socket.receive: "
							+ packet.getLength());
					// The same buffer is reused for every packet, so handleResponse must be done
					// with it before the next receive.
					provider.handleResponse(data, (InetSocketAddress)packet.getSocketAddress());
				} else {
					Log.e("SIPRecvThread", "In "
							+ label
							+ " socket is null in SIPProvider line number 4898");
				}
			} catch (SocketTimeoutException socketTimeoutException) {
				Log.e("SIPRecvThread", "In "
						+ label
						+ " SIPRecvThread->SocketTimeoutException : "
						+ socketTimeoutException.getMessage());
			} catch (Exception e) {
				Log.e("SIPRecvThread", "In " + label
						+ " SIPRecvThread->Exception: " + e.getMessage());
			}
		}
		Log.e("out of while", "grrrr:(");
	}
}
