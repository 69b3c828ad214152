/* Stand-in for the Play store's purchase screen, started from getBuyIntent's PendingIntent. The user
 * cancels (RESULT_CANCELED) unless a test's own StoreState.setPaid(sku) says they pay; then the item
 * becomes owned and the screen answers RESULT_OK with the purchase. */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		String purchase = StoreState.pay(request.getStringExtra("packageName"), request.getStringExtra("sku"),
				request.getStringExtra("developerPayload"));
		// Without a setResult call the result stays RESULT_CANCELED.
		if (purchase != null) {
			setResult(RESULT_OK, new Intent()
					.putExtra("RESPONSE_CODE", StoreState.RESULT_OK)
					.putExtra("INAPP_PURCHASE_DATA", purchase)
					.putExtra("INAPP_DATA_SIGNATURE", StoreState.NO_SIGNATURE));
		}
		finish();
	}
}
