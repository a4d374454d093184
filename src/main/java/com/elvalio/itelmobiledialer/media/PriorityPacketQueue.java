package com.elvalio.itelmobiledialer.media;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;

/**
 * Jitter buffer: packets kept in RTP sequence order (16-bit wrap-around), handed out once
 * jitterDepth packets are buffered, then one by one until the buffer runs dry
 */
public final class PriorityPacketQueue {
    /**
     * How long dequeue waits for packets before returning null.
     */
    private static final long WAIT_MS = 100;
    private final LinkedList<AudioPacket> packets = new LinkedList<AudioPacket>();
    /**
     * Holds the same numbers as seen, in arrival order, so the oldest can be dropped.
     */
    private final ArrayDeque<Integer> seenOrder = new ArrayDeque<Integer>();
    private final Set<Integer> seen = new HashSet<Integer>();
    private final int capacity;
    private final int historySize;
    private final int jitterDepth;
    private boolean buffering = true;

    public PriorityPacketQueue(int capacity, int historySize, int jitterDepth) {
        this.capacity = capacity;
        this.historySize = historySize;
        // A depth below 1 would let dequeue remove from an empty list.
        this.jitterDepth = Math.max(1, jitterDepth);
    }

    // true the first time a sequence number is offered within the last historySize ones
    public final synchronized boolean isUniqueSequence(int sequence) {
        if (!seen.add(sequence)) {
            return false;
        }
        seenOrder.addLast(sequence);
        // Keeps at most historySize numbers. With 3, after 1, 2, 3 and 4, the number 1 counts as
        // new again.
        if (seenOrder.size() > historySize) {
            seen.remove(seenOrder.removeFirst());
        }
        return true;
    }

    public final synchronized void enqueue(AudioPacket packet) {
        // Scans back from the newest packet, since most packets arrive in order.
        ListIterator<AudioPacket> it = packets.listIterator(packets.size());
        while (it.hasPrevious()) {
            // The short cast keeps the order across wrap-around: 2 minus 65535 gives 3, so 2 sorts
            // after 65535.
            int order = (short) (packet.getSequence() - it.previous().getSequence());
            if (order == 0) {
                return;
            }
            if (order > 0) {
                // Steps past the older packet so the new one lands right after it. With no older
                // packet it lands at the front.
                it.next();
                break;
            }
        }
        it.add(packet);
        // When over capacity the front packet is dropped, even if it was the one just added.
        if (packets.size() > capacity) {
            packets.removeFirst();
        }
        if (packets.size() >= jitterDepth) {
            notifyAll();
        }
    }

    public final synchronized AudioPacket dequeue() throws InterruptedException {
        // While buffering, jitterDepth packets are needed, and afterwards just one. Running dry
        // starts buffering again.
        if (packets.size() < (buffering ? jitterDepth : 1)) {
            buffering = true;
            wait(WAIT_MS);
            // After the wait a full jitterDepth is required. Otherwise it returns null with
            // buffering still on.
            if (packets.size() < jitterDepth) {
                return null;
            }
        }
        buffering = false;
        return packets.removeFirst();
    }

    /**
     * Also forgets the seen sequence numbers and restarts buffering.
     */
    public final synchronized void reset() {
        packets.clear();
        seen.clear();
        seenOrder.clear();
        buffering = true;
    }
}
