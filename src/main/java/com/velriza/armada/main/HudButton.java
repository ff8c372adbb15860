/*
 * Draws a clickable HUD element, either as a nine-patch panel with a centered text label or as a
 * texture image. The image is loaded once from the app assets and cached by file name in the
 * shared TextureManager. Constructors take a center point and store the upper-left corner, and
 * setCenter repositions the same way. draw and drawAnimated render only while the button is
 * visible. isHit tests a touch point against the bounds widened by a screen-relative margin and
 * plays the click sound on a hit, while setText both swaps the label and toggles visibility.
 */
package com.velriza.armada.main;

import com.engine.render.Color;
import com.engine.render.Texture;
import com.engine.render.TextureManager;
import com.velriza.armada.font.TextFont;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class representing various clickable HUD elements
 *
 */
final class HudButton
{
	/* UI element position and size */
	int x, y;
	int width, height;
	/**
	 * Size of the source texture, used as the source rectangle when the image is drawn scaled into
	 * width x height; only the asset constructor sets it.
	 */
	int imageWidth, imageHeight;
	/* associated text string */
	String text; 
	/* the panel drawn behind the text, or else the image */
	NinePatchRenderer panel;
	Texture image;
	final GameRenderer screen;
	private boolean visible = true;

	HudButton(GameRenderer screen, NinePatchRenderer panel,
		int nameKey, int x, int y, int width, int height)
	{
		// Looks up the string resource id through the application context, then delegates to the
		// String constructor.
		this(screen, panel, SpaceActivity.appContext.getString(nameKey), x, y, width, height);
	}

	HudButton(GameRenderer screen, NinePatchRenderer panel,
		String name, int x, int y, int width, int height)
	{
		this.screen = screen;

		/* convert the given center to the upper-left corner */
		x=x-width/2;
		// Integer division: a width of 101 centered at 200 gives x = 200 - 50 = 150.
		y=y-height/2;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.text = name;
		this.panel = panel;
	}

	HudButton(GameRenderer screen, String assetPath, int x, int y, int width, int height)
	{
		this.screen = screen;

		/* convert the given center to the upper-left corner */
		x=x-width/2;
		y=y-height/2;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.text = null;
		try
		{
			InputStream pngStream;
			// The cache key is the file name without folder or extension, so "ui/btn_ok.png" gives
			// "btn_ok" and assets with the same base name share one cache entry.
			String assetName = assetPath.substring(assetPath.lastIndexOf("/")+1, assetPath.lastIndexOf("."));

			// The texture is read from assets only on first use; later buttons with the same key
			// reuse the cached texture.
			if(!TextureManager.getInstance().contains(assetName))
			{
				pngStream = SpaceActivity.appContext.getAssets().open(assetPath);
				TextureManager.getInstance().put(assetName, new Texture(pngStream));
				pngStream.close();
			}
			image = TextureManager.getInstance().getTexture(assetName);
			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
		}
		catch (IOException e)
		{
			// After the stack trace the process exits with code 1, so the constructor never
			// returns a button without an image.
			e.printStackTrace();
			/* File not found, we just can't continue, error log
			 * is already done, so just quit */
			System.exit(1);
		}
	}

	final void draw()
	{
		if(visible)
			this.drawAnimated(100, Color.DEFAULT);
	}
	
	final void setText(int nameKey)
	{		
		// A key of zero or below hides the button and clears its text; any positive key loads the
		// string and shows the button again.
		visible = nameKey > 0;
		text = nameKey > 0 ? SpaceActivity.appContext.getString(nameKey) : null; 
	}
	
	final void drawAnimated(int alpha, Color tint)
	{
		if(visible)
		{
			if(panel != null)
			{
				// Panels 25 pixels tall or less are not drawn, only their text. With a label, the
				// panel alpha is lowered by 20 so it sits behind the text.
				if(height > 25)
					panel.draw(screen.canvas, x, y, width, height, text != null ? alpha-20 : alpha, tint);
			}
			else
				screen.canvas.drawTexture(image, 0, 0, x, y, imageWidth, imageHeight, width, height, alpha, false, tint);
			if(text != null)
			{
				TextFont font;
				// One exact label uses the small font; otherwise labels longer than 14 characters
				// use the body font and shorter ones use the title font.
				if(text.equals("Get more credit"))
				{
					font = screen.smallFont;
				}
				else
				{
					if(text.length() > 14)
						font = screen.bodyFont;
					else
						font = screen.titleFont;
				}
				// Only the first line of a multi-line label is measured, so horizontal centering
				// follows that line's width. textMetrics is shared renderer state that each
				// measure overwrites.
				font.measure(text.contains("\n") ? text.substring(0, text.indexOf('\n')) : text, screen.textMetrics);
				// In the store, labels over 15 characters are raised by height/2.6; all others are
				// lowered by height/8. With a measured height of 26 that is -10 versus +3 pixels.
				font.drawText(screen.canvas, text, x + width/2 - screen.textMetrics.width/2, (int) ( y+height/2 + (screen.inStore && text.length() > 15 ? -screen.textMetrics.height/2.6 : screen.textMetrics.height/8)), alpha, tint);
			}
		}
	}
	
	final void setVisible(boolean v)
	{
		visible = v;
	}

	final boolean isHit(int x, int y)
	{
		// The hit area extends width/60 to the left and right and height/50 above and below; a
		// 1200x800 screen adds 20 and 16 pixels. Hidden buttons never register a hit.
		boolean click = (visible && x >= (this.x - screen.screenWidth/60) && y >= (this.y - screen.screenHeight/50) && x <= (this.x + this.width + screen.screenWidth/60) && y <= (this.y + this.height+ screen.screenHeight/50));
		if(click)
			screen.gameState.playSound(screen.gameState.sfxClick);
		return click;
	}
	
	final void setCenter(int centerX, int centerY)
	{
		// Uses the same integer-division centering as the constructors.
		x = centerX - width/2;
		y = centerY - height/2;
	}
}
