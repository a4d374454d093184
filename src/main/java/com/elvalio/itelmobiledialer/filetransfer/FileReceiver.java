/*
 * Holds the state of one incoming UDP file transfer. That state is the local destination file, the
 * peer address, the reused keep-alive and acknowledgement packets, the per-segment chunk counts,
 * and the receive window for the current segment. SocketOpener binds the socket and starts the
 * keep-alive and packet threads. PacketReceiver writes the chunks and advances segmentIndex, and
 * stop ends the loop.
 */
package com.elvalio.itelmobiledialer.filetransfer;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.Timer;

public final class FileReceiver extends FileTransfer {
	/**
	 * Each datagram is read into a buffer of this size; DatagramSocket.receive truncates anything
	 * longer.
	 */
	static int PACKET_SIZE = 1280;

	public boolean complete = false;

	private long fileSize;
	FileReceiverListener listener;
	/**
	 * Counts distinct chunks written; it is a double so the progress division is not integer
	 * division.
	 */
	double receivedCount = 0;
	private int lastPercent = 0; //For monitoring progress

	//Threads
	Thread receiverThread = null;
	Thread senderThread;

	//Buffers for packet to be sent and received
	private byte[] emptyBuffer = new byte[] {0, 0};
	private byte[] receiveBuffer;

	int timeoutCount = 0;
	/**
	 * Keep-alive loop flag; it is cleared by the first received packet, by the five-second timer,
	 * or by the packet loop when it stops early.
	 */
	boolean sendingKeepAlive;
	Timer timeoutTimer = null;

	public FileReceiver(FileInfo fileinfo, int myPort,
			InetSocketAddress mDestAddress,
			FileReceiverListener listener) {
		sendingKeepAlive = true;
		this.listener = listener;

		// The size arrives as text; a non-numeric value or one beyond int range makes parseInt
		// throw, and startReceiving then creates no receiver.
		fileSize = Integer.parseInt(fileinfo.getSize());
		fileName = fileinfo.getName();

		// Keep only the last path component of the name sent by the peer
		String safeName = new File(fileinfo.getName()).getName();

		// The peer's name was reduced to its last path component above, so the file lands in this
		// folder on external storage, or in the storage root if the folder cannot be made.
		String root = Environment.getExternalStorageDirectory().toString();
		String destDirName = "ItelMobileDialer" + File.separator + "files";
		File destDir = new File (root, destDirName);
		if(!destDir.exists())
			destDir.mkdirs();
		if (destDir.isDirectory()) // already created
			file = new File(destDir, safeName);
		else { // If can not be created then save to root directory
			file = new File(Environment.getExternalStorageDirectory(),
					safeName);
		}
		Log.d("FileReceiver", "Receiving file path: " + file.getAbsolutePath());

		port = myPort;
		remoteAddress = mDestAddress;

		// The two zero bytes are the keep-alive datagram, also sent to the peer on each receive
		// timeout.
		sendPacket = new DatagramPacket(emptyBuffer, emptyBuffer.length);
		sendPacket.setSocketAddress(remoteAddress);

		receiveBuffer = new byte[1400];
		// The ack packet's buffer is replaced through setData before each ack or confirmation is
		// sent.
		ackPacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
		
		// Created here but started by SocketOpener once the socket is bound.
		senderThread = new Thread (new KeepAliveSender(this));
		

		// The first window covers segment 0, and PacketReceiver resizes it when segmentIndex
		// advances. The slot array is sized by this first segment, which is the largest because
		// only the last segment can be shorter.
		segmentSizes = buildSegmentSizes(fileSize);
		window = new ReceiveWindow(segmentIndex, segmentSizes[segmentIndex]);
		Log.d("FileReceiver", "filereceiver bound port " + myPort
				+ " dest address " + mDestAddress);
	}

	@Override
	public final void stop() {
		super.stop();
		running = false;
		// Interrupting the receiver thread lets it leave a blocking sleep.
		if (receiverThread != null)
			receiverThread.interrupt();
	}

	public final String getFilePath() {
		return file != null ? file.getAbsolutePath() : null;
	}

	public final void updateProgress() {
		double newProgressPercent = -1;
		// For example, a 5000-byte file has 5 chunks, so after 2 chunks the value is 40;
		// lastPercent moves only on a jump of more than 5 points or on reaching 100.
		newProgressPercent = receivedCount / countChunks(fileSize) * 100;
		newProgressPercent = Math.ceil(newProgressPercent);
		Log.d("FileReceiver", "progress percentage " + newProgressPercent);
		if ((newProgressPercent - lastPercent > 5)
				|| newProgressPercent == 100) 
			lastPercent = (int) newProgressPercent;
	}
}
