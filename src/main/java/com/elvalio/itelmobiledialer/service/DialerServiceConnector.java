/*
 * Binds a context to DialerService and lets callers block until the connection callback has
 * delivered the service.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

public final class DialerServiceConnector {

	/**
	 * Both fields are volatile so a waiting thread sees the values written by the connection
	 * callback.
	 */
	volatile DialerService service = null;
	volatile boolean bound = false;
	private Context caller = null;
	private ServiceConnection connection;
	Object lock = new Object();

	public DialerServiceConnector(Context context) {
		connection = new DialerServiceConnection(this);
		this.caller = context;
	}

	public final DialerServiceConnector bind() {
		if (!bound) {
			Log.d("DialerServiceBinder", "Requested for binding service");
			caller.bindService(new Intent(caller, DialerService.class),
					connection, Context.BIND_AUTO_CREATE);
			// bound is set when the bind is requested, not when it connects, so
			// getConnectedService may find it true while service is still null.
			bound = true;
			Log.d("DialerServiceBinder", "Requested for binding service");
		}
		return this;
	}

	public final void unbind() {
		if (bound) {
			caller.unbindService(connection);
			bound = false;
			Log.d("DialerServiceBinder", "Service unbinded");
		}
	}

	/**
	 * Returns null when not bound, and otherwise waits up to 20 rounds of at most one second each,
	 * about 20 seconds, for service. A notify from the connection ends a wait early. Called on the
	 * main thread it runs to the timeout, since onServiceConnected is delivered on that thread.
	 */
	public final DialerService getConnectedService() {
		if (!bound) {
			return null;
		}
		Log.d("DialerServiceBinder", "Get bounded service");
		int index = 0;
		while (true) {
			if (service != null) {
				Log.d("DialerServiceBinder", "Returning service object");
				return service;
			}
			Log.d("DialerServiceBinder", "Service not yet connected");
			synchronized (lock) {
				try {
					lock.wait(1000L);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			index++;
			if (index == 20) {
				break;
			}
		}
		return service;
	}
}
