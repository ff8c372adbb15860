package com.velriza.armada.main;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.engine.render.Polygon;
import com.engine.render.Projection;
import com.engine.render.Vec3;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Catalog;
import com.velriza.armada.entity.Weapon;
import com.velriza.armada.entity.craft.type.WaspShip;
import com.velriza.armada.entity2.Drifter;
import com.velriza.armada.entity2.Entity;
import com.velriza.armada.entity2.Shot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3, flying: every mission kind WaveThread sets up starts, acts and ends won, lost, destroyed or aborted */
@RunWith(RobolectricTestRunner.class)
public class FlightTest {

	/**
	 * These are compared with missionResult, which stays 0 while a mission runs.
	 */
	private static final int WON = 1, LOST = -1, DESTROYED = -2, ABORTED = -3;

	@Test
	public void everyMissionKindFliesAndEnds() throws Exception {
		Phone phone = Phone.boot(null);
		SpaceGame game = phone.game;
		// a first boot flies the tutorial once the title is touched: steer right, fire, win
		assertTrue(phone.until(() -> game.currentMissionType == 19 && !game.levelLoading, 30000));
		phone.tap(960, 540);
		start(phone, 19);
		CombatShip player = game.player;
		Vec3 ahead = new Vec3(player.heading);
		ahead.scale(1000);
		ahead.add(player.location);
		phone.down(300, 700);
		phone.move(450, 700);
		phone.frames(20);
		phone.up(450, 700);
		// A point that was 1000 units straight ahead moves left on screen once the view turns
		// right, so it must land more than 50 px left of the centre.
		assertTrue("the view turned right", Projection.project(game.battleCamera, phone.renderer.canvas, ahead, new Vec3()).x < Phone.WIDTH / 2 - 50);
		int fireX = (Integer) field(phone.renderer, "fireButtonX") + (Integer) field(phone.renderer, "cellSize") / 4;
		// This is a quarter cell above fireButtonY, clear of the booster strip that lies below it.
		int fireY = (Integer) field(phone.renderer, "fireButtonY") - (Integer) field(phone.renderer, "cellSize") / 4;
		phone.down(fireX, fireY);
		phone.frames(10);
		boolean shotAhead = false;
		for (Entity e : game.getEntities())
			if (e instanceof Shot && e.isActive() && ((Shot) e).owner == player) {
				Vec3 from = e.model.getWorldCenter();
				from.sub(player.location);
				shotAhead |= e.heading.angle(player.heading) < 0.2 && from.angle(player.heading) < 0.2;
			}
		phone.up(fireX, fireY);
		// shotsFired counts the player's shots
		assertTrue("guns fire ahead", game.shotsFired > 0 && shotAhead);
		end(phone, 19, WON);
		// the flight screen closes on the result
		assertTrue(phone.until(() -> game.screenState == 5, 5000));
		assertTrue(phone.renderer.pendingState > 0 && phone.renderer.pendingState < 11);
		// each mission's off-screen arrow takes the last one's place in the scene
		Polygon arrow = (Polygon) field(phone.ui("arrowSprite"), "plane");

		for (int kind = 1; kind <= 22; kind++) {
			// Kind 19, the tutorial, was flown above.
			if (kind == 18 || kind == 19)
				continue;
			// as the simulator's briefing leaves them
			game.currentMissionType = kind;
			// The difficulty is at least 3, or the kind's own minimum if that is higher.
			game.difficulty = Math.max(3, game.minDifficulty[kind]);
			game.inSimulator = true;
			game.changeScreen(10);
			start(phone, kind);
			// Each expected result matches what end() brings about for that kind.
			end(phone, kind, kind == 1 || kind == 3 || kind == 5 || kind == 7 || kind == 21 ? LOST
					: kind == 11 ? DESTROYED : kind == 22 ? ABORTED : WON);
			// This allows up to 40 updates of 150 ms, six seconds of game time, for the flight
			// screen to close.
			for (int i = 0; i < 40 && game.screenState == 10; i++)
				game.updateFrame(150);
			assertEquals(5, game.screenState);
		}
		List<Polygon> scene = Collections.list(game.world.getObjects());
		// The old arrow is gone and the current one is present, so each mission replaced the arrow
		// rather than adding another.
		assertFalse(scene.contains(arrow));
		assertTrue(scene.contains(field(phone.ui("arrowSprite"), "plane")));
		phone.stop();
	}

