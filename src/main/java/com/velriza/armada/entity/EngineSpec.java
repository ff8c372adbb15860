package com.velriza.armada.entity;

/**
 * The Class EngineSpec.
 */
public final class EngineSpec extends Unit {
    
    /** The next id. */
    private static int nextId = 0;

    /** The origin z. */
    public double capacity, rechargeRate, drainRate;

    /**
     * Instantiates a new engine spec.
     *
     * @param x
     *            the x
     * @param y
     *            the y
     * @param z
     *            the z
     */
    public EngineSpec(final double x, final double y, final double z) {
        // Engine specs take ids from their own counter; a clone keeps the id of its original.
        super(4, EngineSpec.nextId++);
        capacity = x;
        rechargeRate = y;
        drainRate = z;

        // slot layout depends on index:
        slotCounts = new int[3];
        // Indexes outside 0 to 3 keep all slot counts at 0.
        switch (index) {
        case 0:
            slotCounts[0] = 2;
            slotCounts[1] = 1;
            slotCounts[2] = 1;
            break;
        case 1:
            slotCounts[0] = 2;
            slotCounts[1] = 3;
            slotCounts[2] = 2;
            break;
        case 2:
            slotCounts[0] = 4;
            slotCounts[1] = 2;
            slotCounts[2] = 3;
            break;
        case 3:
            slotCounts[0] = 5;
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
