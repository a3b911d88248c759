/*
 * Holds a capped list of live particles plus a pool of finished ones for reuse. Each advance first
 * moves dead particles to the pool, then steps the survivors, and onDraw paints them in list order
 * so later ones land on top. advance, add and onDraw share the object's lock. Subclasses build
 * paths with bezier and fetch reusable particles with takeFromPool.
 */
package app.particle;

import android.graphics.Canvas;
import android.graphics.Point;

import app.anim.view.AnimationController;
import app.anim.view.LayerGroup;

import java.util.ArrayList;
import java.util.List;

public class ParticleEmitter
    extends
        LayerGroup
{
    public ArrayList< Particle >   particles;
    public ArrayList< Particle >   pool;
    /**
     * Caps both live and pooled particles; the two-argument constructor replaces it.
     */
    private int maxParticles = 1000;

    public ParticleEmitter(AnimationController controller)
    {
        super( controller );
        
        particles = new ArrayList< Particle   >(    maxParticles );
           pool   = new ArrayList< Particle   >(    maxParticles );
    }

    public ParticleEmitter(AnimationController controller, int maxParticles)
    {
        super( controller );

        this.maxParticles = maxParticles;
        
        particles = new ArrayList< Particle >( this.maxParticles );
          pool    = new ArrayList< Particle >( this.maxParticles );
    }
    
    public static ParticleEmitter create(AnimationController controller)
    {
        return new ParticleEmitter( controller );
    }
    
    @Override
    public synchronized void advance(float dt)
    {
        super.advance( dt );
        
        if (particles == null) return;
        
        // Dead particles are cleared before stepping, so one that finishes now stays listed,
        // undrawn, until the next advance.
        recycleDead();
        
        for ( int x = 0; x < particles.size(); x++ )
        {
            Particle p = particles.get( x );
            if (p == null) continue;
            
            p.advance( dt );
        }
    }
    
    public synchronized void add(Particle p)
    {
        // Particles past the cap are silently dropped.
        if (particles != null && particles.size() < maxParticles)
            particles.add( p );
    }
    
    /**
     * Samples B(p) = (1-p)^2 start + 2p(1-p) control + p^2 end, truncating to whole pixels. For
     * controlSamples 4, p runs 0, 0.25, 0.5, 0.75, 1 and gives 5 points; with inexact float steps,
     * rounding can end the loop before p reaches 1, giving one point fewer.
     */
    public List< Point > bezier(Point start, Point control, Point end, int controlSamples)
    {
        List<Point> points = new ArrayList<Point>();

        for (float p = 0; p <= 1; p += 1.0f / controlSamples) 
        {
            float x = ((1 - p) * (1 - p) * start.x) + (2 *     (p) * (1 - p) *   control.x) +     (p) * (p ) * end.x;
            float y = ((1 - p) * (1 - p) * start.y) + (2 *     (p) * (1 - p) *   control.y) +     (p) * (p ) * end.y;
            
            points.add( new Point( (int)x, (int)y ) );
        }
        
        return points;
    }
    
    public void recycleDead()
    {
        if (particles == null)
            return;

        List< Particle > deadList = new ArrayList< Particle >(); 

        for ( int y = 0; y < particles.size(); y++ )
        {
            Particle part = particles.get( y );
            if (part.isAlive()) continue;
            
            // With a full pool the particle is not kept, but it still leaves the live list.
            if (pool.size() < maxParticles) pool.add( part );
            
            deadList.add( part );
            
            part.recycle();
        }

        particles.removeAll( deadList );
    }
    
    public double nextRandom()
    {
        return Math.random();
    }
    
    public Particle takeFromPool()
    {
        // Pooled particles come out oldest first.
        if (pool.size() > 0)
            return pool.remove( 0 );

        return null;
    }
    
    @Override
    public synchronized void onDraw(Canvas canvas)
    {
        super.onDraw( canvas );
        
        if (isRenderable() == false || isVisible() == false) return;
        if (particles == null) return;
        
        for ( int x = 0; x < particles.size(); x++ )
        {
            Particle p = particles.get( x );
            if (p == null) continue;
            
            p.onDraw( canvas );
        }
    }
}
