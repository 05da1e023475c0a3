/*
 * Full-screen canvas that drives each frame of play. Under the view's lock, updateFrame runs
 * updateWorld and then renderFrame, and afterwards flushes the buffer. updateWorld handles
 * game-state logic and unit, projectile and effect updates, then renders the M3G world into the
 * canvas buffer; renderFrame draws the 2D HUD over it. While no menu is active, key presses and
 * releases become MotionController key-state slots; otherwise they are forwarded to Menu. The
 * single instance lives in a static field that create replaces and clearInstance empties.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;

public final class GameView extends GameCanvas {
	
	private Graphics3D graphics3D;
	/**
	 * Buffer graphics from GameCanvas; sizeChanged fetches it again so drawing targets the buffer
	 * for the current size.
	 */
	private Graphics graphics;
	/**
	 * Set to 1 here and only read back through getMode.
	 */
	private int mode;
	private static GameView instance;
	private float fieldOfView;

	public GameView() {
		super(false);
		this.graphics3D = Graphics3D.getInstance();
		this.setFullScreenMode(true);
		this.graphics = super.getGraphics();
		LevelManager.getInstance().setBackgroundCrop(this.getWidth(), this.getHeight());
		// The vertical angle is 60 divided by the aspect ratio. On a 240x320 screen the aspect is
		// 0.75, so the angle is 80 degrees and the far plane is the level's scale.
		final Camera activeCamera;
		(activeCamera = SceneView.getInstance().getCamera()).setPerspective(60.0f / ((float)this.getWidth() / (float)this.getHeight()), (float)this.getWidth() / (float)this.getHeight(), 0.01f, LevelManager.getInstance().getCurrentLevel().scale);
		LevelManager.getInstance().getWorld().setActiveCamera(activeCamera);
		this.mode = 1;
		// vertical angle scaled back by the aspect ratio
		this.fieldOfView = (60.0f / ((float)this.getWidth() / (float)this.getHeight()) * ((float)this.getWidth() / (float)this.getHeight()));
		// This later call on SceneView's camera uses the same angle and aspect with a near plane
		// of 0.1 instead of 0.01.
		SceneView.getInstance().getCamera().setPerspective(60.0f / ((float)this.getWidth() / (float)this.getHeight()), (float)this.getWidth() / (float)this.getHeight(), 0.1f, LevelManager.getInstance().getCurrentLevel().scale);
	}
	
	public static GameView create() {
		// Each call builds a new view and replaces the earlier one; getInstance returns null until
		// create runs and again after clearInstance.
		GameView.instance = null;
		return GameView.instance = new GameView();
	}
	
	public static GameView getInstance() {
		return GameView.instance;
	}
	
	public final void updateFrame() {
		try {
			// keyPressed is synchronized on this same object, so a key press cannot interleave
			// with a world update and HUD paint.
			synchronized (this) {
				if (!Menu.getInstance().isActive()) {
					this.updateWorld();
					this.renderFrame();
				}
			}
			// The buffer is flushed even while a menu is active, when nothing new was drawn here.
			this.flushGraphics();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void updateWorld() {
		try {
			// While the HUD panel is shown, only the panel refresh and wave advance run, and the
			// state branches below are skipped. The unit syncing and world render after this block
			// still run.
			if (HudPanel.getInstance().isShown()) {
				if (!Menu.getInstance().isActive()) {
					HudPanel.getInstance().refresh();
					Wave.advanceWave();
				}
			}
			else {
				// State 1 plays the level's intro scroll animations one at a time: each frame
				// updates only the first unfinished one.
				if (GameLoop.getInstance().getState() == 1) {
					boolean introDone = true;
					final ScrollAnimation[] scrollAnimations;
					if ((scrollAnimations = LevelManager.getInstance().getCurrentLevel().effects) != null) {
						for (int i = 0; i < scrollAnimations.length; ++i) {
							if (!scrollAnimations[i].finished) {
								scrollAnimations[i].update();
								break;
							}
						}
						// A second pass checks whether any animation is still unfinished. The
						// intro ends on the first frame where none is left, or at once if the
						// level has no animations.
						for (int j = 0; j < scrollAnimations.length; ++j) {
							if (!scrollAnimations[j].finished) {
								introDone = false;
								break;
							}
						}
					}
					// When the intro ends, the level is restored for play: the player, each wave's
					// units and each pickup part are reset, and parts are shown, made pickable and
					// moved back to their stored positions. The wave index goes back to 0, HUD,
					// menu scroll, motion and projectiles are cleared, and the state becomes 2.
					if (introDone) {
						final EntityDef entityDef = LevelManager.getInstance().getCurrentLevel();
						entityDef.player.reset();
						for (int k = 0; k < entityDef.waves.length; ++k) {
							final GameObject[] units;
							if ((units = entityDef.waves[k].units) != null) {
								for (int l = 0; l < units.length; ++l) {
									units[l].reset();
								}
							}
						}
						if (entityDef.parts != null) {
							for (int index = 0; index < entityDef.parts.length; ++index) {
								entityDef.parts[index].show();
								entityDef.parts[index].mesh.setPickingEnable(true);
								entityDef.parts[index].mesh.setTranslation(entityDef.parts[index].position[0], entityDef.parts[index].position[1], entityDef.parts[index].position[2]);
							}
						}
						if (entityDef.waves != null) {
							entityDef.waveIndex = 0;
							for (int n = 0; n < entityDef.waves.length; ++n) {
								entityDef.waves[n].deactivate();
							}
							entityDef.update();
						}
						// Waves are deactivated again after entityDef.update(), so none is left
						// active when state 2 begins.
						final Wave[] waves = entityDef.waves;
						for (int n2 = 0; n2 < waves.length; ++n2) {
							waves[n2].deactivate();
						}
						HudOverlay.getInstance().reset();
						Menu.getInstance().resetScroll();
						MotionController.getInstance().reset();
						Projectile.clear();
						GameLoop.getInstance().setState(2);
					}
				}
				else if (GameLoop.getInstance().getState() == 3) {
					final ScrollAnimation[] scrollAnimations2 = LevelManager.getInstance().getCurrentLevel().overlays;
					if (scrollAnimations2 != null) {
						for (int n4 = 0; n4 < scrollAnimations2.length; ++n4) {
							if (!scrollAnimations2[n4].finished) {
								if (GameLoop.getInstance().getProgress() == 1 && scrollAnimations2[n4].type == 9) {
									scrollAnimations2[n4].finished = true;
								}
								else {
									scrollAnimations2[n4].update();
									break;
								}
							}
						}
					}
				}
				else {
					// Any other state, such as 2 after the intro, feeds input into
					// MotionController.
					MotionController.getInstance().update();
				}
				if (!Menu.getInstance().isActive()) {
					final EnemyAi enemyAi = EnemyAi.getInstance();
					// Enemy AI and in-view activation run only outside the intro, and only for
					// units of the wave at the current index.
					if (GameLoop.getInstance().getState() != 1) {
						final GameObject[] units2 = LevelManager.getInstance().getCurrentLevel().waves[LevelManager.getInstance().getCurrentLevel().waveIndex].units;
						if (units2 != null) {
							for (int n5 = 0; n5 < units2.length; ++n5) {
								enemyAi.updateEnemy(units2[n5]);
								units2[n5].setActive(LevelManager.getInstance().getCurrentLevel().player.isInView(units2[n5]));
							}
						}
					}
				}
			}
			// The pool is reset before syncing because each unit's syncTransform spawns its
			// drawable from UnitPool again this frame.
			UnitPool.deactivateAll();
			final EntityDef entityDef4 = LevelManager.getInstance().getCurrentLevel();
			entityDef4.player.syncTransform();
			final int waveIndex;
			final GameObject[] units3;
			// The previous wave (waveIndex - 1) is still synced, so its dying units can finish
			// their death phase after the index has moved on.
			if ((waveIndex = entityDef4.waveIndex) != 0 && (units3 = entityDef4.waves[waveIndex - 1].units) != null) {
				for (int n6 = 0; n6 < units3.length; ++n6) {
					// A unit is drawn while alive. Once dead, it is still drawn while its phase is
					// below its cooldown, and the phase rises by one per frame until it reaches
					// the cooldown. Either way the unit must also be built and active.
					if (units3[n6].getHealth() > 0 || (units3[n6].getHealth() <= 0 && units3[n6].getPhase() < units3[n6].getCooldown())) {
						if (units3[n6].getBuilt() && units3[n6].getActive()) {
							units3[n6].syncTransform();
						}
					}
					if (units3[n6].getHealth() <= 0 && units3[n6].getPhase() < units3[n6].getCooldown()) {
						units3[n6].setPhase(units3[n6].getPhase() + 1);
					}
				}
			}
			final GameObject[] units4;
			// The current wave's units follow the same alive-or-dying rule as the previous wave
			// above.
			if ((units4 = entityDef4.getCurrentWave().units) != null) {
				for (int n7 = 0; n7 < units4.length; ++n7) {
					if (units4[n7].getHealth() > 0 || (units4[n7].getHealth() <= 0 && units4[n7].getPhase() < units4[n7].getCooldown())) {
						if (units4[n7].getBuilt() && units4[n7].getActive()) {
							units4[n7].syncTransform();
						}
					}
					if (units4[n7].getHealth() <= 0 && units4[n7].getPhase() < units4[n7].getCooldown()) {
						units4[n7].setPhase(units4[n7].getPhase() + 1);
					}
				}
			}
			// Projectiles, effects, level transitions and platforms are updated before the render,
			// so the drawn frame reflects them.
			ProjectileManager.getInstance().releaseAll();
			EffectManager.getInstance().updateEffects();
			Projectile.updateAll();
			LevelManager.getInstance().enterLevel();
			LevelManager.getInstance().exitLevel();
			LevelManager.getInstance().animatePlatforms();
			// Depth buffering is on, and hint 6 combines the Graphics3D ANTIALIAS (2) and DITHER
			// (4) flags.
			this.graphics3D.bindTarget(this.graphics, true, 6);
			this.graphics3D.render(LevelManager.getInstance().getWorld());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			// The finally block releases the target even when an update throws. It also clears the
			// camera and lights so the next render starts without leftovers.
			this.graphics3D.releaseTarget();
			this.graphics3D.setCamera(null, null);
			this.graphics3D.resetLights();
		}
	}
	
	public final void renderFrame() {
		HudOverlay.getInstance().paint(this.graphics, this);
	}
	
	public final int getMode() {
		return this.mode;
	}
	
	/**
	 * While no menu is active, only state 2 reacts to presses; while a menu is active, every key
	 * goes to Menu.onKey.
	 */
	public final synchronized void keyPressed(final int n) {
		KeyTracker.onKey();
		final GameObject gameObject = LevelManager.getInstance().getCurrentLevel().player;
		final int state = GameLoop.getInstance().getState();
		if (!Menu.getInstance().isActive()) {
			final MotionController motionController = MotionController.getInstance();
			if (state == 2) {
				// The four negative codes are kept out of movement. Number keys are tested first
				// and game actions only when no digit matched, so 2/8/4/6/5 and
				// up/down/left/right/fire share slots 1, 2, 7, 8 and 0.
				if (n != -6 && n != -21 && n != -7 && n != -22) {
					if (n == Canvas.KEY_NUM2) {
						motionController.setKeyState(1, true);
					}
					else if (n == Canvas.KEY_NUM8) {
						motionController.setKeyState(2, true);
					}
					else if (n == Canvas.KEY_NUM4) {
						motionController.setKeyState(7, true);
					}
					else if (n == Canvas.KEY_NUM6) {
						motionController.setKeyState(8, true);
					}
					else if (n == Canvas.KEY_NUM5 || this.getGameAction(n) == Canvas.FIRE) {
						motionController.setKeyState(0, true);
					}
					else if (this.getGameAction(n) == Canvas.UP) {
						motionController.setKeyState(1, true);
					}
					else if (this.getGameAction(n) == Canvas.DOWN) {
						motionController.setKeyState(2, true);
					}
					else if (this.getGameAction(n) == Canvas.LEFT) {
						motionController.setKeyState(7, true);
					}
					else if (this.getGameAction(n) == Canvas.RIGHT) {
						motionController.setKeyState(8, true);
					}
				}
				if (n != Canvas.KEY_NUM0 && n != Canvas.KEY_NUM7) {
					if (n != Canvas.KEY_STAR) {
						if (n == Canvas.KEY_POUND) {
							// pick up the first visible part within reach of the player
							final float[] position = LevelManager.getInstance().getCurrentLevel().player.getPosition();
							final SceneObject[] parts;
							if ((parts = LevelManager.getInstance().getCurrentLevel().parts) != null) {
								for (int i = 0; i < parts.length; ++i) {
									final float[] partPosition = parts[i].position;
									boolean picked = false;
									// Within reach means a squared distance under 2.25, that is a
									// distance under 1.5, from a point 0.6 below the player. For
									// example, a part 1.0 away horizontally at the player's height
									// gives 1 + 0.36 = 1.36 and is picked.
									if (!parts[i].isHidden() && (partPosition[0] - position[0]) * (partPosition[0] - position[0]) + (partPosition[1] - position[1] + 0.6f) * (partPosition[1] - position[1] + 0.6f) + (partPosition[2] - position[2]) * (partPosition[2] - position[2]) < 2.25f) {
										parts[i].hide();
										HudOverlay.getInstance().setTarget(parts[i]);
										gameObject.getWeapons().applyEffect(parts[i]);
										picked = true;
									}
									// At most one part is taken per key press, and the pound key
									// never falls through to the menu keys.
									if (picked) {
										return;
									}
								}
								return;
							}
						}
						else if (n == -7 || n == -22) {
							// With the HUD panel shown, this key does nothing on the last wave.
							// Without the panel, it clears motion input and opens the menu in mode
							// 0.
							if (HudPanel.getInstance().isShown()) {
								if (LevelManager.getInstance().getCurrentLevel().waveIndex == LevelManager.getInstance().getCurrentLevel().waves.length - 1) {
									return;
								}
								for (int n2
 = ((Object[]) null).length - 1; n2 >= 0; --n2) {
									((Config) null).enabled = true;
								}
							}
							else {
								// Motion input is reset before the menu opens, so no movement key
								// stays held while the menu has focus.
								motionController.setKeyState(-1, false);
								Menu.getInstance().setMode(0);
								Menu.getInstance().show();
								Menu.getInstance().draw();
							}
						}
						else if ((n == -6 || n == -21) && !HudPanel.getInstance().isShown()) {
							motionController.setKeyState(-1, false);
							Menu.getInstance().setMode(0);
							Menu.getInstance().show();
							Menu.getInstance().draw();
						}
					}
				}
			}
		}
		else {
			Menu.getInstance().onKey(n, this);
		}
	}
	
	/**
	 * Releases clear the same slots that presses set, plus slots 3 and 4 for keys 1 and 3. Unlike
	 * presses, they are handled in every game state, without taking the view's lock.
	 */
	public final void keyReleased(final int n) {
		KeyTracker.onKey();
		if (!Menu.getInstance().isActive()) {
			final MotionController motionController = MotionController.getInstance();
			if (n != -6 && n != -21 && n != -7 && n != -22) {
				if (n == Canvas.KEY_NUM2) {
					motionController.setKeyState(1, false);
				}
				else if (n == Canvas.KEY_NUM8) {
					motionController.setKeyState(2, false);
				}
				else if (n == Canvas.KEY_NUM4) {
					motionController.setKeyState(7, false);
				}
				else if (n == Canvas.KEY_NUM6) {
					motionController.setKeyState(8, false);
				}
				else if (n == Canvas.KEY_NUM5 || this.getGameAction(n) == Canvas.FIRE) {
					motionController.setKeyState(0, false);
				}
				else if (this.getGameAction(n) == Canvas.UP) {
					motionController.setKeyState(1, false);
				}
				else if (this.getGameAction(n) == Canvas.DOWN) {
					motionController.setKeyState(2, false);
				}
				else if (this.getGameAction(n) == Canvas.LEFT) {
					motionController.setKeyState(7, false);
				}
				else if (this.getGameAction(n) == Canvas.RIGHT) {
					motionController.setKeyState(8, false);
				}
				else if (n == Canvas.KEY_NUM1) {
					motionController.setKeyState(3, false);
				}
				else if (n == Canvas.KEY_NUM3) {
					motionController.setKeyState(4, false);
				}
			}
		}
	}
	
	/**
	 * Requires an instance from create; called with none, it throws a NullPointerException.
	 */
	public static void clearInstance() {
		GameView.instance.graphics = null;
		GameView.instance.graphics3D = null;
		GameView.instance = null;
	}
	
	protected final void sizeChanged(final int n, final int n2) {
		// The buffer graphics is fetched again so later drawing uses the canvas buffer at its new
		// size.
		this.graphics = super.getGraphics();
	}
	
	public final float getFieldOfView() {
		return this.fieldOfView;
	}
	
	public final Graphics getBufferGraphics() {
		return this.graphics;
	}
}
