package com.elvalio.itelmobiledialer.service;

import android.telephony.PhoneStateListener;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;

final class DialerPhoneStateListener extends PhoneStateListener {
	final DialerService service;

	DialerPhoneStateListener(DialerService service) {
		this.service = service;
	}

	@Override
	public final void onCallStateChanged(int state, String number) {
		super.onCallStateChanged(state, number);
		if (state == 0) {
			DialerService.phoneCallActive = false;
		} else {
			DialerService.phoneCallActive = true;
		}
		if (state == 2 && service.sipProvider != null) {
			if (SIPProvider.callState == CallState._200_OK) {
				service.sipProvider.playbackPaused = true;
			}
		}

		else if (state == 0 && service.sipProvider != null) {
			if (SIPProvider.callState == CallState._200_OK) {
				service.sipProvider.playbackPaused = false;
			}
		}
	}
}
