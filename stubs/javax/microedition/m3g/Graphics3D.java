/*
 * Stand-in for the phone's M3G (JSR-184) Graphics3D. The phone's renderer is
 * not rebuilt: render clears the bound target to black and draws no geometry,
 * and a frame takes at least FRAME_MILLIS, as on a phone.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D
{
	private static final long FRAME_MILLIS = 50;

	private static Graphics3D instance = null;

	private Graphics target = null;
	private Camera camera = null;
	private long lastFrame = 0;

	public static Graphics3D getInstance()
	{
		if (instance == null)
		{
			instance = new Graphics3D();
		}
		return instance;
	}

	public void bindTarget(Object target, boolean depthBuffer, int hints)
	{
		this.target = (Graphics)target;
	}

	public void releaseTarget()
	{
		target = null;
	}

	public void setCamera(Camera camera, Transform transform)
	{
		this.camera = camera;
	}

	public void resetLights()
	{
	}

	public void render(World world)
	{
		target.setColor(0x000000);
		target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
		long wait = lastFrame + FRAME_MILLIS - System.currentTimeMillis();
		if (wait > 0)
		{
			try
			{
				Thread.sleep(wait);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		lastFrame = System.currentTimeMillis();
	}
}
