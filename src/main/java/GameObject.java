/*
 * Base class for objects that move through the level. It holds a position, yaw and pitch, a
 * bounding sphere, health, fuel and weapons, and it answers spatial questions against the level.
 * reset copies the spawn point into position, lets the subclass place its bounds through
 * initPhysics and marks the object built; findTargetAt returns a wave unit only once that unit is
 * built. canSee and slideAlong map world x/z onto cells of LevelManager's grid, where each cell
 * holds a Vector of BoundingRay walls, and they keep only walls near the relevant height.
 * directionVector and aimVector turn yaw and pitch into the vectors that isInView and subclasses
 * use for facing and firing.
 */
import java.util.Vector;

public abstract class GameObject {
   /**
    * Kind 0 lowers test points by 0.6 in canSee. Kinds 1 and 11 get their own probe settings in
    * slideAlong.
    */
   protected int kind;
   protected float[] spawnPos;
   protected float[] position;

   public static float turnStep = 1.0F;
   public static float maxTurnStep = 8.0F;
   public int ticks;

   protected SceneBase node;
   protected BoundingSphere bounds;
   protected float pitchAngle;
   protected float yawAngle;

   private boolean active;

   protected int health;
   protected int fuel;
   protected float radius;
   protected WeaponManager weapons;
   protected boolean dirty;
   /**
    * Set by reset. findTargetAt skips wave units whose flag is still false.
    */
   private boolean built;
   private int cooldown;
   private int phase;

   public GameObject() {
      this.position = new float[3];
      this.pitchAngle = 0.0F;
      this.yawAngle = 0.0F;
      this.bounds = new BoundingSphere();
      this.active = true;
      this.dirty = false;
      this.built = false;
      this.ticks = 0;
      this.cooldown = 0;
      this.phase = 0;
   }

   /**
    * Only kind and spawnPos are kept; id and name are not stored. spawnPos must be set before
    * reset runs, and the no-argument constructor leaves it null.
    */
   public GameObject(int id, String name, int kind, float[] spawnPos) {
      this.position = new float[3];
      this.pitchAngle = 0.0F;
      this.yawAngle = 0.0F;
      this.bounds = new BoundingSphere();
      this.active = true;
      this.dirty = false;
      this.built = false;
      this.ticks = 0;
      this.cooldown = 0;
      this.phase = 0;
      this.kind = kind;
      this.spawnPos = spawnPos;
   }

   /**
    * Resets and drops the scene node if there is one. It then releases the weapon slots, so
    * weapons must already exist, for example through ensureWeapons.
    */
   public void dispose() {
      if (this.node != null) {
         this.node.reset();
         this.node = null;
      }

      this.weapons.releaseSlots();
      this.weapons = null;
   }

   protected abstract void initPhysics();

   public abstract float[] resolveMove(float[] move);

   public abstract float tiltUp(float delta);

   public abstract float tiltDown(float delta);

   public abstract float turnLeft(float delta);

   public abstract float turnRight(float delta);

   public abstract void syncTransform();

   public abstract void fire();

   public abstract int takeDamage(int amount, GameObject attacker, StateData stats, float distanceSq);

   /**
    * Clamps to 0..100. For example, setHealth(130) stores 100 and setHealth(-5) stores 0.
    */
   public void setHealth(int health) {
      this.health = health;
      if (this.health > 100) {
         this.health = 100;
      } else if (this.health < 0) {
         this.health = 0;
      }

   }

   public int getHealth() {
      return this.health;
   }

   /**
    * Creates the manager lazily, so repeated calls keep the same slots and ammo.
    */
   public void ensureWeapons() {
      if (this.weapons == null) {
         this.weapons = new WeaponManager();
      }

   }

   public WeaponManager getWeapons() {
      return this.weapons;
   }

   /**
    * Orientation and position go back to spawn before initPhysics runs, because subclasses place
    * the bounds from spawnPos and position.
    */
   public void reset() {
      this.pitchAngle = 0.0F;
      this.yawAngle = 0.0F;
      this.position[0] = this.spawnPos[0];
      this.position[1] = this.spawnPos[1];
      this.position[2] = this.spawnPos[2];
      this.initPhysics();
      this.built = true;
      this.phase = 0;
   }

   /**
    * Adds delta to the coordinates held by the array that bounds.getPosition returns.
    */
   protected final void offsetBounds(float[] delta) {
      float[] boundsPos = this.bounds.getPosition();
      boundsPos[0] += delta[0];
      boundsPos[1] += delta[1];
      boundsPos[2] += delta[2];
   }

