package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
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

public final class GroupMembersFragment extends android.support.v4.app.h implements android.support.v4.app.ao {

	static HashSet	selectedNumbers	= new HashSet();

	private Bitmap				placeholderBitmap;
	private GroupMembersAdapter	membersAdapter;
	CallLogDatabase dataManager;
	String				groupId;
	private String		groupName;
	ArrayList numbers;
	boolean				canEdit;
	AsyncImageLoader imageLoader;


	public static GroupMembersFragment newInstance (final String[] numbers, final String groupName, final String groupId) {
		final GroupMembersFragment f = new GroupMembersFragment();

		final Bundle args = new Bundle();
		args.putStringArray("numbersArray", numbers);
		args.putString("groupname", groupName);
		args.putString("groupid", groupId);
		f.e(args);

		return f;
	}


	static void addToContacts (final GroupMembersFragment fragment, final String number) {
		if (Build.VERSION.SDK_INT > 7) {
			final Intent iconClickIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			iconClickIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
			iconClickIntent.putExtra(Contacts.Intents.Insert.PHONE, number);
			fragment.a(iconClickIntent);
		}
		else {
			final Intent iconClickIntent = new Intent(Intent.ACTION_INSERT);
			iconClickIntent.setData(Contacts.People.CONTENT_URI);
			iconClickIntent.putExtra(Contacts.People.NUMBER, number);
			fragment.a(iconClickIntent);
		}
	}


	static void sendDialerIntent (final GroupMembersFragment fragment, final String key, final String value) {
		final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);

		android.support.v4.content.i.a(fragment.i()).a(intent);
	}


	// Sends the key with a two-element array as its value
	static void sendDialerIntentWithPair (final GroupMembersFragment fragment, final String key, final String first, final String second) {
		final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, new String[] { first, second });

		android.support.v4.content.i.a(fragment.i()).a(intent);
	}


	public static void addSelectedNumber (final String number) {
		GroupMembersFragment.selectedNumbers.add(number);
	}


	@Override
	public final View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.ims_group_members_dialog_fragment, container, false);

		final TextView dialogTitle = (TextView) view.findViewById(R.id.textViewGroupname);
		dialogTitle.setText(groupName);

		if (numbers.size() == 1) {
			dialogTitle.setVisibility(View.GONE);
		}

		final ListView listview = (ListView) view.findViewById(R.id.listViewContacts);
		this.membersAdapter = new GroupMembersAdapter(this);
		listview.setAdapter(this.membersAdapter);
		listview.setOnScrollListener(new GroupMembersScrollListener(this));

		ImageCacheConfig imgCacheConfig = new ImageCacheConfig(i(), "propicthumbs");
		imageLoader = new AsyncImageLoader(i(), (byte) 0);
		imageLoader.setLoadingImage(placeholderBitmap);
		imageLoader.addImageCache(k(), imgCacheConfig);
		imageLoader.initialize();

		return view;
	}


	@Override
	public final void a(final Bundle savedInstanceState) {
		super.a(savedInstanceState);

		this.a();
		this.c();
		this.dataManager = CallLogDatabase.getInstance(i());
		
		this.numbers = new ArrayList(Arrays.asList(h().getStringArray("numbersArray")));
		this.groupName = h().getString("groupname");
		this.groupId = h().getString("groupid");
		this.canEdit = CallLogDatabase.getInstance(i()).getAddMemberPermission(groupId) == 1
				&& CallLogDatabase.getInstance(i()).getGroupState(groupId) == 1;
		
		this.placeholderBitmap = BitmapFactory.decodeResource(this.j(), R.drawable.pic_phonebook_no_image);

		this.r().a(0, this);
	}

	
	@Override
	public final void a(final android.support.v4.content.f loader) {
		this.membersAdapter.b(null);
	}


	@Override
	public final void a(final android.support.v4.content.f loader, final Object data) {
		final Cursor cursor = (Cursor) data;
		this.membersAdapter.b(cursor);
	}


	@Override
	public final android.support.v4.content.f a_(final int id) {

		final android.support.v4.content.f loader = new GroupMembersCursorLoader(this, i());

		return loader;
	}


	@Override
	public final void t() {
		super.t();
		this.membersAdapter.notifyDataSetChanged();
		imageLoader.setStopped(false);
	}


	@Override
	public final void u() {
		super.u();
		imageLoader.setPaused(false);
		imageLoader.setStopped(true);
		imageLoader.flushCache();
	}


	@Override
	public final void v() {
		super.v();
		imageLoader.closeCache();
	}

}
