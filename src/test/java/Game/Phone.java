package Game;

import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/* Test helper: the game started as a MIDlet in MicroEmulator's headless phone, driven by key codes */
final class Phone
{
    /**
     * MIDP key codes are the characters of the keypad: '2', '4', '5', '6', '8', '*' and '#'.
     */
    static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56, LEFT_SOFT = 42, RIGHT_SOFT = 35;

    /* Start the MIDlet with the jad's properties and an in-memory record store */
    static void start()
    {
        // The record store is kept in memory, so saves last only as long as this JVM.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "--propertiesjad", "target/Arthur.jad", "Game.Arthur"});
        waitFor(() -> Arthur.engine != null, 10000);
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition c, long ms)
    {
        long end = System.currentTimeMillis() + ms;
        try
        {
            // The condition is tried before the deadline, so one that holds late still passes.
            while (!c.holds())
            {
                assertTrue("timed out: state " + GameScreen.state + ", screen " + screen() + ", level " + GameScreen.levelIndex, System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        }
        catch (Exception e)
        {
            // Only checked exceptions from the condition or the sleep are wrapped here; the
            // timeout's AssertionError is an Error and passes through as it is.
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
        }
    }

    /* Press a key for two frames */
    static void key(int code)
    {
        // Taken once so the press and the release reach the same engine.
        GameScreen game = Arthur.engine;
        game.keyPressed(code);
        sleep(160);
        game.keyReleased(code);
        sleep(90);
    }

    static void hold(int code, long ms)
    {
        Arthur.engine.keyPressed(code);
        sleep(ms);
        Arthur.engine.keyReleased(code);
    }

    static Object field(Class<?> c, String name, Object o) throws Exception
    {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int screen() throws Exception
    {
        return (Integer) field(MenuScreen.class, "screen", null);
    }

    static void waitScreen(int s)
    {
        // Also waits for transitionPhase to be back at -1, so keys are not sent while the screen
        // is still changing.
        waitFor(() -> GameScreen.state == 1 && screen() == s && GameScreen.transitionPhase == -1, 8000);
        sleep(100);
    }

    static void waitLevel(int index)
    {
        waitFor(() -> GameScreen.state == 2 && GameScreen.levelIndex == index && GameScreen.world != null && GameScreen.player != null && !GameScreen.switchingState, 8000);
        sleep(150);
    }

    static DataInputStream record(int id) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore("ArthurGame", false);
        byte[] b = rs.getRecord(id);
        rs.closeRecordStore();
        // A missing record gives an empty stream, so the first read throws EOFException.
        return new DataInputStream(new java.io.ByteArrayInputStream(b == null ? new byte[0] : b));
    }

    /* Put a hero of the given kind where the player is */
    static Hero spawnAtPlayer(int kind, int dx)
    {
        Hero h = new Hero(kind);
        h.flags = 4;
        // Positions are 8.8 fixed point, so dx is in pixels: dx = 3 adds 768.
        h.x = GameScreen.player.x + (dx << 8);
        h.y = GameScreen.player.y;
        h.setState(0);
        GameScreen.world.addHero(h);
        return h;
    }

    /* From the main menu: Play, then the saved game of the given level, through its pages to the level */
    static void playSaved(int level)
    {
        GameScreen.levelIndex = level;
        GameScreen.lives = 3;
        GameScreen.maxHearts = 3;
        GameScreen.hearts = 3;
        // The saved game must exist before the menus are walked, or the saved-game screen has
        // nothing to open.
        GameScreen.saveRecord(2);
        waitScreen(5);
        key(LEFT_SOFT);
        waitScreen(6);
        key(LEFT_SOFT);
        waitScreen(17);
        key(LEFT_SOFT);
        waitFor(() -> GameScreen.state == 2 || screen() == 100, 3000);
        // The count of pages varies, so soft keys are pressed until the level starts.
        while (GameScreen.state == 1)
        {
            key(LEFT_SOFT);
        }
        waitLevel(level);
    }

    /* From a level: the pause menu's Quit, back to the main menu */
    static void quitLevel()
    {
        key(LEFT_SOFT);
        key(DOWN);
        key(FIRE);
        waitScreen(5);
    }
}
