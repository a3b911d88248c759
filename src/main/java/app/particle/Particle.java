package app.particle;

import android.graphics.Canvas;
import android.graphics.Point;

import app.anim.view.AnimationController;
import app.view.node.BaseNode;
import app.anim.view.sprite.SpriteFrame;

import java.util.List;
import java.util.Random;

public class Particle
    extends
        BaseNode
{
    private int          lifetime = 3 * 1000 /* milliseconds */;

    private float fadeThreshold  = 1.f;
    private float scaleInStart   = 0.1f;
    private float scaleInEnd     = 0.3f;
    
    private float targetScale    = 1.0f /* 100% */;
    private float startScale     = 0.5f /*  50% */;

    private float stepLength     = 1.0f;
    private float baseRotation   = 0.0f;

    private SpriteFrame  sprite;
    private List<Point>  path;
    
    private volatile float elapsed = 0, alpha = 0, scale = 0, rotation = 0, skewX = 0, skewY = 0;
    private Point          pos     =  null;
    
    private volatile boolean fading = false, finished = false;
    
    /**
     * Create new Particle subclassed from BaseNode
     * 
     * @param controller Instance of AnimationController
     * @param lifetime in milliseconds
     */
    public Particle(AnimationController controller, int lifetime)
    {
        super( controller );
        this.lifetime = lifetime;
    }
    
    /**
     * Create new Particle; reset() used to set runtime values that can be reused
     * 
     * IF: particle is NOT null THEN: reuse / recycle particle 
     * (managed by emitter)
     * 
     * @param controller Instance of AnimationController
     * @param particle Particle instance managed by the emitter
     * @param sprite SpriteFrame to draw for each particle
     * @param init Point representing starting position of Particle
     * @param path List<Point> points to follow, one at a time for each advance()
     * @param lifeTime final particle time - used to calculate scale + alpha values
     * @return the particle prepared for reuse or allocated new instance, null on failure
     */
    public static Particle reuseOrCreate(
        AnimationController controller, Particle particle, SpriteFrame sprite, Point init, List<Point> path, int lifeTime)
    {
        // A pooled particle was recycled, so only its lifetime needs replacing here.
        if (particle == null) particle = new Particle( controller, lifeTime );
        else particle.lifetime = lifeTime;
        
        /**
         * Reset elapsed time before reuse
         */
        particle.resetElapsed();
        /**
         * Setup new Sprite, Position and Path for this Particle
         */
        if (particle.setSprite( sprite     ) == false)  return null;
        // Must run before reset(), which divides the lifetime by the path size to get stepLength.
        if (particle.setPath  ( init, path ) == false)  return null;
        
        /**
         * Reset any runtime values that could have been altered since last use
         */
        if (particle.reset() == false)  return null;
        
        return particle;
    }
    
    public static Particle create(
        AnimationController controller, SpriteFrame sprite, Point init, List<Point> path, int lifeTime)
    {
        return reuseOrCreate( controller, null, sprite, init, path, lifeTime );
    }
    
    private boolean reset()
    {
        Random rng = getRandom();
        
        elapsed  =     0;
        alpha    =     0;
        
        /**
         * Random scale between 60 & 100 percent
         */
        scale = startScale = (float)( Math.random() * ( 1.f - 0.6 ) + 0.6f );
        // Target equals start, so the scale-in ramp keeps the size it already has.
        targetScale    = startScale;
        
        // Fading begins at 40% of the lifetime.
        fadeThreshold  = 0.4f;
        
        scaleInStart   = 0.1f;
        scaleInEnd     = 0.3f;
        
        finished       = false;
        fading         = false;
        
        rotation = baseRotation = rng.nextInt( 360 );
        
        skewX = (float)(Math.random() * 0.2);
        skewY = (float)(Math.random() * 0.2);
        
        if (path != null && path.size() > 0)
            stepLength = (lifetime + 0.f) / path.size();
                
        return true;
    }
    
    private boolean setPath(Point init, List<Point> path)
    {
        this.pos  = init;
        this.path = path;
        
        return true;
    }
    
    private boolean setSprite(SpriteFrame sprite)
    {
        this.sprite = sprite;
        return true;
    }
    
    private void finish()
    {
        finished = true;
    }
    
    @Override
    public void advance(float dt)
    {
        super.advance( dt );

        if (path == null || path.size() == 0) return;
        if (isAlive() == false) return;
            
        elapsed  = getElapsed();

        /**
         * Particle has expired
         */
        if (elapsed > lifetime || elapsed <= 0) { finish(); return; }
        
        /**
         * Particle is visible and moving
         */

        if (elapsed >= lifetime * fadeThreshold)
        {
            fading = true;
            
            // Gives the fade fraction from 0 to 1. For example, with lifetime 2000 and threshold
            // 0.4, fading starts at 800; at 1400 the value is 600 / 1200 = 0.5.
            alpha = ( elapsed - ( lifetime * fadeThreshold ) ) / ( lifetime * ( 1 - fadeThreshold ) );
        }
        else
        {
            fading = false;
            alpha  =   0;
        }

        /**
         * Scale up from start of life
         */
        if (elapsed > lifetime * scaleInStart && elapsed < lifetime * scaleInEnd)
        {
            scale += ( ( elapsed - ( lifetime * scaleInStart ) ) * ( targetScale - scale ) ) / ( lifetime * ( scaleInEnd - scaleInStart ) );
        }
        else
        if (elapsed <= lifetime * scaleInStart)
        {
            scale =  startScale;
        }
        else
        {
            /**
             * Scale while fading out at end of life
             */
            if (fading)
                scale = 0.9f * targetScale + 0.1f * targetScale * alpha;
            else
                scale = targetScale;
        }
        
        // The point index reaches the path size only at the end of the lifetime, so running off
        // the path also ends the particle.
        int index = (int)(elapsed / stepLength);
        if (index >= path.size() || index < 0) 
        {
            finish();
            return;
        }

        pos = path.get( index );
        // Turns 1 degree per advance, whatever dt is.
        rotation += 1.f;
    }
    
    public boolean isAlive() { return !finished; }
    public boolean isFading() { return fading; }
    
    public void recycle()
    {
        // Drops references so a pooled particle holds no sprite or path, and marks it dead.
        path = null;
        
        sprite = null;
        pos    = null;

        finish();
    }
    
    public void setBaseRotation(float rotation) { this.baseRotation = rotation; }
    public void setScaleInRange(float start, float end) { scaleInStart = start; scaleInEnd = end; } 
    public void setFadeThreshold(float value) { fadeThreshold = value; }
    public void setScaleRange(float start, float end) { startScale = start; targetScale = end; }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw( canvas );
        
        if (isRenderable() == false || isVisible() == false) return;
        if (sprite == null)   return;
        if (path == null || path.size() == 0) return;
        if (pos == null)      return;
        if (!isAlive())       return;
        
        // The field holds the fade fraction, so it is inverted to an opacity; 0.5 gives 127.
        sprite.setAlpha                     ( (int)(255 * ( 1 - alpha ) ) );
        sprite.setScale                     ( scale, scale );
        sprite.setRotation                  ( rotation     );
        sprite.setSkew                      ( skewX, skewY );

        // save/restore keeps the translate from affecting later draws.
        canvas.save();
        
        canvas.translate(pos.x, pos.y);

        sprite.onDraw( canvas );
        
        canvas.restore();
    }
}
