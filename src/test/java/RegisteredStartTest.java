import static org.junit.Assert.assertSame;

import org.junit.Test;

public class RegisteredStartTest
{
	@Test
	public void startWithTheMarkStoredReachesTheMainMenu() throws Exception
	{
		Phone.start("SAMPLEUSER");
		Phone.awaitMainMenu();
		assertSame(GameMenuCanvas.getInstance(), Phone.current());
	}
}
