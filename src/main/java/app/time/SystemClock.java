/*
 * A shared singleton TimeSource that adds no members of its own.
 */
package app.time;

public class SystemClock implements TimeSource {
    public static final SystemClock INSTANCE = new SystemClock();
}
