/*
 * Stand-in for the 3D engine (a renderer is not rebuilt): an object in a scene. Its world transform is
 * parent world * translation * rotation * scale; a child has one parent. Colours, textures and other
 * drawing settings are stored or ignored.
 *
 * Axes, as the game's code uses them: a ship's nose points along its X axis (the catalog's gun mounts
 * sit at +x and the glows at -x, the placeholder models are longest in x, convoys fly +x to their
 * base), Y runs along its wings and Z is up (mission 21's ground lies at z = -1000). fillRollAxis gives
 * the X axis, the way an entity moves. A positive angle turns clockwise seen from the tip of its axis;
 * fillPitchAxis gives -Y and fillYawAxis Z: a positive pitch dips the nose and a positive yaw
 * turns it to -Y, the right of a camera behind the ship with Z up, as the joystick, the AI's steering
 * signs and mission 21's ceiling need. setOrientation(dir, up) points -Z along dir and Y towards up,
 * and fillDirection/getDirection give -Z, fillUp/getUp Y: a shot oriented
 * with a ship's (fillDirection, fillUp) takes the ship's axes, and a turret's shot oriented with (aim,
 * side) and pitched by pi/2 flies along the aim.
 */
package com.engine.render;

import java.util.ArrayList;
import java.util.List;

public class Polygon {

	private final Mesh mesh;
	private final Vec3 translation = new Vec3();
	private Matrix rotation = new Matrix();
	private float scale = 1f;
	private final Vec3 center = new Vec3();
	private Polygon parent;
	private boolean visible = true;
	private int transparency = -1;
	private int collisionMode;
	private Object userData;
	private String texture;
	Scene world;

	/* used by VisibilityList */
	float depthOffset;
	boolean inverted, dirty;
	List passes = new ArrayList();

	Polygon(Mesh mesh) {
		this.mesh = mesh;
	}

	/** An empty object to be filled with addTriangle. */
	public Polygon(int maxTriangles) {
		this(new Mesh());
	}

	public static Polygon createEmpty() {
		return new Polygon(new Mesh());
	}

	/** Merges the meshes of the given objects into one new object. */
	public static Polygon merge(Polygon... parts) {
		Polygon p = createEmpty();
		for (Polygon part : parts) {
			p.mesh.add(part.mesh.vertices);
		}
		return p;
	}

	public void addTriangle(Vec3 v1, float u1, float w1, Vec3 v2, float u2, float w2, Vec3 v3, float u3, float w3) {
		mesh.add(new Vec3(v1), new Vec3(v2), new Vec3(v3));
	}

	/** A new object sharing this mesh, with an identity transform and no parent. */
	public Polygon cloneSharingMesh() {
		Polygon p = new Polygon(mesh);
		p.center.set(center);
		return p;
	}

	public Mesh getMesh() {
		return mesh;
	}

	// ---- translation

	public void translate(float x, float y, float z) {
		translation.x += x;
		translation.y += y;
		translation.z += z;
	}

	public void translate(Vec3 v) {
		translation.add(v);
	}

	public void setPosition(float x, float y, float z) {
		translation.set(x, y, z);
	}

	public void clearTranslation() {
		translation.set(0f, 0f, 0f);
	}

	public void fillTranslation(Vec3 out) {
		out.set(translation);
	}

	public Vec3 getTranslation() {
		return new Vec3(translation);
	}

	/** Moves the mesh by the translation (the translation itself stays). */
	public void bake() {
		for (Vec3 p : mesh.vertices) {
			p.add(translation);
		}
	}

	// ---- rotation and scale

	public void resetRotation() {
		rotation = new Matrix();
	}

	/** Rotation about an axis given in the parent's space, clockwise seen from its tip; a zero axis does not rotate. */
	public void rotateAxis(Vec3 axis, float angle) {
		Vec3 n = new Vec3(axis).normalize();
		if (n.length() == 0f) {
			return;
		}
		rotation = Matrix.rotation(n.x, n.y, n.z, -angle).multiply(rotation);
	}

	public void rotateX(float angle) {
		rotateAxis(new Vec3(1f, 0f, 0f), angle);
	}

