/*
 * Emits particles that each follow a two-part path: a short straight run out from the emitter
 * position, then a quadratic Bézier curve toward the top edge or the lower-left corner. emit picks
 * a random frame per particle and builds its path from the loop index. It reuses a pooled particle
 * when one exists and passes it to add, which drops any beyond the capacity set in the
 * constructor.
 */
package app.particle;

import android.graphics.Point;

import app.anim.view.AnimationController;
import app.view.node.BaseNode;
import app.anim.view.sprite.SpriteFrame;

import java.util.ArrayList;
import java.util.List;

public class BezierEmitter
    extends
        ParticleEmitter
{
    /**
     * Sets both the number of straight-run points and the sample count of the lower-left curve.
     */
    private static final int    POINTS_PER_PATH = 20;
    private static final int    CONTROL_SAMPLES = 100;
    private static final int    RANDOM_SPREAD   = 20;
    private static final int    MAX_ARC_STEPS   = 60;
    
    private List< SpriteFrame > frames;


    public BezierEmitter(AnimationController controller, SpriteFrame... frame)
    {
        // Capacity is 20 * (60 / 10) = 120 live particles.
        super( controller, POINTS_PER_PATH * ( MAX_ARC_STEPS / 10 ) );

        frames = new ArrayList<SpriteFrame>();

        if (frame != null)
            for (int x = 0; x < frame.length; x++)
                frames.add( frame[x] );
    }
    
    public static BezierEmitter create(AnimationController controller, SpriteFrame... frame)
    {
        return new BezierEmitter( controller, frame );
    }
    
    /**
     * Returns null only for a null origin. Seed 0 aims at 135 degrees and each seed turns a
     * further 1.5 degrees (a quarter turn over MAX_ARC_STEPS). Because y is negated for screen
     * coordinates, low seeds head up and left and bend to the top edge; once the angle reaches 180
     * degrees, around seed 30, paths head left or down and bend to the lower-left corner.
     */
    private List< Point > buildPath(Point origin, int seed)
    {
        if (origin == null) return null;
        
        List< Point > path = new ArrayList<Point>();
        
        double start =   3 * Math.PI / 4;
        double step  =   Math.PI / ( 2 * MAX_ARC_STEPS );
        double angle =     start + ( seed * step );
        
        int length = 0;
        Point next = new Point();
        
        /**
         * Create arc around origin
         */
        for (int x = 0; x < POINTS_PER_PATH; x++, length += 2)
        {
            double cosa = Math.cos( angle );
            double sina = Math.sin( angle );
            
            double dx =  ( cosa *  length ) + origin.x;
            double dy =  ( sina * -length ) + origin.y;
            
            // Each point shifts right by the seed in pixels, so one batch also fans apart
            // horizontally; next ends as the last run point, at length 38, and starts the curve.
            next = new Point( (int)dx + seed, (int)dy );
            
            path.add( next );
        }
        
        /**
         * Extend path to the top or the left edge
         */
        List< Point > curve;
        
        if (angle < Math.PI)
        {
            // End x lands in [width/4, width) on the top edge.
            int     rx = (int)(Math.random() * ( 3 * getWidth()  / 4 )); 
            int     ax =    rx + ( getWidth() / 4 );
            Point end =  new  Point(  ax,  0 );

            double controlMinY   = ( next.y   / 2 );
            double controlSpreadY =      toPixels( RANDOM_SPREAD );
            
            // The control point sits left of the view and vertically near half the run's end
            // height, pulling the curve leftward before it rises.
            int    cx = (int)(-toPixels( 40 )  - ( Math.random() *  toPixels( 180 ) ));
            int    cy = (int)(  controlMinY + (  Math.random() * controlSpreadY ) ); 

            Point control = new Point(cx, cy);
            
            curve = bezier(next, control, end, CONTROL_SAMPLES);
        }
        else
        {
            Point end =  new Point(  0, getHeight() );
            
            // Control x lies between -toPixels(40) and origin.x/2 - toPixels(40), and control y
            // lies between the origin and halfway to the bottom.
            int    cx = (int)( Math.random() * origin.x / 2.0 ) - toPixels( 40 );
            int    cy = (int)( origin.y + ( Math.random() * ( ( getHeight() - origin.y  ) / 2  ) ) );
            
            Point control = new Point(cx, cy);
            
            curve = bezier(next, control, end, POINTS_PER_PATH );
        }
        
        path.addAll( curve );
        
        return path;
    }
    
    @Override
    public synchronized void advance(float dt)
    {
        super.advance( dt );
    }
    
    /**
     * Does nothing without frames or a position; the loop index both seeds the path direction and
     * offsets it.
     */
    public void emit(AnimationController controller, int count)
    {
        if (frames == null || frames.size() == 0) return;

        Point origin = getPosition();
        if (origin == null) return;
        
        for (int index = 0; index < count; index++)
        {
            SpriteFrame frame = frames.get( BaseNode.getRandom().nextInt( frames.size() ) );
            
            List< Point > path = buildPath( origin, index );
            if (path == null) continue;
            
            // A path of exactly 40 points lives 1000 to 1999 ms and any other 1000 to 4999 ms;
            // Particle spreads the lifetime evenly over the path's points.
            int    lifetime = path.size() == 40 ?  ((int)(Math.random() * 1000) + 1000) : ((int)(Math.random() * 4000) + 1000);
            // takeFromPool returns null when the pool is empty, so reuseOrCreate then allocates a
            // fresh particle.
            Particle p = Particle.reuseOrCreate( controller, takeFromPool(), frame, origin, path, lifetime );
            if (p != null) add( p );
        }
    }
}
