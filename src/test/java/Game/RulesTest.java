/*
 * Checks game rules against the live statics of one phone, started once for the class and left on
 * screen 12, so state carries between tests; the After hook restores resource mode and language
 * index. Positions and velocities are 8.8 fixed point: setPosition takes pixels, x >> 8 reads
 * them.
 */
package Game;

import static Game.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jalvirel.mad.MADResource;

/* The rules the jobs rest on, checked in a phone whose game waits on the language screen */
public class RulesTest
{
    @BeforeClass
    public static void startPhone()
    {
        start();
        waitScreen(12);
    }

    @After
    public void restore()
    {
        MADResource.setMode(0);
        MADResource.setLanguageIndex(0);
    }

    /* Level 2 loaded as the world, its player the player */
    static Level level2()
    {
        GameScreen.levelIndex = 2;
        Level level = new Level();
        level.load(new int[]{216, 124, 123, 125});
        GameScreen.world = level;
        return level;
    }

    static Hero hero(int kind, int x, int y)
    {
        Hero h = new Hero(kind);
        h.setPosition(x, y);
        h.setState(0);
        GameScreen.world.addHero(h);
        return h;
    }

    @Test
    public void resourcesByLanguageIdAndMode()
    {
        // Entry i is the Yes of language index i; string 1 begins the same in all six, and index
        // 6, past them, reads Bad Language.
        String[] yes = {"Yes", "Oui", "Ja", "Si", "Si", "Sim"};
        for (int i = 0; i < yes.length; i++)
        {
            MADResource.setLanguageIndex(i);
            assertEquals(yes[i], MADResource.getString(73));
            assertTrue(MADResource.getString(1).startsWith("Arthur\n"));
        }
        MADResource.setLanguageIndex(6);
        assertEquals("Bad Language", MADResource.getString(73));
        MADResource.setLanguageIndex(0);
        assertEquals("About", MADResource.getString(0));
        // 228, the last id, is a PNG (signature 0x89 'P'); mode 1 must give the same bytes for it,
        // for 145 and for string 0.
        byte[] last = MADResource.getRawData(228);
        assertEquals((byte) 0x89, last[0]);
        assertEquals('P', last[1]);
        byte[] music = MADResource.getRawData(145);
        MADResource.setMode(1);
        assertArrayEquals(last, MADResource.getRawData(228));
        assertArrayEquals(music, MADResource.getRawData(145));
        assertEquals("About", MADResource.getString(0));
    }

    @Test
    public void decodeRleLongRunsShortRunsAndLiterals()
    {
        TileMapLayer layer = new TileMapLayer(114, 205, 8, 8);
        byte t = (byte) 255;
        byte[] src = {9, 1, t, 5, 7, 2, t, 2, 3, t, 1};
        // Traced from index 1, tag 255: 1 literal; tag, 5, 7 gives five 7s; 2 literal; tag, 2
        // gives two tag bytes; 3 literal; tag, 1 gives one, the form MakePack writes for a lone
        // 255.
        byte[] out = layer.decodeRle(src, 1, 11, t);
        assertArrayEquals(new byte[]{1, 7, 7, 7, 7, 7, 2, t, t, 3, t}, out);
        layer.dispose();
    }

    @Test
    public void tileAtReadsWallFloorEmptyAndOutside()
    {
        // Arguments are pixels, 8 a cell, so 28 * 8, 33 * 8 is cell (28, 33); 2 is wall, 1 floor,
        // 0 empty and outside.
        Level level = level2();
        assertEquals(2, level.tileAt(10, 296));
        assertEquals(1, level.tileAt(28 * 8, 33 * 8));
        assertEquals(0, level.tileAt(10, 100));
        assertEquals(0, level.tileAt(-1, 300));
        assertEquals(0, level.tileAt(640, 300));
        assertEquals(0, level.tileAt(10, 320));
    }

