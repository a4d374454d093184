package com.elvalio.itelmobiledialer.util;

public final class ActivityTracker {
	/**
	 * volatile, so a flag set on one thread is seen on others without locking.
	 */
	private static volatile boolean dialerReady;
	private static volatile boolean activityVisible;

	public static void markReady() {
		dialerReady = true;
	}

	public static boolean isDialerReady() {
		return dialerReady;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityLeft() {
		activityVisible = false;
	}
}
