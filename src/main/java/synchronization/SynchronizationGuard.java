package synchronization;

/**
 * Runs critical sections under the event store's lock.
 */
public interface SynchronizationGuard {
    interface CriticalSection<T> {
        T execute();
    }
}
