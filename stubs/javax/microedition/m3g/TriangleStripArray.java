/*
 * Stand-in for the phone's M3G (JSR-184) TriangleStripArray: vertex indices
 * cut into strips.
 */
package javax.microedition.m3g;

public class TriangleStripArray extends Object3D
{
	private final int[] indices;
	private final int[] stripLengths;

	public TriangleStripArray(int[] indices, int[] stripLengths)
	{
		this.indices = (int[])indices.clone();
		this.stripLengths = (int[])stripLengths.clone();
	}

	final int getIndex(int i)
	{
		return indices[i];
	}

	final int[] getStrips()
	{
		return stripLengths;
	}
}
