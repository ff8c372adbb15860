package com.velriza.armada.main;

import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.WindowManager;
import com.engine.render.af;
import com.engine.render.aw;
import com.engine.render.ay;
import com.engine.render.az;
import com.engine.render.bb;
import com.engine.render.bi;
import com.velriza.armada.engine.GameScene;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.engine.Missile;
import com.velriza.armada.text.TextFont;
import com.velriza.armada.text.TextMetrics;

import java.util.ArrayList;

public final class GameRenderer implements GLSurfaceView.Renderer {
    public static aw fadeColor;
    public static aw cursorTint;
    public static aw[] dimSprites;
    public static aw[] bonusTints;
    public static aw[] blueShades;
    public static aw[] alertColors;
    public static aw[] alertSprites;
    public static aw magentaColor;
    public int screenWidth;
    public int screenHeight;
    GameScene scene;
    com.a.a.a.e lensFlare;
    volatile int frameCount;
    volatile float fadeProgress;
    int lastPhase;
    float cameraZoom;
    boolean loaded;
    public int criticalCountdown;
    com.a.a.a.g reflectivePlane;
    NinePatchRenderer bannerGroup;
    NinePatchRenderer activePanel;
    NinePatchRenderer navGroup;
    NinePatchRenderer dialogGroup;
    NinePatchRenderer backgroundDrawer;
    String communicationText;
    boolean confirmed;
    public int damageFlash;
    public boolean blueFlash;
    boolean buttonSoundPending;
    boolean dataLoaded;
    HudButton[] buttons;
    private bb textureManager;
    private int idleFrames;
    private int idleTimerSeconds;
    private String pendingMessage;
    private int pendingMessageId;
    private double currentTime;
    private double aimY;
    private CombatShip playerShip;
    private az markerSprite;
    private az backdrop;
    private boolean bestModule;
    private int menuSelection;
    private float displayedExperience;
    int frameSkip;
    int fireButtonX;
    public int aiLevel;
    boolean exitRequested;
    private HudButton[] tabButtons;
    private HudButton[] sideButtons;
    private HudButton[] dialogButtons;
    private HudButton[] extraButtons;
    private HudButton okButton;
    private HudButton cancelButton;
    private HudButton backButton;
    private HudButton nextButton;
    private HudButton previousButton;
    private HudButton pauseButton;
    private HudButton fireButton;
    private long frameTime;
    private double deltaTime;
    private int touchStartX;
    private int touchStartY;
    private int touchX;
    private int touchY;
    private int blinkRate;
    HudButton menuButton;
    private float actionTime;
    private int cooldown;
    private boolean inMenu;
    private boolean showTerrain;
    private boolean paused;
    private int idleTimer;
    private Missile trackedMissile;
    private int blinkTimer;
    private int bonusFrames;
    private int fadeTimer;
    private int gridOffsetX;
    private int boostLevel;
    private int bestTargetScore;
    private int frameTimeIndex;
    private int frameTimeIndex2;
    private int scrollOffset;
    private aw accentColor;
    private int starIndex;
    private float scrollVelocity;
    private int scrollTarget;
    int[] slotOrder;
    HudButton helpButton;
    public com.a.a.n canvas;
    Resources resources;
    bi camera;
    af effectsRenderer;
    com.a.a.a.b skybox;
    int dragStartX;
    int dragStartY;
    double scrollX;
    double scrollY;
    TextFont smallFont;
    TextFont bodyFont;
    TextFont titleFont;
    TextFont labelFont;
    TextFont captionFont;
    private HudButton[] popupButtons = new HudButton[5];
    /**
     * -1 means nothing is selected. hoveredIndex and dragSlot use the same convention.
     */
    public int selectedIndex = -1;
    private final int maxSlots;
    private double[] frameTimes;
    private ay cameraPos;
    private int dragSlot;
    private final int fadeDuration;
    private ay fixedAim;
    private ay fromPos;
    private ay music;
    private ay joystickMode;
    private ay brightness;
    private ay dragPos;
    private ay anchorPos;
    private int[] buttonScreenX;
    private int[] buttonScreenY;
    private ay animationTimer;
    TextMetrics textMetrics;
    int hoveredIndex;
    private ArrayList messages;
    private SpaceActivity activity;
    SpaceGame game;
    private aw dimPaint;

