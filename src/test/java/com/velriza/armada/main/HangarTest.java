package com.velriza.armada.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.engine.render.Vec3;
import com.velriza.armada.entity.Catalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 5: the hangar (screen 6), and the equip and buying rules it rests on */
@RunWith(RobolectricTestRunner.class)
public class HangarTest {

	@Test
	public void buysEquipsRenamesAndSavesTheShip() throws Exception {
		Phone phone = Phone.bootReturning();
		try {
			SpaceGame game = phone.game;
			HudButton[] bar = phone.get("fleetSprites");
			phone.tap(bar[0]);
			assertEquals(6, game.screenState);
			phone.settle();
			phone.tap(phone.<HudButton[]>get("categoryButtons")[0]);
			// the laser's details, and a third one bought: the server charges 300 credits
			phone.tap(phone.<HudButton[]>get("actionButtons")[0]);
			assertEquals(0, phone.<Integer>get("hoveredIndex").intValue());
			int credits = game.profile.getCredits();
			phone.tap(phone.<HudButton>get("buyButton"));
			phone.until(() -> !game.hudPending, 5000);
			assertEquals(credits - 300, game.profile.getCredits());
			assertEquals(3, Catalog.getInstance().getWeapon(0).total);
			phone.tap(bar[0]);
			assertEquals(-1, phone.<Integer>get("hoveredIndex").intValue());

			// dragged from its row onto the empty third mount
			Vec3 mount = new Vec3();
			phone.renderer.moveSprite(game.rotatingShip.weaponPods[2].getWorldCenter(), mount);
			phone.down(Phone.WIDTH * 3 / 4, Phone.HEIGHT * 3 / 20);
			phone.move((int) mount.x + 5, (int) mount.y - 5);
			phone.up((int) mount.x + 5, (int) mount.y - 5);
			assertSame(Catalog.getInstance().getWeapon(0), game.getActiveShip().getWeapon(2));

			phone.tap(phone.<HudButton>get("backButton"));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText("Nova");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			phone.frames(1);
			assertEquals("Nova", game.getActiveShip().getDisplayName());
			phone.until(() -> !game.hudPending, 5000);

			phone.tap(bar[3]);
			assertEquals(5, game.screenState);
			phone.until(() -> !game.hudPending, 5000);
			String stored = ask(game, "hello.php");
			assertTrue(stored, stored.contains("/ship0name/Nova/ship0h/1/ship0s/1/ship0b/1/ship0g1/1/ship0g2/1/ship0g3/1/"));
		} finally {
			phone.stop();
		}
	}

	/** What the server answers this pilot to the script */
	static String ask(SpaceGame game, String script) throws Exception {
		try (InputStream in = new URL(System.getProperty("armada.server") + script + "?uid=" + game.hud.getUserId()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
