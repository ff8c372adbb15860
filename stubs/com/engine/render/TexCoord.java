/* Stand-in for the 3D engine (a renderer is not rebuilt): one triangle's texture coordinates. */
package com.engine.render;

public final class TexCoord {

	public TexCoord(int textureId, float u1, float v1, float u2, float v2, float u3, float v3) {
	}
}
