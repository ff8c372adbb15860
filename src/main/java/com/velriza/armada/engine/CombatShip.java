/*
 * A combat ship entity for a 3D space game. Its constructors hang explosion, spark and glow meshes
 * on the model, and reset() refills hull, shield, power and ammunition from the hull, shield and
 * booster specs. Each update() either plays the three-layer explosion that kill() started, or runs
 * one of two target pickers: one for the player-controlled ship and one for AI ships, whose picker
 * feeds a timer-driven manoeuvre state machine, steerToward() and the gun and missile checks.
 * Energy, repair, spin, thrust and movement follow. The shared `game` object supplies the entity
 * list and pools, and scratch vectors carry values between the methods within one frame. setSpec()
 * and the weapon array must be filled before reset(), because reset() calls initWeaponMounts(),
 * which indexes weapons by mount.
 */
package com.velriza.armada.engine;

import android.util.Log;

import com.engine.render.Color;
import com.engine.render.Polygon;
import com.engine.render.Primitives;
import com.engine.render.Vec3;
import com.velriza.armada.entity.Catalog;
import com.velriza.armada.entity.EngineSpec;
import com.velriza.armada.entity.Hull;
import com.velriza.armada.entity.Module;
import com.velriza.armada.entity.Vessel;
import com.velriza.armada.entity.Weapon;
import com.velriza.armada.entity2.Entity;
import com.velriza.armada.entity2.Scrap;
import com.velriza.armada.entity2.Shot;
import com.velriza.armada.entity.craft.type.ScorpionShip;
import com.velriza.armada.entity.craft.type.TransportGlowShip;
import com.velriza.armada.main.GameRenderer;
import com.velriza.armada.main.SpaceActivity;
import com.velriza.armada.main.SpaceGame;

import java.util.ArrayList;

/**
 * Every constructor sets type to 1, and the target scans below cast any entity of type 1 to
 * CombatShip, so that value must stay paired with this class.
 */
public class CombatShip extends Entity {

    /**
     * Loaded once when the class loads; the constructors and fireMissile call
     * Catalog.getInstance() directly instead of reading this field.
     */
    protected static Catalog catalog = Catalog.getInstance();

    /**
     * spinX feeds spinYaw and spinY feeds spinPitch, both scaled by the frame's seconds, so these
     * are angular rates per second. update() moves them toward targetSpinX/Y by at most spinAccel
     * per second and keeps them within ±maxSpin.
     */
    public double spinX, spinY;
    /**
     * Written only for entities of type 10, after their spin is applied.
     */
    public double prevSpinX, prevSpinY;
    /**
     * When set, update() moves the ship along cachedVelocity instead of its heading, and AI aiming
     * leads the player along it. Only reset() creates cachedVelocity, and only for
     * player-controlled ships, so the flag is only usable on those.
     */
    public boolean useCachedVelocity;
    public boolean thrusting, playerControlled;
    public boolean firing;
    /**
     * reset() fills these from maxHull, shield capacity and maxPower. Shots, shield upkeep and
     * thrust take power; regeneration is capped so power never rises above maxPower.
     */
    public double hull, shield, power;
    /**
     * Worked example for reset(): with screenWidth 1500 and a 10-character name, 1500/1.5 = 1000,
     * minus 3·1500/250 = 18, gives 982.
     */
    public int labelOffset;
    /**
     * Milliseconds left in the current timed AI state; each timed state counts it down and changes
     * state at zero.
     */
    int stateTimer;
    /**
     * Milliseconds before another flyby sound may play; set to 2500 after each one.
     */
    int flybyCooldown;
    /**
     * While above zero, kill() returns at once; update() counts it down to zero.
     */
    public int launchCooldown;
    public Vec3 cachedVelocity;
    protected Polygon shieldMesh;
    public Polygon[] weaponPods, moduleNodes;
    public Polygon thrustMesh, glowMesh;
    /**
     * Fixed at 16 entries, so the clearing loops run to 16 and not to weapons.length.
     */
    public boolean[] fireFlags = new boolean[16];
    /**
     * Per-mount milliseconds until the mount may fire again, set to 60000 / cooldown. A cooldown
     * of 300 gives 200 ms. update() counts each entry down, stopping at zero.
     */
    public int[] reloadTimers;
    public Entity target;
    /**
     * thrustTimer, when above zero during thrust, turns thrust off as it runs out. aiState holds
     * one of the state constants below.
     */
    public int thrustTimer, aiState;
    /**
     * boostTimer and abilityTimer hold milliseconds left, and are set to -1 when they expire. A
     * non-zero lockTimer keeps the player's current target from being replaced by the automatic
     * picker.
     */
    public int boostTimer, abilityTimer, lockTimer;
    public int chargeTimer;
    /** Ms left of the flash an energy-stealer hit shows; the HUD counts it down. */
    public int drainFlashTime;
    /**
     * Ships whose cloakLevel is above 75 in absolute value are skipped as targets. An AI ship at
     * exactly 100 switches to -99 instead of firing.
     */
    public double cloakLevel;
    protected int[] slotsA, slotsB;
    /**
     * Signed angular errors between heading and aim point, worked out by steerToward().
     */
    public double aimErrorX, aimErrorY;
    /**
     * Scales the AI aim spread in steerToward() and the chance of random evasions. Zero blocks
     * startDodge(). For group 1, reset() sets it to 100 − 10·difficulty, so difficulty 3 gives 70.
     */
    public float aggression;

    /**
     * One timer and one texture stage per explosion layer; layer 0 drives the whole death
     * sequence.
     */
    protected int[] explosionTimers = new int[3], explosionStage = new int[3];
    /**
     * Filled by reset() for the player. Entry k counts how many missile kinds below k have
     * ammunition. With ammunition only in kinds 0 and 3, entry 3 becomes 1.
     */
    public int[] missileCounts;
    public int gunRounds;
    /**
     * Missiles left on each mount; fireMissile() takes one from the mount it uses.
     */
    private int[] ammoLeft;
    /**
     * Total missiles per missile slot kind (0 to 4), summed over the mounts. It drops in step with
     * ammoLeft and is read by getAmmo() and the AI missile checks.
     */
    private int[] ammoCounts = new int[5];

    /**
     * Reused each frame for the movement step, so no new vector is allocated.
     */
    protected Vec3 frameDelta = new Vec3();

    protected double targetSpinX, targetSpinY;
    /**
     * Three billboard explosion layers and two spark planes, each a child of the model and also
     * added to the world.
     */
    protected Polygon[] explosionFx, sparkFx;
    public Polygon glowFx;
    protected String displayName;
    protected Weapon[] weapons;
    private Module[] subsystems;
    private Hull shipDesign;
    private EngineSpec shieldSpec;
    private Vessel booster;
    /**
     * Index into game.explosionSounds, chosen in reset().
     */
    private int explosionSound;
    /**
     * Milliseconds the model stays tinted neutral after a hit; addFlash() only ever raises it.
     */
    private double flashTime;

    // Fade level of the shield mesh
    private float shieldFlash, shieldFlashTarget;

    // Dummy entity attached to the player, used as a fallback target
    private Entity followPoint;

    // Transient per-frame targeting state
    public Entity evadeTarget, tempTarget;

    // AI navigation states
    protected final int stateStationary = 0;
    protected final int stateEvading = 1;
    protected final int stateScatter = 2;
    protected final int stateSpinning = 3;
    protected final int stateTracking = 4;
    protected final int stateIdle = 5;
    protected final int stateRecovery = 6;
    /**
     * stateLoop and stateTurn are entered only by subtype 23 from the idle state. Both end in
     * stateStationary with thrust off when stateTimer runs out.
     */
    protected final int stateLoop = 7;
    protected final int stateTurn = 8;

    // Scratch vectors
    protected Vec3 tempVelocity = new Vec3(), tempUp = new Vec3();
    /**
     * tempPos carries the aim point from steerToward() to the gun and missile alignment checks
     * later in the same update(). The turret code in fireWeapons() also overwrites it.
     */
    private Vec3 tempPos = new Vec3(), tempForceA = new Vec3(), tempForceB = new Vec3();

    /**
     * Sets only the defaults shared by all constructors. No spec, weapons or effect meshes are
     * created here.
     */
    public CombatShip() {
        this.missileCounts = new int[4];
        this.gunRounds = -1;
        this.type = 1;
    }

    /**
     * Builds a ship from a catalog hull: loads its model and texture, copies the spec, sizes the
     * per-mount ammunition, then creates the explosion, spark and optional glow meshes.
     */
    private CombatShip(int catalogIndex) {

        super(Catalog.getInstance().getHull(catalogIndex).modelFile, Catalog.getInstance().getHull(catalogIndex).textureFile);

        this.missileCounts = new int[4];
        this.gunRounds = -1;
        this.type = 1;

        // Must run before ammoLeft is sized, because that reads shipDesign.weaponMounts.
        setSpec(Catalog.getInstance().getHull(catalogIndex));

        if (shipDesign.weaponMounts != null) {
            // Without weapon mounts ammoLeft stays null. setSpec() also leaves weapons null in
            // that case, and reset() only touches ammoLeft when weapons is set.
            this.ammoLeft = new int[shipDesign.weaponMounts.length];
        }

        // Runs before the effect meshes are placed, since each one is translated to
        // model.getWorldCenter().
        this.model.build();
        this.model.clearColor();

        this.explosionFx = new Polygon[3];
        for (int m = 0; m < 3; m++) {

            // Layer sizes are 4 radii for layer 0, a random 2 to 3 radii for layer 1, and 2 radii
            // for layer 2. A radius of 50 gives 200, 100–150 and 100.
            double explosionScale;
            if (m == 0) {
                explosionScale = this.radius * 4.0F;
            } else if (m == 1) {
                explosionScale = Math.random() * this.radius + this.radius * 2.0F;
            } else {
                explosionScale = this.radius * 2.0F;
            }
            this.explosionFx[m] = Primitives.plane(1, (float) explosionScale);

            this.explosionFx[m].translate(this.model.getWorldCenter());
            // Each layer gets a random tilt between −π/2 and π/2 on every axis, so the three
            // planes do not line up.
            this.explosionFx[m].rotateX((float) (Math.random() * Math.PI - Math.PI / 2.0D));
            this.explosionFx[m].rotateY((float) (Math.random() * Math.PI - Math.PI / 2.0D));
            this.explosionFx[m].rotateZ((float) (Math.random() * Math.PI - Math.PI / 2.0D));
            this.explosionFx[m].enableBillboarding();

            // Layers 1 and 2 are pushed off centre by up to ±0.75 radius on each axis; layer 0
            // stays centred.
            if (m > 0) {
                this.explosionFx[m].translate((float) (Math.random() * this.radius * 1.5D - this.radius * 0.75D),
                        (float) (Math.random() * this.radius * 1.5D - this.radius * 0.75D),
                        (float) (Math.random() * this.radius * 1.5D - this.radius * 0.75D));
            }

            this.explosionFx[m].setTexture("explosion0");
            // Opacity is 80 times a random factor from 0.75 to 1.25, divided by layer+1. Layer 0
            // gets 60–100 and layer 2 gets 20–33.
            this.explosionFx[m].setTransparency((int) (80.0D * (Math.random() / 2.0D + 0.75D) / (m + 1)));
            this.explosionFx[m].setVisible(false);
            this.explosionFx[m].setAdditive();
            this.explosionFx[m].disableLighting();
            this.explosionFx[m].setColor(Color.NEUTRAL);
            this.model.addChild(this.explosionFx[m]);
            game.getWorld().addObject(this.explosionFx[m]);
        }

        // Two spark planes of size 10 with random colours. The second is turned π about X below,
        // so the pair face opposite ways.
        this.sparkFx = new Polygon[2];
        for (int m = 0; m < 2; m++) {
            this.sparkFx[m] = Primitives.plane(1, 10.0F);
            this.sparkFx[m].setTexture("wave");
            this.sparkFx[m].setRgb((int) (Math.random() * 255.0D), (int) (Math.random() * 255.0D), (int) (Math.random() * 255.0D));
            this.sparkFx[m].setVisible(false);
            this.model.addChild(this.sparkFx[m]);
            game.getWorld().addObject(this.sparkFx[m]);
        }
        this.sparkFx[1].rotateX((float) Math.PI);

        // Only hulls with a glow mount get the glow plane, sized radius/9 and placed at that
        // mount.
        if (this.shipDesign.glowMount != null) {
            this.glowFx = Primitives.plane(2, this.radius / 9F);
            this.glowFx.setTexture("glow");
            this.glowFx.enableBillboarding();
            this.glowFx.disableLighting();
            this.glowFx.setTransparency(50);
            this.glowFx.translate(this.shipDesign.glowMount);
            this.glowFx.setVisible(false);
            this.model.addChild(this.glowFx);
            game.getWorld().addObject(this.glowFx);
        }

        Log.i("size", this.subtype + " " + this.radius);
    }

