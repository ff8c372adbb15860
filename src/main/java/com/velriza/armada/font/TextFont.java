package com.velriza.armada.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.engine.render.Color;
import com.engine.render.Graphics;

/** 
 * this is a font renderer that uses a label font to create bitmaps out of the 
 * font's glyphs, which are then packed into a bitmap atlas; 
 * it handles measuring and drawing of strings
 */
public final class TextFont {

    /** The charset. */
    public final String               charset;

    /** The atlas. */
    public final BitmapAtlas          atlas        = new BitmapAtlas();

    /** The line height. */
    public final int                  lineHeight;

    /** The baseline. */
    private final int                 baseline;

    /** The char widths. */
    private final int[]               charWidths;                      // for every letter in charset
    /** The German umlauts and sharp s. */
    public static final String        germanUmlauts       = new String(new char[] { 'Ä', 'Ö', 'Ü', 'ä', 'ö', 'ü', 'ß' });
    /** The Constant frenchLetters. */
    public static final String        frenchLetters       =
                                                                  new String(
                                                                          new char[] { 'À', 'Â', 'Æ', 'È', 'É', 'Ê',
                                                                                  'Ë', 'Î', 'Ï', 'Ô', 'Œ', 'Ù', 'Û', 'Ü',
                                                                                  'Ÿ', 'Ç', 'à', 'â', 'æ', 'è', 'é', 'ê',
                                                                                  'ë', 'î', 'ï', 'ô', 'œ', 'ù', 'û', 'ü',
                                                                                  'ÿ', 'ç' });
    /** The Constant turkishLetters. */
    public static final String        turkishLetters      = new String(new char[] { 'ç', 'Ç', 'ğ', 'Ğ', 'ı', 'İ', 'ö',
        'Ö', 'ş', 'Ş', 'ü', 'Ü' });

    /**
     * creates new TextFont, character set includes numbers, english letters &
     * most symbols(encoded in ASCII)
     *
     * @param font
     *            the label font
     */
    public TextFont(final Paint font) {
        this(
                font,
                " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ`1234567890-=~!@#$%^&*()_+[]{}\\|:;\"'<>,.?/");
    }

    /**
     * creates new TextFont from custom character set.
     *
     * @param font
     *            the font
     * @param chars
     *            the chars
     */
    private TextFont(final Paint font, final String chars) {
        charset = TextFont.uniqueChars(chars);
        charWidths = new int[chars.length()];
        final Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap b;
        Canvas c;
        // This changes the colour of the caller's Paint, so every glyph is drawn in opaque white.
        font.setColor(0xFFFFFFFF);

        // calculate common height & baseline
        final Paint.FontMetricsInt fm = font.getFontMetricsInt();
        // Android gives ascent as a negative number, e.g. ascent -28, descent 7, leading 0 gives a
        // line height of 35.
        lineHeight = fm.leading - fm.ascent + fm.descent;
        // top is negative, so baseline is the distance in pixels from the bitmap top down to the
        // baseline, e.g. top -30 gives 30.
        baseline = -fm.top;
        // bottom minus top covers the tallest glyph, e.g. 8 - (-30) = 38, so all glyph bitmaps
        // share this height.
        final int pixelHeight = fm.bottom - fm.top;

        String s;
        for (int i = 0; i < chars.length(); i++) {
            s = chars.substring(i, i + 1);
            // The cast drops the fraction, e.g. 7.8 becomes 7.
            charWidths[i] = (int) font.measureText(s);
            b = Bitmap.createBitmap(charWidths[i], pixelHeight, conf);
            c = new Canvas(b);
            c.drawText(s, 0, baseline, font);
            // drawText passes charset indexes to drawGlyph, so glyphs are added in string order.
            atlas.add(b);
        }
        // Packing happens once, after every glyph has been added.
        atlas.pack(BitmapAtlas.ROOT);
    }

    /**
     * Unique chars.
     *
     * @param s
     *            the characters
     * @return them without repeats
     */
    private static String uniqueChars(final String s) {
        // Keeps the first occurrence of each character and removes later ones, e.g. "abca" becomes
        // "abc".
        final StringBuilder sb = new StringBuilder(s);
        for (int i = 0; i < sb.length();) {
            final String ch = sb.substring(i, i + 1);
            // The search restarts after each deletion, because deleting shifts every later index
            // left.
            for (int j = sb.indexOf(ch, i + 1); j != -1; j = sb.indexOf(ch, i + 1)) {
                sb.deleteCharAt(j);
            }
            // i moves on only once every later copy of the current character has been removed.
            i++;
        }
        return sb.toString();
    }

    /**
     * measures the size required to render the string
     *
     * @param string
     *            the string
     * @param metrics
     *            the metrics
     * @return the text metrics
     */
    public final TextMetrics measure(final String string, final TextMetrics metrics) {
        // The caller passes metrics in and gets the same object back; top and left always end up
        // 0.
        metrics.height = metrics.width = metrics.top = metrics.left = 0; // reset old values
        int i, j;
        // Even an empty string measures one full line high.
        metrics.height = lineHeight;
        int lineWidth = 0;
        for (i = 0, j = string.length(); i < j; i++) {
            final char ch = string.charAt(i);
            if (ch == '\n') {
                // Each newline adds two thirds of a line, e.g. 36 / 1.5 = 24, the same advance
                // drawText uses.
                metrics.height += lineHeight / 1.5;
                if (lineWidth > metrics.width) {
                    metrics.width = lineWidth;
                }
                lineWidth = 0;
                continue;
            }

            int index = charset.indexOf(ch);
            if (index == -1) { // use '?' char instead of ignoring the unknown chars
                index = charset.indexOf('?');
            }
            // If '?' is also missing from the set, the character adds no width.
            if (index != -1) {
                lineWidth += charWidths[index];
            }
        }
        // The last line never ends in '\n', so its width is checked here.
        if (lineWidth > metrics.width) { // the last line may be the widest
            metrics.width = lineWidth;
        }
        return metrics;
    }

    /**
     * blits the string with its first line starting at x, y.
     *
     * @param g
     *            the graphics drawn on
     * @param text
     *            the text, lines split by '\n'
     * @param x
     *            the left edge
     * @param y
     *            the first line's baseline
     * @param alpha
     *            the opacity
     * @param tint
     *            the colour the glyphs are tinted with
     */
    public final void drawText(final Graphics g, final String text, final int x, final int y, final int alpha, final Color tint) {
        // A null string is logged and nothing is drawn.
        if (text == null) {
            Log.e("blit", "s==null");
            return;
        }
        // y is the baseline of the first line, so the glyph bitmaps are drawn from y minus
        // baseline, e.g. y 100 and baseline 30 give 70.
        int top = y - baseline;
        int left = x;
        for (int i = 0, index; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '\n') {
                // top is an int, so the compound assignment drops the fraction, e.g. 35 / 1.5 =
                // 23.33 moves down 23.
                top += lineHeight / 1.5;
                left = x;
                continue;
            }
            // Same fallback as measure, so both skip the same characters.
            if ((index = charset.indexOf(c)) == -1) { // unknown chars are drawn as '?'
                index = charset.indexOf('?');
            }
            if (index != -1) {
                left += atlas.drawGlyph(g, index, left, top, alpha, tint).x;
            }
        }
    }
 
}
