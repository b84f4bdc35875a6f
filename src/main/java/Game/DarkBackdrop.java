/*
 * Scene that fills the screen black, centres one image, and draws a top-right label followed by
 * two digits for Level.charges. Call load before painting, because paintForeground uses its
 * sprites without a null check.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class DarkBackdrop extends Scene
{
    private Image image = null;
    private Sprite titleSprite, digits;

    final void load()
    {
        image = GameScreen.loadImage(225);
        titleSprite = new Sprite(GameScreen.loadImage(175), Sprite.loadTable(86));
        digits = new Sprite(GameScreen.loadImage(167), Sprite.loadTable(78));
    }

    final void unload()
    {
        image = null;
        titleSprite = null;
        digits = null;
    }

    final void update()
    {
    }

    final void paintBackground(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // Centres an 88-pixel square; on a 176-wide screen the left edge is (176-88)>>1 = 44.
        if (image != null)
            g.drawImage(image, (GameScreen.screenWidth - 88) >> 1, (GameScreen.screenHeight - 88) >> 1, Graphics.TOP | Graphics.LEFT);
    }

    final void paintForeground(Graphics g)
    {
        titleSprite.selectFrame(0);
        int i = (GameScreen.screenWidth - titleSprite.frameW) - 1;
        int j = GameScreen.world.viewY + 1;
        titleSprite.paint(g, i, j);
        // The tens digit is drawn first and the ones digit 4 pixels to its right, so charges 15
        // selects frames 1 and 5.
        digits.selectFrame(Level.charges / 10);
        digits.paint(g, i + 13, j + 1);
        digits.selectFrame(Level.charges % 10);
        digits.paint(g, i + 17, j + 1);
    }
}
