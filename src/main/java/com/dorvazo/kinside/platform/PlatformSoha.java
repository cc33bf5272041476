/*
 * Connects the Soha game SDK to the AbsPlatform contract. init(Activity) creates the SDK instance
 * and stores the activity. Lifecycle hooks forward to the SDK only once it exists, but login,
 * logout and pay use it unchecked, so init must come first. Login success sets the login flag and
 * shows the floating button. Payment picks the month-card or regular flow by product ID, and
 * reports a delayed success back to the game.
 */
package com.dorvazo.kinside.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.dorvazo.kinside.callback.KExitCallback;
import com.dorvazo.kinside.callback.KLoginCallback;
import com.dorvazo.kinside.callback.KLogoutCallback;
import com.dorvazo.kinside.callback.KPayCallback;
import com.dorvazo.kinside.callback.KPlatformInitCallback;
import com.dorvazo.kinside.platform.bean.KOrderInfo;
import com.dorvazo.kinside.platform.bean.KPayInfo;
import com.dorvazo.kinside.platform.bean.KRoleInfo;
import com.dorvazo.kinside.platform.bean.KUserInfo;

import org.json.JSONObject;

import vn.tormerex.game.sdk.SohaSDK;
import vn.tormerex.game.sdk.dialogs.DialogLogin;
import vn.tormerex.game.sdk.dialogs.DialogPayment;

public class PlatformSoha extends AbsPlatform {

	/**
	 * Set to true on login success and cleared as soon as logout starts, before the SDK confirms
	 * it.
	 */
	private boolean mIsLogin;
	private SohaSDK mSohaSDK;
	/**
	 * Kept from init so the login listener can show the floating button later.
	 */
	private Activity mActivity;
	/**
	 * Guards the floating button so a repeated login does not show it again.
	 */
	private boolean mIsFloating;

	@Override
	public void setParam(JSONObject params, boolean isLandscape, boolean isDebug) {
	}
	
	@Override
	public int getInitLocation() {
		//一般情况下不需要修改，可以再这里针对渠道进行定制
		return 1;
	}

	@Override
	public String getPlatformVersion() {
		//需要修改为你接入平台的版本
		return  "";
	}

	@Override
	public String getPlatformID() {
		//具体ID请咨询平台运营
		return "sohaandroid";
	}

	@Override
	public boolean isLogin() {
		return mIsLogin;
	}

	@Override
	public void onRestart(Activity activity) {
		
	}

	@Override
	public void onStart(Activity activity) {
		
	}

	@Override
	public void onResume(Activity activity) {
		if(mSohaSDK!=null) mSohaSDK.onResume();
	}

	@Override
	public void onPause(Activity activity) {
		if(mSohaSDK!=null) mSohaSDK.onPause();
	}

	@Override
	public void onStop(Activity activity) {
		
	}

	@Override
	public void onDestory(Activity activity) {
		if(mSohaSDK!=null) mSohaSDK.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		if(mSohaSDK!=null) mSohaSDK.onNewIntent(intent);
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle savedInstanceState) {
		
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if(mSohaSDK!=null) mSohaSDK.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}
	
	@Override
	public void init(Application application, final KPlatformInitCallback callback) {
		//一般情况下不需要修改，可以再这里针对渠道进行定制
	}

	@Override
	public void init(Activity activity, final KPlatformInitCallback callback) {
		mActivity = activity;
		//初始化平台
		mSohaSDK = new SohaSDK(activity);
		// Success is reported synchronously, right after the SDK object is built, with no platform
		// round trip.
		callback.initSuccess();
	}
	
	private void showFloatView(Activity activity) {
		mIsFloating = true;
		SohaSDK.showMysohaButton(activity);
	}
	
	private void hideFloatView(Activity activity) {
		mIsFloating = false;
		SohaSDK.hideMysohaButton();
	}

