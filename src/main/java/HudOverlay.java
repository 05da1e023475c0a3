/*
 * Draws the in-game overlay on top of the 3D view: crosshair, wave counter, timed messages, weapon
 * animation, health, fuel with a low-fuel warning, ammo, a rising label for the last target, a
 * compass marker toward the current wave, and a red tint when the player is dead. Each timed
 * element records its start time on the first paint after it appears and clears it when it
 * expires, so durations count from when the element is first drawn. The images are static and must
 * be loaded with loadImages before paint. If painting throws, the error text and stage number
 * replace the overlay until reset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudOverlay {
	private static HudOverlay instance;
    /**
     * -1 when idle; otherwise the index of the next weapon animation frame.
     */
    private int weaponFrame = -1;
    private String[] messages = null;
    private long startTime = 0;
    private long warningTime = 0;
    private int flags = -1;
    private static Image crosshairImage = null;
    private static Image compassImage = null;
    private static Image objectiveImage = null;
    private static Image healthImage = null;
    private static Image bulletImage = null;
    private static Image fuelImage = null;
    private static Image weaponImage = null;
    private SceneObject target = null;
    private long targetTime = 0;
    /**
     * Progress marker inside paint, appended to the error text so a failure shows roughly where it
     * happened.
     */
    private int stage = 0;
    /**
     * Once set, paint draws only this text until reset clears it.
     */
    private String errorText = null;

    public static HudOverlay getInstance() {
        if (instance == null) {
            instance = new HudOverlay();
        }
        return instance;
    }

    public final void paint(Graphics g, GameView view) {
        if (errorText != null) {
            g.setColor(0);
            g.drawString(errorText, 0, 0, Graphics.LEFT | Graphics.TOP);
            return;
        }

        // State 3: fill the whole screen with the level's colour
        if (GameLoop.getInstance().getState() == 3) {
            int color = LevelManager.getInstance().getCurrentLevel().color;

            // One row of the level colour, drawn once for each screen line.
            int[] buf = new int[view.getWidth()];
            for (int i = 0; i < buf.length; i++)
                buf[i] = color;

            // processAlpha is true, so the colour's top byte sets its opacity.
            for (int y = 0; y < view.getHeight(); y++)
                g.drawRGB(buf, 0, view.getWidth(), 0, y, view.getWidth(), 1, true);
            return;
        }

        try {

            int width = view.getWidth();
            int height = view.getHeight();
            stage = 0;

            // Screen size class, used as an index 0 to 2 into the padding, line height and weapon
            // grid tables.
            int dIndex = Bootstrap.getInstance().getScreenSizeClass();

            PlayerVehicle hero = (PlayerVehicle) LevelManager.getInstance().
                    getCurrentLevel().player;

            stage = 1;
            if (view.getMode() == 1) {
                if (hero.getWeapons().getCurrentWeapon() != null) {
                    g.drawImage(crosshairImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
            }

            int tlen = LevelManager.getInstance().getCurrentLevel().waves.length;
            int cpos = LevelManager.getInstance().getCurrentLevel().waveIndex + 1;
            String t = new StringBuffer().append(TextRenderer.statusLabels[6]).append( " ").append( cpos).append( "/").append( tlen).toString();
            // Text starts 5 pixels right of the compass, which is drawn at x 2.
            int baseX = compassImage.getWidth() + 2 + 5;
            int yt = TextRenderer.drawWrappedText(t, t.length(), g, width, baseX, 2, 0, 1000, -1, 0, 1);

            // Messages stay for 5000 ms from the first paint after setMessages and are then
            // dropped.
            if (messages != null) {
                if (startTime == 0)
                    startTime = System.currentTimeMillis();

                if (System.currentTimeMillis() - startTime < 5000) {
                    for (int i = 0; i < messages.length; i++)
                        yt = TextRenderer.drawWrappedText(messages[i], messages[i].length(), g, width - baseX - 1, baseX, yt, 0, 1000, -1, 1, 1);
                }
                else {
                    startTime = 0;
                    messages = null;
                }
            }

            stage = 2;

            StateData sd;
            // Draws one frame per paint and returns weaponFrame to -1 after the last image.
            if (weaponFrame >= 0) {
                if ((sd = hero.getWeapons().getCurrentWeapon()) != null) {
                    Image[] weaponImages
 = EffectManager.getImages(sd.targetId);
                    if (weaponImages != null) {
                        // The grid value is divided by 3 with integer division, then multiplied by
                        // 4; for example 30 places the image centre at height minus 40.
                        g.drawImage(weaponImages[weaponFrame],
                                width / 2,
                                height - ((sd.grid[dIndex][0][3] / 3) << 2),
                                Graphics.HCENTER | Graphics.VCENTER);
                        weaponFrame++;
                        if (weaponFrame >= weaponImages.length) {
                            weaponFrame = -1;
                        }
                    }
                }
            }

            if (hero.getHealth() > 0) {
                if (hero.getWeapons().getCurrentWeapon() != null) {
                    g.drawImage(weaponImage, width, height, Graphics.BOTTOM | Graphics.RIGHT);
                }
            }

            // Width of the widest value, used to right-align the percentages in a fixed column.
            final int MAX_WIDTH = TextRenderer.measureWidth("100%", 0);

            final int HPAD[] = new int[]
            {4, 6, 8};
            final int VPAD[] = new int[]
            {8, 12, 16};
            // Padding chosen by screen size class, from 4 and 8 pixels for class 0 to 8 and 16 for
            // class 2.
            int pLeft = HPAD[Bootstrap.getInstance().getScreenSizeClass()];
            int pBottom = VPAD[Bootstrap.getInstance().getScreenSizeClass()];

            g.drawImage(healthImage, pLeft, height - pBottom, Graphics.LEFT | Graphics.VCENTER);
            String s = new StringBuffer().append(hero.getHealth()).append( "%").toString();
            int ty = TextRenderer.lineHeights[Bootstrap.getInstance().getScreenSizeClass()];
            // Right-aligns the text: a shorter string shifts right by the width it lacks compared
            // with "100%".
            int xt = pLeft + healthImage.getWidth() + 2 + (MAX_WIDTH - TextRenderer.measureWidth(s, 0));
            int yc = height - pBottom - (ty / 2) - 1;
            yt = TextRenderer.drawWrappedText(s, s.length(), g, width, xt, yc, 0, 1000, -1, 0, 1);

            g.drawImage(fuelImage, pLeft, height - pBottom - fuelImage.getHeight(),
                    Graphics.LEFT | Graphics.VCENTER);
            // Fuel is shown divided by 20, so a fuel of 1000 displays as 50%.
            s = new StringBuffer().append(hero.getFuel() / 20).append( "%").toString();
            xt = pLeft + healthImage.getWidth() + 2 + (MAX_WIDTH - TextRenderer.measureWidth(s, 0));
            yt = TextRenderer.drawWrappedText(s, s.length(), g, width, xt, yc - fuelImage.getHeight(), 0, 1000, -1, 0, 1);

            // The warning applies for fuel 1 to 599, shown as below 30%. It is drawn for 800 ms,
            // then warningTime resets and the next paint starts it again, so it stays up except
            // for one paint every 800 ms.
            if (hero.getFuel() > 0 && (hero.getFuel() / 20) < 30) {
                if (warningTime == 0)
                    warningTime = System.currentTimeMillis();

                if (System.currentTimeMillis() - warningTime < 800) {
                    TextRenderer.drawWrappedText(TextRenderer.warningMessages[2], TextRenderer.warningMessages[2].length(), g, width, pLeft, yc - fuelImage.getHeight() - ty - 5, 0, 1000, -1, 1, 1);
                }
                else {
                    warningTime = 0;
                }
            }

            if ((sd = hero.getWeapons().getCurrentWeapon()) != null) {
                if (0 < hero.getWeapons().slots.length) {
                    s = new StringBuffer().append("").append( hero.getWeapons().getAmmo()).toString();
                    // The ammo count is right-aligned against the right padding.
                    int ammoStart = width - pLeft - TextRenderer.measureWidth(s, 0);
                    TextRenderer.drawWrappedText(s, s.length(), g, width, ammoStart, yc, 0, 1000, -1, 0, 1);
                }
            }

            final int maxTens = TextRenderer.measureWidth("100", 0);

            // The bullet icon sits left of a column as wide as "100".
            g.drawImage(bulletImage, width - pLeft - maxTens - 2 - bulletImage.getWidth(), height - pBottom, Graphics.LEFT | Graphics.VCENTER);

            if (target != null) {
                if (targetTime == 0)
                    targetTime = System.currentTimeMillis();

                long elapsed = System.currentTimeMillis() - targetTime;
                if (elapsed < 2000) {
                    String tLabel = null;

                    // Kinds 2 and 4 pick labels 1 and 2; kind 9 picks label 3 only for indexes 92,
                    // 93 and 94.
                    if (target.kind == 2)
                        tLabel = TextRenderer.statusLabels[1];
                    else if (target.kind == 4)
                        tLabel = TextRenderer.statusLabels[2];
                    else if (target.kind == 9) {
                        if (target.index == 92)
                            tLabel = TextRenderer.statusLabels[3];
                        else if (target.index == 94)
                            tLabel = TextRenderer.statusLabels[3];
                        else if (target.index == 93)
                            tLabel = TextRenderer.statusLabels[3];
                    }
                    // The label rises one pixel per 3 ms from mid-screen during the first 800 ms
                    // and is hidden once above a tenth of the height. For example, height 320 and
                    // elapsed 300 give y 60, which is drawn, while elapsed 420 gives 20, which is
                    // not. The target is cleared after 2000 ms.
                    if (elapsed < 800) {
                        int xc = (width - TextRenderer.measureWidth(tLabel, 0)) / 2;
                        int yc3 = (int) ((height / 2) - (elapsed / 3));
                        if (yc3 > height / 10)
                            TextRenderer.drawWrappedText(tLabel, tLabel.length(), g, width, xc, yc3, 0, 1000, -1, 0, 1);
                    }
                }
                else {
                    targetTime = 0;
                    target = null;
                }
            }

            g.drawImage(compassImage, 2, 2, Graphics.TOP | Graphics.LEFT);
            int compCenterX;
            int compCenterY;
            // The compass marker shows the current wave position relative to the player's heading,
            // both flattened to the xz plane.
            if (LevelManager.getInstance().getCurrentLevel().waves != null) {
                float dx, dz;
                float targetPos[] = LevelManager.getInstance().getCurrentLevel().getCurrentWave().positions;
                float heroPos[] = hero.getPosition();
                dx = targetPos[0] - heroPos[0];
                dz = targetPos[2] - heroPos[2];
                float v1[] = new float[]
                {dx, 0, dz};
                float v2[] = hero.directionVector(1, 0.12f);
                v2[1] = 0;
                // arccos of the normalised dot product gives the unsigned angle in radians; the y
                // component of the cross product sets its sign.
                float angle = (float) BoundingRay.arccos(AnimatedSprite.dot(v1, v2) / (Math.sqrt(v1[0] * v1[0] + v1[1] * v1[1] + v1[2] * v1[2]) * Math.sqrt(v2[0] * v2[0] + v2[1] * v2[1] + v2[2] * v2[2])));
                float v3[] = AnimatedSprite.cross(v1, v2);
                if (v3[1] < 0)
                    angle = -angle;

                double sin = Math.sin(angle);
                double cos = Math.cos(angle);
                // The marker sits on a circle of half the compass width. x adds the sine and y
                // subtracts the cosine, so angle 0 is straight up and a quarter turn lies to the
                // right.
                int offsetX = (int) ((compassImage.getWidth() / 2) * sin);
                int offsetY = (int) ((compassImage.getWidth() / 2) * cos);

                compCenterX = compassImage.getWidth() / 2 + 2;
                compCenterY = compassImage.getHeight() / 2 + 2;

                g.drawImage(objectiveImage, compCenterX + offsetX, compCenterY - offsetY, Graphics.HCENTER | Graphics.VCENTER);
            }

            if (hero.getHealth() <= 0) {
                // Dead player: the whole screen is tinted with a translucent red whose alpha is
                // 0x77.
                int[] buf = new int[width];
                for (int i = 0; i < buf.length; i++)
                    buf[i] = 0x778F0000;

                for (int y = 0; y < height; y++)
                    g.drawRGB(buf, 0, width, 0, y, width, 1, true);
            }

            // Marks that paint reached the end without an exception.
            stage = 15;
        }
        catch (Exception e) {
            // The message includes the stage reached, and from then on paint shows only this text.
            e.printStackTrace();
            errorText = new StringBuffer().append(e.toString()).append( " ").append( stage).toString();
        }
    }

    /**
     * Restarts the 5000 ms message timer for the new lines.
     */
    public final void setMessages(String[] messages) {
        this.startTime = 0;
        this.messages = messages;
    }

    /**
     * Works only in view mode 1, and an animation that is already running is not restarted.
     */
    public final void beginWeaponAnim() {
        if (GameView.getInstance().getMode() != 1)
            return;

        if (weaponFrame == -1) {
            weaponFrame = 0;
        }
    }

    /**
     * Clears the timed elements and any error text; warningTime and flags keep their values.
     */
    public final void reset() {
        weaponFrame = -1;
        startTime = 0;
        messages = null;
        target = null;
        targetTime = 0;
        errorText = null;
    }

    /**
     * Images load in order. On a failure a message is printed: images loaded before it stay set
     * and the remaining ones stay null.
     */
    public static void loadImages() {
        try {
            weaponImage = Image.createImage("/res/image2d/weapon_handin.png");
            crosshairImage = Image.createImage("/res/image2d/crosshair.png");
            compassImage = Image.createImage("/res/image2d/compass.png");
            objectiveImage = Image.createImage("/res/image2d/obj.png");
            healthImage = Image.createImage("/res/image2d/health.png");
            bulletImage = Image.createImage("/res/image2d/bullet.png");
            fuelImage = Image.createImage("/res/image2d/fuel.png");
        }
        catch (Exception e) {
            System.out.println("PlayingScreen:Failed to load 2D images");
        }
    }

    /**
     * Drops the references; loadImages must run again before the next paint.
     */
    public static void releaseImages() {
        weaponImage = null;
        crosshairImage = null;
        compassImage = null;
        objectiveImage = null;
        healthImage = null;
        bulletImage = null;
        fuelImage = null;
    }

    public final void setTarget(SceneObject target) {
        this.target = target;
    }
}
