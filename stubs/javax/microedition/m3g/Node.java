/*
 * Stand-in for the phone's M3G (JSR-184) Node: parent, rendering and
 * picking enable, scope, and the transform to another node.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable
{
	public static final int NONE = 144;
	public static final int Z_AXIS = 148;

	Node parent = null;
	boolean renderingEnabled = true;
	boolean pickingEnabled = true;
	int scope = -1;

	public void setRenderingEnable(boolean enable)
	{
		renderingEnabled = enable;
	}

	public void setPickingEnable(boolean enable)
	{
		pickingEnabled = enable;
	}

	/** Alignment turns a node toward the camera for drawing; the stand-in draws no geometry, so it keeps none. */
	public void setAlignment(Node zRef, int zTarget, Node yRef, int yTarget)
	{
	}

	public final void align(Node reference)
	{
	}

	/** This node's matrix in the coordinates of the root of its scene graph. */
	final Transform getWorldTransform()
	{
		Transform world = parent == null ? new Transform() : parent.getWorldTransform();
		world.postMultiply(getCompositeTransform());
		return world;
	}

	public boolean getTransformTo(Node target, Transform transform)
	{
		Transform toTarget = target.getWorldTransform();
		if (!toTarget.invert())
		{
			return false;
		}
		toTarget.postMultiply(getWorldTransform());
		transform.set(toTarget);
		return true;
	}

	public Object3D duplicate()
	{
		Node copy = (Node)super.duplicate();
		copy.parent = null;
		return copy;
	}
}
