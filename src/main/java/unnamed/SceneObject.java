/*
 * Runs every game object kind through one class. The constructor sizes the generic byte, short and
 * int arrays for the kind, decodeFrom fills them from a level or screen stream and recurses into
 * nested children, update advances one tick of kind-specific behaviour and then frame, and paint
 * draws the result. Damage starts from collision checks in update and goes through takeDamage,
 * which sends kind 8 to applyDamage and lets other kinds use their own hit-point fields. A kill
 * then feeds group streaks, drops and GameEngine counters. Much of the state is static and shared
 * between objects: the contact flags read by applyReduction, the player knockback vector, lean,
 * killStreak and the running decode offsets offsetA and offsetB, so the order of updates within a
 * tick matters. Kinds 45 to 51 make up menu and HUD screens, painted by paintElement and driven by
 * updateLogic and handleInput.
 */
package unnamed;

import java.io.IOException;

import com.ea.sdk.SDKMIDlet;

/**
 * Game object whose per-tick behaviour is chosen by kind. Positions are fixed-point with 8
 * fractional bits: posX >> 8 is the pixel column, and n << 8 turns n pixels into position units
 * (20 px is 5120).
 * Each object stores its kind-specific data in generic byte, short and int arrays whose meaning
 * depends on kind. Most kinds store positions multiplied by 256. Kinds 7, 46, 47, 49, 50 and 51
 * store them as read.
 */
public final class SceneObject implements GameConstants
{
  /** 种类 **/
  int kind;

  /**
   * Read from the stream for kinds 4, 7, 9, 11 and 14. The player uses
   * GameEngine.weaponTemplate.id as its default shot type.
   */
  int id;

  /**
   * Bit field. Bits 0 to 2 are the transform passed to drawCell: bit 0 mirrors x offsets in
   * drawFrames and bit 1 mirrors y, and bit 2 also rotates a kind-31 spawner's launch velocity.
   * Bit 0x20 marks a finished animation, and bit 0x800 makes advanceFrame hold the last point
   * instead of looping. setDirectionAngle overwrites the whole field with 0 or 1, which clears the
   * other bits.
   */
  int facing;

  /** 坐标 **/
  int posX;

  /**
   * Children of a kind-41 boss hold their offset from the boss in whole pixels after decoding.
   * Kind 43 shifts that offset back up by 8 bits and adds the boss position.
   */
  int posY;

  /**
   * Meaning depends on kind. Menu elements use it as the updateTimer countdown and x offset (0
   * means not started, -1 means settled). The mode of a hudRoot holds the score total that element
   * type 8 displays.
   */
  int mode;

  /**
   * Codes shared across kinds: 0 dormant, 1 active, 2 dying, 3 finished. takeDamage ignores
   * objects in 2 or 3, and followers drop owners in those states. Other values are kind-specific:
   * for kind 8, 5 is thrown, 6 held or waiting, 7 attacking and 8 the template-191 pause. Kind-43
   * emitters use 101 to 103.
   */
  int state;

  /**
   * Incremented by update after each kind's logic. Many kinds set it to 0 to time their next
   * phase, and fireWeapon, the lock-on and the grab all measure intervals against it.
   */
  int frame;

  /**
   * Ticks left in the sink-back after a kind-33 boost ends. It is decremented on every kind-33
   * tick, and only values above zero have any effect.
   */
  static int sinkTicks = 0;

  private static int allocCount;

  /**
   * Kind-specific storage sized in the constructor. Each index means something different for each
   * kind, so code must only touch indexes its kind allocated.
   */
  byte[] byteData;

  short[] shortData;

  int[] intData;

  /**
   * Kinds 6, 8, 18, 30, 36, 40 and 41 set it to GameEngine.sceneRoot in the constructor, and kinds
   * 10, 24 and 32 set it in decodeFrom. Kinds 10 and 30 check it before timing their release on
   * sceneRoot.frame. Scroll layers only wake kind-8 objects whose parent equals theirs.
   */
  SceneObject parent;

  /**
   * Owner link. It points to the kind-6 group for enemies, the player for drones and player beams,
   * the boss for emitters and beams, the followed object for effects, and GameEngine.hudRoot for
   * many menu elements.
   */
  SceneObject parent2;

  /**
   * Owned objects. This is group members for kind 6, strip tiles and parts for scroll layers, gate
   * posts for kind 28, menu rows for kinds 45 and 47, and the 20 kind-5 slots of the registry.
   */
  SceneObject[] children;

  /**
   * Extra object the player updates each tick in state 1 or 4. A finished kind-21 effect whose
   * parent2 is the player clears it.
   */
  SceneObject attached;

  /**
   * Set during a kind 24/32 update when any kind-2 child touches the player. It is cleared at the
   * start of each such update.
   */
  private static boolean contactThisTick;

  /**
   * Read by applyReduction, which cuts speeds by 80% while it is set, and by kind 33 to boost its
   * rise.
   */
  public static boolean inContact;

  /**
   * Kind 33's copy of inContact from its previous tick. It is used to find the tick on which a
   * contact ends.
   */
  public static boolean wasInContact;

  /**
   * Next free slot in a kind-18 object's parent2.children for the shots it launches. It is static,
   * so every kind-18 object shares it.
   */
  private static int childCount;

  /**
   * Kind 31 only. It is 0 until the first switch to sequence 6 and 1 afterwards; from then on each
   * finished sequence restarts sequence 12.
   */
  private int altSequence = 0;

  /**
   * Kind 31 keeps its starting member count here and kind 18 keeps its shot count. Objective-label
   * menu elements use it as the frame index of their tick animation.
   */
  byte cycle;

  /**
   * Counts kind-33 ticks spent boosted and is counted back down during the sink. It is static and
   * shared.
   */
  public static int contactTicks;

  /**
   * Lists passed to GameEngine.findNearest. The magnet lists go to the kind-22 magnet and the lock
   * lists to the kind-19 lock-on. The grab lists and ungrabbable go to the kind-39 grab, which
   * also passes them to findFarthest.
   */
  private static int[] magnetStates = new int[] { 1 };

  private static int[] lockStates = new int[] { 1, 6, 4, 8 };

  static final int[] cycleSteps = new int[] { 1, 6, 4, 8 };

  private static int[] grabStates = new int[] { 1 };

  private static int[] magnetKinds = new int[] { 10 };

  private static int[] lockKinds = new int[] { 8, 34, 27, 2, 40 };

  private static int[] grabKinds = new int[] { 8 };

  /**
   * Used only through case 39's findNearest and findFarthest calls. Its values match template ids
   * that other code reads from byteData[4].
   */
  private static int[] ungrabbable = new int[] { 35, 146, 189, 191, 36, 192, 46,
      230, 32, 143 };

  /**
   * The first five entries match lockKinds; the two arrays are kept separately.
   */
  static final int[] sequenceD = new int[] { 8, 34, 27, 2, 40, 28, 18, 41 };

  /**
   * Upper bound on kind-5 objects active at once. activeCount rises when one starts (in decodeFrom
   * or through the kind-13 registry) and falls when one drops off the bottom.
   */
  public static int limit = 0;

  public static int activeCount = 0;

  /**
   * Item codes 1, 2 and 15 picked up by the player are appended to itemQueue. itemCount stops at
   * 5.
   */
  public static int itemCount = 0;

  public static int[] itemQueue = new int[5];

  /**
   * Kind 47 uses it as the x that list rows slide to, and kind 21 as its x offset from parent2. On
   * a hudRoot it is the frame of the type-25 sweep animation.
   */
  int adjustedX;

  /**
   * Kind 47 uses it as the selected row, kind 21 as its y offset from parent2, and kind 45 as the
   * cursor on screens 13 and 14. On a hudRoot it is the selected level or the type-25 sweep
   * position.
   */
  int accum;

  /**
   * Set while a lock-on or a fling grab holds this object. A set flag stops a kind-8 enemy from
   * starting its first attack and keeps a finished lock marker on screen.
   */
  boolean locked = false;

  /**
   * Value of frame when fireWeapon last fired or restarted a burst. resetCounters zeroes it
   * together with frame, so their difference stays meaningful.
   */
  int lastShotFrame;

  int burstShots;

  static int lean = 0;

  static boolean autoFire = true;

  static boolean autoTarget = true;

  private static int knockbackTimer;

  private static int knockX;

  static int knockY;

  static SceneObject leftArm;

  static SceneObject rightArm;

  static int killStreak;

  private static int[] offsets = new int[] { 30, -30, 68, -68 };

  private static int lastOffset;

  private int charge = 0;

  private int sweep = 0;

  private int sweepStep;

  SceneObject target;

  private int childType;

  private static int[] bufferA = new int[10 * GameConstants.SCREEN_HEIGHT];

  private static int[] bufferB = new int[10 * GameConstants.SCREEN_HEIGHT];

  private static int[] pixels = new int[1600];

  private static ImageBuffer image = DisplayFactory.createImage(40, 40);

  static SceneObject registry = new SceneObject(13);

  private static int offsetA = 0;

  private static int offsetB = 0;

  int animation;

  private int sequence;

  private int angleBucket;

  private int counter;

  private static int[] pathPoints = new int[] { 90, 135, 160, 150, 80, 170,
      160, 125, 135, 177, 115, 136, 80, 170 };

  SceneObject(int kindId)
  {
    this.kind = kindId;
    this.state = 0;
    this.animation = Integer.MIN_VALUE;
    switch (kindId)
    {
      case 1:
        this.byteData = new byte[1];
        this.shortData = new short[7];
        break;

      case 2:
        this.byteData = new byte[5];
        this.state = 1;
        break;

      case 5:
          this.byteData = new byte[1];
          this.shortData = new short[2];
          this.animation = 1;
          // register this object in the next free slot of the shared registry
          byte slot = registry.byteData[0]++;
          registry.children[slot] = this;
          break;

        case 3:
          this.byteData = new byte[10];
          this.shortData = new short[3];
          this.animation = 0;
          break;

        case 4:
          this.byteData = new byte[14];
          this.shortData = new short[3];
          this.animation = 4;
          break;

        case 6:
          this.byteData = new byte[7];
          this.shortData = new short[4];
          this.parent = GameEngine.sceneRoot;
          break;

        case 7:
          this.byteData = new byte[14];
          this.shortData = new short[1];
          break;

        case 8:
          this.byteData = new byte[13];
          this.shortData = new short[17];
          this.animation = 3;
          this.parent = GameEngine.sceneRoot;
          break;

        case 9:
          this.byteData = new byte[12];
          this.shortData = new short[3];
          break;

        case 10:
          this.byteData = new byte[1];
          this.shortData = new short[1];
          break;

        case 11:
          this.shortData = new short[256];
          break;

        case 13:
          this.byteData = new byte[1];
          this.children = new SceneObject[20];
          break;

        case 14:
          this.byteData = new byte[8];
          this.shortData = new short[1];
          break;

        case 18:
          this.byteData = new byte[11];
          this.shortData = new short[11];
          this.animation = 13;
          this.parent = GameEngine.sceneRoot;
          this.parent2 = new SceneObject(6);
          this.parent2.byteData[2] = 0;
          this.parent2.byteData[1] = 1;
          GameEngine.addSprite(this.parent2);
          break;

        case 19:
          this.animation = 4;
          setSequence(5);
          break;

        case 22:
          this.animation = 4;
          setSequence(5);
          break;

        case 23:
          this.byteData = new byte[3];
          this.shortData = new short[2];
          break;

        case 24:
          this.shortData = new short[2];
          this.intData = new int[1];
          this.mode = 1;
          break;

        case 25:
          this.byteData = new byte[2];
          break;

        case 27:
          this.byteData = new byte[8];
          this.shortData = new short[1];
          break;

        case 28:
          this.byteData = new byte[8];
          this.animation = 8;
          setSequence(2);
          break;

        case 30:
          this.byteData = new byte[2];
          this.shortData = new short[3];
          this.parent = GameEngine.sceneRoot;
          this.mode = 3;
          break;

        case 31:
          this.byteData = new byte[13];
          this.shortData = new short[2];
          this.parent2 = new SceneObject(6);
          this.parent2.parent2 = this;
          this.parent2.byteData[1] = 1;
          GameEngine.addSprite(this.parent2);
          break;

        case 32:
          this.shortData = new short[2];
          this.intData = new int[1];
          this.mode = 1;
          break;

        case 33:
          this.shortData = new short[2];
          this.byteData = new byte[1];
          // Construction moves the player as a side effect, to SCREEN_HEIGHT * 64, so
          // GameEngine.player must exist before a kind-33 object is made.
          GameEngine.player.posY = GameConstants.SCREEN_HEIGHT << 6;
          this.animation = 4;
          setSequence(15);
          this.state = 1;
          break;

        case 34:
          this.byteData = new byte[7];
          this.animation = 8;
          setSequence(11);
          break;

        case 36:
          this.intData = new int[2];
          this.shortData = new short[3];
          this.byteData = new byte[1];
          this.shortData[0] = 30;
          this.shortData[2] = 512;
          this.animation = 4;
          setSequence(13);
          this.parent = GameEngine.sceneRoot;
          break;

        case 37:
          this.byteData = new byte[2];
          break;

        case 38:
          this.byteData = new byte[1];
          break;

        case 40:
          this.shortData = new short[7];
          this.shortData[0] = 30;
          this.animation = 4;
          this.parent = GameEngine.sceneRoot;
          break;

        case 41:
          this.byteData = new byte[12];
          this.shortData = new short[16];
          this.animation = 12;
          this.parent = GameEngine.sceneRoot;
          break;

        case 43:
          this.shortData = new short[6];
          break;

        case 45:
          this.byteData = new byte[3];
          this.shortData = new short[2];
          break;

        case 46:
          this.byteData = new byte[6];
          this.shortData = new short[1];
          break;

        case 47:
          this.byteData = new byte[5];
          this.shortData = new short[5];
          break;

        case 48:
          this.byteData = new byte[1];
          this.shortData = new short[1];
          break;

        case 49:
          this.byteData = new byte[0];
          this.shortData = new short[2];
          break;

        case 50:
          this.byteData = new byte[4];
          this.shortData = new short[4];
          break;

        case 51:
          this.byteData = new byte[3];
          this.shortData = new short[3];
          break;

        case 100:
          this.byteData = new byte[1];
          this.parent2 = GameEngine.player;
          // Addition binds tighter than the shift, so this is (SCREEN_HEIGHT + 10) * 256; a
          // SCREEN_HEIGHT of 100 would give 28160.
          this.posY = (GameConstants.SCREEN_HEIGHT + 10 << 8);
          this.animation = 0;
          break;

        case 103:
          this.byteData = new byte[1];
          this.mode = 3;
          break;

        case 104:
          this.animation = 4;
          this.byteData = new byte[1];
          this.shortData = new short[6];
          this.intData = new int[2];
          break;

        case 105:
          this.shortData = new short[2];
          break;

        case 106:
          this.shortData = new short[3];
          this.intData = new int[2];
          this.mode = 3;
          this.frame = 0;
    }

    if (isInteractive()) {
      GameEngine.interactiveCount++;
    }
    if (this.kind == 27) {
      GameEngine.kind27Count++;
    } else if (this.kind == 31) {
      GameEngine.kind31Count++;
    } else if ((this.kind == 36) || (this.kind == 40))
      GameEngine.kind36Or40Count++;
  }

