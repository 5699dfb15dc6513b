package unnamed;

/**
 * One class serves every scene entity; `kind` decides what each slot of byteData, shortData and
 * intData means. posX and posY carry 8 fractional bits, since posX >> 8 is compared against
 * MapLayout.width.
 */
public final class SceneObject implements MapLayout {

    int kind;
    int id;
    int facing;
    int posX;
    int posY;
    int mode;
    int state;
    int frame;
    byte[] byteData;
    short[] shortData;
    int[] intData;
    SceneObject parent;
    SceneObject parent2;
    SceneObject[] children;
    SceneObject attached;
    public static boolean enabled;
    static final int[] stepTable = {1, 6, 4, 8};
    public static int[] sharedCounters = new int[5];
    int auxValue;
    int fillLevel;
    int remaining;
    static int killStreak;
    private static int[] offsets = {30, -30, 68, -68};
    private static int hitCount;
    private int auxCounter;
    private static Area sharedArea = Areas.create(40, 40);
    int animation;
    private int cooldown;
    private int angleBucket;

    /**
     * An object already in state 2 or 3 counts as destroyed, so it returns true without taking
     * damage or running the destruction callbacks again.
     */
    public final boolean takeDamage(int damage, boolean strong) {
        boolean result;
        if (this.state == 2 || this.state == 3) return true;
        result = false;
        if (this.kind == 2) {
            // A kind 2 part hands its damage to its group: children[0] drains the group's
            // byteData[6] and children[1] drains byteData[5]. This needs parent2 set with at least
            // two children.
            if (this == this.parent2.children[0]) result = this.parent2.damageGroupPart(damage, false);
            if (this == this.parent2.children[1]) result = this.parent2.damageGroupPart(damage, true);
        }
        if (this.kind == 8) result = step(damage, strong);
        boolean changed;
        if (this.kind == 27) {
            SceneObject debris;
            // Health here is a byte, so health minus damage has to stay within -128..127 to go
            // negative rather than wrap.
            this.byteData[5] -= damage;
            if (this.byteData[5] <= 0) {
                this.state = 2;
                (debris = new SceneObject(21)).posX = this.posX;
                debris.posY = this.posY;
                debris.animation = 3;
                debris.setSequence(2);
                GameEngine.addSprite(debris);
                GameEngine.onBlockDestroyed();
                GameEngine.onObstacleDestroyed();
                changed = true;
            } else {
                changed = false;
            }
            result = changed;
        }
        if (this.kind == 34) {
            // Kind 34 ignores hits in any state but 1.
            if (this.state == 1) {
                this.byteData[6] -= damage;
                if (this.byteData[6] <= 0) {
                    this.state = 4;
                    this.setSequence(10);
                    changed = true;
                } else {
                    changed = false;
                }
                result = changed;
            }
        }
        if (this.kind == 31) {
            this.shortData[1] -= damage;
            if (this.shortData[1] <= 0) {
                this.state = 2;
                GameEngine.addPlatform(this.posX, this.posY, 2);
                GameEngine.onObstacleDestroyed();
                changed = true;
            } else {
                changed = false;
            }
            result = changed;
        }
        if (this.kind == 36) {
            this.shortData[0] -= damage;
            if (this.shortData[0] <= 0) {
                this.animation = 3;
                this.setSequence(0);
                this.state = 2;
                GameEngine.onUnitDestroyed();
                result = true;
            }
        }
        if (this.kind == 40) {
            this.shortData[0] -= damage;
            if (this.shortData[0] <= 0) {
                this.animation = 3;
                this.setSequence(0);
                GameEngine.onUnitDestroyed();
                this.state = 2;
                result = true;
            }
        }
        if (this.kind == 18) {
            // Kind 18 takes no damage while byteData[5] is 3.
            if (this.byteData[5] != 3) {
                this.shortData[0] -= damage;
                if (this.shortData[0] <= 0) {
                    this.state = 2;
                    this.frame = 0;
                    this.byteData[5] = 0;
                    result = true;
                }
            }
        }
        if (this.kind == 41) {
            this.shortData[10] -= damage;
            if (this.shortData[10] <= 0) {
                this.frame = 0;
                this.state = 2;
                result = true;
            } else if (this.state == 7 && this.byteData[8] != 1) {
                this.byteData[8] = 1;
                this.animation = 23;
                this.setSequence(5);
                GameEngine.triggerEvent(188, 1, 40, 3);
            }
        }
        // This runs only on the hit that destroys the object, because the state 2/3 return at the
        // top stops later hits from counting again.
        if (result) {
            if (this.isInteractive()) {
                GameEngine.onTargetDestroyed();
                GameEngine.levelsCleared = GameEngine.levelsCleared + 1;
            }
            if (this.hasTextBody()) GameEngine.onTextTargetDestroyed();
        }
        return result;
    }
    
