/*
 * Draws and handles keys for three in-game menu modes: 0 is the pause list, 12 the level-end
 * screen and 24 the scrollable control help. draw() renders into the GameView buffer graphics and
 * then calls updateFrame, while onKey changes selection, scroll or mode and redraws. show()
 * activates the menu only when a mode other than -1 is set, and hide() sets mode to -1, so setMode
 * must be called before show. Layout comes from tables indexed by the screen size class in
 * Bootstrap settings. The overflow flags are written while drawing and read back by key handling.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Handles the in-game pause, help and level-end menus.
 */
public final class Menu {

    private static Menu instance;

    // Menu modes
    private int mode;

    /**
     * Volatile, so a write from one thread is seen by others; both draw and onKey do nothing while
     * it is false.
     */
    private volatile boolean active = false;
    /**
     * selection indexes the pause items and scrollIndex the level-end options; both wrap around at
     * either end.
     */
    private int selection = 0;
    private int scrollIndex = 0;

    /**
     * Lines by which the help text is shifted: the first line is drawn at topBound + scrollOffset
     * * fontHeight, so a negative value pushes text above the panel top.
     */
    public int scrollOffset = 0;
    /**
     * Set by drawTopText and read by onKey: the help text may scroll up only while this is true,
     * and it scrolls down only while overflowBottom is true.
     */
    private boolean overflowTop = false;
    /**
     * Also written by drawBottomText; in mode 12 on the last level, confirm and the -7/-22 keys
     * act only once the end text fits above the bottom bound.
     */
    public boolean overflowBottom = false;

    /**
     * Both tables are indexed by screen size class 0 to 2; for example, class 1 gives a panel
     * starting at y=40 that is 150 pixels tall.
     */
    private static final int[] rowOffsets  = { 30, 40, 70 }; // y position by screen size
    private static final int[] rowHeights  = { 100, 150, 180 }; // height by screen size

    private boolean soundOn = true;
    private boolean vibrationOn = true;

    public static Menu getInstance() {
        if (instance == null) instance = new Menu();
        return instance;
    }

    public final void setMode(int newMode) {
        this.mode = newMode;
    }

    /**
     * scrollOffset is not reset here; only leaving help mode in onKey sets it back to 0.
     */
    public final void resetScroll() {
        selection = 0;
        scrollIndex = 0;
    }

    /**
     * Draws the current active menu screen depending on the menu type.
     */
    public final void draw() {
        if (!active) return;

        GameView view = GameView.getInstance();
        Graphics gfx = view.getBufferGraphics();

        switch (mode) {
            case 0: { // Pause menu
                // Re-render game frame for backdrop
                GameView.getInstance().updateWorld();
                GameView.getInstance().renderFrame();

                // Modes 0 and 24 update and render the 3D frame first so the backdrop is drawn
                // over the current scene rather than a stale buffer.
                drawBackdrop(gfx);

                // The sound and vibration rows are rebuilt from GameMenuCanvas on every draw,
                // optionValues[0] when on and [1] when off, so a toggle shows on the next redraw.
                String soundVal = GameMenuCanvas.getInstance().isSoundOn() ? TextRenderer.optionValues[0] : TextRenderer.optionValues[1];
                String vibrationVal = GameMenuCanvas.getInstance().isVibrationOn() ? TextRenderer.optionValues[0] : TextRenderer.optionValues[1];
                TextRenderer.pauseMenuItems[1] = TextRenderer.settingLabels[0] + " " + soundVal;
                TextRenderer.pauseMenuItems[2] = TextRenderer.settingLabels[1] + " " + vibrationVal;

                drawItems(gfx, view, TextRenderer.pauseMenuItems, selection);
                break;
            }
            case 12: { // Mission complete / continue menu
                drawBackdrop(gfx);

                // With progress 1 on the last level only the end text is shown and there is
                // nothing to select; with progress 1 elsewhere the next-battle options are shown,
                // and with 2 the retry options; any other value draws just the backdrop.
                if (GameLoop.getInstance().getProgress() == 1) {
                    if (LevelManager.getInstance().getCurrentIndex() == LevelManager.getInstance().getLevels().size() - 1) {
                        drawBottomText(gfx, view, TextRenderer.endMessages);
                    } else {
                        drawItems(gfx, view, TextRenderer.nextBattleOptions, scrollIndex);
                    }
                } else if (GameLoop.getInstance().getProgress() == 2) {
                    drawItems(gfx, view, TextRenderer.retryOptions, scrollIndex);
                }
                break;
            }
            case 24: { // Control help screen
                // Re-render game frame for backdrop
                GameView.getInstance().updateWorld();
                GameView.getInstance().renderFrame();

                drawBackdrop(gfx);
                drawTopText(gfx, view, TextRenderer.controlHelpLines);
                break;
            }
        }

        // Runs for every mode, including one with no case, so the buffer is always flushed.
        view.updateFrame();
    }

