import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts GameMIDlet in MicroEmulator, headless, as Headless.main does, and
 * drives it by the phone's keys and commands.
 */
public final class Phone
{
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public static void start(String registrationMark) throws Exception
	{
		start(registrationMark, null);
	}

	/**
	 * Starts the MIDlet. Where a registration mark is given, it is stored first, as a registered
	 * phone holds it; where a level is given, the progress store holds it as the last unlocked one.
	 */
	public static void start(String registrationMark, String unlockedLevel) throws Exception
	{
		Field emulator = Headless.class.getDeclaredField("emulator");
		emulator.setAccessible(true);
		final Common common = (Common)emulator.get(new Headless());
		common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--usesystemclassloader", "GameMIDlet"})),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		if (registrationMark != null)
		{
			addRecords("M3GWORKSREGCODEDB", new String[] {"abcdefghijkl", registrationMark});
		}
		if (unlockedLevel != null)
		{
			addRecords("m3gworksArmorEliteDB", new String[] {"notreged", unlockedLevel});
		}
		new Thread()
		{
			public void run()
			{
				common.initMIDlet(true);
			}
		}.start();
	}

	public static void addRecords(String store, String[] records) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(store, true);
		for (int i = 0; i < records.length; i++)
		{
			rs.addRecord(records[i].getBytes(), 0, records[i].length());
		}
		rs.closeRecordStore();
	}

	public static String record(String store, int id) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(store, true);
		String text = rs.getNumRecords() < id ? null : new String(rs.getRecord(id));
		rs.closeRecordStore();
		return text;
	}

	/** Presses and releases a key, as a person does. */
	public static void press(int keyCode) throws Exception
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(100);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		Thread.sleep(100);
	}

	/** Holds a key down for the given time. */
	public static void hold(int keyCode, long millis) throws Exception
	{
		down(keyCode);
		Thread.sleep(millis);
		up(keyCode);
	}

	public static void down(int keyCode)
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
	}

	public static void up(int keyCode) throws Exception
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		Thread.sleep(100);
	}

	/** Chooses the command with that label on the screen shown. */
	public static void command(String label) throws Exception
	{
		Displayable shown = current();
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
		getCommands.setAccessible(true);
		Vector commands = (Vector)getCommands.invoke(shown, new Object[0]);
		for (int i = 0; i < commands.size(); i++)
		{
			Command c = (Command)commands.elementAt(i);
			if (c.getLabel().equals(label))
			{
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, shown);
				Thread.sleep(200);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + shown);
	}

	public static Displayable current()
	{
		return GameMIDlet.getInstance() == null || GameMIDlet.getInstance().getDisplay() == null ? null : GameMIDlet.getInstance().getDisplay().getCurrent();
	}

	public static Object field(Object owner, String name) throws Exception
	{
		Class c = owner instanceof Class ? (Class)owner : owner.getClass();
		while (true)
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner instanceof Class ? null : owner);
			}
			catch (NoSuchFieldException e)
			{
				c = c.getSuperclass();
				if (c == null)
				{
					throw e;
				}
			}
		}
	}

	public static int menuState() throws Exception
	{
		return ((Integer)field(GameMenuCanvas.getInstance(), "state")).intValue();
	}

	/** From the main menu, starts the first level and waits for play. */
	public static void startFirstLevel() throws Exception
	{
		press(FIRE);
		press(FIRE);
		await("play", 20000, new Condition()
		{
			public boolean holds()
			{
				return GameLoop.getInstance().getState() == 2 && current() == GameView.getInstance();
			}
		});
	}

	/** Unless a level is in play, leaves any end menu for the main menu and starts the first level. */
	public static void playFirstLevel() throws Exception
	{
		if (GameLoop.getInstance().getState() != 2)
		{
			if (Menu.getInstance().isActive())
			{
				// the end menu's second entry returns to the main menu
				press('8');
				press(FIRE);
			}
			awaitMainMenu();
			startFirstLevel();
		}
	}

	public static void awaitMainMenu() throws Exception
	{
		await("the main menu", 20000, new Condition()
		{
			public boolean holds() throws Exception
			{
				// the MIDlet makes the menu canvas; asking for it before the MIDlet shows a screen would make it first
				return current() != null && current() == GameMenuCanvas.getInstance() && menuState() == GameMenuCanvas.STATE_MENU_MAIN
						&& !((Boolean)field(GameMenuCanvas.getInstance(), "inputLocked")).booleanValue();
			}
		});
	}

	public static PlayerVehicle player()
	{
		return (PlayerVehicle)LevelManager.getInstance().getCurrentLevel().player;
	}

	/** Destroys the current wave's tanks as shells that hit them do. */
	public static void destroyCurrentWave()
	{
		GameObject[] units = LevelManager.getInstance().getCurrentLevel().getCurrentWave().units;
		for (int i = 0; i < units.length; i++)
		{
			while (units[i].getHealth() > 0)
			{
				units[i].takeDamage(-1, player(), player().getWeapons().getCurrentWeapon(), 0.0f);
			}
		}
	}

	public interface Condition
	{
		boolean holds() throws Exception;
	}

	/** Waits for the condition, failing after the timeout. */
	public static void await(String what, long timeoutMillis, Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
