/*
 * Wins mission 1 on a file record store under a temporary user.home, leaves through the exit
 * question, then runs main in a second JVM on the same home. The child prints one SAVED line:
 * language index, unlocked level, top mission 1 score, statistics[2] and medals[1][0]. The test
 * compares that line with the first run's values.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.microemu.MIDletBridge;

import z.playw.ibomber.Mid;

/** Plays with the record store in files, then starts the game again in a new JVM on them. */
public class RestartTest {

	@Test
	public void languageProgressHighScoresStatisticsAndMedalsSurviveARestart() throws Exception {
		// A fresh home, set before the MIDlet starts and passed to the child, so both JVMs use the
		// same record store files.
		File home = Files.createTempDirectory("phone").toFile();
		System.setProperty("user.home", home.getPath());
		Phone.startToMainMenu("file");
		Phone.startFirstMission();
		Phone.bombFirstMission();
		Phone.waitFor("the results", () -> GameCanvas.screenState == 4, 15000);
		Phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the mission list", () -> Phone.onMenu(8));
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the main menu", () -> Phone.onMenu(0));
		Phone.choose(5);
		Phone.waitFor("About", () -> GameCanvas.overlay != null);
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the main menu", () -> Phone.onMenu(0));
		Phone.tap(Phone.SOFT_RIGHT);
		Phone.waitFor("the exit question", () -> GameCanvas.overlay != null);
		Phone.tap(Phone.SOFT_LEFT);
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Mid.instance);
		// Built from the first run's state: language 0, level 1 unlocked, the top score, and 1 for
		// both statistics[2] and medals[1][0].
		String expected = "SAVED 0 1 " + GameCanvas.highScores[0][0] + " 1 1";

		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// stderr is merged into stdout and read to its end before waitFor, so the child cannot
		// block on a full pipe. The last SAVED line wins.
		Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home.getPath(), "-cp", classPath, RestartTest.class.getName())
				.redirectErrorStream(true).start();
		String saved = null;
		BufferedReader output = new BufferedReader(new InputStreamReader(second.getInputStream(), "UTF-8"));
		for (String line; (line = output.readLine()) != null;) {
			if (line.startsWith("SAVED")) {
				saved = line;
			}
		}
		assertTrue(second.waitFor(60, TimeUnit.SECONDS));
		assertEquals(expected, saved);
	}

	/** The second start: with a saved language it goes straight to the intro, which reads the saves. */
	public static void main(String[] args) {
		try {
			Phone.start("file");
			Phone.waitFor("the intro", () -> GameCanvas.screenState == 1 && !GameCanvas.loading);
			System.out.println("SAVED " + Mid.languageIndex + " " + GameCanvas.unlockedLevel + " "
					+ GameCanvas.highScores[0][0] + " " + GameCanvas.statistics[2] + " " + GameCanvas.medals[1][0]);
		} finally {
			// Ends the child even when a wait throws, so the parent's read loop reaches end of
			// stream.
			System.exit(0);
		}
	}
}
