package com.engine.render.util;

import com.engine.render.Camera;
import com.engine.render.Graphics;
import com.engine.render.Projection;
import com.engine.render.RenderState;
import com.engine.render.Scene;
import com.engine.render.Texture;
import com.engine.render.TextureManager;
import com.engine.render.Vec3;

import java.io.Serializable;

/**
 * Class implementing lens flare effects when rendering a scene.
 */
@SuppressWarnings("unused")
public final class LensFlare implements Serializable {

	/** Texture used for the flare halos. */
	private Texture haloTexture = null;

	/** Texture used for the streaks. */
	private Texture streakTexture = null;

	/** Texture used for the spot effect. */
	private Texture spotTexture = null;

	/** Texture used for the ring effect. */
	private Texture ringTexture = null;

	/** Origin of the lens flare inside the scene */
	private Vec3 origin = null;

	/** The sprites used to form the lens flare effect */
	private Texture[] sprites = new Texture[7];

	/** Distance divisor and scale for each of the sprites above */
	private float[][] scaleTable = new float[sprites.length][2];

	/** Current lens flare scale. */
	private float scale = 1.0f;

	/** Blend mode for the visible sprites. */
	private int blendMode = 1;

	/** Flag setting if a line-of-sight test should be performed for the flare. */
	private boolean occlusionTest = true;

	/** Maximum distance of the line-of-sight test. */
	private float maxDistance = -1.0f;

	/** Flag setting if the line-of-sight test is traced from the origin towards the camera. */
	private boolean inFront = false;

	/** Flag setting if the flare is currently visible. */
	private boolean visible = false;

	/** On-screen position. */
	private Vec3 screenPos = null;

	/** Temporary Vec3 objects. */
	private Vec3 cameraPos = new Vec3();
	private Vec3 scratch = new Vec3();
	private Vec3 projected = new Vec3();

	/**
	 * Constructor with origin as well as texture names.
	 * 
	 * @param origin
	 *            position of flare in scene
	 * @param halo
	 *            name of halo texture
	 * @param streak
	 *            name of streak texture
	 * @param spot
	 *            name of spot texture
	 * @param ring
	 *            name of ring texture
	 */
	public LensFlare(final Vec3 origin, final String halo, final String streak,
			final String spot, final String ring) {
		TextureManager tm = TextureManager.getInstance();
		haloTexture = tm.getTexture(halo);
		streakTexture = tm.getTexture(streak);
		spotTexture = tm.getTexture(spot);
		ringTexture = tm.getTexture(ring);

		this.origin = new Vec3(origin);

		sprites[0] = haloTexture;
		sprites[1] = streakTexture;
		sprites[2] = haloTexture;
		sprites[3] = spotTexture;
		sprites[4] = haloTexture;
		sprites[5] = ringTexture;
		sprites[6] = haloTexture;

		scaleTable[0][0] = 1f;
		scaleTable[0][1] = 1f;
		scaleTable[1][0] = 2f;
		scaleTable[1][1] = 0.5f;
		scaleTable[2][0] = 3f;
		scaleTable[2][1] = 0.25f;
		scaleTable[3][0] = 8f;
		scaleTable[3][1] = 1f;
		scaleTable[4][0] = -2f;
		scaleTable[4][1] = 0.5f;
		scaleTable[5][0] = -4f;
		scaleTable[5][1] = 0.25f;
		scaleTable[6][0] = -5.5f;
		scaleTable[6][1] = 0.25f;
	}

	/**
	 * Sets the blend mode for the components of the lens flare.
	 */
	public void setBlendMode() {
		this.blendMode = 10;
	}

	/**
	 * Sets the scale of the lens flare.
	 * 
	 * @param scale
	 *            scale of the flare
	 */
	public void setScale(final float scale) {
		this.scale = scale;
	}

	/**
	 * Sets the 3D origin of the lens flare in the scene.
	 * 
	 * @param origin
	 *            origin
	 */
	public void setOrigin(final Vec3 origin) {
		this.origin.set(origin);
	}

