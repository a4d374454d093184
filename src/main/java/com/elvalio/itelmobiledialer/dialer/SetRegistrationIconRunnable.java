/*
 * Runnable that sets the rate screen's registration_status image background to the drawable id
 * given at construction when run.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class SetRegistrationIconRunnable implements Runnable {
	final RateActivity activity;
	final int resId;

	SetRegistrationIconRunnable(RateActivity activity, int resId)
	{
		this.activity = activity;
		this.resId = resId;
	}

	@Override
	public final void run()
	{
		((ImageView)this.activity.findViewById(R.id.registration_status)).setBackgroundResource(this.resId);
	}
}
