package com.velriza.armada.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.engine.render.Color;
import com.engine.render.Graphics;
import com.engine.render.Texture;

import java.util.ArrayList;

/**
 * a bitmap atlas: glyph bitmaps are packed into one square texture, from which single glyphs are
 * drawn by their index in the order they were added
 */
public final class BitmapAtlas {

    /** The side, in pixels, of the first atlas pack tries. */
    public static final int ROOT = 64;

    /** The entries, in the order added. */
    private final ArrayList<AtlasEntry> entries = new ArrayList<AtlasEntry>();

    /** The packed atlas. */
    private Texture texture;

    /** The advance of the last drawn glyph. */
    private final Point advance = new Point();

    /**
     * Adds a glyph bitmap.
     *
     * @param b
     *            the bitmap
     */
    public final void add(final Bitmap b) {
        entries.add(new AtlasEntry(b));
    }

    /**
     * packs all entries into a square atlas, doubling its side until every entry fits
     *
     * @param size
     *            the side to try first
     */
    public final void pack(int size) {
        // Each try starts from an empty node of side size; if any entry fails to fit, the side
        // doubles and every entry is placed again, so with ROOT that is 64, then 128, then 256.
        boolean fits = false;
        while (!fits) {
            final AtlasNode root = new AtlasNode(size, size);
            fits = true;
            for (final AtlasEntry e : entries) {
                if (root.insert(e) == null) {
                    fits = false;
                    size *= 2;
                    break;
                }
            }
        }
        // The atlas takes the side of the try that fitted, and each bitmap goes at the bounds its
        // entry holds after that try.
        final Bitmap atlas = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(atlas);
        for (final AtlasEntry e : entries) {
            c.drawBitmap(e.bitmap, e.bounds.left, e.bounds.top, null);
        }
        texture = new Texture(atlas);
    }

    /**
     * draws a glyph with its top left corner at x, y.
     *
     * @return the advance: x is the glyph's width
     */
    public final Point drawGlyph(final Graphics g, final int index, final int x, final int y, final int alpha, final Color tint) {
        // Index counts adds from 0; pack must have run first, as it makes the texture.
        final AtlasEntry e = entries.get(index);
        final int w = e.bounds.width(), h = e.bounds.height();
        g.drawTexture(texture, e.bounds.left, e.bounds.top, x, y, w, h, w, h, alpha, false, tint);
        // The same Point comes back from every call and the next draw overwrites it; only x is set
        // here.
        advance.x = w;
        return advance;
    }
}
