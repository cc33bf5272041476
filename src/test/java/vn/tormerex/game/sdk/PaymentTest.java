/*
 * Most tests open the payment dialog as a game would: they log in, enter the game with a role, and
 * call platform.pay with a callback that records "paid:<order>:<inner>:<custom>" or
 * "payFailed:<reason>" in events. They then pick a tab and a package by its order info, answer the
 * alerts, and check the requests GamePortal recorded. A successful payment ends in awaitPaid,
 * which holds that the game is told only after a 2 s notice. The store tests bind a billing
 * service of their own and create a new PlatformSoha before paying.
 */
package vn.tormerex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.dorvazo.kinside.callback.KPayCallback;
import com.dorvazo.kinside.platform.PlatformSoha;
import com.dorvazo.kinside.platform.bean.KOrderInfo;
import com.dorvazo.kinside.platform.bean.KPayInfo;
import com.dorvazo.kinside.platform.bean.KRoleInfo;

import gameportal.GamePortal;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.tormerex.game.sdk.adapter.PaymentPackageAdapterItem;
import vn.tormerex.game.sdk.dialogs.DialogPayment;
import vn.tormerex.game.sdk.server.API;
import vn.tormerex.game.sdk.views.UIPaymentBank;
import vn.tormerex.game.sdk.views.UIPaymentCard;
import vn.tormerex.game.sdk.views.UIPaymentGoogle;
import vn.tormerex.game.sdk.views.UIPaymentScoin;

/**
 * Payment by coin, card, bank page, store purchase and month card, started by the game through
 * PlatformSoha.pay after login and enterGame, against the portal stand-in.
 */
public class PaymentTest extends SdkTestBase {
	private static final String EMAIL = "payer@example.com";
	/**
	 * Positions in the lvTab list, passed to showTab; the coin test taps packages without
	 * switching tabs.
	 */
	private static final int CARD = 1, BANK = 2, GOOGLE = 3;

	/** What the test's store received: sku and developer payload of each getBuyIntent. */
	private final List<String> storeCalls = new ArrayList<String>();

	@Test
	public void coinPaysWhenBalanceCoversElseOffersToBuyCoin() throws Exception {
		// The player logs in and enters the game before the balance is credited, so the package
		// list request carries the role.
		loginAndEnterGame();
		GamePortal.creditBalance(EMAIL, 100);
		Dialog payment = pay("gold_100");
		String paylist = request("/pay/paylist");
		// Each value is wrapped in '&' on both sides, so it must match whole and sit between other
		// fields.
		for (String p : new String[] { "areaid=S1", "roleid=r7", "rolename=Hero", "rolelevel=15" })
			assertTrue(paylist, paylist.contains("&" + p + "&"));
		assertFalse(paylist.contains("monthly_card"));

		tapPackage(payment, "pack_200");
		// The balance of 100 does not cover pack_200, so an offer to buy coins comes first.
		AlertDialog offer = alert();
		assertEquals("Buy 100 coins to pay?", shadowOf(offer).getMessage().toString());
		confirm(offer);
		WebView web = (WebView) dialogWith(R.id.wv).findViewById(R.id.wv);
		// Confirming the offer opens the coin purchase page for 100 coins.
		assertEquals(API.getURLBuyScoin(activity, "100"), shadowOf(web).getLastLoadedUrl());
		// The offer took nothing, so no payment has been reported.
		assertEquals("[initSuccess, login]", events.toString());

		tapPackage(payment, "pack_100");
		// The balance covers pack_100, so the dialog only asks for confirmation.
		AlertDialog sure = alert();
		assertEquals("Confirm payment?", shadowOf(sure).getMessage().toString());
		confirm(sure);
		awaitPaid("GP500001");
		// The whole balance of 100 went to pack_100.
		assertEquals(0, GamePortal.balance(EMAIL));
	}

	@Test
	public void cardAcceptedPaysRefusedShowsPortalMessage() throws Exception {
		GamePortal.acceptCard("111222333", "SR999", 100);
		Dialog payment = pay("gold_100");
		showTab(payment, CARD);
		((Spinner) payment.findViewById(R.id.spCardType)).setSelection(1);
		idle();
		type(payment, R.id.etCardNumber, "111222333");
		type(payment, R.id.etCardSerial, "SR000");
		click(payment, R.id.btConfirm);
		TextView message = (TextView) payment.findViewById(R.id.tvMessage);
		waitFor("the portal's message", () -> message.getVisibility() == View.VISIBLE);
		// The text comes from the portal's refusal, and the dialog stays open for another try.
		assertEquals("This card is not valid or has already been used", message.getText().toString());
		assertTrue(payment.isShowing());

		type(payment, R.id.etCardSerial, "SR999");
		click(payment, R.id.btConfirm);
		awaitPaid("GP500001");
		assertTrue(request("/pay/card").contains("card_type=VMS"));
	}

