/* Stand-in for the 3D engine (a renderer is not rebuilt): a vertex buffer. */
package com.engine.render;

final class VertexBuffer {

	/** Uploads the data: no effect here. */
	void upload(float[] data) {
	}
}
