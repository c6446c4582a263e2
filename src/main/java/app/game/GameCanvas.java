package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.ibomber.Mid;

public final class GameCanvas extends Canvas {
    public static Terrain terrain = null;
    public static MissionTargets missionTargets = null;
    public static TileMap mapLayer = null;
    public static Hero player = null;

    public static GlyphSheet[] unitSprites = null;
    public static GlyphSheet[] bombSprites = null;
    public static GlyphSheet medalSprites = null;
    public static GlyphSheet powerUpSprites = null;
    public static GlyphSheet buildingSprites = null;
    public static GlyphSheet hudSprites = null;
    public static GlyphSheet crosshairSprite = null;
    public static GlyphSheet checkboxSprite = null;
    public static GlyphSheet fxSprite = null;
    public static int tutorialPage = 0;
    public static Actor[] sprites = new Actor[150];
    public static int lastSpriteIndex = 0;
    public static MessageDialog overlay = null;
    public static MessageDialog confirmDialog = null;
    public static MessageDialog dialog = null;
    public static final char[][] patterns = {{'1', '1', '1'}, {'3', '3', '3'}, {'7', '7', '7'}};
    public static final int patternCount = patterns.length;
    public static byte patternIndex = -1;
    public static byte patternPos = 0;
    public static boolean[] patternDone = new boolean[patternCount];
    public static byte screenState = -1;
    public static byte nextScreenState = -1;
    public static byte menuId = 0;
    public static boolean firstRun = false;
    public static byte gameState = 0;
    public static byte previousGameState = -1;
    public static long lastPromptTime = 0L;
    public static Image logoZed;
    public static Image logoCobra;
    public static int logoHeight;
    public static int logoWidth;
    public static long lastTransitionTime;
    public static int screenStep = 0;
    public static String[] languageStrings;
    public static int levelIndex = 0;
    public static int unlockedLevel = 0;
    public static boolean hasSave = false;
    public static int score = 0;
    public static int killCount = 0;
    public static int accuracy = 0;
    public static int missCount = 0;
    public static int hitCount = 0;
    public static long roundTimeMs = 0L;
    public static long roundStartTicks = 0L;
    public static final int[] bounties = new int[]{50, 75, 100, 50, 75, 100, 50, 75, 100, 25};
    public static int[] timeBonus = new int[]{500, 300, 150, 0};
    public static int[] accuracyBonus = new int[]{500, 300, 150, 0};
    public static int[] statistics = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int[][] medals = new int[][]{{0, 0, 20, 9}, {0, 0, 1, 13}, {0, 0, 200, 5}, {0, 0, 15, 1}, {0, 0, 10, 2}, {0, 0, 50, 10}, {0, 0, 50, 6}, {0, 0, 8, 14}, {0, 0, 5000, 11}, {0, 0, 10, 7}, {0, 0, 50, 3}, {0, 0, 8, 15}};
    public static Image menuBackground;
    public static final String[] fontNames = new String[]{"smallfont", "dial_numbers"};
    public static int statsFont = 0;
    public static int mainFont = 0;
    public static int listFont = 0;
    public static int valueFont = 0;
    public static int hudFont = 0;
    public static int dialogFont = 0;
    public static int digitFont = 1;
    public static TextRenderer[] fonts = null;
    public static int[][] highScores = null;
    public static KeyInput keyInput = new KeyInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
    public static boolean inputEnabled = true;
    public static int[] heldKeys = new int[]{0, 0, 0, 0, 0};
    private boolean menuLoaded;
    public static byte softKeyFlags = 0;
    public static boolean leftHint;
    public static boolean rightHint;
    public static short[] menuTitleIds = new short[]{0, 5, 7, 6, 14, 8, 4, 19, 33, 90, 116, 91, 101, 59};
    public static short[][] menuItemIds = new short[][]{{4, 5, 90, 9, 14, 17}, {7, 88}, Mid.languageIds, {23, 24}, {15, 16, 116}, new short[0], new short[0], {20, 59, 21}, new short[0], {8, 91, 101}, new short[0], new short[0], new short[0]};
    public static short[] itemIds;
    public static byte[] savedState = new byte[40];
    public static int savedSlot = -1;
    public static Image splashImage = null;
    public static int[] menuLayout = new int[4];
    public static int loadProgress = 0;
    public static int loadTotal = 0;
    public static boolean loading = false;
    public static byte[] pathModes = null;
    public static int objectLayerType = 0;
    public static boolean softKeysDirty = false;
    public static boolean commandBarDirty = false;
    public static int[][] paths = null;
    public static final String[] saveNames = new String[]{"hs189","gd189","st189"};
    public static int hideCount = 0;
    public static int showCount = 0;
    public boolean titleDrawn;
    public static long gameTicks = 0L;
    public static long nextInputTick = 0L;
    public static long retryStartTicks = 0L;
    public static long retryDelay = 3000L;
    public static boolean pauseRequested = false;
    private static ScrollMenu scrollMenu;
    public static boolean unusedFlag = false;
    public static boolean exitRequested = false;
    public static boolean running = false;
    public static boolean frameDirty = false;
    public static boolean processing = false;
    public static long totalElapsed = 0L;
    public static long lastFrameTime;
    public static int tickAccumulator;

    public static void advanceMedal(int medal) {
        if (medal == 11 && screenState == 5) {
            medals[medal][0] = -1;
            writeSave(1);
        } else if (medals[medal][0] == 0) {
            if (medal == 8) {
                medals[medal][1] = Math.min(medals[medal][1] + score, medals[medal][2]);
            } else {
                medals[medal][1] = Math.min(medals[medal][1] + 1, medals[medal][2]);
            }

            if (medals[medal][1] == medals[medal][2]) {
                medals[medal][0] = 1;
            }
        }

    }

    public GameCanvas() {
        this.titleDrawn = false;
        this.setFullScreen(true);
        releaseAllKeys();
        requestScreen((byte)0);
        applyState();
    }

    private void setFullScreen(boolean fullScreen) {
        this.setFullScreenMode(fullScreen);
    }

    // Tracks progress through the key sequences in patterns; a finished sequence is marked in patternDone.
    private static void matchPattern(char key) {
        if (patternIndex == -1 || key != patterns[patternIndex][patternPos]) {
            patternIndex = -1;

            for(byte pattern = 0; pattern < patternCount; ++pattern) {
                if (key == patterns[pattern][0]) {
                    patternIndex = pattern;
                    patternPos = 1;
                }
            }
        } else if (patternIndex != -1 && ++patternPos == patterns[patternIndex].length) {
            patternDone[patternIndex] = true;
            patternIndex = -1;
        }

    }

    public static final void releaseAllKeys() {
        for(int i = 0; i < heldKeys.length; ++i) {
            heldKeys[i] = 0;
        }

    }

    private static void holdKey(byte key) {
        for(int i = 0; i < heldKeys.length; ++i) {
            if (heldKeys[i] > 0) {
                ++heldKeys[i];
            }
        }

        heldKeys[key] = 1;
    }

    private static void releaseKey(byte key) {
        int order = heldKeys[key];
        heldKeys[key] = 0;

        for(int i = 0; i < heldKeys.length; ++i) {
            if (heldKeys[i] > order) {
                --heldKeys[i];
            }
        }

    }

    private void advanceLoading() {
        if (loading) {
            ++loadProgress;
            this.repaint();
            this.serviceRepaints();
        }
    }

    private static void loadLogos() {
        loading = true;
        loadTotal = 2;
        loadProgress = 0;
        logoZed = ResourceLoader.getInstance().loadImage("zed.png");
        logoCobra = ResourceLoader.getInstance().loadImage("cobra_logo.png");
        logoHeight = logoZed.getHeight();
        logoWidth = logoZed.getWidth();
        loading = false;
    }

