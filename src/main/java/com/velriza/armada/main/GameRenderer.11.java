package com.velriza.armada.main;

import android.content.res.Resources;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import com.engine.render.af;
import com.engine.render.aw;
import com.engine.render.ay;
import com.engine.render.az;
import com.engine.render.bb;
import com.engine.render.bi;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.state.TextFont;
import com.velriza.armada.state.TextMetrics;

import java.util.ArrayList;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the game screens each frame: timing, touch-driven aim and camera updates,
 * the HUD and the mission overlays.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
	public static aw baseColor;
	public static aw cursorTint;
	public static aw[] dimSprites;
	public static aw[] blueShades;
	public static aw[] alertColors;
	public static aw[] alertSprites;
	public int screenWidth;
	public int screenHeight;
	volatile int pendingState;
	volatile float fadeAlpha;
	public int menuSelection;
	com.a.a.a.g skybox;
	MenuGroup gradientPanel;
	MenuGroup menuPanel2;
	MenuGroup menuPanel3;
	MenuGroup menuPanel5;
	MenuGroup menuPanel4;
	String alarmSound;
	public boolean blueFlash;
	boolean suspended;
	HudButton[] buttons;
	private bb textureManager;
	private int dragStartX;
	private int dragStartY;
	private int frameTimeIndex;
	private az markerSprite;
	private az backdrop;
	private boolean levelLoadPending;
	private float cameraZoom;
	int frame;
	int gridRows;
	public int aiLevel;
	boolean confirmed;
	private HudButton[] shipActionButtons;
	private long frameTime;
	private double deltaTime;
	private int dragX;
	private int dragY;
	private int lastPhase;
	HudButton offlineButton;
	private int cooldown;
	private boolean uiReady;
	private boolean showTerrain;
	private int frameSkip;
	private CombatShip playerShip;
	private int idleCounter;
	private int cellSize;
	private int gridOffsetX;
	private int anchorY;
	private int fadeTimer;
	private int flashAlpha;
	private int bestTargetScore;
	private aw accentColor;
	private int blinkTimer;
	private float blinkRate;
	HudButton backNavButton;
	public com.a.a.n canvas;
	Resources _res;
	bi effectsRenderer;
	af camera;
	com.a.a.a.b lensFlare;
	int cursorX;
	int cursorY;
	double touchX;
	double touchY;
	TextFont smallFont;
	TextFont bodyFont;
	TextFont titleFont;
	TextFont labelFont;
	TextFont captionFont;
	public int selectedIndex = -1;
	private double[] frameTimes;
	private ay cameraPos;
	private int dragSlot;
	private ay fixedAim;
	private ay fromPos;
	private ay music;
	private ay orbitPos;
	private ay anchorPos;
	private int[] layoutValues;
	private ay animationTimer;
	TextMetrics textMetrics;
	private ArrayList messages;
	SpaceGame gameState;
	private aw dimPaint;

	@Override
	public final void onDrawFrame(GL10 unused) {
		// Everything below, including the buffer flip at the end, is skipped while suspended, so a
		// suspended frame presents nothing new.
		if(!suspended) {
		canvas.a(aw.a);

		if(gameState != null && gameState.hud != null) {
			if(gameState.hud.timeout > 0) {
				// The HUD timeout is counted down in milliseconds using the averaged frame time;
				// when it reaches or passes zero it is clamped to zero and requery runs exactly
				// once.
				gameState.hud.timeout -= deltaTime;

				if(gameState.hud.timeout <= 0) {
					gameState.hud.timeout = 0;
					gameState.hud.requery();
				}
			}
		}


		// Screen state 1 is the title screen; the texture is requested once and the pending flag
		// makes the texture manager upload it to the canvas later in the same frame.
		if(gameState.screenState == 1) {
			if(!textureManager.b("title1"))  {
				SpaceGame.loadTexture("title1", "title1.png");
				levelLoadPending = true;
			}
			if(textureManager.b("title1")) {
				// The title image is drawn at full screen width with a 2:1 aspect, centred
				// vertically, with its alpha following blinkTimer so it fades in over the first
				// 100 frames.
				canvas.a(textureManager.d("title1"), 0, (screenHeight - (screenWidth/2)) / 2, 1024, 512, screenWidth, screenWidth / 2, blinkTimer, false);
			}

			if(gameState.levelLoading) {
				titleFont.measure("Loading", textMetrics);
				// Alpha Math.abs(50 - frame) * 2 runs from 100 down to 0 and back as frame cycles
				// 0..99, which gives the pulsing text.
				titleFont.draw(canvas, "Loading", screenWidth/2 - textMetrics.width/2, screenHeight * 95 / 100, Math.abs(50 - frame)*2, dimSprites[1]);
			}
			else
			{
				titleFont.measure("Touch screen to start", textMetrics);
				titleFont.draw(canvas, "Touch screen to start", screenWidth/2 - textMetrics.width/2, screenHeight * 95 / 100, Math.abs(50 - frame)*2, alertColors[1]);
			}
		}

		// Uploading every queued texture can run out of memory; the error is logged and the flag
		// is still cleared so the upload is not retried every frame.
		if(levelLoadPending) {
			try {
				bb.a().a(canvas);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			levelLoadPending = false;
		}

		// States 0, 2 and 4 do not advance timing, AI or steering; in those states frameTime is
		// only reset, so the first timed frame afterwards does not see a huge gap.
		if(gameState.screenState != 0 && gameState.screenState != 2 && gameState.screenState != 4) {
		// A frameTime of 0 means no previous timestamp exists yet, so no elapsed time is recorded
		// on that first pass.
		if(frameTime != 0) {
		long currentFrameTime = System.nanoTime();
		// Nanoseconds divided by 1e6 gives milliseconds, so deltaTime and every rate using it are
		// per millisecond.
		double elapsed = (currentFrameTime - frameTime) / 1000000d;
		frameTimes[frameTimeIndex] = elapsed;
		frameTimeIndex++;
		// frameTimeIndex wraps at 6 to match the six-slot averaging window below.
		if(frameTimeIndex == 6) frameTimeIndex = 0;

		// rolling average over the last six frame times
		deltaTime = 0;
		for(int i = 0; i < 6; i++) {
			deltaTime += frameTimes[i];
		}
		deltaTime /= 6d;
		frameTime = System.nanoTime();


		if (gameState.screenState == 10 && playerShip != null && gameState.pendingInit > 0) {
			if (aiLevel == 0) {
				// Each frame's chance scales with deltaTime / 1000, so the rates are per second.
				// For example, pendingInit 50 gives about a 0.5 chance per second of switching to
				// level 1.
				if (Math.random() < gameState.pendingInit / 100f * deltaTime / 1000d) {
					aiLevel = 1;
				}
			} else if (aiLevel == 1) {
				double roll = Math.random();
				// A single roll splits the chance: below 0.25 per second it goes back to 0,
				// between 0.25 and 0.5 per second it goes to 2 and clears the ship's target.
				if (roll < 0.25 * deltaTime / 1000d) {
					aiLevel = 0;
				} else if (roll < 0.5 * deltaTime / 1000d) {
					aiLevel = 2;
					playerShip.target = null;
				}
			} else if (aiLevel == 2) {
				// Level 2 lasts longer as pendingInit grows. For example, pendingInit 4 gives a
				// 0.25 chance per second of returning to 0.
				if (Math.random() < 1f / gameState.pendingInit * deltaTime / 1000d) {
					aiLevel = 0;
				}
			}
		}

		// Frames longer than 200 ms (pauses, loading stalls) skip the simulation step so objects
		// do not jump forward.
		if(deltaTime < 200 && alarmSound == null && !gameState.levelLoading && !gameState.hasSavedData) {
			gameState.updateFrame(deltaTime);
		}

			double x1 = touchX;
			double y1 = touchY;

			if(gameState.player != null) {
				// A touch offset of exactly (0,0) counts as no input, and steering is ignored
				// while a target is locked.
				if((x1 != 0 || y1 != 0) && gameState.lockedTarget == null) {

					double mag, angle;
					double k = 75;

					if(gameState.configLevelA == 1) {
						k = 75;
					}
					else if(gameState.configLevelA == 2) {
						k = 125;
					}
					else {
						k = 100;
					}

					// steering radius grows with the screen width
					k = (int) (k * (0.6 + screenWidth / 4000d));

					// The drag distance is capped at k, while the angle is kept, so the view
					// offset never exceeds the steering radius.
					mag = Math.min(k, Math.hypot(x1, y1));
					angle = Math.atan2(y1, x1);

					gameState.viewX = (int) (Math.cos(angle) * mag);
					gameState.viewY = (int) (Math.sin(angle) * mag);

					gameState.player.steer(angle, mag);
				}
				else
				{
					gameState.viewX = 0;
					gameState.viewY = 0;


					gameState.player.stopSteering();
				}
			}

			frame++;

			// frame cycles 0..99 and drives every pulsing alpha on this screen.
			if(frame == 100) frame = 0;
		}
		else
		{
			frameTime = System.nanoTime();
		}
		}

		// Pending drag and pinch deltas are applied once, then cleared below so the same gesture
		// is not applied again next frame.
		if(dragX != 0 || dragY != 0 || lastPhase != 0) {
			int x = dragX;
			int y = dragY;
			int sign = lastPhase;

			if(gameState.screenState == 6) {
				// Only the nearest part inside the pick radius (width/14 for pods and engine
				// nodes, width/10 for single meshes) becomes the drag start; otherwise the touch
				// point itself is used.
				if (dragSlot >= 0)
				{
					int closest = -1;
					double dist = Double.MAX_VALUE;
					if (selectedIndex == 0 || selectedIndex == 1) {
						for (int i = 0; i < gameState.rotatingShip.weaponPods.length; i++) {
							gameState.rotatingShip.weaponPods[i].g(fixedAim);
							moveSprite(fixedAim, fromPos);

							double max = Math.hypot(x - fromPos.b, y - fromPos.c);
							if (max < dist && max < (screenWidth / 14)) {
								dist = max;
								closest = i;
							}
						}

						if (closest == -1) {
							dragStartX = x;
							dragStartY = y;
						} else {
							moveSprite(gameState.rotatingShip.weaponPods[closest].H(), fromPos);
							dragStartX = (int) fromPos.b;
							dragStartY = (int) fromPos.c;
						}
					} else if (selectedIndex == 2) {
						moveSprite(gameState.rotatingShip.thrustMesh.H(), fromPos);

						if (Math.hypot(x - fromPos.b, y - fromPos.c) < (screenWidth / 10)) {
							moveSprite(gameState.rotatingShip.thrustMesh.H(), fromPos);
							dragStartX = (int) fromPos.b;
							dragStartY = (int) fromPos.c;
						} else {
							dragStartX = x;
							dragStartY = y;
						}
					} else if (selectedIndex == 3) {
						moveSprite(gameState.rotatingShip.glowMesh.H(), fromPos);

						if (Math.hypot(x - fromPos.b, y - fromPos.c) < (screenWidth / 10)) {
							moveSprite(gameState.rotatingShip.glowMesh.H(), fromPos);
							dragStartX = (int) fromPos.b;
							dragStartY = (int) fromPos.c;
						} else {
							dragStartX = x;
							dragStartY = y;
						}
					} else if (selectedIndex == 4) {
						for (int i = 0; i < gameState.rotatingShip.engineNodes.length; i++) {
							gameState.rotatingShip.engineNodes[i].g(fixedAim);
							moveSprite(fixedAim, fromPos);
							double max = Math.hypot(x - fromPos.b, y - fromPos.c);
							if (max < dist && max < (screenWidth / 14)) {
								dist = max;
								closest = i;
							}
						}

						if (closest == -1) {
							dragStartX = x;
							dragStartY = y;
						} else {
							moveSprite(gameState.rotatingShip.engineNodes[closest].H(), fromPos);
							dragStartX = (int) fromPos.b;
							dragStartY = (int) fromPos.c;
						}
					}
				}
			}
			else if(gameState.screenState == 5)
			{
				// The anchor is only moved while still inside 0..4000 in x and y, so it can
				// overshoot a bound by one step but then stops moving outward.
				if(x > 0 && anchorPos.b < 4000) anchorPos.b += x;
				if(x < 0 && anchorPos.b > 0) anchorPos.b += x;

				if(y > 0 && anchorPos.c < 4000) anchorPos.c += y;
				if(y < 0 && anchorPos.c > 0) anchorPos.c += y;

				// The zoom depth is kept roughly between -5000 and -1500 in the same
				// one-step-overshoot way.
				if(sign > 0 && anchorPos.d < -1500) anchorPos.d += sign;
				if(sign < 0 && anchorPos.d > -5000) anchorPos.d += sign;

				effectsRenderer.a().b(anchorPos);
			}

			lastPhase = 0;
			dragY = 0;
			dragX = 0;
		}

		if(frameSkip > 0)
			frameSkip += deltaTime;


		if (gameState != null &&
				gameState.screenState == 10 &&
				gameState.currentMissionType != 12 &&
				playerShip != null &&
				gameState.lockedTarget == null) {
			playerShip.hide();
			playerShip.glowFx.a(false);
		}

		if(gameState.screenState == 6) {
			canvas.a(textureManager.d("tech"), 5, 5, 1024, 512, screenWidth, screenHeight*90/100, 75, false);
		}
		else if(gameState.screenState == 5) {
			canvas.a(textureManager.d("left"), 0, 0, 512, 512, screenWidth, screenHeight, 75, false);

			if(showTerrain) {
				if(gameState.powerGrid != null && gameState.powerGrid.values != null) {
					for(int y=0; y < gameState.powerGrid.size; y++) {
					for(int x=0; x < gameState.powerGrid.size; x++) {
						// each grid cell spans 400 world units
						fixedAim.b(x * 400, y * 400, 0f);
						moveSprite(fixedAim, fromPos);

						fixedAim.b((x+1) * 400, (y+1) * 400, 0f);
						moveSprite(fixedAim, music);


						if(fromPos != null && music != null) {
						// Cell values are treated as 0..100: 0 draws red (255,0,0), and 100 draws
						// mostly blue (0,0,250), at alpha 100.
						dimPaint.a((int) (255 - gameState.powerGrid.values[x][y] * 2.55), 0, (int) (gameState.powerGrid.values[x][y] * 2.5), 100);


						canvas.a(textureManager.d("white"), 0, 0, (int) fromPos.b, (int) fromPos.c,
								8, 8, (int) (music.b - fromPos.b)- 1, (int) (music.c - fromPos.c) -1, 25, false, dimPaint);
						}
					}
					}
				}
			}
		}
		else if(gameState.screenState == 8 || gameState.screenState == 9) {
			canvas.a(textureManager.d("left"), 0, 0, 512, 512, screenWidth, screenHeight, 75, false);
		}


		if(!gameState.isSceneHidden() && SpaceGame.isOneOf(gameState.screenState, new int[] {10}))
			skybox.a(effectsRenderer, canvas);

		if(!gameState.isSceneHidden() && SpaceGame.isOneOf(gameState.screenState, new int[] {10, 5}) && gameState.currentMissionType != 21 && !gameState.levelLoading) {
			moveSprite(camera.c(), cameraPos);

			if(cameraPos != null && !cameraPos.equals(ay.a)) {
			int size;

			// The sun shrinks as sectorDistance grows and reaches size 0 at distance 10. For
			// example, distance 3 at width 1920 gives (7 * 1920) / 35 = 384 px.
			if(gameState.screenState == 10) size = (int) ((10.0 - gameState.sectorDistance) * screenWidth / 35.0);
			else size = (screenWidth * 8)/35;

			canvas.a(textureManager.d("sun"), (int) cameraPos.b - size/2, (int) cameraPos.c - size/2, 64, 64, size, size, 100, false);
			}
			lensFlare.a(canvas, effectsRenderer);
			lensFlare.a(canvas);
		}

		if(effectsRenderer != null && !gameState.isSceneHidden() && (!gameState.levelLoading || gameState.screenState == 1)) {
			try {
			if(!SpaceGame.isOneOf(gameState.screenState, new int[] {0, 8, 9}) && SpaceGame.inputEnabled && !gameState.exiting)
				effectsRenderer.a(canvas);
			if(effectsRenderer != null && !SpaceGame.isOneOf(gameState.screenState, new int[] {8, 9}))
				effectsRenderer.b(canvas);


			// blinkTimer counts title-screen frames; reaching exactly 100 triggers the one-time
			// loading of all shared assets, and since it never goes past 100, that loading happens
			// only once.
			if(blinkTimer < 100) {
				blinkTimer++;

				if(blinkTimer == 100) {
					// time to load game
					if(!gameState.musicMuted) {
						gameState.music = MediaPlayer.create(SpaceActivity.appContext, com.velriza.armada.R.raw.decodinghistory);
						gameState.music.setVolume(0.5f, 0.5f);
						gameState.music.start();
					}

					gameState.levelLoading = true;

					SpaceGame.loadTexture("glow", "glow.png");
					SpaceGame.createColorTexture("green", aw.d);
					SpaceGame.createColorTexture("invisible", new aw(0, 0, 0, 0));
					SpaceGame.loadTexture("light", "shots/light.png");

					gradientPanel = createPanel(com.velriza.armada.R.drawable.frame);
					menuPanel2 = createPanel(com.velriza.armada.R.drawable.frame1);
					menuPanel3 = createPanel(com.velriza.armada.R.drawable.frame2);
					menuPanel4 = createPanel(com.velriza.armada.R.drawable.frame3);
					menuPanel5 = createPanel(com.velriza.armada.R.drawable.frameblack);

					SpaceGame.loadTexture("lens1", "lens/lens1.jpg");
					SpaceGame.loadTexture("lens2", "lens/lens2.jpg");
					SpaceGame.loadTexture("lens3", "lens/lens3.jpg");
					SpaceGame.loadTexture("lens4", "lens/lens4.jpg");

					lensFlare = new com.a.a.a.b(ay.a, "lens1", "lens2", "lens3", "lens4");
					lensFlare.a(screenWidth * 15 / 1920f);
					lensFlare.a();

					for(int i = 0; i < 40; i++) {
						// File names are padded to three digits, so explosion0 maps to
						// Explosion_001.png and explosion9 maps to Explosion_010.png.
						SpaceGame.loadTexture("explosion" + i, "explosion/Explosion_0" + (i+1 < 10 ? "0" : "") + "" + (i+1) + ".png");
					}

					SpaceGame.loadTexture("wave", "wave.png");
					SpaceGame.loadTexture("particle", "objects/particle.png");

					SpaceGame.loadTexture("planet_tex1_128x64", "planets/planet_tex1_128x64.jpg");
					SpaceGame.loadTexture("planet_tex2_128x64", "planets/planet_tex2_128x64.jpg");
					SpaceGame.loadTexture("planet_tex4_128x64", "planets/planet_tex4_128x64.jpg");
					SpaceGame.loadTexture("planet_tex8_128x64", "planets/planet_tex8_128x64.jpg");
					SpaceGame.loadTexture("planet_tex9_128x64", "planets/planet_tex9_128x64.jpg");
					SpaceGame.loadTexture("planet_tex10_128x64", "planets/planet_tex10_128x64.jpg");
					SpaceGame.loadTexture("planet_tex14_128x64", "planets/planet_tex14_128x64.jpg");
					SpaceGame.loadTexture("planet_tex15_128x64", "planets/planet_tex15_128x64.jpg");
					SpaceGame.loadTexture("planet_tex20_128x64", "planets/planet_tex20_128x64.jpg");
					SpaceGame.loadTexture("planet_tex22_128x64", "planets/planet_tex22_128x64.jpg");
					SpaceGame.loadTexture("front", "sky4/front.png");
					SpaceGame.loadTexture("back", "sky4/back.png");
					SpaceGame.loadTexture("left", "sky4/left.png");
					SpaceGame.loadTexture("right", "sky4/right.png");
					SpaceGame.loadTexture("down", "sky4/down.png");
					SpaceGame.loadTexture("up", "sky4/up.png");

					skybox = new com.a.a.a.g();


					loadTextures();

					// This queues the upload of everything loaded above for the next pass through
					// the pending check.
					levelLoadPending = true;

					if(SpaceGame.needsTutorial()) {
						gameState.currentMissionType = 19;
						gameState.difficulty = 0;
					}
					gameState.levelLoading = false;
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The flash alpha rises by 2 per frame up to bestTargetScore, which is then reset to 0,
		// and it fades out by 4 per frame after that.
		if(bestTargetScore > 0 && flashAlpha <= bestTargetScore) {
			flashAlpha+=2;
			if(flashAlpha >= bestTargetScore) {
				flashAlpha = bestTargetScore;
				bestTargetScore = 0;
			}
		}
		else if(flashAlpha > bestTargetScore) {
			flashAlpha-=4;
		}

		if(flashAlpha > 0) {
			canvas.a(markerSprite, 0, 0, 0, 0, 8, 8, screenWidth, screenHeight, flashAlpha, true, accentColor);
		}

		if(gameState.screenState == 10 && gameState.pendingInit > 0) {
			canvas.a(textureManager.d("green"), 0, 0, 8, 8, screenWidth, screenHeight, gameState.pendingInit, true);
		}

		if(gameState.lockedTarget == null) {

		// A pendingState of -1 means a fade-in is running: fadeAlpha falls by 1 per 10 ms, and
		// pendingState returns to 0 when the fade is done.
		if(pendingState == -1) {
			fadeAlpha -= deltaTime / 10.0;
			if(fadeAlpha <= 0) {
				pendingState = 0;
				fadeAlpha = 0;
			}
		}

		// Screen overlays are drawn only while no target is locked.
		switch(gameState.screenState) {
			case 4:
				// mission briefing
				smallFont.draw(canvas, gameState.currentMissionType == 4 ? "MISSION_DEFEND_TRANSPORT"
						: gameState.currentMissionType == 5 ? "MISSION_ATTACK_TRANSPORT"
						: gameState.currentMissionType == 7 ? "MISSION_DEFEND_PLANET"
						: gameState.currentMissionType == 8 ? "MISSION_ATTACK_PLANET"
						: gameState.currentMissionType == 6 ? "MISSION_ATTACK_TRANSPORTS"
						: gameState.currentMissionType == 2 ? "MISSION_PLANET_PATROL"
						: gameState.currentMissionType == 9 ? "MISSION_FLEETBATTLE"
						: gameState.currentMissionType == 1 ? "MISSION_DESTROYER_PATROL"
						: gameState.currentMissionType == 10 ? "MISSION_PIRATES"
						: gameState.currentMissionType == 11 ? "MISSION_ASTEROIDS"
						: gameState.currentMissionType == 21 ? "MISSION_PLANETARY"
						: gameState.currentMissionType == 13 ? "MISSION_SWARM"
						: gameState.currentMissionType == 14 ? "MISSION_SUPPORT"
						: gameState.currentMissionType == 15 ? "MISSION_ATTACK_STATION"
						: gameState.currentMissionType == 3 ? "MISSION_STATION"
						: gameState.currentMissionType == 16 ? "MISSION_TURRET"
						: gameState.currentMissionType == 18 ? "MISSION_SIM"
						: gameState.currentMissionType == 19 ? "MISSION_TUTORIAL" : "MISSION_TEST",
						200, 200, 255, aw.b);
				smallFont.draw(canvas, "Difficulty: " + gameState.difficulty, 200, 600, 255, aw.b);

				smallFont.draw(canvas, "Start", 900, 400, 100, aw.c);
				break;

			case 5:
				drawFrame();
				break;
			case 6:
				drawHud();
				break;
			case 8:
				drawStatsScreen();
				break;
			case 9:
				drawLeaderboard();
				break;
			case 10:
				if(playerShip != null)
					drawHud2();
				break;
			default:
				break;
		}

		if (gameState.onlineMode && gameState.screenState != 10 && pendingState == 0) {
			titleFont.draw(canvas, "Offline", screenWidth * 50 / 100, screenHeight * 5 / 100, 70, aw.b);
			if(gameState.screenState == 5)
				offlineButton.draw(75, aw.b);
		}

		if(alarmSound != null) {
			try {
				drawScreen();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		if (confirmed) {
			// scrolling credits
			blinkRate += screenHeight / 750f;
			// The credits scroll upward by height/750 pixels per frame, which takes about 750
			// frames to cross the screen.
			menuPanel5.draw(canvas, -1, -1, screenWidth + 2, screenHeight + 2, 90);

			labelFont.draw(canvas, SpaceActivity.appContext.getString(com.velriza.armada.R.string.credits), screenWidth/20, (int) (screenHeight - blinkRate), 255, blueShades[5]);
		}
		}

		if(cooldown > 0 && gameState.screenState == 5) {
			effectsRenderer.a().a(animationTimer, (float) deltaTime);
			if(pendingState == 0) {
				titleFont.measure("Zooming in to sector", textMetrics);
				titleFont.draw(canvas, "Zooming in to sector", screenWidth/2 - textMetrics.width/2,
				screenHeight * 85 / 100, Math.min(100, cooldown/10), aw.b);
			}
			// The zoom-in countdown uses milliseconds; its text alpha is min(100, cooldown / 10),
			// so it fades out over the last second.
			cooldown-=deltaTime;
			if(cooldown <= 0) {
				cooldown = 0;
				animationTimer.a(ay.a);
			}
		}

		if(fadeTimer > 0) {
			canvas.a(backdrop, 0, 0, 8, 8, screenWidth, screenHeight, fadeTimer, false);
			fadeTimer--;

			// For mission type 12, the stage switch happens once, midway through the black fade,
			// while the screen is still covered.
			if(fadeTimer == 50 && gameState.screenState == 10 &&
					gameState.currentMissionType == 12) {
				gameState.enterStage(gameState.stage);
			}
		}

		if(gameState.radioTimer > 0.0 && !gameState.isSceneHidden() && gameState.radioMessage != null
				&& (gameState.radioSender == null || gameState.radioSender.isAlive() || gameState.radioMessage.equals("Ejecting!"))) {
			titleFont.draw(canvas, (gameState.radioSender != null ? (gameState.radioSender.getCallsign() == null ? "Wingman: " :
						gameState.radioSender.getCallsign() + ": ") : "") + gameState.radioMessage,
					gameState.radioFromId != -1 ? gameState.radioFromId : screenWidth/20,
					(int) (gameState.radioToId != -1 ? gameState.radioToId : screenHeight/5.6), 100, cursorTint);
		}

		if(gameState.screenState == 10 && playerShip != null && !gameState.levelLoading && !gameState.exiting && alarmSound == null) {
			if(!playerShip.isAlive()) {
				titleFont.measure("EJECTING", textMetrics);
				titleFont.draw(canvas, "EJECTING", screenWidth/2 - textMetrics.width/2, (int) (screenHeight/ 2.5), 255, aw.b);
			}
			else if(gameState.landingMode != 0) {
				titleFont.measure("MISSION ENDS", textMetrics);
				titleFont.draw(canvas, "MISSION ENDS", screenWidth/2 - textMetrics.width/2, (int) (screenHeight/ 2.5), 255, aw.b);
			}
		}


		if(gameState.hudPending) {
			bodyFont.measure("Contacting HQ", textMetrics);
			gradientPanel.draw(canvas, screenWidth/2 - textMetrics.width/2 - screenWidth/40, screenHeight * 78 / 100, textMetrics.width + screenWidth/20, screenHeight/10, 100, aw.a);

			canvas.a(markerSprite, (screenWidth/2) - 50 + (Math.abs(50 - frame)*2), screenHeight * 85 / 100, 8, 8, screenWidth / 100, screenWidth / 100, 255, false);


			bodyFont.measure("Contacting HQ", textMetrics);
			bodyFont.draw(canvas, "Contacting HQ", screenWidth/2 - textMetrics.width/2, screenHeight * 82 / 100, 255, aw.b);
		}

		if(gameState.screenState != 1 && gameState.levelLoading) {
			titleFont.measure("Loading", textMetrics);
			titleFont.draw(canvas, "Loading", screenWidth/2 - textMetrics.width/2, gameState.screenState == 0 ? screenHeight * 9 / 10 : screenHeight * 7 / 10, Math.abs(50 - frame)*2, dimSprites[1]);
		}
		else  {
			if(gameState.exiting) {
				titleFont.measure("TOUCH SCREEN TO START MISSION", textMetrics);
				titleFont.draw(canvas, "TOUCH SCREEN TO START MISSION", screenWidth/2 - textMetrics.width/2, screenHeight * 7 / 10, Math.abs(50 - frame)*2, alertColors[1]);
			}
		}

		if((gameState.levelLoading || gameState.exiting) && gameState.screenState == 10) {
			menuPanel4.draw(canvas, 0, 0, screenWidth, screenHeight, 25, blueShades[6]);

			if(gridRows > 0) {
				if(gridRows > 2) {
					labelFont.measure("Hint", textMetrics);
					labelFont.draw(canvas, "Hint",  screenWidth/2 - textMetrics.width/2, (int) (screenHeight / 3), 100, alertSprites[1]);
				}
				else
				{
					labelFont.measure("Welcome to Black Knight Squadron", textMetrics);
					labelFont.draw(canvas, "Welcome to Black Knight Squadron",  screenWidth/2 - textMetrics.width/2, (int) (screenHeight / 3), 100, blueShades[2]);

					// portrait
					drawCrewPortrait(1, 0, screenHeight - (int) (screenWidth / 5));
				}

				// The hint array is indexed directly by gridRows, so it must have more than
				// gridRows entries.
				String hint = _res.getStringArray(com.velriza.armada.R.array.hint)[gridRows];

				if(hint != null) {
					titleFont.measure(hint, textMetrics);
					titleFont.draw(canvas, hint, screenWidth/2 - textMetrics.width/2, (int) (screenHeight / 2.5), 100, gridRows == 2 ? aw.b : alertSprites[0]);
				}

			}
		}
		smallFont.draw(canvas, gameState.logBuffer.toString(), 200, 100, 100, aw.c);

		if(backdrop != null && pendingState == -1) {
			// With fadeAlpha between 0 and 200, this gives alpha = 100 - |fadeAlpha - 100|, which
			// peaks at 100 when fadeAlpha is 100.
			canvas.a(backdrop, 0, 0, 8, 8, screenWidth, screenHeight, (int) Math.abs(Math.abs(fadeAlpha - 100f) - 100f), false);
		}

		// The frame is flushed here, so anything drawn after this line shows up only on the next
		// frame.
		canvas.g();

		// State 0 builds the 3D world and camera once, then changes to state 1, so this block runs
		// only on the very first frame.
		if(gameState.screenState == 0) {
			try {
				Thread.sleep(100);
			}
			catch(InterruptedException e) {}
			effectsRenderer = new bi();
			effectsRenderer.a(125, 125, 125);
			gameState.attachRenderer(effectsRenderer);
			effectsRenderer.a(10.0f, 9000.0f);

			camera = new af(effectsRenderer);
			camera.a();
			camera.b();
			gameState.changeScreen(1);

			textureManager = bb.a();

			backdrop = SpaceGame.createColorTexture("black", aw.a);
			markerSprite = SpaceGame.createColorTexture("white", aw.b);
		}

		blueFlash = false;
		}
	}
}
