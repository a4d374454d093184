/*
 * Shows the VoIP call log as a paged list whose rows can be selected and deleted. onCreateView
 * inflates the layout and the selection controls. onActivityCreated then builds the list adapter
 * and posts the loader start, so the first load comes after both. Each finished load swaps the
 * cursor into the adapter and advances the page while the row count grows. Selection mode toggles
 * the select-all header and the delete icon, and the take-action button deletes the selected rows
 * or all of them.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

public final class VoipCallLogFragment extends Fragment
	implements LoaderManager.LoaderCallbacks, android.view.View.OnClickListener
{
	CallLogAdapter								adapter;
	Handler										handler;
	ListView									listView;
	/**
	 * Starts at 1 and goes up by one for each load that returns a different row count.
	 */
	int											page;
	private final int							pageSize;
	/**
	 * Together with firstVisiblePosition, this pixel offset restores the list's scroll position
	 * after a load.
	 */
	int											topOffset;
	int											firstVisiblePosition;
	/**
	 * Holds the _id values of the selected rows; it is created in onCreateView and is null before
	 * then.
	 */
	ArrayList									selectedIds;
	/**
	 * It is static, so every instance of this fragment shares the last bundle it received.
	 */
	static Bundle								savedState;
	private LinearLayout						selectHeader;
	CheckBox									selectAllBox;
	int											cursorCount;
	private int									previousCount;
	/**
	 * whether the cursor is unchanged from the last query
	 */
	boolean										cursorUnchanged;
	private boolean		 						busy;
	Cursor										cursor;
	boolean										inSelectionMode;
	private ViewGroup							rootView;
	
	public VoipCallLogFragment() {
		handler = null;
		listView = null;
		topOffset = 0;
		selectedIds = null;

		pageSize = 50;
		page = 1;
		cursorCount = 0;
		previousCount = 0;
		topOffset = 0;
		busy = false;
		cursor = null;
		cursorUnchanged = false;
		inSelectionMode = false;
		rootView = null;
	}

	// opens the dialer of the hosting RootActivity with the given number
	static void openDialer(VoipCallLogFragment fragment, String number)
	{
		((RootActivity) fragment.getActivity().getParent()).openDialerWith(number);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
		// onCreateView stores the bundle here, and onActivityCreated stores it again.
		VoipCallLogFragment.savedState = bundle;
		rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);
		((Button) rootView.findViewById(R.id.take_action)).setOnClickListener(this);
		selectHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
		
		selectAllBox = ((CheckBox) rootView.findViewById(R.id.edit_option_select_all));
		selectAllBox.setOnClickListener(new SelectAllClickListener(this));
		selectedIds = new ArrayList();
		return rootView;
	}
	
	/**
	 * Enters selection mode only when the cursor has rows; otherwise it leaves the mode. The
	 * cursor must be non-null when entering.
	 */
	public final void toggleSelectionMode()
	{
		if(!inSelectionMode)
		{
			if(cursor.getCount() != 0)
			{
				inSelectionMode = true;
				selectHeader.setVisibility(View.VISIBLE);
				selectAllBox.setChecked(false);
				// The delete button shows ic_delete in selection mode; exitSelectionMode sets it
				// back to ic_menu_delete.
				getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(
						android.R.drawable.ic_delete);
				adapter.notifyDataSetChanged();
			}
		} else
		{
			exitSelectionMode();
		}
	}

	@Override
	public final void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
	}

	@Override
	public final void onLoaderReset(Loader loader)
	{
		adapter.swapCursor(null);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data)
	{
		Cursor loadedCursor = (Cursor)data;
		adapter.swapCursor(loadedCursor);
		// When cursorCount differs from the last load, scrolling is restored and the page
		// advances. For example, going from 0 to 50 rows moves page from 1 to 2 and sets
		// previousCount to 50; another load with 50 rows then just sets cursorUnchanged.
		if(cursorCount != previousCount)
		{
			listView.setSelectionFromTop(firstVisiblePosition, topOffset);
			previousCount = cursorCount;
			page++;
			cursorUnchanged = false;
		} else
		{
			cursorUnchanged = true;
		}
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item)
	{
		boolean handled;
		switch(item.getItemId())
		{
		case R.id.delete_item:
			{
				AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
				// Deletes the single pressed row by passing its adapter id as a string.
				if(menuInfo != null)
					CallLogDatabase.getInstance(getActivity()).deleteCallLogs("" + menuInfo.id);
				handled = true;
				break;
			}
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public final Loader onCreateLoader(int id, Bundle args)
	{
		return new CallLogCursorLoader(this, getActivity());
	}

	public final void exitSelectionMode()
	{
		// It does nothing outside selection mode, so callers such as onResume can call it at any
		// time.
		if(inSelectionMode)
		{
			inSelectionMode = false;
			selectHeader.setVisibility(View.GONE);
			getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(
					android.R.drawable.ic_menu_delete);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onActivityCreated(Bundle bundle)
	{
		super.onActivityCreated(bundle);
		VoipCallLogFragment.savedState = bundle;
		// The handler is created in a lifecycle callback, so its posted tasks run on the main
		// thread.
		handler = new Handler();
		listView = ((ListView)rootView.findViewById(R.id.list_call_logs));
		adapter = new CallLogAdapter(this);
		listView.setAdapter(adapter);
		registerForContextMenu(listView);
		// The loader start is posted so it runs only after this callback returns and the adapter
		// is attached.
		handler.post(new FragmentLoaderStartTask(this));
	}

	@Override
	public final void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.take_action:
			{
				// Builds a comma-separated id list; for example, selected ids 3, 7 and 9 give
				// "3,7,9".
				String ids = "";
				for(int j = 0; j < selectedIds.size(); j++)
				{
					if(ids.length() == 0) {
						ids = "" + selectedIds.get(j);
					} else {
						ids = ids + "," + selectedIds.get(j);
					}
				}
				// With select-all checked, every call log is deleted whatever the id list holds.
				if(selectAllBox.isChecked())
					CallLogDatabase.getInstance(getActivity()).deleteAllCallLogs();
				else
					CallLogDatabase.getInstance(getActivity()).deleteCallLogs(ids);
				selectHeader.setVisibility(View.GONE);
				selectAllBox.setChecked(false);
				adapter.notifyDataSetChanged();
				exitSelectionMode();
				break;
			}
		default:
			break;
		}
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, menu);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Returning to the fragment always drops any selection mode left over from before.
		exitSelectionMode();
	}

}
