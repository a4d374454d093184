package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.EditText;

final class SaveStatusClickListener implements OnClickListener {
	final StatusFragment fragment;
	final EditText input;
	SaveStatusClickListener(StatusFragment fragment, EditText input){
		this.fragment = fragment;
		this.input = input;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// The text must go into statusText first, because postStatus reads the note from that view
		// rather than from the dialog.
		fragment.statusText.setText(input.getText().toString());
		fragment.postStatus();
	}
}