   /**
    * Returns a separate sphere at the bounds centre plus offset, with the same radius. The
    * object's own bounds are only read.
    */
   public final BoundingSphere boundsAt(float[] offset) {
      float[] boundsPos = this.bounds.getPosition();
      BoundingSphere moved = new BoundingSphere(new float[3], 0.0F);
      moved.getPosition()[0] = boundsPos[0] + offset[0];
      moved.getPosition()[1] = boundsPos[1] + offset[1];
      moved.getPosition()[2] = boundsPos[2] + offset[2];
      moved.setRadius(this.bounds.getRadius());
      return moved;
   }

   /**
    * Returns the first object whose bounds intersect area, or null. The level's player is tested
    * first, without the health or built checks that wave units must pass.
    */
   public GameObject findTargetAt(BoundingSphere area) {
      GameObject found = null;
      GameObject candidate = LevelManager.getInstance().getCurrentLevel().player;
      if (candidate != this && candidate.bounds.intersects(area)) {
         found = candidate;
      }

      if (found != null) {
         return found;
      } else {
         // Units are scanned in array order, so when several overlap, the one with the lowest
         // index wins.
         GameObject[] objects = LevelManager.getInstance().getCurrentLevel().getCurrentWave().units;
         if (objects != null) {
            for (int i = 0; i < objects.length; ++i) {
               if (objects[i].getHealth() > 0 && objects[i].built && objects[i] != this && objects[i].bounds.intersects(area)) {
                  return objects[i];
               }
            }
         }

         return found;
      }
   }

   /**
    * Returns true as soon as a wall near either object's height intersects the straight horizontal
    * ray between the two. It returns false once the sampled points pass the target, or when both
    * objects share a grid cell and that cell has no such wall.
    */
   public final boolean canSee(GameObject target) {
      float eyeOffset = 0.0F;
      // For kind 0, both the own and the target points drop by 0.6 before any height comparison.
      if (this.kind == 0) {
         eyeOffset = 0.6F;
      }

      float[] targetPos = new float[]{target.position[0], target.position[1] - eyeOffset, target.position[2]};
      float[] ownPos = new float[]{this.position[0], this.position[1] - eyeOffset, this.position[2]};
      float[] toTarget = new float[]{targetPos[0] - ownPos[0], 0.0F, targetPos[2] - ownPos[2]};
      float distance = (float)Math.sqrt((targetPos[0] - ownPos[0]) * (targetPos[0] - ownPos[0]) + (targetPos[2] - ownPos[2]) * (targetPos[2] - ownPos[2]));
      float[] origin = LevelManager.getInstance().getBounds();
      float cell;
      // Cell index is offset divided by GRID_SIZE, floored, and any quotient below 1 maps to 0.
      // For example, 2.7 gives row 2, while 0.4 and -3 both give row 0.
      int targetRow = (cell = (targetPos[2] - origin[1]) / LevelManager.GRID_SIZE) < 1.0F ? 0 : (int)Math.floor(cell);
      int targetCol = (cell = (targetPos[0] - origin[0]) / LevelManager.GRID_SIZE) < 1.0F ? 0 : (int)Math.floor(cell);
      int ownRow = (cell = (ownPos[2] - origin[1]) / LevelManager.GRID_SIZE) < 1.0F ? 0 : (int)Math.floor(cell);
      int ownCol = (cell = (ownPos[0] - origin[0]) / LevelManager.GRID_SIZE) < 1.0F ? 0 : (int)Math.floor(cell);
      float[] cellDelta = new float[]{targetCol - ownCol, 0.0F, targetRow - ownRow};
      float[] stepDir = AnimatedSprite.normalize(cellDelta);
      // The step follows the normalized cell difference, not the exact direction to the target,
      // and each step is half a cell long.
      float[] step = new float[]{stepDir[0] * LevelManager.GRID_SIZE / 2.0F, 0.0F, stepDir[2] * LevelManager.GRID_SIZE / 2.0F};
      int lastCol = -1;
      int lastRow = -1;
      int stepIndex = 0;

      // Walk the grid cells between both objects in half-cell steps
      while (true) {
         int col;
         int row;
         // Step 0 tests the object's own cell. Later steps sample along the half-cell direction.
         if (stepIndex == 0) {
            col = ownCol;
            row = ownRow;
         } else {
            float sampleX = ownPos[0] + stepIndex * step[0];
            float sampleZ = ownPos[2] + stepIndex * step[2];
            // Stop once the sample point has passed the target
            if ((toTarget[0] >= 0.0F ? sampleX > targetPos[0] : sampleX < targetPos[0]) || (toTarget[2] >= 0.0F ? sampleZ > targetPos[2] : sampleZ < targetPos[2])) {
               return false;
            }

            row = (cell = (sampleZ - origin[1]) / LevelManager.GRID_SIZE) < 1.0F ? 0 : (int)Math.floor(cell);
            col = (cell = (sampleX - origin[0]) / LevelManager.GRID_SIZE) < 1.0F ? 0 : (int)Math.floor(cell);
         }

         ++stepIndex;
         // Several half steps can land in the same cell, so repeated cells are skipped without
         // rescanning their walls.
         if (col == lastCol && row == lastRow) {
            continue;
         }

         Vector[][] grid = LevelManager.getInstance().getGrid();
         Vector walls = grid[row][col];
         BoundingRay sight = new BoundingRay(ownPos, toTarget, distance);
         if (walls != null) {
            for (int i = 0; i < walls.size(); ++i) {
               BoundingRay wall = (BoundingRay)walls.elementAt(i);
               // A wall counts only if its box minimum y is within 0.3 of the own or target
               // height.
               if ((Math.abs(targetPos[1] - wall.getBoxMin()[1]) < 0.3F || Math.abs(ownPos[1] - wall.getBoxMin()[1]) < 0.3F) && wall.intersects(sight)) {
                  return true;
               }
            }
         }

         // With both objects in the same cell the step vector has no direction, so the walk ends
         // after that single cell.
         if (cellDelta[0] == 0.0F && cellDelta[2] == 0.0F) {
            return false;
         }

         lastCol = col;
         lastRow = row;
      }
   }

