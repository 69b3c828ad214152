/*
 * Binds the store's billing service and reports to the startSetup listener whether one-time
 * "inapp" billing is supported. mSetupDone gates every later call through startOperation, which
 * also records in mAsyncOperation the single operation in progress. A purchase starts the store's
 * purchase screen and keeps its listener and request code; the host must pass the activity result
 * to handleActivityResult, which clears the busy mark and parses the Purchase. Queries and
 * consumes call the service on a new thread and post the result back through mMainHandler,
 * clearing the busy mark on the main thread before the listener runs. dispose unbinds the service.
 */
package com.garbevel.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the Play in-app billing service (API 3, one-time "inapp" items). Binds the service in
 * startSetup; queries and consumes run on a worker thread and answer on the main thread; one
 * operation at a time, and every operation throws IllegalStateException while not set up or while
 * another is in progress.
 */
public class IabHelper {
	/**
	 * Response codes that the billing service itself returns under RESPONSE_CODE;
	 * IabResult.isSuccess treats only 0 as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	/**
	 * Negative codes this helper reports for its own failures, kept apart from the service's
	 * codes, which are zero or above.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/**
	 * Every service call passes API version 3 and item type "inapp", so only one-time items are
	 * queried, bought or consumed here.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The application context, so bindService in startSetup and unbindService in dispose run on
	 * the same context whichever activity created the helper.
	 */
	private final Context mContext;
	/**
	 * Worker threads post their results through this handler, so query and consume listeners run
	 * on the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private ServiceConnection mConnection;
	/**
	 * Null until onServiceConnected; operations reach it only after startOperation has seen
	 * mSetupDone, which is set in that same callback.
	 */
	private IInAppBillingService mService;
	/**
	 * True only when the connected service said billing is supported; cleared on disconnect and in
	 * dispose, after which startOperation refuses every operation.
	 */
	private boolean mSetupDone;
	/**
	 * Name of the operation in progress, or null when idle; set by startOperation and cleared just
	 * before the operation's listener is called.
	 */
	private String mAsyncOperation;
	/**
	 * Request code of the pending purchase screen, which handleActivityResult compares with the
	 * code of each result it is given.
	 */
	private int mRequestCode;
	/**
	 * Non-null only while a launched purchase screen awaits its result; handleActivityResult uses
	 * it to tell its own results from those of other activities.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Checks that some service answers the bind intent before binding, then reports through
	 * listener: from onServiceConnected with the isBillingSupported answer, or at once when
	 * nothing can be bound.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection() {
			@Override public void onServiceConnected(ComponentName name, IBinder binder) {
				// asInterface gives null for a null binder; response then stays
				// BILLING_UNAVAILABLE and setup fails.
				mService = IInAppBillingService.Stub.asInterface(binder);
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e) { response = IABHELPER_REMOTE_EXCEPTION; }
				// Only response 0 marks setup done; a RemoteException, for example, gives -1001,
				// so mSetupDone stays false and the listener gets "Billing not supported (response
				// -1001)".
				mSetupDone = (response == BILLING_RESPONSE_RESULT_OK);
				listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Billing set up" : "Billing not supported"));
			}

			@Override public void onServiceDisconnected(ComponentName name) {
				// Later operations then throw IllegalStateException; the connection stays in
				// mConnection so dispose can still unbind it.
				mSetupDone = false;
			}
		};
		// With no store installed the list is empty, bindService is never tried and mConnection
		// stays null, so dispose has nothing to unbind.
		if (!mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
				&& mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			mConnection = connection;
		}
		else {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
		}
	}

	/**
	 * Dropping the purchase listener makes handleActivityResult ignore a late result; nulling
	 * mConnection keeps a second dispose from unbinding again.
	 */
	public void dispose() {
		mSetupDone = false;
		mPurchaseListener = null;
		if (mConnection != null) mContext.unbindService(mConnection);
		mConnection = null;
	}

