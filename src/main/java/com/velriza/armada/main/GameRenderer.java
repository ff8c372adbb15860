/*
 * Renders every game screen and turns touch input into game actions, reading and writing the
 * shared SpaceGame singleton held in gameState. onSurfaceChanged sizes the fonts and HUD geometry
 * once, and onDrawFrame then runs each frame: it advances frame timing and the game update,
 * applies drag and pinch input to the map camera or the hangar drag, draws the 3D scene,
 * dispatches on gameState.screenState to the map, hangar, stats, leaderboard or flight HUD
 * drawing, and stacks messages, overlays and fades on top. The first frame in state 0 builds the
 * scene and light, and the hundredth title frame loads the shared textures and calls loadTextures,
 * which builds the panels and buttons that every later draw and touch method dereferences.
 * onTouchDown, onTouchMove and onTouchUp mostly set fields such as pendingState, detailIndex,
 * draggedItem, dragX and touchX, which the next frame reads. pendingState with fadeAlpha drives
 * the staged mission result and briefing sequence drawn by drawMapScreen.
 */
package com.velriza.armada.main;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.engine.render.Color;
import com.engine.render.Graphics;
import com.engine.render.Light;
import com.engine.render.Polygon;
import com.engine.render.Projection;
import com.engine.render.RenderConfig;
import com.engine.render.Scene;
import com.engine.render.Texture;
import com.engine.render.TextureManager;
import com.engine.render.Vec3;
import com.engine.render.util.LensFlare;
import com.engine.render.util.ReflectivePlane;
import com.engine.render.util.Skybox;
import com.velriza.armada.R;
import com.velriza.armada.entity.Catalog;
import com.velriza.armada.entity.craft.type.Mothership;
import com.velriza.armada.entity2.Entity;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.engine.Missile;
import com.velriza.armada.font.TextFont;
import com.velriza.armada.font.TextMetrics;

