package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class CancelStatusClickListener implements OnClickListener {
	final StatusFragment f;
	CancelStatusClickListener(StatusFragment f){
		this.f = f;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

	}
}
