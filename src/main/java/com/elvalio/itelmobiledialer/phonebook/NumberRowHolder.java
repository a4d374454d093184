package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one number row, kept in the row's tag; listeners strip number to digits.
 */
final class NumberRowHolder {
	TextView numberView, typeView;
	ImageView callFreeIcon;
	ImageButton smsButton, imsButton, videoButton;
	View divider1, divider2, divider3;
	String number;
	int rowFlag;
}
