/*
 * Dialog button handler that turns SIP registration back on. It sets DialerService's static
 * registrationActive flag and then restarts the SIP provider through the root activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.service.DialerService;

final class EnableServiceClickListener  implements DialogInterface.OnClickListener
{
	final RootActivity activity;

	EnableServiceClickListener(RootActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		DialerService.registrationActive = true;
		this.activity.restartSipProvider();
	}
}
