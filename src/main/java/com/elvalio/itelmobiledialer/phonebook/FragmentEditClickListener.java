package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

// Opens the contact in the system's contact editor
final class FragmentEditClickListener implements View.OnClickListener {
	final ShowDetailsFragment fragment;

	FragmentEditClickListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Contacts.CONTENT_URI, fragment.contactId)));
	}
}