import java.util.ArrayList;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws every screen of the game (title, sector map, mission result and briefing, hangar, pilot
 * statistics, top pilots, the in-flight HUD and the message, pause and store overlays) and handles
 * the touches on them.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

    /**
     * Reference width for screen-relative scaling: the lens flare scale is screenWidth * 15 /
     * REF_W, and pinch zoom steps multiply by REF_W / screenWidth, so the same finger movement
     * zooms by the same world amount on any screen width.
     */
    private static final float REF_W = 1920f;

    /** Reference to the main game. */
    SpaceGame gameState;
    /**
     * Activity whose window attributes receive the brightness setting, both in the constructor and
     * each time the brightness button cycles in the pause menu.
     */
    private SpaceActivity activity;

    // DISPLAY
    /** Screen width in pixels. */
    public int screenWidth;
    /** Screen height in pixels. */
    public int screenHeight;

    // COLOURS
    public static Color orangeColor;
    public static Color violetColor;
    /**
     * Each shade table runs from light at index 0 to very dark at index 4, with a pale tint at 5.
     * drawRadar indexes the red, blue, yellow and grey tables with a range band from 0 to 3, so
     * nearer blips are brighter.
     */
    public static Color[] redShades;
    public static Color[] greenShades;
    public static Color[] blueShades;
    public static Color[] yellowShades;
    public static Color[] greyShades;
    public static Color magentaColor;

    // RENDERING
    /** Main GL canvas passed to all draw calls. */
    public Graphics canvas;
    /**
     * Shared texture registry. It stays null until the one-time block in onSurfaceChanged fetches
     * the singleton, and that block uses the null value to know it has not run yet.
     */
    private TextureManager textureManager;
    /**
     * 3D world built on the first frame while screenState is 0. projectToScreen reads its camera,
     * so no projection can happen before that frame.
     */
    Scene spaceScene;
    /**
     * Light created together with the scene; its position is projected every frame on the flight
     * and map screens to place the sun sprite.
     */
    Light sunLight;
    /**
     * Built during the title-screen asset load; prepareFlightHud gives its first object a random
     * rotation on all three axes for each flight.
     */
    Skybox skybox;
    /**
     * Created during the asset load and then updated and drawn every frame on the flight and map
     * screens while the scene is shown.
     */
    LensFlare lensFlare;
    /**
     * Off-screen pointer for the flight HUD. prepareFlightHud releases the previous one and builds
     * a new one per flight; drawFlightHud hides it every frame and shows it only while arrowTarget
     * projects outside the screen.
     */
    ReflectivePlane arrowSprite;
    /**
     * Plain colour textures created on the state-0 frame. White is stretched for the full-screen
     * flash and the target bracket bars; black is stretched for the fades and the dimmed
     * backdrops.
     */
    private Texture whiteTexture;
    private Texture blackTexture;
    /**
     * Colour of the current full-screen flash, chosen together with flashPeak by flashScreen and
     * used when the flash is drawn.
     */
    private Color flashColor;
    /**
     * Scratch colour reused for the power grid tint, sector name tint and hull tints; each use
     * sets it and passes it straight to a draw call, so no value survives between uses.
     */
    private Color tintColor;
    /**
     * Scratch vectors reused by draws and touch tests so no vector is allocated per frame. Each
     * projectToScreen overwrites its target, so a projected value must be read before the next
     * call that writes the same vector.
     */
    private Vec3 projectedPos;
    private Vec3 worldPoint;
    private Vec3 screenPoint;
    private Vec3 screenCorner;
    private Vec3 nodeAnchor;
    private Vec3 planePointT;
    private Vec3 planePointS;
    /**
     * Camera position on the sector map. Drags move x and y while they stay within 0..4000, and
     * pinches move z while it stays between -5000 and -1500.
     */
    private Vec3 mapCameraPos;
    /**
     * Per-millisecond camera step for the zoom-in, set by startCameraMove and reset to zero when
     * zoomCountdown runs out.
     */
    private Vec3 cameraVelocity;

    // TEXT
    TextFont smallFont;
    /**
     * Together with smallFont above, these fonts grow in size: onSurfaceChanged builds them at
     * screenWidth / 40, / 32, / 25, / 15 and / 8 for small, body, title, label and caption text.
     */
    TextFont bodyFont;
    TextFont titleFont;
    TextFont labelFont;
    TextFont captionFont;
    /** Scratch {@link TextMetrics} object reused when measuring text. */
    TextMetrics textMetrics;
    /** Application resources. */
    Resources resources;
    /**
     * Text of the message dialog; null means no dialog. While it is non-null, onDrawFrame stops
     * the game update and calls drawOverlays, and onTouchMove ignores moves. The store is opened
     * with an empty string, which keeps this non-null so the dialog flow stays active.
     */
    String messageText;
    /**
     * Chooses how the message is drawn: true gives the dimmed backdrop, the framed panel and a
     * portrait; false draws plain title text. setMessage sets it together with messageText.
     */
    boolean showWarningPanel;
    /**
     * Texture key of the ship icon in the flight HUD; classes the HUD does not list keep the key
     * chosen on an earlier frame.
     */
    private String shipIcon;
    private ArrayList messages;

    // MAIN MENU COMPONENTS
    /** Panel of plain pilot cards, the statistics boxes, the hangar tooltip and the pilot of the day. */
    NinePatchRenderer boxPanel;
    /** Panel of highlighted cards, mission nodes and the settings and store buttons. */
    NinePatchRenderer highlightPanel;
    /** Panel of screen backgrounds, dialog boxes and most buttons. */
    NinePatchRenderer basePanel;
    /** Dark panel behind the pilot screens and the overlays, and of the "Go online" button. */
    NinePatchRenderer darkPanel;
    /**
     * Panel behind the item detail view in the hangar and behind the mission type grid of the
     * simulator picker.
     */
    NinePatchRenderer overlayPanel;
    /**
     * Panel drawn twice under the bottom button bar, first in black at alpha 75 and then in blue
     * at alpha 15.
     */
    NinePatchRenderer bottomBar;
    /**
     * Built at the title-screen asset load; drawn behind the "Contacting HQ" notice while a
     * request is pending.
     */
    NinePatchRenderer contactPanel;
    /**
     * Built at the title-screen asset load from the same drawables as highlightPanel and boxPanel,
     * as separate objects.
     */
    NinePatchRenderer spareHighlightPanel;
    NinePatchRenderer spareBoxPanel;
    /**
     * Near-opaque panel behind the scrolling credits.
     */
    NinePatchRenderer creditsPanel;
    /**
     * Full-screen tint drawn while a flight is loading or waiting for the first touch, behind the
     * hints.
     */
    NinePatchRenderer hintPanel;
    /**
     * Pause and options buttons, indexed as built in loadTextures. togglePause relabels buttons 0
     * and 4 depending on whether the map or a flight is paused, and the settings buttons 1, 2, 3,
     * 5, 6, 7 and 8 change their label text when tapped.
     */
    HudButton[] buttons;
    /**
     * Bottom bar buttons 0..3 plus a centred OK at index 4. setButtonLabels relabels 0..3 per
     * layout, drawButtonBar skips any whose text is null, and the touch handlers test these same
     * objects, so their meaning follows the current layout.
     */
    private HudButton[] barButtons;
    /**
     * Store offer slots filled by addOfferButton. A null first slot means no offers have arrived
     * yet, which several places use as the cue to call querySkus.
     */
    private HudButton[] offerButtons;
    /**
     * Hangar category tabs 0..4, placed down the left edge; tapping one sets selectedCategory.
     */
    private HudButton[] categoryButtons;
    /**
     * One Info button per list row in the hangar; tapping row i sets detailIndex to i. Their rows
     * line up with the item rows drawn by drawHangar.
     */
    private HudButton[] actionButtons = new HudButton[5];
    /**
     * Flight buttons for fitted modules, indexed by module slot and built by prepareFlightHud; a
     * null entry is a slot with no button.
     */
    private HudButton[] moduleButtons;
    /**
     * Ids of the fitted modules in the order prepareFlightHud laid out their buttons.
     */
    int[] moduleIds;
    private HudButton okButton;
    private HudButton cancelButton;
    /**
     * Shares the geometry of barButtons[4]; the touch handlers test this one to close warnings and
     * messages.
     */
    private HudButton dismissButton;
    /**
     * Rename button in the hangar; drawHangar moves it each frame to just right of the ship name.
     */
    private HudButton shipRenameButton;
    private HudButton buyButton;
    private HudButton moreCreditButton;
    private HudButton infoButton;
    private HudButton renameButton;
    /**
     * Drawn on the map only while offline and no stage is pending; a tap calls
     * gameState.reconnect.
     */
    HudButton goOnlineButton;
    /**
     * Pause button of the flight HUD, drawn whenever no target is locked.
     */
    HudButton flightPauseButton;
    /**
     * Selected hangar category (guns, missiles, shields, boosters, modules); -1 means none.
     * detailIndex and draggedItem use -1 for none as well.
     */
    public int selectedCategory = -1;
    /**
     * Item whose detail view is open in the hangar: 0..99 index the selected category's list, 100
     * and above select a hull, and -1 means no detail view.
     */
    int detailIndex;
    /**
     * Catalog index of the item being dragged in the hangar. onTouchDown sets it when a list row
     * or an equipped part is touched, onTouchUp fits it and resets it to -1.
     */
    private int draggedItem;
    /**
     * Position of the drag ghost sprite. onDrawFrame snaps it to a mount's projected centre when
     * the finger is close enough, and onTouchUp fits the item only on the mount whose projected
     * centre matches it exactly.
     */
    private int dragPointX;
    private int dragPointY;
    /**
     * True while the store overlay is open; it changes the meaning of the bar buttons and of taps
     * on both the map and hangar screens.
     */
    boolean inStore;
    /**
     * True while the scrolling credits show; any tap in the options menu clears it.
     */
    boolean showCredits;
    /**
     * Height in pixels the credits have scrolled, reset to 0 each time the credits open.
     */
    private float creditsScroll;
    /**
     * Records which side of the ship the hangar shows: tabs 0 and 1 use one side, tabs 2..4 the
     * other, and crossing between the groups queues a half turn.
     */
    boolean shipFlipped;
    private boolean infoPopup;
    private int boosterState;
    /**
     * Scroll offsets of the simulator mission grid: x follows horizontal drags between -1.5 *
     * screenWidth and 0, y is fixed at screenHeight / 16 by onSurfaceChanged.
     */
    private int gridOffsetX;
    private int gridOffsetY;

    // LOAD SCREEN
    volatile int pendingState;
    /**
     * With pendingState above, drives the staged map sequence: 0 is the plain map, 1..10 the
     * result stages, 11..20 the briefing stages, 21 the fade-out into flight, and -1 a fade-in.
     * fadeAlpha counts 500 down to 0 within a stage and then the stage advances. Both are declared
     * volatile, so writes from another thread are seen by the render loop.
     */
    volatile float fadeAlpha;
    /**
     * Characters of the mission description counted out so far; reset by setState and advanced one
     * per frame during the briefing.
     */
    private int typedChars;
    /**
     * Milliseconds left of the zoom-in to the mission sector, set to 1000 by startCameraMove.
     * While it is above zero the map ignores camera drags and the mission panels fade in.
     */
    private int zoomCountdown;
    /**
     * Frames of black fade left, used as the alpha of a full-screen black overlay and decreased
     * once per frame. It also gates input: taps are ignored above 90 and moves above 50.
     */
    private int fadeTimer;
    /**
     * Frames of the title fade-in, counting up to 100 and then staying there; the value is the
     * title image alpha.
     */
    private int titleFrames;
    /**
     * Set whenever new textures were registered; the next frame's upload step sends them to the
     * GPU and clears it.
     */
    private boolean uploadPending;
    /**
     * While true, onDrawFrame skips the whole frame, including the display call.
     */
    boolean suspended;
    private boolean exitRequested;
    private boolean showPowerGrid;
    /**
     * Experience shown so far on the result screen, counted up toward gameState.rewardAmount by at
     * most 2 per frame.
     */
    float displayedExperience;
    /**
     * Part of the credit bonus not yet counted in on the result screen; it drops by one per frame
     * while the bonus shows.
     */
    int uncountedBonus;
    /**
     * Target alpha of the rising flash; reset to 0 when reached so the flash can fade. flashAlpha
     * below it is the alpha actually drawn.
     */
    private int flashPeak;
    private int flashAlpha;
    /**
     * Frame counter wrapping from 99 to 0. Many pulses use Math.abs(50 - frame) * 2, a triangle
     * wave going 100, 98 ... 0 at frame 50 ... and back to 98.
     */
    int frame;
    /**
     * Index into the hint string array shown while a flight loads: 0 shows nothing, 1 and 2 show
     * the welcome title with a portrait, higher values the "Hint" title.
     */
    int hintIndex;
    /**
     * Timestamp in nanoseconds of the last timed frame; 0 means no timing has started, which makes
     * the next frame only record the time.
     */
    private long frameTime;
    /**
     * Frame time in milliseconds, averaged over the last timingWindow frames, used for every
     * time-based step in the renderer.
     */
    private double deltaTime;
    private final int timingWindow;
    /**
     * Ring buffer of the last frame times in milliseconds, written at frameTimeIndex.
     */
    private double[] frameTimes;
    private int frameTimeIndex;
    /**
     * Set to 9000 in the constructor.
     */
    private final int fadeDuration;

    // FLIGHT
    private CombatShip playerShip;
    /**
     * Missile flagged as coming for the player; its radar blip gets an extra marker and a warning
     * line, and while it is set the critical and shield warnings are not shown.
     */
    private Missile incomingMissile;
    /**
     * Entity the off-screen arrow points to. Its radar offsets are copied into aimX and aimY each
     * time the radar draws.
     */
    Entity arrowTarget;
    /**
     * Jamming state 0..2 advanced at random in onDrawFrame: 0 shows the radar and gauges, 1 shows
     * them only on random frames, and entering 2 clears the ship's target and hides them.
     */
    public int jamLevel;
    /**
     * Milliseconds the "Critical!" warning keeps blinking, reduced by the frame time.
     */
    public int criticalCountdown;
    /**
     * Side of the red damage flash to draw this frame (1 top, 2 right, 3 bottom, 4 left, 5 whole
     * screen); drawFlightHud resets it to 0 after drawing, so each value shows for one frame.
     */
    public int damageFlash;
    /**
     * Enables a faint blue full-screen tint for one frame; onDrawFrame resets it at the end of
     * every frame.
     */
    public boolean blueFlash;
    /**
     * Mirror of gameState.frameStepping used by the HUD to hide the joystick and fire controls
     * while stepping.
     */
    private boolean frameStepping;
    /**
     * Radar offsets of arrowTarget, written by drawRadar, from which drawFlightHud derives the
     * off-screen arrow angle.
     */
    private double aimX;
    private double aimY;
    /**
     * Side length in pixels of the joystick base and the fire button, computed in onSurfaceChanged
     * from screen width and physical size.
     */
    private int cellSize;
    /**
     * Centre of the fire button; the touch handlers carve the fire, booster and lock zones out of
     * the cell around it.
     */
    private int fireButtonX;
    private int fireButtonY;
    /**
     * Four missile button positions; a ship's missileCounts value selects which of them a missile
     * slot uses.
     */
    private int[] buttonScreenX;
    private int[] buttonScreenY;
    /**
     * Milliseconds the booster area has been held, grown by the frame time while positive;
     * onTouchUp turns the booster on only for short presses.
     */
    private int boosterPressTime;

    // TOUCH
    int joystickX;
    /**
     * joystickX above and joystickY are the joystick anchor on screen; -1 in both detaches the
     * joystick, and the HUD draws it only while joystickX is positive.
     */
    int joystickY;
    /**
     * Steering input: either the finger offset from the joystick anchor or the scaled analogue
     * stick value; both zero means no steering.
     */
    double touchX;
    double touchY;
    /**
     * Position of the previous touch event, used for drag distance and map panning.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Sum of absolute x and y movement since the touch went down. Releases after a movement of
     * screenWidth / 50 or more are not treated as taps on the map and in the hangar bar.
     */
    private int dragDistance;
    /**
     * Pending drag for the next frame: in the hangar the absolute finger position, on the map the
     * scaled pan delta. onDrawFrame consumes and zeroes both.
     */
    private int dragX;
    private int dragY;
    /**
     * Pending pinch zoom delta for the map camera's z, consumed and zeroed by onDrawFrame.
     */
    int zoomStep;
    /**
     * Current gesture mode set by setTouchMode; 1 advances lastTouchX and lastTouchY on each move,
     * 2 treats moves as a pinch on the map.
     */
    private int touchMode;
    /**
     * Finger span before and after the current pinch move; their ratio sets the size of zoomStep.
     */
    private float spanBefore;
    private float spanNow;
    private boolean dragStarted;
    /**
     * Set once a pinch has happened; from then on one-finger moves no longer pan the map.
     */
    private boolean pinched;
    /**
     * Previous and current tilt readings kept by setTilt.
     */
    private float previousTilt;
    private float tilt;

    /**
     * Allocates the scratch vectors and timing buffers, registers itself with the SpaceGame
     * singleton so the game can call back, fills the static colour tables and applies the stored
     * brightness to the window. The colour tables are static, so each construction replaces them
     * for every reader.
     */
    public GameRenderer(SpaceActivity ac) {
        // Six frames feed the rolling average frame time.
        this.timingWindow = 6;
        this.frameTimes = new double[this.timingWindow];
        this.projectedPos = new Vec3();
        this.draggedItem = -1;
        this.fadeDuration = 9000;
        this.worldPoint = new Vec3();
        this.screenPoint = new Vec3();
        this.screenCorner = new Vec3();
        this.nodeAnchor = new Vec3();
        this.planePointT = new Vec3();
        this.planePointS = new Vec3();
        this.mapCameraPos = new Vec3();
        this.buttonScreenX = new int[4];
        this.buttonScreenY = new int[4];
        this.cameraVelocity = new Vec3();
        this.textMetrics = new TextMetrics();
        this.detailIndex = -1;
        this.messages = new ArrayList<>(4);
        Log.d("actistate", "new renderer");
        this.activity = ac;
        this.gameState = SpaceGame.getInstance();
        // Registers this renderer as the game's UI before any colour or layout exists, so the game
        // must not draw through it until the surface is ready.
        this.gameState.setUi(this);
        // Red shades, light to dark, then a pale tint at index 5; the other tables follow the same
        // order.
        redShades = new Color[6];
        redShades[0] = new Color(255, 100, 100);
        redShades[1] = new Color(255, 50, 50);
        redShades[2] = new Color(255, 0, 0);
        redShades[3] = new Color(128, 0, 0);
        redShades[4] = new Color(24, 0, 0);
        redShades[5] = new Color(255, 150, 150);
        greenShades = new Color[6];
        greenShades[0] = new Color(100, 255, 100);
        greenShades[1] = new Color(50, 255, 50);
        greenShades[2] = new Color(0, 255, 0);
        greenShades[3] = new Color(0, 175, 0);
        greenShades[4] = new Color(0, 20, 0);
        greenShades[5] = new Color(150, 255, 150);
        // The blue table has a seventh entry, a pale blue used as the tint of the highlight panels
        // and map nodes.
        blueShades = new Color[7];
        blueShades[0] = new Color(100, 100, 255);
        blueShades[1] = new Color(50, 50, 255);
        blueShades[2] = new Color(0, 0, 255);
        blueShades[3] = new Color(0, 0, 128);
        blueShades[4] = new Color(0, 0, 32);
        blueShades[5] = new Color(200, 200, 255);
        blueShades[6] = new Color(150, 150, 255);
        yellowShades = new Color[6];
        yellowShades[0] = new Color(255, 255, 100);
        yellowShades[1] = new Color(255, 255, 50);
        yellowShades[2] = new Color(255, 255, 0);
        yellowShades[3] = new Color(128, 128, 0);
        yellowShades[4] = new Color(20, 20, 0);
        yellowShades[5] = new Color(255, 255, 150);
        greyShades = new Color[6];
        greyShades[0] = new Color(150, 150, 150);
        greyShades[1] = new Color(100, 100, 100);
        greyShades[2] = new Color(50, 50, 50);
        greyShades[3] = new Color(25, 25, 25);
        greyShades[5] = new Color(225, 225, 225);
        magentaColor = new Color(255, 0, 255);
        orangeColor = new Color(255, 200, 115);
        violetColor = new Color(72, 57, 255);
        this.tintColor = new Color(255, 255, 255, 255);
        // Brightness 2 sets a negative screenBrightness, which Android reads as "use the system
        // preference"; 0 forces 0.8 and 1 forces full brightness. onTouchDown repeats the same
        // mapping when the setting cycles.
        final WindowManager.LayoutParams params = ac.getWindow().getAttributes();
        params.screenBrightness = this.gameState.brightness == 2?-1f:this.gameState.brightness == 0?0.8f:1f;
        ac.getWindow().setAttributes(params);
    }
    /**
     * Formats whole seconds as MM:SS, padding minutes and seconds below 10 with a zero. Zero or
     * negative input gives "00:00". Minutes are not capped, so 3725 gives "62:05".
     */
    private static String formatTime(long seconds) {
        String result;
        if(seconds <= 0) {
            result = "00:00";
        } else {
            long minutes = seconds/60;
            if(minutes < 10) {
                result = "0";
            } else {
                result = "";
            }
            result += minutes+":";
            // Leaves only the remainder after whole minutes: 3725 - 60 * 62 = 5.
            seconds = seconds-60*minutes;
            if(seconds < 10) {
                result += "0";
            }
            result += seconds;
        }
        return result;
    }
    /**
     * Draws a crew portrait square of side screenWidth / 5 with its top left at (x + 4, y - 5).
     * Type 1 is the commander with a name caption, type 2 the commander with a smile overlay and a
     * dark fade strip along the bottom edge instead of a caption, and any other type the soldier
     * with a caption.
     */
    private void drawCrewPortrait(int type, int x, int y) {
        if(type == 1){
            this.canvas.drawTexture(this.textureManager.getTexture("commander"), x+4, y-5, 256, 256, this.screenWidth/5, this.screenWidth/5, 100, false);
            this.bodyFont.drawText(this.canvas, "Cmdr Nadarov", this.screenWidth/60+x, (int)(y+this.screenWidth/5.5), 50, Color.DEFAULT);
        }else if(type == 2){
            this.canvas.drawTexture(this.textureManager.getTexture("commander"), x+4, y-5, 256, 256, this.screenWidth/5, this.screenWidth/5, 100, false);
            // The smile patch is placed by fractions of the width, so it stays over the face at
            // any screen size.
            this.canvas.drawTexture(this.textureManager.getTexture("commanderSmile"), (int)(x+4+this.screenWidth/13.474), (int)(y-5+this.screenWidth/14.545), 32, 16, Math.round(this.screenWidth/40f), Math.round(this.screenWidth/80f), 100, false);
            
            this.canvas.drawTexture(this.textureManager.getTexture("fadeblack"), x+4, y-5+this.screenWidth/5-this.screenWidth/20, 8, 64, this.screenWidth/5, this.screenWidth/20, 100, false);
        } else{
            this.canvas.drawTexture(this.textureManager.getTexture("soldier"), x+4, y-5, 256, 256, this.screenWidth/5, this.screenWidth/5, 100, false);
            this.bodyFont.drawText(this.canvas, "Cmdr Stalker", this.screenWidth/40+x, (int)(y+this.screenWidth/5.5), 50, Color.DEFAULT);
        }
    }

    /**
     * Draws a map node that is never shown locked.
     */
    private void drawMapNode(int mission, int reward, int difficulty, int gridX, int gridY, boolean compact){
        this.drawMapNodeDetail(mission, reward, difficulty, gridX, gridY, compact, false);
    }

    /**
     * Draws one mission node. In compact mode gridX and gridY are already screen coordinates, as
     * the simulator grid passes them. Otherwise they are a sector grid cell: the cell's corners
     * are projected and the node anchors screenWidth / 8 right of the cell's projected right edge,
     * at the projected height of the cell's middle row.
     */
    private void drawMapNodeDetail(int mission, int reward, int difficulty, int gridX, int gridY, boolean compact, boolean locked){
        if(compact){
            this.nodeAnchor.set(gridX, gridY, 0);
        }else{
            // grid cells are 400 world units wide
            this.worldPoint.set(gridX*400, (float)((gridY+0.5)*400.0), 0);
            this.projectToScreen(this.worldPoint, this.screenPoint);
            this.worldPoint.set((gridX+1)*400, (float)((gridY+1.5)*400.0), 0);
            this.projectToScreen(this.worldPoint, this.screenCorner);
            if(this.screenPoint != null && this.screenCorner != null){
                // screenPoint.x plus the projected width is the corner's x, so the anchor sits
                // screenWidth / 8 past the cell's right edge.
                this.nodeAnchor.set(this.screenPoint.x+(this.screenCorner.x-this.screenPoint.x)+this.screenWidth/8, this.screenPoint.y, 0);
            }
        }
        if(this.nodeAnchor == null)return;
        if(compact){
            // The compact panel shows only for unlocked nodes on tall screens: screenHeight / 30
            // must exceed 25, which in integer division needs a height of at least 780 pixels.
            if(!locked && this.screenHeight/30 > 25){
            this.highlightPanel.draw(this.canvas, (int)this.nodeAnchor.x-this.screenWidth/10, (int)((int)this.nodeAnchor.y-this.screenHeight/5.8),this.screenWidth/5, this.screenHeight/30, 100, blueShades[6]);
            }
        }else{
        // Alpha drops as zoomCountdown rises: a zoomCountdown of 500 gives 100 - 50 = 50. The
        // mission image uses zoomCountdown/14, so it fades more slowly than the panel and the text.
        this.highlightPanel.draw(this.canvas, (int)this.nodeAnchor.x-this.screenWidth/8, (int)this.nodeAnchor.y-this.screenHeight/8,this.screenWidth/4, (int)(this.screenHeight/3.7), 100-this.zoomCountdown/10, blueShades[6]);
        }
        // The mission name doubles as the texture key, matching loadTextures, which registers
        // gui/mission<i>.png under the i-th name of the same array.
        String missionName = this.resources.getStringArray(com.velriza.armada.R.array.missions)[mission];
        if(compact){
            this.canvas.drawTexture(this.textureManager.getTexture(missionName), (int)this.nodeAnchor.x-this.screenWidth/16+2, (int)(this.nodeAnchor.y-this.screenHeight/7)+2, 128, 128, this.screenWidth/8, this.screenWidth/8, 100, false);
        // A locked node is dimmed by a black square at alpha 75 over its image and labelled
        // "Locked".
        if(locked){this.canvas.drawTexture(this.blackTexture, (int)this.nodeAnchor.x-this.screenWidth/16+2, (int)(this.nodeAnchor.y-this.screenHeight/7)+2, 8, 8, this.screenWidth/8, this.screenWidth/8, 75, false);
        this.titleFont.drawText(this.canvas, "Locked", (int)this.nodeAnchor.x-this.screenWidth/20, (int)(this.nodeAnchor.y-this.screenHeight/24)+3, 100, Color.DEFAULT);
        }
        }else{
            this.canvas.drawTexture(this.textureManager.getTexture(missionName), (int)this.nodeAnchor.x-this.screenWidth/8+4, (int)(this.nodeAnchor.y-this.screenHeight/8+this.screenHeight/3.75-this.screenWidth/8-4.0), 128, 128, this.screenWidth/8, this.screenWidth/8, 100-this.zoomCountdown/14, false);
        }
        if(compact){
            if(!locked){
            // Measured so the name can be centred on the anchor.
            this.smallFont.measure(missionName, this.textMetrics);
            this.smallFont.drawText(this.canvas, missionName, (int)this.nodeAnchor.x-this.textMetrics.width/2, (int)((int)this.nodeAnchor.y-this.screenHeight/6.7), 100, Color.DEFAULT);
            }
        }else{
        this.bodyFont.drawText(this.canvas, missionName, this.screenWidth/128+((int)this.nodeAnchor.x-this.screenWidth/8), this.screenWidth/32+((int)this.nodeAnchor.y-this.screenWidth/12), 100-this.zoomCountdown/10, Color.DEFAULT);
        }
        if(difficulty > 0){
        this.smallFont.drawText(this.canvas, "Difficulty", (int)this.nodeAnchor.x+this.screenWidth/128, (int)this.nodeAnchor.y-this.screenHeight/20, 100-this.zoomCountdown/10, Color.DEFAULT);
        // two rows of five stars
        for(int i = 0, j = 0;i < 10;++i, ++j){
            this.canvas.drawTexture(this.textureManager.getTexture(i < difficulty?"star":"nostar"), (int)this.nodeAnchor.x+this.screenWidth/128+this.screenWidth*j/48, (int)this.nodeAnchor.y-this.screenHeight/22+(i < 5?0:this.screenHeight/32), 32, 32, this.screenWidth/48, this.screenWidth/48, 100-this.zoomCountdown/10, false);
        // After the fifth star j resets so the second row starts at column 0; i from 5 on also
        // shifts the row down by screenHeight / 32.
        if(j == 4)j = -1;
        }
        }
        if(reward > 0){
            // Reward coin and amount, only for positive rewards.
            this.canvas.drawTexture(this.textureManager.getTexture("coin"), (int)this.nodeAnchor.x+this.screenWidth/64, (int)this.nodeAnchor.y+this.screenHeight/32, 64, 64, this.screenWidth/45, this.screenWidth/45, 100, false);
            this.smallFont.drawText(this.canvas, "+"+reward, (int)this.nodeAnchor.x+this.screenWidth/24, (int)this.nodeAnchor.y+this.screenHeight/18, 100-this.zoomCountdown/10, Color.DEFAULT);
        
        }
        if(!compact){
            // Power gauge of the sector: a fade bar screenWidth / 10 wide with an indicator whose
            // x is the sector's power (0..100) as a fraction of that width. At width 1280 and
            // power 50 the indicator lands 10 + 64 - 9 = 65 pixels right of the anchor.
            this.canvas.drawTexture(this.textureManager.getTexture("fade"), (int)this.nodeAnchor.x+this.screenWidth/128, (int)this.nodeAnchor.y+this.screenHeight/12, 128, 8, this.screenWidth/10, this.screenHeight/60, 100, false);
        if(this.gameState != null && this.gameState.solarSystem != null && this.gameState.solarSystem.map != null){
            this.canvas.drawTexture(this.textureManager.getTexture("indicator"), (int)(this.nodeAnchor.x+this.screenWidth/128+this.screenWidth/10*this.gameState.solarSystem.map[gridX][gridY]/100-this.screenWidth/140), (int)this.nodeAnchor.y+this.screenHeight/10, 16, 16, this.screenWidth/70, this.screenWidth/70, 100, false);
        
        }
        }
    }


    /**
     * Draws a pilot card of about a third of the width: ship, shield and boost icons, fitted
     * modules and guns in two icon rows, rank and name, ship name, mission and kill counts, hit
     * rate and balance, and one star per rank up to 10.
     */
    private void drawPilotCard(Projectile pilot, int x, int y, boolean highlighted, boolean selected){
        if(highlighted){
            this.highlightPanel.draw(this.canvas, x, y, (int)(this.screenWidth/3.25), this.screenHeight/3, 255, blueShades[6]);
        }else{
            this.boxPanel.draw(this.canvas, x, y, (int)(this.screenWidth/3.25), this.screenHeight/3, 255, blueShades[6]);
        }

          // The ship texture key is "ship" plus the pilot's shipType.
          this.canvas.drawTexture(this.textureManager.getTexture("ship"+pilot.shipType), this.screenWidth/128+x, this.screenHeight/128+y, 128, 128, this.screenWidth/10, this.screenWidth/10, 90, false);
        if(pilot.shieldLevel > 0){
            this.canvas.drawTexture(this.textureManager.getTexture("shield"+pilot.shieldLevel), this.screenWidth/(24*2)+x, (int)(y+this.screenHeight/5.4), 64, 64, this.screenWidth/25, this.screenWidth/25, 90, false);
            
        }
        if(pilot.boostLevel > 0){
            this.canvas.drawTexture(this.textureManager.getTexture("boost"+pilot.boostLevel), this.screenWidth/24+x+(this.screenWidth/(24*2)), (int)(y+this.screenHeight/5.4), 64, 64, this.screenWidth/25, this.screenWidth/25, 90, false);
            
        }
        // Module icons start two icon columns right of the shield, so module i sits at column i +
        // 2.
        for(int i = 0;i < pilot.moduleLevels.length;++i){
            if(pilot.moduleLevels[i] > 0){
                this.canvas.drawTexture(this.textureManager.getTexture("module"+pilot.moduleLevels[i]), this.screenWidth/(24*2)+x+(this.screenWidth*(i+2)/24), (int)(y+this.screenHeight/5.4), 64, 64, this.screenWidth/25, this.screenWidth/25, 90, false);
            
            }
        }
        for(int i = 0;i < pilot.gunLevels.length;++i){
            if(pilot.gunLevels[i] > 0){
                this.canvas.drawTexture(this.textureManager.getTexture("gun"+pilot.gunLevels[i]), this.screenWidth/(24*2)+x+(this.screenWidth*i/24), (int)(y+this.screenHeight/3.8), 64, 64, this.screenWidth/25, this.screenWidth/25, 90, false);
            
            }
        }
          // The short rank is measured with a trailing space so the name starts right after it.
          this.smallFont.measure(this.resources.getStringArray(com.velriza.armada.R.array.ranks_short)[pilot.rank()]+" ", this.textMetrics);
        this.smallFont.drawText(this.canvas, this.resources.getStringArray(com.velriza.armada.R.array.ranks_short)[pilot.rank()]+" ", this.screenWidth/10+x, this.screenHeight/25+y, 100, selected?Color.DEFAULT:blueShades[highlighted?5:0]);
        this.bodyFont.drawText(this.canvas, pilot.pilotName, this.textMetrics.width+x+this.screenWidth/10, this.screenHeight/25+y, 100, selected?Color.DEFAULT:blueShades[highlighted?5:0]);
            this.smallFont.drawText(this.canvas, "Ship: "+pilot.shipName, this.screenWidth/10+x, this.screenHeight/25+y+this.screenHeight/36, 100, blueShades[highlighted?5:0]);
        // Both percentages use integer division and show 0 when the divisor is 0, for example 7
        // won of 9 gives 77.
        this.smallFont.drawText(this.canvas, pilot.missions+" Missions "+(pilot.missions == 0?0:(pilot.missionsWon*100/pilot.missions))+"%won", this.screenWidth/10+x, this.screenHeight/25+y+this.screenHeight*2/36, 100, blueShades[highlighted?5:0]);
        this.smallFont.drawText(this.canvas, pilot.kills+" Kills / "+pilot.msKills+" M-S", this.screenWidth/10+x, this.screenHeight/25+y+this.screenHeight*4/36, 100, blueShades[highlighted?5:0]);
        this.smallFont.drawText(this.canvas, "Hitrate: "+(pilot.shotsFired == 0?0:(pilot.shotsHit*100/pilot.shotsFired))+"%", this.screenWidth/10+x, this.screenHeight/25+y+this.screenHeight*5/36, 100, blueShades[highlighted?5:0]);
        this.smallFont.drawText(this.canvas, "Balance: "+(pilot.balance > 0?"+":"")+pilot.balance, this.screenWidth/10+x, this.screenHeight/25+y+this.screenHeight*3/36, 100, blueShades[highlighted?5:0]);
        // Rank stars are capped at 10, one row down the left edge of the card.
        for(int i = 0;i < Math.min(10, pilot.rank());++i){
            this.canvas.drawTexture(this.textureManager.getTexture("star"), x+2, this.screenHeight/50+y+this.screenWidth*i/55, 32, 32, this.screenWidth/64, this.screenWidth/64, 100, false);
        
        }
    }
    /**
     * Draws wingman card i, highlighted when it is the selected wingman.
     */
    private void drawWingmanSlot(int i, int x, int y){
        this.drawPilotCard(this.gameState.wingmanRecords[i], x, y, i == this.gameState.selectedWingman, false);
    }
    private NinePatchRenderer createPanel(int drawableId){
         return new NinePatchRenderer(this.resources, drawableId);
    }
    /**
     * Starts the mission at index if the loadout allows it. A ship that cannot fly outside the
     * simulator records the index and shows the equipment warning, whose OK resets the loadout and
     * retries. A ship in repair, unless repairs are 1000 or more, selects the mission and shows
     * the repair warning instead of starting.
     */
    private void chooseMission(int index){
        if(this.gameState.canFly()){
            if(this.gameState.profile.repairTime-System.currentTimeMillis() <= 0 || this.gameState.profile.getRepairs() >= 1000){
                // Layout 1 gives Cancel and OK in the bar, and setState(11) opens the first
                // briefing stage.
                this.setButtonLabels(1);
            this.gameState.selectMission(index);
            this.setState(11);
            }else{
                this.gameState.selectMission(index);
                // With no repairs left, while connected and with no store offers
                // yet, the offers are requested and given half a second before the warning appears.
                if(this.gameState.profile.getRepairs() == 0 && !this.gameState.offline && this.offerButtons[0] == null){
                    this.gameState.hud.querySkus();
                    try {
                Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                }
                this.showMessageRes(com.velriza.armada.R.string.repair_warning, true);
            }
        }else{
            // Only the index is kept so the equipment warning's OK can select this mission again.
            this.gameState.missionIndex = index;
            this.showMessageRes(com.velriza.armada.R.string.equipment_warning, true);
        }
    }

	/**
	 * All setup waits for onSurfaceChanged and the first frames, so surface creation does nothing.
	 */
	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	/**
	 * Rebuilds the canvas for the new size on every call; fonts, HUD geometry and cellSize are set
	 * up only on the first call, while textureManager is still null.
	 */
	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		// The previous canvas is disposed before a new one replaces it on each resize.
		if (canvas != null) canvas.dispose();
		Log.d("state","onsurfacechanged");
		// A fresh canvas of the new size replaces the old one before any size-dependent drawing.
		canvas = new Graphics(width, height, (byte) 0);
		resources = SpaceActivity.appContext.getResources();

		// Engine-wide render settings are set on every surface change, before anything is drawn.
		RenderConfig.d = 16384;
		RenderConfig.e = 32;
		RenderConfig.w = 0.01f;
		RenderConfig.v = 0.0f;
		RenderConfig.g = 300.0f;

   

		if ( textureManager != null) Log.i("state","Texcount " + textureManager.getTextureCount());


		Log.i("render", "onSurfaceChanged");
		screenWidth = width;
		screenHeight = height;
		// textureManager is assigned at the end of this block, so the block runs once; later size
		// changes keep the first fonts and button positions.
		if(textureManager == null){
			// One Paint is resized before each TextFont is built from it.
			Paint	textPaint	= new Paint();
			textPaint
					.setTypeface(Typeface.createFromAsset(SpaceActivity.appContext.getAssets(), "frau.ttf"));
			textPaint.setTextSize(screenWidth / 40);
			smallFont = new TextFont(textPaint);
		
			textPaint.setTextSize(screenWidth / 32);
			bodyFont = new TextFont(textPaint);

			textPaint.setTextSize(screenWidth / 25);
			titleFont = new TextFont(textPaint);

			textPaint.setTextSize(screenWidth / 15);
			labelFont = new TextFont(textPaint);

			textPaint.setTextSize(screenWidth / 8);
			captionFont = new TextFont(textPaint);

			
				// Buttons 0 and 1 share a row, as do 2 and 3; the right column starts at
				// screenWidth / 5.5 from the right edge plus a screenWidth / 40 inset, and the
				// left column sits screenWidth / 10 further left. These arrays must already be
				// allocated; the constructor creates them.
				buttonScreenX[0] = (int) ((screenWidth - screenWidth / 5.5) + (screenWidth / 40));
				buttonScreenY[0] = (screenHeight / 3) + (screenWidth / 40);

				buttonScreenX[1] = (int) ((screenWidth - screenWidth / 5.5) - (screenWidth / 10) + (screenWidth / 40));
				buttonScreenY[1] = (screenHeight / 3) + (screenWidth / 40);

				buttonScreenX[2] = (int) ((screenWidth - screenWidth / 5.5) + (screenWidth / 40));
				buttonScreenY[2] = (screenHeight / 3) - (screenWidth / 10) + (screenWidth / 40);

				buttonScreenX[3] = (int) ((screenWidth - screenWidth / 5.5) - (screenWidth / 10) + (screenWidth / 40));
				buttonScreenY[3] = (screenHeight / 3) - (screenWidth / 10) + (screenWidth / 40);

			// The simulator grid is drawn and hit-tested a sixteenth of the height lower than its
			// nominal rows.
			gridOffsetY = (screenHeight / 16);

			textureManager = TextureManager.getInstance();
		

		DisplayMetrics metrics = new DisplayMetrics();
		gameState.spaceActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// physical screen diagonal in inches
		double screenSize = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
		// Larger physical screens get smaller cells. At width 1280 and a 5-inch diagonal: 320 - 5
		// * 1280 / 150 = about 277 pixels.
		cellSize = (int) ((screenWidth / 4) - screenSize * screenWidth / 150.0);
		
		// The fire button centre sits three fifths of a cell from the right edge and a third of
		// the height above the bottom.
		fireButtonX = screenWidth - cellSize * 3 / 5;
		fireButtonY = screenHeight - screenHeight / 3;
		}

	}

	/**
	 * Renders the game screens each frame: timing, touch-driven aim and camera updates,
	 * the HUD and the mission overlays.
	 */
	@Override
	public final void onDrawFrame(GL10 unused) {
		// The whole frame body, including canvas.display, is skipped while suspended.
		if(!suspended) {
		canvas.clear(Color.BLACK);

		if(gameState != null && gameState.hud != null) {
			// The pending request timeout counts down in milliseconds; reaching zero clamps it and
			// asks the HUD to query again.
			if(gameState.hud.timeout > 0) {
				gameState.hud.timeout -= deltaTime;

				if(gameState.hud.timeout <= 0) {
					gameState.hud.timeout = 0;
					gameState.hud.requery();
				}
			}
		}


		// The title image is loaded on demand the first time the title shows, and uploadPending
		// sends it to the GPU later this frame.
		if(gameState.screenState == 1) {
			if(!textureManager.contains("title1"))  {
				SpaceGame.loadTexture("title1", "title1.png");
				uploadPending = true;
			}
			if(textureManager.contains("title1")) {
				// The title image is drawn at full screen width with a 2:1 aspect, centred
				// vertically, with its alpha following titleFrames so it fades in over the first
				// 100 frames.
				canvas.drawTexture(textureManager.getTexture("title1"), 0, (screenHeight - (screenWidth/2)) / 2, 1024, 512, screenWidth, screenWidth / 2, titleFrames, false);
			}

			if(gameState.levelLoading) {
				titleFont.measure("Loading", textMetrics);
				// The pulse alpha goes 100 at frame 0, 0 at frame 50 and back up, so the text
				// blinks once per 100 frames.
				titleFont.drawText(canvas, "Loading", screenWidth/2 - textMetrics.width/2, screenHeight * 95 / 100, Math.abs(50 - frame)*2, redShades[1]);
			}
			else
			{
				titleFont.measure("Touch screen to start", textMetrics);
				titleFont.drawText(canvas, "Touch screen to start", screenWidth/2 - textMetrics.width/2, screenHeight * 95 / 100, Math.abs(50 - frame)*2, yellowShades[1]);
			}
		}

		// Uploads run once per request; an OutOfMemoryError is printed and the flag is still
		// cleared, so the upload is not retried automatically.
		if(uploadPending) {
			try {
				TextureManager.getInstance().uploadTextures(canvas);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			uploadPending = false;
		}

		// Timing, steering and the game update are skipped on states 0, 2 and 4; frameTime is
		// still refreshed there, so returning to other states does not produce one huge elapsed
		// time.
		if(gameState.screenState != 0 && gameState.screenState != 2 && gameState.screenState != 4) {
		if(frameTime != 0) {
		long currentFrameTime = System.nanoTime();
		// Nanoseconds to milliseconds, so deltaTime and every step derived from it are in
		// milliseconds.
		double elapsed = (currentFrameTime - frameTime) / 1000000d;
		frameTimes[frameTimeIndex] = elapsed;
		frameTimeIndex++;
		// frameTimeIndex wraps at the end of the averaging window.
		if(frameTimeIndex == timingWindow) frameTimeIndex = 0;

		// rolling average over the last six frame times
		deltaTime = 0;
		for(int i = 0; i < timingWindow; i++) {
			deltaTime += frameTimes[i];
		}
		deltaTime /= timingWindow;
		// The timestamp is taken before the update, so the update's own duration counts toward the
		// next frame's time.
		frameTime = System.nanoTime();


		if (gameState.screenState == 10 && playerShip != null && gameState.jamming > 0) {
			if (jamLevel == 0) {
				// Each frame's chance scales with deltaTime / 1000, so the rates are per second.
				// For example, jamming 50 gives about a 0.5 chance per second of switching to
				// level 1.
				if (Math.random() < gameState.jamming / 100f * deltaTime / 1000d) {
					jamLevel = 1;
				}
			} else if (jamLevel == 1) {
				// One roll decides both transitions from level 1: below 0.25 per second it returns
				// to 0, between 0.25 and 0.5 per second it rises to 2.
				double roll = Math.random();
				if (roll < 0.25 * deltaTime / 1000d) {
					jamLevel = 0;
				} else if (roll < 0.5 * deltaTime / 1000d) {
					jamLevel = 2;
					// Entering level 2 drops the current target.
					playerShip.target = null;
				}
			} else if (jamLevel == 2) {
				// Level 2 lasts longer as jamming grows. For example, jamming 4 gives a
				// 0.25 chance per second of returning to 0.
				if (Math.random() < 1f / gameState.jamming * deltaTime / 1000d) {
					jamLevel = 0;
				}
			}
		}

		// An average frame time of 200 ms or more skips the update, so a stall does not feed one
		// large step into the simulation; the update also stops while a message shows, while
		// loading and while frame stepping.
		if(deltaTime < 200 && messageText == null && !gameState.levelLoading && !gameState.frameStepping) {
			gameState.updateFrame(deltaTime);
		}

			// Steering from touchX and touchY runs only without a locked target; otherwise the
			// knob recentres and the ship stops spinning.
			double x1 = touchX;
			double y1 = touchY;

			if(gameState.player != null) {
				if((x1 != 0 || y1 != 0) && gameState.lockedTarget == null) {

					double mag, angle;
					double k = 75;

					// Base steering radius in pixels by stick size: 1 gives 75, 2 gives 125, any
					// other value 100. At width 1600 the default becomes 100 * (0.6 + 0.4) = 100.
					if(gameState.stickSize == 1) {
						k = 75;
					}
					else if(gameState.stickSize == 2) {
						k = 125;
					}
					else {
						k = 100;
					}

					// steering radius grows with the screen width
					k = (int) (k * (0.6 + screenWidth / 4000d));

					// The drag distance is capped at k, while the angle is kept, so the knob
					// offset never exceeds the steering radius.
					mag = Math.min(k, Math.hypot(x1, y1));
					angle = Math.atan2(y1, x1);

					// The knob offset is stored in gameState, and drawFlightHud draws the knob at
					// the anchor plus this offset.
					gameState.knobX = (int) (Math.cos(angle) * mag);
					gameState.knobY = (int) (Math.sin(angle) * mag);

					// The ship steers from the drag direction and the capped drag length.
					gameState.player.setLaunchVector(angle, mag);
				}
				else
				{
					gameState.knobX = 0;
					gameState.knobY = 0;


					// No input and no lock recentres the knob and stops the ship's spin.
					gameState.player.stopSpin();
				}
			}

			frame++;

			// frame runs 0..99, which all the blink and pulse tests rely on.
			if(frame == 100) frame = 0;
		}
		else
		{
			frameTime = System.nanoTime();
		}
		}
		else
			frameTime = System.nanoTime();

		// Drag and pinch input recorded by onTouchMove is applied here once per frame and then
		// cleared, so a move that arrives between frames applies once.
		if(dragX != 0 || dragY != 0 || zoomStep != 0) {
			int x = dragX;
			int y = dragY;
			int sign = zoomStep;

			if(gameState.screenState == 6) {
				// While an item is dragged in the hangar, the ghost snaps to the nearest
				// compatible mount: weapon pods for guns and missiles, the thrust mesh for
				// shields, the glow mesh for boosters, module nodes for modules.
				if (draggedItem >= 0)
				{
					int closest = -1;
					double dist = Double.MAX_VALUE;
					if (selectedCategory == 0 || selectedCategory == 1) {
						for (int i = 0; i < gameState.rotatingShip.weaponPods.length; i++) {
							gameState.rotatingShip.weaponPods[i].writeWorldCenter(worldPoint);
							projectToScreen(worldPoint, screenPoint);

							double max = Math.hypot(x - screenPoint.x, y - screenPoint.y);
							// Pods count only within screenWidth / 14 of the finger; the nearest
							// one wins, and with none in range the ghost follows the finger.
							if (max < dist && max < (screenWidth / 14)) {
								dist = max;
								closest = i;
							}
						}

						if (closest == -1) {
							dragPointX = x;
							dragPointY = y;
						} else {
							// The snap point is reprojected from getWorldCenter, and onTouchUp
							// compares its integer value with the same projection to find the drop
							// target.
							projectToScreen(gameState.rotatingShip.weaponPods[closest].getWorldCenter(), screenPoint);
							dragPointX = (int) screenPoint.x;
							dragPointY = (int) screenPoint.y;
						}
					} else if (selectedCategory == 2) {
						projectToScreen(gameState.rotatingShip.thrustMesh.getWorldCenter(), screenPoint);

						// The single shield mount captures the finger within screenWidth / 10, a
						// wider radius than the pods use.
						if (Math.hypot(x - screenPoint.x, y - screenPoint.y) < (screenWidth / 10)) {
							projectToScreen(gameState.rotatingShip.thrustMesh.getWorldCenter(), screenPoint);
							dragPointX = (int) screenPoint.x;
							dragPointY = (int) screenPoint.y;
						} else {
							dragPointX = x;
							dragPointY = y;
						}
					} else if (selectedCategory == 3) {
						projectToScreen(gameState.rotatingShip.glowMesh.getWorldCenter(), screenPoint);

						if (Math.hypot(x - screenPoint.x, y - screenPoint.y) < (screenWidth / 10)) {
							projectToScreen(gameState.rotatingShip.glowMesh.getWorldCenter(), screenPoint);
							dragPointX = (int) screenPoint.x;
							dragPointY = (int) screenPoint.y;
						} else {
							dragPointX = x;
							dragPointY = y;
						}
					} else if (selectedCategory == 4) {
						for (int i = 0; i < gameState.rotatingShip.moduleNodes.length; i++) {
							gameState.rotatingShip.moduleNodes[i].writeWorldCenter(worldPoint);
							projectToScreen(worldPoint, screenPoint);
							double max = Math.hypot(x - screenPoint.x, y - screenPoint.y);
							if (max < dist && max < (screenWidth / 14)) {
								dist = max;
								closest = i;
							}
						}

						if (closest == -1) {
							dragPointX = x;
							dragPointY = y;
						} else {
							projectToScreen(gameState.rotatingShip.moduleNodes[closest].getWorldCenter(), screenPoint);
							dragPointX = (int) screenPoint.x;
							dragPointY = (int) screenPoint.y;
						}
					}
				}
			}
			else if(gameState.screenState == 5)
			{
				// Panning continues only while the camera is still inside 0..4000, so one step can
				// overshoot: x at 3990 with a drag of 50 ends at 4040, and further positive drags
				// stop there.
				if(x > 0 && mapCameraPos.x < 4000) mapCameraPos.x += x;
				if(x < 0 && mapCameraPos.x > 0) mapCameraPos.x += x;

				if(y > 0 && mapCameraPos.y < 4000) mapCameraPos.y += y;
				if(y < 0 && mapCameraPos.y > 0) mapCameraPos.y += y;

				// A positive pinch step moves z toward -1500 and a negative one toward -5000, with
				// the same one-step overshoot as the pan.
				if(sign > 0 && mapCameraPos.z < -1500) mapCameraPos.z += sign;
				if(sign < 0 && mapCameraPos.z > -5000) mapCameraPos.z += sign;

				spaceScene.getCamera().setPosition(mapCameraPos);
			}

			zoomStep = 0;
			dragY = 0;
			dragX = 0;
		}

		if(boosterPressTime > 0)
			boosterPressTime += deltaTime;


		// In flight the player's own model and glow are hidden each frame, except in mission type
		// 12 or while a target is locked.
		if (gameState != null &&
				gameState.screenState == 10 &&
				gameState.currentMissionType != 12 &&
				playerShip != null &&
				gameState.lockedTarget == null) {
			playerShip.hide();
			playerShip.glowFx.setVisible(false);
		}

		// Each menu screen draws its backdrop before the 3D scene: a tech panel in the hangar, a
		// skybox face on the map and on the stats and leaderboard screens.
		if(gameState.screenState == 6) {
			canvas.drawTexture(textureManager.getTexture("tech"), 5, 5, 1024, 512, screenWidth, screenHeight*90/100, 75, false);
		}
		else if(gameState.screenState == 5) {
			canvas.drawTexture(textureManager.getTexture("left"), 0, 0, 512, 512, screenWidth, screenHeight, 75, false);

			// Power grid overlay: each sector cell is tinted from red at power 0 to blue at power
			// 100 and drawn at alpha 25, one pixel short on each axis to leave grid lines. Power
			// 50 gives red 127 and blue 125.
			if(showPowerGrid) {
				if(gameState.solarSystem != null && gameState.solarSystem.map != null) {
					for(int y=0; y < gameState.solarSystem.size; y++) {
					for(int x=0; x < gameState.solarSystem.size; x++) {
						// each grid cell spans 400 world units
						worldPoint.set(x * 400, y * 400, 0f);
						projectToScreen(worldPoint, screenPoint);

						worldPoint.set((x+1) * 400, (y+1) * 400, 0f);
						projectToScreen(worldPoint, screenCorner);


						if(screenPoint != null && screenCorner != null) {
						tintColor.set((int) (255 - gameState.solarSystem.map[x][y] * 2.55), 0, (int) (gameState.solarSystem.map[x][y] * 2.5), 100);


						canvas.drawTexture(textureManager.getTexture("white"), 0, 0, (int) screenPoint.x, (int) screenPoint.y,
								8, 8, (int) (screenCorner.x - screenPoint.x)- 1, (int) (screenCorner.y - screenPoint.y) -1, 25, false, tintColor);
						}
					}
					}
				}
			}
		}
		else if(gameState.screenState == 8 || gameState.screenState == 9) {
			canvas.drawTexture(textureManager.getTexture("left"), 0, 0, 512, 512, screenWidth, screenHeight, 75, false);
		}


		// The skybox only renders in flight.
		if(!gameState.isSceneHidden() && SpaceGame.isOneOf(gameState.screenState, new int[] {10}))
			skybox.render(spaceScene, canvas);

		// The sun and lens flare show in flight and on the map, except in mission type 21 and
		// while loading.
		if(!gameState.isSceneHidden() && SpaceGame.isOneOf(gameState.screenState, new int[] {10, 5}) && gameState.currentMissionType != 21 && !gameState.levelLoading) {
			projectToScreen(sunLight.getPosition(), projectedPos);

			// A projection left at the origin is taken as not visible, and the sun is not drawn.
			if(projectedPos != null && !projectedPos.equals(Vec3.ZERO)) {
			int size;

			// The flight sun shrinks as sectorDistance grows: distance 3 at width 1400 gives (10 -
			// 3) * 1400 / 35 = 280 pixels. The map uses a fixed 8 * width / 35.
			if(gameState.screenState == 10) size = (int) ((10.0 - gameState.sectorDistance) * screenWidth / 35.0);
			else size = (screenWidth * 8)/35;

			canvas.drawTexture(textureManager.getTexture("sun"), (int) projectedPos.x - size/2, (int) projectedPos.y - size/2, 64, 64, size, size, 100, false);
			}
			lensFlare.update(canvas, spaceScene);
			lensFlare.draw(canvas);
		}

		if(spaceScene != null && !gameState.isSceneHidden() && (!gameState.levelLoading || gameState.screenState == 1)) {
			try {
			// The 3D scene is not rendered on states 0, 8 and 9, while input is disabled or while
			// waiting for the mission-start touch; the overlay pass still runs except on 8 and 9.
			if(!SpaceGame.isOneOf(gameState.screenState, new int[] {0, 8, 9}) && SpaceGame.inputEnabled && !gameState.awaitingTouch)
				spaceScene.render(canvas);
			if(spaceScene != null && !SpaceGame.isOneOf(gameState.screenState, new int[] {8, 9}))
				spaceScene.renderOverlay(canvas);


			// titleFrames counts title-screen frames; reaching exactly 100 triggers the one-time
			// loading of all shared assets, and since it never goes past 100, that loading happens
			// only once.
			if(titleFrames < 100) {
				titleFrames++;

				if(titleFrames == 100) {
					// time to load game
					if(!gameState.musicMuted) {
						// Music starts once, at the asset load, unless muted.
						gameState.music = MediaPlayer.create(SpaceActivity.appContext, com.velriza.armada.R.raw.decodinghistory);
						gameState.music.setVolume(0.5f, 0.5f);
						gameState.music.start();
					}

					// The load runs within this single frame; levelLoading stays true only for its
					// duration.
					gameState.levelLoading = true;

					SpaceGame.loadTexture("glow", "glow.png");
					SpaceGame.createColorTexture("green", Color.GREEN);
					SpaceGame.createColorTexture("invisible", new Color(0, 0, 0, 0));
					SpaceGame.loadTexture("light", "shots/light.png");

					// These panels come from the same drawables as panels built in loadTextures,
					// but are separate objects for the contact notice, hints and credits.
					contactPanel = createPanel(com.velriza.armada.R.drawable.frame);
					spareHighlightPanel = createPanel(com.velriza.armada.R.drawable.frame1);
					spareBoxPanel = createPanel(com.velriza.armada.R.drawable.frame2);
					hintPanel = createPanel(com.velriza.armada.R.drawable.frame3);
					creditsPanel = createPanel(com.velriza.armada.R.drawable.frameblack);

					SpaceGame.loadTexture("lens1", "lens/lens1.jpg");
					SpaceGame.loadTexture("lens2", "lens/lens2.jpg");
					SpaceGame.loadTexture("lens3", "lens/lens3.jpg");
					SpaceGame.loadTexture("lens4", "lens/lens4.jpg");

					lensFlare = new LensFlare(Vec3.ZERO, "lens1", "lens2", "lens3", "lens4");
					// The flare scales with the screen: at width 1920 the scale is 15.
					lensFlare.setScale(screenWidth * 15 / REF_W);
					lensFlare.setBlendMode();

					// Loads forty explosion frames as explosion0..explosion39 from files numbered
					// 001..040: i = 0 gives Explosion_001, i = 9 gives Explosion_010.
					for(int i = 0; i < 40; i++) {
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

					skybox = new Skybox();


					// loadTextures needs the surface size and resources, both set by
					// onSurfaceChanged before this frame.
					loadTextures();

					// This frame's upload step has already run, so the new textures upload on the
					// next frame.
					uploadPending = true;

					// A first run flies the tutorial at difficulty 0: mission type 19 makes the
					// title tap go straight to flight.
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

		// The flash alpha rises by 2 per frame up to flashPeak, which is then reset to 0,
		// and it fades out by 4 per frame after that.
		if(flashPeak > 0 && flashAlpha <= flashPeak) {
			flashAlpha+=2;
			if(flashAlpha >= flashPeak) {
				flashAlpha = flashPeak;
				flashPeak = 0;
			}
		}
		else if(flashAlpha > flashPeak) {
			flashAlpha-=4;
		}

		if(flashAlpha > 0) {
			// The flash stretches the white texture over the screen in flashColor.
			canvas.drawTexture(whiteTexture, 0, 0, 0, 0, 8, 8, screenWidth, screenHeight, flashAlpha, true, flashColor);
		}

		if(gameState.screenState == 10 && gameState.jamming > 0) {
			// Jamming also tints the whole flight screen green, with alpha equal to the jamming
			// value.
			canvas.drawTexture(textureManager.getTexture("green"), 0, 0, 8, 8, screenWidth, screenHeight, gameState.jamming, true);
		}

		// Everything from the fade-in through the credits is skipped while a target is locked.
		if(gameState.lockedTarget == null) {

		if(pendingState == -1) {
			// The fade-in drops fadeAlpha by a tenth of the frame time per frame and ends at 0
			// with pendingState back at 0.
			fadeAlpha -= deltaTime / 10.0;
			if(fadeAlpha <= 0) {
				pendingState = 0;
				fadeAlpha = 0;
			}
		}

		switch(gameState.screenState) {
			// The briefing state draws only the mission type key, the difficulty and a "Start"
			// label at fixed pixel positions that do not scale with the screen.
			case 4:
				// mission briefing
				smallFont.drawText(canvas, gameState.currentMissionType == 4 ? "MISSION_DEFEND_TRANSPORT"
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
						200, 200, 255, Color.DEFAULT);
				smallFont.drawText(canvas, "Difficulty: " + gameState.difficulty, 200, 600, 255, Color.DEFAULT);

				smallFont.drawText(canvas, "Start", 900, 400, 100, Color.YELLOW);
				break;

			case 5:
				drawMapScreen();
				break;
			case 6:
				drawHangar();
				break;
			case 8:
				drawStatsScreen();
				break;
			case 9:
				drawLeaderboard();
				break;
			case 10:
				if(playerShip != null)
					drawFlightHud();
				break;
			default:
				break;
		}

		// The offline label shows on every screen except flight when no stage is pending; the "Go
		// online" button only on the map.
		if (gameState.offline && gameState.screenState != 10 && pendingState == 0) {
			titleFont.drawText(canvas, "Offline", screenWidth * 50 / 100, screenHeight * 5 / 100, 70, Color.DEFAULT);
			if(gameState.screenState == 5)
				goOnlineButton.drawAnimated(75, Color.DEFAULT);
		}

		// A NullPointerException inside the overlays is printed and the frame continues.
		if(messageText != null) {
			try {
				drawOverlays();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		if (showCredits) {
			// scrolling credits
			creditsScroll += screenHeight / 750f;
			// The credits panel extends one pixel past each screen edge so no border shows.
			creditsPanel.draw(canvas, -1, -1, screenWidth + 2, screenHeight + 2, 90);

			// The credits text starts at the bottom and rises by screenHeight / 750 per frame,
			// crossing the full height in 750 frames.
			labelFont.drawText(canvas, SpaceActivity.appContext.getString(com.velriza.armada.R.string.credits), screenWidth/20, (int) (screenHeight - creditsScroll), 255, blueShades[5]);
		}
		}

		if(zoomCountdown > 0 && gameState.screenState == 5) {
			// The camera moves by cameraVelocity per millisecond; because startCameraMove sets
			// that velocity to a thousandth of the remaining distance, 1000 ms of zoom brings the
			// camera to its target.
			spaceScene.getCamera().move(cameraVelocity, (float) deltaTime);
			if(pendingState == 0) {
				titleFont.measure("Zooming in to sector", textMetrics);
				titleFont.drawText(canvas, "Zooming in to sector", screenWidth/2 - textMetrics.width/2,
				screenHeight * 85 / 100, Math.min(100, zoomCountdown/10), Color.DEFAULT);
			}
			// The zoom-in countdown uses milliseconds; its text alpha is min(100, zoomCountdown / 10),
			// so it fades out over the last second.
			zoomCountdown-=deltaTime;
			if(zoomCountdown <= 0) {
				zoomCountdown = 0;
				cameraVelocity.set(Vec3.ZERO);
			}
		}

		if(fadeTimer > 0) {
			// fadeTimer doubles as the black overlay's alpha, so a value of 150 starts dark and
			// clears one step per frame.
			canvas.drawTexture(blackTexture, 0, 0, 8, 8, screenWidth, screenHeight, fadeTimer, false);
			fadeTimer--;

			// In mission type 12 the next stage is entered at the fade's midpoint, when fadeTimer
			// passes 50, so the switch happens under the dark overlay.
			if(fadeTimer == 50 && gameState.screenState == 10 &&
					gameState.currentMissionType == 12) {
				gameState.enterStage(gameState.stage);
			}
		}

		// A radio line shows while its timer runs and the scene is shown, and only while its
		// sender is still active; the "Ejecting!" message shows even from an inactive sender.
		if(gameState.radioTimer > 0.0 && !gameState.isSceneHidden() && gameState.radioMessage != null
				&& (gameState.radioSender == null || gameState.radioSender.isActive() || gameState.radioMessage.equals("Ejecting!"))) {
			// Named senders are prefixed with their name, unnamed senders with "Wingman: ", and a
			// null sender gets no prefix. radioX and radioY of -1 fall back to default positions.
			titleFont.drawText(canvas, (gameState.radioSender != null ? (gameState.radioSender.getDisplayName() == null ? "Wingman: " :
						gameState.radioSender.getDisplayName() + ": ") : "") + gameState.radioMessage,
					gameState.radioX != -1 ? gameState.radioX : screenWidth/20,
					(int) (gameState.radioY != -1 ? gameState.radioY : screenHeight/5.6), 100, violetColor);
		}

		// These banners show only in active flight with no message: "EJECTING" once the player
		// ship is inactive, otherwise "MISSION ENDS" once a result is set.
		if(gameState.screenState == 10 && playerShip != null && !gameState.levelLoading && !gameState.awaitingTouch && messageText == null) {
			if(!playerShip.isActive()) {
				titleFont.measure("EJECTING", textMetrics);
				titleFont.drawText(canvas, "EJECTING", screenWidth/2 - textMetrics.width/2, (int) (screenHeight/ 2.5), 255, Color.DEFAULT);
			}
			else if(gameState.missionResult != 0) {
				titleFont.measure("MISSION ENDS", textMetrics);
				titleFont.drawText(canvas, "MISSION ENDS", screenWidth/2 - textMetrics.width/2, (int) (screenHeight/ 2.5), 255, Color.DEFAULT);
			}
		}


		if(gameState.requestPending) {
			bodyFont.measure("Contacting HQ", textMetrics);
			contactPanel.draw(canvas, screenWidth/2 - textMetrics.width/2 - screenWidth/40, screenHeight * 78 / 100, textMetrics.width + screenWidth/20, screenHeight/10, 100, Color.BLACK);

			// A small white dot slides back and forth under the notice with the frame pulse, as a
			// busy indicator.
			canvas.drawTexture(whiteTexture, (screenWidth/2) - 50 + (Math.abs(50 - frame)*2), screenHeight * 85 / 100, 8, 8, screenWidth / 100, screenWidth / 100, 255, false);


			bodyFont.measure("Contacting HQ", textMetrics);
			bodyFont.drawText(canvas, "Contacting HQ", screenWidth/2 - textMetrics.width/2, screenHeight * 82 / 100, 255, Color.DEFAULT);
		}

		// On the title the loading text is drawn by the title branch, so this one covers the other
		// states, lower on screen for state 0.
		if(gameState.screenState != 1 && gameState.levelLoading) {
			titleFont.measure("Loading", textMetrics);
			titleFont.drawText(canvas, "Loading", screenWidth/2 - textMetrics.width/2, gameState.screenState == 0 ? screenHeight * 9 / 10 : screenHeight * 7 / 10, Math.abs(50 - frame)*2, redShades[1]);
		}
		else  {
			if(gameState.awaitingTouch) {
				titleFont.measure("TOUCH SCREEN TO START MISSION", textMetrics);
				titleFont.drawText(canvas, "TOUCH SCREEN TO START MISSION", screenWidth/2 - textMetrics.width/2, screenHeight * 7 / 10, Math.abs(50 - frame)*2, yellowShades[1]);
			}
		}

		if((gameState.levelLoading || gameState.awaitingTouch) && gameState.screenState == 10) {
			// While a flight loads or waits for the start touch, a faint full-screen panel sits
			// behind the hints.
			hintPanel.draw(canvas, 0, 0, screenWidth, screenHeight, 25, blueShades[6]);

			if(hintIndex > 0) {
				if(hintIndex > 2) {
					labelFont.measure("Hint", textMetrics);
					labelFont.drawText(canvas, "Hint",  screenWidth/2 - textMetrics.width/2, screenHeight / 3, 100, greyShades[1]);
				}
				else
				{
					labelFont.measure("Welcome to Black Knight Squadron", textMetrics);
					labelFont.drawText(canvas, "Welcome to Black Knight Squadron",  screenWidth/2 - textMetrics.width/2, screenHeight / 3, 100, blueShades[2]);

					// portrait
					drawCrewPortrait(1, 0, screenHeight - screenWidth / 5);
				}

				// The hint array is indexed directly by hintIndex, so it must have more than
				// hintIndex entries.
				String hint = resources.getStringArray(com.velriza.armada.R.array.hint)[hintIndex];

				if(hint != null) {
					titleFont.measure(hint, textMetrics);
					// Hint 2 uses the default colour; the others are grey.
					titleFont.drawText(canvas, hint, screenWidth/2 - textMetrics.width/2, (int) (screenHeight / 2.5), 100, hintIndex == 2 ? Color.DEFAULT : greyShades[0]);
				}

			}
		}
		// The game's log buffer is drawn every frame at a fixed pixel position.
		smallFont.drawText(canvas, gameState.logBuffer.toString(), 200, 100, 100, Color.YELLOW);

		// The fade-in overlay alpha is |(|fadeAlpha - 100|) - 100|, which rises to 100 when
		// fadeAlpha is 100 and falls to 0 at 0 and at 200; fadeAlpha 50 or 150 gives 50.
		if(blackTexture != null && pendingState == -1) {
			canvas.drawTexture(blackTexture, 0, 0, 8, 8, screenWidth, screenHeight, (int) Math.abs(Math.abs(fadeAlpha - 100f) - 100f), false);
		}

		// Nothing drawn after this call shows on this frame; the state-0 setup below draws
		// nothing.
		canvas.display();

		// State 0 builds the 3D world and the sun light once, then changes to state 1, so this
		// block runs only on the very first frame.
		if(gameState.screenState == 0) {
			try {
				// The first frame pauses for 100 ms before the world is built.
				Thread.sleep(100);
			}
			catch(InterruptedException e) {}
			spaceScene = new Scene();
			spaceScene.setLight(125, 125, 125);
			gameState.attachWorld(spaceScene);
			spaceScene.setClip(10.0f, 9000.0f);

			sunLight = new Light(spaceScene);
			sunLight.a();
			sunLight.b();
			// Changing to the title screen makes this setup block run only once.
			gameState.changeScreen(1);

			textureManager = TextureManager.getInstance();

			// These textures are created here, so whiteTexture and blackTexture stay null until
			// the first frame completes; the flash and fade draws that use them run only after
			// that.
			blackTexture = SpaceGame.createColorTexture("black", Color.BLACK);
			whiteTexture = SpaceGame.createColorTexture("white", Color.DEFAULT);
		}

		// blueFlash lasts a single frame; the game must set it again for each frame it should
		// show.
		blueFlash = false;
		}
	}

    /**
     * Loads the menu and HUD textures and builds the panels and buttons of every screen. Called
     * once, from the asset load in onDrawFrame, after the surface size is known.
     */
    private void loadTextures() {
        // Every key loads from gui/<key>.png and is then looked up by the same key in the draw
        // methods.
        String[] keys = {"commander", "commanderSmile", "soldier", "fade", "fadeblack", "coin", "wrench", "star",
                "nostar", "energy", "energyold", "indicator", "sector", "settings", "tech", "sun", "arrow",
                "btpilot", "btsim", "radar", "blip", "vip", "marked", "markedSel", "nav", "target", "crosshair",
                "joyring", "joybase", "joystick", "controls", "controls_both", "controls_lock", "controls_boost",
                "firing", "turret", "shield", "red", "magenta", "blue", "shipA", "shipB", "shipC", "shipD", "shipE",
                "shipF", "ship11", "ship12", "ship13", "ship14", "ship15", "ship16", "ship18", "ship19", "ship20_1",
                "ship20_2", "ship20_3", "alienstation", "mine", "station", "slotMissileGun", "slotShield",
                "slotBoost", "slotModule"};
        for (String key : keys) {
            SpaceGame.loadTexture(key, "gui/" + key + ".png");
        }
        // gun1..gun9 cover catalog weapon indices 0..8, since the draw code builds keys as "gun" +
        // (index + 1).
        for (int i = 1; i <= 9; i++) {
            SpaceGame.loadTexture("gun" + i, "gui/gun" + i + ".png");
        }
        for (int i = 1; i <= 5; i++) {
            SpaceGame.loadTexture("module" + i, "gui/module" + i + ".png");
        }
        // ship1..4 back the hull detail view's "ship" + (detailIndex - 100 + 1) and the pilot
        // cards; shield1..4 match shield indices 0..3.
        for (int i = 1; i <= 4; i++) {
            SpaceGame.loadTexture("ship" + i, "gui/ship" + i + ".png");
            SpaceGame.loadTexture("shield" + i, "gui/shield" + i + ".png");
        }
        for (int i = 0; i < 4; i++) {
            SpaceGame.loadTexture("buttonMissile" + i, "gui/buttonMissile" + i + ".png");
        }
        for (int i = 1; i <= 3; i++) {
            SpaceGame.loadTexture("boost" + i, "gui/boost" + i + ".png");
        }
        // Gauges 0point..5point; stat values in slotCounts pick a gauge by number, so they must
        // stay between 0 and 5.
        for (int i = 0; i <= 5; i++) {
            SpaceGame.loadTexture(i + "point", "gui/" + i + "point.png");
        }
        String[] missions = resources.getStringArray(R.array.missions);
        for (int i = 0; i < missions.length; i++) {
            SpaceGame.loadTexture(missions[i], "gui/mission" + i + ".png");
        }

        // basePanel and bottomBar come from the same drawable but are separate objects, each drawn
        // with its own size.
        darkPanel = createPanel(R.drawable.frameblack);
        basePanel = createPanel(R.drawable.frame);
        highlightPanel = createPanel(R.drawable.frame1);
        boxPanel = createPanel(R.drawable.frame2);
        overlayPanel = createPanel(R.drawable.frame3);
        bottomBar = createPanel(R.drawable.frame);

        // Pause and options: buttons 0 and 4 above the settings box, the seven settings in two rows
        // inside it.
        buttons = new HudButton[9];
        buttons[0] = new HudButton(this, highlightPanel, R.string.about, screenWidth / 3, screenHeight * 30 / 100, screenWidth / 4, screenHeight / 8);
        buttons[4] = new HudButton(this, highlightPanel, R.string.close, screenWidth * 2 / 3, screenHeight * 30 / 100, screenWidth / 4, screenHeight / 8);
        // Each settings button starts with the label of the current stored value, and the touch
        // handlers relabel it when the value cycles.
        buttons[1] = new HudButton(this, highlightPanel, gameState.invertY ? R.string.invert2 : R.string.invert1, screenWidth / 5, screenHeight * 67 / 100, screenWidth / 6, screenHeight / 9);
        buttons[2] = new HudButton(this, highlightPanel, gameState.fixedStick ? R.string.fixed2 : R.string.fixed1, screenWidth * 2 / 5, screenHeight * 67 / 100, screenWidth / 6, screenHeight / 9);
        buttons[3] = new HudButton(this, highlightPanel, gameState.stickSize == 0 ? R.string.joystick1 : (gameState.stickSize == 1 ? R.string.joystick2 : R.string.joystick3), screenWidth * 3 / 5, screenHeight * 67 / 100, screenWidth / 6, screenHeight / 9);
        buttons[5] = new HudButton(this, highlightPanel, gameState.brightness == 0 ? R.string.brightness0 : (gameState.brightness == 1 ? R.string.brightness1 : R.string.brightness2), screenWidth * 4 / 5, screenHeight * 67 / 100, screenWidth / 6, screenHeight / 9);
        buttons[6] = new HudButton(this, highlightPanel, gameState.vibrationOff ? R.string.vibrationoff : R.string.vibrationon, screenWidth * 3 / 10, screenHeight * 81 / 100, screenWidth / 6, screenHeight / 9);
        buttons[7] = new HudButton(this, highlightPanel, gameState.musicMuted ? R.string.musicoff : R.string.musicon, screenWidth / 2, screenHeight * 81 / 100, screenWidth / 6, screenHeight / 9);
        buttons[8] = new HudButton(this, highlightPanel, gameState.sensitivity == 0 ? R.string.sens1 : (gameState.sensitivity == 1 ? R.string.sens2 : R.string.sens3), screenWidth * 7 / 10, screenHeight * 81 / 100, screenWidth / 6, screenHeight / 9);

        // Bottom bar: four buttons, labelled for the main menu, and the warning confirmation in the
        // middle, where dismissButton takes the tap.
        barButtons = new HudButton[5];
        // The four main bar buttons span the bottom tenth of the screen, centred at 12, 34, 66 and
        // 88 percent of the width.
        barButtons[0] = new HudButton(this, basePanel, R.string.ship, screenWidth * 12 / 100, screenHeight * 95 / 100, screenWidth * 21 / 100, screenHeight * 8 / 100);
        barButtons[1] = new HudButton(this, basePanel, R.string.pilot, screenWidth * 34 / 100, screenHeight * 95 / 100, screenWidth * 21 / 100, screenHeight * 8 / 100);
        barButtons[2] = new HudButton(this, basePanel, R.string.toppilots, screenWidth * 66 / 100, screenHeight * 95 / 100, screenWidth * 21 / 100, screenHeight * 8 / 100);
        barButtons[3] = new HudButton(this, basePanel, R.string.simulator, screenWidth * 88 / 100, screenHeight * 95 / 100, screenWidth * 21 / 100, screenHeight * 8 / 100);
        // barButtons[4] and dismissButton share one position in the centre of the bar.
        barButtons[4] = new HudButton(this, basePanel, R.string.OK, screenWidth / 2, screenHeight * 95 / 100, screenWidth / 10, screenHeight * 8 / 100);
        dismissButton = new HudButton(this, basePanel, R.string.OK, screenWidth / 2, screenHeight * 95 / 100, screenWidth / 10, screenHeight * 8 / 100);

        // Message dialog
        okButton = new HudButton(this, basePanel, R.string.OK, screenWidth * 3 / 4, screenHeight * 64 / 100, screenWidth / 6, screenHeight / 10);
        // Cancel sits at mid-width and okButton at three quarters, both at 64 percent of the
        // height inside the message panel.
        cancelButton = new HudButton(this, basePanel, R.string.Cancel, screenWidth / 2, screenHeight * 64 / 100, screenWidth / 6, screenHeight / 10);

        // Store offers, filled by addOfferButton
        offerButtons = new HudButton[6];

        // Hangar: category tabs down the left edge, one item button per list row at the right edge,
        // the hull info button in the tooltip banner, the rename button beside the ship name, and
        // buy / get more credit in the item detail panel.
        categoryButtons = new HudButton[5];
        // Tab icons reuse item textures: two gun icons, then a shield, a booster and a module.
        String[] tabIcons = {"gun1", "gun6", "shield1", "boost1", "module1"};
        for (int i = 0; i < categoryButtons.length; i++) {
            categoryButtons[i] = new HudButton(this, "gui/" + tabIcons[i] + ".png", screenWidth / 20, screenHeight * 20 / 100 + i * screenHeight * 13 / 100, screenWidth / 14, screenWidth / 14);
        }
        for (int i = 0; i < actionButtons.length; i++) {
            // Row i sits at screenHeight / 14 + screenHeight * i / 6, the same rows drawHangar
            // uses for the item list, shifted down by screenHeight / 24 to centre on them.
            actionButtons[i] = new HudButton(this, basePanel, "Info", screenWidth - screenWidth / 10, screenHeight / 14 + screenHeight * i / 6 + screenHeight / 24, screenWidth / 9, screenHeight / 10);
        }
        infoButton = new HudButton(this, basePanel, "Info", screenWidth * 7 / 100, screenHeight * 84 / 100, screenWidth / 11, screenHeight / 14);
        // Created at the origin; drawHangar and drawStatsScreen move these buttons every frame
        // with setCenter.
        shipRenameButton = new HudButton(this, basePanel, "Rename", 0, 0, screenWidth / 6, screenHeight / 12);
        buyButton = new HudButton(this, basePanel, "Buy", screenWidth * 40 / 100, screenHeight * 84 / 100, screenWidth / 7, screenHeight / 10);
        moreCreditButton = new HudButton(this, basePanel, "Get more credit", screenWidth * 56 / 100, screenHeight * 84 / 100, screenWidth / 7, screenHeight / 10);

        // Pilot screen, sector map and flight
        renameButton = new HudButton(this, basePanel, "Rename", 0, 0, screenWidth / 6, screenHeight / 12);
        goOnlineButton = new HudButton(this, darkPanel, "Go online", screenWidth * 80 / 100, screenHeight * 7 / 100, screenWidth / 5, screenHeight / 10);
        flightPauseButton = new HudButton(this, basePanel, "Pause", screenWidth * 80 / 100, screenHeight / 14, screenWidth / 10, screenHeight / 12);
    }

	/**
	 * Draws the screen of the current pendingState: 0 or less the sector map with planets,
	 * missions and status; 1..10 the mission result built up stage by stage; 11 and above the
	 * mission briefing or the simulator picker. The method also advances the stages: stages not
	 * ending in 0 count fadeAlpha down and then move on.
	 */
	private void drawMapScreen() {
		/* Sector map with the offered missions. */
		if (pendingState <= 0) {
			// The translucent backdrop covers the top 90 percent; the bottom tenth is the button
			// bar.
			basePanel.draw(canvas,
			         0, 0, this.screenWidth, this.screenHeight * 90 / 100, 25);
			
			for (int i = 0; i < gameState.solarSystem.planetCount; i++) {
				// Sector grid cells are 400 units apart, and the +0.5 centres the point inside the
				// cell. The same scale is used for the mission markers below.
				worldPoint.set(
				          (gameState.solarSystem.planetX[i] + 0.5F) * 400.0F,
				          (gameState.solarSystem.planetY[i] + 0.5F) * 400.0F,
				          (gameState.solarSystem.planetZ[i] + 0.5F) * 400.0F);
				// Planet labels are centred on the projection of their grid cell's centre.
				projectToScreen(worldPoint, this.projectedPos);
				
				/* Tint the sector name by its power balance. */
				if (gameState.solarSystem.map != null) {
					// Power 0..100 maps to a red channel of 255 down to 100 and a blue channel of
					// 100 up to 255. For example, power 50 gives about 177/100/177. The colour is
					// only used while connected; offline the names draw in the default
					// colour.
					tintColor.set(
					                (int) (155.0 - gameState.solarSystem.map[gameState.solarSystem.planetX[i]][gameState.solarSystem.planetY[i]]
					                        *
					                        1.55 + 100.0),
					                100, (int) (gameState.solarSystem.map[gameState.solarSystem.planetX[i]][gameState.solarSystem.planetY[i]]
					                           *
					                           1.55 + 100.0), 100);
				}
				
				bodyFont.measure(gameState.solarSystem.planetNames[i],
				               this.textMetrics);
				
				// projectToScreen is expected to fill projectedPos. The null guard skips the label instead
				// of failing.
				if (projectedPos != null) {
					bodyFont.drawText(this.canvas,
					            gameState.solarSystem.planetNames[i],
					            (int) projectedPos.x - this.textMetrics.width / 2,
					            (int) projectedPos.y, 70,
					            gameState.offline ? Color.DEFAULT : tintColor);
				}
			}
			// Credits, repairs and any repair countdown show only while connected; repairs above
			// 1000 show as "unlim.".
			if (!gameState.offline) {
				canvas.drawTexture(textureManager.getTexture("coin"),
				                this.screenWidth / 32, this.screenHeight / 60,
				                64, 64, this.screenWidth / 30,
				                this.screenWidth / 30, 100, false);
				
				titleFont.drawText(this.canvas,
				                String.valueOf(gameState.profile.getCredits()), this.screenWidth / 12,
				                this.screenHeight / 20, 100, Color.DEFAULT);
				
				canvas.drawTexture(textureManager.getTexture("wrench"), 0, 0,
				                this.screenWidth * 18 / 100, this.screenHeight / 60,
				                64, 64, this.screenWidth / 30,
				                this.screenWidth / 30, 100, false,
				                GameRenderer.yellowShades[2]);
				
				titleFont.drawText(this.canvas,
				                gameState.profile.getRepairs() > 1000
				                ? "unlim."
				                : String.valueOf(gameState.profile.getRepairs()),
				                this.screenWidth * 22 / 100, this.screenHeight / 20, 100, Color.DEFAULT);
				
				if ((gameState.profile.repairTime -
				            System.currentTimeMillis()) > 0L) {
					bodyFont.drawText(this.canvas,
					                "Repair time " +
					                formatRepairTime(),
					                this.screenWidth / 32, this.screenHeight / 10, 100, Color.DEFAULT);
				}
			}
			
			// A "Select mission" label appears once a mission is offered. Its y is screenHeight *
			// (1000 - zoomCountdown) / 15000, so it slides down from the top edge to screenHeight
			// / 15 as the zoom ends: at height 720 it ends at 48 pixels.
			if (!gameState.offline && gameState.missionXs[0] >= 0) {
				titleFont.measure("Select mission", this.textMetrics);
				final int labelWidth = this.textMetrics.width,
				        labelHeight = this.textMetrics.height;
				highlightPanel.draw(canvas,
				                this.screenWidth / 2 - labelWidth / 2 -
				                this.screenWidth / 100,
				                this.screenHeight * (1000 - this.zoomCountdown) / 15000 -
				                labelHeight - this.screenHeight / 100,
				                this.screenWidth / 50 + labelWidth,
				                labelHeight + this.screenHeight / 40, 50, blueShades[6]);
				
				titleFont.drawText(this.canvas,
				                "Select mission", this.screenWidth / 2 - labelWidth / 2,
				                this.screenHeight * (1000 - this.zoomCountdown) / 15000 -
				                this.screenHeight / 80, 255, Color.DEFAULT);
				
				if (gameState.missionTimeLeft > 0) {
					bodyFont.drawText(this.canvas,
					                "Mission time", (int) (this.screenWidth / 1.5),
					                this.screenHeight * 5 / 100, 100, Color.DEFAULT);
					
					// The background gauge width is screenWidth * 60000 / 500000, which is 0.12 of
					// the width. The fill below uses missionTimeLeft in place of 60000, so that
					// value reads as the full gauge. Values above it draw past the background.
					canvas.drawTexture(textureManager.getTexture("energyold"),
					                this.screenWidth * 82 / 100, this.screenHeight * 37 / 1000,
					                128, 32, this.screenWidth * 60000 / 500000,
					                this.screenHeight / 60, 100, false);
					
					// The fill uses the same 500000 divisor as the background, so a
					// missionTimeLeft of 30000 fills half of it.
					canvas.drawTexture(textureManager.getTexture("energy"),
					                this.screenWidth * 82 / 100, this.screenHeight * 37 / 1000,
					                128, 32,
					                this.screenWidth * gameState.missionTimeLeft / 500000,
					                this.screenHeight / 60, 100, false);
				}
			} else if (gameState.missionTimeLeft > 0 && !gameState.offline) {
				titleFont.drawText(this.canvas,
				                "Stand by. New missions coming in.",
				                (int) (this.screenWidth / 3.75),
				                this.screenHeight * 2 / 3, Math.abs(50 - frame) * 2, Color.DEFAULT);
			}
			
			// Mission markers show steadily once the offer is acquired. While acquiringCountdown is
			// below 1500 they blink, visible for 15 of every 25 frames. Above 1500 they are hidden.
			if (gameState.acquiringCountdown == 0 ||
			        (gameState.acquiringCountdown < 1500 &&
			         (frame % 25) < 15)) {
				// Players below rank 2 are offered one mission, others two; empty slots (x below 0
				// or type 0 or less) are skipped.
				for (int i = 0; i < (gameState.profile.getRank() < 2
				     ? 1
				     : 2); i++) {
					if (gameState.missionXs[i] < 0 ||
					        gameState.missionTypes[i] <= 0) {
						continue;
					}
					// Each marker sits on the centre of its grid cell, scaled by 400 world units
					// per cell.
					worldPoint.set(
					          (int) ((gameState.missionXs[i] + 0.5) * 400.0),
					          (int) ((gameState.missionYs[i] + 0.5) * 400.0),
					          0.0F);
					projectToScreen(this.worldPoint, screenPoint);
					
					canvas.drawTexture(textureManager.getTexture("sector"), 0, 0,
					                (int) (this.screenPoint.x - this.screenWidth / 20),
					                (int) (this.screenPoint.y - this.screenWidth / 20),
					                128, 128, this.screenWidth / 10,
					                this.screenWidth / 10, 75, false, Color.DEFAULT);
				}
			}
			// Detail panels appear once the zoom has less than 500 ms left and acquisition has
			// finished; drawMapNodeDetail fades them in from that point.
			if (!gameState.offline && this.zoomCountdown < 500 &&
			        gameState.acquiringCountdown == 0) {
				for (int i = 0; i < (gameState.profile.getRank() < 2
				     ? 1
				     : 2); i++) {
					if (gameState.missionXs[i] < 0 ||
					        gameState.missionTypes[i] <= 0 ||
					        gameState.acquiringCountdown != 0) {
						continue;
					}
					drawMapNode(gameState.missionTypes[i],
					                  gameState.missionCredits[i],
					                  gameState.missionDifficulties[i],
					                  gameState.missionXs[i],
					                  gameState.missionYs[i], false);
				}
			}
			// Acquisition status: above 1500 the coordinates are being acquired, from 1 to 1500
			// the mission type. Text shows on 15 of every 25 frames and a beep plays on frames 0,
			// 25, 50 and 75.
			if (this.messageText == null) {
				if (gameState.acquiringCountdown > 1500) {
					if ((frame % 25) < 15) {
						if (frame < 100 && (frame % 25) == 0) {
							gameState.playSound(gameState.sfxBeep1, 0.25f);
						}
						titleFont.measure(
						                "Acquiring sector coordinates", this.textMetrics);
						titleFont.drawText(this.canvas,
						                "Acquiring sector coordinates",
						                this.screenWidth / 2 - this.textMetrics.width / 2,
						                this.screenHeight * 85 / 100, 100, Color.DEFAULT);
					}
				} else if (gameState.acquiringCountdown > 0 && (frame % 25) < 15) {
					if (frame < 100 && (frame % 25) == 0) {
						gameState.playSound(gameState.sfxBeep1, 0.25f);
					}
					titleFont.measure("Acquiring mission type",
					               this.textMetrics);
					titleFont.drawText(this.canvas,
					                "Acquiring mission type",
					                this.screenWidth / 2 - this.textMetrics.width / 2,
					                this.screenHeight * 85 / 100, 100, Color.DEFAULT);
				}
			}
			
			// The settings icon; onTouchUp opens the options for a tap on this same square.
			canvas.drawTexture(textureManager.getTexture("settings"), this.screenWidth * 3 / 100,
			                this.screenHeight * 77 / 100, 64, 64,
			                this.screenWidth / 20, this.screenWidth / 20, 50,
			                false);
			drawButtonBar();
			// The map returns here, so none of the result or briefing drawing below runs at stage
			// 0.
			return;
		}
		// An empty radio message is sent every frame while a result or briefing stage shows.
		gameState.sendRadio(null, "", 0, 0);
		/* Mission result screen. */
		if (this.pendingState <= 10) {
			// In the simulator the result is drawn on top of a near-opaque black layer.
			if (gameState.inSimulator) {
				canvas.drawTexture(blackTexture, 0, 0,
				                8, 8, this.screenWidth, this.screenHeight,
				                90, false);
			}
			// Blue backdrop for a win, red for a loss and the default colour for a neutral end.
			if (this.pendingState > 0) {
				/* Background tint indicates mission outcome. */
				darkPanel.draw(canvas, 0, 0,
				                 this.screenWidth, this.screenHeight * 9 / 10,
				                 90,
				                 gameState.missionResult > 0
				                 ? blueShades[0]
				                 : gameState.missionResult < 0
				                 ? redShades[0]
				                 : Color.DEFAULT);
				drawButtonBar();
				basePanel.draw(this.canvas,
				                 this.screenWidth / 40, this.screenHeight / 10 -
				                 this.screenHeight / 20,
				                 this.screenWidth - this.screenWidth / 20,
				                 this.screenWidth / 5 + this.screenHeight / 20, 50,
				                 GameRenderer.violetColor);
				
				if (gameState.missionResult > 0) {
					if (!gameState.inSimulator) {
						drawCrewPortrait(2, this.screenWidth / 15,
						                          this.screenHeight / 10);
					}
					
					// During stage 1 the heading fades in with alpha (500 - fadeAlpha) / 5, going
					// 0 to 100 as fadeAlpha counts down; from stage 2 it is fully shown.
					labelFont.drawText(this.canvas,
					                (gameState.flawless
					                 ? "Great"
					                 : "Good") + " Work, " + (gameState.profile != null &&
					                         gameState.profile.callsign != null
					                         ? gameState.profile.callsign
					                         : "Pilot"),
					                this.screenWidth * 30 / 100, this.screenHeight / 6,
					                (int) (this.pendingState > 1
					                       ? 100.0F
					                       : (500.0F - this.fadeAlpha) / 5.0F),
					                blueShades[1]);
				} else if (gameState.missionResult < 0) {
					labelFont.drawText(this.canvas,
					                "UNSUCCESSFUL", this.screenWidth * 30 / 100,
					                this.screenHeight / 6,
					                (int) (this.pendingState > 1
					                       ? 100.0F
					                       : (500.0F - this.fadeAlpha) / 5.0F),
					                redShades[2]);
				} else {
					labelFont.drawText(this.canvas, "MISSION ENDS",
					                this.screenWidth / 3, this.screenHeight / 6,
					                (int) (this.pendingState > 1
					                       ? 100.0F
					                       : (500.0F - this.fadeAlpha) / 5.0F),
					                blueShades[1]);
				}
			}
			/* Mission result message. */
			if (this.pendingState > 1) {
				// The detail line depends on the result value: positive reads the mission's win
				// text, -1 its loss text, -2 and -3 fixed texts for a destroyed ship and an
				// aborted mission.
				if (gameState.missionResult > 0) {
					titleFont.drawText(this.canvas,
					                resources.getStringArray(
					                        com.velriza.armada.R.
					                                array.missionwon)[gameState.currentMissionType],
					                this.screenWidth * 30 / 100,
					                (int) (this.screenHeight / 4.5), 100, Color.DEFAULT);
				} else if (gameState.missionResult == -1) {
					titleFont.drawText(this.canvas,
					                resources.getStringArray(
					                        com.velriza.armada.R.
					                                array.missionlost)[gameState.currentMissionType],
					                this.screenWidth * 30 / 100,
					                (int) (this.screenHeight / 4.5), 100, Color.DEFAULT);
				} else if (gameState.missionResult == -2) {
					titleFont.drawText(this.canvas,
					                "Your ship was destroyed.",
					                this.screenWidth * 30 / 100,
					                (int) (this.screenHeight / 4.5), 100, Color.DEFAULT);
				} else if (gameState.missionResult == -3) {
					titleFont.drawText(this.canvas,
					                "You have aborted the mission.",
					                this.screenWidth * 30 / 100,
					                (int) (this.screenHeight / 4.5), 100, Color.DEFAULT);
				}
			}
			/* Mission bonuses. */
			if (this.pendingState > 2 && gameState.missionResult > 0) {
				// The shown bonus climbs from missionCredits - uncountedBonus to the full value as
				// uncountedBonus counts down. There is no credit line in the tutorial or the
				// simulator.
				if (gameState.currentMissionType != 19 && !gameState.inSimulator) {
					titleFont.drawText(this.canvas,
					                "Credit Bonus " +
					                (gameState.missionCredits[gameState.missionIndex] - this.uncountedBonus),
					                this.screenWidth * 30 / 100,
					                (int) (this.screenHeight / 2.6),
					                (int) (this.pendingState > 2
					                       ? 100.0F
					                       : (500.0F - this.fadeAlpha) / 5.0F),
					                blueShades[0]);
				}
				if (gameState.flawless && !gameState.inSimulator) {
					titleFont.drawText(this.canvas, "Perfect!",
					                this.screenWidth * 60 / 100,
					                (int) (this.screenHeight / 2.6), 100,
					                greenShades[3]);
				}
				// uncountedBonus counts down each frame while this section shows. The shown bonus is
				// missionCredits minus uncountedBonus, so it climbs to the full credit value.
				if (this.uncountedBonus > 0) {
					--this.uncountedBonus;
				}
			}
			/* Sector power chart and experience. */
			if (this.pendingState > 3) {
				// Outside the simulator, the power chart (skipped in the tutorial) and, when
				// connected, the experience bar show from stage 4.
				if (!gameState.inSimulator) {
					if (gameState.currentMissionType != 19) {
						basePanel.draw(this.canvas,
						                 this.screenWidth / 40,
						                 this.screenHeight * 50 / 100 -
						                 this.screenHeight / 24,
						                 this.screenWidth - this.screenWidth / 20,
						                 this.screenHeight / 6, 50,
						                 GameRenderer.violetColor);
						
						titleFont.measure("Sector Power Change",
						               this.textMetrics);
						titleFont.drawText(this.canvas,
						                "Sector Power Change",
						                this.screenWidth / 2 - this.textMetrics.width / 2,
						                (int) (this.screenHeight / 1.8) -
						                this.screenHeight / 24,
						                100, blueShades[0]);
						
						canvas.drawTexture(textureManager.getTexture("fade"),
						                this.screenWidth / 2 - this.screenWidth / 4,
						                (int) (this.screenHeight / 1.75) -
						                this.screenHeight / 24,
						                128, 8, this.screenWidth / 2,
						                this.screenHeight / 30, 100, false);
						
						// The indicator starts at the old power, map value minus powerChange, and
						// powerChange moves 0.1 toward zero each frame, so it slides to the new
						// value: a change of +5 takes 50 frames.
						canvas.drawTexture(textureManager.getTexture("indicator"),
						                (int) (this.screenWidth / 2 - this.screenWidth / 4 +
						                this.screenWidth / 2 *
						                (gameState.solarSystem.map[gameState.sectorX][gameState.sectorY] -
						                 gameState.solarSystem.powerChange) / 100.0F -
						                this.screenWidth / 80),
						                (int) (this.screenHeight / 1.65) -
						                this.screenHeight / 22, 16, 16,
						                this.screenWidth / 40,
						                this.screenWidth / 40, 100, false);
						if (gameState.solarSystem.powerChange > 0.0F) {
							gameState.solarSystem.powerChange -= 0.1F;
						} else if (gameState.solarSystem.powerChange < 0.0F) {
							gameState.solarSystem.powerChange += 0.1F;
						}
					}
					if (!gameState.offline) {
						basePanel.draw(this.canvas,
						                 this.screenWidth / 40, this.screenHeight * 67 / 100,
						                 this.screenWidth - this.screenWidth / 20,
						                 this.screenHeight * 17 / 100, 50,
						                 GameRenderer.violetColor);
						
						/* Count the gained experience up step by step. */
						if (this.displayedExperience < gameState.rewardAmount) {
							// Experience is counted in at most 2 per frame, and never past the
							// reward.
							this.displayedExperience += Math.min(2.0F,
							                                        gameState.rewardAmount -
							                                        this.displayedExperience);
						}
						
						titleFont
						.measure("Experience gained", this.textMetrics);
						titleFont.drawText(this.canvas,
						                "Experience gained",
						                this.screenWidth / 2 - this.textMetrics.width / 2,
						                (int) (this.screenHeight / 1.4), 100, blueShades[0]);
						
						canvas.drawTexture(textureManager.getTexture("energyold"),
						                this.screenWidth / 2 - this.screenWidth / 4,
						                (int) (this.screenHeight / 1.3), 128, 32,
						                this.screenWidth / 2,
						                this.screenHeight / 30, 100, false);
						
						// Fill width is progress through the current level, including the counted
						// part of the reward, times half the width. With threshold 1000, next
						// 2000, experience 1200 and 300 counted, the fill is 0.5 * screenWidth /
						// 2.
						canvas.drawTexture(textureManager.getTexture("energy"),
						                this.screenWidth / 2 - this.screenWidth / 4,
						                (int) (this.screenHeight / 1.3), 128, 32,
						                (int) ((double) (gameState.profile.getExperience() -
						                                                          gameState.
						                                                          profile.getLevelThreshold() +
						                                                          this.
						                                                          displayedExperience) /
						                                                 (gameState.profile.getNextLevelThreshold() -
						                                                  gameState.
						                                                  profile.getLevelThreshold()) *
						                                                 (this.screenWidth / 2)),
						                this.screenHeight / 30, 100, false);
					}
					/* Current rank and next rank as stars. */
					bodyFont.drawText(this.canvas, "Your Rank",
					                this.screenWidth / 15, (int) (this.screenHeight / 1.4),
					                100, Color.DEFAULT);
					
					// Ten stars in two rows of five; j % 5 gives the column and i from 5 on moves
					// to the second row.
					for (int i = 0, j = 0; i < 10; ++i, ++j) {
						canvas.drawTexture(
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
					bodyFont.drawText(this.canvas, "Next Rank",
					                this.screenWidth -
					                this.screenWidth / 5, (int) (this.screenHeight / 1.4),
					                100, Color.DEFAULT);
					
					for (int i = 0, j = 0; i < 10; ++i, ++j) {
						canvas.drawTexture(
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
					        gameState.promotionDue && this.fadeAlpha == 499.0F) {
						// fadeAlpha is 499 only on the first frame of a stage and for the whole of
						// stage 10, where the countdown stops, so the promotion waits for the
						// count to finish; the increment below makes the equality fail, so the
						// message is set only once.
						gameState.playSound(gameState.sfxDrums);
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
				bodyFont.drawText(this.canvas,
				                gameState.playerKills +
				                " Kills  Hitrate " +
				                (gameState.shotsFired == 0
				                 ? 0
				                 : gameState.shotsHit * 100 /
				                 gameState.shotsFired) +
				                "%" + (gameState.inSimulator
				                       ? ""
				                       : ((this.playerShip.hull == 0.0
				                           ? "  Rebuild time "
				                           : "  Repair time ") +
				                          formatRepairTime())),
				                this.screenWidth / 2 - this.screenWidth / 4,
				                this.screenHeight * 87 / 100, 100, Color.DEFAULT);
			}
			// A flawless mission adds half the mission's credits, shown beside the "Perfect!" tag.
			if (this.pendingState > 4 &&
			        !gameState.inSimulator &&
			        gameState.flawless) {
				titleFont.drawText(this.canvas,
				                "+" +
				                gameState.missionCredits[gameState.missionIndex] /
				                2, this.screenWidth * 75 / 100,
				                (int) (this.screenHeight / 2.6),
				                (int) (this.pendingState > 2
				                       ? 100.0F
				                       : (500.0F - this.fadeAlpha) / 5.0F),
				                greenShades[3]);
			}
		}
		/* Mission briefing and selection. */
		else {
			/* Mission map. */
			if (gameState.currentMissionType == 18) {
				// Mission type 18 shows the simulator picker: columns screenWidth / 3 apart,
				// scrolled by gridOffsetX, with later columns locked below ranks 2, 3, 4 and 5.
				// onTouchUp tests the same positions and rank limits.
				overlayPanel.draw(canvas, this.gridOffsetX, 0,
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
				// The simulator briefing shows a difficulty row of ten stars, filled up to the
				// current difficulty; the normal briefing shows the commander instead.
				if (gameState.inSimulator) {
					darkPanel.draw(this.canvas, 0, 0,
					                 this.screenWidth, this.screenHeight * 9 / 10,
					                 75);
					
					basePanel.draw(this.canvas,
					                 this.screenWidth / 24,
					                 this.screenHeight * 75 / 100 -
					                 this.screenHeight / 8, this.screenWidth * 4 / 10,
					                 this.screenHeight / 8, 50,
					                 GameRenderer.yellowShades[0]);
					
					titleFont.drawText(this.canvas,
					                "Select difficulty",
					                (int) (this.screenWidth / 11.5),
					                this.screenHeight * 79 / 100 -
					                this.screenHeight / 8, 100, Color.DEFAULT);
					for (int i = 0; i < 10; ++i) {
						canvas.drawTexture(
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
					darkPanel.draw(canvas, 0, 0,
					                 this.screenWidth, this.screenHeight * 9 / 10,
					                 90, blueShades[1]);
					
					drawCrewPortrait(1, 0, this.screenHeight * 9 / 10 -
					                          this.screenWidth / 5);
				}
			}
			/* Mission title and description. */
			if (gameState.currentMissionType != 18) {
				// Outside the picker, the mission name and, three lines below it, its description
				// are drawn.
				basePanel.draw(canvas, this.screenWidth / 24,
				                 this.screenHeight / 46,
				                 this.screenWidth * 4 / 10, this.screenHeight / 22, 100,
				                 blueShades[6]);
				
				titleFont.drawText(this.canvas,
				                "    " + resources.getStringArray(
				                        com.velriza.armada.R.
				                                array.missions)[gameState.currentMissionType] + "\n\n\n" +
				                resources.getStringArray(
				                        com.velriza.armada.R.
				                                array.missiondesc)[gameState.currentMissionType],
				                this.screenWidth / 24, this.screenHeight / 19, 100, Color.DEFAULT);
				// typedChars advances one character per frame up to the description's length.
				if (this.typedChars < resources.getStringArray(com.velriza.armada.R.
				                                              array.missiondesc)[gameState.
				                                                             currentMissionType].
				                                                             length()) {
					++this.typedChars;
				}
			}
			else {
				titleFont.measure("Select mission", this.textMetrics);
				final int labelWidth = this.textMetrics.width,
				        labelHeight = this.textMetrics.height;
				highlightPanel.draw(canvas,
				                this.screenWidth / 2 - labelWidth / 2 -
				                this.screenWidth / 100,
				                this.screenHeight * 1000 / 15000 -
				                labelHeight - this.screenHeight / 100,
				                this.screenWidth / 50 + labelWidth,
				                labelHeight + this.screenHeight / 40, 25, blueShades[0]);
				
				titleFont.drawText(this.canvas,
				                "Select mission", this.screenWidth / 2 - labelWidth / 2,
				                this.screenHeight * 1000 / 15000 -
				                this.screenHeight / 80, 255, Color.DEFAULT);
			}
			/* Wingman selection panel. */
			if (!gameState.inSimulator && gameState.takesWingman()) {
				// A one-pixel vertical line at 67 percent of the width separates the wingman
				// column.
				canvas.drawTexture(whiteTexture, 0, 0,
				                this.screenWidth * 67 / 100, 5, 8, 8, 1,
				                this.screenHeight * 89 / 100, 75, false,
				                blueShades[0]);
				
				bodyFont.drawText(this.canvas, "Choose a Wingman",
				                this.screenWidth * 72 / 100, this.screenHeight / 28,
				                100, Color.DEFAULT);
				if (gameState.wingmanRecords[0] != null) {
					drawWingmanSlot(0,
					                   this.screenWidth * 68 / 100, this.screenHeight / 16);
				}
				// The second wingman is offered only above rank 1.
				if (gameState.wingmanRecords[1] != null &&
				        gameState.profile.getRank() > 1) {
					drawWingmanSlot(1,
					                   this.screenWidth * 68 / 100,
					                   (int) (this.screenHeight / 2.25));
				}
			}
			drawButtonBar();
		}
		/* Gradual fade in/fade out. */
		if (pendingState == 21) {
			canvas.drawTexture(blackTexture, 0, 0,
			                8, 8, screenWidth, screenHeight,
			                (int) (pendingState == 21
			                       ? (500.0F - fadeAlpha) / 2.0F
			                       : 250.0F), false);
		}
		// Stages not ending in 0 count fadeAlpha down by the frame time, doubled after stage 2,
		// then advance and restart at 500. With 16 ms frames, stage 1 lasts about 32 frames and
		// stage 3 about 16. Stages 10 and 20 wait for a tap. Math.min stops fadeAlpha at exactly 0
		// so the check below is reached.
		if (pendingState % 10 != 0) {
			fadeAlpha = (float) (fadeAlpha - Math.min(fadeAlpha, deltaTime *
			                                         (pendingState > 2
			                                          ? 2
			                                          : 1)));
			if (fadeAlpha == 0.0F) {
				++pendingState;
				fadeAlpha = 500.0F;
				// Leaving stage 21 means the fade-out has finished, so control passes to screen
				// 10. The fade drawn above uses (500 - fadeAlpha) / 2, which darkens from 0 to 250 over
				// that stage.
				if (pendingState == 22) {
					gameState.changeScreen(10);
				}
			}
		}
		// Marks the first frame of a new stage: 500 becomes 499, which the promotion check depends
		// on.
		if (fadeAlpha == 500.0F) {
			--fadeAlpha;
		}
	}

  /**
   * Draws one frame of the hangar screen: background, credits, slot markers on the rotating ship,
   * category buttons, item list, item detail panel and the simulator-only warning. Draw order
   * sets the stacking, so later calls paint over earlier ones. A NullPointerException or
   * ArrayIndexOutOfBoundsException anywhere inside the try block ends the rest of the frame's
   * drawing; it is only printed, never rethrown.
   */
  private void drawHangar() {
    // BACKGROUND OF THE MENU
    basePanel.draw(canvas, 0, 0, screenWidth, screenHeight * 90 / 100, 25);
    // SCREEN BUTTONS
    drawButtonBar();
    if (!gameState.offline) {
      // DRAW THE REMAINING CREDITS
      canvas.drawTexture(textureManager.getTexture("coin"), screenWidth / 32, screenHeight / 60, 64, 64,
          screenWidth / 30, screenWidth / 30, 100, false);
      titleFont.drawText(canvas, String.valueOf(gameState.profile.getCredits()), screenWidth / 12, screenHeight / 20, 100,
          Color.DEFAULT);
    }
    try {
      // Mount markers are skipped while the ship is turning, while input is disabled and while
      // loading, since the projected mount positions would not be stable.
      if (gameState.pendingRotation == 0 && SpaceGame.inputEnabled && !gameState.levelLoading) {
        if (selectedCategory == 0 || selectedCategory == 1) {
          // DISPLAY ALL THE AVAILABLE GUN POD SLOTS ON THE ROTATING TARGET
          for (int i = 0; i < gameState.getActiveShip().getWeapons().length &&
              i < gameState.rotatingShip.weaponPods.length; i++) {
            if (gameState.rotatingShip.weaponPods[i] != null) {
              // writeWorldCenter fills the shared worldPoint vector, and projectToScreen turns it into
              // screen coordinates in projectedPos. Both vectors are reused for every slot, so each
              // marker must be drawn before the next slot overwrites them.
              gameState.rotatingShip.weaponPods[i].writeWorldCenter(worldPoint);
              projectToScreen(worldPoint, projectedPos);
              if (gameState.getActiveShip().getWeapon(i) != null) {
                canvas.drawTexture(TextureManager.getInstance().getTexture("gun" + (gameState.getActiveShip().getWeapon(i).index + 1)),
                    (int) projectedPos.x - screenWidth / 40,
                    (int) projectedPos.y - screenWidth / 40,
                    64, 64, screenWidth / 20, screenWidth / 20, 100, false);
                // A fitted weapon is flagged when its total stock is below the number of pods that
                // carry its type.
                if (!gameState.offline && gameState.getActiveShip().getWeapon(i).total < gameState.getActiveShip()
                    .countWeaponType(i, gameState.getActiveShip().getWeapon(i).index)) {
                  // "OUT OF STOCK" - ERROR RESPONSE
                  bodyFont.measure("Not in stock", textMetrics);
                  bodyFont.drawText(canvas, "Not in stock", (int) projectedPos.x - textMetrics.width / 2,
                      (int) projectedPos.y + screenWidth / 25, 100, Color.DEFAULT);
                }
              } else {
                canvas.drawTexture(TextureManager.getInstance().getTexture("slotMissileGun"),
                    (int) projectedPos.x - screenWidth / 40,
                    (int) projectedPos.y - screenWidth / 40, 64, 64, screenWidth / 20,
                    screenWidth / 20, 85, false);
              }
            }
          }
        } else if (selectedCategory == 2) {
          // DISPLAY THE AVAILABLE SHIELD SLOTS ON THE ROTATING TARGET
          projectToScreen(gameState.rotatingShip.thrustMesh.getWorldCenter(), projectedPos);
          if (gameState.getActiveShip().getShield() != null) {
            int engineIndex = gameState.getActiveShip().getShield().index;
            canvas.drawTexture(TextureManager.getInstance().getTexture("shield" + (engineIndex + 1)),
                (int) projectedPos.x - screenWidth / 40,
                (int) projectedPos.y - screenWidth / 40, 64, 64, screenWidth / 20,
                screenWidth / 20, 100, false);
            if (!gameState.offline && gameState.getActiveShip().getShield().total <= 0) {
              // "OUT OF STOCK" - ERROR RESPONSE
              bodyFont.measure("Not in stock", textMetrics);
              bodyFont.drawText(canvas, "Not in stock",
                  (int) projectedPos.x - textMetrics.width / 2,
                  (int) projectedPos.y + screenWidth / 25, 100, Color.DEFAULT);
            }
          } else {
            canvas.drawTexture(TextureManager.getInstance().getTexture("slotShield"),
                (int) projectedPos.x - screenWidth / 40,
                (int) projectedPos.y - screenWidth / 40, 64, 64, screenWidth / 20,
                screenWidth / 20, 85, false);
          }
        } else if (selectedCategory == 3) {
          // DISPLAY THE AVAILABLE BOOSTER SLOTS ON THE ROTATING TARGET
          projectToScreen(gameState.rotatingShip.glowMesh.getWorldCenter(), projectedPos);
          if (gameState.getActiveShip().getBooster() != null) {
            int boostIndex = gameState.getActiveShip().getBooster().index;
            canvas.drawTexture(TextureManager.getInstance().getTexture("boost" + (boostIndex + 1)),
                (int) projectedPos.x - screenWidth / 40,
                (int) projectedPos.y - screenWidth / 40, 64, 64, screenWidth / 20,
                screenWidth / 20, 100, false);
            if (!gameState.offline && gameState.getActiveShip().getBooster().total <= 0) {
              // "OUT OF STOCK" - ERROR RESPONSE
              bodyFont.measure("Not in stock", textMetrics);
              bodyFont.drawText(canvas, "Not in stock",
                  (int) projectedPos.x - textMetrics.width / 2,
                  (int) projectedPos.y + screenWidth / 25, 100, Color.DEFAULT);
            }
          } else {
            canvas.drawTexture(TextureManager.getInstance().getTexture("slotBoost"),
                (int) projectedPos.x - screenWidth / 40,
                (int) projectedPos.y - screenWidth / 40, 64, 64, screenWidth / 20,
                screenWidth / 20, 85, false);
          }
        } else if (selectedCategory == 4) {
          // DISPLAY ALL THE AVAILABLE MODULE SLOTS ON THE ROTATING TARGET
          for (int i = 0; i < gameState.rotatingShip.moduleNodes.length; i++) {
            if (gameState.rotatingShip.moduleNodes[i] != null) {
              gameState.rotatingShip.moduleNodes[i].writeWorldCenter(worldPoint);
              projectToScreen(worldPoint, projectedPos);
              if (gameState.getActiveShip().getSubsystem(i) != null) {
                canvas.drawTexture(TextureManager.getInstance().getTexture("module"
                    + (gameState.getActiveShip().getSubsystem(i).index + 1)), (int) projectedPos.x
                    - screenWidth / 40,
                    (int) projectedPos.y - screenWidth / 40, 64, 64, screenWidth / 20,
                    screenWidth / 20, 100, false);
                if (!gameState.offline && gameState.getActiveShip().getSubsystem(i).total <= 0) {
                  // "OUT OF STOCK" - ERROR RESPONSE
                  bodyFont.measure("Not in stock", textMetrics);
                  bodyFont.drawText(canvas, "Not in stock",
                      (int) projectedPos.x - textMetrics.width / 2,
                      (int) projectedPos.y + screenWidth / 25, 100, Color.DEFAULT);
                }
              } else {
                canvas.drawTexture(TextureManager.getInstance().getTexture("slotModule"),
                    (int) projectedPos.x - screenWidth / 40,
                    (int) projectedPos.y - screenWidth / 40, 64, 64, screenWidth / 20,
                    screenWidth / 20, 85, false);
              }
            }
          }
        }
      }
      // DIM THE CATEGORY BUTTONS THAT ARE NOT SELECTED
      for (int i = 0; i < categoryButtons.length; i++) {
        if (categoryButtons[i] != null)
          categoryButtons[i].drawAnimated((i == selectedCategory ||
              selectedCategory == -1 ? 100 : 35), Color.DEFAULT);
      }
      // DRAW THE SHIP NAME WITH THE RENAME BUTTON RIGHT AFTER IT
      labelFont.drawText(canvas, gameState.getActiveShip().getDisplayName(), screenWidth / 5,
        screenHeight / 16, 100, blueShades[1]);
      // The name is measured after it is drawn so the rename button can be placed just past its
      // right edge, with a gap of screenWidth / 20.
      labelFont.measure(gameState.getActiveShip().getDisplayName(), textMetrics);
      // The button is centred screenWidth / 20 past the right edge of the measured name.
      shipRenameButton.setCenter(screenWidth / 5 + textMetrics.left + textMetrics.width
          + screenWidth / 20, screenHeight / 20);
      shipRenameButton.draw();

      Catalog catalog = Catalog.getInstance();
      // ITEM LIST PANEL
      if (selectedCategory >= 0) {
        // The list panel appears only once a category is chosen.
        basePanel.draw(canvas, screenWidth - screenWidth / 3 - screenWidth / 40,
          screenHeight / 30, screenWidth / 4, screenHeight * 82 / 100, 35, violetColor);
      }

      // Buy and get-more-credit start each frame hidden. Only a detail view turns them back on,
      // so their visibility follows the open detail without any other code resetting it.
      buyButton.setVisible(false);
      moreCreditButton.setVisible(false);
      // BANNER MESSAGE TOOLTIP
      boxPanel.draw(canvas, screenWidth / 70,
        screenHeight * 8 / 10, screenWidth * 50 / 100, screenHeight / 12, 100, Color.BLACK);
      infoButton.drawAnimated(70, Color.DEFAULT);
      // The banner always names the active hull, from comp_hull by its spec index.
      titleFont.drawText(canvas, resources.getStringArray(R.array.comp_hull)[gameState.getActiveShip()
          .getSpec().index], screenWidth / 8, screenHeight * 85 / 100, 255, Color.DEFAULT);

      if (!gameState.offline && gameState.getActiveShip().getSpec().total <= 0
          && gameState.pendingRotation == 0 && SpaceGame.inputEnabled) {
        titleFont.drawText(canvas, "Hull not in stock", screenWidth / 5,
          screenHeight * 7 / 10, 100, Color.DEFAULT);
      }

      switch (selectedCategory) {
        case 0:
          // GUN PODS
          for (int i = 0; i < 9; i++) {
            // Gun rows are the catalog weapons without a missile slot; each row's position comes
            // from its catalog index, so a skipped index leaves a gap.
            if (catalog.getWeapon(i) != null && catalog.getWeapon(i).missileSlot == -1) {
              canvas.drawTexture(textureManager.getTexture("gun" + (i + 1)), screenWidth - screenWidth / 3,
                  screenHeight / 14 + screenHeight * i / 6, 64, 64, screenHeight / 12,
                  screenHeight / 12, 100, false);
              if (!gameState.offline && Catalog.getInstance().getWeapon(i).available() > 0) {
                bodyFont.drawText(canvas, "In Stock: "
                        + Catalog.getInstance().getWeapon(i).available(),
                    screenWidth - screenWidth / 3,
                    (int) (screenHeight / 5.5) + screenHeight * i / 6, 100,
                    Color.DEFAULT);
              }
              // DISPLAY THE HARDPOINT GUN POD TYPES ONLY
              smallFont.drawText(canvas, resources.getStringArray(R.array.comp_gun)[i],
                  screenWidth - screenWidth / 3 + screenHeight / 10,
                  screenHeight / 15 + screenHeight * i / 6
                      + screenHeight / 30, 100, Color.DEFAULT);
              actionButtons[i].drawAnimated((detailIndex == i) ? 100 : 70,
                  Color.DEFAULT);
            }
          }
          // DRAG GHOST SPRITE FOR CURRENTLY DRAGGED GUN POD
          if (draggedItem >= 0)
            canvas.drawTexture(textureManager.getTexture("gun" + (draggedItem + 1)),
                dragPointX - screenHeight / 12, dragPointY - screenHeight / 12, 64, 64,
                screenHeight / 6, screenHeight / 6, 75, false);
          break;

        case 1:
          // MISSILES
          for (int i = 0; i < 9; i++) {
            // Missile rows use i - 5, so catalog indices 5..8 fill rows 0..3.
            if (catalog.getWeapon(i) != null && catalog.getWeapon(i).missileSlot >= 0) {
              canvas.drawTexture(textureManager.getTexture("gun" + (i + 1)),
                  screenWidth - screenWidth / 3, screenHeight / 14
                      + screenHeight * (i - 5) / 6, 64, 64, screenHeight / 12,
                  screenHeight / 12, 100, false);
              if (!gameState.offline && Catalog.getInstance().getWeapon(i).available() > 0) {
                bodyFont.drawText(canvas, "In Stock: "
                        + Catalog.getInstance().getWeapon(i).available(),
                    screenWidth - screenWidth / 3,
                    (int) (screenHeight / 5.5) + screenHeight * (i - 5) / 6,
                    100, Color.DEFAULT);
              }
              smallFont.drawText(canvas, resources.getStringArray(R.array.comp_missile)[i - 5],
                  screenWidth - screenWidth / 3 + screenHeight / 10,
                  screenHeight / 15 + screenHeight * (i - 5) / 6
                      + screenHeight / 30, 100, Color.DEFAULT);
              // The detail index for missiles is relative to the missile list (0 to 3), not to
              // the catalog. The detail view below adds 5 to map it back to the catalog weapon.
              actionButtons[i - 5].drawAnimated((detailIndex == i - 5) ? 100
                  : 70, Color.DEFAULT);
            }
          }
          // DRAG GHOST SPRITE FOR DRAGGED MISSILE
          if (draggedItem >= 0)
            canvas.drawTexture(textureManager.getTexture("gun" + (draggedItem + 1)),
                dragPointX - screenHeight / 12, dragPointY - screenHeight / 12, 64, 64,
                screenHeight / 6, screenHeight / 6, 75, false);
          break;

        case 2:
          // EQUIPMENT (SHIELDS)
          for (int i = 0; i < 4; i++) {
            canvas.drawTexture(textureManager.getTexture("shield" + (i + 1)), screenWidth - screenWidth / 3,
                screenHeight / 14 + screenHeight * i / 6,
                64, 64, screenHeight / 12, screenHeight / 12, 100, false);
            if (!gameState.offline && Catalog.getInstance().getShield(i).available() > 0) {
              bodyFont.drawText(canvas, "In Stock: "
                      + Catalog.getInstance().getShield(i).available(), screenWidth
                      - screenWidth / 3,
                  (int) (screenHeight / 5.5) + screenHeight * i / 6,
                  100, Color.DEFAULT);
            }
            smallFont.drawText(canvas, resources.getStringArray(R.array.comp_shield)[i],
                screenWidth - screenWidth / 3 + screenHeight / 10, screenHeight
                    / 15 + screenHeight * i / 6 + screenHeight / 30, 100, Color.DEFAULT);
            actionButtons[i].drawAnimated(
                (detailIndex == i) ? 100 : 70, Color.DEFAULT);
          }
          // DRAG GHOST FOR DRAGGED SHIELD ITEM
          if (draggedItem >= 0)
            canvas.drawTexture(textureManager.getTexture("shield" + (draggedItem + 1)),
                dragPointX - screenHeight / 12, dragPointY - screenHeight / 12, 64, 64,
                screenHeight / 6, screenHeight / 6, 75, false);
          break;

        case 3:
          // BOOSTERS
          for (int i = 0; i < 3; i++) {
            canvas.drawTexture(textureManager.getTexture("boost" + (i + 1)), screenWidth - screenWidth / 3,
                screenHeight / 14 + screenHeight * i / 6,
                64, 64, screenHeight / 12, screenHeight / 12, 100, false);
            // Booster rows read stock counts from getBooster, while the booster detail view reads
            // from the same getBooster source.
            if (!gameState.offline && Catalog.getInstance().getBooster(i).available() > 0) {
              bodyFont.drawText(canvas, "In Stock: "
                      + Catalog.getInstance().getBooster(i).available(), screenWidth
                      - screenWidth / 3,
                  (int) (screenHeight / 5.5) + screenHeight * i / 6,
                  100, Color.DEFAULT);
            }
            smallFont.drawText(canvas, resources.getStringArray(R.array.comp_booster)[i],
                screenWidth - screenWidth / 3 + screenHeight / 10, screenHeight
                    / 15 + screenHeight * i / 6 + screenHeight / 30, 100, Color.DEFAULT);
            actionButtons[i].drawAnimated((detailIndex == i) ? 100 : 70,
                Color.DEFAULT);
          }
          // DRAG GHOST FOR DRAGGED BOOSTER
          if (draggedItem >= 0)
            canvas.drawTexture(textureManager.getTexture("boost" + (draggedItem + 1)),
                dragPointX - screenHeight / 12, dragPointY - screenHeight / 12, 64, 64,
                screenHeight / 6, screenHeight / 6, 75, false);
          break;

        case 4:
          // MODULES
          for (int i = 0; i < 4; i++) {
            canvas.drawTexture(textureManager.getTexture("module" + (i + 1)), screenWidth - screenWidth / 3,
                screenHeight / 14 + screenHeight * i / 6,
                64, 64, screenHeight / 12, screenHeight / 12, 100, false);
            if (!gameState.offline && Catalog.getInstance().getModule(i).available() > 0) {
              bodyFont.drawText(canvas, "In Stock: "
                      + Catalog.getInstance().getModule(i).available(), screenWidth
                      - screenWidth / 3,
                  (int) (screenHeight / 5.5) + screenHeight * i / 6,
                  100, Color.DEFAULT);
            }
            smallFont.drawText(canvas, resources.getStringArray(R.array.comp_mod)[i],
                screenWidth - screenWidth / 3 + screenHeight / 10, screenHeight
                    / 15 + screenHeight * i / 6 + screenHeight / 30, 100, Color.DEFAULT);
            actionButtons[i].drawAnimated((detailIndex == i) ? 100 : 70,
                Color.DEFAULT);
          }
          // DRAG GHOST FOR DRAGGED MODULE
          if (draggedItem >= 0)
            canvas.drawTexture(textureManager.getTexture("module" + (draggedItem + 1)),
                dragPointX - screenHeight / 12, dragPointY - screenHeight / 12, 64, 64,
                screenHeight / 6, screenHeight / 6, 75, false);
          break;
      }
      // ITEM DETAIL PANEL CONTENT - SHOWN WHEN AN ITEM'S INFO BUTTON WAS TAPPED
      if (detailIndex >= 0) {
        // The detail panel covers the left two thirds, so the credits counter is drawn again on
        // top of it.
        overlayPanel.draw(canvas, screenWidth / 600, screenWidth / 600,
          screenWidth - screenWidth / 3 - screenWidth / 25,
          screenHeight * 89 / 100, 100, blueShades[4]);
        if (!gameState.offline) {
          // REMAINING CREDITS COUNTER
          canvas.drawTexture(textureManager.getTexture("coin"),
            screenWidth / 32, screenHeight / 60, 64, 64, screenWidth / 30,
            screenWidth / 30, 100, false);
          titleFont.drawText(canvas, String.valueOf(gameState.profile.getCredits()), screenWidth / 12,
            screenHeight / 20, 100, Color.DEFAULT);
        }
        // detailIndex values of 100 and above select a hull, with hull type = detailIndex - 100.
        // For example, 102 shows "ship3" and comp_hull[2]. Values from 0 to 99 index into the
        // current category's list.
        if (detailIndex >= 100) {
          // SHIP HULL DETAIL VIEW
          canvas.drawTexture(textureManager.getTexture("ship" + ((detailIndex - 100) + 1)),
              screenWidth / 15, screenHeight / 12, 128, 128, screenHeight
                  / 10, screenHeight / 10, 100, false);
          titleFont.drawText(canvas, resources.getStringArray(R.array.comp_hull)[detailIndex - 100],
            screenWidth / 7, screenHeight / 9, 100, Color.DEFAULT);
          bodyFont.drawText(canvas, resources.getStringArray(R.array.comp_hull_desc)[detailIndex - 100],
                screenWidth / 10, screenHeight / 4, 75, Color.DEFAULT);
          if (!gameState.offline) {
            titleFont.drawText(canvas, (catalog.getHull(detailIndex - 100).price > 0 ? "Price "
                    + catalog.getHull(detailIndex - 100).price
                    : " ")
                    + "\n-Available: " + catalog.getHull(detailIndex - 100).total,
                screenWidth / 10, screenHeight - screenHeight / 5, 100, Color.DEFAULT);
          }
          // Buy visibility follows the item's stock: a hull while its total is 0 or less, a gun or
          // missile while its total is under 6, and shields, boosters and modules while their
          // total is 0 or less.
          buyButton.setVisible(catalog.getHull(detailIndex - 100).total <= 0);
          moreCreditButton.setVisible(true);
          // Stats run left to right, screenWidth / 10 apart: a label, and above it a gauge picked
          // by the item's slotCounts value for that stat.
          for (int i = 0; i < resources.getStringArray(R.array.comp_hull_data).length; i++) {
            if (detailIndex >= 100) {
              // DRAW TEXT STRING
              smallFont.drawText(canvas, resources.getStringArray(R.array.comp_hull_data)[i], screenWidth
                      * i / 10 + screenWidth / 10,
                (int) (screenHeight - screenHeight / 3.5), 100, Color.DEFAULT);
            }
            if (detailIndex >= 100) {
              // STAT BAR SPRITES - SHOWING THE STAT VALUE AS A VISUAL GAUGE
              canvas.drawTexture(textureManager.getTexture(Integer.toString(catalog.getHull(detailIndex - 100).slotCounts[i])
                          + "point"), screenWidth * i / 10 + screenWidth / 10,
                  screenHeight - screenHeight / 3, 256, 64, screenWidth / 17,
                  screenWidth / 60, 255, false);
            }
          }
          if (!gameState.offline) {
            // Buy is drawn at full alpha when the credits cover the price and at 33 otherwise.
            buyButton.drawAnimated((gameState.profile.getCredits() >= catalog.getHull(detailIndex - 100).price) ? 100
                : 33, blueShades[5]);
            moreCreditButton.drawAnimated(100, blueShades[5]);
          }

        } else {
          switch (selectedCategory) {

            case 0:
              if (detailIndex >= 0) {
                // GUN POD DETAIL VIEW
                canvas.drawTexture(textureManager.getTexture("gun" + (detailIndex + 1)),
                    screenWidth / 15, screenHeight / 13, 64, 64, screenHeight
                        / 10, screenHeight / 10, 100, false);
                titleFont.drawText(canvas, resources.getStringArray(R.array.comp_gun)[detailIndex],
                    screenWidth / 7, screenHeight / 9, 100, Color.DEFAULT);
                bodyFont.drawText(canvas, resources.getStringArray(R.array.comp_gun_desc)[detailIndex],
                    screenWidth / 10, screenHeight / 4, 75, Color.DEFAULT);
                if (!gameState.offline) {
                  titleFont.drawText(canvas, (catalog.getWeapon(detailIndex).price > 0 ? "Price "
                              + catalog.getWeapon(detailIndex).price : "")
                              + "\n Available: " + catalog.getWeapon(detailIndex).total,
                      screenWidth / 10, screenHeight - screenHeight / 5, 100,
                      Color.DEFAULT);
                }
                buyButton.setVisible(catalog.getWeapon(detailIndex).total < 6);
                moreCreditButton.setVisible(true);
                for (int i = 0; i < resources.getStringArray(R.array.comp_gun_data).length; i++) {
                  if (detailIndex >= 0) {
                    // DRAW TEXT STRING
                    smallFont.drawText(canvas, resources.getStringArray(R.array.comp_gun_data)[i],
                        screenWidth * i / 10 + screenWidth
                            / 10, (int) (screenHeight - screenHeight / 3.5),
                        100, Color.DEFAULT);
                  }
                  if (detailIndex >= 0) {
                    // STAT BAR SPRITES
                    canvas.drawTexture(textureManager.getTexture(Integer.toString(
                            catalog.getWeapon(detailIndex).slotCounts[i]) + "point"),
                        screenWidth * i / 10 + screenWidth / 10,
                        screenHeight - screenHeight / 3, 256, 64,
                        screenWidth / 17, screenWidth / 60, 255, false);
                  }
                }
                if (!gameState.offline) {
                  buyButton.drawAnimated((gameState.profile.getCredits() >= catalog.getWeapon(detailIndex).price) ? 100
                      : 33, blueShades[5]);
                  moreCreditButton.drawAnimated(100, blueShades[5]);
                }
              }
              break;

            case 1:
              if (detailIndex >= 0) {
                // MISSILE DETAIL VIEW
                canvas.drawTexture(textureManager.getTexture("gun" + (detailIndex + 6)),
                    screenWidth / 15, screenHeight / 13, 64, 64, screenHeight
                        / 10, screenHeight / 10, 100, false);
                titleFont.drawText(canvas, resources.getStringArray(R.array.comp_missile)[detailIndex],
                    screenWidth / 7, screenHeight / 9, 100, Color.DEFAULT);
                bodyFont.drawText(canvas, resources.getStringArray(R.array.comp_missile_desc)[detailIndex],
                    screenWidth / 10, screenHeight / 4, 75, Color.DEFAULT);
                if (!gameState.offline) {
                  titleFont.drawText(canvas, (catalog.getWeapon(detailIndex + 5).price > 0 ? "Price "
                              + catalog.getWeapon(detailIndex + 5).price : "")
                              + "\n Available: "
                              + catalog.getWeapon(detailIndex + 5).total,
                      screenWidth / 10, screenHeight - screenHeight / 5, 100,
                      Color.DEFAULT);
                }
                buyButton.setVisible(catalog.getWeapon(detailIndex + 5).total < 6);
                moreCreditButton.setVisible(true);
                for (int i = 0; i < resources.getStringArray(R.array.comp_missile_data).length; i++) {
                  smallFont.drawText(canvas, resources.getStringArray(R.array.comp_missile_data)[i], screenWidth
                          * i / 10 + screenWidth / 10,
                    (int) (screenHeight - screenHeight / 3.5), 100, Color.DEFAULT);
                  // Missiles show gauges for the first two stats only; from the third column on
                  // the ammo count is written as a number.
                  if (i < 2) {
                    // STAT BAR SPRITES
                    canvas.drawTexture(textureManager.getTexture(Integer.toString(
                            catalog.getWeapon(detailIndex + 5).slotCounts[i]) + "point"),
                        screenWidth * i / 10 + screenWidth / 10,
                        screenHeight - screenHeight / 3, 256, 64,
                        screenWidth / 17, screenWidth / 60, 255, false);
                  } else {
                    titleFont.drawText(canvas, Integer.toString(Catalog
                            .getInstance().getWeapon(detailIndex + 5).ammo),
                        screenWidth * i / 10 + screenWidth / 10 + screenWidth
                            / 40,
                        screenHeight - screenHeight / 3 + screenHeight / 40,
                        255, Color.DEFAULT);
                  }
                }
                if (!gameState.offline) {
                  buyButton.drawAnimated((gameState.profile.getCredits() >= catalog.getWeapon(detailIndex + 5).price) ? 100
                      : 33, blueShades[5]);
                  moreCreditButton.drawAnimated(100, blueShades[5]);
                }
              }
              break;

            case 2:
              if (detailIndex >= 0) {
                // SHIELD DETAIL VIEW
                canvas.drawTexture(textureManager.getTexture("shield" + (detailIndex + 1)),
                    screenWidth / 15, screenHeight / 13, 64, 64, screenHeight
                        / 10, screenHeight / 10, 100, false);
                titleFont.drawText(canvas, resources.getStringArray(R.array.comp_shield)[detailIndex],
                    screenWidth / 7, screenHeight / 9, 100, Color.DEFAULT);
                bodyFont.drawText(canvas, resources.getStringArray(R.array.comp_shield_desc)[detailIndex],
                    screenWidth / 10, screenHeight / 4, 75, Color.DEFAULT);
                if (!gameState.offline) {
                  titleFont.drawText(canvas, (catalog.getShield(detailIndex).price > 0 ? "Price "
                              + catalog.getShield(detailIndex).price : "")
                              + "\n Available: "
                              + catalog.getShield(detailIndex).total,
                      screenWidth / 10, screenHeight - screenHeight / 5, 100,
                      Color.DEFAULT);
                }
                buyButton.setVisible(catalog.getShield(detailIndex).total <= 0);
                moreCreditButton.setVisible(true);
                for (int i = 0; i < resources.getStringArray(R.array.comp_shield_data).length; i++) {
                  // DRAW TEXT STRING
                  smallFont.drawText(canvas, resources.getStringArray(R.array.comp_shield_data)[i], screenWidth
                          * i / 10 + screenWidth / 10,
                    (int) (screenHeight - screenHeight / 3.5), 100, Color.DEFAULT);
                  // STAT BAR SPRITES
                  canvas.drawTexture(textureManager.getTexture((Integer.toString(
                          catalog.getShield(detailIndex).slotCounts[i])) + "point"),
                      screenWidth * i / 10 + screenWidth / 10, screenHeight
                          - screenHeight / 3, 256, 64, screenWidth / 17,
                      screenWidth / 60, 255, false);
                }
                if (!gameState.offline) {
                  buyButton.drawAnimated((gameState.profile.getCredits() >= catalog.getShield(detailIndex).price) ? 100
                      : 33, blueShades[5]);
                  moreCreditButton.drawAnimated(100, blueShades[5]);
                }
              }
              break;

            case 3:
              if (detailIndex >= 0) {
                // BOOSTER DETAIL VIEW
                canvas.drawTexture(textureManager.getTexture("boost" + (detailIndex + 1)),
                    screenWidth / 15, screenHeight / 13, 64, 64, screenHeight
                        / 10, screenHeight / 10, 100, false);
                titleFont.drawText(canvas, resources.getStringArray(R.array.comp_booster)[detailIndex],
                    screenWidth / 7, screenHeight / 9, 100, Color.DEFAULT);
                bodyFont.drawText(canvas, resources.getStringArray(R.array.comp_booster_desc)[detailIndex],
                    screenWidth / 10, screenHeight / 4, 75, Color.DEFAULT);
                if (!gameState.offline) {
                  titleFont.drawText(canvas, (catalog.getBooster(detailIndex).price > 0 ? "Price "
                              + catalog.getBooster(detailIndex).price
                              : "")
                              + "\n Available: "
                              + catalog.getBooster(detailIndex).total,
                      screenWidth / 10, screenHeight - screenHeight / 5, 100,
                      Color.DEFAULT);
                }
                buyButton.setVisible(catalog.getBooster(detailIndex).total <= 0);
                moreCreditButton.setVisible(true);
                for (int i = 0; i < resources.getStringArray(R.array.comp_booster_data).length; i++) {
                  // DRAW TEXT STRING
                  smallFont.drawText(canvas, resources.getStringArray(R.array.comp_booster_data)[i], screenWidth
                          * i / 10 + screenWidth / 10,
                    (int) (screenHeight - screenHeight / 3.5), 100, Color.DEFAULT);
                  // STAT BAR SPRITES
                  canvas.drawTexture(textureManager.getTexture((Integer.toString(
                          catalog.getBooster(detailIndex).slotCounts[i])) + "point"),
                      screenWidth * i / 10 + screenWidth / 10, screenHeight
                          - screenHeight / 3, 256, 64, screenWidth / 17,
                      screenWidth / 60, 255, false);
                }
                if (!gameState.offline) {
                  buyButton.drawAnimated((gameState.profile.getCredits() >= catalog.getBooster(detailIndex).price) ? 100
                      : 33, blueShades[5]);
                  moreCreditButton.drawAnimated(100, blueShades[5]);
                }
              }
              break;

            case 4:
              if (detailIndex >= 0) {
                // MODULE DETAIL VIEW
                canvas.drawTexture(textureManager.getTexture("module" + (detailIndex + 1)),
                    screenWidth / 15, screenHeight / 13, 64, 64, screenHeight
                        / 10, screenHeight / 10, 100, false);
                titleFont.drawText(canvas, resources.getStringArray(R.array.comp_mod)[detailIndex],
                    screenWidth / 7, screenHeight / 9, 100, Color.DEFAULT);
                bodyFont.drawText(canvas, resources.getStringArray(R.array.comp_mod_desc)[detailIndex],
                    screenWidth / 10, screenHeight / 4, 75, Color.DEFAULT);
                if (!gameState.offline) {
                  titleFont.drawText(canvas, (catalog.getModule(detailIndex).price > 0 ? "Price "
                              + catalog.getModule(detailIndex).price : "")
                              + "\n Available: "
                              + catalog.getModule(detailIndex).total,
                      screenWidth / 10, screenHeight - screenHeight / 5, 100,
                      Color.DEFAULT);
                }
                buyButton.setVisible(catalog.getModule(detailIndex).total <= 0);
                moreCreditButton.setVisible(true);
                // Modules show no stat rows, only their description, price and stock.
                if (!gameState.offline) {
                  buyButton.drawAnimated((gameState.profile.getCredits() >= catalog.getModule(detailIndex).price) ? 100
                      : 33, blueShades[5]);
                  moreCreditButton.drawAnimated(100, blueShades[5]);
                }
              }
              break;

            default:
              break;
          }
        }
      }

      // The warning appears only when no item detail is open. For spec types below 2 it sits near the
      // bottom of the screen (77% and 79% of the height); for other types it sits near the top
      // (11% and 13%).
      if (detailIndex == -1 && !gameState.offline && !gameState.canFly()) {
        bodyFont.drawText(canvas, "This ship configuration can only be used in",
            screenWidth * 3 / 100, gameState.getActiveShip()
                    .getSpec().index < 2 ? screenHeight * 77 / 100
                : screenHeight * 11 / 100, 100, redShades[1]);
        bodyFont.drawText(canvas, "simulator mode unless you acquire all items",
            screenWidth * 3 / 100, gameState.getActiveShip()
                    .getSpec().index < 2 ? screenHeight * 79 / 100
                : screenHeight * 13 / 100, 100, redShades[1]);
      }

    } catch (java.lang.NullPointerException e) {
      // An exception in the hangar drawing ends this frame's hangar drawing after printing; the
      // next frame tries again.
      e.printStackTrace();
    } catch (java.lang.ArrayIndexOutOfBoundsException e) {
      e.printStackTrace();
    }
  }

	private void drawStatsScreen() {
		// Only a close button shows; it is set every frame, so the layout cannot be changed while
		// this screen is up.
		setButtonLabels(3);

		darkPanel.draw(canvas, 0, 0, screenWidth, screenHeight * 9 / 10, 25);
		drawButtonBar();
		canvas.drawTexture(
				textureManager.getTexture("coin"),
				screenWidth / 32,
				screenHeight / 60,
				64,
				64,
				screenWidth / 30,
				screenWidth / 30, 100, false);

		titleFont.drawText(canvas, String.valueOf(gameState.profile.getCredits()), screenWidth / 12, screenHeight / 20,
				100, Color.DEFAULT);

		canvas.drawTexture(textureManager.getTexture("wrench"), 0, 0, screenWidth * 18 / 100, screenHeight / 60, 64, 64,
				screenWidth / 30, screenWidth / 30, 100, false, yellowShades[2]);

		titleFont.drawText(canvas, gameState.profile.getRepairs() > 1000 ? "unlim."
				: String.valueOf(gameState.profile.getRepairs()), screenWidth * 22 / 100, screenHeight / 20, 100,
				Color.DEFAULT);

		boxPanel.draw(canvas, screenWidth / 4, screenHeight / 11, screenWidth / 2, screenHeight / 14, 50,
				greenShades[0]);

		// Rank label and name
		titleFont
				.measure(resources.getStringArray(R.array.ranks_short)[gameState.profile.getRank()]
						+ " ", textMetrics);
		int rankWidth = textMetrics.width;
		labelFont
				.measure(gameState.profile.callsign == null ? "Pilot"
						: gameState.profile.callsign, textMetrics);
		int nameWidth = textMetrics.width;

		// Rank and callsign are centred as one line: the pair starts at half the width minus half
		// their combined width.
		titleFont.drawText(canvas,
				resources.getStringArray(R.array.ranks_short)[gameState.profile.getRank()]
						+ " ", screenWidth / 2 - (nameWidth + rankWidth) / 2, screenHeight * 14 / 100,
				100, Color.DEFAULT);

		labelFont.drawText(canvas, gameState.profile.callsign == null ? "Pilot"
				: gameState.profile.callsign, screenWidth / 2 - (nameWidth + rankWidth) / 2 + rankWidth,
				screenHeight * 14 / 100, 100, Color.DEFAULT);

		// Rename is fixed at the right of the name strip; onTouchUp opens the name dialog for a
		// tap on it.
		renameButton.setCenter(screenWidth - screenWidth / 5, screenHeight / 8);
		renameButton.setVisible(true);
		renameButton.draw();

		boxPanel.draw(
				canvas,
				screenWidth / 20,
				screenHeight / 5,
				(int) (screenWidth / 2.3),
				screenHeight / 3,
				50,
				redShades[0]);

		titleFont.measure("Missions", textMetrics);

		titleFont.drawText(canvas, "Missions",
				(int) (screenWidth / 20 + screenWidth / 2.5 / 2 - textMetrics.width
						/ 2), (int) (screenHeight / 3.75), 100, redShades[2]);

		titleFont.drawText(canvas, gameState.profile.leaderMissions + " as Wing Leader with", screenWidth / 15,
				screenHeight * 28 / 100 + screenHeight / 20, 100, Color.DEFAULT);

		// Success rate uses integer division and shows 0 with no missions as leader, for example 3
		// of 4 gives 75.
		titleFont.drawText(canvas, (gameState.profile.leaderMissions == 0 ? 0
				: gameState.profile.leaderSuccesses * 100 / gameState.profile.leaderMissions)
						+ "% success rate", screenWidth / 15, screenHeight * 28 / 100 + 2
				* screenHeight / 20, 100, Color.DEFAULT);

		titleFont.drawText(canvas, gameState.profile.wingmanMissions + " as Wingman", screenWidth / 15,
				screenHeight * 28 / 100 + 3 * screenHeight / 20, 100, Color.DEFAULT);

		titleFont.drawText(canvas,
				"Balance: " + (gameState.profile.balance > 0 ? "+" : "") + gameState.profile.balance,
				screenWidth / 15, screenHeight * 28 / 100 + 4 * screenHeight / 20, 100, Color.DEFAULT);

		// Kills box
		boxPanel.draw(
				canvas,
				(int) (screenWidth / 1.9),
				screenHeight / 5,
				(int) (screenWidth / 2.3),
				screenHeight / 3,
				50,
				redShades[0]);

		titleFont.measure("Kills", textMetrics);

		titleFont.drawText(canvas, "Kills",
				(int) (screenWidth / 1.75 + screenWidth / 2.5 / 2 - textMetrics.width
						/ 2), (int) (screenHeight / 3.75), 100, redShades[2]);

		titleFont.drawText(canvas, gameState.profile.mothershipKills + " Motherships", (int) (screenWidth / 1.75)
				+ screenWidth / 40, screenHeight * 28 / 100 + screenHeight / 20, 100, Color.DEFAULT);

		titleFont.drawText(canvas, gameState.profile.otherKills + " others", (int) (screenWidth / 1.75)
				+ screenWidth / 40, screenHeight * 28 / 100 + screenHeight * 2 / 20, 100, Color.DEFAULT);

		titleFont.drawText(canvas,
				"Hitrate: "
						+ (gameState.profile.shotsFired == 0 ? 0 : gameState.profile.shotsHit * 100
								/ gameState.profile.shotsFired) + "%", (int) (screenWidth / 1.75)
						+ screenWidth / 40, screenHeight * 28 / 100 + screenHeight * 3 / 20, 100,
				Color.DEFAULT);

		// Bottom box
		boxPanel.draw(
				canvas,
				screenWidth / 20,
				screenHeight * 65 / 100 - screenHeight / 12,
				screenWidth * 91 / 100,
				(int) (screenHeight / 4.5),
				50,
				blueShades[0]);

		titleFont.measure("Experience", textMetrics);

		titleFont.drawText(canvas, "Experience", screenWidth / 2 - textMetrics.width / 2,
				(int) (screenHeight / 1.4) - screenHeight / 12, 100, blueShades[0]);

		int experienceBarHeight = screenHeight / 30;
		canvas.drawTexture(
				textureManager.getTexture("energyold"),
				screenWidth / 2 - screenWidth / 4,
				(int) (screenHeight / 1.35) - screenHeight / 12,
				128,
				32,
				screenWidth / 2,
				experienceBarHeight, 100, false);

		// Draw current experience
		canvas.drawTexture(
				textureManager.getTexture("energy"),
				screenWidth / 2 - screenWidth / 4,
				(int) (screenHeight / 1.35) - screenHeight / 12,
				128,
				32,
				(int) ((double) (gameState.profile.getExperience() - gameState.profile.getLevelThreshold())
						/ (gameState.profile.getNextLevelThreshold() - gameState.profile.getLevelThreshold()) * (screenWidth /2)),
				experienceBarHeight, 100, false);

		titleFont.measure(
				gameState.profile.getExperience() + "/" + gameState.profile.getNextLevelThreshold(),
				textMetrics);

		titleFont.drawText(canvas, gameState.profile.getExperience() + "/" + gameState.profile.getNextLevelThreshold(),
				screenWidth / 2 - textMetrics.width / 2, screenHeight * 83 / 100 - screenHeight / 12, 100,
				blueShades[0]);

		bodyFont.drawText(canvas, "Your rank", screenWidth / 12, (int) (screenHeight / 1.42)
				- screenHeight / 12, 100, Color.DEFAULT);

		// Two rows of five stars
		int x = 0;

		for (int i = 0; i < 10; i++) {
			canvas.drawTexture(
					textureManager.getTexture(i < gameState.profile.getRank() ? "star" : "nostar"),
					screenWidth / 15 + x * screenWidth / 32,
					(int) (screenHeight / 1.4) + (i < 5 ? 0 : screenHeight / 24)
							- screenHeight / 12,
					32,
					32,
					screenWidth / 32,
					screenWidth / 32,
					100,
					false);

			// x cycles 0..4 to give the column, while i from 5 on moves to the second row.
			x = (x + 1) % 5;
		}

		bodyFont.drawText(canvas, "Next rank", screenWidth * 79 / 100, (int) (screenHeight / 1.42)
				- screenHeight / 12, 100, Color.DEFAULT);

		x = 0;

		for (int i = 0; i < 10; i++) {
			canvas.drawTexture(
					textureManager.getTexture(i < gameState.profile.getRank() + 1 ? "star" : "nostar"),
					screenWidth * 78 / 100 + x * screenWidth / 32,
					(int) (screenHeight / 1.4) + (i < 5 ? 0 : screenHeight / 24)
							- screenHeight / 12,
					32,
					32,
					screenWidth / 32,
					screenWidth / 32,
					100,
					false);

			x = (x + 1) % 5;
		}

		bodyFont.drawText(canvas, "UserID: " + gameState.hud.getUserId(), screenWidth / 5,
				screenHeight * 85 / 100, 80, Color.DEFAULT);
	}

    /**
     * Draws the top pilots screen: the ten best pilots by experience and, beside them, the pilot
     * of the day. Close returns to the sector map.
     */
    private void drawLeaderboard() {
        // The close button returns to the map through onTouchUp.
        setButtonLabels(3);
        darkPanel.draw(canvas, 0, 0, screenWidth, screenHeight * 9 / 10, 25);
        drawButtonBar();

        labelFont.measure("Top Pilots", textMetrics);
        labelFont.drawText(canvas, "Top Pilots", screenWidth / 2 - textMetrics.width / 2, screenHeight / 8, 100, Color.DEFAULT);

        for (int i = 0; i < gameState.topPilots.length; i++) {
            if (gameState.topPilots[i] == null) {
                continue;
            }
            // Rows keep their list index, so a null entry leaves an empty line. The first pilot is
            // drawn in yellow.
            bodyFont.drawText(canvas, (i + 1) + ". " + gameState.topPilots[i], screenWidth / 12,
                    screenHeight / 5 + i * screenHeight / 15, 100, i == 0 ? yellowShades[0] : Color.DEFAULT);
            bodyFont.drawText(canvas, String.valueOf(gameState.topScores[i]), screenWidth * 4 / 10,
                    screenHeight / 5 + i * screenHeight / 15, 100, blueShades[5]);
        }

        // The pilot of the day box shows only when the game has one.
        if (gameState.pilotOfDay != null) {
            boxPanel.draw(canvas, screenWidth * 55 / 100, screenHeight / 5, screenWidth * 40 / 100, screenHeight / 4, 50,
                    greenShades[0]);
            titleFont.drawText(canvas, "Pilot of the day", screenWidth * 58 / 100, screenHeight * 27 / 100, 100, greenShades[5]);
            labelFont.drawText(canvas, gameState.pilotOfDay, screenWidth * 58 / 100, screenHeight * 35 / 100, 100, Color.DEFAULT);
            bodyFont.drawText(canvas, "+" + gameState.pilotOfDayScore + " experience today", screenWidth * 58 / 100,
                    screenHeight * 41 / 100, 100, Color.DEFAULT);
        }
    }

    // Draws the in-flight HUD: markers, joystick, ability buttons, energy, shield/armor and mission text.
    private void drawFlightHud() {
        // Everything except the pause button needs the player ship active.
        if (this.playerShip.isActive()) {
            // At jamLevel 0 the radar is always drawn. At jamLevel 1 it appears only at
            // random, with odds proportional to frame time: about 0.75 per second, so at deltaTime
            // 16 ms the chance is 0.012 per frame. At any other jamLevel it is not drawn.
            if (jamLevel == 0 || jamLevel == 1 && Math.random() < 0.75 * deltaTime / 1000.0) {
                drawRadar();
            }
            // The nav marker is drawn only while navTarget is in play.
            if (gameState.navTarget != null && gameState.navTarget.isInPlay()) {
                // The nav marker is red while enemies are near, and the distance label divides
                // world distance by 5.
                projectToScreen(gameState.navTarget.location, screenPoint);
                // projectToScreen projects a world position into screenPoint. Drawing happens only when the
                // projected point lies strictly inside the screen, which keeps off-screen and
                // behind-camera markers from being drawn.
                if (screenPoint != null && screenPoint.x > 0.0f && screenPoint.x < screenWidth &&
                        screenPoint.y > 0.0f && screenPoint.y < screenHeight) {
                    canvas.drawTexture(textureManager.getTexture("nav"), 0, 0,
                            (int) (screenPoint.x - screenWidth / 40),
                            (int) (screenPoint.y - screenWidth / 40),
                            64, 64, screenWidth / 20, screenWidth / 20, 50, false,
                            gameState.countNearbyEnemies(-1) > 0 ? redShades[1] : Color.DEFAULT);
                    smallFont.drawText(canvas,
                            "Distance: " + (int) (this.playerShip.location.distance(gameState.navTarget.location) / 5.0F),
                            (int) (screenPoint.x - screenWidth / 15),
                            (int) (screenPoint.y - screenWidth / 40), 50, Color.DEFAULT);
                    if (gameState.countNearbyEnemies(-1) > 0) {
                        smallFont.drawText(canvas, "Enemies near",
                                (int) (screenPoint.x - screenWidth / 15),
                                (int) (screenPoint.y + screenWidth / 30), 50, Color.DEFAULT);
                    }
                }
            }
            // Target brackets are four white bars around an active ship or type-2 entity within
            // 4000 units that projects on screen; both types are cast to CombatShip.
            if (this.playerShip.target != null && this.playerShip.target.isActive()) {
                Entity targetEntity = this.playerShip.target;
                projectToScreen(targetEntity.location, screenPoint);
                float dist = this.playerShip.location.distance(targetEntity.location);
                if (dist < 4000.0f && (targetEntity.type == 1 || targetEntity.type == 2) &&
                        screenPoint != null && screenPoint.x > 0.0f && screenPoint.y > 0.0f &&
                        screenPoint.x < screenWidth && screenPoint.y < screenHeight) {
                    // Bracket half size is 100000 * radius / 175 / distance * width / 1280: radius
                    // 35 at distance 1000 and width 1280 gives 20 pixels. A locked target
                    // (lockTimer 1) gets full sides; otherwise shorter corner bars are drawn.
                    CombatShip targetShip = (CombatShip) targetEntity;
                    if (this.playerShip.lockTimer == 1) {
                        // Alpha is 40 for group-1 ships beyond 2450 units and 90 otherwise. The
                        // bars use the default colour while the ship is evading or temp-targeting
                        // the player, else blue for group 0 and red for other groups.
                        canvas.drawTexture(whiteTexture, 0, 0,
                                (int) (screenPoint.x - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0) + screenWidth / 300,
                                (int) (screenPoint.y - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                8, 8,
                                (int) (200000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0) - screenWidth / 300 + 1,
                                screenWidth / 300,
                                dist > 2450.0f && targetShip.group == 1 ? 40 : 90, false,
                                targetShip.evadeTarget != gameState.player && targetShip.tempTarget != gameState.player
                                        ? (targetShip.group == 0 ? blueShades[1] : redShades[1]) : Color.DEFAULT);
                        canvas.drawTexture(whiteTexture, 0, 0,
                                (int) (screenPoint.x - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                (int) (screenPoint.y + 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                8, 8,
                                (int) (200000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0) + 1,
                                screenWidth / 300,
                                dist > 2450.0f && targetShip.group == 1 ? 40 : 90, false,
                                targetShip.evadeTarget != gameState.player && targetShip.tempTarget != gameState.player
                                        ? (targetShip.group == 0 ? blueShades[1] : redShades[1]) : Color.DEFAULT);
                        canvas.drawTexture(whiteTexture, 0, 0,
                                (int) (screenPoint.x - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                (int) (screenPoint.y - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                8, 8, screenWidth / 300,
                                (int) (200000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0) + 1,
                                dist > 2450.0f && targetShip.group == 1 ? 40 : 90, false,
                                targetShip.evadeTarget != gameState.player && targetShip.tempTarget != gameState.player
                                        ? (targetShip.group == 0 ? blueShades[1] : redShades[1]) : Color.DEFAULT);
                        canvas.drawTexture(whiteTexture, 0, 0,
                                (int) (screenPoint.x + 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                (int) (screenPoint.y - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                8, 8, screenWidth / 300,
                                (int) (200000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0) + screenWidth / 300,
                                dist > 2450.0f && targetShip.group == 1 ? 40 : 90, false,
                                targetShip.evadeTarget != gameState.player && targetShip.tempTarget != gameState.player
                                        ? (targetShip.group == 0 ? blueShades[1] : redShades[1]) : Color.DEFAULT);
                    } else {
                        canvas.drawTexture(whiteTexture, 0, 0,
                                (int) (screenPoint.x - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0) + screenWidth / 300,
                                (int) (screenPoint.y - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                8, 8,
                                (int) (100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                screenWidth / 300,
                                dist > 2450.0f && targetShip.group == 1 ? 40 : 90, false,
                                targetShip.evadeTarget != gameState.player && targetShip.tempTarget != gameState.player
                                        ? (targetShip.group == 0 ? blueShades[1] : redShades[1]) : Color.DEFAULT);
                        canvas.drawTexture(whiteTexture, 0, 0,
                                (int) (screenPoint.x + targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                (int) (screenPoint.y + 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                8, 8,
                                (int) (100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0) + 1,
                                screenWidth / 300,
                                dist > 2450.0f && targetShip.group == 1 ? 40 : 90, false,
                                targetShip.evadeTarget != gameState.player && targetShip.tempTarget != gameState.player
                                        ? (targetShip.group == 0 ? blueShades[1] : redShades[1]) : Color.DEFAULT);
                        canvas.drawTexture(whiteTexture, 0, 0,
                                (int) (screenPoint.x - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                (int) (screenPoint.y - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                8, 8, screenWidth / 300,
                                (int) (100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                dist > 2450.0f && targetShip.group == 1 ? 40 : 90, false,
                                targetShip.evadeTarget != gameState.player && targetShip.tempTarget != gameState.player
                                        ? (targetShip.group == 0 ? blueShades[1] : redShades[1]) : Color.DEFAULT);
                        canvas.drawTexture(whiteTexture, 0, 0,
                                (int) (screenPoint.x + 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                (int) (screenPoint.y + targetShip.radius / 175.0 / dist * screenWidth / 1280.0),
                                8, 8, screenWidth / 300,
                                (int) (100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0) + screenWidth / 300 + 1,
                                dist > 2450.0f && targetShip.group == 1 ? 40 : 90, false,
                                targetShip.evadeTarget != gameState.player && targetShip.tempTarget != gameState.player
                                        ? (targetShip.group == 0 ? blueShades[1] : redShades[1]) : Color.DEFAULT);
                    }
                    // In mission type 5, subtype 18 ships are labelled "Destroy" with a dock time;
                    // subtype 6 ships are labelled "Protect".
                    if (gameState.currentMissionType == 5 && targetShip.subtype == 18) {
                        smallFont.drawText(canvas, "Destroy",
                                (int) (screenPoint.x - 100000.0f * targetShip.radius / 200.0 / dist * screenWidth / 1280.0),
                                (int) (screenPoint.y - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0 - screenWidth / 200),
                                100, Color.DEFAULT);
                        float dockDistance;
                        // The sign of heading.y decides whether the distance is measured to the
                        // capital ship or to the mothership. The gap is then divided by the ship's
                        // speed to give the shown time.
                        if (targetShip.heading.y < 0.0f) {
                            dockDistance = -(gameState.capitalShip.location.y - targetShip.location.y);
                        } else {
                            dockDistance = gameState.mothership.location.y - targetShip.location.y;
                        }
                        smallFont.drawText(canvas,
                                "Dock time: " + (int) (dockDistance / targetShip.speed),
                                (int) (screenPoint.x - 500.0f * targetShip.radius / dist),
                                (int) (screenPoint.y + 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0 + screenWidth / 100),
                                100, Color.DEFAULT);
                    } else if (targetShip.subtype == 6) {
                        smallFont.drawText(canvas, "Protect",
                                (int) (screenPoint.x - 500.0f * targetShip.radius / dist * screenWidth / 1280.0),
                                (int) (screenPoint.y - 100000.0f * targetShip.radius / 175.0 / dist * screenWidth / 1280.0 - screenWidth / 200),
                                100, Color.DEFAULT);
                    }
                    // The lead-target reticle appears only for group 1 ships with speed over 100
                    // inside 2450. The target position is pushed ahead along its heading,
                    // scaled by speed*distance/2000. For speed 200 and distance 1000 the factor is
                    // 100.
                    if (targetShip.group == 1 && targetShip.speed > 100.0 && dist < 2450.0f) {
                        // The lead point is computed in the scratch vectors: the target location
                        // plus its heading times speed * distance / 2000.
                        projectedPos.set(targetShip.location);
                        worldPoint.set(targetShip.heading);
                        worldPoint.scale((float) (targetShip.speed * targetShip.location.distance(this.playerShip.location) / 2000.0));
                        projectedPos.add(worldPoint);
                        projectToScreen(projectedPos, screenPoint);
                        canvas.drawTexture(textureManager.getTexture("target"),
                                (int) (screenPoint.x - screenWidth / 80),
                                (int) (screenPoint.y - screenWidth / 80),
                                32, 32,
                                screenWidth / 40, screenWidth / 40, 60, false);
                    }
                }
            }
            // The off-screen arrow is hidden by default each frame and shown again only when
            // arrowTarget projects outside the screen.
            arrowSprite.setVisible(false);
            if (!gameState.useAltAim && arrowTarget != null && arrowTarget.isInPlay()) {
                projectToScreen(arrowTarget.location, screenPoint);
                if (screenPoint == null || screenPoint.x <= 0.0f || screenPoint.y <= 0.0f ||
                        screenPoint.x >= screenWidth || screenPoint.y >= screenHeight) {
                    // The arrow angle comes from the radar offsets; x is mirrored when y is
                    // negative and a negative angle is moved to PI - angle. The arrow sits
                    // screenHeight / 16 from the screen centre along that angle.
                    double atan2 = Math.atan2(aimY, aimY < 0.0 ? -aimX : aimX);
                    if (atan2 < 0.0) {
                        atan2 = Math.PI - atan2;
                    }
                    arrowSprite.setVisible(true);
                    arrowSprite.setBounds(
                            (int) (screenWidth / 2 + Math.cos(atan2) * screenHeight / 16.0 - screenWidth / 80),
                            (int) (screenHeight / 2 + Math.sin(atan2) * screenHeight / 16.0 - screenWidth / 80),
                            (int) (screenWidth / 2 + Math.cos(atan2) * screenHeight / 16.0 - screenWidth / 80) + screenWidth / 40,
                            (int) (screenHeight / 2 + Math.sin(atan2) * screenHeight / 16.0 - screenWidth / 80) + screenWidth / 40);
                    arrowSprite.setAngle(-(float) atan2);
                    // Arrow alpha is 85, reduced by half the absolute cloakLevel when arrowTarget is
                    // a type-1 ship. A cloakLevel of 40 gives 65.
                    arrowSprite.setTransparency((int) (arrowTarget.type == 1
                            ? 85.0 - Math.abs(((CombatShip) arrowTarget).cloakLevel / 2.0)
                            : 85.0));
                    // Type 8 arrows use the default colour; others are red for group 1 and blue
                    // otherwise.
                    arrowSprite.setColor(arrowTarget.type == 8 ? Color.DEFAULT
                            : (arrowTarget.group == 1 ? redShades[2] : blueShades[2]));
                }
            }
            // Free missiles (type 6, subtype 4, no parent model) get double-size yellow brackets;
            // these entities are cast to Missile.
            Entity[] entities = gameState.getEntities();
            for (Entity entity : entities) {
                if (entity != null && entity.isActive() && entity.type == 6 && entity.subtype == 4) {
                    if (entity.model.getParents() == null || entity.model.getParents().length == 0) {
                        projectToScreen(entity.location, screenPoint);
                        if (screenPoint != null && screenPoint.x > 0.0f && screenPoint.y > 0.0f &&
                                screenPoint.x < screenWidth && screenPoint.y < screenHeight) {
                            float dist = this.playerShip.location.distance(entity.location);
                            canvas.drawTexture(whiteTexture, 0, 0,
                                    (int) (screenPoint.x - 200000.0f * entity.radius / 175.0 / dist * screenWidth / 1280.0) + screenWidth / 300,
                                    (int) (screenPoint.y - 200000.0f * entity.radius / 175.0 / dist * screenWidth / 1280.0),
                                    8, 8,
                                    (int) (400000.0f * entity.radius / 175.0 / dist * screenWidth / 1280.0) - screenWidth / 300 + 1,
                                    screenWidth / 300,
                                    dist > 2450.0f ? 40 : 90, false, yellowShades[1]);
                            canvas.drawTexture(whiteTexture, 0, 0,
                                    (int) (screenPoint.x - 200000.0f * entity.radius / 175.0 / dist * screenWidth / 1280.0),
                                    (int) (screenPoint.y + 200000.0f * entity.radius / 175.0 / dist * screenWidth / 1280.0),
                                    8, 8,
                                    (int) (400000.0f * entity.radius / 175.0 / dist * screenWidth / 1280.0) + 1,
                                    screenWidth / 300,
                                    dist > 2450.0f ? 40 : 90, false, yellowShades[1]);
                            canvas.drawTexture(whiteTexture, 0, 0,
                                    (int) (screenPoint.x - 200000.0f * entity.radius / 175.0 / dist * screenWidth / 1280.0),
                                    (int) (screenPoint.y - 200000.0f * entity.radius / 175.0 / dist * screenWidth / 1280.0),
                                    8, 8, screenWidth / 300,
                                    (int) (400000.0f * entity.radius / 175.0 / dist * screenWidth / 1280.0) + 1,
                                    dist > 2450.0f ? 40 : 90, false, yellowShades[1]);
                            canvas.drawTexture(whiteTexture, 0, 0,
                                    (int) (screenPoint.x + 200000.0f * entity.radius / 175.0 / dist * screenWidth / 1280.0),
                                    (int) (screenPoint.y - 200000.0f * entity.radius / 175.0 / dist * screenWidth / 1280.0),
                                    8, 8, screenWidth / 300,
                                    (int) (400000.0f * entity.radius / 175.0 / dist * screenWidth / 1280.0) + screenWidth / 300 + 1,
                                    dist > 2450.0f ? 40 : 90, false, yellowShades[1]);
                            // Missiles aimed at a target larger than 100 also show the time to
                            // impact: distance to the target divided by speed, plus 1, truncated.
                            if (((Missile) entity).target != null && ((Missile) entity).target.radius > 100.0f) {
                                smallFont.drawText(canvas,
                                        "Time to impact: " + (int) (entity.location.distance(((Missile) entity).target.location) / ((Missile) entity).speed + 1.0),
                                        (int) (screenPoint.x - 100000.0f * entity.radius / 100.0 / dist),
                                        (int) (screenPoint.y - 200000.0f * entity.radius / 175.0 / dist * screenWidth / 1280.0 - screenWidth / 200),
                                        100, Color.DEFAULT);
                            }
                        }
                    }
                }
            }
            if (!gameState.useAltAim) {
                canvas.drawTexture(textureManager.getTexture("crosshair"),
                        screenWidth / 2 - screenWidth / 70,
                        screenHeight / 2 - screenWidth / 70,
                        64, 64, screenWidth / 35, screenWidth / 35, 50, false);
            }
            // The joystick is drawn only while joystickX holds a positive anchor x, with joystickY
            // as its y. Its knob is offset by gameState.knobX/knobY.
            if (joystickX > 0 && !frameStepping) {
                int ringSize;
                // Ring radius depends on stickSize and grows with width: 100*(0.6+1280/4000) is
                // 92 px at a width of 1280.
                switch (gameState.stickSize) {
                    case 1:  ringSize = 75;  break;
                    case 2:  ringSize = 125; break;
                    default: ringSize = 100; break;
                }
                // Same radius formula as the steering cap in onDrawFrame, so the ring drawn
                // matches the knob's limit.
                int ringHalf = (int) (ringSize * (0.6 + screenWidth / 4000.0));
                canvas.drawTexture(textureManager.getTexture("joyring"),
                        joystickX - ringHalf - (int) (cellSize / 3.5),
                        joystickY - ringHalf - (int) (cellSize / 3.5),
                        256, 256,
                        ringHalf * 2 + (int) (cellSize / 1.75),
                        ringHalf * 2 + (int) (cellSize / 1.75), 70, false);
                canvas.drawTexture(textureManager.getTexture("joybase"),
                        joystickX - cellSize / 2, joystickY - cellSize / 2,
                        128, 128, cellSize, cellSize, 90, false);
                canvas.drawTexture(textureManager.getTexture("joystick"),
                        joystickX + gameState.knobX - (int) (cellSize / 3.5),
                        joystickY + gameState.knobY - (int) (cellSize / 3.5),
                        64, 64, (int) (cellSize / 1.75), (int) (cellSize / 1.75), 80, false);
            }
            // Module buttons take their look from the module type: 0 turns violet while cached
            // velocity is used, 1 and 3 dim when their timer is negative and show seconds left
            // while it runs, and 2 is always violet.
            if (moduleButtons != null) {
                for (int index = 0; index < moduleButtons.length; index++) {
                    if (moduleButtons[index] != null) {
                        switch (this.playerShip.getSubsystem(index).index) {
                            case 0:
                                moduleButtons[index].drawAnimated(75,
                                        this.playerShip.useCachedVelocity ? violetColor : Color.DEFAULT);
                                break;
                            case 1:
                                moduleButtons[index].drawAnimated(this.playerShip.abilityTimer < 0 ? 25 : 75,
                                        this.playerShip.abilityTimer > 0 ? violetColor : Color.DEFAULT);
                                if (this.playerShip.abilityTimer > 0) {
                                    bodyFont.drawText(canvas,
                                            Integer.toString(this.playerShip.abilityTimer / 1000),
                                            moduleButtons[index].x,
                                            moduleButtons[index].y + moduleButtons[index].height,
                                            255, Color.DEFAULT);
                                }
                                break;
                            case 2:
                                moduleButtons[index].drawAnimated(75, violetColor);
                                break;
                            case 3:
                                moduleButtons[index].drawAnimated(this.playerShip.boostTimer < 0 ? 25 : 75,
                                        this.playerShip.boostTimer > 0 ? violetColor : Color.DEFAULT);
                                if (this.playerShip.boostTimer > 0) {
                                    bodyFont.drawText(canvas,
                                            Integer.toString(this.playerShip.boostTimer / 1000),
                                            moduleButtons[index].x,
                                            moduleButtons[index].y + moduleButtons[index].height,
                                            255, Color.DEFAULT);
                                }
                                break;
                        }
                    }
                }
            }
            // Each jam-sensitive gauge rolls its own chance at level 1, so they can flicker
            // independently.
            if (jamLevel == 0 || jamLevel == 1 && Math.random() < 0.75 * deltaTime / 1000.0) {
                canvas.drawTexture(textureManager.getTexture("energyold"),
                        screenWidth / 3 - screenWidth / 80, screenHeight / 80,
                        128, 32, screenWidth / 7, screenHeight / 30, -1, false);
                // The energy fill width is power / max power of screenWidth / 7. It is yellow
                // during a drain flash, the default colour when full and pale grey otherwise.
                canvas.drawTexture(textureManager.getTexture("energy"), 0, 0,
                        screenWidth / 3 - screenWidth / 80, screenHeight / 80,
                        128, 32,
                        (int) (this.playerShip.power / this.playerShip.getMaxPower() * screenWidth / 7.0),
                        screenHeight / 30, -1, false,
                        this.playerShip.drainFlashTime > 0 ? yellowShades[0]
                                : (this.playerShip.power == this.playerShip.getMaxPower() ? Color.DEFAULT : greyShades[5]));
                smallFont.drawText(canvas, "Energy",
                        screenWidth * 35 / 100, screenHeight / 15, 100, violetColor);
            }
            // A negative round count hides the ammo line.
            if (this.playerShip.gunRounds >= 0) {
                smallFont.drawText(canvas, "Ammo " + this.playerShip.gunRounds,
                        screenWidth / 3, screenHeight / 10, 99, yellowShades[1]);
            }
            // In mission type 16 the gauges follow the base station instead of the player.
            CombatShip focus;
            if (gameState.currentMissionType == 16) {
                focus = gameState.baseStation;
            } else {
                focus = this.playerShip;
            }
            if (jamLevel == 0 || jamLevel == 1 && Math.random() < 0.75 * deltaTime / 1000.0) {
                // The shield icon's alpha is the shield as a percentage of capacity; while
                // tempTarget is set it shows at full alpha in the default colour.
                if (focus.getShield() != null) {
                    if (focus.tempTarget != null) {
                        canvas.drawTexture(textureManager.getTexture("shield"), 0, 0,
                                screenWidth / 2, 0, 64, 64,
                                screenWidth / 14, screenWidth / 14, 100, false, Color.DEFAULT);
                    } else {
                        canvas.drawTexture(textureManager.getTexture("shield"), 0, 0,
                                screenWidth / 2, 0, 64, 64,
                                screenWidth / 14, screenWidth / 14,
                                (int) (100.0 * (focus.shield / focus.getShield().capacity)), false, violetColor);
                    }
                }
                // Ship classes not listed keep whatever texture key shipIcon held from
                // earlier frames.
                if (focus.getSpec().index == 0) {
                    shipIcon = "shipA";
                } else if (focus.getSpec().index == 1) {
                    shipIcon = "shipB";
                } else if (focus.getSpec().index == 2) {
                    shipIcon = "shipC";
                } else if (focus.getSpec().index == 3) {
                    shipIcon = "shipD";
                } else if (focus.getSpec().index == 11) {
                    shipIcon = "shipF";
                } else if (focus.getSpec().index == 25) {
                    shipIcon = "shipA";
                }
                // The hull tint runs from red to green: a ratio of 1 gives (0, 150, 0), 0.5 gives
                // (75, 75, 0) and 0 gives (150, 0, 0).
                double hullRatio = focus.hull / focus.getSpec().maxHull;
                tintColor.set((int) (150.0 - 150.0 * hullRatio), (int) (hullRatio * 150.0), 0, 150);
                canvas.drawTexture(textureManager.getTexture(shipIcon), 0, 0,
                        screenWidth / 2 + screenWidth / 100, screenWidth / 100, 64, 64,
                        screenWidth / 14 - screenWidth / 50, screenWidth / 14 - screenWidth / 50,
                        85, false, focus.evadeTarget != null ? Color.DEFAULT : tintColor);
                smallFont.drawText(canvas, "Shield/Armor",
                        screenWidth / 2 - screenWidth / 40, screenWidth / 12, 100, Color.DEFAULT);
                // Critical blinks 4 of every 6 frames with a beep on each sixth; otherwise a
                // shield below 10 blinks "Shield down" 6 of every 10 frames with a quieter beep
                // while not paused.
                if (incomingMissile == null) {
                    if (criticalCountdown > 0) {
                        criticalCountdown = (int) (criticalCountdown - Math.min(criticalCountdown, deltaTime));
                        if (frame % 6 < 4) {
                            smallFont.drawText(canvas, "Critical!",
                                    screenWidth / 2 - screenWidth / 40, screenHeight / 5, 100, yellowShades[0]);
                            if (frame % 6 == 0) {
                                gameState.playSound(gameState.sfxBeep, 0.25F);
                            }
                        }
                    } else if (focus.getShield() != null && focus.shield < 10.0 && frame % 10 < 6) {
                        smallFont.drawText(canvas, "Shield down",
                                screenWidth / 2 - screenWidth / 40, screenHeight / 5, 100, yellowShades[0]);
                        if (frame % 10 == 0 && !gameState.isPaused()) {
                            gameState.playSound(gameState.sfxBeep, 0.05F);
                        }
                    }
                }
            }
            // tempTarget and evadeTarget of the focus ship are cleared after being read, so they
            // hold only what the game sets between two frames.
            focus.tempTarget = null;
            focus.evadeTarget = null;
            // The target panel sits at two thirds of the width and shows the target's shield and
            // hull the same way the focus ship's panel does.
            if (jamLevel == 0 || jamLevel == 1 && Math.random() < 0.75 * deltaTime / 1000.0) {
                if (focus.target != null && focus.target.type == 1 && focus.target.isActive()) {
                    CombatShip linkedShip = (CombatShip) focus.target;
                    if (linkedShip != null && linkedShip.isActive()) {
                        if (linkedShip.getShield() != null) {
                            if (linkedShip.tempTarget == focus) {
                                canvas.drawTexture(textureManager.getTexture("shield"), 0, 0,
                                        (int) (screenWidth / 1.5), 0, 64, 64,
                                        screenWidth / 14, screenWidth / 14, 100, false, Color.DEFAULT);
                            } else {
                                canvas.drawTexture(textureManager.getTexture("shield"), 0, 0,
                                        (int) (screenWidth / 1.5), 0, 64, 64,
                                        screenWidth / 14, screenWidth / 14,
                                        (int) (100.0 * (linkedShip.shield / linkedShip.getShield().capacity)), false, violetColor);
                            }
                        }
                        // Subtypes 20 and 21 are drawn as a Mothership with three sections;
                        // everything else gets one icon chosen by subtype, then by hull spec.
                        if (linkedShip.subtype != 20 && linkedShip.subtype != 21) {
                            if (linkedShip.subtype == 11) {
                                shipIcon = "ship11";
                            } else if (linkedShip.subtype == 12) {
                                shipIcon = "ship12";
                            } else if (linkedShip.subtype == 13) {
                                shipIcon = "ship13";
                            } else if (linkedShip.subtype == 14) {
                                shipIcon = "ship14";
                            } else if (linkedShip.subtype == 15) {
                                shipIcon = "ship15";
                            } else if (linkedShip.subtype == 16) {
                                shipIcon = "ship16";
                            } else if (linkedShip.subtype == 18) {
                                shipIcon = "ship18";
                            } else if (linkedShip.subtype == 19) {
                                shipIcon = "ship19";
                            } else if (linkedShip.subtype == 22) {
                                shipIcon = "ship11";
                            } else if (linkedShip.subtype == 25) {
                                shipIcon = "alienstation";
                            } else if (linkedShip.subtype == 35) {
                                shipIcon = "mine";
                            } else if (linkedShip.subtype == 40) {
                                shipIcon = "station";
                            } else if (linkedShip.getSpec().index == 0) {
                                shipIcon = "shipA";
                            } else if (linkedShip.getSpec().index == 1) {
                                shipIcon = "shipB";
                            } else if (linkedShip.getSpec().index == 2) {
                                shipIcon = "shipC";
                            } else if (linkedShip.getSpec().index == 3) {
                                shipIcon = "shipD";
                            } else if (linkedShip.getSpec().index == 11) {
                                shipIcon = "shipF";
                            } else if (linkedShip.getSpec().index == 12) {
                                shipIcon = "shipE";
                            }
                            double hullRatio = linkedShip.hull / linkedShip.getSpec().maxHull;
                            tintColor.set((int) (150.0 - 150.0 * hullRatio), (int) (hullRatio * 150.0), 0, 150);
                            canvas.drawTexture(textureManager.getTexture(shipIcon), 0, 0,
                                    (int) (screenWidth / 1.5) + screenWidth / 100, screenWidth / 100, 64, 64,
                                    screenWidth / 14 - screenWidth / 50, screenWidth / 14 - screenWidth / 50,
                                    85, false, linkedShip.evadeTarget == focus ? Color.DEFAULT : tintColor);
                        } else {
                            Mothership mothershipRef = (Mothership) linkedShip;
                            if (mothershipRef.sectionHealth[0] <= 0.0) {
                                tintColor.set(0, 0, 0, 100);
                            } else {
                                // Sections 0 and 1 scale their threshold by 2 and section 2,
                                // which starts four times as high, divides by 2: each shows 1 at
                                // full health.
                                double hullRatio2 = mothershipRef.sectionHealth[0] * 2.0 / linkedShip.getSpec().maxHull;
                                tintColor.set((int) (150.0 - 150.0 * hullRatio2), (int) (hullRatio2 * 150.0), 0, 150);
                            }
                            // Each section icon uses the default colour while the player occupies
                            // that section's turret.
                            canvas.drawTexture(textureManager.getTexture("ship20_1"), 0, 0,
                                    (int) (screenWidth / 1.5) + screenWidth / 100, screenWidth / 100, 64, 64,
                                    screenWidth / 14 - screenWidth / 50, screenWidth / 14 - screenWidth / 50,
                                    85, false, mothershipRef.subTurrets[0] == gameState.player ? Color.DEFAULT : tintColor);
                            if (mothershipRef.sectionHealth[1] <= 0.0) {
                                tintColor.set(0, 0, 0, 100);
                            } else {
                                double hullRatio3 = mothershipRef.sectionHealth[1] * 2.0 / linkedShip.getSpec().maxHull;
                                tintColor.set((int) (150.0 - 150.0 * hullRatio3), (int) (hullRatio3 * 150.0), 0, 150);
                            }
                            canvas.drawTexture(textureManager.getTexture("ship20_2"), 0, 0,
                                    (int) (screenWidth / 1.5) + screenWidth / 100, screenWidth / 100, 64, 64,
                                    screenWidth / 14 - screenWidth / 50, screenWidth / 14 - screenWidth / 50,
                                    85, false, mothershipRef.subTurrets[1] == gameState.player ? Color.DEFAULT : tintColor);
                            if (mothershipRef.sectionHealth[2] <= 0.0) {
                                tintColor.set(0, 0, 0, 100);
                            } else {
                                double hullRatio4 = mothershipRef.sectionHealth[2] / 2.0 / linkedShip.getSpec().maxHull;
                                tintColor.set((int) (150.0 - 150.0 * hullRatio4), (int) (hullRatio4 * 150.0), 0, 150);
                            }
                            canvas.drawTexture(textureManager.getTexture("ship20_3"), 0, 0,
                                    (int) (screenWidth / 1.5) + screenWidth / 100, screenWidth / 100, 64, 64,
                                    screenWidth / 14 - screenWidth / 50, screenWidth / 14 - screenWidth / 50,
                                    85, false, mothershipRef.subTurrets[2] == gameState.player ? Color.DEFAULT : tintColor);
                            // The turret slots are cleared after drawing, so the game must set
                            // them again for the next frame.
                            mothershipRef.subTurrets[2] = null;
                            mothershipRef.subTurrets[1] = null;
                            mothershipRef.subTurrets[0] = null;
                        }
                        if (linkedShip.getDisplayName() != null) {
                            smallFont.drawText(canvas, linkedShip.getDisplayName(),
                                    linkedShip.labelOffset, screenWidth / 12, 100, Color.DEFAULT);
                        }
                        // The "Ace" tag needs zero aggression, positive speed and a radius under
                        // 100.
                        if (linkedShip.aggression == 0.0f && linkedShip.speed > 0.0 && linkedShip.radius < 100.0f) {
                            smallFont.drawText(canvas, "Ace",
                                    linkedShip.labelOffset, (int) (screenWidth / 10.5), 100, Color.DEFAULT);
                        }
                    }
                }
            }
            // Each loaded missile slot draws at the button position picked by its missileCounts
            // value, so that value must lie in 0..3.
            for (int slot = 0; slot < 4; slot++) {
                if (focus.getAmmo(slot) > 0) {
                    canvas.drawTexture(textureManager.getTexture("buttonMissile" + slot),
                            buttonScreenX[focus.missileCounts[slot]],
                            buttonScreenY[focus.missileCounts[slot]],
                            64, 64, screenWidth / 12, screenWidth / 12, 75, false);
                    smallFont.drawText(canvas, Integer.toString(focus.getAmmo(slot)),
                            buttonScreenX[focus.missileCounts[slot]],
                            buttonScreenY[focus.missileCounts[slot]] + screenWidth / 24, 90, Color.DEFAULT);
                }
            }
            // Texture choice: thrusting with a lock gives "controls_both"; thrusting without one
            // gives "controls_boost"; not thrusting gives "controls_lock" with a lock and
            // "controls" without. Tutorial steps 2 and 3 blink the boost and lock variants every
            // 20 frames.
            if (!gameState.useAltAim && !frameStepping && gameState.currentMissionType != 12) {
                canvas.drawTexture(textureManager.getTexture(
                        focus.thrusting && ((focus.target != null && focus.target.isInPlay() &&
                                focus.lockTimer == 1) ||
                                (gameState.currentMissionType == 19 && gameState.tutorialStep == 3 && frame % 20 < 10))
                                ? "controls_both"
                                : (!focus.thrusting && !(gameState.currentMissionType == 19 && gameState.tutorialStep == 2 && frame % 20 < 10)
                                ? (focus.target != null && focus.target.isInPlay() && focus.lockTimer == 1) ||
                                (gameState.currentMissionType == 19 && gameState.tutorialStep == 3 && frame % 20 < 10)
                                ? "controls_lock"
                                : "controls"
                                : "controls_boost")),
                        fireButtonX - cellSize / 2, fireButtonY - cellSize / 2,
                        256, 256, cellSize, cellSize, 100, false);
            }
            if (!frameStepping && focus.firing) {
                canvas.drawTexture(textureManager.getTexture("firing"),
                        fireButtonX - cellSize / 2, fireButtonY - cellSize / 2,
                        128, 128, cellSize, cellSize, 75, false);
            }
            // In missions 20 and 16, when entities[1] is in group 1, its AI state number is drawn
            // at a fixed position; that entry is cast to CombatShip.
            if (entities[1].group == 1 &&
                    (gameState.currentMissionType == 20 || gameState.currentMissionType == 16)) {
                smallFont.drawText(canvas, "" + ((CombatShip) entities[1]).aiState, 10, 200, 100, Color.DEFAULT);
            }
            switch (gameState.currentMissionType) {
                case 1:
                    // Nav points count from navStep - 1, out of 7 for new or low-rank players
                    // while online and out of 10 otherwise.
                    smallFont.drawText(canvas,
                            "NAVPOINT: " + (gameState.navStep - 1) +
                                    (!gameState.offline && gameState.profile != null &&
                                            (gameState.profile.missionsPlayed == 0 || gameState.profile.getRank() < 2) ? "/7" : "/10"),
                            screenWidth / 30, screenHeight / 8, 100, Color.DEFAULT);
                    break;
                case 2:
                    smallFont.drawText(canvas,
                            "SHIPS LANDED: " + gameState.transportsDocked + "/3",
                            screenWidth / 30, screenHeight / 8, 100, Color.DEFAULT);
                    break;
                case 4: {
                    Entity destination = gameState.findBySubtype(6);
                    if (destination != null) {
                        // Time to destination is the x gap to the base station less 300, over the
                        // ship's speed, plus one second.
                        smallFont.drawText(canvas,
                                "TIME TO DESTINATION: " +
                                        formatTime((long) ((gameState.baseStation.location.x - destination.location.x - 300.0f) / destination.speed) + 1L),
                                screenWidth / 30, screenHeight / 8, 100, Color.DEFAULT);
                    }
                    break;
                }
                case 5:
                    smallFont.drawText(canvas,
                            "TRANSPORTERS DOCKED: " + gameState.transportsDocked + "/2",
                            screenWidth / 20, screenHeight / 8, 100, Color.DEFAULT);
                    break;
                case 7:
                    smallFont.drawText(canvas,
                            "TIME LEFT: " +
                                    formatTime((long) ((gameState.capitalShip.location.distance(gameState.planet.location) - gameState.planet.radius * 6.0f) / 10.0f) - 1L),
                            screenWidth / 30, screenHeight / 8, 100, Color.DEFAULT);
                    break;
                case 10:
                    smallFont.drawText(canvas,
                            "NAVPOINT: " + (gameState.navStep - 1) + "/10",
                            screenWidth / 30, screenHeight / 8, 100, Color.DEFAULT);
                    break;
                case 16:
                    smallFont.drawText(canvas,
                            "TIME TO DESTINATION: " +
                                    formatTime((long) ((gameState.mothership.location.x - gameState.baseStation.location.x) / gameState.baseStation.speed) + 1L),
                            screenWidth / 30, screenHeight / 8, 100, Color.DEFAULT);
                    break;
                case 21:
                    // The kill target is difficulty * 2 + 10, so difficulty 3 needs 16. The
                    // remaining time is transportsDocked / 1000 - 1 seconds.
                    smallFont.drawText(canvas,
                            "KILLS: " + gameState.playerKills + "/" + (gameState.difficulty * 2 + 10) +
                                    "  TIME LEFT : " + formatTime((long) (gameState.transportsDocked / 1000 - 1)),
                            screenWidth / 30, screenHeight / 8, 100, Color.DEFAULT);
                    break;
            }
            // The red edge flash shows the hit side for one frame: 1 top, 2 right, 3 bottom, 4
            // left, 5 the whole screen at full alpha.
            switch (damageFlash) {
                case 1:
                    canvas.drawTexture(textureManager.getTexture("red"), 0, 0, 8, 8, screenWidth, screenHeight / 6, 50, false);
                    break;
                case 2:
                    canvas.drawTexture(textureManager.getTexture("red"),
                            screenWidth - screenWidth / 8, 0, 8, 8, screenWidth / 8, screenHeight, 50, false);
                    break;
                case 3:
                    canvas.drawTexture(textureManager.getTexture("red"),
                            0, screenHeight - screenHeight / 6, 8, 8, screenWidth, screenHeight / 6, 50, false);
                    break;
                case 4:
                    canvas.drawTexture(textureManager.getTexture("red"), 0, 0, 8, 8, screenWidth / 8, screenHeight, 50, false);
                    break;
                case 5:
                    canvas.drawTexture(textureManager.getTexture("red"), 0, 0, 8, 8, screenWidth, screenHeight, 100, false);
                    break;
            }
            // The drain flash alpha is its remaining time / 10 and counts down by the frame time.
            if (gameState.player.drainFlashTime > 0) {
                canvas.drawTexture(textureManager.getTexture("magenta"), 0, 0, 8, 8, screenWidth, screenHeight,
                        gameState.player.drainFlashTime / 10, false);
                gameState.player.drainFlashTime = (int) (gameState.player.drainFlashTime - deltaTime);
            }
            if (blueFlash) {
                canvas.drawTexture(textureManager.getTexture("blue"), 0, 0, 8, 8, screenWidth, screenHeight, 10, false);
            }
            damageFlash = 0;
            // In mission type 16 the turret icon and the active side's name are shown.
            if (gameState.currentMissionType == 16) {
                canvas.drawTexture(textureManager.getTexture("turret"),
                        screenWidth - screenWidth / 8, screenHeight / 4, 32, 32,
                        screenWidth / 16, screenWidth / 16, 100, false);
                bodyFont.drawText(canvas,
                        gameState.turretIndex == 0 ? "Starboard\n turret" : "Portside\n turret",
                        screenWidth - screenWidth / 7, (int) (screenHeight / 2.5), 100, Color.DEFAULT);
            }
        }
        // The pause button is drawn even when the player ship is inactive, as long as no target is
        // locked.
        if (gameState.lockedTarget == null) {
            flightPauseButton.drawAnimated(60, Color.DEFAULT);
        }
    }

    /**
     * Draws the message dialog and the pause and store overlays.
     */
    private void drawOverlays() {
        // Once a pending repair has finished, go back to the main screen
        if (messageText.contains("repair") && System.currentTimeMillis() >= gameState.profile.repairTime) {
            // The message closes and the briefing opens at stage 11 with Cancel and OK in the bar.
            messageText = null;
            setButtonLabels(1);
            setState(11);
        } else {
            // The backdrop, panel and portrait show only for messages that use the warning panel.
            if (showWarningPanel) {
                // The black backdrop is drawn lighter (alpha 35) on screen state 10 than on other
                // screens (alpha 75).
                canvas.drawTexture(blackTexture, 0, 0,
                        8, 8, screenWidth,
                        screenHeight, gameState.screenState == 10 ? 35 : 75, false);
                darkPanel.draw(canvas, screenWidth / 10, screenHeight / 3, screenWidth - screenWidth / 5, screenHeight * 4 / 10, 90, blueShades[0]);
                if (!messageText.contains("online"))
                    drawCrewPortrait(3, screenWidth / 10, screenHeight / 3 + screenHeight * 4 / 10 - screenWidth / 5);
            }
            if (showWarningPanel) {
                // The repair text is rebuilt every frame so its countdown stays current: #1
                // becomes the time left, #2 the repair count and #3 the repair or buy-more text.
                if (messageText.contains("repair")) {
                    messageText = resources.getString(R.string.repair_warning).replace("#1", formatRepairTime()).replace("#2", Integer
                            .toString(gameState.profile.getRepairs())).replace("#3", gameState.profile.getRepairs() > 0 ?  resources.getString(R.string.repair) :  resources.getString(R.string.morerepairs));
                }
                // Messages containing "online" start a little further left than other warnings.
                bodyFont.drawText(canvas, messageText, messageText.contains("online") ? (int) (screenWidth / 3.25) : (int) (screenWidth / 2.9),
                        (int) (screenHeight / 2.5), 255, blueShades[5]);
            } else {
                titleFont.drawText(canvas, messageText, screenWidth / 8, screenHeight / 4, 255, Color.DEFAULT);
            }

            // Only the equipment warning and the repair message get OK and Cancel; onTouchUp tests
            // these same texts to decide what the buttons do.
            if (messageText != null) {
                // Only the equipment and repair warnings get an OK/Cancel pair; other warnings get
                // a single close button, and only outside pause and the store.
                if (messageText.equals( resources.getString(R.string.equipment_warning)) || messageText
                        .contains("Your ship is being repaired")) {
                    okButton.drawAnimated(100, greenShades[0]);
                    cancelButton.drawAnimated(100, redShades[0]);
                } else if (!gameState.isPaused() && !inStore) {
                    dismissButton.drawAnimated(100, yellowShades[0]);
                }
            }

            if (gameState.isPaused()) {
                darkPanel.draw(canvas, 0, 0, screenWidth, screenHeight, 90);
                labelFont.drawText(canvas, gameState.screenState == 10 ? "Paused" : "Options", (int) (screenWidth / 2.45), screenHeight / 10, 100,
                        Color.DEFAULT);
                // Buttons 4 and 0 are green and red in flight (continue, abort), both blue on the
                // map.
                buttons[4].drawAnimated(255, gameState.screenState == 10 ? greenShades[1] : blueShades[0]);
                buttons[0].drawAnimated(255, gameState.screenState == 10 ? redShades[1] : blueShades[0]);
                basePanel.draw(canvas, screenWidth / 20, screenHeight * 50 / 100, screenWidth - screenWidth / 10,
                        screenHeight * 40 / 100,
                        100, blueShades[0]);
                titleFont.drawText(canvas, "Settings", (int) (screenWidth / 2.3), screenHeight * 55 / 100, 100, Color.DEFAULT);

                for (int i = 1; i < 4; i++) {

                    buttons[i].drawAnimated(255, blueShades[0]);
                }
                for (int i = 5; i < 9; i++) {

                    buttons[i].drawAnimated(255, blueShades[0]);
                }
            } else if (inStore && offerButtons != null) {

                darkPanel.draw(canvas, 0, 0, screenWidth, screenHeight * 90 / 100, 98);
                for (int i = 0; i < offerButtons.length; i++) {
                    if (offerButtons[i] != null)
                        offerButtons[i].drawAnimated(100, blueShades[0]);
                }

                canvas.drawTexture(textureManager.getTexture("coin"), screenWidth / 32, screenHeight / 60, 64, 64, screenWidth
                        / 30, screenWidth / 30, 100, false);
                titleFont.drawText(canvas, String.valueOf(gameState.profile.getCredits()), screenWidth / 12, screenHeight / 20, 100, Color.DEFAULT);
                canvas.drawTexture(textureManager.getTexture("wrench"), 0, 0, screenWidth * 18 / 100, screenHeight / 60, 64, 64,
                        screenWidth / 30, screenWidth / 30, 100, false, yellowShades[2]);
                titleFont.drawText(canvas, gameState.profile.getRepairs() > 1000 ? "unlim." : String.valueOf(gameState.profile.getRepairs()), screenWidth * 22 / 100,
                        screenHeight / 20, 100, Color.DEFAULT);
                labelFont.drawText(canvas, "Store", screenWidth / 6, screenHeight / 6, 70,
                        Color.DEFAULT);
                bodyFont.drawText(canvas, "Every purchase helps us\n to create future updates.\n Thank you!", screenWidth / 11,
                        screenHeight * 70 / 100, 70, Color.DEFAULT);
                // A missing first offer means the offers are still loading.
                if (offerButtons[0] == null) {
                    titleFont.measure("Loading", textMetrics);
                    titleFont.drawText(canvas, "Loading", screenWidth / 2 - textMetrics.width / 2,
                            gameState.screenState == 0 ? screenHeight * 9 / 10 : screenHeight * 7 / 10,
                            Math.abs(50 - frame) * 2, redShades[1]);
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
        // heading.
        if (playerShip == null || playerShip.heading == null) return;
        // The radar disc blinks off for 5 of every 20 frames during tutorial step 1.
        canvas.drawTexture(textureManager.getTexture("radar"),
                screenWidth - screenWidth / 7, 0,
                128, 128, screenWidth / 7,
                screenWidth / 7, gameState.tutorialStep == 1 && frame % 20 < 5 ? 0 : 100, false);

        // Ships other than the base station in mission 16, type-2 entities and free group-1 type-6
        // entities count within 20000 units; types 8, 11 and 3 always count.
        for (Entity ent : gameState.getEntities()) {
            if (ent == null) {
                continue;
            }
            // Ships, planets and unguided missiles only within range; buoys, static objects and galaxies always
            if (!((ent.type == 1 && (ent != gameState.baseStation || gameState.currentMissionType != 16)
                    || ent.type == 2
                    || ent.type == 6 && ent.group == 1 && (ent.model.getParents() == null || ent.model.getParents().length == 0))
                    && playerShip.location.distance(ent.location) < 20000.0F
                    || ent.type == 8 || ent.type == 11 || ent.type == 3)) {
                continue;
            }
            if (ent == playerShip || !ent.isActive()) continue;
            Vec3 entityPos = ent.location;
            // The ship model's axes are read into worldPoint and screenPoint, and the entity is
            // projected onto the planes through the ship normal to those two axes.
            playerShip.model.fillYawAxis(worldPoint);
            playerShip.model.fillUp(screenPoint);
            planePointT.set(SpaceGame.projectOnPlane(entityPos, playerShip.location, worldPoint));
            planePointS.set(SpaceGame.projectOnPlane(entityPos, playerShip.location, screenPoint));
            float distT = SpaceGame.planeSide(entityPos, playerShip.location, worldPoint);
            float distS = SpaceGame.planeSide(entityPos, playerShip.location, screenPoint);
            planePointT.sub(playerShip.location);
            // The blip offsets are the angles between the ship heading and the entity as projected
            // on each plane, signed by the side of the other plane; zero means straight ahead.
            float cos = planePointT.angle(playerShip.heading);
            double angleT = Math.signum(distS) * cos * -1.0F;
            // The horizontal offset is stored on the entity as blipOffsetX.
            ent.blipOffsetX = angleT;
            planePointS.sub(playerShip.location);
            cos = planePointS.angle(playerShip.heading);
            double angleS = Math.signum(distT) * cos * -1.0F;
            // The offsets for the arrowTarget entity are kept as the aim values.
            if (ent == arrowTarget) {
                aimX = angleT;
                aimY = angleS;
            }

            // The radar is screenWidth / 7 wide and centred screenWidth / 14 from the right and
            // top edges. An offset of PI moves a blip a full radar width from the centre. For
            // example, with a width of 1600 the centre is at (1486, 114).
            int blipX = (int) (screenWidth - screenWidth / 14.0 + angleT * screenWidth / 7.0 / Math.PI);
            // An offset of PI moves a blip screenWidth / 7 from the radar centre, so an entity at
            // right angles lands half a radar width out, past the rim.
            int blipY = (int) (screenWidth / 14.0 + angleS * screenWidth / 7.0 / Math.PI);
            // Keep blips that fall outside the radar on its rim
            if ((screenWidth - screenWidth / 14.0 - blipX) * (screenWidth - screenWidth / 14.0 - blipX) + (screenWidth / 14.0 - blipY)
                    * (screenWidth / 14.0 - blipY) > screenWidth * screenWidth / 256) {
                // Out-of-range blips are pulled back to radius screenWidth / 16 along the same
                // angle; the test uses the squared distance against screenWidth^2 / 256, the same
                // radius squared. At width 1600 that radius is 100 pixels.
                double angle = Math.atan2(screenWidth / 14.0 - blipY, screenWidth - screenWidth / 14.0 - blipX);
                blipX = (int) (screenWidth - screenWidth / 14.0 - Math.cos(angle) * screenWidth / 16.0);
                blipY = (int) (screenWidth / 14.0 - Math.sin(angle) * screenWidth / 16.0);
            }
            float dist = playerShip.location.distance(entityPos);
            // Range bands for the shade index: 1000 or less is 0, up to 4000 is 1, up to 9000 is
            // 2, beyond is 3, so farther blips are darker.
            int distFactor = dist > 9000.0F ? 3 : dist > 4000.0F ? 2 : dist > 1000.0F ? 1 : 0;
            if (ent.type == 6) {
                // Type 6 blips flash, showing on 6 of every 10 frames, unless their speed is zero,
                // in which case they stay steady.
                if (frame % 10 < 6 || ent.speed == 0.0) {
                    canvas.drawTexture(textureManager.getTexture("blip"), 0, 0,
                            blipX - screenWidth / 512, blipY - screenWidth / 512, 16,
                            16, screenWidth / 256, screenWidth / 256, 100, false, yellowShades[distFactor]);
                    // The incoming missile also gets a marker and an on-screen warning.
                    if (ent == incomingMissile) {
                        canvas.drawTexture(textureManager.getTexture("vip"), 0, 0, blipX - screenWidth / 400, blipY - screenWidth / 400,
                                16, 16, screenWidth / 200, screenWidth / 200, 100, false, yellowShades[distFactor]);
                        smallFont.drawText(canvas, "Missile warning", screenWidth / 3,
                                screenHeight / 5, 100, yellowShades[0]);
                    }
                }
            } else if (ent.type == 8) {
                canvas.drawTexture(textureManager.getTexture("blip"), 0, 0, blipX - screenWidth / 256, blipY - screenWidth / 256,
                        16, 16, screenWidth / 128, screenWidth / 128, 100, false,
                        Color.DEFAULT);
            } else if (ent.type == 3) {
                canvas.drawTexture(textureManager.getTexture("blip"), 0, 0, blipX - screenWidth / 256, blipY - screenWidth / 256,
                        16, 16, screenWidth / 128, screenWidth / 128, 100, false,
                        greyShades[2]);
            } else if (ent.type == 2) {
                // Type-2 blips show only within 4000 units, and within 500 they blink on 7 of
                // every 10 frames.
                if (dist < 4000.0F && (dist > 500.0F || frame % 10 < 7))
                    canvas.drawTexture(textureManager.getTexture("blip"), 0, 0, blipX - screenWidth / 512, blipY - screenWidth / 512,
                            16, 16, screenWidth / 256, screenWidth / 256, 100, false,
                            greyShades[distFactor]);
            } else {
                // Large entities (radius above 100) get a larger blip. Smaller ones are drawn as
                // combat ships whose blip fades as the absolute cloakLevel grows toward 100.
                if (ent.radius > 100.0F) {
                    canvas.drawTexture(textureManager.getTexture("blip"), 0, 0, blipX - screenWidth / 256, blipY - screenWidth / 256,
                            16, 16, screenWidth / 128, screenWidth / 128, gameState.tutorialStep == 1 && frame % 20 < 5 ? 0 : 100, false,
                            ent.group == playerShip.group ? blueShades[distFactor] : redShades[distFactor]);
                    if (ent.subtype == 6 ||
                            (gameState.currentMissionType == 5
                                    && ent.subtype == 18))
                        canvas.drawTexture(textureManager.getTexture("vip"), blipX - screenWidth / 200, blipY - screenWidth / 200,
                                16, 16, screenWidth / 100, screenWidth / 100, 100, false);
                } else {
                    // Smaller entities here are cast to CombatShip for their cloak level; a cloak
                    // of 40 draws the blip at alpha 60.
                    canvas.drawTexture(textureManager.getTexture("blip"), 0, 0, blipX - screenWidth / 512, blipY - screenWidth / 512,
                            16, 16, screenWidth / 256, screenWidth / 256, (int) (100.0 - Math.abs(((CombatShip) ent).cloakLevel)), false, ent.group == playerShip.group ? blueShades[distFactor] : redShades[distFactor]);
                }

                // A "!" marks the blip of the current radio sender.
                if (ent == gameState.radioSender && gameState.radioMessage != null)
                {
                    bodyFont.drawText(canvas, "!", blipX - screenWidth / 256, blipY - screenWidth / 256,
                            100, Color.DEFAULT);
                }
            }
            // The target's blip gets a marker, the selected variant while locked.
            if (playerShip.target == ent && (playerShip.target.type == 1 || playerShip.target.type == 2))
                canvas.drawTexture(textureManager.getTexture(playerShip.lockTimer == 1 ? "markedSel" : "marked"), blipX - screenWidth / 128 + 1, blipY - screenWidth / 128 + 1,
                        16, 16, screenWidth / 64, screenWidth / 64, 100, false);
        }
    }

    /**
     * Draws the bottom bar, its labelled buttons, the warning OK button and, on the idle map, the
     * icons over the four main buttons.
     */
    private void drawButtonBar() {
        bottomBar.draw(canvas, 0, screenHeight * 90 / 100, screenWidth, screenHeight * 10 / 100, 75, Color.BLACK);
        bottomBar.draw(canvas, 0, screenHeight * 90 / 100, screenWidth, screenHeight * 10 / 100, 15, blueShades[1]);

        // Main button bar


        if (barButtons[0].text != null)
            barButtons[0].drawAnimated(80,
                    barButtons[0].text.equals("Close") ? greenShades[1] :
                            barButtons[0].text.equals("Cancel") ? redShades[1] : Color.DEFAULT);
        // On screen state 5 offline the second and third buttons are drawn at alpha 25 to
        // look disabled.
        if (barButtons[1].text != null)
            barButtons[1].drawAnimated(
                    gameState.screenState == 5 && gameState.offline
                            ? 25 : 80,
                    barButtons[1].text.equals("Cancel") ? redShades[1] :
                    barButtons[1].text.equals("Close") ? greenShades[1] : Color.DEFAULT);
        // The third button is green when it reads OK and red in the hangar (Cancel in layout 6).
        if (barButtons[2].text != null)
            barButtons[2].drawAnimated(
                    gameState.screenState == 5 && gameState.offline ? 25 : 80, barButtons[2].text
                    .equals("OK") ? greenShades[1] : gameState.screenState == 6
                    ? redShades[1] : Color.DEFAULT);

        if (barButtons[3].text != null)
            barButtons[3].drawAnimated(
                    80, barButtons[3].text.equals("Close") ? greenShades[1] : barButtons[3].text.equals("OK") ?
                            greenShades[1] : Color.DEFAULT);
        // Ship classes stay locked below rank 3
        if (gameState.screenState == 6 && gameState.profile.getRank()
                < 3
                && detailIndex == -1) {

            // The dark panel covers the first two buttons, the hangar's previous and next ship
            // arrows, which onTouchDown also ignores below rank 3.
            darkPanel.draw(canvas, barButtons[0].x, barButtons[0].y, barButtons[1].x + barButtons[1].width,
                    barButtons[1].height, 80);
            bodyFont.drawText(canvas, "Other ship classes locked", screenWidth / 15, screenHeight * 96 / 100, 100, Color.DEFAULT);
        }

        // Confirmation button of a shown warning
        if (messageText != null && !inStore) {
            // This assumes barButtons[4] always has text whenever a warning is shown outside the
            // menu.
            barButtons[4].drawAnimated(80, (barButtons[4].text.equals("OK") ? greenShades[1] :
                            Color.DEFAULT));
        }
        // Icons on the main menu buttons
        if (gameState.screenState == 5 && pendingState == 0 && messageText == null) {

            // Icons sit over the four main buttons only on the idle map with no message; the pilot
            // and top pilots icons dim while offline, like their buttons.
            canvas.drawTexture(textureManager.getTexture("ship1"), barButtons[0].x + screenWidth / 60, barButtons[0].y + screenHeight / 150, 128, 128, screenWidth / 23,
                    screenWidth / 23, 80, false);

            canvas.drawTexture(textureManager.getTexture("btpilot"), barButtons[1].x + screenWidth / 50, barButtons[1].y + screenHeight / 140, 64, 64, screenWidth / 25,
                    screenWidth / 25, gameState.offline ? 25 : 80, false);
            canvas.drawTexture(textureManager.getTexture("star"), barButtons[2].x + screenWidth / 150, barButtons[2].y + screenHeight / 110, 32, 32, screenWidth / 30,
                    screenWidth / 30, gameState.offline ? 25 : 80, false);

            canvas.drawTexture(textureManager.getTexture("btsim"), barButtons[3].x + screenWidth / 150, barButtons[3].y + screenHeight / 130, 64, 64, screenWidth / 25,
                    screenWidth / 25, 80, false);
        }
    }

    /**
     * @return the time left until the repair is done, formatted
     */
    private String formatRepairTime() {
        // Milliseconds until the repair ends, clamped at 0, as MM:SS: 125500 ms becomes 125 s and
        // "02:05".
        long timeWait = gameState.profile.repairTime - System.currentTimeMillis();
        timeWait = timeWait >= 0 ? timeWait : 0;
        return formatTime(timeWait / 1000);
    }

    /**
     * Relabels pause buttons 0 and 4 for the map (about, close) or for flight (abort, continue)
     * before the game toggles pause.
     */
    private void togglePause() {

        if (gameState.screenState == 5) {
            buttons[0].setText(R.string.about);
            buttons[4].setText(R.string.close);
        } else {
            buttons[0].setText(R.string.abort);
            buttons[4].setText(R.string.cont);
        }
        gameState.togglePause();
    }

    /**
     * Closes the message dialog.
     */
    final void clearMessage() {
        messageText = null;
    }

    public final void setTilt(float att) {
        // The previous reading is kept before it is replaced; a previous value of exactly 0 is
        // replaced by the new reading, so the first delta is zero.
        previousTilt = tilt;
        tilt = att;
        if (previousTilt == 0.0F) previousTilt = att;
    }

    /**
     * Turns a stick reading in -1..1 into touch offsets. Each axis has a dead zone of 0.1; larger
     * values have 0.1 taken off and are scaled by 1 / 0.9 so full deflection stays 1, then times
     * 100. An axis at 0.55 gives 0.45 * 1.111 = 0.5, so 50.
     */
    public final void setJoystick(float x, float y) {
        if (Math.abs(x)>0.1 && Math.abs(y)> 0.1) {
            touchX = (x > 0 ? x - 0.1f : x + 0.1f) * 1.111111;
            touchY = (y > 0 ? y - 0.1f : y + 0.1f) * 1.111111;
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
        touchX *= 100.0;
        touchY *= 100.0;
    }

    /**
     * Sets the labels of the bottom bar buttons for the given layout.
     */
    final void setButtonLabels(int layout) {
        // Layouts: 6 is previous, next, Cancel, OK for the hangar; 5 the main menu; 1 Cancel and
        // OK; 2 only close on the left; 3 only close on the right; 4 only Cancel. Other values
        // leave the labels as they are.
        if (layout == 6) {
            barButtons[0].setText(R.string.prev);
            barButtons[1].setText(R.string.next);
            barButtons[2].setText(R.string.Cancel);
            barButtons[3].setText(R.string.OK);
        } else if (layout == 5) {
            barButtons[0].setText(R.string.ship);
            barButtons[1].setText(R.string.pilot);
            barButtons[2].setText(R.string.toppilots);
            barButtons[3].setText(R.string.simulator);
        } else if (layout == 1) {
            barButtons[0].setText(R.string.Cancel);
            barButtons[1].setText(0);
            barButtons[2].setText(0);
            barButtons[3].setText(R.string.OK);
        } else if (layout == 2) {
            barButtons[0].setText(R.string.close);
            barButtons[1].setText(0);
            barButtons[2].setText(0);
            barButtons[3].setText(0);
        } else if (layout == 3) {
            barButtons[0].setText(0);
            barButtons[1].setText(0);
            barButtons[2].setText(0);
            barButtons[3].setText(R.string.close);
        } else if (layout == 4) {
            barButtons[0].setText(R.string.Cancel);
            barButtons[1].setText(0);
            barButtons[2].setText(0);
            barButtons[3].setText(0);
        }
    }

	/**
	 * Handles a finger lifted: taps and drops. Touches are dropped while input is disabled or
	 * during the first part of a screen change, while fadeTimer is above 90; changeScreen paths set
	 * it to 150.
	 */
	public final void onTouchUp(int x, int y) {
        // Taps are ignored while input is disabled.
        if (!SpaceGame.inputEnabled)
            return;

        if (fadeTimer > 90)
            return;

        // Once the assets are loaded, a touch leaves the title: a first run flies the tutorial,
        // later runs open the sector map.
        if (gameState.screenState == 1) {
            // The title responds only after the asset load has finished and while nothing is
            // loading.
            if (titleFrames == 100 && !gameState.levelLoading) {
                if (gameState.currentMissionType == 19) {
                    gameState.changeScreen(10);
                } else {
                    fadeTimer = 150;
                    setButtonLabels(5);
                    gameState.changeScreen(5);
                }
            }
            return;
        }

        if (gameState.screenState == 10 && playerShip != null) {
            // A shown message is closed only when play is not paused; the ship then cannot be
            // killed for 6000 ms while the player takes back control.
            if (messageText != null && !gameState.isPaused() && dismissButton.isHit(x, y)) {
                // A 6000 ms launch cooldown is set on the player when the message is dismissed.
                gameState.player.launchCooldown = 6000;
                messageText = null;
            } else if (x < screenWidth*2/3) {
                // Without the fixed joystick (fixedStick), joystickY and joystickX are set to -1,
                // which detaches the joystick; with it, the joystick stays where it was.
                if (!gameState.fixedStick) {
                    joystickY = -1;
                    joystickX = -1;
                }
                // Releasing on the left two thirds stops steering.
                touchY = 0;
                touchX = 0;
            } else {
                if (playerShip.getBooster() != null && x > screenWidth-screenWidth/4 + (screenWidth/4.5)/3 && y > (screenHeight - screenHeight/2) + (screenWidth/4.5)*3/4 && x < (screenWidth-screenWidth/4) + screenWidth/4.5 && y < (screenHeight - screenHeight/2) + screenWidth/4) {
        			// Only a boosterPressTime between 1 and 500 turns the booster on, with thrustTimer set
        			// to 3600000. Zero or larger values turn it off, and the counter is always
        			// reset afterwards.
        			if (boosterPressTime != 0 && boosterPressTime <= 500) {
        				// A short press switches the booster on with a very long thrust timer.
        				playerShip.thrustTimer = 3600000;
        				playerShip.setThrust(true);
        			} else
        				playerShip.setThrust(false);
        			boosterPressTime = 0;
        		}

                // Releasing on the right third stops firing and ends alternative aim.
                playerShip.firing = false;
                gameState.useAltAim = false;
            }
        } else if (gameState.screenState == 5) {
            // Taps count only while dragDistance is under one fiftieth of the width. This keeps the
            // end of a scroll gesture from acting as a button press.
            if (dragDistance < screenWidth/50) {
                // While the store is open, the first bar button closes it and brings back the main
                // menu labels.
                if (barButtons[0].isHit(x, y) && inStore) {
                    inStore = false;
                    setButtonLabels(5);
                    messageText = null;
                } else if (messageText != null) {
                    if (messageText.equals(resources.getString(R.string.equipment_warning))) {
                        if (okButton.isHit(x, y)) {
                            // Equipment warning OK: the loadout is reset and saved, the mission
                            // selected again, and then the same repair check as chooseMission
                            // runs.
                            gameState.resetLoadout(2);
                            gameState.saveActiveShip(5);
                            gameState.selectMission(gameState.missionIndex);
                            if (gameState.profile.repairTime - System.currentTimeMillis() > 0L && gameState.profile.getRepairs() < 1000)
                                showMessageRes(R.string.repair_warning, true);
                            else {
                                messageText = null;
                                setButtonLabels(1);
                                setState(11);
                            }
                        } else if (cancelButton.isHit(x, y))
                            messageText = null;
                    } else if (messageText.contains("Your ship is being repaired")) {
                        if (okButton.isHit(x, y)) {
                            // With repairs left, one repair finishes and the mission starts. With
                            // none left, the store opens and the message becomes empty but stays
                            // non-null, so the message flow stays active.
                            if (gameState.profile.getRepairs() > 0) {
                                gameState.hud.consumeRepair();
                                gameState.selectMission(gameState.missionIndex);
                                messageText = null;
                                setButtonLabels(1);
                                setState(11);
                            } else {
                                inStore = true;
                                setButtonLabels(2);
                                showMessageRes(0, false);
                            }
                        } else if (cancelButton.isHit(x, y))
                            messageText = null;
                    } else if (dismissButton.isHit(x, y) && !inStore && !gameState.isPaused())
                        messageText = null;
                } else if (goOnlineButton.isHit(x, y) && pendingState == 0)
                    gameState.reconnect();
                else if (barButtons[0].isHit(x, y) && pendingState > 0) {
                    // Any exit from a stage through the first bar button clears the pending
                    // experience reward.
                    gameState.rewardAmount = 0;
                    // In the simulator this takes two steps. The first pass switches to mission type
                    // 18 and opens the picker at state 11. A second pass while already on type 18
                    // rolls a new timer and leaves the simulator.
                    if (gameState.inSimulator) {
                        if (gameState.currentMissionType != 18) {
                            gameState.currentMissionType = 18;
                            setButtonLabels(4);
                            pendingState = 11;
                        } else {
                            gameState.missionTimeLeft = (int)(3000.0 + Math.random() * 2000.0);
                            pendingState = 0;
                            gameState.inSimulator = false;
                            setButtonLabels(5);
                        }
                    } else if (gameState.inSimulator && gameState.currentMissionType != 18) {
                        gameState.currentMissionType = 18;
                        pendingState = 11;
                        setButtonLabels(4);
                    } else {
                        // Leaving a result stage clears both offered missions and rolls a new
                        // timer of 3000 to 5000; leaving a briefing keeps the offers.
                        setButtonLabels(5);
                        if (pendingState <= 10) {
                            gameState.missionXs[0]= gameState.missionXs[1] = -1;
                            gameState.missionTimeLeft = (int)(3000.0 + Math.random() * 2000.0);
                        }
                        pendingState = 0;
                        gameState.inSimulator = false;
                    }
                } else {
                    if (gameState.currentMissionType != 18 && barButtons[3].isHit(x, y)) {
                        // The back button on a result state clears both mission slots. The
                        // simulator reopens the picker and returns early, so the name prompt and rating
                        // toast only follow a normal end.
                        if (pendingState > 0 && pendingState <= 10) {
                            gameState.missionXs[0]= gameState.missionXs[1] = -1;
                            gameState.rewardAmount = 0;
                            if (gameState.inSimulator) {
                                pendingState = 11;
                                gameState.currentMissionType = 18;
                                setButtonLabels(4);
                                return;
                            }
                            setButtonLabels(5);
                            pendingState = 0;
                            gameState.missionTimeLeft = (int)(3000.0 + Math.random() * 2000.0);
                            // After the first mission a pilot still called "Pilot" is asked for a
                            // name; that path skips the rating toast.
                            if (gameState.profile.missionsPlayed == 1 && gameState.profile.callsign.equals("Pilot")) {
                                gameState.showNameDialog("Pilot Name", SpaceActivity.appContext.getString(R.string.entername), 0);
                                return;
                            }
                            if (gameState.profile.medals == 15)
                                Toast.makeText(SpaceActivity.appContext, "Please don't forget to rate this game!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // On a briefing stage the right bar button (OK) starts the fade into
                        // flight at stage 21.
                        if (pendingState > 10 && pendingState <= 20) {
                            setState(21);
                            return;
                        }
                    } else if (pendingState > 10 && pendingState <= 20 && x > screenWidth-screenWidth/3 && gameState.wingmanRecords[1] != null && gameState.profile.getRank() > 1 && gameState.takesWingman()) {
                        // The first card takes taps from screenHeight / 16 down one third of the
                        // height, the second from screenHeight / 2.25; both need a second wingman
                        // to exist and rank above 1.
                        if (y > screenHeight/16 && y < screenHeight/16 + screenHeight/3) {
                            if (gameState.wingmanRecords[0] != null) {
                                gameState.selectedWingman = 0;
                                gameState.playSound(gameState.sfxClick);
                                return;
                            }
                        } else if (y > screenHeight/2.25 && y < screenHeight/2.25 + screenHeight/3 && gameState.wingmanRecords[1] != null) {
                            gameState.selectedWingman = 1;
                            gameState.playSound(gameState.sfxClick);
                            return;
                        }
                    }
                    // Main menu at stage 0: ship opens the hangar after a 150-frame fade, pilot
                    // and top pilots switch straight to states 8 and 9 while connected, and the
                    // simulator opens the picker.
                    if (pendingState == 0 && barButtons[0].isHit(x, y)) {
                        fadeTimer = 150;
                        setButtonLabels(6);
                        gameState.changeScreen(6);
                        // The store offers are requested while connected and
                        // the first offer button is still empty.
                        if (!gameState.offline && offerButtons[0] == null)
                            gameState.hud.querySkus();
                        inStore = false;
                    } else if (pendingState == 0 && barButtons[1].isHit(x, y) && !gameState.offline)
                        gameState.screenState = 8;
                    else if (pendingState == 0 && barButtons[2].isHit(x, y) && !gameState.offline)
                        gameState.screenState = 9;
                    else if (pendingState == 0 && barButtons[3].isHit(x, y)) {
                        gameState.currentMissionType = 18;
                        setButtonLabels(4);
                        setState(11);
                        gameState.showHint(0);
                    } else if (pendingState == 0 && x > screenWidth*3/100 && y > screenHeight * 77/100 && x < screenWidth*3/100 + screenWidth/20 && y < screenHeight * 77/100 + screenWidth/20) {
                        gameState.playSound(gameState.sfxClick);
                        togglePause();
                    } else if (pendingState > 10 && pendingState <= 20) {
                        if (gameState.currentMissionType == 18) {
                            // Mission type grid: columns unlock with rank, scrolled by gridOffsetX and gridOffsetY
                            int pickedType = 0;
                            // Shifting y by gridOffsetY moves the touch into the scrolled grid's
                            // coordinates. Only the middle cell of the first column also widens
                            // its lower edge by gridOffsetY.
                            y -= gridOffsetY;
                            // Each node accepts taps within screenWidth / 10 either side of its
                            // column and from screenWidth / 16 + screenWidth / 40 above to
                            // screenWidth / 16 below its row. At width 1280, height 720 and no
                            // scroll, type 1 spans x 299..555 and y 68..260.
                            if (x > screenWidth/3 + gridOffsetX-screenWidth/10 && x < screenWidth/3 + gridOffsetX+screenWidth/10 && y > screenHeight/4 - screenWidth/16-screenWidth/40 && y < screenHeight/4 + screenWidth/16)
                                pickedType = 1;
                            if (x > screenWidth/3 + gridOffsetX-screenWidth/10 && x < screenWidth/3 + gridOffsetX+screenWidth/10 && y > screenHeight/4*2 - screenWidth/16-screenWidth/40 && y < screenHeight/4*2 + screenWidth/16 + gridOffsetY)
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
                            if (gameState.profile.getRank() >= 4 && x > screenWidth/3*4 + gridOffsetX-screenWidth/10 && x < screenWidth/3*4 + gridOffsetX+screenWidth/10 && y > screenHeight/3 - screenWidth/16-screenWidth/40 && y < screenHeight/3 + screenWidth/16)
                                pickedType = 9;
                            if (gameState.profile.getRank() >= 4 && x > screenWidth/3*4 + gridOffsetX-screenWidth/10 && x < screenWidth/3*4 + gridOffsetX+screenWidth/10 && y > screenHeight/3*2 - screenWidth/16-screenWidth/40 && y < screenHeight/3*2 + screenWidth/16)
                                pickedType = 7;
                            if (gameState.profile.getRank() >= 5 && x > screenWidth/3*5 + gridOffsetX-screenWidth/10 && x < screenWidth/3*5 + gridOffsetX+screenWidth/10 && y > screenHeight/3 - screenWidth/16-screenWidth/40 && y < screenHeight/3 + screenWidth/16)
                                pickedType = 13;
                            if (gameState.profile.getRank() >= 5 && x > screenWidth/3*5 + gridOffsetX-screenWidth/10 && x < screenWidth/3*5 + gridOffsetX+screenWidth/10 && y > screenHeight/3*2 - screenWidth/16-screenWidth/40 && y < screenHeight/3*2 + screenWidth/16)
                                pickedType = 8;
                            // A hit sets the mission type, raises difficulty to that type's
                            // minimum, enters simulator mode and opens the briefing. Later tests
                            // win if boxes overlap.
                            if (pickedType > 0) {
                                gameState.currentMissionType = pickedType;
                                gameState.difficulty = Math.max(gameState.minDifficulty[gameState.currentMissionType], gameState.difficulty);
                                gameState.inSimulator = true;
                                setButtonLabels(1);
                                gameState.playSound(gameState.sfxClick);
                                setState(11);
                            }
                        }
                    } else if (!gameState.offline && gameState.profile != null && gameState.missionXs.length > 0 && pendingState == 0 && gameState.acquiringCountdown == 0) {
                        // Each offered mission takes taps on its detail panel, using the same
                        // anchor as drawMapNodeDetail, or on its grid cell.
                        for (int i = 0; i < (gameState.profile.getRank() < 2 ? 1 : 2); i++) {
                            if (gameState.missionXs[i] >= 0) {
                                projectToScreen(new Vec3(gameState.missionXs[i] *400, (gameState.missionYs[i]+0.5)*400.0, 0.0), screenPoint);
                                projectToScreen(new Vec3((gameState.missionXs[i]+1) *400, (gameState.missionYs[i]+1.5)*400.0, 0.0), screenCorner);
                                nodeAnchor.set(screenCorner.x + screenWidth/8, screenPoint.y, 0.0f);
                                if (x > nodeAnchor.x-screenWidth/8 && y > nodeAnchor.y-screenHeight/8 && x <nodeAnchor.x+screenWidth/8 && y < nodeAnchor.y-screenHeight/8 + screenHeight/3.7) {
                                    gameState.playSound(gameState.sfxClick);
                                    chooseMission(i);
                                    return;
                                } else {
                                    projectToScreen(new Vec3(gameState.missionXs[i] *400, (gameState.missionYs[i])*400, 0.0F), screenPoint);
                                    projectToScreen(new Vec3((gameState.missionXs[i]+1) *400, (gameState.missionYs[i]+1)*400, 0.0F), screenCorner);
                                    if (x > screenPoint.x && y > screenPoint.y && x < screenCorner.x && y < screenCorner.y) {
                                        gameState.playSound(gameState.sfxClick);
                                        chooseMission(i);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (gameState.screenState == 8) {
        	// The stats screen answers only rename and close.
        	if (renameButton.isHit(x, y))
        		gameState.showNameDialog("Pilot Name", SpaceActivity.appContext.getString(R.string.entername), 0);
        	else if (barButtons[3].isHit(x, y)) {
    			setButtonLabels(5);
    			gameState.screenState = 5;
    		}
        } else if (gameState.screenState == 9) {
        	if (barButtons[3].isHit(x, y)) {
    			setButtonLabels(5);
    			gameState.screenState = 5;
    		}
        } else if (gameState.screenState == 6) {
            if (messageText != null && dismissButton.isHit(x, y))
                messageText = null;
            else if (detailIndex >= 0) {
                // On a detail view the left bar button closes the store first, then the detail
                // view.
                if (barButtons[0].isHit(x, y)) {
                    if (inStore)
                        inStore = false;
                    else {
                        detailIndex = -1;
                        setButtonLabels(6);
                    }
                    messageText = null;
                }
            } else if (draggedItem >= 0) {
                // A dragged item is equipped on the mount whose projected position matches the drag start
                if (selectedCategory == 0 || selectedCategory == 1) {
                    // Hulls without upgrades cannot take weapon indices 3, 4, 7 or 8, and the user
                    // gets a short notice.
                    if (gameState.getActiveShip().getSpec().upgradeLevel <= 0 && draggedItem >= 3 && (draggedItem <= 4 || draggedItem >= 7))
                        Toast.makeText(SpaceActivity.appContext, R.string.cannotuse, Toast.LENGTH_SHORT).show();
                    else {
                        for (int i = 0; i < gameState.rotatingShip.weaponPods.length; i++) {
                            projectToScreen(gameState.rotatingShip.weaponPods[i].getWorldCenter(), projectedPos);
                            // The drop lands only on the mount whose projection equals the snapped
                            // ghost position; the stock counts move from the replaced item to the
                            // new one.
                            if ((int)projectedPos.x == dragPointX && (int)projectedPos.y == dragPointY) {
                                if (gameState.getActiveShip().getWeapon(i) != null)
                                    gameState.getActiveShip().getWeapon(i).used--;
                                gameState.getActiveShip().setWeapon(i, Catalog.getInstance().getWeapon(draggedItem));
                                Catalog.getInstance().getWeapon(draggedItem).used++;

                                gameState.playSound(gameState.sfxDrill, 0.6f);
                                break;
                            }
                        }
                    }
                } else if (selectedCategory == 2) {
                    // Hulls without upgrades take only shields and boosters below index 2.
                    if (gameState.getActiveShip().getSpec().upgradeLevel > 0 || draggedItem < 2) {
                        projectToScreen(gameState.rotatingShip.thrustMesh.getWorldCenter(), projectedPos);
                        if ((int)projectedPos.x == dragPointX && (int)projectedPos.y == dragPointY) {
                            if (gameState.getActiveShip().getShield() != null)
                                gameState.getActiveShip().getShield().used--;
                            gameState.getActiveShip().setShield(Catalog.getInstance().getShield(draggedItem));
                            Catalog.getInstance().getShield(draggedItem).used++;

                            gameState.playSound(gameState.sfxDrill, 0.6f);
                        }
                    } else
                        Toast.makeText(SpaceActivity.appContext, R.string.cannotuse, Toast.LENGTH_SHORT).show();
                } else if (selectedCategory == 3) {
                    if (gameState.getActiveShip().getSpec().upgradeLevel > 0 || draggedItem < 2) {
                        projectToScreen(gameState.rotatingShip.glowMesh.getWorldCenter(), projectedPos);
                        if ((int)projectedPos.x == dragPointX && (int)projectedPos.y == dragPointY) {
                            if (gameState.getActiveShip().getBooster() != null)
                                gameState.getActiveShip().getBooster().used--;
                            gameState.getActiveShip().setBooster(Catalog.getInstance().getBooster(draggedItem));
                            Catalog.getInstance().getBooster(draggedItem).used++;

                            gameState.playSound(gameState.sfxDrill, 0.6f);
                        }
                    } else
                        Toast.makeText(SpaceActivity.appContext, R.string.cannotuse, Toast.LENGTH_SHORT).show();
                } else if (selectedCategory == 4) {
                    for (int i = 0; i < gameState.rotatingShip.moduleNodes.length; i++) {
                        projectToScreen(gameState.rotatingShip.moduleNodes[i].getWorldCenter(), projectedPos);
                        if ((int)projectedPos.x == dragPointX && (int)projectedPos.y == dragPointY) {
                            // Only one module of each type may be fitted
                            for (int j = 0; j < gameState.rotatingShip.moduleNodes.length; j++)
                                if (gameState.getActiveShip().getSubsystem(j) != null && gameState.getActiveShip().getSubsystem(j).index == Catalog.getInstance().getModule(draggedItem).index) {
                                    gameState.getActiveShip().getSubsystem(j).used--;
                                    gameState.getActiveShip().setSubsystem(j, null);
                                }
                            if (gameState.getActiveShip().getSubsystem(i) != null)
                                gameState.getActiveShip().getSubsystem(i).used--;
                            gameState.getActiveShip().setSubsystem(i, Catalog.getInstance().getModule(draggedItem));
                            Catalog.getInstance().getModule(draggedItem).used++;

                            gameState.playSound(gameState.sfxDrill, 0.6f);
                            break;
                        }
                    }
                }
                // An item dropped on no mount is not fitted; one taken off the ship has already
                // been removed.
                draggedItem = -1;
            } else if (inStore) {
                // In the store any tap brings back the hangar labels and clears the message.
                setButtonLabels(6);
                messageText = null;
            } else if (dragDistance < screenWidth/50 && (barButtons[2].isHit(x, y) || barButtons[3].isHit(x, y))) {
                // Cancel resets the loadout; OK sends the ship to the HUD service. Both return to
                // the map after a 150-frame fade.
                if (barButtons[2].isHit(x, y)) {
                    gameState.resetLoadout(1);
                } else if (gameState.hud != null)
                    gameState.hud.updateShip(gameState.mainShipIndex, gameState.getActiveShip());
                fadeTimer = 150;
                setButtonLabels(5);
                gameState.changeScreen(5);
            }
        }
    }

    public final void setIncomingMissile(Missile missile) {
        // Stored for the radar warning and the HUD's critical check; null clears it.
        incomingMissile = missile;
    }
    
    /**
     * Adds a store offer button in the first empty slot. Slots 0 and 1 go in the left column,
     * the rest on the right. If every slot is full the offer is dropped.
     */
    final void addOfferButton(String text) {
    	// Slots 0 and 1 go at a quarter of the width, rows 2 and 3 of a screenHeight / 5.5 grid;
    	// slots 2..5 go at three quarters, rows 1 to 4. At height 720, slot 0 is at y 261 and slot
    	// 2 at y 130.
    	for (int i = 0; i < offerButtons.length; i++) {
    		if (offerButtons[i] == null) {
                offerButtons[i] = new HudButton(this, highlightPanel, text, i < 2 ? (screenWidth/4) : screenWidth - (screenWidth/4), (int)(i < 2 ? (i+2)*screenHeight/5.5 : (i-1)*screenHeight/5.5), screenWidth/3, screenHeight/6);
    			break;
    		}
    	}
    }

    final void setMessage(String message, boolean showCancel) {
        // Replaces any current message, so only one shows at a time.
        messageText = message;
        showWarningPanel = showCancel;
    }

    final void showMessageRes(int resId, boolean showCancel) {
        // Resource 0 gives an empty message, which opens the dialog flow with no text, as the
        // store uses.
        setMessage(resId == 0 ? "" : SpaceActivity.appContext.getString(resId), showCancel);
    }

    // Projects a world position into screen coordinates
    public final void projectToScreen(Vec3 source, Vec3 target) {
        // Needs spaceScene, which exists only after the first frame.
        Projection.project(spaceScene.getCamera(), canvas, source, target);
    }
    
    public final void prepareFlightHud() {               
        // Called for each flight: it takes the player ship, clears warnings and jamming, and
        // rebuilds the module buttons for the ship's slots.
        playerShip = gameState.player;
        criticalCountdown = 0;
        jamLevel = 0;
        if (playerShip.getSubsystems() != null) {
	        // Both arrays have one entry per module slot. moduleButtons is indexed by slot, while
	        // moduleIds is filled in order by the running counter.
	        moduleButtons = new HudButton[playerShip.getSubsystems().length];
	        moduleIds = new int[playerShip.getSubsystems().length];
	        
	        // Icons are grouped by module type; the layout position carries over between the passes
	        int i = 0;
	        // Type-0 modules get a fixed button near the bottom right; the later passes lay out
	        // types 1 and 3, then 2 and 4, in a row at a quarter of the height.
	        for (int s = 0; s < playerShip.getSubsystems().length; s++) {
	        	if (playerShip.getSubsystem(s) == null || playerShip.getSubsystem(s).index != 0)
	        		continue;
	        	moduleIds[i] = playerShip.getSubsystem(s).getId();
                moduleButtons[s] = new HudButton(this, "gui/icons/mod" + (playerShip.getSubsystem(s).index+1)  + ".png", screenWidth*77/100, screenHeight*85/100, screenWidth/17, screenWidth/17);
	    		i++;
	        }
	        for (int s = 0; s < playerShip.getSubsystems().length; s++) {
	        	if (playerShip.getSubsystem(s) == null || playerShip.getSubsystem(s).index != 3 && playerShip.getSubsystem(s).index != 1)
	        		continue;
	        	moduleIds[i] = playerShip.getSubsystem(s).getId();
                // x advances with i, which also counts the type-0 buttons: one type-0 and one
                // type-3 module put the type-3 button at screenWidth / 12 + screenWidth / 15.
                moduleButtons[s] = new HudButton(this, "gui/icons/mod" + (playerShip.getSubsystem(s).index+1)  + ".png", screenWidth*i/12 + screenWidth/15, screenHeight/4, screenWidth/17, screenWidth/17);
	    		i++;
	        }
	        for (int s = 0; s < playerShip.getSubsystems().length; s++) {
	        	if (playerShip.getSubsystem(s) == null || playerShip.getSubsystem(s).index != 2 && playerShip.getSubsystem(s).index != 4)
	        		continue;
	        	moduleIds[i] = playerShip.getSubsystem(s).getId();
                moduleButtons[s] = new HudButton(this, "gui/icons/mod" + (playerShip.getSubsystem(s).index+1)  + ".png", screenWidth*i/12 + screenWidth/15, screenHeight/4, screenWidth/17, screenWidth/17);
	    		i++;
	        }
        }
        damageFlash = 0;
		// The joystick starts at one sixth of the width and one third of the height up from the
		// bottom.
		joystickX = gameState.knobX = screenWidth/6;
		joystickY = gameState.knobY = screenHeight - screenHeight/3;
		flightPauseButton.setVisible(true);
		// The previous arrow is released before a new one is built on the current world.
		if (arrowSprite != null)
			arrowSprite.release();
		arrowSprite = new ReflectivePlane(gameState.world, canvas, "arrow");
		arrowSprite.setDepth(50.0F);
		arrowSprite.setVisible(false);
		// Random starting orientation for the skybox
		Polygon skyObject = skybox.getScene().getObjects().nextElement();
		skyObject.rotateX((float) (Math.random() * Math.PI * 2.0 - Math.PI));
		skyObject.rotateY((float) (Math.random() * Math.PI * 2.0 - Math.PI));
		skyObject.rotateZ((float) (Math.random() * Math.PI * 2.0 - Math.PI));
        // A 100-frame fade covers the start of the flight and blocks taps for 10 frames and moves
        // for 50.
        fadeTimer = 100;
    }

	/**
	 * Starts a change to the given overlay state. fadeAlpha restarts at 500, and the typed-out
	 * description and the counted experience start again.
	 */
	public final void setState(int state) {
        // Starts a stage: fadeAlpha restarts at 500, and the typed description and counted
        // experience start again.
        pendingState = state;
        fadeAlpha = 500.0f;
        typedChars = 0;
        displayedExperience = 0;
    }

	/**
	 * Flashes the whole screen in the given colour, up to the given alpha. While a stronger flash
	 * is still rising, a weaker or equal one is ignored.
	 */
	public final void flashScreen(int alpha, Color color) {
        // While a flash is rising, only a stronger one replaces it: 50 over a rising 20 takes
        // over, 20 over a rising 50 is ignored. Once the peak is reached flashPeak resets to 0 and
        // any new flash is accepted.
        if (alpha > flashPeak) {
            flashPeak = alpha;
            flashColor = color;
		}
	}

   public final void onTouchDown(int x, int y) {
      // Taps count only with input enabled and fadeTimer at 90 or less; the touch position and
      // drag distance restart here.
      if (SpaceGame.inputEnabled && this.fadeTimer <= 90) {
         this.lastTouchX = x;
         this.lastTouchY = y;
         this.dragDistance = 0;
         // The touch that starts the mission only starts the music and skips all screen handling below.
         if (this.gameState.awaitingTouch) {
            this.gameState.startMusic();
         } else {
            if (this.inStore) {
               // Offer buttons are skipped while a server request or a level load is pending, so a
               // purchase cannot start mid-transition; null entries are offers not yet loaded.
               if (this.offerButtons != null && !this.gameState.requestPending && !this.gameState.levelLoading) {
                  for(int i = 0; i < this.offerButtons.length; ++i) {
                     if (this.offerButtons[i] != null && this.offerButtons[i].isHit(x, y)) {
                        this.gameState.buyItem(i);
                        break;
                     }
                  }
               }
            }

            switch(this.gameState.screenState) {
               case 5:
                  this.infoPopup = false;
                  // Paused map: the options menu takes the tap; while the credits show, any tap
                  // hides them.
                  if (this.gameState.isPaused()) {
                     if (!this.showCredits) {
                        if (this.buttons[0].isHit(x, y)) {
                           this.showCredits = true;
                           this.creditsScroll = 0.0F;
                        } else if (this.buttons[4].isHit(x, y)) {
                           // Setting dragDistance to 100 here differs from the reset to 0 at the top
                           // of the method; the pause menu is then left via togglePause.
                           this.dragDistance = 100;
                           this.togglePause();
                        } else if (this.buttons[1].isHit(x, y)) {
                           this.gameState.invertY = !this.gameState.invertY;
                           this.buttons[1].setText(this.gameState.invertY ? com.velriza.armada.R.string.invert2 : com.velriza.armada.R.string.invert1);
                        } else if (this.buttons[2].isHit(x, y)) {
                           this.gameState.fixedStick = !this.gameState.fixedStick;
                           this.buttons[2].setText(this.gameState.fixedStick ? com.velriza.armada.R.string.fixed2 : com.velriza.armada.R.string.fixed1);
                        } else if (this.buttons[3].isHit(x, y)) {
                           // The three-way settings (stickSize, sensitivity, brightness) cycle 0,
                           // 1, 2 and wrap back to 0, so each value always stays in the range 0..2
                           // and selects one of three labels.
                           ++this.gameState.stickSize;
                           if (this.gameState.stickSize == 3) {
                              this.gameState.stickSize = 0;
                           }

                           this.buttons[3].setText(this.gameState.stickSize == 0 ? com.velriza.armada.R.string.joystick1 : (this.gameState.stickSize == 1 ? com.velriza.armada.R.string.joystick2 : com.velriza.armada.R.string.joystick3));
                        } else if (this.buttons[8].isHit(x, y)) {
                           ++this.gameState.sensitivity;
                           if (this.gameState.sensitivity == 3) {
                              this.gameState.sensitivity = 0;
                           }

                           this.buttons[8].setText(this.gameState.sensitivity == 0 ? com.velriza.armada.R.string.sens1 : (this.gameState.sensitivity == 1 ? com.velriza.armada.R.string.sens2 : com.velriza.armada.R.string.sens3));
                        } else if (this.buttons[5].isHit(x, y)) {
                           ++this.gameState.brightness;
                           if (this.gameState.brightness == 3) {
                              this.gameState.brightness = 0;
                           }

                           WindowManager.LayoutParams attributes = this.activity.getWindow().getAttributes();
                           attributes.screenBrightness = this.gameState.brightness == 2 ? -1.0F : (this.gameState.brightness == 0 ? 0.8F : 1.0F);
                           this.activity.getWindow().setAttributes(attributes);
                           this.buttons[5].setText(this.gameState.brightness == 0 ? com.velriza.armada.R.string.brightness0 : (this.gameState.brightness == 1 ? com.velriza.armada.R.string.brightness1 : com.velriza.armada.R.string.brightness2));
                        } else if (this.buttons[6].isHit(x, y)) {
                           this.gameState.vibrationOff = !this.gameState.vibrationOff;
                           this.buttons[6].setText(this.gameState.vibrationOff ? com.velriza.armada.R.string.vibrationoff : com.velriza.armada.R.string.vibrationon);
                        } else if (this.buttons[7].isHit(x, y)) {
                           this.gameState.musicMuted = !this.gameState.musicMuted;
                           this.buttons[7].setText(this.gameState.musicMuted ? com.velriza.armada.R.string.musicoff : com.velriza.armada.R.string.musicon);
                           // Muting stops playing music; an IllegalStateException from the player
                           // is ignored.
                           if (this.gameState.musicMuted && this.gameState.music != null) {
                              try {
                                 if (this.gameState.music.isPlaying()) {
                                    this.gameState.music.stop();
                                 }
                              } catch (IllegalStateException ignored) {
                              }
                           }
                        }
                     } else {
                        this.showCredits = false;
                     }
                  } else {
                     // Top-left corner (quarter width, eighth height) opens the shop overlay, only
                     // while connected and with no pending transition; offers are
                     // loaded lazily on first open.
                     if (!this.gameState.offline && this.pendingState == 0 && x < this.screenWidth / 4 && y < this.screenHeight / 8) {
                        this.gameState.playFeedback(this.gameState.inSimulator);
                        if (!this.gameState.offline && this.offerButtons[0] == null) {
                           this.gameState.hud.querySkus();
                        }

                        this.inStore = true;
                        this.setButtonLabels(2);
                        this.showMessageRes(0, false);
                     } else if (this.gameState.missionTypes[0] != 0 && x > this.screenWidth / 3 && x < this.screenWidth * 2 / 3 && y < this.screenHeight / 10 && this.pendingState == 0) {
                        this.startCameraMove();
                        this.gameState.playFeedback(this.gameState.inSimulator);
                     } else if (this.gameState.currentMissionType != 18 && this.gameState.difficultyEnabled && this.pendingState >= 10
                           && y > this.screenHeight * 4 / 5 - this.screenWidth / 25 - this.screenHeight / 8 && y < this.screenHeight * 4 / 5 + this.screenWidth / 20 - this.screenHeight / 8) {
                        // difficulty slider: left part lowers, right part raises
                        if (x > this.screenWidth / 20 && x < this.screenWidth / 15 + this.gameState.difficulty * this.screenWidth / 30) {
                           if (this.gameState.difficulty > this.gameState.minDifficulty[this.gameState.currentMissionType]) {
                              --this.gameState.difficulty;
                           }

                           this.gameState.playFeedback(this.gameState.inSimulator);
                        } else if (x > this.screenWidth / 15 + this.gameState.difficulty * this.screenWidth / 30 && x < this.screenWidth / 15 + this.screenWidth * 10 / 24) {
                           if (this.gameState.difficulty < 10) {
                              ++this.gameState.difficulty;
                           }

                           this.gameState.playFeedback(this.gameState.inSimulator);
                        }
                     }
                  }
                  break;
               case 6:
                  // detailIndex -1 means no item detail is open; only then do the ship arrows,
                  // rename and drag gestures work.
                  if (this.detailIndex == -1) {
                     // In layout 6 bar buttons 0 and 1 cycle ships, only above rank 2 and within
                     // spec indices 0..3, and not while the ship is turning.
                     if (this.barButtons[0].isHit(x, y) && this.gameState.pendingRotation == 0.0F && this.gameState.profile.getRank() > 2 && this.gameState.getActiveShip().getSpec().index > 0) {
                        this.gameState.cycleShip(-1);
                     } else if (this.barButtons[1].isHit(x, y) && this.gameState.pendingRotation == 0.0F && this.gameState.profile.getRank() > 2 && this.gameState.getActiveShip().getSpec().index < 3) {
                        this.gameState.cycleShip(1);
                     } else if (this.shipRenameButton.isHit(x, y)) {
                        this.gameState.showNameDialog("Ship Name", "Which name do you want to give this vessel?", 1);
                     } else {
                        int row;
                        if (x > this.screenWidth - this.screenWidth / 3 && x < this.screenWidth - this.screenWidth / 5) {
                           if (this.selectedCategory == 0) {
                              // Row = max(0, (screenHeight / 10 + y) / (screenHeight / 6) - 1). At
                              // height 720, y 150 gives 222 / 120 - 1 = 0 and y 300 gives 372 /
                              // 120 - 1 = 2.
                              row = Math.max(0, (this.screenHeight / 10 + y) / (this.screenHeight / 6) - 1);
                              if (row < 9 && Catalog.getInstance().getWeapon(row) != null && Catalog.getInstance().getWeapon(row).missileSlot == -1) {
                                 this.gameState.playFeedback(this.gameState.inSimulator);
                                 this.draggedItem = row;
                                 this.dragPointX = x;
                                 this.dragPointY = y;
                              }
                           } else if (this.selectedCategory == 1) {
                              // Missile rows add 5 to map back to catalog weapon indices 5..8.
                              row = Math.max(0, (this.screenHeight / 10 + y) / (this.screenHeight / 6) - 1) + 5;
                              if (row < 9 && Catalog.getInstance().getWeapon(row) != null && Catalog.getInstance().getWeapon(row).missileSlot >= 0) {
                                 this.gameState.playFeedback(this.gameState.inSimulator);
                                 this.draggedItem = row;
                                 this.dragPointX = x;
                                 this.dragPointY = y;
                              }
                           } else if (this.selectedCategory == 2) {
                              row = Math.max(0, (this.screenHeight / 10 + y) / (this.screenHeight / 6) - 1);
                              if (row < 4 && Catalog.getInstance().getShield(row) != null) {
                                 this.gameState.playFeedback(this.gameState.inSimulator);
                                 this.draggedItem = row;
                                 this.dragPointX = x;
                                 this.dragPointY = y;
                              }
                           } else if (this.selectedCategory == 3) {
                              row = Math.max(0, (this.screenHeight / 10 + y) / (this.screenHeight / 6) - 1);
                              if (row < 3 && Catalog.getInstance().getBooster(row) != null) {
                                 this.gameState.playFeedback(this.gameState.inSimulator);
                                 this.draggedItem = row;
                                 this.dragPointX = x;
                                 this.dragPointY = y;
                              }
                           } else if (this.selectedCategory == 4) {
                              row = Math.max(0, (this.screenHeight / 10 + y) / (this.screenHeight / 6) - 1);
                              if (row < 4 && Catalog.getInstance().getModule(row) != null) {
                                 this.gameState.playFeedback(this.gameState.inSimulator);
                                 this.draggedItem = row;
                                 this.dragPointX = x;
                                 this.dragPointY = y;
                              }
                           }
                        } else if (x < this.screenWidth - this.screenWidth / 3) {
                           // picking an equipped part off the ship model starts dragging it out
                           if (this.selectedCategory != 0 && this.selectedCategory != 1) {
                              if (this.selectedCategory == 2) {
                                 if (this.gameState.getActiveShip().getShield() != null) {
                                    projectToScreen(this.gameState.rotatingShip.thrustMesh.getWorldCenter(), this.projectedPos);
                                    if (x >= this.projectedPos.x - this.screenWidth / 20 && y >= this.projectedPos.y - this.screenWidth / 20 && x <= this.projectedPos.x + this.screenWidth / 20 && y <= this.projectedPos.y + this.screenWidth / 20) {
                                       // Touching a fitted part within screenWidth / 20 takes it
                                       // off the ship, frees its stock count and starts dragging
                                       // it from the mount.
                                       this.draggedItem = this.gameState.getActiveShip().getShield().index;
                                       this.dragPointX = (int)this.projectedPos.x;
                                       this.dragPointY = (int)this.projectedPos.y;
                                       this.gameState.getActiveShip().getShield().used--;
                                       this.gameState.getActiveShip().setShield(null);
                                       this.gameState.playSound(this.gameState.sfxDrill, 0.6F);
                                    }
                                 }
                              } else if (this.selectedCategory == 3) {
                                 if (this.gameState.getActiveShip().getBooster() != null) {
                                    projectToScreen(this.gameState.rotatingShip.glowMesh.getWorldCenter(), this.projectedPos);
                                    if (x >= this.projectedPos.x - this.screenWidth / 20 && y >= this.projectedPos.y - this.screenWidth / 20 && x <= this.projectedPos.x + this.screenWidth / 20 && y <= this.projectedPos.y + this.screenWidth / 20) {
                                       this.draggedItem = this.gameState.getActiveShip().getBooster().index;
                                       this.dragPointX = (int)this.projectedPos.x;
                                       this.dragPointY = (int)this.projectedPos.y;
                                       this.gameState.getActiveShip().getBooster().used--;
                                       this.gameState.getActiveShip().setBooster(null);
                                       this.gameState.playSound(this.gameState.sfxDrill, 0.6F);
                                    }
                                 }
                              } else if (this.selectedCategory == 4) {
                                 for(int node = 0; node < this.gameState.rotatingShip.moduleNodes.length; ++node) {
                                    if (this.gameState.getActiveShip().getSubsystem(node) != null) {
                                       projectToScreen(this.gameState.rotatingShip.moduleNodes[node].getWorldCenter(), this.projectedPos);
                                       if (x >= this.projectedPos.x - this.screenWidth / 20 && y >= this.projectedPos.y - this.screenWidth / 20 && x <= this.projectedPos.x + this.screenWidth / 20 && y <= this.projectedPos.y + this.screenWidth / 20) {
                                          this.draggedItem = this.gameState.getActiveShip().getSubsystem(node).index;
                                          this.dragPointX = (int)this.projectedPos.x;
                                          this.dragPointY = (int)this.projectedPos.y;
                                          this.gameState.getActiveShip().getSubsystem(node).used--;
                                          this.gameState.getActiveShip().setSubsystem(node, null);
                                          this.gameState.playSound(this.gameState.sfxDrill, 0.6F);
                                          break;
                                       }
                                    }
                                 }
                              }
                           } else {
                              for(int pod = 0; pod < this.gameState.rotatingShip.weaponPods.length; ++pod) {
                                 if (this.gameState.getActiveShip().getWeapon(pod) != null) {
                                    projectToScreen(this.gameState.rotatingShip.weaponPods[pod].getWorldCenter(), this.projectedPos);
                                    if (x >= this.projectedPos.x - this.screenWidth / 20 && y >= this.projectedPos.y - this.screenWidth / 20 && x <= this.projectedPos.x + this.screenWidth / 20 && y <= this.projectedPos.y + this.screenWidth / 20) {
                                       this.draggedItem = this.gameState.getActiveShip().getWeapon(pod).index;
                                       this.dragPointX = (int)this.projectedPos.x;
                                       this.dragPointY = (int)this.projectedPos.y;
                                       this.gameState.getActiveShip().getWeapon(pod).used--;
                                       this.gameState.getActiveShip().setWeapon(pod, null);
                                       this.gameState.playSound(this.gameState.sfxDrill, 0.6F);
                                       break;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  } else if (this.buyButton.isHit(x, y) && !this.gameState.offline && !this.gameState.levelLoading && !this.gameState.requestPending) {
                     Catalog catalog = Catalog.getInstance();
                     // detailIndex of 100 or more stands for a ship model (spec index + 100, set
                     // by the info button); lower values index into the selected category.
                     if (this.detailIndex >= 100) {
                        if (this.gameState.profile.getRank() >= catalog.getHull(this.detailIndex - 100).tier) {
                           this.gameState.hud.buyItem(catalog.getHull(this.detailIndex - 100).getTypeKey());
                        }
                     } else {
                        switch(this.selectedCategory) {
                           case 0:
                              if (this.gameState.profile.getRank() >= catalog.getWeapon(this.detailIndex).tier) {
                                 this.gameState.hud.buyItem(catalog.getWeapon(this.detailIndex).getTypeKey());
                              }
                              break;
                           case 1:
                              // Same +5 offset as the category 1 list, so the detail index maps to
                              // the right weapon.
                              if (this.gameState.profile.getRank() >= catalog.getWeapon(this.detailIndex + 5).tier) {
                                 this.gameState.hud.buyItem(catalog.getWeapon(this.detailIndex + 5).getTypeKey());
                              }
                              break;
                           case 2:
                              if (this.gameState.profile.getRank() >= catalog.getShield(this.detailIndex).tier) {
                                 this.gameState.hud.buyItem(catalog.getShield(this.detailIndex).getTypeKey());
                              }
                              break;
                           case 3:
                              if (this.gameState.profile.getRank() >= catalog.getBooster(this.detailIndex).tier) {
                                 this.gameState.hud.buyItem(catalog.getBooster(this.detailIndex).getTypeKey());
                              }
                              break;
                           case 4:
                              if (this.gameState.profile.getRank() >= catalog.getModule(this.detailIndex).tier) {
                                 this.gameState.hud.buyItem(catalog.getModule(this.detailIndex).getTypeKey());
                              }
                              break;
                           default:
                              break;
                        }
                     }
                  } else if (this.moreCreditButton.isHit(x, y) && !this.gameState.offline) {
                     this.inStore = true;
                     this.setButtonLabels(2);
                     this.showMessageRes(0, false);
                  }

                  // The action buttons set detailIndex even if one of the branches above just
                  // handled the tap, so this runs after them on purpose.
                  if (this.selectedCategory >= 0) {
                     for(int i = 0; i < this.actionButtons.length; ++i) {
                        if (this.actionButtons[i].isHit(x, y)) {
                           this.detailIndex = i;
                           this.setButtonLabels(2);
                           break;
                        }
                     }
                  }

                  // Info opens the active hull's detail view, 100 plus its spec index.
                  if (this.infoButton.isHit(x, y) && this.detailIndex == -1) {
                     this.detailIndex = this.gameState.getActiveShip().getSpec().index + 100;
                     this.setButtonLabels(2);
                  }

                  if (this.gameState.pendingRotation == 0.0F && !this.inStore) {
                     for(int i = 0; i < this.categoryButtons.length; ++i) {
                        if (this.categoryButtons[i].isHit(x, y)) {
                           // Tabs 0-1 and 2+ show opposite sides of the ship; crossing between the
                           // groups queues a half turn (pi) and flips shipFlipped, which records
                           // the side now shown.
                           if (i >= 2 && !this.shipFlipped) {
                              this.gameState.pendingRotation = (float) Math.PI;
                              this.shipFlipped = true;
                           } else if (i < 2 && this.shipFlipped) {
                              this.gameState.pendingRotation = (float) Math.PI;
                              this.shipFlipped = false;
                           }

                           this.selectedCategory = i;
                           // Rows 0..2 always get Info buttons; row 3 for every category but
                           // boosters, and row 4 only for guns.
                           for(int j = 0; j < 3; ++j) {
                              this.actionButtons[j].setVisible(true);
                           }

                           switch(this.selectedCategory) {
                              case 0:
                                 this.actionButtons[3].setVisible(true);
                                 this.actionButtons[4].setVisible(true);
                                 break;
                              case 1:
                                 this.actionButtons[3].setVisible(true);
                                 this.actionButtons[4].setVisible(false);
                                 break;
                              case 2:
                                 this.actionButtons[3].setVisible(true);
                                 this.actionButtons[4].setVisible(false);
                                 break;
                              case 3:
                                 this.actionButtons[3].setVisible(false);
                                 this.actionButtons[4].setVisible(false);
                                 break;
                              case 4:
                                 this.actionButtons[3].setVisible(true);
                                 this.actionButtons[4].setVisible(false);
                                 break;
                              default:
                                 break;
                           }

                           // Choosing a category restores the hangar labels and closes any detail
                           // view.
                           this.setButtonLabels(6);
                           this.detailIndex = -1;
                           break;
                        }
                     }
                  }
                  break;
               case 10:
                  // The HUD stepping flag is cleared first and set again only by the stepping tap.
                  this.frameStepping = false;
                  if (this.playerShip != null) {
                     if (SpaceActivity.frameStepDebug) {
                        // With SpaceActivity.frameStepDebug, holding the top-right corner (right fifth,
                        // top eighth) advances one extra frame of 1/60 s per tap after the first;
                        // any other tap clears the flag.
                        if (x > this.screenWidth * 8 / 10 && y < this.screenHeight / 8) {
                           if (this.gameState.frameStepping) {
                              this.gameState.updateFrame(16.6666667);
                           }

                           this.gameState.frameStepping = true;
                           this.frameStepping = this.gameState.frameStepping;
                        } else {
                           this.gameState.frameStepping = false;
                           this.frameStepping = false;
                        }
                     }

                     // Paused flight: abort ends the tutorial by finishing the activity, or ends
                     // any other mission with result -3, which the result screen reports as
                     // aborted.
                     if (this.gameState.isPaused()) {
                        if (this.buttons[0].isHit(x, y)) {
                           this.togglePause();
                           if (this.gameState.currentMissionType == 19) {
                              this.gameState.spaceActivity.finish();
                           } else {
                              this.gameState.endMission(-3, 2);
                           }
                        } else if (this.buttons[4].isHit(x, y)) {
                           this.togglePause();
                        } else if (this.buttons[1].isHit(x, y)) {
                           this.gameState.invertY = !this.gameState.invertY;
                           this.buttons[1].setText(this.gameState.invertY ? com.velriza.armada.R.string.invert2 : com.velriza.armada.R.string.invert1);
                        } else if (this.buttons[2].isHit(x, y)) {
                           this.gameState.fixedStick = !this.gameState.fixedStick;
                           this.buttons[2].setText(this.gameState.fixedStick ? com.velriza.armada.R.string.fixed2 : com.velriza.armada.R.string.fixed1);
                        } else if (this.buttons[3].isHit(x, y)) {
                           ++this.gameState.stickSize;
                           if (this.gameState.stickSize == 3) {
                              this.gameState.stickSize = 0;
                           }

                           this.buttons[3].setText(this.gameState.stickSize == 0 ? com.velriza.armada.R.string.joystick1 : (this.gameState.stickSize == 1 ? com.velriza.armada.R.string.joystick2 : com.velriza.armada.R.string.joystick3));
                        } else if (this.buttons[8].isHit(x, y)) {
                           ++this.gameState.sensitivity;
                           if (this.gameState.sensitivity == 3) {
                              this.gameState.sensitivity = 0;
                           }

                           this.buttons[8].setText(this.gameState.sensitivity == 0 ? com.velriza.armada.R.string.sens1 : (this.gameState.sensitivity == 1 ? com.velriza.armada.R.string.sens2 : com.velriza.armada.R.string.sens3));
                        } else if (this.buttons[5].isHit(x, y)) {
                           ++this.gameState.brightness;
                           if (this.gameState.brightness == 3) {
                              this.gameState.brightness = 0;
                           }

                           WindowManager.LayoutParams attributes = this.activity.getWindow().getAttributes();
                           attributes.screenBrightness = this.gameState.brightness == 2 ? -1.0F : (this.gameState.brightness == 0 ? 0.8F : 1.0F);
                           this.activity.getWindow().setAttributes(attributes);
                           this.buttons[5].setText(this.gameState.brightness == 0 ? com.velriza.armada.R.string.brightness0 : (this.gameState.brightness == 1 ? com.velriza.armada.R.string.brightness1 : com.velriza.armada.R.string.brightness2));
                        } else if (this.buttons[6].isHit(x, y)) {
                           this.gameState.vibrationOff = !this.gameState.vibrationOff;
                           this.buttons[6].setText(this.gameState.vibrationOff ? com.velriza.armada.R.string.vibrationoff : com.velriza.armada.R.string.vibrationon);
                        } else if (this.buttons[7].isHit(x, y)) {
                           this.gameState.musicMuted = !this.gameState.musicMuted;
                           this.buttons[7].setText(this.gameState.musicMuted ? com.velriza.armada.R.string.musicoff : com.velriza.armada.R.string.musicon);
                           if (this.gameState.musicMuted && this.gameState.music != null && this.gameState.music.isPlaying()) {
                              this.gameState.music.stop();
                           }
                        }
                     } else if (this.flightPauseButton.isHit(x, y) && !this.gameState.isPaused()) {
                        this.togglePause();
                     } else if (this.gameState.lockedTarget == null) {
                        // touches outside the joystick zone go to the ship controls
                        if (this.joystickX != -1 && this.joystickX != this.screenWidth / 6 || y <= this.screenHeight / 3 || !(x < this.screenWidth / 2.5)) {
                           this.playerShip.firing = false;
                           // The fire button is a cell-sized box centred on (fireButtonX,
                           // fireButtonY); a tap in its upper right part fires the guns, and
                           // firing is cleared first so any other tap stops them.
                           if (x > this.fireButtonX - this.cellSize / 2 + this.cellSize / 3 && y > this.fireButtonY - this.cellSize / 2 && x < this.fireButtonX + this.cellSize / 2 && y < this.fireButtonY + this.cellSize / 2 - this.cellSize / 3) {
                              this.playerShip.firing = true;
                           } else if (this.playerShip.getBooster() != null && x > this.fireButtonX - this.cellSize / 4 && y > this.fireButtonY + this.cellSize / 2 - this.cellSize / 3 && x < this.fireButtonX + this.cellSize / 2 && y < this.fireButtonY + this.cellSize / 2 + this.cellSize / 6) {
                              // The booster strip under the fire button toggles the thrust;
                              // thrustTimer resets only when switching off, and boosterState
                              // mirrors the state.
                              if (!this.playerShip.thrusting) {
                                 this.playerShip.setThrust(true);
                                 this.boosterState = 1;
                              } else {
                                 this.playerShip.thrustTimer = 0;
                                 this.playerShip.setThrust(false);
                                 this.boosterState = 0;
                              }
                           } else if (this.playerShip.target != null && this.playerShip.target.type == 1 && this.playerShip.target.state == 1 && this.playerShip.target.isActive() && x > this.fireButtonX - this.cellSize / 2 - this.cellSize / 4 && y > this.fireButtonY - this.cellSize / 2 && x < this.fireButtonX - this.cellSize / 2 + this.cellSize / 3 && y < this.fireButtonY + this.cellSize / 2) {
                              this.playerShip.lockTimer = 1 - this.playerShip.lockTimer;
                           } else if (this.gameState.currentMissionType != 16 || x <= this.screenWidth - this.screenWidth / 8 - this.screenWidth / 20 || y <= this.screenHeight / 4 - this.screenWidth / 20 || x >= this.screenWidth - this.screenWidth / 8 + this.screenWidth / 16 + this.screenWidth / 20 || y >= this.screenHeight / 4 + this.screenWidth / 16 + this.screenWidth / 20) {
                              for(int i = 0; i < 4; ++i) {
                                 if (x >= this.buttonScreenX[this.playerShip.missileCounts[i]] && y >= this.buttonScreenY[this.playerShip.missileCounts[i]] && x <= this.buttonScreenX[this.playerShip.missileCounts[i]] + this.screenWidth / 12 && y <= this.buttonScreenY[this.playerShip.missileCounts[i]] + this.screenWidth / 12 && this.playerShip.fireMissile(i)) {
                                    if (!this.gameState.vibrationOff) {
                                       SpaceActivity.performHaptic(i == 0 ? 0 : (i == 1 ? 1 : 3));
                                    }

                                    // Each missile slot gets a fixed value for flashScreen: 20,
                                    // 5, 50 and 30 for slots 0..3; haptic patterns are 0, 1, 3 and
                                    // 3.
                                    this.flashScreen(i == 0 ? 20 : (i == 1 ? 5 : (i == 2 ? 50 : 30)), Color.DEFAULT);
                                    break;
                                 }
                              }
                           } else {
                              this.gameState.swapTurret();
                           }

                           // Module buttons: type 3 starts a boost of 30, type 0 toggles target
                           // lock, type 1 starts the ability with 20.
                           if (this.moduleButtons != null) {
                              for(int slot = 0; slot < this.moduleButtons.length; ++slot) {
                                 if (this.moduleButtons[slot] != null && this.moduleButtons[slot].isHit(x, y)) {
                                    if (this.playerShip.getSubsystem(slot).index == 3) {
                                       this.playerShip.startBoost(30);
                                    } else if (this.playerShip.getSubsystem(slot).index == 0) {
                                       this.gameState.toggleTargetLock();
                                    } else if (this.playerShip.getSubsystem(slot).index == 1) {
                                       this.playerShip.startAbility(20);
                                    }
                                    break;
                                 }
                              }
                           }
                        } else {
                           // With fixedStick the joystick is pinned at (width/6, two thirds of
                           // the height); otherwise it anchors where the finger landed. The touch
                           // offset restarts at zero.
                           if (this.gameState.fixedStick) {
                              this.joystickX = this.screenWidth / 6;
                              this.joystickY = this.screenHeight - this.screenHeight / 3;
                           } else {
                              this.joystickX = x;
                              this.joystickY = y;
                           }

                           this.touchY = 0.0D;
                           this.touchX = 0.0D;
                        }
                     }
                  }
                  break;
               default:
                  break;
            }
         }
      }
   }

    public final void resetTiming() {
        // Reallocates a zeroed array of the same length, so frameTimes must already be non-null
        // here.
        this.frameTimes = new double[this.frameTimes.length];
        // A frameTime of 0 makes the next frame only record its time, so no stale elapsed time is
        // averaged in.
        this.frameTime = 0L;
        this.deltaTime = 0.0D;
    }

    public final void setTouchMode(int touchMode) {
        // 1 is a one-finger drag and 2 a pinch; see onTouchMove.
        this.touchMode = touchMode;
    }

    public final void onTouchMove(int x, int y) {
        // Moves are ignored while fadeTimer is above 50; setTouchDelay and setTouchDelayLong set it to
        // 100 or 150, which blocks this handler.
        if (SpaceGame.inputEnabled && this.fadeTimer <= 50 && this.messageText == null) {
            // lastTouch advances only in mode 1, so in other modes each move adds its whole offset
            // from the touch-down point.
            this.dragDistance += Math.abs(x - this.lastTouchX) + Math.abs(y - this.lastTouchY);
            // Touch steering applies only while the game has no joystick angle from another input.
            if(this.gameState.screenState == 10 && this.playerShip != null && this.gameState.joystickAngle == null) {
                if(this.joystickX > 0) {
                    // With a floating joystick, only drags starting left of two-thirds of the width
                    // steer. With the fixed joystick, drags in the left half below the top quarter steer.
                    if ((gameState.fixedStick || x >= this.screenWidth * 2 / 3) && (!gameState.fixedStick || x >= this.screenWidth / 2 || y <= this.screenHeight / 4)) {
                        if (x < this.screenWidth * 2 / 3 + this.screenWidth / 20) {
                            if (!gameState.fixedStick) {
                                this.joystickY = -1;
                                this.joystickX = -1;
                            }
                            // The fixed joystick keeps joystickX and joystickY. A floating one has
                            // both set to -1.
                            this.touchY = this.touchX = 0.0D;
                        }
                    } else {
                        // The finger offset from the anchor becomes the steering input that
                        // onDrawFrame caps to the stick radius.
                        this.touchX = x - this.joystickX;
                        this.touchY = y - this.joystickY;
                    }
                }
            } else if(this.gameState.screenState == 6) {
                // In the hangar the absolute finger position is passed on for the drag snapping in
                // onDrawFrame.
                this.dragX = x;
                this.dragY = y;
            } else if(this.gameState.screenState == 5) {
                // The bottom tenth is the button bar, so moves there do not touch the camera.
                if(y < this.screenHeight * 9 / 10) {
                    // A nonzero zoomCountdown, set to 1000 by startCameraMove, blocks camera
                    // drags until it reaches zero.
                    if(this.pendingState == 0 && this.zoomCountdown == 0) {
                        // The camera position is read so the pinch step applies from where the
                        // camera is now.
                        this.spaceScene.getCamera().fillPosition(this.mapCameraPos);
                        if(this.touchMode == 2) {
                            if(this.spanBefore > this.spanNow) {
                                // The result is negative when zooming out and positive when
                                // zooming in. With spanBefore 2, spanNow 1 and width 960:
                                // -2*100*1920/960/1 = -400.
                                this.zoomStep = (int) (-this.spanBefore * 100.0F * REF_W / this.screenWidth / this.spanNow);
                            } else if(this.spanBefore < this.spanNow) {
                                // Zooming in gives a positive step: span 1 to 2 at width 960 gives
                                // 2 * 100 * 1920 / 960 / 1 = 400.
                                this.zoomStep = (int) (this.spanNow * 100.0F * REF_W / this.screenWidth / this.spanBefore);
                            }
                            this.spaceScene.getCamera().setPosition(this.mapCameraPos);
                            this.pinched = true;
                        } else if(!this.pinched) {
                            // Panning moves the camera opposite to the finger, 4 * 1920 / width
                            // units per pixel: 10 pixels at width 960 gives 80.
                            this.dragX = (this.lastTouchX - x) * 4 * 1920 / this.screenWidth;
                            this.dragY = (this.lastTouchY - y) * 4 * 1920 / this.screenWidth;
                        }
                    } else if(this.pendingState > 0) {
                        if(this.gameState.currentMissionType == 18) {
                            // The simulator grid scrolls four times the finger movement, clamped
                            // between -1.5 * width and 0.
                            this.gridOffsetX = (int) Math.min(0, Math.max(-this.screenWidth * 1.5, this.gridOffsetX - (this.lastTouchX - x) * 4));
                        }
                    }
                }
            }

            if(this.touchMode == 1) {
                this.lastTouchX = x;
                this.lastTouchY = y;
            }

        }
    }

    public final void setDragging() {
        // Only sets the dragStarted flag.
        this.dragStarted = true;
    }

    public final void requestExit() {
        // Only sets the exitRequested flag.
        this.exitRequested = true;
    }


    /**
     * Starts the zoom from the current map camera toward the offered missions.
     */
    final void startCameraMove() {
        // Map the selected grid cells to 3D engine coordinates
        Vec3 toTarget = new Vec3(
                ((this.gameState.missionXs[0] + this.gameState.missionXs[this.gameState.profile.getRank() > 1 ? 1 : 0]) / 2 + 1)
                        * 400,
                ((this.gameState.missionYs[0] + this.gameState.missionYs[this.gameState.profile.getRank() > 1 ? 1 : 0]) / 2
                        + (this.gameState.profile.getRank() > 1
                              && Math.abs(this.gameState.missionYs[0] - this.gameState.missionYs[1]) > 1 ? 0.6
                                      : 1.0)
                        - (this.gameState.profile.getRank() > 1 ? 0.0 : 0.5)) * 400.0,
                (float) (-800.0 - 600.0 * (this.gameState.profile.getRank() > 1
                        ? Math.hypot(this.gameState.missionXs[1] - this.gameState.missionXs[0],
                                this.gameState.missionYs[1] - this.gameState.missionYs[0]) : 1.0)));

        // The velocity is the remaining distance per millisecond over a 1000 ms zoom. Missions at
        // (2, 3) and (4, 3) above rank 1 give a target of (1600, 1600, -2000).
        toTarget.sub(this.spaceScene.getCamera().getPosition());
        toTarget.scale(0.001f);
        this.cameraVelocity.set(toTarget);

        // 1000 ms of zoom, during which onDrawFrame moves the camera and the map ignores drags.
        this.zoomCountdown = 1000;
    }

    public final CombatShip getIncomingMissile() {
        // Returns the missile stored by setIncomingMissile, typed as CombatShip.
        return this.incomingMissile;
    }

    public final void setTouchDelayLong() {
        // 150 frames block taps for 60 frames and moves for 100.
        this.fadeTimer = 150;
    }

    public final void setTouchDelay() {
        // 100 frames block taps for 10 frames and moves for 50.
        this.fadeTimer = 100;
    }

    /**
     * Pinch on the sector map (touch mode 2): the finger span of the previous and of the current
     * move event.
     */
    public final void setZoom(float previousSpan, float span) {
        // Spans are compared and divided in onTouchMove, so a zero span would make the step
        // infinite.
        this.spanBefore = previousSpan;
        this.spanNow = span;
    }
}
