package com.elvalio.itelmobiledialer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

/**
 * Process-wide owner of the app's notifications. Ids 1–3 each replace only their own notification.
 */
public final class ForegroundTracker {
	private static final String CHANNEL = "dialer";
	private static final int SERVICE_ID = 1;
	private static final int MISSED_CALL_ID = 2;
	private static final int MESSAGE_ID = 3;
	private static ForegroundTracker instance;

	private final Context context;
	private final NotificationManager manager;
	private int missedCalls;

	private ForegroundTracker(Context context) {
		// The application context keeps the singleton from holding an activity.
		this.context = context.getApplicationContext();
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels are required from Android O on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public static synchronized ForegroundTracker getInstance(Context context) {
		if (instance == null) {
			instance = new ForegroundTracker(context);
		}
		return instance;
	}

	private Notification build(int id, String title, String text, String tabExtra) {
		Intent intent = new Intent(context, RootActivity.class);
		if (tabExtra != null) {
			// The extra's key is the signal; its value is empty.
			intent.putExtra(tabExtra, "");
		}
		// The id doubles as request code so each notification keeps its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
		PendingIntent pending = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL)
				: new Notification.Builder(context);
		return builder.setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(text).setContentIntent(pending)
				.setAutoCancel(true).build();
	}

	private String nameOf(String number) {
		String name = ContactLookup.getContactName(context, number);
		return name == null ? number : name;
	}

	public void attach(DialerService service) {
		// The foreground service notification carries the app name and no text.
		service.startForeground(SERVICE_ID, build(SERVICE_ID, context.getString(R.string.app_name), null, null));
	}

	public synchronized void addMissedCall(String number) {
		// Counts up until refresh(): the third missed call shows 3.
		missedCalls++;
		Notification notification = build(MISSED_CALL_ID, context.getString(R.string.missed_calls, missedCalls),
				nameOf(number), "missed");
		manager.notify(MISSED_CALL_ID, notification);
	}

	public synchronized void refresh() {
		missedCalls = 0;
		manager.cancel(MISSED_CALL_ID);
	}

	public void notifyMessage(String from, String text) {
		// Each new message replaces the previous one.
		manager.notify(MESSAGE_ID, build(MESSAGE_ID, nameOf(from), text, "hi"));
	}

	public void notifyResumed() {
		manager.cancel(MESSAGE_ID);
	}
}