	/** Starts the store's purchase screen; its result must come back through handleActivityResult. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String developerPayload) {
		// Throws before mService is touched when setup is not done or another operation runs; from
		// here the busy mark stays set until the screen's result or the failure path below.
		startOperation("launchPurchaseFlow");
		Purchase purchase = null;
		int response;
		try {
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
			response = buy.getInt(RESPONSE_CODE);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
				// Both are stored before the screen starts, because its result can only come back
				// through handleActivityResult, which matches on these two fields.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				// Returns with the operation still marked busy; handleActivityResult clears it.
				return;
			}
			if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
				// Hand back the owned purchase, so the caller can verify and consume it again.
				Inventory inventory = new Inventory();
				// Runs the owned-items query synchronously on the caller's thread; its result is
				// not checked, so a failed query leaves the inventory empty and purchase null.
				queryInventory(inventory, false, null);
				purchase = inventory.getPurchase(sku);
				// Store says the item is owned but it is not among the owned purchases: reported
				// as -1002 instead of 7.
				if (purchase == null) response = IABHELPER_BAD_RESPONSE;
			}
		}
		catch (IntentSender.SendIntentException e) { response = IABHELPER_SEND_INTENT_FAILED; }
		catch (RemoteException e) { response = IABHELPER_REMOTE_EXCEPTION; }
		// Each path that did not reach the purchase screen ends here, idle again before the
		// listener runs. Example: response 7 with gold found in the inventory gives "Purchase of
		// gold not started (response 7)" with that Purchase.
		mPurchaseListener = null;
		mAsyncOperation = null;
		listener.onIabPurchaseFinished(new IabResult(response, "Purchase of " + sku + " not started"), purchase);
	}

	/** Returns true only for the result of the purchase screen this helper started. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// With no pending purchase or another request code, false leaves the result to the
		// caller's other handlers.
		if (mPurchaseListener == null || requestCode != mRequestCode) return false;
		// The listener is taken and both fields cleared before it is called, so it can launch
		// another purchase.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		mAsyncOperation = null;

		Purchase purchase = null;
		// Starting at -1002 means any result code other than canceled or OK, or OK without data,
		// is a bad response.
		int response = IABHELPER_BAD_RESPONSE;
		if (resultCode == Activity.RESULT_CANCELED) response = IABHELPER_USER_CANCELLED;
		else if (resultCode == Activity.RESULT_OK && data != null) {
			// An OK result still carries the store's own code, e.g. 7 for an item already owned;
			// only 0 goes on to parse the purchase.
			response = data.getIntExtra(RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				// Missing or unreadable purchase data is a bad response.
				try { purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE")); }
				catch (Exception e) { response = IABHELPER_BAD_RESPONSE; }
			}
		}
		listener.onIabPurchaseFinished(new IabResult(response, "Purchase finished"), purchase);
		return true;
	}

	/**
	 * Owned purchases only, without product details.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/** Owned purchases, and with querySkuDetails the details of those and of moreSkus. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		// The busy check runs on the caller's thread; the worker thread below makes every service
		// call.
		startOperation("queryInventory");
		new Thread(new Runnable() { @Override public void run() {
			final Inventory inventory = new Inventory();
			final IabResult result = queryInventory(inventory, querySkuDetails, moreSkus);
			// The busy mark is cleared on the main thread just before the listener, so the
			// listener can start the next operation.
			mMainHandler.post(new Runnable() { @Override public void run() {
				mAsyncOperation = null;
				listener.onQueryInventoryFinished(result, inventory);
			}});
		}}).start();
	}

	/**
	 * Consumes purchase by its token on a worker thread and posts the outcome to the main thread;
	 * a null purchase skips the service call and reports -1002.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		startOperation("consume");
		new Thread(new Runnable() { @Override public void run() {
			int response = IABHELPER_BAD_RESPONSE;
			try {
				if (purchase != null) response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			}
			catch (RemoteException e) { response = IABHELPER_REMOTE_EXCEPTION; }
			final IabResult result = new IabResult(response, "Consume");
			mMainHandler.post(new Runnable() { @Override public void run() {
				mAsyncOperation = null;
				listener.onConsumeFinished(purchase, result);
			}});
		}}).start();
	}

	/**
	 * Gate for every public operation, setup first and then one at a time; e.g. a query while a
	 * purchase screen is open throws "Billing is busy with launchPurchaseFlow, can't
	 * queryInventory".
	 */
	private void startOperation(String operation) {
		if (!mSetupDone) throw new IllegalStateException("Billing is not set up, can't " + operation);
		if (mAsyncOperation != null) throw new IllegalStateException("Billing is busy with " + mAsyncOperation + ", can't " + operation);
		mAsyncOperation = operation;
	}

	/**
	 * Fills inventory in two steps and stops at the first one that fails, returning its response
	 * code, so the inventory may hold owned purchases but no details. Runs on the query worker
	 * thread, and on the caller's thread from launchPurchaseFlow for an owned item.
	 */
	private IabResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus) {
		try {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = owned.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Owned items query failed");
			ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Purchase data and signatures are paired by index.
			for (int i = 0; i < purchases.size(); i++) {
				inventory.addPurchase(new Purchase(purchases.get(i), signatures.get(i)));
			}

			if (querySkuDetails) {
				// Details are asked for the owned skus first, then for each of moreSkus not
				// already listed; e.g. owned [gold] with moreSkus [silver, gold] asks for [gold,
				// silver].
				ArrayList<String> skus = new ArrayList<String>(inventory.getAllOwnedSkus());
				if (moreSkus != null) for (String sku : moreSkus) {
					if (!skus.contains(sku)) skus.add(sku);
				}
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", skus);
				Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
				response = details.getInt(RESPONSE_CODE);
				if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Product details query failed");
				// Details are added in the service's order, and Inventory keeps insertion order.
				for (String json : details.getStringArrayList("DETAILS_LIST")) {
					inventory.addSkuDetails(new SkuDetails(json));
				}
			}
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory query done");
		}
		catch (RemoteException e) { return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Inventory query failed"); }
		catch (JSONException e) { return new IabResult(IABHELPER_BAD_RESPONSE, "Inventory query answer unreadable"); }
	}
}
