package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

// The contacts that have a phone number; a tap shows the contact's details
public class ContactsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private SimpleCursorAdapter adapter;

    /**
     * Subclasses override this to filter the list. It is read each time the loader is created, so
     * refreshList picks up a changed result.
     */
    String selection() {
        return Contacts.HAS_PHONE_NUMBER + "=1";
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no cursor; the loader's cursor is swapped in when it arrives.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[] {Contacts.DISPLAY_NAME}, new int[] {android.R.id.text1}, 0);
        setListAdapter(adapter);
        // Loader id 0 is the only loader here; refreshList restarts the same id.
        getLoaderManager().initLoader(0, null, this);
    }

    public final void refreshList() {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // DISPLAY_NAME must stay at index 1, because onListItemClick reads the name by that index.
        return new CursorLoader(getActivity(), Contacts.CONTENT_URI, new String[] {Contacts._ID, Contacts.DISPLAY_NAME},
                selection(), null, Contacts.DISPLAY_NAME);
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter keeps no reference to a cursor the loader is about to
        // close.
        adapter.swapCursor(null);
    }

    @Override
    public final void onListItemClick(ListView list, View view, int position, long id) {
        Bundle data = new Bundle();
        // The hosting activity must implement ShowDetailsListener, or the cast below throws.
        data.putString("name", ((Cursor) adapter.getItem(position)).getString(1));
        data.putLong("_id", id);
        ((ShowDetailsListener) getActivity()).showDetails(data);
    }
}
