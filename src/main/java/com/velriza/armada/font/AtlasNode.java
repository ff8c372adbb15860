package com.velriza.armada.font;

import android.graphics.Rect;

/**
 * a bitmap atlas node: the bounds are split into two children whenever an entry
 * smaller than the node is inserted, entries are stored in leaf nodes only
 */
final class AtlasNode {
    
    /** The children. */
    private final AtlasNode[]      children = new AtlasNode[2];
    
    /** The entry. */
    private AtlasEntry             entry;
    
    /** The bounds. */
    private final Rect bounds   = new Rect();

    /**
     * Instantiates a new atlas node.
     */
    private AtlasNode() {
    }

    /**
     * Instantiates a new atlas node.
     *
     * @param w
     *            the width
     * @param h
     *            the height
     */
    AtlasNode(final int w, final int h) {
        // The root starts at the origin, so every child bounds is an absolute position in the
        // atlas.
        bounds.set(0, 0, w, h);
    }

    /**
     * Insert.
     *
     * @param e
     *            the entry to place
     * @return the leaf node that holds it, or null if none fits
     */
    final AtlasNode insert(final AtlasEntry e) { // entry inserted only in leaf node
        AtlasNode inserted = null;
        // if there are children, insert into the first child
        if (children[0] != null || children[1] != null) { // if one exists, the other also exists
            // Both children are only ever created together, so both are non-null; the first child
            // is tried before the second.
            inserted = children[0].insert(e); // returns the inserted node
            if (inserted == null) {
                inserted = children[1].insert(e);
            }
        } else {
            // A leaf holds at most one entry.
            if (entry != null) {
                return null; // occupied
            }

            // All four sides are checked in pixels of the entry's bitmap.
            final int w = e.bitmap.getWidth(), h = e.bitmap.getHeight();

            // if this node is too small, return
            if (w > bounds.width() || h > bounds.height()) {
                return null;
            }

            // if this node fits snugly return this node
            if (w == bounds.width() && h == bounds.height()) {
                // The node's bounds are copied into the entry, so the entry records where it sits
                // in the atlas.
                entry = e;
                entry.bounds.set(bounds);
                return this;
            }

            // otherwise, split this node and create children
            children[0] = new AtlasNode();
            children[1] = new AtlasNode();

            // decide which way to split
            final int dw = bounds.width() - w;
            final int dh = bounds.height() - h;

            // The split runs along the side with more space left over. E.g. a 64x32 node and a
            // 10x30 glyph give dw 54 > dh 2, so the children are 10x32 and 54x32. The 10x32 child
            // then splits into 10x30 and 10x2, and the glyph fits the 10x30 part exactly.
            if (dw > dh) {
                children[0].bounds.set(bounds.left, bounds.top, bounds.left + w, bounds.bottom);
                children[1].bounds.set(bounds.left + w, bounds.top, bounds.right, bounds.bottom);
            } else {
                children[0].bounds.set(bounds.left, bounds.top, bounds.right, bounds.top + h);
                children[1].bounds.set(bounds.left, bounds.top + h, bounds.right, bounds.bottom);
            }

            // insert into first child we created
            inserted = children[0].insert(e);
        }
        // null means no free leaf fits the entry; the entry's bounds are then left unchanged.
        return inserted;
    }

    /* (non-Javadoc)
    * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return bounds + (entry == null ? " <no entry>" : " " + entry.toString());
    }
}
