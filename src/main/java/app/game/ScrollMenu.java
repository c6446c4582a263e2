package app.game;

import javax.microedition.lcdui.Graphics;

public final class ScrollMenu {

	public int scrollMode;
	private int direction = -1;
	public boolean showsCursor;
	public boolean overflows;
	public boolean loop;
	public int cursor;
	public int firstVisible;
	public int lastVisible;
	public int scrollOffset = -1;
	public static int viewMode;
	public static int viewTop;
	public static int viewHeight;
	public static int[] itemHeights;
	public static int contentHeight;
	public static int gap;

	public final void setItems(int viewMode, int[] view, int count, int uniformHeight, int gap,
			boolean paging, int scrollMode, boolean loop, int cursor, int scrollOffset) {
		int[] heights = new int[count];
		for (int i = 0; i < heights.length; i++) {
			heights[i] = uniformHeight;
		}
		configure(viewMode, view, heights, gap, paging, scrollMode, loop, cursor, scrollOffset);
	}

	public final void setItems(int viewMode, int[] view, int[] heights, int gap,
			boolean paging, int scrollMode, boolean loop) {
		configure(viewMode, view, heights, gap, paging, scrollMode, loop, 0, -1);
	}

	private void configure(int mode, int[] view, int[] heights, int gap,
			boolean paging, int scrollMode, boolean loop, int cursor, int scrollOffset) {
		viewMode = mode;
		viewTop = view[1] + 4;
		viewHeight = view[3] - 8;
		itemHeights = heights;
		ScrollMenu.gap = gap;
		this.scrollMode = scrollMode;
		showsCursor = true;
		if (this.scrollMode == 1) {
			showsCursor = false;
		}
		this.cursor = cursor;
		firstVisible = 0;
		this.scrollOffset = scrollOffset;
		this.loop = loop;

		contentHeight = totalSize(itemHeights.length - 1, true);

		// Check if all items have the same height
		boolean uniformHeight = true;
		int firstHeight = itemHeights[0];
		for (int i = 1; i < itemHeights.length && uniformHeight; i++) {
			if (firstHeight != itemHeights[i]) {
				uniformHeight = false;
			}
		}

		if (contentHeight <= viewHeight) {
			this.scrollOffset = viewTop + (viewHeight - contentHeight >> 1);
			overflows = false;
		} else {
			overflows = true;
			if (paging && uniformHeight) {
				// Page mode: snap to fit complete items
				int itemsPerPage;
				int pageHeight = (itemsPerPage = viewHeight / (itemHeights[0] + gap)) * (itemHeights[0] + gap);
				if (pageHeight + itemHeights[0] <= viewHeight) {
					pageHeight += itemHeights[0];
				} else {
					pageHeight -= gap;
				}
				viewTop += viewHeight - pageHeight >> 1;
				viewHeight = pageHeight;
			}
			if (this.scrollOffset == -1) {
				this.scrollOffset = viewTop - totalSize(firstVisible - 1, true);
			}
		}
		computeVisible();
	}

	private void computeVisible() {
		firstVisible = -1;
		lastVisible = itemHeights.length - 1;
		int y = scrollOffset;

		for (int i = 0; i < itemHeights.length; i++) {
			if (firstVisible == -1 && y + itemHeights[i] > viewTop) {
				firstVisible = i;
			}
			if (y >= viewTop + viewHeight) {
				lastVisible = i - 1;
				return;
			}
			y += itemHeights[i] + gap;
		}
	}

	private static int totalSize(int end, boolean includeEnd) {
		int total = 0;
		for (int i = 0; i <= end && i < itemHeights.length; i++) {
			total += itemHeights[i];
			if (i < itemHeights.length - 1 && (i < end || includeEnd)) {
				total += gap;
			}
		}
		return total;
	}

