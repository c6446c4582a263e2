/*
 * Walks the main menu's entries in a running game. Each test presses keys through Phone, waits for
 * the menu or dialog each key should bring up, then checks GameCanvas and record state. All tests
 * share the one game started before the class. Name order runs resetData last, so its clearing of
 * progress, scores and statistics comes after the others.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import z.playw.ibomber.Mid;

/** Each test starts on the main menu and leaves the game there. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	/**
	 * Rows of the main menu, as passed to Phone.choose.
	 */
	private static final int PLAY = 0, OPTIONS = 1, EXTRAS = 2, MORE_GAMES = 3, HELP = 4, ABOUT = 5;

	@BeforeClass
	public static void start() {
		Phone.startToMainMenu();
	}

	/**
	 * The right soft key leaves the current list; this waits until menuId is showing.
	 */
	private static void back(int menuId) {
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("menu " + menuId, () -> Phone.onMenu(menuId));
	}

	/**
	 * Waits until the overlay exists and its lines are set, so its text, type and scrolling can be
	 * read.
	 */
	private static MessageDialog waitForDialog() {
		Phone.waitFor("a dialog", () -> GameCanvas.overlay != null && GameCanvas.overlay.lines != null);
		return GameCanvas.overlay;
	}

	@Test
	public void playListsTheMissionsAndLockedOnesCannotBeChosen() {
		Phone.choose(PLAY);
		Phone.waitFor("the mission list", () -> Phone.onMenu(8));
		assertEquals(8, GameCanvas.itemIds.length);
		// '8' moves the cursor to the second mission. The cleared left hint is taken here as the
		// sign that this mission cannot be chosen.
		Phone.tap('8');
		Phone.waitFor("the cursor on mission 2", () -> Phone.menu().cursor == 1 && !GameCanvas.leftHint);
		Phone.tap('5');
		// Gives the game time to act on '5' before checking that the list is still shown.
		Phone.sleep(300);
		assertTrue(Phone.onMenu(8));
		back(0);
	}

	@Test
	public void languageChoiceLoadsItsLinesAndIsSaved() throws IOException {
		Phone.choose(OPTIONS);
		Phone.waitFor("Options", () -> Phone.onMenu(1));
		Phone.choose(0);
		Phone.waitFor("the Language list", () -> Phone.onMenu(2));
		assertEquals("English", Mid.languageNames[Phone.menu().cursor]);
		// Cleared so the check below proves that choosing the language loads the lines again.
		GameCanvas.languageStrings = null;
		Phone.tap('5');
		Phone.waitFor("Options again", () -> Phone.onMenu(1));
		assertEquals("Play", GameCanvas.languageStrings[4]);
		DataInputStream saved = Mid.openRecord("ln189");
		assertNotNull(saved);
		// The record holds the chosen language index, 0 for English.
		assertEquals(0, saved.readInt());
		back(0);
	}

	@Test
	public void resetDataAsksThenClearsProgressHighScoresAndStatistics() {
		// Opening About earns its medal, which the No and Yes answers below are checked against.
		Phone.choose(ABOUT);
		waitForDialog();
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("About closed", () -> GameCanvas.overlay == null);
		// Non-zero values that the reset must clear.
		GameCanvas.highScores[0][0] = 5;
		GameCanvas.statistics[1] = 7;
		Phone.choose(OPTIONS);
		Phone.waitFor("Options", () -> Phone.onMenu(1));
		Phone.choose(1);
		// Type 1 is the yes/no question; the notice shown after Yes is type 0.
		assertEquals(1, waitForDialog().type);
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("No", () -> GameCanvas.overlay == null);
		assertEquals(1, GameCanvas.medals[1][0]);
		Phone.choose(1);
		waitForDialog();
		Phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the notice", () -> GameCanvas.overlay != null && GameCanvas.overlay.type == 0);
		assertEquals(0, GameCanvas.medals[1][0]);
		assertEquals(0, GameCanvas.highScores[0][0]);
		assertEquals(0, GameCanvas.statistics[1]);
		Phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("Options", () -> Phone.onMenu(1));
		back(0);
	}

	@Test
	public void extrasShowHighScoresStatisticsAndMedals() {
		Phone.choose(EXTRAS);
		Phone.waitFor("Extras", () -> Phone.onMenu(9));
		Phone.choose(0);
		Phone.waitFor("the mission list", () -> Phone.onMenu(5));
		// Choosing the third mission opens its high scores with levelIndex 2 and five rows.
		Phone.choose(2);
		Phone.waitFor("the high scores", () -> Phone.onMenu(14));
		assertEquals(3, ScrollMenu.viewMode);
		assertEquals(2, GameCanvas.levelIndex);
		assertEquals(5, GameCanvas.itemIds.length);
		back(5);
		back(9);
		Phone.choose(1);
		Phone.waitFor("Statistics", () -> Phone.onMenu(11));
		assertEquals(9, GameCanvas.itemIds.length);
		back(9);
		Phone.choose(2);
		Phone.waitFor("Medals", () -> Phone.onMenu(12));
		assertEquals(12, GameCanvas.itemIds.length);
		back(9);
		back(0);
	}

	@Test
	public void arrowsAndFireMoveAndSelectAndBackKeepsTheCursor() {
		// From Play, two Downs and Fire open Extras.
		Phone.tap(Mid.canvas.getKeyCode(Canvas.DOWN));
		Phone.tap(Mid.canvas.getKeyCode(Canvas.DOWN));
		Phone.tap(Mid.canvas.getKeyCode(Canvas.FIRE));
		Phone.waitFor("Extras", () -> Phone.onMenu(9));
		Phone.choose(1);
		Phone.waitFor("Statistics", () -> Phone.onMenu(11));
		// Going back returns to each list with the cursor where it was left.
		back(9);
		assertEquals(1, Phone.menu().cursor);
		back(0);
		assertEquals(EXTRAS, Phone.menu().cursor);
		Phone.tap(Mid.canvas.getKeyCode(Canvas.UP));
		Phone.tap(Mid.canvas.getKeyCode(Canvas.UP));
		assertEquals(PLAY, Phone.menu().cursor);
	}

	@Test
	public void moreGamesNoReturnsToTheMenu() {
		Phone.choose(MORE_GAMES);
		// The question is the language line at Mid.linkTextId.
		assertEquals(Mid.linkTextId, indexOf(new String(waitForDialog().text)));
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the main menu", () -> Phone.onMenu(0));
		assertEquals(MORE_GAMES, Phone.menu().cursor);
		assertTrue(GameCanvas.running);
		// Three '2' taps, one per row above More games.
		Phone.tap('2');
		Phone.tap('2');
		Phone.tap('2');
	}

	@Test
	public void helpTextsScrollAndPowerUpsAreListed() {
		Phone.choose(HELP);
		Phone.waitFor("Help", () -> Phone.onMenu(4));
		Phone.choose(0);
		MessageDialog howToPlay = waitForDialog();
		assertEquals(GameCanvas.languageStrings[121], new String(howToPlay.text));
		assertTrue(howToPlay.scrollable);
		// '8' scrolls the long How to play text.
		Phone.tap('8');
		Phone.waitFor("the text to scroll", () -> howToPlay.scrollPos > 0);
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("Help", () -> Phone.onMenu(4));
		Phone.choose(1);
		assertEquals(GameCanvas.languageStrings[114], new String(waitForDialog().text));
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("Help", () -> Phone.onMenu(4));
		Phone.choose(2);
		Phone.waitFor("Power-ups", () -> Phone.onMenu(10));
		assertEquals(4, GameCanvas.itemIds.length);
		assertEquals(117, GameCanvas.itemIds[0]);
		back(4);
		back(0);
	}

	@Test
	public void aboutShowsTitleAndVersionAndEarnsItsMedal() {
		Phone.choose(ABOUT);
		String text = new String(waitForDialog().text);
		// The text opens with the title line, a line break, then V and Mid.version.
		assertTrue(text.startsWith(GameCanvas.languageStrings[0] + "\nV " + Mid.version));
		assertEquals(1, GameCanvas.medals[1][0]);
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the main menu", () -> Phone.onMenu(0));
		// One '2' tap per row above About.
		for (int i = 0; i < ABOUT; i++) {
			Phone.tap('2');
		}
	}

	@Test
	public void hidingTheGameShowsThePausedNoticeAndFiveContinues() {
		// Called directly to act as the host hiding the game.
		Mid.canvas.hideNotify();
		Phone.waitFor("the Paused notice", () -> GameCanvas.dialog != null);
		assertEquals(GameCanvas.languageStrings[19], new String(GameCanvas.dialog.text));
		Mid.canvas.showNotify();
		// Lets showNotify take effect before '5' closes the notice.
		Phone.sleep(200);
		Phone.tap('5');
		Phone.waitFor("the notice to close", () -> GameCanvas.dialog == null && !GameCanvas.pauseRequested);
		assertTrue(Phone.onMenu(0));
	}

	/**
	 * Index of the first language line equal to line, or -1 when none is.
	 */
	private static int indexOf(String line) {
		for (int i = 0; i < GameCanvas.languageStrings.length; i++) {
			if (GameCanvas.languageStrings[i].equals(line)) {
				return i;
			}
		}
		return -1;
	}
}
