/* Stand-in for the Play store's billing service (bound with action
 * com.android.vending.billing.InAppBillingService.BIND): answers IabHelper from StoreState and
 * hands out PurchaseActivity as the purchase screen. */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;

public class BillingService extends Service {
	@Override public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			@Override public int isBillingSupported(int apiVersion, String packageName, String type) {
				return (apiVersion == 3 && "inapp".equals(type)) ? StoreState.RESULT_OK : StoreState.RESULT_BILLING_UNAVAILABLE;
			}

			@Override public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", StoreState.RESULT_OK);
				answer.putStringArrayList("DETAILS_LIST", StoreState.details(skusBundle.getStringArrayList("ITEM_ID_LIST")));
				return answer;
			}

			@Override public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Bundle answer = new Bundle();
				int response = StoreState.buyable(sku);
				answer.putInt("RESPONSE_CODE", response);
				if (response == StoreState.RESULT_OK) {
					Intent screen = new Intent(BillingService.this, PurchaseActivity.class)
							.putExtra("packageName", packageName)
							.putExtra("sku", sku)
							.putExtra("developerPayload", developerPayload);
					// UPDATE_CURRENT: the extras differ per purchase, while the intents compare equal.
					answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0, screen,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				}
				return answer;
			}

			// This stub ignores type and continuationToken and returns every owned purchase in one
			// answer, where the Play store returns only purchases of the requested type.
			@Override public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				ArrayList<String> purchases = StoreState.ownedPurchases();
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", StoreState.RESULT_OK);
				answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
				answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST",
						new ArrayList<String>(Collections.nCopies(purchases.size(), StoreState.NO_SIGNATURE)));
				return answer;
			}

			@Override public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				return StoreState.consume(purchaseToken);
			}
		};
	}
}
