package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

// The dialled-number field: the dial pad types into it, so the soft keyboard stays hidden.
public class NumberView extends EditText {

	public NumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Focus and cursor keep working; only the soft keyboard is kept from showing.
		setShowSoftInputOnFocus(false);
	}
}