    /**
     * Handles user key input per active menu type.
     */
    public final void onKey(int keyCode, GameView view) {
        if (!active) return;

        switch (mode) {
            case 0: { // Pause menu
                if (keyCode == Canvas.KEY_NUM2 || view.getGameAction(keyCode) == Canvas.UP) {
                    // Up from the first item wraps to the last: with 5 pause items selection goes
                    // 0 to 4, and Down from 4 wraps back to 0.
                    selection = (selection == 0 ? TextRenderer.pauseMenuItems.length - 1 : selection - 1);
                    draw();
                } else if (keyCode == Canvas.KEY_NUM8 || view.getGameAction(keyCode) == Canvas.DOWN) {
                    selection = (selection == TextRenderer.pauseMenuItems.length - 1 ? 0 : selection + 1);
                    draw();
                } else if (keyCode == Canvas.KEY_NUM4 || view.getGameAction(keyCode) == Canvas.LEFT) {
                    // Left and Right do the same thing, flipping the flag for row 1 or 2; on any
                    // other row the flags are unchanged, but both are still written back to
                    // GameMenuCanvas.
                    switch (selection) {
                        case 1: soundOn = !soundOn; break;
                        case 2: vibrationOn = !vibrationOn; break;
                    }
                    GameMenuCanvas.getInstance().setSoundOn(soundOn);
                    GameMenuCanvas.getInstance().setVibrationOn(vibrationOn);
                    draw();
                } else if (keyCode == Canvas.KEY_NUM6 || view.getGameAction(keyCode) == Canvas.RIGHT) {
                    switch (selection) {
                        case 1: soundOn = !soundOn; break;
                        case 2: vibrationOn = !vibrationOn; break;
                    }
                    GameMenuCanvas.getInstance().setSoundOn(soundOn);
                    GameMenuCanvas.getInstance().setVibrationOn(vibrationOn);
                    draw();
                } else if (view.getGameAction(keyCode) == Canvas.FIRE) {
                    // Row 0 closes the menu, rows 1 and 2 toggle and store their flag, row 3
                    // switches to help mode 24 and row 4 closes the menu and sets GameLoop state
                    // 5.
                    switch (selection) {
                        case 0: active = false; break;
                        case 1: soundOn = !soundOn; GameMenuCanvas.getInstance().setSoundOn(soundOn); draw(); break;
                        case 2: vibrationOn = !vibrationOn; GameMenuCanvas.getInstance().setVibrationOn(vibrationOn); draw(); break;
                        case 3: mode = 24; draw(); break; // Control help
                        case 4: active = false; GameLoop.getInstance().setState(5); break; // Quit to menu
                    }
                } else if (keyCode == -6 || keyCode == -21 || keyCode == -7 || keyCode == -22) {
                    // Any of the four negative key codes closes the pause menu, whichever row is
                    // selected.
                    active = false;
                }
                break;
            }
            case 24: { // Control help
                if (keyCode == Canvas.KEY_NUM2 || view.getGameAction(keyCode) == Canvas.UP) {
                    // Example: at scrollOffset -2 the text starts two lines above topBound, so
                    // overflowTop is true and Up moves it to -1; at 0 overflowTop is false and Up
                    // only redraws.
                    if (overflowTop) scrollOffset++;
                    draw();
                } else if (keyCode == Canvas.KEY_NUM8 || view.getGameAction(keyCode) == Canvas.DOWN) {
                    if (overflowBottom) scrollOffset--;
                    draw();
                } else if ((keyCode == -7 || keyCode == -22)
                        && view.getGameAction(keyCode) != Canvas.FIRE) {
                    // Leaving help returns to the pause list at row 0 with the scroll reset; both
                    // overflow flags are set true here, and the next draw of mode 0 does not
                    // recompute them.
                    selection = 0;
                    scrollOffset = 0;
                    overflowTop = overflowBottom = true;
                    mode = 0;
                    draw();
                }
                break;
            }

            case 12: { // Level end options
                // curOptions stays null on the last level with progress 1 and for any progress
                // other than 1 or 2, so Up and Down are ignored there.
                String[] curOptions = null;

                if (GameLoop.getInstance().getProgress() == 1) {
                    if (LevelManager.getInstance().getCurrentIndex() != LevelManager.getInstance().getLevels().size() - 1) {
                        curOptions = TextRenderer.nextBattleOptions;
                    }
                } else if (GameLoop.getInstance().getProgress() == 2) {
                    curOptions = TextRenderer.retryOptions;
                }

                if (keyCode == Canvas.KEY_NUM2 || view.getGameAction(keyCode) == Canvas.UP) {
                    if (curOptions != null) {
                        scrollIndex = (scrollIndex == 0 ? curOptions.length - 1 : scrollIndex - 1);
                        draw();
                    }
                } else if (keyCode == Canvas.KEY_NUM8 || view.getGameAction(keyCode) == Canvas.DOWN) {
                    if (curOptions != null) {
                        scrollIndex = (scrollIndex == curOptions.length - 1 ? 0 : scrollIndex + 1);
                        draw();
                    }
                } else if (keyCode == -6 || keyCode == -21 || view.getGameAction(keyCode) == Canvas.FIRE) {
                    if (GameLoop.getInstance().getProgress() == 1) {
                        if (LevelManager.getInstance().getCurrentIndex() == LevelManager.getInstance().getLevels().size() - 1) {
                            // On the last level, confirm leaves to state 5 only when the last
                            // drawBottomText call found the end text ending above bottomBound.
                            if (!overflowBottom) {
                                scrollIndex = 0;
                                GameLoop.getInstance().setState(5);
                            }
                        } else {
                            // Each choice clears scrollIndex before changing the GameLoop state,
                            // so the next level-end screen opens on its first option.
                            switch (scrollIndex) {
                                case 0: scrollIndex = 0; GameLoop.getInstance().setState(6); break; // Next battle
                                case 1: scrollIndex = 0; GameLoop.getInstance().setState(5); break; // Return to menu
                            }
                        }
                    } else if (GameLoop.getInstance().getProgress() == 2) {
                        switch (scrollIndex) {
                            case 0: scrollIndex = 0; GameLoop.getInstance().setState(4); break; // Retry mission
                            case 1: scrollIndex = 0; GameLoop.getInstance().setState(5); break; // Return to menu
                        }
                    }
                } else if ((keyCode == -7 || keyCode == -22) && GameLoop.getInstance().getProgress() == 1
                        && !overflowBottom && LevelManager.getInstance().getCurrentIndex() == LevelManager.getInstance().getLevels().size() - 1) {
                    // The same exit to state 5 as confirm, limited to the last level with progress
                    // 1 and the end text fitting.
                    GameLoop.getInstance().setState(5);
                }
                break;
            }
        }
    }

