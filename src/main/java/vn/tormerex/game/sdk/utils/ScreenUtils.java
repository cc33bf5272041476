/*
 * Reads the size of an activity's default display and derives the orientation from it. Both are
 * then used to give a view side padding that centres its content. isTablet instead relies on the
 * configuration's screen size class.
 */
package vn.tormerex.game.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtils {
	@SuppressLint("NewApi")
	public static int getScreenWidth(Activity mActivity) {
		int width = 0;
		Point size = new Point();
		WindowManager w = mActivity.getWindowManager();

		// Newer versions fill a Point through getSize, while older ones fall back to the display's
		// own getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			w.getDefaultDisplay().getSize(size);
			width = size.x;
		} else {
			Display d = w.getDefaultDisplay();
			width = d.getWidth();
		}
		return width;
	}

	@SuppressLint("NewApi")
	public static int getScreenHeight(Activity mActivity) {
		int height = 0;
		Point size = new Point();
		WindowManager w = mActivity.getWindowManager();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			w.getDefaultDisplay().getSize(size);
			height = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			height = d.getHeight();
		}
		return height;
	}

	public static boolean isPortrait(Activity mActivity) {
		// A square screen counts as landscape.
		return getScreenWidth(mActivity) < getScreenHeight(mActivity);
	}

	public static void vSetPadding(Activity mActivity, View v) {
		int padding = 0;
		if (isPortrait(mActivity)) {
			// Integer division runs first: a width of 1080 gives 1080 / 100 = 10, times 10 = 100
			// pixels on each side.
			padding = getScreenWidth(mActivity) / 100 * 10;
		} else {
			// In landscape the content is as wide as 90 percent of the height and is centred:
			// 1920x1080 gives 10 * 90 = 900, so (1920 - 900) / 2 = 510 pixels per side.
			int widthOfPortrait = getScreenHeight(mActivity) / 100 * 90;
			padding = (getScreenWidth(mActivity) - widthOfPortrait) / 2;
		}
		v.setPadding(padding, 0, padding, 0);
	}

	/**
	 * Uses the same side padding as the two-argument form, but top and bottom take the given
	 * values instead of 0.
	 */
	public static void vSetPadding(Activity mActivity, View v, int paddingTop, int paddingBottom) {
		int padding = 0;
		if (isPortrait(mActivity)) {
			padding = getScreenWidth(mActivity) / 100 * 10;
		} else {
			int widthOfPortrait = getScreenHeight(mActivity) / 100 * 90;
			padding = (getScreenWidth(mActivity) - widthOfPortrait) / 2;
		}
		v.setPadding(padding, paddingTop, padding, paddingBottom);
	}
	
	public static boolean isTablet(Context context) {
	    // True for the large and extra-large size classes, which rank at or above
	    // SCREENLAYOUT_SIZE_LARGE once the size bits are masked.
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
