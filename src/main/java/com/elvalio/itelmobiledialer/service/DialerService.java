/*
 * Runs the dialer's long-lived background service. On creation it starts a background handler
 * thread, registers receivers and observers for call state, outgoing calls, screen, connectivity,
 * contacts and the call log, takes wake and Wi-Fi locks, and starts SIP registration. UI screens
 * and the SIP layer reach it through the static instance and the binder, and it mostly answers by
 * posting runnables to serviceHandler or by sending local broadcasts on a few fixed intent
 * actions. Calls are routed to VoIP or call-through using STUN flags, connectivity and stored
 * preferences. While the screen is off, a three-minute alarm re-enters onStartCommand to pause
 * registration and stop the service.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.calllog.CallLogObserver;
import com.elvalio.itelmobiledialer.sms.MessageRecord;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.sms.CallLogEntry;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivityWithSMS;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.media.CallRingtoneController;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.itelmobiledialer.topup.TopUpEngine;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.ContactMap;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;
import com.elvalio.itelmobiledialer.util.NumberFormatter;
import com.elvalio.itelmobiledialer.video.CodecSupport;
import com.elvalio.itelmobiledialer.video.IncomingVideoCallAcitivity;
import com.elvalio.itelmobiledialer.video.OutgoingVideoCallerAcitivity;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs as a sticky started service that can also be bound. Much of its state is static, so
 * receivers, runnables and activities can read flags without holding a reference to the service.
 */
public class DialerService extends Service {

    /**
     * Created in onCreate over a background HandlerThread. Every post method, obtainMessage and
     * sendMessage depend on it, so none of them may be called before onCreate has run.
     */
    DialerServiceHandler serviceHandler = null;
    SIPProvider sipProvider;
    SharedPreferences prefs;
    public static String appVersion;
    /**
     * startRegistration treats this flag like an available network: registration goes ahead when
     * it is true even if no connection is reported. onDestroy clears it.
     */
    public static volatile boolean registrationActive = false;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not running.
     */
    static DialerService instance = null;

    StunInfo stunInfo;
    public static volatile boolean enabled = true;
    public static volatile boolean outgoingPending = false;
    public static Object registrationLock = new Object();
    public static boolean signupShown = false;
    public static boolean phoneCallActive = false;
    static boolean sessionActive = false;
    /**
     * Both values travel in the splash broadcast sent from onRegistrationReady. operatorName is
     * filled by setOperatorName.
     */
    private String operatorName, operatorWebsite;
    private final IBinder binder = new DialerServiceBinder(this);
    /**
     * callThrough sets this to true and sets callAllowed to false just before it launches the
     * system dialer.
     */
    public static boolean callThroughInProgress = false;
    CallLogDatabase messageStore;
    private PowerManager.WakeLock cpuWakeLock;
    private WifiManager.WifiLock wifiLock;
    private CallRingtoneController mediaController;
    public static Object listLock = new Object();
    public static volatile List pendingItems = new ArrayList<>();
    public static volatile ContactMap helper;

    private ForegroundTracker foregroundTracker;
    public static boolean callAllowed = true;

    @Override
    public void onCreate() {

        // Created first because startRinging and setAudioMode use it directly.
        mediaController = new CallRingtoneController(this);
        // Reset on every creation, so onRegistrationReady can attempt the signup screen once per
        // service lifetime.
        signupShown = false;
        foregroundTracker = ForegroundTracker.getInstance(this);
        foregroundTracker.attach(this);

        // Must be assigned before CallLogDatabase.getInstance, which receives it as its Context.
        instance = this;
        new GcmRegistrationHelper(this).registerWithGcm();

        // The version name is cached in a static field. If the package lookup fails, the field
        // keeps its previous value, which is null on the first run.
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        messageStore = CallLogDatabase.getInstance(instance);

        // The background-priority looper of this thread serves serviceHandler. Posted runnables
        // therefore run off the main thread, one at a time, in the order they were posted.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        serviceHandler = new DialerServiceHandler(thread.getLooper());

        // Preferences must be loaded here, before startRegistration reads the operator code and
        // before codec detection receives them.
        prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);

        new ContactLoaderTask(this).execute();

        // Builds the PendingIntent that schedulePause cancels and re-arms. It starts this service
        // with the "stop_registration_and_unpublish" extra, which onStartCommand turns into a
        // posted PauseRunnable. FLAG_CANCEL_CURRENT replaces any earlier intent with request code
        // 9478.
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent stopIntent = new Intent(this, DialerService.class);
        stopIntent.putExtra("stop_registration_and_unpublish", "");
        pauseIntent = PendingIntent.getService(this, 9478, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Call-state events go to phoneStateListener. onDestroy detaches it with LISTEN_NONE.
        TelephonyManager telephonyManager = (TelephonyManager) (getSystemService(Context.TELEPHONY_SERVICE));
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Each receiver and observer registered from here on is unregistered in onDestroy. Adding
        // a new registration needs a matching unregister there, or it stays attached after the
        // service is gone.
        LocalBroadcastManager.getInstance(this).registerReceiver(dialerGuiReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));

