package com.velriza.armada.main;

import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import com.engine.render.Camera;
import com.engine.render.Canvas;
import com.engine.render.SceneRenderer;
import com.engine.render.Texture;
import com.engine.render.TextureManager;
import com.engine.render.Tint;
import com.engine.render.Vec3;
import com.velriza.armada.R;
import com.velriza.armada.entity2.Entity;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.engine.Missile;
import com.velriza.armada.text.TextFont;
import com.velriza.armada.text.TextMetrics;

public final class GameRenderer implements GLSurfaceView.Renderer {

    public static Tint[] dimSprites;
    public static Tint[] bonusTints;
    public static Tint[] blueShades;
    public static Tint[] alertColors;
    public static Tint[] alertSprites;
    public int screenWidth;
    public int screenHeight;
    Entity galaxy;
    volatile int pendingState;
    Panel bottomBar;
    Panel backgroundDrawer;
    Panel dialogGroup;
    String warningText;
    boolean showWarningPanel;
    boolean inMenu;
    MenuButton[] buttons;
    private TextureManager textureManager;
    private String statusText;
    private double aimX;
    private double aimY;
    private Missile currentMission;
    private Texture backdrop;
    private float previousTilt;
    int frame;
    int animationFrame;
    public int activeIndex;
    private MenuButton[] fleetSprites;
    private MenuButton[] extraButtons;
    private MenuButton okButton;
    private MenuButton cancelButton;
    private MenuButton closeButton2;
    private float fadeProgress;
    private int stateTimer;
    private CombatShip playerShip;
    private int scrollPosition;
    private int pageIndex;
    int[] slotIds;
    MenuButton activeButton;
    public Canvas canvas;
    Resources mResources;
    SceneRenderer scene;
    Camera camera;
    int cursorX;
    int cursorY;
    double touchX;
    double touchY;
    TextFont alertFont;
    TextFont bodyFont;
    TextFont titleFont;
    TextFont labelFont;
    TextFont smallFont;
    public int selectedIndex = -1;
    private Vec3 fixedAim;
    private Vec3 fromPos;
    private Vec3 brightness;
    private Vec3 dragPos;
    TextMetrics textMetrics;
    int hoveredIndex;
    SpaceGame gameState;

