/*
 * Runs a chat screen for either one peer number or a group: it sends text, emoticons, recorded
 * audio and files, and it shows the conversation from a loader-backed cursor adapter. Each
 * outgoing action is a local broadcast on the dialer GUI intent action, usually carrying a
 * String[] of target and payload. Incoming status and group updates arrive on the message intent
 * action through two receivers that are registered in onCreate and removed in onDestroy. Camera,
 * gallery, file chooser and contact picks come back through onActivityResult by request code, and
 * a static field holds the captured media path between starting a capture and getting its result.
 * Public static fields hold the current peer, group and sending flag, and these are shared by
 * every instance and readable by other classes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.asyncloading.BaseImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheConfig;
import com.elvalio.itelmobiledialer.asyncloading.SdkVersion;
import com.elvalio.itelmobiledialer.asyncloading.ThumbnailLoader;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.ContactNumberParser;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.elvalio.itelmobiledialer.util.EmoticonItem;
import com.elvalio.itelmobiledialer.util.EmoticonRegistry;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts as its own loader callbacks, popup dismiss listener, audio recording listener, emoticon
 * index listener and attachment option listener; the methods these interfaces need are near the
 * end of the class.
 */
public class SendMessageActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks, PopupWindow.OnDismissListener,

		RecordingListener, IntSelectionListener, OptionClickedListener {

	/**
	 * Static: sendTextMessage sets this to true, and the next onLoadFinished reads it to scroll to
	 * the newest row, then clears it.
	 */
	public static boolean sendingMessage = false;
	/**
	 * True between onResume and onPause; it is static, so it tracks whichever instance of this
	 * screen last changed it.
	 */
	public static boolean isResumed = false;

	/**
	 * Created in onCreate on the main thread, so anything posted to it (info text, status icon,
	 * the delayed group creation) runs on that thread.
	 */
	private Handler uiHandler;

	int contentWidth;
	private int screenWidth;
	int screenHeight;

	CallLogDatabase database;
	ThumbnailLoader imageLoader;

	int thumbnailSize;

	Bitmap placeholderImage;
	Bitmap videoPlaceholder;
	Bitmap fileIcon;
	private Bitmap audioIcon;

	ListView messageList;
	MessageCursorAdapter messageAdapter;

	EditText messageInput = null;
	private ImageButton fileTransferButton;
	private LinearLayout showOptionsLayout = null;
	private ImageView unusedImageView = null;
	/**
	 * Static and normalized through the database in onCreate; onDestroy resets it to an empty
	 * string.
	 */
	public static String peerNumber = "";

	ImageView stateIcon = null;
	TextView nameText = null;
	private TextView numberText = null;
	private LinearLayout contactInfoBar = null;
	ImageButton sendButton = null;
	private ImageButton emoticonButton = null;
	ImageButton soundButton = null;

	private boolean isLoading = false;
	private volatile boolean isActive = true;

	// IMS GROUP
	public static boolean isGroupChat = false;
	/**
	 * Normalized member numbers of a group chat; refreshParticipants needs this to be non-null.
	 */
	String[] participants = null;
	String groupName;
	/**
	 * Static; sendTextMessage uses a null value to choose a one-to-one message over a group
	 * message.
	 */
	public static String groupId;
	
	
	// IMS GROUP
	private boolean canAddMembers = true;
	/**
	 * Both flags stay true unless a groupId exists, in which case onCreate reads them from the
	 * database, where a value of 1 means allowed.
	 */
	private boolean canChangeName = true;

	/**
	 * Rows per page in onLoadFinished: with fewer rows than this, everything is treated as loaded.
	 */
	private final int pageSize = 50;
	private final int maxPageLength = 100;
	private String composeMessage = "";
	public static String selectedMessageText = "";
	public static String selectedMessageNumber = "";
	public static boolean pickContactPending = false;
	Map audioMessages=new HashMap<>();
	CountDownTimer progressTimer=null;
	

	/**
	 * Returns the view's bounds in screen coordinates, or null when the view is null or
	 * getLocationOnScreen throws. For example, a view at (10, 200) that is 100 wide and 40 high
	 * gives left 10, top 200, right 110, bottom 240.
	 */
	public static Rect getScreenRect(View v) {
		Rect r = null;
		int[] coords = new int[2];
		if (v != null) {
			try {
				v.getLocationOnScreen(coords);
			} catch (NullPointerException npe) {
				return r;
			}
			r = new Rect();
			r.left = coords[0];
			r.top = coords[1];
			r.right = r.left + v.getWidth();
			r.bottom = r.top + v.getHeight();
		}
		return r;

	}

	/**
	 * Static, so the path set before a camera intent starts is still there when request code 101
	 * or 103 returns.
	 */
	private static String capturedMediaPath = null;// path of the last captured
													// image or video file
	private static float menuWidthDp = 150f;

	ImageView menuButton;

	/**
	 * Reverses the hiding that onCreate applies when the group does not allow changing its name.
	 */
	void showMessageSendingLayout() {
		menuButton.setVisibility(View.VISIBLE);
		findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * Looks up the MediaStore DATA column for the URI. It returns null when the query gives no
	 * cursor or no rows, and the finally block closes the cursor on every path.
	 */
	private static String getFilePathFromUri(Context context, Uri uri) {
		String path = null;
		String[] mediaPathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, mediaPathColumn,
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				path = cursor.getString(columnIndex);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return path;
	}

	// shows the pad for the pressed button, or hides it when the same button is pressed again
	void toggleAttachmentPad(View view) {
		// Pressing the same button while the pad is open closes it. Pressing a different button
		// keeps the pad open and swaps in that button's fragment; for example, emoticon then file
		// transfer replaces the emoticon pad with the share pad.
		if (lastAttachButtonId == view.getId()
				&& emoPadContainer.getVisibility() == View.VISIBLE) {
			emoPadContainer.setVisibility(View.GONE);
		} else {
			lastAttachButtonId = view.getId();
			emoPadContainer.setVisibility(View.VISIBLE);
			if (view.getId() == R.id.button_emoticon) {
				getSupportFragmentManager().beginTransaction().replace(R.id.emo_pad_container, new EmoticonPadFragment(),
						"emopadfragment").commit();
			} else if (view.getId() == R.id.button_filetransfer) {
				getSupportFragmentManager().beginTransaction().replace(R.id.emo_pad_container, new MultimediaShareFragment(),
						"filetransferfragment").commit();
			} else if (view.getId() == R.id.button_sound) {
				getSupportFragmentManager().beginTransaction().replace(R.id.emo_pad_container, new AudioRecorderFragment(),
						"soundrecorderfragment").commit();
			}
		}
	}

	/**
	 * Broadcasts the new name first, then updates the local name and the title text without
	 * waiting for any reply.
	 */
	void changeGroupName(String name) {
		broadcastAction("changegroupname", groupId, name);
		groupName = name;
		nameText.setText(name);
	}

	void sendDialerExtra(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Removes any fragment already shown under the "dialog" tag so only one members dialog exists;
	 * adding to the back stack lets Back dismiss it.
	 */
	void showGroupMembersDialog(String[] members) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment previous = getSupportFragmentManager().findFragmentByTag("dialog");
		if (previous != null) {
			transaction.remove(previous);
		}
		transaction.addToBackStack(null);
		GroupMembersFragment.newInstance(members, groupName, groupId).show(
				transaction, "dialog");
	}

	/**
	 * Members are joined with ";" into the first array element, and the group name is the second.
	 */
	void createGroup(String[] members, String name) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("creategroup", new String[] {
				DeviceUtils.joinStrings(";", members), name });
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * The action string is the extra's key, and its value is a two-element array of target and
	 * payload; every outgoing request in this class goes through this format except createGroup
	 * and sendDialerExtra.
	 */
	private void broadcastAction(String action, String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(action, new String[] { key, value });
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				intent);
	}

	/**
	 * Does nothing when the input is empty, and only shows a toast when not registered. Setting
	 * sendingMessage before the broadcast makes the reload that follows scroll to the end;
	 * clearing the input happens only after a send.
	 */
	void sendTextMessage() {
		String message = messageInput.getText().toString();
		if (SIPProvider.registered) {
			if (!messageInput.getText().toString().equals("")) {
				sendingMessage = true;
				if (groupId == null) {
					broadcastAction("outgoingmessage",
							database.normalizeNumber(peerNumber), message);
				} else {
					broadcastAction("outgoinggroupmessage", groupId, message);
				}
				messageInput.setText("");
			}
		} else {
			Toast.makeText(this, R.string.dialer_not_registered,
					Toast.LENGTH_SHORT).show();
		}
	}
	


	/**
	 * Fills displayNames with each member's contact name, or with the number itself when no name
	 * is found, and shows the member count. The input stays visible only while at least one
	 * participant exists.
	 */
	void refreshParticipants() {
		String name;
		String temp="";

		for (int i = 0; i < participants.length; i++) {
			name = ContactLookup.getContactName(this, participants[i]);
			String separator;
			// Places ", " between entries, but not after the last one.
			if (i < participants.length - 1) {
				separator = ", ";

			} else {
				separator = "";

			}
			if(name!=null&&!name.equals("")){
				temp+=name+separator;
				displayNames.put(participants[i], name);

			}else{
				temp+=participants[i]+separator;
				displayNames.put(participants[i], participants[i]);
			} 
			
			}

		numberText.setText(participants.length + " participants");
		if(participants.length>0)
			messageInput.setVisibility(View.VISIBLE);
		else
			messageInput.setVisibility(View.GONE);
	}

	/**
	 * Always addressed to peerNumber; onCreate shows the file and sound buttons only in one-to-one
	 * chats that have file transfer enabled.
	 */
	private void sendFile(String filePath) {
		if (SIPProvider.registered) {
			broadcastAction("outgoingfile", database.normalizeNumber(peerNumber),
					filePath);
		} else {
			Toast.makeText(this,
					R.string.dialer_not_registered,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Its dismiss listener is this activity, and onDismiss uses that listener to start a pending
	 * contact pick.
	 */
	public MessageOptionsPopup messageOptionsPopup;
	
	View optionsLayout;
	/**
	 * Id of the last button that opened the attachment pad; toggleAttachmentPad compares against
	 * it to decide whether a press closes the pad.
	 */
	int lastAttachButtonId;
	int contactImageSize;
	/**
	 * Maps each number in the chat to the name shown for it; it is filled in onCreate and in
	 * refreshParticipants.
	 */
	HashMap displayNames;
	HashSet refreshNumbers;
	Rect anchorRect;
	Rect popupRect;
	/**
	 * These offsets and the margin are set in onCreate from dp values converted to pixels for the
	 * current display density.
	 */
	int popupTopOffset;
	int popupRightOffset;
	int popupMargin;

	int popupHeight;
	FrameLayout emoPadContainer;
	AudioPlayer audioPlayer;

	/**
	 * Called from onPrepareOptionsMenu, so each menu key press flips the visibility of the options
	 * panel.
	 */
	final void toggleOptionsLayout() {
		if (optionsLayout.getVisibility() == View.GONE) {
			optionsLayout.setVisibility(View.VISIBLE);
		} else {
			optionsLayout.setVisibility(View.GONE);
		}
	}

	// removes a file
	private static void deleteCapturedFile(String filePath) {
		try {
			if (filePath != null) {

				File f = new File(filePath);
				f.delete();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	

	/**
	 * Handles group updates pushed on the message intent: a refreshed group title, registration
	 * status, failed member additions, and a new member list.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("messageAction");

			// When the extra says this device is in the group, the title is re-read from the
			// database and the participant list is rebuilt.
			if ((intent.getBooleanExtra("AmIInGroup", false))) {
				nameText.setText(CallLogDatabase.getInstance(SendMessageActivity.this).getGroupName(
						groupId));
				refreshParticipants();
				refreshParticipants();
			}

			if (intent.getBooleanExtra("status", false)) {
				if ("registrationstatus".equals(action)) {
					setConnectionState(true);
				}
			}

			if ("notadded".equals(action)) {
				String[] data = intent.getStringArrayExtra("notadded");
				// data[0] holds a numeric code and data[1] the number involved; code 0 means the
				// member is already in the group, 1 means adding is not allowed, and any other
				// code shows nothing.
				int response = Integer.parseInt(data[0]);

				if (response == 0) {
					Toast.makeText(SendMessageActivity.this,
							"User " + data[1]
									+ " is already in the group",
							Toast.LENGTH_SHORT).show();
				} else if (response == 1) {

					Toast.makeText(
							SendMessageActivity.this,
							data[1]
									+ " is not allowed to add in the group",
							Toast.LENGTH_SHORT).show();
				}
			} else if ("groupmembers".equals(action)) {
				// Replaces the whole member array before refreshing, so members who were removed
				// disappear from displayNames' output text too.
				participants = intent.getStringArrayExtra("groupmembers");
				refreshParticipants();
			}

		}
	};
	private BroadcastReceiver statusChangeReceiver = new StatusChangeReceiver(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results that carry "selectednumbers": in a group chat they are added as members joined
		// by ";". Otherwise this screen finishes and a new instance starts with the picked numbers
		// plus the current peer and create_group set. Because that intent has no "number" extra,
		// the new instance's onCreate makes it a group chat and posts the group creation.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				ArrayList numbers = data.getStringArrayListExtra("selectednumbers");
				String gName=data.getStringExtra("groupname");
				
				if (SendMessageActivity.isGroupChat == true) {
					broadcastAction("addgroupmember", groupId, DeviceUtils.joinStrings(";", (String[]) numbers
							.toArray(new String[numbers.size()])));
				
				} else {
					finish();
					numbers.add(peerNumber);
					Log.d("MobileDialer", "Selected numbers " + numbers);
					Intent i = new Intent(SendMessageActivity.this,SendMessageActivity.class);
					i.putExtra("selectednumbers",(String[]) numbers.toArray(new String[numbers.size()]));
					i.putExtra("groupname", gName);
					i.putExtra("create_group", true);
					startActivity(i);
					
				}

			}

		} else if (requestCode == 1002) {
			if (resultCode == RESULT_OK) {
				ArrayList numbers = data.getStringArrayListExtra("selectednumbers");
				
				
				broadcastAction("removegroupmember", groupId, DeviceUtils.joinStrings(";", (String[]) numbers.toArray(new String[numbers.size()])));
				
			}
		} else if (requestCode == 100) // request pick a contact
		{
			if (resultCode == RESULT_OK) {
				// check whether the result is ok
				List<Map<String, String>> contactList = new LinkedList<Map<String, String>>();

				Uri contactData = data.getData();
				List<String> list = ContactNumberParser.getInstance()
						.getNumbersFromUri(this, contactData);
				// The parser's list is read from index 1. A size of 2 opens that number directly,
				// stripped to digits (for example "+1 (555) 010" becomes "1555010"); a larger list
				// goes to ConfirmDialogue with request code 0.
				int numberCount = list.size();

				if (numberCount < 2) {
					Toast.makeText(this,
							R.string.no_number_found,
							Toast.LENGTH_LONG).show();
				} else if (numberCount == 2) {
					Intent intent = new Intent(SendMessageActivity.this,
							SendMessageActivity.class);
					// The new screen gets the pending selectedMessageText as its compose text, so
					// the copied message is prefilled.
					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent.putExtra(
							"number",
							list.get(1)
									.replaceAll("\\D", ""));

					intent.putExtra("compose", selectedMessageText);

					startActivity(intent);
				} else {
					Bundle args = new Bundle();
					args.putSerializable("PhoneList", (Serializable) list);

					Intent i = new Intent(SendMessageActivity.this,
							ConfirmDialogue.class);
					i.putExtra("Action", "PickFromMultipleContactsForText");
					i.putExtra("ListOfNumbers", args);
					startActivityForResult(i, 0);
				}

			} else if (resultCode == RESULT_CANCELED) {

				Toast.makeText(this,
						R.string.no_contacts_selected,
						Toast.LENGTH_SHORT).show();

			}
		} else if (requestCode == 101) {
			if (resultCode == RESULT_OK) {

				if (capturedMediaPath != null) {

					Intent mediaScanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					try {
						File f = new File(capturedMediaPath);
						Uri contentUri = Uri.fromFile(f);
						mediaScanIntent.setData(contentUri);
						this.sendBroadcast(mediaScanIntent);
					} catch (Exception e) {
						Log.e("MobileDialer",
								"Eexption in adding Image or video to gallery");
						e.printStackTrace();
					}
					Log.d("MobileDialer",
							"On activity result ok for image capture");
					Log.d("MobileDialer", "Current photo path : "
							+ capturedMediaPath);
					sendFile(capturedMediaPath);

				} else {
					Toast.makeText(this,
							R.string.something_went_wrong,
							Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),
						R.string.image_capture_cancelled,

						Toast.LENGTH_SHORT).show();

				// On cancel, the empty temp file made for the camera is deleted.
				deleteCapturedFile(capturedMediaPath); // garbage file removing when
												// cancelled

				Log.d("MobileDialer", "Image capture canceled");
			}
		} else if (requestCode == 102) {// if file selected

			if (resultCode == RESULT_OK) {

				String filePath = FilePathResolver.getPath(this, data.getData());

				sendFile(filePath);

				Toast.makeText(SendMessageActivity.this, filePath,
						Toast.LENGTH_SHORT).show();

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(SendMessageActivity.this,
						R.string.file_selection_cancelled,
						Toast.LENGTH_SHORT).show();
			}
		}

		else if (requestCode == 103) {// capture video

			if (resultCode == RESULT_OK) {

				Log.d("MobileDialer", "On activity result ok for Video capture");

				capturedMediaPath = getFilePathFromUri(this, data.getData());

				Log.d("MobileDialer", "Current video path "
						+ capturedMediaPath);
				if (capturedMediaPath != null) {
					sendFile(capturedMediaPath);
				} else {
					Toast.makeText(this,
							R.string.something_went_wrong,
							Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),
						R.string.video_capture_cancelled,

						Toast.LENGTH_SHORT).show();

				deleteCapturedFile(capturedMediaPath);// nothing: the path was
												// cleared when the capture started

				Log.d("MobileDialer", "Video capture canceled");
			}

		}

		else if (requestCode == 104) {// if media file selected

			if (resultCode == RESULT_OK) {
				Uri imageUri = data.getData();

				Log.d("MobileDialer", "Uri " + imageUri);

				String filePath = FilePathResolver.getPath(this, imageUri);

				Log.d("MobileDialer", "File path " + filePath);

				if (filePath == null || filePath.length() == 0
						|| !FilePathResolver.isLocalFile(filePath)) {
					Toast.makeText(SendMessageActivity.this,
							R.string.selected_file_is_not_locally_stored,
							Toast.LENGTH_LONG).show();
				} else {
					sendFile(filePath);
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(SendMessageActivity.this,
						R.string.image_selection_cancelled,
						Toast.LENGTH_SHORT).show();
			}
		}

		// Runs for any request code: the ConfirmDialogue started with code 0 returns the chosen
		// number under "NumberPicked". A new screen opens for that number (digits only), with the
		// pending message text.
		if (data != null
				&& data.hasExtra("Return Action")
				&& data.getStringExtra("Return Action").equals(
						"PickFromMultipleContactsForText")) {
			String number = data.getStringExtra("NumberPicked");

			Intent intent = new Intent(SendMessageActivity.this,
					SendMessageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

			intent.putExtra("number", number.replaceAll("\\D", ""));

			intent.putExtra("compose", selectedMessageText);

			startActivity(intent);

		}
	}

	/**
	 * Presence codes map to the platform icons: 1 online, 2 busy, 3 away, 4 offline. Any other
	 * value leaves the icon that onCreate set.
	 */
	private void setPresenceIcon() {
		int presence = database.getPresenceStatus(peerNumber);
		if (presence == 1) {
			stateIcon.setImageResource(android.R.drawable.presence_online);
		} else if (presence == 4) {
			stateIcon.setImageResource(android.R.drawable.presence_offline);
		} else if (presence == 2) {
			stateIcon.setImageResource(android.R.drawable.presence_busy);
		} else if (presence == 3) {
			stateIcon.setImageResource(android.R.drawable.presence_away);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the attachment pad, then the options panel, and only then leaves the
		// screen.
		if (findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.emo_pad_container)
				.getVisibility() == View.VISIBLE) {
			findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.emo_pad_container)
					.setVisibility(View.GONE);
		} 
		else if (showOptionsLayout.getVisibility() == View.VISIBLE) {
			showOptionsLayout.setVisibility(View.GONE);
		} 
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(com.elvalio.mobiledialer.farhad_telecom.call_one.R.layout.ims_message);
		getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		uiHandler = new Handler();

		database = CallLogDatabase.getInstance(this);

		// Group extras are read before the number; an empty or missing group name falls back to
		// "Group".
		groupId = getIntent().getStringExtra("groupid");
		groupName = getIntent().getStringExtra("groupname");

		if (groupName == null||groupName.length()==0) {
			groupName = "Group";
		}

		peerNumber = getIntent().getStringExtra("number");
		peerNumber = database.normalizeNumber(peerNumber);

		boolean createGroup = getIntent()
				.getBooleanExtra("create_group", false);

		// Negative offsets move the popup up by 40 dp and left by 190 dp from its anchor; the
		// margin is 5 dp, all converted to pixels.
		popupTopOffset = -(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
						.getDisplayMetrics());
		popupRightOffset = -(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 190, getResources()
						.getDisplayMetrics());
		popupMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics());
		
		messageOptionsPopup = new MessageOptionsPopup(this);
		messageOptionsPopup.setOnDismissListener(this);
		displayNames = new HashMap();
		// The number is read again from the intent. When it is absent and "selectednumbers" is
		// present, the screen becomes a group chat with normalized members. When both are absent,
		// the static isGroupChat keeps whatever value it last had.
		peerNumber = getIntent().getStringExtra("number");
		if (peerNumber == null) {
			String[] selectedNumbers = getIntent().getStringArrayExtra("selectednumbers");
			if (selectedNumbers != null) {
				isGroupChat = true;
				participants = new String[selectedNumbers.length];
				Log.d("MobileDialer", "Group members ");
				
				for (int i=0; i<selectedNumbers.length;i++) {
					participants[i]=database.normalizeNumber(selectedNumbers[i]);
					Log.d("MobileDialer", "" + participants[i]);
				}
			}
		} else {
			isGroupChat = false;
			peerNumber = database.normalizeNumber(peerNumber);
		}

		int width = 0;
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Below API 13 the deprecated getWidth/getHeight are used; later versions use getSize. The
		// same check repeats for the height and again for the thumbnail width.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = display.getWidth();
		} else {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}
		this.screenWidth = width;
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = display.getHeight();
		} else {
			Point size = new Point();
			display.getSize(size);
			width = size.y;
		}
		this.screenHeight = width;
		// Screen width minus the 150 dp menu width, in pixels.
		contentWidth = this.screenWidth
				- BaseImageLoader.dpToPx(menuWidthDp, this);

		showOptionsLayout = (LinearLayout)findViewById(R.id.show_options_layout);
		showOptionsLayout.setVisibility(View.GONE);
		
		findViewById(R.id.emo_pad_container).setVisibility(View.GONE);

		messageInput = (EditText) findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.message_out);
		
		messageInput.setOnEditorActionListener(new SendOnEnterListener(this));
		// The typing watcher is attached only in one-to-one chats with file transfer enabled.
		if (SIPProvider.getStunInfo().FILE_TRANSFER && !isGroupChat) {
			messageInput.addTextChangedListener(new TypingWatcher(this));
		}

		messageList = (ListView) findViewById(com.elvalio.mobiledialer.farhad_telecom.call_one.R.id.message_list);
		messageList.requestFocus();

		messageAdapter = new MessageCursorAdapter(this);
		messageList.setAdapter(messageAdapter);

		// Loader id 0 calls back into onCreateLoader here, and its cursor arrives in
		// onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, this);

		sendButton = (ImageButton) findViewById(R.id.button_send);
		sendButton.setOnClickListener(new SendClickListener(this));

		emoPadContainer = (FrameLayout) findViewById(R.id.emo_pad_container);

		fileTransferButton = (ImageButton) findViewById(R.id.button_filetransfer);
		fileTransferButton.setOnClickListener(new AttachmentPadClickListener(this));

		emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
		emoticonButton.setOnClickListener(new AttachmentPadClickListener(this));

		soundButton = (ImageButton) findViewById(R.id.button_sound);
		soundButton.setOnClickListener(new AttachmentPadClickListener(this));

		stateIcon = (ImageView) findViewById(R.id.state);
		nameText = (TextView) findViewById(R.id.name);
		numberText = (TextView) findViewById(R.id.number);
		if (isGroupChat) {
			stateIcon.setVisibility(View.GONE);
		}

		// A first online/offline guess; setPresenceIcon below refines it for codes 2 to 4.
		if (database.getPresenceStatus(peerNumber) == 1) {
			stateIcon.setImageResource(android.R.drawable.presence_online);
		} else {
			stateIcon.setImageResource(android.R.drawable.presence_offline);
		}

		if (!isGroupChat) {
			String displayName = ContactLookup.getContactName(
					SendMessageActivity.this, peerNumber);
			if (displayName!=null&&!displayName.equals("")) {

				nameText.setText(displayName);
				numberText.setText(peerNumber);
				displayNames.put(peerNumber, displayName);


			} else {
				nameText.setText(peerNumber);
				numberText.setText(com.elvalio.mobiledialer.farhad_telecom.call_one.R.string.unknown);
				displayNames.put(peerNumber, peerNumber);
			}
		} else {
			refreshParticipants();
			// A group that has no id yet is still being created, so input stays disabled with a
			// waiting hint until the group exists.
			if (groupId == null) {
				nameText.setText(groupName);
				messageInput.setEnabled(false);
				messageInput.setHint("Please wait...");
			} else {
				groupName = CallLogDatabase.getInstance(SendMessageActivity.this)
						.getGroupName(groupId);
				nameText.setText(groupName);
			}

		}
		setPresenceIcon();

		contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
		contactInfoBar.setOnClickListener(new ContactInfoClickListener(this));

		menuButton = (ImageView) findViewById(R.id.imageViewMenu);
		menuButton.setOnClickListener(new MenuClickListener(this));

		optionsLayout = findViewById(R.id.include_options_layout);

		TextView addPeople = (TextView) findViewById(R.id.textViewAddPeople);
		TextView leaveChat = (TextView) findViewById(R.id.textViewLeaveChat);
		TextView removePeople = (TextView) findViewById(R.id.textViewRemovePeople);
		TextView changeGroupName = (TextView) findViewById(R.id.textViewChangeGroupName);
		
		if (!isGroupChat){
			leaveChat.setVisibility(View.GONE);
			removePeople.setVisibility(View.GONE);
			changeGroupName.setVisibility(View.GONE);
		}
		if (groupId != null) {
			// Each permission is true only when its database value equals 1.
			canAddMembers = CallLogDatabase.getInstance(this).getAddMemberPermission(groupId) == 1 ? true : false;
			canChangeName = CallLogDatabase.getInstance(this).getGroupState(groupId) == 1 ? true : false;
		}
		// Without name-change permission, the menu and the whole sending area are hidden.
		if (!canChangeName) {
			menuButton.setVisibility(View.GONE);
			findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
		}

		if (!canAddMembers) {
			
			removePeople.setVisibility(View.GONE);
		}
		optionsLayout = findViewById(R.id.include_options_layout);

		addPeople.setOnClickListener(new PeopleSelectionClickListener(this));
		removePeople.setOnClickListener(new GroupMembersClickListener(this));
		leaveChat.setOnClickListener(new LeaveGroupClickListener(this));
		changeGroupName.setOnClickListener(new ShowDialogClickListener(this));

		placeholderImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.placeholder_medium);
		videoPlaceholder = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.video_placeholder);
		fileIcon = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_file_icon_big);
		audioIcon = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_audio_file_icon);

		width = 0;
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = display.getWidth();
		} else {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}

		// Thumbnails are a quarter of the screen width; for example, 1080 px gives 270 px.
		thumbnailSize = width / 4;


		messageList.setOnScrollListener(new MessageScrollListener(this));

		ImageCacheConfig localImageCacheConfig = new ImageCacheConfig(
				SendMessageActivity.this, "thumbs");
		// The cache gets a tenth of the maximum heap, in kilobytes; for example, a 256 MB heap
		// gives round(268435456 × 0.1 / 1024) = 26214.
		localImageCacheConfig.cacheSize = Math
				.round(0.1F * Runtime.getRuntime().maxMemory() / 1024.0F);
		this.imageLoader = new ThumbnailLoader(SendMessageActivity.this,
				thumbnailSize);
		this.imageLoader.setLoadingImage(placeholderImage);
		
		imageLoader.addImageCache(getSupportFragmentManager(), localImageCacheConfig);

		imageLoader.initDiskCache();

		// Compose text as param

		if (getIntent().hasExtra("compose")) {
			composeMessage = getIntent().getStringExtra("compose");
			messageInput.setText(composeMessage);
		}

		// Broadcast intent to receive the message

		LocalBroadcastManager.getInstance(this).registerReceiver(
				messageReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
		// Both receivers listen on the same action; each one inspects different extras.
		LocalBroadcastManager.getInstance(this).registerReceiver(statusChangeReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));

		// Sent once at startup on the message action with "changestatus" set.
		Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
		i.putExtra("changestatus", true);
		LocalBroadcastManager.getInstance(SendMessageActivity.this)
				.sendBroadcast(i);

		updateInfoText(ITelMobileDialerGUI.lastGroupName);
		setConnectionState(SIPProvider.registered);
		
		contactImageSize=DeviceUtils.getScaledSizeDp(this);
		
		// The delay lets onCreate finish before the runnable starts the group creation.
		if (createGroup) {
			uiHandler.postDelayed(new CreateGroupRunnable(this), 100L);
		}
		
    	refreshNumbers = new HashSet();

    	// The send button and the file and sound buttons are exclusive: with file transfer in a
    	// one-to-one chat the send button is hidden; otherwise the file and sound buttons and
    	// their labels are hidden.
    	if(SIPProvider.getStunInfo().FILE_TRANSFER && !isGroupChat){
    		sendButton.setVisibility(View.GONE);
    	}
    	else {
    		fileTransferButton.setVisibility(View.GONE);
    		soundButton.setVisibility(View.GONE);
    		findViewById(R.id.filetransfer_word).setVisibility(View.GONE);
    		findViewById(R.id.sound_word).setVisibility(View.GONE);
    	}
    	
	}

	@Override
	protected void onDestroy() {
		// Receivers are removed before the static peer is cleared, so no broadcast reaches a
		// screen that has lost its peer.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				messageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(statusChangeReceiver);
		peerNumber = "";
		super.onDestroy();
		imageLoader.closeCache();
	}

	@Override
	public void onDismiss() {
		// The flag is cleared before the picker starts, so a later dismiss does not open a second
		// picker.
		if (SendMessageActivity.pickContactPending == true) {
			SendMessageActivity.pickContactPending = false;
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 100);

		}

	}

	@Override
	protected void onPause() {

		super.onPause();
		isResumed = false;

		// Pauses background image work and writes the cache out while the screen is hidden;
		// onResume lifts the pause.
		imageLoader.setExitTasksEarly(false);
		imageLoader.setPauseWork(true);
		imageLoader.flushCache();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		toggleOptionsLayout();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		
		isResumed = true;
		super.onResume();
		showOptionsLayout.setVisibility(View.GONE);
		ActivityTracker.activityResumed();
		imageLoader.setPauseWork(false);

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		ActivityTracker.activityLeft();
	}

	/**
	 * Both UI updaters post through uiHandler, so they can be called from any thread.
	 */
	public void updateInfoText(String text) {
		uiHandler.post(new InfoTextUpdater(this, text));
	}

	public void setConnectionState(boolean connected) {
		int icon;

		if (connected) {
			icon = com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.active;
		} else {
			icon = com.elvalio.mobiledialer.farhad_telecom.call_one.R.drawable.inactive;
		}
		this.uiHandler.post(new StatusIconUpdater(this, icon));
	}

	@Override
	public void onOptionClicked(int optionId) {

		// Option ids: 0 photo, 1 video, 2 gallery image, 3 any file, with results on request codes
		// 101, 103, 104 and 102 respectively.
		if (optionId == 0) {

			Intent takePictureIntent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				File photoFile = null;
				try {

					// The file name uses a GMT timestamp, for example JPEG_20240102_030405_
					// followed by a random suffix from createTempFile.
					SimpleDateFormat timeStampFormat = new SimpleDateFormat(
							"yyyyMMdd_HHmmss");
					timeStampFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

					String timeStamp = timeStampFormat.format(new Date());
					String imageFileName = "JPEG_" + timeStamp + "_";
					File storageDir;
					if (SdkVersion.isFroyoOrLater()) {
						storageDir = Environment
								.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_PICTURES);
						if (!storageDir.exists())
							storageDir.mkdir();
					} else {
						storageDir = new File(
								Environment.getExternalStorageDirectory(),
								"Pictures");
						if (!storageDir.exists())
							storageDir.mkdir();
					}
					// The file is created before the camera starts; the camera writes into it
					// through EXTRA_OUTPUT, and request code 101 sends it or deletes it.
					photoFile = File.createTempFile(imageFileName, /* prefix */
					".jpg", /* suffix */
					storageDir /* directory */
					);

					capturedMediaPath = photoFile.getAbsolutePath();

				} catch (IOException ex) {
					// Error occurred while creating the File
					Log.e("MobileDialer", String.valueOf(ex));
				}
				// Continue only if the File was successfully created
				if (photoFile != null) {
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(photoFile));
					startActivityForResult(takePictureIntent, 101);

				}

			}
		} else if (optionId == 1) {

			Intent takeVideoIntent = new Intent(
					MediaStore.ACTION_VIDEO_CAPTURE);
			if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
				capturedMediaPath = null; // the recorder makes its own file: a cancel has none of ours to remove
				startActivityForResult(takeVideoIntent, 103);
			}

		}
		else if (optionId == 3) {

			Intent i = new Intent(SendMessageActivity.this,
					FileChooserActivity.class);
			startActivityForResult(i, 102);

		} else if (optionId == 2) {
			Intent i = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			try {
				startActivityForResult(i, 104);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRecordingComplete(String filePath) {
		// A null path from the recorder is ignored and leaves the pad open.
		if (filePath != null) {
			Log.d("MobileDialer", "Audio file path " + filePath);

			emoPadContainer.setVisibility(View.GONE);

			sendFile(filePath);
		}

	}

	@Override
	public void onIndexSelected(int position) {
		EmoticonItem item = EmoticonRegistry.emoticons.get(position);
		// Appends the emoticon's code at the end of the text; setTextKeepState keeps the current
		// selection state.
		messageInput.setTextKeepState(messageInput.getText() + item.code);

	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the adapter's cursor when the loader resets, so no rows are read from it
		// afterwards.
		this.messageAdapter.swapCursor(null);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		Cursor cursor = (Cursor) data;
		if (cursor == null) {
			return;
		}
		messageAdapter.swapCursor(cursor);
		// Fewer rows than a page means everything is loaded. Otherwise loading is complete only
		// when rows fall short of the requested pages; for example, 120 rows with 3 pages
		// requested gives 120 < 150, true, while 100 rows with 2 pages gives false.
		if (rowCount < pageSize) {
			visibleIndex = rowCount;
			allLoaded = true;

		} else {
			visibleIndex = pageSize;
			allLoaded = rowCount < requestedCount * pageSize;
		}
		Log.d("Position", visibleIndex + "");

		// The first load only records state; scrolling starts from the second load on.
		if (hasLoaded) {
			if (sendingMessage) {
				messageList.post(new ScrollToEndRunnable(this));
				totalCount = cursor.getCount();
			}

			else {
				// A new page request that brought a different row count scrolls to the position,
				// for example requesting page 2 after 50 rows and getting 100. The same count
				// after a new request means nothing older exists, so the list scrolls to the top.
				if (requestedCount != previousCount
						&& rowCount != totalCount) {
					messageList.post(new ScrollToPositionRunnable(this));
					totalCount = cursor.getCount();
				}

				else if (requestedCount != previousCount
						&& rowCount == totalCount) {
					allLoaded = true;
					messageList.post(new ScrollToTopRunnable(this));

				}

				else if (requestedCount == previousCount
						&& rowCount == previousCount) {
					allLoaded = true;
				}
			}

		}

		// Reset on every load, so the scroll-to-end happens at most once per sent message.
		sendingMessage = false;
		previousCount = requestedCount;
		hasLoaded = true;

	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The id and args are ignored; one message loader serves the screen.
		return new MessageCursorLoader(this, this);
	}

	/**
	 * Row count recorded at the last scroll-to-end or scroll-to-position; it starts at 0.
	 */
	private int totalCount = 0;

	int rowCount = 0;
	/**
	 * Pages asked of the loader; onLoadFinished copies it into previousCount to detect a new
	 * request at the next load.
	 */
	int requestedCount = 1;
	private int previousCount = 1;
	/**
	 * False until the first onLoadFinished, which skips the scroll decisions.
	 */
	boolean hasLoaded;
	public static Long selectedMessageTime;
	



	boolean allLoaded = false;
	/**
	 * Rows the adapter should treat as the current page: the row count when under a page,
	 * otherwise pageSize.
	 */
	int visibleIndex = 0;

}
