/**
 * Drives one enemy per call to updateEnemy, choosing by random rolls between firing at the player,
 * turning and moving. A Turret's moveTicks, turnProgress, turnDirection and turnAngle carry the
 * behaviour across ticks. moveTicks above zero marks a moving phase. turnProgress above zero marks
 * a turn that advances one step per tick until it passes turnAngle. moveEnemy tries a step along
 * the facing, keeps the enemy near its spawn point and starts turns when it cannot move, while
 * angleTo supplies the signed horizontal angle from the enemy's facing to the player for aiming.
 */
public final class EnemyAi {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static EnemyAi instance = null;

    public static EnemyAi getInstance() {
        if (instance == null)
            instance = new EnemyAi();

        return instance;
    }

    /**
     * Does nothing for a dead enemy. The enemy must be a Turret, because it is cast
     * unconditionally below.
     */
    public final void updateEnemy(GameObject enemy) {
        if (enemy.getHealth() <= 0)
            return;

        Turret turret = (Turret) enemy;

        // Moving phase: each tick steps forward, advances moveTicks and continues any running
        // turn. The phase ends once moveTicks exceeds 100, about 100 ticks after the idle branch
        // set it to 1.
        if (turret.moveTicks > 0) {
            moveEnemy(enemy);
            turret.moveTicks++;

            if (turret.turnProgress > 0) {
                applyTurn(turret, turret.turnDirection);
                turret.turnProgress++;
                if (turret.turnProgress > turret.turnAngle)
                    turret.turnProgress = 0;
            }

            // Roll 0 to 11. Rolls 0 to 4 (five in twelve) consider firing, 5 to 10 start a turn if
            // none is running, and 11 does nothing this tick.
            int dec = RandomSource.random.nextInt(12);

            if (dec <= 4) {
                float tpos[], spos[];

                GameObject hero = LevelManager.getInstance().getCurrentLevel().player;

                tpos = hero.getPosition();
                spos = enemy.getPosition();

                // Squared distance, so the test below against 100 means within 10 units.
                float sqdist = (spos[0] - tpos[0]) * (spos[0] - tpos[0]) + (spos[1] - tpos[1]) * (spos[1] - tpos[1]) + (spos[2] - tpos[2]) * (spos[2] - tpos[2]);

                // Fires only when within range, hero.canSee(enemy) is false, the game loop is in
                // state 2 and the player lies within 15 degrees of the facing.
                if (sqdist < 100 && !hero.canSee(enemy) && GameLoop.getInstance().getState() == 2) {
                    if (Math.abs(angleTo(enemy)) < 15) {
                        enemy.fire();
                    }
                }
            } else if (dec > 4 && dec < 11) {
                if (turret.turnProgress == 0) {
                    int tgt = 0;

                    // Even rolls pick direction 0 (left) and odd rolls direction 1 (right), with a
                    // default of 30 steps.
                    if (dec % 2 == 0)
                        tgt = 0;
                    else
                        tgt = 1;

                    turret.turnDirection = tgt;

                    turret.turnAngle = 30f;

                    // Rolls 5 and 6 aim at the player instead: a positive angle turns left,
                    // otherwise right, by the angle's size. For example an angle of -40 gives
                    // direction 1 and turnAngle 40.
                    if (dec < 7) {
                        float ang = angleTo(enemy);

                        tgt = (ang > 0) ? 0 : 1;
                        turret.turnDirection = tgt;
                        turret.turnAngle = Math.abs(ang);
                    }

                    // Takes the first step and sets turnProgress to 1, so the moving branch
                    // continues the turn on later ticks.
                    applyTurn(turret, turret.turnDirection);
                    turret.turnProgress++;
                }
            }

            if (turret.moveTicks > 100)
                turret.moveTicks = 0;
        } else {
            // Idle phase, roll 0 to 6, and any running turn is cancelled. Rolls 0 to 2 consider
            // firing. Rolls 3 to 6 try one step and set moveTicks to 1 whether or not the step
            // succeeds, which starts a moving phase.
            int dec = RandomSource.random.nextInt(7);

            turret.turnProgress = 0;
            if (dec < 3) {
                float tpos[], spos[];

                GameObject hero = LevelManager.getInstance().getCurrentLevel().player;

                tpos = hero.getPosition();
                spos = enemy.getPosition();

                // Same test as the moving branch, except the vertical difference is offset by 0.6
                // before squaring and the aim tolerance is 10 degrees.
                float sqdist = (spos[0] - tpos[0]) * (spos[0] - tpos[0]) + ((spos[1] - tpos[1]) + 0.6f) * ((spos[1] - tpos[1]) + 0.6f) + (spos[2] - tpos[2]) * (spos[2] - tpos[2]);

                if (sqdist < 100 && !hero.canSee(enemy) && GameLoop.getInstance().getState() == 2) {
                    if (Math.abs(angleTo(enemy)) < 10) {
                        enemy.fire();
                        return;
                    }
                }
            } else if (dec >= 2 && dec < 8) {
                moveEnemy(enemy);
                turret.moveTicks++;
            }
        }
    }

