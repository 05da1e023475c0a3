/*
 * Stand-in for the phone's M3G (JSR-184) Camera: a node with its perspective.
 */
package javax.microedition.m3g;

public class Camera extends Node
{
	private float[] perspective = new float[4];

	public void setPerspective(float fovy, float aspectRatio, float near, float far)
	{
		perspective[0] = fovy;
		perspective[1] = aspectRatio;
		perspective[2] = near;
		perspective[3] = far;
	}
}
