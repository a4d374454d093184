package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final PhoneBookFrargment fragment;

    TabPageChangeListener(PhoneBookFrargment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageSelected(int position) {
        // Page 1 is the subscribed tab only while that tab is visible; otherwise, and for any
        // later index, favourites is the selected tab.
        TextView selected = position == 0 ? fragment.allTab
                : position == 1 && fragment.subscribedNumbersTab.getVisibility() == View.VISIBLE ? fragment.subscribedNumbersTab
                : fragment.favouritesTab;
        // All three tabs are restyled each time, so exactly one has the selected background and
        // white text.
        select(fragment.allTab, selected, R.drawable.viewpager_tab_background_left, R.drawable.viewpager_tab_background_left_selected);
        select(fragment.subscribedNumbersTab, selected, R.drawable.viewpager_tab_background_middle, R.drawable.viewpager_tab_background_middle_selected);
        select(fragment.favouritesTab, selected, R.drawable.viewpager_tab_background_right, R.drawable.viewpager_tab_background_right_selected);
        // The fragment is told only after the tabs have been restyled.
        fragment.onPageSelected(position);
    }

    private void select(TextView tab, TextView selected, int background, int selectedBackground) {
        tab.setBackgroundResource(tab == selected ? selectedBackground : background);
        tab.setTextColor(fragment.getResources().getColor(tab == selected ? R.color.white : R.color.black));
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
