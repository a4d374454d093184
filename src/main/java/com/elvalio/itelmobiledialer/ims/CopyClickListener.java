package com.elvalio.itelmobiledialer.ims;

import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;

final class CopyClickListener implements OnClickListener {
	final MessageOptionsPopup p;
	CopyClickListener(MessageOptionsPopup p){
		this.p = p;
	}
	@Override
	public void onClick(View arg0) {

		if (Build.VERSION.SDK_INT < 11) {
			@SuppressWarnings("deprecation")
			ClipboardManager clipboard = (ClipboardManager) p.context
					.getSystemService(p.context.CLIPBOARD_SERVICE);
			clipboard.setText(SendMessageActivity.selectedMessageText);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) p.context
					.getSystemService(p.context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData
					.newPlainText("label", SendMessageActivity.selectedMessageText);
			clipboard.setPrimaryClip(clip);
		}
		p.dismiss();

	}
}