    @Test
    public void collideTilesLandsOnGroundAndFloorStopsAtWallsAndFallsInGaps()
    {
        level2();
        // velY 1024 is 4 pixels: from 292 the hero would enter the wall row at 296, so it stops at
        // 295 with flag 0x40; falling onto floor at 264 stops at 263.
        Hero h = hero(18, 20, 292);
        h.velY = 1024;
        assertTrue(h.collideTiles());
        assertEquals(295, h.y >> 8);
        assertEquals(0, h.velY);
        assertTrue((h.flags & 0x40) != 0);

        h.setPosition(232, 260);
        h.velY = 1024;
        h.collideTiles();
        assertEquals(263, h.y >> 8);

        // velX 512 is 2 pixels; from 398 it stops at 399 with velX 0 and flag 0x10.
        h.setPosition(398, 295);
        h.velY = 0;
        h.velX = 512;
        assertTrue(h.collideTiles());
        assertEquals(399, h.x >> 8);
        assertEquals(0, h.velX);
        assertTrue((h.flags & 0x10) != 0);

        // Nothing under x 180, so the hero falls to 297, returns false and 0x40 stays clear.
        h.setPosition(180, 295);
        h.velX = 0;
        h.velY = 512;
        assertFalse(h.collideTiles());
        assertEquals(297, h.y >> 8);
        assertEquals(0, h.flags & 0x40);
    }

    @Test
    public void hurtTakesHeartsThenALifeThenKillsButNotWhileInvulnerable()
    {
        level2();
        Hero p = GameScreen.player;
        GameScreen.lives = 1;
        GameScreen.maxHearts = 3;
        GameScreen.hearts = 3;
        // 3 hearts drop to 2, and a second hit is ignored until invulnerable is cleared; losing
        // the last 2 costs the one life and refills hearts to 3. With no lives, a hit of 3 leaves
        // 0 hearts and state 8.
        p.hurt(1, false);
        assertEquals(2, GameScreen.hearts);
        p.hurt(1, false);
        assertEquals(2, GameScreen.hearts);
        p.invulnerable = 0;
        p.hurt(2, false);
        assertEquals(0, GameScreen.lives);
        assertEquals(3, GameScreen.hearts);
        p.invulnerable = 0;
        hero(23, 300, 295).hurt(1, false);
        assertEquals(3, GameScreen.hearts);
        p.hurt(3, false);
        assertEquals(0, GameScreen.hearts);
        assertEquals(8, p.state);
    }

    @Test
    public void overlapsFollowsTheWayEachHeroFaces()
    {
        level2();
        Hero p = hero(18, 100, 295);
        Hero ahead = hero(23, 112, 295);
        Hero behind = hero(23, 86, 295);
        // Attack frame 1 uses the header whose box is 8 pixels wider, reaching the hero 12 ahead
        // but not 14 behind; flag bit 1 moves that reach behind.
        assertFalse(p.overlaps(ahead));
        p.setState(6);
        p.image.setFrame(1);
        assertTrue(p.overlaps(ahead));
        assertFalse(p.overlaps(behind));
        p.flags |= 1;
        assertFalse(p.overlaps(ahead));
        assertTrue(p.overlaps(behind));
        assertTrue(behind.overlaps(p));
    }

    @Test
    public void fiftiethCoinGivesOneMoreHeart()
    {
        level2();
        Hero p = GameScreen.player;
        GameScreen.maxHearts = 3;
        GameScreen.hearts = 1;
        // The 50th charge resets charges to 0 and adds a heart, filling hearts to the new maximum;
        // maxHearts stays capped at 9.
        Level.charges = 48;
        hero(24, p.x >> 8, p.y >> 8).updateCoinPickup();
        assertEquals(49, Level.charges);
        assertEquals(3, GameScreen.maxHearts);
        hero(24, p.x >> 8, p.y >> 8).updateCoinPickup();
        assertEquals(0, Level.charges);
        assertEquals(4, GameScreen.maxHearts);
        assertEquals(4, GameScreen.hearts);
        GameScreen.maxHearts = 9;
        Level.charges = 49;
        hero(24, p.x >> 8, p.y >> 8).updateCoinPickup();
        assertEquals(9, GameScreen.maxHearts);
    }

