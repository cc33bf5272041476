/*
 * Plays the game's side of the platform as a chain: onCreate calls init, the init callback calls
 * login, and a successful login calls enterGame with a fixed role, so each step starts only after
 * the one before has reported back. The remaining lifecycle methods forward resume, pause,
 * destroy, new intents and activity results to mPlatform.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvazo.kinside.callback.KLoginCallback;
import com.dorvazo.kinside.callback.KPlatformInitCallback;
import com.dorvazo.kinside.platform.PlatformSoha;
import com.dorvazo.kinside.platform.bean.KRoleInfo;
import com.dorvazo.kinside.platform.bean.KUserInfo;

import org.json.JSONObject;

/**
 * The game's part and no more: creates PlatformSoha, calls init, then login, and on login
 * success enterGame. Prints each platform callback as it arrives.
 */
public class GameActivity extends Activity {
	/**
	 * Created with the activity, so each GameActivity instance has its own platform object.
	 */
	private PlatformSoha mPlatform = new PlatformSoha();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPlatform.init(this, new KPlatformInitCallback() {
			@Override
			public void initSuccess() {
				System.out.println("callback: initSuccess");
				// Login begins only once init has reported success through the callback.
				mPlatform.login(new KLoginCallback() {
					@Override
					public void onSuccess(KUserInfo userInfo, JSONObject extra, boolean isNewLogin) {
						System.out.println("callback: login onSuccess, user id " + userInfo.getUserID());
						// Fixed role: server "server1", role id "role1", name "Hero", rank 1.
						mPlatform.enterGame(new KRoleInfo("server1", "role1", "Hero", 1));
					}

					@Override
					public void onFailed(String reason) {
						System.out.println("callback: login onFailed: " + reason);
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPlatform.onResume(this);
	}

	@Override
	protected void onPause() {
		// The platform hears pause before super.onPause, and destroy before super.onDestroy, the
		// reverse of the order used for resume.
		mPlatform.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mPlatform.onDestory(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mPlatform.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mPlatform.onActivityResult(this, requestCode, resultCode, data);
	}
}
