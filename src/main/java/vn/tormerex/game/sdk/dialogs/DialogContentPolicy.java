/*
 * Opens a fullscreen dialog that shows the terms of use in a WebView, with a loading indicator
 * until the page finishes. The dialog is kept in a static field, so each new instance replaces it
 * and the static dismiss() closes the latest one. The header back button calls that dismiss. vInit
 * must run before initEvent, because initEvent attaches the listener to the button that vInit
 * looks up.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.net.http.SslError;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.utils.DialogUtils;

public class DialogContentPolicy {
	private Activity mActivity;
	/**
	 * Shared by all instances; only the most recently opened dialog is reachable through
	 * dismiss().
	 */
	private static Dialog mDialog;
	ImageButton imgBack;
	TextView tvMessage, tvHeaderTitle;
	LinearLayout lnVarifyCode;
	Button btnVarifyCode, btnSendCodeAgain;
	Handler hander = new Handler();
	WebView wvContentPolicy;
	public DialogContentPolicy(Activity activity) {
		mActivity = activity;
		vInit();
		initEvent();
	}
	public void vInit() {
		mDialog = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_content_policy);
		mDialog.setCancelable(true);
		mDialog.show();
		imgBack = (ImageButton) mDialog.findViewById(R.id.ibHeaderLeft);
		tvHeaderTitle = (TextView) mDialog.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText(mActivity.getString(R.string.ruleOfUse));
		wvContentPolicy = (WebView) mDialog.findViewById(R.id.wvContentPolicy);
		
		wvContentPolicy.loadUrl("https://sdk-portal.example/dialog/Authen/Terms");
		wvContentPolicy.setWebChromeClient(new WebChromeClient());
		wvContentPolicy.getSettings().setJavaScriptEnabled(true);
		wvContentPolicy.getSettings().setDomStorageEnabled(true);
		// The loading indicator stays up until onPageFinished closes it.
		DialogUtils.vDialogLoadingShowProcessing(mActivity,
				false);
		wvContentPolicy.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				DialogUtils.vDialogLoadingDismiss();
			}
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// A certificate error cancels the load rather than letting it proceed.
				handler.cancel();
				
			}
			
		});
		
	}

	void initEvent() {
		// imgBack is set in vInit, so this must run after it.
		imgBack.setOnClickListener(onclick);
	}

	

	void showMessage(int time) {
		Animation animation = AnimationUtils.loadAnimation(mActivity,
				R.anim.slide_down_in);
		tvMessage.setVisibility(View.VISIBLE);
		tvMessage.startAnimation(animation);
		hander.postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation animation = AnimationUtils.loadAnimation(mActivity,
						R.anim.slide_up_out);
				tvMessage.startAnimation(animation);
				tvMessage.setVisibility(View.GONE);
			}
		}, time);
	}

	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ibHeaderLeft) {
				// Goes through the static dismiss, which closes the dialog held in the shared
				// field.
				DialogContentPolicy.dismiss();
			}

		}
	};

	/**
	 * The null check covers a call made before any instance has been created.
	 */
	public static void dismiss() {
		if (mDialog != null)
			mDialog.dismiss();
	}

}
