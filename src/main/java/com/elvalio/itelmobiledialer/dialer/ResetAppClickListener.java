/*
 * Dialog button handler that resets the app. It clears Options' resetPending flag, deletes the
 * saved STUN info file and resets the in-memory STUN info. It then finishes the root activity,
 * schedules RootActivity to start again through AlarmManager, and clears Options.opCodeChanged.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class ResetAppClickListener implements DialogInterface.OnClickListener {
	final RootActivity activity;
	ResetAppClickListener(RootActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Options.resetPending = false;
		// Both the stored file and the in-memory STUN info are cleared, so neither copy survives
		// into the relaunched app.
		this.activity.deleteFile("STUN_INFO.txt");
		SIPProvider.getStunInfo().reset();
		this.activity.finish();
		// With request code 123456, FLAG_CANCEL_CURRENT replaces any earlier pending relaunch. An
		// RTC alarm does not wake a sleeping device, so the relaunch can wait until the device
		// wakes.
		Intent intent = new Intent(this.activity, RootActivity.class);
		// Relaunch the app one second after it has finished.
		PendingIntent relaunchIntent = PendingIntent.getActivity(this.activity, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager)this.activity.getSystemService("alarm")).set(AlarmManager.RTC, System.currentTimeMillis() + 1000L, relaunchIntent);
		Options.opCodeChanged = false;
	}
}