	public void rotateY(float angle) {
		rotateAxis(new Vec3(0f, 1f, 0f), angle);
	}

	public void rotateZ(float angle) {
		rotateAxis(new Vec3(0f, 0f, 1f), angle);
	}

	/** Sets the rotation about Z to angle + extra (the overlay plane's rotation). */
	public void setRotation(float angle, float extra) {
		resetRotation();
		rotateZ(angle + extra);
	}

	public void setRotationMatrix(Matrix m) {
		rotation = new Matrix();
		rotation.set(m);
	}

	/** The rotation matrix itself; changes to it rotate the object. */
	public Matrix getRotationMatrix() {
		return rotation;
	}

	/** Turns the object so that its -Z axis points along dir and its Y axis towards up. */
	public void setOrientation(Vec3 dir, Vec3 up) {
		Vec3 zAxis = new Vec3(dir).normalize();
		zAxis.scale(-1f);
		Vec3 xAxis = up.cross(zAxis).normalize();
		Vec3 yAxis = zAxis.cross(xAxis);
		rotation = new Matrix();
		Vec3[] axes = { xAxis, yAxis, zAxis };
		for (int col = 0; col < 3; col++) {
			rotation.m[col] = axes[col].x;
			rotation.m[4 + col] = axes[col].y;
			rotation.m[8 + col] = axes[col].z;
		}
	}

	/** Bakes the rotation matrix into the mesh (the rotation itself stays). */
	public void freeze() {
		for (Vec3 p : mesh.vertices) {
			float x = p.x, y = p.y, z = p.z;
			float[] r = rotation.m;
			p.set(r[0] * x + r[1] * y + r[2] * z, r[4] * x + r[5] * y + r[6] * z, r[8] * x + r[9] * y + r[10] * z);
		}
	}

	public void setScale(float s) {
		scale = s;
	}

	public void scaleBy(float factor) {
		scale *= factor;
	}

	/** Sets the centre in object space. */
	public void setCenter(Vec3 c) {
		center.set(c);
	}

	/** Sets the rotation pivot: no effect here, the stand-in rotates about the origin. */
	public void setRotationPivot(Vec3 pivot) {
	}

	// ---- world space

	/** Writes parent world * translation * rotation * scale into out. */
	public Matrix fillWorldMatrix(Matrix out) {
		Matrix local = new Matrix();
		local.set(rotation);
		local.scale(scale);
		local.m[3] = translation.x;
		local.m[7] = translation.y;
		local.m[11] = translation.z;
		out.set(parent == null ? local : parent.fillWorldMatrix(new Matrix()).multiply(local));
		return out;
	}

	/** Writes the centre in world space into out. */
	public Vec3 writeWorldCenter(Vec3 out) {
		out.set(center);
		out.apply(fillWorldMatrix(new Matrix()));
		return out;
	}

	public Vec3 getWorldCenter() {
		return writeWorldCenter(new Vec3());
	}

	/** Writes the unit vector of a world axis (column 0 = X, 1 = Y, 2 = Z) into out. */
	private Vec3 axis(int col, Vec3 out) {
		float[] w = fillWorldMatrix(new Matrix()).m;
		out.set(w[col], w[4 + col], w[8 + col]);
		return out.normalize();
	}

	/** X axis, the nose: the way an entity moves. */
	public void fillRollAxis(Vec3 out) {
		axis(0, out);
	}

	/** -Z axis, the one setOrientation points along dir. */
	public void fillDirection(Vec3 out) {
		axis(2, out).scale(-1f);
	}

	public Vec3 getDirection() {
		Vec3 v = new Vec3();
		fillDirection(v);
		return v;
	}

	/** -Y axis, the pitch axis. */
	public void fillPitchAxis(Vec3 out) {
		axis(1, out).scale(-1f);
	}

	/** Z axis, the up: the yaw axis. */
	public void fillYawAxis(Vec3 out) {
		axis(2, out);
	}

	/** Y axis, the one setOrientation points towards up. */
	public void fillUp(Vec3 out) {
		axis(1, out);
	}

	public Vec3 getUp() {
		return axis(1, new Vec3());
	}

	// ---- hierarchy

