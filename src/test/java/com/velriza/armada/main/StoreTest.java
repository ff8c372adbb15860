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
			phone.tap(Phone.WIDTH / 10, Phone.HEIGHT / 20);
			assertTrue(phone.renderer.inMenu);
			HudButton[] offers = phone.get("extraButtons");
			String[] names = { "10 Repair Kits", "Unlimited Repairs", "2000 Credits", "7000 Credits", "12000 Credits", "25000 Credits" };
			for (int i = 0; i < names.length; i++)
				assertTrue(offers[i].text, offers[i].text.startsWith(names[i] + "\n") && offers[i].text.matches("(?s).*\n EUR \\d+\\.99"));

			int credits = game.profile.getCredits();
			phone.tap(offers[2]);
			assertEquals(credits, game.profile.getCredits());
			assertFalse(game.hudPending);

			IabHelper.setPaid(true);
			phone.tap(offers[2]);
			assertEquals(credits + 2000, game.profile.getCredits());
			assertTrue(phone.until(() -> !game.hudPending, 5000));
			assertTrue(HangarTest.ask(game, "hello.php").contains("/credits/" + (credits + 2000) + "/"));

			phone.tap(phone.<HudButton[]>get("fleetSprites")[0]);
			assertFalse(phone.renderer.inMenu);
		} finally {
			IabHelper.setPaid(false);
			phone.stop();
		}
	}
}