	@Override
	public void login(final KLoginCallback callback) {
		// mSohaSDK is null until init(Activity) has run, so calling this earlier fails.
		mSohaSDK.login(new DialogLogin.OnLoginListener() {
			@Override
			public void onLoginSuccessful(String sohaID, String sohaToken) {
				mIsLogin = true;
				if(!mIsFloating) showFloatView(mActivity);
				// Only the Soha ID and token are filled in, and the other user fields stay null.
				callback.onSuccess(new KUserInfo(sohaID, null, null, sohaToken, null, null), null, true);

				if(!mIsFloating) showFloatView(mActivity);
			}
			
			@Override
			public void onLoginFailed(String reason) {
				callback.onFailed(reason);
			}
		});
	}

	@Override
	public void logout(final KLogoutCallback callback) {
		// Cleared up front, so isLogin returns false even if the logout listener never fires.
		mIsLogin = false;
		mSohaSDK.logout(new DialogLogin.OnLogoutListener() {
			@Override
			public void onLogoutSuccessful() {
				//通知 平台已经登出
				callback.onSuccess();
			}
		});
	}

	@Override
	public void pay(final String innerOrderID, String notifyUrl, final KPayInfo payInfo, final KPayCallback callback) {
		DialogPayment.OnPayServerSideListener payServerSideListener = new DialogPayment.OnPayServerSideListener() {
			@Override
			public void onPaySuccessful(final String orderId, final DialogPayment.OnTransactInGameListener onTransactInGameListener) {
				// The no-argument Handler posts to the calling thread's Looper. After 2000 ms the
				// game is told of success first, and only then is the SDK told that the
				// transaction is finished for the same orderId.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Pairs the SDK order ID with the game's internal order ID and the custom
						// field from the pay info.
						callback.onSuccess(new KOrderInfo(orderId, innerOrderID, payInfo.getCustom_define(), "1"));
						onTransactInGameListener.onFinished(orderId);
					}
				}, 2000);
				
			}
			
			@Override
			public void onPayFailed() {
				// The failure callback carries an empty reason string.
				callback.onFailed("");
			}
			
			@Override
			public void onDismissDialog() {
				
			}
		};
		// The exact product ID "sg69_mc_100" opens the month-card flow. Any other ID, including
		// null (equals on the literal simply returns false), takes the regular payment flow.
		if("sg69_mc_100".equals(payInfo.getProduct_ID())){
			mSohaSDK.payMonthCard(payServerSideListener);
		} else {
			mSohaSDK.pay(payServerSideListener);
		}
	}
	
	@Override
	public boolean hasExitPage() {
		//注意，有exitpage一定要有退出功能
		return false;
	}

	@Override
	public void exitPage(final KExitCallback callback) {
		
	}

	@Override
	public boolean hasUserCenter() {
		return false;
	}

	@Override
	public void userCenter() {
		
	}

	@Override
	public void antiAddiction() {
		
	}

	@Override
	public void realNameSignIn() {
		
	}

	@Override
	public void showPausePage() {
		
	}
	
	@Override
	public boolean hasBBS() {
		return false;
	}

	@Override
	public void enterBBS() {
		
	}

	@Override
	public boolean hasFeedBack() {
		return false;
	}

	@Override
	public void userFeedBack() {
		
	}

	@Override
	public void createRole(KRoleInfo roleInfo) {
		
	}

	@Override
	public void roleUpgrade(KRoleInfo roleInfo) {
		
	}

	@Override
	public void enterGame(KRoleInfo roleInfo) {
		// The server name is sent as the area ID, and the rank is turned into text, e.g. 15
		// becomes "15". If init has not run yet, the SDK call is skipped.
		final String mAreaId = roleInfo.getServer_name();
		final String mRoleId = roleInfo.getRole_ID();
		final String mRoleName = roleInfo.getRole_name();
		final String mRoleLevel = roleInfo.getRole_rank()+"";
		if(mSohaSDK!=null) mSohaSDK.setUserConfig(mAreaId, mRoleId, mRoleName, mRoleLevel);
	}
	
	@Override
	public void submitExtendData(KRoleInfo roleInfo) {
		
	}
	
	@Override
	public void showBalance() {
		
	}

	/**
	 * The package name, custom field and product version all return null here.
	 */
	@Override
	public String PakgeName() {
		return null;
	}

	@Override
	public String Pcustom() {
		return null;
	}

	@Override
	public String ProductVersion() {
		return null;
	}
}
