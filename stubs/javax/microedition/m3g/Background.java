/*
 * Stand-in for the phone's M3G (JSR-184) Background: an image, its image
 * mode and the crop rectangle shown of it.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Background extends Object3D
{
	public static final int REPEAT = 33;

	private Image2D image = null;
	private int modeX = 32;
	private int modeY = 32;
	private int cropX = 0;
	private int cropY = 0;
	private int cropWidth = 0;
	private int cropHeight = 0;

	/** Sets the image; the crop becomes the whole image. */
	public void setImage(Image2D image)
	{
		this.image = image;
		setCrop(0, 0, image == null ? 0 : image.getWidth(), image == null ? 0 : image.getHeight());
	}

	public Image2D getImage()
	{
		return image;
	}

	public void setImageMode(int modeX, int modeY)
	{
		this.modeX = modeX;
		this.modeY = modeY;
	}

	public void setCrop(int x, int y, int width, int height)
	{
		cropX = x;
		cropY = y;
		cropWidth = width;
		cropHeight = height;
	}

	public int getCropX()
	{
		return cropX;
	}

	public int getCropY()
	{
		return cropY;
	}

	public int getCropWidth()
	{
		return cropWidth;
	}

	public int getCropHeight()
	{
		return cropHeight;
	}

	void addReferences(Vector references)
	{
		if (image != null)
		{
			references.addElement(image);
		}
	}
}
