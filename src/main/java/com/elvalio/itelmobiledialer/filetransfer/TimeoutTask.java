/*
 * Timer task that ends the keep-alive phase five seconds after the socket opens, then cancels and
 * clears the receiver's timer.
 */
package com.elvalio.itelmobiledialer.filetransfer;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
    final FileReceiver receiver;

    TimeoutTask(FileReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
    	receiver.sendingKeepAlive = false;
        if(this.receiver.timeoutTimer != null) {
        	this.receiver.timeoutTimer.cancel();
        	this.receiver.timeoutTimer = null;
        }

    }
}
