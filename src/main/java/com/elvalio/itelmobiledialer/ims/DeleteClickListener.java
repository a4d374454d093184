package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class DeleteClickListener implements OnClickListener {
	final MessageOptionsPopup popup;
	DeleteClickListener(MessageOptionsPopup popup){
		this.popup = popup;
	}
	@Override
	public void onClick(View view) {
		// Group messages are keyed by group id and timestamp, one-to-one messages by the peer
		// number and timestamp.
		if (SendMessageActivity.isGroupChat) {
			popup.messageManager.deleteGroupMessage(SendMessageActivity.groupId,
					SendMessageActivity.selectedMessageTime);
		} else {
			popup.messageManager.deleteMessage(SendMessageActivity.selectedMessageNumber,
					SendMessageActivity.selectedMessageTime);
		}
		Toast.makeText(popup.context, R.string.deleted,
				Toast.LENGTH_SHORT).show();
		popup.dismiss();

	}
}
