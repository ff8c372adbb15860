package com.velriza.armada.main;

import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.widget.Toast;

import com.engine.render.Camera;
import com.engine.render.RenderBuffer;
import com.engine.render.Scene;
import com.engine.render.SceneObject;
import com.engine.render.ScreenProjection;
import com.engine.render.Texture;
import com.engine.render.Vec3;
import com.engine.render.util.ReflectivePlane;
import com.engine.render.util.Skybox;
import com.velriza.armada.R;
import com.velriza.armada.entity.Catalog;
import com.velriza.armada.entity.Module;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.engine.Missile;
import com.velriza.armada.state.TextFont;

/**
 * Renderer that also routes touch input for the screen states 10, 5, 8, 9 and 6, and keeps the
 * menu buttons, message text and fade timers they use.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
	ReflectivePlane arrowSprite;
    MenuButton[] buttons;
    MenuButton backButton2;
    private MenuButton renameButton;
    Camera camera;
    private CombatShip playerShip;
    public RenderBuffer canvas;
    public int damageFlash;

	private MenuButton cancelButton;
	private MenuButton closeButton2;
    public int aiLevel;
    public int criticalCountdown;
    private Vec3 cameraPos;
    private Vec3 fromPos;
    private MenuButton okButton;
	private Vec3 joystickMode;
    private Vec3 fixedAim;
	private float cameraZoom;
    private Missile currentMission;
    private MenuButton[] fleetSprites;
    private MenuButton[] iconButtons;
	private MenuButton[] extraButtons;
    private int dragStartX;
    private int dragStartY;
    TextFont labelFont;
    TextFont captionFont;
    TextFont bodyFont;
    TextFont titleFont;
    Resources resources;
    volatile float fadeAlpha;
    String alarmSound;
    MenuGroup bannerGroup;
    MenuGroup activePanel;
    MenuGroup secondaryGroup;
	boolean menuVisible;
    private Vec3 music;
    MenuButton goOnlineButton;
    private int frameSkip;
    private int crewCount;
    private int boostLevel;
    Scene effectsRenderer;
    private Texture accentColor;
    private int bestTargetScore;
    int[] gridCells;
    private int idleFrames;
    private int gridOffsetX;
    private int idleTimer;
    private int fadeTimer;
    private int listOffset;
    public int screenWidth;
    public int screenHeight;
    double touchX;
    double touchY;
	private int dragSlot;
	private int cooldown;
    public int selectedIndex = -1;
    int hoveredIndex;
    private boolean bestModule;
    private int[] buttonScreenY;
    SpaceGame gameState;
    int anchorY;
    int frameCount;
    volatile int pendingState;
    boolean loaded;
    Skybox skybox;
    boolean inMenu;
    boolean confirmed;
    boolean buttonSoundPending;

    public static Texture[] sharedTextures;
    public static Texture[] sharedTexturesAlt;
	
	/**
	 * Touches are dropped while input is disabled or during the first part of a screen change,
	 * while fadeTimer is above 90; changeScreen paths set it to 150.
	 */
	public final void onTouch(int x, int y) {
        if (!SpaceGame.inputEnabled)
            return;

        if (fadeTimer > 90)
            return;

        // In screen state 10 the left two thirds of the screen reset aiming, and the right third
        // handles the booster button and clears missile and alternate aim flags.
        if (gameState.screenState == 10 && playerShip != null) {
            // A shown message is closed only when play is not paused; noticeTimer is set to 6000
            // so the notice does not come straight back.
            if (alarmSound != null && !gameState.isPaused() && closeButton2.isHit(x, y)) {
                gameState.player.noticeTimer = 6000;
                alarmSound = null;
            } else if (x < screenWidth*2/3) {
                // With stickyAim off, anchorY and frameCount are set to -1, which detaches the aim
                // anchor; with it on, the anchor stays where it was.
                if (!gameState.stickyAim) {
                    anchorY = -1;
                    frameCount = -1;
                }
                touchY = 0;
                touchX = 0;
            } else {
                // The booster hit box sits inside the lower-right control area and is sized from
                // screenWidth/4.5. At a width of 1800 that unit is 400, so x must lie between 1483
                // and 1750.
                if (playerShip.getBooster() != null && x > screenWidth-screenWidth/4 + (screenWidth/4.5)/3 && y > (screenHeight - screenHeight/2) + (screenWidth/4.5)*3/4 && x < (screenWidth-screenWidth/4) + screenWidth/4.5 && y < (screenHeight - screenHeight/2) + screenWidth/4) {
        			// Only a frameSkip between 1 and 500 turns the booster on, with warpTimer set
        			// to 3600000. Zero or larger values turn it off, and the counter is always
        			// reset afterwards.
        			if (frameSkip != 0 && frameSkip <= 500) {
        				playerShip.warpTimer = 3600000;
        				playerShip.setActive(true);
        			} else
        				playerShip.setActive(false);
        			frameSkip = 0;
        		}

                playerShip.missileReady = false;
                gameState.useAltAim = false;
            }
        } else if (gameState.screenState == 5) {
            // Taps count only while idleFrames is under one fiftieth of the width. This keeps the
            // end of a scroll gesture from acting as a button press.
            if (idleFrames < screenWidth/50) {
                if (fleetSprites[0].isHit(x, y) && inMenu) {
                    inMenu = false;
                    setButtonLabels(5);
                    alarmSound = null;
                } else if (alarmSound != null) {
                    // The open message is recognised by its text, so each branch must compare
                    // against exactly the string that was set. The repair branch matches a literal
                    // substring, not a resource.
                    if (alarmSound.equals(resources.getString(R.string.equipment_warning))) {
                        if (okButton.isHit(x, y)) {
                            gameState.resetFleetSlot(2);
                            gameState.startLoadingCurrent(5);
                            gameState.selectMission(gameState.missionIndex);
                            // An unfinished repair with fewer than 1000 repairs blocks the launch
                            // and shows the repair warning. Otherwise the mission starts through
                            // setState(11).
                            if (gameState.profile.repairTime - System.currentTimeMillis() > 0L && gameState.profile.getRepairs() < 1000)
                                showMessageRes(R.string.repair_warning, true);
                            else {
                                alarmSound = null;
                                setButtonLabels(1);
                                setState(11);
                            }
                        } else if (cancelButton.isHit(x, y))
                            alarmSound = null;
                    } else if (alarmSound.contains("Your ship is being repaired")) {
                        if (okButton.isHit(x, y)) {
                            // With repairs left, one repair finishes and the mission starts. With
                            // none left, the menu opens and the message becomes empty but stays
                            // non-null, so the message flow stays active.
                            if (gameState.profile.getRepairs() > 0) {
                                gameState.hud.completeRepair();
                                gameState.selectMission(gameState.missionIndex);
                                alarmSound = null;
                                setButtonLabels(1);
                                setState(11);
                            } else {
                                inMenu = true;
                                setButtonLabels(2);
                                showMessageRes(0, false);
                            }
                        } else if (cancelButton.isHit(x, y))
                            alarmSound = null;
                    } else if (closeButton2.isHit(x, y) && !inMenu && !gameState.isPaused())
                        alarmSound = null;
                } else if (goOnlineButton.isHit(x, y) && pendingState == 0)
                    gameState.goOffline();
                else if (fleetSprites[0].isHit(x, y) && pendingState > 0) {
                    gameState.rewardAmount = 0;
                    // Restarting takes two steps. The first pass switches to mission type 18 and
                    // opens the picker at state 11. A second pass while already on type 18 rolls a
                    // new timer and leaves restart mode.
                    if (gameState.restartPending) {
                        if (gameState.currentMissionType != 18) {
                            gameState.currentMissionType = 18;
                            setButtonLabels(4);
                            pendingState = 11;
                        } else {
                            // missionTimeLeft is drawn uniformly from 3000 up to, but not
                            // including, 5000.
                            gameState.missionTimeLeft = (int)(3000.0 + Math.random() * 2000.0);
                            pendingState = 0;
                            gameState.restartPending = false;
                            setButtonLabels(5);
                        }
                    } else if (gameState.restartPending && gameState.currentMissionType != 18) {
                        gameState.currentMissionType = 18;
                        pendingState = 11;
                        setButtonLabels(4);
                    } else {
                        setButtonLabels(5);
                        // Mission slots are cleared with -1 only for result states 1 to 10. The
                        // picker states, 11 to 20, keep them.
                        if (pendingState <= 10) {
                            gameState.missionXs[0]= gameState.missionXs[1] = -1;
                            gameState.missionTimeLeft = (int)(3000.0 + Math.random() * 2000.0);
                        }
                        pendingState = 0;
                        gameState.restartPending = false;
                    }
                } else {
                    if (gameState.currentMissionType != 18 && fleetSprites[3].isHit(x, y)) {
                        // The back button on a result state clears both mission slots. Restart
                        // mode reopens the picker and returns early, so the name prompt and rating
                        // toast only follow a normal end.
                        if (pendingState > 0 && pendingState <= 10) {
                            gameState.missionXs[0]= gameState.missionXs[1] = -1;
                            gameState.rewardAmount = 0;
                            if (gameState.restartPending) {
                                pendingState = 11;
                                gameState.currentMissionType = 18;
                                setButtonLabels(4);
                                return;
                            }
                            setButtonLabels(5);
                            pendingState = 0;
                            gameState.missionTimeLeft = (int)(3000.0 + Math.random() * 2000.0);
                            // Callsign "Pilot" on the first mission played is taken as an unnamed
                            // profile, so the name dialog is shown.
                            if (gameState.profile.missionsPlayed == 1 && gameState.profile.callsign.equals("Pilot")) {
                                gameState.showNameDialog("Pilot Name", SpaceActivity.appContext.getString(R.string.entername), 0);
                                return;
                            }
                            if (gameState.profile.medals == 15)
                                Toast.makeText(SpaceActivity.appContext, "Please don't forget to rate this game!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (pendingState > 10 && pendingState <= 20) {
                            setState(21);
                            return;
                        }
                    } else if (pendingState > 10 && pendingState <= 20 && x > screenWidth-screenWidth/3 && gameState.wingmanRecords[1] != null && gameState.profile.getRank() > 1 && gameState.showsRadar()) {
                        if (y > screenHeight/16 && y < screenHeight/16 + screenHeight/3) {
                            if (gameState.wingmanRecords[0] != null) {
                                gameState.selectedWingman = 0;
                                gameState.playSoundDefault(gameState.sfxClick);
                                return;
                            }
                        } else if (y > screenHeight/2.25 && y < screenHeight/2.25 + screenHeight/3 && gameState.wingmanRecords[1] != null) {
                            gameState.selectedWingman = 1;
                            gameState.playSoundDefault(gameState.sfxClick);
                            return;
                        }
                    }
                    // The main menu buttons react only when pendingState is 0, meaning no result
                    // or picker overlay is open.
                    if (pendingState == 0 && fleetSprites[0].isHit(x, y)) {
                        fadeTimer = 150;
                        setButtonLabels(6);
                        gameState.changeScreen(6);
                        // The hangar panel is filled only once offline, while the first extra
                        // button slot is still empty.
                        if (!gameState.onlineMode && extraButtons[0] == null)
                            gameState.hud.populatePanel();
                        inMenu = false;
                    } else if (pendingState == 0 && fleetSprites[1].isHit(x, y) && !gameState.onlineMode)
                        gameState.screenState = 8;
                    else if (pendingState == 0 && fleetSprites[2].isHit(x, y) && !gameState.onlineMode)
                        gameState.screenState = 9;
                    else if (pendingState == 0 && fleetSprites[3].isHit(x, y)) {
                        gameState.currentMissionType = 18;
                        setButtonLabels(4);
                        setState(11);
                        gameState.showHint(0);
                    } else if (pendingState == 0 && x > screenWidth*3/100 && y > screenHeight * 77/100 && x < screenWidth*3/100 + screenWidth/20 && y < screenHeight * 77/100 + screenWidth/20) {
                        gameState.playSoundDefault(gameState.sfxClick);
                        setPauseLabels();
                    } else if (pendingState > 10 && pendingState <= 20) {
                        if (gameState.currentMissionType == 18) {
                            // Mission type grid: columns unlock with rank, scrolled by gridOffsetX and boostLevel
                            int pickedType = 0;
                            // Shifting y by boostLevel moves the touch into the scrolled grid's
                            // coordinates. Only the middle cell of the first column also widens
                            // its lower edge by boostLevel.
                            y -= boostLevel;
                            // Cells are 2*w/10 wide, centred at column k*w/3 plus gridOffsetX.
                            // Later checks override earlier ones, so if hit boxes overlap the last
                            // match wins.
                            if (x > screenWidth/3 + gridOffsetX-screenWidth/10 && x < screenWidth/3 + gridOffsetX+screenWidth/10 && y > screenHeight/4 - screenWidth/16-screenWidth/40 && y < screenHeight/4 + screenWidth/16)
                                pickedType = 1;
                            if (x > screenWidth/3 + gridOffsetX-screenWidth/10 && x < screenWidth/3 + gridOffsetX+screenWidth/10 && y > screenHeight/4*2 - screenWidth/16-screenWidth/40 && y < screenHeight/4*2 + screenWidth/16 + boostLevel)
                                pickedType = 14;
                            if (x > screenWidth/3 + gridOffsetX-screenWidth/10 && x < screenWidth/3 + gridOffsetX+screenWidth/10 && y > screenHeight/4*3 - screenWidth/16-screenWidth/40 && y < screenHeight/4*3 + screenWidth/16)
                                pickedType = 3;
                            if (gameState.profile.getRank() >= 2 && x > screenWidth/3*2 + gridOffsetX-screenWidth/10 && x < screenWidth/3*2 + gridOffsetX+screenWidth/10 && y > screenHeight/4 - screenWidth/16-screenWidth/40 && y < screenHeight/4 + screenWidth/16)
                                pickedType = 15;
                            if (gameState.profile.getRank() >= 2 && x > screenWidth/3*2 + gridOffsetX-screenWidth/10 && x < screenWidth/3*2 + gridOffsetX+screenWidth/10 && y > screenHeight/4*2 - screenWidth/16-screenWidth/40 && y < screenHeight/4*2 + screenWidth/16)
                                pickedType = 2;
                            if (gameState.profile.getRank() >= 2 && x > screenWidth/3*2 + gridOffsetX-screenWidth/10 && x < screenWidth/3*2 + gridOffsetX+screenWidth/10 && y > screenHeight/4*3 - screenWidth/16-screenWidth/40 && y < screenHeight/4*3 + screenWidth/16)
                                pickedType = 6;
                            if (gameState.profile.getRank() >= 3 && x > screenWidth/3*3 + gridOffsetX-screenWidth/10 && x < screenWidth/3*3 + gridOffsetX+screenWidth/10 && y > screenHeight/4 - screenWidth/16-screenWidth/40 && y < screenHeight/4 + screenWidth/16)
                                pickedType = 4;
                            if (gameState.profile.getRank() >= 3 && x > screenWidth/3*3 + gridOffsetX-screenWidth/10 && x < screenWidth/3*3 + gridOffsetX+screenWidth/10 && y > screenHeight/4*2 - screenWidth/16-screenWidth/40 && y < screenHeight/4*2 + screenWidth/16)
                                pickedType = 5;
                            if (gameState.profile.getRank() >= 3 && x > screenWidth/3*3 + gridOffsetX-screenWidth/10 && x < screenWidth/3*3 + gridOffsetX+screenWidth/10 && y > screenHeight/4*3 - screenWidth/16-screenWidth/40 && y < screenHeight/4*3 + screenWidth/16)
                                pickedType = 10;
                            // Columns 4 and 5 have two rows at h/3 and 2h/3 instead of three rows
                            // at quarter heights.
                            if (gameState.profile.getRank() >= 4 && x > screenWidth/3*4 + gridOffsetX-screenWidth/10 && x < screenWidth/3*4 + gridOffsetX+screenWidth/10 && y > screenHeight/3 - screenWidth/16-screenWidth/40 && y < screenHeight/3 + screenWidth/16)
                                pickedType = 9;
                            if (gameState.profile.getRank() >= 4 && x > screenWidth/3*4 + gridOffsetX-screenWidth/10 && x < screenWidth/3*4 + gridOffsetX+screenWidth/10 && y > screenHeight/3*2 - screenWidth/16-screenWidth/40 && y < screenHeight/3*2 + screenWidth/16)
                                pickedType = 7;
                            if (gameState.profile.getRank() >= 5 && x > screenWidth/3*5 + gridOffsetX-screenWidth/10 && x < screenWidth/3*5 + gridOffsetX+screenWidth/10 && y > screenHeight/3 - screenWidth/16-screenWidth/40 && y < screenHeight/3 + screenWidth/16)
                                pickedType = 13;
                            if (gameState.profile.getRank() >= 5 && x > screenWidth/3*5 + gridOffsetX-screenWidth/10 && x < screenWidth/3*5 + gridOffsetX+screenWidth/10 && y > screenHeight/3*2 - screenWidth/16-screenWidth/40 && y < screenHeight/3*2 + screenWidth/16)
                                pickedType = 8;
                            if (pickedType > 0) {
                                gameState.currentMissionType = pickedType;
                                // The difficulty is raised to the chosen type's weight and never
                                // lowered.
                                gameState.difficulty = Math.max(gameState.subtypeWeights[gameState.currentMissionType], gameState.difficulty);
                                gameState.restartPending = true;
                                setButtonLabels(1);
                                gameState.playSoundDefault(gameState.sfxClick);
                                setState(11);
                            }
                        }
                    } else if (!gameState.onlineMode && gameState.profile != null && gameState.missionXs.length > 0 && pendingState == 0 && gameState.dockingCountdown == 0) {
                        // Rank below 2 shows one mission marker, otherwise two. A slot value of -1
                        // means the slot is empty.
                        for (int i = 0; i < (gameState.profile.getRank() < 2 ? 1 : 2); i++) {
                            if (gameState.missionXs[i] >= 0) {
                                Object origin = Vec3.ZERO;
                                // Markers are projected from a 400-unit world grid. The first pair
                                // of projections gives the label box beside the marker, and the
                                // second gives the marker cell itself.
                                moveSprite(new Vec3(gameState.missionXs[i] *400, (gameState.missionYs[i]+0.5)*400.0, 0.0), fromPos);
                                moveSprite(new Vec3((gameState.missionXs[i]+1) *400, (gameState.missionYs[i]+1.5)*400.0, 0.0), music);
                                joystickMode.set(music.x + screenWidth/8, fromPos.y, 0.0f);
                                // The label hit box is w/4 wide, centred w/8 right of the cell's
                                // right edge, and h/3.7 tall starting h/8 above its top.
                                if (x > joystickMode.x-screenWidth/8 && y > joystickMode.y-screenHeight/8 && x <joystickMode.x+screenWidth/8 && y < joystickMode.y-screenHeight/8 + screenHeight/3.7) {
                                    gameState.playSoundDefault(gameState.sfxClick);
                                    selectSlot(i);
                                    return;
                                } else {
                                    moveSprite(new Vec3(gameState.missionXs[i] *400, (gameState.missionYs[i])*400, 0.0F), fromPos);
                                    moveSprite(new Vec3((gameState.missionXs[i]+1) *400, (gameState.missionYs[i]+1)*400, 0.0F), music);
                                    if (x > fromPos.x && y > fromPos.y && x < music.x && y < music.y) {
                                        gameState.playSoundDefault(gameState.sfxClick);
                                        selectSlot(i);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (gameState.screenState == 8) {
        	if (renameButton.isHit(x, y))
        		gameState.showNameDialog("Pilot Name", SpaceActivity.appContext.getString(R.string.entername), 0);
        	else if (fleetSprites[3].isHit(x, y)) {
    			setButtonLabels(5);
    			gameState.screenState = 5;
    		}
        } else if (gameState.screenState == 9) {
        	if (fleetSprites[3].isHit(x, y)) {
    			setButtonLabels(5);
    			gameState.screenState = 5;
    		}
        } else if (gameState.screenState == 6) {
            if (alarmSound != null && closeButton2.isHit(x, y))
                alarmSound = null;
            else if (hoveredIndex >= 0) {
                if (fleetSprites[0].isHit(x, y)) {
                    if (inMenu)
                        inMenu = false;
                    else {
                        hoveredIndex = -1;
                        setButtonLabels(6);
                    }
                    alarmSound = null;
                }
            } else if (dragSlot >= 0) {
                // A dragged item is equipped on the mount whose projected position matches the drag start
                if (selectedIndex == 0 || selectedIndex == 1) {
                    // Without an upgrade, weapon items 3, 4 and 7 or higher are refused, so only 0
                    // to 2 and 5 to 6 can be fitted.
                    if (gameState.getActiveShip().getSpec().upgradeLevel <= 0 && dragSlot >= 3 && (dragSlot <= 4 || dragSlot >= 7))
                        Toast.makeText(SpaceActivity.appContext, R.string.cannotuse, Toast.LENGTH_SHORT).show();
                    else {
                        for (int i = 0; i < gameState.rotatingShip.weaponMeshes.length; i++) {
                            moveSprite(gameState.rotatingShip.weaponMeshes[i].getCenter(), cameraPos);
                            if ((int)cameraPos.x == dragStartX && (int)cameraPos.y == dragStartY) {
                                // Counts track how many are fitted. The replaced item is
                                // decremented before the new one is incremented, so swapping the
                                // same item leaves its count unchanged.
                                if (gameState.getActiveShip().getWeapon(i) != null)
                                    gameState.getActiveShip().getWeapon(i).count--;
                                gameState.getActiveShip().setWeapon(i, Catalog.getInstance().getWeapon(dragSlot));
                                Catalog.getInstance().getWeapon(dragSlot).count++;

                                gameState.playSound(gameState.sfxDrill, 0.6f);
                                break;
                            }
                        }
                    }
                } else if (selectedIndex == 2) {
                    // Engines and boosters above index 1 need an upgraded ship.
                    if (gameState.getActiveShip().getSpec().upgradeLevel > 0 || dragSlot < 2) {
                        moveSprite(gameState.rotatingShip.thrustMesh.getCenter(), cameraPos);
                        if ((int)cameraPos.x == dragStartX && (int)cameraPos.y == dragStartY) {
                            if (gameState.getActiveShip().getEngine() != null)
                                gameState.getActiveShip().getEngine().count--;
                            gameState.getActiveShip().setEngine(Catalog.getInstance().getResource(dragSlot));
                            Catalog.getInstance().getResource(dragSlot).count++;

                            gameState.playSound(gameState.sfxDrill, 0.6f);
                        }
                    } else
                        Toast.makeText(SpaceActivity.appContext, R.string.cannotuse, Toast.LENGTH_SHORT).show();
                } else if (selectedIndex == 3) {
                    if (gameState.getActiveShip().getSpec().upgradeLevel > 0 || dragSlot < 2) {
                        moveSprite(gameState.rotatingShip.glowMesh.getCenter(), cameraPos);
                        if ((int)cameraPos.x == dragStartX && (int)cameraPos.y == dragStartY) {
                            if (gameState.getActiveShip().getBooster() != null)
                                gameState.getActiveShip().getBooster().count--;
                            gameState.getActiveShip().setBooster(Catalog.getInstance().getVessel(dragSlot));
                            Catalog.getInstance().getVessel(dragSlot).count++;

                            gameState.playSound(gameState.sfxDrill, 0.6f);
                        }
                    } else
                        Toast.makeText(SpaceActivity.appContext, R.string.cannotuse, Toast.LENGTH_SHORT).show();
                } else if (selectedIndex == 4) {
                    for (int i = 0; i < gameState.rotatingShip.moduleMeshes.length; i++) {
                        moveSprite(gameState.rotatingShip.moduleMeshes[i].getCenter(), cameraPos);
                        if ((int)cameraPos.x == dragStartX && (int)cameraPos.y == dragStartY) {
                            // Only one module of each type may be fitted
                            for (int j = 0; j < gameState.rotatingShip.moduleMeshes.length; j++)
                                if (gameState.getActiveShip().getSubsystem(j) != null && gameState.getActiveShip().getSubsystem(j).type == Catalog.getInstance().getModule(dragSlot).type) {
                                    gameState.getActiveShip().getSubsystem(j).count--;
                                    gameState.getActiveShip().setSubsystem(j, (Module) null);
                                }
                            if (gameState.getActiveShip().getSubsystem(i) != null)
                                gameState.getActiveShip().getSubsystem(i).count--;
                            gameState.getActiveShip().setSubsystem(i, Catalog.getInstance().getModule(dragSlot));
                            Catalog.getInstance().getModule(dragSlot).count++;

                            gameState.playSound(gameState.sfxDrill, 0.6f);
                            break;
                        }
                    }
                }
                // The drag always ends here, whether or not a mount matched.
                dragSlot = -1;
            } else if (inMenu) {
                setButtonLabels(6);
                alarmSound = null;
            } else if (idleFrames < screenWidth/50 && (fleetSprites[2].isHit(x, y) || fleetSprites[3].isHit(x, y))) {
                // The left button resets fleet slot 1. The right one saves the loadout when a HUD
                // exists. Both then fade back to screen 5.
                if (fleetSprites[2].isHit(x, y)) {
                    gameState.resetFleetSlot(1);
                } else if (gameState.hud != null)
                    gameState.hud.saveLoadout(gameState.mainShipIndex, gameState.getActiveShip());
                fadeTimer = 150;
                setButtonLabels(5);
                gameState.changeScreen(5);
            }
        }
    }

    public final void setCurrentShip(Missile mission) {
        currentMission = mission;
    }
    
    /**
     * Fills the first empty extra slot. Slots 0 and 1 go in the left column, the rest on the
     * right. If every slot is full the text is dropped.
     */
    final void addPanelButton(String text) {
    	for (int i = 0; i < extraButtons.length; i++) {
    		if (extraButtons[i] == null) {
                // Rows step by h/5.5. Left slots start at row 2 and right slots at row 1, so slot
                // 2 sits at h/5.5.
                extraButtons[i] = new MenuButton(this, activePanel, text, i < 2 ? (screenWidth/4) : screenWidth - (screenWidth/4), (int)(i < 2 ? (i+2)*screenHeight/5.5 : (i-1)*screenHeight/5.5), screenWidth/3, screenHeight/6);
    			break;
    		}
    	}
    }

    final void setMessage(String message, boolean showCancel) {
        alarmSound = message;
        menuVisible = showCancel;
    }

    final void showMessageRes(int resId, boolean showCancel) {
        // A resource id of 0 gives an empty message. It is still non-null, so it still counts as
        // an open message.
        setMessage(resId == 0 ? "" : SpaceActivity.appContext.getString(resId), showCancel);
    }

    // Projects a world position into screen coordinates
    public final void moveSprite(Vec3 source, Vec3 target) {
        ScreenProjection.project(effectsRenderer.getCamera(), canvas, source, target);
    }
    
    /**
     * Rebuilds the in-flight HUD for the current player ship. It must be called after
     * gameState.player has been set.
     */
    public final void setupScene() {               
        playerShip = gameState.player;
        criticalCountdown = 0;
        aiLevel = 0;
        if (playerShip.moduleSlots != null) {
	        // Both arrays have one entry per module slot. iconButtons is indexed by slot, while
	        // gridCells is filled in order by the running counter.
	        iconButtons = new MenuButton[playerShip.moduleSlots.length];
	        gridCells = new int[playerShip.moduleSlots.length];
	        
	        // Icons are grouped by module type; the layout position carries over between the passes
	        int i = 0;
	        // The first pass places type 0 modules at one fixed spot. Types 1 and 3, then types 2
	        // and 4, follow in a row spaced w/12 apart, placed by the shared counter.
	        for (int s = 0; s < playerShip.moduleSlots.length; s++) {
	        	if (playerShip.getSubsystem(s) == null || playerShip.getSubsystem(s).type != 0)
	        		continue;
	        	gridCells[i] = playerShip.getSubsystem(s).getId();
                iconButtons[s] = new MenuButton(this, "gui/icons/mod" + (playerShip.getSubsystem(s).type+1)  + ".png", (int)(screenWidth*77/100), (int)(screenHeight*85/100), screenWidth/17, screenWidth/17);
	    		i++;
	        }
	        for (int s = 0; s < playerShip.moduleSlots.length; s++) {
	        	if (playerShip.getSubsystem(s) == null || playerShip.getSubsystem(s).type != 3 && playerShip.getSubsystem(s).type != 1)
	        		continue;
	        	gridCells[i] = playerShip.getSubsystem(s).getId();
                iconButtons[s] = new MenuButton(this, "gui/icons/mod" + (playerShip.getSubsystem(s).type+1)  + ".png", (int)(screenWidth*i/12) + screenWidth/15, (int)(screenHeight/4), screenWidth/17, screenWidth/17);
	    		i++;
	        }
	        for (int s = 0; s < playerShip.moduleSlots.length; s++) {
	        	if (playerShip.getSubsystem(s) == null || playerShip.getSubsystem(s).type != 2 && playerShip.getSubsystem(s).type != 4)
	        		continue;
	        	gridCells[i] = playerShip.getSubsystem(s).getId();
                iconButtons[s] = new MenuButton(this, "gui/icons/mod" + (playerShip.getSubsystem(s).type+1)  + ".png", (int)(screenWidth*i/12) + screenWidth/15, (int)(screenHeight/4), screenWidth/17, screenWidth/17);
	    		i++;
	        }
        }
        damageFlash = 0;
		// The aim anchor starts at one sixth of the width and one third of the height up from the
		// bottom.
		frameCount = gameState.viewX = screenWidth/6;
		anchorY = gameState.viewY = screenHeight - screenHeight/3;
		backButton2.setVisible(true);
		arrowSprite = new ReflectivePlane(gameState.renderer, canvas, "arrow");
		arrowSprite.setSize(50.0F);
		arrowSprite.setEnabled(false);
		// Random starting orientation for the skybox
		SceneObject skyObject = (SceneObject) skybox.getScene().getObjects().nextElement();
		// Each axis gets an angle drawn uniformly from -pi up to, but not including, pi.
		skyObject.rotateX((float) (Math.random() * Math.PI * 2.0 - Math.PI));
		skyObject.rotateY((float) (Math.random() * Math.PI * 2.0 - Math.PI));
		skyObject.rotateZ((float) (Math.random() * Math.PI * 2.0 - Math.PI));
        // Starting at 100 keeps touches blocked for the first 10 ticks, until the timer falls to
        // 90.
        fadeTimer = 100;
    }

	/**
	 * Starts a change to the given overlay state. fadeAlpha restarts at 500 and the idle timer is
	 * reset.
	 */
	public final void setState(int result) {
        pendingState = result;
        fadeAlpha = 500.0f;
        idleTimer = 0;
    }

	/**
	 * Keeps the texture of the highest-scoring target seen. Equal scores do not replace the
	 * current one.
	 */
	public final void setBestTarget(int value, Texture target) {
        if (value > bestTargetScore) {
            bestTargetScore = value;
            accentColor = target;
		}
	}
}
