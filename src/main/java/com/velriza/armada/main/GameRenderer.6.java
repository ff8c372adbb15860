package com.velriza.armada.main;
import android.opengl.GLSurfaceView;

import com.engine.render.af;
import com.engine.render.aw;
import com.engine.render.ay;
import com.engine.render.az;
import com.engine.render.bb;
import com.engine.render.bi;
import com.engine.render.n;
import com.velriza.armada.entity2.Entity;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.engine.Missile;
import com.velriza.armada.entity.craft.type.Mothership;
import com.velriza.armada.font.TextFont;

public final class GameRenderer implements GLSurfaceView.Renderer {
    public static aw cursorTint;
    public static aw[] dimSprites;
    public static aw[] bonusTints;
    public static aw[] blueShades;
    public static aw[] alertColors;
    public static aw[] alertSprites;
    /** Screen dimensions */
    public int screenWidth;
    public int screenHeight;
    Entity galaxy;
    com.a.a.a.e arrowSprite;
    volatile int pendingState;
    volatile float fadeAlpha;
    int selectedIndex;
    public int criticalCountdown;
    String windowText;
    boolean alertPulse;
    public int damageFlash;
    public boolean blueFlash;
    HudButton[] actionButtons;
    private bb textureManager;
    private int cooldown;
    private String pendingMessage;
    private double aimX;
    private double aimY;
    private Missile currentMission;
    private az markerSprite;
    /** Frame counter */
    int frame;
    int lastPhase;
    public int aiLevel;
    boolean confirmed;
    private HudButton[] iconButtons;
    private double deltaTime;
    private int dragX;
    private int dragY;
    private int dragStartX;
    private int dragSlot;
    private boolean bestModule;
    private CombatShip playerShip;
    private int cellSize;
    private int fireButtonX;
    private int crewCount;
    private aw highlightTint;
    int[] gridCells;
    HudButton backButton2;
    public n canvas;
    bi effectsRenderer;
    af camera;
    int frameCount;
    int anchorY;
    double touchX;
    double touchY;
    TextFont smallFont;
    TextFont bodyFont;
    TextFont titleFont;
    TextFont labelFont;
    TextFont captionFont;
    public int selectedItem = -1;
    private ay cameraPos;
    private int animationStep;
    private ay fixedAim;
    private ay fromPos;
    private ay anchorPos;
    private ay joystickPos;
    private int[] buttonScreenX;
    private int[] buttonScreenY;
    /** The controller that drives the game state */
    SpaceGame game;
    private aw dimPaint;

