package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Tile layer built from a packed map resource, plus the backdrop chosen by its tile image.
 */
final class TileMapLayer
{
    private int offsetX;
    private int offsetY;
    private Layer layer;
    private Scene scene;
    /* Decode run-length encoding */
    final byte[] decodeRle(byte[] src, int offset, int size, byte rleTag)
    {
        // Byte 255 is followed by a count. Counts above 2 are followed by a fill byte; counts of 1
        // or 2 repeat 255 itself. For example, FF 05 07 gives five 7s and FF 01 gives one FF.
        // Decoding runs to the end of src.
        byte[] output = new byte[size];
        int outIndex = 0;
        int index = offset;
        for (byte b; (index < src.length); )
        {
            if ((b = src[index++]) != rleTag)
            {
                output[outIndex++] = b;
                continue;
            }
            // run length
            int count = src[index++] & 0xFF;
            // longer runs carry their own fill value, short runs repeat the tag
            byte value = (count > 2) ? src[index++] : rleTag;
            for (int i = 0; i < count; ++i)
            {
                output[outIndex++] = value;
            }
        }
        return output;
    }

    /* Tilemap constructor (map data, image, tile width, tile height) */
    TileMapLayer(int mapID, int imgID, int w, int h)
    {
        try
        {
            // Get tile data
            byte[] map = GameScreen.loadBytes(mapID);
            // Get width and height
            int layerWidth = ((map[0] & 0xFF) << 8) + (map[1] & 0xFF);
            int layerHeight = ((map[2] & 0xFF) << 8) + (map[3] & 0xFF);
            // Read tile map
            byte[] tileMap = decodeRle(map, 4, layerWidth * layerHeight, (byte)255);
            // Create tilemap layer
            TiledLayer tiles = new TiledLayer(layerWidth, layerHeight, GameScreen.loadImage(imgID), w, h);
            layer = tiles;
            // Set scene backdrop
            switch (imgID)
            {
                case 184:
                    scene = new SkyBackdrop();
                    break;
                case 193:
                    scene = new HillsBackdrop();
                    break;
                case 205:
                    scene = new BackdropScene();
                    break;
                case 216:
                    scene = new DuskBackdrop();
                    break;
                case 224:
                    scene = new DarkBackdrop();
                    break;
                default:
                    break;
            }
            // Load scene resources
            scene.load();
            for (int i = 0; i < layerWidth; ++i)
            {
                for (int j = 0; j < layerHeight; ++j)
                {
                    // & 0xFF gives tile indices 0 to 255, where 0 is an empty cell in TiledLayer.
                    tiles.setCell(i, j, tileMap[j * layerWidth + i] & 0xFF);
                }
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("Unable to load: " + e);
        }
    }

    /* Unload */
    final void dispose()
    {
        scene.unload();
        scene = null;
        layer = null;
    }

    /* Return the width of the map */
    public final int getWidth()
    {
        return layer.getWidth();
    }
    
    /* Return the height of the map */
    public final int getHeight()
    {
        return layer.getHeight();
    }
    
    /* Set map translation */
    public final void setOffset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
        if (scene != null)
        {
            // The backdrop gets its vertical position measured up from the map bottom.
            scene.setPosition(offsetX, layer.getHeight() - offsetY);
        }
    }

    /* Update backdrop */
    public final void update()
    {
        if (scene != null)
        {
            scene.update();
        }
    }
    
    /* Paint the backdrop */
    public final void paintBackground(Graphics g)
    {
        if (scene != null)
        {
            scene.paintBackground(g);
        }
    }

    /* Paint the tiles */
    public final void paintTiles(Graphics g)
    {
        // Draw the tiles
        layer.setPosition(GameScreen.world.viewX - offsetX, GameScreen.world.viewY - offsetY);
        layer.paint(g);
    }

    /* Paint the foreground part of the backdrop */
    public final void paintScene(Graphics g)
    {
        if (scene != null)
        {
            scene.paintForeground(g);
        }
    }
}
