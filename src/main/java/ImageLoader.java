import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;

public class ImageLoader {
	public static Image2D loadImage(String path) throws IOException {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (IOException ex) {
			throw ex;
		}
		Image2D back = new Image2D(Image2D.RGBA, image);
		return back;
	}
}
