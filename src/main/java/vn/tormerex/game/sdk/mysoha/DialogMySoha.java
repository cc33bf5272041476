/*
 * Shows in-game notifications in a dialog, or hands off to a companion app when that app is
 * installed. The constructor builds the dialog and wires its list, web view and back button. It
 * then starts a background fetch whose UI-thread callback reports the notification count, stores
 * the instant-open flag and fills the adapter. show() picks between an install prompt, the dialog
 * and launching the companion app, using the flag from that fetch. If show() runs before the fetch
 * returns, the default "0" keeps the dialog path. Tapping a row either starts the companion app
 * with the card id or loads the card into the embedded web view.
 */
package vn.tormerex.game.sdk.mysoha;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.utils.AlertUtils;
import vn.tormerex.game.sdk.utils.ServiceHelper;
import vn.tormerex.game.sdk.utils.ToastUtils;
import vn.tormerex.game.sdk.utils.Utils;

public class DialogMySoha {	

	public static final String ACTION_NOTIFY = "vcc.com.sohagame.ACTION_NOTIFY";
	public static final String ACTION_LOGIN = "vcc.com.sohagame.ACTION_LOGIN";
	public static final String EXTRA_NOTIFY_ID = "vcc.com.sohagame.EXTRA_NOTIFY_ID";
	public static final String EXTRA_PACKAGE_NAME = "vcc.com.sohagame.EXTRA_PACKAGE_NAME";
	public static final String EXTRA_CLASS_NAME = "vcc.com.sohagame.EXTRA_CLASS_NAME";
	public static final String EXTRA_TOKEN = "vcc.com.sohagame.EXTRA_TOKEN";
	public static final String EXTRA_APP_KEY = "vcc.com.sohagame.EXTRA_APP_KEY";
	public static final String EXTRA_USER_ID = "vcc.com.sohagame.EXTRA_USER_ID";
	public static final String EXTRA_USER_EMAIL = "vcc.com.sohagame.EXTRA_USER_EMAIL";
	public static final String EXTRA_USER_NAME = "vcc.com.sohagame.EXTRA_USER_NAME";
	
	/**
	 * Shared by two paths: web page loads driven by the WebViewClient, and the manual card-HTML
	 * fetch in loadInApp.
	 */
	ProgressDialog mProgressDialog;
	Activity mActivity;
	Dialog mDialog;
	ListView mListViewNotification;
	NotificationAdapter mNotificationAdapter;
	MysohaButton mMysohaButton;
	public boolean isDestroyed;
	// "0" shows the notification dialog; any other value opens the companion app directly
	String instantOpenMysoha = "0";
	/**
	 * Called on the UI thread with the number of entries in the latest fetched notification array.
	 */
	public interface MysohaNotificationListener{
		public void onCounter(int counter);
	}
	
	public void setNotificationListener(MysohaNotificationListener mysohaNotificationListener) {
		this.mMysohaNotificationListener = mysohaNotificationListener;
	}
	
	
	public DialogMySoha(Activity activity, MysohaButton mysohaButton){
		this.mActivity = activity;
		this.mMysohaButton = mysohaButton;
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setMessage("Loading...");
		initDialog();
		initData();
		
	}
	
	public void show(){
		checkMysohaAppInstalled();
	}
	
	public void hide(){
		mDialog.hide();
	}
	
