package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

	public GlyphSheet glyphs;
	public int charHeight;
	public int lineSpacing;
	private int charSpacing;
	private int spaceWidth;
	private short[] glyphIndices;
	private char[] glyphChars;
	public int wobblePeriod = 0;
	public int wobbleAmount = 10;

	public TextRenderer(byte[] data, int sheetIndex) {
		glyphs = new GlyphSheet(data, sheetIndex, 0, true);
		parseData(data);
	}

	private void parseData(byte[] data) {
		try {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(byteStream);
			dataStream.skipBytes(4);
			readTables(dataStream);
			sortGlyphs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readTables(DataInputStream dataStream) throws IOException {
		charHeight = dataStream.readByte();
		lineSpacing = dataStream.readByte();
		charSpacing = dataStream.readByte();
		spaceWidth = dataStream.readByte();
		short tableLen = dataStream.readShort();

		glyphChars = new char[tableLen];
		glyphIndices = new short[tableLen];

		for (int gi = 0; gi < tableLen; gi++) {
			glyphChars[gi] = dataStream.readChar();
			glyphIndices[gi] = dataStream.readShort();
		}
	}

	private void sortGlyphs() {
		quickSort(0, glyphChars.length - 1);
	}

	private void quickSort(int low, int high) {
		int lo = low;
		int hi = high;
		char mid = glyphChars[(low + high) / 2];

		while (true) {
			if (glyphChars[lo] < mid && lo < high) {
				lo++;
				continue;
			}
			while (mid < glyphChars[hi] && hi > low) {
				hi--;
			}

			if (lo <= hi) {
				char tmpChar = glyphChars[lo];
				short tmpIdx = glyphIndices[lo];
				glyphChars[lo] = glyphChars[hi];
				glyphIndices[lo] = glyphIndices[hi];
				glyphChars[hi] = tmpChar;
				glyphIndices[hi] = tmpIdx;
				lo++;
				hi--;
			}

			if (lo > hi) {
				break;
			}
		}

		if (low < hi) {
			quickSort(low, hi);
		}
		if (lo < high) {
			quickSort(lo, high);
		}
	}

	public final short[][] drawWrapped(Graphics g, String text, int x, int y, int areaW, int areaH, int align) {
		return drawWrapped(g, text.toCharArray(), x, y, areaW, areaH, align);
	}

	public final short[][] drawWrapped(Graphics g, char[] chars, int x, int y, int areaW, int areaH, int align) {
		short[][] lineInfo = wrapLines(chars, areaW);
		drawScrolling(g, chars, x, y, areaW, areaH, align, lineInfo);
		return lineInfo;
	}

	public final int drawLine(Graphics g, String text, int x, int y, int align) {
		return drawLineChars(g, text.toCharArray(), x, y, align);
	}

	private int drawLineChars(Graphics g, char[] chars, int x, int y, int align) {
		int totalW;
		if ((align & 16) != 0) {
			y += charHeight;
		} else if ((align & 32) != 0) {
			y -= lineSpacing;
		} else if ((align & 2) != 0) {
			y += charHeight / 2;
		}

		totalW = 0;
		if ((align & 8) != 0) {
			totalW = measureWidth(chars);
			x -= totalW;
		} else if ((align & 1) != 0) {
			totalW = measureWidth(chars);
			x -= totalW / 2;
		}

		if (totalW != 0) {
			for (int i = 0; i < chars.length; i++) {
				x += drawGlyph(g, chars[i], x, y) + charSpacing;
			}
		} else {
			totalW = 0;
			for (int i = 0; i < chars.length; i++) {
				totalW += drawGlyph(g, chars[i], x + totalW, y) + charSpacing;
			}
		}
		return totalW;
	}

	public final void drawLines(Graphics g, char[] chars, short[][] lineInfo, int x, int y,
			int width, int align, int startLine, int count) {
		int endLine;
		if ((endLine = startLine + count) > lineInfo.length) {
			endLine = lineInfo.length;
		}

		y += charHeight;

		if ((align & 8) != 0) {
			x += width;
		} else if ((align & 1) != 0) {
			x += width / 2;
		}

		for (int i = startLine; i < endLine; i++) {
			if (lineInfo[i][2] != 0) {
				drawLineRange(g, chars, x, y, align, lineInfo[i]);
			}
			y += lineSpacing + charHeight;
		}
	}

	private short[][] drawScrolling(Graphics g, char[] chars, int x, int y, int width, int height,
			int align, short[][] lineInfo) {
		int visibleLines = height / charHeight;
		int baseX = x;
		if (visibleLines > 1 && height % charHeight != 0) {
			visibleLines--;
		}
		if (lineInfo.length < visibleLines) {
			visibleLines = lineInfo.length;
		}

		int perLine;
		if (visibleLines == 1) {
			perLine = charHeight;
		} else {
			perLine = charHeight + lineSpacing;
		}
		int totalHeight = visibleLines * perLine;

		int drawY;
		if ((align & 32) != 0) {
			drawY = y - totalHeight;
		} else if ((align & 2) != 0) {
			drawY = y + charHeight + (height - totalHeight >> 1);
		} else {
			drawY = y + charHeight;
		}

		if ((align & 8) != 0) {
			x += width;
		} else if ((align & 1) != 0) {
			x += width / 2;
		}

		for (int i = 0; i < visibleLines; i++) {
			if (lineInfo[i][2] != 0) {
				if (lineInfo[i][2] > width) {
					// Lines wider than the area swing back and forth from the unaligned left edge
					wobblePeriod = (lineInfo[i][2] - width + (wobbleAmount << 1)) * 100;
					long t = System.currentTimeMillis() % wobblePeriod;
					long t2 = System.currentTimeMillis() % (2 * wobblePeriod);
					if (t2 > wobblePeriod) {
						t = wobblePeriod - t;
					}
					int scrollX = (int) (baseX + wobbleAmount
							+ (width - lineInfo[i][2] - wobbleAmount * 2) * t / wobblePeriod);
					drawLineRange(g, chars, scrollX, drawY, 4, lineInfo[i]);
				} else {
					drawLineRange(g, chars, x, drawY, align, lineInfo[i]);
				}
			}
			drawY += lineSpacing + charHeight;
		}
		return lineInfo;
	}

	private void drawLineRange(Graphics g, char[] chars, int x, int y, int align, short[] lineInfo) {
		if ((align & 8) != 0) {
			x -= lineInfo[2];
		} else if ((align & 1) != 0) {
			x -= lineInfo[2] / 2;
		}

		for (int i = lineInfo[0]; i < lineInfo[1] + 1; i++) {
			x += drawGlyph(g, chars[i], x, y) + charSpacing;
		}
	}

	private int drawGlyph(Graphics g, char ch, int x, int y) {
		if (ch == ' ') {
			return spaceWidth;
		}
		int idx;
		if ((idx = findGlyph(ch, 0, glyphChars.length - 1)) == -1) {
			return 0;
		}
		glyphs.draw(g, glyphIndices[idx], x, y, 0);
		return glyphs.getFrameWidth(glyphIndices[idx]);
	}

	public final short[][] wrapLines(char[] chars, int areaWidth) {
		Vector lines = new Vector();
		short[] current = new short[3];
		char i = '\u0000'; // char

		current[0] = 0;
		current[1] = 0;
		current[2] = 0;

		for (; i < chars.length; i++) {
			int wordW = 0;
			for (; i < chars.length && chars[i] != 10 && chars[i] != 32; i++) {
				wordW += charWidth(chars[i]) + charSpacing;
			}
			if (current[2] == 0) {
				current[2] += wordW;
				current[1] = (short) (i - 1);
			} else if (current[2] + spaceWidth + charSpacing + wordW < areaWidth) {
				current[2] += spaceWidth + charSpacing + wordW;
				current[1] = (short) (i - 1);
			} else {
				lines.addElement(current);
				current = new short[3];
				current[0] = (short) (((short[]) lines.elementAt(lines.size() - 1))[1] + 2);
				current[2] = (short) wordW;
				current[1] = (short) (i - 1);
			}
			if (i < chars.length && chars[i] == 10) {
				lines.addElement(current);
				current = new short[3];
				current[0] = (short) (i + 1);
				current[1] = (short) (i + 1);
				current[2] = 0;
			}
		}

		if (current[0] > chars.length - 1) {
			current[0] = (short) (chars.length - 1);
		}
		if (current[1] > chars.length - 1) {
			current[1] = (short) (chars.length - 1);
		}
		if (current[0] < 0) {
			current[0] = 0;
		}
		if (current[1] < 0) {
			current[1] = 0;
		}

		lines.addElement(current);
		short[][] result = new short[lines.size()][];
		for (int li = 0; li < lines.size(); li++) {
			short[] line = (short[]) lines.elementAt(li);
			result[li] = new short[3];
			result[li][0] = line[0];
			result[li][1] = line[1];
			result[li][2] = line[2] >= charSpacing ? (short) (line[2] - charSpacing) : (short) 0;
		}
		return result;
	}

	private int measureWidth(char[] chars) {
		if (chars.length < 1) {
			return 0;
		}
		int total = 0 + charWidth(chars[0]);
		for (int i = 1; i < chars.length; i++) {
			total += charWidth(chars[i]) + charSpacing;
		}
		return total;
	}

	private int charWidth(char ch) {
		if (ch == ' ') {
			return spaceWidth;
		}
		int idx;
		if ((idx = findGlyph(ch, 0, glyphChars.length - 1)) < 0) {
			return 0;
		}
		return glyphs.getFrameWidth(glyphIndices[idx]);
	}

	private int findGlyph(char ch, int lo, int hi) {
		if (hi < lo) {
			return -1;
		}
		int mid = (lo + hi) / 2;
		if (glyphChars[mid] == ch) {
			return mid;
		}
		if (ch < glyphChars[mid]) {
			return findGlyph(ch, lo, mid - 1);
		}
		return findGlyph(ch, mid + 1, hi);
	}
}
