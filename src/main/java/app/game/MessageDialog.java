package app.game;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import z.playw.ibomber.Mid;

/**
 * Message dialog with scrollable word-wrapped text, confirm and text-input
 * modes. It runs either as a blocking modal loop or as a window whose loop
 * only repaints and polls keys.
 */
public final class MessageDialog {

    static final int frameDurationMs = 40;
    public static long frameAccumulator = 0;

    // State ---------------------------
    private boolean keepGoing;

    // Modal result --------------------
    public int result = 0;
    public int command;
    public GameCanvas canvas;

    // Dialog types:
    // 0: message (scrollable text)
    // 1: confirm (scrollable text)
    // 2: message without soft keys
    // 3: single text input
    // 4: two-field input, second field masked
    // 5: full-screen scrolling text

    public TextRenderer font;
    public int type = 0;
    public int layout = 0;
    public char[] text = new char[0];
    public char[] caption = new char[0];
    public StringBuffer entry = new StringBuffer();
    public StringBuffer secret = new StringBuffer();
    public short[][] lines;
    public char[] title = new char[0];
    public int offsetX = 0;
    public int offsetY = 0;
    public int width = 0;
    public int height = 0;
    public int textTop = 0;
    public int bottom = 0;
    public int borderSpan = 0;
    public int borderWidth = 0;
    public int textLeft = 0;
    public int contentTop = 0;
    public int contentWidth = 0;
    public int contentHeight = 0;
    public int textHeight = 0;
    public int inputTop = 0;
    public int scrollAction = -1;
    public boolean scrollable = false;
    public boolean active = true;
    public int scrollPos = 0;
    public int visibleLines = 0;
    public long lastTick = 0;
    private boolean showingEntry = true;

    private MessageDialog(int type, int layout, char[] text, char[] title,
        TextRenderer font, GameCanvas canvas, int navButtons)
    {
        init(type, layout, text, new char[0], title, font, canvas, navButtons);
    }

    private void init(int type, int layout, char[] text, char[] caption,
        char[] title, TextRenderer font, GameCanvas canvas, int navButtons)
    {
        this.type = type;
        this.layout = layout;
        this.text = text;
        this.caption = caption;
        this.title = title;
        command = (byte) navButtons;
        this.font = font;
        this.canvas = canvas;
        scrollable = false;
        active = true;

        // Layout bounds on the 128 x 128 screen.
        switch (layout) {
        case 0:
            offsetX = 6;
            offsetY = 12;
            width = 115;
            height = 96;
            break;
        case 2:
        case 1:
            offsetX = 6;
            offsetY = 12;
            width = 115;
            height = 104;
            break;
        case 3:
            offsetX = 0;
            offsetY = 0;
            width = 128;
            height = 128;
            break;
        }
        textTop = offsetY + 2;
        bottom = offsetY + this.height - 2;
        borderWidth = 2;

        borderSpan = borderWidth * 2;
        textLeft = offsetX + 2;
        contentTop = textTop + borderWidth + 2;
        contentWidth = width - 4;
        contentHeight = this.height - 4 - (borderWidth << 1) - 4;

        if (text != null) {
            lines = font.wrapLines(text, contentWidth);
            textHeight = (
                lines.length *
                (
                    font.charHeight +
                    font.lineSpacing)
                ) - font.lineSpacing;
            scrollAction = -1;
            if (textHeight > contentHeight) {
                scrollable = true;
            }
        }
        visibleLines = contentHeight /
            (font.charHeight + font.lineSpacing);

        // Centre the text and input box vertically.
        switch (layout) {
        case 2:
            contentTop += (contentHeight - textHeight - (16) - 8) >> 1;
            inputTop = contentTop + textHeight + 8;
        }
    }

    public final void paint(Graphics g) {
        paintBackground(g);
        paintContent(g);
        if (scrollable) {
            paintScrollIndicators(g, -1);
        }
        if (type != 2) {
            GameCanvas.softKeysDirty = true;
            GameCanvas.commandBarDirty = true;
            GameCanvas.drawHints(g, command);
        }
    }

