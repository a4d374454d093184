/*
 * Builds the dialer screen when run: it inflates the main layout, stores its views into fields of
 * the dialer activity and wires the number field's long-press tooltip, text watcher and selection
 * handling. The helper listeners reach the activity back through this object's gui field, so the
 * view fields must be assigned here before any of them fire. It ends by initializing the dialer
 * and bottom bar and by choosing whether the extra button offers a video call or adding a contact.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.DynamicTextView;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class LayoutInitializer implements Runnable{
	
	final ITelMobileDialerGUI gui;
	LayoutInitializer(ITelMobileDialerGUI gui) {
		this.gui= gui;
	}
	
	public final void run() {
		gui.setContentView(R.layout.main);
		// The delete key's long press is handled by the dialer activity itself.
		gui.findViewById(R.id.delete).setOnLongClickListener(gui);
		
		// Hide the on-screen keypad in landscape when a hardware keyboard is present
		Configuration config = gui.getResources().getConfiguration();
		if (config.keyboard != Configuration.KEYBOARD_NOKEYS && config.orientation == Configuration.ORIENTATION_LANDSCAPE) 
			gui.findViewById(R.id.keypad).setVisibility(View.GONE);
		
		gui.callButton = gui.findViewById(R.id.call);
		gui.operatorView = (DynamicTextView) gui.findViewById(R.id.operator);
		
		gui.statusView = (DynamicTextView) gui.findViewById(R.id.status);
		
		gui.numberView = (NumberView) gui.findViewById(R.id.number);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The selection callback API exists only from Honeycomb on; there the no-op callback
			// refuses to start the system text selection bar, so the custom tooltip is the only
			// copy and paste menu.
			gui.numberView.setCustomSelectionActionModeCallback(new NoOpActionModeCallback(this));		
		}
		
		gui.numberView.setOnLongClickListener(new TooltipLongClickListener(this));
		
		// Refresh the rate and duration whenever the number changes
		gui.numberView.addTextChangedListener(new NumberTextWatcher(this));
		
		gui.websiteView = (DynamicTextView) gui.findViewById(R.id.website);
		
		gui.rateView = (TextView)gui.findViewById(R.id.rate);
		gui.durationView = (TextView)gui.findViewById(R.id.duration);
		
		// Focus goes to the number field so typed digits land there.
		gui.numberView.requestFocus();
		
		// Called after every view field above is assigned, so anything it reads from them is
		// already set.
		gui.initializeDialer();
		
		ITelMobileDialerGUI.bottomBar(gui);
		
		ImageButton addContactButton = (ImageButton)gui.findViewById(R.id.add_contact);
		// The STUN info's VIDEO flag decides the button face; each branch sets the icon and its
		// caption together so they always match.
		if(SIPProvider.getStunInfo().VIDEO){
			addContactButton.setImageResource(R.drawable.ic_video_call_button);
			((TextView) gui.findViewById(R.id.add_contact_word)).setText(R.string.video_call);
		} else{
			addContactButton.setImageResource(R.drawable.add_contact);
			((TextView) gui.findViewById(R.id.add_contact_word)).setText(R.string.add_contact);
		}
	}

}
