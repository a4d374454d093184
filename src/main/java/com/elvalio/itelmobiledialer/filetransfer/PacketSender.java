package com.elvalio.itelmobiledialer.filetransfer;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;

/**
 * Sends the chunks of the current segment that the receiver has not acknowledged, pass after pass,
 * until the segment is confirmed; then moves the window to the next segment.
 */
final class PacketSender implements Runnable {
    /**
     * Thirty seconds without an acknowledgement fails the transfer.
     */
    private static final long ACK_TIMEOUT = 30000;
    final FileSender sender;
    private final File file;
    private final byte[] chunk = new byte[1024];

    PacketSender(FileSender fileSender, File file) {
        this.sender = fileSender;
        this.file = file;
    }

    @Override
    public final void run() {
        // Starts at 0, so the window is resized only when segmentIndex moves away from 0.
        int segment = 0;
        // Starts the timeout clock here, so time spent before sending is not counted.
        sender.lastAckTime = System.currentTimeMillis();
        try (RandomAccessFile source = new RandomAccessFile(file, "r")) {
            while (sender.running && !sender.finished) {
                if (segment != sender.segmentIndex) {
                    segment = sender.segmentIndex;
                    // An index past the last segment ends sending.
                    if (segment >= sender.segmentSizes.length) {
                        break;
                    }
                    sender.window.resize(segment, sender.segmentSizes[segment]);
                    sender.confirmed = false;
                }
                sender.window.resetCurrent();
                int sent = 0;
                // Each pass resends only unacknowledged slots and stops early once the segment is
                // confirmed.
                for (int slot = sender.window.getHead(); slot >= 0 && !sender.confirmed; slot = sender.window.advance()) {
                    // Sequence ids are global: segment 2, slot 5 gives 2 * 32768 + 5 = 65541.
                    int sequenceId = segment * 32768 + slot;
                    if (!sender.window.isReceived(sequenceId)) {
                        sendChunk(source, sequenceId);
                        // Pauses 1 ms after every tenth chunk sent to pace the burst.
                        if (++sent % 10 == 0) {
                            Thread.sleep(1);
                        }
                    }
                }
                Thread.sleep(100);
                if (System.currentTimeMillis() - sender.lastAckTime > ACK_TIMEOUT) {
                    Log.e("FileSender", "No answer from the receiver");
                    sender.listener.onFailed();
                    break;
                }
            }
        } catch (IOException | InterruptedException e) {
            Log.e("FileSender", "PacketSender stopped: " + e);
            sender.listener.onFailed();
        }
        // Runs on every exit path, including failures.
        closeSocket();
    }

    private void sendChunk(RandomAccessFile source, int sequenceId) throws IOException {
        // Sequence id 3 starts at byte 3072; the long multiplication keeps large offsets from
        // overflowing int.
        long offset = sequenceId * 1024L;
        // The last chunk may be short: a 2500-byte file gives 452 bytes for sequence id 2.
        int length = (int) Math.min(chunk.length, file.length() - offset);
        source.seek(offset);
        source.readFully(chunk, 0, length);
        byte[] data = PacketBuilder.buildDataPacket(sequenceId, length, sender.checksum, chunk);
        sender.sendData(new DatagramPacket(data, data.length, sender.remoteAddress));
    }

    private void closeSocket() {
        // Clears running before joining the receiver thread, so the socket is closed only after
        // that thread ends.
        sender.running = false;
        try {
            if (sender.receiverThread != null) {
                sender.receiverThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sender.socket.close();
    }
}
