package com.velriza.armada.main;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velriza.armada.R;
import com.velriza.armada.server.GameServer;

import java.io.FileWriter;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part under Robolectric, as the start and the tests need it: starts the game-server
 * stand-in and points the server setting at it, starts SpaceActivity, calls the renderer as the GL
 * thread would, and delivers touches to the Activity as MotionEvents.
 */
public final class Phone {

	/**
	 * Tests give their tap points as fractions of this screen.
	 */
	public static final int WIDTH = 1920, HEIGHT = 1080;
	private static final long FRAME_MS = 16;

	public final GameServer server;
	private final ActivityController<SpaceActivity> controller;
	public SpaceActivity activity;
	public SpaceGame game;
	public GameRenderer renderer;

	/** Boots the game to its first frame, against a fresh server (or the one given) */
	public static Phone boot(GameServer given) throws Exception {
		GameServer server = given != null ? given : new GameServer();
		// start() returns the address the constructor puts into the armada.server property.
		Phone phone = new Phone(server, server.start());
		phone.frames(1);
		return phone;
	}

	/** Boots as a pilot who played before: the user id a first run writes is in the app's files */
	public static Phone bootLaterRun(GameServer given) throws Exception {
		Phone phone = boot(given);
		// Written after the first frame and before any title touch; any fresh UUID will do.
		try (FileWriter out = new FileWriter(SpaceGame.getUserIdPath())) {
			out.write(UUID.randomUUID().toString());
		}
		return phone;
	}

	/** The app closes and starts again into the same files (a later run), against the same server */
	public Phone reboot() throws Exception {
		// The old activity goes down before the new one is built; the server keeps running for the
		// next boot.
		controller.pause().stop().destroy();
		// The property still holds this server's address from the earlier boot.
		Phone phone = new Phone(server, System.getProperty("armada.server"));
		phone.frames(1);
		return phone;
	}

	private Phone(GameServer server, String address) throws Exception {
		this.server = server;
		ShadowLog.stream = System.out;
		// Set before the activity is built, so the game talks to this server.
		System.setProperty("armada.server", address);
		/* the phone can play the title music */
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.velriza.armada/" + R.raw.decodinghistory),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		/* a new process: the game's own statics start afresh */
		SpaceGame.instance = null;
		// Static, so a test that ended with input off would leave it off.
		SpaceGame.inputEnabled = true;
		controller = Robolectric.buildActivity(SpaceActivity.class).setup();
		activity = controller.get();
		game = SpaceGame.getInstance();
		renderer = game.ui;
		renderer.onSurfaceCreated(null, null);
		// Sized before the first frame, so the buttons are laid out for WIDTH x HEIGHT.
		renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
	}

	/**
	 * Boots twice into the same files dir, as a returning player: the first run's title touch (which
	 * launches the tutorial) leaves the user id behind. Returns the second boot, on the sector map,
	 * once the server's greeting and first mission offers are read and the screen takes drags.
	 */
	public static Phone bootReturning() throws Exception {
		Phone first = boot(null);
		first.touchTitle();
		// Whether the condition held is not checked; the second boot goes on regardless.
		first.until(() -> !first.game.levelLoading && SpaceGame.inputEnabled && !first.game.requestPending, 20000);
		first.stop();
		Phone phone = boot(first.server);
		phone.touchTitle();
		phone.awaitOffers();
		return phone;
	}

	/**
	 * Boots a first run whose title opens the sector map, the tutorial that the title sets up taken
	 * off again: quicker than bootReturning, for the tests of rules behind the map.
	 */
	public static Phone bootToMap() throws Exception {
		Phone phone = boot(null);
		phone.until(() -> (int) phone.ui("titleFrames") == 100, 10000);
		phone.game.currentMissionType = 0;
		phone.touchTitle();
		phone.awaitOffers();
		return phone;
	}

	/**
	 * On the map: asks the first mission offers at once (not when the offer timer runs out, amid the
	 * test's own requests), then draws frames until they are read and the screen takes drags
	 */
	private void awaitOffers() throws InterruptedException {
		settle();
		// 1 ms left: the next frame's 16 ms runs the offer timer out.
		game.missionTimeLeft = 1;
		// -1 marks a slot with no offer, as ServerReplyTest shows.
		until(() -> game.missionXs[0] >= 0 && !game.requestPending, 10000);
	}

	/** Draws frames until no server reply is awaited and the screen takes drags (its fade is done) */
	public void settle() throws InterruptedException {
		until(() -> !game.requestPending && (int) ui("fadeTimer") <= 50, 10000);
	}

	/**
	 * Draws n frames about 16 ms apart, running the UI thread's queue between them. Each frame
	 * gives the game 16 ms of its time, as at 60 frames a second, however long the machine takes
	 * to draw it: the frame's start the renderer measures from is set 16 ms back.
	 */
	public void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			// 0 means the renderer has not timed a frame yet, so the first frame is left alone. 16
			// ms back is 16,000,000 ns.
			if (this.<Long>ui("frameTime") != 0)
				ReflectionHelpers.setField(renderer, "frameTime", System.nanoTime() - FRAME_MS * 1000000);
			renderer.onDrawFrame(null);
			// Runs what was posted to the UI thread, such as dialog answers, before the next
			// frame.
			shadowOf(Looper.getMainLooper()).idle();
			// Real time, so the server's thread can answer between frames.
			Thread.sleep(FRAME_MS);
		}
	}

	/**
	 * Draws frames until the condition holds or ms of the game's time pass (ms / 16 frames, which
	 * take at least as long on the clock); says whether it holds
	 */
	public boolean until(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
		// Example: 20000 ms allows at most 1250 frames; a condition already true draws none, and
		// ms under 16 draws none.
		for (long n = ms / FRAME_MS; n > 0 && !condition.getAsBoolean(); n--)
			frames(1);
		// Checked again, so the last frame's outcome counts.
		return condition.getAsBoolean();
	}

	/** Waits for the title's assets to load, touches the title and lets the fade to the next screen pass */
	public void touchTitle() throws InterruptedException {
		if (!until(() -> renderer.goOnlineButton != null && !game.levelLoading, 20000))
			throw new AssertionError("the title's assets did not load");
		tap(WIDTH / 2, HEIGHT / 2);
		// 60 frames give the fade 960 ms of game time.
		frames(60);
	}

	/** One of the renderer's fields, private ones too (its buttons) */
	public <T> T ui(String field) {
		return ReflectionHelpers.getField(renderer, field);
	}

	/** Taps the button's centre */
	public void tap(HudButton button) throws InterruptedException {
		tap(button.x + button.width / 2, button.y + button.height / 2);
	}

	public void down(int x, int y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
	}

	public void move(int x, int y) throws InterruptedException {
		touch(MotionEvent.ACTION_MOVE, x, y);
	}

	public void up(int x, int y) throws InterruptedException {
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A finger down and up at one point, with a few frames between */
	public void tap(int x, int y) throws InterruptedException {
		down(x, y);
		// A few frames between down and up, so the game sees the finger held.
		frames(3);
		up(x, y);
		frames(3);
	}

	private void touch(int action, int x, int y) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		// Recycled only after the activity has handled it.
		event.recycle();
		frames(1);
	}

	public void stop() {
		// Only the server stops; the activity is left as it is.
		server.stop();
	}
}
