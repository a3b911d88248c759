/*
 * Holds one instance, built when the class loads, in a static field; the private constructor
 * allows no other to be made.
 */
package app.anim.view.engine;

/**
 * The one animation engine that every AnimationController shares.
 */
public class AnimationEngine {

    private static final AnimationEngine INSTANCE = new AnimationEngine();

    private AnimationEngine() {
    }

    public static AnimationEngine getInstance() {
        return INSTANCE;
    }
}
