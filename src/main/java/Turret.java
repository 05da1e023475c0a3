public final class Turret extends Vehicle {

	public int shotCount;
	public int targetIndex;
	public float aimX;
	public float aimY;
	private int animFrame;

	public Turret(final int n, final String s, final int n2, final float[] array, final boolean flag, final float radius) {
		super(n, s, 11, array);
		this.animFrame = 0;
		this.shotCount = 0;
		this.targetIndex = 0;
		this.aimX = 0.0f;
		this.aimY = 0.0f;
		super.dirty = true;
		super.radius = 5.0f;
	}

	public final void reset() {
		super.reset();
		if (this.health <= 0) {
			super.renderState.select();
		}
		super.health = 100;
		this.animFrame = 0;
		this.shotCount = 0;
		this.targetIndex = 0;
		this.aimX = 0.0f;
		this.aimY = 0.0f;
	}

	public final void syncTransform() {
		UnitPool.getInstance();
		final TankUnit tankUnit;
		if ((tankUnit = (TankUnit) UnitPool.spawn(this)) == null) {
			return;
		}
		if (this.animFrame < tankUnit.getSprite().getFrameCount()) {
			tankUnit.getSprite().setPlaying(true, 1);
			tankUnit.getSprite().setCurrentFrame(this.animFrame);
			++this.animFrame;
		}
		tankUnit.getNode().setTransform(super.transform);
		tankUnit.getNode().setTranslation(this.getPosition()[0], this.getPosition()[1], this.getPosition()[2]);
	}

	public final int takeDamage(final int n, final GameObject object, final StateData stateData, final float n2) {
		if (this.getHealth() <= 0) {
			return 0;
		}
		int nextInt;
		if ((nextInt = RandomSource.random.nextInt(6)) == 0) {
			nextInt = 3;
		}
		// damage falls off with squared distance and is split by a random divisor
		int type;
		if ((type = (int) (stateData.type * (1.0f - n2 / (stateData.speed * stateData.speed)) / nextInt)) <= 0) {
			type = 0;
		}
		final int n3 = type;
		final Turret turret = this;
		turret.health -= n3;
		if (this.health < 0) {
			this.health = 0;
		}
		if (this.getHealth() <= 0) {
			super.resetCooldown(5);
			final EntityDef entityDef;
			if ((entityDef = LevelManager.getInstance().getCurrentLevel()).frames != null) {
				final Wave wave;
				if ((wave = entityDef.getCurrentFrame()).state == 2) {
					int i = 1;
					if (wave.units != null) {
						for (int j = 0; j < wave.units.length; ++j) {
							if (wave.units[j].health > 0 && wave.units[j].dirty) {
								i = 0;
								break;
							}
						}
					}
					if (i != 0) {
						wave.activate();
					}
				}
			}
		}
		return type;
	}

	public final void emitLight() {
		this.animFrame = 0;
		final PlayerVehicle playerVehicle = (PlayerVehicle) LevelManager.getInstance().getCurrentLevel().skeleton;
		if (RandomSource.random.nextInt(6) < 2) {
			final float[] position;
			final float n = (position = playerVehicle.getPosition())[0] - super.position[0];
			final float n2 = position[1] - super.position[1];
			final float n3 = position[2] - super.position[2];
			final Vehicle vehicle = this;
			final int n4 = -1;
			final Turret turret = this;
			final StateData stateData = turret.renderState.getCurrentWeapon();
			final float n5 = n * n + n2 * n2 + n3 * n3;
			final PlayerVehicle playerVehicle2 = playerVehicle;
			playerVehicle2.takeDamage(n4, vehicle, stateData, n5);
		}
	}

	public final WeaponManager getRenderState() {
		return super.renderState;
	}

	public final void ensureRenderState() {
		if (super.renderState == null) {
			super.renderState = new WeaponManager();
		}
	}
}
