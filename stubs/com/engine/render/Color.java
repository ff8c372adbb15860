/* Stand-in for the 3D engine (a renderer is not rebuilt): an RGBA colour, 0 to 255 each. */
package com.engine.render;

public class Color {

	/** DEFAULT is white. */
	public static final Color BLACK = new Color(0, 0, 0), DEFAULT = new Color(255, 255, 255), YELLOW = new Color(255, 255, 0),
			GREEN = new Color(0, 255, 0), LIGHT_BLUE = new Color(100, 100, 255);
	public static final Color NEUTRAL = new Color(128, 128, 128),
			SHIELD = new Color(0, 128, 255), ENGINE_GLOW = new Color(255, 160, 64), HULL_TINT = new Color(75, 0, 0);

	public int red, green, blue, alpha;

	public Color() {
		this(0, 0, 0);
	}

	public Color(int red, int green, int blue) {
		this(red, green, blue, 255);
	}

	public Color(int red, int green, int blue, int alpha) {
		set(red, green, blue, alpha);
	}

	public void set(int red, int green, int blue, int alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
}
