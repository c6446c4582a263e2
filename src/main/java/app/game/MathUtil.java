package app.game;

/**
 * Fixed-point helpers with 10 fraction bits: angles go in as whole degrees, and results come out
 * multiplied by 1024. atan2 returns radians in fixed point, which toDegrees turns into degrees.
 */
public final class MathUtil {

	private static int toFixed(double value) {
		// Rounds half up. Example: sin(30) is 0.5, which gives 512.
		return (int) Math.floor(value * 1024 + 0.5);
	}

	public static int sin(int degrees) {
		return toFixed(Math.sin(Math.toRadians(degrees)));
	}

	public static int cos(int degrees) {
		return toFixed(Math.cos(Math.toRadians(degrees)));
	}

	public static int tan(int degrees) {
		return toFixed(Math.tan(Math.toRadians(degrees)));
	}

	/**
	 * Angle of (x, y) in -pi..pi. CLDC has no Math.atan, so the octant's arc tangent is a
	 * polynomial that stays within a tenth of a degree.
	 */
	public static int atan2(int y, int x) {
		if (x == 0 && y == 0) {
			return 0;
		}
		double ax = abs(x);
		double ay = abs(y);
		// Dividing by the larger side keeps z in 0..1. The early return means the divisor is never
		// 0.
		double z = Math.min(ax, ay) / Math.max(ax, ay);
		double angle = 0.7854 * z - z * (z - 1) * (0.2447 + 0.0663 * z);
		// Past 45 degrees the ratio was taken as x over y, so the angle is mirrored about pi/4.
		if (ay > ax) {
			angle = Math.PI / 2 - angle;
		}
		if (x < 0) {
			angle = Math.PI - angle;
		}
		return toFixed(y < 0 ? -angle : angle);
	}

	public static int toDegrees(int radians) {
		return (int) Math.floor(Math.toDegrees(radians) + 0.5);
	}

	public static int abs(int value) {
		return value < 0 ? -value : value;
	}

	/**
	 * True when the rectangle at (x, y) of size w by h and the one at (x2, y2) of size w2 by h2
	 * share at least one pixel.
	 */
	public static boolean overlaps(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
		// The comparisons are strict, so rectangles that only touch do not overlap. Example: x 0,
		// w 10 and x2 10 give false.
		return x < x2 + w2 && x2 < x + w && y < y2 + h2 && y2 < y + h;
	}
}