	private void applyScroll(long deltaTime, int dir, int speed, int mode) {
		direction = dir;
		if (itemHeights == null) {
			return;
		}
		if (mode == -1) {
			mode = scrollMode;
		}
		if (mode == 0) {
			if (direction == 0) {
				if (cursor < itemHeights.length - 1) {
					cursor++;
				} else if (firstVisible != 0) {
					cursor = 0;
					firstVisible = 0;
					lastVisible = viewHeight / (itemHeights[0] + gap);
					scrollOffset = viewTop;
				} else {
					cursor = 0;
				}

				if (contentHeight > viewHeight && cursor >= lastVisible) {
					lastVisible = cursor + 1;
					if (lastVisible > itemHeights.length - 1) {
						lastVisible = itemHeights.length - 1;
					}
				} else if (cursor < lastVisible - 1
						|| scrollOffset + totalSize(lastVisible, false) <= viewTop + viewHeight) {
					return;
				}
				scrollOffset = viewTop + viewHeight - totalSize(lastVisible, false);
				int prevSize = totalSize(cursor - 1, true);
				if (scrollOffset + prevSize < viewTop) {
					scrollOffset = viewTop - prevSize;
				}
				if (scrollOffset > viewTop) {
					scrollOffset = viewTop;
				}
			} else if (direction == 1) {
				if (cursor > 0) {
					cursor--;
				} else if (lastVisible != itemHeights.length - 1) {
					cursor = itemHeights.length - 1;
					firstVisible = itemHeights.length - viewHeight / (itemHeights[0] + gap) - 1;
					lastVisible = itemHeights.length - 1;
					scrollOffset = viewTop + viewHeight - totalSize(lastVisible, false);
				} else {
					cursor = itemHeights.length - 1;
				}

				if (contentHeight > viewHeight && cursor <= firstVisible) {
					firstVisible = cursor - 1;
					if (firstVisible < 0) {
						firstVisible = 0;
					}
				} else if (cursor != firstVisible + 1
						|| scrollOffset + totalSize(firstVisible - 1, false) >= viewTop) {
					return;
				}
				scrollOffset = viewTop - totalSize(firstVisible - 1, true);
				int curSize = totalSize(cursor, false);
				if (scrollOffset + curSize > viewTop + viewHeight) {
					scrollOffset = viewTop + viewHeight - curSize;
				}
				if (scrollOffset + contentHeight < viewTop + viewHeight) {
					scrollOffset = viewTop;
				}
			}
		} else if (mode == 1 && contentHeight > viewHeight) {
			if (direction == 0) {
				scrollOffset -= speed;
			} else if (direction == 1) {
				scrollOffset += speed;
			}
			if (scrollOffset + contentHeight < viewTop + viewHeight) {
				scrollOffset = viewTop + viewHeight - contentHeight;
			} else if (scrollOffset > viewTop) {
				scrollOffset = viewTop;
			}
		}
		computeVisible();
	}

	public final void onKey(char keyCode, long deltaTime) {
		switch (keyCode) {
			case '2':
			case '\u0005':
				direction = 1;
				applyScroll(deltaTime, 1, 2, -1);
				break;
			case '8':
			case '\u0006':
				direction = 0;
				applyScroll(deltaTime, 0, 2, -1);
				break;
			default:
				break;
		}
	}

	public final void clearDirection() {
		direction = -1;
	}

	public final int getScrollPosition() {
		int pos = scrollOffset;
		for (int i = 0; i < firstVisible; i++) {
			pos += itemHeights[i] + gap;
		}
		return pos;
	}

	public static int itemSpan(int index) {
		return itemHeights[index] + gap;
	}

	public final void paint(Graphics g, int color) {
		g.setClip(0, 0, 128, 128);
		if (scrollMode == 1) {
			if (scrollOffset != viewTop) {
				drawArrow(g, 64, viewTop - 4 + 1, 2, true, color);
			}
			if (scrollOffset != viewTop + viewHeight - contentHeight) {
				drawArrow(g, 64, viewTop + viewHeight + 1, 2, false, color);
			}
		}
		if (viewMode == 0) {
			if (cursor > 0) {
				drawArrow(g, 64, viewTop - 4 + 1, 2, true, color);
			}
			if (cursor >= itemHeights.length - 1) {
				return;
			}
		} else {
			if (firstVisible > 0) {
				drawArrow(g, 64, viewTop - 4 + 1, 2, true, color);
			}
			if (lastVisible >= itemHeights.length - 1) {
				return;
			}
		}
		drawArrow(g, 64, viewTop + viewHeight + 1, 2, false, color);
	}

	private static void drawArrow(Graphics g, int x, int y, int size, boolean up, int color) {
		g.setColor(color);
		int base = 0;
		if (!up) {
			base = size - 1;
		}
		for (int i = 0; i < size; i++) {
			g.drawLine(x - (base - i), y + i, x + (base - i), y + i);
		}
	}
}