	@Test
	public void wavesComeOnTheirTimerAndShipsTurnAndShootAtTheirTargets() throws Exception {
		Phone phone = Phone.boot(null);
		SpaceGame game = phone.game;
		assertTrue(phone.until(() -> game.currentMissionType == 19 && !game.levelLoading, 30000));
		game.currentMissionType = 1;
		game.difficulty = 3;
		game.inSimulator = true;
		game.changeScreen(10);
		start(phone, 1);
		CombatShip player = game.player;
		player.speed = 0;
		// the next wave comes when its timer runs out: parked hostiles, heading for the player
		int waves = game.pendingWaves;
		List<Entity> parked = new ArrayList<>();
		for (Entity e : game.getEntities())
			if (e != null && e.group == 1 && e.type == 1 && e.state == 0)
				parked.add(e);
		// With the timer at 1, it runs out on the next frame.
		game.nextSpawnTime = 1;
		phone.frames(1);
		assertEquals(waves - 1, game.pendingWaves);
		// The timer is reset to about the minimum interval, allowing 50 of slack.
		assertTrue(game.nextSpawnTime >= game.spawnMinInterval - 50);
		int spawned = 0;
		for (Entity e : parked)
			if (e.isActive())
				spawned++;
		// A wave holds baseWaveSize ships, or fewer if fewer are parked.
		assertEquals(Math.min(game.baseWaveSize, parked.size()), spawned);
		phone.frames(1);
		Map<CombatShip, Float> distances = new HashMap<>();
		for (Entity e : game.getEntities())
			if (e != null && e.group == 1 && e.isActive() && e.type == 1) {
				assertTrue(e.heading.angle(towards(e, player)) < 0.05);
				// turned aside from whatever it chases
				e.spinYaw((float) Math.PI / 4);
				((CombatShip) e).aggression = 0;
				distances.put((CombatShip) e, e.location.distance(player.location));
			}
		// the slowest to turn take about 85 frames (1.4 s) to come back from the eighth of a turn
		Map<CombatShip, Float> nearest = new HashMap<>();
		for (int i = 0; i < 150; i++) {
			phone.frames(1);
			for (CombatShip ship : distances.keySet()) {
				// it aims ahead of its target by the target's speed and distance
				Vec3 aim = new Vec3(ship.target.heading);
				// The aim leads the target by its speed times its distance over 1500. A target
				// moving at 300 from 1500 away gives a point 300 units ahead of it.
				aim.scale((float) (ship.target.speed * ship.target.location.distance(ship.location) / 1500));
				aim.add(towards(ship, ship.target));
				// The starting value of 9 exceeds any angle, which is at most pi.
				nearest.put(ship, Math.min(ship.heading.angle(aim), nearest.getOrDefault(ship, 9f)));
			}
		}
		for (Map.Entry<CombatShip, Float> e : distances.entrySet()) {
			assertTrue("turns to its target", nearest.get(e.getKey()) < 0.15);
			// Only ships chasing the player are required to have closed the distance to it.
			assertTrue("closes in", e.getKey().target != player || e.getKey().location.distance(player.location) < e.getValue());
		}
		// the destroyer's turrets fire at a hostile in their arc, from the mount, and hit it; they aim at the nearest
		// hostile ship or missile, so the player's module holds the hostiles (none fires) and the others are parked
		CombatShip foe = distances.keySet().stream().filter(Entity::isActive).findFirst().get(), destroyer = game.baseStation;
		player.startAbility(10);
		for (Entity e : game.getEntities())
			if (e != null && e != foe && e.group == 1 && (e.type == 1 || e.type == 6))
				e.destroy();
		foe.setPosition(destroyer.location.x + 1200, destroyer.location.y, destroyer.location.z);
		foe.speed = 0;
		foe.shield = 0;
		double hull = foe.hull;
		boolean aimed = false;
		// a mount fires once a second, and it may have just fired at another hostile
		for (int i = 0; i < 90 && !aimed; i++) {
			phone.frames(1);
			for (Entity e : game.getEntities())
				if (e instanceof Shot && e.isActive() && ((Shot) e).owner == destroyer)
					aimed |= e.heading.angle(towards(e.model.getWorldCenter(), foe)) < 0.1;
		}
		assertTrue(aimed);
		assertTrue(phone.until(() -> foe.hull < hull, 3000));
		phone.stop();
	}

