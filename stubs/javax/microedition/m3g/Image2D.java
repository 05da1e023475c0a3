/*
 * Stand-in for the phone's M3G (JSR-184) Image2D, made from an lcdui Image.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D
{
	public static final int RGB = 99;
	public static final int RGBA = 100;

	private final int format;
	private final int width;
	private final int height;

	public Image2D(int format, Image image)
	{
		this.format = format;
		width = image.getWidth();
		height = image.getHeight();
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