    private static void unloadLogos() {
        logoZed = null;
        logoCobra = null;
    }

    private void loadMenu() {
        if (!this.menuLoaded) {
            loading = true;
            loadTotal = 5;
            loadProgress = 0;
            this.advanceLoading();
            medalSprites = new GlyphSheet(ResourceLoader.getInstance().loadBytes("medals", false), 0, 1, true);
            this.advanceLoading();
            this.advanceLoading();
            if (menuBackground == null) {
                menuBackground = ResourceLoader.getInstance().loadImage("mbg.png");
            }

            this.advanceLoading();
            powerUpSprites = new GlyphSheet(ResourceLoader.getInstance().loadBytes("power_ups", false), 0, 1, true);
            this.advanceLoading();
            this.menuLoaded = true;
            loading = false;
        }

    }

    private void unloadMenu() {
        if (this.menuLoaded) {
            medalSprites = null;
            System.gc();
            this.menuLoaded = false;
        }

    }

    private void loadFonts() {
        fonts = new TextRenderer[fontNames.length];

        for(int i = 0; i < fonts.length; ++i) {
            fonts[i] = new TextRenderer(ResourceLoader.getInstance().loadBytes(fontNames[i], false), 0);
            this.advanceLoading();
        }

    }

    private void loadLevel() {
        loading = true;
        loadTotal = 8 + GameData.unitSprites.length + GameData.bombNames.length;
        loadProgress = 0;
        this.advanceLoading();
        mapLayer = new TileMap((byte)2, (byte)1);
        mapLayer.loadMap("map", levelIndex);
        this.advanceLoading();
        mapLayer.setTileSet(0, "tileset.png");
        this.advanceLoading();
        if (terrain == null) {
            terrain = new Terrain();
        }

        terrain.init();
        this.advanceLoading();
        unitSprites = new GlyphSheet[GameData.unitSprites.length];

        int i;
        for(i = 0; i < unitSprites.length; ++i) {
            if (GameData.unitSprites[i] != null) {
                unitSprites[i] = new GlyphSheet(ResourceLoader.getInstance().loadBytes(GameData.unitSprites[i], false), 0, 1, true);
            }

            this.advanceLoading();
        }

        bombSprites = new GlyphSheet[GameData.bombNames.length];

        for(i = 0; i < bombSprites.length; ++i) {
            bombSprites[i] = new GlyphSheet(ResourceLoader.getInstance().loadBytes(GameData.bombNames[i], false), 0, 1, true);
            this.advanceLoading();
        }

        if (menuBackground == null) {
            menuBackground = ResourceLoader.getInstance().loadImage("mbg.png");
        }

        buildingSprites = new GlyphSheet(ResourceLoader.getInstance().loadBytes("buildings", false), 0, 1, true);
        this.advanceLoading();
        checkboxSprite = new GlyphSheet(ResourceLoader.getInstance().loadBytes("checkbox", false), 0, 1, true);
        this.advanceLoading();
        fxSprite = new GlyphSheet(ResourceLoader.getInstance().loadBytes("fx", false), 0, 1, true);
        this.advanceLoading();
        crosshairSprite = new GlyphSheet(ResourceLoader.getInstance().loadBytes("crosshair", false), 0, 1, true);
        this.advanceLoading();
        loading = false;
    }

    private static void unloadLevel() {
        mapLayer = null;

        int i;
        for(i = 0; i < unitSprites.length; ++i) {
            unitSprites[i] = null;
        }

        unitSprites = null;

        for(i = 0; i < bombSprites.length; ++i) {
            bombSprites[i] = null;
        }

        bombSprites = null;
        buildingSprites = null;
        checkboxSprite = null;
        crosshairSprite = null;
        sprites = null;
        player = null;
        terrain = null;
        fxSprite = null;
        Terrain.buffer = null;
        menuId = -1;
        System.gc();
    }

    private final void requestGameScreen() {
        requestScreen((byte)3);
    }

    public final ObjectEntry newObjectEntry() {
        return new ObjectEntry();
    }

    private void startGame() {
        score = 0;
        killCount = 0;
        missCount = 0;
        hitCount = 0;
        accuracy = 0;
        roundTimeMs = 0L;
        if (player == null) {
            player = new Hero();
        }

        player.reset();
        sprites = new Actor[150];
        mapLayer.applyObjects();
        terrain.follow();
        if (missionTargets == null) {
            missionTargets = new MissionTargets();
        }

        missionTargets.setup(levelIndex, sprites);
        readSave(2);
        setGameState((byte)0);
        keyInput.reset();
        releaseAllKeys();
    }

    private static void loadLanguage(int language, boolean store) {
        if (store) {
            Mid.languageIndex = language;
            Mid.saveLanguage();
        }

        String[] commonLines = readLines("gen_lang" + Mid.languageCodes[Mid.languageIndex] + ".dat");
        String[] gameLines = readLines("lang" + Mid.languageCodes[Mid.languageIndex] + ".dat");
        languageStrings = new String[commonLines.length + gameLines.length];

        int i;
        for(i = 0; i < commonLines.length; ++i) {
            languageStrings[i] = commonLines[i];
        }

        for(int j = 0; j < gameLines.length; ++j) {
            languageStrings[i + j] = gameLines[j];
        }

    }

    private static String replaceAll(String text, String target, String replacement) {
        if (text.length() == 0) {
            return text;
        } else {
            int targetLength;
            if ((targetLength = target.length()) == 0) {
                return text;
            } else {
                StringBuffer result = new StringBuffer();

                int index;
                for(; (index = text.indexOf(target)) != -1; text = text.substring(index + targetLength)) {
                    if (index != 0) {
                        result.append(text.substring(0, index) + replacement);
                    } else {
                        result.append(replacement);
                    }
                }

                result.append(text);
                return result.toString();
            }
        }
    }

