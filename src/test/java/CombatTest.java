/*
 * JUnit tests that fight the first level in one emulated phone, started once with a registration
 * mark stored. Before each test, Phone.playFirstLevel puts that level in play, first leaving any
 * end menu a previous test left open. The tests read the player, the waves and the HUD through the
 * LevelManager and GameLoop singletons and drive play by key presses. angleTo and distanceTo
 * measure a target in the ground plane so that aimAt can turn towards it. Shared state that a test
 * rigs, such as the random source or a tank's turn, is put back in a finally block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CombatTest
{
	@BeforeClass
	public static void startRegistered() throws Exception
	{
		Phone.start("SAMPLEUSER");
	}

	@Before
	public void inPlay() throws Exception
	{
		Phone.playFirstLevel();
	}

	/** Leaves the level by the pause menu's last entry. */
	private static void quitToTheMainMenu() throws Exception
	{
		// Soft left opens the pause menu; 2 steps the selection up from the first entry round to
		// the last, which fire chooses.
		Phone.press(Phone.SOFT_LEFT);
		Phone.press('2');
		Phone.press(Phone.FIRE);
		Phone.awaitMainMenu();
	}

	private static EntityDef level()
	{
		return LevelManager.getInstance().getCurrentLevel();
	}

	/** The angle in degrees from the player's heading to the target, positive to the left. */
	private static float angleTo(GameObject target)
	{
		// Only x and z are used, so height differences between the player and the target are
		// ignored.
		float[] heading = Phone.player().directionVector(1, 1.0f);
		float dx = target.getPosition()[0] - Phone.player().getPosition()[0];
		float dz = target.getPosition()[2] - Phone.player().getPosition()[2];
		double cos = (heading[0] * dx + heading[2] * dz) / Math.sqrt(dx * dx + dz * dz);
		// The cosine is divided by the target distance alone, so it relies on the heading having
		// length 1 in the ground plane; clamping keeps rounding from handing acos a value outside
		// [-1, 1].
		float angle = (float)Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, cos))));
		// The sign comes from a 2D cross product: heading (0, 0, 1) with the target at dx 1, dz 0
		// gives 1*1 - 0*0 = 1, so the angle is +90.
		return heading[2] * dx - heading[0] * dz < 0 ? -angle : angle;
	}

	private static float distanceTo(GameObject target)
	{
		float dx = target.getPosition()[0] - Phone.player().getPosition()[0];
		float dz = target.getPosition()[2] - Phone.player().getPosition()[2];
		return (float)Math.sqrt(dx * dx + dz * dz);
	}

	/** Turns by short taps of 4 and 6 until the target is straight ahead. */
	private static void aimAt(GameObject target) throws Exception
	{
		// At most 60 taps, stopping once within 2 degrees; the angle is measured afresh before
		// each tap, so an overshoot is answered by a tap the other way.
		for (int i = 0; i < 60 && Math.abs(angleTo(target)) > 2.0f; i++)
		{
			// A positive angle, a target to the left, is answered with 4 and a negative one with
			// 6.
			int key = angleTo(target) > 0 ? '4' : '6';
			Phone.down(key);
			Thread.sleep(40);
			Phone.up(key);
		}
	}

	@Test
	public void aShellFiredAtATankDamagesIt() throws Exception
	{
		// The first tank of the wave now being fought; the loop below only closes in while it is
		// farther than 12 units.
		final GameObject tank = level().getCurrentWave().units[0];
		// within 10 units the tanks fire back
		for (int i = 0; i < 20 && distanceTo(tank) > 12.0f; i++)
		{
			// Each step re-aims and then drives forward on 2 for 200 ms, with 20 steps at most.
			aimAt(tank);
			Phone.hold('2', 200);
		}
		int ammo = Phone.player().getWeapons().getAmmo();
		// Fires up to 5 shells and stops at the first one that takes the tank below its full 100.
		for (int shot = 1; shot <= 5 && tank.getHealth() == 100; shot++)
		{
			aimAt(tank);
			Phone.press('5');
			// Each press of 5 must spend exactly one shell, counted from the ammo read before the
			// loop.
			assertEquals(ammo - shot, Phone.player().getWeapons().getAmmo());
			// Waits before health is read again so that a shell in flight can land.
			Thread.sleep(600);
		}
		assertTrue(tank.getHealth() < 100);
	}

	@Test
	public void destroyingAWavesTanksMovesToTheNextWaveAndItsMarker() throws Exception
	{
		// A fresh first level starts on wave 0.
		assertEquals(0, level().waveIndex);
		// below 30% fuel the HUD blinks its warning; the wave's message still goes after 5 s
		Phone.player().setFuel(500);
		// Kills each tank of wave 0 directly; the battle must then move to wave 1.
		Phone.destroyCurrentWave();
		assertEquals(1, level().waveIndex);
		// Right after the wave falls, the HUD holds a message.
		assertNotNull(Phone.field(HudOverlay.getInstance(), "messages"));
		Thread.sleep(6000);
		assertNull(Phone.field(HudOverlay.getInstance(), "messages"));
		// Lifts fuel back from the low value set above.
		Phone.player().setFuel(2000);
		float[] marker = new float[3];
		// Node 0's mesh is the wave marker, which must now sit exactly at wave 1's first x and z.
		level().nodes[0].mesh.getTranslation(marker);
		float[] wave = level().waves[1].positions;
		assertEquals(wave[0], marker[0], 0.0f);
		assertEquals(wave[2], marker[2], 0.0f);
	}

	@Test
	public void destroyingTheLastWaveSavesProgressAndTheNextBattleKeepsTheWeapon() throws Exception
	{
		// Fires one shell first, so the ammo count carried into the next battle differs from a
		// fresh one.
		Phone.press('5');
		int ammo = Phone.player().getWeapons().getAmmo();
		// Progress stays 0 while the battle runs; kills continue wave after wave until it changes,
		// and 1 marks the win (the loss test expects 2).
		while (GameLoop.getInstance().getProgress() == 0)
		{
			Phone.destroyCurrentWave();
		}
		assertEquals(1, GameLoop.getInstance().getProgress());
		// Record 2 of the progress store, the one Phone.start fills, now holds "1".
		assertEquals("1", Phone.record("m3gworksArmorEliteDB", 2));
		// The second level is unlocked in memory as well.
		assertTrue(((EntityDef)LevelManager.getInstance().getLevels().elementAt(1)).unlocked);
		Phone.await("the end menu", 10000, new Phone.Condition()
		{
			public boolean holds()
			{
				return Menu.getInstance().isActive();
			}
		});
		// Fire takes the end menu's first entry, which has to lead to the next battle.
		Phone.press(Phone.FIRE);
		Phone.await("the next battle", 20000, new Phone.Condition()
		{
			public boolean holds()
			{
				// State 2 is play, the same check Phone.startFirstLevel waits on.
				return GameLoop.getInstance().getState() == 2 && LevelManager.getInstance().getCurrentIndex() == 1;
			}
		});
		// The ammo count carries over unchanged into the second level.
		assertEquals(ammo, Phone.player().getWeapons().getAmmo());
		// Quits so that the next test's setup, which keeps any level already in play, starts the
		// first level again instead of staying on the second.
		quitToTheMainMenu();
	}

	@Test
	public void armourAtZeroGivesTheLossMenuAndRetryRestartsTheLevel() throws Exception
	{
		// A short drive forward moves the player off the spawn point, so the restart check on
		// position below has something to detect.
		Phone.hold('2', 300);
		Phone.destroyCurrentWave();
		// 100 damage with no source or weapon empties the armour, and the battle ends with
		// progress 2.
		Phone.player().takeDamage(100, null, null, 0.0f);
		assertEquals(2, GameLoop.getInstance().getProgress());
		Phone.await("the loss menu", 10000, new Phone.Condition()
		{
			public boolean holds()
			{
				return Menu.getInstance().isActive();
			}
		});
		// the red fade to opaque has ended
		assertTrue(level().overlays[0].finished);
		// Fire chooses the loss menu's first entry, retry.
		Phone.press(Phone.FIRE);
		Phone.await("the level again", 20000, new Phone.Condition()
		{
			public boolean holds()
			{
				return GameLoop.getInstance().getState() == 2 && !Menu.getInstance().isActive();
			}
		});
		// A retry restores full armour, wave 0 with its tank at full health, and the spawn z
		// position.
		assertEquals(100, Phone.player().getHealth());
		assertEquals(0, level().waveIndex);
		assertEquals(100, level().waves[0].units[0].getHealth());
		assertEquals(level().player.getSpawnPos()[2], Phone.player().getPosition()[2], 0.0f);
	}

	@Test
	public void enemyFireHurtsTwiceAsHardOnTheHardDifficulty() throws Exception
	{
		// damage[0] is taken on difficulty 0 and damage[1] on difficulty 1: each pass flips the
		// difficulty, and the check at the end of the pass requires the run to start on 0.
		int[] damage = new int[2];
		for (int difficulty = 0; difficulty < 2; difficulty++)
		{
			Turret tank = (Turret)level().getCurrentWave().units[0];
			int health = Phone.player().getHealth();
			// The hit comes from the tank's current weapon with 100 as the last argument; the
			// value returned must equal the armour lost.
			damage[difficulty] = Phone.player().takeDamage(-1, tank, tank.getWeapons().getCurrentWeapon(), 100.0f);
			assertEquals(health - damage[difficulty], Phone.player().getHealth());
			quitToTheMainMenu();
			// options: the third entry is the difficulty; fire changes it, the left soft key saves
			Phone.press('8');
			Phone.press(Phone.FIRE);
			Phone.press('8');
			Phone.press('8');
			Phone.press(Phone.FIRE);
			Phone.press(Phone.SOFT_LEFT);
			assertEquals(1 - difficulty, GameMenuCanvas.getInstance().getDifficulty());
			Phone.awaitMainMenu();
			Phone.startFirstLevel();
		}
		// Easy damage is 10 × (1 − 100/400) = 7.5, truncated to 7; hard damage must be exactly
		// double, 14.
		assertEquals((int)(10.0f * (1.0f - 100.0f / 400.0f)), damage[0]);
		assertEquals(2 * damage[0], damage[1]);
	}

	@Test
	public void aTankTurnsByTheWholeAngleItChose() throws Exception
	{
		// a tank of a later wave, which the battle does not drive yet
		Turret tank = (Turret)level().waves[1].units[0];
		// The shared generator is kept so that the finally block can put it back.
		Random random = RandomSource.random;
		// the first roll starts a 30 degree turn to the left, the later ones leave it to run
		RandomSource.random = new Random()
		{
			private int rolls;

			public int nextInt(int bound)
			{
				// rolls counts calls on this instance, so only the first nextInt answers 8,
				// whatever the bound; every later call answers bound − 1.
				return rolls++ == 0 ? 8 : bound - 1;
			}
		};
		try
		{
			tank.moveTicks = 1;
			// Yaw before the turn, compared with the yaw once turnProgress has fallen to 0.
			float yaw = tank.yawAngle;
			do
			{
				// updateEnemy is stepped directly; the do loop makes at least one step even if
				// turnProgress starts at 0.
				EnemyAi.getInstance().updateEnemy(tank);
			}
			while (tank.turnProgress > 0);
			// The whole chosen turn, 30 degrees to within 1, must have been applied, not just part
			// of it.
			assertEquals(30.0f, tank.yawAngle - yaw, 1.0f);
		}
		finally
		{
			// Restoring in finally keeps a failed assertion from leaving the rigged generator and
			// the turned tank behind for later tests.
			RandomSource.random = random;
			tank.reset();
		}
	}

	@Test
	public void aPickUpAppliesItsEffectOnce() throws Exception
	{
		// Part 0 of the level is the ammo pick-up, kind 9.
		SceneObject ammoPart = level().parts[0];
		assertEquals(9, ammoPart.kind);
		float[] at = Phone.player().getPosition();
		float[] toPart = {ammoPart.position[0] - at[0], 0.0f, ammoPart.position[2] - at[2]};
		// Moves the player onto the part in x and z only, keeping the player's height.
		Phone.player().moveBy(toPart);
		int ammo = Phone.player().getWeapons().getAmmo();
		// # takes the part in reach: it is hidden, becomes the HUD's target and adds 30 shells.
		Phone.press('#');
		assertTrue(ammoPart.isHidden());
		assertSame(ammoPart, Phone.field(HudOverlay.getInstance(), "target"));
		assertEquals(ammo + 30, Phone.player().getWeapons().getAmmo());
		// A second press finds the part already hidden and adds nothing.
		Phone.press('#');
		assertEquals(ammo + 30, Phone.player().getWeapons().getAmmo());
		// Only the part that was taken is hidden; part 1 is left showing.
		assertFalse(level().parts[1].isHidden());
		// Reverses the move made above.
		Phone.player().moveBy(new float[] {-toPart[0], 0.0f, -toPart[2]});
	}
}
