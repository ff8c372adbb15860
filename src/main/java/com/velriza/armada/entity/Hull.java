package com.velriza.armada.entity;

import com.engine.render.Vec3;

/**
 * The Class Hull.
 */
public final class Hull extends Unit {
    
    /** The next id. */
    private static int nextId = 0;

    /** The code. */
    public String         name, code;
    
    /** The center. */
    public Vec3           thrusterMount;

    /** The heading rad. */
    public double         baseSpeed, maxSpinX,
            /** The pitch rad. */
            maxSpinY, spinAccel,
            /** The length. */
            maxPower,
    /** The beam. */
    powerRegen,
    /** The draft. */
    maxHull, speed;

    /** The part count. */
    public int            partCount;
    
    /** The model. */
    public Vec3           glowMount;
    
    /** The hardpoints. */
    public Vec3[]         weaponMounts,
            /** The model parts. */
            moduleMounts,
            /** The parts. */
            firingDirections;

    /** Booster acceleration bonus, e.g. 0.5 for +50 %. */
    public double         modelOffset;

    /** Upgrade level; an un-upgraded hull (0) takes only the basic equipment. */
    public int            weaponPower;

    /**
     * Instantiates a new hull.
     *
     * @param name
     *            the name
     * @param code
     *            the code
     * @param mass
     *            the mass
     * @param heading
     *            the heading
     * @param pitch
     *            the pitch
     * @param roll
     *            the roll
     * @param length
     *            the length
     * @param beam
     *            the beam
     * @param draft
     *            the draft
     * @param hardpoints
     *            the hardpoints
     */
    public Hull(final String name, final String code, final double mass, final double heading, final double pitch,
            final double roll, final double length, final double beam, final double draft, final Vec3[] hardpoints) {
        this(name, code, mass, heading, pitch, roll, length, beam, draft, hardpoints, null, null);
    }

    /**
     * Instantiates a new hull.
     *
     * @param name
     *            the name
     * @param code
     *            the code
     * @param mass
     *            the mass
     * @param heading
     *            the heading
     * @param pitch
     *            the pitch
     * @param roll
     *            the roll
     * @param length
     *            the length
     * @param beam
     *            the beam
     * @param draft
     *            the draft
     * @param hardpoints
     *            the hardpoints
     * @param model
     *            the model
     */
    public Hull(final String name, final String code, final double mass, final double heading, final double pitch,
            final double roll, final double length, final double beam, final double draft, final Vec3[] hardpoints,
            final Vec3 model) {
        this(name, code, mass, heading, pitch, roll, length, beam, draft, hardpoints, null, model);
    }

    /**
     * Instantiates a new hull.
     *
     * @param name
     *            the name
     * @param code
     *            the code
     * @param mass
     *            the mass
     * @param heading
     *            the heading
     * @param pitch
     *            the pitch
     * @param roll
     *            the roll
     * @param length
     *            the length
     * @param beam
     *            the beam
     * @param draft
     *            the draft
     * @param hardpoints
     *            the hardpoints
     * @param modelParts
     *            the model parts
     * @param model
     *            the model
     */
    public Hull(final String name, final String code, final double mass, final double heading, final double pitch,
            final double roll, final double length, final double beam, final double draft, final Vec3[] hardpoints,
            final Vec3[] modelParts, final Vec3 model) {
        // Each hull takes the next value of the hull-only counter, starting at 0, so hull ids do
        // not depend on how many other Unit subclasses exist.
        super(1, Hull.nextId++);
        this.name = name;
        this.code = code;

        this.baseSpeed = mass;
        // The constructor takes degrees and stores radians, e.g. heading 90 becomes about 1.5708.
        this.maxSpinX = Math.toRadians(heading);
        this.maxSpinY = Math.toRadians(pitch);
        this.spinAccel = Math.toRadians(roll);

        this.maxPower = length;
        this.powerRegen = beam;
        this.maxHull = draft;
        this.weaponMounts = hardpoints;

        // center always starts at the origin, whatever the other arguments are.
        thrusterMount = new Vec3(0.0F, 0.0F, 0.0F);
        // model and modelParts stay null when not given; the shorter constructors always pass null
        // here.
        if (model != null) {
            this.glowMount = model;
        }
        if (modelParts != null) {
            this.moduleMounts = modelParts;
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
