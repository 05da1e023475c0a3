/*
 * Starts with "5" stored as the progress record and checks that every level is unlocked. It then
 * chooses the last level in level select, wins it by killing its waves, and checks that fire does
 * not close the closing text until it has scrolled to its end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class LastLevelTest
{
	@Test
	public void storedProgressUnlocksLevelsAndWinningTheLastScrollsTheClosingText() throws Exception
	{
		Phone.start("SAMPLEUSER", "5");
		Phone.awaitMainMenu();
		Vector levels = LevelManager.getInstance().getLevels();
		for (int i = 0; i < levels.size(); i++)
		{
			assertTrue(((EntityDef)levels.elementAt(i)).unlocked);
		}
		Phone.press(Phone.FIRE);
		// One press of right per level is enough to reach the last index from 0; MenuTest shows
		// the index stays at the last level rather than wrapping.
		for (int i = 0; i < levels.size(); i++)
		{
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.FIRE);
		Phone.await("the last level", 20000, new Phone.Condition()
		{
			public boolean holds()
			{
				return GameLoop.getInstance().getState() == 2 && Phone.current() == GameView.getInstance();
			}
		});
		assertEquals(levels.size() - 1, LevelManager.getInstance().getCurrentIndex());
		while (GameLoop.getInstance().getProgress() == 0)
		{
			Phone.destroyCurrentWave();
		}
		// Winning the last level writes "5", the value already stored.
		assertEquals("5", Phone.record("m3gworksArmorEliteDB", 2));
		Phone.await("the closing text to scroll", 10000, new Phone.Condition()
		{
			public boolean holds()
			{
				return Menu.getInstance().isActive() && Menu.getInstance().scrollOffset < -5;
			}
		});
		// Fire while the text is still scrolling leaves the menu open.
		Phone.press(Phone.FIRE);
		assertTrue(Menu.getInstance().isActive());
		Phone.await("the closing text's end", 40000, new Phone.Condition()
		{
			public boolean holds()
			{
				return !Menu.getInstance().overflowBottom;
			}
		});
		Phone.press(Phone.FIRE);
		Phone.awaitMainMenu();
	}
}
