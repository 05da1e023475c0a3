/*
 * Stand-in for the phone's M3G (JSR-184) CompositingMode: the blending mode.
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D
{
	public static final int ALPHA = 64;
	public static final int REPLACE = 68;

	private int blending = REPLACE;

	public void setBlending(int mode)
	{
		blending = mode;
	}

	public int getBlending()
	{
		return blending;
	}
}
