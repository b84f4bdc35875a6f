/*
 * Lazily loaded image and frame-table pairs, one per entry of ALL, which Level indexes by hero
 * kind. ensureLoaded fetches both on first use, and release drops them so the next ensureLoaded
 * reloads. createSprite wraps the current pair in a new Sprite.
 */
package Game;

import javax.microedition.lcdui.Image;

public final class SpriteDef
{
    public final int imageId, tableId;
    protected Image image;
    public int[] table;
    public static final SpriteDef ALL[] = {
        new SpriteDef(176, 87), new SpriteDef(177, 88), new SpriteDef(178, 89), new SpriteDef(179, 90), new SpriteDef(180, 91), 
        new SpriteDef(181, 92), new SpriteDef(182, 93), new SpriteDef(183, 94), new SpriteDef(188, 99), new SpriteDef(189, 100), 
        new SpriteDef(190, 101), new SpriteDef(191, 102), new SpriteDef(192, 103), new SpriteDef(200, 108), new SpriteDef(201, 109), 
        new SpriteDef(202, 110), new SpriteDef(203, 111), new SpriteDef(204, 112), new SpriteDef(168, 79), new SpriteDef(169, 80), 
        new SpriteDef(170, 81), new SpriteDef(171, 82), new SpriteDef(172, 83), new SpriteDef(173, 84), new SpriteDef(174, 85), 
        new SpriteDef(211, 118), new SpriteDef(212, 119), new SpriteDef(214, 121), new SpriteDef(213, 120), new SpriteDef(215, 122), 
        new SpriteDef(222, 134), new SpriteDef(223, 135), new SpriteDef(220, 132), new SpriteDef(221, 133)
    };

    public SpriteDef(int i, int j)
    {
        imageId = i;
        tableId = j;
    }

    public final void ensureLoaded()
    {
        // Loading is keyed on image alone, so once it is set, calls do nothing until release
        // clears it.
        if (image == null)
        {
            image = GameScreen.loadImage(imageId);
            table = Sprite.loadTable(tableId);
        }
    }

    public final void release()
    {
        image = null;
        table = null;
    }

    public final Sprite createSprite()
    {
        // Call ensureLoaded first. The sprite shares this definition's image and table and keeps
        // its own references after release.
        return new Sprite(image, table);
    }
}
