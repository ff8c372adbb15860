package com.velriza.armada.font;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * an atlas entry with a Bitmap and its bounds inside the bitmap atlas
 */
final class AtlasEntry {
    
    /** The bitmap. */
    Bitmap      bitmap;
    
    /** The bounds. */
    final Rect bounds = new Rect();

    /**
     * Instantiates a new atlas entry.
     *
     * @param bitmap
     *            the bitmap
     */
    AtlasEntry(final Bitmap bitmap) {
        // bounds stays empty until AtlasNode.insert places this entry.
        this.bitmap = bitmap;
    }

    /* (non-Javadoc)
    * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return "Entry: " + bounds;
    }
}
