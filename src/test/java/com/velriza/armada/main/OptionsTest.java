package com.velriza.armada.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 9: the options on the sector map and the pause in flight */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	@Test
	public void pausesAbortsAndKeepsTheSevenSettings() throws Exception {
		Phone phone = Phone.bootReturning();
		try {
			SpaceGame game = phone.game;
			HudButton[] bar = phone.get("fleetSprites");
			HudButton[] buttons = phone.renderer.buttons;

			// in flight (a simulator mission): pause, continue, pause, abort
			phone.tap(bar[3]);
			phone.tap(Phone.WIDTH / 3, Phone.HEIGHT / 4 + Phone.HEIGHT / 16);
			phone.tap(bar[3]);
			assertTrue(phone.until(() -> game.screenState == 10 && !game.levelLoading && SpaceGame.inputEnabled, 20000));
			phone.settle();
			phone.tap(Phone.WIDTH / 2, Phone.HEIGHT / 2);
			phone.tap(phone.renderer.backButton2);
			assertTrue(game.isPaused());
			assertNotNull("the pause menu shows", phone.renderer.alarmSound);
			assertEquals("Continue", buttons[4].text);
			phone.tap(buttons[4]);
			assertFalse(game.isPaused());
			assertNull(phone.renderer.alarmSound);
			phone.tap(phone.renderer.backButton2);
			phone.tap(buttons[0]);
			assertEquals(-3, game.landingMode);
			assertTrue(phone.until(() -> game.screenState == 5, 5000));
			phone.settle();
			phone.tap(bar[3]);
			phone.tap(bar[0]);
			assertEquals(0, phone.renderer.pendingState);

			// the options on the map: each of the seven settings turns, about shows the credits
			phone.tap(Phone.WIDTH * 3 / 100 + Phone.WIDTH / 40, Phone.HEIGHT * 77 / 100 + Phone.WIDTH / 40);
			assertTrue(game.isPaused());
			assertNotNull("the options show", phone.renderer.alarmSound);
			assertEquals("About", buttons[0].text);
			String[] turned = { null, "Steering: inverted", "Stick: fixed", "Stick size: small", null, "Brightness: full",
					"Vibration: off", "Music: off", "Response: fine" };
			for (int i = 1; i < 9; i++)
				if (turned[i] != null) {
					phone.tap(buttons[i]);
					assertEquals(turned[i], buttons[i].text);
				}
			assertTrue(game.configFlagA && game.configFlagB && game.voiceMuted && game.musicMuted);
			assertEquals(1, game.configLevelA);
			assertEquals(1, game.configLevelB);
			assertEquals(1, game.configLevelC);
			assertEquals(1f, phone.activity.getWindow().getAttributes().screenBrightness, 0);
			phone.tap(buttons[0]);
			assertTrue(phone.renderer.confirmed);
			phone.tap(buttons[4]);
			assertFalse(phone.renderer.confirmed);
			assertTrue(game.isPaused());
			phone.tap(buttons[4]);
			assertFalse(game.isPaused());
			assertNull(phone.renderer.alarmSound);

		} finally {
			phone.stop();
		}
		// the next start keeps them
		SpaceGame next = Phone.boot(phone.server).game;
		phone.stop();
		assertTrue(next.configFlagA && next.configFlagB && next.voiceMuted && next.musicMuted);
		assertEquals(3, next.configLevelA + next.configLevelB + next.configLevelC);
	}
}
