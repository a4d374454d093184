package com.elvalio.itelmobiledialer.ims;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public final class FragmentListPagerAdapter extends android.support.v4.app.y {
    private ArrayList fragments;

    public FragmentListPagerAdapter(android.support.v4.app.o fm, ArrayList f) {
        super(fm);
        fragments = f;
    }

    @Override
    public int a() {
        return fragments.size();
    }

    @Override
    public Fragment a(int pos) {
        return (Fragment) fragments.get(pos);
    }
}
