/*
 * Handles profile pictures on disk and over HTTP. Static helpers locate each contact's picture
 * file under external storage, decode it at a reduced size and fall back to the phone's contact
 * photo. Other helpers carry the server protocol shared by the upload and download tasks:
 * key=value reply parsing, getNonce requests and nonce-salted MD5 passwords. An instance holds the
 * context and local broadcast manager the tasks use, and its downloadProfilePic and
 * uploadProfilePic methods prepare the input and start a ProfilePicDownloadTask or a
 * ProfilePicUploadTask.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * This class manages profile pictures of all the contacts of the user
 * and also downloading and uploading of their own profile picture
 */
public final class ProfilePicManager {

	/**
	 * Scaled copy of the picture being uploaded, replaced on each upload call.
	 */
	private File tempFile;
	// Determines whether some other upload task already exists or not
	// so that other tasks dont need to request nonce as nonce can only serve one upload/download
	String pendingNonce = null;
	/**
	 * Used by the tasks for dialogs, toasts, preferences and broadcasts.
	 */
	Context context;
	LocalBroadcastManager localBroadcastManager;

	public ProfilePicManager(Context ctxt) {
		context = ctxt;
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
	}

	// Computes the sample size used to decode an image close to the requested size
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Takes the smaller of the rounded height and width ratios, then raises it until the
		// sampled pixel count is at most twice the requested area. Example: an 800-wide, 1000-high
		// image for 200x200 gives ratios 5 and 4, so 4; 800000/16 = 50000 does not exceed 80000,
		// so 4 stays.
		final int imageHeight = options.outHeight;
		final int imageWidth = options.outWidth;
		int inSampleSize = 1;
		if (imageHeight > reqHeight || imageWidth > reqWidth) {
			// Calculate ratios of width and height to requested width and height
			final int heightRatio = Math.round((float) imageHeight / (float) reqHeight);
			final int widthRatio = Math.round((float) imageWidth / (float) reqWidth);
			inSampleSize = heightRatio;
			if (inSampleSize > widthRatio) inSampleSize = widthRatio;
			final float totalPixels = imageHeight * imageWidth;
			final float totalReqPixelsCap = reqWidth * reqHeight*2;
			while (totalPixels / (inSampleSize*inSampleSize) > totalReqPixelsCap)
				inSampleSize++;
		}
		return inSampleSize;
	}

	/**
	 * Decodes the full-size stream, then scales it; a URI that can't be opened leaves the bitmap
	 * null, which scaleBitmap returns as null.
	 */
	public static Bitmap decodeUriScaled(Context ctxt, Uri uri, int width, int height) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(ctxt.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return scaleBitmap(bitmap,width,height);
	}

	/**
	 * Prefers the saved file for the number, sampled and then scaled; if that file is missing or
	 * can't be decoded, it falls back to the contact photo from ContactLookup.
	 */
	public static Bitmap loadProfilePic(Context ctxt,String number,int width,int height) {
		Bitmap bitmap=null;
		File file = getProfilePicFile(ctxt, number);
		if(file!=null && file.exists()) {
			bitmap = decodeSampledBitmap(file.getAbsolutePath(), width, height);
			if(bitmap!=null){
				bitmap=scaleBitmap(bitmap,width,height);
			}
		}
		if (bitmap == null) {
			bitmap = ContactLookup.getContactPhoto(ctxt, number);
		}
		return bitmap;
	}

	/**
	 * Fits the bitmap's longer side to the larger of width and height and keeps the aspect ratio,
	 * scaling up if needed. Example: a 400x200 bitmap with width 100 and height 50 gives 100x50; a
	 * square bitmap becomes 100x100.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap,int width,int height){
		if(bitmap==null)
			return null;
		int maxWidth=(width>height)?width:height;
		int scaledHeight= bitmap.getHeight();
		int scaledWidth= bitmap.getWidth();
		if (scaledWidth>scaledHeight){
			scaledHeight=maxWidth*scaledHeight/scaledWidth;
			scaledWidth=maxWidth;
		}else{
			scaledWidth=maxWidth*scaledWidth/scaledHeight;
			scaledHeight=maxWidth;
		}

		return Bitmap.createScaledBitmap(bitmap,scaledWidth,scaledHeight,false);

	}

	/**
	 * Decodes in two passes: the first reads only the dimensions into options, the second decodes
	 * with the computed sample size, so the full-resolution image is never held in memory. Returns
	 * null when the file can't be decoded.
	 */
	public static Bitmap decodeSampledBitmap(String imageFile, final int requiredWidth, final int requiredHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile,options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, requiredWidth, requiredHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imageFile, options);
	}

	/**
	 * Builds external storage/app name/media/path.jpg, using OwnPropic.jpg when path is null, and
	 * creates the media folder if needed; returns null when that folder is not a directory.
	 */
	public static File getProfilePicFile(Context context,String path) {
		String appName = context.getResources().getString(R.string.app_name);
		if (appName == null) {
			appName = "ItelMobileDialer";
		}
		String dstPath = appName + File.separator + "media";
		File file = new File(Environment.getExternalStorageDirectory(), dstPath);
		// Make sure the Pictures directory exists.
		if (!file.exists()) {
			file.mkdirs();
		}
		if (file.isDirectory()) {
			if (path == null) {
				path = "OwnPropic.jpg";
			} else {
				path += ".jpg";
			}
			file = new File(file, path);
		} else {
			file = null;
		}
		return file;
	}

	/**
	 * Reads the whole file in 1 KB chunks; an IOException while reading is only logged and the
	 * bytes read so far are returned, but a missing file throws.
	 */
	public static byte[] readFileBytes(String path) throws IOException{
		File file = new File(path);
		FileInputStream inputStream = new FileInputStream(file);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		try {
			for (int readNum; (readNum = inputStream.read(b)) != -1;) {
				bos.write(b, 0, readNum);
			}
		} catch (IOException e) {
			Log.d("error", "error");
		} finally {
			inputStream.close();
		}
		return bos.toByteArray();
	}

	/**
	 * Returns the lowercase hex MD5 of nonce + username + pass. Adding 0x100 and dropping the
	 * first digit keeps two digits per byte: 0x0a becomes "10a", then "0a".
	 */
	static String md5Hash(String nonce, String username,String pass) {
		String concatString = nonce + username + pass;
		Log.d("Mkhan", "String to be md5 for user " + username);
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
			m.update(concatString.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] hash = m.digest();
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < hash.length; i++)
			hexString.append(Integer.toString((0xFF & hash[i]) + 0x100, 16).substring(1));
		return hexString.toString();
	}

	/**
	 * Splits a reply like "a=110,b=xyz" on commas and returns just the values in order, here
	 * ["110","xyz"]. Any piece that does not split into exactly two parts on '=' makes the whole
	 * result null, which callers use to tell a status reply from other data.
	 */
	static String[] parseKeyValues(String response) {
		Log.d("Mkhan", "Trying to parse server response");
		String params[] = response.split(",");
		String values[] = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			String p[] = params[i].split("=");
			if (p.length == 2) {
				Log.d("Mkhan", params[i].trim());
				values[i] = p[1];
			} else {
				return null;
			}
		}
		return values;
	}

	/**
	 * Posts a getNonce request, with the image hash when one is given, and returns the first reply
	 * value as the status code and the second as the nonce. Returns null when there is no body,
	 * the reply can't be parsed or reading fails.
	 */
	static ServerResponse requestNonce(String url,String username,String imagehash) {

		HttpResponse response = null;
		Log.d("Mkhan", "**********Inside get nonce new************");

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("requesttype", new StringBody("getNonce"));
			entity.addPart("username", new StringBody(username));
			if(imagehash!=null){
				entity.addPart("hash", new StringBody(imagehash));
			}
			httpPost.setEntity(entity);
			response = httpClient.execute(httpPost);

		} catch (Exception e) {
			Log.d("Mkhan", "Exeption while http execute of get nonce" + e);
			e.printStackTrace();
		}

		HttpEntity responseEntity = response.getEntity();

		ServerResponse serverResponse = null;
		if (responseEntity == null) {
			Log.d("Mkhan", "responseEntity is null");
		} else {
			try {
				String responseString = EntityUtils.toString(responseEntity);
				Log.d("Mkhan", "Response before parsing " + responseString.trim());
				String[] params = parseKeyValues(responseString.trim());
				if (params != null) {
					int statusCode = Integer.parseInt(params[0]);
					String status = "Status code :" + statusCode + " Description :";
					String description = null;
					// The description only feeds the log line; an unlisted code appends "null".
					switch (statusCode) {
						case 0: description = "RESPONSE_TYPE_UPLOAD_SUCCESSFULL"; break;
						case 110: description = "RESPONSE_TYPE_NEW_NONCE_CREATED"; break;
						case 112: description = "RESPONSE_TYPE_HASH_MATCH_NOT_FOUND"; break;
						case 111: description = "RESPONSE_TYPE_HASH_MATCH_FOUND"; break;
						case 106: description = "RESPONSE_TYPE_INVALID_NONCE"; break;
						case 101: description = "RESPONSE_TYPE_INTERNAL_SERVER_ERROR"; break;
						case 113: description = "RESPONSE_TYPE_INSUFFICIENT_PARAM"; break;
						case 108: description = "RESPONSE_TYPE_INVALID_PASSWORD"; break;
						case 114: description = "RESPONSE_TYPE_INVALID_PARAM"; break;
						case 115: description = "RESPONSE_TYPE_PRO_PIC_NOT_YET_SET"; break;
						case 109: description = "RESPONSE_TYPE_INVALID_USER"; break;
					}
					status += description;
					Log.d("Mkhan", status);
					serverResponse = new ServerResponse();
					serverResponse.nonce = params[1];
					serverResponse.statusCode = statusCode;
				} else {
					Log.d("Mkhan", "Response can not be parsed properly");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return serverResponse;
	}

	/**
	 * Does nothing for an empty base URL; otherwise it starts an asynchronous download into file,
	 * with params in the order runDownload reads them.
	 */
	public final void downloadProfilePic(File file,String username,String password,String baseUrl,String dstnum) {
		if(baseUrl==null || baseUrl.length()==0)
			return;

		ProfilePicDownloadTask downloadTask = new ProfilePicDownloadTask(this,file);
		downloadTask.execute(new String[] {baseUrl, username, password, dstnum});
	}

	/**
	 * md5Pass is passed through unchanged, and the task salts it again with a nonce before
	 * sending.
	 */
	public final void uploadProfilePic(String url,ImageView imgview,String username,String md5Pass,String srcFile) {
		if(url==null || url.length()==0)
			return;

		// The source image is scaled to 200x200 into a temporary file, which is then uploaded.
		tempFile = new File(Environment.getExternalStorageDirectory(),"temp.jpg");
		String dstFile = tempFile.getAbsolutePath();

		// The picture is only subsampled toward 200x200, so its final size depends on the source;
		// an unreadable file shows the failure toast and stops the upload.
		Bitmap bitmap=decodeSampledBitmap(srcFile, 200, 200);
		if (bitmap == null) { // not a picture that can be read
			Toast.makeText(context, R.string.uploading_failed, Toast.LENGTH_SHORT).show();
			return;
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dstFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.uploading_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// The JPEG is written at quality 100 and the stream closed before the task starts, so the
		// task reads a complete file.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ProfilePicUploadTask uploadTask = new ProfilePicUploadTask(this,imgview);
		uploadTask.execute(new String[] {url, username, md5Pass, tempFile.getAbsolutePath()});
	}

}
