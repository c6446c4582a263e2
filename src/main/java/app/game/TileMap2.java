package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolling background kept in an off-screen ring buffer of 8-pixel tiles. topRow and leftColumn
 * mark the slot holding the view's first tile, and only rows or columns that scroll into view are
 * repainted.
 */
public final class TileMap2
{
    public static int hudHeight;
    public static boolean needsRedraw;
    public static Image buffer;
    public static Graphics bufferGraphics;
    public static int columnCount;
    public static int rowCount;
    private static int topRow;
    private static int leftColumn;
    private static int boundLeft;
    private static int boundTop;
    private static int boundRight;
    private static int boundBottom;
    public static int lastTileX;
    public static int lastTileY;
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    private static int halfWidth;
    private static int halfHeight;
    private static int centerOffsetX;
    private static int centerOffsetY;
    public int nextRow;
    public int nextColumn;
    public static int lastRow;
    public int lastColumn;
    public byte[] scrollDelta;

    public TileMap2() {
        this.scrollDelta = new byte[2];
    }

    public final void drawAt(final Graphics g, int x, int y) {
        x += 0;
        y += 0;
        drawEdgeTiles(g, x, y);
        g.setColor(16776960);
    }

    public final void init() {
        // The buffer is static and allocated once. Later calls only reset the viewport and
        // repaint.
        if (TileMap2.buffer == null) {
            allocBuffer(128, 128, (byte)8, (byte)8);
        }
        setViewport(0, 0, 128, 128);
        redrawAll();
    }

    public final void follow() {
        // Keeps GameCanvas.enemySpawner centred, then repaints only what changed.
        centerOn(GameCanvas.enemySpawner.getX(), GameCanvas.enemySpawner.getY());
        scroll();
    }

    /**
     * The first two arguments are the point to centre on, and the last two are the view size. The
     * half sizes must be set before setBounds and centerOn, which both use them.
     */
    private static void setViewport(final int viewW, final int viewH, final int vx, final int vy) {
        TileMap2.viewWidth = vx;
        TileMap2.viewHeight = vy;
        TileMap2.halfHeight = TileMap2.viewHeight >> 1;
        TileMap2.halfWidth = TileMap2.viewWidth >> 1;
        TileMap2.centerOffsetY = TileMap2.halfHeight;
        TileMap2.centerOffsetX = TileMap2.halfWidth;
        setBounds(0, 0, GameCanvas.mapLayer.getPixelWidth() - 1, GameCanvas.mapLayer.getPixelHeight() - 1);
        centerOn(viewW, viewH);
        TileMap2.lastTileX = tileColumn();
        TileMap2.lastTileY = tileRow();
    }

    private static void setBounds(final int left, final int top, final int right, final int bottom) {
        // Bounds reach half a view past each map edge, so the view centre can reach every map
        // pixel.
        TileMap2.boundLeft = left - TileMap2.halfWidth;
        TileMap2.boundTop = top - TileMap2.halfHeight;
        TileMap2.boundRight = right + TileMap2.halfWidth;
        TileMap2.boundBottom = bottom + TileMap2.halfHeight;
    }

    private static void centerOn(final int cx, final int cy) {
        clampView(cx - TileMap2.centerOffsetX, cy - TileMap2.centerOffsetY);
    }

    private static void clampView(final int x, final int y) {
        // Example: a map 256 wide with a 128 view gives bounds -64..319. viewX then stays in
        // -64..191 and the centre in 0..255.
        TileMap2.viewX = Math.min(Math.max(x, TileMap2.boundLeft), TileMap2.boundRight - TileMap2.viewWidth);
        TileMap2.viewY = Math.min(Math.max(y, TileMap2.boundTop), TileMap2.boundBottom - TileMap2.viewHeight);
    }

    public static final int getViewX() {
        return TileMap2.viewX;
    }

    public static final int getViewY() {
        return TileMap2.viewY;
    }

    public static final int getPlayfieldHeight() {
        // Height of the view above the HUD.
        return TileMap2.viewHeight - TileMap2.hudHeight;
    }

    // Tile index of the view origin, rounded towards negative infinity.
    private static int tileColumn() {
        return getViewX() / 8 - ((getViewX() < 0) ? 1 : 0);
    }

    private static int tileRow() {
        return getViewY() / 8 - ((getViewY() < 0) ? 1 : 0);
    }

    public static int offsetX() {
        // Pixel offset of the view from the tile column last handled by scroll.
        return getViewX() - TileMap2.lastTileX * 8;
    }

    public static int offsetY() {
        return getViewY() - TileMap2.lastTileY * 8;
    }

