/*
 * Tests of the main menu and its sub-screens on one MIDlet started with a registration mark. Each
 * test begins at the main menu with input unlocked and has to end there for the next one. Private
 * GameMenuCanvas fields are read by reflection through Phone.field, and open() presses 8 until
 * menuIndex matches the entry and then fires.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest
{
	@BeforeClass
	public static void startRegistered() throws Exception
	{
		Phone.start("SAMPLEUSER");
	}

	@Before
	public void atTheMainMenu() throws Exception
	{
		Phone.awaitMainMenu();
	}

	private static int intField(String name) throws Exception
	{
		return ((Integer)Phone.field(GameMenuCanvas.getInstance(), name)).intValue();
	}

	private static boolean flag(String name) throws Exception
	{
		return ((Boolean)Phone.field(GameMenuCanvas.getInstance(), name)).booleanValue();
	}

	/** Moves the main menu's selection to the entry and opens it. */
	private static void open(int entry) throws Exception
	{
		// Uses only 8, relying on the selection wrapping, so the entry is reached from any
		// starting index.
		while (intField("menuIndex") != entry)
		{
			Phone.press('8');
		}
		Phone.press(Phone.FIRE);
	}

	@Test
	public void selectionWrapsRoundBothWays() throws Exception
	{
		assertEquals(0, intField("menuIndex"));
		// 2 from entry 0 wraps to the last entry, and DOWN from there wraps back to 0.
		Phone.press('2');
		assertEquals(TextRenderer.mainMenuItems.length - 1, intField("menuIndex"));
		Phone.press(Phone.DOWN);
		assertEquals(0, intField("menuIndex"));
	}

	@Test
	public void levelSelectBrowsesAndALockedLevelDoesNotStart() throws Exception
	{
		open(0);
		assertEquals(GameMenuCanvas.STATE_MENU_LEVELS, Phone.menuState());
		// 6 moves the selection to level 1; fire on it must leave the state unchanged.
		Phone.press('6');
		assertEquals(1, intField("levelIndex"));
		Phone.press(Phone.FIRE);
		assertEquals(GameMenuCanvas.STATE_MENU_LEVELS, Phone.menuState());
		// Eight presses must land on the last index, so the level index stops at the end instead
		// of wrapping.
		for (int i = 0; i < 8; i++)
		{
			Phone.press(Phone.RIGHT);
		}
		assertEquals(LevelManager.getInstance().getLevels().size() - 1, intField("levelIndex"));
		Phone.press('4');
		assertEquals(LevelManager.getInstance().getLevels().size() - 2, intField("levelIndex"));
		// Soft right backs out to the main menu.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(GameMenuCanvas.STATE_MENU_MAIN, Phone.menuState());
	}

	@Test
	public void optionsCancelledKeepTheSavedValuesAndSavedChangeThem() throws Exception
	{
		// The getters' values before editing, used to show that cancelling keeps them and saving
		// flips them.
		boolean sound = GameMenuCanvas.getInstance().isSoundOn();
		boolean vibration = GameMenuCanvas.getInstance().isVibrationOn();
		int difficulty = GameMenuCanvas.getInstance().getDifficulty();
		open(1);
		assertEquals(GameMenuCanvas.STATE_MENU_OPTIONS, Phone.menuState());
		// 4 flips sound, 8 moves to vibration and 6 flips it, then 8 moves to difficulty and fire
		// flips it; before saving, only the soundOn field shows the change.
		Phone.press('4');
		Phone.press('8');
		Phone.press('6');
		Phone.press('8');
		Phone.press(Phone.FIRE);
		assertEquals(!sound, flag("soundOn"));
		// Soft right cancels: the getters keep their values, and reopening shows the saved sound
		// again.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(GameMenuCanvas.STATE_MENU_MAIN, Phone.menuState());
		assertEquals(sound, GameMenuCanvas.getInstance().isSoundOn());
		assertEquals(vibration, GameMenuCanvas.getInstance().isVibrationOn());
		assertEquals(difficulty, GameMenuCanvas.getInstance().getDifficulty());

		open(1);
		assertEquals(sound, flag("soundOn"));
		// The same edits with the arrow key codes instead of digits, this time saved with soft
		// left, so all three come out flipped.
		Phone.press(Phone.LEFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(GameMenuCanvas.STATE_MENU_MAIN, Phone.menuState());
		assertEquals(!sound, GameMenuCanvas.getInstance().isSoundOn());
		assertEquals(!vibration, GameMenuCanvas.getInstance().isVibrationOn());
		assertEquals(1 - difficulty, GameMenuCanvas.getInstance().getDifficulty());
	}

	@Test
	public void helpTabsScrollTheirTextsAndReturn() throws Exception
	{
		open(2);
		assertEquals(GameMenuCanvas.STATE_MENU_HELP, Phone.menuState());
		int[] tabs = {GameMenuCanvas.STATE_MENU_HELP_STORY, GameMenuCanvas.STATE_MENU_HELP_MISSION, GameMenuCanvas.STATE_MENU_HELP_CONTROLS};
		// how to play fits the panel; the overview and the controls are longer and scroll
		boolean[] longer = {true, false, true};
		for (int i = 0; i < tabs.length; i++)
		{
			assertEquals(i, intField("subMenuIndex"));
			Phone.press(Phone.FIRE);
			assertEquals(tabs[i], Phone.menuState());
			// Only the longer texts can scroll down at first, and none can scroll up from offset
			// 0.
			assertEquals(longer[i], flag("canScrollDown"));
			assertFalse(flag("canScrollUp"));
			// 8 lowers the offset by one where the text scrolls and leaves 0 where it fits; 2 then
			// brings it back to 0.
			Phone.press('8');
			assertEquals(longer[i] ? -1 : 0, intField("scrollOffset"));
			assertEquals(longer[i], flag("canScrollUp"));
			Phone.press('2');
			assertEquals(0, intField("scrollOffset"));
			Phone.press(Phone.SOFT_RIGHT);
			assertEquals(GameMenuCanvas.STATE_MENU_HELP, Phone.menuState());
			// Returning from a tab puts the selection back on the first tab, so i + 1 presses of 8
			// select the next one: after tab 1, two presses give index 2.
			for (int j = 0; j <= i; j++)
			{
				Phone.press('8');
			}
		}
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(GameMenuCanvas.STATE_MENU_MAIN, Phone.menuState());
	}

	@Test
	public void moreGamesCyclesThroughItsEntries() throws Exception
	{
		open(3);
		assertEquals(GameMenuCanvas.STATE_MENU_AD, Phone.menuState());
		Phone.press('4');
		// 4 from entry 0 wraps to the last description; two presses of 6 then wrap to 0 and step
		// on to 1.
		assertEquals(TextRenderer.gameDescriptions.length - 1, intField("adIndex"));
		Phone.press('6');
		Phone.press('6');
		assertEquals(1, intField("adIndex"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(GameMenuCanvas.STATE_MENU_MAIN, Phone.menuState());
	}

	@Test
	public void creditsScrollAndReturn() throws Exception
	{
		open(4);
		assertEquals(GameMenuCanvas.STATE_MENU_CREDITS, Phone.menuState());
		assertTrue(flag("canScrollDown"));
		Phone.press('8');
		assertEquals(-1, intField("scrollOffset"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(GameMenuCanvas.STATE_MENU_MAIN, Phone.menuState());
		// Leaving the credits puts the scroll offset back to 0.
		assertEquals(0, intField("scrollOffset"));
	}
}
