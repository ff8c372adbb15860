package com.velriza.armada.entity;

import com.engine.render.Vec3;

/**
 * The Class Hull.
 */
public final class Hull extends Unit {
    
    /** The next id. */
    private static int nextId = 0;

    /** Model and texture files. */
    public String         modelFile, textureFile;
    
    /** Thruster mount, always the origin. */
    public Vec3           thrusterMount;

    /** Base speed, turn rates (radians per second) and turn acceleration. */
    public double         baseSpeed, maxSpinX,
            maxSpinY, spinAccel,
            /** Power capacity and regeneration per second. */
            maxPower,
    powerRegen,
    /** Hull points. */
    maxHull, speed;

    /** The part count. */
    public int            partCount;
    
    /** Mount of the engine glow. */
    public Vec3           glowMount;
    
    /** Weapon mounts. */
    public Vec3[]         weaponMounts,
            /** Module mounts. */
            moduleMounts,
            /** Turret axes, one per weapon mount; null or a zero axis fires every way. */
            firingDirections;

    /** Booster acceleration bonus, e.g. 0.5 for +50 %. */
    public double         boostBonus;

    /** Upgrade level; an un-upgraded hull (0) takes only the basic equipment. */
    public int            upgradeLevel;

    /**
     * Instantiates a new hull.
     *
     * @param modelFile
     *            the model file
     * @param textureFile
     *            the texture file
     * @param baseSpeed
     *            the base speed
     * @param maxSpinX
     *            the yaw rate in degrees per second
     * @param maxSpinY
     *            the pitch rate in degrees per second
     * @param spinAccel
     *            the turn acceleration in degrees per second squared
     * @param maxPower
     *            the power capacity
     * @param powerRegen
     *            the power regeneration per second
     * @param maxHull
     *            the hull points
     * @param weaponMounts
     *            the weapon mounts
     */
    public Hull(final String modelFile, final String textureFile, final double baseSpeed, final double maxSpinX, final double maxSpinY,
            final double spinAccel, final double maxPower, final double powerRegen, final double maxHull, final Vec3[] weaponMounts) {
        this(modelFile, textureFile, baseSpeed, maxSpinX, maxSpinY, spinAccel, maxPower, powerRegen, maxHull, weaponMounts, null, null);
    }

    /**
     * Instantiates a new hull.
     *
     * @param modelFile
     *            the model file
     * @param textureFile
     *            the texture file
     * @param baseSpeed
     *            the base speed
     * @param maxSpinX
     *            the yaw rate in degrees per second
     * @param maxSpinY
     *            the pitch rate in degrees per second
     * @param spinAccel
     *            the turn acceleration in degrees per second squared
     * @param maxPower
     *            the power capacity
     * @param powerRegen
     *            the power regeneration per second
     * @param maxHull
     *            the hull points
     * @param weaponMounts
     *            the weapon mounts
     * @param glowMount
     *            the engine glow mount
     */
    public Hull(final String modelFile, final String textureFile, final double baseSpeed, final double maxSpinX, final double maxSpinY,
            final double spinAccel, final double maxPower, final double powerRegen, final double maxHull, final Vec3[] weaponMounts,
            final Vec3 glowMount) {
        this(modelFile, textureFile, baseSpeed, maxSpinX, maxSpinY, spinAccel, maxPower, powerRegen, maxHull, weaponMounts, null, glowMount);
    }

    /**
     * Instantiates a new hull.
     *
     * @param modelFile
     *            the model file
     * @param textureFile
     *            the texture file
     * @param baseSpeed
     *            the base speed
     * @param maxSpinX
     *            the yaw rate in degrees per second
     * @param maxSpinY
     *            the pitch rate in degrees per second
     * @param spinAccel
     *            the turn acceleration in degrees per second squared
     * @param maxPower
     *            the power capacity
     * @param powerRegen
     *            the power regeneration per second
     * @param maxHull
     *            the hull points
     * @param weaponMounts
     *            the weapon mounts
     * @param moduleMounts
     *            the module mounts
     * @param glowMount
     *            the engine glow mount
     */
    public Hull(final String modelFile, final String textureFile, final double baseSpeed, final double maxSpinX, final double maxSpinY,
            final double spinAccel, final double maxPower, final double powerRegen, final double maxHull, final Vec3[] weaponMounts,
            final Vec3[] moduleMounts, final Vec3 glowMount) {
        // Each hull takes the next value of the hull-only counter, starting at 0, so hull ids do
        // not depend on how many other Unit subclasses exist.
        super(1, Hull.nextId++);
        this.modelFile = modelFile;
        this.textureFile = textureFile;

        this.baseSpeed = baseSpeed;
        // The constructor takes degrees and stores radians, e.g. 90 becomes about 1.5708.
        this.maxSpinX = Math.toRadians(maxSpinX);
        this.maxSpinY = Math.toRadians(maxSpinY);
        this.spinAccel = Math.toRadians(spinAccel);

        this.maxPower = maxPower;
        this.powerRegen = powerRegen;
        this.maxHull = maxHull;
        this.weaponMounts = weaponMounts;

        // The thruster mount always starts at the origin, whatever the other arguments are.
        thrusterMount = new Vec3(0.0F, 0.0F, 0.0F);
        // glowMount and moduleMounts stay null when not given; the shorter constructors always
        // pass null here.
        if (glowMount != null) {
            this.glowMount = glowMount;
        }
        if (moduleMounts != null) {
            this.moduleMounts = moduleMounts;
        }

        // slot layout depends on index:
        slotCounts = new int[3];
        // index is inherited from Unit. Any index outside 0 to 3 leaves all three slot counts at
        // 0, because a new int array starts zeroed.
        switch (index) {
        case 0:
            slotCounts[0] = 3;
            slotCounts[1] = 2;
            slotCounts[2] = 1;
            break;
        case 1:
            slotCounts[0] = 5;
            slotCounts[1] = 2;
            slotCounts[2] = 2;
            break;
        case 2:
            slotCounts[0] = 3;
            slotCounts[1] = 5;
            slotCounts[2] = 3;
            break;
        case 3:
            slotCounts[0] = 4;
            slotCounts[1] = 4;
            slotCounts[2] = 5;
        }
    }

    /* (non-Javadoc)
    * @see java.lang.Object#clone()
     */
    @Override
    public final Object clone() {
        return super.clone();
    }
}
