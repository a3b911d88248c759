/*
 * Process-wide settings read by the drawing and animation loops.
 */
package app.anim.view;

/**
 * 动画框架配置类
 */
public class AnimConfig {
    public static boolean enabled = true; // 开关
    /**
     * Milliseconds between frames when no controller delay applies.
     */
    public static int defaultFrameDelay = 50;
}
