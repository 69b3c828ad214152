package com.garbevel.pioneers.full;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Records the game's analytics events. No analytics service is linked (Properties.useFlurry and
 * Properties.useUpsight are false), so each event is written to the log under Properties.LOG_TAG.
 */
public class Analytics {

	public enum PurchaseResult { Purchased, Cancelled, Error }

	public Analytics(Activity activity) {
		track("create " + activity.getLocalClassName());
	}

	public static void trackPurchase(String sku, double revenue, PurchaseResult result) {
		track("purchase " + sku + " revenue " + revenue + " result " + result);
	}

	private static void track(String event) {
		Log.i(Properties.LOG_TAG, "analytics " + event);
	}

	public void onStart() { track("start"); }
	public void onResume() { track("resume"); }
	public void onPause() { track("pause"); }
	public void onStop() { track("stop"); }
	public void onDestroy() { track("destroy"); }

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		track("activity result " + requestCode + " " + resultCode);
	}
}
