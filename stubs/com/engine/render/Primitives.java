/* Stand-in for the 3D engine (a renderer is not rebuilt): simple shapes, as meshes of their outline points. */
package com.engine.render;

public final class Primitives {

	/** A square in the XY plane, quads * scale wide, centred on the origin. */
	public static Polygon plane(int quads, float scale) {
		float h = quads * scale / 2;
		return new Polygon(new Mesh(new Vec3(-h, -h, 0f), new Vec3(h, -h, 0f), new Vec3(h, h, 0f), new Vec3(-h, h, 0f)));
	}

	/** A unit square. */
	public static Polygon createTile() {
		return plane(1, 1f);
	}

	/** A sphere of radius scale (its bounding box). */
	public static Polygon sphere(int faces, float scale) {
		return new Polygon(Mesh.box(2 * scale, 2 * scale, 2 * scale));
	}

	/** An empty object. */
	public static Polygon createEmpty() {
		return Polygon.createEmpty();
	}
}
