import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests of the registration form on one MIDlet started with no mark stored, sharing the form
 * across the tests: the phone id it shows, the serials it refuses and the round trip through the
 * guide.
 */
public class RegistrationTest
{
	@BeforeClass
	public static void startUnregistered() throws Exception
	{
		Phone.start(null);
		Phone.await("the registration form", 10000, new Phone.Condition()
		{
			public boolean holds()
			{
				return Phone.current() instanceof RegistrationForm;
			}
		});
	}

	@Test
	public void formShowsTheStoredTwelveLetterPhoneId() throws Exception
	{
		String phoneId = ((StringItem)Phone.field(RegistrationForm.getInstance(), "phoneIdItem")).getText();
		// The id shown must be twelve lowercase letters and must match record 1 of the
		// registration store.
		assertTrue(phoneId, phoneId.matches("[a-z]{12}"));
		assertEquals(phoneId, Phone.record("M3GWORKSREGCODEDB", 1));
	}

	@Test
	public void wrongAndEmptySerialsAreRefusedAndStoreNoMark() throws Exception
	{
		String[] serials = {"abcdefghijkl", ""};
		for (int i = 0; i < serials.length; i++)
		{
			// Resets the title so that each serial's refusal shows up in it afresh.
			RegistrationForm.getInstance().setTitle("Registration");
			RegistrationForm.getInstance().serialField.setString(serials[i]);
			Phone.command("OK");
			assertEquals("Invalid SN!", RegistrationForm.getInstance().getTitle());
			assertSame(RegistrationForm.getInstance(), Phone.current());
			// Record 2, where Phone.start stores a mark, must still be absent.
			assertNull(Phone.record("M3GWORKSREGCODEDB", 2));
		}
	}

	@Test
	public void guideThenRegisterReturnsToTheForm() throws Exception
	{
		// Guide shows the guide form, and its Register command returns to the registration form.
		Phone.command("Guide");
		assertSame(GuideForm.getInstance(), Phone.current());
		Phone.command("Register");
		assertSame(RegistrationForm.getInstance(), Phone.current());
	}
}