    private void paintBackground(Graphics g) {
        g.setClip(0, 0, 128, 128);
        switch (layout) {
        case 0:
            if (type == 5) {
                g.setClip(0,
                    0, ((Displayable) canvas).getWidth(),
                    ((Displayable) canvas).getHeight());
                g.fillRect(
                    0,
                    0,
                    ((Displayable) canvas).getWidth(),
                    ((Displayable) canvas).getHeight()
                );
            }
            else {
                GameCanvas.fillRectColor(g,
                    0, 0, 128, 128,
                    -16777216);
            }
            return;
        case 1:
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            g.drawImage(GameCanvas.menuBackground, 64, 64, 3);
            return;
        }
        g.setColor(0);
        g.fillRect(0,
            0,
            128,
            128
        );
    }


    private void paintContent(Graphics g) {
        if (title != null && !title.equals("")) {
            GameCanvas.fonts[GameCanvas.mainFont].drawWrapped(g,
                title, 0,
                0, 128, 12, 3);
        }
        g.setClip(textLeft,
            contentTop, contentWidth,
            contentHeight);
        switch (type) {
        case 0:
        case 1:
        case 2:
            if (scrollable) {
                font.drawLines(g,
                    text, lines,
                    textLeft,
                    contentTop - scrollPos % (
                        font.charHeight +
                        font.lineSpacing
                    ),
                    contentWidth,
                    3,
                    scrollPos /
                    (font.charHeight + font.lineSpacing),
                    visibleLines + 1
                );
                return;
            }

            font.drawWrapped(g,
                text,
                textLeft,
                contentTop,
                contentWidth,
                contentHeight,
                3);
            return;
        case 3:
            font.drawWrapped(g,
                text,
                textLeft,
                contentTop,
                contentWidth,
                contentHeight,
                17);
            g.drawRect(4, inputTop, 119, 15);
            font.drawWrapped(g,
                GameCanvas.keyInput.buffer.toString(),
                4,
                inputTop,
                120,
                16,
                3);
            return;
        case 4:
            paintInputFields(g);
            break;
        case 5:
            g.setClip(
                0,
                0,
                ((Displayable) canvas).getWidth(),
                ((Displayable) canvas).getHeight()
            );
            font.drawLines(g,
                text,
                lines,
                textLeft,
                contentTop + 2 - scrollPos % (
                    font.charHeight +
                    font.lineSpacing),
                ((Displayable) canvas).getWidth(),
                3,
                scrollPos / (
                    font.charHeight +
                    font.lineSpacing),
                visibleLines + 2
            );
            return;
        }
    }

    private void paintInputFields(Graphics g) {
        font.drawWrapped(g,
            text,
            textLeft,
            contentTop - (16 + 5),
            contentWidth,
            contentHeight,
            17);
        g.drawRect(4, inputTop - (16 + 5), 119, 15);
        if (showingEntry) {
            GameCanvas.keyInput.buffer = entry;
        }
        font.drawWrapped(g,
            entry.toString(),
            4,
            inputTop - (16 + 5),
            120,
            16,
            3);
        font.drawWrapped(g,
            caption,
            textLeft,
            (contentTop + 16 + 5),
            contentWidth,
            contentHeight,
            17
        );
        g.drawRect(4, inputTop + (16 + 5), 119, 15);
        if (!showingEntry) {
            GameCanvas.keyInput.buffer = secret;
        }
        // The second field is shown masked.
        String secretCopy = "";
        for (int i = 0; i < secret.length(); i++) {
            secretCopy += "X";
        }
        font.drawWrapped(g,
            secretCopy,
            4,
            inputTop + (16 + 5),
            120,
            16,
            3);
    }

    private void paintScrollIndicators(Graphics g, int arrowColor) {
        int arrowX;
        int arrowY;
        int mid;
        if (!scrollable) {
            return;
        }
        g.setColor(arrowColor);
        g.setClip(0, 0, 128, 128);
        for (int i = 0; i < borderWidth; i++) {
            arrowX = borderSpan - 2 * i;
            mid = (128 - arrowX) >> 1;
            if (scrollPos < ((lines.length - visibleLines) *
                (
                    font.charHeight +
                    font.lineSpacing))) {
                arrowY = bottom - borderWidth + i;
                g.drawLine(
                    mid,
                    arrowY,
                    (mid + arrowX) - 1,
                    arrowY
                );
            }
            if (scrollPos > 0) {
                arrowY = (textTop + borderWidth) - i;
                g.drawLine(
                    mid,
                    arrowY - 1,
                    (mid + arrowX) - 1,
                    arrowY - 1
                );
            }
        }
    }