	/**
	 * Draws the flare to the graphics object.
	 * 
	 * @param g
	 *            graphics object to draw to
	 */
	public void draw(final Graphics g) {
		if (screenPos == null) {
			return;
		}
		if (!visible) {
			return;
		}

		// dist and center reuse the cameraPos and scratch fields, so update() must not run while
		// draw() uses them.
		Vec3 dist = cameraPos;
		dist.set(screenPos);

		float cx = g.getCenterX();
		float cy = g.getCenterY();
		dist.z = 0;
		Vec3 center = scratch;
		center.set(cx, cy, 0);
		center.scale(-1f);
		dist.add(center);

		// The distance from the screen center to the flare must be read before normalize() changes
		// dist in place.
		float distance = dist.length();
		Vec3 finalDist = dist.normalize(dist);
		Vec3 work = scratch;
		work.set(0, 0, 0);

		for (int n = 0; n < sprites.length; n++) {
			// Compute screen position
			work.set(finalDist);
			Texture t = sprites[n];
			float step = scaleTable[n][0];
			float spriteScale = scaleTable[n][1] * scale;
			// Each sprite sits on the line through the screen center at distance/step. Negative
			// steps put it on the opposite side: with a distance of 200, step 8 gives 25 and step
			// -2 gives -100.
			work.scale((1f / step) * distance);
			int w = t.getWidth();
			int h = t.getHeight();
			// The width and height are scaled by spriteScale, and the top-left is offset by half the
			// scaled size so the sprite is centered on its point.
			g.drawTexture(t, 0, 0,
					(int) cx + (int) (work.x - (w >> 1) * spriteScale),
					(int) (work.y - (h >> 1) * spriteScale) + (int) cy, w, h,
					(int) (w * spriteScale), (int) (h * spriteScale), blendMode, true, RenderState.DEFAULT);
		}

	}

	/**
	 * Updates the lens flare glare.
	 * 
	 * @param g
	 *            graphics object as destination
	 * @param scene
	 *            scene to update for
	 */
	public void update(final Graphics g, final Scene scene) {

		// Projects the origin into the reusable projected vector. Visibility starts out true and
		// is cleared only by a failed trace below.
		Camera camera = scene.getCamera();

		// Find screen position
		screenPos = Projection.project(camera, g, origin, projected);

		visible = true;

		if (!occlusionTest) {
			return;
		}

		// Stores the camera position in cameraPos, which draw() later overwrites, so it is only
		// good within this call.
		Vec3 dist = camera.fillPosition(cameraPos);

		if (!inFront) {
			// Trace from the camera towards the origin
			scratch.set(dist);
			// scratch keeps the camera position as the ray start, while dist becomes origin minus
			// camera, the direction toward the flare.
			dist.scale(-1f);
			dist.add(origin);
			float length = dist.length();
			// The ray reaches 5% past the flare so a hit on the flare's own geometry is not lost.
			// A maxDistance of -1 means no extra limit.
			float collision = scene.trace(scratch, dist.normalize(dist),
					maxDistance == -1f ? length * 1.05f : Math.min(maxDistance, length * 1.05f));
			visible = false;
			// 1e12 is taken as "nothing hit". A hit within 5 units of the full length also counts
			// as reaching the flare.
			if (collision == 1e12f || collision > length - 5f) {
				visible = true;
			}
		} else {
			// Trace from the origin towards the camera
			scratch.set(origin);
			// Negates scratch, so dist becomes camera minus origin, the direction from the flare
			// toward the camera.
			scratch.scale(-1f);
			dist.add(scratch);
			float length = dist.length();
			float collision = scene.trace(origin, dist.normalize(dist),
					maxDistance == -1f ? length * 1.05f : Math.min(maxDistance, length * 1.05f));
			visible = false;
			if (collision == 1e12f || collision > length - 5f) {
				visible = true;
			}
		}
	}

}