    /**
     * Callers pass the buffer slot as frame (row) and tileCol (column), and the map tile row and
     * column as x and y. The clip is reset to the whole buffer on every call.
     */
    private static final void drawTile(final Graphics g, final int frame, final int tileCol, final int x, final int y) {
        g.setClip(0, 0, TileMap2.buffer.getWidth(), TileMap2.buffer.getHeight());
        GameCanvas.mapLayer.draw(g, 0, tileCol * 8, frame * 8, x, y);
    }

    private static void allocBuffer(final int w, final int h, final byte tileW, final byte tileH) {
        // One spare column when the width divides evenly and two otherwise, so a view shifted by
        // part of a tile is still covered. Example: 128 / 8 gives 17 columns.
        TileMap2.columnCount = w / tileW + ((w % tileW == 0) ? 1 : 2);
        // hudHeight must be read before rowCount, which covers only the area above the HUD.
        TileMap2.hudHeight = GameCanvas.hudSprites.getFrameHeight(0);
        TileMap2.rowCount = (h - TileMap2.hudHeight) / tileH + (((h - TileMap2.hudHeight) % tileH == 0) ? 1 : 2);
        TileMap2.buffer = Image.createImage(TileMap2.columnCount * tileW, TileMap2.rowCount * tileH);
        TileMap2.bufferGraphics = TileMap2.buffer.getGraphics();
    }

    private static void redrawAll() {
        // Resets the ring origin to slot 0,0 and fills every slot from the view's top-left tile.
        TileMap2.leftColumn = (TileMap2.topRow = 0);
        final int sx = tileRow();
        final int sy = tileColumn();
        int x = sx;
        for (int row = 0; row < TileMap2.rowCount; ++row) {
            int y = sy;
            for (int col = 0; col < TileMap2.columnCount; ++col) {
                drawTile(TileMap2.bufferGraphics, row, col, x, y);
                ++y;
            }
            ++x;
        }
    }

    // Tile deltas since the last scroll, as direction bit flags.
    private int computeScroll() {
        // Bits: 1 left, 2 right, 4 up, 8 down. Deltas are stored as bytes.
        int ret = 0;
        final int curCol = tileColumn();
        final int curRow = tileRow();
        this.scrollDelta[0] = (byte)(curCol - TileMap2.lastTileX);
        this.scrollDelta[1] = (byte)(curRow - TileMap2.lastTileY);
        switch (this.scrollDelta[0]) {
            case 0: {
                break;
            }
            default: {
                ret |= ((this.scrollDelta[0] > 0) ? 2 : 1);
                break;
            }
        }
        switch (this.scrollDelta[1]) {
            case 0: {
                break;
            }
            default: {
                ret |= ((this.scrollDelta[1] > 0) ? 8 : 4);
                break;
            }
        }
        if (TileMap2.needsRedraw) {
            // A full redraw from the current view takes the place of any scroll.
            redrawAll();
            TileMap2.lastTileX = curCol;
            TileMap2.lastTileY = curRow;
            this.scrollDelta[0] = this.scrollDelta[1] = 0;
            ret |= 0x2;
            TileMap2.needsRedraw = false;
        }
        return ret;
    }

    private void scroll() {
        final int flags = this.computeScroll();
        if (flags == 0) {
            return;
        }
        // Both ring origins move before any repaint, because the row repaint walks columns from
        // the new leftColumn.
        if (this.scrollDelta[1] != 0) {
            if (this.scrollDelta[1] > 0) {
                // Example: with 10 rows, topRow 8 and delta +3 give nextRow 1. Slots 8, 9 and 0
                // leave the top and are reused for the rows entering at the bottom.
                this.nextRow = (TileMap2.topRow + this.scrollDelta[1]) % TileMap2.rowCount;
            }
            else {
                this.nextRow = TileMap2.topRow + this.scrollDelta[1];
                if (this.nextRow < 0) {
                    this.nextRow += TileMap2.rowCount;
                }
            }
            TileMap2.lastRow = TileMap2.topRow;
            TileMap2.topRow = this.nextRow;
        }
        if (this.scrollDelta[0] != 0) {
            if (this.scrollDelta[0] > 0) {
                this.nextColumn = (TileMap2.leftColumn + this.scrollDelta[0]) % TileMap2.columnCount;
            }
            else {
                this.nextColumn = TileMap2.leftColumn + this.scrollDelta[0];
                if (this.nextColumn < 0) {
                    this.nextColumn += TileMap2.columnCount;
                }
            }
            this.lastColumn = TileMap2.leftColumn;
            TileMap2.leftColumn = this.nextColumn;
        }
        if (this.scrollDelta[1] != 0) {
            if (this.scrollDelta[1] > 0) {
                scrollDown(this.scrollDelta[1]);
            }
            else {
                this.scrollUp(this.scrollDelta[1]);
            }
            // Recorded after the repaint so the next computeScroll measures from here.
            TileMap2.lastTileY = tileRow();
        }
        if (this.scrollDelta[0] != 0) {
            if (this.scrollDelta[0] > 0) {
                this.scrollRight(this.scrollDelta[0]);
            }
            else {
                this.scrollLeft(this.scrollDelta[0]);
            }
            TileMap2.lastTileX = tileColumn();
        }
    }

