package com.elvalio.itelmobiledialer.video.player;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.elvalio.itelmobiledialer.video.encoding.H264ParameterSets;
import com.elvalio.itelmobiledialer.video.encoding.NalUnit;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Decodes the received frames with MediaCodec onto the rendering surface, on a thread of its own. */
public final class VideoPlayer implements Runnable {
	public static volatile boolean isPlaying = false;
	public static volatile boolean running = false;
	private final RenderingSurface renderingSurface;
	private final String mimeType;
	/**
	 * At most 30 frames wait. When the queue is full, addFrame drops the new frame instead of
	 * blocking the receiver.
	 */
	private final BlockingQueue<VideoFrame> frames = new ArrayBlockingQueue<VideoFrame>(30);
	private H264ParameterSets parameterSets;
	private MediaCodec decoder;
	private Thread thread;

	public VideoPlayer(RenderingSurface renderingSurface, String mimeType) {
		this.renderingSurface = renderingSurface;
		this.mimeType = mimeType;
	}

	public final void addFrame(VideoFrame frame) {
		if (!frames.offer(frame)) {
			Log.w("VideoPlayer", "decoder behind, frame dropped");
		}
	}

	public final void setParameterSets(H264ParameterSets parameterSets) {
		this.parameterSets = parameterSets;
	}

	public final synchronized void initialize() {
		MediaFormat format = MediaFormat.createVideoFormat(mimeType, 240, 320);
		// setParameterSets must come before initialize, or no csd buffers are set.
		if (parameterSets != null) {
			format.setByteBuffer("csd-0", withStartCode(parameterSets.getSps()));
			format.setByteBuffer("csd-1", withStartCode(parameterSets.getPps()));
		}
		try {
			decoder = MediaCodec.createDecoderByType(mimeType);
			decoder.configure(format, renderingSurface.surface, null, 0);
			decoder.start();
		} catch (IOException | RuntimeException e) {
			decoder = null;
			renderingSurface.reportCrash(String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Start code then unit bytes. flip() sets position to 0 and the limit to the bytes written.
	 */
	private static ByteBuffer withStartCode(NalUnit unit) {
		ByteBuffer buffer = ByteBuffer.allocate(4 + unit.getLength());
		buffer.put(new byte[] {0, 0, 0, 1}).put(unit.getNalUnitData());
		buffer.flip();
		return buffer;
	}

	public final synchronized void play() {
		// At most one thread per player; further calls do nothing until stopPlayback clears
		// thread.
		if (decoder != null && thread == null) {
			running = true;
			thread = new Thread(this, "VideoPlayer");
			thread.start();
		}
	}

	@Override
	public final void run() {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		try {
			while (running) {
				// The timeout lets the loop see running turn false within about 100 ms.
				VideoFrame frame = frames.poll(100, TimeUnit.MILLISECONDS);
				if (frame != null) {
					// Waits up to 10 ms for an input buffer; if none frees up, the frame is
					// dropped.
					int index = decoder.dequeueInputBuffer(10000);
					if (index >= 0) {
						decoder.getInputBuffer(index).put(frame.data);
						// 90 kHz ticks to microseconds: 9000 ticks give 100000 µs.
						decoder.queueInputBuffer(index, 0, frame.data.length, frame.timestamp * 1000 / 90,
								frame.isKeyFrame() ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
					}
				}
				// Renders every ready output buffer to the surface without waiting.
				for (int index = decoder.dequeueOutputBuffer(info, 0); index >= 0; index = decoder.dequeueOutputBuffer(info, 0)) {
					decoder.releaseOutputBuffer(index, true);
				}
			}
		} catch (InterruptedException e) {
			Log.d("VideoPlayer", "playback interrupted");
		} catch (RuntimeException e) {
			// Exceptions after stopPlayback has cleared running are not reported.
			if (running) {
				renderingSurface.reportCrash(String.valueOf(e.getMessage()));
			}
		}
	}

	/**
	 * Not synchronized. Called from the player thread itself, it skips the join so it never waits
	 * on itself.
	 */
	public final void stopPlayback() {
		running = false;
		isPlaying = false;
		Thread playing = thread;
		if (playing != null && playing != Thread.currentThread()) {
			try {
				playing.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		thread = null;
	}

	/**
	 * Call after stopPlayback, so the decoder is not stopped while run() uses it.
	 */
	public final synchronized void release() {
		if (decoder != null) {
			decoder.stop();
			decoder.release();
			decoder = null;
		}
		frames.clear();
	}
}
