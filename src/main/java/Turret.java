/**
 * Vehicle subtype built with type 11 that plays a pooled sprite's animation after each shot and
 * damages the player by chance. When its death leaves the current wave clear, it starts that
 * wave's advance. reset restores 100 health and, if the turret had died, selects the default
 * weapon again. Each frame, syncTransform draws it through a unit taken from UnitPool and copies
 * its transform and position onto that unit's node.
 */
public final class Turret extends Vehicle {

	public int moveTicks;
	public int turnDirection;
	public float turnAngle;
	public float turnProgress;
	private int animFrame;

	public Turret(final int id, final String name, final int kind, final float[] spawnPos, final boolean flag, final float radius) {
		super(id, name, 11, spawnPos);
		this.animFrame = 0;
		this.moveTicks = 0;
		this.turnDirection = 0;
		this.turnAngle = 0.0f;
		this.turnProgress = 0.0f;
		super.dirty = true;
		super.radius = radius;
	}

	public final void reset() {
		super.reset();
		if (this.health <= 0) {
			super.weapons.select();
		}
		super.health = 100;
		this.animFrame = 0;
		this.moveTicks = 0;
		this.turnDirection = 0;
		this.turnAngle = 0.0f;
		this.turnProgress = 0.0f;
	}

	public final void syncTransform() {
		final TankUnit tankUnit;
		if ((tankUnit = (TankUnit) UnitPool.spawn(this)) == null) {
			return;
		}
		// animFrame rises by one per synced frame until it reaches the sprite's frame count. fire
		// resets it to 0, so each shot plays the animation once and then stops advancing it.
		if (this.animFrame < tankUnit.getSprite().getFrameCount()) {
			tankUnit.getSprite().setPlaying(true, 1);
			tankUnit.getSprite().setCurrentFrame(this.animFrame);
			++this.animFrame;
		}
		tankUnit.getNode().setTransform(super.transform);
		tankUnit.getNode().setTranslation(this.getPosition()[0], this.getPosition()[1], this.getPosition()[2]);
	}

	public final int takeDamage(final int amount, final GameObject attacker, final StateData stats, final float distanceSq) {
		if (this.getHealth() <= 0) {
			return 0;
		}
		int divisor;
		// nextInt(6) gives 0 to 5 and 0 becomes 3, so the divisor is 1 to 5, with 3 twice as
		// likely as the others.
		if ((divisor = RandomSource.random.nextInt(6)) == 0) {
			divisor = 3;
		}
		// damage falls off with squared distance and is split by a random divisor
		int damage;
		// With type 140, speed 20 and a target 10 away (distanceSq 100), the damage is 140 * (1 -
		// 100/400) = 105, divided by 3 gives 35. Past a distance of speed the value turns negative
		// and becomes 0.
		if ((damage = (int) (stats.type * (1.0f - distanceSq / (stats.speed * stats.speed)) / divisor)) <= 0) {
			damage = 0;
		}
		this.health -= damage;
		if (this.health < 0) {
			this.health = 0;
		}
		if (this.getHealth() <= 0) {
			// Dying starts the cooldown of 5 that governs how long GameView keeps syncing the dead
			// unit.
			super.resetCooldown(5);
			final EntityDef entityDef;
			if ((entityDef = LevelManager.getInstance().getCurrentLevel()).waves != null) {
				final Wave wave;
				// The wave counts as cleared when no unit is left that is both alive and dirty;
				// then activate moves the level on.
				if ((wave = entityDef.getCurrentWave()).state == 2) {
					boolean cleared = true;
					if (wave.units != null) {
						for (int j = 0; j < wave.units.length; ++j) {
							if (wave.units[j].health > 0 && wave.units[j].dirty) {
								cleared = false;
								break;
							}
						}
					}
					if (cleared) {
						wave.activate();
					}
				}
			}
		}
		return damage;
	}

	public final void fire() {
		this.animFrame = 0;
		final PlayerVehicle playerVehicle = (PlayerVehicle) LevelManager.getInstance().getCurrentLevel().player;
		// A hit happens for 2 of the 6 values, a one-in-three chance, with damage from the
		// turret's current weapon and the squared distance to the player.
		if (RandomSource.random.nextInt(6) < 2) {
			final float[] position = playerVehicle.getPosition();
			final float dx = position[0] - super.position[0];
			final float dy = position[1] - super.position[1];
			final float dz = position[2] - super.position[2];
			playerVehicle.takeDamage(-1, this, super.weapons.getCurrentWeapon(), dx * dx + dy * dy + dz * dz);
		}
	}

	public final WeaponManager getWeapons() {
		return super.weapons;
	}

	public final void ensureWeapons() {
		if (super.weapons == null) {
			super.weapons = new WeaponManager();
		}
	}
}
