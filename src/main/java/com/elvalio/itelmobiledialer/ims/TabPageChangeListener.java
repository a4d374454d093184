/*
 * Keeps the three-tab header in step with the ViewPager. On each page selection, the chosen tab
 * gets the selected background and white text and the other two get plain backgrounds and black
 * text. Action buttons are shown on the first two pages and hidden on the third. Scroll-state
 * changes make one of the two message fragments leave selection mode.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.view.ViewPager;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener
{
	final IMSFragmentActivity activity;

	TabPageChangeListener(IMSFragmentActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
		switch(state)
		{
			// ViewPager reports 0 when scrolling is idle and 1 when the user starts dragging.
			// Here, 0 resets the messages fragment and 1 resets the group messages fragment.
			case 0:
				activity.messagesFragment.exitSelectionMode();
				break;
			case 1:
				activity.groupMessagesFragment.exitSelectionMode();
				break;
			// State 2, settling, changes nothing.
			default:
				break;

		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int offsetPixels)
	{
	}

	@Override
	public final void onPageSelected(int position)
	{
		switch(position)
		{
			// Page 0 is the messages tab. It takes the left selected background and white text,
			// and action buttons stay visible.
			case 0:
				activity.messagesTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_left_selected);
				activity.groupMessagesTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_middle);
				activity.statusTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_right);
				activity.messagesTab.setTextColor(activity.getResources().getColor(android.R.color.white));
				activity.groupMessagesTab.setTextColor(activity.getResources().getColor(android.R.color.black));
				activity.statusTab.setTextColor(activity.getResources().getColor(android.R.color.black));
				IMSFragmentActivity.showActionButtons(activity);
				break;

			// Page 1 is the group messages tab. It takes the middle selected background and white
			// text, and action buttons stay visible.
			case 1:
				activity.messagesTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_left);
				activity.groupMessagesTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_middle_selected);
				activity.statusTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_right);
				activity.messagesTab.setTextColor(activity.getResources().getColor(android.R.color.black));
				activity.groupMessagesTab.setTextColor(activity.getResources().getColor(android.R.color.white));
				activity.statusTab.setTextColor(activity.getResources().getColor(android.R.color.black));
				IMSFragmentActivity.showActionButtons(activity);
				break;

			// Page 2 is the status tab. It takes the right selected background and white text, and
			// the action buttons are hidden.
			case 2:
				activity.messagesTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_left);
				activity.groupMessagesTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_middle);
				activity.statusTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_right_selected);
				activity.messagesTab.setTextColor(activity.getResources().getColor(android.R.color.black));
				activity.groupMessagesTab.setTextColor(activity.getResources().getColor(android.R.color.black));
				activity.statusTab.setTextColor(activity.getResources().getColor(android.R.color.white));
				IMSFragmentActivity.hideActionButtons(activity);
				break;
		}
	}
}
