/* Stand-in for the store's in-app billing service: the outcome of a query or a purchase. */
package com.android.vending.billing;

public class IabResult {

	/** message */
	public String b;
	private final boolean success;

	IabResult(boolean success, String message) {
		this.success = success;
		this.b = message;
	}

	/** success */
	public boolean b() {
		return success;
	}

	/** message */
	public String a() {
		return b;
	}
}
