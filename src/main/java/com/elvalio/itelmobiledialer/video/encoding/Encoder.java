/*
 * Holds the state shared by video encoders: frame size, a bounded queue of encoded units, and a
 * stream worker that drains that queue on its own thread. The constructor reads a saved bitrate
 * level index from the "MobileDialer" preferences and turns it into a bitrate and frame rate.
 * Subclasses supply encodeFrame and close, fill the queue, and must set streamWorker before
 * startStreaming or stopStreaming can do anything.
 */
package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.util.BitrateLevels;
import com.elvalio.itelmobiledialer.video.stream.sender.StreamWorker;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * The abstract class for video encoder
 *
 */
public abstract class Encoder
{

    /**
     * the pointer for nal unit queue
     */
    BlockingQueue queue;

    StreamWorker streamWorker;

    long timestamp;

    byte[] frameBuffer;
    byte[] spareBuffer;
    boolean initialized;

    int width;
    int height;

    int bitrate;
    int frameRate;

    String bitrateLevel;

    Context context;

    SharedPreferences prefs;

    public boolean running;


    int pendingIndex = -1;

    /**
     * Constructor
     * @param width Width of the frame
     * @param height Height of the frame
     * @param context Application context
     */
    public Encoder(int width, int height, Context context)
    {
        // Capacity is 100 entries, and a put on a full queue blocks the producer.
        queue = new ArrayBlockingQueue(100);
        streamWorker = null;
        timestamp = 0;
        frameBuffer = null;
        spareBuffer = null;
        initialized = false;
        bitrate = 128000;
        frameRate = 15;
        // This is only a default, because the preference read below replaces it.
        bitrateLevel = com.elvalio.itelmobiledialer.util.BitrateLevels.LEVELS[2];
        this.context = null;
        prefs = null;
        running = false;

        this.height = height;
        this.width = width;
        this.context = context;

        // context must be non-null here, or this call throws NullPointerException.
        prefs = this.context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

        // When nothing is stored the index is 2. A stored index outside the bounds of LEVELS
        // throws ArrayIndexOutOfBoundsException on the next line.
        int index = prefs.getInt("video_bitrate", 2);
        bitrateLevel = BitrateLevels.LEVELS[index];

        // Level 0 gives 320000 bps at 20 fps, level 1 gives 160000 at 15, and level 3 gives 80000
        // at 10. Any other level, including the default 2, gives 128000 at 15.
        if (bitrateLevel.equalsIgnoreCase(BitrateLevels.LEVELS[0]))
        {
            this.bitrate = 320000;
            this.frameRate = 20;
        }
        else if (bitrateLevel.equalsIgnoreCase(BitrateLevels.LEVELS[1]))
        {
            this.bitrate = 160000;
            this.frameRate = 15;
        }
        else if (bitrateLevel.equalsIgnoreCase(BitrateLevels.LEVELS[3]))
        {
            this.bitrate = 80000;
            this.frameRate = 10;
        }
        else {
            this.bitrate = 128000;
            this.frameRate = 15;
        }
    }

    /**
     * set the current timestamp
     * @param timestampUs timestamp
     */
    public final void setTimestamp(long timestampUs)
    {
        timestamp = timestampUs;
    }

    /**
     * Encode a frame
     * @param frame byte array
     */
    public abstract void encodeFrame(byte[] frame);

    /**
     * Start streaming
     * @return true if successful
     */
    public final boolean startStreaming()
    {
        // This returns false until a subclass assigns streamWorker.
        if (streamWorker == null) return false;

        // Each call starts a new thread that runs the same worker object.
        new Thread(streamWorker).start();

        return true;
    }

    /**
     * Stop streaming
     * @return true if successful
     */
    public final boolean stopStreaming()
    {
        if (streamWorker == null) return false;

        streamWorker.stop();

        return true;

    }

    /**
     * Close the encoder
     */
    public abstract void close();

    /**
     * Exception for unsupported color format
     *
     */
    public class ColorFormatNotSupportedException extends Exception
    {

        /**
         * Constructor
         */
        public ColorFormatNotSupportedException()
        {
        }

        /**
         * The message is fixed and does not depend on which format failed.
         */
        @Override
        public String getMessage()
        {
            return "Color Format Not supported";
        }
    }
}
