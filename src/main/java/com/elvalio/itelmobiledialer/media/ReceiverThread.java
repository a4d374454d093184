/*
 * Runs a loop that reads datagrams from a swappable socket and hands each to a MediaDataReceiver,
 * or plays the local ringback while the provider requests it. The thread starts parked, with
 * waiting true, and blocks on its own monitor until resumeReceiving supplies a socket and notifies
 * it. Setting waiting back to true parks it again at the top of the next iteration. stopThread
 * ends the loop by clearing running, interrupting the thread, and closing the socket so a blocked
 * receive fails.
 */
package com.elvalio.itelmobiledialer.media;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Receives packets from a socket and pass it on
 */
public final class ReceiverThread extends Thread {
    /**
     * Public so SocialMediaSocketManager can swap sockets on a running thread without waking it.
     */
    public DatagramSocket socket = null;
    private MediaDataReceiver receiver;
    private SIPProvider provider;
    private MediaPlayerThread player;
    private volatile boolean running;

    public volatile boolean waiting;

    public ReceiverThread(SIPProvider provider, MediaPlayerThread player, MediaDataReceiver receiver, DatagramSocket socket) {
        this.socket = socket;
        this.provider = provider;
        this.player = player;
        this.receiver = receiver;
        running = true;
        waiting = true;

        Log.d("ReceiverThread", "Receiver created");
    }

    public final void stopThread() {
        Log.d("ReceiverThread", "Requested for closing..");
        running = false;
        interrupt();
        if(socket != null)
            socket.close();
    }

    public final void resumeReceiving(DatagramSocket socket) {
        Log.d("ReceiverThread", "resumeReceiving");
        this.waiting = false;
        this.socket = socket;
        // Taking the monitor is required for notify; waiting is cleared first so a thread that has
        // not yet reached wait skips it.
        synchronized(this) {
            notify();
        }
    }

    @Override
    public void run()
    {
        running = true;

        byte buffer[] = new byte[800];
        DatagramPacket rawPacket = new DatagramPacket(buffer, buffer.length);

        Log.d("ReceiverThread", "Receiver started");
        while(running) {
            // While ringback is requested, no socket is read and each pass decodes one ringback
            // frame.
            if (provider.playLocalRingback) {
                Log.d("ReceiverThread", "Play RBT");
                player.playRbt();
                continue;
            }

            if(waiting) {
                synchronized(this) {
                    try {
                        Log.d("ReceiverThread", "Going to wait");
                        // Rechecked under the lock because resumeReceiving may have cleared it
                        // after the unsynchronized check, which would otherwise leave the thread
                        // waiting with no notify to come.
                        if(waiting)
                            this.wait();
                    } catch(Exception e) {
                        e.printStackTrace();
                    } finally {
                        Log.d("ReceiverThread", "Receiver resumed");
                    }
                }
            }

            // Resets the packet length to the full 800 bytes, since each receive shrinks it to the
            // datagram size.
            rawPacket.setData(buffer);
            try {
                if(socket != null) {
                    socket.receive(rawPacket);
                    Log.d("ReceiverThread", "receiving data Length: " + rawPacket.getLength() + " to local port: " + socket.getLocalPort() + " from: " + rawPacket.getSocketAddress());
                    // onPacketReceived copies the bytes out, so the buffer can be reused on the
                    // next receive.
                    receiver.onPacketReceived(rawPacket);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Errors while running, such as the socket being closed during rotation, just loop
                // to the current socket; after stopThread they end the thread.
                if (running) {

                } else {
                    break;
                }
            }
        }
    }
}
