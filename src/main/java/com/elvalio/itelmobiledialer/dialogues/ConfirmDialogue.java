package com.elvalio.itelmobiledialer.dialogues;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

// Lets the user pick one of a contact's numbers; the list's first entry is the contact, not a number
public final class ConfirmDialogue extends ListActivity {
	private List<String> numbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PhoneList must hold at least the contact entry, since subList(1, size) needs size of at
		// least 1.
		List<String> phoneList = (List<String>) getIntent().getBundleExtra("ListOfNumbers").getSerializable("PhoneList");
		// The sublist skips the contact entry, so list position 0 is the first number.
		numbers = phoneList.subList(1, phoneList.size());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, numbers));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		Intent result = new Intent();
		result.putExtra("Return Action", getIntent().getStringExtra("Action"));
		// Position indexes numbers, not phoneList; the requested Action is echoed back under
		// Return Action.
		result.putExtra("NumberPicked", numbers.get(position));
		setResult(RESULT_OK, result);
		finish();
	}
}
