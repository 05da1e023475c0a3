/*
 * Base for robot enemies whose orientation lives in their own Transform. The tilt and turn methods
 * rotate it, while pitchAngle and yawAngle track the totals. syncTransform copies the transform
 * and position to the RobotUnit obtained from UnitPool, advances the sprite frame cursor and plays
 * the node animation. It plays in mode 0 or -1, or when the player is within the level's scale.
 * fire sometimes damages the player. takeDamage applies damage scaled by distance, and on death
 * activates the current wave if that wave's state is 2.
 */
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;

public abstract class Robot extends GameObject {
    /**
     * Length of the animation range, taken from boneIndices[1] in reset.
     */
    private int animFrames;
    private Transform transform;
    /**
     * -1 after reset; moveAlong sets 1, and setMode(0) also clears the transform.
     */
    private int mode;
    /**
     * Sprite frame to show next; syncTransform advances it, and fire and reset set it back to 0.
     */
    private int cursor;

    public Robot() {
        super();

        transform = new Transform();
        mode = -1;

        cursor = 0;
    }

    public final void dispose() {
        super.dispose();
    }

    public void reset() {
        super.reset();

        animFrames = RobotUnit.boneIndices[1][1] - RobotUnit.boneIndices[1][0];

        this.transform.setIdentity();
        mode = -1;

        // A dead robot gets weapons.select() before its health is restored to 100.
        if (health <= 0)
            weapons.select();

        health = 100;

        cursor = 0;
    }

    public void syncTransform() {
        RobotUnit unit;
        // Nothing is updated when UnitPool.spawn returns null.
        if ((unit = (RobotUnit) UnitPool.spawn(this)) == null)
            return;

        // Steps the sprite one frame per call until its frame count is reached.
        if (cursor < unit.getSprite().getFrameCount()) {
            unit.getSprite().setPlaying(true, 1);
            unit.getSprite().setCurrentFrame(cursor);
            cursor++;
        }

        unit.getNode().setTransform(transform);
        unit.getNode().setTranslation(getPosition()[0], getPosition()[1], getPosition()[2]);

        boolean play = false;
        // Modes 0 and -1 always animate. Other modes animate only when the player is within the
        // level's scale on the xz plane, comparing squared distance with scale squared.
        if (mode == 0 || mode == -1)
            play = true;
        else {
            float pos[] = getPosition();
            float heroPos[] = LevelManager.getInstance().getCurrentLevel().player.getPosition();
            float range = LevelManager.getInstance().getCurrentLevel().scale;
            if ((heroPos[0] - pos[0]) * (heroPos[0] - pos[0]) + (heroPos[2] - pos[2]) * (heroPos[2] - pos[2]) < range * range)
                play = true;
        }

        if (play) {
            Object3D node = this.node.getNode();
            // Animation time in milliseconds at 20 frames per second, one less than the end of the
            // range; for example 10 frames give 499.
            node.animate(animFrames * 1000 / 20 - 1);
        }
    }

    protected final void initPhysics() {
        this.bounds.setRadius(0.1f);
        // The bounds use the spawn x and z but the current height.
        this.bounds.setPosition(spawnPos[0], position[1], spawnPos[2]);
    }

    public final float[] resolveMove(float movement[]) {
        return slideAlong(movement);
    }

    /**
     * Restarts the sprite from frame 0. On a 1 in 12 roll it calls takeDamage on the player,
     * passing this robot's current weapon and the squared distance.
     */
    public void fire() {
        this.cursor = 0;
        PlayerVehicle hero = (PlayerVehicle)
                LevelManager.getInstance().getCurrentLevel().player;

        int dec = RandomSource.random.nextInt(12);

        if (dec == 0) {
            float tpos[] = hero.getPosition();
            float dx = (tpos[0] - position[0]);
            float dy = (tpos[1] - position[1]);
            float dz = (tpos[2] - position[2]);
            StateData headObject = this.getWeapons().getCurrentWeapon();
            hero.takeDamage(-1, this, headObject, dx * dx + dy * dy + dz * dz);
        }
    }

    public int takeDamage(int type, GameObject source, StateData theEffect, float dist) {
	    if (getHealth() <= 0)
            return 0;

        // Divisor roll: 0 becomes 3, so divisors run from 1 to 5, with 3 twice as likely as the
        // others.
        int rnd = RandomSource.random.nextInt(6);
        if (rnd == 0)
	        rnd = 3;

        // dist is a squared distance and speed acts as a range, so damage falls to zero when dist
        // equals speed squared. For example, type 40, speed 10, dist 25 and rnd 2 give 40 × 0.75 /
        // 2 = 15.
        int damageTaken = (int) (theEffect.type * (1 - dist / (theEffect.speed * theEffect.speed)) / (rnd));

	    if (damageTaken <= 0)
	        damageTaken = 0;

        this.health -= damageTaken;

	    if (health < 0) {
            health = 0;
        }

	    if (getHealth() <= 0) {
            EntityDef stage = LevelManager.getInstance().getCurrentLevel();
            if (stage.waves == null)
                return damageTaken;

            Wave wave = stage.getCurrentWave();

		    // A kill activates the current wave only when that wave's state is 2.
		    if (wave.state == 2) {
                wave.activate();
            }
        }

        return damageTaken;
    }

    /**
     * Clamps pitch at 75 and returns the step actually applied; for example pitch 70 with step 10
     * rotates by 5.
     */
    public final float tiltUp(float step) {
        this.pitchAngle += step;
        if (pitchAngle > 75) {
            step -= pitchAngle - 75;
            this.pitchAngle = 75;
        }

        this.transform.postRotate(step, 1f, 0, 0);

        return step;
    }

    /**
     * Mirror of tiltUp with a limit of -75; pitch -70 with step 10 rotates by 5.
     */
    public final float tiltDown(float step) {
        this.pitchAngle -= step;
        if (pitchAngle < -75) {
            step += pitchAngle + 75;
            this.pitchAngle = -75;
        }

        this.transform.postRotate(-step, 1f, 0, 0);

        return step;
    }

    public final float turnLeft(float step) {
        // Pitch is undone before the yaw rotation and reapplied after, so the turn is about the
        // unpitched vertical axis.
        this.transform.postRotate(-pitchAngle, 1f, 0, 0);
        this.transform.postRotate(step, 0, 1, 0);
        this.transform.postRotate(pitchAngle, 1f, 0, 0);
        this.yawAngle += step;

        return step;
    }

    public final float turnRight(float step) {
        this.transform.postRotate(-pitchAngle, 1f, 0, 0);
        this.transform.postRotate(-step, 0, 1, 0);
        this.transform.postRotate(pitchAngle, 1f, 0, 0);
        this.yawAngle -= step;

        return step;
    }

    /**
     * Switches to mode 1, which ties animation to the player's distance, and shifts the bounds by
     * offset.
     */
    public final void moveAlong(int dir, float offset[]) {
        setMode(1);
        offsetBounds(offset);
    }

    /**
     * Mode 0 also resets the orientation to identity.
     */
    public final void setMode(int next) {
        if (next == 0)
            transform.setIdentity();

        mode = next;
    }
}
