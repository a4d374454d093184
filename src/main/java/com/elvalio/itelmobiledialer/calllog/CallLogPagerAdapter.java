/*
 * Serves a fixed list of fragments to a ViewPager, using each list index as a page position.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class CallLogPagerAdapter extends FragmentPagerAdapter
{
    /**
     * The caller's list is stored as given, so the page count and order follow it.
     */
    private ArrayList fragments;

    public CallLogPagerAdapter(FragmentManager fragmentManager, ArrayList fragments)
    {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public final int getCount()
    {
        return fragments.size();
    }

    @Override
    public final Fragment getItem(int position)
    {
    	// Each element must be a Fragment, and the position must be within the list's size.
    	return (Fragment)fragments.get(position);
    }
}
