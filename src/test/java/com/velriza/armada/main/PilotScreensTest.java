/*
 * Checks the pilot screen and the top pilots screen, both reached from the sector map's bar
 * buttons, against a fresh game server. onSectorMap boots a later run and waits for the hello
 * reply and the map. Each test opens its screen with a bar button and leaves it again with
 * menu[3], back to state 5.
 */
package com.velriza.armada.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 6 and 7: the pilot screen (statistics, rename) and the top pilots screen, from the sector map. */
@RunWith(RobolectricTestRunner.class)
public class PilotScreensTest {

	/** A later run on the sector map, once the server's hello reply is in */
	static Phone onSectorMap() throws Exception {
		// bootLaterRun writes a user id into the app's files, so the title touch opens the map
		// instead of the tutorial.
		Phone phone = Phone.bootLaterRun(null);
		phone.touchTitle();
		assertTrue(phone.until(() -> !phone.game.requestPending && phone.game.solarSystem.map != null, 5000));
		return phone;
	}

	@Test
	public void pilotScreenRenamesThePilotOnTheServer() throws Exception {
		Phone phone = onSectorMap();
		HudButton[] menu = phone.ui("barButtons");
		phone.tap(menu[1]);
		assertEquals(8, phone.game.screenState);
		phone.frames(2);
		phone.tap(phone.<HudButton>ui("renameButton"));
		// The rename tap opens an AlertDialog whose view is the EditText for the name.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("the name dialog", dialog);
		((EditText) shadowOf(dialog).getView()).setText("Nova");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One frame after OK lets the new callsign land in the profile before the server request
		// runs.
		phone.frames(1);
		assertEquals("Nova", phone.game.profile.callsign);
		assertTrue(phone.until(() -> !phone.game.requestPending, 5000));
		// Asks the server directly with the stored user id; its hello reply starts with the name
		// field.
		try (InputStream in = new URL(System.getProperty("armada.server") + "hello.php?uid=" + phone.game.hud.getUserId()).openStream()) {
			assertTrue("the server keeps the name", new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("name/Nova/"));
		}
		phone.tap(menu[3]);
		assertEquals(5, phone.game.screenState);
		phone.stop();
	}

	@Test
	public void topPilotsScreenShowsTheServersBest() throws Exception {
		Phone phone = onSectorMap();
		// The hello reply of a fresh server gives "Pilot" as the first top pilot.
		assertEquals("Pilot", phone.game.topPilots[0]);
		HudButton[] menu = phone.ui("barButtons");
		phone.tap(menu[2]);
		assertEquals(9, phone.game.screenState);
		phone.frames(5);
		phone.tap(menu[3]);
		assertEquals(5, phone.game.screenState);
		phone.stop();
	}
}
