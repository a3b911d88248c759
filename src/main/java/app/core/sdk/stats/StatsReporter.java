/*
 * A single static method with an empty body, so calls need no setup and have no effect.
 */
package app.core.sdk.stats;

/**
 * Receives every network log line, also while logging is off. No statistics backend is part of
 * the app, so the lines are dropped here.
 */
public class StatsReporter {

    public static void record(String msg) {
    }
}
