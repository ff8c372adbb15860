/* Stand-in for the 3D engine (a renderer is not rebuilt): a texture; it keeps its size, not its pixels. */
package com.engine.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class Texture {

	private final int width, height;

	/** Reads only the image's bounds from the stream. */
	public Texture(InputStream in) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, o);
		width = o.outWidth;
		height = o.outHeight;
	}

	public Texture(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	/** A plain texture of one colour. */
	public Texture(int width, int height, Color color) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	// ---- drawing only: no effect

	public void ensureLoaded() {
	}

	public void setFiltered(boolean filtered) {
	}
}
