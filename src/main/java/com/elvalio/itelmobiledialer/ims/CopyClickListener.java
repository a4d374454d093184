package com.elvalio.itelmobiledialer.ims;

import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;

final class CopyClickListener implements OnClickListener {
	final MessageOptionsPopup popup;
	CopyClickListener(MessageOptionsPopup popup){
		this.popup = popup;
	}
	@Override
	public void onClick(View view) {

		// Before API 11 only the android.text clipboard with setText exists; newer versions take a
		// ClipData, here plain text under a fixed label.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			@SuppressWarnings("deprecation")
			ClipboardManager clipboard = (ClipboardManager) popup.context
					.getSystemService(popup.context.CLIPBOARD_SERVICE);
			clipboard.setText(SendMessageActivity.selectedMessageText);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) popup.context
					.getSystemService(popup.context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData
					.newPlainText("label", SendMessageActivity.selectedMessageText);
			clipboard.setPrimaryClip(clip);
		}
		popup.dismiss();

	}
}
