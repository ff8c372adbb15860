/* Stand-in for the 3D engine (a renderer is not rebuilt): a camera at a position, looking along its Z axis. */
package com.engine.render;

public class Camera {

	private final Vec3 position = new Vec3();
	/** Its rotation; the columns are the camera's X (screen right), Y (screen down) and Z (view) axes. */
	private final Matrix matrix = new Matrix();
	/** Screen width in world units at distance 1. */
	final float fov = 1.25f;

	public Vec3 getPosition() {
		return new Vec3(position);
	}

	public Vec3 fillPosition(Vec3 out) {
		out.set(position);
		return out;
	}

	public void setPosition(Vec3 p) {
		position.set(p);
	}

	public void setPosition(float x, float y, float z) {
		position.set(x, y, z);
	}

	/** Moves by velocity * time. */
	public void move(Vec3 velocity, float time) {
		position.x += velocity.x * time;
		position.y += velocity.y * time;
		position.z += velocity.z * time;
	}

	public Matrix getMatrix() {
		return matrix;
	}
}