    /**
     * Draws a transparent backdrop box for the menu.
     */
    private void drawBackdrop(Graphics g) {
        int py = rowOffsets[Bootstrap.getSettings().getScreenSizeClass()];
        int lh = rowHeights[Bootstrap.getSettings().getScreenSizeClass()];
        int y;
        // The level-end backdrop is half height and starts a quarter down: for class 1, py becomes
        // 40 + 150/4 = 77 and lh 75.
        if (mode == 12) {
            py = py + lh / 4;
            lh >>= 1;
        }
        int x = 0;

        // Fills the panel with one background line image per pixel row from py to py + lh - 1,
        // then draws border lines on top at py and at py + lh.
        for (y = 0; y < lh; ++y) {
            g.drawImage(GameMenuCanvas.bgLineImage, x, py + y, Graphics.LEFT | Graphics.TOP);
        }
        g.drawImage(GameMenuCanvas.borderLineImage, x, py, Graphics.LEFT | Graphics.TOP);
        g.drawImage(GameMenuCanvas.borderLineImage, x, py + lh, Graphics.LEFT | Graphics.TOP);
    }


    /**
     * Draws scrollable text in the full panel, with up/down markers when it overflows.
     */
    private void drawTopText(Graphics g, GameView view, String[] lines) {
        int py = rowOffsets[Bootstrap.getSettings().getScreenSizeClass()];
        int lh = rowHeights[Bootstrap.getSettings().getScreenSizeClass()];
        int[] yPads = new int[]{3, 7, 10}; // padding by screen size
        int fontHeight = TextRenderer.lineHeights[Bootstrap.getSettings().getScreenSizeClass()];
        // For class 1 with padding 7, text runs from y=47 down to 183 minus the font height, the
        // last y where a whole line still fits.
        int topBound = py + yPads[Bootstrap.getSettings().getScreenSizeClass()];
        int bottomBound = py + lh - yPads[Bootstrap.getSettings().getScreenSizeClass()] - fontHeight;

        int curY = topBound + scrollOffset * fontHeight;

        if (curY < topBound) {
            overflowTop = true;
        } else {
            overflowTop = false;
        }

        for (int i = 0; i < lines.length; i++) {
            // Each call starts at the y the previous call returned, so lines stack, and the final
            // curY shows where the whole text ends.
            curY = TextRenderer.drawWrappedText(
                    lines[i].toLowerCase(), lines[i].length(), g,
                    view.getWidth(), 0, curY, topBound, bottomBound,
                    0xffffffff, 1, 2
            );
        }

        // True when the text runs past the last full line position, which lets Down scroll and
        // brightens the down marker.
        overflowBottom = (curY > bottomBound);

        // The markers sit one line below bottomBound; each arrow is white when scrolling that way
        // is possible and drawn in the dim colour 0x4a611d otherwise.
        if (overflowTop || overflowBottom) {
            int centerX = view.getWidth() / 2;
            int markerY = bottomBound + fontHeight;

            if (overflowTop) {
                g.setColor(0xffffff);
            } else {
                g.setColor(0x4a611d);
            }

            // Up arrow
            g.drawLine(centerX, markerY, centerX, markerY);
            g.drawLine(centerX - 1, markerY + 1, centerX + 1, markerY + 1);
            // The up arrow grows with screen class: class 0 gets two rows, class 1 three and class
            // 2 four.
            if (Bootstrap.getSettings().getScreenSizeClass() != 0) {
                g.drawLine(centerX - 2, markerY + 2, centerX + 2, markerY + 2);
            }
            if (Bootstrap.getSettings().getScreenSizeClass() == 2) {
                g.drawLine(centerX - 3, markerY + 3, centerX + 3, markerY + 3);
            }

            // Down arrow
            if (overflowBottom) {
                g.setColor(0xffffff);
            } else {
                g.setColor(0x4a611d);
            }

            // The down arrow rows fall at markerY plus 6 to 9 for class 2, plus 4 to 6 for class 1
            // after the shift by 3, and plus 3 to 4 for class 0 after the shift by 5.
            if (Bootstrap.getSettings().getScreenSizeClass() == 2) {
                g.drawLine(centerX - 3, markerY + 6, centerX + 3, markerY + 6);
            }
            if (Bootstrap.getSettings().getScreenSizeClass() == 1) {
                markerY -= 3;
            }
            if (Bootstrap.getSettings().getScreenSizeClass() != 0) {
                g.drawLine(centerX - 2, markerY + 7, centerX + 2, markerY + 7);
            }
            if (Bootstrap.getSettings().getScreenSizeClass() == 0) {
                markerY -= 5;
            }
            g.drawLine(centerX - 1, markerY + 8, centerX + 1, markerY + 8);
            g.drawLine(centerX, markerY + 9, centerX, markerY + 9);
        }
    }

