package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

	@Test
	public void anEmptyOperatorCodeIsAskedFor() {
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		// Created after the activity; the dialog appears only once the main looper has run both.
		ServiceController<DialerService> service = Robolectric.buildService(DialerService.class).create();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(root.getString(R.string.opcode_message), shadowOf(dialog).getMessage().toString());
		// Destroyed here so the service does not run on into later tests.
		service.destroy();
	}

	@Test
	public void credentialsLeftEmptyAreAskedForAgain() {
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		Intent options = new Intent(root, Options.class);
		// receiveResult hands onActivityResult the request code used here, so it must be the code
		// RootActivity treats as the Options result.
		root.startActivityForResult(options, 100010);
		// A cancelled result with no data counts as credentials left empty.
		shadowOf(root).receiveResult(options, Activity.RESULT_CANCELED, null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(root.getString(R.string.empty_credential_alert), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Options.class.getName(), shadowOf(root).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
