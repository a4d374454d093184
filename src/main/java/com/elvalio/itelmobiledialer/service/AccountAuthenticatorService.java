package com.elvalio.itelmobiledialer.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

// the account type DialerService.addAccount adds its account under, for the contacts sync adapter;
// the account is only ever added by the app, so the authenticator offers nothing
public class AccountAuthenticatorService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// A new authenticator per bind; it holds only the context.
		return new Authenticator(this).getIBinder();
	}

	/**
	 * Every method returns null, so the account manager gets no intent and no result for any
	 * request.
	 */
	static final class Authenticator extends AbstractAccountAuthenticator {

		Authenticator(Context context) {
			super(context);
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			return null;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options) {
			// Adding an account from the system settings opens no screen; only
			// DialerService.addAccount creates one.
			return null;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			return null;
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
			return null;
		}
	}
}