    /**
     * Draws the warning, pause and store overlays.
     */
    private void drawScreen() {
        // Once a pending repair has finished, go back to the main screen
        if (warningText.contains("repair") && System.currentTimeMillis() >= gameState.profile.repairTime) {
            warningText = null;
            setButtonLabels(1);
            setState(11);
        } else {
            if (showWarningPanel) {
                // The backdrop is drawn lighter (alpha 35) on screen state 10 than on other
                // screens (alpha 75).
                canvas.drawTexture(backdrop, 0, 0,
                        8, 8, screenWidth,
                        screenHeight, gameState.screenState == 10 ? 35 : 75, false);
                backgroundDrawer.draw(canvas, screenWidth / 10, screenHeight / 3, screenWidth - screenWidth / 5, screenHeight * 4 / 10, 90, blueShades[0]);
                if (!warningText.contains("online"))
                    drawCrewPortrait(3, screenWidth / 10, screenHeight / 3 + screenHeight * 4 / 10 - screenWidth / 5);
            }
            if (showWarningPanel) {
                // The repair message is rebuilt every frame from the string template, so the
                // countdown and the repair count stay current while the panel is shown.
                if (warningText.contains("repair")) {
                    warningText = mResources.getString(R.string.repair_warning).replace("#1", formatRepairTime()).replace("#2", Integer
                            .toString(gameState.profile.getRepairs())).replace("#3", gameState.profile.getRepairs() > 0 ?  mResources.getString(R.string.repair) :  mResources.getString(R.string.morerepairs));
                }
                // Messages containing "online" start further left, which matches their skipping
                // the crew portrait above.
                bodyFont.drawText(canvas, warningText, warningText.contains("online") ? (int) (screenWidth / 3.25) : (int) (screenWidth / 2.9),
                        (int) (screenHeight / 2.5), 255, blueShades[5]);
            } else {
                titleFont.drawText(canvas, warningText, screenWidth / 8, screenHeight / 4, 255, Tint.WHITE);
            }

            if (warningText != null) {
                // Only the equipment and repair warnings get an OK/Cancel pair; other warnings get
                // a single close button, and only outside pause and menu.
                if (warningText.equals( mResources.getString(R.string.equipment_warning)) || warningText
                        .contains("Your ship is being repaired")) {
                    okButton.drawAnimated(100, bonusTints[0]);
                    cancelButton.drawAnimated(100, dimSprites[0]);
                } else if (!gameState.isPaused() && !inMenu) {
                    closeButton2.drawAnimated(100, alertColors[0]);
                }
            }

            if (gameState.isPaused()) {
                backgroundDrawer.draw(canvas, 0, 0, screenWidth, screenHeight, 90);
                labelFont.drawText(canvas, gameState.screenState == 10 ? "Paused" : "Options", (int) (screenWidth / 2.45), screenHeight / 10, 100,
                        Tint.WHITE);
                buttons[4].drawAnimated(255, gameState.screenState == 10 ? bonusTints[1] : blueShades[0]);
                buttons[0].drawAnimated(255, gameState.screenState == 10 ? dimSprites[1] : blueShades[0]);
                dialogGroup.draw(canvas, screenWidth / 20, screenHeight * 50 / 100, screenWidth - screenWidth / 10,
                        screenHeight * 40 / 100,
                        100, blueShades[0]);
                titleFont.drawText(canvas, "Settings", (int) (screenWidth / 2.3), screenHeight * 55 / 100, 100, Tint.WHITE);

                // Buttons 0 and 4 are drawn above with state-dependent tints, so these loops cover
                // only the remaining settings buttons 1 to 3 and 5 to 8.
                for (int i = 1; i < 4; i++) {

                    buttons[i].drawAnimated(255, blueShades[0]);
                }
                for (int i = 5; i < 9; i++) {

                    buttons[i].drawAnimated(255, blueShades[0]);
                }
            } else if (inMenu && extraButtons != null) {

                backgroundDrawer.draw(canvas, 0, 0, screenWidth, screenHeight * 90 / 100, 98);
                for (int i = 0; i < extraButtons.length; i++) {
                    if (extraButtons[i] != null)
                        extraButtons[i].drawAnimated(100, blueShades[0]);
                }

                canvas.drawTexture(textureManager.get("coin"), screenWidth / 32, screenHeight / 60, 64, 64, screenWidth
                        / 30, screenWidth / 30, 100, false);
                titleFont.drawText(canvas, String.valueOf(gameState.profile.getCredits()), screenWidth / 12, screenHeight / 20, 100, Tint.WHITE);
                canvas.drawTexture(textureManager.get("wrench"), 0, 0, screenWidth * 18 / 100, screenHeight / 60, 64, 64,
                        screenWidth / 30, screenWidth / 30, 100, false, alertColors[2]);
                // Repair counts above 1000 are shown as "unlim." rather than as a number.
                titleFont.drawText(canvas, gameState.profile.getRepairs() > 1000 ? "unlim." : String.valueOf(gameState.profile.getRepairs()), screenWidth * 22 / 100,
                        screenHeight / 20, 100, Tint.WHITE);
                labelFont.drawText(canvas, "Store", screenWidth / 6, screenHeight / 6, 70,
                        Tint.WHITE);
                bodyFont.drawText(canvas, "Every purchase helps us\n to create future updates.\n Thank you!", screenWidth / 11,
                        screenHeight * 70 / 100, 70, Tint.WHITE);
                // A null first store button is treated as the store still loading.
                if (extraButtons[0] == null) {
                    titleFont.measure("Loading", textMetrics);
                    // The alpha is Math.abs(50 - frame) * 2, so the label fades in and out as
                    // frame moves past 50. For example, frame 50 gives 0 and frame 0 gives 100.
                    titleFont.drawText(canvas, "Loading", screenWidth / 2 - textMetrics.width / 2,
                            gameState.screenState == 0 ? screenHeight * 9 / 10 : screenHeight * 7 / 10,
                            Math.abs(50 - frame) * 2, dimSprites[1]);
                }

                drawButtonBar();
            }
        }
    }

