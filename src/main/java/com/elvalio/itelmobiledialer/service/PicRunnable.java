package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.ims.ProfilePicManager;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class PicRunnable implements Runnable {
	final DialerService service;

	PicRunnable(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// A null user means the account's own picture, for both the file and the download; the
		// STUN info must already be loaded.
		new ProfilePicManager(service).downloadProfilePic(ProfilePicManager.getProfilePicFile(service, null),
				service.getUsername(), service.getPassword(),
				SIPProvider.getStunInfo().profilePictureBaseUrl.toString(), null);
	}
}
