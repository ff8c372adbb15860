/* Stand-in for the 3D engine (a renderer is not rebuilt): its settings; they change nothing here. */
package com.engine.render;

public final class RenderConfig {

	public static int d, e;
	public static float w, v, g;
	/** The depth used for overlays. */
	public static float baseSize = 1f;
	/** From this many visible objects on, the visibility list sorts with quicksort. */
	static int maxInstances = 1000;
}
