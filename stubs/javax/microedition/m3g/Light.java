/*
 * Stand-in for the phone's M3G (JSR-184) Light: a node with its mode and intensity.
 */
package javax.microedition.m3g;

public class Light extends Node
{
	public static final int AMBIENT = 128;

	private int mode = 130;
	private float intensity = 1.0f;

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setIntensity(float intensity)
	{
		this.intensity = intensity;
	}
}