    /**
     * Draws scrollable text in the reduced middle panel.
     */
    private void drawBottomText(Graphics g, GameView view, String[] lines) {
        int py = rowOffsets[Bootstrap.getSettings().getScreenSizeClass()];
        int lh = rowHeights[Bootstrap.getSettings().getScreenSizeClass()];
        int sectionY = py + lh / 4;
        int sectionHeight = lh / 2;
        int[] yPads = new int[]{3, 7, 10};
        int fontHeight = TextRenderer.lineHeights[Bootstrap.getSettings().getScreenSizeClass()];

        int topBound = sectionY + yPads[Bootstrap.getSettings().getScreenSizeClass()];
        int bottomBound = sectionY + sectionHeight
                - yPads[Bootstrap.getSettings().getScreenSizeClass()] - fontHeight;
        // The offset is divided by 10 after multiplying, so a scrollOffset of 1 with a 12-pixel
        // font moves the text by only 1 pixel.
        int curY = topBound + scrollOffset * fontHeight / 10;

        for (int i = 0; i < lines.length; i++) {
            curY = TextRenderer.drawWrappedText(
                    lines[i].toLowerCase(),
                    lines[i].length(),
                    g,
                    view.getWidth(), 0, curY,
                    topBound, bottomBound,
                    0xffffffff, 1, 2
            );
        }

        // Drives the mode 12 confirm gate in onKey, since this text has no scroll keys of its own.
        overflowBottom = (curY > bottomBound);
    }