    private static String[] readLines(String name) {
        try {
            byte[] bytes = ResourceLoader.getInstance().loadBytes(name, true);
            Vector lines = new Vector();
            ByteArrayInputStream input;
            ByteArrayOutputStream line = new ByteArrayOutputStream();

            int b;
            for(input = new ByteArrayInputStream(bytes); (b = input.read()) != -1; ) {
                line.write(b);
                if (b == 10) {
                    lines.addElement(new String(line.toByteArray(), "UTF-8"));
                    line.reset();
                }
            }

            // A last line with no line break ends with the file.
            if (line.size() > 0) {
                lines.addElement(new String(line.toByteArray(), "UTF-8"));
            }

            String[] result = new String[lines.size()];

            for(int i = 0; i < lines.size(); ++i) {
                result[i] = (String)lines.elementAt(i);
                if (result[i].endsWith("\r\n")) {
                    result[i] = result[i].substring(0, result[i].length() - 2);
                }

                result[i] = replaceAll(result[i], "^", "\n");
            }

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean readSave(int slot) {
        DataInputStream in;
        if ((in = Mid.openRecord(saveNames[slot])) == null) {
            resetSave(slot);
            return false;
        } else {
            try {
                switch(slot) {
                    case 0:
                        if (highScores == null) {
                            highScores = new int[8][5];
                        }

                        for(int level = 0; level < 8; ++level) {
                            for(int i = 0; i < highScores[level].length; ++i) {
                                highScores[level][i] = in.readInt();
                            }
                        }
                        break;
                    case 1:
                        unlockedLevel = in.readInt();
                        hasSave = in.readBoolean();

                        for(int i = 0; i < 12; ++i) {
                            medals[i][0] = in.readInt();
                            medals[i][1] = in.readInt();
                        }
                        break;
                    case 2:
                        for(int i = 0; i < 10; ++i) {
                            statistics[i] = in.readInt();
                        }
                }

                return true;
            } catch (IOException e) {
                resetSave(slot);
                return false;
            }
        }
    }

    private static void resetSave(int slot) {
        switch(slot) {
            case 0:
                if (highScores == null) {
                    highScores = new int[8][5];
                }

                for(int level = 0; level < 8; ++level) {
                    for(int i = 0; i < highScores[level].length; ++i) {
                        highScores[level][i] = 0;
                    }
                }
                break;
            case 1:
                unlockedLevel = 0;
                hasSave = false;

                for(int i = 0; i < 12; ++i) {
                    medals[i][0] = 0;
                    medals[i][1] = 0;
                }
                break;
            case 2:
                for(int i = 0; i < 10; ++i) {
                    statistics[i] = 0;
                }
        }

        writeSave(slot);
    }

    private static void writeSave(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            switch(slot) {
                case 0:
                    for(int level = 0; level < 8; ++level) {
                        for(int i = 0; i < highScores[level].length; ++i) {
                            out.writeInt(highScores[level][i]);
                        }
                    }
                    break;
                case 1:
                    out.writeInt(unlockedLevel);
                    out.writeBoolean(hasSave);

                    for(int i = 0; i < 12; ++i) {
                        out.writeInt(medals[i][0]);
                        out.writeInt(medals[i][1]);
                    }
                    break;
                case 2:
                    for(int i = 0; i < 10; ++i) {
                        out.writeInt(statistics[i]);
                    }
            }

            Mid.saveRecord(saveNames[slot], bytes);
            out.close();
            bytes.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void showNotify() {
        ++showCount;
        this.requestPause();
    }

    public final void hideNotify() {
        ++hideCount;
        this.requestPause();
    }

    private void requestPause() {
        if (dialog == null && confirmDialog == null && languageStrings != null && !pauseRequested) {
            keyInput.reset();
            if (!loading) {
                pauseRequested = true;
            }

            Hero.firstDraw = true;
        }

        if (exitRequested) {
            this.stop();
            Mid.instance.quit();
        }

    }

    public final void paint(Graphics g) {
        this.renderFrame(g);
    }

    private void renderFrame(Graphics g) {
        if (!running) {
            fillRectColor(g, 0, 0, 128, 128, -16777216);
        } else {
            if (loading) {
                if (loadTotal > 0 && loadProgress <= loadTotal && loadProgress >= 0) {
                    this.renderLoadingBar(g);
                }

            } else {
                if (dialog != null) {
                    dialog.paint(g);
                } else if (overlay != null) {
                    overlay.paint(g);
                } else if (!processing) {
                    switch(screenState) {
                        case 0:
                            this.renderTitle(g);
                            break;
                        case 1:
                            this.renderIntro(g);
                            break;
                        case 2:
                            this.renderMenu(g);
                            break;
                        case 3:
                            this.renderPlaying(g);
                            break;
                        case 4:
                            this.renderStats(g);
                            break;
                        case 5:
                            this.renderShotDown(g);
                            break;
                        case 6:
                            this.renderEnding(g);
                            break;
                        case 7:
                            this.renderTutorial(g);
                            break;
                        default:
                            break;
                    }

                }
            }
        }
    }

    private static void renderIntro(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.drawImage(splashImage, 64, 64, 3);
        fonts[mainFont].drawWrapped(g, languageStrings[1], 0, 96, 128, 128, 17);
    }

    private void renderMenu(Graphics g) {
        drawBackground(g);
        g.setClip(0, 0, 128, 128);
        if (menuId == 13) {
            fonts[mainFont].drawWrapped(g, languageStrings[35 + levelIndex * 3 + 0], 0, 0, 128, 12, 3);
        } else if (ScrollMenu.viewMode == 3) {
            fonts[mainFont].drawWrapped(g, languageStrings[35 + levelIndex * 3 + 1], 0, 0, 128, 12, 3);
        } else {
            fonts[mainFont].drawWrapped(g, languageStrings[menuTitleIds[menuId]], 0, 0, 128, 12, 3);
        }

        drawMenu(g, scrollMenu);
        drawHints(g, softKeyFlags);
    }

    private void renderPlaying(Graphics g) {
        switch(gameState) {
            case 0:
                clearScreen(g);
                fonts[mainFont].drawLine(g, languageStrings[1], 64, 64, 3);
                break;
            case 1:
            case 2:
            case 3:
                g.setClip(0, 0, 128, 128 - Terrain.hudHeight);
                fillRectColor(g, 0, 0, 128, 128, 16711680);
                terrain.drawAt(g, -Terrain.offsetX(), -Terrain.offsetY());
                if (sprites != null) {
                    for(int i = 0; i < 150; ++i) {
                        if (sprites[i] != null) {
                            sprites[i].draw(g);
                        }
                    }
                }

                if (gameState == 3 && gameTicks / 200L % 2L == 0L) {
                    fonts[mainFont].drawWrapped(g, languageStrings[73], 0, 0, 128, 32, 3);
                }

                g.setClip(0, 0, 128, 128);
                player.draw(g);
                break;
            default:
        }
    }

    public static void fillRectColor(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    private void renderTitle(Graphics g) {
        this.titleDrawn = false;
        fillRectColor(g, 0, 0, 128, 128, 0);
        switch(screenStep) {
            case 0:
            case 3:
                g.setColor(1118481);
                g.fillRect(0, 0, 128, 128);
                break;
            case 1:
                g.drawImage(logoZed, 64, 64, 3);
                break;
            case 2:
                g.drawImage(logoCobra, 64, 64, 3);
        }

        this.titleDrawn = true;
    }

    private void drawMenu(Graphics g, ScrollMenu menu) {
        int y = menu.getScrollPosition();
        g.setClip(0, ScrollMenu.viewTop, 128, ScrollMenu.viewHeight);

        for(int i = menu.firstVisible; i <= menu.lastVisible; ++i) {
            this.drawMenuRow(g, i, y, menu.showsCursor && i == menu.cursor);
            y += ScrollMenu.itemSpan(i);
        }

        if (menuId == 7) {
            g.setClip(0, 0, 128, 128);
        }

        if (menu.overflows) {
            menu.paint(g, 16777215);
        }

    }

    private void drawMenuRow(Graphics g, int index, int y, boolean selected) {
        switch(ScrollMenu.viewMode) {
            case 0:
                drawSelectRow(g, index, y, selected);
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            default:
                break;
            case 3:
                drawScoreRow(g, index, y);
                break;
            case 6:
                if (menuId == 13) {
                    drawTargetRow(g, index, y);
                } else {
                    drawMedalRow(g, index, y);
                }
                break;
            case 7:
                drawStatsRow(g, index, y);
                break;
            case 8:
                drawPowerUpRow(g, index, y);
        }

    }

    private static void drawSelectRow(Graphics g, int index, int y, boolean selected) {
        String label;
        if (menuId == 2) {
            label = Mid.languageNames[index];
        } else if (menuId == 8) {
            label = languageStrings[34];
            if (index <= unlockedLevel) {
                label = languageStrings[itemIds[index]];
            }
        } else {
            label = languageStrings[itemIds[index]];
        }

        if (selected) {
            g.setColor(12395042);
            g.fillRect(0, y, 128, 12);
        }

        fonts[listFont].drawLine(g, label, 19, y, 20);
    }

    private static void drawStatsRow(Graphics g, int index, int y) {
        String label = languageStrings[itemIds[index]];
        String text;
        if (index == 0) {
            int seconds = statistics[0];
            String labelAndHours = label + ": " + Hero.formatNumber(seconds / 3600, 2);
            seconds %= 3600;
            text = labelAndHours + ":" + Hero.formatNumber(seconds / 60, 2) + ":" + Hero.formatNumber(seconds % 60, 2);
        } else if (index == 8) {
            text = label + ": " + statistics[index] + "%";
        } else {
            text = label + ": " + statistics[index];
        }

        fonts[valueFont].drawLine(g, text, 64, y, 3);
    }

    private static void drawMedalRow(Graphics g, int index, int y) {
        GlyphSheet sheet;
        int frame;
        if (medals[index][0] == 1) {
            sheet = medalSprites;
            frame = medals[index][3];
        } else {
            sheet = medalSprites;
            frame = medals[index][3] / 4 * 4;
        }

        sheet.draw(g, frame, 6, y, 0);
        fonts[valueFont].drawWrapped(g, languageStrings[itemIds[index]], 19, y, 102, ScrollMenu.itemHeights[index], 20);
    }

    private static void drawTargetRow(Graphics g, int index, int y) {
        GlyphSheet sheet;
        byte frame;
        if (missionTargets.targets[index].isDestroyed()) {
            sheet = checkboxSprite;
            frame = 1;
        } else {
            sheet = checkboxSprite;
            frame = 0;
        }

        sheet.draw(g, frame, 3, y + 4, 0);
        fonts[valueFont].drawWrapped(g, missionTargets.targets[index].getName(), 10, y, 115, 28, 20);
    }

    private static void drawPowerUpRow(Graphics g, int index, int y) {
        int centerY = y + (powerUpSprites.getFrameHeight(index) >> 1);
        powerUpSprites.draw(g, index, 64, centerY, 0);
        fonts[valueFont].drawWrapped(g, languageStrings[itemIds[index]], 0, centerY, 128, ScrollMenu.itemHeights[index], 3);
    }

    private static void drawScoreRow(Graphics g, int index, int y) {
        fonts[listFont].drawLine(g, (index + 1) + ".", 16, y, 20);
        fonts[listFont].drawLine(g, String.valueOf(highScores[levelIndex][index] * 1000), 42, y, 20);
    }

    private static void drawBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.drawImage(menuBackground, 64, 64, 3);
    }

    public static void drawHints(Graphics g, int flags) {
        g.setClip(0, 0, 128, 128);
        if (dialog == null && confirmDialog == null) {
            if (screenState == 5) {
                fonts[mainFont].drawLine(g, languageStrings[23], 6, 128, 36);
                fonts[mainFont].drawLine(g, languageStrings[24], 122, 128, 40);
            } else if (screenState == 7) {
                if (tutorialPage > 0) {
                    fonts[mainFont].drawLine(g, languageStrings[27], 122, 128, 40);
                }

                if (tutorialPage < 6) {
                    fonts[mainFont].drawLine(g, languageStrings[124], 6, 128, 36);
                } else {
                    fonts[mainFont].drawLine(g, languageStrings[4], 6, 128, 36);
                }
            } else if (screenState != 4 && screenState != 6) {
                if (leftHint) {
                    if ((flags & 1) == 1) {
                        fonts[mainFont].drawLine(g, languageStrings[25], 6, 128, 36);
                    } else if ((flags & 16) == 16) {
                        fonts[mainFont].drawLine(g, languageStrings[23], 6, 128, 36);
                    }
                }

                if (rightHint) {
                    if ((flags & 32) == 32) {
                        fonts[mainFont].drawLine(g, languageStrings[24], 122, 128, 40);
                    } else if ((flags & 2) == 2) {
                        fonts[mainFont].drawLine(g, languageStrings[26], 122, 128, 40);
                    } else if ((flags & 4) == 4) {
                        fonts[mainFont].drawLine(g, languageStrings[27], 122, 128, 40);
                    } else if ((flags & 8) == 8) {
                        fonts[mainFont].drawLine(g, languageStrings[22], 122, 128, 40);
                    } else if ((flags & 64) == 64) {
                        fonts[mainFont].drawLine(g, languageStrings[28], 122, 128, 40);
                    }
                }

            } else {
                fonts[mainFont].drawLine(g, languageStrings[25], 6, 128, 36);
            }
        } else {
            if (confirmDialog == null) {
                fonts[mainFont].drawLine(g, languageStrings[25], 6, 128, 36);
            }

        }
    }

    private static void clearScreen(Graphics g) {
        fillRectColor(g, 0, 0, 128, 128, 0);
    }

    private void renderLoadingBar(Graphics g) {
        clearScreen(g);
        g.setColor(16777215);
        g.drawRect(5, 117, 117, 5);
        g.fillRect(7, 119, loadProgress * 114 / loadTotal, 2);
    }

    private void renderShotDown(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        fonts[mainFont].drawLine(g, languageStrings[74], 64, 32, 3);
        fonts[mainFont].drawLine(g, languageStrings[75], 64, 64, 3);
        drawHints(g, softKeyFlags);
    }

    private void renderTutorial(Graphics g) {
        fillRectColor(g, 0, 0, 128, 128, 0);
        fonts[mainFont].drawWrapped(g, languageStrings[123], 0, 0, 128, 12, 3);
        int page = 125 + tutorialPage;
        fonts[dialogFont].drawWrapped(g, languageStrings[page], 6, 10, 116, 108, 3);
        drawHints(g, softKeyFlags);
    }

    private void renderStats(Graphics g) {
        g.setColor(4934466);
        g.fillRect(0, 0, 128, 128);
        g.setColor(4013364);

        for(int y = 16; y < 128; y += 16) {
            g.fillRect(0, y, 128, 2);
        }

        int lineHeight = fonts[statsFont].charHeight;
        fonts[mainFont].drawWrapped(g, languageStrings[73], 0, 0, 128, 32, 3);
        fonts[statsFont].drawWrapped(g, languageStrings[78], 0, 30, 128, lineHeight, 3);
        fonts[statsFont].drawWrapped(g, String.valueOf(killCount), 0, 40, 128, lineHeight, 3);
        fonts[statsFont].drawWrapped(g, languageStrings[79], 0, 52, 128, lineHeight, 3);
        long seconds = roundTimeMs / 1000L;
        int hours = (int)(seconds / 3600L);
        int minutes = (int)(seconds % 3600L / 60L);
        int secondsLeft = (int)(seconds % 3600L % 60L);
        String time = hours < 10 ? "0" + hours : String.valueOf(hours);
        time = time + ":";
        time = time + (minutes < 10 ? "0" + minutes : String.valueOf(minutes));
        time = time + ":";
        time = time + (secondsLeft < 10 ? "0" + secondsLeft : String.valueOf(secondsLeft));
        fonts[statsFont].drawWrapped(g, time, 0, 62, 128, lineHeight, 3);
        fonts[statsFont].drawWrapped(g, languageStrings[80], 0, 74, 128, lineHeight, 3);
        fonts[statsFont].drawWrapped(g, accuracy + " %", 0, 84, 128, lineHeight, 3);
        fonts[statsFont].drawWrapped(g, languageStrings[77], 0, 96, 128, lineHeight, 3);
        fonts[statsFont].drawWrapped(g, String.valueOf(score * 1000), 0, 106, 128, lineHeight, 3);
        drawHints(g, softKeyFlags);
    }

    private void renderEnding(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        fonts[mainFont].drawWrapped(g, languageStrings[76] + "\n" + languageStrings[87], 0, 0, 128, 128, 3);
        drawHints(g, softKeyFlags);
    }

    private void runTick() {
        this.applyState();
        if (screenState != 2 || menuId != 7) {
            gameTicks += 40L;
        }

        this.handleInput();
        if (pauseRequested) {
            roundTimeMs += gameTicks - roundStartTicks;
            MessageDialog.showWindow(1, 3, languageStrings[19].toCharArray(), null, fonts[mainFont], Mid.canvas, 1);
            pauseRequested = false;
            roundStartTicks = gameTicks;
            Hero.firstDraw = true;
        } else {
            switch(screenState) {
                case 0:
                    this.updateSplash();
                    break;
                case 1:
                    if (gameTicks - lastPromptTime > 5000L) {
                        requestScreen((byte)2);
                        openMenu((byte)0, (byte)65, 0, false);
                    }
                    break;
                case 2:
                    if (menuId == 8) {
                        leftHint = scrollMenu.cursor <= unlockedLevel;
                        scrollMenu.clearDirection();
                    }
                    break;
                case 3:
                    this.updateRunning();
                    break;
                default:
                    break;
            }

        }
    }

    private void openGameMenu() {
        roundTimeMs += gameTicks - roundStartTicks;
        if (gameState != 2) {
            setGameState((byte)2);
        }

        releaseAllKeys();
        requestScreen((byte)2);
        openMenu((byte)7, (byte)1, 0, false);
    }

    private static void setGameState(byte state) {
        if (state == 2) {
            previousGameState = gameState;
        } else if (state == 3) {
            retryStartTicks = gameTicks;
            releaseAllKeys();
        }

        gameState = state;
    }

    private static void requestScreen(byte state) {
        nextScreenState = state;
    }

    private void applyState() {
        if (screenState != nextScreenState) {
            this.leaveState();
            this.enterState(nextScreenState);
        }

    }

    private void leaveState() {
        keyInput.reset();
        switch(screenState) {
            case 0:
                unloadLogos();
                break;
            case 1:
                releaseSplash();
                break;
            case 2:
                if (menuId != 7) {
                    this.unloadMenu();
                }
                break;
            case 3:
                if (gameState != 2) {
                    unloadLevel();
                }
                break;
            case 4:
                releaseMenuBackground();
                break;
            case 5:
                releaseStoreBackground();
                break;
            case 7:
                hasSave = true;
                writeSave(1);
                break;
            case 6:
                releaseBackdrop();
        }

    }

    private void enterState(byte state) {
        switch(state) {
            case 0:
                loadLogos();
                break;
            case 1:
                loadSplash();
                lastPromptTime = gameTicks;
                break;
            case 2:
                if (menuId != 7) {
                    this.loadMenu();
                }
                break;
            case 3:
                if (menuId != 7) {
                    this.loadLevel();
                    this.startGame();
                }
                break;
            default:
                break;
            case 7:
                tutorialPage = 0;
                leftHint = true;
                rightHint = true;
        }

        screenState = state;
    }

    private static void addStep(int steps) {
        lastTransitionTime = gameTicks;
        screenStep += steps;
    }

    private void updateSplash() {
        switch(screenStep) {
            case 0:
                this.initHud();
                loadLogos();
                addStep(1);
                break;
            case 1:
            case 2:
                if (this.titleDrawn && gameTicks - lastTransitionTime > 3000L) {
                    addStep(1);
                }
                break;
            case 3:
                this.startIntro();
        }

    }

    private void updateRunning() {
        int j;
        int gap;
        int i;
        switch(gameState) {
            case 0:
                break;
            case 1:
                this.checkMissionEnd();
                player.update();
                if (sprites != null) {
                    for(i = 0; i < 150; ++i) {
                        if (sprites[i] != null) {
                            sprites[i].update();
                            if (!sprites[i].active && sprites[i].mode != 0) {
                                sprites[i] = null;
                            }

                            lastSpriteIndex = i;
                        }
                    }

                    // Near the end of the list, shift later sprites down into the first free slot.
                    if (150 - lastSpriteIndex < 10) {
                        i = 0;

                        while(i < 150) {
                            if (sprites[i] == null) {
                                gap = 1;

                                for(j = i; j + gap < 150; ++j) {
                                    if (sprites[j + gap] != null) {
                                        sprites[j] = sprites[j + gap];
                                        sprites[j + gap] = null;
                                    } else if (j + gap < 140) {
                                        ++gap;
                                        --j;
                                    } else {
                                        j = 149;
                                    }
                                }

                                i = 150;
                            } else {
                                ++i;
                            }
                        }
                    }
                }

                terrain.follow();
                break;
            case 3:
                if (gameTicks - retryStartTicks < retryDelay) {
                    player.update();
                    if (sprites != null) {
                        for(i = 0; i < 150; ++i) {
                            if (sprites[i] != null) {
                                sprites[i].update();
                                if (!sprites[i].active) {
                                    sprites[i] = null;
                                }
                            }
                        }
                    }

                    terrain.follow();
                } else {
                    requestScreen((byte)4);
                }
                break;
            default:
                break;
        }

    }

    private void checkMissionEnd() {
        accuracy = hitCount + missCount != 0 ? hitCount * 100 / (hitCount + missCount) : 0;
        if (missionTargets.allDestroyed()) {
            roundTimeMs += gameTicks - roundStartTicks;
            addBonuses();
            writeSave(0);
            setGameState((byte)3);
        } else if (player.health <= 0) {
            roundTimeMs += gameTicks - roundStartTicks;
            requestScreen((byte)5);
        }

    }

    private static void addBonuses() {
        if (accuracy < 50) {
            score += accuracyBonus[3];
        } else if (accuracy < 70) {
            score += accuracyBonus[2];
        } else if (accuracy < 90) {
            score += accuracyBonus[1];
        } else {
            score += accuracyBonus[0];
        }

        long seconds = roundTimeMs / 1000L;
        if (seconds <= 60L) {
            score += timeBonus[0];
        } else if (seconds <= 120L) {
            score += timeBonus[1];
        } else if (seconds <= 180L) {
            score += timeBonus[2];
        } else {
            score += timeBonus[3];
        }

        boolean beaten = false;
        int rank = 0;

        while(!beaten && rank < highScores[levelIndex].length) {
            beaten = highScores[levelIndex][rank] < score;
            ++rank;
        }

        if (beaten) {
            --rank;

            for(int i = highScores[levelIndex].length - 1; i > rank; --i) {
                highScores[levelIndex][i] = highScores[levelIndex][i - 1];
            }

            highScores[levelIndex][rank] = score;
        }

    }

    private static int findFreeSlot(byte mode, byte subtype) {
        int slot = 0;
        int i;
        if (mode == 2) {
            for(i = 0; i < 150; ++i) {
                if (sprites[i] == null || sprites[i].mode != 2) {
                    slot = i;
                    i = 150;
                }
            }

            for(i = 149; i > slot; --i) {
                sprites[i] = sprites[i - 1];
            }

            return slot;
        } else if (mode == 0) {
            byte order = Actor.frameOffset[subtype];

            for(i = 0; i < 150; ++i) {
                if (sprites[i] == null || sprites[i].mode == 0 && Actor.frameOffset[sprites[i].subtype] > order) {
                    slot = i;
                    i = 150;
                }
            }

            for(i = 149; i > slot; --i) {
                sprites[i] = sprites[i - 1];
            }

            return slot;
        } else {
            for(i = 0; i < 150 && sprites[i] != null; ++i) {
            }

            return i;
        }
    }

    public static void spawnBomb(int x, int y, int heading, byte subtype) {
        if (sprites != null) {
            int slot;
            if ((slot = findFreeSlot((byte)3, subtype)) < 150) {
                sprites[slot] = new Actor();
                sprites[slot].setPosition(x, y, heading);
                sprites[slot].setMode((byte)3, subtype);
            }

        }
    }

    public static void spawnEffect(int x, int y, byte subtype) {
        if (sprites != null) {
            int slot;
            if ((slot = findFreeSlot((byte)5, subtype)) < 150) {
                sprites[slot] = new Actor();
                sprites[slot].setPosition(x, y, 0);
                sprites[slot].setMode((byte)5, subtype);
            }

        }
    }

    public static void spawnTimed(int x, int y) {
        if (sprites != null) {
            int slot;
            if ((slot = findFreeSlot((byte)6, (byte)0)) < 150) {
                sprites[slot] = new Actor();
                sprites[slot].setPosition(x, y, 0);
                sprites[slot].setMode((byte)6, (byte)0);
                sprites[slot].spawnTime = gameTicks;
            }

        }
    }

    public static void spawnBuilding(int x, int y, byte subtype) {
        if (sprites != null) {
            int slot;
            if ((slot = findFreeSlot((byte)2, subtype)) < 150) {
                sprites[slot] = new Actor();
                sprites[slot].setPosition(x, y, 0);
                sprites[slot].setMode((byte)2, subtype);
            }

        }
    }

    public static void spawnEnemy(int x, int y, byte subtype, int heading, int powerUp, int pathFlags) {
        if (sprites != null) {
            int slot;
            if ((slot = findFreeSlot((byte)0, subtype)) < 150) {
                sprites[slot] = new Actor();
                sprites[slot].setPosition(x, y, heading);
                sprites[slot].setMode((byte)0, subtype);
                sprites[slot].setTarget(powerUp, pathFlags, false);
            }

        }
    }

    public static void spawnTracers(int x, int y, int heading, int subtype) {
        if (sprites != null) {
            int slot = findFreeSlot((byte)4, (byte)-1);
            int angle = (heading / 15 + 1) % 24 / 2 * 30;
            if (subtype == 0 || subtype == 1 || subtype == 2) {
                angle = (angle + 45) % 360;
            }

            int shotX = x + (Actor.pointsTable[subtype] * MathUtil.cos(angle) >> 10);
            int shotY = y - (Actor.pointsTable[subtype] * MathUtil.sin(angle) >> 10);
            if (slot < 150) {
                sprites[slot] = new Actor();
                sprites[slot].setPosition(shotX, shotY, heading);
                sprites[slot].setMode((byte)4, (byte)-1);
            }

            if (subtype == 0 || subtype == 1 || subtype == 2) {
                int secondSlot = findFreeSlot((byte)4, (byte)-1);
                angle = (heading / 15 + 1) % 24 / 2 * 30;
                int secondAngle = (angle + 360 - 45) % 360;
                shotX = x + (Actor.pointsTable[subtype] * MathUtil.cos(secondAngle) >> 10);
                shotY = y - (Actor.pointsTable[subtype] * MathUtil.sin(secondAngle) >> 10);
                if (secondSlot < 150) {
                    sprites[secondSlot] = new Actor();
                    sprites[secondSlot].setPosition(shotX, shotY, heading);
                    sprites[secondSlot].setMode((byte)4, (byte)-1);
                }
            }

        }
    }

    public static void spawnPowerUp(int x, int y, int kind) {
        if (sprites != null) {
            int slot;
            if ((slot = findFreeSlot((byte)1, (byte)-1)) < 150) {
                sprites[slot] = new Actor();
                sprites[slot].setPosition(x, y, 0);
                sprites[slot].setMode((byte)1, (byte)kind);
            }

        }
    }

    private void finishMission() {
        ++statistics[2];
        statistics[8] = (statistics[8] * statistics[9] + accuracy) / (statistics[9] + 1);
        ++statistics[9];
        statistics[0] += (int)(roundTimeMs / 1000L);
        advanceMedal(8);
        if (levelIndex == unlockedLevel) {
            advanceMedal(7);
            advanceMedal(11);
            ++unlockedLevel;
        }

        writeSave(1);
        writeSave(2);
        if (unlockedLevel == 8) {
            unlockedLevel = 7;
            requestScreen((byte)6);
        } else {
            requestScreen((byte)2);
            openMenu((byte)0, (byte)65, 0, false);
            openMenu((byte)8, (byte)5, 0, true);
        }
    }

    private void startIntro() {
        if (firstRun) {
            requestScreen((byte)2);
            openMenu((byte)2, (byte)1, 0, false);
        } else {
            requestScreen((byte)1);
        }

        firstRun = false;
    }

    private void initHud() {
        loading = true;
        loadTotal = 6;
        loadProgress = 0;
        this.advanceLoading();
        loadFonts();
        if (Mid.languageIndex == -1) {
            Mid.languageIndex = 0;
            firstRun = true;
        }

        loadLanguage(Mid.languageIndex, true);
        loadProgress = loadTotal;
        this.advanceLoading();
        hudSprites = new GlyphSheet(ResourceLoader.getInstance().loadBytes("hud", false), 0, 1, true);
        this.advanceLoading();
        scrollMenu = new ScrollMenu();
        loading = false;
    }

    private static void unloadHud() {
        menuBackground = null;
        fonts = null;
        powerUpSprites = null;
        hudSprites = null;
        System.gc();
    }

    private void loadSplash() {
        loading = true;
        loadProgress = 0;
        loadTotal = 4;
        this.advanceLoading();
        readSave(1);
        this.advanceLoading();
        readSave(0);
        this.advanceLoading();
        readSave(2);
        this.advanceLoading();
        splashImage = ResourceLoader.getInstance().loadImage("splash.png");
        this.advanceLoading();
        loading = false;
    }

    private static void releaseSplash() {
        splashImage = null;
    }

    private static void releaseMenuBackground() {
        menuBackground = null;
    }

    private static void releaseBackdrop() {
        menuBackground = null;
    }

    private static void releaseStoreBackground() {
        menuBackground = null;
    }

    private static void openMenu(byte menu, byte flags, int viewMode, boolean remember) {
        keyInput.reset();
        releaseAllKeys();
        if (remember) {
            pushSavedState();
        } else {
            savedSlot = -1;
        }

        menuId = menu;
        softKeyFlags = flags;
        buildMenuItems(viewMode);
        int i;
        if (viewMode == 5) {
            itemIds = null;
            ScrollMenu.viewMode = viewMode;
        } else {
            int[] heights;
            if (viewMode == 7) {
                heights = new int[itemIds.length];

                for(i = 0; i < heights.length; ++i) {
                    heights[i] = fonts[valueFont].charHeight;
                }

                scrollMenu.setItems(viewMode, menuLayout, heights, 1, true, 0, false);
            } else if (viewMode == 6) {
                if (menu == 13) {
                    heights = new int[missionTargets.targets.length];

                    for(i = 0; i < heights.length; ++i) {
                        heights[i] = 28;
                    }
                } else {
                    heights = new int[itemIds.length];

                    for(i = 0; i < heights.length; ++i) {
                        heights[i] = fonts[valueFont].charHeight * 3;
                    }
                }

                scrollMenu.setItems(viewMode, menuLayout, heights, 3, false, 1, true);
            } else if (viewMode == 8) {
                heights = new int[itemIds.length];

                for(i = 0; i < heights.length; ++i) {
                    heights[i] = fonts[valueFont].charHeight << 3;
                }

                scrollMenu.setItems(viewMode, menuLayout, heights, 3, false, 1, true);
            } else {
                heights = new int[itemIds.length];

                for(i = 0; i < heights.length; ++i) {
                    heights[i] = fonts[listFont].charHeight;
                }

                scrollMenu.setItems(viewMode, menuLayout, heights, 3, true, 0, false);
                if (menu == 8) {
                    scrollMenu.cursor = Math.min(unlockedLevel, 7);
                }
            }
        }

    }

    private static void buildMenuItems(int viewMode) {
        if (viewMode == 3) {
            itemIds = new short[highScores[levelIndex].length];
        } else if (viewMode == 6 && menuId == 13) {
            itemIds = new short[highScores[levelIndex].length];
        } else {
            int i;
            if (menuId != 8 && menuId != 5) {
                if (menuId == 10) {
                    itemIds = new short[4];

                    for(i = 0; i < 4; ++i) {
                        itemIds[i] = (short)(117 + i);
                    }
                } else if (menuId == 11) {
                    itemIds = new short[9];

                    for(i = 0; i < 9; ++i) {
                        itemIds[i] = (short)(92 + i);
                    }
                } else if (menuId == 12) {
                    itemIds = new short[12];

                    for(i = 0; i < 12; ++i) {
                        itemIds[i] = (short)(102 + i);
                    }
                } else {
                    itemIds = menuItemIds[menuId];
                }
            } else {
                itemIds = new short[8];

                for(i = 0; i < 8; ++i) {
                    itemIds[i] = (short)(35 + i * 3 + 0);
                }
            }
        }

        switch(menuId) {
            case 10:
            case 13:
                menuLayout[0] = 0;
                menuLayout[1] = 12;
                menuLayout[2] = 128;
                break;
            case 11:
                menuLayout[0] = 0;
                menuLayout[1] = 12;
                menuLayout[2] = 128;
                break;
            default:
                menuLayout[0] = 19;
                menuLayout[1] = 12;
                menuLayout[2] = 109;
        }

        menuLayout[3] = 104;
        leftHint = (softKeyFlags & 1) == 1 || (softKeyFlags & 16) == 16;
        rightHint = (softKeyFlags & 32) == 32 || (softKeyFlags & 2) == 2 || (softKeyFlags & 4) == 4 || (softKeyFlags & 8) == 8 || (softKeyFlags & 64) == 64;
    }

    // Each saved menu takes 10 bytes: menu id, hud flags, cursor, scroll offset.
    private static void pushSavedState() {
        if (savedSlot >= 3) {
            return;
        }

        ++savedSlot;
        int offset = savedSlot * 10;
        savedState[offset + 0] = menuId;
        savedState[offset + 1] = softKeyFlags;
        writeInt(savedState, offset + 2, scrollMenu.cursor);
        writeInt(savedState, offset + 2 + 4, scrollMenu.scrollOffset);
    }

    private static void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte)((value & 0xff000000) >> 24);
        buffer[offset + 1] = (byte)((value & 0xff0000) >> 16);
        buffer[offset + 2] = (byte)((value & 0xff00) >> 8);
        buffer[offset + 3] = (byte)(value & 0xff);
    }

    private static int readInt(byte[] buffer, int offset) {
        return buffer[offset] << 24 & 0xff000000 | buffer[offset + 1] << 16 & 0xff0000 | buffer[offset + 2] << 8 & 0xff00 | buffer[offset + 3] & 0xff;
    }

    private void restoreState(int viewMode) {
        int offset = savedSlot * 10;
        menuId = savedState[offset + 0];
        softKeyFlags = savedState[offset + 1];
        scrollMenu.cursor = readInt(savedState, offset + 2);
        scrollMenu.scrollOffset = readInt(savedState, offset + 2 + 4);
        --savedSlot;
        buildMenuItems(viewMode);
        scrollMenu.setItems(viewMode, menuLayout, itemIds.length, fonts[listFont].charHeight, 3, true, 0, false, scrollMenu.cursor, scrollMenu.scrollOffset);
        releaseAllKeys();
    }

    public final void keyPressed(int keyCode) {
        if (!loading && inputEnabled) {
            keyInput.onKeyPressed(keyCode);
        }

    }

    public final void keyReleased(int keyCode) {
        if (!loading && inputEnabled) {
            keyInput.onKeyReleased(keyCode);
        }

    }

    private void handleInput() {
        if (keyInput != null && inputEnabled && !loading) {
            repeatMenuKeys();

            while(keyInput.ready) {
                char key = keyInput.nextChar();
                switch(keyInput.keyKind) {
                    case 0:
                        onKeyPress(key);
                        break;
                    case 1:
                        this.onChar(key);
                        break;
                    default:
                        continue;
                }

                keyInput.keyKind = -100;
            }

        }
    }

    private static void repeatMenuKeys() {
        switch(screenState) {
            case 2:
                if (gameTicks > nextInputTick) {
                    if (heldKeys[0] == 1) {
                        scrollMenu.onKey('\u0005', gameTicks);
                    } else if (heldKeys[1] == 1) {
                        scrollMenu.onKey('\u0006', gameTicks);
                    }

                    nextInputTick = scrollMenu.scrollMode == 1 ? gameTicks + 0L : gameTicks + 320L;
                }

        }
    }

    public final void onChar(char key) {
        switch(screenState) {
            case 2:
                onMenuKeyRelease(key);
                break;
            case 3:
                onFlightKeyRelease(key);
        }

    }

    private static void onFlightKeyRelease(char key) {
        if (gameState == 3) {
            return;
        }

        byte heldKey;
        switch(key) {
            case '\u0002':
            case '5':
                heldKey = 4;
                break;
            case '\u0003':
            case '4':
                heldKey = 2;
                break;
            case '\u0004':
            case '6':
                heldKey = 3;
                break;
            case '\u0005':
            case '2':
                heldKey = 0;
                break;
            case '\u0006':
            case '8':
                heldKey = 1;
                break;
            default:
                return;
        }

        releaseKey(heldKey);
    }

    private static void onMenuKeyRelease(char key) {
        scrollMenu.clearDirection();
        if (scrollMenu.loop) {
            switch(key) {
                case '\u0002':
                case '\u0003':
                case '\u0004':
                case '\u0005':
                case '\u0006':
                case '2':
                case '4':
                case '5':
                case '6':
                case '8':
                    releaseKey((byte)2);
                    releaseKey((byte)3);
                    releaseKey((byte)0);
                    releaseKey((byte)1);
            }
        }

    }

    private void onKeyPress(char key) {
        switch(screenState) {
            case 0:
                onTitleKey(key);
                break;
            case 1:
                if (key == 53) {
                    requestScreen((byte)2);
                    openMenu((byte)0, (byte)65, 0, false);
                }
                break;
            case 2:
                onMenuKey(key);
                break;
            case 3:
                onFlightKey(key);
                break;
            case 4:
                if (key == 0) {
                    this.finishMission();
                }
                break;
            case 5:
                if (key != 0 && key != 1) {
                    break;
                }

                inputEnabled = false;
                advanceMedal(11);
                writeSave(1);
                if (key == 0) {
                    statistics[0] += (int)(roundTimeMs / 1000L);
                    statistics[8] = (statistics[8] * statistics[9] + accuracy) / (statistics[9] + 1);
                    ++statistics[9];
                    writeSave(2);
                    requestScreen((byte)3);
                } else {
                    statistics[0] += (int)(roundTimeMs / 1000L);
                    statistics[8] = (statistics[8] * statistics[9] + accuracy) / (statistics[9] + 1);
                    ++statistics[9];
                    writeSave(2);
                    requestScreen((byte)2);
                    openMenu((byte)0, (byte)65, 0, false);
                }

                inputEnabled = true;
                break;
            case 6:
                if (key == 0) {
                    requestScreen((byte)2);
                    openMenu((byte)0, (byte)65, 0, false);
                }
                break;
            case 7:
                if (key != 53 && key != 0 && key != 2) {
                    if (key != 1) {
                        break;
                    }

                    tutorialPage = Math.max(0, tutorialPage - 1);
                } else {
                    if (tutorialPage == 6) {
                        requestScreen((byte)3);
                        break;
                    }

                    tutorialPage = Math.min(6, tutorialPage + 1);
                }
        }

    }

    private void onTitleKey(char key) {
        matchPattern(key);
    }

    private void onMenuKey(char key) {
        scrollMenu.onKey(key, gameTicks);
        nextInputTick = scrollMenu.scrollMode == 1 ? gameTicks + 0L : gameTicks + 320L;
        switch(key) {
            case '\u0000':
            case '\u0002':
            case '5':
                if (leftHint) {
                    this.handleMenuAction(itemIds[scrollMenu.cursor]);
                }
                break;
            case '\u0001':
                if (!rightHint) {
                    return;
                }

                if (savedSlot >= 0) {
                    this.restoreState(0);
                } else if (menuId == 0) {
                    this.handleMenuAction(28);
                }
                break;
            case '\u0003':
            case '4':
                if (scrollMenu.loop) {
                    holdKey((byte)2);
                }
                break;
            case '\u0004':
            case '6':
                if (scrollMenu.loop) {
                    holdKey((byte)3);
                }
                break;
            case '\u0005':
            case '2':
                if (scrollMenu.loop) {
                    holdKey((byte)0);
                }
                break;
            case '\u0006':
            case '8':
                if (scrollMenu.loop) {
                    holdKey((byte)1);
                }
        }

    }

    private void handleMenuAction(int item) {
        switch(menuId) {
            case 2:
                loadLanguage(Mid.languageIds[scrollMenu.cursor], true);
                if (savedSlot < 0) {
                    this.startIntro();
                } else {
                    this.restoreState(0);
                }
                break;
            case 5:
                levelIndex = scrollMenu.cursor;
                openMenu((byte)14, (byte)4, 3, true);
                break;
            case 8:
                levelIndex = scrollMenu.cursor;
                if (hasSave) {
                    this.requestGameScreen();
                } else {
                    requestScreen((byte)7);
                }
                break;
            default:
                switch(item) {
                    case 4:
                        openMenu((byte)8, (byte)5, 0, true);
                        break;
                    case 5:
                        openMenu((byte)1, (byte)5, 0, true);
                        break;
                    case 7:
                        openMenu((byte)2, (byte)5, 0, true);
                        break;
                    case 8:
                        openMenu((byte)5, (byte)5, 0, true);
                        break;
                    case 9:
                        this.showMoreGames();
                        break;
                    case 14:
                        openMenu((byte)4, (byte)5, 0, true);
                        break;
                    case 15:
                        this.showHowToPlay();
                        break;
                    case 16:
                        this.showControls();
                        break;
                    case 17:
                        this.showAbout();
                        break;
                    case 20:
                        this.openHelp();
                        break;
                    case 21:
                        if (MessageDialog.showModal(1, 1, languageStrings[30].toCharArray(), languageStrings[21].toCharArray(), fonts[valueFont], this, 48) == 1) {
                            unloadLevel();
                            this.loadMenu();
                            openMenu((byte)0, (byte)65, 0, false);
                        } else {
                            rightHint = false;
                        }
                        break;
                    case 28:
                        this.showExitDialog();
                        break;
                    default:
                        break;
                    case 59:
                        openMenu((byte)13, (byte)4, 6, true);
                        break;
                    case 88:
                        if (MessageDialog.showModal(1, 1, languageStrings[29].toCharArray(), languageStrings[32].toCharArray(), fonts[valueFont], this, 48) == 1) {
                            resetSave(1);
                            resetSave(0);
                            resetSave(2);
                            MessageDialog.showModal(0, 1, languageStrings[89].toCharArray(), languageStrings[88].toCharArray(), fonts[valueFont], this, 1);
                        }
                        break;
                    case 90:
                        openMenu((byte)9, (byte)5, 0, true);
                        break;
                    case 91:
                        readSave(2);
                        openMenu((byte)11, (byte)4, 7, true);
                        break;
                    case 101:
                        openMenu((byte)12, (byte)4, 6, true);
                        break;
                    case 116:
                        openMenu((byte)10, (byte)4, 8, true);
                }
        }

    }

    private void openHelp() {
        inputEnabled = false;
        roundStartTicks = gameTicks;
        requestScreen((byte)3);
        setGameState(previousGameState);
        Hero.firstDraw = true;
        inputEnabled = true;
    }

    private void showHowToPlay() {
        MessageDialog.showModal(0, 1, languageStrings[121].toCharArray(), languageStrings[15].toCharArray(), fonts[dialogFont], this, 4);
    }

    private void showControls() {
        MessageDialog.showModal(0, 1, languageStrings[114].toCharArray(), languageStrings[16].toCharArray(), fonts[dialogFont], this, 4);
    }

    private void showMoreGames() {
        pushSavedState();

        try {
            if (MessageDialog.showModal(1, 1, languageStrings[Mid.linkTextId].toCharArray(), languageStrings[9].toCharArray(), fonts[dialogFont], this, 3) == 1) {
                openUrl();
            } else {
                this.restoreState(0);
            }
        } catch (Exception e) {
            this.restoreState(0);
        }

    }

    private void showExitDialog() {
        pushSavedState();
        if (MessageDialog.showModal(1, 1, languageStrings[31].toCharArray(), null, fonts[dialogFont], this, 48) == 1) {
            running = false;
        } else {
            this.restoreState(0);
        }

    }

    private void showAbout() {
        advanceMedal(1);
        writeSave(1);
        MessageDialog.showModal(0, 1, (languageStrings[0] + "\nV " + Mid.version + languageStrings[18]).toCharArray(), languageStrings[17].toCharArray(), fonts[dialogFont], this, 4);
    }

    private void onFlightKey(char key) {
        if (gameState == 3) {
            return;
        }

        if (gameState == 0) {
            if (key == 53) {
                setGameState((byte)1);
                roundStartTicks = gameTicks;
            }

            return;
        }

        switch(key) {
            case '\u0001':
                this.openGameMenu();
                break;
            case '\u0002':
            case '5':
                holdKey((byte)4);
                break;
            case '\u0003':
            case '4':
                holdKey((byte)2);
                break;
            case '\u0004':
            case '6':
                holdKey((byte)3);
                break;
            case '\u0005':
            case '2':
                holdKey((byte)0);
                break;
            case '\u0006':
            case '8':
                holdKey((byte)1);
        }
    }

    // Main loop: runs fixed 40 ms logic ticks and repaints after any tick ran.
    public final void mainLoop() {
        keyInput.reset();
        lastFrameTime = System.currentTimeMillis();
        tickAccumulator = 0;

        for(running = true; running; ) {
            frameDirty = false;

            for(tickAccumulator = (int)(tickAccumulator + elapsedMillis()); tickAccumulator >= 40 && running; tickAccumulator -= 40) {
                frameDirty = true;

                try {
                    processing = true;
                    this.runTick();
                } catch (Exception e) {
                    System.out.println("Exception in process function: " + e);
                    processing = false;
                }

                processing = false;
            }

            if (frameDirty) {
                this.repaint();
                this.serviceRepaints();
            }

            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        this.stop();
    }

    public final void stop() {
        keyInput.reset();
        unloadHud();
        requestScreen((byte)-1);
        applyState();
    }

    public static final long elapsedMillis() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastFrameTime;
        lastFrameTime = now;
        totalElapsed += elapsed;
        return elapsed < 160L ? elapsed : 160L;
    }

    public static String[] splitString(String text, char separator) {
        Vector parts = new Vector();

        int end;
        String part;
        int start;
        for(start = 0; (end = text.indexOf(separator, start)) >= 0; parts.addElement(part)) {
            part = text.substring(start, end);
            if (part.equals("")) {
                part = null;
            }

            start = end + 1;
        }

        part = text.substring(start, text.length());
        if (part.equals("")) {
            part = null;
        }

        parts.addElement(part);
        String[] result = new String[parts.size()];

        for(int i = 0; i < result.length; ++i) {
            result[i] = (String)parts.elementAt(i);
        }

        return result;
    }

    private static void openUrl() throws Exception {
        Mid.instance.platformRequest(Mid.linkUrl);
        running = false;
        frameDirty = false;
        exitRequested = true;
    }
}
