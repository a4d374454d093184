/*
 * Plays received call audio and the local ringback tone through one AudioTrack on the voice-call
 * stream at 8000 Hz, mono, 16-bit. It is a process-wide singleton thread started by its own
 * constructor. Receivers feed it through isNewSequence and enqueuePacket on a PriorityPacketQueue,
 * and run() dequeues packets, fills short sequence gaps with earlier data, and decodes 10-byte and
 * 2-byte frames via AudioInterface. Each decoded frame writes an 80-sample block to the track.
 * startPlayback saves the AudioManager mode, and pausePlayback and releasePlayer restore it.
 */
package com.elvalio.itelmobiledialer.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.IOException;
import java.io.InputStream;

public final class MediaPlayerThread extends Thread {
    private static MediaPlayerThread instance = null;
    private final int channelCount = 1;
    private AudioManager audioManager;
    private SIPProvider provider;
    private AudioInterface audioInterface;
    private PriorityPacketQueue packetQueue;
    private AudioTrack audioTrack;
    private float maxVolume = AudioTrack.getMaxVolume();
    private volatile boolean running = false;
    private int outgoingFramesPerPacket;
    private int rbtOffset = 0;
    private int rbtLength = 0;
    private int decodeOffset = 0;
    private int decodedChunks;
    /**
     * 80 samples is 10 ms at 8000 Hz, the size of every block written to the track.
     */
    private short[] pcmBuffer = new short[1 * 80];
    private int jitterBufferLength;
    private long lastPlayTime = 0;
    private long dequeueStartTime = 0;
    private int savedAudioMode;
    /**
     * -1 means no previous packet, so no gap check is made; reset by pausePlayback and
     * MediaDataReceiver.stopReceiving.
     */
    public volatile static int lastSequence = -1;
    private int consecutiveMissing = 0;
    public static int clipCount;
    byte[] ringbackBuffer;
    /**
     * Holds the whole data array passed to the last decodeFrame call, not only the frame; gap
     * filling copies it.
     */
    byte[] lastPacketData;
    boolean useGain;
    private MediaPlayerThread(SIPProvider provider) {
        super("Media data Player");

        this.provider = provider;
        audioManager = (AudioManager) this.provider.getContext().getSystemService(Context.AUDIO_SERVICE);
        outgoingFramesPerPacket = SIPProvider.getStunInfo().OUTGOING_FRAME_PER_PACKET;
        audioInterface = AudioInterface.getInstance();

        // Buffer is twice the platform minimum for this format.
        audioTrack = new AudioTrack(
                AudioManager.STREAM_VOICE_CALL,
                8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                2 * AudioTrack.getMinBufferSize(
                        8000,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT),
                AudioTrack.MODE_STREAM
        );
        audioTrack.setStereoVolume(maxVolume, maxVolume);

        jitterBufferLength =SIPProvider.getStunInfo().jitterBufferLength;
        jitterBufferLength=3;
        packetQueue = new PriorityPacketQueue(100, 800, jitterBufferLength);
        // When true, decodeFrame halves every sample instead of applying orgVoiceGain.
        useGain=isDeviceExcluded();
        start();
    }

    /**
     * The provider is used only on the first call; later calls return the existing thread
     * regardless of the argument.
     */
    public static synchronized MediaPlayerThread getInstance(SIPProvider provider) {
        if (instance == null) {
            instance = new MediaPlayerThread(provider);
        }
        return instance;
    }

