/*
 * Runs every game object as one class whose numeric kind picks a sprite from SpriteDef.ALL and a
 * pair of handlers. setState switches on kind to run an entry handler that sets the animation and
 * starting values, and the update methods hold each kind's per-tick behavior. Objects sit in a
 * circular doubly linked list through prev and next, with GameScreen.world.heroes as its head;
 * they remove themselves with unlink and add new ones through GameScreen.world.addHero. Positions
 * and velocities are fixed point with 8 fractional bits, and hurt treats kinds 0, 8, 13 and 18 as
 * the ones that own hearts and lives. Contact tests against GameScreen.player change shared
 * counters in Level and GameScreen, and paint counts down the invulnerability that hurt starts,
 * which several removal states wait on.
 */
package Game;

import javax.microedition.lcdui.Graphics;

public final class Hero {
    /**
     * Valid kinds are 0 to KIND_COUNT - 1 because the kind indexes SpriteDef.ALL directly;
     * setState's switch covers kinds 0 through 33.
     */
    public static final int KIND_COUNT = SpriteDef.ALL.length;

    /**
     * Neighbors in the circular object list. unlink needs both to be set, and it never clears them
     * afterwards, so a loop that holds an unlinked object can still step to its old next.
     */
    protected Hero prev = null;
    protected Hero next = null;

    /**
     * Linked object whose role depends on kind. It can be a scroller's follower or the follower's
     * scroller (spawnFollower sets both directions), the shooter a shot came from, or the spawner
     * a drop came from. For kinds 21 and 33 it is the lift, crusher or platform target.
     */
    public Hero partner = null;

    /**
     * Index into SpriteDef.ALL and the case value that setState switches on; it stays 0 when the
     * constructor rejects the type.
     */
    protected byte kind;
    /**
     * Per-kind state number. For many kinds 8 is the death or removal state, 6 marks the player
     * swing that enemies and switches test, and 1 is the active state of lifts, springs and
     * crushers.
     */
    public int state;
    public Sprite image;
    /**
     * Position in fixed point with 8 fractional bits: setPosition(10, 4) stores x = 2560 and y =
     * 1024, and x >> 8 gives back the pixel.
     */
    public int x;
    public int y;
    /**
     * Per-update velocity in the same fixed-point units. collideTiles and the patrol-style updates
     * apply it, while the scroller kinds change x by constants instead.
     */
    public int velX;
    public int velY;
    /**
     * Clamp bounds whose units depend on kind. The player update methods store fixed-point values
     * and clamp x and y against them. Kinds 19, 27 and 29 store whole pixels decoded from data and
     * compare them with x >> 8.
     */
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    /**
     * Placement bytes that the kind 19, 27 and 29 entry handlers read as two little-endian 16-bit
     * values in bytes 0 to 3.
     */
    public byte[] data;
    /**
     * Bit field. 1 mirrors sprite and hitbox and marks facing left; 8 and 0x10 mark something
     * blocking on the left and right; 0x20 means standing on another object; 0x40 means standing
     * on a floor tile. 4 is set on spawned objects. collideTiles keeps bits 1, 2, 4 and 0x80 and
     * clears the rest.
     */
    public byte flags;
    /**
     * Value of GameScreen.now() after which a kind 15 object releases its next drop.
     */
    private long nextSpawnTime;
    /**
     * Hits left for kinds 19 and 27, or the read index into LIFT_PATH for kind 21.
     */
    public int counter;
    /**
     * Countdown that hurt sets to 30 and each paint call lowers by one. While it is nonzero,
     * further hurt calls are ignored, and odd values skip drawing so the object blinks.
     */
    public byte invulnerable;

    /**
     * Shared by every kind 6 object, so startWave on any one of them restarts the motion of all.
     */
    private static int wavePos;
    private static int waveDir;
    /**
     * Indexed by wavePos >> 3, so each entry applies for eight updates, and halved before use.
     * Entries 2 and -2 move one pixel, 1 moves none, and -1 still moves minus one pixel because
     * the arithmetic shift rounds toward negative infinity.
     */
    private static final int[] WAVE_OFFSETS = {1, 2, 2, 2, 2, 2, 2, 0, -2, -2, -2, -2, -2, -2, -1};
    /**
     * Full back-and-forth passes the current wave still has to make; updateFlyer sets it to 0 or 1
     * after spawning a wave and updateWave counts it down.
     */
    private static int remaining;
    /**
     * Respawn point in fixed point. updatePlatformer writes it whenever the player lands on a
     * floor tile and reads it back when the player falls out of the world.
     */
    static int checkpointX;
    static int checkpointY;
    // x/y step pairs followed by a lift
    private static final int[] LIFT_PATH = {0, 0, -1, -3, -1, -4, -2, -3, -3, -3, -4, -1, -4, 0, -4, 3, -4, 3, -4, 3, -4, 6,
            -4, 10, -4, 20};

    /**
     * A type outside 0 to KIND_COUNT - 1 returns before kind or image are set, so callers must
     * pass a valid kind. The object starts unlinked with state 0 and flags 0; its kind's starting
     * values exist only after setState runs.
     */
    Hero(int type) {
        if (type < 0 || type >= KIND_COUNT) {
            return;
        }
        this.kind = (byte)type;
        this.image = SpriteDef.ALL[this.kind].createSprite();
        this.invulnerable = 0;
    }
    /**
     * Splices the object out by joining its two neighbors. It must currently be linked, because a
     * null prev or next throws, and its own links are left in place.
     */
    protected final void unlink() {
        this.prev.next = this.next;
        this.next.prev = this.prev;
    }
    /**
     * Stores the new state before running the kind's entry handler, so every handler sees the
     * state it is entering. Most handlers ignore the state and restart sequence 0, a few act only
     * for particular states, and kind 22 does nothing.
     */
    final void setState(int s) {
        this.state = s;
        switch (this.kind) {
            case 0:
                enterFlyer();
                return;
            case 1:
                enterScrollerOne();
                return;
            case 2:
                enterScrollerTwo();
                return;
            case 3:
                spawnCompanion();
                return;
            case 4:
                enterDrift();
                return;
            case 5:
                enterFollower();
                return;
            case 6:
                startWave();
                return;
            case 7:
                enterEnergyPickup();
                return;
            case 8:
                enterWalker();
                return;
            case 9:
                enterPusherOne();
                return;
            case 10:
                enterPusherTwo();
                return;
            case 11:
                enterPusherThree();
                return;
            case 12:
                enterDrainer();
                return;
            case 13:
                enterShooter();
                return;
            case 14:
                enterBullet();
                return;
            case 15:
                scheduleSpawn();
                return;
            case 16:
                enterDrop();
                return;
            case 17:
                enterEnergyRefill();
                return;
            case 18:
                animateStates();
                return;
            case 19:
                enterPatrol();
                return;
            case 20:
                enterGoal();
                return;
            case 21:
                enterTrigger();
                return;
            case 22:
                return;
            case 23:
                enterLifePickup();
                return;
            case 24:
                enterCoinPickup();
                return;
            case 25:
                enterSpringOne();
                return;
            case 26:
                enterSpringTwo();
                return;
            case 27:
                enterBounce();
                return;
            case 28:
                enterCrusher();
                return;
            case 29:
                enterSlide();
                return;
            case 30:
                enterRandomAnim();
                return;
            case 31:
                enterDecoration();
                return;
            case 32:
                enterPlatform();
                return;
            case 33:
                followPartner();
                return;
        }
    }

    /**
     * Takes whole pixels and drops any fractional part of the old position.
     */
    public final void setPosition(int px, int py) {
        this.x = px << 8;
        this.y = py << 8;
    }

