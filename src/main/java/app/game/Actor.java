/*
 * Runs one world object through update() and draw() once per frame, with both methods choosing
 * what to do by mode. Callers place the object with setPosition() and then call setMode(), which
 * loads the state for that mode. Enemies also get a speed from setTarget() and waypoints from
 * setPath(). Each update an enemy turns a few degrees toward aimAngle(), moves along its heading
 * in 10-bit fixed point and fires tracers at GameCanvas.player. A bomb counts down and then calls
 * checkHits(), which scans GameCanvas.sprites to damage enemies and buildings and to update score,
 * kills and statistics. Tracers, pick-ups and effects end by clearing active.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * One world object whose behaviour depends on mode: 0 enemy, 1 power-up, 2 building, 3
 * falling bomb, 4 tracer, 5 timed animation, 6 expiring. Per-subtype tables are indexed by
 * subtype, so subtype must stay within their length for the modes that read them.
 */
public final class Actor
{
    // <editor-fold defaultstate="collapsed" desc="Fields">

    public boolean active = false;
    // Positions are fixed-point values with 10 fractional bits.
    private int fixedX,  fixedY;
    /**
     * Countdown for bombs and count-up for tracers, both in the same fixed-point scale as
     * positions. Each update adds or subtracts burst, and the end is at 5120000.
     */
    private int timer;
    /**
     * Position before the last tracer step, kept so drawTracer() can draw a line from it to the
     * current position.
     */
    private int prevFixedX,  prevFixedY;
    /**
     * Upper clamp for advance(), taken once in the constructor as the map size in fixed point
     * minus one.
     */
    private int maxFixedX,  maxFixedY;
    private int health;
    /**
     * Tick at which modes 1, 3 and 5 began. Pick-up timeout, effect and bomb animation time and
     * mode-6 expiry are all measured from it.
     */
    public long spawnTime;
    /**
     * Per-update movement indexed by the low two bits of the target flags. 1024 is one pixel per
     * update, and index 0 means no movement.
     */
    private static final int[] speedSteps =
    {
        0, 256, 512, 1024
    };
    /**
     * Starting health of an enemy per subtype. drawSprite() shows the damage overlay while health
     * is below this value.
     */
    private static final int[] healthByType =
    {
        1, 2, 3, 1, 2, 5, 1, 1, 2
    };
    public static final int[] pointsTable =
    {
        0, 4, 10, 0, 0, 0, 4, 5, 13
    };
    /**
     * Headings are whole degrees in 0..359, 0 pointing right and growing counter-clockwise, as
     * advance() uses cos for x and minus sin for y.
     */
    private int heading;
    /**
     * Heading the actor is turning toward. rotateTowardTarget() refreshes it every update.
     */
    private int targetHeading;
    /**
     * Direction of the pending turn: +1 adds degrees and -1 subtracts them.
     */
    private int turnSign;
    /**
     * Degrees of the pending turn still left to apply. 0 means no turn is in progress.
     */
    private int turnAmount;
    /**
     * Distance moved per update in fixed point. advance() scales it by the heading's cos and sin.
     */
    private int thrust = 0;
    /**
     * Step applied to timer each update. It grows for bombs, so they reach the end faster and
     * faster, and stays at 512000 for tracers.
     */
    private int burst = 0;
    /**
     * Degrees an enemy may turn per update, per subtype. Subtypes 6 to 8 turn ten times faster
     * than 0 to 5.
     */
    private static final int[] turnRates =
    {
        1, 1, 1, 1, 1, 1, 10, 10, 5
    };
    /**
     * 0 means no path, 1 stops at the last waypoint, 2 loops back to the first, and any other
     * value keeps aiming at the reached waypoint.
     */
    private byte pathMode = 0;
    /**
     * Power-up id dropped when this enemy is destroyed, or -1 for none.
     */
    private int powerUp = -1;
    private int pathFlags = 0;
    /**
     * Set for mission targets. A destroyed building counts as a kill only when this is true.
     */
    public boolean targeted = false;
    /**
     * Flat array of waypoints as x,y pixel pairs, so point n sits at indexes 2n and 2n+1.
     */
    private int[] path = null;
    private int pathIndex = 0;
    public byte mode = -1;
    public byte subtype = -1;
    public static final byte[] frameGroup =
    {
        1, 1, 1, 3, 3, 3, 7, 7, 7
    };
    public static final byte[] frameOffset =
    {
        7, 8, 9, 1, 2, 3, 4, 5, 6
    };
    /**
     * Top-left corner of a building in world pixels. It is set from the centre and the frame size
     * in applyMode() and grown by the blast range in checkHits().
     */
    private int drawOffsetX;
    private int drawOffsetY;
    private int frameWidth;
    private int frameHeight;
    /**
     * Tick of the last shot. tryFire() waits 200 ticks from it before the actor may fire again.
     */
    private long lastShotTime = 0;
    /**
     * False after a shot until the cooldown has passed. drawSprite() draws the muzzle flash while
     * it is false.
     */
    private boolean ready = true;
    // </editor-fold>

