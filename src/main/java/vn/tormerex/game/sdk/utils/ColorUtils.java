package vn.tormerex.game.sdk.utils;

import android.content.Context;
import android.widget.EditText;

import vn.tormerex.game.sdk.R;

/**
 * Colours applied to the SDK's form fields.
 */
public class ColorUtils {

	/**
	 * Sets the field's hint colour to R.color.gray.
	 */
	public static void vSetHintColor(Context context, EditText editText) {
		if (editText == null)
			return;
		// The getColor overload that takes a theme needs API 23 or later.
		editText.setHintTextColor(context.getResources().getColor(R.color.gray, context.getTheme()));
	}
}