    /**
     * typeTag is not used; the call only delegates to the catalog constructor.
     */
    public CombatShip(int catalogIndex, byte typeTag) {

        this(catalogIndex);
    }

    /**
     * Builds a ship from a model name and image only, with no hull spec, sparks or glow. The
     * explosion layers are smaller: 3, 1.5–2.5 and 1.5 radii, with fixed opacities of 75, 37 and
     * 25.
     */
    private CombatShip(String name, String imagePath) {
        super(name, imagePath);

        this.missileCounts = new int[4];
        this.gunRounds = -1;
        this.type = 1;

        this.explosionFx = new Polygon[3];
        for (int m = 0; m < 3; m++) {

            double fxSize;
            if (m == 0) {
                fxSize = this.radius * 3.0F;
            } else if (m == 1) {
                fxSize = Math.random() * this.radius + 1.5D * this.radius;
            } else {
                fxSize = 1.5D * this.radius;
            }
            this.explosionFx[m] = Primitives.plane(1, (float) fxSize);
            this.explosionFx[m].enableBillboarding();
            this.explosionFx[m].translate(this.model.getWorldCenter());

            if (m > 0) {
                this.explosionFx[m].translate((float) (Math.random() * this.radius * 1.5D - this.radius * 0.75D), (float) (Math.random() * this.radius * 1.5D - this.radius * 0.75D),
                        (float) (Math.random() * this.radius * 1.5D - this.radius * 0.75D));
            }

            this.explosionFx[m].setTexture("explosion0");
            this.explosionFx[m].setTransparency(75 / (m + 1));
            this.explosionFx[m].setVisible(false);
            this.explosionFx[m].disableLighting();
            this.explosionFx[m].setColor(Color.NEUTRAL);
            this.explosionFx[m].setAdditive();
            this.model.addChild(this.explosionFx[m]);
            game.getWorld().addObject(this.explosionFx[m]);
        }

        Log.i("size", this.subtype + " " + this.radius);
    }

    public CombatShip(String name, String imagePath, byte typeTag) {

        this(name, imagePath);
    }

    /**
     * Fires each ready gun mount. A mount with a firing direction acts as a turret and picks its
     * own target. Other mounts shoot along the ship's facing. Missile mounts (missileSlot not −1)
     * are left to fireMissile().
     */
    private void fireWeapons() {

        // Group 1 ships hold fire while the player's, or entity slot 1's, ability timer runs. The
        // same freeze test appears in setThrust(), fireMissile() and update().
        if (game.player == null || this.group != 1 || game.player.abilityTimer <= 0 && (!game.getEntities()[1].isTargetable() || ((CombatShip) game.getEntities()[1]).abilityTimer <= 0)) {
            for (int mount = 0; mount < 16; mount++) {
                this.fireFlags[mount] = false;
            }

            // Collects the extra cost of charged shots. It is subtracted once after the loop and
            // capped at the current power, so this step never drives power below zero.
            int weaponDrain = 0;
            if (this.weapons != null) {
                for (int mount = 0; mount < this.weapons.length; mount++) {
                    // Power is checked against the value left after earlier mounts in this loop
                    // paid for plain shots. Charged costs are deferred, so later mounts still see
                    // full power and can charge as well.
                    if (this.weapons[mount] != null && this.weapons[mount].missileSlot == -1 && this.reloadTimers[mount] == 0 && this.power >= this.weapons[mount].energyCost) {
                        // Turret mount: aim at the nearest hostile inside its firing arc
                        if (this.shipDesign.firingDirections != null && this.shipDesign.firingDirections[mount] != null) {

                            // Turrets fire only when difficulty is above 0.
                            if (game.difficulty > 0) {
                                Entity bestTarget = null;
                                float bestRange = Float.MAX_VALUE;
                                for (Entity candidate : game.getEntities()) {
                                    // Candidates are enemy ships whose cloak is no more than 75 in
                                    // absolute value, or any active enemy entity of type 6.
                                    if (candidate != null && (candidate.type == 1 && Math.abs(((CombatShip) candidate).cloakLevel) <= 75.0D || candidate.type == 6)
                                            && candidate.isActive() && candidate.group != this.group) {
                                        candidate.model.fillTranslation(this.scratch);
                                        this.weaponPods[mount].writeWorldCenter(this.tempVelocity);
                                        // Range is measured from this pod to the candidate's model
                                        // translation, and must lie strictly between 100 and 2600.
                                        // The arc test below uses the candidate's location
                                        // instead.
                                        float dist = this.tempVelocity.distance(this.scratch);
                                        if (dist > 100.0f && dist < 2600.0f && dist < bestRange) {
                                            this.scratch.set(candidate.location);
                                            this.weaponPods[mount].writeWorldCenter(this.tempVelocity);
                                            this.scratch.sub(this.tempVelocity);
                                            // An all-zero firing direction means the turret can
                                            // fire any way. Otherwise the pod-to-candidate vector
                                            // must lie within about 1.414 rad (0.45π, about 81°)
                                            // of the direction.
                                            if ((this.shipDesign.firingDirections[mount].x != 0.0f || this.shipDesign.firingDirections[mount].y != 0.0f || this.shipDesign.firingDirections[mount].z != 0.0f)
                                                    && !(this.shipDesign.firingDirections[mount].angle(this.scratch) < 1.413716694115407)) {
                                                continue;
                                            }
                                            bestTarget = candidate;
                                            bestRange = dist;
                                        }
                                    }
                                }
                                // If the chosen target is the capital ship and its section 2 is
                                // gone, the shot goes to armour segment 0 while section 0 lives,
                                // and to segment 1 otherwise. A chosen segment 0 whose section is
                                // gone is swapped for segment 1. update() applies the same rule.
                                Entity capitalCandidate = bestTarget;
                                if (game.capitalShip != null && game.capitalShip.isActive()) {
                                    if (capitalCandidate == game.capitalShip) {
                                        if (game.capitalShip.sectionHealth[2] <= 0.0D) {
                                            capitalCandidate = game.capitalShip.sectionHealth[0] > 0.0D ? game.capitalShip.armorSegments[0] : game.capitalShip.armorSegments[1];
                                        }
                                    } else if (capitalCandidate == game.capitalShip.armorSegments[0] && game.capitalShip.sectionHealth[0] <= 0.0D) {
                                        capitalCandidate = game.capitalShip.armorSegments[1];
                                    }
                                }
                                if (capitalCandidate != null) {
                                    // If the shot pool has no free entry, the mount is skipped
                                    // without setting its reload, so it tries again next frame.
                                    Shot shot = (Shot) game.findFreeEntity(5);
                                    if (shot != null) {
                                        this.weaponPods[mount].writeWorldCenter(this.scratch);
                                        this.tempPos.set(capitalCandidate.location);
                                        // Lead the target by its speed and distance
                                        if (this.type == 1) {
                                            this.tempVelocity.set(capitalCandidate.heading);
                                            double jitterFactor = this.group == 0 ? 1.0D + Math.random() * 0.2D - 0.1D : 1.0D + Math.random() * 1.0D / game.difficulty - 0.5D / game.difficulty;
                                            this.tempVelocity.scale((float) (jitterFactor * (capitalCandidate.speed * capitalCandidate.location.distance(this.location) / 2000.0D)));
                                            this.tempPos.add(this.tempVelocity);
                                        }
                                        this.tempVelocity.set(this.tempPos);
                                        this.tempVelocity.sub(this.scratch);
                                        // The unit vector from the pod to the led aim point sets
                                        // the shot's direction.
                                        this.tempVelocity = this.tempVelocity.normalize();

                                        shot.moveTo(this.scratch);
                                        this.scratch = this.tempVelocity.cross(game.unitZ);
                                        this.scratch = this.scratch.normalize();
                                        shot.model.setOrientation(this.tempVelocity, this.scratch);
                                        shot.spinPitch((float) Math.PI / 2F);
                                        // This branch sets the reload but takes no power; for
                                        // turrets, power only decides whether the mount is tried.
                                        this.reloadTimers[mount] = 60000 / this.weapons[mount].cooldown;
                                        shot.setOwner(this);
                                        shot.setWeapon(this.weapons[mount]);
                                    }
                                }
                            }
                        } else if (this.shipDesign.firingDirections == null || this.target != null && !(this.weaponPods[mount].getWorldCenter().distance(this.target.location) > 2250.0F)) {

                            Shot shot;
                            if (this.weapons[mount].index == 2) {
                                // gunRounds is the ammunition of kind-2 weapons. It is
                                // decremented once per launch and blocks further launches when it
                                // reaches 0. At -1 it never reaches 0 this way, so launches go
                                // unlimited.
                                if (this.gunRounds == 0) {
                                    continue;
                                }
                                --this.gunRounds;
                                shot = (Shot) game.findFreeEntity(5, 2);
                            } else {
                                // Kind 14 fires no shot. It only plays its sound once every 1000
                                // counts of chargeTimer, and this file never counts that back
                                // down.
                                if (this.weapons[mount].index == 14) {
                                    if (this.chargeTimer == 0) {
                                        this.chargeTimer = 1000;
                                        game.playSoundPanned(game.sfxSuperLaser, Math.max(0.0F, 1.0F - this.location.distance(game.player.location) / 5000.0F), this.target == game.player ? 2 : 1);
                                    }
                                    continue;
                                }
                                shot = (Shot) game.findFreeEntity(5);
                            }
                            if (shot != null) {
                                // The shots-fired statistic counts only the player's shots.
                                if (this.playerControlled) {
                                    ++game.shotsFired;
                                }

                                this.weaponPods[mount].writeWorldCenter(this.scratch);
                                shot.moveTo(this.scratch);
                                this.model.fillDirection(this.tempVelocity);
                                this.model.fillUp(this.tempUp);
                                shot.model.setOrientation(this.tempVelocity, this.tempUp);
                                shot.setOwner(this);
                                shot.setWeapon(this.weapons[mount]);
                                // Certain mounts get a quarter-turn roll on the shot mesh: mounts
                                // 0–1 of hull 0, every mount of hull 1, all but mount 2 of hull 2,
                                // and mounts 2 and up of hull 3.
                                if (this.shipDesign.index == 0 && mount < 2 || this.shipDesign.index == 1 || this.shipDesign.index == 2 && mount != 2 || this.shipDesign.index == 3 && mount > 1) {
                                    shot.spinRoll((float) Math.PI / 2F);
                                }

                                // Worked example: a cooldown of 300 gives 200 ms, and an active
                                // boost halves it to 100 ms for every kind except 2.
                                this.reloadTimers[mount] = 60000 / this.weapons[mount].cooldown;
                                if (this.weapons[mount].index != 2 && this.boostTimer > 0) {
                                    this.reloadTimers[mount] /= 2;
                                }

                                // At full power, shots are charged and drain double
                                if (this.power < this.shipDesign.maxPower || this.group == 1 || this.weapons[mount].index == 2 || game.screenState == 1) {
                                    this.power -= this.weapons[mount].energyCost;
                                } else {
                                    shot.setCharged(this.weapons[mount]);
                                    weaponDrain += this.weapons[mount].energyCost * 2;
                                }

                                if (this.playerControlled && this.weapons[mount].index != 2) {
                                    // The player's shots flash the screen with strength min(7,
                                    // damage/2), tinted by weapon kind. Kind 2 gives no flash.
                                    game.ui.flashScreen(Math.min(7, this.weapons[mount].damage / 2), this.weapons[mount].index == 0 ? GameRenderer.yellowShades[1] : (this.weapons[mount].index == 1 ? GameRenderer.blueShades[1] : (this.weapons[mount].index == 3 ? GameRenderer.magentaColor : Color.NEUTRAL)));
                                }
                            }
                        }
                    }
                }
            }

            this.power -= Math.min(this.power, weaponDrain);
        }
    }

