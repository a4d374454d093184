/*
 * One chunk slot in a ReceiveWindow: a received flag and the indices of its neighbours in the
 * missing-chunk list.
 */
package com.elvalio.itelmobiledialer.filetransfer;

final class WindowSlot {
    public boolean received;
    public int next;
    public int prev;
    final ReceiveWindow window;

    public WindowSlot(ReceiveWindow window) {
        this.window = window;
        received = false;
        next = 0;
        prev = 0;
    }
}
