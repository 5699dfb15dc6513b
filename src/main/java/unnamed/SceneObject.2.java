package unnamed;

/**
 * Game object whose per-tick behaviour is chosen by kind. Positions are fixed-point with 8
 * fractional bits: posX >> 8 is the pixel column, and n << 8 turns n pixels into position units
 * (20 px is 5120).
 */
public final class SceneObject implements MapLayout {

    /** 种类 **/
    int kind;
    int id;
    int facing;
    /** 坐标 **/
    int posX;
    int posY;
    int mode;
    int state;
    int frame;
    static int counter2;
    private static int allocCount;
    byte[] byteData;
    short[] shortData;
    int[] intData;
    SceneObject parent;
    SceneObject parent2;
    SceneObject[] children;
    SceneObject attached;
    private static boolean enabled2;
    public static boolean enabled;
    public static boolean soundOn;
    /**
     * Next free slot in a parent's child list while case 18 fires.
     */
    private static int childIndex;
    private int stateCounter = 0;
    byte cycle;
    public static int score;
    private static int[] levelSteps = {1};
    private static int[] cycleOffsets = {1, 6, 4, 8};
    static final int[] cycleSteps = {1, 6, 4, 8};
    private static int[] baseIds = {1};
    private static int[] speedSteps = {10};
    private static int[] sequenceA = {8, 34, 27, 2, 40};
    private static int[] flagIndex = {8};
    private static int[] sequenceC = {35, 146, 189, 191, 36, 192, 46, 230, 32, 143};
    public static int limit;
    public static int activeCount;
    public static int itemCount;
    /**
     * Queue of up to five item codes; itemCount is the next free slot.
     */
    public static int[] buffer = new int[5];
    int adjustedX;
    int accum;
    boolean dirty = false;
    /**
     * Horizontal lean of kind 3, kept within -14..14 by update().
     */
    static int frameCounter = 0;
    static boolean autoFire = true;
    static boolean autoTarget = true;
    /**
     * Ticks since the last knockback; knockX and knockY are cleared when it passes 10.
     */
    private static int moveTimer;
    private static int knockX;
    static int knockY;
    static SceneObject leftArm;
    static SceneObject rightArm;
    static int killStreak;
    private int chargeLevel = 0;
    private int pulse = 0;
    private int pulseStep;
    SceneObject linkedCell;
    private int auxCounter;
    private static CollisionBox hitArea = Shapes.createBox(40, 40);
    int animation;
    private int cooldown;
    private int angleBucket;