   /**
    * Compares the horizontal angle between facing and target with half the view's field of view
    * plus a 10 degree margin. With a field of view of 60, targets up to 40 degrees off facing
    * count as in view.
    */
   public final boolean isInView(GameObject target) {
      float targetX = target.position[0];
      float targetY = target.position[1];
      float targetZ = target.position[2];

      float[] toTarget = new float[]{targetX - this.position[0], targetY - (this.position[1] - 0.6F), targetZ - this.position[2]};
      float[] flatToTarget = new float[]{toTarget[0], 0.0F, toTarget[2]};
      float[] facing = this.directionVector(1, 1.0F);
      float[] flatFacing = new float[]{facing[0], 0.0F, facing[2]};
      // Only x and z enter the dot product and the lengths, so height differences do not change
      // the angle.
      float angle =
         (float)Math.toDegrees(
            (float)BoundingRay.arccos(
                AnimatedSprite.dot(flatFacing, flatToTarget) / (Math.sqrt(flatFacing[0] * flatFacing[0] + flatFacing[1] * flatFacing[1] + flatFacing[2] * flatFacing[2]) * Math.sqrt(flatToTarget[0] * flatToTarget[0] + flatToTarget[1] * flatToTarget[1] + flatToTarget[2] * flatToTarget[2]))));
      return angle > GameView.getInstance().getFieldOfView() / 2.0F + 10.0F ? false : true;
   }

   /**
    * Mode 1 is yaw plus 180 minus the scroll speed, mode 2 is plain yaw, and modes 3 and 4 are yaw
    * minus and plus 90. Any other mode uses angle 0. The result always lies in the x/z plane and
    * has the given length.
    */
   public final float[] directionVector(int mode, float length) {
      float angle = 0.0F;
      switch(mode) {
      case 1:
         angle = this.yawAngle + 180.0F - MotionController.getInstance().getScrollSpeed();
         break;
      case 2:
         angle = this.yawAngle;
         break;
      case 3:
         angle = this.yawAngle - 90.0F;
         break;
      case 4:
         angle = this.yawAngle + 90.0F;
      }

      float[] dir = new float[3];
      double sin = Math.sin(Math.toRadians(angle));
      double cos = Math.cos(Math.toRadians(angle));
      // When cos or sin is exactly ±1, the other component is set to 0 instead of a tiny
      // remainder. For example, yaw 0 in mode 2 gives (0, 0, length).
      if (Math.abs(cos) == 1.0D) {
         dir[0] = 0.0F;
         dir[2] = (float)(length * cos);
         dir[1] = 0.0F;
      } else if (Math.abs(sin) == 1.0D) {
         dir[2] = 0.0F;
         dir[0] = (float)(length * sin);
         dir[1] = 0.0F;
      } else {
         dir[0] = (float)(length * sin);
         dir[2] = (float)(length * cos);
         dir[1] = 0.0F;
      }

      return dir;
   }