	@Test
	public void bankPageRedirectPaysOtherStatusShowsMessage() throws Exception {
		Dialog payment = pay("gold_100");
		showTab(payment, BANK);
		tapPackage(payment, "pack_500");
		Dialog page = dialogWith(R.id.wv);
		WebView web = (WebView) page.findViewById(R.id.wv);
		assertEquals(API.getURLPayATM(activity, "pack_500"), shadowOf(web).getLastLoadedUrl());
		// The page is never really loaded; its client is called with the return URL as if the bank
		// had redirected.
		shadowOf(web).getWebViewClient().onPageStarted(web,
				"https://pay.example/back/redirect_uri_pay_atm?status=fail&message=Bank%20refused", null);
		idle();
		// The message parameter, decoded from the URL, is shown as a toast.
		assertEquals("Bank refused", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isShowing());
		// Only the page closes; the payment dialog stays for another attempt.
		assertTrue(payment.isShowing());

		tapPackage(payment, "pack_500");
		web = (WebView) dialogWith(R.id.wv).findViewById(R.id.wv);
		shadowOf(web).getWebViewClient().onPageStarted(web,
				"https://pay.example/back/redirect_uri_pay_atm?status=success&order_id=ATM42", null);
		// On success, the order_id from the return URL is the order reported to the game.
		awaitPaid("ATM42");
	}

	@Test
	public void storePurchaseVerifiedPays() throws Exception {
		// Must come before pay, because bindStore creates the PlatformSoha that pay then uses.
		bindStore();
		GamePortal.acceptReceipts(true);
		Dialog payment = pay("gold_100");
		String orderId = buyInStore(payment, "pack_200");
		// There is one store call, and its payload is the order id that is later reported.
		assertEquals("[pack_200:" + orderId + "]", storeCalls.toString());
		awaitPaid(orderId);
	}

	@Test
	public void storePurchaseRefusedIsKeptAndItsRetryPays() throws Exception {
		bindStore();
		// acceptReceipts(true) is not called here, and the purchase is expected to fail
		// verification.
		Dialog payment = pay("gold_100");
		String orderId = buyInStore(payment, "pack_100");
		TextView message = (TextView) payment.findViewById(R.id.tvMessage);
		waitFor("the not verified message", () -> message.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.textviewReVerifyPaymentIAP), message.getText().toString());
		// A purchase that was not verified is not reported to the game.
		assertEquals("[initSuccess, login]", events.toString());