    // Runs one step of this object's behaviour, chosen by its kind.
    final void update() {
        switch (kind) {
            default:
                break;

            case 3: // '\003'
                {
                    SceneObject self = this;
                    if (state != 1 && self.state != 4) {
                        if (self.state == 2) {
                            self.advanceFrame();
                            if (self.isFinished()) {
                                self.state = 3;
                                GameEngine.playerDeaths++;
                                self.frame = 0;
                                GameEngine.onPlayerDead();
                            }
                        }
                        break;
                    }
                    self.advanceFrame();
                    GameEngine.escortLeft.update();
                    GameEngine.escortRight.update();
                    if (self.attached != null) {
                        self.attached.update();
                    }
                    // Regeneration runs every regenInterval ticks, capped at the maximum in
                    // shortData[1]. regenInterval must be nonzero while regen is enabled.
                    if (GameEngine.regenEnabled && self.frame % GameEngine.regenInterval == 0) {
                        self.shortData[0] += GameEngine.regenAmount;
                        if (self.shortData[0] > self.shortData[1]) {
                            self.shortData[0] = self.shortData[1];
                        }
                    }
                    // Health at or below zero moves this object to state 2. Later ticks take the
                    // dying branch above, which on finishing counts the death and sets state 3.
                    if (self.shortData[0] <= 0) {
                        GameEngine.onPlayerKilled();
                        self.state = 2;
                        self.animation = 3;
                        self.setSequence(0);
                    }
                    if (self.state == 4 && self.isFinished()) {
                        self.state = 1;
                    }
                    int moveX = 0;
                    int moveY = 0;
                    // byteData[5] and byteData[6] are the horizontal and vertical speeds. Case 42
                    // lowers both by 5 when it ends.
                    int speedX = applyReduction(self.byteData[5], true) << 8;
                    boolean boosted = GameEngine.hasPower(14);
                    if (InputState.isKeyDown(2052)) {
                        // Lean counter: each held direction moves it one step, to at most 14
                        // either way. With power 14, an opposite lean snaps to 0 first, so turns
                        // are instant.
                        moveX = 0 - speedX;
                        if (boosted && frameCounter > 0) {
                            frameCounter = 0;
                        }
                        if (frameCounter >= -13) {
                            frameCounter--;
                        }
                    } else if (InputState.isKeyDown(8200)) {
                        moveX = speedX + 0;
                        if (boosted && frameCounter < 0) {
                            frameCounter = 0;
                        }
                        if (frameCounter <= 13) {
                            frameCounter++;
                        }
                    } else {
                        // With no horizontal key the lean eases back one step per tick toward 0,
                        // and with power 14 it snaps to 0.
                        if (frameCounter > 0) {
                            frameCounter--;
                        }
                        if (frameCounter < 0) {
                            frameCounter++;
                        }
                        if (boosted) {
                            frameCounter = 0;
                        }
                    }
                    if (!GameEngine.movedUp && !GameEngine.movedDown && GameEngine.roll != 0) {
                        // roll / -|roll| is -1 for positive roll and +1 for negative, so roll
                        // eases one step toward zero each tick while neither flag is set.
                        GameEngine.roll += GameEngine.roll / -Math.abs(GameEngine.roll);
                    }
                    int speedY = applyReduction(self.byteData[6], true) << 8;
                    if (InputState.isKeyDown(513)) {
                        moveY = 0 - speedY;
                        if (false == GameEngine.movedUp) {
                            GameEngine.movedUp = true;
                        }
                        // Holding up raises roll by one per tick. Passing 10 knocks it back to 9,
                        // so it never settles above 10.
                        if (++GameEngine.roll > 10) {
                            GameEngine.roll = 9;
                        }
                    }
                    if (InputState.isKeyDown(32770)) {
                        moveY += speedY;
                        if (false == GameEngine.movedDown) {
                            GameEngine.movedDown = true;
                        }
                        if (--GameEngine.roll < -10) {
                            GameEngine.roll = -9;
                        }
                    }
                    // Speed tiers by roll: 9..10 picks level 2, 4..8 level 1, 0..3 level 0. Below
                    // zero, under -8 picks level 4, -8..-4 level 3, -3..0 level 0. Both chains
                    // run, and only one can match.
                    if (GameEngine.roll > 8) {
                        GameEngine.speed = GameEngine.speedLevels[2];
                    } else if (GameEngine.roll > 3) {
                        GameEngine.speed = GameEngine.speedLevels[1];
                    } else if (GameEngine.roll >= 0) {
                        GameEngine.speed = GameEngine.speedLevels[0];
                    }
                    if (GameEngine.roll < -8) {
                        GameEngine.speed = GameEngine.speedLevels[4];
                    } else if (GameEngine.roll < -3) {
                        GameEngine.speed = GameEngine.speedLevels[3];
                    } else if (GameEngine.roll <= 0) {
                        GameEngine.speed = GameEngine.speedLevels[0];
                    }
                    // Knockback decays to 4/5 each tick and truncates toward zero. Worked example:
                    // 1500, 1200, 960, and so on. After 11 ticks without a new hit it is cleared
                    // outright.
                    knockX = (knockX << 2) / 5;
                    knockY = (knockY << 2) / 5;
                    if (++moveTimer > 10) {
                        knockX = 0;
                        knockY = 0;
                        moveTimer = 0;
                    } else if (knockX != 0 || knockY != 0) {
                        moveX = 0;
                        moveY = 0;
                    }
                    if (self.state == 1) {
                        // Animation follows the lean bands. -1..1 is neutral, or 18 when boosted
                        // and rolling up. Unboosted left bands are <= -13, -12..-11, -10..-7 and
                        // -6..-2, mapping to 9, 8, 7, 6, and the right side mirrors them on 13,
                        // 12, 11, 10. Boosted uses only 16 and 17.
                        if (frameCounter <= 1 && frameCounter >= -1) {
                            self.setAnimationIfChanged(0);
                            if (boosted && GameEngine.roll > 0) {
                                self.setAnimationIfChanged(18);
                            }
                        } else if (!boosted) {
                            if (frameCounter <= -13) {
                                self.setAnimationIfChanged(9);
                            } else if (frameCounter < -10) {
                                self.setAnimationIfChanged(8);
                            } else if (frameCounter < -6) {
                                self.setAnimationIfChanged(7);
                            } else if (frameCounter < -1) {
                                self.setAnimationIfChanged(6);
                            } else if (frameCounter >= 13) {
                                self.setAnimationIfChanged(13);
                            } else if (frameCounter > 10) {
                                self.setAnimationIfChanged(12);
                            } else if (frameCounter > 6) {
                                self.setAnimationIfChanged(11);
                            } else if (frameCounter > 1) {
                                self.setAnimationIfChanged(10);
                            }
                        } else if (frameCounter < -1) {
                            self.setAnimationIfChanged(17);
                        } else if (frameCounter > 1) {
                            self.setAnimationIfChanged(16);
                        }
                    }
                    self.posX += moveX + knockX;
                    self.posY += moveY + knockY;
                    // Power 14 applies input and knockback a second time, doubling the step.
                    if (boosted) {
                        self.posX += moveX + knockX;
                        self.posY += moveY + knockY;
                    }
                    // Clamp to [20, width-20] px horizontally and [50, height-20] px vertically.
                    // 5120 is 20 << 8 and 12800 is 50 << 8. The subtraction binds before the
                    // shift.
                    if (self.posX >> 8 < 20) {
                        self.posX = 5120;
                    }
                    if (self.posX >> 8 > MapLayout.width - 20) {
                        self.posX = MapLayout.width - 20 << 8;
                    }
                    if (self.posY >> 8 < 50) {
                        self.posY = 12800;
                    }
                    if (self.posY >> 8 > MapLayout.height - 20) {
                        self.posY = MapLayout.height - 20 << 8;
                    }
                    int centerOffset;
                    // Parallax is proportional to the offset from the horizontal centre. It is 0
                    // at the centre and parallaxRange at the left edge. Near is 4 percent of it
                    // and far is 8 percent, so a parallax of 100 gives 4 and 8.
                    int parallax = (centerOffset = (MapLayout.width >> 1) - (self.posX >> 8)) * GameEngine.parallaxRange / (MapLayout.width >> 1);
                    GameEngine.parallaxNear = parallax * 4 / 100;
                    GameEngine.parallaxFar = (parallax * 4 << 1) / 100;
                    if (!GameEngine.cleared) {
                        int shotType = GameEngine.currentWeapon.shotType;
                        if (GameEngine.hasPower(4)) {
                            shotType = 15;
                        }
                        int shotKind = 1;
                        if (GameEngine.hasPower(4)) {
                            shotKind = 5;
                        }
                        // Both branches fire the same shot 33 px (8448) above. Facing left needs
                        // fireEnabled; facing right needs a current weapon.
                        if (!GameEngine.facingRight && GameEngine.fireEnabled && autoFire) {
                            self.drawFrame(shotKind, shotType, self.posX, self.posY - 8448, 0);
                        } else if (GameEngine.facingRight && GameEngine.currentWeapon != null && autoFire) {
                            self.drawFrame(shotKind, shotType, self.posX, self.posY - 8448, 0);
                        }
                        if (GameEngine.hasPower(11)) {
                            int armLevel;
                            // At arm level 1 only the left arm updates, and break leaves the
                            // switch. Nothing else in this case follows, so the frame count still
                            // advances.
                            if ((armLevel = GameEngine.getPowerLevel(11)) == 1) {
                                leftArm.update();
                                break;
                            }
                            if (armLevel == 2) {
                                leftArm.update();
                                rightArm.update();
                            }
                        }
                    }
                    break;
                }

            case 100: // 'd'
                if (GameEngine.hasPower(8)) {
                    // Moves up 800 units (about 3 px) per tick but is clamped so it never sits
                    // above GameEngine.player's row. Power 14 then lifts it a further 800 past
                    // that clamp.
                    posY -= 800;
                    if (posY < GameEngine.player.posY) {
                        posY = GameEngine.player.posY;
                    }
                    if (GameEngine.hasPower(14)) {
                        posY -= 800;
                    }
                    // byteData[0] picks the side: 0 is 40 px (0x2800) left of GameEngine.player,
                    // anything else 40 px right.
                    if (byteData[0] == 0) {
                        posX = GameEngine.player.posX - 0x2800;
                    } else {
                        posX = GameEngine.player.posX + 0x2800;
                    }
                    // This condition is true whenever facingRight or fireEnabled is set.
                    if (GameEngine.facingRight || !GameEngine.facingRight && GameEngine.fireEnabled) {
                        drawFrame(1, 3, posX, posY - 33 * 256, 0);
                    }
                }
                break;

            case 33: // '!'
                {
                    if (GameEngine.levelNo == 6 && GameEngine.stageIndex == GameEngine.stageCount - 1) {
                        GameEngine.removeSprite(this);
                        return;
                    }
                    if (state != 1) {
                        return;
                    }
                    advanceFrame();
                    short riseBase;
                    // Boosted rise adds 80 times 80 percent of the base. Worked example: base 10
                    // gives 10 + 80 * 8 = 650 units per tick.
                    int boostedRise = (riseBase = shortData[0]) + 80 * (riseBase * 80 / 100);
                    int rise = enabled ? boostedRise : (int) riseBase;
                    // score counts ticks spent boosted. soundOn holds last tick's enabled, so a
                    // boost ending loads counter2 with that count.
                    score += enabled ? 1 : 0;
                    if (soundOn && !enabled) {
                        counter2 = score;
                    }
                    soundOn = enabled;
                    // For counter2 ticks after a boost ends, the rise becomes base minus boosted
                    // rise, which is negative, so the level sinks back by the amount each boosted
                    // tick added.
                    if (--counter2 > 0) {
                        rise -= boostedRise;
                        score--;
                    }
                    posY -= rise;
                    // level is how far the edge has risen in pixels. Matching objects at or below
                    // height minus level take damage. Kind-44 background objects trigger 25 px
                    // deeper, and GameEngine.player is affected from 40 px above.
                    int level = shortData[1] - (posY >> 8);
                    for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                        SceneObject other;
                        if (((other = GameEngine.objects[idx]).kind == 8 || other.kind == 27 || other.kind == 31) && (other.state == 1 || other.state == 6)
                                && other.posY >> 8 >= MapLayout.height - level) {
                            other.takeDamage(100, false);
                        }
                    }
                    for (int idx = 0; idx < GameEngine.backgroundCount; idx++) {
                        SceneObject other;
                        if ((other = GameEngine.backgroundObjects[idx]).kind == 44 && other.state != 1 && other.posY >> 8 >= MapLayout.height - level + 25) {
                            GameEngine.spawnDebris(other.posX, other.posY, other, 0);
                            other.state = 1;
                        }
                    }
                    if (GameEngine.player.posY >> 8 >= MapLayout.height - level - 40) {
                        GameEngine.emit(this.byteData[0], 0, 0, false);
                    }
                    break;
                }

            case 105: // 'i'
                if (state == 1) {
                    // Grows by 7 per tick until it exceeds the limit in shortData[0]. It then ends
                    // in state 3 and returns, skipping the frame count.
                    shortData[1] += 7;
                    if (shortData[1] > shortData[0]) {
                        state = 3;
                        return;
                    }
                    alertNearbyEnemies();
                }
                break;

            case 103: // 'g'
                // Removal does not end the tick here; the object still moves and can be removed
                // again below. It rises 2 px (512) per tick for 20 ticks.
                if (GameEngine.phase == 1) {
                    GameEngine.removeSprite(this);
                }
                posY -= 512;
                advanceFrame();
                if (frame > 20) {
                    GameEngine.removeSprite(this);
                }
                break;

            case 106: // 'j'
                if (GameEngine.phase == 1) {
                    GameEngine.removeSprite(this);
                }
                if (parent2 != null) {
                    if (parent2.state == 3) {
                        GameEngine.removeSprite(this);
                        break;
                    }
                    // Follows parent2 by the parent's movement since last tick. intData[0..1] must
                    // hold the parent's position as of creation or the previous tick.
                    posX += parent2.posX - intData[0];
                    posY += parent2.posY - intData[1];
                    intData[0] = parent2.posX;
                    intData[1] = parent2.posY;
                } else {
                    // Without a parent, shortData[2] is a lifetime countdown. A value of 0 removes
                    // the object at once. A negative value is never decremented, so only leaving
                    // the bottom edge removes it.
                    if (shortData[2] > 0) {
                        shortData[2]--;
                    }
                    if (shortData[2] == 0) {
                        GameEngine.removeSprite(this);
                        break;
                    }
                    posY += shortData[1];
                }
                if (posY >> 8 > MapLayout.height) {
                    GameEngine.removeSprite(this);
                    break;
                }
                advanceFrame();
                break;

            case 43: // '+'
                {
                    if (parent2.state == 2) {
                        GameEngine.removeSprite(this);
                        break;
                    }
                    // posX and posY are whole-pixel offsets from parent2 and are shifted into
                    // position units. parent2 is read before any null test, so this kind needs a
                    // parent.
                    int absX = parent2.posX + (posX << 8);
                    int absY = parent2.posY + (posY << 8);
                    int spaceY = MapLayout.height - (absY >> 8);
                    // Volley cycle. State 1 waits shortData[3] ticks, then 101 waits shortData[1],
                    // 102 waits shortData[1], 103 waits shortData[0] and returns to 101. Each
                    // arrival in 101 or 102 fires one projectile.
                    if (state == 1) {
                        if (frame > shortData[3]) {
                            state = 101;
                            // The byteData[8] flag keeps a kind-41 parent in state 7 from
                            // restarting its attack animation on every volley. Case 41 clears it
                            // when that animation finishes.
                            if (parent2 != null && parent2.kind == 41 && parent2.state == 7 && parent2.byteData[8] != 1) {
                                parent2.byteData[8] = 1;
                                parent2.animation = 23;
                                parent2.setSequence(5);
                            }
                            spawnProjectile(absX, absY, 5, spaceY, shortData[4], shortData[1], 22);
                            frame = 0;
                        }
                    } else if (state == 101) {
                        if (frame > shortData[1]) {
                            state = 102;
                            if (parent2 != null && parent2.kind == 41 && parent2.state == 7 && parent2.byteData[8] != 1) {
                                parent2.byteData[8] = 1;
                                parent2.animation = 23;
                                parent2.setSequence(5);
                            }
                            spawnProjectile(absX, absY, 10, spaceY, shortData[5], shortData[2], 21);
                            frame = 0;
                        }
                    } else if (state == 102 && frame > shortData[1]) {
                        state = 103;
                        frame = 0;
                    }
                    if (state == 103 && frame > shortData[0]) {
                        state = 101;
                        if (parent2 != null && parent2.kind == 41 && parent2.state == 7 && parent2.byteData[8] != 1) {
                            parent2.byteData[8] = 1;
                            parent2.animation = 23;
                            parent2.setSequence(5);
                        }
                        spawnProjectile(absX, absY, 10, spaceY, shortData[4], shortData[1], 22);
                        frame = 0;
                    }
                    break;
                }

            case 42: // '*'
                {
                    int lowX = (GameEngine.player.posX >> 8) - 20;
                    int spareA = 0;
                    int spareB = 0;
                    int lowY = (GameEngine.player.posY >> 8) - 20;
                    mode = 2;
                    for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                        SceneObject child;
                        if ((child = GameEngine.objects[idx]).isInteractive()) {
                            SceneObject childRef = child;
                            // Kind-8 objects take their hit box from the template named by
                            // byteData[4]; others use their own. Box offsets are signed bytes,
                            // while width and height are read unsigned.
                            int[] box = new int[4];
                            if (childRef.kind == 8) {
                                SceneObject sprite = GameEngine.getSpriteById(childRef.byteData[4] & 0xff);
                                box[0] = (childRef.posX >> 8) + sprite.byteData[1];
                                box[1] = (childRef.posY >> 8) + sprite.byteData[2];
                                box[2] = sprite.byteData[3] & 0xff;
                                box[3] = sprite.byteData[4] & 0xff;
                            } else {
                                box[0] = (childRef.posX >> 8) + childRef.byteData[1];
                                box[1] = (childRef.posY >> 8) + childRef.byteData[2];
                                box[2] = childRef.byteData[3] & 0xff;
                                box[3] = childRef.byteData[4] & 0xff;
                            }
                            int[] boxRef = box;
                            if (GameEngine.rectOverlap(lowX, 0, 40, lowY, boxRef[0], boxRef[1], boxRef[2], boxRef[3])) {
                                child.takeDamage(50, false);
                            }
                        }
                    }
                    // gridCells holds 100 entries of 7 ints. -1 in the first slot marks a free
                    // entry, and slots 1 and 2 hold a fixed-point position.
                    for (int idx = 0; idx < 700; idx += 7) {
                        if (GameEngine.gridCells[idx] != -1 && GameEngine.pointInRect(GameEngine.gridCells[idx + 1] >> 8, GameEngine.gridCells[idx + 2] >> 8, lowX, 0, 40, lowY)) {
                            GameEngine.removeEnemy(idx);
                        }
                    }
                    // Lasts while cleared stays set, up to 250 ticks.
                    if (GameEngine.cleared && frame <= 250) {
                        break;
                    }
                    GameEngine.player.resetCounters();
                    GameEngine.cleared = false;
                    GameEngine.removeSprite(this);
                    if (autoFire) {
                        GameEngine.player.resetCounters();
                    }
                    // Leaving costs 5 of each speed byte that case 3 reads, with byte wraparound
                    // on underflow.
                    GameEngine.player.byteData[5] -= 5;
                    GameEngine.player.byteData[6] -= 5;
                    break;
                }

