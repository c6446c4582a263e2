package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: one image cut into frames, each with a size and an offset from the point it is
 * drawn at, and optionally animations, each a run of frames with their durations in ms.
 *
 * A file starts with a table of ints, the byte position of each sheet in it; a font keeps its
 * glyph table between that table and its sheet. A sheet is a short frame count, then per frame
 * its region x, y, w, h as shorts and, with offsets, its offset x, y as bytes; with animations a
 * short count, then per animation a byte length and that many short frame, short ms pairs; the
 * rest of the sheet is its PNG image.
 */
public final class GlyphSheet {

	/** Map tile bits 9 and up: bit 9 flips a tile left to right, bit 10 top to bottom. */
	public static final int[] flipTransforms = {0, 2, 1, 3};

	private Image image;
	// Per frame: region x, y, width, height, then the offset x, y from the drawing point.
	private short[] frames;
	// Per animation: frame, duration pairs.
	private short[][] animations;

	public GlyphSheet(byte[] data, int sheetIndex, int animated, boolean offsets) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Each table entry is a 4-byte int, so sheet 2 reads its start from bytes 8 to 11.
			in.skipBytes(sheetIndex * 4);
			int position = in.readInt();
			in = new DataInputStream(new ByteArrayInputStream(data, position, data.length - position));
			// Six shorts per frame, so a count of 3 gives 18 entries. A count of 0 gives no
			// frames.
			frames = new short[in.readShort() * 6];
			for (int i = 0; i < frames.length; i += 6) {
				for (int j = 0; j < 4; j++) {
					frames[i + j] = in.readShort();
				}
				// Without offsets, entries 4 and 5 stay 0, so the frame's top-left corner sits on
				// the drawing point.
				if (offsets) {
					frames[i + 4] = in.readByte();
					frames[i + 5] = in.readByte();
				}
			}
			if (animated != 0) {
				animations = new short[in.readShort()][];
				for (int i = 0; i < animations.length; i++) {
					// The byte is the number of frame, duration pairs, and each pair takes two
					// shorts.
					animations[i] = new short[in.readByte() * 2];
					for (int j = 0; j < animations[i].length; j++) {
						animations[i][j] = in.readShort();
					}
				}
			}
			// available() is what is left of this stream, so this is the image's absolute start.
			// Example: 1000 bytes with 600 left puts the PNG at 400.
			int imageStart = data.length - in.available();
			image = Image.createImage(data, imageStart, data.length - imageStart);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int getFrameWidth(int frame) {
		return frames[frame * 6 + 2];
	}

	public final int getFrameHeight(int frame) {
		return frames[frame * 6 + 3];
	}

	/**
	 * Draws a frame with a Sprite.TRANS_* transform from 0 to 3; a mirrored axis mirrors the
	 * frame's offset too, so the frame flips around the drawing point.
	 */
	public final void draw(Graphics g, int frame, int x, int y, int transform) {
		int i = frame * 6;
		int w = frames[i + 2];
		int h = frames[i + 3];
		int offsetX = frames[i + 4];
		int offsetY = frames[i + 5];
		// Example: offset -4 and width 10 become -6, so the frame spans x-6..x+4 instead of
		// x-4..x+6.
		if ((transform & 2) != 0) {
			offsetX = -offsetX - w;
		}
		if ((transform & 1) != 0) {
			offsetY = -offsetY - h;
		}
		// Anchor 20 is TOP | LEFT, so the offset places the frame's top-left corner.
		g.drawRegion(image, frames[i], frames[i + 1], w, h, transform, x + offsetX, y + offsetY, 20);
	}

	/**
	 * Draws the frame that animation anim shows time ms after it started; a looped one starts
	 * over, one that is not stays on its last frame.
	 */
	public final void draw(Graphics g, int anim, long time, int x, int y, int transform, boolean loop) {
		short[] steps = animations[anim];
		if (loop) {
			time %= duration(steps);
		}
		int k = 0;
		// The last pair is never passed, so any time beyond the total shows the last frame.
		while (k < steps.length - 2 && time >= steps[k + 1]) {
			time -= steps[k + 1];
			k += 2;
		}
		draw(g, steps[k], x, y, transform);
	}

	public final boolean isFinished(int anim, long time) {
		return time >= duration(animations[anim]);
	}

	private static long duration(short[] steps) {
		long total = 0;
		// Durations sit at the odd indexes, after each frame.
		for (int k = 1; k < steps.length; k += 2) {
			total += steps[k];
		}
		return total;
	}
}
