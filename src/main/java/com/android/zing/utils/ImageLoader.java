/*
 * Downloads an image on a new thread for each call, decodes it with BitmapFactory and posts the
 * bitmap to the main looper to set on the given ImageView. Failures are only logged, and the view
 * keeps its current image.
 */
package com.android.zing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image in the background into a view.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	private final Handler mHandler;

	public ImageLoader(Context context) {
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void displayImage(final String url, final ImageView imageView) {
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// Data BitmapFactory cannot decode gives null, and the view is left unchanged.
					if (bitmap == null) return;
					mHandler.post(new Runnable() {
						public void run() {
							// Runs on the UI thread, as views may only be touched there.
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "displayImage " + url + ": " + e);
				}
			}
		}).start();
	}
}
