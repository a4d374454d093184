package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

final class TabPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    TabPagerAdapter(PhoneBookFrargment fragment, ArrayList<Fragment> fragments) {
        super(fragment.getFragmentManager());
        this.fragments = fragments;
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }
}
