/*
 * Uploads the user's profile picture in the background. runUpload checksums the file and sends the
 * checksum with a getNonce request. Depending on whether the server already holds a picture with
 * that hash, it then sends an uploadImage request with or without the file, using the nonce-salted
 * password. onPostExecute closes the progress dialog shown in onPreExecute and turns the status
 * code into a toast; on success it also stores the hash in preferences and copies the file to the
 * local own-picture path.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Asynchronous task to upload profile pic files
 *
 */
final class ProfilePicUploadTask extends AsyncTask {

	/**
	 * Both are set in runUpload and read in onPostExecute after a successful upload.
	 */
	private String sourceFile,pictureHash;

	final ProfilePicManager manager;

	public ImageView imageView;

	public ProgressDialog progressDialog;

	/**
	 * Builds the progress dialog on the manager's context, borderless on Honeycomb and later, and
	 * clears the manager's pendingNonce.
	 */
	ProfilePicUploadTask(ProfilePicManager manager,ImageView imageView) {
		this.manager=manager;
		this.imageView=imageView;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			progressDialog = new ProgressDialog(manager.context,com.elvalio.mobiledialer.farhad_telecom.call_one.R.style.Dialog_No_Border);
		else
			progressDialog = new ProgressDialog(manager.context);
		progressDialog.setMessage("Uploading File...");
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(true);
		manager.pendingNonce=null;
	}

	/**
	 * Given a path, it uploads only if the path is a regular file, otherwise it dismisses the
	 * dialog and returns -1; a null path sends the request with no file part.
	 */
	private int performUpload(String baseUrl, String username, String md5, String nonce, String imageHash, String filePath) {
		int statusCode=-1;
		if(filePath != null){
			File sourceFile = new File(filePath);
			if (!sourceFile.isFile()) {
				progressDialog.dismiss();
                Log.e("Mkhan", "Source File not exist :" + filePath);
            } else if (sourceFile.exists()) {
                statusCode = sendUploadRequest(baseUrl, username, md5, nonce, imageHash, sourceFile.getAbsolutePath());
            }
        } else {
            statusCode = sendUploadRequest(baseUrl, username, md5, nonce, imageHash, null);
        }
		return statusCode;
	}

