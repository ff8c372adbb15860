/*
 * Decodes an image stream into a Bitmap, buffering it if needed, and runs a collection pass before
 * every tenth decode; the call count lives in a static field shared by all callers.
 */
package com.engine.render.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapDecoder {

	private static int decodeCount = 0;

	public static Bitmap decode(final InputStream is) throws IOException {
		BufferedInputStream bis = is instanceof BufferedInputStream ? (BufferedInputStream) is
				: new BufferedInputStream(is, 2048);
		// Force a garbage collection on every tenth decode.
		decodeCount++;
		if (decodeCount >= 10) {
			System.gc();
			System.runFinalization();
			System.gc();
			decodeCount = 0;
		}
		Bitmap bmp = BitmapFactory.decodeStream(bis);
		// Closing the buffer also closes the caller's stream, so the caller cannot read from it
		// afterwards.
		bis.close();
		return bmp;
	}

}
