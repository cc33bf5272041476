/*
 * Drives a full-screen login dialog. It shows a welcome panel, which lists saved accounts when any
 * exist, and a login form, and it signs the user in by password, through a Facebook session, or by
 * handing off to a companion app. The activity, dialog and listener are static, so the static
 * methods always act on the most recently constructed instance. Every sign-in route ends in
 * vLoginConnector, which posts the credentials and stores the access token. getSoapUserInfo then
 * validates that token, reports the user to OnLoginListener and dismisses the dialog, or clears
 * the token and shows the dialog again.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.SohaSDK;
import vn.tormerex.game.sdk.adapter.UserAdapter;
import vn.tormerex.game.sdk.adapter.UserAdapterItem;
import vn.tormerex.game.sdk.server.APIConnector;
import vn.tormerex.game.sdk.utils.AccountDB;
import vn.tormerex.game.sdk.utils.AlertUtils;
import vn.tormerex.game.sdk.utils.AppUtils;
import vn.tormerex.game.sdk.utils.ColorUtils;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.LogUtils;
import vn.tormerex.game.sdk.utils.Logger;
import vn.tormerex.game.sdk.utils.NameSpace;
import vn.tormerex.game.sdk.utils.NetworkUtils;
import vn.tormerex.game.sdk.utils.PhotoLoader;
import vn.tormerex.game.sdk.utils.ScreenUtils;
import vn.tormerex.game.sdk.utils.ServiceHelper;
import vn.tormerex.game.sdk.utils.TextUtils;
import vn.tormerex.game.sdk.utils.ToastUtils;
import vn.tormerex.game.sdk.utils.Utils;
import vn.tormerex.game.sdk.utils.VietTokenManager;
import vn.tormerex.game.sdk.utils.VietTokenManager2;

public class DialogLogin implements View.OnClickListener {
	/**
	 * Static and shared with the static helpers; each new DialogLogin overwrites these three, so
	 * older instances lose their own references.
	 */
	static Activity mActivity;
	static Dialog mDialog;
	static OnLoginListener mOnLoginListener;

	private RelativeLayout rlLogin;
	private TextView tvHeaderTitle;
	private TextView tvGameVersion;
	private TextView tvSDKVersion;
	private Button btLogin;
	private static Button btLoginWelcome;
	private static Button btRegister;

	private static RelativeLayout rlWelcomeNormal;
	private static RelativeLayout rlWelcomeChooseAccount;
	private static ListView lvAccounts;
	public static ImageView ivGameIcon;
	public static ImageView ivGameIcon2;

	static EditText etEmailPhone;
	static EditText etPassword;

	/**
	 * Holds the latest login response. The worker thread in vLoginConnector writes it, and the
	 * UI-thread runnable posted afterwards reads it.
	 */
	static JSONObject jsonObjectLogin = null;

	/**
	 * Guards showHelloDialog so only one greeting banner runs at a time; it is reset when the
	 * banner animation ends.
	 */
	private static boolean isShowingHello = false;
	/**
	 * Set when the companion app is missing and the install page was opened; onResume reads it to
	 * notice that the app has since been installed.
	 */
	private boolean waitingInstallMysoha = false;

	/*
	 * Constructor. Multi-Account
	 */
	public DialogLogin(Activity activity, OnLoginListener onLoginListener) {
		mActivity = activity;
		mOnLoginListener = onLoginListener;

		// vInitUI must run first because vLogin reads mDialog and ivGameIcon, which vInitUI
		// creates.
		vInitUI();
		vLogin();
	}

	/**
	 * Chooses between asking for credentials and silently validating the saved session. An empty
	 * stored access token means no session, so the dialog is shown. Otherwise the token is checked
	 * through getSoapUserInfo, which shows the dialog only if the server rejects it.
	 */
	public void vLogin() {
		// force user login if there is no access token
		if (Utils.getSoapAccessToken(mActivity).equals("")) {
			// The dialog is shown from both the loaded and failed callbacks, so it appears whether
			// or not the game icon can be fetched; on success both icon views get the same bitmap.
			PhotoLoader.loadPhotoOrigin(Utils.getIconGame(mActivity),
					ivGameIcon, mActivity,
					new PhotoLoader.OnImageLoaderBitmapListener() {
						@Override
						public void onImageLoaded(Bitmap loadedBitmap) {
							ivGameIcon.setImageBitmap(loadedBitmap);
							ivGameIcon2.setImageBitmap(loadedBitmap);
							mDialog.show();
						}
						
						@Override
						public void onImageLoadFailed() {
							mDialog.show();
						}
					});
			
			new DialogWarning(mActivity);
		} else {
			// No registration or Facebook flags and no VietID token, so a successful check takes
			// the branch that deletes the VietID entry and skips VietTokenManager2.
			getSoapUserInfo(false, false, "");
		}
	}

	/**
	 * Builds the dialog and looks up every view once, then wires all clickable views to this
	 * instance's onClick. Finally it picks the welcome layout from the saved accounts.
	 */
	public void vInitUI() {
		// Initial general data
		mDialog = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// requestWindowFeature must precede setContentView, or the platform throws; findViewById
		// calls below work only after setContentView.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_login);
		// Not cancelable, and the key listener below also consumes Back, so the user cannot close
		// the dialog without logging in.
		mDialog.setCancelable(false);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				boolean processed = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Back only closes the login form and returns to the welcome panel; on the
					// welcome panel it does nothing.
					if (rlLogin.getVisibility() == View.VISIBLE) {
						rlLogin.startAnimation(AnimationUtils.loadAnimation(
								mActivity, android.R.anim.fade_out));
						rlLogin.setVisibility(View.GONE);
					}
					// Back is always reported as handled, so the default dismiss never runs.
					processed = true;
					break;
				default:
					break;
				}
				return processed;
			}
		});

		rlLogin = (RelativeLayout) mDialog.findViewById(R.id.rlLogin);
		rlWelcomeNormal = (RelativeLayout) mDialog
				.findViewById(R.id.rlWelcomeNormal);
		rlWelcomeChooseAccount = (RelativeLayout) mDialog
				.findViewById(R.id.rlWelcomeChooseAccount);
		ivGameIcon = (ImageView) mDialog.findViewById(R.id.ivGameIcon);
		ivGameIcon2 = (ImageView) mDialog.findViewById(R.id.ivGameIcon2);
		lvAccounts = (ListView) mDialog.findViewById(R.id.lvAccounts);
		tvGameVersion = (TextView) mDialog.findViewById(R.id.tvGameVersion);
		tvSDKVersion = (TextView) mDialog.findViewById(R.id.tvSDKVersion);
		btLoginWelcome = (Button) mDialog.findViewById(R.id.btLoginWelcome);
		btRegister = (Button) mDialog.findViewById(R.id.btRegister);

		ScreenUtils.vSetPadding(mActivity,
				mDialog.findViewById(R.id.layoutParentWelcome));

		tvGameVersion.setText(String.format(
				mActivity.getString(R.string.textviewFormatGameVersion),
				AppUtils.getAppversionName(mActivity)));

		tvSDKVersion.setText(String.format(
				mActivity.getString(R.string.textviewFormatSDKVersion),
				mActivity.getString(R.string.sdkVersion)));

		mDialog.findViewById(R.id.btLoginWelcome).setOnClickListener(this);
		mDialog.findViewById(R.id.btRegister).setOnClickListener(this);
		mDialog.findViewById(R.id.btFooterMoreAccount).setOnClickListener(this);
		mDialog.findViewById(R.id.tvRegisterNow).setOnClickListener(this);

		tvHeaderTitle = (TextView) mDialog.findViewById(R.id.tvHeaderTitle);
		etEmailPhone = (EditText) mDialog.findViewById(R.id.etEmailPhone);
		etPassword = (EditText) mDialog.findViewById(R.id.etPassword);
		btLogin = (Button) mDialog.findViewById(R.id.btLogin);

		// change text, colors, padding down here
		tvHeaderTitle.setText(mActivity
				.getString(R.string.textviewLogin));

		// mTextWatcher is an instance-field initializer, which Java runs before the constructor
		// body, so it is already non-null here.
		etEmailPhone.addTextChangedListener(mTextWatcher);
		etPassword.addTextChangedListener(mTextWatcher);

		ColorUtils.vSetHintColor(mActivity, etEmailPhone);
		ColorUtils.vSetHintColor(mActivity, etPassword);

		ScreenUtils.vSetPadding(mActivity,
				mDialog.findViewById(R.id.layoutParentLogin), 0, 20);

		mDialog.findViewById(R.id.ibHeaderLeft).setOnClickListener(this);
		mDialog.findViewById(R.id.btLogin).setOnClickListener(this);
		mDialog.findViewById(R.id.btMySoha).setOnClickListener(this);
		mDialog.findViewById(R.id.btMySoha2).setOnClickListener(this);
		mDialog.findViewById(R.id.btFacebook).setOnClickListener(this);
		mDialog.findViewById(R.id.btFacebook2).setOnClickListener(this);
		mDialog.findViewById(R.id.tvLossPass).setOnClickListener(this);
		mDialog.findViewById(R.id.tvLossPass2).setOnClickListener(this);
		mDialog.findViewById(R.id.tvLossPass3).setOnClickListener(this);
		mDialog.findViewById(R.id.tvLossPass4).setOnClickListener(this);

		// Runs last because it toggles the welcome layouts that were looked up above.
		vInitMultiAccount();
	}
	
	/**
	 * Fills the account list from AccountDB, showing at most two rows. With one or two stored
	 * accounts every row is added. With more, only the first two are added plus a final "view
	 * more" item flagged true; for example, five accounts give three list items. With none, the
	 * plain welcome layout is shown instead.
	 */
	public static void vInitMultiAccount() {
		AccountDB accountDB = new AccountDB(mActivity);
		Cursor dbCursor = accountDB.vGet();
		// An empty table skips the adapter and falls through to the plain welcome layout.
		if (dbCursor.getCount() > 0) {
			UserAdapter mUserAdapter = new UserAdapter(mActivity);
			if (dbCursor.getCount() <= 2) {
				int noOfRows = 0;
				if (dbCursor != null) {
					dbCursor.moveToFirst();
				}
				while (!(dbCursor.isAfterLast())
						&& noOfRows < dbCursor.getCount()) {
					noOfRows += 1;
					mUserAdapter.add(new UserAdapterItem(dbCursor.getString(0),
							dbCursor.getString(1), dbCursor.getString(2), false));
					dbCursor.moveToNext();
				}
			} else if (dbCursor.getCount() > 2) {
				// Caps the list at two real accounts; the remaining ones are reached through the
				// view-more item.
				int noOfRows = 0;
				if (dbCursor != null) {
					dbCursor.moveToFirst();
				}
				while (!(dbCursor.isAfterLast())
						&& noOfRows < 2) {
					noOfRows += 1;
					mUserAdapter.add(new UserAdapterItem(dbCursor.getString(0),
							dbCursor.getString(1), dbCursor.getString(2), false));
					dbCursor.moveToNext();
				}

				// Empty first and third fields and the true flag mark this as the view-more row
				// rather than a stored account.
				mUserAdapter.add(new UserAdapterItem("", mActivity.getString(R.string.buttonViewMore), "", true));
			}

			rlWelcomeNormal.setVisibility(View.GONE);
			rlWelcomeChooseAccount.setVisibility(View.VISIBLE);

			lvAccounts.setAdapter(mUserAdapter);

		} else {
			// không có tài khoản

			rlWelcomeNormal.setVisibility(View.VISIBLE);
			rlWelcomeChooseAccount.setVisibility(View.GONE);
		}

		// The cursor and database are closed on both branches; the adapter holds its own item
		// copies, not the cursor.
		dbCursor.close();
		accountDB.close();
	}

	/**
	 * Opens the login form through the same click handler as the welcome button, then pre-fills
	 * the identifier so the user only types the password.
	 */
	public static void vLoginMultiAccount(String userEmailPhone) {
		btLoginWelcome.performClick();

		etEmailPhone.setText(userEmailPhone);
	}

	/*
	 * Login accept BIG4 and user Info. Cannot access User Info? Login failed
	 */
	public static void vLoginConnector(final boolean isLoginBig4,
			final String big4AccessToken, final String big4Type) {
		// Runs the login request off the UI thread and handles the reply on it. With isLoginBig4
		// false it posts the typed identifier and password; otherwise it posts the external token
		// and type. "success" stores the access token and then fetches user info. "confirm_otp"
		// opens OTP verification. Any other status shows the server message for three seconds.
		DialogUtils.vDialogLoadingShowProcessing(mActivity, true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The field texts are read on the worker thread in the password branch.
				if (isLoginBig4) {
					jsonObjectLogin = APIConnector.loginBig4(mActivity,
							big4AccessToken, big4Type);

				} else {
					jsonObjectLogin = APIConnector.login(mActivity,
							etEmailPhone.getText().toString(), etPassword
									.getText().toString());
				}

				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						// A null reply means the request failed and is reported as "Cannot connect
						// to server"; a reply missing any required key lands in the catch block
						// below.
						if (jsonObjectLogin != null)
							try {
								if (jsonObjectLogin.getString("status").equals(
										"success")) {
									// The token must be stored before getSoapUserInfo, whose
									// request parameters are built on the worker thread from
									// stored values.
									Utils.saveSoapAccessToken(mActivity,
											jsonObjectLogin
													.getString("access_token"));

									// A missing vietid_token is tolerated; the empty string then
									// makes getSoapUserInfo skip VietTokenManager2.
									String vietToken = "";
									try {
										vietToken = jsonObjectLogin
												.getString("vietid_token");
										VietTokenManager.saveVietIdToken(vietToken);
									} catch (JSONException e) {
										e.printStackTrace();
									}

									// Only type "2", the value passed by every Facebook path here,
									// marks the login as Facebook; the password path passes "" and
									// so takes the first branch.
									if (!big4Type.equals("2")) {
										getSoapUserInfo(false, false, vietToken);
									} else {
										getSoapUserInfo(true, false, vietToken);
									}
								} else if (jsonObjectLogin.getString("status")
										.equals("confirm_otp")) {
									// All four keys are required; if any is absent, getString
									// throws and the catch reports a parse failure instead of
									// opening OTP verification.
									String otpToken = jsonObjectLogin
											.getString("otp_token");
									String message = jsonObjectLogin
											.getString("message");
									String syntax = jsonObjectLogin
											.getString("syntax");
									String phoneNumber = jsonObjectLogin
											.getString("phone_number");
									new DialogVarifyOTP(
											mActivity,
											new OnRegisterListener() {	
												@Override
												public void onRegisterSuccessfull(String accessToken, String vietToken) {
													VietTokenManager.saveVietIdToken(vietToken);
													Utils.saveSoapAccessToken(mActivity,
															accessToken);
													getSoapUserInfo(false, false, vietToken);
												}
												
												@Override
												public void onRegisterFacebook() {
												}
											}, otpToken, message, syntax,
											phoneNumber);

								} else {
									final TextView tvError = (TextView) mDialog
											.findViewById(R.id.tvError);
									// The banner is only shown while hidden, so repeated failures
									// within the three seconds neither restart the timer nor stack
									// messages.
									if (tvError.getVisibility() == View.GONE) {
										tvError.setText(jsonObjectLogin
												.getString("message"));
										tvError.setVisibility(View.VISIBLE);
										tvError.startAnimation(AnimationUtils
												.loadAnimation(mActivity,
														R.anim.slide_down_in));
										// Hides the banner 3000 ms later with the reverse slide
										// animation.
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														tvError.startAnimation(AnimationUtils
																.loadAnimation(
																		mActivity,
																		R.anim.slide_up_out));
														tvError.setVisibility(View.GONE);
													}
												}, 3000);
									}
								}
							} catch (Exception e) {
								mOnLoginListener
										.onLoginFailed("Cannot parse the JSON data");
								e.printStackTrace();
							}
						else
							mOnLoginListener
									.onLoginFailed("Cannot connect to server");
						// Runs after every outcome, including failures and the OTP branch, so the
						// loading indicator never stays up.
						DialogUtils.vDialogLoadingDismiss();
					}
				});
			}
		}).start();

	}

	/*
	 * Request user info
	 */
	static void getSoapUserInfo(final boolean isLoginFacebook,
			final boolean isFromRegister, final String vietToken) {
		// Validates the stored access token by requesting user info on a worker thread. On success
		// it persists the id and username, updates the VietID stores, greets the user, notifies
		// the listener and dismisses the dialog. On a non-success status it clears the token and
		// shows the login dialog.
		LogUtils.logGameState(mActivity, "login");

		// request to server to get User Info
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The query string comes from Utils.createDefaultSOAPParams, built here on the
				// worker thread just before the request.
				final String apiUrl = NameSpace.API_USER_INFO
						+ Utils.createDefaultSOAPParams(mActivity);
				final String apiResponse = ServiceHelper.get(apiUrl);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On a null response only the listener is told; the dialog is not shown in
						// this case.
						if (apiResponse != null) {
							try {
								JSONObject jsonObject = new JSONObject(
										apiResponse);
								// A missing user_info object or any missing id, username or email
								// field throws and is reported as a parse failure.
								if (jsonObject.get("status").equals("success")) {

									// get userId, username and email then notify
									// to client a server result successful

									JSONObject mUserInfo = jsonObject
											.getJSONObject("user_info");

									String userId = mUserInfo.getString("id");
									String userName = mUserInfo
											.getString("username");
									String userEmail = mUserInfo
											.getString("email");

									Utils.saveUserId(mActivity, mUserInfo.getString("id"));
									Utils.saveUserName(mActivity, mUserInfo.getString("username"));

									if (!(isLoginFacebook || isFromRegister))
										VietTokenManager.deleteVietIdToken(userEmail);
									else
										VietTokenManager.saveVietIdToken(userEmail);
									
									// Only a non-empty VietID token, as returned by login, OTP or
									// registration, is recorded in VietTokenManager2 with the user
									// id and email.
									if(!TextUtils.isStringNull(vietToken)){
										VietTokenManager2.vSaveUser(userId, vietToken, userEmail);
									}

									// The greeting goes into the activity's own content view, so
									// it stays visible after the dialog is dismissed two lines
									// below.
									showHelloDialog(userName);
									mOnLoginListener.onLoginSuccessful(userId,
											Utils.getSoapAccessToken(mActivity));

									// Reset before dismissing so that SohaSDK treats its user info
									// as needing a reload after this login.
									SohaSDK.isInitedInfo = false;
									mDialog.dismiss();
								} else {
									// failed, no notify to client too.
									Utils.saveSoapAccessToken(mActivity, "");

									// The token was already cleared above, so a later vLogin will
									// ask for credentials instead of retrying this token.
									String message = jsonObject
											.getString("message");
									Toast.makeText(mActivity, message,
											Toast.LENGTH_SHORT).show();

									// Same icon-then-show pattern as vLogin, so the dialog reopens
									// even if the icon fails to load.
									PhotoLoader.loadPhotoOrigin(
											Utils.getIconGame(mActivity),
											ivGameIcon, mActivity,
											new PhotoLoader.OnImageLoaderBitmapListener() {
												@Override
												public void onImageLoaded(
														Bitmap loadedBitmap) {
													ivGameIcon.setImageBitmap(loadedBitmap);
													ivGameIcon2.setImageBitmap(loadedBitmap);
													mDialog.show();
												}
												
												@Override
												public void onImageLoadFailed() {
													mDialog.show();
												}
											});
								}
							} catch (Exception e) {
								// Unlike the non-success branch, a parse failure leaves the stored
								// token in place and does not show the dialog.
								mOnLoginListener
										.onLoginFailed("Cannot parse the JSON data");
								e.printStackTrace();
							}
						} else
							mOnLoginListener
									.onLoginFailed("Cannot connect to server");
					}
				});
			}
		}).start();
	}

	/**
	 * Adds a one-shot greeting view to the activity root and animates it in and out. Calls that
	 * arrive while a greeting is animating are ignored.
	 */
	static void showHelloDialog(String userName) {
		if (!isShowingHello) {
			isShowingHello = true;

			// android.R.id.content is the activity's content frame, independent of the dialog
			// window.
			ViewGroup rootView = (ViewGroup) mActivity
					.findViewById(android.R.id.content);
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			final View helloView = inflater.inflate(R.layout.layout_hello,
					null);
			((TextView) helloView.findViewById(R.id.tv_hello)).setText(String
					.format(mActivity.getString(R.string.textviewFormatHello),
							userName));
			Animation animation = AnimationUtils.loadAnimation(mActivity,
					R.anim.top_in_then_out);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing the flag here lets the next successful login greet again.
					isShowingHello = false;
					helloView.setVisibility(View.GONE);
				}
			});
			helloView.startAnimation(animation);
			// The animation is set before the view is added, so it begins when the view is first
			// drawn.
			rootView.addView(helloView);
		}
	}

	/**
	 * Enables the login button only while both fields hold at least one character; it listens on
	 * both fields, so either edit re-evaluates the pair.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (etEmailPhone.getText().length() > 0
					&& etPassword.getText().length() > 0) {
				btLogin.setEnabled(true);
			} else {
				btLogin.setEnabled(false);
			}
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * onLoginSuccessful receives the user id and the stored access token; onLoginFailed receives
	 * one of the two fixed messages used in this class.
	 */
	public interface OnLoginListener {
		void onLoginSuccessful(String userId, String accessToken);

		void onLoginFailed(String message);
	}

	public interface OnLogoutListener {
		void onLogoutSuccessful();
	}

	/*
	 * LOGIN WITH FACEBOOK
	 */

	boolean pendingRequestFacebookAccessToken;

	/**
	 * Obtains a Facebook token and passes it to vLoginConnector as type "2". An active session or
	 * one restored from cache is used at once. Otherwise a new session is opened asking for
	 * public_profile and email, and statusCallback finishes the login when it reports OPENED.
	 */
	public void loginFacebook() {
		Session mCurSession = Session.getActiveSession();
		if (mCurSession == null) {
			Session session = Session.openActiveSessionFromCache(mActivity);

			if (session == null) {
				// Set before openForRead so that the callback, which may fire during the open,
				// knows that this request is waiting for a token.
				pendingRequestFacebookAccessToken = true;
				Session.OpenRequest openRequest = new Session.OpenRequest(
						mActivity);
				openRequest.setPermissions(Arrays.asList("public_profile",
						"email"));
				openRequest.setCallback(statusCallback);
				session = new Session(mActivity);
				Session.setActiveSession(session);
				session.openForRead(openRequest);
			} else {
				// If session have opensession, we don't need to call again
				// ReadProfile
				vLoginConnector(true,
						Session.getActiveSession().getAccessToken(), "2");
			}
		} else {
			// If session have opensession, we don't need to call again
			// ReadProfile
			vLoginConnector(true,
					Session.getActiveSession().getAccessToken(), "2");
		}
	}

	/**
	 * Reacts to every Facebook session state change. On error it shows the message and closes and
	 * clears both the active and the cached session, so the next attempt starts a new open
	 * request. On OPENED it logs in once, only if a request is pending.
	 */
	Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception excep) {
			Logger.e("FragmentLogin StatusCallback.call(), session.getState="
					+ session.getState());
			// Error handling runs before the OPENED check and does not return, so both blocks are
			// evaluated on every call.
			if (excep != null) {
				Logger.e("StatusCallback.call(), Facebook Exception="
						+ excep.getMessage());
				if (excep.getMessage() != null) {
					Toast.makeText(mActivity, excep.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				if (Session.getActiveSession() != null) {
					Session.getActiveSession().closeAndClearTokenInformation();
				}
				if (Session.openActiveSessionFromCache(mActivity) != null) {
					Session.openActiveSessionFromCache(mActivity)
							.closeAndClearTokenInformation();
				}
				Session.setActiveSession(null);
			}

			// Login facebook success
			if (state.equals(SessionState.OPENED)
					&& pendingRequestFacebookAccessToken) {
				// Cleared before logging in so that later OPENED callbacks for the same session do
				// not start a second login.
				pendingRequestFacebookAccessToken = false;

				vLoginConnector(true,
						Session.getActiveSession().getAccessToken(), "2");
			}
		}
	};

	/**
	 * Starts the companion-app login. If the app cannot be launched, it writes a JSON request file
	 * to external storage and opens the install page. Otherwise it starts the app's login activity
	 * with this game's package, class, current token and app id. The reply token arrives later
	 * through onResume or onNewIntent.
	 */
	public void loginMySoha() {
		Logger.e("DialogLogin.loginMySoha");
		// This persisted flag lets onResume and onNewIntent accept a returned token only after a
		// request was made here.
		Utils.setPendingLoginMySoha(mActivity, true);
		if (mActivity.getPackageManager().getLaunchIntentForPackage(
				Utils.getString(mActivity, "vcc.com.sohagame.dev")) == null) {

			try {
				// Set before the file write, so it stays true even if writing fails.
				waitingInstallMysoha = true;
				// The request records the login action, this package and activity class, and the
				// current time in milliseconds.
				JSONObject data = new JSONObject();
				data.put("action", "login");
				data.put("packagegame", mActivity.getPackageName());
				data.put("classgame", (mActivity.getClass().getName()));
				data.put("timecreate", System.currentTimeMillis());
				File folder = new File(Environment.getExternalStorageDirectory()
						+ "/MySoha/");
				if (!folder.exists()) {
					folder.mkdirs();
				}

				File file = new File(folder, "logSDK.soha");

				if (!file.exists()) {
					file.createNewFile();
				}

				// The stream is closed in finally even if the write fails; any I/O error goes to
				// the outer catch and the install page still opens.
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(data.toString().getBytes());
				} finally {
					fos.close();
				}
				Logger.e(Environment.getExternalStorageDirectory()
						+ "/MySoha/");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(Utils.getString(mActivity,
					"http://vendor-portal.example/app")));
			mActivity.startActivity(intent);
		} else {
			// An explicit component targets the other app's login activity directly; the action is
			// set as well.
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(Utils.getString(mActivity,
					"vcc.com.sohagame.dev"), Utils.getString(mActivity,
					"vcc.com.sohagame.LoginActivity")));
			intent.putExtra("vcc.com.sohagame.EXTRA_PACKAGE_NAME",
					mActivity.getPackageName());
			intent.putExtra("vcc.com.sohagame.EXTRA_CLASS_NAME", mActivity
					.getClass().getName());
			intent.putExtra("vcc.com.sohagame.EXTRA_TOKEN",
					Utils.getSoapAccessToken(mActivity));
			intent.putExtra("vcc.com.sohagame.EXTRA_APP_KEY",
					Utils.getAppId(mActivity));
			intent.setAction("vcc.com.sohagame.ACTION_LOGIN");
			mActivity.startActivity(intent);
		}
	}

	/**
	 * Completes a companion-app login when the activity resumes with its token in the launch
	 * intent. The pending flag is cleared before logging in, so resuming again with the same
	 * intent does not log in twice.
	 */
	public void onResume() {
		Logger.e("Dialog onResume; pendingLoginMysoha="
				+ Utils.getPendingLoginMySoha(mActivity));
		// The pending flag must be set; a token extra on an unrelated launch intent is ignored.
		if (mActivity.getIntent() != null
				&& mActivity.getIntent().getExtras() != null
				&& Utils.getPendingLoginMySoha(mActivity)) {
			Bundle extras = mActivity.getIntent().getExtras();
			String mySohaAccessToken = extras
					.getString("vcc.com.sohagame.EXTRA_TOKEN");
			if (mySohaAccessToken != null) {
				Utils.setPendingLoginMySoha(mActivity, false);
				vLoginConnector(true, mySohaAccessToken, "6");

			}
		}

		Logger.e("DialogLogin: waiting installMysoha=" + waitingInstallMysoha);
		// Once the app is installed after the install page was opened, this only logs the web
		// login URL; no login is started here.
		if (waitingInstallMysoha
				&& mActivity.getPackageManager()
						.getLaunchIntentForPackage(
								Utils.getString(mActivity,
										"vcc.com.sohagame.dev")) != null) {
			Logger.e("URL Login mySoha = "
					+ (NameSpace.WEB_LOGIN + Utils
							.createDefaultSOAPParams(mActivity)));
		}
	}

	/**
	 * Same token handling as onResume, for a reply delivered to an already running activity.
	 * Without setIntent, getIntent() keeps returning the original launch intent, so the new intent
	 * must be read here.
	 */
	public void onNewIntent(Intent intent) {
		Logger.e("Dialog onNewIntent; pendingLoginMysoha="
				+ Utils.getPendingLoginMySoha(mActivity));
		if (intent.getExtras() != null
				&& Utils.getPendingLoginMySoha(mActivity)) {
			Bundle extras = intent.getExtras();
			String mySohaAccessToken = extras
					.getString("vcc.com.sohagame.EXTRA_TOKEN");
			if (mySohaAccessToken != null) {
				Utils.setPendingLoginMySoha(mActivity, false);
				vLoginConnector(true, mySohaAccessToken, "6");

			}
		}
	}

	/**
	 * Each view passes through vAnimationClick first, then is dispatched by id.
	 */
	@Override
	public void onClick(View v) {
		vn.tormerex.game.sdk.utils.AnimationUtils.vAnimationClick(v);
		// Opens the login form. getLoginBig4Param selects which external login rows appear and
		// which of the four lost-password links is visible, always exactly one of them. Empty
		// shows no external buttons and tvLossPass. The first named value shows llMySoha with
		// tvLossPass3, and "facebook" shows llFacebook with tvLossPass4. Any other value shows the
		// combined llMySohaFacebook row with tvLossPass2.
		if (v.getId() == R.id.btLoginWelcome) {
			rlLogin.setVisibility(View.VISIBLE);
			rlLogin.startAnimation(AnimationUtils.loadAnimation(mActivity,
					android.R.anim.fade_in));

			if (TextUtils.isStringNull(Utils.getLoginBig4Param(mActivity))) {
				mDialog.findViewById(R.id.rlCenterButton).setVisibility(
						View.GONE);
				mDialog.findViewById(R.id.llMySohaFacebook).setVisibility(
						View.GONE);
				mDialog.findViewById(R.id.llMySoha).setVisibility(View.GONE);
				mDialog.findViewById(R.id.llFacebook).setVisibility(View.GONE);

				mDialog.findViewById(R.id.tvLossPass).setVisibility(View.VISIBLE);
				mDialog.findViewById(R.id.tvLossPass2).setVisibility(View.GONE);
				mDialog.findViewById(R.id.tvLossPass3).setVisibility(View.GONE);
				mDialog.findViewById(R.id.tvLossPass4).setVisibility(View.GONE);
			} else if (Utils.getLoginBig4Param(mActivity).equals("sohagame")) {
				mDialog.findViewById(R.id.rlCenterButton).setVisibility(
						View.VISIBLE);
				mDialog.findViewById(R.id.llMySohaFacebook).setVisibility(
						View.GONE);
				mDialog.findViewById(R.id.llMySoha).setVisibility(View.VISIBLE);
				mDialog.findViewById(R.id.llFacebook).setVisibility(View.GONE);

				mDialog.findViewById(R.id.tvLossPass).setVisibility(View.GONE);
				mDialog.findViewById(R.id.tvLossPass2).setVisibility(View.GONE);
				mDialog.findViewById(R.id.tvLossPass3).setVisibility(View.VISIBLE);
				mDialog.findViewById(R.id.tvLossPass4).setVisibility(View.GONE);
			} else if (Utils.getLoginBig4Param(mActivity).equals("facebook")) {
				mDialog.findViewById(R.id.rlCenterButton).setVisibility(
						View.VISIBLE);
				mDialog.findViewById(R.id.llMySohaFacebook).setVisibility(
						View.GONE);
				mDialog.findViewById(R.id.llMySoha).setVisibility(View.GONE);
				mDialog.findViewById(R.id.llFacebook).setVisibility(
						View.VISIBLE);

				mDialog.findViewById(R.id.tvLossPass).setVisibility(View.GONE);
				mDialog.findViewById(R.id.tvLossPass2).setVisibility(View.GONE);
				mDialog.findViewById(R.id.tvLossPass3).setVisibility(View.GONE);
				mDialog.findViewById(R.id.tvLossPass4).setVisibility(View.VISIBLE);
			} else {
				mDialog.findViewById(R.id.rlCenterButton).setVisibility(
						View.VISIBLE);
				mDialog.findViewById(R.id.llMySohaFacebook).setVisibility(
						View.VISIBLE);
				mDialog.findViewById(R.id.llMySoha).setVisibility(View.GONE);
				mDialog.findViewById(R.id.llFacebook).setVisibility(View.GONE);

				mDialog.findViewById(R.id.tvLossPass).setVisibility(View.GONE);
				mDialog.findViewById(R.id.tvLossPass2).setVisibility(View.VISIBLE);
				mDialog.findViewById(R.id.tvLossPass3).setVisibility(View.GONE);
				mDialog.findViewById(R.id.tvLossPass4).setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.btRegister) {
			// Registration success stores the token and fetches user info with isFromRegister
			// true; choosing Facebook inside registration starts loginFacebook.
			OnRegisterListener mOnRegisterListener = new OnRegisterListener() {					
				@Override
				public void onRegisterSuccessfull(String accessToken, String vietToken) {
					Utils.saveSoapAccessToken(mActivity, accessToken);				
					getSoapUserInfo(false, true, vietToken);
				}
				
				@Override
				public void onRegisterFacebook() {
					loginFacebook();
				}
			};
			
			new DialogRegisterByPhone(mActivity,mOnRegisterListener);
			} else if (v.getId() == R.id.ibHeaderLeft) {
			// The header back button mirrors the Back key: it only hides the login form.
			rlLogin.startAnimation(AnimationUtils.loadAnimation(mActivity,
					android.R.anim.fade_out));
			rlLogin.setVisibility(View.GONE);
		}

		else if (v.getId() == R.id.btLogin) {
			// The connectivity check runs before the loading indicator appears; offline taps only
			// show a network toast.
			if (NetworkUtils.isInternetConnected(mActivity)) {
				vLoginConnector(false, "", "");
			} else {
				ToastUtils.vToastErrorNetwork(mActivity);
			}
		} else if (v.getId() == R.id.btMySoha || v.getId() == R.id.btMySoha2) {
			loginSohagame();
		} else if (v.getId() == R.id.btFacebook || v.getId() == R.id.btFacebook2) {
			loginFacebook();
		} else if (v.getId() == R.id.tvLossPass || v.getId() == R.id.tvLossPass2 
				|| v.getId() == R.id.tvLossPass3 || v.getId() == R.id.tvLossPass4) {
			new DialogLossPassword(mActivity);
		} else if (v.getId() == R.id.btFooterMoreAccount) {
			// Clears any identifier pre-filled by vLoginMultiAccount, then opens the empty login
			// form.
			etEmailPhone.setText("");
			btLoginWelcome.performClick();
		} else if (v.getId() == R.id.tvRegisterNow) {
			// Delegates to the register button so both entry points share one listener setup.
			btRegister.performClick();
		}
	}

	/**
	 * Hands multi-account login to an installed downloader app, or offers to download it. The
	 * launch uses SohaSDK.REQUEST_CODE_SOHAGAME, so the reply arrives in the activity's
	 * onActivityResult under that code.
	 */
	public void loginSohagame() {
		if (AppUtils.isAppInstalled(mActivity,
				"com.vcc.downloader")) {
			try {
				Intent intent = new Intent(
						"com.vcc.downloader.HOST_ACTIVITY");
				intent.setPackage("com.vcc.downloader");
				Bundle b = new Bundle();
				b.putBoolean("multiAccount", true);
				intent.putExtras(b);
				// A failure to start the activity is caught here and shown as a retry toast.
				mActivity.startActivityForResult(intent, SohaSDK.REQUEST_CODE_SOHAGAME);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.vToastErrorTryAgain(mActivity);
			}
		} else {
			// The download page opens only if the user confirms the alert.
			AlertUtils
					.vOpenAlert(
							mActivity,
							mActivity
									.getString(R.string.textviewNotInstallSohagame),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setData(Uri
											.parse("https://vendor-portal.example/download/app"));
									mActivity.startActivity(intent);
								}
							});
		}
	}

}
