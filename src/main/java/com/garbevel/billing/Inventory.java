package com.garbevel.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What one inventory query found: the owned purchases and, when asked for, the product details,
 * each by sku in the store's order.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();
	private final Map<String, SkuDetails> mSkuDetails = new LinkedHashMap<String, SkuDetails>();

	public Purchase getPurchase(String sku) { return mPurchases.get(sku); }
	public SkuDetails getSkuDetails(String sku) { return mSkuDetails.get(sku); }
	public List<String> getAllOwnedSkus() { return new ArrayList<String>(mPurchases.keySet()); }

	void addPurchase(Purchase purchase) { mPurchases.put(purchase.getSku(), purchase); }
	void addSkuDetails(SkuDetails details) { mSkuDetails.put(details.getSku(), details); }
}
