/*
 * Sets up one transfer off the caller's thread: it binds a UDP socket on the sender, then starts
 * PacketSender and AckReceiver on their own threads, both using that socket.
 */
package com.elvalio.itelmobiledialer.filetransfer;

import android.util.Log;

import com.elvalio.itelmobiledialer.util.DeviceUtils;

import java.net.DatagramSocket;

/**
 * Implementation of thread to start packet sender and receiver.
 */
final class SenderStarter implements Runnable {
    final FileSender sender;

    SenderStarter(FileSender fileSender) {
        this.sender = fileSender;
    }

    @Override
    public final void run() {
        try {
            Log.d("FileSender", "Creating and connecting socket");
            sender.socket = null;
            // Ports are tried upward from this base until one binds; the loop does not end until a
            // socket has been created.
            int port = 30000 + DeviceUtils.randomId() % 1000;
            for (int i = 0; sender.socket == null; ++i) {
                try {
                    sender.socket = new DatagramSocket(port + i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.i("FileSender", "Socket Created at : " + sender.socket.getLocalSocketAddress().toString());
            // The 1000 ms receive timeout lets AckReceiver recheck its stop flags about once a
            // second.
            sender.socket.setSoTimeout(1000);
            new Thread(new PacketSender(sender, sender.file)).start();
            // Stored on the sender so that stop can interrupt it.
            sender.receiverThread = new Thread(new AckReceiver(sender));
            sender.receiverThread.start();
        } catch (Exception e) {
            Log.e("FileSender", "Socket exeption inside start sending function");
            e.printStackTrace();
        }
    }
}
