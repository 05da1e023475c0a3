/*
 * Shared, lazily created manager of pooled animated sprites for projectile effects. loadImages
 * must run first so the sprite arrays exist. spawnRocket picks a pool by effect type, reuses an
 * idle sprite or builds one that is added to the World, and places it. releaseAll updates every
 * pooled sprite, and clearPools forgets the pools.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.World;

public final class ProjectileManager {
   private static ProjectileManager instance;
   public static Image2D[] trailSprites;
   public static Image2D[] rocketSprites;
   public static Image[] rocketImages;

   private Vector shortRangePool;
   private Vector longRangePool;
   private Vector extraPool;

   private ProjectileManager() {
   }

   public static ProjectileManager getInstance() {
      if (instance == null) {
         instance = new ProjectileManager();
      }

      return instance;
   }

   public static void loadImages() {
      // Loads four PNG frames whose paths end in the indices 0 through 3. Each frame is kept both
      // as an lcdui Image and as an RGBA Image2D.
      rocketSprites = new Image2D[4];
      rocketImages = new Image[4];
      String prefix = "/res/image2d/rocket_ws_";

      for(int i = 0; i < 4; ++i) {
         StringBuffer path = new StringBuffer();
         path.append(prefix);
         path.append(i);
         path.append(".png");
         Image image = null;

         try {
            image = Image.createImage(path.toString());
         } catch (IOException e) {
            e.printStackTrace();
         }

         rocketImages[i] = image;
         rocketSprites[i] = new Image2D(Image2D.RGBA, image);
      }

      trailSprites = new Image2D[1];
      // The trail set is the single rocket frame at index 3; the Image2D is shared, not copied.
      trailSprites[0] = rocketSprites[3];
   }

   /**
    * Returns null for type -1. Type 6 uses the short-range pool with the trail frame at scale 1,
    * and type 8 uses the long-range pool with all rocket frames at scale 8.
    */
   public final AnimatedSprite spawnRocket(int type, float[] position, RayIntersection hit, World world, Camera camera, Projectile projectile, int reserved) {
      if (type == -1) {
         return null;
      } else {
         Vector pool = null;
         Image2D[] sprites = null;
         float scale = 1.0F;
         if (this.shortRangePool == null) {
            this.shortRangePool = new Vector();
         }

         if (this.longRangePool == null) {
            this.longRangePool = new Vector();
         }

         if (this.extraPool == null) {
            this.extraPool = new Vector();
         }

         if (type == 6) {
            pool = this.shortRangePool;
            sprites = trailSprites;
            scale = 1.0F;
         } else if (type == 8) {
            pool = this.longRangePool;
            sprites = rocketSprites;
            scale = 8.0F;
         }

         AnimatedSprite sprite = null;

         // Reuse an idle sprite from the pool if there is one
         for(int i = 0; i < pool.size(); ++i) {
            AnimatedSprite candidate = (AnimatedSprite)pool.elementAt(i);
            if (!candidate.isPlaying()) {
               sprite = candidate;
               break;
            }
         }

         // A new sprite reuses the mesh and textures of the pool's first sprite when one exists,
         // so only the first is built from images. Every new mesh is added to the world once and
         // kept in the pool.
         if (sprite == null) {
            AnimatedSprite template = null;
            if (pool.size() > 0) {
               template = (AnimatedSprite)pool.elementAt(0);
            }

            if (template != null) {
               sprite = new AnimatedSprite(template.getMesh(), template.getTextures(), camera, projectile);
            } else {
               sprite = new AnimatedSprite(sprites, camera, scale, projectile);
            }

            world.addChild(sprite.getMesh());
            pool.addElement(sprite);
         }

         sprite.setPlaying(true, 1);
         if (position != null) {
            sprite.setPosition(position[0], position[1], position[2]);
         } else if (hit != null) {
            float distance = hit.getDistance();
            float[] ray = new float[6];
            hit.getRay(ray);
            // Places the sprite at the ray origin plus direction times 95% of the hit distance, so
            // it sits just short of the hit point. For a distance of 10, that is 9.5 direction
            // lengths.
            sprite.setPosition(ray[0] + ray[3] * distance * 0.95F, ray[1] + ray[4] * distance * 0.95F, ray[2] + ray[5] * distance * 0.95F);
         }

         return sprite;
      }
   }

   public final void releaseAll() {
      releasePool(this.shortRangePool);
      releasePool(this.longRangePool);
      releasePool(this.extraPool);
   }

   /**
    * Calls update on each non-null sprite. A pool that was never created is skipped.
    */
   private static void releasePool(Vector pool) {
      if (pool != null) {
         for(int i = 0; i < pool.size(); ++i) {
            Object entry;
            if ((entry = pool.elementAt(i)) != null) {
               ((AnimatedSprite)entry).update();
            }
         }

      }
   }

   /**
    * Only the references are dropped; meshes already added to a World stay there. The next
    * spawnRocket creates empty pools.
    */
   public final void clearPools() {
      this.shortRangePool = null;
      this.longRangePool = null;
      this.extraPool = null;
   }
}