    /**
     * Draws the radar with blips for the objects around the player ship.
     */
    private void drawRadar() {

        // Every blip is placed relative to the player ship, so nothing is drawn until it has a
        // position.
        if (playerShip == null || playerShip.position == null) return;
        canvas.drawTexture(textureManager.get("radar"),
                screenWidth - screenWidth / 7, 0,
                128, 128, screenWidth / 7,
                screenWidth / 7, gameState.tutorialStep == 1 && frame % 20 < 5 ? 0 : 100, false);

        for (Entity ent : gameState.getEntities()) {
            if (ent == null) {
                continue;
            }
            // Ships, planets and unguided missiles only within range; buoys, static objects and galaxies always
            if (!((ent.type == 1 && (ent != gameState.baseStation || gameState.currentMissionType != 16)
                    || ent.type == 2
                    || ent.type == 6 && ent.group == 1 && (ent.model.getNodes() == null || ent.model.getNodes().length == 0))
                    && playerShip.orientation.distance(ent.orientation) < 20000.0F
                    || ent.type == 8 || ent.type == 11 || ent.type == 3)) {
                continue;
            }
            if (ent == playerShip || !ent.isActive()) continue;
            Vec3 enemyVt = ent.orientation;
            // The ship model is reset to the fixed aim and origin vectors before the entity is
            // projected onto those two axes.
            playerShip.model.setOrientation(fixedAim);
            playerShip.model.setPosition(fromPos);
            brightness.set(SpaceGame.intersectRay(enemyVt, playerShip.orientation, fixedAim));
            dragPos.set(SpaceGame.intersectRay(enemyVt, playerShip.orientation, fromPos));
            float distT = SpaceGame.projectDistance(enemyVt, playerShip.orientation, fixedAim);
            float distS = SpaceGame.projectDistance(enemyVt, playerShip.orientation, fromPos);
            brightness.subtract(playerShip.orientation);
            float cos = brightness.dot(playerShip.position);
            // The projection onto one axis is signed by the distance along the other axis, and
            // both are negated. This gives the blip's horizontal (angleT) and vertical (angleS)
            // offsets.
            double angleT = Math.signum(distS) * cos * -1.0F;
            // The horizontal offset is stored on the entity as its weight.
            ent.weight = angleT;
            dragPos.subtract(playerShip.orientation);
            cos = dragPos.dot(playerShip.position);
            double angleS = Math.signum(distT) * cos * -1.0F;
            // The offsets for the galaxy entity are kept as the aim values.
            if (ent == galaxy) {
                aimX = angleT;
                aimY = angleS;
            }

            // The radar is screenWidth / 7 wide and centred screenWidth / 14 from the right and
            // top edges. An offset of PI moves a blip a full radar width from the centre. xS is
            // the vertical screen coordinate. For example, with a width of 1600 the centre is at
            // (1486, 114).
            int xT = (int) (screenWidth - screenWidth / 14.0 + angleT * screenWidth / 7.0 / Math.PI);
            int xS = (int) (screenWidth / 14.0 + angleS * screenWidth / 7.0 / Math.PI);
            // Keep blips that fall outside the radar on its rim
            if ((screenWidth - screenWidth / 14.0 - xT) * (screenWidth - screenWidth / 14.0 - xT) + (screenWidth / 14.0 - xS)
                    * (screenWidth / 14.0 - xS) > screenWidth * screenWidth / 256) {
                double angle = Math.atan2(screenWidth / 14.0 - xS, screenWidth - screenWidth / 14.0 - xT);
                xT = (int) (screenWidth - screenWidth / 14.0 - Math.cos(angle) * screenWidth / 16.0);
                xS = (int) (screenWidth / 14.0 - Math.sin(angle) * screenWidth / 16.0);
            }
            float dist = playerShip.orientation.distance(enemyVt);
            // Distance bands pick a tint index: up to 1000 gives 0, up to 4000 gives 1, up to 9000
            // gives 2, beyond that 3. The tint arrays therefore need at least four entries.
            int distFactor = dist > 9000.0F ? 3 : dist > 4000.0F ? 2 : dist > 1000.0F ? 1 : 0;
            if (ent.type == 6) {
                // Type 6 blips flash, showing on 6 of every 10 frames, unless their mass is zero,
                // in which case they stay steady.
                if (frame % 10 < 6 || ent.mass == 0.0) {
                    canvas.drawTexture(textureManager.get("blip"), 0, 0,
                            xT - screenWidth / 512, xS - screenWidth / 512, 16,
                            16, screenWidth / 256, screenWidth / 256, 100, false, alertColors[distFactor]);
                    // The tracked mission missile also gets a marker and an on-screen warning.
                    if (ent == currentMission) {
                        canvas.drawTexture(textureManager.get("vip"), 0, 0, xT - screenWidth / 400, xS - screenWidth / 400,
                                16, 16, screenWidth / 200, screenWidth / 200, 100, false, alertColors[distFactor]);
                        alertFont.drawText(canvas, "Missile warning", screenWidth / 3,
                                screenHeight / 5, 100, alertColors[0]);
                    }
                }
            } else if (ent.type == 8) {
                canvas.drawTexture(textureManager.get("blip"), 0, 0, xT - screenWidth / 256, xS - screenWidth / 256,
                        16, 16, screenWidth / 128, screenWidth / 128, 100, false,
                        Tint.WHITE);
            } else if (ent.type == 3) {
                canvas.drawTexture(textureManager.get("blip"), 0, 0, xT - screenWidth / 256, xS - screenWidth / 256,
                        16, 16, screenWidth / 128, screenWidth / 128, 100, false,
                        alertSprites[2]);
            } else if (ent.type == 2) {
                // Type 2 blips are shown only within 4000 units, and they flash once closer than
                // 500.
                if (dist < 4000.0F && (dist > 500.0F || frame % 10 < 7))
                    canvas.drawTexture(textureManager.get("blip"), 0, 0, xT - screenWidth / 512, xS - screenWidth / 512,
                            16, 16, screenWidth / 256, screenWidth / 256, 100, false,
                            alertSprites[distFactor]);
            } else {
                // Large entities (radius above 100) get a larger blip. Smaller ones are drawn as
                // combat ships whose blip fades as the absolute warpCharge grows toward 100.
                if (ent.radius > 100.0F) {
                    canvas.drawTexture(textureManager.get("blip"), 0, 0, xT - screenWidth / 256, xS - screenWidth / 256,
                            16, 16, screenWidth / 128, screenWidth / 128, gameState.tutorialStep == 1 && frame % 20 < 5 ? 0 : 100, false,
                            ent.group == playerShip.group ? blueShades[distFactor] : dimSprites[distFactor]);
                    // Subtype 6 is always marked, and subtype 18 is marked only during mission
                    // type 5.
                    if (ent.subtype == 6 ||
                            (gameState.currentMissionType == 5
                                    && ent.subtype == 18))
                        canvas.drawTexture(textureManager.get("vip"), xT - screenWidth / 200, xS - screenWidth / 200,
                                16, 16, screenWidth / 100, screenWidth / 100, 100, false);
                } else {
                    canvas.drawTexture(textureManager.get("blip"), 0, 0, xT - screenWidth / 512, xS - screenWidth / 512,
                            16, 16, screenWidth / 256, screenWidth / 256, (int) (100.0 - Math.abs(((CombatShip) ent).warpCharge)), false, ent.group == playerShip.group ? blueShades[distFactor] : dimSprites[distFactor]);
                }

                // The sender of a pending radio message gets a "!" beside its blip.
                if (ent == gameState.radioSender && gameState.radioMessage != null)
                {
                    bodyFont.drawText(canvas, "!", xT - screenWidth / 256, xS - screenWidth / 256,
                            100, Tint.WHITE);
                }
            }
            // The lock marker is drawn only on the current target when it is type 1 or 2, and it
            // changes texture while lockTimer is 1.
            if (playerShip.target == ent && (playerShip.target.type == 1 || playerShip.target.type == 2))
                canvas.drawTexture(textureManager.get(playerShip.lockTimer == 1 ? "markedSel" : "marked"), xT - screenWidth / 128 + 1, xS - screenWidth / 128 + 1,
                        16, 16, screenWidth / 64, screenWidth / 64, 100, false);
        }
    }

