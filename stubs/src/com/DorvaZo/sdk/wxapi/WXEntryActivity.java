/*
 * Stand-in for the sign-in app's entry activity base (outside code, not shipped with the SDK).
 * The manifest's wxapi.WXEntryActivity extends it; the stand-in is a plain Activity.
 */
package com.DorvaZo.sdk.wxapi;

import android.app.Activity;

/** Stand-in: the sign-in app's entry activity base, a plain {@link Activity}. */
public class WXEntryActivity extends Activity {
}
