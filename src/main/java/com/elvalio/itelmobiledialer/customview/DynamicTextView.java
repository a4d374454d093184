package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

// A one-line text that scrolls when it is longer than the view, whether or not it has the focus.
public class DynamicTextView extends TextView {

	public DynamicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A limit of -1 repeats the marquee forever.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * TextView runs the marquee only while focused, so this keeps it scrolling.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
