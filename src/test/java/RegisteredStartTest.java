/*
 * Starts with a registration mark stored and checks that the main menu comes up on GameMenuCanvas
 * with its entries drawn, judged by more than 500 opaque white pixels in its offscreen buffer.
 */
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RegisteredStartTest
{
	@Test
	public void startWithTheMarkStoredReachesTheMainMenuWithItsEntriesShown() throws Exception
	{
		Phone.start("SAMPLEUSER");
		Phone.awaitMainMenu();
		assertSame(GameMenuCanvas.getInstance(), Phone.current());
		// the entries are drawn with the white glyph strips
		Image screen = (Image)Phone.field(GameMenuCanvas.getInstance(), "offscreenBuffer");
		// The whole buffer is read as ARGB ints, in which 0xffffffff is opaque white.
		int[] pixels = new int[screen.getWidth() * screen.getHeight()];
		screen.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
		int white = 0;
		for (int i = 0; i < pixels.length; i++)
		{
			white += pixels[i] == 0xffffffff ? 1 : 0;
		}
		assertTrue("white pixels " + white, white > 500);
	}
}