    /**
     * Builds each object's hitbox in pixels from its sprite box and mirrors it around x when flag
     * bit 1 is set. With boxLeft 2 and boxRight 10 at pixel x 100, the box spans 102 to 110
     * unmirrored and 91 to 99 mirrored. Every edge test is inclusive, so boxes that share a single
     * pixel row or column count as overlapping.
     */
    final boolean overlaps(Hero other) {
        int leftA;
        int rightA;
        int leftB;
        int rightB;
        if ((flags & 1) != 0) {
            leftA = (x >> 8) - image.boxRight() + 1;
            rightA = (x >> 8) - image.boxLeft() + 1;
        } else {
            leftA = (x >> 8) + image.boxLeft();
            rightA = (x >> 8) + image.boxRight();
        }

        int topA = (y >> 8) + image.boxTop();
        int bottomA = (y >> 8) + image.boxBottom();

        if ((other.flags & 1) != 0) {
            leftB = (other.x >> 8) - other.image.boxRight() + 1;
            rightB = (other.x >> 8) - other.image.boxLeft() + 1;
        } else {
            leftB = (other.x >> 8) + other.image.boxLeft();
            rightB = (other.x >> 8) + other.image.boxRight();
        }

        int topB = (other.y >> 8) + other.image.boxTop();
        int bottomB = (other.y >> 8) + other.image.boxBottom();

        if (leftA <= rightB && rightA >= leftB && topA <= bottomB) {
            return bottomA >= topB;
        } else {
            return false;
        }
    }

    /**
     * Moves v toward zero by step without crossing it: 100 with step 64 gives 36, 30 gives 0, -30
     * gives 0, and 0 stays 0.
     */
    final int approachZero(int v, int step) {
        if (v > 0) {
            v -= step;
            if (v < 0) {
                v = 0;
            }
        } else if (v < 0) {
            v += step;
            if (v > 0) {
                v = 0;
            }
        }
        return v;
    }

    /**
     * True when this object's hitbox meets the current GameScreen.player's.
     */
    final boolean touchesPlayer() {
        return overlaps(GameScreen.player);
    }

    /**
     * Other kinds only start the 30-count invulnerability, which their removal states later wait
     * on. Example for a heart-owning kind: with 2 hearts, 1 life and amount 3, hearts drops to -1
     * and is clamped to 0. A life is then spent, leaving 0, and hearts is refilled from maxHearts.
     */
    final void hurt(int amount, boolean knockback) {
        if (this.invulnerable != 0) {
            return;
        }

        this.invulnerable = 30;

        if (this.kind == 0 || this.kind == 8 || this.kind == 13 || this.kind == 18) {
            GameScreen.hearts -= amount;
            if (GameScreen.hearts <= 0) {
                GameScreen.hearts = 0;
                // With no lives left the countdown is cleared and GameScreen.player enters state 8
                // once. Returning here also skips the knockback.
                if (GameScreen.lives <= 0) {
                    this.invulnerable = 0;
                    if (GameScreen.player.state != 8) {
                        GameScreen.player.setState(8);
                    }
                    return;
                }

                GameScreen.lives--;
                GameScreen.hearts = GameScreen.maxHearts;
            }
        }

        // For kind 18, state 7 makes the entry handler push the object against its facing.
        if (knockback) {
            setState(7);
        }
    }

    /**
     * Moves by velX and velY while stopping at tiles, and returns whether any stop happened. The
     * blocked and grounded bits are cleared first, so they describe only the latest call. Tile
     * value 2 blocks sideways movement, and any nonzero tile below stops a fall.
     */
    final boolean collideTiles() {
        boolean collided = false;
        flags = (byte)(flags & 0x87);

        // The proposed next x in pixels; by operator precedence this is (x + velX) >> 8.
        int tx = x + velX >> 8;
        int ty = y >> 8;

        // check for solid tile in movement direction
        if (GameScreen.world.tileAt(tx, ty) == 2) {
            // Snaps to the edge of the 8-pixel cell. For tx 37 the cell starts at 32, so moving
            // right gives 31 and moving left gives 40.
            if (velX >= 0) {
                tx = (tx & 0xfff8) - 1;
            } else if (velX < 0) {
                tx = (tx & 0xfff8) + 8;
            }
        }

        // probe left and right tiles for solid blocks
        int probeY = 0;
        // The probes look one pixel to each side of the new x in the current row. The left probe
        // is tested first, so at most one blocked bit is set. A hit zeroes velX, but x still moves
        // to tx.
        int leftTile = tx - 1;
        int rightTile = tx + 1;

        if (GameScreen.world.tileAt(leftTile, ty) == 2) {
            flags |= 8;
            velX = 0;
            collided = true;
        } else if (GameScreen.world.tileAt(rightTile, ty) == 2) {
            flags |= 0x10;
            velX = 0;
            collided = true;
        }

        // Vertical motion is applied in full here and only shortened by the floor test below,
        // which runs only for zero or downward velY.
        int ny = y + velY >> 8;
        probeY = ny + 1;

        // probe below for floor
        if (velY >= 0 && GameScreen.world.tileAt(tx, probeY) != 0) {
            // The floor row is the top of the 8-pixel cell under the new feet, and it must lie
            // below the row the object started in. Example: y at pixel 30 moving to 31 probes 32.
            // Floor 32 lies below row 24, so y becomes 31, velY becomes 0 and bit 0x40 is set.
            int floor = probeY & 0xfff8;
            if (floor > (y >> 8 & 0xfff8)) {
                flags |= 0x40;
                ny = floor - 1;
                velY = 0;
                collided = true;
            }
        }

        // write back to fixed-point position
        x = tx << 8 | x & 0xff;
        // Both writes keep the old low 8 bits, so the fraction survives while the whole pixel
        // comes from tx and ny.
        y = ny << 8 | y & 0xff;

        return collided;
    }

    /**
     * Treats this object as solid for other and returns whether other landed on it or was stopped
     * or pushed by it. Landing needs other's x inside this hitbox. Other must also either cross
     * footY this update (y minus velY was above it) or rest exactly on footY with velY 0. A
     * landing snaps other.y to footY, dropping its fraction, and sets bit 0x20. Mode 0 returns
     * after the landing test.
     */
    final boolean interact(Hero other, int mode) {
        boolean landed = false;
        int sx = x >> 8;
        int ox = other.x >> 8;
        int sy = y >> 8;
        int oy = other.y >> 8;
        // Positive when this object is to the right of other.
        int side = sx - ox;
        int footY = 0;
        int leftEdge;
        int rightEdge;

        // check if other is landing on top
        footY = sy + image.boxTop() - 1;

        if ((flags & 1) == 0) {
            leftEdge = sx + image.boxLeft();
            rightEdge = sx + image.boxRight();
        } else {
            rightEdge = sx - image.boxLeft();
            leftEdge = sx - image.boxRight();
        }

        if (ox >= leftEdge && ox <= rightEdge
                && (other.y - other.velY >> 8 < footY && oy >= footY
                || other.velY == 0 && oy == footY)) {
            other.flags |= 0x20;
            other.y = footY << 8;
            landed = true;
        }

        // check if other is colliding from side
        if (mode == 0) {
            return landed;
        }

        // Side handling is skipped once other is standing on some object this update, and whenever
        // the two hitboxes do not overlap.
        if ((other.flags & 0x20) != 0) {
            return landed;
        }
        if (!overlaps(other)) {
            return landed;
        }

        // If other is still or moving away from this object, it is left alone and false is
        // returned. A side of exactly 0 passes on to the placement below.
        if (other.velX <= 0 && side > 0 || other.velX >= 0 && side < 0) {
            return false;
        }

        // The edges are recomputed without mirroring for the placement below.
        leftEdge = sx + image.boxLeft();
        rightEdge = sx + image.boxRight();

        int collisionCheckX = side < 0 ? leftEdge : rightEdge;
        // Pushing turns into blocking when other is airborne, or when a value 2 tile sits at the
        // edge this object would be pushed toward.
        if (other.velY != 0 || GameScreen.world.tileAt(collisionCheckX, sy) == 2) {
            mode = 2;
        }

        // Mode 1: the first contact puts other in state 4 right beside this object. While other
        // stays in state 4, this object moves by other's velX, so other pushes it along.
        if (mode == 1) {
            if (other.state != 4) {
                other.setState(4);
                if (side < 0) {
                    other.x = rightEdge + other.image.boxLeft();
                } else {
                    other.x = leftEdge - other.image.boxRight() - 1;
                }
                other.x = other.x << 8;
            } else {
                x += other.velX;
            }
        } else {
            // Blocking sets other to state 0 against the edge. It also sets the blocked-left or
            // blocked-right bit for the side this object is on, but only when other was not
            // already in state 0.
            if (other.state != 0) {
                other.setState(0);
                if (side < 0) {
                    other.x = rightEdge + other.image.boxLeft();
                    other.flags |= 8;
                } else {
                    other.x = leftEdge - other.image.boxRight() - 1;
                    other.flags |= 0x10;
                }
                other.x = other.x << 8;
            }
        }
        return true;
    }

