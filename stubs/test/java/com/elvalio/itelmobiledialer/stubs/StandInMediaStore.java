package com.elvalio.itelmobiledialer.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Stand-in for the device's media provider: scanned files get a content Uri that resolves to their path. */
public final class StandInMediaStore extends ContentProvider {
	private final List<String> paths = new ArrayList<>();

	public static void install() {
		Robolectric.setupContentProvider(StandInMediaStore.class, MediaStore.AUTHORITY);
	}

	@Override
	public Bundle call(String method, String path, Bundle extras) {
		paths.add(path);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (paths.size() - 1)));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
		// Projection, selection and sort order are ignored; MediaStore itself returns the
		// projected columns.
		cursor.addRow(new Object[] { paths.get(Integer.parseInt(uri.getLastPathSegment())) });
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
