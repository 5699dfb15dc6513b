package unnamed;

import static org.junit.Assert.*;
import static unnamed.Midp.*;

import org.junit.Test;

/** The rules the jobs rest on: key delivery, the shop's prices, the high-score order. */
public class RulesTest {
    @Test
    public void keysQueuedBetweenTicksReachTheScreenAndListOfTheirTurn() {
        GameEngine g = menu();
        // The assertion compares against the negation, so the test holds whichever mode it starts
        // in.
        boolean auto = GameEngine.autoFireMode;
        // arrow keys and fire (game actions): options, the x2 row, its confirm, yes; one tick
        int[] keys = { -2, -2, -2, -2, -2, -2, -5, -2, -2, -5, -5 };
        // Every key is pressed and released before any tick, so one tick must consume the whole
        // queue in order.
        for (int k : keys) {
            g.keyPressed(k);
            g.keyReleased(k);
        }
        g.tick();
        assertEquals(5, GameEngine.screenId);
        // the fire that opened the confirm was not also taken by it
        assertEquals(0, GameEngine.screens[5].byteData[2]);
        assertEquals(!auto, GameEngine.autoFireMode);
    }

    @Test
    public void theShopRefusesATierTheKillsDoNotCoverAndChargesOnlyTheStep() {
        GameEngine g = menu();
        press(g, DOWN, DOWN, FIRE);
        assertEquals(6, GameEngine.screenId);
        GameEngine.upgradeTiers[0] = 1;
        GameEngine.kills = 7;
        press(g, RIGHT, RIGHT, FIRE); // tier 2 costs 3^2 - 1^2 = 8
        assertEquals(1, GameEngine.upgradeTiers[0]);
        assertEquals(7, GameEngine.kills);
        press(g, LEFT, FIRE); // tier 1 costs 2^2 - 1^2 = 3
        assertEquals(2, GameEngine.upgradeTiers[0]);
        assertEquals(4, GameEngine.kills);
        press(g, LEFT, FIRE); // tier 0 is owned: nothing to pay
        assertEquals(2, GameEngine.upgradeTiers[0]);
        assertEquals(4, GameEngine.kills);
        press(g, RIGHT, DOWN); // another slot starts at tier 0
        assertEquals(0, GameEngine.powerTier);
        press(g, BACK);
        assertEquals(0, GameEngine.screenId);
    }

    @Test
    public void aHighScoreGoesInByRankAndTheLevelBestBoardTakesOnlyRankOne() {
        start();
        // v aliases the stored table, so later assertions see the in-place insert.
        int[] v = GameEngine.scoreValues[5] = new int[] { 10, 20, 30, 40, 50 };
        GameEngine.scoreNames[26][0] = 9; // the name of 20
        // Matching the lowest score is not enough; only a higher one enters.
        assertFalse(GameEngine.isNewScore(5, 10));
        assertTrue(GameEngine.isNewScore(5, 11));
        GameEngine.nameEntry[0] = 3;
        GameEngine.enterScore(5, 35);
        assertArrayEquals(new int[] { 20, 30, 35, 40, 50 }, v);
        // Names move with their scores: 20's name goes from row 26 to 25.
        assertEquals(9, GameEngine.scoreNames[25][0]);
        assertEquals(3, GameEngine.scoreNames[27][0]);
        // 35 is not rank one, so the level-best board keeps its value.
        assertEquals(0, GameEngine.bestScores[5]);
        GameEngine.enterScore(5, 60);
        assertEquals(60, v[4]);
        assertEquals(60, GameEngine.bestScores[5]);
        assertEquals(3, GameEngine.bestNames[5][0]);
    }
}
