package com.elvalio.itelmobiledialer.phonebook;

import android.provider.ContactsContract.Contacts;

/**
 * Only starred contacts; everything else comes from ContactsFragment.
 */
public final class FavouritesFragment extends ContactsFragment {
    @Override
    final String selection() {
        return Contacts.STARRED + "=1";
    }
}