    /**
     * Returns the signed horizontal angle in degrees between the enemy's facing and the direction
     * to the player. arccos of the normalised dot product gives the size in radians, which is then
     * converted. The y component of the cross product sets the sign. updateEnemy maps a positive
     * result to turn direction 0.
     */
    private static float angleTo(GameObject enemy) {
        GameObject hero = LevelManager.getInstance().getCurrentLevel().player;

        float tpos[] = enemy.getPosition();
        float spos[] = hero.getPosition();

        // The vertical difference is zeroed so only the bearing in the xz plane counts.
        float diff[] = new float[]{spos[0] - tpos[0], 0, spos[2] - tpos[2]};
        float dir[] = enemy.directionVector(1, 0.07f);

        double value = AnimatedSprite.dot(dir, diff) / (Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1] + dir[2] * dir[2]) *
                Math.sqrt(diff[0] * diff[0] + diff[1] * diff[1] + diff[2] * diff[2]));

        value = BoundingRay.arccos(value);
        float ang = (float) Math.toDegrees((float) value);

        float tryCross[] = AnimatedSprite.cross(dir, diff);
        if (tryCross[1] < 0)
            ang = -ang;

        return ang;
    }

    /**
     * Direction 0 turns left by one step; any other value turns right.
     */
    private static void applyTurn(Turret turret, int turnDirection) {
        if (turnDirection == 0)
            turret.turnLeft(1);
        else
            turret.turnRight(1);
    }

    /**
     * Tries one step along the facing. The step is taken only when no object blocks the new
     * bounds, resolveMove returns the requested vector unchanged and the destination stays inside
     * the enemy's radius around its spawn point. When blocked, a Robot turns 70 left or right at
     * random and a Turret starts a 90-step left turn, which updateEnemy's moving branch continues.
     */
    private void moveEnemy(GameObject enemy) {
        float movement[] = enemy.directionVector(1, 0.07f);
        BoundingSphere sphere = enemy.boundsAt(movement);
        float moveVec[] = enemy.resolveMove(movement);
        GameObject blockingObject = enemy.findTargetAt(sphere);

        if (blockingObject == null && moveVec[0] == movement[0] && moveVec[1] == movement[1] && moveVec[2] == movement[2]) {
            LevelManager.getInstance().getCurrentLevel();

            float spawnPos[] = enemy.getSpawnPos();
            float pos[] = enemy.getPosition();
            float otherPos[] = new float[]
            {
                pos[0] + moveVec[0],
                pos[1] + moveVec[1],
                pos[2] + moveVec[2]
            };

            // Squared distance from spawn to destination, compared with radius squared. For
            // example, radius 2 accepts destinations with squared distance below 4.
            float dist = (spawnPos[0] - otherPos[0]) * (spawnPos[0] - otherPos[0]) + (spawnPos[1] - otherPos[1]) * (spawnPos[1] - otherPos[1]) + (spawnPos[2] - otherPos[2]) * (spawnPos[2] - otherPos[2]);
            if (dist < enemy.getRadius() * enemy.getRadius()) {
                if (enemy instanceof Robot) {
                    ((Robot) enemy).moveAlong(1, moveVec);
                    return;
                } else if (enemy instanceof Turret) {
                    ((Turret) enemy).moveBy(moveVec);
                    return;
                }
            } else {
                // Destination outside the spawn area: a Turret starts a 90-step left turn instead
                // of moving, and a Robot stays put this tick.
                if (enemy instanceof Turret) {
                    Turret turret = (Turret) enemy;
                    turret.turnDirection = 0;
                    turret.turnAngle = 90;
                    applyTurn(turret, turret.turnDirection);
                    turret.turnProgress++;
                }
                return;
            }
        } else {
            if (enemy instanceof Robot) {
                int dec = RandomSource.random.nextInt(2);
                if (dec == 0)
                    enemy.turnLeft(70);
                else
                    enemy.turnRight(70);
                return;
            } else if (enemy instanceof Turret) {
                Turret turret = (Turret) enemy;
                turret.turnDirection = 0;
                turret.turnAngle = 90;
                applyTurn(turret, turret.turnDirection);
                turret.turnProgress++;
                return;
            }
        }
    }
}
