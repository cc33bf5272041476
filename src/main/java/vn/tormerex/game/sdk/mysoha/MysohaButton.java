package vn.tormerex.game.sdk.mysoha;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import vn.tormerex.game.sdk.R;

/**
 * The floating MySoha button over the game: shows the count of notifications and opens
 * DialogMySoha when tapped.
 */
public class MysohaButton extends FrameLayout implements View.OnClickListener {
	private DialogMySoha mDialogMySoha;
	private TextView tvNotify;

	public MysohaButton(Activity activity) {
		super(activity);
		// attachToRoot is true, so the layout becomes this FrameLayout's child.
		activity.getLayoutInflater().inflate(R.layout.support_button, this, true);
		tvNotify = (TextView) findViewById(R.id.tvNotify);
		findViewById(R.id.rl_support_button).setOnClickListener(this);
		// Gravity takes effect because SohaSDK adds the button to the content FrameLayout. It sits
		// at the left, vertically centred.
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.START | Gravity.CENTER_VERTICAL));

		// One DialogMySoha is made per button, here and only once.
		mDialogMySoha = new DialogMySoha(activity, this);
		mDialogMySoha.setNotificationListener(new DialogMySoha.MysohaNotificationListener() {
			@Override
			public void onCounter(int counter) {
				tvNotify.setText(String.valueOf(counter));
				// A count of 0 or less hides the badge.
				tvNotify.setVisibility(counter > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		mDialogMySoha.show();
	}

	/**
	 * Brings the button back in front of the game once DialogMySoha closes, at the place it had.
	 */
	public void moveToCurrent() {
		// Before Android 4.4, bringToFront needs a following requestLayout to take effect.
		bringToFront();
		requestLayout();
	}
}