	/**
	 * Params are read in the order URL, username, hashed password, file path, and all must be
	 * non-null. Returns the server status, or -1 for missing params, no nonce, a nonce status
	 * other than 111 or 112, or any exception.
	 */
	private Integer runUpload(String... params) {

		try {
			int statusCode=-1;
			String baseUrl=params[0];
			String username=params[1];
			String md5Pass=params[2];
			sourceFile=params[3];
			if(baseUrl==null || username==null || md5Pass==null || sourceFile==null){
				Log.d("Mkhan","ImageUploader params not properly set");
				return statusCode;
			}

			byte[] ba = ProfilePicManager.readFileBytes(sourceFile);
			int len = ba.length;
			// Odd-length data gets one zero byte appended, so the checksum can read whole 16-bit
			// big-endian words.
			if(len%2 == 1){
				ByteBuffer b=ByteBuffer.allocate(len+1);
				b.put(ba);
				b.put((byte) 0);
				ba=b.array();
				len++;
			}
			// Fletcher-32 style checksum: sum0 adds each word, sum1 adds the running sum0, and
			// both fold back toward 16 bits after each block of at most 359 words so they stay
			// small.
			long sum0 = 0xffff, sum1 = 0xffff;
			int nlen = len / 2;
			int t=0;

			while (nlen > 0) {
				int tlen;
				tlen = nlen > 359 ? 359 : nlen;
				nlen -= tlen;
				do {
					sum0 += ((ba[t] & 0xff) << 8) | (ba[t + 1]&0xff);
					sum1 += sum0;
					t += 2;
				} while (--tlen > 0);
				sum0 = (sum0 & 0xffff) + (sum0 >> 16);
				sum1 = (sum1 & 0xffff) + (sum1 >> 16);
			}
			// sum1 fills the high 16 bits and sum0 the low 16. Example: the bytes 0x00,0x01 give
			// sum0 0x10000 and sum1 0x1ffff, which fold to 1 and 0x10000, so the result is
			// 0x10001, sent as "65537".
			long ans = ((sum1 & 0xffff) + (sum1 >> 16)) << 16 | ((sum0 & 0xffff) + (sum0 >> 16));
			pictureHash=String.valueOf(ans);
			Log.d("Mkhan", "Image Hash " + pictureHash);
			ServerResponse res = ProfilePicManager.requestNonce(baseUrl, username, pictureHash);
			if (res.nonce != null) {//This can be possible only when parsing has been done properly
				// The password sent is MD5 of nonce, username and the already-hashed password.
				String passUserNonce = ProfilePicManager.md5Hash(res.nonce, username, md5Pass);
				if (res.statusCode == 112) {//The desired case to upload
					return statusCode=performUpload(baseUrl, username, passUserNonce, res.nonce, pictureHash, sourceFile);
				} else if (res.statusCode == 111) {//File already uploaded, notify user
					return statusCode=performUpload(baseUrl, username, passUserNonce, res.nonce, pictureHash, null);
				}
			} else {
				Log.d("Mkhan", "Nonce was not properly recieved");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Mkhan","Exeption inside do in background");
		}
		return -1;
	}

	// Sends upload request to server and returns the server's status code
	private static int sendUploadRequest(String uploadServerUri,String username,String md5Pass, String nonce, String imageHash, String fileName) {
		Log.d("Mkhan", "*******Inside uploadfile*******");
		HttpResponse response = null;
		int statusCode=-1;
		try {
			Log.d("Mkhan", "Username : " + username);
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(uploadServerUri);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("requesttype", new StringBody("uploadImage"));
			entity.addPart("username", new StringBody(username));
			entity.addPart("password", new StringBody(md5Pass));
			entity.addPart("nonce", new StringBody(nonce));
			entity.addPart("hash", new StringBody(imageHash));
			// The image part, named imageFile and typed image/jpeg, is added only when a file name
			// is given.
			if (fileName != null) {
				File file = new File(fileName);
				entity.addPart("imageFile", new FileBody(file, ContentType.create("image/jpeg"), file.getName()));
			}
			httpPost.setEntity(entity);
			response = httpClient.execute(httpPost);

		} catch (Exception e) {
			Log.d("Mkhan", "Exeption during httpExecute " + e);
		}

		HttpEntity responseEntity = response.getEntity();
		String responseString;
		if (responseEntity == null) {
			Log.d("Mkhan", "responseEntity is null");
		} else {
			try {
				responseString = EntityUtils.toString(responseEntity);
				Log.d("Mkhan", "Response before parsing " + responseString.trim());
				// Stays -1 when there is no body or the reply doesn't parse as key=value pairs.
				String[] params = ProfilePicManager.parseKeyValues(responseString.trim());
				if (params != null) {
					statusCode = Integer.parseInt(params[0]);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusCode;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return runUpload((String[])params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The dialog is dismissed before the status is handled; codes without a case show no
		// toast.
		Integer statuscode=(Integer)result;
		progressDialog.dismiss();
		switch(statuscode){
			case -1:
				Toast.makeText(manager.context,R.string.uploading_failed, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// On status 0, the hash is saved under mypichash, then the uploaded temp file is
				// copied to the own-picture path and shown.
				manager.context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("mypichash", pictureHash).commit();
				File file = ProfilePicManager.getProfilePicFile(manager.context,null);
				try {
					com.elvalio.itelmobiledialer.util.DeviceUtils.copyFileOrDirectory(new File(sourceFile), file);
				} catch(IOException e) {
					e.printStackTrace();
				}
				if(file.exists() && imageView!=null) {
					imageView.setImageBitmap(ProfilePicManager.decodeSampledBitmap(file.getAbsolutePath(), imageView.getHeight(), imageView.getWidth()));
				}
				Toast.makeText(manager.context,R.string.upload_successfull, Toast.LENGTH_SHORT).show();
				break;
			case 101:
				Toast.makeText(manager.context,R.string.failed_internal_server_error, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				Toast.makeText(manager.context,R.string.failed_insufficient_parameters, Toast.LENGTH_SHORT).show();
				break;
			case 106:
				Toast.makeText(manager.context,R.string.failed_invalid_nonce, Toast.LENGTH_SHORT).show();
				break;
			case 108:
				Toast.makeText(manager.context,R.string.failed_invalid_password, Toast.LENGTH_SHORT).show();
				break;
			case 114:
				Toast.makeText(manager.context,R.string.failed_invalid_parameter, Toast.LENGTH_SHORT).show();
				break;
			case 109:
				Toast.makeText(manager.context,R.string.failed_invalid_user, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Shows the dialog on the UI thread before doInBackground starts.
		progressDialog.show();
	}

}
