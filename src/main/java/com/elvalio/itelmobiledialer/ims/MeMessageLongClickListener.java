/*
 * Does the same as the received-side handler, but for sent bubbles. On a long press it shows the
 * options popup at the sent bubble's left edge plus popupMargin, with the top clamped to at least
 * popupHeight. It then stores the message text, peer number and timestamp on the activity as the
 * current selection.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.Gravity;
import android.view.View;

final class MeMessageLongClickListener implements View.OnLongClickListener{
	 final MessageCursorAdapter adapter;
	 final MessageViewHolder holder;
	 final String messageContent;
	 final Long timestamp;
	 MeMessageLongClickListener(MessageCursorAdapter adapter,final MessageViewHolder holder, final String message, final Long timestamp) {
		 this.adapter = adapter;
		 this.holder = holder;
		 this.messageContent = message;
		 this.timestamp = timestamp;
	 }
		@Override
		public boolean onLongClick(View view) {
            // The sent-side rectangle is kept in popupRect, separate from the anchorRect that the
            // received-side handler uses.
            adapter.activity.popupRect = SendMessageActivity.getScreenRect(holder.meContainer);

            if (adapter.activity.popupRect.top < adapter.activity.popupHeight)
                adapter.activity.popupRect.top = adapter.activity.popupHeight;
            adapter.activity.messageOptionsPopup.showAtLocation(holder.messageMe, Gravity.NO_GRAVITY, adapter.activity.popupRect.left + adapter.activity.popupMargin, adapter.activity.popupRect.top + adapter.activity.popupTopOffset);

            adapter.activity.selectedMessageText = messageContent;
            adapter.activity.selectedMessageNumber = adapter.activity.peerNumber;

        adapter.activity.selectedMessageTime = timestamp;
			// Returns false, so the long press is not marked as consumed.
			return false;
		}

}
