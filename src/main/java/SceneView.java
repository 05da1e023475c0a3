/*
 * Singleton scene part whose build puts a camera at the origin inside a new group, adds that group
 * to the world and records it as both node and rootNode. accept links a vehicle to this view in
 * both directions. setRotation rebuilds a stored rotation from pitch and roll.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class SceneView extends SceneBase
{
    private static SceneView instance = null;
    /**
     * 
     * The camera in this camera object.
     * 
     */
    private Camera camera = null;
    
    public static Node sceneRoot = null;
    
    /** 
     * 
     * Transform for update.
     * 
     */
    private Transform transform = new Transform();
    private Transform rotation = new Transform();
    
    public static SceneView getInstance()
    {
        if(null == instance)
        {
            instance = new SceneView();
        }
        return instance;
    }
    
    /** 
     * 
     * {@inheritDoc}
     * 
     */
    public final Node build(World world)
    {
        Group group = new Group();
        // Create the camera component
        camera = new Camera();
        group.addChild(camera);
        camera.setTranslation(0.0f,0.0f,0.0f);
        node = group;
        // rootNode must be set here because the inherited setUserData writes to it; calling that
        // before build would hit a null rootNode.
        rootNode = node;
        world.addChild(node);
        return node;
    }
    
    public final void accept(Vehicle vehicle)
    {
        // The vehicle gets this view as its node and becomes this view's state, so each side can
        // reach the other.
        vehicle.setNode(this);
        setState(vehicle);
    }
    
    public final void setRotation(float pitch, float roll)
    {
        // Starting from identity stops rotations from piling up across calls; pitch turns about
        // the y axis, then the negated roll about the x axis is post-multiplied.
        rotation.setIdentity();
        rotation.postRotate(pitch, 0,1,0);
        rotation.postRotate(-roll, 1,0,0);
    }
    
    public final void reset()
    {
        // Clears only state and node; camera and both transforms are kept.
        super.reset();
    }
    
    public final Camera getCamera()
    {
        return camera;
    }
}
