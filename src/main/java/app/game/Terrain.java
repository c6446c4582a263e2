/*
 * Keeps a wrapping cache of map tiles around a 128 by 128 view, so the view can be painted from
 * one image. init sizes the buffer from that view less the HUD, sets the view and fills every
 * slot. follow then recentres the view on the player. When the view crosses into another tile,
 * follow repaints only the rows and columns that came into view, reusing the slots that left it.
 * topRow and leftColumn mark the slot holding the view's first tile, and drawAt places the buffer
 * so that slot lands at the given point. init must run before follow, and only after
 * GameCanvas.mapLayer and hudSprites are loaded.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Terrain
{
    /**
     * Height of HUD frame 0; the buffer's rows cover only the view height less this.
     */
    public static int hudHeight;
    /**
     * When set, the next follow repaints every slot from the current view instead of scrolling,
     * then clears the flag.
     */
    public static boolean needsRedraw;
    public static Image buffer;
    public static Graphics bufferGraphics;
    public static int columnCount;
    public static int rowCount;
    /**
     * Buffer slot row holding the view's first tile row; the buffer is a ring, so map row
     * tileRow() + k sits in slot (topRow + k) % rowCount.
     */
    private static int topRow;
    /**
     * Slot column holding the view's first tile column, wrapping by columnCount the same way.
     */
    private static int leftColumn;
    /**
     * Limits for the view: the map's pixel extent widened by half the view on each side, so the
     * view can stop half a view past any map edge.
     */
    private static int boundLeft;
    private static int boundTop;
    private static int boundRight;
    private static int boundBottom;
    /**
     * Tile column and row of the view origin when the buffer was last brought up to date;
     * computeScroll measures movement against these.
     */
    public static int lastTileX;
    public static int lastTileY;
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    private static int halfWidth;
    private static int halfHeight;
    /**
     * Distance from the centred point back to the view origin, half the view, so that point sits
     * mid-view.
     */
    private static int centerOffsetX;
    private static int centerOffsetY;
    /**
     * Slots that become topRow and leftColumn during a scroll; moving up or left paints the new
     * tiles from here.
     */
    public int nextRow;
    public int nextColumn;
    /**
     * Ring origins from before the scroll; moving down or right paints the new tiles into these
     * slots, which have just scrolled off.
     */
    public static int lastRow;
    public int lastColumn;
    /**
     * Tile change since the last scroll, columns in [0] and rows in [1], held as bytes.
     */
    public byte[] scrollDelta;

    public Terrain() {
        this.scrollDelta = new byte[2];
    }

    /**
     * x, y receive the corner of the view's first tile; the colour set afterwards stays on g for
     * whatever is drawn next.
     */
    public final void drawAt(final Graphics g, int x, int y) {
        drawEdgeTiles(g, x, y);
        g.setColor(16776960);
    }

    /**
     * The buffer is allocated only once and reused on later calls. On a map of at least one pixel,
     * centring on (0, 0) puts the view origin at (-64, -64), because clampView(-64, -64) hits
     * boundLeft and boundTop.
     */
    public final void init() {
        if (Terrain.buffer == null) {
            allocBuffer(128, 128, (byte)8, (byte)8);
        }
        setViewport(0, 0, 128, 128);
        redrawAll();
    }

    public final void follow() {
        // Keeps GameCanvas.player centred, then repaints only what changed.
        centerOn(GameCanvas.player.getX(), GameCanvas.player.getY());
        scroll();
    }

    /**
     * The bounds must be set after the halves they are widened by. lastTile is taken after the
     * view is clamped, so the first scroll sees no change.
     */
    private static void setViewport(final int centerX, final int centerY, final int width, final int height) {
        Terrain.viewWidth = width;
        Terrain.viewHeight = height;
        Terrain.halfHeight = Terrain.viewHeight >> 1;
        Terrain.halfWidth = Terrain.viewWidth >> 1;
        Terrain.centerOffsetY = Terrain.halfHeight;
        Terrain.centerOffsetX = Terrain.halfWidth;
        setBounds(0, 0, GameCanvas.mapLayer.getPixelWidth() - 1, GameCanvas.mapLayer.getPixelHeight() - 1);
        centerOn(centerX, centerY);
        Terrain.lastTileX = tileColumn();
        Terrain.lastTileY = tileRow();
    }

    private static void setBounds(final int left, final int top, final int right, final int bottom) {
        Terrain.boundLeft = left - Terrain.halfWidth;
        Terrain.boundTop = top - Terrain.halfHeight;
        Terrain.boundRight = right + Terrain.halfWidth;
        Terrain.boundBottom = bottom + Terrain.halfHeight;
    }

    private static void centerOn(final int cx, final int cy) {
        clampView(cx - Terrain.centerOffsetX, cy - Terrain.centerOffsetY);
    }

    private static void clampView(final int x, final int y) {
        // min is applied after max, so when the bounds are narrower than the view, the right or
        // bottom limit wins.
        Terrain.viewX = Math.min(Math.max(x, Terrain.boundLeft), Terrain.boundRight - Terrain.viewWidth);
        Terrain.viewY = Math.min(Math.max(y, Terrain.boundTop), Terrain.boundBottom - Terrain.viewHeight);
    }

    public static final int getViewX() {
        return Terrain.viewX;
    }

    public static final int getViewY() {
        return Terrain.viewY;
    }

    public static final int getPlayfieldHeight() {
        return Terrain.viewHeight - Terrain.hudHeight;
    }

    // Tile index of the view origin, rounded towards negative infinity.
    private static int tileColumn() {
        return getViewX() / 8 - ((getViewX() < 0) ? 1 : 0);
    }

    private static int tileRow() {
        return getViewY() / 8 - ((getViewY() < 0) ? 1 : 0);
    }

    /**
     * Pixels the view origin lies past the left edge of tile lastTileX; for example, viewX 100
     * with lastTileX 12 gives 4.
     */
    public static int offsetX() {
        return getViewX() - Terrain.lastTileX * 8;
    }

    public static int offsetY() {
        return getViewY() - Terrain.lastTileY * 8;
    }

    /**
     * Draws the map tile at mapRow, mapColumn into the buffer slot at slotRow, slotColumn. The
     * clip is reset to the whole buffer on every call.
     */
    private static final void drawTile(final Graphics g, final int slotRow, final int slotColumn, final int mapRow, final int mapColumn) {
        g.setClip(0, 0, Terrain.buffer.getWidth(), Terrain.buffer.getHeight());
        GameCanvas.mapLayer.draw(g, 0, slotColumn * 8, slotRow * 8, mapRow, mapColumn);
    }

    private static void allocBuffer(final int w, final int h, final byte tileW, final byte tileH) {
        // One column more than the width holds, or two when the width is not a whole number of
        // tiles, so a view part way into a tile still has a tile at each edge. 128 wide in 8-pixel
        // tiles gives 16 + 1 = 17.
        Terrain.columnCount = w / tileW + ((w % tileW == 0) ? 1 : 2);
        Terrain.hudHeight = GameCanvas.hudSprites.getFrameHeight(0);
        // Rows count only the height below the HUD, by the same rule; for example, a 16-pixel HUD
        // gives 112 / 8 + 1 = 15.
        Terrain.rowCount = (h - Terrain.hudHeight) / tileH + (((h - Terrain.hudHeight) % tileH == 0) ? 1 : 2);
        Terrain.buffer = Image.createImage(Terrain.columnCount * tileW, Terrain.rowCount * tileH);
        Terrain.bufferGraphics = Terrain.buffer.getGraphics();
    }

    private static void redrawAll() {
        // Restarts the ring at slot 0, so slot (r, c) holds map tile (firstRow + r, firstColumn +
        // c).
        Terrain.leftColumn = (Terrain.topRow = 0);
        final int firstRow = tileRow();
        final int firstColumn = tileColumn();
        int mapRow = firstRow;
        for (int row = 0; row < Terrain.rowCount; ++row) {
            int mapColumn = firstColumn;
            for (int col = 0; col < Terrain.columnCount; ++col) {
                drawTile(Terrain.bufferGraphics, row, col, mapRow, mapColumn);
                ++mapColumn;
            }
            ++mapRow;
        }
    }

    // Tile deltas since the last scroll, as direction bit flags.
    private int computeScroll() {
        int ret = 0;
        final int curCol = tileColumn();
        final int curRow = tileRow();
        this.scrollDelta[0] = (byte)(curCol - Terrain.lastTileX);
        this.scrollDelta[1] = (byte)(curRow - Terrain.lastTileY);
        if (this.scrollDelta[0] != 0) {
            // Flag bits are 1 left, 2 right, 4 up and 8 down.
            ret |= ((this.scrollDelta[0] > 0) ? 2 : 1);
        }
        if (this.scrollDelta[1] != 0) {
            ret |= ((this.scrollDelta[1] > 0) ? 8 : 4);
        }
        if (Terrain.needsRedraw) {
            // A full redraw from the current view takes the place of any scroll.
            redrawAll();
            Terrain.lastTileX = curCol;
            Terrain.lastTileY = curRow;
            this.scrollDelta[0] = this.scrollDelta[1] = 0;
            // This bit only makes the result non-zero. With both deltas zeroed, scroll then moves
            // no origin and repaints nothing.
            ret |= 0x2;
            Terrain.needsRedraw = false;
        }
        return ret;
    }

    private void scroll() {
        final int flags = this.computeScroll();
        if (flags == 0) {
            return;
        }
        // Both ring origins move before any repaint. The row repaints start at leftColumn for the
        // new first column, and the column repaints start at topRow for the new first row.
        if (this.scrollDelta[1] != 0) {
            if (this.scrollDelta[1] > 0) {
                // For example, with rowCount 15 and topRow 3, moving down 2 makes topRow 5 and
                // lastRow 3.
                this.nextRow = (Terrain.topRow + this.scrollDelta[1]) % Terrain.rowCount;
            }
            else {
                this.nextRow = Terrain.topRow + this.scrollDelta[1];
                if (this.nextRow < 0) {
                    this.nextRow += Terrain.rowCount;
                }
            }
            Terrain.lastRow = Terrain.topRow;
            Terrain.topRow = this.nextRow;
        }
        if (this.scrollDelta[0] != 0) {
            if (this.scrollDelta[0] > 0) {
                this.nextColumn = (Terrain.leftColumn + this.scrollDelta[0]) % Terrain.columnCount;
            }
            else {
                this.nextColumn = Terrain.leftColumn + this.scrollDelta[0];
                if (this.nextColumn < 0) {
                    this.nextColumn += Terrain.columnCount;
                }
            }
            this.lastColumn = Terrain.leftColumn;
            Terrain.leftColumn = this.nextColumn;
        }
        // Rows are repainted across the new column range, then columns across the new row range,
        // so a diagonal move also fills the corner. Each lastTile value is updated right after its
        // own axis.
        if (this.scrollDelta[1] != 0) {
            if (this.scrollDelta[1] > 0) {
                scrollDown(this.scrollDelta[1]);
            }
            else {
                this.scrollUp(this.scrollDelta[1]);
            }
            Terrain.lastTileY = tileRow();
        }
        if (this.scrollDelta[0] != 0) {
            if (this.scrollDelta[0] > 0) {
                this.scrollRight(this.scrollDelta[0]);
            }
            else {
                this.scrollLeft(this.scrollDelta[0]);
            }
            Terrain.lastTileX = tileColumn();
        }
    }

    /**
     * The |delta| new leftmost map columns go into the slots starting at nextColumn, which is now
     * the ring origin.
     */
    private final void scrollLeft(final byte delta) {
        final int firstRow = tileRow();
        final int firstColumn = tileColumn();
        int slotColumn = this.nextColumn;
        for (int mapColumn = firstColumn, dc = 0; dc < Math.abs(delta); ++dc) {
            int mapRow = firstRow;
            int slotRow = Terrain.topRow;
            for (int row = 0; row < Terrain.rowCount; ++row) {
                drawTile(Terrain.bufferGraphics, slotRow, slotColumn, mapRow, mapColumn);
                ++mapRow;
                slotRow = (slotRow + 1) % Terrain.rowCount;
            }
            ++mapColumn;
            slotColumn = (slotColumn + 1) % Terrain.columnCount;
        }
    }

    /**
     * The delta map columns at the right end go into the slots that scrolled off the left,
     * starting at the old origin lastColumn.
     */
    private final void scrollRight(final byte delta) {
        final int firstRow = tileRow();
        final int firstColumn = tileColumn();
        int slotColumn = this.lastColumn;
        for (int mapColumn = firstColumn + Terrain.columnCount - delta, dc = 0; dc < delta; ++dc) {
            int mapRow = firstRow;
            int slotRow = Terrain.topRow;
            for (int row = 0; row < Terrain.rowCount; ++row) {
                drawTile(Terrain.bufferGraphics, slotRow, slotColumn, mapRow, mapColumn);
                ++mapRow;
                slotRow = (slotRow + 1) % Terrain.rowCount;
            }
            ++mapColumn;
            slotColumn = (slotColumn + 1) % Terrain.columnCount;
        }
    }

    /**
     * The |delta| new top map rows go into the slots starting at nextRow, which is now topRow.
     */
    private final void scrollUp(final byte delta) {
        final int firstRow = tileRow();
        final int firstColumn = tileColumn();
        int slotRow = this.nextRow;
        for (int dr = 0, mapRow = firstRow; dr < Math.abs(delta); ++dr) {
            int mapColumn = firstColumn;
            int slotColumn = Terrain.leftColumn;
            for (int col = 0; col < Terrain.columnCount; ++col) {
                drawTile(Terrain.bufferGraphics, slotRow, slotColumn, mapRow, mapColumn);
                ++mapColumn;
                slotColumn = (slotColumn + 1) % Terrain.columnCount;
            }
            ++mapRow;
            slotRow = (slotRow + 1) % Terrain.rowCount;
        }
    }

    /**
     * Continuing the example, slots 3 and 4 take map rows firstRow + 13 and firstRow + 14, since
     * (5 + 13) % 15 is 3.
     */
    private static void scrollDown(final byte delta) {
        final int firstRow = tileRow();
        final int firstColumn = tileColumn();
        int slotRow = Terrain.lastRow;
        for (int dr = 0, mapRow = firstRow + Terrain.rowCount - delta; dr < delta; ++dr) {
            int mapColumn = firstColumn;
            int slotColumn = Terrain.leftColumn;
            for (int col = 0; col < Terrain.columnCount; ++col) {
                drawTile(Terrain.bufferGraphics, slotRow, slotColumn, mapRow, mapColumn);
                ++mapColumn;
                slotColumn = (slotColumn + 1) % Terrain.columnCount;
            }
            ++mapRow;
            slotRow = (slotRow + 1) % Terrain.rowCount;
        }
    }

    // The buffer wraps around, so it is drawn in four pieces.
    private static void drawEdgeTiles(final Graphics g, final int x, final int y) {
        // The four copies are placed so slot (leftColumn, topRow) lands at (x, y), and the
        // copies shifted right and down supply the wrapped slots. Anchor 20 is TOP | LEFT.
        // Example: with 17 columns and leftColumn 5, the copies start at x-40 and x+96.
        final int columnsToEnd = Terrain.columnCount - Terrain.leftColumn;
        final int rowsToEnd = Terrain.rowCount - Terrain.topRow;
        final int originX = Terrain.leftColumn * 8;
        final int wrapX = columnsToEnd * 8;
        final int originY = Terrain.topRow * 8;
        final int wrapY = rowsToEnd * 8;
        g.drawImage(Terrain.buffer, x - originX, y - originY, 20);
        g.drawImage(Terrain.buffer, x + wrapX, y - originY, 20);
        g.drawImage(Terrain.buffer, x - originX, y + wrapY, 20);
        g.drawImage(Terrain.buffer, x + wrapX, y + wrapY, 20);
    }

    static {
        Terrain.hudHeight = 0;
        Terrain.needsRedraw = false;
        Terrain.boundLeft = 0;
        Terrain.boundTop = 0;
        Terrain.boundRight = 0;
        Terrain.boundBottom = 0;
    }
}