    /**
     * Does nothing while the ringtone plays or after releasePlayer has nulled the track, so frames
     * dequeued then are dropped.
     */
    private synchronized void decodeFrame(byte[] data, int offset ,int frameLength) {
        lastPacketData = data;
        if (!CallRingtoneController.ringing && audioTrack != null) {
            MediaDataReceiver.incrementFrameCounter();
            audioInterface.decode(data, offset, frameLength, pcmBuffer, decodeOffset);
            decodeOffset++;

            if (useGain){
                applyGain(pcmBuffer,.5);
            }else if (SIPProvider.getStunInfo().orgVoiceGain >1){
                applyGain(pcmBuffer, SIPProvider.getStunInfo().orgVoiceGain);
            }

            // A block is written only while the track is playing; the first frame after a stop
            // starts the track below, but its own audio is not written.
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.write(pcmBuffer, 0, 1 * 80);
            }
            if (provider.playbackPaused) {
                audioTrack.pause();
            } else {
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.play();
                }
            }
            decodeOffset = 0;
        }
    }
    /**
     * Clamps instead of wrapping. Example with gain 2: the limits are 16383.5 and -16384, so 20000
     * becomes 32767 (counted in clipCount) and 1000 becomes 2000. With gain 0.5 the limits exceed
     * the short range, so samples are only halved.
     */
    public static void applyGain(short[] pcm, double gain) {
        Log.i("gain","player gain "+gain);
        double MAX = Short.MAX_VALUE;
        double MIN = Short.MIN_VALUE;
        double upperThreshold = MAX / gain;
        double lowerThreshold = MIN / gain;

        for (int n = 0; n < 1 * 80; n++) {
            short value = pcm[n];
            if (value > upperThreshold) {
                clipCount++;
                pcm[n] = (short) MAX;
            } else if (value < lowerThreshold) {
                clipCount++;
                pcm[n] = (short) MIN;
            } else {
                pcm[n] *= gain;
            }
        }
    }
    /**
     * Returns true for one manufacturer or any model in the fixed list, compared
     * case-insensitively.
     */
    public static boolean isDeviceExcluded()
    {
        boolean deviceExcluded=true;
        String[] excluded={"PHS-601","Lenovo A319","PGN-506","Condor C7","PGN506","PGN409"};
        Log.d("Device Model", "Device Model: " + Build.MODEL);
        if(Build.MANUFACTURER.equalsIgnoreCase("Condor"))
            return deviceExcluded;
        for(int i=0;i<excluded.length;i++) {
            if (Build.MODEL.equalsIgnoreCase(excluded[i]))
                return deviceExcluded;
        }
        deviceExcluded=false;
        return deviceExcluded;

    }
    /**
     * Sizes the buffer from available() and sets rbtLength to match; returns null on IOException,
     * which makes playRbt a no-op.
     */
    private byte[] loadRbtData() {
        byte[] buffer = null;

        InputStream audioStream = null;
        try {
            audioStream = provider.getContext().getAssets().open("rbt.g729");

            rbtLength = audioStream.available();

            buffer = new byte[rbtLength];
            audioStream.read(buffer);

        } catch (IOException ex) {
            ex.printStackTrace();
            buffer = null;
        }


        return buffer;
    }

    /**
     * Plays one 10-byte frame per call and wraps. Example with rbtLength 100: offsets 0, 10 ...
     * 90, then back to 0 because 90 is not below 90.
     */
    public final synchronized void playRbt() {
        if (ringbackBuffer != null && audioTrack != null) {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioInterface.decode(ringbackBuffer, rbtOffset, 1 * 10, pcmBuffer, decodeOffset);
                audioTrack.write(pcmBuffer, 0, 1 * 80);
                rbtOffset += (rbtOffset < (rbtLength - 10)) ? 10 : -rbtOffset;
                decodeOffset = 0;
            }
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.play();
            }
        }

    }

    public final void enqueuePacket(AudioPacket packet) {
        packetQueue.enqueue(packet);
    }

    public final boolean isNewSequence(int sequence) {
        return packetQueue.isUniqueSequence(sequence);
    }

    /**
     * Recreates the track if releasePlayer or a failed init left it unusable. The ringback data is
     * reloaded and the current mode saved on every start, so pause and release restore the mode
     * from the latest start.
     */
    public final void startPlayback() {
        decodeOffset = 0;
        if (audioTrack == null || audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            audioTrack = new AudioTrack(
                AudioManager.STREAM_VOICE_CALL,
                8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                2 * AudioTrack.getMinBufferSize(
                        8000,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT),
                AudioTrack.MODE_STREAM);
        }
        if (audioTrack != null) {
            audioTrack.flush();
            audioTrack.play();

            ringbackBuffer = loadRbtData();

            savedAudioMode = audioManager.getMode();
            Log.i("MobileDialer", "marlo testing here first " + savedAudioMode);

            // Leaves the mode alone while ringing so MODE_RINGTONE set by CallRingtoneController
            // is kept.
            if (!CallRingtoneController.ringing && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        }
    }

    /**
     * Clears lastSequence and the queue so packets from before the pause neither play nor trigger
     * gap filling later.
     */
    public final void pausePlayback() {

        if (audioTrack != null) {
            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.pause();
                lastSequence = -1;
                audioManager.setMode(savedAudioMode);
            }
        }
        packetQueue.reset();
    }

    public final void restartPlayback() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.flush();
            audioTrack.play();
        }
        packetQueue.reset();
    }

    /**
     * Clearing running ends run() after its current iteration; a null track makes decodeFrame and
     * playRbt no-ops until startPlayback creates a new one.
     */
    public final synchronized void releasePlayer() {
        running = false;

        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
            audioManager.setMode(savedAudioMode);
            Log.i("MobileDialer", "marlo testing here " + savedAudioMode);
        }
    }

    public final void enableBluetoothSco() {
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
    }

    public final void disableBluetoothSco() {
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
    }

    public final void enableSpeakerphone() {
        audioManager.setSpeakerphoneOn(true);

    }

    public final void disableSpeakerphone() {
        audioManager.setSpeakerphoneOn(false);
    }

    public final void resetQueue() {
        packetQueue.reset();
    }

    @Override
    public final void run() {
        running = true;
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        while (running) {

            dequeueStartTime = System.currentTimeMillis();

            AudioPacket packet = null;
            try {
                packet = packetQueue.dequeue();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A null packet comes from an empty dequeue or a caught exception; the loop simply
            // retries.
            if (packet == null) {
                Log.w("PlayerThread", "No data to play. continuing..");
                continue;
            }

            int seq = packet.getSequence();
            int headerLength = packet.getHeaderLength();
            int dataStart = packet.getStartOffset();
            int dataEnd = packet.getPayloadLength();
            Log.d("PlayerThread", "popping sequence to play : " + seq);

            // Example: last 10, then 12 arrives. The thread puts 12 back and plays a substitute 11
            // built from copies of lastPacketData, using 12's header length and payload bounds.
            // With 15 instead, substitutes 11 and 12 play, then 15 plays directly and lastSequence
            // jumps to it. consecutiveMissing resets on the next in-order packet.
            if (lastSequence != -1 && seq != lastSequence + 1) {

                // Fill the gap by repeating the last played frame data
                MediaDataReceiver.addAccumulated(decodedChunks);
                Log.w("PlayerThread", "Missing packet assumed: " + (lastSequence + 1));
                if(consecutiveMissing<2) {
                    try {
                        packetQueue.enqueue(packet);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    isNewSequence(lastSequence + 1);
                    int framesInPacket = (dataEnd - dataStart) / 10;
                    int allocSize = dataStart + lastPacketData.length * framesInPacket;
                    if (allocSize < 0) {
                        continue;
                    }
                    packet = new AudioPacket(allocSize);
                    packet.setSequence(lastSequence + 1);
                    int start = dataStart;
                    for (int i = 0; i < framesInPacket; i++) {
                        System.arraycopy(lastPacketData, 0, packet.getData(), start, lastPacketData.length);
                        start += lastPacketData.length;
                    }
                }

                consecutiveMissing++;

            } else {
                consecutiveMissing = 0;
            }

            //Play original data.
            decodedChunks = 0;
            SIPProvider.rcvRtpLen += (dataEnd - dataStart);
            // Example with payload bounds 0 to 24: 10-byte frames at 0 and 10, then 2-byte frames
            // at 20 and 22, giving decodedChunks 4.
            while (dataStart + 9 < dataEnd) {
                decodeFrame(packet.getData(), headerLength + dataStart,10);
                dataStart += 10;
                decodedChunks++;
            }
            while (dataStart + 1 < dataEnd) {
                decodeFrame(packet.getData(), headerLength+dataStart,2);
                dataStart += 2;
                decodedChunks++;

            }
            // Taken from the packet actually played, so after a gap fill it is the substitute's
            // number.
            lastSequence = packet.getSequence();
            lastPlayTime = System.currentTimeMillis();
            Log.v("PlayerThread", "Playing time: " + (lastPlayTime - dequeueStartTime));
        }
        
        
    }

}
