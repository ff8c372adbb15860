package com.velriza.armada.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the game on the Robolectric phone. System property "taps" lists touches as
 * "x,y" items separated by ";", where an item "wait:ms" pauses; with none, the title screen runs
 * for a few seconds. The game's log is printed as it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	@Test
	public void play() throws Exception {
		Phone phone = Phone.boot(null);
		// An empty "taps" splits into one empty item, which is skipped, so only these 300 frames
		// and the closing 120 are drawn.
		phone.frames(300);
		for (String item : System.getProperty("taps", "").split(";")) {
			item = item.trim();
			if (item.startsWith("wait:")) {
				// Each pass draws 60 frames, takes 1000 off the wait and prints one report, so
				// "wait:2500" runs three passes.
				for (long ms = Long.parseLong(item.substring(5)); ms > 0; ms -= 1000) {
					phone.frames(60);
					System.out.println("[phone] screen " + phone.game.screenState + (phone.game.levelLoading ? " loading" : "")
							+ (phone.game.offline ? " offline" : "") + (phone.game.requestPending ? " contacting HQ" : ""));
				}
			}
			else if (!item.isEmpty()) {
				String[] xy = item.split(",");
				System.out.println("[phone] tap " + item + " on screen " + phone.game.screenState);
				// A tap item needs a comma between x and y; both halves are trimmed, so "10, 20"
				// is read as well.
				phone.tap(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
			}
		}
		phone.frames(120);
		System.out.println("[phone] screen " + phone.game.screenState);
		phone.stop();
	}
}
