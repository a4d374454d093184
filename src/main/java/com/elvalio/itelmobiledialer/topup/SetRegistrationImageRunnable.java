/*
 * Runnable that sets the background of the activity's registration status ImageView to the stored
 * resource when run. The view is looked up each time, and resId must name a drawable resource.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class SetRegistrationImageRunnable implements Runnable {
	final TopUpLogReportActivity activity;
	final int resId;

	SetRegistrationImageRunnable(final TopUpLogReportActivity activity,
			final int resId) {
		this.activity = activity;
		this.resId = resId;
	}

	@Override
	public final void run() {
		final ImageView view = (ImageView) this.activity
				.findViewById(R.id.registration_status);
		view.setBackgroundResource(this.resId);
	}
}
