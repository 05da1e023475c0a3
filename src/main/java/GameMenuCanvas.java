/*
 * Draws and drives the game's front-end screens on a full-screen GameCanvas: branding, the main
 * menu, level picker, options, help pages, credits, promo pages and the level-loading bar. A
 * single `state` code picks what render() paints and how keyPressed() reacts; keys change the
 * index fields and either redraw or switch screens through showScreen(). Layout comes from
 * per-size-class tables indexed by Bootstrap's screen size class, so applyScreenSizeClass() and
 * loadResources() must run before any menu screen is drawn. Settings are edited on working copies
 * and kept only on save. The level unlock progress and a registration record are read from RMS
 * record stores.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * One shared instance is reached through getInstance(); static helpers such as checkRegistration()
 * and loadResources() work on that instance and on the static images.
 */
public final class GameMenuCanvas extends GameCanvas
{
	/**
	 * Created lazily by getInstance(); every static entry point that touches the screen goes
	 * through it.
	 */
	private static GameMenuCanvas instance;

	private GameMIDlet midlet = GameMIDlet.getInstance();
	private Graphics graphics = null;

	/**
	 * State codes are plain ints compared in the switches of render() and keyPressed(); any value
	 * with no case there draws nothing and ignores keys.
	 */
	public static final int STATE_MENU_MAIN = 0;
	public static final int STATE_MENU_LEVELS = 1;
	public static final int STATE_MENU_OPTIONS = 2;
	public static final int STATE_MENU_HELP = 3;
	public static final int STATE_MENU_CREDITS = 4;
	public static final int STATE_MENU_AD = 8;
	public static final int STATE_LEVEL_LOADING = 9;
	public static final int STATE_MENU_HELP_STORY = 30;
	public static final int STATE_MENU_HELP_MISSION = 31;
	public static final int STATE_MENU_HELP_CONTROLS = 34;
	public static final int STATE_BRAND_A = 901;
	public static final int STATE_BRAND_B = 902;

	//device soft key codes
	private static final int KEY_SOFT1 = -6;
	/**
	 * Together with KEY_SOFT1, this code acts as "back" in keyPressed(), while KEY_SOFT1 and
	 * KEY_SOFT3 act as "select"; -21 and -22 are the same pair on handsets that report other
	 * codes.
	 */
	private static final int KEY_SOFT2 = -7;
	private static final int KEY_SOFT3 = -21;
	private static final int KEY_SOFT4 = -22;

	/**
	 * Left at 0, which is STATE_MENU_MAIN, until setState() or showScreen() sets it.
	 */
	private int state;
	private int levelIndex = 0;
	private int optionIndex = 0;
	/**
	 * Each saved* field holds the committed setting, and the field after it is the working copy
	 * edited on the options screen; the getters return only the saved value.
	 */
	private boolean savedSoundOn = false;
	private boolean soundOn = savedSoundOn;
	private boolean savedVibrationOn = false;
	private boolean vibrationOn = savedVibrationOn;
	private int savedDifficulty = 0;
	/**
	 * Only 0 or 1 is reached through the options keys, because both directions wrap between these
	 * two values; render() reads optionValues at 2 + difficulty.
	 */
	private int difficulty = savedDifficulty;
	private int menuIndex = 0;
	private int subMenuIndex = 0;
	/**
	 * Index into TextRenderer.gameDescriptions; it also names the image file ad_<index>.png for
	 * every page but the last.
	 */
	private int adIndex = 0;
	/**
	 * Kept at 0 or below in practice: DOWN decrements it only while more text lies below, and UP
	 * increments it only while text is hidden above. At -3 the text starts three line heights
	 * above the panel top.
	 */
	private int scrollOffset = 0;
	/**
	 * Both flags are recomputed on each drawScrollableText() call, so values set when leaving a
	 * page are replaced on the next scrolling render.
	 */
	private boolean canScrollUp = false;
	private boolean canScrollDown = false;

	/**
	 * Static images are filled by loadResources() and cleared by releaseImages(); every menu
	 * screen and STATE_BRAND_B draw them, so they must be loaded first.
	 */
	private static Image logoImage = null;
	private static Image buttonImage = null;
	public static Image borderLineImage = null;
	public static Image bgLineImage = null;
	private static Image arrowImage = null;
	private static Image arrowBackImage = null;
	private static Image lockedImage = null;

	/**
	 * Indexed by screen size class 0, 1 or 2: the panel's top y and its height. For class 1 the
	 * panel spans y 48 to 198.
	 */
	private static final int[] topMargins = {37, 48, 82};
	private static final int[] panelHeights = {108, 150, 200};
	/**
	 * ARGB colour blended over the frame by clearScreen(). showScreen() sets it opaque black for
	 * the frame it leaves and fully transparent for the frame it shows.
	 */
	private int fillColor = 0;
	/**
	 * Starts true, so keyPressed() ignores every key until the first showScreen() finishes.
	 */
	private boolean inputLocked = true;

	public GameMenuCanvas()
	{
		// Passing false to GameCanvas keeps key events flowing to keyPressed(); the Graphics
		// fetched here draws into the off-screen buffer that flushGraphics() puts on the screen.
		super(false);
		setFullScreenMode(true);
		graphics = getGraphics();
	}

	public static GameMenuCanvas getInstance()
	{
		if (instance == null)
		{
			instance = new GameMenuCanvas();
		}
		return instance;
	}

	public final void setState(int state)
	{
		this.state = state;
	}

