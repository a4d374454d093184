package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public final class TelephonyInfo {
	private final Context context;

	private TelephonyInfo(Context context) {
		this.context = context.getApplicationContext();
	}

	public static TelephonyInfo getInstance(Context context) {
		// A new instance on each call. It holds only the application context.
		return new TelephonyInfo(context);
	}

	public ArrayList<String> getPhoneNumbers() {
		ArrayList<String> numbers = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			List<SubscriptionInfo> subscriptions = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
			// null when no subscription is active.
			if (subscriptions != null) {
				for (SubscriptionInfo subscription : subscriptions) {
					addNumber(numbers, subscription.getNumber());
				}
			}
		} else {
			addNumber(numbers, ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number());
		}
		return numbers;
	}

	private static void addNumber(ArrayList<String> numbers, String number) {
		// SIMs without a stored number give null or empty and are skipped, so the result may be
		// empty.
		if (number != null && number.length() > 0) {
			numbers.add(number);
		}
	}
}
