/*
 * Wraps an LCDUI image loaded from the given resource path as an RGBA M3G texture image.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;

public class ImageLoader {
	public static Image2D loadImage(String path) throws IOException {
		return new Image2D(Image2D.RGBA, Image.createImage(path));
	}
}