    public GameRenderer(SpaceActivity ac) {
        // maxSlots matches the length of frameTimes.
        this.maxSlots = 6;
        this.frameTimes = new double[6];
        this.cameraPos = new ay();
        this.dragSlot = -1;
        // fadeDuration is fixed at 9000 for the life of the renderer.
        this.fadeDuration = 9000;
        this.fixedAim = new ay();
        this.fromPos = new ay();
        this.music = new ay();
        this.joystickMode = new ay();
        this.brightness = new ay();
        this.dragPos = new ay();
        this.anchorPos = new ay();
        this.buttonScreenX = new int[4];
        this.buttonScreenY = new int[4];
        this.animationTimer = new ay();
        this.textMetrics = new TextMetrics();
        this.hoveredIndex = -1;
        this.messages = new ArrayList<>(4);
        Log.d("actistate", "new renderer");
        this.activity = ac;
        this.game = SpaceGame.getInstance();
        // The renderer registers itself as the game's UI on creation. The colour tables below are
        // static, so each new renderer rebuilds them for every user of these fields.
        this.game.setUi(this);
        // Each colour table is indexed the same way: indices 0 to 2 go from light to full
        // strength, 3 and 4 are progressively darker, and 5 is the palest tint. blueShades adds a
        // sixth pale shade, which is used as the panel filter.
        dimSprites = new aw[6];
        dimSprites[0] = new aw(255, 100, 100);
        dimSprites[1] = new aw(255, 50, 50);
        dimSprites[2] = new aw(255, 0, 0);
        dimSprites[3] = new aw(128, 0, 0);
        dimSprites[4] = new aw(24, 0, 0);
        dimSprites[5] = new aw(255, 150, 150);
        bonusTints = new aw[6];
        bonusTints[0] = new aw(100, 255, 100);
        bonusTints[1] = new aw(50, 255, 50);
        bonusTints[2] = new aw(0, 255, 0);
        bonusTints[3] = new aw(0, 175, 0);
        bonusTints[4] = new aw(0, 20, 0);
        bonusTints[5] = new aw(150, 255, 150);
        blueShades = new aw[7];
        blueShades[0] = new aw(100, 100, 255);
        blueShades[1] = new aw(50, 50, 255);
        blueShades[2] = new aw(0, 0, 255);
        blueShades[3] = new aw(0, 0, 128);
        blueShades[4] = new aw(0, 0, 32);
        blueShades[5] = new aw(200, 200, 255);
        blueShades[6] = new aw(150, 150, 255);
        alertColors = new aw[6];
        alertColors[0] = new aw(255, 255, 100);
        alertColors[1] = new aw(255, 255, 50);
        alertColors[2] = new aw(255, 255, 0);
        alertColors[3] = new aw(128, 128, 0);
        alertColors[4] = new aw(20, 20, 0);
        alertColors[5] = new aw(255, 255, 150);
        alertSprites = new aw[6];
        alertSprites[0] = new aw(150, 150, 150);
        alertSprites[1] = new aw(100, 100, 100);
        alertSprites[2] = new aw(50, 50, 50);
        alertSprites[3] = new aw(25, 25, 25);
        alertSprites[5] = new aw(225, 225, 225);
        magentaColor = new aw(255, 0, 255);
        fadeColor = new aw(255, 200, 115);
        cursorTint = new aw(72, 57, 255);
        this.dimPaint = new aw(255, 255, 255, 255);
        final WindowManager.LayoutParams params = ac.getWindow().getAttributes();
        // A value of -1 is the WindowManager.LayoutParams override-none value, so setting 2 leaves
        // the system brightness in charge. Setting 0 dims the window to 80%, and any other setting
        // forces full brightness.
        params.screenBrightness = this.game.configLevelB == 2?-1f:this.game.configLevelB == 0?0.8f:1f;
        ac.getWindow().setAttributes(params);
    }
    /**
     * Converts a count of seconds to "mm:ss", padding each field to two digits. For example, 125
     * gives "02:05". Minutes are not capped, so 6000 gives "100:00". Zero or negative input gives
     * "00:00".
     */
    private static String formatTime(long a) {
        String result;
        if(a <= 0) {
            result = "00:00";
        } else {
            long r1 = a/60;
            if(r1 < 10) {
                result = "0";
            } else {
                result = "";
            }
            result += r1+":";
            a = a-60*r1;
            if(a < 10) {
                result += "0";
            }
            result += a;
        }
        return result;
    }
    /**
     * Type 1 shows the commander portrait with a name caption. Type 2 shows the same portrait with
     * a smile overlay and a dark fade across the bottom twentieth, and has no caption. Any other
     * type shows the soldier portrait with a different caption.
     */
    private void drawCrewPortrait(int type, int x, int y) {
        if(type == 1){
            this.canvas.a(this.textureManager.d("commander"), x+4, y-5, 256, 256, this.screenWidth/5, this.screenWidth/5, 100, false);
            this.bodyFont.drawText(this.canvas, "Cmdr Nadarov", this.screenWidth/(60)+x, (int)(y+this.screenWidth/5.5), 50, aw.b);
        }else if(type == 2){
            this.canvas.a(this.textureManager.d("commander"), x+4, y-5, 256, 256, this.screenWidth/5, this.screenWidth/5, 100, false);
            // The smile offsets and sizes are fixed fractions of the screen width, so the overlay
            // stays aligned with the portrait, which is also sized at screenWidth/5.
            this.canvas.a(this.textureManager.d("commanderSmile"), (int)(x+4+this.screenWidth/13.474), (int)(y-5+this.screenWidth/14.545), 32, 16, Math.round(this.screenWidth/40f), Math.round(this.screenWidth/80f), 100, false);
            
            this.canvas.a(this.textureManager.d("fadeblack"), x+4, y-5+this.screenWidth/5-this.screenWidth/20, 8, 64, this.screenWidth/5, this.screenWidth/20, 100, false);
        } else{
            this.canvas.a(this.textureManager.d("soldier"), x+4, y-5, 256, 256, this.screenWidth/5, this.screenWidth/5, 100, false);
            this.bodyFont.drawText(this.canvas, "Cmdr Stalker", this.screenWidth/40+x, (int)(y+this.screenWidth/5.5), 50, aw.b);
        }
    }

