/* Stand-in for the 3D engine (a renderer is not rebuilt): changes a mesh's vertices when the mesh applies it. */
package com.engine.render;

public abstract class Updater {

	Mesh mesh;

	/** Subclasses override this. */
	public void apply() {
	}

	/** The vertices of the mesh this updater is attached to. */
	public Vec3[] getDestination() {
		return mesh.vertices;
	}
}
