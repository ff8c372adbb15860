package com.velriza.armada.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.widget.EditText;

import com.android.vending.billing.IabListener;
import com.engine.render.Camera;
import com.engine.render.Color;
import com.engine.render.Polygon;
import com.engine.render.Scene;
import com.engine.render.Texture;
import com.engine.render.TextureManager;
import com.engine.render.Vec3;
import com.velriza.armada.R;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.engine.Missile;
import com.velriza.armada.entity.Catalog;
import com.velriza.armada.entity.EngineSpec;
import com.velriza.armada.entity.Module;
import com.velriza.armada.entity.Unit;
import com.velriza.armada.entity.Vessel;
import com.velriza.armada.entity.Weapon;
import com.velriza.armada.entity.craft.type.DestroyerShip;
import com.velriza.armada.entity.craft.type.Mothership;
import com.velriza.armada.entity2.Alien;
import com.velriza.armada.entity2.Drifter;
import com.velriza.armada.entity2.Entity;
import com.velriza.armada.entity2.Fleet;
import com.velriza.armada.entity2.Planet;
import com.velriza.armada.entity2.Scrap;
import com.velriza.armada.entity2.Shot;
import com.velriza.armada.entity2.Sparks;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.Scanner;

/** The game's state and rules: screens, the sector's entities, missions, sound, the hangar and the server's values. */
public final class SpaceGame
{
	/**
	 * Set only by getInstance; needsTutorial and applyCollisionDamage read it directly, so
	 * getInstance must have run before them.
	 */
	static SpaceGame instance;
	public static boolean inputEnabled = true;

	/** A destroyed ship takes just under the hour that ServerConnection.connect still accepts */
	private static final long REBUILD_TIME = 59 * 60 * 1000;

	public SpaceActivity spaceActivity;
	public GameRenderer ui;
	public ServerConnection hud;
	public PlayerStats profile = new PlayerStats();
	public SolarSystem solarSystem = new SolarSystem();
	public Scene world;
	public Camera battleCamera;

	public int screenState;
	public volatile boolean levelLoading, awaitingTouch, requestPending;
	/** True when the game plays offline */
	public boolean offline;
	/** Simulator mode: no credits, a difficulty of one's own */
	public boolean inSimulator;
	public boolean difficultyEnabled = true, frameStepping;
	public StringBuilder logBuffer = new StringBuilder();
	private boolean paused, sceneReady, ownShip;

	/* the sector: slot 0 is kept for the player's ship, slot 1 is the wingman's */
	private final Entity[] entities = new Entity[256];
	/**
	 * Starting at 1 keeps addEntity off slot 0; 256 slots leave room for 255 adds before the array
	 * overflows.
	 */
	private int entityCount = 1;
	public CombatShip player, baseStation, mothership, station;
	public Mothership capitalShip;
	public Planet planet;
	public Entity navTarget, lockedTarget, energyDrain;
	public Alien alien;
	public double lockTimer;
	public float thrustToggleDelay;
	public boolean bomberAlive;
	public int turretIndex;
	public Vec3 tmpVecD = new Vec3(), unitZ = new Vec3(0, 0, 1);
	private final Vec3 unitY = new Vec3(0, 1, 0), spot = new Vec3(), aim = new Vec3(), axis = new Vec3();
	private final Polygon cameraRig = Polygon.createEmpty();
	public Polygon[] floorSheets, sideTilesNegY, sideTilesPosY;

	/* missions */
	public int currentMissionType, difficulty, missionIndex, sectorX, sectorY, stage, navStep, tutorialStep, jamming;
	public float sectorDistance;
	/** The least difficulty of each mission type; 0 is the tutorial's */
	public int[] minDifficulty = new int[23];
	public int pendingWaves, baseWaveSize, spawnMinInterval, spawnMaxInterval, nextSpawnTime;
	public int[] missionXs = { -1, -1 }, missionYs = new int[2], missionTypes = new int[2], missionCredits = new int[2], missionDifficulties = new int[2];
	public int missionTimeLeft, acquiringCountdown;
	public boolean awaitingOffers;
	/** The mission's result: above 0 won, -1 lost, -2 destroyed, -3 aborted, 0 while it runs */
	public int missionResult;
	public int rewardAmount, playerKills, transportsDocked;
	/** Shots the player fired and shots that hit */
	public int shotsFired, shotsHit;
	/** Perfect mission: no ally lost; promotionDue: a promotion is to be shown */
	public boolean flawless, promotionDue;
	private int bigKills, endDelay;
	private double missionTime;
	public Projectile[] wingmanRecords = new Projectile[2];
	public int selectedWingman;
	public String[] topPilots = new String[10];
	public int[] topScores = new int[10];
	public String pilotOfDay;
	public int pilotOfDayScore;

	public CombatShip radioSender;
	public String radioMessage;
	public double radioTimer;
	public int radioX = -1, radioY = -1;

	/* hangar: one ship per hull, mainShipIndex is the one flown */
	public CombatShip rotatingShip;
	public float pendingRotation;
	public int mainShipIndex;
	private final CombatShip[] fleet = new CombatShip[4];
	/** The ships as updateship.php stored them: h, s, b, g1..g6, m1..m5 */
	private final int[][] shipCodes = new int[4][14];
	private final String[] shipNames = new String[4];
	private final Object[][] savedLoadouts = new Object[4][];
	private int savedShipIndex;

	/* settings, flipped by the options menu */
	public boolean invertY, fixedStick, vibrationOff, musicMuted, useAltAim;
	public int stickSize, brightness, sensitivity;
	public Object joystickAngle;
	public int knobX, knobY;

	public MediaPlayer music;
	private SoundPool sounds;
	public int sfxAbility, sfxBeep, sfxBeep1, sfxBoost, sfxCash, sfxClick, sfxCloakDown, sfxConfirm, sfxDrill, sfxDrums,
			sfxEnergyStealer, sfxMissileLaunch, sfxFlyby, sfxFlybyLarge, sfxLaser1, sfxLaser2, sfxLaser3, sfxLaser4, sfxLaser5,
			sfxLaser6, sfxMachineGun, sfxMissileWarning, sfxSlime, sfxSuperLaser, launchSound;
	public int speechEject, speechEjectLow, speechMissileAway, speechDestroyMissiles, speechLetNoneThrough, speechShipReached,
			speechWhereCover;
	public int[] explosionSounds = new int[3];
	private int sfxEngine, sfxTurret, engineStream, turretStream, radioStream;

