/*
 * Drives GameEngine through the Midp helpers, which press and release each key for one tick. The
 * tests then read the engine's static state: screenId, the setting flags and screens[n].byteData.
 * All of that state is static, and the in-memory record store lasts for the whole run. So most
 * tests start from menu(), and they check that values were saved by calling start() to build a new
 * engine.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Midp.*;

import org.junit.Test;

/** Jobs driven by keys: first start, the menu screens, options, quit, restart. */
public class MenuTest {
    // main-menu row n: 2 upgrades, 3 high scores, 4 help, 6 options, 7 controls, 8 about
    static void open(GameEngine g, int row) {
        // Eight UP presses first put the cursor on row 0, so the DOWN count alone picks the row,
        // wherever the cursor was left.
        repeat(g, UP, 8);
        repeat(g, DOWN, row);
        press(g, FIRE);
    }

    @Test
    public void firstStartAsksFireModeThenSoundThenShowsTheMenu() throws Exception {
        GameEngine g = fresh();
        // With the saved data gone, the game opens on screen 12, the fire-mode question.
        assertEquals(12, GameEngine.screenId);
        press(g, FIRE); // 12 takes only the soft keys
        assertEquals(12, GameEngine.screenId);
        press(g, OK); // manual fire, scores x2
        assertFalse(GameEngine.autoFireMode);
        assertEquals(1, GameEngine.screenId);
        press(g, DOWN, FIRE); // sound: no
        assertFalse(GameEngine.soundEnabled);
        assertEquals(0, GameEngine.screenId);
        start(); // a known player is only asked about sound
        assertEquals(1, GameEngine.screenId);
    }

    @Test
    public void menuRowsOpenTheirScreensAndBackReturns() {
        GameEngine g = menu();
        // Each pair is a main-menu row and the screen it opens: controls 2, about 3, options 5,
        // help 4, high scores 14.
        int[][] rows = { { 7, 2 }, { 8, 3 }, { 6, 5 }, { 4, 4 }, { 3, 14 } };
        for (int[] r : rows) {
            open(g, r[0]);
            assertEquals(r[1], GameEngine.screenId);
            if (r[1] == 4) { // pages: left/right topic 0..4, up/down page 0..1
                // Five RIGHT presses from topic 0 stop at topic 4. The following LEFT gives 3,
                // which shows the upper bound holds.
                repeat(g, RIGHT, 5);
                press(g, LEFT, DOWN, DOWN);
                assertEquals(3, GameEngine.helpTopic);
                assertEquals(1, GameEngine.helpPage);
                press(g, UP);
                assertEquals(0, GameEngine.helpPage);
            }
            if (r[1] == 14) { // 13 boards, wrapping
                // LEFT from board 0 wraps to 12. Two RIGHT presses then go 12 to 0 to 1.
                press(g, LEFT);
                assertEquals(12, GameEngine.screens[14].accum);
                press(g, RIGHT, RIGHT);
                assertEquals(1, GameEngine.screens[14].accum);
            }
            press(g, BACK);
            assertEquals(0, GameEngine.screenId);
        }
    }

    @Test
    public void optionsToggleConfirmChooseAndReset() {
        GameEngine g = menu();
        open(g, 6);
        // On screen 5, byteData[2] tells which question is open: 1 for the x2 mode, 2 for the data
        // reset, 0 for none.
        SceneObject root = GameEngine.screens[5];
        boolean sound = GameEngine.soundEnabled, music = GameEngine.musicEnabled, auto = GameEngine.autoFireMode;
        press(g, FIRE);
        assertEquals(!sound, GameEngine.soundEnabled);
        press(g, DOWN, FIRE);
        assertEquals(!music, GameEngine.musicEnabled);
        press(g, DOWN, FIRE); // the x2 option asks first
        assertEquals(1, root.byteData[2]);
        press(g, DOWN, FIRE); // no
        assertEquals(0, root.byteData[2]);
        assertEquals(auto, GameEngine.autoFireMode);
        // FIRE on the x2 row asks again, UP moves to yes, and FIRE confirms.
        press(g, FIRE, UP, FIRE); // yes
        assertEquals(!auto, GameEngine.autoFireMode);
        press(g, DOWN, FIRE);
        assertEquals(15, GameEngine.screenId);
        // FIRE on the language screen picks language 0 and stays on screen 15.
        press(g, FIRE);
        assertEquals(0, GameEngine.language);
        assertEquals(15, GameEngine.screenId);
        // Kills and an unlocked level are set here, so the test can see that the reset leaves them
        // alone until it is confirmed.
        GameEngine.kills = 9;
        GameEngine.unlockedLevels[4] = true;
        press(g, BACK, DOWN, FIRE); // reset data: asks first
        assertEquals(2, root.byteData[2]);
        assertEquals(9, GameEngine.kills);
        press(g, FIRE);
        assertEquals(0, GameEngine.kills);
        assertFalse(GameEngine.unlockedLevels[4]);
        assertEquals(5, GameEngine.screenId);
        press(g, BACK);
        assertEquals(0, GameEngine.screenId);
    }

    @Test
    public void quitAsksAndYesEndsTheMidlet() {
        GameEngine g = menu();
        // notifyDestroyed in Midp's emulator hook is what sets destroyed.
        new GameMIDlet();
        press(g, BACK);
        assertEquals(1, GameEngine.screens[0].byteData[2]);
        press(g, DOWN, FIRE); // no
        assertEquals(0, GameEngine.screens[0].byteData[2]);
        assertEquals(0, GameEngine.screenId);
        assertFalse(destroyed);
        // BACK opens the quit question again, and UP selects yes.
        press(g, BACK, UP, FIRE); // yes
        assertTrue(destroyed);
        assertFalse(GameEngine.running);
    }

    @Test
    public void settingsAreKeptAsSoonAsTheyChange() {
        GameEngine g = menu(); // sound off
        open(g, 6);
        press(g, DOWN, FIRE, DOWN, FIRE, FIRE); // music, x2 confirmed
        boolean music = GameEngine.musicEnabled, auto = GameEngine.autoFireMode;
        // The in-memory fields are changed after the options were saved. The new engine from
        // start() must reload the stored values, so the asserts compare against what was kept.
        GameEngine.soundEnabled = true;
        GameEngine.musicEnabled = !music;
        GameEngine.autoFireMode = !auto;
        start();
        assertFalse(GameEngine.soundEnabled);
        assertEquals(music, GameEngine.musicEnabled);
        assertEquals(auto, GameEngine.autoFireMode);
    }
}
