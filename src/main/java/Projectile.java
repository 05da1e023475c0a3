import java.util.Vector;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.World;

/**
 * Represents an in-flight projectile within the world, handling its position updates,
 * collisions with surfaces or entities, and triggering visual/audio effects.
 */
public final class Projectile {

    private static Vector projectiles = new Vector();

    // Weapon parameters: range, step length and effect ids
    private StateData owner;

    // Initial launch position in world space
    private float[] origin;

    // Current position of the projectile in world space
    private float[] position = new float[3];

    // Movement direction vector
    private float[] velocity;

    // Flags whether the projectile has completed its lifecycle
    private boolean finished = false;

    // Reference to a sprite-based trail effect during flight
    private AnimatedSprite trail = null;

    public Projectile(StateData owner, float[] startPos, float[] velocity) {
        this.owner = owner;
        // origin keeps the caller's array and is never moved. position is a separate copy that
        // advances, so range checks measure from the launch point.
        this.origin = startPos;
        this.velocity = velocity;

        // Set initial position to match the launch origin
        position[0] = startPos[0];
        position[1] = startPos[1];
        position[2] = startPos[2];
    }

    public static void add(Projectile projectile) {
        projectiles.addElement(projectile);
    }

    public static void clear() {
        projectiles.removeAllElements();
        projectiles = new Vector();
    }

