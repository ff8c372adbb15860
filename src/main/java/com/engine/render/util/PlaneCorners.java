package com.engine.render.util;

import com.engine.render.Updater;
import com.engine.render.Vec3;

/**
 * This is used to support transformations of plane corners.
 */
final class PlaneCorners extends Updater {

	/** Corners of the plane. */
	private Vec3[] corners = new Vec3[4];

	/**
	 * Copies the corner references into the destination without copying the vectors. Later changes
	 * to the ReflectivePlane scratch vectors show through.
	 */
	@Override
	public void apply() {
		Vec3[] result = getDestination();
		for (int i = 0; i < 4; i++) {
			result[i] = corners[i];
		}
	}

	/**
	 * Defines the corners of the plane.
	 * 
	 * @param p1
	 *            first corner
	 * @param p2
	 *            second corner
	 * @param p3
	 *            third corner
	 * @param p4
	 *            fourth corner
	 */
	public void setCorners(final Vec3 p1, final Vec3 p2, final Vec3 p3, final Vec3 p4) {
		// The array holds references, so the caller must not reuse these vectors before apply()
		// runs.
		corners[0] = p1;
		corners[1] = p2;
		corners[2] = p3;
		corners[3] = p4;
	}
}
