package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/**
 * Implemented by the activity hosting ContactsFragment; data carries "name" and "_id".
 */
public interface ShowDetailsListener {
    void showDetails(Bundle data);
}
