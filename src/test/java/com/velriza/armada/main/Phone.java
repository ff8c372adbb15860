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

	/** Taps the centre of the renderer's HudButton in the named field (index: the element of an array field, or -1) */
	public void tap(String field, int index) throws Exception {
		Object value = field(field);
		HudButton b = (HudButton) (index < 0 ? value : java.lang.reflect.Array.get(value, index));
		tap(b.x + b.width / 2, b.y + b.height / 2);
	}

	/** The renderer's field of that name, private ones too */
	public Object field(String name) throws ReflectiveOperationException {
		java.lang.reflect.Field f = GameRenderer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(renderer);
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
