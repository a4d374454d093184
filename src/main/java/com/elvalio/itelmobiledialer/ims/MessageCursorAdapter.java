/*
 * Fills the rows of a conversation list from a message cursor. newView inflates one row layout
 * that holds a received bubble, a sent bubble and a system-text line. bindView shows whichever of
 * these matches the message type, adds a day header when the date differs from the previous row,
 * and renders "[file]:" messages as an image, video, audio or generic file attachment. Row widgets
 * are cached in a MessageViewHolder tag, and contact pictures and image sizes are cached inside
 * the adapter. Display names, audio rows, the audio player and paging state live on
 * SendMessageActivity and are shared with the click listeners.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvalio.itelmobiledialer.asyncloading.BaseImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.ImageSize;
import com.elvalio.itelmobiledialer.asyncloading.SdkVersion;
import com.elvalio.itelmobiledialer.customview.RecyclingImageView;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.EmoticonRegistry;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.File;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class MessageCursorAdapter extends CursorAdapter {
    /**
     * Maps an image file path to its measured ImageSize, so a row bound again does not measure the
     * file a second time. Each entry counts as one, so the cache holds at most 100 paths and drops
     * the least recently used.
     */
    private LruCache imageSizeCache;

    private ImageSize getCachedImageSize(String url) {
        return (ImageSize) imageSizeCache.get(url);
    }

    /**
     * Shown for a peer, or for the local user, when no picture is available.
     */
    private Bitmap placeholderBitmap;
    /**
     * Keys are peer numbers plus the literal "ownimage" for the local user's picture. A stored
     * null marks "no picture found", so the load is not retried. The map has no size limit.
     */
    private HashMap bitmapCache = new HashMap();
    /**
     * Formats only day, month and year, so two timestamps on the same calendar day give equal
     * strings. bindView depends on that for its day headers.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
    final SendMessageActivity activity;
    public MessageCursorAdapter(SendMessageActivity sendMessageActivity) {
        // Starts with a null cursor and autoRequery off, so the list stays empty until a cursor is
        // supplied.
        super(sendMessageActivity, null, false);
        this.activity = sendMessageActivity;
        placeholderBitmap = BitmapFactory.decodeResource(sendMessageActivity.getResources(), R.drawable.pic_phonebook_no_image);
        imageSizeCache = new LruCache(100);
    }

    /**
     * Derives the type only from the file name's extension. The file becomes a file: URL string,
     * the extension is extracted from it, and that extension is looked up in the platform MIME
     * table; for example, a name ending in ".mp3" yields "audio/mpeg". The result is null when the
     * extension is missing or unknown, or when a caught exception occurs. The file's content is
     * never read, so the file need not exist.
     */
    static String determineFileMimeType(final File file) {
        String mimeType = null;
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.toURI().toURL().toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e("MobileDialer", "Eexeption in determineFileMimeType");
        }
        return mimeType;
    }

    /**
     * Sets the peer's picture in the received-side image view. When load is false and the number
     * is cached, the cached entry is used, whether a picture or the null marker. Otherwise the
     * picture is loaded at contactImageSize square and overwrites the cache entry. A null result
     * is stored as the marker, so later binds go straight to the placeholder.
     */
    private void setContactImage(String peerNumber, MessageViewHolder holder, Context context, boolean load) {
        if (bitmapCache.containsKey(peerNumber) && !load) {
            Bitmap bitmap = (Bitmap) bitmapCache.get(peerNumber);
            if (bitmap != null)
                holder.contactImageHe.setImageBitmap(bitmap);
            else
                holder.contactImageHe.setImageBitmap(placeholderBitmap);
        } else {
            Bitmap bitmap = ProfilePicManager.loadProfilePic(context, peerNumber, activity.contactImageSize, activity.contactImageSize);
            if (bitmap != null) {
                Log.d("MobileDialer", "bitmap he width " + bitmap.getWidth() + " height " + bitmap.getHeight());
                bitmapCache.put(peerNumber, bitmap);
                holder.contactImageHe.setImageBitmap(bitmap);
            } else {
                holder.contactImageHe.setImageBitmap(placeholderBitmap);
                bitmapCache.put(peerNumber, null);
            }
        }
    }

    /**
     * Called only when no recycled row can be reused. It inflates the combined row and stores
     * every child view in a holder tag, so bindView never has to look views up.
     */
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater =activity. getLayoutInflater();
        View view = inflater.inflate(R.layout.ims_message_row,null);

        MessageViewHolder holder = new MessageViewHolder();
        holder.heContainer=(RelativeLayout)view.findViewById(R.id.he);
        holder.meContainer=(RelativeLayout)view.findViewById(R.id.me);

        holder.timeHeader = (LinearLayout)view.findViewById(R.id.time_header);
        holder.timeHeaderText = (TextView)view.findViewById(R.id.time_header_text);

        holder.messageHe = (TextView) view.findViewById(R.id.message_he);
        holder.messageHe.setMovementMethod(LinkMovementMethod.getInstance());
        holder.timeHe = (TextView) view.findViewById(R.id.time_he);
        holder.messageMe = (TextView) view.findViewById(R.id.message_me);
        holder.messageMe.setMovementMethod(LinkMovementMethod.getInstance());
        holder.timeMe = (TextView) view.findViewById(R.id.time_me);
        holder.deliveryStatus = (ImageView) view.findViewById(R.id.delivery_status);
        holder.contactImageMe = (ImageView) view.findViewById(R.id.contact_image_me);
        holder.contactImageHe = (ImageView) view.findViewById(R.id.contact_image_he);
        holder.systemMessageText = (TextView)  view.findViewById(R.id.system_message_text_view);
        holder.contactNameHe=(TextView)view.findViewById(R.id.contact_name_he);

        holder.multimediaMe = (RelativeLayout) view.findViewById(R.id.message_multimedia_me);
        holder.multimediaHe = (RelativeLayout) view.findViewById(R.id.message_multimedia_he);

        holder.audioContentMe = (LinearLayout) view.findViewById(R.id.audio_file_content_layout_me);
        holder.audioContentHe = (LinearLayout) view.findViewById(R.id.audio_file_content_layout_he);
        holder.audioPlayIconMe = (ImageView) view.findViewById(R.id.audio_play_pause_icon_me);
        holder.audioPlayIconHe = (ImageView) view.findViewById(R.id.audio_play_pause_icon_he);
        holder.playPauseTextMe = (TextView) view.findViewById(R.id.play_pause_textview_me);
        holder.playPauseTextHe = (TextView) view.findViewById(R.id.play_pause_textview_he);
        holder.durationTextMe = (TextView) view.findViewById(R.id.duration_and_message_textview_me);
        holder.durationTextHe = (TextView) view.findViewById(R.id.duration_and_message_textview_he);

        // bindView reads the holder back from this tag, so every row view must come from newView.
        view.setTag(holder);
        return view;
    }

    /**
     * Runs for each visible row, often on a recycled view. Each branch therefore sets the
     * visibility and listeners it needs instead of relying on layout defaults. The steps run in
     * this order: read the columns, decide the day header, fill the bubble for the message type,
     * render any attachment, possibly trigger another load, and finally set the contact picture.
     */
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        final MessageViewHolder holder = (MessageViewHolder) view.getTag();
        String dispName;
        final String message = cursor.getString(cursor.getColumnIndex("messagecontent"));
        cursor.getLong(cursor.getColumnIndex("_id"));
        final String peerNumber = cursor.getString(cursor.getColumnIndex("number"));
        final Long timestamp = cursor.getLong(cursor.getColumnIndex("date"));
        short messageType = cursor.getShort(cursor.getColumnIndex("messagetype"));
        int deliveryStatus = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        final String filePath;
        // "[file]:" is seven characters long, so "[file]:/x/a.jpg" leaves the path "/x/a.jpg". A
        // message without the prefix is plain text and gets a null path.
        if (message.startsWith("[file]:"))
            filePath = message.substring(7);
        else
            filePath = null;

        // check if this message was received on a different day
        int position = cursor.getPosition();
        String currDate = dateFormat.format(cursor.getLong(cursor.getColumnIndex("date")));
        String prevDate = "";
        boolean inNewDay;
        // For the first row, moveToPosition(-1) returns false, prevDate stays empty and the header
        // is always shown.
        if (cursor.moveToPosition(position-1)) {
            prevDate = dateFormat.format(cursor.getLong(cursor.getColumnIndex("date")));
        }
        // The position must be restored, because the rest of this method and the paging check
        // below read the cursor at this row.
        cursor.moveToPosition(position); // move position back to before calling moveToPosition(position-1)

        inNewDay = prevDate.equalsIgnoreCase("") || !currDate.equalsIgnoreCase(prevDate);

        if (inNewDay) {
            String tmp = dateFormat.format(cursor.getLong(cursor.getColumnIndex("date")));

            String dateToShow;
            // Today's and yesterday's dates are compared as formatted day strings and replaced by
            // localized labels. Any older day is shown as formatted.
            if (tmp.equals(dateFormat.format(new Date()))) {
                dateToShow = activity.getString(R.string.today);
            } else if (tmp.equals(dateFormat.format(new Date(System.currentTimeMillis()-DateUtils.DAY_IN_MILLIS)))) {
                dateToShow = activity.getString(R.string.yesterday);
            } else
                dateToShow = tmp;
            holder.timeHeader.setVisibility(View.VISIBLE);
            holder.timeHeaderText.setText(dateToShow);
        } else {
            holder.timeHeader.setVisibility(View.GONE);
        }

        // Type 1 shows the received bubble, type 0 the sent bubble and type 2 the system line. Any
        // other value leaves bubble visibility unchanged.
        if (messageType == 1) { // received message
            holder.meContainer.setVisibility(View.GONE);
            holder.heContainer.setVisibility(View.VISIBLE);
            holder.systemMessageText.setVisibility(View.GONE);

            // For attachments the text view is hidden, and the multimedia or audio area below
            // carries the content.
            if(filePath == null){
               holder.messageHe.setText(EmoticonRegistry.parseEmoticons(context, message));
                holder.messageHe.setVisibility(View.VISIBLE);
            } else {
                holder.messageHe.setVisibility(View.GONE);
            }

            holder.timeHe.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(timestamp)));

            // take the contact name from the cache and show it in the view
            dispName = (String) activity.displayNames.get(peerNumber);
            // Display names are cached on the activity by number. When the contact lookup finds no
            // name, the number itself is stored and shown, so each number is looked up only once.
            if (dispName == null) // if not found then lookup in contacts and put into map
            {
                String contactName = ContactLookup.getContactName(activity, peerNumber);
                if (contactName != null && !contactName.equals(""))
                    activity.displayNames.put(peerNumber, contactName);
                else
                    activity.displayNames.put(peerNumber, peerNumber);
            }
            holder.contactNameHe.setText((CharSequence) activity.displayNames.get(peerNumber));
            
            // New listeners are created on each bind so they capture this row's message, timestamp
            // and path rather than those of the row the view showed before.
            holder.heContainer.setOnLongClickListener(new HeMessageLongClickListener(this, holder, message, timestamp));

            holder.multimediaHe.setOnClickListener(new FileMessageClickListener(this, filePath));
            holder.audioContentHe.setOnClickListener(new FileMessageClickListener(this, filePath));
        } else if (messageType == 0) { // sent message
            holder.heContainer.setVisibility(View.GONE);
            holder.meContainer.setVisibility(View.VISIBLE);
            holder.systemMessageText.setVisibility(View.GONE);

            if(filePath == null){
                holder.messageMe.setText(EmoticonRegistry.parseEmoticons(context, message));
                holder.messageMe.setVisibility(View.VISIBLE);
            } else {
                holder.messageMe.setVisibility(View.GONE);
            }

            holder.timeMe.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(timestamp)));

            // Each known delivery code picks its icon. Any other code leaves the icon the view
            // already had.
            if (deliveryStatus == 404)
                holder.deliveryStatus.setImageResource(R.drawable.ims_sending_failed);
            else if(deliveryStatus == 200)
                holder.deliveryStatus.setImageResource(R.drawable.ims_sending_success);
            else if(deliveryStatus == 100)
                holder.deliveryStatus.setImageResource(R.drawable.ims_sending_pending);
            else if(deliveryStatus == -1)
                holder.deliveryStatus.setImageResource(R.drawable.ims_sending_trying);

            holder.meContainer.setOnLongClickListener(new MeMessageLongClickListener(this, holder, message, timestamp));

            holder.multimediaMe.setOnClickListener(new FileMessageClickListener(this, filePath));
            holder.audioContentMe.setOnClickListener(new FileMessageClickListener(this, filePath));
        } else if (messageType == 2) { // system message
            holder.meContainer.setVisibility(View.GONE);
            holder.heContainer.setVisibility(View.GONE);
            holder.systemMessageText.setVisibility(View.VISIBLE);
            holder.systemMessageText.setText(message);
        }

        // The sent-side area is used only for type 0; every other type uses the received-side
        // area.
        if (filePath != null) {
            RelativeLayout multimediaView;
            if (messageType == 0)
                multimediaView = holder.multimediaMe;
            else
                multimediaView = holder.multimediaHe;

            // A delivery status of 1000 shows an animated loading GIF instead of the file, with
            // both audio areas hidden.
            if (deliveryStatus == 1000) // progress message
            {
                multimediaView.setVisibility(View.VISIBLE);
                holder.audioContentHe.setVisibility(View.GONE);
                holder.audioContentMe.setVisibility(View.GONE);

                // The loader is a square of half the content width minus a margin on each side.
                // For example, contentWidth 720 with a 60 px margin gives 360 - 120 = 240 px each
                // way.
                final int margin = BaseImageLoader.dpToPx(30, activity); // 30dp margin on each side

                // set the width and height
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        activity.contentWidth/2 - margin * 2, activity.contentWidth/2 - margin * 2);

                // set the margin
                layoutParams.setMargins(margin, margin, margin, margin);

                // create the progress view
                ImageView loading = new RecyclingImageView(activity);
                loading.setLayoutParams(layoutParams);
                // Clearing first is needed because a recycled row may still hold the view added by
                // an earlier bind.
                multimediaView.removeAllViews();
                multimediaView.addView(loading);

                // load the loading image with the help of Glide
                Glide.with(activity).load(R.drawable.loading_image).asGif().dontAnimate().into(loading);
            } else {
                // determine the file type
                File file = new File(filePath);
                String mimeType = determineFileMimeType(file);
                int fileType;
                // The MIME family becomes a local code: 100 for image, 101 for video, 102 for
                // audio, and 103 for anything else, including an unknown type.
                if (mimeType != null) {
                    if (mimeType.contains("image")) {
                        fileType = 100;
                    } else if (mimeType.contains("video")) {
                        fileType = 101;
                    } else if (mimeType.contains("audio")) {
                        fileType = 102;
                    } else {
                        fileType = 103;
                    }
                } else {
                    fileType = 103;
                }

                if (fileType == 100) { // image
                    // An image whose file is not yet on disk gets a square, thumbnail-sized
                    // placeholder instead of a sized preview.
                    boolean downloaded = file.exists();

                    multimediaView.setVisibility(View.VISIBLE);

                    float multi = 1.0f;
                    RelativeLayout.LayoutParams layoutParams;
                    ImageView imageView = new RecyclingImageView(activity);
                    if (downloaded) { // downloaded
                        ImageSize imageSize = getCachedImageSize(filePath);
                        // The size is measured only on a cache miss and is then stored under the
                        // file path.
                        if (imageSize == null) {
                            imageSize = BaseImageLoader.getImageSize(filePath);
                            if (getCachedImageSize(filePath) == null )
                                imageSizeCache.put(filePath, imageSize);
                        }

                        // Scales the image to the full content width, then caps its height at half
                        // the screen. For example, a 1440x2000 image with contentWidth 720 gives
                        // widthFactor 0.5 and height 1000. With screenHeight 1280 the cap sets the
                        // height to 640, heightFactor to 0.32 and the width to ceil(1440*0.32) =
                        // 461.
                        float widthFactor = activity.contentWidth/ (float) imageSize.width;
                        int newHeight = (int) Math.ceil(imageSize.height * widthFactor);
                        int newWidth = activity.contentWidth;
                        float heightFactor;

                        // make sure that the image's height does not exceed half the screen height
                        if(newHeight > activity.screenHeight/2) {
                            newHeight = activity.screenHeight/2;
                            heightFactor = newHeight/ (float) imageSize.height;
                            newWidth = (int) Math.ceil(imageSize.width * heightFactor);
                        } else
                            heightFactor = 1;

                        // heightFactor stays 1 when no cap was applied. When either factor shrinks
                        // the image, Glide decodes it at 0.4 of the target size; otherwise the
                        // full size is used.
                        if (widthFactor < 1 || heightFactor < 1)
                            multi = 0.4f;

                        layoutParams = new RelativeLayout.LayoutParams(
                                newWidth, newHeight);
                        imageView.setLayoutParams(layoutParams);
                    } else { // not downloaded
                        layoutParams = new RelativeLayout.LayoutParams(
                                activity.thumbnailSize, activity.thumbnailSize);
                        imageView.setLayoutParams(layoutParams);
                    }


                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    multimediaView.removeAllViews();
                    multimediaView.addView(imageView);

                    if (downloaded) {
                        Log.d("MobileDialer", "Size multi " + multi);
                        Glide.with(activity).load(filePath).centerCrop().crossFade().sizeMultiplier(multi).dontAnimate().into(imageView);
                    } else
                        imageView.setImageBitmap(activity.placeholderImage);
                } else if (fileType == 101) { // video
                    boolean downloaded = file.exists();

                    multimediaView.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams playIconParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    playIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ImageView playIcon = new RecyclingImageView(activity);

                    playIcon.setLayoutParams(playIconParams);

                    RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(
                            activity.thumbnailSize, activity.thumbnailSize);

                    ImageView videoView = new ImageView(activity);
                    videoView.setLayoutParams(videoViewParams);
                    videoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    multimediaView.removeAllViews();
                    multimediaView.addView(videoView);
                    // The play icon is added after the thumbnail and centred, so it is drawn over
                    // it.
                    multimediaView.addView(playIcon);

                    playIcon.setImageResource(R.drawable.av_play_over_video_holo_dark);

                    // The video thumbnail is loaded through Glide only when the file exists and
                    // SdkVersion.hasGingerbreadMr1() is true. Otherwise a placeholder bitmap is
                    // shown.
                    if (downloaded && SdkVersion.hasGingerbreadMr1()) {
                        Glide.with(activity).load(filePath).centerCrop().crossFade().sizeMultiplier(0.6f).into(videoView);
                    } else
                        videoView.setImageBitmap(activity.videoPlaceholder);
                } else if(fileType == 102){ // audio
                    // the player's track keeps its play state and position when its row is bound again
                    AudioPlayer player = activity.audioPlayer;
                    // Only the track the player currently holds is reused. Every other audio row
                    // gets a fresh AudioMessage built from the path on each bind.
                    AudioMessage audio = player != null && player.currentTrack != null && filePath.equals(player.currentTrack.filePath)
                            ? player.currentTrack : new AudioMessage(activity, filePath);

                    if(messageType == 0) {
                        // The AudioMessage is pointed at this row's icon, label and duration
                        // views. Later updates, such as the pause icon set on a click, then land
                        // in the row that now shows the track.
                        audio.setPlayIcon(holder.audioPlayIconMe);
                        audio.setPlayPauseText(holder.playPauseTextMe);
                        audio.setDurationText(holder.durationTextMe);
                        holder.audioContentMe.setVisibility(View.VISIBLE);
                        holder.multimediaMe.setVisibility(View.GONE);
                    } else {
                        audio.setPlayIcon(holder.audioPlayIconHe);
                        audio.setPlayPauseText(holder.playPauseTextHe);
                        audio.setDurationText(holder.durationTextHe);
                        holder.audioContentHe.setVisibility(View.VISIBLE);
                        holder.multimediaHe.setVisibility(View.GONE);
                    }

                    // FileMessageClickListener finds the track by path in this map, so audio taps
                    // work only for rows bound here. A later bind for the same path replaces the
                    // entry.
                    activity.audioMessages.put(filePath, audio);
                } else { // any other file
                    multimediaView.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams fileIconParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    ImageView fileIcon = new ImageView(activity);

                    fileIcon.setLayoutParams(fileIconParams);
                    fileIcon.setScaleType(ImageView.ScaleType.FIT_XY);

                    multimediaView.removeAllViews();
                    multimediaView.addView(fileIcon);
                    fileIcon.setImageBitmap(activity.fileIcon);
                }

                // A recycled row may still show an audio layout from an earlier audio message, so
                // non-audio attachments hide both audio areas.
                if(fileType != 102) {
                    holder.audioContentHe.setVisibility(View.GONE);
                    holder.audioContentMe.setVisibility(View.GONE);
                }
            }
        } else {
            // Text and system messages hide every attachment area that a recycled row may have
            // shown.
            holder.multimediaMe.setVisibility(View.GONE);
            holder.multimediaHe.setVisibility(View.GONE);

            holder.audioContentHe.setVisibility(View.GONE);
            holder.audioContentMe.setVisibility(View.GONE);
        }

        // Binding the first row while the activity is not marked allLoaded raises requestedCount
        // and restarts loader 0, with the activity as its callbacks. This repeats on each bind of
        // row 0 until allLoaded is set.
        if (cursor.getPosition() == 0 && !activity.allLoaded) {
            activity.requestedCount++;
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }

        if (messageType == 1) {
            // A number listed in refreshNumbers is reloaded once, bypassing the cache. It is then
            // removed from the collection, so later binds use the cached picture.
            if (activity.refreshNumbers.contains(peerNumber)) {
                setContactImage(peerNumber, holder, context, true);
                activity.refreshNumbers.remove(peerNumber);
            } else {
                setContactImage(peerNumber, holder, context, false);
            }
        } else if (messageType == 0) {
            // The local user's picture is resolved once per adapter and cached under "ownimage",
            // including a null result.
            if (!bitmapCache.containsKey("ownimage")) { // load own image
                Bitmap bitmap = null;
                Uri uriOwnImage = null;
                int reqWidth = activity.contactImageSize;
                int reqHeight = activity.contactImageSize;

                // get the profile pic file for our number
                File profilePic = ProfilePicManager.getProfilePicFile(context, null);
                Bitmap tempBitmap;
                if (profilePic.exists() && (tempBitmap = ProfilePicManager.decodeSampledBitmap(profilePic.getAbsolutePath(), reqWidth, reqHeight)) != null) {
                    bitmap = ProfilePicManager.scaleBitmap(tempBitmap, reqWidth, reqHeight);
                } else {
                    uriOwnImage = ContactLookup.getOwnerPhotoUri(context);
                    if (uriOwnImage != null) {
                        tempBitmap = ProfilePicManager.decodeUriScaled(context, uriOwnImage, reqWidth, reqHeight);
                        bitmap = ProfilePicManager.scaleBitmap(tempBitmap, reqWidth, reqHeight);
                    }
                }

                if (bitmap != null) {
                    Log.d("MobileDialer", "bitmap me width " + bitmap.getWidth() + " height " + bitmap.getHeight());
                    holder.contactImageMe.setImageBitmap(bitmap);
                    bitmapCache.put("ownimage", bitmap);
                } else {
                    holder.contactImageMe.setImageBitmap(placeholderBitmap);
                    bitmapCache.put("ownimage", null);
                }
            } else {
                Bitmap bitmap = (Bitmap) bitmapCache.get("ownimage");
                if(bitmap != null) {
                    holder.contactImageMe.setImageBitmap(bitmap);
                } else
                    holder.contactImageMe.setImageBitmap(placeholderBitmap);
            }
        }

    }

}
