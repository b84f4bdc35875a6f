/*
 * Runs the game's front-end screens: splash images, the main menu and its sub-menus, options,
 * credits and the paged story text shown before and after levels. changeScreen records the screen
 * id and calls one setup method, which fills the shared item, label and image fields and picks a
 * drawing mode. Each frame, update reads GameScreen.keysPressed and the timers and then calls
 * onAction. onAction maps the current screen plus result (0 for left or confirm, 1 for right) and
 * selected to the next changeScreen call, or to a new GameScreen.state. paint draws the current
 * mode, usually over the backdrop built by paintBackdrop.
 */
package Game;

import com.jalvirel.mad.MADResource;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
	/**
	 * Height of the soft-key bar at the bottom: one text line plus two pixels, for example 16 when
	 * fontHeight is 14.
	 */
	public final int barHeight = GameScreen.fontHeight + 2;

	private String leftLabel;
	private String rightLabel;
	private boolean visible, menuActive;
	/**
	 * -1 while no soft key has acted; 0 for the left key or confirm, 1 for the right key. onAction
	 * reads it to choose the next screen.
	 */
	public int result;

	/**
	 * Items added so far; setupImageScreen sets it straight to maxItems because every frame of the
	 * strip is an item.
	 */
	protected int itemCount = 0;
	protected int maxItems;
	protected int selected = 0;
	/**
	 * cursorY is scratch layout state: paint and paintBackdrop rewrite it each frame, and update
	 * reuses the value left by the last paint to end the credits scroll.
	 */
	protected int cursorX, cursorY, scrollY;

	public boolean ready, scrollable;

	protected Sprite[] sparkles = new Sprite[15];
	/**
	 * Static, so sparkle positions are shared by every MenuScreen instance, while the Sprite
	 * objects are per instance.
	 */
	private static int[] sparkleX = new int[15], sparkleY = new int[15];
	protected Image titleImage, subtitleImage;
	private Image itemImage, arrowImage;
	int titleHeight = 0;

	// Menu parameters
	protected int revealCount, revealedChars;
	/**
	 * Per-page image ids for mode 4; -1 means the page has no image.
	 */
	protected int[] itemIds;
	protected String[] itemTexts, lines;
	/**
	 * Static like screen and previousScreen, so the current mode and screen survive across
	 * instances.
	 */
	protected static int mode;
	private String[] itemLabels;
	private int visibleRows, scrollTop;
	private int margin;
	private long nextTick;
	private boolean centered;
	private boolean highlight;
	private Sprite tileSprite;
	/**
	 * previousScreen is overwritten on every changeScreen call, including when a screen re-enters
	 * itself to change page.
	 */
	private static int screen, previousScreen;
	protected String message;
	/**
	 * One flag per slot, sized by setupMenu; scrollList, moveCursor and the list painter skip or
	 * mark disabled items.
	 */
	protected boolean[] disabled;
	/**
	 * Current story page. setupTimedMessage does not reset it, so changeScreen(100/101) reopens
	 * the page stored here; onAction sets it back to 0 when a story is left at its end.
	 */
	protected int pageIndex;

	// Menu modes:
	// 0) Vertical list of text items under the title
	// 1) Image frames: a single centered one, or a grid to pick from
	// 2) Text scrolling upwards until it has left the screen
	// 3) Full screen splash image
	// 4) Pages of text revealed one character at a time, with an optional image

	public final void initSprites()
	{
		// titleHeight must be set before the sparkle loop, because it is the modulus for each
		// sparkle's y; a zero height would throw ArithmeticException.
		titleImage = GameScreen.loadImage(158);
		titleHeight = titleImage.getHeight();
		loadSubtitle();
		Image image = GameScreen.loadImage(165);
		int[] sequences = Sprite.loadTable(76);
		// sparkles
		for (int i = 0; i < sparkles.length; i++)
		{
			// Each sparkle gets a random spot inside the title area. Math.abs of nextInt() % n is
			// always in 0..n-1, because the remainder's magnitude is below n. Each sparkle also
			// starts on a random frame so their animations stay out of step.
			sparkles[i] = new Sprite(image, sequences);
			sparkleX[i] = Math.abs(GameScreen.random.nextInt() % GameScreen.screenWidth);
			sparkleY[i] = Math.abs(GameScreen.random.nextInt() % titleHeight);
			sparkles[i].setSequence(0);
			sparkles[i].setFrame(Math.abs(GameScreen.random.nextInt() % sparkles[i].frameTotal));
		}
		tileSprite = new Sprite(GameScreen.loadImage(156), Sprite.loadTable(74));
		// Open the starting screen
		changeScreen(GameScreen.startScreen);
	}

	/**
	 * Loads only when no subtitle is held, so callers must null subtitleImage first to force a
	 * reload after a language change. Language indexes 0 to 5 map to images 159 to 164; any other
	 * index leaves the field unchanged.
	 */
	public final void loadSubtitle()
	{
		if (subtitleImage == null)
		{
			switch (GameScreen.getLanguageIndex())
			{
			case 0:
				subtitleImage = GameScreen.loadImage(159);
				break;
			case 1:
				subtitleImage = GameScreen.loadImage(160);
				break;
			case 2:
				subtitleImage = GameScreen.loadImage(161);
				break;
			case 3:
				subtitleImage = GameScreen.loadImage(162);
				break;
			case 4:
				subtitleImage = GameScreen.loadImage(163);
				break;
			case 5:
				subtitleImage = GameScreen.loadImage(164);
				break;
			}
		}
	}

	/**
	 * Common reset used by every mode setup: clears the selection, sizes the disabled array and
	 * resets result to -1 through reset(). The soft-key bar is shown only when at least one label
	 * is non-null.
	 */
	public final void setupMenu(int itemCount, String leftLabel, String rightLabel, String message)
	{
		// Not drawn until the setup is complete
		ready = false;
		// The menu can be scrolled by default
		scrollable = true;
		maxItems = itemCount;
		this.itemCount = 0;
		selected = 0;
		disabled = new boolean[itemCount];
		this.message = message;
		reset();
		if (leftLabel == null && rightLabel == null)
			setVisible(false);
		else
			setVisible(true);
		setLeftLabel(leftLabel);
		setRightLabel(rightLabel);
	}

	/**
	 * Sets up mode 0. Callers then add items with addItem, up to maxItems.
	 */
	public final void setupList(int maxItems, String leftLabel, String rightLabel, String message)
	{
		mode = 0;

		setupMenu(maxItems, leftLabel, rightLabel, message);
		itemLabels = new String[maxItems];

		itemImage = GameScreen.loadImage(153);

		scrollTop = 0;
		// Number of rows that fit between title and bar, one pixel of gap per row. Example:
		// screenHeight 208, barHeight 16, titleHeight 60, fontHeight 14 gives (208-16-60-3)/15 = 8
		// rows.
		visibleRows = (GameScreen.screenHeight - barHeight - titleHeight - 3) / (GameScreen.fontHeight + 1);
		// itemCount here is the field, which setupMenu has just reset to 0, so the arrow loads
		// whenever visibleRows is positive.
		if (visibleRows > itemCount)
		{
			// Load the scroll arrow
			arrowImage = GameScreen.loadImage(154);
		}
		ready = true;
	}

	/**
	 * Adds one list item; items past maxItems are dropped silently.
	 */
	public final void addItem(String message)
	{
		if (itemCount >= maxItems)
			return;
		itemLabels[itemCount] = message;
		disabled[itemCount] = false;
		itemCount++;
	}

	/**
	 * Sets up mode 1 from an image holding itemCount frames side by side. centered shows only
	 * frame `selected`; otherwise a grid is drawn and moveCursor changes the selection.
	 */
	public final void setupImageScreen(int itemCount, boolean centered, int imageId, int selected, String leftLabel, String rightLabel, String message, int margin)
	{
		mode = 1;

		setupMenu(itemCount, leftLabel, rightLabel, message);
		this.itemCount = this.maxItems; // all slots are used
		this.centered = centered;
		this.selected = selected;
		this.margin = margin;
		itemImage = GameScreen.loadImage(imageId);
		ready = true;
	}

	/**
	 * Mode 2. The message is wrapped to screen width minus 28, matching the 14-pixel side margins
	 * of the clip used in paint. The message is passed as null to setupMenu, so paintBackdrop
	 * draws no fixed message.
	 */
	public final void setupCredits(int itemCount, String leftLabel, String rightLabel, String message)
	{
		mode = 2;

		setupMenu(itemCount, leftLabel, rightLabel, null);
		nextTick = GameScreen.now();
		scrollY = 0;
		// Get the message as lines and wait until it has scrolled out of the screen
		lines = GameScreen.wrapText(message, GameScreen.screenWidth - 28);
		ready = true;
	}

	public final void showSplash(int imageId)
	{
		// showSplash reads `screen`, so changeScreen must assign the new id before calling it.
		mode = 3;

		// The left label string 62 is the one visible soft key. menuActive below hides the bar on
		// every splash except screen 4.
		setupMenu(0, GameScreen.loadString(62), null, null);
		if (screen == 4)
		{
			// Show the menu soft buttons
			menuActive = true;
		}
		else
			menuActive = false;
		// Splashes other than screen 4 move on by themselves 1500 ms after setup (see update, mode
		// 3).
		nextTick = GameScreen.now() + 1500;
		itemImage = GameScreen.loadImage(imageId);
		ready = true;
	}

	public final void setupTimedMessage(int itemCount, String leftLabel, String rightLabel)
	{
		mode = 4;

		// Mode 4: one page per item, filled by addIdItem and then shown with selectPage.
		setupMenu(itemCount, leftLabel, rightLabel, null);
		itemIds = new int[itemCount];
		itemTexts = new String[itemCount];
		highlight = false;
		nextTick = GameScreen.now() + 1;
		ready = true;
	}

	/**
	 * Stores an image id and a text for one story page; ignored once maxItems pages exist.
	 */
	public final void addIdItem(int imageId, String message)
	{
		if (itemCount >= maxItems)
			return;
		// Store both data types
		itemIds[itemCount] = imageId;
		itemTexts[itemCount] = message;
		disabled[itemCount] = false;
		itemCount++;
	}

	/**
	 * Prepares page `item` for character-by-character reveal. On the first page the right key
	 * shows string 67; on later pages it shows string 10. Right on page 0 returns to the main menu
	 * (see onAction).
	 */
	public final void selectPage(int item)
	{
		pageIndex = item;
		if (item <= 0)
			setRightLabel(GameScreen.loadString(67));
		else
			setRightLabel(GameScreen.loadString(10));
		// Get images from constant IDs
		if (itemIds[item] != -1)
		{
			// A loaded image with id 226 also switches on highlighted text drawing for that page.
			itemImage = GameScreen.loadImage(itemIds[item]);
			// Image 226 gets highlighted text
			if (itemIds[item] == 226)
				highlight = true;
			else
				highlight = false;
		}
		else
			itemImage = null;
		// Pages are wrapped to the full screen width, unlike credits, and the reveal counters
		// restart at zero.
		lines = GameScreen.wrapText(itemTexts[item], GameScreen.screenWidth);
		revealCount = 0;
		revealedChars = 0;
	}

	public final void changeScreen(int screenId)
	{
		previousScreen = screen;
		screen = screenId;

		switch (screenId)
		{
		case 1:
			showSplash(146);
			break;
		case 2:
			showSplash(147);
			break;
		case 3:
			showSplash(148);
			break;
		case 4:
			showSplash(149);
			break;
		case 5:
			{
				// Main menu
				if(GameScreen.getLanguageIndex() == 1)
					setupList(6, GameScreen.loadString(62), null, null);
				else
					setupList(5, GameScreen.loadString(62), null, null);
				// Item order must match the selected cases in onAction screen 5. With language
				// index 1 the extra item sits at index 4, which moves the last item to index 5.
				addItem(GameScreen.loadString(66));
				addItem(GameScreen.loadString(64));
				addItem(GameScreen.loadString(36));
				addItem(GameScreen.loadString(20));
				if(GameScreen.getLanguageIndex() == 1)
					addItem(GameScreen.loadString(44));
				addItem(GameScreen.loadString(67));
				GameScreen.playSfx(0);
			}
			break;
		case 6:
			{
				// One more item when a saved record exists
				if (GameScreen.hasRecord(2))
				{
					// The item for string 41 is added first, so when record 2 exists, index 0
					// leads to screen 17 and index 1 starts a new game.
					setupList(2, GameScreen.loadString(62), GameScreen.loadString(10), null);
					addItem(GameScreen.loadString(41));
				}
				else
					setupList(1, GameScreen.loadString(62), GameScreen.loadString(10), null);
				addItem(GameScreen.loadString(66));
			}
			break;
		case 7:
			{
				setupList(2, GameScreen.loadString(62), GameScreen.loadString(10), null);
				addItem(GameScreen.loadString(71));
				addItem(GameScreen.loadString(0));
			}
			break;
		case 8:
			setupCredits(0, GameScreen.loadString(62), null, GameScreen.loadString(37));
			break;
		case 9:
			setupList(0, GameScreen.loadString(73), GameScreen.loadString(60), GameScreen.loadString(6));
			break;
		case 12:
			setupImageScreen(6, false, 152, 0, GameScreen.loadString(62), GameScreen.loadString(67), null, 2);
			break;
		case 13:
			// Two centered frames preselected from the current sound flag: 1 when sound is on, 0
			// when off. The left and right keys set the flag in onAction.
			setupImageScreen(2, true, 151, GameScreen.soundEnabled ? 1 : 0, GameScreen.loadString(63), GameScreen.loadString(61), GameScreen.loadString(9), 0);
			break;
		case 14:
			{
				// Text followed by the application version
				String text = GameScreen.loadString(1) + "\n\n(v" + GameScreen.app.getAppProperty("MIDlet-Version") + ")";
				// The version text comes from the MIDlet-Version application property, appended on
				// its own line after string 1.
				setupCredits(0, GameScreen.loadString(62), null, text);
			}
			break;
		case 16:
			setupList(0, GameScreen.loadString(62), null, GameScreen.loadString(26));
			break;
		case 17:
			setupList(0, GameScreen.loadString(62), GameScreen.loadString(10), GameScreen.loadString(5));
			break;
		case 18:
			setupList(0, GameScreen.loadString(18), GameScreen.loadString(24), GameScreen.loadString(27));
			break;
		case 19:
			setupCredits(0, GameScreen.loadString(62), null, GameScreen.loadString(21));
			break;
		case 20:
			setupList(0, GameScreen.loadString(18), GameScreen.loadString(69), GameScreen.loadString(8));
			break;
		case 21:
			setupList(0, GameScreen.loadString(67), GameScreen.loadString(18), GameScreen.loadString(4));
			break;
		case 22:
			setupList(0, GameScreen.loadString(62), null, GameScreen.loadString(72));
			break;
		case 23:
			setupImageScreen(1, true, 150, 0, GameScreen.loadString(73), GameScreen.loadString(10), null, 0);
			break;
		case 100:
			{
				// The amount of pages depends on the level
				switch (GameScreen.levelIndex)
				{
				// Story before a level. Each level with text has its own page list. pageIndex
				// chooses which page opens, so it must already be valid for the page count set
				// here.
				case 0:
					setupTimedMessage(4, GameScreen.loadString(62), GameScreen.loadString(10));
					addIdItem(-1, GameScreen.loadString(38));
					addIdItem(227, GameScreen.loadString(45));
					addIdItem(226, GameScreen.loadString(46));
					addIdItem(227, GameScreen.loadString(47));
					selectPage(pageIndex);
					break;
				case 2:
					setupTimedMessage(3, GameScreen.loadString(62), GameScreen.loadString(10));
					addIdItem(228, GameScreen.loadString(28));
					addIdItem(226, GameScreen.loadString(29));
					addIdItem(227, GameScreen.loadString(30));
					selectPage(pageIndex);
					break;
				case 5:
					setupTimedMessage(2, GameScreen.loadString(62), GameScreen.loadString(10));
					addIdItem(228, GameScreen.loadString(16));
					addIdItem(226, GameScreen.loadString(17));
					selectPage(pageIndex);
					break;
				case 7:
					setupTimedMessage(5, GameScreen.loadString(62), GameScreen.loadString(10));
					addIdItem(226, GameScreen.loadString(49));
					addIdItem(228, GameScreen.loadString(50));
					addIdItem(226, GameScreen.loadString(51));
					addIdItem(227, GameScreen.loadString(52));
					addIdItem(226, GameScreen.loadString(53));
					selectPage(pageIndex);
					break;
				case 10:
					setupTimedMessage(4, GameScreen.loadString(62), GameScreen.loadString(10));
					addIdItem(228, GameScreen.loadString(54));
					addIdItem(227, GameScreen.loadString(12));
					addIdItem(228, GameScreen.loadString(13));
					addIdItem(226, GameScreen.loadString(14));
					selectPage(pageIndex);
					break;
				default:
					// No pages for this level
					GameScreen.state = 2;
					// No menu is set up here; setting state 2 hands control away while mode and
					// screen keep their previous values.
					break;
				}
			}
			break;
		case 101:
			{
				switch (GameScreen.levelIndex)
				{
				case 3:
					setupTimedMessage(1, GameScreen.loadString(62), GameScreen.loadString(10));
					addIdItem(227, GameScreen.loadString(31));
					selectPage(pageIndex);
					break;
				case 4:
					setupTimedMessage(1, GameScreen.loadString(62), GameScreen.loadString(10));
					addIdItem(226, GameScreen.loadString(32));
					selectPage(pageIndex);
					break;
				case 8:
					setupTimedMessage(2, GameScreen.loadString(62), GameScreen.loadString(10));
					addIdItem(227, GameScreen.loadString(54));
					addIdItem(226, GameScreen.loadString(55));
					selectPage(pageIndex);
					break;
				case 9:
					setupTimedMessage(2, GameScreen.loadString(62), GameScreen.loadString(10));
					addIdItem(228, GameScreen.loadString(56));
					addIdItem(-1, GameScreen.loadString(57));
					selectPage(pageIndex);
					break;
				case 12:
					setupTimedMessage(2, GameScreen.loadString(62), GameScreen.loadString(10));
					addIdItem(226, GameScreen.loadString(22));
					addIdItem(228, GameScreen.loadString(23));
					selectPage(pageIndex);
					break;
				default:
					// Levels without a closing story go straight to screen 20.
					changeScreen(20);
					break;
				}
			}
			break;
		}
	}

	public final void onAction()
	{
		switch (screen)
		{
		// Splash chain 1 → 2 → 3 → 12. Each step waits for a non-negative result, which update
		// sets on timeout or on the confirm key.
		case 1:
			if (result != -1)
				changeScreen(2);
			break;
		case 2:
			if (result != -1)
				changeScreen(3);
			break;
		case 3:
			if (result != -1)
				changeScreen(12);
			break;
		case 4:
			if (result != -1)
				changeScreen(13);
			break;
		case 5:
			// Indexes follow the item order built in changeScreen(5). Index 4 differs by language
			// index: 23 with the extra item, screen 9 otherwise.
			switch (selected)
			{
			case 0:
				changeScreen(6);
				break;
			case 1:
				changeScreen(7);
				break;
			case 2:
				changeScreen(8);
				break;
			case 3:
				changeScreen(19);
				break;
			case 4:
				if(GameScreen.getLanguageIndex() == 1)
					changeScreen(23);
				else
					changeScreen(9);
				break;
			case 5:
				changeScreen(9);
				break;
			}
			break;
		case 6:
			// resetProgress runs before either choice, including before record 2 is loaded on
			// screen 17.
			if (result == 0)
			{
				GameScreen.resetProgress();
				if (GameScreen.hasRecord(2))
				{
					switch (selected)
					{
					case 0:
						changeScreen(17);
						break;
					case 1:
						// New game
						GameScreen.levelIndex = 0;
						changeScreen(100);
						break;
					}
				}
				else
				{
					switch (selected)
					{
					case 0:
						// New game
						GameScreen.levelIndex = 0;
						changeScreen(100);
						break;
					}
				}
			}
			else
				changeScreen(5);
			break;
		case 7:
			if (result == 0)
			{
				switch (selected)
				{
				case 0:
					changeScreen(13);
					break;
				case 1:
					changeScreen(14);
					break;
				}
			}
			else
				changeScreen(5);
			break;
		case 8:
			changeScreen(5);
			break;
		case 9:
			// Screen 9 has left label string 73; left sets state 4, while right returns to
			// whichever screen opened it.
			if (result == 0)
				GameScreen.state = 4;
			else
				changeScreen(previousScreen);
			break;
		case 12:
			if (result == 0)
			{
				// The selected frame index becomes the language index, and is saved with record 1.
				MADResource.setLanguageIndex(selected);
				GameScreen.saveRecord(1);
				// Reload the subtitle for the new choice
				subtitleImage = null;
				// The subtitle must be cleared first, because loadSubtitle only loads when none is
				// held.
				loadSubtitle();
				changeScreen(4);
			}
			else
				changeScreen(9);
			break;
		case 13:
			if (result == 0)
			{
				GameScreen.soundEnabled = true;
				GameScreen.playSfx(0);
			}
			else
			{
				GameScreen.soundEnabled = false;
				GameScreen.stopSfx();
			}
			GameScreen.saveRecord(1);
			// previousScreen is 7 only when the sound screen was opened from the options list;
			// from the start-up chain it is 4, which leads on to the main menu.
			if(previousScreen == 7)
				changeScreen(7);
			else
				changeScreen(5);
			break;
		case 14:
			changeScreen(7);
			break;
		case 16:
			changeScreen(5);
			break;
		case 17:
			if (result == 0)
			{
				GameScreen.loadRecord(2);
				changeScreen(100);
			}
			else
				changeScreen(6);
			break;
		case 18:
			if (result == 0)
				changeScreen(100);
			else
				changeScreen(21);
			break;
		case 19:
			changeScreen(5);
			break;
		case 20:
			if (result == 0)
			{
				changeScreen(100);
			}
			else
			{
				GameScreen.saveRecord(2);
				changeScreen(18);
			}
			break;
		case 21:
			if (result == 0)
				changeScreen(6);
			else
				changeScreen(100);
			break;
		case 22:
			if (result == 0)
				changeScreen(5);
			break;
		case 23:
			if (result == 0)
			{
				final String url = "http://portal.example/0/accueil/Retour?SA=EXTJEUXMOBI";
				// On ConnectionNotFoundException the state is left as is; either way control goes
				// back to the main menu.
				try
				{
					GameScreen.app.platformRequest(url);
					// Exit the MIDlet
					GameScreen.state = 4;
				}
				catch (ConnectionNotFoundException cnfe)
				{
				}
			}
			changeScreen(5);
			break;
		case 100:
			if (result == 0)
			{
				// maxItems holds the page count given to setupTimedMessage. Example: level 0 has 4
				// pages, so pages 0 to 2 step forward and page 3 starts the level.
				if (pageIndex < maxItems - 1)
				{
					pageIndex++;
					changeScreen(screen);
				}
				else
				{
					// Launch the game; the next story starts at its first page
					pageIndex = 0;
					// pageIndex is cleared before leaving so that the next story opens at its
					// first page.
					GameScreen.state = 2;
				}
			}
			else
			{
				if (pageIndex > 0)
				{
					pageIndex--;
					changeScreen(screen);
				}
				else
				{
					changeScreen(5);
				}
			}
			break;
		case 101:
			if (result == 0)
			{
				if (pageIndex < maxItems - 1)
				{
					pageIndex++;
					changeScreen(screen);
				}
				else
				{
					// The next story starts at its first page
					pageIndex = 0;
					// Chooses screen 20 while levelIndex is below a quarter of levelData's length,
					// and screen 22 otherwise.
					if (GameScreen.levelIndex < GameScreen.levelData.length / 4)
						changeScreen(20);
					else
						changeScreen(22);
				}
			}
			else
			{
				if (pageIndex > 0)
				{
					pageIndex--;
					changeScreen(screen);
				}
				else
				{
					changeScreen(5);
				}
			}
			break;
		}
	}

	public final void scrollList()
	{
		if (!scrollable || maxItems <= 1)
			return;

		// Kept so a downward search that finds no enabled item can restore the old selection.
		final int saved = selected;
		if (GameScreen.keysPressed == 4)
		{
			while (selected > 0)
			{
				selected--;
				// If an item is disabled, go further
				if (!disabled[selected])
					break;
			}
			// Moving up, the loop stops at index 0 even if that item is disabled. The window
			// scrolls by at most one row per key press.
			if (selected < 0)
				selected = saved;
			if (selected - scrollTop < 0)
			{
				scrollTop--;
				if (scrollTop < 0)
					scrollTop = 0;
			}
		}
		else if (GameScreen.keysPressed == 8)
		{
			while (selected < itemCount - 1)
			{
				selected++;
				if (!disabled[selected])
					break;
			}
			// Moving down, the selection is restored when the walk ends on a disabled item, for
			// example when every item below is disabled.
			if (disabled[selected])
				selected = saved;
			if (selected - scrollTop >= visibleRows)
			{
				scrollTop++;
				if (scrollTop >= itemCount)
					scrollTop = itemCount - 1;
			}
		}
	}

	public final void moveCursor()
	{
		// If there is less than 2 items, or the menu is not scrollable, don't bother
		if (!scrollable || maxItems <= 1)
			return;
		// Key code 1 moves to the previous frame and 2 to the next, wrapping at both ends. Only
		// one disabled neighbour is skipped per press.
		if (GameScreen.keysPressed == 1)
		{
			selected--;
			if (selected < 0)
				selected = itemCount - 1;
			if (disabled[selected])
				selected--;
			if (selected < 0)
				selected = itemCount - 1;
		}
		else if (GameScreen.keysPressed == 2)
		{
			selected++;
			if (selected >= itemCount)
				selected = 0;
			if (disabled[selected])
				selected++;
			if (selected >= itemCount)
				selected = 0;
		}
	}

	public final void update()
	{
		checkSoftKeys();

		// Don't process input during a transition
		if (GameScreen.transitionPhase != -1)
			return;
		// Key code 16 acts as the left key. The second test fires when the bar is visible and
		// result was already set. Soft keys are read above, before the transition guard.
		if (GameScreen.keysPressed == 16 || (getVisible() && result != -1))
		{
			result = 0;
			onAction();
		}
		if (ready)
		{
			switch (mode)
			{
			case 0:
				// Scroll the list
				scrollList();
				// Sparkles animate in list, image and credits modes, and on splash screen 4, but
				// not in mode 4.
				updateSparkles();
				break;
			case 1:
				// Move the cursor
				if (!centered)
					moveCursor();
				updateSparkles();
				break;
			case 2:
				// Scroll the credits
				if (GameScreen.now() >= nextTick + 10)
				{
					// Moves up one pixel at most once every 10 ms. The end test uses the cursorY
					// left by the last paint (titleHeight here), so the scroll runs for the text
					// height plus the visible area. Example: 10 lines of 14, screen 208, title 60,
					// bar 16 gives 140 + 132 = 272 steps. Then result 1 triggers onAction.
					nextTick = GameScreen.now();
					scrollY--;

					if (scrollY <= -(lines.length * GameScreen.fontHeight + (GameScreen.screenHeight - cursorY - barHeight)))
					{
						result = 1;
						onAction();
					}
				}
				updateSparkles();
				break;
			case 3:
				// Move to the next screen after a few seconds
				if (screen == 4)
				{
					// No timeout, just sparkles
					updateSparkles();
				}
				else if (GameScreen.now() >= nextTick)
				{
					// Timed splashes go through onAction with result 0, the same path as the
					// confirm key.
					result = 0;
					onAction();
				}
				break;
			case 4:
				// Reveal text one character at a time
				if (GameScreen.now() >= nextTick)
				{
					// One more character shows each time the 1 ms tick passes, until the page
					// text's length is reached.
					if (revealedChars < itemTexts[pageIndex].length())
						revealedChars++;
					nextTick = GameScreen.now() + 1;
				}
				break;
			}
		}
	}

	public final void paint(Graphics g)
	{
		if (!ready)
			return;

		cursorY = 0;

		switch (mode)
		{
		case 0:
			// List of items
			{
				// Height of the list area: shown rows times row pitch, plus 3. It is passed to
				// paintBackdrop as the block to place below the title.
				final int middleHeight = (GameScreen.fontHeight + 1) * (visibleRows > itemCount ? itemCount : visibleRows) + 3;

				paintBackdrop(g, middleHeight);

				// On return from paintBackdrop, cursorY is the top of the list block; the
				// one-pixel step leaves room above the first row.
				cursorY++;
				int i;
				for (i = scrollTop; i < itemCount && i - scrollTop < visibleRows; i++)
				{
					// Disabled items are marked with itemImage on both sides of the label, 5
					// pixels away from the text.
					if (disabled[i])
					{
						g.drawImage(itemImage, GameScreen.screenWidth / 2 - GameScreen.font.stringWidth(itemLabels[i]) / 2 - itemImage.getWidth() - 5, cursorY + ((GameScreen.fontHeight - itemImage.getHeight()) >> 1), 0);
						g.drawImage(itemImage, GameScreen.screenWidth / 2 + GameScreen.font.stringWidth(itemLabels[i]) / 2 + 5, cursorY + ((GameScreen.fontHeight - itemImage.getHeight()) >> 1), 0);
					}
					// Each label is drawn twice: a light copy offset by one pixel, then the main
					// copy. It is brown normally, and black on the rounded highlight of the
					// selected row.
					int color = 0x8E5414;
					g.setColor(0xF0C897);
					if (i == selected)
					{
						final int width = GameScreen.screenWidth - 14 * 2;
						g.fillRoundRect((GameScreen.screenWidth - width) >> 1, cursorY - 1, width, GameScreen.fontHeight + 1, 12, 12);
						color = 0x000000;
					}
					g.setColor(0xD3C9BB);
					GameScreen.drawText(g, itemLabels[i], (GameScreen.screenWidth >> 1) + 1, cursorY + 1, Graphics.HCENTER | Graphics.TOP);
					g.setColor(color);
					if (itemLabels[i] != null)
						GameScreen.drawText(g, itemLabels[i], GameScreen.screenWidth / 2, cursorY, Graphics.HCENTER | Graphics.TOP);
					cursorY += GameScreen.fontHeight + 1;
				}
				// Steps back to the last drawn row. i now points past the last shown item, which
				// the arrow tests below use.
				cursorY -= GameScreen.fontHeight + 1;

				// Show arrow(s) in case the list is scrollable
				if (i < itemCount)
					GameScreen.drawFrame(g, arrowImage, 2, 0, 0, GameScreen.screenWidth - (arrowImage.getWidth() >> 1) - 5, titleHeight + (middleHeight >> 1), Graphics.LEFT | Graphics.TOP);
				// An arrow at the index 0 position shows more items below; one at index 1 shows
				// items above when the window is scrolled.
				if (scrollTop > 0)
					GameScreen.drawFrame(g, arrowImage, 2, 1, 0, GameScreen.screenWidth - (arrowImage.getWidth() >> 1) - 5, titleHeight + (middleHeight >> 1) - arrowImage.getHeight() - 1, Graphics.LEFT | Graphics.TOP);
			}
			break;
		case 1:
			// Horizontal
			if (itemImage != null)
			{
				int maxPerLine = 0, linesUsed = 0, index = 0;

				// Frame width is the strip width divided by itemCount; the strip is assumed to
				// hold frames of equal width.
				cursorX = margin + itemImage.getWidth() / itemCount; // width of one frame plus the margin
				cursorY += 3;
				if (centered)
				{
					paintBackdrop(g, itemImage.getHeight());
					// Black area above the bar on screen 23
					if (screen == 23)
					{
						// Screen 23 blacks out everything above the bar and centers its single
						// frame in that space, drawn over the backdrop.
						g.setColor(0x000000);
						g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight - barHeight);
						cursorY = (GameScreen.screenHeight - barHeight - itemImage.getHeight()) >> 1;
					}
					cursorX = (GameScreen.screenWidth - itemImage.getWidth() / itemCount) >> 1;

					GameScreen.drawFrame(g, itemImage, itemCount, selected, 0, cursorX, cursorY, Graphics.LEFT | Graphics.TOP);
				}
				else
				{
					final int itemOff = itemImage.getWidth() / itemCount;

					// At most 3 frames per row. Example: strip width 180 with 6 items gives frames
					// of 30; a 176-wide screen with margin 2 fits (176-4)/30 = 5, capped to 3, so
					// 2 rows.
					maxPerLine = (GameScreen.screenWidth - (margin << 1)) / itemOff;
					if (maxPerLine > 3)
						maxPerLine = 3;
					linesUsed = itemCount / maxPerLine;
					if ((itemCount % maxPerLine) != 0)
						linesUsed++;
					paintBackdrop(g, itemImage.getHeight() * linesUsed);
					for (int y = 0; y < linesUsed; y++)
					{
						// The last row holds only the leftover frames, for example 1 when 7 items
						// fill rows of 3.
						if (y == linesUsed - 1)
							maxPerLine = itemCount - y * maxPerLine;
						// cursorX is reset for each line to center the line as a whole
						cursorX = (GameScreen.screenWidth - (maxPerLine * (itemOff + margin))) >> 1;
						for (int x = 0; x < maxPerLine; x++, index++)
						{
							GameScreen.drawFrame(g, itemImage, itemCount, index, 0, cursorX, cursorY, Graphics.LEFT | Graphics.TOP);
							if (index == selected)
							{
								g.setColor(0xFFFFFF);
								g.drawRect(cursorX, cursorY, itemImage.getWidth() / itemCount - 1, itemImage.getHeight() - 1);
							}
							cursorX += itemOff + margin;
						}
						cursorY += itemImage.getHeight() + margin;
					}
				}
			}
			break;
		case 2:
			// Credits
			paintBackdrop(g, 0);
			// Lines
			g.setClip(14, cursorY + 1, GameScreen.screenWidth - 14 * 2, GameScreen.screenHeight - cursorY - barHeight - 3);
			g.setColor(0x8E5814);
			// Text starts at the top of the bar and rises as scrollY turns more negative; the clip
			// above keeps it inside the panel between the title and the bar.
			GameScreen.drawLines(g, lines, GameScreen.screenWidth / 2, GameScreen.screenHeight - barHeight + scrollY, Graphics.HCENTER | Graphics.TOP);
			break;
		case 3:
			// Splash
			switch (screen)
			{
			// Splash background colour by screen. Screen 4 also draws title, subtitle, sparkles
			// and the soft-key bar, with its image resting on the bar.
			case 1:
				g.setColor(0x22263D);
				break;
			case 2:
			case 3:
				g.setColor(0xFFFFFF);
				break;
			case 4:
				g.setColor(0x000000);
				break;
			}
			g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			if (screen != 4)
				g.drawImage(itemImage, GameScreen.screenWidth - itemImage.getWidth() >> 1, GameScreen.screenHeight - itemImage.getHeight() >> 1, 0);
			else
			{
				g.drawImage(itemImage, GameScreen.screenWidth - itemImage.getWidth() >> 1, GameScreen.screenHeight - barHeight - itemImage.getHeight(), 0);
				g.drawImage(titleImage, GameScreen.screenWidth - titleImage.getWidth() >> 1, 0, 0);
				g.drawImage(subtitleImage, GameScreen.screenWidth - subtitleImage.getWidth() >> 1, titleImage.getHeight() - subtitleImage.getHeight(), 0);
				// Sparkles
				for (int i = 0; i < sparkles.length; i++)
					sparkles[i].paintFrame(g, sparkleX[i], sparkleY[i]);
				// Use the buttons
				paintSoftKeys(g);
			}
			break;
		case 4:
			// Lines revealed character by character, with new lines
			paintTiled(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight - barHeight - 1);
			g.setColor(0x000000);
			// drawWrappedText gets the reveal counters; revealCount grows by one on each paint
			// where it returns false.
			if (!GameScreen.drawWrappedText(g, lines, revealCount, revealedChars, 1, 1, GameScreen.screenWidth - 2, GameScreen.screenHeight - 2 - barHeight - GameScreen.fontHeight, itemImage, highlight, 0))
				revealCount++;
			paintSoftKeys(g);
			break;
		}
	}

	// This paints the background for almost every screen type
	public final int paintBackdrop(Graphics g, int imageSize)
	{
		int params = 0;
		// Clear the screen
		g.setColor(0x000000);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		// cursorY is first used to collect the free height: the full screen minus image, message,
		// bar and title.
		cursorY = GameScreen.screenHeight;
		// Image list, has priority
		if (imageSize != 0)
		{
			params = 2;
			cursorY -= imageSize;
		}
		// Text message, has lower priority
		if (message != null)
		{
			if (params == 0)
				params = 2;
			else
				params++;
			lines = GameScreen.wrapText(message, GameScreen.screenWidth - 4);
			cursorY -= lines.length * GameScreen.fontHeight;
		}
		// Empty space for the bottom bar
		if (visible)
			cursorY -= barHeight;
		// Main title
		g.drawImage(titleImage, GameScreen.screenWidth - titleImage.getWidth() >> 1, 0, 0);
		// The language screen (12) shows no subtitle, since the subtitle depends on the language
		// being chosen.
		if (screen != 12)
			g.drawImage(subtitleImage, GameScreen.screenWidth - subtitleImage.getWidth() >> 1, titleImage.getHeight() - subtitleImage.getHeight(), 0);
		// Sparkles
		for (int i = 0; i < sparkles.length; i++)
			sparkles[i].paintFrame(g, sparkleX[i], sparkleY[i]);
		cursorY -= titleHeight;
		// Create the middle part
		paintTiled(g, 3, titleHeight, GameScreen.screenWidth - 3 * 2, GameScreen.screenHeight - barHeight - titleHeight - 1);
		paintFrame(g, 3, titleHeight, GameScreen.screenWidth - 3 * 2, GameScreen.screenHeight - barHeight - titleHeight - 1);
		// Set the position of the following elements
		if (params != 0)
		{
			// Integer division, so any remainder pixels end up below the last block.
			final int verticalMargin = cursorY / params;

			cursorY = titleHeight + verticalMargin;
			// Draw the text message
			if (message != null)
			{
				g.setColor(0x8E5814);
				GameScreen.drawLines(g, lines, GameScreen.screenWidth / 2, cursorY, Graphics.HCENTER | Graphics.TOP);
				cursorY += lines.length * GameScreen.fontHeight;
				cursorY += verticalMargin;
			}
		}
		else
			cursorY = titleHeight;
		// Use the buttons
		paintSoftKeys(g);
		return cursorY;
	}

	final void paintTiled(Graphics g, final int x, final int y, final int width, final int height)
	{
		// Frame 4 is the fill tile; the clip cuts the partial tiles at the right and bottom edges
		// and is restored to the full screen afterwards.
		tileSprite.selectFrame(4);
		g.setClip(x, y, width, height);
		for (int w = y; w < y + height; w += tileSprite.frameH)
		{
			for (int i = x; i < x + width; i += tileSprite.frameW)
				tileSprite.paint(g, i, w);
		}
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

	}

	final void paintFrame(Graphics g, final int x, final int y, final int width, final int height)
	{
		// A one-pixel outline, with frames 0 to 3 drawn at the top-left, top-right, bottom-left
		// and bottom-right corners.
		g.setColor(0xA59C7B);
		g.drawRect(x, y, width - 1, height - 1);
		// Paint the 4 corners
		tileSprite.selectFrame(0);
		tileSprite.paint(g, x, y);
		tileSprite.selectFrame(1);
		tileSprite.paint(g, x + width - tileSprite.frameW, y);
		tileSprite.selectFrame(2);
		tileSprite.paint(g, x, y + height - tileSprite.frameH);
		tileSprite.selectFrame(3);
		tileSprite.paint(g, x + width - tileSprite.frameW, y + height - tileSprite.frameH);
	}

	public final void updateSparkles()
	{
		for (int i = 0; i < sparkles.length; i++)
		{
			// A sparkle jumps to a new random spot in the title area each time advance reports a
			// completed sequence.
			if (sparkles[i].advance()) // has completed a frame sequence
			{
				// Change position
				sparkleX[i] = Math.abs(GameScreen.random.nextInt() % GameScreen.screenWidth);
				sparkleY[i] = Math.abs(GameScreen.random.nextInt() % titleHeight);
			}
		}
	}

	final void reset()
	{
		// menuActive is turned back on here; showSplash turns it off again for splashes other than
		// screen 4.
		visible = false;
		menuActive = true;
		result = -1;
	}

	public final void checkSoftKeys()
	{
		if (!visible)
		{
			return;
		}
		// Key code 32 gives result 0 and code 64 gives result 1, each only when the matching label
		// exists. onAction runs at once.
		switch (GameScreen.keysPressed)
		{
		case 32:
			if (leftLabel != null)
			{
				result = 0;
				onAction();
			}
			break;
		case 64:
			if (rightLabel != null)
			{
				result = 1;
				onAction();
			}
			break;
		}
	}

	public final void paintSoftKeys(Graphics g)
	{
		if (!visible)
			return;

		if (!menuActive)
            return;

		// The bar fills the bottom barHeight pixels. Labels sit on the last fontHeight pixels, 4
		// pixels in from each side.
		int barY = GameScreen.screenHeight - barHeight;
		int height = GameScreen.fontHeight;
		int textY = GameScreen.screenHeight - height;

		g.setColor(0xF7EFBD);
		g.fillRect(0, barY, GameScreen.screenWidth, barHeight);
		g.setColor(0x8E5814);
		if (leftLabel != null)
		{
			GameScreen.drawText(g, leftLabel, 4, textY, Graphics.LEFT | Graphics.TOP);
		}
		if (rightLabel != null)
		{
			GameScreen.drawText(g, rightLabel, GameScreen.screenWidth - 4, textY, Graphics.RIGHT | Graphics.TOP);
		}
	}

	public final void setVisible(boolean visible)
	{
		// Showing the bar clears any pending result so an old key press is not acted on.
		this.visible = visible;
		if (visible)
			result = -1;
	}

	public final boolean getVisible()
	{
		return visible;
	}

	public final void setLeftLabel(String leftLabel)
	{
		this.leftLabel = leftLabel;
	}

	public final void setRightLabel(String rightLabel)
	{
		this.rightLabel = rightLabel;
	}
}
