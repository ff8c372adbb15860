/* Stand-in for the 3D engine (a renderer is not rebuilt): a light in a scene; it stays at the origin. */
package com.engine.render;

public class Light {

	private final Vec3 position = new Vec3();

	public Light(Scene scene) {
	}

	/** Light settings: no effect here. */
	public void a() {
	}

	public void b() {
	}

	public Vec3 getPosition() {
		return new Vec3(position);
	}
}
