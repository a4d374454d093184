/*
 * Keeps the three call-log tabs' look in step with the ViewPager and leaves selection or edit
 * modes when scrolling changes state. onPageSelected restyles the tabs. onPageScrollStateChanged
 * calls into the activity's fragments.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class CallLogPageChangeListener implements ViewPager.OnPageChangeListener
{
	/**
	 * Supplies the three tab views and the fragments whose selection modes get closed.
	 */
	final CallLogActivity activity;
	
	CallLogPageChangeListener(CallLogActivity activity)
	{
		this.activity = activity;
	}
	
@Override
public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
{
}

@Override
public final void onPageSelected(int position)
{
    // Page 0 is the all-calls tab, 1 the VoIP tab and 2 the access-number tab. The selected tab
    // gets its "selected" background and white text, and the other two get plain backgrounds and
    // black text. Any other position leaves the tabs unchanged.
    switch(position)
    {
    case 0:
    	activity.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
    	activity.voipTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
    	activity.accessNumberTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
    	
    	activity.allTab.setTextColor(activity.getResources().getColor(R.color.white));
    	activity.voipTab.setTextColor(activity.getResources().getColor(R.color.black));
    	activity.accessNumberTab.setTextColor(activity.getResources().getColor(R.color.black));
    	return;

    case 1:
    	activity.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
    	activity.voipTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
    	activity.accessNumberTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
    	
    	activity.allTab.setTextColor(activity.getResources().getColor(R.color.black));
    	activity.voipTab.setTextColor(activity.getResources().getColor(R.color.white));
    	activity.accessNumberTab.setTextColor(activity.getResources().getColor(R.color.black));
    	return;

    case 2:
    	activity.allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
    	activity.voipTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
    	activity.accessNumberTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
    	
    	activity.allTab.setTextColor(activity.getResources().getColor(R.color.black));
    	activity.voipTab.setTextColor(activity.getResources().getColor(R.color.black));
    	activity.accessNumberTab.setTextColor(activity.getResources().getColor(R.color.white));
    	return;
    }
}

@Override
public final void onPageScrollStateChanged(int state)
{
    // The states are ViewPager's constants: 0 idle, 1 dragging, 2 settling. Any other value does
    // nothing.
    switch(state)
    {
    default:
    	return;

    case 0:
    	// When idle, the all-calls fragment leaves edit mode if it exists; otherwise the VoIP
    	// fragment leaves selection mode instead.
    	if(activity.allCallsFragment != null) {
        	activity.allCallsFragment.exitEditMode();
    	}
    	else {
    		activity.voipFragment.exitSelectionMode();
    	}
    	return;

    case 1:
    	// Dragging always calls the VoIP fragment, so voipFragment must be set by this point.
    	activity.voipFragment.exitSelectionMode();
    	return;

    case 2:
    	// Settling calls the access-number fragment, which likewise must already exist.
    	activity.accessNumberFragment.exitSelectionMode();
    	return;
    }
}
}
