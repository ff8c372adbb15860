/* Stand-in for the 3D engine (a renderer is not rebuilt): a world holding objects and a camera. */
package com.engine.render;

import java.util.Enumeration;
import java.util.Vector;

public class Scene {

	final Vector<Polygon> objects = new Vector<Polygon>();
	private final Camera camera = new Camera();

	public void addObject(Polygon p) {
		objects.add(p);
		p.world = this;
	}

	public void remove(Polygon p) {
		objects.remove(p);
	}

	public Enumeration<Polygon> getObjects() {
		return objects.elements();
	}

	public Camera getCamera() {
		return camera;
	}

	/** No object blocks a ray here: 1e12f means nothing hit. */
	public float trace(Vec3 from, Vec3 dir, float maxDistance) {
		return 1e12f;
	}

	// ---- drawing only: no effect

	public void setLight(int r, int g, int b) {
	}

	public void setClearColor(int r, int g, int b) {
	}

	public void setClip(float near, float far) {
	}

	public void render(Graphics g) {
	}

	public void renderOverlay(Graphics g) {
	}

	public void dispose() {
	}
}
