package com.engine.render.util;

import com.engine.render.Graphics;
import com.engine.render.Logger;
import com.engine.render.Polygon;
import com.engine.render.Primitives;
import com.engine.render.Scene;
import com.engine.render.Texture;
import com.engine.render.TextureManager;

import java.io.Serializable;

/**
 * A skybox made of six textured planes, rendered in a scene of its own.
 */
public final class Skybox implements Serializable {

	/** Scene to store skybox in. */
	private Scene scene = null;

	/** The node containing all skybox planes. */
	private Polygon node = null;

	/** Flag to prevent multiple disposal. */
	private boolean disposed = false;

	/** Size of the skybox (NOT to be confused with the actual texture size). */
	private float size = 0f;

	/**
	 * Constructor for Skybox which assumes the default textures "left", "front",
	 * "right", "back", "up", and "down".
	 */
	public Skybox() {
		this("left", "front", "right", "back", "up", "down");
	}

	/**
	 * Constructor for Skybox which allows to define which textures to use for
	 * each side of the skybox.
	 * 
	 * @param left
	 *            left skybox texture name
	 * @param front
	 *            front skybox texture name
	 * @param right
	 *            right skybox texture name
	 * @param back
	 *            back skybox texture name
	 * @param up
	 *            up skybox texture name
	 * @param down
	 *            down skybox texture name
	 */
	private Skybox(final String left, final String front, final String right,
			final String back, final String up, final String down) {
		size = 10000f;
		scene = new Scene();

		node = Polygon.createEmpty();

		// Grab textures and preload them.
		TextureManager textureManager = TextureManager.getInstance();
		Texture leftTexture = textureManager.getTexture(left);
		Texture frontTexture = textureManager.getTexture(front);
		Texture backTexture = textureManager.getTexture(back);
		Texture rightTexture = textureManager.getTexture(right);
		Texture upTexture = textureManager.getTexture(up);
		Texture downTexture = textureManager.getTexture(down);

		// If any texture is missing, this returns early with an empty scene and node. The skybox
		// is left with no planes, and no error is thrown.
		if (leftTexture == null || rightTexture == null || frontTexture == null
				|| backTexture == null || upTexture == null || downTexture == null) {
			Logger.log("Skybox textures not found!", 1);
			return;
		}

		leftTexture.ensureLoaded();
		frontTexture.ensureLoaded();
		backTexture.ensureLoaded();
		rightTexture.ensureLoaded();
		upTexture.ensureLoaded();
		downTexture.ensureLoaded();

		// Construct the six planes making up the skybox.
		Polygon f = Primitives.plane(1, 10000f);
		Polygon l = Primitives.plane(1, 10000f);
		Polygon r = Primitives.plane(1, 10000f);
		Polygon bck = Primitives.plane(1, 10000f);
		Polygon u = Primitives.plane(1, 10000f);
		Polygon d = Primitives.plane(1, 10000f);

		// Rotate the planes into place
		u.rotateX((float) (Math.PI / 2));
		d.rotateX((float) (-Math.PI / 2));
		d.rotateY((float) (-Math.PI / 2));
		l.rotateY((float) (-Math.PI / 2));
		r.rotateY((float) (Math.PI / 2));
		bck.rotateX((float) -Math.PI);
		bck.rotateZ((float) -Math.PI);
		u.rotateY((float) (-Math.PI / 2));

		// Flip all planes except the front one
		u.flipFaces();
		d.flipFaces();
		l.flipFaces();
		r.flipFaces();
		bck.flipFaces();

		// Freeze all planes
		f.freeze();
		d.freeze();
		u.freeze();
		l.freeze();
		r.freeze();
		bck.freeze();

		// Position planes
		f.translate(0, 0, 5000);
		bck.translate(0, 0, -5000);
		l.translate(-5000, 0, 0);
		r.translate(5000, 0, 0);
		d.translate(0, -5000, 0);
		u.translate(0, 5000, 0);

		f.bake();
		d.bake();
		u.bake();
		l.bake();
		r.bake();
		bck.bake();
		f.setTexture(front);
		// The d plane gets the "up" texture and u gets "down", which swaps the names given to the
		// constructor.
		d.setTexture(up);
		l.setTexture(left);
		r.setTexture(right);
		bck.setTexture(back);
		u.setTexture(down);

		node = Polygon.merge(f, d, l, r, bck, u);
		node.finalizeMesh();

		scene.setClearColor(255, 255, 255);

		node.prepare();
		scene.addObject(node);

		// Set the clipping planes.
		scene.setClip(1, 10000);
	}

	/**
	 * Cleanup method to release all resources.
	 */
	private synchronized void dispose() {
		if (disposed) {
			return;
		}

		// The flag is set only after scene.dispose(), so an exception there lets a later call try
		// again.
		scene.dispose();
		node = null;
		scene = null;
		disposed = true;
	}

	/**
	 * Returns the root scene containing all the skybox planes.
	 * 
	 * @return root scene containing skybox
	 */
	public Scene getScene() {
		return scene;
	}

	/**
	 * Renders the skybox with the parent scene's camera set at the center of
	 * the skybox.
	 * 
	 * @param parent
	 *            scene holding the real-world 3D objects
	 * @param g
	 *            destination graphics object to render to
	 * @see Scene#render(Graphics)
	 */
	public void render(final Scene parent, final Graphics g) {

		if (disposed) {
			return;
		}

		// Sync camera
		scene.getCamera().getMatrix().set(parent.getCamera().getMatrix());

		// Render skybox
		scene.render(g);
		scene.renderOverlay(g);
	}

	/**
	 * Disposes of the skybox.
	 */
	@Override
	protected void finalize() {
		dispose();
	}
}
