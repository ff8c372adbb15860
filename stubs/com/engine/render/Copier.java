/* Stand-in for the 3D engine (a renderer is not rebuilt): copies vertex data into a buffer. */
package com.engine.render;

interface Copier {

	void copy(float[] data, VertexBuffer buffer);
}
