package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Mission 1, flown as a player would; each test starts and ends on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionTest {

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
		Phone.tap(Phone.SOFT_LEFT);
		Phone.tap(Phone.SOFT_LEFT);
		assertEquals(2, GameCanvas.activeCount);
		Phone.tap(Phone.SOFT_RIGHT);
		assertEquals(1, GameCanvas.activeCount);
		for (int page = 1; page < 7; page++) {
			Phone.tap(Phone.SOFT_LEFT);
		}
		Phone.waitFor("press 5", () -> GameCanvas.screenState == 3 && GameCanvas.gameState == 0);
		assertTrue(GameCanvas.hasSave);
		assertEquals(224, Phone.player().getX());
		assertEquals(370, Phone.player().getY());
		Phone.tap('5');
		Phone.waitFor("flight", () -> GameCanvas.gameState == 1);
		Phone.waitFor("the sight to fly north", () -> Phone.player().getY() < 360);
		assertEquals(224, Phone.player().getX());
		quitMission();
	}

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
		assertEquals(2, GameCanvas.gameState);
		Phone.choose(1);
		Phone.waitFor("the objectives", () -> Phone.onMenu(13));
		assertEquals(4, GameCanvas.buildingGrid.targets.length);
		assertEquals("Aircraft", GameCanvas.buildingGrid.targets[0].getName());
		assertEquals("Buildings", GameCanvas.buildingGrid.targets[3].getName());
		assertFalse(GameCanvas.buildingGrid.targets[3].isDestroyed());
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the in-game menu", () -> Phone.onMenu(7));
		int y = Phone.player().getY();
		Phone.choose(0);
		Phone.waitFor("flight again", () -> GameCanvas.screenState == 3 && GameCanvas.gameState == 1);
		Phone.waitFor("the sight to move on", () -> Phone.player().getY() < y);
		quitMission();
		assertTrue(GameCanvas.sprites == null);
	}

	@Test
	public void c_bombingEveryTargetCompletesTheMissionAndUnlocksTheNext() {
		Phone.startFirstMission();
		Phone.bombFirstMission();
		Phone.waitFor("Mission complete", () -> GameCanvas.gameState == 3);
		assertEquals(5, GameCanvas.killCount);
		assertEquals(100, GameCanvas.accuracy);
		assertEquals(1, GameCanvas.statistics[3]);
		assertEquals((byte) 1, Phone.read(Hero.class, Phone.player(), "mode"));
		Phone.waitFor("the results", () -> GameCanvas.screenState == 4, 10000);
		int score = GameCanvas.score;
		assertTrue(score > 500 + 500);
		Phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the mission list", () -> Phone.onMenu(8));
		assertEquals(1, GameCanvas.unlockedLevel);
		assertEquals(1, Phone.menu().cursor);
		assertEquals(score, GameCanvas.highScores[0][0]);
		assertEquals(1, GameCanvas.statistics[2]);
		assertEquals(100, GameCanvas.statistics[8]);
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the main menu", () -> Phone.onMenu(0));
	}
}
