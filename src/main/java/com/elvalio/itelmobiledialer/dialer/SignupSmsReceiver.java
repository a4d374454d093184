package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class SignupSmsReceiver extends BroadcastReceiver
{
	final SignupActivity activity;

	SignupSmsReceiver(SignupActivity paramSignupActivity)
	{
		this.activity = paramSignupActivity;
	}

	@Override
	public final void onReceive(Context paramContext, Intent paramIntent)
	{
		Bundle localBundle;
		if (paramIntent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
		{
			localBundle = paramIntent.getExtras();
			if (localBundle != null)
			{
				SmsMessage localSmsMessage = SmsMessage.createFromPdu((byte[])((Object[])localBundle.get("pdus"))[0]);
				String messageBody = localSmsMessage.getMessageBody();
				String originatingAddress = localSmsMessage.getOriginatingAddress();
				// Only the signup sender's SMS carries the PIN.
				if (originatingAddress.equalsIgnoreCase(this.activity.getString(R.string.signup_sms_token)))
				{
					Toast.makeText(this.activity, originatingAddress + ":" + messageBody, 1).show();
					this.activity.sharedPrefs.edit().putString("TEMP_PIN", messageBody).commit();
					new Handler().post(new SignupActivateRunnable(this.activity));
					SignupActivity.resetSignupState(this.activity);
				}
			}
		}
		else if ("com.elvalio.itelmobiledialer.signupintent".equals(paramIntent.getAction()))
		{
			localBundle = paramIntent.getExtras();
			if (localBundle == null)
				return;
			String requestType = localBundle.getString("requesttype");
			if (requestType.equalsIgnoreCase("success"))
			{
				SignupActivity.resetSignupState(this.activity);
				SignupActivity.clearSignupData(this.activity);
				Toast.makeText(this.activity, R.string.signup_success, 1).show();
				this.activity.signedUp = true;
				this.activity.resetForm();
				SignupActivity.sendRequest(this.activity, "restart_sip_provider", "");
				this.activity.finish();
			}
			else if (requestType.equalsIgnoreCase("sms_ack"))
			{
				SignupActivity.onSmsAck(this.activity);
			}
			else if (requestType.equalsIgnoreCase("pin_received"))
			{
				new Handler().post(new SignupActivateRunnable(this.activity));
				SignupActivity.resetSignupState(this.activity);
			}
			else if (requestType.equalsIgnoreCase("failed"))
			{
				this.activity.activating = false;
				this.activity.signedUp = false;
			}
		}
	}
}
