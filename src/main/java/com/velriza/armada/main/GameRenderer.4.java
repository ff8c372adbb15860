package com.velriza.armada.main;

import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import com.engine.render.Camera;
import com.engine.render.Color;
import com.engine.render.SpriteCanvas;
import com.engine.render.Texture;
import com.engine.render.TextureManager;
import com.engine.render.Vec3;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.text.TextFont;
import com.velriza.armada.text.TextMetrics;

public final class GameRenderer implements GLSurfaceView.Renderer {
	
	public static Color fadeColor;
	
	public static Color cursorTint;
	
	public static Color[] dimSprites;
	
	public static Color[] bonusTints;
	
	public static Color[] blueShades;
	
	public static Color[] alertColors;
	
	public SpriteCanvas canvas;
	private TextureManager textureManager;

	Camera camera;
	int frame;
	private int idleTimer;
	private Color accentColor;
	
	public int selectedIndex = -1;
	
	private int bestTargetScore;
	
	private double deltaTime;
	
	/** Reference to the main game. */
	SpaceGame gameState;
	
	/** Application resources. */
	Resources resources;
	
	TextFont bodyFont;
	
	TextFont titleFont;
	
	TextFont labelFont;
	
	TextMetrics textMetrics;
	
	HudButton[] buttons;
	HudButton backButton2;
	
	NinePatchRenderer backgroundDrawer;
	NinePatchRenderer overlayPanel;
	NinePatchRenderer dialogGroup;
	NinePatchRenderer activePanel;
	
	String alarmSound;
	
	int frameCount;
	private int gridOffsetX;
	private int gridOffsetY;
	public int screenWidth, screenHeight;
	int anchorY;
	
	private int cooldown;
	
	float displayedExperience;
	private float blinkRate;
	
	int bonusFrames;
	private Texture backdrop;
	private Texture markerSprite;
	
	volatile int pendingState;
	volatile float fadeAlpha;
	
	double touchX;
	
	private Color dimPaint;
	
	private boolean enabled;
	
	private int stateCounter;
	
	private CombatShip playerShip;
	
	private Vec3 cameraPos;
	
	private Vec3 fixedAim;
	
	private Vec3 fromPos;
	
