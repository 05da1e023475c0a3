import static org.junit.Assert.assertSame;

import org.junit.Test;

public class RegisteredStartTest
{
	@Test
	public void startWithTheMarkStoredReachesTheMainMenu() throws Exception
	{
		Phone.start("SAMPLEUSER");
		Phone.await("the main menu", 10000, new Phone.Condition()
		{
			public boolean holds() throws Exception
			{
				return Phone.current() == GameMenuCanvas.getInstance() && Phone.menuState() == GameMenuCanvas.STATE_MENU_MAIN;
			}
		});
		assertSame(GameMenuCanvas.getInstance(), Phone.current());
	}
}
