/*
 * Vehicle with an M3G transform for orientation. Tilts about the x axis with a ±75 degree pitch
 * limit, turns about the vertical axis, and moves its bounds together with its position.
 * syncTransform copies position and orientation into the scene node.
 */
import javax.microedition.m3g.Transform;

public abstract class Vehicle extends GameObject {
   protected Transform transform;

   public Vehicle() {
      this.transform = new Transform();
   }

   public Vehicle(int id, String name, int kind, float[] spawnPos) {
      super(id, name, kind, spawnPos);
      this.transform = new Transform();
   }

   public final void dispose() {
      super.dispose();
   }

   public void reset() {
      super.reset();
      // Orientation is rebuilt from identity because the superclass has already zeroed the yaw and
      // pitch angles.
      this.transform.setIdentity();
   }

   /**
    * Clears orientation without touching position or bounds.
    */
   public final void resetTransform() {
      this.pitchAngle = 0.0F;
      this.yawAngle = 0.0F;
      this.transform.setIdentity();
   }

   public void syncTransform() {
      if (this.kind == 0) {
         // Kind 0 objects are passed to the scene view before the node is updated.
         SceneView.getInstance().accept(this);
      }

      this.node.getNode().setTranslation(this.position[0], this.position[1], this.position[2]);
      this.node.getNode().setTransform(this.transform);
   }

   /**
    * Radius 0.6, placed at spawn x/z and current y. Kind 0 sits 0.6 lower. reset runs this after
    * position has been set to spawn.
    */
   protected final void initPhysics() {
      this.bounds.setRadius(0.6F);
      float height = this.position[1];
      if (this.kind == 0) {
         height = this.position[1] - 0.6F;
      }

      this.bounds.setPosition(this.spawnPos[0], height, this.spawnPos[2]);
   }

   public final float[] resolveMove(float[] move) {
      return this.slideAlong(move);
   }

   /**
    * Returns the rotation actually applied. From pitch 70, a delta of 10 would reach 80, so it is
    * cut to 5 and pitch stops at 75.
    */
   public final float tiltUp(float delta) {
      this.pitchAngle += delta;
      if (this.pitchAngle > 75.0F) {
         delta -= this.pitchAngle - 75.0F;
         this.pitchAngle = 75.0F;
      }
      this.transform.postRotate(delta, 1.0F, 0.0F, 0.0F);
      return delta;
   }

   public final float tiltDown(float delta) {
      this.pitchAngle -= delta;
      if (this.pitchAngle < -75.0F) {
         delta += this.pitchAngle + 75.0F;
         this.pitchAngle = -75.0F;
      }
      this.transform.postRotate(-delta, 1.0F, 0.0F, 0.0F);
      return delta;
   }

   /**
    * Pitch is undone, the yaw is applied about the vertical axis, and pitch is reapplied, so
    * turning never tilts the turn axis.
    */
   public final float turnLeft(float delta) {
      this.transform.postRotate(-this.pitchAngle, 1.0F, 0.0F, 0.0F);
      this.transform.postRotate(delta, 0.0F, 1.0F, 0.0F);
      this.transform.postRotate(this.pitchAngle, 1.0F, 0.0F, 0.0F);
      this.yawAngle += delta;
      return delta;
   }

   public final float turnRight(float delta) {
      this.transform.postRotate(-this.pitchAngle, 1.0F, 0.0F, 0.0F);
      this.transform.postRotate(-delta, 0.0F, 1.0F, 0.0F);
      this.transform.postRotate(this.pitchAngle, 1.0F, 0.0F, 0.0F);
      this.yawAngle -= delta;
      return delta;
   }

   /**
    * Bounds and position shift by the same delta so they stay aligned.
    */
   public final void moveBy(float[] delta) {
      this.offsetBounds(delta);
      this.position[0] += delta[0];
      this.position[1] += delta[1];
      this.position[2] += delta[2];
   }
}
