import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.World;

/**
 * 
 * Base class of the scene parts that own an M3G node.
 * 
 */
public abstract class SceneBase
{
    /** 
     * 
     * The M3G instance for this super class.
     * 
     */
    protected Node node;
    protected Node rootNode;
    
    /**
     * 
     * The skeleton of this super class.
     * 
     */
    protected GameObject state;
    
    /** 
     * 
     * The priority of a M3G instance
     * 
     */
    public int priority = 0;
    
    /** 
     * 
     * Build scene base.
     * 
     * @param world the M3G world
     * @return the M3G instance built for this base
     * 
     */
    public abstract Node build(World world);
    
    /** 
     * 
     * Reset this base.
     * 
     */
    public void reset()
    {
        state = null;
        node = null;
    }
    
    protected static void copyVertexData(Mesh src, Mesh dest)
    {
        VertexArray otherNormals = src.getVertexBuffer().getNormals();
        dest.getVertexBuffer().setNormals(otherNormals);
        
        float[] info2 = new float[4];
        
        VertexArray otherVertices = src.getVertexBuffer().getPositions(info2);
        float dScale = info2[0];
        float[] dBias = new float[]{info2[1],info2[2],info2[3]};
        
        dest.getVertexBuffer().setPositions(otherVertices, dScale, dBias);
        
        otherVertices = src.getVertexBuffer().getTexCoords(0,info2);
        dScale = info2[0];
        dBias[0] = info2[1];
        dBias[1] = info2[2];
        dBias[2] = info2[3];
        dest.getVertexBuffer().setTexCoords(0, otherVertices, dScale, dBias);
    }
    
    public final Node getNode()
    {
        return node;
    }
    
    /**
     * 
     * Get the skeleton bound to this super class.
     * 
     * @return the skeleton bound to this super class
     */
    public final GameObject getState()
    {
        return state;
    }
    
    /**
     * 
     * Bind the skeleton to the super class.
     * 
     * @param obj skeleton
     */
    public final void setState(GameObject obj)
    {
        this.state = obj;
    }
    
    /** 
     * 
     * Link the state to the user data of this component.
     * 
     * @param gameObject the skeleton of this component
     * 
     */
    public final void setUserData(GameObject gameObject)
    {
        rootNode.setUserObject(gameObject);
    }
    
}
