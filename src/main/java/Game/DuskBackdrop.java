/*
 * Scene with a blue fill and two repeating hill strips that scroll at different speeds against the
 * inherited posX and posY, plus the top-right charges readout used by the other backdrops. update
 * does nothing, so all motion comes from posX and posY being changed outside this class.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class DuskBackdrop extends Scene
{
    private Image farHills = null;
    private Image nearHills = null;
    private Sprite titleSprite, digits;

    final void load()
    {
        farHills = GameScreen.loadImage(217);
        nearHills = GameScreen.loadImage(218);
        GameScreen.loadImage(219);
        titleSprite = new Sprite(GameScreen.loadImage(175), Sprite.loadTable(86));
        digits = new Sprite(GameScreen.loadImage(167), Sprite.loadTable(78));
    }

    final void unload()
    {
        farHills = null;
        nearHills = null;
        titleSprite = null;
        digits = null;
    }

    final void update()
    {
    }

    final void paintBackground(Graphics g)
    {
        g.setColor(104, 123, 211);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (farHills != null)
        {
            // The far strip's bottom sits 63 pixels above posY. Because unary minus binds before
            // the shift, the loop starts at (-posX)>>2, so this strip moves at a quarter of the
            // scroll speed; posX 100 starts it at -25. The image then repeats rightward until the
            // screen width is covered.
            int i = (posY - 63) - farHills.getHeight();
            for (int l1 = -posX >> 2; l1 < GameScreen.screenWidth; l1 += farHills.getWidth())
                g.drawImage(farHills, l1, i, Graphics.TOP | Graphics.LEFT);

        }
        if (nearHills != null)
        {
            // The near strip moves at half the scroll speed, with its bottom 16 pixels above posY.
            int j = (posY - 16) - nearHills.getHeight();
            for (int i1 = -posX >> 1; i1 < GameScreen.screenWidth; i1 += nearHills.getWidth())
                g.drawImage(nearHills, i1, j, Graphics.TOP | Graphics.LEFT);

        }
    }

    final void paintForeground(Graphics g)
    {
        titleSprite.selectFrame(0);
        int i = (GameScreen.screenWidth - titleSprite.frameW) - 1;
        int j = GameScreen.world.viewY + 1;
        titleSprite.paint(g, i, j);
        digits.selectFrame(Level.charges / 10);
        digits.paint(g, i + 13, j + 1);
        digits.selectFrame(Level.charges % 10);
        digits.paint(g, i + 17, j + 1);
    }
}