    @Test
    public void spriteSequencesAdvancePauseAndRunReversed()
    {
        SpriteDef.ALL[18].ensureLoaded();
        Sprite s = SpriteDef.ALL[18].createSprite();
        // Sequence 1 of kind 18 has 4 frames: delay 1 holds a frame two steps, delay 0 one. A
        // pause of 2 hides frame 3 for two steps, then step wraps to 0 and returns true; reversed,
        // it wraps from 0 to 3.
        s.setSequence(1);
        assertEquals(4, s.frameTotal);
        s.setDelay(1);
        s.step();
        assertEquals(0, s.frame);
        s.step();
        assertEquals(1, s.frame);
        s.setDelay(0);
        s.step();
        s.step();
        assertEquals(3, s.frame);
        s.setPause(2, false);
        assertTrue(s.visible);
        s.step();
        s.step();
        assertFalse(s.visible);
        assertEquals(3, s.frame);
        assertTrue(s.step());
        assertEquals(0, s.frame);
        assertTrue(s.visible);
        s.setPause(0, true);
        s.reversed = true;
        assertTrue(s.step());
        assertEquals(3, s.frame);
        s.step();
        assertEquals(2, s.frame);
    }

    @Test
    public void wrapTextBreaksAtSpacesNewLinesAndInsideLongWords()
    {
        // The width fits "aaa bbb" exactly, so "ccc" wraps; a long word is cut into fitting
        // pieces.
        int width = GameScreen.font.stringWidth("aaa bbb");
        assertEquals(Arrays.asList("aaa bbb", "ccc"), Arrays.asList(GameScreen.wrapText("aaa bbb ccc", width)));
        assertEquals(Arrays.asList("aa", "bb"), Arrays.asList(GameScreen.wrapText("aa\nbb", width)));
        String[] lines = GameScreen.wrapText("abcdefghijklmnopqrstuvwxyz", width);
        assertTrue(lines.length > 1);
        assertEquals("abcdefghijklmnopqrstuvwxyz", String.join("", lines));
        for (String l : lines)
            assertTrue(GameScreen.font.stringWidth(l) <= width);
    }

    @Test
    public void mapKeyGivesSoftKeysDigitsAndGameActions()
    {
        // Key bits: 1 left, 2 right, 4 up, 8 down, 16 fire, 32 and 64 the soft keys, 0 for
        // unmapped keys; the Canvas only supplies platform codes for DOWN and RIGHT.
        GameScreen g = Arthur.engine;
        assertEquals(32, g.mapKey(-21));
        assertEquals(64, g.mapKey(-22));
        assertEquals(32, g.mapKey(LEFT_SOFT));
        assertEquals(64, g.mapKey(RIGHT_SOFT));
        assertEquals(16, g.mapKey(FIRE));
        assertEquals(4, g.mapKey(UP));
        assertEquals(1, g.mapKey(LEFT));
        Canvas c = new Canvas()
        {
            protected void paint(Graphics gr)
            {
            }
        };
        assertEquals(8, g.mapKey(c.getKeyCode(Canvas.DOWN)));
        assertEquals(2, g.mapKey(c.getKeyCode(Canvas.RIGHT)));
        assertEquals(0, g.mapKey(48));
    }

    @Test
    public void recordsOneAndTwoAreSavedAndLoaded()
    {
        // Record 3 is absent. Values change between save and load so an empty load fails: record 1
        // holds language and sound, record 2 level, lives, hearts and charges.
        assertFalse(GameScreen.loadRecord(3));
        MADResource.setLanguageIndex(3);
        GameScreen.soundEnabled = true;
        GameScreen.saveRecord(1);
        MADResource.setLanguageIndex(0);
        GameScreen.soundEnabled = false;
        assertTrue(GameScreen.loadRecord(1));
        assertEquals(3, MADResource.getLanguageIndex());
        assertTrue(GameScreen.soundEnabled);

        GameScreen.levelIndex = 7;
        GameScreen.lives = 2;
        GameScreen.maxHearts = 5;
        GameScreen.hearts = 4;
        Level.charges = 9;
        GameScreen.saveRecord(2);
        assertTrue(GameScreen.hasRecord(2));
        GameScreen.resetProgress();
        Level.charges = 0;
        assertTrue(GameScreen.loadRecord(2));
        assertEquals(7, GameScreen.levelIndex);
        assertEquals(2, GameScreen.lives);
        assertEquals(5, GameScreen.maxHearts);
        assertEquals(4, GameScreen.hearts);
        assertEquals(9, Level.charges);
    }
}
