package app.time;

/**
 * A Clock that reads the system's wall time.
 */
public interface TimeSource extends Clock {
    @Override
    default long now() {
        return System.currentTimeMillis();
    }
}
