/*
 * Stand-in for the phone's M3G (JSR-184) World: the scene's root, its active
 * camera and background, and picking: a ray cast against the triangles of
 * every picking-enabled mesh in the scope asked for.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class World extends Group
{
	private Camera activeCamera = null;
	private Background background = null;

	public void setActiveCamera(Camera camera)
	{
		activeCamera = camera;
	}

	public void setBackground(Background background)
	{
		this.background = background;
	}

	public Background getBackground()
	{
		return background;
	}

	void addReferences(Vector references)
	{
		super.addReferences(references);
		if (background != null)
		{
			references.addElement(background);
		}
	}

	/**
	 * Casts the ray (origin o, direction d, in world coordinates) and keeps the
	 * nearest mesh it meets, with the distance in units of d.
	 */
	public boolean pick(int scope, float ox, float oy, float oz, float dx, float dy, float dz, RayIntersection ri)
	{
		float[] ray = {ox, oy, oz, dx, dy, dz};
		RayIntersection nearest = new RayIntersection();
		nearest.set(ray, Float.MAX_VALUE, null);
		for (int i = 0; i < getChildCount(); i++)
		{
			pick(getChild(i), scope, ray, nearest);
		}
		if (nearest.getIntersected() == null)
		{
			return false;
		}
		if (ri != null)
		{
			ri.set(ray, nearest.getDistance(), nearest.getIntersected());
		}
		return true;
	}

	private static void pick(Node node, int scope, float[] ray, RayIntersection nearest)
	{
		if (!node.pickingEnabled)
		{
			return;
		}
		if (node instanceof Mesh && (node.scope & scope) != 0)
		{
			float distance = ((Mesh)node).intersect(ray);
			if (distance >= 0.0f && distance < nearest.getDistance())
			{
				nearest.set(ray, distance, node);
			}
		}
		if (node instanceof Group)
		{
			Group group = (Group)node;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				pick(group.getChild(i), scope, ray, nearest);
			}
		}
	}
}
