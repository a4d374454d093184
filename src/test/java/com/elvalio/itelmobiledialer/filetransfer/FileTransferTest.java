package com.elvalio.itelmobiledialer.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final CountDownLatch sent = new CountDownLatch(1);
	private final CountDownLatch received = new CountDownLatch(1);

	/** A file of 25 chunks, the last one short, arrives byte-identical through a relay between the two ends. */
	@Test
	public void fileArrivesByteIdentical() throws Exception {
		// With -1 as the drop sequence the link is expected to relay every packet.
		Link link = new Link(-1);
		// 24 × 1024 + 300 = 24876 bytes: 24 full 1024-byte chunks and a 300-byte 25th.
		byte[] content = randomBytes(24 * 1024 + 300);
		assertArrayEquals(content, transfer(content, link));
	}

	/** Segments hold 32768 chunks; a file of a whole number of segments ends with a full one, not an empty one. */
	@Test
	public void lastSegmentIsNeverEmpty() {
		// 32768 × 1024 = 33554432 bytes fill exactly one segment; one byte more starts a second
		// segment of a single chunk.
		assertArrayEquals(new int[] {32768}, FileTransfer.buildSegmentSizes(32768L * 1024));
		assertArrayEquals(new int[] {32768, 1}, FileTransfer.buildSegmentSizes(32768L * 1024 + 1));
	}

	/** A data packet lost on the way is sent again once the acks show it missing, and the file still arrives whole. */
	@Test
	public void lostDataPacketIsRecoveredByAcks() throws Exception {
		Link link = new Link(5);
		// 40 × 1024 bytes make 40 chunks, so the transfer runs past sequence 5.
		byte[] content = randomBytes(40 * 1024);
		assertArrayEquals(content, transfer(content, link));
		// Every DATA packet of sequence 5 that arrives once the receiver is known is counted, so
		// two or more means a resend followed the dropped one.
		assertTrue(link.seenDropped.get() >= 2);
	}

	private byte[] transfer(byte[] content, Link link) throws Exception {
		File source = folder.newFile("picture.jpg");
		Files.write(source.toPath(), content);
		FileInfo outgoing = new FileInfo(source.getPath());
		// The receiving side learns the file from its selector line, as it would from an incoming
		// INVITE.
		FileInfo incoming = new FileInfo(new ByteArray(selector(outgoing)));

		// The receiver starts first: the link forwards the sender's packets only after it has seen
		// a packet from the receiver and learned its address.
		FileReceiver receiver = receive(incoming, link.receiverSide(), received);
		send(source.getPath(), link.senderSide(), sent);

		assertTrue(received.await(20, TimeUnit.SECONDS));
		assertTrue(sent.await(20, TimeUnit.SECONDS));
		// Closing the relay sockets makes each pump's blocked receive throw, which ends both
		// threads.
		link.close();
		return Files.readAllBytes(new File(receiver.getFilePath()).toPath());
	}

	/** The SDP line describing a file to send, as SIPProvider writes it. */
	static String selector(FileInfo file) {
		return "a=file-selector:name:\"" + file.getName() + "\" type:" + file.getType() + " size:" + file.getSize() + " hash:md5:" + file.getHash()
				+ "\r\n";
	}

	/** The app's receiving classes on a loopback socket, as SocketOpener starts them, exchanging with peer; done counts down on completion. */
	static FileReceiver receive(FileInfo incoming, InetSocketAddress peer, CountDownLatch done) throws Exception {
		FileReceiver receiver = new FileReceiver(incoming, 0, peer, new FileReceiverListener() {
			public void onComplete() {
				done.countDown();
			}

			public void onFailed() {
			}
		});
		receiver.socket = loopbackSocket();
		receiver.sendingKeepAlive = true;
		receiver.senderThread.start();
		receiver.timeoutTimer = new Timer();
		receiver.timeoutTimer.schedule(new TimeoutTask(receiver), 5000L);
		receiver.receiverThread = new Thread(new PacketReceiver(receiver, receiver.file));
		receiver.receiverThread.start();
		return receiver;
	}

	/** The app's sending classes on a loopback socket, as SenderStarter starts them, sending path to peer; done counts down when sent. */
	static void send(String path, InetSocketAddress peer, CountDownLatch done) throws Exception {
		FileSender sender = new FileSender(path, 0, peer, new SendCallback() {
			public void onSent() {
				done.countDown();
			}

			public void onFailed() {
			}
		});
		sender.socket = loopbackSocket();
		new Thread(new PacketSender(sender, sender.file)).start();
		sender.receiverThread = new Thread(new AckReceiver(sender));
		sender.receiverThread.start();
	}

	private static DatagramSocket loopbackSocket() throws Exception {
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		// A receive on this socket throws SocketTimeoutException after 1 s of silence instead of
		// blocking forever.
		socket.setSoTimeout(1000);
		return socket;
	}

	private static byte[] randomBytes(int size) {
		byte[] bytes = new byte[size];
		// Seeded with the size, so the same test gets the same content on every run.
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	/** The network between the ends: relays each side's packets to the other side's source address, dropping the first DATA packet of one sequence id. */
	private static final class Link {
		final AtomicInteger seenDropped = new AtomicInteger();
		private final int dropSequence;
		private final DatagramSocket senderSocket;
		private final DatagramSocket receiverSocket;
		/**
		 * Each address is written by one pump thread and read by the other.
		 */
		private volatile SocketAddress senderPeer;
		private volatile SocketAddress receiverPeer;

		Link(int dropSequence) throws Exception {
			this.dropSequence = dropSequence;
			senderSocket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
			receiverSocket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
			new Thread(() -> pump(senderSocket, receiverSocket, true)).start();
			new Thread(() -> pump(receiverSocket, senderSocket, false)).start();
		}

		InetSocketAddress senderSide() {
			return (InetSocketAddress) senderSocket.getLocalSocketAddress();
		}

		InetSocketAddress receiverSide() {
			return (InetSocketAddress) receiverSocket.getLocalSocketAddress();
		}

		void close() {
			senderSocket.close();
			receiverSocket.close();
		}

		private void pump(DatagramSocket in, DatagramSocket out, boolean fromSender) {
			// One buffer per pump is reused, because each packet is forwarded before the next
			// receive; datagrams over 2048 bytes would be cut short.
			byte[] buffer = new byte[2048];
			while (!in.isClosed()) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					in.receive(packet);
					SocketAddress to;
					if (fromSender) {
						// The source address is taken from every packet, so a new port on either
						// end is followed.
						senderPeer = packet.getSocketAddress();
						to = receiverPeer;
						// A drop is decided only when the packet would otherwise be forwarded;
						// earlier packets are discarded without being counted.
						if (to != null && isDropped(packet)) {
							continue;
						}
					} else {
						receiverPeer = packet.getSocketAddress();
						to = senderPeer;
					}
					if (to != null) {
						packet.setSocketAddress(to);
						out.send(packet);
					}
				} catch (Exception e) {
					return;
				}
			}
		}

		private boolean isDropped(DatagramPacket packet) {
			if (PacketParser.getPayloadType(packet.getData()) != 1
					|| PacketParser.parseDataPacket(packet.getLength(), packet.getData()).sequence != dropSequence) {
				return false;
			}
			// Only the first match is dropped, so resends of that sequence pass while the count
			// keeps rising.
			return seenDropped.incrementAndGet() == 1;
		}
	}
}
