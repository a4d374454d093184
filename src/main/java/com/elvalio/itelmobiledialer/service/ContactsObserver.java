package com.elvalio.itelmobiledialer.service;

import android.database.ContentObserver;
import android.os.Handler;

final class ContactsObserver extends ContentObserver {
	final DialerService service;

	ContactsObserver(DialerService service) {
		// The handler binds to the creating thread's looper, which must exist; each change starts
		// a new loader task.
		super(new Handler());
		this.service = service;
	}

	@Override
	public final void onChange(boolean selfChange) {
		new ContactLoaderTask(service).execute();
	}
}
