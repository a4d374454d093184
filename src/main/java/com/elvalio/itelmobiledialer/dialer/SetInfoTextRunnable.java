/*
 * Runnable that sets the rate screen's info TextView to the text given at construction whenever it
 * is run or posted.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class SetInfoTextRunnable implements Runnable {
	final RateActivity activity;
	final CharSequence text;
	SetInfoTextRunnable(RateActivity activity, CharSequence text)
	{
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run()
	{
		((TextView)this.activity.findViewById(R.id.info)).setText(this.text);
	}
}
