/*
 * Runs on its own thread and consumes each datagram arriving on the FileSender's socket until the
 * transfer is stopped or finished. Acknowledgement packets mark sequence IDs in the sender's
 * window and drive progress. Confirmation packets move the sender to the next segment and get an
 * acknowledgement-confirmation reply. It shares the sender's flags and counters with the
 * packet-sending thread, and once the last segment is confirmed it reports success through the
 * sender's listener.
 */
package com.elvalio.itelmobiledialer.filetransfer;

import android.util.Log;

import java.net.DatagramPacket;

final class AckReceiver implements Runnable {
    final FileSender sender;

    AckReceiver(FileSender fileSender) {
        this.sender = fileSender;
    }

    @Override
    public final void run() {
        byte[] buffer = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        // Both flags are rechecked on every pass; because SenderStarter gives the socket a 1000 ms
        // timeout, a stopped sender leaves this loop within about a second.
        while (sender.running && !sender.finished) {
            try {
                if (sender.socket == null || sender.socket.isClosed()) {
                    Log.e("FileSender", "File sender PacketReceiver socket closed");
                    break;
                }
                // A receive timeout or socket error lands in the catch below, which only restarts
                // the loop.
                sender.socket.receive(packet);
                // Set for any arriving datagram, before its type is known.
                sender.lastAckTime = System.currentTimeMillis();
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.e("FileSender", "PacketReceiver ACK - " + e1.getMessage());
                continue;
            }
            int type = PacketParser.getPayloadType(packet.getData());
            int length = PacketParser.getPayloadLength(packet.getData());
            switch (type) {
                case 2:
                    int[] ackSequenceIDs = PacketParser.parseAckDataSequenceIds(length, packet.getData());
                    // An ID already marked is skipped, so ackedChunks counts distinct chunks even
                    // when acknowledgements repeat.
                    for (int i = 0; i < ackSequenceIDs.length; i++) {
                        try {
                            if (!sender.window.isReceived(ackSequenceIDs[i])) {
                                sender.window.markReceived(ackSequenceIDs[i]);
                                sender.ackedChunks++;
                                sender.reportProgress();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            Log.e("FileSender", "The culprit acksequenceID " + ackSequenceIDs[i]);
                        }
                    }
                    break;
                case 3:
                    PacketParser.parseAskPacket(length, packet.getData());
                    break;
                case 5:
                    int confirmationSequenceID = PacketParser.parseConfirmationPacket(length, packet.getData());
                    // Integer division maps the ID to its segment, e.g. 65540 / 32768 = 2.
                    int segmentNumber = confirmationSequenceID / 32768;
                    Log.d("FileSender", "Confirmation Segment Index " + segmentNumber + " mCurrentSegmentIndex " + sender.segmentIndex);
                    // A confirmation for any other segment changes no state, but it is still
                    // answered below.
                    if (segmentNumber == sender.segmentIndex) {
                        sender.confirmed = true;
                        sender.segmentIndex += 1;
                        Log.d("FileSender", "mCurrentSegmentIndex after increment " + sender.segmentIndex +
                                " mSegmentSizeArray Length " + sender.segmentSizes.length);
                        // Example: with three segments, confirming segment 2 raises segmentIndex
                        // to 3, which is past the last index 2 and ends the transfer.
                        if (sender.segmentIndex > sender.segmentSizes.length - 1) {
                            Log.i("FileSender", "File sending complete");
                            sender.finished = true;
                        }
                    }

                    try {
                        Log.i("FileSender", "Creating ACK Confirmation");
                        byte[] ackConfirmationData = PacketBuilder.buildAckConfirmation(confirmationSequenceID);

                        sender.ackPacket.setData(ackConfirmationData);
                        sender.ackPacket.setLength(ackConfirmationData.length);
                        sender.ackPacket.setSocketAddress(sender.remoteAddress);

                        sender.sendData(sender.ackPacket);
                        // Once finished is set the loop ends and a repeated confirmation would
                        // never be answered, so the reply goes out three more times, 20 ms apart,
                        // in case one datagram is lost.
                        if (sender.finished) {
                            Thread.sleep(20);
                            sender.sendData(sender.ackPacket);
                            Thread.sleep(20);
                            sender.sendData(sender.ackPacket);
                            Thread.sleep(20);
                            sender.sendData(sender.ackPacket);
                            Log.i("FileSender", "Ack Confirmation sent for 4 time");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }

        // A sender stopped before the final confirmation exits without calling onSent.
        if (sender.listener != null && sender.finished) {
            sender.listener.onSent();
        }
        Log.i("FileSender", "Packet receiver thread stopped");
    }
}
