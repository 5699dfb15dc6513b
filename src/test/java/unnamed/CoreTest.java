package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the objects rest on: record decoding, sheets, collisions, text wrap, damage. */
public class CoreTest {
    @BeforeClass
    public static void start() {
        Midp.start();
    }

    @Test
    public void levelRecordsDecodeIntoTheirFields() throws Exception {
        // kind 27 turret: x, y px; header b0..b4; b7 shot template, b5 hp, b6 sequence; s0 wreck cell
        SceneObject t = new SceneObject(27).decodeFrom(Midp.archive(900,
                0, 100, 0xFF, 0xF6, 0, 0xF4, 0xF4, 24, 24, 43, 12, 0, 0, 20));
        // Positions are fixed point with 8 fraction bits: bytes 0,100 give 100 << 8.
        assertEquals(100 << 8, t.posX);
        // 0xFF,0xF6 is a signed 16-bit big-endian -10.
        assertEquals(-10 << 8, t.posY);
        // The header byte 0xF4 reads as signed -12.
        assertEquals(-12, t.byteData[1]);
        assertEquals(24, t.byteData[3]);
        assertEquals(43, t.byteData[7]);
        assertEquals(12, t.byteData[5]);
        assertEquals(20, t.shortData[0]);
        // kind 30 message: hint ids 143/173/182 become 308/309/310 when the x2 mode is on
        GameEngine.autoFireMode = false;
        SceneObject m = new SceneObject(30).decodeFrom(Midp.archive(901, 0, 50, 0, 143, 1, 0, 40, 2));
        assertEquals(50, m.shortData[0]);
        assertEquals(308, m.shortData[1]);
        assertEquals(1, m.byteData[0]);
        assertEquals(40, m.shortData[2]);
        GameEngine.autoFireMode = true;
        m = new SceneObject(30).decodeFrom(Midp.archive(902, 0, 50, 0, 143, 1, 0, 40, 2));
        assertEquals(143, m.shortData[1]);
        // a level's colour keys: every B, G, R triple of the stream is a key
        MapRenderer.loadColorKeys(Midp.archive(904, 1, 0, 0, 2, 0, 0, 3, 0, 0, 4, 0, 0, 5, 0, 0, 6, 0, 0));
        // The count is private, so it is read by reflection.
        Field keys = MapRenderer.class.getDeclaredField("colorKeyCount");
        keys.setAccessible(true);
        assertEquals(6, keys.getInt(null));
    }

    @Test
    public void sheetBoundsFollowOffsetsAndTransforms() throws Exception {
        TileLayer sheet = new TileLayer();
        // one 8x4 tile at atlas (0,0); one group of one element at offset (4,-2)
        sheet.load(Midp.archive(903, 0, 0, 1, 0, 0, 0, 0, 0, 8, 0, 4, 0, 1, 1, 0, 1,
                0, 4, 0xFF, 0xFE, 0, 0, 0, 0, 0, 0));
        // At (10,20): left 10+4=14, top 20-2=18, right 14+8=22, bottom 18+4=22.
        assertArrayEquals(new int[] { 14, 18, 22, 22 }, sheet.computeBounds(0, 10, 20, 0));
        // mirrored: the offset mirrors about the origin and the tile keeps its extent
        assertArrayEquals(new int[] { -2, 18, 6, 22 }, sheet.computeBounds(0, 10, 20, 1));
        // wholly left of and above the origin
        assertArrayEquals(new int[] { -16, -32, -8, -28 }, sheet.computeBounds(0, -20, -30, 0));
        // rotated: width and height swap
        int[] r = sheet.computeBounds(0, 0, 0, 4);
        assertEquals(4, r[2] - r[0]);
        assertEquals(8, r[3] - r[1]);
    }

