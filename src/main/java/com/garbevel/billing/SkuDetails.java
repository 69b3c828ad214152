package com.garbevel.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it (its JSON from getSkuDetails). The engine reads the
 * getters and logs toString().
 */
public class SkuDetails {
	private final String mJson;
	private final String mSku;
	private final String mPrice;
	private final String mTitle;
	private final String mDescription;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject json = new JSONObject(jsonSkuDetails);
		mJson = jsonSkuDetails;
		mSku = json.optString("productId");
		mPrice = json.optString("price");
		mTitle = json.optString("title");
		mDescription = json.optString("description");
	}

	public String getSku() { return mSku; }
	public String getPrice() { return mPrice; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }

	@Override public String toString() { return "SkuDetails:" + mJson; }
}
