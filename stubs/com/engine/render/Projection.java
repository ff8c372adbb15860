/* Stand-in for the 3D engine (a renderer is not rebuilt): between world points and screen pixels. */
package com.engine.render;

public final class Projection {

	/**
	 * Writes the screen pixel of a world point into out (z: its depth) and returns out; a point not in
	 * front of the camera sets out to zero and gives null.
	 */
	public static Vec3 project(Camera camera, Graphics g, Vec3 point, Vec3 out) {
		Vec3 d = new Vec3(point);
		d.sub(camera.getPosition());
		float[] r = camera.getMatrix().m;
		float x = r[0] * d.x + r[4] * d.y + r[8] * d.z;
		float y = r[1] * d.x + r[5] * d.y + r[9] * d.z;
		float z = r[2] * d.x + r[6] * d.y + r[10] * d.z;
		if (z <= 0f) {
			out.set(Vec3.ZERO);
			return null;
		}
		float f = g.getWidth() / camera.fov;
		out.set(g.getCenterX() + f * x / z, g.getCenterY() + f * y / z, z);
		return out;
	}

	/** Writes the point, in camera space, that the screen pixel (x, y) shows at the given depth. */
	public static Vec3 project(Camera camera, Graphics g, int x, int y, float depth, Vec3 out) {
		float f = g.getWidth() / camera.fov;
		out.set((x - g.getCenterX()) * depth / f, (y - g.getCenterY()) * depth / f, depth);
		return out;
	}
}
