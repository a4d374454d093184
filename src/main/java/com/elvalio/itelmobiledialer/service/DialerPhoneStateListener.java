/*
 * Tracks the cellular call state for the dialer, setting DialerService.phoneCallActive for any
 * state other than idle. When a cellular call goes off-hook while the SIP call is at 200 OK, SIP
 * playback is paused. It resumes when the phone returns to idle, provided the SIP call is still at
 * 200 OK.
 */
package com.elvalio.itelmobiledialer.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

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
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			DialerService.phoneCallActive = false;
		} else {
			DialerService.phoneCallActive = true;
		}
		if (state == TelephonyManager.CALL_STATE_OFFHOOK && service.sipProvider != null) {
			if (SIPProvider.callState == CallState._200_OK) {
				service.sipProvider.playbackPaused = true;
			}
		}

		else if (state == TelephonyManager.CALL_STATE_IDLE && service.sipProvider != null) {
			if (SIPProvider.callState == CallState._200_OK) {
				service.sipProvider.playbackPaused = false;
			}
		}
	}
}
