package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import z.playw.ibomber.Mid;

public final class GameCanvas extends Canvas {
    public static TileMap2 terrain = null;
    public static BuildingGrid buildingGrid = null;
    public static TileMap mapLayer = null;
    public static Hero enemySpawner = null;

    public static GlyphSheet[] mapSprites = null;
    public static GlyphSheet[] unitSprites = null;
    public static GlyphSheet medalSprites = null;
    public static GlyphSheet powerUpSprites = null;
    public static GlyphSheet buildingSprites = null;
    public static GlyphSheet hudSprites = null;
    public static GlyphSheet crosshairSprite = null;
    public static GlyphSheet checkboxSprite = null;
    public static GlyphSheet fxSprite = null;
    public static int activeCount = 0;
    public static app.game.Actor[] sprites = new app.game.Actor[150];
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
    public static final int[] costs = new int[]{50, 75, 100, 50, 75, 100, 50, 75, 100, 25};
    public static int[] timeBonus = new int[]{500, 300, 150, 0};
    public static int[] accuracyBonus = new int[]{500, 300, 150, 0};
    public static int[] statistics = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int[][] upgradeLevels = new int[][]{{0, 0, 20, 9}, {0, 0, 1, 13}, {0, 0, 200, 5}, {0, 0, 15, 1}, {0, 0, 10, 2}, {0, 0, 50, 10}, {0, 0, 50, 6}, {0, 0, 8, 14}, {0, 0, 5000, 11}, {0, 0, 10, 7}, {0, 0, 50, 3}, {0, 0, 8, 15}};
    public static Image menuBackground;
    public static final String[] fontNames = new String[]{"smallfont", "dial_numbers"};
    public static int statsFont = 0;
    public static int mainFont = 0;
    public static int listFont = 0;
    public static int valueFont = 0;
    public static int hudFont = 0;
    public static int dialogFont = 0;
    public static int spareFont = 1;
    public static TextRenderer[] fonts = null;
    public static int[][] highScores = null;
    public static KeyInput keyInput = new KeyInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
    public static boolean inputEnabled = true;
    public static int[] timers = new int[]{0, 0, 0, 0, 0};
    private boolean menuLoaded;
    public static byte hudFlags = 0;
    public static boolean leftHint;
    public static boolean rightHint;
    public static short[] levelTextIds = new short[]{0, 5, 7, 6, 14, 8, 4, 19, 33, 90, 116, 91, 101, 59};
    public static short[][] levelSprites = new short[][]{{4, 5, 90, 9, 14, 17}, {7, 88}, Mid.languageIds, {23, 24}, {15, 16, 116}, new short[0], new short[0], {20, 59, 21}, new short[0], {8, 91, 101}, new short[0], new short[0], new short[0]};
    public static short[] itemIds;
    public static byte[] savedState = new byte[40];
    public static int savedSlot = -1;
    public static Image splashImage = null;
    public static int[] menuLayout = new int[4];
    public static int loadProgress = 0;
    public static int loadTotal = 0;
    public static boolean loading = false;
    public static byte[] spareBytes = null;
    public static int objectLayerType = 0;
    public static boolean softKeysDirty = false;
    public static boolean commandBarDirty = false;
    public static int[][] spareGrid = null;
    public static final String[] saveNames = new String[]{"hs189","gd189","st189"};
    public static int hideCount = 0;
    public static int showCount = 0;
    public boolean titleDrawn;
    public static long gameTicks = 0L;
    public static long nextInputTick = 0L;
    public static long retryStartTicks = 0L;
    public static long retryDelay = 3000L;
    public static boolean pauseRequested = false;
    private static ScrollMenu hudState;
    public static boolean unusedFlag = false;
    public static boolean exitRequested = false;
    public static boolean running = false;
    public static boolean frameDirty = false;
    public static boolean processing = false;
    public static long totalElapsed = 0L;
    public static long lastFrameTime;
    public static int tickAccumulator;

    public static void tickUpgrade(int var0) {
        if (var0 == 11 && screenState == 5) {
            upgradeLevels[var0][0] = -1;
            writeSave(1);
        } else if (upgradeLevels[var0][0] == 0) {
            if (var0 == 8) {
                upgradeLevels[var0][1] = Math.min(upgradeLevels[var0][1] + score, upgradeLevels[var0][2]);
            } else {
                upgradeLevels[var0][1] = Math.min(upgradeLevels[var0][1] + 1, upgradeLevels[var0][2]);
            }

            if (upgradeLevels[var0][1] == upgradeLevels[var0][2]) {
                upgradeLevels[var0][0] = 1;
            }
        }

    }

    public GameCanvas() {
        new Random();
        this.titleDrawn = false;
        this.setFullScreen(true);
        clearCounters();
        requestScreen((byte)0);
        applyState();
    }

    private void setFullScreen(boolean var1) {
        this.setFullScreenMode(var1);
    }

    // Tracks progress through the key sequences in patterns; a finished sequence is marked in patternDone.
    private static void matchPattern(char var0) {
        if (patternIndex == -1 || var0 != patterns[patternIndex][patternPos]) {
            patternIndex = -1;

            for(byte var1 = 0; var1 < patternCount; ++var1) {
                if (var0 == patterns[var1][0]) {
                    patternIndex = var1;
                    patternPos = 1;
                }
            }
        } else if (patternIndex != -1 && ++patternPos == patterns[patternIndex].length) {
            patternDone[patternIndex] = true;
            patternIndex = -1;
        }

    }

    public static final void clearCounters() {
        for(int var0 = 0; var0 < timers.length; ++var0) {
            timers[var0] = 0;
        }

    }

    private static void startTimer(byte var0) {
        for(int var1 = 0; var1 < timers.length; ++var1) {
            if (timers[var1] > 0) {
                ++timers[var1];
            }
        }

        timers[var0] = 1;
    }

    private static void stopTimer(byte var0) {
        int var1 = timers[var0];
        timers[var0] = 0;

        for(int var2 = 0; var2 < timers.length; ++var2) {
            if (timers[var2] > var1) {
                --timers[var2];
            }
        }

    }

    private void updateStatus() {
        if (loading) {
            ++loadProgress;
            this.repaint();
            this.serviceRepaints();
        }

        long var1 = System.currentTimeMillis();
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
            this.updateStatus();
            medalSprites = new GlyphSheet(ResourceLoader.getInstance().loadBytes("medals", false), 0, 1, true);
            this.updateStatus();
            this.updateStatus();
            if (menuBackground == null) {
                menuBackground = ResourceLoader.getInstance().loadImage("mbg.png");
            }

            this.updateStatus();
            powerUpSprites = new GlyphSheet(ResourceLoader.getInstance().loadBytes("power_ups", false), 0, 1, true);
            this.updateStatus();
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

        for(int var1 = 0; var1 < fonts.length; ++var1) {
            fonts[var1] = new TextRenderer(ResourceLoader.getInstance().loadBytes(fontNames[var1], false), 0);
            this.updateStatus();
        }

    }

