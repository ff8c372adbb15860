package com.velriza.armada.main;

import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import com.engine.render.Canvas;
import com.engine.render.Renderer;
import com.engine.render.Texture;
import com.engine.render.TextureManager;
import com.velriza.armada.R;
import com.velriza.armada.state.TextFont;
import com.velriza.armada.state.TextMetrics;

public final class GameRenderer implements GLSurfaceView.Renderer {
	private TextureManager textureManager;
	SpaceGame gameState;
	Renderer effectsRenderer;
	private int lastPhase;

	int frameCount;

	MenuButton backButton;

	public static Texture[] dimSprites;
	public static Texture[] bonusTints;
	public static Texture[] blueShades;
	public static Texture[] alertColors;

	public Canvas canvas;
	MenuGroup group, bannerGroup, backgroundDrawer;
	public int selectedIndex = -1, screenWidth, screenHeight;
	double touchX;
	MenuButton[] buttons;
	Resources resources;
	TextMetrics textMetrics;
	TextFont titleFont;
	MenuButton backButton2;
	private MenuButton goOnlineButton;
	TextFont bodyFont;

	TextFont labelFont;

	

	private void drawStatsScreen() {
		setButtonLabels(3);

		// The background covers only the top nine tenths of the screen, leaving the rest for the
		// button bar drawn next.
		backgroundDrawer.draw(canvas, 0, 0, screenWidth, screenHeight * 9 / 10, 25);
		drawButtonBar();
		canvas.draw(
				textureManager.getSprite("coin"),
				screenWidth / 32,
				screenHeight / 60,
				64,
				64,
				screenWidth / 30,
				screenWidth / 30, 100, false);

		titleFont.drawText(canvas, String.valueOf(gameState.profile.getCoins()), screenWidth / 12, screenHeight / 20,
				100, Texture.DEFAULT);

		canvas.draw(textureManager.getSprite("wrench"), 0, 0, screenWidth * 18 / 100, screenHeight / 60, 64, 64,
				screenWidth / 30, screenWidth / 30, 100, false, alertColors[2]);

		// Any kit count above 1000 is displayed as "unlim." instead of the number.
		titleFont.drawText(canvas, gameState.profile.getRepairKits() > 1000 ? "unlim."
				: String.valueOf(gameState.profile.getRepairKits()), screenWidth * 22 / 100, screenHeight / 20, 100,
				Texture.DEFAULT);

		bannerGroup.draw(canvas, screenWidth / 4, screenHeight / 11, screenWidth / 2, screenHeight / 14, 50,
				bonusTints[0]);

		// Rank label and name
		titleFont
				.measure(resources.getStringArray(R.array.ranks_short)[gameState.profile.getRank()]
						+ " ", textMetrics);
		// The rank width is read out before the name is measured, because both measurements write
		// into the same shared metrics object.
		int rankWidth = textMetrics.width;
		labelFont
				.measure(gameState.profile.name == null ? "Pilot"
						: gameState.profile.name, textMetrics);
		int nameWidth = textMetrics.width;

		// Rank and name are centred together as one string: the pair starts half their combined
		// width left of centre, and the name follows right after the rank's measured width, which
		// includes the trailing space.
		titleFont.drawText(canvas,
				resources.getStringArray(R.array.ranks_short)[gameState.profile.getRank()]
						+ " ", screenWidth / 2 - (nameWidth + rankWidth) / 2, screenHeight * 14 / 100,
				100, Texture.DEFAULT);

		labelFont.drawText(canvas, gameState.profile.name == null ? "Pilot"
				: gameState.profile.name, screenWidth / 2 - (nameWidth + rankWidth) / 2 + rankWidth,
				screenHeight * 14 / 100, 100, Texture.DEFAULT);

		goOnlineButton.setCenter(screenWidth - screenWidth / 5, screenHeight / 8);
		goOnlineButton.setVisible(true);
		goOnlineButton.draw();

		bannerGroup.draw(
				canvas,
				screenWidth / 20,
				screenHeight / 5,
				(int) (screenWidth / 2.3),
				screenHeight / 3,
				50,
				dimSprites[0]);

		// The heading is centred on a box width of screenWidth / 2.5, which differs from the
		// screenWidth / 2.3 the panel is drawn with, so centring follows that narrower width.
		titleFont.measure("Missions", textMetrics);

		titleFont.drawText(canvas, "Missions",
				(int) (screenWidth / 20 + (double) screenWidth / 2.5 / 2 - textMetrics.width
						/ 2), (int) ((double) screenHeight / 3.75), 100, dimSprites[2]);

		titleFont.drawText(canvas, gameState.profile.leaderMissions + " as Wing Leader with", screenWidth / 15,
				screenHeight * 28 / 100 + screenHeight / 20, 100, Texture.DEFAULT);

		// A pilot with no leader missions shows 0% instead of dividing by zero; integer division
		// truncates, so 2 successes in 3 missions shows 66%.
		titleFont.drawText(canvas, (gameState.profile.leaderMissions == 0 ? 0
				: gameState.profile.leaderSuccesses * 100 / gameState.profile.leaderMissions)
						+ "% success rate", screenWidth / 15, screenHeight * 28 / 100 + 2
				* screenHeight / 20, 100, Texture.DEFAULT);

		titleFont.drawText(canvas, gameState.profile.wingmanMissions + " as Wingman", screenWidth / 15,
				screenHeight * 28 / 100 + 3 * screenHeight / 20, 100, Texture.DEFAULT);

		titleFont.drawText(canvas,
				"Balance: " + (gameState.profile.balance > 0 ? "+" : "") + gameState.profile.balance,
				screenWidth / 15, screenHeight * 28 / 100 + 4 * screenHeight / 20, 100, Texture.DEFAULT);

		// Kills box
		bannerGroup.draw(
				canvas,
				(int) (screenWidth / 1.9),
				screenHeight / 5,
				(int) (screenWidth / 2.3),
				screenHeight / 3,
				50,
				dimSprites[0]);

		titleFont.measure("Kills", textMetrics);

		titleFont.drawText(canvas, "Kills",
				(int) ((double) screenWidth / 1.75 + (double) screenWidth / 2.5 / 2 - textMetrics.width
						/ 2), (int) ((double) screenHeight / 3.75), 100, dimSprites[2]);

		titleFont.drawText(canvas, gameState.profile.mothershipKills + " Motherships", (int) (screenWidth / 1.75)
				+ screenWidth / 40, screenHeight * 28 / 100 + screenHeight / 20, 100, Texture.DEFAULT);

		titleFont.drawText(canvas, gameState.profile.otherKills + " others", (int) (screenWidth / 1.75)
				+ screenWidth / 40, screenHeight * 28 / 100 + screenHeight * 2 / 20, 100, Texture.DEFAULT);

		// Same zero guard as the success rate; with no shots fired the hit rate reads 0%, and the
		// percentage is truncated toward zero.
		titleFont.drawText(canvas,
				"Hitrate: "
						+ (gameState.profile.shotsFired == 0 ? 0 : gameState.profile.shotsHit * 100
								/ gameState.profile.shotsFired) + "%", (int) (screenWidth / 1.75)
						+ screenWidth / 40, screenHeight * 28 / 100 + screenHeight * 3 / 20, 100,
				Texture.DEFAULT);

		// Bottom box
		bannerGroup.draw(
				canvas,
				screenWidth / 20,
				screenHeight * 65 / 100 - screenHeight / 12,
				screenWidth * 91 / 100,
				(int) (screenHeight / 4.5),
				50,
				blueShades[0]);

		// Every vertical position in the bottom box is shifted up by a twelfth of the screen
		// height, matching the box's own top offset; keep these in step when moving the box.
		titleFont.measure("Experience", textMetrics);

		titleFont.drawText(canvas, "Experience", screenWidth / 2 - textMetrics.width / 2,
				(int) ((double) screenHeight / 1.4) - screenHeight / 12, 100, blueShades[0]);

		int experienceBarHeight = screenHeight / 30;
		canvas.draw(
				textureManager.getSprite("energyold"),
				screenWidth / 2 - screenWidth / 4,
				(int) ((double) screenHeight / 1.35) - screenHeight / 12,
				128,
				32,
				screenWidth / 2,
				experienceBarHeight, 100, false);

		// Draw current experience
		canvas.draw(
				textureManager.getSprite("energy"),
				screenWidth / 2 - screenWidth / 4,
				(int) ((double) screenHeight / 1.35) - screenHeight / 12,
				128,
				32,
				(int) ((double) (gameState.profile.getExperience() - gameState.profile.getRankExperience())
						/ (double) (gameState.profile.getNextRankExperience() - gameState.profile.getRankExperience()) * (screenWidth /2)),
				experienceBarHeight, 100, false);

		titleFont.measure(
				gameState.profile.getExperience() + "/" + gameState.profile.getNextRankExperience(),
				textMetrics);

		titleFont.drawText(canvas, gameState.profile.getExperience() + "/" + gameState.profile.getNextRankExperience(),
				screenWidth / 2 - textMetrics.width / 2, screenHeight * 83 / 100 - screenHeight / 12, 100,
				blueShades[0]);

		bodyFont.drawText(canvas, "Your rank", screenWidth / 12, (int) ((double) screenHeight / 1.42)
				- screenHeight / 12, 100, Texture.DEFAULT);

		// Two rows of five stars
		int x = 0;

		for (int i = 0; i < 10; i++) {
			canvas.draw(
					textureManager.getSprite(i < gameState.profile.getRank() ? "star" : "nostar"),
					screenWidth / 15 + x * screenWidth / 32,
					(int) ((double) screenHeight / 1.4) + (i < 5 ? 0 : screenHeight / 24)
							- screenHeight / 12,
					32,
					32,
					screenWidth / 32,
					screenWidth / 32,
					100,
					false);

			// The column index wraps every five stars so the second row restarts at the left edge;
			// the row itself is chosen from i, with stars 5 to 9 dropped by a twenty-fourth of the
			// screen height.
			x = (x + 1) % 5;
		}

		bodyFont.drawText(canvas, "Next rank", screenWidth * 79 / 100, (int) ((double) screenHeight / 1.42)
				- screenHeight / 12, 100, Texture.DEFAULT);

		x = 0;

		// Lit stars run one further than the current rank to preview the next rank; at rank 3 the
		// left grid lights three stars and this one four.
		for (int i = 0; i < 10; i++) {
			canvas.draw(
					textureManager.getSprite(i < gameState.profile.getRank() + 1 ? "star" : "nostar"),
					screenWidth * 78 / 100 + x * screenWidth / 32,
					(int) ((double) screenHeight / 1.4) + (i < 5 ? 0 : screenHeight / 24)
							- screenHeight / 12,
					32,
					32,
					screenWidth / 32,
					screenWidth / 32,
					100,
					false);

			x = (x + 1) % 5;
		}

		bodyFont.drawText(canvas, "UserID: " + gameState.hud.userId(), screenWidth / 5,
				screenHeight * 85 / 100, 80, Texture.DEFAULT);
	}

}
