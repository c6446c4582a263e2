package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the missions rest on, on mission 1's map, without the host. */
public class RulesTest {

	@BeforeClass
	public static void loadMap() {
		// Static game state shared by every test in this class.
		GameCanvas.mapLayer = new TileMap((byte) 2, (byte) 1);
		GameCanvas.mapLayer.loadMap("map", 0);
		GameCanvas.player = new Hero();
		GameCanvas.player.setPosition(380, 380, 0);
		Terrain.viewWidth = 384;
		Terrain.viewHeight = 384;
	}

	private static Actor enemy(int subtype, int x, int y, int heading) {
		Actor actor = new Actor();
		actor.setPosition(x, y, heading);
		actor.setMode((byte) 0, (byte) subtype);
		return actor;
	}

	@Test
	public void fixedPointAnglesFollowTheMapsAxes() {
		// Trigonometry is fixed point with 1024 as one: sin 30 is 0.5, so 512.
		assertEquals(512, MathUtil.sin(30));
		assertEquals(512, MathUtil.cos(60));
		assertEquals(-1024, MathUtil.cos(180));
		assertEquals(1024, MathUtil.tan(45));
		// atan2 gives radians with 10 fraction bits, so its degrees may be one short.
		assertEquals(45, MathUtil.toDegrees(MathUtil.atan2(7, 7)) >> 10, 1);
		assertEquals(135, MathUtil.toDegrees(MathUtil.atan2(7, -7)) >> 10, 1);
		assertEquals(-90, MathUtil.toDegrees(MathUtil.atan2(-3, 0)) >> 10, 1);
		assertEquals(180, MathUtil.toDegrees(MathUtil.atan2(0, -3)) >> 10, 1);
		// Example: atan2(-200, -100) is about -116.6 degrees, and the shift rounds it down to
		// -117.
		assertEquals(-117, MathUtil.toDegrees(MathUtil.atan2(-200, -100)) >> 10, 1);
	}

	@Test
	public void anEnemyOnAPathFliesToItsNextPointAndLoopsBack() {
		Actor aircraft = enemy(1, 0, 0, 0);
		aircraft.setTarget(-1, 2, false);
		aircraft.setPath(new int[] {100, 100, 100, 300, 300, 300}, (byte) 2);
		// Setting a path puts the actor straight onto its first point.
		assertEquals(100, aircraft.getX());
		for (int i = 0; i < 200; i++) {
			aircraft.update();
		}
		// Half a pixel an update, first turning from east to south: well on its way to 100, 300.
		assertTrue(aircraft.getY() > 150);
		String points = "";
		for (int i = 0; i < 4000; i++) {
			aircraft.update();
			String point = String.valueOf(Phone.read(Actor.class, aircraft, "pathIndex"));
			if (!points.endsWith(point)) {
				points += point;
			}
		}
		// Index 1, then 2, then back to 0 and 1 again: the path loops.
		assertTrue(points, points.startsWith("1201"));
	}

	/** Drops a fast bomb, which falls where it is dropped, and lets it land. */
	private static void dropFastBomb(int x, int y) {
		Actor bomb = new Actor();
		bomb.setPosition(x, y, 90);
		bomb.setMode((byte) 3, (byte) 3);
		// The bomb gets at most 100 updates to land.
		for (int i = 0; i < 100 && bomb.active; i++) {
			bomb.update();
		}
		assertFalse(bomb.active);
	}

	/** Bombs a ship and tells whether the bomb sank it. */
	private static boolean sinks(int shipHeading, int bombX, int bombY) {
		// A fresh list and targets each call, so one result never feeds the next.
		GameCanvas.sprites = new Actor[150];
		GameCanvas.sprites[0] = enemy(3, 200, 200, shipHeading);
		GameCanvas.missionTargets = new MissionTargets();
		GameCanvas.missionTargets.setup(0, GameCanvas.sprites);
		int hits = GameCanvas.hitCount;
		dropFastBomb(bombX, bombY);
		return GameCanvas.hitCount > hits && GameCanvas.missionTargets.allDestroyed();
	}

