/*
 * Holds one level: a tile map, a 2-bit-per-cell tile grid, and a circular doubly linked list of
 * Hero objects anchored by a sentinel of kind -1. load reads the map size, tile bytes and an
 * object stream named by its argument, links the objects, resolves partner indices, and picks the
 * camera mode from the player's kind. update runs each active hero's kind-specific update in list
 * order, then moves the camera and clamps it to the map. paint draws heroes in reverse list order
 * between the map's background and scene layers, and dispose empties the list and releases every
 * SpriteDef.
 */
package Game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Level
{
    public static int spawnTimer = 0;
    public static int energy;
    public static int charges, lastTime;
    public Hero heroes;
    private TileMapLayer tileMap;
    protected byte[] tileData;
    public SmoothCamera camera;
    public int cameraX, cameraY, viewWidth, viewHeight, viewY, viewX, focusX, focusY;

    /**
     * The sentinel links to itself, so an empty list has heroes.next == heroes; every loop here
     * stops when it comes back to the sentinel.
     */
    public Level()
    {
        heroes = new Hero(-1);
        heroes.prev = heroes.next = heroes;
        camera = new SmoothCamera();
        viewWidth = GameScreen.screenWidth;
        // With the view as wide and tall as the screen, these offsets are 0. The focus point is
        // the view's horizontal centre, 10 pixels above its bottom.
        viewX = (GameScreen.screenWidth - viewWidth) >> 1;
        viewHeight = GameScreen.screenHeight;
        viewY = (GameScreen.screenHeight - viewHeight) >> 1;
        focusX = viewWidth / 2;
        focusY = viewHeight - 10;
    }

    final int getHeight()
    {
        return tileMap.getHeight();
    }

    /**
     * Inserts before the sentinel, i.e. at the tail, so heroes stay in stream order; the partner
     * indices in load count through that order.
     */
    public final void addHero(Hero hero)
    {
        hero.prev = heroes.prev;
        hero.next = heroes;
        hero.prev.next = hero;
        hero.next.prev = hero;
    }

    public final void dispose()
    {
        for (Hero hero = heroes.next; hero != heroes; hero = hero.next)
            hero.unlink();

        heroes.prev = heroes.next = heroes;
        GameScreen.player = null;
        tileData = null;
        tileMap.dispose();
        tileMap = null;
        // Releasing every definition makes ensureLoaded reload images and tables on the next load.
        for (int i = 0; i < SpriteDef.ALL.length; i++)
            if (SpriteDef.ALL[i] != null)
                SpriteDef.ALL[i].release();

    }

    public final void load(int i[])
    {
        try
        {
            tileMap = new TileMapLayer(i[1], i[0], 8, 8);
            // i[2] names the packed tile bytes and i[3] the object stream, with 8-unit cells.
            tileData = GameScreen.loadBytes(i[2]);
            DataInputStream dataInputStream = GameScreen.openDataStream(i[3]);
            short count = dataInputStream.readShort();
            // These definitions are loaded for every level, whatever objects the stream holds.
            SpriteDef.ALL[1].ensureLoaded();
            SpriteDef.ALL[2].ensureLoaded();
            SpriteDef.ALL[3].ensureLoaded();
            SpriteDef.ALL[4].ensureLoaded();
            SpriteDef.ALL[5].ensureLoaded();
            SpriteDef.ALL[6].ensureLoaded();
            SpriteDef.ALL[7].ensureLoaded();
            SpriteDef.ALL[9].ensureLoaded();
            SpriteDef.ALL[10].ensureLoaded();
            SpriteDef.ALL[11].ensureLoaded();
            SpriteDef.ALL[12].ensureLoaded();
            SpriteDef.ALL[14].ensureLoaded();
            SpriteDef.ALL[15].ensureLoaded();
            SpriteDef.ALL[16].ensureLoaded();
            SpriteDef.ALL[17].ensureLoaded();
            SpriteDef.ALL[23].ensureLoaded();
            for (int n = 0; n < count; n++)
            {
                // Each record holds an unsigned kind, x and y shorts, one ignored byte, flags, a
                // partner index (-1 for none) and a length-prefixed payload.
                int kind = dataInputStream.readUnsignedByte();
                short posX = dataInputStream.readShort();
                short posY = dataInputStream.readShort();
                dataInputStream.readByte();
                byte flags = dataInputStream.readByte();
                short partnerIndex = dataInputStream.readShort();
                short dataLength = dataInputStream.readShort();
                byte data[] = null;
                // The payload is read even for kinds skipped below, which keeps the stream aligned
                // on the next record.
                if (dataLength != 0)
                {
                    data = new byte[dataLength];
                    dataInputStream.read(data);
                }
                if (kind >= Hero.KIND_COUNT)
                    continue;
                SpriteDef.ALL[kind].ensureLoaded();
                Hero hero = new Hero(kind);
                // Stored coordinates are halved, so a stored x of 300 places the hero at 150.
                hero.setPosition(posX >> 1, posY >> 1);
                hero.flags = flags;
                hero.data = data;
                // counter holds the partner index until the second pass resolves it.
                hero.counter = partnerIndex;
                addHero(hero);
                // Kinds 0, 8, 13 and 18 are player kinds. Flag 4 keeps them updating off-screen,
                // and if several appear, the last one read becomes GameScreen.player.
                if (kind == 0 || kind == 8 || kind == 13 || kind == 18)
                {
                    hero.flags |= 4;
                    GameScreen.player = hero;
                    // time limit per level; -1 keeps the current value
                    int limits[] =
                    {
                        15, 20, 0, -1, -1, 5, 10, 0, -1, -1, 10, 15
                    };
                    // Indexed by GameScreen.levelIndex, so only indices 0 to 11 are valid; a 0
                    // entry sets charges to zero.
                    int limit = limits[GameScreen.levelIndex];
                    if (limit != -1)
                        charges = limit;
                }
            }

            // The index counts from the first hero in list order, so index 2 walks two steps to
            // the third hero. Every counter is reset to 0 afterwards, whether or not it named a
            // partner.
            for (Hero hero1 = heroes.next; hero1 != heroes; hero1 = hero1.next)
            {
                if (hero1.counter != -1)
                {
                    Hero hero2 = heroes.next;
                    for (int i2 = hero1.counter; i2-- != 0;)
                        hero2 = hero2.next;

                    hero1.partner = hero2;
                }
                hero1.counter = 0;
            }

            // States are set only after all partners are linked, so every partner link is in place
            // when setState runs.
            for (Hero hero3 = heroes.next; hero3 != heroes; hero3 = hero3.next)
                hero3.setState(0);

            // The camera starts 8192 away from the player on each axis, which is 32 after the >>8
            // in update. Kinds 0 and 18 then track the player; kinds 8 and 13 get a null target.
            camera.currentX = GameScreen.player.x + 8192;
            camera.currentY = GameScreen.player.y - 8192;
            switch (GameScreen.player.kind)
            {
            case 18:
            case 0:
                camera.setTarget(GameScreen.player);
                break;

            case 13:
            case 8:
                camera.setTarget(null);
                break;
            }
        }
        catch (Exception exception)
        {
            // Any failure, including a null GameScreen.player when no player kind was read,
            // surfaces as a RuntimeException carrying the original message.
            throw new RuntimeException("Unable to load: " + exception);
        }
    }

    public final void refillHearts()
    {
        GameScreen.hearts = GameScreen.maxHearts;
    }

    /**
     * Returns the 2-bit tile value at a coordinate, or 0 outside the map, with four cells packed
     * per byte, lowest bits first. At (20, 10) on a map 64 wide, cell (2, 1) is index 1*8+2 = 10,
     * read from byte 2 shifted right by 4.
     */
    final byte tileAt(int i, int j)
    {
        if (i < 0 || j < 0 || i >= tileMap.getWidth() || j >= tileMap.getHeight())
            return 0;
        int k = i / 8;
        int l = j / 8;
        int i1 = tileMap.getWidth() / 8;
        int j1 = l * i1 + k;
        byte byte0 = tileData[j1 / 4];
        int k1 = j1 % 4;
        return (byte)(byte0 >> (k1 << 1) & 3);
    }

    public final void update()
    {
        for (Hero hero = heroes.next; hero != heroes; hero = hero.next)
        {
            // Only heroes with flag 4 run while off-screen; all others are skipped until
            // isOnScreen returns true.
            if ((hero.flags & 4) == 0 && hero != null && !hero.isOnScreen())
                continue;
            // Kinds 22 and 31 have no case, so they are never updated here.
            switch (hero.kind)
            {
            case 0:
                hero.updateFlyer();
                break;

            case 1:
                hero.updateScrollerOne();
                break;

            case 2:
                hero.updateScrollerTwo();
                break;

            case 3:
                hero.updateScrollerThree();
                break;

            case 4:
                hero.updateDrift();
                break;

            case 5:
                hero.updateFollower();
                break;

            case 6:
                hero.updateWave();
                break;

            case 7:
                hero.updateEnergyPickup();
                break;

            case 8:
                hero.updateWalker();
                break;

            case 9:
                hero.updatePusherOne();
                break;

            case 10:
                hero.updatePusherTwo();
                break;

            case 11:
                hero.updatePusherThree();
                break;

            case 12:
                hero.updateDrainer();
                break;

            case 13:
                hero.updateShooter();
                break;

            case 14:
                hero.updateBullet();
                break;

            case 15:
                hero.updateSpawner();
                break;

            case 16:
                hero.updateDrop();
                break;

            case 17:
                hero.updateEnergyRefill();
                break;

            case 18:
                hero.updatePlatformer();
                break;

            case 19:
                hero.updatePatrol();
                break;

            case 20:
                hero.updateGoal();
                break;

            case 21:
                hero.updateTrigger();
                break;

            case 23:
                hero.updateLifePickup();
                break;

            case 24:
                hero.updateCoinPickup();
                break;

            case 25:
                hero.updateSpringOne();
                break;

            case 26:
                hero.updateSpringTwo();
                break;

            case 27:
                hero.updateBouncer();
                break;

            case 28:
                hero.updateCrusher();
                break;

            case 29:
                hero.updateSlider();
                break;

            case 30:
                hero.updateHazard();
                break;

            case 32:
                hero.updatePlatform();
                break;

            case 33:
                hero.updateSwitch();
                break;

            }
        }

        // A kind 0 player is followed only vertically; other kinds are followed on both axes.
        if (GameScreen.player.kind == 0)
        {
            camera.followY();
        }
        else
        {
            camera.followX();
            camera.followY();
        }
        // The >>8 turns the camera's fixed-point position into pixels, and subtracting the focus
        // point puts the target at that spot in the view.
        cameraX = (camera.currentX >> 8) - focusX;
        cameraY = (camera.currentY >> 8) - focusY;
        int i = tileMap.getWidth() - viewWidth;
        int j = tileMap.getHeight() - viewHeight;
        // Clamps the offset to between 0 and map size minus view size. The upper clamp runs last,
        // so a map narrower than the view gives a negative offset: width 160 with view 176 gives
        // -16.
        if (cameraX < 0)
            cameraX = 0;
        if (cameraX > i)
            cameraX = i;
        if (cameraY < 0)
            cameraY = 0;
        if (cameraY > j)
            cameraY = j;
        // The offset is set before tileMap.update so the map works from the clamped position.
        tileMap.setOffset(cameraX, cameraY);
        tileMap.update();
    }

    public final void paint(Graphics g)
    {
        tileMap.paintBackground(g);
        // Only levels whose player is kind 18 draw the tile layer.
        if (GameScreen.player.kind == 18)
            tileMap.paintTiles(g);
        // The walk goes backward from the tail, so heroes added earlier are painted later and
        // appear on top.
        for (Hero hero = heroes.prev; hero != heroes; hero = hero.prev)
            if (hero != null && hero.isOnScreen())
                hero.paint(g);

        tileMap.paintScene(g);
    }
}
