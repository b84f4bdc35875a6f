/*
 * Runs the game's screen loop on top of GameEngine. update and paint dispatch on a state number: 1
 * shows the MenuScreen, 2 a level, and 4 makes update exit the app. changeState frees the old
 * screen's objects before building the new one, and a clip-based fade can overlay either screen.
 * keyPressed and keyReleased turn key codes into bits in the static keys field, which update reads
 * and clears. Static fields hold the level, player, lives, hearts and timing shared with other
 * classes, and the record store ArthurGame keeps settings in record 1 and progress in the others.
 */
package Game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.jalvirel.mad.DrawUtil;
import com.jalvirel.mad.GameEngine;
import com.jalvirel.mad.MADResource;
import com.jalvirel.mad.SoundPlayer;

public final class GameScreen extends GameEngine
{
    /**
     * Host passed to the constructor; update calls its exit when the loaded state is 4.
     */
    public static Arthur app;
    // UI Fonts
    public static Font font = null;
    public static int fontHeight;
    public static boolean paused = false;
    /**
     * True while changeState runs, so paint draws only the loading text.
     */
    public static boolean switchingState = false;
    /* Key bit flags */ 
    static int keys;
    /**
     * Bits of the last key pressed since the previous update; update zeroes it at the end of every
     * call.
     */
    static int keysPressed;

    /* Requested screen */
    public static int state = 1;
    /* Menu screen opened when the menu is shown again */
    public static byte startScreen = 1;
    /* Screen currently loaded */
    private static int loadedState = -1;
    /* Screen transitions */
    public static int transitionPhase = -1;
    
    /* Game levels */
    public static int levelIndex = 0;
    /**
     * Once now() passes this time, update ends the fade by setting transitionPhase to -1.
     */
    private static long transitionDeadline = 0L;
    /**
     * Four resource IDs per level, read at levelIndex * 4 and passed in order to Level.load; 48
     * entries give the 12 levels that advanceLevel counts.
     */
    static int[] levelData =
    {
        205, 114, 113, 115
       ,205, 114, 113, 115
       ,216, 124, 123, 125
       ,216, 127, 126, 128
       ,216, 130, 129, 131
       ,193, 105, 104, 106
       ,193, 105, 104, 106
       ,224, 137, 136, 138
       ,224, 140, 139, 141
       ,224, 143, 142, 144
       ,184, 96, 95, 97
       ,184, 96, 95, 97
    };
    
    /* Fade effect variables */
    private static int clipWidth;
    /**
     * Fade clip size in units of 1/32768 pixel: >>15 gives the clip size and >>16 half of it.
     * update adds the screen size << 11 per step, so 16 steps cover the screen.
     */
    private static int clipHeight;
    /**
     * Non-null only while state 1 is loaded.
     */
    private MenuScreen titleScene;
    /* UI Sprite */
    private Sprite heartsDisplay;
    /**
     * Created in changeState for state 2 and cleared when that state is left.
     */
    private Sprite livesDisplay;
    private Image cursorImage;

    /* The size of the screen */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * In-level pause menu; while it is set, update skips world.update and play time is not
     * counted.
     */
    private boolean menuOpen;
    /**
     * 0 resumes play, 1 leaves for the menu screen.
     */
    private int menuSelection;

    /* Game instance variables */
    public static int lives = 3;
    public static int maxHearts = 3;
    public static int hearts = 3;
    /**
     * Level being played; null outside state 2.
     */
    public static Level world;
    public static Hero player;
    /**
     * Play time of the current level in ms, summed between markStartTime and each
     * accumulateElapsed.
     */
    public static long elapsedMillis = 0L;
    public static long frameStart = 0L;
    public static Random random;
    public static boolean soundEnabled = false;
    /**
     * Sounds loaded since the last stopAllSounds; loadSound keeps this at most 1.
     */
    private static byte sfxCount = 0; 