    /**
     * Uses the full frame placed by originX and originY rather than the hitbox, converted to
     * screen pixels as world pixel minus camera plus view offset. It reports any overlap with the
     * inclusive view rectangle, and a mirrored frame is laid out leftward from x - originX.
     */
    public final boolean isOnScreen() {
        int screenLeft = 0;
        int screenRight = 0;

        if ((flags & 1) != 0) {
            screenRight = (x >> 8) - image.originX - GameScreen.world.cameraX + GameScreen.world.viewX;
            screenLeft = screenRight - image.frameWidth + 1;
        } else {
            screenLeft = (x >> 8) + image.originX - GameScreen.world.cameraX + GameScreen.world.viewX;
            screenRight = screenLeft + image.frameWidth - 1;
        }

        int screenTop = (y >> 8) + image.originY - GameScreen.world.cameraY + GameScreen.world.viewY;
        int screenBottom = screenTop + image.frameHeight - 1;

        if (screenRight < GameScreen.world.viewX
                || screenLeft > GameScreen.world.viewX + GameScreen.world.viewWidth - 1
                || screenBottom < GameScreen.world.viewY
                || screenTop > GameScreen.world.viewY + GameScreen.world.viewHeight - 1) {
            return false;
        }
        return true;
    }

    /**
     * Lowers invulnerable before testing it, so after hurt sets 30 the object is drawn on even
     * counts only, and drawn every time once the count reaches 0. Mirrored objects get transform
     * 2.
     */
    public final void paint(Graphics g) {
        if (this.invulnerable > 0) {
            this.invulnerable--;
        }
        // blink every other frame
        if ((this.invulnerable & 1) == 0) {
            int trans = 0;
            if ((flags & 1) != 0) {
                trans = 2;
            }
            image.transform = trans;
            image.paintFrame(g, (x >> 8) - GameScreen.world.cameraX + GameScreen.world.viewX,
                                (y >> 8) - GameScreen.world.cameraY + GameScreen.world.viewY);
        }
    }

    // --- behavior handlers ---

    // kind 0: resets energy, ground line and spawn timer when entering state 0
    final void enterFlyer() {
        // Only entering state 0 resets anything; other states keep the energy, timer and sequence.
        if (this.state != 0) {
            return;
        }
        // Full energy is 14336. updateFlyer drains 20 per update, so a full tank lasts about 717
        // updates.
        Level.energy = 14336;
        // focusY becomes six eighths of the view height, e.g. 156 for a height of 208.
        GameScreen.world.focusY = (GameScreen.world.viewHeight / 8) * 6;
        image.setSequence(0);
        Level.spawnTimer = 10;
        // Zero remaining lets updateFlyer spawn a wave on its first state-0 update that has
        // charges.
        remaining = 0;
    }

    // kind 0: player-controlled flyer, spawns enemies and waves
    final void updateFlyer() {
        // In state 8 only the sequence advances. Once step() returns true, GameScreen.state
        // becomes 1, startScreen 16, and transition 1 starts with 1500. updateWalker,
        // updateShooter and updatePlatformer end state 8 the same way.
        if (state == 8) {
            if (image.step()) {
                GameScreen.state = 1;
                GameScreen.startScreen = 16;
                GameScreen.startTransition(1, 1500L);
            }
            return;
        }
        // Key bits are 1 left, 2 right, 4 up and 8 down; kinds 13 and 18 also read 0x10.
        int left = (GameScreen.keys & 1) != 0 ? 1 : 0;
        int right = (GameScreen.keys & 2) != 0 ? 1 : 0;
        int up = (GameScreen.keys & 4) != 0 ? 1 : 0;
        int down = (GameScreen.keys & 8) != 0 ? 1 : 0;
        switch (state) {
            case 0: {
                // The x range runs from one eighth of the view width behind camera.currentX to
                // three quarters of it ahead, minus the frame width. The y range 37376 to 43520 is
                // pixels 146 to 170.
                minX = GameScreen.world.camera.currentX - (GameScreen.world.viewWidth >> 2 << 8 >> 1);
                maxX = GameScreen.world.camera.currentX + ((GameScreen.world.viewWidth >> 2) * 3 - image.frameWidth << 8);
                minY = 37376;
                maxY = 43520;
                // spawnTimer counts updates and reloads to 10 to 24. pick ranges 0 to 8, and 8
                // spawns nothing, so one draw in nine is empty. Heights are halved, e.g. 304 puts
                // the enemy at pixel 152.
                if (Level.spawnTimer <= 0) {
                    Level.spawnTimer = 10 + Math.abs(GameScreen.random.nextInt() % 15);
                    int[] kinds = {1, 2, 3, 1, 2, 3, 7, 7};
                    int[] heights = {304, 228, 272, 304, 228, 272, 304, 288};
                    int pick = Math.abs(GameScreen.random.nextInt() % (kinds.length + 1));
                    if (pick < kinds.length) {
                        Hero enemy = new Hero(kinds[pick]);
                        enemy.flags = 4;
                        // Enemies start one and a half screen widths to the right, e.g. pixel 264
                        // for a 176-wide screen.
                        enemy.x = GameScreen.screenWidth + (GameScreen.screenWidth >> 1) << 8;
                        enemy.y = heights[pick] >> 1 << 8;
                        enemy.setState(0);
                        GameScreen.world.addHero(enemy);
                    }
                } else {
                    Level.spawnTimer--;
                }
                // A wave is spawned only while remaining is 0, and afterwards remaining is set to
                // 0 or 1 at random. At 0 the new wave removes itself on its first update, and
                // another one can be spawned.
                if (Level.charges > 0 && remaining == 0) {
                    Hero wave = new Hero(6);
                    wave.flags = 4;
                    // The wave starts a quarter of the view width plus 12 pixels behind
                    // camera.currentX, on the lower clamp line maxY.
                    wave.x = GameScreen.world.camera.currentX + ((-GameScreen.world.viewWidth >> 2) - 12 << 8);
                    wave.y = maxY;
                    wave.setState(0);
                    GameScreen.world.addHero(wave);
                    remaining = GameScreen.random.nextInt() & 1;
                }
                // Without charges the flyer neither animates nor moves, and only the clamps below
                // run. Each direction moves 4 pixels (1024) per update; the flyer sinks 4 pixels
                // unless up is held, and holding down as well gives 8.
                if (Level.charges > 0) {
                    image.step();
                    if (left != 0) {
                        x -= 1024;
                    }
                    if (right != 0) {
                        x += 1024;
                    }
                    // rise while up is held, sink otherwise
                    if (up != 0) {
                        y -= 1024;
                    } else {
                        y += 1024;
                    }
                    if (down != 0) {
                        y += 1024;
                    }
                }
                if (x < minX) {
                    x = minX;
                }
                if (x > maxX) {
                    x = maxX;
                }
                if (y < minY) {
                    y = minY;
                }
                if (y > maxY) {
                    y = maxY;
                }
                // The sequence depends on height above the bottom. More than 15 pixels (3840)
                // picks 2, and more than 5 pixels (1280) picks 1. Otherwise it is 0, or 3 once
                // charges are gone.
                if (y < maxY - 3840) {
                    image.setSequence(2);
                } else if (y < maxY - 1280) {
                    image.setSequence(1);
                } else if (y <= maxY) {
                    if (Level.charges > 0) {
                        image.setSequence(0);
                    } else {
                        image.setSequence(3);
                    }
                }
                // Energy drops 20 per update and settles at 0; control reaches the break only
                // after that.
                if (Level.energy > 0) {
                    Level.energy -= 20;
                    return;
                }
                Level.energy = 0;
                break;
            }
            default:
                break;
        }
    }

