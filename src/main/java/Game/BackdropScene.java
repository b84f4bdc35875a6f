/*
 * Draws a three-layer parallax backdrop and a HUD with an energy bar and a two-digit charge count,
 * and moves to the next level once the charges run out. update advances a shared scroll offset
 * that paintBackground adds to the scene position. update also runs a countdown that starts only
 * when Level.charges is zero or below. load must run before paintForeground, which uses the
 * sprites without null checks.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BackdropScene extends Scene
{
    private Image cloudImage = null;
    private Image hillImage = null;
    private Image groundImage = null;
    private Sprite playerLabel;
    private Sprite timeLabel;
    private Sprite digitDisplay;
    /**
     * Updates left before the two-second wait begins; load sets it to 4.
     */
    int countdown;
    /**
     * Time from GameScreen.now() after which update calls GameScreen.advanceLevel.
     */
    private long deadline;
    private int scroll;

    /* Load the backdrop */
    final void load()
    {
        cloudImage = GameScreen.loadImage(206);
        hillImage = GameScreen.loadImage(207);
        groundImage = GameScreen.loadImage(208);
        playerLabel = new Sprite(GameScreen.loadImage(209), Sprite.loadTable(116));
        timeLabel = new Sprite(GameScreen.loadImage(210), Sprite.loadTable(117));
        digitDisplay = new Sprite(GameScreen.loadImage(167), Sprite.loadTable(78));
        countdown = 4;
    }

    /* Unloads the backdrop */
    final void unload()
    {
        cloudImage = null;
        hillImage = null;
        groundImage = null;
        playerLabel = null;
        timeLabel = null;
        digitDisplay = null;
    }

    /* Update the backdrop */
    final void update()
    {
        // handle parallax
        if (scroll < 180 - 4)
        {
            // Scroll steps by 4 and wraps from 176 back to 4, so after the first pass it cycles
            // through 4, 8, ..., 176.
            scroll += 4;
        }
        else
        {
            scroll = 4;
        }
        // handle timer
        if (Level.charges > 0)
        {
            // While charges remain, the countdown holds its current value.
            return;
        }
        if (countdown > 0)
        {
            countdown--;
            if (countdown <= 0)
            {
                countdown = 0;
                // Reached on the 4th update after charges reach zero, and starts a 2000 ms wait.
                deadline = GameScreen.now() + 2000L;
            }
        }
        else
        {
            if (GameScreen.now() <= deadline)
            {
                return;
            }
            // advanceLevel sets GameScreen.state to 1, so the following GameScreen.update unloads
            // this level.
            GameScreen.advanceLevel();
        }
    }

    /* Paint scene and clouds */
    final void paintBackground(Graphics g)
    {
        int x;
        // scroll x accumulator
        int x_src = posX + scroll;
        int y;
        int type = Graphics.LEFT | Graphics.TOP;
        g.setColor(251, 239, 232);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (cloudImage != null)
        {
            // Each layer sits against the bottom of the view, clouds 30 px and hills 12 px above
            // it, and is tiled rightwards from its negative start until it passes the right edge.
            y = GameScreen.world.viewY + GameScreen.world.viewHeight - cloudImage.getHeight() - 12 - 18;
            for (x = 0 - x_src; x < GameScreen.screenWidth; x += cloudImage.getWidth())
            {
                g.drawImage(cloudImage, x, y, type);
            }
        }
        if (hillImage != null)
        {
            y = GameScreen.world.viewY + GameScreen.world.viewHeight - hillImage.getHeight() - 12;
            for (x = 0 - (x_src << 1); x < GameScreen.screenWidth; x += hillImage.getWidth())
            {
                g.drawImage(hillImage, x, y, type);
            }
        }
        if (groundImage != null)
        {
            y = GameScreen.world.viewY + GameScreen.world.viewHeight - groundImage.getHeight();
            for (x = 0 - (x_src << 2); x < GameScreen.screenWidth; x += groundImage.getWidth())
            {
                g.drawImage(groundImage, x, y, type);
            }
        }
    }

    /* Paint score and time*/
    final void paintForeground(Graphics g)
    {
        playerLabel.selectFrame(0);
        int x = GameScreen.screenWidth - playerLabel.frameW - 1;
        int y = GameScreen.world.viewY + 1;
        g.setColor(255, 13, 255);
        // Bar width is Level.energy / 512, so an energy of 12800 gives a 25-pixel bar.
        g.fillRect(x + 2, y + 9, (Level.energy >> 8) >> 1, 2);
        playerLabel.paint(g, x, y);
        timeLabel.selectFrame(0);
        int x2 = GameScreen.screenWidth - timeLabel.frameW - 1;
        int y2 = GameScreen.screenHeight - timeLabel.frameH - 1;
        timeLabel.paint(g, x2, y2);
        if (Level.charges < 0)
        {
            return;
        }
        // 37 charges shows frame 3 at x2+13 and frame 7 at x2+17.
        digitDisplay.selectFrame(Level.charges / 10);
        digitDisplay.paint(g, x2 + 12 + 1, y2 + 1);
        digitDisplay.selectFrame(Level.charges % 10);
        digitDisplay.paint(g, x2 + 12 + 5, y2 + 1);
    }
}