    //--------------------------------------------------------------
    // Public entry points for modal and window presentation.
    //--------------------------------------------------------------
    public static int showModal(int type, int layout, char[] text,
        char[] title, TextRenderer font, GameCanvas canvas,
        int navButtons)
    {
        GameCanvas.overlay = new MessageDialog(type,
            layout,
            text,
            title,
            font,
            canvas,
            navButtons
        );
        GameCanvas.overlay.runLoop();
        int result = GameCanvas.overlay.result;
        GameCanvas.overlay = null;
        System.gc();
        return result;
    }

    public static int showWindow(int type, int layout, char[] text,
        char[] title, TextRenderer font, GameCanvas canvas,
        int navButtons)
    {
        GameCanvas.dialog = new MessageDialog(type,
            layout,
            text,
            title,
            font,
            canvas,
            navButtons
        );
        GameCanvas.keyInput.reset();
        GameCanvas.releaseAllKeys();
        GameCanvas.dialog.runTimed();
        GameCanvas.dialog = null;
        return 0;
    }

    //--------------------------------------------------------------
    // Per-frame update: applies held scrolling and refreshes the
    // soft-key mask of input dialogs.
    //--------------------------------------------------------------
    private void update() {
        if (GameCanvas.player == null) {
            frameAccumulator += frameDurationMs;
        }
        if (GameCanvas.pauseRequested && type != 5) {
            showWindow(1, 3, GameCanvas.languageStrings[19].toCharArray(),
                null,
                GameCanvas.fonts[GameCanvas.mainFont],
                Mid.canvas,
                1);
            GameCanvas.pauseRequested = false;
            return;
        }

        if (scrollable) {
            if (scrollAction == 1) {
                scrollUp(2);
            }
            else if (scrollAction == 2) {
                scrollDown(2);
            }
        }
        switch (type) {
        case 3:
            if (GameCanvas.keyInput.buffer.length() == 0) {
                command = 4;
                break;
            }
            else if (GameCanvas.keyInput.buffer.length() < 3) {
                command = 8;
                break;
            }
            else if (GameCanvas.keyInput.buffer.length() >= 3) {
                command = 9;
                break;
            }
            return;
        case 4:
            int needed = 2;
            if (!showingEntry) {
                needed = 4;
            }
            if (GameCanvas.keyInput.buffer.length() == 0) {
                command = 4;
                break;
            }
            else if (GameCanvas.keyInput.buffer.length() < needed) {
                command = 8;
                break;
            }
            else if (GameCanvas.keyInput.buffer.length() >= needed) {
                command = 9;
                break;
            }
            return;
        }
    }

    //--------------------------------------------------------------
    // Key polling: drains the queued keyboard events.
    //--------------------------------------------------------------
    private void pollKeys() {
        boolean canInput = (
                (GameCanvas.keyInput != null) &&
                active
        );
        if (!canInput) {
            return;
        }
        while (GameCanvas.keyInput.ready) {
            scrollAction = -1;
            char code = GameCanvas.keyInput.nextChar();
            switch (GameCanvas.keyInput.keyKind) {
            case 0:
                onKey(code);
                continue;
            case 1:
                scrollAction = -1;
                canvas.onChar(code);
                continue;
            default:
                continue;
            }
        }
        GameCanvas.keyInput.keyKind = -100;
    }

    /**
     * Handles a single key press, branching on the active dialog type.
     * Mutates result/keepGoing and the text-entry buffers.
     */
    private void onKey(char key) {
        switch (key) {
        case '\0':
        case '\u0002':
        case '5':
            switch (type) {
            case 0:
                if (((command & 1) != 1) &&
                    ((command & 16) != 16)) {
                    return;
                }
                result = 1;
                break;
            case 1:
                result = 1;
                break;
            case 3:
                if ((command & 1) != 1) {
                    return;
                }
                result = 1;
                break;
            case 4:
                if ((command & 1) == 1 && showingEntry) {
                    showingEntry = false;
                    GameCanvas.keyInput.buffer.toString();
                    GameCanvas.keyInput.buffer = new StringBuffer();
                    return;
                }
                if ((command & 1) == 1 && !showingEntry) {
                    GameCanvas.keyInput.buffer.toString();
                    result = 1;
                    break;
                }
                return;
            default:
                return;
            }
            keepGoing = false;
            return;
        case '\u0001':
            switch (type) {
            case 0:
                if ((
                        (command & 4) == 4) ||
                        ((command & 2) == 2) ||
                        ((command & 32) == 32)) {
                        keepGoing = false;
                }
                return;
            case 1:
                if ((
                    (command & 4) == 4) ||
                    ((command & 2) == 2) ||
                    ((command & 32) == 32) ) {
                        result = 2;
                        keepGoing = false;
                    }
                return;
            case 3:
                delete();
                return;
            case 4:
                backspace(true);
                return;
            }
            return;
        case '\u0005':
        case '2':
            switch (type) {
            case 4:
                if (!showingEntry) {
                    showingEntry = true;
                }
                return;
            default:
                if (scrollable) {
                    scrollAction = 1;
                    scrollUp(2);
                }
                return;
            }
        case '\u0006':
        case '8':
            switch (type) {
            case 4:
                if ((command & 1) == 1 && showingEntry) {
                    showingEntry = false;
                    GameCanvas.keyInput.buffer.toString();
                    GameCanvas.keyInput.buffer = new StringBuffer();
                }
                return;
            default:
                if (scrollable) {
                    scrollAction = 2;
                    scrollDown(2);
                }
                return;
            }
        case '\t':
            switch (type) {
            case 3:
            case 4:
                delete();
                return;
            }
            return;
        default:
            return;
        }
    }

