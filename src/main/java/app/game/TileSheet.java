/*
 * Cuts one image into 8x8 tiles numbered row by row and draws a single tile at a destination
 * point, by clipping the whole sheet or, for a transform, through drawRegion.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSheet {

	public static int specialFrame1 = 0;
	public static int specialFrame2 = 1;
	public static int specialFrame3 = 2;

	private int frameCount;
	private Image sheet;
	private int tileWidth = 8;
	private int tileHeight = 8;
	private int columns;
	private int rows;

	public TileSheet(String imagePath) {
		ResourceLoader.getInstance();
		sheet = ResourceLoader.loadImage(imagePath);
		columns = sheet.getWidth() / 8;
		rows = sheet.getHeight() / 8;
		frameCount = columns * rows;
		// These statics are shared by every sheet, so the last sheet built sets them to its final
		// three tile indexes.
		specialFrame1 = frameCount - 3;
		specialFrame2 = frameCount - 2;
		specialFrame3 = frameCount - 1;
	}

	public final void draw(Graphics g, int destX, int destY, int frame, int transform) {
		drawCell(g, destX, destY, frame, transform);
	}

	private final void drawCell(Graphics g, int destX, int destY, int frame, int transform) {
		// Frame -1 draws a black 8x8 cell instead of a tile.
		if (frame == -1) {
			g.setClip(destX, destY, tileWidth, tileHeight);
			g.setColor(0);
			g.fillRect(destX, destY, tileWidth, tileHeight);
			return;
		}

		int row = frame / columns;
		int col = frame % columns;
		// With 4 columns, frame 6 is row 1, column 2, so the sheet is drawn 16 px left of and 8 px
		// above the destination, and the clip shows only that tile.
		int srcX = destX - col * tileWidth;
		int srcY = destY - row * tileHeight;
		int regionX = col * tileWidth;
		int regionY = row * tileHeight;

		if (transform != 0) {
			g.setClip(0, 0, 1000, 1000);
			try {
				// Only transforms 1 to 3 are drawn; anchor 20 is TOP|LEFT.
				if (transform <= 3) {
					g.drawRegion(sheet, regionX, regionY, tileWidth, tileHeight, transform, destX, destY, 20);
				}
			} catch (Exception e) {
				System.out.println("error");
			}
		} else {
			g.setClip(destX, destY, tileWidth, tileHeight);
			g.drawImage(sheet, srcX, srcY, 20);
		}
	}
}
