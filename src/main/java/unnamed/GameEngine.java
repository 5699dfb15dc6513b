/*
 * Runs the game on a MIDP canvas. A thread calls tick() about every 50 ms; tick drains the queued
 * key presses, then advances either the level, the intro roll or the current menu screen, and
 * paints the frame into an off-screen buffer that paint() copies to the display. Game state sits
 * in static fields shared with the scene objects, which call back into the engine to spawn sprites
 * and bullets, hurt the player, add score and show panel messages. loadLevel builds a level from
 * numbered resource archives, activate releases its timed objects as the level clock runs, and
 * finishLevel turns the result into objective flags before a results screen. Menu screens are
 * decoded once in the constructor and keep a back history, and each key they handle is followed by
 * writing the save record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The canvas, the tick loop and what the scene objects ask of the game: loaders, level and screen
 * flow, bullets, scoring, saved data, sound and drawing helpers. Positions are 8.8 fixed point
 * unless a name says px; times are ticks (20 per second).
 */
public final class GameEngine extends Canvas implements Runnable, GameConstants {

    // engine states (setState); screenId is -1 while playing
    static final int MENU = 0, PLAY = 1, INTRO = 17;
    // texts the engine asks for (ids above the ones the objects use)
    private static final int TXT_TIER = 57, TXT_OBJECTIVES = 69, TXT_LEVEL_TITLE = 74,
            TXT_TABLE_HEAD = 112, TXT_PAGES = 115, TXT_PAGE_TITLE = 125, TXT_INTRO = 311,
            TXT_ITEM_HINT = 350;
    /**
     * Sound ids; play() opens resource 300 + id, so the explosion and the music come from
     * resources 382 and 390.
     */
    private static final int SND_EXPLOSION = 82, SND_MUSIC = 90;
    // FIRE game action (engine bit 4) or NUM5
    private static final int FIRE_KEYS = 16 | 1 << 12;
    /**
     * Default scroll speeds in 8.8 px per tick, copied into speedLevels at each level start: 256
     * scrolls one pixel per tick, 384 one and a half, 96 three eighths.
     */
    private static final int[] SPEEDS = { 256, 384, 512, 160, 96 };
    // index / RGB pairs for drawBolt, drawDottedLine and drawCircle
    private static final int[] COLOURS = { 9, 0x40A0FF, 10, 0xA0D8FF, 172, 0xFF40A0, 173, 0xFFA0D0,
            64, 0x40FF80, 65, 0xB0FFC0, 60, 0xFFD040, 61, 0xFFF0A0, 180, 0xFF6040, 181, 0xFFB090,
            85, 0x60FFFF, 86, 0xC0FFFF, 142, 0xFFFFFF };
    /**
     * Sine of each whole degree scaled by 65536, so entry 90 holds 65536 and entry 30 holds 32768.
     */
    private static final int[] SIN = new int[360];

    /** The engine itself; restartIntro() restarts the intro roll of state 17. */
    static GameEngine instance;
    /**
     * run() loops while this is set; an interrupted sleep clears it.
     */
    static volatile boolean running = true;
    /**
     * Set by hideNotify on the UI thread and consumed by the next tick, which opens screen 0 only
     * while a level is being played.
     */
    static volatile boolean pauseRequested;

    static SceneObject player, escortLeft, escortRight, sceneRoot, blocker, wallSprite,
            weaponTemplate, currentWeapon, hudRoot;
    /**
     * Live sprites in update and paint order; addSprite doubles the array when full and updatePlay
     * packs out state-3 entries after each update pass.
     */
    static SceneObject[] objects = new SceneObject[64];
    static int objectCount;
    /**
     * Kind-44 records of the level file, grown by addEffect the same way as objects.
     */
    static SceneObject[] backgroundObjects = new SceneObject[16];
    static int backgroundCount;
    /**
     * Slot i is filled from archive 100 + i with images from resource 130 + i; a slot whose
     * archive is missing stays null.
     */
    static TileLayer[] actorSheet = new TileLayer[25];
    /** Bullets, 100 x 7: weapon class (-1 free), x, y, vx, vy, template id, unused. */
    static int[] bullets = new int[700];
    /**
     * The 17 menu screen roots decoded from archive 3, indexed by screen id.
     */
    static SceneObject[] screens = new SceneObject[17];

    /**
     * Of these, soundEnabled, musicEnabled and autoFireMode are written into the save record.
     */
    static boolean laserActive, autoFireMode, fireHeld, canFling, grabLatched, spawnBlocked,
            movedUp, movedDown, regenEnabled, bossSpawned, soundEnabled = true, musicEnabled = true;
    static int roll, speed, parallaxRange, parallaxNear, parallaxFar, contactDamage, hitDamage,
            regenInterval, regenAmount, playerDeaths, phase, stageIndex, stageCount, score,
            bonus, killCount, shotCounter, interactiveCount, kind27Count, kind31Count,
            kind36Or40Count, totalCount, flaggedCount, count104, count191, screenId = -1,
            currentLevel, nextLevel, levelIndex, selectedSlot, powerTier, kills, helpTopic,
            helpPage, language, lastIndicator, randomTimer;
    /**
     * The current stage's five scroll speeds: reset from SPEEDS per level, replaced by stage
     * markers that carry speeds, zeroed by setSpeed(0).
     */
    static int[] speedLevels = new int[5];
    /**
     * unlockedLevels and objectiveFlags (bit 0 end reached, bit 1 enemies, bit 2 no hit) hold one
     * entry per level, twelve in all, and go into the save record.
     */
    static boolean[] unlockedLevels = new boolean[12];
    static byte[] objectiveFlags = new byte[12];
    static int[] upgradeTiers = new int[4];
    static int[] tierTexts = new int[12];
    static int[] bossDefeated = new int[12];
    static byte[] nameEntry = new byte[7];
    /**
     * Rank-1 name and score of each level, kept apart from the table by enterScore.
     */
    static byte[][] bestNames = new byte[12][7];
    static int[] bestScores = new int[12];
    /**
     * Five 7-byte names per level, flattened: entry j of level L is at L * 5 + j, matching
     * scoreValues[L][j].
     */
    static byte[][] scoreNames = new byte[60][7];
    static int[][] scoreValues = new int[12][5];
    /**
     * buildTable stores here the 0-based line of the wrapped table where each of the three
     * objectives starts.
     */
    static short[] indicatorLines = new short[3];
    static int[] indicatorIcons = new int[3];
    static short[] boxLines, packedLines, lineBreaks;
    static Text statusText, packedText, objectiveLabel1, objectiveLabel2, objectiveLabel3,
            scratchText, textBuffer, randomText, digitText, headerText, bodyText, titleText;
    static Font normalFont, titleFont, selectFont;
    static ImageBuffer screenBuffer;
    static Painter screenPainter;
    static int[] panelPictures = { 0, 1, 2 };
    static int[] panelPicturesAlt = { 4, 5, 6, 7 };

    /**
     * state is MENU, PLAY or INTRO; loading names the screen being decoded for addReceiver;
     * updateIndex is the objects slot being updated, shifted by removeSprite.
     */
    private static int state = MENU, loading, updateIndex, scrollFine, endTimer, killTally, combo,
            lastPickup, streak, streakTimer, hurtTimer, flashTimer, warnTimer, introY, keyHead;
    /**
     * keyTail is advanced by the key event thread and keyHead only by tick; their difference is
     * the number of queued codes, at most 16.
     */
    private static volatile int keyTail;
    private static final int[] keyQueue = new int[16];
    private static boolean started, won, levelActive, mapLoaded;
    /**
     * Level templates (record kinds 4, 7, 9, 11 and 14) indexed by record id & 0xFF; loadLevel
     * replaces the whole table.
     */
    private static SceneObject[] templates = new SceneObject[256];
    private static SceneObject panel;
    /**
     * Per screen, the objects that called addReceiver while that screen was decoded; dispatch
     * offers a menu key to them in this order.
     */
    private static Vector[] receivers = new Vector[17];
    /**
     * Back stack of screen ids; only the first depth entries count.
     */
    private static int[] history = new int[17];
    private static int depth;
    private static Text tableText, introText;
    private static short[] pageLines, introLines;
    /**
     * Pixels of one SCREEN_WIDTH x 40 tile for fillAlphaRect, refilled each time a new colour is
     * first used.
     */
    private static int[] alphaRow = new int[SCREEN_WIDTH * 40];
    private static Hashtable alphaTiles = new Hashtable();
    private static Random random = new Random();
    private static Player music, effect;

    static {
        // Filled once when the class loads; sin() and cos() only index it.
        for (int i = 0; i < 360; i++)
            SIN[i] = (int) (Math.sin(Math.toRadians(i)) * 65536);
    }

