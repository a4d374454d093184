/*
 * Holds the state of one outgoing file transfer, shared by the PacketSender and AckReceiver
 * threads that SenderStarter starts. The constructor splits the file length into segments and
 * opens a receive window for the current segment. AckReceiver then counts acknowledged chunks,
 * advances segmentIndex and sets finished when the last segment is confirmed.
 */
package com.elvalio.itelmobiledialer.filetransfer;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.security.MessageDigest;

public final class FileSender extends FileTransfer {
    public boolean finished;
    boolean confirmed;
    double ackedChunks;
    private int lastPercent;
    SendCallback listener;
    private byte[] buffer;
    long lastAckTime;
    Thread receiverThread;
    String checksum;

    public FileSender(String filePath, int port, InetSocketAddress address, SendCallback callback) throws
            FileNotFoundException {
        finished = false;
        confirmed = false;
        ackedChunks = 0.0;
        lastPercent = 0;
        listener = null;
        buffer = new byte[1400];
        lastAckTime = 0;
        receiverThread = null;
        fileName = filePath;
        this.port = port;
        remoteAddress = address;
        file = new File(filePath);
        listener = callback;

        // A missing file aborts construction, which startFileSending turns into a failure report.
        if (!file.exists()) {
            throw new FileNotFoundException();
        }

        segmentSizes = buildSegmentSizes(file.length());
        window = new ReceiveWindow(segmentIndex, segmentSizes[segmentIndex]);
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update("yeah sure data".getBytes("UTF-8"));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        byte[] digest = md.digest();

        Log.d("FileSender", "filesender bound port " + port + " dest address " + address);

        // The 1400-byte buffer backs this reusable packet, which AckReceiver fills with
        // acknowledgement confirmations.
        ackPacket = new DatagramPacket(buffer, buffer.length);

        StringBuffer sb = new StringBuffer();
        int i;
        for (i = 0; i < digest.length; ++i) {
            sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        }
        checksum = sb.toString();
    }

    @Override
    public final void stop() {
        super.stop();
        running = false;
        if (receiverThread != null) {
            receiverThread.interrupt();
        }
    }

    /**
     * Example: with 200 chunks and 13 acknowledged, 6.5 rounds up to 7, which is more than 5 above
     * 0, so it is logged; the next log then needs 13.
     */
    public final void reportProgress() {
        double percent = countChunks(file.length());
        percent = ackedChunks / percent * 100.0;
        percent = Math.ceil(percent);
        if (percent - lastPercent > 5.0 || percent == 100.0) {
            Log.d("FileSender", "progress percentage " + percent);
            lastPercent = (int) percent;
        }
    }
}