    private void drawMapNode(int mission, int reward, int difficulty, int gridX, int gridY, boolean compact){
        this.drawMapNodeDetail(mission, reward, difficulty, gridX, gridY, compact, false);
    }

    private void drawMapNodeDetail(int mission, int reward, int difficulty, int gridX, int gridY, boolean compact, boolean locked){
        if(compact){
            this.joystickMode.b(gridX, gridY, 0);
        }else{
            // grid cells are 400 world units wide
            this.fixedAim.b(gridX*400, (float)((gridY+0.5)*400.0), 0);
            this.moveSprite(this.fixedAim, this.fromPos);
            this.fixedAim.b((gridX+1)*400, (float)((gridY+1.5)*400.0), 0);
            this.moveSprite(this.fixedAim, this.music);
            if(this.fromPos != null && this.music != null){
                this.joystickMode.b(this.fromPos.b+(this.music.b-this.fromPos.b)+this.screenWidth/8, this.fromPos.c, 0);
            }
        }
        if(this.joystickMode == null)return;
        if(compact){
            // The title panel above a compact node is only drawn on screens taller than about 780
            // pixels, which is when screenHeight/30 exceeds 25. On shorter screens, and for locked
            // nodes, the panel is skipped.
            if(!locked && this.screenHeight/30 > 25){
            this.activePanel.drawWithFilter(this.canvas, (int)this.joystickMode.b-this.screenWidth/10, (int)((int)this.joystickMode.c-this.screenHeight/5.8),this.screenWidth/5, this.screenHeight/30, 100, blueShades[6]);
            }
        }else{
        // Alpha drops as cooldown rises: a cooldown of 500 gives 100 - 50 = 50. The mission image
        // uses cooldown/14, so it fades more slowly than the panel and the text.
        this.activePanel.drawWithFilter(this.canvas, (int)this.joystickMode.b-this.screenWidth/8, (int)this.joystickMode.c-this.screenHeight/8,this.screenWidth/4, (int)(this.screenHeight/3.7), 100-this.cooldown/10, blueShades[6]);
        }
        String missionName = this.resources.getStringArray(com.velriza.armada.R.array.missions)[mission];
        if(compact){
            this.canvas.a(this.textureManager.d(missionName), (int)this.joystickMode.b-this.screenWidth/16+2, (int)(this.joystickMode.c-this.screenHeight/7)+2, 128, 128, this.screenWidth/8, this.screenWidth/8, 100, false);
        // A locked node gets a translucent overlay at 75 alpha on top of its image, plus a
        // "Locked" caption. Its name and title panel are not drawn.
        if(locked){this.canvas.a(this.backdrop, (int)this.joystickMode.b-this.screenWidth/16+2, (int)(this.joystickMode.c-this.screenHeight/7)+2, 8, 8, this.screenWidth/8, this.screenWidth/8, 75, false);
        this.titleFont.drawText(this.canvas, "Locked", (int)this.joystickMode.b-this.screenWidth/20, (int)(this.joystickMode.c-this.screenHeight/24)+3, 100, aw.b);
        }
        }else{
            this.canvas.a(this.textureManager.d(missionName), (int)this.joystickMode.b-this.screenWidth/8+4, (int)(this.joystickMode.c-this.screenHeight/8+this.screenHeight/3.75-this.screenWidth/8-4.0), 128, 128, this.screenWidth/8, this.screenWidth/8, 100-this.cooldown/14, false);
        }
        if(compact){
            if(!locked){
            this.smallFont.measure(missionName, this.textMetrics);
            this.smallFont.drawText(this.canvas, missionName, (int)this.joystickMode.b-this.textMetrics.width/2, (int)((int)this.joystickMode.c-this.screenHeight/6.7), 100, aw.b);
            }
        }else{
        this.bodyFont.drawText(this.canvas, missionName, this.screenWidth/128+((int)this.joystickMode.b-this.screenWidth/8), this.screenWidth/32+((int)this.joystickMode.c-this.screenWidth/12), 100-this.cooldown/10, aw.b);
        }
        if(difficulty > 0){
        this.smallFont.drawText(this.canvas, "Difficulty", (int)this.joystickMode.b+this.screenWidth/128, (int)this.joystickMode.c-this.screenHeight/20, 100-this.cooldown/10, aw.b);
        // two rows of five stars
        for(int i = 0, j = 0;i < 10;++i, ++j){
            this.canvas.a(this.textureManager.d(i < difficulty?"star":"nostar"), (int)this.joystickMode.b+this.screenWidth/128+this.screenWidth*j/48, (int)this.joystickMode.c-this.screenHeight/22+(i < 5?0:this.screenHeight/32), 32, 32, this.screenWidth/48, this.screenWidth/48, 100-this.cooldown/10, false);
        if(j == 4)j = -1;
        }
        }
        if(reward > 0){
            this.canvas.a(this.textureManager.d("coin"), (int)this.joystickMode.b+this.screenWidth/64, (int)this.joystickMode.c+this.screenHeight/32, 64, 64, this.screenWidth/45, this.screenWidth/45, 100, false);
            this.smallFont.drawText(this.canvas, "+"+reward, (int)this.joystickMode.b+this.screenWidth/24, (int)this.joystickMode.c+this.screenHeight/18, 100-this.cooldown/10, aw.b);
        
        }
        if(!compact){
            this.canvas.a(this.textureManager.d("fade"), (int)this.joystickMode.b+this.screenWidth/128, (int)this.joystickMode.c+this.screenHeight/12, 128, 8, this.screenWidth/10, this.screenHeight/60, 100, false);
        if(this.game != null && this.game.powerGrid != null && this.game.powerGrid.levels != null){
            // levels[gridX][gridY] is read as a percentage across a bar one tenth of the screen
            // wide. Subtracting screenWidth/140, which is half the indicator's width, centres the
            // marker on that point. For example, on a 1400-pixel-wide screen a level of 50 puts
            // the centre 70 pixels into the bar.
            this.canvas.a(this.textureManager.d("indicator"), (int)(this.joystickMode.b+this.screenWidth/128+this.screenWidth/10*this.game.powerGrid.levels[gridX][gridY]/100-this.screenWidth/140), (int)this.joystickMode.c+this.screenHeight/10, 16, 16, this.screenWidth/70, this.screenWidth/70, 100, false);
        
        }
        }
    }


