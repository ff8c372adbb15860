/*
 * Drives the game through Phone under Robolectric to check the in-flight pause menu and the sector
 * map's options panel. The first test pauses a simulator flight, continues, pauses again and
 * aborts. It then opens the options on the map, turns each setting and checks the game's fields
 * and the window brightness, and finally boots against the same server to see that the settings
 * last. The second test measures the pitch the stick asks for and whether a hit vibrates, before
 * and after inverting steering, turning vibration off and picking the fine response. Menus share
 * the renderer's buttons array, so a slot's meaning depends on which menu is open.
 */
package com.velriza.armada.main;

import android.content.Context;
import android.os.Vibrator;

import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity2.Shot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the options on the sector map and the pause in flight */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	@Test
	public void pausesAbortsAndKeepsTheSevenSettings() throws Exception {
		Phone phone = Phone.bootReturning();
		try {
			SpaceGame game = phone.game;
			HudButton[] bar = phone.ui("barButtons");
			HudButton[] buttons = phone.renderer.buttons;

			// in flight (a simulator mission): pause, continue, pause, abort
			phone.tap(bar[3]);
			// Picks a mission cell in the simulator's choice; the next tap on bar[3] launches it.
			phone.tap(Phone.WIDTH / 3, Phone.HEIGHT / 4 + Phone.HEIGHT / 16);
			phone.tap(bar[3]);
			// 20000 ms of game time is 1250 frames of 16 ms; the flight screen is state 10, and it
			// must also be loaded and take input.
			assertTrue(phone.until(() -> game.screenState == 10 && !game.levelLoading && SpaceGame.inputEnabled, 20000));
			phone.settle();
			phone.tap(Phone.WIDTH / 2, Phone.HEIGHT / 2);
			phone.tap(phone.renderer.flightPauseButton);
			// Pausing both sets isPaused and puts the pause menu's text on screen; Continue clears
			// both.
			assertTrue(game.isPaused());
			assertNotNull("the pause menu shows", phone.renderer.messageText);
			assertEquals("Continue", buttons[4].text);
			phone.tap(buttons[4]);
			assertFalse(game.isPaused());
			assertNull(phone.renderer.messageText);
			phone.tap(phone.renderer.flightPauseButton);
			// Slot 0 of the pause menu aborts: missionResult becomes -3 at once, and the map
			// (state 5) follows within 10000 ms.
			phone.tap(buttons[0]);
			assertEquals(-3, game.missionResult);
			assertTrue(phone.until(() -> game.screenState == 5, 10000));
			phone.settle();
			phone.tap(bar[3]);
			phone.tap(bar[0]);
			// bar[3] reopens the simulator's choice, and bar[0] then leaves the renderer's
			// pendingState at 0.
			assertEquals(0, phone.renderer.pendingState);

			// the options on the map: each of the seven settings turns, about shows the credits
			phone.tap(Phone.WIDTH * 3 / 100 + Phone.WIDTH / 40, Phone.HEIGHT * 77 / 100 + Phone.WIDTH / 40);
			// The tap above lands at (105, 879): 1920*3/100 + 48 and 1080*77/100 + 48, with
			// WIDTH/40 added on both axes.
			assertTrue(game.isPaused());
			assertNotNull("the options show", phone.renderer.messageText);
			assertEquals("About", buttons[0].text);
			// Indices match button slots; the null slots, 0 (About) and 4 (close), are skipped, so
			// seven buttons are tapped once each and each label must change.
			String[] turned = { null, "Steering: inverted", "Stick: fixed", "Stick size: small", null, "Brightness: full",
					"Vibration: off", "Music: off", "Response: fine" };
			for (int i = 1; i < 9; i++)
				if (turned[i] != null) {
					phone.tap(buttons[i]);
					assertEquals(turned[i], buttons[i].text);
				}
			assertTrue(game.invertY && game.fixedStick && game.vibrationOff && game.musicMuted);
			// One tap moves each numeric setting from its start to 1.
			assertEquals(1, game.stickSize);
			assertEquals(1, game.brightness);
			assertEquals(1, game.sensitivity);
			// Full brightness is written to the window's screenBrightness as exactly 1f.
			assertEquals(1f, phone.activity.getWindow().getAttributes().screenBrightness, 0);
			phone.tap(buttons[0]);
			assertTrue(phone.renderer.showCredits);
			// Slot 4 first closes only the credits, so the options and the pause stay; a second
			// tap closes the options and unpauses.
			phone.tap(buttons[4]);
			assertFalse(phone.renderer.showCredits);
			assertTrue(game.isPaused());
			phone.tap(buttons[4]);
			assertFalse(game.isPaused());
			assertNull(phone.renderer.messageText);

		} finally {
			// The server is stopped even when an assertion fails; the next boot starts it again to
			// read what this run stored.
			phone.stop();
		}
		// the next start keeps them
		SpaceGame next = Phone.boot(phone.server).game;
		phone.stop();
		assertTrue(next.invertY && next.fixedStick && next.vibrationOff && next.musicMuted);
		// The three numeric settings are checked by their sum, 1 + 1 + 1 as set above.
		assertEquals(3, next.stickSize + next.brightness + next.sensitivity);
	}

	@Test
	public void steeringAndVibrationFollowTheSettings() throws Exception {
		// A fresh server and fresh statics make this a first run, so the title touch starts the
		// tutorial.
		Phone phone = Phone.boot(null);
		try {
			SpaceGame game = phone.game;
			// the first run's tutorial flight, with the camera let go of the ship
			phone.touchTitle();
			assertTrue(phone.until(() -> game.screenState == 10 && !game.levelLoading && SpaceGame.inputEnabled, 20000));
			phone.settle();
			phone.tap(Phone.WIDTH / 2, Phone.HEIGHT / 2);
			game.lockTimer = 0;
			phone.frames(2);
			// Robolectric's vibrator shadow records the last pattern, which is what the asserts
			// read.
			Vibrator vibrator = (Vibrator) SpaceActivity.appContext.getSystemService(Context.VIBRATOR_SERVICE);

			// half the stick's reach down: the nose goes down, at the normal response's curve
			double maxSpinY = game.player.getMaxTurnY();
			// 54 px is half the stick's reach, so the target is -maxSpinY * 0.5^1.3, about -0.406
			// * maxSpinY.
			assertEquals(-maxSpinY * Math.pow(0.5, 1.3), steer(phone, 54), 1e-9);
			hit(game);
			assertTrue(shadowOf(vibrator).getPattern().length > 0);

			HudButton[] buttons = phone.renderer.buttons;
			phone.tap(phone.renderer.flightPauseButton);
			// In the pause menu the options keep the map's slots: 1 steering, 8 response, 6
			// vibration, then 4 closes.
			phone.tap(buttons[1]);
			phone.tap(buttons[8]);
			phone.tap(buttons[6]);
			phone.tap(buttons[4]);
			assertFalse(game.isPaused());
			// inverted, and the fine response's curve
			assertEquals(maxSpinY * Math.pow(0.5, 1.8), steer(phone, 54), 1e-9);
			// Clearing the recorded pattern first lets a null pattern show that this hit did not
			// vibrate.
			ShadowVibrator.reset();
			hit(game);
			assertNull(shadowOf(vibrator).getPattern());
		} finally {
			phone.stop();
		}
	}

	/** Holds the floating stick dy pixels below where the finger lands; returns the pitch the ship aims at */
	private static double steer(Phone phone, int dy) throws Exception {
		// The finger lands at (320, 810) and moves dy down; the pitch is read while the finger is
		// still down.
		phone.down(Phone.WIDTH / 6, Phone.HEIGHT * 3 / 4);
		phone.move(Phone.WIDTH / 6, Phone.HEIGHT * 3 / 4 + dy);
		// targetSpinY is private to CombatShip, so it is read through reflection.
		Field spin = CombatShip.class.getDeclaredField("targetSpinY");
		spin.setAccessible(true);
		double pitch = spin.getDouble(phone.game.player);
		phone.up(Phone.WIDTH / 6, Phone.HEIGHT * 3 / 4 + dy);
		return pitch;
	}

	/** A shot strikes the player's ship */
	private static void hit(SpaceGame game) {
		// The entity that findFreeEntity(5) returns is cast to Shot and applied to the player's
		// own ship.
		game.applyProjectileHit(game.player, (Shot) game.findFreeEntity(5), 2);
	}
}
