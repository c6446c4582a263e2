package app.game;

/**
 * The mission's targets: every enemy and building that the level's map placed, grouped into one
 * target per kind present (aircraft, ships, guns, buildings). The mission ends when all are
 * destroyed.
 */
public final class MissionTargets {

	public Target[] targets;

	/** Marks the placed actors as targeted and counts them per kind. */
	public final void setup(int level, Actor[] sprites) {
		Target[] all = new Target[4];
		int present = 0;
		for (int i = 0; i < sprites.length; i++) {
			Actor actor = sprites[i];
			// Only modes 0 and 2 become targets. kindOf files mode 2 under buildings.
			if (actor != null && (actor.mode == 0 || actor.mode == 2)) {
				actor.targeted = true;
				int kind = kindOf(actor);
				// A Target is made only for kinds that occur, so an empty map gives no targets and
				// allDestroyed is true.
				if (all[kind] == null) {
					all[kind] = new Target(kind);
					present++;
				}
				all[kind].total++;
			}
		}
		// The second pass packs the kinds that occur, in kind order: aircraft, ships, guns,
		// buildings.
		targets = new Target[present];
		present = 0;
		for (int kind = 0; kind < all.length; kind++) {
			if (all[kind] != null) {
				targets[present++] = all[kind];
			}
		}
	}

	// Aircraft are subtypes 0-2, ships 3-5 and guns 6-8; buildings are the fourth kind.
	private static int kindOf(Actor actor) {
		return actor.mode == 2 ? 3 : actor.subtype / 3;
	}

	/** Counts one destroyed actor against its target; actors that are no target are ignored. */
	public final void release(Actor actor) {
		if (!actor.targeted) {
			return;
		}
		// Cleared first so that a second release of the same actor counts nothing.
		actor.targeted = false;
		int kind = kindOf(actor);
		for (int i = 0; i < targets.length; i++) {
			if (targets[i].kind == kind) {
				targets[i].destroyed++;
			}
		}
	}

	public final boolean allDestroyed() {
		for (int i = 0; i < targets.length; i++) {
			if (!targets[i].isDestroyed()) {
				return false;
			}
		}
		return true;
	}

	public static final class Target {

		private final int kind;
		private int total;
		private int destroyed;

		private Target(int kind) {
			this.kind = kind;
		}

		public final String getName() {
			return GameCanvas.languageStrings[60 + kind];
		}

		public final boolean isDestroyed() {
			return destroyed >= total;
		}
	}
}
