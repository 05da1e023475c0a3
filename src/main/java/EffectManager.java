/*
 * Keeps one shared list of animated sprite effects. All of them are built from two sprite images
 * taken from ProjectileManager's rocket assets at indices 2 and 3. loadImages must run after
 * ProjectileManager has filled those arrays and before spawnEffect, because each new
 * AnimatedSprite is built from images2D. updateEffects then advances every listed sprite once per
 * frame, and clearEffects drops the whole list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Image2D;

public final class EffectManager {

	private Vector effects;
	private static Image2D[] images2D;
	private static Image[] images;
	private static EffectManager instance;

	private EffectManager() {
		this.effects = new Vector();
	}

	public static EffectManager getInstance() {
		if (EffectManager.instance == null) {
			EffectManager.instance = new EffectManager();
		}
		return EffectManager.instance;
	}

	public static void loadImages() {
		EffectManager.images = new Image[2];
		EffectManager.images2D = new Image2D[2];
		EffectManager.images[0] = ProjectileManager.rocketImages[2];
		EffectManager.images[1] = ProjectileManager.rocketImages[3];
		EffectManager.images2D[0] = ProjectileManager.rocketSprites[2];
		EffectManager.images2D[1] = ProjectileManager.rocketSprites[3];
	}

	public final AnimatedSprite spawnEffect(final Camera camera, final int n) {
		// clearEffects sets the list to null, so a spawn after a clear creates a new list instead
		// of failing.
		if (this.effects == null) {
			this.effects = new Vector();
		}
		final AnimatedSprite animatedSprite = new AnimatedSprite(EffectManager.images2D, camera, 3.0f, null);
		// Picking is turned off so effect meshes do not show up in M3G pick queries against the
		// world.
		animatedSprite.getMesh().setPickingEnable(false);
		this.effects.addElement(animatedSprite);
		return animatedSprite;
	}

	public final void updateEffects() {
		if (this.effects == null) {
			return;
		}
		for (int i = 0; i < this.effects.size(); ++i) {
			AnimatedSprite animatedSprite;
			// Null entries are skipped rather than updated.
			if ((animatedSprite = (AnimatedSprite) this.effects.elementAt(i)) != null) {
				animatedSprite.update();
			}
		}
	}

	/**
	 * Only n == 1 returns the shared lcdui images; any other value gives null.
	 */
	public static Image[] getImages(final int n) {
		Image[] images = null;
		if (n == 1) {
			images = EffectManager.images;
		}
		return images;
	}

	public final void clearEffects() {
		this.effects = null;
	}

	public static void clearImages() {
		EffectManager.images2D = null;
	}
}
