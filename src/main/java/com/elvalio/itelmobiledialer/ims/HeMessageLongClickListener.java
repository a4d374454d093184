/*
 * Shows the message-options popup when a received bubble is long-pressed, anchored at the bubble's
 * right edge plus popupRightOffset. It also records the message text, the conversation's peer
 * number and the timestamp on the activity as the selection the popup acts on.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.Gravity;
import android.view.View;

final class HeMessageLongClickListener implements View.OnLongClickListener{
	 final MessageCursorAdapter adapter;
	 final MessageViewHolder holder;
	 final String messageContent;
	 final Long timestamp;
	 HeMessageLongClickListener(MessageCursorAdapter adapter,final MessageViewHolder holder, final String message, final Long timestamp) {
		 this.adapter = adapter;
		 this.holder = holder;
		 this.messageContent = message;
		 this.timestamp = timestamp;
	 }
		@Override
		public boolean onLongClick(View view) {
            adapter.activity.anchorRect = SendMessageActivity.getScreenRect(holder.heContainer);

            // A bubble whose top lies above popupHeight is placed as if its top were at
            // popupHeight.
            if (adapter.activity.anchorRect.top < adapter.activity.popupHeight)
                adapter.activity.anchorRect.top = adapter.activity.popupHeight;
            adapter.activity.messageOptionsPopup.showAtLocation(holder.messageHe, Gravity.NO_GRAVITY, adapter.activity.anchorRect.right + adapter.activity.popupRightOffset, adapter.activity.anchorRect.top + adapter.activity.popupTopOffset);

            adapter.activity.selectedMessageText = messageContent;
            adapter.activity.selectedMessageNumber = adapter.activity.peerNumber;

        adapter.activity.selectedMessageTime = timestamp;
		// Returning false leaves the long press unconsumed, so the framework may handle it
		// further.
		return false;
		}

}