	public void addChild(Polygon child) {
		child.parent = this;
	}

	public boolean hasChild(Polygon child) {
		return child.parent == this;
	}

	public void removeChild(Polygon child) {
		if (child.parent == this) {
			child.parent = null;
		}
	}

	public void removeParent(Polygon p) {
		p.removeChild(this);
	}

	/** The parents (none or one). */
	public Polygon[] getParents() {
		return parent == null ? new Polygon[0] : new Polygon[] { parent };
	}

	// ---- state read back

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	/** -1 is opaque. */
	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}

	public int getTransparency() {
		return transparency;
	}

	public void setTexture(String name) {
		texture = name;
	}

	public Material getMaterial() {
		return new Material(TextureManager.getInstance().list.indexOf(TextureManager.getInstance().getTexture(texture)));
	}

	public void setCollisionMode(int mode) {
		collisionMode = mode;
	}

	/**
	 * Tests the move from this object's centre along dir over step against the world bounding boxes of
	 * the scene's other objects that have a collision mode. Returns the index of the object it enters
	 * in the scene, or -100 for none (a start inside a box is no hit).
	 */
	public int checkCollision(Vec3 dir, float step) {
		if (world == null) {
			return -100;
		}
		Vec3 from = getWorldCenter(), d = new Vec3(dir).normalize();
		for (int i = 0; i < world.objects.size(); i++) {
			Polygon o = world.objects.get(i);
			if (o == this || o.collisionMode == 0 || !o.visible) {
				continue;
			}
			float[] box = o.worldBox();
			float[] p = { from.x, from.y, from.z }, v = { d.x, d.y, d.z };
			float near = -Float.MAX_VALUE, far = Float.MAX_VALUE;
			for (int k = 0; k < 3 && near <= far; k++) {
				if (v[k] == 0f) {
					if (p[k] < box[2 * k] || p[k] > box[2 * k + 1]) {
						near = Float.MAX_VALUE;
					}
				} else {
					float t1 = (box[2 * k] - p[k]) / v[k], t2 = (box[2 * k + 1] - p[k]) / v[k];
					near = Math.max(near, Math.min(t1, t2));
					far = Math.min(far, Math.max(t1, t2));
				}
			}
			if (near <= far && near >= 0f && near <= step) {
				return i;
			}
		}
		return -100;
	}

	/** The world-space box {minX, maxX, minY, maxY, minZ, maxZ} around the mesh box's corners. */
	private float[] worldBox() {
		float[] local = mesh.getBoundingBox(), box = new float[6];
		Matrix w = fillWorldMatrix(new Matrix());
		for (int i = 0; i < 8; i++) {
			Vec3 c = new Vec3(local[i & 1], local[2 + ((i >> 1) & 1)], local[4 + ((i >> 2) & 1)]);
			c.apply(w);
			float[] q = { c.x, c.y, c.z };
			for (int k = 0; k < 3; k++) {
				if (i == 0 || q[k] < box[2 * k]) box[2 * k] = q[k];
				if (i == 0 || q[k] > box[2 * k + 1]) box[2 * k + 1] = q[k];
			}
		}
		return box;
	}

	// ---- drawing only: no effect

	public void setColor(Color c) {
	}

	public void setRgb(int r, int g, int b) {
	}

	public void clearColor() {
	}

	public void enableBillboarding() {
	}

	public void setAdditive() {
	}

	public void disableLighting() {
	}

	public void resetAnimation() {
	}

	/** Places the object at position (the overlay plane's call). */
	public void setOrigin(Vec3 position) {
	}

	public void build() {
	}

	public void m() {
	}

	public void J() {
	}

	public void K() {
	}

	public void calcBoundingBox() {
	}

	public void a(Polygon p) {
	}

	public void f(Polygon p) {
	}

	public void flipFaces() {
	}

	public void finalizeMesh() {
	}

	public void prepare() {
	}

	public void commit() {
	}

	public void endRender() {
	}

	public boolean isReady() {
		return true;
	}

	public void setName(String name) {
	}

	public void setRenderState(RenderState state) {
	}

	public void setUserData(Object data) {
		userData = data;
	}

	public void setLayer(int layer) {
	}
}
