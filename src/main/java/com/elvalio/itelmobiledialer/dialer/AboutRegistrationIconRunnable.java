/*
 * Sets the About screen's registration_status image background to a drawable chosen by the caller,
 * wrapped as a Runnable so it can be posted and run later.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class AboutRegistrationIconRunnable implements Runnable {
	final AboutActivity activity;
	final int resId;
	AboutRegistrationIconRunnable(AboutActivity activity, int resId)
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
