package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

// The pages live in the activity's fragment manager (support r7 has no child fragment manager)
final class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept for the detach and attach in instantiateItem.
     */
    private final FragmentManager fragmentManager;
    private final ArrayList<Fragment> fragments;

    TabPagerAdapter(PhoneBookFrargment fragment, ArrayList<Fragment> fragments) {
        super(fragment.getFragmentManager());
        fragmentManager = fragment.getFragmentManager();
        this.fragments = fragments;
    }

    @Override
    public final int getCount() {
        // The page list is fixed at construction; positions index straight into it.
        return fragments.size();
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // A page whose view has a parent other than this container is detached and attached again,
        // so its view is rebuilt inside the current pager.
        if (fragment.getView() != null && fragment.getView().getParent() != container) {
            // back from the details: the page's view still stands in the pager of the list shown before
            fragmentManager.beginTransaction().detach(fragment).attach(fragment).commit();
        }
        return fragment;
    }
}