            case 41: // ')'
                {
                    if (state == 0 || state == 3) {
                        break;
                    }
                    if (state == 2) {
                        if (frame == 100) {
                            animation = 3;
                            setSequence(0);
                            state = 3;
                            break;
                        }
                        // Every 6th tick of dying spawns an explosion at a random point in the box
                        // byteData[1..4] and ends the tick. On other dying ticks the phase logic
                        // below still runs.
                        if (frame % 6 == 0) {
                            GameEngine.spawnAt(posX + (this.byteData[1] + GameEngine.nextRandom(this.byteData[3]) << 8), posY + (this.byteData[2] + GameEngine.nextRandom(this.byteData[4]) << 8), 0);
                            break;
                        }
                    }
                    if (this.byteData[7] == 0 || this.byteData[7] == 3) {
                        advanceFrame();
                        updateBehavior();
                        int startIdx;
                        // Phase 3 starts at child 1, so child 0 no longer collides.
                        for (int idx = startIdx = this.byteData[7] == 0 ? 0 : 1; idx < children.length; idx++) {
                            SceneObject child;
                            if ((child = children[idx]).kind == 2 && GameEngine.collidesWith(posX, posY, child)) {
                                GameEngine.emit(GameEngine.effectType, posX, posY, false);
                                takeDamage(GameEngine.player.byteData[7], false);
                                int dxH = GameEngine.player.posX - posX;
                                int dyH = GameEngine.player.posY - posY;
                                int distH = GameEngine.approxDistance(dxH, dyH);
                                // Knockback points from this object toward GameEngine.player and
                                // is scaled to 1500 units, about 6 px.
                                knockX = dxH * 1500 / distH;
                                knockY = dyH * 1500 / distH;
                                moveTimer = 0;
                            }
                        }
                        if (state == 7 && this.byteData[8] == 1 && isFinished()) {
                            animation = 12;
                            setSequence(0);
                            this.byteData[8] = 0;
                            state = 1;
                            frame = 0;
                        }
                    }
                    if (this.byteData[7] == 0) {
                        // Phase 0 ends once shortData[10] falls to half of shortData[11] or below.
                        // Phase 1 then rises 2 px per tick until 46 px (11776) above the top,
                        // recentres and enters phase 2.
                        if (shortData[10] <= shortData[11] >> 1) {
                            this.byteData[7] = 1;
                        }
                        break;
                    }
                    if (this.byteData[7] == 1) {
                        posY -= 512;
                        if (posY < -11776) {
                            shortData[1] = 0;
                            shortData[0] = 0;
                            frame = 0;
                            facing = 0;
                            posX = MapLayout.width >> 1 << 8;
                            this.byteData[7] = 2;
                        }
                        break;
                    }
                    if (this.byteData[7] != 2) {
                        break;
                    }
                    updateBehavior();
                    break;
                }

