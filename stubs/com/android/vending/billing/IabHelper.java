/*
 * Stand-in for the store's in-app billing service. It lists the game's six products with their
 * details and answers every purchase unpaid; only a test's own call to setPaid(true) makes it
 * answer paid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	/** sku, title, description, price */
	private static final String[][] PRODUCTS = {
		{"repair_10", "10 Repair Kits", "Launch at once ten times", "€ 0.99"},
		{"repair_all", "Unlimited Repairs", "Never wait for repairs", "€ 2.99"},
		{"credits_small", "2000 Credits", "A small credit pack", "€ 0.99"},
		{"credits_medium", "7000 Credits", "A medium credit pack", "€ 2.99"},
		{"credits_big", "12000 Credits", "A big credit pack", "€ 4.99"},
		{"credits_large", "25000 Credits", "A large credit pack", "€ 8.99"}};

	private static boolean paid;

	public IabHelper(Context context) {
	}

	/** For tests only: makes every later purchase answer paid (true) or unpaid (false). */
	public static void setPaid(boolean p) {
		paid = p;
	}

	/** Queries the details of the given products. */
	public void a(List<String> skus, QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		for (String[] p : PRODUCTS)
			if (skus.contains(p[0]))
				inv.details.put(p[0], new SkuDetails(p[1], p[2], p[3]));
		listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inv);
	}

	/**
	 * Answers the listener at once, unlike the real helper, which opens the store's purchase
	 * screen and answers through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (paid)
			listener.onIabPurchaseFinished(new IabResult(true, "Success"), new Purchase(sku));
		else
			listener.onIabPurchaseFinished(new IabResult(false, "not paid"), null);
	}

	/** No purchase screen is ever opened, so no result is ever handled here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
