package unnamed;

import static org.junit.Assert.*;
import static unnamed.Midp.*;

import java.util.Arrays;
import org.junit.Test;

/** Jobs after a level: results, high scores, the shop, the game menu. */
public class AfterLevelTest {
    // a new player wins level 0 from the level select (auto fire, or manual fire with 5 held)
    static GameEngine win(boolean auto) throws Exception {
        // The saved data is deleted, so only level 0 is unlocked and screen 12 asks for the fire
        // mode.
        GameEngine g = fresh();
        // The soft key picks the fire mode, DOWN and FIRE say no to sound, the first menu row
        // opens level select, and FIRE starts the level.
        press(g, auto ? BACK : OK, DOWN, FIRE, FIRE, FIRE);
        if (!auto)
            g.keyPressed(FIRE);
        until(g, 3000, () -> GameEngine.screenId == 16);
        g.keyReleased(FIRE);
        return g;
    }

    @Test
    public void aWinShowsObjectivesThenResultsAndUnlocksTheNextLevel() throws Exception {
        GameEngine g = win(false);
        int score = GameEngine.score, bonus = GameEngine.bonus;
        assertEquals(1, GameEngine.objectiveFlags[0] & 1); // the end was reached
        assertEquals(Integer.bitCount(GameEngine.objectiveFlags[0]), GameEngine.kills); // one per objective
        press(g, FIRE); // 16 and 10 take only the left soft key
        assertEquals(16, GameEngine.screenId);
        press(g, OK);
        assertEquals(10, GameEngine.screenId);
        press(g, OK);
        assertEquals(8, GameEngine.screenId);
        assertFalse(GameEngine.unlockedLevels[1]);
        press(g, FIRE);
        assertEquals((score + 100000 - 10000 * bonus) * 2, GameEngine.score); // x2: manual fire
        assertTrue(GameEngine.unlockedLevels[1]);
        // Screen 7's accum is the selected level.
        assertEquals(1, GameEngine.screens[7].accum);
        assertEquals(13, GameEngine.screenId); // the board of level 0 was empty
        press(g, FIRE, OK); // the name as it is, the shop's left soft key: level select
        assertEquals(7, GameEngine.screenId);
        assertEquals(1, GameEngine.levelIndex); // the next level is previewed
        // Cleared only in memory; the restart rereads the record store, so this checks the unlock
        // was saved.
        GameEngine.unlockedLevels[1] = false;
        start();
        assertTrue(GameEngine.unlockedLevels[1]);
    }

    @Test
    public void aTopScoreTakesANameThatTheBoardShowsAfterARestart() throws Exception {
        GameEngine g = win(true);
        // Every name slot starts at 0, so the keys below give a known name.
        Arrays.fill(GameEngine.nameEntry, (byte) 0);
        press(g, OK, OK, FIRE);
        assertEquals(13, GameEngine.screenId);
        int score = GameEngine.score;
        press(g, UP, RIGHT, DOWN); // 'A', then a wrap to the last character
        repeat(g, RIGHT, 7); // the cursor stops at 6
        press(g, UP, FIRE);
        // Slot 0 is one step up, slot 1 is DOWN wrapped from 0 to 36, and slot 6 is one step up.
        byte[] name = { 1, 36, 0, 0, 0, 0, 1 };
        assertEquals(6, GameEngine.screenId);
        press(g, BACK); // 6 -> game menu, its last row -> main menu, high scores
        repeat(g, DOWN, 4);
        press(g, FIRE, DOWN, DOWN, DOWN, FIRE);
        assertEquals(14, GameEngine.screenId);
        assertEquals(0, GameEngine.screens[14].accum); // level 0's board
        // The restart rereads the saved boards.
        start();
        // The top score is kept in the last slot, index 4.
        assertEquals(score, GameEngine.scoreValues[0][4]); // rank 1
        assertArrayEquals(name, GameEngine.scoreNames[4]);
        assertEquals(score, GameEngine.bestScores[0]); // the board of level bests
        assertArrayEquals(name, GameEngine.bestNames[0]);
    }

    @Test
    public void theShopSellsATierTheKillsCoverAndKeepsItAfterARestart() throws Exception {
        GameEngine g = win(true);
        press(g, OK, OK, FIRE, FIRE); // results, the name as it is: the shop
        assertEquals(6, GameEngine.screenId);
        // Kills pay for upgrades; 4 is exactly the price, so none are left.
        GameEngine.kills = 4;
        press(g, DOWN, RIGHT, FIRE); // hull, tier 1: (1+1)^2 - 0^2 = 4
        assertEquals(2, GameEngine.upgradeTiers[1]);
        assertEquals(0, GameEngine.kills);
        // Cleared in memory; the restart brings back the saved tier.
        GameEngine.upgradeTiers[1] = 0;
        start();
        assertEquals(2, GameEngine.upgradeTiers[1]);
        assertEquals(0, GameEngine.kills);
    }

    @Test
    public void theGameMenuRowsAndItsConfirmStartTheNextLevel() throws Exception {
        GameEngine g = win(true);
        // BACK leaves the shop for the game menu, screen 9.
        press(g, OK, OK, FIRE, FIRE, BACK);
        assertEquals(9, GameEngine.screenId);
        press(g, FIRE); // asks first
        // byteData[2] of the screen holds the open question; 0 means none.
        assertEquals(1, GameEngine.screens[9].byteData[2]);
        press(g, DOWN, FIRE); // no
        assertEquals(0, GameEngine.screens[9].byteData[2]);
        int[] screens = { 5, 4, 2 };
        for (int s : screens) {
            press(g, DOWN, FIRE);
            assertEquals(s, GameEngine.screenId);
            press(g, BACK);
            assertEquals(9, GameEngine.screenId);
        }
        // Three UPs reach the first row; once it asks, UP moves to yes.
        press(g, UP, UP, UP, FIRE, UP, FIRE); // the next level: yes
        // -1 is play, with no menu screen.
        assertEquals(-1, GameEngine.screenId);
        assertEquals(1, GameEngine.currentLevel);
    }
}