    private final void scrollLeft(final byte delta) {
        final int sx = tileRow();
        final int sy = tileColumn();
        int _column = this.nextColumn;
        for (int tile_col = sy, dc = 0; dc < Math.abs(delta); ++dc) {
            int y = sx;
            int _row = TileMap2.topRow;
            for (int row = 0; row < TileMap2.rowCount; ++row) {
                drawTile(TileMap2.bufferGraphics, _row, _column, y, tile_col);
                ++y;
                _row = (_row + 1) % TileMap2.rowCount;
            }
            ++tile_col;
            _column = (_column + 1) % TileMap2.columnCount;
        }
    }

    private final void scrollRight(final byte delta) {
        final int sx = tileRow();
        final int _column = tileColumn();
        int _column2 = this.lastColumn;
        // Begins at map column tileColumn() + columnCount - delta, the first column entering on
        // the right. It is painted into the slots that left on the left, starting at lastColumn.
        for (int tile_col = _column + TileMap2.columnCount - delta, dc = 0; dc < delta; ++dc) {
            int y = sx;
            int _row = TileMap2.topRow;
            for (int row = 0; row < TileMap2.rowCount; ++row) {
                drawTile(TileMap2.bufferGraphics, _row, _column2, y, tile_col);
                ++y;
                _row = (_row + 1) % TileMap2.rowCount;
            }
            ++tile_col;
            _column2 = (_column2 + 1) % TileMap2.columnCount;
        }
    }

    private final void scrollUp(final byte delta) {
        final int sx = tileRow();
        final int sy = tileColumn();
        // Rows entering at the top go into slots from the new topRow, matching map rows from
        // tileRow().
        int _row = this.nextRow;
        for (int dr = 0, tile_row = sx; dr < Math.abs(delta); ++dr) {
            int tile_col = sy;
            int _column = TileMap2.leftColumn;
            for (int col = 0; col < TileMap2.columnCount; ++col) {
                drawTile(TileMap2.bufferGraphics, _row, _column, tile_row, tile_col);
                ++tile_col;
                _column = (_column + 1) % TileMap2.columnCount;
            }
            ++tile_row;
            _row = (_row + 1) % TileMap2.rowCount;
        }
    }

    private static void scrollDown(final byte delta) {
        final int _tile_row = tileRow();
        final int sy = tileColumn();
        int _row = TileMap2.lastRow;
        for (int dr = 0, tile_row = _tile_row + TileMap2.rowCount - delta; dr < delta; ++dr) {
            int tile_col = sy;
            int _column = TileMap2.leftColumn;
            for (int col = 0; col < TileMap2.columnCount; ++col) {
                drawTile(TileMap2.bufferGraphics, _row, _column, tile_row, tile_col);
                ++tile_col;
                _column = (_column + 1) % TileMap2.columnCount;
            }
            ++tile_row;
            _row = (_row + 1) % TileMap2.rowCount;
        }
    }

    // The buffer wraps around, so it is drawn in four pieces.
    private static void drawEdgeTiles(final Graphics g, final int posx, final int posy) {
        // The four copies are placed so slot (leftColumn, topRow) lands at (posx, posy), and the
        // copies shifted right and down supply the wrapped slots. Anchor 20 is TOP | LEFT.
        // Example: with 17 columns and leftColumn 5, the copies start at posx-40 and posx+96.
        final int leftCols = TileMap2.columnCount - TileMap2.leftColumn;
        final int rightRows = TileMap2.rowCount - TileMap2.topRow;
        final int _offsetX = TileMap2.leftColumn * 8;
        final int offsetX2 = leftCols * 8;
        final int _offsetY = TileMap2.topRow * 8;
        final int offsetY2 = rightRows * 8;
        g.drawImage(TileMap2.buffer, posx - _offsetX, posy - _offsetY, 20);
        g.drawImage(TileMap2.buffer, posx + offsetX2, posy - _offsetY, 20);
        g.drawImage(TileMap2.buffer, posx - _offsetX, posy + offsetY2, 20);
        g.drawImage(TileMap2.buffer, posx + offsetX2, posy + offsetY2, 20);
    }

    static {
        TileMap2.hudHeight = 0;
        TileMap2.needsRedraw = false;
        TileMap2.boundLeft = 0;
        TileMap2.boundTop = 0;
        TileMap2.boundRight = 0;
        TileMap2.boundBottom = 0;
    }
}