    /**
     * Starts a 2–4 s spin from any state but spinning. One axis, picked at random, gets a full
     * positive or negative target; the other axis keeps its previous target.
     */
    private void startSpin() {

        if (this.aiState != stateSpinning) {
            this.stateTimer = (int) ((Math.random() * 2.0D + 2.0D) * 1000.0D);
            switch ((int) (Math.random() * 4.0D)) {
                case 0:
                    this.targetSpinX = this.shipDesign.maxSpinX;
                    break;
                case 1:
                    this.targetSpinX = -this.shipDesign.maxSpinX;
                    break;
                case 2:
                    this.targetSpinY = this.shipDesign.maxSpinY;
                    break;
                case 3:
                    this.targetSpinY = -this.shipDesign.maxSpinY;
            }

            this.aiState = stateSpinning;
        }
    }

    public static boolean isSelectable() {
        return true;
    }

    /**
     * Clears only the targets; update() then winds the actual spin rates down at spinAccel.
     */
    public final void stopSpin() {
        this.targetSpinY = 0.0D;
        this.targetSpinX = 0.0D;
    }

    /**
     * Counts mounts 0 to range inclusive that carry this weapon index, so range must be less than
     * weapons.length. A range of 1 checks mounts 0 and 1.
     */
    public final int countWeaponType(int range, int weaponType) {
        int typeCount = 0;
        if (this.weapons == null) {
            return typeCount;
        }
        for (int mount = 0; mount <= range; mount++) {
            if (this.weapons[mount] != null && this.weapons[mount].index == weaponType) {
                ++typeCount;
            }
        }
        return typeCount;
    }

    @Override
    public void reset() {

        // Player-only setup follows. The follow point is attached to game.player rather than to
        // this ship, so game.player must already be this ship when reset() runs. AI ships use the
        // follow point as a fallback target.
        super.reset();
        if (this.playerControlled) {

            this.cachedVelocity = new Vec3();

            this.followPoint = new Entity(Polygon.createEmpty());
            this.followPoint.reset();
            game.player.addChild(this.followPoint);
            this.followPoint.setRotation(450.0F, 100.0F, 0.0F);
        }

        this.launchCooldown = 0;
        this.targetSpinX = 0.0D;
        this.targetSpinY = 0.0D;
        this.spinX = 0.0D;
        this.spinY = 0.0D;

        if (this.displayName != null) {
            this.labelOffset = (int) (game.ui.screenWidth / 1.5D - (this.displayName.length() - 7) * game.ui.screenWidth / 250);
        }

        if (this.weapons != null) {

            // Reallocates reloadTimers each time, so every mount starts ready; pods and mount
            // nodes are built only once.
            this.initWeaponMounts();

            // Missile totals are rebuilt from scratch, and each missile mount is refilled to its
            // weapon's full ammo.
            for (int t = 0; t < this.ammoCounts.length; t++) {
                this.ammoCounts[t] = 0;
            }

            for (int mount = 0; mount < this.weapons.length; mount++) {
                if (this.weapons[mount] != null && this.weapons[mount].missileSlot >= 0) {
                    this.ammoLeft[mount] = this.weapons[mount].ammo;
                    this.ammoCounts[this.weapons[mount].missileSlot] += this.weapons[mount].ammo;
                }
            }

            // Example: with ammunition in kinds 0 and 1 only, entry 1 becomes 1 and entry 2
            // becomes 2. Entry 3 stays as it was, because kind 3 has none.
            if (this.playerControlled) {

                if (this.ammoCounts[1] > 0) {
                    if (this.ammoCounts[0] == 0) {
                        this.missileCounts[1] = 0;
                    } else {
                        this.missileCounts[1] = 1;
                    }
                }

                if (this.ammoCounts[2] > 0) {
                    int empty = 0;
                    for (int indx = 0; indx < 2; indx++) {
                        if (this.ammoCounts[indx] == 0) {
                            ++empty;
                        }
                    }
                    this.missileCounts[2] = 2 - empty;
                }

                if (this.ammoCounts[3] > 0) {
                    int empty = 0;
                    for (int indx = 0; indx < 3; indx++) {
                        if (this.ammoCounts[indx] == 0) {
                            ++empty;
                        }
                    }
                    this.missileCounts[3] = 3 - empty;
                }
            }
        }

        // Ships under radius 200 get a fresh random explosion scale of 1 to about 1.67 on each
        // reset.
        if (this.explosionFx != null && this.radius < 200.0F) {

            for (int m = 0; m < this.explosionFx.length; m++) {

                if (this.explosionFx[m] != null) {

                    this.explosionFx[m].setScale((float) (1.0D + Math.random() / 1.5D));
                }
            }
        }

        if (this.sparkFx != null) {

            for (int idx = 0; idx < 2; idx++) {

                this.sparkFx[idx].setScale(5.0F);
                this.sparkFx[idx].setTransparency(100);
                this.sparkFx[idx].setVisible(false);
            }
        }

        // At difficulty above 1, a group 1 ship under radius 100 has a 10% chance of aggression 0,
        // which turns off its random evasions and aim spread.
        if (this.group == 1) {
            if (game.difficulty > 1 && this.radius < 100.0F && Math.random() < 0.1D) {
                this.aggression = 0.0F;
            } else {
                this.aggression = 100 - game.difficulty * 10;
            }
        }

        // The glow is shown unless screenState is 6, and is tinted by hull index. Hull indexes not
        // listed get the neutral colour.
        if (this.glowFx != null) {

            if (game.screenState != 6) {
                this.glowFx.setVisible(true);
            }

            switch (this.shipDesign.index) {
                case 0:
                    this.glowFx.setColor(GameRenderer.blueShades[2]);
                    break;
                case 1:
                    this.glowFx.setColor(GameRenderer.redShades[2]);
                    break;
                case 2:
                    this.glowFx.setColor(GameRenderer.yellowShades[2]);
                    break;
                case 3:
                    this.glowFx.setColor(GameRenderer.yellowShades[2]);
                    break;
                case 4:
                case 5:
                case 7:
                case 8:
                case 9:
                case 13:
                case 14:
                case 20:
                case 21:
                    this.glowFx.setColor(GameRenderer.yellowShades[1]);
                    break;
                case 11:
                    this.glowFx.setColor(GameRenderer.redShades[2]);
                    break;
                default:
                    this.glowFx.setColor(Color.NEUTRAL);
            }
        }

        // Subtypes 6 and 23 are cast to their own subclasses to reach lowerGlow, so those subtypes
        // must only be set on those classes.
        if (this.subtype == 6) {
            ((TransportGlowShip) this).lowerGlow.setVisible(true);
            ((TransportGlowShip) this).lowerGlow.setColor(Color.NEUTRAL);
        } else if (this.subtype == 23) {
            ((ScorpionShip) this).lowerGlow.setVisible(true);
            ((ScorpionShip) this).lowerGlow.setColor(Color.NEUTRAL);
        }

        // Bounds and location are refreshed from the model before the spec values are applied.
        this.refreshBounds();
        this.model.writeWorldCenter(this.location);
        // The current speed starts at the hull's base speed.
        this.speed = this.shipDesign.baseSpeed;

        // In mission type 14, the group 0 ships in entity slots 2 and 3 start with a random part
        // of their shield missing.
        if (this.shieldSpec != null) {

            this.shield = this.shieldSpec.capacity;
            if (game.currentMissionType == 14 && this.group == 0 && (this == game.getEntities()[2] || this == game.getEntities()[3])) {
                this.shield -= Math.random() * this.shieldSpec.capacity;
            }
        }

        this.hull = this.shipDesign.maxHull;
        this.power = this.shipDesign.maxPower;

        // The same ships lose up to all their power, up to maxHull/1.5 of hull here, and up to
        // maxHull/3 more below. With maxHull 300 that is up to 200 plus up to 100.
        if (game.currentMissionType == 14 && this.group == 0 && (this == game.getEntities()[2] || this == game.getEntities()[3])) {
            this.power -= Math.random() * this.shipDesign.maxPower;
            this.hull -= Math.random() * this.shipDesign.maxHull / 1.5D;
        }

        if (game.currentMissionType == 14 && this.group == 0 && (this == game.getEntities()[2] || this == game.getEntities()[3])) {
            this.hull -= Math.random() * this.shipDesign.maxHull / 3.0D;
        }

        // Group 0 ships and ships over radius 100 use sound 0, entities of type 6 use 2, and the
        // rest pick one of 0–2 at random.
        if (this.group == 0 || this.radius > 100.0F) {
            this.explosionSound = 0;
        } else if (this.type == 6) {
            this.explosionSound = 2;
        } else {
            this.explosionSound = (int) (Math.random() * 3.0D);
        }

        // These are set to 0 rather than −1. startBoost() and startAbility() only start from 0, so
        // each can be used once more after every reset.
        this.abilityTimer = 0;
        this.lockTimer = 0;
        this.boostTimer = 0;
    }