    // Utility --------------------------
    /**
     * Removes the last character from the active text-entry buffer and
     * signals dialog exit when the buffer is empty.
     */
    private void delete() {
        if (GameCanvas.keyInput.buffer.length() > 0) {
            GameCanvas.keyInput.buffer.deleteCharAt(GameCanvas.keyInput.buffer.length() - 1);
            return;
        }
        keepGoing = false;
    }

    /**
     * Deletes the last buffer character; when the buffer is empty it
     * either returns to the first text field or leaves the dialog.
     */
    private void backspace(boolean allowToggle) {
        if (GameCanvas.keyInput.buffer.length() > 0) {
            StringBuffer index = GameCanvas.keyInput.buffer;
            index.deleteCharAt(GameCanvas.keyInput.buffer.length() - 1);
            return;
        }
        if (allowToggle && !showingEntry) {
            showingEntry = true;
            return;
        }
        keepGoing = false;
    }

    private boolean scrollDown(int amount) {
        scrollPos += amount;
        if (scrollPos >= ((lines.length - visibleLines)
            *
            (
                font.charHeight +
                font.lineSpacing)
            ) ) {
            scrollPos = (lines.length - visibleLines)
                *
                (
                    font.charHeight +
                    font.lineSpacing);
            return true;
        }
        return false;
    }

    private boolean scrollUp(int amount) {
        scrollPos -= amount;
        if (scrollPos < 0) {
            scrollPos = 0;
            return true;
        }
        return false;
    }

    private void runLoop() {
        GameCanvas.keyInput.reset();

        GameCanvas.lastFrameTime = System.currentTimeMillis();
        GameCanvas.tickAccumulator = 0;
        int repaintBudget;

        keepGoing = true;
        while (keepGoing && GameCanvas.running) {
            GameCanvas.frameDirty = false;
            repaintBudget = (int) (GameCanvas.tickAccumulator + GameCanvas.elapsedMillis());
            GameCanvas.tickAccumulator = repaintBudget;
            while (GameCanvas.tickAccumulator > frameDurationMs) {
                if (keepGoing == false) {
                    break;
                }
                GameCanvas.frameDirty = true;
                update();
                GameCanvas.tickAccumulator -= frameDurationMs;
            }

            if (GameCanvas.frameDirty) {
                canvas.repaint();
                canvas.serviceRepaints();
            }
            try {
                Thread.sleep(5L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            pollKeys();
        }

        GameCanvas.keyInput.reset();
    }

    private void runTimed() {
        boolean canvasPainted = false;
        long elapsed = 0;
        lastTick = System.currentTimeMillis();
        keepGoing = true;
        while (keepGoing && GameCanvas.running) {
            canvasPainted = false;
            elapsed += frameDelta();
            // Only paces repaints; no per-frame update runs here.
            while (elapsed > frameDurationMs) {
                canvasPainted = true;
                elapsed -= frameDurationMs;
            }

                // Canvas.paint --------
                if (canvasPainted) {
                    canvas.repaint();
                    canvas.serviceRepaints();
                }
                try {
                    Thread.sleep(5L);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                pollKeys();
        }

        GameCanvas.keyInput.reset();
    }

    private long frameDelta()
    {
        long now = System.currentTimeMillis();
        long elapsed = now - lastTick;
        lastTick = now;
        return elapsed < 160L ? elapsed : 160L;
    }
}
