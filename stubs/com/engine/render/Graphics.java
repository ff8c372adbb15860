/* Stand-in for the 3D engine (a renderer is not rebuilt): the frame buffer; it keeps its size and draws nothing. */
package com.engine.render;

public class Graphics {

	private final int width, height;

	public Graphics(int width, int height, byte mode) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getCenterX() {
		return width / 2;
	}

	public int getCenterY() {
		return height / 2;
	}

	// ---- drawing only: no effect

	public void drawTexture(Texture t, int x, int y, int srcW, int srcH, int dstW, int dstH, int alpha, boolean additive) {
	}

	public void drawTexture(Texture t, int srcX, int srcY, int x, int y, int srcW, int srcH, int dstW, int dstH, int alpha,
			boolean additive, Color c) {
	}

	public void drawTexture(Texture t, int srcX, int srcY, int x, int y, int srcW, int srcH, int dstW, int dstH,
			int alpha, boolean additive, RenderState state) {
	}

	public void clear(Color c) {
	}

	public void dispose() {
	}

	public void display() {
	}
}
