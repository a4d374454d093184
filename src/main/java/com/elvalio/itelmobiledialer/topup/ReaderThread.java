/*
 * Reads server messages on its own thread and hands each one to TopUpEngine.handleMessage. It
 * stops when the running flag drops or the socket stops counting as connected.
 */
package com.elvalio.itelmobiledialer.topup;

import android.util.Log;

final class ReaderThread extends Thread {
    final TopUpEngine engine;

    public ReaderThread(TopUpEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        while (this.engine.running && this.engine.isConnected()) {
            try {
                Log.d("TopUpEngine", "waiting");
                this.engine.handleMessage(TopUpEngine.instance.readData());
            } catch (Exception e) {
                e.printStackTrace();
                this.engine.running = false;
                if (this.engine.isConnected()) {
                    TopUpProtocol.sendLogoutRequest(this.engine.socket, TopUpEngine.username, TopUpProtocol.md5Hex(this.engine.challenge + TopUpEngine.username + TopUpEngine.password));
                }
                this.engine.disconnect();
                return;
            }
        }
    }
}
