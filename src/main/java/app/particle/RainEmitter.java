/*
 * Drops a batch of raindrop particles from random x positions near the emitter's y, using only the
 * first frame given. Each follows a curve ending up to 20 pixels further left at the bottom edge.
 */
package app.particle;

import android.graphics.Point;

import app.anim.view.AnimationController;
import app.anim.view.sprite.SpriteFrame;

import java.util.ArrayList;
import java.util.List;

public class RainEmitter
    extends
        ParticleEmitter
{
    /**
     * Sets both the live-particle cap and the count emitted per call, so add cuts short a batch
     * emitted while an earlier one lives.
     */
    private static int PARTICLE_COUNT  = 58;
	
    private List< SpriteFrame > frames;

    public RainEmitter(AnimationController controller, SpriteFrame... frame)
    {
        super( controller, PARTICLE_COUNT );
        
        frames = new ArrayList<SpriteFrame>();
        
        if (frame != null)
            for (int x = 0; x < frame.length; x++)
                frames.add( frame[x] );
    }

    public static RainEmitter create(AnimationController controller, SpriteFrame... frame)
    {
        return new RainEmitter( controller, frame );
    }
    
    private int randomLifetime()
    {
        // Lifetime is between 1000 and 2999 ms.
        return (int)((nextRandom() *  2 * 1000) + 1000);
    }
    
    private int randomX()
    {
        double w = getWidth();
        return (int)(nextRandom() * w);
    }
    
    private List< Point > buildPath(Point start, int controlSamples)
    {
        int h = getHeight();
        
        Point end     =  new Point( (int) (start.x - nextRandom() * 20), h );
        // Since end.x is at most start.x, control x is end.x plus a non-positive half-drift plus
        // 10. For start.x 100, end.x 90 and height 800, control is (95, 390).
        Point control =  new Point(          end.x + ( ( end.x - start.x ) / 2 ) + 10, 
                                   (   h >> 1  ) - 10);
        
        return bezier( start, control, end, controlSamples );
    }

    public void emit(AnimationController controller)
    {
        if (frames == null || frames.isEmpty()) return;
        
        SpriteFrame frame = frames.get( 0 ); 
        
        for (int index = 0; index < PARTICLE_COUNT; index++)
        {
            // Each drop starts one pixel higher than the last, staggering the batch vertically.
            Point position = new Point( randomX(), getPosition().y - index );
            Particle part = Particle.reuseOrCreate( controller, takeFromPool(), frame, position, buildPath( position, 100 ), randomLifetime() );
        
            if (part != null) add( part );
        }
    }
}
