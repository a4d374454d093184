/*
 * Dialog button handler that opens the Options screen from the root activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenOptionsClickListener implements DialogInterface.OnClickListener {
	final RootActivity activity;
	OpenOptionsClickListener(RootActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The result is delivered to RootActivity's onActivityResult with request code 100010.
		this.activity.startActivityForResult(new Intent(this.activity, Options.class), 100010);
	}
}