            case 8: // '\b'
                {
                    SceneObject self = this;
                    int targetKind = this.byteData[4] & 0xff;
                    if (self.state == 6 || self.state == 1 || self.state == 4 || self.state == 8) {
                        SceneObject target = GameEngine.getSpriteById(targetKind);
                        if (GameEngine.collidesWith(self.posX, self.posY, target)) {
                            if (targetKind == 2) {
                                GameEngine.emit(GameEngine.getSpriteById(targetKind).byteData[8] << 8, self.posX, self.posY, false);
                            } else {
                                GameEngine.emit(GameEngine.effectType, self.posX, self.posY, false);
                            }
                            if (targetKind == 2) {
                                GameEngine.resetPowerTimer();
                            }
                            self.takeDamage(GameEngine.player.byteData[7], false);
                            int dxTarget = GameEngine.player.posX - self.posX;
                            int dyTarget = GameEngine.player.posY - self.posY;
                            int dist = GameEngine.approxDistance(dxTarget, dyTarget);
                            knockX = dxTarget * 1500 / dist;
                            knockY = dyTarget * 1500 / dist;
                            moveTimer = 0;
                        }
                        if (targetKind == 2) {
                            for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                                SceneObject other;
                                if ((other = GameEngine.objects[idx]).kind == 8) {
                                    int otherKind;
                                    SceneObject otherTarget = GameEngine.getSpriteById(otherKind = other.byteData[4] & 0xff);
                                    if (other.hasTextBody() && otherKind != 2 && (other.state == 6 || other.state == 1 || other.state == 4)) {
                                        SceneObject partner = GameEngine.getSpriteById(targetKind);
                                        if (GameEngine.collidesSprites(self.posX >> 8, self.posY >> 8, target, other.posX >> 8, other.posY >> 8, partner)) {
                                            self.step(partner.byteData[8], false);
                                            other.takeDamage(otherTarget.byteData[8], false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (self.state == 2) {
                        if (targetKind == 32) {
                            if (!self.isFinished()) {
                                self.advanceFrame();
                            }
                            self.updateMotion();
                            break;
                        }
                        // Inside case 8, kind is always 8, so the two kind tests always pass.
                        // Templates 35, 46, 146 and 192 take the burst path below for their first
                        // 40 dying ticks.
                        if (targetKind != 35 && targetKind != 46 && targetKind != 146 && self.kind != 18 && self.kind != 41 && targetKind != 192 || self.frame > 40) {
                            // Template 230 dies over 90 ticks. Every 9th tick it spawns frame / 9
                            // sparks, so frame 45 gives 5, at random points within half its
                            // template width. sin and cos are scaled down by 16 bits before
                            // conversion to position units.
                            if (targetKind == 230 && self.frame <= 90) {
                                if (self.frame == 90) {
                                    // On the template-230 death, every kind-24 object still in
                                    // state 1 ends with it.
                                    self.state = 3;
                                    for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                                        SceneObject other;
                                        if ((other = GameEngine.objects[idx]).kind == 24 && other.state == 1) {
                                            other.state = 3;
                                        }
                                    }
                                    break;
                                }
                                self.updateMotion();
                                if (self.frame % 9 == 0) {
                                    SceneObject spawner;
                                    int spread = (spawner = GameEngine.getSpriteById(targetKind)).byteData[3] >> 1;
                                    for (int idx = 0; idx < self.frame / 9; idx++) {
                                        SceneObject shot;
                                        GameEngine.addSprite(shot = new SceneObject(21));
                                        int radius = GameEngine.nextRandom(spread);
                                        int angle = GameEngine.nextRandom(360);
                                        shot.posX = self.posX + (radius * GameEngine.sin(angle) >> 16 << 8);
                                        shot.posY = self.posY + (radius * GameEngine.cos(angle) >> 16 << 8);
                                        shot.animation = 3;
                                        shot.setSequence(1);
                                    }
                                }
                                break;
                            }
                            if (targetKind == 2) {
                                self.advanceFrame();
                                if (!self.isFinished() && self.byteData[7] != 0) {
                                    self.updateScripted(self.byteData[7] & 0xff, false);
                                }
                            }
                            self.advanceFrame();
                            if (self.isFinished()) {
                                self.state = 3;
                                spawnEffect(self.posX, self.posY, self.byteData[6] & 0xff);
                            }
                            break;
                        }
                        int frameIdx = GameEngine.actorSheet[self.animation].getPointTile(self.cooldown, self.angleBucket);
                        GameEngine.actorSheet[self.animation].computeBounds(frameIdx, 0, 0, 0);
                        int spanY = TileLayer.bounds[3] - TileLayer.bounds[1] << 8;
                        int spanX = TileLayer.bounds[2] - TileLayer.bounds[0] << 8;
                        int left = self.posX - spanX / 2;
                        int top = self.posY - spanY / 2;
                        if (self.frame == 40) {
                            self.animation = 3;
                            self.setSequence(0);
                            drawAt(left, top, spanX, spanY, 4, 0);
                            drawAt(left, top, spanX, spanY, 5, 1);
                            drawAt(left, top, spanX, spanY, 6, 1);
                            break;
                        }
                        // Every 4th tick draws three of nine burst cells around the bounds, moving
                        // along by one cell each time. Worked example: frame 8 gives cells 4, 5
                        // and 6.
                        if (self.frame % 4 == 0) {
                            int burstIndex = self.frame / 4 % 9;
                            burstIndex += 2;
                            drawAt(left, top, spanX, spanY, burstIndex % 9, 1);
                            burstIndex++;
                            drawAt(left, top, spanX, spanY, burstIndex, 0);
                            burstIndex++;
                            drawAt(left, top, spanX, spanY, burstIndex % 9, 1);
                        }
                        break;
                    }
                    if (self.state != 1 && self.state != 4 && self.state != 7) {
                        if (self.state == 5) {
                            int flip;
                            // facing is only ever set to 1 here, never back.
                            if ((flip = self.posX < GameEngine.player.posX ? 1 : 0) != 0) {
                                self.facing = 1;
                            }
                            self.advanceFrame();
                            self.posX += self.shortData[3];
                            self.posY += self.shortData[4];
                            // A thrown object ends on leaving the map or on hitting another kind-8
                            // object in state 1 or 7. Every 10th tick it leaves a spark within 10
                            // px.
                            if (self.posY >> 8 <= MapLayout.height && self.posX >> 8 <= MapLayout.width && self.posY >> 8 >= 0 && self.posX >> 8 >= 0) {
                                SceneObject target2 = GameEngine.getSpriteById(targetKind);
                                if (GameEngine.collidesWith(self.posX, self.posY, target2)) {
                                    GameEngine.emit(GameEngine.effectType, self.posX, self.posY, false);
                                    self.step(100, false);
                                }
                                for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                                    SceneObject other;
                                    if ((other = GameEngine.objects[idx]).kind != 8 || other == self || other.state != 1 && other.state != 7) {
                                        continue;
                                    }
                                    SceneObject otherTarget = GameEngine.getSpriteById(other.byteData[4] & 0xff);
                                    if (GameEngine.collidesSprites(self.posX >> 8, self.posY >> 8, target2, other.posX >> 8, other.posY >> 8, otherTarget)) {
                                        GameEngine.flash();
                                        other.takeDamage(GameEngine.hitDamage, false);
                                        self.step(100, false);
                                        self.state = 3;
                                        GameEngine.burstAt(self.posX, self.posY);
                                    }
                                }
                                if (self.frame % 10 == 0) {
                                    SceneObject spark;
                                    GameEngine.addSprite(spark = new SceneObject(21));
                                    spark.parent2 = self;
                                    spark.adjustedX = -10 + GameEngine.nextRandom(20) << 8;
                                    spark.accum = -10 + GameEngine.nextRandom(20) << 8;
                                    spark.animation = 4;
                                    spark.setSequence(12);
                                }
                                break;
                            }
                            self.state = 3;
                            break;
                        }
                        if (self.state == 6) {
                            // For these templates state 6 is a timed hold that returns to state 1
                            // after 80 ticks. Others fall 1 px per tick until they leave the
                            // bottom.
                            if (targetKind == 46 || targetKind == 143 || targetKind == 35 || targetKind == 32 || targetKind == 146) {
                                if (self.frame > 80) {
                                    self.state = 1;
                                    self.resetCounters();
                                }
                                if (targetKind == 146) {
                                    self.posY += applyReduction(self.shortData[16], true);
                                    if (self.posY >> 8 > MapLayout.height) {
                                        self.state = 3;
                                    }
                                }
                            } else {
                                self.posY += 256;
                                if (self.posY >> 8 > MapLayout.height) {
                                    self.state = 3;
                                }
                            }
                            break;
                        }
                        if (self.state == 8) {
                            short limitA;
                            // A zero own value inherits from a kind-6 group parent. The same rule
                            // applies to the spawn type below.
                            if ((limitA = self.shortData[11]) == 0 && self.parent2 != null && self.parent2.kind == 6) {
                                limitA = self.parent2.shortData[3];
                            }
                            if (self.frame <= limitA) {
                                if (!self.isFinished()) {
                                    self.advanceFrame();
                                } else if (targetKind == 191) {
                                    int spawnType;
                                    if ((spawnType = self.byteData[2] & 0xff) == 0 && self.parent2 != null && self.parent2.kind == 6) {
                                        spawnType = self.parent2.byteData[0];
                                    }
                                    if (spawnType != 0) {
                                        if (self.drawFrame(2, spawnType, self.posX, self.posY, 0) == GameEngine.actorSheet[16].sumPointWeights(2)) {
                                            self.setSequence(2);
                                        }
                                    } else if (self.shortData[13] != -1) {
                                        self.spawnProjectile(self.posX, self.posY, 1, MapLayout.height - (self.posY >> 8), 10, limitA - self.frame, 21);
                                        self.shortData[13] = -1;
                                    }
                                }
                            } else {
                                self.state = 1;
                            }
                        }
                        break;
                    }
                    self.updateMotion();
                    byte phase;
                    // byteData[11] of -1 with a sequence in byteData[12] means a one-shot sequence
                    // is playing.
                    if ((phase = self.byteData[11]) == -1 && self.byteData[12] != -1) {
                        self.advanceFrame();
                    }
                    // When template 230 first reaches a quarter of the map height, scrolling
                    // stops. Still-active kind-8 objects without a group attribute stop moving,
                    // and active kinds 5, 24 and 32 are halted.
                    if (targetKind == 230 && self.shortData[16] != 0 && self.posY >> 8 >= MapLayout.height / 4) {
                        self.shortData[16] = 0;
                        GameEngine.setSpeed(0);
                        for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                            SceneObject other;
                            if ((other = GameEngine.objects[idx]).kind == 8 && other.state != 3 && other.state != 0) {
                                int otherKind = 0;
                                if (other.byteData[7] != 0) {
                                    otherKind = other.byteData[7] & 0xff;
                                }
                                if (otherKind == 0 && other.parent2 != null) {
                                    if (other.parent2.kind == 6) {
                                        otherKind = other.parent2.byteData[5] & 0xff;
                                    } else if (other.parent2.parent2 != null) {
                                        otherKind = other.parent2.parent2.byteData[5] & 0xff;
                                    }
                                }
                                if (otherKind == 0) {
                                    other.shortData[16] = 0;
                                }
                            }
                            if (other.kind == 24 || other.kind == 32 && other.state == 1) {
                                other.shortData[0] = 0;
                            }
                            if (other.kind == 5 && other.state == 1) {
                                other.shortData[0] = 0;
                            }
                        }
                    }
                    if (targetKind != 191 && (self.byteData[0] == 0) && self.posX >> 8 > 0 && self.posX >> 8 < MapLayout.width && self.posY >> 8 > 0 && self.posY >> 8 < MapLayout.height) {
                        int spawnType;
                        if ((spawnType = self.byteData[2] & 0xff) == 0 && self.parent2 != null && self.parent2.kind == 6) {
                            spawnType = self.parent2.byteData[0];
                        }
                        int timeLeft;
                        // shortData[13] is the first shot time. After it is zeroed, timeLeft stays
                        // at or below zero and a shot is drawn every tick.
                        if ((timeLeft = self.shortData[13] - self.frame) <= 0) {
                            self.shortData[13] = 0;
                            int hit = self.drawFrame(2, spawnType, self.posX, self.posY, 0);
                            if (targetKind == 32) {
                                if (hit == GameEngine.actorSheet[7].sumPointWeights(3)) {
                                    self.byteData[11] = -1;
                                    self.byteData[12] = 3;
                                    self.setSequence(3);
                                }
                                if (hit <= 0) {
                                    self.byteData[11] = 11;
                                    self.byteData[12] = -1;
                                }
                            }
                        }
                        // Template 32 starts its wind-up sequence 2 exactly as many ticks ahead of
                        // the shot as that sequence's weighted length.
                        if (targetKind == 32 && timeLeft == GameEngine.actorSheet[7].sumPointWeights(2)) {
                            self.byteData[11] = -1;
                            self.byteData[12] = 2;
                            self.setSequence(2);
                        }
                    }
                    SceneObject alias = self;
                    SceneObject targetInfo;
                    if ((targetInfo = GameEngine.getSpriteById(self.byteData[4] & 0xff)).byteData[13] != 0) {
                        SceneObject owner = self;
                        short interval = 0;
                        // shortData[14] is the attack delay. -1 means already triggered, 0
                        // inherits from a kind-6 parent, positive is its own. Objects locked on
                        // (dirty) never start the first attack.
                        if (owner.shortData[14] == -1) {
                            interval = -1;
                        } else if (owner.shortData[14] == 0) {
                            if (owner.parent2 != null && owner.parent2.kind == 6) {
                                interval = owner.parent2.shortData[1];
                            }
                        } else {
                            interval = owner.shortData[14];
                        }
                        if (owner.frame > interval && owner.shortData[14] >= 0 && !owner.dirty) {
                            owner.shortData[14] = -1;
                            owner.frame = 0;
                            owner.state = 7;
                        }
                        short active = 0;
                        // After the first attack, shortData[15] (or the parent's when 0) spaces
                        // later attacks from state 1.
                        if (owner.shortData[15] == 0) {
                            if (owner.parent2 != null && owner.parent2.kind == 6) {
                                active = owner.parent2.shortData[2];
                            }
                        } else {
                            active = owner.shortData[15];
                        }
                        if (owner.state == 1 && owner.frame > active && owner.shortData[14] == -1) {
                            owner.frame = 0;
                            owner.state = 7;
                        }
                    }
                    break;
                }

            case 32: // ' '
            case 24: // '\030'
                if (state == 1) {
                    int scroll = applyReduction(shortData[0], true);
                    // enabled and enabled2 are static, so contact by any kind 24/32 object counts.
                    // At the end, enabled holds contact from this tick or the one before. Case 33
                    // reads it.
                    enabled = enabled2;
                    enabled2 = false;
                    for (int idx = 0; idx < children.length; idx++) {
                        SceneObject child = children[idx];
                        SceneObject childRef = child;
                        child.posY += scroll;
                        if (childRef.kind == 2 && GameEngine.collidesSprites(childRef.posX >> 8, childRef.posY >> 8, childRef, GameEngine.player.posX >> 8, GameEngine.player.posY >> 8, GameEngine.player)) {
                            enabled2 = true;
                            // Contact hurts only once per 60 ticks. In between, a lighter emit
                            // fires every 15th tick.
                            if (frame > 60) {
                                frame = 0;
                                GameEngine.emit(GameEngine.effectType, 0, 0, false);
                                GameEngine.resetTimers();
                                int pLeft = (GameEngine.player.posX >> 8) + GameEngine.player.byteData[1];
                                int pTop = (GameEngine.player.posY >> 8) + GameEngine.player.byteData[2];
                                int pRight = pLeft + GameEngine.player.byteData[3];
                                int pBottom = pTop + GameEngine.player.byteData[4];
                                int cLeft = (childRef.posX >> 8) + childRef.byteData[1];
                                int cTop = (childRef.posY >> 8) + childRef.byteData[2];
                                int cRight = cLeft + (childRef.byteData[3] & 0xff);
                                int cBottom = cTop + (childRef.byteData[4] & 0xff);
                                // Push-out from the child's box takes the first matching edge.
                                // Overlapping its bottom adds downward knockback. At its left or
                                // right edge the player is moved 3 px clear. At its top the player
                                // is placed flush on it.
                                if (pTop <= cBottom && pBottom >= cBottom) {
                                    knockY += 1000;
                                } else if (pRight >= cLeft && pLeft <= cLeft) {
                                    GameEngine.player.posX -= pRight - cLeft + 3 << 8;
                                } else if (pLeft <= cRight && pRight >= cRight) {
                                    GameEngine.player.posX += cRight - pLeft + 3 << 8;
                                } else if (pTop <= cTop && pBottom >= cTop) {
                                    GameEngine.player.posY -= pBottom - cTop << 8;
                                }
                            } else if (frame % 15 == 0) {
                                GameEngine.emit(0, 0, 0, false);
                            }
                        }
                    }
                    // intData[0] accumulates the scroll. The object ends once the scroll passes
                    // shortData[1] plus the map height.
                    if (intData[0] >> 8 <= shortData[1] + MapLayout.height) {
                        intData[0] += scroll;
                    } else {
                        state = 3;
                    }
                    for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                        SceneObject candidate;
                        // Idle kind-8 members of the same parent with bit 2 set in byteData[3] are
                        // released once they pass 10 px (2560) beyond the current scroll. Their
                        // posY is rebased to screen coordinates on release.
                        if ((candidate = GameEngine.objects[idx]).kind == 8 && candidate.parent == parent && candidate.state == 0 && (candidate.byteData[3] & 2) != 0) {
                            int limitY = -intData[0];
                            if (candidate.posY > limitY + 2560) {
                                candidate.posY -= limitY + 2560;
                                candidate.state = 1;
                                candidate.frame = 0;
                            }
                        }
                    }
                    enabled = enabled || enabled2;
                }
                break;

            case 36: // '$'
                {
                    if (state == 0) {
                        break;
                    }
                    int drift = applyReduction(shortData[1], true);
                    if (state != 4 && state != 6) {
                        posY += drift;
                    }
                    if (state == 6) {
                        posY += GameEngine.speed;
                    }
                    advanceFrame();
                    if (posY >> 8 >= MapLayout.height || posX >> 8 >= MapLayout.width || posX >> 8 <= 0) {
                        state = 3;
                        GameEngine.removeSprite(this);
                        break;
                    }
                    if (state == 1) {
                        if (posY >> 8 >= 0) {
                            // Inside 100 px the direction to GameEngine.player is frozen into
                            // intData and the object charges (state 4). Between 100 and 130 px,
                            // byteData[0] holds distance minus 100, that is 0..30.
                            if (GameEngine.withinRadius(GameEngine.player.posX >> 8, GameEngine.player.posY >> 8, posX >> 8, posY >> 8, 100)) {
                                intData[0] = GameEngine.player.posX - posX;
                                intData[1] = GameEngine.player.posY - posY;
                                state = 4;
                                break;
                            }
                            if (GameEngine.withinRadius(GameEngine.player.posX >> 8, GameEngine.player.posY >> 8, posX >> 8, posY >> 8, 130)) {
                                int angleBk = GameEngine.approxDistance(GameEngine.player.posX - posX, GameEngine.player.posY - posY) >> 8;
                                this.byteData[0] = (byte) (angleBk - 100);
                            } else {
                                this.byteData[0] = 0;
                            }
                        }
                        break;
                    }
                    if (state == 4) {
                        int dist = GameEngine.approxDistance(intData[0], intData[1]);
                        short speedA;
                        int moveX = (speedA = shortData[2]) * intData[0] / dist;
                        int moveY = speedA * intData[1] / dist;
                        posX += moveX;
                        posY += moveY;
                        // Hitting the blocker destroys it and returns, skipping the frame count.
                        if (GameEngine.collidesWith(posX, posY, GameEngine.blocker)) {
                            GameEngine.emit(128, posX, posY, false);
                            GameEngine.playExplosion();
                            takeDamage(100, false);
                            return;
                        }
                        int hitAny = 0;
                        for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                            if (GameEngine.objects[idx].kind == 8 && GameEngine.objects[idx].state != 3 && GameEngine.objects[idx].state != 0) {
                                SceneObject other;
                                SceneObject otherTarget = GameEngine.getSpriteById((other = GameEngine.objects[idx]).byteData[4] & 0xff);
                                if (GameEngine.collidesSprites(posX >> 8, posY >> 8, GameEngine.blocker, other.posX >> 8, other.posY >> 8, otherTarget)) {
                                    other.step(10, false);
                                    hitAny = 1;
                                }
                            }
                        }
                        // Kind-2 objects are checked only when no kind-8 object was hit this tick.
                        if (hitAny == 0) {
                            for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                                SceneObject other;
                                if ((other = GameEngine.objects[idx]).kind == 2 && GameEngine.objects[idx].state != 3 && GameEngine.collidesSprites(posX >> 8, posY >> 8, GameEngine.blocker, other.posX >> 8, other.posY >> 8, other)) {
                                    other.takeDamage(128, false);
                                    hitAny = 1;
                                }
                            }
                        }
                        if (hitAny != 0) {
                            state = 2;
                            animation = 3;
                            setSequence(0);
                        }
                        break;
                    }
                    if (state == 2 && isFinished()) {
                        GameEngine.removeSprite(this);
                    }
                    break;
                }

