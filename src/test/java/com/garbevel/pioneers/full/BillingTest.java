/*
 * Drives the game's purchase, restore and product-info paths against a store service run under
 * Robolectric, whose catalog and paid marks StoreState holds. Each test reads the outcome from the
 * engine lines, the analytics log, the toast and the preferences. launchWithStore makes the
 * store's bind intent resolve and bind, purchaseScreen builds the store's purchase activity from
 * the intent the game started, and answer hands that activity's result back to the game.
 */
package com.garbevel.pioneers.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.PurchaseActivity;
import com.android.vending.billing.StoreState;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends GameCase {
	/**
	 * Order expected on a failed purchase: the engine gets -1, then focus comes back.
	 */
	private static final List<String> ERROR_THEN_FOCUS = Arrays.asList("MainEntity.purchaseFinished -1", "MainEntity.nativeGainFocus true");

	@Before
	public void resetStore() {
		// The catalog is reset before each test so paid marks do not carry over; gold and silver
		// exist, and any other sku is unknown to the store.
		StoreState.reset();
		StoreState.addProduct("gold", "$0.99", "Gold", "A bag of gold");
		StoreState.addProduct("silver", "$0.49", "Silver", "A bag of silver");
	}

	/** The host's part: the store's billing service is installed and binds. */
	private void launchWithStore() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo store = new ResolveInfo();
		store.serviceInfo = new ServiceInfo();
		store.serviceInfo.packageName = "com.android.vending";
		store.serviceInfo.name = BillingService.class.getName();
		// Makes queryIntentServices find the store, so IabHelper.startSetup goes on to
		// bindService.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, store);
		// Binding that component now yields the store service's binder, so setup connects.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", store.serviceInfo.name),
				Robolectric.setupService(BillingService.class).onBind(bind));
		launch();
		// Cleared so engine() shows only lines that come after setup.
		ShadowLog.clear();
	}

	/** Starts buying sku and shows the store's purchase screen, which answers at once. */
	private ShadowActivity purchaseScreen(String sku) {
		game.launchPurchase(sku, true, 0.99);
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		// The purchase must use request code 10001, the code answer() reports back.
		assertEquals(10001, started.requestCode);
		return shadowOf(Robolectric.buildActivity(PurchaseActivity.class, started.intent).setup().get());
	}

	private void answer(ShadowActivity screen) {
		// Drops the lines from starting the screen, leaving only those the result causes.
		ShadowLog.clear();
		game.onActivityResult(10001, screen.getResultCode(), screen.getResultIntent());
	}

	private static void assertAnalytics(String sku, String result) {
		assertTrue(ShadowLog.getLogsForTag(Properties.LOG_TAG).toString().contains("analytics purchase " + sku + " revenue 0.99 result " + result));
	}

	private static List<String> awaitLines(int count) throws InterruptedException {
		// Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
		// time so results posted from billing worker threads are delivered; returns the lines even
		// when fewer than count arrived, leaving the assertion to fail.
		for (int i = 0; i < 500 && engine().size() < count; i++) {
			idle();
			Thread.sleep(10);
		}
		return engine();
	}

	@Test
	public void cancelledPurchaseScreenFinishesWithZero() throws Exception {
		launchWithStore();
		answer(purchaseScreen("gold"));
		// With no paid mark the screen's result counts as a cancel: the engine gets 0, not -1.
		assertEquals(Arrays.asList("MainEntity.purchaseFinished 0", "MainEntity.nativeGainFocus true"), engine());
		assertAnalytics("gold", "Cancelled");
	}

	@Test
	public void paidPurchaseFailsWhenServerDoesNotConfirm() throws Exception {
		launchWithStore();
		StoreState.setPaid("gold");
		answer(purchaseScreen("gold"));
		// Only focus comes back at once; the failure arrives later from another thread, and no
		// order id is saved.
		assertEquals(Arrays.asList("MainEntity.nativeGainFocus true"), engine());
		awaitEngine("MainEntity.purchaseFinished -1");
		assertAnalytics("gold", "Error");
		assertFalse(game.getSharedPreferences("user_preferences", 0).contains("PREF_ORDERS_ID"));
	}

	@Test
	public void purchaseWithOtherPayloadOrStoredOrderFails() throws Exception {
		launchWithStore();
		StoreState.setPaid("gold");
		StoreState.setPaid("silver");
		ShadowActivity screen = purchaseScreen("gold");
		// Clearing the cached id and storing another makes the id read when the answer arrives
		// differ from the one in effect when the purchase began.
		forgetDeviceId();
		game.getSharedPreferences("user_preferences", 0).edit().putString("PREF_UNIQUE_ID", "other").commit();
		answer(screen);
		assertEquals(ERROR_THEN_FOCUS, engine());
		assertAnalytics("gold", "Error");

		screen = purchaseScreen("silver");
		String order = new JSONObject(screen.getResultIntent().getStringExtra("INAPP_PURCHASE_DATA")).getString("orderId");
		// The order id is stored as a JSON array, e.g. ["<order>"], so the game finds it among its
		// saved orders.
		game.getSharedPreferences("user_preferences", 0).edit().putString("PREF_ORDERS_ID", "[\"" + order + "\"]").commit();
		answer(screen);
		assertEquals(ERROR_THEN_FOCUS, engine());
		assertAnalytics("silver", "Error");
	}

	@Test
	public void unknownItemOrBusyStoreFails() throws Exception {
		launchWithStore();
		game.launchPurchase("diamond", true, 0.99);
		assertEquals(ERROR_THEN_FOCUS, engine());
		assertAnalytics("diamond", "Error");

		ShadowActivity screen = purchaseScreen("gold");
		ShadowLog.clear();
		// A second launch while the gold screen awaits its result meets IabHelper's busy check,
		// and the game answers -1 with the retry notice.
		game.launchPurchase("silver", true, 0.99);
		assertEquals(Arrays.asList("MainEntity.purchaseFinished -1"), engine());
		assertEquals(game.getString(R.string.iab_retry), ShadowToast.getTextOfLatestToast());
		answer(screen);
		// The first purchase still finishes afterwards, as a cancel since gold was not marked
		// paid.
		assertEquals("MainEntity.purchaseFinished 0", engine().get(0));
	}

	@Test
	public void storeNotInstalledFailsWithRetryNotice() throws Exception {
		// A plain launch registers no store service, so billing setup fails.
		launch();
		ShadowLog.clear();
		game.launchPurchase("gold", true, 0.99);
		assertEquals(game.getString(R.string.iab_retry), ShadowToast.getTextOfLatestToast());
		game.checkPurchases();
		game.getProductInfo(new String[] { "gold" });
		// No product info line comes back; only the failed purchase and the end of the restore
		// list reach the engine.
		assertEquals(Arrays.asList("MainEntity.purchaseFinished -1", "MainEntity.purchaseRestored null"), engine());
	}

	@Test
	public void restoresEachOwnedItemThenNull() throws Exception {
		launchWithStore();
		for (String sku : new String[] { "gold", "silver" }) { // bought earlier, outside this run of the game
			StoreState.setPaid(sku);
			// Each sku is bought through the store's purchase activity before the game asks, so
			// both are owned when checkPurchases runs.
			Robolectric.buildActivity(PurchaseActivity.class, new Intent().putExtra("sku", sku)).setup();
		}
		game.checkPurchases();
		// Restores arrive in the store's order, and a null line ends the list.
		assertEquals(Arrays.asList("MainEntity.purchaseRestored gold", "MainEntity.purchaseRestored silver", "MainEntity.purchaseRestored null"), awaitLines(3));
	}

	@Test
	public void productInfoOnlyForKnownItems() throws Exception {
		launchWithStore();
		// diamond is not in the catalog, so only two detail lines come back, silver then gold.
		game.getProductInfo(new String[] { "silver", "diamond", "gold" });
		List<String> log = awaitLines(2);
		assertEquals(2, log.size());
		assertTrue(log.get(0), log.get(0).startsWith("MainEntity.queryProductInfo SkuDetails:{\"productId\":\"silver\""));
		assertTrue(log.get(1), log.get(1).startsWith("MainEntity.queryProductInfo SkuDetails:{\"productId\":\"gold\""));
	}
}