   /**
    * Rotates the mode-1 forward vector toward world up: forward·cos(p) + up·sin(p). With pitch 30,
    * y becomes 0.5 and the horizontal part is scaled by about 0.866.
    */
   public final float[] aimVector(int mode, float length) {
      float[] forward = this.directionVector(1, 1.0F);
      float pitch = (float)Math.toRadians(this.pitchAngle);
      float[] up = new float[]{0.0F, 1.0F, 0.0F};
      // Tilt the forward direction up or down by the current pitch
      float[] result = new float[]{(float)(forward[0] * Math.cos(pitch) + up[0] * Math.sin(pitch)), (float)(forward[1] * Math.cos(pitch) + up[1] * Math.sin(pitch)), (float)(forward[2] * Math.cos(pitch) + up[2] * Math.sin(pitch))};
      return result;
   }

   /**
    * Probes the planned move with a short ray and returns move unchanged, a zero vector when a
    * wall at the destination height lies in the way, or the horizontal part reversed when the
    * probe's cell range leaves the grid.
    */
   protected final float[] slideAlong(float[] move) {
      float step = 0.12F;
      float heightOffset = 0.6F;
      float reach = 2.5F;
      // The probe length is step times reach: 0.3 by default, 0.14 for kind 1 and 2.1 for kind 11.
      // Kinds 1 and 11 also probe from position height without the 0.6 drop.
      if (this.kind == 1) {
         step = 0.07F;
         heightOffset = 0.0F;
         reach = 2.0F;
      } else if (this.kind == 11) {
         step = 0.07F;
         heightOffset = 0.0F;
         reach = 30.0F;
      }

      float[] start = new float[]{this.position[0], this.position[1] - heightOffset, this.position[2]};
      BoundingRay path = new BoundingRay(start, move, step * reach);
      float minX = path.getBoxMin()[0];
      float minZ = path.getBoxMin()[2];
      float maxX = path.getBoxMax()[0];
      float maxZ = path.getBoxMax()[2];
      float[] origin = LevelManager.getInstance().getBounds();
      float cell;
      // Every cell overlapped by the ray's axis-aligned box is scanned, from the first to the last
      // row and column inclusive.
      int firstRow = (cell = (minZ - origin[1]) / LevelManager.GRID_SIZE) < 1.0F ? 0 : (int)Math.floor(cell);
      int firstCol = (cell = (minX - origin[0]) / LevelManager.GRID_SIZE) < 1.0F ? 0 : (int)Math.floor(cell);
      int lastRow = (cell = (maxZ - origin[1]) / LevelManager.GRID_SIZE) < 1.0F ? 0 : (int)Math.floor(cell);
      int lastCol = (cell = (maxX - origin[0]) / LevelManager.GRID_SIZE) < 1.0F ? 0 : (int)Math.floor(cell);
      Vector[][] grid = LevelManager.getInstance().getGrid();

      for (int row = firstRow; row <= lastRow; ++row) {
         for (int col = firstCol; col <= lastCol; ++col) {
            // Leaving the grid reverses the horizontal movement
            if (row >= grid.length || col >= grid[row].length) {
               return new float[]{-move[0], move[1], -move[2]};
            }

            if (grid[row][col] != null) {
               Vector walls = grid[row][col];

               for (int i = 0; i < walls.size(); ++i) {
                  BoundingRay wall = (BoundingRay)walls.elementAt(i);
                  // A wall counts only when its minimum y is within 0.2 of the start height plus
                  // the vertical move.
                  if (Math.abs(start[1] + move[1] - wall.getBoxMin()[1]) < 0.2F && wall.intersects(path)) {
                     return new float[]{0.0F, 0.0F, 0.0F};
                  }
               }
            }
         }
      }

      return move;
   }

   public final float[] getPosition() {
      return this.position;
   }

   public final BoundingSphere getBounds() {
      return this.bounds;
   }

   public final boolean getActive() {
      return this.active;
   }

   public final void setActive(boolean active) {
      this.active = active;
   }

   public final SceneBase getNode() {
      return this.node;
   }

   public final void setNode(SceneBase node) {
      this.node = node;
   }

   public final float[] getSpawnPos() {
      return this.spawnPos;
   }

   public final int getKind() {
      return this.kind;
   }

   public final float getRadius() {
      return this.radius;
   }

   public final boolean getBuilt() {
      return this.built;
   }

   public final int getPhase() {
      return this.phase;
   }

   public final void setPhase(int phase) {
      this.phase = phase;
   }

   public final int getCooldown() {
      return this.cooldown;
   }

   public final void resetCooldown(int value) {
      this.cooldown = value;
   }

   public final int getFuel() {
      return this.fuel;
   }

   /**
    * Clamps to 0..2000, the same full value PlayerVehicle.reset assigns.
    */
   public final void setFuel(int fuel) {
      this.fuel = fuel;
      if (this.fuel > 2000) {
         this.fuel = 2000;
      } else if (this.fuel < 0) {
         this.fuel = 0;
      }

   }
}
