package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one group member row, kept for row recycling.
 */
final class GroupMemberViewHolder {
	TextView nameText;
	TextView statusText;
	ImageView stateIcon;
	ImageView contactImage;
	ImageButton callButton;
	ImageButton videoCallButton;
	ImageButton addToContactButton;
	ImageButton removeButton;
}
