package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class SetInfoTextRunnable implements Runnable {
	final RateActivity activity;
	final CharSequence s;
	SetInfoTextRunnable(RateActivity paramRateActivity, CharSequence paramCharSequence)
	{
		this.activity = paramRateActivity;
		this.s = paramCharSequence;
	}

	@Override
	public final void run()
	{
		((TextView)this.activity.findViewById(R.id.info)).setText(this.s);
	}
}
