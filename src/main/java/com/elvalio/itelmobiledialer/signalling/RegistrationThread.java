/*
 * Runs a background loop that re-sends SIP registration through the provider every three seconds
 * while a username and password are stored. Callers start the thread, then steer it with pause,
 * resumeRegistration, wakeUp and stopRegistration. While the volatile paused flag is set, the loop
 * parks on the thread's own monitor. sleepCount counts passes from 1 to 10, so a registered client
 * with nothing pending re-registers only on every tenth pass. lastRegisterTime keeps sends at
 * least 3000 ms apart.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * for sending register request
 */
public final class RegistrationThread extends Thread {

	private SIPProvider provider;
	private boolean running = false;
	private volatile boolean paused = true;
	private int pendingDelay = 0;
	private long lastRegisterTime = 0;

	private SharedPreferences prefs = null;
	private int sleepCount = 0;
	/**
	 * Expiry passed to register(); run() sets it to 60 on start, so a value set before the thread
	 * starts is overwritten.
	 */
	public static int registerInterval;
	public static void setRegisterInterval(int interval) {
		registerInterval = interval;
	}

	public RegistrationThread(SIPProvider provider) {
		super("SIPRegistration");
		this.provider = provider;
		prefs = provider.getDialerService().getSharedPreferences("MobileDialer",
				Context.MODE_PRIVATE);
	}

	public synchronized void stopRegistration() {
		if (!running)
			return;

		running = false;

		// Breaks the loop out of sleep or wait, so join() does not wait out a full 3000 ms sleep.
		interrupt();

		try {
			join();
			Log.d("SIPRegistration", getName() + " exited successully.");
		} catch (InterruptedException e) {
			e.getMessage();
			Log.e("jdoe", e.getMessage());
		}
	}

	public synchronized void wakeUp() {
		pendingDelay = 0;
		if (running)
			interrupt();
	}

	public final void pause() {
		Log.v("SipRegistration", "Pausing registration");
		paused = true;
	}

	public final void resumeRegistration() {
		Log.v("SipRegistration", "Resuming registration");
		paused = false;
		synchronized (this) {
			this.notify();
		}
	}

	/**
	 * Unlike resumeRegistration, this sends no notify, so a loop already parked in wait() stays
	 * there until it is notified or interrupted.
	 */
	public final void unpause() {
		Log.v("SipRegistration", "unPausing registration");
		paused = false;

	}

	public final boolean isPaused() {
		return paused;
	}

	public final boolean isRegistering() {
		return isAlive() && running && !paused;
	}

	@Override
	public final void run() {
		running = true;
		paused = false;
		registerInterval = 60;
		while (running) {
			if (pendingDelay > 0) {
				try {
					Thread.sleep(pendingDelay);
					pendingDelay = 0;
				} catch (InterruptedException e) {
					continue;
				}
			}
			
			if(paused){
				Log.d("SIPRegistration", "pausing registration");
				synchronized (this) {
					try {
						this.wait();
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}	
			}
			try {
				
				// Cycles through 1..10; for example 9 % 10 + 1 = 10, then 10 % 10 + 1 = 1.
				sleepCount = sleepCount % 10 + 1;
				while(System.currentTimeMillis()-lastRegisterTime < 3000){
					long wakingTime = 3000 - (System.currentTimeMillis()-lastRegisterTime);
					Log.w("SIPRegistration","rescheduling registration send sleeptime "+ wakingTime);
					Thread.sleep(wakingTime);
				}
				
				
				if((prefs.getString("username", "").length() > 0) && (prefs.getString("password", "").length() > 0)){ 
					Log.i("SIPRegistration","registration sending sleeptime 3000 and IM Available: "+
								SIPProvider.getStunInfo().IM);
					// && binds tighter than ||, so this registers on every tenth pass while
					// registered, or on any pass with unreplied retries, no registration, or IM
					// enabled but not ready. When registered with none of these, it registers
					// about every 30 s.
					if(sleepCount==10 && SIPProvider.registered || provider.retryAttempts>0 || SIPProvider.registered==false || (SIPProvider.getStunInfo().IM==true && SIPProvider.imReady==false)){
						provider.register(RegistrationThread.registerInterval);	
					if(SIPProvider.getStunInfo().IM==true){
						provider.sendImStatus(prefs.getString("presence_status", ""), prefs.getString("presence_note", ""));
					}
					Log.i("SIPRegistration", "sleepCount=="+sleepCount+" &&  SIPProvider.registrationFlag: "+SIPProvider.registered+" && sipProvider.registrationUnrepliedCount: "+provider.retryAttempts);
					if(sleepCount == 10)
						sleepCount = 0;
				}
					else if(SIPProvider.registered==true && (SIPProvider.getStunInfo().enableSocialBypass==1 )){
					provider.sendPingToServers();
					Log.i("SIPRegistration", "SIPProvider.registrationFlag && SIPProvider.getStunInfo().enableSocialBypass==1");
				}
				}
				lastRegisterTime = System.currentTimeMillis();
		
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			
		}

	}
}
