/*
 * Binds the receiver's UDP socket on a port from around 30000 upward. It then starts the
 * keep-alive thread, a five-second timer that ends keep-alives, and the packet receiving thread.
 * It runs on its own thread so the bind loop does not block the caller.
 */
package com.elvalio.itelmobiledialer.filetransfer;

import android.util.Log;

import com.elvalio.itelmobiledialer.util.DeviceUtils;

import java.net.DatagramSocket;
import java.util.Timer;

final class SocketOpener implements Runnable {
    final FileReceiver receiver;

    SocketOpener(FileReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        try {
        	Log.d("FileReceiver", "Creating and connecting socket");
        	receiver.socket = null;
			// The start port is 30000 plus randomId modulo 1000; for example, an id of 12345 gives
			// 30345.
			int randomPort = (DeviceUtils.randomId() % 1000) + 30000;
			int attempt = 0;
			// Try successive ports until one can be bound
			while (receiver.socket == null) {
				// Attempts are unbounded and stop at the first bind that succeeds, since the
				// socket is then non-null.
				try {
					receiver.socket = new DatagramSocket(randomPort + attempt++);
					// The one-second timeout lets PacketReceiver count silent seconds toward its
					// limit of 30.
					receiver.socket.setSoTimeout(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			Log.i("FileReceiver", "Socket Created at : "
					+ this.receiver.socket.getLocalSocketAddress().toString());
			
			receiver.sendingKeepAlive = true;
			// senderThread was created in the FileReceiver constructor, and a Thread can be
			// started only once.
			receiver.senderThread.start();

            // Stop the keep-alive sender after five seconds
			receiver.timeoutTimer = new Timer();
			receiver.timeoutTimer.schedule(new TimeoutTask(this.receiver), 5000L);

            // Start the packet receiving thread
			receiver.receiverThread = new Thread (new PacketReceiver(this.receiver, this.receiver.file));
			receiver.receiverThread.start();
		} catch (Exception e) {
			Log.e("FileReceiver", "Socket exeption inside Start receiving function");
			e.printStackTrace();
		}

    }
}
