/*
 * Spreads outgoing media across a rotating set of UDP sockets on random local ports. Each slot is
 * paired with a ReceiverThread that delivers to provider.audioSession. sendPacket sends on the
 * current slot and, every socialPacketSendingLimit packets, moves to the next slot, binds a fresh
 * socket there, hands it to that slot's receiver and closes the old one. With social bypass on, it
 * also cycles the destination through SIPProvider.mediaAddresses.
 */
package com.elvalio.itelmobiledialer.media;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public final class SocialMediaSocketManager {
    private SIPProvider provider = null;
    private int socketCount;
    private DatagramSocket currentSocket;
    private DatagramSocket[] sockets = null;
    private ReceiverThread[] receivers = null;
    private boolean[] inUse = null;
    private int socketIndex;
    private int packetsSent;
    private MediaPlayerThread player;
    private int addressIndex = 0;
    private List addresses = new ArrayList();

    public SocialMediaSocketManager(SIPProvider provider) {
        this.provider = provider;
        socketCount = SIPProvider.getStunInfo().socialMediaSocketCount;

        if(socketCount < 2)     socketCount = 2;
        if(socketCount > 25)    socketCount = 25;

        sockets = new DatagramSocket[socketCount];
        receivers = new ReceiverThread[socketCount];
        inUse = new boolean[socketCount];

        player = MediaPlayerThread.getInstance(this.provider);

        for(int i=0; i < socketCount; i++) {
            inUse[i] = false;
            // The sockets array is still all null here, so every receiver starts parked without a
            // socket until a rotation resumes it.
            receivers[i] = new ReceiverThread(this.provider, player, this.provider.audioSession, sockets[socketIndex]);
            receivers[i].start();
        }
        socketIndex = 0;
        packetsSent = 0;

    }

    /**
     * Example: a draw of 0.99 gives 53500, then %50000 gives 3500, then +4000 gives 7500, so ports
     * land in 4000 to 49999. Each bind that fails is logged and another port is drawn.
     */
    private static DatagramSocket createRandomSocket() {
        DatagramSocket socket = null;
        int port = 0;
        while(socket == null) {
            port = ((int)(Math.random()*50000) + 4000) & 0xffff;
            port = port%50000;
            if(port<4000)
                port += 4000;
            try{
                Log.d("SocialMediaSocket", "Trying to create new Socket at: " + port);
                socket = new DatagramSocket(port);
            }catch(SocketException ex){
                Log.w("SocialMediaSocket", "Could not create new Socket at: " + port + " for : " + ex.getMessage());
            }
        }

        return socket;
    }

    /**
     * stopThread also closes each receiver's socket.
     */
    public final void stopAll() {
        for(int i=0; i < socketCount; i++) {
            if(receivers[i] != null) {
                receivers[i].stopThread();
                receivers[i] = null;
            }
        }
    }

    public final void sendPacket(DatagramPacket packet) {
        try {
            if( SIPProvider.getStunInfo().enableSocialBypass == 1 && !SIPProvider.mediaAddresses.isEmpty()) {
                // Destination is overwritten with the address at addressIndex, which advances once
                // per rotation.
                packet.setSocketAddress((SocketAddress)SIPProvider.mediaAddresses.get(addressIndex));
                Log.i("SocialMediaSocket","sending to address "+SIPProvider.mediaAddresses.get(addressIndex)+" socialPacketSendingLimit "+SIPProvider.getStunInfo().socialPacketSendingLimit);
            }

            // While the slot's socket is still null the send throws and packetsSent stays 0, so
            // the rotation below runs at once and fills the next slot.
            sockets[socketIndex].send(packet);
            Log.d("SocialMediaSocket", "sending data Length: " + packet.getLength() + " from port: " + sockets[socketIndex].getLocalPort() + " to: " + packet.getSocketAddress());
            packetsSent++;
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Example with limit 50: packets 1 to 49 use the current socket, and the 50th send
        // triggers the switch to the next slot.
        if((packetsSent % SIPProvider.getStunInfo().socialPacketSendingLimit) == 0) {

            if( SIPProvider.getStunInfo().enableSocialBypass == 1 && !SIPProvider.mediaAddresses.isEmpty()) {
                addressIndex = (addressIndex+1) % SIPProvider.mediaAddresses.size();
            }

            packetsSent = 0;
            socketIndex = (socketIndex+1) % socketCount;

            currentSocket = createRandomSocket();

            {
                inUse[socketIndex] = true;
                Log.d("SocialMediaSocket","marlo sucks"+inUse[socketIndex]);
                if(inUse[socketIndex]) {
                    try {
                        // A parked receiver is woken on the new socket; a running one picks it up
                        // on its next receive.
                        if(receivers[socketIndex].waiting)
                            receivers[socketIndex].resumeReceiving(currentSocket);
                        else
                            receivers[socketIndex].socket = currentSocket;

                        // Closing the old socket ends any receive blocked on it, and the
                        // still-running receiver loops to the new one.
                        sockets[socketIndex].close();
                        sockets[socketIndex] = null;

                    } catch(Exception e) {
                            e.printStackTrace();
                    }
                    inUse[socketIndex] = false;
                }
                // Stored after the swap so the next sendPacket uses the fresh socket.
                sockets[socketIndex] = currentSocket;
            }
        }
    }
}
