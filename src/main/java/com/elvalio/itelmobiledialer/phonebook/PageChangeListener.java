package com.elvalio.itelmobiledialer.phonebook;

/**
 * Told the index of the pager page that has just been selected.
 */
interface PageChangeListener {
    void onPageSelected(int position);
}
