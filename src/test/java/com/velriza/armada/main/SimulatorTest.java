package com.velriza.armada.main;

import com.velriza.armada.entity2.Entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: the simulator, a mission of one's choice flown for no credits */
@RunWith(RobolectricTestRunner.class)
public class SimulatorTest {

	@Test
	public void fliesAChosenMissionForNoCredits() throws Exception {
		Phone phone = Phone.bootReturning();
		try {
			SpaceGame game = phone.game;
			HudButton[] bar = phone.ui("barButtons");
			phone.tap(bar[3]);
			// bar[3] opens the simulator's choice with type 18 preset.
			assertEquals(18, game.currentMissionType);
			// Alien Station, in the second column, opens at rank 2
			phone.tap(Phone.WIDTH * 2 / 3, Phone.HEIGHT / 4 + Phone.HEIGHT / 16);
			assertEquals(18, game.currentMissionType);
			// Wingman Support, in the first column (open at any rank), one star harder
			phone.tap(Phone.WIDTH / 3, Phone.HEIGHT / 2 + Phone.HEIGHT / 16);
			assertEquals(14, game.currentMissionType);
			int difficulty = game.difficulty;
			// The control that raises the difficulty by one, at (768, 729).
			phone.tap(Phone.WIDTH * 2 / 5, Phone.HEIGHT * 27 / 40);
			assertEquals(difficulty + 1, game.difficulty);
			phone.tap(bar[3]);
			assertTrue(phone.until(() -> game.screenState == 10 && !game.levelLoading && SpaceGame.inputEnabled, 20000));
			phone.settle();
			phone.tap(Phone.WIDTH / 2, Phone.HEIGHT / 2);
			assertEquals(difficulty + 1, game.difficulty);

			int credits = game.profile.getCredits(), played = game.profile.missionsPlayed;
			// No more waves and none of group 1's type 1 or 2 entities left: the flight is won.
			game.pendingWaves = 0;
			for (Entity e : game.getEntities())
				if (e != null && e.group == 1 && (e.type == 1 || e.type == 2))
					e.destroy();
			assertTrue(phone.until(() -> game.missionResult != 0, 5000));
			assertEquals(1, game.missionResult);
			assertTrue(phone.until(() -> game.screenState == 5, 10000));
			// A simulator win pays nothing and counts no mission, in the game and on the server.
			assertEquals(credits, game.profile.getCredits());
			assertEquals(played, game.profile.missionsPlayed);
			assertEquals(0, game.rewardAmount);
			phone.until(() -> !game.requestPending, 5000);
			assertTrue(HangarTest.ask(game, "hello.php").contains("/missionsPlayed/0/"));
			// closing the result leads back to the simulator's choice
			phone.settle();
			phone.tap(bar[3]);
			assertEquals(18, game.currentMissionType);
			// The result leads back to the simulator's choice.
			assertEquals(11, phone.renderer.pendingState);
		} finally {
			phone.stop();
		}
	}
}
