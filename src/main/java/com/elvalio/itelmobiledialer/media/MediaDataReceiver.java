/*
 * Turns raw UDP audio datagrams into sequenced packets for the shared MediaPlayerThread. Each
 * datagram is copied, unwrapped according to the transport options from SIPProvider.getStunInfo()
 * (trailer stripping, XOR unmasking, one-byte sequence expansion, length-prefixed bundles),
 * checked against already-seen sequences and queued in the player. Unless social bypass is
 * enabled, it owns one ReceiverThread that calls onPacketReceived. stopReceiving parks that thread
 * and pauses playback; restartReceiving rereads the options, restarts playback and resumes the
 * thread on provider.mediaSocket. The static frame and gap counters are written by the player
 * thread and guarded by the class lock.
 */
package com.elvalio.itelmobiledialer.media;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * This class receives and process the packets from receiver
 */
public final class MediaDataReceiver  {
    private volatile boolean started = false;
    private boolean byteSaverEnabled = false;
    private int duplicateOutgoing;
    /**
     * useOneByteSequence, sequenceBase and oneByteFlag drive the expansion of an 8-bit wire
     * sequence into the 16-bit value the queue compares.
     */
    private int useOneByteSequence;
    private int sequenceBase;
    private boolean oneByteFlag;
    public volatile boolean stopRequested = true;
    private MediaPlayerThread player;
    SIPProvider provider;
    private int rtpHeaderLength;
    private int useXorRtp;
    DatagramSocket socket;
    private boolean socialBypassActive;
    private ReceiverThread receiver = null;
    private int jitterBufferLength;
    /**
     * frameCounter counts frames the player decodes; accumulator sums the frames of packets that
     * preceded a sequence gap.
     */
    private static volatile int frameCounter;
    private static volatile int accumulator;


    /**
     * Options are read once here and again only in restartReceiving. The thread created below has
     * a null socket and starts parked until restartReceiving hands it provider.mediaSocket.
     */
    public MediaDataReceiver(SIPProvider provider) {
        this.provider = provider;

        byteSaverEnabled = SIPProvider.getStunInfo().byteSaver > 0;
        useXorRtp = SIPProvider.getStunInfo().useXorRTP;
        duplicateOutgoing = SIPProvider.getStunInfo().duplicateOutgoingPacket;
        useOneByteSequence = SIPProvider.getStunInfo().useOneByteSequence;
        rtpHeaderLength = SIPProvider.getStunInfo().getRtpHeaderLength();
        jitterBufferLength = SIPProvider.getStunInfo().jitterBufferLength;//jitter buffer length
        player = MediaPlayerThread.getInstance(provider);

        socialBypassActive = false;

        // With social bypass, the ReceiverThreads that call this object are created per socket by
        // SocialMediaSocketManager instead.
        if(SIPProvider.getStunInfo().enableSocialBypass != 1) {
            receiver = new ReceiverThread(this.provider, player, this, null);
            receiver.start();
        }
    }

    public static synchronized void addAccumulated(int chunks) {
        accumulator += chunks;
    }

    public static synchronized int getFrameCounter() {
        return frameCounter;
    }

    public static synchronized int getAccumulated() {
        return accumulator;
    }

    public static synchronized void resetAccumulated() {
        accumulator = 0;
    }

    public static synchronized void incrementFrameCounter() {
        frameCounter++;
    }

    public static synchronized void resetFrameCounter() {
        frameCounter = 0;
    }

    public final void stopReceiving() {
        stopRequested = true;
        // Reset so the first packet after a resume is not treated as a gap by the player.
        MediaPlayerThread.lastSequence = -1;
        player.pausePlayback();

        // With bypass enabled but not active, this object's own receiver thread is left untouched.
        if(SIPProvider.getStunInfo().enableSocialBypass == 1 && !socialBypassActive)
            return;

        if(receiver != null) {
            // The thread checks waiting only at the top of its loop, so it parks after its current
            // receive returns.
            receiver.waiting = true;
        }
    }

