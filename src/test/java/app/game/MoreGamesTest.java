/*
 * Checks that choosing row 3 of the main menu and answering yes to the More games question ends
 * the MIDlet and sets exitRequested.
 */
package app.game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import z.playw.ibomber.Mid;

public class MoreGamesTest {

	@Test
	public void yesHandsTheLinkToThePlatformAndCloses() {
		Phone.startToMainMenu();
		Phone.choose(3);
		Phone.waitFor("the More games question", () -> GameCanvas.overlay != null);
		Phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Mid.instance);
		assertTrue(GameCanvas.exitRequested);
	}
}
