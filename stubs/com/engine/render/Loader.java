/*
 * Stand-in for the 3D engine (a renderer is not rebuilt): loads a model as a plain box. A model file
 * holds the box's full extents "sx sy sz"; an unreadable one gives a 10 x 10 x 10 box.
 */
package com.engine.render;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Scanner;

public final class Loader {

	public static Polygon loadSerialized(InputStream in) {
		float[] size = new float[3];
		try (Scanner s = new Scanner(in, "UTF-8").useLocale(Locale.US)) {
			for (int i = 0; i < 3; i++) {
				size[i] = s.nextFloat();
			}
		} catch (RuntimeException e) {
			Logger.log("Unreadable model, using a box", 1);
			Arrays.fill(size, 10f);
		}
		return new Polygon(Mesh.box(size[0], size[1], size[2]));
	}

	public static Polygon[] loadObjects(InputStream in) {
		return new Polygon[] { loadSerialized(in) };
	}
}