    private void drawButtonBar() {
        // Two passes build the bar: a dark base at alpha 75, then a faint blue wash at alpha 15.
        bottomBar.draw(canvas, 0, screenHeight * 90 / 100, screenWidth, screenHeight * 10 / 100, 75, Tint.BLACK);
        bottomBar.draw(canvas, 0, screenHeight * 90 / 100, screenWidth, screenHeight * 10 / 100, 15, blueShades[1]);

        // Main button bar


        if (fleetSprites[0].text != null)
            fleetSprites[0].drawAnimated(80,
                    fleetSprites[0].text.equals("Close") ? bonusTints[1] :
                            fleetSprites[0].text.equals("Cancel") ? dimSprites[1] : Tint.WHITE);
        // On screen state 5 in online mode the second and third buttons are drawn at alpha 25 to
        // look disabled.
        if (fleetSprites[1].text != null)
            fleetSprites[1].drawAnimated(
                    gameState.screenState == 5 && gameState.onlineMode
                            ? 25 : 80,
                    fleetSprites[1].text.equals("Cancel") ? dimSprites[1] :
                    fleetSprites[1].text.equals("Close") ? bonusTints[1] : Tint.WHITE);
        if (fleetSprites[2].text != null)
            fleetSprites[2].drawAnimated(
                    gameState.screenState == 5 && gameState.onlineMode ? 25 : 80, fleetSprites[2].text
                    .equals("OK") ? bonusTints[1] : gameState.screenState == 6
                    ? dimSprites[1] : Tint.WHITE);

        if (fleetSprites[3].text != null)
            fleetSprites[3].drawAnimated(
                    80, fleetSprites[3].text.equals("Close") ? bonusTints[1] : fleetSprites[3].text.equals("OK") ?
                            bonusTints[1] : Tint.WHITE);
        // Ship classes stay locked below rank 3
        if (gameState.screenState == 6 && gameState.profile.getRank()
                < 3
                && hoveredIndex == -1) {

            backgroundDrawer.draw(canvas, fleetSprites[0].x, fleetSprites[0].y, fleetSprites[1].x + fleetSprites[1].width,
                    fleetSprites[1].height, 80);
            bodyFont.drawText(canvas, "Other ship classes locked", screenWidth / 15, screenHeight * 96 / 100, 100, Tint.WHITE);
        }

        // Confirmation button of a shown warning
        if (warningText != null && !inMenu) {
            // This assumes fleetSprites[4] always has text whenever a warning is shown outside the
            // menu.
            fleetSprites[4].drawAnimated(80, (fleetSprites[4].text.equals("OK") ? bonusTints[1] :
                            Tint.WHITE));
        }
        // Icons on the main menu buttons
        if (gameState.screenState == 5 && pendingState == 0 && warningText == null) {

            canvas.drawTexture(textureManager.get("ship1"), fleetSprites[0].x + screenWidth / (60), fleetSprites[0].y + screenHeight / 150, 128, 128, screenWidth / 23,
                    screenWidth / 23, 80, false);

            canvas.drawTexture(textureManager.get("btpilot"), fleetSprites[1].x + screenWidth / 50, fleetSprites[1].y + screenHeight / 140, 64, 64, screenWidth / 25,
                    screenWidth / 25, gameState.onlineMode ? 25 : 80, false);
            canvas.drawTexture(textureManager.get("star"), fleetSprites[2].x + screenWidth / 150, fleetSprites[2].y + screenHeight / 110, 32, 32, screenWidth / 30,
                    screenWidth / 30, gameState.onlineMode ? 25 : 80, false);

            canvas.drawTexture(textureManager.get("btsim"), fleetSprites[3].x + screenWidth / 150, fleetSprites[3].y + screenHeight / 130, 64, 64, screenWidth / 25,
                    screenWidth / 25, 80, false);
        }
    }

