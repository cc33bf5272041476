/*
 * Checks two things a game relies on: that PlatformSoha's init reports success and the SDK then
 * sends its stored logs, and that KApplication's uncaught-exception handler logs a crash under the
 * "Kinside" tag and still passes it on to the handler that was installed before it.
 */
package com.dorvazo.kinside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import gameportal.GamePortal;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import vn.tormerex.game.sdk.SdkTestBase;

/**
 * The platform layer a game calls: PlatformSoha's init and KApplication's crash reporting.
 */
public class PlatformTest extends SdkTestBase {
	/**
	 * Taken when the test instance is built, before any test body installs its own handler, so
	 * that restoreHandler can put it back afterwards.
	 */
	private final UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

	/** A game's Application, attached to the test's context. */
	static class GameApp extends KApplication {
		GameApp(Context base) {
			attachBaseContext(base);
		}

		@Override
		public void setParams() {
		}
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	@Test
	public void initBuildsSdkAndReportsSuccess() throws Exception {
		assertEquals("[initSuccess]", events.toString());
		// the SDK, once built, sends the stored logs
		waitFor("the logs", () -> !GamePortal.logs().isEmpty());
	}

	@Test
	public void crashIsReportedThenPassedToPreviousHandler() throws Exception {
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		// Set before onCreate so that it is the handler KApplication finds and chains to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		new GameApp(activity.getApplication()).onCreate();
		final RuntimeException crash = new RuntimeException("boom in game loop");
		Thread game = new Thread(() -> {
			throw crash;
		}, "game-thread");
		game.start();
		// The uncaught handler runs on the dying thread before that thread ends, so the join also
		// waits for the report.
		game.join(10000);
		assertEquals(1, passedOn.size());
		assertSame(crash, passedOn.get(0));
		List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Kinside");
		assertEquals(1, logged.size());
		assertTrue(logged.get(0).msg, logged.get(0).msg.contains("game-thread"));
		assertTrue(logged.get(0).msg, logged.get(0).msg.contains("boom in game loop"));
		assertTrue(logged.get(0).msg, logged.get(0).msg.contains("PlatformTest"));
	}
}
