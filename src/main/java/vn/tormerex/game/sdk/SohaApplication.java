package vn.tormerex.game.sdk;

import android.app.Application;

/**
 * The SDK's Application; a game's Application extends it through KApplication.
 */
public class SohaApplication extends Application {
}
