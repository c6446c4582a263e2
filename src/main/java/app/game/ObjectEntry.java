package app.game;

/**
 * One path point read from a map's object records: its map position, the path's kind, the path
 * group it belongs to and its order inside that group.
 */
public final class ObjectEntry {

	public byte kind;
	public int group;
	public int x;
	public int y;
	/**
	 * The point's place in its group's path.
	 */
	public int order;
}
