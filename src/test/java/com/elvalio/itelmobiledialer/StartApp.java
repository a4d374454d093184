package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.StandInSwitch;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

/** The app's start against the stand-in switch: `mvn -q -B -o test -Dtest=StartApp` prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.RealTabHost.class, StartApp.RealTabSpec.class})
public class StartApp {
	/** Lets TabHost add its tabs as Android does (Robolectric's shadow keeps them off the TabWidget); tab contents stay empty. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
		@RealObject
		TabHost.TabSpec spec;

		@Implementation
		protected TabHost.TabSpec setContent(Intent intent) {
			// Uses the View factory overload, so the intent is ignored.
			return spec.setContent(tag -> new View(RuntimeEnvironment.getApplication()));
		}
	}

	public static final String USER = "8801711000001";
	public static final String PASSWORD = "secret";

	/** Starts the stand-in with an account and stores what a user would have: the provisioning address and credentials. */
	public static StandInSwitch standIn(String opCode, String password) throws IOException {
		StandInSwitch standIn = new StandInSwitch().start();
		// The account always gets PASSWORD, and password only goes to the preferences. Any other
		// value stores credentials the switch rejects.
		standIn.addAccount(USER, PASSWORD, "10.00");
		Application app = RuntimeEnvironment.getApplication();
		FileOutputStream out = app.openFileOutput("FB_PROV_IP.txt", Context.MODE_PRIVATE);
		out.write(("127.0.0.2:" + standIn.provisioningPort() + "\n").getBytes());
		out.close();
		// commit writes before returning, so RootActivity finds the values.
		app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("op_code", opCode).putString("username", USER)
				.putString("password", password).putString("phone", USER).commit();
		return standIn;
	}

	/** Creates the DialerService that RootActivity's startService asked for and connects the bindings made before, as Android would. */
	public static ServiceController<DialerService> startedService() {
		// Robolectric only records startService, so the service is built here from that recorded
		// intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<DialerService> service = Robolectric.buildService(DialerService.class, started).create().startCommand(0, 1);
		// Bindings made before the service existed are connected now.
		for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
			connection.onServiceConnected(started.getComponent(), service.get().onBind(started));
		}
		return service;
	}

	/** The dial pad tab, whose parent is root as in the TabHost. */
	public static ActivityController<ITelMobileDialerGUI> dialPad(RootActivity root) {
		ActivityController<ITelMobileDialerGUI> controller = Robolectric.buildActivity(ITelMobileDialerGUI.class);
		// getParent() then returns root, as it would inside the TabHost.
		shadowOf(controller.get()).setParent(root);
		return controller.setup();
	}

	/** Runs the main looper until done holds or timeoutMillis pass; returns done's last value. */
	public static boolean runUntil(java.util.function.BooleanSupplier done, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		// Idles the main looper between polls so posted work runs; the sleep gives other threads
		// time.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A last idle so work posted after done turned true has run before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}

	@Test
	public void start() throws Exception {
		StandInSwitch standIn = standIn(StandInSwitch.OPERATOR_CODE, PASSWORD);
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		ServiceController<DialerService> service = startedService();
		// The dial pad is built only after the splash is gone.
		runUntil(() -> !RootActivity.showSplash, 15000);
		ITelMobileDialerGUI dialPad = dialPad(root).get();
		// Not asserted: the test prints whether registration and the balance arrived within 15 s.
		boolean registered = runUntil(() -> SIPProvider.registered && ITelMobileDialerGUI.balance.length() > 0, 15000);

		TabWidget tabs = ((TabHost) root.findViewById(android.R.id.tabhost)).getTabWidget();
		System.out.println("Stand-in switch: provisioning 127.0.0.2:" + standIn.provisioningPort() + ", switch 127.0.0.1:" + standIn.switchPort());
		System.out.println("Tabs: " + tabs.getTabCount() + " (current " + ((TabHost) root.findViewById(android.R.id.tabhost)).getCurrentTabTag() + ")");
		Drawable icon = root.findViewById(R.id.registration_status).getBackground();
		System.out.println("Registration: " + (registered ? "registered" : "not registered") + ", icon "
				+ (icon == null ? "none" : root.getResources().getResourceEntryName(shadowOf(icon).getCreatedFromResId())));
		System.out.println("Switch holds registration: " + standIn.isRegistered(USER));
		System.out.println("Dial pad " + ((TextView) dialPad.findViewById(R.id.balance)).getText());
		System.out.println("Dial pad operator: " + ((TextView) dialPad.findViewById(R.id.operator)).getText());
		System.out.println("Dial pad status: " + ((TextView) dialPad.findViewById(R.id.status)).getText());
		// Stops the service before the switch it talks to.
		service.destroy();
		standIn.stop();
	}
}
