/*
 * Dialog button handler that finishes the root activity. The which argument is ignored, so every
 * button it is attached to does the same thing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	final RootActivity activity;
	FinishOnClickListener(RootActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.activity.finish();
	}
}