    @Override
    public void update(double lastTime) {

        // When the shield has a spec and a mesh, it fades in and out after hits. Then the ship is
        // either exploding (inactive) or acting. Spin, movement and reload countdown run in both
        // cases, and the per-frame targets are cleared last.
        super.update(lastTime);
        if (this.shieldSpec != null && this.shieldMesh != null) {

            if (this.tempTarget != null) {
                // The shield flash fades in to shield × 15 / max shield, at most 15 opacity, at 1 unit
                // per 25 ms, then fades back out. tempTarget is cleared every frame, so each hit
                // re-arms it.
                this.shieldFlashTarget = (float) (this.shield * 15.0D / this.getMaxShield());
            }

            // Example: shield 50 of 100 sets the target to 7.5. At 16 ms frames the flash climbs
            // 0.64 per frame for about 12 frames, then the target drops to 0 and it fades at the
            // same rate.
            if (this.shieldFlash < this.shieldFlashTarget) {
                this.shieldFlash += lastTime / 25.0D;
            }

            if (this.shieldFlash >= this.shieldFlashTarget) {
                this.shieldFlashTarget = 0.0F;
            }

            if (this.shieldFlash > this.shieldFlashTarget) {
                this.shieldFlash -= Math.min(this.shieldFlash, lastTime / 25.0D);
            }

            this.shieldMesh.setTransparency((int) this.shieldFlash);
        }

        // After kill() the ship is no longer active, and this branch plays the explosion until
        // destroy().
        if (!this.isActive()) {
            if (this.sparkFx != null) {
                for (int i = 0; i < 2; i++) {
                    // Sparks grow by lastTime/300 of their size each frame and lose
                    // 4·lastTime/radius opacity, so they fade faster on smaller ships.
                    this.sparkFx[i].scaleBy((float) (1.0D + lastTime / 300.0D));
                    this.sparkFx[i].setTransparency(Math.max(0, (int) (this.sparkFx[i].getTransparency() - 4.0D * lastTime / this.radius)));
                }
            }

            // Only visible layers count down. Layers 1 and 2 start their timers in kill() but stay
            // hidden until layer 0 reaches stages 10 and 20.
            for (int layer = 0; layer < 3; layer++) {
                if (this.explosionFx[layer].isVisible()) {
                    this.explosionTimers[layer] = (int) (this.explosionTimers[layer] - lastTime);
                    if (this.explosionTimers[layer] <= 0) {
                        ++this.explosionStage[layer];
                        this.explosionFx[layer].setTexture("explosion" + this.explosionStage[layer]);
                        // For layer 0 stages 1–5, scrap pieces are spawned: (6 − stage)·2 +
                        // radius/75. A radius of 150 at stage 1 gives 10 + 2 = 12, fewer if the
                        // scrap pool runs out.
                        if (layer == 0 && this.explosionStage[layer] < 6) {
                            for (int s = 0; s < (6 - this.explosionStage[layer]) * 2 + this.radius / 75.0F; s++) {
                                Entity scrapEntity = game.findFreeEntity(7);
                                if (scrapEntity == null) {
                                    break;
                                }

                                this.addChild(scrapEntity);
                                ((Scrap) scrapEntity).spawnFrom(this);
                            }
                        }

                        if (layer == 0) {

                            // Layer 0 frame time is (radius/3 + 40)/3 ms in integer steps. A
                            // radius of 150 gives 30 ms, and ships under radius 200 get that times
                            // a random 0.75–1.75.
                            this.explosionTimers[layer] = ((int) this.radius / 3 + 40) / 3;
                            if (this.radius < 200.0F) {
                                this.explosionTimers[layer] = (int) (this.explosionTimers[layer] * (0.75D + Math.random()));
                            }

                            // Stage 5 hides the hull and its glows while the explosion keeps
                            // playing.
                            if (this.explosionStage[layer] == 5) {

                                this.hide();
                                if (this.glowFx != null) {
                                    this.glowFx.setVisible(false);
                                }

                                if (this.subtype == 6) {
                                    ((TransportGlowShip) this).lowerGlow.setVisible(false);
                                } else if (this.subtype == 23) {
                                    ((ScorpionShip) this).lowerGlow.setVisible(false);
                                }

                                // A small group 1 ship of the listed subtypes has a 50% chance to
                                // bring the alien in near it, unless the alien is already in play.
                                if (this.group == 1 && this.radius < 100.0F && this.type == 1 && SpaceGame.isOneOf(this.subtype, 11, 12, 13, 14, 15, 22) && !game.alien.isInPlay() && Math.random() < 0.5D) {
                                    game.alien.spawnNear(this);
                                }

                            } else if (this.explosionStage[layer] == 10) {
                                this.explosionFx[1].setVisible(true);
                                if (this.radius > 200.0F) {
                                    SpaceActivity.performHaptic(1);
                                }
                                game.playSoundPitched(game.explosionSounds[this.explosionSound], Math.max(0.0F, Math.min(1.0F, this.radius / 100.0F - this.location.distance(game.player == null ? Vec3.ZERO : game.player.location) / 5000.0F) + 0.1F), 1, Math.max(0.5F, 1.0F - this.radius / 1000.0F));
                            } else if (this.explosionStage[layer] == 20) {
                                this.explosionFx[2].setVisible(true);
                                if (this.radius > 200.0F) {
                                    SpaceActivity.performHaptic(3);
                                }
                                game.playSoundPitched(game.explosionSounds[this.explosionSound], Math.max(0.0F, Math.min(1.0F, this.radius / 150.0F - this.location.distance(game.player == null ? Vec3.ZERO : game.player.location) / 5000.0F) + 0.05F), 1, Math.max(0.5F, 1.0F - this.radius / 1000.0F));
                            } else if (this.explosionStage[layer] == 39) {
                                // Stage 39 of layer 0 ends the sequence. The return skips movement
                                // and the reload countdown for this final frame.
                                for (int fxIndex = 0; fxIndex < this.explosionFx.length; fxIndex++) {
                                    this.explosionFx[fxIndex].setVisible(false);
                                }
                                this.destroy();
                                return;
                            }
                        } else {

                            if (layer == 1) {
                                // Layers 1 and 2 use shorter frames than layer 0, and hide at
                                // their own stage 39.
                                this.explosionTimers[layer] = ((int) this.radius / 6 + 25) / 3;
                            } else {
                                this.explosionTimers[layer] = ((int) this.radius / 10 + 12) / 3;
                            }

                            if (this.radius < 200.0F) {
                                this.explosionTimers[layer] = (int) (this.explosionTimers[layer] * (0.75D + Math.random()));
                            }

                            if (this.explosionStage[layer] == 39) {
                                this.explosionFx[layer].setVisible(false);
                            }
                        }
                    }
                }
            }
        } else {
            if (this.playerControlled) {
                if (this.followPoint != null) {
                    // The follow point rides on the player's model, so its world centre is copied
                    // into its location each frame for AI ships that target it.
                    this.followPoint.location = this.followPoint.model.getWorldCenter();
                }

                // The waypoint advances when the mission is still running, no enemies are counted
                // nearby, and the player is within 500 of it.
                if (game.missionResult == 0 && game.navTarget != null && game.navTarget.isInPlay() && game.countNearbyEnemies(-1) == 0 && game.player != null && game.player.location.distance(game.navTarget.location) < 500.0F) {
                    game.updateNavigation();
                    game.playSoundPanned(game.sfxConfirm, 0.25F, 2);
                }

                // A locked, live target is kept, and so is any target while jamming is on, unless
                // it is more than 4000 away. Otherwise the facing-based picker below chooses one.
                if (this.target != null && this.target.isActive() && this.lockTimer != 0 || game.ui.jamLevel != 0) {
                    if (this.target != null && this.target.location.distance(this.location) > 4000.0F) {
                        this.target = null;
                    }
                } else {

                    Entity bestCandidate = null;
                    double bestAlignment = Float.MAX_VALUE;
                    for (Entity entity : game.getEntities()) {
                        if (entity != null && entity.type == 1 && (entity != game.baseStation || game.currentMissionType != 16) && entity.isActive() && ((CombatShip) entity).cloakLevel <= 75.0D) {

                            double candidateDistance = this.location.distance(entity.location);
                            if (candidateDistance < 4000.0D) {
                                this.scratch.set(entity.location);
                                this.scratch.sub(this.location);
                                double alignmentMeasure = this.heading.angle(this.scratch);
                                // Hostiles qualify within π/16 rad (about 11°) of the heading and
                                // friendlies within π/128 (about 1.4°). The score is distance ×
                                // angle, so a hostile 1000 away at 0.1 rad scores 100. The stored
                                // best is multiplied by group+1, which changes nothing for a group
                                // 0 ship.
                                if ((entity.group == 1 && alignmentMeasure < 0.19634954084936207D || entity.group == 0 && alignmentMeasure < 0.02454369260617026D)
                                        && candidateDistance * alignmentMeasure < bestAlignment) {
                                    bestAlignment = alignmentMeasure * candidateDistance * (this.group + 1);
                                    bestCandidate = entity;
                                }
                            }
                        }
                    }

                    if (bestCandidate != null) {
                        this.target = bestCandidate;
                    }
                }

                // The guide arrow points at the station in mission type 12, and at the current
                // target when it is a valid hostile.
                if (game.currentMissionType == 12) {
                    game.setArrowTarget(game.station);
                } else if (this.target == null || !this.target.isInPlay() || this.target.group == 0 || this.target.subtype == 19 || this.target.subtype == 20) {

                    Entity bestCandidate = null;
                    double bestAlignment = Float.MAX_VALUE;
                    for (Entity entity : game.getEntities()) {
                        if (entity != null && entity.type == 1 && entity.isActive() && (entity.group == 1 || entity.subtype == 6) && entity.subtype != 19 && entity.subtype != 20) {
                            this.scratch.set(entity.location);
                            this.scratch.sub(this.location);
                            // The arrow picker scores by angle only. Subtype 6 is weighted 100
                            // times, so it is picked last, and subtype 18 is halved, so it is
                            // preferred. With no candidate it falls back to a live entity of kind
                            // 8.
                            double alignmentMeasure = (double) this.heading.angle(this.scratch) * (entity.subtype == 6 ? 100 : 1) / (entity.subtype == 18 ? 2 : 1) / (this.group + 1);
                            if (alignmentMeasure < bestAlignment) {
                                bestCandidate = entity;
                                bestAlignment = alignmentMeasure;
                            }
                        }
                    }

                    if (bestCandidate != null) {
                        game.setArrowTarget(bestCandidate);
                    } else if (game.findLiveEntity(8) != null) {
                        game.setArrowTarget(game.findLiveEntity(8));
                    }
                } else {
                    game.setArrowTarget(this.target);
                }

                // In mission type 21 the player dies below z = −1000, and above z = 0 the pitch
                // target is held at its maximum.
                if (game.currentMissionType == 21) {
                    if (this.location.z < -1000.0F) {
                        this.kill();
                        return;
                    }

                    if (this.location.z > 0.0F) {
                        this.targetSpinY = this.shipDesign.maxSpinY;
                    }
                }

                // checkCollision returns −100 for no hit. The probe length is speed·lastTime/50,
                // which is 20 times the distance moved this frame.
                if (this.model.checkCollision(this.heading, (float) (this.speed * lastTime) / 50.0F) != -100) {
                    this.kill();
                    return;
                }
            } else {
                // AI ships re-pick when they have weapons (or are subtype 18 in mission type 2)
                // and the target is gone, in play no longer, or friendly. There is also a random
                // 10% chance per second.
                if ((this.weapons != null || this.subtype == 18 && game.currentMissionType == 2) && (this.target == null || !this.target.isInPlay() || this.target.group == this.group || Math.random() < 0.1D * lastTime / 1000.0D)) {

                    Entity bestCandidate;
                    // Some missions give a fixed target before any scan. With a locked target set
                    // on the game, the AI target becomes null.
                    if (this.group == 1 && game.currentMissionType == 2) {
                        bestCandidate = game.planet;
                    } else if (this.group == 1 && game.currentMissionType == 16) {
                        bestCandidate = game.baseStation;
                    } else if (this.group == 0 && this.subtype == 5) {
                        bestCandidate = game.capitalShip;
                    } else if (game.screenState == 1 && this.location.distance(game.planet.location) > 3000.0F) {
                        bestCandidate = game.planet;
                    } else if (game.lockedTarget == null) {

                        bestCandidate = null;
                        double bestAlignment = Float.MAX_VALUE;
                        for (Entity entity : game.getEntities()) {
                            // Lower scores win. A score of Float.MAX_VALUE can never beat the
                            // starting best, so entities given that score are never chosen.
                            if (entity != null && entity.isActive() && entity.type == 1 && (entity.subtype != 20 || game.currentMissionType != 5) && Math.abs(((CombatShip) entity).cloakLevel) <= 75.0D) {
                                double candidateDistance = this.location.distance(entity.location);
                                double alignmentMeasure;
                                // In mission type 5, group 1 ships score friendly ships by their
                                // distance from the subtype 18 entity, times a random 1–1.25.
                                if (this.group == 1 && entity.group == 0 && game.currentMissionType == 5 && game.findBySubtype(18) != null) {
                                    alignmentMeasure = entity.location.distance(game.findBySubtype(18).location) * (Math.random() * 0.25D + 1.0D);
                                } else if (this.subtype == 19 && (entity.subtype == 8 || entity.subtype == 40)) {
                                    alignmentMeasure = 0.0D;
                                } else if (entity.group != this.group) {
                                    // At difficulty 0 the player scores 0, so it beats any
                                    // positive score. Other enemies score a random 0.5–1.25 times
                                    // their distance.
                                    if (game.difficulty == 0 && entity == game.player) {
                                        alignmentMeasure = 0.0D;
                                    } else {
                                        alignmentMeasure = (Math.random() * 0.75D + 0.5D) * candidateDistance;
                                    }

                                    // Subtype 16 ignores distance: subtypes 6 and 40 score
                                    // 0.5–1.25, subtype 8 about 1e8, and every other ship is never
                                    // chosen.
                                    if (this.subtype == 16) {
                                        if (entity.subtype != 6 && entity.subtype != 40) {
                                            if (entity.subtype == 8) {
                                                alignmentMeasure = 9.9999999E7D * (Math.random() * 0.75D + 0.5D);
                                            } else {
                                                alignmentMeasure = Float.MAX_VALUE;
                                            }
                                        } else {
                                            alignmentMeasure = Math.random() * 0.75D + 0.5D;
                                        }
                                    } else if (entity.subtype == 5) {
                                        alignmentMeasure = 0.0D;
                                    } else if (game.currentMissionType == 3 && entity.subtype == 40) {
                                        alignmentMeasure /= 1.25D;
                                    } else if (entity.subtype == 8) {
                                        if (SpaceGame.isOneOf(game.currentMissionType, new int[] { 4, 1 })) {
                                            alignmentMeasure *= 5.0D;
                                        } else {
                                            alignmentMeasure *= 1.25D;
                                        }
                                    } else if (entity.subtype != 6) {
                                        alignmentMeasure *= 1.25D;
                                    }
                                } else {
                                    alignmentMeasure = Float.MAX_VALUE;
                                }
                                // Small ships the player is already targeting score double, which
                                // spreads AI attention to other ships.
                                if (game != null && game.player != null && entity.radius < 100.0F && entity == game.player.target) {
                                    alignmentMeasure *= 2.0D;
                                }

                                if (alignmentMeasure < bestAlignment) {
                                    bestAlignment = alignmentMeasure;
                                    bestCandidate = entity;
                                }
                            }
                        }

                        // Targetable ships fall back to the player's follow point when nothing is
                        // chosen, the choice is over 2500 away or is subtype 21, or the player is
                        // over 5000 away.
                        if (game.player != null && this.isTargetable() && (bestCandidate == null || bestCandidate.location.distance(this.location) > 2500.0F || this.location.distance(game.player.location) > 5000.0F || bestCandidate.subtype == 21)) {
                            bestCandidate = game.player.followPoint;
                        }
                    } else {
                        bestCandidate = null;
                    }

                    this.target = bestCandidate;
                    if (game.capitalShip != null && game.capitalShip.isActive()) {
                        if (this.target == game.capitalShip) {
                            if (game.capitalShip.sectionHealth[2] <= 0.0D) {
                                this.target = game.capitalShip.sectionHealth[0] > 0.0D ? game.capitalShip.armorSegments[0] : game.capitalShip.armorSegments[1];
                            }
                        } else if (this.target == game.capitalShip.armorSegments[0] && game.capitalShip.sectionHealth[0] <= 0.0D) {
                            this.target = game.capitalShip.armorSegments[1];
                        }
                    }
                }

                if (this.target != null && this.target.isInPlay()) {

                    double targetDist = this.location.distance(this.target.location);
                    // Inside 5.5 planet radii and heading within π/5 (36°) of the planet, there is
                    // a 50% chance per second to dodge. startDodge() only acts from the idle
                    // state.
                    if (game.currentMissionType != 2 && game.planet != null && this.location.distance(game.planet.location) < game.planet.radius * 5.5D) {
                        this.scratch.set(game.planet.location);
                        this.scratch.sub(this.location);
                        if (this.heading.angle(this.scratch) < 0.6283185307179586D && this.aggression > 0.0F && Math.random() < 0.5D * lastTime / 1000.0D) {
                            this.startDodge();
                        }
                    }

                    // Each timed state counts down and moves on. Loop and turn go to stationary
                    // with thrust off; evading goes to idle with thrust on; recovery goes to
                    // stationary; scatter goes to idle for 0–3 s; spinning goes to idle for 4–6 s;
                    // idle goes to stationary with thrust off. Only stationary and tracking reach
                    // the manoeuvre checks and steering below.
                    if (this.aiState == stateLoop || this.aiState == stateTurn) {
                        this.stateTimer = (int) (this.stateTimer - lastTime);
                        if (this.stateTimer <= 0) {
                            this.aiState = stateStationary;
                            this.setThrust(false);
                        }
                    } else if (this.aiState == stateEvading) {
                        this.stateTimer = (int) (this.stateTimer - lastTime);
                        if (this.stateTimer <= 0) {
                            this.aiState = stateIdle;
                            this.stateTimer = 2000;
                            if (this.subtype != 22) {
                                // Subtype 14, and subtypes above 100, add 1.5 s. A subtype 14 ship
                                // idles 3500–8500 ms, and screenState 1 cuts this to a quarter.
                                this.stateTimer += (int) (((this.subtype != 14 && this.subtype <= 100 ? 0.0D : 1.5D) + 5.0D * Math.random()) * 1000.0D);
                            }

                            if (game.screenState == 1) {
                                this.stateTimer /= 4;
                            }

                            this.setThrust(true);
                            this.stopSpin();
                        }
                    } else if (this.aiState == stateRecovery) {
                        this.stateTimer = (int) (this.stateTimer - lastTime);
                        if (this.stateTimer <= 0) {
                            this.aiState = stateStationary;
                            this.stopSpin();
                        }
                    } else if (this.aiState == stateScatter) {
                        this.stateTimer = (int) (this.stateTimer - lastTime);
                        if (this.stateTimer <= 0) {
                            this.aiState = stateIdle;
                            this.stateTimer = (int) (Math.random() * 3000.0D);
                            this.stopSpin();
                        }
                    } else if (this.aiState == stateSpinning) {
                        this.stateTimer = (int) (this.stateTimer - lastTime);
                        if (this.stateTimer <= 0) {
                            this.aiState = stateIdle;
                            this.stateTimer = (int) ((4.0D + Math.random() * 2.0D) * 1000.0D);
                            this.stopSpin();
                        }
                    } else if (this.aiState == stateIdle) {

                        this.stateTimer = (int) (this.stateTimer - lastTime);
                        if (this.stateTimer <= 0) {
                            this.setThrust(false);
                            this.aiState = stateStationary;
                        } else if (this.subtype == 23) {

                            if (this.evadeTarget != null && Math.random() < 0.5D * lastTime / 1000.0D) {
                                if (this.aiState != stateLoop) {
                                    // 2π·1000/maxSpinY ms is the time for a full pitch turn at the
                                    // maximum rate; maxSpinY 2 gives 3141 ms. The turn below uses
                                    // half of that.
                                    this.stateTimer = (int) (6283.185307179586D / this.shipDesign.maxSpinY);
                                    if (Math.random() < 0.5D) {
                                        this.targetSpinY = this.shipDesign.maxSpinY;
                                    } else {
                                        this.targetSpinY = -this.shipDesign.maxSpinY;
                                    }
                                    this.targetSpinX = 0.0D;
                                    this.setThrust(true);
                                    this.aiState = stateLoop;
                                }
                                Log.d("vehicle", "loop");
                            } else if (Math.random() < 0.25D * lastTime / 1000.0D) {
                                if (this.aiState != stateTurn) {
                                    this.stateTimer = (int) (3141.592653589793D / this.shipDesign.maxSpinY);
                                    if (Math.random() < 0.5D) {
                                        this.targetSpinY = this.shipDesign.maxSpinY;
                                    } else {
                                        this.targetSpinY = -this.shipDesign.maxSpinY;
                                    }
                                    this.targetSpinX = 0.0D;
                                    this.aiState = stateTurn;
                                }
                                Log.d("vehicle", "turn");
                            }
                        }
                    } else if (this.subtype == 16 && this.target.radius > 100.0F && targetDist < 2500.0D) {
                        this.startSpin();
                    } else if (game.currentMissionType == 16 && targetDist < this.target.radius / 1.5D) {
                        this.startEvasion();
                    } else if (this.speed > 100.0D && (this.target.speed > 100.0D && targetDist < (this.speed + this.target.speed) * 2.0D && Math.abs(Math.abs(this.heading.angle(this.target.heading)) - Math.PI) < 0.5235987755982988D || this.target.speed < 100.0D && targetDist < this.target.radius * 2.0F || this.target.speed > 100.0D && targetDist < this.target.radius * 3.0F || this.subtype == 14 && targetDist < 700.0D)) {
                        this.startEvasion();
                    } else if (game.screenState != 1 && (this.group == 1 || !this.firing) && this.speed > 100.0D && targetDist < 2500.0D && Math.random() < this.aggression / 500.0F * lastTime / 1000.0D / (this.group == 0 ? 3.0D : 1.0D) && game.currentMissionType != 2) {
                        this.startEvasion();
                    } else if (this.type != 10) {
                        this.steerToward(lastTime);
                    }

                    // firing is cleared every frame and set again only when a tracking ship is
                    // lined up, so guns stop as soon as alignment is lost.
                    this.firing = false;
                    if (this.aiState == stateTracking) {
                        // tempPos here is the lead point steerToward() just computed, because
                        // reaching the tracking state this frame means steering ran.
                        if (game.difficulty > 0 || game.screenState == 1 || this.group == 0) {
                            this.scratch.set(this.tempPos);
                            this.scratch.sub(this.location);

                            // Only the first matching missile kind is tried each frame. Chances
                            // per second are 5% for kind 0, 50% for kind 1, 10% for kind 2 and
                            // 7.5% for kind 3. Subtype 16 fires kind 4 whenever it lines up within
                            // 0.1 rad.
                            if (game.difficulty > 0 && this.subtype == 16 && targetDist < 5000.0D && this.heading.angle(this.scratch) < 0.1D) {
                                this.fireMissile(4);
                            } else if (this.ammoCounts[0] > 0 && this.target.radius < 200.0F && targetDist > 500.0D && targetDist < 2500.0D && this.heading.angle(this.scratch) < 0.3D && Math.random() < 0.05D * lastTime / 1000.0D) {
                                this.fireMissile(0);
                            } else if (this.ammoCounts[1] > 0 && this.target.radius < 100.0F && targetDist > 500.0D && targetDist < 2000.0D && this.heading.angle(this.scratch) < 0.3D && Math.random() < 0.5D * lastTime / 1000.0D) {
                                this.fireMissile(1);
                            } else if (this.ammoCounts[2] > 0 && this.target.radius > 100.0F && targetDist < 1500.0D && this.heading.angle(this.scratch) < 0.2D && Math.random() < 0.1D * lastTime / 1000.0D) {
                                this.fireMissile(2);
                            } else if (this.ammoCounts[3] > 0 && targetDist > 500.0D && this.heading.angle(this.scratch) < 0.3D && Math.random() < 0.075D * lastTime / 1000.0D) {
                                this.fireMissile(3);
                            } else if ((game.currentMissionType != 2 || this.group == 0) && this.target.type != 3 && this.tempPos != null && this.target.isActive() && this.target.group != this.group
                                    && targetDist < 2250.0D && this.heading.angle(this.scratch) < 0.005D) {
                                // Guns open up only within 0.005 rad and 2250 units, and only when
                                // uncloaked. A ship fully cloaked at 100 flips to −99 and plays
                                // the de-cloak sound instead.
                                if (this.cloakLevel == 0.0D) {
                                    this.firing = true;
                                } else if (this.cloakLevel == 100.0D) {
                                    this.cloakLevel = -99.0D;
                                    game.playSound(game.sfxCloakDown, 0.35F);
                                }
                            }

                        }

                        // At screenState 10, the listed subtypes may scatter, at 33% per second,
                        // when the headings are within π/8 of head-on.
                        if (game.screenState == 10 && SpaceGame.isOneOf(this.subtype, 11, 12, 13, 22, 101, 102, 103, 104) && Math.random() < 0.33D * lastTime / 1000.0D && targetDist < 2250.0D && Math.abs(Math.abs(this.heading.angle(this.target.heading)) - Math.PI) < 0.39269908169872414D) {
                            this.startScatter();
                        } else if (this.group == 0 && game.player != null && this.target == game.player.followPoint && targetDist > 500.0D || targetDist > 2200.0D) {
                            this.setThrust(true);
                        } else {
                            this.setThrust(false);
                        }
                    }
                } else {
                    this.stopSpin();
                }

                // In mission 2, a hostile that reaches the planet counts as docked and is
                // removed. Radio lines play for the second and earlier arrivals only.
                if (this.group == 1 && game.currentMissionType == 2 && this.location.distance(game.planet.location) < game.planet.radius * 5.2D) {
                    ++game.transportsDocked;
                    game.flawless = false;
                    if (game.transportsDocked == 2) {
                        game.sendRadio((CombatShip) game.getEntities()[1], "We cannot let another one through!", game.speechLetNoneThrough, 3);
                    } else if (game.transportsDocked < 3) {
                        game.sendRadio((CombatShip) game.getEntities()[1], "Enemy ship has reached the planet!", game.speechShipReached, 3);
                    }

                    this.destroy();
                }

                // Group 0 ships with more than 2 enemies counted nearby have a 1.5% per second
                // chance per module. A kind 3 module starts a 30 s boost, and a kind 1 module a 20
                // s ability.
                if (this.isActive() && this.group == 0 && this.subsystems != null) {

                    for (int i = 0; i < this.subsystems.length; i++) {
                        if (this.subsystems[i] != null) {
                            if (this.subsystems[i].index == 3) {
                                if (game.countNearbyEnemies(-1) > 2 && Math.random() < 0.015D * lastTime / 1000.0D) {
                                    this.startBoost(30);
                                }
                            } else if (this.subsystems[i].index == 1 && game.countNearbyEnemies(-1) > 2 && Math.random() < 0.015D * lastTime / 1000.0D) {
                                this.startAbility(20);
                            }
                        }
                    }
                }

            }

            // Only ships under radius 200 show the hit tint, and it is removed once flashTime
            // reaches zero.
            if (this.radius < 200.0F) {
                if (this.flashTime > 0.0D) {
                    this.model.setColor(Color.NEUTRAL);
                    this.flashTime -= Math.min(this.flashTime, lastTime);
                } else {
                    this.model.clearColor();
                }
            }

            // Shield upkeep takes power at drainRate per second even when the shield is full.
            if (this.shieldSpec != null) {
                this.power -= this.shieldSpec.drainRate * lastTime / 1000.0D;
            }

            if (this.shieldSpec != null) {
                if (game.energyDrain != null && game.energyDrain.isActive()) {
                    this.shield = 0.0D;
                } else {
                    // Recharge is capped at capacity, and a boost makes it 10 times faster. An
                    // active energy drain keeps the shield at zero instead.
                    this.shield += Math.min(this.shieldSpec.capacity - this.shield, this.shieldSpec.rechargeRate * (this.boostTimer > 0 ? 10 : 1) * lastTime / 1000.0D);
                }
            }
            this.power += Math.min(this.shipDesign.powerRegen * (this.boostTimer > 0 ? 10 : 1) * lastTime / 1000.0D, this.shipDesign.maxPower - this.power);
            if (this.group == 0 && this.hull < this.shipDesign.maxHull && this.moduleNodes != null) {
                for (int repairNode = 0; repairNode < this.moduleNodes.length; repairNode++) {
                    // subsystems is indexed by moduleNodes, so both must stay the same length. Any
                    // kind-4 module repairs the hull to full in 360 s.
                    if (this.subsystems[repairNode] != null && this.subsystems[repairNode].index == 4) {
                        this.hull += Math.min(this.shipDesign.maxHull - this.hull, this.shipDesign.maxHull * lastTime / 360.0D / 1000.0D);
                        break;
                    }
                }
            }
            // Each axis moves toward its target by at most spinAccel·seconds and never past ±max.
            // With spinAccel 2 and 20 ms frames, that is 0.04 per frame.
            if (this.targetSpinX - this.spinX > 0.0D) {
                this.spinX += Math.min(this.shipDesign.spinAccel * lastTime / 1000.0D, Math.min(this.shipDesign.maxSpinX - this.spinX, this.targetSpinX - this.spinX));
            } else if (this.targetSpinX - this.spinX < 0.0D) {
                this.spinX -= Math.min(this.shipDesign.spinAccel * lastTime / 1000.0D, Math.min(this.shipDesign.maxSpinX + this.spinX, this.spinX - this.targetSpinX));
            }

            if (this.targetSpinY - this.spinY > 0.0D) {
                this.spinY += Math.min(this.shipDesign.spinAccel * lastTime / 1000.0D, Math.min(this.shipDesign.maxSpinY - this.spinY, this.targetSpinY - this.spinY));
            } else if (this.targetSpinY - this.spinY < 0.0D) {
                this.spinY -= Math.min(this.shipDesign.spinAccel * lastTime / 1000.0D, Math.min(this.shipDesign.maxSpinY + this.spinY, this.spinY - this.targetSpinY));
            }

            // While the freeze ability runs, group 1 ships lose all spin and thrust every frame.
            if (game.player != null && this.group == 1 && (game.player.abilityTimer > 0 || game.getEntities()[1].isTargetable() && ((CombatShip) game.getEntities()[1]).abilityTimer > 0)) {
                this.spinY = 0.0D;
                this.spinX = 0.0D;
                this.setThrust(false);
            }

            // Steadiness rises 1 per second when not turning, and falls once |spinX|+|spinY|
            // exceeds 0.25; a total of 0.5 loses 1 per second. It stays within 0–3 and narrows the
            // aim spread enemies use against this ship.
            this.steadiness = (float) (this.steadiness + (1.0D - (Math.abs(this.spinX) + Math.abs(this.spinY)) * 4.0D) * lastTime / 1000.0D);
            if (this.steadiness < 0.0F) {
                this.steadiness = 0.0F;
            } else if (this.steadiness > 3.0F) {
                this.steadiness = 3.0F;
            }

            // Turret hulls call fireWeapons every frame so their turrets can pick targets, except
            // in mission type 16.
            if (this.firing || this.shipDesign.firingDirections != null && game.currentMissionType != 16) {
                this.fireWeapons();
            }

            // Thrust physics need a booster and no locked target on the game. Group 1 ships in
            // mission type 2 are pushed to thrust constantly.
            if (this.booster != null && game.lockedTarget == null) {
                if (this.group == 1 && game.currentMissionType == 2) {
                    this.setThrust(true);
                }

                if (this.thrusting) {
                    if (this.power >= this.booster.powerCost * lastTime / 1000.0D) {
                        // Speed climbs toward topSpeed (×2 on boost, ×3 in mission type 21) by
                        // acceleration × (1 + boostBonus), ×4 on boost and ×3 in mission type 21,
                        // per second. Acceleration 100 with bonus 0.5 adds 3 per 20 ms frame.
                        this.speed += Math.min(this.booster.acceleration * (this.boostTimer > 0 ? 4 : 1) * (1.0D + this.shipDesign.boostBonus) * (game.currentMissionType == 21 ? 3 : 1) * lastTime / 1000.0D, this.booster.topSpeed * (this.boostTimer > 0 ? 2 : 1) * (game.currentMissionType == 21 ? 3 : 1) - this.speed);
                        this.power -= this.booster.powerCost * lastTime / 1000.0D;
                    } else {
                        this.setThrust(false);
                        this.thrustTimer = 0;
                    }

                    if (this.thrustTimer > 0) {
                        this.thrustTimer = (int) (this.thrustTimer - lastTime);
                        if (this.thrustTimer <= 0) {
                            this.thrustTimer = 0;
                            this.setThrust(false);
                        }
                    }
                } else if (this.speed > this.shipDesign.baseSpeed * (game.currentMissionType == 21 ? 3 : 1)) {
                    // Without thrust, speed falls back to the base speed at the same rate, minus
                    // the boost factor.
                    this.speed -= Math.min(this.booster.acceleration * (1.0D + this.shipDesign.boostBonus) * (game.currentMissionType == 21 ? 3 : 1) * lastTime / 1000.0D, this.speed - this.shipDesign.baseSpeed * (game.currentMissionType == 21 ? 3 : 1));
                }
            }

            if (this.glowFx != null) {
                this.glowFx.setScale((float) (1.0D + Math.random() * 0.3D - 0.15D));
            }

            if (this.flybyCooldown > 0) {
                this.flybyCooldown = (int) (this.flybyCooldown - Math.min(this.flybyCooldown, lastTime));
            } else if (this.isActive()) {

                float proximity = game.player == null ? 0.0F : this.location.distance(game.player.location);
                // A fast ship passing 50–200 units from the player, with headings more than 90°
                // apart, plays a flyby sound, then waits 2.5 s.
                if (game.player != null && this.speed > 100.0D && proximity > 50.0F && proximity < 200.0F && this.heading.angle(game.player.heading) > Math.PI / 2.0D) {

                    if (this.subtype > 10 && this.subtype < 100) {
                        game.playSound(game.sfxFlybyLarge);
                    } else {
                        game.playSound(game.sfxFlyby);
                    }
                    this.flybyCooldown = 2500;

                }
            }

            // At expiry the timers are set to −1 through startBoost(−1) and startAbility(−1),
            // which blocks a second use until reset().
            if (this.boostTimer > 0) {
                this.boostTimer = (int) (this.boostTimer - lastTime);
                if (this.boostTimer <= 0) {
                    this.startBoost(-1);
                }
            }

            if (this.abilityTimer > 0) {
                this.abilityTimer = (int) (this.abilityTimer - lastTime);
                if (this.abilityTimer <= 0) {
                    this.startAbility(-1);
                }
            }

            // Anything that gets within 5 radii of the planet is destroyed.
            if (game.planet != null && game.planet.location.distance(this.location) < 5.0F * game.planet.radius) {
                this.kill();
            }

            if (this.launchCooldown > 0) {
                this.launchCooldown = (int) (this.launchCooldown - Math.min(this.launchCooldown, lastTime));
            }

        }

        // Type 10 entities also drive the turret sound, which plays while either spin rate exceeds
        // 0.2.
        if (this.type == 10) {
            this.spinPitch((float) (this.spinY * lastTime / 1000.0D));
            this.spinYaw((float) (this.spinX * lastTime / 1000.0D));
            this.prevSpinX = this.spinX;
            this.prevSpinY = this.spinY;
            if (!(Math.abs(this.spinY) > 0.2D) && !(Math.abs(this.spinX) > 0.2D)) {
                game.stopTurret();
            } else {
                game.startTurret();
            }

        } else {
            // This runs for dead ships too. kill() zeroes the spin and the approach step only runs
            // while active, so a wreck does not rotate.
            this.spinPitch((float) (this.spinY * lastTime / 1000.0D));
            this.spinYaw((float) (this.spinX * lastTime / 1000.0D));
        }

        // Movement also runs while exploding, so a wreck keeps drifting at its last speed.
        if (this.useCachedVelocity) {
            this.frameDelta.set(this.cachedVelocity);
        } else {
            this.frameDelta.set(this.heading);
        }

        // Moves the ship by speed × seconds along its heading, or along the cached velocity if
        // useCachedVelocity is set.
        this.frameDelta.scale((float) (this.speed * lastTime / 1000.0D));
        this.moveBy(this.frameDelta);

        if (this.reloadTimers != null) {
            for (int reloadSlot = 0; reloadSlot < this.reloadTimers.length; reloadSlot++) {
                // Each timer is reduced by at most its own value, so it stops at zero and the
                // mount is ready.
                this.reloadTimers[reloadSlot] = (int) (this.reloadTimers[reloadSlot] - Math.min(this.reloadTimers[reloadSlot], lastTime));
            }
        }

        this.refreshBounds();
        // Hits and threats set these between frames; clearing them here limits each to the frame
        // that reads it.
        this.tempTarget = null;
        this.evadeTarget = null;
    }