    @Test
    public void collisionsAndDistance() {
        SceneObject a = new SceneObject(2), b = new SceneObject(2);
        // a reaches 5 each way from its origin; b starts at its origin.
        a.byteData[1] = a.byteData[2] = -5;
        a.byteData[3] = a.byteData[4] = 10;
        b.byteData[3] = b.byteData[4] = (byte) 200; // sizes are unsigned
        // b spans -150..50 and -195..5, so it reaches into a only if 200 is read unsigned.
        assertTrue(GameEngine.collidesSprites(0, 0, a, -150, -195, b));
        // b starting right at a's right edge doesn't collide: touching edges are apart.
        assertFalse(GameEngine.collidesSprites(0, 0, a, 5, 0, b));
        assertTrue(GameEngine.collidesSprites(0, 0, a, 4, 4, b));
        // The right and bottom edges are exclusive: 3 is inside a 4-wide rect at 0, 4 is not.
        assertTrue(GameEngine.pointInRect(3, 3, 0, 0, 4, 4));
        assertFalse(GameEngine.pointInRect(4, 3, 0, 0, 4, 4));
        // A 3-4-5 triangle: exactly the radius counts as within; (4,4) is about 5.66.
        assertTrue(GameEngine.withinRadius(0, 0, 3, 4, 5));
        assertFalse(GameEngine.withinRadius(0, 0, 4, 4, 5));
        int d = GameEngine.approxDistance(300, -400);
        // The true distance is 500; the approximation must land within 50 of it.
        assertTrue(d > 450 && d < 550);
        assertTrue(GameEngine.approxDistance(0, 0) >= 1); // callers divide by it
        // Angles are in degrees with a 360 period; 65536 is 1.0 in 16.16 fixed point.
        assertEquals(GameEngine.sin(30), GameEngine.sin(390));
        assertEquals(GameEngine.cos(0), 65536);
        assertEquals(-GameEngine.sin(90), GameEngine.sin(-90));
    }

    @Test
    public void textWrapsAtSpacesAndBars() {
        DisplayFactory.useFont(GameEngine.normalFont);
        Text t = new Text("ab cd|ef");
        short[] lines = DisplayFactory.encodeText(t, null, 1000, (short) 124);
        // lines[0] is the line count, followed by each line's end index; the bar ends the first
        // line at 5 even with room to spare.
        assertEquals(2, lines[0]);
        assertEquals(5, lines[1]);
        assertEquals(8, lines[2]);
        // A width that fits exactly "ab cd" makes each space a break.
        int w = DisplayFactory.textWidth(new Text("ab cd"));
        lines = DisplayFactory.encodeText(new Text("ab cd ab cd"), null, w, (short) 124);
        assertEquals(2, lines[0]);
        assertEquals(5, lines[1]);
    }

    @Test
    public void aGroupMemberTakesTheGroupsNextMotionWhenItsPathEnds() {
        GameEngine.currentLevel = 0;
        // update needs a started level.
        GameEngine.startLevel(false);
        SceneObject group = new SceneObject(6), member = new SceneObject(8);
        group.byteData[5] = 100; // down, over 170 ticks
        group.byteData[6] = 101; // then slow
        member.parent2 = group;
        member.byteData[4] = 50;
        member.state = 1;
        // The cap of 200 leaves room past the 170 ticks of the first motion.
        for (int i = 0; i < 200 && member.byteData[7] == 0; i++)
            member.update();
        assertEquals(101, member.byteData[7]);
    }

    @Test
    public void killingAnEnemyRunsTheKillCallbacks() throws Exception {
        GameEngine.currentLevel = 1;
        GameEngine.startLevel(false);
        SceneObject enemy = null;
        for (int i = 0; i < GameEngine.objectCount && enemy == null; i++)
            if (GameEngine.objects[i].kind == 8 && GameEngine.objects[i].isInteractive())
                enemy = GameEngine.objects[i];
        enemy.state = 1;
        int score = GameEngine.score, kills = GameEngine.killCount;
        // takeDamage returns true only once the enemy is dead.
        assertFalse(enemy.takeDamage(1, false));
        assertTrue(enemy.takeDamage(1000, false));
        assertTrue(GameEngine.score > score);
        assertEquals(kills + 1, GameEngine.killCount);
        assertTrue(enemy.takeDamage(1000, false)); // a dead enemy stays dead, counted once
        assertEquals(kills + 1, GameEngine.killCount);
    }
}
