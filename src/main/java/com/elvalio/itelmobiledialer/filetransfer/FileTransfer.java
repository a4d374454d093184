/*
 * Base state shared by the file transfer endpoints: the running flag, socket, file, peer address
 * and reused packets. It also provides helpers that split a byte length into 1024-byte chunks
 * grouped into segments of up to 32768 chunks, and a UDP send that logs each packet.
 */
package com.elvalio.itelmobiledialer.filetransfer;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public abstract class FileTransfer {
	public boolean running;
	protected int[] segmentSizes;
	protected int segmentIndex = 0;
	protected File file;
	protected int port;
	protected DatagramSocket socket;

	protected ReceiveWindow window;

	protected DatagramPacket sendPacket;
	protected InetSocketAddress remoteAddress;
	protected DatagramPacket ackPacket;

	protected String fileName;

	/**
	 * If zero then the value is one
	 * */
	protected static double countChunks(long dataSize) {
		// For example, 2049 bytes gives ceil(2.0009) = 3 chunks; an empty file still counts as one
		// chunk so that there is something to receive.
		double total = Math.ceil((double) dataSize / 1024);
		if (total == 0) {
			total = 1;
		}
		return total;
	}

	public FileTransfer() {
		running = true;
	}

	protected static int[] buildSegmentSizes(long dataSize) {
		Log.d("FileProcessor", "Length " + dataSize);
		double chunkamount = countChunks(dataSize);
		Log.d("FileProcessor", "Number of total chunks " + chunkamount);
		// For example, 40000 chunks gives 2 segments, sized 32768 and 7232.
		double segments = Math.ceil(chunkamount / 32768);

		if (segments == 0) {
			segments = 1;
		}

		int[] segments32K = new int[(int) segments];
		for (int i = 0; i < segments32K.length; i++) {
			if (i == segments32K.length - 1) {
				// The last segment takes the remainder: 40000 - 32768 * 1 = 7232.
				segments32K[i] = (int) (chunkamount - 32768.0 * i);
			} else {
				segments32K[i] = 32768;
			}
			Log.d("FileProcessor", "segment number : " + i + "  segment size : "
					+ segments32K[i]);
		}
		return segments32K;
	}

	public void stop() {
		running = false;
	}

	/**
	 * Send failures and a missing socket are logged and not thrown, so loops that call this keep
	 * running.
	 */
	protected final void sendData(DatagramPacket packet) {
		if (packet != null && socket != null) {
			try {
				Log.i("FileProcessor", "Local Socket:"
						+ socket.getLocalSocketAddress() + " & Remote Address: "
						+ packet.getSocketAddress().toString() + " PacketLength: "+packet.getLength());
				if (socket != null)
					socket.send(packet);
				else
					Log.e("FileProcessor", "Socket  null");

			} catch (IOException e) {
				Log.e("FileProcessor", "Exeption in sendData " + e);
				e.printStackTrace();
			}
		} else {
			Log.w("FileProcessor", "sendData: packet is null || mSocket is null");
		}

	}
}
