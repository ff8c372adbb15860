package com.engine.render.util;

import com.engine.render.Camera;
import com.engine.render.Color;
import com.engine.render.Graphics;
import com.engine.render.Material;
import com.engine.render.Matrix;
import com.engine.render.Polygon;
import com.engine.render.Primitives;
import com.engine.render.Projection;
import com.engine.render.RenderConfig;
import com.engine.render.RenderState;
import com.engine.render.Scene;
import com.engine.render.TexCoord;
import com.engine.render.Texture;
import com.engine.render.TextureManager;
import com.engine.render.Vec3;

import java.io.Serializable;

/**
 * A textured plane placed in the scene at given screen coordinates.
 */
@SuppressWarnings("unused")
public final class ReflectivePlane implements Serializable {

	/** Counter used to name the planes. */
	private static int overlayCount = 0;

	/** Left/top coordinates of the texture region to display. */
	private int uLeft, vTop;

	/** Right/bottom coordinates of the texture region to display. */
	private int uRight, vBottom;

	/** Corners of the plane. */
	private PlaneCorners quad = null;

	/** Optional anchor position in screen coordinates. */
	private int anchorX = -999999999;
	/**
	 * -999999999 marks "no anchor"; render() checks only anchorX for it.
	 */
	private int anchorY = -999999999;

	/** Depth used when projecting the screen coordinates into the scene. */
	private float depth = RenderConfig.baseSize + 5.0f;

	/** Flag indicating that the overlay has been disposed of. */
	private boolean released = false;

	/** Flag indicating that a texture region is applied to the plane. */
	private boolean hasUvRegion = false;

	/** Angle added to the matrix angle in the plane's rotation. */
	private float angle = 0f;

	/** Flag indicating that the plane is positioned and rotated explicitly. */
	private boolean positioned = false;

	/** Projected first corner. */
	private Vec3 corner0 = new Vec3();

	/** Temporary objects for quad rendering. */
	private Vec3 corner1 = new Vec3();
	private Vec3 corner2 = new Vec3();
	private Vec3 corner3 = new Vec3();
	
	/** Temporary Vec3 object. */
	private Vec3 tmpPos = new Vec3();

	/** Anchor position of the overlay. */
	private Vec3 anchorPos = new Vec3();

	/** Temporary matrix. */
	private Matrix rotation = new Matrix();

	/** Parent scene for this plane. */
	private Scene scene;

	/**
	 * Screen coordinates of the upper left corner.
	 */
	private int originX;
	private int originY;

	/**
	 * Screen coordinates of the lower right corner.
	 */
	private int extentX;
	private int extentY;

	/**
	 * The plane object.
	 */
	private Polygon plane;

	/**
	 * Constructor for a simple overlay with given texture.
	 * 
	 * @param scene
	 *            parent scene for the overlay
	 * @param planeW
	 *            width of the textured plane
	 * @param planeH
	 *            height of the textured plane
	 * @param texture
	 *            texture to use for display
	 * @param dummy
	 *            unused
	 */
	private ReflectivePlane(final Scene scene, final int planeW, final int planeH,
			final String texture, final byte dummy) {
		this.scene = scene;

		originX = 0;
		originY = 0;
		extentX = planeW;
		extentY = planeH;

		// Create the plane
		plane = Primitives.plane(1, 1f);
		// A null texture name leaves the plane's texture unset. Filtering on the named texture is
		// turned off for the whole shared texture, not just this plane.
		if (texture != null) {
			plane.setTexture(texture);
			TextureManager tm = TextureManager.getInstance();
			Texture t = tm.getTexture(texture);
			t.setFiltered(false);
		}
		// The static counter gives each plane a unique name.
		plane.setName("__overlay plane " + (overlayCount++) + "__");
		plane.setRenderState(RenderState.DEFAULT);
		plane.prepare();
		// The plane holds a back-reference to this object, which release() clears.
		plane.setUserData(this);
		scene.addObject(plane);
		quad = new PlaneCorners();
		// The corner updater must be attached before commit(), so that render() can push the
		// projected corners through the controller.
		plane.getMesh().add(quad);
		plane.commit();
	}
	
	/**
	 * Constructor for a simple overlay with given texture.
	 * 
	 * @param scene
	 *            parent scene for the overlay
	 * @param planeW
	 *            width of the textured plane
	 * @param planeH
	 *            height of the textured plane
	 * @param texture
	 *            texture to use for display
	 */
	private ReflectivePlane(final Scene scene, final int planeW, final int planeH,
			final String texture) {
		this(scene, planeW, planeH, texture, (byte) 0);
	}


	/**
	 * Constructor for a simple, textured overlay.
	 * 
	 * @param scene
	 *            parent scene for the overlay
	 * @param g
	 *            graphics object whose size defines the plane
	 * @param texture
	 *            texture to use for display
	 */
	public ReflectivePlane(final Scene scene, final Graphics g, final String texture) {
		this(scene, g.getWidth(), g.getHeight(), texture);
	}

	/**
	 * Cleanup method to remove resources used by the overlay: takes the plane out of the scene.
	 */
	public synchronized void release() {
		if (released) {
			return;
		}

		released = true;

		scene.remove(plane);
		plane.setUserData(null);
		scene = null;
		plane = null;
		quad = null;
	}

	/**
	 * Sets the depth at which the overlay's screen corners are projected into the scene.
	 * 
	 * @param depth
	 *            depth to use
	 */
	public void setDepth(final float depth) {
		// A baseSize above 50 overrides the argument with baseSize + 1.
		this.depth = 50f < RenderConfig.baseSize ? RenderConfig.baseSize + 1f
				: depth;
	}

