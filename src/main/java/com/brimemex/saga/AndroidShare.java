/*
 * Offers one JPEG file, given by path, to the share targets through the system chooser, titled
 * with the constructor's title.
 */
package com.brimemex.saga;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Offers an image to the phone's share targets.
 */
public class AndroidShare {
	private Context mContext;
	private String mTitle;
	private String mImagePath;

	public AndroidShare(Context context, String title, String imagePath) {
		mContext = context;
		mTitle = title;
		mImagePath = imagePath;
	}

	public void show() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mImagePath)));
		// The chooser wraps the send intent, so the user picks a target each time.
		mContext.startActivity(Intent.createChooser(intent, mTitle));
	}
}
