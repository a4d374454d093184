/*
 * Tracks which chunks of one segment have arrived, indexing slots by sequence minus base * 32768.
 * The slots still missing form a doubly linked list from head to tail, with -1 and -2 marking the
 * ends. markReceived unlinks a slot and lowers pending, and resize reuses the same slots for the
 * next segment. The methods are synchronized on the window.
 */
package com.elvalio.itelmobiledialer.filetransfer;

import android.util.Log;

/**
 * The slot array is allocated once; later sizes must not exceed it
 * 
 */
public final class ReceiveWindow {
	private WindowSlot[] slots;
	/**
	 * base is the segment number, capacity the number of slots in use, pending the count still
	 * missing, and current a cursor moved by advance.
	 */
	private int base, capacity, pending, head, tail, current;

	public ReceiveWindow(int base, int size) {
		slots = new WindowSlot[size];
		for (int i = 0; i < slots.length; i++)
			slots[i] = new WindowSlot(this);
		reset(base, size);
	}

	private synchronized void reset(int base, int size) {
		this.base = base;
		head = 0;
		tail = size - 1;
		current = head;
		pending = size;
		capacity = size;
		// A one-slot array is both head and tail, so its links are set straight to both end
		// markers.
		if (slots.length == 1) {
			slots[0].prev = -1;
			slots[0].next = -2;
			slots[0].received = false;
		}else{
			for (int index = 0; index < size; index++) {
				slots[index].received = false;
				if (index == head) {
					slots[index].prev = -1;
					slots[index].next = index + 1;
				} else if (index == tail) {
					slots[index].prev = index - 1;
					slots[index].next = -2;
				} else {
					slots[index].prev = index - 1;
					slots[index].next = index + 1;
				}
			}
		}
		
	}

	private synchronized int getCapacity() {
		return capacity;
	}

	public final synchronized int getHead() {
		return head;
	}

	public final synchronized void markReceived(int mSequenceId) {
		// Sequences from earlier segments are dropped before the slot index is computed.
		if (mSequenceId / 32768 < base) {
			// sequenceId from old segment
			Log.d("Jdoe",
					"SequenceId from old segment so returning. The id :"
							+ mSequenceId);
			return;
		}
		// For example, base 1 and sequence 32770 give slot 2.
		int blockId = mSequenceId - (base * 32768);
		// pending drops on every call; the receive loop checks isReceived first so a duplicate
		// does not lower it twice.
		pending--;
		slots[blockId].received = true;
		// Unlinking keeps head and tail on the first and last missing slots; a slot that is both
		// is the last missing one, so the links are left as they are.
		if (blockId == head && blockId == tail) {
			return;
		} else if (blockId == head) {
			slots[slots[blockId].next].prev = -1;
			head = slots[blockId].next;
		} else if (blockId == tail) {
			slots[slots[blockId].prev].next = -2;
			tail = slots[blockId].prev;
		} else if (blockId <= head && blockId >= tail) {
			return;
		} else {
			slots[slots[blockId].next].prev = slots[blockId].prev;
			slots[slots[blockId].prev].next = slots[blockId].next;
		}
	}

	/**
	 * New size must be <= to the initial size.
	 */
	public final synchronized void resize(int base, int size) {
		if (size > slots.length)
			throw new ArrayIndexOutOfBoundsException(
					"The new size must be less or equal to the initialized one");
		reset(base, size);
	}

	public final synchronized void resetCurrent() {
		current = head;
	}

	public final synchronized boolean isReceived(int sequenceId) {
		if (sequenceId / 32768 < base) {
			// sequenceId from old segment
			Log.d("Jdoe",
					"SequenceId from old segment so returning. The id :"
							+ sequenceId);
			// Old segments, and any offset outside the slots in use, report as received so callers
			// skip them.
			return true;
		}
		int blockId = sequenceId - (base * 32768);
		if(blockId < 0 || blockId >= getCapacity()){
			Log.d("Jdoe","This sequenceId should not yet been received :| ");
			return true;
		}
		return slots[blockId].received;
	}

	public final synchronized int advance() {
		// Follows the missing-chunk list from the cursor; past the tail it returns -2.
		current = slots[current].next;
		return current;
	}

	public final synchronized int getPending() {
		return pending;
	}
}
