/*
 * Implemented by the sharing fragment's host activity. It receives the tapped grid position, 0 to
 * 3.
 */
package com.elvalio.itelmobiledialer.ims;

public interface OptionClickedListener
{
	public abstract void onOptionClicked(int optionId);
}
