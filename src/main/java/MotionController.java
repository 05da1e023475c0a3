/*
 * Turns the held-key state into player motion once per tick. setKeyState records presses in a
 * nine-slot array, and update reads them to step, tilt and turn the current level's player, scroll
 * the world background, animate frames and fire the current weapon. stepCharacter spends fuel on
 * each move and may start the level's current wave. A single shared instance is created lazily by
 * getInstance, and reset clears the motion state between runs.
 */
import javax.microedition.m3g.Background;

public final class MotionController {

    private static MotionController instance;

    /**
     * Indexed by key slot: 0 fires, 1 to 4 step, 5 and 6 tilt, 7 and 8 turn, as read in update.
     */
    private boolean[] keys;

    private boolean pendingAction;
    private int actionTimer;

    private int animFrame;
    private int animDirection;

    private int jumpFrame;

    private int jumpDirection;

    private boolean moving;

    private long timestamp;

    private int speedLevel;

    private long elapsed;
    private float scrollSpeed;
    private float lateralVel;

    private float verticalVel;

    /**
     * Creates the instance on first call without locking, so callers are expected to use it from
     * one thread.
     */
    public static MotionController getInstance() {
        if (instance == null) {
            instance = new MotionController();
        }
        return instance;
    }

    public MotionController() {
        pendingAction = false;
        actionTimer = 0;
        animFrame = 0;
        animDirection = 1;
        jumpFrame = 0;
        jumpDirection = 1;
        moving = false;
        timestamp = 0L;
        speedLevel = 1;
        elapsed = 0L;
        scrollSpeed = 0.0f;
        lateralVel = 0.0f;
        verticalVel = 0.0f;
        keys = new boolean[9];
    }

    /**
     * Keys and elapsed are left as they are, so held keys keep acting after a reset.
     */
    public final void reset() {
        pendingAction = false;
        actionTimer = 0;
        animFrame = 0;
        animDirection = 1;
        jumpFrame = 0;
        jumpDirection = 1;
        moving = false;
        timestamp = 0L;
        speedLevel = 1;
        lateralVel = 0.0f;
        scrollSpeed = 0.0f;
        verticalVel = 0.0f;
    }

    public final void update() {
        float speed;
        GameObject character = LevelManager.getInstance().getCurrentLevel().player;
        // Holding a look key accelerates the turn each tick
        if (keys[5] || keys[6] || keys[7] || keys[8]) {
            character.ticks++;
        } else {
            character.ticks = 1;
        }
        // The turn step grows with how long a look key is held and is capped by the next
        // statement; with a step of 2 and ticks of 3 this gives 6 unless the cap is lower.
        float referenceSpeed = GameObject.turnStep * character.ticks;

        speed = referenceSpeed >= GameObject.maxTurnStep ?
            GameObject.maxTurnStep : referenceSpeed;

        SceneView sceneView = (SceneView) character.getNode();
        sceneView.setRotation(lateralVel, 0.0f);

        // When either speed field is non-zero and no turn key is held, the forward or back key
        // only forces the turn step to its maximum instead of moving.
        if (keys[1]) {
            if ((scrollSpeed != 0.0f || lateralVel != 0.0f) && !keys[7] && !keys[8])
                speed = GameObject.maxTurnStep;
            else stepCharacter(character, 1);
        } else if (keys[2]) {
            if ((scrollSpeed != 0.0f || lateralVel != 0.0f) && !keys[7] && !keys[8])
                speed = GameObject.maxTurnStep;
            else stepCharacter(character, 2);
        }

        if (keys[3]) {
            stepCharacter(character, 3);
        }
        else if (keys[4]) {
            stepCharacter(character, 4);
        }

        // animFrame runs 0,1,2,3,2,1,0,… while a movement key is held, and falls back to 0 one
        // step per tick once all are released.
        if ((keys[1]) || (keys[2]) || (keys[3]) || (keys[4])) {
            if (animFrame == 0) {
                animDirection = 1;
            } else if (animFrame == 3) {
                animDirection = -1;
            } animFrame += animDirection;
        } else {
            if (animFrame != 0) {
                animFrame--;
            }
        }
        if (keys[5]) {
            character.tiltUp(speed);
        }
        else if (keys[6]) {
            character.tiltDown(speed);
        }
        Background background;
        // Scroll the background crop along with the turn
        if (keys[7]) {
            float turnAmount = character.turnLeft(speed);

            background = LevelManager.getInstance().getWorld().getBackground();
            if (background != null) {
                // One crop width spans 60 turn units, so a crop width of 240 and a turn of 3 shift
                // the crop by 3 × 4 = 12 pixels. A left turn subtracts this amount and a right
                // turn adds it.
                background.setCrop(background.getCropX() - (int) (turnAmount * (background.getCropWidth() / 60.0F)), background.getCropY(), background.getCropWidth(), background.getCropHeight());
            }
        }
        else if (keys[8]) {
            float turnAmount = character.turnRight(speed);

            background = LevelManager.getInstance().getWorld().getBackground();
            if (background != null) {
                background.setCrop((int) (turnAmount * (background.getCropWidth() / 60.0F)) + background.getCropX(), background.getCropY(), background.getCropWidth(), background.getCropHeight());
            }
        }

        StateData stateData = character.getWeapons().getCurrentWeapon();

        moving = false;

        if (keys[0]
            && stateData != null) {
            // If the weapon is visible and the shot is not yet armed, this tick only arms it and
            // returns, skipping the rest of the firing code.
            if (stateData.visible && !pendingAction) {
                pendingAction = true;
                    return;
            }
            if (!stateData.visible) {
                // A hidden weapon releases the fire key, so holding the key fires once rather than
                // every tick.
                setKeyState(0, false);
            }

            if (character.getWeapons().getAmmo() > 0) {
                if (GameMenuCanvas.getInstance().isSoundOn()) {
                    SoundManager.getInstance().playSound(1);
                }
                character.fire();

                if (stateData.targetId != -1) {
                    HudOverlay.getInstance().beginWeaponAnim();

                    // jumpFrame bounces between 0 and 3 like animFrame, but it only advances on
                    // shots with a target and eases back to 0 when the fire key is up.
                    if (jumpFrame == 0) {
                        jumpDirection = 1;
                    } else if (jumpFrame == 3) {
                        jumpDirection = -1;
                    } jumpFrame += jumpDirection;
                }

                if (stateData.visible && !pendingAction) {
                    pendingAction = false;
                    return;
                }
            }
        } else if (jumpFrame != 0) {
            jumpFrame--;
        }
    }

