/*
 * Tests of play on the first level in one MIDlet started with a registration mark; before each
 * test, Phone.playFirstLevel starts that level unless one is already in play. Most tests press
 * keys through Phone and read the player's position, fuel and heading from LevelManager's current
 * level, with distanceFrom measuring travel in the ground plane. Two tests work on objects
 * directly: a BoundingRay check, and a MovementLimit swapped in for the level's first node and put
 * back in a finally block. The pause-menu tests read Menu and GameView fields by reflection, and
 * timerThreads counts the threads named the way java.util.Timer names them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Iterator;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest
{
	@BeforeClass
	public static void startRegistered() throws Exception
	{
		Phone.start("SAMPLEUSER");
	}

	@Before
	public void inPlay() throws Exception
	{
		Phone.playFirstLevel();
	}

	@Test
	public void theLevelLoadsAndPlaysWithTheHudIntact() throws Exception
	{
		// A fresh level has a world, full armour of 100 and 30 shells.
		assertTrue(LevelManager.getInstance().getWorld() != null);
		assertEquals(100, Phone.player().getHealth());
		assertEquals(30, Phone.player().getWeapons().getAmmo());
		Thread.sleep(300);
		// After 300 ms of drawing, the HUD has recorded no error text.
		assertNull(Phone.field(HudOverlay.getInstance(), "errorText"));
	}

	@Test
	public void forwardMovesThePlayerAndBurnsFuelButNotWithoutFuel() throws Exception
	{
		// A copy of the start position, kept apart from later reads.
		float[] start = (float[])Phone.player().getPosition().clone();
		int fuel = Phone.player().getFuel();
		float[] heading = Phone.player().directionVector(1, 1.0f);
		Phone.hold('2', 600);
		float[] now = Phone.player().getPosition();
		// Distance along the original heading, so sideways drift does not count.
		float moved = (now[0] - start[0]) * heading[0] + (now[2] - start[2]) * heading[2];
		assertTrue("moved " + moved, moved > 0.5f);
		// Fuel burnt equals the distance over 0.12, rounded: 0.6 units forward costs 5.
		assertEquals(fuel - Phone.player().getFuel(), Math.round(moved / 0.12f));

		// With no fuel, holding DOWN must not move the player at all.
		Phone.player().setFuel(0);
		start = (float[])Phone.player().getPosition().clone();
		Phone.hold(Phone.DOWN, 400);
		assertEquals(0.0f, distanceFrom(start), 0.0f);
		// Refuels so later driving works.
		Phone.player().setFuel(2000);
	}

	@Test
	public void aTurnChangesTheHeadingAndScrollsTheBackground() throws Exception
	{
		float[] heading = Phone.player().directionVector(1, 1.0f);
		Background background = LevelManager.getInstance().getWorld().getBackground();
		int cropX = background.getCropX();
		Phone.hold('4', 300);
		float[] turned = Phone.player().directionVector(1, 1.0f);
		// For unit headings, a dot product below 0.99 means a turn of more than about 8 degrees.
		assertTrue(heading[0] * turned[0] + heading[2] * turned[2] < 0.99f);
		// Turning left with 4 lowers the background's crop x, and RIGHT raises it again.
		assertTrue(background.getCropX() < cropX);
		cropX = background.getCropX();
		Phone.hold(Phone.RIGHT, 300);
		assertTrue(background.getCropX() > cropX);
	}

	@Test
	public void aWallTestLeavesTheTestedPathWhereItWas()
	{
		// The tested ray starts at height 0.6 and runs 2 along z across a wall on the x axis;
		// after the test, the start array must still hold 0.6.
		float[] start = {0.0f, 0.6f, -1.0f};
		BoundingRay wall = new BoundingRay(new float[] {-1.0f, 0.0f, 0.0f}, new float[] {1.0f, 0.0f, 0.0f});
		assertTrue(wall.intersects(new BoundingRay(start, new float[] {0.0f, 0.0f, 1.0f}, 2.0f)));
		assertEquals(0.6f, start[1], 0.0f);
	}

	@Test
	public void aPlatformMovingOnTwoAxesStaysWithinItsBoundsOnBoth() throws Exception
	{
		EntityDef level = LevelManager.getInstance().getCurrentLevel();
		MovementLimit marker = level.nodes[0];
		// The check below allows 1 on x and 0.5 on y away from the start position.
		MovementLimit platform = new MovementLimit(marker.id, new int[] {1, 1}, new int[] {1, 0}, new float[] {0.5f, 1.0f}, new float[] {0.125f, 0.25f});
		platform.mesh = marker.mesh;
		float[] start = new float[3];
		platform.mesh.getTranslation(start);
		platform.updateBounds();
		// Put into node 0 so the running game moves it; the finally block restores the marker even
		// if an assertion fails.
		level.nodes[0] = platform;
		try
		{
			float[] at = new float[3];
			boolean moved = false;
			for (int i = 0; i < 40; i++)
			{
				Thread.sleep(50);
				platform.mesh.getTranslation(at);
				// The 0.0001 allowance absorbs float rounding at the bounds.
				assertTrue(Math.abs(at[0] - start[0]) <= 1.0001f && Math.abs(at[1] - start[1]) <= 0.5001f);
				// At least one frame must show x away from the start, which proves the game moved
				// it.
				moved |= at[0] != start[0];
			}
			assertTrue(moved);
		}
		finally
		{
			level.nodes[0] = marker;
		}
	}

	@Test(expected = IOException.class)
	public void aMissingLevelTextureFailsWithItsOwnError() throws Exception
	{
		// Loading an image that does not exist must throw IOException.
		ImageLoader.loadImage("/res/level/missing.png");
	}

	@Test
	public void pauseThenContinueResumesPlay() throws Exception
	{
		// 2 is held while the pause menu opens and is released during the pause, so no forward
		// movement may leak into the pause.
		Phone.down('2');
		Thread.sleep(200);
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Menu.getInstance().isActive());
		float[] start = (float[])Phone.player().getPosition().clone();
		Thread.sleep(300);
		Phone.up('2');
		// Zero travel while paused, even with forward held.
		assertEquals(0.0f, distanceFrom(start), 0.0f);
		Phone.press(Phone.FIRE);
		// Fire on the pause menu's first entry resumes play, and forward moves the player again.
		assertFalse(Menu.getInstance().isActive());
		Phone.hold('2', 300);
		assertTrue(distanceFrom(start) > 0.1f);
	}

	@Test
	public void theMidletBeingPausedOpensThePauseMenu() throws Exception
	{
		// Pausing the MIDlet from outside opens the pause menu; soft left closes it again.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertTrue(Menu.getInstance().isActive());
		Phone.press(Phone.SOFT_LEFT);
		assertFalse(Menu.getInstance().isActive());
	}

	@Test
	public void pauseMenuSoundAndVibrationChangeTheSavedOptionsAtOnce() throws Exception
	{
		boolean sound = GameMenuCanvas.getInstance().isSoundOn();
		boolean vibration = GameMenuCanvas.getInstance().isVibrationOn();
		// Soft right opens the menu in play; 8 and fire flip sound, then 8 and 6 flip vibration,
		// and the getters change at once with no save step.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press('8');
		Phone.press(Phone.FIRE);
		assertEquals(!sound, GameMenuCanvas.getInstance().isSoundOn());
		Phone.press('8');
		Phone.press('6');
		assertEquals(!vibration, GameMenuCanvas.getInstance().isVibrationOn());
		Phone.press('8');
		Phone.press(Phone.FIRE);
		// The next entry switches Menu's mode to 24, where DOWN lowers scrollOffset to -1; soft
		// right returns to mode 0, and a second soft right closes the menu.
		assertEquals(24, ((Integer)Phone.field(Menu.getInstance(), "mode")).intValue());
		Phone.press(Phone.DOWN);
		assertEquals(-1, Menu.getInstance().scrollOffset);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, ((Integer)Phone.field(Menu.getInstance(), "mode")).intValue());
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(Menu.getInstance().isActive());
	}

	@Test
	public void thePauseMenuIsDrawnCentredEachTimeItOpens() throws Exception
	{
		// Opened twenty times in a row; each time, the white text in the middle half of the screen
		// must be centred.
		for (int opening = 1; opening <= 20; opening++)
		{
			Phone.press(Phone.SOFT_LEFT);
			Thread.sleep(300);
			assertTrue("opening " + opening, Menu.getInstance().isActive());
			Image screen = (Image)Phone.field(GameView.getInstance(), "offscreenBuffer");
			int width = screen.getWidth();
			int[] pixels = new int[width * screen.getHeight() / 2];
			// Reads the rows from a quarter to three quarters of the height.
			screen.getRGB(pixels, 0, width, 0, screen.getHeight() / 4, width, screen.getHeight() / 2);
			int left = width, right = -1;
			for (int i = 0; i < pixels.length; i++)
			{
				if (pixels[i] == 0xffffffff)
				{
					// i % width is the pixel's column, so left and right end up as the outermost
					// white columns.
					left = Math.min(left, i % width);
					right = Math.max(right, i % width);
				}
			}
			// Centred when left + right is within 20 of the width: on a screen 240 wide, text from
			// 60 to 179 gives |239 − 240| = 1.
			assertTrue("opening " + opening + ": text from x " + left + " to " + right, right >= 0 && Math.abs(left + right - width) < 20);
			Phone.press(Phone.SOFT_RIGHT);
		}
	}

	@Test
	public void quitReachesTheMainMenuAndALevelStartsAgain() throws Exception
	{
		// Timer threads counted before quitting, so that one can be seen to end afterwards.
		final int timers = timerThreads();
		Phone.press(Phone.SOFT_LEFT);
		Phone.press('2');
		Phone.press(Phone.FIRE);
		Phone.awaitMainMenu();
		// Quitting releases the world.
		assertNull(LevelManager.getInstance().getWorld());
		// the battle's timer thread ends with it
		Phone.await("the battle's timer to end", 2000, new Phone.Condition()
		{
			public boolean holds()
			{
				return timerThreads() < timers;
			}
		});
		// The level starts again, and forward still moves the player.
		Phone.startFirstLevel();
		float[] start = (float[])Phone.player().getPosition().clone();
		Phone.hold('2', 300);
		assertTrue(distanceFrom(start) > 0.1f);
	}

	private static int timerThreads()
	{
		int count = 0;
		for (Iterator i = Thread.getAllStackTraces().keySet().iterator(); i.hasNext();)
		{
			// java.util.Timer names its threads "Timer-" followed by a number.
			count += ((Thread)i.next()).getName().startsWith("Timer-") ? 1 : 0;
		}
		return count;
	}

	private static float distanceFrom(float[] start)
	{
		float[] now = Phone.player().getPosition();
		// Distance in the ground plane, ignoring y.
		return (float)Math.sqrt((now[0] - start[0]) * (now[0] - start[0]) + (now[2] - start[2]) * (now[2] - start[2]));
	}
}
