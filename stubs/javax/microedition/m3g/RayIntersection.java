/*
 * Stand-in for the phone's M3G (JSR-184) RayIntersection: what World.pick met.
 */
package javax.microedition.m3g;

public class RayIntersection
{
	private float[] ray = new float[6];
	private float distance = 0.0f;
	private Node intersected = null;

	final void set(float[] ray, float distance, Node intersected)
	{
		System.arraycopy(ray, 0, this.ray, 0, 6);
		this.distance = distance;
		this.intersected = intersected;
	}

	public float getDistance()
	{
		return distance;
	}

	/** The ray's origin, then its direction. */
	public void getRay(float[] ray)
	{
		System.arraycopy(this.ray, 0, ray, 0, 6);
	}

	public Node getIntersected()
	{
		return intersected;
	}
}
