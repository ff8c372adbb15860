/* Stand-in for the store's in-app billing service: a paid purchase. */
package com.android.vending.billing;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	/** product id */
	public String b() {
		return sku;
	}
}