    private void drawShipCard(Projectile pilot, int x, int y, boolean highlighted, boolean selected){
        if(highlighted){
            this.activePanel.drawWithFilter(this.canvas, x, y, (int)(this.screenWidth/3.25), this.screenHeight/3, 255, blueShades[6]);
        }else{
            this.bannerGroup.drawWithFilter(this.canvas, x, y, (int)(this.screenWidth/3.25), this.screenHeight/3, 255, blueShades[6]);
        }

          this.canvas.a(this.textureManager.d("ship"+pilot.shipType), this.screenWidth/128+x, this.screenHeight/128+y, 128, 128, this.screenWidth/10, this.screenWidth/10, 90, false);
        if(pilot.shieldLevel > 0){
            this.canvas.a(this.textureManager.d("shield"+pilot.shieldLevel), this.screenWidth/(24*2)+x, (int)(y+this.screenHeight/5.4), 64, 64, this.screenWidth/25, this.screenWidth/25, 90, false);
            
        }
        if(pilot.boostLevel > 0){
            this.canvas.a(this.textureManager.d("boost"+pilot.boostLevel), this.screenWidth/24+x+(this.screenWidth/(24*2)), (int)(y+this.screenHeight/5.4), 64, 64, this.screenWidth/25, this.screenWidth/25, 90, false);
            
        }
        // Module icons start at column i+2 because the first two icon columns on this row belong
        // to the shield and boost icons. Gun icons use their own row further down, starting at
        // column 0.
        for(int i = 0;i < pilot.moduleLevels.length;++i){
            if(pilot.moduleLevels[i] > 0){
                this.canvas.a(this.textureManager.d("module"+pilot.moduleLevels[i]), this.screenWidth/(24*2)+x+(this.screenWidth*(i+2)/24), (int)(y+this.screenHeight/5.4), 64, 64, this.screenWidth/25, this.screenWidth/25, 90, false);
            
            }
        }
        for(int i = 0;i < pilot.gunLevels.length;++i){
            if(pilot.gunLevels[i] > 0){
                this.canvas.a(this.textureManager.d("gun"+pilot.gunLevels[i]), this.screenWidth/(24*2)+x+(this.screenWidth*i/24), (int)(y+this.screenHeight/3.8), 64, 64, this.screenWidth/25, this.screenWidth/25, 90, false);
            
            }
        }
          // The rank abbreviation, followed by a space, is measured first so the pilot name can
          // start right where the rank text ends.
          this.smallFont.measure(this.resources.getStringArray(com.velriza.armada.R.array.ranks_short)[pilot.rank()]+" ", this.textMetrics);
        // A selected card draws its rank and name in the default colour. Otherwise a highlighted
        // card uses the pale blue shade and a plain card uses the base blue.
        this.smallFont.drawText(this.canvas, this.resources.getStringArray(com.velriza.armada.R.array.ranks_short)[pilot.rank()]+" ", this.screenWidth/10+x, this.screenHeight/25+y, 100, selected?aw.b:blueShades[highlighted?5:0]);
        this.bodyFont.drawText(this.canvas, pilot.pilotName, this.textMetrics.width+x+this.screenWidth/10, this.screenHeight/25+y, 100, selected?aw.b:blueShades[highlighted?5:0]);
            this.smallFont.drawText(this.canvas, "Ship: "+pilot.shipName, this.screenWidth/10+x, this.screenHeight/25+y+this.screenHeight/36, 100, blueShades[highlighted?5:0]);
        // Both percentages use integer division and so truncate: 2 wins out of 3 missions shows
        // 66%. The zero checks stop a division by zero for a pilot with no missions or no shots.
        this.smallFont.drawText(this.canvas, pilot.missions+" Missions "+(pilot.missions == 0?0:(pilot.missionsWon*100/pilot.missions))+"%won", this.screenWidth/10+x, this.screenHeight/25+y+this.screenHeight*2/36, 100, blueShades[highlighted?5:0]);
        this.smallFont.drawText(this.canvas, pilot.kills+" Kills / "+pilot.msKills+" M-S", this.screenWidth/10+x, this.screenHeight/25+y+this.screenHeight*4/36, 100, blueShades[highlighted?5:0]);
        this.smallFont.drawText(this.canvas, "Hitrate: "+(pilot.shotsFired == 0?0:(pilot.shotsHit*100/pilot.shotsFired))+"%", this.screenWidth/10+x, this.screenHeight/25+y+this.screenHeight*5/36, 100, blueShades[highlighted?5:0]);
        this.smallFont.drawText(this.canvas, "Balance: "+(pilot.balance > 0?"+":"")+pilot.balance, this.screenWidth/10+x, this.screenHeight/25+y+this.screenHeight*3/36, 100, blueShades[highlighted?5:0]);
        // One star per rank is drawn down the card's left edge, capped at ten whatever the rank.
        for(int i = 0;i < Math.min(10, pilot.rank());++i){
            this.canvas.a(this.textureManager.d("star"), x+2, this.screenHeight/50+y+this.screenWidth*i/55, 32, 32, this.screenWidth/64, this.screenWidth/64, 100, false);
        
        }
    }
    private void drawShipSlot(int i, int x, int y){
        // The card is highlighted when this slot is the game's selected wingman. Slot cards are
        // never drawn as selected.
        this.drawShipCard(this.game.wingmanRecords[i], x, y, i == this.game.selectedWingman, false);
    }
    private NinePatchRenderer createPanel(int type){
         return new NinePatchRenderer(this.resources, type);
    }
    private void selectSlot(int index){
        // Flying requires the game's canFly check to pass. If it fails, the chosen index is still
        // stored as missionIndex so it can be resumed once equipment is sorted, and the equipment
        // warning is shown.
        if(this.game.canFly()){
            // The mission starts straight away, moving to state 11, only when the repair time has
            // passed or at least 1000 repairs are available. Otherwise the mission is still
            // selected, but the player gets the repair warning instead of a state change.
            if(this.game.profile.repairTime-System.currentTimeMillis() <= 0 || this.game.profile.getRepairs() >= 1000){
                this.setButtonLabels(1);
            this.game.selectMission(index);
            this.setState(11);
            }else{
                this.game.selectMission(index);
                // With no repairs left, outside online mode and with no first extra button yet,
                // the HUD is hidden before the warning appears.
                if(this.game.profile.getRepairs() == 0 && !this.game.onlineMode && this.extraButtons[0] == null){
                    this.game.hud.hide();
                    try {
                Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                }
                this.showMessageRes(com.velriza.armada.R.string.repair_warning, true);
            }
        }else{
            this.game.missionIndex = index;
            this.showMessageRes(com.velriza.armada.R.string.equipment_warning, true);
        }
    }

}
