/*
 * Shows a number input field with an info line and a registration icon, backed by a bound dialer
 * service and a local broadcast receiver for dialpad events. onCreate binds the service, finds the
 * views, posts the first text and icon through a Handler and registers the receiver; onDestroy
 * undoes the registration and the binding. Picking a contact fills the input directly when one
 * number comes back, or stores the list in numbers and shows a dialog built by onCreateDialog when
 * several come back.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.service.DialerServiceConnector;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactNumberParser;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 該Activity顯示撥打電話的費率，同時提供撥打電話的輸入框
 *
 */
public class RateActivity extends Activity {

	/**
	 * Created in onCreate before the first setInfoText or setStatusIcon call; both post through
	 * it, so calling them earlier would throw a NullPointerException.
	 */
	private Handler handler;
	BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);
	DialerServiceConnector serviceClient;

	/**
	 * Posts the change instead of setting it directly, so callers on any thread are fine; the
	 * Runnable runs on the thread that built the handler, the main thread in onCreate.
	 */
	public final void setInfoText(String text) {
		handler.post(new SetInfoTextRunnable(this, text));
	}

	public final void setStatusIcon(boolean status) {
		int icon = status ? R.drawable.active : R.drawable.inactive;
		handler.post(new SetRegistrationIconRunnable(this, icon));
	}

	/**
	 * List filled by ContactNumberParser: element 0 is used as a dialog title and the elements
	 * after it as phone numbers, as onActivityResult and onCreateDialog read it.
	 */
	List numbers = new LinkedList();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick is handled; a cancelled pick leaves the input and numbers
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			numbers = ContactNumberParser.getInstance().getNumbersFromUri(this, data.getData());
			int count = numbers.size();
			// Fewer than two entries means there is no number after the title entry, so nothing is
			// filled in.
			if (count < 2) {
				Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
			} else if (count == 2) {
				// With exactly two entries the single number sits at index 1; replaceAll("\\D",
				// "") keeps digits only, so "+1 (555) 010-2000" becomes "15550102000".
				String number = (String) numbers.get(1);
				number = number.replaceAll("\\D", "");
				inputView.setText(number);
			} else {
				// The cached dialog is removed first so showDialog calls onCreateDialog again with
				// the new list, instead of reusing the previous contact's dialog.
				removeDialog(requestCode);
				showDialog(requestCode);
			}
		}
	}

	public void onClick( View v ){
		switch(v.getId()){
			// The view id doubles as the request code, which returns as requestCode in
			// onActivityResult and is then used as the dialog id.
			case R.id.add_contact: ContactNumberParser.getInstance().pickContact(this, v.getId()); break;
		}
	}

	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		setContentView(R.layout.rate);
		serviceClient = new DialerServiceConnector(this).bind();
		
		inputView = (EditText) findViewById( R.id.input );
		outputView = (TextView) findViewById( R.id.output );
		handler = new Handler();
		setInfoText(ITelMobileDialerGUI.infoText);
		setStatusIcon(SIPProvider.registered);		
		// Must stay paired with the unregister in onDestroy, or the receiver keeps a reference to
		// this activity after it is gone.
		LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		inputView.addTextChangedListener( new InputWatcher(this));
		inputView.requestFocus();
	}
	
	EditText inputView;
	TextView outputView;

	/**
	 * 這個地方是說，如果一個聯絡人有兩個以上的電話號碼則直接以這個Dialog提示
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// With nothing pending, no dialog is created.
		if (numbers.isEmpty()) {
			return null;
		}
		// remove(0) takes the title out of the shared list, so the items are the numbers only; for
		// [name, a, b] the title is name and the items are [a, b].
		String title = (String) numbers.remove(0);
		return new AlertDialog.Builder(this).setTitle(title).setIcon(R.drawable.icon).setItems((CharSequence[]) numbers.toArray(new String[] {}),
				new ContactNumberListener(this)).create();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
		serviceClient.unbind();
		super.onDestroy();
	}
	
	/**
	 * 如果按了返回鍵則退出本activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed and closes the activity; every other key returns false and
		// is reported as not handled.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			handled = true;
			break;

		default:
			break;
		}		
		return handled;
	}
	
	@Override
	protected void onResume() {
		// Asks the input method to show the soft keyboard for the input field each time the
		// activity returns to the foreground.
		super.onResume();
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
	}
}
