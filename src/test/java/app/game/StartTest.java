/*
 * Follows a first start on an in-memory record store from the two logo steps through the Language
 * list and intro to the main menu. It then checks the intro text, the main menu's item ids and its
 * soft keys.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void firstStartShowsLogosLanguageListIntroThenMainMenu() {
		Phone.start("memory");
		// The logo screen is state 0, stepping from 1 to 2 on its own.
		Phone.waitFor("the first logo", () -> GameCanvas.screenState == 0 && GameCanvas.screenStep == 1);
		Phone.waitFor("the second logo", () -> GameCanvas.screenStep == 2);
		Phone.waitFor("the Language list", () -> Phone.onMenu(2));
		Phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the intro", () -> GameCanvas.screenState == 1);
		assertEquals("Press 5", GameCanvas.languageStrings[1]);
		Phone.tap('5');
		Phone.waitFor("the main menu", () -> Phone.onMenu(0));
		assertArrayEquals(new short[] {4, 5, 90, 9, 14, 17}, GameCanvas.itemIds);
		// OK on the left soft key, Exit on the right.
		assertEquals(1 | 64, GameCanvas.softKeyFlags);
		assertTrue(GameCanvas.leftHint && GameCanvas.rightHint);
	}
}
