/*
 * Collects the pieces of one frame, keeps them ordered by 16-bit sequence number, and joins their
 * bytes once a start-marked piece and an end-marked piece are both present. Callers add pieces,
 * poll isComplete, then call assemble, which also resets the buffer. The timestamp survives reset,
 * so callers can compare new packets against it.
 */
package com.elvalio.itelmobiledialer.video.receiver;

import android.util.Log;

import com.elvalio.itelmobiledialer.video.encoding.FrameFragment;

public final class FrameFragmentBuffer {

	// The FrameFragments in the order of their sequence numbers.
	private FrameFragment[] fragments;
	/**
	 * Parallel to fragments: sequences[i] is the number that fragments[i] was added with.
	 */
	private int[] sequences;

	private int capacity = -1;
	private boolean hasStart = false;
	private boolean hasEnd = false;
	/**
	 * Running sum of the added fragment sizes, used to size the array that assemble builds.
	 */
	private int totalLength = 0;
	private int fragmentCount = 0;
	private long timestamp = -1;

	public FrameFragmentBuffer(int capacity) {
		this.capacity = capacity;
		fragments = new FrameFragment[this.capacity];
		sequences = new int[this.capacity];
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final void addFragment(FrameFragment fragment, int sequence) {
		// When the buffer is full, the fragment is dropped and nothing else changes.
		if (fragmentCount >= capacity) {
			Log.w("FrameFragmentBuffer", "buffer full, dropping fragment " + sequence);
			return;
		}
		totalLength += fragment.size();
		fragments[fragmentCount] = fragment;
		sequences[fragmentCount] = sequence;
		fragmentCount++;

		if (fragment.isStart())
			hasStart = true;
		else if (fragment.isEnd())
			hasEnd = true;
		// Insertion sort by sequence number.
		for (int i = fragmentCount - 1; i > 0 && (short) (sequences[i] - sequences[i - 1]) < 0; i--) {
			// The short cast compares numbers modulo 65536. Sequence 5 arriving after 7 gives -2
			// and moves back one place, while 0 after 65535 gives 1 and stays last.
			FrameFragment tempFragment = fragments[i - 1];
			fragments[i - 1] = fragments[i];
			fragments[i] = tempFragment;

			sequences[i - 1] = sequences[i - 1] ^ sequences[i];
			sequences[i] = sequences[i - 1] ^ sequences[i];
			sequences[i - 1] = sequences[i - 1] ^ sequences[i];
		}
	}

	public final boolean isComplete() {
		return hasStart && hasEnd;
	}

	public final byte[] assemble() {
		byte[] frame = new byte[totalLength];
		int frameIndex = 0;
		for (int i = 0; i < fragmentCount; i++) {
			byte[] fragment = fragments[i].copyData();
			System.arraycopy(fragment, 0, frame, frameIndex, fragment.length);
			frameIndex += fragment.length;
		}

		reset();
		return frame;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void reset() {

		Log.d("FrameFragmentBuffer", "resetting frameFragment buffer");
		totalLength = 0;
		fragmentCount = 0;
		hasStart = false;
		hasEnd = false;
	}
}
