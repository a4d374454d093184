package com.elvalio.itelmobiledialer.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PriorityPacketQueueTest {

	private static AudioPacket packet(int sequence) {
		AudioPacket packet = new AudioPacket(12);
		packet.setSequence(sequence);
		return packet;
	}

	@Test
	public void handsOutPacketsInSequenceOrderAcrossWrapAround() throws Exception {
		// With a depth of 3, three packets must be queued before the first comes out.
		PriorityPacketQueue queue = new PriorityPacketQueue(100, 800, 3);
		for (int sequence : new int[] {0, 65534, 1, 65535}) {
			queue.enqueue(packet(sequence));
		}
		// A second packet with sequence 1 is dropped, so only four come out.
		queue.enqueue(packet(1));
		// Sequence numbers wrap at 16 bits, so 65534 and 65535 come before 0 and 1.
		for (int expected : new int[] {65534, 65535, 0, 1}) {
			assertEquals(expected, queue.dequeue().getSequence());
		}
	}

	@Test
	public void waitsForJitterDepthBeforeHandingOut() throws Exception {
		PriorityPacketQueue queue = new PriorityPacketQueue(100, 800, 3);
		queue.enqueue(packet(7));
		queue.enqueue(packet(8));
		// Two packets are below the depth of three, so nothing is handed out yet.
		assertNull(queue.dequeue());
		queue.enqueue(packet(9));
		assertEquals(7, queue.dequeue().getSequence());
	}

	@Test
	public void remembersSequencesUntilReset() {
		PriorityPacketQueue queue = new PriorityPacketQueue(100, 800, 3);
		assertTrue(queue.isUniqueSequence(42));
		assertFalse(queue.isUniqueSequence(42));
		queue.reset();
		assertTrue(queue.isUniqueSequence(42));
	}
}
