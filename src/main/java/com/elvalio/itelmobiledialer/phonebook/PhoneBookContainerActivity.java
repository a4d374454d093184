/*
 * Hosts the phone book and its contact-details screen, and works with two layouts: one with a
 * single fragment_container where the list and the details take turns, and one that already holds
 * a details fragment by id. onCreate adds the list fragment only on a fresh start. showDetails
 * either refreshes the existing details fragment or swaps a new one in on the back stack. Back
 * first closes the call/SMS options panel, then pops the details screen, and otherwise hands
 * control to the enclosing RootActivity's dialer tab.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

public class PhoneBookContainerActivity extends FragmentActivity implements ShowDetailsListener {

    /**
     * Set only on a fresh start in onCreate; after recreation the fragment manager restores the
     * list itself and this stays null.
     */
    private PhoneBookFrargment phoneBookFragment;

    @Override
    public final void showDetails(Bundle data) {
        // A non-null result means the layout itself contains the details pane, so the contact is
        // refreshed in place instead of by a transaction.
        ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);

        if (showDetailsFragment != null) {
            showDetailsFragment.updateContact(data);
        } else {
            showDetailsFragment = new ShowDetailsFragment();
            showDetailsFragment.setArguments(data);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace removes the list from the container; the tag is what the back-handling code
            // looks up in this single-pane case.
            transaction.replace(R.id.fragment_container, showDetailsFragment, "showDetailsFragment");
            // The back-stack entry is what lets super.onBackPressed return to the list.
            transaction.addToBackStack(null);
            transaction.commit();
        }

    }

    /**
     * Same checks as onBackPressed but without the dialer-tab fallback: when no details screen or
     * options layout is found, nothing happens.
     */
    public final void dismissDetailsOptions() {
        boolean isShowingDetails = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null
                || getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null;
        if (isShowingDetails) {
            View optionsLayout = findViewById(R.id.show_options_layout);
            ListView numberList = (ListView) findViewById(R.id.phoneno);
            if (optionsLayout != null) {
                if (optionsLayout.getVisibility() == View.VISIBLE) {
                    optionsLayout.setVisibility(View.GONE);
                    numberList.setClickable(true);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        boolean isShowingDetails = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null
                || getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null;
        if (isShowingDetails) {
            View optionsLayout = findViewById(R.id.show_options_layout);
            ListView numberList = (ListView) findViewById(R.id.phoneno);
            if (optionsLayout != null) {
                if (optionsLayout.getVisibility() == View.VISIBLE) {
                    optionsLayout.setVisibility(View.GONE);
                    numberList.setClickable(true);
                } else {
                    super.onBackPressed();
                }
                return;
            }
        }
        ((RootActivity) getParent()).selectDialerTab();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_book_container);
        if (findViewById(R.id.fragment_container) != null) {
            // Skipped on recreation because the fragment manager re-adds the saved fragment;
            // adding again would stack a second list.
            if (savedInstanceState == null) {
                phoneBookFragment = new PhoneBookFrargment();
                phoneBookFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, phoneBookFragment
                ).commit();
            }
        } else {
            // Without a container the layout has no single-pane slot, and the title view is hidden
            // instead.
            findViewById(R.id.title).setVisibility(View.GONE);
        }
    }

}
