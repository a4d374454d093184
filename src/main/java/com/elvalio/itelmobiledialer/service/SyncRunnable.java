package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.ContactsContract;

final class SyncRunnable implements Runnable {
	final DialerService service;

	SyncRunnable(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		Bundle extras = new Bundle();
		// A manual sync runs even when automatic sync is off.
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		// The account type is the package name and must match the authenticator's declared type.
		ContentResolver.requestSync(new Account(service.getUsername(), service.getPackageName()),
				ContactsContract.AUTHORITY, extras);
	}
}
