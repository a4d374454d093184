/*
 * Selects all text in the number field from the tooltip's Select All button; unlike Copy and
 * Paste, it leaves the tooltip open.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class SelectAllClickListener implements View.OnClickListener{
	final TooltipLongClickListener tooltip;
	
	SelectAllClickListener(TooltipLongClickListener tooltip) {
		this.tooltip = tooltip;
	}
	
		public final void onClick(View v) {
			tooltip.initializer.gui.numberView.selectAll();
		}
}
