package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.ims.ProfilePicManager;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class ProfilePicRunnable implements Runnable {
	final DialerService service;
	final String user;

	ProfilePicRunnable(DialerService service, String user, String hash) {
		this.service = service;
		this.user = user;
	}

	@Override
	public final void run() {
		// user names both the local file and the downloaded picture; the STUN info must already be
		// loaded.
		new ProfilePicManager(service).downloadProfilePic(ProfilePicManager.getProfilePicFile(service, user),
				service.getUsername(), service.getPassword(),
				SIPProvider.getStunInfo().profilePictureBaseUrl.toString(), user);
	}
}
