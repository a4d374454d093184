package com.elvalio.itelmobiledialer.dialer;

final class SetRootInfoTextRunnable implements Runnable {
	final RootActivity activity;
	final CharSequence s;
	SetRootInfoTextRunnable(RootActivity paramRootActivity, CharSequence paramCharSequence)
	{
		this.activity = paramRootActivity;
		this.s = paramCharSequence;
	}

	@Override
	public final void run()
	{
		this.activity.infoView.setText(this.s);
	}
}
