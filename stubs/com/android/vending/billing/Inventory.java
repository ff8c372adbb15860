/* Stand-in for the store's in-app billing service: the product details a query found. */
package com.android.vending.billing;

import java.util.HashMap;

public class Inventory {

	final HashMap<String, SkuDetails> details = new HashMap<String, SkuDetails>();

	/** details of a product, null if the store has none */
	public SkuDetails a(String sku) {
		return details.get(sku);
	}
}
