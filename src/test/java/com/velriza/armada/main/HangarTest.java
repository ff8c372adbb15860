package com.velriza.armada.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.engine.render.Polygon;
import com.engine.render.Vec3;
import com.velriza.armada.R;
import com.velriza.armada.entity.Catalog;
import com.velriza.armada.entity.EngineSpec;
import com.velriza.armada.entity.Hull;
import com.velriza.armada.entity.Weapon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the hangar (screen 6), and the equip and buying rules it rests on */
@RunWith(RobolectricTestRunner.class)
public class HangarTest {

	@Test
	public void buysEquipsRenamesAndSavesTheShip() throws Exception {
		Phone phone = Phone.bootReturning();
		try {
			SpaceGame game = phone.game;
			HudButton[] bar = openHangar(phone, 0);
			assertEquals(6, game.screenState);
			// the laser's details, and a third one bought: the server charges 300 credits
			phone.tap(phone.<HudButton[]>ui("actionButtons")[0]);
			assertEquals(0, phone.<Integer>ui("detailIndex").intValue());
			int credits = game.profile.getCredits();
			phone.tap(phone.<HudButton>ui("buyButton"));
			// A purchase is charged by the server, so credits change only once the reply has come.
			phone.until(() -> !game.requestPending, 5000);
			assertEquals(credits - 300, game.profile.getCredits());
			// Two lasers were owned before this purchase.
			assertEquals(3, Catalog.getInstance().getWeapon(0).total);
			phone.tap(bar[0]);
			// The bar's first button closes the details, and -1 means none are shown.
			assertEquals(-1, phone.<Integer>ui("detailIndex").intValue());

			// dragged from its row onto the empty third mount
			drag(phone, LIST_X, ROW_0, game.rotatingShip.weaponPods[2], null);
			assertSame(Catalog.getInstance().getWeapon(0), game.getActiveShip().getWeapon(2));

			phone.tap(phone.<HudButton>ui("shipRenameButton"));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText("Nova");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The rename given in the dialog is checked only after a frame is drawn.
			phone.frames(1);
			assertEquals("Nova", game.getActiveShip().getDisplayName());
			// The rename's request is waited out before OK sends the loadout.
			phone.until(() -> !game.requestPending, 5000);

			phone.tap(bar[3]);
			assertEquals(5, game.screenState);
			phone.until(() -> !game.requestPending, 5000);
			String stored = ask(game, "hello.php");
			// The name and all three weapon mounts are stored now that the third laser is owned.
			assertTrue(stored, stored.contains("/ship0name/Nova/ship0h/1/ship0s/1/ship0b/1/ship0g1/1/ship0g2/1/ship0g3/1/"));
		} finally {
			phone.stop();
		}
	}

	@Test
	public void equipmentNotOwnedFliesOnlyInTheSimulator() throws Exception {
		Phone phone = Phone.bootToMap();
		try {
			SpaceGame game = phone.game;
			HudButton[] bar = openHangar(phone, 0);
			Weapon laser = Catalog.getInstance().getWeapon(0);
			// a third laser, with two owned
			drag(phone, LIST_X, ROW_0, game.rotatingShip.weaponPods[2], null);
			assertSame(laser, game.getActiveShip().getWeapon(2));
			// Three lasers are fitted but only two are owned.
			assertFalse(game.canFly());
			// one dragged off the ship again, it can fly
			drag(phone, -1, -1, game.rotatingShip.weaponPods[2], new Vec3(Phone.WIDTH / 2, Phone.HEIGHT * 3 / 4, 0));
			// The free mount is looked up rather than assumed to be the one the laser was dragged
			// from.
			int empty = Arrays.asList(game.getActiveShip().getWeapons()).indexOf(null);
			assertTrue(empty >= 0 && game.canFly());
			// fitted again, OK keeps it on the phone, but the server is not told
			drag(phone, LIST_X, ROW_0, game.rotatingShip.weaponPods[empty], null);
			assertFalse(game.canFly());
			phone.tap(bar[3]);
			assertEquals(5, game.screenState);
			// A loadout that cannot fly is kept on the phone only, so OK sends no request.
			assertFalse(game.requestPending);
			assertFalse(ask(game, "hello.php").contains("/ship0"));

			// a mission on the map asks first, then takes off what is not owned
			assertTrue(phone.until(() -> game.acquiringCountdown == 0, 5000));
			phone.settle();
			// zoomed in to the offer's sector: the whole map does not fit between the map's buttons
			phone.tap(Phone.WIDTH / 2, 20);
			phone.until(() -> phone.<Integer>ui("zoomCountdown") == 0, 2000);
			Vec3 corner = new Vec3(), across = new Vec3();
			// Sector cells are 400 units across. The tap goes to the midpoint of a cell's opposite
			// corners, so missionXs[0] = 2 spans x 800 to 1200.
			phone.renderer.projectToScreen(new Vec3(game.missionXs[0] * 400, game.missionYs[0] * 400, 0), corner);
			phone.renderer.projectToScreen(new Vec3(game.missionXs[0] * 400 + 400, game.missionYs[0] * 400 + 400, 0), across);
			phone.tap((int) (corner.x + across.x) / 2, (int) (corner.y + across.y) / 2);
			assertEquals(SpaceActivity.appContext.getString(R.string.equipment_warning), phone.renderer.messageText);
			phone.tap(phone.<HudButton>ui("okButton"));
			// The laser that is not owned comes off mount 2. Mount 1 keeps its laser.
			assertNull(game.getActiveShip().getWeapon(2));
			assertSame(laser, game.getActiveShip().getWeapon(1));
			// 11 is the first briefing state; MissionTest takes 11 to 20 as the briefing.
			assertEquals(11, phone.renderer.pendingState);
			phone.until(() -> !game.requestPending, 5000);
			// The server now hears the third mount as empty.
			assertTrue(ask(game, "hello.php").contains("/ship0g1/1/ship0g2/1/ship0g3/0/"));
		} finally {
			phone.stop();
		}
	}