    public Actor()
    {
        // The map layer must already be loaded, because the clamp limits are captured here once.
        // Example: a 240-pixel-wide map gives 245759.
        maxFixedX = (GameCanvas.mapLayer.getPixelWidth() << 10) - 1;
        maxFixedY = (GameCanvas.mapLayer.getPixelHeight() << 10) - 1;
        path = null;
        pathIndex = 0;
        active = true;
        lastShotTime = 0;
        ready = true;
        targeted = false;
    }

    /**
     * Set subtype together with mode before applyMode(), because the mode setup indexes
     * per-subtype tables.
     */
    public final void setMode(byte newMode, byte newSubtype)
    {
        mode = newMode;
        subtype = newSubtype;
        applyMode();
    }

    private void applyMode()
    {
        switch (mode)
        {
            // An enemy starts still until setTarget() gives it a speed. setPath(null, 0) clears
            // any old waypoints and resets heading through aimAngle().
            case 0:
                
                thrust = 0;
                health = healthByType[subtype];
                setPath(null, (byte) 0);
                return;
                
            // No break here, so a bomb falls through to the case below and also records spawnTime.
            // Its forward speed is a quarter of the player's speed.
            case 3:
                
                timer = 5120000;
                thrust = GameCanvas.player.speed >> 2;
                burst = 0;
                
            case 1:
            case 5:
                
                spawnTime = GameCanvas.gameTicks;
                break;

            // Needs the position to be set first, because the draw box is centred on
            // getX()/getY(). Example: centre x 100 and frame width 24 give drawOffsetX 88. Frame
            // subtype*2 is the intact image.
            case 2:
                
                health = 1;
                frameWidth = GameCanvas.buildingSprites.getFrameWidth(subtype << 1);
                frameHeight = GameCanvas.buildingSprites.getFrameHeight(subtype << 1);
                drawOffsetX = getX() - (frameWidth >> 1);
                drawOffsetY = getY() - (frameHeight >> 1);
                return;

            // 2048 moves a tracer two pixels per update. Adding 512000 per update brings timer to
            // 5120000 after exactly 10 updates.
            case 4:
                
                timer = 0;
                thrust = 2048;
                burst = 512000;
                return;
        }
    }

    /**
     * Takes pixel coordinates. Zeroing turnAmount drops any turn in progress, so the actor faces
     * exactly angle.
     */
    public final void setPosition(int x, int y, int angle)
    {
        fixedX = x << 10;
        fixedY = y << 10;
        heading = targetHeading = angle;
        turnSign = 1;
        turnAmount = 0;
    }

    /**
     * A non-zero mode needs points with at least one x,y pair. Placing the actor on path[0] leaves
     * it within range of waypoint 0, so in modes 1 and 2 aimAngle() moves the index straight on to
     * the next point.
     */
    public final void setPath(int[] points, byte newPathMode)
    {
        pathMode = newPathMode;
        path = points;
        pathIndex = 0;

        if (newPathMode != 0)
        {
            setPosition(path[0], path[1], heading);
        }

        heading = targetHeading = aimAngle();
    }

    /**
     * Returns a waypoint coordinate in fixed point. Example: index 2 with component 1 reads
     * path[5] and multiplies it by 1024.
     */
    private int pathPoint(int index, byte component)
    {
        index = index * 2;

        if (component == 1)
        {
            ++index;
        }

        return path[index] * 1024;
    }

    public final int getX()
    {
        return fixedX >> 10;
    }

    public final int getY()
    {
        return fixedY >> 10;
    }

