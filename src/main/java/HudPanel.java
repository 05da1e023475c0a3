/**
 * The panel that GameView and GameLoader ask after; nothing in the game
 * opens it, so it is never shown.
 */
public final class HudPanel
{
	private static HudPanel instance;

	public static HudPanel getInstance()
	{
		if (instance == null)
		{
			instance = new HudPanel();
		}
		return instance;
	}

	public final boolean isShown()
	{
		return false;
	}

	public final void refresh()
	{
	}
}