    private void loadLevel() {
        loading = true;
        loadTotal = 8 + GameData.unitSprites.length + GameData.bombNames.length;
        loadProgress = 0;
        this.updateStatus();
        mapLayer = new TileMap((byte)2, (byte)1);
        mapLayer.loadMap("map", levelIndex);
        this.updateStatus();
        mapLayer.setTileSet(0, "tileset.png");
        this.updateStatus();
        if (terrain == null) {
            terrain = new TileMap2();
        }

        terrain.init();
        this.updateStatus();
        mapSprites = new GlyphSheet[GameData.unitSprites.length];

        int var1;
        for(var1 = 0; var1 < mapSprites.length; ++var1) {
            if (GameData.unitSprites[var1] != null) {
                mapSprites[var1] = new GlyphSheet(ResourceLoader.getInstance().loadBytes(GameData.unitSprites[var1], false), 0, 1, true);
            }

            this.updateStatus();
        }

        unitSprites = new GlyphSheet[GameData.bombNames.length];

        for(var1 = 0; var1 < unitSprites.length; ++var1) {
            unitSprites[var1] = new GlyphSheet(ResourceLoader.getInstance().loadBytes(GameData.bombNames[var1], false), 0, 1, true);
            this.updateStatus();
        }

        if (menuBackground == null) {
            menuBackground = ResourceLoader.getInstance().loadImage("mbg.png");
        }

        buildingSprites = new GlyphSheet(ResourceLoader.getInstance().loadBytes("buildings", false), 0, 1, true);
        this.updateStatus();
        checkboxSprite = new GlyphSheet(ResourceLoader.getInstance().loadBytes("checkbox", false), 0, 1, true);
        this.updateStatus();
        fxSprite = new GlyphSheet(ResourceLoader.getInstance().loadBytes("fx", false), 0, 1, true);
        this.updateStatus();
        crosshairSprite = new GlyphSheet(ResourceLoader.getInstance().loadBytes("crosshair", false), 0, 1, true);
        this.updateStatus();
        loading = false;
    }

    private static void unloadLevel() {
        mapLayer = null;

        int var0;
        for(var0 = 0; var0 < mapSprites.length; ++var0) {
            mapSprites[var0] = null;
        }

        mapSprites = null;

        for(var0 = 0; var0 < unitSprites.length; ++var0) {
            unitSprites[var0] = null;
        }

        unitSprites = null;
        buildingSprites = null;
        checkboxSprite = null;
        crosshairSprite = null;
        sprites = null;
        enemySpawner = null;
        terrain = null;
        fxSprite = null;
        TileMap2.buffer = null;
        menuId = -1;
        System.gc();
    }

    private final void requestGameScreen() {
        requestScreen((byte)3);
    }

    public final ObjectEntry newState() {
        return new ObjectEntry();
    }

    private void startGame() {
        score = 0;
        killCount = 0;
        missCount = 0;
        hitCount = 0;
        accuracy = 0;
        roundTimeMs = 0L;
        if (enemySpawner == null) {
            enemySpawner = new Hero();
        }

        enemySpawner.reset();
        sprites = new app.game.Actor[150];
        mapLayer.applyObjects();
        terrain.follow();
        if (buildingGrid == null) {
            buildingGrid = new BuildingGrid();
        }

        buildingGrid.setup(levelIndex, sprites);
        readSave(2);
        setFlow((byte)0);
        keyInput.reset();
        clearCounters();
        long var1 = System.currentTimeMillis();
    }

    private static void readSaveSlot(int var0, boolean var1) {
        String[] var2 = null;
        String[] var3 = null;
        if (var1) {
            Mid.languageIndex = var0;
            Mid.saveLanguage();
        }

        var2 = readLines("gen_lang" + Mid.languageCodes[Mid.languageIndex] + ".dat");
        var3 = readLines("lang" + Mid.languageCodes[Mid.languageIndex] + ".dat");
        languageStrings = new String[var2.length + var3.length];

        int var4;
        for(var4 = 0; var4 < var2.length; ++var4) {
            languageStrings[var4] = var2[var4];
        }

        for(int var5 = 0; var5 < var3.length; ++var5) {
            languageStrings[var4 + var5] = var3[var5];
        }

    }

    private static String replaceAll(String var0, String var1, String var2) {
        if (var0.length() == 0) {
            return var0;
        } else {
            int var3;
            if ((var3 = var1.length()) == 0) {
                return var0;
            } else {
                StringBuffer var4 = new StringBuffer();

                int var5;
                for(; (var5 = var0.indexOf(var1)) != -1; var0 = var0.substring(var5 + var3)) {
                    if (var5 != 0) {
                        var4.append(new StringBuffer().append(var0.substring(0, var5 - var3 + var1.length())).append(var2).toString());
                    } else {
                        var4.append(var2);
                    }
                }

                var4.append(var0);
                return var4.toString();
            }
        }
    }

    private static String[] readLines(String var0) {
        Object var1 = null;

        try {
            byte[] var10 = ResourceLoader.getInstance().loadBytes(var0, true);
            Vector var2 = new Vector();
            ByteArrayInputStream var3;
            ByteArrayOutputStream var4 = new ByteArrayOutputStream();

            int var5;
            for(var3 = new ByteArrayInputStream(var10); (var5 = var3.read()) != -1; ) {
                var4.write(var5);
                if (var5 == 10) {
                    var2.addElement(new String(var4.toByteArray(), "UTF-8"));
                    var4.reset();
                }
            }

            // A last line with no line break ends with the file.
            if (var4.size() > 0) {
                var2.addElement(new String(var4.toByteArray(), "UTF-8"));
            }

            String[] var6 = new String[var2.size()];

            for(int var7 = 0; var7 < var2.size(); ++var7) {
                var6[var7] = (String)var2.elementAt(var7);
                if (var6[var7].endsWith("\r\n")) {
                    var6[var7] = var6[var7].substring(0, var6[var7].length() - 2);
                }

                var6[var7] = replaceAll(var6[var7], "^", "\n");
            }

            return var6;
        } catch (Exception var9) {
            return null;
        }
    }

    private static boolean readSave(int var0) {
        DataInputStream var1;
        if ((var1 = Mid.openRecord(saveNames[var0])) == null) {
            resetSave(var0);
            return false;
        } else {
            try {
                switch(var0) {
                    case 0:
                        if (highScores == null) {
                            highScores = new int[8][5];
                        }

                        for(int var2 = 0; var2 < 8; ++var2) {
                            for(int var3 = 0; var3 < highScores[var2].length; ++var3) {
                                highScores[var2][var3] = var1.readInt();
                            }
                        }
                        break;
                    case 1:
                        unlockedLevel = var1.readInt();
                        hasSave = var1.readBoolean();

                        for(int var5 = 0; var5 < 12; ++var5) {
                            upgradeLevels[var5][0] = var1.readInt();
                            upgradeLevels[var5][1] = var1.readInt();
                        }
                        break;
                    case 2:
                        for(int var4 = 0; var4 < 10; ++var4) {
                            statistics[var4] = var1.readInt();
                        }
                }

                return true;
            } catch (IOException var6) {
                resetSave(var0);
                return false;
            }
        }
    }

    private static void resetSave(int var0) {
        switch(var0) {
            case 0:
                if (highScores == null) {
                    highScores = new int[8][5];
                }

                for(int var1 = 0; var1 < 8; ++var1) {
                    for(int var2 = 0; var2 < highScores[var1].length; ++var2) {
                        highScores[var1][var2] = 0;
                    }
                }
                break;
            case 1:
                unlockedLevel = 0;
                hasSave = false;

                for(int var4 = 0; var4 < 12; ++var4) {
                    upgradeLevels[var4][0] = 0;
                    upgradeLevels[var4][1] = 0;
                }
                break;
            case 2:
                for(int var3 = 0; var3 < 10; ++var3) {
                    statistics[var3] = 0;
                }
        }

        writeSave(var0);
    }

