package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

// A drawer of two children, the handle and the content: a tap on the handle opens or closes the content.
public class MultiDirectionSlidingDrawer extends LinearLayout implements View.OnClickListener {
	private View content;
	private boolean opened;
	private DtmfPadShownCallback openListener;
	private DtmfPadHiddenCallback closeListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must have at least two children: the first is the handle, the second the
		// content.
		getChildAt(0).setOnClickListener(this);
		content = getChildAt(1);
		// Content starts hidden to match opened, which starts false.
		content.setVisibility(GONE);
	}

	public void setOnDrawerOpenListener(DtmfPadShownCallback listener) {
		openListener = listener;
	}

	public void setOnDrawerCloseListener(DtmfPadHiddenCallback listener) {
		closeListener = listener;
	}

	@Override
	public void onClick(View handle) {
		// Each tap flips the state, and exactly one listener, if set, hears of it.
		opened = !opened;
		content.setVisibility(opened ? VISIBLE : GONE);
		if (opened && openListener != null) {
			openListener.onDtmfPadShown();
		} else if (!opened && closeListener != null) {
			closeListener.onDtmfPadHidden();
		}
	}
}
