/* Stand-in for the 3D engine (a renderer is not rebuilt): an object's texturing. */
package com.engine.render;

public final class Material {

	private final int textureId;

	Material(int textureId) {
		this.textureId = textureId;
	}

	public int getTextureId() {
		return textureId;
	}

	/** Sets a triangle's texture coordinates: no effect here. */
	public void setCoord(int triangle, TexCoord coord) {
	}
}