    private static void writeSave(int var0) {
        try {
            ByteArrayOutputStream var1 = new ByteArrayOutputStream();
            DataOutputStream var2 = new DataOutputStream(var1);
            switch(var0) {
                case 0:
                    for(int var4 = 0; var4 < 8; ++var4) {
                        for(int var5 = 0; var5 < highScores[var4].length; ++var5) {
                            var2.writeInt(highScores[var4][var5]);
                        }
                    }
                    break;
                case 1:
                    var2.writeInt(unlockedLevel);
                    var2.writeBoolean(hasSave);

                    for(int var6 = 0; var6 < 12; ++var6) {
                        var2.writeInt(upgradeLevels[var6][0]);
                        var2.writeInt(upgradeLevels[var6][1]);
                    }
                    break;
                case 2:
                    for(int var3 = 0; var3 < 10; ++var3) {
                        var2.writeInt(statistics[var3]);
                    }
            }

            Mid.saveRecord(saveNames[var0], var1);
            var2.close();
            var1.close();
        } catch (Exception var7) {
            Exception var8 = var7;
            var7.printStackTrace();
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

    public final void paint(Graphics var1) {
        this.renderFrame(var1);
    }

    private void renderFrame(Graphics var1) {
        if (!running) {
            fillRectColor(var1, 0, 0, 128, 128, -16777216);
        } else {
            if (loading) {
                if (loadTotal > 0 && loadProgress <= loadTotal && loadProgress >= 0) {
                    this.renderLoadingBar(var1);
                }

            } else {
                if (dialog != null) {
                    dialog.paint(var1);
                } else if (overlay != null) {
                    overlay.paint(var1);
                } else if (!processing) {
                    switch(screenState) {
                        case 0:
                            this.renderTitle(var1);
                            break;
                        case 1:
                            this.renderIntro(var1);
                            break;
                        case 2:
                            this.renderMenu(var1);
                            break;
                        case 3:
                            this.renderPlaying(var1);
                            break;
                        case 4:
                            this.renderStats(var1);
                            break;
                        case 5:
                            this.renderPause(var1);
                            break;
                        case 6:
                            this.renderEnding(var1);
                            break;
                        case 7:
                            this.renderTutorial(var1);
                            break;
                        default:
                            break;
                    }

                }
            }
        }
    }

    private static void renderIntro(Graphics var0) {
        var0.setColor(0);
        var0.fillRect(0, 0, 128, 128);
        var0.drawImage(splashImage, 64, 64, 3);
        fonts[mainFont].drawWrapped(var0, languageStrings[1], 0, 96, 128, 128, 17);
    }

    private void renderMenu(Graphics var1) {
        drawBackground(var1);
        var1.setClip(0, 0, 128, 128);
        if (menuId == 13) {
            fonts[mainFont].drawWrapped(var1, languageStrings[35 + levelIndex * 3 + 0], 0, 0, 128, 12, 3);
        } else if (ScrollMenu.viewMode == 3) {
            fonts[mainFont].drawWrapped(var1, languageStrings[35 + levelIndex * 3 + 1], 0, 0, 128, 12, 3);
        } else {
            fonts[mainFont].drawWrapped(var1, languageStrings[levelTextIds[menuId]], 0, 0, 128, 12, 3);
        }

        drawMenu(var1, hudState);
        drawHints(var1, hudFlags);
    }

    private void renderPlaying(Graphics var1) {
        switch(gameState) {
            case 0:
                clearScreen(var1);
                fonts[mainFont].drawLine(var1, languageStrings[1], 64, 64, 3);
                break;
            case 1:
            case 2:
            case 3:
                var1.setClip(0, 0, 128, 128 - TileMap2.hudHeight);
                fillRectColor(var1, 0, 0, 128, 128, 16711680);
                terrain.drawAt(var1, -TileMap2.offsetX(), -TileMap2.offsetY());
                if (sprites != null) {
                    for(int var2 = 0; var2 < 150; ++var2) {
                        if (sprites[var2] != null) {
                            sprites[var2].draw(var1);
                        }
                    }
                }

                if (gameState == 3 && gameTicks / 200L % 2L == 0L) {
                    fonts[mainFont].drawWrapped(var1, languageStrings[73], 0, 0, 128, 32, 3);
                }

                var1.setClip(0, 0, 128, 128);
                enemySpawner.draw(var1);
                break;
            default:
        }
    }

    public static void fillRectColor(Graphics var0, int var1, int var2, int var3, int var4, int var5) {
        var0.setColor(var5);
        var0.fillRect(var1, var2, var3, var4);
    }

    private void renderTitle(Graphics var1) {
        this.titleDrawn = false;
        fillRectColor(var1, 0, 0, 128, 128, 0);
        switch(screenStep) {
            case 0:
            case 3:
                var1.setColor(1118481);
                var1.fillRect(0, 0, 128, 128);
                break;
            case 1:
                var1.drawImage(logoZed, 64, 64, 3);
                break;
            case 2:
                var1.drawImage(logoCobra, 64, 64, 3);
        }

        this.titleDrawn = true;
    }

    private void drawMenu(Graphics var1, ScrollMenu var2) {
        int var3 = var2.getScrollPosition();
        var1.setClip(0, ScrollMenu.viewTop, 128, ScrollMenu.viewHeight);

        for(int var4 = var2.firstVisible; var4 <= var2.lastVisible; ++var4) {
            this.drawMenuRow(var1, var4, var3, var2.canScrollBack ? var4 == var2.cursor : false);
            var3 += ScrollMenu.itemSpan(var4);
        }

        if (menuId == 7) {
            var1.setClip(0, 0, 128, 128);
        }

        if (var2.overflows) {
            var2.paint(var1, 16777215);
        }

    }

    private void drawMenuRow(Graphics var1, int var2, int var3, boolean var4) {
        switch(ScrollMenu.viewMode) {
            case 0:
                drawSelectRow(var1, var2, var3, var4);
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            default:
                break;
            case 3:
                drawScoreRow(var1, var2, var3);
                break;
            case 6:
                if (menuId == 13) {
                    drawUpgradeRow(var1, var2, var3);
                } else {
                    drawCompactRow(var1, var2, var3);
                }
                break;
            case 7:
                drawStatsRow(var1, var2, var3);
                break;
            case 8:
                drawProgressRow(var1, var2, var3);
        }

    }

    private static void drawSelectRow(Graphics var0, int var1, int var2, boolean var3) {
        Object var4 = null;
        String var5;
        if (menuId == 2) {
            var5 = Mid.languageNames[var1];
        } else if (menuId == 8) {
            var5 = languageStrings[34];
            if (var1 <= unlockedLevel) {
                var5 = languageStrings[itemIds[var1]];
            }
        } else {
            var5 = languageStrings[itemIds[var1]];
        }

        if (var3) {
            var0.setColor(12395042);
            var0.fillRect(0, var2, 128, 12);
        }

        fonts[listFont].drawLine(var0, var5, 19, var2, 20);
    }

    private static void drawStatsRow(Graphics var0, int var1, int var2) {
        String var3 = languageStrings[itemIds[var1]];
        Object var4;
        if (var1 == 0) {
            int var5 = statistics[0];
            String var6 = new StringBuffer().append(var3).append(": ").append(Hero.formatNumber(var5 / 3600, 2)).toString();
            var5 %= 3600;
            var4 = new StringBuffer().append(var6).append(":").append(Hero.formatNumber(var5 / 60, 2)).append(":").append(Hero.formatNumber(var5 % 60, 2));
        } else if (var1 == 8) {
            var4 = new StringBuffer().append(var3).append(": ").append(statistics[var1]).append("%");
        } else {
            var4 = new StringBuffer().append(var3).append(": ").append(statistics[var1]);
        }

        String var7 = var4.toString();
        fonts[valueFont].drawLine(var0, var7, 64, var2, 3);
    }

    private static void drawCompactRow(Graphics var0, int var1, int var2) {
        GlyphSheet var3;
        int var4;
        if (upgradeLevels[var1][0] == 1) {
            var3 = medalSprites;
            var4 = upgradeLevels[var1][3];
        } else {
            var3 = medalSprites;
            var4 = upgradeLevels[var1][3] / 4 * 4;
        }

        var3.draw(var0, var4, 6, var2, 0);
        fonts[valueFont].drawWrapped(var0, languageStrings[itemIds[var1]], 19, var2, 102, ScrollMenu.itemHeights[var1], 20);
    }

    private static void drawUpgradeRow(Graphics var0, int var1, int var2) {
        GlyphSheet var3;
        byte var4;
        if (buildingGrid.targets[var1].isDestroyed()) {
            var3 = checkboxSprite;
            var4 = 1;
        } else {
            var3 = checkboxSprite;
            var4 = 0;
        }

        var3.draw(var0, var4, 3, var2 + 4, 0);
        fonts[valueFont].drawWrapped(var0, buildingGrid.targets[var1].getName(), 10, var2, 115, 28, 20);
    }

    private static void drawProgressRow(Graphics var0, int var1, int var2) {
        int var3 = var2 + (powerUpSprites.getFrameHeight(var1) >> 1);
        powerUpSprites.draw(var0, var1, 64, var3, 0);
        fonts[valueFont].drawWrapped(var0, languageStrings[itemIds[var1]], 0, var3, 128, ScrollMenu.itemHeights[var1], 3);
    }

    private static void drawScoreRow(Graphics var0, int var1, int var2) {
        fonts[listFont].drawLine(var0, new StringBuffer().append(var1 + 1).append(".").toString(), 16, var2, 20);
        fonts[listFont].drawLine(var0, new StringBuffer().append(highScores[levelIndex][var1] * 1000).append("").toString(), 42, var2, 20);
    }

    private static void drawBackground(Graphics var0) {
        var0.setColor(0);
        var0.fillRect(0, 0, 128, 128);
        var0.drawImage(menuBackground, 64, 64, 3);
    }

    public static void drawHints(Graphics var0, int var1) {
        var0.setClip(0, 0, 128, 128);
        if (dialog == null && confirmDialog == null) {
            if (screenState == 5) {
                fonts[mainFont].drawLine(var0, languageStrings[23], 6, 128, 36);
                fonts[mainFont].drawLine(var0, languageStrings[24], 122, 128, 40);
            } else if (screenState == 7) {
                if (activeCount > 0) {
                    fonts[mainFont].drawLine(var0, languageStrings[27], 122, 128, 40);
                }

                if (activeCount < 6) {
                    fonts[mainFont].drawLine(var0, languageStrings[124], 6, 128, 36);
                } else {
                    fonts[mainFont].drawLine(var0, languageStrings[4], 6, 128, 36);
                }
            } else if (screenState != 4 && screenState != 6) {
                if (leftHint) {
                    if ((var1 & 1) == 1) {
                        fonts[mainFont].drawLine(var0, languageStrings[25], 6, 128, 36);
                    } else if ((var1 & 16) == 16) {
                        fonts[mainFont].drawLine(var0, languageStrings[23], 6, 128, 36);
                    }
                }

                if (rightHint) {
                    if ((var1 & 32) == 32) {
                        fonts[mainFont].drawLine(var0, languageStrings[24], 122, 128, 40);
                    } else if ((var1 & 2) == 2) {
                        fonts[mainFont].drawLine(var0, languageStrings[26], 122, 128, 40);
                    } else if ((var1 & 4) == 4) {
                        fonts[mainFont].drawLine(var0, languageStrings[27], 122, 128, 40);
                    } else if ((var1 & 8) == 8) {
                        fonts[mainFont].drawLine(var0, languageStrings[22], 122, 128, 40);
                    } else if ((var1 & 64) == 64) {
                        fonts[mainFont].drawLine(var0, languageStrings[28], 122, 128, 40);
                    }
                }

            } else {
                fonts[mainFont].drawLine(var0, languageStrings[25], 6, 128, 36);
            }
        } else {
            if (confirmDialog == null) {
                fonts[mainFont].drawLine(var0, languageStrings[25], 6, 128, 36);
            }

        }
    }

    private static void clearScreen(Graphics var0) {
        fillRectColor(var0, 0, 0, 128, 128, 0);
    }

    private void renderLoadingBar(Graphics var1) {
        clearScreen(var1);
        var1.setColor(16777215);
        var1.drawRect(5, 117, 117, 5);
        var1.fillRect(7, 119, loadProgress * 114 / loadTotal, 2);
    }

    private void renderPause(Graphics var1) {
        var1.setColor(0);
        var1.fillRect(0, 0, 128, 128);
        fonts[mainFont].drawLine(var1, languageStrings[74], 64, 32, 3);
        fonts[mainFont].drawLine(var1, languageStrings[75], 64, 64, 3);
        drawHints(var1, hudFlags);
    }

    private void renderTutorial(Graphics var1) {
        fillRectColor(var1, 0, 0, 128, 128, 0);
        fonts[mainFont].drawWrapped(var1, languageStrings[123], 0, 0, 128, 12, 3);
        int var3 = 125 + activeCount;
        fonts[dialogFont].drawWrapped(var1, languageStrings[var3], 6, 10, 116, 108, 3);
        drawHints(var1, hudFlags);
    }

    private void renderStats(Graphics var1) {
        var1.setColor(4934466);
        var1.fillRect(0, 0, 128, 128);
        var1.setColor(4013364);

        for(int var5 = 16; var5 < 128; var5 += 16) {
            var1.fillRect(0, var5, 128, 2);
        }

        int var4 = fonts[statsFont].charHeight;
        fonts[mainFont].drawWrapped(var1, languageStrings[73], 0, 0, 128, 32, 3);
        fonts[statsFont].drawWrapped(var1, languageStrings[78], 0, 30, 128, var4, 3);
        fonts[statsFont].drawWrapped(var1, new StringBuffer().append(killCount).append("").toString(), 0, 40, 128, var4, 3);
        fonts[statsFont].drawWrapped(var1, languageStrings[79], 0, 52, 128, var4, 3);
        long var8 = roundTimeMs / 1000L;
        int var2 = (int)(var8 / 3600L);
        int var3 = (int)(var8 % 3600L / 60L);
        int var6 = (int)(var8 % 3600L % 60L);
        String var7 = var2 < 10 ? new StringBuffer().append("0").append(var2).toString() : new StringBuffer().append(var2).append("").toString();
        var7 = new StringBuffer().append(var7).append(":").toString();
        var7 = var7 + (var3 < 10 ? new StringBuffer().append("0").append(var3).toString() : new StringBuffer().append(var3).append("").toString());
        var7 = new StringBuffer().append(var7).append(":").toString();
        var7 = var7 + (var6 < 10 ? new StringBuffer().append("0").append(var6).toString() : new StringBuffer().append(var6).append("").toString());
        fonts[statsFont].drawWrapped(var1, var7, 0, 62, 128, var4, 3);
        fonts[statsFont].drawWrapped(var1, languageStrings[80], 0, 74, 128, var4, 3);
        fonts[statsFont].drawWrapped(var1, new StringBuffer().append(accuracy).append(" %").toString(), 0, 84, 128, var4, 3);
        fonts[statsFont].drawWrapped(var1, languageStrings[77], 0, 96, 128, var4, 3);
        fonts[statsFont].drawWrapped(var1, new StringBuffer().append(score * 1000).append("").toString(), 0, 106, 128, var4, 3);
        drawHints(var1, hudFlags);
    }

    private void renderEnding(Graphics var1) {
        var1.setColor(0);
        var1.fillRect(0, 0, 128, 128);
        fonts[mainFont].drawWrapped(var1, new StringBuffer().append(languageStrings[76]).append("\n").append(languageStrings[87]).toString(), 0, 0, 128, 128, 3);
        drawHints(var1, hudFlags);
    }

    private void updatePlaying() {
        this.applyState();
        if (screenState != 2 || menuId != 7) {
            gameTicks += 40L;
        }

        this.handleInput();
        if (pauseRequested) {
            roundTimeMs += gameTicks - roundStartTicks;
            MessageDialog.showWindow(1, 3, languageStrings[19].toCharArray(), (char[])null, fonts[mainFont], Mid.canvas, 1);
            pauseRequested = false;
            long var1 = System.currentTimeMillis();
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
                        enterScreen((byte)0, (byte)65, 0, false);
                    }
                    break;
                case 2:
                    if (menuId == 8) {
                        leftHint = hudState.cursor <= unlockedLevel;
                        hudState.clearDirection();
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

    private void updateWorld() {
        roundTimeMs += gameTicks - roundStartTicks;
        if (gameState != 2) {
            setFlow((byte)2);
        }

        clearCounters();
        requestScreen((byte)2);
        enterScreen((byte)7, (byte)1, 0, false);
    }

    private static void setFlow(byte var0) {
        if (var0 == 2) {
            previousGameState = gameState;
        } else if (var0 == 3) {
            retryStartTicks = gameTicks;
            clearCounters();
        }

        gameState = var0;
    }

    private static void requestScreen(byte var0) {
        nextScreenState = var0;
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

    private void enterState(byte var1) {
        switch(var1) {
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
                activeCount = 0;
                leftHint = true;
                rightHint = true;
        }

        screenState = var1;
    }

    private static void addStep(int var0) {
        lastTransitionTime = gameTicks;
        screenStep += var0;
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
                this.retryRound();
        }

    }

    private void updateRunning() {
        int var1;
        int var3;
        int var4;
        switch(gameState) {
            case 0:
                break;
            case 1:
                this.advanceScore();
                enemySpawner.update();
                if (sprites != null) {
                    for(var4 = 0; var4 < 150; ++var4) {
                        if (sprites[var4] != null) {
                            sprites[var4].update();
                            if (!sprites[var4].active && sprites[var4].mode != 0) {
                                sprites[var4] = null;
                            }

                            lastSpriteIndex = var4;
                        }
                    }

                    // Near the end of the list, shift later sprites down into the first free slot.
                    if (150 - lastSpriteIndex < 10) {
                        var4 = 0;

                        label94:
                        while(true) {
                            while(true) {
                                if (var4 >= 150) {
                                    break label94;
                                }

                                if (sprites[var4] == null) {
                                    var3 = 1;

                                    for(var1 = var4; var1 + var3 < 150; ++var1) {
                                        if (sprites[var1 + var3] != null) {
                                            sprites[var1] = sprites[var1 + var3];
                                            sprites[var1 + var3] = null;
                                        } else if (var1 + var3 < 140) {
                                            ++var3;
                                            --var1;
                                        } else {
                                            var1 = 149;
                                        }
                                    }

                                    var4 = 150;
                                } else {
                                    ++var4;
                                }
                            }
                        }
                    }
                }

                terrain.follow();
                break;
            case 3:
                if (gameTicks - retryStartTicks < retryDelay) {
                    enemySpawner.update();
                    if (sprites != null) {
                        for(var4 = 0; var4 < 150; ++var4) {
                            if (sprites[var4] != null) {
                                sprites[var4].update();
                                if (!sprites[var4].active) {
                                    sprites[var4] = null;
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

    private void advanceScore() {
        accuracy = hitCount + missCount != 0 ? hitCount * 100 / (hitCount + missCount) : 0;
        if (buildingGrid.allDestroyed()) {
            roundTimeMs += gameTicks - roundStartTicks;
            advanceScoreBonuses();
            writeSave(0);
            setFlow((byte)3);
        } else if (enemySpawner.displayValue <= 0) {
            roundTimeMs += gameTicks - roundStartTicks;
            requestScreen((byte)5);
        }

    }

    private static void advanceScoreBonuses() {
        if (accuracy < 50) {
            score += accuracyBonus[3];
        } else if (accuracy < 70) {
            score += accuracyBonus[2];
        } else if (accuracy < 90) {
            score += accuracyBonus[1];
        } else {
            score += accuracyBonus[0];
        }

        long var0;
        if ((var0 = roundTimeMs / 1000L) <= 60L) {
            score += timeBonus[0];
        } else if (var0 <= 120L) {
            score += timeBonus[1];
        } else if (var0 <= 180L) {
            score += timeBonus[2];
        } else {
            score += timeBonus[3];
        }

        int var2 = 0;
        int var3 = 0;

        while(var2 == 0 && var3 < highScores[levelIndex].length) {
            var2 = highScores[levelIndex][var3] < score ? 1 : 0;
            ++var3;
        }

        if (var2 != 0) {
            --var3;

            for(int var1 = highScores[levelIndex].length - 1; var1 > var3; --var1) {
                highScores[levelIndex][var1] = highScores[levelIndex][var1 - 1];
            }

            highScores[levelIndex][var3] = score;
        }

    }

    private static int findFreeSlot(byte var0, byte var1) {
        int var2 = 0;
        byte var3;
        int var4;
        int var5;
        if (var0 == 2) {
            for(var4 = 0; var4 < 150; ++var4) {
                if (sprites[var4] == null || sprites[var4].mode != 2) {
                    var2 = var4;
                    var4 = 150;
                }
            }

            for(var4 = 149; var4 > var2; --var4) {
                sprites[var4] = sprites[var4 - 1];
            }

            return var2;
        } else if (var0 == 0) {
            var3 = Actor.frameOffset[var1];

            for(var4 = 0; var4 < 150; ++var4) {
                if (sprites[var4] == null || sprites[var4].mode == 0 && (var5 = Actor.frameOffset[sprites[var4].subtype]) > var3) {
                    var2 = var4;
                    var4 = 150;
                }
            }

            for(var4 = 149; var4 > var2; --var4) {
                sprites[var4] = sprites[var4 - 1];
            }

            return var2;
        } else {
            for(var5 = 0; var5 < 150 && sprites[var5] != null; ++var5) {
            }

            return var5;
        }
    }

    public static void spawnHit(int var0, int var1, int var2, byte var3) {
        if (sprites != null) {
            int var4;
            if ((var4 = findFreeSlot((byte)3, var3)) < 150) {
                sprites[var4] = new app.game.Actor();
                sprites[var4].setPosition(var0, var1, var2);
                sprites[var4].setMode((byte)3, var3);
            }

        }
    }

    public static void spawnPickup(int var0, int var1, byte var2) {
        if (sprites != null) {
            int var3;
            if ((var3 = findFreeSlot((byte)5, var2)) < 150) {
                sprites[var3] = new app.game.Actor();
                sprites[var3].setPosition(var0, var1, 0);
                sprites[var3].setMode((byte)5, var2);
            }

        }
    }

    public static void spawnTimed(int var0, int var1) {
        if (sprites != null) {
            int var2;
            if ((var2 = findFreeSlot((byte)6, (byte)0)) < 150) {
                sprites[var2] = new app.game.Actor();
                sprites[var2].setPosition(var0, var1, 0);
                sprites[var2].setMode((byte)6, (byte)0);
                sprites[var2].spawnTime = gameTicks;
            }

        }
    }

    public static void spawnEffect(int var0, int var1, byte var2) {
        if (sprites != null) {
            int var3;
            if ((var3 = findFreeSlot((byte)2, var2)) < 150) {
                sprites[var3] = new app.game.Actor();
                sprites[var3].setPosition(var0, var1, 0);
                sprites[var3].setMode((byte)2, var2);
            }

        }
    }

    public static void spawnTracer(int var0, int var1, byte var2, int var3, int var4, int var5) {
        if (sprites != null) {
            int var6;
            if ((var6 = findFreeSlot((byte)0, var2)) < 150) {
                sprites[var6] = new app.game.Actor();
                sprites[var6].setPosition(var0, var1, var3);
                sprites[var6].setMode((byte)0, var2);
                sprites[var6].setTarget(var4, var5, false);
            }

        }
    }

    public static void spawnPair(int var0, int var1, int var2, int var3) {
        if (sprites != null) {
            int var4 = findFreeSlot((byte)4, (byte)-1);
            int var5 = (var2 / 15 + 1) % 24 / 2 * 30;
            if (var3 == 0 || var3 == 1 || var3 == 2) {
                var5 = (var5 + 45) % 360;
            }

            int var6 = var0 + (app.game.Actor.pointsTable[var3] * MathUtil.cos(var5) >> 10);
            int var7 = var1 - (app.game.Actor.pointsTable[var3] * MathUtil.sin(var5) >> 10);
            if (var4 < 150) {
                sprites[var4] = new app.game.Actor();
                sprites[var4].setPosition(var6, var7, var2);
                sprites[var4].setMode((byte)4, (byte)-1);
            }

            if (var3 == 0 || var3 == 1 || var3 == 2) {
                int var9 = findFreeSlot((byte)4, (byte)-1);
                int var10 = (var5 = (var2 / 15 + 1) % 24 / 2 * 30) + 360 - 45;
                int var11 = var10 % 360;
                var6 = var0 + (app.game.Actor.pointsTable[var3] * MathUtil.cos(var11) >> 10);
                var7 = var1 - (app.game.Actor.pointsTable[var3] * MathUtil.sin(var11) >> 10);
                if (var9 < 150) {
                    sprites[var9] = new app.game.Actor();
                    sprites[var9].setPosition(var6, var7, var2);
                    sprites[var9].setMode((byte)4, (byte)-1);
                }
            }

        }
    }

    public static void spawnAlert(int var0, int var1, int var2) {
        if (sprites != null) {
            int var3;
            if ((var3 = findFreeSlot((byte)1, (byte)-1)) < 150) {
                sprites[var3] = new app.game.Actor();
                sprites[var3].setPosition(var0, var1, 0);
                sprites[var3].setMode((byte)1, (byte)(0 + var2));
            }

        }
    }

    private void finishRound() {
        ++statistics[2];
        statistics[8] = (statistics[8] * statistics[9] + accuracy) / (statistics[9] + 1);
        ++statistics[9];
        statistics[0] += (int)(roundTimeMs / 1000L);
        tickUpgrade(8);
        if (levelIndex == unlockedLevel) {
            tickUpgrade(7);
            tickUpgrade(11);
            ++unlockedLevel;
        }

        writeSave(1);
        writeSave(2);
        if (unlockedLevel == 8) {
            unlockedLevel = 7;
            requestScreen((byte)6);
        } else {
            requestScreen((byte)2);
            enterScreen((byte)0, (byte)65, 0, false);
            enterScreen((byte)8, (byte)5, 0, true);
        }
    }

    private void retryRound() {
        if (firstRun) {
            requestScreen((byte)2);
            enterScreen((byte)2, (byte)1, 0, false);
        } else {
            requestScreen((byte)1);
        }

        firstRun = false;
    }

    private void initHud() {
        loading = true;
        loadTotal = 6;
        loadProgress = 0;
        this.updateStatus();
        loadFonts();
        if (Mid.languageIndex == -1) {
            Mid.languageIndex = 0;
            firstRun = true;
        }

        readSaveSlot(Mid.languageIndex, true);
        loadProgress = loadTotal;
        this.updateStatus();
        hudSprites = new GlyphSheet(ResourceLoader.getInstance().loadBytes("hud", false), 0, 1, true);
        this.updateStatus();
        hudState = new ScrollMenu();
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
        this.updateStatus();
        readSave(1);
        this.updateStatus();
        readSave(0);
        this.updateStatus();
        readSave(2);
        this.updateStatus();
        splashImage = ResourceLoader.getInstance().loadImage("splash.png");
        this.updateStatus();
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

    private static void enterScreen(byte var0, byte var1, int var2, boolean var3) {
        keyInput.reset();
        clearCounters();
        if (var3) {
            pushSavedState();
        } else {
            savedSlot = -1;
        }

        menuId = var0;
        hudFlags = var1;
        buildLevelItems(var2);
        int var4;
        if (var2 == 5) {
            itemIds = null;
            ScrollMenu.viewMode = var2;
        } else {
            int[] var5;
            if (var2 == 7) {
                var5 = new int[itemIds.length];

                for(var4 = 0; var4 < var5.length; ++var4) {
                    var5[var4] = fonts[valueFont].charHeight;
                }

                hudState.setItems(var2, menuLayout, var5, 1, true, 0, false);
            } else if (var2 == 6) {
                Object var6 = null;
                if (var0 == 13) {
                    var5 = new int[buildingGrid.targets.length];

                    for(var4 = 0; var4 < var5.length; ++var4) {
                        var5[var4] = 28;
                    }
                } else {
                    var5 = new int[itemIds.length];

                    for(var4 = 0; var4 < var5.length; ++var4) {
                        var5[var4] = fonts[valueFont].charHeight * 3;
                    }
                }

                hudState.setItems(var2, menuLayout, var5, 3, false, 1, true);
            } else if (var2 == 8) {
                var5 = new int[itemIds.length];

                for(var4 = 0; var4 < var5.length; ++var4) {
                    var5[var4] = fonts[valueFont].charHeight << 3;
                }

                hudState.setItems(var2, menuLayout, var5, 3, false, 1, true);
            } else {
                var5 = new int[itemIds.length];

                for(var4 = 0; var4 < var5.length; ++var4) {
                    var5[var4] = fonts[listFont].charHeight;
                }

                hudState.setItems(var2, menuLayout, var5, 3, true, 0, false);
                if (var0 == 8) {
                    hudState.cursor = Math.min(unlockedLevel, 7);
                }
            }
        }

    }

    private static void buildLevelItems(int var0) {
        if (var0 == 3) {
            itemIds = new short[highScores[levelIndex].length];
        } else if (var0 == 6 && menuId == 13) {
            itemIds = new short[highScores[levelIndex].length];
        } else {
            int var1;
            if (menuId != 8 && menuId != 5) {
                if (menuId == 10) {
                    itemIds = new short[4];

                    for(var1 = 0; var1 < 4; ++var1) {
                        itemIds[var1] = (short)(117 + var1);
                    }
                } else if (menuId == 11) {
                    itemIds = new short[9];

                    for(var1 = 0; var1 < 9; ++var1) {
                        itemIds[var1] = (short)(92 + var1);
                    }
                } else if (menuId == 12) {
                    itemIds = new short[12];

                    for(var1 = 0; var1 < 12; ++var1) {
                        itemIds[var1] = (short)(102 + var1);
                    }
                } else {
                    itemIds = levelSprites[menuId];
                }
            } else {
                itemIds = new short[8];

                for(var1 = 0; var1 < 8; ++var1) {
                    itemIds[var1] = (short)(35 + var1 * 3 + 0);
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
        leftHint = (hudFlags & 1) == 1 || (hudFlags & 16) == 16;
        rightHint = (hudFlags & 32) == 32 || (hudFlags & 2) == 2 || (hudFlags & 4) == 4 || (hudFlags & 8) == 8 || (hudFlags & 64) == 64;
    }

    // Each saved menu takes 10 bytes: menu id, hud flags, cursor, scroll offset.
    private static void pushSavedState() {
        if (savedSlot >= 3) {
            return;
        }

        ++savedSlot;
        int var0 = savedSlot * 10;
        savedState[var0 + 0] = menuId;
        savedState[var0 + 1] = hudFlags;
        writeInt(savedState, var0 + 2, hudState.cursor);
        writeInt(savedState, var0 + 2 + 4, hudState.scrollOffset);
    }

    private static void writeInt(byte[] var0, int var1, int var2) {
        var0[var1] = (byte)((var2 & -16777216) >> 24);
        var0[var1 + 1] = (byte)((var2 & 16711680) >> 16);
        var0[var1 + 2] = (byte)((var2 & '\uff00') >> 8);
        var0[var1 + 3] = (byte)(var2 & 255);
    }

    private static int readInt(byte[] var0, int var1) {
        int var2;
        return var2 = var0[var1] << 24 & -16777216 | var0[var1 + 1] << 16 & 16711680 | var0[var1 + 2] << 8 & '\uff00' | var0[var1 + 3] & 255;
    }

    private void restoreState(int var1) {
        int var2 = savedSlot * 10;
        menuId = savedState[var2 + 0];
        hudFlags = savedState[var2 + 1];
        hudState.cursor = readInt(savedState, var2 + 2);
        hudState.scrollOffset = readInt(savedState, var2 + 2 + 4);
        --savedSlot;
        buildLevelItems(var1);
        hudState.setItems(var1, menuLayout, itemIds.length, fonts[listFont].charHeight, 3, true, 0, false, hudState.cursor, hudState.scrollOffset);
        clearCounters();
    }

    public final void keyPressed(int var1) {
        if (!loading && inputEnabled) {
            keyInput.onKeyPressed(var1);
        }

    }

    public final void keyReleased(int var1) {
        if (!loading && inputEnabled) {
            keyInput.onKeyReleased(var1);
        }

    }

    private void handleInput() {
        if (keyInput != null && inputEnabled && !loading) {
            updateInputDeadline();

            while(keyInput.ready) {
                char var1 = keyInput.nextChar();
                switch(keyInput.keyKind) {
                    case 0:
                        onMenuKey(var1);
                        break;
                    case 1:
                        this.onChar(var1);
                        break;
                    default:
                        continue;
                }

                keyInput.keyKind = -100;
            }

        }
    }

    private static void updateInputDeadline() {
        switch(screenState) {
            case 2:
                if (gameTicks > nextInputTick) {
                    if (timers[0] == 1) {
                        hudState.onKey('\u0005', gameTicks);
                    } else if (timers[1] == 1) {
                        hudState.onKey('\u0006', gameTicks);
                    }

                    nextInputTick = hudState.scrollMode == 1 ? gameTicks + 0L : gameTicks + 320L;
                }

        }
    }

    public final void onChar(char var1) {
        switch(screenState) {
            case 2:
                onScrollKey(var1);
                break;
            case 3:
                onDirectionKey(var1);
        }

    }

    private static void onDirectionKey(char var0) {
        if (gameState == 3) {
            return;
        }

        byte var1;
        switch(var0) {
            case '\u0002':
            case '5':
                var1 = 4;
                break;
            case '\u0003':
            case '4':
                var1 = 2;
                break;
            case '\u0004':
            case '6':
                var1 = 3;
                break;
            case '\u0005':
            case '2':
                var1 = 0;
                break;
            case '\u0006':
            case '8':
                var1 = 1;
                break;
            default:
                return;
        }

        stopTimer(var1);
    }

    private static void onScrollKey(char var0) {
        hudState.clearDirection();
        if (hudState.loop) {
            switch(var0) {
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
                    stopTimer((byte)2);
                    stopTimer((byte)3);
                    stopTimer((byte)0);
                    stopTimer((byte)1);
            }
        }

    }

    private void onMenuKey(char var1) {
        switch(screenState) {
            case 0:
                onTextKey(var1);
                break;
            case 1:
                if (var1 == 53) {
                    requestScreen((byte)2);
                    enterScreen((byte)0, (byte)65, 0, false);
                }
                break;
            case 2:
                onPlayKey(var1);
                break;
            case 3:
                onPauseKey(var1);
                break;
            case 4:
                if (var1 == 0) {
                    this.finishRound();
                }
                break;
            case 5:
                if (var1 != 0 && var1 != 1) {
                    break;
                }

                inputEnabled = false;
                tickUpgrade(11);
                writeSave(1);
                if (var1 == 0) {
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
                    enterScreen((byte)0, (byte)65, 0, false);
                }

                inputEnabled = true;
                break;
            case 6:
                if (var1 == 0) {
                    requestScreen((byte)2);
                    enterScreen((byte)0, (byte)65, 0, false);
                }
                break;
            case 7:
                if (var1 != 53 && var1 != 0 && var1 != 2) {
                    if (var1 != 1) {
                        break;
                    }

                    activeCount = Math.max(0, activeCount - 1);
                } else {
                    if (activeCount == 6) {
                        requestScreen((byte)3);
                        break;
                    }

                    activeCount = Math.min(6, activeCount + 1);
                }
        }

    }

    private void onTextKey(char var1) {
        matchPattern(var1);
    }

    private void onPlayKey(char var1) {
        hudState.onKey(var1, gameTicks);
        nextInputTick = hudState.scrollMode == 1 ? gameTicks + 0L : gameTicks + 320L;
        switch(var1) {
            case '\u0000':
            case '\u0002':
            case '5':
                if (leftHint) {
                    this.handleMenuAction(itemIds[hudState.cursor]);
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
                if (hudState.loop) {
                    startTimer((byte)2);
                }
                break;
            case '\u0004':
            case '6':
                if (hudState.loop) {
                    startTimer((byte)3);
                }
                break;
            case '\u0005':
            case '2':
                if (hudState.loop) {
                    startTimer((byte)0);
                }
                break;
            case '\u0006':
            case '8':
                if (hudState.loop) {
                    startTimer((byte)1);
                }
        }

    }

    private void handleMenuAction(int var1) {
        switch(menuId) {
            case 2:
                readSaveSlot(Mid.languageIds[hudState.cursor], true);
                if (savedSlot < 0) {
                    this.retryRound();
                } else {
                    this.restoreState(0);
                }
                break;
            case 5:
                levelIndex = hudState.cursor;
                enterScreen((byte)14, (byte)4, 3, true);
                break;
            case 8:
                levelIndex = hudState.cursor;
                if (hasSave) {
                    this.requestGameScreen();
                } else {
                    requestScreen((byte)7);
                }
                break;
            default:
                switch(var1) {
                    case 4:
                        enterScreen((byte)8, (byte)5, 0, true);
                        break;
                    case 5:
                        enterScreen((byte)1, (byte)5, 0, true);
                        break;
                    case 7:
                        enterScreen((byte)2, (byte)5, 0, true);
                        break;
                    case 8:
                        enterScreen((byte)5, (byte)5, 0, true);
                        break;
                    case 9:
                        this.showSaveDialog();
                        break;
                    case 14:
                        enterScreen((byte)4, (byte)5, 0, true);
                        break;
                    case 15:
                        this.showQuitDialog();
                        break;
                    case 16:
                        this.showRestartDialog();
                        break;
                    case 17:
                        this.showAbout();
                        break;
                    case 20:
                        this.openHelp();
                        break;
                    case 21:
                        int var8;
                        if ((var8 = MessageDialog.showModal(1, 1, languageStrings[30].toCharArray(), languageStrings[21].toCharArray(), fonts[valueFont], this, 48)) == 1) {
                            unloadLevel();
                            this.loadMenu();
                            enterScreen((byte)0, (byte)65, 0, false);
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
                        enterScreen((byte)13, (byte)4, 6, true);
                        break;
                    case 88:
                        int var9;
                        if ((var9 = MessageDialog.showModal(1, 1, languageStrings[29].toCharArray(), languageStrings[32].toCharArray(), fonts[valueFont], this, 48)) == 1) {
                            resetSave(1);
                            resetSave(0);
                            resetSave(2);
                            MessageDialog.showModal(0, 1, languageStrings[89].toCharArray(), languageStrings[88].toCharArray(), fonts[valueFont], this, 1);
                        }
                        break;
                    case 90:
                        enterScreen((byte)9, (byte)5, 0, true);
                        break;
                    case 91:
                        readSave(2);
                        enterScreen((byte)11, (byte)4, 7, true);
                        break;
                    case 101:
                        enterScreen((byte)12, (byte)4, 6, true);
                        break;
                    case 116:
                        enterScreen((byte)10, (byte)4, 8, true);
                }
        }

    }

    private void openHelp() {
        inputEnabled = false;
        roundStartTicks = gameTicks;
        requestScreen((byte)3);
        setFlow(previousGameState);
        Hero.firstDraw = true;
        inputEnabled = true;
    }

    private void showQuitDialog() {
        MessageDialog.showModal(0, 1, languageStrings[121].toCharArray(), languageStrings[15].toCharArray(), fonts[dialogFont], this, 4);
    }

    private void showRestartDialog() {
        MessageDialog.showModal(0, 1, languageStrings[114].toCharArray(), languageStrings[16].toCharArray(), fonts[dialogFont], this, 4);
    }

    private void showSaveDialog() {
        pushSavedState();

        int var10;
        try {
            int var4 = Mid.linkTextId;
            if ((var10 = MessageDialog.showModal(1, 1, languageStrings[var4].toCharArray(), languageStrings[9].toCharArray(), fonts[dialogFont], this, 3)) == 1) {
                openUrl();
            } else {
                this.restoreState(0);
            }
        } catch (Exception var3) {
            this.restoreState(0);
        }

    }

    private void showExitDialog() {
        pushSavedState();
        int var1;
        if ((var1 = MessageDialog.showModal(1, 1, languageStrings[31].toCharArray(), (char[])null, fonts[dialogFont], this, 48)) == 1) {
            running = false;
        } else {
            this.restoreState(0);
        }

    }

    private void showAbout() {
        tickUpgrade(1);
        writeSave(1);
        MessageDialog.showModal(0, 1, (new StringBuffer().append(languageStrings[0]).append("\nV ").append(Mid.version).append(languageStrings[18]).toString()).toCharArray(), languageStrings[17].toCharArray(), fonts[dialogFont], this, 4);
    }

    private void onPauseKey(char var1) {
        if (gameState == 3) {
            return;
        }

        if (gameState == 0) {
            if (var1 == 53) {
                setFlow((byte)1);
                roundStartTicks = gameTicks;
                long var3 = System.currentTimeMillis();
            }

            return;
        }

        switch(var1) {
            case '\u0001':
                this.updateWorld();
                break;
            case '\u0002':
            case '5':
                startTimer((byte)4);
                break;
            case '\u0003':
            case '4':
                startTimer((byte)2);
                break;
            case '\u0004':
            case '6':
                startTimer((byte)3);
                break;
            case '\u0005':
            case '2':
                startTimer((byte)0);
                break;
            case '\u0006':
            case '8':
                startTimer((byte)1);
        }
    }

    // Main loop: runs fixed 40 ms logic ticks and repaints after any tick ran.
    public final void stopInput() {
        keyInput.reset();
        long var1 = System.currentTimeMillis();
        lastFrameTime = var1;
        tickAccumulator = 0;

        for(running = true; running; ) {
            frameDirty = false;

            for(tickAccumulator = (int)((long)tickAccumulator + elapsedMillis()); tickAccumulator >= 40 && running; tickAccumulator -= 40) {
                frameDirty = true;

                try {
                    processing = true;
                    this.updatePlaying();
                } catch (Exception var5) {
                    new StringBuffer().append(var5).append("").toString();
                    System.out.println(new StringBuffer().append("Exception in process function: ").append(var5).toString());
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
            } catch (InterruptedException var4) {
                InterruptedException var3 = var4;
                var4.printStackTrace();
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
        long var0;
        long var2 = (var0 = System.currentTimeMillis()) - lastFrameTime;
        lastFrameTime = var0;
        totalElapsed += var2;
        return var2 < 160L ? var2 : 160L;
    }

    public static String[] splitString(String var0, char var1) {
        Vector var2 = new Vector();

        int var5;
        Object var4;
        int var3;
        for(var3 = 0; (var5 = var0.indexOf(var1, var3)) >= 0; var2.addElement((String)var4)) {
            var4 = var0.substring(var3, var5);
            if (((String)var4).equals("")) {
                var4 = null;
            }

            var3 = var5 + 1;
        }

        var4 = var0.substring(var3, var0.length());
        if (((String)var4).equals("")) {
            var4 = null;
        }

        var2.addElement((String)var4);
        String[] var6 = new String[var2.size()];

        for(int var7 = 0; var7 < var6.length; ++var7) {
            var6[var7] = (String)((String)var2.elementAt(var7));
        }

        return var6;
    }

    private static void openUrl() throws Exception {
        ((MIDlet)Mid.instance).platformRequest(Mid.linkUrl);
        running = false;
        frameDirty = false;
        exitRequested = true;
    }
}
