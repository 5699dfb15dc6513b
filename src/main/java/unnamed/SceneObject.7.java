package unnamed;

import java.io.IOException;

/**
 * Each object stores its kind-specific data in generic byte, short and int arrays whose meaning
 * depends on kind. Most kinds store positions multiplied by 256. Kinds 7, 46, 47, 49, 50 and 51
 * store them as read.
 */
public final class SceneObject implements MapLayout {

    int kind;
    int id;
    int facing;
    int x;
    int y;
    int state;
    int active;
    private static int allocCount;
    byte[] byteData;
    short[] shortData;
    int[] intData;
    SceneObject parent;
    SceneObject parent2;
    SceneObject[] children;
    private int extraE = 0;
    byte cycle;
    public static int limit;
    public static int activeCount;
    public static int[] sharedSlots = new int[5];
    int baseX;
    int progress;
    int fillLevel;
    /**
     * Static, so each kind 3 decode with byteData[9] non-zero replaces the previous pair.
     */
    static SceneObject leftArm;
    static SceneObject rightArm;
    private static int sharedCounter;
    private int moveStep = 0;
    SceneObject linkedCell;
    private int childKind;
    /**
     * Running totals shared by every instance across decodes. The result therefore depends on the
     * order in which objects are decoded. Kind 6 and top-level kind 8 add to offsetA. Kind 6
     * resets offsetB for its children. Kind 1 consumes offsetA and clears it.
     */
    private static int offsetA = 0;
    private static int offsetB = 0;
    int animation;

