/*
 * Stand-in for the phone's M3G (JSR-184) Mesh: vertices, triangle strips and
 * an appearance; World.pick tests a ray against its triangles.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Mesh extends Node
{
	private VertexBuffer vertices;
	private TriangleStripArray triangles;
	private Appearance appearance;

	public Mesh(VertexBuffer vertices, TriangleStripArray triangles, Appearance appearance)
	{
		// No null checks: M3G's constructor throws NullPointerException for a null vertex buffer
		// or triangle array.
		this.vertices = vertices;
		this.triangles = triangles;
		this.appearance = appearance;
	}

	public VertexBuffer getVertexBuffer()
	{
		return vertices;
	}

	public Appearance getAppearance(int index)
	{
		// The index is ignored; M3G throws IndexOutOfBoundsException past the submesh count.
		return appearance;
	}

	void addReferences(Vector references)
	{
		references.addElement(vertices);
		references.addElement(triangles);
		if (appearance != null)
		{
			references.addElement(appearance);
		}
	}

	/** Distance along the ray (origin, direction) to the nearest triangle it meets, or -1. */
	final float intersect(float[] ray)
	{
		Transform world = getWorldTransform();
		float nearest = -1.0f;
		int[] strips = triangles.getStrips();
		int start = 0;
		for (int s = 0; s < strips.length; s++)
		{
			for (int i = start; i + 2 < start + strips[s]; i++)
			{
				float distance = intersect(ray, vertexAt(world, i), vertexAt(world, i + 1), vertexAt(world, i + 2));
				if (distance >= 0.0f && (nearest < 0.0f || distance < nearest))
				{
					nearest = distance;
				}
			}
			start += strips[s];
		}
		return nearest;
	}

	private float[] vertexAt(Transform world, int index)
	{
		float[] v = vertices.getPosition(triangles.getIndex(index));
		world.transform(v);
		return v;
	}

	/** Moller-Trumbore ray and triangle test, from both sides. */
	private static float intersect(float[] ray, float[] a, float[] b, float[] c)
	{
		float[] e1 = {b[0] - a[0], b[1] - a[1], b[2] - a[2]};
		float[] e2 = {c[0] - a[0], c[1] - a[1], c[2] - a[2]};
		float[] p = cross(ray[3], ray[4], ray[5], e2);
		float det = e1[0] * p[0] + e1[1] * p[1] + e1[2] * p[2];
		if (Math.abs(det) < 1e-9f)
		{
			return -1.0f;
		}
		float[] t = {ray[0] - a[0], ray[1] - a[1], ray[2] - a[2]};
		float u = (t[0] * p[0] + t[1] * p[1] + t[2] * p[2]) / det;
		if (u < 0.0f || u > 1.0f)
		{
			return -1.0f;
		}
		float[] q = cross(t[0], t[1], t[2], e1);
		float v = (ray[3] * q[0] + ray[4] * q[1] + ray[5] * q[2]) / det;
		if (v < 0.0f || u + v > 1.0f)
		{
			return -1.0f;
		}
		return (e2[0] * q[0] + e2[1] * q[1] + e2[2] * q[2]) / det;
	}

	private static float[] cross(float x, float y, float z, float[] w)
	{
		return new float[] {y * w[2] - z * w[1], z * w[0] - x * w[2], x * w[1] - y * w[0]};
	}
}
