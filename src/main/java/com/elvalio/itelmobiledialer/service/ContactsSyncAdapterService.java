/*
 * Service that the sync framework binds to. The first onBind creates a single ContactsSyncAdapter,
 * with this service as both owner and context. That adapter is kept in a static field and shared
 * by later binds, and each bind returns its binder.
 */
package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class ContactsSyncAdapterService extends Service {
	private static ContactsSyncAdapter syncAdapter = null;
	private static ContentResolver contentResolver = null;

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("ContactsSyncAdapterService",
				"ContatsSyncAdapterSerice onBind function");
		Log.i("ContactsSyncAdapterService",
				"ContatsSyncAdapterSerice getSyncAdapter");
		if (syncAdapter == null) {
			syncAdapter = new ContactsSyncAdapter(this, this);
		}
		return syncAdapter.getSyncAdapterBinder();
	}

	public ContactsSyncAdapterService() {
		Log.i("ContactsSyncAdapterService",
				"ContactsSyncAdapterService constructor");
	}
}
