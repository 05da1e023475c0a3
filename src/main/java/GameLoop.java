/*
 * Runs the game on its own thread as a state machine over an integer state, where 4, 5 and 6 are
 * stop states that also choose what follows the loop. start spawns the thread only from a stop
 * state. run sets state 1 and updates the view each pass until setState puts a stop state in
 * place, then restarts the level, returns to the main menu or starts the next level. saveProgress
 * sets progress, which the loop checks in state 2 to move to state 3 and a countdown task.
 * saveProgress also stores the highest unlocked level in the record store.
 */
import java.util.Timer;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameLoop implements Runnable {
	private static GameLoop instance;
    /**
     * Volatile so that a value set from another thread through setState is seen by the loop
     * thread.
     */
    private volatile int state;
    private CountdownTask countdown;
    /**
     * Reset to 0 by start, and set to 1 or 2 by saveProgress.
     */
    private int progress;

    private GameLoop() {
        state = 5;
        progress = 0;
    }

    public static GameLoop getInstance() {
        if (instance == null) {
            instance = new GameLoop();
        }
        return instance;
    }

    /**
     * Refuses unless the state is 4, 5 or 6, which run leaves only once its thread begins.
     */
    public final void start() {
        if (state != 4 && state != 5 && state != 6) {
            return;
        }

        Thread t = new Thread(this);
        progress = 0;
        t.start();
    }

    public final void run() {
        GameView view = GameView.create();

        // Leaving the stop states here is what lets the loop condition below hold.
        state = 1;
        // Shared by the countdown and the closing text task, and cancelled when the loop ends.
        Timer timer = new Timer();

        while (state != 4 && state != 5 && state != 6) {
            try {

                // While the menu is active the loop spins without updating the view.
                if (Menu.getInstance().isActive()) {
                    // the menu is shown; keep polling until it closes
                } else {

                    view.updateFrame();

                    if (GameMIDlet.getInstance().getDisplay().getCurrent() != view) {
                        GameMIDlet.getInstance().getDisplay().setCurrent(view);
                    }

                    if (state == 2) {
                        // progress becomes nonzero only through saveProgress. Keys are then
                        // released with setKeyState(-1, false) and a countdown task is scheduled
                        // every 1000 ms.
                        if (progress != 0) {
                            state = 3;
                            MotionController.getInstance().setKeyState(-1, false);
                            countdown = new CountdownTask(3);
                            timer.schedule(countdown, 0, 1000);
                        }
                    } else if (state == 3) {
                        // After the countdown, progress 1 on the last level shows the mode 12 menu
                        // and starts a text task every 200 ms. Any other case shows the same menu
                        // mode and draws it.
                        if (countdown.getRemaining() == 0) {
                            if (progress == 1 && LevelManager.getInstance().getCurrentIndex() == LevelManager.getInstance().getLevels().size() - 1) {
                                Menu.getInstance().setMode(12);
                                Menu.getInstance().show();
                                // A cancelled java.util.Timer accepts no new tasks, so a fresh
                                // Timer is made for the text task.
                                timer.cancel();
                                timer = new Timer();
                                timer.schedule(new EndTextScrollTask(500), 0, 200);
                            } else {
                                Menu.getInstance().setMode(12);
                                Menu.getInstance().show();
                                Menu.getInstance().draw();
                            }
                        }
                    }

                    Thread.yield();
                }
            } catch (Exception ie) {
                ie.printStackTrace();
            }
        }
        timer.cancel();

        // State 4 resets the player and the level and starts a new loop thread; start accepts this
        // because the state is still 4.
        if (state == 4) {
            LevelManager.getInstance().getCurrentLevel().player.reset();
            LevelManager.getInstance().getCurrentLevel().reset();

            Menu.getInstance().hide();

            getInstance().start();
        }

        // State 5 resets the level, releases loaded data and returns to the main menu screen.
        if (state == 5) {
            LevelManager.getInstance().getCurrentLevel().reset();
            GameLoader.release();
            Menu.getInstance().hide();

            GameMenuCanvas p = GameMenuCanvas.getInstance();
            p.showScreen(GameMenuCanvas.STATE_MENU_MAIN, -1);
        }

		// State 6 resets the level, saves the player's state and starts the level after the
		// current one. The player must be a PlayerVehicle here.
		if (state == 6) {
			LevelManager.getInstance().getCurrentLevel().reset();
			((PlayerVehicle) LevelManager.getInstance().getCurrentLevel().player).saveState();

			GameLoader.release();
			Menu.getInstance().hide();

			GameMenuCanvas.getInstance().startLevel(LevelManager.getInstance().getCurrentIndex() + 1);
		}
	}
    /**
     * A dead player or completed true sets progress 2 and writes nothing. Otherwise progress
     * becomes 1 and the unlock record may advance.
     */
    public final void saveProgress(boolean completed) {
        if (LevelManager.getInstance().getCurrentLevel().player.getHealth() <= 0 || completed) {
            progress = 2;
            return;
        }

        progress = 1;

        RecordStore store = null;
        try {
			// Record 2 holds the highest unlocked level index as decimal text. The store is
			// created if absent. On a new store record 2 does not exist, and the
			// InvalidRecordIDException this raises is handled as a RecordStoreException below.
			byte[] data = (store = RecordStore.openRecordStore("m3gworksArmorEliteDB", true)).getRecord(2);
            String recordText = new String(data);
            int completedLevel = Integer.parseInt(recordText);

            // Advances only when the stored index equals the current one and it is not the last
            // level. For example, stored "3" on level 3 of 6 writes "4" and unlocks level 4.
            if (completedLevel == LevelManager.getInstance().getCurrentIndex()) {
                if (completedLevel != LevelManager.getInstance().getLevels().size() - 1) {
                    data = new StringBuffer().append(completedLevel + 1).toString().getBytes();
                    store.setRecord(2, data, 0, data.length);
                    ((EntityDef) LevelManager.getInstance().getLevels().elementAt(LevelManager.getInstance().getCurrentIndex() + 1)).unlocked = true;
                }
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            // Once opened, the store is closed on every path.
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final int getState() {
        return state;
    }

    public final int getProgress() {
        return progress;
    }

    public final void setState(int state) {
        this.state = state;
    }
}
