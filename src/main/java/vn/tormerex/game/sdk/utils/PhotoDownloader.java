package vn.tormerex.game.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts a downloaded image into an image view, as list rows need.
 */
public class PhotoDownloader {

	/**
	 * Shows the image at url in iv, scaled CENTER_INSIDE; the view keeps what it shows when the
	 * image cannot be loaded.
	 */
	public static void vLoadPhotoCenterInside(Activity activity, final String url, final ImageView iv) {
		// The scale type is set before loading, so the image shown now is also scaled this way.
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		PhotoLoader.loadPhotoOrigin(url, iv, activity, new PhotoLoader.OnImageLoaderBitmapListener() {
			@Override
			public void onImageLoaded(Bitmap loadedBitmap) {
				// This runs on the UI thread, because PhotoLoader calls back through
				// runOnUiThread.
				iv.setImageBitmap(loadedBitmap);
			}

			@Override
			public void onImageLoadFailed() {
				// A failure is only logged, and iv keeps what it already shows.
				Logger.e("no image at " + url);
			}
		});
	}
}
