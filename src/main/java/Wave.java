/**
 * A group of units in a level. activate marks the wave active and, unless its state is 5, moves
 * the level to the next wave through advanceWave. On the last wave, advanceWave saves progress
 * instead of advancing. Waves built by the parameterised constructor start in state 2 with speed
 * 5.
 */
public final class Wave {
	
	public int state;
	private boolean active;
	public float speed;
	public float[] positions;
	public GameObject[] units;

	public Wave() {
		this.active = false;
	}

	public Wave(final boolean fast, final int state, final float[] positions, final float n) {
		this.active = false;
		this.state = 2;
		this.positions = positions;
		this.speed = 5.0f;
	}

	public final void deactivate() {
		this.active = false;
	}

	public final boolean isActive() {
		return this.active;
	}

	public final void activate() {
		this.active = true;
		if (this.state == 5) {
			return;
		}
		advanceWave();
	}
	
	public static void advanceWave() {
		final EntityDef entityDef;
		if ((entityDef = LevelManager.getInstance().getCurrentLevel()).waveIndex == LevelManager.getInstance().getCurrentLevel().waves.length - 1) {
			GameLoop.getInstance().saveProgress(false);
			return;
		}
		// Before the index is raised, the HUD shows the first two warning messages.
		HudOverlay.getInstance().setMessages(new String[] { TextRenderer.warningMessages[0], TextRenderer.warningMessages[1] });
		++entityDef.waveIndex;
		entityDef.update();
	}
}
