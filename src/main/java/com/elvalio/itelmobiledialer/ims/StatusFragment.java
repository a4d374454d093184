package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.EmoticonRegistry;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.File;

public final class StatusFragment extends Fragment implements OnClickListener
{
	private ViewGroup rootView = null;
	private String presenceStatus = "";
	private String presenceNote = "";
	private SharedPreferences preferences;
	private TextView currentStateText;

	private CheckedTextView availableCheck;
	private CheckedTextView busyCheck;
	private CheckedTextView awayCheck;
	private CheckedTextView offlineCheck;
	private CheckedTextView selectedCheck = null;
	/**
	 * Package-visible so the dialog's save listener can write the edited note into it.
	 */
	TextView statusText;
	private ImageView ownerImage; 
	private String imagePath; 
	/**
	 * Camera output target, set by the upload listener before the chooser opens and used or
	 * deleted when the result arrives.
	 */
	Uri imageUri; 
	private String username;
	private String password;
	private BroadcastReceiver uploadReceiver;
	private LinearLayout statusLayout;
	private static boolean deleteFile(String filePath) { File f = new File(filePath); return f.delete(); }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{


		rootView = (ViewGroup) inflater.inflate(R.layout.ims_status_change_new_layout, null);

		preferences = getActivity().getSharedPreferences(
				"MobileDialer", Context.MODE_PRIVATE);
		username =  preferences.getString("username", "");
		password =  preferences.getString("password", "");

		statusText = (TextView) rootView.findViewById(R.id.ims_status_textview);
		currentStateText = (TextView) rootView.findViewById(R.id.ims_status_current_state);

		// A missing key defaults to "available"; a stored value outside the four known ones
		// matches no branch below, so no state gets selected.
		presenceStatus = preferences.getString("presence_status", "available");

		availableCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_available_chek);
		availableCheck.setOnClickListener(this);

		busyCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_busy_chek);
		busyCheck.setOnClickListener(this);    

		awayCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_away_chek);
		awayCheck.setOnClickListener(this);

		offlineCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_offline_chek);
		offlineCheck.setOnClickListener(this);

		if(presenceStatus.equals("available"))
		{
			selectStatus(R.id.ims_status_available_chek);
		}
		else if(presenceStatus.equals("busy"))
		{
			selectStatus(R.id.ims_status_busy_chek);
		}
		else if(presenceStatus.equals("away"))
		{
			selectStatus(R.id.ims_status_away_chek);
		}
		else if(presenceStatus.equals("closed"))
		{
			selectStatus(R.id.ims_status_offline_chek);
		}

		statusLayout = (LinearLayout) rootView.findViewById(R.id.ims_status_layout);

		statusLayout.setOnClickListener(this);

		// The note is stored as plain text and turned into emoticon images only for display.
		statusText.setText(EmoticonRegistry.parseEmoticons(getActivity(), preferences.getString("presence_note", "")));

		ownerImage = (ImageView) rootView.findViewById(R.id.ownerImage); 


		// The picture is decoded at the view's layout size; a null result falls through to the
		// contact photo, then to the placeholder.
		Bitmap bitmap = ProfilePicManager.decodeSampledBitmap
				(ProfilePicManager.getProfilePicFile(getActivity(), null).getAbsolutePath(), ownerImage.getLayoutParams().height, ownerImage.getLayoutParams().width);

		if(bitmap!=null)	 ownerImage.setImageBitmap(bitmap);
		else
		{
			Uri lookupUri = ContactLookup.getOwnerPhotoUri(getActivity());

			if(lookupUri!=null)
				ownerImage.setImageURI(lookupUri);
			else 	ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
		}

		ImageView uploadButton = (ImageView) rootView.findViewById(R.id.upload_image);

		// With no upload base URL the button is hidden, though it still gets a listener below.
		if(SIPProvider.getStunInfo().profilePictureBaseUrl.isEmpty()) uploadButton.setVisibility(View.GONE);

		uploadButton.setOnClickListener(new UploadImageClickListener(this));

		// Undone in onDestroy, so the registration lasts only as long as the fragment.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, new IntentFilter("uploadComplete"));

		return rootView;
	}

	/**
	 * Saves the note shown in statusText and the current presenceStatus with a synchronous commit.
	 * It then broadcasts a dialer intent whose changestatus extra is an empty array, so the event
	 * itself carries no values.
	 */
	public void postStatus() {


		presenceNote = statusText.getText().toString();

		preferences.edit().putString("presence_note", presenceNote).
		putString("presence_status", presenceStatus).commit();


		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("changestatus", new String[] {});
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

		statusText.setTextKeepState(EmoticonRegistry.parseEmoticons(getActivity(), presenceNote));
		Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
	}


	/**
	 * Makes one of the four check views the only checked one, records its presence string and
	 * mirrors its label and icon in the header. An unknown id returns before anything changes.
	 */
	private void selectStatus(int id)
	{
		CheckedTextView ct = null;
		int statusIcon=android.R.drawable.presence_online;

		switch(id)
		{
		case R.id.ims_status_available_chek:
			ct = availableCheck;
			presenceStatus = "available";
			statusIcon = android.R.drawable.presence_online;
			break;
		case R.id.ims_status_busy_chek:
			ct = busyCheck;
			presenceStatus = "busy";
			statusIcon = android.R.drawable.presence_busy;
			break;
		case R.id.ims_status_away_chek:
			ct = awayCheck;
			presenceStatus = "away";
			statusIcon = android.R.drawable.presence_away;
			break;
		case R.id.ims_status_offline_chek:
			ct = offlineCheck;
			presenceStatus = "closed";
			statusIcon = android.R.drawable.presence_offline;
			break;
		default:
			return;
		}

		// Clears every other checked view, so at most one stays checked.
		CheckedTextView[] allStatuses = {availableCheck, busyCheck, awayCheck, offlineCheck};
		for(int i = 0;  i < allStatuses.length ; i++)
		{
			if(allStatuses[i] != ct)
			{
				if(ct.getId() != allStatuses[i].getId()) {
					if(allStatuses[i].isChecked()) {
						allStatuses[i].toggle();
					}
				}
			}
		}

		// Toggling only on a change keeps a second tap on the same state from unchecking it.
		// Example: busy is selected and the user taps away, so busy is cleared in the loop and
		// away is toggled on; tapping away again toggles nothing.
		if(selectedCheck != ct) {
			ct.toggle();
			selectedCheck  = ct;

		}

		currentStateText.setText(ct.getText().toString());
		currentStateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, statusIcon, 0);
	}
	@Override
	public void onClick(View view)
	{
		// Only the note row and the four check views use this listener, so the default branch
		// always receives a check id.
		switch(view.getId())
		{
		case R.id.ims_status_layout:
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle(R.string.set_status);

			final EditText input = new EditText(getActivity());
			input.setText(statusText.getText().toString());
			InputFilter[] FilterArray = new InputFilter[1];
			// Caps the note at 500 characters; the cursor starts at the end of the current text.
			FilterArray[0] = new InputFilter.LengthFilter(500);
			input.setFilters(FilterArray);
			input.setSelection(input.getText().toString().length());
			alert.setView(input);

			alert.setPositiveButton(R.string.ok_button, new SaveStatusClickListener(this, input));

			alert.setNegativeButton(R.string.cancel, new CancelStatusClickListener(this));

			alert.create().show();
			break;
		default:
			selectStatus(view.getId());
			// Each tap on a state posts at once, together with the current note.
			postStatus();
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 100 matches the request code used by UploadImageClickListener.
		if (requestCode == 100) {
			if (resultCode == getActivity().RESULT_OK) {
				Log.d("Pmorel", "On activity result");
				Uri selectedImageUri = null;
				String action = null;
				boolean isCamera = false;
				// A null result intent is taken as a camera capture, since a camera writing to the
				// supplied output file may return no data; an intent whose action is the capture
				// action also counts.
				if(data == null) {
					isCamera = true;
				} else {
					action = data.getAction();
					if (action == null) {
						isCamera = false;
					} else {
						isCamera = action.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					}
				}

				if (isCamera) {
					selectedImageUri = imageUri;
				} else {

					selectedImageUri = data == null?null:data.getData();
					// the prepared camera output file is not used
					deleteFile(FilePathResolver.getPath(getActivity(), imageUri));
				}

				Log.d("Pmorel", "Image uri " + selectedImageUri );

				// The URI is resolved to a file path and checked on disk before upload, because
				// the upload works from a path and updates ownerImage.
				if (selectedImageUri != null) {
					imagePath = FilePathResolver.getPath(getActivity(), selectedImageUri);
					File pic = imagePath == null ? null : new File(imagePath);
					if(pic == null || !pic.exists()) {
						Toast.makeText(getActivity(), R.string.selected_file_path_could_not_be_resolved, Toast.LENGTH_SHORT).show();
					} 
					else 
					{
						ProfilePicManager profilePicManager = new ProfilePicManager(getActivity());
						
						profilePicManager.uploadProfilePic(SIPProvider.getStunInfo().profilePictureBaseUrl.toString(), ownerImage, username, password, imagePath);
					}
				} else {
					Toast.makeText(getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
				}
			} else if(resultCode == getActivity().RESULT_CANCELED) {
				Toast.makeText(getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
				deleteFile(FilePathResolver.getPath(getActivity(), imageUri));
			}
		}
	}

	@Override
	public void onDestroy()
	{	
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
		super.onDestroy();
	}
	@Override
	public void onPause()
	{
		super.onPause();
		// Hides any soft keyboard still open when the screen goes to the background.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(statusText.getWindowToken(), 0);
	};


}
