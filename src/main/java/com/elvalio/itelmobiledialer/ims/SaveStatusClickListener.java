package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.EditText;

final class SaveStatusClickListener implements OnClickListener {
	final StatusFragment f;
	final EditText input;
	SaveStatusClickListener(StatusFragment f, EditText input){
		this.f = f;
		this.input = input;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		f.statusText.setText(input.getText().toString());
		f.postStatus();
	}
}
