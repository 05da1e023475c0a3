/**
 * Holds the screen size class (0 small, 1 medium, 2 large) that
 * GameMenuCanvas.applyScreenSizeClass() sets once from the screen width;
 * the layout and font tables are indexed by it.
 */
public final class Bootstrap
{
	private static Bootstrap instance;

	private int screenSizeClass = 0;

	public static Bootstrap getInstance()
	{
		if (instance == null)
		{
			instance = new Bootstrap();
		}
		return instance;
	}

	public static Bootstrap getSettings()
	{
		return getInstance();
	}

	public final void setScreenSizeClass(int screenSizeClass)
	{
		this.screenSizeClass = screenSizeClass;
	}

	public final int getScreenSizeClass()
	{
		return screenSizeClass;
	}

	public final int getScreenSize()
	{
		return screenSizeClass;
	}
}
