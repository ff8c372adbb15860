/*
 * Checks the in-app store opened from the sector map's top-left corner against the billing class,
 * which answers unpaid until setPaid(true). The first test lists the six products, shows that an
 * unpaid tap changes nothing, and shows that a paid credit pack adds to the credits and reaches
 * the server. The second test buys each remaining product and checks the repairs or credits it
 * adds. Both tests reset the static paid flag in finally, since it outlives the test.
 */
package com.velriza.armada.main;

import com.android.vending.billing.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: the store, opened from the sector map's top-left corner */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Test
	public void listsTheProductsAndGrantsOnlyWhatIsPaid() throws Exception {
		Phone phone = Phone.bootReturning();
		try {
			SpaceGame game = phone.game;
			// The tap at (192, 54) is the top-left corner that opens the store.
			phone.tap(Phone.WIDTH / 10, Phone.HEIGHT / 20);
			assertTrue(phone.renderer.inStore);
			HudButton[] offers = phone.ui("offerButtons");
			String[] names = { "10 Repair Kits", "Unlimited Repairs", "2000 Credits", "7000 Credits", "12000 Credits", "25000 Credits" };
			for (int i = 0; i < names.length; i++)
				assertTrue(offers[i].text, offers[i].text.startsWith(names[i] + "\n") && offers[i].text.matches("(?s).*\n EUR \\d+\\.99"));

			int credits = game.profile.getCredits();
			phone.tap(offers[2]);
			// An unpaid purchase adds no credits and sends no request to the server.
			assertEquals(credits, game.profile.getCredits());
			assertFalse(game.requestPending);

			IabHelper.setPaid(true);
			phone.tap(offers[2]);
			assertEquals(credits + 2000, game.profile.getCredits());
			assertTrue(phone.until(() -> !game.requestPending, 5000));
			// The server's hello reply shows the new credit total.
			assertTrue(HangarTest.ask(game, "hello.php").contains("/credits/" + (credits + 2000) + "/"));

			phone.tap(phone.<HudButton[]>ui("barButtons")[0]);
			assertFalse(phone.renderer.inStore);
		} finally {
			IabHelper.setPaid(false);
			phone.stop();
		}
	}

	@Test
	public void eachPaidProductGrantsItsRepairsOrCredits() throws Exception {
		Phone phone = Phone.bootToMap();
		try {
			SpaceGame game = phone.game;
			phone.tap(Phone.WIDTH / 10, Phone.HEIGHT / 20);
			HudButton[] offers = phone.ui("offerButtons");
			IabHelper.setPaid(true);
			// Rows pair each product slot with the credits and repairs it should add; slot 1,
			// unlimited repairs, comes last because it sets repairs to 1000000.
			int[] product = { 0, 3, 4, 5 }, credits = { 0, 7000, 12000, 25000 }, repairs = { 10, 0, 0, 0 };
			for (int i = 0; i < product.length; i++) {
				int before = game.profile.getCredits(), kits = game.profile.getRepairs();
				phone.tap(offers[product[i]]);
				assertEquals(offers[product[i]].text, before + credits[i], game.profile.getCredits());
				assertEquals(offers[product[i]].text, kits + repairs[i], game.profile.getRepairs());
				assertTrue(phone.until(() -> !game.requestPending, 5000));
			}
			phone.tap(offers[1]);
			assertEquals(1000000, game.profile.getRepairs());
			assertTrue(phone.until(() -> !game.requestPending, 5000));
			// A first run sent to the map has a total of 0, and the server holds both the credits
			// and the unlimited repairs.
			assertTrue(HangarTest.ask(game, "hello.php").contains("/credits/" + game.profile.getCredits() + "/total/0/repairs/1000000/"));
		} finally {
			IabHelper.setPaid(false);
			phone.stop();
		}
	}
}
