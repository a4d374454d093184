/*
 * Turns H.264 RTP payloads into VideoFrames for the player. Parameter set units (types 7 and 8)
 * are kept. Single units of types 1 and 5 collect in a NalUnitBuffer until the marker bit.
 * Fragmentation units (type 28) collect in a FrameFragmentBuffer until start and end pieces
 * arrive, and are then joined into one NAL unit. Built frames reach the player, and playback
 * starts, only after both parameter sets are known.
 */
package com.elvalio.itelmobiledialer.video.receiver;

import android.util.Log;

import com.elvalio.itelmobiledialer.video.encoding.FrameFragment;
import com.elvalio.itelmobiledialer.video.encoding.H264ParameterSets;
import com.elvalio.itelmobiledialer.video.encoding.NalUnit;
import com.elvalio.itelmobiledialer.video.player.VideoFrame;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

public final class H264Receiver extends RtpReceiver {

	private H264ParameterSets parameterSets = null;
	private NalUnitBuffer nalBuffer = null;
	private FrameFragmentBuffer frameBuffer = null;
	private FrameFragment fragment = null;
	private VideoFrame frame = null;
	private boolean keyFrameSeen = false;
	/**
	 * Latest SPS and PPS units, null until received; each new one replaces the last.
	 */
	private NalUnit spsUnit, ppsUnit, currentUnit = null;
	/**
	 * Number of fragmented non-key frames built without parameter sets since the last frame built
	 * with them.
	 */
	private int pFrameCount = 0;
	private int lastFrameType = -1;
	private boolean ready = false;

	public H264Receiver(VideoPlayer player) {
		this.player = player;
		nalBuffer = new NalUnitBuffer();
		frameBuffer = new FrameFragmentBuffer(400);

		spsUnit = null;
		ppsUnit = null;
		parameterSets = null;

		ready = false;
		lastFrameType = -1;
	}

	@Override
	protected final void processPacket(byte[] buffer) {

		nalBuffer.setTimestamp(timestamp);
		currentUnit = new NalUnit(buffer, 12, (length - 12));

		int nalType = currentUnit.getType();
		Log.d("H264VideoReceiver", "Received FrameType is " + nalType + "," + " seq no: " + sequenceNumber + " timestamp : " + timestamp);

		// Casting the difference to int keeps the check right across 32-bit wraparound: a stored
		// 4294967290 and a new 5 differ by 11 after the cast, so the packet is kept. Only the
		// fragment path sets this timestamp.
		if (frameBuffer.getTimestamp() != -1 && (int) (timestamp - frameBuffer.getTimestamp()) < 0) {
			Log.w("H264VideoReceiver", "Ignoring old frame. SeqNo: " + sequenceNumber + " TimeStamp : " + timestamp + " current TimeStamp: "
					+ frameBuffer.getTimestamp());
			return;
		}
		switch (nalType) {
		case 0:
			return;
		case 7: // SPS
			Log.i("H264VideoReceiver", "SPS received");
			spsUnit = currentUnit;
			return;
		case 8: // PPS
			Log.i("H264VideoReceiver", "PPS received");
			ppsUnit = currentUnit;
			return;

		// Aggregation packets are not unpacked.
		case 24:
			Log.e("H264VideoReceiver", "STAP-A 24 packet received");
			return;

		case 6:
		case 9:
		case 10:
		case 11:
		case 12:
		case 30:
		case 31:
		case 25:
		case 26:
		case 27:
		case 29:
			Log.w("H264VideoReceiver", nalType + " type packet received. ignoring..");
			return;

		case 5: // key frame
		case 1: // non-key frame

			// The key flag stays set until clear, so one type 5 unit marks the whole frame.
			if (nalType == 5)
				nalBuffer.markKeyFrame();

			// Add the unit to the NAL unit buffer.
			nalBuffer.add(currentUnit, sequenceNumber);

			// Wait for the last packet of the frame.
			if (!this.hasMarker()) {
				return;
			}

			NalUnit[] nalArray = nalBuffer.toArray();

			// Without both parameter sets, a key frame is built like a non-key frame.
			if (nalBuffer.isKeyFrame() && spsUnit != null && ppsUnit != null) {
				frame = new VideoFrame(nalBuffer.toArray(), spsUnit, ppsUnit);
				frame.markKeyFrame();
			} else { // NonKeyFrame.
				frame = new VideoFrame(nalArray);
			}
			frame.process();

			nalBuffer.clear();
			break;

		case 28: // Fragment.

			if (this.length < 14) {
				return;
			}

			// Store the end-bit and start-bit state of the FU header.
			int endBit = (buffer[13] & 0x40) >> 6 & 1;
			int startBit = (buffer[13] & 0x80) >> 7 & 1;

			// A new timestamp starts a new frame, and the pieces of an unfinished one are
			// discarded.
			if ((this.timestamp) != frameBuffer.getTimestamp()) {
				frameBuffer.reset();
			}

			if (startBit == 1) {
				// Recompose the NAL unit from the components of the FU
				// indicator and FU header.

				byte[] nalUnitByteArray = new byte[1 + this.length - 14];
				// The top three bits come from the FU indicator and the type comes from the FU
				// header. For example, indicator 0x7C with header 0x85 gives 0x60 + 0x05 = 0x65.
				nalUnitByteArray[0] = (byte) ((buffer[12] & 0xe0) + (buffer[13] & 0x1f));
				System.arraycopy(buffer, 14, nalUnitByteArray, 1, this.length - 14);

				fragment = new FrameFragment(nalUnitByteArray);
				fragment.markStart();
				Log.d("H264VideoReceiver", "received first fragment");
			} else {
				// Don't add the NAL header byte to this packet.
				fragment = new FrameFragment(buffer, 14, this.length - 14);
				if (endBit == 1) {
					fragment.markEnd();
				}
			}

			frameBuffer.addFragment(fragment, sequenceNumber);
			// This is set after adding, so the check above and the age check compare against this
			// frame.
			frameBuffer.setTimestamp(timestamp);

			if (frameBuffer.isComplete()) {
				Log.i("H264VideoReceiver", "received all fragments");
				// Reconstruct the whole original NALU.
				NalUnit frameUnit = new NalUnit(frameBuffer.assemble());

				Log.d("FrameType", "FrameType is fragmented " + frameUnit.getType() + ".");

				if (frameUnit.getType() == 5 && spsUnit != null && ppsUnit != null) {
					frame = new VideoFrame(frameUnit, spsUnit, ppsUnit);
					frame.markKeyFrame();
					pFrameCount = 0;
				} else if (pFrameCount > 15 && spsUnit != null && ppsUnit != null) {
					frame = new VideoFrame(frameUnit, spsUnit, ppsUnit);
					pFrameCount = 0;
				} else {
					frame = new VideoFrame(frameUnit.getNalUnitData(), 1);

					pFrameCount++;
				}

				frame.process();

				// Clear the fragments.
				frameBuffer.reset();
			} else {
				return;
			}
			break;
		}

		if (frame != null && frame.getFrameType() != 4) {
			frame.setTimestamp(this.timestamp);
			// The player gets the parameter sets before startPlayback initializes it.
			if (spsUnit != null && ppsUnit != null) {
				player.addFrame(frame);
			}
			if (!VideoPlayer.isPlaying && spsUnit != null && ppsUnit != null) {
				parameterSets = new H264ParameterSets(spsUnit, ppsUnit);

				player.setParameterSets(parameterSets);
				startPlayback();
				Log.d("H264VideoReceiver", "isPlaying is " + VideoPlayer.isPlaying + ". Starting Video Player");
			}
		}
	}
}
