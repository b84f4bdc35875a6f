package Game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Level
{
    public static int spawnCount = 0;
    public static int timeLeft, lastTime;
    public Hero heroes;
    private TileMapLayer tileMap;
    protected byte[] tileData;
    public SmoothCamera camera;
    public int scrollX, scrollY, viewW, viewH, offsetY, offsetX, focusX, focusY;

    public Level()
    {
        heroes = new Hero(-1);
        heroes.prev = heroes.next = heroes;
        camera = new SmoothCamera();
        viewW = GameScreen.screenWidth;
        offsetX = (GameScreen.screenWidth - viewW) >> 1;
        viewH = GameScreen.screenHeight;
        offsetY = (GameScreen.screenHeight - viewH) >> 1;
        focusX = viewW / 2;
        focusY = viewH - 10;
    }

    final int getState()
    {
        return tileMap.getHeight();
    }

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
            hero.destroy();

        heroes.prev = heroes.next = heroes;
        GameScreen.player = null;
        tileData = null;
        tileMap.dispose();
        tileMap = null;
        for (int i = 0; i < SpriteDef.ALL.length; i++)
            if (SpriteDef.ALL[i] != null)
                SpriteDef.ALL[i].release();

    }

    public final void load(int i[])
    {
        try
        {
            tileMap = new TileMapLayer(i[1], i[0], 8, 8);
            tileData = GameScreen.loadBytes(i[2]);
            DataInputStream dataInputStream = GameScreen.openDataStream(i[3]);
            short word0 = dataInputStream.readShort();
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
            for (int i1 = 0; i1 < word0; i1++)
            {
                int j = dataInputStream.readUnsignedByte();
                short word1 = dataInputStream.readShort();
                short word2 = dataInputStream.readShort();
                dataInputStream.readByte();
                byte byte1 = dataInputStream.readByte();
                short word3 = dataInputStream.readShort();
                short word4 = dataInputStream.readShort();
                byte abyte0[] = null;
                if (word4 != 0)
                {
                    abyte0 = new byte[word4];
                    dataInputStream.read(abyte0);
                }
                if (j >= Hero.typeCount)
                    continue;
                SpriteDef.ALL[j].ensureLoaded();
                Hero hero = new Hero(j);
                hero.setPosition(word1 >> 1, word2 >> 1);
                hero.stateFlags = byte1;
                hero.extraData = abyte0;
                hero.linkSteps = word3;
                addHero(hero);
                if (j == 0 || j == 8 || j == 13 || j == 18)
                {
                    hero.stateFlags |= 4;
                    GameScreen.player = hero;
                    // time limit per level; -1 keeps the current value
                    int k1[] =
                    {
                        15, 20, 0, -1, -1, 5, 10, 0, -1, -1, 10, 15
                    };
                    int l1 = k1[GameScreen.levelIndex];
                    if (l1 != -1)
                        timeLeft = l1;
                }
            }

            for (Hero hero1 = heroes.next; hero1 != heroes; hero1 = hero1.next)
            {
                if (hero1.linkSteps != -1)
                {
                    Hero hero2 = heroes.next;
                    for (int i2 = hero1.linkSteps; i2-- != 0;)
                        hero2 = hero2.next;

                    hero1.linkTarget = hero2;
                }
                hero1.linkSteps = 0;
            }

            for (Hero hero3 = heroes.next; hero3 != heroes; hero3 = hero3.next)
                hero3.init(0);

            camera.currentX = GameScreen.player.worldX + 8192;
            camera.currentY = GameScreen.player.worldY - 8192;
            switch (GameScreen.player.type)
            {
            case 18: // '\022'
            case 0: // '\0'
                camera.setTarget(GameScreen.player);
                break;

            case 13: // '\r'
            case 8: // '\b'
                camera.setTarget(null);
                break;
            }
            return;
        }
        catch (Exception exception)
        {
            throw new RuntimeException("Unable to load: " + exception);
        }
    }

    public final void resetCamera()
    {
        GameScreen.coins = GameScreen.ammo;
    }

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
        byte byte1 = (byte)(byte0 >> (k1 << 1) & 3);
        return byte1;
    }

    public final void update()
    {
        for (Hero hero = heroes.next; hero != heroes; hero = hero.next)
        {
            if ((hero.stateFlags & 4) == 0 && hero != null && !hero.isActive())
                continue;
            switch (hero.type)
            {
            case 0: // '\0'
                hero.runType0();
                break;

            case 1: // '\001'
                hero.runType1();
                break;

            case 2: // '\002'
                hero.runType2();
                break;

            case 3: // '\003'
                hero.runType3();
                break;

            case 4: // '\004'
                hero.runType4();
                break;

            case 5: // '\005'
                hero.runType5();
                break;

            case 6: // '\006'
                hero.runType6();
                break;

            case 7: // '\007'
                hero.runType7();
                break;

            case 8: // '\b'
                hero.runType8();
                break;

            case 9: // '\t'
                hero.runType9();
                break;

            case 10: // '\n'
                hero.runType10();
                break;

            case 11: // '\013'
                hero.runType11();
                break;

            case 12: // '\f'
                hero.runType12();
                break;

            case 13: // '\r'
                hero.runType13();
                break;

            case 14: // '\016'
                hero.runType14();
                break;

            case 15: // '\017'
                hero.runType15();
                break;

            case 16: // '\020'
                hero.runType16();
                break;

            case 17: // '\021'
                hero.runType17();
                break;

            case 18: // '\022'
                hero.runType18();
                break;

            case 19: // '\023'
                hero.runType19();
                break;

            case 20: // '\024'
                hero.runType20();
                break;

            case 21: // '\025'
                hero.runType21();
                break;

            case 23: // '\027'
                hero.runType23();
                break;

            case 24: // '\030'
                hero.runType24();
                break;

            case 25: // '\031'
                hero.runType25();
                break;

            case 26: // '\032'
                hero.runType26();
                break;

            case 27: // '\033'
                hero.runType27();
                break;

            case 28: // '\034'
                hero.runType28();
                break;

            case 29: // '\035'
                hero.runType29();
                break;

            case 30: // '\036'
                hero.runType30();
                break;

            case 32: // ' '
                hero.runType32();
                break;

            case 33: // '!'
                hero.runType33();
                break;

            }
        }

        if (GameScreen.player.type == 0)
        {
            camera.followY();
        }
        else
        {
            camera.followX();
            camera.followY();
        }
        scrollX = (camera.currentX >> 8) - focusX;
        scrollY = (camera.currentY >> 8) - focusY;
        int i = tileMap.getWidth() - viewW;
        int j = tileMap.getHeight() - viewH;
        if (scrollX < 0)
            scrollX = 0;
        if (scrollX > i)
            scrollX = i;
        if (scrollY < 0)
            scrollY = 0;
        if (scrollY > j)
            scrollY = j;
        tileMap.setOffset(GameScreen.world.viewX, GameScreen.world.viewY);
        tileMap.update();
    }

    public final void paint(Graphics g)
    {
        tileMap.paintBackground(g);
        if (GameScreen.player.type == 18)
            tileMap.paintTiles(g);
        for (Hero hero = heroes.prev; hero != heroes; hero = hero.prev)
            if (hero != null && hero.isActive())
                hero.paint(g);

        tileMap.paintScene(g);
    }
}
