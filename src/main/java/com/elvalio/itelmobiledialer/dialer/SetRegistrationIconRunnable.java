package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class SetRegistrationIconRunnable implements Runnable {
	final RateActivity activity;
	final int resId;

	SetRegistrationIconRunnable(RateActivity paramRateActivity, int paramInt)
	{
		this.activity = paramRateActivity;
		this.resId = paramInt;
	}

	@Override
	public final void run()
	{
		((ImageView)this.activity.findViewById(R.id.registration_status)).setBackgroundResource(this.resId);
	}
}
