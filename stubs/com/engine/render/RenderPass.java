/* Stand-in for the 3D engine (a renderer is not rebuilt): a render pass of an object. */
package com.engine.render;

final class RenderPass {

	int getId() {
		return 0;
	}

	int getLevel() {
		return 0;
	}

	/** Frees the pass: no effect here. */
	void release() {
	}
}
