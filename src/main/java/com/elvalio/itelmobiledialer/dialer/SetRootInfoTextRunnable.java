/*
 * Runnable that writes the given text into the root activity's infoView when run.
 */
package com.elvalio.itelmobiledialer.dialer;

final class SetRootInfoTextRunnable implements Runnable {
	final RootActivity activity;
	final CharSequence text;
	SetRootInfoTextRunnable(RootActivity activity, CharSequence text)
	{
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run()
	{
		this.activity.infoView.setText(this.text);
	}
}
