package app.game;

/**
 * Read-only tables indexed by slot; parallel arrays such as unitSprites, muzzleFlashFrames and
 * sizes all hold nine entries, so they must stay the same length.
 */
public final class GameData {

	public static final String[] unitSprites = new String[]{null, "aircraft_medium", null, "ship_small", null, null, null, "gun_medium", null};

	public static final String[] bombNames = new String[]{"bomb1", "megabomb", "triplebomb", "fastbomb"};

	/**
	 * Rises and falls symmetrically over 24 entries, so indexing by a frame counter modulo the
	 * length wraps without a jump.
	 */
	public static final int[] headingFrames = {3, 2, 2, 1, 1, 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1, 0, 0, 1, 1, 2, 2, 3};

	public static final int[] muzzleFlashFrames = {4, 4, 4, 8, 8, 8, 5, 6, 5};

	public static final int[] crosshairFrames = {
		7, 6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 1, 1, 2, 2, 3, 3, 4, 4, 5,
		5, 6, 6, 7, 7, 6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 1, 1, 2, 2, 3,
		3, 4, 4, 5, 5, 6, 6, 7
	};

	public static final int[] scoreTextPos = {29, -9};

	public static final int[] radarCenter = {-49, -26};
	public static final int[] ammoTextPos = {-19, -15};

	public static final int[] sizes = {10, 16, 32, 18, 36, 66, 8, 12, 20};

	public static final int[] hullWidths = {8, 5, 4};

	public static final int[] blastRanges = {6, 12, 4, 6};

	public static long expireDelay = 35000;
}
