/* Stand-in for the 3D engine (a renderer is not rebuilt): a 3D vector. */
package com.engine.render;

public class Vec3 {

	/** The zero vector; only ever copied from. */
	public static final Vec3 ZERO = new Vec3();

	public float x, y, z;

	public Vec3() {
	}

	public Vec3(float x, float y, float z) {
		set(x, y, z);
	}

	public Vec3(double x, double y, double z) {
		set((float) x, (float) y, (float) z);
	}

	public Vec3(Vec3 v) {
		set(v);
	}

	public void set(Vec3 v) {
		set(v.x, v.y, v.z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** this = m * this, translation included. */
	public void apply(Matrix m) {
		float[] t = m.m;
		set(t[0] * x + t[1] * y + t[2] * z + t[3], t[4] * x + t[5] * y + t[6] * z + t[7],
				t[8] * x + t[9] * y + t[10] * z + t[11]);
	}

	public void scale(float s) {
		x *= s;
		y *= s;
		z *= s;
	}

	public void add(Vec3 v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public void sub(Vec3 v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	/** Component-wise product, in place. */
	public void multiply(Vec3 v) {
		x *= v.x;
		y *= v.y;
		z *= v.z;
	}

	public float length() {
		return (float) Math.sqrt(dot(this));
	}

	public float dot(Vec3 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public Vec3 cross(Vec3 v) {
		return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public float distance(Vec3 v) {
		float dx = x - v.x, dy = y - v.y, dz = z - v.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/** The angle to v in radians, 0 to pi. */
	public float angle(Vec3 v) {
		return (float) Math.acos(Math.max(-1f, Math.min(1f, dot(v) / (length() * v.length()))));
	}

	/** Normalizes this vector in place and returns it (a zero vector stays zero). */
	public Vec3 normalize() {
		float l = length();
		if (l != 0f) {
			scale(1f / l);
		}
		return this;
	}

	/** Writes the unit vector of this one into out and returns out. */
	public Vec3 normalize(Vec3 out) {
		out.set(this);
		return out.normalize();
	}

	/** Rotates about the Z axis, the game's vertical (the mine's orbit about the escort ship). */
	public void rotateYaw(float angle) {
		float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		set(cos * x - sin * y, sin * x + cos * y, z);
	}

	/** Rotates about the Y axis. */
	public void rotatePitch(float angle) {
		float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		set(cos * x + sin * z, y, -sin * x + cos * z);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Vec3 && ((Vec3) o).x == x && ((Vec3) o).y == y && ((Vec3) o).z == z;
	}

	@Override
	public int hashCode() {
		return Float.hashCode(x) * 961 + Float.hashCode(y) * 31 + Float.hashCode(z);
	}
}
