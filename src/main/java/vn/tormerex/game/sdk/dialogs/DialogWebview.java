/*
 * Shows a full-screen dialog hosting a JavaScript-enabled WebView that loads a payment page and
 * watches each navigation for the payment flow's return. On the Scoin redirect it closes itself
 * and asks DialogPayment to reload its data. On an ATM redirect carrying a status, it reports
 * success through DialogPayment's static listeners and closes the payment dialog, or toasts the
 * server message on failure. A progress view is visible from each page start to its finish, and
 * both events are written to LogDataDB.
 */
package vn.tormerex.game.sdk.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.server.API;
import vn.tormerex.game.sdk.utils.AnimationUtils;
import vn.tormerex.game.sdk.utils.LogDataDB;
import vn.tormerex.game.sdk.utils.Logger;
import vn.tormerex.game.sdk.utils.ToastUtils;

@SuppressLint("SetJavaScriptEnabled")
public class DialogWebview implements View.OnClickListener {

	private Activity mActivity;
	private Dialog mDialog;
	private String mURL;
	/**
	 * Passed through to DialogPayment.vInitData when the Scoin redirect is reached.
	 */
	private boolean mIsMonthCard;

	public DialogWebview(Activity activity, String _URL, boolean isMonthCard) {
		mActivity = activity;
		mURL = _URL;
		mIsMonthCard = isMonthCard;
		vInit();
	}

	public void vInit() {
		mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_webview);
		mDialog.setCancelable(true);
		mDialog.show();

		TextView tvHeaderTitle = (TextView) mDialog.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText(mActivity.getString(R.string.textviewPayment));

		mDialog.findViewById(R.id.ibHeaderLeft).setOnClickListener(this);

		WebView wv = (WebView) mDialog.findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setVerticalScrollBarEnabled(false);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// The rl view stays visible while a page loads and is hidden again in
				// onPageFinished.
				mDialog.findViewById(R.id.rl).setVisibility(View.VISIBLE);
				Logger.e(DialogWebview.class.getSimpleName() + ": " + url);
				// An exact match on the Scoin redirect closes this dialog and reloads
				// DialogPayment with (true, 1, mIsMonthCard).
				if (url.equals(API.redirectUriBuyScoin)) {
					mDialog.dismiss();
					DialogPayment.vInitData(true, 1, mIsMonthCard);
				}else if(url.contains(API.redirectUriPayATM)){
					// An ATM redirect is acted on only when its URL contains status and does not
					// contain the hard-coded ATM page address.
					if(url.contains("status")){
					if(!url.contains("https://pay.example/dialog/PayMobile/Atm?app_id=")){
						Uri uri = Uri.parse(url);
						
						// With status=success, order_id and the in-game transaction listener go to
						// the server-side pay listener, the transaction is marked processing and
						// the payment dialog closes. Any other status toasts the message
						// parameter. In both cases this web dialog then closes.
						if(uri.getQueryParameter("status").equals("success")){
							DialogPayment.mOnPayServerSideListener.onPaySuccessful(uri.getQueryParameter("order_id"), DialogPayment.mOnTransactionInGameListener);
							DialogPayment.mOnTransactionInGameListener.onProcessing();
							DialogPayment.mDialog.dismiss();
						}else{
							ToastUtils.vToastLong(mActivity,uri.getQueryParameter("message"));
						}
						mDialog.dismiss();
					}
					}
					
				}
				
				// Each page start is logged with the URL in both text fields, the values 2, 1 and
				// success, and the page title; onPageFinished logs the same with 2, 2.
				LogDataDB db = new LogDataDB(mActivity);
				db.vInsert(url, url, "2", "1", "success", view.getTitle());
				db.close();
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				mDialog.findViewById(R.id.rl).setVisibility(View.GONE);
				
				LogDataDB db = new LogDataDB(mActivity);
				db.vInsert(url, url, "2", "2", "success", view.getTitle());
				db.close();
				
			}
			
		
		});
		// Loading starts only after the client is set, so onPageStarted also sees the first page.
		wv.loadUrl(mURL);
	}

	@Override
	public void onClick(View v) {
		// Plays the click animation on the tapped view, then closes the web dialog if it was the
		// back button.
		AnimationUtils.vAnimationClick(v);
		if (v.getId() == R.id.ibHeaderLeft) {
			mDialog.dismiss();

		}
	}
}
