/*
 * Draws lower-cased text from bitmap font strips and holds the game's fixed UI strings. loadImages
 * must run first: it loads a main and an alternate font, four strip images each, and builds
 * green-tinted copies of the main strips. glyphMetrics maps each character to a strip and to a
 * slice of it. It chooses the width table by the screen size from Bootstrap (0, 1 or 2) and by the
 * alternate-font flag. The X offset of a glyph is the sum of the widths before it in that table.
 * measureWidth adds up those widths. drawWrappedText splits text into lines at spaces, then copies
 * each glyph's slice onto the Graphics.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All members are static; the public constructor does nothing.
 */
public final class TextRenderer {
	// Main menu entries
	public static final String[] mainMenuItems = {
		"в бой!", "опции", "помощь", "get more games", "об игре", "выход"		
	};
	// Labels of the options
	public static final String[] settingLabels = {
		"звук:", "вибрация:", "сложность:"
	};
	// Values of the settings within the game, e.g. On/Off/Easy/Difficult etc.
	public static final String[] optionValues = {
		"вкл", "выкл", "просто", "сложно"
	};
	// Lines of the about screen
	public static final String[] creditsLines = {
		"мир танков mobile", "v1.0.0", "",
		"^ 2012 gamestudio",
		"все права защищены.", "",
		"помощь и поддержка", "support@gamestudio.example", "",
		"more games on", "www.gamestudio.example"
	};
	// Entries of the more games screen
	public static final String[] gameDescriptions = {
		"quake plus 3D", "The planet is encountering threats from alien forces.",
		"A story about an Allied sniper in World War II.", "get more 3d games please visit gamestudio website."
	};
	// The five entries of the pause menu
	public static final String[] pauseMenuItems = {
		"продолжить", "звук", "вибрация", "управление", "выйти"
	};
	// Choices after a won battle
	public static final String[] nextBattleOptions = {
		"следующий бой", "вернуться в главное меню"
	};	
	// Choices after a lost battle
	public static final String[] retryOptions = {
		"ещё раз", "вернуться в главное меню"		
	};	
	// Titles within the 3-part help screen
	public static final String[] helpTabs = {
		"обзор", "как играть", "управление"
	};	
	// Overview text of the help screen
	public static final String[] storyText = {
		"в твоих руках командование танковым батальоном времен второй мировой войны. тебе необходимо уничтожить вражеские танки и помочь в освобождении города союзными войсками. игра позволит тебе ощутить всю стальную мощь боевой машины и погрузит в реальный мир танковых сражений. заводи свой танк и веди свой батальон к победе!"
	};
	// How-to-play text of the help screen
	public static final String[] missionText = {
		"в каждой миссии состоит из нескольких задач. для направления движения смотри на стрелку на компасе на экране. следуй за стрелкой, пока не увидишь индикатор задачи, указывающий цель, которую необходимо уничтожить."
	};
	// Actions and their keys on the controls help page
	public static final String[] controlHelpLines = {
		"прямо",
		"[кл. 2 / вверх]",
		"назад",
		"[кл. 8 / вниз]",
		"поворот влево",
		"[кл. 4 / влево]",
		"поворот вправо",
		"[кл. 6 / вправо]",
		"выстрел",
		"[кл. 5 / огонь]",
		"поднять",
		"[#]",
		"меню пауза",
		"[лев/прав функц. кл]"
	};
	// HUD labels
	public static final String[] statusLabels = {
		"", "броня", "топливо", "снаряды", "", "", "задача"
	};
	// Short in-game messages
	public static final String[] warningMessages = {
		"нехило!", "давай не расслабляйся!", "топливо на исходе."
	};
	// Messages at the end of a battle
	public static final String[] endMessages = {
		"", "", "мои поздравления, капитан!", "", "молодец! теперь ты не какой-то нуб, а настоящий командир!", "", "", "до встречи в бою!", ""		
	};
	// Empty label sets
	public static final String[] placeholderLabelsA = {
		"", "", ""		
	};
	public static final String[] placeholderLabelsB = {
		"", "", ""			
	};
	/**
	 * Glyph widths in pixels of the large font: letters, digits, symbols,
	 * three sets of accented letters and Cyrillic letters.
	 */	
	private static final int[] latinLowerWidths = {
		11, 9, 9, 9, 8, 7, 9, 9, 4, 8, 10, 7, 10, 9, 9, 8, 9, 10, 8, 8, 9, 11, 13, 11, 10, 8		
	}; 	
	/**
	 * Digit widths indexed by digit value: the main font on screen size 2 uses it.
	 */
	private static final int[] digitWidths = {
		7, 6, 7, 7, 8, 7, 7, 7, 7, 7	
	};
	/**
	 * Despite its name, glyphMetrics uses this as the symbol-strip table (imageLocation 0) for the
	 * main font on screen size 2. Its 18 entries cover charPos 0 to 17, so index 17 is the glyph
	 * used for spaces.
	 */
	private static final int[] latinLowerWidthsAlt = {
		4, 4, 4, 4, 4, 4, 5, 8, 9, 10, 11, 5, 5, 5, 5, 8, 11, 8			
	};
	/**
	 * The main font on screen size 2 uses these four entries for the letters of imageLocation 1
	 * (charPos 0 to 3).
	 */
	private static final int[] latinNarrowWidths = {
		9, 11, 9, 8	
	};
	/**
	 * The main font on screen size 2 uses these twelve entries for imageLocation 2 (charPos 0 to
	 * 11).
	 */
	private static final int[] latinWideWidths = {
		5, 11, 8, 9, 10, 10, 9, 8, 9, 9, 8, 8	
	};
	/**
	 * The main font on screen size 2 uses these nine entries for imageLocation 3 (charPos 0 to 8).
	 */
	private static final int[] latinSymbolWidths = {
		8, 9, 8, 8, 8, 9, 8, 9, 12		
	};
	/**
	 * The main font on screen size 2 uses these 33 Cyrillic entries (imageLocation 4); ё sits at
	 * index 6, between е and ж.
	 */
	private static final int[] cyrillicLowerWidths = {
		11, 9, 9, 7, 11, 8, 8, 14, 8, 9, 9, 9, 10, 10, 9, 9, 9, 8, 9, 8, 9, 12, 11, 10, 9, 12, 13, 12, 12, 9, 9, 13, 10	
	};
	/**
	 * Glyph widths of the medium font, in the same order
	 */
	private static final int[] latinLowerWidthsTwo = {
		9, 8, 8, 8, 7, 7, 8, 8, 4, 8, 9, 7, 9, 8, 8, 7, 8, 9, 7, 8, 9, 8, 11, 9, 10, 7
	};
	/**
	 * Digit table for the main font on screen size 1, and for the alternate font on screen size 2.
	 */
	private static final int[] digitWidthsAlt = {
		7, 6, 7, 7, 9, 7, 7, 7, 7, 7
	};
	/**
	 * Symbol-strip table (imageLocation 0) for the main font on screen size 1, and for the
	 * alternate font on screen size 2.
	 */
	private static final int[] latinUpperWidths = {
			4, 4, 4, 4, 4, 4, 5, 8, 8, 9, 10, 5, 5, 5, 5, 7, 10, 7
	};
	private static final int[] latinUpperWidthsAlt = {
		8, 9, 8, 8	
	};
	private static final int[] latinCapWidths = {
		5, 9, 7, 8, 9, 10, 8, 7, 8, 8, 7, 8 	
	};
	private static final int[] latinCapWidthsTwo = {
		8, 8, 7, 7, 7, 8, 7, 8, 10	
	};
	private static final int[] cyrillicWidths = {
		9, 8, 8, 7, 10, 7, 7, 12, 7, 8, 8, 8, 9, 9, 8, 8, 8, 7, 8, 8, 9, 10, 9, 10, 8, 12, 13, 11, 11, 8, 8, 12, 8	
	};
	/**
	 * Glyph widths of the small font, in the same order
	 */
	private static final int[] latinAdvanceTable = {
			6, 6, 6, 6, 5, 5, 6, 6, 3, 5, 6, 5, 7, 6, 6, 6, 6, 6, 6, 5, 6, 5, 7, 5, 5, 5
	};	
	/**
	 * Small digit widths, used on screen size 0 and by the alternate font on screen size 1.
	 */
	private static final int[] digitAdvanceTable = {
			5, 4, 5, 5, 5, 5, 5, 5, 5, 5	
	};
	/**
	 * Small symbol-strip widths, used on screen size 0 and by the alternate font on screen size 1.
	 * Entry 17, 5 pixels, is the width given to a space.
	 */
	private static final int[] latinOffsetsA = {
		3, 3, 3, 3, 3, 3, 4, 4, 6, 8, 8, 5, 4, 4, 4, 6, 6, 5	
	}; 
	private static final int[] latinOffsetsB = {
		6, 5, 6, 5	
	};
	private static final int[] latinOffsetsC = {
		4, 6, 5, 6, 6, 5, 6, 6, 6, 6, 5, 5	
	};
	private static final int[] latinOffsetsD = {
		6, 6, 6, 5, 5, 6, 5, 6, 7	
	};
	/**
	 * Small Cyrillic widths: with the other small tables, used on screen size 0 and by the
	 * alternate font on screen size 1.
	 */
	private static final int[] cyrillicOffsets = {
		7, 5, 5, 5, 7, 5, 5, 7, 5, 6, 6, 6, 6, 7, 6, 7, 7, 6, 6, 7, 6, 7, 7, 6, 6, 7, 7, 7, 6, 6, 5, 7, 5	
	};	
	/**
	 * Main font images and their tinted copies
	 */
	private static Image fontLatin;
	/**
	 * The main-font strip images stay null until loadImages runs.
	 */
	private static Image fontDigits;
	private static Image fontSymbols;
	private static Image fontCyrillic;
	/**
	 * Tinted copies are built only from the main font, so choosing the tint colour in
	 * drawWrappedText replaces the alternate font as well.
	 */
	private static Image fontLatinTinted;
	private static Image fontDigitsTinted;
	private static Image fontSymbolsTinted;
	private static Image fontCyrillicTinted;
	/**
	 * Alternate font images
	 */
	private static Image fontLatinAlt;	
	/**
	 * The alternate strips have no tinted copies.
	 */
	private static Image fontDigitsAlt;
	private static Image fontSymbolsAlt;
	private static Image fontCyrillicAlt;	
	/**
	 * Line heights per screen size, for the main and the alternate font
	 */
	public static final int[] lineHeights = {10, 14, 15};
	/**
	 * Alternate-font line heights, indexed by screen size like lineHeights.
	 */
	private static int[] lineHeightsAlt = {10, 12, 14};
	public TextRenderer() {
	}
	/**
	 * Gets how many pixels a string of text will use up, measured with the main font
	 */
	public static final int measureWidth(String string, int variant) {
		// Width in pixels of the whole string: lower-casing happens first, because glyphMetrics
		// maps only lower-case letters. Widths always come from the main font (flag 0), even if
		// the text will be drawn with the alternate font. Spaces count at the width of the blank
		// symbol glyph. An empty string gives 0.
		int width = 0;		
		string = string.toLowerCase();
		for(int strPos = 0; strPos < string.length(); strPos++) {
			char character = string.charAt(strPos);
			int[] glyphInfo = new int[3];
			// Only glyphInfo[1], the width, is read here. The strip index and the X offset are
			// ignored.
			glyphMetrics(character, glyphInfo, 0);
			width += glyphInfo[1];
		}
		return width;	
	}
	/**
	 * Sort out which characters are to go on which lines and loop over them, line by line, and drawing them in turn
	 * @param string text to draw, drawn in lower case
	 * @param length number of characters of the string to draw
	 * @param graphics object to draw on
	 * @param MAIN_MENU_VERTICAL_CHARACTERS width of the text box
	 * @param left X coordinate of the text box
	 * @param y Y coordinate of the first line
	 * @param clipTop lines above this Y coordinate are not drawn
	 * @param clipBottom lines below this Y coordinate are not drawn
	 * @param color 0xFF90A100 selects the tinted font
	 * @param altFontInfo nonzero selects the alternate font
	 * @param last 2 centers each line
	 * @return Y coordinate below the last line
	 */
	public static final int drawWrappedText(String string, int length, Graphics graphics, int MAIN_MENU_VERTICAL_CHARACTERS,
			int left, int y, int clipTop, int clipBottom, int color, int altFontInfo, int last) {
		// On the smallest screen, the support address is forced to start at x = 1 whatever left
		// the caller passed.
		if (string.toLowerCase().equals("support@gamestudio.example")) {
			if (Bootstrap.getInstance().getScreenSize() == 0) {
				left = 1;			
			}
		}		
		// Choose the main or the alternate strips; the tint check below can still replace them.
		Image latinImage = altFontInfo == 0 ? fontLatin : fontLatinAlt;
		Image digitImage = altFontInfo == 0 ? fontDigits : fontDigitsAlt;
		Image symbolImage = altFontInfo == 0 ? fontSymbols : fontSymbolsAlt;
		Image cyrillicImage = altFontInfo == 0 ? fontCyrillic : fontCyrillicAlt;
		// The colour only selects the pre-tinted main strips. Any other value leaves the strips
		// unchanged, so colour is never applied per pixel here.
		if (color == 0xFF90A100) {
			latinImage = fontLatinTinted;
			digitImage = fontDigitsTinted;
			symbolImage = fontSymbolsTinted;
			cyrillicImage = fontCyrillicTinted;
		}
		int x = left;
		// Keep the first length characters and add one space, so that even the last word is
		// followed by a space. The wrap loop then treats every word alike, and it never draws this
		// extra space. length must not exceed the string length.
		string = new StringBuffer(String.valueOf(string.toLowerCase().substring(0, length))).append(" ").toString();		
		/**
		 * Look up the glyph of every character
		 */
		int[][] glyphInfoArray = new int[string.length()][3];
		for(int strPos = 0; strPos < string.length(); strPos++) {
			char character = string.charAt(strPos);
			int[] curGlyphInfo = new int[3];
			// glyphMetrics fills the slice offset [0] and width [1]; its return value, the strip
			// index, is stored in [2] for the draw loop.
			curGlyphInfo[2] = glyphMetrics(character, curGlyphInfo, altFontInfo);
			glyphInfoArray[strPos] = curGlyphInfo;
		}
		/**
		 * Initialize the character counts for the number of characters on each line (max 50 lines)
		 */				
		int[] lineCharCount = new int[50];
		// The text must wrap to at most 50 lines, the size of lineCharCount.
		int lineCount = 0;
		// lineHeight is used both as the line step and as extra margin in the fit test below.
		int lineHeight = altFontInfo == 0 ? lineHeights[Bootstrap.getInstance().getScreenSize()] : lineHeightsAlt[Bootstrap.getInstance().getScreenSize()];
		/**
		 * Parses through each character in the string to see which line to put on
		 */
		for(int strPos = 0; strPos < string.length(); strPos++) {
			char curChar = string.charAt(strPos);
			// Only a space can end a line, so words are never split and a single word wider than
			// the box stays on its own line.
			if(curChar == ' ') {
				// No later space means this is the appended final space; it is skipped without
				// being counted, so it is never drawn.
				int nextSpacePos = string.indexOf(" ", strPos + 1);
				if (nextSpacePos != -1) {
					int nextWordLen = 0;
					for (int tempPos = strPos + 1; tempPos < nextSpacePos; tempPos++) {											
						nextWordLen += glyphInfoArray[tempPos][1];
					}
					// The test adds the space width, one lineHeight of margin and the width of the
					// next word. Example: left 0, box 100, screen size 0 (lineHeight 10, space 5),
					// x 60, next word 30. Then 60+5+10+30 = 105 > 100, so the line breaks.
					if (x + glyphInfoArray[strPos][1] + lineHeight + nextWordLen > left + MAIN_MENU_VERTICAL_CHARACTERS) { 	// moves onto next line only if this word appears not to fit into line
						// The breaking space is counted on the line it ends, so each broken line's
						// last character is that space.
						lineCharCount[lineCount]++;
						x = left;
						lineCount++;
						continue;				
					}
				} else {
					continue;
				}
			}
			// Characters that fit, and spaces that don't break, join the current line and advance
			// x.
			lineCharCount[lineCount]++;		
			x += glyphInfoArray[strPos][1];
		}		
		/**
		 * Print characters onto proper location on each line
		 */
		int glyphPosition = 0;
		// glyphPosition walks glyphInfoArray in step with the lines, because every character was
		// counted on exactly one line, except the skipped final space.
		for(int curLine = 0; curLine < lineCharCount.length; curLine++) {
			// The first line with no characters marks the end of the text.
			if (lineCharCount[curLine] == 0) {
				break;
			}
			// Clipping is per line by its top y only. Lines outside the range still advance y and
			// glyphPosition, so scrolling text keeps its layout.
			if (y >= clipTop && y <= clipBottom) {
				int realA = left;
				// Centering (last == 2) measures all but the line's last character, which is the
				// trailing space on broken lines. Example: box 100, measured 40 gives an indent of
				// (100-40)/2 = 30.
				if (last == 2) {
					int lineWidth = 0;
					for (int chanId = glyphPosition; chanId < glyphPosition + lineCharCount[curLine] - 1; chanId++) {
						lineWidth += glyphInfoArray[chanId][1];
					}
					realA += (MAIN_MENU_VERTICAL_CHARACTERS - lineWidth) / 2;					
				}
				for(int chanId = glyphPosition; chanId < glyphPosition + lineCharCount[curLine]; chanId++) {
					Image fontImage = null;
					// The strip index from glyphMetrics picks the image: 0 letters, 1 digits, 2
					// symbols, 3 accented and Cyrillic letters.
					switch (glyphInfoArray[chanId][2]) {						
					case 0:
						fontImage = latinImage;					
						break;
					case 1:
						fontImage = digitImage;
						break;
					case 2:
						fontImage = symbolImage;
						break;
					case 3:
						fontImage = cyrillicImage;
					}					
					// Copy the glyph's slice: from x = offset, width = glyph width, the full strip
					// height, to realA, y, anchored top-left.
					graphics.drawRegion(fontImage, glyphInfoArray[chanId][0], 0, glyphInfoArray[chanId][1], fontImage.getHeight(), Sprite.TRANS_NONE, realA, y, Graphics.LEFT | Graphics.TOP);
					realA += glyphInfoArray[chanId][1];
				}				
			}
			// y advances for every counted line, whether drawn or clipped.
			y += lineHeight;		
			glyphPosition += lineCharCount[curLine];			
		}
		// Empty text still uses one line height, so stacked calls leave a blank line for an empty
		// string.
		if (lineCharCount[0] == 0) {
			y += lineHeight;
		}
		// The returned y lies just below the last line, ready for the next block of text.
		return y;		
	}
	/**
	 * Stores the X position of a character's glyph in its image and its width,
	 * and returns which image holds the glyph (0 letters, 1 digits, 2 symbols, 3 accented and Cyrillic letters).
	 * A nonzero altFontInfo selects the alternate font's widths.
	 */
	private static int glyphMetrics(char curChar, int[] glyphInfo, int altFontInfo) {
		// imageIndex stays -1 only if no branch sets it; each branch that returns normally sets 0
		// to 3.
		int imageIndex = -1;
		int offsetAtX = 0;
		// glyphInfo is reset first, but only slots 0 and 1 are written; the caller owns slot 2.
		glyphInfo[0] = 0;
		glyphInfo[1] = 0;
		// Only lower-case a to z take this path; upper-case letters fall through to the blank
		// glyph, so callers lower-case text first.
		if(curChar >= 'a' && curChar <= 'z') {
			int[] sourceWidths = null;
			// Screen size must be 0, 1 or 2, or sourceWidths stays null.
			switch(Bootstrap.getInstance().getScreenSize()) {
			case 0:
				sourceWidths = latinAdvanceTable;
				break;
			case 1:
				sourceWidths = altFontInfo == 0 ? latinLowerWidthsTwo : latinAdvanceTable;
				break;
			case 2:
				sourceWidths = altFontInfo == 0 ? latinLowerWidths : latinLowerWidthsTwo;
				break;
			}
			// The X offset is the sum of the widths of all earlier letters in the strip. Example:
			// screen size 0, 'c' gives 6+6 = 12, width 6.
			for(int strPos = 0; strPos < curChar - 'a'; strPos++) {
				offsetAtX += sourceWidths[strPos];
			}
			glyphInfo[1] = sourceWidths[curChar - 'a'];
			imageIndex = 0;
		} else if (curChar >= '0' && curChar <= '9') {
			int[] sourceWidths = null;
			switch(Bootstrap.getInstance().getScreenSize()) {
			case 0:
				sourceWidths = digitAdvanceTable;
				break;
			case 1:
				sourceWidths = altFontInfo == 0 ? digitWidthsAlt : digitAdvanceTable;
				break;
			case 2:
				sourceWidths = altFontInfo == 0 ? digitWidths : digitWidthsAlt;
				break;
			}
			// Digits are placed the same way, indexed by digit value.
			for(int strPos = 0; strPos < curChar - '0'; strPos++) {
				offsetAtX += sourceWidths[strPos];
			}
			glyphInfo[1] = sourceWidths[curChar - '0'];
			imageIndex = 1;
		} else {
			// Other characters take two steps: first a group (imageLocation) and position
			// (charPos), then the width table for that group and font.
			int[] sourceWidths = null;
			int screenSize = Bootstrap.getInstance().getScreenSize();
			int imageLocation;
			int charPos;
			/**
			 * Determine the width table of the character and its position in it
			 */
			switch(curChar) {
			/**
			 * Symbols
			 */
			case '!':
				// imageLocation 0 is the symbol strip; charPos is the glyph's index in that
				// group's width table, not its place in the character set.
				imageLocation = 0;
				charPos = 3;
				break;
			case '#':
				imageLocation = 0;
				charPos = 8;
				break;
			case '%':
				imageLocation = 0;
				charPos = 16;
				break;
			case '\'':
				imageLocation = 0;
				charPos = 2;
				break;
			case '*':
				imageLocation = 0;
				charPos = 11;
				break;
			case ',':
				imageLocation = 0;
				charPos = 0;
				break;
			case '-':
				imageLocation = 0;
				charPos = 6;
				break;
			case '.':
				imageLocation = 0;
				charPos = 1;
				break;
			case '/':
				imageLocation = 0;
				charPos = 12;
				break;
			case ':':
				imageLocation = 0;
				charPos = 5;
				break;
			case ';':
				imageLocation = 0;
				charPos = 4;
				break;
			case '?':
				imageLocation = 0;
				charPos = 7;
				break;
			case '@':
				imageLocation = 0;
				charPos = 9;
				break;
			case '[':
				imageLocation = 0;
				charPos = 13;
				break;
			case ']':
				imageLocation = 0;
				charPos = 14;
				break;
			case '^':
				imageLocation = 0;
				charPos = 10;
				break;
			case '_':
				imageLocation = 0;
				charPos = 15;
				break;
			/**
			 * Accented Latin letters
			 */
			case '\u00df':
				// imageLocation 1 to 3 are three groups of accented letters, each with its own
				// width table; each charPos counts from 0 within its group.
				imageLocation = 1;
				charPos = 3;
				break;
			case '\u00e1':
				imageLocation = 2;
				charPos = 1;
				break;
			case '\u00e4':
				imageLocation = 1;
				charPos = 1;
				break;
			case '\u00ed':
				imageLocation = 2;
				charPos = 0;
				break;
			case '\u00f3':
				imageLocation = 3;
				charPos = 1;
				break;
			case '\u00f6':
				imageLocation = 1;
				charPos = 2;
				break;
			case '\u00fa':
				imageLocation = 2;
				charPos = 3;
				break;
			case '\u00fc':
				imageLocation = 1;
				charPos = 0;
				break;
			case '\u00fd':
				imageLocation = 2;
				charPos = 5;
				break;
			case '\u0105':
				imageLocation = 3;
				charPos = 8;
				break;
			case '\u0107':
				imageLocation = 3;
				charPos = 5;
				break;
			case '\u010d':
				imageLocation = 2;
				charPos = 6;
				break;
			case '\u0119':
				imageLocation = 3;
				charPos = 3;
				break;
			case '\u011b':
				imageLocation = 2;
				charPos = 2;
				break;
			case '\u0142':
				imageLocation = 3;
				charPos = 0;
				break;
			case '\u0144':
				imageLocation = 3;
				charPos = 7;
				break;
			case '\u0148':
				imageLocation = 2;
				charPos = 8;
				break;
			case '\u0159':
				imageLocation = 2;
				charPos = 4;
				break;
			case '\u015b':
				imageLocation = 3;
				charPos = 2;
				break;
			case '\u0161':
				imageLocation = 2;
				charPos = 7;
				break;
			case '\u0165':
				imageLocation = 2;
				charPos = 11;
				break;
			case '\u016f':
				imageLocation = 2;
				charPos = 9;
				break;
			case '\u017a':
				imageLocation = 3;
				charPos = 4;
				break;
			case '\u017c':
				imageLocation = 3;
				charPos = 6;
				break;
			case '\u017e':
				imageLocation = 2;
				charPos = 10;
				break;
			/**
			 * Cyrillic letters
			 */
			case '\u0430':
				// imageLocation 4 is Cyrillic а to я, in code-point order except for ё.
				imageLocation = 4;
				charPos = 0;
				break;
			case '\u0431':
				imageLocation = 4;
				charPos = 1;
				break;
			case '\u0432':
				imageLocation = 4;
				charPos = 2;
				break;
			case '\u0433':
				imageLocation = 4;
				charPos = 3;
				break;
			case '\u0434':
				imageLocation = 4;
				charPos = 4;
				break;
			case '\u0435':
				imageLocation = 4;
				charPos = 5;
				break;
			case '\u0436':
				imageLocation = 4;
				charPos = 7;
				break;
			case '\u0437':
				imageLocation = 4;
				charPos = 8;
				break;
			case '\u0438':
				imageLocation = 4;
				charPos = 9;
				break;
			case '\u0439':
				imageLocation = 4;
				charPos = 10;
				break;
			case '\u043a':
				imageLocation = 4;
				charPos = 11;
				break;
			case '\u043b':
				imageLocation = 4;
				charPos = 12;
				break;
			case '\u043c':
				imageLocation = 4;
				charPos = 13;
				break;
			case '\u043d':
				imageLocation = 4;
				charPos = 14;
				break;
			case '\u043e':
				imageLocation = 4;
				charPos = 15;
				break;
			case '\u043f':
				imageLocation = 4;
				charPos = 16;
				break;
			case '\u0440':
				imageLocation = 4;
				charPos = 17;
				break;
			case '\u0441':
				imageLocation = 4;
				charPos = 18;
				break;
			case '\u0442':
				imageLocation = 4;
				charPos = 19;
				break;
			case '\u0443':
				imageLocation = 4;
				charPos = 20;
				break;
			case '\u0444':
				imageLocation = 4;
				charPos = 21;
				break;
			case '\u0445':
				imageLocation = 4;
				charPos = 22;
				break;
			case '\u0446':
				imageLocation = 4;
				charPos = 23;
				break;
			case '\u0447':
				imageLocation = 4;
				charPos = 24;
				break;
			case '\u0448':
				imageLocation = 4;
				charPos = 25;
				break;
			case '\u0449':
				imageLocation = 4;
				charPos = 26;
				break;
			case '\u044a':
				imageLocation = 4;
				charPos = 27;
				break;
			case '\u044b':
				imageLocation = 4;
				charPos = 28;
				break;
			case '\u044c':
				imageLocation = 4;
				charPos = 29;
				break;
			case '\u044d':
				imageLocation = 4;
				charPos = 30;
				break;
			case '\u044e':
				imageLocation = 4;
				charPos = 31;
				break;
			case '\u044f':
				imageLocation = 4;
				charPos = 32;
				break;
			case '\u0451':
				// ё sits at index 6, between е (5) and ж (7).
				imageLocation = 4;
				charPos = 6;
				break;
			default:
				// space and unknown characters use the blank symbol glyph
				imageLocation = 0;
				// charPos 17 is the last entry of each symbol table; space and any unmapped
				// character get its width.
				charPos = 17;
				// Unmapped characters are printed to standard output; spaces are not.
				if (curChar != ' ') {
					System.out.println(curChar);
				}
				break;
			}
			/**
			 * Determine which image to check for this character and its widths
			 */
			switch(screenSize) {
			// On screen size 0 both fonts use the small tables. Sizes 1 and 2 use one step smaller
			// tables for the alternate font.
			case 0:
				// Symbols come from strip 2; imageLocation 1 to 4 all use strip 3.
				if (imageLocation == 0) {
					imageIndex = 2;
					sourceWidths = latinOffsetsA;
				} else if (imageLocation == 1) {
					imageIndex = 3;
					sourceWidths = latinOffsetsB;
				} else if (imageLocation == 2) {
					imageIndex = 3;
					sourceWidths = latinOffsetsC;
				} else if (imageLocation == 3) {
					imageIndex = 3;
					sourceWidths = latinOffsetsD;
				} else if (imageLocation == 4) {
					imageIndex = 3;
					sourceWidths = cyrillicOffsets;
				}
				break;
			case 1:
				if (imageLocation == 0) {
					imageIndex = 2;
					sourceWidths = altFontInfo == 0 ? latinUpperWidths : latinOffsetsA;
				} else if (imageLocation == 1) {
					imageIndex = 3;
					sourceWidths = altFontInfo == 0 ? latinUpperWidthsAlt : latinOffsetsB;
				} else if (imageLocation == 2) {
					imageIndex = 3;
					sourceWidths = altFontInfo == 0 ? latinCapWidths : latinOffsetsC;
				} else if (imageLocation == 3) {
					imageIndex = 3;
					sourceWidths = altFontInfo == 0 ? latinCapWidthsTwo : latinOffsetsD;
				} else if (imageLocation == 4) {
					imageIndex = 3;
					sourceWidths = altFontInfo == 0 ? cyrillicWidths : cyrillicOffsets;
				}
				break;
			case 2:
				if (imageLocation == 0) {
					imageIndex = 2;
					sourceWidths = altFontInfo == 0 ? latinLowerWidthsAlt : latinUpperWidths;
				} else if (imageLocation == 1) {
					imageIndex = 3;
					sourceWidths = altFontInfo == 0 ? latinNarrowWidths : latinUpperWidthsAlt;
				} else if (imageLocation == 2) {
					imageIndex = 3;
					sourceWidths = altFontInfo == 0 ? latinWideWidths : latinCapWidths;
				} else if (imageLocation == 3) {
					imageIndex = 3;
					sourceWidths = altFontInfo == 0 ? latinSymbolWidths : latinCapWidthsTwo;
				} else if (imageLocation == 4) {
					imageIndex = 3;
					sourceWidths = altFontInfo == 0 ? cyrillicLowerWidths : cyrillicWidths;
				}
				break;
			}
			// Same summing as for letters. Example: screen size 0, 'в' (charPos 2) in
			// cyrillicOffsets gives 7+5 = 12, width 5.
			for(int strPos = 0; strPos < charPos; strPos++) {
				offsetAtX += sourceWidths[strPos];
			}
			glyphInfo[1] = sourceWidths[charPos];
		}
		// The offset is written last, after whichever branch built it.
		glyphInfo[0] = offsetAtX;		
		return imageIndex;
	}
	/**
	 * Loads the font images and builds tinted copies of the main font
	 */
	public static final void loadImages() {
		try {
			// Resources load by absolute classpath path; each strip holds its glyphs in a single
			// row, one after another.
			fontLatin = Image.createImage("/res/image2d/text_en.png");
			fontDigits = Image.createImage("/res/image2d/text_num.png");
			fontSymbols = Image.createImage("/res/image2d/text_symbol.png");
			fontCyrillic = Image.createImage("/res/image2d/text_lo.png");
			fontLatinAlt = Image.createImage("/res/image2d/text_en_1.png");
			fontDigitsAlt = Image.createImage("/res/image2d/text_num_1.png");
			fontSymbolsAlt = Image.createImage("/res/image2d/text_symbol_1.png");
			fontCyrillicAlt = Image.createImage("/res/image2d/text_lo_1.png");
			// The tint pass copies the pixels, recolours them and builds a new image; the same
			// steps repeat for each of the four main strips.
			Image sourceImg = fontLatin;
			int[] imageRGB = new int[sourceImg.getWidth() * sourceImg.getHeight()];
		    sourceImg.getRGB(imageRGB, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());
		    for (int i = 0; i < imageRGB.length; i++) {
		    	// ARGB values as signed ints: the range from 0xFF808080 to below 0 holds only
		    	// fully opaque pixels whose 24-bit RGB value is at least 0x808080. Example: white
		    	// 0xFFFFFFFF is tinted, while black 0xFF000000 and any semi-transparent pixel are
		    	// not.
		    	if (imageRGB[i] >= 0xFF808080 && imageRGB[i] < 0) {
		    		imageRGB[i] = 0xFF90A100;		    		
		    	}
		    }
		    // processAlpha true keeps the strip's transparency in the tinted copy.
		    fontLatinTinted = Image.createRGBImage(imageRGB, sourceImg.getWidth(), sourceImg.getHeight(), true);
			sourceImg = fontDigits;
			imageRGB = new int[sourceImg.getWidth() * sourceImg.getHeight()];
		    sourceImg.getRGB(imageRGB, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());
		    for (int i = 0; i < imageRGB.length; i++) {
		    	if (imageRGB[i] >= 0xFF808080 && imageRGB[i] < 0) {
		    		imageRGB[i] = 0xFF90A100;		    		
		    	}
		    }
		    fontDigitsTinted = Image.createRGBImage(imageRGB, sourceImg.getWidth(), sourceImg.getHeight(), true);
			sourceImg = fontSymbols;
			imageRGB = new int[sourceImg.getWidth() * sourceImg.getHeight()];
		    sourceImg.getRGB(imageRGB, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());
		    for (int i = 0; i < imageRGB.length; i++) {
		    	if (imageRGB[i] >= 0xFF808080 && imageRGB[i] < 0) {
		    		imageRGB[i] = 0xFF90A100;		    		
		    	}
		    }
		    fontSymbolsTinted = Image.createRGBImage(imageRGB, sourceImg.getWidth(), sourceImg.getHeight(), true);
			sourceImg = fontCyrillic;
			imageRGB = new int[sourceImg.getWidth() * sourceImg.getHeight()];
		    sourceImg.getRGB(imageRGB, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());
		    for (int i = 0; i < imageRGB.length; i++) {
		    	if (imageRGB[i] >= 0xFF808080 && imageRGB[i] < 0) {
		    		imageRGB[i] = 0xFF90A100;		    		
		    	}
		    }
		    fontCyrillicTinted = Image.createRGBImage(imageRGB, sourceImg.getWidth(), sourceImg.getHeight(), true);			
		} catch (Exception e) {
			// A failure is only printed. Images loaded before it keep their values, and the rest
			// stay null.
			e.printStackTrace();
		}		
	}
}
