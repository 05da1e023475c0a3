/*
 * Starts the game, chooses the main menu's last entry with 2 and fire, waits until the game's
 * MIDlet is no longer current, and checks the menu's border image has been released.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitReleasesTheImagesAndEndsTheMidlet() throws Exception
	{
		Phone.start("SAMPLEUSER");
		Phone.awaitMainMenu();
		Phone.press('2');
		Phone.press(Phone.FIRE);
		Phone.await("the MIDlet to end", 5000, new Phone.Condition()
		{
			public boolean holds()
			{
				return MIDletBridge.getCurrentMIDlet() != GameMIDlet.getInstance();
			}
		});
		assertNull(GameMenuCanvas.borderLineImage);
	}
}
