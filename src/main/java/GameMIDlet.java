/*
 * Entry point that keeps a static reference to itself and its Display for other classes to reach.
 * The first startApp sizes and loads the menu resources, shows the menu canvas and renders two
 * branding states for about two seconds each, then calls checkRegistration. Later startApp calls
 * return at once. pauseApp opens the in-game menu in mode 0 when the game view is on screen and
 * the menu is not already active.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet
{
    private Display display = null;
    
    private static GameMIDlet instance;
    
    /**
     * 
     * Flag to indicate whether this MIDlet has been started before.
     * 
     */
    private boolean started = false;
    
    /**
     * Get the static instance of this MIDlet.
     * 
     * @return the static instance
     */
    public static GameMIDlet getInstance()
    {
        return instance;
    }

    public GameMIDlet()
    {
        // The static reference is set here, so getInstance returns null until the platform has
        // constructed the MIDlet.
        instance = this;
        display = Display.getDisplay( this );
    }

    public void startApp()
    {
        // The platform calls startApp again when resuming after a pause; this flag keeps the
        // splash and registration steps to the first start only.
        if(started)
        {
            return;
        }
        
        // Screen size and images are loaded before the canvas becomes current, so the first render
        // already has its resources.
        GameMenuCanvas.getInstance().applyScreenSizeClass();
        
        TextRenderer.loadImages();
        GameMenuCanvas.loadResources();
        display.setCurrent(GameMenuCanvas.getInstance());
        
        
        GameMenuCanvas.getInstance().setState(GameMenuCanvas.STATE_BRAND_A);
        GameMenuCanvas.getInstance().render();
        long t = System.currentTimeMillis();
        // Polls the clock every 10 ms until 2000 ms have passed, blocking the thread that called
        // startApp for the whole wait.
        while(System.currentTimeMillis() - t < 2000)
        {
            try
            {
                Thread.sleep(10);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        
        GameMenuCanvas.getInstance().setState(GameMenuCanvas.STATE_BRAND_B);
        
        t = System.currentTimeMillis();
        GameMenuCanvas.getInstance().render();
        while(System.currentTimeMillis() - t < 2000)
        {
            try
            {
                Thread.sleep(10);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        
        GameMenuCanvas.getInstance().checkRegistration();

        // Set only after both waits finish, so an exception earlier leaves the flag false and the
        // next start repeats the sequence.
        started = true;
    }

    public void pauseApp()
    {
        // Nothing happens when another screen is current or the menu is already showing, so
        // pausing twice does not reopen it.
        if(instance.display.getCurrent() == GameView.getInstance() && !Menu.getInstance().isActive() )
        {
            MotionController.getInstance().setKeyState(-1,false);
            Menu.getInstance().setMode(0);
            Menu.getInstance().show();
            Menu.getInstance().draw();
        }
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
    }

    public final Display getDisplay()
    {
        return display;
    }
}
