/*
 * Plays mission 1 through the emulated phone: the tutorial, the in-game menu, a win, power-ups,
 * steering and a miss, being shot down, the ending and sprite-list compaction. Phone sends the key
 * presses and polls GameCanvas's static fields for each expected state. The MIDlet starts once for
 * the class and the tests run in name order, so each test relies on what earlier ones left. Test a
 * sees the first-play tutorial, c's win unlocks mission 2 and sets the top high score, and g's win
 * is the second one.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Mission 1, flown as a player would; each test starts and ends on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionTest {

	/**
	 * Runs once for the whole class on an in-memory record store, so progress and scores carry
	 * from test to test but nothing is left from earlier runs.
	 */
	@BeforeClass
	public static void start() {
		Phone.startToMainMenu();
	}

	@Test
	public void a_firstPlayShowsTheTutorialThenPressFiveStartsTheMission() {
		Phone.choose(0);
		Phone.waitFor("the mission list", () -> Phone.onMenu(8));
		Phone.choose(0);
		Phone.waitFor("the tutorial", () -> GameCanvas.screenState == 7);
		// Two left taps reach page 2 and a right tap goes back to page 1, so the right soft key
		// pages backwards.
		Phone.tap(Phone.SOFT_LEFT);
		Phone.tap(Phone.SOFT_LEFT);
		assertEquals(2, GameCanvas.tutorialPage);
		Phone.tap(Phone.SOFT_RIGHT);
		assertEquals(1, GameCanvas.tutorialPage);
		// Six more left taps from page 1 page past the end, which leaves the tutorial for the
		// mission screen.
		for (int page = 1; page < 7; page++) {
			Phone.tap(Phone.SOFT_LEFT);
		}
		Phone.waitFor("press 5", () -> GameCanvas.screenState == 3 && GameCanvas.gameState == 0);
		// hasSave is already set once the mission screen shows, before any flying.
		assertTrue(GameCanvas.hasSave);
		assertEquals(224, Phone.player().getX());
		assertEquals(370, Phone.player().getY());
		Phone.tap('5');
		Phone.waitFor("flight", () -> GameCanvas.gameState == 1);
		// Flight moves the sight north on its own: y falls from 370 while x stays at 224.
		Phone.waitFor("the sight to fly north", () -> Phone.player().getY() < 360);
		assertEquals(224, Phone.player().getX());
		quitMission();
	}

	/**
	 * Called from flight: the right soft key opens the in-game menu, its row 2 asks whether to
	 * quit, and the left soft key answers yes.
	 */
	private static void quitMission() {
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the in-game menu", () -> Phone.onMenu(7));
		Phone.choose(2);
		Phone.waitFor("the quit question", () -> GameCanvas.overlay != null);
		Phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the main menu", () -> Phone.onMenu(0));
	}

	@Test
	public void b_inGameMenuShowsObjectivesResumesAndQuits() {
		Phone.startFirstMission();
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the in-game menu", () -> Phone.onMenu(7));
		// The in-game menu pauses play, with gameState at 2 while it shows.
		assertEquals(2, GameCanvas.gameState);
		Phone.choose(1);
		Phone.waitFor("the objectives", () -> Phone.onMenu(13));
		assertEquals(4, GameCanvas.missionTargets.targets.length);
		assertEquals("Aircraft", GameCanvas.missionTargets.targets[0].getName());
		assertEquals("Buildings", GameCanvas.missionTargets.targets[3].getName());
		assertFalse(GameCanvas.missionTargets.targets[3].isDestroyed());
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the in-game menu", () -> Phone.onMenu(7));
		// The y before resuming; a smaller y afterwards proves flight goes on.
		int y = Phone.player().getY();
		Phone.choose(0);
		Phone.waitFor("flight again", () -> GameCanvas.screenState == 3 && GameCanvas.gameState == 1);
		Phone.waitFor("the sight to move on", () -> Phone.player().getY() < y);
		quitMission();
		// Quitting drops the sprite array, which is why hasEffect checks for null.
		assertTrue(GameCanvas.sprites == null);
	}

	@Test
	public void c_bombingEveryTargetCompletesTheMissionAndUnlocksTheNext() {
		Phone.startFirstMission();
		Phone.bombFirstMission();
		Phone.waitFor("Mission complete", () -> GameCanvas.gameState == 3);
		// All five kills, with every bomb a hit. statistics[3], which test d shows counting
		// power-ups, is 2, and the megabomb power-up leaves weapon at 1.
		assertEquals(5, GameCanvas.killCount);
		assertEquals(100, GameCanvas.accuracy);
		assertEquals(2, GameCanvas.statistics[3]);
		assertEquals((byte) 1, Phone.read(Hero.class, Phone.player(), "weapon"));
		Phone.waitFor("the results", () -> GameCanvas.screenState == 4, 10000);
		int score = GameCanvas.score;
		assertTrue(score > 500 + 500);
		Phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the mission list", () -> Phone.onMenu(8));
		assertEquals(1, GameCanvas.unlockedLevel);
		// The list's cursor moves to row 1, the newly unlocked mission.
		assertEquals(1, Phone.menu().cursor);
		assertEquals(score, GameCanvas.highScores[0][0]);
		assertEquals(1, GameCanvas.statistics[2]);
		assertEquals(100, GameCanvas.statistics[8]);
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the main menu", () -> Phone.onMenu(0));
	}

	/**
	 * Reads the hero's private ammo field boxed. Test d compares it with an int boxed as Integer,
	 * so equals matches only while the field is declared int.
	 */
	private static Object steps() {
		return Phone.read(Hero.class, Phone.player(), "ammo");
	}

	@Test
	public void d_powerUpsRefillHealthInPlaceAndGiveTenMegabombs() {
		Phone.startFirstMission();
		// With no input the sight stops at the top edge until gunfire brings health below 900.
		Phone.waitFor("the top edge", () -> Phone.player().getY() == 0);
		Phone.waitFor("the gun's fire", () -> Phone.player().health < 900);
		int pickups = GameCanvas.statistics[3];
		// Here a tap of 5 collects the health power-up, counted in statistics[3].
		Phone.tap('5');
		Phone.waitFor("the health power-up", () -> GameCanvas.statistics[3] == pickups + 1);
		// Tracers already on their way may still land after the refill.
		assertTrue(Phone.player().health >= 940);
		assertEquals(224, Phone.player().getX());
		assertEquals(0, Phone.player().getY());
		Phone.sleep(500);
		Phone.tap('5');
		Phone.waitFor("the megabomb power-up", () -> GameCanvas.statistics[3] == pickups + 2);
		assertEquals((byte) 1, Phone.read(Hero.class, Phone.player(), "weapon"));
		// The pickup gives ten megabombs, so the first drop leaves 9 and the tenth leaves 0. The
		// 450 ms pauses keep drops apart.
		for (int left = 9; left >= 0; left--) {
			Phone.sleep(450);
			Phone.tap('5');
			// Copied into an effectively final local so the lambda can capture it.
			int expected = left;
			Phone.waitFor(expected + " megabombs left", () -> steps().equals(expected));
		}
		// With the tenth megabomb gone the weapon falls back to 0, and the mission goes on.
		assertEquals((byte) 0, Phone.read(Hero.class, Phone.player(), "weapon"));
		assertEquals(1, GameCanvas.gameState);
		quitMission();
	}

	@Test
	public void e_turningAndSpeedSteerTheSightAndABombInTheSeaSplashes() {
		Phone.startFirstMission();
		Phone.tap('2');
		// Tap 2 takes speed to 3072, then two taps of 8 bring it to 1024.
		Phone.waitFor("top speed", () -> Phone.player().speed == 3072);
		Phone.tap('8');
		Phone.tap('8');
		Phone.waitFor("the slowest speed", () -> Phone.player().speed == 1024);
		Phone.hold('4');
		// heading is read as an Integer. Holding 4 until it reaches 170 turns the sight west.
		Phone.waitFor("a turn to the west", () -> (Integer) Phone.read(Hero.class, Phone.player(), "heading") >= 170);
		Phone.release('4');
		Phone.tap('2');
		Phone.tap('2');
		// At both taps of 2 the sight crosses to x below 120, the sea; up to 30 s is allowed.
		Phone.waitFor("the sea", () -> Phone.player().getX() < 120, 30000);
		assertEquals(0, GameCanvas.missCount);
		Phone.tap('5');
		// A bomb in the sea adds a mode 5 actor of subtype 2 and counts as a miss, so with no hits
		// accuracy is 0.
		Phone.waitFor("a splash", () -> hasEffect(2));
		assertEquals(1, GameCanvas.missCount);
		assertEquals(0, GameCanvas.hitCount);
		assertEquals(0, GameCanvas.accuracy);
		quitMission();
	}

	/**
	 * Scans one copy of the sprite array for an actor of mode 5 with the given subtype. A null
	 * array gives false.
	 */
	private static boolean hasEffect(int kind) {
		Actor[] sprites = GameCanvas.sprites;
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] != null && sprites[i].mode == 5 && sprites[i].subtype == kind) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void f_shotDownAsksToTryAgainYesReplaysNoGivesTheMenu() {
		Phone.startFirstMission();
		// No keys are pressed, so the player is shot down; up to 90 s is allowed.
		Phone.waitFor("the shot-down screen", () -> GameCanvas.screenState == 5, 90000);
		assertTrue(Phone.player() == null || Phone.player().health <= 0);
		// The left soft key answers yes: the mission restarts on its start screen with y at 370
		// and health at 1000.
		Phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the mission again", () -> GameCanvas.screenState == 3 && GameCanvas.gameState == 0 && !GameCanvas.loading);
		assertEquals(370, Phone.player().getY());
		assertEquals(1000, Phone.player().health);
		Phone.tap('5');
		Phone.waitFor("the shot-down screen", () -> GameCanvas.screenState == 5, 90000);
		// The right soft key answers no and returns to the main menu.
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the main menu", () -> Phone.onMenu(0));
	}

	@Test
	public void g_winningTheEighthMissionShowsTheEnding() {
		Phone.startFirstMission();
		Phone.bombFirstMission();
		Phone.waitFor("the results", () -> GameCanvas.screenState == 4, 15000);
		// The second win of mission 1 takes its place in the table, best first.
		assertTrue(GameCanvas.highScores[0][1] > 0);
		assertTrue(GameCanvas.highScores[0][0] >= GameCanvas.highScores[0][1]);
		assertEquals(0, GameCanvas.highScores[0][2]);
		// As if the mission just won were the last one unlocked, the eighth.
		GameCanvas.levelIndex = 7;
		GameCanvas.unlockedLevel = 7;
		Phone.tap(Phone.SOFT_LEFT);
		// With the last mission won, leaving the results shows the ending, screen 6, instead of
		// the mission list, and unlockedLevel stays at 7.
		Phone.waitFor("the ending", () -> GameCanvas.screenState == 6);
		assertEquals(7, GameCanvas.unlockedLevel);
		Phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the main menu", () -> Phone.onMenu(0));
	}

	@Test
	public void h_aNearlyFullSpriteListIsCompactedWithEachActorOnce() {
		Phone.startFirstMission();
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the in-game menu", () -> Phone.onMenu(7));
		// Two gaps before slot 140, the list filled to its end with actors that live a while.
		List<Actor> filled = new ArrayList<>();
		// Slots 20 to 149 less 30 and 40 give 128 actors of mode 6, set while play is paused on
		// the menu.
		for (int i = 20; i < 150; i++) {
			if (i != 30 && i != 40) {
				GameCanvas.sprites[i] = new Actor();
				GameCanvas.sprites[i].setMode((byte) 6, (byte) 0);
				GameCanvas.sprites[i].spawnTime = GameCanvas.gameTicks;
				filled.add(GameCanvas.sprites[i]);
			}
		}
		// Resuming and flying for 300 ms lets the game compact the list.
		Phone.choose(0);
		Phone.waitFor("flight again", () -> GameCanvas.screenState == 3 && GameCanvas.gameState == 1);
		Phone.sleep(300);
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the in-game menu", () -> Phone.onMenu(7));
		// Counted by identity, so two distinct actors never merge. Each filled actor must appear
		// exactly once, neither lost nor copied, and the last slot must be free.
		Map<Actor, Integer> seen = new IdentityHashMap<>();
		for (Actor actor : GameCanvas.sprites) {
			if (actor != null) {
				seen.merge(actor, 1, Integer::sum);
			}
		}
		for (Actor actor : filled) {
			assertEquals(Integer.valueOf(1), seen.get(actor));
		}
		assertTrue(GameCanvas.sprites[149] == null);
		Phone.choose(0);
		Phone.waitFor("flight again", () -> GameCanvas.screenState == 3 && GameCanvas.gameState == 1);
		quitMission();
	}
}
