package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the support library's WakefulBroadcastReceiver (added after support-v4 r7, the newest on
 * Maven Central): starts a service holding a partial wake lock until the service completes the intent.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
	private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
	private static final Map<Integer, PowerManager.WakeLock> activeWakeLocks = new HashMap<Integer, PowerManager.WakeLock>();
	private static int nextId = 1;

	public static ComponentName startWakefulService(Context context, Intent intent) {
		synchronized (activeWakeLocks) {
			int id = nextId++;
			intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
			ComponentName component = context.startService(intent);
			if (component == null) {
				return null;
			}
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"wake:" + component.flattenToShortString());
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire(60 * 1000);
			activeWakeLocks.put(id, wakeLock);
			return component;
		}
	}

	public static boolean completeWakefulIntent(Intent intent) {
		synchronized (activeWakeLocks) {
			PowerManager.WakeLock wakeLock = activeWakeLocks.remove(intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0));
			if (wakeLock == null) {
				// The support library returns true for an id whose lock is gone; this stub returns
				// false.
				return false;
			}
			wakeLock.release();
			return true;
		}
	}
}
