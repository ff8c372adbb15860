package com.velriza.armada.entity;

/**
 * The Class Module.
 */
public final class Module extends Unit {
    
    /** The next id. */
    private static int nextId = 0;

    /**
     * Instantiates a new module.
     */
    public Module() {
        // Modules take ids from their own counter, separate from the hull and shield counters.
        super(6, Module.nextId++);
    }
}
