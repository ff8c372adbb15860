package com.velriza.armada.main;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import com.engine.render.af;
import com.engine.render.aw;
import com.engine.render.bb;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GameRenderer implements GLSurfaceView.Renderer {
	Resources	resources;
	private bb textureManager;
	
	public static aw[] bonusTints;
	public static aw[] blueShades;

	public int		selectedIndex	= -1;
	double	touchX;

	SpaceGame		gameState;

	MenuButton	backButton2;
	MenuButton[]	buttons;

	private int		cellSize;
	private int		fireButtonX;
	private int		crewCount;
	private int	boostLevel;
	private int[]	buttonScreenX;

	private int[]					buttonScreenY;
	com.velriza.armada.state.TextFont				smallFont, bodyFont, titleFont, labelFont, captionFont;
	public int						screenWidth, screenHeight;

	public com.a.a.n	canvas;

	af								camera;

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		// The previous canvas is handed to b() before a new one replaces it on each resize.
		if (canvas != null) canvas.b();
		Log.d("state","onsurfacechanged");
		canvas = new com.a.a.n(width, height, (byte) 0);
		resources = SpaceActivity.appContext.getResources();

		com.a.a.j.d = 16384;
		com.a.a.j.e = 32;
		com.a.a.j.w = 0.01f;
		com.a.a.j.v = 0.0f;
		com.a.a.j.g = 300.0f;

   

		if ( textureManager != null) Log.i("state","Texcount " + textureManager.b());


		Log.i("render", "onSurfaceChanged");
		screenWidth = width;
		screenHeight = height;
		// Fonts, button positions and the texture manager are built only on the first surface
		// change; later calls reuse them even if width and height differ.
		if(textureManager == null){
			Paint	textPaint	= new Paint();
			textPaint
					.setTypeface(Typeface.createFromAsset(SpaceActivity.appContext.getAssets(), "frau.ttf"));
			// One Paint is reused, so each TextFont is built before the next size is set; at 1280
			// px the sizes are 32, 40, 51, 85 and 160.
			textPaint.setTextSize(screenWidth / 40);
			smallFont = new com.velriza.armada.state.TextFont(textPaint);
		
			textPaint.setTextSize(screenWidth / 32);
			bodyFont = new com.velriza.armada.state.TextFont(textPaint);

			textPaint.setTextSize(screenWidth / 25);
			titleFont = new com.velriza.armada.state.TextFont(textPaint);

			textPaint.setTextSize(screenWidth / 15);
			labelFont = new com.velriza.armada.state.TextFont(textPaint);

			textPaint.setTextSize(screenWidth / 8);
			captionFont = new com.velriza.armada.state.TextFont(textPaint);

			
				// Buttons 0 and 1 share a row, as do 2 and 3; the right column starts at
				// screenWidth / 5.5 from the right edge plus a screenWidth / 40 inset, and the
				// left column sits screenWidth / 10 further left. These arrays must already be
				// allocated, since the shown code never creates them.
				buttonScreenX[0] = (int) ((screenWidth - screenWidth / 5.5) + (screenWidth / 40));
				buttonScreenY[0] = (screenHeight / 3) + (screenWidth / 40);

				buttonScreenX[1] = (int) ((screenWidth - screenWidth / 5.5) - (screenWidth / 10) + (screenWidth / 40));
				buttonScreenY[1] = (screenHeight / 3) + (screenWidth / 40);

				buttonScreenX[2] = (int) ((screenWidth - screenWidth / 5.5) + (screenWidth / 40));
				// The second row is screenWidth / 10 above the first, so the 2x2 grid is spaced in
				// width units on both axes.
				buttonScreenY[2] = (screenHeight / 3) - (screenWidth / 10) + (screenWidth / 40);

				buttonScreenX[3] = (int) ((screenWidth - screenWidth / 5.5) - (screenWidth / 10) + (screenWidth / 40));
				buttonScreenY[3] = (screenHeight / 3) - (screenWidth / 10) + (screenWidth / 40);

			boostLevel = (screenHeight / 16);

			textureManager = bb.a();
		

		com.a.a.a.c.a();
		DisplayMetrics metrics = new DisplayMetrics();
		gameState.spaceActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// physical screen diagonal in inches
		double screenSize = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
		// Larger physical screens get smaller cells: at 1280 px wide and a 5 inch diagonal, 320 -
		// 5 * 1280 / 150 gives 277.
		cellSize = (int) ((screenWidth / 4) - screenSize * screenWidth / 150.0);
		
		fireButtonX = screenWidth - cellSize * 3 / 5;
		crewCount = screenHeight - screenHeight / 3;
		}

	}

}
