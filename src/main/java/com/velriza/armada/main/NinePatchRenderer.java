package com.velriza.armada.main;

import android.content.res.Resources;

import com.engine.render.Color;
import com.engine.render.Graphics;
import com.engine.render.Texture;

/**
 * Stretchable panel drawn from a drawable resource. The image is cut into a three by three grid:
 * the corners keep their size, the edges stretch along one axis and the centre fills the rest, so
 * one image frames a panel of any size.
 */
final class NinePatchRenderer
{
	private final Texture texture;
	private final int cornerWidth, cornerHeight;

	NinePatchRenderer(Resources resources, int drawableId)
	{
		texture = new Texture(resources.openRawResource(drawableId));
		// Each corner is a third of the image, rounded down: a 64 px wide image gives 21 px
		// corners and a 22 px middle column.
		cornerWidth = texture.getWidth() / 3;
		cornerHeight = texture.getHeight() / 3;
	}

	final void draw(Graphics g, int x, int y, int width, int height, int alpha)
	{
		draw(g, x, y, width, height, alpha, Color.DEFAULT);
	}

	final void draw(Graphics g, int x, int y, int width, int height, int alpha, Color tint)
	{
		/* corners shrink on panels smaller than two corners */
		int cw = Math.min(cornerWidth, width / 2);
		// Example: a panel 30 px wide with 21 px corners draws them 15 px wide and leaves no
		// middle column.
		int ch = Math.min(cornerHeight, height / 2);
		int[] srcX = { 0, cornerWidth, texture.getWidth() - cornerWidth };
		int[] srcY = { 0, cornerHeight, texture.getHeight() - cornerHeight };
		int[] srcW = { cornerWidth, texture.getWidth() - 2 * cornerWidth, cornerWidth };
		int[] srcH = { cornerHeight, texture.getHeight() - 2 * cornerHeight, cornerHeight };
		int[] dstX = { x, x + cw, x + width - cw };
		int[] dstY = { y, y + ch, y + height - ch };
		int[] dstW = { cw, width - 2 * cw, cw };
		int[] dstH = { ch, height - 2 * ch, ch };
		for(int row = 0; row < 3; row++)
		{
			for(int col = 0; col < 3; col++)
			{
				// Parts of zero size, like that middle column, are not drawn.
				if(dstW[col] > 0 && dstH[row] > 0)
					g.drawTexture(texture, srcX[col], srcY[row], dstX[col], dstY[row], srcW[col], srcH[row], dstW[col], dstH[row], alpha, false, tint);
			}
		}
	}
}
