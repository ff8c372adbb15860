package com.velriza.armada.font;

/**
 * the size of a measured string in pixels, as TextFont.measure fills it
 */
public final class TextMetrics {

    /** The width, height, left and top. */
    public int width, height, left, top;
}