    /**
     * Reads the fields for this object's kind from the stream and returns this. Nested objects are
     * decoded inline, so their bytes must follow the parent's fields exactly. Any exception is
     * caught, which leaves the object partly filled. The counters below still run in that case.
     */
    final SceneObject decodeFrom(ByteStream reader) {
        try {
            switch (kind) {
            case 1:
                shortData[1] = reader.readWord();
                if (shortData[1] > 0) {
                    // The accumulated offset is added only when the read value is positive. Zero
                    // or negative values are kept as read.
                    shortData[1] += offsetA;
                }

                shortData[0] = reader.readWord();
                shortData[2] = reader.readWord();
                shortData[3] = reader.readWord();
                shortData[4] = reader.readWord();
                shortData[5] = reader.readWord();
                shortData[6] = reader.readWord();
                byteData[0] = (byte) reader.read();
                // Cleared after use, so the next kind 6 or top-level kind 8 starts its total from
                // 0.
                offsetA = 0;
                break;

            case 2:
                // readWord returns a short, so negative words stay negative after the shift. For
                // example, 100 becomes 25600.
                x = reader.readWord() << 8;
                y = reader.readWord() << 8;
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
                    // Looks up an object by id, so that object must have been added to GameEngine
                    // earlier in the stream.
                    GameEngine.trackedObject = GameEngine.getSpriteById(byteData[8] & 0xFF);
                    shortData[0] = (short) (reader.read() << 8);
                    shortData[1] = shortData[0];
                    byteData[7] = (byte) reader.read();
                    byteData[9] = (byte) reader.read();
                    shortData[2] = reader.readWord();
                    if (byteData[9] != 0) {
                        SceneObject shield = new SceneObject(19);
                        GameEngine.addSprite(shield);
                        shield.parent2 = this;
                        shield.state = 2;

                        leftArm = new SceneObject(19);
                        leftArm.parent2 = this;
                        leftArm.state = 2;

                        rightArm = new SceneObject(19);
                        rightArm.parent2 = this;
                        rightArm.state = 2;
                    }

                    SceneObject boss = new SceneObject(22);
                    GameEngine.addSprite(boss);
                    boss.parent2 = this;
                    boss.linkedCell = null;
                    boss.state = 2;
                    // Halves VIEW_WIDTH before scaling by 256. For example, a width of 240 gives
                    // 120 << 8 = 30720. y is the full view height scaled the same way.
                    x = MapLayout.VIEW_WIDTH >> 1 << 8;
                    y = MapLayout.VIEW_HEIGHT << 8;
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
                // The stream stores index 13 before index 12. Keep this read order.
                byteData[13] = (byte) reader.read();
                byteData[12] = (byte) reader.read();
                // Byte values read as 255 compare equal to -1 after the byte cast.
                if (byteData[6] == -1) {
                    setSequence(byteData[7]);
                }
                break;

            case 5:
                 {
                    // only a limited number of these objects start active
                    if (activeCount < limit) {
                        ++activeCount;
                        active = 1;
                    } else {
                        active = 0;
                    }

                    x = reader.readWord() << 8;
                    y = reader.readWord() << 8;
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
                    // This is a cumulative sum: levels 10 then 20 store 10 and 30, and offsetA
                    // ends at 30. The stored value always equals the new offsetA.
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
                        // parent2 is set before decodeFrom so that a kind 8 child sees a non-null
                        // parent2 and accumulates into offsetB rather than offsetA.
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
                    x = reader.readWord();
                    y = reader.readWord();
                    int subCount = reader.read() & 0xFF;
                    // The count byte is always consumed. Sub-objects are read only when the
                    // header's first byte is 4 and the count is non-zero.
                    if (byteData[0] == 4 && subCount != 0) {
                        children = new SceneObject[subCount];
                        for (int i = 0; i < subCount; ++i) {
                            SceneObject sub = new SceneObject(2);
                            // The constructor receives 2, and the kind read from the stream then
                            // replaces it. The sub-object only reads a header, and its x and y are
                            // relative to this object's raw x and y.
                            sub.kind = reader.read() & 0xFF;
                            sub.x = reader.readWord() - x;
                            sub.y = reader.readWord() - y;
                            sub.readHeader(reader);
                            children[i] = sub;
                        }
                    }
                    state = 0;
                    break;
                }
            case 8:
                 {
                    int production = reader.readWord();
                    x = production << 8;
                    y = reader.readWord() << 8;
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
                    shortData[16] = (short) reader.readWord();
                    // This local shadows the field parent. The referenced object must already be
                    // registered under the id in byteData[4] for these values to be copied. A -1
                    // in byteData[11] starts the sequence given in byteData[12] unless that is -1
                    // too.
                    SceneObject parent = GameEngine.getSpriteById(byteData[4] & 0xFF);
                    if (parent != null) {
                        shortData[12] = parent.shortData[0];
                        byteData[11] = parent.byteData[6];
                        byteData[12] = parent.byteData[7];
                        if (byteData[11] == -1 && byteData[12] != -1) {
                            setSequence(byteData[12]);
                        }
                    }

                    if (byteData[5] != 0) {
                        SceneObject subPart = new SceneObject(19);
                        GameEngine.addSprite(subPart);
                        subPart.parent2 = this;
                        subPart.state = 2;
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

                        // Reset only when children were read. Without children, these keep their
                        // previous values.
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
                // Replaces any existing status text with "+" followed by shortData[1].
                if (byteData[5] == 13) {
                    GameEngine.statusText.setLength(0);
                    GameEngine.statusText.appendText("+");
                    GameEngine.statusText.appendNumber(shortData[1]);
                }
                break;

            case 10:
                 {
                    int x = reader.readWord();
                    this.x = x << 8;
                    int y = reader.readWord();
                    this.y = y << 8;
                    byteData[0] = (byte) reader.read();
                    shortData[0] = (short) reader.readWord();
                    // The template id must refer to an object already registered with GameEngine.
                    // A null result throws, and the catch ends this decode early.
                    SceneObject template = GameEngine.getSpriteById(byteData[0] & 0xFF);
                    byte skipVar = template.byteData[6];
                    if (skipVar == -1) {
                        byte nextSequence = template.byteData[7];
                        animation = template.animation;
                        setSequence(nextSequence);
                    }

                    parent = GameEngine.activeScene;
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
                        shortData[index++] = (short) reader.readWord();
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
                    // Entries take 4 shorts for type 0, 6 for type 1 and 2 for any other type. For
                    // example, count 2 with types 0 then 1 fills indices 0 to 9, and the -1 goes
                    // at index 10.
                    shortData[index] = -1;
                    break;
                }
            case 14:
                this.id = reader.readWord();
                // The stream order is 1, 0, 3, 2. The indices are deliberately not sequential.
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
                    this.x = x << 8;
                    shortData[10] = reader.readWord();
                    // Equals -100 << 8, in the same 256-scaled units as x.
                    this.y = -25600;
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
                    // Overwrites the header-independent slot 5 with a fixed 3 after every read.
                    byteData[5] = 3;
                    int count = reader.read();
                    children = new SceneObject[count];

                    for (int i = 0; i < count; ++i) {
                        SceneObject child = new SceneObject(reader.read() & 0xFF);
                        children[i] = child;
                        child.parent2 = this;
                        child.decodeFrom(reader);
                    }

                    // This writes into the parent's array, so parent2 must be assigned before this
                    // object is decoded. The array is sized by shortData[7], the same value
                    // truncated into cycle above.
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
                active = 0;
                parent = GameEngine.activeScene;
                state = 1;
                children = new SceneObject[count];

                for(int i = 0; i < count; ++i) {
                   SceneObject child = new SceneObject(reader.read() & 255);
                   children[i] = child;
                   // Here the child is decoded before parent2 is assigned, so during its decode
                   // parent2 is still null. A kind 8 child at this level therefore adds to
                   // offsetA.
                   child.decodeFrom(reader);
                   // Kinds 25, 2 and 44 are not added as sprites here, and kind 44 goes to the
                   // effect list instead. A kind 28 child also registers its two predecessors
                   // below.
                   if (child.kind != 25 && child.kind != 2 && child.kind != 44) {
                      GameEngine.addSprite(child);
                   }

                   if (child.kind == 44) {
                      GameEngine.addEffect(child);
                   }

                   // kind 28 takes ownership of the two objects read just before it
                   if (child.kind == 28) {
                      // Requires i >= 2. The nearer predecessor, children[i - 1], goes to slot 0.
                      // Both predecessors get this child as parent2 instead of the container.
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
               x = reader.readWord() << 8;
               y = reader.readWord() << 8;
               animation = reader.read();
               byteData[0] = (byte)reader.read();
               byteData[1] = (byte)reader.read();
               break;
            case 27:
               x = reader.readWord() << 8;
               y = reader.readWord() << 8;
               readHeader(reader);
               byteData[7] = (byte)reader.read();
               byteData[5] = (byte)reader.read();
               byteData[6] = (byte)reader.read();
               shortData[0] = reader.readWord();
               animation = 8;
               setSequence(byteData[6]);
               break;
            case 28:
               x = reader.readWord() << 8;
               y = reader.readWord() << 8;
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
               // When facingRight is false, 143, 173 and 182 are replaced by 308, 309 and 310.
               // Other values pass through unchanged.
               if (!GameEngine.facingRight) {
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
               this.x = x << 8;
               int y = reader.readWord();
               this.y = y << 8;
               readHeader(reader);
               byteData[5] = (byte)reader.read();
               int steps = reader.read();
               byteData[6] = (byte)steps;
               this.cycle = byteData[6];
               // Bit 11 (2048) is always set on top of the read value.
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
               // Like kind 18, this requires parent2 to be set before decoding. It resizes both
               // the parent's children and this object's children to byteData[6].
               this.parent2.children = new SceneObject[byteData[6]];
               children = new SceneObject[byteData[6]];
               setSequence(6);
               break;
            }
            case 33:
               x = reader.readWord() << 8;
               y = reader.readWord() << 8;
               // The byte cast keeps only the low 8 bits, sign-extended. For example, 300 becomes
               // 44.
               shortData[1] = (byte)reader.readWord();
               byteData[0] = (byte)reader.read();
               shortData[0] = reader.readWord();
               // Position words are read only to advance the stream. Both coordinates end as 0.
               x = 0;
               y = 0;
               break;
            case 34:
               x = reader.readWord() << 8;
               y = reader.readWord() << 8;
               readHeader(reader);
               byteData[5] = (byte)reader.read();
               byteData[6] = (byte)reader.read();
               if (byteData[5] == 1) {
                  this.facing = this.facing | 1;
               }
               break;
            case 36:
               x = reader.readWord() << 8;
               y = reader.readWord() << 8;
               shortData[1] = reader.readWord();
               shortData[2] = reader.readWord();
               break;
            case 37:
               x = reader.readWord() << 8;
               y = reader.readWord() << 8;
               animation = reader.read();
               byteData[0] = (byte)reader.read();
               byteData[1] = (byte)reader.read();
               break;
            case 38:
               x = reader.readWord() << 8;
               y = reader.readWord() << 8;
               byteData[0] = (byte)reader.read();
               break;
            case 40:
               x = reader.readWord() << 8;
               y = reader.readWord() << 8;
               shortData[1] = reader.readWord();
               shortData[2] = reader.readWord();
               shortData[3] = reader.readWord();
               shortData[4] = reader.readWord();
               break;
            case 41:
            {
               x = reader.readWord() << 8;
               y = reader.readWord() << 8;
               // Keeps the unscaled spawn position, while x and y hold the 256-scaled values.
               shortData[14] = (short)(x >> 8);
               shortData[15] = (short)(y >> 8);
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
                     child.x = child.x - x >> 8;
                     child.y = child.y - y >> 8;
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
                x = reader.readWord() << 8;
                y = reader.readWord() << 8;
                shortData[0] = reader.readWord();
                shortData[1] = reader.readWord();
                shortData[2] = reader.readWord();
                shortData[3] = reader.readWord();
                shortData[4] = reader.readWord();
                shortData[5] = reader.readWord();
                break;
            case 44:
                x = reader.readWord() << 8;
                y = reader.readWord() << 8;
                break;
            case 45:
                byteData[1] = (byte)reader.read();
                byteData[0] = (byte)reader.read();
                shortData[0] = reader.readWord();
                shortData[1] = reader.readWord();
                byteData[2] = 0;
                // Queued before the children are read. Children here are neither added as sprites
                // nor given parent2.
                GameEngine.queueFrame(this);
                if (byteData[1] > 0) {
                   children = new SceneObject[byteData[1]];

                   for(int i = 0; i < byteData[1]; ++i) {
                      childKind = reader.read() & 255;
                      children[i] = new SceneObject(childKind);
                      children[i].decodeFrom(reader);
                   }
                }
                break;
            case 46:
               x = reader.readWord();
               y = reader.readWord();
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
               // Resets progress on the shared hudRoot for every object with this type byte.
               if (byteData[0] == 15) {
                  parent2.progress = 0;
                  GameEngine.queueFrame(this);
               }
               break;
            case 47:
                x = reader.readWord();
                y = reader.readWord();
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
                baseX = x;
                progress = 0;
                // Mode 1 moves the base left edge by the full shortData[3], and mode 2 by half of
                // it. Any other mode leaves baseX equal to x.
                if (byteData[3] == 1) {
                   baseX += shortData[3];
                }

                if (byteData[3] == 2) {
                   baseX += shortData[3] / 2;
                }

                if (byteData[0] > 0) {
                   children = new SceneObject[byteData[0]];

                   for(int i = 0; i < byteData[0]; ++i) {
                      childKind = reader.read() & 255;
                      children[i] = new SceneObject(childKind);
                      children[i].decodeFrom(reader);
                      if (shortData[0] > 0) {
                         // Each later child moves 512 (i << 9) further in x and shortData[1]
                         // further in y per index.
                         children[i].x = baseX - (shortData[0] << 8) - (i << 1 << 8);
                      } else {
                         children[i].x = baseX;
                      }

                      children[i].y = y + i * shortData[1];
                   }

                   parent2 = GameEngine.hudRoot;
                   GameEngine.queueFrame(this);
                }
                break;
            case 48:
               shortData[0] = reader.readWord();
               byteData[0] = (byte)reader.read();
               break;
            case 49:
               x = reader.readWord();
               y = reader.readWord();
               shortData[0] = reader.readWord();
               shortData[1] = reader.readWord();
               break;
            case 50:
               x = reader.readWord();
               y = reader.readWord();
               byteData[0] = (byte)reader.read();
               shortData[0] = reader.readWord();
               shortData[2] = reader.readWord();
               shortData[3] = reader.readWord();
               if (shortData[0] == 242) {
                  // Only value 242 gets this adjustment of -30.
                  shortData[3] -= 30;
               }

               byteData[1] = (byte)reader.read();
               byteData[2] = (byte)reader.read();
               byteData[3] = (byte)reader.read();
               shortData[1] = 0;
               parent2 = GameEngine.hudRoot;
               GameEngine.queueFrame(this);
               break;
            case 51:
               x = reader.readWord();
               y = reader.readWord();
               byteData[0] = (byte)reader.read();
               byteData[1] = (byte)reader.read();
               shortData[2] = reader.readWord();
               byteData[2] = (byte)reader.read();
               shortData[0] = reader.readWord();
               shortData[1] = reader.readWord();
               parent2 = GameEngine.hudRoot;
            // Falls through to default, which only breaks.
            default:
               break;
            }
         } catch (Exception ignored) {
         }

        // update the engine's object counters
        if (hasTextBody()) {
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
     * local kind does not change this.kind.
     */
    private void readHeader(ByteStream reader) throws IOException {
        int kind = reader.read();

        this.byteData[0] = (byte) kind;
        this.byteData[1] = (byte) reader.read();
        this.byteData[2] = (byte) reader.read();
        this.byteData[3] = (byte) reader.read();
        this.byteData[4] = (byte) reader.read();
    }

}
