package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.util.DeviceUtils;

import java.util.TimerTask;

// Sends the connected call's elapsed time to the call screen, once a second
final class CallDurationTask extends TimerTask {
	final SIPProvider provider;

	CallDurationTask(SIPProvider provider) {
		this.provider = provider;
	}

	@Override
	public final void run() {
		// Elapsed time since startTime; 75000 ms is 1 min 15 s in formatDurationShort's form.
		provider.dialerService.showDisplayDuration(DeviceUtils.formatDurationShort(System.currentTimeMillis() - provider.startTime).toString());
	}
}
