package vn.tormerex.game.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image off the UI thread and hands the bitmap back on it.
 */
public class PhotoLoader {

	/**
	 * 15 * 1000 ms = 15 seconds, applied to both connecting and reading.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * Told on the UI thread whether the image could be loaded.
	 */
	public interface OnImageLoaderBitmapListener {
		void onImageLoaded(Bitmap loadedBitmap);

		void onImageLoadFailed();
	}

	/**
	 * Loads the image at url at its original size. An empty url fails at once; otherwise the
	 * image is downloaded on a new thread and the listener is called through
	 * activity.runOnUiThread. The listener decides what to do with the image view.
	 */
	public static void loadPhotoOrigin(final String url, final ImageView iv,
			final Activity activity, final OnImageLoaderBitmapListener listener) {
		// The text "null" and blank urls are rejected too. In that case the listener is called at
		// once on the caller's thread, and no thread is started.
		if (TextUtils.isStringNull(url) || url.trim().length() == 0) {
			if (listener != null)
				listener.onImageLoadFailed();
			return;
		}
		// Each call starts its own download thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = downloadBitmap(url.trim());
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// With no listener, the downloaded result is dropped.
						if (listener == null)
							return;
						if (bitmap != null)
							listener.onImageLoaded(bitmap);
						else
							listener.onImageLoadFailed();
					}
				});
			}
		}).start();
	}

	private static Bitmap downloadBitmap(String url) {
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setInstanceFollowRedirects(true);
			connection.setDoInput(true);
			int code = connection.getResponseCode();
			// Redirects are followed first, and only a final 2xx answer is decoded.
			if (code < 200 || code >= 300) {
				Logger.e("Image " + url + " : HTTP " + code);
				return null;
			}
			is = connection.getInputStream();
			// decodeStream gives null for data it cannot decode, and that is reported as a
			// failure.
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (connection != null)
				connection.disconnect();
		}
	}
}