        registerReceiver(newOutgoingCallReceiver,
                new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));

        registerReceiver(outgoingCallReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.outgoingcall"));
        registerReceiver(shutdownReceiver,
                new IntentFilter(Intent.ACTION_SHUTDOWN));
        // One receiver handles both screen-on and screen-off.
        final IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenStateFilter);
        getApplicationContext().getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
        // Registration starts before the call-log observer, connectivity receiver and locks below
        // are set up.
        startRegistration();



        resolver = getContentResolver();
        // The same callLogEntry object that callThrough later fills with the number, time and type
        // is handed to the observer.
        callLogObserver = new CallLogObserver(new Handler(), this, callLogEntry);
        resolver.registerContentObserver(Uri.parse("content://call_log/calls"), true, callLogObserver);

        IntentFilter intentFilter = new IntentFilter();
        // Connectivity changes are matched by the raw action string.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, intentFilter);

        // The partial wake lock and the full Wi-Fi lock are held for the whole life of the service
        // and released in onDestroy only if held. A failure is logged and leaves that lock unheld.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        try {
            cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MobileDialer");
            cpuWakeLock.acquire();
        } catch (Exception e) {
            Log.e("MobileDialer", "CpuLock: ", e);
        }
        try {
            wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(
                    WifiManager.WIFI_MODE_FULL, "MobileDialer");
            wifiLock.acquire();
        } catch (Exception e) {
            Log.e("MobileDialer", "WifiLock: ", e);
        }


        // The SIP provider is initialised on its own thread so that onCreate does not wait for it.
        // sipProvider can still be null afterwards, which is why many methods below check it
        // before use.
        new Thread(new SipProviderInitRunnable(this)).start();

        // Codecs are detected only on supported devices. Otherwise CodecSupport.configured stays
        // false and the user is told video calling is unavailable.
        if (CodecSupport.isDeviceSupported()) {
            CodecSupport.configured = true;
            CodecSupport.detectCodecs(prefs);
        } else {
            CodecSupport.configured = false;
            Toast.makeText(this, R.string.video_calling_is_not_supported, Toast.LENGTH_LONG).show();
        }
    }//onCreate closed

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Tears down what onCreate set up. showSplash is set so the next launch shows the splash
     * screen. stopAllTasks only starts a thread, so the stop work continues after super.onDestroy
     * returns.
     */
    @Override
    public void onDestroy() {
        RootActivity.showSplash = true;
        registrationActive = false;
        stopForeground(true);

        resolver.unregisterContentObserver(callLogObserver);

        // Cleared early so static callers stop reaching this service while the teardown runs.
        instance = null;
        TelephonyManager telephonyManager = (TelephonyManager) (getSystemService(Context.TELEPHONY_SERVICE));
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(dialerGuiReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(newOutgoingCallReceiver);
        unregisterReceiver(shutdownReceiver);
        unregisterReceiver(outgoingCallReceiver);
        unregisterReceiver(screenReceiver);
        getApplicationContext().getContentResolver().unregisterContentObserver(contactsObserver);

        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
        if (cpuWakeLock != null && cpuWakeLock.isHeld())
            cpuWakeLock.release();

        stopAllTasks();

        super.onDestroy();
    }

    /**
     * Handles two extras: the pause alarm and a push wake-up. Each arrives as a runnable posted to
     * serviceHandler, and the push intent is passed to completeWakefulIntent. Every start ends
     * with postPauseCheck, so a start while the screen is off re-arms the alarm. START_STICKY asks
     * the system to recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra("stop_registration_and_unpublish")) {
                serviceHandler.post(new PauseRunnable(this));
            }
            if (intent.hasExtra("got_push")) {
                serviceHandler.post(new PushRunnable(this));
                GCMMessageReceiver.completeWakefulIntent(intent);
            }
        }
        postPauseCheck();
        return START_STICKY;
    }

    /**
     * The screen counts as on if any display is not STATE_OFF on API 20 and above; older versions
     * ask PowerManager.isScreenOn. Only the off case schedules a pause, and this method never
     * cancels one.
     */
    public final void postPauseCheck() {
        boolean isScreenOn = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getSystemService(DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    isScreenOn = true;
                    break;
                }
            }
        } else {
            isScreenOn = ((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn();
        }
        if (!isScreenOn) {
            Log.d("DialerService", "Screen is off. scheduling PauseRegistration");
            schedulePause();
        }
    }

    public final void notifyFileTransferFailed() {
        postCallStatus(getString(R.string.ft_sending_failed));
    }

    /**
     * Synchronized so concurrent resets cannot run the checks at the same time. With the network
     * up or registration active, an operator code shorter than two characters (for example "" or
     * "7") asks the splash screen for an operator instead of registering. Otherwise
     * registerRunnable runs on a new thread. With no network and registration inactive, a splash
     * broadcast is sent under the key string exactly as written.
     */
    final synchronized void startRegistration() {
        if (DialerService.registrationActive
                || DeviceUtils.isNetworkConnected(this)) {
            if (getOpCode().length() < 2) {
                requestOperator();
            } else {
                new Thread(registerRunnable).start();
            }
        } else {
            sendSplashBroadcast("newtork_unavialble", "");
        }
    }

    /**
     * Hands the stop work to StopRegistrationThread and returns at once.
     */
    final void stopAllTasks() {
        new StopRegistrationThread(this).start();
    }

    // Places the call over VoIP or call-through, depending on the network and the user's choice
    void startCall(String number, int callType) {
        // Stays 0 when sipProvider is null, so the routing in case 0 still runs. Status 1 hands
        // the call to PendingCallThread, and any other status is ignored.
        int callState = 0;
        try {
            if (sipProvider != null) {
                callState = sipProvider.getCallStatus();
                sipProvider.callType = callType;
            }
            switch (callState) {
                case 0:
                    // Pure VoIP path: the network is up, VoIP is enabled and call-through is
                    // disabled.
                    if (DeviceUtils.isNetworkConnected(this) && !SIPProvider.getStunInfo().CALLTHROUGH
                            && SIPProvider.getStunInfo().VOIP) {
                        placeCall(number);
                        break;
                    }
                    if (SIPProvider.getStunInfo().CALLTHROUGH) {
                        // Evaluated as (provider present and not registered) or (no network). An
                        // unregistered provider, or no network at all, falls back to a
                        // call-through.
                        if (sipProvider != null && !SIPProvider.registered || !DeviceUtils.isNetworkConnected(this)) {
                            callThrough(number);
                            break;
                        }
                        // "wifion" and "gon" store view ids of the chosen option, with VoIP as the
                        // default. For example, with Wi-Fi connected, registration done and
                        // "wifion" never saved, the default equals wifi_on_voip and placeCall
                        // runs.
                        if (DeviceUtils.isWifiConnected(this)
                                && prefs.getInt("wifion", R.id.wifi_on_voip) == R.id.wifi_on_voip) {
                            placeCall(number);
                            break;
                        }
                        if (DeviceUtils.isWifiConnected(this)
                                && prefs.getInt("wifion", R.id.wifi_on_voip) == R.id.wifi_on_call_through) {
                            callThrough(number);
                            break;
                        }
                        if (DeviceUtils.isMobileConnected(this)
                                && prefs.getInt("gon", R.id.g_on_voip) == R.id.g_on_voip) {
                            placeCall(number);
                            break;
                        }
                        if (DeviceUtils.isMobileConnected(this)
                                && prefs.getInt("gon", R.id.g_on_voip) == R.id.g_on_call_through) {
                            callThrough(number);
                        }
                    }
                    // If no branch matches, for example when both call-through and VoIP are
                    // disabled, nothing happens.
                    break;
                case 1:
                    new PendingCallThread(this).start();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void pauseRegistration() {
        // Runs only when the provider exists and no call is active. Otherwise the service keeps
        // running.
        if (sipProvider != null && !SIPProvider.callActive) {
            Log.d("DialerService", "Pausing registration...");
            sipProvider.resumeKeepAlive();
            sipProvider.unpublishPresence();
            sipProvider.register(0);
            updateRegistrationImage(false);
            // Status 2 maps to the "unregistered" text in getStatusText. The balance is cleared on
            // the dialpad.
            updateDisplayStatus(getStatusText(2));
            updateBalance("");
            try {
                // The two sleeps block whichever thread calls this method.
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The static flags are cleared before the exit broadcasts, so screens react to a state
            // that already reads unregistered.
            SIPProvider.registered = false;
            SIPProvider.presencePublished = false;
            Intent splashIntent = new Intent("splash_intent");
            splashIntent.putExtra("exit", "exit");
            LocalBroadcastManager.getInstance(this).sendBroadcast(splashIntent);
            Intent messageIntent = new Intent("com.elvalio.itelmobiledialer.messageintent");
            messageIntent.putExtra("exit", "exit");
            LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
            try {
                Thread.sleep(250);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Ends with stopSelf, which leads to onDestroy releasing the locks and receivers.
            stopSelf();
        }
    }

    void openChat(String number) {
        // The IM flag comes from stunInfo, which onRegistrationReady caches from SIPProvider.
        if (!stunInfo.IM) {
            Toast.makeText(this, R.string.im_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        if (!SIPProvider.registered) {
            Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, SendMessageActivity.class);
            // The dialed number is converted to international form, using the user's own number as
            // the reference.
            intent.putExtra("number", DeviceUtils.toInternationalNumber(number, getUsername()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    void openSms(String number) {
        // When registered but the provider or its SMS address is missing, the method does nothing
        // and shows no message.
        if (!SIPProvider.registered) {
            Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_LONG).show();
        } else if (sipProvider != null && sipProvider.smsServerAddress != null) {
            // A port of 0 means no SMS server is configured
            if (sipProvider.smsServerAddress.getPort() == 0) {
                Toast.makeText(this, getText(R.string.sms_missing_prompt), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, NewSMSActivity.class);
                intent.putExtra("to1", number);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    final void handleNumberRequest(String number, int callType) {
        startCall(number, callType);
    }

    final void handleTextRequest(String number) {
        openChat(number);
    }

    // rate lookup: the rate server answers with the rate and duration for the number
    final void lookupRate(String number) {
        // Does nothing until the SIP provider has been created.
        if (sipProvider != null) {
            sipProvider.sendDialedNumber(number);
        }
    }

    final void handleRefresh() {
        postSync();
    }

    final void handleReset() {
        startRegistration();
    }

    void startRegistrationRefresh() {
        new RegistrationRefreshThread(this).start();
    }

    void refreshBalance() {
        // The displayed balance is cleared first, so no stale value shows while the query is
        // outstanding.
        updateBalance("");
        if (sipProvider != null) {
            sipProvider.sendBalanceQuery();
        }
    }

    final void placeCall(String number) {
        Log.i("MobileDialer", number);
        // The call thread starts before any screen opens. callType 0 opens the voice call screen,
        // and any other value opens the outgoing video screen with the current codec. If
        // sipProvider is null, the thread still starts but no screen opens.
        new OutgoingCallThread(this, number).start();
        if (sipProvider != null) {
            if (sipProvider.callType == 0) {
                startCallFrame("outgoing", number.toString());
            } else {
                startVideoCall("outgoing", number.toString(), "" + SIPProvider.getVideoCodec());
            }
        }
    }

    final void callThrough(String number) {
        // Acts only when call-through is enabled in stunInfo, which must already be cached by
        // onRegistrationReady.
        if (stunInfo.CALLTHROUGH) {
            callLogEntry.number = number;
            callLogEntry.time = System.currentTimeMillis();
            // Type 3 marks this entry as a call-through in the shared callLogEntry.
            callLogEntry.type = 3;

            callThroughInProgress = true;
            callAllowed = false;
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // The number is rewritten by NumberFormatter using the stored preferences before it
            // becomes a tel: URI.
            String otherNo = NumberFormatter.format(number, prefs);
            Uri uri = Uri.parse("tel:" + otherNo);
            // This global broadcast uses the action that onCreate registered outgoingCallReceiver
            // for, so this service receives it too.
            sendBroadcast(new Intent("com.elvalio.itelmobiledialer.outgoingcall"));
            callIntent.setData(uri);
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The system ACTION_CALL is launched 300 ms later from serviceHandler, after the
            // broadcast above has gone out.
            serviceHandler.postDelayed(new CallThroughRunnable(this, callIntent), 300);
        }
    }

    /**
     * Together with sendMessage, this lets other classes queue Message objects on the service
     * thread. A null message is silently dropped.
     */
    public final Message obtainMessage() {
        return serviceHandler.obtainMessage();
    }

    public final void sendMessage(Message m) {
        if (m != null)
            serviceHandler.sendMessage(m);
    }

    public final void postContactUpdate(String number) {
        serviceHandler.post(new ContactUpdateRunnable(this, number));
    }

    public final String getUsername() {
        // Both getUsername and getLoginName read the "username" key. Like the other getters, they
        // return "" when it is unset.
        return prefs.getString("username", "");
    }

    public final String getLoginName() {
        return prefs.getString("username", "");
    }

    public final String getPhone() {
        return prefs.getString("phone", "");
    }

    public final String getPassword() {
        return prefs.getString("password", "");
    }

    public final String getGcmRegistrationId() {
        return prefs.getString("gcm_registration_id", "");
    }

    public final String getSwitchIp() {
        return prefs.getString("switch_ip", "0.0.0.0");
    }

    public final int getSwitchPort() {
        // The port is stored as a string and parsed on each call, with "0" as the default. A
        // non-numeric stored value throws NumberFormatException.
        return Integer.parseInt(prefs.getString("switch_port", "0"));
    }

    public final String getOpCode() {
        return prefs.getString("op_code", "");
    }

    private String getAccess() {
        return prefs.getString("access", "");
    }

    public final byte[] getIvr() {
        // Encodes the stored string with the platform default charset. Returns an empty array when
        // unset.
        return prefs.getString("ivr", "").getBytes();
    }

    public final void postRefresh() {
        serviceHandler.post(new UpdateRunnable(this));
    }

    public final void postSync() {
        serviceHandler.post(new SyncRunnable(this));
    }

    public final void savePin(String userName, String pin) {
        // A null or empty user name leaves the stored one untouched. The PIN waits in TEMP_PIN
        // until savePasswordFromPin promotes it. commit writes synchronously, so signup listeners
        // can read both values once the broadcast arrives.
        if (userName != null && userName.length() != 0) {
            prefs.edit().putString("username", userName).commit();
        }
        prefs.edit().putString("TEMP_PIN", pin).commit();

        sendSignupBroadcast("requesttype", "pin_received");
    }

    /**
     * Signup, message, dialpad and dialer broadcasts each carry one string extra on a fixed action
     * through LocalBroadcastManager, so only receivers in this process see them.
     */
    private void sendSignupBroadcast(String key, String value) {
        Intent i = new Intent("com.elvalio.itelmobiledialer.signupintent");
        i.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    public final void notifyRegistrationFailed() {
        sendSignupBroadcast("requesttype", "failed");
    }

    public final void notifySmsAck() {
        sendSignupBroadcast("requesttype", "sms_ack");
    }

    public final void savePasswordFromPin() {
        // Copies TEMP_PIN into the password. If no PIN was saved, the password becomes "". Success
        // is reported in either case.
        String password = prefs.getString("TEMP_PIN", "");
        prefs.edit().putString("password", password).commit();

        sendSignupBroadcast("requesttype", "success");
    }

    public final void saveAccess(String value) {
        // Write-once: a value is stored only while no access value exists, and later calls are
        // ignored.
        if (getAccess().length() == 0) {
            prefs.edit().putString("access", value).commit();
        }
    }

    public final void addAccount() {
        // The account is added only when both user name and password are non-empty. Its type is
        // this package's name.
        if (!getUsername().equals("")
                && !getPassword().equals("")) {
            AccountManager am = AccountManager.get(this);
            Account account = new Account(getUsername(), getPackageName());
            am.addAccountExplicitly(account, getPassword(), null);
        }
    }

    public final void notifyGroupJoined(String groupid) {
        sendMessageBroadcast("group_joined", groupid);
    }

    public final void notifyGroupLeft(String groupid) {
        sendMessageBroadcast("group_left", groupid);
    }

    public final void updateGroupName(String groupId) {
        sendMessageBroadcast("update_group_name", groupId);
    }

    public final void updateGroupMembers(String groupId) {
        sendMessageBroadcast("update_group_members", groupId);
    }

    private void sendMessageBroadcast(String key, String value) {
        Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
        i.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    private void sendDialpadBroadcast(String key, String value) {
        Intent i = new Intent("com.elvalio.dialer.dialpad_intent_filter");
        i.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    public final void updateInfo(String call_status) {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_info", call_status);
    }

    public final void updateDisplayStatus(String display_status) {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_display_status",
                display_status);
    }

    public final void updateBalance(String balance) {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_balance", balance);
        Log.d("DialerService", "called update blance: " + balance);
    }

    public final String getStatusText(int statusCode) {
        // Maps codes 1 to 22 to localized strings. For example, 2 gives the "unregistered" text
        // used by pauseRegistration and 21 the balance label. Any other code yields "".
        String statusText = "";
        switch (statusCode) {
            case 1:
                statusText = getString(R.string.registering);
                break;
            case 2:
                statusText = getString(R.string.unregistered);
                break;
            case 3:
                statusText = getString(R.string.registered);
                break;
            case 4:
                statusText = getString(R.string.connected);
                break;
            case 5:
                statusText = getString(R.string.invalid_code);
                break;
            case 6:
                statusText = getString(R.string.incoming_call);
                break;
            case 7:
                statusText = getString(R.string.invalid_login);
                break;
            case 8:
                statusText = getString(R.string.call_progressing);
                break;
            case 9:
                statusText = getString(R.string.group_has_been_created);
                break;
            case 10:
                statusText = getString(R.string.someone_has_added_you_to_this_group);
                break;
            case 11:
                statusText = getString(R.string.you_have_left_the_group);
                break;
            case 12:
                statusText = getString(R.string.someone_has_added_someone_to_group);
                break;
            case 13:
                statusText = getString(R.string.you_have_changed_group_name);
                break;
            case 14:
                statusText = getString(R.string.someone_has_changed_group_name);
                break;
            case 15:
                statusText = getString(R.string.you_have_added_someone_to_this_group);
                break;
            case 16:
                statusText = getString(R.string.someone_has_removed_you_from_the_group);
                break;
            case 17:
                statusText = getString(R.string.you_left_the_group);
                break;
            case 18:
                statusText = getString(R.string.someone_left_group);
                break;
            case 19:
                statusText = getString(R.string.you_have_removed_someone_from_group);
                break;
            case 20:
                statusText = getString(R.string.someone_has_removed_someone_from_the_group);
                break;
            case 21:
                statusText = getString(R.string.balance_colon);
                break;
            case 22:
                statusText = getString(R.string.opcode);
                break;
            default:
                statusText = "";
        }
        return statusText;
    }

    public final void updateProfilePic(String picHash) {
        // Compared with the stored "mypichash". On a change, the download is posted and the new
        // hash is saved right away, so a repeat call with the same hash posts nothing.
        if (!picHash.equals(prefs.getString("mypichash", ""))) {
            Log.i("MobileDialer", "in downloaing pro pic");
            serviceHandler.post(new PicRunnable(this));
            prefs.edit().putString("mypichash", picHash).commit();
        }
    }

    public final void updateOperatorWebsite() {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_operator_website", "");
    }

    public final void updateRegistrationImage(boolean success) {
        Intent i = new Intent("com.elvalio.dialer.dialpad_intent_filter");
        i.putExtra("com.elvalio.itelmobiledialer.message.update_registration_image", success);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    public final void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public final void onCallEnd() {
        // The dialer screen is told the call ended. If a push started the service, the flag is
        // reset and the service stops itself.
        sendDialerBroadcast("call_finish", "Call End");
        if (GCMMessageReceiver.serviceStartedByPush) {
            GCMMessageReceiver.serviceStartedByPush = false;
            instance.stopSelf();
        }
    }

    public final void startCallFrame(String fromDialer, String number) {
        Intent intent = new Intent(this, CallFrameGUIActivity.class);

        intent.putExtra("from_dialer", fromDialer);
        intent.putExtra("number", number);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // "homekeyexit" is reset before the call screen opens. The outgoing video branch below
        // does the same.
        prefs.edit().putBoolean("homekeyexit", false).commit();
        startActivity(intent);
    }

    public final void startVideoCall(String fromDialer, String number, String codec_type) {
        // The incoming branch passes the codec type to the incoming video screen. The outgoing
        // branch omits it.
        if (fromDialer == "incoming") {

            Intent intent = new Intent(this, IncomingVideoCallAcitivity.class);

            intent.putExtra("from_dialer", fromDialer);
            intent.putExtra("number", number);
            intent.putExtra("codec_type", codec_type);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, OutgoingVideoCallerAcitivity.class);

            intent.putExtra("from_dialer", fromDialer);
            intent.putExtra("number", number);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            prefs.edit().putBoolean("homekeyexit", false).commit();
            startActivity(intent);
        }

    }

    private final void sendDialerBroadcast(String key, String value) {
        Intent i = new Intent("com.elvalio.dialer.broadcastfromdialer");
        i.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    public final void onRegistrationReady() {
        // Caches stunInfo from SIPProvider for later use by openChat, callThrough and sendTopUp.
        // Signup is needed only when the user name or password is empty and signup has not been
        // shown yet during this service lifetime.
        String userName = getUsername();
        String password = getPassword();
        String access = getAccess();
        stunInfo = SIPProvider.getStunInfo();
        boolean showSignupActivity = false;

        if (!signupShown
                && (userName == null || userName.length() == 0 || password == null || password.length() == 0)) {
            showSignupActivity = true;
        }

        if (showSignupActivity) {
            // The screen opens only when auto-provisioning and VoIP are both enabled. The SMS
            // variant is used when signupNumbers is non-empty. signupShown is set even when no
            // screen opens, so this is attempted at most once until the next onCreate.
            if (stunInfo.AUTO_PROVISION && stunInfo.VOIP) {
                Intent signupIntent = null;
                if (stunInfo.signupNumbers.size() > 0) {
                    signupIntent = new Intent(this, SignupActivityWithSMS.class);
                } else {
                    signupIntent = new Intent(this, SignupActivity.class);
                }
                signupIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                signupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(signupIntent);
            }
            signupShown = true;
        }
        if (showSignupActivity) {
            sipProvider.resumeKeepAlive();
        }
        // Broadcast related to splash screen
        Intent i = new Intent("splash_intent");
        i.putExtra("operator_name", operatorName);
        i.putExtra("operator_website", operatorWebsite);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        // Broadcast that STUN processing is complete
        sendDialerBroadcast("broadcast_message_stun_processed", "");
        // resetSession clears this flag again.
        statusBroadcasted = true;
    }

    public final void resetSession() {
        statusBroadcasted = false;
    }

    public final void updateGroupInfo(String groupId, String name,
                                      String members, int status, int isAdmin) {
        // Listeners are notified first, and then the group row is updated in the store.
        Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
        i.putExtra("update_group_info", groupId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        messageStore.updateGroup(groupId, name, members, status, isAdmin);
    }

    public final void onGroupCreated(String groupCreator, String callId, String gid,
                                     String mGroupChatName, String groupNumbers, int isAdmin) {
        Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
        i.putExtra("com.elvalio.itelmobiledialer.message.group_created", gid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        messageStore.addGroup(gid, mGroupChatName, groupNumbers, isAdmin);
        // A group created by this user gets a plain notice. Otherwise the notice names the creator
        // by contact name, or by raw number when no contact matches.
        if (groupCreator.equals(getUsername())) {
            messageStore.addGroupNotice(callId, gid, "Group has been created");
        } else {
            String name = ContactLookup.getContactName(this, groupCreator);
            if (name == null) {
                name = groupCreator;
            }
            messageStore.addGroupNotice(callId, gid, name + " has added you to the group");
        }
    }

    private CallLogEntry callLogEntry = new CallLogEntry();
    private ContentResolver resolver;
    private CallLogObserver callLogObserver;

    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    private SipProviderStartRunnable registerRunnable = new SipProviderStartRunnable(this);
    private DialerPhoneStateListener phoneStateListener = new DialerPhoneStateListener(this);
    private ArrayList tempList = null;
    AlarmManager alarmManager = null;
    PendingIntent pauseIntent = null;

    BroadcastReceiver outgoingCallReceiver = new OutgoingCallReceiver(this);

    Runnable signupRunnable = new SipSignupRunnable(this);
    Runnable pinRunnable = new SipPinRunnable(this);
    Runnable voiceCallRunnable = new SipVoiceCallRunnable(this);
    Runnable presenceRunnable = new PresenceRunnable(this);

    private BroadcastReceiver screenReceiver = new ScreenReceiver(this);
    private BroadcastReceiver dialerGuiReceiver = new DialerGuiReceiver(this);

    /**
     * Cancels and then re-arms the pause alarm, so each call pushes the deadline back. For
     * example, a call at elapsed time 10000 ms fires at 10000 + 3 × 60000 = 190000 ms. The
     * ELAPSED_REALTIME_WAKEUP type wakes the device. setExact is used from KitKat on, where plain
     * set may be deferred.
     */
    public final void schedulePause() {
        if (alarmManager != null) {
            alarmManager.cancel(pauseIntent);
            Log.d("AlarmManager", "Registration cancelled");
        }
        if (alarmManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + 3 * 60000, pauseIntent);
            } else {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + 3 * 60000, pauseIntent);
            }
            Log.d("DialerService", "PauseRegistration scheduled");
        }
    }

    long lastRegisterTime = 0, lastPauseTime = 0, retryDelay = 2000;

    private final ContentObserver contactsObserver =
            new ContactsObserver(this);

    private BroadcastReceiver newOutgoingCallReceiver = new NewOutgoingCallReceiver(this);

    private BroadcastReceiver shutdownReceiver = new ShutdownReceiver(this);

    /**
     * A single instance is reused: handleMessageReceived sets its fields with setMessage right
     * before each post.
     */
    MessageNotificationRunnable notificationHandler = new MessageNotificationRunnable(this);

    public final void storeOutgoingMessage(com.elvalio.itelmobiledialer.newMessaging.Message m, String content) {
        // Built with messageType 0, readStatus 1 and deliveryStatus -1, the same values
        // sendFailedMessages uses. A non-empty groupId stores it as a group message, and an empty
        // one as a direct message.
        MessageRecord entry = new MessageRecord();
        entry.content = content;
        entry.number = m.getUser();

        entry.timestamp = m.getTimeStamp();
        entry.messageType = 0;
        entry.readStatus = 1;
        entry.deliveryStatus = -1;
        entry.callId = m.getCallID();
        entry.groupId = m.getGroupId();
        if (m.getGroupId().length() != 0) {
            messageStore.insertGroupMessage(entry);
        } else {
            messageStore.insertMessage(entry);
        }
    }

    boolean statusBroadcasted = false;

    public final void postCallStatus(String callStatus) {
        serviceHandler.post(new StatusRunnable(this, callStatus));
    }

    public final void updatePresenceStatus(String fromUser, int state, String note) {
        // Writes to the store first. status_changed goes out only when the open chat's peer is the
        // sender, and changestatus goes out every time.
        messageStore.updatePresenceStatus(fromUser, state, note);
        if (SendMessageActivity.peerNumber.equals(fromUser)) {
            Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
            intent.putExtra("status_changed", state);

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intent.putExtra("changestatus", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final void handleMessageReceived(String serverCallID, com.elvalio.itelmobiledialer.newMessaging.Message m) {
        // A message for an unknown group creates the group locally with isAdmin 0 and asks the
        // server for its full details.
        if (m.getGroupId().length() != 0) {
            if (!messageStore.groupExists(m.getGroupId())) {
                m.getCallID();
                messageStore.addGroup(m.getGroupId(), m.getGroupName(),
                        m.getGroupMembers(), 0);
                sipProvider.queryGroupInfo(m.getGroupId());
            }
        }
        SendMessageActivity.sendingMessage = true;
        MessageRecord entry = new MessageRecord();
        entry.content = m.getMsgContent().toString();
        entry.number = m.getFromUser().toString();
        entry.deliveryStatus = 200;
        entry.timestamp = m.getTimeStamp();
        entry.messageType = 1;
        entry.groupId = m.getGroupId();

        // Marked read only when the chat screen is resumed on this conversation. For example, with
        // peerNumber "+123", a direct message (groupId "") from "+123" is read. A message whose
        // groupId equals the screen's groupId is also read. Anything else is unread.
        if (SendMessageActivity.isResumed
                && ((entry.groupId.length() == 0
                && entry.number.equalsIgnoreCase(SendMessageActivity.peerNumber))
                || entry.groupId.equalsIgnoreCase(SendMessageActivity.groupId))) {
            entry.readStatus = 1;
        } else {
            entry.readStatus = 0;
        }
        entry.callId = serverCallID;
        if (m.getGroupId().length() == 0) {
            messageStore.insertMessage(entry);
        } else {
            messageStore.insertGroupMessage(entry);
        }
        // After storing, a tab badge is requested on the splash screen and the notification
        // runnable is posted to the service thread.
        sendSplashBroadcast("show_tab_notification", "");
        notificationHandler.setMessage(entry.number, entry.content, entry.groupId);
        serviceHandler.post(notificationHandler);
    }

    private void sendSplashBroadcast(String key, String value) {
        Intent i = new Intent("splash_intent");
        i.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    public final void storeContact(String contactNo) {
        // Empty numbers and the user's own number are ignored. Otherwise the contact is stored and
        // a sync is posted.
        if (contactNo.length() > 0 && !contactNo.equals(getUsername())) {
            messageStore.insertContact(contactNo);
            postSync();
        }
    }

    public final void updatePresence(String status) {
        // Presence updates are posted only after SIPProvider has found a balance. Before that they
        // are dropped.
        if (SIPProvider.balanceFound) {
            serviceHandler.post(new PresenceUpdateRunnable(this, status));
        }
    }

    public final void showRateDuration(String rateDuration) {
        sendDialpadBroadcast("rate_duration", rateDuration);
    }

    public final void fetchProfilePicture(String otherUser, String hashcode) {
        // A download is posted only when the hash differs from the one stored for that user.
        if (!hashcode.equals(messageStore.getProfilePicHash(otherUser))) {
            Log.i("MobileDialer", "in downloaing pro pic");
            serviceHandler.post(new ProfilePicRunnable(this, otherUser, hashcode));
        }
    }

    public final void notifyNewMessage(String originator, String message, String groupID) {
        // Notifies unless the chat screen is resumed on this exact conversation. For example, with
        // the screen open on group "g1", a message for "g1" is silent, while a direct message from
        // any number raises a notification.
        if (!SendMessageActivity.isResumed ||
                ((groupID.length() != 0 ||
                        !originator.equalsIgnoreCase(SendMessageActivity.peerNumber))
                        && !groupID.equalsIgnoreCase((SendMessageActivity.groupId)))) {

            foregroundTracker = ForegroundTracker.getInstance(this);
            foregroundTracker.notifyMessage(originator, message);
        }
    }

    public final void showDisplayStatus(String displayStatus) {
        sendDialerBroadcast("display_status", displayStatus);
    }

    public final void showDisplayDuration(String displayDuration) {
        sendDialerBroadcast("display_duration", displayDuration);
    }

    public final void clearNumber() {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_number", "");
    }

    public final void setNumber(String number) {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_number", number);
    }

    public final void broadcastVideoAccept(int status) {
        sendDialerBroadcast("video_accept", String.valueOf(status));
    }

    public final void resetText() {
        sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.reset_text", "");
    }

    public final void stopDialogue() {
        sendDialerBroadcast("stop_dialogue", "");
    }

    public final void startRinging() {
        mediaController.startRinging();
    }

    public final void setAudioMode(boolean onCall) {
        mediaController.setCallMode(onCall);
    }

    public final void requestOperator() {
        sendSplashBroadcast("get_operator", "");
    }

    public final void sendTopUp() {
        // Requires sipProvider and its top-up address to be set. The host comes from that address
        // and the port from stunInfo.
        TopUpEngine.setCredentials(getUsername(),
                getPassword(),
                sipProvider.topUpServerAddress.getAddress().getHostAddress(),
                stunInfo.mobileTopUpServerPort);
    }

    public final void sendFailedMessages(String otherUser) {
        // Rebuilds each failed row from its "date", "messagecontent" and "callerid" columns as an
        // outgoing direct message and queues it for resending.
        Cursor cursor = messageStore.getFailedMessages(otherUser);
        if (cursor != null) {
            Log.d("DialerService", "Failed File Count for " + otherUser + " is : " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    try {
                        MessageRecord m = new MessageRecord();
                        m.timestamp = cursor.getLong(cursor.getColumnIndex("date"));
                        m.number = otherUser;
                        m.groupId = "";
                        m.readStatus = 1;
                        m.content = cursor.getString(cursor.getColumnIndex("messagecontent"));
                        m.messageType = 0;
                        m.callId = cursor.getString(cursor.getColumnIndex("callerid"));
                        m.deliveryStatus = -1;
                        if (sipProvider != null) {
                            sipProvider.fileSendQueue.addToQueue(m);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed once every row has been read. When sipProvider is null, the
            // rows are read but nothing is queued.
            cursor.close();
        }
    }
}
