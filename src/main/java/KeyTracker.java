/**
 * Notes when the player last pressed or released a key in play.
 */
public final class KeyTracker
{
	public static long lastKeyTime = 0;

	public static void onKey()
	{
		lastKeyTime = System.currentTimeMillis();
	}
}
