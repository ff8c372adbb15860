package com.velriza.armada.main;
import android.opengl.GLSurfaceView;
import com.engine.render.af;
import com.engine.render.ay;
import com.engine.render.bi;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.core.engine.TrackingIntercept;
import com.velriza.armada.ui.TextFont;

public final class GameRenderer implements GLSurfaceView.Renderer {

    private static final float REF_W = 1920f;

    public int screenWidth;
    public int screenHeight;
    volatile int pendingState;
    String loadDialog;
    MenuButton[] menuButtons;
    private CombatShip combatShip;
    private boolean exitRequested;
    private int touchMode;
    private float animProgress;
    private long lastTime;
    private double lastDelta;
    private int overlapMode;
    private int lastTouchY;
    private int velocityX;
    private int velocityY;
    private int titleFadeDelay;
    private float cameraZoom;
    private int statusFlashTimer;
    private boolean checkOverlap;
    private boolean harvestPrepared;
    private TrackingIntercept followFighter;
    private int frameIndex;
    private int baseGridOffsetX;
    private int alpha;
    private int lastX;
    MenuButton backButton;
    public com.a.a.n virtualCanvas;
    bi effectsRenderer;
    af scene;
    int magnitude;
    int targetY;
    double touchX;
    double touchY;
    TextFont captionFont;
    public int selectedIndex = -1;
    private double[] deltaOffsets;
    private ay flPos;
    private ay anchorPos;
    private ay squadronCenter;
    SpaceGame gameState;

    public final void resetTiming() {
        // Reallocates a zeroed array of the same length, so deltaOffsets must already be non-null
        // here.
        this.deltaOffsets = new double[this.deltaOffsets.length];
        this.lastTime = 0L;
        this.lastDelta = 0.0D;
    }

    public final void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    public final void onTouchMove(int x, int y) {
        // Moves are ignored while lastX is above 50; setTouchDelay and setTouchDelayLong set it to
        // 100 or 150, which blocks this handler.
        if (SpaceGame.inputEnabled && this.lastX <= 50 && this.loadDialog == null) {
            // Adds the Manhattan distance from the last stored point. For example, going from
            // (100,200) to (110,195) adds 15.
            this.alpha += Math.abs(x - this.overlapMode) + Math.abs(y - this.lastTouchY);
            if(this.gameState.screenState == 10 && this.followFighter != null && this.gameState.joystickAngle == null) {
                if(this.magnitude > 0) {
                    // Outside setup, only drags starting left of two-thirds of the width steer. In
                    // setup, the left half or the top quarter steers.
                    if ((gameState.setupScreen || x >= this.screenWidth * 2 / 3) && (!gameState.setupScreen || x >= this.screenWidth / 2 || y <= this.screenHeight / 4)) {
                        // A touch inside the band just past two-thirds of the width clears the
                        // steering offsets.
                        if (x < this.screenWidth * 2 / 3 + this.screenWidth / 20) {
                            if (!gameState.setupScreen) {
                                this.targetY = -1;
                                this.magnitude = -1;
                            }
                            // In setup the magnitude and targetY anchor are kept. Outside setup
                            // both are set to -1.
                            this.touchY = this.touchX = 0.0D;
                        }
                    } else {
                        this.touchX = (double) (x - this.magnitude);
                        this.touchY = (double) (y - this.targetY);
                    }
                }
            } else if(this.gameState.screenState == 6) {
                this.velocityX = x;
                this.velocityY = y;
            } else if(this.gameState.screenState == 5) {
                if(y < this.screenHeight * 9 / 10) {
                    // A nonzero statusFlashTimer, set to 1000 by startCameraMove, blocks camera
                    // drags until it reaches zero.
                    if(this.pendingState == 0 && this.statusFlashTimer == 0) {
                        this.effectsRenderer.a().a(this.anchorPos);
                        if(this.touchMode == 2) {
                            if(this.animProgress > this.cameraZoom) {
                                // The result is negative when zooming out and positive when
                                // zooming in. With animProgress 2, cameraZoom 1 and width 960:
                                // -2*100*1920/960/1 = -400.
                                this.titleFadeDelay = (int) (-this.animProgress * 100.0F * REF_W / this.screenWidth / this.cameraZoom);
                            } else if(this.animProgress < this.cameraZoom) {
                                this.titleFadeDelay = (int) (this.cameraZoom * 100.0F * REF_W / this.screenWidth / this.animProgress);
                            }
                            this.effectsRenderer.a().b(this.anchorPos);
                            this.harvestPrepared = true;
                        } else if(!this.harvestPrepared) {
                            // The drag is scaled to a 1920-wide reference. A 10 px drag on a 960
                            // px screen gives 10*4*1920/960 = 80.
                            this.velocityX = (this.overlapMode - x) * 4 * 1920 / this.screenWidth;
                            this.velocityY = (this.lastTouchY - y) * 4 * 1920 / this.screenWidth;
                        }
                    } else if(this.pendingState > 0) {
                        if(this.gameState.currentMissionType == 18) {
                            // Clamps the offset to the range [-1.5*screenWidth, 0].
                            this.baseGridOffsetX = (int) Math.min(0, Math.max(-this.screenWidth * 1.5, this.baseGridOffsetX - (this.overlapMode - x) * 4));
                        }
                    }
                }
            }

            // The reference point only advances in touchMode 1. In other modes the deltas keep
            // growing from the older point.
            if(this.touchMode == 1) {
                this.overlapMode = x;
                this.lastTouchY = y;
            }

        }
    }

    public final void setDragging() {
        this.checkOverlap = true;
    }

    public final void requestExit() {
        this.exitRequested = true;
    }


    final void startCameraMove() {
        Object origin = ay.a;

        // Map the selected grid cells to 3D engine coordinates
        ay spos = new ay(
                ((this.gameState.cellX[0] + this.gameState.cellX[this.gameState.profile.count() > 1 ? 1 : 0]) / 2 + 1)
                        * 400,
                ((this.gameState.cellY[0] + this.gameState.cellY[this.gameState.profile.count() > 1 ? 1 : 0]) / 2
                        + (this.gameState.profile.count() > 1
                              && Math.abs(this.gameState.cellY[0] - this.gameState.cellY[1]) > 1 ? 0.6
                                      : 1.0)
                        - (this.gameState.profile.count() > 1 ? 0.0 : 0.5)) * 400.0,
                (float) (-800.0 - 600.0 * (this.gameState.profile.count() > 1
                        ? Math.hypot(this.gameState.cellX[1] - this.gameState.cellX[0],
                                this.gameState.cellY[1] - this.gameState.cellY[0]) : 1.0)));

        spos.i(this.effectsRenderer.a().a());
        float speed = 0.001f;
        spos.c(speed);
        this.squadronCenter.a(spos);

        // Until this timer clears, drag input in screenState 5 will not move the camera.
        this.statusFlashTimer = 1000;
    }

    public final CombatShip getCombatShip() {
        return this.combatShip;
    }

    public final void setTouchDelayLong() {
        this.lastX = 150;
    }

    public final void setTouchDelay() {
        this.lastX = 100;
    }

}
