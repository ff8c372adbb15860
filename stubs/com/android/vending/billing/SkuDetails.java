/* Stand-in for the store's in-app billing service: one product's details. */
package com.android.vending.billing;

public class SkuDetails {

	private final String title, description, price;

	SkuDetails(String title, String description, String price) {
		this.title = title;
		this.description = description;
		this.price = price;
	}

	/** price: a two-character currency prefix and the amount, e.g. "€ 0.99" */
	public String b() {
		return price;
	}

	/** title */
	public String c() {
		return title;
	}

	/** description */
	public String d() {
		return description;
	}
}
