package com.elvalio.itelmobiledialer.ims;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.elvalio.itelmobiledialer.util.DeviceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class UploadImageClickListener implements OnClickListener {
	final StatusFragment fragment;
	UploadImageClickListener(StatusFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		
		try {
			// If file creation fails, the error is only logged and imageUri keeps its earlier
			// value, which the camera intents then carry.
			fragment.imageUri = Uri.fromFile(DeviceUtils.createImageFile());
		} catch (IOException e) {
			Log.e("Pmorel", "Expetion creating Image File " + e);
			e.printStackTrace();
		}
		List<Intent> intentList = new ArrayList<Intent>();
		Intent pickIntent = new Intent();
		
		pickIntent.setType("image/*");
		pickIntent.setAction(Intent.ACTION_GET_CONTENT);

		/*
		 * Capture the photo using camera.
		 */
		final Intent captureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> listCam = fragment.getActivity().getPackageManager()
				.queryIntentActivities(captureIntent, 0);
		// One explicit intent per camera activity, since the chooser lists extra intents as
		// separate entries; each one gets the output URI.
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(
					res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri);
			intentList.add(intent);
		}
		Intent picIntent = Intent.createChooser(pickIntent, "Select Source"); 
		picIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				intentList.toArray(new Parcelable[0]));
		
		// Started through the fragment rather than its activity, so the result reaches
		// StatusFragment.onActivityResult.
		fragment.startActivityForResult(picIntent, 100);
	}


}
