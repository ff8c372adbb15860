/*
 * Drives the game on a Robolectric phone through the sector map, mission launch, mission end and
 * repair waits, and checks both the game's fields and what the server stores. Most tests write the
 * user id file, boot, seed the server through its scripts with ask, and tap through the title with
 * toMap; offers then forces the offer timer and waits out the acquiring phase before any sector is
 * tapped. The fields phone, game and ui are shared by every helper and are reassigned when a test
 * reboots. winMission fills the end fields from its polling lambda at the first frame the mission
 * has a result.
 */
package com.velriza.armada.main;

import com.engine.render.Vec3;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity2.Entity;
import com.velriza.armada.entity2.Shot;
import com.velriza.armada.server.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.*;

/** Jobs 2, 4 and 10 (sector map, mission result, repairs) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MissionTest {

	/**
	 * Written into space_uid.dat before each boot and passed as uid to every server script, so the
	 * server text the tests read back belongs to this pilot.
	 */
	private static final String UID = "returning-pilot";
	private Phone phone;
	private SpaceGame game;
	private GameRenderer ui;
	/** What winMission saw when the mission ended: kills, hits, the player's hull, the time */
	private int endKills, endHits;
	private double endHull;
	private long endTime;

	/**
	 * Runs after each test and stops whichever phone the field holds last, including the one
	 * booted again in the repair test; the null check covers a test that fails before booting.
	 */
	@After
	public void stop() {
		if (phone != null)
			phone.stop();
	}

	@Test
	public void sectorMapOffersAMissionThatLaunchesWithTheChosenWingman() throws Exception {
		bootToMap(null, 1000);
		offers(true);
		assertTrue("two offers, and the next offer's timer runs", game.missionTypes[1] != 0 && game.missionTimeLeft > 0);
		for (int i = 0; i < 2; i++) {
			Vec3 p = sector(i);
			assertTrue("both offered sectors show", p.x > 0 && p.x < Phone.WIDTH && p.y > 0 && p.y < Phone.HEIGHT);
		}
		// Slot 1 is preferred because a tap that lands on slot 1 shows that missionIndex follows
		// the tapped sector rather than staying at 0.
		int slot = secondUnlessCovered();
		tapSector(slot);
		assertEquals(slot, game.missionIndex);
		assertTrue("the briefing shows", ui.pendingState > 10 && ui.pendingState <= 20);
		phone.tap(Phone.WIDTH - 100, Phone.HEIGHT / 2 + 100);
		assertEquals("the second wingman card is chosen", 1, game.selectedWingman);
		phone.tap(phone.<HudButton[]>ui("barButtons")[3]);
		assertTrue(phone.until(() -> game.screenState == 10, 3000));
		assertEquals(game.missionTypes[slot], game.currentMissionType);
		assertEquals(game.missionDifficulties[slot], game.difficulty);
		// Loading a level can take many frames, hence the 20 s allowance.
		assertTrue(phone.until(() -> game.player != null && !game.levelLoading, 20000));
		assertNotNull("the chosen wingman flies along", ship(game.wingmanRecords[1].pilotName));
	}

	@Test
	public void wonMissionPaysPromotesAndReportsToTheServer() throws Exception {
		// Starting at 100 experience leaves rank 0 (OnlineTest shows 171 is still rank 0), so the
		// reward can lift the rank and the promotion message can be checked.
		bootToMap(null, 100);
		offers(false);
		// Read before launch because a win changes both the credits and the sector's power.
		int credits = game.profile.getCredits(), offered = game.missionCredits[0], power = game.solarSystem.map[game.missionXs[0]][game.missionYs[0]];
		launch(0);
		// Half the hull is removed, so the repair wait checked below comes to at least 59 min ×
		// 0.5 = 1,770,000 ms.
		game.player.hull = game.player.getSpec().maxHull / 2;
		winMission();
		assertTrue("the result shows on the map", phone.until(() -> game.screenState == 5 && ui.pendingState == 10 && !game.requestPending, 15000));
		// A flawless win adds half the offer: an offer of 300 pays 300 + 150 = 450.
		int reward = offered + (game.flawless ? offered / 2 : 0);
		assertEquals(reward, game.rewardAmount);
		assertEquals(credits + reward, game.profile.getCredits());
		assertTrue(endKills > 0);
		assertEquals("a ship with half its hull or less waits half the hour or more", (long) (59 * 60 * 1000 * (1 - endHull / game.getActiveShip().getSpec().maxHull)),
				game.profile.repairTime - endTime, 1000);
		assertTrue(endHull <= game.getActiveShip().getSpec().maxHull / 2);
		assertTrue("the promotion shows", phone.until(() -> ui.messageText != null && ui.messageText.contains("promoted"), 10000));
		// The power is read at sectorX/sectorY, the sector the game now stands in, and must have
		// risen by 3 plus the mission's difficulty.
		assertEquals("sector power rose", power + 3 + game.difficulty, game.solarSystem.map[game.sectorX][game.sectorY]);
		// total is 100 + reward because the pilot was seeded with 100 experience.
		String server = ask("hello.php?uid=" + UID);
		assertTrue(server, server.contains("/credits/" + (credits + reward) + "/total/" + (100 + reward) + "/") && server.contains("/missionsWon/1/")
				&& server.contains("/kills/" + endKills + "/") && server.contains("/shotsHit/" + endHits + "/"));
		phone.tap(phone.<HudButton>ui("dismissButton"));
		phone.tap(phone.<HudButton[]>ui("barButtons")[3]);
		assertEquals("back on the map", 0, ui.pendingState);
		assertEquals(100 + reward, game.profile.getExperience());
		assertTrue("a higher rank", game.profile.getRank() > 0);
		// Replays the result screen with a small reward of 10 to show that its experience counter
		// restarts rather than continuing from the earlier result's value.
		game.missionResult = 1;
		game.rewardAmount = 10;
		ui.setState(1);
		assertTrue(phone.until(() -> ui.pendingState >= 4, 5000));
		assertTrue("the next result counts its experience from zero", ui.displayedExperience <= 4);
	}

	@Test
	public void destroyedShipWaitsForRepairsAfterARestartUnlessAKitIsUsed() throws Exception {
		// The same GameServer object is handed to both boots below, so the phone after the restart
		// talks to the same server as the one before it.
		GameServer server = new GameServer();
		bootToMap(server, 100);
		offers(false);
		launch(0);
		// Taken before the kill; the 5 s tolerance below allows for the frames between this
		// reading and the moment the deadline is saved.
		long end = System.currentTimeMillis();
		game.player.launchCooldown = 0;
		game.player.kill();
		assertTrue(phone.until(() -> game.missionResult == -2 && !game.requestPending, 5000));
		// The repair deadline is stored as millisecond time text, which trim makes parseable.
		long saved = Long.parseLong(new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "space_user.dat").toPath())).trim());
		assertEquals("a destroyed ship is rebuilt in 59 minutes", 59 * 60 * 1000, saved - end, 5000);
		phone.stop();
		// The fields are reassigned so the helpers and the @After method work on the new phone.
		phone = Phone.boot(server);
		game = phone.game;
		ui = phone.renderer;
		toMap();
		assertEquals("the wait outlives the restart", saved, game.profile.repairTime);
		offers(false);
		tapSector(0);
		// Three kits, the default bootToMap seeds.
		assertTrue(ui.messageText, ui.messageText.contains("Your ship is being repaired") && ui.messageText.contains("Repair kits: 3"));
		assertEquals(0, ui.pendingState);
		phone.tap(phone.<HudButton>ui("okButton"));
		// OK spends one kit: 3 becomes 2, on the phone and on the server.
		assertTrue("a kit is used", phone.until(() -> !game.requestPending && game.profile.getRepairs() == 2, 3000));
		assertTrue(ask("hello.php?uid=" + UID).contains("/repairs/2/"));
		phone.tap(phone.<HudButton[]>ui("barButtons")[3]);
		assertTrue("the mission launches at once", phone.until(() -> game.screenState == 10 && game.player != null && !game.levelLoading, 20000));
	}

	@Test
	public void missionEndPaysWinsHalfAgainWhenPerfectAndPromotesOnline() throws Exception {
		phone = Phone.boot(null);
		game = phone.game;
		PlayerStats p = game.profile;
		// Type 14 pays here, unlike 19, which this test shows is the unpaid tutorial; missionIndex
		// 1 makes endMission pay missionCredits[1].
		game.currentMissionType = 14;
		game.missionCredits[1] = 300;
		game.missionIndex = 1;
		p.setCredits(1000);
		// A total of 100 is rank 0; adding the 450 paid below gives 550, which is rank 1.
		p.setTotal(100);
		assertEquals("a perfect win pays half again and promotes", 450, end(1, true));
		assertTrue(game.promotionDue);
		// Experience still reads 100 while rewardAmount holds the 450 being shown and reads 550
		// once it is cleared, so the shown experience lags the pending reward.
		assertEquals(100, p.getExperience());
		game.rewardAmount = 0;
		assertEquals(550, p.getExperience());
		assertEquals(1, p.getRank());
		game.missionCredits[1] = 50;
		assertEquals("a win with an ally lost pays the offer", 50, end(1, false));
		assertFalse("no new rank, no promotion", game.promotionDue);
		for (int result = -3; result < 0; result++)
			assertEquals("aborted, destroyed and lost pay nothing", 0, end(result, true));
		// Five ends counted: the two wins and the three losses; the simulator end below must leave
		// this at 5.
		assertEquals(5, p.missionsPlayed);
		assertEquals(2, p.missionsWon);
		// Called without clearing missionResult, so it is ignored and the last loop result, -1,
		// stays.
		game.endMission(-2, 4);
		assertEquals("the first end stands", -1, game.missionResult);
		game.inSimulator = true;
		assertEquals("the simulator pays nothing", 0, end(1, true));
		assertEquals("nor counts", 5, p.missionsPlayed);
		game.inSimulator = false;
		game.currentMissionType = 19;
		assertEquals("nor does the tutorial pay", 0, end(1, true));
		game.currentMissionType = 14;
		// Offline, the rank comes from the saved stars; with stars at 1, the current rank, even a
		// 5000-credit reward brings no promotion.
		game.offline = true;
		p.stars = 1;
		game.missionCredits[1] = 5000;
		end(1, true);
		assertFalse("offline the rank is the one the server gave last", game.promotionDue);
	}

	@Test
	public void repairWaitOverAnHourIsDroppedAndWithoutKitsTheStoreOpens() throws Exception {
		// Written before boot, as if a deadline two hours away had been saved earlier.
		try (FileWriter out = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "space_user.dat"))) {
			out.write(String.valueOf(System.currentTimeMillis() + 2 * 3600 * 1000));
		}
		bootToMap(null, 100, 0);
		assertEquals("a wait of over an hour is not believed", 0, game.profile.repairTime);
		offers(false);
		// A ten-minute wait, under the hour, so it is kept.
		game.profile.repairTime = System.currentTimeMillis() + 600000;
		tapSector(0);
		// With no kits left, the message points to the store instead.
		assertTrue(ui.messageText, ui.messageText.contains("Repair kits: 0") && ui.messageText.contains("store"));
		phone.tap(phone.<HudButton>ui("okButton"));
		assertTrue("no kit: the store opens", ui.inStore);
		assertEquals(0, ui.pendingState);
		assertTrue(ask("hello.php?uid=" + UID).contains("/repairs/0/"));
		phone.tap(phone.<HudButton[]>ui("barButtons")[0]);
		// the wait is on the clock: long enough for the tap however slow the machine
		game.profile.repairTime = System.currentTimeMillis() + 3000;
		tapSector(0);
		assertNotNull(ui.messageText);
		assertTrue("the briefing opens when the repair is done", phone.until(() -> ui.pendingState > 10, 5000));
		assertNull(ui.messageText);
	}

	/** Ends the mission with the result, an ally lost or not, and gives the credits it paid; the result screen is closed */
	private int end(int result, boolean perfect) {
		int credits = game.profile.getCredits();
		// Cleared because endMission ignores any end after the first, as the test above shows.
		game.missionResult = 0;
		game.flawless = perfect;
		game.endMission(result, 3);
		assertEquals(result, game.missionResult);
		return game.profile.getCredits() - credits;
	}

	/** A returning pilot (the files dir holds the user id, so no tutorial) with the given experience, on the sector map; two other pilots have ships */
	private void bootToMap(GameServer server, int experience) throws Exception {
		bootToMap(server, experience, 3);
	}

	private void bootToMap(GameServer server, int experience, int kits) throws Exception {
		// The stored user id makes the game boot as a returning pilot, with no tutorial.
		try (FileWriter out = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "space_uid.dat"))) {
			out.write(UID + "\n");
		}
		phone = Phone.boot(server);
		game = phone.game;
		ui = phone.renderer;
		// Seeds 5000 credits, the requested experience and the kit count for this pilot.
		ask("updateuser.php?uid=" + UID + "&c=5000&e=" + experience + "&r=" + kits);
		for (String pilot : new String[] { "Ace", "Vega", "Rigel" })
			ask("changeusername.php?uid=" + (pilot.equals("Ace") ? UID : pilot) + "&name=" + pilot);
		for (String pilot : new String[] { "Vega", "Rigel" })
			ask("updateship.php?uid=" + pilot + "&ind=0&ismain=1&name=" + pilot + "ship&h=1&s=1&b=1&g1=1&g2=1&g3=0&g4=0&g5=0&g6=0&m1=0&m2=0&m3=0&m4=0&m5=0");
		toMap();
	}

	/** The title, once its assets are loaded, opens the sector map (which takes touches once it has faded in) and the server greets the pilot */
	private void toMap() throws InterruptedException {
		// 105 frames let the title's assets load before the tap that leaves the title.
		phone.frames(105);
		phone.tap(Phone.WIDTH / 2, Phone.HEIGHT / 2);
		assertTrue("the sector map opens, online", phone.until(() -> game.screenState == 5 && !game.requestPending && !game.offline, 5000));
		// Sixty more frames let the map fade in, since it takes no touches before that.
		phone.frames(60);
	}

	/**
	 * The offer timer runs out (the server's, or at once) and the server's offers come; while their sectors are
	 * acquired (no mission can be picked yet) a tap on the top strip zooms the map to them
	 */
	private void offers(boolean serverTimer) throws InterruptedException {
		if (!serverTimer)
			game.missionTimeLeft = 1;
		// missionXs[0] at 0 or above marks the offers as arrived; a positive missionTimeLeft shows
		// the next timer has started.
		assertTrue("offers come", phone.until(() -> game.missionXs[0] >= 0 && game.missionTimeLeft > 0, 10000));
		// More than a second of acquiring left, so the tap below lands while the sectors are still
		// being acquired.
		assertTrue(game.acquiringCountdown > 1000);
		// Copied before the tap, so the zoom can be measured as camera movement of over 100.
		Vec3 camera = new Vec3(game.battleCamera.getPosition());
		phone.tap(Phone.WIDTH / 2, 20);
		assertTrue("the offers show", phone.until(() -> game.acquiringCountdown == 0, 5000));
		assertTrue("the camera zooms", camera.distance(game.battleCamera.getPosition()) > 100);
	}

	/** Picks the offer, launches it from the briefing and starts the flight */
	private void launch(int slot) throws Exception {
		tapSector(slot);
		phone.tap(phone.<HudButton[]>ui("barButtons")[3]);
		assertTrue("the mission loads", phone.until(() -> game.screenState == 10 && game.player != null && !game.levelLoading, 20000));
		phone.frames(12);
		phone.tap(Phone.WIDTH / 2, Phone.HEIGHT / 2);
		assertFalse("a touch starts the flight", game.awaitingTouch);
	}

	/** The next wave comes at once and is the last; the player's guns hit each hostile ship till none is left; the navpoints pass */
	private void winMission() throws InterruptedException {
		// A nextSpawnTime of 0 brings the next wave at once; the two frames let it spawn before
		// pendingWaves is set to 0, which makes it the last wave.
		game.nextSpawnTime = 0;
		phone.frames(2);
		game.pendingWaves = 0;
		assertTrue("the mission is won", phone.until(() -> {
			// The values are captured on the first poll that sees a result, before later frames
			// change them.
			if (game.missionResult != 0) {
				endKills = game.playerKills;
				endHits = game.shotsHit;
				endHull = game.player.hull;
				endTime = System.currentTimeMillis();
				return true;
			}
			// Each active ship in group 1 takes three hits per poll, one per box index, from shots
			// owned by the player and carrying its first weapon, so the kills and hits count for
			// the player.
			for (Entity e : game.getEntities())
				if (e instanceof CombatShip && e.group == 1 && e.isActive())
					for (int box = 0; box < 3; box++) {
						Shot shot = (Shot) game.findFreeEntity(5);
						shot.setOwner(game.player);
						shot.setWeapon(game.player.getWeapon(0));
						game.applyProjectileHit(e, shot, box);
					}
			// In mission type 1 the navpoints must also pass, so navigation is stepped on each
			// poll.
			if (game.currentMissionType == 1)
				game.updateNavigation();
			return false;
		}, 20000));
		assertEquals(1, game.missionResult);
	}

	/** The second offer, unless it shows behind the button bar or the first one's label (which is hit first) covers it */
	private int secondUnlessCovered() {
		Vec3 cell = sector(1), top = new Vec3(), corner = new Vec3();
		// top and corner bound the first offer's label: from the right edge of its cell, a quarter
		// of the screen wide, and a height of HEIGHT/3.7 starting HEIGHT/8 above its cell's
		// middle.
		ui.projectToScreen(new Vec3(game.missionXs[0] * 400, (game.missionYs[0] + 0.5f) * 400, 0), top);
		ui.projectToScreen(new Vec3((game.missionXs[0] + 1) * 400, (game.missionYs[0] + 1.5f) * 400, 0), corner);
		// Slot 0 is chosen when the second cell lies in the lowest tenth of the screen (the button
		// bar) or inside that label area.
		return cell.y > Phone.HEIGHT * 9 / 10 || cell.x > corner.x && cell.x < corner.x + Phone.WIDTH / 4 && cell.y > top.y - Phone.HEIGHT / 8
				&& cell.y < top.y - Phone.HEIGHT / 8 + Phone.HEIGHT / 3.7 ? 0 : 1;
	}

	/** Where the centre of the offered mission's sector cell shows */
	private Vec3 sector(int slot) {
		Vec3 p = new Vec3();
		// Each sector cell is 400 world units wide; adding 0.5 gives its centre.
		ui.projectToScreen(new Vec3((game.missionXs[slot] + 0.5f) * 400, (game.missionYs[slot] + 0.5f) * 400, 0), p);
		return p;
	}

	private void tapSector(int slot) throws InterruptedException {
		Vec3 p = sector(slot);
		phone.tap((int) p.x, (int) p.y);
	}

	/**
	 * Returns the first CombatShip whose display name matches, or null when none does.
	 */
	private CombatShip ship(String name) {
		for (Entity e : game.getEntities())
			if (e instanceof CombatShip && name.equals(((CombatShip) e).getDisplayName()))
				return (CombatShip) e;
		return null;
	}

	/**
	 * The script text carries its own query, including the uid.
	 */
	private static String ask(String script) throws IOException {
		try (InputStream in = new URL(System.getProperty("armada.server") + script).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
