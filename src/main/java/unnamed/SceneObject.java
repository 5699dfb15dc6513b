package unnamed;

public final class SceneObject implements GameConstants
{
  int kind;

  int id;

  int facing;

  int posX;

  int posY;

  int mode;

  int state;

  int frame;

  static int counter2 = 0;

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

  private static int childCount;

  private int extraE = 0;

  byte cycle;

  public static int score;

  private static int[] levelSteps = new int[] { 1 };

  private static int[] cycleOffsets = new int[] { 1, 6, 4, 8 };

  static final int[] cycleSteps = new int[] { 1, 6, 4, 8 };

  private static int[] baseIds = new int[] { 1 };

  private static int[] stepCount = new int[] { 10 };

  private static int[] sequenceA = new int[] { 8, 34, 27, 2, 40 };

  private static int[] flagIndex = new int[] { 8 };

  private static int[] sequenceC = new int[] { 35, 146, 189, 191, 36, 192, 46,
      230, 32, 143 };

  /**
   * The first five entries match sequenceA; the two arrays are kept separately.
   */
  static final int[] sequenceD = new int[] { 8, 34, 27, 2, 40, 28, 18, 41 };

  public static int limit = 0;

  public static int activeCount = 0;

  public static int itemCount = 0;

  public static int[] buffer = new int[5];

  int adjustedX;

  int accum;

  boolean dirty = false;

  int fillLevel;

  int remaining;

  static int frameCounter = 0;

  static boolean autoFire = true;

  static boolean autoTarget = true;

  private static int knockbackTimer;

  private static int knockX;

  static int knockY;

  static SceneObject leftArm;

  static SceneObject rightArm;

  static int killStreak;

  private static int[] offsets = new int[] { 30, -30, 68, -68 };

  private static int hitCount;

  private int animTick = 0;

  private int moveStep = 0;

  private int ammo;

  SceneObject linkedCell;

  private int childType;

  private static int[] bufferA = new int[10 * GameConstants.VIEW_SIZE];

  private static int[] bufferB = new int[10 * GameConstants.VIEW_SIZE];

  /**
   * 1600 ints hold one 40 x 40 image, matching the buffer created below.
   */
  private static int[] pixels = new int[1600];

  private static ImageBuffer image = DisplayFactory.createImage(40, 40);

  /**
   * Built as kind 13 during class initialization, so it gets a one-byte slot counter and 20 child
   * slots, and it passes through the counting code at the end of the constructor like any other
   * object.
   */
  static SceneObject registry = new SceneObject(13);

  private static int offsetA = 0;

  private static int offsetB = 0;

  int animation;

  private int cooldown;

  private int angleBucket;

  private int counter;

  private static int[] pathPoints = new int[] { 90, 135, 160, 150, 80, 170,
      160, 125, 135, 177, 115, 136, 80, 170 };

  SceneObject(int kindId)
  {
    this.kind = kindId;
    this.state = 0;
    // Kinds that do not set animation keep this sentinel; kinds missing from the switch also leave
    // all three data arrays null.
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
          // sceneRoot is read once at construction, so if it is null then, parent stays null.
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
          // The kind-6 companion runs its own full constructor first: it takes sceneRoot as parent
          // and bumps the engine counters before this object does.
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
          // The companion links back to its owner, which the kind-18 companion does not do.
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
          // Construction moves the player as a side effect, to VIEW_SIZE * 64, so
          // GameEngine.player must exist before a kind-33 object is made.
          GameEngine.player.posY = GameConstants.VIEW_SIZE << 6;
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
          // A zero-length array, not null, so length checks work but any index access throws.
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
          // Addition binds tighter than the shift, so this is (VIEW_SIZE + 10) * 256; a VIEW_SIZE
          // of 100 would give 28160.
          this.posY = (GameConstants.VIEW_SIZE + 10 << 8);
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

    // Counting runs after the switch so that isInteractive() sees the arrays and fields each kind
    // has just set.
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

}
