package Game;

import static Game.Phone.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.jalvirel.mad.MADResource;

/* One test a job of shared/jobs.md, played in order in one phone */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest
{
    static long started;

    /**
     * One phone for the whole class: each test starts on the screen the one before it left, hence
     * the name order.
     */
    @BeforeClass
    public static void startPhone()
    {
        started = System.currentTimeMillis();
        start();
    }

    /**
     * Top-left pixel only: the pack's images are one flat colour each, a different one per id.
     */
    static int pixel(Image img)
    {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }

    @Test
    public void j01_startShowsSplashesThenLanguage() throws Exception
    {
        List<Integer> seen = new ArrayList<Integer>();
        waitFor(() -> {
            int s = screen();
            // Records each screen once when it changes, skipping 0.
            if (s != 0 && (seen.isEmpty() || seen.get(seen.size() - 1) != s))
                seen.add(s);
            return s == 12;
        }, 10000);
        assertEquals("[1, 2, 3, 12]", seen.toString());
        // The splashes together must last at least 4.5 seconds.
        assertTrue(System.currentTimeMillis() - started >= 4500);
        assertEquals(1, GameScreen.state);
    }

    @Test
    public void j02_languageChoiceIsSetSavedAndShown() throws Exception
    {
        waitScreen(12);
        key(RIGHT);
        key(LEFT_SOFT);
        waitScreen(4);
        assertEquals(1, MADResource.getLanguageIndex());
        // The first int of record 1 is the language index.
        assertEquals(1, record(1).readInt());
        assertEquals("Oui", GameScreen.loadString(73));
        MenuScreen menu = (MenuScreen) field(GameScreen.class, "titleScene", Arthur.engine);
        assertEquals(pixel(GameScreen.loadImage(160)), pixel(menu.subtitleImage));
        key(FIRE);
        waitScreen(13);
    }

    @Test
    public void j03_soundOnThenOffFromOptions() throws Exception
    {
        waitScreen(13);
        key(LEFT_SOFT);
        waitScreen(5);
        assertTrue(GameScreen.soundEnabled);
        DataInputStream r = record(1);
        r.readInt();
        // Record 1 holds the language int, then the sound flag.
        assertTrue(r.readBoolean());
        key(DOWN);
        key(LEFT_SOFT);
        waitScreen(7);
        key(LEFT_SOFT);
        waitScreen(13);
        key(RIGHT_SOFT);
        waitScreen(7);
        assertFalse(GameScreen.soundEnabled);
        r = record(1);
        r.readInt();
        assertFalse(r.readBoolean());
        key(RIGHT_SOFT);
        waitScreen(5);
    }

    @Test
    public void j04_mainMenuScreens() throws Exception
    {
        waitScreen(5);
        MenuScreen menu = (MenuScreen) field(GameScreen.class, "titleScene", Arthur.engine);
        assertEquals(6, menu.itemCount);
        key(DOWN);
        key(LEFT_SOFT);
        waitScreen(7);
        key(DOWN);
        key(LEFT_SOFT);
        waitScreen(14);
        assertTrue(String.join("\n", menu.lines).contains("(v1.0.0)"));
        key(LEFT_SOFT);
        waitScreen(7);
        key(RIGHT_SOFT);
        waitScreen(5);
        // Pairs of downs from the top and the screen expected; screen 9 is left by the right soft
        // key, the others must scroll.
        int[][] items = {{2, 8}, {3, 19}, {5, 9}};
        for (int[] item : items)
        {
            for (int i = 0; i < item[0]; i++)
                key(DOWN);
            key(LEFT_SOFT);
            waitScreen(item[1]);
            if (item[1] == 9)
            {
                key(RIGHT_SOFT);
            }
            else
            {
                int top = menu.scrollY;
                sleep(300);
                // scrollY must fall within 300 ms.
                assertTrue(menu.scrollY < top);
                key(LEFT_SOFT);
            }
            waitScreen(5);
        }
    }

    @Test
    public void j05_newGameShowsStoryThenLevel0() throws Exception
    {
        waitScreen(5);
        key(LEFT_SOFT);
        waitScreen(6);
        key(LEFT_SOFT);
        waitScreen(100);
        MenuScreen menu = (MenuScreen) field(GameScreen.class, "titleScene", Arthur.engine);
        int shown = menu.revealedChars;
        sleep(300);
        // More characters must show after 300 ms.
        assertTrue(menu.revealedChars > shown);
        key(LEFT_SOFT);
        key(LEFT_SOFT);
        assertEquals(2, menu.pageIndex);
        key(RIGHT_SOFT);
        assertEquals(1, menu.pageIndex);
        key(LEFT_SOFT);
        key(LEFT_SOFT);
        key(LEFT_SOFT);
        waitLevel(0);
        assertEquals(13, GameScreen.player.kind);
        assertEquals(15, Level.charges);
        assertEquals(3, GameScreen.lives);
    }

    @Test
    public void j06_shooterFiresAndEndsWhenSpawnersAreShot() throws Exception
    {
        waitLevel(0);
        int energy = Level.energy;
        Level.charges = 1;
        // With positions in 1/256 pixel, as the shifts here assume, it lands 32 pixels right of
        // the player.
        spawnAtPlayer(15, 40).x = GameScreen.player.x - 2048 + (40 << 8);
        // a drop above the shots' way stays while they fly
        Hero drop = spawnAtPlayer(16, 40);
        drop.y -= 60 << 8;
        hold(FIRE, 400);
        assertTrue(Level.energy < energy);
        boolean stays = false;
        // heroes is a ring with a head node: the walk stops when it gets back to it.
        for (Hero h = GameScreen.world.heroes.next; h != GameScreen.world.heroes; h = h.next)
            stays |= h == drop;
        assertTrue(stays);
        waitFor(() -> Level.charges == 0, 3000);
        waitScreen(20);
        assertEquals(1, GameScreen.levelIndex);
    }

    @Test
    public void j07_platformerRunsCollectsScrollsAndReachesGoal() throws Exception
    {
        waitScreen(20);
        quitFromLevelComplete();
        playSaved(2);
        assertEquals(18, GameScreen.player.kind);
        // the platformer's scene does not end the level at 0
        assertEquals(0, Level.charges);
        sleep(2500);
        assertEquals(2, GameScreen.state);
        hold(RIGHT, 3000);
        assertTrue(GameScreen.world.cameraX > 0);
        assertTrue(Level.charges > 0);
        key(UP);
        assertEquals(3, GameScreen.player.state);
        // Waits for flag 0x40 on the player.
        waitFor(() -> (GameScreen.player.flags & 0x40) != 0, 2000);
        Hero goal = null;
        for (Hero h = GameScreen.world.heroes.next; h != GameScreen.world.heroes; h = h.next)
            if (h.kind == 20)
                goal = h;
        // Puts the player 30 pixels left of the goal.
        GameScreen.player.x = goal.x - (30 << 8);
        hold(RIGHT, 1000);
        waitFor(() -> GameScreen.levelIndex == 3, 2000);
        waitScreen(101);
        key(LEFT_SOFT);
        waitScreen(20);
        quitFromLevelComplete();
    }

    @Test
    public void j08_walkerIsPushedAndEndsWhenItemsAreCollected() throws Exception
    {
        playSaved(5);
        assertEquals(8, GameScreen.player.kind);
        assertEquals(5, Level.charges);
        int x = GameScreen.player.x;
        spawnAtPlayer(9, 0);
        // Touching kind 9 must cost a heart and push the player left.
        waitFor(() -> GameScreen.hearts == 2, 1000);
        assertTrue(GameScreen.player.x < x);
        Level.charges = 1;
        spawnAtPlayer(12, 0);
        waitFor(() -> Level.charges == 0, 1000);
        waitScreen(20);
        assertEquals(6, GameScreen.levelIndex);
        quitFromLevelComplete();
    }

    @Test
    public void j09_flyerRisesSinksAndEndsWhenPickupsAreCaught() throws Exception
    {
        playSaved(10);
        assertEquals(0, GameScreen.player.kind);
        int y = GameScreen.player.y;
        hold(UP, 300);
        assertTrue(GameScreen.player.y < y);
        y = GameScreen.player.y;
        sleep(300);
        assertTrue(GameScreen.player.y > y);
        waitFor(() -> {
            for (Hero h = GameScreen.world.heroes.next; h != GameScreen.world.heroes; h = h.next)
                if (h.kind == 5 && h.partner != null && h.partner.kind >= 1 && h.partner.kind <= 3)
                    return true;
            return false;
        }, 15000);
        int energy = Level.energy;
        Level.charges = 1;
        spawnAtPlayer(7, 0);
        waitFor(() -> Level.charges == 0, 1000);
        // Catching the last pickup must cost less than 100 energy.
        assertTrue(Level.energy > energy - 100);
        waitScreen(20);
        assertEquals(11, GameScreen.levelIndex);
        quitFromLevelComplete();
    }

    @Test
    public void j10_hitsTakeHeartsThenLivesThenGameOver() throws Exception
    {
        playSaved(5);
        GameScreen.lives = 1;
        // With one life left, a hit of 3 is asserted to leave 0 lives and 3 hearts.
        GameScreen.player.hurt(3, false);
        assertEquals(0, GameScreen.lives);
        assertEquals(3, GameScreen.hearts);
        // Cleared so the next hit counts.
        GameScreen.player.invulnerable = 0;
        spawnAtPlayer(10, 0);
        waitFor(() -> GameScreen.hearts == 2, 1000);
        GameScreen.player.invulnerable = 0;
        GameScreen.player.hurt(2, false);
        assertEquals(8, GameScreen.player.state);
        waitScreen(16);
        key(LEFT_SOFT);
        waitScreen(5);
    }

    @Test
    public void j11_pauseByKeyAndByHiding() throws Exception
    {
        playSaved(2);
        key(LEFT_SOFT);
        assertTrue((Boolean) field(GameScreen.class, "menuOpen", Arthur.engine));
        int x = GameScreen.player.x;
        hold(RIGHT, 300);
        // The open menu holds the player still.
        assertEquals(x, GameScreen.player.x);
        key(FIRE);
        assertFalse((Boolean) field(GameScreen.class, "menuOpen", Arthur.engine));
        Display display = Display.getDisplay(GameScreen.app);
        Object canvas = display.getCurrent();
        // Showing another displayable hides the canvas, so hideNotify pauses the game; showing it
        // again must open the menu.
        display.setCurrent(new Form("Call"));
        waitFor(() -> GameScreen.paused, 2000);
        display.setCurrent((javax.microedition.lcdui.Displayable) canvas);
        waitFor(() -> (Boolean) field(GameScreen.class, "menuOpen", Arthur.engine), 2000);
        key(DOWN);
        key(FIRE);
        waitScreen(5);
    }

    @Test
    public void j12_levelCompleteSavesAndContinueRestores() throws Exception
    {
        playSaved(3);
        GameScreen.lives = 2;
        GameScreen.player.hurt(1, false);
        Level.charges = 7;
        GameScreen.advanceLevel();
        waitScreen(101);
        key(LEFT_SOFT);
        waitScreen(20);
        key(RIGHT_SOFT);
        waitScreen(18);
        DataInputStream r = record(2);
        // Record 2: the next level 4 first and the charges 7 last.
        assertEquals(4, r.readInt());
        assertEquals(2, r.readInt());
        assertEquals(3, r.readInt());
        assertEquals(2, r.readInt());
        assertEquals(7, r.readInt());
        key(RIGHT_SOFT);
        waitScreen(21);
        key(LEFT_SOFT);
        waitScreen(6);
        // Overwritten so that Continue has to restore them from the record.
        GameScreen.levelIndex = 0;
        GameScreen.lives = 3;
        key(LEFT_SOFT);
        waitScreen(17);
        key(LEFT_SOFT);
        waitLevel(4);
        assertEquals(2, GameScreen.lives);
        assertEquals(7, Level.charges);
        quitLevel();
    }

    @Test
    public void j13_endingPagesThenTheEndThenMenu() throws Exception
    {
        playSaved(11);
        Level.charges = 0;
        waitScreen(101);
        // Running out of charges on level 11 moves on to 12.
        assertEquals(12, GameScreen.levelIndex);
        key(LEFT_SOFT);
        key(LEFT_SOFT);
        waitScreen(22);
        key(LEFT_SOFT);
        waitScreen(5);
        // a new game's story starts at its first page
        key(LEFT_SOFT);
        waitScreen(6);
        key(DOWN);
        key(LEFT_SOFT);
        waitScreen(100);
        assertEquals(0, ((MenuScreen) field(GameScreen.class, "titleScene", Arthur.engine)).pageIndex);
        key(RIGHT_SOFT);
        waitScreen(5);
    }

    @Test
    public void j14_frenchPortalAsksThePhoneAndExits() throws Exception
    {
        waitScreen(5);
        for (int i = 0; i < 4; i++)
            key(DOWN);
        key(LEFT_SOFT);
        waitScreen(23);
        key(LEFT_SOFT);
        // Exiting clears the engine within 3 seconds.
        waitFor(() -> Arthur.engine == null, 3000);
        assertEquals(4, GameScreen.state);
    }

    /* From screen 20: Save, Quit, Exit to the play menu, Back to the main menu */
    static void quitFromLevelComplete()
    {
        waitScreen(20);
        key(RIGHT_SOFT);
        waitScreen(18);
        key(RIGHT_SOFT);
        waitScreen(21);
        key(LEFT_SOFT);
        waitScreen(6);
        key(RIGHT_SOFT);
        waitScreen(5);
    }
}
