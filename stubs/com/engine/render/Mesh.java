/* Stand-in for the 3D engine (a renderer is not rebuilt): an object's vertices, shared by its clones. */
package com.engine.render;

import java.util.ArrayList;
import java.util.Arrays;

public class Mesh {

	Vec3[] vertices;
	private final ArrayList<Updater> updaters = new ArrayList<Updater>();

	Mesh(Vec3... vertices) {
		this.vertices = vertices;
	}

	/** A box of the given full extents centred on the origin (its eight corners). */
	static Mesh box(float sx, float sy, float sz) {
		Vec3[] v = new Vec3[8];
		for (int i = 0; i < 8; i++) {
			v[i] = new Vec3((i & 1) == 0 ? -sx / 2 : sx / 2, (i & 2) == 0 ? -sy / 2 : sy / 2,
					(i & 4) == 0 ? -sz / 2 : sz / 2);
		}
		return new Mesh(v);
	}

	void add(Vec3... more) {
		int n = vertices.length;
		vertices = Arrays.copyOf(vertices, n + more.length);
		System.arraycopy(more, 0, vertices, n, more.length);
	}

	/** The local bounding box {minX, maxX, minY, maxY, minZ, maxZ} (all 0 without vertices). */
	public float[] getBoundingBox() {
		float[] b = new float[6];
		for (int i = 0; i < vertices.length; i++) {
			Vec3 v = vertices[i];
			if (i == 0 || v.x < b[0]) b[0] = v.x;
			if (i == 0 || v.x > b[1]) b[1] = v.x;
			if (i == 0 || v.y < b[2]) b[2] = v.y;
			if (i == 0 || v.y > b[3]) b[3] = v.y;
			if (i == 0 || v.z < b[4]) b[4] = v.z;
			if (i == 0 || v.z > b[5]) b[5] = v.z;
		}
		return b;
	}

	public void add(Updater u) {
		u.mesh = this;
		updaters.add(u);
	}

	/** Runs the attached updaters over the vertices. */
	public void apply() {
		for (Updater u : updaters) {
			u.apply();
		}
	}
}
