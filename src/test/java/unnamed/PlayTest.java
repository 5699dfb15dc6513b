package unnamed;

import static org.junit.Assert.*;
import static unnamed.Midp.*;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/** Play jobs: level select, play, failure and retry, continue. */
public class PlayTest {
    // level L started from the menu, played until its intro is over
    static GameEngine play(int level, boolean auto) {
        // The menu first, so the game is past the first-start questions.
        GameEngine g = menu();
        GameEngine.autoFireMode = auto;
        GameEngine.currentLevel = level;
        GameEngine.startLevel(false);
        // State 1 is the ship after its intro.
        until(g, 200, () -> GameEngine.player.state == 1);
        return g;
    }

    static int shots(int weapon) {
        int n = 0;
        // Shots take 7 ints each, 100 slots, and the first int is the weapon.
        for (int i = 0; i < 700; i += 7)
            n += GameEngine.bullets[i] == weapon ? 1 : 0;
        return n;
    }

    static SceneObject find(int kind, int state) {
        for (int i = 0; i < GameEngine.objectCount; i++)
            if (GameEngine.objects[i].kind == kind && GameEngine.objects[i].state == state)
                return GameEngine.objects[i];
        return null;
    }

    @Test
    public void levelSelectMovesOverUnlockedLevelsAndFireStarts() {
        GameEngine g = menu();
        GameEngine.unlockedLevels[1] = GameEngine.unlockedLevels[2] = true;
        GameEngine.unlockedLevels[3] = false;
        press(g, FIRE);
        assertEquals(7, GameEngine.screenId);
        SceneObject strip = GameEngine.screens[7].children[3];
        int x = strip.posX;
        press(g, RIGHT, RIGHT, RIGHT); // level 3 is locked
        assertEquals(2, GameEngine.screens[7].accum);
        // The strip moves 120 px per level: two steps from level 0.
        assertEquals(x - 120, strip.posX);
        assertEquals(2, GameEngine.levelIndex); // the objectives shown are level 2's
        // Jumps to level 10 to test the end of the list.
        GameEngine.screens[7].accum = 10;
        GameEngine.unlockedLevels[10] = true;
        GameEngine.unlockedLevels[11] = false;
        press(g, RIGHT); // the last level is locked too
        assertEquals(10, GameEngine.screens[7].accum);
        GameEngine.screens[7].accum = 2;
        press(g, LEFT, FIRE);
        assertEquals(-1, GameEngine.screenId);
        assertEquals(1, GameEngine.currentLevel);
        assertNotNull(GameEngine.player);
    }

    @Test
    public void theShipSteersAndFiresOnlyWhileFireIsHeldInManualMode() {
        GameEngine g = play(0, false);
        SceneObject p = GameEngine.player;
        int x = p.posX;
        hold(g, LEFT, 10);
        // byteData[5] is the speed per tick in pixels, shifted into fixed point: 10 ticks move 10
        // * speed px.
        assertEquals(x - (10 * p.byteData[5] << 8), p.posX);
        int y = p.posY;
        hold(g, UP, 10);
        assertEquals(y - (10 * p.byteData[6] << 8), p.posY);
        assertTrue(GameEngine.speed > GameEngine.speedLevels[0]); // steering up scrolls faster
        ticks(g, 10);
        assertEquals(0, shots(1));
        hold(g, FIRE, 10);
        assertTrue(shots(1) > 0);
    }

    @Test
    public void enemiesArriveOnTheTimelineShootAndShotsHurtBothSides() {
        GameEngine g = play(0, true);
        SceneObject p = GameEngine.player;
        until(g, 300, () -> find(8, 1) != null);
        assertEquals(100, GameEngine.sceneRoot.frame); // the first row's time
        until(g, 600, () -> GameEngine.killCount > 0);
        assertTrue(GameEngine.score > 0);
        assertEquals(p.shortData[1], p.shortData[0]); // shot down, not rammed
        int[] hp = { p.shortData[0] };
        // an enemy shot takes its damage (level 0: 5 hp) off the ship
        until(g, 1500, () -> hp[0] - (hp[0] = p.shortData[0]) == 5 << 8);
        // Being hurt sets bonus to 1, which takes 10000 off the award at the level's end.
        assertEquals(1, GameEngine.bonus);
    }

    @Test
    public void rammingHurtsTheShipAndTheEnemy() {
        GameEngine g = play(0, false); // manual fire, not firing
        hold(g, LEFT, 15); // under the scout that comes down at x 60
        until(g, 400, () -> GameEngine.killCount > 0);
        SceneObject p = GameEngine.player;
        assertTrue(p.shortData[0] < p.shortData[1]);
        assertEquals(1, GameEngine.bonus);
    }

    @Test
    public void aPickupGivesItsPowerForItsTime() {
        GameEngine g = play(0, true);
        until(g, 1500, () -> GameEngine.hasPower(9)); // the spread pod falls onto the ship at x 120
        assertEquals(1, GameEngine.getPowerLevel(9)); // two shots at a time
        int n = 0;
        // Counts the ticks after the one on which the power was gained.
        for (; GameEngine.hasPower(9); n++)
            g.tick();
        assertEquals(499, n); // 500 ticks
    }

