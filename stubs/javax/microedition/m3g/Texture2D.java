/*
 * Stand-in for the phone's M3G (JSR-184) Texture2D: an image with its
 * filtering, wrapping and blending.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Texture2D extends Object3D
{
	public static final int FILTER_NEAREST = 210;
	public static final int FUNC_REPLACE = 228;
	public static final int WRAP_CLAMP = 240;

	private Image2D image;
	private int[] filtering = new int[2];
	private int[] wrapping = new int[2];
	private int blending;

	public Texture2D(Image2D image)
	{
		// Unchecked here; M3G throws for a null image or sides not powers of two.
		this.image = image;
	}

	public void setImage(Image2D image)
	{
		this.image = image;
	}

	public void setFiltering(int levelFilter, int imageFilter)
	{
		filtering[0] = levelFilter;
		filtering[1] = imageFilter;
	}

	public void setWrapping(int wrapS, int wrapT)
	{
		wrapping[0] = wrapS;
		wrapping[1] = wrapT;
	}

	public void setBlending(int func)
	{
		blending = func;
	}

	void addReferences(Vector references)
	{
		if (image != null)
		{
			references.addElement(image);
		}
	}
}
