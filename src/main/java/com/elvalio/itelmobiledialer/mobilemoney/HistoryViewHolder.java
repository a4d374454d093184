package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * This class is a data holder for TransferHistoryAdapter 
 */

final class HistoryViewHolder {

	/**
	 * Header rows fill only timeText; the other views stay null for them.
	 */
	ImageView typeIcon;
	TextView numberText;
	TextView nameText;
	TextView timeText;
	ImageView contactImage;
	TextView durationText;
	/**
	 * The layout type these views were taken from, so a recycled view from the other type gets its
	 * views looked up again.
	 */
	int viewType;
	/**
	 * Set only for item rows.
	 */
	long transactionId;

}