    /**
     * Sets up fonts and texts, loads the actor sheets, the map renderer and the menu screens, then
     * the save record and the texts. The save record must be read before loadResources because its
     * language byte selects the text archive, and the first screen depends on whether a record was
     * found.
     */
    public GameEngine() {
        instance = this;
        normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        selectFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        DisplayFactory.useFont(normalFont);
        statusText = new Text(8, normalFont);
        scratchText = new Text(32, normalFont);
        textBuffer = new Text(32, normalFont);
        digitText = new Text(2, normalFont);
        headerText = new Text(16, normalFont);
        bodyText = new Text(64, normalFont);
        titleText = new Text(16, normalFont);
        // Upgrade tier i is labelled by text 57 + i, e.g. tier 3 by text 60.
        for (int i = 0; i < 12; i++)
            tierTexts[i] = TXT_TIER + i;
        try {
            // sheet 20 holds the lights: pixel data (flags 16) instead of an atlas image
            for (int i = 0; i < actorSheet.length; i++) {
                ByteStream s;
                try {
                    // A sheet whose archive is absent is skipped, leaving actorSheet[i] null.
                    s = new ByteStream(100 + i);
                } catch (IOException absent) {
                    continue;
                }
                TileLayer sheet = actorSheet[i] = new TileLayer();
                // The flag is set before loading because loadActorSheet reads pixel frames instead
                // of a PNG atlas for flags-16 sheets.
                sheet.flags = i == 20 ? 16 : 0;
                sheet.load(s);
                s.close();
                loadActorSheet(sheet, 130 + i, 2);
            }
            screenBuffer = DisplayFactory.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
            // DisplayFactory draws its text through this painter, so all text lands in
            // screenBuffer with the rest of the frame.
            DisplayFactory.painter = screenPainter = screenBuffer.createPainter();
            MapRenderer.initialize();
            MapRenderer.initBuffers();
            // Archive 3 holds 17 screen records in id order, each a kind byte followed by that
            // object's data.
            ByteStream s = new ByteStream(3);
            for (int id = 0; id < 17; id++) {
                SceneObject root = new SceneObject(s.read() & 0xFF);
                // hudRoot and loading point at the screen being built before decodeFrom, so any
                // object that calls addReceiver while decoding is filed under screen id.
                hudRoot = root;
                loading = id;
                receivers[id] = new Vector();
                screens[id] = root.decodeFrom(s);
            }
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Square hit boxes centred on the position: 24 px spanning -12..11 for kind 36 and 30 px
        // spanning -15..14 for kind 40 (see boxOf).
        blocker = box(-12, 24);
        wallSprite = box(-15, 30);
        // With no record, or one that fails to read, defaults are written and the game opens on
        // screen 12 instead of 1.
        boolean known = loadSaved();
        if (!known)
            resetGameData();
        loadResources();
        showScreen(known ? 1 : 12, false);
    }

    // a hit-box template: square of side size at offset off px
    private static SceneObject box(int off, int size) {
        // A kind-2 object serves only as a holder of hit-box bytes.
        SceneObject b = new SceneObject(2);
        // The byte layout read by collidesSprites: [1] and [2] signed x and y offsets, [3] and [4]
        // unsigned width and height.
        b.byteData[1] = b.byteData[2] = (byte) off;
        b.byteData[3] = b.byteData[4] = (byte) size;
        return b;
    }

    public void run() {
        // Aims at 20 ticks per second: after tick and paint it sleeps the rest of 50 ms, and at
        // least 1 ms even after a slow frame so other threads get time.
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            // Waits until paint has copied the buffer, so the next tick cannot draw into
            // screenBuffer while it is on the way to the display.
            serviceRepaints();
            long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    protected void paint(Graphics g) {
        // The canvas only shows the finished buffer; all drawing happens in render().
        g.drawImage(screenBuffer.image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        // Held keys are read as bits by InputState during play; the queue below drives one-shot
        // actions such as menu moves and items.
        InputState.keys |= keyBits(keyCode);
        synchronized (keyQueue) {
            // With 16 codes waiting, further presses are dropped until tick drains the queue; the
            // & 15 wraps the ever-growing counters onto the ring.
            if (keyTail - keyHead < keyQueue.length)
                keyQueue[keyTail++ & 15] = keyCode;
        }
    }

    protected void keyReleased(int keyCode) {
        // Only the held bit is cleared; releases are never queued.
        InputState.keys &= ~keyBits(keyCode);
    }

    protected void hideNotify() {
        // Called when the canvas leaves the display; the next tick pauses a running level.
        pauseRequested = true;
    }

    private int action(int keyCode) {
        try {
            // getGameAction throws IllegalArgumentException for a code that is no valid key, so
            // such a code maps to 0, which matches no action.
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    // held-key bits of InputState: NUMn bit 7 + n, else UP/DOWN/LEFT/RIGHT bits 0-3, FIRE bit 4
    private int keyBits(int keyCode) {
        // Digit keys are tested first; 1 << 7 + n parses as 1 << (7 + n), so NUM0 gives bit 7
        // (128), NUM2 bit 9 (512) and NUM5 bit 12 (4096).
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            return 1 << 7 + keyCode - KEY_NUM0;
        switch (action(keyCode)) {
        case UP: return 1;
        case DOWN: return 2;
        case LEFT: return 4;
        case RIGHT: return 8;
        case FIRE: return 16;
        }
        return 0;
    }

    // key codes of handleInput: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 left soft, 6 right soft
    private int menuKey(int keyCode) {
        // Explicit codes are matched first and other keys fall back to their game action; a key
        // with neither gives -1, which tick drops.
        switch (keyCode) {
        case -6: return 5;
        case -7: return 6;
        case KEY_NUM2: return 0;
        case KEY_NUM8: return 1;
        case KEY_NUM4: return 2;
        case KEY_NUM6: return 3;
        case KEY_NUM5: return 4;
        }
        switch (action(keyCode)) {
        case UP: return 0;
        case DOWN: return 1;
        case LEFT: return 2;
        case RIGHT: return 3;
        case FIRE: return 4;
        }
        return -1;
    }

    // ------------------------------------------------------------------ tick

    void tick() {
        // Every press queued since the last tick is handled before updating, so several presses
        // within one 50 ms frame each act.
        while (keyHead != keyTail) {
            int code = keyQueue[keyHead++ & 15];
            int key = menuKey(code);
            // While playing, only the soft keys (pause to screen 0) and item keys act; movement
            // and fire come from the held bits, and FIRE uses an item only in auto-fire mode.
            if (state == PLAY) {
                if (key == 5 || key == 6)
                    showScreen(0, false);
                else if (code == KEY_NUM0 || code == KEY_STAR || code == KEY_POUND || key == 4 && autoFireMode)
                    useItem();
            } else if (state == INTRO) {
                // Any press skips the rest of the intro.
                leaveIntro();
            } else if (key >= 0) {
                // In menus the translated key is dispatched; keys menuKey does not know are
                // ignored.
                dispatch(key);
            }
        }
        // The request is always cleared, but it opens the pause screen only from a running level.
        if (pauseRequested) {
            pauseRequested = false;
            if (state == PLAY)
                showScreen(0, false);
        }
        // Whenever either setting is off the music player is closed and set null, so startMusic
        // can create a new one after the setting comes back.
        if (!musicEnabled || !soundEnabled)
            music = stop(music);
        if (state == PLAY) {
            updatePlay();
        } else if (state == INTRO) {
            // During the intro the map scrolls one pixel per tick (256 in 8.8) while the text
            // rises one pixel per tick.
            scroll(256);
            // The roll ends once its last line is above the top: 12 lines of 15 px starting at
            // introY = SCREEN_HEIGHT end after SCREEN_HEIGHT + 181 ticks.
            if (--introY + introLines[0] * DisplayFactory.lineHeight() < 0)
                leaveIntro();
        } else {
            // Any other state updates the current menu screen.
            screens[screenId].update();
        }
        // A frame is rendered on every tick, whatever the state.
        render();
    }

    // the menu key goes to the current screen's receivers, root first, until one changes the
    // screen or the active list group; what it changed (settings, purchases) is written
    private static void dispatch(int key) {
        // Screen and group are captured before the loop, so a receiver that opens another screen
        // or switches the list group ends the offer.
        int id = screenId;
        SceneObject root = screens[id];
        int group = root.byteData[2];
        Vector v = receivers[id];
        // The loop also stops when a receiver leaves MENU, e.g. by starting a level.
        for (int i = 0; i < v.size() && state == MENU && screenId == id && root.byteData[2] == group; i++)
            ((SceneObject) v.elementAt(i)).handleInput(key, id);
        // The record is written after each dispatched key, whether or not anything changed.
        saveData();
    }

    private static void updatePlay() {
        // 513 is UP (bit 0) plus NUM2 (bit 9) and 32770 is DOWN (bit 1) plus NUM8 (bit 15); the
        // one-step flags are cleared once those keys are released.
        if (!InputState.isKeyDown(513))
            movedUp = false;
        if (!InputState.isKeyDown(32770))
            movedDown = false;
        // FIRE_KEYS is 16 | 4096: the FIRE bit and the NUM5 bit.
        fireHeld = InputState.isKeyDown(FIRE_KEYS);
        // Until markStart the level clock is not advanced and no timed object is released; the
        // player, sprites and bullets still update, so the intro sprite plays.
        if (started) {
            sceneRoot.update();
            activate();
        }
        // The registry is updated only while its count byte is positive.
        if (SceneObject.registry.byteData[0] > 0)
            SceneObject.registry.update();
        player.update();
        // updateIndex is static so that removeSprite, called from inside an update, can keep this
        // loop on the next object.
        for (updateIndex = 0; updateIndex < objectCount; updateIndex++)
            objects[updateIndex].update();
        // Dropped objects are packed out only after the pass, keeping indices stable during
        // updates; states [1, 3, 1] leave two objects in their old order.
        int n = 0;
        for (int i = 0; i < objectCount; i++)
            if (objects[i].state != 3)
                objects[n++] = objects[i];
        // The freed tail is nulled so dropped objects are not kept reachable.
        for (int i = n; i < objectCount; i++)
            objects[i] = null;
        objectCount = n;
        // The panel message is dropped once it reaches state 3.
        if (panel != null) {
            panel.update();
            if (panel.state == 3)
                panel = null;
        }
        updateBullets();
        // Pickup templates count down their power timers here, which hasPower reads; weapon
        // templates with cell -1 animate once per tick, because render draws the same template at
        // every bullet of that weapon, so those bullets share one frame.
        for (int i = 0; i < 256; i++) {
            SceneObject t = templates[i];
            if (t != null && t.kind == 9 && t.shortData[2] > 0)
                t.shortData[2]--;
            if (t != null && t.kind == 4 && t.byteData[6] == -1)
                t.advanceFrame();
        }
        // Recomputed every tick because power 7 runs out with its timer.
        regenEnabled = upgradeTiers[1] > 2 || hasPower(7);
        scroll(speed);
        // Won: every kind-1 marker of the timeline has passed and no boss (kind 18 or 41, or an
        // enemy of template 104, 191 or 230) is left.
        if (phase == 0 && started && stageIndex >= stageCount && !bossAlive()) {
            // phase 1 stops further win checks and makes hurtPlayer ignore damage.
            phase = 1;
            won = true;
            endTimer = 60;
        }
        // A win waits 60 ticks (3 s at 20 per second) and a death 20 ticks before finishLevel.
        if (endTimer > 0 && --endTimer == 0)
            finishLevel();
    }

    // releases objects that are due by the level clock (sceneRoot.frame)
    private static void activate() {
        // The level clock is the frame counter of sceneRoot.
        int clock = sceneRoot.frame;
        for (int i = 0; i < objectCount; i++) {
            SceneObject o = objects[i];
            // Only waiting objects (state 0) are checked; released ones become state 1, passed
            // markers state 3.
            if (o.state != 0)
                continue;
            switch (o.kind) {
            case 1:
                // A marker with time 600 is passed on the first tick the clock reaches 600;
                // stageIndex then counts toward the win test in updatePlay.
                if (clock >= o.shortData[1]) {
                    // stage marker: next stage, its scroll speeds when given
                    stageIndex++;
                    // A marker whose first speed is 0 keeps the current speeds.
                    if (o.shortData[2] != 0)
                        for (int k = 0; k < 5; k++)
                            speedLevels[k] = o.shortData[2 + k];
                    // State 3 makes the next compaction in updatePlay remove the marker.
                    o.state = 3;
                }
                break;
            case 6:
                if (clock >= o.shortData[0])
                    o.state = 1;
                break;
            case 8:
                // A group member with bit 1 (value 2) of byteData[3] set is never released here.
                if ((o.byteData[3] & 2) == 0 && clock >= dueTime(o)) {
                    // The frame is reset so the object animates from its release, not from load
                    // time.
                    o.state = 1;
                    o.frame = 0;
                }
                break;
            case 18:
            case 36:
            case 40:
            case 41:
                // the loader stores their time in id
                if (clock >= o.id) {
                    o.state = 1;
                    o.frame = 0;
                }
            }
        }
    }

    // group members count from their group's time
    private static int dueTime(SceneObject o) {
        // Offsets add up along the parent chain: offset 20 in a kind-8 group at 30 inside a kind-6
        // group at 400 is due at 450.
        SceneObject p = o.parent2;
        // Parents of any other kind add nothing.
        return o.shortData[10] + (p == null ? 0 : p.kind == 6 ? p.shortData[0] : p.kind == 8 ? dueTime(p) : 0);
    }

    private static boolean bossAlive() {
        for (int i = 0; i < objectCount; i++) {
            SceneObject o = objects[i];
            // A kind-8 enemy counts as a boss by its template id, byteData[4].
            int t = o.kind == 8 ? o.byteData[4] & 0xFF : 0;
            if (o.kind == 18 || o.kind == 41 || t == 104 || t == 191 || t == 230)
                return true;
        }
        return false;
    }

    private static void finishLevel() {
        // Clearing levelActive makes the main menu's continue start nextLevel instead of resuming.
        started = levelActive = false;
        if (won) {
            // objectives: bit 0 end reached, bit 1 most enemies destroyed, bit 2 no hit taken
            int bits = 1 | (killTally * 2 > totalCount ? 2 : 0) | (bonus == 0 ? 4 : 0);
            // kills grows only by bits not earned before: with flags 1 and new bits 7 it rises by
            // 2, and replaying a level cannot earn the same bit twice. Example for bits: killTally
            // 26 of 50 sets bit 1 (52 > 50).
            for (int b = 1; b < 8; b <<= 1)
                if ((bits & b) != 0 && (objectiveFlags[currentLevel] & b) == 0)
                    kills++;
            objectiveFlags[currentLevel] |= bits;
        }
        saveData();
        // Screen 16 follows a win, screen 11 a loss.
        showScreen(won ? 16 : 11, false);
    }

    private static void scroll(int v) {
        // scrollFine falls by v each tick and the shift floors: -300 gives scrollY -2.
        scrollFine -= v;
        MapRenderer.scrollY = scrollFine >> 8;
        MapRenderer.scrollView();
    }

    private static void useItem() {
        // Nothing happens without a queued item or unless the player is in state 1.
        if (SceneObject.itemCount == 0 || player.state != 1)
            return;
        int code = SceneObject.itemQueue[0];
        // The queue is FIFO of five codes: entry 0 is used and entries 1..4 move down.
        System.arraycopy(SceneObject.itemQueue, 1, SceneObject.itemQueue, 0, 4);
        SceneObject.itemCount--;
        // 1 smart bomb (player held until it ends), 2 grab beam, 15 laser
        SceneObject o = new SceneObject(code == 1 ? 35 : code == 2 ? 39 : 42);
        if (code == 1) {
            // State 6 holds the player until the smart bomb ends.
            player.state = 6;
        } else if (code == 2) {
            o.parent2 = player;
        } else {
            laserActive = true;
            // The laser raises the same speed bytes that thruster tiers raise in loadLevel.
            player.byteData[5] += 5;
            player.byteData[6] += 5;
        }
        addSprite(o);
    }

    // ------------------------------------------------------------------ bullets

    static void spawnBullet(int weapon, int templateId, int x, int y, int vx, int vy) {
        // The first free slot of the 100 takes the shot; when every slot is in use the shot is
        // dropped.
        for (int i = 0; i < 700; i += 7)
            if (bullets[i] == -1) {
                bullets[i] = weapon;
                bullets[i + 1] = x;
                bullets[i + 2] = y;
                bullets[i + 3] = vx;
                bullets[i + 4] = vy;
                bullets[i + 5] = templateId;
                return;
            }
    }

    static void removeBullet(int offset) {
        bullets[offset] = -1;
    }

    static void clearEnemyBullets() {
        // Class 2 marks enemy shots, the only ones updateBullets tests against the player.
        for (int i = 0; i < 700; i += 7)
            if (bullets[i] == 2)
                bullets[i] = -1;
    }

    // weapon template: b1..b4 hit box, b5 damage (player hp for enemy shots), b6 cell of its sheet
    // or -1 to play its sequence
    private static void updateBullets() {
        // Each used slot moves by its velocity, then is tested at its new position.
        for (int i = 0; i < 700; i += 7) {
            if (bullets[i] == -1)
                continue;
            int x = bullets[i + 1] += bullets[i + 3];
            int y = bullets[i + 2] += bullets[i + 4];
            SceneObject t = templates[bullets[i + 5]];
            // -4096 is -16 px in 8.8; a bullet more than 16 px beyond any screen edge frees its
            // slot.
            if (x < -4096 || y < -4096 || x >> 8 > SCREEN_WIDTH + 16 || y >> 8 > SCREEN_HEIGHT + 16) {
                bullets[i] = -1;
            } else if (bullets[i] == 2) {
                if (alive() && collidesWith(x, y, t)) {
                    // Enemy shot damage is whole hp in b5, shifted to 8.8: a byte of 3 deals 768.
                    hurtPlayer((t.byteData[5] & 0xFF) << 8, x, y, false);
                    bullets[i] = -1;
                }
            } else {
                // A player shot hits at most one object, the first hit in list order, then leaves
                // a spark.
                for (int j = 0; j < objectCount; j++) {
                    SceneObject o = objects[j];
                    // The test runs in px with the hit box that boxOf chooses for the target.
                    if (isTarget(o) && collidesSprites(x >> 8, y >> 8, t, o.posX >> 8, o.posY >> 8, boxOf(o))) {
                        o.takeDamage(t.byteData[5] & 0xFF, false);
                        spawnAt(x, y, 1);
                        bullets[i] = -1;
                        break;
                    }
                }
            }
        }
    }

    private static boolean isTarget(SceneObject o) {
        // A kind-2 box is a target only while active and attached to a kind-28 parent.
        if (o.kind == 2)
            return o.state == 1 && o.parent2 != null && o.parent2.kind == 28;
        if (!o.isInteractive())
            return false;
        // Kind-8 enemies can be hit only in states 1, 4, 6, 7 and 8.
        if (o.kind == 8)
            return o.state == 1 || o.state == 4 || o.state == 6 || o.state == 7 || o.state == 8;
        return o.state != 0 && o.state != 2 && o.state != 3;
    }

    static SceneObject boxOf(SceneObject o) {
        // Kind-8 enemies take the box of their template, kinds 36 and 40 the fixed squares built
        // in the constructor, and others their own bytes.
        return o.kind == 8 ? templates[o.byteData[4] & 0xFF] : o.kind == 36 ? blocker : o.kind == 40 ? wallSprite : o;
    }

    private static boolean alive() {
        // hurtPlayer and enemy shots treat only states 1 and 4 as alive.
        return player.state == 1 || player.state == 4;
    }

    // ------------------------------------------------------------------ painting

    private static void render() {
        // Font and colour are reset each frame because DisplayFactory keeps them as shared state
        // that screens change.
        Painter fb = screenPainter;
        DisplayFactory.useFont(normalFont);
        DisplayFactory.setPalette(0);
        // A map background only exists after a level or intro has loaded one; before that the
        // frame starts black.
        if (mapLoaded) {
            MapRenderer.drawBackground(fb);
        } else {
            fb.setColor(0);
            fb.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
        // The clip is reset so clipping left by the map or a screen cannot cut sprites.
        fb.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // TileLayer cells draw into the same frame buffer.
        TileLayer.setPainter(fb);
        if (state == PLAY) {
            // Kind-37 objects are left out of this pass.
            for (int i = 0; i < objectCount; i++)
                if (objects[i].kind != 37)
                    objects[i].paint(fb);
            for (int i = 0; i < 700; i += 7)
                if (bullets[i] != -1) {
                    SceneObject t = templates[bullets[i + 5]];
                    // A weapon template shows either one cell of its sheet (animation index) or
                    // its animated sequence.
                    if (t.byteData[6] != -1) {
                        actorSheet[t.animation].renderCells(t.byteData[6] & 0xFF, bullets[i + 1] >> 8, bullets[i + 2] >> 8, 0);
                    } else {
                        // The shared template is moved to each bullet before drawing, so
                        // afterwards it holds the last bullet's position.
                        t.posX = bullets[i + 1];
                        t.posY = bullets[i + 2];
                        t.drawSprite(fb);
                    }
                }
            // The player is drawn after the sprites and bullets, and the panel and HUD after the
            // player, so they stay on top.
            player.paint(fb);
            if (panel != null)
                panel.drawState(fb);
            paintHud(fb);
        } else if (state == INTRO) {
            // The intro is centred at half the screen width, its first line at introY.
            DisplayFactory.drawPacked(introText, introLines, 1, introLines[0], SCREEN_WIDTH >> 1, introY, 1);
        } else {
            // Menus over a loaded map dim it with black at alpha 0xB0 (176 of 255).
            if (mapLoaded)
                fillAlphaRect(fb, 0xB0000000, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            SceneObject root = screens[screenId];
            root.paint(fb);
            // Children paint in array order after the root.
            for (int i = 0; root.children != null && i < root.children.length; i++) {
                SceneObject c = root.children[i];
                // boxes that show the objectives table draw textBuffer, which other elements reuse
                if (c.kind == 50 && (c.shortData[0] == TXT_TABLE_HEAD || c.byteData[2] != 0)) {
                    // The table is copied into textBuffer just before such a box paints, since the
                    // HUD and other elements reuse textBuffer.
                    textBuffer.reset(0);
                    textBuffer.append(tableText);
                }
                c.paint(fb);
            }
            // Help text is drawn over screen 4's own elements.
            if (screenId == 4)
                paintPage();
        }
    }

    private static void paintHud(Painter fb) {
        // Player hp and maximum hp are shortData[0] and [1].
        int hp = player.shortData[0];
        int max = player.shortData[1];
        fb.setColor(0x202020);
        fb.fillRect(SCREEN_WIDTH - 66, 4, 62, 8);
        // The bar turns red under 40 percent: hp 300 of 1000 gives 3000 < 4000.
        fb.setColor(hp * 10 < max * 4 ? 0xFF3030 : 0x30E030);
        if (hp > 0)
            fb.fillRect(SCREEN_WIDTH - 65, 5, 60 * hp / max, 6);
        textBuffer.reset(0);
        // Anchor 8 right-aligns the score at 4 px from the right edge, just under the bar.
        textBuffer.append(score);
        DisplayFactory.drawText(textBuffer, SCREEN_WIDTH - 4, 14, 8);
        // One square per queued item, from right to left 12 px apart, coloured by item code.
        for (int i = 0; i < SceneObject.itemCount; i++) {
            int code = SceneObject.itemQueue[i];
            fb.setColor(code == 1 ? 0xFF4040 : code == 2 ? 0x40C0FF : 0xFFE040);
            fb.fillRect(SCREEN_WIDTH - 14 - i * 12, 16 + DisplayFactory.lineHeight(), 10, 10);
        }
        // These timers fall once per rendered frame, one per tick, so streakTimer 40 shows the
        // streak for two seconds.
        if (streakTimer > 0) {
            streakTimer--;
            textBuffer.reset(0);
            textBuffer.append("x");
            textBuffer.append(streak);
            DisplayFactory.drawText(textBuffer, SCREEN_WIDTH >> 1, 4, 1);
        }
        if (hurtTimer > 0) {
            hurtTimer--;
            // A translucent red wash over the whole screen while hurtTimer runs.
            fillAlphaRect(fb, 0x50FF0000, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
        if (flashTimer > 0) {
            flashTimer--;
            fillAlphaRect(fb, 0x90FFFFFF, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
        if (warnTimer > 0) {
            warnTimer--;
            fb.setColor(0xFF0000);
            fb.drawRect(0, 0, SCREEN_WIDTH - 1, SCREEN_HEIGHT - 1);
            fb.drawRect(1, 1, SCREEN_WIDTH - 3, SCREEN_HEIGHT - 3);
        }
    }

    // screen 4: help topic helpTopic (0..4, a title and two pages each), page helpPage (0..1)
    private static void paintPage() {
        // Topic t has title text 125 + t.
        drawTextById(TXT_PAGE_TITLE + helpTopic, SCREEN_WIDTH >> 1, 44, 1);
        // Page p of topic t is text 115 + 2t + p: topic 2 page 1 is text 120.
        scratchText = DisplayFactory.lookupText(TXT_PAGES + helpTopic * 2 + helpPage, scratchText);
        // Wrapped on each paint, 25 px in from both sides.
        pageLines = DisplayFactory.encodeText(scratchText, pageLines, SCREEN_WIDTH - 50, (short) 124);
        DisplayFactory.drawPacked(scratchText, pageLines, 1, pageLines[0], 25, 74, 0);
        // The left arrow shows only when a previous topic exists, the right only when a next one
        // does, so topic 0 has no left arrow and topic 4 no right one.
        if (helpTopic > 0)
            actorSheet[17].renderCells(9, 22, 48, 1);
        if (helpTopic < 4)
            actorSheet[17].renderCells(9, SCREEN_WIDTH - 22, 48, 0);
        // The third cell moves between y 270 and 64 with the page.
        actorSheet[17].renderCells(9, SCREEN_WIDTH >> 1, helpPage == 0 ? 270 : 64, helpPage == 0 ? 4 : 5);
    }

    // MIDP has no translucent fill, and the emulator's drawRGB replaces pixels instead of
    // blending: tiles of argb (one ARGB image per colour) are drawn clipped to the rectangle
    static void fillAlphaRect(Painter p, int argb, int x, int y, int w, int h) {
        // Each colour builds its translucent tile once and reuses it from the table.
        Integer key = new Integer(argb);
        ImageBuffer tile = (ImageBuffer) alphaTiles.get(key);
        if (tile == null) {
            fillArray(alphaRow, argb);
            // Flag 256 keeps the alpha bytes, so the tile blends when drawn.
            alphaTiles.put(key, tile = DisplayFactory.createRgbImage(alphaRow, SCREEN_WIDTH, 40, 256));
        }
        Graphics g = p.g;
        // The caller's clip is saved; clipRect intersects with it, so tiles hanging past the
        // rectangle are cut.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        // Tiles step 40 px down and one screen width across; a full-screen fill draws one column
        // of ceil(SCREEN_HEIGHT / 40) tiles.
        for (int ty = y; ty < y + h; ty += 40)
            for (int tx = x; tx < x + w; tx += SCREEN_WIDTH)
                p.drawImage(tile, tx, ty, 0);
        // The caller's clip comes back unchanged.
        g.setClip(cx, cy, cw, ch);
    }

    /** Jagged arc from (x0,y0) toward (x1,y1), len px; style 0 charging, 1 firing, 2 fading. */
    static void drawStatic(int x0, int y0, int x1, int y1, int style, int width, int len) {
        // approxDistance never returns 0, so the divisions below cannot divide by zero.
        int d = approxDistance(x1 - x0, y1 - y0);
        // Direction as a unit vector scaled by 256.
        int ux = (x1 - x0 << 8) / d;
        int uy = (y1 - y0 << 8) / d;
        screenPainter.setColor(style == 0 ? 0x80C0FF : style == 1 ? 0xFFFFFF : 0x4070C0);
        int px = x0;
        int py = y0;
        // Points lie 8 px apart along the line, each pushed sideways by up to width px; the last
        // one has no offset so the arc ends exactly len along. From (0,0) toward (100,0): ux 256,
        // uy 0, so s 8 and j 3 give (8, 3).
        for (int s = 0; s < len; ) {
            s = Math.min(s + 8, len);
            int j = s == len ? 0 : randomRange(-width, width);
            int nx = x0 + (ux * s - uy * j >> 8);
            int ny = y0 + (uy * s + ux * j >> 8);
            screenPainter.drawLine(px, py, nx, ny);
            px = nx;
            py = ny;
        }
    }

    /** n lines from the apex (x0,y0) to points spread from (x1,y1) to (x2,y2). */
    static void drawBolt(int x0, int y0, int x1, int y1, int x2, int y2, int colour, int n) {
        // n must be at least 2, since the spread divides by n - 1.
        screenPainter.setColor(colour(colour));
        // With n 3, lines go to (x1,y1), the midpoint and (x2,y2).
        for (int i = 0; i < n; i++)
            screenPainter.drawLine(x0, y0, x1 + (x2 - x1) * i / (n - 1), y1 + (y2 - y1) * i / (n - 1));
    }

    static void drawDottedLine(int x0, int y0, int x1, int y1, int colour, int step) {
        int d = approxDistance(x1 - x0, y1 - y0);
        screenPainter.setColor(colour(colour));
        // Squares of step px, one every 2 * step px along the line: length 40, step 4 gives
        // squares at 0, 8, ..., 40, six in all.
        for (int s = 0; s <= d; s += step * 2)
            screenPainter.fillRect(x0 + (x1 - x0) * s / d, y0 + (y1 - y0) * s / d, step, step);
    }

    static void drawCircle(int cx, int cy, int r, int colour) {
        screenPainter.setColor(colour(colour));
        // A full 360-degree arc in the 2r square around the centre.
        screenPainter.g.drawArc(cx - r, cy - r, r << 1, r << 1, 0, 360);
    }

    private static int colour(int index) {
        // COLOURS alternates index and RGB; an index not listed draws white.
        for (int i = 0; i < COLOURS.length; i += 2)
            if (COLOURS[i] == index)
                return COLOURS[i + 1];
        return 0xFFFFFF;
    }

    static void drawTextById(int textId, int x, int y, int anchor) {
        scratchText = DisplayFactory.lookupText(textId, scratchText);
        DisplayFactory.drawText(scratchText, x, y, anchor);
    }

    // alignment code: bits 0-1 horizontal (0 left, 1 centre, 2 right), bits 2-3 vertical (0 top,
    // 1 middle, 2 bottom); both return the top-left corner
    static int computeX(int align, int pos, int size) {
        // Centre alignment (1) with pos 100 and size 40 gives 80; right alignment (2) gives 60.
        return pos - ((align & 3) == 1 ? size >> 1 : (align & 3) == 2 ? size : 0);
    }

    static int computeY(int align, int pos, int size) {
        // Vertical middle (align 4) with pos 100 and size 20 gives 90; bottom (align 8) gives 80.
        return pos - ((align >> 2 & 3) == 1 ? size >> 1 : (align >> 2 & 3) == 2 ? size : 0);
    }

    // ------------------------------------------------------------------ object list and queries

    static void addSprite(SceneObject o) {
        // Full at 64 entries, the array grows to 128 with the order kept.
        if (objectCount == objects.length) {
            SceneObject[] a = new SceneObject[objectCount * 2];
            System.arraycopy(objects, 0, a, 0, objectCount);
            objects = a;
        }
        objects[objectCount++] = o;
    }

    static void removeSprite(SceneObject o) {
        // Later entries shift down, keeping paint and update order.
        for (int i = 0; i < objectCount; i++)
            if (objects[i] == o) {
                System.arraycopy(objects, i + 1, objects, i, --objectCount - i);
                objects[objectCount] = null;
                // If the removed slot is at or before the one being updated, updateIndex moves
                // back one so updatePlay's ++ lands on the object that slid into place: removing
                // slot 3 while at 5 makes it 4, and the loop goes on with the former slot 6.
                if (i <= updateIndex)
                    updateIndex--;
                return;
            }
    }

    static void addEffect(SceneObject o) {
        // Grown like objects when full.
        if (backgroundCount == backgroundObjects.length) {
            SceneObject[] a = new SceneObject[backgroundCount * 2];
            System.arraycopy(backgroundObjects, 0, a, 0, backgroundCount);
            backgroundObjects = a;
        }
        backgroundObjects[backgroundCount++] = o;
    }

    static SceneObject getTemplate(int id) {
        return templates[id];
    }

    static SceneObject findNearest(SceneObject from, int rangePx, int[] kinds, int[] states, int[] excluded) {
        return search(from, rangePx, kinds, states, excluded, true);
    }

    static SceneObject findFarthest(SceneObject from, int[] kinds, int[] states, int[] excluded) {
        return search(from, -1, kinds, states, excluded, false);
    }

    /**
     * Only objects is searched; the player and background effects are kept elsewhere and are never
     * found.
     */
    private static SceneObject search(SceneObject from, int range, int[] kinds, int[] states, int[] excluded, boolean nearest) {
        SceneObject best = null;
        int bestD = 0;
        for (int i = 0; i < objectCount; i++) {
            SceneObject o = objects[i];
            // A null kinds or states array matches nothing; a null excluded excludes nothing;
            // excluded is compared only with kind-8 template ids.
            if (o == from || !contains(kinds, o.kind) || !contains(states, o.state)
                    || o.kind == 8 && contains(excluded, o.byteData[4] & 0xFF))
                continue;
            // Distances are in px and compared squared, so range 10 admits d up to 100; range -1
            // turns the limit off.
            int dx = o.posX - from.posX >> 8;
            int dy = o.posY - from.posY >> 8;
            int d = dx * dx + dy * dy;
            if (range >= 0 && d > range * range)
                continue;
            // Strict comparisons keep the earlier object on ties.
            if (best == null || (nearest ? d < bestD : d > bestD)) {
                best = o;
                bestD = d;
            }
        }
        return best;
    }

    private static boolean contains(int[] a, int v) {
        for (int i = 0; a != null && i < a.length; i++)
            if (a[i] == v)
                return true;
        return false;
    }

    static int sin(int deg) {
        // % keeps the sign, so -30 becomes 330 before indexing.
        deg %= 360;
        return SIN[deg < 0 ? deg + 360 : deg];
    }

    static int cos(int deg) {
        // cos(-90) reads sin(0), which is 0.
        return sin(deg % 360 + 90);
    }

    static int approxDistance(int dx, int dy) {
        // Doubles keep the squares from overflowing int; the result is truncated and at least 1 so
        // callers can divide by it.
        int d = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
        return d < 1 ? 1 : d;
    }

    static int nextRandom(int n) {
        // A bound of 0 or less gives 0, since Random.nextInt needs a positive bound.
        return n <= 0 ? 0 : random.nextInt(n);
    }

    static int randomRange(int lo, int hi) {
        // Both ends are included: randomRange(-3, 3) yields one of seven values.
        return lo + nextRandom(hi - lo + 1);
    }

    /** box's hit box placed at 8.8 (x,y) against the player's. */
    static boolean collidesWith(int x, int y, SceneObject box) {
        // The player's own byteData supplies its hit box.
        return collidesSprites(x >> 8, y >> 8, box, player.posX >> 8, player.posY >> 8, player);
    }

    /** Hit boxes byteData[1..4] (signed offset, unsigned size) placed at px positions. */
    static boolean collidesSprites(int x1, int y1, SceneObject a, int x2, int y2, SceneObject b) {
        // Offsets are signed bytes and sizes unsigned, up to 255 px.
        return rectOverlap(x1 + a.byteData[1], y1 + a.byteData[2], a.byteData[3] & 0xFF, a.byteData[4] & 0xFF,
                x2 + b.byteData[1], y2 + b.byteData[2], b.byteData[3] & 0xFF, b.byteData[4] & 0xFF);
    }

    static boolean rectOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges are half-open: a box at x 0 of width 10 does not overlap one starting at x 10.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    static boolean pointInRect(int px, int py, int rx, int ry, int rw, int rh) {
        return px >= rx && px < rx + rw && py >= ry && py < ry + rh;
    }

    static boolean withinRadius(int x1, int y1, int x2, int y2, int r) {
        // Inclusive: points exactly r apart count as within.
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) <= r * r;
    }

    // ------------------------------------------------------------------ powers and hooks

    /** Pickup templates (kind 9) of type b5 are active while their timer s2 runs. */
    static boolean hasPower(int type) {
        // Any active pickup template of that type answers; timers fall in updatePlay.
        for (int i = 0; i < 256; i++) {
            SceneObject t = templates[i];
            if (t != null && t.kind == 9 && t.byteData[5] == type && t.shortData[2] > 0)
                return true;
        }
        return false;
    }

    static int getPowerLevel(int type) {
        for (int i = 0; i < 256; i++) {
            SceneObject t = templates[i];
            // The first active template of the type gives the level in b11; without one the level
            // is 0.
            if (t != null && t.kind == 9 && t.byteData[5] == type && t.shortData[2] > 0)
                return t.byteData[11];
        }
        return 0;
    }

    static boolean isLevelledPower(int type) {
        return type == 9 || type == 11;
    }

    static boolean hasShield() {
        return hasPower(3);
    }

    static void resetPowerTimer() {
        // Ends every timed power at once.
        for (int i = 0; i < 256; i++)
            if (templates[i] != null && templates[i].kind == 9)
                templates[i].shortData[2] = 0;
    }

    /** Hurts the player by amount (8.8 hp); 0 is a warning pulse; (x,y) 8.8 spot of the hit. */
    static void hurtPlayer(int amount, int x, int y, boolean flag) {
        // Damage is ignored once the level is ending (phase not 0) or when the player is not
        // alive.
        if (phase != 0 || !alive())
            return;
        // A zero amount flashes the red frame for 4 ticks and does no harm.
        if (amount == 0) {
            warnTimer = 4;
            return;
        }
        // An active shield (power 3) blocks all damage.
        if (hasShield())
            return;
        // hull tiers 1, 2 take a fifth, a third less (+25% hp per tier; hp itself must stay
        // in a short with room for heals and repairs)
        player.shortData[0] -= amount * 4 / (4 + Math.min(upgradeTiers[1], 2));
        // bonus counts hits; damage on consecutive ticks (beams, contact) is one hit
        if (hurtTimer == 0)
            bonus++;
        // hurtTimer falls once per frame in paintHud, so another hit within three frames does not
        // count as a new hit in bonus. Damage 1024 at hull tier 2 removes 1024 * 4 / 6 = 682.
        hurtTimer = 3;
        // A spark marks the spot only when a position is given; (0,0) means none.
        if (x != 0 || y != 0)
            spawnAt(x, y, 1);
    }

    // beam hits break the kill streak
    static void onBeamHit(int amount) {
        // Any positive beam damage resets the kill streak; 0 leaves it.
        if (amount > 0)
            SceneObject.killStreak = 0;
    }

    // a crash ends the pickup combo
    static void resetTimers() {
        combo = 0;
        // -1 matches no pickup type, so the next pickup cannot extend a combo.
        lastPickup = -1;
    }

    static void playExplosion() {
        playSound(SND_EXPLOSION);
    }

    static void flash() {
        flashTimer = 2;
    }

    /** One-shot effect of sheet 3: sequence type (0 explosion, 1 spark, 2 debris). */
    static void spawnAt(int x, int y, int type) {
        // A kind-21 one-shot playing sequence type of sheet 3.
        SceneObject e = new SceneObject(21);
        e.posX = x;
        e.posY = y;
        e.animation = 3;
        e.setSequence(type);
        addSprite(e);
    }

    static void spawnDebris(int x, int y, SceneObject src, int variant) {
        // Odd variants give debris (type 2), even ones a spark (type 1).
        spawnAt(x, y, 1 + (variant & 1));
    }

    static void burstAt(int x, int y) {
        spawnAt(x, y, 0);
        // An explosion with its sound.
        playExplosion();
    }

    /** Released pickup: a weapon template fires from (x,y), any other template drops as pickup. */
    static void fireAt(int id, int x, int y, SceneObject owner) {
        SceneObject t = templates[id];
        // A weapon template fires one enemy-class shot (2) from the spot instead of dropping an
        // item.
        if (t.kind == 4) {
            owner.fireWeapon(2, id, x, y, 0);
            return;
        }
        // The pickup (kind 10) carries the template id in byteData[0] and starts active.
        SceneObject p = new SceneObject(10);
        p.byteData[0] = (byte) id;
        p.posX = x;
        p.posY = y;
        p.state = 1;
        // Templates drawn as a sequence lend their sheet and sequence b7; others leave the
        // pickup's animation unset.
        if (t.byteData[6] == -1) {
            p.animation = t.animation;
            p.setSequence(t.byteData[7]);
        }
        addSprite(p);
    }

    /** Floating text (kind 106): text id (-2 = statusText), rising vy per tick, lifetime. */
    static void showFloatingText(int textId, int x, int y, int vy, int ticks) {
        // The three values are stored as shorts in the new kind-106 object's shortData[0..2].
        SceneObject t = new SceneObject(106);
        t.shortData[0] = (short) textId;
        t.shortData[1] = (short) vy;
        t.shortData[2] = (short) ticks;
        t.posX = x;
        t.posY = y;
        addSprite(t);
    }

    static void triggerEvent(int textId, int layout, int ticks, int picture) {
        // The message takes over the panel at once.
        SceneObject m = new SceneObject(30);
        m.shortData[1] = (short) textId;
        m.byteData[0] = (byte) layout;
        m.shortData[2] = (short) ticks;
        m.byteData[1] = (byte) picture;
        addToPanel(m);
    }

    /**
     * Shows a message (kind 30) in the panel. Its text is "<title>|<body>": the title goes to
     * headerText/titleText, the body is wrapped into bodyText/lineBreaks for drawState.
     */
    static void addToPanel(SceneObject msg) {
        // Replaces any message still shown.
        panel = msg;
        msg.state = 1;
        msg.frame = 0;
        // encodeText measures with the current font, so normalFont must be current for the wrap to
        // match the drawing.
        DisplayFactory.useFont(normalFont);
        scratchText = DisplayFactory.lookupText(msg.shortData[1], scratchText);
        int n = scratchText.size();
        int cut = 0;
        // Only the first '|' splits title from body; later ones remain line breaks in the body.
        while (cut < n && scratchText.glyph(cut) != '|')
            cut++;
        // With no separator the title stays empty and the body is the whole text; "Ab|cd" gives
        // title "Ab" and body "cd".
        if (cut == n)
            cut = -1;
        copy(scratchText, 0, Math.max(cut, 0), headerText);
        copy(scratchText, 0, Math.max(cut, 0), titleText);
        copy(scratchText, cut + 1, n, bodyText);
        int layout = msg.byteData[0];
        // The body wraps to the screen width less 60 px for layout 0, 104 px for layout 1 and 40
        // px for any other.
        lineBreaks = DisplayFactory.encodeText(bodyText, lineBreaks,
                SCREEN_WIDTH - (layout == 0 ? 60 : layout == 1 ? 104 : 40), (short) 124);
    }

    private static void copy(Text src, int from, int to, Text dest) {
        // dest is reset for to - from glyphs, then filled glyph by glyph.
        dest.reset(to - from);
        for (int i = from; i < to; i++)
            dest.setCharAt(i - from, src.glyph(i));
    }

    static void showKillCount(int n) {
        streak = n;
        // The streak is shown for 40 frames by paintHud.
        streakTimer = 40;
    }

    static void setSpeed(int v) {
        speed = v;
        // Speed 0 halts the scroll, zeroes the stage speeds and blocks spawning.
        if (v == 0) {
            fillArray(speedLevels, 0);
            spawnBlocked = true;
        }
    }

    static void addScore(SceneObject victim) {
        SceneObject t = templates[victim.byteData[4] & 0xFF];
        // A template value above 1 scores ten times over (25 gives 250); no template or a lower
        // value scores 10.
        score += t != null && t.shortData[0] > 1 ? t.shortData[0] * 10 : 10;
    }

    // the same pickup type again raises a score combo
    static void checkCombo(int type) {
        // Picking type 5 three times in a row adds 0, then 250, then 500; a different type resets
        // the combo without scoring.
        combo = type == lastPickup ? combo + 1 : 0;
        lastPickup = type;
        score += 250 * combo;
    }

    // level 0: explains the item just queued
    static void collectPowerUp() {
        // Text 350 in panel layout 3 for 80 ticks.
        triggerEvent(TXT_ITEM_HINT, 3, 80, 0);
    }

    static void onPlayerKilled() {
        // phase 1 blocks further damage and the win test, and the enemy shots in flight vanish.
        phase = 1;
        playExplosion();
        clearEnemyBullets();
    }

    static void onPlayerDead() {
        won = false;
        // finishLevel runs 20 ticks later with won cleared, leading to screen 11.
        endTimer = 20;
    }

    static void onTargetDestroyed() {
        score += 10;
    }

    static void onCountedEnemyDestroyed() {
        playExplosion();
    }

    static void onBlockDestroyed() {
        playExplosion();
    }

    static void onObstacleDestroyed() {
        score += 200;
    }

    static void onUnitDestroyed() {
        score += 100;
    }

    static void registerKill() {
        // killTally feeds bit 1 of the level's objective flags in finishLevel.
        killTally++;
    }

    static void registerBossKill() {
        // Counted for the level being played; loadLevel zeroes it.
        bossDefeated[currentLevel]++;
    }

    static void registerFinalBossKill() {
        bossDefeated[currentLevel]++;
    }

    // the boss enters its last phase
    static void onLastPhase() {
        flash();
        score += 5000;
    }

    static void markStart() {
        // Starts the level clock and gives the player control.
        started = true;
        player.state = 1;
    }

    static void addReceiver(SceneObject o) {
        // loading names the screen being decoded, so this is meaningful only during the
        // constructor's screen loop.
        receivers[loading].addElement(o);
    }

    // ------------------------------------------------------------------ levels

    /** A retry skips the intro animation. */
    static void startLevel(boolean retry) {
        // A level that fails to load prints the error and is entered with whatever did load.
        try {
            loadLevel(currentLevel, retry);
        } catch (IOException e) {
            e.printStackTrace();
        }
        state = PLAY;
        screenId = -1;
        // Playing clears the menu history.
        depth = 0;
        levelActive = true;
        // Music starts only when both settings allow it and none is playing.
        startMusic();
    }

    /** Main menu "continue": back to the paused level, else the next level to play. */
    static void resumeLevel() {
        // levelActive is set by startLevel and cleared by finishLevel.
        if (levelActive) {
            state = PLAY;
            screenId = -1;
            depth = 0;
        } else {
            // No level in progress: continue with the next level.
            currentLevel = nextLevel;
            // the won level moves the strip one card on from its cursor, so the cursor follows
            selectCard(nextLevel);
            startLevel(false);
        }
    }

    // moves the cursor of the level strip (screen 7) to the card of level
    private static void selectCard(int level) {
        // Level cards are the kind-46 children with byteData[0] 15, 60 px apart; strip.accum is
        // the level under the cursor.
        SceneObject strip = screens[7];
        // Moving the cursor from 2 to 3 shifts every card 60 px left, keeping the chosen card in
        // place.
        for (int i = 0; i < strip.children.length; i++)
            if (strip.children[i].kind == 46 && strip.children[i].byteData[0] == 15)
                strip.children[i].posX += 60 * (strip.accum - level);
        strip.accum = level;
    }

    private static void loadMap(int level) {
        // The previous level's sheet and data are released before loading.
        MapRenderer.releaseTileSheet();
        MapRenderer.releaseTileData();
        MapRenderer.loadTileSheet(level, 0);
        // Tile data comes from archive 220 + level.
        MapRenderer.loadTileData(220 + level);
        // The map is redrawn in full on the next frame.
        MapRenderer.redrawPending = true;
        mapLoaded = true;
    }

    private static void loadLevel(int level, boolean retry) throws IOException {
        // Every per-level counter and list restarts here, so nothing carries over from the
        // previous attempt.
        objectCount = backgroundCount = 0;
        // A fresh template table keeps the previous level's templates from answering getTemplate.
        templates = new SceneObject[256];
        SceneObject.limit = 3;
        SceneObject.activeCount = SceneObject.itemCount = SceneObject.killStreak = 0;
        SceneObject.registry.byteData[0] = 0;
        for (int i = 0; i < SceneObject.registry.children.length; i++)
            SceneObject.registry.children[i] = null;
        interactiveCount = kind27Count = kind31Count = kind36Or40Count = totalCount = flaggedCount = 0;
        count104 = count191 = killCount = killTally = shotCounter = stageIndex = stageCount = 0;
        score = phase = roll = endTimer = combo = streakTimer = hurtTimer = flashTimer = warnTimer = 0;
        bossDefeated[level] = 0;
        lastPickup = -1;
        bonus = 0;
        bossSpawned = laserActive = grabLatched = spawnBlocked = movedUp = movedDown = started = false;
        // Speeds come back from the defaults, undoing changes made by stage markers.
        System.arraycopy(SPEEDS, 0, speedLevels, 0, 5);
        speed = speedLevels[0];
        parallaxRange = 100;
        // -1 frees all 100 bullet slots.
        fillArray(bullets, -1);
        panel = player = null;
        // A new root restarts the level clock.
        sceneRoot = new SceneObject(0);
        loadMap(level);
        // The map starts at scroll 0.
        scrollFine = MapRenderer.scrollY = 0;
        // Colour keys come from archive 240 + level, the header and lights from 260 + level, and
        // the object list from 200 + level.
        ByteStream s = new ByteStream(240 + level);
        MapRenderer.loadColorKeys(s);
        s.close();
        MapRenderer.resetLights();
        s = new ByteStream(260 + level);
        MapRenderer.loadHeader(s);
        // The light count is a word read before the lights.
        for (int n = s.readWord(); n > 0; n--)
            MapRenderer.loadLight(s);
        s.close();
        s = new ByteStream(200 + level);
        int due = 0;
        // A word gives the record count, then each record is a kind byte and that object's data.
        for (int n = s.readWord(), i = 0; i < n; i++) {
            int k = s.read() & 0xFF;
            SceneObject o = new SceneObject(k).decodeFrom(s);
            switch (k) {
            case 4:
            case 7:
            case 9:
            case 11:
            case 14:
                // Templates are keyed by the low 8 bits of their id; a later record with the same
                // key replaces an earlier one.
                templates[o.id & 0xFF] = o;
                break;
            case 3:
                player = o;
                break;
            case 44:
                addEffect(o);
                break;
            case 1:
                // Stage markers are counted for the win test and also go into objects so activate
                // can pass them.
                stageCount++;
                // fall through
            default:
                addSprite(o);
            }
            // objects without a time of their own are due with the timed record before them
            if (k == 6)
                due = o.shortData[0];
            else if (k == 8)
                due = o.shortData[10];
            else if (k == 18 || k == 36 || k == 40 || k == 41) {
                // An untimed record takes the time of the last timed record before it: after a
                // kind-6 group at 400, a kind-18 boss gets id 400.
                o.id = due;
                // State 0 makes it wait for activate.
                o.state = 0;
            }
        }
        s.close();
        escortLeft = new SceneObject(100);
        escortRight = new SceneObject(100);
        // byteData[0] 1 tells the right escort from the left one.
        escortRight.byteData[0] = 1;
        // shop: 0 cannon (weapon templates b8 + tier), 1 hull (see hurtPlayer; repair at
        // 3), 2 lock-on (on from tier 1, lock templates b9 + tier - 1, flinging from tier 2),
        // 3 thrusters (+1 px/tick per tier)
        SceneObject w = templates[(player.byteData[8] & 0xFF) + upgradeTiers[0]];
        // When the template for the cannon tier is missing, the previous weaponTemplate stays.
        currentWeapon = weaponTemplate = w != null ? w : weaponTemplate;
        // Fixed regen settings; whether regen runs is decided each tick in updatePlay.
        regenInterval = 24;
        regenAmount = 64;
        SceneObject.autoTarget = upgradeTiers[2] > 0;
        // Only a player with a lock value gets the tier bonus: tier 3 adds 2.
        if (player.byteData[9] != 0 && upgradeTiers[2] > 1)
            player.byteData[9] += upgradeTiers[2] - 1;
        canFling = upgradeTiers[2] > 1;
        contactDamage = 1024;
        hitDamage = 100;
        // Thrusters add one per tier to both speed bytes.
        player.byteData[5] += upgradeTiers[3];
        player.byteData[6] += upgradeTiers[3];
        // A retry starts at once, without the intro sprite.
        if (retry) {
            markStart();
            return;
        }
        SceneObject intro = new SceneObject(20);
        intro.animation = 21;
        intro.setSequence(0);
        // SCREEN_WIDTH << 7 is half the width in 8.8, so the intro sprite sits at the screen
        // centre.
        intro.posX = SCREEN_WIDTH << 7;
        intro.posY = SCREEN_HEIGHT << 7;
        addSprite(intro);
    }

    /** Level texts for currentLevel: objective labels and the title (type 30). */
    static void loadHud() {
        // levelIndex mirrors the level whose texts are loaded.
        levelIndex = currentLevel;
        DisplayFactory.useFont(normalFont);
        objectiveLabel1 = DisplayFactory.lookupText(TXT_OBJECTIVES, objectiveLabel1);
        objectiveLabel2 = DisplayFactory.lookupText(TXT_OBJECTIVES + 1, objectiveLabel2);
        objectiveLabel3 = DisplayFactory.lookupText(TXT_OBJECTIVES + 2, objectiveLabel3);
        // The title wraps in the title font because encodeText measures with the current font; the
        // font is set back afterwards.
        DisplayFactory.useFont(titleFont);
        packedText = DisplayFactory.lookupText(TXT_LEVEL_TITLE + currentLevel, packedText);
        // The title wraps 10 px in from each side.
        packedLines = DisplayFactory.encodeText(packedText, packedLines, SCREEN_WIDTH - 20, (short) 124);
        DisplayFactory.useFont(normalFont);
    }

    /**
     * The objectives table of the kind-50 boxes that draw textBuffer: a heading line, then the
     * three objectives, each marked (110/111) or pictured (indicatorIcons, sheet 18) at its first
     * line.
     */
    static void buildTable() {
        DisplayFactory.useFont(normalFont);
        // The table text is the heading, then "|" and an objective label three times, so each
        // objective begins on a new line.
        tableText = DisplayFactory.lookupText(TXT_TABLE_HEAD, tableText);
        int[] start = new int[3];
        for (int i = 0; i < 3; i++) {
            tableText.append("|");
            // start[i] is the offset of objective i's first glyph, just after its '|'.
            start[i] = tableText.size();
            scratchText = DisplayFactory.lookupText(TXT_OBJECTIVES + i, scratchText);
            tableText.append(scratchText);
            indicatorIcons[i] = i;
        }
        // The table wraps at a fixed 180 px.
        boxLines = DisplayFactory.encodeText(tableText, boxLines, 180, (short) 124);
        for (int i = 0; i < 3; i++) {
            int line = 0;
            for (int k = 1; k <= boxLines[0]; k++)
                if (boxLines[k] < start[i])
                    line++;
            indicatorLines[i] = (short) line;
        }
        lastIndicator = 2;
    }

    static void loadResources() {
        try {
            // Texts come from archive 1 + language, so language 0 reads archive 1.
            ByteStream s = new ByteStream(1 + language);
            DisplayFactory.loadTexts(s);
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ screens

    static void showScreen(int id, boolean b) {
        // Screen 0 clears the history.
        if (id == 0) {
            depth = 0;
        } else {
            // A screen already in the history cuts it back: with history [1, 5] and screen 8
            // shown, opening 5 leaves [1], so going back from 5 reaches 1.
            int i = 0;
            while (i < depth && history[i] != id)
                i++;
            // Otherwise the current screen is pushed, but only from a menu; while playing screenId
            // is -1 and nothing is pushed.
            if (i < depth)
                depth = i;
            else if (state == MENU)
                history[depth++] = screenId;
        }
        enterScreen(id);
    }

    static void goBackScreen() {
        // An empty history goes to screen 0.
        enterScreen(depth > 0 ? history[--depth] : 0);
    }

    /** True when the current screen was opened from screen id. */
    static boolean openedFrom(int id) {
        return depth > 0 && history[depth - 1] == id;
    }

    private static void enterScreen(int id) {
        // Every screen entry switches to MENU.
        state = MENU;
        screenId = id;
        SceneObject root = screens[id];
        root.mode = 0;
        // the game menu follows a won level: its first row starts the next one
        if (id == 9)
            currentLevel = nextLevel;
        // The level strip temporarily makes its cursor level current so the HUD texts and table
        // describe the card under the cursor; currentLevel is restored after.
        int saved = currentLevel;
        if (id == 7)
            currentLevel = root.accum;
        loadHud();
        buildTable();
        currentLevel = saved;
        for (int i = 0; root.children != null && i < root.children.length; i++) {
            SceneObject c = root.children[i];
            if (c.kind == 46) {
                // replays the slide-in rows of the score screens
                c.mode = 0;
                c.cycle = 0;
            }
            if (c.kind == 50) {
                // Each box's shortData[1] starts again from 0 on entry.
                c.shortData[1] = 0;
                // Plain text boxes (not the table, with text id not -1 and byteData[2] 0) are
                // wrapped with a margin of posX on each side; table boxes use buildTable's lines.
                if (c.shortData[0] != TXT_TABLE_HEAD && c.shortData[0] != -1 && c.byteData[2] == 0) {
                    scratchText = DisplayFactory.lookupText(c.shortData[0], scratchText);
                    boxLines = DisplayFactory.encodeText(scratchText, boxLines, SCREEN_WIDTH - 2 * c.posX, (short) 124);
                }
            }
        }
    }

    static void setState(int s) {
        state = s;
    }

    /** Restarts the intro text that rolls up over the scrolling map in state 17. */
    void restartIntro() {
        // The font is set before wrapping so line widths match the drawing.
        DisplayFactory.useFont(normalFont);
        introText = DisplayFactory.lookupText(TXT_INTRO, introText);
        introLines = DisplayFactory.encodeText(introText, introLines, SCREEN_WIDTH - 20, (short) 124);
        // The roll starts just below the bottom edge.
        introY = SCREEN_HEIGHT;
        // Loads the map of currentLevel if none is loaded, so the roll has a background to scroll.
        if (!mapLoaded)
            loadMap(currentLevel);
    }

    private static void leaveIntro() {
        // Turns off the drop shadow used for the roll text.
        DisplayFactory.setMenuMode(0);
        showScreen(0, false);
    }

    // ------------------------------------------------------------------ scores and saved data

    static boolean isNewScore(int level, int value) {
        // Entry 0 is the lowest of the five kept scores.
        return value > scoreValues[level][0];
    }

    /** Enters value with the name in nameEntry into the level's top 5 (entry 4 is rank 1). */
    static void enterScore(int level, int value) {
        // Insertion from the low end: scores [10, 20, 30, 40, 50] and value 35 become [20, 30, 35,
        // 40, 50], dropping 10. Callers check isNewScore first; a value no greater than entry 1
        // lands in entry 0.
        int[] v = scoreValues[level];
        int i = 0;
        for (; i < 4 && value > v[i + 1]; i++) {
            v[i] = v[i + 1];
            System.arraycopy(scoreNames[level * 5 + i + 1], 0, scoreNames[level * 5 + i], 0, 7);
        }
        v[i] = value;
        System.arraycopy(nameEntry, 0, scoreNames[level * 5 + i], 0, 7);
        // A new rank 1 is copied to bestScores and bestNames too.
        if (i == 4) {
            bestScores[level] = value;
            System.arraycopy(nameEntry, 0, bestNames[level], 0, 7);
        }
        saveData();
    }

    static void resetGameData() {
        // Fresh progress: no kills, level 0 next and all upgrade tiers at 0.
        kills = nextLevel = 0;
        levelActive = false;
        fillArray(upgradeTiers, 0);
        for (int i = 0; i < 12; i++) {
            // Only level 0 starts unlocked.
            unlockedLevels[i] = i == 0;
            objectiveFlags[i] = 0;
            bestScores[i] = 0;
            bestNames[i] = new byte[7];
            scoreValues[i] = new int[5];
        }
        for (int i = 0; i < 60; i++)
            scoreNames[i] = new byte[7];
        // The strip cursor returns to the first card.
        selectCard(0);
        saveData();
    }

    // record 1 of store "unnamed"
    private static void saveData() {
        // loadSaved reads the fields in exactly this order, so both must change together; the
        // record is 15 bytes plus 68 per level, 831 in all.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(bytes);
            d.writeBoolean(soundEnabled);
            d.writeBoolean(musicEnabled);
            d.writeBoolean(autoFireMode);
            d.writeByte(language);
            d.writeShort(kills);
            d.writeByte(nextLevel);
            d.writeInt(playerDeaths);
            for (int i = 0; i < 4; i++)
                d.writeByte(upgradeTiers[i]);
            for (int i = 0; i < 12; i++) {
                d.writeBoolean(unlockedLevels[i]);
                d.writeByte(objectiveFlags[i]);
                d.write(bestNames[i]);
                d.writeInt(bestScores[i]);
                for (int j = 0; j < 5; j++) {
                    d.write(scoreNames[i * 5 + j]);
                    d.writeInt(scoreValues[i][j]);
                }
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("unnamed", true);
            // The first save adds the record, which is id 1 in a new store; later saves overwrite
            // record 1.
            if (rs.getNumRecords() == 0)
                rs.addRecord(data, 0, data.length);
            else
                rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            // A failure is printed and the game goes on unsaved.
            e.printStackTrace();
        }
    }

    private static boolean loadSaved() {
        try {
            RecordStore rs = RecordStore.openRecordStore("unnamed", true);
            // Only record 1 is read; an empty store gives no data.
            byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            if (data == null)
                return false;
            DataInputStream d = new DataInputStream(new ByteArrayInputStream(data));
            soundEnabled = d.readBoolean();
            musicEnabled = d.readBoolean();
            autoFireMode = d.readBoolean();
            language = d.readByte();
            kills = d.readShort();
            nextLevel = d.readByte();
            playerDeaths = d.readInt();
            for (int i = 0; i < 4; i++)
                upgradeTiers[i] = d.readByte();
            for (int i = 0; i < 12; i++) {
                unlockedLevels[i] = d.readBoolean();
                objectiveFlags[i] = d.readByte();
                d.readFully(bestNames[i]);
                bestScores[i] = d.readInt();
                for (int j = 0; j < 5; j++) {
                    d.readFully(scoreNames[i * 5 + j]);
                    scoreValues[i][j] = d.readInt();
                }
            }
            return true;
        } catch (Exception e) {
            // Any failure, such as a record shorter than the layout, returns false, and the
            // constructor then writes defaults.
            e.printStackTrace();
            return false;
        }
    }

    // ------------------------------------------------------------------ sound

    static void playSound(int id) {
        // One effect plays at a time: a new sound closes the previous one.
        if (soundEnabled)
            effect = play(id, 1, effect);
    }

    static void setSoundEnabled(boolean on) {
        // Turning sound off only records the flag; tick stops the music on its next pass.
        soundEnabled = on;
        startMusic();
    }

    static void startMusic() {
        // A loop count of -1 repeats the music until it is closed.
        if (musicEnabled && soundEnabled && music == null)
            music = play(SND_MUSIC, -1, null);
    }

    // a missing or failing audio device only leaves the game silent
    private static Player play(int id, int loops, Player old) {
        // The old player is closed before the new one is created.
        stop(old);
        try {
            // Sound id maps to WAV resource 300 + id.
            Player p = Manager.createPlayer(GameEngine.class.getResourceAsStream("/" + (300 + id)), "audio/x-wav");
            p.setLoopCount(loops);
            p.start();
            return p;
        } catch (Throwable t) {
            // Any failure leaves the slot null, so later calls simply try again.
            return null;
        }
    }

    private static Player stop(Player p) {
        try {
            if (p != null)
                p.close();
        } catch (Throwable t) {
        }
        // Returns null so callers can clear their field in one assignment.
        return null;
    }

    // ------------------------------------------------------------------ stream and array helpers

    static short[] readShorts(ByteStream s, int n, short[] dest) throws IOException {
        // A given dest must hold at least n entries; only the first n are written.
        if (dest == null)
            dest = new short[n];
        for (int i = 0; i < n; i++)
            dest[i] = s.readWord();
        return dest;
    }

    static byte[] readBytes(ByteStream s, int n, byte[] dest) throws IOException {
        if (dest == null)
            dest = new byte[n];
        // At the end of the stream read() gives -1, stored as byte -1.
        for (int i = 0; i < n; i++)
            dest[i] = (byte) s.read();
        return dest;
    }

    static void fillArray(int[] a, int v) {
        for (int i = 0; i < a.length; i++)
            a[i] = v;
    }

    /**
     * Fills sheet.sprites from archive id: a PNG atlas plus `variant` tinted copies (1 hit flash,
     * 2 red), or the pixel data of a flags-16 sheet.
     */
    static void loadActorSheet(TileLayer sheet, int archiveId, int variant) throws IOException {
        // Flags-16 sheets read pixel frames from the archive and get no tinted copies.
        if ((sheet.flags & 16) != 0) {
            ByteStream s = new ByteStream(archiveId);
            sheet.loadFrames(s);
            s.close();
            return;
        }
        // The atlas is the PNG resource named by the archive id.
        Image img = Image.createImage(GameEngine.class.getResourceAsStream("/" + archiveId));
        ImageBuffer[] sprites = new ImageBuffer[1 + variant];
        sprites[0] = new ImageBuffer();
        sprites[0].setImage(img);
        int w = img.getWidth();
        int h = img.getHeight();
        int[] argb = new int[w * h];
        // Pixels are read only when tinted copies are needed.
        if (variant > 0)
            img.getRGB(argb, 0, w, 0, 0, w, h);
        for (int v = 1; v <= variant; v++) {
            int[] t = new int[argb.length];
            for (int i = 0; i < t.length; i++) {
                int c = argb[i];
                int r = c >> 16 & 0xFF, g = c >> 8 & 0xFF, b = c & 0xFF;
                if (v == 1) {
                    // Flash copy: each channel moves halfway to 255, so 100 becomes 177.
                    r = r + 255 >> 1;
                    g = g + 255 >> 1;
                    b = b + 255 >> 1;
                } else {
                    // Red copy: red moves halfway to 255 while green and blue halve, so 100
                    // becomes 177, 50 and 50.
                    r = r + 255 >> 1;
                    g >>= 1;
                    b >>= 1;
                }
                // Alpha is kept, so the copies have the same transparent areas as the atlas.
                t[i] = c & 0xFF000000 | r << 16 | g << 8 | b;
            }
            // Index 0 holds the plain atlas, then the flash and red copies in variant order.
            sprites[v] = DisplayFactory.createRgbImage(t, w, h, 256);
        }
        sheet.sprites = sprites;
    }
}
