/*
 * Dialog listing a group's members, loaded with a loader and shown through GroupMembersAdapter.
 * newInstance packs the numbers, group name and group id into arguments. onCreate unpacks them,
 * works out canEdit and starts loader 0, whose cursor reaches the adapter in onLoadFinished.
 * onCreateView builds the list and the AsyncImageLoader that rows use for photos, and the
 * lifecycle methods pause, flush and close that loader's cache. Static helpers let row listeners
 * add a contact or broadcast call requests, and refreshMembers drops a number and reloads.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.asyncloading.AsyncImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheConfig;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public final class GroupMembersFragment extends DialogFragment implements LoaderManager.LoaderCallbacks {

	/**
	 * Static, so it is shared by all instances and outlives any one dialog; a flagged number stays
	 * in the set until a row with that number is bound.
	 */
	static HashSet	refreshNumbers	= new HashSet();

	private Bitmap				placeholderBitmap;
	private GroupMembersAdapter	membersAdapter;
	CallLogDatabase dataManager;
	String				groupId;
	private String		groupName;
	/**
	 * Editable copy of the argument array: the cursor loader reads it and refreshMembers removes
	 * from it.
	 */
	ArrayList numbers;
	boolean				canEdit;
	AsyncImageLoader imageLoader;


	public static GroupMembersFragment newInstance (final String[] numbers, final String groupName, final String groupId) {
		final GroupMembersFragment f = new GroupMembersFragment();

		final Bundle args = new Bundle();
		args.putStringArray("numbersArray", numbers);
		args.putString("groupname", groupName);
		args.putString("groupid", groupId);
		f.setArguments(args);

		return f;
	}


	/**
	 * API levels above ECLAIR_MR1 use the ContactsContract insert-or-edit picker; older levels
	 * insert into the legacy People table.
	 */
	static void addToContacts (final GroupMembersFragment fragment, final String number) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			final Intent iconClickIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			iconClickIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
			iconClickIntent.putExtra(Contacts.Intents.Insert.PHONE, number);
			fragment.startActivity(iconClickIntent);
		}
		else {
			final Intent iconClickIntent = new Intent(Intent.ACTION_INSERT);
			iconClickIntent.setData(Contacts.People.CONTENT_URI);
			iconClickIntent.putExtra(Contacts.People.NUMBER, number);
			fragment.startActivity(iconClickIntent);
		}
	}


	/**
	 * The broadcast stays inside the app's process through LocalBroadcastManager and carries one
	 * string extra under key.
	 */
	static void sendDialerIntent (final GroupMembersFragment fragment, final String key, final String value) {
		final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);

		LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
	}


	// Sends the key with a two-element array as its value
	static void sendDialerIntentWithPair (final GroupMembersFragment fragment, final String key, final String first, final String second) {
		final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, new String[] { first, second });

		LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
	}


	/**
	 * Flags the number so the next bind of that number passes true to loadImage and then clears
	 * the flag.
	 */
	public static void onContactImageUpdated (final String number) {
		GroupMembersFragment.refreshNumbers.add(number);
	}


	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.ims_group_members_dialog_fragment, container, false);

		final TextView dialogTitle = (TextView) view.findViewById(R.id.textViewGroupname);
		dialogTitle.setText(groupName);

		// With one member the group title is hidden.
		if (numbers.size() == 1) {
			dialogTitle.setVisibility(View.GONE);
		}

		final ListView listview = (ListView) view.findViewById(R.id.listViewContacts);
		this.membersAdapter = new GroupMembersAdapter(this);
		listview.setAdapter(this.membersAdapter);
		listview.setOnScrollListener(new GroupMembersScrollListener(this));

		// The image loader is made here, so onResume, onPause and onDestroy rely on onCreateView
		// having run. placeholderBitmap is already set, because onCreate runs before this.
		ImageCacheConfig imgCacheConfig = new ImageCacheConfig(getActivity(), "propicthumbs");
		imageLoader = new AsyncImageLoader(getActivity());
		imageLoader.setLoadingImage(placeholderBitmap);
		imageLoader.addImageCache(getFragmentManager(), imgCacheConfig);
		imageLoader.initDiskCache();

		return view;
	}


	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		this.dataManager = CallLogDatabase.getInstance(getActivity());
		
		// Copied into an ArrayList because Arrays.asList is fixed-size and refreshMembers has to
		// remove entries.
		this.numbers = new ArrayList(Arrays.asList(getArguments().getStringArray("numbersArray")));
		this.groupName = getArguments().getString("groupname");
		this.groupId = getArguments().getString("groupid");
		// Editing needs both the add-member permission and the group state to equal 1.
		this.canEdit = CallLogDatabase.getInstance(getActivity()).getAddMemberPermission(groupId) == 1
				&& CallLogDatabase.getInstance(getActivity()).getGroupState(groupId) == 1;
		
		this.placeholderBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pic_phonebook_no_image);

		// initLoader reuses loader 0 if it already exists; otherwise onCreateLoader makes a
		// GroupMembersCursorLoader.
		this.getLoaderManager().initLoader(0, null, this);
	}

	
	@Override
	public final void onLoaderReset(final Loader loader) {
		// Detaches the old cursor; swapCursor hands it back without closing it.
		this.membersAdapter.swapCursor(null);
	}


	@Override
	public final void onLoadFinished(final Loader loader, final Object data) {
		this.membersAdapter.swapCursor((Cursor) data);
	}


	@Override
	public final Loader onCreateLoader(final int id, final Bundle args) {

		return new GroupMembersCursorLoader(this, getActivity());
	}


	@Override
	public final void onResume() {
		super.onResume();
		// Rebinding the rows on return lets any numbers flagged by onContactImageUpdated reload
		// their photos.
		this.membersAdapter.notifyDataSetChanged();
		imageLoader.setExitTasksEarly(false);
	}


	@Override
	public final void onPause() {
		super.onPause();
		// Work is unpaused and told to exit early so pending loads can finish quickly, then the
		// cache is flushed.
		imageLoader.setPauseWork(false);
		imageLoader.setExitTasksEarly(true);
		imageLoader.flushCache();
	}


	@Override
	public final void onDestroy() {
		super.onDestroy();
		imageLoader.closeCache();
	}

	/**
	 * Removes only the first equal entry; restartLoader discards the old query and runs the cursor
	 * loader again on the shorter list.
	 */
	final void refreshMembers(final String removedNumber) {
		numbers.remove(removedNumber);
		getLoaderManager().restartLoader(0, null, this);
	}

}
