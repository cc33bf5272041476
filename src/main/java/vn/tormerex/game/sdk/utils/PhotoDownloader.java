package vn.tormerex.game.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Puts a downloaded image into an image view, as list rows need.
 */
public class PhotoDownloader {

	// the url each view was last asked to show, so a reused list row keeps only its own image
	private static final Map<ImageView, String> sRequested = new WeakHashMap<ImageView, String>();

	/**
	 * Shows the image at url in iv, scaled CENTER_INSIDE; the view is left empty when the image
	 * cannot be loaded.
	 */
	public static void vLoadPhotoCenterInside(Activity activity, final String url, final ImageView iv) {
		if (iv == null)
			return;
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setImageDrawable(null);
		synchronized (sRequested) {
			sRequested.put(iv, url);
		}
		PhotoLoader.loadPhotoOrigin(url, iv, activity, new PhotoLoader.OnImageLoaderBitmapListener() {
			@Override
			public void onImageLoaded(Bitmap loadedBitmap) {
				if (isStillWanted(iv, url))
					iv.setImageBitmap(loadedBitmap);
			}

			@Override
			public void onImageLoadFailed() {
				if (isStillWanted(iv, url))
					iv.setImageDrawable(null);
			}
		});
	}

	private static boolean isStillWanted(ImageView iv, String url) {
		synchronized (sRequested) {
			String wanted = sRequested.get(iv);
			return wanted == null ? url == null : wanted.equals(url);
		}
	}
}
