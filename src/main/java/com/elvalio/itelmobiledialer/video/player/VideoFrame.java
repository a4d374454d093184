package com.elvalio.itelmobiledialer.video.player;

import com.elvalio.itelmobiledialer.video.encoding.NalUnit;

import java.io.ByteArrayOutputStream;

/**
 * One picture as received, made by process() into the decoder's input: H.264 as an Annex-B stream
 * (SPS and PPS first when given), H.263 as is, H.263+ with the two zero bytes its RTP header left out.
 */
public final class VideoFrame {
	static final int H263_PLUS = 0;
	static final int H264 = 1;
	// getFrameType() of a frame with nothing to decode
	static final int EMPTY = 4;
	private static final byte[] START_CODE = {0, 0, 0, 1};
	private final int kind;
	private byte[] payload;
	private NalUnit[] units;
	private NalUnit sps;
	private NalUnit pps;
	private boolean keyFrame;
	/**
	 * In 90 kHz ticks; VideoPlayer turns it into microseconds.
	 */
	long timestamp;
	byte[] data;

	public VideoFrame(byte[] buffer, int offset, int length, int kind) {
		this.kind = kind;
		payload = new byte[length];
		System.arraycopy(buffer, offset, payload, 0, length);
	}

	public VideoFrame(byte[] data, int kind) {
		this(data, 0, data.length, kind);
	}

	public VideoFrame(NalUnit[] units, NalUnit sps, NalUnit pps) {
		kind = H264;
		this.units = units;
		this.sps = sps;
		this.pps = pps;
	}

	public VideoFrame(NalUnit[] units) {
		this(units, null, null);
	}

	public VideoFrame(NalUnit unit, NalUnit sps, NalUnit pps) {
		this(new NalUnit[] {unit}, sps, pps);
	}

	/**
	 * data stays null until this runs, and VideoPlayer reads data, so call this before addFrame.
	 */
	public final void process() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// H.263+ gets its two leading zero bytes back before the payload.
		if (kind == H263_PLUS) {
			out.write(0);
			out.write(0);
		}
		// A raw H.264 payload gets one start code in front of the whole buffer. A frame made of
		// units gets one start code per unit.
		if (units == null) {
			if (kind == H264) {
				out.write(START_CODE, 0, 4);
			}
			out.write(payload, 0, payload.length);
		} else {
			// Parameter sets are written only when sps is set; then SPS goes first and PPS second.
			for (NalUnit unit : sps == null ? units : concat(units)) {
				out.write(START_CODE, 0, 4);
				out.write(unit.getNalUnitData(), 0, unit.getLength());
			}
		}
		data = out.toByteArray();
	}

	/**
	 * Three units become [sps, pps, u0, u1, u2].
	 */
	private NalUnit[] concat(NalUnit[] units) {
		NalUnit[] all = new NalUnit[units.length + 2];
		all[0] = sps;
		all[1] = pps;
		System.arraycopy(units, 0, all, 2, units.length);
		return all;
	}

	public final void markKeyFrame() {
		keyFrame = true;
	}

	final boolean isKeyFrame() {
		return keyFrame;
	}

	public final int getFrameType() {
		// Four bytes or fewer count as EMPTY. An H.264 payload of length 0 gives 4 bytes, and an
		// H.263+ payload of length 0 gives 2.
		return data == null || data.length <= START_CODE.length ? EMPTY : kind;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
