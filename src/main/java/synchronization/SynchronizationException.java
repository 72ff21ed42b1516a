package synchronization;

/**
 * The event store's database or lock could not be had in time.
 */
public final class SynchronizationException extends RuntimeException {
    public SynchronizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
