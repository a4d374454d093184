package com.elvalio.itelmobiledialer.ims;

import android.support.v4.view.cs;

final class TabPageChangeListener implements cs
{
	final IMSFragmentActivity activity;

	TabPageChangeListener(IMSFragmentActivity imsfragmentactivity)
	{
		activity = imsfragmentactivity;
	}

	@Override
	public final void b(int i)
	{
		switch(i)
		{
			case 0:
				activity.firstTabFragment.exitSelectionMode();
				break;
			case 1:
				activity.secondTabFragment.exitSelectionMode();
				break;
			default:
				break;

		}
	}

	@Override
	public final void a(int i, float f)
	{
	}

	@Override
	public final void a(int i)
	{
		switch(i)
		{
			case 0:
				activity.leftTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_left_selected);
				activity.middleTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_middle);
				activity.rightTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_right);
				activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.white));
				activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.black));
				activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.black));
				activity.onLeftOrMiddleTabSelected();
				break;

			case 1:
				activity.leftTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_left);
				activity.middleTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_middle_selected);
				activity.rightTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_right);
				activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.black));
				activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.white));
				activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.black));
				activity.onLeftOrMiddleTabSelected();
				break;

			case 2:
				activity.leftTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_left);
				activity.middleTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_middle);
				activity.rightTab.setBackgroundResource(com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.viewpager_tab_background_right_selected);
				activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.black));
				activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.black));
				activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.white));
				activity.onRightTabSelected();
				break;
		}
	}
}
