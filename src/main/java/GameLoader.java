import javax.microedition.m3g.World;

/**
 * Handles the multi-stage loading sequence for entering the gameplay state.
 * Displays a progress screen while the level, effect images, units and HUD resources are loaded.
 */
public final class GameLoader implements Runnable {

    // Singleton instance
    private static GameLoader instance;

    // Flag to avoid re-loading already initialized resources
    private static boolean loaded = false;

    // Loading progress indicator (percentage)
    private int step = 0;

    // Internal counter for tracking load sequence
    private int progress = 0;

    /**
     * The loader is a single shared instance. start() passes the field to its thread directly, so
     * getInstance() must have run before start() is called.
     */
    private GameLoader() {}

    public static GameLoader getInstance() {
        if (instance == null) {
            instance = new GameLoader();
        }
        return instance;
    }

    /**
     * Starts the loading process.
     * - Switches the display to the menu canvas and draws the loading screen
     * - Spawns a background thread to perform resource loading
     */
    public static void start() {
        // Show loading screen immediately
        GameMIDlet.getInstance().getDisplay().setCurrent(GameMenuCanvas.getInstance());
        // The loading screen is drawn before the worker thread starts, so it shows without waiting
        // for the first load step.
        GameMenuCanvas.getInstance().render();

        // Begin loading process in background thread
        Thread loaderThread = new Thread(instance);
        loaderThread.start();
    }

    /**
     * Executes the loading steps in sequence, redrawing the progress screen
     * between them, then starts the game loop.
     */
    public final void run() {
        // step is the percentage that getStep returns for the progress screen. progress only
        // counts stages and appears in the error text, so a report such as "Ldr:7" followed by the
        // exception points at the stage that was reached.
        try {
            // Set game state to loading
            GameMenuCanvas.getInstance().setState(GameMenuCanvas.STATE_LEVEL_LOADING);

            progress++;
            step = 5;
            GameMenuCanvas.getInstance().render();

            progress++;
            // Load world and current level
            World world = LevelManager.getInstance().loadLevel();

            progress++;
            step = 20;
            GameMenuCanvas.getInstance().render();

            progress++;
            progress++;
            step = 25;
            GameMenuCanvas.getInstance().render();

            progress++;
            step = 28;
            GameMenuCanvas.getInstance().render();

            // Image sets stay loaded between levels. loaded stays true until reset() frees them,
            // so only the first run after start-up or after reset() loads them.
            if (!loaded) {
                // Load visual effects sprites
                ProjectileManager.loadImages();
            }
            progress++;
            step = 35;
            GameMenuCanvas.getInstance().render();

            step = 40;
            GameMenuCanvas.getInstance().render();
            progress++;

            if (!loaded) {
                // Load particle effect images
                EffectManager.loadImages();
            }
            progress++;
            step = 45;
            GameMenuCanvas.getInstance().render();

            // updateBots runs after loadLevel. build and loadModels must follow loadLevel because
            // they use the world it returns.
            LevelManager.getInstance().updateBots();
            step = 50;

            // Build the scene from the loaded world
            SceneView.getInstance().build(world);
            step = 55;

            // Load all unit models and attach to world
            UnitPool.loadModels(world);
            step = 70;

            // Models are loaded into the world before attachToWorld places them.
            UnitPool.attachToWorld(world);
            step = 80;
            GameMenuCanvas.getInstance().render();

            progress++;
            step = 85;
            GameMenuCanvas.getInstance().render();

            if (!loaded) {
                // Load sprite assets used for HUD overlays
                HudOverlay.loadImages();
            }
            progress++;
            step = 90;
            GameMenuCanvas.getInstance().render();

            progress++;
            step = 95;
            GameMenuCanvas.getInstance().render();
            step = 100;
            GameMenuCanvas.getInstance().render();

            progress++;
            // This is set only after every step has succeeded. A failure leaves it false, so the
            // next run loads the image sets again.
            loaded = true;

        } catch (Exception e) {
            // Handle unexpected errors during loading
            e.printStackTrace();
            // On failure the game loop is never started. The menu canvas stays shown with the
            // stage counter and the exception text, with no separator between them.
            GameMIDlet.getInstance().getDisplay().setCurrent(GameMenuCanvas.getInstance());
            GameMenuCanvas.getInstance().drawMessage("Ldr:" + progress + e.toString());
            return;
        }

        // Reset progress
        step = 0;

        // Begin main game loop
        GameLoop.getInstance().start();
    }

    /**
     * Releases all level-specific assets and resets game state.
     */
    public static void release() {
        // This is per-level cleanup only. Image sets stay loaded, so a following run() skips
        // reloading them.
        LevelManager.getInstance().unloadLevel();

        ProjectileManager.getInstance().clearPools();
        EffectManager.getInstance().clearEffects();
        GameView.clearInstance();
        HudPanel.getInstance().refresh();
    }

    /**
     * Releases loaded sprites, sounds, images and units.
     */
    public static void reset() {
        ProjectileManager.trailSprites = null;
        ProjectileManager.rocketSprites = null;
        WeaponManager.releaseGalleries();

        SoundManager.getInstance().releaseSounds();
        EffectManager.clearImages();
        HudOverlay.releaseImages();

        UnitPool.releaseAll();
        // Forces the next run() to reload the image sets released above.
        loaded = false;
    }

    /**
     * Returns the current progress as a percentage.
     */
    public final int getStep() {
        return step;
    }
}
