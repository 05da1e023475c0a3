/*
 * Player-controlled vehicle. It can carry its weapon loadout across a reset through a static
 * snapshot, fires projectiles along its aim, and takes direct or distance-scaled damage. It also
 * counts shots after being hit and searches only wave units for targets.
 */
import javax.microedition.m3g.Transformable;

public final class PlayerVehicle extends Vehicle {
   /**
    * Written by saveState and used up by the next reset, after which it goes back to null so the
    * copy is applied once.
    */
   private static WeaponManager savedState = null;
   private int burstCount;
   public ImageLoader light;

   public PlayerVehicle(int id, String name, int kind, float[] spawnPos) {
      // Always passes 1 and kind 0 to the superclass, so the player gets the kind-0 eye offset in
      // shared code whatever kind is given.
      super(1, name, 0, spawnPos);
      this.burstCount = 3;
      this.light = null;
   }

   /**
    * Restores slots, ammo and current slot from the snapshot if one exists, and otherwise calls
    * select. Health and fuel are then set to their maximums of 100 and 2000.
    */
   public final void reset() {
      super.reset();
      if (savedState != null) {
         for(int i = 0; i < savedState.slots.length; ++i) {
            this.weapons.slots[i] = savedState.slots[i];
         }

         for(int i = 0; i < savedState.ammo.length; ++i) {
            this.weapons.ammo[i] = savedState.ammo[i];
         }

         this.weapons.currentSlot = savedState.currentSlot;
         savedState = null;
      } else {
         this.weapons.select();
      }

      this.health = 100;
      this.fuel = 2000;
      this.light = null;
   }

   /**
    * The projectile starts at the node's current translation, not at position, and points along
    * the pitched aim vector.
    */
   public final void fire() {
      this.getWeapons().consumeAmmo();
      Transformable transformable = this.getNode().getNode();
      float[] translation = new float[3];
      transformable.getTranslation(translation);
      float[] aim = this.aimVector(1, 1.0F);
      Projectile projectile = new Projectile(this.getWeapons().getCurrentWeapon(), translation, aim);
      Projectile.add(projectile);
   }

   /**
    * A positive amount is used as is. Otherwise damage falls off with distance as 10·(1 −
    * d²/speed²): with speed 4 and distanceSq 4 it is 7. Beyond speed it clamps to 0. Any non-zero
    * difficulty doubles the damage.
    */
   public final int takeDamage(int amount, GameObject attacker, StateData stats, float distanceSq) {
      int damage = 0;
      if (this.health > 0) {
         if (amount > 0) {
            damage = amount;
         } else if (attacker != null) {
            damage = (int)(10.0F * (1.0F - distanceSq / (stats.speed * stats.speed)));
         }

         damage = damage <= 0 ? 0 : damage;
         if (GameMenuCanvas.getInstance().getDifficulty() != 0) {
            damage <<= 1;
         }

         if (damage > 0) {
            // A hit resets the counter that canReload raises.
            this.burstCount = 0;
            if (GameMenuCanvas.getInstance().isVibrationOn()) {
               GameMIDlet.getInstance().getDisplay().vibrate(300);
            }

            this.health -= damage;
         }
      }

      // Runs on every call while health is at or below 0, including calls that dealt no damage.
      if (this.health <= 0) {
         GameLoop.getInstance().saveProgress(false);
      }

      return damage;
   }

   public final GameObject findTargetAt(BoundingSphere area) {
      GameObject found = null;
      GameObject[] objects;
      if ((objects = LevelManager.getInstance().getCurrentLevel().getCurrentWave().units) != null) {
         for(int i = 0; i < objects.length; ++i) {
            if (objects[i].getHealth() > 0) {
               if (objects[i].getBuilt()) {
                  if (objects[i] != this) {
                     if (objects[i].getBounds().intersects(area)) {
                        return objects[i];
                     }
                  }
               }
            }
         }
      }

      return found;
   }

   /**
    * After a hit this returns true three times, as burstCount climbs from 0 to 3, and then returns
    * false until the next hit.
    */
   public final boolean canReload() {
      if (this.burstCount < 3) {
         ++this.burstCount;
         return true;
      } else {
         return false;
      }
   }

   public final void saveState() {
      savedState = new WeaponManager((byte)0);

      for(int i = 0; i < savedState.slots.length; ++i) {
         savedState.slots[i] = this.weapons.slots[i];
      }

      for(int i = 0; i < savedState.ammo.length; ++i) {
         savedState.ammo[i] = this.weapons.ammo[i];
      }

      savedState.currentSlot = this.weapons.currentSlot;
   }
}