    /* Constructor for the GameScreen */
    public GameScreen(Arthur app)
    {
        super(app, 146, 83);
        engine.setFullScreenMode(true);
        MADResource.setMode(0);
        GameScreen.app = app;
        screenWidth = engine.getWidth();
        screenHeight = engine.getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        world = null;
        titleScene = null;
        clipHeight = -1;
        clipWidth = -1;
        // Seeded from the clock, so each run gets a different sequence.
        random = new Random(now());
        try
        {
            RecordStore rs;
            // A new store gets three empty records, which take IDs 1 to 3, so later reads and
            // setRecord calls on those IDs find a record.
            if ((rs = RecordStore.openRecordStore("ArthurGame", true)).getNumRecords() == 0)
            {
                rs.addRecord(null, 0, 0);
                rs.addRecord(null, 0, 0);
                rs.addRecord(null, 0, 0);
            }
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            
        }
        // Restores language and sound; a missing or empty record leaves the defaults.
        loadRecord(1);
    }
    
    /* Start a screen transition lasting the given time */
    public static final void startTransition(int type, long duration)
    {
        // Phase 1 makes paint fill a black rectangle that grows from the centre, so the clip
        // restarts from zero.
        transitionPhase = 1;
        // Calculate deadline
        transitionDeadline = now() + duration;
        clipWidth = 0;
        clipHeight = 0;
    }

    /* Reset the screen transition */
    public static final void resetTransition()
    {
        // Phase 0 limits painting to the growing clip, so the new screen opens out from the
        // centre.
        transitionPhase = 0;
        clipWidth = 0;
        clipHeight = 0;
    }

    /* Stop any sound that might be playing */
    public static final void stopAllSounds()
    {
        SoundPlayer.stopAll();
        SoundPlayer.reset(1);
        // A zero count lets loadSound load a sound again.
        sfxCount = 0;
    }

    /* Load a sound resource; only one slot is used */
    public static final void loadSound(int index)
    {
        // Only one sound is held at a time; further calls are ignored until stopAllSounds.
        if (sfxCount >= 1)
        {
            return;
        }
        SoundPlayer.load(MADResource.getRawData(index));
        sfxCount++;
    }

    /* Play a sound */
    public static final void playSfx(int index)
    {
        if (!soundEnabled) return;
        // Only index 0 and below are passed on, since loadSound fills a single slot.
        if (index < 1)
        {
            SoundPlayer.play(index);
        }
    }

    /* Stop all sound effects */
    public static final void stopSfx()
    {
        for (int i = 0; i < sfxCount; ++i)
        {
            SoundPlayer.stop(i);
        }
    }
    
    /* Save current time */
    public final void markStartTime()
    {
        // Paired with accumulateElapsed; the span between the two calls is added to elapsedMillis.
        frameStart = now();
    }
    
    /* Add current time to elapsed time */
    public final void accumulateElapsed()
    {
        elapsedMillis += now() - frameStart;
    }

    /* Increases progress to the next level */
    public static final boolean advanceLevel()
    {
        // true while levels remain
        state = 1;
        // From levelIndex 11 the increment gives 12, which is not below 48 / 4, so the result is
        // false. In both cases startScreen becomes 101 and state 1 sends the game to the menu
        // screen.
        levelIndex++;
        if (levelIndex < levelData.length / 4)
        {
            startScreen = 101;
            return true;
        }
        startScreen = 101;
        return false;
    }
    /* Reset progress to the first level */
    public static final void resetProgress()
    {
        levelIndex = 0;
        lives = 3;
        maxHearts = 3;
        hearts = 3;
    }