    /**
     * Turns a stick deflection (angle, magnitude) into spin targets. The full-scale magnitude is
     * 75, 100 or 125 by stickSize, times 0.6 + screenWidth/4000, so a width of 1600 keeps it
     * unchanged. Strength is raised to 1.3 or 1.8 by sensitivity, which softens small moves. For
     * example, power 50 of 100 at sensitivity 0 gives about 0.41 of maxSpinX. Strength is not
     * clamped, but update() never lets actual spin pass the maximum.
     */
    public final void setLaunchVector(double angle, double power) {

        double maxSpeed;
        switch (game.stickSize) {
            case 1:
                maxSpeed = 75.0D;
                break;
            case 2:
                maxSpeed = 125.0D;
                break;
            default:
                maxSpeed = 100.0D;
        }
        maxSpeed *= 0.6D + game.ui.screenWidth / 4000.0D;
        double swipeStrength = power / maxSpeed;
        swipeStrength = Math.pow(swipeStrength, game.sensitivity == 0 ? 1.3D : (game.sensitivity == 1 ? 1.8D : 1.0D));
        double turnRate = Math.cos(angle) * swipeStrength;
        double climbRate = swipeStrength * Math.sin(angle);
        this.targetSpinX = turnRate * this.shipDesign.maxSpinX;
        this.targetSpinY = (game.invertY ? 1 : -1) * (this.shipDesign.maxSpinY * climbRate);
    }

