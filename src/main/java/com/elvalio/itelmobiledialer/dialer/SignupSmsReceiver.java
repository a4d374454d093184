/*
 * Receives both incoming SMS and the app's own signup intents for the signup activity. An SMS from
 * the configured signup sender has its body saved as TEMP_PIN and starts PIN activation. A signup
 * intent's requesttype extra chooses between success, SMS acknowledgement, PIN received and
 * failure handling. Activation is posted to a Handler, so it runs after this receive call, while
 * the signup state is reset at once.
 */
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

	SignupSmsReceiver(SignupActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		Bundle bundle;
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
		{
			bundle = intent.getExtras();
			if (bundle != null)
			{
				// Only the first PDU in the pdus extra is decoded. The casts expect that extra to
				// be an Object array of byte arrays.
				SmsMessage sms = SmsMessage.createFromPdu((byte[])((Object[])bundle.get("pdus"))[0]);
				String messageBody = sms.getMessageBody();
				String originatingAddress = sms.getOriginatingAddress();
				// Only the signup sender's SMS carries the PIN.
				if (originatingAddress.equalsIgnoreCase(this.activity.getString(R.string.signup_sms_token)))
				{
					Toast.makeText(this.activity, originatingAddress + ":" + messageBody, Toast.LENGTH_LONG).show();
					// The whole message body is stored as the PIN. commit writes it before the
					// posted activation can run.
					this.activity.sharedPrefs.edit().putString("TEMP_PIN", messageBody).commit();
					// Queued rather than run here, so the reset on the next line happens before
					// activation starts.
					new Handler().post(new SignupActivateRunnable(this.activity));
					SignupActivity.resetSignupState(this.activity);
				}
			}
		}
		else if ("com.elvalio.itelmobiledialer.signupintent".equals(intent.getAction()))
		{
			bundle = intent.getExtras();
			if (bundle == null)
				return;
			String requestType = bundle.getString("requesttype");
			if (requestType.equalsIgnoreCase("success"))
			{
				SignupActivity.resetSignupState(this.activity);
				SignupActivity.clearSignupData(this.activity);
				Toast.makeText(this.activity, R.string.signup_success, Toast.LENGTH_LONG).show();
				// With signedUp true, a PinVerificationTimer that is still running skips its
				// failure path.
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
				// Same activation path as a matching SMS, but no PIN is written here.
				new Handler().post(new SignupActivateRunnable(this.activity));
				SignupActivity.resetSignupState(this.activity);
			}
			else if (requestType.equalsIgnoreCase("failed"))
			{
				// With activating cleared, the next PinVerificationTimer tick cancels the timer
				// and reports the invalid password, because signedUp is false.
				this.activity.activating = false;
				this.activity.signedUp = false;
			}
		}
	}
}
