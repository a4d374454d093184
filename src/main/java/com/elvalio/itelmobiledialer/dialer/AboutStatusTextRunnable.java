package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

/**
 * Sets the About screen's info text; it touches a view, so it must run on the UI thread.
 */
final class AboutStatusTextRunnable implements Runnable {
	final AboutActivity activity;
	final String text;

	AboutStatusTextRunnable(AboutActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run() {
		((TextView) this.activity.findViewById(R.id.info)).setText(this.text);
	}
}