    public final void setWeapon(int mountIndex, Weapon weapon) {

        this.weapons[mountIndex] = weapon;
    }

    public final void setSubsystem(int slotIndex, Module module) {

        this.subsystems[slotIndex] = module;
    }

    public final void setBooster(Vessel vessel) {

        this.booster = vessel;
    }

    /**
     * Resizes weapons and subsystems to the new hull's mount counts, keeping existing entries by
     * index. Four weapons on a three-mount hull keep the first three, and new slots are null. A
     * hull without mounts leaves the array as it was. Pods and reload timers are not touched here.
     */
    public final void setSpec(Hull hull) {

        this.shipDesign = hull;
        ArrayList<Weapon> oldWeapons = new ArrayList<>();
        if (this.weapons != null) {
            for (int idx = 0; idx < this.weapons.length; idx++) {
                oldWeapons.add(this.weapons[idx]);
            }
        }
        if (hull.weaponMounts != null) {
            this.weapons = new Weapon[hull.weaponMounts.length];
            for (int idx = 0; idx < Math.min(oldWeapons.size(), this.weapons.length); idx++) {
                this.weapons[idx] = oldWeapons.get(idx);
            }
        }

        ArrayList<Module> oldModules = new ArrayList<>();
        if (this.subsystems != null) {
            for (int idx = 0; idx < this.subsystems.length; idx++) {
                oldModules.add(this.subsystems[idx]);
            }
        }
        if (hull.moduleMounts != null) {
            this.subsystems = new Module[hull.moduleMounts.length];
            for (int idx = 0; idx < Math.min(oldModules.size(), this.subsystems.length); idx++) {
                this.subsystems[idx] = oldModules.get(idx);
            }
        }
    }

