/* Stand-in for the 3D engine (a renderer is not rebuilt): how a texture is blended when drawn. */
package com.engine.render;

public final class RenderState {

	public static final RenderState DEFAULT = new RenderState();
}