    /**
     * @return the time left until the repair is done, formatted
     */
    private String formatRepairTime() {
        long timeWait = gameState.profile.repairTime - System.currentTimeMillis();
        // A repair time already in the past is clamped to zero, so the countdown never goes
        // negative. The value is then converted from milliseconds to whole seconds.
        timeWait = timeWait >= 0 ? timeWait : 0;
        return formatTime(timeWait / 1000);
    }

    private void setPauseLabels() {

        // On screen state 5 the pause buttons read About/Close; during play they read
        // Abort/Continue.
        if (gameState.screenState == 5) {
            buttons[0].setText(R.string.about);
            buttons[4].setText(R.string.close);
        } else {
            buttons[0].setText(R.string.abort);
            buttons[4].setText(R.string.cont);
        }
        gameState.resumeGame();
    }

    /**
     * Clears the current warning text.
     */
    final void clearWarning() {
        warningText = null;
    }

    public final void setTilt(float att) {
        // The old value is kept for smoothing. On the very first call previousTilt is zero and is
        // set to the new value, which avoids a jump from zero.
        previousTilt = fadeProgress;
        fadeProgress = att;
        if (previousTilt == 0.0F) previousTilt = att;
    }

    public final void setJoystick(float x, float y) {
        // A dead zone of 0.1 applies on each axis. Past it, the value is shifted toward zero and
        // scaled by 1.111111, so 0.1 to 1.0 maps to 0 to 1. For example, 0.55 becomes 0.45 *
        // 1.111111 = 0.5, which is 50 after the final scaling.
        if (Math.abs(x)>0.1 && Math.abs(y)> 0.1) {
            touchX = (x > 0 ? x - 0.1f : x + 0.1f) * 1.111111;
            // When both axes are past the dead zone, only x is rescaled here; y is only shifted.
            touchY = (y > 0 ? y - 0.1f : y + 0.1f);
        } else {
            if (Math.abs(x)>0.1) {
                touchX = (x > 0 ? x - 0.1f : x + 0.1f) * 1.111111;
                touchY = 0;
            } else if (Math.abs(y)>0.1) {
                touchY =
                        (y > 0 ? y - 0.1f : y + 0.1f) * 1.111111;
                touchX = 0;
            } else {
                touchY = 0;
                touchX = 0;
            }
        }
        // The result is scaled to a range of about -100 to 100.
        touchX *= 100.0;
        touchY *= 100.0;
    }