    public final void setShield(EngineSpec engineSpec) { this.shieldSpec = engineSpec; }
    public final void setDisplayName(String label) { this.displayName = label; }

    public final void setThrust(boolean state) {

        // Hostiles cannot start thrusting while the freezing ability is active. Targetable ships
        // can toggle at most once every 500 ms of thrustToggleDelay.
        if (this.thrusting != state && (!state || this.group != 1 || (game.player == null || game.player.abilityTimer <= 0) && (!game.getEntities()[1].isTargetable() || ((CombatShip) game.getEntities()[1]).abilityTimer <= 0))) {

            if (this.isTargetable()) {
                if (game.thrustToggleDelay > 0.0F) return;

                game.thrustToggleDelay = 500.0F;
            }

            this.thrusting = state;
            // The glow brightens to full opacity while thrusting and dims to 50 when not, and the
            // player's thruster volume follows.
            if (this.glowFx != null) this.glowFx.setTransparency(state ? 100 : 50);

            if (this.playerControlled) game.setThrusterVolume(state ? 0.5F : 0.2F);
        }
    }

    public final void setWeapons(Weapon[] setArray) {

        this.weapons = setArray;
    }

    public final void setSubsystems(Module[] setArray) {

        this.subsystems = setArray;
    }

    public final Weapon getWeapon(int wpnIndex) {
        return this.weapons[wpnIndex];
    }

    /**
     * A new flash only lengthens the tint, so a short hit cannot cut a longer one short.
     */
    public final void addFlash(double flashVal) {

        if (this.flashTime < flashVal) {
            this.flashTime = flashVal;
        }
    }

    /**
     * Builds the shield as an ellipsoid with diameters sx, sy and sz, from 50 rings by 26 stacks
     * of vertices. Texture u wraps twice around the ring and v runs 0 to 1 from stack to stack.
     */
    public final void buildShield(double sx, double sy, double sz) {

        Vec3 bounds = new Vec3(sx, sy, sz);

        int rings = 50;
        int stacks = Math.max(26, 3);
        Polygon shieldMesh = new Polygon(stacks * 100);

        // Ellipsoid vertex grid, indexed [ring][stack]
        Vec3[][] grid = new Vec3[rings][stacks];
        for (int s = 0; s < stacks; s++) {
            float phi = (float) (Math.PI * s / (stacks - 1));
            float y = -0.5F * bounds.y * (float) Math.cos(phi);
            float ringR = (float) Math.sin(phi);
            for (int r = 0; r < rings; r++) {
                float theta = (float) (2.0 * Math.PI * r / 50.0);
                float x = 0.5F * bounds.x * (float) Math.cos(theta) * ringR;
                float halfDepth = 0.5F * bounds.z;
                float z = (float) Math.sin(theta) * halfDepth * ringR;
                grid[r][s] = new Vec3(x, y, z);
            }
        }

        float vTop = 0.0F;
        float vStep = 1.0F / (stacks - 1);
        float vBot = vStep;

        // The top band skips the triangle that would collapse onto its pole, and the bottom band
        // skips the other one. That gives 50·48 = 2400 triangles, within the 2600 the mesh was
        // sized for.
        for (int s = 0; s + 1 < stacks; s++) {
            for (int r = 0; r < rings; r++) {
                float u0 = 2.0F * r / 50.0F;
                float u1 = 2.0F * (r + 1) / 50.0F;

                if (s > 0) {
                    shieldMesh.addTriangle(grid[r][s], u0, vTop, grid[r][s + 1], u0, vBot, grid[(r + 1) % rings][s], u1, vTop);
                }
                if (s + 2 < stacks) {
                    shieldMesh.addTriangle(grid[(r + 1) % rings][s], u1, vTop, grid[r][s + 1], u0, vBot, grid[(r + 1) % rings][s + 1], u1, vBot);
                }
            }

            vTop = vBot;
            vBot += vStep;
        }

        this.shieldMesh = shieldMesh;
        this.shieldMesh.setColor(Color.SHIELD);
        // The shield starts invisible; update() raises its opacity briefly after each hit.
        this.shieldMesh.setTransparency(0);
        this.shieldMesh.disableLighting();
        this.model.addChild(this.shieldMesh);
        game.getWorld().addObject(this.shieldMesh);
    }


    /**
     * Copies the loadout to dst by reference. setSpec on dst sizes its arrays to this hull, so the
     * indexed copies fit, and dst ends with null arrays where this ship has none.
     */
    public final void copyTo(CombatShip dst) {


        dst.displayName = this.displayName;
        dst.shipDesign = this.shipDesign;
        dst.setSpec(this.shipDesign);

        dst.booster = this.booster;
        dst.shieldSpec = this.shieldSpec;

        if (this.weapons != null) {
            for (int wpnIdx = 0; wpnIdx < this.weapons.length; wpnIdx++) {
                dst.weapons[wpnIdx] = this.weapons[wpnIdx];
            }
        } else {
            dst.weapons = null;
        }

        if (this.subsystems != null) {
            for (int expSlot = 0; expSlot < this.subsystems.length; expSlot++) {
                dst.subsystems[expSlot] = this.subsystems[expSlot];
            }
        } else {
            dst.subsystems = null;
        }
    }

    public final Module getSubsystem(int index) { return this.subsystems[index]; }

    /**
     * Needs a non-null target. Sets the tracking state and builds an aim point. When both are
     * ships, the point leads the target by heading (or the player's cached velocity) × speed ×
     * distance/1500, plus a random cube offset of side aggression × (7 − target steadiness).
     * Aggression 70 against steadiness 3 gives ±140 per axis.
     */
    protected final void steerToward(double lastTime) {

        this.aiState = stateTracking;
        this.tempPos.set(this.target.location);
        // Aim ahead of the target, with a random spread that shrinks with its steadiness
        if (this.type == 1 && this.target.type == 1) {
            this.tempVelocity.set(this.target == game.player && ((CombatShip) this.target).useCachedVelocity ? ((CombatShip) this.target).cachedVelocity : this.target.heading);
            this.tempVelocity.scale((float) (this.target.speed * this.target.location.distance(this.location) / 1500.0D));
            this.tempPos.add(this.tempVelocity);
            float spread = Math.max(0.0F, this.aggression * (7.0F - this.target.steadiness));
            float halfSpread = spread / 2.0F;
            this.tempVelocity.set((float) Math.random() * spread - halfSpread, (float) Math.random() * spread - halfSpread, spread * (float) Math.random() - halfSpread);
            this.tempPos.add(this.tempVelocity);
        }
        this.model.fillDirection(this.tempVelocity);
        this.model.fillUp(this.tempUp);
        this.scratch.set(this.tempPos);
        // The two projections and plane sides from SpaceGame give two signed angles: aimErrorX
        // from the projection against the direction vector, with its sign from the up side, and
        // aimErrorY the other way round.
        this.tempForceA.set(SpaceGame.projectOnPlane(this.scratch, this.location, this.tempVelocity));
        this.scratch.set(this.tempPos);
        this.tempForceB.set(SpaceGame.projectOnPlane(this.scratch, this.location, this.tempUp));
        this.scratch.set(this.tempPos);
        float sideA = SpaceGame.planeSide(this.scratch, this.location, this.tempVelocity);
        this.scratch.set(this.tempPos);
        float sideB = SpaceGame.planeSide(this.scratch, this.location, this.tempUp);
        this.tempForceA.sub(this.location);
        float angleA = -this.tempForceA.angle(this.heading);
        this.aimErrorX = Math.signum(sideB) * angleA;
        this.tempForceB.sub(this.location);
        float angleB = this.tempForceB.angle(this.heading);
        this.aimErrorY = Math.signum(sideA) * angleB;
        if (this.aimErrorX > 0.0D) {
            // Each target spin is the rate that would close the error in one frame (error ×
            // 1000/lastTime), clamped to ±max. An error of 0.02 rad over a 20 ms frame asks for 1
            // rad/s.
            this.targetSpinX = Math.min(this.aimErrorX * 1000.0D / lastTime, this.shipDesign.maxSpinX);
        } else {
            this.targetSpinX = Math.max(this.aimErrorX * 1000.0D / lastTime, -this.shipDesign.maxSpinX);
        }
        if (this.aimErrorY > 0.0D) {
            this.targetSpinY = Math.min(this.aimErrorY * 1000.0D / lastTime, this.shipDesign.maxSpinY);
        } else {
            this.targetSpinY = Math.max(this.aimErrorY * 1000.0D / lastTime, -this.shipDesign.maxSpinY);
        }
    }

    public final int getAmmo(int weaponKind) { return this.ammoCounts[weaponKind]; }

    /**
     * Clears the per-frame targets and any pending hit flash along with the base stop.
     */
    @Override
    public final void stop() {
        super.stop();
        this.tempTarget = null;
        this.evadeTarget = null;
        this.pendingCount = 0;
        this.flashTime = 0.0D;
    }

    /**
     * Hides the glow and sparks, and clears ability and cloak, so a pooled ship comes back visible
     * and unfrozen.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (this.glowFx != null) {
            this.glowFx.setVisible(false);
        }
        if (this.sparkFx != null) {
            this.sparkFx[0].setVisible(false);
            this.sparkFx[1].setVisible(false);
        }
        this.abilityTimer = 0;
        this.cloakLevel = 0.0D;
    }

    /**
     * Starts only from 0. It stops every group 1 ship's thrust and sets it stationary, then plays
     * the ability sound. Any non-positive argument sets −1, which blocks another start until
     * reset().
     */
    public final void startAbility(int seconds) {
        if (seconds > 0) {
            if (this.abilityTimer == 0) {
                this.abilityTimer = seconds * 1000;
                Entity[] entities = game.getEntities();
                for (int idx = 0; idx < entities.length; idx++) {
                    if (entities[idx] != null && entities[idx].type == 1 && entities[idx].group == 1) {
                        ((CombatShip) entities[idx]).setThrust(false);
                        ((CombatShip) entities[idx]).aiState = stateStationary;
                    }
                }
                game.playSound(game.sfxAbility);
            }
        } else {
            this.abilityTimer = -1;
        }
    }

    /**
     * Starts only from 0 and refills the shield at once. Volume is 1 − distance/5000 from
     * game.player, which must exist. A non-positive argument sets −1.
     */
    public final void startBoost(int seconds) {
        if (seconds > 0) {
            if (this.boostTimer == 0) {
                this.boostTimer = seconds * 1000;
                if (this.shieldSpec != null) {
                    this.shield = this.shieldSpec.capacity;
                }
                game.playSound(game.sfxBoost, 1.0F - this.location.distance(game.player.location) / 5000.0F);
            }
        } else {
            this.boostTimer = -1;
        }
    }