	@Test
	public void hitsTakeTheShieldThenTheHullAndThePlayersWeaponsWork() throws Exception {
		Phone phone = Phone.boot(null);
		SpaceGame game = phone.game;
		assertTrue(phone.until(() -> game.currentMissionType == 19 && !game.levelLoading, 30000));
		// the hangar fits a missile launcher and a booster module
		Catalog catalog = Catalog.getInstance();
		game.getActiveShip().setWeapon(2, catalog.getWeapon(5));
		game.getActiveShip().setSubsystem(0, catalog.getModule(3));
		phone.tap(960, 540);
		start(phone, 19);
		CombatShip player = game.player, foe = null;
		for (Entity e : game.getEntities())
			if (e instanceof CombatShip && e.group == 1 && e.isActive())
				foe = (CombatShip) e;
		player.speed = 0;
		// a hostile shot takes the shield first, then the hull
		assertEquals(100, player.shield, 0.5);
		hit(phone, player, foe, catalog.getWeapon(3), player.location);
		// One weapon 3 hit does 70: the shield falls from 100 to 30, and the second hit spends
		// those 30 on the shield and the other 40 on the hull (120 to 80).
		assertEquals(30, player.shield, 0.5);
		assertEquals(120, player.hull, 0);
		hit(phone, player, foe, catalog.getWeapon(3), player.location);
		assertEquals(80, player.hull, 0.5);
		// the energy stealer drains a fifth of the power and does no damage
		double power = player.power, fuel = player.shield, hull = player.hull;
		hit(phone, player, foe, catalog.getWeapon(14), player.location);
		// The drain is a fifth of the maximum power, not of the current power, with a tolerance of
		// 1.
		assertEquals(power - player.getMaxPower() / 5, player.power, 1);
		assertEquals(fuel, player.shield, 0.5);
		assertEquals(hull, player.hull, 0);
		assertTrue(player.drainFlashTime > 0);
		// no hit on a point just past the box, nor on the shot's owner
		Shot miss = hit(phone, player, foe, catalog.getWeapon(3), new Vec3(player.boundingBoxes[0][1] + 1, player.location.y, player.location.z));
		// The player owns this shot, so it must pass through the player without a hit.
		Shot own = hit(phone, player, player, catalog.getWeapon(3), player.location);
		assertTrue(miss.isActive() && own.isActive());
		assertEquals(hull, player.hull, 0);
		// a shot also tests the points 40 units behind and ahead of it: one 30 units short of the box, flying at it, hits
		Shot near = hit(phone, player, foe, catalog.getWeapon(14), new Vec3(player.location.x, player.location.y, player.boundingBoxes[0][4] - 30));
		assertFalse(near.isActive());
		// the player's shot that takes the last of a hostile's hull kills it, and the kill counts
		foe.shield = 0;
		foe.hull = 1;
		hit(phone, foe, player, catalog.getWeapon(0), foe.location);
		assertEquals(2, foe.state);
		assertEquals(1, game.playerKills);
		CombatShip wreck = foe;
		// State 2 follows the kill, and the wreck returns to the parked state 0 within five
		// seconds.
		assertTrue(phone.until(() -> wreck.state == 0, 5000));
		// the missile button fires a missile at the target ahead, which homes in and hits
		for (Entity e : game.getEntities())
			if (e instanceof CombatShip && e.group == 1 && e.isActive())
				foe = (CombatShip) e;
		CombatShip target = foe;
		target.speed = 0;
		// This puts the target 700 units straight ahead so the player's targeting picks it.
		target.setPosition(player.location.x + 700 * player.heading.x, player.location.y + 700 * player.heading.y, player.location.z + 700 * player.heading.z);
		assertTrue(phone.until(() -> player.target == target, 1000));
		int[] buttonX = (int[]) field(phone.renderer, "buttonScreenX"), buttonY = (int[]) field(phone.renderer, "buttonScreenY");
		phone.tap(buttonX[player.missileCounts[0]] + Phone.WIDTH / 24, buttonY[player.missileCounts[0]] + Phone.WIDTH / 24);
		assertEquals(4, player.getAmmo(0));
		assertTrue(phone.until(() -> !target.isActive(), 5000));
		assertEquals(2, game.playerKills);
		// the booster strip under the fire button (its top: lifting the finger lower down switches it off) speeds the ship up
		player.speed = player.getSpec().baseSpeed;
		int cell = (Integer) field(phone.renderer, "cellSize");
		phone.tap((Integer) field(phone.renderer, "fireButtonX") + cell / 8, (Integer) field(phone.renderer, "fireButtonY") + cell / 6 + cell / 20);
		assertTrue(player.thrusting);
		phone.frames(20);
		// Twenty frames of boost must add more than 20 to the base speed.
		assertTrue(player.speed > player.getSpec().baseSpeed + 20);
		// the booster module refills the shield and speeds up reloading for thirty seconds
		player.shield = 0;
		phone.tap(((HudButton[]) field(phone.renderer, "moduleButtons"))[0]);
		// Thirty seconds in ms, less the time already elapsed.
		assertTrue(player.boostTimer > 25000);
		assertEquals(player.getMaxShield(), player.shield, 1);
		// a gamepad's stick steers as the touch joystick does, with a dead zone
		MotionEvent.PointerCoords stick = new MotionEvent.PointerCoords();
		stick.setAxisValue(MotionEvent.AXIS_X, 0.8f);
		MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { pointer },
				new MotionEvent.PointerCoords[] { stick }, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
		phone.activity.dispatchGenericMotionEvent(event);
		phone.frames(10);
		assertTrue(player.spinX > 0);
		// 0.05 lies inside the dead zone, so the spin must settle back to 0.
		phone.renderer.setJoystick(0.05f, 0.05f);
		phone.frames(30);
		assertEquals(0, player.spinX, 0.01);
		// each Wasp carries a missile from the pool; one that finds none left flies and dies without one
		do
			game.addEntity(new WaspShip()).reset();
		while (game.findFreeEntity(6, 4) != null);
		Entity bare = game.addEntity(new WaspShip());
		bare.reset();
		bare.kill();
		assertEquals(2, bare.state);
		phone.stop();
	}

