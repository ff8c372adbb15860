package com.velriza.armada.entity;

/**
 * The Class EngineSpec.
 */
public final class EngineSpec extends Unit {
    
    /** The next id. */
    private static int nextId = 0;

    /** Shield capacity, recharge per second and power drain per second. */
    public double capacity, rechargeRate, drainRate;

    /**
     * Instantiates a new engine spec.
     *
     * @param capacity
     *            the shield capacity
     * @param rechargeRate
     *            the recharge per second
     * @param drainRate
     *            the power drain per second
     */
    public EngineSpec(final double capacity, final double rechargeRate, final double drainRate) {
        // Engine specs take ids from their own counter; a clone keeps the id of its original.
        super(4, EngineSpec.nextId++);
        this.capacity = capacity;
        this.rechargeRate = rechargeRate;
        this.drainRate = drainRate;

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
