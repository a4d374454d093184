package com.elvalio.itelmobiledialer.video.receiver;

import com.elvalio.itelmobiledialer.video.encoding.FrameFragment;
import com.elvalio.itelmobiledialer.video.player.VideoFrame;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/**
 * Same flow as H263PlusReceiver but with a 16-byte header: 12 RTP bytes plus 4 more.
 */
public final class H263Receiver extends RtpReceiver {

	private VideoFrame currentFrame = null;
	private FrameFragment fragment = null;
	private int bufferSize = 400;
	private FrameFragmentBuffer fragmentBuffer = null;

	public H263Receiver(VideoPlayer player) {
		this.player = player;
		fragmentBuffer = new FrameFragmentBuffer(bufferSize);
	}

	@Override
	protected final void processPacket(byte[] buffer) {

		fragmentBuffer.setTimestamp(timestamp);
		// 16 byte H263 header
		if (length < 16)
			return;
		if (((buffer[12] & 0x04) >> 2) == 1) { // If this frame is an independent
												// one or not;
			if (this.hasMarker()) {
				// In case there is no need for assembling the whole frame.
				currentFrame = new VideoFrame(buffer, 16, length - 16, 2);
				currentFrame.process();
			} else {
				// first part of a independent frame (i-frame).
				fragment = new FrameFragment(buffer, 16, length - 16);
				fragment.markStart();
				fragmentBuffer.addFragment(fragment, sequenceNumber);
				// Fragments wait in the buffer, and we return before the player is touched.
				return;
			}
		} else {
			// other part of a dependent frame (p-frame).

			fragment = new FrameFragment(buffer, 16, length - 16);

			if (!this.hasMarker()) {
				fragmentBuffer.addFragment(fragment, sequenceNumber);
				return;
			} else {
				fragment.markEnd();
				fragmentBuffer.addFragment(fragment, sequenceNumber);
				// Joins all buffered fragments in sequence order, including the one marked start.
				currentFrame = new VideoFrame(fragmentBuffer.assemble(), 2);
				currentFrame.process();
				fragmentBuffer.reset();
			}
		}

		// Every path reaching here has just built a frame from this packet.
		if (currentFrame != null)
			player.addFrame(currentFrame);

		if (!VideoPlayer.isPlaying) {
			startPlayback();
		}
	}
}
