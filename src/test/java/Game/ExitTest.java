/*
 * Walks the phone from screen 12 to screen 5 and checks a GameEngine loop runs, then picks the
 * entry four down twice: the right soft key on screen 9 returns to 5, the left must clear
 * Arthur.engine, stop the loop and leave state 4.
 */
package Game;

import static Game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/* Job 14: Exit, Yes destroys the MIDlet and stops the game loop */
public class ExitTest
{
    /**
     * The nested Screen class shares the GameEngine name prefix, so a thread inside its run method
     * counts as the loop.
     */
    static boolean loopRunning()
    {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().startsWith("com.jalvirel.mad.GameEngine") && e.getMethodName().equals("run"))
                    return true;
        return false;
    }

    @Test
    public void exitYesDestroysTheMidletAndStopsTheLoop() throws Exception
    {
        start();
        waitScreen(12);
        key(LEFT_SOFT);
        waitScreen(4);
        key(LEFT_SOFT);
        waitScreen(13);
        key(RIGHT_SOFT);
        waitScreen(5);
        assertTrue(loopRunning());
        for (int i = 0; i < 4; i++)
            key(DOWN);
        key(LEFT_SOFT);
        waitScreen(9);
        key(RIGHT_SOFT);
        waitScreen(5);
        for (int i = 0; i < 4; i++)
            key(DOWN);
        key(LEFT_SOFT);
        waitScreen(9);
        key(LEFT_SOFT);
        waitFor(() -> Arthur.engine == null && !loopRunning(), 3000);
        assertEquals(4, GameScreen.state);
    }
}
