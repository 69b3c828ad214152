/* Stand-in for the Play store account behind the billing service: the products the store knows and
 * what the user has paid for and owns. It answers unpaid: nothing is known, paid or owned until a
 * test's own call (addProduct, setPaid) says so. Only tests call the public setters. */
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class StoreState {
	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_UNAVAILABLE = 4;
	static final int RESULT_ITEM_ALREADY_OWNED = 7;
	static final int RESULT_ITEM_NOT_OWNED = 8;
	/** The stand-in has no signing key, so purchases carry an empty signature that no server accepts. */
	static final String NO_SIGNATURE = "";

	private static final Map<String, String> sProducts = new LinkedHashMap<String, String>(); // sku -> details JSON
	private static final Set<String> sPaid = new HashSet<String>();
	private static final Map<String, String> sOwned = new LinkedHashMap<String, String>(); // sku -> purchase JSON
	private static final Map<String, String> sTokens = new HashMap<String, String>(); // purchase token -> sku

	/** The store sells sku; price is the display text, e.g. "$0.99". */
	public static synchronized void addProduct(String sku, String price, String title, String description) {
		sProducts.put(sku, json("productId", sku, "type", "inapp", "price", price, "title", title, "description", description));
	}

	/** From now on the user pays when the purchase screen for sku is shown. */
	public static synchronized void setPaid(String sku) {
		sPaid.add(sku);
	}

	public static synchronized void reset() {
		sProducts.clear();
		sPaid.clear();
		sOwned.clear();
		sTokens.clear();
	}

	static synchronized ArrayList<String> details(List<String> skus) {
		ArrayList<String> known = new ArrayList<String>();
		for (String sku : skus) {
			if (sProducts.containsKey(sku)) known.add(sProducts.get(sku));
		}
		return known;
	}

	static synchronized int buyable(String sku) {
		if (!sProducts.containsKey(sku)) return RESULT_ITEM_UNAVAILABLE;
		return sOwned.containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_OK;
	}

	static synchronized ArrayList<String> ownedPurchases() {
		return new ArrayList<String>(sOwned.values());
	}

	static synchronized int consume(String purchaseToken) {
		String sku = sTokens.remove(purchaseToken);
		if (sku == null) return RESULT_ITEM_NOT_OWNED;
		sOwned.remove(sku);
		return RESULT_OK;
	}

	/** The purchase screen's outcome: the new purchase's JSON if the user pays for sku, else null. */
	static synchronized String pay(String packageName, String sku, String developerPayload) {
		if (!sPaid.contains(sku) || buyable(sku) != RESULT_OK) return null;
		String token = UUID.randomUUID().toString();
		String purchase = json("orderId", "order." + UUID.randomUUID(), "packageName", packageName, "productId", sku,
				"purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
				"developerPayload", developerPayload, "purchaseToken", token);
		sOwned.put(sku, purchase);
		sTokens.put(token, sku);
		return purchase;
	}

	private static String json(Object... namesAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < namesAndValues.length; i += 2) json.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		catch (JSONException e) { throw new IllegalArgumentException(e); }
		return json.toString();
	}
}
