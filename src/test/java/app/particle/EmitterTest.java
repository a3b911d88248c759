/*
 * Puts three kinds of particle emitter on the test scene and fills them: one hand-made bezier
 * particle, a burst of 40, and one rain emission. It then advances frames and records where the
 * view draws. The tests check that every particle moves between frames, that all of them expire
 * and go back to their emitter's pool, and that the next emission takes its particles from those
 * pools.
 */
package app.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.anim.view.SceneTestBase;
import app.anim.view.sprite.SpriteFrame;

public class EmitterTest extends SceneTestBase {

    /**
     * Draws the view once into a Recorder canvas and returns the positions it collected.
     */
    private List<Point> drawnAt() {
        Recorder canvas = new Recorder();
        view.draw(canvas);
        return canvas.at;
    }

    @Test
    public void emittersSendPooledParticlesThatMoveAndExpire() {
        SpriteFrame drop = SpriteFrame.createDefault(controller, bitmap(4, 4));
        ParticleEmitter generic = ParticleEmitter.create(controller);
        BezierEmitter burst = BezierEmitter.create(controller, drop);
        RainEmitter rain = RainEmitter.create(controller, drop);
        for (ParticleEmitter emitter : new ParticleEmitter[]{generic, burst, rain}) {
            scene.addChild(emitter, 0);
        }
        // The burst's offset is set before it emits.
        burst.setOffset(new Point(160, 300));
        Point start = new Point(0, 0);
        generic.add(Particle.create(controller, drop, start, generic.bezier(start, new Point(50, 0), new Point(100, 100), 10), 500));
        burst.emit(controller, 40);
        rain.emit(controller);
        // The test expects 1 hand-added particle, 40 from the burst, and 58 from a single rain
        // emission.
        assertEquals(1 + 40 + 58, generic.particles.size() + burst.particles.size() + rain.particles.size());

        frames(2);
        List<Point> before = drawnAt();
        frames(2);
        List<Point> after = drawnAt();
        assertEquals(99, after.size());
        for (int i = 0; i < after.size(); i++) {
            // Positions are compared by index, so the draw order has to stay the same from one
            // frame to the next.
            assertNotEquals(before.get(i), after.get(i));
        }

        frames(110); // longer than the longest lifetime, 5 s
        assertTrue(drawnAt().isEmpty());
        // Every particle that expired is back in its emitter's pool: 99 in all.
        assertEquals(1 + 40 + 58, generic.pool.size() + burst.pool.size() + rain.pool.size());
        List<Particle> pooled = new ArrayList<>(burst.pool);
        pooled.addAll(rain.pool);
        burst.emit(controller, 40);
        rain.emit(controller);
        assertTrue(burst.pool.isEmpty() && rain.pool.isEmpty());
        // The second emission drained both pools and reused the very instances that were pooled.
        assertTrue(pooled.containsAll(burst.particles) && pooled.containsAll(rain.particles));
    }
}
