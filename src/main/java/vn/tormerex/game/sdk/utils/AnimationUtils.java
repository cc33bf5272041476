package vn.tormerex.game.sdk.utils;

import android.view.View;

import vn.tormerex.game.sdk.R;

/**
 * Animations played on the SDK's views.
 */
public class AnimationUtils {

	/**
	 * Plays the click feedback (R.anim.alpha) on the view.
	 */
	public static void vAnimationClick(View v) {
		// A null view is ignored, so the result of findViewById can be passed in directly.
		if (v == null)
			return;
		v.startAnimation(android.view.animation.AnimationUtils.loadAnimation(v.getContext(), R.anim.alpha));
	}
}
