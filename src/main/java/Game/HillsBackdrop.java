/*
 * Scene for timed levels: five parallax layers, an animated ground strip and a top-right time
 * readout of Level.charges. update adds a steady horizontal scroll. Once charges reach zero, it
 * lets four updates pass, then waits 2000 units of GameScreen.now(), then calls
 * GameScreen.advanceLevel. The scroll and tick state live here, while posX and posY come from the
 * Scene base.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class HillsBackdrop extends Scene
{
    private Image farImage = null;
    private Image midImage = null;
    private Image nearImage = null;
    private Image groundImage = null;
    private Image frontImage = null;
    private int tick;
    private Sprite timeLabel, digits;
    /**
     * Updates left before the deadline is set; load resets it to 4.
     */
    int countdown;
    /**
     * Time after which update calls GameScreen.advanceLevel; it is set only when countdown reaches
     * zero.
     */
    private long deadline;
    /**
     * Extra horizontal offset added to posX; load does not reset it.
     */
    private int scroll;

    final void load()
    {
        farImage = GameScreen.loadImage(194);
        midImage = GameScreen.loadImage(195);
        nearImage = GameScreen.loadImage(196);
        groundImage = GameScreen.loadImage(197);
        frontImage = GameScreen.loadImage(198);
        timeLabel = new Sprite(GameScreen.loadImage(199), Sprite.loadTable(107));
        digits = new Sprite(GameScreen.loadImage(167), Sprite.loadTable(78));
        tick = 0;
        countdown = 4;
    }

    final void unload()
    {
        farImage = null;
        midImage = null;
        nearImage = null;
        groundImage = null;
        frontImage = null;
        timeLabel = null;
        digits = null;
    }

    final void update()
    {
        // On the first pass this runs 0, 6, …, 180. Since 180 fails the test, it then cycles from
        // 6 to 180 in steps of 6.
        if (scroll < 176)
            scroll += 6;
        else
            scroll = 6;
        // With charges at or below zero, countdown 4 is used up over four updates and the deadline
        // is then set. After that, every update past the deadline calls advanceLevel.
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
        int i = posX + scroll;
        g.setColor(148, 181, 255);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (farImage != null)
        {
            // All upper layers rest on top of the ground strip, and the far one is lifted another
            // 28 pixels. Far scrolls at a quarter of the offset, mid at half and near at full
            // speed.
            int j = (GameScreen.screenHeight - groundImage.getHeight()) - 28 - farImage.getHeight();
            for (int l2 = -i >> 2; l2 < GameScreen.screenWidth; l2 += farImage.getWidth())
                g.drawImage(farImage, l2, j, Graphics.TOP | Graphics.LEFT);

        }
        if (midImage != null)
        {
            int k = (GameScreen.screenHeight - groundImage.getHeight()) - midImage.getHeight();
            for (int i1 = -i >> 1; i1 < GameScreen.screenWidth; i1 += midImage.getWidth())
                g.drawImage(midImage, i1, k, Graphics.TOP | Graphics.LEFT);

        }
        if (nearImage != null)
        {
            int i2 = (GameScreen.screenHeight - groundImage.getHeight()) - nearImage.getHeight();
            for (int k2 = -i; k2 < GameScreen.screenWidth; k2 += nearImage.getWidth())
                g.drawImage(nearImage, k2, i2, Graphics.TOP | Graphics.LEFT);

        }
        if (groundImage != null)
        {
            // animated 32x32 ground tiles, frame chosen from the tick counter
            for (int l1 = i + GameScreen.screenWidth; l1 > -(GameScreen.screenWidth << 1); l1 -= 32)
            {
                // Source x is (tick>>2 & 3)*32, so the frame changes every 4 ticks and cycles
                // through four 32-pixel columns; tick 13 gives frame 3 at source x 96.
                com.jalvirel.mad.DrawUtil.drawRegion(g, groundImage, (tick >> 2 & 3) * 64 >> 1, 0, 32, 32, 0, l1, GameScreen.screenHeight - groundImage.getHeight(), 0);
            }

        }
        // tick advances on each paint rather than each update, so the ground animates at the paint
        // rate.
        tick++;
    }

    final void paintForeground(Graphics g)
    {
        int i = posX + scroll;
        if (frontImage != null)
        {
            // The front layer moves at twice the offset and is drawn over the level as the nearest
            // depth.
            for (int l = -(i << 1); l < GameScreen.screenWidth; l += frontImage.getWidth())
                g.drawImage(frontImage, l, GameScreen.screenHeight - frontImage.getHeight(), Graphics.TOP | Graphics.LEFT);

        }
        timeLabel.selectFrame(0);
        int k = (GameScreen.screenWidth - timeLabel.frameW) - 1;
        int i1 = GameScreen.world.viewY + 1;
        timeLabel.paint(g, k, i1);
        // A negative charges value hides the digits but still leaves the label drawn.
        if (Level.charges >= 0)
        {
            digits.selectFrame(Level.charges / 10);
            digits.paint(g, k + 13, i1 + 1);
            digits.selectFrame(Level.charges % 10);
            digits.paint(g, k + 17, i1 + 1);
        }
    }
}
