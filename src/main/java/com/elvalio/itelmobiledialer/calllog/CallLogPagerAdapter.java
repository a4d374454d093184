package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public final class CallLogPagerAdapter extends android.support.v4.app.y
{
    private ArrayList fragments;

    public CallLogPagerAdapter(android.support.v4.app.o fragmentmanager, ArrayList arraylist)
    {
        super(fragmentmanager);
        fragments = arraylist;
    }

    @Override
    public final int a()
    {
        return fragments.size();
    }

    @Override
    public final Fragment a(int i)
    {
    	return (Fragment)fragments.get(i);
    }
}
