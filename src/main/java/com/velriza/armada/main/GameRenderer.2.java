package com.velriza.armada.main;

import android.opengl.GLSurfaceView;
import com.engine.render.aw;
import com.engine.render.ay;
import com.engine.render.n;
import com.velriza.armada.R;
import com.velriza.armada.state.TextFont;
import com.velriza.armada.state.TextMetrics;

/**
 * Implements GLSurfaceView.Renderer to draw the game screens and their HUD elements.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    /**
     * Index of the selected item; -1 means nothing is selected.
     */
    public int selectedIndex = -1;
    /** Screen width in pixels. */
    public int screenWidth;
    /** Screen height in pixels. */
    public int screenHeight;
    /** Background panel of the top pilots screen and the "Go online" button. */
    NinePatchRenderer backgroundDrawer;
    /** Panel used by the settings buttons. */
    NinePatchRenderer activePanel;
    NinePatchRenderer auxGroup;
    /** Main GL canvas passed to all draw calls. */
    public n canvas;
    /**
     * Angle carried across frames for rotating elements; private, so only this renderer changes
     * it.
     */
    private double rotationAngle;
    /**
     * Count of frames drawn, usable for timing animation steps.
     */
    int frameCount;
    /**
     * Fonts are kept as fields so each frame reuses them instead of building them again.
     */
    TextFont smallFont;
    TextFont titleFont;
    TextFont labelFont;
    TextFont captionFont;
    /** Scratch {@link TextMetrics} object reused when measuring text. */
    TextMetrics textMetrics;
    /** Panel drawn behind the pilot of the day. */
    NinePatchRenderer bannerGroup;
    /** Panel used by the dialog and tab buttons. */
    NinePatchRenderer dialogGroup;
    NinePatchRenderer bannerPanel;
    /**
     * Game instance whose state the renderer draws.
     */
    SpaceGame spaceGame;
    l[] unusedButtonsPlaceholder;
    private HudButton onlineMissionButtonPlaceholder;
}