	private void drawFrame() {
		/* Sector map with the offered missions. */
		if (pendingState <= 0) {
			dialogGroup.draw(canvas,
			         0, 0, this.screenWidth, this.screenHeight * 90 / 100, 25);
			
			for (int i = 0; i < gameState.powerGrid.sectorCount; i++) {
				// Sector grid cells are 400 units apart, and the +0.5 centres the point inside the
				// cell. The same scale is used for mission markers at 218.
				fixedAim.set(
				          (gameState.powerGrid.sectorX[i] + 0.5F) * 400.0F,
				          (gameState.powerGrid.sectorY[i] + 0.5F) * 400.0F,
				          (gameState.powerGrid.sectorZ[i] + 0.5F) * 400.0F);
				moveSprite(fixedAim, this.cameraPos);
				
				/* Tint the sector name by its power balance. */
				if (gameState.powerGrid.sectorPower != null) {
					// Power 0..100 maps to a red channel of 255 down to 100 and a blue channel of
					// 100 up to 255. For example, power 50 gives about 177/100/177. The colour is
					// only used offline, because online names draw in the default colour.
					dimPaint.set(
					                (int) (155.0 - gameState.powerGrid.sectorPower[gameState.powerGrid.sectorX[i]][gameState.powerGrid.sectorY[i]]
					                        *
					                        1.55 + 100.0),
					                100, (int) (gameState.powerGrid.sectorPower[gameState.powerGrid.sectorX[i]][gameState.powerGrid.sectorY[i]]
					                           *
					                           1.55 + 100.0), 100);
				}
				
				// Measures the name first so it can be centred on the projected x position.
				bodyFont.measure(gameState.powerGrid.sectorNames[i],
				               this.textMetrics);
				
				// moveSprite is expected to fill cameraPos. The null guard skips the label instead
				// of failing.
				if (cameraPos != null) {
					bodyFont.draw(this.canvas,
					            gameState.powerGrid.sectorNames[i],
					            (int) cameraPos.x - this.textMetrics.width / 2,
					            (int) cameraPos.y, 70,
					            gameState.onlineMode ? Color.DEFAULT : dimPaint);
				}
			}
			if (!gameState.onlineMode) {
				canvas.drawSprite(textureManager.getTexture("coin"),
				                this.screenWidth / 32, this.screenHeight / 60,
				                64, 64, this.screenWidth / 30,
				                this.screenWidth / 30, 100, false);
				
				titleFont.draw(this.canvas,
				                String.valueOf(gameState.profile.getCoins()), this.screenWidth / 12,
				                this.screenHeight / 20, 100, Color.DEFAULT);
				
				canvas.drawSpriteRegion(textureManager.getTexture("wrench"), 0, 0,
				                this.screenWidth * 18 / 100, this.screenHeight / 60,
				                64, 64, this.screenWidth / 30,
				                this.screenWidth / 30, 100, false,
				                GameRenderer.alertColors[2]);
				
				titleFont.draw(this.canvas,
				                gameState.profile.getRepairs() > 1000
				                ? "unlim."
				                : String.valueOf(gameState.profile.getRepairs()),
				                this.screenWidth * 22 / 100, this.screenHeight / 20, 100, Color.DEFAULT);
				
				if ((gameState.profile.repairTime -
				            System.currentTimeMillis()) > 0L) {
					bodyFont.draw(this.canvas,
					                "Repair time " +
					                formatRepairTime(),
					                this.screenWidth / 32, this.screenHeight / 10, 100, Color.DEFAULT);
				}
			}
			
			if (!gameState.onlineMode && gameState.missionXs[0] >= 0) {
				titleFont.measure("Select mission", this.textMetrics);
				final int labelWidth = this.textMetrics.width,
				        labelHeight = this.textMetrics.height;
				activePanel.drawTinted(canvas,
				                this.screenWidth / 2 - labelWidth / 2 -
				                this.screenWidth / 100,
				                this.screenHeight * (1000 - this.cooldown) / 15000 -
				                labelHeight - this.screenHeight / 100,
				                this.screenWidth / 50 + labelWidth,
				                labelHeight + this.screenHeight / 40, 50, blueShades[6]);
				
				titleFont.draw(this.canvas,
				                "Select mission", this.screenWidth / 2 - labelWidth / 2,
				                this.screenHeight * (1000 - this.cooldown) / 15000 -
				                this.screenHeight / 80, 255, Color.DEFAULT);
				
				if (gameState.missionTimeLeft > 0) {
					bodyFont.draw(this.canvas,
					                "Mission time", (int) (this.screenWidth / 1.5),
					                this.screenHeight * 5 / 100, 100, Color.DEFAULT);
					
					// The background gauge width is screenWidth * 60000 / 500000, which is 0.12 of
					// the width. The fill at 195 uses missionTimeLeft in place of 60000, so that
					// value reads as the full gauge. Values above it draw past the background.
					canvas.drawSprite(textureManager.getTexture("energyold"),
					                this.screenWidth * 82 / 100, this.screenHeight * 37 / 1000,
					                128, 32, this.screenWidth * 60000 / 500000,
					                this.screenHeight / 60, 100, false);
					
					canvas.drawSprite(textureManager.getTexture("energy"),
					                this.screenWidth * 82 / 100, this.screenHeight * 37 / 1000,
					                128, 32,
					                this.screenWidth * gameState.missionTimeLeft / 500000,
					                this.screenHeight / 60, 100, false);
				}
			} else if (gameState.missionTimeLeft > 0 && !gameState.onlineMode) {
				titleFont.draw(this.canvas,
				                "Stand by. New missions coming in.",
				                (int) (this.screenWidth / 3.75),
				                this.screenHeight * 2 / 3, Math.abs(50 - frame) * 2, Color.DEFAULT);
			}
			
			// Mission markers show steadily once docking is done. While dockingCountdown is below
			// 1500 they blink, visible for 15 of every 25 frames. Above 1500 they are hidden.
			if (gameState.dockingCountdown == 0 ||
			        (gameState.dockingCountdown < 1500 &&
			         (frame % 25) < 15)) {
				// Rank below 2 offers only the first mission slot, otherwise two. A slot with a
				// negative x or a type of zero or less is empty and is skipped.
				for (int i = 0; i < (gameState.profile.getRank() < 2
				     ? 1
				     : 2); i++) {
					if (gameState.missionXs[i] < 0 ||
					        gameState.missionTypes[i] <= 0) {
						continue;
					}
					fixedAim.set(
					          (int) ((gameState.missionXs[i] + 0.5) * 400.0),
					          (int) ((gameState.missionYs[i] + 0.5) * 400.0),
					          0.0F);
					moveSprite(this.fixedAim, fromPos);
					
					canvas.drawSpriteRegion(textureManager.getTexture("sector"), 0, 0,
					                (int) (this.fromPos.x - this.screenWidth / 20),
					                (int) (this.fromPos.y - this.screenWidth / 20),
					                128, 128, this.screenWidth / 10,
					                this.screenWidth / 10, 75, false, Color.DEFAULT);
				}
			}
			if (!gameState.onlineMode && this.cooldown < 500 &&
			        gameState.dockingCountdown == 0) {
				for (int i = 0; i < (gameState.profile.getRank() < 2
				     ? 1
				     : 2); i++) {
					if (gameState.missionXs[i] < 0 ||
					        gameState.missionTypes[i] <= 0 ||
					        gameState.dockingCountdown != 0) {
						continue;
					}
					drawMapNode(gameState.missionTypes[i],
					                  gameState.missionCredits[i],
					                  gameState.missionDifficulties[i],
					                  gameState.missionXs[i],
					                  gameState.missionYs[i], false);
				}
			}
			if (this.alarmSound == null) {
				if (gameState.dockingCountdown > 1500) {
					// The coordinate phase (countdown above 1500) and the mission-type phase share
					// the 15-of-25 blink. A beep plays at each blink start during the first 100
					// frames only.
					if ((frame % 25) < 15) {
						if (frame < 100 && (frame % 25) == 0) {
							gameState.playSound(gameState.sfxBeep1, 0.25f);
						}
						titleFont.measure(
						                "Acquiring sector coordinates", this.textMetrics);
						titleFont.draw(this.canvas,
						                "Acquiring sector coordinates",
						                this.screenWidth / 2 - this.textMetrics.width / 2,
						                this.screenHeight * 85 / 100, 100, Color.DEFAULT);
					}
				} else if (gameState.dockingCountdown > 0 && (frame % 25) < 15) {
					if (frame < 100 && (frame % 25) == 0) {
						gameState.playSound(gameState.sfxBeep1, 0.25f);
					}
					titleFont.measure("Acquiring mission type",
					               this.textMetrics);
					titleFont.draw(this.canvas,
					                "Acquiring mission type",
					                this.screenWidth / 2 - this.textMetrics.width / 2,
					                this.screenHeight * 85 / 100, 100, Color.DEFAULT);
				}
			}
			
			canvas.drawSprite(textureManager.getTexture("settings"), this.screenWidth * 3 / 100,
			                this.screenHeight * 77 / 100, 64, 64,
			                this.screenWidth / 20, this.screenWidth / 20, 50,
			                false);
			drawButtonBar();
			return;
		}
		// Any state past the map clears the radio line every frame.
		gameState.sendRadio(null, "", 0, 0);
		/* Mission result screen. */
		if (this.pendingState <= 10) {
			if (gameState.restartPending) {
				canvas.drawSprite(backdrop, 0, 0,
				                8, 8, this.screenWidth, this.screenHeight,
				                90, false);
			}
			if (this.pendingState > 0) {
				/* Background tint indicates mission outcome. */
				backgroundDrawer.drawTinted(canvas, 0, 0,
				                 this.screenWidth, this.screenHeight * 9 / 10,
				                 90,
				                 gameState.landingMode > 0
				                 ? blueShades[0]
				                 : gameState.landingMode < 0
				                 ? dimSprites[0]
				                 : Color.DEFAULT);
				drawButtonBar();
				dialogGroup.drawTinted(this.canvas,
				                 this.screenWidth / 40, this.screenHeight / 10 -
				                 this.screenHeight / 20,
				                 this.screenWidth - this.screenWidth / 20,
				                 this.screenWidth / 5 + this.screenHeight / 20, 50,
				                 GameRenderer.cursorTint);
				
				if (gameState.landingMode > 0) {
					if (!gameState.restartPending) {
						drawCrewPortrait(2, this.screenWidth / 15,
						                          this.screenHeight / 10);
					}
					
					labelFont.draw(this.canvas,
					                (gameState.shieldsHolding
					                 ? "Great"
					                 : "Good") + " Work, " + (gameState.profile != null &&
					                         gameState.profile.name != null
					                         ? gameState.profile.name
					                         : "Pilot"),
					                this.screenWidth * 30 / 100, this.screenHeight / 6,
					                (int) (this.pendingState > 1
					                       ? 100.0F
					                       : (500.0F - this.fadeAlpha) / 5.0F),
					                blueShades[1]);
				} else if (gameState.landingMode < 0) {
					labelFont.draw(this.canvas,
					                "UNSUCCESSFUL", this.screenWidth * 30 / 100,
					                this.screenHeight / 6,
					                (int) (this.pendingState > 1
					                       ? 100.0F
					                       : (500.0F - this.fadeAlpha) / 5.0F),
					                dimSprites[2]);
				} else {
					labelFont.draw(this.canvas, "MISSION ENDS",
					                this.screenWidth / 3, this.screenHeight / 6,
					                (int) (this.pendingState > 2
					                       ? 100.0F
					                       : (500.0F - this.fadeAlpha) / 5.0F),
					                blueShades[1]);
				}
			}
			/* Mission result message. */
			if (this.pendingState > 1) {
				if (gameState.landingMode > 0) {
					// The message arrays are indexed by currentMissionType, so each array needs an
					// entry for every type in use.
					titleFont.draw(this.canvas,
					                resources.getStringArray(
					                        com.velriza.armada.R.
					                                array.missionwon)[gameState.currentMissionType],
					                this.screenWidth * 30 / 100,
					                (int) (this.screenHeight / 4.5), 100, Color.DEFAULT);
				} else if (gameState.landingMode == -1) {
					titleFont.draw(this.canvas,
					                resources.getStringArray(
					                        com.velriza.armada.R.
					                                array.missionlost)[gameState.currentMissionType],
					                this.screenWidth * 30 / 100,
					                (int) (this.screenHeight / 4.5), 100, Color.DEFAULT);
				} else if (gameState.landingMode == -2) {
					titleFont.draw(this.canvas,
					                "Your ship was destroyed.",
					                this.screenWidth * 30 / 100,
					                (int) (this.screenHeight / 4.5), 100, Color.DEFAULT);
				} else if (gameState.landingMode == -3) {
					titleFont.draw(this.canvas,
					                "You have aborted the mission.",
					                this.screenWidth * 30 / 100,
					                (int) (this.screenHeight / 4.5), 100, Color.DEFAULT);
				}
			}
			/* Mission bonuses. */
			if (this.pendingState > 2 && gameState.landingMode > 0) {
				// Mission type 19 shows no credit bonus and no sector power chart.
				if (gameState.currentMissionType != 19 && !gameState.restartPending) {
					titleFont.draw(this.canvas,
					                "Credit Bonus " +
					                (gameState.missionCredits[gameState.missionIndex] - this.bonusFrames),
					                this.screenWidth * 30 / 100,
					                (int) (this.screenHeight / 2.6),
					                (int) (this.pendingState > 2
					                       ? 100.0F
					                       : (500.0F - this.fadeAlpha) / 5.0F),
					                blueShades[0]);
				}
				if (gameState.shieldsHolding && !gameState.restartPending) {
					titleFont.draw(this.canvas, "Perfect!",
					                this.screenWidth * 60 / 100,
					                (int) (this.screenHeight / 2.6), 100,
					                bonusTints[3]);
				}
				// bonusFrames counts down each frame while this section shows. The shown bonus is
				// missionCredits minus bonusFrames, so it climbs to the full credit value.
				if (this.bonusFrames > 0) {
					--this.bonusFrames;
				}
			}
			/* Sector power chart and experience. */
			if (this.pendingState > 3) {
				if (!gameState.restartPending) {
					if (gameState.currentMissionType != 19) {
						dialogGroup.drawTinted(this.canvas,
						                 this.screenWidth / 40,
						                 this.screenHeight * 50 / 100 -
						                 this.screenHeight / 24,
						                 this.screenWidth - this.screenWidth / 20,
						                 this.screenHeight / 6, 50,
						                 GameRenderer.cursorTint);
						
						titleFont.measure("Sector Power Change",
						               this.textMetrics);
						titleFont.draw(this.canvas,
						                "Sector Power Change",
						                this.screenWidth / 2 - this.textMetrics.width / 2,
						                (int) (this.screenHeight / 1.8) -
						                this.screenHeight / 24,
						                100, blueShades[0]);
						
						canvas.drawSprite(textureManager.getTexture("fade"),
						                this.screenWidth / 2 - this.screenWidth / 4,
						                (int) (this.screenHeight / 1.75) -
						                this.screenHeight / 24,
						                128, 8, this.screenWidth / 2,
						                this.screenHeight / 30, 100, false);
						
						// The indicator sits along the half-screen bar at (power - powerChange) /
						// 100 of its width. Power runs 0..100 here, and powerChange is the part of
						// the change not yet animated.
						canvas.drawSprite(textureManager.getTexture("indicator"),
						                (int) (this.screenWidth / 2 - this.screenWidth / 4 +
						                this.screenWidth / 2 *
						                (gameState.powerGrid.sectorPower[gameState.profile.startLevel][gameState.profile.startCredits] -
						                 gameState.powerGrid.powerChange) / 100.0F -
						                this.screenWidth / 80),
						                (int) (this.screenHeight / 1.65) -
						                this.screenHeight / 22, 16, 16,
						                this.screenWidth / 40,
						                this.screenWidth / 40, 100, false);
						// Steps powerChange back toward zero by 0.1 each frame, which slides the
						// indicator from its old position to its new one. Float steps can skip
						// past zero, so the value may swing around it by up to 0.1.
						if (gameState.powerGrid.powerChange > 0.0F) {
							gameState.powerGrid.powerChange -= 0.1F;
						} else if (gameState.powerGrid.powerChange < 0.0F) {
							gameState.powerGrid.powerChange += 0.1F;
						}
					}
					if (!gameState.onlineMode) {
						dialogGroup.drawTinted(this.canvas,
						                 this.screenWidth / 40, this.screenHeight * 67 / 100,
						                 this.screenWidth - this.screenWidth / 20,
						                 this.screenHeight * 17 / 100, 50,
						                 GameRenderer.cursorTint);
						
						/* Count the gained experience up step by step. */
						if (this.displayedExperience < gameState.rewardAmount) {
							// Moves at most 2 per frame and never overshoots, so
							// displayedExperience lands exactly on rewardAmount. For example, at 9
							// with a target of 10 it adds 1. The promotion check depends on that
							// exact match.
							this.displayedExperience += Math.min(2.0F,
							                                        gameState.rewardAmount -
							                                        this.displayedExperience);
						}
						
						titleFont
						.measure("Experience gained", this.textMetrics);
						titleFont.draw(this.canvas,
						                "Experience gained",
						                this.screenWidth / 2 - this.textMetrics.width / 2,
						                (int) (this.screenHeight / 1.4), 100, blueShades[0]);
						
						canvas.drawSprite(textureManager.getTexture("energyold"),
						                this.screenWidth / 2 - this.screenWidth / 4,
						                (int) (this.screenHeight / 1.3), 128, 32,
						                this.screenWidth / 2,
						                this.screenHeight / 30, 100, false);
						
						canvas.drawSprite(textureManager.getTexture("energy"),
						                this.screenWidth / 2 - this.screenWidth / 4,
						                (int) (this.screenHeight / 1.3), 128, 32,
						                (int) ((double) (gameState.profile.getExperience() -
						                                                          gameState.
						                                                          profile.getRankExperience() +
						                                                          this.
						                                                          displayedExperience) /
						                                                 (gameState.profile.getNextRankExperience() -
						                                                  gameState.
						                                                  profile.getRankExperience()) *
						                                                 (this.screenWidth / 2)),
						                this.screenHeight / 30, 100, false);
					}
					/* Current rank and next rank as stars. */
					bodyFont.draw(this.canvas, "Your Rank",
					                this.screenWidth / 15, (int) (this.screenHeight / 1.4),
					                100, Color.DEFAULT);
					
					// Ten stars in two rows of five. j % 5 picks the column and i < 5 picks the
					// row.
					for (int i = 0, j = 0; i < 10; ++i, ++j) {
						canvas.drawSprite(
						                textureManager.getTexture(i < gameState.profile.
						                                                   getRank() ? "star" : "nostar"),
						                this.screenWidth / 15 + this.screenWidth *
						                (j % 5) / 32,
						                (int) (this.screenHeight / 1.37) + (i < 5
						                                              ? 0
						                                              : this.screenHeight /
						                                              24),
						                32, 32, this.screenWidth / 32,
						                this.screenWidth / 32, 100, false);
					}
					bodyFont.draw(this.canvas, "Next Rank",
					                this.screenWidth -
					                this.screenWidth / 5, (int) (this.screenHeight / 1.4),
					                100, Color.DEFAULT);
					
					// Same layout as above, filled to one rank higher.
					for (int i = 0, j = 0; i < 10; ++i, ++j) {
						canvas.drawSprite(
						                textureManager.getTexture(i < gameState.profile.
						                                                   getRank() + 1 ? "star" : "nostar"),
						                this.screenWidth -
						                this.screenWidth / 5 + this.screenWidth *
						                (j % 5) / 32,
						                (int) (this.screenHeight / 1.37) + (i < 5
						                                              ? 0
						                                              : this.screenHeight /
						                                              24),
						                32, 32, this.screenWidth / 32,
						                this.screenWidth / 32, 100, false);
					}
					
					/* Promotion message. */
					if (this.displayedExperience == gameState.rewardAmount &&
					        gameState.instaRepairDue && this.fadeAlpha == 499.0F) {
						gameState.playSoundDefault(gameState.sfxDrums);
						setMessage(resources.getString(com.velriza.armada.R.
								                                           string.rankup)
								                                  .replaceAll(
								                                          "#3",
								                                          resources.getStringArray(
								                                                  com.velriza.armada.
								                                                  R.array.ranks)[gameState.
								                                                  profile.getRank() + 1]),
								                                  true);
						++this.displayedExperience;
					}
				}
				/* Kills and hit rate summary. */
				bodyFont.draw(this.canvas,
				                gameState.playerKills +
				                " Kills  Hitrate " +
				                (gameState.hitCount == 0
				                 ? 0
				                 : gameState.wingmanKills * 100 /
				                 gameState.hitCount) +
				                "%" + (gameState.restartPending
				                       ? ""
				                       : ((this.playerShip.hull == 0.0
				                           ? "  Rebuild time "
				                           : "  Repair time ") +
				                          formatRepairTime())),
				                this.screenWidth / 2 - this.screenWidth / 4,
				                this.screenHeight * 87 / 100, 100, Color.DEFAULT);
			}
			if (this.pendingState > 4 &&
			        !gameState.restartPending &&
			        gameState.shieldsHolding) {
				titleFont.draw(this.canvas,
				                "+" +
				                gameState.missionCredits[gameState.missionIndex] /
				                2, this.screenWidth * 75 / 100,
				                (int) (this.screenHeight / 2.6),
				                (int) (this.pendingState > 2
				                       ? 100.0F
				                       : (500.0F - this.fadeAlpha) / 5.0F),
				                bonusTints[3]);
			}
		}
		/* Mission briefing and selection. */
		else {
			/* Mission map. */
			if (gameState.currentMissionType == 18) {
				overlayPanel.drawTinted(canvas, this.gridOffsetX, 0,
				                 this.screenWidth * 2, this.screenHeight,
				                 255, blueShades[4]);
				drawMapNode(1, 0, 0,
				                  this.gridOffsetX + this.screenWidth / 3,
				                  this.gridOffsetY + this.screenHeight / 4, true);
				drawMapNode(14, 0, 0,
				                  this.gridOffsetX + this.screenWidth / 3,
				                  this.gridOffsetY + this.screenHeight / 4 * 2,
				                  true);
				drawMapNode(3, 0, 0,
				                  this.gridOffsetX + this.screenWidth / 3,
				                  this.gridOffsetY + this.screenHeight / 4 * 3,
				                  true);
				drawMapNodeDetail(15, 0, 0,
				                  this.gridOffsetX + this.screenWidth / 3 * 2,
				                  this.gridOffsetY + this.screenHeight / 4, true,
				                  gameState.profile.getRank() < 2);
				drawMapNodeDetail(2, 0, 0,
				                  this.gridOffsetX + this.screenWidth / 3 * 2,
				                  this.gridOffsetY + this.screenHeight / 4 * 2,
				                  true, gameState.profile.getRank() < 2);
				drawMapNodeDetail(6, 0, 0,
				                  this.gridOffsetX + this.screenWidth / 3 * 2,
				                  this.gridOffsetY + this.screenHeight / 4 * 3,
				                  true, gameState.profile.getRank() < 2);
				drawMapNodeDetail(4, 0, 0,
				                  this.gridOffsetX + this.screenWidth / 3 * 3,
				                  this.gridOffsetY + this.screenHeight / 4, true,
				                  gameState.profile.getRank() < 3);
				drawMapNodeDetail(5, 0, 0,
				                  this.gridOffsetX + this.screenWidth / 3 * 3,
				                  this.gridOffsetY + this.screenHeight / 4 * 2,
				                  true, gameState.profile.getRank() < 3);
				drawMapNodeDetail(10, 0, 0,
				                  this.gridOffsetX + this.screenWidth / 3 * 3,
				                  this.gridOffsetY + this.screenHeight / 4 * 3,
				                  true, gameState.profile.getRank() < 3);
				drawMapNodeDetail(9, 0, 0,
				                  this.gridOffsetX + this.screenWidth / 3 * 4,
				                  this.gridOffsetY + this.screenHeight / 3, true,
				                  gameState.profile.getRank() < 4);
				drawMapNodeDetail(7, 0, 0,
				                  this.gridOffsetX + this.screenWidth / 3 * 4,
				                  this.gridOffsetY + this.screenHeight / 3 * 2,
				                  true, gameState.profile.getRank() < 4);
				drawMapNodeDetail(13, 0, 0,
				                  this.gridOffsetX + this.screenWidth / 3 * 5,
				                  this.gridOffsetY + this.screenHeight / 3, true,
				                  gameState.profile.getRank() < 5);
				drawMapNodeDetail(8, 0, 0,
				                  this.gridOffsetX + this.screenWidth / 3 * 5,
				                  this.gridOffsetY + this.screenHeight / 3 * 2,
				                  true, gameState.profile.getRank() < 5);
			} else {
				if (gameState.restartPending) {
					backgroundDrawer.draw(this.canvas, 0, 0,
					                 this.screenWidth, this.screenHeight * 9 / 10,
					                 75);
					
					dialogGroup.drawTinted(this.canvas,
					                 this.screenWidth / 24,
					                 this.screenHeight * 75 / 100 -
					                 this.screenHeight / 8, this.screenWidth * 4 / 10,
					                 this.screenHeight / 8, 50,
					                 GameRenderer.alertColors[0]);
					
					titleFont.draw(this.canvas,
					                "Select difficulty",
					                (int) (this.screenWidth / 11.5),
					                this.screenHeight * 79 / 100 -
					                this.screenHeight / 8, 100, Color.DEFAULT);
					for (int i = 0; i < 10; ++i) {
						canvas.drawSprite(
						                textureManager.getTexture(
						                        i < gameState.difficulty
						                        ? "star"
						                        : "nostar"),
						                this.screenWidth / 15 +
						                this.screenWidth * i / 30,
						                this.screenHeight * 4 / 5 -
						                this.screenHeight / 8, 32, 32,
						                this.screenWidth / 32,
						                this.screenWidth / 32, 100, false);
					}
				} else {
					backgroundDrawer.drawTinted(canvas, 0, 0,
					                 this.screenWidth, this.screenHeight * 9 / 10,
					                 90, blueShades[1]);
					
					drawCrewPortrait(1, 0, this.screenHeight * 9 / 10 -
					                          this.screenWidth / 5);
				}
			}
			/* Mission title and description. */
			if (gameState.currentMissionType != 18) {
				dialogGroup.drawTinted(canvas, this.screenWidth / 24,
				                 this.screenHeight / 46,
				                 this.screenWidth * 4 / 10, this.screenHeight / 22, 100,
				                 blueShades[6]);
				
				titleFont.draw(this.canvas,
				                "    " + resources.getStringArray(
				                        com.velriza.armada.R.
				                                array.missions)[gameState.currentMissionType] + "\n\n\n" +
				                resources.getStringArray(
				                        com.velriza.armada.R.
				                                array.missiondesc)[gameState.currentMissionType],
				                this.screenWidth / 24, this.screenHeight / 19, 100, Color.DEFAULT);
				// idleTimer advances one character per frame up to the description's length.
				if (this.idleTimer < resources.getStringArray(com.velriza.armada.R.
				                                              array.missiondesc)[gameState.
				                                                             currentMissionType].
				                                                             length()) {
					++this.idleTimer;
				}
			}
			else {
				titleFont.measure("Select mission", this.textMetrics);
				final int labelWidth = this.textMetrics.width,
				        labelHeight = this.textMetrics.height;
				activePanel.drawTinted(canvas,
				                this.screenWidth / 2 - labelWidth / 2 -
				                this.screenWidth / 100,
				                this.screenHeight * 1000 / 15000 -
				                labelHeight - this.screenHeight / 100,
				                this.screenWidth / 50 + labelWidth,
				                labelHeight + this.screenHeight / 40, 25, blueShades[0]);
				
				titleFont.draw(this.canvas,
				                "Select mission", this.screenWidth / 2 - labelWidth / 2,
				                this.screenHeight * 1000 / 15000 -
				                this.screenHeight / 80, 255, Color.DEFAULT);
			}
			/* Wingman selection panel. */
			if (!gameState.restartPending && gameState.showsRadar()) {
				canvas.drawSpriteRegion(markerSprite, 0, 0,
				                this.screenWidth * 67 / 100, 5, 8, 8, 1,
				                this.screenHeight * 89 / 100, 75, false,
				                blueShades[0]);
				
				bodyFont.draw(this.canvas, "Choose a Wingman",
				                this.screenWidth * 72 / 100, this.screenHeight / 28,
				                100, Color.DEFAULT);
				if (gameState.wingmanRecords[0] != null) {
					drawShipSlot(0,
					                   this.screenWidth * 68 / 100, this.screenHeight / 16);
				}
				// The second wingman slot needs rank 2 or higher.
				if (gameState.wingmanRecords[1] != null &&
				        gameState.profile.getRank() > 1) {
					drawShipSlot(1,
					                   this.screenWidth * 68 / 100,
					                   (int) (this.screenHeight / 2.25));
				}
			}
			drawButtonBar();
		}
		/* Gradual fade in/fade out. */
		if (pendingState == 21) {
			canvas.drawSprite(backdrop, 0, 0,
			                8, 8, screenWidth, screenHeight,
			                (int) (pendingState == 21
			                       ? (500.0F - fadeAlpha) / 2.0F
			                       : 250.0F), false);
		}
		if (pendingState % 10 != 0) {
			// Counts fadeAlpha down by elapsed time, twice as fast once pendingState passes 2, and
			// clamps at zero with Math.min so the equality test below can fire. When it reaches
			// zero, pendingState moves to the next stage and the alpha resets to 500. States that
			// are multiples of ten hold still, because this branch is skipped for them.
			fadeAlpha = (float) (fadeAlpha - Math.min(fadeAlpha, deltaTime *
			                                         (pendingState > 2
			                                          ? 2
			                                          : 1)));
			if (fadeAlpha == 0.0F) {
				++pendingState;
				fadeAlpha = 500.0F;
				// Leaving stage 21 means the fade-out has finished, so control passes to screen
				// 10. The draw at 725 uses (500 - fadeAlpha) / 2, which darkens from 0 to 250 over
				// that stage.
				if (pendingState == 22) {
					gameState.changeScreen(10);
				}
			}
		}
		// fadeAlpha equals exactly 500 only on the first frame after a stage change. Dropping it
		// to 499 marks that first frame as passed, and the promotion check relies on this by
		// testing for 499 to run only once per stage.
		if (fadeAlpha == 500.0F) {
			--fadeAlpha;
		}
	}
}
