/*
 * Holds the NAL units of one frame ordered by 16-bit RTP sequence number, plus a flag set when any
 * unit was a key frame. add fills it, toArray copies out the current units, and clear empties it
 * for the next frame.
 */
package com.elvalio.itelmobiledialer.video.receiver;

import com.elvalio.itelmobiledialer.video.encoding.NalUnit;

public final class NalUnitBuffer {

	// The nal units ordered by the number they were added with (lowest
	// first, highest last).
	private NalUnit[] units;
	private int[] sequences;

	private int capacity = -1;
	private boolean keyFrame = false;
	private int count = 0;
	private long timestamp = -1;

	public NalUnitBuffer() {
		this.capacity = 400;
		units = new NalUnit[this.capacity];
		sequences = new int[this.capacity];
	}

	public final void markKeyFrame() {
		this.keyFrame = true;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final void add(NalUnit unit, int sequence) {
		// Beyond 400 units, further units are dropped silently.
		if (count >= capacity) {
			return;
		}
		this.units[count] = unit;
		this.sequences[count] = sequence;
		count++;

		// Insertion sort, in case RTP packets arrive out of order.
		for (int i = count - 1; i > 0 && (short) (sequences[i] - sequences[i - 1]) < 0; i--) {
			// Uses the same wraparound-aware order as the fragment buffer: (short)(3 - 65534) is
			// 5, so 3 stays after 65534.
			NalUnit tempUnit = units[i - 1];
			units[i - 1] = units[i];
			units[i] = tempUnit;

			sequences[i - 1] = sequences[i - 1] ^ sequences[i];
			sequences[i] = sequences[i - 1] ^ sequences[i];
			sequences[i - 1] = sequences[i - 1] ^ sequences[i];
		}
	}

	public final boolean isKeyFrame() {
		return keyFrame;
	}

	public final NalUnit[] toArray() {
		NalUnit[] nalUnits = new NalUnit[count];
		// Copies exactly count units into a new array, so a later clear and add do not change the
		// returned array.
		System.arraycopy(units, 0, nalUnits, 0, count);
		return nalUnits;
	}

	public final void clear() {
		this.count = 0;
		this.keyFrame = false;
	}
}
