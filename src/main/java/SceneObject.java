/*
 * Describes one placed mesh with its group, index, kind, slot and position, and switches its
 * rendering on and off while tracking a hidden flag.
 */
import javax.microedition.m3g.Mesh;

public final class SceneObject {
	public int index;
    public int slot;
    public int kind;
    public float[] position;
    public Mesh mesh;
    public int group;
    private boolean hidden = false;

    public int state = -1;

    public SceneObject() {
    }

    public SceneObject(int group, int index, int kind, float[] position, float[] data2, int state, boolean flag) {
        this.group = group;
        this.index = index;
        this.kind = kind;
        this.position = position;
        this.state = state;
    }

    public final void show() {
        // With no position given, the mesh's current translation is copied in once and kept.
        if (position == null) {
            position = new float[3];
            mesh.getTranslation(position);
        }

        mesh.setTranslation(position[0], position[1], position[2]);
        // Links the mesh back to this object through its user object.
        mesh.setUserObject(this);
        mesh.setRenderingEnable(true);
        hidden = false;
    }

    public final void hide() {
        mesh.setRenderingEnable(false);
        hidden = true;
    }

    public final boolean isHidden() {
        return hidden;
    }
}