    // spawns a kind-5 follower linked to this object
    final void spawnFollower() {
        // Links the new kind 5 object and this one to each other, which keeps the scroller kinds
        // from spawning a second follower. The follower's x is camera.currentX plus half of (three
        // quarters of the view width minus 24 pixels), e.g. 54 pixels for a view 176 wide. It
        // shares this object's y.
        Hero follower = new Hero(5);
        follower.flags = 4;
        follower.partner = this;
        follower.x = GameScreen.world.camera.currentX
                    + ((-GameScreen.world.viewWidth >> 2) + GameScreen.world.viewWidth - 24 >> 1 << 8);
        follower.y = this.y;
        follower.setState(0);
        GameScreen.world.addHero(follower);
        partner = follower;
    }

    // kind 1: idle animation loop
    final void enterScrollerOne() {
        image.setSequence(0);
    }

    // kind 1: scrolls left with a follower, hurts the player on contact
    final void updateScrollerOne() {
        // Moves left 6 pixels (1536) per update and removes itself once it is more than half a
        // screen width left of 0, e.g. below pixel -88 for a 176-wide screen.
        if (partner == null) {
            spawnFollower();
        }
        x -= 1536;
        if (x < -GameScreen.screenWidth >> 1 << 8) {
            unlink();
        }
        // Contact hurts only while Level.charges is above 0, and the player's own countdown limits
        // damage to one hit per 30 paints.
        if (touchesPlayer() && Level.charges > 0) {
            GameScreen.player.hurt(1, false);
        }
    }

    // kind 2: idle animation loop
    final void enterScrollerTwo() {
        image.setSequence(0);
    }

    // kind 2: scrolls left with a follower, hurts the player on contact
    final void updateScrollerTwo() {
        // Same motion, removal and contact damage as updateScrollerOne.
        if (partner == null) {
            spawnFollower();
        }
        x -= 1536;
        if (x < -GameScreen.screenWidth >> 1 << 8) {
            unlink();
        }
        if (touchesPlayer() && Level.charges > 0) {
            GameScreen.player.hurt(1, false);
        }
    }

    // kind 3: spawns a kind-4 object next to itself when state entered
    final void spawnCompanion() {
        // Runs on every setState of a kind 3 object, so each call adds another kind 4 object 4
        // pixels to the right of and 8 pixels below this one.
        Hero companion = new Hero(4);
        companion.flags = 4;
        companion.x = this.x + 1024;
        companion.y = this.y + 2048;
        companion.setState(0);
        GameScreen.world.addHero(companion);
        image.setSequence(0);
    }

    // kind 3: scrolls left with a follower, hurts the player on contact
    final void updateScrollerThree() {
        // Same motion, removal and contact damage as updateScrollerOne.
        if (partner == null) {
            spawnFollower();
        }
        x -= 1536;
        if (x < -GameScreen.screenWidth >> 1 << 8) {
            unlink();
        }
        if (touchesPlayer() && Level.charges > 0) {
            GameScreen.player.hurt(1, false);
        }
    }

    // kind 4: idle animation loop
    final void enterDrift() {
        image.setSequence(0);
    }

    // kind 4: animates and scrolls left
    final void updateDrift() {
        // Moves at the scrollers' 6 pixels per update but never touches the player.
        image.step();
        x -= 1536;
        if (x < -GameScreen.screenWidth >> 1 << 8) {
            unlink();
        }
    }

    // kind 5: idle animation loop
    final void enterFollower() {
        image.setSequence(0);
    }

    // kind 5: removed once its partner has entered the screen
    final void updateFollower() {
        // Uses the partner that spawnFollower set. The follower goes away once its scroller's x
        // has come left of screenWidth pixels.
        image.step();
        if (partner.x < GameScreen.screenWidth << 8) {
            unlink();
        }
    }

    // kind 6: resets the wave motion
    final void startWave() {
        // Starts at the first offset moving forward; because both fields are static, this restarts
        // every wave object.
        image.setSequence(0);
        wavePos = 0;
        waveDir = 1;
    }

    // kind 6: sways back and forth until the remaining passes are used up
    final void updateWave() {
        // wavePos climbs from 0 to 112, which is (15 - 1) << 3, where the direction flips, and
        // then falls back to 0. Only the flip at the low end, where waveDir is -1, uses up a pass,
        // so one pass is a full round trip of 224 updates.
        if (remaining > 0) {
            image.step();
            x += WAVE_OFFSETS[wavePos >> 3] >> 1 << 8;
            wavePos += waveDir;
            if (wavePos <= 0 || wavePos >= WAVE_OFFSETS.length - 1 << 3) {
                if (waveDir == -1) {
                    remaining--;
                }
                waveDir *= -1;
            }
            if (touchesPlayer() && Level.charges > 0) {
                GameScreen.player.hurt(1, false);
                return;
            }
        } else {
            unlink();
        }
    }

    // kind 7: idle animation loop
    final void enterEnergyPickup() {
        image.setSequence(0);
    }

    // kind 7: scrolls left, refills energy when touched
    final void updateEnergyPickup() {
        // Touching adds 1280 energy, capped at 14336, and costs one charge; from 13824 the result
        // is 14336, not 15104.
        image.step();
        x -= 1536;
        if (x < -GameScreen.screenWidth >> 1 << 8) {
            unlink();
        }
        if (touchesPlayer() && Level.charges > 0) {
            if (Level.energy < 14336) {
                Level.energy += 1280;
            }
            if (Level.energy > 14336) {
                Level.energy = 14336;
            }
            Level.charges--;
            unlink();
        }
    }

    // kind 8: resets the spawn timer when entering state 0
    final void enterWalker() {
        // Only entering state 0 restarts the sequence and sets the first spawn delay to 20
        // updates.
        if (this.state != 0) {
            return;
        }
        image.setSequence(0);
        Level.spawnTimer = 20;
    }

