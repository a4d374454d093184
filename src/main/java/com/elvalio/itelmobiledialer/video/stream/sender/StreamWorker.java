package com.elvalio.itelmobiledialer.video.stream.sender;

/**
 * A sender run on its own thread; stop() makes run() return.
 */
public interface StreamWorker extends Runnable {
	void stop();
}
