/*
 * MIDlet entry point that keeps one GameScreen in the static engine field. startApp creates it
 * only once but shows the host screen on every start or resume, and exit runs destroyApp(true)
 * before notifying the platform.
 */
package Game;

import javax.microedition.midlet.MIDlet;

public final class Arthur extends MIDlet
{
    public static GameScreen engine;

    protected final void startApp()
    {
        if (engine == null)
        {
            engine = new GameScreen(this);
        }
        engine.showHostScreen();
    }

    protected final void pauseApp()
    {
        if (engine != null)
        {
            engine.requestRepaint();
        }
    }

    protected final void destroyApp(boolean flag)
    {
        if (flag)
        {
            engine.flushScreen();
            engine = null;
        }
    }

    public final void exit()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}