	/**
	 * getLaunchIntentForPackage returns null when the package is absent or has no launcher
	 * activity. That null case takes the alert path, whose button opens a web page through
	 * ACTION_VIEW.
	 */
	public void checkMysohaAppInstalled() {
		Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage(
				Utils.getString(mActivity, "vcc.com.sohagame.dev"));
		if (launchIntent == null) {
			AlertUtils.vOpenAlert(mActivity, mActivity.getString(R.string.textviewNotInstallMySoha), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(Utils.getString(mActivity, "http://sohacorp.vn/mysoha")));
					mActivity.startActivity(intent);
				}
			});
		} else {
			// When the flag is not "0", the companion app opens with ACTION_NOTIFY but no notify
			// id, so no particular card is targeted.
			if (instantOpenMysoha.equals("0")) mDialog.show();
			else {
                Intent layIntent = createOpenMysohaAppIntent();
                layIntent.setAction(ACTION_NOTIFY);
                mActivity.startActivity(layIntent);
			}
		}
	}
	
	public void initDialog(){
		// The dialog theme follows the host's fullscreen state, so the dialog matches the game's
		// status-bar visibility.
		if(Utils.isFullScreen(mActivity)){
			mDialog = new Dialog(mActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		}else mDialog = new Dialog(mActivity, android.R.style.Theme_Light_NoTitleBar);
		
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Android requires window features to be requested before setContentView. Reversing these
		// two lines throws at runtime.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_mysoha);
        
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mMysohaButton.moveToCurrent();
			}
		});
        // Tapping the root layout dismisses the dialog, which also runs the dismiss listener
        // above.
        mDialog.findViewById(R.id.ll_dialog_mysoha).setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		mDialog.dismiss();
        	}
        });
        
        mListViewNotification = (ListView)mDialog.findViewById(R.id.lv_notification);
		mNotificationAdapter = new NotificationAdapter(mActivity);
		mListViewNotification.setAdapter(mNotificationAdapter);
		mListViewNotification.setOnItemClickListener(mOnItemClickListener);
        
		mDialog.findViewById(R.id.img_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Walks the web history first. Once there is no history left, it undoes loadInApp
				// by hiding the web view and back button and showing the list again.
				if(((WebView)mDialog.findViewById(R.id.webview)).canGoBack()){
					((WebView)mDialog.findViewById(R.id.webview)).goBack();
				}else{
					mDialog.findViewById(R.id.img_back).setVisibility(View.GONE);
					mDialog.findViewById(R.id.webview).setVisibility(View.GONE);
					mDialog.findViewById(R.id.lv_notification).setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	boolean isDownloading = false; 
	/**
	 * The request runs on a worker thread, and its result is applied on the UI thread because the
	 * listener and the adapter touch views. A null response changes nothing, so the flag, the
	 * adapter and isDownloading keep their current values.
	 */
	public void initData(){
		isDownloading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String response = ServiceHelper.get("https://sdk2.gameportal.example/" + "public/getNotifications?"
						+ "user_id=" + Utils.getUserId(mActivity)
						+ "&app_key=" + Utils.getAppId(mActivity)
						+ "&counter=0"
						+ "&token=" + Utils.getSoapAccessToken(mActivity)
						+ "&device_type=android"
						+ "&sdk_version=" + Utils.getSdkVersion(mActivity)
						+ "&game_version=" + Utils.getGameVersion(mActivity));
				
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(response != null){
							isDownloading = false;
							try {
								JSONObject responseJSON = new JSONObject(response);
								// Example: if result.notifications holds 3 entries, onCounter(3)
								// fires. A missing key throws JSONException, which the catch below
								// absorbs. The count may already have been reported by then, while
								// the flag keeps its old value.
								JSONArray listNotification = responseJSON.getJSONObject("result").getJSONArray("notifications");
								if (mMysohaNotificationListener != null)
									mMysohaNotificationListener.onCounter(listNotification.length());
								instantOpenMysoha = responseJSON.getJSONObject("result").getString("instant_open_mysoha");
								// The list is filled only in dialog mode; otherwise the adapter
								// keeps whatever data it had.
								if (instantOpenMysoha.equals("0")) mNotificationAdapter.setData(listNotification);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				
			}
		}).start();
	}
	
	/**
	 * Switches the dialog from list mode to web mode, so the back button then has a page history
	 * to walk.
	 */
	public void loadInApp(final String cardId, final String contentLink){
		mListViewNotification.setVisibility(View.GONE);
		final WebView webView = (WebView)mDialog.findViewById(R.id.webview);
		webView.setVisibility(View.VISIBLE);
		mDialog.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		// The progress dialog shows and hides around every page the web view loads, including
		// links followed inside it.
		webView.setWebViewClient(new WebViewClient() {
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		super.onPageStarted(view, url, favicon);
        		mActivity.runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				mProgressDialog.show();
        			}
        		});
        	}
        	
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        		mActivity.runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				mProgressDialog.dismiss();
        			}
        		});
        	};
        });
		
		// An empty link means the card body is requested by card id as HTML text and shown with
		// loadData. The progress dialog is shown by hand because this fetch happens before any
		// page load starts. On failure a toast appears and the web view is left empty.
		if(contentLink.equals("")){
			mProgressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String response = ServiceHelper.get("https://sdk2.gameportal.example/" + "public/getNotification?"
							+ "card_id=" + cardId
							+ "&user_id=" + Utils.getUserId(mActivity));
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							if (response != null)
								webView.loadData(response, "text/html", "utf-8");
							else
								ToastUtils.vToastErrorTryAgain(mActivity);
						}
					});
					
				}
			}).start();
		}else{
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(contentLink);
				}
			});
			
		}
	}
	
	/**
	 * The row view's tag is expected to be a JSONObject. A different tag, or a missing open_type,
	 * id or content_link, throws and is caught, so the tap does nothing. "in_mysoha_app" hands off
	 * to the companion app, "in_app" or an empty type loads in the dialog, and any other type is
	 * ignored.
	 */
	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				JSONObject notificationJSON = (JSONObject)view.getTag();
				String openType = notificationJSON.getString("open_type");
				String cardId = notificationJSON.getString("id");
				if(openType.equals("in_mysoha_app")){
					openMySohaApp(cardId);
				}else if(openType.equals("in_app") || openType.equals("")){
					String contentLink = notificationJSON.getString("content_link");
					loadInApp(cardId, contentLink);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Same launch as the instant-open path, plus the card id so the companion app receives which
	 * notification was tapped.
	 */
	public void openMySohaApp(String cardId){
		Intent layIntent = createOpenMysohaAppIntent();
		layIntent.setAction(ACTION_NOTIFY);
		layIntent.putExtra(EXTRA_NOTIFY_ID, cardId);
		mActivity.startActivity(layIntent);
	}
	
	MysohaNotificationListener mMysohaNotificationListener;
	
	
	/**
	 * Builds an explicit component intent from the package and activity class returned by
	 * Utils.getString. The extras carry the host package and activity class name along with the
	 * current user's token, app key, id, email and name. Callers set the action themselves.
	 */
	public Intent createOpenMysohaAppIntent(){
		Intent layIntent = new Intent();
		layIntent.setComponent(new ComponentName(Utils.getString(mActivity, "vcc.com.sohagame.dev"),
				Utils.getString(mActivity, "vcc.com.sohagame.LoginActivity")));
		layIntent.putExtra(EXTRA_PACKAGE_NAME, mActivity.getPackageName());
		layIntent.putExtra(EXTRA_CLASS_NAME, mActivity.getClass().getName());
		layIntent.putExtra(EXTRA_TOKEN, Utils.getSoapAccessToken(mActivity));
		layIntent.putExtra(EXTRA_APP_KEY, Utils.getAppId(mActivity));
		layIntent.putExtra(EXTRA_USER_ID, Utils.getUserId(mActivity));
		layIntent.putExtra(EXTRA_USER_EMAIL, Utils.getUserEmail(mActivity));
		layIntent.putExtra(EXTRA_USER_NAME, Utils.getUserName(mActivity));
		return layIntent;
	}
}