    public final void update()
    {
        if (!active)
        {
            return;
        }

        // Mode 2, buildings, and unknown modes do nothing here. Buildings only change when
        // checkHits() damages them.
        switch (mode)
        {
            case 0:
                
                // Enemies only move and fire while the 32x32 box at their position overlaps the
                // view, so off-screen enemies stay frozen.
                if (isInViewRect())
                {
                    updateAlive();
                    tryFire();
                }
                
                return;
                
            case 1:
                
                updatePickup();
                return;
                
            case 2:
            default:
                
                break;
                
            case 3:
                
                updateBomb();
                return;

            case 4:
                
                updateTracer();
                return;
                
            case 5:
                
                updateEffect();
                return;

            case 6:
                
                // Mode 6 only waits: it is cleared once expireDelay ticks have passed since
                // spawnTime, and nothing is drawn for it.
                if (GameCanvas.gameTicks > spawnTime + GameData.expireDelay)
                {
                    active = false;
                }
        }
    }

    public final void draw(Graphics graphics)
    {
        // Converts world pixels to screen pixels by subtracting the view origin. Culling then uses
        // a 32x32 box centred on the actor.
        int screenX = getX() - Terrain.getViewX();
        int screenY = getY() - Terrain.getViewY();

        if (!isVisible(screenX, screenY))
        {
            return;
        }

        switch (mode)
        {
            case 0:
                
                drawSprite(graphics, screenX, screenY);
                return;

            case 1:
                
                drawPowerUp(graphics, screenX, screenY);
                return;

            case 2:
                
                drawBuilding(graphics, screenX, screenY);
                return;

            case 3:
                
                drawBomb(graphics, screenX, screenY);
                return;

            case 4:
                
                drawTracer(graphics, screenX, screenY);
                return;

            case 5:
                
                drawEffect(graphics, screenX, screenY);
                break;
            
            default:
        }
    }

    /**
     * Moves thrust units along heading and clamps to the map. Example: thrust 1024 heading 90
     * takes about one pixel from y per update.
     */
    private void advance()
    {
        // Both axes are clamped to 0..max, so the actor stops at the map edge instead of leaving
        // it. y is reduced because screen y grows downward while headings grow counter-clockwise.
        fixedX = Math.min(Math.max(fixedX + ((thrust * MathUtil.cos(heading)) >> 10), 0), maxFixedX);
        fixedY = Math.min(Math.max(fixedY - ((thrust * MathUtil.sin(heading)) >> 10), 0), maxFixedY);
    }

    /**
     * Chooses the shorter way around the circle. Example: heading 350 and target 10 give diff 340,
     * which is more than 20, so turnAmount is 20 with sign +1, passing through 0.
     */
    private final void updateTurnDirection()
    {
        int larger = Math.max(targetHeading, heading);
        int diff = larger - Math.min(targetHeading, heading);
    
        if (larger == targetHeading)
        {   
            if (diff > 360 - diff)
            {
                turnAmount = 360 - diff;
                turnSign = -1;
            }
            else
            {
                turnAmount = diff;
                turnSign = 1;
            }
        }
        else if (diff <= 360 - diff)
        {
            turnAmount = diff;
            turnSign = -1;
        } 
        else
        {
            turnAmount = 360 - diff;
            turnSign = 1;
        }
    }

    private void rotateTowardTarget()
    {
        // Refreshed every update, which also lets aimAngle() advance waypoints. A turn already
        // under way still finishes before the new target is used.
        targetHeading = aimAngle();

        if (turnAmount > turnRates[subtype])
        {
            // Adding 360 before the modulo keeps the heading in 0..359 when turnSign is -1.
            // Example: subtype 6 turning 25 degrees moves 10, then 10, then 5.
            heading = (heading + (turnRates[subtype] * turnSign) + 360) % 360;
            turnAmount -= MathUtil.abs(turnRates[subtype]);
        } 
        else if (turnAmount > 0)
        {
            heading = (heading + (turnAmount * turnSign) + 360) % 360;
            turnAmount = 0;
        } 
        else if (targetHeading != heading)
        {
            // Only computes the turn. The heading starts moving on the next update.
            updateTurnDirection();
        }
    }

    /**
     * Works the same for pixel or fixed-point inputs, since only the ratio of the differences
     * matters. Subtracting from 360 flips the angle for screen y growing downward, and the modulo
     * turns 360 into 0.
     */
    private static int angleTo(int x1, int y1, int x2, int y2)
    {
        int angle = MathUtil.atan2(y2 - y1, x2 - x1);
        angle = 360 - (MathUtil.toDegrees(angle) >> 10);
        angle %= 360;
        return angle;
    }

