/*
 * Connection callbacks for DialerServiceConnector. On connect it stores the static service
 * instance in the connector and notifies its lock, waking a thread that waits in
 * getConnectedService. On disconnect it clears the service and the bound flag, so the next bind
 * call binds again.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class DialerServiceConnection implements ServiceConnection {
	final DialerServiceConnector connector;

	DialerServiceConnection(DialerServiceConnector connector) {
		this.connector = connector;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		connector.service = DialerServiceBinder.getService();
		Log.d("DialerServiceBinder", "Service connected");
		synchronized (connector.lock) {
			try {
				connector.lock.notify();
				Log.d("DialerServiceBinder", "Releasing Service Lock");
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		Log.d("DialerServiceBinder", "Service disconnected");
		connector.service = null;
		connector.bound = false;
	}

}
