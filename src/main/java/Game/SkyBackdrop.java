/*
 * Scene with a cloud pattern tiled in both directions, one strip of hills and a top-right time
 * readout of Level.charges. update adds a scroll of 12 per call. When charges reach zero, it runs
 * the same four-update countdown and deadline as HillsBackdrop before calling
 * GameScreen.advanceLevel.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SkyBackdrop extends Scene
{
    private Image cloudImage = null;
    private Image hillImage = null;
    private Sprite timeLabel, digits;
    int countdown;
    private long deadline;
    private int scroll;

    final void load()
    {
        cloudImage = GameScreen.loadImage(185);
        hillImage = GameScreen.loadImage(186);
        timeLabel = new Sprite(GameScreen.loadImage(187), Sprite.loadTable(98));
        digits = new Sprite(GameScreen.loadImage(167), Sprite.loadTable(78));
        countdown = 4;
    }

    final void unload()
    {
        cloudImage = null;
        hillImage = null;
        timeLabel = null;
        digits = null;
    }

    final void update()
    {
        // After the first pass from 0, this cycles 12 to 96 in steps of 12; 84 becomes 96, then 96
        // fails the test and resets to 12.
        if (scroll < 88)
            scroll += 12;
        else
            scroll = 12;
        if (Level.charges <= 0)
            if (countdown > 0)
            {
                countdown--;
                if (countdown <= 0)
                {
                    countdown = 0;
                    deadline = GameScreen.now() + 2000L;
                }
            }
            else if (GameScreen.now() > deadline)
                GameScreen.advanceLevel();
    }

    final void paintBackground(Graphics g)
    {
        // Clouds and hills both use this full offset, so they move together horizontally.
        int i = posX + scroll;
        g.setColor(251, 239, 232);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (cloudImage != null)
            for (int j = -i; j < GameScreen.screenWidth; j += cloudImage.getWidth())
                for (int k = posY - GameScreen.world.getHeight(); k < GameScreen.screenHeight; k += cloudImage.getHeight())
                    g.drawImage(cloudImage, j, k, Graphics.TOP | Graphics.LEFT);

        if (hillImage != null)
        {
            // The hills' bottom edge sits 80 pixels above posY.
            int l = posY - 80 - hillImage.getHeight();
            for (int i1 = -i; i1 < GameScreen.screenWidth; i1 += hillImage.getWidth())
                g.drawImage(hillImage, i1, l, Graphics.TOP | Graphics.LEFT);

        }
    }

    final void paintForeground(Graphics g)
    {
        timeLabel.selectFrame(0);
        int i = (GameScreen.screenWidth - timeLabel.frameW) - 1;
        int j = GameScreen.world.viewY + 1;
        timeLabel.paint(g, i, j);
        // Digits are drawn only for non-negative charges; 7 shows as frames 0 and 7.
        if (Level.charges >= 0)
        {
            digits.selectFrame(Level.charges / 10);
            digits.paint(g, i + 13, j + 1);
            digits.selectFrame(Level.charges % 10);
            digits.paint(g, i + 17, j + 1);
        }
    }
}
