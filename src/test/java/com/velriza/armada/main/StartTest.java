/*
 * Checks the start path: a fresh install opens on the title (state 1) as a first run, and its
 * title touch begins the tutorial flight. reboot then restarts into the same files, so the later
 * run has the same user id, and its title touch opens the sector map and gets the hello reply.
 */
package com.velriza.armada.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the app starts on the title; a first run flies the tutorial, a later run opens the sector map. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunFliesTheTutorialLaterRunOpensTheSectorMap() throws Exception {
		Phone phone = Phone.boot(null);
		assertEquals(1, phone.game.screenState);
		assertTrue(phone.game.isFirstRun());
		phone.touchTitle();
		// State 10 with mission type 19 is the tutorial flight.
		assertEquals(10, phone.game.screenState);
		assertEquals(19, phone.game.currentMissionType);
		assertTrue("the tutorial loads", phone.until(() -> !phone.game.levelLoading && phone.game.player != null, 20000));
		String uid = phone.game.hud.getUserId();
		assertNotNull(uid);

		// reboot keeps the app's files and the server, so the user id written in the first run is
		// found.
		Phone later = phone.reboot();
		assertFalse(later.game.isFirstRun());
		later.touchTitle();
		assertEquals(5, later.game.screenState);
		assertEquals(uid, later.game.hud.getUserId());
		assertTrue("the server answers hello", later.until(() -> !later.game.requestPending && later.game.solarSystem.map != null, 5000));
		later.stop();
	}
}