    // kind 8: player-controlled walker, spawns enemies from the right
    final void updateWalker() {
        if (state == 8) {
            if (image.step()) {
                GameScreen.state = 1;
                GameScreen.startScreen = 16;
                GameScreen.startTransition(1, 1500L);
            }
            return;
        }
        int left = (GameScreen.keys & 1) != 0 ? 1 : 0;
        int right = (GameScreen.keys & 2) != 0 ? 1 : 0;
        int up = (GameScreen.keys & 4) != 0 ? 1 : 0;
        int down = (GameScreen.keys & 8) != 0 ? 1 : 0;
        switch (state) {
            case 0:
                // The bounds are world pixels relative to the camera, shifted into fixed point. x
                // runs from 2 to screenWidth - 20 pixels past cameraX, and y stays within the
                // bottom 35 to 7 pixels of the screen.
                minX = GameScreen.world.cameraX + 2 << 8;
                maxX = GameScreen.world.cameraX + GameScreen.screenWidth - 20 << 8;
                minY = GameScreen.world.cameraY + GameScreen.screenHeight - 35 << 8;
                maxY = GameScreen.world.cameraY + GameScreen.screenHeight - 7 << 8;
                // A reload is 10 to 24 updates. About one draw in ten takes pick 3, kind 12;
                // otherwise pick is 0 to 2, so the pick < kinds.length test always passes. One
                // spawn in five doubles the count, and each enemy sits 4, 12 or 20 pixels above
                // maxY.
                if (Level.spawnTimer <= 0) {
                    int[] kinds = {9, 10, 11, 12};
                    Level.spawnTimer = 10 + Math.abs(GameScreen.random.nextInt() % 15);
                    int pick;
                    if (Math.abs(GameScreen.random.nextInt() % 10) == 0) {
                        pick = 3;
                    } else {
                        pick = Math.abs(GameScreen.random.nextInt() % 3);
                    }
                    if (pick < kinds.length) {
                        int count = 1;
                        if (Math.abs(GameScreen.random.nextInt() % 5) == 0) {
                            count = 2;
                        }
                        for (int spawned = 0; spawned < count; spawned++) {
                            Hero enemy = new Hero(kinds[pick]);
                            enemy.flags = 4;
                            enemy.x = GameScreen.screenWidth + (GameScreen.screenWidth >> 1) << 8;
                            enemy.y = maxY - (Math.abs(GameScreen.random.nextInt() % 3) * 16 + 8 >> 1 << 8);
                            enemy.setState(0);
                            GameScreen.world.addHero(enemy);
                        }
                    }
                } else {
                    Level.spawnTimer--;
                }
                // The walker moves 2 pixels (512) per update in each direction, only while charges
                // remain.
                if (Level.charges > 0) {
                    image.step();
                }
                if (Level.charges > 0) {
                    if (left != 0) {
                        x -= 512;
                    }
                    if (right != 0) {
                        x += 512;
                    }
                    if (up != 0) {
                        y -= 512;
                    }
                    if (down != 0) {
                        y += 512;
                    }
                }
                if (x < minX) {
                    x = minX;
                }
                if (x > maxX) {
                    x = maxX;
                }
                if (y < minY) {
                    y = minY;
                }
                if (y > maxY) {
                    y = maxY;
                }
                break;
            default:
                break;
        }
    }

    // kind 9: idle animation loop
    final void enterPusherOne() {
        image.setSequence(0);
    }

    // kind 9: scrolls left, hurts and pushes the player on contact
    final void updatePusherOne() {
        // Moves left 3 pixels per update. On contact while charges remain, hurt is called, and
        // then the player is shoved 2 pixels left and 2 pixels vertically away from this object's
        // y. The shove happens even when hurt ignores the hit.
        image.step();
        x -= 768;
        if (x < -GameScreen.screenWidth >> 1 << 8) {
            unlink();
        }
        if (touchesPlayer() && Level.charges > 0) {
            GameScreen.player.hurt(1, false);
            GameScreen.player.x -= 512;
            if (GameScreen.player.y < y) {
                GameScreen.player.y -= 512;
                return;
            }
            GameScreen.player.y += 512;
        }
    }

    // kind 10: idle animation loop
    final void enterPusherTwo() {
        image.setSequence(0);
    }

    // kind 10: scrolls left, hurts and pushes the player on contact
    final void updatePusherTwo() {
        // Same motion and contact shove as updatePusherOne.
        image.step();
        x -= 768;
        if (x < -GameScreen.screenWidth >> 1 << 8) {
            unlink();
        }
        if (touchesPlayer() && Level.charges > 0) {
            GameScreen.player.hurt(1, false);
            GameScreen.player.x -= 512;
            if (GameScreen.player.y < y) {
                GameScreen.player.y -= 512;
                return;
            }
            GameScreen.player.y += 512;
        }
    }

    // kind 11: idle animation loop
    final void enterPusherThree() {
        image.setSequence(0);
    }

    // kind 11: scrolls left, hurts and pushes the player on contact
    final void updatePusherThree() {
        // Same motion and contact shove as updatePusherOne.
        image.step();
        x -= 768;
        if (x < -GameScreen.screenWidth >> 1 << 8) {
            unlink();
        }
        if (touchesPlayer() && Level.charges > 0) {
            GameScreen.player.hurt(1, false);
            GameScreen.player.x -= 512;
            if (GameScreen.player.y < y) {
                GameScreen.player.y -= 512;
                return;
            }
            GameScreen.player.y += 512;
        }
    }

    // kind 12: idle animation loop
    final void enterDrainer() {
        image.setSequence(0);
    }

    // kind 12: scrolls left, takes a charge when touched
    final void updateDrainer() {
        // Touching removes one charge and this object, with no heart loss.
        image.step();
        x -= 768;
        if (x < -GameScreen.screenWidth >> 1 << 8) {
            unlink();
        }
        if (touchesPlayer() && Level.charges > 0) {
            Level.charges--;
            unlink();
        }
    }

    // kind 13: resets energy and spawn timer when entering state 0
    final void enterShooter() {
        if (this.state != 0) {
            return;
        }
        // Only entering state 0 refills energy to 14336 and sets the first spawn delay to 10
        // updates.
        Level.energy = 14336;
        image.setSequence(0);
        Level.spawnTimer = 10;
    }

    // kind 13: player-controlled shooter, spawns enemies and fires kind-14 shots
    final void updateShooter() {
        if (state == 8) {
            if (image.step()) {
                GameScreen.state = 1;
                GameScreen.startScreen = 16;
                GameScreen.startTransition(1, 1500L);
            }
            return;
        }
        int left = (GameScreen.keys & 1) != 0 ? 1 : 0;
        int right = (GameScreen.keys & 2) != 0 ? 1 : 0;
        int up = (GameScreen.keys & 4) != 0 ? 1 : 0;
        int down = (GameScreen.keys & 8) != 0 ? 1 : 0;
        int fire = (GameScreen.keys & 0x10) != 0 ? 1 : 0;
        switch (state) {
            case 0:
                minX = GameScreen.world.cameraX + 2 << 8;
                maxX = GameScreen.world.cameraX + GameScreen.screenWidth - 20 << 8;
                // The vertical band covers the bottom 79 to 7 screen pixels.
                minY = GameScreen.world.cameraY + GameScreen.screenHeight - 79 << 8;
                maxY = GameScreen.world.cameraY + GameScreen.screenHeight - 7 << 8;
                // pick runs 0 to 4, and 4 spawns nothing, so kind 15 is three times as likely as
                // kind 17. Height is maxY minus 0 to 64 pixels in steps of 8.
                if (Level.spawnTimer <= 0) {
                    Level.spawnTimer = 10 + Math.abs(GameScreen.random.nextInt() % 15);
                    int[] kinds = {15, 15, 15, 17};
                    int pick = Math.abs(GameScreen.random.nextInt() % (kinds.length + 1));
                    if (pick < kinds.length) {
                        Hero enemy = new Hero(kinds[pick]);
                        enemy.flags = 4;
                        enemy.x = GameScreen.screenWidth + (GameScreen.screenWidth >> 1) << 8;
                        enemy.y = maxY - (Math.abs(GameScreen.random.nextInt() % 9) * 16 >> 1 << 8);
                        enemy.setState(0);
                        GameScreen.world.addHero(enemy);
                    }
                } else {
                    Level.spawnTimer--;
                }
                if (Level.charges > 0) {
                    image.step();
                    if (left != 0) {
                        x -= 1024;
                    }
                    if (right != 0) {
                        x += 1024;
                    }
                    if (up != 0) {
                        y -= 1024;
                    }
                    if (down != 0) {
                        y += 1024;
                    }
                }
                if (x < minX) {
                    x = minX;
                }
                if (x > maxX) {
                    x = maxX;
                }
                if (y < minY) {
                    y = minY;
                }
                if (y > maxY) {
                    y = maxY;
                }
                // Fires one shot per update while the key is held, each costing 256 energy, so
                // full energy allows 56 shots. A shot starts 8 pixels left of and 1 pixel above
                // the shooter.
                if (fire != 0 && Level.energy > 0) {
                    Hero shot = new Hero(14);
                    shot.partner = this;
                    shot.flags = 4;
                    shot.x = x - 2048;
                    shot.y = y - 256;
                    shot.setState(0);
                    GameScreen.world.addHero(shot);
                    Level.energy -= 256;
                }
                break;
            default:
                break;
        }
    }

    // kind 14: idle animation loop
    final void enterBullet() {
        image.setSequence(0);
    }