            case 34: // '"'
                {
                    if (state == 0 && posY >> 8 >= 0) {
                        state = 1;
                    }
                    if (state == 1) {
                        advanceFrame();
                        break;
                    }
                    if (state == 4) {
                        advanceFrame();
                        if (isFinished()) {
                            frame = 0;
                            state = 2;
                        }
                        break;
                    }
                    if (state == 2) {
                        if (frame > 100) {
                            state = 3;
                        }
                        int cosine = GameEngine.cos(10);
                        int centerY = (posY >> 8) - 133;
                        GameEngine.actorSheet[8].computeBounds(89, 0, 0, 0);
                        int halfW = TileLayer.bounds[2] - TileLayer.bounds[0] >> 1;
                        for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                            SceneObject other;
                            if ((other = GameEngine.objects[idx]).kind != 8 || other.state != 1 && other.state != 6 && other.state != 4) {
                                continue;
                            }
                            int ox = other.posX >> 8;
                            int oy = other.posY >> 8;
                            int tx = MapLayout.width - ox - halfW;
                            // byteData[5] of 1 measures the sweep from the left side; otherwise
                            // from the right edge. The band widens with distance around a line 133
                            // px above.
                            if (this.byteData[5] == 1) {
                                tx = ox + halfW;
                            }
                            int range = tx * cosine >> 16;
                            if (oy >= centerY - range && oy <= centerY + range) {
                                other.step(100, false);
                            }
                        }
                    }
                    break;
                }

            case 27: // '\033'
                {
                    SceneObject self = this;
                    if (state == 0) {
                        if (self.posY >> 8 >= 10) {
                            self.state = 1;
                        }
                    } else if (self.state == 1) {
                        short offsetY = 0;
                        if (self.parent2 != null && self.parent2.kind == 24) {
                            offsetY = self.parent2.shortData[0];
                        }
                        int hitDist = self.drawFrame(2, self.byteData[7] & 0xff, self.posX, self.posY, offsetY);
                        byte seq = self.byteData[6];
                        // Keeps advancing while the shot count is below the sequence's point
                        // count, otherwise restarts sequence byteData[6].
                        if (hitDist < GameEngine.actorSheet[self.animation].getPointCount(seq)) {
                            self.advanceFrame();
                        } else {
                            self.setSequence(seq);
                        }
                        if (self.posY >> 8 > MapLayout.height) {
                            self.state = 3;
                        }
                    }
                    break;
                }

            case 104: // 'h'
                {
                    SceneObject self = this;
                    // Ends after shortData[0] ticks or when parent2 is gone, dying, held or
                    // thrown.
                    if (frame >= self.shortData[0] || self.parent2 == null || self.parent2.state == 2 || self.parent2.state == 6 || self.parent2.state == 3) {
                        GameEngine.removeSprite(self);
                        break;
                    }
                    if (self.parent2 != null) {
                        self.posX += self.parent2.posX - self.intData[0];
                        self.posY += self.parent2.posY - self.intData[1];
                        self.intData[0] = self.parent2.posX;
                        self.intData[1] = self.parent2.posY;
                        // A kind-43 parent stores pixel offsets from its own parent, so the
                        // absolute position is rebuilt. The beam is stretched to 50 px past the
                        // bottom edge.
                        if (self.parent2.kind == 43) {
                            self.posX = (self.parent2.posX << 8) + self.parent2.parent2.posX;
                            self.posY = (self.parent2.posY << 8) + self.parent2.parent2.posY;
                            self.shortData[2] = (short) (MapLayout.height - (self.posY >> 8) + 50);
                        }
                    }
                    SceneObject playerX = GameEngine.player;
                    int x1 = self.posX >> 8;
                    int y1 = self.posY >> 8;
                    int x2 = x1 + self.shortData[1];
                    int y2 = y1 + self.shortData[2];
                    int px1 = playerX.byteData[1] + (playerX.posX >> 8);
                    int py1 = playerX.byteData[2] + (playerX.posY >> 8);
                    byte pw = playerX.byteData[3];
                    byte ph = playerX.byteData[4];
                    self.shortData[3] = (short) x2;
                    self.shortData[4] = (short) y2;
                    // Along the dominant axis the beam end is cut at GameEngine.player's box edge
                    // if that lies on the beam. shortData[3..4] keep the drawn end.
                    if (Math.abs(self.shortData[1]) > Math.abs(self.shortData[2])) {
                        if (self.shortData[1] > 0 && px1 >= x1 && px1 <= x2 || self.shortData[1] < 0 && px1 <= x1 && px1 >= x2) {
                            x2 = px1;
                        }
                    } else if (self.shortData[2] > 0 && py1 >= y1 && py1 <= y2 || self.shortData[2] < 0 && py1 <= y1 && py1 >= y2) {
                        y2 = py1;
                    }
                    if (GameEngine.pointInRect(x2, y2, px1, py1, pw, ph)) {
                        GameEngine.emit(self.byteData[0], 0, 0, false);
                        GameEngine.damageBoss(self.byteData[0]);
                        if (self.parent2 != null && self.parent2.kind == 40) {
                            GameEngine.playExplosion();
                        }
                        self.shortData[3] = (short) x2;
                        self.shortData[4] = (short) y2;
                    }
                    break;
                }

            case 28: // '\034'
                if (state == 0) {
                    if (posY >> 8 >= 0) {
                        state = 1;
                    }
                } else if (state == 1) {
                    if (GameEngine.collidesWith(posX, posY, this)) {
                        GameEngine.emit(10, posX, posY, false);
                    }
                    if (posY >> 8 > MapLayout.height) {
                        state = 3;
                    }
                }
                advanceFrame();
                break;

            case 10: // '\n'
                {
                    SceneObject source = GameEngine.getSpriteById(byteData[0] & 0xff);
                    // Released when the leader's frame reaches shortData[0]. Boss-type drops whose
                    // power is already at level 2 are discarded instead.
                    if (parent == GameEngine.leaderSprite && state == 0 && GameEngine.leaderSprite.frame >= shortData[0]) {
                        if (source.shortData[0] != -1) {
                            GameEngine.fireAt(source.shortData[0], posX, posY + 5120, this);
                        }
                        byte type;
                        if (GameEngine.isBossType(type = source.byteData[5]) && GameEngine.hasPower(type) && GameEngine.getPowerLevel(type) == 2) {
                            state = 3;
                            GameEngine.removeSprite(this);
                        } else {
                            state = 1;
                        }
                    }
                    if (state == 1) {
                        advanceFrame();
                        // Falls byteData[8] position units per tick, so values under 256 move less
                        // than a pixel.
                        int stepSize = source.byteData[8] & 0xff;
                        posY += stepSize;
                        if (posY >> 8 >= MapLayout.height) {
                            state = 3;
                            GameEngine.removeSprite(this);
                            break;
                        }
                        SceneObject playerRef = GameEngine.player;
                        if (GameEngine.collidesSprites(posX >> 8, posY >> 8, source, playerRef.posX >> 8, playerRef.posY >> 8, playerRef)) {
                            SceneObject self = this;
                            GameEngine.playSound(81);
                            SceneObject pickup;
                            // The effect is applied to the shared template from getSpriteById, so
                            // levels and timers persist across pickups of that template.
                            short value = (pickup = GameEngine.getSpriteById(self.byteData[0] & 0xff)).shortData[1];
                            GameEngine.checkCombo(pickup.byteData[5]);
                            SceneObject playerRef2 = GameEngine.player;
                            switch (pickup.byteData[5]) {
                                case 0: // '\0'
                                    playerRef2.shortData[0] += value << 8;
                                    if (playerRef2.shortData[0] > playerRef2.shortData[1]) {
                                        playerRef2.shortData[0] = playerRef2.shortData[1];
                                    }
                                    break;

                                case 1: // '\001'
                                    // buffer queues at most 5 item codes; further pickups of
                                    // queued types are dropped.
                                    if (itemCount < 5) {
                                        buffer[itemCount++] = 1;
                                    }
                                    break;

                                case 2: // '\002'
                                    if (itemCount < 5) {
                                        buffer[itemCount++] = 2;
                                    }
                                    if (GameEngine.levelNo == 0) {
                                        GameEngine.collectPowerUp();
                                    }
                                    break;

                                case 9: // '\t'
                                case 11: // '\013'
                                    // A positive timer means the effect is still running, so the
                                    // level rises to at most 2. Otherwise it restarts at 1. The
                                    // timer is then reset to the pickup value.
                                    if (pickup.shortData[2] > 0) {
                                        if (pickup.byteData[11] < 2) {
                                            pickup.byteData[11]++;
                                        }
                                    } else {
                                        pickup.byteData[11] = 1;
                                    }
                                    pickup.shortData[2] = (short) value;
                                    break;

                                default:
                                    pickup.shortData[2] += (short) value;
                                    break;

                                case 13: // '\r'
                                    GameEngine.score += value;
                                    GameEngine.clearShots(-2, playerRef2.posX, playerRef2.posY, -512, 40);
                                    break;

                                case 15: // '\017'
                                    if (itemCount < 5) {
                                        buffer[itemCount++] = 15;
                                    }
                                    break;
                            }
                            self.state = 3;
                            GameEngine.removeSprite(self);
                        }
                    }
                    break;
                }

            case 35: // '#'
                // For 150 ticks every interactive object strictly inside the map takes damage each
                // tick. At tick 251 GameEngine.player returns to state 1.
                if (frame <= 150) {
                    for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                        SceneObject other;
                        if (!(other = GameEngine.objects[idx]).isInteractive()
                                || other.posX <= 0
                                || other.posX >= MapLayout.width << 8
                                || other.posY <= 0
                                || other.posY >= MapLayout.height << 8) {
                            continue;
                        }
                        other.takeDamage(100, false);
                    }
                    GameEngine.clearEnemyList();
                }
                if (frame > 250) {
                    GameEngine.player.state = 1;
                    GameEngine.removeSprite(this);
                }
                break;

            case 40: // '('
                if (state == 0) {
                    break;
                }
                if (state == 8 || state == 2) {
                    advanceFrame();
                }
                if (state == 6) {
                    posY += GameEngine.speed;
                } else {
                    posY += shortData[1];
                }
                // Removal does not end the tick; the wall check below still runs.
                if (posY >> 8 >= MapLayout.height) {
                    state = 3;
                    GameEngine.removeSprite(this);
                }
                if (state != 2 && GameEngine.collidesWith(posX, posY, GameEngine.wallSprite)) {
                    GameEngine.emit(GameEngine.effectType, posX, posY, false);
                    GameEngine.playExplosion();
                    takeDamage(100, false);
                    break;
                }
                if (state == 1) {
                    if (posY >> 8 >= 0 && GameEngine.withinRadius(posX >> 8, posY >> 8, GameEngine.player.posX >> 8, GameEngine.player.posY >> 8, shortData[2])) {
                        setSequence(20);
                        frame = 0;
                        state = 8;
                    }
                    break;
                }
                if (state == 8) {
                    if (frame > 30) {
                        setSequence(19);
                        state = 4;
                        frame = 0;
                    }
                    break;
                }
                // Attack loop on shortData[6]. A positive value animates down to 0. At 0 sequence
                // 19 starts and it becomes -1. At -1, when finished, four shots fire along the
                // axes, shortData[5] = shortData[4] and it becomes -2. Then shortData[5] counts
                // down, and at 0 sequence 20 restarts with shortData[3].
                if (state == 4) {
                    if (shortData[6] > 0) {
                        shortData[6]--;
                        advanceFrame();
                    }
                    if (shortData[5] > 0) {
                        shortData[5]--;
                    }
                    if (shortData[6] == 0) {
                        setSequence(19);
                        shortData[6] = -1;
                        break;
                    }
                    if (shortData[6] == -1) {
                        if (isFinished()) {
                            spawnProjectile(posX, posY, MapLayout.width, 1, 10, shortData[4], 22);
                            spawnProjectile(posX, posY, 1, MapLayout.height, 10, shortData[4], 22);
                            spawnProjectile(posX, posY, -MapLayout.width, 1, 10, shortData[4], 22);
                            spawnProjectile(posX, posY, 1, -MapLayout.height, 10, shortData[4], 22);
                            shortData[5] = shortData[4];
                            shortData[6] = -2;
                        } else {
                            advanceFrame();
                        }
                        break;
                    } else if (shortData[5] == 0) {
                        setSequence(20);
                        shortData[6] = shortData[3];
                        shortData[5] = -1;
                    }
                    break;
                }
                if (state == 2 && isFinished()) {
                    GameEngine.removeSprite(this);
                }
                break;

            case 21: // '\025'
                if (parent2 != null) {
                    if (parent2.state == 2 || parent2.state == 3) {
                        GameEngine.removeSprite(this);
                        break;
                    }
                    posX = parent2.posX + adjustedX;
                    posY = parent2.posY + accum;
                }
                advanceFrame();
                if (isFinished()) {
                    // A finished lock marker (animation 24) stays while its parent is still dirty,
                    // that is still locked.
                    if (parent2 == null || !parent2.dirty || animation != 24) {
                        GameEngine.removeSprite(this);
                    }
                    if (parent2 == GameEngine.player) {
                        GameEngine.player.attached = null;
                    }
                }
                break;

            case 39: // '\''
                {
                    SceneObject self = this;
                    if (self.parent2.state != 2
                            && self.parent2.state != 3
                            && self.parent2.state != 0) {
                        short reachA = self.parent2.shortData[2];
                        if (self.linkedCell == null) {
                            // The global pause set when a grab starts is lifted only after 40
                            // ticks with no grab. While paused, no new target is searched.
                            if (GameEngine.paused && self.frame > 40) {
                                GameEngine.paused = false;
                            }
                            if (!GameEngine.paused) {
                                self.linkedCell = GameEngine.findNearest(GameEngine.player, reachA, flagIndex, baseIds, sequenceC);
                                // With the laser or power 16, a lock holds for 20 ticks. The
                                // target is held (state 6) and after 10 ticks is released as a
                                // thrown object (state 5), counting as a kill.
                                if (self.linkedCell != null && (GameEngine.hasLaser || GameEngine.hasPower(16))) {
                                    self.linkedCell.dirty = true;
                                }
                                self.frame = 0;
                            }
                        } else if (self.linkedCell.state == 3
                                || self.linkedCell.state == 2) {
                            self.linkedCell = null;
                        } else if (GameEngine.hasLaser
                                || GameEngine.hasPower(16)) {
                            if (self.frame > 20) {
                                self.linkedCell = null;
                            } else {
                                if (self.linkedCell.state == 1) {
                                    self.linkedCell.state = 6;
                                }
                                if (self.linkedCell.state == 6
                                        && self.frame > 10) {
                                    self.linkedCell.state = 5;
                                    GameEngine.addScore(self.linkedCell);
                                    self.linkedCell.tryFireGroup();
                                    if (self.linkedCell.isInteractive()) {
                                        GameEngine.onEnemyKilled();
                                        GameEngine.killCount++;
                                    }
                                    if (self.linkedCell.hasTextBody()) {
                                        GameEngine.onLevelEvent();
                                    }
                                    spawnEffect(self.posX, self.posY, 24);
                                    self.linkedCell.shortData[1] = 0;
                                    self.linkedCell.shortData[0] = 0;
                                    if (self.linkedCell.linkedCell == null) {
                                        self.linkedCell.linkedCell = GameEngine.findFarthest(self.linkedCell, flagIndex, baseIds, sequenceC);
                                    }
                                    if (self.linkedCell.linkedCell == null) {
                                        self.linkedCell.linkedCell = GameEngine.player;
                                    }
                                    // The fling vector points from the chosen target to the
                                    // grabbed object, so it is scaled to a 2048-unit (8 px per
                                    // tick) vector. Worked example: dx 30000 and dy 0 with
                                    // distance 30000 gives shortData[3] = 2048. Case 8, state 5,
                                    // adds it to the position every tick.
                                    int dxF = self.linkedCell.posX - self.linkedCell.linkedCell.posX;
                                    int dyF = self.linkedCell.posY - self.linkedCell.linkedCell.posY;
                                    int distF;
                                    if ((distF = GameEngine.approxDistance(dxF, dyF)) != 0) {
                                        self.linkedCell.shortData[3] = (short) ((dxF << 11) / distF);
                                        self.linkedCell.shortData[4] = (short) ((dyF << 11) / distF);
                                        self.linkedCell.setDirectionAngle(dxF, dyF);
                                    }
                                }
                                if (self.linkedCell != null
                                        && self.linkedCell.linkedCell != null
                                        && self.linkedCell.state == 5) {
                                    int dxG = 0;
                                    int dyG = 0;
                                    int distG;
                                    if (self.linkedCell != null
                                            && self.linkedCell.linkedCell != null
                                            && self.linkedCell.linkedCell == GameEngine.player) {
                                        dxG = self.linkedCell.posX - self.linkedCell.linkedCell.posX;
                                        dyG = self.linkedCell.posY - self.linkedCell.linkedCell.posY;
                                    } else {
                                        if (self.linkedCell != null
                                                && self.linkedCell.linkedCell != null) {
                                            dxG = self.linkedCell.linkedCell.posX - self.linkedCell.posX;
                                            dyG = self.linkedCell.linkedCell.posY - self.linkedCell.posY;
                                        }
                                    }
                                    // At zero distance the previous vector is kept; this also
                                    // avoids a division by zero.
                                    if ((distG = GameEngine.approxDistance(dxG, dyG)) != 0) {
                                        self.linkedCell.shortData[3] = (short) ((dxG << 11) / distG);
                                        self.linkedCell.shortData[4] = (short) ((dyG << 11) / distG);
                                    }
                                    if (GameEngine.collidesSprites(self.linkedCell.posX, self.linkedCell.posY, self.linkedCell, self.linkedCell.linkedCell.posX, self.linkedCell.linkedCell.posY, self.linkedCell.linkedCell)) {
                                        self.linkedCell.linkedCell.takeDamage(100, false);
                                    }
                                }
                            }
                        } else if (self.frame > 10) {
                            self.linkedCell = null;
                        } else {
                            if (self.linkedCell.state == 1) {
                                self.linkedCell.state = 6;
                                SceneObject fxA;
                                GameEngine.addSprite(fxA = new SceneObject(16));
                                fxA.parent2 = self.linkedCell;
                                fxA.animation = 4;
                                fxA.setSequence(6);
                                GameEngine.paused = true;
                            }
                        }
                    }
                    break;
                }

            case 31: // '\037'
                {
                    SceneObject self = this;
                    if (state == 0) {
                        if (self.posY >> 8 >= 10) {
                            self.stateCounter = 0;
                            self.state = 1;
                            self.frame = 0;
                        }
                    } else if (self.state == 1) {
                        self.advanceFrame();
                        if (self.stateCounter == 0
                                && self.byteData[6] > 0
                                && self.frame >= self.byteData[7] / 2 + 1 && self.isFinished()) {
                            self.setSequence(6);
                            self.stateCounter = 1;
                        }
                        if (self.stateCounter == 1 && self.isFinished()) {
                            self.setSequence(12);
                        }
                        if (self.byteData[6] > 0 && self.frame >= self.byteData[7]) {
                            SceneObject spawnB;
                            SceneObject spawnA;
                            (spawnA = new SceneObject(8)).byteData[4] = self.byteData[9];
                            spawnA.byteData[7] = -1;
                            // Spawns at even remaining counts take their second attribute from
                            // byteData[11]. When that is nonzero they also get a kind-19
                            // attachment and switch to the template in byteData[10].
                            if (self.byteData[6] % 2 == 0) {
                                spawnA.byteData[2] = 0;
                                spawnA.byteData[5] = self.byteData[11];
                                if (self.byteData[11] != 0) {
                                    GameEngine.addSprite(spawnB = new SceneObject(19));
                                    spawnB.parent2 = spawnA;
                                    spawnB.mode = 2;
                                    spawnA.byteData[4] = self.byteData[10];
                                    System.out.println(new StringBuffer().append("Orion Phaser Class: ").append(spawnA.byteData[4]).toString());
                                }
                            } else {
                                spawnA.byteData[2] = self.byteData[8];
                            }
                            spawnA.shortData[13] = self.shortData[0];
                            // cycle must be nonzero while spawns remain, or this modulo throws.
                            // Every cycle-th remaining count gets the alternate sequence from
                            // byteData[12].
                            if (self.byteData[6] % self.cycle == 0) {
                                spawnA.byteData[6] = self.byteData[12];
                            }
                            SceneObject src = GameEngine.getSpriteById(self.byteData[9] & 0xff);
                            spawnA.shortData[12] = src.shortData[0];
                            spawnA.shortData[9] = (short) ((GameEngine.nextRandom(100) & 1) == 0 ? -1 : 1);
                            spawnA.shortData[3] = -1000;
                            // The default velocity is (-1000, 700). Facing bit 1 mirrors x to
                            // +1000 and bit 2 mirrors y to -700, before any rotation.
                            if ((self.facing & 1) != 0) {
                                spawnA.shortData[3] = 1000;
                            }
                            spawnA.shortData[4] = 700;
                            if ((self.facing & 2) != 0) {
                                spawnA.shortData[4] = -700;
                            }
                            // Facing bit 4 turns the velocity by a quarter turn. Worked example:
                            // (-1000, 700) has signX -1 and signY 1; they differ, so swapX is -1
                            // and swapY is -1, which gives (-700, 1000).
                            if ((self.facing & 4) != 0) {
                                short tmpX = spawnA.shortData[3];
                                int signX = Math.abs(spawnA.shortData[3]) / spawnA.shortData[3];
                                int signY = Math.abs(spawnA.shortData[4]) / spawnA.shortData[4];
                                int swapX;
                                int swapY = (swapX = signX == signY ? -signX : signX) == signX ? -signY : signY;
                                spawnA.shortData[3] = (short) (swapX * spawnA.shortData[4]);
                                spawnA.shortData[4] = (short) (swapY * tmpX);
                            }
                            spawnA.shortData[5] = (short) GameEngine.randomRange(700, 1300);
                            spawnA.shortData[6] = (short) GameEngine.randomRange(21, 27);
                            spawnA.shortData[7] = (short) GameEngine.randomRange(-40, 40);
                            spawnA.posX = self.posX;
                            spawnA.posY = self.posY;
                            spawnA.state = 1;
                            spawnA.parent2 = self.parent2;
                            // The new member goes into parent2's child list at the slot given by
                            // parent2.byteData[3], which is then bumped. Into this object's own
                            // list it goes at the slot given by the decremented remaining count,
                            // so that list fills from the end. Both arrays need room for every
                            // spawn.
                            self.parent2.children[self.parent2.byteData[3]++] = spawnA;
                            GameEngine.addSprite(spawnA);
                            self.children[--self.byteData[6]] = spawnA;
                            self.frame = 0;
                        }
                        if (self.posY > MapLayout.height << 8) {
                            self.state = 3;
                        }
                    }
                    break;
                }

            case 45: // '-'
            case 46: // '.'
            case 47: // '/'
            case 49: // '1'
            case 50: // '2'
                updateLogic();
                break;

            case 16: // '\020'
                if (parent2.state != 5 && parent2.state != 6) {
                    GameEngine.removeSprite(this);
                    break;
                }
                advanceFrame();
                posX = parent2.posX;
                posY = parent2.posY;
                break;

            case 15: // '\017'
                if (parent2.state == 5) {
                    advanceFrame();
                    if (cooldown == 3 && isFinished()) {
                        setSequence(4);
                    }
                    posX = parent2.posX;
                    posY = parent2.posY;
                } else {
                    GameEngine.removeSprite(this);
                }
                break;

            case 13: // '\r'
                {
                    byte slot;
                    // Both outcomes draw two random numbers per tick: slot and x on success, slot
                    // twice on failure. byteData[0] must not exceed the children count.
                    int spriteIndex = GameEngine.nextRandom(slot = byteData[0]);
                    SceneObject candidate;
                    // A slot activates only when idle, under the active limit, and after resting
                    // shortData[1] ticks. It is placed at a random x just above the top edge by
                    // its own height.
                    if ((candidate = children[spriteIndex]).state == 0 && activeCount < limit && candidate.frame >= candidate.shortData[1] && !GameEngine.spawnBlocked) {
                        candidate.state = 1;
                        candidate.posX = GameEngine.nextRandom(MapLayout.width) << 8;
                        GameEngine.actorSheet[candidate.animation].computeBounds(candidate.byteData[0], 0, 0, 0);
                        candidate.posY = -(TileLayer.bounds[3] << 8);
                        activeCount++;
                    } else {
                        GameEngine.nextRandom(slot);
                    }
                    break;
                }

            case 12: // '\f'
                advanceFrame();
                if (isFinished()) {
                    GameEngine.removeSprite(this);
                }
                break;

            case 5: // '\005'
                if (state == 1) {
                    posY += applyReduction(shortData[0], true);
                    GameEngine.actorSheet[animation].computeBounds(byteData[0], posX >> 8, posY >> 8, 0);
                    int bottom;
                    // Once its top passes the bottom edge the slot goes idle. activeCount drops
                    // and frame restarts for the rest period checked in case 13.
                    if ((bottom = TileLayer.bounds[1]) > MapLayout.height) {
                        state = 0;
                        activeCount--;
                        frame = 0;
                    }
                }
                break;

            case 6: // '\006'
                {
                    // Mode 1 alternates byteData[0] between 0 and 1 across active children in list
                    // order.
                    if (this.byteData[1] == 1) {
                        int visibleIndex = 0;
                        for (int idx = 0; idx < children.length; idx++) {
                            if (children[idx] != null && children[idx].state == 1) {
                                children[idx].byteData[0] = (byte) (visibleIndex & 1);
                                visibleIndex++;
                            }
                        }
                        break;
                    }
                    // Mode 2 sets every child to 1. It then clears byteData[0] from the middle
                    // outward on active children, up to byteData[2] + 1 of them, so 2 gives the
                    // middle and both neighbours. All children must be non-null here.
                    if (this.byteData[1] == 2) {
                        int remaining = this.byteData[2];
                        int middle = children.length >> 1;
                        for (int idx = 0; idx < children.length; idx++) {
                            children[idx].byteData[0] = 1;
                        }
                        if (children[middle].state == 1) {
                            children[middle].byteData[0] = 0;
                            if (--remaining < 0) {
                                break;
                            }
                        }
                        for (int offset = 1; offset <= middle; offset++) {
                            if (children[middle - offset].state == 1) {
                                children[middle - offset].byteData[0] = 0;
                                if (--remaining < 0) {
                                    break;
                                }
                            }
                            if (middle + offset < children.length && children[middle + offset].state == 1) {
                                children[middle + offset].byteData[0] = 0;
                                if (--remaining < 0) {
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }

            case 22: // '\026'
                {
                    SceneObject self = this;
                    if (self.parent2.state != 2 && self.parent2.state != 3 && self.parent2.state != 0) {
                        short reach = self.parent2.shortData[2];
                        if (self.linkedCell == null) {
                            self.linkedCell = GameEngine.findNearest(GameEngine.player, reach, speedSteps, levelSteps, null);
                        } else if (self.linkedCell.state == 3) {
                            self.linkedCell = null;
                        } else {
                            int dxC = self.parent2.posX - self.linkedCell.posX;
                            int dyC = self.parent2.posY - self.linkedCell.posY;
                            int distC;
                            int stepDiv = (distC = GameEngine.approxDistance(dxC, dyC)) == 0 ? 1 : distC;
                            // Pulls the target toward parent2 by 3 px (768) per tick. A zero
                            // distance is divided as 1.
                            int moveX = 768 * dxC / stepDiv;
                            int moveY = 768 * dyC / stepDiv;
                            self.linkedCell.posX += moveX;
                            self.linkedCell.posY += moveY;
                        }
                    }
                    break;
                }

            case 17: // '\021'
                if (parent2.state == 3) {
                    GameEngine.removeSprite(this);
                    break;
                }
                // Finishing removes this effect unless parent2's byteData[9] or state says it must
                // keep playing.
                if (isFinished() && (parent2.byteData[9] != 2 || cooldown != 3) && (parent2.byteData[9] != 3 || parent2.state != 6)) {
                    if (cooldown == 3 || (parent2.byteData[4] & 0xff) == 46) {
                        parent2.byteData[9] = 0;
                    }
                    GameEngine.removeSprite(this);
                    break;
                }
                advanceFrame();
                posX = parent2.posX;
                posY = parent2.posY;
                break;

            case 30: // '\036'
                if (state == 1 && frame > shortData[2]) {
                    state = 3;
                    GameEngine.removeSprite(this);
                }
                if (parent == GameEngine.leaderSprite && state == 0 && GameEngine.leaderSprite.frame > shortData[0]) {
                    GameEngine.addToPanel(this);
                    GameEngine.removeSprite(this);
                }
                break;

            case 18: // '\022'
                if (state != 1) {
                    if (state == 2) {
                        if (frame == 40) {
                            state = 3;
                            break;
                        }
                        if (frame % 8 == 0) {
                            byte bx = this.byteData[1];
                            byte by = this.byteData[2];
                            byte bw = this.byteData[3];
                            byte bh = this.byteData[4];
                            GameEngine.spawnAt(posX + (bx + GameEngine.nextRandom(bw) << 8), posY + (by + GameEngine.nextRandom(bh) << 8), 0);
                        }
                    }
                    break;
                }
                if (GameEngine.collidesWith(posX, posY, this)) {
                    GameEngine.emit(GameEngine.effectType, posX, posY, false);
                    takeDamage(GameEngine.player.byteData[7], false);
                    int dxP = GameEngine.player.posX - posX;
                    int dyP = GameEngine.player.posY - posY;
                    int distP = GameEngine.approxDistance(dxP, dyP);
                    knockX = dxP * 1500 / distP;
                    knockY = dyP * 1500 / distP;
                    moveTimer = 0;
                }
                // Phase 3 descends 1 px per tick until its pixel row reaches shortData[10].
                if (this.byteData[5] == 3) {
                    posY += 256;
                    if (posY >> 8 >= shortData[10]) {
                        this.byteData[5] = 0;
                        break;
                    }
                    break;
                } else {
                    if (this.byteData[5] == 0) {
                        // After shortData[2] ticks the shot count is loaded. The parent's child
                        // list is emptied and the shared static childIndex restarts, so only one
                        // such object may fill a parent at a time.
                        if (frame > shortData[2]) {
                            this.byteData[5] = 1;
                            this.byteData[7] = (byte) shortData[7];
                            frame = 0;
                            parent2.byteData[3] = this.byteData[7];
                            for (int idx = 0; idx < parent2.children.length; idx++) {
                                parent2.children[idx] = null;
                            }
                            childIndex = 0;
                        }
                        break;
                    }
                    if (this.byteData[5] == 1 || this.byteData[5] == 2) {
                        // shortData[8] must be nonzero or the modulo throws. The last shot of a
                        // burst is marked with byteData[6] = 8.
                        if (this.byteData[7] > 0 && frame % shortData[8] == 0) {
                            SceneObject shot;
                            (shot = new SceneObject(8)).byteData[4] = 85;
                            shot.byteData[7] = this.byteData[9];
                            if (this.byteData[6] == 1) {
                                shot.byteData[7] = this.byteData[10];
                            }
                            shot.byteData[2] = this.byteData[8];
                            shot.shortData[13] = shortData[9];
                            SceneObject template = GameEngine.getSpriteById(85);
                            shot.shortData[12] = template.shortData[0];
                            if (this.byteData[6] == 1) {
                                shot.posX = posX + 5120;
                            } else {
                                shot.posX = posX - 5120;
                            }
                            shot.posY = posY;
                            shot.state = 1;
                            shot.parent2 = parent2;
                            parent2.children[childIndex++] = shot;
                            if (this.byteData[7] == 1) {
                                shot.byteData[6] = 8;
                            }
                            this.byteData[7]--;
                            GameEngine.addSprite(shot);
                        }
                        for (int idx = 0; idx < children.length; idx++) {
                            SceneObject child;
                            (child = children[idx]).drawFrame(2, child.byteData[0] & 0xff, child.posX, child.posY, 0);
                            child.frame++;
                        }
                        SceneObject playerRef;
                        int px = (playerRef = GameEngine.player).byteData[1] + (playerRef.posX >> 8);
                        int py = playerRef.byteData[2] + (playerRef.posY >> 8);
                        byte pw = playerRef.byteData[3];
                        byte ph = playerRef.byteData[4];
                        short hitRange = shortData[5];
                        if (this.byteData[5] == 2) {
                            hitRange = shortData[6];
                        }
                        // Only this object's column is tested at GameEngine.player's row. Phase 2
                        // uses the second emit value.
                        if (GameEngine.pointInRect(posX >> 8, playerRef.posY >> 8, px, py, pw, ph)) {
                            GameEngine.emit(hitRange, 0, 0, false);
                        }
                        if (this.byteData[5] == 1 && frame > shortData[3]) {
                            this.byteData[5] = 2;
                        }
                        // After phases 1 and 2 run their lengths, a random draw may move the
                        // attack to the other side, mirroring every child's x about this object.
                        if (this.byteData[5] == 2 && frame > shortData[3] + shortData[4]) {
                            this.byteData[5] = 0;
                            frame = 0;
                            if (GameEngine.nextRandom(100) > 50) {
                                if (this.byteData[6] == 0) {
                                    this.byteData[6] = 1;
                                } else {
                                    this.byteData[6] = 0;
                                }
                                for (int idx = 0; idx < children.length; idx++) {
                                    SceneObject child;
                                    int dxC = (child = children[idx]).posX - posX;
                                    child.posX = posX - dxC;
                                }
                            }
                        }
                    }
                    break;
                }

            case 19: // '\023'
                {
                    SceneObject self = this;
                    if (parent2.state != 2 && self.parent2.state != 3 && self.parent2.state != 0 && self.parent2.state != 6 && self.parent2.state != 5 && !GameEngine.cleared) {
                        int ownedByPlayer;
                        if ((ownedByPlayer = self.parent2.kind == 3 ? 1 : 0) != 0) {
                            SceneObject owner = self;
                            if (!autoTarget) {
                                owner.state = 0;
                                owner.linkedCell = null;
                                break;
                            }
                            if (owner.state != 0 && owner.linkedCell == null) {
                                owner.state = 0;
                            }
                            SceneObject weapon;
                            int lockRange = (weapon = GameEngine.getSpriteById(owner.parent2.byteData[9] & 0xff)).byteData[5] & 0xff;
                            int farRange = weapon.byteData[4] & 0xff;
                            // Player-owned lock-on runs as a state machine: 0 searches, 1 charges,
                            // 2 fires during a window, 3 waits 5 ticks before searching again. The
                            // dirty flag marks the target as locked for the whole lock.
                            switch (owner.state) {
                                case 0:
                                    owner.linkedCell = GameEngine.findNearest(GameEngine.player, lockRange, sequenceA, cycleOffsets, null);
                                    if (owner.linkedCell != null) {
                                        int dx = owner.parent2.posX - owner.linkedCell.posX >> 8;
                                        int dy = owner.parent2.posY - owner.linkedCell.posY >> 8;
                                        int distSq;
                                        // Ranges are compared squared, in pixels, so no square
                                        // root is needed. A nearest hit beyond farRange that is
                                        // also more than byteData[6] px away horizontally is
                                        // replaced by a search limited to farRange.
                                        if ((distSq = dx * dx + dy * dy) > farRange * farRange
                                                && Math.abs(owner.linkedCell.posX - GameEngine.player.posX >> 8) > weapon.byteData[6]) {
                                            owner.linkedCell = GameEngine.findNearest(GameEngine.player, farRange, sequenceA, cycleOffsets, null);
                                        }
                                    }
                                    if (owner.linkedCell != null) {
                                        owner.pulse = 128;
                                        owner.pulseStep = weapon.byteData[3];
                                        if ((GameEngine.nextRandom(100) & 1) == 0) {
                                            owner.pulseStep = -owner.pulseStep;
                                        }
                                        owner.frame = 0;
                                        owner.chargeLevel = 0;
                                        owner.linkedCell.dirty = true;
                                        SceneObject marker;
                                        GameEngine.addSprite(marker = new SceneObject(21));
                                        marker.animation = 24;
                                        marker.posX = owner.linkedCell.posX;
                                        marker.posY = owner.linkedCell.posY;
                                        marker.setSequence(2);
                                        marker.parent2 = owner.linkedCell;
                                        marker.facing = 2048;
                                        owner.state = 1;
                                    }
                                    break;
                                case 1:
                                    {
                                        int dx = owner.parent2.posX - owner.linkedCell.posX >> 8;
                                        int dy = owner.parent2.posY - owner.linkedCell.posY >> 8;
                                        if (owner.linkedCell.posX >> 8 <= MapLayout.width && owner.linkedCell.posX >> 8 >= 0 && owner.linkedCell.posY >> 8 <= MapLayout.height
                                                && owner.linkedCell.posY >> 8 >= 0 && dx * dx + dy * dy <= lockRange * lockRange) {
                                            // Charge grows by weapon byteData[2] per tick and
                                            // firing starts on the tick it would pass 256. Worked
                                            // example: at 32 per tick, the 9th tick reaches 288,
                                            // which is clamped to 256.
                                            owner.chargeLevel += weapon.byteData[2];
                                            if (owner.chargeLevel > 256) {
                                                owner.chargeLevel = 256;
                                                owner.state = 2;
                                                owner.frame = 0;
                                            }
                                            break;
                                        }
                                        owner.linkedCell.dirty = false;
                                        owner.linkedCell = null;
                                        owner.state = 0;
                                        break;
                                    }
                                case 2:
                                    {
                                        byte fireDelay = weapon.byteData[0];
                                        int dx = owner.parent2.posX - owner.linkedCell.posX >> 8;
                                        int dy = owner.parent2.posY - owner.linkedCell.posY >> 8;
                                        // The fire window lasts fireDelay ticks after charging.
                                        // Damage lands only on the tick where frame equals
                                        // fireDelay, and a killing hit goes straight to cool-down.
                                        if (owner.linkedCell.posX >> 8 <= MapLayout.width && owner.linkedCell.posX >> 8 >= 0 && owner.linkedCell.posY >> 8 <= MapLayout.height
                                                && owner.linkedCell.posY >> 8 >= 0 && dx * dx + dy * dy <= lockRange * lockRange && owner.frame <= fireDelay
                                                && owner.linkedCell.state != 2) {
                                            // With power 6 a second target within 320 px of the
                                            // first is chained in. It is dropped again as soon as
                                            // it leaves state 1.
                                            if (owner.linkedCell.linkedCell == null && GameEngine.hasPower(6)) {
                                                owner.linkedCell.linkedCell = GameEngine.findNearest(owner.linkedCell, 320, sequenceA, cycleOffsets, null);
                                            }
                                            if (GameEngine.hasPower(6) && owner.linkedCell.linkedCell != null && owner.linkedCell.linkedCell.state != 1) {
                                                owner.linkedCell.linkedCell = null;
                                            }
                                            owner.linkedCell.takeDamage(0, true);
                                            if (owner.frame == fireDelay) {
                                                if (GameEngine.hasPower(6) && owner.linkedCell.linkedCell != null) {
                                                    owner.linkedCell.linkedCell.takeDamage(weapon.byteData[1], true);
                                                }
                                                if (owner.linkedCell.takeDamage(weapon.byteData[1], true)) {
                                                    owner.frame = 0;
                                                    owner.state = 3;
                                                    break;
                                                }
                                            }
                                            // pulse bounces between 0 and 255 by reversing its
                                            // step whenever it reaches either bound.
                                            owner.pulse += owner.pulseStep;
                                            if (owner.pulse < 255 && owner.pulse > 0) {
                                                break;
                                            }
                                            owner.pulseStep = -owner.pulseStep;
                                            break;
                                        }
                                        owner.frame = 0;
                                        owner.state = 3;
                                        break;
                                    }
                                case 3:
                                    if (owner.frame >= 5) {
                                        owner.linkedCell.dirty = false;
                                        owner.linkedCell = null;
                                        owner.state = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // An object not owned by kind 3 always aims at GameEngine.player. On a
                        // fresh acquisition it must already have existed for weapon.shortData[0]
                        // ticks before locking.
                        SceneObject weapon;
                        int range = (weapon = GameEngine.getSpriteById(self.parent2.byteData[5] & 0xff)).byteData[5] & 0xff;
                        SceneObject previousTarget = self.linkedCell;
                        self.linkedCell = GameEngine.player;
                        int dx = self.parent2.posX - self.linkedCell.posX >> 8;
                        int dy = self.parent2.posY - self.linkedCell.posY >> 8;
                        if (self.linkedCell.state != 2 && dx * dx + dy * dy <= range * range) {
                            if (previousTarget == null && self.frame < weapon.shortData[0]) {
                                self.linkedCell = null;
                            }
                        } else {
                            self.linkedCell = null;
                        }
                        int targetChanged = previousTarget != self.linkedCell ? 1 : 0;
                        if (self.linkedCell != null) {
                            int dx2 = self.parent2.posX - self.linkedCell.posX >> 8;
                            int dy2 = self.parent2.posY - self.linkedCell.posY >> 8;
                            if (self.linkedCell.posX >> 8 <= MapLayout.width && self.linkedCell.posX >> 8 >= 0 && self.linkedCell.posY >> 8 <= MapLayout.height && self.linkedCell.posY >> 8 >= 0
                                    && dx2 * dx2 + dy2 * dy2 <= range * range) {
                                allocCount--;
                                if (targetChanged != 0) {
                                    self.pulse = 0;
                                    self.pulseStep = weapon.byteData[3];
                                    self.frame = 0;
                                    self.chargeLevel = 0;
                                    self.linkedCell.dirty = true;
                                }
                                self.chargeLevel += weapon.byteData[2];
                                // frame is reset every tick until fully charged, so afterwards it
                                // counts only ticks spent at full charge. fireDelay must be
                                // nonzero here, or the modulo throws.
                                if (self.chargeLevel > 256) {
                                    self.chargeLevel = 256;
                                } else {
                                    self.frame = 0;
                                }
                                byte fireDelay = weapon.byteData[0];
                                if (self.chargeLevel == 256) {
                                    GameEngine.emit(0, 0, 0, false);
                                    if (self.frame % fireDelay == 0) {
                                        GameEngine.emit(weapon.byteData[1] << 8, 0, 0, false);
                                        GameEngine.damageBoss(weapon.byteData[1] << 8);
                                        self.frame = 0;
                                        // Dropping the target after each shot means the next tick
                                        // counts as a new acquisition and restarts the charge from
                                        // zero.
                                        self.linkedCell = null;
                                    }
                                    self.pulse += self.pulseStep;
                                    if (self.pulse >= 255 || self.pulse <= 0) {
                                        self.pulseStep = -self.pulseStep;
                                    }
                                }
                                self.advanceFrame();
                                break;
                            }
                            self.linkedCell.dirty = false;
                            self.linkedCell = null;
                            break;
                        }
                        self.chargeLevel = 0;
                    }
                    break;
                }

            case 20: // '\024'
                if (!isFinished()) {
                    advanceFrame();
                } else {
                    GameEngine.removeSprite(this);
                    GameEngine.markStart();
                }
                break;
        }
        // Counts ticks for every kind that leaves the switch through break. The cases that return
        // early (33, 105, 36) skip this increment on that tick, so their frame does not advance.
        frame++;
    }
}