    /**
     * Updates all active projectiles:
     * - Moves them forward
     * - Checks for surface and entity intersections
     * - Triggers explosions, damage, and effects
     * - Removes expired projectiles
     */
    public static void updateAll() {
        // Finished projectiles are collected and removed after the loop, so removal does not shift
        // the indexes of elements still to be visited.
        Vector finished = new Vector();

        for (int i = 0; i < projectiles.size(); i++) {
            Projectile p = (Projectile) projectiles.elementAt(i);
            World world = LevelManager.getInstance().getWorld();

            // The pick is cast from the position before this update's move, so a surface ahead is
            // found before the projectile passes it.
            RayIntersection ri = new RayIntersection();
            Camera camera = SceneView.getInstance().getCamera();

            // Attempt ray intersection along current velocity vector
            boolean result = world.pick(
                    2, // scope mask
                    p.position[0], p.position[1], p.position[2],
                    p.velocity[0], p.velocity[1], p.velocity[2],
                    ri);

            // Advance the projectile forward in space
            p.position[0] += p.velocity[0] * p.owner.minDistance;
            p.position[1] += p.velocity[1] * p.owner.minDistance;
            p.position[2] += p.velocity[2] * p.owner.minDistance;

            // Calculate distance traveled from origin
            float distanceTraveledSq = (p.position[0] - p.origin[0]) * (p.position[0] - p.origin[0]) +
                    (p.position[1] - p.origin[1]) * (p.position[1] - p.origin[1]) +
                    (p.position[2] - p.origin[2]) * (p.position[2] - p.origin[2]);

            // rayInfo holds the picked ray's origin (0-2) and direction (3-5), so the hit point is
            // origin + direction * distance.
            float[] rayInfo = new float[6];
            ri.getRay(rayInfo);

            if (result) {
                float distance = ri.getDistance();
                float hitX = rayInfo[0] + rayInfo[3] * distance;
                float hitY = rayInfo[1] + rayInfo[4] * distance;
                float hitZ = rayInfo[2] + rayInfo[5] * distance;

                // Squared distance from origin to intersection
                float distanceHitSq = (hitX - p.origin[0]) * (hitX - p.origin[0]) +
                        (hitY - p.origin[1]) * (hitY - p.origin[1]) +
                        (hitZ - p.origin[2]) * (hitZ - p.origin[2]);

                // Ranges are compared squared to avoid a square root. A hit counts only within
                // owner.speed of the launch point. It is applied once the distance moved reaches
                // the hit distance; until then the projectile keeps flying toward it.
                if (distanceHitSq < p.owner.speed * p.owner.speed) {
                    if (distanceTraveledSq >= distanceHitSq) {
                        // Collision with something solid (e.g., bot, wall, etc.)
                        Node nd = ri.getIntersected();

                        if (p.trail != null) {
                            p.trail.finish(); // Stop moving trail
                        }

                        // Spawn rocket explosion at intersection
                        ProjectileManager.getInstance().spawnRocket(p.owner.ownerId, null, ri, world, camera, p, 1);

                        // Get reference to player
                        GameObject player = LevelManager.getInstance().getCurrentLevel().player;

                        // Units are recognised by a GameObject stored as the mesh's user object.
                        Object ud = ((Mesh) nd).getUserObject();

                        if (ud != null && ud instanceof GameObject) {
                            // Hit a valid unit (player or bot)
                            GameObject u = (GameObject) ud;
                            if (u.getHealth() > 0) {
                                // The value passed as damage is the squared distance from the ray
                                // start, which is this update's position before the move, to the
                                // hit point.
                                float damage = (hitX - rayInfo[0]) * (hitX - rayInfo[0]) +
                                        (hitY - rayInfo[1]) * (hitY - rayInfo[1]) +
                                        (hitZ - rayInfo[2]) * (hitZ - rayInfo[2]);

                                u.takeDamage(-1, player, player.getWeapons().getCurrentWeapon(), damage);

                                // Play sound based on destruction or hit
                                if (GameMenuCanvas.getInstance().isSoundOn()) {
                                    if (u.getHealth() <= 0) {
                                        SoundManager.getInstance().playSound(3); // Destroy sound
                                    } else {
                                        SoundManager.getInstance().playSound(2); // Hit sound
                                    }
                                }
                            }
                        } else if ((ud == null || !(ud instanceof SceneObject))
                                && ((Mesh) nd).getAppearance(0).getCompositingMode().getBlending() != CompositingMode.ALPHA) {
                            // Other meshes give a hit sound only when they are not a SceneObject
                            // and their first appearance does not use alpha blending.
                            if (GameMenuCanvas.getInstance().isSoundOn()) {
                                SoundManager.getInstance().playSound(2); // Default hit sound
                            }
                        }

                        p.finished = true;
                    } else {
                        // Still in-flight, update trail position
                        if (p.trail == null) {
                            // The trail is created on the first in-flight update and afterwards
                            // only moved to follow the projectile.
                            p.trail = ProjectileManager.getInstance().spawnRocket(p.owner.parentId, p.position, ri, world, camera, p, 1);
                            p.trail.resetLoopCount(-1); // Infinite loop trail
                        } else {
                            p.trail.setPosition(p.position[0], p.position[1], p.position[2]);
                        }
                    }
                } else {
                    // Projectile traveled beyond valid impact zone—despawn
                    p.finished = true;
                    if (p.trail != null) {
                        p.trail.finish();
                    }
                }
            } else {
                // No collision found — update trail or determine if projectile has expired
                if (distanceTraveledSq < (p.owner.speed / 5.0f) * (p.owner.speed / 5.0f)) {
                    // With nothing ahead, flight continues until the projectile is speed/5 from
                    // its origin. For example, speed 100 ends flight after 20 units, which is 5
                    // updates with minDistance 4 and a unit velocity.
                    if (p.trail == null) {
                        p.trail = ProjectileManager.getInstance().spawnRocket(p.owner.parentId, p.position, ri, world, camera, p, 1);
                        p.trail.resetLoopCount(-1);
                    } else {
                        p.trail.setPosition(p.position[0], p.position[1], p.position[2]);
                    }
                } else {
                    p.finished = true;
                    if (p.trail != null) {
                        p.trail.finish();
                    }
                }
            }

            if (p.finished) {
                finished.addElement(p);
            }
        }

        // Remove all finished projectiles from the active list
        for (int i = 0; i < finished.size(); i++) {
            projectiles.removeElement(finished.elementAt(i));
        }

        finished.removeAllElements(); // Clean up local list
    }
}
