/*
 * Checks the connection cycle: with armada.server pointed at a port where nothing listens,
 * requests get no reply, the game goes offline, and restoring the property and tapping go-online
 * reconnects. The tests change the property while the game runs, since the game reads it again for
 * later requests. untilOffline shortens each reply wait so a failure shows within seconds. Other
 * tests cover empty saved files, which request is retried and which goes offline at once, and how
 * the rank is worked out online and offline.
 */
package com.velriza.armada.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.FileWriter;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

/** Job 12: the game connects at the start, goes offline when the server fails, and the go-online button reconnects. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	/** An address where no server listens */
	static String deadAddress() throws Exception {
		// Port 0 lets the system pick a free port; the socket closes on return, leaving nothing
		// listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/space/";
		}
	}

	/** Draws frames until the game is offline, cutting each 10 s wait for a reply short */
	static boolean untilOffline(Phone phone) throws InterruptedException {
		return phone.until(() -> {
			// Clamped on each poll so a request with no reply times out after 100 instead of 10 s.
			if (phone.game.hud.timeout > 100)
				phone.game.hud.timeout = 100;
			return phone.game.offline;
		}, 10000);
	}

	@Test
	public void failingServerSendsTheGameOfflineAndGoOnlineReconnects() throws Exception {
		Phone phone = Phone.bootLaterRun(null);
		String live = System.getProperty("armada.server");
		// Switched before the title is touched, so the first hello goes to the dead address.
		System.setProperty("armada.server", deadAddress());
		phone.touchTitle();
		assertEquals(5, phone.game.screenState);
		assertTrue("hello is sent", phone.game.requestPending);
		assertTrue("no reply: offline", untilOffline(phone));
		assertFalse(phone.game.requestPending);
		phone.tap(phone.<HudButton[]>ui("barButtons")[1]);
		assertEquals("no pilot screen offline", 5, phone.game.screenState);

		// Restored before the tap so the reconnect reaches the live server.
		System.setProperty("armada.server", live);
		phone.tap(phone.renderer.goOnlineButton);
		assertFalse(phone.game.offline);
		assertTrue("the offers arrive", phone.until(() -> phone.game.missionXs[0] >= 0 && !phone.game.requestPending, 10000));
		phone.stop();
	}

	@Test
	public void savedFilesCutShortAreSkippedAndTheGameConnects() throws Exception {
		Phone phone = Phone.bootLaterRun(null);
		// a write cut short leaves the saved stars and repair time empty
		String files = SpaceActivity.appContext.getFilesDir() + "/";
		// An empty stars file and a user file holding only a newline stand for writes cut short.
		new FileWriter(files + "space_stars.dat").close();
		try (FileWriter out = new FileWriter(files + "space_user.dat")) {
			out.write("\n");
		}
		phone.touchTitle();
		assertTrue("the greeting is read", phone.until(() -> "Pilot".equals(phone.game.profile.callsign) && !phone.game.requestPending, 10000));
		assertFalse(phone.game.offline);
		assertEquals(0, phone.game.profile.repairTime);
		phone.stop();
	}

	@Test
	public void lostReplyIsAskedAgainButALostPurchaseGoesOfflineAtOnce() throws Exception {
		Phone phone = Phone.boot(null);
		ServerConnection hud = phone.game.hud;
		assertTrue("the title's assets load", phone.until(() -> phone.renderer.goOnlineButton != null, 20000));
		hud.connect();
		assertTrue(phone.until(() -> !phone.game.requestPending, 5000));
		String live = System.getProperty("armada.server");
		System.setProperty("armada.server", deadAddress());
		hud.changeUsername("Nova");
		assertTrue("sent, no reply", phone.until(() -> hud.timeout > 0, 5000));
		System.setProperty("armada.server", live);
		// Forces the wait to expire on the next frame; the name change is sent again, now to the
		// live server.
		hud.timeout = 1;
		assertTrue("asked again", phone.until(() -> "Nova".equals(phone.game.profile.callsign) && !phone.game.requestPending, 5000));
		assertFalse(phone.game.offline);

		System.setProperty("armada.server", deadAddress());
		// A purchase whose reply is lost is not retried: once the wait expires the game goes
		// offline.
		hud.buyItem(203);
		assertTrue(phone.until(() -> hud.timeout > 0, 5000));
		hud.timeout = 1;
		assertTrue(phone.until(() -> phone.game.offline, 2000));
		// Restored so the live server is set for later tests.
		System.setProperty("armada.server", live);
		phone.stop();
	}

	@Test
	public void rankFollowsExperienceOnlineAndTheSavedStarsOffline() throws Exception {
		Phone phone = Phone.boot(null);
		PlayerStats p = phone.game.profile;
		// Online, the rank follows the total (171 is still 0, 50,000,000 gives the top rank 10,
		// whose next threshold is 1,000,000,000), while the stars value is kept for offline use.
		phone.game.applyServerValue("stars", "4");
		phone.game.applyServerValue("total", "700");
		assertEquals("ln(7 + 1)", 2, p.getRank());
		assertEquals(638, p.getLevelThreshold());
		assertEquals(1908, p.getNextLevelThreshold());
		p.setTotal(171);
		assertEquals(0, p.getRank());
		p.setTotal(50000000);
		assertEquals(10, p.getRank());
		assertEquals(1000000000, p.getNextLevelThreshold());

		Phone later = phone.reboot();
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) later.activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With no mobile or wifi network, connect goes offline at once.
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		later.game.hud.connect();
		assertTrue("no network: offline", later.game.offline);
		p = later.game.profile;
		p.setTotal(700);
		// Offline, the rank comes from the stars saved earlier, 4, and not from the total of 700,
		// which gives 2 online.
		assertEquals("the stars the server last sent", 4, p.getRank());
		assertEquals(5359, p.getLevelThreshold());
		later.game.hud.changeUsername("Nova");
		// A timer of 1 would normally lead to a request for new offers; offline none is sent.
		later.game.missionTimeLeft = 1;
		later.frames(3);
		assertFalse("nothing is sent offline", later.game.requestPending);
		assertFalse("no offers are asked for", later.game.awaitingOffers);
		later.stop();
	}
}