    /* Transition between different screens */
    public final void changeState()
    {
        // While this is set, paint shows the loading text as old data is dropped and new data is
        // built.
        switchingState = true;
        stopAllSounds();
        // dispose previous screen data
        switch (loadedState)
        {
            case 1:
                titleScene = null;
                break;
            case 2:
                heartsDisplay = null;
                livesDisplay = null;
                if (world != null)
                {
                    world.dispose();
                }
                world = null;
                break;
            default:
                break;
        }
        // Set before loading so that update finds state and loadedState equal from its next call.
        loadedState = state;
        // load next screen data
        switch (loadedState)
        {
            case 1:
                loadSound(145);
                titleScene = new MenuScreen();
                titleScene.initSprites();
                // Reveals the menu from the centre.
                resetTransition();
                break;
            case 2:
                try
                {
                    world = new Level();
                    // levelIndex 2 reads entries 8 to 11.
                    int offset = levelIndex * 4;
                    world.load(new int[]{levelData[offset], levelData[offset + 1], levelData[offset + 2], levelData[offset + 3]});
                    world.refillHearts();
                    heartsDisplay = new Sprite(loadImage(157), Sprite.loadTable(75));
                    livesDisplay = new Sprite(loadImage(166), Sprite.loadTable(77));
                    cursorImage = loadImage(155);
                    // The level clock restarts from zero.
                    elapsedMillis = 0L;
                    markStartTime();
                    menuOpen = false;
                }
                catch (Exception e)
                {
                    // Any load failure becomes an unchecked exception out of update.
                    throw new RuntimeException("Unable to load: " + e);
                }
                break;
            default:
                break;
        }
        // Drops input held during loading so it does not act on the new screen.
        keys = 0;
        keysPressed = 0;
        switchingState = false;
    }

    /* Update the state of the screen */
    public final void update()
    {
        // The fade runs alone; no state change or screen update happens until it ends.
        if (transitionPhase != -1)
        {
            // The clip grows from the centre until it covers the screen
            clipWidth += screenWidth << 11;
            clipHeight += screenHeight << 11;
            if (now() > transitionDeadline)
            {
                transitionPhase = -1;
            }
        }
        else
        {
            if (GameScreen.state != loadedState)
            {
                changeState();
            }
            switch (loadedState)
            {
                case 1:
                    titleScene.update();
                    break;
                case 2:
                        if (menuOpen)
                        {
                            // Each bit is cleared after use, so a held key moves the selection
                            // only once until keyPressed sets it again.
                            if ((GameScreen.keys & 4) != 0)
                            {
                                GameScreen.keys ^= 4;
                                menuSelection--;
                                if (menuSelection < 0)
                                {
                                    // The selection wraps between 0 and 1.
                                    menuSelection = 1;
                                }
                            }
                            else if ((GameScreen.keys & 8) != 0)
                            {
                                GameScreen.keys ^= 8;
                                menuSelection++;
                                if (menuSelection >= 2)
                                {
                                    menuSelection = 0;
                                }
                            }
                            else if ((GameScreen.keys & 0x10) != 0)
                            {
                                GameScreen.keys ^= 0x10;
                                menuOpen = false;
                                // Option 1 switches to the menu at startScreen 5; option 0 only
                                // resumes.
                                if (menuSelection != 0)
                                {
                                    GameScreen.state = 1;
                                    GameScreen.startScreen = 5;
                                }
                            }
                            // On closing, input is cleared and the frame timer restarts so the
                            // paused time is not counted.
                            if (!menuOpen)
                            {
                                GameScreen.keys = 0;
                                GameScreen.keysPressed = 0;
                                markStartTime();
                            }
                        }
                        else
                        {
                            // Bit 0x20 comes from '*' or the soft key mapped to it.
                            if ((GameScreen.keys & 0x20) != 0)
                            {
                                GameScreen.keys ^= 0x20;
                                menuOpen = true;
                                menuSelection = 0;
                                accumulateElapsed();
                            }
                            world.update();
                    }
                    break;
                case 4:
                    app.exit();
                    break;
                default:
                    break;
                }
            }
            keysPressed = 0;
    }

