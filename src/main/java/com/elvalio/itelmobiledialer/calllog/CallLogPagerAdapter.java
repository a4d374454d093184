package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class CallLogPagerAdapter extends FragmentPagerAdapter
{
    private ArrayList fragments;

    public CallLogPagerAdapter(FragmentManager fragmentmanager, ArrayList arraylist)
    {
        super(fragmentmanager);
        fragments = arraylist;
    }

    @Override
    public final int getCount()
    {
        return fragments.size();
    }

    @Override
    public final Fragment getItem(int i)
    {
    	return (Fragment)fragments.get(i);
    }
}
