/*
 * Stand-in for the phone's M3G (JSR-184) VertexBuffer: positions with their
 * scale and bias, texture coordinates and normals.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class VertexBuffer extends Object3D
{
	private VertexArray positions = null;
	private float[] positionScaleBias = new float[4];
	private VertexArray texCoords = null;
	private float[] texCoordScaleBias = new float[4];
	private VertexArray normals = null;

	public void setPositions(VertexArray positions, float scale, float[] bias)
	{
		this.positions = positions;
		setScaleBias(positionScaleBias, scale, bias);
	}

	public VertexArray getPositions(float[] scaleBias)
	{
		if (scaleBias != null)
		{
			System.arraycopy(positionScaleBias, 0, scaleBias, 0, 4);
		}
		return positions;
	}

	/** The phone has one texture unit: index is 0. */
	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias)
	{
		// The index is ignored; M3G throws IndexOutOfBoundsException for an unsupported unit.
		this.texCoords = texCoords;
		setScaleBias(texCoordScaleBias, scale, bias);
	}

	public VertexArray getTexCoords(int index, float[] scaleBias)
	{
		if (scaleBias != null)
		{
			System.arraycopy(texCoordScaleBias, 0, scaleBias, 0, 4);
		}
		return texCoords;
	}

	public void setNormals(VertexArray normals)
	{
		this.normals = normals;
	}

	public VertexArray getNormals()
	{
		return normals;
	}

	private static void setScaleBias(float[] scaleBias, float scale, float[] bias)
	{
		scaleBias[0] = scale;
		for (int i = 1; i < 4; i++)
		{
			// Missing bias entries become zero; M3G's setPositions throws IllegalArgumentException
			// for a bias shorter than 3.
			scaleBias[i] = bias == null || i > bias.length ? 0.0f : bias[i - 1];
		}
	}

	/** The position of a vertex, scaled and biased, as a 4-component point. */
	final float[] getPosition(int vertex)
	{
		float[] point = new float[4];
		for (int i = 0; i < 3; i++)
		{
			point[i] = positions.get(vertex, i) * positionScaleBias[0] + positionScaleBias[i + 1];
		}
		point[3] = 1.0f;
		return point;
	}

	void addReferences(Vector references)
	{
		if (positions != null)
		{
			references.addElement(positions);
		}
		if (texCoords != null)
		{
			references.addElement(texCoords);
		}
		if (normals != null)
		{
			references.addElement(normals);
		}
	}
}