    /* Paint the current screen*/
    public final void paint(Graphics g)
    {
        if (switchingState)
        {
            // Drawn while changeState runs, centred above the middle of the screen.
            String str = loadString(42) + "-><-";
            g.setColor(165, 156, 123);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawText(g, str, screenWidth >> 1, screenHeight - fontHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }
        g.setFont(font);
        if (transitionPhase == 0)
        {
            // With a width of 176, after 8 steps clipWidth is 2883584, so the clip starts at x 44
            // and is 88 wide.
            g.setClip((screenWidth >> 1) - (clipWidth >> 16), (screenHeight >> 1) - (clipHeight >> 16), clipWidth >> 15, clipHeight >> 15);
        }
        else
        {
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        // Dispatches on the requested state, so a level draws only after changeState has created
        // world.
        switch (GameScreen.state)
        {
            case 1:
                if (titleScene != null)
                {
                    titleScene.paint(g);
                }
                break;
            case 2:
                if (world == null)
                {
                    break;
                }
                world.paint(g);
                if (!menuOpen)
                {
                    g.drawImage(cursorImage, cursorImage.getWidth(), world.viewY + world.viewHeight - 3, Graphics.HCENTER | Graphics.BOTTOM);
                }
                // At full hearts the HUD is hidden whenever the low bit of player.invulnerable is
                // set.
                if (player != null && (hearts != maxHearts || (player.invulnerable & 1) == 0))
                {
                    // Header maxHearts - 3 draws the empty containers; header 7 + hearts - 1 draws
                    // the fill, so 2 hearts use header 8.
                    heartsDisplay.readHeader(maxHearts - 3);
                    heartsDisplay.paintAll(g, 0, world.viewY);
                    if (hearts > 0)
                    {
                        heartsDisplay.readHeader(7 + hearts - 1);
                        heartsDisplay.paintAll(g, 0, world.viewY);
                    }
                    if (lives > 0)
                    {
                        // Frame lives - 1, so 3 lives shows frame 2.
                        livesDisplay.selectFrame(lives - 1);
                        livesDisplay.paint(g, 15, world.viewY + 11);
                    }
                }
                if (menuOpen)
                {
                    String str = loadString(18) + "-><-";
                    // The box fits the first label with its arrows plus 16 px; a font height of 12
                    // gives 16-pixel lines and a 40-pixel box.
                    int lineHeight = 4 + fontHeight;
                    int rectWidth = font.stringWidth(str) + 16;
                    int rectHeight = (lineHeight << 1) + 8;
                    int rectCX = screenWidth - rectWidth >> 1;
                    int rectCY = screenHeight - rectHeight >> 1;
                    g.setColor(0);
                    // Black outline one pixel right and down, white one pixel left and up, under
                    // the filled box.
                    g.drawRect(rectCX, rectCY, rectWidth + 1, rectHeight + 1);
                    g.setColor(16777215);
                    g.drawRect(rectCX - 1, rectCY - 1, rectWidth + 1, rectHeight + 1);
                    g.setColor(165, 156, 123);
                    g.fillRect(rectCX, rectCY, rectWidth, rectHeight);
                    int y = rectCY + lineHeight;
                    for (int i = 0; i < 2; ++i)
                    {
                        switch (i)
                        {
                            case 0:
                                str = loadString(18);
                                break;
                            case 1:
                                str = loadString(43);
                                break;
                            default:
                                break;
                        }
                        if (i == menuSelection)
                        {
                            // Arrows mark the highlighted option.
                            str = "->" + str + "<-";
                        }
                        g.setColor(0, 0, 0);
                        drawText(g, str, screenWidth >> 1, y, Graphics.HCENTER | Graphics.BOTTOM);
                        y += lineHeight;
                    }
                }
                break;
            default:
                break;
        }
        if (transitionPhase == 1)
        {
            // Phase 1 covers the growing centre clip in black; paint leaves the colour white
            // afterwards.
            g.setClip((screenWidth >> 1) - (clipWidth >> 16), (screenHeight >> 1) - (clipHeight >> 16), clipWidth >> 15, clipHeight >> 15);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(16777215);
        }
    }

    public final void showHostScreen()
    {
       engine.show(70, 1);
    }

    public final void requestRepaint()
    {
        engine.refresh();
    }

    public final void flushScreen()
    {
        engine.refresh();
    }

    /* Convert key codes to key bit flags */
    final int mapKey(int keyCode)
    {
        try
        {
            // soft keys act like '*' and '#'
            switch (keyCode)
            {
                // Soft key codes -21 and -22 are treated as '*' and '#'.
                case -21:
                    keyCode = Canvas.KEY_STAR;
                    break;
                case -22:
                    keyCode = Canvas.KEY_POUND;
                    break;
            }
            switch (keyCode)
            {
                case Canvas.KEY_POUND:
                    return 64;
                case Canvas.KEY_STAR:
                    return 32;
                case Canvas.KEY_NUM1:
                    // Keys 1, 3, 7 and 9 return two direction bits; 5 is left (1) plus up (4).
                    return 5;
                case Canvas.KEY_NUM2:
                    return 4;
                case Canvas.KEY_NUM3:
                    return 6;
                case Canvas.KEY_NUM4:
                    return 1;
                case Canvas.KEY_NUM5:
                    return 16;
                case Canvas.KEY_NUM6:
                    return 2;
                case Canvas.KEY_NUM7:
                    return 9;
                case Canvas.KEY_NUM8:
                    return 8;
                case Canvas.KEY_NUM9:
                    return 10;
                default:
                    break;
            }
            // Keys without a digit mapping use the device's game action, giving the same bits as
            // 2, 8, 4, 6 and 5.
            switch (engine.getGameAction(keyCode))
            {
                case Canvas.UP:
                    return 4;
                case Canvas.DOWN:
                    return 8;
                case Canvas.LEFT:
                    return 1;
                case Canvas.RIGHT:
                    return 2;
                case Canvas.FIRE:
                    return 16;
            }
        }
        catch (Exception e)
        {
            // getGameAction throws for a code with no action, and such keys map to 0.
            return 0;
        }
        return 0;
    }

    /* Key pressed */
    public final void keyPressed(int keyCode)
    {
        int button = mapKey(keyCode);
        keys |= button;
        // Overwritten rather than combined, so only the newest press is kept.
        keysPressed = button;
    }

    /* Key released */
    public final void keyReleased(int keyCode)
    {
        // Clears only the bits of the released key; other held keys stay set.
        keys &= ~mapKey(keyCode);
    }
    
    /* App paused */
    public final void pause()
    {
        if (paused)
        {
            return;
        }
        // Input is dropped so keys released while paused do not stay set.
        keys = 0;
        keysPressed = 0;
        paused = true;
    }
    
    /* Open the pause menu */
    private final void openMenu()
    {
        if (menuOpen)
        {
            return;
        }
        menuOpen = true;
        menuSelection = 0;
        // Outside a level only the sound effects stop; in a level, play time up to now is banked.
        if (loadedState != 2)
        {
            stopSfx();
        }
        if (loadedState == 2)
        {
            accumulateElapsed();
        }
    }
    
    /* App resumed */
    public final void resume()
    {
        if (!paused)
        {
            return;
        }
        // Resuming always opens the pause menu before play continues.
        openMenu();
        paused = false;
    }
    
    /* Change the dimensions of the screen */
    public final void setScreenSize(int width, int height)
    {
        screenWidth = width;
        screenHeight = height;
    }
    
    /* Return the current time in milliseconds */
    static final long now()
    {
        return System.currentTimeMillis();
    }
    
    /* Return an input stream for the given resource ID */
    public static final DataInputStream openDataStream(int id)
    {
        return new DataInputStream(new ByteArrayInputStream(loadBytes(id)));
    }

    /* Load an image and return it*/
    static final Image loadImage(int id)
    {
        return MADResource.getImage(id);
    }

    /* Load data for the specified resource ID */
    static final byte[] loadBytes(int id)
    {
        return MADResource.getRawData(id);
    }

    /* Load a string for the specified resource ID */
    static final String loadString(int id)
    {
        return MADResource.getString(id);
    }

    static final int getLanguageIndex()
    {
        return MADResource.getLanguageIndex();
    }
    
    /* Checks for a saved game */
    public static final synchronized boolean hasRecord(int id)
    {
        boolean result = false;
        try
        {
            // Opened without creating, so a missing store ends in the catch and returns false.
            RecordStore rs = RecordStore.openRecordStore("ArthurGame", false);
            if (rs.getRecordSize(id) != 0)
            {
                result = true;
            }
            rs.closeRecordStore();
        }
        catch (Exception e)
        {}
        return result;
    }
    
    /* Save game progress */
    public static final synchronized void saveRecord(int id)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore("ArthurGame", false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Record 1 holds an int language index and a boolean; other records hold five ints of
            // progress, in the order loadRecord reads them.
            if (id == 1)
            {
                dos.writeInt(MADResource.getLanguageIndex());
                dos.writeBoolean(soundEnabled);
            }
            else
            {
                dos.writeInt(levelIndex);
                dos.writeInt(lives);
                dos.writeInt(maxHearts);
                dos.writeInt(hearts);
                dos.writeInt(Level.charges);
            }
            dos.flush();
            byte[] data = baos.toByteArray();
            rs.setRecord(id, data, 0, data.length);
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            // A failed write closes the store all the same
            try
            {
                // If the open failed, rs is null and the inner catch absorbs the resulting
                // exception.
                rs.closeRecordStore();
            }
            catch (Exception e2)
            {}
        }
    }
    
    /* Load saved game */
    public static final synchronized boolean loadRecord(int id)
    {
        boolean result = false;
        try
        {
            RecordStore rs = RecordStore.openRecordStore("ArthurGame", false);
            // hasRecord would close rs where the phone does not count the opens
            if (rs.getRecordSize(id) != 0)
            {
                byte[] rec = rs.getRecord(id);
                ByteArrayInputStream bais = new ByteArrayInputStream(rec);
                DataInputStream dis = new DataInputStream(bais);
                // Reads the same layout that saveRecord writes; a short record throws and leaves
                // result false.
                if (id == 1)
                {
                    MADResource.setLanguageIndex(dis.readInt());
                    soundEnabled = dis.readBoolean();
                }
                else
                {
                    levelIndex = dis.readInt();
                    lives = dis.readInt();
                    maxHearts = dis.readInt();
                    hearts = dis.readInt();
                    Level.charges = dis.readInt();
                }
                result = true;
            }
            rs.closeRecordStore();
        }
        catch (Exception e)
        {}
        return result;
    }
    
    /* Wrap the string into lines that fit the given width */
    public static final String[] wrapText(String str, int maxWidth)
    {
        // Builds one string with '\n' at each break, then splits it into an array.
        String resStr = "";
        int strLen;
        char[] strArray = new char[strLen = str.length()];
        str.getChars(0, strLen, strArray, 0);
        int strIdx = 0;
        int wordStart = 0;
        int spaceIdx = -1;
        int width = 0;
        for (char c; (strIdx < strLen);)
        {
            c = strArray[strIdx++];
            // Widths add up from the current line start; each break resets the sum.
            width += font.charWidth(c);
            if (c == '\n')
            {
                resStr = resStr + str.substring(wordStart, strIdx - 1) + '\n';
                wordStart = strIdx;
                spaceIdx = -1;
                width = 0;
            }
            else if (c == ' ' || c == '-')
            {
                // Spaces and hyphens are break points; the hyphen itself is dropped when a line
                // breaks there.
                spaceIdx = strIdx - 1;
            }
            if (width > maxWidth)
            {
                // With no break point the line ends before the character that overflowed, and that
                // character starts the next line.
                if (spaceIdx == -1)
                {
                    strIdx--;
                    resStr += str.substring(wordStart, strIdx) + '\n';
                }
                else
                {
                    resStr += str.substring(wordStart, spaceIdx) + '\n';
                    // With char width 5 and maxWidth 12, "ab cd" overflows at the space, so "ab"
                    // is emitted and scanning resumes at "c", giving lines "ab" and "cd".
                    strIdx = spaceIdx + 1;
                }
                wordStart = strIdx;
                spaceIdx = -1;
                width = 0;
            }
        }
        resStr += str.substring(wordStart);
        String[] res;
        int resWordLen = 1;
        // The line count is one more than the number of '\n' characters.
        for (int i = 0; i < resStr.length(); ++i)
        {
            if (resStr.charAt(i) == '\n')
            {
                ++resWordLen;
            }
        }
        res = new String[resWordLen];
        resWordLen = 0;
        int wStart = 0;
        int wEnd = 0;
        int resStrLen;
        char[] chA = new char[resStrLen = resStr.length()];
        resStr.getChars(0, resStrLen, chA, 0);
        while (wEnd < resStrLen)
        {
            if (chA[wEnd] == '\n')
            {
                res[resWordLen++] = resStr.substring(wStart, wEnd);
                wStart = ++wEnd;
            }
            else
            {
                ++wEnd;
            }
        }
        res[resWordLen] = resStr.substring(wStart);
        return res;
    }
    
    /* Draw the wrapped lines */
    public static final void drawLines(Graphics g, String[] lines, int x, int y, int anchor)
    {
        if (lines == null)
        {
            return;
        }
        for (int i = 0; i < lines.length; ++i)
        {
            int dy = y + fontHeight * i;
            // Lines fully above or below the screen are skipped.
            if (dy >= -fontHeight && dy <= screenHeight)
            {
                g.drawString(lines[i], x, dy, anchor);
            }
        }
    }
    
    /* Draw a pre-wrapped text */
    public static final boolean drawWrappedText(Graphics g, String[] lines, int firstLine, int numChars, int x, int y, int width, int height, Image image, boolean imageRight, int anchor)
    {
        int stringIndex;
        if (lines == null)
        {
            return true;
        }
        // firstLine scrolls the text up by whole lines, and an optional image above the text
        // pushes it down by its height plus 1.
        int lineY = y - firstLine * fontHeight;
        stringIndex = 0;
        int endY = y + height;
        if (image != null)
        {
            if (imageRight)
            {
                g.drawImage(image, x + width - image.getWidth(), y, 0);
            }
            else
            {
                g.drawImage(image, x, y, 0);
            }
            lineY += image.getHeight() + 1;
        }
        for (int i = 0; i < lines.length; ++i)
        {
            if (lineY > endY)
            {
                // Returns false when text reaches below y + height, and true once the counted
                // characters or all lines are drawn.
                return false;
            }
            // numChars counts characters over every line, including skipped ones; with lines "abc"
            // and "de" and numChars 4, "abc" and then "d" are drawn.
            if (numChars <= (stringIndex = lines[i].length()))
            {
                g.drawString(lines[i].substring(0, numChars), x, lineY, anchor);
                break;
            }
            numChars -= stringIndex;
            if (i >= firstLine)
            {
                g.drawString(lines[i], x, lineY, anchor);
            }
            lineY += fontHeight;
        }
        return true;
    }
    
    /* Draw the text */
    public static final void drawText(Graphics g, String str, int x, int y, int anchor)
    {
        // Skips text whose y is out of the vertical screen range.
        if (y >= -fontHeight && y <= screenHeight)
        {
            g.drawString(str, x, y, anchor);
        }
    }

    /* Draw a single frame from a horizontal strip PNG image */
    static final void drawFrame(Graphics g, Image img, int numFrames, int frameId, int transform, int x, int y, int anchor)
    {
        int frameWidth = img.getWidth();
        // Frames are equal slices of the strip; a 64-pixel image with 4 frames draws frame 2 from
        // x 32, 16 wide.
        drawRegion(g, img, frameWidth * frameId / numFrames, 0, frameWidth / numFrames, img.getHeight(), transform, x, y, anchor);
    }

    /* Draw a region of the image */
    static final void drawRegion(Graphics g, Image image, int x_src, int y_src, int width, int height, int transform, int x, int y, int anchor)
    {
        DrawUtil.drawRegion(g, image, x_src, y_src, width, height, transform, x, y, anchor);
    }
}
