/*
 * Stand-in for the phone's M3G (JSR-184) SkinnedMesh: a mesh with its skeleton.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class SkinnedMesh extends Mesh
{
	private Group skeleton;

	public SkinnedMesh(VertexBuffer vertices, TriangleStripArray triangles, Appearance appearance, Group skeleton)
	{
		super(vertices, triangles, appearance);
		this.skeleton = skeleton;
	}

	public Group getSkeleton()
	{
		return skeleton;
	}

	void addReferences(Vector references)
	{
		super.addReferences(references);
		references.addElement(skeleton);
	}
}