		click(payment, R.id.ibHeaderLeft);
		pay("gold_100");
		AlertDialog offer = alert();
		assertEquals(activity.getString(R.string.textviewReVerifyPaymentIAP), shadowOf(offer).getMessage().toString());
		confirm(offer);
		Dialog failed = dialogWith(R.id.lv);
		ListView list = (ListView) failed.findViewById(R.id.lv);
		waitFor("the kept purchase", () -> list.getChildCount() > 0);
		// Exactly one purchase is kept, and it is titled with its order id.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("Order " + orderId + " not verified", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		// The portal now accepts, so retrying the row pays with the same order id.
		GamePortal.acceptReceipts(true);
		row.findViewById(R.id.rl).performClick();
		awaitPaid(orderId);
		assertFalse(failed.isShowing());
	}

	@Test
	public void monthCardListsMonthCardPackages() throws Exception {
		Dialog payment = pay("sg69_mc_100");
		// This product makes the package list request ask for month-card packages.
		assertTrue(request("/pay/paylist").contains("monthly_card=1"));
		AdapterView<?> grid = grid(payment);
		assertEquals(2, grid.getAdapter().getCount());
		// The grid holds the two month-card packages in the portal's order.
		assertEquals("mc_30", ((PaymentPackageAdapterItem) grid.getAdapter().getItem(0)).orderInfo);
		assertEquals("mc_90", ((PaymentPackageAdapterItem) grid.getAdapter().getItem(1)).orderInfo);
	}

	@Test
	public void unreachablePortalReportsFailure() throws Exception {
		loginAndEnterGame();
		// Stopped after login, so the request for the payment itself is the one that fails.
		GamePortal.stop();
		startPay("gold_100");
		waitForEvent("payFailed:");
		idle();
		assertFalse(DialogPayment.mDialog.isShowing());
		assertFalse("the loading notice is gone", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void storeWithoutBillingServiceSaysTryAgain() throws Exception {
		Dialog payment = pay("gold_100");
		showTab(payment, GOOGLE);
		// No billing service was bound in this test, so the purchase cannot start.
		tapPackage(payment, "pack_100");
		waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.toastErrorTryAgain), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		// After 600 ms more of main-thread time, the payment dialog is still open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(payment.isShowing());
	}

	@Test
	public void paymentViewsInflateFromALayoutBeforeAnyOtherInstance() throws Exception {
		Context dialogContext = new ContextThemeWrapper(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		AttributeSet attrs = Robolectric.buildAttributeSet().build();
		for (Class<?> type : new Class<?>[] { UIPaymentScoin.class, UIPaymentCard.class, UIPaymentBank.class,
				UIPaymentGoogle.class }) {
			// A static field shared by every instance of the view class.
			Field shared = type.getDeclaredField("mActivity");
			shared.setAccessible(true);
			shared.set(null, null); // as in a process that built no instance yet
			// Built with a theme wrapper around the activity rather than the activity itself, as a
			// dialog would pass.
			ViewGroup view = (ViewGroup) type.getConstructor(Context.class, AttributeSet.class).newInstance(dialogContext, attrs);
			assertEquals(type.getSimpleName(), 1, view.getChildCount());
			// The constructor finds the activity through the wrapper and stores it.
			assertSame(activity, shared.get(null));
		}
	}

	// ---- helpers

	private void loginAndEnterGame() throws Exception {
		loginAs(EMAIL, "secret1");
		platform.enterGame(new KRoleInfo("S1", "r7", "Hero", 15));
		// The login event is cut down to "login" so that later checks can compare the whole list
		// without the id and token.
		events.set(events.size() - 1, "login");
	}

	private void startPay(String product) {
		// "inner-1" and "custom-1" come back in the order the game is told of, as awaitPaid
		// checks.
		platform.pay("inner-1", "https://game.example/notify", new KPayInfo(product, "custom-1"), new KPayCallback() {
			@Override
			public void onSuccess(KOrderInfo order) {
				events.add("paid:" + order.getOrderID() + ":" + order.getInnerOrderID() + ":" + order.getCustomDefine());
			}

			@Override
			public void onFailed(String reason) {
				events.add("payFailed:" + reason);
			}
		});
	}

	/** Logs in (once), enters the game and opens the payment dialog as a game does. */
	private Dialog pay(String product) throws Exception {
		// Some tests call pay more than once, so the login happens only the first time.
		if (!platform.isLogin())
			loginAndEnterGame();
		startPay(product);
		return dialogWith(R.id.lvTab);
	}

	private static void showTab(Dialog payment, int tab) throws Exception {
		((ListView) payment.findViewById(R.id.lvTab)).performItemClick(null, tab, tab);
		idle();
	}

	private static AdapterView<?> grid(Dialog payment) {
		return (AdapterView<?>) payment.findViewById(R.id.rlBody).findViewById(R.id.gv);
	}

	private static void tapPackage(Dialog payment, String orderInfo) throws Exception {
		AdapterView<?> grid = grid(payment);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((PaymentPackageAdapterItem) grid.getAdapter().getItem(i)).orderInfo.equals(orderInfo)) {
				// A view is made from the adapter, so the click does not depend on the grid having
				// been laid out.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no package " + orderInfo);
	}

	/** The notice stays over the game until the game is told, 2 s after the portal's success. */
	private void awaitPaid(String orderId) throws Exception {
		// The notice is in the activity's own view tree, not in a dialog.
		waitFor("the processing notice", () -> activity.findViewById(R.id.tvDialogLoading) != null);
		// While the notice shows, the game has not yet been told of the payment.
		assertFalse(events.toString(), events.get(events.size() - 1).startsWith("paid:"));
		// Advances main-thread time to just past the 2 s delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("paid:" + orderId + ":inner-1:custom-1", events.get(events.size() - 1));
		assertNull(activity.findViewById(R.id.tvDialogLoading));
		assertFalse(DialogPayment.mDialog.isShowing());
	}

	/** The last request to the path, with its form body. */
	private static String request(String path) {
		String found = null;
		for (String r : GamePortal.requests())
			if (r.contains(path))
				found = r;
		assertTrue("a request to " + path, found != null);
		return found;
	}

	/** A store billing service of the test's own, bound before the SDK is created. */
	private void bindStore() {
		IInAppBillingService.Stub store = new IInAppBillingService.Stub() {
			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				storeCalls.add(sku + ":" + payload);
				Bundle answer = new Bundle();
				// Answers with a pending intent under BUY_INTENT, which the SDK then launches for
				// a result.
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent("store.BUY"),
						PendingIntent.FLAG_IMMUTABLE));
				return answer;
			}
		};
		// Robolectric hands the stub back to any bindService call for this action and package.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "Billing"), store);
		// A new PlatformSoha, initialized now that the service is registered, replaces the current
		// platform.
		platform = new PlatformSoha();
		platform.init(activity, () -> events.add("initSuccess2"));
		// Its init success is dropped so that event lists match those of the other tests.
		events.remove("initSuccess2");
	}

	/** Taps a store package, then hands the store's purchase result back; the order id. */
	private String buyInStore(Dialog payment, String orderInfo) throws Exception {
		showTab(payment, GOOGLE);
		tapPackage(payment, orderInfo);
		waitFor("the store purchase", () -> shadowOf(activity).getLastIntentSenderRequest() != null);
		// The SDK launched the purchase with request code 1001, and the result must be sent back
		// with that same code.
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// The payload follows "sku:"; for "pack_200:X" this skips nine characters and leaves X.
		String orderId = storeCalls.get(0).substring(orderInfo.length() + 1);
		// Purchase data that names the product and carries the payload back.
		String purchase = new JSONObject().put("productId", orderInfo).put("developerPayload", orderId).toString();
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		// Handed over as the activity's result for that request code.
		platform.onActivityResult(activity, 1001, Activity.RESULT_OK, data);
		return orderId;
	}
}
