/*
 * Holds one list row's widgets, its row ID, and the view type the widgets were looked up for.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;
import android.widget.TextView;

final class TopUpLogViewHolder {
	TextView name;
	TextView number;
	TextView time;
	TextView duration;
	ImageView typeIcon;
	ImageView contactImage;
	long rowId;
	int viewType;
}
