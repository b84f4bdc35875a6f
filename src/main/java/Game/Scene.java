package Game;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for level backdrops. TileMapLayer.setOffset sets posX and posY, with posY measured up
 * from the map bottom.
 */
abstract class Scene
{
    int posX;
    int posY;

    /* Load the backdrop */
    abstract void load();

    /* Unloads the backdrop */
    abstract void unload();

    /* Set map translation */
    final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }
    
    /* Update the backdrop */
    abstract void update();
    
    /* Paint background and elements behind tiles */
    abstract void paintBackground(Graphics g);
    
    /* Paint elements in front of the tiles */
    abstract void paintForeground(Graphics g);
}
