/*
 * Handles taps on the VoIP call log's select-all box. It rebuilds the fragment's selected-id list
 * from the cursor and refreshes the adapter.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

final class SelectAllClickListener implements android.view.View.OnClickListener
{	
	final VoipCallLogFragment fragment;
	
	SelectAllClickListener(VoipCallLogFragment fragment)
	{
		this.fragment = fragment;
	}
	
@Override
public final void onClick(View view)
{
    // A CheckBox toggles itself before onClick runs, so isChecked already holds the state the user
    // just chose. Unchecking clears the whole selection.
    if(!fragment.selectAllBox.isChecked())
    {
    	fragment.selectAllBox.setChecked(false);
    	fragment.selectedIds.clear();
    } else
    {
    	fragment.selectAllBox.setChecked(true);
    	// Starting from the first row, it reads cursorCount rows and adds each row's _id. With a
    	// cursorCount of 3, for example, it adds three ids and stops when i reaches 3.
    	fragment.cursor.moveToFirst();
    	fragment.selectedIds.clear();
        int i = 0;
        do
        {
            if(i >= fragment.cursorCount)
                break;
            fragment.selectedIds.add(fragment.cursor.getLong(fragment.cursor.getColumnIndex("_id")));
            fragment.cursor.moveToNext();
            i++;
        } while(true);
        // The cursor is rewound so later readers start from the first row again.
        fragment.cursor.moveToFirst();
    }
    fragment.adapter.notifyDataSetChanged();
}
}
