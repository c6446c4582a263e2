package app.game;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import z.playw.ibomber.Mid;

/** Starts the game as the host does, with no window, and presses keys on its canvas. */
final class Phone {

	/**
	 * Key codes the canvas gets for the left and right soft keys.
	 */
	static final int SOFT_LEFT = -6;
	static final int SOFT_RIGHT = -7;

	private Phone() {
	}

	/** Starts the MIDlet in this JVM, its classes in the test's class loader. */
	static void start(String rms) {
		Headless.main(new String[] {"--appclassloader", "system", "--rms", rms, Mid.class.getName()});
		// Headless returns before the game loop runs, hence the wait.
		waitFor("the game loop", () -> GameCanvas.running);
	}

	/** From a first start: the Language list, the intro, then 5 to the main menu. */
	static void startToMainMenu() {
		startToMainMenu("memory");
	}

	static void startToMainMenu(String rms) {
		start(rms);
		waitFor("the Language list", () -> onMenu(2));
		tap(SOFT_LEFT);
		waitFor("the intro", () -> GameCanvas.screenState == 1 && !GameCanvas.loading);
		tap('5');
		waitFor("the main menu", () -> onMenu(0));
	}

	static boolean onMenu(int menuId) {
		// A menu in a transition, still loading or under an overlay does not count yet.
		return GameCanvas.screenState == 2 && GameCanvas.nextScreenState == 2 && GameCanvas.menuId == menuId
				&& !GameCanvas.loading && GameCanvas.overlay == null;
	}

	/** Presses a key long enough for one game tick to see it held, then lets it go. */
	static void tap(int key) {
		hold(key);
		// 90 ms each way, so a game tick sees the key down and then up.
		sleep(90);
		release(key);
		sleep(90);
	}

	static void hold(int key) {
		Mid.canvas.keyPressed(key);
	}

	static void release(int key) {
		Mid.canvas.keyReleased(key);
	}

	/** Moves the menu cursor down to row and selects it. */
	static void choose(int row) {
		// Only moves down with 8 and fails after 20 presses rather than looping forever.
		for (int i = 0; menu().cursor != row; i++) {
			if (i == 20) {
				throw new AssertionError("the cursor did not reach row " + row + " of menu " + GameCanvas.menuId);
			}
			tap('8');
		}
		tap('5');
	}

	/** From the main menu to flight in mission 1: on a first play through the tutorial's pages. */
	static void startFirstMission() {
		choose(0);
		waitFor("the mission list", () -> onMenu(8));
		choose(0);
		waitFor("the tutorial or the mission", () -> GameCanvas.screenState == 7 || GameCanvas.screenState == 3);
		// Left soft pages through the tutorial, if one is shown, until the mission appears.
		while (GameCanvas.screenState == 7) {
			tap(SOFT_LEFT);
		}
		waitFor("press 5", () -> GameCanvas.screenState == 3 && GameCanvas.gameState == 0 && !GameCanvas.loading);
		tap('5');
		waitFor("flight", () -> GameCanvas.gameState == 1);
	}

	static Hero player() {
		return GameCanvas.player;
	}

	/**
	 * Flies mission 1 north along x = 224 and drops a bomb 18 pixels short of each target, as a
	 * bomb lands about 16 pixels ahead; at the top edge the sight stays over the last targets.
	 */
	static void bombFirstMission() {
		int[] targetRows = {310, 226, 150};
		for (int i = 0; i < targetRows.length; i++) {
			int row = targetRows[i];
			waitFor("the sight before row " + row, () -> player().getY() <= row + 18);
			tap('5');
		}
		waitFor("the top edge", () -> player().getY() == 0);
		// Up to four more bombs on the remaining targets, stopping as soon as the mission ends.
		for (int i = 0; i < 4 && GameCanvas.gameState == 1; i++) {
			tap('5');
			sleep(600);
		}
	}

	/** The menu the game shows, its cursor and rows. */
	static ScrollMenu menu() {
		// A static field, so the owner is null.
		return (ScrollMenu) read(GameCanvas.class, null, "scrollMenu");
	}

	/** A private field of the game, read as it is. */
	static Object read(Class<?> type, Object owner, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, condition, 20000);
	}

	/**
	 * The condition is tested before the clock, so it may still pass at the deadline; it is polled
	 * every 5 ms.
	 */
	static void waitFor(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(5);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
