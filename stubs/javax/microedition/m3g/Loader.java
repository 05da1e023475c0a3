/*
 * Stand-in for the phone's M3G (JSR-184) Loader. It reads the stand-in's
 * plain text scene files, not the M3G binary format: each line is an M3G
 * class and a user ID. The first line is the World; each Mesh becomes a box
 * about its origin, 2 units a side, with an Appearance holding a
 * CompositingMode, added to the World; a Texture2D goes into the Appearance
 * of the Mesh on the line above it. A missing resource throws IOException.
 */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Loader
{
	private static final short[] BOX_CORNERS =
	{
		-1, -1, -1,   1, -1, -1,   -1, 1, -1,   1, 1, -1,
		-1, -1, 1,    1, -1, 1,    -1, 1, 1,    1, 1, 1
	};

	/** One strip of two triangles a face. */
	private static final int[] BOX_FACES =
	{
		0, 2, 4, 6,   1, 3, 5, 7,
		0, 1, 4, 5,   2, 3, 6, 7,
		0, 1, 2, 3,   4, 5, 6, 7
	};

	public static Object3D[] load(String name) throws IOException
	{
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null)
		{
			throw new IOException("no resource " + name);
		}
		StringBuffer text = new StringBuffer();
		int ch;
		while ((ch = in.read()) != -1)
		{
			text.append((char)ch);
		}
		in.close();

		Vector objects = new Vector();
		World world = null;
		Mesh lastMesh = null;
		String[] lines = text.toString().split("\n");
		for (int i = 0; i < lines.length; i++)
		{
			String[] words = lines[i].trim().split("\\s+");
			if (words[0].length() == 0)
			{
				continue;
			}
			Object3D object;
			if (words[0].equals("World") && world == null)
			{
				object = world = new World();
			}
			else if (words[0].equals("Mesh") && world != null)
			{
				object = lastMesh = createBox();
				world.addChild(lastMesh);
			}
			else if (words[0].equals("Texture2D") && lastMesh != null)
			{
				object = new Texture2D(new Image2D(Image2D.RGBA, Image.createImage(1, 1)));
				lastMesh.getAppearance(0).setTexture(0, (Texture2D)object);
			}
			else
			{
				throw new IOException(name + ": line " + (i + 1) + " is not a World, Mesh or Texture2D where one can stand");
			}
			object.userID = Integer.parseInt(words[1]);
			objects.addElement(object);
		}
		Object3D[] result = new Object3D[objects.size()];
		objects.copyInto(result);
		return result;
	}

	private static Mesh createBox()
	{
		VertexArray positions = new VertexArray(8, 3, 2);
		positions.set(0, 8, BOX_CORNERS);
		VertexBuffer vertices = new VertexBuffer();
		vertices.setPositions(positions, 1.0f, null);
		int[] stripLengths = new int[BOX_FACES.length / 4];
		for (int i = 0; i < stripLengths.length; i++)
		{
			stripLengths[i] = 4;
		}
		Appearance appearance = new Appearance();
		appearance.setCompositingMode(new CompositingMode());
		return new Mesh(vertices, new TriangleStripArray(BOX_FACES, stripLengths), appearance);
	}
}
