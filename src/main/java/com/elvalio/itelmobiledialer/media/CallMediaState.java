package com.elvalio.itelmobiledialer.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Random;

/**
 * Microphone side of a call: 8 kHz capture, 10-byte frames from AudioInterface sent as RTP
 * (payload type 18) from the call's media socket to the address of the SDP; DTMF as RFC 4733 events
 */
public final class CallMediaState implements Runnable {
    // 0 = microphone on, 1 = muted by the call screen
    public static int mediaState = 0;
    /**
     * A key's index here is its DTMF event code: '*' is 10 and '#' is 11. Any other character
     * gives -1, and then no event is sent.
     */
    private static final String DTMF_KEYS = "0123456789*#";
    private final SIPProvider provider;
    private final AudioInterface codec = AudioInterface.getInstance();
    private final Random random = new Random();
    private AudioRecord recorder;
    private Thread sender;
    private volatile boolean running = false;
    private volatile boolean connected = false;
    private volatile InetSocketAddress remoteAddress;
    private volatile int dtmfEvent = -1;
    private int sequence;
    private int timestamp;
    private int ssrc;

    public CallMediaState(SIPProvider provider) {
        this.provider = provider;
    }

    public final synchronized void start() {
        if (running) {
            return;
        }
        // At least 1600 bytes, which is 800 samples or 100 ms at 8 kHz 16-bit mono, unless the
        // platform minimum is larger.
        int bufferSize = Math.max(1600, AudioRecord.getMinBufferSize(8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        remoteAddress = provider.remoteAudioAddress;
        // Until onCallConnected is called, silence is sent in place of microphone audio.
        connected = false;
        // Sequence, timestamp and SSRC start at random values. The sequence stays within 16 bits.
        sequence = random.nextInt(0x10000);
        timestamp = random.nextInt();
        ssrc = random.nextInt();
        running = true;
        sender = new Thread(this, "RTP sender");
        sender.start();
    }

    /**
     * The join waits for the sender to finish its current packet and stop recording. The recorder
     * stays allocated until release.
     */
    public final void stop() {
        running = false;
        if (sender != null) {
            try {
                sender.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sender = null;
        }
    }

    /**
     * Call after stop, once the sender thread no longer reads the recorder.
     */
    public final synchronized void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * The sender reads remoteAddress for every packet, so the next packet goes to the new address.
     */
    public final void onRemoteAddressChanged() {
        remoteAddress = provider.remoteAudioAddress;
    }

    public final void onCallConnected() {
        connected = true;
    }

    /**
     * The event replaces audio on the next packets. A new digit before the sixth packet replaces
     * the event code.
     */
    public final void sendDtmf(char digit) {
        dtmfEvent = DTMF_KEYS.indexOf(digit);
    }

    /**
     * Fills the 12-byte RTP header: 0x80 is version 2 with no padding, extension or CSRC. The
     * marker bit sits above the payload type, then come the sequence, timestamp and SSRC in
     * big-endian order.
     */
    private void writeHeader(byte[] packet, int payloadType, boolean marker, int time) {
        packet[0] = (byte) 0x80;
        packet[1] = (byte) (payloadType | (marker ? 0x80 : 0));
        packet[2] = (byte) (sequence >> 8);
        packet[3] = (byte) sequence;
        for (int i = 0; i < 4; i++) {
            // For example, time 0x01020304 gives the bytes 01 02 03 04.
            packet[4 + i] = (byte) (time >> (24 - 8 * i));
            packet[8 + i] = (byte) (ssrc >> (24 - 8 * i));
        }
    }

    @Override
    public final void run() {
        AudioRecord recorder = this.recorder;
        // Each frame is 80 samples (10 ms at 8 kHz) coded to 10 bytes. For example, 2 frames give
        // 160 samples and a 32-byte packet.
        int frames = SIPProvider.getStunInfo().OUTGOING_FRAME_PER_PACKET;
        short[] pcm = new short[80 * frames];
        byte[] packet = new byte[12 + 10 * frames];
        int dtmfPackets = 0;
        int dtmfTimestamp = 0;
        try {
            recorder.startRecording();
            while (running) {
                // Blocks until a whole packet's audio is read. A negative count ends the thread.
                for (int read = 0; read < pcm.length; ) {
                    int count = recorder.read(pcm, read, pcm.length - read);
                    if (count < 0) {
                        return;
                    }
                    read += count;
                }
                int length;
                if (dtmfEvent >= 0) {
                    // All packets of one event share the timestamp of its first packet.
                    if (dtmfPackets == 0) {
                        dtmfTimestamp = timestamp;
                    }
                    dtmfPackets++;
                    // Duration grows by one packet's samples, up to three packets. With 160
                    // samples that is 160, 320, 480, then 480.
                    int duration = Math.min(dtmfPackets, 3) * pcm.length;
                    writeHeader(packet, provider.dtmfPayloadType, dtmfPackets == 1, dtmfTimestamp);
                    packet[12] = (byte) dtmfEvent;
                    // Packets 4 to 6 set the end bit, so the end is sent three times. The low bits
                    // carry volume 10.
                    packet[13] = (byte) ((dtmfPackets > 3 ? 0x80 : 0) | 10);
                    packet[14] = (byte) (duration >> 8);
                    packet[15] = (byte) duration;
                    length = 16;
                    // After six packets the event ends and audio resumes.
                    if (dtmfPackets == 6) {
                        dtmfEvent = -1;
                        dtmfPackets = 0;
                    }
                } else {
                    // Muted or not yet connected: silence is sent, and sequence and timestamp keep
                    // running.
                    if (mediaState != 0 || !connected) {
                        Arrays.fill(pcm, (short) 0);
                    }
                    writeHeader(packet, 18, false, timestamp);
                    for (int i = 0; i < frames; i++) {
                        codec.encode(pcm, 80 * i, packet, 12 + 10 * i);
                    }
                    length = packet.length;
                    // Counts audio payload bytes only, not headers or DTMF.
                    SIPProvider.sendRtpLen += 10 * frames;
                }
                provider.mediaSocket.send(new DatagramPacket(packet, length, remoteAddress));
                // Every packet advances the sequence. The timestamp advances by the samples
                // captured, even during DTMF.
                sequence = (sequence + 1) & 0xFFFF;
                timestamp += pcm.length;
            }
        } catch (Exception e) {
            // Any send or record error ends the thread. The recorder is kept for release.
            Log.w("CallMediaState", "RTP sending stopped: " + e);
        } finally {
            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
            }
        }
    }
}
