/*
 * Stand-in for the phone's M3G (JSR-184) VertexArray: vertices of 2 to 4
 * integer components each.
 */
package javax.microedition.m3g;

public class VertexArray extends Object3D
{
	private final int componentCount;
	private final short[] values;

	public VertexArray(int numVertices, int numComponents, int componentSize)
	{
		componentCount = numComponents;
		values = new short[numVertices * numComponents];
	}

	public void set(int firstVertex, int numVertices, short[] values)
	{
		System.arraycopy(values, 0, this.values, firstVertex * componentCount, numVertices * componentCount);
	}

	final int get(int vertex, int component)
	{
		return values[vertex * componentCount + component];
	}
}
