/*
 * Stand-in for the phone's M3G (JSR-184) Appearance: compositing mode and texture.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Appearance extends Object3D
{
	private CompositingMode compositingMode = null;
	private Texture2D texture = null;

	public void setCompositingMode(CompositingMode compositingMode)
	{
		this.compositingMode = compositingMode;
	}

	public CompositingMode getCompositingMode()
	{
		return compositingMode;
	}

	/** The phone has one texture unit: index is 0. */
	public void setTexture(int index, Texture2D texture)
	{
		this.texture = texture;
	}

	void addReferences(Vector references)
	{
		if (compositingMode != null)
		{
			references.addElement(compositingMode);
		}
		if (texture != null)
		{
			references.addElement(texture);
		}
	}
}
