/*
 * Sends the two-byte keep-alive packet to the peer every 50 ms until the receiver clears
 * sendingKeepAlive.
 */
package com.elvalio.itelmobiledialer.filetransfer;

final class KeepAliveSender implements Runnable {
    final FileReceiver receiver;

    KeepAliveSender(FileReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // An exception from a send or the sleep is printed, and the loop goes on while the flag
        // stays set.
        while(this.receiver.sendingKeepAlive) {
            try {
            	this.receiver.sendData(this.receiver.sendPacket);
                Thread.sleep(50L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
