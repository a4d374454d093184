/*
 * Downloads one contact's profile picture in the background. runDownload first asks the server for
 * a nonce and salts the password with it, then downloadFile posts a downloadImage request and
 * writes the reply bytes into the file given to the constructor. A reply that parses as
 * comma-separated key=value pairs counts as a status message, not image data. When the task ends,
 * onPostExecute announces the target user by local broadcast and to GroupMembersFragment and
 * IMSPeopleSelectionActivity, so their views can reload the picture.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

final class ProfilePicDownloadTask extends AsyncTask {

    // Two fields used for a single download task.
    private File file; // The local file where the media is stored.
    private ImageView imageView = null;

    final ProfilePicManager manager;
    private String targetUser;

    /**
     * Creates the destination file up front if it is missing; a failure to create it is only
     * printed, and the task still runs.
     */
    ProfilePicDownloadTask(ProfilePicManager manager,File file) {
        this.manager = manager;
        this.file=file;
        // If the destination file does not exist, create it
        if(!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the server's status code when the reply is a key=value message, 0 after writing
     * image bytes to the file, and -1 when there is no body or reading or writing fails;
     * runDownload passes the nonce-salted hash as the password.
     */
    private int downloadFile(String url,String username,String password,String targetUser,String nonce) {
        Log.d("Mkhan", "*******Inside download file*******");
        HttpResponse response = null;
        try {
            Log.d("Mkhan", "Username : " + username + " Target User "+targetUser);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("requesttype", new StringBody("downloadImage"));
            entity.addPart("username", new StringBody(username));
            entity.addPart("nonce", new StringBody(nonce));
            entity.addPart("password", new StringBody(password));

            // The targetUsername part is sent only when a target is given.
            if(targetUser!=null)
                entity.addPart("targetUsername", new StringBody(targetUser));

            httpPost.setEntity(entity);
            response = httpClient.execute(httpPost);

        } catch (Exception e) {
            Log.d("Mkhan", "Exeption during httpExecute " + e);
        }

        HttpEntity responseEntity = response.getEntity();
        String responseString;
        int statusCode = -1;
        if (responseEntity == null) {
            Log.d("Mkhan", "responseEntity is null");
        } else {
            try {

                byte[]responseBytes = EntityUtils.toByteArray(responseEntity);
                responseString = new String(responseBytes);
                // Image bytes normally don't split into key=value pairs, so parseKeyValues returns
                // null and the bytes are saved as the picture; a reply such as "status=115"
                // instead yields 115 as the status code.
                String[] params = ProfilePicManager.parseKeyValues(responseString.trim());
                if (params != null) {
                    statusCode = Integer.parseInt(params[0]);
                } else {
                    Log.d("Mkhan", "Write image data");
                    // Continue to write
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(responseBytes);
                    out.close();
                    statusCode = 0;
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

    /**
     * Params are read in the order base URL, username, plain password, target user; the target may
     * be null. Returns -1 for a missing required value, a missing nonce or any exception.
     */
    private Integer runDownload(String... params) {
        ServerResponse response = null;
        try {
            String baseUrl = params[0];
            String username = params[1];
            String password = params[2];
            targetUser = params[3];

            if (baseUrl == null || username == null || password == null) {
                Log.d("Mkhan", "ImageUploader params not properly set");
                return -1;
            }

            // The nonce request carries no image hash; the password then goes out as MD5 of nonce,
            // username and password, never in plain form.
            response = ProfilePicManager.requestNonce(baseUrl, username, null);
            if (response.nonce != null) {

                String md5Pass = ProfilePicManager.md5Hash(response.nonce, username, password);
                file.getAbsolutePath();
                return downloadFile(baseUrl, username, md5Pass, targetUser, response.nonce);
            } else {
                Log.d("Mkhan", "Nonce was not properly recieved");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Mkhan", "Exeption inside do in background");
            return -1;
        }

        return -1;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return runDownload((String[])params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The broadcast and both notifications go out whatever the status code was, including -1.
        super.onPostExecute(result);
        if(file.exists() && imageView!=null) {
            imageView.setImageBitmap(ProfilePicManager.decodeSampledBitmap(file.getAbsolutePath(), imageView.getHeight(), imageView.getWidth()));
        }
        Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
        i.putExtra("image_updated",targetUser);
        manager.localBroadcastManager.sendBroadcast(i);
        GroupMembersFragment.onContactImageUpdated(targetUser);
        IMSPeopleSelectionActivity.onContactImageUpdated(targetUser);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

}
