/*
 * Declares what a platform channel must supply to the game: setup and init, login and logout,
 * payment, paired queries and actions such as hasExitPage and exitPage, role events, and
 * forwarding of activity lifecycle calls. The class holds no state and no code, so any rule about
 * call order is left to subclasses. GameActivity shows one order: init, then login from
 * initSuccess, then enterGame after login success.
 */
package com.dorvazo.kinside.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dorvazo.kinside.callback.KExitCallback;
import com.dorvazo.kinside.callback.KLoginCallback;
import com.dorvazo.kinside.callback.KLogoutCallback;
import com.dorvazo.kinside.callback.KPayCallback;
import com.dorvazo.kinside.callback.KPlatformInitCallback;
import com.dorvazo.kinside.platform.bean.KPayInfo;
import com.dorvazo.kinside.platform.bean.KRoleInfo;

import org.json.JSONObject;

/**
 * What every platform channel offers the game; PlatformSoha is the channel for this SDK.
 */
public abstract class AbsPlatform {
	/**
	 * Parameters arrive as a JSONObject together with orientation and debug flags; which keys are
	 * needed is up to the subclass.
	 */
	public abstract void setParam(JSONObject params, boolean isLandscape, boolean isDebug);

	public abstract int getInitLocation();

	public abstract String getPlatformVersion();

	public abstract String getPlatformID();

	public abstract boolean isLogin();

	/**
	 * Of these hooks, GameActivity forwards onResume, onPause, onDestory, onNewIntent and
	 * onActivityResult, and calls none of the others.
	 */
	public abstract void onRestart(Activity activity);

	public abstract void onStart(Activity activity);

	public abstract void onResume(Activity activity);

	public abstract void onPause(Activity activity);

	public abstract void onStop(Activity activity);

	public abstract void onDestory(Activity activity);

	public abstract void onNewIntent(Intent intent);

	public abstract void onSaveInstanceState(Activity activity, Bundle savedInstanceState);

	public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	public abstract void onConfigurationChanged(Configuration newConfig);

	/**
	 * There are two init overloads, one taking the Application and one an Activity; GameActivity
	 * uses the Activity one and waits for initSuccess before calling login.
	 */
	public abstract void init(Application application, KPlatformInitCallback callback);

	public abstract void init(Activity activity, KPlatformInitCallback callback);

	public abstract void login(KLoginCallback callback);

	public abstract void logout(KLogoutCallback callback);

	/**
	 * The outcome comes back through KPayCallback, whose success carries a KOrderInfo.
	 */
	public abstract void pay(String innerOrderID, String notifyUrl, KPayInfo payInfo, KPayCallback callback);

	public abstract boolean hasExitPage();

	public abstract void exitPage(KExitCallback callback);

	public abstract boolean hasUserCenter();

	public abstract void userCenter();

	public abstract void antiAddiction();

	public abstract void realNameSignIn();

	public abstract void showPausePage();

	public abstract boolean hasBBS();

	public abstract void enterBBS();

	public abstract boolean hasFeedBack();

	public abstract void userFeedBack();

	/**
	 * Role events take a KRoleInfo; GameActivity calls enterGame after a successful login.
	 */
	public abstract void createRole(KRoleInfo roleInfo);

	public abstract void roleUpgrade(KRoleInfo roleInfo);

	public abstract void enterGame(KRoleInfo roleInfo);

	public abstract void submitExtendData(KRoleInfo roleInfo);

	public abstract void showBalance();

	public abstract String PakgeName();

	public abstract String Pcustom();

	public abstract String ProductVersion();
}