    private void stepCharacter(GameObject character, int dir) {
        // An empty tank blocks all stepping. Otherwise one unit of fuel is spent even when the
        // move below turns out to be blocked.
        if (character.getFuel() <= 0) {
            return;
        }
        character.setFuel(character.getFuel() - 1);
        float[] startPos = character.getPosition();

        float stepSize = speedLevel == 1 ? 0.12F : 0.024F;
        float[] targetPos = character.directionVector(dir, stepSize);
        if (character.findTargetAt(
            character.boundsAt(targetPos)) == null) {

            float[] pushVector;
            // An all-zero push vector means the move was fully blocked, so there is nothing to
            // apply and no wave check.
            if (((pushVector = character.resolveMove(targetPos))[0] == 0.0f)
                && (pushVector[1] == 0.0f)
                && (pushVector[2] == 0.0f))
                return;
            ((Vehicle) character).moveBy(pushVector);

            EntityDef entity = LevelManager.getInstance().getCurrentLevel();

            if (entity.waves != null) {
                Wave wave = entity.getCurrentWave();

                float[] wavePosition = wave.positions;
                // Activate a waiting wave once the player was within its range
                if ((!wave.isActive())
                    && (((wavePosition[0] - startPos[0]) * (wavePosition[0] - startPos[0]) + (wavePosition[1] - startPos[1]) * (wavePosition[1] - startPos[1]) + (wavePosition[2] - startPos[2]) * (wavePosition[2] - startPos[2])) < wave.speed * wave.speed)
                         && ((wave.state == 1)
                         || (wave.state == 4))) {
                    wave.activate();
                }
            }
        }
    }

    public final void setKeyState(int key, boolean value) {
        // A key of -1 sets every slot. Any other value outside 0 to 8 throws
        // ArrayIndexOutOfBoundsException.
        if (key == -1) {
            for (int i = 0; i < keys.length; i++) {
                keys[i] = value;
            }
        } else {
            keys[key] = value;
        }
        // A fire press arms the pending action and restarts its timer.
        if (key == 0 && value) {
            pendingAction = true;
            actionTimer = 0;
        }
    }

    public final float getScrollSpeed() {
        return scrollSpeed;
    }
}