	/**
	 * Sets the rendering pass to draw the plane into.
	 * 
	 * @param layer
	 *            pass to draw into
	 */
	public void setLayer(final int layer) {
		plane.setLayer(layer);
	}

	/**
	 * Defines the screen area covered by this overlay.
	 * 
	 * @param originX
	 *            x-coordinate of the upper left corner
	 * @param originY
	 *            y-coordinate of the upper left corner
	 * @param extentX
	 *            x-coordinate of the lower right corner
	 * @param extentY
	 *            y-coordinate of the lower right corner
	 */
	public void setBounds(final int originX, final int originY, final int extentX,
			final int extentY) {

		this.originX = originX;
		this.originY = originY;
		this.extentX = extentX;
		this.extentY = extentY;
	}

	/**
	 * Defines the render state for this overlay.
	 * 
	 * @param state
	 *            state to use
	 */
	public void setRenderState(final RenderState state) {
		plane.setRenderState(state);
	}

	/**
	 * The actual rendering code.
	 * 
	 * @param g
	 *            the destination to render into
	 */
	public void render(final Graphics g) {
		// plane is nulled by release(), so the released flag is checked first.
		if (released || !plane.isReady()) {
			return;
		}

		// Set the texture coordinates accordingly
		if (hasUvRegion) {
			Material m = plane.getMaterial();
			int id = m.getTextureId();
			Texture t = TextureManager.getInstance().getTextureById(id);
			// Converts the pixel region into 0..1 texture coordinates for the two triangles. A
			// 64-wide texture with uLeft 16 gives u1 = 0.25.
			final float u1 = (float) uLeft / t.getWidth();
			final float v1 = (float) vTop / t.getHeight();
			final float u2 = (float) uRight / t.getWidth();
			final float v2 = (float) vBottom / t.getHeight();

			m.setCoord(0, new TexCoord(id, u1, v1, u1, v2, u2, v1));
			m.setCoord(1, new TexCoord(id, u1, v2, u2, v2, u2, v1));
		}

		Camera camera = scene.getCamera();

		// Obtain corner positions and apply camera coordinate transform
		boolean hasAnchor = anchorX != -999999999;
		// The four screen corners go clockwise from the top left. All are projected at the same
		// depth into reusable vectors.
		Vec3 pos = Projection.project(camera, g, originX, originY, depth, corner0);
		Vec3 c1 = Projection.project(camera, g, originX, extentY, depth, corner1);
		Vec3 c2 = Projection.project(camera, g, extentX, extentY, depth, corner2);
		Vec3 c3 = Projection.project(camera, g, extentX, originY, depth, corner3);
		Vec3 ancPos = hasAnchor ? Projection.project(camera, g, anchorX, anchorY, depth, anchorPos) : null;

		// Do 3D transformations
		Matrix cmat = camera.getMatrix();
		Vec3 tv = camera.fillPosition(tmpPos);
		tv.apply(cmat);
		pos.add(tv);
		c1.add(tv);
		c2.add(tv);
		c3.add(tv);
		// The same combined matrix is applied to every corner and to the anchor, so they keep
		// their relative positions.
		Matrix t = cmat.multiply(rotation);
		pos.apply(t);
		c1.apply(t);
		c2.apply(t);
		c3.apply(t);
		if (hasAnchor) {
			ancPos.add(tv);
			ancPos.apply(t);
		}
		// The corners are ordered pos, c1, c3, c2, which is not their projection order.
		quad.setCorners(pos, c1, c3, c2);

		plane.getMesh().apply();

		// Position and rotate the plane if requested
		if (positioned) {
			plane.getRotationMatrix().reset();
			// p2 is the scratch vector, not a corner, so the corners handed to the mesh stay as
			// projected.
			Vec3 p2 = tmpPos;
			if (!hasAnchor) {
				// Average of the four corners
				p2.set(pos);
				p2.add(c1);
				p2.add(c3);
				p2.add(c2);
				p2.scale(0.25f);
			} else {
				p2.set(ancPos);
			}

			plane.setOrigin(p2);
			// Uses the angle of the combined matrix, which does not include any change made by
			// setOrigin.
			plane.setRotation(t.getAngle(), angle);
		}
		plane.endRender();
	}

	/**
	 * Sets the visible state of the overlay.
	 * 
	 * @param visible
	 *            state to set
	 */
	public void setVisible(final boolean visible) {
		plane.setVisible(visible);
	}

	/**
	 * Sets the transparency of the overlay.
	 * 
	 * @param transparency
	 *            transparency to set
	 */
	public void setTransparency(final int transparency) {
		plane.setTransparency(transparency);
	}

	/**
	 * Sets the colour the overlay's texture is drawn with.
	 * 
	 * @param color
	 *            colour to use
	 */
	public void setColor(final Color color) {
		plane.setColor(color);
	}

	/**
	 * Sets the angle added to the plane's rotation; a non-zero angle enables
	 * explicit positioning.
	 * 
	 * @param angle
	 *            angle to add
	 */
	public void setAngle(final float angle) {
		this.angle = angle;
		// A later zero angle leaves explicit positioning switched on.
		if (angle != 0f) {
			this.positioned = true;
		}
	}

	/**
	 * Disposes of the overlay.
	 */
	@Override
	protected void finalize() {
		// While the plane is in the scene it holds this overlay, so whoever drops the overlay calls
		// release() first.
		release();
	}

}
