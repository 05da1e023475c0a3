/**
 * Bounding sphere used for collision detection.
 */
public final class BoundingSphere
{
    private float[] position = new float[3];
    
    private float radius;

    public BoundingSphere()
    {
        
    }
    
    /**
     * 
     * Initialize the position and the radius with the given ones.
     * 
     * @param position the position of this volume
     */
    public BoundingSphere(float[] position, float radius)
    {
        this.position = position;
        this.radius = radius;
    }
    
    /**
     * 
     * @param s another sphere to be checked
     * @return true if two spheres intersect to each other; or return false
     */
    public final boolean intersects(BoundingSphere s)
    {
        float dx = (s.position[0] - position[0]) * (s.position[0] - position[0]) + 
                   (s.position[1] - position[1]) * (s.position[1] - position[1]) + 
                   (s.position[2] - position[2]) * (s.position[2] - position[2]);
        
        if(dx > (radius + s.radius) * (radius + s.radius))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    /**
     * 
     * @return the position
     */
    public final float[] getPosition()
    {
        return position;
    }
    
    /**
     * 
     * Set position.
     * 
     * @param x the x coordinate
     * @param y the y coordinate
     * @param z the z coordinate
     */
    public final void setPosition(float x, float y, float z)
    {
        this.position[0] = x;
        this.position[1] = y;
        this.position[2] = z;
    }
    
    /**
     * 
     * @return the radius
     */
    public final float getRadius()
    {
        return radius;
    }
    
    /**
     * 
     * Set radius.
     * 
     * @param radius the radius to set
     */
    public final void setRadius(float radius)
    {
        this.radius = radius;
    }
}
