/*
 * A background loop that reads messages from the connector's socket and hands each one to
 * handleMessage in turn. It runs until running is cleared or the socket stops being connected. Any
 * exception, including the one raised when disconnect closes the socket, clears running, closes
 * the socket and ends the thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.util.Log;

final class ReaderThread extends Thread {
    final MobileMoneyConnector connector;

    public ReaderThread(MobileMoneyConnector connector) {
        super();
        this.connector = connector;
    }

    @Override
    public final void run() {
        byte[] msg = null;
        while ((connector.running) && connector.isConnected()) {
            try {
                Log.d("waiting for data", "waiting");
                msg = MobileMoneyConnector.instance.readResponse();
                connector.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                connector.running = false;
                connector.disconnect();
                break;
            }
        }
    }
}