    // red of the top rows' pixels 0..n-1 after the laser alone draws on a black screen
    static int[] laserGlow(SceneObject laser, int n) {
        Painter fb = GameEngine.screenPainter;
        // Black first, so any red comes only from the laser.
        fb.setColor(0);
        fb.fillRect(0, 0, MapLayout.SCREEN_WIDTH, MapLayout.SCREEN_HEIGHT);
        laser.paint(fb);
        int[] row = new int[n];
        // n pixels of row 20.
        GameEngine.screenBuffer.image.getRGB(row, 0, n, 0, 20, n, 1);
        for (int i = 0; i < n; i++)
            row[i] = row[i] >> 16 & 0xFF;
        return row;
    }

    @Test
    public void theLaserReflectionKeepsToTheScreenWhenABlockPushesTheShipToTheEdge() {
        GameEngine g = play(6, false); // Mining Colony: the laser pod and the ground block at x 20..100
        SceneObject p = GameEngine.player;
        g.keyPressed(LEFT);
        until(g, 1000, () -> {
            // Keeps the ship at full hp so the wait can't end in death.
            p.shortData[0] = p.shortData[1];
            if (find(42, 0) == null) { // the laser item (15), used again whenever it ends
                SceneObject.itemQueue[0] = 15;
                SceneObject.itemCount = 1;
                // NUM0 uses the queued item.
                g.keyPressed(Canvas.KEY_NUM0);
            }
            return p.posX < 20 << 8; // the block's push-out, past the ship's own clamp
        });
        SceneObject laser = find(42, 0);
        assertNotNull(laser);
        assertEquals(9, p.posX >> 8); // that frame rendered
        // the left strip (columns -11..-2) is off the screen: only the flipped one, 19..28, shows
        // beside the chain (4..13)
        int[] red = laserGlow(laser, 40);
        for (int x = 0; x < 40; x++)
            if (x < 4 || x > 18)
                assertEquals("column " + x, x >= 19 && x <= 28, red[x] > 0);
        // half off the screen: columns 0..4 glow as the strip's columns 5..9, brighter toward the ship
        p.posX = 15 << 8;
        red = laserGlow(laser, 6);
        assertTrue(red[0] > 0);
        for (int x = 1; x < 5; x++)
            assertTrue("column " + x, red[x] > red[x - 1]);
        assertEquals(0, red[5]);
    }

    @Test
    public void theBossFightsAndDiesAndOnlyThenTheLevelIsWon() {
        GameEngine g = play(3, true);
        SceneObject p = GameEngine.player, boss = find(18, 0);
        int[] hits = { 0 }; // the test keeps the ship alive and counts the ticks it was hurt
        BooleanSupplier heal = () -> {
            hits[0] += p.shortData[0] < p.shortData[1] ? 1 : 0;
            p.shortData[0] = p.shortData[1];
            return true;
        };
        until(g, 2000, () -> heal.getAsBoolean() && boss.state == 1);
        int before = hits[0];
        until(g, 3000, () -> heal.getAsBoolean() && boss.state == 3);
        assertTrue(hits[0] > before);
        assertTrue(boss.shortData[0] <= 0);
        // the timeline ended while the boss still fought; the win comes once it is gone
        assertEquals(GameEngine.stageCount, GameEngine.stageIndex);
        assertEquals(-1, GameEngine.screenId);
        until(g, 100, () -> GameEngine.screenId == 16);
    }

    @Test
    public void deathLeadsToRetryOrTheMenu() {
        GameEngine g = play(1, false);
        // 256 is one hp in 8-bit fixed point.
        GameEngine.player.shortData[0] = 256; // one hit left
        until(g, 2000, () -> GameEngine.screenId == 11);
        press(g, OK); // retry: the level starts over, without the intro
        SceneObject p = GameEngine.player;
        assertEquals(-1, GameEngine.screenId);
        assertEquals(1, p.state);
        assertEquals(p.shortData[1], p.shortData[0]);
        // A frame of 0 or 1 means the timeline started over.
        assertTrue(GameEngine.sceneRoot.frame <= 1);
        p.shortData[0] = 256;
        until(g, 2000, () -> GameEngine.screenId == 11);
        press(g, BACK);
        assertEquals(0, GameEngine.screenId);
        press(g, DOWN, FIRE); // continue: no level in progress, the next one starts
        assertEquals(GameEngine.nextLevel, GameEngine.currentLevel);
        assertEquals(0, GameEngine.player.state); // from its intro
    }

    @Test
    public void continueResumesALevelLeftForTheMenu() {
        GameEngine g = play(0, true);
        ticks(g, 100);
        g.hideNotify(); // the phone pauses the game
        g.tick();
        assertEquals(0, GameEngine.screenId);
        int clock = GameEngine.sceneRoot.frame;
        ticks(g, 20);
        // The level clock is frozen while the menu shows.
        assertEquals(clock, GameEngine.sceneRoot.frame);
        press(g, DOWN, FIRE);
        assertEquals(-1, GameEngine.screenId);
        // Continue runs exactly one frame before the check.
        assertEquals(clock + 1, GameEngine.sceneRoot.frame);
        press(g, BACK); // the right soft key leaves too
        assertEquals(0, GameEngine.screenId);
        press(g, FIRE);
        assertEquals(clock + 2, GameEngine.sceneRoot.frame);
    }
}
