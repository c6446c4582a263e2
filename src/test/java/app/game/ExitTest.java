/*
 * Drives the game in the emulator from the main menu. The right soft key raises the exit question.
 * Its right soft key returns to the main menu with the game still running, and its left soft key
 * ends the MIDlet.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import z.playw.ibomber.Mid;

public class ExitTest {

	@Test
	public void exitAsksThenNoReturnsAndYesEndsTheGame() {
		Phone.startToMainMenu();
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the exit question", () -> GameCanvas.overlay != null);
		assertEquals(GameCanvas.languageStrings[31], new String(GameCanvas.overlay.text));
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the main menu", () -> Phone.onMenu(0));
		assertTrue(GameCanvas.running);
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the exit question", () -> GameCanvas.overlay != null);
		Phone.tap(Phone.SOFT_LEFT);
		// The emulator's current MIDlet changes once Mid has ended.
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Mid.instance);
		assertTrue(!GameCanvas.running);
	}
}
