/*
 * Feeds SpaceGame.applyServerValue a hand-made reply, then reads grids with SolarSystem.loadMap.
 * The reply is split on '/' and applied as key/value pairs in order, so bad values placed after
 * good ones must not overwrite them. The laser entry comes from the shared Catalog, so its price,
 * tier and total are saved first and put back in finally.
 */
package com.velriza.armada.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Catalog;
import com.velriza.armada.entity.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's key/value replies as SpaceGame.applyServerValue reads them, and the sector map they carry. */
@RunWith(RobolectricTestRunner.class)
public class ServerReplyTest {

	@Test
	public void replyFillsProfileOffersWingmenShipsTopPilotsAndItems() throws Exception {
		Phone phone = Phone.boot(null);
		SpaceGame game = phone.game;
		Catalog catalog = Catalog.getInstance();
		Unit laser = catalog.findById(203);
		int[] kept = { laser.price, laser.tier, laser.total };
		// Starting a request sets requestPending, so the closing "ok" key can be seen to clear it.
		game.hud.requestMission();
		assertTrue(game.requestPending);
		// Keys carry 1-based indices (mx1, w1gun2, ship1g3). The tail after the item keys holds
		// bad pairs that must be ignored: "credits/lots" is not a number, and top10 and price999
		// point past any list.
		String[] reply = ("name/Nova/credits/2500/total/700/repairs/2/medals/3/missionsPlayed/9/kills/40/shotsHit/77"
				+ "/mx1/4/my1/6/mt1/14/mc1/350/md1/2/time/60000"
				+ "/w1pilotName/Ace/w1shipType/2/w1gun2/3/w1mod1/1/w1experience/900"
				+ "/mainship/1/ship1name/Raven/ship1s/2/ship1b/1/ship1g3/4/ship1m1/2"
				+ "/top0/Ace/topscore0/900/top1/Nova/topscore1/700/day/Ace/dayscore/120"
				+ "/price203/9000/tier203/4/stock203/5"
				+ "/credits/lots/top/Bad/top10/Bad/price999/1/ok/1").split("/");
		try {
			// Stepping by 2 up to length - 1 pairs each key with the next entry; a trailing key
			// without a value would be left out.
			for (int i = 0; i < reply.length - 1; i += 2)
				game.applyServerValue(reply[i], reply[i + 1]);
			assertFalse("ok ends the request", game.requestPending);

			PlayerStats p = game.profile;
			assertEquals("Nova", p.callsign);
			assertEquals("a bad number is skipped", 2500, p.getCredits());
			assertEquals(700, p.getExperience());
			assertEquals(2, p.getRepairs());
			assertEquals(3, p.medals);
			assertEquals(9, p.missionsPlayed);
			assertEquals(40, p.kills);
			assertEquals(77, p.shotsHit);

			// Offer 1 lands in slot 1, so slot 0 keeps -1.
			assertEquals(-1, game.missionXs[0]);
			assertEquals(4, game.missionXs[1]);
			assertEquals(6, game.missionYs[1]);
			assertEquals(14, game.missionTypes[1]);
			assertEquals(350, game.missionCredits[1]);
			assertEquals(2, game.missionDifficulties[1]);
			assertEquals(60000, game.missionTimeLeft);
			assertFalse(game.awaitingOffers);
			assertEquals("the new offer shows its place first", 3000, game.acquiringCountdown);

			// w1 fills wingmanRecords[1] as is, while its gun2 and mod1 fill gunLevels[1] and
			// moduleLevels[0].
			assertNull(game.wingmanRecords[0]);
			Projectile w = game.wingmanRecords[1];
			assertEquals("Ace", w.pilotName);
			assertEquals(2, w.shipType);
			assertEquals(3, w.gunLevels[1]);
			assertEquals(1, w.moduleLevels[0]);
			assertEquals(900, w.experience);

			assertEquals(1, game.mainShipIndex);
			CombatShip ship = game.getActiveShip();
			assertEquals("Raven", ship.getDisplayName());
			// Ship part values are shifted down by one as well: s 2 gives shield 1, b 1 booster 0,
			// g3 = 4 puts weapon 3 in slot 2, and m1 = 2 puts module 1 in slot 0.
			assertSame(catalog.getShield(1), ship.getShield());
			assertSame(catalog.getBooster(0), ship.getBooster());
			assertNull(ship.getWeapon(0));
			assertSame(catalog.getWeapon(3), ship.getWeapon(2));
			assertSame(catalog.getModule(1), ship.getSubsystem(0));

			// top indices are 0-based; no top2 is sent, so slot 2 stays null.
			assertEquals("Ace", game.topPilots[0]);
			assertEquals(900, game.topScores[0]);
			assertEquals("Nova", game.topPilots[1]);
			assertEquals(700, game.topScores[1]);
			assertNull(game.topPilots[2]);
			assertEquals("Ace", game.pilotOfDay);
			assertEquals(120, game.pilotOfDayScore);

			// price, tier and stock with the item id 203 overwrite the catalog entry; stock goes
			// to total.
			assertEquals(9000, laser.price);
			assertEquals(4, laser.tier);
			assertEquals(5, laser.total);
		} finally {
			laser.price = kept[0];
			laser.tier = kept[1];
			laser.total = kept[2];
			phone.stop();
		}
	}

	@Test
	public void sectorMapIsReadAsThreeDigitCellsRowByRow() throws Exception {
		// 100 three-digit cells, each holding y*10+x, except that cell (3, 0) is "0x5".
		StringBuilder cells = new StringBuilder();
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 10; x++)
				cells.append(x == 3 && y == 0 ? "0x5" : String.format("%03d", y * 10 + x));
		SolarSystem map = new SolarSystem();
		map.loadMap(cells.toString());
		assertEquals(10, map.size);
		// The map is indexed [x][y], so x = 2 on row 1 gives 1*10 + 2 = 12.
		assertEquals(12, map.map[2][1]);
		assertEquals(99, map.map[9][9]);
		// "0x5" fails to parse, so that cell keeps 0, and reading goes on with cell 4.
		assertEquals("a bad cell stays empty", 0, map.map[3][0]);
		assertEquals("the rest is read", 4, map.map[4][0]);

		// 302 digits: the 2 left over do not make a row, so the size stays 10.
		map.loadMap(cells + "07");
		assertEquals("a tail shorter than a row is left out", 10, map.size);

		// 12 digits are 4 cells, a 2 by 2 grid: 050, 100 on row 0 and 025, 075 on row 1.
		map.loadMap("050100025075");
		assertEquals(2, map.size);
		assertEquals(100, map.map[1][0]);
		assertEquals(25, map.map[0][1]);
	}
}
