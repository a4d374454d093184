/*
 * Lists call-through call logs through CallThroughLogAdapter, loading pages via
 * CallLogControllerLoader. Entries can be deleted one at a time from a context menu or in bulk in
 * selection mode. onActivityCreated builds the list and posts CallLogControllerRefresher. Each
 * finished load advances the page while the row count keeps growing, and restores the saved scroll
 * position. Selection mode shows a select-all header, swaps the activity's delete button icon and
 * redraws the rows. The take-action button then deletes either the selected ids or, when select
 * all is checked, every log, and leaves selection mode.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

public final class SelectableCallLogFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
	ListView listView = null;
	Handler handler = null;
	CallThroughLogAdapter adapter;
	int savedPosition = 0;
	int page = 1;
	private final int pageSize = 50;
	int cursorCount = 0;
	private int lastCursorCount = 0;
	int savedTop = 0;
	boolean reachedEnd = false;
	ArrayList selectedIds = null;
	private boolean loading = false;
	Cursor cursor = null;
	boolean selectionMode = false;
	private ViewGroup rootView = null;
	private LinearLayout selectAllHeader;
	CheckBox selectAllCheckBox;
	/**
	 * Static, so every instance shares whichever bundle was saved most recently.
	 */
	static Bundle savedState;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		savedState = savedInstanceState;
		rootView = (ViewGroup) inflater.inflate(
				R.layout.calllog_main, null);

		((Button) rootView.findViewById(R.id.take_action))
				.setOnClickListener(this);

		selectAllHeader = (LinearLayout) rootView
				.findViewById(R.id.select_all_header);

		selectAllCheckBox = (CheckBox) rootView
				.findViewById(R.id.edit_option_select_all);

		selectAllCheckBox.setOnClickListener(new CallLogControllerSelectAllListener(this));

		selectedIds = new ArrayList();

		return rootView;
	}

	public final void toggleSelectionMode() {
		if (!selectionMode) {
			// Assumes a load has already set cursor; selection mode is entered only when there are
			// rows to select.
			if (cursor.getCount() != 0) {
				selectionMode = true;
				selectAllHeader.setVisibility(View.VISIBLE);
				selectAllCheckBox.setChecked(false);
				getActivity().findViewById(R.id.delete_call_log)
						.setBackgroundResource(android.R.drawable.ic_delete);

				// Rebinds the visible rows so they show their checkboxes.
				adapter.notifyDataSetChanged();
			}
		} else {
			exitSelectionMode();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// Detaches the cursor so the adapter holds no reference to the reset loader's data.
		adapter.swapCursor(null);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Cursor c = (Cursor) data;

		adapter.swapCursor(c);

		// Growth means more rows arrived. Example: counts of 0 then 50 advance page to 2 and
		// restore the scroll; a following load that still returns 50 leaves page alone and sets
		// reachedEnd.
		if (cursorCount != lastCursorCount) {
			this.listView.setSelectionFromTop(savedPosition, savedTop);

			lastCursorCount = cursorCount;
			page++;
			reachedEnd = false;
		} else {
			reachedEnd = true;
		}
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		boolean rv = false;
		switch (item.getItemId()) {
		case R.id.delete_item:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			if (info != null) {
				CallLogDatabase db = CallLogDatabase
						.getInstance(this.getActivity());
				// info.id is the row id of the long-pressed item, passed as a single-id string.
				db.deleteCallLogs("" + info.id);
			}
			rv = true;
			break;
		default:
			rv = super.onContextItemSelected(item);
		}

		return rv;
	}

	@Override
	public final Loader onCreateLoader(int id, Bundle args) {
		Loader loader = new CallLogControllerLoader(this,
				getActivity());

		return loader;
	}

	public final void exitSelectionMode() {
		if (selectionMode) {
			selectionMode = false;
			selectAllHeader.setVisibility(View.GONE);
			getActivity().findViewById(R.id.delete_call_log)
					.setBackgroundResource(android.R.drawable.ic_menu_delete);

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Overwrites the bundle stored in onCreateView with the one from this callback.
		savedState = savedInstanceState;
		handler = new Handler();

		listView = (ListView) rootView.findViewById(R.id.list_call_logs);
		// The adapter is set before the loader starts, so the load callbacks have an adapter to
		// swap cursors into.
		adapter = new CallThroughLogAdapter(this);

		listView.setAdapter(adapter);
		registerForContextMenu(listView);

		// Posted so the load begins after this callback returns.
		handler.post(new CallLogControllerRefresher(this));
	}

	@Override
	public final void onClick(View view) {
		int vId = view.getId();
		switch (vId) {
		case R.id.take_action:
			String ids = "";
            // Joins the selected ids with commas, e.g. [4, 9, 12] gives 4,9,12; an empty selection
            // gives an empty string.
            for(int i = 0; i < selectedIds.size(); i++)
                if (ids.length() == 0) ids = "" + selectedIds.get(i);
                else ids = ids + "," + selectedIds.get(i);

			// A checked select-all box deletes every log and ignores the id list.
			if (selectAllCheckBox.isChecked()) {
				CallLogDatabase cdb = CallLogDatabase.getInstance(getActivity());

                    cdb.deleteAllCallLogs();


			} else {
				CallLogDatabase cdb = CallLogDatabase.getInstance(getActivity());

                    cdb.deleteCallLogs(ids);

			}

			(selectAllHeader).setVisibility(View.GONE);
			selectAllCheckBox.setChecked(false);
			adapter.notifyDataSetChanged();

			exitSelectionMode();
			break;
		}
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.context_menu_edit_options, menu);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Each return to the fragment starts outside selection mode.
		exitSelectionMode();
	}
}