    // Runs one step of this object's behaviour, chosen by its kind.
    final void update() {
        switch (kind) {
            default:
                break;

            case 3: // '\003'
                {
                    if (state != 1 && this.state != 4) {
                        if (this.state == 2) {
                            this.advanceFrame();
                            if (this.isFinished()) {
                                this.state = 3;
                                GameEngine.playerDeaths++;
                                this.frame = 0;
                                GameEngine.onPlayerDead();
                            }
                        }
                        break;
                    }
                    this.advanceFrame();
                    GameEngine.escortLeft.update();
                    GameEngine.escortRight.update();
                    if (this.attached != null) {
                        this.attached.update();
                    }
                    if (GameEngine.regenEnabled && this.frame % GameEngine.regenInterval == 0) {
                        this.shortData[0] += GameEngine.regenAmount;
                        if (this.shortData[0] > this.shortData[1]) {
                            this.shortData[0] = this.shortData[1];
                        }
                    }
                    if (this.shortData[0] <= 0) {
                        GameEngine.onPlayerKilled();
                        this.state = 2;
                        this.animation = 3;
                        this.setSequence(0);
                    }
                    if (this.state == 4 && this.isFinished()) {
                        this.state = 1;
                    }
                    int moveX = 0;
                    int moveY = 0;
                    int speedX = applyReduction(this.byteData[5], true) << 8;
                    boolean boosted = GameEngine.hasPower(14);
                    if (InputState.isKeyDown(2052)) {
                        moveX = -speedX;
                        if (boosted && lean > 0) {
                            lean = 0;
                        }
                        if (lean >= -13) {
                            lean--;
                        }
                    } else if (InputState.isKeyDown(8200)) {
                        moveX = speedX;
                        if (boosted && lean < 0) {
                            lean = 0;
                        }
                        if (lean <= 13) {
                            lean++;
                        }
                    } else {
                        if (lean > 0) {
                            lean--;
                        }
                        if (lean < 0) {
                            lean++;
                        }
                        if (boosted) {
                            lean = 0;
                        }
                    }
                    if (!GameEngine.movedUp && !GameEngine.movedDown && GameEngine.roll != 0) {
                        GameEngine.roll += GameEngine.roll / -Math.abs(GameEngine.roll);
                    }
                    int speedY = applyReduction(this.byteData[6], true) << 8;
                    if (InputState.isKeyDown(513)) {
                        moveY = -speedY;
                        if (!GameEngine.movedUp) {
                            GameEngine.movedUp = true;
                        }
                        if (++GameEngine.roll > 10) {
                            GameEngine.roll = 9;
                        }
                    }
                    if (InputState.isKeyDown(32770)) {
                        moveY += speedY;
                        if (!GameEngine.movedDown) {
                            GameEngine.movedDown = true;
                        }
                        if (--GameEngine.roll < -10) {
                            GameEngine.roll = -9;
                        }
                    }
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
                    knockX = (knockX << 2) / 5;
                    knockY = (knockY << 2) / 5;
                    if (++knockbackTimer > 10) {
                        knockX = 0;
                        knockY = 0;
                        knockbackTimer = 0;
                    } else if (knockX != 0 || knockY != 0) {
                        moveX = 0;
                        moveY = 0;
                    }
                    if (this.state == 1) {
                        if (lean <= 1 && lean >= -1) {
                            this.setAnimationIfChanged(0);
                            if (boosted && GameEngine.roll > 0) {
                                this.setAnimationIfChanged(18);
                            }
                        } else if (!boosted) {
                            if (lean <= -13) {
                                this.setAnimationIfChanged(9);
                            } else if (lean < -10) {
                                this.setAnimationIfChanged(8);
                            } else if (lean < -6) {
                                this.setAnimationIfChanged(7);
                            } else if (lean < -1) {
                                this.setAnimationIfChanged(6);
                            } else if (lean >= 13) {
                                this.setAnimationIfChanged(13);
                            } else if (lean > 10) {
                                this.setAnimationIfChanged(12);
                            } else if (lean > 6) {
                                this.setAnimationIfChanged(11);
                            } else if (lean > 1) {
                                this.setAnimationIfChanged(10);
                            }
                        } else if (lean < -1) {
                            this.setAnimationIfChanged(17);
                        } else if (lean > 1) {
                            this.setAnimationIfChanged(16);
                        }
                    }
                    this.posX += moveX + knockX;
                    this.posY += moveY + knockY;
                    if (boosted) {
                        this.posX += moveX + knockX;
                        this.posY += moveY + knockY;
                    }
                    if (this.posX >> 8 < 20) {
                        this.posX = 5120;
                    }
                    if (this.posX >> 8 > MapLayout.SCREEN_WIDTH - 20) {
                        this.posX = MapLayout.SCREEN_WIDTH - 20 << 8;
                    }
                    if (this.posY >> 8 < 50) {
                        this.posY = 12800;
                    }
                    if (this.posY >> 8 > MapLayout.SCREEN_HEIGHT - 20) {
                        this.posY = MapLayout.SCREEN_HEIGHT - 20 << 8;
                    }
                    int centerOffset;
                    int parallax = (centerOffset = (MapLayout.SCREEN_WIDTH >> 1) - (this.posX >> 8)) * GameEngine.parallaxRange / (MapLayout.SCREEN_WIDTH >> 1);
                    GameEngine.parallaxNear = parallax * 4 / 100;
                    GameEngine.parallaxFar = (parallax * 4 << 1) / 100;
                    if (!GameEngine.laserActive) {
                        int shotType = GameEngine.weaponTemplate.id;
                        if (GameEngine.hasPower(4)) {
                            shotType = 15;
                        }
                        int shotKind = 1;
                        if (GameEngine.hasPower(4)) {
                            shotKind = 5;
                        }
                        // Both branches fire the same shot 33 px (8448) above. Manual fire needs
                        // fireHeld; auto fire needs a current weapon.
                        if (!GameEngine.autoFireMode && GameEngine.fireHeld && autoFire) {
                            this.fireWeapon(shotKind, shotType, this.posX, this.posY - 8448, 0);
                        } else if (GameEngine.autoFireMode && GameEngine.currentWeapon != null && autoFire) {
                            this.fireWeapon(shotKind, shotType, this.posX, this.posY - 8448, 0);
                        }
                        if (GameEngine.hasPower(11)) {
                            int armLevel;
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
                    posY -= 800;
                    if (posY < GameEngine.player.posY) {
                        posY = GameEngine.player.posY;
                    }
                    if (GameEngine.hasPower(14)) {
                        posY -= 800;
                    }
                    if (byteData[0] == 0) {
                        posX = GameEngine.player.posX - 0x2800;
                    } else {
                        posX = GameEngine.player.posX + 0x2800;
                    }
                    // This condition is true whenever autoFireMode or fireHeld is set.
                    if (GameEngine.autoFireMode || !GameEngine.autoFireMode && GameEngine.fireHeld) {
                        fireWeapon(1, 3, posX, posY - 33 * 256, 0);
                    }
                }
                break;

            case 33: // '!'
                {
                    if (GameEngine.currentLevel == 6 && GameEngine.stageIndex == GameEngine.stageCount - 1) {
                        GameEngine.removeSprite(this);
                        return;
                    }
                    if (state != 1) {
                        return;
                    }
                    advanceFrame();
                    short riseBase;
                    int boostedRise = (riseBase = shortData[0]) + 80 * (riseBase * 80 / 100);
                    int rise = inContact ? boostedRise : riseBase;
                    // contactTicks counts ticks spent boosted. wasInContact holds last tick's
                    // inContact, so a boost ending loads sinkTicks with that count.
                    contactTicks += inContact ? 1 : 0;
                    if (wasInContact && !inContact) {
                        sinkTicks = contactTicks;
                    }
                    wasInContact = inContact;
                    // For sinkTicks ticks after a boost ends, the rise becomes base minus boosted
                    // rise, which is negative, so the level sinks back by the amount each boosted
                    // tick added.
                    if (--sinkTicks > 0) {
                        rise -= boostedRise;
                        contactTicks--;
                    }
                    posY -= rise;
                    int level = shortData[1] - (posY >> 8);
                    for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                        SceneObject other;
                        if (((other = GameEngine.objects[idx]).kind == 8 || other.kind == 27 || other.kind == 31) && (other.state == 1 || other.state == 6)
                                && other.posY >> 8 >= MapLayout.SCREEN_HEIGHT - level) {
                            other.takeDamage(100, false);
                        }
                    }
                    for (int idx = 0; idx < GameEngine.backgroundCount; idx++) {
                        SceneObject other;
                        if ((other = GameEngine.backgroundObjects[idx]).kind == 44 && other.state != 1 && other.posY >> 8 >= MapLayout.SCREEN_HEIGHT - level + 25) {
                            GameEngine.spawnDebris(other.posX, other.posY, other, 0);
                            other.state = 1;
                        }
                    }
                    if (GameEngine.player.posY >> 8 >= MapLayout.SCREEN_HEIGHT - level - 40) {
                        GameEngine.hurtPlayer(this.byteData[0], 0, 0, false);
                    }
                    break;
                }

            case 105: // 'i'
                if (state == 1) {
                    shortData[1] += 7;
                    if (shortData[1] > shortData[0]) {
                        state = 3;
                        return;
                    }
                    damageNearbyEnemies();
                }
                break;

            case 103: // 'g'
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
                    posX += parent2.posX - intData[0];
                    posY += parent2.posY - intData[1];
                    intData[0] = parent2.posX;
                    intData[1] = parent2.posY;
                } else {
                    if (shortData[2] > 0) {
                        shortData[2]--;
                    }
                    if (shortData[2] == 0) {
                        GameEngine.removeSprite(this);
                        break;
                    }
                    posY += shortData[1];
                }
                if (posY >> 8 > MapLayout.SCREEN_HEIGHT) {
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
                    int absX = parent2.posX + (posX << 8);
                    int absY = parent2.posY + (posY << 8);
                    int spaceY = MapLayout.SCREEN_HEIGHT - (absY >> 8);
                    if (state == 1) {
                        if (frame > shortData[3]) {
                            state = 101;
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
                            int[] box = new int[4];
                            if (child.kind == 8) {
                                SceneObject sprite = GameEngine.getTemplate(child.byteData[4] & 0xff);
                                box[0] = (child.posX >> 8) + sprite.byteData[1];
                                box[1] = (child.posY >> 8) + sprite.byteData[2];
                                box[2] = sprite.byteData[3] & 0xff;
                                box[3] = sprite.byteData[4] & 0xff;
                            } else {
                                box[0] = (child.posX >> 8) + child.byteData[1];
                                box[1] = (child.posY >> 8) + child.byteData[2];
                                box[2] = child.byteData[3] & 0xff;
                                box[3] = child.byteData[4] & 0xff;
                            }
                            if (GameEngine.rectOverlap(lowX, 0, 40, lowY, box[0], box[1], box[2], box[3])) {
                                child.takeDamage(50, false);
                            }
                        }
                    }
                    // bullets holds 100 entries of 7 ints. -1 in the first slot marks a free
                    // entry, and slots 1 and 2 hold a fixed-point position.
                    for (int idx = 0; idx < 700; idx += 7) {
                        if (GameEngine.bullets[idx] != -1 && GameEngine.pointInRect(GameEngine.bullets[idx + 1] >> 8, GameEngine.bullets[idx + 2] >> 8, lowX, 0, 40, lowY)) {
                            GameEngine.removeBullet(idx);
                        }
                    }
                    // Lasts while laserActive stays set, up to 250 ticks.
                    if (GameEngine.laserActive && frame <= 250) {
                        break;
                    }
                    GameEngine.player.resetCounters();
                    GameEngine.laserActive = false;
                    GameEngine.removeSprite(this);
                    if (autoFire) {
                        GameEngine.player.resetCounters();
                    }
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
                        if (frame % 6 == 0) {
                            GameEngine.spawnAt(posX + (this.byteData[1] + GameEngine.nextRandom(this.byteData[3]) << 8), posY + (this.byteData[2] + GameEngine.nextRandom(this.byteData[4]) << 8), 0);
                            break;
                        }
                    }
                    if (this.byteData[7] == 0 || this.byteData[7] == 3) {
                        advanceFrame();
                        updateBehavior();
                        int startIdx;
                        for (int idx = startIdx = this.byteData[7] == 0 ? 0 : 1; idx < children.length; idx++) {
                            SceneObject child;
                            if ((child = children[idx]).kind == 2 && GameEngine.collidesWith(posX, posY, child)) {
                                GameEngine.hurtPlayer(GameEngine.contactDamage, posX, posY, false);
                                takeDamage(GameEngine.player.byteData[7], false);
                                int dxH = GameEngine.player.posX - posX;
                                int dyH = GameEngine.player.posY - posY;
                                int distH = GameEngine.approxDistance(dxH, dyH);
                                knockX = dxH * 1500 / distH;
                                knockY = dyH * 1500 / distH;
                                knockbackTimer = 0;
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
                            posX = MapLayout.SCREEN_WIDTH >> 1 << 8;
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
                    int templateId = this.byteData[4] & 0xff;
                    if (this.state == 6 || this.state == 1 || this.state == 4 || this.state == 8) {
                        SceneObject template = GameEngine.getTemplate(templateId);
                        if (GameEngine.collidesWith(this.posX, this.posY, template)) {
                            if (templateId == 2) {
                                GameEngine.hurtPlayer(GameEngine.getTemplate(templateId).byteData[8] << 8, this.posX, this.posY, false);
                            } else {
                                GameEngine.hurtPlayer(GameEngine.contactDamage, this.posX, this.posY, false);
                            }
                            if (templateId == 2) {
                                GameEngine.resetPowerTimer();
                            }
                            this.takeDamage(GameEngine.player.byteData[7], false);
                            int dxTarget = GameEngine.player.posX - this.posX;
                            int dyTarget = GameEngine.player.posY - this.posY;
                            int dist = GameEngine.approxDistance(dxTarget, dyTarget);
                            knockX = dxTarget * 1500 / dist;
                            knockY = dyTarget * 1500 / dist;
                            knockbackTimer = 0;
                        }
                        if (templateId == 2) {
                            for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                                SceneObject other;
                                if ((other = GameEngine.objects[idx]).kind == 8) {
                                    int otherKind;
                                    SceneObject otherTarget = GameEngine.getTemplate(otherKind = other.byteData[4] & 0xff);
                                    if (other.isCountedEnemy() && otherKind != 2 && (other.state == 6 || other.state == 1 || other.state == 4)) {
                                        SceneObject partner = GameEngine.getTemplate(otherKind);
                                        if (GameEngine.collidesSprites(this.posX >> 8, this.posY >> 8, template, other.posX >> 8, other.posY >> 8, partner)) {
                                            this.applyDamage(partner.byteData[8], false);
                                            other.takeDamage(otherTarget.byteData[8], false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (this.state == 2) {
                        if (templateId == 32) {
                            if (!this.isFinished()) {
                                this.advanceFrame();
                            }
                            this.updateMotion();
                            break;
                        }
                        if (templateId != 35 && templateId != 46 && templateId != 146 && this.kind != 18 && this.kind != 41 && templateId != 192 || this.frame > 40) {
                            if (templateId == 230 && this.frame <= 90) {
                                if (this.frame == 90) {
                                    this.state = 3;
                                    for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                                        SceneObject other;
                                        if ((other = GameEngine.objects[idx]).kind == 24 && other.state == 1) {
                                            other.state = 3;
                                        }
                                    }
                                    break;
                                }
                                this.updateMotion();
                                if (this.frame % 9 == 0) {
                                    SceneObject spawner;
                                    int spread = (spawner = GameEngine.getTemplate(templateId)).byteData[3] >> 1;
                                    for (int idx = 0; idx < this.frame / 9; idx++) {
                                        SceneObject shot;
                                        GameEngine.addSprite(shot = new SceneObject(21));
                                        int radius = GameEngine.nextRandom(spread);
                                        int angle = GameEngine.nextRandom(360);
                                        shot.posX = this.posX + (radius * GameEngine.sin(angle) >> 16 << 8);
                                        shot.posY = this.posY + (radius * GameEngine.cos(angle) >> 16 << 8);
                                        shot.animation = 3;
                                        shot.setSequence(1);
                                    }
                                }
                                break;
                            }
                            if (templateId == 2) {
                                this.advanceFrame();
                                if (!this.isFinished() && this.byteData[7] != 0) {
                                    this.updateScripted(this.byteData[7] & 0xff, false);
                                }
                            }
                            this.advanceFrame();
                            if (this.isFinished()) {
                                this.state = 3;
                                spawnEffect(this.posX, this.posY, this.byteData[6] & 0xff);
                            }
                            break;
                        }
                        int frameIdx = GameEngine.actorSheet[this.animation].getPointTile(this.sequence, this.angleBucket);
                        GameEngine.actorSheet[this.animation].computeBounds(frameIdx, 0, 0, 0);
                        int spanY = TileLayer.bounds[3] - TileLayer.bounds[1] << 8;
                        int spanX = TileLayer.bounds[2] - TileLayer.bounds[0] << 8;
                        int left = this.posX - spanX / 2;
                        int top = this.posY - spanY / 2;
                        if (this.frame == 40) {
                            this.animation = 3;
                            this.setSequence(0);
                            spawnDebrisInCell(left, top, spanX, spanY, 4, 0);
                            spawnDebrisInCell(left, top, spanX, spanY, 5, 1);
                            spawnDebrisInCell(left, top, spanX, spanY, 6, 1);
                            break;
                        }
                        if (this.frame % 4 == 0) {
                            int burstIndex = this.frame / 4 % 9;
                            burstIndex += 2;
                            spawnDebrisInCell(left, top, spanX, spanY, burstIndex % 9, 1);
                            burstIndex++;
                            spawnDebrisInCell(left, top, spanX, spanY, burstIndex % 9, 0);
                            burstIndex++;
                            spawnDebrisInCell(left, top, spanX, spanY, burstIndex % 9, 1);
                        }
                        break;
                    }
                    if (this.state != 1 && this.state != 4 && this.state != 7) {
                        if (this.state == 5) {
                            int flip;
                            if ((flip = this.posX < GameEngine.player.posX ? 1 : 0) != 0) {
                                this.facing = 1;
                            }
                            this.advanceFrame();
                            this.posX += this.shortData[3];
                            this.posY += this.shortData[4];
                            if (this.posY >> 8 <= MapLayout.SCREEN_HEIGHT && this.posX >> 8 <= MapLayout.SCREEN_WIDTH && this.posY >> 8 >= 0 && this.posX >> 8 >= 0) {
                                SceneObject template = GameEngine.getTemplate(templateId);
                                if (GameEngine.collidesWith(this.posX, this.posY, template)) {
                                    GameEngine.hurtPlayer(GameEngine.contactDamage, this.posX, this.posY, false);
                                    this.applyDamage(100, false);
                                }
                                for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                                    SceneObject other;
                                    if ((other = GameEngine.objects[idx]).kind != 8 || other == this || other.state != 1 && other.state != 7) {
                                        continue;
                                    }
                                    SceneObject otherTarget = GameEngine.getTemplate(other.byteData[4] & 0xff);
                                    if (GameEngine.collidesSprites(this.posX >> 8, this.posY >> 8, template, other.posX >> 8, other.posY >> 8, otherTarget)) {
                                        GameEngine.flash();
                                        other.takeDamage(GameEngine.hitDamage, false);
                                        this.applyDamage(100, false);
                                        this.state = 3;
                                        GameEngine.burstAt(this.posX, this.posY);
                                    }
                                }
                                if (this.frame % 10 == 0) {
                                    SceneObject spark;
                                    GameEngine.addSprite(spark = new SceneObject(21));
                                    spark.parent2 = this;
                                    spark.adjustedX = -10 + GameEngine.nextRandom(20) << 8;
                                    spark.accum = -10 + GameEngine.nextRandom(20) << 8;
                                    spark.animation = 4;
                                    spark.setSequence(12);
                                }
                                break;
                            }
                            this.state = 3;
                            break;
                        }
                        if (this.state == 6) {
                            if (templateId == 46 || templateId == 143 || templateId == 35 || templateId == 32 || templateId == 146) {
                                if (this.frame > 80) {
                                    this.state = 1;
                                    this.resetCounters();
                                }
                                if (templateId == 146) {
                                    this.posY += applyReduction(this.shortData[16], true);
                                    if (this.posY >> 8 > MapLayout.SCREEN_HEIGHT) {
                                        this.state = 3;
                                    }
                                }
                            } else {
                                this.posY += 256;
                                if (this.posY >> 8 > MapLayout.SCREEN_HEIGHT) {
                                    this.state = 3;
                                }
                            }
                            break;
                        }
                        if (this.state == 8) {
                            short limitA;
                            if ((limitA = this.shortData[11]) == 0 && this.parent2 != null && this.parent2.kind == 6) {
                                limitA = this.parent2.shortData[3];
                            }
                            if (this.frame <= limitA) {
                                if (!this.isFinished()) {
                                    this.advanceFrame();
                                } else if (templateId == 191) {
                                    int spawnType;
                                    if ((spawnType = this.byteData[2] & 0xff) == 0 && this.parent2 != null && this.parent2.kind == 6) {
                                        spawnType = this.parent2.byteData[0];
                                    }
                                    if (spawnType != 0) {
                                        if (this.fireWeapon(2, spawnType, this.posX, this.posY, 0) == GameEngine.actorSheet[16].sumPointWeights(2)) {
                                            this.setSequence(2);
                                        }
                                    } else if (this.shortData[13] != -1) {
                                        this.spawnProjectile(this.posX, this.posY, 1, MapLayout.SCREEN_HEIGHT - (this.posY >> 8), 10, limitA - this.frame, 21);
                                        this.shortData[13] = -1;
                                    }
                                }
                            } else {
                                this.state = 1;
                            }
                        }
                        break;
                    }
                    this.updateMotion();
                    byte phase;
                    if ((phase = this.byteData[11]) == -1 && this.byteData[12] != -1) {
                        this.advanceFrame();
                    }
                    if (templateId == 230 && this.shortData[16] != 0 && this.posY >> 8 >= MapLayout.SCREEN_HEIGHT / 4) {
                        this.shortData[16] = 0;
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
                            if ((other.kind == 24 || other.kind == 32) && other.state == 1) {
                                other.shortData[0] = 0;
                            }
                            if (other.kind == 5 && other.state == 1) {
                                other.shortData[0] = 0;
                            }
                        }
                    }
                    if (templateId != 191 && (this.byteData[0] == 0) && this.posX >> 8 > 0 && this.posX >> 8 < MapLayout.SCREEN_WIDTH && this.posY >> 8 > 0 && this.posY >> 8 < MapLayout.SCREEN_HEIGHT) {
                        int spawnType;
                        if ((spawnType = this.byteData[2] & 0xff) == 0 && this.parent2 != null && this.parent2.kind == 6) {
                            spawnType = this.parent2.byteData[0];
                        }
                        int timeLeft;
                        if ((timeLeft = this.shortData[13] - this.frame) <= 0) {
                            this.shortData[13] = 0;
                            int hit = this.fireWeapon(2, spawnType, this.posX, this.posY, 0);
                            if (templateId == 32) {
                                if (hit == GameEngine.actorSheet[7].sumPointWeights(3)) {
                                    this.byteData[11] = -1;
                                    this.byteData[12] = 3;
                                    this.setSequence(3);
                                }
                                if (hit <= 0) {
                                    this.byteData[11] = 11;
                                    this.byteData[12] = -1;
                                }
                            }
                        }
                        if (templateId == 32 && timeLeft == GameEngine.actorSheet[7].sumPointWeights(2)) {
                            this.byteData[11] = -1;
                            this.byteData[12] = 2;
                            this.setSequence(2);
                        }
                    }
                    SceneObject targetInfo;
                    if ((targetInfo = GameEngine.getTemplate(this.byteData[4] & 0xff)).byteData[13] != 0) {
                        short interval = 0;
                        // shortData[14] is the attack delay. -1 means already triggered, 0
                        // inherits from a kind-6 parent, positive is its own. Objects locked on
                        // (locked) never start the first attack.
                        if (this.shortData[14] == -1) {
                            interval = -1;
                        } else if (this.shortData[14] == 0) {
                            if (this.parent2 != null && this.parent2.kind == 6) {
                                interval = this.parent2.shortData[1];
                            }
                        } else {
                            interval = this.shortData[14];
                        }
                        if (this.frame > interval && this.shortData[14] >= 0 && !this.locked) {
                            this.shortData[14] = -1;
                            this.frame = 0;
                            this.state = 7;
                        }
                        short active = 0;
                        if (this.shortData[15] == 0) {
                            if (this.parent2 != null && this.parent2.kind == 6) {
                                active = this.parent2.shortData[2];
                            }
                        } else {
                            active = this.shortData[15];
                        }
                        if (this.state == 1 && this.frame > active && this.shortData[14] == -1) {
                            this.frame = 0;
                            this.state = 7;
                        }
                    }
                    break;
                }

            case 32: // ' '
            case 24: // '\030'
                if (state == 1) {
                    int scroll = applyReduction(shortData[0], true);
                    // inContact and contactThisTick are static, so contact by any kind 24/32 object
                    // counts. At the end, inContact holds contact from this tick or the one before.
                    // Case 33 reads it.
                    inContact = contactThisTick;
                    contactThisTick = false;
                    for (int idx = 0; idx < children.length; idx++) {
                        SceneObject child = children[idx];
                        child.posY += scroll;
                        if (child.kind == 2 && GameEngine.collidesSprites(child.posX >> 8, child.posY >> 8, child, GameEngine.player.posX >> 8, GameEngine.player.posY >> 8, GameEngine.player)) {
                            contactThisTick = true;
                            // Contact hurts only once per 60 ticks. In between, a lighter hurtPlayer
                            // fires every 15th tick.
                            if (frame > 60) {
                                frame = 0;
                                GameEngine.hurtPlayer(GameEngine.contactDamage, 0, 0, false);
                                GameEngine.resetTimers();
                                int pLeft = (GameEngine.player.posX >> 8) + GameEngine.player.byteData[1];
                                int pTop = (GameEngine.player.posY >> 8) + GameEngine.player.byteData[2];
                                int pRight = pLeft + GameEngine.player.byteData[3];
                                int pBottom = pTop + GameEngine.player.byteData[4];
                                int cLeft = (child.posX >> 8) + child.byteData[1];
                                int cTop = (child.posY >> 8) + child.byteData[2];
                                int cRight = cLeft + (child.byteData[3] & 0xff);
                                int cBottom = cTop + (child.byteData[4] & 0xff);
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
                                GameEngine.hurtPlayer(0, 0, 0, false);
                            }
                        }
                    }
                    if (intData[0] >> 8 <= shortData[1] + MapLayout.SCREEN_HEIGHT) {
                        intData[0] += scroll;
                    } else {
                        state = 3;
                    }
                    for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                        SceneObject candidate;
                        if ((candidate = GameEngine.objects[idx]).kind == 8 && candidate.parent == parent && candidate.state == 0 && (candidate.byteData[3] & 2) != 0) {
                            int limitY = -intData[0];
                            if (candidate.posY > limitY + 2560) {
                                candidate.posY -= limitY + 2560;
                                candidate.state = 1;
                                candidate.frame = 0;
                            }
                        }
                    }
                    inContact = inContact || contactThisTick;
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
                    if (posY >> 8 >= MapLayout.SCREEN_HEIGHT || posX >> 8 >= MapLayout.SCREEN_WIDTH || posX >> 8 <= 0) {
                        state = 3;
                        GameEngine.removeSprite(this);
                        break;
                    }
                    if (state == 1) {
                        if (posY >> 8 >= 0) {
                            if (GameEngine.withinRadius(GameEngine.player.posX >> 8, GameEngine.player.posY >> 8, posX >> 8, posY >> 8, 100)) {
                                intData[0] = GameEngine.player.posX - posX;
                                intData[1] = GameEngine.player.posY - posY;
                                state = 4;
                                break;
                            }
                            if (GameEngine.withinRadius(GameEngine.player.posX >> 8, GameEngine.player.posY >> 8, posX >> 8, posY >> 8, 130)) {
                                int distance = GameEngine.approxDistance(GameEngine.player.posX - posX, GameEngine.player.posY - posY) >> 8;
                                this.byteData[0] = (byte) (distance - 100);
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
                        if (GameEngine.collidesWith(posX, posY, GameEngine.blocker)) {
                            GameEngine.hurtPlayer(128, posX, posY, false);
                            GameEngine.playExplosion();
                            takeDamage(100, false);
                            return;
                        }
                        int hitAny = 0;
                        for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                            if (GameEngine.objects[idx].kind == 8 && GameEngine.objects[idx].state != 3 && GameEngine.objects[idx].state != 0) {
                                SceneObject other;
                                SceneObject otherTarget = GameEngine.getTemplate((other = GameEngine.objects[idx]).byteData[4] & 0xff);
                                if (GameEngine.collidesSprites(posX >> 8, posY >> 8, GameEngine.blocker, other.posX >> 8, other.posY >> 8, otherTarget)) {
                                    other.applyDamage(10, false);
                                    hitAny = 1;
                                }
                            }
                        }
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
                            int tx = MapLayout.SCREEN_WIDTH - ox - halfW;
                            if (this.byteData[5] == 1) {
                                tx = ox + halfW;
                            }
                            int range = tx * cosine >> 16;
                            if (oy >= centerY - range && oy <= centerY + range) {
                                other.applyDamage(100, false);
                            }
                        }
                    }
                    break;
                }

            case 27: // '\033'
                {
                    if (state == 0) {
                        if (this.posY >> 8 >= 10) {
                            this.state = 1;
                        }
                    } else if (this.state == 1) {
                        short offsetY = 0;
                        if (this.parent2 != null && this.parent2.kind == 24) {
                            offsetY = this.parent2.shortData[0];
                        }
                        int hitDist = this.fireWeapon(2, this.byteData[7] & 0xff, this.posX, this.posY, offsetY);
                        byte seq = this.byteData[6];
                        if (hitDist < GameEngine.actorSheet[this.animation].getPointCount(seq)) {
                            this.advanceFrame();
                        } else {
                            this.setSequence(seq);
                        }
                        if (this.posY >> 8 > MapLayout.SCREEN_HEIGHT) {
                            this.state = 3;
                        }
                    }
                    break;
                }

            case 104: // 'h'
                {
                    if (frame >= this.shortData[0] || this.parent2 == null || this.parent2.state == 2 || this.parent2.state == 6 || this.parent2.state == 3) {
                        GameEngine.removeSprite(this);
                        break;
                    }
                    if (this.parent2 != null) {
                        this.posX += this.parent2.posX - this.intData[0];
                        this.posY += this.parent2.posY - this.intData[1];
                        this.intData[0] = this.parent2.posX;
                        this.intData[1] = this.parent2.posY;
                        if (this.parent2.kind == 43) {
                            this.posX = (this.parent2.posX << 8) + this.parent2.parent2.posX;
                            this.posY = (this.parent2.posY << 8) + this.parent2.parent2.posY;
                            this.shortData[2] = (short) (MapLayout.SCREEN_HEIGHT - (this.posY >> 8) + 50);
                        }
                    }
                    int x1 = this.posX >> 8;
                    int y1 = this.posY >> 8;
                    int x2 = x1 + this.shortData[1];
                    int y2 = y1 + this.shortData[2];
                    int px1 = GameEngine.player.byteData[1] + (GameEngine.player.posX >> 8);
                    int py1 = GameEngine.player.byteData[2] + (GameEngine.player.posY >> 8);
                    byte pw = GameEngine.player.byteData[3];
                    byte ph = GameEngine.player.byteData[4];
                    this.shortData[3] = (short) x2;
                    this.shortData[4] = (short) y2;
                    if (Math.abs(this.shortData[1]) > Math.abs(this.shortData[2])) {
                        if (this.shortData[1] > 0 && px1 >= x1 && px1 <= x2 || this.shortData[1] < 0 && px1 <= x1 && px1 >= x2) {
                            x2 = px1;
                        }
                    } else if (this.shortData[2] > 0 && py1 >= y1 && py1 <= y2 || this.shortData[2] < 0 && py1 <= y1 && py1 >= y2) {
                        y2 = py1;
                    }
                    if (GameEngine.pointInRect(x2, y2, px1, py1, pw, ph)) {
                        GameEngine.hurtPlayer(this.byteData[0], 0, 0, false);
                        GameEngine.onBeamHit(this.byteData[0]);
                        if (this.parent2 != null && this.parent2.kind == 40) {
                            GameEngine.playExplosion();
                        }
                        this.shortData[3] = (short) x2;
                        this.shortData[4] = (short) y2;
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
                        GameEngine.hurtPlayer(10, posX, posY, false);
                    }
                    if (posY >> 8 > MapLayout.SCREEN_HEIGHT) {
                        state = 3;
                    }
                }
                advanceFrame();
                break;

            case 10: // '\n'
                {
                    SceneObject source = GameEngine.getTemplate(byteData[0] & 0xff);
                    // Released when the leader's frame reaches shortData[0]. Drops of a levelled power
                    // already at level 2 are discarded instead.
                    if (parent == GameEngine.sceneRoot && state == 0 && GameEngine.sceneRoot.frame >= shortData[0]) {
                        if (source.shortData[0] != -1) {
                            GameEngine.fireAt(source.shortData[0], posX, posY + 5120, this);
                        }
                        byte type;
                        if (GameEngine.isLevelledPower(type = source.byteData[5]) && GameEngine.hasPower(type) && GameEngine.getPowerLevel(type) == 2) {
                            state = 3;
                            GameEngine.removeSprite(this);
                        } else {
                            state = 1;
                        }
                    }
                    if (state == 1) {
                        advanceFrame();
                        int stepSize = source.byteData[8] & 0xff;
                        posY += stepSize;
                        if (posY >> 8 >= MapLayout.SCREEN_HEIGHT) {
                            state = 3;
                            GameEngine.removeSprite(this);
                            break;
                        }
                        if (GameEngine.collidesSprites(posX >> 8, posY >> 8, source, GameEngine.player.posX >> 8, GameEngine.player.posY >> 8, GameEngine.player)) {
                            GameEngine.playSound(81);
                            SceneObject pickup;
                            // The effect is applied to the shared template from getTemplate, so
                            // levels and timers persist across pickups of that template.
                            short value = (pickup = GameEngine.getTemplate(this.byteData[0] & 0xff)).shortData[1];
                            GameEngine.checkCombo(pickup.byteData[5]);
                            switch (pickup.byteData[5]) {
                                case 0: // '\0'
                                    GameEngine.player.shortData[0] += value << 8;
                                    if (GameEngine.player.shortData[0] > GameEngine.player.shortData[1]) {
                                        GameEngine.player.shortData[0] = GameEngine.player.shortData[1];
                                    }
                                    break;

                                case 1: // '\001'
                                    // itemQueue holds at most 5 item codes; further pickups of
                                    // queued types are dropped.
                                    if (itemCount < 5) {
                                        itemQueue[itemCount++] = 1;
                                    }
                                    break;

                                case 2: // '\002'
                                    if (itemCount < 5) {
                                        itemQueue[itemCount++] = 2;
                                    }
                                    if (GameEngine.currentLevel == 0) {
                                        GameEngine.collectPowerUp();
                                    }
                                    break;

                                case 9: // '\t'
                                case 11: // '\013'
                                    if (pickup.shortData[2] > 0) {
                                        if (pickup.byteData[11] < 2) {
                                            pickup.byteData[11]++;
                                        }
                                    } else {
                                        pickup.byteData[11] = 1;
                                    }
                                    pickup.shortData[2] = value;
                                    break;

                                default:
                                    pickup.shortData[2] += value;
                                    break;

                                case 13: // '\r'
                                    GameEngine.score += value;
                                    GameEngine.showFloatingText(-2, GameEngine.player.posX, GameEngine.player.posY, -512, 40);
                                    break;

                                case 15: // '\017'
                                    if (itemCount < 5) {
                                        itemQueue[itemCount++] = 15;
                                    }
                                    break;
                            }
                            this.state = 3;
                            GameEngine.removeSprite(this);
                        }
                    }
                    break;
                }

            case 35: // '#'
                if (frame <= 150) {
                    for (int idx = 0; idx < GameEngine.objectCount; idx++) {
                        SceneObject other;
                        if (!(other = GameEngine.objects[idx]).isInteractive()
                                || other.posX <= 0
                                || other.posX >= MapLayout.SCREEN_WIDTH << 8
                                || other.posY <= 0
                                || other.posY >= MapLayout.SCREEN_HEIGHT << 8) {
                            continue;
                        }
                        other.takeDamage(100, false);
                    }
                    GameEngine.clearEnemyBullets();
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
                if (posY >> 8 >= MapLayout.SCREEN_HEIGHT) {
                    state = 3;
                    GameEngine.removeSprite(this);
                }
                if (state != 2 && GameEngine.collidesWith(posX, posY, GameEngine.wallSprite)) {
                    GameEngine.hurtPlayer(GameEngine.contactDamage, posX, posY, false);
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
                            spawnProjectile(posX, posY, MapLayout.SCREEN_WIDTH, 1, 10, shortData[4], 22);
                            spawnProjectile(posX, posY, 1, MapLayout.SCREEN_HEIGHT, 10, shortData[4], 22);
                            spawnProjectile(posX, posY, -MapLayout.SCREEN_WIDTH, 1, 10, shortData[4], 22);
                            spawnProjectile(posX, posY, 1, -MapLayout.SCREEN_HEIGHT, 10, shortData[4], 22);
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
                    // A finished lock marker (animation 24) stays while its parent is still locked,
                    // that is still locked.
                    if (parent2 == null || !parent2.locked || animation != 24) {
                        GameEngine.removeSprite(this);
                    }
                    if (parent2 == GameEngine.player) {
                        GameEngine.player.attached = null;
                    }
                }
                break;

            case 39: // '\''
                {
                    if (this.parent2.state != 2
                            && this.parent2.state != 3
                            && this.parent2.state != 0) {
                        short reachA = this.parent2.shortData[2];
                        if (this.target == null) {
                            // The global latch set when a grab starts is lifted only after 40
                            // ticks with no grab. While latched, no new target is searched.
                            if (GameEngine.grabLatched && this.frame > 40) {
                                GameEngine.grabLatched = false;
                            }
                            if (!GameEngine.grabLatched) {
                                this.target = GameEngine.findNearest(GameEngine.player, reachA, grabKinds, grabStates, ungrabbable);
                                // With canFling or power 16, a lock holds for 20 ticks. The
                                // target is held (state 6) and after 10 ticks is released as a
                                // thrown object (state 5), counting as a kill.
                                if (this.target != null && (GameEngine.canFling || GameEngine.hasPower(16))) {
                                    this.target.locked = true;
                                }
                                this.frame = 0;
                            }
                        } else if (this.target.state == 3
                                || this.target.state == 2) {
                            this.target = null;
                        } else if (GameEngine.canFling
                                || GameEngine.hasPower(16)) {
                            if (this.frame > 20) {
                                this.target.locked = false;
                                this.target = null;
                            } else {
                                if (this.target.state == 1) {
                                    this.target.state = 6;
                                }
                                if (this.target.state == 6
                                        && this.frame > 10) {
                                    this.target.state = 5;
                                    GameEngine.addScore(this.target);
                                    this.target.tryFireGroup();
                                    if (this.target.isInteractive()) {
                                        GameEngine.onTargetDestroyed();
                                        GameEngine.killCount++;
                                    }
                                    if (this.target.isCountedEnemy()) {
                                        GameEngine.onCountedEnemyDestroyed();
                                    }
                                    spawnEffect(this.posX, this.posY, 24);
                                    this.target.shortData[1] = 0;
                                    this.target.shortData[0] = 0;
                                    if (this.target.target == null) {
                                        this.target.target = GameEngine.findFarthest(this.target, grabKinds, grabStates, ungrabbable);
                                    }
                                    if (this.target.target == null) {
                                        this.target.target = GameEngine.player;
                                    }
                                    int dxF = this.target.posX - this.target.target.posX;
                                    int dyF = this.target.posY - this.target.target.posY;
                                    int distF;
                                    if ((distF = GameEngine.approxDistance(dxF, dyF)) != 0) {
                                        this.target.shortData[3] = (short) ((dxF << 11) / distF);
                                        this.target.shortData[4] = (short) ((dyF << 11) / distF);
                                        this.target.setDirectionAngle(dxF, dyF);
                                    }
                                }
                                if (this.target != null
                                        && this.target.target != null
                                        && this.target.state == 5) {
                                    int dxG = 0;
                                    int dyG = 0;
                                    int distG;
                                    if (this.target != null
                                            && this.target.target != null
                                            && this.target.target == GameEngine.player) {
                                        dxG = this.target.posX - this.target.target.posX;
                                        dyG = this.target.posY - this.target.target.posY;
                                    } else {
                                        if (this.target != null
                                                && this.target.target != null) {
                                            dxG = this.target.target.posX - this.target.posX;
                                            dyG = this.target.target.posY - this.target.posY;
                                        }
                                    }
                                    if ((distG = GameEngine.approxDistance(dxG, dyG)) != 0) {
                                        this.target.shortData[3] = (short) ((dxG << 11) / distG);
                                        this.target.shortData[4] = (short) ((dyG << 11) / distG);
                                    }
                                    if (GameEngine.collidesSprites(this.target.posX >> 8, this.target.posY >> 8, GameEngine.boxOf(this.target),
                                            this.target.target.posX >> 8, this.target.target.posY >> 8, GameEngine.boxOf(this.target.target))) {
                                        this.target.target.takeDamage(100, false);
                                    }
                                }
                            }
                        } else if (this.frame > 10) {
                            this.target = null;
                        } else {
                            if (this.target.state == 1) {
                                this.target.state = 6;
                                SceneObject effect;
                                GameEngine.addSprite(effect = new SceneObject(16));
                                effect.parent2 = this.target;
                                effect.animation = 4;
                                effect.setSequence(6);
                                GameEngine.grabLatched = true;
                            }
                        }
                    }
                    break;
                }

            case 31: // '\037'
                {
                    if (state == 0) {
                        if (this.posY >> 8 >= 10) {
                            this.altSequence = 0;
                            this.state = 1;
                            this.frame = 0;
                        }
                    } else if (this.state == 1) {
                        this.advanceFrame();
                        if (this.altSequence == 0
                                && this.byteData[6] > 0
                                && this.frame >= this.byteData[7] / 2 + 1 && this.isFinished()) {
                            this.setSequence(6);
                            this.altSequence = 1;
                        }
                        if (this.altSequence == 1 && this.isFinished()) {
                            this.setSequence(12);
                        }
                        if (this.byteData[6] > 0 && this.frame >= this.byteData[7]) {
                            SceneObject lockOn;
                            SceneObject member;
                            (member = new SceneObject(8)).byteData[4] = this.byteData[9];
                            member.byteData[7] = -1;
                            if (this.byteData[6] % 2 == 0) {
                                member.byteData[2] = 0;
                                member.byteData[5] = this.byteData[11];
                                if (this.byteData[11] != 0) {
                                    GameEngine.addSprite(lockOn = new SceneObject(19));
                                    lockOn.parent2 = member;
                                    lockOn.mode = 2;
                                    member.byteData[4] = this.byteData[10];
                                    System.out.println(new StringBuffer().append("Orion Phaser Class: ").append(member.byteData[4]).toString());
                                }
                            } else {
                                member.byteData[2] = this.byteData[8];
                            }
                            member.shortData[13] = this.shortData[0];
                            if (this.byteData[6] % this.cycle == 0) {
                                member.byteData[6] = this.byteData[12];
                            }
                            SceneObject src = GameEngine.getTemplate(this.byteData[9] & 0xff);
                            member.shortData[12] = src.shortData[0];
                            member.shortData[9] = (short) ((GameEngine.nextRandom(100) & 1) == 0 ? -1 : 1);
                            member.shortData[3] = -1000;
                            if ((this.facing & 1) != 0) {
                                member.shortData[3] = 1000;
                            }
                            member.shortData[4] = 700;
                            if ((this.facing & 2) != 0) {
                                member.shortData[4] = -700;
                            }
                            if ((this.facing & 4) != 0) {
                                short tmpX = member.shortData[3];
                                int signX = Math.abs(member.shortData[3]) / member.shortData[3];
                                int signY = Math.abs(member.shortData[4]) / member.shortData[4];
                                int swapX;
                                int swapY = (swapX = signX == signY ? -signX : signX) == signX ? -signY : signY;
                                member.shortData[3] = (short) (swapX * member.shortData[4]);
                                member.shortData[4] = (short) (swapY * tmpX);
                            }
                            member.shortData[5] = (short) GameEngine.randomRange(700, 1300);
                            member.shortData[6] = (short) GameEngine.randomRange(21, 27);
                            member.shortData[7] = (short) GameEngine.randomRange(-40, 40);
                            member.posX = this.posX;
                            member.posY = this.posY;
                            member.state = 1;
                            member.parent2 = this.parent2;
                            this.parent2.children[this.parent2.byteData[3]++] = member;
                            GameEngine.addSprite(member);
                            this.children[--this.byteData[6]] = member;
                            this.frame = 0;
                        }
                        if (this.posY > MapLayout.SCREEN_HEIGHT << 8) {
                            this.state = 3;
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
                    if (sequence == 3 && isFinished()) {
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
                    int index = GameEngine.nextRandom(slot = byteData[0]);
                    SceneObject candidate;
                    if ((candidate = children[index]).state == 0 && activeCount < limit && candidate.frame >= candidate.shortData[1] && !GameEngine.spawnBlocked) {
                        candidate.state = 1;
                        candidate.posX = GameEngine.nextRandom(MapLayout.SCREEN_WIDTH) << 8;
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
                    if ((bottom = TileLayer.bounds[1]) > MapLayout.SCREEN_HEIGHT) {
                        state = 0;
                        activeCount--;
                        frame = 0;
                    }
                }
                break;

            case 6: // '\006'
                {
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
                    if (this.parent2.state != 2 && this.parent2.state != 3 && this.parent2.state != 0) {
                        short reach = this.parent2.shortData[2];
                        if (this.target == null) {
                            this.target = GameEngine.findNearest(GameEngine.player, reach, magnetKinds, magnetStates, null);
                        } else if (this.target.state == 3) {
                            this.target = null;
                        } else {
                            int dxC = this.parent2.posX - this.target.posX;
                            int dyC = this.parent2.posY - this.target.posY;
                            int distC;
                            int stepDiv = (distC = GameEngine.approxDistance(dxC, dyC)) == 0 ? 1 : distC;
                            int moveX = 768 * dxC / stepDiv;
                            int moveY = 768 * dyC / stepDiv;
                            this.target.posX += moveX;
                            this.target.posY += moveY;
                        }
                    }
                    break;
                }

            case 17: // '\021'
                if (parent2.state == 3) {
                    GameEngine.removeSprite(this);
                    break;
                }
                if (isFinished() && (parent2.byteData[9] != 2 || sequence != 3) && (parent2.byteData[9] != 3 || parent2.state != 6)) {
                    if (sequence == 3 || (parent2.byteData[4] & 0xff) == 46) {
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
                if (parent == GameEngine.sceneRoot && state == 0 && GameEngine.sceneRoot.frame > shortData[0]) {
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
                    GameEngine.hurtPlayer(GameEngine.contactDamage, posX, posY, false);
                    takeDamage(GameEngine.player.byteData[7], false);
                    int dxP = GameEngine.player.posX - posX;
                    int dyP = GameEngine.player.posY - posY;
                    int distP = GameEngine.approxDistance(dxP, dyP);
                    knockX = dxP * 1500 / distP;
                    knockY = dyP * 1500 / distP;
                    knockbackTimer = 0;
                }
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
                        // list is emptied and the shared static childCount restarts, so only one
                        // such object may fill a parent at a time.
                        if (frame > shortData[2]) {
                            this.byteData[5] = 1;
                            this.byteData[7] = (byte) shortData[7];
                            frame = 0;
                            parent2.byteData[3] = this.byteData[7];
                            for (int idx = 0; idx < parent2.children.length; idx++) {
                                parent2.children[idx] = null;
                            }
                            childCount = 0;
                        }
                        break;
                    }
                    if (this.byteData[5] == 1 || this.byteData[5] == 2) {
                        if (this.byteData[7] > 0 && frame % shortData[8] == 0) {
                            SceneObject shot;
                            (shot = new SceneObject(8)).byteData[4] = 85;
                            shot.byteData[7] = this.byteData[9];
                            if (this.byteData[6] == 1) {
                                shot.byteData[7] = this.byteData[10];
                            }
                            shot.byteData[2] = this.byteData[8];
                            shot.shortData[13] = shortData[9];
                            SceneObject template = GameEngine.getTemplate(85);
                            shot.shortData[12] = template.shortData[0];
                            if (this.byteData[6] == 1) {
                                shot.posX = posX + 5120;
                            } else {
                                shot.posX = posX - 5120;
                            }
                            shot.posY = posY;
                            shot.state = 1;
                            shot.parent2 = parent2;
                            parent2.children[childCount++] = shot;
                            if (this.byteData[7] == 1) {
                                shot.byteData[6] = 8;
                            }
                            this.byteData[7]--;
                            GameEngine.addSprite(shot);
                        }
                        for (int idx = 0; idx < children.length; idx++) {
                            SceneObject child;
                            (child = children[idx]).fireWeapon(2, child.byteData[0] & 0xff, child.posX, child.posY, 0);
                            child.frame++;
                        }
                        int px = GameEngine.player.byteData[1] + (GameEngine.player.posX >> 8);
                        int py = GameEngine.player.byteData[2] + (GameEngine.player.posY >> 8);
                        byte pw = GameEngine.player.byteData[3];
                        byte ph = GameEngine.player.byteData[4];
                        short hitRange = shortData[5];
                        if (this.byteData[5] == 2) {
                            hitRange = shortData[6];
                        }
                        // Only this object's column is tested at GameEngine.player's row. Phase 2
                        // uses the second hurtPlayer value.
                        if (GameEngine.pointInRect(posX >> 8, GameEngine.player.posY >> 8, px, py, pw, ph)) {
                            GameEngine.hurtPlayer(hitRange, 0, 0, false);
                        }
                        if (this.byteData[5] == 1 && frame > shortData[3]) {
                            this.byteData[5] = 2;
                        }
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
                    if (parent2.state != 2 && this.parent2.state != 3 && this.parent2.state != 0 && this.parent2.state != 6 && this.parent2.state != 5 && !GameEngine.laserActive) {
                        int ownedByPlayer;
                        if ((ownedByPlayer = this.parent2.kind == 3 ? 1 : 0) != 0) {
                            if (!autoTarget) {
                                this.state = 0;
                                if (this.target != null)
                                    this.target.locked = false;
                                this.target = null;
                                break;
                            }
                            if (this.state != 0 && this.target == null) {
                                this.state = 0;
                            }
                            SceneObject weapon;
                            int lockRange = (weapon = GameEngine.getTemplate(this.parent2.byteData[9] & 0xff)).byteData[5] & 0xff;
                            int farRange = weapon.byteData[4] & 0xff;
                            // Player-owned lock-on runs as a state machine: 0 searches, 1 charges,
                            // 2 fires during a window, 3 waits 5 ticks before searching again. The
                            // locked flag marks the target for the whole lock.
                            switch (this.state) {
                                case 0:
                                    this.target = GameEngine.findNearest(GameEngine.player, lockRange, lockKinds, lockStates, null);
                                    if (this.target != null) {
                                        int dx = this.parent2.posX - this.target.posX >> 8;
                                        int dy = this.parent2.posY - this.target.posY >> 8;
                                        int distSq;
                                        if ((distSq = dx * dx + dy * dy) > farRange * farRange
                                                && Math.abs(this.target.posX - GameEngine.player.posX >> 8) > weapon.byteData[6]) {
                                            this.target = GameEngine.findNearest(GameEngine.player, farRange, lockKinds, lockStates, null);
                                        }
                                    }
                                    if (this.target != null) {
                                        this.sweep = 128;
                                        this.sweepStep = weapon.byteData[3];
                                        if ((GameEngine.nextRandom(100) & 1) == 0) {
                                            this.sweepStep = -this.sweepStep;
                                        }
                                        this.frame = 0;
                                        this.charge = 0;
                                        this.target.locked = true;
                                        SceneObject marker;
                                        GameEngine.addSprite(marker = new SceneObject(21));
                                        marker.animation = 24;
                                        marker.posX = this.target.posX;
                                        marker.posY = this.target.posY;
                                        marker.setSequence(2);
                                        marker.parent2 = this.target;
                                        marker.facing = 2048;
                                        this.state = 1;
                                    }
                                    break;
                                case 1:
                                    {
                                        int dx = this.parent2.posX - this.target.posX >> 8;
                                        int dy = this.parent2.posY - this.target.posY >> 8;
                                        if (this.target.posX >> 8 <= MapLayout.SCREEN_WIDTH && this.target.posX >> 8 >= 0 && this.target.posY >> 8 <= MapLayout.SCREEN_HEIGHT
                                                && this.target.posY >> 8 >= 0 && dx * dx + dy * dy <= lockRange * lockRange) {
                                            this.charge += weapon.byteData[2];
                                            if (this.charge > 256) {
                                                this.charge = 256;
                                                this.state = 2;
                                                this.frame = 0;
                                            }
                                            break;
                                        }
                                        this.target.locked = false;
                                        this.target = null;
                                        this.state = 0;
                                        break;
                                    }
                                case 2:
                                    {
                                        byte fireDelay = weapon.byteData[0];
                                        int dx = this.parent2.posX - this.target.posX >> 8;
                                        int dy = this.parent2.posY - this.target.posY >> 8;
                                        if (this.target.posX >> 8 <= MapLayout.SCREEN_WIDTH && this.target.posX >> 8 >= 0 && this.target.posY >> 8 <= MapLayout.SCREEN_HEIGHT
                                                && this.target.posY >> 8 >= 0 && dx * dx + dy * dy <= lockRange * lockRange && this.frame <= fireDelay
                                                && this.target.state != 2) {
                                            if (this.target.target == null && GameEngine.hasPower(6)) {
                                                this.target.target = GameEngine.findNearest(this.target, 320, lockKinds, lockStates, null);
                                            }
                                            if (GameEngine.hasPower(6) && this.target.target != null && this.target.target.state != 1) {
                                                this.target.target = null;
                                            }
                                            this.target.takeDamage(0, true);
                                            if (this.frame == fireDelay) {
                                                if (GameEngine.hasPower(6) && this.target.target != null) {
                                                    this.target.target.takeDamage(weapon.byteData[1], true);
                                                }
                                                if (this.target.takeDamage(weapon.byteData[1], true)) {
                                                    this.frame = 0;
                                                    this.state = 3;
                                                    break;
                                                }
                                            }
                                            // sweep bounces between 0 and 255 by reversing its
                                            // step whenever it reaches either bound.
                                            this.sweep += this.sweepStep;
                                            if (this.sweep < 255 && this.sweep > 0) {
                                                break;
                                            }
                                            this.sweepStep = -this.sweepStep;
                                            break;
                                        }
                                        this.frame = 0;
                                        this.state = 3;
                                        break;
                                    }
                                case 3:
                                    if (this.frame >= 5) {
                                        this.target.locked = false;
                                        this.target = null;
                                        this.state = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        SceneObject weapon;
                        int range = (weapon = GameEngine.getTemplate(this.parent2.byteData[5] & 0xff)).byteData[5] & 0xff;
                        SceneObject previousTarget = this.target;
                        this.target = GameEngine.player;
                        int dx = this.parent2.posX - this.target.posX >> 8;
                        int dy = this.parent2.posY - this.target.posY >> 8;
                        if (this.target.state != 2 && dx * dx + dy * dy <= range * range) {
                            if (previousTarget == null && this.frame < weapon.shortData[0]) {
                                this.target = null;
                            }
                        } else {
                            this.target = null;
                        }
                        int targetChanged = previousTarget != this.target ? 1 : 0;
                        if (this.target != null) {
                            int dx2 = this.parent2.posX - this.target.posX >> 8;
                            int dy2 = this.parent2.posY - this.target.posY >> 8;
                            if (this.target.posX >> 8 <= MapLayout.SCREEN_WIDTH && this.target.posX >> 8 >= 0 && this.target.posY >> 8 <= MapLayout.SCREEN_HEIGHT && this.target.posY >> 8 >= 0
                                    && dx2 * dx2 + dy2 * dy2 <= range * range) {
                                allocCount--;
                                if (targetChanged != 0) {
                                    this.sweep = 0;
                                    this.sweepStep = weapon.byteData[3];
                                    this.frame = 0;
                                    this.charge = 0;
                                    this.target.locked = true;
                                }
                                this.charge += weapon.byteData[2];
                                if (this.charge > 256) {
                                    this.charge = 256;
                                } else {
                                    this.frame = 0;
                                }
                                byte fireDelay = weapon.byteData[0];
                                if (this.charge == 256) {
                                    GameEngine.hurtPlayer(0, 0, 0, false);
                                    if (this.frame % fireDelay == 0) {
                                        GameEngine.hurtPlayer(weapon.byteData[1] << 8, 0, 0, false);
                                        GameEngine.onBeamHit(weapon.byteData[1] << 8);
                                        this.frame = 0;
                                        this.target = null;
                                    }
                                    this.sweep += this.sweepStep;
                                    if (this.sweep >= 255 || this.sweep <= 0) {
                                        this.sweepStep = -this.sweepStep;
                                    }
                                }
                                this.advanceFrame();
                                break;
                            }
                            this.target.locked = false;
                            this.target = null;
                            break;
                        }
                        this.charge = 0;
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
        frame++;
    }


    public final boolean takeDamage(int damage, boolean strong) {
        boolean result;
        if (this.state == 2 || this.state == 3) return true;
        result = false;
        if (this.kind == 2) {
            if (this == this.parent2.children[0]) result = this.parent2.damageGroupPart(damage, false);
            if (this == this.parent2.children[1]) result = this.parent2.damageGroupPart(damage, true);
        }
        if (this.kind == 8) result = applyDamage(damage, strong);
        boolean changed;
        if (this.kind == 27) {
            SceneObject debris;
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
                GameEngine.spawnAt(this.posX, this.posY, 2);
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
        if (result) {
            if (this.isInteractive()) {
                GameEngine.onTargetDestroyed();
                GameEngine.killCount = GameEngine.killCount + 1;
            }
            if (this.isCountedEnemy()) GameEngine.onCountedEnemyDestroyed();
        }
        return result;
    }
    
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
     * Fires bursts from the template `templateId`. burstShots counts shots in the current burst and
     * lastShotFrame holds the frame of the last shot. Shots in a burst are cooldownMax frames apart.
     * Once resetType shots have fired, the next burst waits spacing frames. Returns -1 when
     * nothing can fire.
     */
    public final int fireWeapon(int weapon, int templateId, int x, int y, int offset) {
        if (templateId == 0 || templateId == -1) {
            return -1;
        }
        SceneObject template = GameEngine.getTemplate(templateId);
        if (template == null) {
            return -1;
        }
        byte pattern = template.byteData[9];
        short spacing = template.shortData[2];
        byte power = template.byteData[11];
        short startAngle = template.shortData[0];
        short endAngle = template.shortData[1];
        byte shots = template.byteData[10];
        byte cooldownMax = template.byteData[12];
        byte resetType = template.byteData[13];

        int elapsed = this.frame - this.lastShotFrame;
        if (this.burstShots == resetType) {
            if (elapsed >= spacing) {
                this.lastShotFrame = this.frame;
                this.burstShots = 0;
            }
            return spacing - elapsed;
        }
        if (this.burstShots != 0 && elapsed < cooldownMax) {
            return -1;
        }
        // Leaving state 7 zeroes frame. lastShotFrame is then set from that same frame, so the
        // timing starts over from 0.
        if (this.state == 7) {
            this.state = 1;
            this.frame = 0;
        }
        this.lastShotFrame = this.frame;
        this.burstShots = this.burstShots + 1;
        switch (pattern) {
            case 0: { // spread
            	int destY;
                if (shots <= 1) {
                	int dx = power * GameEngine.sin(startAngle) >> 8;
                    int dy = power * GameEngine.cos(startAngle) >> 8;
                    destY = dy + offset;
                    if (weapon == 1 && GameEngine.hasPower(9)) {
                        int level = GameEngine.getPowerLevel(9);
                        if (level == 1) {
                            GameEngine.spawnBullet(weapon, templateId, x - 1280, y, dx, destY);
                            GameEngine.spawnBullet(weapon, templateId, x + 1280, y, dx, destY);
                        } else if (level == 2) {
                            GameEngine.spawnBullet(weapon, templateId, x - 1792, y, dx, destY);
                            GameEngine.spawnBullet(weapon, templateId, x, y, dx, destY);
                            GameEngine.spawnBullet(weapon, templateId, x + 1792, y, dx, destY);
                        }
                    } else {
                        GameEngine.spawnBullet(weapon, templateId, x, y, dx, destY);
                    }
                } else {
                    int stepAngle = (endAngle - startAngle) / (shots - 1);
                    int currentAngle = startAngle;
                    for (int i = 0; i < shots; i++) {
                    	int dx = power * GameEngine.sin(currentAngle) >> 8;
                        destY = power * GameEngine.cos(currentAngle) >> 8;
                        GameEngine.spawnBullet(weapon, templateId, x, y, dx, destY + offset);
                        currentAngle += stepAngle;
                    }
                }
                break;
            }
            case 1: { // aimed at the player
                int dx = GameEngine.player.posX - x;
                int dy = GameEngine.player.posY - y;
                int dist = GameEngine.approxDistance(dx, dy);
                GameEngine.spawnBullet(weapon, templateId, x, y, dx * (power << 8) / dist, dy * (power << 8) / dist);
                break;
            }
        }
        return cooldownMax - elapsed;
    }

    private void setAnimationIfChanged(int anim) {
        if (this.sequence != anim) {
            this.setSequence(anim);
        }
    }

    private static int applyReduction(int amount, boolean unused) {
        int result;
        if (inContact) {
            result = amount + -1 * (amount * 80 / 100);
        } else {
            result = amount;
        }
        return result;
    }

    private void stepBezier() {
        short total = this.shortData[9];
        int step = total - this.shortData[0];
        int totalSq = total * total;
        int t2 = step << 1;
        int u = t2 - (total << 1) + 1;
        int v = t2 + 1;
        int w = total - t2 - 1 << 1;
        int dx = (u * this.shortData[3] + w * this.shortData[5] + v * this.shortData[7] << 8) / totalSq;
        int dy = (u * this.shortData[4] + w * this.shortData[6] + v * this.shortData[8] << 8) / totalSq;
        if (this.state == 1 || this.state == 7) {
            this.setDirectionAngle(dx, dy);
        }
        this.posX += dx;
        this.posY += dy;
    }

    private void setDirectionAngle(int dx, int dy) {
        SceneObject template = GameEngine.getTemplate(this.byteData[4] & 0xFF);
        if ((template.byteData[9] & 0x1) == 0) {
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

    private static void spawnEffect(int x, int y, int effect) {
        if (effect == 0) {
            return;
        }
        if (effect == 24) {
            GameEngine.shotCounter = GameEngine.shotCounter + 1;
            if (GameEngine.shotCounter % 3 != 0) return;
        }
        SceneObject drop = new SceneObject(10);
        drop.byteData[0] = (byte)effect;
        drop.shortData[0] = (short)(GameEngine.language + 1);
        drop.posX = x;
        drop.posY = y;
        drop.state = 1;
        SceneObject shotTemplate = GameEngine.getTemplate(effect);
        byte linked = shotTemplate.byteData[6];
        if (linked == -1) {
            byte seq = shotTemplate.byteData[7];
            drop.animation = shotTemplate.animation;
            drop.setSequence(seq);
        }
        GameEngine.addSprite(drop);
    }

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
            if (!GameEngine.bossSpawned && killStreak >= 100) {
                GameEngine.bossSpawned = true;
                GameEngine.triggerEvent(240, 3, 90, 0);
            }
            SceneObject popup = new SceneObject(103);
            GameEngine.addSprite(popup);
            popup.animation = 4;
            popup.setSequence(11);
            popup.byteData[0] = (byte)killStreak;
            popup.state = 1;
            popup.posX = this.posX;
            popup.posY = this.posY;
        }
        this.parent2.byteData[3] = 0;
        if (this.parent2.byteData[4] != 0 && GameEngine.player.shortData[0] != GameEngine.player.shortData[1]) {
            spawnEffect(this.posX, this.posY, this.parent2.byteData[4] & 0xFF);
            return;
        }
        if (this.parent2.children.length > 2) {
            spawnEffect(this.posX, this.posY, 24);
        }
    }

    /**
     * Re-rolls until the index differs from the previous one. lastOffset is static, so "previous"
     * spans all objects, and offsets needs at least two entries or the loop never ends.
     */
    private void addAtOffset(SceneObject sprite) {
        int index;
        // pick a random offset different from the previous one
        for (index = GameEngine.nextRandom(offsets.length); index == lastOffset; index = GameEngine.nextRandom(offsets.length));
        lastOffset = index;
        sprite.posX = this.posX + (offsets[index] << 8);
        int baseY = this.posY;
        sprite.posY = baseY + 20 * 256;
        sprite.shortData[1] = 256;
        if (sprite.posX >> 8 > 0 && sprite.posX >> 8 < MapLayout.SCREEN_WIDTH) {
            GameEngine.addSprite(sprite);
        }
    }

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
                SceneObject unit = null;
                if (this.byteData[5] != 0 && this.shortData[0] % (this.shortData[9] / this.byteData[5]) == 0) {
                    (unit = new SceneObject(36)).shortData[2] = 1024;
                    this.addAtOffset(unit);
                }
                if (this.byteData[6] != 0 && this.shortData[0] % (this.shortData[9] / this.byteData[6]) == 0) {
                    (unit = new SceneObject(40)).shortData[3] = 100;
                    unit.shortData[4] = 100;
                    unit.shortData[2] = 120;
                    this.addAtOffset(unit);
                }
            }
            this.shortData[0] = (short)(this.shortData[0] - 1);
            if (this.shortData[2] == 1) {
                this.stepBezier();
            } else if (this.shortData[2] == 0) {
            	int dx = (this.shortData[3] << 8) / this.shortData[9];
	            int dy = (this.shortData[4] << 8) / this.shortData[9];
                this.posX += dx;
                this.posY += dy;
            }
        } else {
            SceneObject pattern = GameEngine.getTemplate(index);
            if (pattern.kind != 11) {
                return;
            }
            short[] values = pattern.shortData;
            int i = this.shortData[1];
            if (values[i] == -1) {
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
                    GameEngine.removeSprite(this.children[0]);
                    this.children[0] = null;
                    this.shortData[1] = 0;
                    this.shortData[0] = 0;
                    this.frame = 0;
                    this.byteData[7] = 3;
                    GameEngine.onLastPhase();
                    for (int index2 = 0; index2 < this.children.length; index2++) {
                        SceneObject seg = this.children[index2];
                        if (seg != null && seg.kind != 2) {
                            seg.state = 1;
                        }
                    }
                }
                return;
            }
            this.shortData[2] = values[i++];
            switch (this.shortData[2]) {
                case 0: {
	                short dur0 = values[i++];
	                short dxPer = values[i++];
	                short dyPer = values[i++];
	                this.shortData[0] = dur0;
	                this.shortData[3] = dxPer;
	                this.shortData[4] = dyPer;
	                this.shortData[9] = this.shortData[0];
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

    private void updateMotion() {
        int motion = -1;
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
	                int dx = 0;
	                int dy = 0;
	                dx = this.shortData[3];
	                dy = this.shortData[4];
	                if (this.frame > 15) {
	                    int dxp = GameEngine.player.posX - this.posX;
	                    int dyp = GameEngine.player.posY - this.posY;
	                    int dist = GameEngine.approxDistance(dxp, dyp);
	                    short d = this.shortData[5];
	                    if (dist <= 20480) {
	                        d = 0;
	                    }
	                    dyp += this.shortData[7] * 256;
	                    dxp += this.shortData[7] * 256;
	                    int vx = d * dxp / dist;
	                    int vy = d * dyp / dist;
	                    vx += this.shortData[9] * dyp / this.shortData[6];
	                    vy += -this.shortData[9] * dxp / this.shortData[6];
	                    dx = vx;
	                    dy = vy;
	                }
	                this.posX += dx;
	                this.posY += dy;
	                if ((this.frame & 0x1) == 0) {
	                    this.setDirectionAngle(dx, dy);
	                }
	                return;
	            }
	            case 1: {
	                if (this.shortData[3] != 0 || this.shortData[4] != 0) {
	                    this.posX += this.shortData[3];
	                    this.posY += this.shortData[4];
	                    boolean visible = this.posX > 0 && this.posX < MapLayout.SCREEN_WIDTH << 8 && this.posY > 0 && this.posY < MapLayout.SCREEN_HEIGHT << 8;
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
	                return; // No state change for scripted movement
	            }
	        }
        }
        else {
	        if ((this.byteData[4] & 0xFF) == 146 || (this.byteData[4] & 0xFF) == 230) {
	            // While `inContact` is set, the speed drops to a fifth: 500 - 400 = 100, and 7 - 5 =
	            // 2, since the part removed rounds down.
	            this.posY += applyReduction(this.shortData[16], true);
	        } else {
	            this.posY += this.shortData[16];
	        }
	        if (this.posY >> 8 <= MapLayout.SCREEN_HEIGHT) {
	            return;
	        }
	        if ((this.byteData[4] & 0xFF) != 2) {
	            killStreak = 0;
	        }
        }
        this.state = 3;
    }

    private void updateScripted(int motion, boolean flag) {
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
            SceneObject pattern = GameEngine.getTemplate(motion);
            if (pattern.kind != 11) {
                return;
            }
            short[] values = pattern.shortData;
            int i = this.shortData[1];
            // At the end of the script, a nonzero next motion (own byteData[8], or else inherited
            // from the group) becomes the motion and resets the path. Otherwise the object is
            // retired.
            if (values[i] == -1) {
                int nextMotion = this.byteData[8];
                if (nextMotion == 0 && this.parent2 != null) {
                    if (this.parent2.kind == 6) {
                        nextMotion = this.parent2.byteData[6] & 0xFF;
                    } else if (this.parent2.parent2 != null) {
                        nextMotion = this.parent2.parent2.byteData[6] & 0xFF;
                    }
                }
                if (nextMotion != 0) {
                    this.byteData[7] = (byte) nextMotion;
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
	                this.shortData[0] = dur;
	                this.shortData[3] = dxPer;
	                this.shortData[4] = dyPer;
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

    private void damageNearbyEnemies() {
        short radius = this.shortData[1];
        int rangeSq = radius * radius;
        if (radius == 0) {
            return;
        }
        for (int index = 0; index < GameEngine.objectCount; index++) {
            SceneObject enemy = GameEngine.objects[index];
            if (enemy.kind == 8) {
                if (enemy.state == 1 || enemy.state == 6) {
                    int dx = this.posX - enemy.posX >> 8;
                    int dy = this.posY - enemy.posY >> 8;
                    int distSq = dx * dx + dy * dy;
                    if (distSq < rangeSq) {
                        enemy.takeDamage(20, false);
                    }
                }
            }
        }
    }
    
    /**
     * Spawns debris at a random point inside one cell of a 3x3 grid over the box. A slot
     * outside 0..8 falls back to the top-left cell.
     */
    private static void spawnDebrisInCell(int x, int y, int width, int height, int slot, int variant) {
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
        GameEngine.spawnDebris(rx, ry, null, variant);
    }

    /**
     * Zeroing burstShots makes the next fireWeapon call fire at once.
     */
    public final void resetCounters() {
        this.frame = 0;
        this.lastShotFrame = 0;
        this.burstShots = 0;
    }


   /** Applies damage; returns true if the object died. */
   private boolean applyDamage(int damage, boolean strong) {
      if (shortData[12] < 0 && damage != 0 && state != 5)
         return false;
      shortData[12] -= damage; // subtract damage from hp

      // The template id in byteData[4], read as unsigned (0 to 255).
      int templateId = byteData[4] & 255;
      if (templateId == 32 && parent2 != null && (parent2.byteData[4] & 255) == 46) {
         SceneObject spark;
         (spark = new SceneObject(21)).posX = posX;
         spark.posY = posY;
         spark.animation = 4;
         spark.setSequence(3);
         GameEngine.addSprite(spark);
      }

      if (state == 7) {
         state = 1;
         frame = 0;
      }
      if (shortData[12] <= 0 && damage != 0) {
         if (isCountedEnemy()) {
            GameEngine.registerKill();
            if ((byteData[4] & 255) == 104) {
               GameEngine.registerBossKill();
            } else if ((byteData[4] & 255) == 191) {
               GameEngine.registerFinalBossKill();
            }
         }
         GameEngine.addScore(this);
         if (strong
            && byteData[1] == 0
            && templateId != 35
            && templateId != 46
            && templateId != 2
            && templateId != 32
            && templateId != 230
            && templateId != 191
            && templateId != 146) {
            state = 5;
            spawnEffect(posX, posY, 24);
            shortData[1] = 0;
            shortData[0] = 0;
            animation = 19;
            // knock the object away from the player
            int dx = posX - GameEngine.player.posX;
            int dy = posY - GameEngine.player.posY;
            int dist = GameEngine.approxDistance(dx, dy);
            shortData[3] = (short)(dx * 500 / dist);
            shortData[4] = (short)(dy * 500 / dist);
            SceneObject effect;
            GameEngine.addSprite(effect = new SceneObject(15));
            effect.parent2 = this;
            effect.animation = 4;
            effect.setSequence(3);
            SceneObject effect2;
            GameEngine.addSprite(effect2 = new SceneObject(16));
            effect2.parent2 = this;
            effect2.animation = 4;
            effect2.setSequence(6);
            setSequence(0);
            tryFireGroup();
            spawnEffect(posX, posY, byteData[6] & 255);
         } else if (templateId == 143) {
            state = 3;
            parent2.byteData[10] = 1;
         } else if (templateId == 32) {
            state = 2;
            byteData[11] = (byte)(4 + GameEngine.nextRandom(4));
            byteData[12] = -1;
            SceneObject template = GameEngine.getTemplate(templateId);
            // Passes the template's byteData[8] amount to the parent, if any, as a non-super hit.
            if (parent2 != null)
               parent2.takeDamage(template.byteData[8], false);
            SceneObject spark;
            GameEngine.addSprite(spark = new SceneObject(21));
            spark.posX = posX;
            spark.posY = posY;
            spark.animation = 3;
            spark.setSequence(2);
         } else {
            if ((state == 1 || state == 6) && templateId != 46) {
               tryFireGroup();
            }
            state = 2;
            if (templateId != 146) {
               animation = 3;
               if (byteData[1] != 0) {
                  int x = posX,
                     y = posY;
                  byte size = byteData[1];
                  // drop the carried object where this one died
                  SceneObject shockwave;
                  (shockwave = new SceneObject(105)).posX = x;
                  shockwave.posY = y;
                  shockwave.shortData[0] = (short)size;
                  shockwave.state = 1;
                  GameEngine.addSprite(shockwave);
                  setSequence(0);
               } else {
                  setSequence(1);
               }
            }
            frame = 0;
         }
         if (templateId == 46) {
            // For template 46, children must be non-null and hold no null entries.
            for (int i = 0; i < children.length; i++) {
               if ((children[i].byteData[4] & 255) == 32) {
                  if (children[i].parent2 != null
                     && (children[i].parent2.byteData[4] & 255) == 46) {
                     children[i].angleBucket =
                        4 + GameEngine.nextRandom(4);
                  }
                  children[i].state = 3;
               }
            }
         }
         return true;
      }
      if (templateId == 35) {
         setStance(strong ? 2 : 1);
      }
      if (templateId == 143) {
         parent2.setStance(strong ? 2 : 1);
      }
      return false;
   }

   final void setStance(int stance) {
      if (byteData[9] != 0 && stance != 3)
         return;
      SceneObject effect;
      GameEngine.addSprite(effect = new SceneObject(17));
      effect.parent2 = this;
      effect.posX = posX;
      effect.posY = posY;
      effect.animation = 23;
      if ((byteData[4] & 255) == 46) {
         effect.setSequence(0);
      } else {
         effect.setSequence(3);
      }
      byteData[9] = (byte)stance;
   }

   private static void drawGauge(int max, int value) {
      int danger = (value < max * 4 / 10) ? 1 : 0; // low values display differently
      GameEngine.actorSheet[4].drawAnchored(danger != 0 ? 31 : 30, 4, 20, 2, 32);
      GameEngine.actorSheet[4].renderCells(danger != 0 ? 72 : 71, 11, 11, 0);
      // ten segments
      for (int i = 0; i < 10; i++) {
         int base = danger != 0 ? 35 : 70;
         int icon = i * max / 10 < value ? base : 69;
         GameEngine.actorSheet[4].renderCells(icon, 10, 23 + i * 6, 0);
      }
   }

   // Draws a layer plus up to two offset overlay frames. An offset pair of
   // (10000, 10000) ends the list.
   private void drawFrames(int group, int effectCell) {
      GameEngine.actorSheet[animation].collectVisiblePoints(group, 0, 0, 0);
      for (int i = 0; i < 4; i += 2) {
         if (TileLayer.pointBuffer[i] == 10000 && TileLayer.pointBuffer[i + 1] == 10000)
            break;
         int ox = TileLayer.pointBuffer[i];
         int oy = TileLayer.pointBuffer[i + 1];
         // mirror offsets according to the flip bits
         if ((facing & 1) != 0)
            ox = -ox;
         if ((facing & 2) != 0)
            oy = -oy;
         int frames = GameEngine.actorSheet[4].getPointCount(effectCell),
            point = frame % frames;
         GameEngine.actorSheet[4].drawCell(
            effectCell,
            point,
            (posX >> 8) + ox,
            (posY >> 8) + oy,
            0);
      }
   }


    final void paint(Painter painter) {
        switch (this.kind) {

            case 3:
                if (this.state == 1 || this.state == 4 || this.state == 6)
                {
                    this.drawSprite(painter);
                    if (GameEngine.hasShield()) {
                        TileLayer sheet = GameEngine.actorSheet[0];
                        sheet.renderCells(15, this.posX >> 8, this.posY >> 8, 0);
                    }
                    if (GameEngine.hasPower(7)) {
                        GameEngine.actorSheet[4]
                            .drawCell(33, this.frame % 3, this.posX >> 8, (this.posY >> 8) - 15, 0);
                    }
                    GameEngine.escortLeft.paint(painter);
                    GameEngine.escortRight.paint(painter);
                    if (GameEngine.hasPower(11)) {
                        final int armLevel = GameEngine.getPowerLevel(11);
                        if (armLevel == 1) {
                            SceneObject.leftArm.paint(painter);
                        } else if (armLevel == 2) {
                            SceneObject.leftArm.paint(painter);
                            SceneObject.rightArm.paint(painter);
                        }
                    }
                } else if (this.state == 2 && !this.isFinished()) {
                    this.drawSprite(painter);
                }
                break;

            case 10:
                if (this.state == 1) {
                    final int x = this.posX >> 8;
                    final int y = this.posY >> 8;
                    SceneObject template = GameEngine.getTemplate(this.byteData[0] & 0xff);
                    if (template.kind == 9) {
                        int cell = template.byteData[6];
                        if (cell != -1) {
                            GameEngine.actorSheet[template.animation].renderCells(cell, x, y, 0);
                        } else {
                            this.drawSprite(painter);
                        }
                    }
                }
                break;

            case 5:
                if (this.state == 1) {
                    GameEngine.actorSheet[this.animation].renderCells(
                        this.byteData[0], (this.posX >> 8) + GameEngine.parallaxNear,
                        this.posY >> 8, 0);
                }
                break;

            case 105: {
                int x = this.posX;
                final int y = this.posY;
                if (this.state == 1) {
                    GameEngine.drawCircle(x >> 8, y >> 8,
                        this.shortData[1], 142);
                }
                break;
            }

            case 8: {
                int typeId = this.byteData[4] & 255;
                if (this.state == 1 || this.state == 6
                    || this.state == 4
                    || ((this.state == 2)
                    && ((typeId == 35) || (typeId == 46)
                    || (typeId == 146))
                    && this.frame <= 40)
                    || (this.state == 2 && (typeId == 230) && this.frame <= 90)) {
                    if (typeId == 191) {
                        if (this.state != 1 && this.state != 6
                            && this.state != 4) {
                            break;
                        }
                        int tilt = 0;
                        switch (this.shortData[2]) {
                            case 0:
                                tilt = this.shortData[3];
                                break;
                            case 1: {
                                // Slope of a quadratic Bezier path through the three control values
                                final int duration = this.shortData[9];
                                final int elapsed = duration - this.shortData[0];
                                final int durationSquared = duration * duration;
                                final int twiceElapsed = elapsed << 1;
                                final int startWeight = twiceElapsed - (duration << 1) + 1;
                                tilt = ((this.shortData[3] * startWeight + this.shortData[5] * ((duration - twiceElapsed - 1) << 1) + this.shortData[7] * (twiceElapsed + 1)) << 8) / durationSquared;
                                break;
                            }
                        }
                        int newDirection = 0;
                        this.counter++;
                        if (tilt < 0) {
                            if (this.angleBucket > 2 || this.angleBucket == 0) this.counter = 0;
                            newDirection = 2;
                        } else if (tilt > 0) {
                            if (this.angleBucket <= 2) this.counter = 0;
                            newDirection = 4;
                        }
                        if (this.counter < 5 && newDirection != 0) --newDirection;
                        this.angleBucket = newDirection;
                        int tint = this.byteData[2] & 255;
                        if (tint == 0 && this.parent2 != null
                            && this.parent2.kind == 6) {
                            tint = this.parent2.byteData[0];
                        }
                        if (tint != 0)
                            GameEngine.actorSheet[this.animation].setFrameIndex(1);
                        else GameEngine.actorSheet[this.animation].setFrameIndex(0);
                        GameEngine.actorSheet[16].renderCells(newDirection,
                            this.posX >> 8, this.posY >> 8, 0);
                    } else {
                        SceneObject template = GameEngine
                            .getTemplate(typeId);
                        this.animation = template.byteData[5];
                        int cell = this.byteData[11];
                        if (this.byteData[1] != 0)
                            GameEngine.actorSheet[this.animation]
                                .setFrameIndex(1);
                        else GameEngine.actorSheet[this.animation].setFrameIndex(template.byteData[11]);
                        int colour;
                        if (typeId == 146) colour = 28;
                        else colour = 26;
                        if ((template.byteData[9] & 1) != 0) {
                            if ((template.byteData[9] & 2) != 0) {
                                this.drawFrames(this.angleBucket, 27);
                            }
                            GameEngine.actorSheet[this.animation].renderCells(this.angleBucket, this.posX >> 8, this.posY >> 8, this.facing);
                        } else if (cell != -1) {
                            if ((template.byteData[9] & 2) != 0) {
                                this.drawFrames(cell, colour);
                            }
                            GameEngine.actorSheet[this.animation].renderCells(cell, this.posX >> 8, this.posY >> 8, this.facing);
                        } else if (this.byteData[12] != -1) {
                            if ((template.byteData[9] & 2) != 0) {
                                final int tile = (GameEngine.actorSheet[this.animation].getPointTile(this.sequence, this.angleBucket));
                                this.drawFrames(tile, colour);
                            }
                            this.drawSprite(painter);
                        }
                        GameEngine.actorSheet[this.animation].setFrameIndex(0);
                        if (typeId == 46 && (this.state == 1 || this.state == 6)) {
                            final int maxHealth = template.shortData[0];
                            drawGauge(maxHealth, this.shortData[12]);
                            final SceneObject child1 = this.children[0];
                            final SceneObject childTemplate = GameEngine.getTemplate(child1.byteData[4] & 255);
                            final int bossMaxHealth = childTemplate.shortData[0];
                            boolean low = (child1.shortData[12] < (bossMaxHealth * 4) / 10);
                            for (int segment = 0; segment < 10; segment++) {
                                int colourIndex;
                                if (low) colourIndex = 75;
                                else colourIndex = 76;
                                if ((segment * bossMaxHealth) / 10 >= child1.shortData[12]) {
                                    colourIndex = 77;
                                }
                                GameEngine.actorSheet[4].renderCells(colourIndex, 11, 83 + segment * 6, 0);
                            }
                        }
                        if (typeId == 230 && (this.state == 1 || this.state == 6)) {
                            final int maxHealth = template.shortData[0];
                            boolean low = (this.shortData[12] < (maxHealth * 4) / 10);
                            GameEngine.actorSheet[4].drawAnchored(103, 4, 20, 2, 32);
                            for (int segment = 0; segment < 10; segment++) {
                                int colourIndex;
                                if (low) colourIndex = 35;
                                else colourIndex = 70;
                                if ((segment * maxHealth) / 10 >= this.shortData[12]) {
                                    colourIndex = 69;
                                }
                                GameEngine.actorSheet[4].renderCells(colourIndex, 10, 23 + segment * 6, 0);
                            }
                        }
                    }
                } else if (this.state == 2 || this.state == 5) {
                    SceneObject template = GameEngine.getTemplate(typeId);
                    if (typeId == 32) {
                        GameEngine.actorSheet[7].renderCells(this.byteData[11], this.posX >> 8, this.posY >> 8, 0);
                        break;
                    }
                    if (this.animation == template.byteData[5] && (template.byteData[9] & 1) != 0) {
                        if (this.byteData[1] != 0) {
                            GameEngine.actorSheet[this.animation].setFrameIndex(1);
                        } else {
                            GameEngine.actorSheet[this.animation].setFrameIndex(template.byteData[11]);
                        }
                        GameEngine.actorSheet[this.animation].renderCells(this.angleBucket, this.posX >> 8, this.posY >> 8, this.facing);
                        GameEngine.actorSheet[this.animation].setFrameIndex(0);
                        break;
                    }
                    this.drawSprite(painter);
                } else if (this.state == 7) {
                    // Ripples the current frame through an offscreen buffer while fading it out
                    if (this.frame < 30) {
                        Painter effectPainter = image.createPainter();
                        effectPainter.setColor(-65281);
                        effectPainter.fillRect(0, 0, 40, 40);
                        TileLayer sheet = GameEngine.actorSheet[this.animation];
                        TileLayer.setPainter(effectPainter);
                        sheet.drawCell(this.sequence, this.angleBucket, 20, 20, 0);
                        image.getPixels(pixels, 0, 40, 0, 0, 40, 40);
                        int background = pixels[0];
                        int phase = this.frame * 7;
                        int wave = 20;
                        for (int column = 2; column < 38; column++) {
                            int angle = wave + phase;
                            wave += 10;
                            int shift = GameEngine.sin(angle) * 7 >> 16;
                            int dest = 280;
                            int source = (7 - shift) * 40;
                            for (int row = 7; row < 33; row++) {
                                if (shift >= 0) {
                                    pixels[column + source] = pixels[column + dest];
                                } else {
                                    pixels[column + dest] = pixels[column + source];
                                }
                                dest += 40;
                                source += 40;
                            }
                        }
                        int alphaMask = -1 - (this.frame * 175 / 30 << 24);
                        for (int i = 0; i < 1600; i++) {
                            if (pixels[i] != background) {
                                pixels[i] &= alphaMask;
                            } else {
                                pixels[i] = 16711935;
                            }
                        }
                        painter.drawImage(DisplayFactory.createRgbImage(pixels, 40, 40, 256), this.posX >> 8, this.posY >> 8, 3);
                        // This restores the shared draw target redirected above. Without it, later
                        // cells would keep drawing into image.
                        TileLayer.setPainter(painter);
                    }
                } else if (this.state == 8) {
                    this.drawSprite(painter);
                }
            }
            break;

            case 27:
                if (this.state == 1) {
                    this.drawSprite(painter);
                } else if (this.state == 2) {
                    GameEngine.actorSheet[8]
                        .renderCells(this.shortData[0], this.posX >> 8, this.posY >> 8, 0);
                }
                break;

            case 103: {
                DisplayFactory.useFont(GameEngine.normalFont);
                if (this.byteData[0] == 2) {
                    int labelWidth = (DisplayFactory.textWidth((DisplayFactory.lookupText(114, null))));
                    GameEngine.actorSheet[this.animation]
                        .drawCell(this.sequence, this.angleBucket, (this.posX >> 8) + 2 + labelWidth, (this.posY >> 8) + 4, 0);
                    DisplayFactory.useFont(GameEngine.normalFont);
                    DisplayFactory.drawText(
                        (new Text(new StringBuffer().
                            append("").append(this.byteData[0]).
                            toString())),
                        16 + (this.posX >> 8) + labelWidth,
                        (this.posY >> 8) - 3, 1);
                } else if (this.byteData[0] > 0) {
                    GameEngine.actorSheet[this.animation]
                        .drawCell(this.sequence, this.angleBucket, (this.posX >> 8) + 2, (this.posY >> 8) + 4, 0);
                    DisplayFactory.useFont(GameEngine.normalFont);
                    DisplayFactory.drawText(
                        (new Text(new StringBuffer().
                            append("").append(this.byteData[0]).
                            toString())),
                        (16 + (this.posX >> 8)),
                        (this.posY >> 8) - 3, 1);
                }
            }
            break;

            case 24:
            case 32: {
                if (this.state != 1) return;
                for (int i = 0; i < this.children.length; i++) {
                    SceneObject sprite = this.children[i];
                    if (sprite.kind == 25) {
                        int cell = sprite.byteData[0];
                        int transform = sprite.byteData[1];
                        GameEngine.actorSheet[sprite.animation].computeBounds(cell, sprite.posX >> 8, sprite.posY >> 8, transform);
                        if (TileLayer.bounds[3] >= 0 && TileLayer.bounds[1] <= MapLayout.SCREEN_HEIGHT) GameEngine.actorSheet[sprite.animation]
                            .renderCells(cell, sprite.posX >> 8, sprite.posY >> 8, transform);
                    }
                }
            }
            break;

            case 100: {
                if (!GameEngine.hasPower(8)) {
                    this.posY += 800;
                    if (this.posY > MapLayout.SCREEN_HEIGHT << 8) {
                        this.posY = (10 + MapLayout.SCREEN_HEIGHT << 8);
                        return;
                    }
                }
                if (SceneObject.lean <= 1) {
                    // lean from -1 to 1 picks cell 38, below -1 picks cell 39, and above 1
                    // picks cell 40.
                    if (SceneObject.lean >= -1) GameEngine.actorSheet[this.animation]
                        .renderCells(38, this.posX >> 8, this.posY >> 8, 0);
                    else if (SceneObject.lean < -1) GameEngine.actorSheet[this.animation]
                        .renderCells(39, this.posX >> 8, this.posY >> 8, 0);
                } else if (SceneObject.lean > 1) {
                    GameEngine.actorSheet[this.animation].renderCells(40, this.posX >> 8, this.posY >> 8, 0);
                }
            }
            break;

            case 28: {
                if (this.state == 1) {
                    final int width = this.byteData[3] & 255;
                    painter.setClip(this.posX >> 8, 0, width, MapLayout.SCREEN_HEIGHT);
                    int scroll = this.byteData[7] & 255;
                    GameEngine.actorSheet[4].computeBounds(67, 0, 0, 0);
                    int tileWidth = TileLayer.bounds[2];
                    GameEngine.actorSheet[4].renderCells(67, (this.posX >> 8) + scroll, (this.posY >> 8) - 5, 0);
                    GameEngine.actorSheet[4].renderCells(67, (this.posX >> 8) + scroll - tileWidth, (this.posY >> 8) - 5, 0);
                    this.byteData[7] = (byte) (scroll + 1);
                    painter.setClip(0, 0, MapLayout.SCREEN_WIDTH, MapLayout.SCREEN_HEIGHT);
                    this.drawSprite(painter);
                    // Draw the mirrored copy at the far edge
                    this.posX += width << 8;
                    this.facing = 1;
                    this.drawSprite(painter);
                    this.facing = 0;
                    this.posX -= width << 8;
                } else if (this.state == 2) {
                    final int width = this.byteData[3] & 255;
                    GameEngine.actorSheet[8].renderCells(27, this.posX >> 8, this.posY >> 8, 0);
                    GameEngine.actorSheet[8].renderCells(27, (this.posX >> 8) + width, this.posY >> 8, 1);
                }
                break;
            }

            case 34: {
                if (this.state == 1
                    || this.state == 4) this.drawSprite(painter);
                else if (this.state == 2) {
                    GameEngine.actorSheet[8].computeBounds(89, 0, 0, 0);
                    int halfWidth = ((TileLayer.bounds[2] - TileLayer.bounds[0]) >> 1);
                    if (this.byteData[5] == 0) GameEngine.actorSheet[8]
                        .renderCells(89, this.posX >> 8, this.posY >> 8, 0);
                    else GameEngine.actorSheet[8]
                        .renderCells(89, this.posX >> 8, this.posY >> 8, 1);
                    int minX = 0;
                    int maxX = (this.posX >> 8) - halfWidth;
                    if (this.byteData[5] == 1) {
                        minX = (this.posX >> 8) + halfWidth;
                        maxX = MapLayout.SCREEN_WIDTH;
                    }
                    int baseY = (this.posY >> 8) - 133;
                    int spread = GameEngine.cos(10);
                    for (int i = 0; i < 20; i++) {
                        int sparkX = GameEngine.randomRange(minX, maxX);
                        int offsetY = (MapLayout.SCREEN_WIDTH - sparkX);
                        if (this.byteData[5] == 1) offsetY = sparkX;
                        offsetY = (GameEngine.nextRandom((offsetY * spread) >> 16));
                        int sparkFrame = 36 + GameEngine.nextRandom(5);
                        GameEngine.actorSheet[4]
                            .renderCells(sparkFrame, sparkX, baseY + offsetY, 0);
                        GameEngine.actorSheet[4]
                            .renderCells(sparkFrame, sparkX, baseY - offsetY, 0);
                    }
                } else if (this.state == 3) {
                    if (this.byteData[5] == 0) GameEngine.actorSheet[8]
                        .renderCells(109, this.posX >> 8, this.posY >> 8, 0);
                    else GameEngine.actorSheet[8]
                        .renderCells(109, this.posX >> 8, this.posY >> 8, 1);
                }
            }
            break;

            case 31:
                if (this.state == 2) GameEngine.actorSheet[8]
                    .renderCells(79, this.posX >> 8, this.posY >> 8, this.facing & 7);
                else this.drawSprite(painter);
                break;

            case 106: {
                int rawX = this.posX;
                int rawY = this.posY;
                DisplayFactory.useFont(GameEngine.normalFont);
                if (this.shortData[0] == -2) DisplayFactory.drawText(GameEngine.statusText,
                    rawX >> 8, rawY >> 8, 1);
                else GameEngine.drawTextById(this.shortData[0], rawX >> 8,
                    rawY >> 8, 1);
            }
            break;

            case 15:
            case 16:
            case 17:
            case 20:
            case 21: {
                this.drawSprite(painter);
                final TileLayer sheet = GameEngine.actorSheet[this.animation];
                // When the animation on sheet 21 reaches its last point, frame 113 is drawn on
                // titleFont. The painter goes back to normalFont before returning.
                if (this.animation == 21 && this.angleBucket >= sheet.getPointCount(this.sequence) - 1) {
                    DisplayFactory.useFont(GameEngine.titleFont);
                    GameEngine.drawTextById(113, (MapLayout.SCREEN_WIDTH >> 1) + 20, (MapLayout.SCREEN_HEIGHT >> 1) - 25, 3);
                    DisplayFactory.useFont(GameEngine.normalFont);
                    return;
                }
            }
            break;

            case 40:
                if (this.state == 1 || this.state == 6) GameEngine.actorSheet[this.animation]
                    .drawCell(20, 0, this.posX >> 8, this.posY >> 8, 0);
                else if (this.state == 8 || this.state == 4 || this.state == 2) this.drawSprite(painter);
                break;

            case 39:
            case 22: {
                if (this.parent2.state != 2 && this.parent2.state != 3 && this.parent2.state != 0) {
                    if (this.target != null) {
                        int fromX = this.parent2.posX >> 8;
                        int fromY = (this.parent2.posY >> 8) - 30;
                        int toX = (this.target.posX >> 8) - 7;
                        int toY = this.target.posY >> 8;
                        int colour = 64;
                        if (this.kind == 39) {
                            colour = 9;
                            if (GameEngine.canFling) {
                                colour = 172;
                            }
                        }
                        GameEngine.drawBolt(fromX, fromY, toX, toY, toX + 15, toY, colour + (this.frame & 1), 5);
                    }
                }
            }
            break;

            case 104: {
                GameEngine.actorSheet[4].computeBounds(
                        GameEngine.actorSheet[4].getPointTile(this.shortData[5], 0), 0, 0, 0);
                int startX = this.posX >> 8;
                int startY = this.posY >> 8;
                int endX = this.shortData[3];
                int endY = this.shortData[4];
                int deltaX = Math.abs(startX - endX);
                int deltaY = Math.abs(startY - endY);
                int spacing = TileLayer.bounds[3] - TileLayer.bounds[1];
                int framesPerTick = GameEngine.actorSheet[4].getPointCount(this.shortData[5]);

                if (deltaY > deltaX) {
                    int drawY = startY;
                    int drawHeight = deltaY;
                    if (endY < startY) {
                        drawY = endY;
                        startY = endY;
                    }
                    painter.setClip(startX - 5, drawY, 10, drawHeight);
                    for (int y = startY; y <= startY + drawHeight; y += spacing) {
                        GameEngine.actorSheet[4].drawCell(this.shortData[5], this.frame % framesPerTick, startX, y, 0);
                    }
                } else {
                    int drawX = startX;
                    int drawWidth = deltaX;
                    if (endX < startX) {
                        drawX = endX;
                        startX = endX;
                    }
                    painter.setClip(drawX, startY - 5, drawWidth, 10);
                    for (int x = startX; x <= startX + drawWidth; x += spacing) {
                        GameEngine.actorSheet[4].drawCell(this.shortData[5], this.frame % framesPerTick, x, startY, 4);
                    }
                }
                painter.setClip(0, 0, MapLayout.SCREEN_WIDTH, MapLayout.SCREEN_HEIGHT);
            }
            break;

            case 36:
                if (this.state != 0) {
                    if (this.state == 1) {
                        if (this.byteData[0] > 0 && this.frame % this.byteData[0]
                            <= this.byteData[0] / 2) GameEngine.actorSheet[4]
                            .renderCells(88, this.posX >> 8, this.posY >> 8, 0);
                        else GameEngine.actorSheet[4]
                            .renderCells(87, this.posX >> 8, this.posY >> 8, 0);
                    } else if (this.state == 4) GameEngine.actorSheet[4]
                        .renderCells(88, this.posX >> 8, this.posY >> 8, 0);
                    else if (this.state == 2) this.drawSprite(painter);
                    else if (this.state == 6) GameEngine.actorSheet[4]
                        .renderCells(87, this.posX >> 8, this.posY >> 8, 0);
                }
                break;

            case 12: {
                TileLayer sheet = GameEngine.actorSheet[this.animation];
                sheet.drawCell(this.sequence, this.angleBucket,
                    (this.posX + GameEngine.player.posX) >> 8,
                    (this.posY + GameEngine.player.posY) >> 8,
                    this.facing & 7);
            }
            break;

            case 18: {
                if (this.state == 1 || this.state == 2) {
                    if (this.byteData[5] == 1 && this.frame % 3 == 0) {
                        GameEngine.actorSheet[4].computeBounds(98, 0, 0, 0);
                        int spacing = TileLayer.bounds[3];
                        for (int k = 0; k < 10; k++) {
                            GameEngine.actorSheet[4]
                                .drawCell(17, this.frame % 3,
                                    this.posX >> 8,
                                    ((this.posY >> 8) + k
                                        * spacing + 60),
                                    0);
                        }
                    }
                    if (this.byteData[5] == 2) {
                        GameEngine.actorSheet[4].computeBounds(94, 0, 0, 0);
                        int spacing = TileLayer.bounds[3];
                        for (int k = 0; k < 10; k++) {
                            GameEngine.actorSheet[4]
                                .drawCell(16, this.frame % 3,
                                    this.posX >> 8,
                                    ((this.posY >> 8) + k
                                        * spacing + 60),
                                    0);
                        }
                    }
                    this.drawFrames(0, 28);
                    GameEngine.actorSheet[13].setFrameIndex(1);
                    GameEngine.actorSheet[13]
                        .renderCells(0, this.posX >> 8, this.posY >> 8, 0);
                    GameEngine.actorSheet[13].setFrameIndex(0);
                    drawGauge(this.shortData[1], this.shortData[0]);
                }
            }
            break;

            case 19: {
                if (this.parent2.state != 2 && this.parent2.state != 3 && this.parent2.state != 0 && this.parent2.state != 6 && this.parent2.state != 5) {
                    if (!GameEngine.laserActive) {
                        boolean playerOwned = false;
                        if (this.parent2.kind == 3) playerOwned = true;
                        if ((!playerOwned || SceneObject.autoTarget) && this.target != null) {
                            int fromX = this.parent2.posX >> 8;
                            int fromY = this.parent2.posY >> 8;
                            if (this.target.kind == 8) fromY -= 30;
                            int targetX = this.target.posX >> 8;
                            int targetY = this.target.posY >> 8;
                            int halfWidth = 0;
                            int beamY = targetY;
                            if (this.target.kind == 8) {
                                SceneObject template = GameEngine.getTemplate(this.target.byteData[4] & 255);
                                halfWidth = template.byteData[3] >> 1;
                            } else if (this.target.kind == 36 || this.target.kind == 40) halfWidth = 3;
                            else halfWidth = this.target.byteData[3] >> 1;
                            int leftX = -halfWidth + targetX;
                            int width = 2 * halfWidth;
                            int beamX;
                            if (this.charge < 256) {
                                int deltaX = targetX - fromX;
                                int deltaY = targetY - fromY;
                                // charge is an 8.8 fraction of the way from source to target. At
                                // 128, a beam from x 10 to x 110 ends at x 60.
                                beamX = (fromX + ((deltaX * this.charge) >> 8));
                                beamY = (fromY + ((deltaY * this.charge) >> 8));
                            } else {
                                // From charge 256 the end point sweeps across the target
                                // instead. sweep 128 lands on the target's centre.
                                beamX = (leftX + ((width * this.sweep) >> 8));


                                if (this.state == 2) {
                                    this.posX = (beamX) << 8;
                                    this.posY = (beamY) << 8;
                                    this.drawSprite(painter);
                                }
                            }
                            int beamType;
                            if (playerOwned) {
                                beamType = GameEngine.getTemplate(this.parent2.byteData[9] & 255).byteData[7];
                            } else {
                                painter.setColor(65280);
                                SceneObject template = GameEngine.getTemplate(this.parent2.byteData[5] & 255);
                                beamType = template.byteData[7];
                                painter.drawLine(fromX, fromY, beamX, beamY);
                            }
                            int colour = 0;
                            switch (beamType) {
                                case 0:
                                    colour = 60;
                                    break;
                                case 1:
                                    colour = 180;
                                    break;
                                case 2:
                                    colour = 85;
                            }
                            if (playerOwned) {
                                int distance = GameEngine.approxDistance(
                                    (beamX - fromX),
                                    (beamY - fromY));
                                if (this.state == 3) {
                                    GameEngine.drawStatic(beamX, beamY, fromX, fromY, 2, 3, ((distance) * (5 - this.frame)) / 5);
                                } else if (this.state == 1) {
                                    GameEngine.drawStatic(beamX, beamY,
                                        fromX, fromY, 0, 3,
                                        distance);
                                } else if (this.state == 2) {
                                    GameEngine.drawStatic(beamX, beamY,
                                        fromX, fromY, 1, 3,
                                        distance);
                                }
                            } else
                                GameEngine.drawDottedLine(fromX, fromY, beamX, beamY, colour + (this.frame & 1), 2);
                            // Chain on to the target's own linked object
                            if (playerOwned && this.state == 2 && GameEngine.hasPower(6)
                                && this.target.target != null) {
                                SceneObject linked = this.target.target;
                                int nextX = linked.posX >> 8;
                                int nextY = linked.posY >> 8;
                                int nextHalfWidth;
                                if (linked.kind == 8) {
                                    SceneObject template = GameEngine.getTemplate(linked.byteData[4] & 255);
                                    nextHalfWidth = template.byteData[3] >> 1;
                                } else if (linked.kind == 36 || linked.kind == 40) nextHalfWidth = 3;
                                else nextHalfWidth = linked.byteData[3] >> 1;
                                int chainX = -nextHalfWidth + nextX + (((nextHalfWidth << 1) * this.sweep) >> 8);
                                int chainDistance = GameEngine.approxDistance(chainX - beamX, nextY - beamY);
                                GameEngine.drawStatic(chainX, nextY,
                                    beamX, beamY, 0, 3, chainDistance);
                                this.posX = chainX << 8;
                                this.posY = nextY << 8;
                                this.drawSprite(painter);
                            }
                        }
                    } else this.target = null;
                }
            }
            break;

            case 41: {
                if (this.state != 3) {
                    if (this.state == 1) {
                        this.drawFrames(0, 26);
                    }
                    if (this.state == 2) GameEngine.actorSheet[12]
                        .renderCells(0, this.posX >> 8,
                            this.posY >> 8, 0);
                    else if (this.state != 0 && this.state != 7 || this.state == 7 && (this.byteData[8] == 1 || this.byteData[8] == 2)) {
                        this.drawSprite(painter);
                    }
                    if (this.state != 0) drawGauge(this.shortData[11], this.shortData[10]);
                }
            }
            break;

            case 42: {
                int playerX = GameEngine.player.posX >> 8;
                int playerY = (GameEngine.player.posY >> 8) - 20;
                this.drawReflection(false);
                this.drawReflection(true);
                int chainFrame;
                if ((this.frame & 1) == 0) chainFrame = 118;
                else chainFrame = 119;
                GameEngine.actorSheet[4].computeBounds(chainFrame, 0, 0, 0);
                int linkHeight = TileLayer.bounds[3] - TileLayer.bounds[1] - 2;
                int linkIndex = 0;
                for (int linkY = playerY - 20; linkY > -20; linkY -= linkHeight) {
                    if ((linkIndex & 1) == 0) GameEngine.actorSheet[4].renderCells(chainFrame, playerX, linkY, 0);
                    else GameEngine.actorSheet[4].renderCells(chainFrame, playerX, linkY, 2);
                    linkIndex++;
                }
                GameEngine.actorSheet[23].renderCells(10, playerX, playerY + 20, 0);
            }
            break;

            case 30:
            case 38:
            case 43:
                return;

            case 33:
                if (this.state == 1) {
                    this.drawSprite(painter);
                }
                break;

            case 35:
                if (this.frame <= 150 && this.frame / 10 % 2 != 1) {
                    // Blinking translucent overlay across the whole screen
                    GameEngine.fillAlphaRect(painter, -54999 - (this.frame % 10 * 255 / 10 << 24), 0, 0,
                        MapLayout.SCREEN_WIDTH, MapLayout.SCREEN_HEIGHT);
                }
                break;

            case 37:
                GameEngine.actorSheet[this.animation].renderCells(this.byteData[0], this.posX >> 8, this.posY >> 8, 0);
                break;

            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:

                this.paintElement(painter);
                break;
        }
    }


    private void drawReflection(boolean flip) {
        int colCount = 10;
        int rowCount = 10;
        int gatherStart = (GameEngine.player.posX >> 8) - colCount * 2;
        if (flip) {
            gatherStart = (GameEngine.player.posX >> 8) + colCount * 2 - colCount;
        }

        // Clip columns that would come from left of the screen
        int startCol = 0;
        if (gatherStart < 0) {
            // startCol keeps each column's fade distance tied to its unclipped position.
            startCol = -gatherStart;
            gatherStart = 0;
            colCount -= startCol;
        }
        // Clip columns that would come from right of the screen
        if (gatherStart + colCount > MapLayout.SCREEN_WIDTH) {
            colCount -= gatherStart + colCount - MapLayout.SCREEN_WIDTH;
        }
        if (colCount <= 0) {
            return;
        }

        int height = (GameEngine.player.posY >> 8) - rowCount * 2;
        GameEngine.screenBuffer.getPixels(bufferA, 0, colCount, gatherStart, 0, colCount, height);

        int wavePhase = (260 - frame) * 40;
        for (int col = startCol; col < startCol + colCount; col++) {
            // Glow strength fades with the column's distance from the source
            int distance = 20 - col;
            if (flip) {
                distance = col + 10;
            }
            int intensity = 256 - (distance << 8) / 20;
            for (int row = 0; row < height; row++) {
                // Row stride is colCount, the same scan length getPixels and drawRGB use; the
                // buffers hold 10 columns for SCREEN_HEIGHT rows.
                int offset = col - startCol + row * colCount;
                int currentPixel = bufferA[offset];
                int r = currentPixel >> 16 & 0xff;
                int g = currentPixel >> 8 & 0xff;
                int b = currentPixel & 0xff;

                int ra = r;
                int ga = g;
                int ba = b;

                int waveScale = intensity * 100 >> 8;
                int waveBoost = waveScale * ((GameEngine.cos((height - row) * 15 + wavePhase) >> 8) + 256 >> 1) >> 8;
                r += waveBoost;
                int glowBoost = intensity * 250 >> 8;
                r += glowBoost;
                // Blend back to the original colour over the last rows
                if (row > height - rowCount) {
                    int edgeDistance = height - row;
                    int edgeBlend = rowCount - edgeDistance;
                    // Weights always sum to rowCount, so the divisor is never zero; at row height -
                    // 1 the result is 9/10 original colour.
                    r = (ra * edgeBlend + r * edgeDistance) / (edgeBlend + edgeDistance);
                    g = (ga * edgeBlend + g * edgeDistance) / (edgeBlend + edgeDistance);
                    b = (ba * edgeBlend + b * edgeDistance) / (edgeBlend + edgeDistance);
                }
                if (r > 255) {
                    r = 255;
                }
                if (g > 255) {
                    g = 255;
                }
                if (b > 255) {
                    b = 255;
                }
                bufferB[offset] = r << 16 | g << 8 | b;
            }

        }

        GameEngine.screenPainter.drawRGB(bufferB, 0, colCount, gatherStart, 0, colCount, height, false);
    }


    /**
     * Draws the engine state.
     *
     * @param painter target to draw on
     */
    final void drawState(Painter painter) {

        if (state != 1 && state != 4) {
            return;
        }

        DisplayFactory.useFont(GameEngine.normalFont);

        switch (byteData[0]) {
            case 0: {
                int picture = GameEngine.panelPictures[byteData[1]];
                GameEngine.actorSheet[22].computeBounds(picture, 0, 0, 0);
                int y1 = TileLayer.bounds[3];
                GameEngine.actorSheet[22].renderCells(picture, 0, 0, 0);
                DisplayFactory.drawText(GameEngine.headerText, 0, y1, 0);

                GameEngine.actorSheet[22].renderCells(3, 34, 8, 0);
                int height = 15 + (GameEngine.lineBreaks[0]) * DisplayFactory.lineHeight();
                DisplayFactory.drawPacked(GameEngine.bodyText, GameEngine.lineBreaks, 1, GameEngine.lineBreaks[0], 50, 15, 0);
                GameEngine.actorSheet[22].renderCells(3, 34, height + 10, 2);
            } break;
            case 1: {
                int picture = GameEngine.panelPicturesAlt[byteData[1]];
                GameEngine.actorSheet[22].computeBounds(picture, MapLayout.SCREEN_WIDTH >> 1, MapLayout.SCREEN_HEIGHT >> 1, 0);
                int languageHeight = TileLayer.bounds[3] - TileLayer.bounds[1];
                int listHeight = languageHeight + DisplayFactory.lineHeight();
                int listY = MapLayout.SCREEN_HEIGHT - listHeight >> 1;
                GameEngine.fillAlphaRect(painter, 1962934272, 0, listY - 18, MapLayout.SCREEN_WIDTH, listHeight + 38);

                GameEngine.actorSheet[22].renderCells(picture, 0, listY, 0);
                DisplayFactory.drawText(GameEngine.headerText, 30, listY + languageHeight, 0);
                DisplayFactory.drawPacked(GameEngine.bodyText, GameEngine.lineBreaks, 1, GameEngine.lineBreaks[0], 94, MapLayout.SCREEN_HEIGHT >> 1, 2);
            } break;
            case 3: {
                GameEngine.actorSheet[17].computeBounds(53, 0, 0, 0);

                int iconWidth = TileLayer.bounds[2] - TileLayer.bounds[0];
                int iconHeight = TileLayer.bounds[3] - TileLayer.bounds[1];
                int listHeight = GameEngine.lineBreaks[0] * DisplayFactory.lineHeight() + 10;
                int panelHeight = listHeight + 30;
                int listY = MapLayout.SCREEN_HEIGHT - panelHeight + 30;
                GameEngine.fillAlphaRect(painter, 1962934272, 20, MapLayout.SCREEN_HEIGHT - panelHeight, MapLayout.SCREEN_WIDTH, panelHeight);
                int iconY = MapLayout.SCREEN_HEIGHT - panelHeight + (iconHeight / 2);
                int labelWidth = DisplayFactory.textWidth(GameEngine.titleText);
                int iconX = (MapLayout.SCREEN_WIDTH - (iconWidth >> 1) - labelWidth) >> 1;
                GameEngine.actorSheet[17].renderCells(53, iconX, iconY, 0);

                DisplayFactory.drawText(GameEngine.titleText, iconX + (iconWidth >> 1), iconY - (iconHeight >> 2), 0);
                DisplayFactory.drawPacked(GameEngine.bodyText, GameEngine.lineBreaks, 1, GameEngine.lineBreaks[0], 30, listY, 0);
            } break;
            default:
                break;
        }
    }


    final SceneObject decodeFrom(ByteStream reader) {
        try {
            switch (kind) {
            case 1:
                shortData[1] = reader.readWord();
                if (shortData[1] > 0) {
                    shortData[1] += offsetA;
                }

                shortData[0] = reader.readWord();
                shortData[2] = reader.readWord();
                shortData[3] = reader.readWord();
                shortData[4] = reader.readWord();
                shortData[5] = reader.readWord();
                shortData[6] = reader.readWord();
                byteData[0] = (byte) reader.read();
                offsetA = 0;
                break;

            case 2:
                posX = reader.readWord() << 8;
                posY = reader.readWord() << 8;
                readHeader(reader);
                break;

            case 3:
                 {
                    readHeader(reader);
                    int b5 = reader.read();
                    int b6 = reader.read();
                    animation = 0;
                    byteData[5] = (byte) b5;
                    byteData[6] = (byte) b6;
                    byteData[8] = (byte) reader.read();
                    GameEngine.weaponTemplate = GameEngine.getTemplate(byteData[8] & 0xFF);
                    shortData[0] = (short) (reader.read() << 8);
                    shortData[1] = shortData[0];
                    byteData[7] = (byte) reader.read();
                    byteData[9] = (byte) reader.read();
                    shortData[2] = reader.readWord();
                    if (byteData[9] != 0) {
                        SceneObject lockOn = new SceneObject(19);
                        GameEngine.addSprite(lockOn);
                        lockOn.parent2 = this;
                        lockOn.state = 2;

                        leftArm = new SceneObject(19);
                        leftArm.parent2 = this;
                        leftArm.state = 2;

                        rightArm = new SceneObject(19);
                        rightArm.parent2 = this;
                        rightArm.state = 2;
                    }

                    SceneObject magnet = new SceneObject(22);
                    GameEngine.addSprite(magnet);
                    magnet.parent2 = this;
                    magnet.target = null;
                    magnet.state = 2;
                    // Halves SCREEN_WIDTH before scaling by 256. For example, a width of 240 gives
                    // 120 << 8 = 30720. y is the full view height scaled the same way.
                    posX = MapLayout.SCREEN_WIDTH >> 1 << 8;
                    posY = MapLayout.SCREEN_HEIGHT << 8;
                    setSequence(0);
                    break;
                }

            case 4:
                this.id = reader.readWord();
                readHeader(reader);
                byteData[5] = (byte) reader.read();
                byteData[6] = (byte) reader.read();
                byteData[7] = (byte) reader.read();
                byteData[8] = (byte) reader.read();
                byteData[9] = (byte) reader.read();
                byteData[10] = (byte) reader.read();
                shortData[0] = reader.readWord();
                shortData[1] = reader.readWord();
                shortData[2] = reader.readWord();
                byteData[11] = (byte) reader.read();
                byteData[13] = (byte) reader.read();
                byteData[12] = (byte) reader.read();
                if (byteData[6] == -1) {
                    setSequence(byteData[7]);
                }
                break;

            case 5:
                 {
                    // only a limited number of these objects start active
                    if (activeCount < limit) {
                        ++activeCount;
                        frame = 1;
                    } else {
                        frame = 0;
                    }

                    posX = reader.readWord() << 8;
                    posY = reader.readWord() << 8;
                    animation = reader.read();
                    int flags = reader.read();
                    byteData[0] = (byte) flags;
                    shortData[0] = reader.readWord();
                    shortData[1] = reader.readWord();
                    state = (byte) reader.read();
                    break;
                }
            case 6:
                 {
                    int count = reader.read();
                    children = new SceneObject[count];
                    byteData[3] = (byte) count;

                    byteData[5] = (byte) reader.read();
                    shortData[3] = reader.readWord();
                    byteData[6] = (byte) reader.read();
                    short level = reader.readWord();
                    shortData[0] = (short) (level + offsetA);
                    offsetA += level;
                    byteData[0] = (byte) reader.read();
                    byteData[4] = (byte) reader.read();
                    byteData[1] = (byte) reader.read();
                    byteData[2] = (byte) reader.read();
                    shortData[1] = reader.readWord();
                    shortData[2] = reader.readWord();
                    offsetB = 0;
                    for (int i = 0; i < count; ++i) {
                        int subKind = reader.read() & 0xFF;
                        SceneObject child = new SceneObject(subKind);
                        GameEngine.addSprite(child);
                        children[i] = child;
                        child.parent2 = this;
                        child.decodeFrom(reader);
                    }
                    break;
                }
            case 7:
                 {
                    this.id = reader.readWord();
                    readHeader(reader);
                    byteData[5] = (byte) reader.read();
                    byteData[6] = (byte) reader.read();
                    byteData[7] = (byte) reader.read();
                    byteData[11] = (byte) reader.read();
                    shortData[0] = reader.readWord();
                    byteData[8] = (byte) reader.read();
                    byteData[9] = (byte) reader.read();
                    byteData[10] = (byte) reader.read();
                    byteData[12] = (byte) reader.read();
                    byteData[13] = (byte) reader.read();
                    posX = reader.readWord();
                    posY = reader.readWord();
                    int subCount = reader.read() & 0xFF;
                    if (byteData[0] == 4 && subCount != 0) {
                        children = new SceneObject[subCount];
                        for (int i = 0; i < subCount; ++i) {
                            SceneObject sub = new SceneObject(2);
                            sub.kind = reader.read() & 0xFF;
                            sub.posX = reader.readWord() - posX;
                            sub.posY = reader.readWord() - posY;
                            sub.readHeader(reader);
                            children[i] = sub;
                        }
                    }
                    state = 0;
                    break;
                }
            case 8:
                 {
                    int x = reader.readWord();
                    posX = x << 8;
                    posY = reader.readWord() << 8;
                    byteData[4] = (byte) reader.read();
                    byteData[7] = (byte) reader.read();
                    shortData[11] = reader.readWord();
                    byteData[8] = (byte) reader.read();
                    short stepTimer = reader.readWord();
                    // top-level objects use one running offset, nested ones another
                    if (parent2 == null) {
                        shortData[10] = (short) (stepTimer + offsetA);
                        offsetA += stepTimer;
                    } else {
                        shortData[10] = (short) (stepTimer + offsetB);
                        offsetB += stepTimer;
                    }

                    byteData[2] = (byte) reader.read();
                    byteData[5] = (byte) reader.read();
                    byteData[6] = (byte) reader.read();
                    byteData[1] = (byte) reader.read();
                    byteData[3] = (byte) reader.read();
                    shortData[13] = reader.readWord();
                    shortData[14] = reader.readWord();
                    shortData[15] = reader.readWord();
                    shortData[16] = reader.readWord();
                    // The template must already be registered under the id in byteData[4] for
                    // these values to be copied. A -1 in byteData[11] starts the sequence given in
                    // byteData[12] unless that is -1 too.
                    SceneObject template = GameEngine.getTemplate(byteData[4] & 0xFF);
                    if (template != null) {
                        shortData[12] = template.shortData[0];
                        byteData[11] = template.byteData[6];
                        byteData[12] = template.byteData[7];
                        if (byteData[11] == -1 && byteData[12] != -1) {
                            setSequence(byteData[12]);
                        }
                    }

                    if (byteData[5] != 0) {
                        SceneObject lockOn = new SceneObject(19);
                        GameEngine.addSprite(lockOn);
                        lockOn.parent2 = this;
                        lockOn.state = 2;
                    }

                    int count = reader.read() & 0xFF;
                    if (count != 0) {
                        children = new SceneObject[count];

                        for (int i = 0; i < count; ++i) {
                            int subKind = reader.read() & 0xFF;
                            SceneObject child = new SceneObject(subKind);
                            GameEngine.addSprite(child);
                            children[i] = child;
                            child.parent2 = this;
                            child.decodeFrom(reader);
                        }

                        byteData[10] = 0;
                        state = 0;
                    }
                    break;
                }

            case 9:
                this.id = reader.readWord();
                readHeader(reader);
                byteData[5] = (byte) reader.read();
                animation = (byte) reader.read();
                byteData[6] = (byte) reader.read();
                byteData[7] = (byte) reader.read();
                shortData[1] = reader.readWord();
                byteData[8] = (byte) reader.read();
                byteData[9] = (byte) reader.read();
                byteData[10] = (byte) reader.read();
                shortData[0] = reader.readWord();
                if (byteData[5] == 13) {
                    GameEngine.statusText.reset(0);
                    GameEngine.statusText.append("+");
                    GameEngine.statusText.append(shortData[1]);
                }
                break;

            case 10:
                 {
                    int x = reader.readWord();
                    this.posX = x << 8;
                    int y = reader.readWord();
                    this.posY = y << 8;
                    byteData[0] = (byte) reader.read();
                    shortData[0] = reader.readWord();
                    SceneObject template = GameEngine.getTemplate(byteData[0] & 0xFF);
                    byte cell = template.byteData[6];
                    if (cell == -1) {
                        byte nextSequence = template.byteData[7];
                        animation = template.animation;
                        setSequence(nextSequence);
                    }

                    parent = GameEngine.sceneRoot;
                    break;
                }
            case 11:
                 {
                    this.id = reader.readWord();
                    // a list of movement entries, terminated by -1
                    int count = reader.read() & 0xFF;
                    int index = 0;
                    for (int i = 0; i < count; ++i) {
                        short movementType = reader.readWord();
                        shortData[index++] = movementType;
                        shortData[index++] = reader.readWord();
                        if (movementType == 0) {
                            shortData[index++] = reader.readWord();
                            shortData[index++] = reader.readWord();
                        } else if (movementType == 1) {
                            shortData[index++] = reader.readWord();
                            shortData[index++] = reader.readWord();
                            shortData[index++] = reader.readWord();
                            shortData[index++] = reader.readWord();
                        }
                    }
                    shortData[index] = -1;
                    break;
                }
            case 14:
                this.id = reader.readWord();
                byteData[1] = (byte) reader.read();
                byteData[0] = (byte) reader.read();
                byteData[3] = (byte) reader.read();
                byteData[2] = (byte) reader.read();
                byteData[4] = (byte) reader.read();
                byteData[5] = (byte) reader.read();
                byteData[6] = (byte) reader.read();
                byteData[7] = (byte) reader.read();
                shortData[0] = reader.readWord();
                break;

            case 18:
                 {
                    int x = reader.readWord();
                    this.posX = x << 8;
                    shortData[10] = reader.readWord();
                    this.posY = -25600;
                    readHeader(reader);
                    shortData[0] = reader.readWord();
                    shortData[1] = shortData[0];
                    shortData[2] = reader.readWord();
                    shortData[3] = reader.readWord();
                    shortData[4] = reader.readWord();
                    shortData[5] = reader.readWord();
                    shortData[6] = reader.readWord();
                    shortData[7] = reader.readWord();
                    this.cycle = (byte) shortData[7];
                    shortData[8] = reader.readWord();
                    byteData[9] = (byte) reader.read();
                    byteData[10] = (byte) reader.read();
                    byteData[8] = (byte) reader.read();
                    shortData[9] = reader.readWord();
                    byteData[5] = 3;
                    int count = reader.read();
                    children = new SceneObject[count];

                    for (int i = 0; i < count; ++i) {
                        SceneObject child = new SceneObject(reader.read() & 0xFF);
                        children[i] = child;
                        child.parent2 = this;
                        child.decodeFrom(reader);
                    }

                    parent2.children = new SceneObject[shortData[7]];
                    break;
                }

            case 23:
                byteData[0] = (byte) reader.read();
                byteData[1] = (byte) reader.read();
                byteData[2] = (byte) reader.read();
                shortData[1] = reader.readWord();
                break;
            case 24:
            case 32:
            {
                int count = reader.read();
                shortData[0] = reader.readWord();
                shortData[1] = reader.readWord();
                frame = 0;
                parent = GameEngine.sceneRoot;
                state = 1;
                children = new SceneObject[count];

                for(int i = 0; i < count; ++i) {
                   SceneObject child = new SceneObject(reader.read() & 255);
                   children[i] = child;
                   child.decodeFrom(reader);
                   if (child.kind != 25 && child.kind != 2 && child.kind != 44) {
                      GameEngine.addSprite(child);
                   }

                   if (child.kind == 44) {
                      GameEngine.addEffect(child);
                   }

                   // kind 28 takes ownership of the two objects read just before it
                   if (child.kind == 28) {
                      child.children = new SceneObject[2];
                      child.children[0] = children[i - 1];
                      child.children[1] = children[i - 2];
                      child.children[0].parent2 = child;
                      child.children[1].parent2 = child;
                      GameEngine.addSprite(children[i - 1]);
                      GameEngine.addSprite(children[i - 2]);
                   } else if (child.kind != 31) {
                      child.parent2 = this;
                   }
                }
             }
               break;
            case 25:
               posX = reader.readWord() << 8;
               posY = reader.readWord() << 8;
               animation = reader.read();
               byteData[0] = (byte)reader.read();
               byteData[1] = (byte)reader.read();
               break;
            case 27:
               posX = reader.readWord() << 8;
               posY = reader.readWord() << 8;
               readHeader(reader);
               byteData[7] = (byte)reader.read();
               byteData[5] = (byte)reader.read();
               byteData[6] = (byte)reader.read();
               shortData[0] = reader.readWord();
               animation = 8;
               setSequence(byteData[6]);
               break;
            case 28:
               posX = reader.readWord() << 8;
               posY = reader.readWord() << 8;
               readHeader(reader);
               byteData[5] = (byte)reader.read();
               byteData[6] = byteData[5];
               break;
            case 30:
               shortData[0] = reader.readWord();
               shortData[1] = reader.readWord();
               byteData[0] = (byte)reader.read();
               shortData[2] = reader.readWord();
               byteData[1] = (byte)reader.read();
               // When autoFireMode is false, 143, 173 and 182 are replaced by 308, 309 and 310.
               // Other values pass through unchanged.
               if (!GameEngine.autoFireMode) {
                  if (shortData[1] == 143) {
                     shortData[1] = 308;
                  } else if (shortData[1] == 173) {
                     shortData[1] = 309;
                  } else if (shortData[1] == 182) {
                     shortData[1] = 310;
                  }
               }
               break;
            case 31:
            {
               int x = reader.readWord();
               this.posX = x << 8;
               int y = reader.readWord();
               this.posY = y << 8;
               readHeader(reader);
               byteData[5] = (byte)reader.read();
               int steps = reader.read();
               byteData[6] = (byte)steps;
               this.cycle = byteData[6];
               this.facing = reader.read() | 2048;

               byteData[7] = (byte)reader.read();
               byteData[9] = (byte)reader.read();
               byteData[10] = (byte)reader.read();
               byteData[8] = (byte)reader.read();
               byteData[11] = (byte)reader.read();
               byteData[12] = (byte)reader.read();
               shortData[0] = reader.readWord();
               shortData[1] = reader.readWord();
               animation = 8;
               this.parent2.children = new SceneObject[byteData[6]];
               children = new SceneObject[byteData[6]];
               setSequence(6);
               break;
            }
            case 33:
               posX = reader.readWord() << 8;
               posY = reader.readWord() << 8;
               shortData[1] = (byte)reader.readWord();
               byteData[0] = (byte)reader.read();
               shortData[0] = reader.readWord();
               posX = 0;
               posY = 0;
               break;
            case 34:
               posX = reader.readWord() << 8;
               posY = reader.readWord() << 8;
               readHeader(reader);
               byteData[5] = (byte)reader.read();
               byteData[6] = (byte)reader.read();
               if (byteData[5] == 1) {
                  this.facing = this.facing | 1;
               }
               break;
            case 36:
               posX = reader.readWord() << 8;
               posY = reader.readWord() << 8;
               shortData[1] = reader.readWord();
               shortData[2] = reader.readWord();
               break;
            case 37:
               posX = reader.readWord() << 8;
               posY = reader.readWord() << 8;
               animation = reader.read();
               byteData[0] = (byte)reader.read();
               byteData[1] = (byte)reader.read();
               break;
            case 38:
               posX = reader.readWord() << 8;
               posY = reader.readWord() << 8;
               byteData[0] = (byte)reader.read();
               break;
            case 40:
               posX = reader.readWord() << 8;
               posY = reader.readWord() << 8;
               shortData[1] = reader.readWord();
               shortData[2] = reader.readWord();
               shortData[3] = reader.readWord();
               shortData[4] = reader.readWord();
               break;
            case 41:
            {
               posX = reader.readWord() << 8;
               posY = reader.readWord() << 8;
               shortData[14] = (short)(posX >> 8);
               shortData[15] = (short)(posY >> 8);
               this.readHeader(reader);
               shortData[10] = reader.readWord();
               shortData[11] = shortData[10];
               byteData[5] = (byte)reader.read();
               byteData[6] = (byte)reader.read();
               byteData[9] = (byte)reader.read();
               byteData[10] = (byte)reader.read();
               byteData[11] = (byte)reader.read();
               shortData[12] = reader.readWord();
               shortData[13] = reader.readWord();
               byteData[7] = 0;
               this.animation = 12;
               this.facing = 2;
               this.state = 2;
               this.setSequence(0);
               int count = reader.read() & 0xFF;
               if (byteData[0] == 4 && count != 0) {
                  children = new SceneObject[count];
                  for(int i = 0; i < count; ++i) {
                     int subKind = reader.read() & 0xFF;
                     SceneObject child = new SceneObject(subKind);
                     child.decodeFrom(reader);
                     // store child position relative to this object
                     child.posX = child.posX - posX >> 8;
                     child.posY = child.posY - posY >> 8;
                     children[i] = child;
                     child.parent2 = this;
                     if (subKind == 43) {
                        GameEngine.addSprite(child);
                     }
                  }
               }
               break;
            }
            case 43:
                posX = reader.readWord() << 8;
                posY = reader.readWord() << 8;
                shortData[0] = reader.readWord();
                shortData[1] = reader.readWord();
                shortData[2] = reader.readWord();
                shortData[3] = reader.readWord();
                shortData[4] = reader.readWord();
                shortData[5] = reader.readWord();
                break;
            case 44:
                posX = reader.readWord() << 8;
                posY = reader.readWord() << 8;
                break;
            case 45:
                byteData[1] = (byte)reader.read();
                byteData[0] = (byte)reader.read();
                shortData[0] = reader.readWord();
                shortData[1] = reader.readWord();
                byteData[2] = 0;
                GameEngine.addReceiver(this);
                if (byteData[1] > 0) {
                   children = new SceneObject[byteData[1]];

                   for(int i = 0; i < byteData[1]; ++i) {
                      childType = reader.read() & 255;
                      children[i] = new SceneObject(childType);
                      children[i].decodeFrom(reader);
                   }
                }
                break;
            case 46:
               posX = reader.readWord();
               posY = reader.readWord();
               byteData[0] = (byte)reader.read();
               byteData[1] = (byte)reader.read();
               byteData[2] = (byte)reader.read();
               byteData[3] = (byte)reader.read();
               byteData[4] = (byte)reader.read();
               byteData[5] = (byte)reader.read();
               shortData[0] = reader.readWord();
               animation = byteData[3];
               if (byteData[2] == 1) {
                  setSequence(byteData[5]);
               }
               parent2 = GameEngine.hudRoot;
               // Resets accum on the shared hudRoot for every object with this type byte.
               if (byteData[0] == 15) {
                  parent2.accum = 0;
                  GameEngine.addReceiver(this);
               }
               break;
            case 47:
                posX = reader.readWord();
                posY = reader.readWord();
                byteData[0] = (byte)reader.read();
                byteData[4] = (byte)reader.read();
                shortData[0] = reader.readWord();
                shortData[1] = reader.readWord();
                shortData[2] = reader.readWord();
                shortData[3] = reader.readWord();
                shortData[4] = reader.readWord();
                byteData[3] = (byte)reader.read();
                byteData[2] = (byte)reader.read();
                byteData[1] = (byte)reader.read();
                adjustedX = posX;
                accum = 0;
                // Mode 1 moves the base left edge by the full shortData[3], and mode 2 by half of
                // it. Any other mode leaves adjustedX equal to x.
                if (byteData[3] == 1) {
                   adjustedX += shortData[3];
                }

                if (byteData[3] == 2) {
                   adjustedX += shortData[3] / 2;
                }

                if (byteData[0] > 0) {
                   children = new SceneObject[byteData[0]];

                   for(int i = 0; i < byteData[0]; ++i) {
                      childType = reader.read() & 255;
                      children[i] = new SceneObject(childType);
                      children[i].decodeFrom(reader);
                      if (shortData[0] > 0) {
                         children[i].posX = adjustedX - (shortData[0] << 8) - (i << 1 << 8);
                      } else {
                         children[i].posX = adjustedX;
                      }

                      children[i].posY = posY + i * shortData[1];
                   }

                   parent2 = GameEngine.hudRoot;
                   GameEngine.addReceiver(this);
                }
                break;
            case 48:
               shortData[0] = reader.readWord();
               byteData[0] = (byte)reader.read();
               break;
            case 49:
               posX = reader.readWord();
               posY = reader.readWord();
               shortData[0] = reader.readWord();
               shortData[1] = reader.readWord();
               break;
            case 50:
               posX = reader.readWord();
               posY = reader.readWord();
               byteData[0] = (byte)reader.read();
               shortData[0] = reader.readWord();
               shortData[2] = reader.readWord();
               shortData[3] = reader.readWord();
               if (shortData[0] == 242) {
                  shortData[3] -= 30;
               }

               byteData[1] = (byte)reader.read();
               byteData[2] = (byte)reader.read();
               byteData[3] = (byte)reader.read();
               shortData[1] = 0;
               parent2 = GameEngine.hudRoot;
               GameEngine.addReceiver(this);
               break;
            case 51:
               posX = reader.readWord();
               posY = reader.readWord();
               byteData[0] = (byte)reader.read();
               byteData[1] = (byte)reader.read();
               shortData[2] = reader.readWord();
               byteData[2] = (byte)reader.read();
               shortData[0] = reader.readWord();
               shortData[1] = reader.readWord();
               parent2 = GameEngine.hudRoot;
            default:
               break;
            }
         } catch (Exception ignored) {
         }

        // update the engine's object counters
        if (isCountedEnemy()) {
            GameEngine.totalCount++;
            if (byteData[1] != 0) {
                GameEngine.flaggedCount++;
            }

            if ((byteData[4] & 255) == 104) {
                GameEngine.count104++;
            }

            if ((byteData[4] & 255) == 191) {
                GameEngine.count191++;
            }
        }

        return this;
    }

    /**
     * Fills byteData[0..4] in stream order. Kind-specific fields then continue from index 5. The
     * local type does not change this.kind.
     */
    private void readHeader(ByteStream reader) throws IOException {
        int type = reader.read();

        this.byteData[0] = (byte) type;
        this.byteData[1] = (byte) reader.read();
        this.byteData[2] = (byte) reader.read();
        this.byteData[3] = (byte) reader.read();
        this.byteData[4] = (byte) reader.read();
    }


	private boolean isCountedEnemy()
	{
		if (kind == 8 && (byteData[4] & 0xFF) != 46 && (byteData[4] & 0xFF) != 32)
			return true;
		else
			return false;
	}
	public final boolean isInteractive()
	{
		// Kind 8 is interactive for any template in byteData[4] except 32. isCountedEnemy covers
		// every template but 46 and 32, and 46 is added back here.
		if (isCountedEnemy()
	  || (kind == 8 && ((byteData[4] & 0xFF) == 46 ||	(byteData[4] & 0xFF) == 35))
	  || kind == 28 || kind == 27 || kind == 18
	  || kind == 41 || kind == 36 || kind == 40)
			return true;
		else
			return false;
	}
	public final void setSequence(int id)
	{
		sequence = id;
		angleBucket = 0;
		counter = GameEngine.actorSheet[animation].getPointWeight(sequence, angleBucket);
		facing &= ~0x20;	//	not finished
	}
	public final void advanceFrame()
	{
		if (counter == 0 || (facing & 0x820) == 0x820)
			return;
		facing &= ~0x20;
		counter--;
		if (counter > 0)
			return;
		TileLayer layer = GameEngine.actorSheet[animation];
		angleBucket++;
		if (angleBucket >= layer.getPointCount(sequence))
		{
			if ((facing & 0x800) != 0)
				angleBucket--;
			else
				 angleBucket = 0;
			facing |= 0x20;	//	finished
		}
		counter = layer.getPointWeight(sequence, angleBucket);
	}
	private boolean isFinished()
	{
		if (counter == 0 || (facing & 0x20) != 0)
			return true;
		else
			return false;
	}
	public final void drawSprite(Painter painter)
	{
		TileLayer layer = GameEngine.actorSheet[animation];
		TileLayer.setPainter(painter);
		layer.drawCell(sequence, angleBucket, posX >> 8,
																					 posY >> 8,
																					 facing & 7);
	}
	private static void drawPopup(Painter painter, int textId, boolean left)
	{
		// side is 1 when left is false. Side 0 mirrors every x against SCREEN_WIDTH, so the bracket
		// hangs from the right edge.
		int side = !left ? 1 : 0;
		GameEngine.scratchText = DisplayFactory.lookupText(textId, GameEngine.scratchText);
		int w = DisplayFactory.textWidth(GameEngine.scratchText), h = DisplayFactory.lineHeight(), x, y, x0, y0, x1, y1, x2, y2, x3, y3;
		x = side != 0 ? w / 2 + 5 : MapLayout.SCREEN_WIDTH - (w / 2 + 5);
		y = MapLayout.SCREEN_HEIGHT - h - 2;
		// The bracket is a rule from the screen edge to w+5, a 5 px diagonal down, then a line
		// straight down to the bottom. With w 40 it runs (0,y0) to (45,y0) to (50,y0+5) to
		// (50,SCREEN_HEIGHT).
		x0 = 0; y0 = MapLayout.SCREEN_HEIGHT - h - 5;
		x1 = w + 5; y1 = y0;
		x2 = x1 + 5; y2 = y1 + 5;
		x3 = x2; y3 = MapLayout.SCREEN_HEIGHT;
		if (side == 0)
		{
			x0 = MapLayout.SCREEN_WIDTH;	x1 = MapLayout.SCREEN_WIDTH - x1;
			x2 = MapLayout.SCREEN_WIDTH - x2; x3 = MapLayout.SCREEN_WIDTH - x3;
		}
		DisplayFactory.drawText(GameEngine.scratchText, x, y, 3);
		painter.setColor(0x6898F8);
		painter.drawLine(x0, y0, x1, y1);
		painter.drawLine(x1, y1, x2, y2);
		painter.drawLine(x2, y2, x3, y3);
	}
	private void paintElement(Painter painter)
  {
    switch (kind)
    {
      case 45:
        if (this.shortData[0] != -1)
          if (this.byteData[2] != 1 && this.byteData[2] != 2)
           drawPopup(painter, this.shortData[0], true);
        if (this.shortData[1] != -1)
          drawPopup(painter, this.shortData[1], false);
      break;
      case 46:
      {
        // Type 29 draws with titleFont. The check at the end of this block switches back to
        // normalFont, so the two checks must stay paired.
        if (this.byteData[0] == 29)
          DisplayFactory.useFont(GameEngine.titleFont);
        if (this.byteData[2] == 1)
        {
          // drawSprite works on sub-pixel coordinates
          this.posX <<= 8;
          this.posY <<= 8;
          drawSprite(painter);
          this.posX >>= 8;
          this.posY >>= 8;
        }
        if (this.byteData[2] == 2)
        {
          GameEngine.actorSheet[animation].computeBounds(this.byteData[4], 0, 0, 0);
          int h = TileLayer.bounds[3] - TileLayer.bounds[1];
          int w = TileLayer.bounds[2] - TileLayer.bounds[0];
          int x = GameEngine.computeX(this.byteData[1], this.posX, w);
          int y = GameEngine.computeY(this.byteData[1], this.posY, h);
          GameEngine.actorSheet[animation].renderCells(this.byteData[4], x, y, 0);
        }
        if (this.byteData[2] == 4)
        {
          GameEngine.scratchText = DisplayFactory.lookupText(this.shortData[0], GameEngine.scratchText);
          int h = DisplayFactory.lineHeight();
          int w = DisplayFactory.textWidth(GameEngine.scratchText);
          int x = GameEngine.computeX(this.byteData[1], this.posX, w);
          int y = GameEngine.computeY(this.byteData[1], this.posY, h);
          int alignFlag = alignmentAnchor(this.byteData[1]);
          DisplayFactory.drawText(GameEngine.scratchText, x, y, 2 | alignFlag);
        }
        if (this.byteData[0] == 29)
          DisplayFactory.useFont(GameEngine.normalFont);

        GameEngine.textBuffer.reset(0);
        if (this.byteData[0] == 1) // random number, refreshed every 40 frames
        {
          if (GameEngine.randomText == null)
          {
            GameEngine.randomText = new Text(10, GameEngine.scratchText.getFont());
            GameEngine.randomTimer = 40;
          }
          DisplayFactory.useFont(GameEngine.selectFont);
          if (++GameEngine.randomTimer > 40)
          {
            GameEngine.randomTimer = 0;
            int value = GameEngine.randomRange(1000, 9999);
            GameEngine.randomText.reset(0);
            GameEngine.randomText.append(value % 10000 / 10);
            GameEngine.randomText.append(".");
            GameEngine.randomText.append(value % 10);
          }
          int h = DisplayFactory.lineHeight();
          int w = DisplayFactory.textWidth(GameEngine.randomText);
          int x = GameEngine.computeX(this.byteData[1], this.posX, w);
          int y = GameEngine.computeY(this.byteData[1], this.posY, h);
          int alignFlag = alignmentAnchor(this.byteData[1]);
          DisplayFactory.drawText(GameEngine.randomText, x, y, 2 | alignFlag);
          DisplayFactory.useFont(GameEngine.normalFont);
        }
        if (this.byteData[0] == 3 && GameEngine.screenId == 6)
        {
          this.byteData[5] = (byte) (2 + GameEngine.selectedSlot * 3 + GameEngine.powerTier);
        }
        if (this.byteData[0] == 2)
        {
          GameEngine.textBuffer.reset(0);
          GameEngine.textBuffer.append(GameEngine.kills);
          int h = DisplayFactory.lineHeight();
          int w = DisplayFactory.textWidth(GameEngine.textBuffer);
          int x = GameEngine.computeX(this.byteData[1], this.posX, w);
          int y = GameEngine.computeY(this.byteData[1], this.posY, h);
          int alignFlag = alignmentAnchor(this.byteData[1]);
          DisplayFactory.drawText(GameEngine.textBuffer,
            x, y, 2 | alignFlag);
        }
        if (this.byteData[0] == 4) // stage progress icons
        {
          for (int i = 0; i < 3; i++)
          {
            int cleared = GameEngine.upgradeTiers[GameEngine.selectedSlot];
            int cell = cleared > i ? 6
              : GameEngine.kills >= (i + 1) * (i + 1) - cleared * cleared ? 5 : 8;
            GameEngine.actorSheet[17].drawAnchored(cell, this.posX + i * 30, this.posY, 0, 0);
          }
          GameEngine.actorSheet[17].drawAnchored(20, this.posX + GameEngine.powerTier * 30 - 2, this.posY - 3, 0, 0);
        }
        if (this.byteData[0] == 5) // amount still needed for the selected stage
        {
          int target = (GameEngine.powerTier + 1) * (GameEngine.powerTier + 1);
          int needed = target - GameEngine.upgradeTiers[GameEngine.selectedSlot] * GameEngine.upgradeTiers[GameEngine.selectedSlot];
          if (needed < 0)
            needed = 0;
          GameEngine.textBuffer.reset(0);
          GameEngine.textBuffer.append(needed);
          int h = DisplayFactory.lineHeight();
          int w = DisplayFactory.textWidth(GameEngine.textBuffer);
          int x = GameEngine.computeX(this.byteData[1], this.posX, w);
          int y = GameEngine.computeY(this.byteData[1], this.posY, h);
          int alignFlag = alignmentAnchor(this.byteData[1]);
          DisplayFactory.drawText(GameEngine.textBuffer, x, y, 2 | alignFlag);
        }
        if (this.byteData[0] == 6)
        {
          GameEngine.scratchText = DisplayFactory.lookupText(
            GameEngine.tierTexts[GameEngine.selectedSlot * 3 + GameEngine.powerTier], GameEngine.scratchText);
          int h = DisplayFactory.lineHeight();
          int w = DisplayFactory.textWidth(GameEngine.scratchText);
          int x = GameEngine.computeX(this.byteData[1], this.posX, w);
          int y = GameEngine.computeY(this.byteData[1], this.posY, h);
          int alignFlag = alignmentAnchor(this.byteData[1]);
          short[] s = DisplayFactory.encodeText(GameEngine.scratchText, null, 180, (short) 124);
          DisplayFactory.drawPacked(GameEngine.scratchText, s, 1, s[0], x, y, alignFlag);
        }
        if (this.byteData[0] == 8) // score with leading zeros
        {
          GameEngine.textBuffer.reset(0);
          GameEngine.textBuffer.append("0000000000");
          int value = this.parent2.mode;
          int pos = 10;
          for (; value > 0; value /= 10)
          {
            pos--;
            GameEngine.textBuffer.setCharAt(pos, new Integer(value % 10).toString().charAt(0));
          }
          DisplayFactory.useFont(GameEngine.titleFont);
          DisplayFactory.drawText(GameEngine.textBuffer, this.posX, this.posY, 3);
          DisplayFactory.useFont(GameEngine.normalFont);
        }
        if (this.byteData[0] == 9)
        {
          updateTimer(0);
          GameEngine.scratchText = DisplayFactory.lookupText(72, GameEngine.scratchText);
          DisplayFactory.drawText(GameEngine.scratchText, this.posX + this.mode + 1, this.posY, 0);
          if (this.mode == -1)
          {
            if (this.parent2.mode < GameEngine.score)
              this.parent2.mode = GameEngine.score;
          }
          if (this.mode == -1)
          {
            GameEngine.textBuffer.reset(0);
            GameEngine.textBuffer.append(GameEngine.score);
            DisplayFactory.drawText(GameEngine.textBuffer, SCREEN_WIDTH - 40, this.posY, 10);
          }
        }
        if (this.byteData[0] == 11) // level-clear bonus
        {
          updateTimer(50);
          GameEngine.textBuffer.reset(0);
          GameEngine.scratchText = DisplayFactory.lookupText(279, GameEngine.scratchText);
          GameEngine.textBuffer.append(GameEngine.scratchText);
          GameEngine.textBuffer.append(" ");
          GameEngine.textBuffer.append(GameEngine.bonus);
          GameEngine.textBuffer.append(":");
          DisplayFactory.drawText(GameEngine.textBuffer, this.posX + this.mode + 1, this.posY, 0);
          if (this.mode == -1)
          {
            if (this.parent2.mode < GameEngine.score + 100000 - GameEngine.bonus * 10000)
              this.parent2.mode = GameEngine.score + 100000 - GameEngine.bonus * 10000;
          }
          if (this.mode == -1)
          {
            GameEngine.textBuffer.reset(0);
            GameEngine.textBuffer.append(100000 - GameEngine.bonus * 10000);
            DisplayFactory.drawText(GameEngine.textBuffer, SCREEN_WIDTH - 40, this.posY, 10);
          }
        }
        if (this.byteData[0] == 12)
        {
          GameEngine.textBuffer.reset(0);
          GameEngine.scratchText = DisplayFactory.lookupText(73, null);
          GameEngine.textBuffer.append(GameEngine.scratchText);
          GameEngine.textBuffer.append(":  ");
          GameEngine.textBuffer.append(GameEngine.score);
          DisplayFactory.drawText(GameEngine.textBuffer, posX, posY, 6);
        }
        if (this.byteData[0] == 15)
        {
          for (int i = 0; i < GameEngine.unlockedLevels.length; i++)
            if (GameEngine.unlockedLevels[i])
            {
              // The selected card (parent2.accum) gets no tint and is outlined in white below.
              // Cards are 60 px apart and are skipped when left of -35 or past SCREEN_WIDTH.
              if (i == this.parent2.accum)
                continue;
              int x = this.posX + i * 60;
              if (x < -35 || x > SCREEN_WIDTH)
                continue;
              GameEngine.fillAlphaRect(painter, 0x440000AA, x, this.posY, 60, 80);
            }
            else
            {
              int x = this.posX + i * 60;
              if (x < -35 || x > SCREEN_WIDTH)
                continue;
              GameEngine.fillAlphaRect(painter, 0xAA000000, x, this.posY, 60, 80);
            }
          painter.setColor(0xFFFFFF);
          painter.drawRect(this.posX + this.parent2.accum * 60, this.posY,
            60, 80);
        }
        if (this.byteData[0] == 16)
        {
          DisplayFactory.useFont(GameEngine.titleFont);
          int textId = 23;
          if (this.parent2.accum > 3)
            textId = 24;
          if (this.parent2.accum > 7)
            textId = 25;
          if (this.parent2.accum > 11)
            textId = 302;
          GameEngine.scratchText = DisplayFactory.lookupText(textId, GameEngine.scratchText);
          DisplayFactory.drawText(GameEngine.scratchText, this.posX, this.posY, 1);
          DisplayFactory.useFont(GameEngine.normalFont);
        }
        if (this.byteData[0] == 17)
        {
          int n = 0;
          DisplayFactory.useFont(GameEngine.selectFont);
          for (int i = 0; i < 3; i++)
            if ((GameEngine.objectiveFlags[GameEngine.levelIndex] & 1 << i) != 0)
            n++;
          GameEngine.textBuffer.reset(0);
          GameEngine.textBuffer.append(n);
          GameEngine.textBuffer.append(" ");
          GameEngine.scratchText = DisplayFactory.lookupText(276, GameEngine.scratchText);
          GameEngine.textBuffer.append(GameEngine.scratchText);
          DisplayFactory.drawText(GameEngine.textBuffer, this.posX, this.posY, 0);
          DisplayFactory.useFont(GameEngine.normalFont);
        }
        if (this.byteData[0] == 18 && (GameEngine.objectiveFlags[GameEngine.levelIndex] & 1) != 0)
        {
          this.byteData[4] = 53; // opened lock
        }
        if (this.byteData[0] == 19 && (GameEngine.objectiveFlags[GameEngine.levelIndex] & 2) != 0)
        {
          this.byteData[4] = 53; // opened lock
        }
        if (this.byteData[0] == 20 && (GameEngine.objectiveFlags[GameEngine.levelIndex] & 4) != 0)
        {
          this.byteData[4] = 53; // opened lock
        }
        if (this.byteData[0] == 21)
        {
          if (this.parent2.accum > 0) // left arrow
            GameEngine.actorSheet[17].renderCells(9,
            this.posX - 8, this.posY + 10, 1);
          if (this.parent2.accum < 6) // right arrow
              GameEngine.actorSheet[17].renderCells(9,
               this.posX + 195, this.posY + 10, 0);
          int x = this.posX + 12;
          x += this.parent2.accum * 27;
          GameEngine.actorSheet[17].renderCells(9, x, this.posY + 25, 4);
          GameEngine.actorSheet[17].renderCells(9, x, this.posY - 5, 5);
          // digit choices
          for (int i = 0; i < 7; i++)
          {
            GameEngine.digitText.reset(1);
            GameEngine.digitText.setCharAt(0, DisplayFactory.lookupText(247, null).glyph(GameEngine.nameEntry[i]));
            DisplayFactory.drawText(GameEngine.digitText, this.posX + 9 + i * 27,
              this.posY + 2, 0);
          }
        }
        if (this.byteData[0] == 22)
        {
          if (this.parent2.accum == 12) // print scores
          {
            int y = this.posY + 25;
            int x = this.posX - 90;
            for (int i = 0; i < GameEngine.bestScores.length; i++)
            {
              GameEngine.textBuffer.reset(0);
              GameEngine.textBuffer.append(i + 1);
              GameEngine.textBuffer.append(".");
              DisplayFactory.drawText(GameEngine.textBuffer, x, y, 4);

              GameEngine.textBuffer.reset(7);
              Text charset = DisplayFactory.lookupText(247, null);
              for (int j = 0; j < 7; j++)
              {
                int code = GameEngine.bestNames[i][j];
                char c = charset.glyph(code);
                GameEngine.textBuffer.setCharAt(j, c);
              }
              DisplayFactory.drawText(GameEngine.textBuffer, x + 20, y, 4);
              GameEngine.textBuffer.reset(0);
              GameEngine.textBuffer.append(GameEngine.bestScores[i]);
              DisplayFactory.drawText(GameEngine.textBuffer, this.posX + 90, y, 8);
              y += 20;
            }
          }
          else
          {
            int textId = 26 + this.parent2.accum % 4;
            GameEngine.scratchText = DisplayFactory.lookupText(textId, GameEngine.scratchText);
            DisplayFactory.drawText(GameEngine.scratchText, this.posX, this.posY, 1);
            GameEngine.actorSheet[17].renderCells(9,
              this.posX - 40, this.posY + 8, 1);
            GameEngine.actorSheet[17].renderCells(9,
               this.posX + 40,this.posY + 8, 0);
            int y = this.posY + 25;
            int x = this.posX - 90;

            for (int i = 4; i > -1; i--)
            {
                GameEngine.textBuffer.reset(0);
                GameEngine.textBuffer.append(5 - i);
                GameEngine.textBuffer.append(".");
                DisplayFactory.drawText(GameEngine.textBuffer, x, y, 4);

                GameEngine.textBuffer.reset(0);
                for (int j = 0; j < 7; j++)
                {
                  int code = GameEngine.scoreNames[this.parent2.accum * 5 + i][j];
                  Text charset = DisplayFactory.lookupText(247, null);
                  GameEngine.textBuffer.append(new Character(charset.glyph(code)).toString());
                }
                DisplayFactory.drawText(GameEngine.textBuffer, x + 20, y, 4);
                GameEngine.textBuffer.reset(0);
                GameEngine.textBuffer.append(GameEngine.scoreValues[this.parent2.accum][i]);
                DisplayFactory.drawText(GameEngine.textBuffer, this.posX + 90, y, 8);
                y += 20;
            }
          }
        }
        if (this.byteData[0] == 23)
        {
          updateTimer(100);
          GameEngine.scratchText = DisplayFactory.lookupText(281, GameEngine.scratchText);
          short[] s = DisplayFactory.encodeText(GameEngine.scratchText, null, 160, (short) 124);
          DisplayFactory.drawPacked(GameEngine.scratchText, s, 1, s[0], this.posX + this.mode + 1, this.posY, 4);
          if (this.mode == -1)
          {
            // When autoFireMode is false, the score including the type-11 bonus is doubled and "x2"
            // is shown. Otherwise "0" is shown.
            if (!GameEngine.autoFireMode)
            {
              if (this.parent2.mode < 2 * (GameEngine.score + 100000 - GameEngine.bonus * 10000))
                this.parent2.mode = 2 * (GameEngine.score + 100000 - GameEngine.bonus * 10000);
            }
          }
          if (this.mode == -1)
          {
            GameEngine.textBuffer.reset(0);
            GameEngine.textBuffer.append(GameEngine.autoFireMode ? "0" : "x2");
            DisplayFactory.drawText(GameEngine.textBuffer, SCREEN_WIDTH - 40, this.posY, 10);
          }
        }
        if (this.byteData[0] == 25)
        {
          GameEngine.textBuffer.reset(0);
          DisplayFactory.useFont(GameEngine.titleFont);
          DisplayFactory.setPalette(10);
          GameEngine.scratchText = DisplayFactory.lookupText(303, GameEngine.scratchText);
          GameEngine.textBuffer.append(GameEngine.scratchText);
          GameEngine.textBuffer.append("|");
          GameEngine.scratchText = DisplayFactory.lookupText(304, GameEngine.scratchText);
          GameEngine.textBuffer.append(GameEngine.scratchText);
          short[] s = DisplayFactory.encodeText(GameEngine.textBuffer, null, 200, (short) 124);
          DisplayFactory.drawPacked(GameEngine.textBuffer, s, 1, s[0], this.posX,
            this.posY, 3);
          DisplayFactory.setPalette(0);
          DisplayFactory.useFont(GameEngine.normalFont);
          // sweep across the screen, stored in 1/256 pixels
          if (this.parent2.accum >> 8 <= SCREEN_WIDTH)
          {
            this.parent2.accum += 3000;
            painter.setColor(0x000000);
            painter.fillRect(this.parent2.accum >> 8, 0, SCREEN_WIDTH - (this.parent2.accum >> 8), 50);
            this.parent2.adjustedX = (this.parent2.adjustedX + 1) % 4;
            GameEngine.actorSheet[4].drawCell(37, this.parent2.adjustedX, this.parent2.accum >> 8, 12, 0);
            GameEngine.actorSheet[4].drawCell(37, this.parent2.adjustedX, this.parent2.accum >> 8, 35, 0);
          }
        }
        if (this.byteData[0] == 26
         || this.byteData[0] == 27
         || this.byteData[0] == 28)
        {
            Text word = this.byteData[0] == 26 ? GameEngine.objectiveLabel1
          : (this.byteData[0] == 27 ? GameEngine.objectiveLabel2 : GameEngine.objectiveLabel3);
            int index = this.byteData[0] == 26 ? 1
          : (this.byteData[0] == 27 ? 2 : 4);
            short[] s = DisplayFactory.encodeText(word, null, 160, (short) 124);
            updateTimer(50 * (this.byteData[0] - 26));
            DisplayFactory.drawPacked(word, s, 1, s[0], this.posX + this.mode + 20,
              this.posY - 20, 4);
            if (this.mode == -1)
              if ((GameEngine.objectiveFlags[GameEngine.levelIndex] & index) != 0)
              {
                GameEngine.actorSheet[17].drawCell( 14, this.cycle, this.posX, this.posY, 0);
                this.cycle++;
                if (this.cycle == GameEngine.actorSheet[17].getPointCount(14))
                  this.cycle--;
              }
              else
              {
                GameEngine.actorSheet[17].renderCells( 54, this.posX, this.posY, 0);
              }
        }
        if (this.byteData[0] == 30)
        {
          DisplayFactory.useFont(GameEngine.titleFont);
          DisplayFactory.setPalette(0);
          DisplayFactory.drawPacked(GameEngine.packedText, GameEngine.packedLines, 1, GameEngine.packedLines[0],
            this.posX, this.posY, 3);
          DisplayFactory.useFont(GameEngine.normalFont);
        }
      }
      break;
      case 47:
      {
        if (this.byteData[2] == 0 && GameEngine.screenId == 5)
        {
          boolean[] b = new boolean[3];
          b[0] = GameEngine.soundEnabled;
          b[1] = GameEngine.musicEnabled;
          b[2] = GameEngine.autoFireMode;
          int n = 0;
          for (int i = 0; i < 3; i++)
          {
            this.children[i].byteData[0] &= ~3;
            if (b[i])
              this.children[i].byteData[0] |= 1;
            else
              this.children[i].byteData[0] |= 2;
          }
        }
        paintScrollList(painter);
        
        if (this.byteData[4] == 0 && this.byteData[2] == 0
          && GameEngine.screenId == 0)
        {
          int x0 = (this.children[this.accum].posX - 5),
              y1 = this.children[this.accum].posY + DisplayFactory.lineHeight();
          int x1 = x0 - 25 + 5, y0 = this.posY - 5;
          int x2 = pathPoints[(this.accum % 7) * 2];
          int y2 = pathPoints[((this.accum % 7) * 2) + 1];
          painter.drawLine(x0, y1, x1, y1);
          painter.drawLine(x1, y1, x1, y0);
          painter.drawLine(x1, y0, x2, y2);
          GameEngine.actorSheet[4].renderCells(93, x2, y2, 0);
        }
      }
      break;
	  case 49:
	  {

        int x1 = this.posX + this.shortData[0] - 10, x2 = posX + this.shortData[0];
        int y1 = this.posY + 10, y2 = posY + this.shortData[1];
        painter.setColor(0x444444);
        painter.drawLine(posX, posY, x1, posY);
        painter.drawLine(x1, posY, x2, y1);
        painter.drawLine(x2, y1, x2, y2);
        painter.drawLine(x2, y2, posX, y2);
        painter.drawLine(posX, y2, posX, posY);
      }
      break;
      case 50:
      {
        if (this.shortData[0] == -1 || this.byteData[3] != this.parent2.byteData[2])
            return;
        boolean upArrow = false, downArrow = false;
        GameEngine.scratchText = DisplayFactory.lookupText(this.shortData[0], GameEngine.scratchText);
        if (this.byteData[1] != -1)
          DisplayFactory.setPalette(this.byteData[1]);
        // boxLines[0] is the line count, shortData[1] the first visible line and shortData[3]
        // the box height in pixels. When the remaining lines plus one fit the box, the view
        // scrolls back one line, clamped at 0, so it pulls up after the text shrinks.
        if ((GameEngine.boxLines[0] - shortData[1] + 1) * DisplayFactory.lineHeight()
          < this.shortData[3])
        {
          shortData[1]--;
          if (shortData[1] < 0)
            shortData[1] = 0;
        }
        int h;
        // The number of lines drawn is as many as fit, but no more than remain. With 10 lines,
        // first line 4, height 60 and 12 px lines, 5 lines are drawn, starting at boxLines
        // entry 5 because entry 0 is the count.
        if ((h = shortData[3] / DisplayFactory.lineHeight())
          > GameEngine.boxLines[0] - shortData[1])
           h = (GameEngine.boxLines[0] - shortData[1]);
        DisplayFactory.drawPacked((shortData[0] != 112
       && byteData[2] == 0 ? GameEngine.scratchText: GameEngine.textBuffer),
          GameEngine.boxLines,
          1 + shortData[1], h,
          this.posX, this.posY, 4);
        if (shortData[1] > 0)
          upArrow = true;
        if ((GameEngine.boxLines[0] - shortData[1]) * DisplayFactory.lineHeight()
          > this.shortData[3])
          downArrow = true;
        if (shortData[0] == 242)
        {
          if (upArrow)
            GameEngine.actorSheet[17].renderCells(9,
              this.posX - 18 + 8, this.posY + 5, 5);
          if (downArrow)
            GameEngine.actorSheet[17].renderCells(9,
              this.posX - 18 + 8, this.posY + this.shortData[3], 4);
        }
        else
        {
          if (upArrow)
            GameEngine.actorSheet[17].renderCells(9,
               this.posX - 18, this.posY + 5, 5);
          if (downArrow)
            GameEngine.actorSheet[17].renderCells(9,
              this.posX - 18, this.posY + this.shortData[3], 4);
        }
        DisplayFactory.setPalette(0);

        drawIndicators();
      }
      break;
      case 51: //0x33
      if (this.byteData[1] != this.parent2.byteData[2] || this.byteData[0] != 0)
        return;
      GameEngine.fillAlphaRect(painter, 0xCC000000, this.posX, this.posY,
        this.shortData[0], this.shortData[1]);
      painter.setColor(0x999999);
      painter.drawRect(this.posX, this.posY, this.shortData[0], this.shortData[1]);
      if (this.shortData[2] != -1)
      {
        GameEngine.scratchText = DisplayFactory.lookupText(this.shortData[2], GameEngine.scratchText);
        switch (this.byteData[2])
        {
          case 0:
            DisplayFactory.drawText(GameEngine.scratchText,
              this.posX + 10, this.posY + 10, 0);
          break;
          case 1:
            DisplayFactory.drawText(GameEngine.scratchText,
              this.posX + this.shortData[0] - 10, this.posY + 10, 8);
            return;
          case 2:
            DisplayFactory.drawText(GameEngine.scratchText,
              this.posX + this.shortData[0] / 2, this.posY + 10, 1);
            return;
		  default:
			  break;
        }
      }

      break;
      default:
        break;
    }
  }

    /**
     * Text anchor for an element placed by GameEngine.computeX/computeY. Those return the top-left
     * corner of the element's box for every alignment code (the same x feeds renderCells), so text
     * is anchored at its left edge whatever the code; callers add bit 2 (top) themselves.
     */
    private static int alignmentAnchor(int align) {
        return 4;
    }




	private static int typeSize(int type) {
		int size = 4;
		switch (type) {
		case 3:
		case 1:
			size = 8;
			break;

		case 0:
		case 2:
			size = 4;
			break;

		case 4:
			size = 1;
			break;
		}
		return size;
	}

	private void drawIndicators() {
		int i;
		if (byteData[0] == 1) {
			for (i = 0; i < GameEngine.lastIndicator + 1; i++) {
				int cell = 110;
				if ((GameEngine.screenId == 10)
						&& ((GameEngine.objectiveFlags[GameEngine.currentLevel] & 1 << i) == 0)) {
					cell = 111;
				}
				if ((GameEngine.screenId == 7)
						&& ((GameEngine.objectiveFlags[parent2.accum] & 1 << i) == 0)) {
					cell = 111;
				}
				if (GameEngine.indicatorLines[i] - shortData[1] >= 1) {
					GameEngine.actorSheet[4].renderCells(cell, posX, posY
							+ (GameEngine.indicatorLines[i] - shortData[1])
							* DisplayFactory.lineHeight() - 3, 0);
				}
			}
		}
		if (byteData[0] == 2) {
			for (i = 0; i < GameEngine.lastIndicator + 1; i++) {
				int icon = GameEngine.indicatorIcons[i];
				int sheet;
				if (icon == 158) {
					sheet = 4;
				} else {
					sheet = 18;
				}
				if ((GameEngine.indicatorLines[i] - shortData[1] >= 0)
						&& ((GameEngine.indicatorLines[i] - shortData[1]) * DisplayFactory
								.lineHeight() < shortData[3])) {
					GameEngine.actorSheet[sheet].renderCells(icon, posX, posY
							+ (GameEngine.indicatorLines[i] - shortData[1])
							* DisplayFactory.lineHeight() - 10, 0);
				}
			}
		}
	}

	private void paintScrollList(Painter g) {
		if (byteData[4] != 0) {
			return;
		}
		int anchor;
		anchor = byteData[3] == 0 ? 4 : byteData[3] == 1 ? 8 : 1;

		int hasUpArrow = 0;
		int hasDownArrow = 0;
		for (int j = 0; j < children.length; j++) {
			if ((children[j].shortData[0] == -1)
					|| ((children[j].byteData[0] & 4) != 0)) {
				continue;
			}
			if (children[j].posY < posY) {
				hasUpArrow = 1;
			} else if (children[j].posY + DisplayFactory.lineHeight() > posY
					+ shortData[4]) {
				hasDownArrow = 1;
			} else {
				if (children[j].shortData[0] == j + 104)
					GameEngine.textBuffer = DisplayFactory
							.languageName(j, 0, GameEngine.textBuffer);
				else {
					GameEngine.textBuffer = DisplayFactory
							.lookupText(children[j].shortData[0], GameEngine.textBuffer);
				}
				DisplayFactory
						.drawText(GameEngine.textBuffer, children[j].posX,
								children[j].posY, 2 | anchor);
				if ((children[j].byteData[0] & 0x1) != 0) {
					GameEngine.textBuffer = DisplayFactory
							.lookupText(97, GameEngine.textBuffer);
					DisplayFactory.drawText(GameEngine.textBuffer, children[j].posX
							+ shortData[3], children[j].posY, 10);
				} else if ((children[j].byteData[0] & 0x2) != 0) {
					GameEngine.textBuffer = DisplayFactory
							.lookupText(98, GameEngine.textBuffer);
					DisplayFactory.drawText(GameEngine.textBuffer, children[j].posX
							+ shortData[3], children[j].posY, 10);
				}
			}
		}
		int labelWidth;
		GameEngine.textBuffer = DisplayFactory.lookupText(children[accum].shortData[0], GameEngine.textBuffer);
		if ((labelWidth = DisplayFactory.textWidth(GameEngine.textBuffer)) <= 30) {
			labelWidth = 30;
		}
		int left = children[accum].posX + 25;
		int top = children[accum].posY;
		int right = children[accum].posX + labelWidth - 25;
		int barY = children[accum].posY + DisplayFactory.lineHeight() + 5;
		if (byteData[3] == 2) {
			left -= labelWidth / 2;
			right -= labelWidth / 2;
		}
		if (byteData[3] == 1) {
			left -= labelWidth;
			right -= labelWidth;
		}
		if (byteData[2] == parent2.byteData[2]) {
			GameEngine.actorSheet[4].renderCells(95, left, top, 0);
			GameEngine.actorSheet[4].renderCells(95, left, barY, 2);
			GameEngine.actorSheet[4].renderCells(95, right, top, 1);
			GameEngine.actorSheet[4].renderCells(95, right, barY, 3);
			g.setColor(10665417);
			if (left < right) {
				g.drawLine(left, top - 1, right, top - 1);
				g.drawLine(left, barY, right, barY);
			}
		}
		if (GameEngine.screenId == 6) {
			if (hasUpArrow != 0)
				GameEngine.actorSheet[17].renderCells(9, posX - 14,
						posY + 5 - 4, 5);
			if (hasDownArrow != 0)
				GameEngine.actorSheet[17].renderCells(9, posX - 14, posY
						+ shortData[4] - shortData[1] - 5, 4);
		} else {
			if (hasUpArrow != 0)
				GameEngine.actorSheet[17].renderCells(9, posX - 18,
						posY + 5 - 4, 5);
			if (hasDownArrow != 0)
				GameEngine.actorSheet[17].renderCells(9, posX - 18, posY
						+ shortData[4] - shortData[1] - 5, 4);
		}
	}

	// Starts the countdown on first call, then counts down by 40 until it expires at -1.
	private void updateTimer(int amount) {
		if (mode == 0) {
			mode = TIMER_START + amount;
			return;
		}
		if (mode == -1) {
			return;
		}
		mode -= 40;
		if (mode <= 0)
			mode = -1;
	}

	private void updateLogic() {
		switch (kind) {
		case 45:
			for (int i = 0; (children != null) && (i < children.length); i++)
				children[i].update();
			break;
		case 46:
			if (byteData[2] != 1)
				break;
			advanceFrame();

			if (!isFinished() && (sequence == byteData[5]))
				break;
			setSequence(byteData[5]);
			return;

		case 47:
			if (byteData[4] == 0)
				if ((children.length <= 0)
						|| (children[(children.length - 1)].posX != adjustedX))
					for (int i = 0; i < children.length; i++) {
						children[i].posX += shortData[2];
						if (children[i].posX > adjustedX)
							children[i].posX = adjustedX;
					}
			break;
		}
	}

	public final void handleInput(int key, int screen) {
		switch (kind) {
		case 47:
			if (byteData[4] == 0) {
				if ((byteData[2] == parent2.byteData[2]) && (key == 0)) {
					do {
						accum -= 1;
						if (accum < 0)
							accum = 0;
						else if (GameEngine.screenId == 6)
							GameEngine.powerTier = 0;
					} while ((children[accum].byteData[0] & 0x4) != 0);
					if (children[accum].posY < posY) {
						for (int j = 0; j < children.length; j++) {
							children[j].posY += shortData[1];
						}
					}
				}
				if ((byteData[2] == parent2.byteData[2]) && (key == 1)) {
					do {
						accum += 1;
						if (accum >= children.length)
							accum = (children.length - 1);
						else if (GameEngine.screenId == 6)
							GameEngine.powerTier = 0;
					} while ((children[accum].byteData[0] & 0x4) != 0);
					if (children[accum].posY + DisplayFactory.lineHeight() > posY
							+ shortData[4]) {
						for (int j = 0; j < children.length; j++) {
							children[j].posY -= shortData[1];
						}
					}
				}
			}
			break;

		case 50:
			if (key == 0) {
				shortData[1] -= 1;
			}
			if (key == 1) {
				shortData[1] += 1;
			}
			if (shortData[1] < 0) {
				shortData[1] = 0;
			}
			break;
		}

		switch (screen) {
		case 0:

			if ((kind == 45) && (key == 6)) {
				byteData[2] = 1;
				for (int j = 0; j < children.length; j++) {
					if (children[j].kind == 47) {
						children[j].byteData[4] = 0;
					}
				}
			}
			if ((key != 5) && (key != 4))
				break;
			if (kind != 47)
				break;
			if ((byteData[2] == 1) && (parent2.byteData[2] == byteData[2])) {
				switch (accum) {
				case 0:
					SDKMIDlet.c();
					break;
				case 1:
					parent2.byteData[2] = 0;
					for (int j = 0; j < parent2.children.length; j++) {
						if ((parent2.children[j].kind == 47)
								&& (parent2.children[j].byteData[2] == 1)) {
							parent2.children[j].byteData[4] = 1;
						}
					}
					break;
				}
			} else if (parent2.byteData[2] == byteData[2]) {
				switch (accum) {
				case 0:
					GameEngine.showScreen(7, false);
					break;
				case 1:
					GameEngine.resumeLevel();
					break;
				case 2:
					GameEngine.screens[6].shortData[0] = 30;
					GameEngine.screens[6].shortData[1] = -1;
					GameEngine.showScreen(6, false);
					break;
				case 7:
					GameEngine.showScreen(2, false);
					break;
				case 8:
					GameEngine.showScreen(3, false);
					break;
				case 4:
					GameEngine.showScreen(4, false);
					break;
				case 6:
					GameEngine.showScreen(5, false);
					break;
				case 5:
					DisplayFactory.setMenuMode(2);
					GameEngine.instance.restartIntro();
					GameEngine.setState(GameEngine.INTRO);
					break;
				case 3:
					GameEngine.showScreen(14, false);
				}
			}

			break;

		case 1:
			if ((key == 4) && (kind == 47)) {
				GameEngine.setSoundEnabled(accum == 0);
				GameEngine.showScreen(0, false);
			}
			break;

		case 2:
			if (key == 6)
				GameEngine.goBackScreen();
			break;
		case 3:
			if (key == 6)
				GameEngine.showScreen(0, false);
			break;

		case 4:
			if (key == 6) {
				GameEngine.goBackScreen();
			}
			if (key == 2) {
				GameEngine.helpTopic--;
				if (GameEngine.helpTopic < 0)
					GameEngine.helpTopic = 0;
			}
			if (key == 3) {
				GameEngine.helpTopic++;
				// helpTopic stays within 0..4, and helpPage stays within 0..1.
				if (GameEngine.helpTopic > 4)
					GameEngine.helpTopic = 4;
			}

			if (key == 0) {
				GameEngine.helpPage--;
				if (GameEngine.helpPage < 0)
					GameEngine.helpPage = 0;
			}
			if (key == 1) {
				GameEngine.helpPage++;
				if (GameEngine.helpPage > 1)
					GameEngine.helpPage = 1;
			}
			break;

		case 9:
			if (((key != 5) && (key != 6) && (key != 4)) || (kind != 47))
				break;
			if ((byteData[2] == 1) && (parent2.byteData[2] == byteData[2])) {
				if (key == 6)
					break;
				parent2.byteData[2] = 0;
				for (int j = 0; j < parent2.children.length; j++) {
					if ((parent2.children[j].kind == 47)
							&& (parent2.children[j].byteData[2] == 1)) {
						parent2.children[j].byteData[4] = 1;
					}
				}
				if (accum != 0)
					break;
				GameEngine.startLevel(false);
			} else if (((key == 4) || (key == 6) || (key == 5))
					&& (parent2.byteData[2] == 0)) {
				if (key == 6) {
					GameEngine.goBackScreen();
					return;
				}
				switch (accum) {
				case 0:
					parent2.byteData[2] = 1;
					for (int j = 0; j < parent2.children.length; j++) {
						if (parent2.children[j].kind == 47) {
							parent2.children[j].byteData[4] = 0;
						}
					}
					break;
				case 1:
					GameEngine.showScreen(5, false);
					break;
				case 2:
					GameEngine.showScreen(4, false);
					break;
				case 3:
					GameEngine.showScreen(2, false);
					break;
				case 4:
					GameEngine.showScreen(0, false);
				}
			}

			break;

		case 5:
			if ((kind == 47) && (byteData[2] == 1)
					&& (byteData[2] == parent2.byteData[2])) {
				if ((key != 5) && (key != 4)) {
					break;
				}
				parent2.byteData[2] = 0;
				for (int j = 0; j < parent2.children.length; j++) {
					if ((parent2.children[j].kind == 47)
							&& (parent2.children[j].byteData[2] == 1)) {
						parent2.children[j].byteData[4] = 1;
					}
				}
				if (accum == 0)
					GameEngine.autoFireMode = (!GameEngine.autoFireMode);
				return;
			}

			if ((kind == 47) && (byteData[2] == 2)
					&& (byteData[2] == parent2.byteData[2])) {
				if ((key != 5) && (key != 4))
					break;
				parent2.byteData[2] = 0;
				for (int j = 0; j < parent2.children.length; j++) {
					if ((parent2.children[j].kind == 47)
							&& (parent2.children[j].byteData[2] == 2)) {
						parent2.children[j].byteData[4] = 1;
					}
				}
				if (accum == 0) {
					GameEngine.resetGameData();
					if (GameEngine.openedFrom(9))
						GameEngine.showScreen(0, false);
				}
			} else if ((kind == 47) && (byteData[2] == 0)
					&& (byteData[2] == parent2.byteData[2])) {
				if (((key == 5) || (key == 4))) {
					switch (accum) {
					case 0:
						GameEngine.setSoundEnabled(!GameEngine.soundEnabled);
						if (GameEngine.soundEnabled)
							GameEngine.playSound(84);
						break;
					case 1:
						GameEngine.musicEnabled = (!GameEngine.musicEnabled);
						if (GameEngine.musicEnabled) {
							GameEngine.startMusic();
						}
						break;
					case 2:
						parent2.byteData[2] = 1;
						for (int j = 0; j < parent2.children.length; j++) {
							if ((parent2.children[j].kind == 47)
									&& (parent2.children[j].byteData[2] == 1)) {
								parent2.children[j].byteData[4] = 0;
							}
						}
						break;
					case 3:
						GameEngine.showScreen(15, false);
						break;
					case 4:
						parent2.byteData[2] = 2;
						for (int j = 0; j < parent2.children.length; j++) {
							if ((parent2.children[j].kind == 47)
									&& (parent2.children[j].byteData[2] == 2)) {
								parent2.children[j].byteData[4] = 0;
							}
						}
					}
				}
			}
			if ((key == 6) && (kind == 47)
					&& (byteData[2] == parent2.byteData[2])) {
				GameEngine.goBackScreen();
			}
			break;

		case 6:
			if ((kind == 45) && (key == 6)) {
				switch (shortData[0]) {
				case 30:
					GameEngine.goBackScreen();
					break;
				case 241:
					GameEngine.showScreen(9, false);
				}

			}

			if ((kind == 45) && (key == 5))
				switch (shortData[1]) {
				case 196: {
					GameEngine.showScreen(7, false);
					int savedLevel = GameEngine.currentLevel;
					GameEngine.currentLevel = GameEngine.screens[7].accum;
					GameEngine.loadHud();
					GameEngine.buildTable();
					GameEngine.currentLevel = savedLevel;
				}
				}

			if (kind == 47) {
				GameEngine.selectedSlot = ((byte) accum);
				if (key == 2)
					GameEngine.powerTier -= 1;
				if (key == 3) {
					GameEngine.powerTier += 1;
				}

				if (GameEngine.powerTier < 0)
					GameEngine.powerTier = 0;
				if (GameEngine.powerTier > 2)
					GameEngine.powerTier = 2;
				if ((key == 4) && (GameEngine.powerTier > GameEngine.upgradeTiers[GameEngine.selectedSlot] - 1)) {
					int toTier = (GameEngine.powerTier + 1) * (GameEngine.powerTier + 1);
					int fromTier = GameEngine.upgradeTiers[GameEngine.selectedSlot]
							* GameEngine.upgradeTiers[GameEngine.selectedSlot];
					if (GameEngine.kills + fromTier >= toTier) {
						GameEngine.kills -= toTier - fromTier;
						GameEngine.upgradeTiers[GameEngine.selectedSlot] = GameEngine.powerTier + 1;
						GameEngine.playSound(85);
					}
				}
			}

			break;

		case 10:
			if (key != 5)
				break;
			GameEngine.showScreen(8, false);
			break;

		case 8:
			if ((key == 4) || (key == 5)) {
				// The base is 100000 minus 10000 per bonus step, so bonus 3 adds 70000. That sum
				// is added to the running score, and the whole score is then doubled when
				// autoFireMode is false.
				GameEngine.score += 100000 - 10000 * GameEngine.bonus;
				if (!GameEngine.autoFireMode)
					GameEngine.score <<= 1;
				if (GameEngine.isNewScore(GameEngine.currentLevel, GameEngine.score))
					GameEngine.showScreen(13, false);
				else {
					GameEngine.screens[6].shortData[0] = 241;
					GameEngine.screens[6].shortData[1] = 196;
					GameEngine.showScreen(6, false);
				}
				if (GameEngine.currentLevel < 11) {
					GameEngine.nextLevel = GameEngine.currentLevel + 1;
					GameEngine.unlockedLevels[(GameEngine.currentLevel + 1)] = true;
					GameEngine.screens[7].accum = GameEngine.currentLevel + 1;
					for (int j = 0; j < GameEngine.screens[7].children.length; j++) {
						if ((GameEngine.screens[7].children[j].kind == 46)
								&& (GameEngine.screens[7].children[j].byteData[0] == 15)) {
							SceneObject levelIcon = GameEngine.screens[7].children[j];
							levelIcon.posX -= 60;
						}
					}
				}
			}
			break;

		case 16:
			if (key == 5) {
				GameEngine.showScreen(10, false);
			}
			break;

		case 7:
			if (key == 6)
				GameEngine.showScreen(0, false);
			if (((key == 4) || (key == 5)) && (kind == 46)
					&& (byteData[0] == 15)) {
				GameEngine.currentLevel = parent2.accum;
				GameEngine.startLevel(false);
			}
			if ((key == 2) && (kind == 46)) {
				parent2.accum -= 1;
				if (parent2.accum < 0) {
					parent2.accum += 1;
				} else {
					posX += 60;
					int savedLevel = GameEngine.currentLevel;
					GameEngine.currentLevel = parent2.accum;
					GameEngine.loadHud();
					GameEngine.buildTable();
					GameEngine.currentLevel = savedLevel;
				}
			}
			if ((key == 3) && (kind == 46)) {
				parent2.accum += 1;
				// A forward step past the last level (11), or onto a locked level, is refused and
				// undone.
				if ((parent2.accum > 11)
						|| (!GameEngine.unlockedLevels[parent2.accum])) {
					parent2.accum -= 1;
					return;
				}
				posX -= 60;
				int savedLevel = GameEngine.currentLevel;
				GameEngine.currentLevel = parent2.accum;
				GameEngine.loadHud();
				GameEngine.buildTable();
				GameEngine.currentLevel = savedLevel;
			}
			break;
		case 11:
			if (key == 6) {
				GameEngine.showScreen(0, false);
			}
			if (key == 5) {
				GameEngine.bossDefeated[GameEngine.currentLevel] = 0;
				GameEngine.startLevel(true);
			}
			break;
		case 12:
			if ((key != 5) && (key != 6))
				break;
			// Key 5 clears autoFireMode, and key 6 sets it.
			GameEngine.autoFireMode = key != 5;
			GameEngine.showScreen(1, false);
			return;
		case 13:
			if ((key == 4) || (key == 5)) {
				GameEngine.enterScore(GameEngine.currentLevel, GameEngine.score);
				GameEngine.screens[6].shortData[0] = 241;
				GameEngine.screens[6].shortData[1] = 196;
				GameEngine.showScreen(6, false);
			}
			if (kind == 45) {
				accum += (key == 2 ? -1 : key == 3 ? 1 : 0);
				accum = (accum < 0 ? 0 : accum);
				accum = (accum >= 7 ? 6 : accum);
				GameEngine.nameEntry[accum] += (key == 0 ? 1 : key == 1 ? -1 : 0);
				int max = DisplayFactory.lookupText(247, null).size() - 1;
				if (GameEngine.nameEntry[accum] > max)
					GameEngine.nameEntry[accum] = 0;
				else if (GameEngine.nameEntry[accum] < 0)
					GameEngine.nameEntry[accum] = ((byte) max);
			}
			break;
		case 14:
			if (key == 6)
				GameEngine.goBackScreen();
			if (kind == 45) {
				accum += (key == 2 ? -1 : key == 3 ? 1 : 0);
				accum = (accum < 0 ? 13 + accum : accum);
				accum %= 13;
			}
			break;
		case 15:
			if (key == 6)
				GameEngine.goBackScreen();
			if ((key != 5) && (key != 4))
				break;
			GameEngine.language = accum;
			GameEngine.loadResources();
			GameEngine.loadHud();
		}
	}
}