    public final boolean fireMissile(int kind) {
        boolean fired = false;
        // Needs a live enemy ship as target, and no freeze on group 1. AI ships hold missile kinds
        // 0–2 when the target's hull is below a third of that missile's maxPower in the catalog.
        if ((game.player == null || this.group != 1 || game.player.abilityTimer <= 0 && (!game.getEntities()[1].isTargetable() || ((CombatShip) game.getEntities()[1]).abilityTimer <= 0)) && this.target != null
                && this.target.type == 1 && this.target.isActive() && this.target.group != this.group
                && (this.playerControlled || kind >= 3 || this.target.type != 1 || !(((CombatShip) this.target).hull < Catalog.getInstance().getMissile(kind).maxPower / 3.0D))) {
            // Uses the first ready, loaded mount of this kind. It returns after that mount even if
            // the missile pool had no free entry, so other mounts of the same kind are not tried
            // this call.
            for (int mount = 0; mount < this.weapons.length; mount++) {
                if (this.weapons[mount] != null && this.reloadTimers[mount] == 0 && this.weapons[mount].missileSlot == kind && this.ammoLeft[mount] > 0) {
                    Missile missile = (Missile) game.findFreeEntity(6, kind == 4 ? 4 : 0);
                    if (missile != null) {
                        this.ammoLeft[mount]--;
                        this.weaponPods[mount].writeWorldCenter(this.scratch);
                        missile.moveTo(this.scratch);
                        missile.setType(kind);
                        this.model.fillDirection(this.tempVelocity);
                        this.model.fillUp(this.tempUp);
                        missile.model.setOrientation(this.tempVelocity, this.tempUp);
                        missile.target = this.target;
                        // A missile at the player raises the incoming warning. Targetable ships
                        // otherwise announce launches, except kind 1, with a chance of (10 −
                        // difficulty)/10.
                        if (this.target == game.player) {
                            game.ui.setIncomingMissile(missile);
                            game.playSoundPanned(game.sfxMissileWarning, 0.5F, 2);
                        } else if (this.isTargetable() && kind != 1 && Math.random() < (10 - game.difficulty) / 10.0D) {
                            game.sendRadio(this, null, game.speechMissileAway, 1);
                        }
                        // Group is set before the missile's reset and owner after it, and
                        // ammoCounts drops in step with ammoLeft.
                        missile.group = this.group;
                        missile.reset();
                        missile.setOwner(this);
                        this.reloadTimers[mount] = 60000 / this.weapons[mount].cooldown;
                        this.ammoCounts[kind]--;
                        if (this.target.subtype == 6 && game.getEntities()[1].isTargetable()) {
                            game.sendRadio((CombatShip) game.getEntities()[1], "Destroy those missiles!", game.speechDestroyMissiles, 1);
                        }
                        fired = true;
                    }
                    return fired;
                }
            }
        }
        return fired;
    }

    public final String getDisplayName() { return this.displayName; }
    public final Hull getSpec() { return this.shipDesign; }
    public final EngineSpec getShield() { return this.shieldSpec; }
    public final Weapon[] getWeapons() { return this.weapons; }
    public final Module[] getSubsystems() { return this.subsystems; }
    public final Vessel getBooster() { return this.booster; }
    public final double getTurnRate() { return this.shipDesign.spinAccel; }
    public final double getMaxTurnY() { return this.shipDesign.maxSpinY; }
    public final double getMaxPower() { return this.shipDesign.maxPower; }
    /**
     * Returns 0 without a shield spec; update's shield flash divides by this only when a spec
     * exists.
     */
    public final double getMaxShield() { return this.shieldSpec == null ? 0.0D : this.shieldSpec.capacity; }

    /**
     * Requires weapons to hold at least one entry per weapon mount. Reload timers are rebuilt on
     * each call. Pods, the thrust, glow and module nodes are built only on the first call, each
     * placed at its hull mount.
     */
    protected final void initWeaponMounts() {

        this.reloadTimers = new int[this.shipDesign.weaponMounts.length];
        if (this.weaponPods == null) {
            this.weaponPods = new Polygon[this.shipDesign.weaponMounts.length];
            // gunRounds gets 600 per kind-2 mount. -1 marks a ship with no kind-2 mounts.
            this.gunRounds = 0;

            for (int podIdx = 0; podIdx < this.weaponPods.length; podIdx++) {

                this.weaponPods[podIdx] = Polygon.createEmpty();
                this.scratch.set(this.shipDesign.weaponMounts[podIdx]);

                if (this.weapons[podIdx] != null && this.weapons[podIdx].index == 2) {
                    this.gunRounds += 600;
                }

                this.weaponPods[podIdx].translate(this.scratch);
                this.model.addChild(this.weaponPods[podIdx]);
            }

            if (this.gunRounds == 0) {
                this.gunRounds = -1;
            }

            this.thrustMesh = Polygon.createEmpty();
            this.model.addChild(this.thrustMesh);
            this.thrustMesh.translate(this.shipDesign.thrusterMount);

            if (this.shipDesign.glowMount != null) {

                this.glowMesh = Polygon.createEmpty();
                this.model.addChild(this.glowMesh);
                this.glowMesh.translate(this.shipDesign.glowMount);
            }

            if (this.shipDesign.moduleMounts != null) {

                this.moduleNodes = new Polygon[this.shipDesign.moduleMounts.length];
                for (int enIdx = 0; enIdx < this.moduleNodes.length; enIdx++) {

                    this.moduleNodes[enIdx] = Polygon.createEmpty();
                    this.model.addChild(this.moduleNodes[enIdx]);
                    this.moduleNodes[enIdx].translate(this.shipDesign.moduleMounts[enIdx]);
                }
            }
        }

        // The player's pods are moved to x = −10, and on hull 1 pods 2 and 3 to y = ±20. These are
        // absolute values, so repeated resets give the same placement.
        if (this == game.player) {
            for (int podIdx = 0; podIdx < this.weaponPods.length; podIdx++) {

                this.weaponPods[podIdx].fillTranslation(this.scratch);

                this.scratch.x = -10.0F;
                if (this.shipDesign.index == 1) {
                    if (podIdx == 2) {
                        this.scratch.y = 20.0F;
                    } else if (podIdx == 3) {
                        this.scratch.y = -20.0F;
                    }
                }

                this.weaponPods[podIdx].clearTranslation();
                this.weaponPods[podIdx].translate(this.scratch);
            }
        }

        for (int slotIdx = 0; slotIdx < 16; slotIdx++) {
            this.fireFlags[slotIdx] = false;
        }
    }

    /**
     * Evades for (1000–2000)/maxSpinX ms; maxSpinX 2 gives 500–1000 ms. One random axis goes to
     * full spin, and repeat calls while evading do nothing.
     */
    protected final void startEvasion() {

        if (this.aiState != stateEvading) {

            this.stateTimer = (int) ((Math.random() * 1000.0D + 1000.0D) / this.shipDesign.maxSpinX);
            switch ((int) (Math.random() * 4.0D)) {

                case 0:
                    this.targetSpinX = this.shipDesign.maxSpinX;
                    break;
                case 1:
                    this.targetSpinX = -this.shipDesign.maxSpinX;
                    break;
                case 2:
                    this.targetSpinY = this.shipDesign.maxSpinY;
                    break;
                case 3:
                    this.targetSpinY = -this.shipDesign.maxSpinY;
            }

            this.aiState = stateEvading;
        }
    }

    /**
     * Acts only from the idle state with aggression above 0. It gives a 500–1000 ms hard turn on
     * one axis, then the recovery state returns to stationary.
     */
    public final void startDodge() {

        if (this.aiState == stateIdle && this.aggression > 0.0F) {

            this.stateTimer = (int) (Math.random() * 500.0D) + 500;
            switch ((int) (Math.random() * 4.0D)) {
                case 0:
                    this.targetSpinX = this.shipDesign.maxSpinX;
                    break;
                case 1:
                    this.targetSpinX = -this.shipDesign.maxSpinX;
                    break;
                case 2:
                    this.targetSpinY = this.shipDesign.maxSpinY;
                    break;
                case 3:
                    this.targetSpinY = -this.shipDesign.maxSpinY;
            }

            this.aiState = stateRecovery;
        }
    }

    /**
     * Turns on thrust and sets random spin targets within ±max on both axes for 500–1500 ms.
     */
    public final void startScatter() {

        if (this.aiState != stateScatter) {

            this.stateTimer = (int) (Math.random() * 1000.0D) + 500;
            this.setThrust(true);

            this.targetSpinX = Math.random() * this.shipDesign.maxSpinX * 2.0D - this.shipDesign.maxSpinX;
            this.targetSpinY = Math.random() * this.shipDesign.maxSpinY * 2.0D - this.shipDesign.maxSpinY;
            this.aiState = stateScatter;
        }
    }

    @Override
    public void kill() {

        // A ship that is already down or still in launch cooldown cannot be killed.
        if (!this.isActive() || this.launchCooldown > 0) return;

        if (this.type == 1 && this.group == 0) {
            game.flawless = false;
        }
        // State 2 makes update() take the explosion branch from the next frame, and the hull reads
        // 0 for the HUD.
        this.state = 2;
        this.hull = 0.0D;
        // The ship's pending radio message is cut off.
        if (this == game.radioSender) {
            game.radioSender = null;
            game.radioTimer = 0.0D;
            game.stopRadio();
        }

        if (this.playerControlled) {
            // Losing the player ends the mission with result −2.
            game.endMission(-2, 4);
        }

        if (game.player != null && game.player.target == this) {
            game.player.lockTimer = 0;
        }

        if (this.isTargetable()) {
            game.sendRadio(this, "Ejecting!", game.speechEject, 3);
        } else if (this.subtype == 5) {
            game.sendRadio(this, "Ejecting!", game.speechEjectLow, 3);
        }
        this.spinY = 0.0D;
        this.spinX = 0.0D;
        this.explosionStage[2] = 0;
        this.explosionStage[1] = 0;
        this.explosionStage[0] = 0;
        // The first layer 0 frame uses +50 and later frames use +40. A radius of 90 gives 26 ms,
        // then 23 ms.
        this.explosionTimers[0] = ((int) this.radius / 3 + 50) / 3;
        this.explosionTimers[1] = ((int) this.radius / 6 + 25) / 3;
        this.explosionTimers[2] = ((int) this.radius / 10 + 12) / 3;

        if (this.radius < 200.0F) {
            for (int s = 0; s < 3; s++) {
                this.explosionTimers[s] = (int) (this.explosionTimers[s] * (0.75D + Math.random()));
            }
        }
        // Every layer restarts at its first texture, and only layer 0 is shown.
        this.explosionFx[0].setTexture("explosion0");
        this.explosionFx[1].setTexture("explosion0");
        this.explosionFx[2].setTexture("explosion0");
        this.explosionFx[0].setVisible(true);
        this.explosionFx[1].setVisible(false);
        this.explosionFx[2].setVisible(false);
        if (this.sparkFx != null) {
            this.sparkFx[0].setVisible(true);
            this.sparkFx[1].setVisible(true);
        }

        float distFromPlayer = this.location.distance(game.player == null ? Vec3.ZERO : game.player.location);

        // Volume is radius/50 − distance/5000 + 0.25, clamped to 0–1, with priority 2 when this
        // was the player's target.
        game.playSoundPitched(game.explosionSounds[this.explosionSound], Math.max(0.0F, Math.min(1.0F, this.radius / 50.0F - distFromPlayer / 5000.0F + 0.25F)), game.player != null && this == game.player.target ? 2 : 1, Math.max(0.5F, 1.0F - this.radius / 1000.0F));
        if (!game.vibrationOff) {
            // The haptic pattern is chosen by radius/distance. A radius of 100 at 300 gives 0.33,
            // which plays pattern 0; below 0.1 nothing plays.
            if (this.radius / distFromPlayer > 0.5D) {
                SpaceActivity.performHaptic(3);
            } else if (this.radius / distFromPlayer > 0.2D) {
                SpaceActivity.performHaptic(0);
            } else if (this.radius / distFromPlayer > 0.1D) {
                SpaceActivity.performHaptic(1);
            }
        }

        if (this.playerControlled) {
            game.stopEngine();
        }

        if (this.type == 1 && game.player != null) {
            game.ui.projectToScreen(this.location, this.scratch);
            if (this.scratch != null && this.scratch.x > -100.0F && this.scratch.y > -100.0F && this.scratch.x < game.ui.screenWidth + 100 && this.scratch.y < game.ui.screenHeight + 100) {
                // Ships projected within 100 px of the screen flash it with strength
                // 300·radius/distance, capped at 50, or 100 for large ships. A radius of 50 at 500
                // gives 30.
                int flashStrength = (int) Math.min(this.radius > 200.0F ? 100 : 50, 300.0F * this.radius / this.location.distance(game.player.location));
                game.ui.flashScreen(flashStrength, Color.NEUTRAL);
            }
        }

    }

}