    // Draws the in-flight HUD: markers, joystick, ability buttons, energy, shield/armor and mission text.
    private void drawHud2() {
        if (this.playerShip.isActive()) {
            // Ships with aiLevel 0 always draw the radar. With aiLevel 1 it appears only at
            // random, with odds proportional to frame time: about 0.75 per second, so at deltaTime
            // 16 ms the chance is 0.012 per frame. Any other aiLevel never draws it.
            if (aiLevel == 0 || aiLevel == 1 && Math.random() < 0.75 * deltaTime / 1000.0) {
                drawRadar();
            }
            // The nav marker is drawn only while navTarget.isDestroyed() is true, so the condition
            // is the reverse of what the name suggests.
            if (game.navTarget != null && game.navTarget.isDestroyed()) {
                moveSprite(game.navTarget.orientation, fromPos);
                // moveSprite projects a world position into fromPos. Drawing happens only when the
                // projected point lies strictly inside the screen, which keeps off-screen and
                // behind-camera markers from being drawn.
                if (fromPos != null && fromPos.b > 0.0f && fromPos.b < screenWidth &&
                        fromPos.c > 0.0f && fromPos.c < screenHeight) {
                    canvas.a(textureManager.d("nav"), 0, 0,
                            (int) (fromPos.b - screenWidth / 40),
                            (int) (fromPos.c - screenWidth / 40),
                            64, 64, screenWidth / 20, screenWidth / 20, 50, false,
                            game.countNearbyEnemies(-1) > 0 ? dimSprites[1] : aw.b);
                    smallFont.drawText(canvas,
                            "Distance: " + (int) (this.playerShip.orientation.f(game.navTarget.orientation) / 5.0F),
                            (int) (fromPos.b - screenWidth / 15),
                            (int) (fromPos.c - screenWidth / 40), 50, aw.b);
                    if (game.countNearbyEnemies(-1) > 0) {
                        smallFont.drawText(canvas, "Enemies near",
                                (int) (fromPos.b - screenWidth / 15),
                                (int) (fromPos.c + screenWidth / 30), 50, aw.b);
                    }
                }
            }
            if (this.playerShip.target != null && this.playerShip.target.isActive()) {
                Entity targetEntity = this.playerShip.target;
                moveSprite(targetEntity.orientation, fromPos);
                float dist = this.playerShip.orientation.f(targetEntity.orientation);
                // Only entity types 1 and 2 closer than 4000 get bracket corners. The cast to
                // CombatShip below relies on this type filter.
                if (dist < 4000.0f && (targetEntity.type == 1 || targetEntity.type == 2) &&
                        fromPos != null && fromPos.b > 0.0f && fromPos.c > 0.0f &&
                        fromPos.b < screenWidth && fromPos.c < screenHeight) {
                    CombatShip targetShip = (CombatShip) targetEntity;
                    // With lockTimer 1 the four brackets use the full span of 200000*r/175/dist.
                    // Otherwise the bracket pieces use the half span of 100000*r/175/dist. For
                    // r=175, dist=1000 and screenWidth=1280, the half offset is 100 px and the
                    // full span is 200 px.
                    if (this.playerShip.lockTimer == 1) {
                        canvas.a(markerSprite, 0, 0,
                                (int) (fromPos.b - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0) + screenWidth / 300,
                                (int) (fromPos.c - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                8, 8,
                                (int) (200000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0) - screenWidth / 300 + 1,
                                screenWidth / 300,
                                dist > 2450.0f && targetShip.group == 1 ? 40 : 90, false,
                                targetShip.evadeTarget != game.player && targetShip.tempTarget != game.player
                                        ? (targetShip.group == 0 ? blueShades[1] : dimSprites[1]) : aw.b);
                        canvas.a(markerSprite, 0, 0,
                                (int) (fromPos.b - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                (int) (fromPos.c + 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                8, 8,
                                (int) (200000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0) + 1,
                                screenWidth / 300,
                                dist > 2450.0f && targetShip.group == 1 ? 40 : 90, false,
                                targetShip.evadeTarget != game.player && targetShip.tempTarget != game.player
                                        ? (targetShip.group == 0 ? blueShades[1] : dimSprites[1]) : aw.b);
                        canvas.a(markerSprite, 0, 0,
                                (int) (fromPos.b - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                (int) (fromPos.c - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                8, 8, screenWidth / 300,
                                (int) (200000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0) + 1,
                                dist > 2450.0f && targetShip.group == 1 ? 40 : 90, false,
                                targetShip.evadeTarget != game.player && targetShip.tempTarget != game.player
                                        ? (targetShip.group == 0 ? blueShades[1] : dimSprites[1]) : aw.b);
                        canvas.a(markerSprite, 0, 0,
                                (int) (fromPos.b + 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                (int) (fromPos.c - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                8, 8, screenWidth / 300,
                                (int) (200000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0) + screenWidth / 300,
                                dist > 2450.0f && targetShip.group == 1 ? 40 : 90, false,
                                targetShip.evadeTarget != game.player && targetShip.tempTarget != game.player
                                        ? (targetShip.group == 0 ? blueShades[1] : dimSprites[1]) : aw.b);
                    } else {
                        canvas.a(markerSprite, 0, 0,
                                (int) (fromPos.b - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0) + screenWidth / 300,
                                (int) (fromPos.c - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                8, 8,
                                (int) (100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                screenWidth / 300,
                                dist > 2450.0f && targetShip.group == 1 ? 40 : 90, false,
                                targetShip.evadeTarget != game.player && targetShip.tempTarget != game.player
                                        ? (targetShip.group == 0 ? blueShades[1] : dimSprites[1]) : aw.b);
                        canvas.a(markerSprite, 0, 0,
                                (int) (fromPos.b + targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                (int) (fromPos.c + 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                8, 8,
                                (int) (100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0) + 1,
                                screenWidth / 300,
                                dist > 2450.0f && targetShip.group == 1 ? 40 : 90, false,
                                targetShip.evadeTarget != game.player && targetShip.tempTarget != game.player
                                        ? (targetShip.group == 0 ? blueShades[1] : dimSprites[1]) : aw.b);
                        canvas.a(markerSprite, 0, 0,
                                (int) (fromPos.b - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                (int) (fromPos.c - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                8, 8, screenWidth / 300,
                                (int) (100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                dist > 2450.0f && targetShip.group == 1 ? 40 : 90, false,
                                targetShip.evadeTarget != game.player && targetShip.tempTarget != game.player
                                        ? (targetShip.group == 0 ? blueShades[1] : dimSprites[1]) : aw.b);
                        canvas.a(markerSprite, 0, 0,
                                (int) (fromPos.b + 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                (int) (fromPos.c + targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                8, 8, screenWidth / 300,
                                (int) (100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0) + screenWidth / 300 + 1,
                                dist > 2450.0f && targetShip.group == 1 ? 40 : 90, false,
                                targetShip.evadeTarget != game.player && targetShip.tempTarget != game.player
                                        ? (targetShip.group == 0 ? blueShades[1] : dimSprites[1]) : aw.b);
                    }
                    // In mission type 5, subtype 18 ships are tagged "Destroy" and get a dock-time
                    // estimate. Subtype 6 ships are tagged "Protect".
                    if (game.currentMissionType == 5 && targetShip.subtype == 18) {
                        smallFont.drawText(canvas, "Destroy",
                                (int) (fromPos.b - 100000.0f * targetShip.radius / 200.0 / dist * screenWidth / 1280.0),
                                (int) (fromPos.c - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0 - screenWidth / 200),
                                100, aw.b);
                        float dockDistance;
                        // The sign of position.c decides whether the distance is measured to the
                        // capital ship or to the mothership. The gap is then divided by the ship's
                        // mass to give the shown time.
                        if (targetShip.position.c < 0.0f) {
                            dockDistance = -(game.capitalShip.orientation.c - targetShip.orientation.c);
                        } else {
                            dockDistance = game.mothership.orientation.c - targetShip.orientation.c;
                        }
                        smallFont.drawText(canvas,
                                "Dock time: " + (int) (dockDistance / targetShip.mass),
                                (int) (fromPos.b - 500.0f * targetShip.radius / dist),
                                (int) (fromPos.c + 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0 + screenWidth / 100),
                                100, aw.b);
                    } else if (targetShip.subtype == 6) {
                        smallFont.drawText(canvas, "Protect",
                                (int) (fromPos.b - 500.0f * targetShip.radius / dist * screenWidth / 1280.0),
                                (int) (fromPos.c - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0 - screenWidth / 200),
                                100, aw.b);
                    }
                    // The lead-target reticle appears only for group 1 ships with mass over 100
                    // inside 2450. The target position is pushed ahead along its position vector,
                    // scaled by mass*distance/2000. For mass 200 and distance 1000 the factor is
                    // 100.
                    if (targetShip.group == 1 && targetShip.mass > 100.0 && dist < 2450.0f) {
                        CombatShip ship = this.playerShip;
                        // The return value of this static call is not used, and the ship local
                        // below is never read.
                        CombatShip.isSelectable();
                        cameraPos.a(targetShip.orientation);
                        fixedAim.a(targetShip.position);
                        fixedAim.c((float) (targetShip.mass * targetShip.orientation.f(this.playerShip.orientation) / 2000.0));
                        cameraPos.h(fixedAim);
                        moveSprite(cameraPos, fromPos);
                        canvas.a(textureManager.d("target"),
                                (int) (fromPos.b - screenWidth / 80),
                                (int) (fromPos.c - screenWidth / 80),
                                32, 32,
                                screenWidth / 40, screenWidth / 40, 60, false);
                    }
                }
            }
            // The off-screen arrow is hidden by default each frame and shown again only when
            // galaxy projects outside the screen.
            arrowSprite.a(false);
            if (!game.useAltAim && galaxy != null && galaxy.isDestroyed()) {
                moveSprite(galaxy.orientation, fromPos);
                if (fromPos == null || fromPos.b <= 0.0f || fromPos.c <= 0.0f ||
                        fromPos.b >= screenWidth || fromPos.c >= screenHeight) {
                    // The angle comes from aimX/aimY, with x mirrored when aimY is negative.
                    // Negative angles are remapped to pi minus the angle before the arrow is
                    // placed on a circle of radius screenHeight/16 around the center.
                    double atan2 = Math.atan2(aimY, aimY < 0.0 ? -aimX : aimX);
                    if (atan2 < 0.0) {
                        atan2 = 3.141592653589793 - atan2;
                    }
                    arrowSprite.a(true);
                    arrowSprite.a(
                            (int) (screenWidth / 2 + Math.cos(atan2) * screenHeight / 16.0 - screenWidth / 80),
                            (int) (screenHeight / 2 + Math.sin(atan2) * screenHeight / 16.0 - screenWidth / 80),
                            (int) (screenWidth / 2 + Math.cos(atan2) * screenHeight / 16.0 - screenWidth / 80) + screenWidth / 40,
                            (int) (screenHeight / 2 + Math.sin(atan2) * screenHeight / 16.0 - screenWidth / 80) + screenWidth / 40);
                    arrowSprite.b(-(float) atan2);
                    // Arrow alpha is 85, reduced by half the absolute warpCharge when galaxy is a
                    // type-1 ship. A warpCharge of 40 gives 65.
                    arrowSprite.a((int) (galaxy.type == 1
                            ? 85.0 - Math.abs(((CombatShip) galaxy).warpCharge / 2.0)
                            : 85.0));
                    arrowSprite.a(galaxy.type == 8 ? aw.b
                            : (galaxy.group == 1 ? dimSprites[2] : blueShades[2]));
                }
            }
            Entity[] entities = game.getEntities();
            for (Entity sentry : entities) {
                // Type 6 / subtype 4 entities whose model list is null or empty get doubled-size
                // brackets and are cast to Missile for the impact timer. The cast depends on this
                // type pair.
                if (sentry != null && sentry.isActive() && sentry.type == 6 && sentry.subtype == 4) {
                    if (sentry.model.j() == null || sentry.model.j().length == 0) {
                        moveSprite(sentry.orientation, fromPos);
                        if (fromPos != null && fromPos.b > 0.0f && fromPos.c > 0.0f &&
                                fromPos.b < screenWidth && fromPos.c < screenHeight) {
                            float dist = this.playerShip.orientation.f(sentry.orientation);
                            canvas.a(markerSprite, 0, 0,
                                    (int) (fromPos.b - 200000.0f * sentry.radius / 175.0 / dist * screenWidth / 1280.0) + screenWidth / 300,
                                    (int) (fromPos.c - 200000.0f * sentry.radius / 175.0 / dist * screenWidth / 1280.0),
                                    8, 8,
                                    (int) (400000.0f * sentry.radius / 175.0 / dist * screenWidth / 1280.0) - screenWidth / 300 + 1,
                                    screenWidth / 300,
                                    dist > 2450.0f ? 40 : 90, false, alertColors[1]);
                            canvas.a(markerSprite, 0, 0,
                                    (int) (fromPos.b - 200000.0f * sentry.radius / 175.0 / dist * screenWidth / 1280.0),
                                    (int) (fromPos.c + 200000.0f * sentry.radius / 175.0 / dist * screenWidth / 1280.0),
                                    8, 8,
                                    (int) (400000.0f * sentry.radius / 175.0 / dist * screenWidth / 1280.0) + 1,
                                    screenWidth / 300,
                                    dist > 2450.0f ? 40 : 90, false, alertColors[1]);
                            canvas.a(markerSprite, 0, 0,
                                    (int) (fromPos.b - 200000.0f * sentry.radius / 175.0 / dist * screenWidth / 1280.0),
                                    (int) (fromPos.c - 200000.0f * sentry.radius / 175.0 / dist * screenWidth / 1280.0),
                                    8, 8, screenWidth / 300,
                                    (int) (400000.0f * sentry.radius / 175.0 / dist * screenWidth / 1280.0) + 1,
                                    dist > 2450.0f ? 40 : 90, false, alertColors[1]);
                            canvas.a(markerSprite, 0, 0,
                                    (int) (fromPos.b + 200000.0f * sentry.radius / 175.0 / dist * screenWidth / 1280.0),
                                    (int) (fromPos.c - 200000.0f * sentry.radius / 175.0 / dist * screenWidth / 1280.0),
                                    8, 8, screenWidth / 300,
                                    (int) (400000.0f * sentry.radius / 175.0 / dist * screenWidth / 1280.0) + screenWidth / 300 + 1,
                                    dist > 2450.0f ? 40 : 90, false, alertColors[1]);
                            if (((Missile) sentry).target != null && ((Missile) sentry).target.radius > 100.0f) {
                                smallFont.drawText(canvas,
                                        "Time to impact: " + (int) (sentry.orientation.f(((Missile) sentry).target.orientation) / ((Missile) sentry).mass + 1.0),
                                        (int) (fromPos.b - 100000.0f * sentry.radius / 100.0 / dist),
                                        (int) (fromPos.c - 200000.0f * sentry.radius / 175.0 / dist * screenWidth / 1280.0 - screenWidth / 200),
                                        100, aw.b);
                            }
                        }
                    }
                }
            }
            if (!game.useAltAim) {
                canvas.a(textureManager.d("crosshair"),
                        screenWidth / 2 - screenWidth / 70,
                        screenHeight / 2 - screenWidth / 70,
                        64, 64, screenWidth / 35, screenWidth / 35, 50, false);
            }
            // The joystick is drawn only while frameCount holds a positive anchor x, with anchorY
            // as its y. Its knob is offset by game.viewX/viewY.
            if (frameCount > 0 && !bestModule) {
                int ringSize;
                // Ring radius depends on configLevelA and grows with width: 100*(0.6+1280/4000) is
                // 92 px at a width of 1280.
                switch (game.configLevelA) {
                    case 1:  ringSize = 75;  break;
                    case 2:  ringSize = 125; break;
                    default: ringSize = 100; break;
                }
                int ringHalf = (int) (ringSize * (0.6 + screenWidth / 4000.0));
                canvas.a(textureManager.d("joyring"),
                        frameCount - ringHalf - (int) (cellSize / 3.5),
                        anchorY - ringHalf - (int) (cellSize / 3.5),
                        256, 256,
                        ringHalf * 2 + (int) (cellSize / 1.75),
                        ringHalf * 2 + (int) (cellSize / 1.75), 70, false);
                canvas.a(textureManager.d("joybase"),
                        frameCount - cellSize / 2, anchorY - cellSize / 2,
                        128, 128, cellSize, cellSize, 90, false);
                canvas.a(textureManager.d("joystick"),
                        frameCount + game.viewX - (int) (cellSize / 3.5),
                        anchorY + game.viewY - (int) (cellSize / 3.5),
                        64, 64, (int) (cellSize / 1.75), (int) (cellSize / 1.75), 80, false);
            }
            if (iconButtons != null) {
                for (int index = 0; index < iconButtons.length; index++) {
                    if (iconButtons[index] != null) {
                        // Each icon button is indexed like the ship's subsystems, so both arrays
                        // must stay in step.
                        switch (this.playerShip.getSubsystem(index).kind) {
                            case 0:
                                iconButtons[index].drawAnimated(75,
                                        this.playerShip.useCachedVelocity ? cursorTint : aw.b);
                                break;
                            case 1:
                                // Timed abilities dim to alpha 25 when the timer is negative, and
                                // show tint plus the remaining whole seconds (ms/1000) while it is
                                // positive.
                                iconButtons[index].drawAnimated(this.playerShip.abilityTimer < 0 ? 25 : 75,
                                        this.playerShip.abilityTimer > 0 ? cursorTint : aw.b);
                                if (this.playerShip.abilityTimer > 0) {
                                    bodyFont.drawText(canvas,
                                            Integer.toString(this.playerShip.abilityTimer / 1000),
                                            iconButtons[index].x,
                                            iconButtons[index].y + iconButtons[index].height,
                                            255, aw.b);
                                }
                                break;
                            case 2:
                                iconButtons[index].drawAnimated(75, cursorTint);
                                break;
                            case 3:
                                iconButtons[index].drawAnimated(this.playerShip.boostTimer < 0 ? 25 : 75,
                                        this.playerShip.boostTimer > 0 ? cursorTint : aw.b);
                                if (this.playerShip.boostTimer > 0) {
                                    bodyFont.drawText(canvas,
                                            Integer.toString(this.playerShip.boostTimer / 1000),
                                            iconButtons[index].x,
                                            iconButtons[index].y + iconButtons[index].height,
                                            255, aw.b);
                                }
                                break;
                        }
                    }
                }
            }
            if (aiLevel == 0 || aiLevel == 1 && Math.random() < 0.75 * deltaTime / 1000.0) {
                canvas.a(textureManager.d("energyold"),
                        screenWidth / 3 - screenWidth / 80, screenHeight / 80,
                        128, 32, screenWidth / 7, screenHeight / 30, -1, false);
                canvas.a(textureManager.d("energy"), 0, 0,
                        screenWidth / 3 - screenWidth / 80, screenHeight / 80,
                        128, 32,
                        (int) (this.playerShip.power / this.playerShip.getMaxHull() * screenWidth / 7.0),
                        screenHeight / 30, -1, false,
                        this.playerShip.pendingCount2 > 0 ? alertColors[0]
                                : (this.playerShip.power == this.playerShip.getMaxHull() ? aw.b : alertSprites[5]));
                smallFont.drawText(canvas, "Energy",
                        screenWidth * 35 / 100, screenHeight / 15, 100, cursorTint);
            }
            if (this.playerShip.launchDelay >= 0) {
                smallFont.drawText(canvas, "Ammo " + this.playerShip.launchDelay,
                        screenWidth / 3, screenHeight / 10, 99, alertColors[1]);
            }
            CombatShip focus;
            // In mission type 16 the shield, armor and ammo panels describe the base station
            // instead of the player ship.
            if (game.currentMissionType == 16) {
                focus = game.baseStation;
            } else {
                focus = this.playerShip;
            }
            if (aiLevel == 0 || aiLevel == 1 && Math.random() < 0.75 * deltaTime / 1000.0) {
                if (focus.getEngine() != null) {
                    if (focus.tempTarget != null) {
                        canvas.a(textureManager.d("shield"), 0, 0,
                                screenWidth / 2, 0, 64, 64,
                                screenWidth / 14, screenWidth / 14, 100, false, aw.b);
                    } else {
                        canvas.a(textureManager.d("shield"), 0, 0,
                                screenWidth / 2, 0, 64, 64,
                                screenWidth / 14, screenWidth / 14,
                                (int) (100.0 * (focus.fuel / focus.getEngine().capacity)), false, cursorTint);
                    }
                }
                // Ship classes not listed keep whatever texture key pendingMessage held from
                // earlier frames.
                if (focus.getSpec().shipClass == 0) {
                    pendingMessage = "shipA";
                } else if (focus.getSpec().shipClass == 1) {
                    pendingMessage = "shipB";
                } else if (focus.getSpec().shipClass == 2) {
                    pendingMessage = "shipC";
                } else if (focus.getSpec().shipClass == 3) {
                    pendingMessage = "shipD";
                } else if (focus.getSpec().shipClass == 11) {
                    pendingMessage = "shipF";
                } else if (focus.getSpec().shipClass == 25) {
                    pendingMessage = "shipA";
                }
                double hullRatio = focus.hull / focus.getSpec().maxHull;
                // The armor tint fades from red to green with the hull ratio. At half hull the
                // color is (75,75,0).
                dimPaint.a((int) (150.0 - 150.0 * hullRatio), (int) (hullRatio * 150.0), 0, 150);
                canvas.a(textureManager.d(pendingMessage), 0, 0,
                        screenWidth / 2 + screenWidth / 100, screenWidth / 100, 64, 64,
                        screenWidth / 14 - screenWidth / 50, screenWidth / 14 - screenWidth / 50,
                        85, false, focus.evadeTarget != null ? aw.b : dimPaint);
                smallFont.drawText(canvas, "Shield/Armor",
                        screenWidth / 2 - screenWidth / 40, screenWidth / 12, 100, aw.b);
                if (currentMission == null) {
                    if (criticalCountdown > 0) {
                        // The countdown is lowered by frame time and never below zero. It blinks 4
                        // of every 6 frames and beeps on frame%6==0.
                        criticalCountdown = (int) (criticalCountdown - Math.min(criticalCountdown, deltaTime));
                        if (frame % 6 < 4) {
                            smallFont.drawText(canvas, "Critical!",
                                    screenWidth / 2 - screenWidth / 40, screenHeight / 5, 100, alertColors[0]);
                            if (frame % 6 == 0) {
                                game.playSound(game.sfxBeep, 0.25F);
                            }
                        }
                    } else if (focus.getEngine() != null && focus.fuel < 10.0 && frame % 10 < 6) {
                        smallFont.drawText(canvas, "Shield down",
                                screenWidth / 2 - screenWidth / 40, screenHeight / 5, 100, alertColors[0]);
                        if (frame % 10 == 0 && !game.isPaused()) {
                            game.playSound(game.sfxBeep, 0.05F);
                        }
                    }
                }
            }
            // These per-frame hit markers are cleared only after the player panel has read them.
            // Moving this above the panels would keep them from ever showing white.
            focus.tempTarget = null;
            focus.evadeTarget = null;
            if (aiLevel == 0 || aiLevel == 1 && Math.random() < 0.75 * deltaTime / 1000.0) {
                if (focus.target != null && focus.target.type == 1 && focus.target.isActive()) {
                    CombatShip linkedShip = (CombatShip) focus.target;
                    if (linkedShip != null && linkedShip.isActive()) {
                        if (linkedShip.getEngine() != null) {
                            if (linkedShip.tempTarget == focus) {
                                canvas.a(textureManager.d("shield"), 0, 0,
                                        (int) (screenWidth / 1.5), 0, 64, 64,
                                        screenWidth / 14, screenWidth / 14, 100, false, aw.b);
                            } else {
                                canvas.a(textureManager.d("shield"), 0, 0,
                                        (int) (screenWidth / 1.5), 0, 64, 64,
                                        screenWidth / 14, screenWidth / 14,
                                        (int) (100.0 * (linkedShip.fuel / linkedShip.getEngine().capacity)), false, cursorTint);
                            }
                        }
                        // Subtypes 20 and 21 are treated as a Mothership and show three section
                        // icons. The cast depends on that.
                        if (linkedShip.subtype != 20 && linkedShip.subtype != 21) {
                            if (linkedShip.subtype == 11) {
                                pendingMessage = "ship11";
                            } else if (linkedShip.subtype == 12) {
                                pendingMessage = "ship12";
                            } else if (linkedShip.subtype == 13) {
                                pendingMessage = "ship13";
                            } else if (linkedShip.subtype == 14) {
                                pendingMessage = "ship14";
                            } else if (linkedShip.subtype == 15) {
                                pendingMessage = "ship15";
                            } else if (linkedShip.subtype == 16) {
                                pendingMessage = "ship16";
                            } else if (linkedShip.subtype == 18) {
                                pendingMessage = "ship18";
                            } else if (linkedShip.subtype == 19) {
                                pendingMessage = "ship19";
                            } else if (linkedShip.subtype == 22) {
                                pendingMessage = "ship11";
                            } else if (linkedShip.subtype == 25) {
                                pendingMessage = "alienstation";
                            } else if (linkedShip.subtype == 35) {
                                pendingMessage = "mine";
                            } else if (linkedShip.subtype == 40) {
                                pendingMessage = "station";
                            } else if (linkedShip.getSpec().shipClass == 0) {
                                pendingMessage = "shipA";
                            } else if (linkedShip.getSpec().shipClass == 1) {
                                pendingMessage = "shipB";
                            } else if (linkedShip.getSpec().shipClass == 2) {
                                pendingMessage = "shipC";
                            } else if (linkedShip.getSpec().shipClass == 3) {
                                pendingMessage = "shipD";
                            } else if (linkedShip.getSpec().shipClass == 11) {
                                pendingMessage = "shipF";
                            } else if (linkedShip.getSpec().shipClass == 12) {
                                pendingMessage = "shipE";
                            }
                            double hullRatio = linkedShip.hull / linkedShip.getSpec().maxHull;
                            dimPaint.a((int) (150.0 - 150.0 * hullRatio), (int) (hullRatio * 150.0), 0, 150);
                            canvas.a(textureManager.d(pendingMessage), 0, 0,
                                    (int) (screenWidth / 1.5) + screenWidth / 100, screenWidth / 100, 64, 64,
                                    screenWidth / 14 - screenWidth / 50, screenWidth / 14 - screenWidth / 50,
                                    85, false, linkedShip.evadeTarget == focus ? aw.b : dimPaint);
                        } else {
                            Mothership mothershipRef = (Mothership) linkedShip;
                            if (mothershipRef.thresholds[0] <= 0.0) {
                                dimPaint.a(0, 0, 0, 100);
                            } else {
                                // Sections 0 and 1 scale their threshold by 2, but section 2
                                // divides by 2, so the ratio differs per section.
                                double hullRatio2 = mothershipRef.thresholds[0] * 2.0 / linkedShip.getSpec().maxHull;
                                dimPaint.a((int) (150.0 - 150.0 * hullRatio2), (int) (hullRatio2 * 150.0), 0, 150);
                            }
                            canvas.a(textureManager.d("ship20_1"), 0, 0,
                                    (int) (screenWidth / 1.5) + screenWidth / 100, screenWidth / 100, 64, 64,
                                    screenWidth / 14 - screenWidth / 50, screenWidth / 14 - screenWidth / 50,
                                    85, false, mothershipRef.subTurrets[0] == game.player ? aw.b : dimPaint);
                            if (mothershipRef.thresholds[1] <= 0.0) {
                                dimPaint.a(0, 0, 0, 100);
                            } else {
                                double hullRatio3 = mothershipRef.thresholds[1] * 2.0 / linkedShip.getSpec().maxHull;
                                dimPaint.a((int) (150.0 - 150.0 * hullRatio3), (int) (hullRatio3 * 150.0), 0, 150);
                            }
                            canvas.a(textureManager.d("ship20_2"), 0, 0,
                                    (int) (screenWidth / 1.5) + screenWidth / 100, screenWidth / 100, 64, 64,
                                    screenWidth / 14 - screenWidth / 50, screenWidth / 14 - screenWidth / 50,
                                    85, false, mothershipRef.subTurrets[1] == game.player ? aw.b : dimPaint);
                            if (mothershipRef.thresholds[2] <= 0.0) {
                                dimPaint.a(0, 0, 0, 100);
                            } else {
                                double hullRatio4 = mothershipRef.thresholds[2] / 2.0 / linkedShip.getSpec().maxHull;
                                dimPaint.a((int) (150.0 - 150.0 * hullRatio4), (int) (hullRatio4 * 150.0), 0, 150);
                            }
                            canvas.a(textureManager.d("ship20_3"), 0, 0,
                                    (int) (screenWidth / 1.5) + screenWidth / 100, screenWidth / 100, 64, 64,
                                    screenWidth / 14 - screenWidth / 50, screenWidth / 14 - screenWidth / 50,
                                    85, false, mothershipRef.subTurrets[2] == game.player ? aw.b : dimPaint);
                            // The turret references are cleared after drawing, so the highlight
                            // only lasts while they are set again each frame.
                            Entity[] subsA = mothershipRef.subTurrets;
                            Entity[] subsB = mothershipRef.subTurrets;
                            mothershipRef.subTurrets[2] = null;
                            subsB[1] = null;
                            subsA[0] = null;
                        }
                        if (linkedShip.getDisplayName() != null) {
                            smallFont.drawText(canvas, linkedShip.getDisplayName(),
                                    linkedShip.labelOffset, screenWidth / 12, 100, aw.b);
                        }
                        // The "Ace" tag needs zero aggression, positive mass and a radius under
                        // 100.
                        if (linkedShip.aggression == 0.0f && linkedShip.mass > 0.0 && linkedShip.radius < 100.0f) {
                            smallFont.drawText(canvas, "Ace",
                                    linkedShip.labelOffset, (int) (screenWidth / 10.5), 100, aw.b);
                        }
                    }
                }
            }
            for (int slot = 0; slot < 4; slot++) {
                // Button position is looked up through missileCounts[slot], which must stay a
                // valid index into buttonScreenX/Y.
                if (focus.getAmmo(slot) > 0) {
                    canvas.a(textureManager.d("buttonMissile" + slot),
                            buttonScreenX[focus.missileCounts[slot]],
                            buttonScreenY[focus.missileCounts[slot]],
                            64, 64, screenWidth / 12, screenWidth / 12, 75, false);
                    smallFont.drawText(canvas, Integer.toString(focus.getAmmo(slot)),
                            buttonScreenX[focus.missileCounts[slot]],
                            buttonScreenY[focus.missileCounts[slot]] + screenWidth / 24, 90, aw.b);
                }
            }
            if (!game.useAltAim && !bestModule && game.currentMissionType != 12) {
                // The control graphic is picked from active state, lock (target flagged destroyed
                // with lockTimer 1) and tutorial blinking in mission 19, steps 2 and 3.
                canvas.a(textureManager.d(
                        focus.active && ((focus.target != null && focus.target.isDestroyed() &&
                                focus.lockTimer == 1) ||
                                (game.currentMissionType == 19 && game.tutorialStep == 3 && frame % 20 < 10))
                                ? "controls_both"
                                : (!focus.active && !(game.currentMissionType == 19 && game.tutorialStep == 2 && frame % 20 < 10)
                                ? (focus.target != null && focus.target.isDestroyed() && focus.lockTimer == 1) ||
                                (game.currentMissionType == 19 && game.tutorialStep == 3 && frame % 20 < 10)
                                ? "controls_lock"
                                : "controls"
                                : "controls_boost")),
                        fireButtonX - cellSize / 2, crewCount - cellSize / 2,
                        256, 256, cellSize, cellSize, 100, false);
            }
            if (!bestModule && focus.firing) {
                canvas.a(textureManager.d("firing"),
                        fireButtonX - cellSize / 2, crewCount - cellSize / 2,
                        128, 128, cellSize, cellSize, 75, false);
            }
            // entities[1] is assumed non-null and, when group 1, a CombatShip. Its aiState is
            // printed in missions 20 and 16.
            if (entities[1].group == 1 &&
                    (game.currentMissionType == 20 || game.currentMissionType == 16)) {
                smallFont.drawText(canvas, "" + ((CombatShip) entities[1]).aiState, 10, 200, 100, aw.b);
            }
            switch (game.currentMissionType) {
                case 1:
                    smallFont.drawText(canvas,
                            "NAVPOINT: " + (game.navStep - 1) +
                                    (!game.onlineMode && game.profile != null &&
                                            (game.profile.stage == 0 || game.profile.tier < 2) ? "/7" : "/10"),
                            screenWidth / 30, screenHeight / 8, 100, aw.b);
                    break;
                case 2:
                    smallFont.drawText(canvas,
                            "SHIPS LANDED: " + game.transportsDocked + "/3",
                            screenWidth / 30, screenHeight / 8, 100, aw.b);
                    break;
                case 4: {
                    Entity destination = game.findEnemyShip(6);
                    if (destination != null) {
                        smallFont.drawText(canvas,
                                "TIME TO DESTINATION: " +
                                        formatTime((long) ((game.baseStation.orientation.b - destination.orientation.b - 300.0f) / destination.mass) + 1L),
                                screenWidth / 30, screenHeight / 8, 100, aw.b);
                    }
                    break;
                }
                case 5:
                    smallFont.drawText(canvas,
                            "TRANSPORTERS DOCKED: " + game.transportsDocked + "/2",
                            screenWidth / 20, screenHeight / 8, 100, aw.b);
                    break;
                case 7:
                    smallFont.drawText(canvas,
                            "TIME LEFT: " +
                                    formatTime((long) ((game.capitalShip.orientation.f(game.escortShip.orientation) - game.escortShip.radius * 6.0f) / 10.0f) - 1L),
                            screenWidth / 30, screenHeight / 8, 100, aw.b);
                    break;
                case 10:
                    smallFont.drawText(canvas,
                            "NAVPOINT: " + (game.navStep - 1) + "/10",
                            screenWidth / 30, screenHeight / 8, 100, aw.b);
                    break;
                case 16:
                    smallFont.drawText(canvas,
                            "TIME TO DESTINATION: " +
                                    formatTime((long) ((game.mothership.orientation.b - game.baseStation.orientation.b) / game.baseStation.mass) + 1L),
                            screenWidth / 30, screenHeight / 8, 100, aw.b);
                    break;
                case 21:
                    smallFont.drawText(canvas,
                            "KILLS: " + game.playerKills + "/" + (game.difficulty * 2 + 10) +
                                    "  TIME LEFT : " + formatTime((long) (game.transportsDocked / 1000 - 1)),
                            screenWidth / 30, screenHeight / 8, 100, aw.b);
                    break;
            }
            // damageFlash picks a screen edge: 1 top, 2 right, 3 bottom, 4 left, 5 full. It is
            // reset to 0 after drawing, so it lasts a single frame unless set again.
            switch (damageFlash) {
                case 1:
                    canvas.a(textureManager.d("red"), 0, 0, 8, 8, screenWidth, screenHeight / 6, 50, false);
                    break;
                case 2:
                    canvas.a(textureManager.d("red"),
                            screenWidth - screenWidth / 8, 0, 8, 8, screenWidth / 8, screenHeight, 50, false);
                    break;
                case 3:
                    canvas.a(textureManager.d("red"),
                            0, screenHeight - screenHeight / 6, 8, 8, screenWidth, screenHeight / 6, 50, false);
                    break;
                case 4:
                    canvas.a(textureManager.d("red"), 0, 0, 8, 8, screenWidth / 8, screenHeight, 50, false);
                    break;
                case 5:
                    canvas.a(textureManager.d("red"), 0, 0, 8, 8, screenWidth, screenHeight, 100, false);
                    break;
            }
            if (game.player.pendingCount2 > 0) {
                canvas.a(textureManager.d("magenta"), 0, 0, 8, 8, screenWidth, screenHeight,
                        game.player.pendingCount2 / 10, false);
                CombatShip player = game.player;
                player.pendingCount2 = (int) (player.pendingCount2 - deltaTime);
            }
            if (blueFlash) {
                canvas.a(textureManager.d("blue"), 0, 0, 8, 8, screenWidth, screenHeight, 10, false);
            }
            damageFlash = 0;
            if (game.currentMissionType == 16) {
                canvas.a(textureManager.d("turret"),
                        screenWidth - screenWidth / 8, screenHeight / 4, 32, 32,
                        screenWidth / 16, screenWidth / 16, 100, false);
                bodyFont.drawText(canvas,
                        game.activeShipIndex == 0 ? "Starboard\n turret" : "Portside\n turret",
                        screenWidth - screenWidth / 7, (int) (screenHeight / 2.5), 100, aw.b);
            }
        }
        // The back button is drawn even when the player ship is inactive, as long as no target is
        // locked.
        if (game.lockedTarget == null) {
            backButton2.drawAnimated(60, aw.b);
        }
    }
}
