/*
 * Shows the message history list with search, group creation and a multi-select delete mode. A
 * loader fills the shared cursor and rowCount fields, and onLoadFinished swaps the cursor into the
 * adapter and tracks whether the count changed. Selection mode shows a select-all header and swaps
 * the activity's delete icon. The take-action button deletes either every message or the groups
 * whose ids were collected in selectedIds.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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

import java.util.ArrayList;

public final class ImsHistoryFragment extends android.support.v4.app.Fragment
	implements LoaderManager.LoaderCallbacks, View.OnClickListener
{

	/**
	 * Starts at 1 and goes up by one on each load that returns a different row count.
	 */
	private int generation;
	private android.os.Handler handler;
	ListView historyList;
	CursorAdapter historyAdapter;
	int listTop;
	/**
	 * Row count from the last load that changed it. A load with an equal count sets reachedEnd
	 * instead.
	 */
	private int previousRowCount;
	private final int pageSize = 50;
	int rowCount;
	/**
	 * listTop and savedOffset give the row and pixel offset restored after a load whose row count
	 * changed.
	 */
	int savedOffset;
	EditText searchText;
	CheckBox selectAllCheckBox;
	private LinearLayout selectAllHeader;

	boolean reachedEnd;
	Bundle savedState;
	private AdapterScrollListener scrollListener;
	private ViewGroup rootView;
	boolean selectionMode;
	String searchQuery;
	/**
	 * Holds groupid strings of the selected history rows. It is filled by SelectAllClickListener
	 * and joined into a comma list on delete.
	 */
	ArrayList selectedIds;
	private boolean loadPending;
	Cursor cursor;

	public ImsHistoryFragment()
	{
		rootView = null;
		handler = null;
		savedState = null;
		listTop = 0;
		generation = 1;
		rowCount = 0;
		previousRowCount = 0;
		savedOffset = 0;
		reachedEnd = false;
		selectedIds = null;
		loadPending = false;
		cursor = null;
		selectionMode = false;
	}

	/**
	 * Uses the search box's window token, so it needs the view from onCreateView to exist.
	 */
	private void hideKeyboard()
	{
		((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = (ViewGroup)inflater.inflate(com.elvalio.mobiledialer.farhad_telecom.call_one.R.layout.ims_history_layout, null);
		searchText = (EditText)rootView.findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.searchText);
		searchText.addTextChangedListener(new GroupHistorySearchTextWatcher(this));
		((ImageButton)rootView.findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.create_group_button)).setOnClickListener(new CreateGroupClickListener(this));
		((Button)rootView.findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.take_action)).setOnClickListener(this);
		selectAllHeader = (LinearLayout)rootView.findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.select_all_header);
		selectAllCheckBox = (CheckBox)rootView.findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.edit_option_select_all);
		selectedIds = new ArrayList();
		return rootView;
	}

	public final void toggleSelectionMode()
	{
		if(!selectionMode)
		{
			// Selection mode is entered only when the current cursor has rows, so toggling on an
			// empty history does nothing.
			if(cursor.getCount() != 0)
			{
				selectionMode = true;
				selectAllHeader.setVisibility(View.VISIBLE);
				selectAllCheckBox.setChecked(false);
				getActivity().findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_delete);
				historyAdapter.notifyDataSetChanged();
			}
		} else
		{
			exitSelectionMode();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1001 is the one CreateGroupClickListener uses when it starts the selection
		// screen.
		if(requestCode == 1001)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				ArrayList numbers = data.getStringArrayListExtra("selectednumbers");
				String groupName = data.getStringExtra("groupname");
				Log.d("MobileDialer", (new StringBuilder()).append("Selected numbers ").append(numbers).toString());
				Intent intent = new Intent(getActivity(), SendMessageActivity.class);
				// The selected numbers are converted from an ArrayList to a String array before
				// being passed to SendMessageActivity.
				intent.putExtra("selectednumbers", (String[])numbers.toArray(new String[numbers.size()]));
				intent.putExtra("groupname", groupName);
				intent.putExtra("create_group", true);
				startActivity(intent);
			} else
			if(resultCode == Activity.RESULT_CANCELED)
			{
				Toast.makeText(getActivity(), com.elvalio.mobiledialer.farhad_telecom.call_one.R.string.selection_cancelled, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		// Loader id 0 is created through onCreateLoader, which returns a HistoryCursorLoader bound
		// to this fragment.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final void onLoaderReset(Loader loader)
	{
		historyAdapter.swapCursor(null);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data)
	{
		historyAdapter.swapCursor((Cursor)data);
		// Example: previousRowCount is 0 and the loader counts 12 rows. The counts differ, so the
		// list scrolls back to listTop/savedOffset, previousRowCount becomes 12 and generation
		// goes up. If the next load also counts 12, reachedEnd is set to true and the list is left
		// where it is.
		if(rowCount != previousRowCount)
		{
			historyList.setSelectionFromTop(listTop, savedOffset);
			previousRowCount = rowCount;
			generation = 1 + generation;
			reachedEnd = false;
			return;
		} else
		{
			reachedEnd = true;
			return;
		}
	}

	@Override
	public final Loader onCreateLoader(int id, Bundle args)
	{
		return new HistoryCursorLoader(this, getActivity());
	}

	public final void exitSelectionMode()
	{
		// The guard makes this a no-op outside selection mode, so onResume and the tab listener
		// can call it freely.
		if(selectionMode)
		{
			selectionMode = false;
			selectAllHeader.setVisibility(View.GONE);
			getActivity().findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
			historyAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		handler = new Handler();
		historyList = (ListView)rootView.findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.ims_history);
		historyAdapter = new GroupHistoryAdapter(this);
		// The scroll listener is built around the adapter, so the adapter must exist before it.
		scrollListener = new AdapterScrollListener(historyAdapter);
		historyList.setOnScrollListener(scrollListener);
		historyList.setAdapter(historyAdapter);
		selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
	}

	@Override
	public final void onClick(View view)
	{
		switch(view.getId())
		{
			case com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.take_action:
				// Joins the selected ids with commas, with no leading comma. For example, ids "4"
				// and "7" become "4,7".
				String groupIds = "";
				for(int i = 0; i < selectedIds.size(); i++)
				{
					if(groupIds.length() == 0)
					{
						groupIds = (new StringBuilder()).append(groupIds).append((String)selectedIds.get(i)).toString();
					} else
					{
						groupIds = (new StringBuilder()).append(groupIds).append(",").append((String)selectedIds.get(i)).toString();
					}
				}

				// When select-all is checked, the id list is ignored and every message is deleted.
				if(selectAllCheckBox.isChecked())
				{
					CallLogDatabase.getInstance(getActivity()).deleteAllMessages();
				} else
				{
					CallLogDatabase.getInstance(getActivity()).deleteGroupMessagesByIds(groupIds);
				}

				((IMSFragmentActivity)getActivity()).refreshRoot();
				// The root view is refreshed first, then selection mode is left so the header and
				// delete icon are reset.
				exitSelectionMode();
				break;

		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Each return to the fragment leaves selection mode and hides the soft keyboard.
		exitSelectionMode();
		hideKeyboard();
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		hideKeyboard();
	}
}
