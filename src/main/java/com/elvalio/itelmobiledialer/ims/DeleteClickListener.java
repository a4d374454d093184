package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class DeleteClickListener implements OnClickListener {
	final MessageOptionsPopup p;
	DeleteClickListener(MessageOptionsPopup p){
		this.p = p;
	}
	@Override
	public void onClick(View arg0) {
		if (SendMessageActivity.isGroupChat) {
			p.messageManager.deleteGroupMessage(SendMessageActivity.groupId,
					SendMessageActivity.selectedMessageTime.longValue());
		} else {
			p.messageManager.deleteMessage(SendMessageActivity.selectedMessageNumber,
					SendMessageActivity.selectedMessageTime.longValue());
		}
		Toast toast = Toast.makeText(p.context, R.string.deleted,
				Toast.LENGTH_SHORT);
		toast.show();
		p.dismiss();

	}
}