	/** Puts a shot of the weapon, fired by the owner, at the point, still, heading up, and lets a frame run */
	private static Shot hit(Phone phone, CombatShip target, CombatShip owner, Weapon weapon, Vec3 at) throws Exception {
		Shot shot = (Shot) phone.game.findFreeEntity(5);
		shot.setOwner(owner);
		shot.setWeapon(weapon);
		shot.moveTo(at);
		shot.heading.set(0, 0, 1);
		shot.speed = 0;
		phone.frames(1);
		return shot;
	}

	private static Vec3 towards(Entity from, Entity to) {
		return towards(from.location, to);
	}

	private static Vec3 towards(Vec3 from, Entity to) {
		Vec3 v = new Vec3(to.location);
		v.sub(from);
		return v;
	}

	/** Starts the loaded mission with a touch and sees the player and the other ships move for a while */
	private static void start(Phone phone, int kind) throws Exception {
		SpaceGame game = phone.game;
		assertTrue("kind " + kind + " loads", phone.until(() -> game.screenState == 10 && !game.levelLoading, 30000));
		// This taps at most 40 times while the mission waits for a touch.
		for (int i = 0; i < 40 && game.awaitingTouch; i++)
			phone.tap(960, 540);
		// the camera's look at the player is skipped
		game.lockTimer = 0;
		Map<Entity, Vec3> ships = new HashMap<>();
		for (Entity e : game.getEntities())
			if (e != null && e.isActive() && e.type == 1)
				ships.put(e, new Vec3(e.location));
		phone.frames(40);
		int moved = 0;
		for (Map.Entry<Entity, Vec3> e : ships.entrySet())
			if (e.getKey().location.distance(e.getValue()) > 1)
				moved++;
		// In kind 16 the player need not move.
		assertTrue("kind " + kind + ": the player flies", kind == 16 || game.player.location.distance(ships.get(game.player)) > 1);
		// The player is one of the counted ships, so moved > 1 needs at least one other ship
		// besides it. Kind 16 needs just one ship of any kind.
		assertTrue("kind " + kind + ": other ships move", moved > (kind == 16 ? 0 : 1));
		assertEquals(0, game.missionResult);
	}

