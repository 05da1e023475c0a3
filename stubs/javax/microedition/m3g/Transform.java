/*
 * Stand-in for the phone's M3G (JSR-184) Transform: a 4x4 matrix, row-major.
 */
package javax.microedition.m3g;

public class Transform
{
	final float[] matrix = new float[16];

	public Transform()
	{
		setIdentity();
	}

	Transform(Transform transform)
	{
		set(transform);
	}

	final void set(Transform transform)
	{
		System.arraycopy(transform.matrix, 0, matrix, 0, 16);
	}

	public void setIdentity()
	{
		for (int i = 0; i < 16; i++)
		{
			matrix[i] = i % 5 == 0 ? 1.0f : 0.0f;
		}
	}

	/** Multiplies this matrix from the right by a rotation of angle degrees about the axis. */
	public void postRotate(float angle, float ax, float ay, float az)
	{
		float length = (float)Math.sqrt(ax * ax + ay * ay + az * az);
		// A zero axis with a nonzero angle is silently skipped; M3G's postRotate throws
		// IllegalArgumentException.
		if (angle == 0.0f || length == 0.0f)
		{
			return;
		}
		ax /= length;
		ay /= length;
		az /= length;
		double radians = Math.toRadians(angle);
		float c = (float)Math.cos(radians);
		float s = (float)Math.sin(radians);
		float t = 1.0f - c;
		Transform rotation = new Transform();
		float[] r = rotation.matrix;
		r[0] = t * ax * ax + c;
		r[1] = t * ax * ay - s * az;
		r[2] = t * ax * az + s * ay;
		r[4] = t * ax * ay + s * az;
		r[5] = t * ay * ay + c;
		r[6] = t * ay * az - s * ax;
		r[8] = t * ax * az - s * ay;
		r[9] = t * ay * az + s * ax;
		r[10] = t * az * az + c;
		postMultiply(rotation);
	}

	final void postMultiply(Transform transform)
	{
		float[] a = (float[])matrix.clone();
		float[] b = transform.matrix;
		for (int row = 0; row < 4; row++)
		{
			for (int col = 0; col < 4; col++)
			{
				float sum = 0.0f;
				for (int k = 0; k < 4; k++)
				{
					sum += a[row * 4 + k] * b[k * 4 + col];
				}
				matrix[row * 4 + col] = sum;
			}
		}
	}

	/** Transforms the 4-component vectors stored one after another in the array. */
	public void transform(float[] vectors)
	{
		float[] v = new float[4];
		// Values left over past the last full group of 4 stay as they are; M3G throws
		// IllegalArgumentException when the length is not a multiple of 4.
		for (int offset = 0; offset + 3 < vectors.length; offset += 4)
		{
			System.arraycopy(vectors, offset, v, 0, 4);
			for (int row = 0; row < 4; row++)
			{
				vectors[offset + row] = matrix[row * 4] * v[0] + matrix[row * 4 + 1] * v[1] + matrix[row * 4 + 2] * v[2] + matrix[row * 4 + 3] * v[3];
			}
		}
	}

	/** Inverts this matrix by Gauss-Jordan elimination; false where it has no inverse. */
	final boolean invert()
	{
		float[] a = (float[])matrix.clone();
		setIdentity();
		for (int col = 0; col < 4; col++)
		{
			int pivot = col;
			for (int row = col + 1; row < 4; row++)
			{
				if (Math.abs(a[row * 4 + col]) > Math.abs(a[pivot * 4 + col]))
				{
					pivot = row;
				}
			}
			if (a[pivot * 4 + col] == 0.0f)
			{
				return false;
			}
			for (int k = 0; k < 4; k++)
			{
				float swap = a[col * 4 + k];
				a[col * 4 + k] = a[pivot * 4 + k];
				a[pivot * 4 + k] = swap;
				swap = matrix[col * 4 + k];
				matrix[col * 4 + k] = matrix[pivot * 4 + k];
				matrix[pivot * 4 + k] = swap;
			}
			float divisor = a[col * 4 + col];
			for (int k = 0; k < 4; k++)
			{
				a[col * 4 + k] /= divisor;
				matrix[col * 4 + k] /= divisor;
			}
			for (int row = 0; row < 4; row++)
			{
				float factor = a[row * 4 + col];
				if (row != col && factor != 0.0f)
				{
					for (int k = 0; k < 4; k++)
					{
						a[row * 4 + k] -= factor * a[col * 4 + k];
						matrix[row * 4 + k] -= factor * matrix[col * 4 + k];
					}
				}
			}
		}
		return true;
	}
}
