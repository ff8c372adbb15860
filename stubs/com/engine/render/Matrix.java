/* Stand-in for the 3D engine (a renderer is not rebuilt): a 4x4 transform, applied to column vectors. */
package com.engine.render;

public class Matrix {

	/** Row-major: m[row * 4 + column]; the translation is the last column. */
	final float[] m = new float[16];

	public Matrix() {
		reset();
	}

	/** Sets the identity. */
	public void reset() {
		java.util.Arrays.fill(m, 0f);
		m[0] = m[5] = m[10] = m[15] = 1f;
	}

	public void set(Matrix o) {
		System.arraycopy(o.m, 0, m, 0, 16);
	}

	/** Returns a new matrix this * o (o applied first). */
	public Matrix multiply(Matrix o) {
		Matrix r = new Matrix();
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				float s = 0f;
				for (int k = 0; k < 4; k++) {
					s += m[i * 4 + k] * o.m[k * 4 + j];
				}
				r.m[i * 4 + j] = s;
			}
		}
		return r;
	}

	/** this = this * o, in place. */
	public void multiplyInPlace(Matrix o) {
		set(multiply(o));
	}

	/** this = rotation about the Y axis * this. */
	public void rotateY(float angle) {
		set(rotation(0f, 1f, 0f, angle).multiply(this));
	}

	/** Scales the rotation part uniformly. */
	public void scale(float s) {
		for (int i = 0; i < 11; i++) {
			if (i % 4 != 3) {
				m[i] *= s;
			}
		}
	}

	/** The rotation angle about the Z axis. */
	public float getAngle() {
		return (float) Math.atan2(m[4], m[0]);
	}

	/** A rotation about the unit axis (x, y, z). */
	static Matrix rotation(float x, float y, float z, float angle) {
		Matrix r = new Matrix();
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle), t = 1f - c;
		r.m[0] = t * x * x + c;
		r.m[1] = t * x * y - s * z;
		r.m[2] = t * x * z + s * y;
		r.m[4] = t * x * y + s * z;
		r.m[5] = t * y * y + c;
		r.m[6] = t * y * z - s * x;
		r.m[8] = t * x * z - s * y;
		r.m[9] = t * y * z + s * x;
		r.m[10] = t * z * z + c;
		return r;
	}
}
