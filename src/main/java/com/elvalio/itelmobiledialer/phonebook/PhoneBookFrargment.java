/*
 * Builds the phone book's tabbed pager from a contacts page, an optional subscribed-numbers page
 * and a favourites page, held by TabPagerAdapter. The middle page exists only when SIPProvider's
 * stun info has IM set; otherwise its tab is hidden and favourites becomes the second page, so
 * favourites is always last. Tab clicks move the pager, and page changes come back through
 * TabPageChangeListener to onPageSelected, which refreshes the contacts or favourites list when a
 * details fragment is present by id.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

public class PhoneBookFrargment extends Fragment implements View.OnClickListener, PageChangeListener {
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    View rootView;
    TextView allTab, subscribedNumbersTab, favouritesTab;
    private ContactsFragment contactsFragment;
    private SubscribedNumbersFragment subscribedNumbersFragment;
    private FavouritesFragment favouritesFragment;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.phonebook_main, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Insertion order here is the pager order: contacts at 0, then subscribed numbers if
        // enabled, then favourites.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        favouritesFragment = new FavouritesFragment();
        contactsFragment = new ContactsFragment();
        allTab = (TextView) rootView.findViewById(R.id.all_tab);
        subscribedNumbersTab = (TextView) rootView.findViewById(R.id.subscribed_numbers_tab);
        favouritesTab = (TextView) rootView.findViewById(R.id.favourites_tab);

        fragments.add(contactsFragment);
        // Example: with IM set the pager has 3 pages and favourites sits at 2; without it there
        // are 2 pages and favourites sits at 1.
        if (SIPProvider.getStunInfo().IM) {
            subscribedNumbersFragment = new SubscribedNumbersFragment();
            fragments.add(subscribedNumbersFragment);
        } else {
            subscribedNumbersTab.setVisibility(View.GONE);
        }
        fragments.add(favouritesFragment);


        pagerAdapter = new TabPagerAdapter(this, fragments);


        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        allTab.setOnClickListener(this);
        subscribedNumbersTab.setOnClickListener(this);
        favouritesTab.setOnClickListener(this);
        // Highlights the All tab by hand to match page 0.
        allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
        allTab.setTextColor(getResources().getColor(R.color.white));

        // Registered after setCurrentItem(0), so the initial selection never reaches
        // onPageSelected.
        viewPager.setOnPageChangeListener(new TabPageChangeListener(this));

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public final void onPageSelected(int position) {

        // The refresh only runs when a details fragment is found by id; in the single-pane layout,
        // where details are only found by tag, this is null and nothing is refreshed.
        ShowDetailsFragment fragment = (ShowDetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
        if (fragment != null) {
            // Position 0 is always contacts and the last position is always favourites, whether
            // the pager holds 2 or 3 pages.
            if (position == 0) {
                Log.d("PhoneBook", "From Contact View");
                ((ContactsFragment) pagerAdapter.instantiateItem(viewPager, 0)).refreshList();
            } else if (position == pagerAdapter.getCount() - 1) {
                Log.d("PhoneBook", "From Show Fav");
                ((FavouritesFragment) pagerAdapter.instantiateItem(viewPager, position)).refreshList();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Log.v("Tab id", "" + view.getId());
        // Tab ids map to fixed pager positions 0, 1 and 2.
        switch (view.getId()) {
            case R.id.all_tab:
                viewPager.setCurrentItem(0);
                break;
            case R.id.subscribed_numbers_tab:
                viewPager.setCurrentItem(1);
                break;
            case R.id.favourites_tab:
                viewPager.setCurrentItem(2);
                break;

        }

    }
}
