/*
 * Background loader for the message history list. Each query either searches for the current
 * search box text or loads the full history. It writes the cursor and its row count into shared
 * fields of ImsHistoryFragment, which onLoadFinished and SelectAllClickListener then read.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;

final class HistoryCursorLoader extends AsyncCursorLoader
{

	final ImsHistoryFragment fragment;

	HistoryCursorLoader(ImsHistoryFragment fragment, Context context)
	{
		super(context);
		this.fragment = fragment;
	}

	@Override
	public final Object loadInBackground()
	{
		return queryCursor();
	}

	@Override
	public final Cursor queryCursor()
	{
		try
		{
			// The live text of the search box replaces searchQuery. A null or empty query falls
			// through to the unfiltered history.
			if(fragment.searchText != null)
			{
				fragment.searchQuery = fragment.searchText.getText().toString();
			}
			if(fragment.searchQuery != null && !fragment.searchQuery.equals(""))
			{
				fragment.cursor = CallLogDatabase.getInstance(fragment.getActivity()).searchMessageHistory(fragment.searchQuery);
			} else
			{
				fragment.cursor = CallLogDatabase.getInstance(fragment.getActivity()).getMessageHistory();
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		if(fragment.cursor != null)
		{
			// rowCount is compared with previousRowCount in onLoadFinished and bounds the loop in
			// SelectAllClickListener.
			fragment.rowCount = fragment.cursor.getCount();
			// The cursor is registered against CallLogDatabase.MESSAGE_URI so changes to messages
			// stored under that URI reach this loader.
			registerContentObserver(fragment.cursor, CallLogDatabase.MESSAGE_URI);
		}
		return fragment.cursor;
	}
}
