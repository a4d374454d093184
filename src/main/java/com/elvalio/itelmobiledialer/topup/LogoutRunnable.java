/*
 * Sends a logout request if connected and then disconnects. Send errors are only logged, so the
 * disconnect below runs even when sending fails.
 */
package com.elvalio.itelmobiledialer.topup;

final class LogoutRunnable implements Runnable {
	final TopUpLogReportActivity activity;

	LogoutRunnable(final TopUpLogReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			if (this.activity.engine.isConnected()) {
				// The password field is the MD5 hex of challenge + username + password, and
				// sendLogoutRequest sends it as given.
				TopUpProtocol.sendLogoutRequest(
						this.activity.engine.getSocket(),
						TopUpEngine.username,
						TopUpProtocol.md5Hex(this.activity.engine.challenge
								+ TopUpEngine.username + TopUpEngine.password));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.activity.engine.disconnect();
	}
}