    /**
     * Each side has its own health byte, but losing either side removes the whole group, both
     * children included.
     */
    private boolean damageGroupPart(int damage, boolean left) {
        if (left) {
            this.byteData[5] -= damage;
            if (this.byteData[5] <= 0) {
                this.state = 2;
                this.children[0].state = 2;
                this.children[1].state = 2;
                GameEngine.removeSprite(this.children[0]);
                GameEngine.removeSprite(this.children[1]);
                SceneObject e = new SceneObject(21);
                e.posX = this.posX;
                e.posY = this.posY;
                e.animation = 4;
                e.setSequence(3);
                GameEngine.addSprite(e);
                return true;
            }
        } else {
            this.byteData[6] -= damage;
            if (this.byteData[6] <= 0) {
                this.state = 2;
                this.children[0].state = 2;
                this.children[1].state = 2;
                GameEngine.removeSprite(this.children[0]);
                GameEngine.removeSprite(this.children[1]);
                SceneObject e2 = new SceneObject(21);
                // byteData[3] is read unsigned (0..255) in whole units, so a value of 40 puts the
                // debris 40 units (10240) right of posX.
                e2.posX = this.posX + ((this.byteData[3] & 0xFF) << 8);
                e2.posY = this.posY;
                e2.animation = 4;
                e2.setSequence(3);
                GameEngine.addSprite(e2);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Fires bursts from the template `targetId`. remaining counts shots in the current burst and
     * fillLevel holds the frame of the last shot. Shots in a burst are cooldownMax frames apart.
     * Once resetType shots have fired, the next burst waits spacing frames. Returns -1 when
     * nothing can fire.
     */
    public final int drawFrame(int weapon, int targetId, int x, int y, int offset) {
        if (targetId == 0 || targetId == -1) {
            return -1;
        }
        SceneObject target = GameEngine.getSpriteById(targetId);
        if (target == null) {
            return -1;
        }
        byte pattern = target.byteData[9];
        short spacing = target.shortData[2];
        byte power = target.byteData[11];
        short startAngle = target.shortData[0];
        short endAngle = target.shortData[1];
        byte shots = target.byteData[10];
        byte cooldownMax = target.byteData[12];
        byte resetType = target.byteData[13];

        int elapsed = this.frame - this.fillLevel;
        // Example: cooldownMax 5, resetType 3, spacing 30, first shot at frame f. Shots fire at f,
        // f+5 and f+10. At f+40 the counter goes back to 0, and the next call fires again. A
        // resetType of 0 matches before the first shot, so such a template never fires.
        if (this.remaining == resetType) {
            if (elapsed >= spacing) {
                this.fillLevel = this.frame;
                this.remaining = 0;
            }
            return spacing - elapsed;
        }
        if (this.remaining != 0 && elapsed < cooldownMax) {
            return -1;
        }
        // Leaving state 7 zeroes frame. fillLevel is then set from that same frame, so the timing
        // starts over from 0.
        if (this.state == 7) {
            this.state = 1;
            this.frame = 0;
        }
        this.fillLevel = this.frame;
        this.remaining = this.remaining + 1;
        switch (pattern) {
            case 0: { // spread
            	int destY;
                if (shots <= 1) {
                	int dx = power * GameEngine.sin(startAngle) >> 8;
                    int dy = power * GameEngine.cos(startAngle) >> 8;
                    destY = dy + offset;
                    // Weapon 1 with power 9 replaces the single shot. Level 1 fires two shots 5
                    // units (1280) to either side, and level 2 fires three shots 7 units (1792)
                    // apart. Any other level fires nothing.
                    if (weapon == 1 && GameEngine.hasPower(9)) {
                        int spriteType = GameEngine.getPowerLevel(9);
                        if (spriteType == 1) {
                            GameEngine.spawnEnemy(weapon, targetId, x - 1280, y, dx, destY);
                            GameEngine.spawnEnemy(weapon, targetId, x + 1280, y, dx, destY);
                        } else if (spriteType == 2) {
                            GameEngine.spawnEnemy(weapon, targetId, x - 1792, y, dx, destY);
                            GameEngine.spawnEnemy(weapon, targetId, x, y, dx, destY);
                            GameEngine.spawnEnemy(weapon, targetId, x + 1792, y, dx, destY);
                        }
                    } else {
                        GameEngine.spawnEnemy(weapon, targetId, x, y, dx, destY);
                    }
                } else {
                    // Angles spread from startAngle to endAngle with integer division. With start
                    // 0, end 90 and 4 shots, the step is 30 and the shots go out at 0, 30, 60 and
                    // 90. With end 100 the step is 33 and the last shot lands at 99.
                    int stepAngle = (endAngle - startAngle) / (shots - 1);
                    int currentAngle = startAngle;
                    for (int i = 0; i < shots; i++) {
                    	int dx = power * GameEngine.sin(currentAngle) >> 8;
                        destY = power * GameEngine.cos(currentAngle) + offset >> 8;
                        GameEngine.spawnEnemy(weapon, targetId, x, y, dx, destY + offset);
                        currentAngle += stepAngle;
                    }
                }
                break;
            }
            case 1: { // aimed at the player
                int dx = GameEngine.player.posX - x;
                int dy = GameEngine.player.posY - y;
                int dist = GameEngine.approxDistance(dx, dy);
                GameEngine.spawnEnemy(weapon, targetId, x, y, dx * (power << 8) / dist, dy * (power << 8) / dist);
                break;
            }
        }
        return cooldownMax - elapsed;
    }

    private void setAnimationIfChanged(int anim) {
        if (this.cooldown != anim) {
            this.setSequence(anim);
        }
    }

    private static int applyReduction(int amount, boolean unused) {
        int result;
        if (enabled) {
            result = amount + -1 * (amount * 80 / 100);
        } else {
            result = amount;
        }
        return result;
    }

    /**
     * Moves one step along a quadratic Bezier. The start point is (shortData[3], [4]), the control
     * point is ([5], [6]) and the end point is ([7], [8]), all in whole units. shortData[9] is the
     * step count T, and s is T minus the steps left. The weights u, w and v give T² times the
     * change of the curve from t = s/T to (s+1)/T. They sum to zero, so a curve whose points are
     * all equal produces no motion. shortData[9] must be nonzero.
     */
    private void stepBezier() {
        short total = this.shortData[9];
        int step = total - this.shortData[0];
        int totalSq = total * total;
        int t2 = step << 1;
        int u = t2 - (total << 1) + 1;
        int v = t2 + 1;
        // The shift applies to the whole difference, because - binds tighter than <<.
        int w = total - t2 - 1 << 1;
        // Example: T = 4 and s = 0 give u = -7, w = 6 and v = 1. With x points 0, 8 and 8, dx = 56
        // * 256 / 16 = 896, which is 3.5 units.
        int dx = (u * this.shortData[3] + w * this.shortData[5] + v * this.shortData[7] << 8) / totalSq;
        int dy = (u * this.shortData[4] + w * this.shortData[6] + v * this.shortData[8] << 8) / totalSq;
        if (this.state == 1 || this.state == 7) {
            this.setDirectionAngle(dx, dy);
        }
        this.posX += dx;
        this.posY += dy;
    }

    /**
     * Does nothing unless bit 0 of byteData[9] is set on the template with id byteData[4]. Buckets
     * run 0..12. Moving down (dy > 0) gives 0..6, moving up gives 6..12, and horizontal or zero
     * motion gives 6. When dx is 0 the method returns early, leaving bucket 0 for down and 12 for
     * up.
     */
    private void setDirectionAngle(int dx, int dy) {
        SceneObject walker = GameEngine.getSpriteById(this.byteData[4] & 0xFF);
        if ((walker.byteData[9] & 0x1) == 0) {
            return;
        }
        this.angleBucket = 0;
        if (dy < 0) {
            this.angleBucket = 12;
        }
        if (dy == 0) {
            this.angleBucket = 6;
        }
        if (dx == 0) {
            return;
        }
        int ratio;
        if (dy != 0) {
            // ratio is |dx| * 256 / dy once the sign is flipped below. For example, dx = 100 and
            // dy = 200 give 128, which is bucket 2. Moving left also sets facing to 1.
            ratio = (dx << 8) / dy;
        } else {
            ratio = 0;
        }
        this.facing = 0;
        if (dx < 0) {
            ratio = -ratio;
            this.facing = 1;
        }
        if (ratio > 1944 || ratio < -1944) {
            this.angleBucket = 6;
        } else if (ratio > 618) {
            this.angleBucket = 5;
        } else if (ratio > 333) {
            this.angleBucket = 4;
        } else if (ratio > 196) {
            this.angleBucket = 3;
        } else if (ratio > 106) {
            this.angleBucket = 2;
        } else if (ratio > 34) {
            this.angleBucket = 1;
        } else if (ratio > 0) {
            this.angleBucket = 0;
        } else if (ratio < -618) {
            this.angleBucket = 7;
        } else if (ratio < -333) {
            this.angleBucket = 8;
        } else if (ratio < -196) {
            this.angleBucket = 9;
        } else if (ratio < -106) {
            this.angleBucket = 10;
        } else if (ratio < -34) {
            this.angleBucket = 11;
        } else if (ratio < 0) {
            this.angleBucket = 12;
        }
    }

    /**
     * The shooter's position goes into intData, and parent2 links the shot back to this object.
     * vx, vy, life and power are cut to short and kindId to byte, so values must fit those ranges.
     */
    private void spawnProjectile(int x, int y, int vx, int vy, int kindId, int life, int power) {
        SceneObject shot = new SceneObject(104);
        shot.posX = x;
        shot.posY = y;
        shot.intData[0] = this.posX;
        shot.intData[1] = this.posY;
        shot.shortData[1] = (short)vx;
        shot.shortData[2] = (short)vy;
        shot.shortData[0] = (short)life;
        shot.shortData[5] = (short)power;
        shot.byteData[0] = (byte)kindId;
        shot.state = 1;
        shot.parent2 = this;
        GameEngine.addSprite(shot);
    }

    /**
     * Effect 0 means none. Effect 24 counts through the global GameEngine.shotCounter and spawns
     * only on every third call. The template's animation is copied only when its byteData[6] is
     * -1.
     */
    private static void spawnEffect(int x, int y, int effect) {
        if (effect == 0) {
            return;
        }
        if (effect == 24) {
            GameEngine.shotCounter = GameEngine.shotCounter + 1;
            if (GameEngine.shotCounter % 3 != 0) return;
        }
        SceneObject shot = new SceneObject(10);
        shot.byteData[0] = (byte)effect;
        shot.shortData[0] = (short)(GameEngine.engine.selectedIndex + 1);
        shot.posX = x;
        shot.posY = y;
        shot.state = 1;
        SceneObject shotTemplate = GameEngine.getSpriteById(effect);
        byte linked = shotTemplate.byteData[6];
        if (linked == -1) {
            byte seq = shotTemplate.byteData[7];
            shot.animation = shotTemplate.animation;
            shot.setSequence(seq);
        }
        GameEngine.addSprite(shot);
    }

    /**
     * byteData[3] on the kind 6 group counts members still alive. Each call before the last only
     * lowers it, and the rest runs only when the count is 1 or less. Groups owned by a kind 31
     * object, or whose byteData[2] is -1, give no reward.
     */
    private void tryFireGroup() {
        if (this.parent2 == null) {
            return;
        }
        if (this.parent2.kind != 6) {
            System.out.println(new StringBuffer().append("NOT GROUP ").append(this.parent2.kind).toString());
            return;
        }
        if (this.parent2.byteData[3] > 1) {
            this.parent2.byteData[3] = (byte)(this.parent2.byteData[3] - 1);
            return;
        }
        if (this.parent2.parent2 != null && this.parent2.parent2.kind == 31) {
            return;
        }
        if (this.parent2.byteData[2] == -1) {
            return;
        }
        killStreak = killStreak + 1;
        if (killStreak > 0) {
            GameEngine.showKillCount(killStreak);
            // bossSpawned makes sure the event at a streak of 100 fires only once per run of the
            // flag.
            if (!GameEngine.bossSpawned && killStreak >= 100) {
                GameEngine.bossSpawned = true;
                GameEngine.triggerEvent(240, 3, 90, 0);
            }
            SceneObject antenna = new SceneObject(103);
            GameEngine.addSprite(antenna);
            antenna.animation = 4;
            antenna.setSequence(11);
            antenna.byteData[0] = (byte)killStreak;
            antenna.state = 1;
            antenna.posX = this.posX;
            antenna.posY = this.posY;
        }
        this.parent2.byteData[3] = 0;
        if (this.parent2.byteData[4] != 0 && GameEngine.player.shortData[0] != GameEngine.player.shortData[1]) {
            spawnEffect(this.posX, this.posY, this.parent2.byteData[4] & 0xFF);
            return;
        }
        // Groups of more than two children drop effect 24, which spawnEffect limits to one in
        // three.
        if (this.parent2.children.length > 2) {
            spawnEffect(this.posX, this.posY, 24);
        }
    }

    /**
     * Re-rolls until the index differs from the previous one. hitCount is static, so "previous"
     * spans all objects, and offsets needs at least two entries or the loop never ends.
     */
    private void addAtOffset(SceneObject sprite) {
        int index;
        // pick a random offset different from the previous one
        for (index = GameEngine.nextRandom(offsets.length); index == hitCount; index = GameEngine.nextRandom(offsets.length));
        hitCount = index;
        // Offsets are whole units shifted into fixed point. The sprite is placed 20 units below
        // this object.
        sprite.posX = this.posX + (offsets[index] << 8);
        int baseY = this.posY;
        sprite.posY = baseY + 20 * 256;
        sprite.shortData[1] = 256;
        // A sprite whose x falls outside 0 < x < width is dropped and not added.
        if (sprite.posX >> 8 > 0 && sprite.posX >> 8 < MapLayout.width) {
            GameEngine.addSprite(sprite);
        }
    }

    /**
     * Path state: shortData[0] is steps left in the segment, [1] is the read cursor into the
     * template script, [2] is the segment type and [9] is the segment length. In the script, type
     * 0 is followed by a duration and a total dx, dy, and type 1 by a duration and two control
     * offsets. -1 ends the script.
     */
    private void updateBehavior() {
        byte type = this.byteData[7];
        int index = 0;
        if (type == 0) {
            index = this.byteData[9] & 0xFF;
        } else if (type == 3) {
            index = this.byteData[11] & 0xFF;
        } else if (type == 2) {
            index = this.byteData[10] & 0xFF;
        }
        if (this.shortData[0] > 0) {
            if (type == 0 && this.state != 7) {
                SceneObject shot = null;
                // Spawns every shortData[9] / byteData[5] steps, so 60 steps with byteData[5] = 3
                // gives one every 20 steps. byteData[5] must not exceed shortData[9], or the
                // divisor is 0.
                if (this.byteData[5] != 0 && this.shortData[0] % (this.shortData[9] / this.byteData[5]) == 0) {
                    (shot = new SceneObject(36)).shortData[2] = 1024;
                    this.addAtOffset(shot);
                }
                if (this.byteData[6] != 0 && this.shortData[0] % (this.shortData[9] / this.byteData[6]) == 0) {
                    (shot = new SceneObject(40)).shortData[3] = 100;
                    shot.shortData[4] = 100;
                    shot.shortData[2] = 120;
                    this.addAtOffset(shot);
                }
            }
            this.shortData[0] = (short)(this.shortData[0] - 1);
            if (this.shortData[2] == 1) {
                this.stepBezier();
            } else if (this.shortData[2] == 0) {
            	// The total displacement is spread evenly: dx 30 over 10 steps is 768 per step,
            	// which is 3 units.
            	int dx = (this.shortData[3] << 8) / this.shortData[9];
	            int dy = (this.shortData[4] << 8) / this.shortData[9];
                this.posX += dx;
                this.posY += dy;
            }
        } else {
            SceneObject pattern = GameEngine.getSpriteTemplate(index);
            if (pattern.kind != 11) {
                return;
            }
            short[] values = pattern.shortData;
            int i = this.shortData[1];
            if (values[i] == -1) {
                // Types 0 and 3 restart the script. Type 0 also jumps back to its home point
                // (shortData[14], [15]) in whole units.
                if (type == 0 || type == 3) {
                    this.shortData[1] = 0;
                    this.shortData[0] = 0;
                    this.frame = 0;
                    if (type == 0) {
                        this.posX = this.shortData[14] << 8;
                        this.posY = this.shortData[15] << 8;
                    }
                    return;
                }
                if (type == 2) {
                    // Type 2 runs its script once, then drops children[0], switches to type 3 and
                    // wakes every child that isn't kind 2.
                    GameEngine.removeSprite(this.children[0]);
                    this.children[0] = null;
                    this.shortData[1] = 0;
                    this.shortData[0] = 0;
                    this.frame = 0;
                    this.byteData[7] = 3;
                    GameEngine.saveLevelProgress();
                    for (int index2 = 0; index2 < this.children.length; index2++) {
                        SceneObject seg = this.children[index2];
                        if (seg != null && seg.kind != 2) {
                            seg.state = 1;
                        }
                    }
                }
            }
            this.shortData[2] = values[i++];
            switch (this.shortData[2]) {
                case 0: {
	                short dur0 = values[i++];
	                short dxPer = values[i++];
	                short dyPer = values[i++];
	                this.shortData[0] = (short)dur0;
	                this.shortData[3] = (short)dxPer;
	                this.shortData[4] = (short)dyPer;
	                this.shortData[9] = this.shortData[0];
	                break;
	            }
                case 1: {
	                this.shortData[0] = values[i++];
	                short c1x = values[i++];
	                short c1y = values[i++];
	                short c2x = values[i++];
	                short c2y = values[i++];
	                // The start point is kept in whole units, so the fraction of the position is
	                // dropped.
	                this.shortData[3] = (short)(this.posX >> 8);
	                this.shortData[4] = (short)(this.posY >> 8);
	                this.shortData[5] = (short)(this.shortData[3] + c1x);
	                this.shortData[6] = (short)(this.shortData[4] + c1y);
	                this.shortData[7] = (short)(this.shortData[3] + c2x);
	                this.shortData[8] = (short)(this.shortData[4] + c2y);
	                this.shortData[9] = this.shortData[0];
	                this.shortData[0] = (short)(this.shortData[0] - 1);
	                this.stepBezier();
	                break;
	            }
            }
            this.shortData[1] = (short)i;
        }
    }

    private void updateMotion() {
        int motion = -1;
        // A byteData[7] of -1 selects homing. A value of 0 inherits byteData[5] from the kind 6
        // group, or else from the grandparent. 0 after that means falling straight down.
        if (this.byteData[7] != -1) {
            motion = this.byteData[7] & 0xFF;
        }
        if (motion == 0 && this.parent2 != null) {
	        if (this.parent2.kind == 6) {
	            motion = this.parent2.byteData[5] & 0xFF;
	        } else if (this.parent2.parent2 != null) {
                motion = this.parent2.parent2.byteData[5] & 0xFF;
            }
        }
        if (motion != 0) {
	        switch (motion) {
	            case -1: {
	                // homing towards the player
	                SceneObject seg;
	                int dx = 0;
	                int dy = 0;
	                seg = this;
	                dx = seg.shortData[3];
	                dy = seg.shortData[4];
	                // For the first 16 frames the object keeps its launch velocity. After that it
	                // steers toward the player at speed shortData[5], dropping to 0 within 80
	                // units (20480). It also adds a sideways term that needs shortData[6] to be
	                // nonzero.
	                if (seg.frame > 15) {
	                    int dxp = GameEngine.player.posX - seg.posX;
	                    int dyp = GameEngine.player.posY - seg.posY;
	                    int dist = GameEngine.approxDistance(dxp, dyp);
	                    short d = seg.shortData[5];
	                    if (dist <= 20480) {
	                        d = 0;
	                    }
	                    dyp += seg.shortData[7] * 256;
	                    dxp += seg.shortData[7] * 256;
	                    int vx = d * dxp / dist;
	                    int vy = d * dyp / dist;
	                    vx += seg.shortData[9] * dyp / seg.shortData[6];
	                    vy += -seg.shortData[9] * dxp / seg.shortData[6];
	                    dx = vx;
	                    dy = vy;
	                }
	                seg.posX += dx;
	                seg.posY += dy;
	                // Facing is updated only on even frames.
	                if ((seg.frame & 0x1) == 0) {
	                    seg.setDirectionAngle(dx, dy);
	                }
	                return;
	            }
	            case 1: {
	                // On the first call with zero velocity, it aims once at the player with speed
	                // shortData[16] and keeps that velocity from then on.
	                if (this.shortData[3] != 0 || this.shortData[4] != 0) {
	                    this.posX += this.shortData[3];
	                    this.posY += this.shortData[4];
	                    boolean visible = this.posX > 0 && this.posX < MapLayout.width << 8 && this.posY > 0 && this.posY < MapLayout.height << 8;
	                    // shortData[9] records that the object has been on screen. It is removed
	                    // (state 3) only after it was visible and then left, so objects that start
	                    // off screen survive until they enter.
	                    if (this.shortData[9] == 0 && visible) {
	                        this.shortData[9] = 1;
	                    }
	                    if (visible || this.shortData[9] != 1) {
	                        return;
	                    }
	                    break;
	                } else {
	                    int dx = GameEngine.player.posX - this.posX;
	                    int dy = GameEngine.player.posY - this.posY;
	                    int dist = GameEngine.approxDistance(dx, dy);
	                    this.shortData[3] = (short)(this.shortData[16] * dx / dist);
	                    this.shortData[4] = (short)(this.shortData[16] * dy / dist);
	                    this.setDirectionAngle(dx, dy);
	                    return;
	                }
	            }
	            default: {
	                this.updateScripted(motion, false);
	                // The script owns the object's lifetime, so falling through to state 3 here is
	                // skipped.
	                return; // No state change for scripted movement
	            }
	        }
        }
        else {
	        if ((this.byteData[4] & 0xFF) == 146 || (this.byteData[4] & 0xFF) == 230) {
	            // While `enabled` is set, the speed drops to a fifth: 500 - 400 = 100, and 7 - 5 =
	            // 2, since the part removed rounds down.
	            this.posY += applyReduction(this.shortData[16], true);
	        } else {
	            this.posY += this.shortData[16];
	        }
	        if (this.posY >> 8 <= MapLayout.height) {
	            return;
	        }
	        // Falling past the bottom ends the kill streak unless the template is 2.
	        if ((this.byteData[4] & 0xFF) != 2) {
	            killStreak = 0;
	        }
        }
        this.state = 3;
    }

    private void updateScripted(int target, boolean flag) {
        if (this.shortData[0] > 0) {
            this.shortData[0] = (short)(this.shortData[0] - 1);
            if (this.shortData[2] == 1) {
                this.stepBezier();
            } else if (this.shortData[2] == 0) {
                int dx = (this.shortData[3] << 8) / this.shortData[9];
                int dy = (this.shortData[4] << 8) / this.shortData[9];
                this.posX = this.posX + dx;
                this.posY = this.posY + dy;
            }
        } else {
            SceneObject pattern = GameEngine.getSpriteTemplate(target);
            if (pattern.kind != 11) {
                return;
            }
            short[] values = pattern.shortData;
            int i = this.shortData[1];
            // At the end of the script, a nonzero flag (own byteData[8], or else inherited from
            // the group) switches motion to byteData[8] and resets the path. Otherwise the object
            // is retired.
            if (values[i] == -1) {
                int nextFlag = this.byteData[8];
                if (nextFlag == 0 && this.parent2 != null) {
                    if (this.parent2.kind == 6) {
                        nextFlag = this.parent2.byteData[6] & 0xFF;
                    } else if (this.parent2.parent2 != null) {
                        nextFlag = this.parent2.parent2.byteData[6] & 0xFF;
                    }
                }
                if (nextFlag != 0) {
                    this.byteData[7] = this.byteData[8];
                    this.byteData[8] = 0;
                    this.shortData[1] = 0;
                    this.shortData[0] = 0;
                    this.shortData[3] = 0;
                    this.shortData[4] = 0;
                    this.frame = 0;
                    if ((this.byteData[4] & 0xFF) == 191 && this.state == 1) {
                        this.animation = 16;
                        this.setSequence(2);
                        this.state = 8;
                    }
                    if ((this.byteData[4] & 0xFF) != 191) {
	                    // This clears the case 1 on-screen flag in updateMotion, so the new motion
	                    // starts as not yet seen.
	                    this.shortData[9] = 0;
	                }
                } else {
	                this.state = 3;
	                if ((this.byteData[4] & 0xFF) != 2) {
	                    killStreak = 0;
	                }
	                if ((this.byteData[4] & 0xFF) == 35 && this.parent2 != null && this.parent2.kind == 6) {
	                    this.parent2.byteData[3] = (byte)(this.parent2.byteData[3] - 1);
	                }
	            }
	            return;
            }
            this.shortData[2] = values[i++];
            switch (this.shortData[2]) {
                case 0: {
	                short dur = values[i++];
	                short dxPer = values[i++];
	                short dyPer = values[i++];
	                this.shortData[0] = (short)dur;
	                this.shortData[3] = (short)dxPer;
	                this.shortData[4] = (short)dyPer;
	                this.shortData[9] = this.shortData[0];
	                this.setDirectionAngle(dxPer, dyPer);
	                break;
	            }
                case 1: {
		            this.shortData[0] = values[i++];
		            short c1x = values[i++];
		            short c1y = values[i++];
		            short c2x = values[i++];
		            short c2y = values[i++];
		            this.shortData[3] = (short)(this.posX >> 8);
		            this.shortData[4] = (short)(this.posY >> 8);
		            this.shortData[5] = (short)(this.shortData[3] + c1x);
		            this.shortData[6] = (short)(this.shortData[4] + c1y);
		            this.shortData[7] = (short)(this.shortData[3] + c2x);
		            this.shortData[8] = (short)(this.shortData[4] + c2y);
		            this.shortData[9] = this.shortData[0];
		            this.shortData[0] = (short)(this.shortData[0] - 1);
		            this.stepBezier();
		            break;
		        }
            }
            this.shortData[1] = (short)i;
        }
    }

    private void alertNearbyEnemies() {
        short radius = this.shortData[1];
        int rangeSq = radius * radius;
        if (radius == 0) {
            return;
        }
        for (int index = 0; index < GameEngine.spriteCount; index++) {
            SceneObject enemy = GameEngine.sprites[index];
            if (enemy.kind == 8) {
                if (enemy.state == 1 || enemy.state == 6) {
                    // The shift applies to the difference, because - binds tighter than >>.
                    // Squaring whole units keeps distSq inside int range.
                    int dx = this.posX - enemy.posX >> 8;
                    int dy = this.posY - enemy.posY >> 8;
                    int distSq = dx * dx + dy * dy;
                    // A strict comparison: an enemy exactly at the radius is not hit. Only kind 8
                    // enemies in state 1 or 6 take the 20 damage.
                    if (distSq < rangeSq) {
                        enemy.takeDamage(20, false);
                    }
                }
            }
        }
    }
    
    /**
     * Draws a particle at a random point inside one cell of a 3x3 grid over the box. A slot
     * outside 0..8 falls back to the top-left cell.
     */
    private static void drawAt(int x, int y, int width, int height, int slot, int color) {
        int px = x;
        int py = y;
        int cellW = width / 3;
        int cellH = height / 3;
        switch (slot) {
            case 0: // top left
                px = x;
                py = y;
                break;
            case 1: // bottom right
                px = x + (cellW * 2);
                py = y + (cellH * 2);
                break;
            case 2: // top right
                px = x + (cellW * 2);
                py = y;
                break;
            case 3: // bottom left
                px = x;
                py = y + (cellH * 2);
                break;
            case 4: // center
                px = x + cellW;
                py = y + cellH;
                break;
            case 5: // bottom center
                px = x + cellW;
                py = y + (cellH * 2);
                break;
            case 6: // top centre
                px = x + cellW;
                py = y;
                break;
            case 7: // middle left
                px = x;
                py = y + cellH;
                break;
            case 8: // middle right
                px = x + (cellW * 2);
                py = y + cellH;
                break;
        }
        // add random offset within cell
        int rx = px + GameEngine.nextRandom(cellW);
        int ry = py + GameEngine.nextRandom(cellH);
        GameEngine.drawParticle(rx, ry, null, color);
    }

    /**
     * Zeroing remaining makes the next drawFrame call fire at once.
     */
    public final void resetCounters() {
        this.frame = 0;
        this.fillLevel = 0;
        this.remaining = 0;
    }
}