    /**
     * Inputs are fixed point, and the result is in squared pixels. Example: two points 5 pixels
     * apart in x (5120) give 25.
     */
    private static int distanceSquared(int x1, int y1, int x2, int y2)
    {
        x1 = (x2 - x1) >> 10;
        y1 = (y2 - y1) >> 10;
        return x1 * x1 + y1 * y1;
    }

    private int aimAngle()
    {
        // Subtypes 6 to 8 ignore paths and always aim at the player.
        if (subtype == 6 || subtype == 7 || subtype == 8)
        {
            return angleTo(getX(), getY(), GameCanvas.player.getX(), GameCanvas.player.getY());
        }
        
        if (pathMode != 0)
        {
            int angle = angleTo(fixedX, fixedY, pathPoint(pathIndex, (byte) 0), pathPoint(pathIndex, (byte) 1));
            // 8192 squared pixels is a radius of about 90 pixels. The angle returned still points
            // at the reached waypoint, and the next call aims at the new index.
            if (distanceSquared(fixedX, fixedY, pathPoint(pathIndex, (byte) 0), pathPoint(pathIndex, (byte) 1)) < 8192)
            {
                if (pathMode == 1)
                {
                    pathIndex = Math.min(pathIndex + 1, (path.length >> 1) - 1);
                }
                else if (pathMode != 2)
                {
                    return angle;
                }
                else
                {
                    pathIndex = (pathIndex + 1) % (path.length >> 1);
                }
            }

            return angle;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Takes screen coordinates and tests a 32x32 box centred on the point against the playfield
     * area.
     */
    private static boolean isVisible(int x, int y)
    {
        return MathUtil.overlaps(x - 16, y - 16, 32, 32, 0, 0, Terrain.viewWidth, Terrain.getPlayfieldHeight());
    }

    /**
     * Takes world coordinates. The box starts at the actor's position instead of being centred on
     * it.
     */
    private boolean isInViewRect()
    {
        return MathUtil.overlaps(getX(), getY(), 32, 32, Terrain.getViewX(), Terrain.getViewY(), Terrain.viewWidth, Terrain.viewHeight);
    }

    public final void setTarget(int id, int flags, boolean isTargeted)
    {
        powerUp = id;
        pathFlags = flags;
        targeted = isTargeted;
        // Low two bits choose speed; bits 2..7 carry an index read by getPathGroup().
        int speedIndex = pathFlags & 3;

        // Subtypes 3 to 5 are always given speed 0, so they never move and their path is cleared
        // below.
        if (subtype == 3 || subtype == 4 || subtype == 5)
        {
            speedIndex = 0;
        }

        thrust = speedSteps[speedIndex];

        if (speedIndex == 0)
        {
            setPath(null, (byte) 0);
        }
    }

    /**
     * Example: flags 22 have low bits 2, so the result is (22 >> 2) & 63 = 5. Flags with zero low
     * bits give -1.
     */
    public final int getPathGroup()
    {
        return (pathFlags & 3) == 0 ? -1 : (pathFlags >> 2) & 63;
    }

    private void updateAlive()
    {
        // Destroyed subtypes 6 to 8 stay active so drawSprite() can show their wreck frame. Other
        // subtypes are removed.
        if (health == 0)
        {
            if (subtype != 6 && subtype != 7 && subtype != 8)
            {
                active = false;
            }

            return;
        }

        // Only actors on a path move, but every living actor keeps turning toward its aim.
        if (pathMode != 0)
        {
            advance();
        }

        rotateTowardTarget();
    }

    private void tryFire()
    {
        if (health <= 0)
        {
            return;
        }

        // The update on which the cooldown ends only sets ready, so the shot comes one update
        // later.
        if (!ready)
        {
            ready = health > 0 && GameCanvas.gameTicks - lastShotTime >= 200;
            return;
        }

        boolean aligned;

        if (subtype != 6 && subtype != 7 && subtype != 8)
        {
            if (subtype == 0 || subtype == 1 || subtype == 2)
            {
                int playerAngle = angleTo(getX(), getY(), GameCanvas.player.getX(), GameCanvas.player.getY());
                // The test allows for wrap-around: heading 355 and bearing 5 differ by 350, and
                // 360 - 350 = 10 is within 15.
                aligned = Math.max(playerAngle, heading) - Math.min(playerAngle, heading) <= 15 || 360 - (Math.max(playerAngle, heading) - Math.min(playerAngle, heading)) <= 15;
            }
            else
            {
                aligned = true;
            }
        }
        else
        {
            // For subtypes 6 to 8, targetHeading is already the bearing to the player from
            // aimAngle(), so no new bearing is computed.
            aligned = Math.max(targetHeading, heading) - Math.min(targetHeading, heading) <= 15 || 360 - (Math.max(targetHeading, heading) - Math.min(targetHeading, heading)) <= 15;
        }

        // 4096 squared pixels is a range of 64 pixels. The tracers are aimed straight at the
        // player, whatever the heading.
        if (aligned && isNearPlayer(4096))
        {
            ready = false;
            GameCanvas.spawnTracers(getX(), getY(), angleTo(getX(), getY(), GameCanvas.player.getX(), GameCanvas.player.getY()), subtype);
            lastShotTime = GameCanvas.gameTicks;
        }
    }

    private void drawSprite(Graphics graphics, int x, int y)
    {
        if (!active && (subtype == 0 || subtype == 1 || subtype == 2 || subtype == 3 || subtype == 4 || subtype == 5))
        {
            return;
        }

        byte rotation = 0;
        // headingFrames is indexed in 15-degree steps, 0 to 23. The rotation below picks the
        // quadrant transform that is drawn over that frame.
        int frame = GameData.headingFrames[heading / 15];
        
        if (heading < 90)
        {
            rotation = 0;
        }
        else if (heading >= 90 && heading < 180)
        {
            rotation = 2;
        }
        else if (heading >= 180 && heading < 270)
        {
            rotation = 3;
        }
        else if (heading >= 270 && heading < 360)
        {
            rotation = 1;
        }

        if (health <= 0 && (subtype == 6 || subtype == 7 || subtype == 8))
        {
            frame = 4;
            rotation = 0;
        }

        // This layer is drawn before the body, so it appears underneath it.
        if (subtype == 7 && health >= 0)
        {
            GameCanvas.unitSprites[subtype].draw(graphics, 5, GameCanvas.gameTicks, x, y, 0, true);
        }

        // Moving subtypes 3 to 5 get frame+4 drawn under the body while thrust is above zero.
        if (thrust > 0 && (subtype == 3 || subtype == 4 || subtype == 5))
        {
            GameCanvas.unitSprites[subtype].draw(graphics, frame + 4, GameCanvas.gameTicks, x, y, rotation, true);
        }

        GameCanvas.unitSprites[subtype].draw(graphics, frame, GameCanvas.gameTicks, x, y, rotation, true);

        if (active && health > 0 && !ready)
        {
            // Flash frames are an offset from the heading frame for most subtypes, but an absolute
            // frame for 3 to 5.
            if (subtype != 3 && subtype != 4 && subtype != 5)
            {
                GameCanvas.unitSprites[subtype].draw(graphics, frame + GameData.muzzleFlashFrames[subtype], GameCanvas.gameTicks, x, y, rotation, true);
            }
            else
            {
                GameCanvas.unitSprites[subtype].draw(graphics, GameData.muzzleFlashFrames[subtype], GameCanvas.gameTicks, x, y, rotation, true);
            }
        }

        if (health > 0 && health < healthByType[subtype])
        {
            GameCanvas.fxSprite.draw(graphics, 3, GameCanvas.gameTicks, x, y, 0, true);
        }
    }

    private boolean checkHits()
    {
        boolean hit = false;

        // Scans the first 150 entries of GameCanvas.sprites. Every enemy or building in reach is
        // damaged by one, so a single blast can hit several.
        for (int i = 0; i < 150; ++i)
        {
            if (GameCanvas.sprites[i] != null && GameCanvas.sprites[i].active)
            {
                if (GameCanvas.sprites[i].mode == 0 && GameCanvas.sprites[i].health > 0)
                {
                    // Reach is half the target's size plus this bomb's blast range. Example: size
                    // 20 and blast 6 give reach 16, so a hit needs a squared distance of 256 or
                    // less.
                    int reach = GameData.sizes[GameCanvas.sprites[i].subtype] >> 1;
                    reach += GameData.blastRanges[subtype];
                    int reachSquared = reach * reach;
                    int distSquared = (getX() - GameCanvas.sprites[i].getX()) * (getX() - GameCanvas.sprites[i].getX()) + (getY() - GameCanvas.sprites[i].getY()) * (getY() - GameCanvas.sprites[i].getY());

                    if (distSquared <= reachSquared)
                    {
                        if (GameCanvas.sprites[i].subtype == 3 || GameCanvas.sprites[i].subtype == 4 || GameCanvas.sprites[i].subtype == 5)
                        {
                            // Distance from the line through the target along its heading, in 30 degree steps.
                            int sector = ((GameCanvas.sprites[i].heading / 15 + 1) % 24) / 2;
                            // The sector rounds the heading to the nearest 30 degrees. Example:
                            // heading 100 gives (6+1)%24/2 = 3, which is 90, and heading 350 gives
                            // 24%24 = 0.
                            int step = 30;
                            int angle = sector * step;
                            int offset;

                            // tan has no value at 90 and 270, so for those lines the offset is
                            // just the x difference.
                            if (angle != 270 && angle != 90)
                            {
                                int lineY = GameCanvas.sprites[i].getY() + ((MathUtil.tan(angle) * GameCanvas.sprites[i].getX()) >> 10);
                                int cos = MathUtil.cos(angle);
                                int dy = lineY - getY();
                                int sin = MathUtil.sin(angle);
                                offset = (sin * getX() - cos * dy) >> 10;
                            }
                            else
                            {
                                offset = getX() - GameCanvas.sprites[i].getX();
                            }

                            int distance = MathUtil.abs(offset);

                            // Long subtypes 3 to 5 are also checked against their width across the
                            // heading line; hullWidths is indexed from subtype 3.
                            if (distance > GameData.hullWidths[GameCanvas.sprites[i].subtype - 3] + GameData.blastRanges[subtype])
                            {
                                continue;
                            }
                        }

                        hit = true;
                        GameCanvas.sprites[i].health--;

                        // The kill bookkeeping below runs only on the hit that takes health to
                        // zero or below, not on hits to an enemy that survives.
                        if (GameCanvas.sprites[i].health <= 0)
                        {
                            GameCanvas.spawnEffect(GameCanvas.sprites[i].getX(), GameCanvas.sprites[i].getY(), (byte) 0);

                            if (GameCanvas.sprites[i].powerUp != -1)
                            {
                                GameCanvas.spawnPowerUp(GameCanvas.sprites[i].getX(), GameCanvas.sprites[i].getY(), GameCanvas.sprites[i].powerUp);
                            }

                            // Only actors that carry a power-up drop one, but every destroyed enemy
                            // is released from the mission targets.
                            GameCanvas.missionTargets.release(GameCanvas.sprites[i]);
                            GameCanvas.killCount++;
                            GameCanvas.score += GameCanvas.bounties[GameCanvas.sprites[i].subtype];
                            Hero.scoreDirty = true;

                            // Kills of subtypes 3 to 5 and 0 to 2 go to separate statistics and
                            // medals. Subtypes 6 to 8 only add to statistics[6].
                            if (GameCanvas.sprites[i].subtype == 3 || GameCanvas.sprites[i].subtype == 4 || GameCanvas.sprites[i].subtype == 5)
                            {
                                ++GameCanvas.statistics[4];
                                GameCanvas.advanceMedal(5);
                            }
                            else if (GameCanvas.sprites[i].subtype == 0 || GameCanvas.sprites[i].subtype == 1 || GameCanvas.sprites[i].subtype == 2)
                            {
                                ++GameCanvas.statistics[5];
                                GameCanvas.advanceMedal(6);
                            }
                            else
                            {
                                ++GameCanvas.statistics[6];
                            }
                        }
                    }
                }
                else if (GameCanvas.sprites[i].mode == 2 && GameCanvas.sprites[i].health > 0 && getX() >= GameCanvas.sprites[i].drawOffsetX - GameData.blastRanges[subtype] && getX() <= GameCanvas.sprites[i].drawOffsetX + GameData.blastRanges[subtype] + GameCanvas.sprites[i].frameWidth && getY() >= GameCanvas.sprites[i].drawOffsetY - GameData.blastRanges[subtype] && getY() <= GameCanvas.sprites[i].drawOffsetY + GameData.blastRanges[subtype] + GameCanvas.sprites[i].frameHeight)
                {
                    // The blast box is the building frame grown by the blast range on every side.
                    // Example: drawOffsetX 88, width 24 and blast 6 accept x from 82 to 118.
                    // Buildings start with health 1, so a hit here destroys the building.
                    hit = true;
                    GameCanvas.sprites[i].health--;

                    if (GameCanvas.sprites[i].health <= 0)
                    {
                        GameCanvas.score += 25;
                        Hero.scoreDirty = true;

                        if (GameCanvas.sprites[i].targeted)
                        {
                            GameCanvas.killCount++;
                            GameCanvas.missionTargets.release(GameCanvas.sprites[i]);

                            // Destroying a targeted building of any of these subtypes spawns a
                            // timed object at the bomb's position, not at the building's.
                            if (GameCanvas.sprites[i].subtype == 0 || GameCanvas.sprites[i].subtype == 1 || GameCanvas.sprites[i].subtype == 2 || GameCanvas.sprites[i].subtype == 3 || GameCanvas.sprites[i].subtype == 5 || GameCanvas.sprites[i].subtype == 6 || GameCanvas.sprites[i].subtype == 7 || GameCanvas.sprites[i].subtype == 12 || GameCanvas.sprites[i].subtype == 13 || GameCanvas.sprites[i].subtype == 14 || GameCanvas.sprites[i].subtype == 15 || GameCanvas.sprites[i].subtype == 25 || GameCanvas.sprites[i].subtype == 23 || GameCanvas.sprites[i].subtype == 24)
                            {
                                GameCanvas.spawnTimed(getX(), getY());
                            }
                        }
                    }

                    GameCanvas.spawnEffect(GameCanvas.sprites[i].getX(), GameCanvas.sprites[i].getY(), (byte) 0);
                    
                    ++GameCanvas.statistics[7];
                    
                    byte upgrade = 0;
                    if (GameCanvas.sprites[i].subtype == 14 || GameCanvas.sprites[i].subtype == 15)
                    {
                        upgrade = 4;
                    }
                    else if (GameCanvas.sprites[i].subtype == 7)
                    {
                        upgrade = 10;
                    }
                    else if (GameCanvas.sprites[i].subtype == 0)
                    {
                        upgrade = 3;
                    }
                    else if (GameCanvas.sprites[i].subtype != 16 && GameCanvas.sprites[i].subtype != 17)
                    {
                        // Building subtypes without a medal skip advanceMedal(). The effect and
                        // statistics[7] above are still counted.
                        continue;
                    }
                    else
                    {
                        upgrade = 9;
                    }

                    GameCanvas.advanceMedal(upgrade);
                }
            }
        }

        return hit;
    }

    /**
     * Even frames show an intact building and odd frames show it destroyed.
     */
    private void drawBuilding(Graphics graphics, int x, int y)
    {
        if (health > 0)
        {
            GameCanvas.buildingSprites.draw(graphics, subtype << 1, x, y, 0);
        }
        else
        {
            GameCanvas.buildingSprites.draw(graphics, (subtype << 1) + 1, x, y, 0);
        }
    }

    private void updatePickup()
    {
        int dist;

        // Collected within 16 pixels (256 squared pixels). Subtype 0 restores health, and any
        // other subtype becomes the player's weapon.
        if ((dist = distanceSquared(fixedX, fixedY, GameCanvas.player.getX() << 10, GameCanvas.player.getY() << 10)) < 256)
        {
            ++GameCanvas.statistics[3];
            GameCanvas.advanceMedal(0);

            if (subtype == 0)
            {
                GameCanvas.player.restoreHealth();
            }
            else
            {
                GameCanvas.player.setWeapon(subtype);
            }

            active = false;
        }
        else if (GameCanvas.gameTicks - spawnTime > 10000)
        {
            active = false;
        }
    }

    private void drawPowerUp(Graphics graphics, int x, int y)
    {
        int frame = subtype;
        GameCanvas.powerUpSprites.draw(graphics, frame, x, y, 0);
    }

    private void updateEffect()
    {
        // Stays active only while fx animation subtype has not finished for the time elapsed since
        // spawn.
        active = !GameCanvas.fxSprite.isFinished(subtype, GameCanvas.gameTicks - spawnTime);
    }

    private void drawEffect(Graphics graphics, int x, int y)
    {
        long elapsed = GameCanvas.gameTicks - spawnTime;
        int frame = subtype;
        GameCanvas.fxSprite.draw(graphics, frame, elapsed, x, y, 0, false);
    }

    private void drawBomb(Graphics graphics, int x, int y)
    {
        int rotation = 0;
        int frame = GameData.headingFrames[heading / 15];

        if (heading < 90)
        {
            rotation = 0;
        }
        else if (heading >= 90 && heading < 180)
        {
            rotation = 2;
        }
        else if (heading >= 180 && heading < 270)
        {
            rotation = 3;
        }
        else if (heading >= 270 && heading < 360)
        {
            rotation = 1;
        }

        // Animation time is measured from the bomb's spawn, so each bomb plays from its first
        // frame.
        GameCanvas.bombSprites[subtype].draw(graphics, frame, GameCanvas.gameTicks - spawnTime, x, y, rotation, false);
    }

    private void updateTracer()
    {
        // The position is saved before moving, so the drawn trail spans exactly one step.
        prevFixedX = fixedX;
        prevFixedY = fixedY;
        advance();
        timer += burst;

        if (timer >= 5120000)
        {
            // 32 squared pixels is a radius of about 5.7 pixels. Damage is applied only while
            // gameState is 1 and no pause is pending.
            if (isNearPlayer(32) && !GameCanvas.pauseRequested && GameCanvas.gameState == 1)
            {
                GameCanvas.player.setHealth(GameCanvas.player.health - 20);
            }

            active = false;
        }
        else
        {
            // Re-aims at the player each update, so the tracer homes in until its 10 updates run
            // out.
            heading = angleTo(getX(), getY(), GameCanvas.player.getX(), GameCanvas.player.getY());
        }
    }

    /**
     * range is in squared pixels, because distanceSquared() returns squared pixels.
     */
    private boolean isNearPlayer(int range)
    {
        int playerX = GameCanvas.player.getX() << 10;
        int playerY = GameCanvas.player.getY() << 10;
        int dist;

        if ((dist = distanceSquared(playerX, playerY, fixedX, fixedY)) <= range)
        {
            return true;
        }

        return false;
    }

    private void drawTracer(Graphics graphics, int x, int y)
    {
        int prevX = (prevFixedX >> 10) - Terrain.getViewX();
        int prevY = (prevFixedY >> 10) - Terrain.getViewY();

        // A zero previous coordinate skips the trail.
        if (prevFixedX != 0 && prevFixedY != 0)
        {
            graphics.setColor(16776960);
            graphics.drawLine(x, y, prevX, prevY);
            graphics.setColor(0);
        }
    }

    private void updateBomb()
    {
        // Subtype 3 drops in place. Other bombs keep moving forward.
        if (subtype != 3)
        {
            advance();
        }

        // With burst starting at 0 and growing by 10240, timer reaches 0 after 33 updates, since
        // 10240 × 33 × 32 / 2 = 5406720 ≥ 5120000. Subtype 3 grows twice as fast and needs 23
        // updates.
        timer = Math.max(0, timer - burst);

        if (timer > 0)
        {
            burst += 10240;

            if (subtype == 3)
            {
                burst += 10240;
                return;
            }
        }
        else
        {
            int x;
            int y;
            byte kind;

            if (!checkHits())
            {
                ++GameCanvas.missCount;

                // Reads the map tile under the bomb, taking 8-pixel tiles as (row, column). Tile
                // ids 0 to 3 in the low nine bits pick effect kind 2.
                if ((GameCanvas.mapLayer.getTile(0, 0, 0, getY() / 8, getX() / 8) & 0x1ff) <= 3)
                {
                    x = getX();
                    y = getY();
                    kind = 2;
                }
                else if (subtype == 1)
                {
                    x = getX();
                    y = getY();
                    kind = 1;
                }
                else
                {
                    x = getX();
                    y = getY();
                    kind = 0;
                }
            }
            else
            {
                ++GameCanvas.hitCount;

                if (subtype == 1)
                {
                    x = getX();
                    y = getY();
                    kind = 1;
                }
                else
                {
                    x = getX();
                    y = getY();
                    kind = 0;
                }
            }

            GameCanvas.spawnEffect(x, y, kind);
            thrust = 0;
            active = false;
        }
    }
}
