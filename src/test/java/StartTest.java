/*
 * Starts the phone with a null argument, then waits up to 5000 ms per step, in order, for menu
 * state 901 with a game instance, then state 902, then a current RegistrationForm, and asserts
 * that form is shown.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startPassesBothSplashScreensToTheRegistrationCheck() throws Exception
	{
		Phone.start(null);
		Phone.await("splash 901", 5000, new Phone.Condition()
		{
			public boolean holds() throws Exception
			{
				return GameMIDlet.getInstance() != null && Phone.menuState() == 901;
			}
		});
		Phone.await("splash 902", 5000, new Phone.Condition()
		{
			public boolean holds() throws Exception
			{
				return Phone.menuState() == 902;
			}
		});
		Phone.await("the registration form", 5000, new Phone.Condition()
		{
			public boolean holds()
			{
				return Phone.current() instanceof RegistrationForm;
			}
		});
		assertTrue(Phone.current().isShown());
	}
}