	@Test
	public void refusesWhatTheHullTheRankOrTheCreditsDoNotAllow() throws Exception {
		Phone phone = Phone.bootToMap();
		Hull hull = Catalog.getInstance().getHull(0);
		try {
			SpaceGame game = phone.game;
			openHangar(phone, 2);
			EngineSpec shield = game.getActiveShip().getShield();
			// a hull without the upgrade takes the first two shields only
			hull.upgradeLevel = 0;
			// A row a third of the screen lower holds a shield past the first two. It is dropped
			// on the shield mount.
			drag(phone, LIST_X, ROW_0 + Phone.HEIGHT / 3, game.rotatingShip.thrustMesh, null);
			assertEquals(SpaceActivity.appContext.getString(R.string.cannotuse), ShadowToast.getTextOfLatestToast());
			assertSame(shield, game.getActiveShip().getShield());
			hull.upgradeLevel = 2;

			// the second shield needs rank 1: its Buy asks nothing
			int credits = game.profile.getCredits();
			phone.tap(phone.<HudButton[]>ui("actionButtons")[1]);
			phone.tap(phone.<HudButton>ui("buyButton"));
			// The rank is checked on the phone: no request is sent and nothing is bought.
			assertFalse(game.requestPending);
			assertEquals(0, Catalog.getInstance().getShield(1).total);
			phone.tap(phone.<HudButton[]>ui("barButtons")[0]);

			// a laser costs more than 200 credits: the server charges nothing
			game.profile.setCredits(200);
			// The 200 credits are sent to the server and the reply is awaited, so the server
			// judges the buy with that balance.
			game.hud.updateUser();
			phone.until(() -> !game.requestPending, 5000);
			phone.tap(phone.<HudButton[]>ui("categoryButtons")[0]);
			// Switching category turns the ship. The buttons are used only once it has stopped.
			phone.until(() -> game.pendingRotation == 0, 3000);
			phone.tap(phone.<HudButton[]>ui("actionButtons")[0]);
			phone.tap(phone.<HudButton>ui("buyButton"));
			phone.until(() -> !game.requestPending, 5000);
			assertEquals(200, game.profile.getCredits());
			assertEquals(2, Catalog.getInstance().getWeapon(0).total);
		} finally {
			hull.upgradeLevel = 2;
			phone.stop();
		}
	}

	@Test
	public void cyclesShipsFromRankThreeAndCancelBringsBackTheLoadout() throws Exception {
		Phone phone = Phone.bootToMap();
		try {
			SpaceGame game = phone.game;
			HudButton[] bar = openHangar(phone, 0);
			// Below rank 3 this button leaves the active ship as it is.
			phone.tap(bar[1]);
			assertEquals(0, game.mainShipIndex);
			// 2000 experience gives rank 3, and from rank 3 the ship can be cycled.
			game.profile.setTotal(2000);
			assertEquals(3, game.profile.getRank());
			// Ship 0 loses a weapon before cycling, so Cancel can be seen to restore it.
			drag(phone, -1, -1, game.rotatingShip.weaponPods[0], new Vec3(Phone.WIDTH / 2, Phone.HEIGHT * 3 / 4, 0));
			assertNull(game.getActiveShip().getWeapon(0));
			phone.tap(bar[1]);
			assertEquals(1, game.mainShipIndex);
			assertSame(game.getActiveShip(), game.rotatingShip);
			assertEquals(1, game.rotatingShip.getSpec().index);
			// Cancel returns to the map with ship 0 active and its stored loadout back in place.
			phone.tap(bar[2]);
			assertEquals(5, game.screenState);
			assertEquals(0, game.mainShipIndex);
			assertSame(Catalog.getInstance().getWeapon(0), game.getActiveShip().getWeapon(0));
		} finally {
			phone.stop();
		}
	}

	/**
	 * The list lies in the right quarter of the screen, and ROW_0 is the height of its first row.
	 */
	private static final int LIST_X = Phone.WIDTH * 3 / 4, ROW_0 = Phone.HEIGHT * 3 / 20;

	/** Opens the hangar from the map's bottom bar at the tab given; returns the bottom bar */
	private static HudButton[] openHangar(Phone phone, int tab) throws InterruptedException {
		HudButton[] bar = phone.ui("barButtons");
		phone.tap(bar[0]);
		phone.settle();
		phone.tap(phone.<HudButton[]>ui("categoryButtons")[tab]);
		phone.until(() -> phone.game.pendingRotation == 0, 3000);
		return bar;
	}

	/**
	 * Drags from a list row (x, y) onto the mount, or, with x below 0, from the mount off the ship to
	 * the point given
	 */
	private static void drag(Phone phone, int x, int y, Polygon mount, Vec3 to) throws InterruptedException {
		Vec3 at = new Vec3();
		// The mount's world centre is projected to the screen, where the drag starts or ends.
		phone.renderer.projectToScreen(mount.getWorldCenter(), at);
		if (x < 0) {
			phone.down((int) at.x, (int) at.y);
			at = to;
		} else {
			phone.down(x, y);
		}
		phone.move((int) at.x + 5, (int) at.y - 5);
		phone.up((int) at.x + 5, (int) at.y - 5);
	}

	/** What the server answers this pilot to the script */
	static String ask(SpaceGame game, String script) throws Exception {
		// The armada.server property must end in "/", as deadAddress's addresses do. The uid is
		// added as the query.
		try (InputStream in = new URL(System.getProperty("armada.server") + script + "?uid=" + game.hud.getUserId()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