    // kind 14: shot moving right, hits kind-15 objects and removes the kind-16 ones it touches
    final void updateBullet() {
        // Moves right 4 pixels per update. Passing the screen width sets state 8, and the switch
        // below removes the shot in the same update.
        image.step();
        x += 1024;
        if (x > GameScreen.screenWidth << 8) {
            setState(8);
        }
        switch (state) {
            case 0:
                // Walks the circular list from heroes.next back to heroes. A hit on kind 15 sets
                // this shot to state 8, but the scan still finishes and the shot is removed on its
                // next update. Kind 16 objects are unlinked mid-scan, and the loop still advances
                // through obj.next because unlink keeps that link.
                for (Hero obj = GameScreen.world.heroes.next; obj != GameScreen.world.heroes; obj = obj.next) {
                    switch (obj.kind) {
                        case 15:
                            if (overlaps(obj)) {
                                setState(8);
                                obj.hurt(1, false);
                                // Cuts the countdown from hurt's 30 to 5, so updateSpawner's state
                                // 8 removes the target after five more paints.
                                obj.invulnerable = 5;
                                obj.setState(8);
                            }
                            break;
                        case 16:
                            if (overlaps(obj)) {
                                obj.unlink();
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 8:
                unlink();
                break;
            default:
                break;
        }
    }

    // kind 15: schedules the first kind-16 drop
    final void scheduleSpawn() {
        // The first drop comes 1000 to 4999 GameScreen.now() units after entry.
        image.setSequence(0);
        nextSpawnTime = GameScreen.now() + 1000L
                      + Math.abs(GameScreen.random.nextInt() % 4000);
    }

    // kind 15: scrolls left and releases kind-16 drops at random intervals
    final void updateSpawner() {
        image.step();
        x -= 1024;
        if (x < -GameScreen.screenWidth >> 1 << 8) {
            unlink();
        }
        switch (state) {
            case 0:
                // Contact damage and drops happen only while the player is kind 13. Each drop
                // starts at this object's position with this object as its partner.
                if (GameScreen.player.kind == 13) {
                    if (touchesPlayer() && Level.charges > 0) {
                        GameScreen.player.hurt(1, false);
                    }
                    if (GameScreen.now() > nextSpawnTime) {
                        Hero drop = new Hero(16);
                        drop.partner = this;
                        drop.flags = 4;
                        drop.x = x;
                        drop.y = y;
                        drop.setState(0);
                        GameScreen.world.addHero(drop);
                        nextSpawnTime = GameScreen.now() + 1000L + Math.abs(GameScreen.random.nextInt() % 4000);
                        return;
                    }
                }
                break;
            case 8:
                // A hit spawner waits for paint to run its countdown out, then removes itself and
                // takes one charge.
                if (invulnerable == 0) {
                    unlink();
                    Level.charges--;
                }
                break;
            default:
                break;
        }
    }

    // kind 16: idle animation loop
    final void enterDrop() {
        image.setSequence(0);
    }

    // kind 16: falls down, hurts the player on contact
    final void updateDrop() {
        // Falls 2 pixels per update and enters state 8 once its frame is off screen, and state 8
        // removes it in the same update. The contact branch sets state 8 and returns, leaving
        // removal to the next update.
        image.step();
        y += 512;
        if (!isOnScreen()) {
            setState(8);
        }
        switch (state) {
            case 0:
                if (touchesPlayer() && Level.charges > 0) {
                    GameScreen.player.hurt(1, false);
                    setState(8);
                    return;
                }
                break;
            case 8:
                unlink();
                break;
            default:
                break;
        }
    }

    // kind 17: idle animation loop
    final void enterEnergyRefill() {
        image.setSequence(0);
    }

    // kind 17: scrolls left, refills energy when touched
    final void updateEnergyRefill() {
        image.step();
        x -= 1024;
        if (x < -GameScreen.screenWidth >> 1 << 8) {
            unlink();
        }
        if (touchesPlayer() && Level.charges > 0) {
            // Adds 1792 energy, capped at 14336; unlike kind 7, this pickup costs no charge.
            if (Level.energy < 14336) {
                Level.energy += 1792;
            }
            if (Level.energy > 14336) {
                Level.energy = 14336;
            }
            unlink();
        }
    }

    // kind 18: uses state to pick animation sequence
    final void animateStates() {
        // Only picks sequences and sets up knockback and death; state 5 and states above 9 leave
        // the sprite unchanged.
        switch (this.state) {
            case 0:
                image.setSequence(0);
                return;
            case 1:
                image.setSequence(1);
                return;
            case 2:
                image.setSequence(2);
                return;
            case 3:
                image.setSequence(3);
                return;
            case 4:
                image.setSequence(4);
                return;
            case 6:
                image.setSequence(6);
                return;
            case 7:
                // Knockback moves 2 pixels per update against the facing: an object with bit 1 set
                // is sent right.
                if ((flags & 1) != 0) {
                    velX = 512;
                } else {
                    velX = -512;
                }
                image.setSequence(0);
                return;
            case 8:
                velY = 0;
                velX = 0;
                image.setSequence(7);
                image.setPause(5, true);
                return;
            case 9:
                image.setSequence(0);
                return;
        }
    }

    // kind 18: player-controlled platformer movement
    final void updatePlatformer() {
        if (state == 8) {
            if (image.step()) {
                GameScreen.state = 1;
                GameScreen.startScreen = 16;
                GameScreen.startTransition(1, 1500L);
            }
            return;
        }
        // Each update reads the keys and runs the state step that sets velocities or
        // accelerations. It then applies acceleration, friction and speed caps. collideTiles moves
        // the object last and refreshes the bits that the next update tests first.
        int accelX = 0;
        int accelY = 0;
        int left = (GameScreen.keys & 1) != 0 ? 1 : 0;
        int right = (GameScreen.keys & 2) != 0 ? 1 : 0;
        int up = (GameScreen.keys & 4) != 0 ? 1 : 0;
        int down = (GameScreen.keys & 8) != 0 ? 1 : 0;
        // fall when not standing on anything
        if (state != 3 && (flags & 0x60) == 0) {
            // Bits 0x20 and 0x40 come from the previous collideTiles and interact calls, so this
            // tests where the object ended up last update.
            setState(3);
        }
        switch (state) {
            case 0: {
                velX = 0;
                // Idle clears velX every update. A jump sets velY to -1536, 6 pixels up per
                // update, and the 256 per update that state 3 adds cancels it after six updates.
                if (up != 0) {
                    velY = -1536;
                    if (left != 0) {
                        accelX = -512;
                    } else if (right != 0) {
                        accelX = 512;
                    }
                    setState(3);
                    break;
                }
                // Walking starts only toward a side whose blocked bit is clear.
                if (left != 0 && (flags & 8) == 0 || right != 0 && (flags & 0x10) == 0) {
                    accelX = left != 0 ? -512 : 512;
                    setState(1);
                    break;
                }
                if (down != 0) {
                    setState(2);
                    break;
                }
                // Key bit 0x10 enters state 6, which enemies and switches test for. State 6 ends
                // when the sequence step reports true.
                if ((GameScreen.keys & 0x10) != 0) {
                    setState(6);
                    break;
                }
                image.step();
                break;
            }
            case 1:
            case 4: {
                // While a key is held, 512 is added each update. After friction and the cap, velX
                // settles at 512: 0 + 512 is 512, friction gives 448, next 960, friction 896,
                // capped to 512. Reversing direction or meeting a blocked side zeroes velX, and
                // with no acceleration the object goes back to idle.
                if (right != 0) {
                    if ((flags & 0x10) == 0 && velX >= 0) {
                        accelX = 512;
                    } else {
                        velX = 0;
                    }
                } else if (left != 0) {
                    if ((flags & 8) == 0 && velX <= 0) {
                        accelX = -512;
                    } else {
                        velX = 0;
                    }
                }
                if (accelX == 0) {
                    setState(0);
                    break;
                }
                if (up != 0) {
                    velY = -1536;
                    setState(3);
                    break;
                }
                image.step();
                break;
            }
            case 2:
                if (down == 0) {
                    setState(0);
                }
                break;
            case 3:
                // Landing needs a grounded bit and no upward speed; the object then walks if velX
                // is still nonzero, otherwise it idles.
                if (velY >= 0 && (flags & 0x60) != 0) {
                    velY = 0;
                    setState(velX != 0 ? 1 : 0);
                    break;
                }
                // Steps the jump sequence only until the last frame index, so it holds there
                // instead of wrapping.
                if (image.frame < image.frameTotal - 1) {
                    image.step();
                }
                // Air control adds 256 per update, half the ground value, and accelY 256 is the
                // per-update gravity.
                if (right != 0 && (flags & 0x10) == 0) {
                    accelX = 256;
                } else if (left != 0 && (flags & 8) == 0) {
                    accelX = -256;
                }
                accelY = 256;
                break;
            case 6:
                if (image.step()) {
                    setState(0);
                }
                break;
            case 7:
                if (invulnerable < 40) {
                    setState(0);
                }
                break;
            default:
                break;
        }
        velX += accelX;
        velY += accelY;
        // Friction of 64 per update is applied after acceleration, and then speeds are capped at 2
        // pixels sideways and 8 pixels vertically per update.
        velX = approachZero(velX, 64);
        if (velX > 512) {
            velX = 512;
        } else if (velX < -512) {
            velX = -512;
        }
        if (velY > 2048) {
            velY = 2048;
        } else if (velY < -2048) {
            velY = -2048;
        }
        // remember the last floor position as respawn point
        if (collideTiles() && (flags & 0x40) != 0) {
            // The checkpoint x is snapped to the start of its 8-pixel cell plus 4 pixels: 25728
            // (100.5 pixels) masks to 24576 (96) and becomes 25600 (100).
            checkpointX = (x & 0xfff800) + 1024;
            checkpointY = y;
        }
        // Facing follows the sign of this update's acceleration, so it keeps its last value while
        // no direction applies.
        if (accelX > 0) {
            flags &= ~1;
        } else if (accelX < 0) {
            flags |= 1;
        }
        // fell out of the world
        if (y >> 8 > GameScreen.world.getHeight() + image.frameHeight + 16) {
            // Hurting by the whole heart count empties the hearts, which spends a life or, with
            // none left, ends in state 8. The object returns to the checkpoint whenever hearts or
            // lives remain afterwards, including when hurt was ignored during invulnerability. Bit
            // 0x40 is set so the next update does not force the falling state at once.
            hurt(GameScreen.hearts, false);
            if (GameScreen.hearts != 0 || GameScreen.lives != 0) {
                x = checkpointX;
                y = checkpointY;
                flags |= 0x40;
            }
        }
    }

    // kind 19: sets up patrolling between two x-bounds per state
    final void enterPatrol() {
        // State 0 decodes the bounds from data. Bytes 0 and 1 form a little-endian value that is
        // halved, so 0x40 and 0x01 give 320 and a minX of 160 pixels. counter 2 means two hits are
        // needed. State 1 sets velX to 384, 1.5 pixels per update, or -384 when bit 1 is set.
        switch (this.state) {
            case 0:
                this.flags |= 4;
                image.setSequence(0);
                minX = ((data[1] & 0xff) << 8 | data[0] & 0xff) >> 1;
                maxX = ((data[3] & 0xff) << 8 | data[2] & 0xff) >> 1;
                counter = 2;
                return;
            case 1:
                image.setSequence(1);
                velX = 768 * ((flags & 1) != 0 ? -1 : 1) >> 1;
                return;
            case 6:
                image.setSequence(2);
                return;
            case 8:
                image.setSequence(3);
                break;
        }
    }

    // kind 19: patrols between its bounds, takes hits from an attacking player
    final void updatePatrol() {
        // State 0 moves to state 1 on the first update. Reaching or passing either bound reverses
        // velX and flips the facing bit.
        switch (state) {
            case 0:
                setState(1);
                return;
            case 1: {
                image.step();
                x += velX;
                int px = x >> 8;
                if (px <= minX || px >= maxX) {
                    velX = -velX;
                    flags ^= 1;
                }
                // A player in state 6 costs this object one hit, and this object's state 6 waits
                // for the player to leave its state 6, so each swing counts once. Touching at any
                // other time hurts the player instead.
                if (touchesPlayer()) {
                    if (GameScreen.player.state == 6) {
                        hurt(1, false);
                        counter--;
                        if (counter <= 0) {
                            setState(8);
                            return;
                        }
                        setState(6);
                        return;
                    }
                    GameScreen.player.hurt(1, false);
                    return;
                }
                break;
            }
            case 6:
                if (image.frame < image.frameTotal - 1) {
                    image.step();
                }
                if (GameScreen.player.state != 6) {
                    setState(1);
                    return;
                }
                break;
            case 8:
                // Holds on the last frame, and the object is removed only after paint has run out
                // the countdown that hurt set.
                if (image.frame < image.frameTotal - 1) {
                    image.step();
                }
                if (invulnerable == 0) {
                    unlink();
                }
                break;
            default:
                break;
        }
    }

    // kind 20: idle animation loop
    final void enterGoal() {
        image.setSequence(0);
    }

    // kind 20: completes the level when touched
    final void updateGoal() {
        // advanceLevel is called on every update while the hitboxes meet.
        if (touchesPlayer()) {
            GameScreen.advanceLevel();
        }
    }

    // kind 21: deactivates a kind-21 partner
    final void enterTrigger() {
        // A trigger paired with another kind 21 object hides that partner until the lift starts;
        // state 8 leaves everything as it is.
        if (this.state == 8) {
            return;
        }
        this.flags |= 4;
        image.setSequence(0);
        if (partner != null && partner.kind == 21) {
            partner.image.visible = false;
        }
    }

    // kind 21: lift or trigger, depending on its partner
    final void updateTrigger() {
        switch (state) {
            case 0:
                // With a kind 21 partner this object acts as a lift. It starts only when the
                // player is grounded and not rising, puts the player in state 9 and shows the
                // partner. With a kind 28 partner, a visible trigger starts the crusher once. Any
                // other partner does nothing, and no partner at all advances the level.
                if (touchesPlayer()) {
                    if (partner != null) {
                        switch (partner.kind) {
                            case 21:
                                if (GameScreen.player.velY >= 0 && (GameScreen.player.flags & 0x60) != 0) {
                                    GameScreen.player.velY = 0;
                                    GameScreen.player.setState(9);
                                    counter = 0;
                                    setState(1);
                                    partner.image.visible = true;
                                }
                                break;
                            case 28:
                                if (this.image.visible && partner.state != 1) {
                                    setState(1);
                                    partner.setState(1);
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    GameScreen.advanceLevel();
                    return;
                }
                break;
            case 1:
                // While on screen, a lift reads one x/y pair per update. counter runs 0, 2, and so
                // on up to 24; after the pair at 24 and 25 it is set back to 24, so the last step
                // of -4 in x and +20 in y repeats. Once off screen, whatever the partner, the
                // player returns to state 0 and this object hides in state 8.
                if (isOnScreen()) {
                    if (partner != null && partner.kind == 21) {
                        x += LIFT_PATH[counter++] << 8;
                        y += LIFT_PATH[counter++] << 8;
                        if (counter >= 25) {
                            counter = 24;
                            return;
                        }
                    }
                    break;
                }
                GameScreen.player.setState(0);
                this.image.visible = false;
                setState(8);
                break;
            default:
                break;
        }
    }

    // kind 23: idle animation loop
    final void enterLifePickup() {
        image.setSequence(0);
    }

    // kind 23: extra life pickup
    final void updateLifePickup() {
        image.step();
        // Lives are capped at 9, and hearts are refilled on every pickup.
        if (overlaps(GameScreen.player)) {
            unlink();
            if (GameScreen.lives < 9) {
                GameScreen.lives++;
            }
            GameScreen.hearts = GameScreen.maxHearts;
        }
    }

    // kind 24: idle animation loop
    final void enterCoinPickup() {
        image.setSequence(0);
    }

    // kind 24: collectable; every 50th raises the maximum and refills
    final void updateCoinPickup() {
        image.step();
        // Charges count 0 to 49. The pickup that would make 50 resets them to 0, raises maxHearts
        // by one up to 9 and refills hearts. This is the same counter that gates player movement
        // and contact damage in the other kinds.
        if (overlaps(GameScreen.player)) {
            unlink();
            if (Level.charges < 49) {
                Level.charges++;
                return;
            }
            Level.charges = 0;
            if (GameScreen.maxHearts < 9) {
                GameScreen.maxHearts++;
            }
            GameScreen.hearts = GameScreen.maxHearts;
        }
    }

    // kind 25: idle animation loop
    final void enterSpringOne() {
        image.setSequence(0);
    }

    // kind 25: spring that launches the player upwards
    final void updateSpringOne() {
        switch (state) {
            case 0:
                // Mode 0 tests only landing on top. A landing throws the player up at -2048, the
                // largest upward speed updatePlatformer allows, and shows frame 1 for one update.
                if (interact(GameScreen.player, 0)) {
                    GameScreen.player.velY = -2048;
                    GameScreen.player.setState(3);
                    setState(1);
                    image.setFrame(1);
                    return;
                }
                break;
            case 1:
                image.setFrame(0);
                setState(0);
                break;
            default:
                break;
        }
    }

    // kind 26: idle animation loop
    final void enterSpringTwo() {
        image.setSequence(0);
    }

    // kind 26: spring that launches the player upwards
    final void updateSpringTwo() {
        switch (state) {
            case 0:
                // Same launch and one-update frame change as updateSpringOne.
                if (interact(GameScreen.player, 0)) {
                    GameScreen.player.velY = -2048;
                    GameScreen.player.setState(3);
                    setState(1);
                    image.setFrame(1);
                    return;
                }
                break;
            case 1:
                image.setFrame(0);
                setState(0);
                break;
            default:
                break;
        }
    }

    // kind 27: bouncing between two x-bounds
    final void enterBounce() {
        // Same bounds, hit count and speed as kind 19, but every state keeps sequence 0.
        switch (this.state) {
            case 0:
                this.flags |= 4;
                image.setSequence(0);
                minX = ((data[1] & 0xff) << 8 | data[0] & 0xff) >> 1;
                maxX = ((data[3] & 0xff) << 8 | data[2] & 0xff) >> 1;
                counter = 2;
                return;
            case 1:
                image.setSequence(0);
                velX = 768 * ((flags & 1) != 0 ? -1 : 1) >> 1;
                return;
        }
    }

    // kind 27: bounces between its bounds, takes hits from an attacking player
    final void updateBouncer() {
        // Steps the animation in every state, unlike updatePatrol, and state 8 has no frame hold
        // before removal.
        image.step();
        switch (state) {
            case 0:
                setState(1);
                return;
            case 1: {
                x += velX;
                int px = x >> 8;
                if (px <= minX || px >= maxX) {
                    velX = -velX;
                    flags ^= 1;
                }
                if (touchesPlayer()) {
                    if (GameScreen.player.state == 6) {
                        hurt(1, false);
                        counter--;
                        if (counter <= 0) {
                            setState(8);
                            return;
                        }
                        setState(6);
                        return;
                    }
                    GameScreen.player.hurt(1, false);
                    return;
                }
                break;
            }
            case 6:
                if (GameScreen.player.state != 6) {
                    setState(1);
                    return;
                }
                break;
            case 8:
                if (invulnerable == 0) {
                    unlink();
                }
                break;
            default:
                break;
        }
    }

    // kind 28: idle animation loop
    final void enterCrusher() {
        image.setSequence(0);
    }

    // kind 28: once triggered, animates and stays solid for the player
    final void updateCrusher() {
        // State 0 stays inert until a kind 21 trigger sets state 1. From then on, each time step()
        // reports true the frame is set to 2. The object blocks the player from the side with mode
        // 2 and also carries it on top.
        switch (state) {
            case 0:
                return;
            case 1: {
                if (image.step()) {
                    image.setFrame(2);
                }
                interact(GameScreen.player, 2);
                break;
            }
            default:
                break;
        }
    }

    // kind 29: sliding between two x-bounds
    final void enterSlide() {
        // Decodes the same bounds as kind 19 but keeps no hit counter.
        switch (this.state) {
            case 0:
                this.flags |= 4;
                image.setSequence(0);
                minX = ((data[1] & 0xff) << 8 | data[0] & 0xff) >> 1;
                maxX = ((data[3] & 0xff) << 8 | data[2] & 0xff) >> 1;
                return;
            case 1:
                image.setSequence(0);
                velX = 768 * ((flags & 1) != 0 ? -1 : 1) >> 1;
                return;
        }
    }

    // kind 29: slides between its bounds, dies from one player attack
    final void updateSlider() {
        switch (state) {
            case 0:
                setState(1);
                return;
            case 1: {
                image.step();
                x += velX;
                int px = x >> 8;
                if (px <= minX || px >= maxX) {
                    velX = -velX;
                    flags ^= 1;
                }
                // One touch from a player in state 6 is enough: state 7 waits for the countdown to
                // end and then removes the object.
                if (touchesPlayer()) {
                    if (GameScreen.player.state == 6) {
                        hurt(1, false);
                        setState(7);
                        return;
                    }
                    GameScreen.player.hurt(1, false);
                    return;
                }
                break;
            }
            case 7:
                if (invulnerable == 0) {
                    unlink();
                }
                break;
            default:
                break;
        }
    }

    // kind 30: random pause duration
    final void enterRandomAnim() {
        // The pause length, 5 to 19, is drawn once at entry.
        this.flags |= 4;
        image.setSequence(0);
        image.setPause(5 + Math.abs(GameScreen.random.nextInt() % 15), false);
    }

    // kind 30: hurts the player while its animation is active
    final void updateHazard() {
        image.step();
        // Damage applies only while image.visible is true.
        if (touchesPlayer() && image.visible) {
            GameScreen.player.hurt(1, false);
        }
    }

    // kind 31: idle animation loop
    final void enterDecoration() {
        image.setSequence(0);
    }

    // kind 32: idle animation loop
    final void enterPlatform() {
        image.setSequence(0);
    }

    // solid for the player while showing frame 0
    final void updatePlatform() {
        // Acts as a solid object, top and sides, only while showing frame 0; a kind 33 switch
        // partner can change that frame.
        if (image.frame == 0) {
            interact(GameScreen.player, 2);
        }
    }

    // kind 33: copies partner's current frame
    final void followPartner() {
        // Runs on every state change. Entering state 1 in updateSwitch therefore first copies the
        // partner's frame, and the toggle then starts from that frame.
        image.setSequence(0);
        if (this.partner != null) {
            image.setFrame(this.partner.image.frame);
        }
    }

    // kind 33: switch toggled by an attacking player facing the same way
    final void updateSwitch() {
        switch (state) {
            case 0:
                // A toggle needs the player in state 6, touching this switch and facing the same
                // way (equal bit 1). Frames alternate between 0 and 1, and the partner gets the
                // new frame; with no partner only the state changes. State 1 holds until the
                // player leaves state 6, so each swing toggles once.
                if (GameScreen.player.state == 6 && overlaps(GameScreen.player)
                        && (GameScreen.player.flags & 1) == (flags & 1)) {
                    setState(1);
                    if (partner != null) {
                        if (image.frame == 0) {
                            image.setFrame(1);
                        } else {
                            image.setFrame(0);
                        }
                        partner.image.setFrame(image.frame);
                        return;
                    }
                }
                break;
            case 1:
                if (GameScreen.player.state != 6) {
                    setState(0);
                }
                break;
            default:
                break;
        }
    }
}
