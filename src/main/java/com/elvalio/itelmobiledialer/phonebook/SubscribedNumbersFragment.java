package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

// The contacts with a number that uses the app
public final class SubscribedNumbersFragment extends ContactsFragment {
    @Override
    final String selection() {
        CallLogDatabase database = CallLogDatabase.getInstance(getActivity());
        StringBuilder ids = new StringBuilder();
        Cursor phones = getActivity().getContentResolver().query(Phone.CONTENT_URI,
                new String[] {Phone.CONTACT_ID, Phone.NUMBER}, null, null, null);
        // Every phone number of every contact is checked, digits only; a contact with two matching
        // numbers is listed twice, which IN tolerates.
        while (phones.moveToNext()) {
            if (database.containsContact(phones.getString(1).replaceAll("\\D", ""))) {
                ids.append(ids.length() == 0 ? "" : ",").append(phones.getLong(0));
            }
        }
        phones.close();
        // With no match this is "_id IN ()", which SQLite accepts and which matches no contact.
        return Contacts._ID + " IN (" + ids + ")";
    }
}