    /**
     * Draws a list of menu items with selection underline.
     */
    private static void drawItems(Graphics g, GameView view, String[] items, int selectedIndex) {
        int py = rowOffsets[Bootstrap.getSettings().getScreenSizeClass()];
        int lh = rowHeights[Bootstrap.getSettings().getScreenSizeClass()];
        int fontHeight = TextRenderer.lineHeights[Bootstrap.getSettings().getScreenSizeClass()];

        int[] yPads = new int[]{3, 7, 10}; // vertical padding by screen size
        // Height of n items plus the gaps between them, without a trailing gap; for class 1 with 5
        // items and a 10-pixel line, (10 + 7) * 5 - 7 = 78, so drawY = 40 + (150 - 78) / 2 = 76.
        int totalHeight = (fontHeight + yPads[Bootstrap.getSettings().getScreenSizeClass()]) * items.length
                - yPads[Bootstrap.getSettings().getScreenSizeClass()];
        // Items are centred in the full panel, whose centre matches the halved mode 12 backdrop to
        // within a pixel, so they stay centred there too.
        int drawY = py + (lh - totalHeight) / 2;

        for (int i = 0; i < items.length; i++) {
            int y = drawY + i * (fontHeight + yPads[Bootstrap.getSettings().getScreenSizeClass()]);
            TextRenderer.drawWrappedText(
                    items[i].toLowerCase(),
                    items[i].length(),
                    g, view.getWidth(), 0, y,
                    0, 1000,
                    0xffffffff,
                    0,
                    2
            );

            if (i == selectedIndex) {
                int w = TextRenderer.measureWidth(items[i], 0);
                int blankW = TextRenderer.measureWidth(" ", 0);
                int ulWidth = w + 6;
                // The underline is 6 pixels wider than the item text and centred on the screen,
                // then moved right by half a blank width because blankW is added before halving.
                int ulX = (view.getWidth() - ulWidth + blankW) / 2;
                int ulY = y + fontHeight;

                g.setColor(0x90a100); // upper underline row
                g.drawLine(ulX, ulY, ulX + ulWidth - 1, ulY);

                g.setColor(0x4a611d); // lower underline row
                g.drawLine(ulX, ulY + 1, ulX + ulWidth - 1, ulY + 1);
            }
        }
    }

    public final void show() {
        // Returns while mode is -1, which hide leaves set; the local flags are then copied from
        // GameMenuCanvas so toggles start from its current values.
        if (mode == -1) return;
        soundOn = GameMenuCanvas.getInstance().isSoundOn();
        vibrationOn = GameMenuCanvas.getInstance().isVibrationOn();
        selection = 0;
        active = true;
    }

    public final void hide() {
        // Setting mode to -1 makes a later show do nothing until setMode picks a new mode.
        mode = -1;
        selection = 0;
        active = false;
    }

    public final boolean isActive() {
        return active;
    }
}
