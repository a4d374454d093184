/*
 * Lists one-to-one and group message history from CallLogDatabase, filtered by the search box, and
 * lets the user pick rows to delete. Loader 0 is a MessageHistoryCursorLoader. It writes cursor
 * and cursorCount back into this fragment, and onLoadFinished swaps that cursor into the adapter.
 * Helper listeners read and write the package-private fields directly. The host activity's delete
 * button toggles selection mode, the chosen numbers and group ids go into two lists, and
 * take_action deletes them. An ImageUpdateReceiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.AdapterScrollListener;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class HistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener {
    String searchText;
    CheckBox selectAllCheckBox;
    private LinearLayout selectAllHeader;
    HashMap contactNames;
    /**
     * Maps a phone number to its profile Bitmap; ImageUpdateReceiver replaces an entry when that
     * picture changes.
     */
    HashMap imageCache;
    private AdapterScrollListener scrollListener;
    EditText searchEditText;
    private ViewGroup rootView = null;
    ListView historyList;
    CursorAdapter historyAdapter;
    private Handler handler = null;
    Bundle savedState = null;
    int savedPosition = 0;
    private final int pageSize = 50;
    private int loadCount = 1;
    /**
     * Row count of the latest query, set by MessageHistoryCursorLoader and compared with
     * lastCursorCount in onLoadFinished.
     */
    int cursorCount = 0;
    private int lastCursorCount = 0;
    int savedOffset = 0;
    /**
     * Becomes true when a reload returns the same row count as the load before it.
     */
    boolean loadComplete = false;
    /**
     * Numbers of selected one-to-one rows and ids of selected group rows. They are created in
     * onCreateView, filled by the select-all listener and joined with commas by onClick for
     * deletion.
     */
    ArrayList selectedNumbers = null;
    ArrayList selectedGroupIds = null;
    private boolean loading = false;
    /**
     * Latest cursor from the loader; toggleSelectionMode and the select-all listener call methods
     * on it, so a load must have finished before they run.
     */
    Cursor cursor = null;
    boolean selectionMode = false;

    /**
     * Needs searchEditText's window token, so it only works once onCreateView has run.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getActivity()
                .getSystemService("input_method");
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.ims_history_layout, null);

        searchEditText = (EditText) rootView.findViewById(R.id.searchText);
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));

        ((ImageButton) rootView.findViewById(R.id.create_group_button)).setOnClickListener(new MessageHistoryCreateGroupClickListener(this));
        ((Button) rootView.findViewById(R.id.take_action)).setOnClickListener(this);

        selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        // The lists are created with the view, so each new view starts with nothing selected.
        selectedNumbers = new ArrayList<>();
        selectedGroupIds = new ArrayList<>();
        return rootView;
    }

    /**
     * Entering is refused while the cursor has no rows, so an empty list never shows the
     * select-all header. Entering clears the checkbox, switches the host's delete icon and redraws
     * the rows against selectionMode. The selection lists are not cleared here.
     */
    public final void toggleSelectionMode() {
        if (!selectionMode) {
            if (cursor.getCount() != 0) {
                selectionMode = true;
                selectAllHeader.setVisibility(View.VISIBLE);
                selectAllCheckBox.setChecked(false);
                getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_delete);
                historyAdapter.notifyDataSetChanged();
            }
        } else {
            exitSelectionMode();
        }
    }

    @Override
    public final void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Request 1001 comes from MessageHistoryCreateGroupClickListener. Unlike the activity's
        // handler, this one always sends the group extras, even when only one number was chosen.
        switch (reqCode) {
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList numbers = data.getStringArrayListExtra("selectednumbers");
                    String groupname = data.getStringExtra("groupname");
                    Log.d("MobileDialer", "Selected numbers " + numbers);

                    Intent i = new Intent(getActivity(), SendMessageActivity.class);
                    i.putExtra("selectednumbers", (String[]) numbers.toArray(new String[numbers.size()]));
                    i.putExtra("groupname", groupname);
                    i.putExtra("create_group", true);
                    startActivity(i);

                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), R.string.selection_cancelled, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // onCreateLoader answers this call with a MessageHistoryCursorLoader; the adapter it feeds
        // is only built later, in onActivityCreated.
        getLoaderManager().initLoader(0, null, this);
        LocalBroadcastManager.getInstance(this.getActivity())
                .registerReceiver(imageUpdateReceiver, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
    }

    @Override
    public final void onLoaderReset(final Loader loader) {
        // Drops the adapter's cursor so no rows refer to a cursor being released.
        historyAdapter.swapCursor(null);
    }

    /**
     * When the row count changes, the list jumps back to savedPosition/savedOffset and loadCount
     * is incremented. When it stays the same, loadComplete is set. Example: loads of 50 then 80
     * rows each restore the position, and a further load of 80 marks loading complete.
     */
    @Override
    public final void onLoadFinished(final Loader loader,
                        final Object cursor) {
        historyAdapter.swapCursor((Cursor) cursor);
        if (cursorCount != lastCursorCount) {
            historyList.setSelectionFromTop(savedPosition, savedOffset);
            lastCursorCount = cursorCount;
            loadCount++;
            loadComplete = false;
        } else {
            loadComplete = true;
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return new MessageHistoryCursorLoader(this, this.getActivity());
    }

    /**
     * Acts only while in selection mode; it hides the header, restores the normal delete icon and
     * redraws the rows.
     */
    public final void exitSelectionMode() {
        if (selectionMode) {
            selectionMode = false;
            selectAllHeader.setVisibility(View.GONE);
            getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreate, because rootView exists only after
        // onCreateView.
        handler = new Handler();
        historyList = (ListView) rootView.findViewById(R.id.ims_history);
        historyAdapter = new ImsHistoryAdapter(this);
        scrollListener = new AdapterScrollListener(historyAdapter);
        historyList.setOnScrollListener(scrollListener);
        historyList.setAdapter(historyAdapter);
        selectAllCheckBox.setOnClickListener(new MessageHistorySelectAllClickListener(this));
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_action:
                // Joins the selected numbers with commas, for example ["111","222"] gives
                // "111,222". An empty list gives an empty string.
                String numbers = "";
                for (int j = 0; j < selectedNumbers.size(); j++) {
                    if (numbers.length() == 0) {
                        numbers += (String) selectedNumbers.get(j);
                    } else {
                        numbers += "," + (String) selectedNumbers.get(j);
                    }
                }

                String groups = "";
                for (int j = 0; j < selectedGroupIds.size(); j++) {
                    if (groups.length() == 0) {
                        groups += (String) selectedGroupIds.get(j);
                    } else {
                        groups += "," + (String) selectedGroupIds.get(j);
                    }
                }
                // With select-all checked, every message and group message is deleted whatever the
                // lists hold; otherwise only the listed numbers and group ids are deleted.
                // Afterwards the host updates its badge and the fragment leaves selection mode.
                if (selectAllCheckBox.isChecked()) {
                    CallLogDatabase.getInstance(getActivity()).deleteAllMessages();
                    CallLogDatabase.getInstance(getActivity()).deleteAllGroupMessages();
                } else {
                    CallLogDatabase.getInstance(getActivity()).deleteMessagesByNumbers(numbers);
                    CallLogDatabase.getInstance(getActivity()).deleteGroupMessagesByIds(groups);
                }
                ((IMSFragmentActivity) getActivity()).refreshRoot();
                this.exitSelectionMode();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Returning to the screen always starts outside selection mode, with the keyboard hidden.
        this.exitSelectionMode();
        hideKeyboard();
    }

    @Override
    public final void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, using the same receiver instance.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(imageUpdateReceiver);
    }

    /**
     * Built when the fragment is constructed, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver imageUpdateReceiver = new ImageUpdateReceiver(this);
}
