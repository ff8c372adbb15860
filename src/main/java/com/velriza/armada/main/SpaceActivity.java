package com.velriza.armada.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.android.vending.billing.IabHelper;

/**
 * The game's only Activity: a full screen GL surface drawn by the GameRenderer, with touches and
 * gamepad axes handed to the renderer.
 */
public final class SpaceActivity extends Activity
{
	/** Application context for resources, assets, files and Toasts */
	public static Context appContext;
	/** Frame-step debug switch, off */
	public static boolean frameStepDebug;
	/** Vibration timings (off, on, ...) in ms */
	private static final long[] HAPTIC_MEDIUM = { 0, 40 }, HAPTIC_LIGHT = { 0, 15 }, HAPTIC_STRONG = { 0, 80, 40, 80 };

	IabHelper billingHelper;
	private GLSurfaceView glView;
	private GameRenderer renderer;
	/** Finger span of the last pinch event, 0 when no pinch runs */
	private float pinchSpan;
	/** Whether onPause paused the music */
	private boolean musicPaused;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before the game is first made, as SpaceGame's constructor loads sounds and settings
		// through it.
		appContext = getApplicationContext();
		/* the renderer's surface callbacks reach the Activity through the game */
		SpaceGame.getInstance().spaceActivity = this;
		billingHelper = new IabHelper(this);

		glView = new GLSurfaceView(this);
		renderer = new GameRenderer(this);
		glView.setRenderer(renderer);
		setContentView(glView);
	}

	/** Touches run on the UI thread: the handlers show Toasts */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// When a second finger goes down or up, the index is that finger's, so x and y are its
		// point.
		int index = event.getActionIndex();
		int x = (int) event.getX(index);
		int y = (int) event.getY(index);
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// A new first finger ends any pinch left over.
			pinchSpan = 0;
			renderer.setTouchMode(1);
			renderer.onTouchDown(x, y);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			/* two fingers on the sector map zoom it */
			if (event.getPointerCount() == 2 && SpaceGame.getInstance().screenState == 5)
			{
				pinchSpan = span(event);
				renderer.setTouchMode(2);
			}
			renderer.onTouchDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (pinchSpan > 0 && event.getPointerCount() >= 2)
			{
				float s = span(event);
				renderer.setZoom(pinchSpan, s);
				// pinchSpan follows each move, so every zoom step is measured against the last
				// move.
				pinchSpan = s;
			}
			for (int i = 0; i < event.getPointerCount(); i++)
				renderer.onTouchMove((int) event.getX(i), (int) event.getY(i));
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			renderer.onTouchUp(x, y);
			// Lifting any finger ends the pinch and goes back to single touch.
			if (pinchSpan > 0)
			{
				pinchSpan = 0;
				renderer.setTouchMode(1);
			}
			break;
		}
		return true;
	}

	private static float span(MotionEvent event)
	{
		// Only called while at least two pointers are down.
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	/** Gamepad sticks steer like the touch joystick */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
				&& event.getActionMasked() == MotionEvent.ACTION_MOVE)
		{
			renderer.setJoystick(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
			return true;
		}
		return super.onGenericMotionEvent(event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		glView.onPause();
		SpaceGame game = SpaceGame.getInstance();
		// musicPaused marks music this Activity paused, so onResume restarts only that.
		if (game.music != null && game.music.isPlaying())
		{
			game.music.pause();
			musicPaused = true;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		glView.onResume();
		renderer.resetTiming();
		if (musicPaused)
		{
			SpaceGame.getInstance().music.start();
			musicPaused = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results the billing helper does not claim go to the Activity as usual.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		billingHelper.dispose();
	}

	/** Vibrates with pattern 0 (medium), 1 (light) or 3 (strong) */
	public static void performHaptic(int pattern)
	{
		Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
		// Any pattern other than 1 and 3 gives medium; repeat -1 plays the timings once.
		if (vibrator != null)
			vibrator.vibrate(pattern == 1 ? HAPTIC_LIGHT : pattern == 3 ? HAPTIC_STRONG : HAPTIC_MEDIUM, -1);
	}
}
