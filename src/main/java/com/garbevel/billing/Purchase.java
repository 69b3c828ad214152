package com.garbevel.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its INAPP_PURCHASE_DATA JSON and the store's signature of
 * that JSON. The signature is not checked here; the game's server verifies the purchase.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mOrderId;
	private final String mPackageName;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mOrderId = json.optString("orderId");
		mPackageName = json.optString("packageName");
		mSku = json.optString("productId");
		mDeveloperPayload = json.optString("developerPayload");
		mToken = json.optString("purchaseToken");
	}

	public String getOrderId() { return mOrderId; }
	public String getPackageName() { return mPackageName; }
	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
	public String getToken() { return mToken; }
}
