package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one chat history row, kept so a recycled row skips the view lookups.
 */
final class GroupHistoryViewHolder {

	TextView			headerText;
	CheckBox			selectCheckBox;
	TextView			nameText;
	ImageView			typeIcon;
	TextView			subtitleText; // Participant count if group, else number or "unknown"
	TextView			timeText; // Time of most recent message in chat
	ImageView			contactImage; // Drawable icon
	TextView			contentText; // Latest message
	TextView			badgeText; // Number of unread messages
	LinearLayout		contentLayout;
	LinearLayout		headerLayout;

	
	/**
	 * Group id of the chat shown in this row.
	 */
	String	groupId;

}