	/**
	 * Every menu branch paints the buffer, applies the clearScreen() blend, flushes, and makes
	 * this canvas current if it is not shown yet. The loading state instead lets drawProgressBar()
	 * flush on its own.
	 */
	public final void render()
	{
		switch (state)
		{
			// The brand image is loaded from the jar on every call to this branch rather than
			// cached with the other images.
			case STATE_BRAND_A:
			{
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
				Image brand = null;
				try
				{
					brand = Image.createImage("/res/image2d/brand.png");
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				graphics.drawImage(brand, this.getWidth() / 2, this.getHeight() / 3, Graphics.HCENTER | Graphics.VCENTER);

				// The row filled with 0x000000 has alpha 0, so with processAlpha true these
				// drawRGB rows blend a fully transparent colour over the frame.
				int[] array = new int[this.getWidth()];
				for (int j = 0; j < array.length; j++)
				{
					array[j] = 0x000000;
				}
				for (int k = 0; k < this.getHeight(); k++)
				{
					graphics.drawRGB(array, 0, this.getWidth(), 0, k, this.getWidth(), 1, true);
				}

				clearScreen();
				flushGraphics();
				if (midlet.getDisplay().getCurrent() != this)
				{
					midlet.getDisplay().setCurrent(this);
				}
				break;
			}
			case STATE_BRAND_B:
			{
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, this.getWidth(), this.getHeight());

				// The logo is a static image, so this branch depends on loadResources() having
				// run.
				graphics.drawImage(logoImage, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

				clearScreen();
				flushGraphics();
				if (midlet.getDisplay().getCurrent() != this)
				{
					midlet.getDisplay().setCurrent(this);
				}
				break;
			}
			case STATE_MENU_MAIN:
			{
				drawBackground(0, -1);
				drawMenuItems(TextRenderer.mainMenuItems, menuIndex);

				clearScreen();
				flushGraphics();
				if (midlet.getDisplay().getCurrent() != this)
				{
					midlet.getDisplay().setCurrent(this);
				}
				break;
			}
			case STATE_MENU_LEVELS:
			{
				//get data
				Vector levels = LevelManager.getInstance().getLevels();
				// levelIndex is kept between 0 and size - 1 by the LEFT/RIGHT handlers and reset
				// to 0 when the picker is opened from the main menu.
				EntityDef lvlDef = (EntityDef)levels.elementAt(levelIndex);
				// Only an unlocked level gets the left "select" button, which matches FIRE
				// starting only unlocked levels; the right "back" button is always drawn.
				int side;
				if (lvlDef.unlocked)
				{
					//unlocked level, show left button
					side = 0;
				}
				else
				{
					//locked level
					side = -1;
				}
				drawBackground(side, 1);

				//draw text
				String name = lvlDef.name;
				int topMargin = topMargins[Bootstrap.getInstance().getScreenSizeClass()];
				// The same gap is used above the arrows, between the arrows and the preview, and
				// below the preview, scaled by size class: 2, 5 or 8 pixels.
				int arrowMargin = new int[]{2, 5, 8}[Bootstrap.getInstance().getScreenSizeClass()];
				int y = topMargin + arrowMargin;
				Image image = null;
				try
				{
					//load image
					image = Image.createImage(lvlDef.description);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				TextRenderer.drawWrappedText(name, name.length(), graphics, this.getWidth(), 0, y, 0, 1000, 0xff90a100, 0, 2);
				// The arrows sit at the preview image's edges. On a 176-pixel-wide screen with a
				// 120-pixel image, the left arrow starts at x 28 and the mirrored right arrow ends
				// at x 148. The image is loaded before this line because its width places the
				// arrows.
				graphics.drawImage(arrowImage, (this.getWidth() - image.getWidth()) / 2, y, Graphics.LEFT | Graphics.TOP);
				graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_MIRROR, this.getWidth() - (this.getWidth() - image.getWidth()) / 2, y, Graphics.RIGHT | Graphics.TOP);
				y += arrowImage.getHeight();
				y += arrowMargin;
				graphics.drawImage(image, this.getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
				//draw locked image;
				if (!lvlDef.unlocked)
				{
					graphics.drawImage(lockedImage, this.getWidth() / 2, y + image.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				y += arrowMargin;
				y += image.getHeight();
				// The tag text is wrapped inside a box inset by this margin on both sides, so at
				// class 1 it gets the screen width minus 10 pixels.
				int textAreaMargin = new int[]{2, 5, 8}[Bootstrap.getInstance().getScreenSizeClass()];
				int textWidth = this.getWidth() - (textAreaMargin << 1);
				TextRenderer.drawWrappedText(lvlDef.tag, lvlDef.tag.length(), graphics, textWidth, textAreaMargin, y, 0, 1000, 0xffffffff, 1, 1);

				clearScreen();
				flushGraphics();
				if (midlet.getDisplay().getCurrent() != this)
				{
					midlet.getDisplay().setCurrent(this);
				}
				break;
			}
			case STATE_MENU_OPTIONS:
			{
				// Options, help and credits share this layout without a left button, while the
				// back button stays on the right.
				drawBackground(0, 1);

				String optionValueA;
				if (soundOn)
				{
					optionValueA = TextRenderer.optionValues[0];
				}
				else
				{
					optionValueA = TextRenderer.optionValues[1];
				}

				String optionValueB;
				if (vibrationOn)
				{
					optionValueB = TextRenderer.optionValues[0];
				}
				else
				{
					optionValueB = TextRenderer.optionValues[1];
				}

				String optionValueC;
				// When the third label is empty, the row shows only the difficulty value rather
				// than a leading space before it.
				if (TextRenderer.settingLabels[2].equals(""))
				{
					optionValueC = TextRenderer.optionValues[2 + difficulty];
				}
				else
				{
					optionValueC = TextRenderer.settingLabels[2] + " " + TextRenderer.optionValues[2 + difficulty];
				}

				// The order of these rows matches optionIndex cases 0, 1 and 2 in keyPressed().
				String[] items =
				{
						TextRenderer.settingLabels[0] + " " + optionValueA,
						TextRenderer.settingLabels[1] + " " + optionValueB,
						optionValueC,
				};
				drawMenuItems(items, optionIndex);

				clearScreen();
				flushGraphics();
				if (midlet.getDisplay().getCurrent() != this)
				{
					midlet.getDisplay().setCurrent(this);
				}
				break;
			}
			case STATE_MENU_HELP:
			{
				drawBackground(0, 1);
				drawMenuItems(TextRenderer.helpTabs, subMenuIndex);

				clearScreen();
				flushGraphics();
				if (midlet.getDisplay().getCurrent() != this)
				{
					midlet.getDisplay().setCurrent(this);
				}
				break;
			}
			case STATE_MENU_CREDITS:
			{
				drawBackground(-1, 1);
				// Credits and the three help pages share drawScrollableText(), which also updates
				// the scroll flags used by their key handlers.
				drawScrollableText(TextRenderer.creditsLines);

				clearScreen();
				flushGraphics();
				if (midlet.getDisplay().getCurrent() != this)
				{
					midlet.getDisplay().setCurrent(this);
				}
				break;
			}
			case STATE_MENU_AD:
			{
				drawBackground(-1, 1);
				int topMargin = topMargins[Bootstrap.getInstance().getScreenSizeClass()];
				int margin = new int[]{3, 6, 8}[Bootstrap.getInstance().getScreenSizeClass()];
				int y = topMargin + margin;

				// This y is used only on the last page, where the website line is drawn at
				// mid-height and the description goes three arrow heights below it.
				int y2 = (this.getHeight() / 2) + arrowBackImage.getHeight() * 3;

				// Every page but the last shows an image, and the description starts just below
				// that image plus the margin.
				if (adIndex != TextRenderer.gameDescriptions.length - 1)
				{
					Image ad = null;
					try
					{
						// The file name is built from the page index, so page 2 loads
						// /res/image2d/ad_2.png.
						StringBuffer sb = new StringBuffer();
						sb.append("/res/image2d/ad_");
						sb.append(adIndex);
						sb.append(".png");
						ad = Image.createImage(sb.toString());
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					graphics.drawImage(ad, this.getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
					y += ad.getHeight();
					y += margin;
					y2 = y;
				}
				else
				{
					String website = "www.gamestudio.example";
					TextRenderer.drawWrappedText(website, website.length(), graphics, this.getWidth() - 4, 0, this.getHeight() / 2, 0, 1000, 0xffffffff, 0, 2);
				}

				graphics.drawImage(arrowBackImage, margin, this.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
				graphics.drawRegion(arrowBackImage, 0, 0, arrowBackImage.getWidth(), arrowBackImage.getHeight(), Sprite.TRANS_MIRROR, this.getWidth() - margin, this.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);

				//draw text
				int textAreaMargin = margin + arrowBackImage.getWidth();
				TextRenderer.drawWrappedText(TextRenderer.gameDescriptions[adIndex], TextRenderer.gameDescriptions[adIndex].length(), graphics, this.getWidth() - (textAreaMargin << 1), textAreaMargin, y2, 0, 1000, 0xffffffff, 1, 2);

				clearScreen();
				flushGraphics();
				if (midlet.getDisplay().getCurrent() != this)
				{
					midlet.getDisplay().setCurrent(this);
				}
				break;
			}
			case STATE_LEVEL_LOADING:
				// No fade blend or setCurrent happens here, so this state shows only on a canvas
				// that is already current, as it is when startLevel() is reached from the level
				// picker.
				drawProgressBar();
				break;
			case STATE_MENU_HELP_STORY:
			{
				drawBackground(-1, 1);
				drawScrollableText(TextRenderer.storyText);

				clearScreen();
				flushGraphics();
				if (midlet.getDisplay().getCurrent() != this)
				{
					midlet.getDisplay().setCurrent(this);
				}
				break;
			}
			case STATE_MENU_HELP_MISSION:
			{
				drawBackground(-1, 1);
				drawScrollableText(TextRenderer.missionText);

				clearScreen();
				flushGraphics();
				if (midlet.getDisplay().getCurrent() != this)
				{
					midlet.getDisplay().setCurrent(this);
				}
				break;
			}
			case STATE_MENU_HELP_CONTROLS:
			{
				drawBackground(-1, 1);
				drawScrollableText(TextRenderer.controlHelpLines);

				clearScreen();
				flushGraphics();
				if (midlet.getDisplay().getCurrent() != this)
				{
					midlet.getDisplay().setCurrent(this);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * The handler checks raw number-key codes and mapped game actions, so both keypad digits and
	 * direction keys work. Most branches redraw by calling render() directly, and screen changes
	 * go through showScreen().
	 */
	protected final void keyPressed(int keyCode)
	{
		// Blocks keys while showScreen() is switching screens and before the first screen is
		// shown.
		if (inputLocked)
		{
			return;
		}
		switch (state)
		{
			case STATE_MENU_MAIN:
			{
				if (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP)
				{
					// Moving up from the first item wraps to the last, and moving down from the
					// last wraps to the first, so the index always stays in range for
					// mainMenuItems.
					if (menuIndex == 0)
					{
						menuIndex = TextRenderer.mainMenuItems.length - 1;
					}
					else
					{
						menuIndex--;
					}
					render();
				}
				else if (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN)
				{
					if (menuIndex == TextRenderer.mainMenuItems.length - 1)
					{
						menuIndex = 0;
					}
					else
					{
						menuIndex++;
					}
					render();
				}
				else if (getGameAction(keyCode) == Canvas.FIRE || keyCode == KEY_SOFT1 || keyCode == KEY_SOFT3)
				{
					// The index order here must match the order of TextRenderer.mainMenuItems;
					// picking a screen first resets that screen's own index so it opens on its
					// first entry.
					switch (menuIndex)
					{
						case 0:
							levelIndex = 0;
							showScreen(STATE_MENU_LEVELS, -1);
							break;
						case 1:
							showScreen(STATE_MENU_OPTIONS, -1);
							break;
						case 2:
							subMenuIndex = 0;
							showScreen(STATE_MENU_HELP, -1);
							break;
						case 3:
							adIndex = 0;
							showScreen(STATE_MENU_AD, -1);
							break;
						case 4:
							showScreen(STATE_MENU_CREDITS, -1);
							break;
						// Exit path: the loader is reset and the menu images are dropped before
						// destroyApp(false); notifyDestroyed() runs even when destroyApp throws
						// the state-change exception.
						case 5:
						{
							try
							{
								GameLoader.reset();
								releaseImages();
								GameMIDlet.getInstance().destroyApp(false);
							}
							catch (MIDletStateChangeException e1)
							{
								e1.printStackTrace();
							}
							GameMIDlet.getInstance().notifyDestroyed();
						}
						break;
						default:
							break;
					}
				}
				break;
			}
			case STATE_MENU_LEVELS:
			{
				Vector levels = LevelManager.getInstance().getLevels();
				// Up and down are taken first so that such keys never reach the select or back
				// tests below.
				if (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN || keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP)
				{
					//do nothing
				}
				else if (keyCode == Canvas.KEY_NUM4 || getGameAction(keyCode) == Canvas.LEFT)
				{
					// Left and right clamp at the ends of the level list rather than wrapping, and
					// the screen is redrawn even when the index did not change.
					if (levelIndex > 0)
					{
						levelIndex--;
					}
					render();
				}
				else if (keyCode == Canvas.KEY_NUM6 || getGameAction(keyCode) == Canvas.RIGHT)
				{
					if (levelIndex < levels.size() - 1)
					{
						levelIndex++;
					}
					render();
				}
				else if (getGameAction(keyCode) == Canvas.FIRE || keyCode == KEY_SOFT1 || keyCode == KEY_SOFT3)
				{
					// A locked level ignores select, so only unlocked levels reach startLevel().
					EntityDef entityDef = (EntityDef)LevelManager.getInstance().getLevels().elementAt(levelIndex);
					if (entityDef.unlocked)
					{
						startLevel(levelIndex);
					}
				}
				else if (keyCode == KEY_SOFT2 || keyCode == KEY_SOFT4)
				{
					// Going back resets the main-menu highlight to its first item.
					menuIndex = 0;
					showScreen(STATE_MENU_MAIN, -1);
				}
				break;
			}
			case STATE_MENU_OPTIONS:
			{
				if (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP)
				{
					if (optionIndex == 0)
					{
						optionIndex = TextRenderer.settingLabels.length - 1;
					}
					else
					{
						optionIndex--;
					}
					render();
				}
				else if (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN)
				{
					if (optionIndex == TextRenderer.settingLabels.length - 1)
					{
						optionIndex = 0;
					}
					else
					{
						optionIndex++;
					}
					render();
				}
				else if (keyCode == Canvas.KEY_NUM4 || getGameAction(keyCode) == Canvas.LEFT)
				{
					// Left, right and FIRE all flip the two on/off settings; for difficulty, left
					// steps down and right or FIRE step up, each wrapping between 0 and 1.
					switch (optionIndex)
					{
						case 0:
							soundOn = !soundOn;
							break;
						case 1:
							vibrationOn = !vibrationOn;
							break;
						case 2:
							difficulty = difficulty == 0 ? 1 : difficulty - 1;
							break;
						default:
							break;
					}
					render();
				}
				else if (keyCode == Canvas.KEY_NUM6 || getGameAction(keyCode) == Canvas.RIGHT)
				{
					switch (optionIndex)
					{
						case 0:
							soundOn = !soundOn;
							break;
						case 1:
							vibrationOn = !vibrationOn;
							break;
						case 2:
							difficulty = difficulty == 1 ? 0 : difficulty + 1;
							break;
						default:
							break;
					}
					render();
				}
				else if (getGameAction(keyCode) == Canvas.FIRE)
				{
					switch (optionIndex)
					{
						case 0:
							soundOn = !soundOn;
							break;
						case 1:
							vibrationOn = !vibrationOn;
							break;
						case 2:
							difficulty = difficulty == 1 ? 0 : difficulty + 1;
							break;
						default:
							break;
					}
					render();
				}
				else if (keyCode == KEY_SOFT2 || keyCode == KEY_SOFT4)
				{
					//back
					soundOn = savedSoundOn;
					// Back throws away the edits by copying the saved values over the working
					// copies.
					vibrationOn = savedVibrationOn;
					difficulty = savedDifficulty;
					menuIndex = 0;
					optionIndex = 0;
					showScreen(STATE_MENU_MAIN, -1);
				}
				else if (keyCode == KEY_SOFT1 || keyCode == KEY_SOFT3)
				{
					//save
					savedSoundOn = soundOn;
					// Save commits the working copies, which the getters at the end of the class
					// then report.
					savedVibrationOn = vibrationOn;
					savedDifficulty = difficulty;

					menuIndex = 0;
					optionIndex = 0;
					showScreen(STATE_MENU_MAIN, -1);
				}
				break;
			}
			case STATE_MENU_HELP:
			{
				if (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP)
				{
					if (subMenuIndex == 0)
					{
						subMenuIndex = TextRenderer.helpTabs.length - 1;
					}
					else
					{
						subMenuIndex--;
					}
					render();
				}
				else if (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN)
				{
					if (subMenuIndex == TextRenderer.helpTabs.length - 1)
					{
						subMenuIndex = 0;
					}
					else
					{
						subMenuIndex++;
					}
					render();
				}
				else if (getGameAction(keyCode) == Canvas.FIRE || keyCode == KEY_SOFT1 || keyCode == KEY_SOFT3)
				{
					switch (subMenuIndex)
					{
						case 0:
							showScreen(STATE_MENU_HELP_STORY, -1);
							break;
						case 1:
							showScreen(STATE_MENU_HELP_MISSION, -1);
							break;
						case 2:
							showScreen(STATE_MENU_HELP_CONTROLS, -1);
							break;
						default:
							break;
					}
				}
				else if (keyCode == KEY_SOFT2 || keyCode == KEY_SOFT4)
				{
					menuIndex = 0;
					subMenuIndex = 0;
					showScreen(STATE_MENU_MAIN, -1);
				}
				break;
			}
			case STATE_MENU_CREDITS:
			{
				// UP moves the text down by one line through scrollOffset, and only while
				// drawScrollableText() found text hidden above the panel.
				if (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP)
				{
					if (canScrollUp)
					{
						scrollOffset++;
						render();
					}
				}
				else if (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN)
				{
					if (canScrollDown)
					{
						scrollOffset--;
						render();
					}
				}
				else if ((keyCode == KEY_SOFT2 || keyCode == KEY_SOFT4) && getGameAction(keyCode) != Canvas.LEFT && getGameAction(keyCode) != Canvas.RIGHT)
				{
					// Back is taken only when the device does not also map this soft key to LEFT
					// or RIGHT; leaving resets the scroll so the page reopens at its top.
					menuIndex = 0;
					scrollOffset = 0;
					canScrollUp = false;
					canScrollDown = false;
					showScreen(STATE_MENU_MAIN, -1);
				}
				break;
			}
			case STATE_MENU_AD:
			{
				if (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP || keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN)
				{
					//do nothing
				}
				else if (keyCode == Canvas.KEY_NUM4 || getGameAction(keyCode) == Canvas.LEFT)
				{
					if (adIndex == 0)
					{
						adIndex = TextRenderer.gameDescriptions.length - 1;
					}
					else
					{
						adIndex--;
					}
					render();
				}
				else if (keyCode == Canvas.KEY_NUM6 || getGameAction(keyCode) == Canvas.RIGHT)
				{
					if (adIndex == TextRenderer.gameDescriptions.length - 1)
					{
						adIndex = 0;
					}
					else
					{
						adIndex++;
					}
					render();
				}
				else if (keyCode == KEY_SOFT2 || keyCode == KEY_SOFT4)
				{
					menuIndex = 0;
					showScreen(STATE_MENU_MAIN, -1);
				}
				break;
			}
			case STATE_MENU_HELP_STORY:
			{
				if (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP)
				{
					if (canScrollUp)
					{
						scrollOffset++;
						render();
					}
				}
				else if (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN)
				{
					if (canScrollDown)
					{
						scrollOffset--;
						render();
					}
				}
				else if ((keyCode == KEY_SOFT2 || keyCode == KEY_SOFT4) && getGameAction(keyCode) != Canvas.LEFT && getGameAction(keyCode) != Canvas.RIGHT)
				{
					// The help pages return to the help tab list with its highlight on the first
					// tab; the scroll flags set here are recomputed on the next scrolling render.
					subMenuIndex = 0;
					scrollOffset = 0;
					canScrollUp = true;
					canScrollDown = true;
					showScreen(STATE_MENU_HELP, -1);
				}
				break;
			}
			case STATE_MENU_HELP_MISSION:
			{
				if (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP)
				{
					if (canScrollUp)
					{
						scrollOffset++;
						render();
					}
				}
				else if (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN)
				{
					if (canScrollDown)
					{
						scrollOffset--;
						render();
					}
				}
				else if ((keyCode == KEY_SOFT2 || keyCode == KEY_SOFT4) && getGameAction(keyCode) != Canvas.LEFT && getGameAction(keyCode) != Canvas.RIGHT)
				{
					subMenuIndex = 0;
					scrollOffset = 0;
					canScrollUp = true;
					canScrollDown = true;
					showScreen(STATE_MENU_HELP, -1);
				}
				break;
			}
			case STATE_MENU_HELP_CONTROLS:
			{
				if (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP)
				{
					if (canScrollUp)
					{
						scrollOffset++;
						render();
					}
				}
				else if (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN)
				{
					if (canScrollDown)
					{
						scrollOffset--;
						render();
					}
				}
				else if ((keyCode == KEY_SOFT2 || keyCode == KEY_SOFT4) && getGameAction(keyCode) != Canvas.LEFT && getGameAction(keyCode) != Canvas.RIGHT)
				{
					subMenuIndex = 0;
					scrollOffset = 0;
					canScrollUp = true;
					canScrollDown = true;
					showScreen(STATE_MENU_HELP, -1);
				}
				break;
			}
			case STATE_BRAND_A:
				break;
			case STATE_BRAND_B:
				break;
			default:
				break;
		}
	}

	/**
	 * Maps screen width to a layout size class: under 130 pixels gives 0, under 240 gives 1,
	 * anything wider gives 2. A 176-pixel screen gets class 1. Every layout table in this class is
	 * indexed by the result.
	 */
	public final void applyScreenSizeClass()
	{
		int width = this.getWidth();
		if (width < 130)
		{
			Bootstrap.getInstance().setScreenSizeClass(0);
		}
		else if (width < 240)
		{
			Bootstrap.getInstance().setScreenSizeClass(1);
		}
		else
		{
			Bootstrap.getInstance().setScreenSizeClass(2);
		}
	}

	/**
	 * Reads the registration record store, creating a serial on first run, and compares the latest
	 * record with a fixed code. On a match it loads sounds and opens the main menu; otherwise it
	 * shows the registration form with the stored value as the phone id.
	 */
	public static void checkRegistration()
	{
		String phoneId = null;
		boolean found = false;
		try
		{
			RecordStore rs = RecordStore.openRecordStore("M3GWORKSREGCODEDB", true);
			byte[] data = null;
			int numRecords = rs.getNumRecords();
			// The first run stores a freshly generated serial, so found stays false and the form
			// is shown with that serial.
			if (numRecords == 0)
			{
				String randomSN = RegistrationForm.generateSerial();
				data = randomSN.getBytes();
				rs.addRecord(data, 0, data.length);
				phoneId = randomSN;
			}
			else
			{
				// Record ids grow from 1, so getNextRecordID() - 1 is the id of the most recently
				// added record.
				data = rs.getRecord(rs.getNextRecordID() - 1);
				if (data != null)
				{
					String regCode = new String(data);
					found = regCode.equals("SAMPLEUSER");
					phoneId = regCode;
				}
			}
			rs.closeRecordStore();
		}
		catch (RecordStoreFullException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		// If opening or reading the store throws, found stays false and phoneId may still be null
		// when it is passed to the form.
		if (!found)
		{
			RegistrationForm.getInstance().setPhoneId(phoneId);
			getInstance().midlet.getDisplay().setCurrent(RegistrationForm.getInstance());
			return;
		}
		// Sounds are loaded only after a successful match, just before the first menu screen
		// appears.
		SoundManager.getInstance().loadSounds();
		getInstance().showScreen(STATE_MENU_MAIN, -1);
	}

	/**
	 * Paints the shared menu backdrop: black fill, centred logo, a panel tiled one pixel row at a
	 * time from bgLineImage between two border lines, and optional soft-key buttons. An argument
	 * of -1 hides that button; any other value draws it.
	 */
	private void drawBackground(int leftIcon, int rightIcon)
	{
		//draw background
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		graphics.drawImage(logoImage, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

		int topY = topMargins[Bootstrap.getInstance().getScreenSizeClass()];
		int height = panelHeights[Bootstrap.getInstance().getScreenSizeClass()];
		// One bgLineImage row is drawn per pixel of panel height, so class 1 draws 150 rows
		// starting at y 48.
		for (int i = 0; i < height; i++)
		{
			graphics.drawImage(bgLineImage, 0, topY + i, Graphics.LEFT | Graphics.TOP);
		}
		graphics.drawImage(borderLineImage, 0, topY, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(borderLineImage, 0, topY + height, Graphics.LEFT | Graphics.TOP);

		// The gap between the button halves and the screen edges is 1, 3 or 5 pixels by size
		// class.
		int[] array = new int[]{1, 3, 5};
		int margin = array[Bootstrap.getInstance().getScreenSizeClass()];
		//left icon
		if (leftIcon != -1)
		{
			// buttonImage holds both buttons side by side: the left half is drawn in the
			// bottom-left corner, and the right half is drawn right-aligned in the bottom-right
			// corner.
			graphics.drawRegion(buttonImage, 0, 0, buttonImage.getWidth() / 2, buttonImage.getHeight(), Sprite.TRANS_NONE, margin, this.getHeight() - margin - buttonImage.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
		//right icon
		if (rightIcon != -1)
		{
			graphics.drawRegion(buttonImage, buttonImage.getWidth() / 2, 0, buttonImage.getWidth() / 2, buttonImage.getHeight(), Sprite.TRANS_NONE, this.getWidth() - margin, this.getHeight() - margin - buttonImage.getHeight(), Graphics.RIGHT | Graphics.TOP);
		}
	}

	//scrollable text panel with up/down indicators
	private void drawScrollableText(String[] textLines)
	{
		// Draws every line starting from the scroll position, bounded to the panel's text area,
		// then sets canScrollUp and canScrollDown from where the text starts and ends. If either
		// is set, it draws a pair of small triangles below the text area.
		int topMargin = topMargins[Bootstrap.getInstance().getScreenSizeClass()];
		int panelHeight = panelHeights[Bootstrap.getInstance().getScreenSizeClass()];
		int[] margins = new int[]{3, 7, 10};
		int margin = margins[Bootstrap.getInstance().getScreenSizeClass()];
		int lineHeight = TextRenderer.lineHeights[Bootstrap.getInstance().getScreenSizeClass()];

		int scrollStartY = topMargin + margin;
		int scrollEndY = topMargin + panelHeight - margin - lineHeight;
		// A negative scrollOffset lifts the text start above the panel top, and that is what makes
		// scrolling up possible.
		int textY = scrollStartY + scrollOffset * lineHeight;
		if (textY < scrollStartY)
		{
			canScrollUp = true;
		}
		else
		{
			canScrollUp = false;
		}
		for (int i = 0; i < textLines.length; i++)
		{
			// Each call returns the y used to start the next line, so after the loop textY is the
			// bottom of all the text.
			textY = TextRenderer.drawWrappedText(textLines[i], textLines[i].length(), graphics, this.getWidth(), 0, textY, scrollStartY, scrollEndY, 0xffffffff, 1, 2);
		}

		// Text ending below the last visible line row means more remains below, which allows DOWN.
		if (textY > scrollEndY)
		{
			canScrollDown = true;
		}
		else
		{
			canScrollDown = false;
		}

		// The indicators appear only when the text does not fit; each triangle is white when that
		// direction can scroll and dark green when it cannot.
		if (canScrollUp || canScrollDown)
		{
			int x = this.getWidth() / 2;
			int y = scrollEndY + lineHeight;
			//up triangle
			if (canScrollUp)
			{
				graphics.setColor(0xffffff);
			}
			else
			{
				graphics.setColor(0x4a611d);
			}
			// The up triangle has 2, 3 or 4 rows (widths 1, 3, 5, 7) by size class.
			graphics.drawLine(x, y, x, y);
			graphics.drawLine(x - 1, y + 1, x + 1, y + 1);
			if (Bootstrap.getInstance().getScreenSizeClass() != 0)
			{
				graphics.drawLine(x - 2, y + 2, x + 2, y + 2);
			}
			if (Bootstrap.getInstance().getScreenSizeClass() == 2)
			{
				graphics.drawLine(x - 3, y + 3, x + 3, y + 3);
			}

			//down triangle
			if (canScrollDown)
			{
				graphics.setColor(0xffffff);
			}
			else
			{
				graphics.setColor(0x4a611d);
			}
			// The down triangle mirrors the up one just below it. The y shifts of -3 for class 1
			// and -5 for class 0 move its rows up so the gap matches the smaller triangle: class 0
			// ends up drawing rows y+3 and y+4.
			if (Bootstrap.getInstance().getScreenSizeClass() == 2)
			{
				graphics.drawLine(x - 3, y + 6, x + 3, y + 6);
			}
			if (Bootstrap.getInstance().getScreenSizeClass() == 1)
			{
				y = y - 3;
			}
			if (Bootstrap.getInstance().getScreenSizeClass() != 0)
			{
				graphics.drawLine(x - 2, y + 7, x + 2, y + 7);
			}
			if (Bootstrap.getInstance().getScreenSizeClass() == 0)
			{
				y = y - 5;
			}
			graphics.drawLine(x - 1, y + 8, x + 1, y + 8);
			graphics.drawLine(x, y + 9, x, y + 9);
		}
	}

	/**
	 * Centres the items vertically in the panel, each on its own line, and underlines the item at
	 * index with a two-colour line.
	 */
	private void drawMenuItems(String[] items, int index)
	{
		int topY = topMargins[Bootstrap.getInstance().getScreenSizeClass()];
		int height = panelHeights[Bootstrap.getInstance().getScreenSizeClass()];
		int lineHeight = TextRenderer.lineHeights[Bootstrap.getInstance().getScreenSizeClass()];
		int[] array = new int[]{3, 7, 10};
		int margin = array[Bootstrap.getInstance().getScreenSizeClass()];
		// Free panel height is split evenly above and below the block. With 6 items, margin 7 and
		// a line height of 12 at class 1, (150 - 72 - 35) / 2 = 21, so the first item sits at y 48
		// + 21 = 69.
		int startY = (height - items.length * (lineHeight) - margin * (items.length - 1)) / 2;
		startY += topY;
		for (int i = 0; i < items.length; i++)
		{
			int textY = startY + i * (lineHeight + margin);
			TextRenderer.drawWrappedText(items[i], items[i].length(), graphics, this.getWidth(), 0, textY, 0, 1000, 0xffffffff, 0, 2);
			if (i == index)
			{
				// The underline spans the text width plus 6 pixels, centred with a half-space
				// shift. With a 176-pixel screen, text width 60 and space width 4, it runs from x
				// 57 to 122.
				int textWidth = TextRenderer.measureWidth(items[i], 0);
				int spaceWidth = TextRenderer.measureWidth(" ", 0);
				int lineWidth = textWidth + 6;
				int x = (this.getWidth() - textWidth - 6 + spaceWidth) / 2;
				int y = textY + lineHeight;
				graphics.setColor(0x90a100);
				graphics.drawLine(x, y, x + lineWidth - 1, y);
				graphics.setColor(0x4a611d);
				graphics.drawLine(x, y + 1, x + lineWidth - 1, y + 1);
			}
		}
	}

	/**
	 * The page argument is not read here. The old screen is drawn once more under an opaque black
	 * blend, then the new state is drawn without a blend. Input stays locked for the whole switch.
	 */
	public final void showScreen(int state, int page)
	{
		inputLocked = true;
		fillColor = 0xff000000;
		render();

		// The state must change between the two renders so the blacked-out frame shows the old
		// screen and the final frame shows the new one.
		this.state = state;
		fillColor = 0x00000000;
		render();

		inputLocked = false;
	}

	//blend fillColor over the whole screen
	private void clearScreen()
	{
		if (fillColor == 0x00000000)
		{
			//fully transparent: nothing to blend (MicroEmulator's drawRGB would paint it black)
			return;
		}
		// drawRGB with processAlpha true blends each row of fillColor over what was drawn, so
		// opaque black fully covers the frame.
		int[] array = new int[this.getWidth()];
		for (int i = 0; i < array.length; i++)
		{
			array[i] = fillColor;
		}
		for (int j = 0; j < this.getHeight(); j++)
		{
			graphics.drawRGB(array, 0, this.getWidth(), 0, j, this.getWidth(), 1, true);
		}
	}

	/**
	 * Records the chosen level, shows the loading screen once, then starts the loader. Calling
	 * getInstance() first makes sure the loader instance exists before the static start().
	 */
	public final void startLevel(int levelIndex)
	{
		LevelManager.getInstance().setCurrentIndex(levelIndex);
		this.state = STATE_LEVEL_LOADING;
		render();
		GameLoader.getInstance();
		GameLoader.start();
	}

	/**
	 * Draws the loading progress text and a row of segment boxes: filled segments up to the
	 * loader's percent, outlined ones after it.
	 */
	private void drawProgressBar()
	{
		drawBackground(-1, -1);

		int[] array = new int[]{3, 3, 4};
		int thick = array[Bootstrap.getInstance().getScreenSizeClass()];
		array = new int[]{10, 13, 15};
		int height = array[Bootstrap.getInstance().getScreenSizeClass()];
		array = new int[]{30, 40, 50};
		int width = array[Bootstrap.getInstance().getScreenSizeClass()];

		int startX = (this.getWidth() - (width)) / 2;
		int lineHeight = TextRenderer.lineHeights[Bootstrap.getInstance().getScreenSizeClass()];
		int startY = (this.getHeight() / 2) + lineHeight + 2;
		graphics.setColor(0xf0f0f0);
		StringBuffer sb = new StringBuffer();
		sb.append(GameLoader.getInstance().getStep());
		sb.append("%");
		String progress = sb.toString();
		TextRenderer.drawWrappedText(progress, progress.length(), graphics, this.getWidth(), 0, this.getHeight() / 2, 0, 1000, 0xffffffff, 0, 2);
		// The bar is split into segments of thick pixels plus a 1-pixel gap. At class 1, a width
		// of 40 and thickness 3 give 10 segments.
		int count = width / (thick + 1);
		for (int i = 0; i < count; i++)
		{
			// A segment is filled when its left edge is before width × step / 100. At 45% with
			// width 40 the limit is 18, so segments 0 to 4 (edges 0 to 16) are filled.
			if (i * (thick + 1) < (int)(width * (GameLoader.getInstance().getStep() / 100.0f)))
			{
				//filled
				graphics.setColor(0x4a611d);
				graphics.fillRect(startX + i * (thick + 1), startY, thick, height);
			}
			else
			{
				//non-filled
				graphics.setColor(0x90a100);
				graphics.drawRect(startX + i * (thick + 1), startY, thick - 1, height - 1);
			}
		}
		this.flushGraphics();
	}

	/**
	 * Shows a full-screen wrapped message on black, bounded to the screen height, and brings this
	 * canvas to the front if needed.
	 */
	public final void drawMessage(String msg)
	{
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		graphics.setColor(255, 255, 255);
		TextRenderer.drawWrappedText(msg, msg.length(), graphics, this.getWidth(), 0, 0, 0, this.getHeight(), 0xffffffff, 0, 1);
		this.flushGraphics();
		if (midlet.getDisplay().getCurrent() != this)
		{
			midlet.getDisplay().setCurrent(this);
		}
	}

	/**
	 * Reads the unlocked level from the level record store, marks that many levels plus one as
	 * unlocked, then loads every menu image. The single outer catch means an exception in the
	 * level read or the unlock loop also skips the image loading.
	 */
	public static void loadResources()
	{
		try
		{
			//open level data base
			int unlockedLevel = 0;
			try
			{
				RecordStore rs = RecordStore.openRecordStore("m3gworksArmorEliteDB", true);
				byte[] data = null;
				int numRecords = rs.getNumRecords();
				// A new store gets a first record holding a marker string and a second record
				// holding the unlocked level "0".
				if (numRecords == 0)
				{
					String rmstring = "notreged";
					data = rmstring.getBytes();
					rs.addRecord(data, 0, data.length);
					String rmsLevel = "0";
					data = rmsLevel.getBytes();
					rs.addRecord(data, 0, data.length);
					unlockedLevel = 0;
				}
				else if (numRecords == 1)
				{
					// A store with only the first record gets the level record added, so record 2
					// always holds the level from here on.
					String rmsLevel = "0";
					data = rmsLevel.getBytes();
					rs.addRecord(data, 0, data.length);
					unlockedLevel = 0;
				}
				else
				{
					// Record 2 is the second record added, and it holds the highest unlocked level
					// index as a decimal string.
					data = rs.getRecord(2);
					if (data == null)
					{
						unlockedLevel = 0;
					}
					else
					{
						String field3 = new String(data);
						unlockedLevel = Integer.parseInt(field3);
					}
				}
				rs.closeRecordStore();
			}
			catch (RecordStoreFullException e)
			{
				e.printStackTrace();
			}
			catch (RecordStoreNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (RecordStoreException e)
			{
				e.printStackTrace();
			}

			Vector levels = LevelManager.getInstance().getLevels();
			// A stored value of 2 unlocks levels 0, 1 and 2; level 0 is always unlocked when this
			// loop runs.
			for (int i = 0; i < unlockedLevel + 1; i++)
			{
				EntityDef ed = (EntityDef)levels.elementAt(i);
				ed.unlocked = true;
			}

			// The images are loaded only after the level data has been read, all from /res/image2d
			// inside the jar.
			logoImage = Image.createImage("/res/image2d/logo.png");
			buttonImage = Image.createImage("/res/image2d/btn.png");
			borderLineImage = Image.createImage("/res/image2d/border_line.png");
			bgLineImage = Image.createImage("/res/image2d/bg_line.png");
			arrowImage = Image.createImage("/res/image2d/arrow.png");
			arrowBackImage = Image.createImage("/res/image2d/arrow_b.png");
			lockedImage = Image.createImage("/res/image2d/locked.png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Drops the references to the static menu images; the menu screens and STATE_BRAND_B need
	 * loadResources() again before they are drawn.
	 */
	public static void releaseImages()
	{
		logoImage = null;
		buttonImage = null;
		borderLineImage = null;
		bgLineImage = null;
		arrowImage = null;
		arrowBackImage = null;
		lockedImage = null;
	}

	/**
	 * Fetches a new Graphics so drawing uses the buffer at its new size, then redraws the current
	 * state.
	 */
	protected final void sizeChanged(int w, int h)
	{
		graphics = getGraphics();
		render();
	}

	/**
	 * Returns the committed setting, not the copy being edited on the options screen.
	 */
	public final boolean isSoundOn()
	{
		return savedSoundOn;
	}

	/**
	 * Sets both the saved value and the working copy, so the options screen opens showing the new
	 * value.
	 */
	public final void setSoundOn(boolean savedSoundOn)
	{
		this.savedSoundOn = savedSoundOn;
		this.soundOn = savedSoundOn;
	}

	public final boolean isVibrationOn()
	{
		return savedVibrationOn;
	}

	public final void setVibrationOn(boolean savedVibrationOn)
	{
		this.savedVibrationOn = savedVibrationOn;
		this.vibrationOn = savedVibrationOn;
	}

	public final int getDifficulty()
	{
		return savedDifficulty;
	}
}
