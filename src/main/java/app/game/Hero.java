/*
 * Simulates the player's hero and paints it along with its HUD. Position is tracked in fixed
 * point. Heading eases toward a target, and speed eases toward one of three levels. Each update()
 * reads GameCanvas.heldKeys, moves, refreshes the fire cooldown and animates health, in that
 * order. draw() paints the crosshair and heading marker, then the HUD. The HUD repaints a part
 * only when its static dirty flag is set; setters raise these flags and drawHud clears them.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Hero
{
    // Position is kept in fixed point with 10 fractional bits.
    private int posX;
    private int posY;
    /**
     * Upper clamp for posX and posY in fixed point. It is one below the map size shifted by 10, so
     * getX stays below the pixel width.
     */
    private int maxX;
    private int maxY;
    /**
     * Heading in whole degrees; turn() keeps it in 0..359. targetHeading is where the current turn
     * ends.
     */
    private int heading;
    private int targetHeading;
    /**
     * turnSign is +1 or -1, turnRemaining is degrees still to turn, and turnStep is the current
     * degrees per update, ramped between 0 and 5.
     */
    private int turnSign;
    private int turnRemaining;
    private int turnStep;
    private int speedLevel;
    /**
     * Fixed-point distance moved per update. It eases by 128 per update toward targetSpeed.
     */
    public int speed;
    private int targetSpeed;
    private boolean canFire;
    /**
     * Measured in GameCanvas.gameTicks. Shots need a gap of at least 500.
     */
    private long lastFireTime;
    private byte weapon;
    private int ammo;
    public int health;
    private int targetHealth;
    /**
     * Per-update step in fixed point, so 1024 is one pixel per update. All entries are multiples
     * of 128, so easing lands on them exactly.
     */
    public static final int[] speedTable = { 1024, 2048, 3072 };
    /**
     * Indexed by weapon, this gives how many triggers a weapon lasts. Weapon 0 has no limit.
     */
    public static final int[] ammoByWeapon = { 0, 10, 3, 10 };
    // HUD parts that need repainting on the next draw.
    public static boolean firstDraw;
    public static boolean controlChanged;
    public static boolean ammoDirty;
    public static boolean weaponDirty;
    public static boolean barDirty;
    public static boolean scoreDirty;

    public Hero() {
        // reset() reads GameCanvas.mapLayer, so the map layer must exist before a Hero is built.
        this.reset();
    }

    public final void setPosition(final int x, final int y, final int heading) {
        // Shifting by 10 adds the fraction bits, so x = 3 becomes 3072.
        this.posX = x << 10;
        this.posY = y << 10;
        this.targetHeading = heading;
        this.heading = heading;
    }

    public final int getX() {
        // The shift drops the fraction: posX 3583 gives 3.
        return this.posX >> 10;
    }

    public final int getY() {
        return this.posY >> 10;
    }

    public final void reset() {
        this.setPosition(0, 0, 0);
        // For a 256-pixel-wide map this is 262143, so getX never exceeds 255.
        this.maxX = (GameCanvas.mapLayer.getPixelWidth() << 10) - 1;
        this.maxY = (GameCanvas.mapLayer.getPixelHeight() << 10) - 1;
        this.lastFireTime = 0L;
        this.weapon = 0;
        this.ammo = 0;
        this.speedLevel = 1;
        // Starts at the middle level, 2048, with no easing pending.
        this.speed = (this.targetSpeed = Hero.speedTable[this.speedLevel]);
        this.canFire = true;
        this.targetHealth = 1000;
        this.health = 1000;
        this.turnSign = 0;
        this.turnRemaining = 0;
        this.turnStep = 0;
        Hero.firstDraw = true;
    }

    public final void update() {
        // fire() inside handleInput uses canFire from the previous update's checkFireTimer;
        // canFire starts true after reset.
        this.handleInput();
        this.move();
        this.checkFireTimer();
        this.animateHealth();
    }

    public final void setWeapon(final byte weapon) {
        this.weapon = weapon;
        Hero.weaponDirty = true;
        // Weapon 0 leaves ammo unchanged. The HUD then shows "()" instead of the count.
        if (this.weapon != 0) {
            this.ammo = Hero.ammoByWeapon[this.weapon];
            Hero.ammoDirty = true;
        }
    }

    public final void restoreHealth() {
        // Sets both values so no drain or fill animation plays, unlike setHealth.
        this.targetHealth = 1000;
        this.health = 1000;
        Hero.barDirty = true;
    }

    public final void setHealth(final int v) {
        // Clamps to 0..1000, so -50 gives 0 and 1200 gives 1000. Only the target changes;
        // animateHealth moves the shown value later.
        this.targetHealth = Math.max(0, Math.min(1000, v));
        Hero.barDirty = true;
    }

    /**
     * Moves the shown health 5 per update toward the target without overshooting. A full drain from
     * 1000 to 0 takes 200 updates.
     */
    private final void animateHealth() {
        if (this.health > this.targetHealth) {
            this.health = Math.max(this.targetHealth, this.health - 5);
            Hero.barDirty = true;
        }
        else if (this.health < this.targetHealth) {
            this.health = Math.min(this.targetHealth, this.health + 5);
            Hero.barDirty = true;
        }
    }

    private void checkFireTimer() {
        // With lastFireTime 0 after reset, the first shot needs gameTicks of at least 500.
        this.canFire = (GameCanvas.gameTicks - this.lastFireTime >= 500L);
    }

    private void fire() {
        if (!this.canFire) {
            return;
        }
        GameCanvas.statistics[1]++;
        GameCanvas.advanceMedal(2);
        GameCanvas.spawnBomb(this.getX(), this.getY(), this.heading, this.weapon);
        // Weapon 2 adds two shots at 45 degrees either side. Adding 360 before the modulo keeps both
        // headings in 0..359.
        if (this.weapon == 2) {
            GameCanvas.spawnBomb(this.getX(), this.getY(), (this.heading + 45) % 360, this.weapon);
            GameCanvas.spawnBomb(this.getX(), this.getY(), (this.heading + 360 - 45) % 360, this.weapon);
        }
        // One step is used per trigger, not per shot, and the weapon reverts to 0 when the ammo runs
        // out.
        if (this.weapon != 0) {
            --this.ammo;
            Hero.ammoDirty = true;
            if (this.ammo <= 0) {
                this.setWeapon((byte)0);
            }
        }
        // Recorded only when a trigger actually fires, so a blocked trigger does not extend the
        // cooldown.
        this.lastFireTime = GameCanvas.gameTicks;
    }

    private void move() {
        // Moves along the old heading before turning, so a turn affects position from the next
        // update.
        this.advance();
        this.turn();
    }

    // Picks the shorter way round to the target heading.
    private final void computeTurn() {
        int diff;
        // Example: heading 358 and target 3 take the else branch with diff 355. The short way is 5
        // degrees with sign +1. A diff of exactly 180 takes the first choice.
        if (Math.max(this.targetHeading, this.heading) == this.targetHeading) {
            diff = Math.max(this.targetHeading, this.heading) - Math.min(this.targetHeading, this.heading);
            if (diff <= 360 - diff) {
                this.turnRemaining = diff;
                this.turnSign = 1;
            }
            else {
                this.turnRemaining = 360 - diff;
                this.turnSign = -1;
            }
        }
        else {
            diff = Math.max(this.targetHeading, this.heading) - Math.min(this.targetHeading, this.heading);
            if (diff <= 360 - diff) {
                this.turnRemaining = diff;
                this.turnSign = -1;
            }
            else {
                this.turnRemaining = 360 - diff;
                this.turnSign = 1;
            }
        }
    }

    private void turn() {
        // While keys are held, the step ramps 0,1,2,3,4,5. Once turnRemaining reaches 0, the else
        // branch keeps rotating by a step that decays by one per update. A step of 5 therefore
        // coasts 5+4+3+2+1 = 15 more degrees.
        if (this.turnRemaining > this.turnStep) {
            this.heading += this.turnSign * this.turnStep;
            this.heading = (this.heading + 360) % 360;
            this.turnRemaining -= this.turnStep;
            this.turnStep = Math.min(this.turnStep + 1, 5);
        }
        else if (this.turnRemaining > 0) {
            this.heading += this.turnSign * this.turnRemaining;
            this.heading = (this.heading + 360) % 360;
            this.turnRemaining = 0;
            this.turnStep = Math.min(this.turnStep + 1, 5);
        }
        else {
            this.heading += this.turnSign * this.turnStep;
            this.heading = (this.heading + 360) % 360;
            this.turnStep = Math.max(this.turnStep - 1, 0);
        }
    }

    private void advance() {
        // The trig product is shifted right by 10, like a fixed-point multiply. Y is subtracted,
        // so a positive sine lowers posY. Both axes are clamped to 0..max.
        this.posX = Math.min(Math.max(this.posX + (this.speed * MathUtil.cos(this.heading) >> 10), 0), this.maxX);
        this.posY = Math.min(Math.max(this.posY - (this.speed * MathUtil.sin(this.heading) >> 10), 0), this.maxY);
        // Going from 1024 to 3072 takes 16 updates at 128 each.
        if (this.speed > this.targetSpeed) {
            this.speed -= 128;
        }
        else if (this.speed < this.targetSpeed) {
            this.speed += 128;
        }
    }

    private void setSpeedLevel(final int level) {
        this.speedLevel = level;
        this.targetSpeed = Hero.speedTable[this.speedLevel];
    }

    private void handleInput() {
        // Turn keys are not cleared, so holding one retargets 5 degrees ahead every update. Key 3
        // lowers the heading and key 2 raises it.
        if (GameCanvas.heldKeys[3] == 1) {
            this.targetHeading = (this.heading + 360 - 5) % 360;
            this.computeTurn();
        }
        else if (GameCanvas.heldKeys[2] == 1) {
            this.targetHeading = (this.heading + 360 + 5) % 360;
            this.computeTurn();
        }
        if (GameCanvas.heldKeys[0] == 1) {
            // Speed keys are cleared after use, so each press changes one level, capped at 0..2.
            this.setSpeedLevel(Math.min(Hero.speedTable.length - 1, this.speedLevel + 1));
            GameCanvas.heldKeys[0] = 0;
            Hero.controlChanged = true;
        }
        else if (GameCanvas.heldKeys[1] == 1) {
            this.setSpeedLevel(Math.max(0, this.speedLevel - 1));
            GameCanvas.heldKeys[1] = 0;
            Hero.controlChanged = true;
        }
        // The fire key is not cleared, so holding it fires again whenever the 500-tick cooldown
        // allows.
        if (GameCanvas.heldKeys[4] == 1) {
            this.fire();
        }
    }

    // Integer square root, one result bit per step.
    private static long isqrt(long x) {
        // Builds 16 result bits from bit 32768 down, giving the floor root for x below 2^32.
        // Example: x = 10 gives 3.
        long root = 0L;
        long bit = 32768L;
        long shift = 15L;
        do {
            final long trial = (root << 1) + bit << (int)shift;
            --shift;
            if (x >= trial) {
                root += bit;
                x -= trial;
            }
        } while ((bit >>= 1) > 0L);
        return root;
    }

    // Draws a radar dot, clamped to the radar radius.
    private static void drawDot(final Graphics g, int dx, int dy, final int r, final int size) {
        // Comparing squared lengths skips the root for dots inside the radius. Outside, the offset
        // is scaled to length r: dx 30, dy 40, r 14 gives len 50, then 8 and 11 after truncation.
        final int lenSq = dx * dx + dy * dy;
        if (lenSq > r * r) {
            final int len = (int)isqrt(lenSq);
            dx = dx * r / len;
            dy = dy * r / len;
        }
        // Centres a size-by-size square on the offset from the radar centre.
        g.fillRect(128 + GameData.radarCenter[0] + dx - size / 2, 128 + GameData.radarCenter[1] + dy - size / 2, size, size);
    }

    private void drawMarkers(final Graphics g) {
        // n changes every 320 ticks, so the dot size alternates between 1 and 2 and the markers
        // blink.
        final int n = (int)(GameCanvas.gameTicks / 320L);
        g.setColor(16711680);
        // Scans 150 sprite slots. World offsets are divided by 8 onto a radar of radius 14.
        for (int i = 0; i < 150; ++i) {
            if (GameCanvas.sprites[i] != null && GameCanvas.sprites[i].targeted) {
                drawDot(g, (GameCanvas.sprites[i].getX() - this.getX()) / 8, (GameCanvas.sprites[i].getY() - this.getY()) / 8, 14, 1 + 1 * (n % 2));
            }
        }
    }

    // Formats a number zero-padded to the given digit count.
    public static String formatNumber(int v, final int digits) {
        // n becomes 10^(digits-1). Example: v = 7 with 2 digits gives "07". Values wider than
        // digits are not cut: 1234 with 2 digits gives "1234".
        int n = 1;
        for (int i = 1; i < digits; ++i) {
            n *= 10;
        }
        String s = "";
        while (n > 1) {
            s = s + String.valueOf(v / n);
            v %= n;
            n /= 10;
        }
        s += v;
        return s;
    }

    public final void draw(final Graphics g) {
        final int screenX = this.getX() - Terrain.getViewX();
        final int screenY = this.getY() - Terrain.getViewY();
        int frameSet = 0;
        // heading*10/75 maps 0..359 to indices 0..47, one frame per 7.5 degrees.
        final int headingFrame = GameData.crosshairFrames[this.heading * 10 / 75];
        // Frame set 8 is used while the shown health is still falling toward its target.
        if (this.targetHealth < this.health) {
            frameSet = 8;
        }
        GameCanvas.crosshairSprite.draw(g, frameSet, screenX, screenY, 0);
        GameCanvas.crosshairSprite.draw(g, frameSet, screenX, screenY, 2);
        GameCanvas.crosshairSprite.draw(g, frameSet, screenX, screenY, 1);
        GameCanvas.crosshairSprite.draw(g, frameSet, screenX, screenY, 3);
        // The frame height sets how far the heading marker sits from the centre. The y offset is
        // negated, as in advance().
        final int reach = GameCanvas.crosshairSprite.getFrameHeight(frameSet);
        final int dx = reach * MathUtil.cos(this.heading) >> 10;
        final int dy = reach * -MathUtil.sin(this.heading) >> 10;
        int rot = 0;
        // Picks the last draw argument for the marker by heading quadrant, 90 degrees per
        // quadrant.
        if (this.heading < 90) {
            rot = 0;
        }
        else if (this.heading >= 90 && this.heading < 180) {
            rot = 2;
        }
        else if (this.heading >= 180 && this.heading < 270) {
            rot = 3;
        }
        else if (this.heading >= 270 && this.heading < 360) {
            rot = 1;
        }
        GameCanvas.crosshairSprite.draw(g, frameSet + headingFrame, screenX + dx, screenY + dy, rot);
        this.drawHud(g);
    }

    private final void drawHud(final Graphics g) {
        // firstDraw is raised by reset() and the static block and cleared at the end of this
        // method, so the whole HUD repaints once after each reset.
        if (Hero.firstDraw) {
            GameCanvas.hudSprites.draw(g, 0, 0, 128, 0);
            GameCanvas.hudSprites.draw(g, 1, 128, 128, 0);
        }
        if (Hero.firstDraw || Hero.controlChanged) {
            GameCanvas.hudSprites.draw(g, 10, 0, 128, 0);
            GameCanvas.hudSprites.draw(g, 3 + this.speedLevel, 0, 128, 0);
            Hero.controlChanged = false;
        }
        // The radar frame and its markers repaint on every draw, since targets move without
        // raising a flag.
        GameCanvas.hudSprites.draw(g, 13, 128, 128, 0);
        drawMarkers(g);
        if (Hero.firstDraw || Hero.ammoDirty) {
            String str = "()";
            final int tx = 128 + GameData.ammoTextPos[0];
            final int ty = 128 + GameData.ammoTextPos[1];
            if (weapon != 0) {
                str = formatNumber(ammo, 2);
            }
            GameCanvas.hudSprites.draw(g, 14, 128, 128, 0);
            GameCanvas.fonts[GameCanvas.digitFont].drawLine(g, str, tx, ty, 20);
            Hero.ammoDirty = false;
        }
        if (Hero.firstDraw || Hero.weaponDirty) {
            GameCanvas.hudSprites.draw(g, 15, 128, 128, 0);
            GameCanvas.hudSprites.draw(g, 6 + this.weapon, 128, 128, 0);
            Hero.weaponDirty = false;
        }
        if (Hero.firstDraw || Hero.scoreDirty) {
            // Shown as score times 1000 in 7 digits.
            final String str = formatNumber(GameCanvas.score * 1000, 7);
            final int tx = GameData.scoreTextPos[0];
            final int ty = 128 + GameData.scoreTextPos[1];
            GameCanvas.hudSprites.draw(g, 12, 0, 128, 0);
            GameCanvas.fonts[GameCanvas.digitFont].drawLine(g, str, tx, ty, 20);
            Hero.scoreDirty = false;
        }
        if (Hero.firstDraw || Hero.barDirty) {
            // Width is a percentage. Example: health 455 gives 45, and a 40-pixel bar frame
            // gives an 18-pixel clip.
            final int width = this.health * 100 / 1000;
            final int barW = GameCanvas.hudSprites.getFrameWidth(2);
            GameCanvas.hudSprites.draw(g, 11, 0, 128, 0);
            // Clips the bar frame to its share of width from x = 24. The next step restores the
            // clip to 128 by 128 for later drawing.
            g.setClip(24, 0, barW * width / 100, 128);
            GameCanvas.hudSprites.draw(g, 2, 0, 128, 0);
            g.setClip(0, 0, 128, 128);
            Hero.barDirty = false;
        }
        Hero.firstDraw = false;
    }

    static {
        Hero.firstDraw = true;
        Hero.controlChanged = false;
        Hero.ammoDirty = false;
        Hero.weaponDirty = false;
        Hero.barDirty = false;
        Hero.scoreDirty = false;
    }
}
