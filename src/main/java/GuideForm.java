/*
 * Singleton guide screen with one fixed text item and two commands, handled by itself as listener.
 * Register makes the registration form current and puts focus on its serial field. Exit releases
 * the menu images, runs destroyApp(false) and then tells the platform the MIDlet is destroyed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GuideForm extends Form implements CommandListener {
	private static GuideForm instance = null;

	private Command registerCommand = null;
	private Command exitCommand = null;

	public static GuideForm getInstance() {
		// Built on the first call and reused afterwards, so the commands and text are created
		// once.
		if (null == instance) {
			instance = new GuideForm();
		}

		return instance;
	}

	private GuideForm() {
		super("Guide");  

		append(new StringItem("","To get a Serial Number, please visit www.gamesite.example, and login VIP service."));

		registerCommand = new Command("Register",Command.SCREEN,1);
		addCommand(registerCommand);

		exitCommand = new Command("Exit",Command.SCREEN,2);
		addCommand(exitCommand);

		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == registerCommand) {	
			GameMIDlet.getInstance().getDisplay().setCurrent( RegistrationForm.getInstance() );
			// Display.setCurrentItem also makes the screen holding the item current, so focus
			// lands on the serial field.
			GameMIDlet.getInstance().getDisplay().setCurrentItem(RegistrationForm.getInstance().serialField);	
		}
		else  if (command == exitCommand) {
			try {
				GameMenuCanvas.releaseImages();
				// A MIDletStateChangeException is only printed; notifyDestroyed below still runs,
				// so Exit always ends the MIDlet.
				GameMIDlet.getInstance().destroyApp(false);
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
			GameMIDlet.getInstance().notifyDestroyed();
		}

	}



}