	private SpaceGame()
	{
		profile.callsign = "Pilot";
		Arrays.fill(minDifficulty, 1);
		// Mission type 19, the tutorial (as takesWingman treats it), is the only one allowed
		// difficulty 0.
		minDifficulty[19] = 0;
		loadSounds();
		loadSettings();
		// Made last, once sounds and settings are in place, since it is handed this game.
		hud = new ServerConnection(this);
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build a game.
	 */
	public static synchronized SpaceGame getInstance()
	{
		if (instance == null)
			instance = new SpaceGame();
		return instance;
	}

	public void setUi(GameRenderer ui)
	{
		this.ui = ui;
	}

	/** The renderer hands over the world it made on its first frame */
	public void attachWorld(Scene scene)
	{
		world = scene;
		battleCamera = scene.getCamera();
	}

	public Scene getWorld()
	{
		return world;
	}

	// ---- screens

	public void changeScreen(int screen)
	{
		if (screenState == 6 && rotatingShip != null)
			rotatingShip.stop();
		/* the server is asked once the title's assets are loaded, as its replies draw on them */
		if (screenState == 1)
			hud.connect();
		screenState = screen;
		if (screen == 5) {
			battleCamera.getMatrix().reset();
			battleCamera.setPosition(2000, 2000, -5000);
		} else if (screen == 6) {
			// The arrays are cloned, so later edits to a ship's arrays leave the snapshot as it
			// was; a ship not yet built is saved as null.
			savedShipIndex = mainShipIndex;
			for (int i = 0; i < 4; i++)
				savedLoadouts[i] = fleet[i] == null ? null : new Object[] { fleet[i].getWeapons().clone(),
						fleet[i].getSubsystems().clone(), fleet[i].getShield(), fleet[i].getBooster() };
			showHangarShip();
		} else if (screen == 10) {
			// Every per-mission counter is cleared before the loader thread starts filling the
			// sector.
			missionResult = playerKills = bigKills = shotsFired = shotsHit = transportsDocked = navStep = tutorialStep = 0;
			pendingWaves = baseWaveSize = spawnMinInterval = spawnMaxInterval = nextSpawnTime = 0;
			missionTime = 0;
			flawless = true;
			paused = sceneReady = false;
			player = null;
			lockedTarget = null;
			sendRadio(null, null, 0, 0);
			// updateFrame turns input back on at the first frame that has a player.
			inputEnabled = false;
			levelLoading = true;
			new WaveThread(this, currentMissionType, difficulty).start();
		}
	}

	public void selectMission(int slot)
	{
		missionIndex = slot;
		currentMissionType = missionTypes[slot];
		difficulty = missionDifficulties[slot];
		sectorX = missionXs[slot];
		sectorY = missionYs[slot];
		inSimulator = false;
	}

	/** Does the mission take a wingman (the player flies a mine in 12, a turret in 16, alone in the tutorial) */
	public boolean takesWingman()
	{
		return !isOneOf(currentMissionType, 12, 16, 19);
	}

	public static boolean needsTutorial()
	{
		return instance.isFirstRun();
	}

	/** Shows hint number index (0: the simulator's) as a message */
	public void showHint(int index)
	{
		// Empty hint strings show nothing.
		String hint = SpaceActivity.appContext.getResources().getStringArray(R.array.hint)[index];
		if (hint.length() > 0)
			ui.setMessage(hint, false);
	}

	public boolean isPaused()
	{
		return paused;
	}

	/** Opens and closes the options and pause menu (the renderer draws it under an empty message); closing it keeps the settings */
	public void togglePause()
	{
		paused = !paused;
		if (paused) {
			ui.showMessageRes(0, false);
			// Every sound stream is held while the menu is open; closing it resumes them and
			// writes the settings file.
			sounds.autoPause();
		} else {
			ui.clearMessage();
			sounds.autoResume();
			saveSettings();
		}
	}

	/** The flight scene shows once the mission is loaded and the pilot has touched the screen */
	public boolean isSceneHidden()
	{
		return screenState == 10 && (levelLoading || awaitingTouch);
	}

	public void enterStage(int stage)
	{
		this.stage = stage;
	}

	// ---- the sector's entities

	public Entity addEntity(Entity e)
	{
		// No bounds check: a 256th entry throws ArrayIndexOutOfBoundsException.
		entities[entityCount++] = e;
		return e;
	}

	public Entity[] getEntities()
	{
		return entities;
	}

	/** A free pooled entity of the type, or null */
	public Entity findFreeEntity(int type)
	{
		// State 0 marks a pooled entity that can be taken; findLiveEntity treats any state above 0
		// as live.
		for (Entity e : entities)
			if (e != null && e.type == type && e.state == 0)
				return e;
		return null;
	}

	/** A free pooled entity of the type and subtype, or null */
	public Entity findFreeEntity(int type, int subtype)
	{
		for (Entity e : entities)
			if (e != null && e.type == type && e.subtype == subtype && e.state == 0)
				return e;
		return null;
	}

	/** The first active entity of the subtype, friend or foe */
	public Entity findBySubtype(int subtype)
	{
		for (Entity e : entities)
			if (e != null && e.subtype == subtype && e.isActive())
				return e;
		return null;
	}

	/** The first live entity of the type, hidden ones too (the nav marker is) */
	public Entity findLiveEntity(int type)
	{
		for (Entity e : entities)
			if (e != null && e.type == type && e.state > 0)
				return e;
		return null;
	}

	/** Active hostile ships within 4000 of the player, of the subtype or of any (-1) */
	public int countNearbyEnemies(int subtype)
	{
		int n = 0;
		// Type 1 is a ship and group 1 the hostile side; with no player this counts 0.
		for (Entity e : entities)
			if (e != null && e.type == 1 && e.group == 1 && e.isActive() && (subtype == -1 || e.subtype == subtype)
					&& player != null && e.location.distance(player.location) < 4000)
				n++;
		return n;
	}

	/** The arrow on the flight screen points at this entity */
	public void setArrowTarget(Entity e)
	{
		ui.arrowTarget = e;
	}

	static void clearSector(SpaceGame game)
	{
		// Every slot is emptied, slot 0 included, and each model leaves the world.
		for (int i = 0; i < game.entities.length; i++) {
			if (game.entities[i] != null) {
				game.entities[i].stop();
				game.world.remove(game.entities[i].model);
			}
			game.entities[i] = null;
		}
		game.entityCount = 1;
		game.player = game.baseStation = game.mothership = game.station = null;
		game.capitalShip = null;
		game.planet = null;
		game.navTarget = game.lockedTarget = game.energyDrain = null;
		game.alien = null;
	}

	/** The sector is known now: its distance from the sun (in cells, at most 10) sizes the sun */
	static void finishWaveSetup(SpaceGame game)
	{
		// Distance is taken from the cell's centre: sector 0,0 gives hypot(0.5, 0.5), about 0.71;
		// sector 9,9 gives about 13.4, capped to 10.
		game.sectorDistance = (float) Math.min(10, Math.hypot(game.sectorX + 0.5, game.sectorY + 0.5));
	}

	/**
	 * The player's ship, unless the mission gave one, the pools the ships draw from, and then what
	 * WaveThread gave a pending count: that is there from the start, the rest waits for the waves.
	 */
	public void populateScene()
	{
		// ownShip is true only when the hangar ship flies; endMission sets a repair time only
		// then.
		ownShip = player == null;
		if (ownShip) {
			CombatShip ship = getActiveShip();
			player = new CombatShip(ship.getSpec().index, (byte) 0);
			ship.copyTo(player);
			player.playerControlled = true;
			// The player always takes slot 0.
			entities[0] = player;
			player.reset();
		}
		// This adds 108 pooled entities: 32 and 16 shots, 10 and 6 missiles, 16 scraps, 24 sparks,
		// 3 fleets and the alien.
		for (int i = 0; i < 32; i++)
			addEntity(new Shot((byte) 0)).stop();
		for (int i = 0; i < 16; i++)
			addEntity(new Shot()).stop();
		for (int i = 0; i < 10; i++)
			addEntity(new Missile(0)).stop();
		for (int i = 0; i < 6; i++)
			addEntity(new Missile(4)).stop();
		for (int i = 0; i < 16; i++)
			addEntity(new Scrap()).stop();
		for (int i = 0; i < 24; i++)
			addEntity(new Sparks());
		for (int i = 0; i < 3; i++)
			addEntity(new Fleet()).reset();
		alien = (Alien) addEntity(new Alien());
		alien.stop();
		// Only now do the entities WaveThread left parked with a pending count start.
		for (Entity e : entities)
			if (e != null && e.pendingCount > 0 && e.state == 0)
				e.reset();
	}

	/** Moves the navpoint on; the mission ends when the last one is reached */
	public void updateNavigation()
	{
		navStep++;
		// With 10 navpoints the marker moves on the first ten calls; the eleventh leaves it in
		// place, and checkMissionEnd then sees navStep - 1 = 10 and wins.
		if (navTarget != null && navStep - 1 < navPoints()) {
			randomDirection(spot).scale(4000);
			spot.add(navTarget.location);
			navTarget.setPosition(spot.x, spot.y, spot.z);
		}
	}

	/** Mission 1 is shorter for new pilots, as the flight screen counts it */
	private int navPoints()
	{
		// Offline, or for a pilot who has played before and ranks 2 or above, the full 10.
		return currentMissionType == 1 && !offline && profile != null && (profile.missionsPlayed == 0 || profile.getRank() < 2) ? 7 : 10;
	}

	// ---- the frame

	public void updateFrame(double ms)
	{
		// A radio line clears once its 4 s run out.
		if (radioTimer > 0 && (radioTimer -= ms) <= 0) {
			radioMessage = null;
			radioSender = null;
		}
		// Off the flight screen only the offer countdowns and the hangar turn run.
		if (screenState != 10) {
			if (acquiringCountdown > 0)
				acquiringCountdown = Math.max(0, acquiringCountdown - (int) ms);
			if (missionTimeLeft > 0) {
				missionTimeLeft = Math.max(0, missionTimeLeft - (int) ms);
				// Runs only on the step that reaches 0: offers have expired, so their wingmen are
				// dropped and a new mission is asked for.
				if (missionTimeLeft == 0 && !offline) {
					wingmanRecords[0] = wingmanRecords[1] = null;
					hud.requestMission();
				}
			}
			if (pendingRotation > 0 && rotatingShip != null) {
				// Turns at π radians, half a turn, a second; the step is capped so the turn stops
				// exactly on the requested angle.
				float step = Math.min(pendingRotation, (float) (Math.PI * ms / 1000));
				rotatingShip.spinYaw(step);
				pendingRotation -= step;
			}
			return;
		}
		// Runs once per mission, on the first frame that has a player.
		if (!sceneReady && player != null) {
			sceneReady = true;
			inputEnabled = true;
			ui.prepareFlightHud();
		}
		if (awaitingTouch || paused || player == null)
			return;
		missionTime += ms;
		for (Entity e : entities)
			if (e != null && e.state > 0)
				e.update(ms);
		// Stream id 0 means no engine loop yet; loop -1 repeats it until stopEngine.
		if (engineStream == 0 && missionResult == 0)
			engineStream = sounds.play(sfxEngine, 0.2f, 0.2f, 1, -1, 1);
		if (lockedTarget != null && (lockTimer -= ms) <= 0)
			lockedTarget = null;
		// With a lock the camera stays where it is and faces the target with the target's yaw axis
		// as up; otherwise it rides the player's ship.
		if (lockedTarget != null) {
			aim.set(lockedTarget.location);
			aim.sub(battleCamera.getPosition());
			lockedTarget.model.fillYawAxis(axis);
		} else {
			battleCamera.setPosition(player.location);
			player.model.fillRollAxis(aim);
			player.model.fillYawAxis(axis);
		}
		// the camera looks along its Z axis with Y down the screen
		aim.scale(-1);
		axis.scale(-1);
		cameraRig.setOrientation(aim, axis);
		battleCamera.getMatrix().set(cameraRig.getRotationMatrix());
		if (thrustToggleDelay > 0)
			thrustToggleDelay = (float) Math.max(0, thrustToggleDelay - ms);
		// After the result the camera still follows, but nothing else changes until endDelay runs
		// out; then the sector is cleared and the map shows.
		if (missionResult != 0) {
			if ((endDelay -= ms) <= 0) {
				stopEngine();
				stopTurret();
				clearSector(this);
				changeScreen(5);
				ui.setState(1);
			}
			return;
		}
		if (pendingWaves > 0 && (nextSpawnTime -= ms) <= 0) {
			pendingWaves--;
			// Example: intervals of 2000 and 5000 give a next wave after 2000 to 4999 ms.
			nextSpawnTime = spawnMinInterval + (int) (Math.random() * (spawnMaxInterval - spawnMinInterval));
			spawnWave();
		}
		// In mission 21 transportsDocked is a time left in ms; checkMissionEnd loses the mission
		// once it reaches 0.
		if (currentMissionType == 21)
			transportsDocked -= ms;
		// Mission 5: a transport with a negative heading y flies to the capital ship, any other to
		// the mothership; each one that docks spoils the flawless bonus, and two lose the mission.
		if (currentMissionType == 5)
			for (Entity e : entities)
				if (e != null && e.subtype == 18 && e.isActive()) {
					// a transport docks at the mothership it flies to
					CombatShip port = e.heading.y < 0 ? capitalShip : mothership;
					if (port != null && e.location.distance(port.location) < port.radius) {
						transportsDocked++;
						flawless = false;
						e.destroy();
					}
				}
		checkMissionEnd();
	}

	/** Dead and parked hostiles come back in waves; mines and the mission's big ships do not */
	private void spawnWave()
	{
		// Only parked hostile ships and rocks come back, never subtype 35 or the mission's big
		// ships.
		ArrayList<Entity> parked = new ArrayList<Entity>();
		for (Entity e : entities)
			if (e != null && e.state == 0 && e.group == 1 && (e.type == 1 || e.type == 2) && e.subtype != 35
					&& e != capitalShip && e != mothership && e != station)
				parked.add(e);
		Collections.shuffle(parked);
		// Picks at random up to baseWaveSize of them, or all of them when fewer are parked.
		for (int i = 0; i < Math.min(baseWaveSize, parked.size()); i++)
			spawn(parked.get(i));
	}

	private void spawn(Entity e)
	{
		// Ships appear around a live capital ship, else a live nav marker, else the player: 3000
		// to 4000 from the player, or 500 beyond the centre's radius.
		Entity centre = capitalShip != null && capitalShip.isActive() ? capitalShip
				: navTarget != null && navTarget.state > 0 ? navTarget : player;
		Entity goal = player;
		float distance = centre == player ? 3000 + (float) Math.random() * 1000 : centre.radius + 500;
		// Scale runs from 0.5 to 2.5, which sets the damage a rock grinds out per overlap.
		if (e.type == 2) {
			// asteroids drift in on the station
			centre = goal = station != null ? station : player;
			distance = 5000;
			((Drifter) e).scale = 0.5 + Math.random() * 2;
		}
		randomDirection(spot).scale(distance);
		spot.add(centre.location);
		// This replaces the random spot: the transport starts at one mothership and heads for the
		// other.
		if (currentMissionType == 5 && e.subtype == 18) {
			// a transport leaves one mothership for the other
			boolean up = Math.random() < 0.5;
			spot.set((up ? capitalShip : mothership).location);
			goal = up ? mothership : capitalShip;
		}
		aim.set(goal.location);
		aim.sub(spot);
		e.setPosition(spot.x, spot.y, spot.z);
		// the nose (X) towards the goal
		e.model.setOrientation(aim, unitY);
		e.spinPitch((float) Math.PI / 2);
		if (e.type == 2) {
			Drifter d = (Drifter) e;
			d.velocity.set(aim);
			d.velocity.normalize();
			// Rocks drift at 0.1 to 0.3 along the line to their goal.
			d.velocity.scale(0.1f + (float) Math.random() * 0.2f);
		}
		// Reset comes last, after position and heading are set.
		e.reset();
	}

	private Vec3 randomDirection(Vec3 v)
	{
		v.set((float) Math.random() - 0.5f, (float) Math.random() - 0.5f, (float) Math.random() - 0.5f);
		v.normalize();
		return v;
	}

	private static boolean gone(Entity e)
	{
		// A null ship is never gone, so a mission without that ship never ends on it.
		return e != null && !e.isActive();
	}

	/** No more waves to come and no hostile ship left (mines stay, and mission 5's motherships, which no one fights) */
	private boolean cleared()
	{
		if (pendingWaves > 0)
			return false;
		for (Entity e : entities)
			if (e != null && e.group == 1 && (e.type == 1 || e.type == 2) && e.subtype != 35 && e.isActive()
					&& (e.subtype != 20 || currentMissionType != 5))
				return false;
		return true;
	}

	/** The mission's goal, as the flight screen shows it */
	private void checkMissionEnd()
	{
		// Result 1 wins, -1 loses, 0 goes on.
		int result;
		switch (currentMissionType) {
		case 1:
		case 10:
			result = navStep - 1 >= navPoints() ? 1 : 0;
			break;
		case 2:
			result = transportsDocked >= 3 ? -1 : cleared() ? 1 : 0;
			break;
		case 3:
		case 11:
			result = gone(station) ? -1 : cleared() ? 1 : 0;
			break;
		case 4:
			Entity transport = findBySubtype(6);
			// Mission 4 needs the subtype 6 transport alive until it is within 300 of the base
			// station's x.
			result = transport == null ? -1 : transport.location.x >= baseStation.location.x - 300 ? 1 : 0;
			break;
		case 5:
			result = transportsDocked >= 2 ? -1 : cleared() ? 1 : 0;
			break;
		case 6:
			result = gone(capitalShip) ? 1 : 0;
			break;
		case 7:
			result = gone(capitalShip) ? 1
					: capitalShip.location.distance(planet.location) < planet.radius * 6 ? -1 : 0;
			break;
		case 12:
		case 15:
			result = gone(station) ? 1 : 0;
			break;
		case 16:
			result = mothership.location.x <= baseStation.location.x || cleared() ? 1 : 0;
			break;
		case 21:
			// Example: difficulty 3 needs 16 kills.
			result = playerKills >= difficulty * 2 + 10 ? 1 : transportsDocked <= 0 ? -1 : 0;
			break;
		default:
			result = cleared() ? 1 : 0;
		}
		// Losing the base station overrides everything, even a win in the same frame.
		if (gone(baseStation))
			result = -1;
		if (result != 0)
			endMission(result, 3);
	}

	/** Ends the mission: the result stays in missionResult, the flight screen closes after the delay (s) */
	public void endMission(int result, int delay)
	{
		// Only the first result counts; later calls change nothing.
		if (missionResult != 0)
			return;
		// the guided mine of mission 12 dies on impact: it won if the station went with it
		if (result == -2 && currentMissionType == 12 && gone(station))
			result = 1;
		missionResult = result;
		endDelay = delay * 1000;
		// In the simulator the result stands, but no credits, statistics or server report follow.
		if (inSimulator)
			return;
		// The tutorial pays nothing; a flawless mission adds half again, with integer halving:
		// 1001 credits pay 1501.
		int credits = result > 0 && currentMissionType != 19 ? missionCredits[missionIndex] : 0;
		int extra = flawless ? credits / 2 : 0;
		rewardAmount = 0;
		// The rank before the payout, to tell whether this mission promoted the pilot.
		int rank = profile.getRank();
		profile.setCredits(profile.getCredits() + credits + extra);
		profile.setTotal(profile.getExperience() + credits + extra);
		promotionDue = profile.getRank() > rank;
		rewardAmount = credits + extra;
		profile.missionsPlayed++;
		profile.leaderMissions++;
		if (result > 0) {
			profile.missionsWon++;
			profile.leaderSuccesses++;
		}
		profile.kills += playerKills;
		profile.mothershipKills += bigKills;
		profile.otherKills += playerKills - bigKills;
		profile.shotsFired += shotsFired;
		profile.shotsHit += shotsHit;
		// The id of the first fitted weapon, or "0" when the ship has none or was not the hangar
		// ship.
		String weapon = "0";
		if (ownShip) {
			profile.repairTime = System.currentTimeMillis() + (long) (REBUILD_TIME * (1 - Math.max(0, player.hull) / player.getSpec().maxHull));
			profile.saveRepairTime();
			for (Weapon w : player.getWeapons())
				if (w != null) {
					weapon = String.valueOf(w.getId());
					break;
				}
		}
		// Mission time goes to the server in whole seconds.
		hud.sendMissionEnd(result, (int) (missionTime / 1000), playerKills, bigKills, shotsFired, shotsHit, weapon, extra);
	}

	// ---- hits

	public void applyProjectileHit(Entity target, Shot shot, int box)
	{
		// Only hits by the player's shots count toward accuracy.
		if (shot.owner != null && shot.owner.playerControlled)
			shotsHit++;
		// The energy stealer (the Hornet's second gun) does no damage but drains power
		if (target instanceof CombatShip && shot.subtype == Catalog.getInstance().getWeapon(14).index) {
			CombatShip ship = (CombatShip) target;
			// Drains a fifth of maximum power, never below 0; the shot still does its damage after
			// this.
			ship.power = Math.max(0, ship.power - ship.getMaxPower() / 5);
			ship.drainFlashTime = 1000;
		}
		damage(target, shot.damage, shot.owner, shot, box);
		shot.destroy();
	}

	public void applyMissileHit(Entity target, Missile missile)
	{
		damage(target, missile.getSpec().maxPower, missile.launcher, missile, 2);
		missile.kill();
	}

	/** An asteroid grinds on a ship for as long as they overlap */
	public static void applyCollisionDamage(CombatShip ship, Drifter rock)
	{
		// A rock of scale 0.5 to 2.5 does 1 to 5 damage for each call.
		instance.damage(ship, rock.scale * 2, null, null, 2);
	}

	/** The shield takes the damage first, then the hull; box picks a mothership's section */
	private void damage(Entity target, double amount, CombatShip attacker, Entity source, int box)
	{
		// Only active combat ships take damage; anything else is skipped.
		if (!(target instanceof CombatShip) || !target.isActive())
			return;
		CombatShip ship = (CombatShip) target;
		if (ship.getShield() != null && ship.shield > 0) {
			// Example: shield 30 and damage 50 leave shield 0 and 20 for the hull.
			double absorbed = Math.min(ship.shield, amount);
			ship.shield -= absorbed;
			amount -= absorbed;
			ship.tempTarget = attacker;
		}
		// The player feels every hit, even one the shield takes whole; hull is true only when
		// damage gets past it.
		if (ship == player)
			feelHit(source, amount > 0);
		if (amount <= 0)
			return;
		ship.evadeTarget = attacker;
		ship.addFlash(100);
		Sparks sparks = (Sparks) findFreeEntity(12);
		if (sparks != null)
			sparks.emitAt(source, ship);
		if (ship instanceof Mothership) {
			double[] section = ((Mothership) ship).sectionHealth;
			// Box is capped at 2. Hull is the mean of the sections, each counted no lower than 0:
			// 100, 40 and -20 give about 46.7, so hull reaches 0 only once all three do.
			section[Math.min(box, 2)] -= amount;
			ship.hull = (Math.max(0, section[0]) + Math.max(0, section[1]) + Math.max(0, section[2])) / 3;
		} else {
			ship.hull -= amount;
		}
		if (ship.hull <= 0) {
			// Decided before kill; the kill is credited only if the ship is inactive afterwards,
			// and one with radius over 200 also counts as big.
			boolean counts = attacker != null && attacker.playerControlled && ship.group == 1;
			ship.kill();
			if (counts && !ship.isActive()) {
				playerKills++;
				if (ship.radius > 200)
					bigKills++;
			}
		}
	}

	/** Flashes the screen edge the hit came from (all of it for missiles and rocks) and vibrates */
	private void feelHit(Entity source, boolean hull)
	{
		// 5 flashes the whole edge; a shot sets 2 or 4 by its side along the pitch axis, or 1 or 3
		// along the yaw axis, ties going to the yaw axis.
		ui.damageFlash = 5;
		if (source instanceof Shot) {
			spot.set(source.location);
			spot.sub(player.location);
			player.model.fillPitchAxis(axis);
			float right = spot.dot(axis);
			player.model.fillYawAxis(axis);
			float up = spot.dot(axis);
			ui.damageFlash = Math.abs(right) > Math.abs(up) ? (right > 0 ? 2 : 4) : (up > 0 ? 1 : 3);
		}
		if (hull)
			ui.criticalCountdown = 1000;
		// Medium for hull damage, light for a hit the shield took whole.
		if (!vibrationOff)
			SpaceActivity.performHaptic(hull ? 0 : 1);
	}

	/** A new vector: the point moved along the normal onto the plane through planePoint */
	public static Vec3 projectOnPlane(Vec3 point, Vec3 planePoint, Vec3 normal)
	{
		// Dividing by the length twice lets the normal have any length. Example: point (0,0,5),
		// plane through the origin, normal (0,0,2): side 5, d 2.5, result (0,0,0).
		float d = planeSide(point, planePoint, normal) / normal.length();
		return new Vec3(point.x - normal.x * d, point.y - normal.y * d, point.z - normal.z * d);
	}

	/** Signed distance of the point from the plane, positive on the normal's side */
	public static float planeSide(Vec3 point, Vec3 planePoint, Vec3 normal)
	{
		return ((point.x - planePoint.x) * normal.x + (point.y - planePoint.y) * normal.y + (point.z - planePoint.z) * normal.z)
				/ normal.length();
	}

	public static boolean isOneOf(int value, int... values)
	{
		for (int v : values)
			if (v == value)
				return true;
		return false;
	}

	// ---- radio and sound

	public void sendRadio(CombatShip sender, String message, int speechId, int priority)
	{
		// a line repeated every frame is said once
		if (radioTimer > 0 && sender == radioSender && message != null && message.equals(radioMessage))
			return;
		radioSender = sender;
		radioMessage = message;
		// A null or empty message clears the line at once; any other stays 4000 ms.
		radioTimer = message == null || message.length() == 0 ? 0 : 4000;
		// Speech still playing is cut before the new line.
		stopRadio();
		if (speechId != 0)
			radioStream = sounds.play(speechId, 1, 1, priority, 0, 1);
	}

	public void stopRadio()
	{
		sounds.stop(radioStream);
		radioStream = 0;
	}

	public void playSound(int id)
	{
		playSound(id, 1, 0);
	}

	public void playSound(int id, float volume)
	{
		playSound(id, volume, 0);
	}

	public void playSound(int id, float volume, int priority)
	{
		playSoundPitched(id, volume, priority, 1);
	}

	public void playSoundPanned(int id, float volume, int priority)
	{
		// Plays centred, the same as playSound.
		playSound(id, volume, priority);
	}

	public void playSoundPitched(int id, float volume, int priority, float rate)
	{
		// Id 0, from a sound that failed to load, plays nothing.
		if (id != 0)
			sounds.play(id, volume, volume, priority, 0, rate);
	}

	/** A tap on a menu control */
	public void playFeedback(boolean simulator)
	{
		playSound(sfxClick);
	}

	public void setThrusterVolume(float volume)
	{
		sounds.setVolume(engineStream, volume, volume);
	}

	public void stopEngine()
	{
		sounds.stop(engineStream);
		engineStream = 0;
	}

	public void startTurret()
	{
		if (turretStream == 0)
			turretStream = sounds.play(sfxTurret, 0.5f, 0.5f, 1, -1, 1);
	}

	public void stopTurret()
	{
		sounds.stop(turretStream);
		turretStream = 0;
	}

	/** The touch that starts the mission */
	public void startMusic()
	{
		awaitingTouch = false;
		// The touch clears awaitingTouch even with music muted; the old player is released before
		// a new one is made, and create can return null.
		if (!musicMuted && (music == null || !music.isPlaying())) {
			if (music != null)
				music.release();
			music = MediaPlayer.create(SpaceActivity.appContext, R.raw.decodinghistory);
			if (music != null) {
				music.setVolume(0.5f, 0.5f);
				music.start();
			}
		}
	}

	private void loadSounds()
	{
		// At most 12 sounds play at once.
		sounds = new SoundPool.Builder().setMaxStreams(12).build();
		sfxAbility = sound("ability");
		sfxBeep = sound("beep");
		sfxBeep1 = sound("beep1");
		sfxBoost = sound("boost");
		sfxCash = sound("cash");
		sfxClick = sound("click");
		sfxCloakDown = sound("cloakdown");
		sfxConfirm = sound("confirm");
		sfxDrill = sound("drill");
		sfxDrums = sound("drums");
		sfxEnergyStealer = sound("energystealer");
		sfxMissileLaunch = sound("missilelaunch");
		sfxFlyby = sound("flyby");
		sfxFlybyLarge = sound("flybylarge");
		sfxLaser1 = sound("laser1");
		sfxLaser2 = sound("laser2");
		sfxLaser3 = sound("laser3");
		sfxLaser4 = sound("laser4");
		sfxLaser5 = sound("laser5");
		sfxLaser6 = sound("laser6");
		sfxMachineGun = sound("machinegun");
		sfxMissileWarning = sound("missilewarning");
		sfxSlime = sound("slime");
		sfxSuperLaser = sound("superlaser");
		launchSound = sound("launch");
		for (int i = 0; i < 3; i++)
			explosionSounds[i] = sound("explosion" + (i + 1));
		speechEject = sound("eject");
		speechEjectLow = sound("ejectlow");
		speechMissileAway = sound("missileaway");
		speechDestroyMissiles = sound("destroymissiles");
		speechLetNoneThrough = sound("letnonethrough");
		speechShipReached = sound("shipreached");
		speechWhereCover = sound("wherecover");
		sfxEngine = sound("engine");
		sfxTurret = sound("turret");
	}

	private int sound(String name)
	{
		try {
			AssetFileDescriptor file = SpaceActivity.appContext.getAssets().openFd("sounds/" + name + ".wav");
			int id = sounds.load(file, 1);
			// Closed once load returns; a failed load gives 0, which playSoundPitched skips.
			file.close();
			return id;
		} catch (IOException e) {
			Log.e("sound", name + ": " + e.getMessage());
			return 0;
		}
	}

	// ---- settings

	private static File settingsFile()
	{
		return new File(SpaceActivity.appContext.getFilesDir(), "space_settings.dat");
	}

	private void loadSettings()
	{
		// Fields are read in the order saveSettings writes them; a missing or short file keeps
		// defaults from the first value that fails, and those before it stay as read.
		try (Scanner in = new Scanner(settingsFile())) {
			invertY = in.nextInt() == 1;
			fixedStick = in.nextInt() == 1;
			stickSize = in.nextInt();
			brightness = in.nextInt();
			sensitivity = in.nextInt();
			vibrationOff = in.nextInt() == 1;
			musicMuted = in.nextInt() == 1;
		} catch (IOException | NoSuchElementException e) {
			Log.i("settings", "defaults: " + e);
		}
	}

	private void saveSettings()
	{
		try (FileWriter out = new FileWriter(settingsFile())) {
			// One line of space-separated numbers, with 1 or 0 for the switches.
			out.write((invertY ? 1 : 0) + " " + (fixedStick ? 1 : 0) + " " + stickSize + " " + brightness + " "
					+ sensitivity + " " + (vibrationOff ? 1 : 0) + " " + (musicMuted ? 1 : 0));
		} catch (IOException e) {
			Log.e("settings", e.getMessage());
		}
	}

	// ---- hangar

	/** The ship flown, built on first use from the server's record, or the starter kit a new pilot owns */
	public CombatShip getActiveShip()
	{
		CombatShip ship = fleet[mainShipIndex];
		if (ship == null) {
			ship = fleet[mainShipIndex] = new CombatShip(mainShipIndex, (byte) 0);
			ship.stop();
			Catalog c = Catalog.getInstance();
			int[] code = shipCodes[mainShipIndex];
			// A pilot with no server record for hull 0 gets two of gun 0, shield 0 and booster 0.
			if (code[0] == 0 && mainShipIndex == 0) {
				ship.setWeapon(0, c.getWeapon(0));
				ship.setWeapon(1, c.getWeapon(0));
				ship.setShield(c.getShield(0));
				ship.setBooster(c.getBooster(0));
			} else {
				// Codes are catalog indexes plus one: code 3 is catalog entry 2, and 0 leaves the
				// slot empty.
				ship.setShield(code[1] > 0 ? c.getShield(code[1] - 1) : null);
				ship.setBooster(code[2] > 0 ? c.getBooster(code[2] - 1) : null);
				// Guns come from code[3..8] and modules from code[9..13], as many as the ship has
				// slots.
				for (int i = 0; i < ship.getWeapons().length; i++)
					ship.setWeapon(i, code[3 + i] > 0 ? c.getWeapon(code[3 + i] - 1) : null);
				for (int i = 0; i < ship.getSubsystems().length; i++)
					ship.setSubsystem(i, code[9 + i] > 0 ? c.getModule(code[9 + i] - 1) : null);
			}
			ship.setDisplayName(shipNames[mainShipIndex] == null ? "" : shipNames[mainShipIndex]);
		}
		return ship;
	}

	private void showHangarShip()
	{
		rotatingShip = getActiveShip();
		rotatingShip.setPosition(0, 0, 0);
		rotatingShip.orient();
		rotatingShip.reset();
		battleCamera.getMatrix().reset();
		// The camera sits four radii back, so every hull fills the view alike.
		battleCamera.setPosition(0, 0, -rotatingShip.radius * 4);
	}

	public void cycleShip(int step)
	{
		rotatingShip.stop();
		mainShipIndex += step;
		showHangarShip();
	}

	/** Every item fitted is owned, as many times as it is fitted */
	public boolean canFly()
	{
		CombatShip s = getActiveShip();
		if (s.getSpec().total <= 0 || s.getShield() != null && s.getShield().total <= 0 || s.getBooster() != null && s.getBooster().total <= 0)
			return false;
		for (int i = 0; i < s.getWeapons().length; i++)
			if (s.getWeapon(i) != null && s.getWeapon(i).total < s.countWeaponType(i, s.getWeapon(i).index))
				return false;
		for (Module m : s.getSubsystems())
			if (m != null && m.total <= 0)
				return false;
		return true;
	}

	/**
	 * 1: Cancel in the hangar brings back the loadouts it opened with (a ship first built in the hangar
	 * is built again on its next use); 2: what is not in stock comes off the ship
	 */
	public void resetLoadout(int mode)
	{
		if (mode == 1) {
			mainShipIndex = savedShipIndex;
			for (int i = 0; i < 4; i++)
				if (savedLoadouts[i] != null) {
					// Cloned again, so the snapshot stays untouched for a second Cancel.
					fleet[i].setWeapons(((Weapon[]) savedLoadouts[i][0]).clone());
					fleet[i].setSubsystems(((Module[]) savedLoadouts[i][1]).clone());
					fleet[i].setShield((EngineSpec) savedLoadouts[i][2]);
					fleet[i].setBooster((Vessel) savedLoadouts[i][3]);
				} else
					fleet[i] = null;
			return;
		}
		// A hull the pilot does not own gives way to hull 0.
		if (getActiveShip().getSpec().total <= 0)
			mainShipIndex = 0;
		CombatShip s = getActiveShip();
		for (int i = 0; i < s.getWeapons().length; i++)
			if (s.getWeapon(i) != null && s.getWeapon(i).total < s.countWeaponType(i, s.getWeapon(i).index))
				s.setWeapon(i, null);
		if (s.getShield() != null && s.getShield().total <= 0)
			s.setShield(null);
		if (s.getBooster() != null && s.getBooster().total <= 0)
			s.setBooster(null);
		for (int i = 0; i < s.getSubsystems().length; i++)
			if (s.getSubsystem(i) != null && s.getSubsystem(i).total <= 0)
				s.setSubsystem(i, null);
	}

	/** The server keeps the ship as it now flies */
	public void saveActiveShip(int mode)
	{
		hud.updateShip(mainShipIndex, getActiveShip());
	}

	/** Mission 16: the player mans the destroyer's other turret */
	public void swapTurret()
	{
		// Flips between turrets 0 and 1.
		turretIndex = 1 - turretIndex;
		player = ((DestroyerShip) baseStation).turrets[turretIndex];
		if (!player.isActive())
			player.reset();
		ui.prepareFlightHud();
	}

	public void toggleTargetLock()
	{
		// Flips between 0 and 1.
		player.lockTimer = player.lockTimer == 0 ? 1 : 0;
	}

	/** Mode 0 renames the pilot, mode 1 the ship; both go to the server */
	public void showNameDialog(final String title, final String message, final int mode)
	{
		// Android views and dialogs have to be made on the UI thread.
		spaceActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				final EditText input = new EditText(spaceActivity);
				input.setText(mode == 0 ? profile.callsign : getActiveShip().getDisplayName());
				new AlertDialog.Builder(spaceActivity).setTitle(title).setMessage(message).setView(input)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								String name = input.getText().toString().trim();
								// The name is trimmed; a blank one changes nothing.
								if (name.length() == 0)
									return;
								if (mode == 0) {
									profile.callsign = name;
									hud.changeUsername(name);
								} else {
									getActiveShip().setDisplayName(name);
									hud.updateShip(mainShipIndex, getActiveShip());
								}
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
			}
		});
	}

	// ---- server

	public boolean isFirstRun()
	{
		// A first run is one with no user id file yet.
		return !new File(getUserIdPath()).exists();
	}

	/** The file that holds the user id */
	public static String getUserIdPath()
	{
		return SpaceActivity.appContext.getFilesDir() + "/space_uid.dat";
	}

	/** No network, or the server gave no answer: the game goes on offline */
	public void playOffline()
	{
		offline = true;
		requestPending = false;
	}

	/** The offline button: try the server again */
	public void reconnect()
	{
		offline = false;
		hud.connect();
	}

	/** One key/value pair of a server reply (ServerConnection's thread); "ok" ends the reply */
	public void applyServerValue(String key, String value)
	{
		// A bad value is logged and skipped, and the rest of the reply still applies.
		try {
			if (key.equals("ok")) {
				hud.resetState();
			} else if (key.equals("name")) {
				profile.callsign = value;
			} else if (key.equals("map")) {
				solarSystem.loadMap(value);
			} else if (key.equals("day")) {
				pilotOfDay = value;
			} else if (key.startsWith("top") && Character.isDigit(key.charAt(3))) {
				topPilots[Integer.parseInt(key.substring(3))] = value;
			} else if (key.length() > 2 && key.charAt(0) == 'w' && Character.isDigit(key.charAt(1))) {
				wingmanValue(key.charAt(1) - '0', key.substring(2), value);
			} else if (key.startsWith("ship") && key.length() > 5 && Character.isDigit(key.charAt(4))) {
				shipValue(key.charAt(4) - '0', key.substring(5), value);
			} else {
				numberValue(key, Integer.parseInt(value));
			}
		} catch (NumberFormatException | IndexOutOfBoundsException e) {
			Log.e("server", key + "/" + value + ": " + e);
		}
	}

	private void numberValue(String key, int v)
	{
		switch (key) {
		case "credits": profile.setCredits(v); break;
		case "total": profile.setTotal(v); break;
		case "repairs": profile.setRepairs(v); break;
		case "stars":
			profile.stars = v;
			// Stars are also kept in a file of their own, as plain text.
			try (FileWriter out = new FileWriter(SpaceActivity.appContext.getFilesDir() + "/space_stars.dat")) {
				out.write(String.valueOf(v));
			} catch (IOException e) {
				Log.e("server", e.getMessage());
			}
			break;
		case "medals": profile.medals = v; break;
		case "missionsPlayed": profile.missionsPlayed = v; break;
		case "missionsWon": profile.missionsWon = v; break;
		case "kills": profile.kills = v; break;
		case "leaderMissions": profile.leaderMissions = v; break;
		case "leaderSuccesses": profile.leaderSuccesses = v; break;
		case "wingmanMissions": profile.wingmanMissions = v; break;
		case "balance": profile.balance = v; break;
		case "mothershipKills": profile.mothershipKills = v; break;
		case "otherKills": profile.otherKills = v; break;
		case "shotsFired": profile.shotsFired = v; break;
		case "shotsHit": profile.shotsHit = v; break;
		case "power": solarSystem.powerChange = v; break;
		case "time": missionTimeLeft = v; break;
		case "mainship": mainShipIndex = v; break;
		case "dayscore": pilotOfDayScore = v; break;
		default:
			if (key.startsWith("topscore")) {
				topScores[Integer.parseInt(key.substring(8))] = v;
			} else if (key.length() == 3 && key.charAt(0) == 'm') {
				// a new offer: the map first shows the coordinates, then the mission type being acquired
				if (awaitingOffers) {
					awaitingOffers = false;
					acquiringCountdown = 3000;
				}
				// Key "mx0" puts x into slot 0; after x, y, t and c, any other middle letter goes
				// to difficulties.
				int slot = key.charAt(2) - '0';
				int[] target = key.charAt(1) == 'x' ? missionXs : key.charAt(1) == 'y' ? missionYs
						: key.charAt(1) == 't' ? missionTypes : key.charAt(1) == 'c' ? missionCredits : missionDifficulties;
				target[slot] = v;
			} else {
				// "tier12" sets the tier of unit 12; with a five-letter prefix, "price" sets the
				// price and any other the total. Unknown ids are ignored.
				int prefix = key.startsWith("tier") ? 4 : 5;
				Unit u = Catalog.getInstance().findById(Integer.parseInt(key.substring(prefix)));
				if (u == null)
					return;
				if (prefix == 4)
					u.tier = v;
				else if (key.startsWith("price"))
					u.price = v;
				else
					u.total = v;
			}
		}
	}

	private void wingmanValue(int slot, String field, String value)
	{
		if (wingmanRecords[slot] == null)
			wingmanRecords[slot] = new Projectile();
		Projectile p = wingmanRecords[slot];
		if (field.equals("pilotName")) {
			p.pilotName = value;
		} else if (field.equals("shipName")) {
			p.shipName = value;
		} else {
			int v = Integer.parseInt(value);
			switch (field) {
			case "shipType": p.shipType = v; break;
			case "shieldLevel": p.shieldLevel = v; break;
			case "boostLevel": p.boostLevel = v; break;
			case "missions": p.missions = v; break;
			case "missionsWon": p.missionsWon = v; break;
			case "kills": p.kills = v; break;
			case "msKills": p.msKills = v; break;
			case "shotsFired": p.shotsFired = v; break;
			case "shotsHit": p.shotsHit = v; break;
			case "balance": p.balance = v; break;
			case "experience": p.experience = v; break;
			default:
				if (field.startsWith("gun"))
					p.gunLevels[Integer.parseInt(field.substring(3)) - 1] = v;
				else
					p.moduleLevels[Integer.parseInt(field.substring(3)) - 1] = v;
			}
		}
	}

	private void shipValue(int ship, String field, String value)
	{
		if (field.equals("name")) {
			shipNames[ship] = value;
			return;
		}
		// h is 0, s 1, b 2; g1..g6 map to 3..8, any other letter n to 8 + n, so m1..m5 map to
		// 9..13.
		int slot = field.equals("h") ? 0 : field.equals("s") ? 1 : field.equals("b") ? 2
				: (field.charAt(0) == 'g' ? 2 : 8) + Integer.parseInt(field.substring(1));
		shipCodes[ship][slot] = Integer.parseInt(value);
	}

	/** The i-th store button is the i-th product with details; the store answers through IabListener */
	public void buyItem(int button)
	{
		int i = 0;
		for (Object sku : hud.skuDetails.keySet())
			if (hud.skuDetails.get(sku) != null && i++ == button) {
				// Request code 10001 comes back through SpaceActivity.onActivityResult to the
				// billing helper.
				spaceActivity.billingHelper.launchPurchaseFlow(spaceActivity, (String) sku, 10001, new IabListener());
				return;
			}
	}

	// ---- textures

	public static void loadTexture(String key, String assetPath)
	{
		preloadTexture(key, assetPath);
	}

	/** Off the GL thread too: the texture manager keeps it, and the renderer uploads what it holds on its frame */
	public static void preloadTexture(String key, String path)
	{
		TextureManager textures = TextureManager.getInstance();
		// A key already held is not loaded again.
		if (textures.contains(key))
			return;
		try (InputStream in = SpaceActivity.appContext.getAssets().open(path)) {
			textures.put(key, new Texture(in));
		} catch (IOException e) {
			Log.e("texture", path + ": " + e.getMessage());
		}
	}

	public static Texture createColorTexture(String key, Color color)
	{
		// An 8 by 8 texture of the single colour.
		Texture t = new Texture(8, 8, color);
		TextureManager.getInstance().put(key, t);
		return t;
	}
}
