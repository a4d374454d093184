package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class AboutRegistrationIconRunnable implements Runnable {
	final AboutActivity activity;
	final int resId;
	AboutRegistrationIconRunnable(AboutActivity paramAboutActivity, int paramInt)
	{
		this.activity = paramAboutActivity;
		this.resId = paramInt;
	}

	@Override
	public final void run()
	{
		((ImageView)this.activity.findViewById(R.id.registration_status)).setBackgroundResource(this.resId);
	}
}