	@Test
	public void aBombSinksAShipAlongItsHullButNotBesideIt() {
		// A ship with no path faces 0, so its hull runs along the map's x axis.
		assertTrue(sinks(0, 212, 200));
		assertTrue(sinks(0, 200, 186));
		// A bomb 14 pixels north sinks it, yet 15 south does not.
		assertFalse(sinks(0, 200, 215));
	}

	/** Bombs a targeted building with a fast bomb and counts the timed actors its wreck drops. */
	private static int drops(int buildingSubtype) {
		GameCanvas.sprites = new Actor[150];
		GameCanvas.sprites[0] = new Actor();
		GameCanvas.sprites[0].setPosition(200, 200, 0);
		GameCanvas.sprites[0].setMode((byte) 2, (byte) buildingSubtype);
		GameCanvas.missionTargets = new MissionTargets();
		GameCanvas.missionTargets.setup(0, GameCanvas.sprites);
		dropFastBomb(200, 200);
		assertTrue(GameCanvas.missionTargets.allDestroyed());
		int drops = 0;
		for (int i = 0; i < 150; i++) {
			if (GameCanvas.sprites[i] != null && GameCanvas.sprites[i].mode == 6) {
				drops++;
			}
		}
		return drops;
	}

	@Test
	public void aBuildingsDropFollowsItsOwnKindNotTheBombs() {
		// Only the image fails to load here, with no display; the frame sizes are read.
		GameCanvas.buildingSprites = new GlyphSheet(ResourceLoader.getInstance().loadBytes("buildings", false), 0, 1, true);
		assertEquals(1, drops(0));
		// Subtype 0 drops one timed actor and subtype 16 none, with the same bomb.
		assertEquals(0, drops(16));
	}

	@Test
	public void theHealthBarIsRepaintedWhileItsValueMoves() {
		Hero hero = new Hero();
		hero.setHealth(900);
		hero.update();
		// As a HUD draw does once it painted the bar.
		Hero.barDirty = false;
		hero.update();
		assertEquals(990, hero.health);
		// The value still moved, so the bar is marked again.
		assertTrue(Hero.barDirty);
	}

	@Test
	public void aTargetKindIsDestroyedWhenAllItsActorsAre() {
		Actor[] sprites = {enemy(3, 10, 10, 0), enemy(4, 20, 10, 0), null, enemy(7, 30, 10, 0)};
		MissionTargets grid = new MissionTargets();
		grid.setup(0, sprites);
		// Subtypes 3 and 4 share one target kind, 7 has its own; the null slot is skipped.
		assertEquals(2, grid.targets.length);
		// Releasing an actor never set up, or the same one twice, does not finish a kind.
		grid.release(enemy(5, 40, 10, 0));
		grid.release(sprites[0]);
		grid.release(sprites[0]);
		assertFalse(grid.targets[0].isDestroyed());
		grid.release(sprites[1]);
		assertTrue(grid.targets[0].isDestroyed());
		assertFalse(grid.allDestroyed());
		grid.release(sprites[3]);
		assertTrue(grid.allDestroyed());
	}

	@Test
	public void tilesComeFromTheLayerZeroMapTheUpperLayerNames() {
		TileMap map = GameCanvas.mapLayer;
		assertEquals(384, map.getPixelWidth());
		// Only the low 9 bits are compared.
		assertTrue((map.getTile(0, 0, 0, 27, 28) & 0x1ff) <= 3);
		assertTrue((map.getTile(0, 0, 0, 20, 28) & 0x1ff) > 3);
		assertTrue((map.getTile(0, 0, 0, 40, 5) & 0x1ff) <= 3);
		// Columns run from 0 to 47; outside them the map gives -1.
		assertEquals(-1, map.getTile(0, 0, 0, -1, 5));
		assertEquals(-1, map.getTile(0, 0, 0, 48, 5));
	}
}
