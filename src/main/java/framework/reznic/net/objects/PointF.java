package framework.reznic.net.objects;

/**
 * A point representing a location in {@code (x,y)} coordinate space,
 * specified in float precision.
 */
public class PointF {
	public float x;
	public float y;
	
    public PointF() {
         this(0.0f,0.0f);
    }	
    
    public PointF(PointF p) {
         this(p.x, p.y);
    }	
    /**
     * Constructs and initializes a point at the specified 
     * {@code (x,y)} location in the coordinate space.
     * @param x the x coordinate of the newly constructed {@code Point}
     * @param y the y coordinate of the newly constructed {@code Point}
     */
    public PointF(float x, float y) {
         this.x = x;
         this.y = y;
    }

    /**
    * Returns the location of this point.
    * @return a copy of this point, at the same location
    */
    public PointF getLocation() {
         return new PointF(x, y);
    }

    /**
    * Sets the location of the point to the specified location.  
    * @param p   a point, the new location for this point
    */
    public void setLocation(PointF p) {
         this.x = p.x;
         this.y = p.y;
    }

    /**
     * Changes the point to have the specified location.
     * Its behavior is identical with {@code move(int,int)}.
     */
    public void setLocation(int x, int y) {
         move(x, y); 
    }

    /**
     * Sets the location of this point to the specified double coordinates.
     * The double values will be rounded to integer values.
     *
     * @param x the X coordinate of the new location
     * @param y the Y coordinate of the new location
     */
    public void setLocation(double x, double y) {
         // Rounds half up to a whole number, so 2.5 becomes 3 and -2.5 becomes -2, even though the
         // fields are floats.
         this.x = (int) Math.floor(x+0.5);
         this.y = (int) Math.floor(y+0.5);
    }
    
    /**
     * Moves this point to the specified location in the 
     * {@code (x,y)} coordinate plane.
     * @param x the X coordinate of the new location
     * @param y the Y coordinate of the new location
     */
    public void move(int x, int y) {
         this.x = x;
         this.y = y;
    }    

    /**
     * Translates this point, at location ({@code x},{@code y}),
     * by {@code dx} along the {@code x} axis and {@code dy} 
     * along the {@code y} axis so that it now represents the point 
     * ({@code x + dx},{@code y + dy}).
     * 
     * @param dx the distance to move this point 
     *       along the X axis
     * @param dy the distance to move this point 
     *       along the Y axis
     */
    public void translate(int dx, int dy) {
         this.x += dx;
         this.y += dy;
    }

    /**
     * Determines whether or not two points are equal. Two instances of
     * {@code PointF} are equal if the values of their 
     * {@code x} and {@code y} member fields are the same.
     * @param obj an object to be compared with this {@code PointF}
     * @return {@code true} if the object to be compared is 
     *         an instance of {@code PointF} and has 
     *         the same values; otherwise the result of {@code Object.equals}.
     */
    public boolean equals(Object obj) {
         // Uses exact float comparison.
         if (obj instanceof PointF) {
             PointF p2d = (PointF) obj;
             return (x == p2d.x) && (y == p2d.y);
         }
         return super.equals(obj);
    }

    /**
     * Equal points hash alike; adding 0.0f turns -0.0f, which equals 0.0f, into 0.0f.
     */
    public int hashCode() {
         return 31 * Float.floatToIntBits(x + 0.0f) + Float.floatToIntBits(y + 0.0f);
    }

    /**
     * Returns a <code>String</code> that represents the value 
     * of this <code>PointF</code>.
     * @return a string representation of this <code>PointF</code>.
     */
    public String toString() {
         return "Point[" + x + "x" + y + "]";
    }
    
    
    /**
     * Works in float before squaring, so large coordinates lose precision that the instance
     * version keeps by using double.
     */
    public static double distance(float x1, float y1, float x2, float y2) {
   	 	x1 -= x2;
   	 	y1 -=y2;
		return Math.sqrt(x1 * x1 + y1 * y1);
	}
    public float distance(float x, float y) {
   	 	double dx = this.x - x;
   	 	double dy = this.y - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
    public float distance(PointF pf) {
		return distance(pf.x, pf.y);
	}
}