    /**
     * Sets the labels of the bottom bar buttons for the given layout.
     */
    final void setButtonLabels(int version) {
        // Layouts: 6 is the prev/next/cancel/OK browser, 5 the main menu, 1 Cancel/OK, 2 and 4 a
        // left button only, and 3 a right Close only. A 0 is passed where a slot has no label. Any
        // other value leaves the labels unchanged.
        if (version == 6) {
            fleetSprites[0].setText(R.string.prev);
            fleetSprites[1].setText(R.string.next);
            fleetSprites[2].setText(R.string.Cancel);
            fleetSprites[3].setText(R.string.OK);
        } else if (version == 5) {
            fleetSprites[0].setText(R.string.ship);
            fleetSprites[1].setText(R.string.pilot);
            fleetSprites[2].setText(R.string.toppilots);
            fleetSprites[3].setText(R.string.simulator);
        } else if (version == 1) {
            fleetSprites[0].setText(R.string.Cancel);
            fleetSprites[1].setText(0);
            fleetSprites[2].setText(0);
            fleetSprites[3].setText(R.string.OK);
        } else if (version == 2) {
            fleetSprites[0].setText(R.string.close);
            fleetSprites[1].setText(0);
            fleetSprites[2].setText(0);
            fleetSprites[3].setText(0);
        } else if (version == 3) {
            fleetSprites[0].setText(0);
            fleetSprites[1].setText(0);
            fleetSprites[2].setText(0);
            fleetSprites[3].setText(R.string.close);
        } else if (version == 4) {
            fleetSprites[0].setText(R.string.Cancel);
            fleetSprites[1].setText(0);
            fleetSprites[2].setText(0);
            fleetSprites[3].setText(0);
        }
    }

}