	/** Brings about what ends the mission as expected, through the game's members, and sees it end so */
	private static void end(Phone phone, int kind, int result) throws Exception {
		SpaceGame game = phone.game;
		CombatShip player = game.player;
		if (kind == 1)
			game.baseStation.kill();
		else if (kind == 3)
			game.station.kill();
		else if (kind == 5) {
			// hostile transports dock at a mothership twice
			for (Entity e : game.getEntities())
				if (e != null && e.subtype == 18)
					for (int i = 0; i < 2; i++) {
						// Each transport is reset and set down on the mothership, with two frames
						// per docking, twice over.
						e.reset();
						e.setPosition(game.mothership.location.x, game.mothership.location.y, game.mothership.location.z);
						phone.frames(2);
					}
		} else if (kind == 7)
			game.capitalShip.setPosition(game.planet.location.x + game.planet.radius * 5.5f, game.planet.location.y, game.planet.location.z);
		else if (kind == 11) {
			// a drifting rock grinds the shield while it overlaps the ship
			game.nextSpawnTime = 1;
			phone.frames(1);
			Drifter rock = (Drifter) game.findBySubtype(50);
			rock.velocity.set(0, 0, 0);
			rock.setPosition(player.location.x, player.location.y, player.location.z);
			double fuel = player.shield, hull = player.hull;
			phone.frames(5);
			// Five frames of overlap must take more than 4 times the rock's scale off the shield,
			// while the hull stays untouched.
			assertTrue(player.shield < fuel - 4 * rock.scale);
			assertEquals(hull, player.hull, 0);
			// flying into the station
			Vec3 at = new Vec3(player.heading);
			at.scale(-1000);
			at.add(game.station.location);
			player.setPosition(at.x, at.y, at.z);
			player.speed = 1000;
		} else if (kind == 12)
			// the guided mine strikes the station
			player.setPosition(game.station.location.x, game.station.location.y, game.station.location.z);
		else if (kind == 21) {
			// above the city's ceiling the ship is pitched back down; then the time left runs out
			player.setPosition(player.location.x, player.location.y, 100);
			phone.frames(30);
			// After 30 frames above the ceiling, the heading must point down.
			assertTrue(player.heading.z < -0.1);
			game.transportsDocked = 1;
		} else if (kind == 22) {
			phone.tap(phone.renderer.flightPauseButton);
			assertTrue(game.isPaused());
			phone.tap(phone.renderer.buttons[0]);
		} else {
			// no hostile left and none to come; a convoy reaches its base
			game.pendingWaves = 0;
			for (Entity e : game.getEntities())
				if (e != null && e.group == 1 && (e.type == 1 || e.type == 2) && e.isActive())
					e.kill();
			if (kind == 4)
				game.findBySubtype(6).setPosition(game.baseStation.location.x, 0, 0);
		}
		for (int i = 0; i < 60 && game.missionResult == 0; i++) {
			// The player is held on the nav target every frame until the result comes.
			if (kind == 10)
				player.setPosition(game.navTarget.location.x, game.navTarget.location.y, game.navTarget.location.z);
			phone.frames(1);
		}
		assertEquals("kind " + kind, result, game.missionResult);
	}

	/** A field the renderer keeps to itself, such as where it drew a control */
	static Object field(Object o, String name) throws ReflectiveOperationException {
		// getDeclaredField finds only fields declared on the object's own class. A field inherited
		// from a superclass throws NoSuchFieldException.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
