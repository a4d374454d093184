/*
 * Runs the receive loop of one file transfer. It reads datagrams from the receiver's socket and
 * writes each data chunk of the current segment at its file offset. It acknowledges recent
 * sequence numbers in groups and sends a confirmation once the segment has nothing pending. A type
 * 6 packet confirming the current segment advances segmentIndex, which resizes the window on the
 * next pass; after the last segment the loop ends as complete. The loop also ends on stop, a write
 * failure or 30 consecutive timeouts, and the finally block then reports the outcome and closes
 * the file and socket.
 */
package com.elvalio.itelmobiledialer.filetransfer;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.SocketTimeoutException;

final class PacketReceiver implements Runnable {
	final FileReceiver receiver;
	/**
	 * Ring of the last ten accepted sequence numbers; chunkIndex is the next slot to fill.
	 */
	private int[] recentSequences;
	private int chunkIndex;
	private File destFile;
	private RandomAccessFile destStream;

	public PacketReceiver(FileReceiver receiver, File destFile) {
		this.receiver = receiver;
		this.chunkIndex = 0;
		this.recentSequences = new int[10];
		this.destFile = destFile;
		try {
			// Mode rw creates the file if needed and allows writes at any offset; if opening fails
			// the stream stays null and run stops on its first pass.
			destStream = new RandomAccessFile(destFile, "rw");
		} catch (Exception e) {
			Log.w("FileReceiver",
					"Could not create destination file : " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public final void run() {
		byte[] receivedData = new byte[FileReceiver.PACKET_SIZE];
		DatagramPacket receivedPacket = new DatagramPacket(receivedData,
				receivedData.length);
		int currentSegment = 0;
		try {
			// With the one-second socket timeout set by SocketOpener, 30 consecutive timeouts end
			// the transfer as failed after about 30 silent seconds.
			while (this.receiver.running && !this.receiver.complete
					&& this.receiver.timeoutCount < 30) {

				if (this.destStream == null) {

					// The loop condition has just required complete to be false, so this path
					// leads to onFailed in the finally block.
					if (this.receiver.complete) {
						//if transfer completed successfully
						this.receiver.listener.onComplete();
					}
					this.receiver.sendingKeepAlive = false;
					if (this.receiver.timeoutTimer != null) {
						this.receiver.timeoutTimer.cancel();
						this.receiver.timeoutTimer = null;
					}
					Log.d("FileReceiver",
							"mRandDestFile is null. Stopping file receiving.");
					break;
				}

				// Catches up with a segment advance made by a type 6 packet, resetting the window
				// to the new segment's size before more data is read.
				if (currentSegment < this.receiver.segmentIndex) {
					currentSegment = this.receiver.segmentIndex;
					if (this.receiver.segmentIndex < this.receiver.segmentSizes.length) {
						this.receiver.window.resize(
								this.receiver.segmentIndex,
								this.receiver.segmentSizes[this.receiver.segmentIndex]);
					}
				}

				try {
					Log.d("FileReceiver", "Waiting for receiving data");
					this.receiver.socket.receive(receivedPacket);
					// Any received packet ends the keep-alive phase and resets the timeout count.
					this.receiver.sendingKeepAlive = false;
					if (this.receiver.timeoutTimer != null) {
						this.receiver.timeoutTimer.cancel();
						this.receiver.timeoutTimer = null;
					}
					this.receiver.timeoutCount = 0;
				} catch (SocketTimeoutException e) {

					// Each timeout counts toward the limit of 30 and sends the keep-alive packet
					// again.
					try {
						//Send dummy data
						this.receiver.timeoutCount++;
						this.receiver.sendData(this.receiver.sendPacket);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					Log.e("FileReceiver",
							"FileReceiver sending dummy data - "
									+ e.getMessage());
					continue;
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("FileReceiver",
							"FileReceiver PacketReceiver Socket receive function - "
									+ e.getMessage());
					// Other I/O errors retry at once without counting toward the timeout limit.
					continue;
				}

				// The type and payload length come from the packet header through PacketParser.
				int messageType = PacketParser.getPayloadType(receivedPacket
						.getData());
				int payloadLength = PacketParser.getPayloadLength(receivedPacket
						.getData());

				switch (messageType) {
				case 1: {
					// Data arriving after the last segment is ignored.
					if (this.receiver.segmentIndex >= this.receiver.segmentSizes.length) {
						break;
					}

					DataChunk chunk = PacketParser.parseDataPacket(
							payloadLength, receivedPacket.getData());
					// Only chunks of the current segment are recorded; for example, sequence 40000
					// belongs to segment 40000 / 32768 = 1.
					if (this.receiver.segmentIndex == chunk.sequence / 32768) {
						recentSequences[chunkIndex] = chunk.sequence;
						// An ack goes out when the ring holds ten sequences. It also goes out
						// earlier when the pending count, taken before this chunk is marked, is at
						// most the number gathered, so a segment's tail is acknowledged without
						// waiting for ten chunks.
						if (chunkIndex == 9) {
							try {
								byte[] ackMessage = PacketBuilder
										.buildAckData(recentSequences,
												recentSequences.length);
								this.receiver.ackPacket.setData(ackMessage);
								this.receiver.ackPacket.setLength(ackMessage.length);
								this.receiver.ackPacket.setSocketAddress(this.receiver.remoteAddress);
								this.receiver.sendData(this.receiver.ackPacket);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							if (this.receiver.window.getPending() <= (chunkIndex + 1)) {
								try {
									byte[] ackMessage = PacketBuilder
											.buildAckData(recentSequences,
													chunkIndex + 1);
									this.receiver.ackPacket.setData(ackMessage);
									this.receiver.ackPacket.setLength(ackMessage.length);
									this.receiver.ackPacket.setSocketAddress(this.receiver.remoteAddress);
									this.receiver.sendData(this.receiver.ackPacket);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						chunkIndex = (chunkIndex + 1) % 10;

						// Duplicates are still acknowledged and rewritten, but only new sequences
						// lower pending and raise the progress count.
						if (!this.receiver.window.isReceived(chunk.sequence)) {
							this.receiver.window.markReceived(chunk.sequence);
							this.receiver.receivedCount++;
							this.receiver.updateProgress();
						}

						try {
							if (destStream != null) {
								// Chunk n starts at byte n * 1024; for example, sequence 3 is
								// written from offset 3072.
								destStream.seek(chunk.sequence * 1024);
								destStream.write(chunk.data);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("FileReceiver", "Unable to write file "
									+ e.getMessage());
							this.receiver.running = false; // the file is not whole: the transfer fails
							break;
						}

					}

					// Checked after any data packet, so the confirmation is sent again while the
					// peer keeps sending after the segment is full. The value is the segment's
					// last sequence; for example, segment 1 of size 7232 gives 32768 + 7232 - 1 =
					// 40999.
					if (this.receiver.window.getPending() == 0) {
						int remSequence = (this.receiver.segmentIndex
								* 32768 + (this.receiver.segmentSizes[this.receiver.segmentIndex]) - 1);
						try {
							byte[] confirmationBuffer = PacketBuilder
									.buildConfirmation(remSequence);
							this.receiver.ackPacket.setData(confirmationBuffer);
							this.receiver.ackPacket.setLength(confirmationBuffer.length);
							this.receiver.ackPacket.setSocketAddress(this.receiver.remoteAddress);
							this.receiver.sendData(this.receiver.ackPacket);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// On the last segment the confirmation is repeated three more times after
						// gaps of 20, 40 and 80 ms, and complete ends the loop.
						if (this.receiver.segmentIndex == this.receiver.segmentSizes.length - 1) {
							try {
								this.receiver.complete = true;
								Thread.sleep(20);
								this.receiver.sendData(this.receiver.ackPacket);
								Thread.sleep(40);
								this.receiver.sendData(this.receiver.ackPacket);
								Thread.sleep(80);
								this.receiver.sendData(this.receiver.ackPacket);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
				}
				// Types 3 to 5 are read and dropped.
				case 3:
				case 4:
				case 5:
					continue;
				case 6: {
					int sequenceId = PacketParser
							.parseAckConfirmationPacket(payloadLength,
									receivedPacket.getData());
					// A peer confirmation for the current segment moves on to the next; for
					// example, sequence 40999 confirms segment 1.
					if (sequenceId / 32768 == this.receiver.segmentIndex) {
						this.receiver.segmentIndex++;
						if (this.receiver.segmentIndex > this.receiver.segmentSizes.length - 1) {
							Log.d("FileReceiver", "File receive complete");
							this.receiver.complete = true;
							this.receiver.running = false;
							// Clearing running along with complete makes the loop condition exit
							// as a success.
							continue;
						}
					}
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception e) {
			Log.e("FileReceiver", "Exception inside while loop of receive : "
					+ e.getMessage());
			e.printStackTrace();
		} finally {

			try {
				// Reports the outcome, then closes the file and socket; clearing the socket turns
				// later sendData calls into logged no-ops.
				if (this.receiver.complete) {
					this.receiver.listener.onComplete();
				} else{
					this.receiver.listener.onFailed();
				}
				if(destStream != null)
					destStream.close();
				if (this.receiver.socket != null) {
					this.receiver.socket.close();
					this.receiver.socket = null;
				}
				Log.i("FileReceiver", "File receiver thread stopped");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
