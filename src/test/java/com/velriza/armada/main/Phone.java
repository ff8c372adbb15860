package com.velriza.armada.main;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velriza.armada.R;
import com.velriza.armada.server.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part under Robolectric, as the start and the tests need it: starts the game-server
 * stand-in and points the server setting at it, starts SpaceActivity, calls the renderer as the GL
 * thread would, and delivers touches to the Activity as MotionEvents.
 */
public final class Phone {

	public static final int WIDTH = 1920, HEIGHT = 1080;

	public final GameServer server;
	public SpaceActivity activity;
	public SpaceGame game;
	public GameRenderer renderer;

	/** Boots the game to its first frame, against a fresh server (or the one given) */
	public static Phone boot(GameServer server) throws Exception {
		Phone phone = new Phone(server);
		phone.frames(1);
		return phone;
	}

	private Phone(GameServer given) throws Exception {
		ShadowLog.stream = System.out;
		server = given != null ? given : new GameServer();
		System.setProperty("armada.server", server.start());
		/* the phone can play the title music */
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.velriza.armada/" + R.raw.decodinghistory),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		SpaceGame.instance = null;
		SpaceGame.inputEnabled = true;
		activity = Robolectric.buildActivity(SpaceActivity.class).setup().get();
		game = SpaceGame.getInstance();
		renderer = game.ui;
		renderer.onSurfaceCreated(null, null);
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
		first.until(() -> !first.game.levelLoading && SpaceGame.inputEnabled && !first.game.hudPending, 20000);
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
		phone.until(() -> (int) phone.get("blinkTimer") == 100, 10000);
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
		game.missionTimeLeft = 1;
		until(() -> game.missionXs[0] >= 0 && !game.hudPending, 10000);
	}

	/** Waits for the title's assets, then touches the title */
	public void touchTitle() throws InterruptedException {
		until(() -> (int) get("blinkTimer") == 100, 10000);
		tap(WIDTH / 2, HEIGHT / 2);
	}

	/** Draws frames until no server reply is awaited and the screen takes drags (its fade is done) */
	public void settle() throws InterruptedException {
		until(() -> !game.hudPending && (int) get("fadeTimer") <= 50, 10000);
	}

	/** A field of the renderer, private ones too */
	@SuppressWarnings("unchecked")
	public <T> T get(String field) {
		try {
			java.lang.reflect.Field f = GameRenderer.class.getDeclaredField(field);
			f.setAccessible(true);
			return (T) f.get(renderer);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(field, e);
		}
	}

	/** Taps the centre of a button */
	public void tap(HudButton button) throws InterruptedException {
		tap(button.x + button.width / 2, button.y + button.height / 2);
	}

	/** Draws n frames about 16 ms apart, running the UI thread's queue between them */
	public void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			renderer.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(16);
		}
	}

	/** Draws frames until the condition holds or ms pass; says whether it holds */
	public boolean until(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			frames(1);
		return condition.getAsBoolean();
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
		frames(3);
		up(x, y);
		frames(3);
	}

	private void touch(int action, int x, int y) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		frames(1);
	}

	public void stop() {
		server.stop();
	}
}
