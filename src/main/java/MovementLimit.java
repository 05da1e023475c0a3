/*
 * Holds a movement constraint tied to a mesh, on up to two axes. For each axis whose flag is 1,
 * updateBounds reads the mesh's current translation and stores a [min, max] window: that
 * coordinate minus and plus the axis's range. mesh must be assigned before updateBounds, since
 * neither constructor sets it.
 */
import javax.microedition.m3g.Mesh;

public final class MovementLimit {

	public int id;
	public int[] axisFlags;
	public int[] axes;
	public float[] firstBounds;
	public float[] steps;
	public float[] secondBounds;
	private float[] ranges;
	public Mesh mesh;

	public MovementLimit() {
		this.id = -1;
	}

	public MovementLimit(final int id, final int[] axisFlags, final int[] axes, final float[] ranges, final float[] steps) {
		this.id = -1;
		this.id = id;
		this.axisFlags = axisFlags;
		this.axes = axes;
		this.ranges = ranges;
		this.steps = steps;
	}

	public final void updateBounds() {
		if (this.axisFlags[0] == 1) {
			this.firstBounds = new float[2];
			final float[] array = new float[3];
			this.mesh.getTranslation(array);
			// For example, a translation coordinate of 4.0 with range 1.5 gives bounds 2.5 and
			// 5.5.
			this.firstBounds[0] = array[this.axes[0]] - this.ranges[0];
			this.firstBounds[1] = array[this.axes[0]] + this.ranges[0];
		}
		if (this.axisFlags[1] == 1) {
			this.secondBounds = new float[2];
			final float[] array2 = new float[3];
			this.mesh.getTranslation(array2);
			this.secondBounds[0] = array2[this.axes[1]] - this.ranges[1];
			this.secondBounds[1] = array2[this.axes[1]] + this.ranges[1];
		}
	}
}
