package com.elvalio.itelmobiledialer.ims;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private ArrayList fragments;

    public FragmentListPagerAdapter(FragmentManager fm, ArrayList f) {
        super(fm);
        fragments = f;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int pos) {
        return (Fragment) fragments.get(pos);
    }
}