    public final void onPacketReceived(DatagramPacket rawPacket) {
        int packetSize = rawPacket.getLength();

        // The extra 10 bytes leave room for the one-byte sequence expansion below, which appends a
        // byte in place.
        AudioPacket packet = new AudioPacket(packetSize+10);
        System.arraycopy(rawPacket.getData(), 0, packet.getData(), 0, rawPacket.getLength());
        Log.i("MediaDataRecv","got audio "+packetSize);
        // Runs before the size check, so oversize packets still report their source address.
        if (socialBypassActive) {
            provider.checkIncomingMediaAddress(rawPacket.getSocketAddress());
        }

        if(packetSize>212)
        {
            Log.i("MediaDataRecv","got dummy "+packetSize);
            return;
        }


        int startOffset = 0;
        int dataLen = packetSize;
        int seq;

        if(byteSaverEnabled) {
            if(duplicateOutgoing!=0) {
                // strip the descending 0xFF, 0xFE, 0xFD... trailer
                if ((0xFF & packet.getData()[dataLen - 1]) == 0xff && (0xFF & packet.getData()[dataLen - 2]) == 0xfe) {
                    dataLen -= 2;
                    int k;
                    for (k = 1; (0xFF & packet.getData()[dataLen - k]) == (0xfe - k); k++)
                        ;
                    dataLen -= k - 1;
                }
            }
            if (useXorRtp!=0){
                // Byte 0 is the mask and stays unchanged; bytes 1 to dataLen-1 are unmasked with
                // it.
                for (int i = 1; i< dataLen; i++) {
                    packet.getData()[i] = (byte) (packet.getData()[i] ^ packet.getData()[0]);
                }
            } if(useOneByteSequence!=0) {
                Log.i("MediaDataRecv", "UseOneByteSequence");
                // The trailing byte is the low 8 bits and a high byte is appended. Example with
                // sequenceBase 5: 250 gives high 4 (1274); after a wrap, 3 raises base to 6 and
                // sets the flag (high 5, 1283); 30 then commits sequenceBase 6 and clears the
                // flag, so later values also get high 5.
                byte seqByte = packet.getData()[dataLen - 1];
                int base = sequenceBase;
                int seqValue = seqByte & 0xFF;
                if (seqValue <= 20) {
                    base++;
                    oneByteFlag = true;
                } else if (seqValue <= 50 && oneByteFlag) {
                    base++;
                    sequenceBase = base;
                    oneByteFlag = false;
                }
                base--;
                dataLen++;
                packet.getData()[dataLen - 1] = (byte) (base & 0xFF);

            }
            // In byte-saver mode, the sequence is the last two bytes, low byte first.
            seq = (0xff & packet.getData()[dataLen-1]) << 8 | (0xff & packet.getData()[dataLen-2]);
        } else {
            // Otherwise, RTP header bytes 2 and 3 are read in big-endian order.
            seq = (0xff & packet.getData()[2]) << 8 | (0xff & packet.getData()[3]);
        }

        if (player.isNewSequence(seq)) {
            if (SIPProvider.getStunInfo().randomOutgoingPacket) {
                byte[] data = packet.getData();
                // Bytes 0 and 2 are swapped before the bundle is parsed as length-prefixed
                // records.
                byte firstByte = data[0];
                data[0] = data[2];
                data[2] = firstByte;
                int offset =0;
                // Each record is one length byte followed by that many bytes, with its own
                // sequence in the last two (low first). Example: 5,a,b,c,d,e yields a 5-byte
                // packet with sequence e<<8|d and payload 5-header-2. Parsing stops on a length
                // below 2 or an overrun.
                while(offset<dataLen){
                    int lenght=0xFF&data[offset++];
                    Log.i("MediaDataRecv","randomoutgoingg marlo lenght "+lenght);
                    if(lenght<2 || offset+lenght>dataLen)
                        break;
                    AudioPacket innerPacket = new AudioPacket(lenght);

                    System.arraycopy(data, offset, innerPacket.getData(), 0, lenght);
                    offset+=lenght;
                    seq = (0xff & innerPacket.getData()[lenght-1]) << 8 | (0xff & innerPacket.getData()[lenght-2]);
                    innerPacket.setStartOffset(0);
                    innerPacket.setPayloadLength(lenght-rtpHeaderLength-2);
                    innerPacket.setHeaderLength(rtpHeaderLength);
                    innerPacket.setLength(lenght);
                    innerPacket.setSequence(seq);
                    try {
                        player.enqueuePacket(innerPacket);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return;
            }
            // Byte-saver payload excludes the two sequence bytes and starts at offset 0; the other
            // branches set offset 12.
            int payloadLen = dataLen - rtpHeaderLength;
            if (byteSaverEnabled) {
                payloadLen -= 2;
            } else if ((packet.getData()[rtpHeaderLength] & 0x20) > 0) {
                int paddingLen = packet.getData()[rtpHeaderLength + payloadLen - 1] & 0xff;
                payloadLen -= paddingLen;
                startOffset = 12;
            } else {
                startOffset = 12;
            }

            packet.setStartOffset(startOffset);
            packet.setPayloadLength(payloadLen);
            packet.setHeaderLength(rtpHeaderLength);
            packet.setLength(dataLen);
            packet.setSequence(seq);


            try {
                player.enqueuePacket(packet);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {

            Log.i("MediaDataRecv","got duplciate "+dataLen+" "+seq);
        }
    }

    public final void setSocket(DatagramSocket socket) {
        this.socket = socket;
    }

    public final void setSocialBypass(boolean state) {
        socialBypassActive = state;
    }

    /**
     * Rereads the options so changes made between calls take effect, clears stale queued packets,
     * then resumes or creates the receiver thread on provider.mediaSocket.
     */
    public final void restartReceiving() {
        byteSaverEnabled = SIPProvider.getStunInfo().byteSaver > 0;
        useXorRtp = SIPProvider.getStunInfo().useXorRTP;
        duplicateOutgoing=SIPProvider.getStunInfo().duplicateOutgoingPacket;
        useOneByteSequence =SIPProvider.getStunInfo().useOneByteSequence;
        rtpHeaderLength = SIPProvider.getStunInfo().getRtpHeaderLength();
        jitterBufferLength = SIPProvider.getStunInfo().jitterBufferLength;
        player.resetQueue();
        player.startPlayback();


        if(SIPProvider.getStunInfo().enableSocialBypass == 1 && !socialBypassActive)
            return;

        if(receiver != null) {
            receiver.resumeReceiving(provider.mediaSocket);
        } else {
            receiver = new ReceiverThread(provider, player, this, provider.mediaSocket);
            receiver.start();
            receiver.resumeReceiving(provider.mediaSocket);
        }
    }

    public final void shutdown() {

        if(started) {
            started = false;
            try {
                player.interrupt();
                player.join();
                Log.d("MediaDataRecv", "All Threads exited successully.");
            } catch (InterruptedException ex) {}
            player.releasePlayer();
        }



        // Same bypass condition as stopReceiving; closing the thread also closes the socket it
        // holds.
        if( (SIPProvider.getStunInfo().enableSocialBypass != 1 || socialBypassActive) &&  receiver != null) {
            receiver.stopThread();
            receiver = null;
        }
    }

    public final void enableSpeakerphone() {
        player.enableSpeakerphone();
    }

    public final void disableSpeakerphone() {
        player.disableSpeakerphone();
    }

    public final void disableBluetoothSco() {
        player.disableBluetoothSco();
    }

    public final void enableBluetoothSco() {
        player.enableBluetoothSco();
    }

    public final void restartPlayer() {
        player.restartPlayback();
    }
}
