/*
 * Stand-in for the phone's M3G (JSR-184) Transformable: translation,
 * orientation, scale and a general matrix, composed as T R S M.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D
{
	private float[] translation = new float[3];
	private float[] scale = {1.0f, 1.0f, 1.0f};
	private Transform orientation = new Transform();
	private Transform transform = new Transform();

	public void setTranslation(float tx, float ty, float tz)
	{
		translation[0] = tx;
		translation[1] = ty;
		translation[2] = tz;
	}

	public void translate(float tx, float ty, float tz)
	{
		setTranslation(translation[0] + tx, translation[1] + ty, translation[2] + tz);
	}

	public void getTranslation(float[] xyz)
	{
		System.arraycopy(translation, 0, xyz, 0, 3);
	}

	public void postRotate(float angle, float ax, float ay, float az)
	{
		// A zero axis with a nonzero angle changes nothing, where M3G throws
		// IllegalArgumentException.
		orientation.postRotate(angle, ax, ay, az);
	}

	public void scale(float sx, float sy, float sz)
	{
		scale[0] *= sx;
		scale[1] *= sy;
		scale[2] *= sz;
	}

	public void setTransform(Transform transform)
	{
		if (transform == null)
		{
			this.transform.setIdentity();
		}
		else
		{
			this.transform.set(transform);
		}
	}

	/** This object's own matrix, T R S M. */
	final Transform getCompositeTransform()
	{
		Transform composite = new Transform();
		composite.matrix[3] = translation[0];
		composite.matrix[7] = translation[1];
		composite.matrix[11] = translation[2];
		composite.postMultiply(orientation);
		Transform scaling = new Transform();
		scaling.matrix[0] = scale[0];
		scaling.matrix[5] = scale[1];
		scaling.matrix[10] = scale[2];
		composite.postMultiply(scaling);
		composite.postMultiply(transform);
		return composite;
	}

	public Object3D duplicate()
	{
		Transformable copy = (Transformable)super.duplicate();
		copy.translation = (float[])translation.clone();
		copy.scale = (float[])scale.clone();
		copy.orientation = new Transform(orientation);
		copy.transform = new Transform(transform);
		return copy;
	}
}
